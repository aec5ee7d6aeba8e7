/*
 * Shows a modal OK/Cancel dialog that asks the user for one line of text. getTexto builds the
 * panel, sets its label and optional starting value, wraps it with the message in an option pane
 * that moves focus into the text field, and shows the dialog over the focused window. It returns
 * the typed text only when OK was chosen, and null when the field is empty or the dialog ends any
 * other way.
 */
package com.quadelor.jbusiness.gui.panels;

import com.quadelor.jbusiness.gui.Panel;
import com.quadelor.swing.JOptionPane;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BoxLayout;
import javax.swing.FocusManager;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

@Deprecated
public class EditLinha extends Panel {

    private static final long serialVersionUID = 1L;

    private final JTextField jTextField = new JTextField(40);

    private final JLabel jLabelRotulo = new JLabel();

    private JLabel jLabelMensagem = new JLabel();

    public EditLinha() {
        super();

        initComponents();
        initAcoes();
    }

    @Override
    protected void initAcoes() {

    }

    @Override
    public void initComponents() {
        jTextField.setEditable(true);
        jTextField.setEnabled(true);

        // The message label goes at the top of the field panel, above the row holding the label on
        // the left and the text field filling the rest.
        final JPanel painelMensRotulo = new JPanel(new BorderLayout());
        painelMensRotulo.add(jLabelMensagem);

        final JPanel painelField = new JPanel(new BorderLayout());
        painelField.add(painelMensRotulo, BorderLayout.PAGE_START);
        painelField.add(jLabelRotulo, BorderLayout.WEST);
        painelField.add(jTextField, BorderLayout.CENTER);
        painelField.setBorder(new EmptyBorder(10, 5, 5, 5));
        painelField.setAlignmentX(Component.LEFT_ALIGNMENT);

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(painelField);
    }

    /**
     * Returns null instead of an empty string, so a caller checks one value for "nothing typed".
     */
    public String getResult() {
        final String result = jTextField.getText();
        if (result.length() == 0)
            return null;
        return jTextField.getText();
    }

    /**
     * valor must not be null, since toString is called on it; getTexto checks for null before
     * calling this.
     */
    public void setValor(final Object valor) {
        jTextField.setText(valor.toString());
    }

    public void setRotulo(final String rotulo) {
        jLabelRotulo.setText(rotulo);
    }

    public void setMensagem(final String mensagem) {
        jLabelMensagem.setText(mensagem);
    }

    /**
     * Sends focus to the text field rather than the panel, which selectInitialValue relies on.
     */
    @Override
    public boolean requestFocusInWindow() {
        return jTextField.requestFocusInWindow();
    }

    public static String getTexto(final String titulo, final String mensagem, final String rotulo) {
        return getTexto(titulo, mensagem, rotulo, null);
    }

    public static String getTexto(final String titulo, final String mensagem, final String rotulo, final String valor) {
        final EditLinha editLinha = new EditLinha();
        editLinha.setRotulo(rotulo);
        if (valor != null)
            editLinha.setValor(valor);
        final Object[] message = { mensagem, editLinha };

        final JOptionPane jOptionPane = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE,
                JOptionPane.OK_CANCEL_OPTION) {

            private static final long serialVersionUID = 1L;

            // Overridden so the text field gets focus when the dialog opens.
            @Override
            public void selectInitialValue() {
                editLinha.requestFocusInWindow();
            }

        };
        // Uses the window that has focus as the parent; this can be null when no window is
        // focused.
        final Component parentComponent = FocusManager.getCurrentManager().getFocusedWindow();

        final JDialog jDialog = jOptionPane.createDialog(parentComponent, titulo);

        jDialog.setVisible(true);

        final Object result = jOptionPane.getValue();

        // Only an Integer equal to OK_OPTION counts as confirmation; any other value, including
        // null, returns null.
        if (result != null && result instanceof Integer && ((Integer) result).intValue() == JOptionPane.OK_OPTION)
            return editLinha.getResult();
        return null;

    }

}
