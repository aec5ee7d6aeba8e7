package com.quadelor.jbusiness.database.mssql.comp;

import com.quadelor.jbusiness.database.Sql;
import com.quadelor.jbusiness.database.mssql.comp.parser.ParseException;
import com.quadelor.jbusiness.database.mssql.comp.parser.Parser;
import com.quadelor.jbusiness.gui.JOptionPane;
import com.quadelor.jbusiness.gui.panels.EditCheckBox;
import com.quadelor.jbusiness.gui.panels.EditConfirmaComDetalhe;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.sys.SysEscopoFormatado;
import com.quadelor.jbusiness.sys.SysRuntime;
import com.quadelor.jbusiness.uteis.Conversion;
import com.quadelor.jbusiness.uteis.LogEvent;
import com.quadelor.jbusiness.uteis.LogEventListener;
import com.quadelor.jbusiness.uteis.Nulls;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.CharArrayReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.SwingWorker;
import javax.swing.border.TitledBorder;

/**
 * Every field here is static, so resultados, progressFator, progressTotal and parser belong to the
 * class rather than to one run. compilaTabela and compilaCFOP reset the first three before they
 * start their worker, and the step methods write to them from the worker thread while done reads
 * resultados afterwards.
 */
public class Comp {
	/**
	 * Background worker for a process-type run. It holds everything compilaCFOP gathered and hands
	 * itself to each step method: as a LogEventListener it receives their messages, as a
	 * SwingWorker it exposes isDone for cancellation checks, and its fields expose the options,
	 * frame and progress bar to them.
	 */
	static class SwingWorkerCompilaCfop extends SwingWorker<Void, String> implements LogEventListener , PropertyChangeListener {

		/**
		 * The ids exactly as the caller passed them, including ids that matched no table in the
		 * join query; compilaCfopVlrJava and compilaCfopViewJava loop over this array instead of
		 * over nameOfCfopId.
		 */
		Integer[] cfopIds;
		SysConexao sysConexao;
		/**
		 * Filled from the join of CFOPs and CFOPsTabelas, so a process type with no tables never
		 * gets a key here and the per-process steps skip it.
		 */
		HashMap<Integer, String> nameOfCfopId;  // cfopId , cfopName
		HashMap<Integer, String> nameOfTabelaId;  // tabelaId , tabelaName
		/**
		 * Keyed by table id. Every value is one of the requested process ids, because the query
		 * only returns tables whose CTCFOPID matched one of them.
		 */
		HashMap<Integer, Integer> cfopIdOfTabelaId;  // tabelaId , cfopId
		/**
		 * Read directly by the step methods through the worker reference to decide step-by-step
		 * confirmation (PassoAPasso) and whether a failure still lets the run continue
		 * (IgnoraErros).
		 */
		HashSet<TipoCompOpcoes> tipoCompOpcoes;
		HashSet<TipoCompCFOP> tipoCompSelecionados;
		JFrame jFrame;
		JTextArea jTextArea;
		JProgressBar jProgressBar;
		/**
		 * Holds the Compilação tab from the start; done appends the Resultado tab at index 1.
		 */
		JTabbedPane jTabbedPane;

		public SwingWorkerCompilaCfop(Integer[] cfopIds, SysConexao sysConexao, HashMap<Integer, String> nameOfCfopId, HashMap<Integer, String> nameOfTabelaId, HashMap<Integer, Integer> cfopIdOfTabelaId, HashSet<TipoCompOpcoes> tipoCompOpcoes, HashSet<TipoCompCFOP> tipoCompSelecionados, JFrame jFrame, JTextArea jTextArea, JProgressBar jProgressBar, JTabbedPane jTabbedPane) {
			this.cfopIds=cfopIds;
			this.sysConexao=sysConexao;
			this.nameOfCfopId=nameOfCfopId;
			this.nameOfTabelaId=nameOfTabelaId;
			this.cfopIdOfTabelaId=cfopIdOfTabelaId;
			this.tipoCompOpcoes=tipoCompOpcoes;
			this.tipoCompSelecionados=tipoCompSelecionados;
			this.jFrame=jFrame;
			this.jTextArea=jTextArea;
			this.jProgressBar=jProgressBar;
			this.jTabbedPane=jTabbedPane;
			// The worker listens to its own property changes so that setProgress calls in
			// doInBackground reach propertyChange and move the bar; the step methods move the bar
			// directly instead.
			this.addPropertyChangeListener(this);
		}

		@Override
		public void messageSent(LogEvent logEvent) {
			// Called on the background thread by sendMensagem. publish queues the text so that
			// process appends it later on the event thread, keeping text-area updates off the
			// worker thread.
			publish(logEvent.getMensagem());
		}

		@Override
		protected void process(List<String> chunks) {
			// Runs on the event thread with whatever messages accumulated since the last call. The
			// messages carry their own line breaks, which is why they are appended with no
			// separator.
			for (String mensagem: chunks)
				jTextArea.append(mensagem);
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// The name check skips the state-change events that SwingWorker also fires; progress
			// values are always Integer, so the cast holds for the events that pass.
			if ("progress".equals(evt.getPropertyName()))
				jProgressBar.setValue((Integer)evt.getNewValue());
		}

		@Override
		protected Void doInBackground() throws Exception {

			// Steps run in a fixed order, and each is guarded by its check box. A step that
			// returns false makes this method return at once, so every later step is skipped. done
			// still runs and shows the results collected so far.
			int progress=0;
			// Only the start and the end of the run go through setProgress. In between, the step
			// methods write the bar directly from progressTotal, which grows by each step's share
			// of progressFator.
			setProgress(progress);

			//
			// Compila a estrutura de tabelas
			//
			if (tipoCompSelecionados.contains(TipoCompCFOP.CompTabelaJava)
					&& !compilaCfopTabelaJava(sysConexao, nameOfCfopId, cfopIdOfTabelaId, jFrame, this))
				return null;
			// The new (Java) and old (Sql) variants of a step can both be ticked. In that case the
			// Java variant runs first and the stored-procedure variant then runs over the same
			// process types.
			if (tipoCompSelecionados.contains(TipoCompCFOP.CompTabelaSql)
					&& !compilaCfopTabelaSql(sysConexao, nameOfCfopId, this))
				return null;

			//
			// Compila a rotina GetValor, de código único, para todos processos
			//
			if ((tipoCompSelecionados.contains(TipoCompCFOP.CompTabelaSql) || tipoCompSelecionados.contains(TipoCompCFOP.CompTabelaJava))
					&& !compilaCfopValorProcSql(sysConexao, nameOfCfopId, this))
				return null;

			//
			// Compila a rotina GetSet, de uso geral, de uso específico de cada tipo de processo
			//
			if (tipoCompSelecionados.contains(TipoCompCFOP.CompGetSetJava)
					&& !compilaCfopGetSetXJava(sysConexao, nameOfCfopId, jFrame, this))
				return null;
			// The old GetSet variant runs the per-process CompGetSetCFOP procedure; the three
			// general routines after it run once for the whole run.
			if (tipoCompSelecionados.contains(TipoCompCFOP.CompGetSetSql)
					&& !compilaCfopGetSetXSql(sysConexao, nameOfCfopId, this))
				return null;
			// Permits, Insert and the general GetSet routine run once when either GetSet variant
			// is selected. compilaCFOP counts them as three extra shares in progressOutros, so the
			// share sizes add up.
			if ((tipoCompSelecionados.contains(TipoCompCFOP.CompGetSetSql) || tipoCompSelecionados.contains(TipoCompCFOP.CompGetSetJava))
					&& !compilaCfopGetSetPermitsSql(sysConexao, this))
				return null;
			// Same condition as the Permits step above; it is repeated so that a failure in
			// Permits stops the run before this routine is attempted.
			if ((tipoCompSelecionados.contains(TipoCompCFOP.CompGetSetSql) || tipoCompSelecionados.contains(TipoCompCFOP.CompGetSetJava))
					&& !compilaCfopGetSetInsertSql(sysConexao, this))
				return null;
			// Last of the three general GetSet routines; it runs only after Permits and Insert
			// have returned true.
			if ((tipoCompSelecionados.contains(TipoCompCFOP.CompGetSetSql) || tipoCompSelecionados.contains(TipoCompCFOP.CompGetSetJava))
					&& !compilaCfopGetSetSql(sysConexao, this))
				return null;

			//
			// Compila as rotinas de cálculos dos campos
			//
			if (tipoCompSelecionados.contains(TipoCompCFOP.CompCalcJava)
					&& !compilaCfopCalcJava(sysConexao, nameOfCfopId, jFrame, this))
				return null;
			// The old Calc variant also runs the general dbo.CompCalc procedure once per process
			// type, inside the same batch.
			if (tipoCompSelecionados.contains(TipoCompCFOP.CompCalcSql)
					&& !compilaCfopCalcSql(sysConexao, nameOfCfopId, this))
				return null;

			//
			// Compila as rotinas de copia de processos
			//
			if (tipoCompSelecionados.contains(TipoCompCFOP.CompCopia)
					&& !compilaCfopCopiaSql(sysConexao, nameOfCfopId, this))
				return null;

			//
			// Compila as rotinas de inserção e exclusão de elementos
			//
			if (tipoCompSelecionados.contains(TipoCompCFOP.CompMovElementoIns)
					&& !compilaCfopMovElementoInsSql(sysConexao, nameOfCfopId, this))
				return null;
			// Each of the Ins and Del steps compiles its per-process routines and then its own
			// general routine, which is why both split their share by the number of process types
			// plus one.
			if (tipoCompSelecionados.contains(TipoCompCFOP.CompMovElementoDel)
					&& !compilaCfopMovElementoDelSql(sysConexao, nameOfCfopId, this))
				return null;
			// Runs once when either element step was selected. It matches the single extra share
			// that compilaCFOP adds to progressOutros for the element steps.
			if ((tipoCompSelecionados.contains(TipoCompCFOP.CompMovElementoIns) || tipoCompSelecionados.contains(TipoCompCFOP.CompMovElementoDel))
					&& !compilaCfopGetMovElementosClcSql(sysConexao, this))
				return null;

			//
			// Compila as rotinas da grade de detalhes
			//
			if (tipoCompSelecionados.contains(TipoCompCFOP.CompVlrJava)
					&& !compilaCfopVlrJava(sysConexao, cfopIds, nameOfTabelaId, cfopIdOfTabelaId, jFrame, this))
				return null;
			// The old detail-grid variant loops over the tables of each process type with a
			// server-side cursor instead of loading the table list in Java.
			if (tipoCompSelecionados.contains(TipoCompCFOP.CompVlrSql)
					&& !compilaCfopVlrSql(sysConexao, nameOfCfopId, this))
				return null;

			//
			// Compila as rotinas da grade de navegação
			//
			if (tipoCompSelecionados.contains(TipoCompCFOP.CompViewJava)
					&& !compilaCfopViewJava(sysConexao, cfopIds, nameOfTabelaId, cfopIdOfTabelaId, jFrame, this))
				return null;
			// Last step; the old view variant compiles two views per table (plain and flag 1)
			// inside one batch per process type.
			if (tipoCompSelecionados.contains(TipoCompCFOP.CompViewSql)
					&& !compilaCfopViewSql(sysConexao, nameOfCfopId, this))
				return null;

			// final
			progress=100;
			// Forces the bar to full. Each share is truncated first: for example progressFator =
			// 100 / 7 = 14, and seven steps only reach 98.
			setProgress(progress);

			// Returning here, returning early or being cancelled all end in done, so the lock
			// release and the results tab do not depend on how the steps ended.
			return null;
		}

		@Override
		public void done() {
			// Clears VarUsuCompilandoID for everyone; done runs on the event thread, so this
			// update runs there too.
			liberaCompilacao(sysConexao);
			// Passes the table ids of this run, which are the keys of cfopIdOfTabelaId, so the
			// cached formatting scope of those tables is rebuilt from the newly compiled
			// structures.
			SysEscopoFormatado.reInitTabelas(cfopIdOfTabelaId.keySet());
			jTextArea.append("Tarefa Completa! \n");
			JTextPane jTextPane = new JTextPane();
			jTextPane.setEditable(false);
			jTextPane.setContentType("text/html");
			JScrollPane jScrollPaneResult = new JScrollPane(jTextPane);

			// Builds one HTML line per recorded step: red with ERRO when Resultados.erro is set,
			// blue with OK otherwise. The compilacao text goes into the markup as it is.
			StringBuffer sb = new StringBuffer();
			sb.append("<body style=\"font-family:Verdana, Geneva, sans-serif; font-size:10px\">");
			// resultados keeps the order in which the step methods added entries. Steps stopped by
			// cancellation or a refused confirmation add nothing for the item they were on.
			for (Resultados r: resultados) {
				if (r.erro)
					sb.append("<a style=\"color:red\">" + r.compilacao + " \"ERRO\"</a><br />");
				else
					sb.append("<a style=\"color:blue\">" + r.compilacao + " \"OK\"</a><br />");
			}
			sb.append("</body>");

			jTextPane.setText(sb.toString());

			JPanel jPanelResult = new JPanel(new BorderLayout());
			jPanelResult.setBorder(new TitledBorder(""));
			jPanelResult.add(jScrollPaneResult, BorderLayout.CENTER);

			// done runs once per worker, so each run's frame gets a single Resultado tab.
			jTabbedPane.addTab("Resultado", jPanelResult);
			jFrame.pack();
			// Index 1 is the tab just added, because compilaTabela and compilaCFOP add the
			// Compilação tab first at index 0.
			jTabbedPane.setSelectedIndex(1);
		}
	}

	/**
	 * Same worker pattern as SwingWorkerCompilaCfop, but it drives the table-based steps. It has
	 * no process id array, since every step works from the table maps.
	 */
	static class SwingWorkerCompilaTabela extends SwingWorker<Void, String> implements LogEventListener , PropertyChangeListener {

		SysConexao sysConexao;
		/**
		 * Loaded by compilaTabela straight from CFOPsTabelas for the requested ids, so tables with
		 * and without a process type can be mixed in one run.
		 */
		HashMap<Integer, String> nameOfTabelaId;  // tabelaId , tabelaName
		/**
		 * A table without a CTCFOPID is stored with 0 here. Several steps test for 0 to choose
		 * between a compile by process id and a compile by table name.
		 */
		HashMap<Integer, Integer> cfopIdOfTabelaId;  // tabelaId , cfopId
		HashSet<TipoCompOpcoes> tipoCompOpcoes;
		/**
		 * Only members of TipoCompTabela; the process-only steps (GetSet, Copia, element insertion
		 * and deletion) cannot be selected on this path.
		 */
		HashSet<TipoCompTabela> tipoCompSelecionados;
		JFrame jFrame;
		JTextArea jTextArea;
		JProgressBar jProgressBar;
		JTabbedPane jTabbedPane;

		public SwingWorkerCompilaTabela(SysConexao sysConexao, HashMap<Integer, String> nameOfTabelaId, HashMap<Integer, Integer> cfopIdOfTabelaId, HashSet<TipoCompOpcoes> tipoCompOpcoes, HashSet<TipoCompTabela> tipoCompSelecionados, JFrame jFrame, JTextArea jTextArea, JProgressBar jProgressBar, JTabbedPane jTabbedPane) {
			this.sysConexao=sysConexao;
			this.nameOfTabelaId=nameOfTabelaId;
			this.cfopIdOfTabelaId=cfopIdOfTabelaId;
			this.tipoCompOpcoes=tipoCompOpcoes;
			this.tipoCompSelecionados=tipoCompSelecionados;
			this.jFrame=jFrame;
			this.jTextArea=jTextArea;
			this.jProgressBar=jProgressBar;
			this.jTabbedPane=jTabbedPane;
			// Registers for its own progress events, just as the process worker does, so the 0 and
			// 100 sent by setProgress reach the progress bar.
			this.addPropertyChangeListener(this);
		}

		@Override
		public void messageSent(LogEvent logEvent) {
			// Hands each step message to publish so that the text area is only touched from
			// process on the event thread.
			publish(logEvent.getMensagem());
		}

		@Override
		protected void process(List<String> chunks) {
			// Appends the batch in arrival order; message texts end in their own newline or
			// continue on the same line by design of the step messages.
			for (String mensagem: chunks)
				jTextArea.append(mensagem);
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Filters out state-change events, since only progress values belong on the bar.
			if ("progress".equals(evt.getPropertyName()))
				jProgressBar.setValue((Integer)evt.getNewValue());
		}

		@Override
		protected Void doInBackground() throws Exception {

			// Step order mirrors the process worker, restricted to table steps. A step returning
			// false ends the run, and done then reports what was recorded.
			int progress=0;
			setProgress(progress);

			//
			// Compila a estrutura de tabelas
			//
			if (tipoCompSelecionados.contains(TipoCompTabela.CompTabelaJava)
					&& !compilaTabelaJava(sysConexao, nameOfTabelaId, cfopIdOfTabelaId, jFrame, this))
				return null;
			// The old structure variant runs dbo.CompTabela for each table after the Java variant,
			// if both are ticked.
			if (tipoCompSelecionados.contains(TipoCompTabela.CompTabelaSql)
					&& !compilaTabelaSql(sysConexao, nameOfTabelaId, cfopIdOfTabelaId, this))
				return null;

			//
			// Compila a rotina GetValor, de código único, para todos processos
			//
			if ((tipoCompSelecionados.contains(TipoCompTabela.CompTabelaSql) || tipoCompSelecionados.contains(TipoCompTabela.CompTabelaJava))
					&& !compilaCfopValorProcSql(sysConexao, nameOfTabelaId, cfopIdOfTabelaId, this))
				return null;

			//
			// Compila as rotinas de cálculos dos campos
			//
			if (tipoCompSelecionados.contains(TipoCompTabela.CompCalcJava)
					&& !compilaTabelaCalcJava(sysConexao, nameOfTabelaId, cfopIdOfTabelaId, jFrame, this))
				return null;
			// The old Calc variant chooses dbo.CompCalcCFOP or dbo.CompCalcTabela per table,
			// depending on whether the table has a process id.
			if (tipoCompSelecionados.contains(TipoCompTabela.CompCalcSql)
					&& !compilaTabelaCalcSql(sysConexao, nameOfTabelaId, cfopIdOfTabelaId, this))
				return null;

			//
			// Compila as rotinas da grade de detalhes
			//
			if (tipoCompSelecionados.contains(TipoCompTabela.CompVlrJava)
					&& !compilaTabelaVlrJava(sysConexao, nameOfTabelaId, cfopIdOfTabelaId, jFrame, this))
				return null;
			// The old detail-grid variant calls dbo.CompVlr once per table id.
			if (tipoCompSelecionados.contains(TipoCompTabela.CompVlrSql)
					&& !compilaTabelaVlrSql(sysConexao, nameOfTabelaId, cfopIdOfTabelaId, this))
				return null;

			//
			// Compila as rotinas da grade de navegação
			//
			if (tipoCompSelecionados.contains(TipoCompTabela.CompViewJava)
					&& !compilaTabelaViewJava(sysConexao, nameOfTabelaId, cfopIdOfTabelaId, jFrame, this))
				return null;
			// The old view variant runs dbo.CompView once for a table without a process type and
			// twice (plain and flag 1) for a table with one.
			if (tipoCompSelecionados.contains(TipoCompTabela.CompViewSql)
					&& !compilaTabelaViewSql(sysConexao, nameOfTabelaId, cfopIdOfTabelaId, this))
				return null;

			// final
			progress=100;
			// Fills the bar, because the truncated shares of progressFator rarely add up to
			// exactly 100.
			setProgress(progress);

			// done follows normal completion, early return or cancellation alike.
			return null;
		}

		@Override
		public void done() {
			liberaCompilacao(sysConexao);
			// Rebuilds the cached scope for exactly the tables of this run.
			SysEscopoFormatado.reInitTabelas(cfopIdOfTabelaId.keySet());
			jTextArea.append("Tarefa Completa! \n");
			JTextPane jTextPane = new JTextPane();
			jTextPane.setEditable(false);
			jTextPane.setContentType("text/html");
			jTextPane.setText("teste");
			JScrollPane jScrollPaneResult = new JScrollPane(jTextPane);

			StringBuffer sb = new StringBuffer();
			sb.append("<body style=\"font-family:Verdana, Geneva, sans-serif; font-size:10px\">");
			for (Resultados r: resultados) {
				if (r.erro)
					sb.append("<a style=\"color:red\">" + r.compilacao + " \"ERRO\"</a><br />");
				else
					sb.append("<a style=\"color:blue\">" + r.compilacao + " \"OK\"</a><br />");
			}
			sb.append("</body>");

			// Replaces the pane content with the HTML results list built above.
			jTextPane.setText(sb.toString());

			JPanel jPanelResult = new JPanel(new BorderLayout());
			jPanelResult.setBorder(new TitledBorder(""));
			jPanelResult.add(jScrollPaneResult, BorderLayout.CENTER);

			// The Resultado tab goes after the Compilação tab, which makes it index 1.
			jTabbedPane.addTab("Resultado", jPanelResult);
			jFrame.pack();
			// Switches to the results at once so the user sees the OK or ERRO line for each step.
			jTabbedPane.setSelectedIndex(1);
		}
	}

	/**
	 * Worker for query-structure runs: for each id it builds a CompTP, reports its errors, offers
	 * to insert missing fields, then shows the generated code for approval before saving. It keeps
	 * no Resultados entries and has no results tab.
	 */
	static class SwingWorkerCompilaTp extends SwingWorker<Void, String> implements LogEventListener , PropertyChangeListener {

		SysConexao sysConexao;
		/**
		 * Ids passed to compilaTP; each one yields its own CompTP compile and its own confirmation
		 * dialogs.
		 */
		Integer[] cfopsTpIds;
		JFrame jFrame;
		JTextArea jTextArea;
		JProgressBar jProgressBar;

		/**
		 * Unlike the other two workers it gets no tabbed pane and no option sets, because
		 * compilaTP shows no selection dialog.
		 */
		public SwingWorkerCompilaTp(SysConexao sysConexao, Integer[] cfopsTpIds, JFrame jFrame, JTextArea jTextArea, JProgressBar jProgressBar) {
			this.sysConexao=sysConexao;
			this.cfopsTpIds=cfopsTpIds;
			this.jFrame=jFrame;
			this.jTextArea=jTextArea;
			this.jProgressBar=jProgressBar;
			// Self-registration makes setProgress in doInBackground reach propertyChange and the
			// vertical bar.
			this.addPropertyChangeListener(this);
		}

		@Override
		public void messageSent(LogEvent logEvent) {
			// Forwards CompTP's and sendMensagem's messages to publish; they are shown later by
			// process.
			publish(logEvent.getMensagem());
		}

		@Override
		protected void process(List<String> chunks) {
			// Event-thread side of publish; the messages are appended without added separators.
			for (String mensagem: chunks)
				jTextArea.append(mensagem);
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Only progress events are relevant; the state-change events fired by SwingWorker are
			// ignored.
			if ("progress".equals(evt.getPropertyName()))
				jProgressBar.setValue((Integer)evt.getNewValue());
		}

		@Override
		protected Void doInBackground() throws Exception {

			// Processes each id completely (compile, report, optional field insertion, approval,
			// save) before moving to the next. The dialogs are shown from this background thread,
			// with jFrame as their parent.
			EditConfirmaComDetalhe editConfirmaComDetalhe = null;
			String mensagem = null;
			String tarefa = null;
			LogEventListener logEventListener = this;
			int progressAtual = 0;
			// Local count of ids, distinct from the static progressTotal; it is the divisor of the
			// per-id percentage below.
			int progressTotal = cfopsTpIds.length;

			// Unlike the table and process workers, this loop never checks isDone, so a
			// cancellation is only noticed once all ids have been processed.
			for (int cfopsTpId: cfopsTpIds) {

				// Define o título
				tarefa = "Compilação de Estrutura de Consulta";

				// Cria o objeto compilador da consulta
				CompTP compTP = new CompTP(sysConexao, cfopsTpId, logEventListener);

				// Compila o código automático da consulta
				sendMensagem(logEventListener, "Compilando a estrutura da consulta " + compTP + " (Novo)... \n");
				// Compiles first and only then asks CompTP for errors, missing fields and code;
				// all the checks below rely on this call.
				compTP.compila();

				// Exibe os erros, se houver
				if (compTP.hasErros()) {
					// Errors are reported in a dialog anchored to the text area and logged as a
					// failure, but the loop goes on to the missing-field check.
					StringBuffer sb = compTP.getErros();
					com.quadelor.jbusiness.gui.JOptionPane.showMessageDialog(jTextArea, sb, tarefa, JOptionPane.ERROR_MESSAGE);
					sendMensagem(logEventListener, "Falhou! \n");
				}

				// Verifica e, se autorizado, inseri os novos campos na estrutura da consulta
				if (compTP.hasCamposFaltantes()) {
					// The missing fields are listed in the dialog's detail text so that the user
					// can see what would be added before approving.
					mensagem = compTP.getCamposFaltantesString();
					String pergunta = "Insere os campos necessários?";
					editConfirmaComDetalhe = new EditConfirmaComDetalhe(tarefa, pergunta, mensagem);

					editConfirmaComDetalhe.showDialog(jFrame);
					// Refusing leaves the structure unchanged. In that case hasCamposFaltantes is
					// still true below, so the approval block is skipped for this id.
					if (editConfirmaComDetalhe.isAlteracoesAutorizadas()) {
						// Insere os campos faltantes
						if (compTP.insereCamposFaltantes())
							sendMensagem(logEventListener, "Terminado! \n");
						else
							sendMensagem(logEventListener, "Falhou! \n");
					}
				}

				// Exibe o código para ser autorizado
				if (!compTP.hasErros() && !compTP.hasCamposFaltantes()) {
					// hasCamposFaltantes is asked again after any insertion, so the approval step
					// only opens when CompTP reports no errors and no missing fields at that
					// point.
					StringBuffer sb = compTP.getCodigoTP();
					String pergunta = "As alterações na estrutura da consulta estão autorizadas?";
					mensagem = sb.toString();
					editConfirmaComDetalhe = new EditConfirmaComDetalhe(tarefa, pergunta, mensagem);
					editConfirmaComDetalhe.showDialog(jFrame);
					if (editConfirmaComDetalhe.isAlteracoesAutorizadas()) {
						if (compTP.salva())
							sendMensagem(logEventListener, "Terminado! \n");
						else
							sendMensagem(logEventListener, "Falhou! \n");
					} else
						sendMensagem(logEventListener, "Abortado! \n");

					// Only ids that reach the approval step advance the bar, whether the user
					// approved or not; failed ids leave it unchanged until the final 100.
					progressAtual++;
					// Integer percentage: with 3 ids, the first approval step gives 1*100/3 = 33,
					// the second 66 and the third 100.
					this.setProgress(progressAtual*100/progressTotal);
					sendMensagem(logEventListener, "\n\n");
				}
			}

			// final
			progressAtual=100;
			// Sets the bar to 100 even when some ids never reached the approval step.
			this.setProgress(progressAtual);

			return null;
		}

		@Override
		public void done() {
			// Releases the lock taken when compilaTP started. This worker shows no results tab,
			// and compilaTP never clears resultados.
			liberaCompilacao(sysConexao);
			jTextArea.append("Tarefa Completa! \n");
		}
	}

	//
	// public
	//
	public static ArrayList<Resultados> resultados = new ArrayList<Resultados>();

	//
	// private
	//
	private static float progressFator;
	/**
	 * progressFator is one step's share of the 100-point bar, set by compilaTabela or compilaCFOP;
	 * progressTotal is the running sum that the step methods add to and write into the bar.
	 */
	private static float progressTotal;
	/**
	 * Created lazily by compilaLinhaTeste on first use and then reused by every later test parse
	 * through ReInit.
	 */
	private static Parser parser;

	//
	// enumeradores
	//
	enum TipoCompOpcoes {
		/**
		 * PassoAPasso makes each generated script wait for a confirmation dialog; IgnoraErros lets
		 * a failed item keep the step's result true, so the run continues. The boolean is the
		 * pre-ticked default.
		 */
		CompOpcoesPassoAPasso("Passo-a-Passo", false),
		CompOpcoesIgnoraErros("Ignorar Erros", true);

		/**
		 * Label shown next to the check box; getOptions returns these labels in declaration order.
		 */
		String titulo;
		/**
		 * Default tick state: compilaTabela and compilaCFOP apply these defaults to the options
		 * box before it is shown.
		 */
		boolean setup;

		TipoCompOpcoes(String titulo, boolean setup) {
			this.titulo=titulo;
			this.setup=setup;
		}

		/**
		 * Returns the labels in values() order. translateOptionsSetup relies on that same order to
		 * map ticks back to constants.
		 */
		static String[] getOptions() {
			TipoCompOpcoes[] tipoComps = TipoCompOpcoes.values();
			String[] options = new String[tipoComps.length];
			for (int i=0; i<tipoComps.length; i++)
				options[i] = tipoComps[i].titulo;
			return options;
		}

		/**
		 * Parallel array of defaults, index for index with getOptions.
		 */
		static boolean[] getOptionsSetup() {
			TipoCompOpcoes[] tipoComps = TipoCompOpcoes.values();
			boolean[] setups = new boolean[tipoComps.length];
			for (int i=0; i<tipoComps.length; i++)
				setups[i] = tipoComps[i].setup;
			return setups;
		}

		/**
		 * Index i of optionsSetup selects the i-th constant: [false, true] yields
		 * {CompOpcoesIgnoraErros}. The array must be at least as long as values(); it comes from a
		 * box filled by getOptions.
		 */
		static HashSet<TipoCompOpcoes> translateOptionsSetup(boolean[] optionsSetup) {
			HashSet<TipoCompOpcoes> tipoCompSelecionados = new HashSet<TipoCompOpcoes>();
			TipoCompOpcoes[] tipoComps = TipoCompOpcoes.values();
			for (int i=0; i<tipoComps.length; i++) {
				if (optionsSetup[i])
					tipoCompSelecionados.add(tipoComps[i]);
			}
			return tipoCompSelecionados;
		}
	}

	/**
	 * Steps offered by compilaCFOP. Declaration order is the check-box order, which
	 * translateOptionsSetup turns back into a set; the order in which steps run is set in
	 * doInBackground, not here.
	 */
	enum TipoCompCFOP {
		/**
		 * The Java variants (Novo) default to ticked and the stored-procedure variants (Antigo) to
		 * unticked; the defaults only apply after the Define Opções Padrão button is pressed.
		 */
		CompTabelaJava("Estrutura da Tabela (CompTabela) - Novo", true),
		CompTabelaSql("Estrutura da Tabela (CompTabela) - Antigo", false),
		CompGetSetJava("Carga, Descarga e Salvamento (CompGetSet) - Novo", true),
		CompGetSetSql("Carga, Descarga e Salvamento (CompGetSet) - Antigo", false),
		CompCalcJava("Cálculo das Regras (CompCalc) - Novo", true),
		CompCalcSql("Cálculo das Regras (CompCalc) - Antigo", false),
		/**
		 * CompCopia and both element steps have only a stored-procedure form, and they default to
		 * ticked.
		 */
		CompCopia("Cópia de Processos (CompCopia)", true),
		CompMovElementoIns("Inserção de Elementos (CompMovElementoIns)", true),
		CompMovElementoDel("Deleção de Elementos (CompMovElementoDel)", true),
		CompVlrJava("Grade de Detalhe (CompVlr) - Novo", true),
		CompVlrSql("Grade de Detalhe (CompVlr) - Antigo", false),
		CompViewJava("Grade de Navegação (CompView) - Novo", true),
		CompViewSql("Grade de Navegação (CompView) - Antigo", false);

		String titulo;
		boolean setup;

		TipoCompCFOP(String titulo, boolean setup) {
			this.titulo=titulo;
			this.setup=setup;
		}

		/**
		 * Labels in declaration order, one check box each.
		 */
		static String[] getOptions() {
			TipoCompCFOP[] tipoComps = TipoCompCFOP.values();
			String[] options = new String[tipoComps.length];
			for (int i=0; i<tipoComps.length; i++)
				options[i] = tipoComps[i].titulo;
			return options;
		}

		/**
		 * Defaults in the same order; the button action in compilaCFOP copies them into the step
		 * box.
		 */
		static boolean[] getOptionsSetup() {
			TipoCompCFOP[] tipoComps = TipoCompCFOP.values();
			boolean[] setups = new boolean[tipoComps.length];
			for (int i=0; i<tipoComps.length; i++)
				setups[i] = tipoComps[i].setup;
			return setups;
		}

		/**
		 * Turns the step box's tick array back into enum constants by position. An array shorter
		 * than values() would throw ArrayIndexOutOfBoundsException.
		 */
		static HashSet<TipoCompCFOP> translateOptionsSetup(boolean[] optionsSetup) {
			HashSet<TipoCompCFOP> tipoCompSelecionados = new HashSet<TipoCompCFOP>();
			TipoCompCFOP[] tipoComps = TipoCompCFOP.values();
			for (int i=0; i<tipoComps.length; i++) {
				if (optionsSetup[i])
					tipoCompSelecionados.add(tipoComps[i]);
			}
			return tipoCompSelecionados;
		}
	}

	/**
	 * Subset of the process steps that only need table ids. It keeps the same labels and defaults
	 * as the matching TipoCompCFOP constants.
	 */
	static enum TipoCompTabela {
		CompTabelaJava("Estrutura da Tabela (CompTabela) - Novo", true),
		CompTabelaSql("Estrutura da Tabela (CompTabela) - Antigo", false),
		CompCalcJava("Cálculo das Regras (CompCalc) - Novo", true),
		CompCalcSql("Cálculo das Regras (CompCalc) - Antigo", false),
		CompVlrJava("Grade de Detalhe (CompVlr) - Novo", true),
		CompVlrSql("Grade de Detalhe (CompVlr) - Antigo", false),
		CompViewJava("Grade de Navegação (CompView) - Novo", true),
		CompViewSql("Grade de Navegação (CompView) - Antigo", false);

		String titulo;
		boolean setup;

		TipoCompTabela(String titulo, boolean setup) {
			this.titulo=titulo;
			this.setup=setup;
		}

		/**
		 * Same label list pattern as the other two enums, ordered by declaration.
		 */
		static String[] getOptions() {
			TipoCompTabela[] tipoComps = TipoCompTabela.values();
			String[] options = new String[tipoComps.length];
			for (int i=0; i<tipoComps.length; i++)
				options[i] = tipoComps[i].titulo;
			return options;
		}

		/**
		 * Default tick states, index for index with getOptions.
		 */
		static boolean[] getOptionsSetup() {
			TipoCompTabela[] tipoComps = TipoCompTabela.values();
			boolean[] setups = new boolean[tipoComps.length];
			for (int i=0; i<tipoComps.length; i++)
				setups[i] = tipoComps[i].setup;
			return setups;
		}

		/**
		 * Positional mapping from ticks back to constants, as in the other two enums.
		 */
		static HashSet<TipoCompTabela> translateOptionsSetup(boolean[] optionsSetup) {
			HashSet<TipoCompTabela> tipoCompSelecionados = new HashSet<TipoCompTabela>();
			TipoCompTabela[] tipoComps = TipoCompTabela.values();
			for (int i=0; i<tipoComps.length; i++) {
				if (optionsSetup[i])
					tipoCompSelecionados.add(tipoComps[i]);
			}
			return tipoCompSelecionados;
		}
	}

	/**
	 * One line of the results tab: the step's progress message and whether that item failed. done
	 * renders it red or blue.
	 */
	static class Resultados {
		boolean erro;
		String compilacao;

		public Resultados(boolean erro, String compilacao) {
			this.erro=erro;
			this.compilacao=compilacao;
		}
	}

	//
	// Compilação de Tabela
	//
	public static void compilaTabela(SysConexao sysConexao, int tabelaId) {
		// Wraps the single id in an array; the array overload does the work.
		compilaTabela(sysConexao, new Integer[] {Integer.valueOf(tabelaId)});
	}

	public static void compilaTabela(SysConexao sysConexao, Integer[] tabelaIds) {

		// zera os resultados
		resultados.clear();

		// Reset before any early return, so a run that stops here leaves no progress from a
		// previous run.
		progressFator=0;
		progressTotal=0;
		// Counts the routines that run on top of the ticked steps; here that is only the general
		// GetValorProc routine.
		int progressOutros = 0;

		// Returns before any lock is taken, so no liberaCompilacao is needed on this path.
		if (tabelaIds==null || tabelaIds.length==0)
			return;

		// conecta ao banco de dados
		if (sysConexao==null)
			sysConexao = SysConexao.getSysConexao();

		// Title of both the selection dialog and the control frame.
		String titulo = "Compilação de Tabela";

		// verifica se não tem outro compilação acontecendo no momento
		if (!podeCompilar(sysConexao))
			return;

		//
		// obtem os dados das tabelas
		//
		HashMap<Integer, String> nameOfTabelaId = new HashMap<Integer, String>();  // tabelaId , tabelaName
		// The ids are put into the IN list by Conversion.toLista. Ids with no row in CFOPsTabelas
		// simply do not appear in the maps.
		HashMap<Integer, Integer> cfopIdOfTabelaId = new HashMap<Integer, Integer>();  // tabelaId , cfopId
		String sql = "SELECT CFOPsTabela_ID, CFOPsTabela, CTCFOPID FROM CFOPsTabelas WHERE CFOPsTabela_ID IN(" + Conversion.toLista(tabelaIds) + ") ";
		// A null list is treated as a failed read: the lock just taken is released before
		// returning.
		ArrayList<Map<String,Object>> aListOfMap = Sql.readRegistrosToArrayListOfMap(sysConexao, sql, null);
		if (aListOfMap==null) {
			liberaCompilacao(sysConexao);
			return;
		}
		for (Map<String,Object> map: aListOfMap) {
			// The id and name columns are cast directly; only CTCFOPID is given a default below.
			int tabelaId = (Integer) map.get("CFOPsTabela_ID");
			String tabelaNome = (String) map.get("CFOPsTabela");
			nameOfTabelaId.put(tabelaId, tabelaNome);
			// A table with no CTCFOPID is stored with process id 0. The step methods read 0 as
			// "not tied to a process type".
			int cfopId = Nulls.isNull((Integer) map.get("CTCFOPID"), Integer.valueOf(0));
			cfopIdOfTabelaId.put(tabelaId, cfopId);
		}

		//
		// Obtem as opções de compilação
		//
		// opções
		EditCheckBox editCheckBoxOpcoes = new EditCheckBox();
		// The options box is pre-ticked with TipoCompOpcoes defaults, so IgnoraErros is on unless
		// the user clears it.
		editCheckBoxOpcoes.setOptions(TipoCompOpcoes.getOptions());
		String message = "Escolha as opções para compilação. \n";
		editCheckBoxOpcoes.setMessage(message);
		editCheckBoxOpcoes.setOptionsSet(TipoCompOpcoes.getOptionsSetup());
		editCheckBoxOpcoes.revalidate();

		// tipo de compilação
		final EditCheckBox editCheckBox = new EditCheckBox();
		// The step box starts without defaults; only the button below applies TipoCompTabela's
		// defaults.
		editCheckBox.setOptions(TipoCompTabela.getOptions());
		message = "Escolha as rotinas que deseja executar. \n";
		editCheckBox.setMessage(message);

		// botao, opção padrão
		Action actionDefinePadrao = new AbstractAction("Define Opções Padrão") {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				// Replaces whatever is ticked with the defaults and revalidates so that the boxes
				// repaint in the open dialog.
				editCheckBox.setOptionsSet(TipoCompTabela.getOptionsSetup());
				editCheckBox.revalidate();
			}
		};
		JButton jButtonDefinePadrao = new JButton(actionDefinePadrao);

		// painel
		Object[] messages = new Object[] { editCheckBoxOpcoes, jButtonDefinePadrao, editCheckBox };

		// chama o painel
		JOptionPane jOptionPane = new JOptionPane(messages, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		// The option pane holds three components: the options box, the defaults button and the
		// step box. getValue is read after setVisible returns.
		JDialog jDialog = jOptionPane.createDialog(titulo);
		jDialog.setVisible(true);
		Object result = jOptionPane.getValue();

		// verifica o cancelamento
		if (result==null || result.equals(JOptionPane.CANCEL_OPTION)) {
			// Releases the lock on cancel, since no worker exists yet whose done would do it.
			liberaCompilacao(sysConexao);
			return;
		}

		// obtem a seleçao
		boolean[] optionsSetOpcoes = editCheckBoxOpcoes.getOptionsSet();
		// Both arrays follow the enums' declaration order, because the boxes were filled from
		// getOptions.
		boolean[] optionsSet = editCheckBox.getOptionsSet();

		// determina a seleção a ser feita
		HashSet<TipoCompOpcoes> tipoCompOpcoes = TipoCompOpcoes.translateOptionsSetup(optionsSetOpcoes);
		// Unticked steps are absent from the set, and the worker tests membership with contains.
		HashSet<TipoCompTabela> tipoCompSelecionados = TipoCompTabela.translateOptionsSetup(optionsSet);

		// verifica se tem algo selecionado
		if (tipoCompSelecionados.size() == 0) {
			// With no step chosen nothing would run, so the lock is released and no frame is
			// opened.
			liberaCompilacao(sysConexao);
			return;
		}

		// determina a constante da barra de compilação
		if (tipoCompSelecionados.contains(TipoCompTabela.CompTabelaSql) || tipoCompSelecionados.contains(TipoCompTabela.CompTabelaJava)) progressOutros++; // rotina GetValorProc
		// Integer division before the float store: 2 ticked steps, one of them a structure step,
		// give 100 / (2 + 1) = 33. Each step then adds its 33 share in slices.
		progressFator = 100 / (tipoCompSelecionados.size() + progressOutros);

		//
		// Monta a tela de Controle e Resultado
		//
		JFrame jFrame = new JFrame(titulo);
		// Pack uses this preferred size, so the frame opens at 800 by 600.
		jFrame.setPreferredSize(new Dimension(800,600));
		jFrame.setIconImage(SysRuntime.getLogo());
		jFrame.setResizable(true);
		JTextArea jTextArea = new JTextArea();
		jTextArea.setEditable(false);
		final JScrollPane jScrollPane = new JScrollPane(jTextArea);
		// The constructor argument 1 is the vertical orientation of JProgressBar. The bar sits on
		// the WEST side of the log.
		final JProgressBar jProgressBar = new JProgressBar(1);
		final JTabbedPane jTabbedPane = new JTabbedPane();

		// thread
		final SwingWorkerCompilaTabela swingWorkerCompilaTabela = new SwingWorkerCompilaTabela(sysConexao, nameOfTabelaId, cfopIdOfTabelaId, tipoCompOpcoes, tipoCompSelecionados, jFrame, jTextArea, jProgressBar, jTabbedPane);

		// botões
		Action actionCancelaFecha = new AbstractAction("Cancela / Fecha") {
			private static final long serialVersionUID = 1L;
			@Override
			public void actionPerformed(ActionEvent e) {
				// The first press cancels a running worker, and isDone is then true so the step
				// loops stop at their next check. A press after the end or a cancellation disposes
				// the frame.
				if (swingWorkerCompilaTabela.isCancelled() || swingWorkerCompilaTabela.isDone())
					jFrame.dispose();
				else
					swingWorkerCompilaTabela.cancel(true);
			}
		};
		JButton jButtonCancelaFecha = new JButton(actionCancelaFecha);

		// painéis
		JPanel jPanel = new JPanel(new BorderLayout());
		JPanel jPanelComp = new JPanel(new BorderLayout());
		jPanelComp.setBorder(new TitledBorder(""));
		jPanelComp.add(jScrollPane, BorderLayout.CENTER);
		// The log fills the center and the vertical bar runs along its left edge.
		jPanelComp.add(jProgressBar, BorderLayout.WEST);
		jTabbedPane.addTab("Compilação", jPanelComp);
		jPanel.add(jTabbedPane, BorderLayout.CENTER);
		jPanel.add(jButtonCancelaFecha, BorderLayout.SOUTH);

		jFrame.add(jPanel);
		jFrame.pack();
		jFrame.setLocationRelativeTo(SysRuntime.getMainFrame());
		// The frame is shown before execute, so the first published messages land in a visible
		// text area.
		jFrame.setVisible(true);

		// roda a thread
		swingWorkerCompilaTabela.execute();
	}

	/**
	 * For each table it runs three phases on one CompTabela: configuration correction, structure
	 * change and trigger. Each phase's script is read back with getCodigoTabela right after its
	 * compile call. It is confirmed if step by step, and then run through Sql.executaSQL.
	 */
	private static boolean compilaTabelaJava(SysConexao sysConexao, HashMap<Integer, String> nameOfTabelaId, HashMap<Integer, Integer> cfopIdOfTabelaId, JFrame jFrame, SwingWorkerCompilaTabela swingWorkerCompilaTabela) {

		boolean erro = false;
		boolean result = true;
		String tarefa = "Compilação de Estrutura de Tabela";
		String message = null;
		String mensagem = null;
		EditConfirmaComDetalhe editConfirmaComDetalhe = null;
		LogEventListener logEventListener = swingWorkerCompilaTabela;

		// Share per table: with progressFator 33 and 3 tables, each table adds 11 to progressTotal
		// before its work starts.
		float progress = progressFator/nameOfTabelaId.size();

		// HashMap key order, so the order in which tables are processed is not the order of the
		// requested ids.
		for (int tabelaId: nameOfTabelaId.keySet()) {

			// inicia
			erro = false;

			// incrementa o progressTotal
			progressTotal += progress;

			// verifica se foi cancelado
			if (swingWorkerCompilaTabela.isDone())
				break;

			// obtem os dados da tabela
			int cfopId = cfopIdOfTabelaId.get(tabelaId).intValue();
			// The name becomes the label used in messages and in the results list.
			String tabelaNome = nameOfTabelaId.get(tabelaId);
			String tabelaDescr = tabelaNome;
			// Label example: table T with process 12 becomes T@12, and with process 0 it stays T.
			if (cfopId != 0) tabelaDescr += "@" + cfopId;

			// verifica se foi cancelado
			if (swingWorkerCompilaTabela.isDone())
				break;

			// compila a estrutura de tabelas
			sendMensagem(logEventListener, "Compilando a estrutura da tabela " + tabelaDescr + " (Novo)... ");

			// cria o objeto compilador da tabela
			CompTabela compTabela = new CompTabela(tabelaId, logEventListener);

			// verifica se foi cancelado
			if (swingWorkerCompilaTabela.isDone())
				break;

			// compila o código de corrigir a configuração
			boolean existeCorrecao = false;
			// Starting the flag false means a table whose correction compile finds nothing skips
			// both the dialog and the execution.
			StringBuffer sbCorrecaoConfig = null;
			// A true return is treated as "there is correction SQL to run"; false moves on without
			// running anything.
			existeCorrecao = compTabela.compilaCorrecaoConfiguracao();
			if (existeCorrecao) {
				sbCorrecaoConfig = compTabela.getCodigoTabela();
				// The dialog is created only in step-by-step mode, so editConfirmaComDetalhe is
				// read below only when that mode is on.
				if (swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso)) {
					message = "As correções na configuração da tabela estão autorizadas?";
					mensagem = sbCorrecaoConfig.toString();
					editConfirmaComDetalhe = new EditConfirmaComDetalhe(tarefa, message, mensagem);
					editConfirmaComDetalhe.showDialog(jFrame);
				}
			}

			// executa o código
			if (existeCorrecao && (!swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso) || editConfirmaComDetalhe.isAlteracoesAutorizadas())) {
				// A failure sets the item's erro. It clears result only when IgnoraErros is off,
				// and the later phases of this table still run.
				if (Sql.executaSQL(sysConexao, sbCorrecaoConfig.toString()))
					sendMensagem(logEventListener, "Terminado! \n");
				else {
					sendMensagem(logEventListener, "Falhou! \n");
					if (!swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros))
						result = false;
					erro = true;
				}
			} else if (existeCorrecao) {
				// A refused confirmation stops the whole step: the loop exits without adding a
				// Resultados line, and result false ends the run in doInBackground.
				sendMensagem(logEventListener, "Abortado! \n");
				result = false;
				break;
			}

			// verifica se foi cancelado
			if (swingWorkerCompilaTabela.isDone())
				break;

			// compila
			boolean existeCompTabela = false;
			StringBuffer sb = null;
			// As for the correction phase, true means there is structure-change SQL to run; false
			// logs Terminado without a trailing exclamation mark.
			existeCompTabela = compTabela.compila();
			if (existeCompTabela) {
				sb = compTabela.getCodigoTabela();
				if (swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso)) {
					message = "As alterações na estrutura da tabela estão autorizadas?";
					mensagem = sb.toString();
					editConfirmaComDetalhe = new EditConfirmaComDetalhe(tarefa, message, mensagem);
					editConfirmaComDetalhe.showDialog(jFrame);
				}
			}

			// executa o código
			if (existeCompTabela && (!swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso) || editConfirmaComDetalhe.isAlteracoesAutorizadas())) {
				// Runs the structure script with the two-argument executaSQL, the same form used
				// for the correction script.
				if (Sql.executaSQL(sysConexao, sb.toString()))
					sendMensagem(logEventListener, "Terminado! \n");
				else {
					sendMensagem(logEventListener, "Falhou! \n");
					if (!swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros))
						result = false;
					erro = true;
				}
			} else if (existeCompTabela) {
				sendMensagem(logEventListener, "Abortado! \n");
				result = false;
				break;
			} else
				sendMensagem(logEventListener, "Terminado \n");

			// verifica se foi cancelado
			if (swingWorkerCompilaTabela.isDone())
				break;

			// compila a trigger
			boolean existeNovaTrigger = false;
			StringBuffer sbTrigger = null;
			// Trigger phase, handled like the two before it; its script is taken from
			// getCodigoTabela after compilaTrigger returns.
			existeNovaTrigger = compTabela.compilaTrigger();
			if (existeNovaTrigger) {
				sbTrigger = compTabela.getCodigoTabela();
				if (swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso)) {
					message = "As alterações no trigger da tabela estão autorizadas?";
					mensagem = sbTrigger.toString();
					editConfirmaComDetalhe = new EditConfirmaComDetalhe(tarefa, message, mensagem);
					editConfirmaComDetalhe.showDialog(jFrame);
				}
			}

			// executa o código
			if (existeNovaTrigger && (!swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso) || editConfirmaComDetalhe.isAlteracoesAutorizadas())) {
				if (Sql.executaSQL(sysConexao, sbTrigger.toString()))
					sendMensagem(logEventListener, "Terminado! \n");
				else {
					sendMensagem(logEventListener, "Falhou! \n");
					if (!swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros))
						result = false;
					erro = true;
				}
			} else if (existeNovaTrigger) {
				sendMensagem(logEventListener, "Abortado! \n");
				result = false;
				break;
			} else
				sendMensagem(logEventListener, "Terminado \n");

			// atualiza o progresso e registra o resultado
			swingWorkerCompilaTabela.jProgressBar.setValue((int)progressTotal);
			// One results line per table covers all three phases. erro is true if any phase failed
			// even when IgnoraErros kept result true.
			resultados.add(new Resultados(erro, "Compilando a estrutura da tabela " + tabelaDescr + " (Novo)..."));
		}
		// false only when a failure happened with IgnoraErros off, or a confirmation was refused.
		return result;
	}

	/**
	 * Old structure variant: one stored-procedure call per table with no confirmation dialog. It
	 * shares the progress and result bookkeeping of the Java variant.
	 */
	private static boolean compilaTabelaSql(SysConexao sysConexao, HashMap<Integer, String> nameOfTabelaId, HashMap<Integer, Integer> cfopIdOfTabelaId, SwingWorkerCompilaTabela swingWorkerCompilaTabela) {

		boolean erro = false;
		boolean result = true;
		LogEventListener logEventListener = swingWorkerCompilaTabela;

		// Same per-table share as in compilaTabelaJava, so when both variants run each fills its
		// own step share.
		float progress = progressFator/nameOfTabelaId.size();

		for (int tabelaId: nameOfTabelaId.keySet()) {

			// inicia
			erro = false;

			// incrementa o progressTotal
			progressTotal += progress;

			// verifica se foi cancelado
			if (swingWorkerCompilaTabela.isDone())
				break;

			// obtem os dados da tabela
			int cfopId = cfopIdOfTabelaId.get(tabelaId).intValue();
			String tabelaNome = nameOfTabelaId.get(tabelaId);
			String tabelaDescr = tabelaNome;
			if (cfopId != 0) tabelaDescr += "@" + cfopId;

			// verifica se foi cancelado
			if (swingWorkerCompilaTabela.isDone())
				break;

			// compila a estrutura de tabelas
			sendMensagem(logEventListener, "Compilando a estrutura da tabela " + tabelaDescr + " (Antigo)... ");
			// Comandos is dropped before each call so that every procedure run starts without the
			// table left behind by an earlier one; the table id is bound as the only parameter.
			String sql = "IF EXISTS(SELECT * FROM sysobjects WHERE id=OBJECT_ID('Comandos')) \n" +
					"  DROP TABLE Comandos \n" +
					"EXEC dbo.CompTabela ? ";
			// Success logs Terminado; failure marks the item and clears result unless IgnoraErros
			// is on.
			if (Sql.executaSQL(sysConexao, sql, new Object[] {Integer.valueOf(tabelaId)}))
				sendMensagem(logEventListener, "Terminado! \n");
			else {
				sendMensagem(logEventListener, "Falhou! \n");
				if (!swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros))
					result = false;
				erro = true;
			}

			// atualiza o progresso e registra o resultado
			swingWorkerCompilaTabela.jProgressBar.setValue((int)progressTotal);
			resultados.add(new Resultados(erro, "Compilando a estrutura da tabela " + tabelaDescr + " (Antigo)..."));
		}
		return result;
	}

	/**
	 * Compiles CompGetValorProcCFOP once per distinct process id among the tables, then the
	 * general CompGetValorProc once. The general routine only runs if at least one per-process
	 * call succeeded.
	 */
	private static boolean compilaCfopValorProcSql(SysConexao sysConexao, HashMap<Integer, String> nameOfTabelaId, HashMap<Integer, Integer> cfopIdOfTabelaId, SwingWorkerCompilaTabela swingWorkerCompilaTabela) {

		boolean erro = false;
		boolean result = true;
		LogEventListener logEventListener = swingWorkerCompilaTabela;
		boolean existeAlgumaTabela = false;

		// TreeSet removes duplicates and sorts: tables with process ids 7, 3, 7 and 0 give 0, 3,
		// 7, so 0 is compiled like any other id.
		TreeSet<Integer> cfopIdConjunto = new TreeSet<Integer>(cfopIdOfTabelaId.values());

		// The +1 reserves a slice for the general routine: progressFator 33 with 2 distinct ids
		// gives 11 per call.
		float progress = progressFator/(cfopIdConjunto.size()+1);

		for (int cfopId: cfopIdConjunto) {

			// inicia
			erro = false;

			// incrementa o progressTotal
			progressTotal += progress;

			// verifica se foi cancelado
			if (swingWorkerCompilaTabela.isDone())
				break;

			// obtem nome das tabelas do cfop
			TreeSet<String> tabelasNome = new TreeSet<String>();
			// Gathers the names of the run's tables that belong to this process id, so that the
			// log label names them.
			for (int tabelaId: nameOfTabelaId.keySet()) {
				if (!cfopIdOfTabelaId.get(tabelaId).equals(cfopId))
					continue;
				tabelasNome.add(nameOfTabelaId.get(tabelaId));
			}
			// Label example: tables A and B of process 5 become the text from Conversion.toLista
			// followed by " (5)".
			String cfopDescr = Conversion.toLista(tabelasNome) + " (" + cfopId + ")";

			// verifica se foi cancelado
			if (swingWorkerCompilaTabela.isDone())
				break;

			// compila a rotina de obtençao de valores dos campos do tipo de processo
			sendMensagem(logEventListener, "Compilando a rotina de obtenção de valores do tipo de processo " + cfopDescr + " (CompGetValorProc)... ");
			// The id goes into a T-SQL variable before the EXEC, so the procedure gets it through
			// @CFOPID.
			String sql = "DECLARE @CFOPID INT \n" +
					"SET @CFOPID = ? \n" +
					"IF EXISTS(SELECT * FROM sysobjects WHERE id=OBJECT_ID('Comandos')) \n" +
					"  DROP TABLE Comandos \n" +
					"EXEC CompGetValorProcCFOP @CFOPID ";
			if (Sql.executaSQL(sysConexao, sql, new Object[] {Integer.valueOf(cfopId)})) {
				sendMensagem(logEventListener, "Terminado! \n");
				// Any single success is enough to allow the general routine below.
				existeAlgumaTabela = true;
			} else {
				sendMensagem(logEventListener, "Falhou! \n");
				if (!swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros))
					result = false;
				erro = true;
			}

			// atualiza o progresso e registra o resultado
			swingWorkerCompilaTabela.jProgressBar.setValue((int)progressTotal);
			// One results line per distinct process id, whether it succeeded or not.
			resultados.add(new Resultados(erro, "Compilando a rotina de obtenção de valores do tipo de processo " + cfopDescr + " (CompGetValorProc)..."));
		}

		// inicia
		erro = false;

		// incrementa o progressTotal
		progressTotal += progress;

		// só compila a rotina geral se algum tipo de processo foi compilado
		if (!existeAlgumaTabela)
			return result;

		// verifica se foi cancelado
		if (swingWorkerCompilaTabela.isDone())
			return result;

		// compila a rotina de obtençao de valores dos campos de todos os tipos de processo
		sendMensagem(logEventListener, "Compilando a rotina de obtenção de valores de todos processos (CompGetValorProc)... ");
		// Reached only when a per-process call succeeded and the run was not cancelled. The slice
		// for it is added to progressTotal before that check, so the bar advances either way.
		String sql = "IF EXISTS(SELECT * FROM sysobjects WHERE id=OBJECT_ID('Comandos')) \n" +
				"  DROP TABLE Comandos \n" +
				"EXEC CompGetValorProc ";
		// Runs without parameters, so null is passed for the parameter array.
		if (Sql.executaSQL(sysConexao, sql, null))
			sendMensagem(logEventListener, "Terminado! \n");
		else {
			sendMensagem(logEventListener, "Falhou! \n");
			if (!swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros))
				result = false;
			erro = true;
		}

		// atualiza o progresso e registra o resultado
		swingWorkerCompilaTabela.jProgressBar.setValue((int)progressTotal);
		// Added only when the general routine actually ran.
		resultados.add(new Resultados(erro, "Compilando a rotina de obtenção de valores de todos processos (CompGetValorProc)..."));
		return result;
	}

	/**
	 * For each table it compiles the field rules with CompCalc, by process id when the table has
	 * one and by table name otherwise. Code that compiled is saved, after a confirmation in
	 * step-by-step mode.
	 */
	private static boolean compilaTabelaCalcJava(SysConexao sysConexao, HashMap<Integer, String> nameOfTabelaId, HashMap<Integer, Integer> cfopIdOfTabelaId, JFrame jFrame, SwingWorkerCompilaTabela swingWorkerCompilaTabela) {

		boolean erro = false;
		boolean result = true;
		String tarefa = "Compilação de Regras de Campo";
		String message = null;
		String mensagem = null;
		EditConfirmaComDetalhe editConfirmaComDetalhe = null;
		LogEventListener logEventListener = swingWorkerCompilaTabela;

		// Per-table share of the Calc step.
		float progress = progressFator/nameOfTabelaId.size();

		for (int tabelaId: nameOfTabelaId.keySet()) {

			// inicia
			erro = false;

			// incrementa o progressTotal
			progressTotal += progress;

			// verifica se foi cancelado
			if (swingWorkerCompilaTabela.isDone())
				break;

			// obtem os dados da tabela
			int cfopId = cfopIdOfTabelaId.get(tabelaId).intValue();
			String tabelaNome = nameOfTabelaId.get(tabelaId);
			String tabelaDescr = tabelaNome;
			if (cfopId != 0) tabelaDescr += "@" + cfopId;

			// verifica se foi cancelado
			if (swingWorkerCompilaTabela.isDone())
				break;

			// compila
			sendMensagem(logEventListener, "Compilando as regras dos campos da tabela " + tabelaDescr + " (Novo)... \n");

			// Tables tied to one process type each build a CompCalc for that process, so two
			// tables of process 4 compile process 4's rules twice.
			CompCalc compCalc = null;
			if (cfopId!=0)
				compCalc = new CompCalc(sysConexao, cfopId, logEventListener);
			else
				compCalc = new CompCalc(sysConexao, tabelaNome, logEventListener);
			// Here a false return means failure, unlike CompTabela, where false means "nothing to
			// do". The table is recorded as an error and skipped without saving.
			if (!compCalc.compila()) {
				sendMensagem(logEventListener, "Falhou! \n");
				if (!swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros))
					result = false;

				// atualiza o progresso e registra o resultado
				swingWorkerCompilaTabela.jProgressBar.setValue((int)progressTotal);
				// The failure entry is written with true directly, because erro is not set on this
				// path.
				resultados.add(new Resultados(true, "Compilando as regras dos campos da tabela " + tabelaDescr + " (Novo)..."));
				continue;
			} else
				sendMensagem(logEventListener, "Terminado! \n");

			// verifica se foi cancelado
			if (swingWorkerCompilaTabela.isDone())
				break;

			// avisa que está salvando
			sendMensagem(logEventListener, "Salvando as regras dos campos da tabela " + tabelaDescr + " (Novo)... \n");

			// exibe as rotinas de calculos para confirmação, se passo-a-passo
			if (swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso)) {
				String codigoNovo = compCalc.getCodigoCalc().toString();
				message = "Deseja salvar a rotina de cálculo das regras dos campos?";
				mensagem = codigoNovo;
				editConfirmaComDetalhe = new EditConfirmaComDetalhe(tarefa, message, mensagem);
				editConfirmaComDetalhe.showDialog(jFrame);
			}

			// Refusing to save ends the step for all remaining tables, and result false stops
			// doInBackground after it.
			if (swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso) && !editConfirmaComDetalhe.isAlteracoesAutorizadas()) {
				sendMensagem(logEventListener, "Abortado! \n");
				result = false;
				break;
			}

			// Saving is a separate call from compiling; a failed save keeps the compiled code
			// unsaved and marks the item.
			if (compCalc.salva())
				sendMensagem(logEventListener, "Terminado! \n");
			else {
				sendMensagem(logEventListener, "Falhou! \n");
				if (!swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros))
					result = false;
				erro = true;
			}

			// atualiza o progresso e registra o resultado
			swingWorkerCompilaTabela.jProgressBar.setValue((int)progressTotal);
			// One results line per table that got as far as saving.
			resultados.add(new Resultados(erro, "Compilando as regras dos campos da tabela " + tabelaDescr + " (Novo)..."));
		}
		return result;
	}

	/**
	 * Old Calc variant with no confirmation: the procedure and its parameter depend on whether the
	 * table has a process id.
	 */
	private static boolean compilaTabelaCalcSql(SysConexao sysConexao, HashMap<Integer, String> nameOfTabelaId, HashMap<Integer, Integer> cfopIdOfTabelaId, SwingWorkerCompilaTabela swingWorkerCompilaTabela) {

		boolean erro = false;
		boolean result = true;
		LogEventListener logEventListener = swingWorkerCompilaTabela;

		// Per-table share of this step.
		float progress = progressFator/nameOfTabelaId.size();

		for (int tabelaId: nameOfTabelaId.keySet()) {

			// inicia
			erro = false;

			// incrementa o progressTotal
			progressTotal += progress;

			// verifica se foi cancelado
			if (swingWorkerCompilaTabela.isDone())
				break;

			// obtem os dados da tabela
			int cfopId = cfopIdOfTabelaId.get(tabelaId).intValue();
			String tabelaNome = nameOfTabelaId.get(tabelaId);
			String tabelaDescr = tabelaNome;
			if (cfopId != 0) tabelaDescr += "@" + cfopId;

			// verifica se foi cancelado
			if (swingWorkerCompilaTabela.isDone())
				break;

			// compila as rotina de cálculo dos campos antigamente
			sendMensagem(logEventListener, "Compilando as regras dos campos da tabela " + tabelaDescr + " (Antigo)... \n");

			String sql = null;
			Object[] parametros = null;
			// A table with a process id gets dbo.CompCalcCFOP with that id; tables of the same
			// process therefore repeat the same call.
			if (cfopId!=0) {
				sql = "IF EXISTS(SELECT * FROM sysobjects WHERE id=OBJECT_ID('Comandos')) \n" +
						"  DROP TABLE Comandos \n" +
						"EXEC dbo.CompCalcCFOP ? ";
				parametros = new Object[] {Integer.valueOf(cfopId)};
			} else {
				sql = "IF EXISTS(SELECT * FROM sysobjects WHERE id=OBJECT_ID('Comandos')) \n" +
						"  DROP TABLE Comandos \n" +
						"EXEC dbo.CompCalcTabela ? ";
				// A table without a process id is passed by name to dbo.CompCalcTabela.
				parametros = new Object[] {tabelaNome};
			}

			if (Sql.executaSQL(sysConexao, sql, parametros))
				sendMensagem(logEventListener, "Terminado! \n");
			else {
				sendMensagem(logEventListener, "Falhou! \n");
				if (!swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros))
					result = false;
				erro = true;
			}

			// atualiza o progresso e registra o resultado
			swingWorkerCompilaTabela.jProgressBar.setValue((int)progressTotal);
			resultados.add(new Resultados(erro, "Compilando as regras dos campos da tabela " + tabelaDescr + " (Antigo)..."));
		}
		return result;
	}

	/**
	 * For each table it compiles the detail-grid code with CompVlr, confirms it in step-by-step
	 * mode and saves it. It follows the same failure and refusal rules as compilaTabelaCalcJava.
	 */
	private static boolean compilaTabelaVlrJava(SysConexao sysConexao, HashMap<Integer, String> nameOfTabelaId, HashMap<Integer, Integer> cfopIdOfTabelaId, JFrame jFrame, SwingWorkerCompilaTabela swingWorkerCompilaTabela) {

		boolean erro = false;
		boolean result = true;
		String tarefa = "Compilação da Grade de Detalhes";
		String message = null;
		String mensagem = null;
		EditConfirmaComDetalhe editConfirmaComDetalhe = null;
		LogEventListener logEventListener = swingWorkerCompilaTabela;

		// Per-table share of the Vlr step.
		float progress = progressFator/nameOfTabelaId.size();

		for (int tabelaId: nameOfTabelaId.keySet()) {

			// inicia
			erro = false;

			// incrementa o progressTotal
			progressTotal += progress;

			// verifica se foi cancelado
			if (swingWorkerCompilaTabela.isDone())
				break;

			// obtem os dados da tabela
			int cfopId = cfopIdOfTabelaId.get(tabelaId).intValue();
			String tabelaNome = nameOfTabelaId.get(tabelaId);
			String tabelaDescr = tabelaNome;
			if (cfopId != 0) tabelaDescr += "@" + cfopId;

			// verifica se foi cancelado
			if (swingWorkerCompilaTabela.isDone())
				break;

			// compila
			sendMensagem(logEventListener, "Compilando a grade de detalhes da tabela " + tabelaDescr + " (Novo)... \n");

			// CompVlr works from the table id alone, whether or not the table belongs to a process
			// type.
			CompVlr compVlr = new CompVlr(sysConexao, tabelaId, logEventListener);
			if (!compVlr.compila()) {
				sendMensagem(logEventListener, "Falhou! \n");
				if (!swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros))
					result = false;

				// atualiza o progresso e registra o resultado
				swingWorkerCompilaTabela.jProgressBar.setValue((int)progressTotal);
				// A failed compile records an error line and moves on; saving is not attempted for
				// this table.
				resultados.add(new Resultados(true, "Compilando a grade de detalhes da tabela " + tabelaDescr + " (Novo)..."));
				continue;
			} else
				sendMensagem(logEventListener, "Terminado! \n");

			// verifica se foi cancelado
			if (swingWorkerCompilaTabela.isDone())
				break;

			// avisa que está salvando
			sendMensagem(logEventListener, "Salvando a grade de detalhes da tabela " + tabelaDescr + " (Novo)... \n");

			// exibe as rotinas da grade de detalhes para confirmação, se passo-a-passo
			if (swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso)) {
				String codigoNovo = compVlr.getCodigoVlr().toString();
				message = "Deseja salvar a grade de detalhes da tabela " + tabelaDescr + "?";
				mensagem = codigoNovo;
				editConfirmaComDetalhe = new EditConfirmaComDetalhe(tarefa, message, mensagem);
				editConfirmaComDetalhe.showDialog(jFrame);
			}

			// A refusal aborts the rest of the step, with no results line for this table.
			if (swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso) && !editConfirmaComDetalhe.isAlteracoesAutorizadas()) {
				sendMensagem(logEventListener, "Abortado! \n");
				result = false;
				break;
			}

			// Compile and save are separate, and only the save decides erro at this point.
			if (compVlr.salva())
				sendMensagem(logEventListener, "Terminado! \n");
			else {
				sendMensagem(logEventListener, "Falhou! \n");
				if (!swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros))
					result = false;
				erro = true;
			}

			// atualiza o progresso e registra o resultado
			swingWorkerCompilaTabela.jProgressBar.setValue((int)progressTotal);
			resultados.add(new Resultados(erro, "Compilando a grade de detalhes da tabela " + tabelaDescr + " (Novo)..."));
		}
		return result;
	}

	/**
	 * Old detail-grid variant: calls dbo.CompVlr with each table id, with no confirmation.
	 */
	private static boolean compilaTabelaVlrSql(SysConexao sysConexao, HashMap<Integer, String> nameOfTabelaId, HashMap<Integer, Integer> cfopIdOfTabelaId, SwingWorkerCompilaTabela swingWorkerCompilaTabela) {

		boolean erro = false;
		boolean result = true;
		LogEventListener logEventListener = swingWorkerCompilaTabela;

		float progress = progressFator/nameOfTabelaId.size();

		for (int tabelaId: nameOfTabelaId.keySet()) {

			// inicia
			erro = false;

			// incrementa o progressTotal
			progressTotal += progress;

			// verifica se foi cancelado
			if (swingWorkerCompilaTabela.isDone())
				break;

			// obtem os dados da tabela
			int cfopId = cfopIdOfTabelaId.get(tabelaId).intValue();
			String tabelaNome = nameOfTabelaId.get(tabelaId);
			String tabelaDescr = tabelaNome;
			if (cfopId != 0) tabelaDescr += "@" + cfopId;

			// verifica se foi cancelado
			if (swingWorkerCompilaTabela.isDone())
				break;

			// compila as rotina de valores dos campos
			sendMensagem(logEventListener, "Compilando a grade de detalhes da tabela " + tabelaDescr + " ... ");
			// Drops any leftover Comandos table before the call, as every stored-procedure step
			// here does.
			String sql = "IF EXISTS(SELECT * FROM sysobjects WHERE id=OBJECT_ID('Comandos')) \n" +
					"  DROP TABLE Comandos \n" +
					"EXEC dbo.CompVlr ? ";
			if (Sql.executaSQL(sysConexao, sql, new Object[] {Integer.valueOf(tabelaId)}))
				sendMensagem(logEventListener, "Terminado! \n");
			else {
				sendMensagem(logEventListener, "Falhou! \n");
				if (!swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros))
					result = false;
				erro = true;
			}

			// atualiza o progresso e registra o resultado
			swingWorkerCompilaTabela.jProgressBar.setValue((int)progressTotal);
			resultados.add(new Resultados(erro, "Compilando a grade de detalhes da tabela " + tabelaDescr + " ..."));
		}
		return result;
	}

	/**
	 * Compiles the navigation view of each table with CompView and saves the plain view with
	 * salva(false). When CompView also produced Clc code, that is confirmed and saved separately
	 * with salva(true).
	 */
	private static boolean compilaTabelaViewJava(SysConexao sysConexao, HashMap<Integer, String> nameOfTabelaId, HashMap<Integer, Integer> cfopIdOfTabelaId, JFrame jFrame, SwingWorkerCompilaTabela swingWorkerCompilaTabela) {

		boolean erro = false;
		boolean result = true;
		String tarefa = "Compilação da Grade de Navegação";
		String message = null;
		String mensagem = null;
		EditConfirmaComDetalhe editConfirmaComDetalhe = null;
		LogEventListener logEventListener = swingWorkerCompilaTabela;

		// Per-table share of the View step.
		float progress = progressFator/nameOfTabelaId.size();

		for (int tabelaId: nameOfTabelaId.keySet()) {

			// inicia
			erro = false;

			// incrementa o progressTotal
			progressTotal += progress;

			// verifica se foi cancelado
			if (swingWorkerCompilaTabela.isDone())
				break;

			// obtem os dados da tabela
			int cfopId = cfopIdOfTabelaId.get(tabelaId).intValue();
			String tabelaNome = nameOfTabelaId.get(tabelaId);
			String tabelaDescr = tabelaNome;
			if (cfopId != 0) tabelaDescr += "@" + cfopId;

			// verifica se foi cancelado
			if (swingWorkerCompilaTabela.isDone())
				break;

			// compila
			sendMensagem(logEventListener, "Compilando a view de navegação da tabela " + tabelaDescr + " (Novo)... \n");

			// One CompView per table, built from the table id.
			CompView compView = new CompView(sysConexao, tabelaId, logEventListener);
			if (!compView.compila()) {
				sendMensagem(logEventListener, "Falhou! \n");
				if (!swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros))
					result = false;

				// atualiza o progresso e registra o resultado
				swingWorkerCompilaTabela.jProgressBar.setValue((int)progressTotal);
				resultados.add(new Resultados(true, "Compilando a view de navegação da tabela " + tabelaDescr + " (Novo)..."));
				continue;
			} else
				sendMensagem(logEventListener, "Terminado! \n");

			// verifica se foi cancelado
			if (swingWorkerCompilaTabela.isDone())
				break;

			// avisa que está salvando
			sendMensagem(logEventListener, "Salvando a view de navegação da tabela " + tabelaDescr + " (Novo)... \n");

			// exibe a view para confirmação, se passo-a-passo
			if (swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso)) {
				String codigoNovo = compView.getCodigoView().toString();
				message = "Deseja salvar a view da tabela " + tabelaDescr + "?";
				mensagem = codigoNovo;
				editConfirmaComDetalhe = new EditConfirmaComDetalhe(tarefa, message, mensagem);
				editConfirmaComDetalhe.showDialog(jFrame);
			}

			if (swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso) && !editConfirmaComDetalhe.isAlteracoesAutorizadas()) {
				sendMensagem(logEventListener, "Abortado! \n");
				result = false;
				break;
			}

			// salva(false) stores the plain view; a failure marks erro and the Clc part below is
			// still attempted.
			if (compView.salva(false))
				sendMensagem(logEventListener, "Terminado! \n");
			else {
				sendMensagem(logEventListener, "Falhou! \n");
				if (!swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros))
					result = false;
				erro = true;
			}

			// No Clc code ends this table here, before the progress update and the results line
			// below, so only tables with Clc code get a results entry from this method.
			if (compView.getCodigoViewClc() == null)
				continue;

			if (swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso)) {
				String codigoNovo = compView.getCodigoViewClc().toString();
				message = "Deseja salvar a view Clc da tabela " + tabelaDescr + "?";
				mensagem = codigoNovo;
				editConfirmaComDetalhe = new EditConfirmaComDetalhe(tarefa, message, mensagem);
				editConfirmaComDetalhe.showDialog(jFrame);
			}

			if (swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso) && !editConfirmaComDetalhe.isAlteracoesAutorizadas()) {
				sendMensagem(logEventListener, "Abortado! \n");
				result = false;
				break;
			}

			// salva(true) stores the Clc view, after its own confirmation when step by step.
			if (compView.salva(true))
				sendMensagem(logEventListener, "Terminado! \n");
			else {
				sendMensagem(logEventListener, "Falhou! \n");
				if (!swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros))
					result = false;
				erro = true;
			}

			// atualiza o progresso e registra o resultado
			swingWorkerCompilaTabela.jProgressBar.setValue((int)progressTotal);
			resultados.add(new Resultados(erro, "Compilando a view de navegação da tabela " + tabelaDescr + " (Novo)..."));
		}
		return result;
	}

	/**
	 * Old view variant: one batch per table calling dbo.CompView, with extra parameters when the
	 * table has a process type.
	 */
	private static boolean compilaTabelaViewSql(SysConexao sysConexao, HashMap<Integer, String> nameOfTabelaId, HashMap<Integer, Integer> cfopIdOfTabelaId, SwingWorkerCompilaTabela swingWorkerCompilaTabela) {

		boolean erro = false;
		boolean result = true;
		LogEventListener logEventListener = swingWorkerCompilaTabela;

		// Per-table share for the old view step.
		float progress = progressFator/nameOfTabelaId.size();

		for (int tabelaId: nameOfTabelaId.keySet()) {

			// inicia
			erro = false;

			// incrementa o progressTotal
			progressTotal += progress;

			// verifica se foi cancelado
			if (swingWorkerCompilaTabela.isDone())
				break;

			// obtem os dados da tabela
			int cfopId = cfopIdOfTabelaId.get(tabelaId).intValue();
			String tabelaNome = nameOfTabelaId.get(tabelaId);
			String tabelaDescr = tabelaNome;
			if (cfopId != 0) tabelaDescr += "@" + cfopId;

			// verifica se foi cancelado
			if (swingWorkerCompilaTabela.isDone())
				break;

			// compila as rotinas da grade de navegação
			sendMensagem(logEventListener, "Compilando a grade de navegação da tabela " + tabelaDescr + " ... \n");
			String sql = null;
			Object[] parametros = null;
			// A table without a process type is compiled by name alone.
			if (cfopId == 0) {
				sql = "IF EXISTS(SELECT * FROM sysobjects WHERE id=OBJECT_ID('Comandos')) \n" +
						"  DROP TABLE Comandos \n" +
						"EXEC dbo.CompView ? ";
				parametros = new Object[] {tabelaNome};
			} else {
				sql = "IF EXISTS(SELECT * FROM sysobjects WHERE id=OBJECT_ID('Comandos')) \n" +
						"  DROP TABLE Comandos \n" +
						"EXEC dbo.CompView ?, ? \n" +
						"IF EXISTS(SELECT * FROM sysobjects WHERE id=OBJECT_ID('Comandos')) \n" +
						"  DROP TABLE Comandos \n" +
						"EXEC dbo.CompView ?, ?, 1 ";
				// The four parameters fill the placeholders in order: name and id for the plain
				// call, then name and id again for the call with the trailing 1.
				parametros = new Object[] {tabelaNome, Integer.valueOf(cfopId), tabelaNome, Integer.valueOf(cfopId)};
			}
			if (Sql.executaSQL(sysConexao, sql, parametros))
				sendMensagem(logEventListener, "Terminado! \n");
			else {
				sendMensagem(logEventListener, "Falhou! \n");
				if (!swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros))
					result = false;
				erro = true;
			}

			// atualiza o progresso e registra o resultado
			swingWorkerCompilaTabela.jProgressBar.setValue((int)progressTotal);
			resultados.add(new Resultados(erro, "Compilando a grade de navegação da tabela " + tabelaDescr + " ..."));
		}
		return result;
	}

	//
	// Compilação de Processo
	//
	public static void compilaCFOP(SysConexao sysConexao, int cfopId) {
		// Single-id wrapper; the array overload does all the work.
		compilaCFOP(sysConexao, new Integer[] {Integer.valueOf(cfopId)});
	}

	/**
	 * Same flow as compilaTabela but keyed by process type: it reads the process types and their
	 * tables in one join, offers TipoCompCFOP steps, sizes the progress share including the
	 * general routines, and starts SwingWorkerCompilaCfop.
	 */
	public static void compilaCFOP(SysConexao sysConexao, Integer[] cfopIds) {

		// zera os resultados
		resultados.clear();

		progressFator=0;
		progressTotal=0;
		int progressOutros = 0;

		if (cfopIds==null || cfopIds.length==0)
			return;

		// conecta ao banco de dados
		if (sysConexao==null)
			sysConexao = SysConexao.getSysConexao();

		String tarefa = "Compilação de Processo";
		String mensagem;

		// verifica se não tem outro compilação acontecendo no momento
		if (!podeCompilar(sysConexao))
			return;

		//
		// obtem dados do cfop
		//
		HashMap<Integer, String> nameOfCfopId = new HashMap<Integer, String>();  // cfopId , cfopName
		HashMap<Integer, String> nameOfTabelaId = new HashMap<Integer, String>();  // tabelaId , tabelaName
		HashMap<Integer, Integer> cfopIdOfTabelaId = new HashMap<Integer, Integer>();  // tabelaId , cfopId
		// The inner join gives one row per table, and requested process ids without tables produce
		// no row at all.
		String sql = "SELECT CFOP_ID, CFOP, CFOPsTabela_ID, CFOPsTabela FROM CFOPs INNER JOIN CFOPsTabelas ON CFOP_ID=CTCFOPID WHERE CFOP_ID IN(" + Conversion.toLista(cfopIds) + ") ";
		ArrayList<Map<String,Object>> aListOfMap = Sql.readRegistrosToArrayListOfMap(sysConexao, sql, null);
		if (aListOfMap==null) {
			liberaCompilacao(sysConexao);
			return;
		}
		// A process type with several tables puts the same name into nameOfCfopId once per row;
		// the map keeps one entry.
		for (Map<String,Object> map: aListOfMap) {
			int cfopId = (Integer) map.get("CFOP_ID");
			String cfopNome = (String) map.get("CFOP");
			nameOfCfopId.put(cfopId, cfopNome);
			int tabelaId = (Integer) map.get("CFOPsTabela_ID");
			String tabelaNome = (String) map.get("CFOPsTabela");
			nameOfTabelaId.put(tabelaId, tabelaNome);
			// Table-to-process links that later steps use to group tables under their process
			// type.
			cfopIdOfTabelaId.put(tabelaId, cfopId);
		}

		//
		// Obtem as opções de compilação
		//
		// opções
		EditCheckBox editCheckBoxOpcoes = new EditCheckBox();
		editCheckBoxOpcoes.setOptions(TipoCompOpcoes.getOptions());
		mensagem = "Escolha as opções para compilação. \n";
		editCheckBoxOpcoes.setMessage(mensagem);
		editCheckBoxOpcoes.setOptionsSet(TipoCompOpcoes.getOptionsSetup());
		editCheckBoxOpcoes.revalidate();

		// tipo de compilação
		final EditCheckBox editCheckBox = new EditCheckBox();
		// Same three-part dialog as compilaTabela, but with the process step list.
		editCheckBox.setOptions(TipoCompCFOP.getOptions());
		mensagem = "Escolha as rotinas que deseja executar. \n";
		editCheckBox.setMessage(mensagem);

		// botao, opção padrão
		Action actionDefinePadrao = new AbstractAction("Define Opções Padrão") {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				editCheckBox.setOptionsSet(TipoCompCFOP.getOptionsSetup());
				editCheckBox.revalidate();
			}
		};
		JButton jButtonDefinePadrao = new JButton(actionDefinePadrao);

		// painel
		Object[] messages = new Object[] { editCheckBoxOpcoes, jButtonDefinePadrao, editCheckBox };

		// chama o painel
		JOptionPane jOptionPane = new JOptionPane(messages, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		JDialog jDialog = jOptionPane.createDialog(tarefa);
		jDialog.setVisible(true);
		Object result = jOptionPane.getValue();

		// verifica o cancelamento
		if (result==null || result.equals(JOptionPane.CANCEL_OPTION)) {
			liberaCompilacao(sysConexao);
			return;
		}

		// obtem a seleçao
		boolean[] optionsSetOpcoes = editCheckBoxOpcoes.getOptionsSet();
		boolean[] optionsSet = editCheckBox.getOptionsSet();

		// determina a seleção a ser feita
		HashSet<TipoCompOpcoes> tipoCompOpcoes = TipoCompOpcoes.translateOptionsSetup(optionsSetOpcoes);
		HashSet<TipoCompCFOP> tipoCompSelecionados = TipoCompCFOP.translateOptionsSetup(optionsSet);

		// verifica se tem algo selecionado
		if (tipoCompSelecionados.size() == 0) {
			liberaCompilacao(sysConexao);
			return;
		}

		// determina a constante da barra de compilação
		if (tipoCompSelecionados.contains(TipoCompCFOP.CompTabelaSql) || tipoCompSelecionados.contains(TipoCompCFOP.CompTabelaJava)) progressOutros++; // rotina GetValorProc
		// Permits, Insert and the general GetSet routine each take a full share, hence +3 when
		// either GetSet variant is ticked.
		if (tipoCompSelecionados.contains(TipoCompCFOP.CompGetSetSql) || tipoCompSelecionados.contains(TipoCompCFOP.CompGetSetJava)) progressOutros += 3; // rotinas GetSet, GetSetInsert, GetPermits
		if (tipoCompSelecionados.contains(TipoCompCFOP.CompMovElementoIns) || tipoCompSelecionados.contains(TipoCompCFOP.CompMovElementoDel)) progressOutros++; // rotina GetMovElementoClc
		// Example: structure Java, GetSet Java and Calc Java ticked gives 3 + 1 + 3 = 7, so
		// progressFator = 100 / 7 = 14 after integer division.
		progressFator = 100 / (tipoCompSelecionados.size() + progressOutros);

		//
		// Monta a tela de Controle e Resultado
		//
		JFrame jFrame = new JFrame(tarefa);
		jFrame.setPreferredSize(new Dimension(800,600));
		jFrame.setIconImage(SysRuntime.getLogo());
		jFrame.setResizable(true);
		JTextArea jTextArea = new JTextArea();
		JScrollPane jScrollPane = new JScrollPane(jTextArea);
		final JProgressBar jProgressBar = new JProgressBar(1);
		final JTabbedPane jTabbedPane = new JTabbedPane();

		// thread
		final SwingWorkerCompilaCfop swingWorker = new SwingWorkerCompilaCfop(cfopIds, sysConexao, nameOfCfopId, nameOfTabelaId, cfopIdOfTabelaId, tipoCompOpcoes, tipoCompSelecionados, jFrame, jTextArea, jProgressBar, jTabbedPane);

		// botões
		Action actionCancelaFecha = new AbstractAction("Cancela / Fecha") {
			private static final long serialVersionUID = 1L;
			@Override
			public void actionPerformed(ActionEvent e) {
				// The first press cancels; the step methods see isDone at their next check. Any
				// later press closes the frame.
				if (swingWorker.isCancelled() || swingWorker.isDone())
					jFrame.dispose();
				else
					swingWorker.cancel(true);
			}
		};
		JButton jButtonCancelaFecha = new JButton(actionCancelaFecha);

		// painéis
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
		jFrame.setLocationRelativeTo(SysRuntime.getMainFrame());
		jFrame.setVisible(true);

		// inicia a thread
		swingWorker.execute();
	}

	/**
	 * For each process type it compiles the configuration correction, and then the structure
	 * change, of all its tables. Each phase's scripts are joined into one script, confirmed once
	 * in step-by-step mode and run in one executaSQL call. Unlike compilaTabelaJava there is no
	 * trigger phase here.
	 */
	private static boolean compilaCfopTabelaJava(SysConexao sysConexao, HashMap<Integer, String> nameOfCfopId, HashMap<Integer, Integer> cfopIdOfTabelaId, JFrame jFrame, SwingWorkerCompilaCfop swingWorkerCompilaCfop) {

		boolean erro = false;
		boolean result = true;
		String tarefa = "Compilação de Estrutura de Tabelas";
		String message = null;
		String mensagem = null;
		EditConfirmaComDetalhe editConfirmaComDetalhe = null;
		LogEventListener logEventListener = swingWorkerCompilaCfop;

		// Per-process share of the structure step.
		float progress = progressFator/nameOfCfopId.size();

		for (int cfopId: nameOfCfopId.keySet()) {

			// inicia
			erro = false;

			// incrementa o progressTotal
			progressTotal += progress;

			// verifica se foi cancelado
			if (swingWorkerCompilaCfop.isDone())
				break;

			// obtem os dados do cfop
			String cfopNome = nameOfCfopId.get(cfopId);
			String cfopDescr = cfopNome + "(" + cfopId + ")";

			// verifica se foi cancelado
			if (swingWorkerCompilaCfop.isDone())
				break;

			// compila a estrutura de tabelas
			sendMensagem(logEventListener, "Compilando as estruturas das tabelas do tipo de processo " + cfopDescr + " (Novo)... ");

			// verifica se foi cancelado
			if (swingWorkerCompilaCfop.isDone())
				break;

			// compila o código de correção da estrutura de tabelas
			boolean existeCorrecao = false;
			StringBuffer sbCorrecao = new StringBuffer();
			// Visits every table of the run and keeps those linked to this process type.
			for (int tabelaId: cfopIdOfTabelaId.keySet()) {

				// verifica se a tabela é do cfop requerido
				if (cfopIdOfTabelaId.get(tabelaId).intValue() != cfopId)
					continue;

				// adiciona o código de correção da estrutura de tabelas
				CompTabela compTabela = new CompTabela(tabelaId, logEventListener);
				// A fresh CompTabela per table, and only tables that report a correction add their
				// code, so existeCorrecao is true if any table did.
				if (compTabela.compilaCorrecaoConfiguracao()) {
					existeCorrecao = true;
					sbCorrecao.append(compTabela.getCodigoTabela());
				}
			}

			// autoriza o código de correção da estrutura de tabelas
			if (existeCorrecao && swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso)) {
				message = "As correções das configurações das tabelas estão autorizadas?";
				mensagem = sbCorrecao.toString();
				editConfirmaComDetalhe = new EditConfirmaComDetalhe(tarefa, message, mensagem);
				editConfirmaComDetalhe.showDialog(jFrame);
			}

			// executa o código de correção da estrutura de tabelas
			if (existeCorrecao && (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso) || editConfirmaComDetalhe.isAlteracoesAutorizadas())) {
				// The joined correction script runs as one batch; a failure marks the whole
				// process type, not a single table.
				if (Sql.executaSQL(sysConexao, sbCorrecao.toString(), null))
					sendMensagem(logEventListener, "Terminado! \n");
				else {
					sendMensagem(logEventListener, "Falhou! \n");
					if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros))
						result = false;
					erro = true;
				}
			} else if (existeCorrecao) {
				sendMensagem(logEventListener, "Abortado! \n");
				result = false;
				break;
			}

			// verifica se foi cancelado
			if (swingWorkerCompilaCfop.isDone())
				break;

			// compila o código de alteração da estrutura de tabelas
			boolean existeAlteracao = false;
			StringBuffer sbAlteracao = new StringBuffer();
			// A second pass with new CompTabela objects, so the structure compile starts apart
			// from the correction compile above.
			for (int tabelaId: cfopIdOfTabelaId.keySet()) {

				// verifica se a tabela é do cfop requerido
				if (cfopIdOfTabelaId.get(tabelaId).intValue() != cfopId)
					continue;

				// adiciona o código de alteração da estrutura de tabelas
				CompTabela compTabela = new CompTabela(tabelaId, logEventListener);
				// As in the correction pass, only tables whose compile returns true add code.
				if (compTabela.compila()) {
					existeAlteracao = true;
					sbAlteracao.append(compTabela.getCodigoTabela());
				}
			}

			// autoriza o código de alteração da estrutura de tabelas
			if (existeAlteracao && swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso)) {
				message = "As alterações nas estruturas das tabelas estão autorizadas?";
				mensagem = sbAlteracao.toString();
				editConfirmaComDetalhe = new EditConfirmaComDetalhe(tarefa, message, mensagem);
				editConfirmaComDetalhe.showDialog(jFrame);
			}

			// executa o código de alteração da estrutura de tabelas
			if (existeAlteracao && (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso) || editConfirmaComDetalhe.isAlteracoesAutorizadas())) {
				// The joined structure script runs as one batch, after the correction batch.
				if (Sql.executaSQL(sysConexao, sbAlteracao.toString(), null))
					sendMensagem(logEventListener, "Terminado! \n");
				else {
					sendMensagem(logEventListener, "Falhou! \n");
					if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros))
						result = false;
					erro = true;
				}
			} else if (existeAlteracao) {
				sendMensagem(logEventListener, "Abortado! \n");
				result = false;
				break;
			} else
				sendMensagem(logEventListener, "Terminado \n");

			// atualiza o progresso e registra o resultado
			swingWorkerCompilaCfop.jProgressBar.setValue((int)progressTotal);
			// One results line per process type, covering both phases.
			resultados.add(new Resultados(erro, "Compilando as estruturas das tabelas do tipo de processo " + cfopDescr + " (Novo)..."));
		}
		return result;
	}

	/**
	 * Old structure variant: one batch per process type loops over its tables on the server with a
	 * cursor and calls dbo.CompTabela for each one.
	 */
	private static boolean compilaCfopTabelaSql(SysConexao sysConexao, HashMap<Integer, String> nameOfCfopId, SwingWorkerCompilaCfop swingWorkerCompilaCfop) {

		boolean erro = false;
		boolean result = true;
		LogEventListener logEventListener = swingWorkerCompilaCfop;

		float progress = progressFator/nameOfCfopId.size();

		for (int cfopId: nameOfCfopId.keySet()) {

			// inicia
			erro = false;

			// incrementa o progressTotal
			progressTotal += progress;

			// verifica se foi cancelado
			if (swingWorkerCompilaCfop.isDone())
				break;

			// obtem os dados do cfop
			String cfopNome = nameOfCfopId.get(cfopId);
			String cfopDescr = cfopNome + "(" + cfopId + ")";

			// verifica se foi cancelado
			if (swingWorkerCompilaCfop.isDone())
				break;

			// compila as estruturas das tabelas
			sendMensagem(logEventListener, "Compilando as estruturas das tabelas do tipo de processo " + cfopDescr + " (CompTabela)... ");
			// The cursor is LOCAL STATIC, so the table list is fixed when it opens, and Comandos
			// is dropped before each call inside the loop.
			String sql = "DECLARE @CFOPID INT \n" +
					"DECLARE @CFOPsTabelaID INT \n" +
					"DECLARE @CFOPsTabela VARCHAR(30) \n" +
					"SET @CFOPID = ? \n" +
					"DECLARE CFOPsTabelas CURSOR LOCAL STATIC FOR \n" +
					"  SELECT CFOPsTabela_ID, CFOPsTabela FROM CFOPsTabelas \n" +
					"    WHERE CTCFOPID=@CFOPID \n" +
					"OPEN CFOPsTabelas \n" +
					"FETCH NEXT FROM CFOPsTabelas INTO @CFOPsTabelaID, @CFOPsTabela \n" +
					"WHILE @@FETCH_STATUS=0 \n" +
					"  BEGIN \n" +
					"  IF EXISTS(SELECT * FROM sysobjects WHERE id=OBJECT_ID('Comandos')) \n" +
					"    DROP TABLE Comandos \n" +
					"  EXEC dbo.CompTabela @CFOPsTabelaID \n" +
					"  FETCH NEXT FROM CFOPsTabelas INTO @CFOPsTabelaID, @CFOPsTabela \n" +
					"  END \n" +
					"CLOSE CFOPsTabelas \n" +
					"DEALLOCATE CFOPsTabelas ";
			if (Sql.executaSQL(sysConexao, sql, new Object[] {Integer.valueOf(cfopId)}))
				sendMensagem(logEventListener, "Terminado! \n");
			else {
				sendMensagem(logEventListener, "Falhou! \n");
				if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros))
					result = false;
				erro = true;
			}

			// atualiza o progresso e registra o resultado
			swingWorkerCompilaCfop.jProgressBar.setValue((int)progressTotal);
			resultados.add(new Resultados(erro, "Compilando as estruturas das tabelas do tipo de processo " + cfopDescr + " (CompTabela)..."));
		}
		return result;
	}

	/**
	 * Per-process CompGetValorProcCFOP followed by the general CompGetValorProc. Unlike the table
	 * overload, the general routine runs whenever the step is not cancelled, even if every
	 * per-process call failed.
	 */
	private static boolean compilaCfopValorProcSql(SysConexao sysConexao, HashMap<Integer, String> nameOfCfopId, SwingWorkerCompilaCfop swingWorkerCompilaCfop) {

		boolean erro = false;
		boolean result = true;
		LogEventListener logEventListener = swingWorkerCompilaCfop;

		// The +1 gives the general routine its own slice of this step's share.
		float progress = progressFator/(nameOfCfopId.size()+1);

		for (int cfopId: nameOfCfopId.keySet()) {

			// inicia
			erro = false;

			// incrementa o progressTotal
			progressTotal += progress;

			// verifica se foi cancelado
			if (swingWorkerCompilaCfop.isDone())
				break;

			// obtem os dados do cfop
			String cfopNome = nameOfCfopId.get(cfopId);
			String cfopDescr = cfopNome + "(" + cfopId + ")";

			// verifica se foi cancelado
			if (swingWorkerCompilaCfop.isDone())
				break;

			// compila a rotina de obtençao de valores dos campos do tipo de processo
			sendMensagem(logEventListener, "Compilando a rotina de obtenção de valores do tipo de processo " + cfopDescr + " (CompGetValorProc)... ");
			String sql = "DECLARE @CFOPID INT \n" +
					"SET @CFOPID = ? \n" +
					"IF EXISTS(SELECT * FROM sysobjects WHERE id=OBJECT_ID('Comandos')) \n" +
					"  DROP TABLE Comandos \n" +
					"EXEC CompGetValorProcCFOP @CFOPID ";
			// The auto-boxed cfopId fills the single placeholder, which sets @CFOPID.
			if (Sql.executaSQL(sysConexao, sql, new Object[] {cfopId}))
				sendMensagem(logEventListener, "Terminado! \n");
			else {
				sendMensagem(logEventListener, "Falhou! \n");
				if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros))
					result = false;
				erro = true;
			}

			// atualiza o progresso e registra o resultado
			swingWorkerCompilaCfop.jProgressBar.setValue((int)progressTotal);
			resultados.add(new Resultados(erro, "Compilando a rotina de obtenção de valores do tipo de processo " + cfopDescr + " (CompGetValorProc)..."));
		}

		// inicia
		erro = false;

		// incrementa o progressTotal
		progressTotal += progress;

		// verifica se foi cancelado
		if (swingWorkerCompilaCfop.isDone())
			return result;

		// compila a rotina de obtençao de valores dos campos de todos os tipos de processo
		sendMensagem(logEventListener, "Compilando a rotina de obtenção de valores de todos processos (CompGetValorProc)... ");
		// Reached after the loop unless cancelled; its slice was already added to progressTotal
		// above.
		String sql = "IF EXISTS(SELECT * FROM sysobjects WHERE id=OBJECT_ID('Comandos')) \n" +
				"  DROP TABLE Comandos \n" +
				"EXEC CompGetValorProc ";
		if (Sql.executaSQL(sysConexao, sql, null))
			sendMensagem(logEventListener, "Terminado! \n");
		else {
			sendMensagem(logEventListener, "Falhou! \n");
			if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros))
				result = false;
			erro = true;
		}

		// atualiza o progresso e registra o resultado
		swingWorkerCompilaCfop.jProgressBar.setValue((int)progressTotal);
		resultados.add(new Resultados(erro, "Compilando a rotina de obtenção de valores de todos processos (CompGetValorProc)..."));
		return result;
	}

	/**
	 * For each process type it compiles both CompGetSetExec and CompGetSet, then saves both. In
	 * step-by-step mode only CompGetSet's code is shown for approval.
	 */
	private static boolean compilaCfopGetSetXJava(SysConexao sysConexao, HashMap<Integer, String> nameOfCfopId, JFrame jFrame, SwingWorkerCompilaCfop swingWorkerCompilaCfop) {

		boolean erro = false;
		boolean result = true;
		String tarefa = "Compilação de Carga, Descarga, Sincronização e Mapeamento";
		String message = null;
		String mensagem = null;
		EditConfirmaComDetalhe editConfirmaComDetalhe = null;
		LogEventListener logEventListener = swingWorkerCompilaCfop;

		float progress = progressFator/nameOfCfopId.size();

		for (int cfopId: nameOfCfopId.keySet()) {

			// inicia
			erro = false;

			// incrementa o progressTotal
			progressTotal += progress;

			// verifica se foi cancelado
			if (swingWorkerCompilaCfop.isDone())
				break;

			// obtem os dados do cfop
			String cfopNome = nameOfCfopId.get(cfopId);
			String cfopDescr = cfopNome + "(" + cfopId + ")";

			// verifica se foi cancelado
			if (swingWorkerCompilaCfop.isDone())
				break;

			// compila
			sendMensagem(logEventListener, "Compilando a rotina de carga, descarga e sincronização de processos do tipo " + cfopDescr + " (CompGetSetCFOP - Nova)... \n");

			// compila a rotina de carga descarga sincronização de comandos
			CompGetSetExec compGetSetExec = new CompGetSetExec(sysConexao, cfopId, logEventListener);
			// The return values of both compile calls are not checked, so saving is attempted
			// whatever they report.
			compGetSetExec.compila();

			// compila a rotina de carga descarga sincronização
			CompGetSet compGetSet = new CompGetSet(sysConexao, cfopId, logEventListener);
			// Built after CompGetSetExec; both take the same process id and listener.
			compGetSet.compila();

			// exibe a rotina de salvamento de processos para confirmação, se passo-a-passo
			if (swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso)) {
				// Only the CompGetSet script is shown, though approving it also lets the
				// CompGetSetExec save below go ahead.
				String codigoNovo = compGetSet.getCodigoGetSet().toString();
				message = "Deseja salvar a rotina de obtenção e salvamento de processos?";
				mensagem = codigoNovo;
				editConfirmaComDetalhe = new EditConfirmaComDetalhe(tarefa, message, mensagem);
				editConfirmaComDetalhe.showDialog(jFrame);
			}

			if (swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso) && !editConfirmaComDetalhe.isAlteracoesAutorizadas()) {
				sendMensagem(logEventListener, "Abortado! \n");
				result = false;
				break;
			}

			// salva as rotinas
			boolean salvaX = compGetSetExec.salva();
			// Both saves are attempted before any is judged, so a failed first save does not stop
			// the second.
			boolean salva = compGetSet.salva();

			// Four outcomes: both failed, only the Exec save failed, only the GetSet save failed,
			// or both succeeded. Each failure marks erro and clears result unless IgnoraErros is
			// on.
			if (!salvaX && !salva) {
				sendMensagem(logEventListener, "GetSetExecs e GetSet Falharam! \n");
				if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros))
					result = false;
				erro = true;
			} else if (!salvaX) {
				sendMensagem(logEventListener, "GetSetExecs Falhou! \n");
				if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros))
					result = false;
				erro = true;
			} else if (!salva) {
				sendMensagem(logEventListener, "GetSet Falhou! \n");
				if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros))
					result = false;
				erro = true;
			} else
				sendMensagem(logEventListener, "Terminado! \n");

			// atualiza o progresso e registra o resultado
			swingWorkerCompilaCfop.jProgressBar.setValue((int)progressTotal);
			resultados.add(new Resultados(erro, "Compilando a rotina de carga, descarga e sincronização de processos do tipo " + cfopDescr + " (CompGetSetCFOP - Nova)..."));
		}
		return result;
	}

	/**
	 * Old GetSet variant: runs dbo.CompGetSetCFOP once per process type with no confirmation.
	 */
	private static boolean compilaCfopGetSetXSql(SysConexao sysConexao, HashMap<Integer, String> nameOfCfopId, SwingWorkerCompilaCfop swingWorkerCompilaCfop) {

		boolean erro = false;
		boolean result = true;
		LogEventListener logEventListener = swingWorkerCompilaCfop;

		float progress = progressFator/nameOfCfopId.size();

		for (int cfopId: nameOfCfopId.keySet()) {

			// inicia
			erro = false;

			// incrementa o progressTotal
			progressTotal += progress;

			// verifica se foi cancelado
			if (swingWorkerCompilaCfop.isDone())
				break;

			// obtem os dados do cfop
			String cfopNome = nameOfCfopId.get(cfopId);
			String cfopDescr = cfopNome + "(" + cfopId + ")";

			// verifica se foi cancelado
			if (swingWorkerCompilaCfop.isDone())
				break;

			// compila a rotina de carga descarga sincronização
			sendMensagem(logEventListener, "Compilando a rotina de carga, descarga e sincronização de processos do tipo " + cfopDescr + " (CompGetSetCFOP)... ");
			// The process id is moved into @CFOPID before the EXEC, as in the other per-process
			// batches.
			String sql = "DECLARE @CFOPID INT \n" +
					"SET @CFOPID = ? \n" +
					"IF EXISTS(SELECT * FROM sysobjects WHERE id=OBJECT_ID('Comandos')) \n" +
					"  DROP TABLE Comandos \n" +
					"EXEC dbo.CompGetSetCFOP @CFOPID ";
			if (Sql.executaSQL(sysConexao, sql, new Object[] {cfopId}))
				sendMensagem(logEventListener, "Terminado! \n");
			else {
				sendMensagem(logEventListener, "Falhou! \n");
				if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros))
					result = false;
				erro = true;
			}

			// atualiza o progresso e registra o resultado
			swingWorkerCompilaCfop.jProgressBar.setValue((int)progressTotal);
			resultados.add(new Resultados(erro, "Compilando a rotina de carga, descarga e sincronização de processos do tipo " + cfopDescr + " (CompGetSetCFOP)..."));
		}
		return result;
	}

	/**
	 * General permission-rule routine, run once per run. Its share is the whole progressFator,
	 * matching one of the three shares added for GetSet in compilaCFOP.
	 */
	private static boolean compilaCfopGetSetPermitsSql(SysConexao sysConexao, SwingWorkerCompilaCfop swingWorkerCompilaCfop) {

		boolean erro = false;
		boolean result = true;
		LogEventListener logEventListener = swingWorkerCompilaCfop;

		// No division, because there is only one item.
		float progress = progressFator;

		// inicia
		erro = false;

		// incrementa o progressTotal
		progressTotal += progress;

		// verifica se foi cancelado
		if (swingWorkerCompilaCfop.isDone())
			return result;

		// compila a rotina de avaliação de regras de permissão de todos os processos
		sendMensagem(logEventListener, "Compilando a rotina de avaliação de regras de permissão de todos processos (CompGetPermits)... ");
		// No parameters; the procedure serves all process types at once.
		String sql = "IF EXISTS(SELECT * FROM sysobjects WHERE id=OBJECT_ID('Comandos')) \n" +
				"  DROP TABLE Comandos \n" +
				"EXEC dbo.CompGetSetPermits";
		if (Sql.executaSQL(sysConexao, sql, null))
			sendMensagem(logEventListener, "Terminado! \n");
		else {
			sendMensagem(logEventListener, "Falhou! \n");
			if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros))
				result = false;
			erro = true;
		}

		// atualiza o progresso e registra o resultado
		swingWorkerCompilaCfop.jProgressBar.setValue((int)progressTotal);
		resultados.add(new Resultados(erro, "Compilando a rotina de avaliação de regras de permissão de todos processos (CompGetPermits)..."));
		return result;
	}

	/**
	 * General record-insertion routine, run once per run with a full share of the bar.
	 */
	private static boolean compilaCfopGetSetInsertSql(SysConexao sysConexao, SwingWorkerCompilaCfop swingWorkerCompilaCfop) {

		boolean erro = false;
		boolean result = true;
		LogEventListener logEventListener = swingWorkerCompilaCfop;

		float progress = progressFator;

		// inicia
		erro = false;

		// incrementa o progressTotal
		progressTotal += progress;

		// verifica se foi cancelado
		if (swingWorkerCompilaCfop.isDone())
			return result;

		// compila a rotina genérica de inserção de registros em processos
		sendMensagem(logEventListener, "Compilando a rotina de inserção de registros em processos genérica (CompGetSetInsert)... ");
		// Runs with no parameters after the usual Comandos drop.
		String sql = "IF EXISTS(SELECT * FROM sysobjects WHERE id=OBJECT_ID('Comandos')) \n" +
				"  DROP TABLE Comandos \n" +
				"EXEC dbo.CompGetSetInsert";
		if (Sql.executaSQL(sysConexao, sql, null))
			sendMensagem(logEventListener, "Terminado! \n");
		else {
			sendMensagem(logEventListener, "Falhou! \n");
			if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros))
				result = false;
			erro = true;
		}

		// atualiza o progresso e registra o resultado
		swingWorkerCompilaCfop.jProgressBar.setValue((int)progressTotal);
		resultados.add(new Resultados(erro, "Compilando a rotina de inserção de registros em processos genérica (CompGetSetInsert)..."));
		return result;
	}

	/**
	 * General load, unload and sync routine, run once per run after Permits and Insert.
	 */
	private static boolean compilaCfopGetSetSql(SysConexao sysConexao, SwingWorkerCompilaCfop swingWorkerCompilaCfop) {

		boolean erro = false;
		boolean result = true;
		LogEventListener logEventListener = swingWorkerCompilaCfop;

		float progress = progressFator;

		// inicia
		erro = false;

		// incrementa o progressTotal
		progressTotal += progress;

		// verifica se foi cancelado
		if (swingWorkerCompilaCfop.isDone())
			return result;

		// compila a rotina genérica de carga, descarga e sincronização de processos
		sendMensagem(logEventListener, "Compilando a rotina de carga, descarga e sincronização de processos genéricos (CompGetSet)... ");
		// Third of the three routines that compilaCFOP counted as extra shares for the GetSet
		// steps.
		String sql = "IF EXISTS(SELECT * FROM sysobjects WHERE id=OBJECT_ID('Comandos')) \n" +
				"  DROP TABLE Comandos \n" +
				"EXEC dbo.CompGetSet ";
		if (Sql.executaSQL(sysConexao, sql, null))
			sendMensagem(logEventListener, "Terminado! \n");
		else {
			sendMensagem(logEventListener, "Falhou! \n");
			if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros))
				result = false;
			erro = true;
		}

		// atualiza o progresso e registra o resultado
		swingWorkerCompilaCfop.jProgressBar.setValue((int)progressTotal);
		resultados.add(new Resultados(erro, "Compilando a rotina de carga, descarga e sincronização de processos genéricos (CompGetSet)..."));
		return result;
	}

	/**
	 * Compiles the field rules of each process type with CompCalc by process id, confirms them in
	 * step-by-step mode and saves them. A failed compile is recorded and skipped, and a refusal
	 * ends the step.
	 */
	private static boolean compilaCfopCalcJava(SysConexao sysConexao, HashMap<Integer, String> nameOfCfopId, JFrame jFrame, SwingWorkerCompilaCfop swingWorkerCompilaCfop) {

		boolean erro = false;
		boolean result = true;
		String tarefa = "Compilação de Regras de Campo";
		String message = null;
		String mensagem = null;
		EditConfirmaComDetalhe editConfirmaComDetalhe = null;
		LogEventListener logEventListener = swingWorkerCompilaCfop;

		float progress = progressFator/nameOfCfopId.size();

		for (int cfopId: nameOfCfopId.keySet()) {

			// inicia
			erro = false;

			// incrementa o progressTotal
			progressTotal += progress;

			// verifica se foi cancelado
			if (swingWorkerCompilaCfop.isDone())
				break;

			// obtem os dados do cfop
			String cfopNome = nameOfCfopId.get(cfopId);
			String cfopDescr = cfopNome + "(" + cfopId + ")";

			// verifica se foi cancelado
			if (swingWorkerCompilaCfop.isDone())
				break;

			// compila
			sendMensagem(logEventListener, "Compilando a rotina de cálculo das regras dos campos dos processo do tipo " + cfopDescr + " (CompCalcCFOP) - Novo... \n");

			// Always built by process id here, because every key of nameOfCfopId is a real process
			// type from the join query.
			CompCalc compCalc = new CompCalc(sysConexao, cfopId, logEventListener);
			if (!compCalc.compila()) {
				sendMensagem(logEventListener, "Falhou! \n");
				if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros))
					result = false;

				// atualiza o progresso e registra o resultado
				swingWorkerCompilaCfop.jProgressBar.setValue((int)progressTotal);
				resultados.add(new Resultados(true, "Compilando a rotina de cálculo das regras dos campos dos processo do tipo " + cfopDescr + " (CompCalcCFOP) - Novo..."));
				continue;
			} else
				sendMensagem(logEventListener, "Terminado! \n");

			// verifica se foi cancelado
			if (swingWorkerCompilaCfop.isDone())
				break;

			// exibe as rotinas de calculos para confirmação, se passo-a-passo
			if (swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso)) {

				// avisa que está salvando
				sendMensagem(logEventListener, "Salvando a rotina de cálculo das regras dos campos dos processo do tipo " + cfopDescr + " (CompCalcCFOP) - Novo... \n");

				// In this method the Salvando message is only logged in step-by-step mode, just
				// before the confirmation dialog.
				String codigoNovo = compCalc.getCodigoCalc().toString();
				message = "Deseja salvar a rotina de cálculo das regras dos campos?";
				mensagem = codigoNovo;
				editConfirmaComDetalhe = new EditConfirmaComDetalhe(tarefa, message, mensagem);
				editConfirmaComDetalhe.showDialog(jFrame);
			}

			if (swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso) && !editConfirmaComDetalhe.isAlteracoesAutorizadas()) {
				sendMensagem(logEventListener, "Abortado! \n");
				result = false;
				break;
			}

			// A successful save records erro, which is still false here, and continues, so the
			// code below only runs after a failed save.
			if (compCalc.salva()) {
				sendMensagem(logEventListener, "Terminado! \n");

				// atualiza o progresso e registra o resultado
				swingWorkerCompilaCfop.jProgressBar.setValue((int)progressTotal);
				// Written with erro, which at this point is always false since nothing in the loop
				// sets it.
				resultados.add(new Resultados(erro, "Compilando a rotina de cálculo das regras dos campos dos processo do tipo " + cfopDescr + " (CompCalcCFOP) - Novo..."));
				continue;
			} else {
				sendMensagem(logEventListener, "Falhou! \n");
				if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros))
					result = false;
			}

			// atualiza o progresso e registra o resultado
			swingWorkerCompilaCfop.jProgressBar.setValue((int)progressTotal);
			// Reached only after a failed save, so the entry is written as an error directly.
			resultados.add(new Resultados(true, "Compilando a rotina de cálculo das regras dos campos dos processo do tipo " + cfopDescr + " (CompCalcCFOP) - Novo..."));
		}
		return result;
	}

	/**
	 * Old Calc variant: per process type it runs dbo.CompCalcCFOP and then the general
	 * dbo.CompCalc in one batch.
	 */
	private static boolean compilaCfopCalcSql(SysConexao sysConexao, HashMap<Integer, String> nameOfCfopId, SwingWorkerCompilaCfop swingWorkerCompilaCfop) {

		boolean erro = false;
		boolean result = true;
		LogEventListener logEventListener = swingWorkerCompilaCfop;

		float progress = progressFator/nameOfCfopId.size();

		for (int cfopId: nameOfCfopId.keySet()) {

			// inicia
			erro = false;

			// incrementa o progressTotal
			progressTotal += progress;

			// verifica se foi cancelado
			if (swingWorkerCompilaCfop.isDone())
				break;

			// obtem os dados do cfop
			String cfopNome = nameOfCfopId.get(cfopId);
			String cfopDescr = cfopNome + "(" + cfopId + ")";

			// verifica se foi cancelado
			if (swingWorkerCompilaCfop.isDone())
				break;

			// compila as rotina de cálculo dos campos
			sendMensagem(logEventListener, "Compilando a rotina de cálculo das regras dos campos dos processos do tipo " + cfopDescr + " (CompCalcCFOP) - Antigo... ");
			// The general dbo.CompCalc is repeated once per process type, because it sits inside
			// each process's batch.
			String sql = "DECLARE @CFOPID INT \n" +
					"SET @CFOPID = ? \n" +
					"IF EXISTS(SELECT * FROM sysobjects WHERE id=OBJECT_ID('Comandos')) \n" +
					"  DROP TABLE Comandos \n" +
					"EXEC dbo.CompCalcCFOP @CFOPID \n" +
					"IF EXISTS(SELECT * FROM sysobjects WHERE id=OBJECT_ID('Comandos')) \n" +
					"  DROP TABLE Comandos \n" +
					"EXEC dbo.CompCalc ";
			if (Sql.executaSQL(sysConexao, sql, new Object[] {cfopId}))
				sendMensagem(logEventListener, "Terminado! \n");
			else {
				sendMensagem(logEventListener, "Falhou! \n");
				if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros))
					result = false;
				erro = true;
			}

			// atualiza o progresso e registra o resultado
			swingWorkerCompilaCfop.jProgressBar.setValue((int)progressTotal);
			resultados.add(new Resultados(erro, "Compilando a rotina de cálculo das regras dos campos dos processos do tipo " + cfopDescr + " (CompCalcCFOP) - Antigo..."));
		}
		return result;
	}

	/**
	 * For each process type it compiles the copy routines toward every process type listed as its
	 * copy in CFOPsCopias, using a server-side cursor.
	 */
	private static boolean compilaCfopCopiaSql(SysConexao sysConexao, HashMap<Integer, String> nameOfCfopId, SwingWorkerCompilaCfop swingWorkerCompilaCfop) {

		boolean erro = false;
		boolean result = true;
		LogEventListener logEventListener = swingWorkerCompilaCfop;

		float progress = progressFator/nameOfCfopId.size();

		for (int cfopId: nameOfCfopId.keySet()) {

			// inicia
			erro = false;

			// incrementa o progressTotal
			progressTotal += progress;

			// verifica se foi cancelado
			if (swingWorkerCompilaCfop.isDone())
				break;

			// obtem dados do cfop
			String cfopNome = nameOfCfopId.get(cfopId);
			String cfopDescr = cfopNome + "(" + cfopId + ")";

			// verifica se foi cancelado
			if (swingWorkerCompilaCfop.isDone())
				break;

			// compila a rotina de copia
			sendMensagem(logEventListener, "Compilando a rotina de cópia de processos do tipo " + cfopDescr + " (CompCopiaCFOP)... ");
			// A process type with no copy rows runs an empty cursor loop, and the batch then
			// counts as success.
			String sql = "DECLARE @CFOPID INT \n" +
					"DECLARE @CFOPCopiaID INT \n" +
					"SET @CFOPID = ? \n" +
					"DECLARE CFOPsCopias CURSOR LOCAL STATIC FOR \n" +
					"  SELECT CCCFOPCopiaID FROM CFOPsCopias \n" +
					"    WHERE CCCFOPOriginalID=@CFOPID \n" +
					"OPEN CFOPsCopias \n" +
					"FETCH NEXT FROM CFOPsCopias INTO @CFOPCopiaID \n" +
					"WHILE @@FETCH_STATUS=0 \n" +
					"  BEGIN \n" +
					"  IF EXISTS(SELECT * FROM sysobjects WHERE id=OBJECT_ID('Comandos')) \n" +
					"    DROP TABLE Comandos \n" +
					"  EXEC CompCopiaCFOP @CFOPID, @CFOPCopiaID \n" +
					"  FETCH NEXT FROM CFOPsCopias INTO @CFOPCopiaID \n" +
					"  END \n" +
					"CLOSE CFOPsCopias \n" +
					"DEALLOCATE CFOPsCopias ";
			if (Sql.executaSQL(sysConexao, sql, new Object[] {cfopId}))
				sendMensagem(logEventListener, "Terminado! \n");
			else {
				sendMensagem(logEventListener, "Falhou! \n");
				if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros))
					result = false;
				erro = true;
			}

			// atualiza o progresso e registra o resultado
			swingWorkerCompilaCfop.jProgressBar.setValue((int)progressTotal);
			resultados.add(new Resultados(erro, "Compilando a rotina de cópia de processos do tipo " + cfopDescr + " (CompCopiaCFOP)..."));
		}
		return result;
	}

	/**
	 * Per-process CompMovElementoInsCFOP followed by the general CompMovElementoIns. The general
	 * routine runs whenever the step is not cancelled.
	 */
	private static boolean compilaCfopMovElementoInsSql(SysConexao sysConexao, HashMap<Integer, String> nameOfCfopId, SwingWorkerCompilaCfop swingWorkerCompilaCfop) {

		boolean erro = false;
		boolean result = true;
		LogEventListener logEventListener = swingWorkerCompilaCfop;

		// The +1 gives the general insertion routine a slice of this step's share: progressFator
		// 14 with 1 process type gives 7 per call.
		float progress = progressFator/(nameOfCfopId.size()+1);

		for (int cfopId: nameOfCfopId.keySet()) {

			// inicia
			erro = false;

			// incrementa o progressTotal
			progressTotal += progress;

			// verifica se foi cancelado
			if (swingWorkerCompilaCfop.isDone())
				break;

			// obtem os dados do cfop
			String cfopNome = nameOfCfopId.get(cfopId);
			String cfopDescr = cfopNome + "(" + cfopId + ")";

			// verifica se foi cancelado
			if (swingWorkerCompilaCfop.isDone())
				break;

			// compila a rotina de inserção de elementos do tipo de processo
			sendMensagem(logEventListener, "Compilando a rotina de inserção de elementos em processos do tipo " + cfopDescr + " (CompCompMovElementoInsCFOP)... ");
			String sql = "DECLARE @CFOPID INT \n" +
					"SET @CFOPID = ? \n" +
					"IF EXISTS(SELECT * FROM sysobjects WHERE id=OBJECT_ID('Comandos')) \n" +
					"  DROP TABLE Comandos \n" +
					"EXEC dbo.CompMovElementoInsCFOP @CFOPID ";
			if (Sql.executaSQL(sysConexao, sql, new Object[] {Integer.valueOf(cfopId)}))
				sendMensagem(logEventListener, "Terminado! \n");
			else {
				sendMensagem(logEventListener, "Falhou! \n");
				if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros))
					result = false;
				erro = true;
			}

			// atualiza o progresso e registra o resultado
			swingWorkerCompilaCfop.jProgressBar.setValue((int)progressTotal);
			resultados.add(new Resultados(erro, "Compilando a rotina de inserção de elementos em processos do tipo " + cfopDescr + " (CompCompMovElementoInsCFOP)..."));
		}

		// inicia
		erro = false;

		// incrementa o progressTotal
		progressTotal += progress;

		// verifica se foi cancelado
		if (swingWorkerCompilaCfop.isDone())
			return result;

		// compila a rotina de inserção de elementos de qualquer tipo de processo
		sendMensagem(logEventListener, "Compilando a rotina de inserção de elementos em qualquer tipo de processo (CompCompMovElementoIns)... ");
		// General insertion routine, after all per-process calls.
		String sql = "IF EXISTS(SELECT * FROM sysobjects WHERE id=OBJECT_ID('Comandos')) \n" +
				"  DROP TABLE Comandos \n" +
				"EXEC dbo.CompMovElementoIns ";
		if (Sql.executaSQL(sysConexao, sql, null))
			sendMensagem(logEventListener, "Terminado! \n");
		else {
			sendMensagem(logEventListener, "Falhou! \n");
			if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros))
				result = false;
			erro = true;
		}

		// atualiza o progresso e registra o resultado
		swingWorkerCompilaCfop.jProgressBar.setValue((int)progressTotal);
		resultados.add(new Resultados(erro, "Compilando a rotina de inserção de elementos em qualquer tipo de processo (CompCompMovElementoIns)..."));
		return result;
	}

	/**
	 * Mirror of the insertion step for deletion: per-process CompMovElementoDelCFOP, then the
	 * general CompMovElementoDel.
	 */
	private static boolean compilaCfopMovElementoDelSql(SysConexao sysConexao, HashMap<Integer, String> nameOfCfopId, SwingWorkerCompilaCfop swingWorkerCompilaCfop) {

		boolean erro = false;
		boolean result = true;
		LogEventListener logEventListener = swingWorkerCompilaCfop;

		float progress = progressFator/(nameOfCfopId.size()+1);

		for (int cfopId: nameOfCfopId.keySet()) {

			// inicia
			erro = false;

			// incrementa o progressTotal
			progressTotal += progress;

			// verifica se foi cancelado
			if (swingWorkerCompilaCfop.isDone())
				break;

			// obtem os dados do cfop
			String cfopNome = nameOfCfopId.get(cfopId);
			String cfopDescr = cfopNome + "(" + cfopId + ")";

			// compila a rotina de exclusão de elementos do tipo de processo
			sendMensagem(logEventListener, "Compilando a rotina de exclusão de elementos de processos do tipo " + cfopDescr + " (CompCompMovElementoDelCFOP)... ");
			String sql = "DECLARE @CFOPID INT \n" +
					"SET @CFOPID = ? \n" +
					"IF EXISTS(SELECT * FROM sysobjects WHERE id=OBJECT_ID('Comandos')) \n" +
					"  DROP TABLE Comandos \n" +
					"EXEC dbo.CompMovElementoDelCFOP @CFOPID";
			if (Sql.executaSQL(sysConexao, sql, new Object[] {Integer.valueOf(cfopId)}))
				sendMensagem(logEventListener, "Terminado! \n");
			else {
				sendMensagem(logEventListener, "Falhou! \n");
				if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros))
					result = false;
				erro = true;
			}

			// atualiza o progresso e registra o resultado
			swingWorkerCompilaCfop.jProgressBar.setValue((int)progressTotal);
			resultados.add(new Resultados(erro, "Compilando a rotina de exclusão de elementos de processos do tipo " + cfopDescr + " (CompCompMovElementoDelCFOP)..."));
		}

		// inicia
		erro = false;

		// incrementa o progressTotal
		progressTotal += progress;

		// verifica se foi cancelado
		if (swingWorkerCompilaCfop.isDone())
			return result;

		// compila a rotina de exclusão de elementos de qualquer tipo de processo
		sendMensagem(logEventListener, "Compilando a rotina de exclusão de elementos de qualquer tipo de processo (CompCompMovElementoDel)... ");
		// General deletion routine, reached unless the step was cancelled.
		String sql = "IF EXISTS(SELECT * FROM sysobjects WHERE id=OBJECT_ID('Comandos')) \n" +
				"  DROP TABLE Comandos \n" +
				"EXEC dbo.CompMovElementoDel ";
		if (Sql.executaSQL(sysConexao, sql, null))
			sendMensagem(logEventListener, "Terminado! \n");
		else {
			sendMensagem(logEventListener, "Falhou! \n");
			if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros))
				result = false;
			erro = true;
		}

		// atualiza o progresso e registra o resultado
		swingWorkerCompilaCfop.jProgressBar.setValue((int)progressTotal);
		resultados.add(new Resultados(erro, "Compilando a rotina de exclusão de elementos de qualquer tipo de processo (CompCompMovElementoDel)..."));
		return result;
	}

	/**
	 * Routine for reading the elements of loaded processes, compiled once when either element step
	 * was ticked. It takes a full share of the bar.
	 */
	private static boolean compilaCfopGetMovElementosClcSql(SysConexao sysConexao, SwingWorkerCompilaCfop swingWorkerCompilaCfop) {

		boolean erro = false;
		boolean result = true;
		LogEventListener logEventListener = swingWorkerCompilaCfop;

		// One item, so the whole share is used at once.
		float progress = progressFator;

		// inicia
		erro = false;

		// incrementa o progressTotal
		progressTotal += progress;

		// verifica se foi cancelado
		if (swingWorkerCompilaCfop.isDone())
			return result;

		// compila a rotina de obtenção de elementos de processos carregados
		sendMensagem(logEventListener, "Compilando a rotina de obtenção de elementos de processos carregados (CompGetMovElementoClc)... ");
		// No parameters; it runs after both element steps have finished.
		String sql = "IF EXISTS(SELECT * FROM sysobjects WHERE id=OBJECT_ID('Comandos')) \n" +
				"  DROP TABLE Comandos \n" +
				"EXEC dbo.CompGetMovElementosClc ";
		if (Sql.executaSQL(sysConexao, sql, null))
			sendMensagem(logEventListener, "Terminado! \n");
		else {
			sendMensagem(logEventListener, "Falhou! \n");
			if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros))
				result = false;
			erro = true;
		}

		// atualiza o progresso e registra o resultado
		swingWorkerCompilaCfop.jProgressBar.setValue((int)progressTotal);
		resultados.add(new Resultados(erro, "Compilando a rotina de obtenção de elementos de processos carregados (CompGetMovElementoClc)..."));
		return result;
	}

	/**
	 * Loops over the requested process ids and, for each, over every table of the run, keeping
	 * only tables linked to that process. Each kept table gets the same compile, confirm and save
	 * sequence as compilaTabelaVlrJava.
	 */
	private static boolean compilaCfopVlrJava(SysConexao sysConexao, Integer[] cfopIds, HashMap<Integer, String> nameOfTabelaId, HashMap<Integer, Integer> cfopIdOfTabelaId, JFrame jFrame, SwingWorkerCompilaCfop swingWorkerCompilaCfop) {

		boolean erro = false;
		boolean result = true;
		String tarefa = "Compilação da Grade de Detalhes";
		String message = null;
		String mensagem = null;
		EditConfirmaComDetalhe editConfirmaComDetalhe = null;
		LogEventListener logEventListener = swingWorkerCompilaCfop;

		for (int cfopId: cfopIds) {

			// verifica se foi cancelado
			if (swingWorkerCompilaCfop.isDone())
				break;

			// Slice per inner iteration, skipped tables included: progressFator 10, 2 ids and 5
			// tables give 1 per iteration, 5 per id and 10 in total.
			float progress = progressFator/cfopIds.length/cfopIdOfTabelaId.size();

			// Walks the whole table map for each process id; the link test below filters it down
			// to this process.
			for (int tabelaId: cfopIdOfTabelaId.keySet()) {

				// inicia
				erro = false;

				// incrementa o progressTotal
				progressTotal += progress;

				// verifica se foi cancelado
				if (swingWorkerCompilaCfop.isDone())
					break;

				// verifica se a tabela é do cfop requerido
				if (cfopIdOfTabelaId.get(tabelaId).intValue() != cfopId)
					continue;

				// obtem dados tabela
				String tabelaNome = nameOfTabelaId.get(tabelaId);
				String tabelaDescr = tabelaNome;
				if (cfopId != 0) tabelaDescr += "@" + cfopId;

				// verifica se foi cancelado
				if (swingWorkerCompilaCfop.isDone())
					break;

				// compila
				sendMensagem(logEventListener, "Compilando a grade de detalhe da tabela " + tabelaDescr + " (Novo)... \n");

				// CompVlr is built from the table id, as on the table path.
				CompVlr compVlr = new CompVlr(sysConexao, tabelaId, logEventListener);
				if (!compVlr.compila()) {
					sendMensagem(logEventListener, "Falhou! \n");
					if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros))
						result = false;

					// atualiza o progresso e registra o resultado
					swingWorkerCompilaCfop.jProgressBar.setValue((int)progressTotal);
					resultados.add(new Resultados(true, "Compilando a grade de detalhe da tabela " + tabelaDescr + " (Novo)..."));
					continue;
				} else
					sendMensagem(logEventListener, "Terminado! \n");

				// verifica se foi cancelado
				if (swingWorkerCompilaCfop.isDone())
					break;

				// avisa que está salvando
				sendMensagem(logEventListener, "Salvando a grade de detalhe da tabela " + tabelaDescr + " (Novo)... \n");

				// exibe as rotinas da grade de detalhes para confirmação, se passo-a-passo
				if (swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso)) {
					String codigoNovo = compVlr.getCodigoVlr().toString();
					message = "Deseja salvar a procedure da tabela " + tabelaNome + "?";
					mensagem = codigoNovo;
					editConfirmaComDetalhe = new EditConfirmaComDetalhe(tarefa, message, mensagem);
					editConfirmaComDetalhe.showDialog(jFrame);
				}

				if (swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso) && !editConfirmaComDetalhe.isAlteracoesAutorizadas()) {
					sendMensagem(logEventListener, "Abortado! \n");
					result = false;
					// This break leaves only the table loop. The outer loop goes on with the next
					// process id, and result false then stops the run once this method returns.
					break;
				}

				if (compVlr.salva())
					sendMensagem(logEventListener, "Terminado! \n");
				else {
					sendMensagem(logEventListener, "Falhou! \n");
					if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros))
						result = false;
					erro = true;
				}

				// atualiza o progresso e registra o resultado
				swingWorkerCompilaCfop.jProgressBar.setValue((int)progressTotal);
				// One results line per table that reached the save.
				resultados.add(new Resultados(erro, "Compilando a grade de detalhe da tabela " + tabelaDescr + " (Novo)..."));
			}
		}
		return result;
	}

	/**
	 * Old detail-grid variant: a cursor batch per process type calls dbo.CompVlr for each of its
	 * tables.
	 */
	private static boolean compilaCfopVlrSql(SysConexao sysConexao, HashMap<Integer, String> nameOfCfopId, SwingWorkerCompilaCfop swingWorkerCompilaCfop) {

		boolean erro = false;
		boolean result = true;
		LogEventListener logEventListener = swingWorkerCompilaCfop;

		float progress = progressFator/nameOfCfopId.size();

		for (int cfopId: nameOfCfopId.keySet()) {

			// inicia
			erro = false;

			// incrementa o progressTotal
			progressTotal += progress;

			// verifica se foi cancelado
			if (swingWorkerCompilaCfop.isDone())
				break;

			// obtem os dados do cfop
			String cfopNome = nameOfCfopId.get(cfopId);
			String cfopDescr = cfopNome + "(" + cfopId + ")";

			// verifica se foi cancelado
			if (swingWorkerCompilaCfop.isDone())
				break;

			// compila as rotina de valores dos campos
			sendMensagem(logEventListener, "Compilando as rotinas de apresentação de dados na grade de detalhes de processos do tipo " + cfopDescr + " (CompVlr)... ");
			// The cursor reads the table ids of the process on the server, so the table map is not
			// needed here.
			String sql = "DECLARE @CFOPID INT \n" +
					"DECLARE @CFOPsTabelaID INT \n" +
					"SET @CFOPID = ? \n" +
					"DECLARE CFOPsTabelas CURSOR LOCAL STATIC FOR \n" +
					"  SELECT CFOPsTabela_ID FROM CFOPsTabelas \n" +
					"    WHERE CTCFOPID=@CFOPID \n" +
					"OPEN CFOPsTabelas \n" +
					"FETCH NEXT FROM CFOPsTabelas INTO @CFOPsTabelaID \n" +
					"WHILE @@FETCH_STATUS=0 \n" +
					"  BEGIN \n" +
					"  IF EXISTS(SELECT * FROM sysobjects WHERE id=OBJECT_ID('Comandos')) \n" +
					"    DROP TABLE Comandos \n" +
					"  EXEC dbo.CompVlr @CFOPsTabelaID \n" +
					"  FETCH NEXT FROM CFOPsTabelas INTO @CFOPsTabelaID \n" +
					"  END \n" +
					"CLOSE CFOPsTabelas \n" +
					"DEALLOCATE CFOPsTabelas ";
			if (Sql.executaSQL(sysConexao, sql, new Object[] { Integer.valueOf(cfopId) }))
				sendMensagem(logEventListener, "Terminado! \n");
			else {
				sendMensagem(logEventListener, "Falhou! \n");
				if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros))
					result = false;
				erro = true;
			}

			// atualiza o progresso e registra o resultado
			swingWorkerCompilaCfop.jProgressBar.setValue((int)progressTotal);
			resultados.add(new Resultados(erro, "Compilando as rotinas de apresentação de dados na grade de detalhes de processos do tipo " + cfopDescr + " (CompVlr)..."));
		}
		return result;
	}

	/**
	 * Process-path version of compilaTabelaViewJava, with the same outer loop over ids, inner loop
	 * over all tables and slice arithmetic as compilaCfopVlrJava.
	 */
	private static boolean compilaCfopViewJava(SysConexao sysConexao, Integer[] cfopIds, HashMap<Integer, String> nameOfTabelaId, HashMap<Integer, Integer> cfopIdOfTabelaId, JFrame jFrame, SwingWorkerCompilaCfop swingWorkerCompilaCfop) {

		boolean erro = false;
		boolean result = true;
		String tarefa = "Compilação da Grade de Navegação";
		String message = null;
		String mensagem = null;
		EditConfirmaComDetalhe editConfirmaComDetalhe = null;
		LogEventListener logEventListener = swingWorkerCompilaCfop;

		for (int cfopId: cfopIds) {

			// verifica se foi cancelado
			if (swingWorkerCompilaCfop.isDone())
				break;

			// Same slice formula as the detail-grid step, spreading one share evenly over every id
			// and table pair.
			float progress = progressFator/cfopIds.length/cfopIdOfTabelaId.size();

			for (int tabelaId: cfopIdOfTabelaId.keySet()) {

				// inicia
				erro = false;

				// incrementa o progressTotal
				progressTotal += progress;

				// verifica se foi cancelado
				if (swingWorkerCompilaCfop.isDone())
					break;

				// verifica se a tabela é do cfop requerido
				if (cfopIdOfTabelaId.get(tabelaId).intValue() != cfopId)
					continue;

				// obtem dados tabela
				String tabelaNome = nameOfTabelaId.get(tabelaId);
				String tabelaDescr = tabelaNome;
				if (cfopId != 0) tabelaDescr += "@" + cfopId;

				// verifica se foi cancelado
				if (swingWorkerCompilaCfop.isDone())
					break;

				// compila
				sendMensagem(logEventListener, "Compilando a view de navegação da tabela " + tabelaDescr + " (Novo)... \n");

				// One CompView per table linked to the current process id.
				CompView compView = new CompView(sysConexao, tabelaId, logEventListener);
				if (!compView.compila()) {
					sendMensagem(logEventListener, "Falhou! \n");
					if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros))
						result = false;

					// atualiza o progresso e registra o resultado
					swingWorkerCompilaCfop.jProgressBar.setValue((int)progressTotal);
					resultados.add(new Resultados(true, "Compilando a view de navegação da tabela " + tabelaDescr + " (Novo)..."));
					continue;
				} else
					sendMensagem(logEventListener, "Terminado! \n");

				// verifica se foi cancelado
				if (swingWorkerCompilaCfop.isDone())
					break;

				// avisa que está salvando
				sendMensagem(logEventListener, "Salvando a view de navegação da tabela " + tabelaDescr + " (Novo)... \n");

				// exibe a view para confirmação, se passo-a-passo
				if (swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso)) {
					String codigoNovo = compView.getCodigoView().toString();
					message = "Deseja salvar a view da tabela " + tabelaNome + "?";
					mensagem = codigoNovo;
					editConfirmaComDetalhe = new EditConfirmaComDetalhe(tarefa, message, mensagem);
					editConfirmaComDetalhe.showDialog(jFrame);
				}

				if (swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso) && !editConfirmaComDetalhe.isAlteracoesAutorizadas()) {
					sendMensagem(logEventListener, "Abortado! \n");
					result = false;
					break;
				}

				if (compView.salva(false))
					sendMensagem(logEventListener, "Terminado! \n");
				else {
					sendMensagem(logEventListener, "Falhou! \n");
					if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros))
						result = false;
					erro = true;
				}

				// Tables with no Clc code continue here, skipping the progress update and the
				// results line below, exactly as on the table path.
				if (compView.getCodigoViewClc() == null)
					continue;

				if (swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso)) {
					String codigoNovo = compView.getCodigoViewClc().toString();
					message = "Deseja salvar a view Clc da tabela " + tabelaNome + "?";
					mensagem = codigoNovo;
					editConfirmaComDetalhe = new EditConfirmaComDetalhe(tarefa, message, mensagem);
					editConfirmaComDetalhe.showDialog(jFrame);
				}

				if (swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso) && !editConfirmaComDetalhe.isAlteracoesAutorizadas()) {
					sendMensagem(logEventListener, "Abortado! \n");
					result = false;
					break;
				}

				// Stores the Clc view after its own confirmation; a failure marks the table's
				// erro.
				if (compView.salva(true))
					sendMensagem(logEventListener, "Terminado! \n");
				else {
					sendMensagem(logEventListener, "Falhou! \n");
					if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros))
						result = false;
					erro = true;
				}

				// atualiza o progresso e registra o resultado
				swingWorkerCompilaCfop.jProgressBar.setValue((int)progressTotal);
				resultados.add(new Resultados(erro, "Compilando a view de navegação da tabela " + tabelaDescr + " (Novo)..."));
			}
		}
		return result;
	}

	/**
	 * Old view variant: a cursor over the tables of each process type runs dbo.CompView twice per
	 * table, the second time with the flag 1.
	 */
	private static boolean compilaCfopViewSql(SysConexao sysConexao, HashMap<Integer, String> nameOfCfopId, SwingWorkerCompilaCfop swingWorkerCompilaCfop) {

		boolean erro = false;
		boolean result = true;
		LogEventListener logEventListener = swingWorkerCompilaCfop;

		float progress = progressFator/nameOfCfopId.size();

		for (int cfopId: nameOfCfopId.keySet()) {

			// inicia
			erro = false;

			// incrementa o progressTotal
			progressTotal += progress;

			// verifica se foi cancelado
			if (swingWorkerCompilaCfop.isDone())
				break;

			// obtem os dados do cfop
			String cfopNome = nameOfCfopId.get(cfopId);
			String cfopDescr = cfopNome + "(" + cfopId + ")";

			// verifica se foi cancelado
			if (swingWorkerCompilaCfop.isDone())
				break;

			// compila as rotinas da grade de navegação
			sendMensagem(logEventListener, "Compilando as rotinas de apresentação de dados na grade de navegação de processos do tipo " + cfopDescr + " (CompView)... ");
			// The cursor also fetches the table name, because dbo.CompView is called with the name
			// and the process id.
			String sql = "DECLARE @CFOPID INT \n" +
					"DECLARE @CFOPsTabelaID INT \n" +
					"DECLARE @CFOPsTabela VARCHAR(30) \n" +
					"SET @CFOPID = ? \n" +
					"DECLARE CFOPsTabelas CURSOR LOCAL STATIC FOR \n" +
					"  SELECT CFOPsTabela_ID, CFOPsTabela FROM CFOPsTabelas \n" +
					"    WHERE CTCFOPID=@CFOPID \n" +
					"OPEN CFOPsTabelas \n" +
					"FETCH NEXT FROM CFOPsTabelas INTO @CFOPsTabelaID, @CFOPsTabela \n" +
					"WHILE @@FETCH_STATUS=0 \n" +
					"  BEGIN \n" +
					"  IF EXISTS(SELECT * FROM sysobjects WHERE id=OBJECT_ID('Comandos')) \n" +
					"    DROP TABLE Comandos \n" +
					"  EXEC dbo.CompView @CFOPsTabela, @CFOPID \n" +
					"  IF EXISTS(SELECT * FROM sysobjects WHERE id=OBJECT_ID('Comandos')) \n" +
					"    DROP TABLE Comandos \n" +
					"  EXEC dbo.CompView @CFOPsTabela, @CFOPID, 1 \n" +
					"  FETCH NEXT FROM CFOPsTabelas INTO @CFOPsTabelaID, @CFOPsTabela \n" +
					"  END \n" +
					"CLOSE CFOPsTabelas \n" +
					"DEALLOCATE CFOPsTabelas ";
			if (Sql.executaSQL(sysConexao, sql, new Object[] {Integer.valueOf(cfopId)}))
				sendMensagem(logEventListener, "Terminado! \n");
			else {
				sendMensagem(logEventListener, "Falhou! \n");
				if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros))
					result = false;
				erro = true;
			}

			// atualiza o progresso e registra o resultado
			swingWorkerCompilaCfop.jProgressBar.setValue((int)progressTotal);
			resultados.add(new Resultados(erro, "Compilando as rotinas de apresentação de dados na grade de navegação de processos do tipo " + cfopDescr + " (CompView)..."));
		}
		return result;
	}

	//
	// Compilação de Estrutura de Consultas
	//
	public static void compilaTP(SysConexao sysConexao, int cfopsTpId) {
		// Single-id wrapper for the query-structure path.
		compilaTP(sysConexao, new Integer[] {Integer.valueOf(cfopsTpId)});
	}

	/**
	 * Takes the lock, builds a one-panel control frame and starts SwingWorkerCompilaTp. There is
	 * no selection dialog and resultados is not cleared.
	 */
	public static void compilaTP(SysConexao sysConexao, Integer[] cfopsTpIds) {

		// Returns before the lock is taken, so there is nothing to release.
		if (cfopsTpIds==null || cfopsTpIds.length==0)
			return;

		// conecta ao banco de dados
		if (sysConexao==null)
			sysConexao = SysConexao.getSysConexao();

		String tarefa = "Compilação de Consulta";

		// verifica se não tem outro compilação acontecendo no momento
		if (!podeCompilar(sysConexao))
			return;

		//
		// Monta a tela de Controle e Resultado
		//
		JFrame jFrame = new JFrame(tarefa);
		jFrame.setPreferredSize(new Dimension(800,600));
		jFrame.setIconImage(SysRuntime.getLogo());
		jFrame.setResizable(true);
		JTextArea jTextArea = new JTextArea();
		jTextArea.setEditable(false);
		final JScrollPane jScrollPane = new JScrollPane(jTextArea);
		final JProgressBar jProgressBar = new JProgressBar(1);

		// thread
		final SwingWorkerCompilaTp swingWorkerCompilaTp = new SwingWorkerCompilaTp(sysConexao, cfopsTpIds, jFrame, jTextArea, jProgressBar);

		// botões
		Action actionCancelaFecha = new AbstractAction("Cancela / Fecha") {
			private static final long serialVersionUID = 1L;
			@Override
			public void actionPerformed(ActionEvent e) {
				if (swingWorkerCompilaTp.isCancelled() || swingWorkerCompilaTp.isDone())
					jFrame.dispose();
				else
					swingWorkerCompilaTp.cancel(true);
			}
		};
		JButton jButtonCancelaFecha = new JButton(actionCancelaFecha);

		// painéis
		JPanel jPanel = new JPanel(new BorderLayout());
		// The panel's titled border carries the task name, since this frame has no tabs.
		jPanel.setBorder(new TitledBorder(tarefa));
		jPanel.add(jScrollPane, BorderLayout.CENTER);
		jPanel.add(jButtonCancelaFecha, BorderLayout.SOUTH);
		// The vertical bar sits on the left, as in the other two frames, with the close button at
		// the bottom.
		jPanel.add(jProgressBar, BorderLayout.WEST);

		jFrame.add(jPanel);
		jFrame.pack();
		jFrame.setLocationRelativeTo(SysRuntime.getMainFrame());
		jFrame.setVisible(true);

		// roda a thread
		swingWorkerCompilaTp.execute();
	}

	//
	// Controle de Compilação
	//
	private static boolean liberaCompilacao(SysConexao sysConexao) {
		// Clears the lock for every row of Variavels whoever holds it. The boolean result is not
		// used by any caller here.
		String sql = "UPDATE Variavels SET VarUsuCompilandoID=NULL";
		if (!Sql.executaSQL(sysConexao, sql))
			return false;
		return true;
	}

	/**
	 * Returns false when the user declines to take over a lock held by someone else, or when
	 * writing the lock fails. Otherwise it writes the current user id as the lock holder.
	 */
	private static boolean podeCompilar(SysConexao sysConexao) {
		// The outer query returns a row only while some user holds the lock, and the subquery
		// resolves that user's name without waiting on locks (NOLOCK).
		String sql = "SELECT (SELECT Usuario FROM Usuarios WITH(NOLOCK) WHERE Usuario_ID=VarUsuCompilandoID) usuarioCompilando FROM Variavels WHERE VarUsuCompilandoID IS NOT NULL";
		Map<String, Object> mapOfRegistro = Sql.readRegistroUnicoToMap(sysConexao, sql, null);
		// A null map returns true at once, before the UPDATE in bloqueiaCompilacao is reached.
		if (mapOfRegistro==null)
			return true;
		// With a holder present, answering anything other than NO continues and overwrites the
		// other user's lock below.
		if (mapOfRegistro.size()>0) {
			String usuarioCompilando = (String) mapOfRegistro.get("usuarioCompilando");
			int result = JOptionPane.showConfirmDialog(null, "No momento o usuário " + usuarioCompilando + ", está fazendo uma compilação neste banco de dados. Deseja continuar mesmo assim? Isso cancelará a compilação dele!", "Compilação" , JOptionPane.YES_NO_OPTION);
			if (result == JOptionPane.NO_OPTION)
				return false;
		}

		// bloqueia a base para compilação enquanto executa esta compilação
		Integer usuarioAtualID = SysConexao.getUsuarioId(sysConexao);
		if (!bloqueiaCompilacao(sysConexao, usuarioAtualID))
			return false;

		return true;
	}

	/**
	 * Writes the given user id into VarUsuCompilandoID on every row of Variavels.
	 */
	private static boolean bloqueiaCompilacao(SysConexao sysConexao, Integer usuarioAtualID) {
		// The id is joined into the text; a null id becomes the literal null, which clears the
		// column rather than setting a holder.
		String sql = "UPDATE Variavels SET VarUsuCompilandoID=" + usuarioAtualID;
		if (!Sql.executaSQL(sysConexao, sql))
			return false;
		return true;
	}

	//
	// Métodos utilitários para compilação
	//
	public static void compilaTodasExpressoes() {
		// Keyed by field name, so two rows with the same CFOPsCampo keep only the rule read last.
		Map<String, String> tpsCampos = new HashMap<String, String>();

		// obtem todas expressções e coloca em quadro
		String sql = "SELECT CFOPsCampo, ISNULL(CCPRegra,'') Regra \n" +
				"  FROM CFOPsCampos \n" +
				"  WHERE LEN(ISNULL(CCPRegra,'')) > 0 \n" +
				"    AND LEN(ISNULL(CFOPsCampo,'')) > 0";
		// Only rows with both a non-empty rule and a non-empty field name are parsed as
		// expressions; null is passed for the connection.
		ArrayList<Map<String,Object>> mapOfMap = Sql.readRegistrosToArrayListOfMap(null, sql, null);
		if (mapOfMap==null)
			return;
		for (Map<String,Object> map: mapOfMap) {
			String campo = (String) map.get("CFOPsCampo");
			String regra = (String) map.get("Regra");
			// The rule comes back through ISNULL, so it is never null here and toCharArray below
			// is safe from a null rule.
			tpsCampos.put(campo, regra);
		}

		// chama o parser das expressões unarias
		int i=0;
		// HashMap order: the running counter i numbers rules in iteration order, not in table
		// order.
		for (String tpsCampo: tpsCampos.keySet()) {
			String regra = tpsCampos.get(tpsCampo);
			i++;
			compilaLinhaTeste(tpsCampo, regra.toCharArray(), i, 'X'); // unarias Expression
		}
	}

	/**
	 * Counterpart of compilaTodasExpressoes for rules with no field name, which are parsed as
	 * statement lists.
	 */
	public static void compilaTodasExecucoes() {
		Map<Integer, String> tpsCampos = new HashMap<Integer, String>();

		// obtem todas as execuções e coloca em quadro
		String sql = "SELECT CFOPsCampo_ID, ISNULL(CCPRegra,'') Regra \n" +
				"  FROM CFOPsCampos \n" +
				"  WHERE LEN(ISNULL(CCPRegra,'')) > 0 \n" +
				"    AND ISNULL(CFOPsCampo,'') = ''";
		// Selects rules whose CFOPsCampo is empty, the exact complement of the expression query.
		ArrayList<Map<String,Object>> mapOfMap = Sql.readRegistrosToArrayListOfMap(null, sql, null);
		if (mapOfMap==null)
			return;
		for (Map<String,Object> map: mapOfMap) {
			int tpsCampoId = Nulls.isNull((Integer) map.get("CFOPsCampo_ID"), Integer.valueOf(0));
			String regra = (String) map.get("Regra");
			// A null id would become 0 and share the 0 key, leaving only one such rule.
			tpsCampos.put(tpsCampoId, regra);
		}

		// chama o parser das execuções
		int i=0;
		for (int tpsCampoId: tpsCampos.keySet()) {
			String regra = tpsCampos.get(tpsCampoId);
			i++;
			// The label EXEC(id) only shows up in the printed output when the parse fails.
			compilaLinhaTeste("EXEC(" + tpsCampoId + ")", regra.toCharArray(), i, 'S'); // execuções Statments
		}
	}

	/**
	 * Parses one rule with the shared parser: tipo 'X' parses it as an expression, 'S' as a
	 * statement list, and any other value parses nothing. It returns campoNome on success and
	 * <ERRO> after a ParseException.
	 */
	public static String compilaLinhaTeste(String campoNome, char[] regra, int i, char tipo) {
		// monta o campo
		String comando = campoNome;
		// cria o reader
		CharArrayReader cr = new CharArrayReader(regra);
		// The first call builds the parser with a connection from SysConexao; later calls only
		// point it at the new reader with ReInit.
		if (parser==null) {
			parser = new Parser(cr);
			parser.setSysConexao(SysConexao.getSysConexao());
		} else
			parser.ReInit(cr);
		try {
			System.out.println();
			System.out.println("Regra(" + i + ") ===>>>  " + new String(regra));
			// The two checks are separate ifs, so a given tipo value matches at most one of them.
			if (tipo == 'X')
				parser.Expression();
			if (tipo == 'S')
				parser.Statments();
		} catch (ParseException pe) {
			System.out.println("== " + i + " == " + campoNome + " =====");
			System.out.println(new String(regra));
			System.out.println("==============================");
			System.out.println(pe.getLocalizedMessage());
			// The failing rule, its number and the parser's message are printed before returning
			// the error marker.
			return "<ERRO>";
		}

		// The label passed in comes back unchanged on success.
		return comando;
	}

	//
	// utils
	//
	private static void sendMensagem(LogEventListener logEventListener, String mensagem) {
		// Without a listener the text goes to standard output; the step methods always pass their
		// worker.
		if (logEventListener==null) {
			System.out.println(mensagem);
		} else {
			// CompTabela.class is the event source for every message, whichever step sent it.
			LogEvent logEvent = new LogEvent(CompTabela.class, mensagem);
			logEventListener.messageSent(logEvent);
		}
	}

	/**
	 * Parses a fixed cursor batch (declare, open, fetch, close, deallocate) as a statement list
	 * through compilaLinhaTeste.
	 */
	private static void compilaCursor() {
		String regra = "DECLARE Teste CURSOR LOCAL FORWARD_ONLY FOR \n" +
				"  SELECT Cliente_ID, Cliente \n" +
				"    FROM Clientes \n" +
				"    WHERE Cliente_ID=3 \n" +
				"  FOR UPDATE \n" +
				"OPEN Teste \n" +
				"FETCH NEXT FROM Teste INTO @ClienteID, @Cliente \n" +
				"CLOSE Teste \n" +
				"DEALLOCATE Teste";
		// Counter 0 and the label <CURSOR> only appear in the printed output if the parse fails.
		compilaLinhaTeste("<CURSOR>", regra.toCharArray(), 0, 'S');
	}
}
