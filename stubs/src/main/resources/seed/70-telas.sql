-- Seed of the screens reached through tasks (menu Telas): Scheduler, FormTreeTable, Grafico*, Grafo, Espelho, EditCheck,
-- CadastroRastreabilidade and Conjuntos, and the rows they read. Task ids 700-719.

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
CREATE TABLE Contas(Conta_ID INT PRIMARY KEY, Conta VARCHAR(50) NOT NULL);
INSERT INTO Contas(Conta_ID, Conta) VALUES (1, 'Caixa'), (2, 'Banco'), (3, 'Aplicações');
CREATE TABLE MovContasStatus(MovContasStatu_ID INT PRIMARY KEY, MovContasStatu VARCHAR(50) NOT NULL);
INSERT INTO MovContasStatus(MovContasStatu_ID, MovContasStatu) VALUES (1, 'Previsto'), (2, 'Realizado');
CREATE TABLE MovContas(MovConta_ID INT PRIMARY KEY, MCContaID INT NOT NULL, MCStatuID INT NOT NULL, MCValor DECIMAL(12,2));
INSERT INTO MovContas(MovConta_ID, MCContaID, MCStatuID, MCValor) VALUES
	(1, 1, 1, 1200.00), (2, 1, 2, 950.00), (3, 2, 1, 5400.00), (4, 2, 2, 6100.00), (5, 3, 2, 3000.00);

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
formTreeTable.setName("Análise de Agendamentos");
formTreeTable.showPanel();'),
	(703, 'Telas.GraficoContas', 'Gráfico de Contas', 3, 'S', 700, 3, 'Movimento das contas por situação (barras)', 'J', 'M',
		'import com.quadelor.jbusiness.gui.formGrafico.*;
new GraficoBarras("Movimento das Contas", sysConexao, "SELECT TOP 100 Conta, MovContasStatu, MCValor FROM MovContas INNER JOIN Contas ON MCContaID=Conta_ID INNER JOIN MovContasStatus ON MCStatuID=MovContasStatu_ID").showPanel();'),
	(704, 'Telas.GraficoContasPizza', 'Participação das Contas', 4, 'S', 700, 3, 'Participação de cada conta no movimento (pizza)', 'J', 'M',
		'import com.quadelor.jbusiness.gui.formGrafico.*;
new GraficoPizza("Participação das Contas", sysConexao, "SELECT TOP 100 Conta, MCValor FROM MovContas INNER JOIN Contas ON MCContaID=Conta_ID INNER JOIN MovContasStatus ON MCStatuID=MovContasStatu_ID").showPanel();'),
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
