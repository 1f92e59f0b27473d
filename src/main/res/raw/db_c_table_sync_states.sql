CREATE TABLE sync_states (
  _id INTEGER PRIMARY KEY,
  account_id INTEGER,
  resource TEXT,
  scope TEXT DEFAULT '',
  state TEXT DEFAULT ''
 );
