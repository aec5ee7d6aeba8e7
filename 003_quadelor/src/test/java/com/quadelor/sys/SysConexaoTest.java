/*
 * Checks that two SysConexao calls report failure with false instead of throwing: deactivating
 * group 7777, and running SQL with a parameter that cannot be serialized. Each test opens its own
 * connection on jbusiness after setting a log listener that discards events. Execucao's listener
 * is set back to null after the connection closes.
 */
package com.quadelor.sys;

import static org.junit.Assert.assertFalse;

import com.quadelor.Execucao;
import com.quadelor.jbusiness.BancoDeTeste;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** SysConexao over the SQL Server 2000 driver type (the database stand-in), as the seed user. */
public class SysConexaoTest {
	private SysConexao sysConexao;

	@Before
	public void conecta() throws Exception {
		SysExecucao.getExecucao().setLogEventListener(logEvent -> {});
		sysConexao = BancoDeTeste.liga(new SysConexao(), "jbusiness");
	}

	@After
	public void fecha() {
		sysConexao.closeConexao();
		Execucao.getExecucao().setLogEventListener(null);
	}

	@Test
	public void desativarGrupoSemUsuario() {
		assertFalse(sysConexao.desativarGrupo(7777));
	}

	@Test
	public void valorQueNaoSeSerializaNaoEGravado() {
		ArrayList<Object> valor = new ArrayList<Object>();
		valor.add(new Object());
		// The list holds a plain Object, which is not Serializable, so the list cannot be written
		// as a parameter and executaSQL is expected to return false.
		assertFalse(sysConexao.executaSQL("SELECT ?", new Object[] { valor }));
	}
}
