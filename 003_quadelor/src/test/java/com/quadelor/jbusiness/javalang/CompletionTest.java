package com.quadelor.jbusiness.javalang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;

/** Completion in the script editor (EditTextScriptJava) after a package name and a dot. */
public class CompletionTest {

	@Test
	public void pacoteOfereceClassesESubpacotes() {
		ArrayList<String> opcoes = Completion.getOptionList("java.util.");
		assertEquals(1, Collections.frequency(opcoes, "ArrayList"));
		assertTrue(opcoes.contains("concurrent"));
		assertTrue(!opcoes.contains("concurrent.Future"));
	}
}
