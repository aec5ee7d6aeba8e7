package com.quadelor.jbusiness.gui.formConjuntos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.quadelor.jbusiness.BancoDeTeste;
import com.quadelor.jbusiness.gui.panels.EditSelecionaConjuntos;
import com.quadelor.jbusiness.sys.SysConexao;

import org.junit.Test;

/** Telas > Conjuntos de Clientes: a new set, named in the list, is offered for the seed's Cliente 1. */
public class ConjuntosTest {

	@Test(timeout = 120000)
	public void conjuntoNovo() throws Exception {
		SysConexao sysConexao = BancoDeTeste.conecta("conjuntonovo");
		Conjuntos conjuntos = new Conjuntos();
		conjuntos.setNomeConjunto(sysConexao, "Cliente", "0=0");
		// INSERT INTO ChavesClientes DEFAULT VALUES / SET @ItemID = SCOPE_IDENTITY() / SELECT @ItemID ID: the seed's sets are 1 and 2
		conjuntos.insereRegistro();
		assertEquals(Integer.valueOf(3), conjuntos.conjuntosLista.getSysRegistroId());
		conjuntos.conjuntosLista.updateCampoChave("Varejo");
		conjuntos.conjuntosLista.atualizaComponentes(conjuntos.conjuntosLista.getSysRegistro());
		assertEquals("Varejo", conjuntos.conjuntosLista.jTextFieldChave.getText());
		EditSelecionaConjuntos editSelecionaConjuntos = new EditSelecionaConjuntos(sysConexao, "Cliente");
		editSelecionaConjuntos.setRegistroId(1);
		editSelecionaConjuntos.adicionaConjuntoId(3);
		assertArrayEquals(new Integer[] { 1, 3 }, editSelecionaConjuntos.getSelecionados());
	}
}
