/*
 * Shows task output in a scrolling text area beside a vertical toolbar that holds a clear action.
 * The constructors build the components before the actions, so the toolbar exists when its buttons
 * are added, and then load the initial text. appendTexto adds text and moves the caret to the
 * start of the last line so the newest output stays visible. setTexto clears the area and then
 * delegates to appendTexto.
 */
package com.quadelor.jbusiness.gui.formTarefa;

import com.quadelor.jbusiness.gui.Panel;
import com.quadelor.swing.Acoes;
import com.quadelor.swing.ActionExtension;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.text.BadLocationException;

public class TarefaResultados extends Panel {
    private static final long serialVersionUID = 1L;
    private JTextArea jTextArea;
    private JScrollPane jScrollPane;
    private JToolBar jToolBar;

    // ---------------------------------------------------------------------------------------------------------------------
    // Construtores
    // ---------------------------------------------------------------------------------------------------------------------
    public TarefaResultados() {
        this("");
    }

    public TarefaResultados(String texto) {
        initComponents();
        initAcoes();
        // initComponents must run first, because jTextArea stays null until it creates it.
        jTextArea.setText(texto);
    }

    public TarefaResultados(StringBuffer stringBuffer) {
        this(stringBuffer.toString());
    }

    // ---------------------------------------------------------------------------------------------------------------------
    // Controle
    // ---------------------------------------------------------------------------------------------------------------------
    @Override
    public void initComponents() {
        this.setName("Resultados");

        this.setLayout(new BorderLayout());

        jToolBar = new JToolBar();
        jToolBar.setFloatable(false);
        jToolBar.setOrientation(SwingConstants.VERTICAL);
        jToolBar.setBackground(Color.BLACK);
        // Sets the icon size through Acoes before initAcoes puts the buttons on this toolbar.
        Acoes.setIconSize(jToolBar, 16);

        jTextArea = new JTextArea();
        jScrollPane = new JScrollPane( jTextArea );

        add(jToolBar, BorderLayout.WEST);
        add(jScrollPane, BorderLayout.CENTER);
    }

    @Override
    protected void initAcoes() {
        //----------------------------------------
        // Conformamos e montamos linha de ações
        //----------------------------------------
        String[] acoes = new String[] {
                "actionClear"
        };

        Acoes.setupAcao(this);
        // The same action list feeds both the toolbar buttons and the key bindings, so clear can
        // be reached by button or by key.
        Acoes.buildJToolBar(this, jToolBar, acoes);
        Acoes.buildKeyBinding(this, this, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, acoes);
    }

    //---------------------------------------------------------------------------------------------------------------------
    //  Ações
    //---------------------------------------------------------------------------------------------------------------------
    @ActionExtension()
    public void clear() {
        jTextArea.setText("");
    }

    // ---------------------------------------------------------------------------------------------------------------------
    // Getters/Setters
    // ---------------------------------------------------------------------------------------------------------------------
    public void appendTexto(
            String texto) {
        jTextArea.append(texto);

        //--------------------------------------------
        // ajusta caret pra aparecer sempre ultima linha
        //--------------------------------------------
        int linha = jTextArea.getLineCount()-1; // ultima linha
        // getLineCount is at least 1, so linha is the index of the last line. For example, "a\nb"
        // gives 2 lines, linha 1 and a caret at offset 2, while single-line text leaves the caret
        // at 0.
        int posicao = 0;
        if(linha > 0) {
            try {
                posicao = jTextArea.getLineStartOffset(linha);
            } catch (BadLocationException e) {
                // Falls back to the start of the text if the offset lookup fails.
                posicao = 0;
            }
        }

        jTextArea.setCaretPosition(posicao);
    }

    public void setTexto(
            String texto) {
        // Clearing first turns setTexto into a replace, and reusing appendTexto keeps the caret
        // placement.
        jTextArea.setText("");
        appendTexto(texto);
    }

    public void setTexto(
            StringBuffer stringBuffer) {
        jTextArea.setText("");
        appendTexto(stringBuffer.toString());
    }
}
