/*
 * Builds filters on the Clientes table the way the filter grid does, from text typed for each
 * field. It checks both the SQL condition text produced and the client ids that condition selects
 * when run. The kind of SysFiltroCampo is chosen from the field's type and the text typed.
 * SysFiltroTabela joins its fields' single filters with AND. Boolean And, Or and Not nodes combine
 * table filters into a tree, and convertTo replaces a node where it stands. Serialization and
 * getvalproc substitution are covered too.
 */
package com.quadelor.sys.filtro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.quadelor.jbusiness.BancoDeTeste;
import com.quadelor.sys.SysConexao;
import com.quadelor.sys.tabela.SysTabelaFormatada;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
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
		sysConexao = BancoDeTeste.liga(new SysConexao(), "jbusiness");
		SysConexao.setSysConexao(sysConexao);
		// Looked up by the table name and 0, unlike the other test classes, which use id 301.
		clientes = SysTabelaFormatada.getSysTabelaFormatada(sysConexao, "Clientes", 0);
	}

	@AfterClass
	public static void fecha() {
		sysConexao.closeConexao();
	}

	/** What the filter grid does with the text typed in a field's cell. */
	private static SysFiltroCampo digita(SysFiltroTabela sysFiltroTabela, String campo, String texto) {
		// Replaces the field's filter inside the table filter and returns that field's new filter.
		return SysFiltroCampo.getSysFiltroCampo(sysFiltroTabela.getSysFiltro(clientes.getSysCampo(campo)), texto);
	}

	private static ArrayList<Integer> ids(String condicao) {
		// Runs the condition as the WHERE of an id query sorted by id, so the result lists compare
		// by value.
		return sysConexao.readColunaUnicaToArrayList("SELECT Cliente_ID FROM Clientes WHERE " + condicao + " ORDER BY Cliente_ID", null);
	}

	@Test
	public void textoDigitadoPorTipoDeCampo() {
		SysFiltroTabela sysFiltroTabela = new SysFiltroTabela(clientes);
		assertEquals("Cliente like 'Ana%'", digita(sysFiltroTabela, "Cliente", "Ana").getCondicao());
		// A text field gives a prefix like, and a quote in the text is doubled in the literal.
		assertEquals("Cliente like 'D''Ávila%'", digita(sysFiltroTabela, "Cliente", "D'Ávila").getCondicao());
		assertEquals(SysFiltroCampoList.class, digita(sysFiltroTabela, "Cliente_ID", "1, 3").getClass());
		// On the id field a comma list gives a list filter and a single number gives an exact one.
		assertEquals(SysFiltroCampoExato.class, digita(sysFiltroTabela, "Cliente_ID", "2").getClass());
		assertEquals("CliLimite>1000", digita(sysFiltroTabela, "CliLimite", ">1000").getCondicao());
		// each field keeps one filter, the last text typed
		assertEquals("(Cliente like 'D''Ávila%') AND (Cliente_ID=2) AND (CliLimite>1000)", sysFiltroTabela.getCondicao());
		// an empty text clears the field's filter
		digita(sysFiltroTabela, "Cliente", "");
		// Clearing a field drops its part, leaving the other two joined by AND in field order.
		assertEquals("(Cliente_ID=2) AND (CliLimite>1000)", sysFiltroTabela.getCondicao());
		// No row has id 2 with a limit over 1000, so the list is empty.
		assertEquals(new ArrayList<Integer>(), ids(sysFiltroTabela.getCondicao()));
		digita(sysFiltroTabela, "Cliente_ID", "1, 3, 4");
		// Of ids 1, 3 and 4, only 1 and 4 also pass CliLimite>1000, which is still set.
		assertEquals(Arrays.asList(1, 4), ids(sysFiltroTabela.getCondicao()));
		digita(sysFiltroTabela, "CliLimite", "");
		digita(sysFiltroTabela, "Cliente_ID", "");
		// With every field cleared, the table filter has no condition at all: null, not an empty
		// string.
		assertNull(sysFiltroTabela.getCondicao());
	}

	@Test
	public void intervaloNegativoELimitesDeData() {
		SysFiltroTabela sysFiltroTabela = new SysFiltroTabela(clientes);
		// The leading minus belongs to the number, so "-5 - 1000" is the range from -5 to 1000,
		// and only client 2 falls in it.
		assertEquals(Arrays.asList(2), ids(digita(sysFiltroTabela, "CliLimite", "-5 - 1000").getCondicao()));
		// <= on a date becomes < the last second of that day (23:59:59.000), written as CONVERT
		// with style 121.
		assertEquals("CliDataCadastro<CONVERT(DATETIME, '2026-02-10 23:59:59.000', 121)", digita(sysFiltroTabela, "CliDataCadastro", "<=10/02/2026").getCondicao());
		assertEquals("CliDataCadastro BETWEEN CONVERT(DATETIME, '2026-01-05 09:00:00.000', 121) AND CONVERT(DATETIME, '2026-02-10 14:30:00.000', 121)",
				digita(sysFiltroTabela, "CliDataCadastro", "2026-01-05 09:00:00 - 2026-02-10 14:30:00").getCondicao());
	}

	@Test
	public void limiteDeDataAposIntervalo() {
		SysFiltroTabela sysFiltroTabela = new SysFiltroTabela(clientes);
		digita(sysFiltroTabela, "CliDataCadastro", "01/01/2026 - 31/03/2026");
		// The interval typed before on the same field leaves no trace: the new bound stands alone
		// as >= the start of the day.
		assertEquals("CliDataCadastro>=CONVERT(DATETIME, '2026-03-01 00:00:00.000', 121)", digita(sysFiltroTabela, "CliDataCadastro", ">=01/03/2026").getCondicao());
		digita(sysFiltroTabela, "CliDataCadastro", "01/02/2026 - 30/04/2026");
		// A plain < also ends at 23:59:59 of the day typed, the same as <= gave above.
		assertEquals("CliDataCadastro<CONVERT(DATETIME, '2026-02-01 23:59:59.000', 121)", digita(sysFiltroTabela, "CliDataCadastro", "<01/02/2026").getCondicao());
	}

	@Test
	public void getValProcEmOutraCaixa() {
		SysFiltroTabela sysFiltroTabela = new SysFiltroTabela(clientes);
		digita(sysFiltroTabela, "Cliente_ID", "2");
		// getvalproc('cliente_id') in lower case still matches Cliente_ID and is replaced by the 2
		// typed for it.
		assertEquals("Cliente_ID = 2", sysFiltroTabela.processaFuncaoGetValProcFiltro("Cliente_ID = getvalproc('cliente_id')"));
	}

	@Test
	public void conversaoEntreEeOu() {
		SysFiltroTabela porCidade = new SysFiltroTabela(clientes);
		digita(porCidade, "CliCidade", "Porto");
		SysFiltroTabela porNome = new SysFiltroTabela(clientes);
		digita(porNome, "Cliente", "Bruno");
		SysFiltroTabela porLimite = new SysFiltroTabela(clientes);
		digita(porLimite, "CliLimite", ">1000");
		SysFiltroBooleanOr ou = new SysFiltroBooleanOr();
		ou.addSysFiltro(porCidade);
		ou.addSysFiltro(porNome);
		SysFiltroBooleanAnd raiz = new SysFiltroBooleanAnd();
		raiz.addSysFiltro(ou);
		raiz.addSysFiltro(porLimite);
		// the new And takes the Or's place, with the Or's operands
		SysFiltro e = ou.convertTo(SysFiltroBooleanAnd.class);
		// The Or is replaced by an And holding the same operands; the tree's root stays raiz,
		// whose condition now joins them with AND.
		assertSame(raiz, e.getSysFiltroRaiz());
		assertEquals("((CliCidade like 'Porto%') AND (Cliente like 'Bruno%')) AND (CliLimite>1000)", raiz.getCondicao());
		SysFiltro ouDeNovo = e.convertTo(SysFiltroBooleanOr.class);
		assertSame(raiz, porNome.getSysFiltroRaiz());
		// Converting back gives an Or again, still under raiz; run, the whole tree selects only
		// client 1.
		assertEquals(Arrays.asList(1), ids(raiz.getCondicao()));
		// an And without operands is taken out of its parent
		SysFiltroBooleanAnd vazio = new SysFiltroBooleanAnd();
		ouDeNovo.addSysFiltro(vazio);
		assertSame(ouDeNovo, vazio.convertTo(SysFiltroNil.class));
		// Converting the operandless And to Nil takes it out of its parent and returns that
		// parent, which keeps its two earlier operands.
		assertEquals(2, ouDeNovo.getSysFiltroCount());
	}

	@Test
	public void registroSemNomeSalvoELido() throws Exception {
		SysFiltroTabelaRegistros registros = new SysFiltroTabelaRegistros(clientes);
		// Record 3 is added with a null name; after a write and read with Java serialization, the
		// filter must still select id 3.
		registros.addSysFiltroRegistro(3, null);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(registros);
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			assertEquals(Arrays.asList(3), ids(((SysFiltro) in.readObject()).getCondicao()));
		}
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
		// Porto-prefixed cities or a name starting with Bruno give ids 1, 2 and 3.
		assertEquals(Arrays.asList(1, 2, 3), ids(ou.getCondicao()));
		SysFiltroNot nao = new SysFiltroNot(porCidade.clone());
		assertEquals("NOT (CliCidade like 'Porto%')", nao.getCondicao());
		// NOT wraps the operand's condition in parentheses and selects the complement of the Porto
		// rows, 2 and 4.
		assertEquals(Arrays.asList(2, 4), ids(nao.getCondicao()));
		// a filter of the records picked
		SysFiltroTabelaRegistros registros = new SysFiltroTabelaRegistros(clientes);
		registros.addSysFiltroRegistro(2, "Bruno Lima");
		registros.addSysFiltroRegistro(4, "Daniel Rocha");
		SysFiltroBooleanAnd e = new SysFiltroBooleanAnd();
		e.addSysFiltro(registros);
		e.addSysFiltro(nao);
		// Picked records {2, 4} AND not-Porto give 2 and 4; after removing 4 by id, only 2
		// remains.
		assertEquals(Arrays.asList(2, 4), ids(e.getCondicao()));
		registros.removeRegistroId(4);
		assertEquals(Arrays.asList(2), ids(e.getCondicao()));
		// "filter all" selects every record; an empty filter selects none
		assertEquals(Arrays.asList(1, 2, 3, 4), ids(new SysFiltroAll().getCondicao()));
		// A Nil filter and a Not over a table filter with nothing typed have no condition, so both
		// give null.
		assertNull(new SysFiltroNil().getCondicao());
		assertNull(new SysFiltroNot(new SysFiltroTabela(clientes)).getCondicao());
	}
}
