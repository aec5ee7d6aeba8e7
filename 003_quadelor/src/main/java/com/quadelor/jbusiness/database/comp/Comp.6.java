package com.quadelor.jbusiness.database.comp;

import com.quadelor.LogEventListener;
import com.quadelor.comp.CompCalc;
import com.quadelor.comp.CompVlr;
import com.quadelor.jbusiness.gui.panels.EditConfirmaComDetalhe;
import com.quadelor.sys.SysConexao;
import java.util.ArrayList;
import java.util.HashMap;
import javax.swing.JFrame;

public class Comp {

	/**
	 * Holds one entry per compiled step: erro marks a failed step, and compilacao holds the text
	 * describing that step.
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
	 * This list is static and shared by every step, and these methods only append to it.
	 */
	public static ArrayList<Resultados> resultados = new ArrayList<>();
	
	/**
	 * progressFator is the part of the bar a method spreads over its steps. progressTotal is the
	 * running sum, cast to int for the bar.
	 */
	static private float progressFator;
	static private float progressTotal;

	/**
	 * Compiles and saves, through CompCalc, the field-rule calculation routine of each CFOP in the
	 * map. Returns false when a failure is not ignored or the user declines in step-by-step mode.
	 */
	private static boolean compilaCfopCalcJava(SysConexao sysConexao, HashMap<Integer, String> nameOfCfopId, JFrame jFrame,
			SwingWorkerCompilaCfop swingWorkerCompilaCfop) {
		boolean erro = false;
		boolean retorno = true;
		String title = "Compilação de Regras de Campo";
		String message = null;
		String descricao = null;
		EditConfirmaComDetalhe editConfirmaComDetalhe = null;
		LogEventListener logEventListener = swingWorkerCompilaCfop;
		// An empty map gives a non-finite float share here, but the loop then never runs, so
		// progressTotal is untouched. Example: progressFator 10 with 4 CFOPs gives 2.5 per step,
		// and the bar shows 2, 5, 7, 10 because the int cast truncates.
		float progressParcial = progressFator / nameOfCfopId.size();
		for (int cfopId : nameOfCfopId.keySet()) {
			// erro is reset for each CFOP so each resultados entry reflects only its own step.
			erro = false;
			// The share is added before the cancellation check, so a cancelled step still moves
			// progressTotal, though the bar is not updated.
			progressTotal += progressParcial;
			if (swingWorkerCompilaCfop.isDone()) {
				break;
			}
			String nomeCfop = nameOfCfopId.get(cfopId);
			String descrCfop = nomeCfop + "(" + String.valueOf(cfopId) + ")";
			if (swingWorkerCompilaCfop.isDone()) {
				break;
			}
			sendMensagem(logEventListener,
					"Compilando a rotina de cálculo das regras dos campos dos processo do tipo " + descrCfop
							+ " (CompCalcCFOP) - Novo... \n");
			CompCalc compCalc = new CompCalc(sysConexao, cfopId, logEventListener);
			if (compCalc.compila()) {
				sendMensagem(logEventListener, "Terminado! \n");
			} else {
				sendMensagem(logEventListener, "Falhou! \n");
				// With CompOpcoesIgnoraErros the failure is still recorded in resultados with erro
				// true, but the method keeps returning true.
				if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
					retorno = false;
				}
				swingWorkerCompilaCfop.jProgressBar.setValue((int) progressTotal);
				resultados.add(new Resultados(true, "Compilando a rotina de cálculo das regras dos campos dos processo do tipo "
								+ descrCfop + " (CompCalcCFOP) - Novo..."));
				// A CFOP that failed to compile is never saved, and the loop moves on to the next
				// one.
				continue;
			}
			if (swingWorkerCompilaCfop.isDone()) {
				break;
			}
			if (swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso)) {
				sendMensagem(logEventListener,
						"Salvando a rotina de cálculo das regras dos campos dos processo do tipo " + descrCfop
								+ " (CompCalcCFOP) - Novo... \n");
				descricao = compCalc.getCodigoCalc().toString();
				message = "Deseja salvar a rotina de cálculo das regras dos campos?";
				editConfirmaComDetalhe = new EditConfirmaComDetalhe(title, message, descricao);
				editConfirmaComDetalhe.showDialog(jFrame);
			}
			if (swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso)) {
				// This reads the dialog built just above under the same option. Declining stops
				// every remaining CFOP and returns false, even when errors are set to be ignored.
				if (!editConfirmaComDetalhe.isAlteracoesAutorizadas()) {
					sendMensagem(logEventListener, "Abortado! \n");
					retorno = false;
					break;
				}
			}
			if (compCalc.salva()) {
				sendMensagem(logEventListener, "Terminado! \n");
				swingWorkerCompilaCfop.jProgressBar.setValue((int) progressTotal);
				resultados.add(new Resultados(erro, "Compilando a rotina de cálculo das regras dos campos dos processo do tipo "
								+ descrCfop + " (CompCalcCFOP) - Novo..."));
			} else {
				sendMensagem(logEventListener, "Falhou! \n");
				if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
					retorno = false;
				}
				swingWorkerCompilaCfop.jProgressBar.setValue((int) progressTotal);
				resultados.add(new Resultados(true, "Compilando a rotina de cálculo das regras dos campos dos processo do tipo "
								+ descrCfop + " (CompCalcCFOP) - Novo..."));
			}
		}
		return retorno;
	}

	/**
	 * Runs the stored procedure CompCalcCFOP once for each CFOP in the map and records one result
	 * per CFOP.
	 */
	private static boolean compilaCfopCalcSql(SysConexao sysConexao, HashMap<Integer, String> nameOfCfopId,
			SwingWorkerCompilaCfop swingWorkerCompilaCfop) {
		boolean erro = false;
		boolean retorno = true;
		LogEventListener logEventListener = swingWorkerCompilaCfop;
		float progressParcial = progressFator / nameOfCfopId.size();
		for (int cfopId : nameOfCfopId.keySet()) {
			erro = false;
			progressTotal += progressParcial;
			if (swingWorkerCompilaCfop.isDone()) {
				break;
			}
			String nomeCfop = nameOfCfopId.get(cfopId);
			String descrCfop = nomeCfop + "(" + String.valueOf(cfopId) + ")";
			if (swingWorkerCompilaCfop.isDone()) {
				break;
			}
			sendMensagem(logEventListener,
					"Compilando a rotina de cálculo das regras dos campos dos processos do tipo " + descrCfop
							+ " (CompCalcCFOP) - Antigo... ");
			// Comandos is dropped before the EXEC so the procedure never finds one left by an
			// earlier step. The ? is bound to cfopId.
			String query = "DECLARE @CFOPID INT \n" + "SET @CFOPID = ? \n" + "IF OBJECT_ID('Comandos') IS NOT NULL \n"
					+ "  DROP TABLE Comandos \n" + "EXEC dbo.CompCalcCFOP @CFOPID";
			if (sysConexao.executaSQL(query, new Object[] { cfopId })) {
				sendMensagem(logEventListener, "Terminado! \n");
			} else {
				sendMensagem(logEventListener, "Falhou! \n");
				if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
					retorno = false;
				}
				erro = true;
			}
			swingWorkerCompilaCfop.jProgressBar.setValue((int) progressTotal);
			resultados.add(new Resultados(erro, "Compilando a rotina de cálculo das regras dos campos dos processos do tipo "
							+ descrCfop + " (CompCalcCFOP) - Antigo..."));
		}
		return retorno;
	}

	/**
	 * Runs CompCalc a single time, not per CFOP, and records one result.
	 */
	private static boolean compilaCfopCalcsSql(SysConexao sysConexao, SwingWorkerCompilaCfop swingWorkerCompilaCfop) {
		boolean erro = false;
		boolean retorno = true;
		LogEventListener logEventListener = swingWorkerCompilaCfop;
		// Unlike the other steps, cancelling before this one returns false. This step adds nothing
		// to progressTotal, so the bar keeps its current value.
		if (swingWorkerCompilaCfop.isDone()) {
			return false;
		}
		sendMensagem(logEventListener, "Compilando a rotina que consolida os calcs (CompCalc) - Antigo... ");
		String query = "IF OBJECT_ID('Comandos') IS NOT NULL \n" + "  DROP TABLE Comandos \n" + "EXEC dbo.CompCalc ";
		if (sysConexao.executaSQL(query, null)) {
			sendMensagem(logEventListener, "Terminado! \n");
		} else {
			sendMensagem(logEventListener, "Falhou! \n");
			if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
				retorno = false;
			}
			erro = true;
		}
		swingWorkerCompilaCfop.jProgressBar.setValue((int) progressTotal);
		resultados.add(new Resultados(erro, "Compilando a rotina que consolida os calcs (CompCalc) - Antigo... "));
		return retorno;
	}

	private static boolean compilaCfopCopiaSql(SysConexao sysConexao, HashMap<Integer, String> nameOfCfopId,
			SwingWorkerCompilaCfop swingWorkerCompilaCfop) {
		boolean erro = false;
		boolean retorno = true;
		LogEventListener logEventListener = swingWorkerCompilaCfop;
		float progressParcial = progressFator / nameOfCfopId.size();
		for (int cfopId : nameOfCfopId.keySet()) {
			erro = false;
			progressTotal += progressParcial;
			if (swingWorkerCompilaCfop.isDone()) {
				break;
			}
			String nomeCfop = nameOfCfopId.get(cfopId);
			String descrCfop = nomeCfop + "(" + String.valueOf(cfopId) + ")";
			if (swingWorkerCompilaCfop.isDone()) {
				break;
			}
			sendMensagem(logEventListener, "Compilando a rotina de cópia de processos do tipo " + descrCfop
					+ " (CompCopiaCFOP)... ");
			// The STATIC cursor works on a snapshot of the copy ids, and CompCopiaCFOP runs once
			// per copy of this CFOP. A CFOP with no copies runs nothing and still counts as
			// success.
			String query = "DECLARE @CFOPID INT \n" + "DECLARE @CFOPCopiaID INT \n" + "SET @CFOPID = ? \n"
					+ "DECLARE CFOPsCopias CURSOR LOCAL STATIC FOR \n" + "  SELECT CCCFOPCopiaID FROM CFOPsCopias WITH(NOLOCK) \n"
					+ "    WHERE CCCFOPOriginalID=@CFOPID \n" + "OPEN CFOPsCopias \n"
					+ "FETCH NEXT FROM CFOPsCopias INTO @CFOPCopiaID \n" + "WHILE @@FETCH_STATUS=0 \n" + "  BEGIN \n"
					+ "  IF OBJECT_ID('Comandos') IS NOT NULL \n" + "    DROP TABLE Comandos \n"
					+ "  EXEC CompCopiaCFOP @CFOPID, @CFOPCopiaID \n"
					+ "  FETCH NEXT FROM CFOPsCopias INTO @CFOPCopiaID \n" + "  END \n" + "CLOSE CFOPsCopias \n"
					+ "DEALLOCATE CFOPsCopias ";
			if (sysConexao.executaSQL(query, new Object[] { cfopId })) {
				sendMensagem(logEventListener, "Terminado! \n");
			} else {
				sendMensagem(logEventListener, "Falhou! \n");
				if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
					retorno = false;
				}
				erro = true;
			}
			swingWorkerCompilaCfop.jProgressBar.setValue((int) progressTotal);
			resultados.add(new Resultados(erro, "Compilando a rotina de cópia de processos do tipo " + descrCfop + " (CompCopiaCFOP)..."));
		}
		return retorno;
	}
	
	/**
	 * Runs CompMovElementoInsCFOP for each CFOP, then CompMovElementoIns once.
	 */
	private static boolean compilaCfopMovElementoInsSql(SysConexao sysConexao, HashMap<Integer, String> nameOfCfopId,
			SwingWorkerCompilaCfop swingWorkerCompilaCfop) {
		boolean erro = false;
		boolean retorno = true;
		LogEventListener logEventListener = swingWorkerCompilaCfop;
		// There is one share more than the CFOP count, kept for the routine after the loop that
		// covers any process type. Example: progressFator 12 with 3 CFOPs gives 3 per step over
		// four steps.
		float progressParcial = progressFator / (nameOfCfopId.size() + 1);
		for (int cfopId : nameOfCfopId.keySet()) {
			erro = false;
			progressTotal += progressParcial;
			if (swingWorkerCompilaCfop.isDone()) {
				break;
			}
			String nomeCfop = nameOfCfopId.get(cfopId);
			String descrCfop = nomeCfop + "(" + String.valueOf(cfopId) + ")";
			if (swingWorkerCompilaCfop.isDone()) {
				break;
			}
			sendMensagem(logEventListener, "Compilando a rotina de inserção de elementos em processos do tipo " + descrCfop
					+ " (CompCompMovElementoInsCFOP)... ");
			String query = "DECLARE @CFOPID INT \n" + "SET @CFOPID = ? \n" + "IF OBJECT_ID('Comandos') IS NOT NULL \n"
					+ "  DROP TABLE Comandos \n" + "EXEC dbo.CompMovElementoInsCFOP @CFOPID ";
			if (sysConexao.executaSQL(query, new Object[] { cfopId })) {
				sendMensagem(logEventListener, "Terminado! \n");
			} else {
				sendMensagem(logEventListener, "Falhou! \n");
				if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
					retorno = false;
				}
				erro = true;
			}
			swingWorkerCompilaCfop.jProgressBar.setValue((int) progressTotal);
			resultados.add(new Resultados(erro, "Compilando a rotina de inserção de elementos em processos do tipo " + descrCfop
							+ " (CompCompMovElementoInsCFOP)..."));
		}
		// The routine for any process type runs only after all per-CFOP calls, and it is skipped
		// if the worker finished meanwhile.
		erro = false;
		progressTotal += progressParcial;
		if (swingWorkerCompilaCfop.isDone()) {
			return retorno;
		}
		sendMensagem(logEventListener, "Compilando a rotina de inserção de elementos em qualquer tipo de processo (CompCompMovElementoIns)... ");
		String query = "IF OBJECT_ID('Comandos') IS NOT NULL \n" + "  DROP TABLE Comandos \n" + "EXEC dbo.CompMovElementoIns ";
		if (sysConexao.executaSQL(query, null)) {
			sendMensagem(logEventListener, "Terminado! \n");
		} else {
			sendMensagem(logEventListener, "Falhou! \n");
			if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
				retorno = false;
			}
			erro = true;
		}
		swingWorkerCompilaCfop.jProgressBar.setValue((int) progressTotal);
		resultados.add(new Resultados(erro, "Compilando a rotina de inserção de elementos em qualquer tipo de processo (CompCompMovElementoIns)..."));
		return retorno;
	}

	
	/**
	 * Runs CompMovElementoDelCFOP for each CFOP, then CompMovElementoDel once.
	 */
	private static boolean compilaCfopMovElementoDelSql(SysConexao sysConexao, HashMap<Integer, String> nameOfCfopId,
			SwingWorkerCompilaCfop swingWorkerCompilaCfop) {
		boolean erro = false;
		boolean retorno = true;
		LogEventListener logEventListener = swingWorkerCompilaCfop;
		float progressParcial = progressFator / (nameOfCfopId.size() + 1);
		for (int cfopId : nameOfCfopId.keySet()) {
			erro = false;
			progressTotal += progressParcial;
			if (swingWorkerCompilaCfop.isDone()) {
				break;
			}
			String nomeCfop = nameOfCfopId.get(cfopId);
			String descrCfop = nomeCfop + "(" + String.valueOf(cfopId) + ")";
			sendMensagem(logEventListener, "Compilando a rotina de exclusão de elementos de processos do tipo " + descrCfop
					+ " (CompCompMovElementoDelCFOP)... ");
			String query = "DECLARE @CFOPID INT \n" + "SET @CFOPID = ? \n" + "IF OBJECT_ID('Comandos') IS NOT NULL \n"
					+ "  DROP TABLE Comandos \n" + "EXEC dbo.CompMovElementoDelCFOP @CFOPID";
			if (sysConexao.executaSQL(query, new Object[] { cfopId })) {
				sendMensagem(logEventListener, "Terminado! \n");
			} else {
				sendMensagem(logEventListener, "Falhou! \n");
				if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
					retorno = false;
				}
				erro = true;
			}
			swingWorkerCompilaCfop.jProgressBar.setValue((int) progressTotal);
			resultados.add(new Resultados(erro, "Compilando a rotina de exclusão de elementos de processos do tipo " + descrCfop
							+ " (CompCompMovElementoDelCFOP)..."));
		}
		erro = false;
		progressTotal += progressParcial;
		if (swingWorkerCompilaCfop.isDone()) {
			return retorno;
		}
		sendMensagem(logEventListener, "Compilando a rotina de exclusão de elementos de qualquer tipo de processo (CompCompMovElementoDel)... ");
		String query = "IF OBJECT_ID('Comandos') IS NOT NULL \n" + "  DROP TABLE Comandos \n" + "EXEC dbo.CompMovElementoDel ";
		if (sysConexao.executaSQL(query, null)) {
			sendMensagem(logEventListener, "Terminado! \n");
		} else {
			sendMensagem(logEventListener, "Falhou! \n");
			if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
				retorno = false;
			}
			erro = true;
		}
		swingWorkerCompilaCfop.jProgressBar.setValue((int) progressTotal);
		resultados.add(new Resultados(erro, "Compilando a rotina de exclusão de elementos de qualquer tipo de processo (CompCompMovElementoDel)..."));
		return retorno;
	}
		
	private static boolean compilaCfopGetMovElementosClcSql(SysConexao sysConexao, SwingWorkerCompilaCfop swingWorkerCompilaCfop) {
		boolean erro = false;
		boolean retorno = true;
		LogEventListener logEventListener = swingWorkerCompilaCfop;
		// The single call takes the whole progressFator as its share.
		float progressParcial = progressFator;
			progressTotal += progressParcial;
			if (swingWorkerCompilaCfop.isDone()) {
				return retorno;
			}
			sendMensagem(logEventListener, "Compilando a rotina de obtenção de elementos de processos carregados (CompGetMovElementoClc)... ");
			String query = "IF OBJECT_ID('Comandos') IS NOT NULL \n" + "  DROP TABLE Comandos \n" + "EXEC dbo.CompGetMovElementosClc ";
			if (sysConexao.executaSQL(query, null)) {
				sendMensagem(logEventListener, "Terminado! \n");
			} else {
				sendMensagem(logEventListener, "Falhou! \n");
				if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
					retorno = false;
				}
				erro = true;
			}
			swingWorkerCompilaCfop.jProgressBar.setValue((int) progressTotal);
			resultados.add(new Resultados(erro, "Compilando a rotina de obtenção de elementos de processos carregados (CompGetMovElementoClc)..."));
		return retorno;
	}
		
	
	/**
	 * For each CFOP in cfopIds, compiles and saves with CompVlr the detail grid of every table
	 * mapped to it in cfopIdOfTabelaId. A null element of cfopIds would throw when unboxed to int.
	 */
	private static boolean compilaCfopVlrJava(SysConexao sysConexao, Integer[] cfopIds,
			HashMap<Integer, String> nameOfTabelaId, HashMap<Integer, Integer> cfopIdOfTabelaId, JFrame jFrame,
			SwingWorkerCompilaCfop swingWorkerCompilaCfop) {
		boolean erro = false;
		boolean retorno = true;
		String title = "Compilação da Grade de Detalhes";
		String message = null;
		String descricao = null;
		EditConfirmaComDetalhe editConfirmaComDetalhe = null;
		LogEventListener logEventListener = swingWorkerCompilaCfop;
		for (int cfopId : cfopIds) {
			if (swingWorkerCompilaCfop.isDone()) {
				break;
			}
			// Every table is visited once per CFOP, so the shares add up to progressFator.
			// Example: progressFator 30 with 3 CFOPs and 5 tables gives 2 per visit, and 15 visits
			// make 30.
			float progressParcial = progressFator / cfopIds.length / cfopIdOfTabelaId.size();
			for (int tabelaId : cfopIdOfTabelaId.keySet()) {
				erro = false;
				progressTotal += progressParcial;
				if (swingWorkerCompilaCfop.isDone()) {
					break;
				}
				// The Integer from the map is unboxed, so this compares values, and a table whose
				// map value is null would throw here. Tables of other CFOPs are skipped only after
				// their progress share has been added.
				if (cfopIdOfTabelaId.get(tabelaId) != cfopId) {
					continue;
				}
				String nomeTabela = nameOfTabelaId.get(tabelaId);
				String descrTabela = nomeTabela;
				// A cfopId of 0 shows the bare table name.
				if (cfopId != 0) {
					descrTabela += "@" + cfopId;
				}
				if (swingWorkerCompilaCfop.isDone()) {
					break;
				}
				sendMensagem(logEventListener, "Compilando a grade de detalhe da tabela " + descrTabela + " (Novo)... \n");
				CompVlr compVlr = new CompVlr(sysConexao, tabelaId, logEventListener);
				if (compVlr.compila()) {
					sendMensagem(logEventListener, "Terminado! \n");
				} else {
					sendMensagem(logEventListener, "Falhou! \n");
					if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
						retorno = false;
					}
					swingWorkerCompilaCfop.jProgressBar.setValue((int) progressTotal);
					resultados.add(new Resultados(true, "Compilando a grade de detalhe da tabela " + descrTabela
							+ " (Novo)..."));
					continue;
				}
				if (swingWorkerCompilaCfop.isDone()) {
					break;
				}
				sendMensagem(logEventListener, "Salvando a grade de detalhe da tabela " + descrTabela
						+ " (Novo)... \n");
				// Step-by-step mode shows the generated code and asks before saving.
				if (swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso)) {
					descricao = compVlr.getCodigoVlr().toString();
					message = "Deseja salvar a procedure da tabela " + nomeTabela + "?";
					editConfirmaComDetalhe = new EditConfirmaComDetalhe(title, message, descricao);
					editConfirmaComDetalhe.showDialog(jFrame);
				}
				if (swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso)) {
					if (!editConfirmaComDetalhe.isAlteracoesAutorizadas()) {
						sendMensagem(logEventListener, "Abortado! \n");
						retorno = false;
						// This break leaves only the table loop. The outer loop goes on with the
						// next CFOP unless the worker is done.
						break;
					}
				}
				if (compVlr.salva()) {
					sendMensagem(logEventListener, "Terminado! \n");
				} else {
					sendMensagem(logEventListener, "Falhou! \n");
					if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
						retorno = false;
					}
					erro = true;
				}
				swingWorkerCompilaCfop.jProgressBar.setValue((int) progressTotal);
				resultados.add(new Resultados(erro, "Compilando a grade de detalhe da tabela " + descrTabela + " (Novo)..."));
			}
		}
		return retorno;
	}
}
