/*
 * A modal password prompt that returns the typed characters, with an optional second field whose
 * entry must match the first. The dialog is parented to the component holding permanent focus.
 * After each mismatch it is shown again, until the entries agree or the user cancels.
 */
package com.quadelor.jbusiness.gui.components;

import com.quadelor.swing.JOptionPane;

import java.awt.Component;

import javax.swing.FocusManager;
import javax.swing.JDialog;
import javax.swing.JPasswordField;

public class CampoPassword extends JPasswordField {

    private static final long serialVersionUID = 1L;

    public static char[] getPassword(String titulo, final Object mensagem) {
        return getPassword(titulo, mensagem, null);
    }

    public static char[] getPassword(final String titulo, final Object mensagem, final char[] valor) {
        return getPassword(titulo, mensagem, valor, false);
    }

    /**
     * Returns null when the dialog is closed or any option other than OK is chosen. valor
     * pre-fills only the first field, so in confirm mode the user must retype it.
     */
    public static char[] getPassword(final String titulo, final Object mensagem, final char[] valor, final boolean confirmPassword) {

        final CampoPassword campoPassword = new CampoPassword();
        final CampoPassword campoConfirmPassword = new CampoPassword();
        if (valor != null)
            campoPassword.setText(new String(valor));

        Object[] message = { mensagem, campoPassword };
        if (confirmPassword)
            message = new Object[] { mensagem, "Senha:", campoPassword
                            , "Confirmar senha:", campoConfirmPassword };

        final JOptionPane jOptionPane = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION) {
            private static final long serialVersionUID = 1L;

            //Ensure the text field always gets the first focus.
            public void selectInitialValue() {
                campoPassword.requestFocus();
            }
        };

        // Null when no component holds permanent focus.
        final Component parentComponent = FocusManager.getCurrentManager().getPermanentFocusOwner();

        final JDialog jDialog = jOptionPane.createDialog(parentComponent, titulo);

        Object result;

        try {
        do {

            jDialog.setVisible(true);
            result = jOptionPane.getValue();
            if (result == null)
                return null;
            if (!(result instanceof Integer))
                return null;
            if (((Integer) result).intValue() != 0)
                return null;

            // Without confirmation, any OK ends the loop. With it, the two contents are compared
            // as strings; a mismatch shows an error, then the dialog again with both fields as
            // typed.
            if (!confirmPassword)
                break;
            if (new String(campoPassword.getPassword()).compareTo(new String(campoConfirmPassword.getPassword())) == 0)
                break;

            JOptionPane.showMessageDialog(parentComponent, "Senhas são diferentes.", "Gravar Senha", JOptionPane.ERROR_MESSAGE);

        } while (true);
        } finally {
            jDialog.dispose();
        }
        // Read after the dialog is disposed; the field still holds its text.
        return campoPassword.getPassword();
    }
}
