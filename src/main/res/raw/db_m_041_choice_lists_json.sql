CREATE TABLE FMChoiceLists_new (
  _id INTEGER PRIMARY KEY,
  account_id INTEGER,
  remote_id TEXT,
  name TEXT,
  description TEXT,
  choices TEXT
 );
INSERT INTO FMChoiceLists_new (_id, account_id, remote_id, name, description, choices)
 SELECT _id, account_id, remote_id, name, description, choices FROM FMChoiceLists;
DROP TABLE FMChoiceLists;
ALTER TABLE FMChoiceLists_new RENAME TO FMChoiceLists;
