// Stand-in for NachoCalendar's DefaultHeaderRenderer: a label with the weekday name.
package net.sf.nachocalendar.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class DefaultHeaderRenderer extends JLabel implements HeaderRenderer {
	private static final long serialVersionUID = 1L;

	//-----------------------------------------------------------------------------------
	public DefaultHeaderRenderer() {
		setHorizontalAlignment(SwingConstants.CENTER);
	} //DefaultHeaderRenderer

	//-----------------------------------------------------------------------------------
	@Override
	public Component getHeaderRenderer(DatePanel datePanel, String nome, boolean util) {
		setText(nome);
		setFont(datePanel.getFont().deriveFont(Font.BOLD));
		setForeground(util ? Color.BLACK : Color.RED);
		return this;
	} //getHeaderRenderer

} //DefaultHeaderRenderer
