package com.quadelor.jbusiness.database.comp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quadelor.jbusiness.BancoDeTeste;
import com.quadelor.jbusiness.sys.SysConexao;

import javax.swing.JOptionPane;

import org.junit.Test;

/** The table job of the menu "Compilação" (Comp.compilaTabela) and its lock in Variavels. */
public class CompTest {

	@Test(timeout = 120000)
	public void canceladaLiberaACompilacao() throws Exception {
		SysConexao sysConexao = BancoDeTeste.conecta("complock");
		assertTrue(sysConexao.executaSQL("UPDATE Variavels SET VarUsuCompilandoID=1"));
		// goes on over the other compilation, then cancels the options
		BancoDeTeste.respostas.add(JOptionPane.YES_OPTION);
		BancoDeTeste.respostas.add(JOptionPane.CANCEL_OPTION);
		Comp.compilaTabela(sysConexao, 6001);
		assertEquals(0, sysConexao.readInt("COUNT(*)", "Variavels", "VarUsuCompilandoID IS NOT NULL"));
	}
}
