/*
 * Loads the records of Cadastro 301 on Clientes and Consulta 302 through SysEscopo, and checks
 * which rows become visible and in what order. The cases are a field filter followed by an XML
 * export, the query with no filter, parameters in the WHERE or in the FROM, and two linked scopes
 * feeding one. Most tests set a filter or links and then call invalidaSysRegistros to load. Each
 * reads one grid column back through nomes. A connection opened once for the class is also
 * installed as the global one.
 */
package com.quadelor.sys.escopo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quadelor.jbusiness.BancoDeTeste;
import com.quadelor.sys.ExportadorDados;
import com.quadelor.sys.SysConexao;
import com.quadelor.sys.filtro.SysFiltroAll;
import com.quadelor.sys.filtro.SysFiltroCampo;
import com.quadelor.sys.filtro.SysFiltroTabela;
import com.quadelor.sys.tabela.SysTabelaConsulta;
import com.quadelor.sys.tabela.SysTabelaFormatada;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The records of a Cadastro and of a Consulta, on the seed's table Clientes and query "Clientes
 * por cidade" (stubs seed/30-cadastro.sql), loaded as Cadastro.openCadastro and
 * Consulta.openConsulta load them.
 */
public class CadastroConsultaTest {
	private static SysConexao sysConexao;

	@BeforeClass
	public static void conecta() throws Exception {
		sysConexao = BancoDeTeste.liga(new SysConexao(), "jbusiness");
		SysConexao.setSysConexao(sysConexao);
	}

	@AfterClass
	public static void fecha() {
		sysConexao.closeConexao();
	}

	/**
	 * Finds the column's position in getNomeColunas and takes that entry of each visible record's
	 * grid values, in the order the scope shows the records.
	 */
	private static ArrayList<Object> nomes(SysEscopo sysEscopo, String campo) {
		int coluna = sysEscopo.getNomeColunas().indexOf(campo);
		ArrayList<Object> nomes = new ArrayList<Object>();
		for (SysEscopo.SysRegistroVisivel sysRegistroVisivel : sysEscopo.getSysRegistrosVisiveis()) {
			nomes.add(sysRegistroVisivel.getSysRegistro().getValoresGrade().get(coluna));
		}
		return nomes;
	}

	@Test
	public void cadastroFiltradoExportadoEmXml() throws Exception {
		SysTabelaFormatada clientes = SysTabelaFormatada.getSysTabelaFormatada(sysConexao, 301);
		SysFiltroTabela sysFiltro = new SysFiltroTabela(clientes);
		// Typing "Porto" on CliCidade gives a prefix filter, so every city that begins with Porto
		// matches.
		SysFiltroCampo.getSysFiltroCampo(sysFiltro.getSysFiltro(clientes.getSysCampo("CliCidade")), "Porto");
		SysEscopoFormatado sysEscopo = new SysEscopoFormatado(clientes, null, null);
		sysEscopo.setSysFiltro(sysFiltro);
		sysEscopo.invalidaSysRegistros();
		assertEquals("[Ana Souza, Carla Dias]", nomes(sysEscopo, "Nome").toString());

		File arquivo = File.createTempFile("clientes", ".xml");
		arquivo.deleteOnExit();
		ExportadorDados exportadorDados = new ExportadorDados(sysEscopo);
		// Only the visible records go into the DOM, so the row the filter left out must not appear
		// in the file.
		exportadorDados.populaDocumentoDom(sysEscopo.getSysRegistrosVisiveis());
		exportadorDados.writeDocumentToFile(arquivo);
		String xml = new String(Files.readAllBytes(arquivo.toPath()), StandardCharsets.UTF_8);
		assertTrue(xml, xml.contains("<valor campo=\"Nome\">Carla Dias</valor>"));
		assertFalse(xml, xml.contains("Bruno Lima"));
	}

	@Test
	public void consultaListaNaOrdemDaDefinicao() {
		SysTabelaConsulta sysTabelaConsulta = SysTabelaConsulta.getSysTabelaConsulta(302);
		SysEscopoConsulta sysEscopo = new SysEscopoConsulta(sysTabelaConsulta, null, null);
		sysEscopo.setSysFiltro(new SysFiltroAll());
		sysEscopo.invalidaSysRegistros();
		// The expected list is in neither name nor id order; it follows the order the query's
		// definition gives.
		assertEquals("[Bruno Lima, Daniel Rocha, Ana Souza, Carla Dias]", nomes(sysEscopo, "Cliente").toString());
	}

	@Test
	public void registroRelidoPelaChaveNoEscopoComParametros() {
		// the parameter in the WHERE, as CadastroNavegacaoGrade.getIds, and in the FROM, as UtilTarefa.showQuery
		SysEscopo noWhere = new SysEscopo(sysConexao, "Clientes", "Clientes", null, "Cliente_ID, Cliente", "Clientes", "CliCidade=?", new Object[] { "Porto Alegre" }, "Cliente");
		// noFrom puts the parameter inside the derived table T, with 0=0 as the WHERE; noWhere
		// puts it in the WHERE itself.
		SysEscopo noFrom = new SysEscopo(sysConexao, "Clientes", "Clientes", null, "*", "(SELECT Cliente_ID, Cliente FROM Clientes WHERE CliCidade=?) T", "0=0", new Object[] { "Porto Alegre" }, "Cliente");
		for (SysEscopo sysEscopo : new SysEscopo[] { noWhere, noFrom }) {
			// Rereads the second visible record by its key. The reread must apply the parameter
			// again, because both scopes must still show the same two rows in the same order.
			assertTrue(sysEscopo.updateSysRegistro(sysEscopo.getSysRegistrosVisiveis().get(1).getSysRegistro()));
			assertEquals("[Ana Souza, Carla Dias]", nomes(sysEscopo, "Cliente").toString());
		}
	}

	@Test
	public void cadastroVinculadoPorLigacaoEPorZoom() {
		SysTabelaFormatada clientes = SysTabelaFormatada.getSysTabelaFormatada(sysConexao, 301);
		SysEscopoFormatado ligacao = new SysEscopoFormatado(clientes, null, null);
		ligacao.setSysFiltro(new SysFiltroAll());
		ligacao.selectSysRegistroId(1); // Ana Souza
		SysEscopoFormatado zoom = new SysEscopoFormatado(clientes, null, null);
		zoom.setSysFiltro(new SysFiltroAll());
		zoom.selectSysRegistroId(2); // Bruno Lima
		SysEscopoFormatado sysEscopo = new SysEscopoFormatado(clientes, "0=0", null);
		sysEscopo.addSysVinculo(ligacao, null, "Cliente_ID");
		// The links name Cliente_ID on opposite sides. The scope, with 0=0 as its condition, must
		// show the records matching either linked scope's selected id, 1 and 2.
		sysEscopo.addSysVinculo(zoom, "Cliente_ID", null);
		sysEscopo.invalidaSysRegistros();
		// the record of either link
		assertEquals("[Ana Souza, Bruno Lima]", nomes(sysEscopo, "Nome").toString());
	}
}
