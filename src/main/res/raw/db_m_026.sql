DROP TRIGGER IF EXISTS record_cascade;
DROP TRIGGER IF EXISTS attachment_trash;
