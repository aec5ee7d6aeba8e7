/*
 * Checks num2Extenso with real/reais and centavo/centavos as the unit words, for millions, a few
 * cents, and a fraction that rounds up.
 */
package com.quadelor.jbusiness.uteis;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Amounts spelled out, as converted tasks print them (Old.num2Extenso). */
public class OtherTest {

	private static String extenso(double valor) {
		return Other.num2Extenso(valor, " real", " reais", " centavo", " centavos");
	}

	@Test
	public void valoresPorExtenso() {
		assertEquals("dois milhões reais e zero centavos", extenso(2000000));
		assertEquals("um milhão reais e cinco centavos", extenso(1000000.05));
		// 1.999 rounds to 2.00, so the whole part becomes two and the cents read zero.
		assertEquals("dois reais e zero centavos", extenso(1.999));
	}
}
