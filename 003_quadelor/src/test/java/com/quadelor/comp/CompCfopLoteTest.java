package com.quadelor.comp;

import static org.junit.Assert.assertEquals;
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
		assertTrue(lote, lote.contains("IF NOT EXISTS(SELECT * FROM SysConstraints WHERE SysConstraints.ID=OBJECT_ID('Processos06031Clc')"));
		assertTrue(sysConexao.executaSQL(lote, null));
		// the global field in Processos, the local ones in the extension, and each field's row points at its column
		assertEquals(Boolean.TRUE, sysConexao.campoExiste("Processos", "OperadorID"));
		assertEquals(Boolean.TRUE, sysConexao.campoExiste("Processos06031", "PedValor"));
		assertEquals("OperadorID", sysConexao.readString("CCPSysName", "CFOPsCampos", "CFOPsCampo_ID=6617"));
		assertEquals(sysConexao.readInt("ID", "SYSOBJECTS", "NAME='Processos'"), sysConexao.readInt("CCPSysObjectID", "CFOPsCampos", "CFOPsCampo_ID=6617"));
		assertEquals(sysConexao.readInt("COLID", "SYSCOLUMNS", "ID=OBJECT_ID('Processos06031') AND NAME='PedTotal'"), sysConexao.readInt("CCPSysColID", "CFOPsCampos", "CFOPsCampo_ID=6616"));
		// the Clc copy with its primary key, the one that the batch's closing IF NOT EXISTS looks for
		assertEquals(Boolean.TRUE, sysConexao.campoExiste("Processos06031Clc", "PedTotal"));
		assertEquals(1, sysConexao.readInt("COUNT(*)", "SYSCONSTRAINTS", "ID=OBJECT_ID('Processos06031Clc') AND OBJECTPROPERTY(constid, 'IsPrimaryKey')=1"));
	}
}
