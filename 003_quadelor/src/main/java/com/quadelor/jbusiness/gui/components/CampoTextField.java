/*
 * Single-line version of the text prompt. The shorter getTexto overloads default the parent and
 * the initial value to null. The full one puts the message and a new CampoTextField in an
 * OK/Cancel question pane, shows its dialog titled with titulo, and returns the field's text on OK
 * or null otherwise. Unlike the text-area prompt, this dialog is not made resizable.
 */
package com.quadelor.jbusiness.gui.components;

import com.quadelor.swing.JOptionPane;

import java.awt.Component;

import javax.swing.FocusManager;
import javax.swing.JDialog;
import javax.swing.JTextField;

public class CampoTextField extends JTextField {
    private static final long serialVersionUID = 1L;

    public CampoTextField() {
        super();
    }
    
    public static String getTexto(String titulo, String mensagem) {
        return getTexto(titulo, mensagem, null);
    }
    
    public static String getTexto(String titulo, String mensagem, String valor) {
        return getTexto(null, titulo, mensagem, valor);        
    }
    
    public static String getTexto(Component parentComponent, String titulo, String mensagem, String valor) {
        // With no parent, the current permanent focus owner becomes the dialog's owner.
        Component owner;
        if (parentComponent == null) {
            owner = FocusManager.getCurrentManager().getPermanentFocusOwner();
        }else{
            owner = parentComponent;
        }
        final CampoTextField campoTextField = new CampoTextField();
        if (valor != null) {
			campoTextField.setText(valor);
		}
        Object[] message = { mensagem, campoTextField };
        JOptionPane jOptionPane = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION) {
			private static final long serialVersionUID = 1L;

			@Override
            public void selectInitialValue() {
                campoTextField.requestFocus();
                int sel = campoTextField.getSelectionEnd();
                campoTextField.setSelectionStart(0);
                campoTextField.setSelectionEnd(sel);
            }
        };
        JDialog jDialog = jOptionPane.createDialog(owner, titulo);
        jDialog.setVisible(true);
        jDialog.dispose();
        
        // Read only after the dialog is disposed; only an Integer equal to OK_OPTION returns the
        // text.
        Object result = jOptionPane.getValue();
        if (result != null && result instanceof Integer && ((Integer) result).intValue() == JOptionPane.OK_OPTION) {
        	return campoTextField.getText();
        }
        return null;              
    }
}
