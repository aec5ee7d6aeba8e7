/*
 * Swing plain-text document that accepts an insertion only when the full resulting text matches a
 * regular expression. The pattern is set at construction or later through setPatternByString;
 * until then the matcher is null and every insertion is accepted.
 */
package com.quadelor.jbusiness.uteis;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class RegexConstrainedDocument extends PlainDocument {

	private static final long serialVersionUID = 1L;
	Pattern pattern;
	Matcher matcher;

	public RegexConstrainedDocument() {
		super();
	}

	public RegexConstrainedDocument(final AbstractDocument.Content c){
		super(c);
	}

	public RegexConstrainedDocument(final AbstractDocument.Content c, final String p) {
		super(c);
		setPatternByString(p);
	}

	public RegexConstrainedDocument(final String p) {
		super();
		setPatternByString(p);
	}

	public void setPatternByString(final String p) {
		// An invalid expression throws PatternSyntaxException before the current text is checked.
		this.pattern = Pattern.compile(p);
		try {
			// Clears the current text when it does not match the new pattern
			this.matcher = pattern.matcher(this.getText(0, this.getLength()));
			if (!this.matcher.matches()) {
				this.remove(0, this.getLength());
			}
		} catch (final BadLocationException e) {
			e.printStackTrace();
		}
	}

	public Pattern getPattern() {
		return pattern;
	}

	@Override
	public void insertString(final int offs, final String s, final AttributeSet a) throws BadLocationException {
		// The check runs on the whole text after insertion, e.g. with pattern [0-9]* and text
		// "12", inserting "a" at offset 1 gives "1a2", which is dropped silently.
		final String proposedInsert =
				this.getText(0, offs)
				+
				s
				+
				this.getText(offs, this.getLength() - offs);

		if (this.matcher != null) {
			this.matcher.reset(proposedInsert);
			if (!matcher.matches())	return;
		}

		super.insertString(offs, s, a);

	}

}
