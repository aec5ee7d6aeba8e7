// Stand-in for NachoCalendar's DayRenderer: gives the component that paints one day of the grid.
package net.sf.nachocalendar.components;

import java.awt.Component;
import java.util.Date;

public interface DayRenderer {

	/**
	 * @param datePanel painel que desenha o dia
	 * @param dia o dia
	 * @param dado dado do DataModel para o dia, ou null
	 * @param selecionado se é o dia selecionado
	 * @param util se é dia útil
	 * @param habilitado false para os dias de outro mês que completam a grade
	 */
	Component getDayRenderer(DatePanel datePanel, Date dia, Object dado, boolean selecionado, boolean util, boolean habilitado);

} //DayRenderer
