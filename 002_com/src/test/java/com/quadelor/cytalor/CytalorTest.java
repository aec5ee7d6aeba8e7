/*
 * Runs the credit query and the report of a stored answer against a SQL Server test database, with
 * the program's interface switched off by reflection. conecta sets up once for all tests: the
 * connection, the active connection, the compiled report, a local answering server and a thread
 * that answers dialogs with OK. Tests read the recorded dialog messages from the shared list. The
 * stored-answer tests insert an answer file and compare the report lines it yields.
 */
package com.quadelor.cytalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quadelor.Conexao;
import com.quadelor.jbusiness.gui.Principal;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.sys.SysRelatorio;
import com.quadelor.jbusiness.sys.SysRuntime;
import com.quadelor.jbusiness.uteis.ObjetoComplexo;

import java.awt.Window;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.JRPrintText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.cytalor.ServidorCytalor;

/**
 * The credit query against the bureau's stand-in and the report of a stored answer (seed
 * 95-cytalor.sql), in the program's windowless task mode; the dialogs are answered with OK.
 */
public class CytalorTest {

	/**
	 * Holds the messages of answered dialogs. The responder thread fills it and the tests read it,
	 * so it is locked while written.
	 */
	private static final List<String> mensagens = new ArrayList<String>();
	private static SysConexao sysConexao;
	private static ServidorCytalor servidorCytalor;

	@BeforeClass
	public static void conecta() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("cytalor").toString());
		SysRuntime.getSysRuntime();
		sysConexao = new SysConexao();
		sysConexao.setNome("cytalor");
		sysConexao.setConnection(SysConexao.setConexao(Conexao.DriverType.SQL2000, "localhost", "cytalor", "admin", "admin123", "teste"));
		// Makes this connection the active one, which Conexao.getConexao returns to code that is
		// given no connection.
		Conexao.sysConexao = sysConexao;
		Field usaInterface = Principal.class.getDeclaredField("usaInterface");
		usaInterface.setAccessible(true);
		usaInterface.set(null, false);
		// The report is compiled from its JRXML on first use, as the menu task does
		SysRelatorio sysRelatorio = SysRelatorio.getSysRelatorio(sysConexao, 950);
		sysRelatorio.getSource();
		assertTrue(sysRelatorio.saveJasperReport());
		// Starts the answering server on port 0, and the tests ask getPorta for the port instead
		// of assuming one.
		servidorCytalor = new ServidorCytalor(0);
		servidorCytalor.inicia();
		// As a daemon, the endless responder thread does not keep the JVM alive after the tests.
		Thread respondedor = new Thread(CytalorTest::responde, "respondedor");
		respondedor.setDaemon(true);
		respondedor.start();
	}

	@AfterClass
	public static void para() throws Exception {
		servidorCytalor.para();
	}

	private static void responde() {
		while (true) {
			try {
				Thread.sleep(100);
				// Polls every 100 ms and inspects windows on the event thread, where Swing
				// components must be touched.
				SwingUtilities.invokeAndWait(() -> {
					for (Window window : Window.getWindows()) {
						if (window instanceof JDialog && window.isShowing()) {
							JOptionPane jOptionPane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
							// closed a round after it is first seen, when its show waits in its modal loop
							if (jOptionPane.getClientProperty(CytalorTest.class) == null) {
								jOptionPane.putClientProperty(CytalorTest.class, Boolean.TRUE);
								continue;
							}
							synchronized (mensagens) {
								mensagens.add(String.valueOf(jOptionPane.getMessage()));
							}
							// the pane's own listener hides the dialog; its show disposes it
							jOptionPane.setValue(JOptionPane.OK_OPTION);
						}
					}
				});
			} catch (Exception e) {
				// A failed round is printed and the loop goes on, so one bad round does not stop
				// later answers.
				e.printStackTrace();
			}
		}
	}

	/**
	 * The timeout turns a dialog left waiting into a failure instead of a hang.
	 */
	@Test(timeout = 120000)
	public void consultaVaiAoBureauELeAResposta() throws Exception {
		assertTrue(Cytalor_New.consulta("localhost", servidorCytalor.getPorta(), null, null, "12345678"));
		// A fresh instance still returns the answer, so consulta keeps it where a new instance can
		// read it.
		String resposta = new Cytalor_New().getRetorno();
		assertTrue(resposta, resposta.startsWith("#INI0000#L010000"));
		assertTrue(resposta.contains("#L010102EMPRESA CONSULTADA 012345678 LTDA"));
		assertTrue(resposta.contains("#L010109F123456789") && resposta.contains("#L070101") && resposta.endsWith("#FIM9999"));
	}

	@Test(timeout = 120000)
	public void documentoVazioOuDesconhecidoERecusado() throws Exception {
		mensagens.clear();
		assertFalse(Cytalor_New.consulta("localhost", servidorCytalor.getPorta(), null, null, ""));
		assertFalse(Cytalor_New.consulta("localhost", servidorCytalor.getPorta(), null, null, "0"));
		// The list is cleared first so only these two calls' messages count. The second message
		// shows the refused document as nine zeros.
		assertTrue(mensagens.toString(), mensagens.contains("Não foi possível identificar o CNPJ/CPF."));
		assertTrue(mensagens.toString(), mensagens.contains("CNPJ/CPF NAO ENCONTRADO NA BASE: 000000000"));
	}

	@Test
	public void relatorioDaRespostaGuardada() throws Exception {
		Cytalor cytalor = new Cytalor();
		// The first argument names the stored file and the second the report, as linhasDoRelatorio
		// also uses them.
		assertTrue(cytalor.executaRelatorio(950, 950));
		assertEquals("CONFIDENCIAL P/: USUARIO _CYTALOR                           DATA 20/07/2010 HORA 10:30:00", cytalor.linhas.get(0).texto);
		// A # table lives only in its own session, so this count of the report's rows must run on
		// the same connection.
		assertEquals(cytalor.linhas.size(), ((Number) sysConexao.readValorUnico("SELECT COUNT(*) FROM #Cytalor", null, 0)).intValue());

		StringBuilder texto = new StringBuilder();
		// Fills the compiled report with no parameters and gathers the text of each printed text
		// element on its first page, one per line.
		SysRelatorio.getSysRelatorio(sysConexao, 950).executaJasperReport(null).getPages().get(0).getElements()
				.forEach(e -> { if (e instanceof JRPrintText) texto.append(((JRPrintText) e).getFullText()).append('\n'); });
		assertTrue(texto.toString(), texto.toString().contains("EMPRESA CONSULTADA 012345678 LTDA"));
		assertTrue(texto.toString(), texto.toString().contains("SOCIO ADMINISTRADOR DA EMPRESA 012345678"));
	}

	/** The report's lines of a stored answer, saved as file arquivoId. */
	private static List<String> linhasDoRelatorio(int arquivoId, String resposta) throws Exception {
		// The answer's bytes are wrapped as a file named teste.txt, and getValor gives the bytes
		// stored in ArqConteudo.
		byte[] arquivo = (byte[]) new ObjetoComplexo(ObjetoComplexo.TipoConteudo.Outro, "teste.txt", resposta.getBytes()).getValor();
		assertTrue(sysConexao.executaSQL("INSERT INTO Arquivos(Arquivo_ID, Arquivo, ArqConteudo) VALUES(?, ?, ?)", new Object[] { arquivoId, "Cytalor teste", arquivo }));
		Cytalor cytalor = new Cytalor();
		assertTrue(cytalor.executaRelatorio(arquivoId, 950));
		List<String> linhas = new ArrayList<String>();
		cytalor.linhas.forEach(linha -> linhas.add(linha.texto));
		return linhas;
	}

	@Test
	public void blocosRepetidosSeparadosEDesconhecidos() throws Exception {
		// Two branch blocks with names padded to 30 characters, a separator, a block with an
		// unknown code and a block of counts. The expected lines show that the unknown block adds
		// nothing and that the second branch is aligned under the first.
		String resposta = "#INI0000#L010106" + String.format("%-30s", "MATRIZ SAO PAULO") + "0011#L010106" + String.format("%-30s", "FILIAL CAMPINAS")
				+ "0019#BLC0000#L019999XYZ#L041000000000012000000003#FIM9999";
		List<String> linhas = linhasDoRelatorio(951, resposta);
		assertEquals(List.of("FILIAL: MATRIZ SAO PAULO                DDD: 0011", "        FILIAL CAMPINAS                 DDD: 0019", "",
				"INFORMAÇÕES DO RECHEQUE", "QTDE OCORRÊNCIA: 0012   QTDE ULTIMA OCORR.: 0003"), linhas);
	}

	@Test(timeout = 60000)
	public void blocoSemTratamentoEChequesSeparados() throws Exception {
		// One cheque record, with fields padded to fixed widths of 12, 4, 30, 2 and 27 characters.
		String cheque = "#L040801000000001201007201234561200001R$ 0000000001500" + String.format("%-12s%-4s%-30s%-2s%27s", "BANCO A", "0001", "SAO PAULO", "SP", "");
		String resposta = "#INI0000#L010199" + cheque + "#BLC0000" + cheque + "#FIM9999";
		List<String> linhas = linhasDoRelatorio(952, resposta);
		// one section: a blank line, its title, its column heads and the two cheques
		assertEquals(linhas.toString(), 5, linhas.size());
	}
}
