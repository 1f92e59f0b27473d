CREATE TABLE FMMemberships (
  _id INTEGER PRIMARY KEY,
  account_id INTEGER,
  remote_id TEXT,
  user_remote_id TEXT,
  first_name TEXT,
  last_name TEXT,
  email TEXT,
  image_url TEXT,
  deleted_at INTEGER
 );
