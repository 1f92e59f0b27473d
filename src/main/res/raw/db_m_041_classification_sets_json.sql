CREATE TABLE FMClassificationSets_new (
  _id INTEGER PRIMARY KEY,
  account_id INTEGER,
  remote_id TEXT,
  name TEXT,
  description TEXT,
  items TEXT
 );
INSERT INTO FMClassificationSets_new (_id, account_id, remote_id, name, description, items)
 SELECT _id, account_id, remote_id, name, description, items FROM FMClassificationSets;
DROP TABLE FMClassificationSets;
ALTER TABLE FMClassificationSets_new RENAME TO FMClassificationSets;
