CREATE TRIGGER attachment_trash AFTER DELETE ON attachments
 BEGIN
  INSERT INTO trash_can (path) SELECT OLD.path_one WHERE OLD.path_one <> '';
  INSERT INTO trash_can (path) SELECT OLD.path_two WHERE OLD.path_two <> '';
  INSERT INTO trash_can (path) SELECT OLD.thumbnail_path WHERE OLD.thumbnail_path <> '';
 END;
