-- Seed of what the compilers of 60-comp.sql's definitions read besides 00-start.sql and 60-comp.sql:
-- the SQL Server functions and system tables the table compiler (CompTabela, Permissao) reads (the
-- object grants, none granted here, the bit rows of master..spt_values that the grants' column
-- bitmaps are read with, foreign keys, indexes and their keys, constraints), and the columns and values of the
-- definitions that the other compilers of the table and process jobs read.

CREATE ALIAS OBJECT_NAME FOR "com.microsoft.jdbc.sqlserver.FuncoesSqlServer.objectName";
CREATE ALIAS COL_NAME FOR "com.microsoft.jdbc.sqlserver.FuncoesSqlServer.colName";
CREATE ALIAS dbo.GetTipo FOR "com.microsoft.jdbc.sqlserver.FuncoesSqlServer.getTipo";

-- Grants and denials on objects: action 26 REFERENCES, 193 SELECT, 195 INSERT, 196 DELETE,
-- 197 UPDATE, 224 EXECUTE; protecttype 204 GRANT_W_GRANT, 205 GRANT, 206 DENY; columns: the bitmap
-- of the columns granted (bit 0 all columns, bit n column n), VARBINARY in SQL Server, text here:
-- H2 refuses ISNULL(SUBSTRING(columns, n, 1), 0) of a binary column in the queries that read it
CREATE TABLE sysprotects(id INT NOT NULL, uid SMALLINT NOT NULL, action TINYINT NOT NULL, protecttype TINYINT NOT NULL, columns VARCHAR(4000));

-- Type 'P': number n is bit high of byte low of a bitmap (low = n/8+1, high = 2^(n%8))
CREATE TABLE spt_values(number INT NOT NULL, type CHAR(3) NOT NULL, low INT, high INT);
INSERT INTO spt_values(number, type, low, high)
	SELECT X, 'P', X / 8 + 1, POWER(2, MOD(X, 8)) FROM SYSTEM_RANGE(0, 2047);

-- Foreign keys (sysforeignkeys), read from H2's INFORMATION_SCHEMA with the ids of sysobjects and syscolumns
CREATE VIEW sysforeignkeys AS
	SELECT CAST(MOD(ORA_HASH(LOWER(R.CONSTRAINT_NAME)), 2147483647) AS INT) constid,
		CAST(MOD(ORA_HASH(LOWER(F.TABLE_NAME)), 2147483647) AS INT) fkeyid, CAST(FC.ORDINAL_POSITION AS SMALLINT) fkey,
		CAST(MOD(ORA_HASH(LOWER(U.TABLE_NAME)), 2147483647) AS INT) rkeyid, CAST(UC.ORDINAL_POSITION AS SMALLINT) rkey
	  FROM INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS R
		INNER JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE F ON F.CONSTRAINT_SCHEMA=R.CONSTRAINT_SCHEMA AND F.CONSTRAINT_NAME=R.CONSTRAINT_NAME
		INNER JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE U ON U.CONSTRAINT_SCHEMA=R.UNIQUE_CONSTRAINT_SCHEMA AND U.CONSTRAINT_NAME=R.UNIQUE_CONSTRAINT_NAME
			AND U.ORDINAL_POSITION=F.POSITION_IN_UNIQUE_CONSTRAINT
		INNER JOIN INFORMATION_SCHEMA.COLUMNS FC ON FC.TABLE_SCHEMA=F.TABLE_SCHEMA AND FC.TABLE_NAME=F.TABLE_NAME AND FC.COLUMN_NAME=F.COLUMN_NAME
		INNER JOIN INFORMATION_SCHEMA.COLUMNS UC ON UC.TABLE_SCHEMA=U.TABLE_SCHEMA AND UC.TABLE_NAME=U.TABLE_NAME AND UC.COLUMN_NAME=U.COLUMN_NAME
	  WHERE R.CONSTRAINT_SCHEMA='dbo';

-- Indexes (sysindexes) and their keys (sysindexkeys), read from H2's INFORMATION_SCHEMA: a primary
-- key or unique constraint's index has the constraint's name; indid 1 is the primary key (clustered,
-- status 2048+16+2), unique indexes have status 2; the indexes H2 makes for foreign keys are left out
CREATE TABLE sysfilegroups(groupid SMALLINT PRIMARY KEY, groupname VARCHAR(128) NOT NULL);
INSERT INTO sysfilegroups(groupid, groupname) VALUES (1, 'PRIMARY');
CREATE VIEW sysindexes AS
	SELECT CAST(MOD(ORA_HASH(LOWER(I.TABLE_NAME)), 2147483647) AS INT) id,
		CAST(ROW_NUMBER() OVER (PARTITION BY I.TABLE_NAME ORDER BY CASE WHEN I.INDEX_TYPE_NAME='PRIMARY KEY' THEN 0 ELSE 1 END, I.INDEX_NAME) AS SMALLINT) indid,
		COALESCE(C.CONSTRAINT_NAME, I.INDEX_NAME) name, CAST(1 AS SMALLINT) groupid,
		CASE I.INDEX_TYPE_NAME WHEN 'PRIMARY KEY' THEN 2048 + 16 + 2 WHEN 'UNIQUE INDEX' THEN 2 ELSE 0 END status
	  FROM INFORMATION_SCHEMA.INDEXES I
		LEFT JOIN INFORMATION_SCHEMA.TABLE_CONSTRAINTS C ON C.INDEX_SCHEMA=I.INDEX_SCHEMA AND C.INDEX_NAME=I.INDEX_NAME AND C.CONSTRAINT_TYPE IN ('PRIMARY KEY', 'UNIQUE')
	  WHERE I.TABLE_SCHEMA='dbo' AND (I.IS_GENERATED=FALSE OR C.CONSTRAINT_NAME IS NOT NULL);
CREATE VIEW sysindexkeys AS
	SELECT X.id, X.indid, CAST(T.ORDINAL_POSITION AS SMALLINT) colid, CAST(K.ORDINAL_POSITION AS SMALLINT) keyno
	  FROM INFORMATION_SCHEMA.INDEX_COLUMNS K
		LEFT JOIN INFORMATION_SCHEMA.TABLE_CONSTRAINTS C ON C.INDEX_SCHEMA=K.INDEX_SCHEMA AND C.INDEX_NAME=K.INDEX_NAME AND C.CONSTRAINT_TYPE IN ('PRIMARY KEY', 'UNIQUE')
		INNER JOIN sysindexes X ON X.id=CAST(MOD(ORA_HASH(LOWER(K.TABLE_NAME)), 2147483647) AS INT) AND X.name=COALESCE(C.CONSTRAINT_NAME, K.INDEX_NAME)
		INNER JOIN INFORMATION_SCHEMA.COLUMNS T ON T.TABLE_SCHEMA=K.TABLE_SCHEMA AND T.TABLE_NAME=K.TABLE_NAME AND T.COLUMN_NAME=K.COLUMN_NAME
	  WHERE K.TABLE_SCHEMA='dbo';

-- Constraints are objects too, as in SQL Server: sysobjects (00-start.sql) has each one (xtype PK, UQ, F or C, with its
-- table as parent_obj), so that OBJECT_ID and OBJECT_NAME know them, and sysconstraints lists them by table (status: 1 primary
-- key, 2 unique, 3 foreign key, 4 check, +32 table level); OBJECTPROPERTY tells a primary key
CREATE ALIAS OBJECTPROPERTY FOR "com.microsoft.jdbc.sqlserver.FuncoesSqlServer.objectProperty";
CREATE VIEW sysconstraints AS
	SELECT CAST(MOD(ORA_HASH(LOWER(CONSTRAINT_NAME)), 2147483647) AS INT) constid, CAST(MOD(ORA_HASH(LOWER(TABLE_NAME)), 2147483647) AS INT) id,
		CAST(0 AS SMALLINT) colid,
		CASE CONSTRAINT_TYPE WHEN 'PRIMARY KEY' THEN 1 WHEN 'UNIQUE' THEN 2 WHEN 'FOREIGN KEY' THEN 3 ELSE 4 END + 32 status
	  FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE CONSTRAINT_SCHEMA='dbo';

-- Columns of the definitions that the compilers of rules, detail grids and navigation views read
-- (CompCalc, CompVlr, CompView, CompGetValorProc) besides those of 30-cadastro.sql and 60-comp.sql
ALTER TABLE CFOPsTabelas ADD COLUMN CTSelect VARCHAR(8000);
ALTER TABLE CFOPsTabelas ADD COLUMN CTFromAdicional VARCHAR(8000);
ALTER TABLE CFOPsCamposDeps ADD COLUMN CCDOrd BIT;
ALTER TABLE CFOPs ADD COLUMN CFPLeitoresID INT;

-- The fields of the definition Contatos (60-comp.sql): the sizes their types take, and all shown in
-- the navigation view
UPDATE CFOPsCampos SET CCPShow=1 WHERE CCPCFOPsTabelaID=6001;
UPDATE CFOPsCampos SET CCPSysLength=100 WHERE CFOPsCampo_ID IN (6012, 6013);
UPDATE CFOPsCampos SET CCPSysPrec=18, CCPSysScale=2 WHERE CFOPsCampo_ID=6014;
-- The group that reads the process type Pedido's values (60-comp.sql): Users
UPDATE CFOPs SET CFPLeitoresID=3 WHERE CFOP_ID=6031;
