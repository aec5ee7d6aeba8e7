/*
 * Static dialog helpers that mirror the Swing ones, except that a null parent is replaced by a
 * shared default parent. Each helper passes its parent through parent() and then calls the Swing
 * method with the same arguments. The shorter input-dialog overloads chain into the seven-argument
 * one, so they get the same substitution. Before setDefaultParentComponent is called, a null
 * parent stays null and Swing treats it as it normally would.
 */
package com.quadelor.swing;

import java.awt.Component;

import javax.swing.Icon;

/**
 * JOptionPane whose dialogs open over a default parent (the main window) when the caller gives
 * none (null).
 */
public class JOptionPane extends javax.swing.JOptionPane {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared by every caller in the program and replaced on each call to
	 * setDefaultParentComponent.
	 */
	private static Component defaultParentComponent;

	public JOptionPane(Object message, int messageType) {
		super(message, messageType);
	}

	public JOptionPane(Object message, int messageType, int optionType) {
		super(message, messageType, optionType);
	}

	public static void setDefaultParentComponent(Component parentComponent) {
		defaultParentComponent = parentComponent;
	}

	/**
	 * A non-null argument always wins. With null, the stored default is used, which may itself
	 * still be null.
	 */
	private static Component parent(Component parentComponent) {
		return parentComponent != null ? parentComponent : defaultParentComponent;
	}

	//----------------------------------------------------------------------------------------------

	public static void showMessageDialog(Component parentComponent, Object message) {
		javax.swing.JOptionPane.showMessageDialog(parent(parentComponent), message);
	}

	public static void showMessageDialog(Component parentComponent, Object message, String title, int messageType) {
		javax.swing.JOptionPane.showMessageDialog(parent(parentComponent), message, title, messageType);
	}

	public static int showConfirmDialog(Component parentComponent, Object message) {
		return javax.swing.JOptionPane.showConfirmDialog(parent(parentComponent), message);
	}

	public static int showConfirmDialog(Component parentComponent, Object message, String title, int optionType) {
		return javax.swing.JOptionPane.showConfirmDialog(parent(parentComponent), message, title, optionType);
	}

	public static int showConfirmDialog(Component parentComponent, Object message, String title, int optionType, int messageType) {
		return javax.swing.JOptionPane.showConfirmDialog(parent(parentComponent), message, title, optionType, messageType);
	}

	public static int showOptionDialog(Component parentComponent, Object message, String title, int optionType, int messageType, Icon icon, Object[] options, Object initialValue) {
		return javax.swing.JOptionPane.showOptionDialog(parent(parentComponent), message, title, optionType, messageType, icon, options, initialValue);
	}

	//----------------------------------------------------------------------------------------------

	/**
	 * Asks for a text under the given title.
	 */
	public static String showInputDialog(Component parentComponent, Object message, String title) {
		// Passes a null initial value, so the text field starts empty.
		return showInputDialog(parentComponent, message, title, null);
	}

	/**
	 * Asks for a text under the given title, starting with initialValue.
	 */
	public static String showInputDialog(Component parentComponent, Object message, String title, Object initialValue) {
		// Uses the question icon, with no custom icon and no selection list. With a null selection
		// list Swing shows a free text field and returns a String, or null on cancel, which makes
		// the cast hold.
		return (String) showInputDialog(parentComponent, message, title, QUESTION_MESSAGE, null, null, initialValue);
	}

	/**
	 * The overload that the other input dialogs reach. It is the only point where their parent is
	 * substituted.
	 */
	public static Object showInputDialog(Component parentComponent, Object message, String title, int messageType, Icon icon, Object[] selectionValues, Object initialSelectionValue) {
		return javax.swing.JOptionPane.showInputDialog(parent(parentComponent), message, title, messageType, icon, selectionValues, initialSelectionValue);
	}
}
