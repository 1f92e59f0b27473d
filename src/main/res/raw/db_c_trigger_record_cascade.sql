CREATE TRIGGER record_cascade AFTER DELETE ON FMRecords
 BEGIN
  DELETE FROM attachments WHERE record_id = OLD.unique_id;
 END;
