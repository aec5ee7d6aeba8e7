package com.quadelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Runtime and machine lookups of Debug and Execucao. */
public class ExecucaoDebugTest {

	@Test
	public void semRtJarNaoHaBootClassPath() {
		// A modular runtime loads String from "jrt:", not from a jar.
		assertNull(Debug.getRTJarPath());
		assertNull(Debug.getBootClassPath());
	}

	@Test
	public void mascaraPlacaRedeIgualAoMacAddress() {
		// Where the host name resolves to loopback, which has no hardware address, both are null.
		byte[] mac = Execucao.getMacAddress();
		String mascara = Execucao.getMascaraPlacaRede();
		if (mac == null) {
			assertNull(mascara);
		} else {
			assertEquals(String.format("%0" + mac.length * 2 + "X", new java.math.BigInteger(1, mac)), mascara);
		}
	}
}
