package com.quadelor.jbusiness.gui.panels;

import static org.junit.Assert.assertArrayEquals;

import com.quadelor.jbusiness.BancoDeTeste;
import com.quadelor.jbusiness.sys.SysConexao;

import org.junit.Test;

/** The dialog "Seleciona Conjuntos" (menu Telas > Diálogos) saving the sets of the seed's Cliente 1. */
public class EditSelecionaConjuntosTest {

	@Test(timeout = 120000)
	public void conjuntosSalvosVoltam() throws Exception {
		SysConexao sysConexao = BancoDeTeste.conecta("conjuntos");
		EditSelecionaConjuntos editSelecionaConjuntos = new EditSelecionaConjuntos(sysConexao, "Cliente");
		editSelecionaConjuntos.setRegistroId(1);
		assertArrayEquals(new Integer[] { 1 }, editSelecionaConjuntos.getSelecionados());
		// one set added and one removed: one batch, BEGIN TRAN / INSERT / DELETE / COMMIT TRAN
		editSelecionaConjuntos.adicionaConjuntoId(2);
		editSelecionaConjuntos.removeConjuntoId(1);
		editSelecionaConjuntos.salvar();
		editSelecionaConjuntos.recuperar();
		assertArrayEquals(new Integer[] { 2 }, editSelecionaConjuntos.getSelecionados());
	}
}
