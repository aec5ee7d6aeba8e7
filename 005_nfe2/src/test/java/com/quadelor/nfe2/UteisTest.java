/*
 * Checks that NF-e numbers use a point whatever the locale's separator is, and that text loses
 * accents and line breaks and is cut to length from either side.
 */
package com.quadelor.nfe2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

/** Text and number formats of the NF-e XML, under a locale whose decimal separator is a comma. */
public class UteisTest {

	@BeforeClass
	public static void localeBrasileiro() {
		Locale.setDefault(new Locale("pt", "BR"));
	}

	@Test
	public void decimaisComPonto() {
		assertEquals("1234.50", Uteis.decimalFormate(1234.5, 2));
		assertEquals("0.125", Uteis.decimalFormate(0.125, 3));
		assertEquals("2.0000", Uteis.decimalFormate(2d, 4));
		// With 5 decimals, decimalFormate returns null instead of text.
		assertNull(Uteis.decimalFormate(2d, 5));
		assertEquals("15.50", Uteis.decimalFormate(new java.math.BigDecimal("15.5"), "0.00"));
	}

	@Test
	public void textoSemAcentosNoTamanho() {
		assertEquals("Acao de Sao Joao - Ltda", Uteis.texto2NFe(" Ação de São João – Ltda\r\n", 60));
		assertEquals("linha um linha", Uteis.texto2NFe("linha um\nlinha dois", 14));
		// ESQUERDA cuts from the left and keeps the rightmost characters, so 0000000123 cut to 5
		// keeps 00123.
		assertEquals("00123", Uteis.texto2NFe("0000000123", 5, Uteis.TipoTruncaFrase.ESQUERDA));
		assertEquals("98765432", Uteis.soNumeros("(11) 9876-5432", 8, Uteis.TipoTruncaFrase.ESQUERDA));
		assertEquals("11222333000181", Uteis.soNumeros("11.222.333/0001-81"));
	}
}
