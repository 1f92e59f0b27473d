CREATE TABLE FMAccounts_new (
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
  plan TEXT DEFAULT ''
 );
INSERT INTO FMAccounts_new (_id, user_id, first_name, last_name, image_small, image_large, domain,
  user_email, phone_number, context_id, context_name, context_type, context_image_large, token,
  role, plan)
 SELECT _id, user_id, first_name, last_name, image_small, image_large, domain, user_email,
  phone_number, context_id, context_name, context_type, context_image_large, token, role, plan FROM FMAccounts;
DROP TABLE FMAccounts;
ALTER TABLE FMAccounts_new RENAME TO FMAccounts;
