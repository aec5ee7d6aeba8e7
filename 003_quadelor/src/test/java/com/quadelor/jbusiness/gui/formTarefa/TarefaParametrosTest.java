/*
 * Builds the parameter form of task 53, makes its "cidade" field the focused component, and checks
 * that the help dialog for that field shows the field's help text.
 */
package com.quadelor.jbusiness.gui.formTarefa;

import static org.junit.Assert.assertEquals;

import com.quadelor.jbusiness.BancoDeTeste;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.sys.SysTarefa;

import java.awt.Component;
import java.awt.DefaultKeyboardFocusManager;
import java.awt.KeyboardFocusManager;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import org.junit.Test;

/** The parameters of the seed's task Tarefas.Reajuste (stubs seed/50-tarefas.sql). */
public class TarefaParametrosTest {

	@Test(timeout = 120000)
	public void ajudaDoCampoEDoParametro() throws Exception {
		SysConexao sysConexao = BancoDeTeste.conecta("parametros");
		TarefaParametros tarefaParametros = new TarefaParametros(SysTarefa.getSysTarefa(sysConexao, 53));
		// the field "Cidade" holds the focus
		JComponent campo = tarefaParametros.componenteByNome.get("cidade");
		// The replaced manager reports the field as the permanent focus owner, so showHelpCampo
		// treats it as the focused field without any real focus change.
		KeyboardFocusManager.setCurrentKeyboardFocusManager(new DefaultKeyboardFocusManager() {
			@Override
			public Component getPermanentFocusOwner() {
				return campo;
			}
		});
		// A one-element array lets the lambda hand the dialog text back, since a lambda may only
		// capture effectively final locals.
		String[] ajuda = new String[1];
		BancoDeTeste.respostas.add((Consumer<JOptionPane>) pane -> ajuda[0] = BancoDeTeste.find(pane, JTextArea.class).getText());
		tarefaParametros.showHelpCampo();
		assertEquals("Cidade dos clientes reajustados", ajuda[0]);
	}
}
