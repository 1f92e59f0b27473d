ALTER TABLE FMForms ADD COLUMN attachment_ids TEXT;
