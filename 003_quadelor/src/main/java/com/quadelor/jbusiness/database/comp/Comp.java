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

/**
 * Holds the three background compilation workers, the shared result list and the CFOP option enum.
 */
public class Comp {


    /**
     * Runs the selected CFOP compilation steps off the event thread, streams log messages to the
     * text area and, when finished, adds a result tab.
     */
    static class SwingWorkerCompilaCfop extends SwingWorker<Void, String> implements LogEventListener, PropertyChangeListener {
        SysConexao sysConexao;
        HashSet<TipoCompOpcoes> tipoCompOpcoes;
        JFrame jFrame;
        JTextArea jTextArea;
        JProgressBar jProgressBar;
        JTabbedPane jTabbedPane;
        HashMap<Integer, String> nameOfCfopId;
        HashMap<Integer, String> nameOfTabelaId;
        HashMap<Integer, Integer> cfopIdOfTabelaId;
        Integer[] cfopIds;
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
            // The worker listens to its own property changes so that setProgress values reach the
            // progress bar.
            this.addPropertyChangeListener(this);
        }

        @Override
        public void messageSent(LogEvent logEvent) {
            // publish may be called from any thread. SwingWorker later hands the text to process()
            // on the event thread, possibly with several messages batched into one call.
            publish(new String[]{logEvent.getMensagem()});
        }

        @Override
        protected void process(List<String> chunks) {
            // Chunks arrive in publish order, so the log keeps the order in which messages were
            // sent.
            for (String mensagem : chunks) {
                jTextArea.append(mensagem);
            }
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // SwingWorker also fires "state" events; only "progress" is handled, and its value is
            // always within 0..100.
            if ("progress".equals(evt.getPropertyName())) {
                jProgressBar.setValue((Integer) evt.getNewValue());
            }
        }

        @Override
        protected Void doInBackground() throws Exception {
            // Resets the bar before the first step. 100 is set only when every selected step
            // returns true.
            this.setProgress(0);
            // Steps run in this fixed order, not in the order of the TipoCompCFOP constants. The
            // first step that returns false ends the run at once. Later steps are skipped,
            // progress stays below 100, and done() still builds the result tab.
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
            // CompTabelaJava is tested a second time so its value-procedure step runs only after
            // the CompTabelaSql table step. Both table steps therefore finish before either
            // value-procedure step.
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
            // The permits, insert and shared get/set steps each run once when either get/set
            // option is selected. They always come after both variant-specific get/set steps.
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
            // Runs once when either calc option is selected, after both variant-specific calc
            // steps.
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
            // Runs once when either the insert or the delete element option is selected, after
            // both of those steps.
            if (tipoCompSelecionados.contains(TipoCompCFOP.CompMovElementoIns) || tipoCompSelecionados.contains(TipoCompCFOP.CompMovElementoDel)) {
                if (!compilaCfopGetMovElementosClcSql(sysConexao, this)) {
                    return null;
                }
            }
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
            this.setProgress(100);
            return null;
        }

        @Override
        public void done() {
            // SwingWorker calls done() on the event thread however doInBackground ended: a full
            // run, an early return, an exception or cancellation. The tables keyed in
            // cfopIdOfTabelaId are reinitialised in every one of those cases.
            SysEscopoFormatado.reInitTabelas(sysConexao, cfopIdOfTabelaId.keySet());
            jTextArea.append("Tarefa Completa! \n");
            JTextPane jTextPane = new JTextPane();
            jTextPane.setEditable(false);
            jTextPane.setContentType("text/html");
            JScrollPane jScrollPaneResult = new JScrollPane(jTextPane);
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("<body style=\"font-family:Verdana, Geneva, sans-serif; font-size:10px\">");
            // The listing is built even when a step stopped the run early.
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
            // pack() resizes the frame to fit the newly added tab.
            jFrame.pack();
            // Index 1 is the new tab only if the pane held exactly one tab before addTab. With
            // more tabs, a different tab is selected.
            jTabbedPane.setSelectedIndex(1);
        }
    }

    /**
     * Table counterpart of the CFOP worker, driven by TipoCompTabela and keyed by table id.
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
            // Same rule as the CFOP worker: steps run in this fixed order, and the first false
            // result stops the run with progress below 100.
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
            if (tipoCompSelecionados.contains(TipoCompTabela.CompTabelaJava) || tipoCompSelecionados.contains(TipoCompTabela.CompTabelaSql)) {
                // Runs once when either table option is selected, after both table steps. This
                // overload takes the table name map and cfopIdOfTabelaId rather than the cfop name
                // map.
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
            SysEscopoFormatado.reInitTabelas(sysConexao, cfopIdOfTabelaId.keySet());
            jTextArea.append("Tarefa Completa! \n");
            JTextPane jTextPane = new JTextPane();
            jTextPane.setEditable(false);
            jTextPane.setContentType("text/html");
            jTextPane.setText("teste");
            JScrollPane jScrollPaneResult = new JScrollPane(jTextPane);
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("<body style=\"font-family:Verdana, Geneva, sans-serif; font-size:10px\">");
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
     * Compiles each query structure id in turn. It asks for confirmation before inserting missing
     * fields and before saving.
     */
    static class SwingWorkerCompilaTp extends SwingWorker<Void, String> implements LogEventListener, PropertyChangeListener {
        SysConexao sysConexao;
        JFrame jFrame;
        JTextArea jTextArea;
        JProgressBar jProgressBar;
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
            // Each id gets its own CompTP and its own prompts. An error on one id does not stop
            // the loop.
            for (int cfopsTpId : cfopsTpIds) {
                titulo = "Compilação de Estrutura de Consulta";
                compTP = new CompTP(sysConexao, cfopsTpId, logEventListener);
                Comp.sendMensagem(logEventListener, "Compilando a estrutura da consulta " + compTP + " (Novo)... \n");
                compTP.compila();
                if (compTP.hasErros()) {
                    stringBuffer = compTP.getErros();
                    JOptionPane.showMessageDialog(jTextArea, stringBuffer, titulo, 0);
                    Comp.sendMensagem(logEventListener, "Falhou! \n");
                }
                // Declining the insert logs nothing. The id then still has missing fields, so it
                // gets no save prompt below.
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
                // Rechecked after the insert prompt. The save prompt appears in the same pass only
                // when neither errors nor missing fields are reported at this point. An id that
                // fails this test is not counted toward progress.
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
                    i++;
                    // Integer division, counted only over ids that reached the save prompt. With 4
                    // ids of which 3 got here, the bar stops at 3*100/4 = 75 before the final jump
                    // to 100. An empty array never enters the loop, so this division is never
                    // reached with total 0.
                    this.setProgress(i * 100 / total);
                    Comp.sendMensagem(logEventListener, "\n\n");
                }
            }
            this.setProgress(100);
            return null;
        }

        @Override
        public void done() {
            jTextArea.append("Tarefa Completa! \n");
        }
    }

    /**
     * Static, so one list serves every worker. The done() methods read it in insertion order and
     * never clear it.
     */
    public static ArrayList<Resultados> resultados = new ArrayList<>();

    /**
     * One line of the result listing. erro chooses between the red "ERRO" and the blue "OK"
     * rendering of compilacao.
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
     * Each constant's position fixes its index in getOptions, getOptionsSetup and
     * translateOptionsSetup. The three arrays line up only while that order stays the same. setup
     * is true for every "Novo" option and every option without a variant, and false for every
     * "Antigo" one.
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
        String titulo;
        boolean setup;

        TipoCompCFOP(String titulo, boolean setup) {
            this.titulo = titulo;
            this.setup = setup;
        }

        /**
         * Titles come back in declaration order, matching the indices that translateOptionsSetup
         * expects.
         */
        static String[] getOptions() {
            TipoCompCFOP[] tipoCompAlgorithms = TipoCompCFOP.values();
            String[] options = new String[tipoCompAlgorithms.length];
            for (int i = 0; i < tipoCompAlgorithms.length; i++) {
                options[i] = tipoCompAlgorithms[i].titulo;
            }
            return options;
        }

        /**
         * Returns the setup flag of each constant at the same index as its title in getOptions.
         */
        static boolean[] getOptionsSetup() {
            TipoCompCFOP[] tipoCompAlgorithms = TipoCompCFOP.values();
            boolean[] optionsSetup = new boolean[tipoCompAlgorithms.length];
            for (int i = 0; i < tipoCompAlgorithms.length; i++) {
                optionsSetup[i] = tipoCompAlgorithms[i].setup;
            }
            return optionsSetup;
        }

        /**
         * optionsSetup is read by index against values(). It needs at least as many entries as
         * there are constants, or an ArrayIndexOutOfBoundsException is thrown; extra entries are
         * ignored. An all-false array gives an empty set, for which the CFOP worker runs no step.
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
}
