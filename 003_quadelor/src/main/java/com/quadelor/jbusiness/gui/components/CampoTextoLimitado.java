/*
 * Text field whose document is a RegexConstrainedDocument given the pattern ".{0,n}", where n is
 * the field's column count, so the column count doubles as a length limit. Each constructor builds
 * and installs that document, and setColumns rebuilds the pattern whenever the count changes.
 */
package com.quadelor.jbusiness.gui.components;

import com.quadelor.swing.RegexConstrainedDocument;

import javax.swing.JTextField;

public class CampoTextoLimitado extends JTextField {
	private static final long serialVersionUID = 1L;
	final RegexConstrainedDocument regexConstrainedDocument;
	
	public CampoTextoLimitado() {
		super();
        regexConstrainedDocument = new RegexConstrainedDocument();
        setDefaultDocument();
	}
	
	public CampoTextoLimitado(int columns) {
		super(columns);
        regexConstrainedDocument = new RegexConstrainedDocument();
        setDefaultDocument();
	}
	
	public CampoTextoLimitado(String text) {
		super(text);
        regexConstrainedDocument = new RegexConstrainedDocument();
        // No limit until setColumns sets one, so the text given is kept.
        setDocument(regexConstrainedDocument);
        setText(text);
	}
	
	public CampoTextoLimitado(String text, int columns) {
		super(text, columns);
        regexConstrainedDocument = new RegexConstrainedDocument();
        setDefaultDocument();
        // Installing the new document drops the text super put into the old one, so it is inserted
        // again, now under the limit.
        setText(text);
	}
	
	@Override
	public void setColumns(int columns) {
		super.setColumns(columns);
		// Example: setColumns(10) sets ".{0,10}", a run of 0 to 10 characters.
		regexConstrainedDocument.setPatternByString(".{0," + getColumns() + "}");
	}
	
	/**
	 * With the default 0 columns the pattern is ".{0,0}", which matches only the empty string.
	 */
	public void setDefaultDocument() {
        regexConstrainedDocument.setPatternByString(".{0," + getColumns() + "}");
        setDocument(regexConstrainedDocument);
	}
}
