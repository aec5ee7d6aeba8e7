package com.quadelor.comp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quadelor.jbusiness.BancoDeTeste;
import com.quadelor.sys.SysConexao;

import org.junit.Test;

/**
 * The first batch that the process job of the menu "Compilação" (Comp.compilaCFOP) sends for Pedido:
 * the structure of its tables, one T-SQL command a line with no ";" between them.
 */
public class CompCfopLoteTest {

	@Test(timeout = 120000)
	public void loteDasTabelasDoProcesso() throws Exception {
		SysConexao sysConexao = BancoDeTeste.conecta("cfoplote");
		CompTabela compTabela = new CompTabela(sysConexao, 6032, false, null);
		assertTrue(compTabela.compila());
		String lote = compTabela.getCodigoTabela().toString();
		assertTrue(lote, lote.contains("ALTER TABLE dbo.Processos ADD OperadorID INT \nUPDATE CFOPsCampos SET"));
		// the first command, the global field added to Processos, runs on its own; the stand-in stops at the
		// next one, "UPDATE ... FROM CFOPsCampos INNER JOIN syscolumns ...", a form of UPDATE that only SQL Server has
		assertFalse(sysConexao.executaSQL(lote, null));
		assertEquals(Boolean.TRUE, sysConexao.campoExiste("Processos", "OperadorID"));
	}
}
