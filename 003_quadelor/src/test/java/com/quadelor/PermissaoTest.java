package com.quadelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quadelor.Permissao.TipoPermissao;
import com.quadelor.jbusiness.BancoDeTeste;
import com.quadelor.sys.SysConexao;

import java.util.SortedSet;

import org.junit.Test;

/** The screen "Permissões de Clientes" (FormPermissoes): a group's right removed, saved and read again. */
public class PermissaoTest {

	@Test(timeout = 120000)
	public void direitoRemovidoNaoVolta() throws Exception {
		SysConexao sysConexao = BancoDeTeste.conecta("permissoes");
		Integer clientes = sysConexao.readInt("ID", "SYSOBJECTS", "NAME='Clientes'");
		// the seed's rights: SELECT granted to Admins, DELETE denied to Users
		SortedSet<Permissao> permissoes = Permissao.getPermissoes(sysConexao, clientes, null);
		assertEquals(2, permissoes.size());
		// the screen's removal of the denial and its save (REVOKE DELETE ON [Clientes] TO [GR_00003])
		permissoes.removeIf(permissao -> permissao.tipoPermissao == TipoPermissao.PERMISSAO_EXCLUIR_PROIBIR);
		assertTrue(Permissao.atualizaPermissoes(sysConexao, permissoes, clientes, null));
		// the reload
		permissoes = Permissao.getPermissoes(sysConexao, clientes, null);
		assertEquals(1, permissoes.size());
		assertEquals(TipoPermissao.PERMISSAO_VISUALIZAR_PERMITIR, permissoes.first().tipoPermissao);
	}
}
