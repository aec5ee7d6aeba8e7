package com.quadelor.jbusiness.database.comp;

import com.quadelor.Conversion;
import com.quadelor.LogEventListener;
import com.quadelor.Nulls;
import com.quadelor.UtilString;
import com.quadelor.comp.CompTabela;
import com.quadelor.jbusiness.gui.panels.EditCheckBox;
import com.quadelor.jbusiness.gui.panels.EditConfirmaComDetalhe;
import com.quadelor.parsers.mssql.Parser;
import com.quadelor.swing.JOptionPane;
import com.quadelor.sys.SysConexao;
import com.quadelor.sys.SysExecucao;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

public class Comp {
	/**
	 * Classe para conter os resultados de uma compilação
	 */
	static class Resultados {
		boolean erro;
		String compilacao;

		public Resultados(boolean erro, String compilacao) {
			super();
			this.erro = erro;
			this.compilacao = compilacao;
		}
	}
	/**
	 * Classe para conter as opções de compilação possíveis
	 */
	static enum TipoCompOpcoes {
		/**
		 * The setup flag is the initial tick of each option in the options dialog. "Ignorar Erros"
		 * starts ticked.
		 */
		CompOpcoesPassoAPasso("Passo-a-Passo", false),
		CompOpcoesIgnoraErros("Ignorar Erros", true)
		;
		String titulo;
		boolean setup;

		private TipoCompOpcoes(String titulo, boolean setup) {
			this.titulo = titulo;
			this.setup = setup;
		}

		static String[] getOptions() {
			TipoCompOpcoes[] tipoComps = values();
			String[] opcoes = new String[tipoComps.length];
			for (int i = 0; i < tipoComps.length; i++) {
				opcoes[i] = tipoComps[i].titulo;
			}
			return opcoes;
		}

		static boolean[] getOptionsSetup() {
			TipoCompOpcoes[] tipoComps = values();
			boolean[] setups = new boolean[tipoComps.length];
			for (int i = 0; i < tipoComps.length; i++) {
				setups[i] = tipoComps[i].setup;
			}
			return setups;
		}

		/**
		 * Index i of the flags maps to the i-th constant in declaration order, so the array must
		 * be at least as long as values(). Reordering the constants changes which checkbox selects
		 * which option.
		 */
		static HashSet<TipoCompOpcoes> translateOptionsSetup(boolean[] optionsSetup) {
			HashSet<TipoCompOpcoes> tipoCompSelecionados = new HashSet<TipoCompOpcoes>();
			TipoCompOpcoes[] tipoComps = values();
			for (int i = 0; i < tipoComps.length; i++) {
				if (optionsSetup[i]) {
					tipoCompSelecionados.add(tipoComps[i]);
				}
			}
			return tipoCompSelecionados;
		}
	}
	/**
	 * Classe para conter os tipos de tabelas possíveis de compilar
	 */
	static enum TipoCompTabela {
		/**
		 * The setup flag marks the routines ticked by "Define Opções Padrão". Only the Java-based
		 * ("Novo") routines are on.
		 */
		CompTabelaJava("Estrutura da Tabela (CompTabela) - Novo", true),
		CompTabelaSql("Estrutura da Tabela (CompTabela) - Antigo", false),
		CompCalcJava("Cálculo das Regras (CompCalc) - Novo", true),
		CompCalcSql("Cálculo das Regras (CompCalc) - Antigo", false),
		CompVlrJava("Grade de Detalhe (CompVlr) - Novo", true),
		CompVlrSql("Grade de Detalhe (CompVlr) - Antigo", false),
		CompViewJava("Grade de Navegação (CompView) - Novo", true),
		CompViewSql("Grade de Navegação (CompView) - Antigo", false),
		;
		String titulo;
		boolean setup;

		private TipoCompTabela(String titulo, boolean setup) {
			this.titulo = titulo;
			this.setup = setup;
		}

		static String[] getOptions() {
			TipoCompTabela[] tipoComps = values();
			String[] opcoes = new String[tipoComps.length];
			for (int i = 0; i < tipoComps.length; i++) {
				opcoes[i] = tipoComps[i].titulo;
			}
			return opcoes;
		}

		static boolean[] getOptionsSetup() {
			TipoCompTabela[] tipoComps = values();
			boolean[] setups = new boolean[tipoComps.length];
			for (int i = 0; i < tipoComps.length; i++) {
				setups[i] = tipoComps[i].setup;
			}
			return setups;
		}

		/**
		 * Index i of the flags maps to the i-th constant in declaration order. The array must be
		 * at least values().length long, or the loop throws ArrayIndexOutOfBoundsException.
		 */
		static HashSet<TipoCompTabela> translateOptionsSetup(boolean[] optionsSetup) {
			HashSet<TipoCompTabela> tipoCompSelecionados = new HashSet<TipoCompTabela>();
			TipoCompTabela[] tipoComps = values();
			for (int i = 0; i < tipoComps.length; i++) {
				if (optionsSetup[i]) {
					tipoCompSelecionados.add(tipoComps[i]);
				}
			}
			return tipoCompSelecionados;
		}
	}
	/** Resultados da compilação */
	public static ArrayList<Resultados> resultados = new ArrayList<Resultados>();

	/**
	 * Compila estrutura de tabela(s) - TabelaIds Integer.
	 * 
	 * @param sysConexao - Define a conexão em que a tabela será compilada (ou null para conexão default)
	 * @param tabelaId Int de tabela a ser compilada
	 */
	public static void compilaTabela(SysConexao sysConexao, int tabelaId) {
		compilaTabela(sysConexao, new Integer[] { tabelaId });
	}

	/**
	 * Compila estrutura de tabela(s) - TabelaIds Integer[](s).
	 * 
	 * @param sysConexao - Define a conexão em que a tabela será compilada (ou null para conexão default)
	 * @param tabelaIds Integer[] - Array de tabelas a ser compilada
	 */
	public static void compilaTabela(SysConexao sysConexao, Integer[] tabelaIds) {
		// These resets run before the empty-input return, so even a call with no ids leaves no
		// earlier results behind.
		resultados.clear();
		progressFator = 0.0f;
		progressTotal = 0.0f;
		int progressOutros = 0;
		// The focused window is captured before any dialog opens, so the feedback frame is centred
		// on the window the user started from.
		Component parentComponent = FocusManager.getCurrentManager().getFocusedWindow();

		if ((tabelaIds == null) || (tabelaIds.length == 0)) {
			return;
		}

		if (sysConexao == null) {
			sysConexao = SysConexao.getSysConexao();
		}
		String titulo = "Compilação de Tabela";

		if (!podeCompilar(sysConexao)) {
			return;
		}

		HashMap<Integer, String> nameOfTabelaId = new HashMap<>();
		HashMap<Integer, Integer> cfopIdOfTabelaId = new HashMap<>();

		String query = "SELECT CFOPsTabela_ID, CFOPsTabela, CTCFOPID "
				+ "FROM CFOPsTabelas WITH(NOLOCK) "
				+ "WHERE CFOPsTabela_ID IN(" + Conversion.toLista(tabelaIds) + ") ";
		ArrayList<Map<String, Object>> registros = sysConexao.readRegistrosToArrayListOfMap(query, null);
		// A failed read ends the call with no message. Ids not found in CFOPsTabelas are simply
		// absent from both maps and are never compiled.
		if (registros == null) {
			return;
		}

		for (Map<String, Object> registro : registros) {
			int tabelaId = (Integer) registro.get("CFOPsTabela_ID");
			String nomeTabela = (String) registro.get("CFOPsTabela");
			nameOfTabelaId.put(tabelaId, nomeTabela);

			int cfopId = Nulls.isNull((Integer) registro.get("CTCFOPID"), 0);
			cfopIdOfTabelaId.put(tabelaId, cfopId);
		}

		// Opções de compilação e rotinas a executar
		EditCheckBox editCheckBoxOpcoes = new EditCheckBox();
		editCheckBoxOpcoes.setOptions(TipoCompOpcoes.getOptions());
		String mensagem = "Escolha as opções para compilação. \n";
		editCheckBoxOpcoes.setMessage(mensagem);
		editCheckBoxOpcoes.setOptionsSet(TipoCompOpcoes.getOptionsSetup());
		editCheckBoxOpcoes.revalidate();

		EditCheckBox editCheckBox = new EditCheckBox();
		editCheckBox.setOptions(TipoCompTabela.getOptions());
		mensagem = "Escolha as rotinas que deseja executar. \n";
		editCheckBox.setMessage(mensagem);

		Action actionDefinePadrao = new AbstractAction("Define Opções Padrão") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				editCheckBox.setOptionsSet(TipoCompTabela.getOptionsSetup());
				editCheckBox.revalidate();
			}
		};
		JButton jButtonDefinePadrao = new JButton(actionDefinePadrao);

		Object[] message = new Object[] { editCheckBoxOpcoes, jButtonDefinePadrao, editCheckBox };
		JOptionPane jOptionPane = new JOptionPane(message, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		JDialog jDialog = jOptionPane.createDialog(titulo);
		jDialog.setVisible(true);
		Object resultado = jOptionPane.getValue();
		// Closing the dialog without a choice, or pressing Cancel, ends the call before anything
		// is compiled.
		if ((resultado == null) || (resultado.equals(JOptionPane.CANCEL_OPTION))) {
			// Abortar
			return;
		}

		boolean[] optionsSetOpcoes = editCheckBoxOpcoes.getOptionsSet();
		boolean[] optionsSet = editCheckBox.getOptionsSet();
		HashSet<TipoCompOpcoes> tipoCompOpcoes = TipoCompOpcoes.translateOptionsSetup(optionsSetOpcoes);
		HashSet<TipoCompTabela> tipoCompSelecionados = TipoCompTabela.translateOptionsSetup(optionsSet);
		// With no routine ticked nothing runs and no feedback window opens.
		if (tipoCompSelecionados.size() == 0) {
			return;
		}

		// Choosing either CompTabela routine adds one extra share to the divisor below, so the bar
		// is split among more parts than there are ticked routines.
		if ((tipoCompSelecionados.contains(TipoCompTabela.CompTabelaSql))
				|| (tipoCompSelecionados.contains(TipoCompTabela.CompTabelaJava))) {
			progressOutros++;
		}

		// The division is integer before it is stored, so each selected routine gets a whole share
		// of 100: three routines plus the extra CompTabela share give 100 / 4 = 25, and three
		// shares give 100 / 3 = 33.
		progressFator = 100 / (tipoCompSelecionados.size() + progressOutros);

		// Janela de feedback da execução
		JFrame jFrame = new JFrame(titulo);
		jFrame.setPreferredSize(new Dimension(800, 600));
		jFrame.setIconImage(SysExecucao.getLogo());
		jFrame.setResizable(true);

		JTextArea jTextArea = new JTextArea();
		jTextArea.setEditable(false);
		JScrollPane jScrollPane = new JScrollPane(jTextArea);
		JProgressBar jProgressBar = new JProgressBar(JProgressBar.VERTICAL);
		JTabbedPane jTabbedPane = new JTabbedPane();

		SwingWorkerCompilaTabela swingWorkerCompilaTabela = new SwingWorkerCompilaTabela(sysConexao,
				nameOfTabelaId, cfopIdOfTabelaId, tipoCompOpcoes, tipoCompSelecionados,
				jFrame, jTextArea, jProgressBar, jTabbedPane);

		AbstractAction actionCancelaFecha = new AbstractAction("Cancela / Fecha") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				// The first press while the worker runs only cancels it. Once it is cancelled or
				// done, a press closes the window.
				if (swingWorkerCompilaTabela.isCancelled() || swingWorkerCompilaTabela.isDone()) {
					jFrame.dispose();
				} else {
					swingWorkerCompilaTabela.cancel(true);
				}
			}
		};
		JButton jButtonCancelaFecha = new JButton(actionCancelaFecha);

		JPanel jPanel = new JPanel(new BorderLayout());
		JPanel jPanelComp = new JPanel(new BorderLayout());
		jPanelComp.setBorder(new TitledBorder(""));
		jPanelComp.add(jScrollPane, BorderLayout.CENTER);
		jPanelComp.add(jProgressBar, BorderLayout.WEST);
		jTabbedPane.addTab("Compilação", jPanelComp);
		jPanel.add(jTabbedPane, BorderLayout.CENTER);
		jPanel.add(jButtonCancelaFecha, BorderLayout.SOUTH);
		jFrame.add(jPanel);
		jFrame.pack();

		jFrame.setLocationRelativeTo(parentComponent);
		jFrame.setVisible(true);
		// The worker starts only after the frame is shown, so its log messages and progress have a
		// visible target.
		swingWorkerCompilaTabela.execute();
	}

	/*
	 * Compila a estrutura de uma ou mais tabelas utilizando métodos Java.
	 */
	private static boolean compilaTabelaJava(SysConexao sysConexao,
			HashMap<Integer, String> nameOfTabelaId, HashMap<Integer, Integer> cfopIdOfTabelaId,
			JFrame jFrame, SwingWorkerCompilaTabela swingWorkerCompilaTabela) {
		boolean erro = false;
		boolean retorno = true;
		StringBuffer codigoCorrecaoConfiguracao;

		String title = "Compilação de Estrutura de Tabela";
		String message = null;
		String descricao = null;
		EditConfirmaComDetalhe editConfirmaComDetalhe = null;

		LogEventListener logEventListener = swingWorkerCompilaTabela;
		// Each table gets an equal part of this routine's share: a share of 25 over 5 tables adds
		// 5 per table. The total is raised before the work, so the bar shows the table as finished
		// once its steps end.
		float progressParcial = progressFator / nameOfTabelaId.size();

		for (int tabelaId : nameOfTabelaId.keySet()) {
			erro = false;
			progressTotal += progressParcial;

			// Cancel in the feedback window calls cancel(true), which makes isDone() true.
			// Checking between steps lets the loop stop before the next database change, returning
			// whatever result it has so far.
			if (swingWorkerCompilaTabela.isDone()) {
				return retorno;
			}

			int cfopId = cfopIdOfTabelaId.get(tabelaId);
			String nomeTabela = nameOfTabelaId.get(tabelaId);
			String descrTabela = nomeTabela;
			// A table with a CTCFOPID is shown with it appended, so table 12 under CFOP 7 reads
			// "Tabela@7". A null CTCFOPID was stored as 0 and gets no suffix.
			if (cfopId != 0) {
				descrTabela += "@" + cfopId;
			}

			if (swingWorkerCompilaTabela.isDone()) {
				return retorno;
			}
			sendMensagem(logEventListener, "Compilando a estrutura da tabela " + descrTabela + " (Novo)... ");
			CompTabela compTabela = new CompTabela(tabelaId, logEventListener);

			if (swingWorkerCompilaTabela.isDone()) {
				return retorno;
			}
			boolean hasCorrecao = compTabela.compilaCorrecaoConfiguracao(true);
			if (hasCorrecao) {
				codigoCorrecaoConfiguracao = compTabela.getCodigoCorrecaoConfiguracao();
				if (swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso)) {
					message = "As correções na configuração da tabela estão autorizadas?";
					descricao = codigoCorrecaoConfiguracao.toString();
					editConfirmaComDetalhe = new EditConfirmaComDetalhe(title, message, descricao);
					editConfirmaComDetalhe.showDialog(jFrame);
				}
			}
			// The confirmation dialog is read only when step-by-step is on, and in that case it
			// was just created above for this step. Without step-by-step the correction runs with
			// no prompt.
			if ((hasCorrecao) && ((!swingWorkerCompilaTabela.tipoCompOpcoes
					.contains(TipoCompOpcoes.CompOpcoesPassoAPasso))
					|| (editConfirmaComDetalhe.isAlteracoesAutorizadas()))) {
				if (compTabela.corrigeConfiguracao()) {
					sendMensagem(logEventListener, "Terminado! \n");
				} else {
					// Erro na execução
					sendMensagem(logEventListener, "Falhou! \n");
					// A failure clears the return value only without "Ignorar Erros". The loop
					// goes on to the next step and table either way, and the failure is recorded
					// in the result.
					if (!swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
						retorno = false;
					}
					erro = true;
				}
			} else if (hasCorrecao) {
				// Aborta
				sendMensagem(logEventListener, "Abortado! \n");
				retorno = false;
				return retorno;
			}

			if (swingWorkerCompilaTabela.isDone()) {
				return retorno;
			}
			boolean hasAlteracoes = compTabela.compila();
			if (hasAlteracoes) {
				StringBuffer codigoTabela = compTabela.getCodigoTabela();
				if (swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso)) {
					message = "As alterações na estrutura da tabela estão autorizadas?";
					descricao = codigoTabela.toString();
					editConfirmaComDetalhe = new EditConfirmaComDetalhe(title, message, descricao);
					editConfirmaComDetalhe.showDialog(jFrame);
				}
			}
			if ((hasAlteracoes) && ((!swingWorkerCompilaTabela.tipoCompOpcoes
					.contains(TipoCompOpcoes.CompOpcoesPassoAPasso))
					|| (editConfirmaComDetalhe.isAlteracoesAutorizadas()))) {
				if (compTabela.alteraTabela()) {
					sendMensagem(logEventListener, "Terminado! \n");
				} else {
					// Erro na execução
					sendMensagem(logEventListener, "Falhou! \n");
					if (!swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
						retorno = false;
					}
					erro = true;
				}
			} else {
				if (hasAlteracoes) {
					// Aborta
					sendMensagem(logEventListener, "Abortado! \n");
					retorno = false;
					return retorno;
				} else {
					sendMensagem(logEventListener, "Terminado \n");
				}
			}

			if (swingWorkerCompilaTabela.isDone()) {
				return retorno;
			}
			boolean hasNewTrigger = compTabela.compilaTrigger();

			StringBuffer codigoTrigger = null;
			if (hasNewTrigger) {
				codigoTrigger = compTabela.getCodigoTabela();
				if (swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso)) {
					message = "As alterações no trigger da tabela estão autorizadas?";
					descricao = codigoTrigger.toString();
					editConfirmaComDetalhe = new EditConfirmaComDetalhe(title, message, descricao);
					editConfirmaComDetalhe.showDialog(jFrame);
				}
			}
			if ((hasNewTrigger) && ((!swingWorkerCompilaTabela.tipoCompOpcoes
					.contains(TipoCompOpcoes.CompOpcoesPassoAPasso))
					|| (editConfirmaComDetalhe.isAlteracoesAutorizadas()))) {
				// The trigger text is sent with CRLF line endings.
				codigoTrigger = UtilString.converteTipoFimLinha(codigoTrigger, "\r\n");
				if (sysConexao.executaSQL(codigoTrigger.toString())) {
					sendMensagem(logEventListener, "Terminado! \n");
				} else {
					// Erro na execução
					sendMensagem(logEventListener, "Falhou! \n");
					if (!swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
						retorno = false;
					}
					erro = true;
				}
			} else {
				if (hasNewTrigger) {
					// Aborta
					sendMensagem(logEventListener, "Abortado! \n");
					retorno = false;
					return retorno;
				} else {
					sendMensagem(logEventListener, "Terminado \n");
				}
			}
			// The bar is updated once per table, after all its steps.
			swingWorkerCompilaTabela.jProgressBar.setValue((int) progressTotal);

			resultados.add(new Resultados(erro, "Compilando a estrutura da tabela " + descrTabela + " (Novo)..."));
		}

		return retorno;
	}

	/*
	 * Compila a estrutura de uma ou mais tabelas utilizando CompTabela via Sql
	 */
	private static boolean compilaTabelaSql(SysConexao sysConexao,
			HashMap<Integer, String> nameOfTabelaId, HashMap<Integer, Integer> cfopIdOfTabelaId,
			SwingWorkerCompilaTabela swingWorkerCompilaTabela) {
		boolean erro = false;
		boolean retorno = true;

		LogEventListener logEventListener = swingWorkerCompilaTabela;
		float progressParcial = progressFator / nameOfTabelaId.size();

		for (int tabelaId : nameOfTabelaId.keySet()) {
			erro = false;
			progressTotal += progressParcial;

			if (swingWorkerCompilaTabela.isDone()) {
				return retorno;
			}

			int cfopId = cfopIdOfTabelaId.get(tabelaId);
			String nomeTabela = nameOfTabelaId.get(tabelaId);
			String descrTabela = nomeTabela;
			if (cfopId != 0) {
				descrTabela += "@" + cfopId;
			}

			if (swingWorkerCompilaTabela.isDone()) {
				return retorno;
			}
			sendMensagem(logEventListener, "Compilando a estrutura da tabela " + descrTabela + " (Antigo)... ");
			// The Comandos table is dropped first if it exists, so dbo.CompTabela starts without
			// one. The table id is bound as a parameter.
			String query = "IF OBJECT_ID('Comandos') IS NOT NULL \n  DROP TABLE Comandos \nEXEC dbo.CompTabela ? ";
			if (sysConexao.executaSQL(query, new Object[] { tabelaId })) {
				sendMensagem(logEventListener, "Terminado! \n");
			} else {
				// Erro na execução
				sendMensagem(logEventListener, "Falhou! \n");
				if (!swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
					retorno = false;
				}
				erro = true;
			}
			swingWorkerCompilaTabela.jProgressBar.setValue((int) progressTotal);

			resultados.add(new Resultados(erro, "Compilando a estrutura da tabela " + descrTabela + " (Antigo)..."));
		}
		return retorno;
	}

	/** Fator de progressão para barra de feedback */
	private static float progressFator;
	/** Progressão total para barra de feedback */
	private static float progressTotal;

	/** Parser para código (sql) */
	private static Parser parser;
}
