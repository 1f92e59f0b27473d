CREATE TABLE FMAccounts (
  _id INTEGER PRIMARY KEY,
  user_id TEXT,
  first_name TEXT,
  last_name TEXT,
  image_small TEXT,
  image_large TEXT,
  domain TEXT,
  user_email TEXT,
  phone_number TEXT,
  context_id TEXT,
  context_name TEXT,
  context_type TEXT,
  context_image_large TEXT,
  token TEXT,
  role TEXT DEFAULT '',
  plan TEXT DEFAULT '',
  has_ita_system_apps INTEGER DEFAULT 0
 );
