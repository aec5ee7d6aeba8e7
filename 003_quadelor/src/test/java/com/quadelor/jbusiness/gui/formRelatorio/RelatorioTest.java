/*
 * Builds one Relatorio from record 1 of the "relatorio" test database. It keeps that report and
 * its connection in static fields, so all four tests share them. The tests check the first page's
 * text, printing into a new temporary folder, paging in the viewer, and e-mail sending, including
 * the refusal of an empty recipient. They also check that a missing SMTP port gives no SMTP data.
 * Tests that change shared state put it back in a finally block: the viewer's report and the admin
 * user's SMTP port.
 */
package com.quadelor.jbusiness.gui.formRelatorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quadelor.jbusiness.BancoDeTeste;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.sys.SysRelatorio;
import com.quadelor.jbusiness.uteis.Other;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.base.JRBasePrintPage;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.relatorio.ServidorSmtp;

/**
 * The seed report opened as the menu task opens it: its data, printing to the stand-in printer and
 * sending it by e-mail to the loopback SMTP stand-in (port 2525 in the seed's user settings).
 */
public class RelatorioTest {

	private static SysConexao sysConexao;
	private static Relatorio relatorio;

	@BeforeClass
	public static void abreRelatorio() throws Exception {
		sysConexao = BancoDeTeste.conecta("relatorio");
		SysRelatorio sysRelatorio = SysRelatorio.getSysRelatorio(sysConexao, 1);
		sysRelatorio.getSource();
		// saveJasperReport must succeed before the Relatorio is built; a false result fails the
		// setup and every test with it.
		assertTrue(sysRelatorio.saveJasperReport());
		relatorio = new Relatorio(sysRelatorio, null);
	}

	@Test
	public void mostraOsRegistrosEImprime() throws Exception {
		JasperPrint jasperPrint = relatorio.getRelatorioViewer().getJasperPrint();
		StringBuilder texto = new StringBuilder();
		// Each text element's full text is followed by '|', so the check below needs an element
		// whose text ends in "Relatorios.Tarefas".
		jasperPrint.getPages().get(0).getElements().forEach(e -> { if (e instanceof JRPrintText) texto.append(((JRPrintText) e).getFullText()).append('|'); });
		assertTrue(texto.toString(), texto.toString().contains("Relatorios.Tarefas|"));

		File pasta = Files.createTempDirectory("impressora").toFile();
		System.setProperty("impressora.pasta", pasta.getPath());
		assertTrue(relatorio.imprimirRelatorio());
		// The folder is new, so its only file is the printout, which must start with the
		// PostScript header.
		assertTrue(new String(Files.readAllBytes(pasta.listFiles()[0].toPath())).startsWith("%!PS"));
	}

	@Test
	public void vaiParaOutraPagina() throws Exception {
		JasperPrint original = relatorio.getRelatorioViewer().getJasperPrint();
		JasperPrint duasPaginas = new JasperPrint();
		duasPaginas.setPageWidth(100);
		duasPaginas.setPageHeight(100);
		duasPaginas.addPage(new JRBasePrintPage());
		duasPaginas.addPage(new JRBasePrintPage());
		try {
			relatorio.getRelatorioViewer().loadReport(duasPaginas);
			relatorio.setPage(1);
			assertEquals(1, relatorio.getPage());
		} finally {
			// Puts the real report back, because relatorio is shared with the other tests.
			relatorio.getRelatorioViewer().loadReport(original);
		}
	}

	@Test(timeout = 120000)
	public void enviaPorEmailComAnexo() throws Exception {
		File caixa = Files.createTempDirectory("smtp").toFile();
		ServidorSmtp servidorSmtp = new ServidorSmtp(2525, caixa);
		servidorSmtp.inicia();
		try {
			// Cleared so that index 0 holds the message of this send.
			BancoDeTeste.mensagens.clear();
			relatorio.enviaEmailRelatorio(null, "destino@localhost");
			assertEquals("E-mail enviado com sucesso", BancoDeTeste.mensagens.get(0));
			String mensagem = new String(Files.readAllBytes(caixa.listFiles()[0].toPath()), "ISO-8859-1");
			assertTrue(mensagem, mensagem.contains("X-Envelope-To: <destino@localhost>"));
			assertTrue(mensagem, mensagem.contains("filename=\"Tarefas do Sistema.pdf\""));

			// No recipient: an empty answer is refused with the program's message, then the prompt is cancelled.
			BancoDeTeste.mensagens.clear();
			BancoDeTeste.respostas.add("");
			relatorio.enviaEmailRelatorio(null, (String) null);
			assertEquals("Email de destino não pode ser vazio.", BancoDeTeste.mensagens.get(1));
			// Still one file, so the refused send delivered nothing.
			assertEquals(1, caixa.listFiles().length);
		} finally {
			servidorSmtp.encerra();
		}
	}

	@Test
	public void semPortaSmtpNaoEnvia() {
		sysConexao.executaSQL("UPDATE Usuarios SET UsPortaSmtp=NULL WHERE Usuario='admin'");
		try {
			assertNull(Other.getDadosSmtp());
		} finally {
			// Restores port 2525 so the e-mail test still finds SMTP settings, whatever order the
			// tests run in.
			sysConexao.executaSQL("UPDATE Usuarios SET UsPortaSmtp=2525 WHERE Usuario='admin'");
		}
	}
}
