package com.quadelor.jbusiness.gui.formCadastro;

import com.quadelor.jbusiness.BancoDeTeste;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.sys.detalhe.SysDetalheFormatado;
import com.quadelor.sys.escopo.SysEscopoFormatado;
import com.quadelor.sys.filtro.SysFiltroAll;
import com.quadelor.sys.tabela.SysTabelaFormatada;

import org.junit.Test;

/** The edit panel on the detail of the seed's Clientes with Ana's row selected. */
public class CadastroEdicaoTest {

	@Test(timeout = 120000)
	public void fechadoDeixaDeOuvirODetalhe() throws Exception {
		SysConexao sysConexao = BancoDeTeste.conecta("edicaofechada");
		SysEscopoFormatado sysEscopo = new SysEscopoFormatado(SysTabelaFormatada.getSysTabelaFormatada(sysConexao, 301), null, null);
		sysEscopo.setSysFiltro(new SysFiltroAll());
		sysEscopo.selectSysRegistroId(1);
		SysDetalheFormatado sysDetalhe = sysEscopo.getSysDetalhe();
		CadastroEdicao cadastroEdicao = new CadastroEdicao(sysDetalhe);
		cadastroEdicao.wasRequestClose(cadastroEdicao);
		// the detail lives on with its scope: a field selected in it no longer reaches the closed panel
		sysDetalhe.setSelectedSysValor(sysEscopo.getSysTabela().getSysCampo("Cliente").criaSysValor(sysEscopo.getSysRegistro()));
	}
}
