package com.quadelor;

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
}
