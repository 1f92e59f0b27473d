ALTER TABLE FMRecords ADD COLUMN record_sequence INTEGER;
