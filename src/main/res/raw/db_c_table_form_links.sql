CREATE TABLE FMFormLinks (
  _id INTEGER PRIMARY KEY,
  from_form_id TEXT,
  to_form_id TEXT,
  key TEXT,
  UNIQUE (from_form_id, to_form_id, key)
 );
