/*
 * Checks that CampoNumerico reads its text as an Integer and gives null once non-digit text is
 * set. Also checks that CampoTextoLimitado keeps its initial text with both constructors.
 */
package com.quadelor.jbusiness.gui.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The text fields of the task parameters: the initial text and the document that constrains it. */
public class CamposTextoTest {

	@Test
	public void campoNumericoAceitaSoDigitos() {
		assertEquals(Integer.valueOf(42), new CampoNumerico("42", 5).getNumero());
		CampoNumerico campo = new CampoNumerico("7");
		assertEquals(Integer.valueOf(7), campo.getNumero());
		campo.setText("12a");
		assertNull(campo.getNumero());
	}

	@Test
	public void campoTextoLimitadoGuardaOTextoEOLimite() {
		assertEquals("abc", new CampoTextoLimitado("abc", 5).getText());
		CampoTextoLimitado campo = new CampoTextoLimitado("abc");
		assertEquals("abc", campo.getText());
		campo.setColumns(4);
		// Five characters against four columns leave the field empty, so a column count set after
		// construction acts as the limit.
		campo.setText("abcde");
		assertEquals("", campo.getText());
	}
}
