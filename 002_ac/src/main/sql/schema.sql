-- Tables of the research assessment application (MariaDB), with the rows the code looks up by
-- name. Safe to load again: tables are created only when missing, seed rows only when absent.
-- No foreign keys: the code deletes parents and leaves their link rows.

CREATE TABLE IF NOT EXISTS departments (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  higher_dept_id INT NULL,
  name VARCHAR(255) NOT NULL,
  description VARCHAR(255) NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS unit_of_assessment (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  description VARCHAR(255) NOT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS unit_of_assessment_departments (
  uoa_id INT NOT NULL,
  department_id INT NOT NULL,
  KEY (uoa_id),
  KEY (department_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Longest statement (characters) allowed per unit of assessment, by its description.
CREATE TABLE IF NOT EXISTS unit_of_assessment_size (
  uoa_name VARCHAR(255) NOT NULL PRIMARY KEY,
  size INT NOT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS research_groups (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  uoa INT NULL,
  name VARCHAR(255) NOT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- initials holds the forename. staff_no and uun identify a member: a second insert is refused.
CREATE TABLE IF NOT EXISTS staff (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  staff_no INT NOT NULL,
  uun VARCHAR(64) NOT NULL,
  surname VARCHAR(255) NULL,
  initials VARCHAR(255) NULL,
  gender CHAR(1) NULL,
  birthyear INT NULL,
  category CHAR(1) NULL,
  rae TINYINT(1) NOT NULL DEFAULT 0,
  UNIQUE KEY uq_staff_no (staff_no),
  UNIQUE KEY uq_staff_uun (uun)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS staff_unit_of_assessment (
  staff_id INT NOT NULL,
  uoa_id INT NOT NULL,
  KEY (staff_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS staff_departments (
  staff_id INT NOT NULL,
  department_id INT NOT NULL,
  KEY (staff_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS staff_research_groups (
  staff_id INT NOT NULL,
  research_group INT NOT NULL,
  KEY (staff_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS staff_items (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  staff_id INT NOT NULL,
  item_id INT NOT NULL,
  number INT NOT NULL,
  rae TINYINT(1) NOT NULL DEFAULT 0,
  statement TEXT NULL,
  KEY (staff_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Application users; also the container login's user table (username, password: the SHA-1 hex
-- digest that uk.ac.beldelix.PasswordEncrypter writes). initials holds the forename.
CREATE TABLE IF NOT EXISTS users (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  username VARCHAR(64) NOT NULL,
  department_id INT NULL,
  power_user TINYINT(1) NOT NULL DEFAULT 0,
  admin_user TINYINT(1) NOT NULL DEFAULT 0,
  created DATE NULL,
  last_modified DATE NULL,
  uoa_id INT NULL,
  unit_code VARCHAR(64) NULL,
  staff_no INT NULL,
  initials VARCHAR(255) NULL,
  surname VARCHAR(255) NULL,
  last_update_by VARCHAR(64) NULL,
  password VARCHAR(255) NULL,
  KEY (username)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- A user's roles (admin, power, readonly), by user name and by user id; the container login's
-- user-role table.
CREATE TABLE IF NOT EXISTS user_roles (
  username VARCHAR(64) NOT NULL,
  role VARCHAR(32) NOT NULL,
  user_id INT NOT NULL,
  KEY (username),
  KEY (user_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The role names, for a container login that reads roles through a role table.
CREATE TABLE IF NOT EXISTS roles (
  role VARCHAR(32) NOT NULL PRIMARY KEY
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS publication_types (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255) NOT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- A type's name is element, or element.qualifier; reg_ex (NULL: any value) checks its values.
CREATE TABLE IF NOT EXISTS metadata_types (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  element VARCHAR(64) NOT NULL,
  qualifier VARCHAR(64) NULL,
  comment TEXT NULL,
  display_name VARCHAR(255) NULL,
  reg_ex VARCHAR(255) NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Which metadata types a publication type shows, and which of them it needs.
CREATE TABLE IF NOT EXISTS metadata_publication_types (
  publication_type_id INT NOT NULL,
  type_id INT NOT NULL,
  mandatory TINYINT(1) NOT NULL DEFAULT 0,
  PRIMARY KEY (publication_type_id, type_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ir_id: the item's id in the institutional repository, once deposited.
CREATE TABLE IF NOT EXISTS items (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  submitter INT NOT NULL,
  last_modified DATE NULL,
  created DATE NULL,
  publication_type_id INT NULL,
  ir_flag TINYINT(1) NOT NULL DEFAULT 0,
  ir_id INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS metadata_values (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  type_id INT NOT NULL,
  item_id INT NOT NULL,
  value TEXT NOT NULL,
  value_id INT NULL,
  KEY (item_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- file: absolute path in the filestore.
CREATE TABLE IF NOT EXISTS files (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  mimetype VARCHAR(255) NULL,
  checksum VARCHAR(255) NULL,
  checksum_type VARCHAR(32) NULL,
  original_url VARCHAR(1024) NULL,
  file VARCHAR(1024) NULL,
  item_id INT NOT NULL,
  KEY (item_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS esteem (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  staff_id INT NOT NULL,
  text TEXT NULL,
  created DATE NULL,
  last_modified DATE NULL,
  rae TINYINT(1) NOT NULL DEFAULT 0,
  KEY (staff_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS circumstances (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  staff_id INT NOT NULL,
  text TEXT NULL,
  rae TINYINT(1) NOT NULL DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Seed rows.

INSERT INTO roles (role)
SELECT r.role FROM (SELECT 'admin' AS role UNION ALL SELECT 'power' UNION ALL SELECT 'readonly') r
WHERE NOT EXISTS (SELECT 1 FROM roles x WHERE x.role = r.role);

CREATE TEMPORARY TABLE seed_publication_types (name VARCHAR(255) NOT NULL);
INSERT INTO seed_publication_types VALUES
  ('Journal Article'), ('Book'), ('Edited Work'), ('Conference Paper'), ('Software'), ('Other');
INSERT INTO publication_types (name)
SELECT s.name FROM seed_publication_types s
WHERE NOT EXISTS (SELECT 1 FROM publication_types p WHERE p.name = s.name);
DROP TEMPORARY TABLE seed_publication_types;

CREATE TEMPORARY TABLE seed_metadata_types (
  element VARCHAR(64) NOT NULL, qualifier VARCHAR(64) NULL, display_name VARCHAR(255) NOT NULL);
INSERT INTO seed_metadata_types VALUES
  ('title', NULL, 'Title'), ('type', NULL, 'Type'), ('publisher', NULL, 'Publisher'),
  ('subject', NULL, 'Subject'), ('subject', 'classification', 'Classification'),
  ('contributor', NULL, 'Contributor'), ('contributor', 'author', 'Author'),
  ('contributor', 'editors', 'Editors'),
  ('date', NULL, 'Date'), ('date', 'yearPublished', 'Year published'),
  ('identifier', NULL, 'Identifier'), ('identifier', 'uri', 'URI'), ('identifier', 'issn', 'ISSN'),
  ('identifier', 'isbn', 'ISBN'),
  ('language', NULL, 'Language'), ('language', 'iso', 'Language (ISO)'),
  ('rights', NULL, 'Rights'), ('rights', 'accessrights', 'Access rights'),
  ('format', NULL, 'Format'), ('format', 'extent', 'No. of volumes'),
  ('format', 'outputMedium', 'Output medium'),
  ('description', NULL, 'Description'), ('description', 'abstract', 'Abstract'),
  ('description', 'titleOfJournal', 'Journal title'),
  ('description', 'titleOfArticle', 'Article title'), ('description', 'titleOfBook', 'Book title'),
  ('description', 'titleOfChapter', 'Chapter title'), ('description', 'pageNumbers', 'Pages'),
  ('description', 'volumeNo', 'Volume'), ('description', 'issue', 'Issue'),
  ('description', 'edition', 'Edition'), ('description', 'publicationStatus', 'Publication status'),
  ('description', 'gallery', 'Gallery'), ('description', 'noOfPieces', 'No. of pieces'),
  ('description', 'openingDate', 'Opening date'), ('description', 'closingDate', 'Closing date'),
  ('description', 'location', 'Location'), ('description', 'uri', 'URL'),
  ('description', 'conference', 'Conference'),
  ('description', 'accompanyingMaterial', 'Accompanying material'),
  ('description', 'interdisciplinary', 'Interdisciplinary');
INSERT INTO metadata_types (element, qualifier, display_name)
SELECT s.element, s.qualifier, s.display_name FROM seed_metadata_types s
WHERE NOT EXISTS (SELECT 1 FROM metadata_types m WHERE m.element = s.element AND m.qualifier <=> s.qualifier);
DROP TEMPORARY TABLE seed_metadata_types;

-- Fields per publication type ('*': every type): (publication type, metadata type name, mandatory).
CREATE TEMPORARY TABLE seed_fields (
  pub_type VARCHAR(255) NOT NULL, type_name VARCHAR(130) NOT NULL, mandatory TINYINT(1) NOT NULL);
INSERT INTO seed_fields VALUES
  ('*', 'title', 1), ('*', 'contributor', 0), ('*', 'contributor.author', 1), ('*', 'date', 0),
  ('*', 'date.yearPublished', 1), ('*', 'publisher', 0), ('*', 'subject', 0),
  ('*', 'description', 0), ('*', 'description.abstract', 0),
  ('*', 'description.publicationStatus', 0), ('*', 'identifier', 0), ('*', 'identifier.uri', 0),
  ('*', 'language', 0), ('*', 'language.iso', 0),
  ('Journal Article', 'description.titleOfJournal', 1),
  ('Journal Article', 'description.titleOfArticle', 0),
  ('Journal Article', 'description.volumeNo', 0), ('Journal Article', 'description.issue', 0),
  ('Journal Article', 'description.pageNumbers', 0), ('Journal Article', 'identifier.issn', 0),
  ('Book', 'description.titleOfBook', 0), ('Book', 'description.edition', 0),
  ('Book', 'identifier.isbn', 0), ('Book', 'format', 0), ('Book', 'format.extent', 0),
  ('Edited Work', 'contributor.editors', 0), ('Edited Work', 'description.titleOfBook', 1),
  ('Edited Work', 'description.titleOfChapter', 0), ('Edited Work', 'description.pageNumbers', 0),
  ('Edited Work', 'identifier.isbn', 0),
  ('Conference Paper', 'description.conference', 1), ('Conference Paper', 'description.location', 0),
  ('Conference Paper', 'description.pageNumbers', 0),
  ('Software', 'format', 0), ('Software', 'format.outputMedium', 0), ('Software', 'rights', 0),
  ('Software', 'rights.accessrights', 0),
  ('Other', 'format', 0), ('Other', 'format.outputMedium', 0), ('Other', 'description.uri', 0),
  ('Other', 'description.accompanyingMaterial', 0);
INSERT IGNORE INTO metadata_publication_types (publication_type_id, type_id, mandatory)
SELECT p.id, m.id, f.mandatory
FROM seed_fields f
JOIN publication_types p ON p.name = f.pub_type OR f.pub_type = '*'
JOIN metadata_types m ON CONCAT(m.element, IFNULL(CONCAT('.', m.qualifier), '')) = f.type_name;
DROP TEMPORARY TABLE seed_fields;

-- Longest statement per unit of assessment: none is seeded; add a row per UoA description.
