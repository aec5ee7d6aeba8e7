/*
 * Text document that refuses any insertion after which the full text would not match a regular
 * expression. Setting a pattern also empties existing text that does not match. Documents built
 * without a pattern accept every insertion.
 */
package com.quadelor.swing;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class RegexConstrainedDocument extends PlainDocument
{
    private static final long serialVersionUID = 1L;
    Pattern pattern;
    /**
     * Stays null until a pattern is set; while null, insertString applies no check.
     */
    Matcher matcher;

    public RegexConstrainedDocument()
    {
        super();
    }

    public RegexConstrainedDocument(AbstractDocument.Content content)
    {
        super(content);
    }

    public RegexConstrainedDocument(AbstractDocument.Content content,String regex)
    {
        super(content);
        this.setPatternByString(regex);
    }

    public RegexConstrainedDocument(String regex)
    {
        this.setPatternByString(regex);
    }

    /**
     * matches() tests the whole text, so the pattern must also accept partial input. With
     * "\\d{0,3}", typing "1" then "2" is kept, but with "\\d{3}" every single keystroke is
     * refused.
     */
    public void setPatternByString(String regex)
    {
        this.pattern = Pattern.compile(regex);
        try
        {
            matcher = pattern.matcher(getText(0, getLength()));
            if (!matcher.matches())
            {
                remove(0, getLength());
            }
        }
        catch (BadLocationException e)
        {
            e.printStackTrace();
        }
    }

    public Pattern getPattern()
    {
        return pattern;
    }

    /**
     * Builds the text as it would read after the insertion. If that text does not match, the call
     * returns without inserting anything and without raising an error.
     */
    public void insertString(int offs, String text, AttributeSet attributes) throws BadLocationException
    {
        String s = new StringBuilder().append(getText(0, offs)).append(text).append(getText(offs, getLength() - offs)).toString();
        if (matcher != null)
        {
            matcher.reset(s);
            if (!matcher.matches())
            {
                return;
            }
        }
        super.insertString(offs, text, attributes);
    }
}
