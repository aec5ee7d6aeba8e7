package com.quadelor.jbusiness.sys;

import static org.junit.Assert.assertTrue;

import br.gov.sefaz.standin.ServidorSefaz;

import com.quadelor.Conexao;
import com.quadelor.jbusiness.gui.Principal;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/**
 * The menu tasks of NF-e, NFS-e and Cytalor (seeds 80-nfe.sql and 95-cytalor.sql) run as the menu runs
 * them, on the program's own class path (this module's holds none of those parts): their classes come
 * from the jars that the build puts in the program's plugins folder. The dialogs are read and answered
 * with OK, an input with an empty answer.
 */
public class ComplementosTest {

	private static final List<String> mensagens = Collections.synchronizedList(new ArrayList<String>());

	@Test(timeout = 120000)
	public void tarefasAchamAsClassesDasPartesNaPastaDeComplementos() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("complementos").toString());
		SysRuntime.getSysRuntime();
		ServidorSefaz sefaz = new ServidorSefaz(0, ServidorSefaz.preparaCertificados(new File(SysRuntime.getPathExecucao())), "sefaz-standin".toCharArray());
		sefaz.inicia();
		SysConexao sysConexao = new SysConexao();
		sysConexao.setNome("complementos");
		sysConexao.setConnection(SysConexao.setConexao(Conexao.DriverType.SQL2000, "localhost", "jbusiness", "admin", "admin123", "Padrao"));
		SysConexao.setSysConexao(sysConexao);
		SysRuntime.saveNomeConexaoPadrao("complementos");
		sysConexao.executaSQL("UPDATE NFesDadosServicos SET NDSRUrlHomologacao=REPLACE(NDSRUrlHomologacao, ':18443/', ?)", new Object[] { ":" + sefaz.getPorta() + "/" });
		Field usaInterface = Principal.class.getDeclaredField("usaInterface");
		usaInterface.setAccessible(true);
		usaInterface.set(null, false);
		SysTarefa.setApresentaBarraProgresso(false);
		javax.swing.Timer respondedor = new javax.swing.Timer(100, evento -> {
			for (Window janela : Window.getWindows()) {
				if (janela instanceof JDialog && janela.isShowing()) {
					JOptionPane optionPane = optionPane(janela);
					// answered a tick after it is first seen, when its show waits in its modal loop
					if (optionPane == null || optionPane.getClientProperty(ComplementosTest.class) == null) {
						if (optionPane != null) optionPane.putClientProperty(ComplementosTest.class, Boolean.TRUE);
						continue;
					}
					mensagens.add(texto(optionPane.getMessage()));
					optionPane.setInputValue("");
					// the pane's own listener hides the dialog; its show disposes it
					optionPane.setValue(JOptionPane.OK_OPTION);
				}
			}
		});
		respondedor.start();
		try {
			for (int tarefa : new int[] { 85, 87, 951 }) {
				SysTarefa.getSysTarefa(sysConexao, tarefa).executaTarefa(null);
			}
		} finally {
			respondedor.stop();
			sefaz.para();
		}
		String texto = mensagens.toString();
		assertTrue(texto, mensagens.contains("Servico em Operacao"));
		assertTrue(texto, texto.contains("<Discriminacao>Consultoria em sistemas - implantação</Discriminacao>"));
		assertTrue(texto, mensagens.contains("Não foi possível identificar o CNPJ/CPF."));
		assertTrue(texto, !texto.contains("A execução do script"));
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

	/** The message as text: a string, or the text of the fields of a component. */
	private static String texto(Object mensagem) {
		if (mensagem instanceof JTextComponent) {
			return ((JTextComponent) mensagem).getText();
		}
		StringBuilder texto = new StringBuilder(mensagem instanceof Container ? "" : String.valueOf(mensagem));
		if (mensagem instanceof Container) {
			for (Component componente : ((Container) mensagem).getComponents()) {
				texto.append(texto(componente));
			}
		}
		return texto.toString();
	}
}
