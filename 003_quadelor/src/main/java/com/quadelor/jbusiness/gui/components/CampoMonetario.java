/*
 * A right-aligned formatted text field whose content and length limit are handled by a
 * MonetarioDocument, seeded with the text 0 before it is installed.
 */
package com.quadelor.jbusiness.gui.components;

import javax.swing.JFormattedTextField;
import javax.swing.SwingConstants;

public class CampoMonetario extends JFormattedTextField {

	private static final long serialVersionUID = 1L;

	private final MonetarioDocument monetarioDocument = new MonetarioDocument();
	private int limit;

	public int getMaximumLength() {
		return limit;
	}

	/**
	 * Zero or negative limits are ignored. A valid limit is kept here and passed on to the
	 * document.
	 */
	public void setMaximumLength(int limit) {
		if (limit <= 0)
			return;
		
		this.limit = limit;
		monetarioDocument.setMaximumLength(limit);
		
	}

	public CampoMonetario() {
		try {
			monetarioDocument.insertString(10, "0", null);
		} catch (javax.swing.text.BadLocationException e) {
			e.printStackTrace();
		}
		setDocument(monetarioDocument);
		setHorizontalAlignment(SwingConstants.RIGHT);
	}
}
