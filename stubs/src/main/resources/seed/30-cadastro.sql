-- Seed of records and queries (Cadastro, Consulta, filters, sets): the definition of one table
-- (Clientes) with its fields and abas, its data, its list view and its sets, the definition of one
-- query over it, and the menu rows that open them. Ids 30..39 and 300..3999 belong to this script.
-- CCPDetalhe and CCPSysLength/Prec/Scale (SMALLINT) are left empty: the code reads them as Short
-- and falls back to detail 100 and no length.

-- Table definitions (SysTabelaFormatada): one row a table, one row a field
CREATE TABLE CFOPsTabelas(
	CFOPsTabela_ID INT PRIMARY KEY, CFOPsTabela VARCHAR(100) NOT NULL, CTCFOPID INT, CTAlias VARCHAR(100),
	CTOrdenacao VARCHAR(200), CTSCFOPsTabelaID INT, CTCFOPsCampoID INT, CTFiltro VARCHAR(1000), Ajuda VARCHAR(1000), Ordem INT);
CREATE TABLE CFOPsCampos(
	CFOPsCampo_ID INT PRIMARY KEY, CFOPsCampo VARCHAR(100), CCPCFOPsTabelaID INT, CCPAlias VARCHAR(100), CCPGrupo VARCHAR(50),
	CCPDetalhe SMALLINT, Ordem INT, CCPSysTypeID INT, CCPSysLength SMALLINT, CCPSysPrec SMALLINT, CCPSysScale SMALLINT,
	CCPTipoDadoID INT, CCPEditoresID INT, CCPLeitoresID INT, CCPReferenciaID INT, CCPReferencia VARCHAR(100),
	CCPConsultaCode VARCHAR(100), CCPConsultaResultado VARCHAR(200), CCPConsultaLista VARCHAR(200),
	CCPConsultaFrom VARCHAR(500), CCPConsultaWhere VARCHAR(500), Ajuda VARCHAR(1000));
-- Abas of the connection and the fields shown in each
CREATE TABLE CFOPsAbas(CFOPsAba_ID INT PRIMARY KEY, CFOPsAba VARCHAR(100) NOT NULL, Ordem INT);
CREATE TABLE CFOPsCamposAbas(CFOPsCamposAba_ID INT PRIMARY KEY, CPACFOPsCampoID INT NOT NULL, CPACFOPsAbaID INT NOT NULL);

INSERT INTO CFOPsTabelas(CFOPsTabela_ID, CFOPsTabela, CTCFOPID, CTAlias, CTOrdenacao, Ajuda, Ordem) VALUES
	(301, 'Clientes', NULL, 'Clientes', 'Nome', 'Cadastro de clientes', 1);
-- CCPTipoDadoID is the field's interface (IfDataType), CCPSysTypeID its storage (DbDataType)
INSERT INTO CFOPsCampos(CFOPsCampo_ID, CFOPsCampo, CCPCFOPsTabelaID, CCPAlias, Ordem, CCPSysTypeID, CCPTipoDadoID, CCPReferenciaID, Ajuda) VALUES
	(3011, 'Cliente_ID', 301, 'Código', 1, 56, 1, 301, 'Código do cliente'),
	(3012, 'Cliente', 301, 'Nome', 2, 167, 2, NULL, 'Nome do cliente'),
	(3013, 'CliCidade', 301, 'Cidade', 3, 167, 10, NULL, 'Cidade'),
	(3014, 'CliLimite', 301, 'Limite de crédito', 4, 106, 23, NULL, 'Limite de crédito em reais'),
	(3015, 'CliDataCadastro', 301, 'Data do cadastro', 5, 61, 21, NULL, 'Data do cadastro'),
	(3016, 'CliAtivo', 301, 'Ativo', 6, 104, 15, NULL, 'Cliente ativo');
INSERT INTO CFOPsAbas(CFOPsAba_ID, CFOPsAba, Ordem) VALUES (31, 'Identificação', 1), (32, 'Crédito', 2);
INSERT INTO CFOPsCamposAbas(CFOPsCamposAba_ID, CPACFOPsCampoID, CPACFOPsAbaID) VALUES
	(3101, 3011, 31), (3102, 3012, 31), (3103, 3013, 31), (3104, 3014, 32), (3105, 3015, 32), (3106, 3016, 32);

-- The data table and its list view (the object the Cadastro grid reads and the permission names), each field under
-- its label as the view compiler (CompView) writes it, the key under its name; the table's order (CTOrdenacao) names
-- the view's column
CREATE TABLE Clientes(
	Cliente_ID INT IDENTITY PRIMARY KEY, Cliente VARCHAR(50), CliCidade VARCHAR(50),
	CliLimite DECIMAL(12,2), CliDataCadastro DATETIME, CliAtivo BIT DEFAULT 1);
INSERT INTO Clientes(Cliente_ID, Cliente, CliCidade, CliLimite, CliDataCadastro, CliAtivo) VALUES
	(1, 'Ana Souza', 'Porto Alegre', 1500.00, '2026-01-05 09:00:00', 1),
	(2, 'Bruno Lima', 'Curitiba', 800.50, '2026-02-10 14:30:00', 1),
	(3, 'Carla Dias', 'Porto Alegre', NULL, '2026-03-15 08:15:00', 0),
	(4, 'Daniel Rocha', 'Florianópolis', 2300.00, '2026-04-20 17:45:00', 1);
ALTER TABLE Clientes ALTER COLUMN Cliente_ID RESTART WITH 5;
CREATE VIEW ClientesLista AS
	SELECT Cliente_ID, Cliente [Nome], CliCidade [Cidade], CliLimite [Limite de crédito], CliDataCadastro [Data do cadastro], CliAtivo [Ativo]
	  FROM Clientes T;

-- Sets of Clientes (CadastroConjuntos): the sets and the link of each client to its sets
CREATE TABLE ChavesClientes(Chave_ID INT IDENTITY PRIMARY KEY, Chave VARCHAR(50), LeitoresID INT, EditoresID INT);
CREATE TABLE ChClientes(ChaveID INT NOT NULL, ClienteID INT NOT NULL, PRIMARY KEY(ChaveID, ClienteID));
INSERT INTO ChavesClientes(Chave_ID, Chave, LeitoresID, EditoresID) VALUES (1, 'Região Sul', 3, 3), (2, 'Atacado', 3, 3);
ALTER TABLE ChavesClientes ALTER COLUMN Chave_ID RESTART WITH 3;
INSERT INTO ChClientes(ChaveID, ClienteID) VALUES (1, 1), (1, 2), (2, 4);

-- Query definitions (SysTabelaConsulta): the query over the field whose reference is the table
CREATE TABLE CFOPsTPs(
	CFOPsTP_ID INT PRIMARY KEY, CFOPsTP VARCHAR(100) NOT NULL, CTPCFOPID INT, CTPCampos VARCHAR(1000), CTPClFrom VARCHAR(1000),
	CTPCondicao VARCHAR(1000), CTPOrdenacao VARCHAR(200), CTPCampoID INT, CTPIniCampoID INT, CTColBuscaPadrao INT, Ajuda VARCHAR(1000));
CREATE TABLE CFOPsTPsCampos(CFOPsTPsCampo_ID INT PRIMARY KEY, CTPCCampo VARCHAR(100), CTPCCFOPsTPID INT NOT NULL, Ordem INT, Ajuda VARCHAR(1000));
INSERT INTO CFOPsTPs(CFOPsTP_ID, CFOPsTP, CTPCFOPID, CTPCampos, CTPClFrom, CTPCondicao, CTPOrdenacao, CTPCampoID, CTColBuscaPadrao, Ajuda) VALUES
	(302, 'Clientes por cidade', NULL, 'Cliente, CliCidade, CliLimite', 'Clientes', NULL, 'CliCidade, Cliente', 3011, 1, 'Clientes e seus limites por cidade');
INSERT INTO CFOPsTPsCampos(CFOPsTPsCampo_ID, CTPCCampo, CTPCCFOPsTPID, Ordem, Ajuda) VALUES
	(3021, 'Cliente', 302, 1, 'Nome do cliente'),
	(3022, 'CliCidade', 302, 2, 'Cidade'),
	(3023, 'CliLimite', 302, 3, 'Limite de crédito');

-- Menu of the main window: the shortcuts that open them (T = Cadastro, C = Consulta)
INSERT INTO CFOPsTarefas(CFOPsTarefa_ID, CFOPsTarefa, CTFAlias, Ordem, CTFTipo, CTFCFOPsTarefaPaiID, CTFGrupoID, Ajuda, CTFTipoEscopo, CTFCFOPsTabelaCadastroID, CTFCFOPsTPInvocadaID) VALUES
	(30, 'Cadastros', 'Cadastros', 2, 'R', 0, 3, 'Cadastros e consultas', 'M', NULL, NULL),
	(31, 'Cadastros.Clientes', 'Clientes', 1, 'T', 30, 3, 'Abre o cadastro de clientes', 'M', 301, NULL),
	(32, 'Cadastros.ClientesPorCidade', 'Clientes por cidade', 2, 'C', 30, 3, 'Abre a consulta de clientes por cidade', 'M', NULL, 302);
