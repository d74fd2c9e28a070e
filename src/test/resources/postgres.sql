CREATE EXTENSION IF NOT EXISTS unaccent

DROP TABLE IF EXISTS customer, person, profile, item CASCADE

CREATE TABLE customer (id bigserial PRIMARY KEY, name varchar(100), born date)

CREATE TABLE person (id bigserial PRIMARY KEY, name varchar(100), customer_id bigint, boss_id bigint, mentor_id bigint, data json)

CREATE TABLE profile (person_id bigint PRIMARY KEY, nick varchar(100))

CREATE TABLE item (code varchar(20), price integer)

INSERT INTO item VALUES ('apple', 3), ('avocado', 7), ('banana', 5), ('apricot', 9)

CREATE OR REPLACE FUNCTION add_numbers(a integer, b integer) RETURNS integer AS $$ SELECT a + b $$ LANGUAGE sql

CREATE OR REPLACE FUNCTION items_above(min_price integer) RETURNS SETOF item AS $$ SELECT * FROM item WHERE price >= min_price $$ LANGUAGE sql
