/*
 * Tests the SPED Fiscal file for branch 6, built from the database named "sped" on localhost
 * through the same SPED calls as SPED.main. conecta runs once and sets up the locale, a temporary
 * home folder and the connection that every test uses. Each generating test may first insert rows
 * of its own, then calls gera for one month. gera writes the file into the temporary folder, reads
 * it back and checks the block and file totals with confereTotais. The test then looks for whole
 * expected record lines.
 */
package com.quadelor.sped;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quadelor.Conexao;
import com.quadelor.Execucao;
import com.quadelor.jbusiness.database.MsSql;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.sys.SysRuntime;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SPED Fiscal file of branch 6 written from the stand-in database (seed 90-sped.sql), as SPED.main
 * writes it: the notes of July 2010, an empty month, and the mistakes the code checks for.
 */
public class SPEDTest {

	/**
	 * Temporary folder, used both as user.home and as the folder every generated file is written
	 * to and read from.
	 */
	private static File pasta;

	@BeforeClass
	public static void conecta() throws Exception {
		// Sets the pt-BR default before anything is formatted, because every expected value uses a
		// decimal comma and the ddMMyyyy order.
		Locale.setDefault(new Locale("pt", "BR"));
		pasta = Files.createTempDirectory("sped").toFile();
		// Set before SysRuntime.getSysRuntime() on the next line, so the runtime sees the
		// temporary folder as the user's home.
		System.setProperty("user.home", pasta.getPath());
		SysRuntime.getSysRuntime();
		SysConexao sysConexao = new SysConexao();
		sysConexao.setNome("sped");
		sysConexao.setConnection(SysConexao.setConexao(Conexao.DriverType.SQL2000, "localhost", "sped", "admin", "admin123", "teste"));
		// A static field, so the connection set up here stays in place for every test in the
		// class.
		Conexao.sysConexao = sysConexao;
	}

	/** The steps of SPED.main for branch 6 and the given month, writing to pasta/nome; the file's lines. */
	private static List<String> gera(int ano, int mes, String nome) throws Exception {
		Calendar calendar = Calendar.getInstance();
		// clear() zeroes the time and millisecond fields, so the range does not pick up the
		// current clock; mes is a zero-based Calendar month.
		calendar.clear();
		calendar.set(ano, mes, 1);
		Date dataInicio = calendar.getTime();
		calendar.add(Calendar.MONTH, 1);
		// One month on, then one second back, gives the last second of the month: July 2010 spans
		// 01/07/2010 00:00:00 to 31/07/2010 23:59:59.
		calendar.add(Calendar.SECOND, -1);
		SPED sped = new SPED();
		// inicializa returns false for a branch it cannot set up, as
		// filialSemConfiguracaoOuSemPastaNaoGeraArquivo shows for branch 99.
		assertTrue(sped.inicializa(6, dataInicio, calendar.getTime()));
		sped.setCodigoFinalidade("0");
		sped.setNomeArquivo(nome);
		sped.setPathArquivo(pasta.getPath());
		// The notes, their items, the coupons, their items and the inventory are all loaded before
		// geraArquivoDigital writes anything.
		sped.carregaNFs();
		sped.carregaNFsItems();
		sped.carregaECFs();
		sped.carregaECFsItems();
		// Every month generated here uses inventory 4 dated 31/01/2010 23:59:59; the July test
		// expects its H010 line.
		sped.setInventarioEstoqueID(4);
		calendar.clear();
		calendar.set(2010, Calendar.JANUARY, 31, 23, 59, 59);
		sped.setDataInventario(calendar.getTime());
		sped.carregaInventario();
		assertTrue(sped.geraArquivoDigital());
		List<String> linhas = new ArrayList<String>(Files.readAllLines(new File(pasta, nome).toPath()));
		// List.remove(Object) drops only the first empty line, if there is one; any later blank
		// line stays and is counted in the totals.
		linhas.remove("");
		confereTotais(linhas);
		return linhas;
	}

	/** Each x990 counts its block's lines, each 9900 its record's lines, 9999 all of them. */
	private static void confereTotais(List<String> linhas) {
		Map<String, Integer> quantByTipo = new HashMap<String, Integer>();
		for (String linha : linhas) {
			// Counts lines by record type, which is the four characters after the leading pipe:
			// "|C170|2|..." counts under "C170".
			quantByTipo.merge(linha.substring(1, 5), 1, Integer::sum);
		}
		int quant9900 = 0;
		for (String linha : linhas) {
			// The line starts with a pipe, so campos[0] is empty and the record type is campos[1];
			// "|9900|C170|3|" gives ["", "9900", "C170", "3"].
			String[] campos = linha.split("\\|");
			if (campos[1].equals("9900")) {
				// Both sides are Integer objects, so a type that has a 9900 line but no lines of
				// its own fails as null against the stated count.
				assertEquals(linha, quantByTipo.get(campos[2]), Integer.valueOf(campos[3]));
				quant9900++;
			} else if (campos[1].equals("9999")) {
				// The stated total is compared with the line count after the empty line was
				// removed.
				assertEquals(linhas.size(), Integer.parseInt(campos[2]));
			} else if (campos[1].endsWith("990")) {
				int quantBloco = 0;
				for (String tipo : quantByTipo.keySet()) {
					// A block's count takes in every type with the block's letter, including x001
					// and x990 themselves: an empty block C gives C001 + C990 = 2.
					quantBloco += tipo.charAt(0) == campos[1].charAt(0) ? quantByTipo.get(tipo) : 0;
				}
				assertEquals(linha, quantBloco, Integer.parseInt(campos[2]));
			}
		}
		// The file needs exactly one 9900 line per record type present, including 9900, 9990 and
		// 9999 themselves.
		assertEquals(quantByTipo.size(), quant9900);
	}

	@Test
	public void arquivoDoMesComNotasCupomEFrete() throws Exception {
		List<String> linhas = gera(2010, Calendar.JULY, "Spedfiscal.txt");
		assertTrue(linhas.get(0).startsWith("|0000|003|0|01072010|31072010|COMERCIO EXEMPLO DE PAPELARIA LTDA|12345678000195||SP|"));
		assertTrue(linhas.contains("|0200|9001|Caneta esferográfica azul|7891234567895||1|00|96081000||96||18,00|"));
		assertTrue(linhas.contains("|0400|1|Compra para comercialização|"));
		// Purchase: ICMS and ICMS-ST of C100 summed from the items, one C190 per CST/CFOP/rate
		assertTrue(linhas.contains("|C100|0|1|1|55|00|1|5501|35100722222222000109550010000055011000000019|02072010|03072010|207,20|1||0,00|200,00|9||||200,00|36,00|140,00|7,20||3,30|15,20|0,00|0,00|"));
		// Own ICMS is 18% of 100,00 = 18,00; ICMS-ST is 18% of 140,00 = 25,20 less 18,00 = 7,20;
		// PIS is 1,65% of 100,00 and COFINS 7,60%.
		assertTrue(linhas.contains("|C170|2|9002|Capa dura|20,00000|2|100,00|0,00|0|010|1403|1|100,00|18,00|18,00|140,00|18,00|7,20||||0,00|0,00|0,00|50|100,00|1,65|0,000|0,0000|1,65|50|100,00|7,60|0,000|0,0000|7,60||"));
		// The operation value 107,20 is the item's 100,00 plus its 7,20 of ICMS-ST.
		assertTrue(linhas.contains("|C190|010|1403|18,00|107,20|100,00|18,00|140,00|7,20|0,00|0,00||"));
		// Sale with a discount: the operation value is net of it; the cancelled sale is only its C100
		assertTrue(linhas.contains("|C190|000|5102|18,00|570,00|600,00|108,00|0,00|0,00|0,00|0,00||"));
		assertTrue(linhas.contains("|C100|1|0||01|02|1|000124||||||||||||||||||||||"));
		assertTrue(linhas.contains("|C490|060|5405|0,00|12,00|0,00|0,00||"));
		// 12% of the 50,00 freight gives the 6,00 of ICMS.
		assertTrue(linhas.contains("|D190|000|1353|12,00|50,00|50,00|6,00|0,00||"));
		// ICMS assessment (with the previous month's credit) and the ICMS-ST one; the inventory
		assertTrue(linhas.contains("|E110|108,36|0,00|0,00|0,00|42,00|0,00|0,00|0,00|10,00|56,36|0,00|56,36|0,00|0,00|"));
		assertTrue(linhas.contains("|E210|1|0,00|0,00|0,00|7,20|0,00|0,00|0,00|0,00|0,00|0,00|0,00|7,20|0,00|"));
		// 30 units at 5,00 each give 150,00.
		assertTrue(linhas.contains("|H010|9002|2|30,000|5,000000|150,00|0|||1.1.04|"));
	}

	@Test
	public void mesSemMovimentoTemOsBlocosVaziosEOBlocoG() throws Exception {
		List<String> linhas = gera(2011, Calendar.JANUARY, "Vazio.txt");
		assertTrue(linhas.get(0).startsWith("|0000|003|0|01012011|31012011|"));
		// Each empty block still has its opening line and a closing line counting 2, and block G
		// is written even with no movement.
		assertTrue(linhas.containsAll(java.util.Arrays.asList("|C001|1|", "|C990|2|", "|D001|1|", "|G001|1|", "|G990|2|")));
	}

	/** A date of the given day at the given time. */
	private static Date data(int ano, int mes, int dia, int hora, int minuto, int segundo) {
		Calendar calendar = Calendar.getInstance();
		// clear() zeroes the milliseconds too, so the date stored and compared in the database is
		// exact to the second.
		calendar.clear();
		calendar.set(ano, mes, dia, hora, minuto, segundo);
		return calendar.getTime();
	}

	@Test
	public void saldoCredorDeUmMesDe31DiasPassaAoMesSeguinte() throws Exception {
		// August's assessment ends on the 31st at 23:59:59 and carries 25,00 of credit into
		// September.
		assertTrue(MsSql.executaSQL(null, "INSERT INTO IcmsApuracaos(ICAFilialID, ICADataInicial, ICADataFinal, ICASaldoCredorATransportar) VALUES (?, ?, ?, ?)",
				new Object[] { 6, data(2010, Calendar.AUGUST, 1, 0, 0, 0), data(2010, Calendar.AUGUST, 31, 23, 59, 59), new BigDecimal("25.00") }));
		List<String> linhas = gera(2010, Calendar.SEPTEMBER, "Setembro.txt");
		// With no movement, the previous month's 25,00 becomes both the balance brought in and the
		// credit carried forward.
		assertTrue(linhas.contains("|E110|0,00|0,00|0,00|0,00|0,00|0,00|0,00|0,00|25,00|0,00|0,00|0,00|25,00|0,00|"));
	}

	@Test
	public void cupomComItemSemValorNemAliquotaEReducaoSemMovimento() throws Exception {
		// A coupon of 10/03/2010 whose one item has no value and no ICMS rate, and a Z reduction of
		// 11/03/2010 with no cancellations, no discounts and no coupon
		assertTrue(MsSql.executaSQL(null, "INSERT INTO NFs(NF_ID, NFFilialID, NFTipoNF, NFModeloNota, NFDataEmissao, NFSituacaoDocumento, NFDescricao, NFProcessoID)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?)", new Object[] { 9101, 6, "S", "2D", data(2010, Calendar.MARCH, 10, 14, 0, 0), "00", "Cupom Fiscal 000500", 9101 }));
		assertTrue(MsSql.executaSQL(null, "INSERT INTO NFsItems(NFsItem_ID, NFsItemNFID, NFsItemItem, NFsItemModeloID, NFsItemNCM, NFsItemCodCFOP, NFsItemUnidade,"
				+ " NFsItemQuant, NFsItemTotalUnit, NFsItemCST) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] { 91011, 9101, 1, 9001, "96081000", "5102", "UN", new BigDecimal(1), new BigDecimal("0.00"), "000" }));
		assertTrue(MsSql.executaSQL(null, "INSERT INTO ECFsTEFs VALUES (?, ?, ?)", new Object[] { 61, 60, 9101 }));
		assertTrue(MsSql.executaSQL(null, "INSERT INTO ECFsReducaos VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] { 61, 60,
				data(2010, Calendar.MARCH, 11, 0, 0, 0), 46, 1, null, 1200, new BigDecimal("0.00"), new BigDecimal("15230.50"), new BigDecimal("0.00"), new BigDecimal("0.00") }));
		List<String> linhas = gera(2010, Calendar.MARCH, "Marco.txt");
		// The item with no value and no ICMS rate still gives its totalizer line, at 0,00 and with
		// one item.
		assertTrue(linhas.contains("|C420|01T0000|0,00|1||"));
		assertTrue(linhas.contains("|C405|11032010|1|46|1201|15230,50|0,00|"));
	}

	@Test
	public void icmsSTDeDuasUFsTemUmaApuracaoPorUF() throws Exception {
		// Two sales of 05/11/2010 retaining ICMS-ST: 10,00 inside SP and 4,00 to RJ
		for (Object[] nota : new Object[][] { { 9201, "SP", "5403", "10.00" }, { 9202, "RJ", "6403", "4.00" } }) {
			assertTrue(MsSql.executaSQL(null, "INSERT INTO NFs(NF_ID, NFFilialID, NFRazSocial, NFCNPJCPF, NFUF, NFTipoNF, NFModeloNota, NFNumNota,"
					+ " NFDataEmissao, NFSituacaoDocumento, NFDescricao, NFClienteID) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] { nota[0], 6,
					"José Cliente Alfa", "987.654.321-00", nota[1], "S", "55", "000" + nota[0], data(2010, Calendar.NOVEMBER, 5, 10, 0, 0), "00", "Venda", 1 }));
			assertTrue(MsSql.executaSQL(null, "INSERT INTO NFsItems(NFsItem_ID, NFsItemNFID, NFsItemItem, NFsItemModeloID, NFsItemNCM, NFsItemCodCFOP,"
					+ " NFsItemUnidade, NFsItemQuant, NFsItemTotalUnit, NFsItemCST, NFsItemICMSSubTri) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {
					nota[0], nota[0], 1, 9001, "96081000", nota[2], "UN", new BigDecimal(1), new BigDecimal("50.00"), "010", new BigDecimal((String) nota[3]) }));
		}
		List<String> linhas = gera(2010, Calendar.NOVEMBER, "Novembro.txt");
		// The E200 lines come in UF order, RJ before SP, each followed by its E210 and then one
		// E250; the offsets below rely on that order.
		int e200 = linhas.indexOf("|E200|RJ|01112010|30112010|");
		assertEquals("|E210|1|0,00|0,00|0,00|0,00|0,00|4,00|0,00|0,00|4,00|0,00|4,00|0,00|0,00|", linhas.get(e200 + 1));
		assertTrue(linhas.get(e200 + 2).startsWith("|E250|") && linhas.get(e200 + 2).contains("|4,00|"));
		assertEquals("|E200|SP|01112010|30112010|", linhas.get(e200 + 3));
		assertEquals("|E210|1|0,00|0,00|0,00|0,00|0,00|10,00|0,00|0,00|10,00|0,00|10,00|0,00|0,00|", linhas.get(e200 + 4));
		assertTrue(linhas.get(e200 + 5).startsWith("|E250|") && linhas.get(e200 + 5).contains("|10,00|"));
		// The ICMS-ST assessment is also saved to IcmsstApuracaos, one row per UF, with the amount
		// withheld for that UF.
		assertEquals("[{ICASTUF=RJ, ICASTRetencoes=4.00}, {ICASTUF=SP, ICASTRetencoes=10.00}]", MsSql.readRegistrosToArrayListOfMap(null,
				"SELECT ICASTUF, ICASTRetencoes FROM IcmsstApuracaos WHERE ICASTFilialID=6 AND ICASTDataInicial>=? ORDER BY ICASTUF",
				data(2010, Calendar.NOVEMBER, 1, 0, 0, 0)).toString());
	}

	@Test
	public void filialSemConfiguracaoOuSemPastaNaoGeraArquivo() throws Exception {
		// A branch with no configuration fails in inicializa itself, before any file name or
		// folder is set.
		assertFalse(new SPED().inicializa(99, new Date(), new Date()));

		final List<String> mensagens = new ArrayList<String>();
		// Collects the log messages so the test can check why the file was not generated; the
		// finally block removes the listener again, so it does not affect other tests.
		Execucao.getExecucao().setLogEventListener(evento -> mensagens.add(evento.getMensagem()));
		try {
			SPED sped = new SPED();
			assertTrue(sped.inicializa(6, new Date(), new Date()));
			sped.setNomeArquivo("SemPasta.txt");
			// Only the name is set and not the folder, so geraArquivoDigital refuses and reports
			// the missing folder.
			assertFalse(sped.geraArquivoDigital());
			assertTrue(mensagens.toString(), mensagens.contains("Faltou informar os parâmetros abaixo:\n\nLocal para gravar o arquivo;"));
		} finally {
			Execucao.getExecucao().setLogEventListener(null);
		}
	}

	@Test
	public void formataNumerosDatasETextos() {
		SPED sped = new SPED();
		assertEquals("1234,50", sped.decimalFormate(new BigDecimal("1234.5"), 2));
		// 0.125 becomes "0,12", so the rounding is not half-up; null gives zeros with the
		// requested number of places.
		assertEquals("0,12", sped.decimalFormate(new BigDecimal("0.125"), 2));
		assertEquals("0,000", sped.decimalFormate(null, 3));
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(2010, Calendar.JULY, 5, 23, 59);
		// The time of day is dropped; a null date gives "".
		assertEquals("05072010", sped.dateFormate(calendar.getTime()));
		assertEquals("", sped.dateFormate(null));
		// The CR and LF are removed before the first 4 characters are kept, and ESQUERDA keeps the
		// last 4 instead.
		assertEquals("abcd", sped.truncaTexto("ab\r\ncdef", 4));
		assertEquals("cdef", sped.truncaTexto("abcdef", 4, SPED.TipoTruncaFrase.ESQUERDA));
		// Only the digits "12345678" are kept, and then only the first 5.
		assertEquals("12345", sped.soNumeros("12.345-678", 5));
	}
}
