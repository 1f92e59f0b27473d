CREATE TABLE IF NOT EXISTS storage (
  _id INTEGER PRIMARY KEY,
  account_id INTEGER,
  key TEXT,
  value TEXT,
  UNIQUE (account_id, key)
 );
