/*
 * Builds the RPS batch for one stored note through NFSe over a live SQL Server connection, then
 * marshals the batch list and checks its XML as text. The second test reruns the first so that
 * NFSe holds a fresh batch, and then checks that no replaced RPS is named.
 */
package com.quadelor.nfse;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.inf.portalfiscal.nfe.TcLoteRps;

import com.quadelor.Conexao;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.sys.SysRuntime;

import java.io.StringWriter;
import java.nio.file.Files;
import java.sql.DriverManager;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import org.junit.Test;

/** The RPS batch of the seed's note 1291, read by NFSe's start over the saved connection. */
public class NFSeTest {

	@Test
	public void loteRpsDosItensDaNota() throws Exception {
		// Gives the runtime a new temporary home directory before it is first called.
		System.setProperty("user.home", Files.createTempDirectory("nfse").toString());
		SysRuntime.getSysRuntime();
		// Loading the driver class lets DriverManager find a driver for the URL built from the
		// same type's prefix.
		Class.forName(Conexao.DriverType.SQL2000.driverName);
		SysConexao sysConexao = new SysConexao();
		sysConexao.setNome("nfse");
		sysConexao.setConnection(DriverManager.getConnection(Conexao.DriverType.SQL2000.driverPrefix + "localhost;User=admin;Password=admin123;DatabaseName=jbusiness"));
		SysRuntime.saveNomeConexaoPadrao("nfse");
		NFSe.main(new String[0]);
		// Narrows the items query to this one note, joins in its city code as NFCodMunicipio and
		// orders the rows by item number.
		NFSe.setQueryNFsItems("SELECT NFI.*, NF.NFCodIBGECidade NFCodMunicipio FROM NFsItems NFI INNER JOIN NFs NF ON NF_ID=NFsItemNFID WHERE NF_ID=1291 ORDER BY NFsItemItem");
		assertTrue(NFSe.enviaLote());
		StringWriter xml = new StringWriter();
		// The JAXBElement supplies the root name and namespace for ListaRps. The default
		// marshaller adds no indentation, so the contains checks can match neighbouring elements
		// written back to back.
		JAXBContext.newInstance(TcLoteRps.ListaRps.class).createMarshaller().marshal(new JAXBElement<TcLoteRps.ListaRps>(
				new QName("http://isscuritiba.curitiba.pr.gov.br/iss/nfse.xsd", "ListaRps"), TcLoteRps.ListaRps.class, NFSe.getListaRps()), xml);
		String lista = xml.toString();
		assertTrue(lista, lista.contains("<Discriminacao>Consultoria em sistemas - implantação</Discriminacao><CodigoMunicipio>4106902</CodigoMunicipio>"));
		assertTrue(lista, lista.contains("<ItemListaServico>08.02</ItemListaServico><CodigoCnae>8599604</CodigoCnae>"));
		// Only the text up to the seconds is matched, so whatever follows in the timestamp is not
		// pinned.
		assertTrue(lista, lista.contains("<DataEmissao>2026-12-02T09:30:00"));
		// Numero also appears as the RPS number, so pairing it with Endereco pins the address
		// number.
		assertTrue(lista, lista.contains("<Endereco>Rua XV de Novembro</Endereco><Numero>300</Numero>"));
		// the RPS carries the number and series of its note
		assertTrue(lista, lista.contains("<Numero>1291</Numero><Serie>1</Serie>"));
	}

	@Test
	public void rpsNovoNaoSubstituiOutro() throws Exception {
		// Reruns the whole setup and batch build, because the list checked below comes from NFSe
		// after enviaLote.
		loteRpsDosItensDaNota();
		StringWriter xml = new StringWriter();
		JAXBContext.newInstance(TcLoteRps.ListaRps.class).createMarshaller().marshal(new JAXBElement<TcLoteRps.ListaRps>(
				new QName("http://isscuritiba.curitiba.pr.gov.br/iss/nfse.xsd", "ListaRps"), TcLoteRps.ListaRps.class, NFSe.getListaRps()), xml);
		assertFalse(xml.toString(), xml.toString().contains("RpsSubstituido"));
	}
}
