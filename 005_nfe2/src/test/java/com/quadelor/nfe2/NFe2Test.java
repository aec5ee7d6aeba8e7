package com.quadelor.nfe2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.gov.sefaz.standin.ServidorSefaz;
import br.inf.portalfiscal.nfe2.TCancNFe;
import br.inf.portalfiscal.nfe2.TEnviNFe;
import br.inf.portalfiscal.nfe2.TNFe;
import br.inf.portalfiscal.nfe2.TRetConsSitNFe;

import com.quadelor.Conexao;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.sys.SysRuntime;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * NF-e 2.00 of the seed's branch 80 (batch 80, note 801) against the SEFAZ stand-in, with the
 * branch's files in a test folder. Needs a display: the program's messages are dialogs, which the
 * test reads and closes.
 */
public class NFe2Test {
	private static File pasta;
	private static ServidorSefaz sefaz;
	private static SysConexao sysConexao;
	private static final List<String> mensagens = Collections.synchronizedList(new ArrayList<String>());
	private static javax.swing.Timer fechaDialogos;

	@BeforeClass
	public static void prepara() throws Exception {
		pasta = Files.createTempDirectory("nfe").toFile();
		// the execution folder, where the program looks for sefazcerts.jks, and a new database
		System.setProperty("user.dir", pasta.getPath());
		System.setProperty("user.home", pasta.getPath());
		SysRuntime.getSysRuntime();
		sefaz = new ServidorSefaz(0, ServidorSefaz.preparaCertificados(pasta), "sefaz-standin".toCharArray());
		sefaz.inicia();
		Class.forName(Conexao.DriverType.SQL2000.driverName);
		sysConexao = new SysConexao();
		sysConexao.setConnection(DriverManager.getConnection(Conexao.DriverType.SQL2000.driverPrefix + "localhost;User=admin;Password=admin123;DatabaseName=jbusiness"));
		SysConexao.setSysConexao(sysConexao);
		// the branch's own settings: its folders and certificate here, the services on the stand-in's port
		String nfe = new File(pasta, "nfe").getPath() + File.separator;
		assertTrue(sysConexao.executaSQL("UPDATE Filials SET FiArqCertDigitalEmpresa=?, FiPathToGravarArqXml=?, FiPathArqXmlRetorno=? WHERE Filial_ID=80",
				new Object[] { nfe + "empresa.p12", nfe + "xml" + File.separator, nfe + "xml" + File.separator }));
		assertTrue(sysConexao.executaSQL("UPDATE NFesDadosServicos SET NDSRUrlHomologacao=REPLACE(NDSRUrlHomologacao, ':18443/', ?)",
				new Object[] { ":" + sefaz.getPorta() + "/" }));
		fechaDialogos = new javax.swing.Timer(100, evento -> {
			for (Window janela : Window.getWindows()) {
				if (janela instanceof JDialog && janela.isShowing()) {
					JOptionPane optionPane = optionPane(janela);
					// closed a tick after it is first seen, when its show waits in its modal loop
					if (optionPane.getClientProperty(NFe2Test.class) == null) {
						optionPane.putClientProperty(NFe2Test.class, Boolean.TRUE);
						continue;
					}
					mensagens.add(String.valueOf(optionPane.getMessage()));
					// the pane's own listener hides the dialog; its show disposes it
					optionPane.setValue(JOptionPane.CLOSED_OPTION);
				}
			}
		});
		fechaDialogos.start();
		NFe2.setUsarTabelaNFesDadosServico(true);
		NFe2.setFilialID(80);
	}

	@AfterClass
	public static void termina() {
		fechaDialogos.stop();
		sefaz.para();
		sysConexao.closeConexao();
	}

	private static JOptionPane optionPane(Container container) {
		for (Component componente : container.getComponents()) {
			if (componente instanceof JOptionPane) {
				return (JOptionPane) componente;
			}
			if (componente instanceof Container && optionPane((Container) componente) != null) {
				return optionPane((Container) componente);
			}
		}
		return null;
	}

	private static Object nota(String campo) {
		return sysConexao.readValorUnico("SELECT " + campo + " FROM NFs WHERE NF_ID=801", null, 0);
	}

	@Test(timeout = 120000)
	public void enviaConsultaCancelaLote() throws Exception {
		File xml = new File(pasta, "nfe/xml");
		NFe2.enviaLote(80);
		String lote = new String(Files.readAllBytes(new File(xml, "80-env-lot.xml").toPath()), "UTF-8");
		assertTrue(lote, lote.contains("<idLote>80</idLote>") && lote.contains("<nNF>123</nNF>") && lote.contains("<Signature"));
		// the receipt the stand-in issued is stored in NFesLotes and queried by the batch's id, as the menu task does
		assertEquals(sefaz.getUltimoRecibo(), sysConexao.readValorUnico("SELECT NltnRec FROM NFesLotes WHERE NFesLote_ID=80", null, 0));
		assertTrue(NFe2.consLote(80));
		assertEquals("100", sysConexao.readValorUnico("SELECT DadCodigo FROM Dados WHERE Dado_ID=?", new Object[] { nota("NFStatusProcessadoID") }, 0));
		String nProt = nota("NFnProt").toString();
		String proc = new String(Files.readAllBytes(new File(xml, nProt + "-procNFe.xml").toPath()), "UTF-8");
		assertTrue(proc, proc.contains("<nfeProc") && proc.contains("<infNFe Id=\"NFe" + nota("NFchNFe") + "\"") && proc.contains("<nProt>" + nProt + "</nProt>"));

		assertFalse(NFe2.cancelamento(801, "curto"));
		assertTrue(NFe2.cancelamento(801, "Nota emitida para teste do sistema"));
		assertNotNull(nota("NFnProtCanc"));
		TRetConsSitNFe situacao = NFe2.consSituacaoNFe(801);
		assertEquals("101", situacao.getCStat());
		assertEquals("101", situacao.getProtNFe().getInfProt().getCStat());

		mensagens.clear();
		assertFalse(NFe2.enviaLote(81));
		assertTrue(mensagens.toString(), mensagens.contains("Não foi possível gerar um lote com notas válidas."));
	}

	@Test
	public void assinaturaConfereEAcusaAlteracao() throws Exception {
		TCancNFe cancNFe = new TCancNFe();
		cancNFe.setVersao("2.00");
		TCancNFe.InfCanc infCanc = new TCancNFe.InfCanc();
		infCanc.setId("ID35261211222333000181550010000001231000008019");
		infCanc.setChNFe("35261211222333000181550010000001231000008019");
		infCanc.setXJust("Justificativa do cancelamento");
		cancNFe.setInfCanc(infCanc);
		Document documento = Uteis.getNewDocument();
		assertNotNull(NFe2.getDadosMsg(cancNFe, NFe2.Servico.NfeCancelamento, documento, false));
		assertTrue(ServidorSefaz.assinaturaValida(documento.getDocumentElement()));
		Element xJust = (Element) documento.getElementsByTagName("xJust").item(0);
		xJust.setTextContent("Justificativa alterada");
		assertFalse(ServidorSefaz.assinaturaValida(documento.getDocumentElement()));
	}

	@Test
	public void grupoDoIcmsPeloCst() {
		try {
			NFe2.setNFID(801);
			assertTrue(icms("000").contains("<ICMS><ICMS00><orig>0</orig><CST>00</CST>"));
			assertTrue(icms("041").contains("<ICMS><ICMS40><orig>0</orig><CST>41</CST></ICMS40></ICMS>"));
			assertTrue(icms("0300").contains("<ICMS><ICMSSN102><orig>0</orig><CSOSN>300</CSOSN></ICMSSN102></ICMS>"));
			assertTrue(icms("0101").contains("<ICMSSN101><orig>0</orig><CSOSN>101</CSOSN><pCredSN>1.25</pCredSN>"));
			// CST 10 without its ST columns, or an unknown CSOSN: no ICMS group, the note is not built
			sysConexao.executaSQL("UPDATE NFsItems SET NFsItemCST='010' WHERE NFsItem_ID=8011");
			assertNull(NFe2.getNFe());
			sysConexao.executaSQL("UPDATE NFsItems SET NFsItemCST='0999' WHERE NFsItem_ID=8011");
			assertNull(NFe2.getNFe());
		} finally {
			sysConexao.executaSQL("UPDATE NFsItems SET NFsItemCST='000', NFsItemAliqSNCredito=NULL, NFsItemCredICMSSN=NULL WHERE NFsItem_ID=8011");
		}
	}

	@Test
	public void loteDpecComNotaIncompleta() throws Exception {
		// note 800 of batch 80, with no recipient, date or totals, comes before the valid note 801
		assertTrue(sysConexao.executaSQL("INSERT INTO NFs(NF_ID, NFFilialID, NFNFesLoteID) VALUES (800, 80, 80)"));
		try {
			NFe2.setLoteID(80);
			String lote = Uteis.documentToString(NFe2.getDocumentMarshal(NFe2.getLoteDPEC()));
			assertTrue(lote, lote.contains("<resNFe>"));
		} finally {
			sysConexao.executaSQL("DELETE FROM NFs WHERE NF_ID=800");
		}
	}

	@Test
	public void outraFilialPedeASuaSenha() throws Exception {
		// branch 81: a copy of 80 without a stored certificate password
		assertTrue(sysConexao.executaSQL("INSERT INTO Filials(Filial_ID, Filial, FiEmpresaID, FiUF, FiUFSefaz, FiNFeTpEmissao, FiNFeTpImpressao, "
				+ "FiNFeTpAmbienteID, FiNFeCodRegimeTributario, FiArqCertDigitalEmpresa) SELECT 81, 'Filial', FiEmpresaID, FiUF, FiUFSefaz, "
				+ "FiNFeTpEmissao, FiNFeTpImpressao, FiNFeTpAmbienteID, FiNFeCodRegimeTributario, FiArqCertDigitalEmpresa FROM Filials WHERE Filial_ID=80"));
		try {
			mensagens.clear();
			NFe2.setFilialID(81);
			// the password of branch 80 is not kept: the one of 81 is asked for (the prompt is closed)
			assertEquals(1, mensagens.size());
		} finally {
			NFe2.setFilialID(80);
			sysConexao.executaSQL("DELETE FROM Filials WHERE Filial_ID=81");
		}
	}

	@Test
	public void semSefazDoServicoNaoHaRetorno() {
		// contingency SCAN, which the services table does not list
		NFe2.setTipoEmissao("3");
		try {
			assertNull(NFe2.getRetConsStatServ());
		} finally {
			NFe2.setTipoEmissao("1");
		}
		// no SEFAZ state set
		NFe2.setUfSefaz(null);
		try {
			assertNull(NFe2.getRetConsStatServ());
		} finally {
			NFe2.setUfSefaz("SP");
		}
	}

	/** The note's XML with the item's CST set to cst. */
	private static String icms(String cst) {
		sysConexao.executaSQL("UPDATE NFsItems SET NFsItemCST=?, NFsItemAliqSNCredito=1.25, NFsItemCredICMSSN=1.25 WHERE NFsItem_ID=8011", new Object[] { cst });
		TNFe nfe = NFe2.getNFe();
		assertNotNull(cst, nfe);
		TEnviNFe lote = new TEnviNFe();
		lote.getNFe().add(nfe);
		return Uteis.documentToString(NFe2.getDocumentMarshal(lote));
	}
}
