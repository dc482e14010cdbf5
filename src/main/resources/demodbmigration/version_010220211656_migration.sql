CREATE DATABASE IF NOT EXISTS `--demo_db_replace_me--`;
USE `--demo_db_replace_me--`;

CREATE TABLE IF NOT EXISTS config (
    config_key VARCHAR(255) NOT NULL PRIMARY KEY,
    config_value VARCHAR(1024)
);
