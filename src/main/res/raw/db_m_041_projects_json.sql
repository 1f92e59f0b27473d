CREATE TABLE FMProjects_new (
  _id INTEGER PRIMARY KEY,
  account_id INTEGER,
  remote_id TEXT,
  name TEXT,
  description TEXT,
  deleted_at INTEGER
 );
INSERT INTO FMProjects_new (_id, account_id, remote_id, name, description, deleted_at)
 SELECT _id, account_id, remote_id, name, description, deleted_at FROM FMProjects;
DROP TABLE FMProjects;
ALTER TABLE FMProjects_new RENAME TO FMProjects;
