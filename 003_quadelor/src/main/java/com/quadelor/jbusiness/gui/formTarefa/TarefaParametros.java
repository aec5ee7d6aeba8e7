/*
 * Builds a two-column form from a task's parameter list and reads the entered values back by
 * parameter name. setSysTarefa stores the task and calls montaComponentes, which picks an editor
 * per parameter type and passes each through addLabel and then addComponent. Those two share the
 * row counter, so the label in column 0 and its editor in column 1 land on the same row before the
 * row advances. The name-to-editor map filled there is what getValor and getSysTarefaParametro
 * query. Help actions bound in initAcoes read the task's help text, or the help of the focused
 * field's parameter from a client property.
 */
package com.quadelor.jbusiness.gui.formTarefa;

import com.quadelor.jbusiness.gui.Panel;
import com.quadelor.jbusiness.gui.components.CampoCombo;
import com.quadelor.jbusiness.gui.components.CampoData;
import com.quadelor.jbusiness.gui.components.CampoNumerico;
import com.quadelor.jbusiness.gui.components.CampoSysFiltro;
import com.quadelor.jbusiness.gui.components.CampoTextoLimitado;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.sys.SysTarefa;
import com.quadelor.jbusiness.sys.SysTarefaParametro;
import com.quadelor.jbusiness.sys.SysTarefaParametro.TipoParametro;
import com.quadelor.swing.Acoes;
import com.quadelor.swing.ActionExtension;
import com.quadelor.swing.JOptionPane;
import com.quadelor.sys.filtro.SysFiltro;
import com.quadelor.sys.filtro.SysFiltroTabela;
import com.quadelor.sys.tabela.SysTabelaFormatada;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.FocusManager;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class TarefaParametros extends Panel {
    /**
     * Client-property key under which each label keeps the editor it stands for; the focalizador
     * listener reads it back.
     */
    private static final String COMPONENTE = "Componente";
    /**
     * Client-property key under which each editor keeps its SysTarefaParametro;
     * getSysTarefaParametro and showHelpCampo read it back.
     */
    public static final String SYS_TAREFA_PARAMETRO = "sysTarefaParametro";
    private static final long serialVersionUID = 1L;
    protected SysTarefa sysTarefa;
    /**
     * Keyed by parameter name, or by nome@code for multiple-choice checkboxes. A repeated name
     * replaces the earlier map entry, though both components stay on the panel.
     */
    protected final HashMap<String, JComponent> componenteByNome = new HashMap<String, JComponent>();
    protected GridBagConstraints gridBagConstraints = null;
    /**
     * Next free grid row. Only addComponent advances it, so each label must be added before its
     * editor.
     */
    protected int row = 0;

    // -----------------------------------------------------------------
    // Construtores
    // -----------------------------------------------------------------
    public TarefaParametros() {
        initComponents();
        initAcoes();
    }

    public TarefaParametros(SysTarefa sysTarefa) {
        // Layout and actions are set up before setSysTarefa, so the fields are added to a panel
        // that already has its GridBagLayout.
        initComponents();
        initAcoes();

        setSysTarefa(sysTarefa);
    }

    // -----------------------------------------------------------------
    // Metodos de controle e montagem
    // -----------------------------------------------------------------
    public void setSysTarefa(SysTarefa sysTarefa) {
        this.sysTarefa = sysTarefa;

        // Fields are appended from the current row and nothing is removed, so a second call adds
        // another set below the first.
        montaComponentes(sysTarefa);
    }

    public SysTarefa getSysTarefa() {
        return this.sysTarefa;
    }

    public SysConexao getSysConexao() {
        // Needs a task to be set first; with none, getSysTarefa returns null and this call fails.
        return getSysTarefa().getSysConexao();
    }

    protected void montaComponentes(
            SysTarefa sysTarefa) {
        ArrayList<SysTarefaParametro> sysTarefaParametros = sysTarefa.getSysTarefaParametros();
        // A task with no parameter list leaves the panel empty.
        if (sysTarefaParametros == null) {
            return;
        }

        JComponent componente = null;
        for (SysTarefaParametro sysTarefaParametro : sysTarefaParametros) {
            TipoParametro tipoParametro = sysTarefaParametro.getTipoParametro();
            String nome = sysTarefaParametro.getNome();
            String alias = sysTarefaParametro.getAlias();
            // Texto with zero rows becomes a single-line field. Zero columns falls back to 30,
            // e.g. NCols 0 gives CampoTextoLimitado(30).
            if (tipoParametro == TipoParametro.Texto && sysTarefaParametro.getNRows() == 0) {
                int nCols = sysTarefaParametro.getNCols();
                if (nCols == 0) {
                    nCols = 30;
                }
                componente = new CampoTextoLimitado(nCols);

                addLabel(alias, componente);
                addComponent(componente, sysTarefaParametro, nome);
            }
            else if (tipoParametro == TipoParametro.Texto
                    && sysTarefaParametro.getNRows() > 0) {
                // Texto with a positive row count becomes a JTextArea of that size. A negative row
                // count matches neither Texto branch and ends in the not-implemented label.
                int nCols = sysTarefaParametro.getNCols();
                int nRows = sysTarefaParametro.getNRows();
                if (nCols == 0) {
                    nCols = 30;
                }
                componente = new JTextArea(nRows, nCols);

                addLabel(alias, componente);
                addComponent(componente, sysTarefaParametro, nome);
            }
            else if (tipoParametro == TipoParametro.RegistroTabela) {
                // The combo's code column, list column, FROM and WHERE parts all come from the
                // parameter's own stored query fields.
                String consultaCodigo = sysTarefaParametro.getConsultaCodigo();
                String consultaLista = sysTarefaParametro.getConsultaLista();
                String consultaFrom = sysTarefaParametro.getConsultaFrom();
                String consultaWhere = sysTarefaParametro.getConsultaWhere();

                componente = new CampoCombo(sysTarefa.getSysConexao(), consultaCodigo,
                        consultaLista, consultaFrom, consultaWhere);

                addLabel(alias, componente);
                addComponent(componente, sysTarefaParametro, nome);

            }
            else if (tipoParametro == TipoParametro.Número) {
                // Same 30-column fallback as single-line text.
                int nCols = sysTarefaParametro.getNCols();
                if (nCols == 0) {
                    nCols = 30;
                }
                componente = new CampoNumerico(nCols);

                addLabel(alias, componente);
                addComponent(componente, sysTarefaParametro, nome);

            }
            else if (tipoParametro == TipoParametro.Data) {
                componente = new CampoData();

                addLabel(alias, componente);
                addComponent(componente, sysTarefaParametro, nome);

            }
            else if (tipoParametro == TipoParametro.SimNão) {
                componente = new JCheckBox();

                addLabel(alias, componente);
                addComponent(componente, sysTarefaParametro, nome);

            }
            else if (tipoParametro == TipoParametro.OpçãoMultipla) {
                // Adds one checkbox per Dados row with this type id, each registered as
                // nome@DadCodigo. For example, parameter cores with codes A and B gives the keys
                // cores@A and cores@B. The parameter's own name gets no map entry and its alias no
                // label. The casts below need both columns to come back as String.
                int tipoId = sysTarefaParametro.getDadosTipoId();

                String query = "SELECT DadCodigo, Dado FROM Dados WHERE DadDadosTipoID = ?";
                ArrayList<Object[]> registros = getSysConexao()
                        .readRegistrosToArrayListOfArray(query, new Object[] { tipoId });
                for (Object[] registro : registros) {
                    String codigoOpcao = (String) registro[0];
                    String aliasOpcao = (String) registro[1];
                    String nomeOpcao = nome + "@" + codigoOpcao;

                    componente = new JCheckBox();

                    addLabel(aliasOpcao, componente);
                    addComponent(componente, sysTarefaParametro, nomeOpcao);
                }
            }
            else if (tipoParametro == TipoParametro.OpçãoUnica) {
                // Single choice reads the same Dados rows through a combo, with the type id
                // written into the WHERE text.
                int tipoId = sysTarefaParametro.getDadosTipoId();

                componente = new CampoCombo(sysTarefa.getSysConexao(), "DadCodigo", "Dado",
                        "Dados", "DadDadosTipoID=" + tipoId);

                addLabel(alias, componente);
                addComponent(componente, sysTarefaParametro, nome);
            }
            else if (tipoParametro == TipoParametro.FiltroTabela) {
                // If no formatted table exists for the reference id, the parameter is skipped
                // entirely: it gets no label, no map entry and no row.
                int referenciaId = sysTarefaParametro.getReferenciaId();
                SysTabelaFormatada sysTabelaFormatada = SysTabelaFormatada
                        .getSysTabelaFormatada(getSysConexao(), referenciaId);
                if (sysTabelaFormatada == null) {
                    continue;
                }
                SysFiltroTabela sysFiltroTabela = SysFiltroTabela.create(sysTabelaFormatada);

                CampoSysFiltro campoSysFiltro = new CampoSysFiltro();
                campoSysFiltro.setSysFiltro(sysFiltroTabela);
                componente = campoSysFiltro;

                addLabel(alias, componente);
                addComponent(componente, sysTarefaParametro, nome);

            }
            else {
                // Any other type still gets a row with a notice label. getValor returns null for
                // it, since a JLabel matches none of its cases.
                componente = new JLabel("Parâmetro \"" + tipoParametro
                        + "\" ainda não implementado!");

                addLabel(alias, componente);
                addComponent(componente, sysTarefaParametro, nome);
            }
        }
    }

    /**
     * Releasing the mouse on a label moves focus to the editor stored under COMPONENTE, so
     * clicking a label selects its field.
     */
    MouseListener focalizador = new MouseAdapter() {
        @Override
        public void mouseReleased(
                MouseEvent mouseEvent) {
            Object source = mouseEvent.getSource();
            if(!(source instanceof JLabel)) {
                return;
            }
            JLabel jLabel = (JLabel) source;

            JComponent jComponent = (JComponent) jLabel.getClientProperty(COMPONENTE);
            if(jComponent == null) {
                return;
            }
            jComponent.requestFocus();
        }
    };

    /**
     * Places the right-aligned label in column 0 of the current row and links it to its editor for
     * the focalizador listener.
     */
    private void addLabel(
            String alias,
            JComponent componente) {
        JLabel jLabel = new JLabel(alias);
        jLabel.addMouseListener(focalizador);
        jLabel.putClientProperty(COMPONENTE, componente);

        jLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        // labels
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = row;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);

        add(jLabel, gridBagConstraints);
    }

    /**
     * Tags the editor with its parameter, records it under nome and places it in column 1. Only
     * then does row advance, so the editor shares its label's row.
     */
    private void addComponent(
            JComponent componente,
            SysTarefaParametro sysTarefaParametro,
            String nome) {

        componente.putClientProperty(SYS_TAREFA_PARAMETRO, sysTarefaParametro);

        // Mantem mapa de componentes pra obter valores
        componenteByNome.put(nome, componente);

        // componentes
        addComponente(componente);

        row++;
    }

    private void addComponente(
            JComponent componente) {
        // Same constraints as the label except gridx 1.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = row;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);

        add(componente, gridBagConstraints);
    }

    @Override
    public void initComponents() {
        GridBagLayout layout = new GridBagLayout();
        this.setLayout(layout);
    }

    @Override
    protected void initAcoes() {
        // The bindings fire while any descendant has focus, which lets showHelpCampo work from
        // whichever field is focused.
        Acoes.setupAcao(this);
        Acoes.buildKeyBinding(this, this, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, new String[] {
                "actionShowHelpTarefa", "actionShowHelpCampo" });
    }

    public Object getValor(
            String nome) {
        // Returns a value according to the editor's type: the combo id, the text, the number, the
        // date, a Boolean from a checkbox, or the filter object. An unknown name or a label editor
        // gives null. Multiple-choice options must be asked for by their nome@code key.
        JComponent componente = componenteByNome.get(nome);

        // --------------------------
        // conforma componente
        // --------------------------
        if (componente instanceof CampoCombo) {
            CampoCombo campoCombo = (CampoCombo) componente;
            return campoCombo.getId();
        }

        else if (componente instanceof CampoTextoLimitado) {
            CampoTextoLimitado campoTextoLimitado = (CampoTextoLimitado) componente;
            return campoTextoLimitado.getText();
        }

        else if (componente instanceof JTextArea) {
            JTextArea jTextPane = (JTextArea) componente;
            return jTextPane.getText();
        }

        else if (componente instanceof CampoNumerico) {
            CampoNumerico campoNumerico = (CampoNumerico) componente;
            return campoNumerico.getNumero();
        }

        else if (componente instanceof CampoData) {
            CampoData campoData = (CampoData) componente;
            return campoData.getData();
        }

        else if (componente instanceof JCheckBox) {
            JCheckBox jCheckBox = (JCheckBox) componente;
            return jCheckBox.isSelected();
        }

        else if (componente instanceof CampoSysFiltro) {
            CampoSysFiltro campoSysFiltro = (CampoSysFiltro) componente;
            return campoSysFiltro.getSysFiltro();
        }

        return null;
    }

    public SysTarefaParametro getSysTarefaParametro(
            String nome) {
        // A name not in the map leaves componente null, and the call below then throws
        // NullPointerException instead of returning null.
        JComponent componente = componenteByNome.get(nome);
        return (SysTarefaParametro) componente
                .getClientProperty(SYS_TAREFA_PARAMETRO);
    }

    @ActionExtension()
    public void showHelpTarefa() {
        // Shows the task's help text in a read-only wrapped area. The dialog is titled with the
        // task's alias, name and id.
        SysTarefa sysTarefa = getSysTarefa();
        String ajuda = sysTarefa.getAjuda();

        JTextArea jTextArea = new JTextArea(ajuda, 5, 120);
        jTextArea.setOpaque(false);
        jTextArea.setEditable(false);
        jTextArea.setWrapStyleWord(true);
        jTextArea.setLineWrap(true);

        JScrollPane jScrollPane = new JScrollPane(jTextArea);
        jScrollPane.setBorder(null);

        JOptionPane.showMessageDialog(this,
                jScrollPane,
                "Ajuda tarefa: \"" + sysTarefa.getAlias() + "\" - " + sysTarefa.getNome() +
                        " (" + sysTarefa.getId() + ")",
                JOptionPane.INFORMATION_MESSAGE);
    }

    @ActionExtension()
    public void showHelpCampo() {
        // Takes the permanent focus owner, so the field that last held focus is still found while
        // focus is briefly elsewhere.
        Component component = FocusManager.getCurrentManager().getPermanentFocusOwner();
        if (!(component instanceof JComponent)) {
            return;
        }

        JComponent jComponent = (JComponent) component;
        SysTarefaParametro sysTarefaParametro = (SysTarefaParametro) jComponent
                .getClientProperty(SYS_TAREFA_PARAMETRO);
        if (sysTarefaParametro == null) { // Componente/component eh filho do
            // componente com parametro...
            Container container = jComponent.getParent();
            if (!(container instanceof JComponent)) {
                return;
            }
            jComponent = (JComponent) container;

            // Only the direct parent is checked; a focused component nested two levels below the
            // tagged editor gets no dialog.
            sysTarefaParametro = (SysTarefaParametro) jComponent
                    .getClientProperty(SYS_TAREFA_PARAMETRO);
            if (sysTarefaParametro == null) {
                return;
            }
        }

        String ajuda = sysTarefaParametro.getAjuda();

        JTextArea jTextArea = new JTextArea(ajuda, 5, 120);
        jTextArea.setOpaque(false);
        jTextArea.setEditable(false);
        jTextArea.setWrapStyleWord(true);
        jTextArea.setLineWrap(true);

        JScrollPane jScrollPane = new JScrollPane(jTextArea);
        jScrollPane.setBorder(null);

        JOptionPane.showMessageDialog(this,
                jScrollPane,
                "Ajuda campo: \"" + sysTarefaParametro.getAlias() + "\" - "
                        + sysTarefaParametro.getNome() +
                        " (" + sysTarefaParametro.getId() + ")",
                JOptionPane.INFORMATION_MESSAGE);
    }

    // teste interno
    public static void teste() {
        // Opens the form for one fixed task in an OK/Cancel dialog, then reads its values by name
        // and prints some of them to standard output.
        Window parentComponent = FocusManager.getCurrentManager().getFocusedWindow();

        SysConexao sysConexao = SysConexao.getSysConexao();
        String titulo = "Calcula Necessidades";
        String condicao = "";
        String sazonalidade = "";
        String margSeguranca = "";
        String folgaOperacional = "";

        SysTarefa sysTarefa = SysTarefa.getSysTarefa(sysConexao, 393);
        TarefaParametros tarefaParametros = new TarefaParametros(sysTarefa);
        JOptionPane jOptionPane = new JOptionPane(tarefaParametros,
                JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        JDialog dialog = jOptionPane.createDialog(parentComponent, titulo);
        dialog.setVisible(true);

        // checa botao pressionado
        if (jOptionPane.getValue() instanceof Integer
                && (Integer) jOptionPane.getValue() == JOptionPane.CANCEL_OPTION) {
            // Only an explicit Cancel returns here; any other result, including closing the
            // window, goes on to read the values.
            return;
        }

        // Captura valores
        Integer filialId = (Integer) tarefaParametros.getValor("filialId");
        System.out.println("FilialId: " + filialId);
        Integer estoqueId = (Integer)tarefaParametros.getValor("estoqueId");
        System.out.println("EstoqueId: " + estoqueId);
        SysFiltro sysFiltro = (SysFiltro)tarefaParametros.getValor("filtroModelos");
        condicao = sysFiltro.getCondicao();
        System.out.println("Condicao: " + condicao);
        sazonalidade = (String) tarefaParametros.getValor("sazonal");
        if (sazonalidade == null || sazonalidade == "" || sazonalidade.isEmpty()) {
            // Missing or empty text is replaced by the literal text NULL; the same rule applies to
            // the next two values.
            sazonalidade = "NULL";
        }
        margSeguranca = (String) tarefaParametros.getValor("segu");
        if (margSeguranca == null || margSeguranca == "" || margSeguranca.isEmpty()) {
            margSeguranca = "NULL";
        }
        folgaOperacional = (String) tarefaParametros.getValor("folga");
        if (folgaOperacional == null || folgaOperacional == "" || folgaOperacional.isEmpty()) {
            folgaOperacional = "NULL";
        }
    }
}
