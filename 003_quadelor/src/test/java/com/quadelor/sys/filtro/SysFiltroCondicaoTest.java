package com.quadelor.sys.filtro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quadelor.Conexao;
import com.quadelor.sys.SysConexao;
import com.quadelor.sys.tabela.SysTabelaFormatada;

import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Filters to SQL text, on the seed's table Clientes (stubs seed/30-cadastro.sql), and that text run. */
public class SysFiltroCondicaoTest {
	private static SysConexao sysConexao;
	private static SysTabelaFormatada clientes;

	@BeforeClass
	public static void conecta() throws Exception {
		Class.forName(Conexao.DriverType.SQL2000.driverName);
		sysConexao = new SysConexao();
		sysConexao.setConnection(DriverManager.getConnection(Conexao.DriverType.SQL2000.driverPrefix + "localhost;User=admin;Password=admin123;DatabaseName=jbusiness"));
		SysConexao.setSysConexao(sysConexao);
		clientes = SysTabelaFormatada.getSysTabelaFormatada(sysConexao, "Clientes", 0);
	}

	@AfterClass
	public static void fecha() {
		sysConexao.closeConexao();
	}

	/** What the filter grid does with the text typed in a field's cell. */
	private static SysFiltroCampo digita(SysFiltroTabela sysFiltroTabela, String campo, String texto) {
		return SysFiltroCampo.getSysFiltroCampo(sysFiltroTabela.getSysFiltro(clientes.getSysCampo(campo)), texto);
	}

	private static ArrayList<Integer> ids(String condicao) {
		return sysConexao.readColunaUnicaToArrayList("SELECT Cliente_ID FROM Clientes WHERE " + condicao + " ORDER BY Cliente_ID", null);
	}

	@Test
	public void textoDigitadoPorTipoDeCampo() {
		SysFiltroTabela sysFiltroTabela = new SysFiltroTabela(clientes);
		assertEquals("Cliente like 'Ana%'", digita(sysFiltroTabela, "Cliente", "Ana").getCondicao());
		assertEquals("Cliente like 'D''Ávila%'", digita(sysFiltroTabela, "Cliente", "D'Ávila").getCondicao());
		assertEquals(SysFiltroCampoList.class, digita(sysFiltroTabela, "Cliente_ID", "1, 3").getClass());
		assertEquals(SysFiltroCampoExato.class, digita(sysFiltroTabela, "Cliente_ID", "2").getClass());
		assertEquals("CliLimite>1000", digita(sysFiltroTabela, "CliLimite", ">1000").getCondicao());
		// each field keeps one filter, the last text typed
		assertEquals("(Cliente like 'D''Ávila%') AND (Cliente_ID=2) AND (CliLimite>1000)", sysFiltroTabela.getCondicao());
		// an empty text clears the field's filter
		digita(sysFiltroTabela, "Cliente", "");
		assertEquals("(Cliente_ID=2) AND (CliLimite>1000)", sysFiltroTabela.getCondicao());
		assertEquals(new ArrayList<Integer>(), ids(sysFiltroTabela.getCondicao()));
		digita(sysFiltroTabela, "Cliente_ID", "1, 3, 4");
		assertEquals(Arrays.asList(1, 4), ids(sysFiltroTabela.getCondicao()));
		digita(sysFiltroTabela, "CliLimite", "");
		digita(sysFiltroTabela, "Cliente_ID", "");
		assertNull(sysFiltroTabela.getCondicao());
	}

	@Test
	public void intervaloNegativoELimitesDeData() {
		SysFiltroTabela sysFiltroTabela = new SysFiltroTabela(clientes);
		assertEquals(Arrays.asList(2), ids(digita(sysFiltroTabela, "CliLimite", "-5 - 1000").getCondicao()));
		assertEquals("CliDataCadastro<CONVERT(DATETIME, '2026-02-10 23:59:59.000', 121)", digita(sysFiltroTabela, "CliDataCadastro", "<=10/02/2026").getCondicao());
	}

	@Test
	public void arvoreDeFiltros() {
		SysFiltroTabela porCidade = new SysFiltroTabela(clientes);
		digita(porCidade, "CliCidade", "Porto");
		SysFiltroTabela porNome = new SysFiltroTabela(clientes);
		digita(porNome, "Cliente", "Bruno");
		SysFiltroBooleanOr ou = new SysFiltroBooleanOr();
		ou.addSysFiltro(porCidade);
		ou.addSysFiltro(porNome);
		assertEquals("(CliCidade like 'Porto%') OR (Cliente like 'Bruno%')", ou.getCondicao());
		assertEquals(Arrays.asList(1, 2, 3), ids(ou.getCondicao()));
		SysFiltroNot nao = new SysFiltroNot(porCidade.clone());
		assertEquals("NOT (CliCidade like 'Porto%')", nao.getCondicao());
		assertEquals(Arrays.asList(2, 4), ids(nao.getCondicao()));
		// a filter of the records picked
		SysFiltroTabelaRegistros registros = new SysFiltroTabelaRegistros(clientes);
		registros.addSysFiltroRegistro(2, "Bruno Lima");
		registros.addSysFiltroRegistro(4, "Daniel Rocha");
		SysFiltroBooleanAnd e = new SysFiltroBooleanAnd();
		e.addSysFiltro(registros);
		e.addSysFiltro(nao);
		assertEquals(Arrays.asList(2, 4), ids(e.getCondicao()));
		registros.removeRegistroId(4);
		assertEquals(Arrays.asList(2), ids(e.getCondicao()));
		// "filter all" selects every record; an empty filter selects none
		assertEquals(Arrays.asList(1, 2, 3, 4), ids(new SysFiltroAll().getCondicao()));
		assertNull(new SysFiltroNil().getCondicao());
		assertNull(new SysFiltroNot(new SysFiltroTabela(clientes)).getCondicao());
	}
}
