// Stand-in for NachoCalendar's HeaderRenderer: gives the component that paints a weekday name in the header row.
package net.sf.nachocalendar.components;

import java.awt.Component;

public interface HeaderRenderer {

	/**
	 * @param datePanel painel que desenha o cabeçalho
	 * @param nome nome abreviado do dia da semana
	 * @param util se o dia da semana é dia útil
	 */
	Component getHeaderRenderer(DatePanel datePanel, String nome, boolean util);

} //HeaderRenderer
