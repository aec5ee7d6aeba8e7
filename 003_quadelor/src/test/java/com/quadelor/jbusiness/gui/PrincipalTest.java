/*
 * Starts the program's main entry on a background thread with six positional arguments and a
 * temporary user home, then drives the windows from the test thread. The test polls until a
 * showing dialog offers an Ok button, clicks it on the event thread, then polls until a Principal
 * frame shows. It checks that frame's title, the menus it built from the database, its toolbar and
 * the default connection name. espera does the polling and botao does the button search; the whole
 * test is skipped without a display.
 */
package com.quadelor.jbusiness.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.sys.SysRuntime;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The program's start with the positional arguments, against the database stand-in. */
public class PrincipalTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@Test(timeout = 120000)
	public void startComArgumentosAbreJanelaComMenusDoBanco() throws Exception {
		// Skips rather than fails where no screen is available, since the test needs real windows.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// Sends anything the program writes under the user's home into a folder that the rule
		// deletes after the test.
		System.setProperty("user.home", home.getRoot().getPath());
		// main runs on its own thread so the test thread stays free to find and click the login
		// dialog; the daemon flag keeps that thread from holding the JVM open once the test ends.
		Thread start = new Thread(() -> Principal.main(new String[] { "teste", "localhost", "jbusiness", "Padrao", "admin", "admin123" }));
		start.setDaemon(true);
		start.start();
		// the login comes filled with the arguments: the user confirms it
		JButton ok = espera(() -> {
			// The first showing dialog is taken; if its Ok button is not there yet, botao yields
			// null and espera tries again.
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing()) return botao(window, "Ok");
			return null;
		});
		// invokeAndWait clicks on the event thread and returns only after the click has run, so
		// the frame search below starts after the login.
		SwingUtilities.invokeAndWait(ok::doClick);
		Principal principal = espera(() -> {
			for (Frame frame : Frame.getFrames())
				if (frame instanceof Principal && frame.isShowing()) return (Principal) frame;
			return null;
		});
		try {
			assertEquals(SysConexao.getSysConexao().getAlias(), principal.getTitle());
			assertTrue(principal.getTitle().startsWith("jbusiness - localhost - admin"));
			// menus from the seed's CFOPsTarefas rows: a menu with an item, a separator and a submenu
			JMenuBar jMenuBar = principal.getJMenuBar();
			JMenu sistema = jMenuBar.getMenu(0);
			assertEquals("Sistema", sistema.getText());
			assertEquals("Conexão", ((JMenuItem) sistema.getMenuComponent(0)).getText());
			assertTrue(sistema.getMenuComponent(1) instanceof JSeparator);
			assertEquals("Configuração", ((JMenu) sistema.getMenuComponent(2)).getText());
			assertTrue(Principal.getJToolBar().getComponentCount() >= 3);
			// the next start without arguments offers this connection
			assertEquals("teste", SysRuntime.getNomeConexaoPadrao());
		} finally {
			// Disposal runs in finally and on the event thread, so a failed assertion does not
			// leave the main window open for later tests.
			SwingUtilities.invokeAndWait(principal::dispose);
		}
	}

	/**
	 * Calls the condition every 100 ms until it returns non-null; it has no limit of its own, so
	 * only the test's timeout ends a wait that never succeeds, and any exception from the
	 * condition propagates.
	 */
	private static <T> T espera(Callable<T> condicao) throws Exception {
		while (true) {
			T resultado = condicao.call();
			if (resultado != null) return resultado;
			Thread.sleep(100);
		}
	}

	/**
	 * Depth-first search of the component tree for the first JButton whose text equals texto
	 * exactly; a container is searched through all its children before null is returned.
	 */
	private static JButton botao(Component component, String texto) {
		if (component instanceof JButton && texto.equals(((JButton) component).getText())) return (JButton) component;
		if (component instanceof Container)
			for (Component filho : ((Container) component).getComponents()) {
				JButton achado = botao(filho, texto);
				if (achado != null) return achado;
			}
		return null;
	}
}
