-- Seed of the database stand-in: what the program's start and login read.
-- Runs once, as the internal owner account, when the database is created (see SQLServerDriver).
-- Seed login: admin / admin123 (database user US_00004, member of the groups Admins and Users).
-- Each seed script starts in schema dbo.

-- SQL Server functions that H2 lacks (com.microsoft.jdbc.sqlserver.FuncoesSqlServer)
CREATE ALIAS dbo.GetCurrentUserID FOR "com.microsoft.jdbc.sqlserver.FuncoesSqlServer.getCurrentUserID";
CREATE ALIAS USER_NAME FOR "com.microsoft.jdbc.sqlserver.FuncoesSqlServer.userName";
CREATE ALIAS USER_ID FOR "com.microsoft.jdbc.sqlserver.FuncoesSqlServer.userId";
CREATE ALIAS SUSER_SNAME FOR "com.microsoft.jdbc.sqlserver.FuncoesSqlServer.suserSname";
CREATE ALIAS SUSER_SID FOR "com.microsoft.jdbc.sqlserver.FuncoesSqlServer.suserSid";
CREATE ALIAS IS_MEMBER FOR "com.microsoft.jdbc.sqlserver.FuncoesSqlServer.isMember";
CREATE ALIAS IS_SRVROLEMEMBER FOR "com.microsoft.jdbc.sqlserver.FuncoesSqlServer.isSrvRoleMember";
CREATE ALIAS OBJECT_ID FOR "com.microsoft.jdbc.sqlserver.FuncoesSqlServer.objectId";
CREATE ALIAS COL_LENGTH FOR "com.microsoft.jdbc.sqlserver.FuncoesSqlServer.colLength";
CREATE ALIAS PERMISSIONS FOR "com.microsoft.jdbc.sqlserver.FuncoesSqlServer.permissions";

-- Logins (master..syslogins), database users and roles (sysusers) and role members (sysmembers)
CREATE TABLE syslogins(
	sid VARBINARY(85) PRIMARY KEY, name VARCHAR(128) NOT NULL, loginname VARCHAR(128), dbname VARCHAR(128), language VARCHAR(128),
	sysadmin INT DEFAULT 0, securityadmin INT DEFAULT 0, serveradmin INT DEFAULT 0, setupadmin INT DEFAULT 0,
	processadmin INT DEFAULT 0, diskadmin INT DEFAULT 0, dbcreator INT DEFAULT 0, bulkadmin INT DEFAULT 0,
	createdate DATETIME DEFAULT GETDATE());
CREATE TABLE sysusers(
	uid SMALLINT PRIMARY KEY, name VARCHAR(128) NOT NULL, sid VARBINARY(85), gid SMALLINT DEFAULT 0,
	hasdbaccess INT DEFAULT 1, islogin INT DEFAULT 1, issqluser INT DEFAULT 1, isntuser INT DEFAULT 0, isntgroup INT DEFAULT 0,
	issqlrole INT DEFAULT 0, isapprole INT DEFAULT 0, createdate DATETIME DEFAULT GETDATE());
CREATE TABLE sysmembers(memberuid SMALLINT NOT NULL, groupuid SMALLINT NOT NULL, PRIMARY KEY(memberuid, groupuid));

-- H2 checks the passwords: each login is an H2 user
CREATE USER IF NOT EXISTS admin PASSWORD 'admin123' ADMIN;
INSERT INTO syslogins(sid, name, loginname, dbname, language, sysadmin, processadmin) VALUES
	(X'01', 'sa', 'sa', 'master', 'Português (Brasil)', 1, 1),
	(X'0100000000000004', 'admin', 'admin', 'jbusiness', 'Português (Brasil)', 0, 1);
INSERT INTO sysusers(uid, name, sid, islogin, issqluser, issqlrole, hasdbaccess) VALUES
	(0, 'public', NULL, 0, 0, 1, 0),
	(1, 'dbo', X'01', 1, 1, 0, 1),
	(2, 'guest', NULL, 1, 1, 0, 0),
	(5, 'US_00004', X'0100000000000004', 1, 1, 0, 1),
	(16400, 'GR_00002', NULL, 0, 0, 1, 0),
	(16401, 'GR_00003', NULL, 0, 0, 1, 0);
INSERT INTO sysmembers(memberuid, groupuid) VALUES (5, 16400), (5, 16401);

-- Objects and columns of the database (sysobjects, syscolumns), read from H2's INFORMATION_SCHEMA
CREATE VIEW sysobjects AS
	SELECT TABLE_NAME name, CAST(MOD(ORA_HASH(LOWER(TABLE_NAME)), 2147483647) AS INT) id,
		CAST(CASE WHEN TABLE_TYPE='VIEW' THEN 'V' WHEN LOWER(TABLE_NAME) IN ('syslogins', 'sysusers', 'sysmembers') THEN 'S' ELSE 'U' END AS CHAR(2)) xtype,
		CAST(CASE WHEN TABLE_TYPE='VIEW' THEN 'V' WHEN LOWER(TABLE_NAME) IN ('syslogins', 'sysusers', 'sysmembers') THEN 'S' ELSE 'U' END AS CHAR(2)) type,
		CAST(1 AS SMALLINT) uid, 0 parent_obj
	  FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA='dbo'
	UNION
	SELECT ROUTINE_NAME, CAST(MOD(ORA_HASH(LOWER(ROUTINE_NAME)), 2147483647) AS INT), CAST('FN' AS CHAR(2)), CAST('FN' AS CHAR(2)), CAST(1 AS SMALLINT), 0
	  FROM INFORMATION_SCHEMA.ROUTINES WHERE ROUTINE_SCHEMA='dbo'
	UNION
	SELECT CONSTRAINT_NAME, CAST(MOD(ORA_HASH(LOWER(CONSTRAINT_NAME)), 2147483647) AS INT),
		CAST(CASE CONSTRAINT_TYPE WHEN 'PRIMARY KEY' THEN 'PK' WHEN 'UNIQUE' THEN 'UQ' WHEN 'FOREIGN KEY' THEN 'F' ELSE 'C' END AS CHAR(2)),
		CAST(CASE CONSTRAINT_TYPE WHEN 'PRIMARY KEY' THEN 'K' WHEN 'UNIQUE' THEN 'K' WHEN 'FOREIGN KEY' THEN 'F' ELSE 'C' END AS CHAR(2)),
		CAST(1 AS SMALLINT), CAST(MOD(ORA_HASH(LOWER(TABLE_NAME)), 2147483647) AS INT)
	  FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE CONSTRAINT_SCHEMA='dbo';
CREATE VIEW syscolumns AS
	SELECT CAST(MOD(ORA_HASH(LOWER(TABLE_NAME)), 2147483647) AS INT) id, COLUMN_NAME name,
		CAST(ORDINAL_POSITION AS SMALLINT) colid, CAST(ORDINAL_POSITION AS SMALLINT) colorder,
		CAST(CASE DATA_TYPE WHEN 'INTEGER' THEN 56 WHEN 'SMALLINT' THEN 52 WHEN 'TINYINT' THEN 48 WHEN 'BIGINT' THEN 127
			WHEN 'BOOLEAN' THEN 104 WHEN 'TIMESTAMP' THEN 61 WHEN 'DATE' THEN 61 WHEN 'DOUBLE PRECISION' THEN 62 WHEN 'REAL' THEN 59
			WHEN 'NUMERIC' THEN 108 WHEN 'DECIMAL' THEN 106 WHEN 'CHARACTER' THEN 175 WHEN 'BINARY' THEN 173 WHEN 'BINARY VARYING' THEN 165
			WHEN 'CHARACTER LARGE OBJECT' THEN 35 WHEN 'BINARY LARGE OBJECT' THEN 34 WHEN 'UUID' THEN 36 ELSE 167 END AS SMALLINT) xtype,
		CAST(CASE WHEN CHARACTER_MAXIMUM_LENGTH > 8000 THEN -1 WHEN CHARACTER_MAXIMUM_LENGTH IS NOT NULL THEN CHARACTER_MAXIMUM_LENGTH
			WHEN DATA_TYPE IN ('INTEGER', 'REAL') THEN 4 WHEN DATA_TYPE='SMALLINT' THEN 2 WHEN DATA_TYPE IN ('TINYINT', 'BOOLEAN') THEN 1
			WHEN DATA_TYPE IN ('BIGINT', 'TIMESTAMP', 'DOUBLE PRECISION') THEN 8 WHEN DATA_TYPE='DATE' THEN 3
			WHEN DATA_TYPE IN ('NUMERIC', 'DECIMAL') THEN CASE WHEN NUMERIC_PRECISION <= 9 THEN 5 WHEN NUMERIC_PRECISION <= 19 THEN 9 WHEN NUMERIC_PRECISION <= 28 THEN 13 ELSE 17 END
			ELSE 16 END AS SMALLINT) length,
		CAST(NUMERIC_PRECISION AS SMALLINT) prec, CAST(NUMERIC_SCALE AS INT) scale,
		CAST(NUMERIC_PRECISION AS TINYINT) xprec, CAST(NUMERIC_SCALE AS TINYINT) xscale,
		CASE WHEN IS_NULLABLE='YES' THEN 1 ELSE 0 END isnullable
	  FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA='dbo';

-- Users and groups of the program: Usuario_ID n is the database user US_nnnnn (a group: role GR_nnnnn); 1 is dbo
CREATE TABLE Usuarios(Usuario_ID INT IDENTITY PRIMARY KEY, Usuario VARCHAR(50) NOT NULL, IsGrupo BIT DEFAULT 0);
INSERT INTO Usuarios(Usuario_ID, Usuario, IsGrupo) VALUES
	(1, 'dbo', 0),
	(2, 'Admins', 1),
	(3, 'Users', 1),
	(4, 'admin', 0);
ALTER TABLE Usuarios ALTER COLUMN Usuario_ID RESTART WITH 100;

-- System variables (readVariavel)
CREATE TABLE Variaveis(Variavel VARCHAR(100) PRIMARY KEY, Valor VARCHAR(1000));
INSERT INTO Variaveis(Variavel, Valor) VALUES
	('IconSizeMenus', '16'),
	('IconSizeToolbarCadastro', '16'),
	('IconSizeToolbarPrincipal', '16'),
	('MenuAbreCadastro', '0'),
	('MenuExecutaTarefa', '0'),
	('MenuAbreConsulta', '0'),
	('MaxQuantItemMenuPrincipal', '30'),
	('MaxQuantItemMenuCadastro', '30'),
	('BarraProgresso', '1'),
	('TempoAtualizaConsulta', '500'),
	('MostrarMsgErro3971', '1'),
	('ExecutaTarefasAuto', '1');

-- Tasks: menus, separators, scripts and shortcuts (SysTarefa). CTFTipoEscopo 'M' = main window;
-- CTFTipo R=menu, D=separator, S=BeanShell script (CTFCodificacao 'J', CTFScriptJava), ...
-- CTFGrupoID: group that sees the task. Other seed scripts use explicit ids below 1000.
CREATE TABLE CFOPsTarefas(
	CFOPsTarefa_ID INT IDENTITY PRIMARY KEY, CFOPsTarefa VARCHAR(100) NOT NULL, CTFAlias VARCHAR(100), Ordem INT,
	CTFTipo CHAR(1), CTFCFOPsTarefaPaiID INT, CTFGrupoID INT, Ajuda VARCHAR(1000), CTFTeclasAtalho VARCHAR(50),
	CTFIcone VARCHAR(100), CTFFerramenta BIT DEFAULT 0, CTFCodificacao CHAR(1), CTFTipoEscopo CHAR(1),
	CTFCFOPsTabelaID INT, CTFCFOPsTPID INT, CTFCFOPsTipoObjetoID VARCHAR(20), CTFCFOPsCampoID INT, CTFCFOPsTiposDadoID INT,
	CTFCFOPsFaseID INT, CTFCFOPsTarefaID INT, CTFCFOPsTabelaCadastroID INT, CTFCFOPsTPInvocadaID INT, CTFLigacaoInvocadaID INT,
	CTFFiltro VARCHAR(MAX), CTFPeriodo BIGINT, CTFDelay BIGINT, CTFPeriodicidadeID INT, CTFDataInicio DATETIME,
	CTFIntervalo INT, CTFNrTentativas INT, CTFUsuarioID INT, CTFSenha VARCHAR(100), CTFJobID UNIQUEIDENTIFIER, CTFRelatorioID INT,
	CTFRotina VARCHAR(MAX), CTFScriptJava VARCHAR(MAX), CTFCodigoJava VARCHAR(MAX), CTFScriptSql VARCHAR(MAX),
	CTFClasseExecutavel VARBINARY(MAX), CTFSysFiltro VARBINARY(MAX));
INSERT INTO CFOPsTarefas(CFOPsTarefa_ID, CFOPsTarefa, CTFAlias, Ordem, CTFTipo, CTFCFOPsTarefaPaiID, CTFGrupoID, Ajuda, CTFCodificacao, CTFTipoEscopo, CTFScriptJava) VALUES
	(1, 'Sistema', 'Sistema', 1, 'R', 0, 3, 'Conexão e configuração', NULL, 'M', NULL),
	(2, 'Sistema.Conexao', 'Conexão', 1, 'S', 1, 3, 'Mostra a conexão e o usuário corrente', 'J', 'M',
		'javax.swing.JOptionPane.showMessageDialog(null, "Conexão: " + sysConexao.getAlias() + "\nUsuário: " + sysConexao.getUsuario() + " (" + sysConexao.getUsuarioId() + ")");'),
	(3, 'Sistema.Divisor', NULL, 2, 'D', 1, 3, NULL, NULL, 'M', NULL),
	(4, 'Sistema.Configuracao', 'Configuração', 3, 'R', 1, 2, 'Configuração do sistema', NULL, 'M', NULL),
	(5, 'Sistema.Configuracao.Variaveis', 'Variáveis', 1, 'S', 4, 2, 'Mostra as variáveis do sistema', 'J', 'M',
		'StringBuilder texto = new StringBuilder();
for (Object[] registro : sysConexao.readRegistrosToArrayListOfArray("SELECT Variavel, Valor FROM Variaveis ORDER BY Variavel", null)) {
	texto.append(registro[0]).append(" = ").append(registro[1]).append("\n");
}
javax.swing.JOptionPane.showMessageDialog(null, texto.toString(), "Variáveis", javax.swing.JOptionPane.INFORMATION_MESSAGE);');
ALTER TABLE CFOPsTarefas ALTER COLUMN CFOPsTarefa_ID RESTART WITH 1000;

-- Processes blocked by a user and their phases: the close of the main window reads them (none is blocked here)
CREATE TABLE CFOPsFases(CFOPsFase_ID INT PRIMARY KEY, CFOPsFase VARCHAR(100), CFACFOPID INT);
CREATE TABLE Processos(Processo_ID INT PRIMARY KEY, ProcCFOPsFaseID INT, UsBloqID INT);
