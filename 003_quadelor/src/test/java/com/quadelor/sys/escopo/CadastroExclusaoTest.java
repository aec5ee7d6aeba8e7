package com.quadelor.sys.escopo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quadelor.jbusiness.BancoDeTeste;
import com.quadelor.sys.SysConexao;
import com.quadelor.sys.filtro.SysFiltroAll;
import com.quadelor.sys.tabela.SysTabelaFormatada;
import com.quadelor.sys.valor.SysRegistro;

import java.io.File;

import org.junit.Test;

/**
 * A record deleted from the Cadastro of the seed's Clientes, as the grid's delete action does it,
 * on a database of its own so that the other tests keep the seed's rows.
 */
public class CadastroExclusaoTest {

	@Test
	public void excluiRegistroDaGrade() throws Exception {
		// the database "exclusao" starts from the seed on each run
		File[] arquivos = new File(System.getProperty("user.home"), ".jbusiness/h2").listFiles((pasta, nome) -> nome.startsWith("exclusao."));
		for (File arquivo : arquivos == null ? new File[0] : arquivos) {
			arquivo.delete();
		}
		SysConexao sysConexao = BancoDeTeste.liga(new SysConexao(), "exclusao");
		SysConexao.setSysConexao(sysConexao);
		SysEscopoFormatado sysEscopo = new SysEscopoFormatado(SysTabelaFormatada.getSysTabelaFormatada(sysConexao, 301), null, null);
		sysEscopo.setSysFiltro(new SysFiltroAll());
		sysEscopo.invalidaSysRegistros();
		assertEquals(4, sysEscopo.getSysRegistrosVisiveis().size());
		SysRegistro[] sysRegistros = { sysEscopo.getSysRegistrosVisiveis().get(0).getSysRegistro() };
		Object id = sysRegistros[0].getId();
		assertTrue(sysEscopo.excluiSysRegistros(sysRegistros, sysRegistros.hashCode()));
		assertEquals(3, sysEscopo.getSysRegistrosVisiveis().size());
		assertEquals(0, sysConexao.readInt("COUNT(*)", "Clientes", "Cliente_ID=" + id));
		sysConexao.closeConexao();
	}
}
