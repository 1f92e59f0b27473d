CREATE TABLE attachments (
  _id INTEGER PRIMARY KEY,
  account_id INTEGER,
  remote_id TEXT,
  form_id TEXT,
  record_id TEXT,
  type TEXT,
  path_one TEXT,
  path_two TEXT,
  thumbnail_path TEXT,
  file_name TEXT,
  uploaded INTEGER DEFAULT 0,
  local_uri TEXT
 );
