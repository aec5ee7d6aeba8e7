package com.quadelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quadelor.Permissao.TipoPermissao;
import com.quadelor.jbusiness.BancoDeTeste;
import com.quadelor.sys.SysConexao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.SortedSet;

import org.junit.Test;

/** The screen "Permissões de Clientes" (FormPermissoes): a group's right removed or added, saved and read again. */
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

	@Test(timeout = 120000)
	public void direitoAdicionadoFica() throws Exception {
		SysConexao sysConexao = BancoDeTeste.conecta("permissoesadd");
		Integer clientes = sysConexao.readInt("ID", "SYSOBJECTS", "NAME='Clientes'");
		SortedSet<Permissao> permissoes = Permissao.getPermissoes(sysConexao, clientes, null);
		// the screen's additions, from its filter's combinations, and its save: INSERT granted to Users
		// (GRANT INSERT ON [Clientes] TO [GR_00003]) and UPDATE denied to Admins (DENY UPDATE ON [Clientes] TO [GR_00002])
		permissoes.addAll(Permissao.getPermissoesPossiveis(sysConexao, clientes, null, 16401, null, new ArrayList<>(Arrays.asList(TipoPermissao.PERMISSAO_INSERIR_PERMITIR))));
		permissoes.addAll(Permissao.getPermissoesPossiveis(sysConexao, clientes, null, 16400, null, new ArrayList<>(Arrays.asList(TipoPermissao.PERMISSAO_ALTERAR_PROIBIR))));
		assertEquals(4, permissoes.size());
		assertTrue(Permissao.atualizaPermissoes(sysConexao, permissoes, clientes, null));
		// the reload
		permissoes = Permissao.getPermissoes(sysConexao, clientes, null);
		assertEquals(4, permissoes.size());
		assertEquals(16401, Permissao.findPermissaoDoTipo(TipoPermissao.PERMISSAO_INSERIR_PERMITIR, permissoes).uid);
		assertEquals(16400, Permissao.findPermissaoDoTipo(TipoPermissao.PERMISSAO_ALTERAR_PROIBIR, permissoes).uid);
	}

	@Test(timeout = 120000)
	public void soODireitoRemovidoERevogado() throws Exception {
		SysConexao sysConexao = BancoDeTeste.conecta("permissoesiguais");
		Integer clientes = sysConexao.readInt("ID", "SYSOBJECTS", "NAME='Clientes'");
		// the screen's rights are read again, so they are new objects equal to the stored ones
		SortedSet<Permissao> selecionadas = Permissao.getPermissoes(sysConexao, clientes, null);
		selecionadas.removeIf(permissao -> permissao.tipoPermissao == TipoPermissao.PERMISSAO_EXCLUIR_PROIBIR);
		assertEquals("REVOKE DELETE ON [Clientes] TO [GR_00003]", Permissao.getComandosAtualizaPermissoes(Permissao.getPermissoes(sysConexao, clientes, null), selecionadas));
	}
}
