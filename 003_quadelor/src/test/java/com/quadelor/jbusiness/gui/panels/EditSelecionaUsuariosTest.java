package com.quadelor.jbusiness.gui.panels;

import static org.junit.Assert.assertArrayEquals;

import com.quadelor.jbusiness.BancoDeTeste;
import com.quadelor.jbusiness.sys.SysConexao;

import org.junit.Test;

/** The dialog "Usuários e Grupos" (menu Telas > Diálogos) on the seed's users and groups. */
public class EditSelecionaUsuariosTest {

	@Test
	public void gruposDoUsuario() throws Exception {
		SysConexao sysConexao = BancoDeTeste.liga(new SysConexao(), "jbusiness");
		// the users and groups are read with ISNULL(IsGrupo, 0): a bit, as the column is
		EditSelecionaUsuarios editSelecionaUsuarios = new EditSelecionaUsuarios(sysConexao);
		// admin (4) is in the seed's groups Admins (2), All_Exporta (400), All_RelatorioDinamico (401) and Users (3)
		editSelecionaUsuarios.setUsuarioId(4);
		assertArrayEquals(new Integer[] { 2, 400, 401, 3 }, editSelecionaUsuarios.getSelecionados());
		sysConexao.closeConexao();
	}

	@Test(timeout = 120000)
	public void gruposSalvosVoltam() throws Exception {
		SysConexao sysConexao = BancoDeTeste.conecta("usuarios");
		EditSelecionaUsuarios editSelecionaUsuarios = new EditSelecionaUsuarios(sysConexao);
		editSelecionaUsuarios.setUsuarioId(4);
		// each save: IF ISNULL(USER_ID('GR_…'), 0) <> 0 BEGIN EXEC SP_ADDROLEMEMBER|SP_DROPROLEMEMBER 'GR_…', 'US_00004' END
		editSelecionaUsuarios.removeUsuarioId(400);
		editSelecionaUsuarios.salvar();
		editSelecionaUsuarios.adicionaUsuarioId(400);
		editSelecionaUsuarios.removeUsuarioId(401);
		editSelecionaUsuarios.salvar();
		editSelecionaUsuarios.recuperar();
		assertArrayEquals(new Integer[] { 2, 400, 3 }, editSelecionaUsuarios.getSelecionados());
	}
}
