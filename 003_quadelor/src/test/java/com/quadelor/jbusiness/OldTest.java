package com.quadelor.jbusiness;

import static org.junit.Assert.assertEquals;

import com.quadelor.jbusiness.gui.panels.EditSelecionaCampos;

import org.junit.Test;

/** The VBScript functions that converted tasks call: Mid and String, and the field selection. */
public class OldTest {

	@Test(timeout = 10000)
	public void midEString() {
		assertEquals("cd", Old.mid("abcdef", 3, 2));
		assertEquals("ababab", Old.string(3, "ab"));
	}

	@Test(timeout = 10000)
	public void selecionaCamposSemCfop() {
		final int[] cfop = { -1 };
		// stands in for a read that finds no field, so no dialog is shown
		EditSelecionaCampos sel = new EditSelecionaCampos() {
			@Override
			public boolean aplicaFiltro(String tabelas, int cfopId, boolean dinamicas, String campos, String query) {
				cfop[0] = cfopId;
				return false;
			}
		};
		assertEquals("0", Old.ExecuteSelecionaCampos(sel, "Clientes", 4, false, true, null, "Campos"));
		assertEquals(0, cfop[0]);
	}
}
