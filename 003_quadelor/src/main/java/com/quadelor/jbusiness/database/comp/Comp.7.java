package com.quadelor.jbusiness.database.comp;
import com.quadelor.LogEvent;
import com.quadelor.LogEventListener;
import com.quadelor.Nulls;
import com.quadelor.comp.CompTabela;
import com.quadelor.comp.CompView;
import com.quadelor.jbusiness.gui.panels.EditConfirmaComDetalhe;
import com.quadelor.parsers.mssql.ParseException;
import com.quadelor.parsers.mssql.Parser;
import com.quadelor.swing.JOptionPane;
import com.quadelor.sys.SysConexao;
import com.quadelor.sys.SysExecucao;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.CharArrayReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Compilation routines for CFOP-related views, detail-grid values and rule expressions,
 * plus the helpers that report progress and manage the compilation lock.
 */
public class Comp {
	
	/**
	 * This list is shared and static, and each compilation routine appends to it.
	 */
	public static ArrayList<Resultados> resultados = new ArrayList<>();

	/**
	 * Each routine spreads progressFator evenly over its items and adds the shares into
	 * progressTotal. That total is cast to int for the bar.
	 */
	private static float progressFator = 0;
	private static float progressTotal = 0;
	
	/**
	 * This holds one entry per compiled item: whether it failed, and the message describing the
	 * step.
	 */
	static class Resultados {

		boolean erro;
		String compilacao;
		
		public Resultados(boolean erro, String compilacao) {
			this.erro = erro;
			this.compilacao = compilacao;
		}
	}
	
	
    private static boolean compilaCfopVlrSql(SysConexao sysConexao, HashMap<Integer,String> nameOfCfopId, SwingWorkerCompilaCfop swingWorkerCompilaCfop) {
    	boolean erro = false;
    	boolean retorno = true;
    	// The worker must implement LogEventListener, or this cast throws.
    	LogEventListener logEventListener = (LogEventListener) swingWorkerCompilaCfop;
    	// The step is added before the isDone check, so a cancelled item still counts. With a
    	// factor of 30 and 3 CFOPs, each adds 10. An empty map gives an infinite quotient, but the
    	// loop then never runs, so progressTotal is untouched.
    	float progressParcial = progressFator / nameOfCfopId.size();
		for (int cfopId : nameOfCfopId.keySet()) {
			erro = false;
			progressTotal += progressParcial;
			if (swingWorkerCompilaCfop.isDone()) { break; }
			String nomeCfop = nameOfCfopId.get(cfopId);
			String descrCfop = nomeCfop + "(" + cfopId + ")";
			
			// -----------------------------------------------------------
			// Compila CFOPsCampos
			// -----------------------------------------------------------
			if (swingWorkerCompilaCfop.isDone()) { break; }
			sendMensagem(logEventListener, "Compilando as rotinas de apresentação de dados na grade de detalhes de processos do tipo " + descrCfop + " (CompVlr)... ");
			
			// obtendo queries de compilação pela SP CompVlr
			String query =
				"DECLARE @CFOPID INT \n" +
				"DECLARE @CFOPsTabelaID INT \n" +
				"SET @CFOPID = ? \n" +
				"DECLARE CFOPsTabelas CURSOR LOCAL STATIC FOR \n" +
				"  SELECT CFOPsTabela_ID FROM CFOPsTabelas WITH(NOLOCK) \n" +
				"    WHERE CTCFOPID=@CFOPID \n" +
				"OPEN CFOPsTabelas \n" +
				"FETCH NEXT FROM CFOPsTabelas INTO @CFOPsTabelaID \n" +
				"WHILE @@FETCH_STATUS=0 \n" +
				"  BEGIN \n" +
				"  IF OBJECT_ID('Comandos') IS NOT NULL \n" +
				"    DROP TABLE Comandos \n" +
				"  EXEC dbo.CompVlr @CFOPsTabelaID \n" +
				"  FETCH NEXT FROM CFOPsTabelas INTO @CFOPsTabelaID \n" +
				"  END \n" +
				"CLOSE CFOPsTabelas \n" +
				"DEALLOCATE CFOPsTabelas ";			
			if (sysConexao.executaSQL(query, new Object[] {cfopId})) {
				sendMensagem(logEventListener, "Terminado! \n");
			} else {
				sendMensagem(logEventListener, "Falhou! \n");
				// retorno turns false only when IgnoraErros is absent, but erro still marks the
				// item in resultados.
				if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) { retorno = false; }
				erro = true;
			}
			swingWorkerCompilaCfop.jProgressBar.setValue((int) progressTotal);
			resultados.add(new Resultados (erro,"Compilando as rotinas de apresentação de dados na grade de detalhes de processos do tipo " + descrCfop + " (CompVlr)..."));
		}
    	return retorno;
	}
    
    
    private static boolean compilaCfopViewJava(SysConexao sysConexao, Integer[] cfopIds, HashMap<Integer,String> nameOfTabelaId, HashMap<Integer,Integer> cfopIdOfTabelaId, JFrame jFrame, SwingWorkerCompilaCfop swingWorkerCompilaCfop) {
    	boolean erro = false;
    	boolean retorno = true;
    	String title = "Compilação da Grade de Navegação";
    	String message = null;
    	String descricao = null;
    	EditConfirmaComDetalhe editConfirmaComDetalhe = null;
    	LogEventListener logEventListener = (LogEventListener) swingWorkerCompilaCfop;
    	for (int cfopId : cfopIds) {
    		if (swingWorkerCompilaCfop.isDone()) { break; }
        	// Each CFOP pass walks every table and adds progressParcial even for tables it skips.
        	// So after all CFOPs the bar has moved by exactly progressFator. With a factor of 40,
        	// 2 CFOPs and 4 tables, each step adds 5 and the 8 steps add 40.
        	float progressParcial = progressFator / cfopIds.length / cfopIdOfTabelaId.size();
			for (int tabelaId : cfopIdOfTabelaId.keySet()) {
				erro = false;
				progressTotal += progressParcial;
				if (swingWorkerCompilaCfop.isDone()) { break; }
				if (cfopIdOfTabelaId.get(tabelaId) != cfopId) { continue; }
				String nomeTabela = nameOfTabelaId.get(tabelaId);
				String descrTabela = nomeTabela;
				if (cfopId != 0) {
					descrTabela += "@" + cfopId; 
				}
				if (swingWorkerCompilaCfop.isDone()) { break; }
				sendMensagem(logEventListener, "Compilando a view de navegação da tabela " + descrTabela + " (Novo)... \n");
				CompView compView = new CompView(sysConexao, tabelaId, logEventListener);
				if (!compView.compila()) {
					sendMensagem(logEventListener, "Falhou! \n");
					if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) { retorno = false; }
					swingWorkerCompilaCfop.jProgressBar.setValue((int) progressTotal);
					resultados.add(new Resultados (true,"Compilando a view de navegação da tabela " + descrTabela + " (Novo)..."));
					continue;
				} else {
					sendMensagem(logEventListener, "Terminado! \n");
				}
				if (swingWorkerCompilaCfop.isDone()) { break; }
				sendMensagem(logEventListener, "Salvando a view de navegação da tabela " + descrTabela + " (Novo)... \n");
				if (swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso)) {
					descricao = compView.getCodigoView().toString(); 
					message = "Deseja salvar a view da tabela " + nomeTabela + "?";
					editConfirmaComDetalhe = new EditConfirmaComDetalhe(title, message, descricao);
					editConfirmaComDetalhe.showDialog(jFrame);
				}
				// editConfirmaComDetalhe is only read when PassoAPasso is set, and the block above
				// has just assigned it in that case.
				if (swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso) && !editConfirmaComDetalhe.isAlteracoesAutorizadas()) {
					sendMensagem(logEventListener, "Abortado! \n");
					retorno = false;
					// The break leaves only the table loop, and the outer loop goes on with the
					// next cfopId.
					break;
				}
				if (!compView.salva(false)) {
					sendMensagem(logEventListener, "Falhou! \n");
					if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) { retorno = false; }
					erro = true;
				} else {
					sendMensagem(logEventListener, "Terminado! \n");
				}

				
				// With no Clc view the table skips the progress bar update and gets no resultados
				// entry.
				if (compView.getCodigoViewClc() == null) { continue; }
				if (swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso)) {
					descricao = compView.getCodigoViewClc().toString(); 
					message = "Deseja salvar a view Clc da tabela " + nomeTabela + "?";
					editConfirmaComDetalhe = new EditConfirmaComDetalhe(title, message, descricao);
					editConfirmaComDetalhe.showDialog(jFrame);
				}
				if (swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso) && !editConfirmaComDetalhe.isAlteracoesAutorizadas()) {
					sendMensagem(logEventListener, "Abortado! \n");
					retorno = false;
					break;
				}
				if (!compView.salva(true)) {
					sendMensagem(logEventListener, "Falhou! \n");
					if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) { retorno = false; }
					erro = true;
				} else {
					sendMensagem(logEventListener, "Terminado! \n");
				}
				swingWorkerCompilaCfop.jProgressBar.setValue((int) progressTotal);
				resultados.add(new Resultados (erro, "Compilando a view de navegação da tabela " + descrTabela + " (Novo)..."));
			}
		}
    	return retorno;
	}
    
    
    private static boolean compilaCfopViewSql(SysConexao sysConexao, HashMap<Integer,String> nameOfCfopId, SwingWorkerCompilaCfop swingWorkerCompilaCfop) {
    	boolean erro = false;
    	boolean retorno = true;
    	LogEventListener logEventListener = (LogEventListener) swingWorkerCompilaCfop;
    	float progressParcial = progressFator / nameOfCfopId.size();
		for (int cfopId : nameOfCfopId.keySet()) {
			erro = false;
			progressTotal += progressParcial;
			if (swingWorkerCompilaCfop.isDone()) { break; }
			String nomeCfop = nameOfCfopId.get(cfopId);
			String descrCfop = nomeCfop + "(" + cfopId + ")";
			
			if (swingWorkerCompilaCfop.isDone()) { break; }
			sendMensagem(logEventListener, "Compilando as rotinas de apresentação de dados na grade de navegação de processos do tipo " + descrCfop + " (CompView)... ");
			
			// obtendo queries de compilação pela SP CompView
			String query =
				"DECLARE @CFOPID INT \n" +
				"DECLARE @CFOPsTabelaID INT \n" +
				"DECLARE @CFOPsTabela VARCHAR(30) \n" +
				"SET @CFOPID = ? \n" +
				"DECLARE CFOPsTabelas CURSOR LOCAL STATIC FOR \n" +
				"  SELECT CFOPsTabela_ID, CFOPsTabela FROM CFOPsTabelas WITH(NOLOCK) \n" +
				"    WHERE CTCFOPID=@CFOPID \n" +
				"OPEN CFOPsTabelas \n" +
				"FETCH NEXT FROM CFOPsTabelas INTO @CFOPsTabelaID, @CFOPsTabela \n" +
				"WHILE @@FETCH_STATUS=0 \n" +
				"  BEGIN \n" +
				"  IF OBJECT_ID('Comandos') IS NOT NULL \n" +
				"    DROP TABLE Comandos \n" +
				"  EXEC dbo.CompView @CFOPsTabela, @CFOPID \n" +
				
				"  IF OBJECT_ID('Comandos') IS NOT NULL \n" +
				"    DROP TABLE Comandos \n" +
				"  EXEC dbo.CompView @CFOPsTabela, @CFOPID, 1 \n" +
				"  FETCH NEXT FROM CFOPsTabelas INTO @CFOPsTabelaID, @CFOPsTabela \n" +
				"  END \n" +
				"CLOSE CFOPsTabelas \n" +
				"DEALLOCATE CFOPsTabelas ";			
			if (sysConexao.executaSQL(query, new Object[] {cfopId})) {
				sendMensagem(logEventListener, "Terminado! \n");
			} else {
				sendMensagem(logEventListener, "Falhou! \n");
				if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) { retorno = false; }
				erro = true;
			}
			swingWorkerCompilaCfop.jProgressBar.setValue((int) progressTotal);
			resultados.add(new Resultados (erro,"Compilando as rotinas de apresentação de dados na grade de navegação de processos do tipo " + descrCfop + " (CompView)..."));
		}
    	return retorno;
	}
    
    
	public static void compilaTP(SysConexao sysConexao, int cfopsTpId) {
		compilaTP(sysConexao, new Integer[] {cfopsTpId});
	}
    
    
	public static void compilaTP(SysConexao sysConexao, Integer[] cfopsTpIds) {
		// A null or empty id list returns before any connection is fetched or lock taken.
		if ((cfopsTpIds == null) || (cfopsTpIds.length == 0)) { return; }
		if (sysConexao == null) {
			sysConexao = SysConexao.getSysConexao();
		}
		
		String titulo = "Compilação de Consulta";
		// The focused window is captured before the lock dialog can take focus, and the new frame
		// is centred on it.
		Component parentComponent = FocusManager.getCurrentManager().getFocusedWindow();
		if (!podeCompilar(sysConexao)) { return; }
		
		final JFrame jFrame = new JFrame(titulo);
		jFrame.setPreferredSize(new Dimension(800, 600));
		jFrame.setIconImage(SysExecucao.getLogo());
		jFrame.setResizable(true);

		JTextArea jTextArea = new JTextArea();
		jTextArea.setEditable(false);
		JScrollPane jScrollPane = new JScrollPane(jTextArea);
		
		JProgressBar jProgressBar = new JProgressBar(SwingConstants.VERTICAL);
		
		final SwingWorkerCompilaTp swingWorkerCompilaTp =
			new SwingWorkerCompilaTp(sysConexao, cfopsTpIds, jFrame, jTextArea, jProgressBar);

		final AbstractAction action = new AbstractAction("Cancela / Fecha") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				// The first press cancels the worker, and a press once it is cancelled or done
				// closes the frame.
				if (swingWorkerCompilaTp.isCancelled() || swingWorkerCompilaTp.isDone()) {
					jFrame.dispose();
				} else {
					swingWorkerCompilaTp.cancel(true);
				}

			}
		};
		JButton jButton = new JButton(action);
	    
		JPanel jPanel = new JPanel(new BorderLayout());
		jPanel.setBorder(new TitledBorder(titulo));
		jPanel.add(jScrollPane, BorderLayout.CENTER);
		jPanel.add(jButton, BorderLayout.SOUTH);
		jPanel.add(jProgressBar, BorderLayout.WEST);
		jFrame.add(jPanel);
		jFrame.pack();
		jFrame.setLocationRelativeTo((Component) parentComponent);
		jFrame.setVisible(true);
		
		swingWorkerCompilaTp.execute();
	}


	private static boolean liberaCompilacao(SysConexao sysConexao) {
		String query =
			"UPDATE Variavels SET VarUsuCompilandoID=NULL";
		if (!sysConexao.executaSQL(query)) {
			return false;
		}
		return true;
	}


	private static boolean podeCompilar(SysConexao sysConexao) {
		String query =
			"SELECT (SELECT Usuario FROM Usuarios WITH(NOLOCK) WHERE Usuario_ID=VarUsuCompilandoID) usuarioCompilando " +
			"FROM Variavels WITH(NOLOCK) " +
			"WHERE VarUsuCompilandoID IS NOT NULL";
		Map<String,Object> registros = sysConexao.readRegistroUnicoToMap(query, null);
		// With no result the method allows compilation without taking the lock.
		if (registros == null) { return true; }
		
		// verifica se já está compilando por outro usuário
		if (registros.size() > 0) {
			String usuarioCompilando = (String) registros.get("usuarioCompilando");
			int result = JOptionPane.showConfirmDialog (null, "No momento o usuário " + usuarioCompilando + ", está fazendo uma compilação neste banco de dados. Deseja continuar mesmo assim? Isso cancelará a compilação dele!","Compilação",0);
			// A result of 1 gives up before the lock is written.
			if (result == 1) { return false; }
		}
		
		// tenta bloquear a compilacao e verifica se não há conflito
		Integer usuarioAtualID = sysConexao.getUsuarioId();
		// The update below overwrites any other user's id, which is how the other user's
		// compilation gets cancelled. If getUsuarioId gives null, the concatenation writes the
		// literal null and leaves the lock cleared.
		if (!bloqueiaCompilacao(sysConexao, usuarioAtualID)) { return false; }
		
		return true;
	}


	private static boolean bloqueiaCompilacao(SysConexao sysConexao, Integer usuarioAtualID) {
		String query =
			"UPDATE Variavels SET VarUsuCompilandoID=" + usuarioAtualID;
		if (!sysConexao.executaSQL(query)) {
			return false;
		}
		return true;
	}
	
	
	public static void compilaTodasExpressoes(SysConexao sysConexao) {
		
		// iniciando uma lista com campos e suas regras
		Map<String,String> tpsCampos = new HashMap<>();
		String query =
			"SELECT CFOPsCampo, ISNULL(CCPRegra,'') Regra \n" +
			"  FROM CFOPsCampos WITH(NOLOCK) \n" +
			"  WHERE LEN(ISNULL(CCPRegra,'')) > 0 \n" +
			"    AND LEN(ISNULL(CFOPsCampo,'')) > 0";
		ArrayList<Map<String,Object>> registros = sysConexao.readRegistrosToArrayListOfMap(query, null);
		if (registros == null) {
			return;
		}
		for (Map<String,Object> registro : registros) {
			String campo = (String) registro.get("CFOPsCampo");
			String regra = (String) registro.get("Regra");
			// Fields are keyed by name, so a duplicate name keeps the last rule read. The i passed
			// on is the HashMap iteration order, not the query order.
			tpsCampos.put(campo, regra);
		}
		
		int i = 0;
		for (String tpsCampo : tpsCampos.keySet()) {
			String regra = tpsCampos.get(tpsCampo);
			i++;
			// The returned command or "<ERRO>" is discarded, and the printed output is the only
			// result.
			compilaLinhaTeste(tpsCampo, regra.toCharArray(), i, 'X');
		}

	}
	
	
	public static void compilaTodasExecucoes(SysConexao sysConexao) {
		
		// iniciando uma lista com campos e suas regras
		Map<Integer,String> tpsCampos = new HashMap<>();
		String query =
			"SELECT CFOPsCampo_ID, ISNULL(CCPRegra,'') Regra \n" +
			"  FROM CFOPsCampos WITH(NOLOCK) \n" +
			"  WHERE LEN(ISNULL(CCPRegra,'')) > 0 \n" +
			"    AND ISNULL(CFOPsCampo,'') = ''";
		ArrayList<Map<String,Object>> registros = sysConexao.readRegistrosToArrayListOfMap(query, null);
		if (registros == null) {
			return;
		}
		for (Map<String,Object> registro : registros) {
			// A null id becomes 0, so several such rows collapse into the single entry 0.
			int campoId = Nulls.isNull((Integer) registro.get("CFOPsCampo_ID"), Integer.valueOf(0));
			String regra = (String) registro.get("Regra");
			tpsCampos.put(campoId, regra);
		}
		
		int i = 0;
		for (int tpsCampoId : tpsCampos.keySet()) {
			String regra = tpsCampos.get(tpsCampoId);
			i++;
			compilaLinhaTeste("EXEC("+tpsCampoId+")", regra.toCharArray(), i, 'S');
		}

	}
	
	/**
	 * One parser is shared by all calls and is reinitialised per rule, so calls must not overlap.
	 * Its connection is set only when it is first built.
	 */
	private static Parser parser = null;
	/**
	 * opt X parses the rule as an expression and S as statements. Any other value parses nothing
	 * and returns campoNome. A ParseException prints the rule and returns "<ERRO>", and other
	 * exceptions propagate.
	 */
	public static String compilaLinhaTeste(String campoNome, char[] regra, int i, char opt) {
		String comando = campoNome;
		CharArrayReader cr = new CharArrayReader(regra);
		if (parser == null) {
			parser = new Parser(cr);
			parser.setConexao(SysConexao.getSysConexao());
		} else {
			parser.ReInit(cr);
		}
		try {
			System.out.println();
			System.out.println("Regra("+i+") ===>>>  " + new String(regra));
			// 'X' analisa a regra como expressão, 'S' como comandos
			if (opt == 'X') {
				parser.Expression();
			}
			if (opt == 'S') {
				parser.Statments();
			}
		}catch(ParseException pe) {
			System.out.println("== " + i + " == " + campoNome + " =====");
			System.out.println(new String(regra));
			System.out.println("==============================");
			System.out.println(pe.getLocalizedMessage());
			return "<ERRO>";
		}
		
		return comando;
	}
	
	
	private static void sendMensagem(LogEventListener logEventListener, String mensagem) {
		// Without a listener the message goes to standard output, and events are sourced as
		// CompTabela.
		if (logEventListener == null) {
			System.out.println(mensagem);
		} else {
			LogEvent logEvent = new LogEvent(CompTabela.class, mensagem);
			logEventListener.messageSent(logEvent);
		}
	}
	
	
	/**
	 * This parses a fixed cursor script as statements, numbered 0.
	 */
	private static void compilaCursor() {
		String regra =
			"DECLARE Teste CURSOR LOCAL FORWARD_ONLY FOR \n" +
			"  SELECT Cliente_ID, Cliente \n" +
			"    FROM Clientes WITH(NOLOCK) \n" +
			"    WHERE Cliente_ID=3 \n" +
			"  FOR UPDATE \n" +
			"OPEN Teste \n" +
			"FETCH NEXT FROM Teste INTO @ClienteID, @Cliente \n" +
			"CLOSE Teste \n" +
			"DEALLOCATE Teste";

		compilaLinhaTeste("<CURSOR>", regra.toCharArray(), 0, 'S');
	}
}
