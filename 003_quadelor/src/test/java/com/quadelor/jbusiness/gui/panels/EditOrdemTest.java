package com.quadelor.jbusiness.gui.panels;

import static org.junit.Assert.assertEquals;

import com.quadelor.jbusiness.BancoDeTeste;
import com.quadelor.jbusiness.sys.SysConexao;

import javax.swing.JList;

import org.junit.Test;

/** The dialog "Reordenação" (menu Telas) over the seed's Contas, whose stored orders are 10, 20 and 30. */
public class EditOrdemTest {

	@Test(timeout = 120000)
	public void ordemGravadaIgualAMostrada() throws Exception {
		SysConexao sysConexao = BancoDeTeste.conecta("ordem");
		sysConexao.executaSQL("UPDATE Contas SET Ordem=Ordem*10");
		EditOrdem editOrdem = new EditOrdem(sysConexao, "Contas", "0=0", "Ordem");
		// Aplicações moved above Banco: Caixa, Aplicações, Banco
		BancoDeTeste.find(editOrdem, JList.class).setSelectedIndex(2);
		editOrdem.moverAcima();
		editOrdem.executaReordenacao();
		assertEquals("Caixa", sysConexao.readString("Conta", "Contas", "Ordem=1"));
	}
}
