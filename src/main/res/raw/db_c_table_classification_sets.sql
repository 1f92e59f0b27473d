CREATE TABLE FMClassificationSets (
  _id INTEGER PRIMARY KEY,
  account_id INTEGER,
  remote_id TEXT,
  name TEXT,
  description TEXT,
  items TEXT
 );
