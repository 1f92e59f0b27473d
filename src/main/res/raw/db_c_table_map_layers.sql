CREATE TABLE map_layers (
  _id INTEGER PRIMARY KEY,
  account_id INTEGER,
  remote_id TEXT,
  type TEXT,
  name TEXT,
  description TEXT,
  url TEXT,
  filesize INTEGER,
  display_order INTEGER DEFAULT 0,
  local_url TEXT
 );
CREATE TRIGGER map_layer_file_trash AFTER UPDATE OF local_url ON map_layers WHEN OLD.local_url IS NOT NEW.local_url BEGIN INSERT INTO trash_can (path) SELECT OLD.local_url WHERE OLD.local_url <> ''; DELETE FROM trash_can WHERE path = NEW.local_url; END;
