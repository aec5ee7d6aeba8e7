package com.quadelor.jbusiness.database.comp;

import com.quadelor.Conversion;
import com.quadelor.LogEventListener;
import com.quadelor.comp.CompCalc;
import com.quadelor.comp.CompGetValorProc;
import com.quadelor.comp.CompVlr;
import com.quadelor.jbusiness.gui.panels.EditConfirmaComDetalhe;
import com.quadelor.sys.SysConexao;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;
import javax.swing.JFrame;

// Routines that compile the value-procedure, field-rule and detail-grid code for each table,
// in both Java and SQL form.
public class Comp {

	/**
	 * Each step appends to this list, and nothing in this class clears it, so entries from
	 * successive runs accumulate.
	 */
	public static ArrayList<Resultados> resultados = new ArrayList<>();
	/**
	 * progressFator is the share of the progress bar given to one method, which splits it evenly
	 * among its steps. progressTotal carries the running total across methods.
	 */
	private static float progressFator;
	private static float progressTotal;

	/**
	 * This is one entry per compile step. erro is true when that step failed, even if errors are
	 * being ignored.
	 */
	static class Resultados {
		boolean erro;
		String compilacao;
		public Resultados(boolean erro, String compilacao) {
			this.erro = erro;
			this.compilacao = compilacao;
		}
	}

	/**
	 * This builds the Java value routine for each distinct cfopId, then the combined
	 * CompGetValorProc and CompGetValorProcX routines. It returns false if any failure happened
	 * without the ignore-errors option.
	 */
	private static boolean compilaCfopValorProcJava(SysConexao sysConexao, HashMap<Integer, String> nameOfTabelaId, HashMap<Integer, Integer> cfopIdOfTabelaId, SwingWorkerCompilaTabela swingWorkerCompilaTabela) {
		boolean erro = false;
		boolean retorno = true;
		LogEventListener logEventListener = swingWorkerCompilaTabela;

		// Esse flag evita a compilação de CompGetValorProc e CompGetValorProcX caso todos os tipos de processo forem erro na compilação. 
		boolean hasTabelaProcesso = false;

		// Compila a rotina de obtenção de valores para todos cfopids existentes.
		TreeSet<Integer> cfopIds = new TreeSet<>(cfopIdOfTabelaId.values());
		// Soma + 3 para as etapas executadas após o laço.
		float progressParcial = Comp.progressFator / (cfopIds.size() + 3);
		for (int cfopId: cfopIds) {
			erro = false;
			// progressTotal grows before the abort check, so an aborted run still counts this step
			// in the total. The bar itself is only set at the end of an iteration.
			progressTotal += progressParcial;
			// Abortou?
			if (swingWorkerCompilaTabela.isDone()) {
				break;				
			}
			// Obtém o nome resumido das tabelas e o nome do tipo de processo.
			TreeSet<String> nomeTabelas = new TreeSet<>();
			for (int tabelaId: nameOfTabelaId.keySet()) {
				// nomeTabelas is a TreeSet, so the table names that share this cfopId are sorted
				// and appear once each in descrCfop.
				if (cfopIdOfTabelaId.get(tabelaId).equals(cfopId)) {
					nomeTabelas.add(nameOfTabelaId.get(tabelaId));
				}					
			}
			String descrCfop = Conversion.toLista(nomeTabelas) + " (" + cfopId + ")";

			// Abortou?
			if (swingWorkerCompilaTabela.isDone()) {
				break;				
			}
			// Compila o método getValor do cfop.
			sendMensagem(logEventListener, "Compilando a rotina de obtenção de valores do tipo de processo " + descrCfop + " (CompGetValorProc)... ");
			CompGetValorProc compGetValorProc = new CompGetValorProc(sysConexao, cfopId, logEventListener);
			if (compGetValorProc.compila()) {
				sendMensagem(logEventListener, "Terminado! \n");
				hasTabelaProcesso = true;
			}
			else {
				sendMensagem(logEventListener, "Falhou! \n");
				// With ignore-errors set, a failure is still logged and recorded in resultados,
				// but it does not clear retorno.
				if (!swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
					retorno = false;
				}	
				erro = true;
			}
			// Salva o método getValor do cfop.
			if (compGetValorProc.salva()) {
				sendMensagem(logEventListener, "Terminado! \n");
				hasTabelaProcesso = true;
			}
			else {
				sendMensagem(logEventListener, "Falhou! \n");
				if (!swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
					retorno = false;
				}	
				erro = true;
			}
			//Incrementa a barra de progresso.
			swingWorkerCompilaTabela.jProgressBar.setValue((int) progressTotal);
			resultados.add(new Resultados(erro, "Compilando a rotina de obtenção de valores do tipo de processo " + descrCfop + " (CompGetValorProc)..."));
		}
		progressTotal += progressParcial;

		// Não compila/salva o CompGetValorProc se todas tabelaProcesso compilações falharam.
		if (!hasTabelaProcesso) {
			return retorno;
		}

		// Abortou?
		if (swingWorkerCompilaTabela.isDone()) {
			return retorno;				
		}
		// erro is reset here so the combined steps are not marked by a failure left over from the
		// last cfop.
		erro = false;
		// Compila CompGetValorProc que traz uma função que calcula os valores de todos os processos.
		sendMensagem(logEventListener, "Compilando a rotina de obtenção de valores de todos processos (CompGetValorProc)... ");			
		if (CompGetValorProc.compilaSalvaGetValorProc(sysConexao, false))  {
			sendMensagem(logEventListener, "Terminado! \n");
		}
		else {
			sendMensagem(logEventListener, "Falhou! \n");
			if (!swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
				retorno = false;
			}	
			erro = true;
		}
		progressTotal += progressParcial;
		//Incrementa a barra de progresso.
		swingWorkerCompilaTabela.jProgressBar.setValue((int) progressTotal);
		resultados.add(new Resultados(erro, "Compilando a rotina de obtenção de valores de todos processos (CompGetValorProc)..."));
		// Compila CompGetValorProcX que traz uma função que calcula os valores de todos os processos. 
		sendMensagem(logEventListener, "Compilando a rotina de obtenção de valores de todos processos (CompGetValorProcX)... ");
		if (CompGetValorProc.compilaSalvaGetValorProcX(sysConexao)) {
			sendMensagem(logEventListener, "Terminado! \n");
		}
		else {
			sendMensagem(logEventListener, "Falhou! \n");
			if (!swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
				retorno = false;
			}	
			erro = true;
		}
		progressTotal += progressParcial;
		//Incrementa a barra de progresso.
		swingWorkerCompilaTabela.jProgressBar.setValue((int) progressTotal);
		resultados.add(new Resultados(erro, "Compilando a rotina de obtenção de valores de todos processos (CompGetValorProcX)..."));
		return retorno;
	}

	/**
	 * This is the SQL form of the value routines. It runs the per-cfop procedure for each distinct
	 * cfopId, then the combined one, which runs only if at least one cfop succeeded.
	 */
	private static boolean compilaCfopValorProcSql(SysConexao sysConexao, HashMap<Integer, String> nameOfTabelaId, HashMap<Integer, Integer> cfopIdOfTabelaId, SwingWorkerCompilaTabela swingWorkerCompilaTabela) {
		boolean erro = false;
		boolean retorno = true;
		LogEventListener logEventListener = swingWorkerCompilaTabela;

		// Esse flag evita a compilação de CompGetValorProc caso todos os tipos de processo forem erro na compilação. 
		boolean hasTabelaProcesso = false;

		// Compila a rotina de obtenção de valores para todos cfopids existentes.
		TreeSet<Integer> cfopIds = new TreeSet<>(cfopIdOfTabelaId.values());
		// Only one step follows the loop here, so the divisor is size + 1. With progressFator 30
		// and three cfopIds, each step is 7.5. The bar then shows 7, 15 and 22, since the cast
		// truncates, and ends at 30.
		float progressParcial = Comp.progressFator / (cfopIds.size() + 1);
		for (int cfopId: cfopIds) {
			erro = false;
			progressTotal += progressParcial;
			// Abortou?
			if (swingWorkerCompilaTabela.isDone()) {
				break;				
			}
			// Obtém o nome resumido das tabelas e o nome do tipo de processo.
			TreeSet<String> nomeTabelas = new TreeSet<>();
			for (int tabelaId: nameOfTabelaId.keySet()) {
				if (cfopIdOfTabelaId.get(tabelaId).equals(cfopId)) {
					nomeTabelas.add(nameOfTabelaId.get(tabelaId));
				}					
			}
			String descrCfop = Conversion.toLista(nomeTabelas) + " (" + cfopId + ")";

			// Abortou?
			if (swingWorkerCompilaTabela.isDone()) {
				break;				
			}
			// Compila o método getValor do cfop.
			sendMensagem(logEventListener, "Compilando a rotina de obtenção de valores do tipo de processo " + descrCfop + " (CompGetValorProc)... ");
			// Any leftover Comandos table is dropped before the procedure runs. The cfopId is
			// bound through the ? placeholder, not concatenated into the text.
			String query = 
					"DECLARE @CFOPID INT \n" +
					"SET @CFOPID = ? \n" +
					"IF OBJECT_ID('Comandos') IS NOT NULL \n" +
					"  DROP TABLE Comandos \n" +
					"EXEC CompGetValorProcCFOP @CFOPID ";
			if (sysConexao.executaSQL(query, new Object[] {cfopId})) {
				sendMensagem(logEventListener, "Terminado! \n");
				hasTabelaProcesso = true;
			}
			else {
				sendMensagem(logEventListener, "Falhou! \n");	
				if (!swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
					retorno = false;
				}	
				erro = true;
			}
			//Incrementa a barra de progresso.
			swingWorkerCompilaTabela.jProgressBar.setValue((int) progressTotal);
			resultados.add(new Resultados(erro, "Compilando a rotina de obtenção de valores do tipo de processo " + descrCfop + " (CompGetValorProc)..."));
		}
		erro = false;
		progressTotal += progressParcial;

		// Não compila o CompGetValorProc se todas tabelaProcesso compilações falharam.
		if (!hasTabelaProcesso) {
			return retorno;
		}

		// Abortou?
		if (swingWorkerCompilaTabela.isDone()) {
			return retorno;				
		}
		// Compila CompGetValorProc que traz uma função que calcula os valores de todos os processos.
		sendMensagem(logEventListener, "Compilando a rotina de obtenção de valores de todos processos (CompGetValorProc)... ");			
		String query = 
				"IF OBJECT_ID('Comandos') IS NOT NULL \n" +
				"  DROP TABLE Comandos \n" +
				"EXEC CompGetValorProc ";
		if (sysConexao.executaSQL(query, null)) {
			sendMensagem(logEventListener, "Terminado! \n");
		}
		else {
			sendMensagem(logEventListener, "Falhou! \n");
			if (!swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
				retorno = false;
			}	
			erro = true;
		}
		//Incrementa a barra de progresso.
		swingWorkerCompilaTabela.jProgressBar.setValue((int) progressTotal);
		resultados.add(new Resultados(erro, "Compilando a rotina de obtenção de valores de todos processos (CompGetValorProc)..."));
		return retorno;
	}

	/**
	 * This compiles the Java field rules of each table and then saves them. In step-by-step mode,
	 * each save waits for confirmation in a dialog over jFrame.
	 */
	private static boolean compilaTabelaCalcJava(SysConexao sysConexao, HashMap<Integer, String> nameOfTabelaId, HashMap<Integer, Integer> cfopIdOfTabelaId, JFrame jFrame, SwingWorkerCompilaTabela swingWorkerCompilaTabela) {
		boolean erro = false;
		boolean retorno = true;
		// Para EditConfirmaComDetalhe.
		String title = "Compilação de Regras de Campo";
		String message = null;
		String descricao = null;
		EditConfirmaComDetalhe editConfirmaComDetalhe = null;

		// Compila getCalc das tabelas.
		LogEventListener logEventListener = swingWorkerCompilaTabela;
		// With an empty map the float division gives Infinity or NaN rather than an exception, but
		// the loop body never runs, so the value is never added.
		float progressParcial = Comp.progressFator / nameOfTabelaId.size();
		for (int tabelaId: nameOfTabelaId.keySet()) {
			erro = false;
			progressTotal += progressParcial;
			// Abortou?
			if (swingWorkerCompilaTabela.isDone()) {
				break;				
			}
			// Every key of nameOfTabelaId must also be a key of cfopIdOfTabelaId. A missing entry
			// comes back as null and fails when unboxed to int.
			int cfopId = cfopIdOfTabelaId.get(tabelaId);
			String nomeTabela = nameOfTabelaId.get(tabelaId);
			String descrTabela = nomeTabela;
			// A non-zero cfopId means the rules are built per cfop, and descrTabela reads like
			// "X@12" for table X with cfopId 12. A cfopId of 0 builds them per table name.
			if (cfopId != 0) {
				descrTabela += "@" + cfopId;
			}
			// Abortou?
			if (swingWorkerCompilaTabela.isDone()) {
				break;				
			}
			// Compila regras de campo da tabela descrTabela. 
			sendMensagem(logEventListener, "Compilando as regras dos campos da tabela " + descrTabela + " (Novo)... \n");
			CompCalc compCalc = null;
			// The cfopId branch must match the one used for descrTabela, so the message and the
			// compiled unit agree.
			if (cfopId != 0) {
				compCalc = new CompCalc(sysConexao, cfopId, logEventListener);
			}
			else {
				compCalc = new CompCalc(sysConexao, nomeTabela, logEventListener);
			}				
			if (!compCalc.compila()) {
				sendMensagem(logEventListener, "Falhou! \n");								
				if (!swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
					retorno = false;
				}	
				// Evitamos "salvar" a compilação.
				// Incrementa a barra de progresso.
				swingWorkerCompilaTabela.jProgressBar.setValue((int) progressTotal);
				resultados.add(new Resultados(true, "Compilando as regras dos campos da tabela " + descrTabela + " (Novo)..."));
				// A failed compile skips the save and the confirmation dialog. A failure entry is
				// still recorded and the progress bar is still advanced.
				continue;
			}
			sendMensagem(logEventListener, "Terminado! \n");			
			// Abortou?
			if (swingWorkerCompilaTabela.isDone()) {
				break;				
			}
			// Salva regras de campo da tabela descrTabela. 
			sendMensagem(logEventListener, "Salvando as regras dos campos da tabela " + descrTabela + " (Novo)... \n");
			if (swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso)) {
				descricao = compCalc.getCodigoCalc().toString();
				message = "Deseja salvar a rotina de cálculo das regras dos campos?";
				editConfirmaComDetalhe = new EditConfirmaComDetalhe(title, message, descricao);
				editConfirmaComDetalhe.showDialog(jFrame);
			}				
			// O tipo de compilação não é "passo a passo".	
			if (!swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso) ||  
					// Tipo de compilação "passo a passo" solicitou compilação?
					editConfirmaComDetalhe.isAlteracoesAutorizadas())  {
				if (compCalc.salva()) {
					sendMensagem(logEventListener, "Terminado! \n");
				}
				else {
					sendMensagem(logEventListener, "Falhou! \n");								
					if (!swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
						retorno = false;
					}	
					erro = true;
				}
			}
			else {
				sendMensagem(logEventListener, "Abortado! \n");
				// Declining the step-by-step dialog clears retorno even when errors are ignored.
				// It also stops the loop before a resultados entry is added for this table.
				retorno = false;
				break;
			}
			// Incrementa a barra de progresso.
			swingWorkerCompilaTabela.jProgressBar.setValue((int) progressTotal);
			resultados.add(new Resultados(erro, "Compilando as regras dos campos da tabela " + descrTabela + " (Novo)..."));
		}
		return retorno;
	}

	/**
	 * This is the SQL form of the field-rule compilation. It uses one procedure call per table and
	 * has no separate save or confirmation step.
	 */
	private static boolean compilaTabelaCalcSql(SysConexao sysConexao, HashMap<Integer, String> nameOfTabelaId, HashMap<Integer, Integer> cfopIdOfTabelaId, SwingWorkerCompilaTabela swingWorkerCompilaTabela) {
		boolean erro = false;
		boolean retorno = true;

		// Compila getCalc das tabelas.
		LogEventListener logEventListener = swingWorkerCompilaTabela;
		float progressParcial = Comp.progressFator / nameOfTabelaId.size();
		for (int tabelaId: nameOfTabelaId.keySet()) {
			erro = false;
			progressTotal += progressParcial;
			// Abortou?
			if (swingWorkerCompilaTabela.isDone()) {
				break;				
			}
			int cfopId = cfopIdOfTabelaId.get(tabelaId);
			String nomeTabela = nameOfTabelaId.get(tabelaId);
			String descrTabela = nomeTabela;
			if (cfopId != 0) {
				descrTabela += "@" + cfopId;
			}
			// Abortou?
			if (swingWorkerCompilaTabela.isDone()) {
				break;				
			}
			// Compila descrTabela. 
			sendMensagem(logEventListener, "Compilando as regras dos campos da tabela " + descrTabela + " (Antigo)... \n");			
			String query;
			Object[] parametros = null;
			// A non-zero cfopId runs the per-cfop procedure with the cfopId. Otherwise the
			// per-table procedure runs with the table name.
			if (cfopId != 0) {
				query = 
						"IF OBJECT_ID('Comandos') IS NOT NULL \n" +
						"  DROP TABLE Comandos \n" +
						"EXEC dbo.CompCalcCFOP ? ";
				parametros = new Object[] {cfopId};
			}
			else {
				query = 
						"IF OBJECT_ID('Comandos') IS NOT NULL \n" +
						"  DROP TABLE Comandos \n" +
						"EXEC dbo.CompCalcTabela ? ";
				parametros = new Object[] {nomeTabela};
			}			
			if (sysConexao.executaSQL(query, parametros)) {
				sendMensagem(logEventListener, "Terminado! \n");
			}
			else {
				sendMensagem(logEventListener, "Falhou! \n");								
				if (!swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
					retorno = false;
				}	
				erro = true;
			}
			// Incrementa UI.
			swingWorkerCompilaTabela.jProgressBar.setValue((int) progressTotal);
			resultados.add(new Resultados(erro, "Compilando as regras dos campos da tabela " + descrTabela + " (Antigo)..."));
		}		
		return retorno;
	}

	/**
	 * This compiles the Java detail grid of each table and then saves it. It follows the same
	 * compile, confirm and save order as compilaTabelaCalcJava.
	 */
	private static boolean compilaTabelaVlrJava(SysConexao sysConexao, HashMap<Integer, String> nameOfTabelaId, HashMap<Integer, Integer> cfopIdOfTabelaId, JFrame jFrame, SwingWorkerCompilaTabela swingWorkerCompilaTabela) {
		boolean erro = false;
		boolean retorno = true;
		// Para EditConfirmaComDetalhe.
		String title = "Compilação da Grade de Detalhes";
		String message = null;
		String descricao = null;
		EditConfirmaComDetalhe editConfirmaComDetalhe = null;

		// Compila getVlr do vlr.
		LogEventListener logEventListener = swingWorkerCompilaTabela;
		float progressParcial = Comp.progressFator / nameOfTabelaId.size();
		for (int tabelaId: nameOfTabelaId.keySet()) {
			erro = false;
			progressTotal += progressParcial;
			// Abortou?
			if (swingWorkerCompilaTabela.isDone()) {
				break;				
			}
			int cfopId = cfopIdOfTabelaId.get(tabelaId);
			String nomeTabela = nameOfTabelaId.get(tabelaId);
			String descrTabela = nomeTabela;
			if (cfopId != 0) {
				descrTabela += "@" + cfopId;
			}
			// Abortou?
			if (swingWorkerCompilaTabela.isDone()) {
				break;				
			}
			// Compila vlr da tabela descrTabela. 
			sendMensagem(logEventListener, "Compilando a grade de detalhes da tabela " + descrTabela + " (Novo)... \n");
			CompVlr compVlr = new CompVlr(sysConexao, tabelaId, logEventListener);
			if (!compVlr.compila()) {
				sendMensagem(logEventListener, "Falhou! \n");								
				if (!swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
					retorno = false;
				}	
				// Evitamos "salvar" a compilação.
				// Incrementa a barra de progresso.
				swingWorkerCompilaTabela.jProgressBar.setValue((int) progressTotal);
				resultados.add(new Resultados(true, "Compilando a grade de detalhes da tabela " + descrTabela + " (Novo)..."));
				continue;
			}
			sendMensagem(logEventListener, "Terminado! \n");			
			// Abortou?
			if (swingWorkerCompilaTabela.isDone()) {
				break;				
			}
			// Salva vlrs da tabela descrTabela. 
			sendMensagem(logEventListener, "Salvando a grade de detalhes da tabela " + descrTabela + " (Novo)... \n");
			if (swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso)) {
				descricao = compVlr.getCodigoVlr().toString();
				message = "Deseja salvar a grade de detalhes da tabela " + descrTabela + "?";
				editConfirmaComDetalhe = new EditConfirmaComDetalhe(title, message, descricao);
				editConfirmaComDetalhe.showDialog(jFrame);
			}			
			// As in the rule-compiling loop, the dialog is read only when step-by-step is on,
			// because the first test of the || then fails.
			if (!swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso) || 
					// Tipo de compilação "passo a passo" solicitou compilação?
					editConfirmaComDetalhe.isAlteracoesAutorizadas()) {
				if (compVlr.salva()) {
					sendMensagem(logEventListener, "Terminado! \n");
				}
				else {
					sendMensagem(logEventListener, "Falhou! \n");								
					if (!swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
						retorno = false;
					}	
					erro = true;
				}	
			}
			else {
				// Tipo de compilação "passo a passo" não solicitou compilação.
				sendMensagem(logEventListener, "Abortado! \n");
				// Declining the dialog clears retorno whatever the ignore-errors option says, and
				// leaves this table without a resultados entry.
				retorno = false;
				break;
			}	
			// Incrementa a barra de progresso.
			swingWorkerCompilaTabela.jProgressBar.setValue((int) progressTotal);
			resultados.add(new Resultados(erro, "Compilando a grade de detalhes da tabela " + descrTabela + " (Novo)..."));
		}
		return retorno;
	}

	/**
	 * This is the SQL form of the detail-grid compilation, with one procedure call per tabelaId.
	 */
	private static boolean compilaTabelaVlrSql(SysConexao sysConexao, HashMap<Integer, String> nameOfTabelaId, HashMap<Integer, Integer> cfopIdOfTabelaId, SwingWorkerCompilaTabela swingWorkerCompilaTabela) {
		boolean erro = false;
		boolean retorno = true;

		// Compila getVlr do vlr.
		LogEventListener logEventListener = swingWorkerCompilaTabela;
		float progressParcial = Comp.progressFator / nameOfTabelaId.size();
		for (int tabelaId: nameOfTabelaId.keySet()) {
			erro = false;
			progressTotal += progressParcial;
			// Abortou?
			if (swingWorkerCompilaTabela.isDone()) {
				break;				
			}
			int cfopId = cfopIdOfTabelaId.get(tabelaId);
			String nomeTabela = nameOfTabelaId.get(tabelaId);
			String descrTabela = nomeTabela;
			if (cfopId != 0) {
				descrTabela += "@" + cfopId;
			}
			// Abortou?
			if (swingWorkerCompilaTabela.isDone()) {
				break;				
			}
			// Compila descrTabela. 
			sendMensagem(logEventListener, "Compilando a grade de detalhes da tabela " + descrTabela + " ... ");
			String query = 
					"IF OBJECT_ID('Comandos') IS NOT NULL \n" +
					"  DROP TABLE Comandos \n" +
					"EXEC dbo.CompVlr ? ";
			// The procedure receives tabelaId itself, not the cfopId. cfopId only affects the
			// description shown.
			if (sysConexao.executaSQL(query, new Object[] {tabelaId})) {
				sendMensagem(logEventListener, "Terminado! \n");
			}
			else {
				sendMensagem(logEventListener, "Falhou! \n");								
				if (!swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
					retorno = false;
				}	
				erro = true;
			}
			// Incrementa a barra de progresso.
			swingWorkerCompilaTabela.jProgressBar.setValue((int) progressTotal);
			resultados.add(new Resultados(erro, "Compilando a grade de detalhes da tabela " + descrTabela + " ..."));
		}
		return retorno;
	}
}
