-- Seed of the compilers of table, process and query definitions (Comp with com.quadelor.comp): the
-- definition of one table not yet created (Contatos), with its fields and its primary index, one
-- process type with its table, one query definition over Clientes (30-cadastro.sql), the index
-- tables and the compilation lock, and the menu rows that run the compilers. Ids 70..79 and
-- 6000..6999 belong to this script.

-- Columns of the definitions that the compilers read besides those of 30-cadastro.sql
ALTER TABLE CFOPsTabelas ADD COLUMN CTAutoIncrementa BIT;
ALTER TABLE CFOPsTabelas ADD COLUMN CTAutoRelacionamento VARCHAR(1000);
ALTER TABLE CFOPsTabelas ADD COLUMN CTDeletabilidade VARCHAR(1000);
ALTER TABLE CFOPsTabelas ADD COLUMN CTBypassTrigger VARCHAR(1000);
ALTER TABLE CFOPsTabelas ADD COLUMN CTVisibilidade VARCHAR(1000);
ALTER TABLE CFOPsTabelas ADD COLUMN CTEditabilidade VARCHAR(1000);
ALTER TABLE CFOPsTabelas ADD COLUMN CTInsertabilidade VARCHAR(1000);
ALTER TABLE CFOPsCampos ADD COLUMN CCPGlobal BIT DEFAULT 1;
ALTER TABLE CFOPsCampos ADD COLUMN CCPIndexado BIT DEFAULT 0;
ALTER TABLE CFOPsCampos ADD COLUMN CCPSysName VARCHAR(128);
ALTER TABLE CFOPsCampos ADD COLUMN CCPSysObjectID INT;
ALTER TABLE CFOPsCampos ADD COLUMN CCPSysColID INT;
ALTER TABLE CFOPsCampos ADD COLUMN CCPRegra VARCHAR(8000);
ALTER TABLE CFOPsCampos ADD COLUMN CCPShow BIT;
ALTER TABLE CFOPsCampos ADD COLUMN CCPIsLogged BIT;
ALTER TABLE CFOPsCampos ADD COLUMN CCPVisualizadoresID INT;
ALTER TABLE CFOPsCampos ADD COLUMN CCPQuest VARCHAR(1000);
ALTER TABLE CFOPsCampos ADD COLUMN CCPVisibilidade VARCHAR(1000);
ALTER TABLE CFOPsCampos ADD COLUMN CCPEditabilidade VARCHAR(1000);
UPDATE CFOPsCampos SET CCPGlobal = 1, CCPIndexado = 0;
ALTER TABLE CFOPsTPs ADD COLUMN CTPTabelas VARCHAR(1000);
ALTER TABLE CFOPsTPs ADD COLUMN CTPLeitoresID INT;
ALTER TABLE CFOPsTPsCampos ADD COLUMN CTPCRegra VARCHAR(8000);
ALTER TABLE CFOPsTPsCampos ADD COLUMN CTPCVisivel BIT;

-- Configured indexes of the tables and their keys (CompTabela)
CREATE TABLE CFOPsTabsInds(
	CFOPsTabsInd_ID INT IDENTITY PRIMARY KEY, CTICFOPsTabelaID INT NOT NULL, CTIIndId INT, CFOPsTabsInd VARCHAR(128), CTISysName VARCHAR(128),
	CTIGlobal BIT, CTISysObjectID INT, CTIPrimary BIT, CTIUnique BIT, CTIClustered BIT, CTIFilegroup VARCHAR(128), CTIInclude VARCHAR(1000));
CREATE TABLE CFOPsTabsIndsItems(
	CFOPsTabsIndsItem_ID INT IDENTITY PRIMARY KEY, CTIICFOPsTabsIndID INT NOT NULL, Ordem INT, CTIICFOPsCampoID INT, CTIIOrdenacao CHAR(1));

-- The compilation lock (one row: the user compiling, none here)
CREATE TABLE Variavels(VarUsuCompilandoID INT);
INSERT INTO Variavels(VarUsuCompilandoID) VALUES (NULL);

-- A table defined and not yet created: compiling it gives its CREATE TABLE and its trigger
INSERT INTO CFOPsTabelas(CFOPsTabela_ID, CFOPsTabela, CTCFOPID, CTAlias, Ajuda, Ordem, CTAutoIncrementa) VALUES
	(6001, 'Contatos', NULL, 'Contatos', 'Contatos dos clientes', 2, 1);
-- CCPSysLength/Prec/Scale (SMALLINT) stay empty like those of 30-cadastro.sql: the code reads them as Short
INSERT INTO CFOPsCampos(CFOPsCampo_ID, CFOPsCampo, CCPCFOPsTabelaID, CCPAlias, Ordem, CCPSysTypeID, CCPTipoDadoID, CCPGlobal, CCPIndexado, Ajuda) VALUES
	(6011, 'Contato_ID', 6001, 'Código', 1, 56, 1, 1, 0, 'Código do contato'),
	(6012, 'Contato', 6001, 'Nome', 2, 167, 2, 1, 0, 'Nome do contato'),
	(6013, 'CttEmail', 6001, 'E-mail', 3, 167, 2, 1, 0, 'E-mail do contato'),
	(6014, 'CttValor', 6001, 'Valor', 4, 106, 23, 1, 0, 'Valor de crédito');
INSERT INTO CFOPsTabsInds(CFOPsTabsInd_ID, CTICFOPsTabelaID, CFOPsTabsInd, CTIGlobal, CTIPrimary, CTIUnique, CTIClustered, CTIFilegroup) VALUES
	(6021, 6001, 'PK_Contatos_ID', 1, 1, 1, 1, 'PRIMARY');
INSERT INTO CFOPsTabsIndsItems(CFOPsTabsIndsItem_ID, CTIICFOPsTabsIndID, Ordem, CTIICFOPsCampoID, CTIIOrdenacao) VALUES
	(6022, 6021, 1, 6011, 'A');

-- A process type and its table (compilaCFOP reads CFOPs joined to CFOPsTabelas)
CREATE TABLE CFOPs(CFOP_ID INT PRIMARY KEY, CFOP VARCHAR(100) NOT NULL, Ajuda VARCHAR(1000));
INSERT INTO CFOPs(CFOP_ID, CFOP, Ajuda) VALUES (6031, 'Pedido', 'Pedidos de clientes');
INSERT INTO CFOPsTabelas(CFOPsTabela_ID, CFOPsTabela, CTCFOPID, CTAlias, Ajuda, Ordem, CTAutoIncrementa) VALUES
	(6032, 'Processos', 6031, 'Pedidos', 'Processos do tipo Pedido', 3, 1);

-- Dependencies between fields (none here), read by the query compiler
CREATE TABLE CFOPsCamposDeps(CFOPsCamposDep_ID INT IDENTITY PRIMARY KEY, CCDCampoID INT, CCDCampoItemID INT, CCDDep BIT);

-- A query definition over Clientes with a computed column: compiling it gives its procedure PTP06041
INSERT INTO CFOPsTPs(CFOPsTP_ID, CFOPsTP, CTPCFOPID, CTPCampoID, CTPTabelas, CTPLeitoresID, Ajuda) VALUES
	(6041, 'Limites dos clientes', NULL, 3011, 'Clientes', 3, 'Clientes com o dobro do limite');
INSERT INTO CFOPsTPsCampos(CFOPsTPsCampo_ID, CTPCCampo, CTPCCFOPsTPID, Ordem, CTPCRegra, CTPCVisivel) VALUES
	(6042, 'Cliente', 6041, 1, 'Cliente', 1),
	(6043, 'Dobro', 6041, 2, 'ISNULL(CliLimite, 0) * 2', 1);

-- The menu "Compilação": scripts that call the compilers (Comp) for the definitions above
INSERT INTO CFOPsTarefas(CFOPsTarefa_ID, CFOPsTarefa, CTFAlias, Ordem, CTFTipo, CTFCFOPsTarefaPaiID, CTFGrupoID, Ajuda, CTFCodificacao, CTFTipoEscopo, CTFScriptJava) VALUES
	(70, 'Compilacao', 'Compilação', 6, 'R', 0, 2, 'Compilação das definições de tabelas, processos e consultas', NULL, 'M', NULL),
	(71, 'Compilacao.Tabela', 'Compila a tabela Contatos', 1, 'S', 70, 2, 'Cria a tabela Contatos a partir da sua definição', 'J', 'M',
		'com.quadelor.jbusiness.database.comp.Comp.compilaTabela(sysConexao, 6001);'),
	(72, 'Compilacao.Processo', 'Compila o processo Pedido', 2, 'S', 70, 2, 'Compila o tipo de processo Pedido', 'J', 'M',
		'com.quadelor.jbusiness.database.comp.Comp.compilaCFOP(sysConexao, 6031);'),
	(73, 'Compilacao.Consulta', 'Compila a consulta Limites dos clientes', 3, 'S', 70, 2, 'Compila a consulta Limites dos clientes', 'J', 'M',
		'com.quadelor.jbusiness.database.comp.Comp.compilaTP(sysConexao, 6041);');
