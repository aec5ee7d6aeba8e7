/*
 * Replace all treats "a.b" and "$1" literally: the dot matches only a dot, so "axb" stays, the
 * replacement is written as is, and "A.B" is matched regardless of case.
 */
package com.quadelor.jbusiness.gui.panels;

import static org.junit.Assert.assertEquals;

import javax.swing.JTextArea;

import org.junit.Test;

/** Replace all in a script editor, with no option ticked. */
public class EditFindReplaceTest {

	@Test
	public void substituiTodosComoTextoSimples() {
		JTextArea texto = new JTextArea("a.b axb A.B");
		EditFindReplace editFindReplace = new EditFindReplace(texto, EditFindReplace.TipoLayout.TOOLBAR);
		editFindReplace.jComboBoxFind.setSelectedItem("a.b");
		editFindReplace.jComboBoxReplace.setSelectedItem("$1");
		editFindReplace.replaceAll();
		assertEquals("$1 axb $1", texto.getText());
	}
}
