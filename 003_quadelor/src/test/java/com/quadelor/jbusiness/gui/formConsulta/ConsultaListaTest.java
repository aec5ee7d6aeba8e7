/*
 * Builds a ConsultaLista over a query with every row filtered in; each test first connects to its
 * own named database. The tests cover the search message for text with a bracket, cancelled XML
 * and Excel exports that write nothing, and scope events arriving on the event thread. They also
 * cover the names of non-adjacent selected rows and a tab closing only for the list's current
 * scope.
 */
package com.quadelor.jbusiness.gui.formConsulta;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quadelor.jbusiness.BancoDeTeste;
import com.quadelor.jbusiness.gui.WorkplaceTabbedPane;
import com.quadelor.sys.escopo.SysEscopo;
import com.quadelor.sys.escopo.SysEscopoConsulta;
import com.quadelor.sys.filtro.SysFiltroAll;
import com.quadelor.sys.tabela.SysTabelaConsulta;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The list of the seed's query Clientes por cidade (Cadastros > Clientes por cidade), all rows filtered. */
public class ConsultaListaTest {

	/**
	 * The connection must come first, because lista(int) builds the query without a connection
	 * argument.
	 */
	private static ConsultaLista lista(String nomeDb) throws Exception {
		BancoDeTeste.conecta(nomeDb);
		return lista(302);
	}

	/** The list of the query consultaId of the database last connected, all rows filtered. */
	private static ConsultaLista lista(int consultaId) {
		SysEscopoConsulta sysEscopo = new SysEscopoConsulta(SysTabelaConsulta.getSysTabelaConsulta(consultaId), null, null);
		sysEscopo.setSysFiltro(new SysFiltroAll());
		sysEscopo.invalidaSysRegistros();
		return new ConsultaLista(sysEscopo);
	}

	@Test(timeout = 120000)
	public void buscaParcialComColcheteProcuraOTexto() throws Exception {
		// The partial-search flag is static: it is on only while this list is built and is reset
		// at once so later tests start with it off.
		ConsultaLista.setBuscaParcial(true); // Parcial checked
		ConsultaLista lista = lista("consultabusca");
		ConsultaLista.setBuscaParcial(false);
		BancoDeTeste.find(lista, JTextField.class).setText("a[");
		BancoDeTeste.mensagens.clear();
		lista.buscaRegistro();
		assertEquals("Nenhuma ocorrência encontrada para a busca abaixo:\r\na[", BancoDeTeste.mensagens.get(0));
	}

	@Test(timeout = 120000)
	public void exportaXmlCanceladoNaoGrava() throws Exception {
		ConsultaLista lista = lista("consultaxml");
		File arquivo = Files.createTempFile("clientes", ".xml").toFile();
		// The chooser answer names an empty temp file but with false, the cancel case, so the file
		// must still be zero bytes after the export.
		BancoDeTeste.escolheArquivo(arquivo, false);
		lista.exportaXml();
		assertEquals(0, arquivo.length());
	}

	@Test(timeout = 120000)
	public void exportaXlsCanceladoNaoGrava() throws Exception {
		ConsultaLista lista = lista("consultaxls");
		File arquivo = Files.createTempFile("clientes", ".xls").toFile();
		BancoDeTeste.escolheArquivo(arquivo, false);
		lista.exportaXls();
		assertEquals(0, arquivo.length());
	}

	@Test(timeout = 120000)
	public void selecaoDaGradeSincronizaNoEventThread() throws Exception {
		ConsultaLista lista = lista("consultaselecao");
		List<Boolean> noEventThread = new CopyOnWriteArrayList<Boolean>();
		// Records, for each scope event, whether it arrived on the event dispatch thread.
		SysEscopo.SysEscopoListener ouvinte = evento -> noEventThread.add(SwingUtilities.isEventDispatchThread());
		lista.getSysEscopo().addSysEscopoListener(ouvinte);
		// Selects the third row on the event thread, as Swing requires for table changes.
		SwingUtilities.invokeAndWait(() -> lista.getJTable().setRowSelectionInterval(2, 2));
		// No event within the test's timeout fails the test through that timeout.
		while (noEventThread.isEmpty())
			Thread.sleep(100); // the selection reaches the scope after the debounce delay
		lista.getSysEscopo().removeSysEscopoListener(ouvinte);
		// Each recorded event must have been delivered on the event thread.
		assertFalse(noEventThread.contains(false));
	}

	@Test(timeout = 120000)
	public void nomesDasLinhasSelecionadas() throws Exception {
		// a query whose column Nome is the table's name field, as the scope finds its name column
		assertTrue(BancoDeTeste.conecta("consultanomes").executaSQL("INSERT INTO CFOPsTPs(CFOPsTP_ID, CFOPsTP, CTPCampos, CTPClFrom, CTPOrdenacao, CTPCampoID) VALUES (?, ?, ?, ?, ?, ?)",
				new Object[] { 303, "Nomes dos clientes", "Cliente AS Nome, CliLimite", "Clientes", "Cliente", 3011 }));
		// Query 303 orders by Cliente, so rows 0 and 2 are Ana Souza and Carla Dias; the gap at
		// row 1 checks a non-contiguous selection.
		ConsultaLista lista = lista(303);
		lista.getJTable().setRowSelectionInterval(0, 0);
		lista.getJTable().addRowSelectionInterval(2, 2);
		assertArrayEquals(new String[] { "Ana Souza", "Carla Dias" }, lista.getNomes());
	}

	@Test(timeout = 120000)
	public void fechamentoDeOutroEscopoNaoFechaAAba() throws Exception {
		ConsultaLista lista = lista("consultafecha");
		SysEscopoConsulta anterior = lista.getSysEscopo();
		// A fresh scope on the same query replaces the list's own, so the earlier scope no longer
		// belongs to the list.
		lista.setSysEscopo(new SysEscopoConsulta(SysTabelaConsulta.getSysTabelaConsulta(302), null, null));
		WorkplaceTabbedPane wTabbedPane = new WorkplaceTabbedPane();
		wTabbedPane.add(lista);
		// Closing the replaced scope must leave the tab; closing the list's current scope below
		// removes it.
		anterior.wasRequestClose(anterior);
		assertEquals(1, wTabbedPane.getTabCount());
		lista.getSysEscopo().wasRequestClose(lista);
		assertEquals(0, wTabbedPane.getTabCount());
	}
}
