/*
 * Writes a connection's settings to the user folder and reads them back into a new SysConexao. It
 * also saves and reloads the workplace tabs of one environment. Both tests work on the static
 * SysRuntime state, so the loaded workplaces replace the ones set before saving.
 */
package com.quadelor.jbusiness.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quadelor.Conexao;
import com.quadelor.jbusiness.gui.Workplace;
import com.quadelor.jbusiness.gui.Workplaces;

import java.util.HashMap;

import org.junit.Test;

/** The user folder: saved connections (.cnx), the default connection and the workplaces (.amb). */
public class SysRuntimeTest {

	@Test
	public void conexaoSalva() {
		HashMap<String, String> parametros = new HashMap<String, String>();
		parametros.put("nome", "TesteCnx");
		// The text before the colon picks the driver, SQL2005V3 here, and the rest becomes the
		// server URL.
		parametros.put("urlServidor", "SQL2005:servidor");
		parametros.put("nomeDb", "banco");
		parametros.put("nomeAmbiente", "Vendas");
		parametros.put("login", "joao");
		parametros.put("senha", "segredo");
		SysConexao.getSysConexao(parametros).saveConexao();
		SysRuntime.saveNomeConexaoPadrao("TesteCnx");
		assertTrue(SysConexao.getListaConexoes().contains("TesteCnx"));
		assertEquals("TesteCnx", SysRuntime.getNomeConexaoPadrao());
		SysConexao lida = new SysConexao();
		lida.setNome("TesteCnx");
		lida.readConexao();
		assertEquals(Conexao.DriverType.SQL2005V3, lida.getDriverType());
		assertEquals("servidor", lida.getUrlServidor());
		assertEquals("banco", lida.getNomeDb());
		assertEquals("Vendas", lida.getNomeAmbiente());
		assertEquals("joao", lida.getLogin());
		// the password is never written
		assertEquals("", lida.getSenha());
	}

	@Test
	public void ambiente() {
		SysConexao sysConexao = new SysConexao();
		sysConexao.setNome("TesteAmb");
		// Saving files the environment under this connection's name, which is why
		// getListaAmbiente("TesteAmb") then lists Compras.
		Conexao.sysConexao = sysConexao;
		SysRuntime.getSysRuntime().setNomeAmbiente("Compras");
		Workplaces workplaces = new Workplaces();
		workplaces.addTab("Aba1", new Workplace());
		workplaces.addTab("Aba2", new Workplace());
		SysRuntime.setWorkplaces(workplaces);
		assertTrue(SysRuntime.saveAmbiente());
		assertTrue(SysRuntime.getListaAmbiente("TesteAmb").contains("Compras"));
		assertTrue(SysRuntime.loadAmbiente());
		Workplaces lidos = SysRuntime.getWorkplaces();
		// Loading builds new Workplaces with the same two tabs and titles.
		assertNotSame(workplaces, lidos);
		assertEquals(2, lidos.getTabCount());
		assertEquals("Aba2", lidos.getTitleAt(1));
		// another environment of the same connection starts empty
		SysRuntime.getSysRuntime().setNomeAmbiente("Outro");
		SysRuntime.loadAmbiente();
		// Outro has no saved environment, so loading leaves no workplaces.
		assertNull(SysRuntime.getWorkplaces());
	}
}
