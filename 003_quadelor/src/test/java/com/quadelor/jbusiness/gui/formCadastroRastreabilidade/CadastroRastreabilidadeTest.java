package com.quadelor.jbusiness.gui.formCadastroRastreabilidade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quadelor.jbusiness.BancoDeTeste;

import javax.swing.JTable;

import org.junit.Test;

/**
 * The traceability screen opened for the seed's process 7601 of the type Expedição (stubs seed/70-telas.sql),
 * as the menu task Telas.Rastreabilidade opens it for a process id: the screen reads the process's type on the
 * program's connection, builds and selects the process's scope and the grids of its attachments, the items
 * (ProcessosItems) and the elements placed on them (MovpElementos).
 */
public class CadastroRastreabilidadeTest {

	@Test(timeout = 60000)
	public void abreParaOProcesso() throws Exception {
		BancoDeTeste.conecta("rastreabilidade");
		CadastroRastreabilidade cadastroRastreabilidade = new CadastroRastreabilidade(7601, true);
		assertEquals(7601, cadastroRastreabilidade.getProcessoId());
		assertEquals("Expedição", cadastroRastreabilidade.getProcTipo());
		// the items' grid: the process's one item with its model, named by its bracketed alias [Modelo [ID]]]
		JTable itens = cadastroRastreabilidade.cadastroNavegacaoProcessosItems.getJTable();
		assertEquals(1, itens.getRowCount());
		assertEquals(7656, cadastroRastreabilidade.sysEscopoProcessosItems.getSysRegistros().get(0).getId());
		assertEquals("Medidor de energia", itens.getValueAt(0, itens.getColumnModel().getColumnIndex("Modelo [ID]")));
		assertTrue(cadastroRastreabilidade.jLabelProcesso.getText(), cadastroRastreabilidade.jLabelProcesso.getText().startsWith("7601 / Expedição"));
	}
}
