-- Seed of the system tables that the table compiler (CompTabela, Permissao) reads besides those of
-- 00-start.sql: the object grants (sysprotects: none granted here) and the bit rows of
-- master..spt_values that the grants' column bitmaps are read with.

CREATE ALIAS OBJECT_NAME FOR "com.microsoft.jdbc.sqlserver.FuncoesSqlServer.objectName";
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

-- Columns of the definitions that the compilers of rules, detail grids and navigation views read
-- (CompCalc, CompVlr, CompView) besides those of 30-cadastro.sql and 60-comp.sql
ALTER TABLE CFOPsTabelas ADD COLUMN CTSelect VARCHAR(8000);
ALTER TABLE CFOPsTabelas ADD COLUMN CTFromAdicional VARCHAR(8000);
ALTER TABLE CFOPsCamposDeps ADD COLUMN CCDOrd BIT;

-- The fields of the definition Contatos (60-comp.sql): the sizes their types take, and all shown in
-- the navigation view
UPDATE CFOPsCampos SET CCPShow=1 WHERE CCPCFOPsTabelaID=6001;
UPDATE CFOPsCampos SET CCPSysLength=100 WHERE CFOPsCampo_ID IN (6012, 6013);
UPDATE CFOPsCampos SET CCPSysPrec=18, CCPSysScale=2 WHERE CFOPsCampo_ID=6014;
