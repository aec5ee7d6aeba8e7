package com.quadelor.jbusiness.gui.formTarefa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quadelor.jbusiness.BancoDeTeste;
import com.quadelor.jbusiness.gui.Workplace;
import com.quadelor.jbusiness.gui.Workplaces;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.sys.SysRuntime;
import com.quadelor.jbusiness.sys.SysTarefa;

import org.junit.Test;

/**
 * The menu task Telas.ClientesEscolhidos (stubs seed/72-telas-spider-usuarios.sql) with no Cadastro or Consulta of
 * Clientes open: UtilTarefa.getId asks for the code and keeps it only if Clientes has that record.
 */
public class UtilTarefaTest {

	private static String ultimaMensagem() {
		return BancoDeTeste.mensagens.get(BancoDeTeste.mensagens.size() - 1);
	}

	@Test(timeout = 120000)
	public void codigoInformadoSoSeOClienteExiste() throws Exception {
		SysConexao sysConexao = BancoDeTeste.conecta("utiltarefa");
		// the main window's workplace, where the task looks for the open Cadastro and Consulta
		Workplaces workplaces = new Workplaces();
		workplaces.addTab("Principal", new Workplace());
		SysRuntime.setWorkplaces(workplaces);
		SysTarefa.setApresentaBarraProgresso(false);

		BancoDeTeste.respostas.add("9");
		SysTarefa.getSysTarefa(sysConexao, 743).executaTarefa(null);
		assertEquals("Nenhum cliente escolhido", ultimaMensagem());

		BancoDeTeste.respostas.add("2");
		SysTarefa.getSysTarefa(sysConexao, 743).executaTarefa(null);
		assertEquals("2 - Bruno Lima", ultimaMensagem());
	}

	/** The built-in version 7.03.02c is newer than 7.00.01d and older than 7.03.02d. */
	@Test
	public void comparaVersoesComLetraDouPosterior() {
		assertFalse(UtilTarefa.verificaVersao("7.00.01d"));
		assertTrue(UtilTarefa.verificaVersao("7.03.02d"));
	}
}
