package com.quadelor.jbusiness.database.comp;

import com.quadelor.LogEvent;
import com.quadelor.LogEventListener;
import com.quadelor.comp.CompTP;
import com.quadelor.jbusiness.gui.panels.EditConfirmaComDetalhe;
import com.quadelor.swing.JOptionPane;
import com.quadelor.sys.SysConexao;
import com.quadelor.sys.escopo.SysEscopoFormatado;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.SwingWorker;
import javax.swing.border.TitledBorder;
import com.quadelor.Conversion;
import com.quadelor.Nulls;
import com.quadelor.UtilString;
import com.quadelor.comp.CompTabela;
import com.quadelor.jbusiness.gui.panels.EditCheckBox;
import com.quadelor.parsers.mssql.Parser;
import com.quadelor.sys.SysExecucao;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Map;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JDialog;
import com.quadelor.comp.CompCalc;
import com.quadelor.comp.CompGetValorProc;
import com.quadelor.comp.CompVlr;
import java.util.TreeSet;
import com.quadelor.comp.CompView;
import com.quadelor.comp.CompGetSet;
import com.quadelor.comp.CompGetSetExec;
import com.quadelor.parsers.mssql.ParseException;
import java.io.CharArrayReader;
import javax.swing.SwingConstants;

/**
 * Holds only static members: the entry points, their SwingWorker classes, the enums behind the
 * option dialogs and the compila* helpers, which all read and write the same static resultados
 * list and progress fields.
 */
public class Comp {


    /**
     * Background job for compilaCFOP. doInBackground runs the CFOP helpers in a fixed order and
     * passes itself to each one. It serves as the LogEventListener, so generator messages reach
     * jTextArea, and as the handle the helpers poll with isDone and read tipoCompOpcoes and
     * jProgressBar from. done then releases the compile lock and builds the results tab.
     */
    static class SwingWorkerCompilaCfop extends SwingWorker<Void, String> implements LogEventListener, PropertyChangeListener {
        SysConexao sysConexao;
        /**
         * Compile options the helpers read directly: step-by-step confirmation and ignore-errors.
         */
        HashSet<TipoCompOpcoes> tipoCompOpcoes;
        JFrame jFrame;
        JTextArea jTextArea;
        /**
         * Bar the helpers also set directly from progressTotal, besides the setProgress path that
         * goes through propertyChange.
         */
        JProgressBar jProgressBar;
        /**
         * Holds the compile log as tab 0; done appends the results tab.
         */
        JTabbedPane jTabbedPane;
        /**
         * CFOP names keyed by CFOP id. compilaCFOP fills it from an inner join, so there is one
         * entry for each CFOP that has at least one table.
         */
        HashMap<Integer, String> nameOfCfopId;
        /**
         * Table names keyed by table id, covering every table of the selected CFOPs.
         */
        HashMap<Integer, String> nameOfTabelaId;
        /**
         * Owning CFOP id of each table. Its key set is also the table list passed to
         * SysEscopoFormatado.reInitTabelas in done.
         */
        HashMap<Integer, Integer> cfopIdOfTabelaId;
        /**
         * The ids exactly as passed to compilaCFOP. Only the Java detail-grid and navigation-grid
         * steps walk these instead of nameOfCfopId.
         */
        Integer[] cfopIds;
        /**
         * Routines ticked in the dialog. doInBackground runs a step only when its constant, or
         * either constant of a pair, is in this set.
         */
        HashSet<TipoCompCFOP> tipoCompSelecionados;

        public SwingWorkerCompilaCfop(Integer[] cfopIds, SysConexao sysConexao, HashMap<Integer, String> nameOfCfopId, HashMap<Integer, String> nameOfTabelaId, HashMap<Integer, Integer> cfopIdOfTabelaId, HashSet<TipoCompOpcoes> tipoCompOpcoes, HashSet<TipoCompCFOP> tipoCompSelecionados, JFrame jFrame, JTextArea jTextArea,
                                      JProgressBar jProgressBar, JTabbedPane jTabbedPane) {
            this.cfopIds = cfopIds;
            this.sysConexao = sysConexao;
            this.nameOfCfopId = nameOfCfopId;
            this.nameOfTabelaId = nameOfTabelaId;
            this.cfopIdOfTabelaId = cfopIdOfTabelaId;
            this.tipoCompOpcoes = tipoCompOpcoes;
            this.tipoCompSelecionados = tipoCompSelecionados;
            this.jFrame = jFrame;
            this.jTextArea = jTextArea;
            this.jProgressBar = jProgressBar;
            this.jTabbedPane = jTabbedPane;
            // Listening to itself turns each setProgress call into a propertyChange event.
            // SwingWorker delivers that event on the event dispatch thread, where the bar is
            // updated.
            this.addPropertyChangeListener(this);
        }

        @Override
        public void messageSent(LogEvent logEvent) {
            // Called on the worker thread by the helpers and generators. publish queues the text,
            // and SwingWorker hands it in batches to process on the event dispatch thread.
            publish(new String[]{logEvent.getMensagem()});
        }

        @Override
        protected void process(List<String> chunks) {
            // Messages are appended unchanged, so line breaks come only from the text the helpers
            // send, such as the trailing newline after Terminado or Falhou.
            for (String mensagem : chunks) {
                jTextArea.append(mensagem);
            }
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // SwingWorker also reports state changes through this listener. Only progress events
            // carry the Integer that goes onto the bar.
            if ("progress".equals(evt.getPropertyName())) {
                jProgressBar.setValue((Integer) evt.getNewValue());
            }
        }

        @Override
        protected Void doInBackground() throws Exception {
            // Each block runs one selected step and returns null at once if that step returns
            // false. A step returns false when the user declines a step-by-step confirmation, or
            // when it fails without IgnoraErros. The remaining steps then do not run and the bar
            // stays below 100. A step cut short by cancel usually returns its current result, and
            // the next step's isDone checks stop that step too.
            this.setProgress(0);
            if (tipoCompSelecionados.contains(TipoCompCFOP.CompTabelaJava)) {
                if (!compilaCfopTabelaJava(sysConexao, nameOfCfopId, cfopIdOfTabelaId, jFrame, this)) {
                    return null;
                }
            }
            if (tipoCompSelecionados.contains(TipoCompCFOP.CompTabelaSql)) {
                if (!compilaCfopTabelaSql(sysConexao, nameOfCfopId, this)) {
                    return null;
                }
            }
            // The per-CFOP value routines have no checkbox of their own; they follow the structure
            // choices. The Java table variant triggers the Java value step here and the SQL table
            // variant the SQL one below, both after the two table steps.
            if (tipoCompSelecionados.contains(TipoCompCFOP.CompTabelaJava)) {
                if (!compilaCfopValorProcJava(sysConexao, nameOfCfopId, this)) {
                    return null;
                }
            }
            if (tipoCompSelecionados.contains(TipoCompCFOP.CompTabelaSql)) {
                if (!compilaCfopValorProcSql(sysConexao, nameOfCfopId, this)) {
                    return null;
                }
            }
            if (tipoCompSelecionados.contains(TipoCompCFOP.CompGetSetJava)) {
                if (!compilaCfopGetSetXJava(sysConexao, nameOfCfopId, jFrame, this)) {
                    return null;
                }
            }
            if (tipoCompSelecionados.contains(TipoCompCFOP.CompGetSetSql)) {
                if (!compilaCfopGetSetXSql(sysConexao, nameOfCfopId, this)) {
                    return null;
                }
            }
            // This step and the next two run once whenever either GetSet variant is ticked.
            // compilaCFOP reserves three extra progress slices for them.
            if (tipoCompSelecionados.contains(TipoCompCFOP.CompGetSetSql) || tipoCompSelecionados.contains(TipoCompCFOP.CompGetSetJava)) {
                if (!compilaCfopGetSetPermitsSql(sysConexao, this)) {
                    return null;
                }
            }
            if (tipoCompSelecionados.contains(TipoCompCFOP.CompGetSetSql) || tipoCompSelecionados.contains(TipoCompCFOP.CompGetSetJava)) {
                if (!compilaCfopGetSetInsertSql(sysConexao, this)) {
                    return null;
                }
            }
            if (tipoCompSelecionados.contains(TipoCompCFOP.CompGetSetSql) || tipoCompSelecionados.contains(TipoCompCFOP.CompGetSetJava)) {
                if (!compilaCfopGetSetSql(sysConexao, this)) {
                    return null;
                }
            }
            if (tipoCompSelecionados.contains(TipoCompCFOP.CompCalcJava)) {
                if (!compilaCfopCalcJava(sysConexao, nameOfCfopId, jFrame, this)) {
                    return null;
                }
            }
            if (tipoCompSelecionados.contains(TipoCompCFOP.CompCalcSql)) {
                if (!compilaCfopCalcSql(sysConexao, nameOfCfopId, this)) {
                    return null;
                }
            }
            // Consolidation of the old-style calc routines runs once when either calc variant is
            // ticked, after both per-CFOP calc steps.
            if (tipoCompSelecionados.contains(TipoCompCFOP.CompCalcJava) || tipoCompSelecionados.contains(TipoCompCFOP.CompCalcSql)) {
                if (!compilaCfopCalcsSql(sysConexao, this)) {
                    return null;
                }
            }
            if (tipoCompSelecionados.contains(TipoCompCFOP.CompCopia)) {
                if (!compilaCfopCopiaSql(sysConexao, nameOfCfopId, this)) {
                    return null;
                }
            }
            if (tipoCompSelecionados.contains(TipoCompCFOP.CompMovElementoIns)) {
                if (!compilaCfopMovElementoInsSql(sysConexao, nameOfCfopId, this)) {
                    return null;
                }
            }
            if (tipoCompSelecionados.contains(TipoCompCFOP.CompMovElementoDel)) {
                if (!compilaCfopMovElementoDelSql(sysConexao, nameOfCfopId, this)) {
                    return null;
                }
            }
            // The global element-loading routine runs once for either element variant. This
            // matches the single extra slice compilaCFOP adds for the element routines.
            if (tipoCompSelecionados.contains(TipoCompCFOP.CompMovElementoIns) || tipoCompSelecionados.contains(TipoCompCFOP.CompMovElementoDel)) {
                if (!compilaCfopGetMovElementosClcSql(sysConexao, this)) {
                    return null;
                }
            }
            // The Java detail and navigation grids are compiled per table, so these steps receive
            // the passed ids and the table maps rather than nameOfCfopId.
            if (tipoCompSelecionados.contains(TipoCompCFOP.CompVlrJava)) {
                if (!compilaCfopVlrJava(sysConexao, cfopIds, nameOfTabelaId, cfopIdOfTabelaId, jFrame, this)) {
                    return null;
                }
            }
            if (tipoCompSelecionados.contains(TipoCompCFOP.CompVlrSql)) {
                if (!compilaCfopVlrSql(sysConexao, nameOfCfopId, this)) {
                    return null;
                }
            }
            if (tipoCompSelecionados.contains(TipoCompCFOP.CompViewJava)) {
                if (!compilaCfopViewJava(sysConexao, cfopIds, nameOfTabelaId, cfopIdOfTabelaId, jFrame, this)) {
                    return null;
                }
            }
            if (tipoCompSelecionados.contains(TipoCompCFOP.CompViewSql)) {
                if (!compilaCfopViewSql(sysConexao, nameOfCfopId, this)) {
                    return null;
                }
            }
            // Reached only when no step returned false. The bar is forced to 100 because the
            // summed slices can fall short: thirteen slices of 7 give 91.
            this.setProgress(100);
            return null;
        }

        @Override
        public void done() {
            liberaCompilacao(sysConexao);
            // Passes the id of every table of the selected CFOPs to
            // SysEscopoFormatado.reInitTabelas.
            SysEscopoFormatado.reInitTabelas(sysConexao, cfopIdOfTabelaId.keySet());
            jTextArea.append("Tarefa Completa! \n");
            JTextPane jTextPane = new JTextPane();
            jTextPane.setEditable(false);
            jTextPane.setContentType("text/html");
            JScrollPane jScrollPaneResult = new JScrollPane(jTextPane);
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("<body style=\"font-family:Verdana, Geneva, sans-serif; font-size:10px\">");
            // resultados holds only the lines added during this run, because compilaCFOP clears it
            // first. Each line becomes a red ERRO or blue OK entry in a read-only HTML pane.
            for (Resultados resultados : Comp.resultados) {
                if (resultados.erro) {
                    stringBuffer.append("<a style=\"color:red\">" + resultados.compilacao + " \"ERRO\"</a><br />");
                } else {
                    stringBuffer.append("<a style=\"color:blue\">" + resultados.compilacao + " \"OK\"</a><br />");
                }
            }
            stringBuffer.append("</body>");
            jTextPane.setText(stringBuffer.toString());
            JPanel jPanelResult = new JPanel(new BorderLayout());
            jPanelResult.setBorder(new TitledBorder(""));
            jPanelResult.add(jScrollPaneResult, BorderLayout.CENTER);
            jTabbedPane.addTab("Resultado", jPanelResult);
            jFrame.pack();
            // Index 1 is the Resultado tab just added after the Compilação tab at index 0, so the
            // view switches to the summary.
            jTabbedPane.setSelectedIndex(1);
        }
    }

    /**
     * Background job for compilaTabela. It mirrors SwingWorkerCompilaCfop but works per table
     * through nameOfTabelaId and cfopIdOfTabelaId, and has a shorter step list.
     */
    static class SwingWorkerCompilaTabela extends SwingWorker<Void, String> implements LogEventListener, PropertyChangeListener {
        SysConexao sysConexao;
        HashSet<TipoCompOpcoes> tipoCompOpcoes;
        JFrame jFrame;
        JTextArea jTextArea;
        JProgressBar jProgressBar;
        JTabbedPane jTabbedPane;
        HashMap<Integer, String> nameOfTabelaId;
        HashMap<Integer, Integer> cfopIdOfTabelaId;
        /**
         * Routines ticked in the table dialog, as TipoCompTabela constants.
         */
        HashSet<TipoCompTabela> tipoCompSelecionados;

        public SwingWorkerCompilaTabela(SysConexao sysConexao, HashMap<Integer, String> nameOfTabelaId, HashMap<Integer, Integer> cfopIdOfTabelaId, HashSet<TipoCompOpcoes> tipoCompOpcoes, HashSet<TipoCompTabela> tipoCompSelecionados, JFrame jFrame, JTextArea jTextArea,
                                        JProgressBar jProgressBar, JTabbedPane jTabbedPane) {
            this.sysConexao = sysConexao;
            this.nameOfTabelaId = nameOfTabelaId;
            this.cfopIdOfTabelaId = cfopIdOfTabelaId;
            this.tipoCompOpcoes = tipoCompOpcoes;
            this.tipoCompSelecionados = tipoCompSelecionados;
            this.jFrame = jFrame;
            this.jTextArea = jTextArea;
            this.jProgressBar = jProgressBar;
            this.jTabbedPane = jTabbedPane;
            this.addPropertyChangeListener(this);
        }

        @Override
        public void messageSent(LogEvent logEvent) {
            publish(new String[]{logEvent.getMensagem()});
        }

        @Override
        protected void process(List<String> chunks) {
            for (String mensagem : chunks) {
                jTextArea.append(mensagem);
            }
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if ("progress".equals(evt.getPropertyName())) {
                jProgressBar.setValue((Integer) evt.getNewValue());
            }
        }

        @Override
        protected Void doInBackground() throws Exception {
            // Steps run in a fixed order, and the first one to return false ends the job: a
            // declined confirmation, or a failure without IgnoraErros.
            this.setProgress(0);
            if (tipoCompSelecionados.contains(TipoCompTabela.CompTabelaJava)) {
                if (!compilaTabelaJava(sysConexao, nameOfTabelaId, cfopIdOfTabelaId, jFrame, this)) {
                    return null;
                }
            }
            if (tipoCompSelecionados.contains(TipoCompTabela.CompTabelaSql)) {
                if (!compilaTabelaSql(sysConexao, nameOfTabelaId, cfopIdOfTabelaId, this)) {
                    return null;
                }
            }
            // After the structure steps, the old-style value routine of every CFOP owning one of
            // the tables is rebuilt whenever either structure variant is ticked. compilaTabela
            // counts this as one extra progress slice.
            if (tipoCompSelecionados.contains(TipoCompTabela.CompTabelaJava) || tipoCompSelecionados.contains(TipoCompTabela.CompTabelaSql)) {
                if (!compilaCfopValorProcSql(sysConexao, nameOfTabelaId, cfopIdOfTabelaId, this)) {
                    return null;
                }
            }
            if (tipoCompSelecionados.contains(TipoCompTabela.CompCalcJava)) {
                if (!compilaTabelaCalcJava(sysConexao, nameOfTabelaId, cfopIdOfTabelaId, jFrame, this)) {
                    return null;
                }
            }
            if (tipoCompSelecionados.contains(TipoCompTabela.CompCalcSql)) {
                if (!compilaTabelaCalcSql(sysConexao, nameOfTabelaId, cfopIdOfTabelaId, this)) {
                    return null;
                }
            }
            if (tipoCompSelecionados.contains(TipoCompTabela.CompVlrJava)) {
                if (!compilaTabelaVlrJava(sysConexao, nameOfTabelaId, cfopIdOfTabelaId, jFrame, this)) {
                    return null;
                }
            }
            if (tipoCompSelecionados.contains(TipoCompTabela.CompVlrSql)) {
                if (!compilaTabelaVlrSql(sysConexao, nameOfTabelaId, cfopIdOfTabelaId, this)) {
                    return null;
                }
            }
            if (tipoCompSelecionados.contains(TipoCompTabela.CompViewJava)) {
                if (!compilaTabelaViewJava(sysConexao, nameOfTabelaId, cfopIdOfTabelaId, jFrame, this)) {
                    return null;
                }
            }
            if (tipoCompSelecionados.contains(TipoCompTabela.CompViewSql)) {
                if (!compilaTabelaViewSql(sysConexao, nameOfTabelaId, cfopIdOfTabelaId, this)) {
                    return null;
                }
            }
            this.setProgress(100);
            return null;
        }

        @Override
        public void done() {
            // As in the CFOP worker, this runs after success, failure or cancel, so the lock is
            // released and the touched tables re-initialised whichever way the job ended.
            liberaCompilacao(sysConexao);
            SysEscopoFormatado.reInitTabelas(sysConexao, cfopIdOfTabelaId.keySet());
            jTextArea.append("Tarefa Completa! \n");
            JTextPane jTextPane = new JTextPane();
            jTextPane.setEditable(false);
            jTextPane.setContentType("text/html");
            jTextPane.setText("teste");
            JScrollPane jScrollPaneResult = new JScrollPane(jTextPane);
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("<body style=\"font-family:Verdana, Geneva, sans-serif; font-size:10px\">");
            // Lists every step result gathered since compilaTabela cleared resultados.
            for (Resultados resultados : Comp.resultados) {
                if (resultados.erro) {
                    stringBuffer.append("<a style=\"color:red\">" + resultados.compilacao + " \"ERRO\"</a><br />");
                } else {
                    stringBuffer.append("<a style=\"color:blue\">" + resultados.compilacao + " \"OK\"</a><br />");
                }
            }
            stringBuffer.append("</body>");
            jTextPane.setText(stringBuffer.toString());
            JPanel jPanelResult = new JPanel(new BorderLayout());
            jPanelResult.setBorder(new TitledBorder(""));
            jPanelResult.add(jScrollPaneResult, BorderLayout.CENTER);
            jTabbedPane.addTab("Resultado", jPanelResult);
            jFrame.pack();
            jTabbedPane.setSelectedIndex(1);
        }
    }

    /**
     * Background job for compilaTP. For each query-structure id it builds a CompTP and compiles
     * it. Depending on the outcome it shows the errors, offers to insert missing fields, or asks
     * before saving. It builds no result tab.
     */
    static class SwingWorkerCompilaTp extends SwingWorker<Void, String> implements LogEventListener, PropertyChangeListener {
        SysConexao sysConexao;
        JFrame jFrame;
        JTextArea jTextArea;
        JProgressBar jProgressBar;
        /**
         * Query-structure ids to compile, processed in the order given.
         */
        Integer[] cfopsTpIds;

        public SwingWorkerCompilaTp(SysConexao sysConexao, Integer[] cfopsTpIds, JFrame jFrame, JTextArea jTextArea, JProgressBar jProgressBar) {
            this.sysConexao = sysConexao;
            this.cfopsTpIds = cfopsTpIds;
            this.jFrame = jFrame;
            this.jTextArea = jTextArea;
            this.jProgressBar = jProgressBar;
            this.addPropertyChangeListener(this);
        }

        @Override
        public void messageSent(LogEvent logEvent) {
            publish(new String[]{logEvent.getMensagem()});
        }

        @Override
        protected void process(List<String> chunks) {
            for (String mensagem : chunks) {
                jTextArea.append(mensagem);
            }
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if ("progress".equals(evt.getPropertyName())) {
                jProgressBar.setValue((Integer) evt.getNewValue());
            }
        }

        @Override
        protected Void doInBackground() throws Exception {
            CompTP compTP;
            StringBuffer stringBuffer;
            String titulo;
            String mensagem;
            StringBuffer stringBuffer1;
            EditConfirmaComDetalhe editConfirmaComDetalhe = null;
            String scrollText = null;
            LogEventListener logEventListener = this;
            int total = cfopsTpIds.length;
            int i = 0;
            for (int cfopsTpId : cfopsTpIds) {
                // The same title heads every dialog opened in this loop.
                titulo = "Compilação de Estrutura de Consulta";
                // A fresh CompTP per id reports to this worker, so messages from its compile
                // appear in the text area.
                compTP = new CompTP(sysConexao, cfopsTpId, logEventListener);
                Comp.sendMensagem(logEventListener, "Compilando a estrutura da consulta " + compTP + " (Novo)... \n");
                compTP.compila();
                // Errors are shown in a dialog parented to the text area and logged as Falhou. The
                // id then skips the save prompt below, which needs hasErros to be false.
                if (compTP.hasErros()) {
                    stringBuffer = compTP.getErros();
                    JOptionPane.showMessageDialog(jTextArea, stringBuffer, titulo, JOptionPane.ERROR_MESSAGE);
                    Comp.sendMensagem(logEventListener, "Falhou! \n");
                }
                // Missing fields are listed in a confirmation dialog. If the user agrees,
                // insereCamposFaltantes adds them; if not, nothing is done for them.
                if (compTP.hasCamposFaltantes()) {
                    scrollText = compTP.getCamposFaltantesString();
                    mensagem = "Insere os campos necessários?";
                    editConfirmaComDetalhe = new EditConfirmaComDetalhe(titulo, mensagem, scrollText);
                    editConfirmaComDetalhe.showDialog(jFrame);
                    if (editConfirmaComDetalhe.isAlteracoesAutorizadas()) {
                        if (compTP.insereCamposFaltantes()) {
                            Comp.sendMensagem(logEventListener, "Terminado! \n");
                        } else {
                            Comp.sendMensagem(logEventListener, "Falhou! \n");
                        }
                    }
                }
                // hasErros and hasCamposFaltantes are asked again here, so the save is offered
                // only when both now report false.
                if (!compTP.hasErros() && !compTP.hasCamposFaltantes()) {
                    stringBuffer1 = compTP.getCodigoTP();
                    mensagem = "As alterações na estrutura da consulta estão autorizadas?";
                    scrollText = stringBuffer1.toString();
                    editConfirmaComDetalhe = new EditConfirmaComDetalhe(titulo, mensagem, scrollText);
                    editConfirmaComDetalhe.showDialog(jFrame);
                    if (editConfirmaComDetalhe.isAlteracoesAutorizadas()) {
                        if (compTP.salva()) {
                            Comp.sendMensagem(logEventListener, "Terminado! \n");
                        } else {
                            Comp.sendMensagem(logEventListener, "Falhou! \n");
                        }
                    } else {
                        Comp.sendMensagem(logEventListener, "Abortado! \n");
                    }
                    // The counter moves only for ids that reach the save prompt. Ids held back by
                    // errors or missing fields do not advance the bar, and the final
                    // setProgress(100) covers them.
                    i++;
                    // Integer arithmetic: with three ids that all reach this point, the bar reads
                    // 33, 66 and then 100.
                    this.setProgress(i * 100 / total);
                    Comp.sendMensagem(logEventListener, "\n\n");
                }
            }
            this.setProgress(100);
            return null;
        }

        @Override
        public void done() {
            liberaCompilacao(sysConexao);
            jTextArea.append("Tarefa Completa! \n");
        }
    }

    /**
     * Step results shared by all helpers. compilaTabela and compilaCFOP clear it, the helpers
     * append to it on the worker thread, and the workers' done methods read it on the event
     * dispatch thread after doInBackground has returned. compilaTP neither clears nor reads it.
     */
    public static ArrayList<Resultados> resultados = new ArrayList<>();

    /**
     * One summary line: compilacao is the step text, and erro picks the red ERRO or blue OK
     * rendering.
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
     * Routines offered by compilaCFOP. The three static methods translate by position between
     * values() and the checkbox arrays, so reordering the constants changes which box maps to
     * which routine. Each Novo/Antigo pair selects the Java or stored-procedure variant of the
     * same step.
     */
    static enum TipoCompCFOP {
        CompTabelaJava("Estrutura da Tabela (CompTabela) - Novo", true),
        CompTabelaSql("Estrutura da Tabela (CompTabela) - Antigo", false),
        CompGetSetJava("Carga, Descarga e Salvamento (CompGetSet) - Novo", true),
        CompGetSetSql("Carga, Descarga e Salvamento (CompGetSet) - Antigo", false),
        CompCalcJava("Cálculo das Regras (CompCalc) - Novo", true),
        CompCalcSql("Cálculo das Regras (CompCalc) - Antigo", false),
        CompCopia("Cópia de Processos (CompCopia)", true),
        CompMovElementoIns("Inserção de Elementos (CompMovElementoIns)", true),
        CompMovElementoDel("Deleção de Elementos (CompMovElementoDel)", true),
        CompVlrJava("Grade de Detalhe (CompVlr) - Novo", true),
        CompVlrSql("Grade de Detalhe (CompVlr) - Antigo", false),
        CompViewJava("Grade de Navegação (CompView) - Novo", true),
        CompViewSql("Grade de Navegação (CompView) - Antigo", false);
        /**
         * Label shown next to the checkbox.
         */
        String titulo;
        /**
         * Whether the Define Opções Padrão button ticks the box. Here that is every Novo entry
         * plus CompCopia and both element routines, eight in all.
         */
        boolean setup;

        TipoCompCFOP(String titulo, boolean setup) {
            this.titulo = titulo;
            this.setup = setup;
        }

        /**
         * Labels in declaration order, the order in which the checkbox list shows them.
         */
        static String[] getOptions() {
            TipoCompCFOP[] tipoCompAlgorithms = TipoCompCFOP.values();
            String[] options = new String[tipoCompAlgorithms.length];
            for (int i = 0; i < tipoCompAlgorithms.length; i++) {
                options[i] = tipoCompAlgorithms[i].titulo;
            }
            return options;
        }

        static boolean[] getOptionsSetup() {
            TipoCompCFOP[] tipoCompAlgorithms = TipoCompCFOP.values();
            boolean[] optionsSetup = new boolean[tipoCompAlgorithms.length];
            for (int i = 0; i < tipoCompAlgorithms.length; i++) {
                optionsSetup[i] = tipoCompAlgorithms[i].setup;
            }
            return optionsSetup;
        }

        /**
         * optionsSetup[i] selects values()[i], so the array must be at least as long as values().
         * For example, {false, true, false, ...} yields just CompTabelaSql. An all-false array
         * yields an empty set, which the callers treat as nothing to do.
         */
        static HashSet<TipoCompCFOP> translateOptionsSetup(boolean[] optionsSetup) {
            HashSet<TipoCompCFOP> tipoCompSelecionados = new HashSet<>();
            TipoCompCFOP[] tipoCompAlgorithms = TipoCompCFOP.values();
            for (int i = 0; i < tipoCompAlgorithms.length; i++) {
                if (optionsSetup[i]) {
                    tipoCompSelecionados.add(tipoCompAlgorithms[i]);
                }
            }
            return tipoCompSelecionados;
        }
    }

	/**
	 * Classe para conter as opções de compilação possíveis
	 */
	static enum TipoCompOpcoes {
		/**
		 * When ticked, the Java helpers show the generated code in EditConfirmaComDetalhe before
		 * writing it, and treat a refusal as Abortado by returning false. The stored-procedure
		 * helpers ask nothing.
		 */
		CompOpcoesPassoAPasso("Passo-a-Passo", false),
		/**
		 * When ticked, as it is by default, a failed step is still recorded as ERRO but the helper
		 * keeps returning true, so the worker goes on to the next step.
		 */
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

		/**
		 * Unlike the routine lists, these defaults are applied as soon as the options dialog is
		 * built.
		 */
		static boolean[] getOptionsSetup() {
			TipoCompOpcoes[] tipoComps = values();
			boolean[] setups = new boolean[tipoComps.length];
			for (int i = 0; i < tipoComps.length; i++) {
				setups[i] = tipoComps[i].setup;
			}
			return setups;
		}

		/**
		 * Same positional translation as TipoCompCFOP.translateOptionsSetup, so the array order
		 * must match the constant order.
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
		 * Routines offered by compilaTabela: a per-table subset of TipoCompCFOP with the same
		 * labels and defaults. As there, the arrays map to the constants by position.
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

	/**
	 * Compila estrutura de tabela(s) - TabelaIds Integer.
	 * 
	 * @param sysConexao - Define a conexão em que a tabela será compilada (ou null para conexão default)
	 * @param tabelaId Int de tabela a ser compilada
	 */
	public static void compilaTabela(SysConexao sysConexao, int tabelaId) {
		// Wraps the single id so both forms share the same checks, lock handling and dialogs.
		compilaTabela(sysConexao, new Integer[] { tabelaId });
	}

	/**
	 * Compila estrutura de tabela(s) - TabelaIds Integer[](s).
	 * 
	 * @param sysConexao - Define a conexão em que a tabela será compilada (ou null para conexão default)
	 * @param tabelaIds Integer[] - Array de tabelas a ser compilada
	 */
	public static void compilaTabela(SysConexao sysConexao, Integer[] tabelaIds) {
		// The shared result list and progress fields are reset before any check, so even a call
		// that returns early leaves them empty.
		resultados.clear();
		progressFator = 0.0f;
		progressTotal = 0.0f;
		// Counts one-off steps that have no checkbox of their own; each gets a progress slice.
		int progressOutros = 0;
		// Captured before any dialog opens, so the progress frame is later centred on the window
		// that had focus at the time of the call.
		Component parentComponent = FocusManager.getCurrentManager().getFocusedWindow();

		// Null or empty input returns before the lock is touched.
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

		// Conversion.toLista inlines the ids as a list. WITH(NOLOCK) reads without waiting on
		// locks held by other sessions.
		String query = "SELECT CFOPsTabela_ID, CFOPsTabela, CTCFOPID "
				+ "FROM CFOPsTabelas WITH(NOLOCK) "
				+ "WHERE CFOPsTabela_ID IN(" + Conversion.toLista(tabelaIds) + ") ";
		ArrayList<Map<String, Object>> registros = sysConexao.readRegistrosToArrayListOfMap(query, null);
		// A null result releases the lock and stops. An empty result goes on with empty maps, so
		// the per-table loops in the worker run no iterations.
		if (registros == null) {
			liberaCompilacao(sysConexao);
			return;
		}

		for (Map<String, Object> registro : registros) {
			int tabelaId = (Integer) registro.get("CFOPsTabela_ID");
			String nomeTabela = (String) registro.get("CFOPsTabela");
			nameOfTabelaId.put(tabelaId, nomeTabela);

			// A table with no CFOP gets 0. Later steps then show it without the @id suffix,
			// compile its rules by table name, and group it under 0 in the value-routine step.
			int cfopId = Nulls.isNull((Integer) registro.get("CTCFOPID"), 0);
			cfopIdOfTabelaId.put(tabelaId, cfopId);
		}

		// Opções de compilação e rotinas a executar
		EditCheckBox editCheckBoxOpcoes = new EditCheckBox();
		// First checkbox group: compile options, preset to their defaults.
		editCheckBoxOpcoes.setOptions(TipoCompOpcoes.getOptions());
		String mensagem = "Escolha as opções para compilação. \n";
		editCheckBoxOpcoes.setMessage(mensagem);
		editCheckBoxOpcoes.setOptionsSet(TipoCompOpcoes.getOptionsSetup());
		editCheckBoxOpcoes.revalidate();

		// Second group: routines. No defaults are set here; the button below applies them.
		EditCheckBox editCheckBox = new EditCheckBox();
		editCheckBox.setOptions(TipoCompTabela.getOptions());
		mensagem = "Escolha as rotinas que deseja executar. \n";
		editCheckBox.setMessage(mensagem);

		// Clicking ticks the TipoCompTabela defaults, which are every Novo variant.
		Action actionDefinePadrao = new AbstractAction("Define Opções Padrão") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				editCheckBox.setOptionsSet(TipoCompTabela.getOptionsSetup());
				editCheckBox.revalidate();
			}
		};
		JButton jButtonDefinePadrao = new JButton(actionDefinePadrao);

		// One OK/Cancel dialog holds the options group, the defaults button and the routine group,
		// in that order.
		Object[] message = new Object[] { editCheckBoxOpcoes, jButtonDefinePadrao, editCheckBox };
		JOptionPane jOptionPane = new JOptionPane(message, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		JDialog jDialog = jOptionPane.createDialog(titulo);
		jDialog.setVisible(true);
		Object resultado = jOptionPane.getValue();
		// Closing the dialog leaves the value null and Cancel gives CANCEL_OPTION. Both release
		// the lock and stop.
		if ((resultado == null) || (resultado.equals(JOptionPane.CANCEL_OPTION))) {
			// Abortar
			liberaCompilacao(sysConexao);
			return;
		}

		boolean[] optionsSetOpcoes = editCheckBoxOpcoes.getOptionsSet();
		boolean[] optionsSet = editCheckBox.getOptionsSet();
		HashSet<TipoCompOpcoes> tipoCompOpcoes = TipoCompOpcoes.translateOptionsSetup(optionsSetOpcoes);
		HashSet<TipoCompTabela> tipoCompSelecionados = TipoCompTabela.translateOptionsSetup(optionsSet);
		// Nothing ticked: release the lock and stop, because no worker will run to release it
		// later.
		if (tipoCompSelecionados.size() == 0) {
			liberaCompilacao(sysConexao);
			return;
		}

		// Either structure variant adds the value-routine pass the worker runs after it, counted
		// as one slice.
		if ((tipoCompSelecionados.contains(TipoCompTabela.CompTabelaSql))
				|| (tipoCompSelecionados.contains(TipoCompTabela.CompTabelaJava))) {
			progressOutros++;
		}

		// Integer division happens before the float store. With the four Novo defaults ticked, 100
		// / (4 + 1) gives 20 per slice. With three routines and no extra, 100 / 3 gives 33.
		progressFator = 100 / (tipoCompSelecionados.size() + progressOutros);

		// Janela de feedback da execução
		JFrame jFrame = new JFrame(titulo);
		// Progress frame: a log area with a vertical bar on its left, a tab pane that done later
		// extends with results, and a cancel/close button.
		jFrame.setPreferredSize(new Dimension(800, 600));
		jFrame.setIconImage(SysExecucao.getLogo());
		jFrame.setResizable(true);

		JTextArea jTextArea = new JTextArea();
		jTextArea.setEditable(false);
		JScrollPane jScrollPane = new JScrollPane(jTextArea);
		JProgressBar jProgressBar = new JProgressBar(JProgressBar.VERTICAL);
		JTabbedPane jTabbedPane = new JTabbedPane();

		// The worker gets the maps, the chosen options and routines, and every widget it writes
		// to.
		SwingWorkerCompilaTabela swingWorkerCompilaTabela = new SwingWorkerCompilaTabela(sysConexao,
				nameOfTabelaId, cfopIdOfTabelaId, tipoCompOpcoes, tipoCompSelecionados,
				jFrame, jTextArea, jProgressBar, jTabbedPane);

		// While the worker runs, the button cancels it. cancel makes isDone true, which the
		// helpers check between phases. Once the worker is cancelled or finished, the same button
		// disposes the frame.
		AbstractAction actionCancelaFecha = new AbstractAction("Cancela / Fecha") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent actionEvent) {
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
		// The compile log is tab 0. done adds the Resultado tab at index 1 and selects it.
		jTabbedPane.addTab("Compilação", jPanelComp);
		jPanel.add(jTabbedPane, BorderLayout.CENTER);
		jPanel.add(jButtonCancelaFecha, BorderLayout.SOUTH);
		jFrame.add(jPanel);
		jFrame.pack();

		jFrame.setLocationRelativeTo(parentComponent);
		jFrame.setVisible(true);
		// Starts doInBackground on a worker thread and returns at once. The lock is released later
		// by the worker's done.
		swingWorkerCompilaTabela.execute();
	}

	/*
	 * Compila a estrutura de uma ou mais tabelas utilizando métodos Java.
	 */
	private static boolean compilaTabelaJava(SysConexao sysConexao,
			HashMap<Integer, String> nameOfTabelaId, HashMap<Integer, Integer> cfopIdOfTabelaId,
			JFrame jFrame, SwingWorkerCompilaTabela swingWorkerCompilaTabela) {
		// erro marks the current table for resultados and is reset per table. retorno is the
		// overall answer to doInBackground; it turns false on a refusal, or on a failure without
		// IgnoraErros.
		boolean erro = false;
		boolean retorno = true;
		StringBuffer codigoCorrecaoConfiguracao;

		String title = "Compilação de Estrutura de Tabela";
		String message = null;
		String descricao = null;
		EditConfirmaComDetalhe editConfirmaComDetalhe = null;

		LogEventListener logEventListener = swingWorkerCompilaTabela;
		// Each table gets an equal share of this step's slice. With a slice of 20 and four tables,
		// progressTotal grows by 5 per table.
		float progressParcial = progressFator / nameOfTabelaId.size();

		for (int tabelaId : nameOfTabelaId.keySet()) {
			erro = false;
			// The share is added before any check, so a table stopped by cancel still counts
			// toward the total.
			progressTotal += progressParcial;

			// isDone is polled between phases, so a cancel takes effect at the next check.
			// Returning retorno passes back the result reached so far.
			if (swingWorkerCompilaTabela.isDone()) {
				return retorno;
			}

			int cfopId = cfopIdOfTabelaId.get(tabelaId);
			String nomeTabela = nameOfTabelaId.get(tabelaId);
			String descrTabela = nomeTabela;
			// Tables bound to a process type are shown as NAME@12, for example. A CFOP id of 0
			// leaves the bare name.
			if (cfopId != 0) {
				descrTabela += "@" + cfopId;
			}

			if (swingWorkerCompilaTabela.isDone()) {
				return retorno;
			}
			sendMensagem(logEventListener, "Compilando a estrutura da tabela " + descrTabela + " (Novo)... ");
			// One CompTabela per table drives all three phases below: configuration correction,
			// structure change and trigger.
			CompTabela compTabela = new CompTabela(tabelaId, logEventListener);

			if (swingWorkerCompilaTabela.isDone()) {
				return retorno;
			}
			// Phase one: true from compilaCorrecaoConfiguracao means there is correction code to
			// run.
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
			// Runs the correction when there is one and either step-by-step is off or the user
			// agreed. The short-circuit keeps editConfirmaComDetalhe, still null when step-by-step
			// is off, from being read.
			if ((hasCorrecao) && ((!swingWorkerCompilaTabela.tipoCompOpcoes
					.contains(TipoCompOpcoes.CompOpcoesPassoAPasso))
					|| (editConfirmaComDetalhe.isAlteracoesAutorizadas()))) {
				if (compTabela.corrigeConfiguracao()) {
					sendMensagem(logEventListener, "Terminado! \n");
				} else {
					// Erro na execução
					sendMensagem(logEventListener, "Falhou! \n");
					if (!swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
						retorno = false;
					}
					erro = true;
				}
			} else if (hasCorrecao) {
				// Aborta
				sendMensagem(logEventListener, "Abortado! \n");
				// A refused correction ends the whole step with false, and no resultados line is
				// added for this table.
				retorno = false;
				return retorno;
			}

			if (swingWorkerCompilaTabela.isDone()) {
				return retorno;
			}
			// Phase two: compila reports whether the structure needs changes, and alteraTabela
			// applies them.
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
					// No structure change: logged as finished without touching the database.
					sendMensagem(logEventListener, "Terminado \n");
				}
			}

			if (swingWorkerCompilaTabela.isDone()) {
				return retorno;
			}
			// Phase three: compilaTrigger reports whether a new trigger is needed.
			boolean hasNewTrigger = compTabela.compilaTrigger();

			StringBuffer codigoTrigger = null;
			if (hasNewTrigger) {
				// The trigger SQL is read through getCodigoTabela after compilaTrigger has run.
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
				// Line endings are rewritten to CR LF before the trigger text is executed.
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
			// The bar is set straight from the running total, not through setProgress.
			swingWorkerCompilaTabela.jProgressBar.setValue((int) progressTotal);

			// One line per table after all three phases. erro is true if any phase failed.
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
		// Same per-table share as the Java variant.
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
			// Drops any existing Comandos table, then runs dbo.CompTabela with the table id bound
			// to the placeholder. Each table is a separate batch, so a failure marks only that
			// table.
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

	/**
	 * Java value-routine step for a table run. For each distinct CFOP owning one of the tables, it
	 * compiles and saves a CompGetValorProc. If at least one of those succeeded, it then rebuilds
	 * the global CompGetValorProc and CompGetValorProcX routines. The slice is split into one
	 * share per CFOP plus three: one added after the loop and one for each global routine. With a
	 * slice of 20 and two CFOPs, each share is 4.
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
		// cfopIds holds each distinct CFOP id once, in ascending order. Tables without a CFOP
		// contribute 0.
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
			// Label: the sorted table names joined by Conversion.toLista, followed by the CFOP id
			// in parentheses.
			String descrCfop = Conversion.toLista(nomeTabelas) + " (" + cfopId + ")";

			// Abortou?
			if (swingWorkerCompilaTabela.isDone()) {
				break;				
			}
			// Compila o método getValor do cfop.
			sendMensagem(logEventListener, "Compilando a rotina de obtenção de valores do tipo de processo " + descrCfop + " (CompGetValorProc)... ");
			// salva is called even after a failed compila. A success of either call sets
			// hasTabelaProcesso, and a failure of either sets erro.
			CompGetValorProc compGetValorProc = new CompGetValorProc(sysConexao, cfopId, logEventListener);
			if (compGetValorProc.compila()) {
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
		// The share reserved for after the loop is added whether or not the global routines run.
		progressTotal += progressParcial;

		// Não compila/salva o CompGetValorProc se todas tabelaProcesso compilações falharam.
		if (!hasTabelaProcesso) {
			return retorno;
		}

		// Abortou?
		if (swingWorkerCompilaTabela.isDone()) {
			return retorno;				
		}
		erro = false;
		// Compila CompGetValorProc que traz uma função que calcula os valores de todos os processos.
		sendMensagem(logEventListener, "Compilando a rotina de obtenção de valores de todos processos (CompGetValorProc)... ");			
		// compilaSalvaGetValorProc compiles and saves the routine that covers all process types in
		// one call.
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
	 * Stored-procedure value step used by SwingWorkerCompilaTabela. It runs CompGetValorProcCFOP
	 * once per distinct CFOP of the tables, then runs CompGetValorProc once if at least one of
	 * those succeeded. The slice is split into one share per CFOP plus one for the global call.
	 * With a slice of 20 and three CFOPs, each share is 5.
	 */
	private static boolean compilaCfopValorProcSql(SysConexao sysConexao, HashMap<Integer, String> nameOfTabelaId, HashMap<Integer, Integer> cfopIdOfTabelaId, SwingWorkerCompilaTabela swingWorkerCompilaTabela) {
		boolean erro = false;
		boolean retorno = true;
		LogEventListener logEventListener = swingWorkerCompilaTabela;

		// Esse flag evita a compilação de CompGetValorProc caso todos os tipos de processo forem erro na compilação. 
		boolean hasTabelaProcesso = false;

		// Compila a rotina de obtenção de valores para todos cfopids existentes.
		TreeSet<Integer> cfopIds = new TreeSet<>(cfopIdOfTabelaId.values());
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
			// The id is bound once to @CFOPID. Comandos is dropped first, as it is before every
			// procedure call in this class.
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
		// erro is reset so the global line reflects only the global call. If no CFOP routine
		// succeeded, including when cancel ended the loop first, the global routine is not
		// rebuilt.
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
	 * Compiles field rules per table with CompCalc and saves them, asking first in step-by-step
	 * mode. A table with a CFOP builds that CFOP's rules, and a table without one builds them by
	 * table name. Two tables of the same CFOP therefore each compile that CFOP's rules.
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
			// Compila regras de campo da tabela descrTabela. 
			sendMensagem(logEventListener, "Compilando as regras dos campos da tabela " + descrTabela + " (Novo)... \n");
			CompCalc compCalc = null;
			if (cfopId != 0) {
				compCalc = new CompCalc(sysConexao, cfopId, logEventListener);
			}
			else {
				compCalc = new CompCalc(sysConexao, nomeTabela, logEventListener);
			}				
			// A failed compile is recorded as ERRO and the save is skipped. The loop moves to the
			// next table either way; IgnoraErros only decides retorno.
			if (!compCalc.compila()) {
				sendMensagem(logEventListener, "Falhou! \n");								
				if (!swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
					retorno = false;
				}	
				// Evitamos "salvar" a compilação.
				// Incrementa a barra de progresso.
				swingWorkerCompilaTabela.jProgressBar.setValue((int) progressTotal);
				resultados.add(new Resultados(true, "Compilando as regras dos campos da tabela " + descrTabela + " (Novo)..."));
				continue;
			}
			sendMensagem(logEventListener, "Terminado! \n");			
			// Abortou?
			if (swingWorkerCompilaTabela.isDone()) {
				break;				
			}
			// Salva regras de campo da tabela descrTabela. 
			sendMensagem(logEventListener, "Salvando as regras dos campos da tabela " + descrTabela + " (Novo)... \n");
			// In step-by-step mode the generated calc code is shown for approval before saving.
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
				// A refusal stops the loop and returns false, and no resultados line is added for
				// this table.
				sendMensagem(logEventListener, "Abortado! \n");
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
	 * Stored-procedure counterpart. For each table it runs dbo.CompCalcCFOP with the CFOP id when
	 * the table has one, and dbo.CompCalcTabela with the table name otherwise.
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
			// The bound parameter follows the branch: the int CFOP id here, the table name string
			// below.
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
	 * Compiles and saves the detail grid of each table with CompVlr, keyed by table id. The fail,
	 * confirm and abort rules are the same as in the calc step.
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
				// The confirmation shows the generated grid code from getCodigoVlr.
				descricao = compVlr.getCodigoVlr().toString();
				message = "Deseja salvar a grade de detalhes da tabela " + descrTabela + "?";
				editConfirmaComDetalhe = new EditConfirmaComDetalhe(title, message, descricao);
				editConfirmaComDetalhe.showDialog(jFrame);
			}			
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
	 * Runs dbo.CompVlr once per table with the table id, after dropping Comandos.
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

	
	/** 
	* <p><b>compilaTabelaViewJava:</b><p>
	* Compila a view Java para navegação por tabela.
	*
	* @param sysConexao      Objeto de conexão.
	* @param nameOfTabelaId  Nomes das tabelas por Identificador.
	* @param cfopIdOfTabelaId  Identificador do tipo de processo por identificador de tabela.
	* @param jFrame  Quadro em execução.
	* @param swingWorkerCompilaTabela  Trabalhador Compila.
	* @return  Verdadeiro ou falso se a compilação foi bem sucedida.
	* 
	* Obs:. a descrição da tabela para os eventos de alteração é acrescida de @cfopId quando a tabela é para um tipo de processo específico.
	*/
	private static boolean compilaTabelaViewJava(SysConexao sysConexao, HashMap<Integer, String> nameOfTabelaId, HashMap<Integer, Integer> cfopIdOfTabelaId,
			JFrame jFrame, SwingWorkerCompilaTabela swingWorkerCompilaTabela){
		// Códigos de retorno.
		boolean erro = false;
		boolean retorno = true;
		// Mensagens default e edits.
		String title = "Compilação da Grade de Navegação";  // Título para diálogos.
		String message = null;
		String descricao = null;
		EditConfirmaComDetalhe editConfirmaComDetalhe = null;
		LogEventListener logEventListener = swingWorkerCompilaTabela;
		int tabelaId;    // Identificador de tabela.
		int cfopId;      // Identificador do tipo de processo associado à tabela.
		String nomeTabela; // Nome da tabela atualmente tratada.
		String descrTabela; // Descrição da tabela atualmente tratada, cfopId concatenado ao @ no caso de tabela para um tipo de processo específico.
		float progressParcial = progressFator/nameOfTabelaId.size(); // Incremento de progressão por tabela.
		CompView compView; // Para compilar a view.
		// Varre todas as tabelas para compilá-las enquanto a tarefa não for abortada.
		for (Iterator<Integer> i = nameOfTabelaId.keySet().iterator(); i.hasNext(); ){ 
			tabelaId = i.next();
			erro = false;
			progressTotal += progressParcial;
			if (swingWorkerCompilaTabela.isDone()) { break; }
			cfopId = cfopIdOfTabelaId.get(tabelaId);
			nomeTabela = nameOfTabelaId.get(tabelaId);
			descrTabela = nomeTabela;
			if (cfopId != 0) {
				descrTabela += "@"+cfopId;
			}
			// Inicia compilação da tabela.
			if (swingWorkerCompilaTabela.isDone()) { break; }
			sendMensagem(logEventListener, "Compilando a view de navegação da tabela "+descrTabela+" (Novo)... \n");
			// CompView compiles two pieces per table: the navigation view, saved with
			// salva(false), and an optional Clc view, saved with salva(true).
			compView = new CompView(sysConexao, tabelaId, logEventListener);
			// A failed compile marks ERRO and skips both saves. The next table follows either way;
			// IgnoraErros only affects retorno.
			if (!compView.compila()) {
				sendMensagem(logEventListener, "Falhou! \n");
				// Verifica se ignora erros. Se sim, segue em frente. Senão, encerra.
				if (!swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
					retorno = false;
				}
				// Coloca no buffer para visualização.
				swingWorkerCompilaTabela.jProgressBar.setValue((int)progressTotal);
				resultados.add(new Resultados(true, "Compilando a view de navegação da tabela "+descrTabela + " (Novo)..."));
				continue; // Passa para a próxima tabela.
			}
			// Senão seguiu em frente.
			sendMensagem(logEventListener, "Terminado! \n");
			if (swingWorkerCompilaTabela.isDone()) { break; }
			sendMensagem(logEventListener, "Salvando a view de navegação da tabela "+descrTabela+" (Novo)... \n");
			// Para o passo a passo diálogo de confirmação com o código a ser compilado.
			if (swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso)) {
				descricao = compView.getCodigoView().toString();
				message = "Deseja salvar a view da tabela "+descrTabela+"?";
				editConfirmaComDetalhe = new EditConfirmaComDetalhe(title, message, descricao);
				editConfirmaComDetalhe.showDialog(jFrame);
			}
			// Grava a compilação.
			if (!swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso) || editConfirmaComDetalhe.isAlteracoesAutorizadas()) {
				if (compView.salva(false)) {
					sendMensagem(logEventListener, "Terminado! \n");
				} else {
					sendMensagem(logEventListener, "Falhou! \n");
					// Verifica se ignora erros. Se sim, segue em frente. Senão, encerra.
					if (!swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
						retorno = false;
					}
					erro = true;
				}
			} else {
				sendMensagem(logEventListener, "Abortado! \n");
				retorno = false;
				break; // Deu dor de cabeça.
			}
			// Verifica se tem alterações para a view clc
			if (compView.getCodigoViewClc() == null) { continue;} // Tratando próxima tabela.
			// Para o passo a passo diálogo de confirmação como código a ser compilado.
			if (swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso)) {
				descricao = compView.getCodigoViewClc().toString();
				message = "Deseja salvar a view Clc da tabela "+descrTabela+"?";
				editConfirmaComDetalhe = new EditConfirmaComDetalhe(title, message, descricao);
				editConfirmaComDetalhe.showDialog(jFrame);
			}
			// Grava a compilação.
			if (!swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso) || editConfirmaComDetalhe.isAlteracoesAutorizadas()) {
				// The Clc view goes through the same confirm, save and failure handling as the
				// main view. A failure here also marks the table as ERRO.
				if (compView.salva(true)) {
					sendMensagem(logEventListener, "Terminado! \n");
				} else {
					sendMensagem(logEventListener, "Falhou! \n");
					// Verifica se ignora erros. Se sim, segue em frente. Senão, encerra.
					if (!swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
						retorno = false;
					}
					erro = true;
				}
			} else {
				sendMensagem(logEventListener, "Abortado! \n");
				retorno = false;
				break; // Deu dor de cabeça.
			}
			// Incrementa o progresso.
			swingWorkerCompilaTabela.jProgressBar.setValue((int)progressTotal);
			// Coloca no buffer para visualização.
			resultados.add(new Resultados(erro, "Compilando a view de navegação da tabela "+descrTabela + " (Novo)..."));
		}
		return retorno;
	}

	
	/** 
	* <p><b>compilaTabelaViewSql:</b><p>
	* Compila a view SQL para navegação pelo tipo de processo para todas as tabelas associadas.
	*
	* @param sysConexao      Objeto de conexão.
	* @param nameOfTabelaId  Nomes das tabelas por Identificador.
	* @param cfopIdOfTabelaId  Identificador do tipo de processo por identificador de tabela.
	* @param swingWorkerCompilaTabela  Trabalhador Compila.
	* @return  Verdadeiro ou falso se a compilação foi bem sucedida.
	* 
	* Obs:. a descrição da tabela para os eventos de alteração é acrescida de @cfopId quando a tabela é para um tipo de processo específico.
	*/
	private static boolean compilaTabelaViewSql(SysConexao sysConexao, HashMap<Integer, String> nameOfTabelaId, HashMap<Integer, Integer> cfopIdOfTabelaId,
			SwingWorkerCompilaTabela swingWorkerCompilaTabela){
		// Códigos de retorno.
		boolean erro = false;
		boolean retorno = true;
		LogEventListener logEventListener = swingWorkerCompilaTabela;
		int tabelaId;    // Identificador de tabela.
		int cfopId;      // Identificador do tipo de processo associado à tabela.
		String nomeTabela; // Nome da tabela atualmente tratada.
		String descrTabela; // Descrição da tabela atualmente tratada, cfopId concatenado ao @ no caso de tabela para um tipo de processo específico.
		float progressParcial = progressFator/nameOfTabelaId.size(); // Incremento de progressão por tabela.
		String query; // Para compilar a view.
		Object[] parametros = null; // Parâmetros variáveis.
		// Varre todas as tabelas para compilá-las enquanto a tarefa não for abortada.
		for (Iterator<Integer> i = nameOfTabelaId.keySet().iterator(); i.hasNext(); ){ 
			tabelaId = i.next();
			erro = false;
			progressTotal += progressParcial;
			if (swingWorkerCompilaTabela.isDone()) { break; }
			cfopId = cfopIdOfTabelaId.get(tabelaId);
			nomeTabela = nameOfTabelaId.get(tabelaId);
			descrTabela = nomeTabela;
			if (cfopId != 0) {
				descrTabela += "@"+cfopId;
			}
			// Inicia compilação da tabela.
			if (swingWorkerCompilaTabela.isDone()) { break; }
			sendMensagem(logEventListener, "Compilando a grade de navegação da tabela "+descrTabela+" ... \n");
			// Executa a CompView na tabela. Se for para tabela de processo, executa também com o indicador 1.
			parametros = null;
			// In both forms the Comandos table is dropped, if it exists, before each dbo.CompView
			// runs.
			if (cfopId == 0) {
				// Without a CFOP, the procedure gets only the table name.
				query = "IF OBJECT_ID('Comandos') IS NOT NULL \n" + "  DROP TABLE Comandos \n" +
						"EXEC dbo.CompView ? ";
				parametros = new Object[] { nomeTabela };
			} else {
				// With a CFOP, the procedure runs twice, the second time with a trailing 1. The
				// four placeholders are bound in order, so for table X of CFOP 7 the parameters
				// are X, 7, X, 7.
				query = "IF OBJECT_ID('Comandos') IS NOT NULL \n" + "  DROP TABLE Comandos \n" +
						"EXEC dbo.CompView ?, ? \n" + 
						"IF OBJECT_ID('Comandos') IS NOT NULL \n" + "  DROP TABLE Comandos \n" +
						"EXEC dbo.CompView ?, ?, 1 ";
				parametros = new Object[] { nomeTabela, cfopId, nomeTabela, cfopId };
			}
			if (sysConexao.executaSQL(query, parametros)) {
				sendMensagem(logEventListener, "Terminado! \n");
			} else {
				sendMensagem(logEventListener, "Falhou! \n");
				// Verifica se ignora erros. Se sim, segue em frente. Senão, encerra.
				if (!swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
					retorno = false;
				}
				erro = true;
			}
			// Incremente o progresso.
			swingWorkerCompilaTabela.jProgressBar.setValue((int)progressTotal);
			// Coloca no buffer para visualização.
			resultados.add(new Resultados(erro, "Compilando a grade de navegação da tabela "+descrTabela + " ..."));
		}
		return retorno;
	}

	
	/** 
	* <p><b>compilaCFOP:</b><p>
	* Compila um tipo de processo.
	*
	* @param sysConexao      Objeto de conexão.
	* @param cfopId          Identificador do tipo de processo a ser compilado.
	*/
	public static void compilaCFOP(SysConexao sysConexao, int cfopId) {
		// Wraps the single id in an array.
		compilaCFOP(sysConexao, new Integer[] { cfopId });
	}

	
	/** 
	* <p><b>compilaCFOP:</b><p>
	* Compila a lista de tipos de processo.
	*
	* @param sysConexao      Objeto de conexão.
	* @param cfopIds         Identificadores de tipo de processo.
	*/
	public static void compilaCFOP(SysConexao sysConexao, Integer[] cfopIds) {
		int cfopId = 0; // Identificador do tipo de processo.
		int tabelaId; // Identificador da tabela.
		int progressOutros = 0;  // Número de compilações que ocorrem uma vez só.
		String nomeCfop;      // Nome do tipo de processo atualmente trabalhado.
		String nomeTabela;    // Nome da tabela do tipo de processo atialmente trabalhado.
		Component parentComponent = FocusManager.getCurrentManager().getFocusedWindow(); // Quadro de origem do componenter para o qual foi chamado.
		// Limpa os resultados.
		resultados.clear();
		// Reset before the empty check, so the result list is empty even when nothing runs.
		progressFator = 0;
		progressTotal = 0;
		// Quantos tipos de processo?
		if ((cfopIds == null) || (cfopIds.length == 0)) { return; }
		// Obtem o objeto de conexão default, se necessário.
		if (sysConexao == null) { sysConexao = SysConexao.getSysConexao(); }
		// Título para diálogos.
		String titulo = "Compilação de Processo";
		// Verifica se deve proceder.
		if (!podeCompilar(sysConexao)) { return; }
		// Vamos pegar todos os tipos de processo a partir dos identificadores passados, e também as tabelas associadas à cada um deles
		HashMap<Integer, String> nameOfCfopId = new HashMap<Integer, String>(); // Nomes dos tipos de processo.
		HashMap<Integer, String> nameOfTabelaId = new HashMap<Integer, String>(); // Nome das tabelas.
		HashMap<Integer, Integer> cfopIdOfTabelaId = new HashMap<Integer, Integer>(); // Identificador de tipo de processo a que pertence a tabela.
		// The inner join leaves out CFOPs that have no tables. They get no entry in nameOfCfopId,
		// so no per-CFOP step runs for them, and the Java grid steps find no tables for them.
		String query = "SELECT CFOP_ID, CFOP, CFOPsTabela_ID, CFOPsTabela FROM CFOPs WITH(NOLOCK) INNER JOIN CFOPsTabelas WITH(NOLOCK) ON CFOP_ID=CTCFOPID " +
				"WHERE CFOP_ID IN(" + Conversion.toLista(cfopIds) + ") ";
		ArrayList<Map<String, Object>> registros = sysConexao.readRegistrosToArrayListOfMap(query, null);
		if (registros == null) { liberaCompilacao(sysConexao); return; }
		// Preenche as listas.
		for (Iterator<Map<String, Object>> i = registros.iterator(); i.hasNext(); ) {
			Map<String, Object> registro = i.next();
			// Tipos de processo.
			cfopId = (Integer) registro.get("CFOP_ID");
			nomeCfop = (String) registro.get("CFOP");
			// The query returns one row per table, so a CFOP with several tables is put several
			// times with the same name, and the map keeps one entry.
			nameOfCfopId.put(cfopId, nomeCfop); // Coloca uma ocorrência apenas
			// Tabelas.
			tabelaId = (Integer) registro.get("CFOPsTabela_ID");
			nomeTabela = (String) registro.get("CFOPsTabela");
			nameOfTabelaId.put(tabelaId, nomeTabela); // Coloca uma ocorrência apenas.
			// Tipo de processo da tabela.
			cfopIdOfTabelaId.put(tabelaId, cfopId);
		}
		// Agora faz o edict para escolher as rotinas para rodar.
		// Primeiro obtem as opções e um defaul.
		EditCheckBox editCheckBoxOpcoes = new EditCheckBox();
		editCheckBoxOpcoes.setOptions(TipoCompOpcoes.getOptions());
		String mensagem = "Escolha as opções para compilação. \n";
		editCheckBoxOpcoes.setMessage(mensagem);
		editCheckBoxOpcoes.setOptionsSet(TipoCompOpcoes.getOptionsSetup()); // Define opções padrão.
		editCheckBoxOpcoes.revalidate(); // Precisa disso para que os checkbox apareçam corretamente.
		// Agora obtem os tipos de compilação e o padrão.
		final EditCheckBox editCheckBox = new EditCheckBox();
		editCheckBox.setOptions(TipoCompCFOP.getOptions());
		mensagem = "Escolha as rotinas que deseja executar. \n";
		editCheckBox.setMessage(mensagem);
		Action actionDefinePadrao = new AbstractAction("Define Opções Padrão") {
			private static final long serialVersionUID = 1L;
			@Override
            /** 
			* Carrega opções padrão.
			* 
			* @param actionEvent  Evento de ação.
			*/
			public void actionPerformed(ActionEvent actionEvent) {
				editCheckBox.setOptionsSet(TipoCompCFOP.getOptionsSetup()); // Define opções padrão.
				editCheckBox.revalidate(); // Precisa disso para que os checkbox apareçam corretamente.
			}
		};
		JButton jButtonDefinePadrao = new JButton(actionDefinePadrao);
		// Monta o painel.
		Object[] message = {editCheckBoxOpcoes, jButtonDefinePadrao, editCheckBox };
		JOptionPane jOptionPane = new JOptionPane(message, javax.swing.JOptionPane.PLAIN_MESSAGE, javax.swing.JOptionPane.OK_CANCEL_OPTION);
		JDialog jDialog = jOptionPane.createDialog(titulo);
		jDialog.setVisible(true);
		Object resultado = jOptionPane.getValue();
		// Trata resultado.
		if ((resultado == null) || resultado.equals(javax.swing.JOptionPane.CANCEL_OPTION)) { liberaCompilacao(sysConexao); return; }
		// Obtem as opções e os tipos de compilação.
		boolean[] optionsSetOpcoes = editCheckBoxOpcoes.getOptionsSet();
		boolean[] optionsSet = editCheckBox.getOptionsSet();
		HashSet<TipoCompOpcoes> tipoCompOpcoes = TipoCompOpcoes.translateOptionsSetup(optionsSetOpcoes);
		HashSet<TipoCompCFOP> tipoCompSelecionados = TipoCompCFOP.translateOptionsSetup(optionsSet);
		// Valida seleção.
		if (tipoCompSelecionados.size() == 0) { liberaCompilacao(sysConexao); return; }
		// Ajusta o progresso.
		// Alguns processos só ocorrem uma vez, compilação de tabelas e get/set (que na verdade são 3). Tem que dividir
		// Primeiro vê quais estão selecionados e aplica aos customizados.
		if (tipoCompSelecionados.contains(TipoCompCFOP.CompTabelaSql) || tipoCompSelecionados.contains(TipoCompCFOP.CompTabelaJava)) { progressOutros++; }
		// GetSet adds three global procedures (permits, insert, generic GetSet), and each of them
		// takes a full slice.
		if (tipoCompSelecionados.contains(TipoCompCFOP.CompGetSetSql) || tipoCompSelecionados.contains(TipoCompCFOP.CompGetSetJava)) { progressOutros += 3; }
		// The element routines add the single global loading routine.
		if (tipoCompSelecionados.contains(TipoCompCFOP.CompMovElementoIns) || tipoCompSelecionados.contains(TipoCompCFOP.CompMovElementoDel)) { progressOutros++; }
		// Uma vez tratado o customizado, trata o padrão.
		progressFator = 100/(tipoCompSelecionados.size()+progressOutros);
		// Agora tem a verdadeira compilação.
		// Quadro de progresso.
		JFrame jFrame = new JFrame(titulo);
		// The frame has the same layout as in compilaTabela: a log area with a vertical bar, a tab
		// pane and a cancel/close button.
		jFrame.setPreferredSize(new Dimension(800, 600));
		jFrame.setIconImage(SysExecucao.getLogo());
		jFrame.setResizable(true);
		// Cria os elementos e monta o quadro.
		JTextArea jTextArea = new JTextArea();
		JScrollPane jScrollPane = new JScrollPane(jTextArea);
		JProgressBar jProgressBar = new JProgressBar(JProgressBar.VERTICAL);
		JTabbedPane jTabbedPane = new JTabbedPane();
		//
		// COLOCA O TRABALHO PARA RODAR.
		//
		final SwingWorkerCompilaCfop swingWorker = new SwingWorkerCompilaCfop(cfopIds, sysConexao, nameOfCfopId, nameOfTabelaId,
				cfopIdOfTabelaId, tipoCompOpcoes, tipoCompSelecionados, jFrame, jTextArea, jProgressBar, jTabbedPane);
		// Cria elementos para fechar o quadro.
		Action actionCancelaFecha = new AbstractAction("Cancela / Fecha") {
			private static final long serialVersionUID = 1L;
			@Override
            /** 
			* <p><b>actionCancelaFecha:</b><p>
			* Aborta se o trabalho está rodando, caso contrário fecha a janela.
			* 
			* @param actionEvent  Evento de ação.
			*/
			public void actionPerformed(ActionEvent actionEvent) {
				// Verifica se o trabalho está rodando e se sim o cancela.
				if (swingWorker.isCancelled() || swingWorker.isDone()) {
					jFrame.dispose(); // Libera o quadro.
				} else {
					swingWorker.cancel(true); // Ajusta flag de cancelado.
				}
			}
		};
		JButton jButtonCancelaFecha = new JButton(actionCancelaFecha);
		// Ajusta conteúdo do quadro.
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
		// Coloca a pobre tarefa hercúlea para rodar...
		swingWorker.execute();
	}

	
	/** 
	 * <p><b>compilaCfopTabelaJava:</b><p>
	 * Compila a estrutura da tabela a partir da lista de tabelas pertencentes a um tipo de processo.
	*
	* @param sysConexao                Objeto de conexão.
	* @param nameOfCfopId              Nome do tipo de processo pelo identificador do tipo de processo.
	* @param cfopIdOfTabelaId          Identificador do tipo de processo pelo identificador da tabela.
	* @param jFrame                    Quadro de trabalho.
	* @param swingWorkerCompilaCfop    Trabalhador Compila.
	* @return                          Verdadeiro ou falso se a compilação foi bem sucedida.
	*/
	private static boolean compilaCfopTabelaJava(SysConexao sysConexao, HashMap<Integer, String> nameOfCfopId, HashMap<Integer,
			Integer> cfopIdOfTabelaId, JFrame jFrame, SwingWorkerCompilaCfop swingWorkerCompilaCfop){
		// Códigos de retorno.
		boolean erro = false;
		boolean retorno = true;
		// Mensagens default e edits.
		String title = "Compilação de Estrutura de Tabelas";  // Título para diálogos.
		String message = null;
		String descricao = null;
		EditConfirmaComDetalhe editConfirmaComDetalhe = null;
		LogEventListener logEventListener = swingWorkerCompilaCfop;
		int tabelaId;    // Identificador de tabela.
		int cfopId;      // Identificador do tipo de processo.
		String nomeCfop; // Nome do tipo de processo.
		String descrCfop; // Descrição do tipo de processo.
		// With a slice of 7 and two CFOPs, each CFOP adds 3.5.
		float progressParcial = progressFator/nameOfCfopId.size(); // Incremento de progressão por tipo de processo.
		// Varre todos os tipos de processo para compilar as tabelas enquanto a tarefa não for abortada.
		for (Iterator<Integer> i = nameOfCfopId.keySet().iterator(); i.hasNext(); ){ 
			cfopId = i.next();
			erro = false;
			progressTotal += progressParcial;
			if (swingWorkerCompilaCfop.isDone()) { break; }
			nomeCfop = nameOfCfopId.get(cfopId);
			descrCfop = nomeCfop+"("+cfopId+")";
			// Inicia compilação das tabelas do tipo de processo.
			if (swingWorkerCompilaCfop.isDone()) { break; }
			sendMensagem(logEventListener, "Compilando as estruturas das tabelas do tipo de processo "+descrCfop+" (Novo)... ");
			// Primeiro compila a correção de configuração.
			if (swingWorkerCompilaCfop.isDone()) { break; }
			StringBuffer codigoCorrecaoConfiguracao = new StringBuffer();
			boolean hasCorrecao = false;  // Para verificar se tem alterações.
			int i1 = 0;                    // Contador de tabelas com correção.
			CompTabela compTabela; // Para compilar as tabelas.
			// Scans every table and keeps those of the current CFOP. The != compares the unboxed
			// Integer with the int id by value.
			for (Iterator<Integer> i0 = cfopIdOfTabelaId.keySet().iterator(); i0.hasNext(); ) {
				tabelaId = i0.next();
				if (cfopIdOfTabelaId.get(tabelaId) != cfopId) { continue; } // Não é do tipo de processo atual.
				// In the correction call below, the argument is true until the first table of this
				// CFOP yields a correction, and false afterwards. Tables without a correction do
				// not advance i1.
				compTabela = new CompTabela(tabelaId, logEventListener);
				// Gera a correção se houver.
				if(!compTabela.compilaCorrecaoConfiguracao(i1 == 0)) { continue; } // Não houve mudança.
				hasCorrecao = true; // Houve mudanças.
				// Correction code from all tables of the CFOP is concatenated and then run as one
				// batch.
				codigoCorrecaoConfiguracao.append(compTabela.getCodigoCorrecaoConfiguracao());
				i1++; // Próxima iteração.
			}
			// Agora pode verificar se tem alterações para o usuário verificar.
			if (hasCorrecao && swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso)) {
				message = "As correções das configurações das tabelas estão autorizadas?";
				descricao = codigoCorrecaoConfiguracao.toString();
				editConfirmaComDetalhe = new EditConfirmaComDetalhe(title, message, descricao);
				editConfirmaComDetalhe.showDialog(jFrame);
			}
			// Faz a alteração das tabelas, caso autorizado.
			if (hasCorrecao && (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso) ||
					editConfirmaComDetalhe.isAlteracoesAutorizadas())) {
				// A single executaSQL runs the whole CFOP, so a failure marks the CFOP, not one
				// table.
				if (sysConexao.executaSQL(codigoCorrecaoConfiguracao.toString(), null)) {
					sendMensagem(logEventListener, "Terminado! \n");
				} else {
					sendMensagem(logEventListener, "Falhou! \n");
					// Verifica se ignora erros. Se sim, segue em frente. Senão, encerra.
					if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
						retorno = false;
					}
					erro = true;
				}
			} else if (hasCorrecao) {
				// Deu dor de cabeça.
				sendMensagem(logEventListener, "Abortado! \n");
				retorno = false;
				break; // Como não tem alteração pode simplesmente sair fora.
			}
			// Agora compila a estrutura das tabelas.
			if (swingWorkerCompilaCfop.isDone()) { break; }
			StringBuffer codigoTabela = new StringBuffer();
			boolean hasAlteracoes = false;  // Para verificar se tem alterações.
			for (Iterator<Integer> i0 = cfopIdOfTabelaId.keySet().iterator(); i0.hasNext(); ) {
				tabelaId = i0.next();
				if (cfopIdOfTabelaId.get(tabelaId) != cfopId) { continue; } // Não é do tipo de processo atual.
				// A new CompTabela per table for the structure phase, separate from the one used
				// for corrections.
				compTabela = new CompTabela(tabelaId, logEventListener);
				// Gera a alteração da estrutura se houver.
				if(!compTabela.compila()) { continue; } // Não houve mudança.
				hasAlteracoes = true; // Houve mudanças.
				codigoTabela.append(compTabela.getCodigoTabela());
			}
			// Agora pode verificar se tem alterações para o usuário verificar.
			if (hasAlteracoes && swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso)) {
				message = "As alterações nas estruturas das tabelas estão autorizadas?";
				descricao = codigoTabela.toString();
				editConfirmaComDetalhe = new EditConfirmaComDetalhe(title, message, descricao);
				editConfirmaComDetalhe.showDialog(jFrame);
			}
			// Faz a alteração das tabelas, caso autorizado.
			if (hasAlteracoes && (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso) ||
					editConfirmaComDetalhe.isAlteracoesAutorizadas())) {
				// All structure changes of the CFOP run as one batch, after a single confirmation
				// in step-by-step mode.
				if (sysConexao.executaSQL(codigoTabela.toString(), null)) {
					sendMensagem(logEventListener, "Terminado! \n");
				} else {
					sendMensagem(logEventListener, "Falhou! \n");
					// Verifica se ignora erros. Se sim, segue em frente. Senão, encerra.
					if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
						retorno = false;
					}
					erro = true;
				}
			} else if (hasAlteracoes) {
				// Deu dor de cabeça.
				sendMensagem(logEventListener, "Abortado! \n");
				retorno = false;
				break; // Como não tem alteração pode simplesmente sair fora.
			} else {
				// Na verdade terminou.
				sendMensagem(logEventListener, "Terminado \n");
			}
			// Incrementa progresso.
			swingWorkerCompilaCfop.jProgressBar.setValue((int)progressTotal);
			// Coloca no buffer para visualização.
			resultados.add(new Resultados(erro, "Compilando as estruturas das tabelas do tipo de processo " + descrCfop + " (Novo)..."));
		}
		return retorno;
	}

    
    /**
     * Stored-procedure structure step per CFOP. One batch walks the CFOP's tables with a cursor
     * and runs dbo.CompTabela for each, so a CFOP succeeds or fails as a whole.
     */
    private static boolean compilaCfopTabelaSql(SysConexao sysConexao, HashMap<Integer, String> nameOfCfopId, SwingWorkerCompilaCfop swingWorkerCompilaCfop) {
    
        boolean erro = false;
        boolean retorno = true;
        
        LogEventListener logEventListener = swingWorkerCompilaCfop;

        float progressParcial = progressFator/nameOfCfopId.size();

        for (int cfopId : nameOfCfopId.keySet()) {

            erro = false;
            progressTotal += progressParcial;

            if (swingWorkerCompilaCfop.isDone()) {
                break;
            }

            String nomeCfop = nameOfCfopId.get(cfopId);
            String descrCfop = nomeCfop + "(" + cfopId + ")";

            if (swingWorkerCompilaCfop.isDone()) {
                break;
            }

            sendMensagem(logEventListener, "Compilando as estruturas das tabelas do tipo de processo " + descrCfop + " (CompTabela)... ");

            // Runs CompTabela for every table of the process type
            String query = "DECLARE @CFOPID INT \n"
                    +"DECLARE @CFOPsTabelaID INT \n"
                    +"DECLARE @CFOPsTabela VARCHAR(30) \n"
                    +"SET @CFOPID = ? \n"
                    +"DECLARE CFOPsTabelas CURSOR LOCAL STATIC FOR \n"
                    +"  SELECT CFOPsTabela_ID, CFOPsTabela FROM CFOPsTabelas WITH(NOLOCK) \n"
                    +"    WHERE CTCFOPID=@CFOPID \n"
                    +"OPEN CFOPsTabelas \n"
                    +"FETCH NEXT FROM CFOPsTabelas INTO @CFOPsTabelaID, @CFOPsTabela \n"
                    +"WHILE @@FETCH_STATUS=0 \n"
                    +"  BEGIN \n"
                    +"  IF OBJECT_ID('Comandos') IS NOT NULL \n"
                    +"    DROP TABLE Comandos \n"
                    +"  EXEC dbo.CompTabela @CFOPsTabelaID \n"
                    +"  FETCH NEXT FROM CFOPsTabelas INTO @CFOPsTabelaID, @CFOPsTabela \n"
                    +"  END \n"
                    +"CLOSE CFOPsTabelas \n"
                    +"DEALLOCATE CFOPsTabelas ";

            // Only @CFOPID is bound. The cursor is local and static, so its table list is fixed
            // when it opens.
            if (sysConexao.executaSQL(query, new Object[]{cfopId})) {
                sendMensagem(logEventListener, "Terminado! \n");
            } else {
                sendMensagem(logEventListener, "Falhou! \n");
                if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
                    retorno = false;
                }
                erro = true;
            }
            
            swingWorkerCompilaCfop.jProgressBar.setValue((int) progressTotal);
            resultados.add(new Resultados(erro, "Compilando as estruturas das tabelas do tipo de processo " + descrCfop + " (CompTabela)..."));
            
        }
        
        return retorno;

    }

    
    /**
     * Java value-routine step per CFOP. It compiles and saves CompGetValorProc for each CFOP,
     * then, unless cancelled, goes on to compilaSalvaGetValorProc and compilaSalvaGetValorProcX.
     * The slice is split into one share per CFOP plus three. With a slice of 7 and three CFOPs,
     * each share is about 1.17.
     */
    private static boolean compilaCfopValorProcJava(SysConexao sysConexao, HashMap<Integer, String> nameOfCfopId, SwingWorkerCompilaCfop swingWorkerCompilaCfop) {
    
        boolean erro = false;
        boolean retorno = true;
        
        LogEventListener logEventListener = swingWorkerCompilaCfop;
        
        float progressParcial = progressFator/(nameOfCfopId.size()+3);

        for (int cfopId : nameOfCfopId.keySet()) {

            erro = false;
            progressTotal += progressParcial;
            
            if (swingWorkerCompilaCfop.isDone()) {
                break;
            }

            String nomeCfop = nameOfCfopId.get(cfopId);
            String descrCfop = nomeCfop + "(" + cfopId + ")";

            if (swingWorkerCompilaCfop.isDone()) {
                break;
            }

            sendMensagem(logEventListener, "Compilando a rotina de obtenção de valores do tipo de processo " + descrCfop + " (CompGetValorProc)... ");

            CompGetValorProc compGetValorProc = new CompGetValorProc(sysConexao, cfopId, logEventListener);
            if (compGetValorProc.compila()) {
                sendMensagem(logEventListener, "Terminado! \n");
            } else {
                sendMensagem(logEventListener, "Falhou! \n");
                if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
                    retorno = false;
                }
                erro = true;
            }
            
            // The save runs even when compila failed. Both outcomes feed the same erro flag for
            // this CFOP's line.
            if (compGetValorProc.salva()) {
                sendMensagem(logEventListener, "Terminado! \n");
            } else {
                sendMensagem(logEventListener, "Falhou! \n");
                if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
                    retorno = false;
                }
                erro = true;
            }

            swingWorkerCompilaCfop.jProgressBar.setValue((int) progressTotal);
            resultados.add(new Resultados(erro, "Compilando a rotina de obtenção de valores do tipo de processo " + descrCfop + " (CompGetValorProc)..."));
            
        }

        // Adds the share kept for after the loop, before the global routines start.
        progressTotal += progressParcial;
        
        if (swingWorkerCompilaCfop.isDone()) {
            return retorno;
        }
        
        erro = false;
        sendMensagem(logEventListener, "Compilando a rotina de obtenção de valores de todos processos (CompGetValorProc)... ");

        if (CompGetValorProc.compilaSalvaGetValorProc(sysConexao, false)) {
            sendMensagem(logEventListener, "Terminado! \n");
        } else {
            sendMensagem(logEventListener, "Falhou! \n");
            if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
                retorno = false;
            }
            erro = true;
        }

        progressTotal += progressParcial;
        swingWorkerCompilaCfop.jProgressBar.setValue((int) progressTotal);
        resultados.add(new Resultados(erro, "Compilando a rotina de obtenção de valores de todos processos (CompGetValorProc)..."));
        
        // The X routine is rebuilt after the plain global routine, with its own erro and result
        // line.
        erro = false;
        sendMensagem(logEventListener, "Compilando a rotina de obtenção de valores de todos processos (CompGetValorProcX)... ");

        if (CompGetValorProc.compilaSalvaGetValorProcX(sysConexao)) {
            sendMensagem(logEventListener, "Terminado! \n");
        } else {
            sendMensagem(logEventListener, "Falhou! \n");
            if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
                retorno = false;
            }
            erro = true;
        }

        progressTotal += progressParcial;
        swingWorkerCompilaCfop.jProgressBar.setValue((int) progressTotal);
        resultados.add(new Resultados(erro, "Compilando a rotina de obtenção de valores de todos processos (CompGetValorProcX)..."));
        
        return retorno;

    }

    
    /**
     * Stored-procedure value step per CFOP: CompGetValorProcCFOP for each CFOP, then
     * CompGetValorProc once. The slice is split into one share per CFOP plus one. Here the global
     * call does not depend on any CFOP succeeding.
     */
    private static boolean compilaCfopValorProcSql(SysConexao sysConexao, HashMap<Integer, String> nameOfCfopId, SwingWorkerCompilaCfop swingWorkerCompilaCfop) {
    
        boolean erro = false;
        boolean retorno = true;
        
        LogEventListener logEventListener = swingWorkerCompilaCfop;
        
        // With a slice of 7 and two CFOPs, each share is about 2.33.
        float progressParcial = progressFator/(nameOfCfopId.size()+1);

        for (int cfopId : nameOfCfopId.keySet()) {

            erro = false;
            progressTotal += progressParcial;
            
            if (swingWorkerCompilaCfop.isDone()) {
                break;
            }

            String nomeCfop = nameOfCfopId.get(cfopId);
            String descrCfop = nomeCfop + "(" + cfopId + ")";

            if (swingWorkerCompilaCfop.isDone()) {
                break;
            }

            sendMensagem(logEventListener, "Compilando a rotina de obtenção de valores do tipo de processo " + descrCfop + " (CompGetValorProc)... ");

            String query = 
                      "DECLARE @CFOPID INT \n"
                    + "SET @CFOPID = ? \n"
                    + "IF OBJECT_ID('Comandos') IS NOT NULL \n"
                    + "  DROP TABLE Comandos \n"
                    + "EXEC CompGetValorProcCFOP @CFOPID ";

            if (sysConexao.executaSQL(query, new Object[]{cfopId})) {
                sendMensagem(logEventListener, "Terminado! \n");
            } else {
                sendMensagem(logEventListener, "Falhou! \n");
                if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
                    retorno = false;
                }
                erro = true;
            }

            swingWorkerCompilaCfop.jProgressBar.setValue((int) progressTotal);
            resultados.add(new Resultados(erro, "Compilando a rotina de obtenção de valores do tipo de processo " + descrCfop + " (CompGetValorProc)..."));
            
        }

        erro = false;
        // The share for the global call is added before the cancel check.
        progressTotal += progressParcial;
        
        if (swingWorkerCompilaCfop.isDone()) {
            return retorno;
        }
        
        sendMensagem(logEventListener, "Compilando a rotina de obtenção de valores de todos processos (CompGetValorProc)... ");

        String query = 
                  "IF OBJECT_ID('Comandos') IS NOT NULL \n"
                + "  DROP TABLE Comandos \n"
                + "EXEC CompGetValorProc ";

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
        resultados.add(new Resultados(erro, "Compilando a rotina de obtenção de valores de todos processos (CompGetValorProc)..."));
        
        return retorno;
        
    }

    
    /**
     * Java load, unload and sync step per CFOP. It builds both CompGetSetExec and CompGetSet,
     * shows the CompGetSet code for approval in step-by-step mode, then saves both. The two salva
     * results decide the outcome.
     */
    private static boolean compilaCfopGetSetXJava(SysConexao sysConexao, HashMap<Integer, String> nameOfCfopId, JFrame jFrame, SwingWorkerCompilaCfop swingWorkerCompilaCfop) {

        boolean erro = false;
        boolean retorno = true;

        String title = "Compilação de Carga, Descarga, Sincronização e Mapeamento", message = null, descricao = null;
        EditConfirmaComDetalhe editConfirmaComDetalhe = null;

        LogEventListener logEventListener = swingWorkerCompilaCfop;

        float progressParcial = progressFator / nameOfCfopId.size();

        for (int cfopId : nameOfCfopId.keySet()) {

            erro = false;
            progressTotal += progressParcial;
            
            if (swingWorkerCompilaCfop.isDone()) {
                break;
            }
            
            String nomeCfop = nameOfCfopId.get(cfopId);
            String descrCfop = nomeCfop + "(" + cfopId + ")";

            if (swingWorkerCompilaCfop.isDone()) {
                break;
            }

            sendMensagem(logEventListener, "Compilando a rotina de carga, descarga e sincronização de processos do tipo " + descrCfop + " (CompGetSetCFOP - Nova)... \n");

            CompGetSetExec compGetSetExec = new CompGetSetExec(sysConexao, cfopId, logEventListener);
            compGetSetExec.compila();

            CompGetSet compGetSet = new CompGetSet(sysConexao, cfopId, logEventListener);
            compGetSet.compila();

            // In step-by-step mode the user confirms the generated code before it is saved
            if (swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso)) {
                descricao = compGetSet.getCodigoGetSet().toString();
                message = "Deseja salvar a rotina de obtenção e salvamento de processos?";
                editConfirmaComDetalhe = new EditConfirmaComDetalhe(title, message, descricao);
                editConfirmaComDetalhe.showDialog(jFrame);
            }

            // A refusal stops before either object is saved and returns false.
            if (swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso) && !editConfirmaComDetalhe.isAlteracoesAutorizadas()) {
                sendMensagem(logEventListener, "Abortado! \n");
                retorno = false;
                break;
            }
            
            // Both saves are called before either result is examined, so a failure in one does not
            // prevent the other.
            boolean statusGetSetExec = compGetSetExec.salva();
            boolean statusGetSet = compGetSet.salva();
            
            // The message names which save failed. Any failure marks the CFOP as ERRO.
            if (statusGetSetExec == false && statusGetSet == false) {
                sendMensagem(logEventListener, "GetSetExecs e GetSet Falharam! \n");
                if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
                    retorno = false;
                }
                erro = true;
            } else if (statusGetSetExec == false) {
                sendMensagem(logEventListener, "GetSetExecs Falhou! \n");
                if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
                    retorno = false;
                }
                erro = true;
            } else if (statusGetSet == false) {
                sendMensagem(logEventListener, "GetSet Falhou! \n");
                if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
                    retorno = false;
                }
                erro = true;
            } else {
                sendMensagem(logEventListener, "Terminado! \n");
            }

            swingWorkerCompilaCfop.jProgressBar.setValue((int) progressTotal);
            resultados.add(new Resultados(erro, "Compilando a rotina de carga, descarga e sincronização de processos do tipo " + descrCfop + " (CompGetSetCFOP - Nova)..."));
            
        }

        return retorno;

    }

    private static boolean compilaCfopGetSetXSql(SysConexao sysConexao, HashMap<Integer, String> nameOfCfopId, SwingWorkerCompilaCfop swingWorkerCompilaCfop) {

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
            String descrCfop = nomeCfop + "(" + cfopId + ")";

            if (swingWorkerCompilaCfop.isDone()) {
                break;
            }

            sendMensagem(logEventListener, "Compilando a rotina de carga, descarga e sincronização de processos do tipo " + descrCfop + " (CompGetSetCFOP)... ");

            String query = 
                      "DECLARE @CFOPID INT \n"
                    + "SET @CFOPID = ? \n"
                    + "IF OBJECT_ID('Comandos') IS NOT NULL \n"
                    + "  DROP TABLE Comandos \n"
                    + "EXEC dbo.CompGetSetCFOP @CFOPID ";

            if (sysConexao.executaSQL(query, new Object[]{cfopId})) {
                sendMensagem(logEventListener, "Terminado! \n");
            } else {
                sendMensagem(logEventListener, "Falhou! \n");
                if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
                    retorno = false;
                }
                erro = true;
            }

            swingWorkerCompilaCfop.jProgressBar.setValue((int) progressTotal);
            resultados.add(new Resultados(erro, "Compilando a rotina de carga, descarga e sincronização de processos do tipo " + descrCfop + " (CompGetSetCFOP)..."));
            
        }

        return retorno;

    }

    
    /**
     * Global permission-rule procedure, run once. It takes a full slice, one of the three GetSet
     * extras counted in compilaCFOP.
     */
    private static boolean compilaCfopGetSetPermitsSql(SysConexao sysConexao, SwingWorkerCompilaCfop swingWorkerCompilaCfop) {

        boolean erro = false;
        boolean retorno = true;

        LogEventListener logEventListener = swingWorkerCompilaCfop;
        
        float progressParcial = progressFator;
        progressTotal += progressParcial;
        
        if (swingWorkerCompilaCfop.isDone()) {
            return retorno;
        }
        
        sendMensagem(logEventListener, "Compilando a rotina de avaliação de regras de permissão de todos processos (CompGetPermits)... ");

        String query = 
                  "IF OBJECT_ID('Comandos') IS NOT NULL \n"
                + "  DROP TABLE Comandos \n"
                + "EXEC dbo.CompGetSetPermits";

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
        resultados.add(new Resultados(erro, "Compilando a rotina de avaliação de regras de permissão de todos processos (CompGetPermits)..."));

        return retorno;

    }

    
    /**
     * Global insert procedure, run once with a full slice.
     */
    private static boolean compilaCfopGetSetInsertSql(SysConexao sysConexao, SwingWorkerCompilaCfop swingWorkerCompilaCfop) {

        boolean erro = false;
        boolean retorno = true;

        LogEventListener logEventListener = swingWorkerCompilaCfop;
        
        float progressParcial = progressFator;
        progressTotal += progressParcial;
        
        if (swingWorkerCompilaCfop.isDone()) {
            return retorno;
        }
        
        sendMensagem(logEventListener, "Compilando a rotina de inserção de registros em processos genérica (CompGetSetInsert)... ");

        String query = 
                  "IF OBJECT_ID('Comandos') IS NOT NULL \n"
                + "  DROP TABLE Comandos \n"
                + "EXEC dbo.CompGetSetInsert";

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
        resultados.add(new Resultados(erro, "Compilando a rotina de inserção de registros em processos genérica (CompGetSetInsert)..."));

        return retorno;
        
    }

    
    /**
     * Generic CompGetSet procedure, run once with a full slice; it is the last of the three GetSet
     * extras.
     */
    private static boolean compilaCfopGetSetSql(SysConexao sysConexao, SwingWorkerCompilaCfop swingWorkerCompilaCfop) {

        boolean erro = false;
        boolean retorno = true;

        LogEventListener logEventListener = swingWorkerCompilaCfop;
        
        float progressParcial = progressFator;
        progressTotal += progressParcial;
        
        if (swingWorkerCompilaCfop.isDone()) {
            return retorno;
        }
        
        sendMensagem(logEventListener, "Compilando a rotina de carga, descarga e sincronização de processos genéricos (CompGetSet)... ");

        String query = 
                  "IF OBJECT_ID('Comandos') IS NOT NULL \n"
                + "  DROP TABLE Comandos \n"
                + "EXEC dbo.CompGetSet ";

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
        resultados.add(new Resultados(erro, "Compilando a rotina de carga, descarga e sincronização de processos genéricos (CompGetSet)..."));

        return retorno;
        
    }

	/**
	 * Java calc step per CFOP. It compiles CompCalc by CFOP id, asks in step-by-step mode, then
	 * saves. A failed compile is recorded as ERRO and the save is skipped.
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
					"Compilando a rotina de cálculo das regras dos campos dos processo do tipo " + descrCfop
							+ " (CompCalcCFOP) - Novo... \n");
			CompCalc compCalc = new CompCalc(sysConexao, cfopId, logEventListener);
			if (compCalc.compila()) {
				sendMensagem(logEventListener, "Terminado! \n");
			} else {
				sendMensagem(logEventListener, "Falhou! \n");
				if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
					retorno = false;
				}
				swingWorkerCompilaCfop.jProgressBar.setValue((int) progressTotal);
				resultados.add(new Resultados(true, "Compilando a rotina de cálculo das regras dos campos dos processo do tipo "
								+ descrCfop + " (CompCalcCFOP) - Novo..."));
				continue;
			}
			if (swingWorkerCompilaCfop.isDone()) {
				break;
			}
			// The Salvando line and the confirmation appear only in step-by-step mode. Otherwise
			// the save follows the compile with no message of its own.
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
				if (!editConfirmaComDetalhe.isAlteracoesAutorizadas()) {
					sendMensagem(logEventListener, "Abortado! \n");
					retorno = false;
					break;
				}
			}
			// Both branches add the result line. The failure branch writes true directly instead
			// of going through erro.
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
	 * Consolidates the old-style calc routines with one dbo.CompCalc call. It adds no share of its
	 * own, so the bar shows the running total. If the worker is already done, it returns false,
	 * which ends doInBackground.
	 */
	private static boolean compilaCfopCalcsSql(SysConexao sysConexao, SwingWorkerCompilaCfop swingWorkerCompilaCfop) {
		boolean erro = false;
		boolean retorno = true;
		LogEventListener logEventListener = swingWorkerCompilaCfop;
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

	/**
	 * Copy-routine step per CFOP. A cursor over the CFOPsCopias rows whose original is this CFOP
	 * runs CompCopiaCFOP for each original/copy pair. A CFOP with no copy rows runs no procedure.
	 */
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
			// Only @CFOPID is bound; each FETCH fills @CFOPCopiaID.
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
	 * Element-insert step: dbo.CompMovElementoInsCFOP per CFOP, then dbo.CompMovElementoIns once.
	 * The slice is split into one share per CFOP plus one.
	 */
	private static boolean compilaCfopMovElementoInsSql(SysConexao sysConexao, HashMap<Integer, String> nameOfCfopId,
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
	 * Element-delete step with the same shape: dbo.CompMovElementoDelCFOP per CFOP, then
	 * dbo.CompMovElementoDel once.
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

		
	/**
	 * Runs dbo.CompGetMovElementosClc once, taking the full slice that compilaCFOP reserves for
	 * the element routines.
	 */
	private static boolean compilaCfopGetMovElementosClcSql(SysConexao sysConexao, SwingWorkerCompilaCfop swingWorkerCompilaCfop) {
		boolean erro = false;
		boolean retorno = true;
		LogEventListener logEventListener = swingWorkerCompilaCfop;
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
	 * Java detail-grid step for a CFOP run. For each id passed to compilaCFOP, it scans every
	 * table, compiles CompVlr for the tables of that CFOP, and saves after the optional
	 * confirmation.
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
			// The share is per id per table, and it is added for every table scanned, matching or
			// not, so the nested loops add up to the whole slice. With a slice of 7, two ids and
			// six tables, each scan adds 7 / 2 / 6, about 0.58, and twelve scans give 7.
			float progressParcial = progressFator / cfopIds.length / cfopIdOfTabelaId.size();
			for (int tabelaId : cfopIdOfTabelaId.keySet()) {
				erro = false;
				progressTotal += progressParcial;
				if (swingWorkerCompilaCfop.isDone()) {
					break;
				}
				// Unboxes the mapped Integer and compares it with the int id by value.
				if (cfopIdOfTabelaId.get(tabelaId) != cfopId) {
					continue;
				}
				String nomeTabela = nameOfTabelaId.get(tabelaId);
				String descrTabela = nomeTabela;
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
				if (swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso)) {
					descricao = compVlr.getCodigoVlr().toString();
					message = "Deseja salvar a procedure da tabela " + nomeTabela + "?";
					editConfirmaComDetalhe = new EditConfirmaComDetalhe(title, message, descricao);
					editConfirmaComDetalhe.showDialog(jFrame);
				}
				if (swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso)) {
					if (!editConfirmaComDetalhe.isAlteracoesAutorizadas()) {
						// This break leaves only the table loop, and the outer loop moves to the
						// next id. retorno stays false, so the worker stops after this step.
						sendMensagem(logEventListener, "Abortado! \n");
						retorno = false;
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

	
	
    /**
     * Stored-procedure detail-grid step per CFOP. A static cursor over the CFOP's tables runs
     * dbo.CompVlr for each table id.
     */
    private static boolean compilaCfopVlrSql(SysConexao sysConexao, HashMap<Integer,String> nameOfCfopId, SwingWorkerCompilaCfop swingWorkerCompilaCfop) {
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
				if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) { retorno = false; }
				erro = true;
			}
			swingWorkerCompilaCfop.jProgressBar.setValue((int) progressTotal);
			resultados.add(new Resultados (erro,"Compilando as rotinas de apresentação de dados na grade de detalhes de processos do tipo " + descrCfop + " (CompVlr)..."));
		}
    	return retorno;
	}

    
    
    /**
     * Java navigation-grid step for a CFOP run. It uses the same nested id/table walk and share as
     * compilaCfopVlrJava, and the main-view and Clc-view handling of compilaTabelaViewJava.
     */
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
				if (swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso) && !editConfirmaComDetalhe.isAlteracoesAutorizadas()) {
					sendMensagem(logEventListener, "Abortado! \n");
					retorno = false;
					break;
				}
				if (!compView.salva(false)) {
					sendMensagem(logEventListener, "Falhou! \n");
					if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) { retorno = false; }
					erro = true;
				} else {
					sendMensagem(logEventListener, "Terminado! \n");
				}

				
				// No Clc code for this table, so the loop moves on after the main view.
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

    
    
    /**
     * Stored-procedure navigation-grid step per CFOP. For each of the CFOP's tables, the batch
     * runs dbo.CompView with the table name and CFOP id, then again with a trailing 1.
     */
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

    
    
	/**
	 * Wraps the single query-structure id in an array.
	 */
	public static void compilaTP(SysConexao sysConexao, int cfopsTpId) {
		compilaTP(sysConexao, new Integer[] {cfopsTpId});
	}

    
    
	/**
	 * Entry point for query structures, with no option dialog and no result tab. Once the lock is
	 * taken, it opens the progress frame and starts SwingWorkerCompilaTp, whose done releases the
	 * lock.
	 */
	public static void compilaTP(SysConexao sysConexao, Integer[] cfopsTpIds) {
		if ((cfopsTpIds == null) || (cfopsTpIds.length == 0)) { return; }
		if (sysConexao == null) {
			sysConexao = SysConexao.getSysConexao();
		}
		
		String titulo = "Compilação de Consulta";
		Component parentComponent = FocusManager.getCurrentManager().getFocusedWindow();
		// Returns without opening a frame when the user declines to override another compilation
		// or the lock cannot be written.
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

		// The first press cancels the running worker. A press after the worker is cancelled or
		// done closes the frame.
		final AbstractAction action = new AbstractAction("Cancela / Fecha") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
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
		jFrame.setLocationRelativeTo(parentComponent);
		jFrame.setVisible(true);
		
		// Returns immediately; the compilation goes on in the worker.
		swingWorkerCompilaTp.execute();
	}


	/**
	 * Clears VarUsuCompilandoID on every row of Variavels, whoever set it. The boolean reports
	 * whether the UPDATE ran.
	 */
	private static boolean liberaCompilacao(SysConexao sysConexao) {
		String query =
			"UPDATE Variavels SET VarUsuCompilandoID=NULL";
		if (!sysConexao.executaSQL(query)) {
			return false;
		}
		return true;
	}


	/**
	 * Decides whether this user may compile, and records this user as the one compiling. The query
	 * returns the name of the user in VarUsuCompilandoID, but only while that column is set. If
	 * the read gives null, the method returns true at once, before the UPDATE below.
	 */
	private static boolean podeCompilar(SysConexao sysConexao) {
		String query =
			"SELECT (SELECT Usuario FROM Usuarios WITH(NOLOCK) WHERE Usuario_ID=VarUsuCompilandoID) usuarioCompilando " +
			"FROM Variavels WITH(NOLOCK) " +
			"WHERE VarUsuCompilandoID IS NOT NULL";
		Map<String,Object> registros = sysConexao.readRegistroUnicoToMap(query, null);
		if (registros == null) { return true; }
		
		// verifica se já está compilando por outro usuário
		if (registros.size() > 0) {
			// A non-empty map means a compilation is already recorded, possibly by this same user.
			// Answering Yes goes on and overwrites the record.
			String usuarioCompilando = (String) registros.get("usuarioCompilando");
			int result = JOptionPane.showConfirmDialog (null, "No momento o usuário " + usuarioCompilando + ", está fazendo uma compilação neste banco de dados. Deseja continuar mesmo assim? Isso cancelará a compilação dele!","Compilação",JOptionPane.YES_NO_OPTION);
			if (result == JOptionPane.NO_OPTION) { return false; }
		}
		
		// tenta bloquear a compilacao e verifica se não há conflito
		Integer usuarioAtualID = sysConexao.getUsuarioId();
		// Writes this user's id as the lock. A failed write refuses compilation.
		if (!bloqueiaCompilacao(sysConexao, usuarioAtualID)) { return false; }
		
		return true;
	}


	/**
	 * Sets VarUsuCompilandoID to the given id on every row of Variavels. The id is concatenated
	 * into the statement text.
	 */
	private static boolean bloqueiaCompilacao(SysConexao sysConexao, Integer usuarioAtualID) {
		String query =
			"UPDATE Variavels SET VarUsuCompilandoID=" + usuarioAtualID;
		if (!sysConexao.executaSQL(query)) {
			return false;
		}
		return true;
	}

	
	
	/**
	 * Parses, as an expression, every stored field rule that has a field name, and prints the rule
	 * and any parse error to standard output. Rules are keyed by field name, so when two rows
	 * share a name the one read last is kept. The numbering follows HashMap order, not row order.
	 */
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
			tpsCampos.put(campo, regra);
		}
		
		int i = 0;
		for (String tpsCampo : tpsCampos.keySet()) {
			String regra = tpsCampos.get(tpsCampo);
			i++;
			compilaLinhaTeste(tpsCampo, regra.toCharArray(), i, 'X');
		}

	}

	
	
	/**
	 * Parses, as a statement list, every stored rule whose field name is empty, labelling each as
	 * EXEC(id). Rules are keyed by field id, and a null id becomes 0, so such rows would share
	 * that key.
	 */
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
	 * Parses one rule with the shared static parser. The parser is created on the first call with
	 * the default connection, and ReInit points it at the new text on later calls. An opt other
	 * than X or S parses nothing and returns campoNome. On failure it returns <ERRO> after
	 * printing the ParseException; other exceptions propagate to the caller.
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
			// The blank line and the numbered rule are printed before parsing, so each error block
			// below follows its rule in the output.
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

	
	
	/**
	 * Routes step messages. Without a listener they go to standard output. Otherwise a LogEvent
	 * with CompTabela.class as its source goes to the worker, which publishes it to the log area.
	 */
	private static void sendMensagem(LogEventListener logEventListener, String mensagem) {
		if (logEventListener == null) {
			System.out.println(mensagem);
		} else {
			LogEvent logEvent = new LogEvent(CompTabela.class, mensagem);
			logEventListener.messageSent(logEvent);
		}
	}

	
	
	/**
	 * Parses a fixed cursor batch as statements through compilaLinhaTeste, with index 0 and the
	 * label <CURSOR>.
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
