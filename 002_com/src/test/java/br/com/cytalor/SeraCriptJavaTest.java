/*
 * Checks SeraCriptJava one instance at a time: a round trip through Encript and Descript, and the
 * error code left in RetornaMensagem by each refused input.
 */
package br.com.cytalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The protocol's encoding: what Encript gives, Descript gives back; its error codes.
 */
public class SeraCriptJavaTest {

	@Test
	public void cifraEDecifra() {
		SeraCriptJava seraCript = new SeraCriptJava();
		String texto = "#INI0000#L010102RAZÃO SOCIAL Ç 012345678#FIM9999";
		assertTrue(seraCript.Encript(texto));
		String cifrado = seraCript.RetornaCript();
		// Each character becomes two, plus one more, so the 48-character text gives 97.
		assertEquals(2 * texto.length() + 1, cifrado.length());
		assertTrue(seraCript.Descript(cifrado));
		assertEquals(texto, seraCript.RetornaDescript());
	}

	@Test
	public void codigosDeErro() {
		SeraCriptJava seraCript = new SeraCriptJava();
		// Each failure is checked only by the code at the start of the message, so the text after
		// the code may change.
		assertFalse(seraCript.Encript(""));
		assertTrue(seraCript.RetornaMensagem().startsWith("ERRO S0800"));
		assertFalse(seraCript.Descript("1FZ"));
		assertTrue(seraCript.RetornaMensagem().startsWith("ERRO S0801"));
		assertFalse(seraCript.Descript("**A"));
		assertTrue(seraCript.RetornaMensagem().startsWith("ERRO S0802"));
		assertFalse(seraCript.Descript("1*A"));
		assertTrue(seraCript.RetornaMensagem().startsWith("ERRO S0803"));
	}
}
