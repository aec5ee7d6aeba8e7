-- Seed of the screens reached through tasks (menu Telas): Scheduler, FormTreeTable, Grafico*, Grafo, Espelho, EditCheck,
-- CadastroRastreabilidade, Conjuntos, the admin forms and the Edit* dialogs, and the rows they read. Task ids 700-739
-- and the ids 7600-7699 of the traced process.

-- Schedules of salesmen (Scheduler; FormTreeTable and GraficoGantt read them too)
CREATE TABLE FLVendedors(FLVendedor_ID INT PRIMARY KEY, FLVendedor VARCHAR(50) NOT NULL);
INSERT INTO FLVendedors(FLVendedor_ID, FLVendedor) VALUES (1, 'Carlos'), (2, 'Marta'), (3, 'Paulo');
CREATE TABLE FLModelos(FLModelo_ID INT PRIMARY KEY, FLMModelo VARCHAR(50) NOT NULL, FLMEAN13 VARCHAR(14), FLMSigla VARCHAR(5));
INSERT INTO FLModelos(FLModelo_ID, FLMModelo, FLMEAN13, FLMSigla) VALUES
	(1, 'Visita', '7890000000017', 'UN'),
	(2, 'Instalação', '7890000000024', 'UN'),
	(3, 'Manutenção', '7890000000031', 'UN');
CREATE TABLE FLClientes(FLCliente_ID INT PRIMARY KEY, FLCliente VARCHAR(50) NOT NULL);
INSERT INTO FLClientes(FLCliente_ID, FLCliente) VALUES (1, 'Padaria Central'), (2, 'Mercado Sul'), (3, 'Farmácia Boa Vida');
CREATE TABLE FLAgendamentos(
	FLAgendamento_ID INT IDENTITY PRIMARY KEY, FLAVendedorID INT, FLADataInicio DATETIME, FLADataFinal DATETIME, FLAModeloID INT,
	FLAClienteID INT, FLAValor DECIMAL(12,2));
INSERT INTO FLAgendamentos(FLAgendamento_ID, FLAVendedorID, FLADataInicio, FLADataFinal, FLAModeloID, FLAClienteID, FLAValor) VALUES
	(1, 1, '2026-12-14 08:00:00', '2026-12-14 10:00:00', 1, 1, 150.00),
	(2, 1, '2026-12-14 09:00:00', '2026-12-14 12:00:00', 2, 2, 480.00),
	(3, 2, '2026-12-14 13:00:00', '2026-12-14 15:30:00', 3, 3, 220.00),
	(4, 3, '2026-12-15 08:30:00', '2026-12-15 11:00:00', 2, 1, 510.00),
	(5, 2, '2026-11-20 10:00:00', '2026-11-20 11:00:00', 1, 2, 90.00);
ALTER TABLE FLAgendamentos ALTER COLUMN FLAgendamento_ID RESTART WITH 100;

-- Counting of a store movement's items (EditCheck): quantity counted against the expected one
CREATE TABLE FLMovLojasItems(
	FLMovLojasItem_ID INT PRIMARY KEY, FLMLIMovLojaID INT NOT NULL, FLMLIModeloID INT NOT NULL, FLMLIQuant INT, FLMLIQuantAlvo INT);
INSERT INTO FLMovLojasItems(FLMovLojasItem_ID, FLMLIMovLojaID, FLMLIModeloID, FLMLIQuant, FLMLIQuantAlvo) VALUES
	(1, 1, 1, 0, 3),
	(2, 1, 2, 2, 2),
	(3, 1, 3, NULL, 1);

-- Account movements (GraficoBarras, GraficoPizza)
CREATE TABLE Contas(Conta_ID INT PRIMARY KEY, Conta VARCHAR(50) NOT NULL, Ordem INT);
INSERT INTO Contas(Conta_ID, Conta, Ordem) VALUES (1, 'Caixa', 1), (2, 'Banco', 2), (3, 'Aplicações', 3);
CREATE TABLE MovContasStatus(MovContasStatu_ID INT PRIMARY KEY, MovContasStatu VARCHAR(50) NOT NULL);
INSERT INTO MovContasStatus(MovContasStatu_ID, MovContasStatu) VALUES (1, 'Previsto'), (2, 'Realizado');
CREATE TABLE MovContas(MovConta_ID INT PRIMARY KEY, MCContaID INT NOT NULL, MCStatuID INT NOT NULL, MCValor DECIMAL(12,2));
INSERT INTO MovContas(MovConta_ID, MCContaID, MCStatuID, MCValor) VALUES
	(1, 1, 1, 1200.00), (2, 1, 2, 950.00), (3, 2, 1, 5400.00), (4, 2, 2, 6100.00), (5, 3, 2, 3000.00);

-- Grants on the table Clientes (FormPermissoes): SELECT granted to GR_00002, DELETE denied to GR_00003, all columns
-- (action and protecttype are tinyint in SQL Server, 0-255, where H2's TINYINT stops at 127; and named as Permissao reads
-- them)
ALTER TABLE sysprotects ALTER COLUMN action RENAME TO Action;
ALTER TABLE sysprotects ALTER COLUMN protecttype RENAME TO ProtectType;
ALTER TABLE sysprotects ALTER COLUMN Action SMALLINT;
ALTER TABLE sysprotects ALTER COLUMN ProtectType SMALLINT;
-- columns: one digit a byte of SQL Server's bitmap; the grants are on the whole table (first bit), and
-- the zeros stand for the bytes past the end, which SQL Server reads as 0
INSERT INTO sysprotects(id, uid, action, protecttype, columns)
	SELECT id, 16400, 193, 205, '1' || REPEAT('0', 256) FROM sysobjects WHERE name='Clientes'
	UNION ALL SELECT id, 16401, 196, 206, '1' || REPEAT('0', 256) FROM sysobjects WHERE name='Clientes';

-- Sessions of the database (master..sysprocesses, FormConexoes), read from H2's INFORMATION_SCHEMA.SESSIONS;
-- H2 counts no cpu or io per session
CREATE ALIAS DB_ID FOR "com.microsoft.jdbc.sqlserver.FuncoesSqlServer.dbId";
CREATE VIEW sysprocesses AS
	SELECT CAST(S.SESSION_ID AS SMALLINT) spid, COALESCE(U.uid, CAST(0 AS SMALLINT)) uid, L.sid, CAST(S.CLIENT_INFO AS VARCHAR(128)) program_name,
		CAST(COALESCE(S.BLOCKER_ID, 0) AS SMALLINT) blocked, CAST(S.SESSION_START AS TIMESTAMP) login_time,
		CAST(COALESCE(S.EXECUTING_STATEMENT_START, S.SLEEP_SINCE, S.SESSION_START) AS TIMESTAMP) last_batch, 0 cpu, 0 physical_io,
		CAST(S.CLIENT_ADDR AS VARCHAR(128)) hostname, CAST(CASE WHEN S.CONTAINS_UNCOMMITTED THEN 1 ELSE 0 END AS SMALLINT) open_tran,
		CAST(DB_ID() AS SMALLINT) dbid
	  FROM INFORMATION_SCHEMA.SESSIONS S LEFT JOIN syslogins L ON UPPER(L.loginname)=S.USER_NAME LEFT JOIN sysusers U ON U.sid=L.sid;

-- Traceability (CadastroRastreabilidade): a process type Expedição whose items (ProcessosItems, attached to Processos
-- by ProcItemProcessoID) carry the traced elements placed on them (MovpElementos, attached to the items by
-- METpProcessosItemID), its tables and the list views the screen reads as the table and view compilers (CompTabela,
-- CompView) create them, one traceable model (StatusModelo with the sign bit; bit 4 would make it unitary) moved
-- from stock to stock, and one process of the type with one item of 2 units and one element placed on it. The
-- process is written as its compiled load/save procedure GetSet07601 (CompGetSet) writes a new process that is
-- saved and released: the row in Processos in the type's initial phase, the log of the insert (I), save (S) and
-- release (G) of the table (Logs) by admin (4), and the first phase movement (CFOPsFasesMovimentos, written when
-- that table exists). Ids 7600..7699 belong to this part of the script.
INSERT INTO CFOPs(CFOP_ID, CFOP, Ajuda) VALUES (7601, 'Expedição', 'Expedição de mercadorias rastreadas');
INSERT INTO CFOPsFases(CFOPsFase_ID, CFOPsFase, CFACFOPID) VALUES (7602, 'Separação', 7601);
UPDATE CFOPs SET CFPCFOPsFaseID=7602, CFPLeitoresID=3 WHERE CFOP_ID=7601;
INSERT INTO CFOPsTabelas(CFOPsTabela_ID, CFOPsTabela, CTCFOPID, CTAlias, CTSCFOPsTabelaID, CTCFOPsCampoID, Ajuda, Ordem, CTAutoIncrementa) VALUES
	(7611, 'Processos', 7601, 'Expedições', NULL, NULL, 'Processos do tipo Expedição', 4, 1),
	(7612, 'ProcessosItems', 7601, 'Itens', 7611, 7632, 'Itens da expedição', 5, 1),
	(7613, 'MovpElementos', 7601, 'Elementos', 7612, 7642, 'Elementos posicionados nos itens', 6, 1);
INSERT INTO CFOPsCampos(CFOPsCampo_ID, CFOPsCampo, CCPCFOPsTabelaID, CCPAlias, Ordem, CCPSysTypeID, CCPTipoDadoID, CCPGlobal, CCPShow, Ajuda) VALUES
	(7621, 'Processo_ID', 7611, 'Número', 1, 56, 1, 1, 1, 'Número da expedição'),
	(7622, 'ProcCFOPsFaseID', 7611, 'Fase', 2, 56, 1, 1, 1, 'Fase da expedição'),
	(7623, 'UsBloqID', 7611, 'Bloqueado por', 3, 56, 1, 1, 0, 'Usuário que carregou a expedição'),
	(7631, 'ProcessosItem_ID', 7612, 'Item', 1, 56, 1, 0, 1, 'Código do item'),
	(7632, 'ProcItemProcessoID', 7612, 'Expedição', 2, 56, 1, 0, 1, 'Expedição do item'),
	(7633, 'ProcItemModeloID', 7612, 'Modelo', 3, 56, 1, 0, 1, 'Modelo do item'),
	(7634, 'ProcItemMovEstoqueOrigemID', 7612, 'Movimento de origem', 4, 56, 1, 0, 1, 'Saída do estoque de origem'),
	(7635, 'ProcItemMovEstoqueDestinoID', 7612, 'Movimento de destino', 5, 56, 1, 0, 1, 'Entrada no estoque de destino'),
	(7641, 'MovpElemento_ID', 7613, 'Código', 1, 56, 1, 0, 1, 'Código do posicionamento'),
	(7642, 'METpProcessosItemID', 7613, 'Item', 2, 56, 1, 0, 1, 'Item do elemento'),
	(7643, 'METpElementoID', 7613, 'Elemento', 3, 56, 1, 0, 1, 'Elemento posicionado'),
	(7644, 'METpQuant', 7613, 'Quant', 4, 106, 22, 0, 1, 'Quantidade posicionada'),
	(7645, 'METpMovEstoqueOrigemID', 7613, 'Movimento de origem', 5, 56, 1, 0, 1, 'Saída do estoque de origem'),
	(7646, 'METpMovEstoqueDestinoID', 7613, 'Movimento de destino', 6, 56, 1, 0, 1, 'Entrada no estoque de destino');
CREATE TABLE Processos07601(ProcessoID INT REFERENCES Processos(Processo_ID), CONSTRAINT PK_Processos07601 PRIMARY KEY(ProcessoID));
CREATE TABLE ProcessosItems07601(
	ProcessosItem_ID INT IDENTITY PRIMARY KEY, ProcItemProcessoID INT, ProcItemModeloID INT, ProcItemMovEstoqueOrigemID INT,
	ProcItemMovEstoqueDestinoID INT);
CREATE TABLE MovpElementos07601(
	MovpElemento_ID INT IDENTITY PRIMARY KEY, METpProcessosItemID INT, METpElementoID INT, METpQuant DECIMAL(10,5),
	METpMovEstoqueOrigemID INT, METpMovEstoqueDestinoID INT);
CREATE VIEW ProcessosLista07601 AS
	SELECT Processo_ID, (SELECT CFOP FROM CFOPs C INNER JOIN CFOPsFases CF ON C.CFOP_ID=CF.CFACFOPID WHERE CF.CFOPsFase_ID=ProcCFOPsFaseID) Processo,
		ProcCFOPsFaseID [Fase]
	  FROM Processos T INNER JOIN Processos07601 TX ON T.Processo_ID=TX.ProcessoID;
CREATE VIEW ProcessosItemsLista07601 AS
	SELECT ProcessosItem_ID, ProcItemProcessoID [Expedição], ProcItemModeloID [Modelo], ProcItemMovEstoqueOrigemID [Movimento de origem],
		ProcItemMovEstoqueDestinoID [Movimento de destino]
	  FROM ProcessosItems07601 TX;
CREATE TABLE Modelos(Modelo_ID INT PRIMARY KEY, Modelo VARCHAR(120), ModNCMID INT, EAN13 VARCHAR(14), StatusModelo INT);
INSERT INTO Modelos(Modelo_ID, Modelo, EAN13, StatusModelo) VALUES (7651, 'Medidor de energia', '7890000076515', -2147483648);
CREATE TABLE Estoques(Estoque_ID INT PRIMARY KEY, Estoque VARCHAR(50));
INSERT INTO Estoques(Estoque_ID, Estoque) VALUES (7652, 'Depósito'), (7653, 'Expedição');
CREATE TABLE MovEstoques(
	MovEstoque_ID INT IDENTITY PRIMARY KEY, MEProcessoID INT, MERegistroID INT, MEModeloID INT, MEEstoqueID INT, MECEstoqueID INT,
	MEQuant DECIMAL(10,5));
INSERT INTO MovEstoques(MovEstoque_ID, MEProcessoID, MERegistroID, MEModeloID, MEEstoqueID, MECEstoqueID, MEQuant) VALUES
	(7654, 7601, 7656, 7651, 7652, 7653, -2),
	(7655, 7601, 7656, 7651, 7653, 7652, 2);
CREATE TABLE Elementos(Elemento_ID INT IDENTITY PRIMARY KEY, ETModeloID INT, ETDataFabricacao DATETIME, ETDataValidade DATETIME);
CREATE TABLE ElementosIdents(ElementosIdent_ID INT IDENTITY PRIMARY KEY, ETIElementoID INT, ETIIdentificacao VARCHAR(50));
INSERT INTO Elementos(Elemento_ID, ETModeloID, ETDataFabricacao, ETDataValidade) VALUES (7657, 7651, '2026-03-02 00:00:00', '2031-03-02 00:00:00');
INSERT INTO ElementosIdents(ETIElementoID, ETIIdentificacao) VALUES (7657, 'MED-000123');
CREATE TABLE CFOPsFasesMovimentos(
	CFOPsFasesMovimento_ID INT IDENTITY PRIMARY KEY, CFMDataMovimento DATETIME, CFMTempo INT, CFMProcessoID INT, CFMFaseOrigemID INT,
	CFMFaseDestinoID INT, CFMOperadorID INT);
INSERT INTO Processos(Processo_ID, ProcCFOPsFaseID, UsBloqID) VALUES (7601, 7602, NULL);
INSERT INTO Processos07601(ProcessoID) VALUES (7601);
INSERT INTO ProcessosItems07601(ProcessosItem_ID, ProcItemProcessoID, ProcItemModeloID, ProcItemMovEstoqueOrigemID, ProcItemMovEstoqueDestinoID) VALUES
	(7656, 7601, 7651, 7654, 7655);
INSERT INTO MovpElementos07601(METpProcessosItemID, METpElementoID, METpQuant, METpMovEstoqueOrigemID, METpMovEstoqueDestinoID) VALUES
	(7656, 7657, 1, 7654, 7655);
INSERT INTO Logs(LTime, LUsID, LTabelaID, LType, LRegID, LCampoID, LValor) VALUES
	('2026-05-04 10:00:00', 4, 7611, 'I', 7601, NULL, NULL),
	('2026-05-04 10:00:00', 4, 7611, 'S', 7601, NULL, NULL),
	('2026-05-04 10:05:00', 4, 7611, 'G', 7601, NULL, NULL);
INSERT INTO CFOPsFasesMovimentos(CFMDataMovimento, CFMTempo, CFMProcessoID, CFMFaseOrigemID, CFMFaseDestinoID, CFMOperadorID) VALUES
	('2026-05-04 10:00:00', 0, 7601, NULL, 7602, 4);

-- Menu Telas: each task opens its screen through the screen's constructor and setters. The savers are scripted objects
-- made by a method (salvador), since the task's own namespace is cleared when its script ends.
INSERT INTO CFOPsTarefas(CFOPsTarefa_ID, CFOPsTarefa, CTFAlias, Ordem, CTFTipo, CTFCFOPsTarefaPaiID, CTFGrupoID, Ajuda, CTFCodificacao, CTFTipoEscopo, CTFScriptJava) VALUES
	(700, 'Telas', 'Telas', 70, 'R', 0, 3, 'Telas de agenda, análise e conferência', NULL, 'M', NULL),
	(701, 'Telas.Agendamentos', 'Agendamentos', 1, 'S', 700, 3, 'Agenda dos vendedores: arraste um item para mudar horário ou vendedor', 'J', 'M',
		'import com.quadelor.jbusiness.gui.formScheduler.*;
String select = "FLAgendamento_ID, FLVendedor, FLADataInicio, FLADataFinal, FLMModelo, FLCliente";
String from = "FLAgendamentos LEFT JOIN FLVendedors ON FLAVendedorID=FLVendedor_ID LEFT JOIN FLModelos ON FLAModeloID=FLModelo_ID LEFT JOIN FLClientes ON FLAClienteID=FLCliente_ID";
Scheduler scheduler = new Scheduler(new SysEscopo(sysConexao, "FLAgendamentos", "Agendamentos", null, select, from, "0=0", null, ""));
Object salvador(SysConexao conexao) {
	boolean saveSchedulerItem(Object schedulerModel, Object schedulerItem) {
		return conexao.executaSQL("UPDATE FLAgendamentos SET FLAVendedorID=(SELECT FLVendedor_ID FROM FLVendedors WHERE FLVendedor=?), FLADataInicio=?, FLADataFinal=? WHERE FLAgendamento_ID=?",
			new Object[] { schedulerItem.getSchedulerLinhaId(), new java.util.Date(schedulerItem.getDataBeg()), new java.util.Date(schedulerItem.getDataEnd()), schedulerItem.getId() });
	}
	return this;
}
scheduler.setSchedulerItemSaver((SchedulerItemSaver) salvador(sysConexao));
SchedulerModel schedulerModel = scheduler.getSchedulerModel();
schedulerModel.setLinhas(sysConexao.readColunaUnicaToArrayList("SELECT FLVendedor FROM FLVendedors ORDER BY FLVendedor", null));
schedulerModel.setTipos(sysConexao.readColunaUnicaToArrayList("SELECT FLMModelo FROM FLModelos", null));
scheduler.setName("Agendamentos");
scheduler.implantaTarefas("Agendamentos");
schedulerModel.setAutoSave(true);
scheduler.showPanel();'),
	(702, 'Telas.AnaliseAgendamentos', 'Análise de Agendamentos', 2, 'S', 700, 3, 'Valor dos agendamentos por vendedor e modelo, por ano e mês (exporta XLS, gráficos)', 'J', 'M',
		'import com.quadelor.jbusiness.gui.formTreeTable.*;
FormTreeTable formTreeTable = new FormTreeTable(sysConexao);
formTreeTable.setQuery("SELECT FLVendedor Vendedor, FLMModelo Modelo, YEAR(FLADataInicio) Ano, MONTH(FLADataInicio) Mes, FLAValor Valor FROM FLAgendamentos INNER JOIN FLVendedors ON FLAVendedorID=FLVendedor_ID INNER JOIN FLModelos ON FLAModeloID=FLModelo_ID");
formTreeTable.setRowMap(new String[] { "Vendedor", "Modelo" });
formTreeTable.setColMap(new String[] { "Ano", "Mes" });
formTreeTable.setMeasureMapEx(new String[] { "+Valor" });
formTreeTable.presetMeasure();
formTreeTable.setName("Análise de Agendamentos");
formTreeTable.showPanel();'),
	(703, 'Telas.GraficoContas', 'Gráfico de Contas', 3, 'S', 700, 3, 'Movimento das contas por situação (barras)', 'J', 'M',
		'import com.quadelor.jbusiness.gui.formGrafico.*;
new GraficoBarras("Movimento das Contas", sysConexao, "SELECT TOP 100 Conta, MovContasStatu, MCValor FROM MovContas INNER JOIN Contas ON MCContaID=Conta_ID INNER JOIN MovContasStatus ON MCStatuID=MovContasStatu_ID").showPanel();'),
	(704, 'Telas.GraficoContasPizza', 'Participação das Contas', 4, 'S', 700, 3, 'Participação de cada conta no movimento (pizza)', 'J', 'M',
		'import com.quadelor.jbusiness.gui.formGrafico.*;
new GraficoPizza("Participação das Contas", sysConexao, "SELECT TOP 100 Conta, SUM(MCValor) MCValor FROM MovContas INNER JOIN Contas ON MCContaID=Conta_ID INNER JOIN MovContasStatus ON MCStatuID=MovContasStatu_ID GROUP BY Conta").showPanel();'),
	(705, 'Telas.GanttAgendamentos', 'Gantt dos Agendamentos', 5, 'S', 700, 3, 'Agendamentos de cada cliente por vendedor (gantt)', 'J', 'M',
		'import com.quadelor.jbusiness.gui.formGrafico.*;
new GraficoGantt("Agendamentos", sysConexao, "SELECT FLCliente, FLVendedor, FLADataInicio, FLADataFinal FROM FLAgendamentos INNER JOIN FLVendedors ON FLAVendedorID=FLVendedor_ID INNER JOIN FLClientes ON FLAClienteID=FLCliente_ID").showPanel();'),
	(706, 'Telas.Grafo', 'Grafo', 6, 'S', 700, 3, 'Painel de grafo', 'J', 'M',
		'import com.quadelor.jbusiness.gui.formGrafo.Grafo;
Grafo grafo = new Grafo();
grafo.setName("Grafo");
grafo.showPanel();'),
	(707, 'Telas.Espelho', 'Espelho', 7, 'S', 700, 3, 'Compara os registros de duas tabelas, de uma ou de duas conexões', 'J', 'M',
		'import com.quadelor.jbusiness.gui.formEspelho.Espelho;
Espelho espelho = new Espelho();
espelho.jComboConexaoL.setSelectedItem(sysConexao.getNome());
espelho.jComboConexaoR.setSelectedItem(sysConexao.getNome());
espelho.campoComboTabelasL.setStrFind("Clientes");
espelho.campoComboTabelasL.selectFirst();
espelho.campoComboTabelasR.setStrFind("Clientes");
espelho.campoComboTabelasR.selectFirst();
espelho.showPanel();'),
	(708, 'Telas.ConferenciaItens', 'Conferência de Itens', 8, 'S', 700, 3, 'Conta os itens do movimento 1 pelo EAN (3*código soma 3) e compara com o esperado', 'J', 'M',
		'import com.quadelor.jbusiness.gui.formEditCheck.*;
SysEscopo sysEscopo = new SysEscopo(sysConexao, "FLMovLojasItems", "Conferência de Itens", null,
	"FLMovLojasItem_ID ID, FLMEAN13 EAN13, FLMModelo Modelo, FLMSigla Unidade, FLMLIQuant Quant, FLMLIQuantAlvo QuantAlvo, NULL Diferenca",
	"FLMovLojasItems INNER JOIN FLModelos ON FLMLIModeloID=FLModelo_ID", "FLMLIMovLojaID=?", new Object[] { 1 }, "ID");
Object salvador(SysConexao conexao) {
	boolean salva(Object editCheck) {
		java.util.TreeMap valoresByCodigo = editCheck.getValoresByCodigo(); // quantidade contada por ID do item
		for (Object codigo : valoresByCodigo.keySet()) {
			Object valor = valoresByCodigo.get(codigo);
			if (valor != null && !conexao.executaSQL("UPDATE FLMovLojasItems SET FLMLIQuant=? WHERE FLMovLojasItem_ID=?", new Object[] { valor, codigo }))
				return false;
		}
		return true;
	}
	return this;
}
EditCheck editCheck = new EditCheck(sysEscopo, 1, sysEscopo.getCol("QuantAlvo"), sysEscopo.getCol("Quant"), sysEscopo.getCol("Diferenca"));
editCheck.setEditCheckSaver((EditCheckSaver) salvador(sysConexao));
editCheck.setName("Conferência de Itens");
editCheck.showDialog();'),
	(709, 'Telas.Rastreabilidade', 'Rastreabilidade do Processo', 9, 'S', 700, 3, 'Rastreabilidade de um processo', 'J', 'M',
		'import com.quadelor.jbusiness.gui.formCadastroRastreabilidade.CadastroRastreabilidade;
Integer processoId = com.quadelor.jbusiness.gui.components.CampoCombo.getId(sysConexao, null, "Processo_ID", "CONVERT(VARCHAR, Processo_ID)", "Processos", "Rastreabilidade", "Escolha o processo", "0=0", null);
if (processoId != null) new CadastroRastreabilidade(processoId).showPanel();'),
	(710, 'Telas.ConjuntosClientes', 'Conjuntos de Clientes', 10, 'S', 700, 3, 'Conjuntos de clientes e seus registros', 'J', 'M',
		'import com.quadelor.jbusiness.gui.formConjuntos.Conjuntos;
Conjuntos conjuntos = new Conjuntos();
conjuntos.setNomeConjunto(sysConexao, "Cliente", "0=0");
conjuntos.showPanel();');

-- Admin forms and the Edit* dialogs, each opened as the code opens it (static get/show methods, Old's Execute* for
-- converted scripts); the dialog's answer is shown in a message.
INSERT INTO CFOPsTarefas(CFOPsTarefa_ID, CFOPsTarefa, CTFAlias, Ordem, CTFTipo, CTFCFOPsTarefaPaiID, CTFGrupoID, Ajuda, CTFCodificacao, CTFTipoEscopo, CTFScriptJava) VALUES
	(711, 'Telas.Dicionario', 'Dicionário', 11, 'S', 700, 3, 'Termos do dicionário: edite um item', 'J', 'M',
		'com.quadelor.jbusiness.gui.FormDicionario.getFormDicionario().showPanel();'),
	(712, 'Telas.Permissoes', 'Permissões de Clientes', 12, 'S', 700, 3, 'Permissões da tabela Clientes', 'J', 'M',
		'com.quadelor.jbusiness.gui.FormPermissoes.getFormPermissoesObjeto("Clientes").showPanel();'),
	(713, 'Telas.Conexoes', 'Conexões', 13, 'S', 700, 3, 'Conexões ativas no servidor', 'J', 'M',
		'new com.quadelor.jbusiness.gui.FormConexoes(sysConexao).showPanel();'),
	(714, 'Telas.ProcessosBloqueados', 'Processos Bloqueados', 14, 'S', 700, 3, 'Processos bloqueados por usuários', 'J', 'M',
		'new com.quadelor.jbusiness.gui.FormProcessosBloqueados().showPanel();'),
	(720, 'Telas.Dialogos', 'Diálogos', 20, 'R', 700, 3, 'Diálogos de edição', NULL, 'M', NULL),
	(721, 'Telas.Dialogos.Periodo', 'Período', 1, 'S', 720, 3, 'Escolhe um período (calendário nas datas)', 'J', 'M',
		'java.util.Date[] periodo = com.quadelor.jbusiness.gui.panels.EditPeriodo.getPeriodo(null, "Período", "Selecione o período", null, null);
javax.swing.JOptionPane.showMessageDialog(null, periodo == null ? "Cancelado" : periodo[0] + " - " + periodo[1]);'),
	(722, 'Telas.Dialogos.Seleciona', 'Seleciona Vendedores', 2, 'S', 720, 3, 'Seleciona vendedores', 'J', 'M',
		'Object[][] disponiveis = sysConexao.readRegistrosToArrayListOfArray("SELECT FLVendedor_ID, FLVendedor FROM FLVendedors ORDER BY FLVendedor", null).toArray(new Object[0][]);
Integer[] ids = com.quadelor.jbusiness.gui.panels.EditSeleciona.getIds(null, disponiveis, "Vendedores", "Selecione os vendedores", (Integer[]) null);
javax.swing.JOptionPane.showMessageDialog(null, java.util.Arrays.toString(ids));'),
	(723, 'Telas.Dialogos.SelecionaCampos', 'Seleciona Campos', 3, 'S', 720, 3, 'Seleciona campos de uma lista', 'J', 'M',
		'javax.swing.JOptionPane.showMessageDialog(null, com.quadelor.jbusiness.Old.ExecuteSelecionaCampos(null, null, 0, 0, false, false, "Conta,Valor,Situação", "Campos", null, null, null, null));'),
	(724, 'Telas.Dialogos.SelecionaConjuntos', 'Seleciona Conjuntos', 4, 'S', 720, 3, 'Conjuntos do cliente 1', 'J', 'M',
		'com.quadelor.jbusiness.gui.panels.EditSelecionaConjuntos editSelecionaConjuntos = new com.quadelor.jbusiness.gui.panels.EditSelecionaConjuntos(sysConexao, "Cliente");
editSelecionaConjuntos.setRegistroId(1);
editSelecionaConjuntos.ativaJToolBar();
editSelecionaConjuntos.showDialog();'),
	(725, 'Telas.Dialogos.SelecionaUsuarios', 'Usuários e Grupos', 5, 'S', 720, 3, 'Grupos do usuário admin', 'J', 'M',
		'com.quadelor.jbusiness.gui.panels.EditSelecionaUsuarios editSelecionaUsuarios = new com.quadelor.jbusiness.gui.panels.EditSelecionaUsuarios(sysConexao);
editSelecionaUsuarios.setUsuarioId(4);
editSelecionaUsuarios.ativaJToolBar();
editSelecionaUsuarios.showDialog();'),
	(726, 'Telas.Dialogos.CheckBox', 'Opções', 6, 'S', 720, 3, 'Marca opções', 'J', 'M',
		'boolean[] marcadas = com.quadelor.jbusiness.gui.panels.EditCheckBox.getCheckBox("Opções", "Marque as opções", new String[] { "Caixa", "Banco", "Aplicações" }, new boolean[] { true, false, false });
javax.swing.JOptionPane.showMessageDialog(null, java.util.Arrays.toString(marcadas));'),
	(727, 'Telas.Dialogos.Radio', 'Escolha', 7, 'S', 720, 3, 'Escolhe uma opção', 'J', 'M',
		'javax.swing.JOptionPane.showMessageDialog(null, "" + com.quadelor.jbusiness.gui.panels.EditRadio.getRadio("Escolha", "Escolha uma opção", new String[] { "Caixa", "Banco", "Aplicações" }, 1));'),
	(728, 'Telas.Dialogos.Linha', 'Texto', 8, 'S', 720, 3, 'Digita uma linha de texto', 'J', 'M',
		'javax.swing.JOptionPane.showMessageDialog(null, com.quadelor.jbusiness.gui.panels.EditLinha.getTexto("Texto", "Digite um texto", "Texto:", "abc"));'),
	(729, 'Telas.Dialogos.Password', 'Senha', 9, 'S', 720, 3, 'Digita uma senha', 'J', 'M',
		'javax.swing.JOptionPane.showMessageDialog(null, "" + com.quadelor.jbusiness.Old.ExecutePassword(null, "Senha", "Digite a senha", "Senha:", null));'),
	(730, 'Telas.Dialogos.FileChooser', 'Arquivo', 10, 'S', 720, 3, 'Escolhe um arquivo', 'J', 'M',
		'javax.swing.JOptionPane.showMessageDialog(null, "" + com.quadelor.jbusiness.gui.panels.EditFileChooser.getFileEditFileChooser("Arquivo", "Escolha um arquivo"));'),
	(731, 'Telas.Dialogos.Texto', 'Texto com Busca', 11, 'S', 720, 3, 'Editor de texto (localizar e substituir)', 'J', 'M',
		'com.quadelor.jbusiness.gui.panels.EditText editText = new com.quadelor.jbusiness.gui.panels.EditText();
editText.setTexto("Caixa Banco Aplicações\nCaixa Banco\n");
editText.setName("Texto com Busca");
editText.showPanel();
editText.openFindReplace();'),
	(732, 'Telas.Dialogos.ConfirmaComDetalhe', 'Confirmação', 12, 'S', 720, 3, 'Confirmação com detalhe', 'J', 'M',
		'com.quadelor.jbusiness.gui.panels.EditConfirmaComDetalhe editConfirmaComDetalhe = new com.quadelor.jbusiness.gui.panels.EditConfirmaComDetalhe("Confirmação", "Deseja continuar?", "Detalhe:\n1 - Caixa\n2 - Banco");
editConfirmaComDetalhe.showDialog();
javax.swing.JOptionPane.showMessageDialog(null, "" + editConfirmaComDetalhe.isAlteracoesAutorizadas());'),
	(733, 'Telas.Dialogos.Numerico', 'Teclado Numérico', 13, 'S', 720, 3, 'Teclado numérico', 'J', 'M',
		'com.quadelor.jbusiness.gui.panels.EditNumerico.testaEditNumerico();'),
	(734, 'Telas.Dialogos.Ordem', 'Ordem das Contas', 14, 'S', 720, 3, 'Reordena as contas', 'J', 'M',
		'new com.quadelor.jbusiness.gui.panels.EditOrdem(sysConexao, "Contas", "0=0", "Ordem").showDialog();'),
	(735, 'Telas.Dialogos.TrocaSenha', 'Troca de Senha', 15, 'S', 720, 3, 'Troca a senha do usuário', 'J', 'M',
		'new com.quadelor.jbusiness.gui.panels.EditTrocaSenha(sysConexao).showDialog();'),
	(736, 'Telas.Dialogos.Imagem', 'Imagem', 16, 'S', 720, 3, 'Painel de imagem', 'J', 'M',
		'javax.swing.JOptionPane.showMessageDialog(null, new com.quadelor.jbusiness.gui.panels.ImagePanel(new javax.swing.ImageIcon("imagens/Quadelor.png").getImage()), "Imagem", javax.swing.JOptionPane.PLAIN_MESSAGE);');
