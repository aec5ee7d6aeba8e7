/*
 * Shows the editor in a frame, places the caret after "JBusiness", fires the action bound to
 * Ctrl+Space, and collects the entries from the list in the visible autocomplete popup. Each piece
 * of Swing work runs on the event thread through invokeAndWait.
 */
package com.quadelor.jbusiness.gui.panels;

import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.fife.ui.autocomplete.Completion;
import org.junit.Test;

/** The script editor offers the JBusiness syntax shorthands (Sintax) on Ctrl+Space. */
public class EditTextScriptJavaTest {

	@Test(timeout = 120000)
	public void completaAtalhosDaSintax() throws Exception {
		final ArrayList<String> opcoes = new ArrayList<String>();
		final EditTextScriptJava editor = new EditTextScriptJava();
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame();
			frame.add(editor);
			frame.pack();
			frame.setVisible(true);
			editor.rSyntaxTextArea.setText("JBusiness");
			editor.rSyntaxTextArea.setCaretPosition(9);
			editor.rSyntaxTextArea.requestFocus();
		});
		// Waits up to 50 × 100 ms = 5 s for focus, because requestFocus completes asynchronously
		// and the completion action is fired only after it.
		for (int i = 0; i < 50 && !editor.rSyntaxTextArea.isFocusOwner(); i++) {
			Thread.sleep(100);
		}
		SwingUtilities.invokeAndWait(() -> {
			// Looks up the action name bound to Ctrl+Space while the editor has focus and runs
			// that action directly, instead of posting a key event.
			Object chave = editor.rSyntaxTextArea.getInputMap(JComponent.WHEN_FOCUSED).get(KeyStroke.getKeyStroke("ctrl SPACE"));
			editor.rSyntaxTextArea.getActionMap().get(chave).actionPerformed(new ActionEvent(editor.rSyntaxTextArea, ActionEvent.ACTION_PERFORMED, null));
		});
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows()) {
				// The popup is found by class name among all windows, and only visible ones count.
				if (window.isVisible() && window.getClass().getName().contains("AutoCompletePopupWindow")) {
					JList<?> lista = findList(window);
					for (int i = 0; i < lista.getModel().getSize(); i++) {
						opcoes.add(((Completion) lista.getModel().getElementAt(i)).getInputText());
					}
				}
			}
		});
		assertTrue(opcoes.toString(), opcoes.contains("JBusiness - grid()"));
		assertTrue(opcoes.toString(), opcoes.contains("JBusiness - comboBox()"));
	}

	/**
	 * Depth-first search that returns the first JList among the container's descendants, or null.
	 */
	private static JList<?> findList(java.awt.Container container) {
		for (java.awt.Component component : container.getComponents()) {
			if (component instanceof JList) {
				return (JList<?>) component;
			}
			if (component instanceof java.awt.Container) {
				JList<?> lista = findList((java.awt.Container) component);
				if (lista != null) {
					return lista;
				}
			}
		}
		return null;
	}
}
