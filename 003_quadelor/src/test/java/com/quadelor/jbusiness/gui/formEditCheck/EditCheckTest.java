package com.quadelor.jbusiness.gui.formEditCheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quadelor.jbusiness.BancoDeTeste;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.sys.escopo.SysEscopo;
import com.quadelor.sys.valor.SysRegistro;

import java.util.ArrayList;

import org.junit.Test;

/**
 * Counting of the seed's store movement 1 (menu task Telas.ConferenciaItens): "quantidade*código" adds
 * to the count of the item with that code (a quantity alone, to the current item), and the count is
 * compared with the expected quantity.
 */
public class EditCheckTest {

	@Test(timeout = 120000)
	public void contaEComparaComEsperado() throws Exception {
		SysConexao sysConexao = BancoDeTeste.conecta("editcheck");
		SysEscopo sysEscopo = new SysEscopo(sysConexao, "FLMovLojasItems", "Conferência de Itens", null,
				"FLMovLojasItem_ID ID, FLMEAN13 EAN13, FLMLIQuant Quant, FLMLIQuantAlvo QuantAlvo, NULL Diferenca",
				"FLMovLojasItems INNER JOIN FLModelos ON FLMLIModeloID=FLModelo_ID", "FLMLIMovLojaID=?", new Object[] { 1 }, "ID");
		EditCheck editCheck = new EditCheck(sysEscopo, 1, 3, 2, 4);
		ArrayList<SysRegistro> itens = sysEscopo.getSysRegistros();

		assertTrue(editCheck.checkCodigo("1*7890000000017")); // 0 counted + 1, 3 expected: below, without a message,
		assertEquals(1, itens.get(0).getValoresGrade().get(2)); // since the scope has no QuantAtual column
		assertTrue(BancoDeTeste.mensagens.toString(), BancoDeTeste.mensagens.isEmpty());
		assertTrue(editCheck.checkCodigo("2*7890000000017")); // 3 of 3
		assertEquals(3, itens.get(0).getValoresGrade().get(2));
		assertEquals(0, itens.get(0).getValoresGrade().get(4));
		assertEquals(editCheck.corDiffIgualZero, itens.get(0).getBackgroundColor());

		assertTrue(editCheck.checkCodigo("1*7890000000024")); // 2 counted + 1, 2 expected: one too many
		assertEquals(3, itens.get(1).getValoresGrade().get(2));
		assertEquals(1, itens.get(1).getValoresGrade().get(4));
		assertTrue(editCheck.checkCodigo("2")); // a quantity alone counts the current item
		assertEquals(5, itens.get(1).getValoresGrade().get(2));
		assertTrue(editCheck.checkCodigo("1/7890000000017")); // a slash separates them too
		assertEquals(4, itens.get(0).getValoresGrade().get(2));

		BancoDeTeste.respostas.add(0);
		assertFalse(editCheck.checkCodigo("2*0000")); // unknown code
		assertEquals("Registro não encontrado!", BancoDeTeste.mensagens.get(BancoDeTeste.mensagens.size() - 1));
		assertEquals(Integer.valueOf(5), editCheck.getValoresByCodigo().get(2));
	}
}
