/*
 * A text field whose document is given the pattern [0-9]* for digits, and whose text is read back
 * as an Integer.
 */
package com.quadelor.jbusiness.gui.components;

import com.quadelor.swing.RegexConstrainedDocument;

import javax.swing.JTextField;

public class CampoNumerico extends JTextField {

    private static final long serialVersionUID = 1L;

    final RegexConstrainedDocument regexConstrainedDocument = new RegexConstrainedDocument();

    public CampoNumerico() {
        setDefaultDocument();
    }

    public CampoNumerico(int columns) {
        super(columns);
        setDefaultDocument();
    }

    /**
     * setText runs again after the document is replaced, so the initial text is put into the
     * constrained document.
     */
    public CampoNumerico(String text) {
        super(text);
        setDefaultDocument();
        setText(text);
    }

    public CampoNumerico(String text, int columns) {
        super(text, columns);
        setDefaultDocument();
        setText(text);
    }

    public void setDefaultDocument() {
        regexConstrainedDocument.setPatternByString("[0-9]*");
        setDocument(regexConstrainedDocument);
    }

    /**
     * Empty text gives null. Digit text beyond the int range, for example 3000000000, makes the
     * Integer constructor throw NumberFormatException.
     */
    public Integer getNumero() {
        if ((getText() == null) || (getText().isEmpty()))
            return null;

        return new Integer(getText());
    }

}
