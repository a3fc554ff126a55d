-- Tables of the legacy SQL Server publications database (hss_pubs) that
-- uk.ac.taltevik.PubsFromSqlServerDb reads, for MariaDB behind the SQL Server driver stand-in
-- (com.microsoft.jdbc.sqlserver.SQLServerDriver). Safe to load again.

CREATE TABLE IF NOT EXISTS pub_cvcp_category (id INT NOT NULL PRIMARY KEY, `desc` VARCHAR(255) NOT NULL);
CREATE TABLE IF NOT EXISTS pub_status (id INT NOT NULL PRIMARY KEY, status VARCHAR(255) NOT NULL);
CREATE TABLE IF NOT EXISTS publisher (id INT NOT NULL PRIMARY KEY, publisher VARCHAR(255) NOT NULL);
-- publisher: the journal or book title; jbtitle: the publisher's id.
CREATE TABLE IF NOT EXISTS pub_newtable (
  id INT NOT NULL PRIMARY KEY, category INT NOT NULL, title VARCHAR(1024) NOT NULL, pages VARCHAR(64) NULL,
  publisher VARCHAR(1024) NULL, year VARCHAR(16) NULL, status INT NOT NULL, volno VARCHAR(64) NULL,
  issue VARCHAR(64) NULL, issn VARCHAR(64) NULL, abstract TEXT NULL, weblink VARCHAR(1024) NULL, jbtitle INT NOT NULL);
-- School of an author; one starting with "outwith" marks an outside author.
CREATE TABLE IF NOT EXISTS rae_authorstype (id INT NOT NULL PRIMARY KEY, description VARCHAR(255) NOT NULL);
CREATE TABLE IF NOT EXISTS staff (id INT NOT NULL PRIMARY KEY, staffNo VARCHAR(32) NULL, initials VARCHAR(32) NULL);
-- ext: the author's school (rae_authorstype); staffid: the staff row.
CREATE TABLE IF NOT EXISTS rae_authors (
  id INT NOT NULL PRIMARY KEY, name VARCHAR(255) NOT NULL, surname VARCHAR(255) NULL, ext INT NOT NULL, staffid INT NULL);
-- relation: 'Author' or 'Editor'.
CREATE TABLE IF NOT EXISTS pub_authorlink (
  authorid INT NOT NULL, pubid INT NOT NULL, sequence INT NOT NULL, relation VARCHAR(16) NOT NULL);
-- SQL Server names are not case-sensitive; the code also writes RAE_authors.
CREATE OR REPLACE VIEW RAE_authors AS SELECT * FROM rae_authors;
