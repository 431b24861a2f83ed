-- Users, roles and role grants of the login (IdentityProviderDB, <Authentication> of the XML configuration), for
-- PostgreSQL and MariaDB/MySQL, e.g. AppDatabaseScriptRunner -u <user> -p <encrypted password> -c <jdbc url> -t ; -s pdrAuthentication.sql
-- Password holds the hex SHA-256 hash the library writes; Is_Active is 1 or 0
create table PDR_MONITOR_USERS (User_Id varchar(100) not null primary key, Password varchar(64), Is_Active int not null);
create table PDR_MONITOR_ROLES (Role_Id varchar(100) not null primary key, Is_Active int not null);
create table PDR_MONITOR_USER_GRANTS (User_Id varchar(100) not null, Role_Id varchar(100) not null, Is_Active int not null, primary key (User_Id, Role_Id));
