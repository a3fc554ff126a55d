DELETE FROM pub_authorlink;
DELETE FROM rae_authors;
DELETE FROM staff;
DELETE FROM rae_authorstype;
DELETE FROM pub_newtable;
DELETE FROM publisher;
DELETE FROM pub_status;
DELETE FROM pub_cvcp_category;
INSERT INTO pub_cvcp_category (id, [desc]) VALUES (1, 'Books Authored');
INSERT INTO pub_status (id, status) VALUES (1, 'Published');
INSERT INTO publisher (id, publisher) VALUES (1, 'Law Press');
INSERT INTO pub_newtable (id, category, title, pages, publisher, year, status, abstract, jbtitle)
  VALUES (1, 1, 'Legal Essays', '200', 'Essays Series', '2004', 1, 'Collected essays.', 1);
INSERT INTO rae_authorstype (id, description) VALUES (1, 'School of Law'), (2, 'outwith Edinburgh University');
INSERT INTO staff (id, staffNo, initials) VALUES (1, '1001', 'A');
INSERT INTO rae_authors (id, name, surname, ext, staffid) VALUES (1, 'Anne Smith', 'Smith', 1, 1), (2, 'Carl Outer', 'Outer', 2, NULL);
INSERT INTO pub_authorlink (authorid, pubid, sequence, relation) VALUES (1, 1, 1, 'Author'), (2, 1, 2, 'Author');
