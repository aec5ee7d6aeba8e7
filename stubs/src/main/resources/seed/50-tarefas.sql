-- Seed of tasks (SysTarefa): one task of each kind in the menu "Tarefas", with the tables the
-- tasks read (their parameters and the log of their runs). Ids 50..69 and 500..599 belong to this
-- script. CTPTextoNCols/NRows (SMALLINT, read as Short) are left empty: the form falls back to 30
-- columns and one line.

-- Parameters of a task (SysTarefaParametro), shown by TarefaParametros
CREATE TABLE CFOPsTarefasParametros(
	CFOPsTarefasParametro_ID INT PRIMARY KEY, CFOPsTarefasParametro VARCHAR(100) NOT NULL, CTPCFOPsTarefaID INT NOT NULL,
	CTPTipo CHAR(1), CTPAlias VARCHAR(100), Ajuda VARCHAR(1000), Ordem INT, CTPReferenciaID INT, CTPConsultaCode VARCHAR(100),
	CTPConsultaResultado VARCHAR(200), CTPConsultaLista VARCHAR(200), CTPConsultaFrom VARCHAR(500), CTPConsultaWhere VARCHAR(500),
	CTPTextoNCols SMALLINT, CTPTextoNRows SMALLINT, CTPDadosTipoID INT);
INSERT INTO CFOPsTarefasParametros(CFOPsTarefasParametro_ID, CFOPsTarefasParametro, CTPCFOPsTarefaID, CTPTipo, CTPAlias, Ajuda, Ordem) VALUES
	(531, 'cidade', 53, 'T', 'Cidade', 'Cidade dos clientes reajustados', 1),
	(532, 'percentual', 53, 'N', 'Percentual', 'Percentual de reajuste do limite', 2);

-- Log of the runs of the tasks (start "I" and end "F"), written by SysTarefa
CREATE TABLE IF NOT EXISTS Logs(
	Log_ID INT IDENTITY PRIMARY KEY, LTabelaID INT, LRegID INT, LCampoID INT, LTime DATETIME, LUsID INT, LType CHAR(1), LValor VARCHAR(8000));

-- Written by the periodic task
INSERT INTO Variaveis(Variavel, Valor) VALUES ('UltimaTarefaPeriodica', NULL);

-- The menu: R = menu, S = script (J = BeanShell), Q = SQL script (S = SQL), L = compiled Java class,
-- O = VBScript (C = run as its compiled Java class), M = shortcut to another task, D = separator
INSERT INTO CFOPsTarefas(CFOPsTarefa_ID, CFOPsTarefa, CTFAlias, Ordem, CTFTipo, CTFCFOPsTarefaPaiID, CTFGrupoID, Ajuda, CTFCodificacao, CTFTipoEscopo, CTFCFOPsTarefaID, CTFPeriodo, CTFDelay) VALUES
	(50, 'Tarefas', 'Tarefas', 5, 'R', 0, 3, 'Tarefas de exemplo', NULL, 'M', NULL, NULL, NULL),
	(51, 'Tarefas.Resultados', 'Lista de tarefas', 1, 'S', 50, 3, 'Lista as tarefas em Resultados', 'J', 'M', NULL, NULL, NULL),
	(52, 'Tarefas.AumentaLimite', 'Aumenta limite da Ana', 2, 'Q', 50, 3, 'Soma 100 ao limite de crédito do cliente 1', 'S', 'M', NULL, NULL, NULL),
	(53, 'Tarefas.Reajuste', 'Reajuste de limites...', 3, 'S', 50, 3, 'Reajusta o limite dos clientes de uma cidade', 'J', 'M', NULL, NULL, NULL),
	(54, 'Tarefas.ErroSintaxe', 'Script com erro', 4, 'S', 50, 3, 'Script com erro de sintaxe', 'J', 'M', NULL, NULL, NULL),
	(55, 'Tarefas.ClasseJava', 'Classe java', 6, 'L', 50, 3, 'Executa a classe java compilada da tarefa', 'C', 'M', NULL, NULL, NULL),
	(56, 'Tarefas.CompilaClasseJava', 'Compila a classe java', 5, 'S', 50, 3, 'Compila o código java da tarefa 55', 'J', 'M', NULL, NULL, NULL),
	(57, 'Tarefas.VBScript', 'Soma em VBScript', 8, 'O', 50, 3, 'Executa a classe java convertida do VBScript', 'C', 'M', NULL, NULL, NULL),
	(58, 'Tarefas.ConverteVBScript', 'Converte o VBScript', 7, 'S', 50, 3, 'Converte o VBScript da tarefa 57 para java e compila', 'J', 'M', NULL, NULL, NULL),
	(59, 'Tarefas.Divisor', NULL, 9, 'D', 50, 3, NULL, NULL, 'M', NULL, NULL, NULL),
	(60, 'Tarefas.Console', 'Console', 10, 'S', 50, 3, 'Abre o console de scripts', 'J', 'M', NULL, NULL, NULL),
	(61, 'Tarefas.Atalho', 'Atalho para a lista de tarefas', 11, 'M', 50, 3, 'Executa a tarefa 51', NULL, 'M', 51, NULL, NULL),
	(62, 'Tarefas.Periodica', 'Marca a hora (a cada minuto)', 12, 'Q', 50, 3, 'Grava a hora da última execução na variável UltimaTarefaPeriodica', 'S', 'M', NULL, 60000, 5000);

UPDATE CFOPsTarefas SET CTFScriptJava = 'import com.quadelor.jbusiness.sys.SysOutputStream;
SysOutputStream saida = new SysOutputStream(new TarefaResultados(""));
for (Object[] registro : sysConexao.readRegistrosToArrayListOfArray("SELECT CFOPsTarefa_ID, CFOPsTarefa, CTFTipo FROM CFOPsTarefas ORDER BY CFOPsTarefa_ID", null)) {
	saida.write(registro[0] + " - " + registro[1] + " (" + registro[2] + ")\n");
}
saida.getTarefaResultados().showPanel();
saida.getResultado();' WHERE CFOPsTarefa_ID = 51;

UPDATE CFOPsTarefas SET CTFScriptSql = '/*SETTERS*/
UPDATE Clientes SET CliLimite = ISNULL(CliLimite, 0) + 100 WHERE Cliente_ID = 1' WHERE CFOPsTarefa_ID = 52;

UPDATE CFOPsTarefas SET CTFScriptJava = 'TarefaParametros tarefaParametros = new TarefaParametros(sysTarefa);
javax.swing.JOptionPane jOptionPane = new javax.swing.JOptionPane(tarefaParametros, javax.swing.JOptionPane.QUESTION_MESSAGE, javax.swing.JOptionPane.OK_CANCEL_OPTION);
jOptionPane.createDialog(null, "Reajuste de limites").setVisible(true);
Object resultado = null;
if (Integer.valueOf(javax.swing.JOptionPane.OK_OPTION).equals(jOptionPane.getValue())) {
	String cidade = (String) tarefaParametros.getValor("cidade");
	Integer percentual = (Integer) tarefaParametros.getValor("percentual");
	if (percentual == null)
		percentual = 0;
	sysConexao.executaSQL("UPDATE Clientes SET CliLimite = CliLimite * (100 + ?) / 100 WHERE CliCidade = ?", new Object[] {percentual, cidade});
	StringBuilder texto = new StringBuilder("Limites em " + cidade + " reajustados em " + percentual + "%:\n");
	for (Object[] registro : sysConexao.readRegistrosToArrayListOfArray("SELECT Cliente, CliLimite FROM Clientes WHERE CliCidade = ? ORDER BY Cliente", new Object[] {cidade})) {
		texto.append(registro[0]).append(": ").append(registro[1]).append("\n");
	}
	resultado = new TarefaResultados(texto.toString());
	resultado.showPanel();
}
resultado;' WHERE CFOPsTarefa_ID = 53;

UPDATE CFOPsTarefas SET CTFScriptJava = 'int total = 0;
total = total + ;
total;' WHERE CFOPsTarefa_ID = 54;

UPDATE CFOPsTarefas SET CTFCodigoJava = 'package com.quadelor.jbusiness;

import com.quadelor.jbusiness.gui.formTarefa.TarefaResultados;
import com.quadelor.jbusiness.sys.SysConexao;

import java.util.Map;

public class Tarefa_00055 {
	public Object execute(Map<String, Object> parametros) {
		Object quantidade = SysConexao.getSysConexao().readValorUnico("SELECT COUNT(*) FROM Clientes WHERE CliAtivo = 1", null, 0);
		new TarefaResultados("Clientes ativos (classe java compilada): " + quantidade).showPanel();
		return quantidade;
	}
}' WHERE CFOPsTarefa_ID = 55;

UPDATE CFOPsTarefas SET CTFScriptJava = 'SysTarefa.compilaTarefa(sysConexao, 55);' WHERE CFOPsTarefa_ID = 56;

UPDATE CFOPsTarefas SET CTFRotina = 'Sub Main()
	Dim soma
	Dim i
	Dim faixa
	soma = 0
	For i = 1 To 10
		soma = soma + i
	Next
	Select Case soma
		Case 55
			faixa = "esperada"
		Case Else
			faixa = "inesperada"
	End Select
	If soma > 50 Then
		MsgBox "Soma de 1 a 10: " & soma & " (" & faixa & ")"
	End If
End Sub' WHERE CFOPsTarefa_ID = 57;

UPDATE CFOPsTarefas SET CTFScriptJava = 'SysTarefa.convertTarefa(sysConexao, 57);
SysTarefa.compilaTarefa(sysConexao, 57);' WHERE CFOPsTarefa_ID = 58;

UPDATE CFOPsTarefas SET CTFScriptJava = 'FormConsole.getFormConsole().showPanel();' WHERE CFOPsTarefa_ID = 60;

UPDATE CFOPsTarefas SET CTFScriptSql = '/*SETTERS*/
UPDATE Variaveis SET Valor = CAST(GETDATE() AS VARCHAR(30)) WHERE Variavel = ''UltimaTarefaPeriodica''' WHERE CFOPsTarefa_ID = 62;
