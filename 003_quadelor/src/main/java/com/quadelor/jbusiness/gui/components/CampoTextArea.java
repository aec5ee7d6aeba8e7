/*
 * Prompts for multi-line text in a dialog and returns what was typed. The shorter getTexto
 * overloads pass a null parent and a null initial value down to the full one. The full one wraps a
 * new CampoTextArea in a scroll pane and builds an OK/Cancel question pane around the message and
 * the area. It then shows and disposes the dialog, and returns the area's text only when OK was
 * chosen, else null.
 */
package com.quadelor.jbusiness.gui.components;

import com.quadelor.swing.JOptionPane;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.FocusManager;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class CampoTextArea extends JTextArea {
	private static final long serialVersionUID = 1L;

	public CampoTextArea() {
    	super();
    }
    
    public CampoTextArea(int rows, int cols) {
    	super(rows, cols);        
    }
    
    public static String getTexto(String titulo, String mensagem) {
        return getTexto(titulo, mensagem, null);
    }
    
    public static String getTexto(String titulo, String mensagem, String valor) {
        return getTexto(null, titulo, mensagem, valor);        
    }
    
    public static String getTexto(Component parentComponent, String titulo, String mensagem, String valor) {              
        final CampoTextArea campoTextArea = new CampoTextArea();
        JScrollPane jScrollPane = new JScrollPane(campoTextArea);
        
        // With no parent given, the dialog is owned by whatever component holds permanent focus
        // right now, which may itself be null.
        Component owner;
        if (parentComponent == null) {
            owner = FocusManager.getCurrentManager().getPermanentFocusOwner();
        } else {
            owner = parentComponent;
        }
        if (valor != null) {
			campoTextArea.setText(valor);
		}
        
        // Fixed preferred size of 500 by 100 pixels for the scroll pane; the resizable dialog lets
        // the user enlarge it.
        jScrollPane.setPreferredSize(new Dimension(500, 100));
        Object[] message = { mensagem, jScrollPane };
        JOptionPane jOptionPane = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION) {
			private static final long serialVersionUID = 1L;
			
			@Override
            public void selectInitialValue() {
				campoTextArea.requestFocus();
               int sel = campoTextArea.getSelectionEnd();
               campoTextArea.setSelectionStart(0);
               campoTextArea.setSelectionEnd(sel);
            }
        };
        JDialog jDialog = jOptionPane.createDialog(owner, titulo);
        jDialog.setResizable(true);
        jDialog.setVisible(true);
        jDialog.dispose();
        
        Object result = jOptionPane.getValue();
        // Any value other than an Integer equal to OK_OPTION, including null, returns null, so
        // callers cannot tell Cancel apart from closing the dialog.
        if (result != null && result instanceof Integer && ((Integer) result).intValue() == JOptionPane.OK_OPTION) {        	
        	return campoTextArea.getText();
        }
        
        return null;
    }
}
