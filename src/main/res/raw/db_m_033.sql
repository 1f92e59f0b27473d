DROP TRIGGER IF EXISTS attachment_trash;
