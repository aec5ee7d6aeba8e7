/*
 * A date text field for day/month/year input, plus a static modal prompt built on it. Typing is
 * limited by a regex-constrained document. The input verifier and the cancel and advance key
 * actions all go through stopEditing, which parses the text and publishes a DATA property change.
 * dataOld holds the last value set with reset true; cancela restores it, and it is the old value
 * in each change event. Callers write values through setData and read them through getData.
 */
package com.quadelor.jbusiness.gui.components;

import com.quadelor.Conversion;
import com.quadelor.Debug;
import com.quadelor.swing.Acoes;
import com.quadelor.swing.ActionExtension;
import com.quadelor.swing.JOptionPane;
import com.quadelor.swing.RegexConstrainedDocument;

import javax.swing.InputVerifier;
import javax.swing.JDialog;
import javax.swing.JTextField;

public class CampoData extends JTextField {

	private static final long		serialVersionUID	= 1L;
	RegexConstrainedDocument		regexConstrainedDocument = new RegexConstrainedDocument();
	final static public String      DATA				= "DATA";
	protected java.util.Date        dataOld             = null;

	/**
	 * Shows the field in an OK/Cancel dialog and returns the parsed date. It returns null when the
	 * dialog is closed or cancelled, and also when OK is pressed on empty text. While the text is
	 * non-empty but getData cannot parse it, the dialog is shown again.
	 */
	public static java.util.Date getData(final java.awt.Component parentComponent
			, final java.lang.String titulo, final java.lang.String mensagem
			, final java.util.Date valor) {

		CampoData editData = new CampoData();
		// reset true makes the initial value the one cancela falls back to.
		if (valor != null)
			editData.setData(valor, true);

		Object[] message = {mensagem, editData};
		final JOptionPane jOptionPane = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION) {
			private static final long	serialVersionUID	= 1L;
			//Ensure the text field always gets the first focus.
			public void selectInitialValue() {
				editData.requestFocusInWindow();
			}
		};
		JDialog dialog = jOptionPane.createDialog(parentComponent, titulo);
		Object result;
		java.util.Date data = null;
		String strData = null;
		try {
		do {
			dialog.setVisible(true);
			result = jOptionPane.getValue();
			// getValue is null when the window is closed. Only the Integer 0, the OK option, goes
			// on; any other value counts as cancel.
			if (result == null) 
				return null;
			if (!(result instanceof Integer)) 
				return null;
			if (((Integer) result).intValue() != 0) 
				return null;

			data = editData.getData();
			strData = editData.getText();
		} while ((strData != null) && (!strData.isEmpty()) && (data == null));
		
		return data;
		} finally {
			// Runs on every return path, including the cancel returns inside the loop.
			dialog.dispose();
		}
	}

	public CampoData() {
		init();
		setDefaultDocument();
	}

	public CampoData(int columns) {
		super(columns);
		init();
		setDefaultDocument();
	}

	public CampoData(String text) {
		super(text);
		init();
	}

	public CampoData(String text, int columns) {
		super(text, columns);
		init();
		setDefaultDocument();
		setText(text);
	}
	
	public void setDefaultDocument() {
		// Two-digit day 01 to 31, two-digit month 01 to 12 and a four-digit year from 1000 to
		// 2999, separated by slashes.
		regexConstrainedDocument.setPatternByString("(0[1-9]|[12][0-9]|3[01])/(0[1-9]|1[012])/[12][0-9]{3}");
		setDocument(regexConstrainedDocument);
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
	 * Returning false from verify keeps focus in the field, so unparseable text cannot be left by
	 * clicking away.
	 */
	class DataHoraInputVerifier extends InputVerifier {
		/** Verifies that the user input is in the correct format.
	     * Return true if everything checks out.
         * @param input the javax.swing.JComponent to verify
	     * @return boolean result of verification
	     * @see javax.swing.InputVerifier#verify(javax.swing.JComponent)
         */
        public boolean verify(final javax.swing.JComponent input) {
			return stopEditing();
		}
	}

	/**
	 * Empty text is accepted and reported as a change to null. Unparseable text is rejected and
	 * fires no event. A parsed date is written back through setData without reset, so dataOld
	 * keeps its earlier value and remains the old value of the event.
	 */
	protected boolean stopEditing() {
		if ((getText() == null) || (getText().isEmpty())) {
			firePropertyChange(DATA, dataOld, null);
			return true;
		}

		java.util.Date data = getData();
		if (data == null)
			return false;

		setData(data, false);
		firePropertyChange(DATA, dataOld, data);
		return true;
	}

	@ActionExtension
	public void cancela() {
		// Puts back the text of the last reset value, dropping any edit, and then leaves the
		// field.
		setData(dataOld, false);
		//  Move the focus out of the text field
		java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
	}

	@ActionExtension
	public void avanca() {
		// Focus moves on only when the text is empty or parses.
		if (!stopEditing()) return;
		//  Move the focus out of the text field
		javax.swing.FocusManager.getCurrentManager().focusNextComponent();
	}

	/**
	 * Returns false when the shown text differs from the Conversion.toString form of data, for
	 * instance if the document refused it. A date whose text parses back to another instant is
	 * only logged. dataOld changes only when reset is true.
	 */
	public boolean setData(java.util.Date data, boolean reset) {
		String strData = Conversion.toString(data);
		if (data == null) 
			setText(null);
		else
			setText(strData);

		if ((getText() == null) && (strData == null)) return false;
		if ((getText() != null) && (strData != null))
			if (!getText().equalsIgnoreCase(strData)) return false;

		if ((data != null) && (getData().getTime() != data.getTime()))
			Debug.debug(new Throwable(), "Set data falhou");

		if (reset) {
			dataOld = data;
		}
		return true;
	}

	public java.util.Date getData() {
		try {
			// Parsed with the default-locale DateFormat, not with the regex pattern. Text it
			// cannot parse yields null instead of an exception.
			return java.text.DateFormat.getDateInstance().parse(getText());
		} catch (java.text.ParseException e) {
			return null;
		}
	}

}
