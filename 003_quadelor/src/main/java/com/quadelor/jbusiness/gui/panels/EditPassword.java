/*
 * Shows a password field with a label to its left and a message line above it. The caller sets the
 * label, the message and the initial value, then reads the entry through getResult. Enter-style
 * advance and cancel actions are bound only as keys that work while focus is inside the panel.
 */
package com.quadelor.jbusiness.gui.panels;

import com.quadelor.jbusiness.gui.Panel;
import com.quadelor.swing.Acoes;

import java.awt.BorderLayout;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.EmptyBorder;

public class EditPassword extends Panel {
	private static final long serialVersionUID = 1L;

	private JPasswordField jPasswordField;
	private JLabel jRotulo;
	private JLabel jMensagem;

	public EditPassword() {
		initComponents();
		initAcoes();
	}

	@Override
	protected void initAcoes() {
		Acoes.setupAcao(this);
		Acoes.buildKeyBinding(this, this, WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,
				new String[]{"actionAvancar", "actionCancelar"});
	}

	@Override
	public void initComponents() {
		if (jPasswordField == null)
			jPasswordField = new JPasswordField(40);
		if (jRotulo == null)
			jRotulo = new JLabel();
		if (jMensagem == null)
			jMensagem = new JLabel();

		// The message takes the top of the field panel. The label sits to the west, and the field
		// fills the remaining width.
		JPanel painelMensRotulo = new JPanel(new BorderLayout());
		painelMensRotulo.add(jMensagem);
		JPanel painelField = new JPanel(new BorderLayout());
		painelField.add(painelMensRotulo, BorderLayout.PAGE_START);
		painelField.add(jRotulo, BorderLayout.WEST);
		painelField.add(jPasswordField, BorderLayout.CENTER);
		painelField.setBorder(new EmptyBorder(10, 5, 5, 5));
		painelField.setAlignmentX(LEFT_ALIGNMENT);

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(painelField);
	}

	/**
	 * The char array is copied into a String. An empty entry yields null so the caller can tell
	 * that nothing was typed.
	 */
	public String getResult() {
		String result = new String(jPasswordField.getPassword());
		if (result.length() == 0)
			return null;
		return result;
	}

	/**
	 * valor must not be null, because toString is called on it.
	 */
	public void setValor(Object valor) {
		jPasswordField.setText(valor.toString());
	}

	public void setRotulo(String rotulo) {
		jRotulo.setText(rotulo);
	}

	public void setMensagem(String mensagem) {
		jMensagem.setText(mensagem);
	}
}
