package com.quadelor.jbusiness;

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
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Test support: the program's connection on a fresh stand-in database (seeded from seed/index.txt) in a
 * temporary home, and an answerer for the program's dialogs and file choosers.
 */
public class BancoDeTeste {

	/** Messages of the dialogs shown, in order. */
	public static final List<String> mensagens = new ArrayList<String>();
	/**
	 * Answers for the next dialogs: a String is typed in the dialog's field, a Consumer is given the dialog's pane before
	 * its Ok, an Integer is the option chosen.
	 */
	public static final LinkedList<Object> respostas = new LinkedList<Object>();

	public static SysConexao conecta(String nomeDb) throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("h7rep").toString());
		SysRuntime.getSysRuntime();
		SysConexao sysConexao = new SysConexao();
		sysConexao.setNome(nomeDb);
		sysConexao.setConnection(SysConexao.setConexao(Conexao.DriverType.SQL2000, "localhost", nomeDb, "admin", "admin123", "teste"));
		Conexao.sysConexao = sysConexao;
		Thread respondedor = new Thread(BancoDeTeste::responde, "respondedor");
		respondedor.setDaemon(true);
		respondedor.start();
		return sysConexao;
	}

	/** Gives sysConexao a connection to the stand-in's database nomeDb, as the seed's admin. */
	public static <T extends com.quadelor.sys.SysConexao> T liga(T sysConexao, String nomeDb) throws Exception {
		Class.forName(Conexao.DriverType.SQL2000.driverName);
		sysConexao.setConnection(DriverManager.getConnection(Conexao.DriverType.SQL2000.driverPrefix + "localhost;User=admin;Password=admin123;DatabaseName=" + nomeDb));
		return sysConexao;
	}

	private static void responde() {
		while (true) {
			try {
				Thread.sleep(100);
				SwingUtilities.invokeAndWait(() -> {
					for (Window window : Window.getWindows())
						if (window instanceof JDialog && window.isShowing()) {
							JOptionPane jOptionPane = find(window, JOptionPane.class);
							if (jOptionPane == null) continue;
							// Answered a round after it is first seen: by then its show has reset the pane's value and waits in
							// its modal loop. An answer at once could be undone by that reset, or come before the loop began.
							if (jOptionPane.getClientProperty(BancoDeTeste.class) == null) {
								jOptionPane.putClientProperty(BancoDeTeste.class, Boolean.TRUE);
								continue;
							}
							StringBuilder texto = new StringBuilder();
							texto(jOptionPane.getMessage(), texto);
							synchronized (mensagens) { mensagens.add(texto.toString().trim()); }
							Object resposta = respostas.isEmpty() ? JOptionPane.CLOSED_OPTION : respostas.poll();
							if (resposta instanceof String) {
								find(window, JTextField.class).setText((String) resposta);
								resposta = JOptionPane.OK_OPTION;
							}
							if (resposta instanceof Consumer) {
								((Consumer<JOptionPane>) resposta).accept(jOptionPane);
								resposta = JOptionPane.OK_OPTION;
							}
							// The pane's own listener hides the dialog and its show returns and disposes it. Disposing it here
							// too could drop the show's dispose, which then waited for ever.
							jOptionPane.setValue(resposta);
						}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static void texto(Object message, StringBuilder texto) {
		if (message instanceof Object[]) for (Object parte : (Object[]) message) texto(parte, texto);
		else if (message instanceof String) texto.append(message).append('\n');
		else if (message instanceof JLabel) texto.append(((JLabel) message).getText()).append('\n');
	}

	/** The component itself or the first of its descendants that is a {@code classe}. */
	public static <T> T find(Component component, Class<T> classe) {
		if (classe.isInstance(component)) return classe.cast(component);
		if (component instanceof Container)
			for (Component filho : ((Container) component).getComponents()) {
				T achado = find(filho, classe);
				if (achado != null) return achado;
			}
		return null;
	}

	/** In the next file chooser, answered a round after it is seen: arquivo, then Save (salva) or Cancel. */
	public static void escolheArquivo(File arquivo, boolean salva) {
		Thread escolhe = new Thread(() -> {
			try {
				JFileChooser[] jFileChooser = new JFileChooser[1];
				while (jFileChooser[0] == null) {
					Thread.sleep(200);
					SwingUtilities.invokeAndWait(() -> {
						for (Window window : Window.getWindows())
							if (window.isShowing() && window instanceof JDialog && jFileChooser[0] == null)
								jFileChooser[0] = find(window, JFileChooser.class);
					});
				}
				Thread.sleep(200);
				SwingUtilities.invokeAndWait(() -> {
					jFileChooser[0].setSelectedFile(arquivo);
					if (salva)
						jFileChooser[0].approveSelection();
					else
						jFileChooser[0].cancelSelection();
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		escolhe.setDaemon(true);
		escolhe.start();
	}
}
