CREATE TRIGGER map_layer_trash AFTER DELETE ON map_layers
 BEGIN
  INSERT INTO trash_can (path) SELECT OLD.local_url WHERE OLD.local_url <> '';
 END;
