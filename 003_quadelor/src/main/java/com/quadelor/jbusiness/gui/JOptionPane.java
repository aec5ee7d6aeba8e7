/*
 * Subclass that adds nothing: its one constructor passes message, messageType and optionType
 * unchanged.
 */
package com.quadelor.jbusiness.gui;

/**
 * Old name of com.quadelor.swing.JOptionPane.
 */
public class JOptionPane extends com.quadelor.swing.JOptionPane {

	private static final long serialVersionUID = 1L;

	public JOptionPane(Object message, int messageType, int optionType) {
		super(message, messageType, optionType);
	}
}
