DROP TABLE IF EXISTS customer, person, profile

CREATE TABLE customer (id bigint AUTO_INCREMENT PRIMARY KEY, name varchar(100), born date)

CREATE TABLE person (id bigint AUTO_INCREMENT PRIMARY KEY, name varchar(100), customer_id bigint, boss_id bigint, mentor_id bigint, data text)

CREATE TABLE profile (person_id bigint PRIMARY KEY, nick varchar(100))

DROP PROCEDURE IF EXISTS twice

CREATE PROCEDURE twice(IN p_in bigint, OUT p_out bigint unsigned) BEGIN SET p_out = p_in * 2; END

DROP PROCEDURE IF EXISTS nothing

CREATE PROCEDURE nothing() BEGIN END
