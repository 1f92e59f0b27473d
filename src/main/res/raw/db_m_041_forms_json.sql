CREATE TABLE FMForms_new (
  _id INTEGER PRIMARY KEY,
  account_id INTEGER,
  remote_id TEXT,
  name TEXT,
  description TEXT,
  system_type TEXT,
  elements TEXT,
  script TEXT,
  remote_record_count INTEGER DEFAULT 0,
  title_key TEXT,
  remote_thumbnail_path TEXT,
  local_thumbnail_path TEXT,
  hidden_on_dashboard INTEGER DEFAULT 0,
  geometry_types TEXT,
  geometry_required INTEGER DEFAULT 0,
  filter_bounding_box TEXT,
  bounding_box TEXT,
  report_templates TEXT,
  status_field TEXT,
  sticky_defaults TEXT,
  projects_enabled INTEGER DEFAULT 0,
  assignment_enabled INTEGER DEFAULT 0,
  favorite INTEGER DEFAULT 0,
  filter TEXT,
  deleted_at INTEGER
 );
INSERT INTO FMForms_new (_id, account_id, remote_id, name, description, system_type, elements,
  script, remote_record_count, title_key, remote_thumbnail_path, local_thumbnail_path,
  hidden_on_dashboard, geometry_types, geometry_required, filter_bounding_box, bounding_box,
  report_templates, status_field, sticky_defaults, projects_enabled, assignment_enabled, favorite,
  filter, deleted_at)
 SELECT _id, account_id, remote_id, name, description, system_type, elements, script,
  remote_record_count, title_key, remote_thumbnail_path, local_thumbnail_path, hidden_on_dashboard,
  geometry_types, geometry_required, filter_bounding_box, bounding_box, report_templates,
  status_field, sticky_defaults, projects_enabled, assignment_enabled, favorite, filter, deleted_at FROM FMForms;
DROP TABLE FMForms;
ALTER TABLE FMForms_new RENAME TO FMForms;
