/*
 * A date-and-time text field with the same modal prompt, verifier and key actions as the plain
 * date field, but with no constrained document. Its text is turned into a date by
 * Conversion.toDateTimeInicial. Both the input verifier and the advance action call stopEditing,
 * which converts the text and fires a DATA_HORA property change from dataOld. Only setData with
 * reset true replaces dataOld; the Date constructor and the dialog's initial value use it that
 * way, and cancela writes it back.
 */
package com.quadelor.jbusiness.gui.components;

import com.quadelor.Conversion;
import com.quadelor.Debug;
import com.quadelor.TestMethod;
import com.quadelor.swing.Acoes;
import com.quadelor.swing.ActionExtension;
import com.quadelor.swing.JOptionPane;
import com.quadelor.sys.SysConexao;

import javax.swing.FocusManager;
import javax.swing.InputVerifier;
import javax.swing.JDialog;
import javax.swing.JTextField;

public class CampoDataHora extends JTextField {

	private static final long		serialVersionUID	= 1L;
	final static public String      DATA_HORA			= "DATA_HORA";

	protected java.util.Date        dataOld = null;

	protected SysConexao      conexao = null;

	/**
	 * Returns the entered date-time, or null if the dialog is closed, cancelled, or confirmed with
	 * empty text. Pressing OK on text that getData cannot convert shows the dialog again.
	 */
	public static java.util.Date getDataHora(final java.awt.Component parentComponent
			, final java.lang.String titulo, final java.lang.String mensagem
			, final java.util.Date valor) {

		final CampoDataHora editDataHora = new CampoDataHora();
		if (valor != null)
			editDataHora.setData(valor, true);

		Object[] message = {mensagem, editDataHora};
		final JOptionPane jOptionPane = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION) {
			private static final long	serialVersionUID	= 1L;
			//Ensure the text field always gets the first focus.
			public void selectInitialValue() {
				editDataHora.requestFocusInWindow();
			}
		};
		JDialog dialog = jOptionPane.createDialog(parentComponent, titulo);
		Object result;
		java.util.Date data = null;
		String strData = null;
		try {
		do {
			dialog.setVisible(true);
			// Only the Integer 0, the OK option, continues; a null value means the window was
			// closed.
			result = jOptionPane.getValue();
			if (result == null) 
				return null;
			if (!(result instanceof Integer)) 
				return null;
			if (((Integer) result).intValue() != 0) 
				return null;

			data = editDataHora.getData();
			strData = editDataHora.getText();
		} while ((strData != null) && (!strData.isEmpty()) && (data == null));
		return data;
		} finally {
			// Disposes the dialog on each return, whether by cancel or by OK.
			dialog.dispose();
		}
	}

	public CampoDataHora() {
		init();
	}

	/**
	 * The given date becomes the initial text and the value cancela restores.
	 */
	public CampoDataHora(final java.util.Date data) {
		init();
		setData(data, true);
	}

	public void init() {
		setEditable(true);
		setEnabled(true);
		Acoes.setupAcao(this);
		setInputVerifier(new DataHoraInputVerifier());
		Acoes.buildKeyBinding(this, this, 0, getAcoes());
	}

	protected String[] getAcoes() {
		return new String[] { "actionCancela", "actionAvanca" };
	}

	/**
	 * Formats data with Conversion.toString and shows it as the text; a null date clears the text.
	 * If the text does not convert back to the same instant, this is only logged through Debug.
	 * With reset true the date also becomes dataOld.
	 */
	public boolean setData(java.util.Date data, boolean reset) {
		String strData = Conversion.toString(data);

		if ((getText() == null) && (strData == null)) return false;
		if ((getText() != null) && (strData != null))
			if (getText().equalsIgnoreCase(strData)) return false;

		if (data == null) 
			setText(null);
		else
			setText(strData);

		if ((data != null) && (getData().getTime() != data.getTime()))
			Debug.debug(new Throwable(), "Set data falhou");

		if (reset)
			dataOld = data;

		return true;
	}

	public java.util.Date getData() {
		// Converting the free text is left wholly to Conversion.toDateTimeInicial. A null result
		// marks the text as invalid for stopEditing and for the dialog loop.
		return Conversion.toDateTimeInicial(getText());
	}

	@ActionExtension
	public void cancela() {
		// Puts back the last reset value, discarding the edit, and moves focus to the next
		// component.
		setData(dataOld, false);
		// Move the focus out of the text field
		java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
	}

	@ActionExtension
	public void avanca() {

		if (!stopEditing()) return;

		// Move the focus out of the text field
		FocusManager.getCurrentManager().focusNextComponent();
	}

	/**
	 * Empty text counts as valid and is reported as null. Text that cannot be converted returns
	 * false, so the verifier holds focus and avanca stays put. Valid text is rewritten in
	 * formatted form without changing dataOld, so the event's old value is the last reset value.
	 */
	protected boolean stopEditing() {
		// verifica se o texto esta vazio
		if ((getText() == null) || (getText().isEmpty())) {
			firePropertyChange(DATA_HORA, dataOld, null);
			return true;
		} else {

			java.util.Date data = getData();
			if (data == null) return false;

			setData(data, false);

			firePropertyChange(DATA_HORA, dataOld, data);
			return true;
		}
	}

	class DataHoraInputVerifier extends InputVerifier {

		/**
		 * Verifies that the user input is in the correct format. Return true if everything checks out.
		 * @param input the javax.swing.JComponent to verify
		 * @return boolean result of verification
		 * @see javax.swing.InputVerifier#verify(javax.swing.JComponent)
		 */
		public boolean verify(final javax.swing.JComponent input) {
			return stopEditing();
		}
	}

	/**
	 * Manual test: prompts again and prints each entered value until the dialog returns null
	 * through cancel, close or an empty OK.
	 */
	@TestMethod(value = "Testa a obtenção de data/hora através de diálogo")
	public static void testaCampoDataHora() {
		java.util.Date date;
		do {
			date = CampoDataHora.getDataHora(null, "Teste Data/Hora",
					"Digite a data/hora no formato DD/MM/AA hh:mm:ss", null);
			System.out.println(Conversion.toString(date));
		} while (date != null);
	}

}
