// Stand-in for NachoCalendar's DefaultDayRenderer: a label with the day of the month.
package net.sf.nachocalendar.components;

import java.awt.Color;
import java.awt.Component;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class DefaultDayRenderer extends JLabel implements DayRenderer {
	private static final long serialVersionUID = 1L;
	private final Calendar calendar = Calendar.getInstance();

	//-----------------------------------------------------------------------------------
	public DefaultDayRenderer() {
		setHorizontalAlignment(SwingConstants.CENTER);
		setOpaque(true);
	} //DefaultDayRenderer

	//-----------------------------------------------------------------------------------
	@Override
	public Component getDayRenderer(DatePanel datePanel, Date dia, Object dado, boolean selecionado, boolean util, boolean habilitado) {
		calendar.setTime(dia);
		setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
		setToolTipText(dado == null ? null : dado.toString());
		if (selecionado) {
			setBackground(UIManager.getColor("List.selectionBackground"));
			setForeground(UIManager.getColor("List.selectionForeground"));
		} else {
			setBackground(datePanel.getBackground());
			setForeground(!habilitado ? Color.GRAY : util ? Color.BLACK : Color.RED);
		}
		setFont(datePanel.getFont());
		return this;
	} //getDayRenderer

} //DefaultDayRenderer
