-- Stand-in for the history database: database hdb, the extractor account MainPanel passes, and
-- three archived attributes of the tree with a value every 10 minutes over the last 7 days.
-- Every other leaf of the tree stays unarchived.
CREATE DATABASE IF NOT EXISTS hdb;
CREATE USER IF NOT EXISTS 'extractor'@'localhost' IDENTIFIED BY 'PASSWORD_PLACEHOLDER';
CREATE USER IF NOT EXISTS 'extractor'@'127.0.0.1' IDENTIFIED BY 'PASSWORD_PLACEHOLDER';
GRANT SELECT ON hdb.* TO 'extractor'@'localhost', 'extractor'@'127.0.0.1';
USE hdb;

DROP TABLE IF EXISTS adt, att_00001, att_00002, att_00003;
CREATE TABLE adt (ID INT PRIMARY KEY, full_name VARCHAR(255) NOT NULL UNIQUE);
INSERT INTO adt VALUES (1, 'jlp/test/1/T1'), (2, 'jlp/test/1/T2'), (3, 'sr/d-irm/id22/Position');

CREATE TABLE att_00001 (time DATETIME NOT NULL, value DOUBLE);
CREATE TABLE att_00002 LIKE att_00001;
CREATE TABLE att_00003 LIKE att_00001;
INSERT INTO att_00001 SELECT NOW() - INTERVAL seq * 10 MINUTE, 20 + 2 * SIN(seq / 12) FROM seq_0_to_1008;
INSERT INTO att_00002 SELECT NOW() - INTERVAL seq * 10 MINUTE, 25 + 3 * COS(seq / 18) FROM seq_0_to_1008;
INSERT INTO att_00003 SELECT NOW() - INTERVAL seq * 10 MINUTE, seq MOD 144 / 10 FROM seq_0_to_1008;
