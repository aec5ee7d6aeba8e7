/*
 * Shows the scheduler's type names as legend entries, each drawn as a coloured rounded square
 * followed by the name. The list model reads getTipos() from the owning Scheduler's model on every
 * size and element request. The renderer asks that same model for each type's Paint, so the legend
 * follows the current model without copying data. Pressing the mouse records the type under the
 * pointer, or null, in the scheduler's parametros map under "schedulerLegendaPressed".
 */
package com.quadelor.jbusiness.gui.formScheduler;

import com.quadelor.swing.MultiLineToolTip;
import com.quadelor.sys.SysDicionario;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JToolTip;
import javax.swing.ListCellRenderer;

public class SchedulerLegendas extends JList<String> implements MouseListener {
	private static final long serialVersionUID = 1L;

	/**
	 * One instance renders every cell and is its own icon; nomeTipo is kept so paintIcon, called
	 * while the label paints, fills with that type's paint.
	 */
	class LegendaRenderer extends JLabel implements ListCellRenderer<String>, Icon {
		private static final long serialVersionUID = 1L;

		protected String nomeTipo;
		
		@Override
		public Component getListCellRendererComponent(
				JList<? extends String> jList
				,						String nomeTipo
				,						int rowIndex
				,						boolean isSelected
				,						boolean cellHasFocus) {
			this.nomeTipo	= nomeTipo	;
			
			setFont(jList.getFont());
			setText(nomeTipo		);

			setIcon(this);
			
			return this;
		}

		@Override		
		public void paintIcon(Component component, Graphics graphics, int x, int y) {
			// Fills a legendaHeight square with corner arcs of 2 pixels at the position the label
			// gives.
			Graphics2D				graphics2d	= (Graphics2D) graphics	;

			SchedulerModel<?>	model				= getSchedulerModel()	;
			Paint					paint			= model.getPaint(nomeTipo);

			graphics2d.setPaint(paint);
			
			graphics2d.fillRoundRect(
					x				 , y
					, legendaHeight, legendaHeight
					, 2				 , 2
					);
		}

		@Override		
		public int getIconWidth() 	{
			return legendaHeight ;
		}
		
		@Override
		public int getIconHeight() 	{
			return legendaHeight ;
		}
		
	}

	/**
	 * Ignores DefaultListModel's own storage and forwards size and elements to the model's type
	 * list.
	 */
	class LegendasModel extends DefaultListModel<String> implements SchedulerListener {
		private static final long serialVersionUID = 1L;

		@Override
		public boolean schedulerChanged(SchedulerEvent schedulerEvent) {
			SchedulerEventType schedulerEventType = schedulerEvent.getSchedulerEventType()	;

			// Repaints the enclosing list on RESCALED, and returns true for every event.
			if (schedulerEventType == SchedulerEventType.RESCALED) {
				repaint()				;
			}

			return true;
		}

		/**
		 * Returns 0 while there is no model or no type list.
		 */
		@Override
		public int getSize() 																		{
			SchedulerModel<?> model = getSchedulerModel()	;
			if (model == null) return 0					;

			ArrayList<String>	 tipos = model.getTipos()	;
			if (tipos == null) return 0						;

			return tipos.size()								;
		}

		@Override
		public String getElementAt(int index) 														{
			SchedulerModel<?> model = getSchedulerModel()	;
			if (model == null) return null					;

			ArrayList<String>	 tipos = model.getTipos()	;
			if (tipos == null) return null					;

			return tipos.get(index)							;
		}
	}

	protected 			Scheduler 		scheduler  			;
	/**
	 * Edge length in pixels of each legend square, used for both icon width and height.
	 */
	public 				int			 	legendaHeight	= 10;
	/**
	 * Titled with the term SysDicionario.getDicionarioTermo returns for "menuSchedulerLegendas";
	 * createToolTip gives its tooltips a MultiLineToolTip.
	 */
	protected final 	JPopupMenu 		jPopupMenuLegendas 	= new JPopupMenu(SysDicionario.getDicionarioTermo("menuSchedulerLegendas")) {		    private static final long serialVersionUID = 1L;

	@Override
	public JToolTip createToolTip() {
		MultiLineToolTip	multiLineToolTip = new MultiLineToolTip();
		multiLineToolTip.setComponent(this);
		return multiLineToolTip;
	}
	}	;

	SchedulerLegendas(Scheduler 		scheduler) {
		this.scheduler	= scheduler ;
		initComponents();
	}
	
	public SchedulerModel<?> getSchedulerModel() {
		return scheduler.getSchedulerModel();
	}
	
	/**
	 * Non-opaque, so the list does not claim to paint its whole background.
	 */
	protected void initComponents() {
		setOpaque(false);

		setModel	(new LegendasModel());
		setCellRenderer(new LegendaRenderer());

		addMouseListener(this);

		setComponentPopupMenu(jPopupMenuLegendas);
	}
	
	public JPopupMenu getJPopupMenuLegendas() {
		return jPopupMenuLegendas;
	}
	
	@Override
	public void mouseClicked(MouseEvent mouseEvent) {}
	
	@Override
	public void mousePressed(MouseEvent mouseEvent) {
		// Only presses on this list itself are handled.
		if (mouseEvent.getSource() != this) return;

		// A negative index, as when the list is empty, stores null, so no earlier type stays
		// recorded.
		int 		index 		= getUI().locationToIndex(this, mouseEvent.getPoint());

		String 		nomeTipo	= index < 0 ? null : getModel().getElementAt(index)	;
		
		scheduler.parametros.put("schedulerLegendaPressed", nomeTipo)					;
	}

	@Override
	public void mouseReleased(MouseEvent mouseEvent) {}

	@Override
	public void mouseEntered (MouseEvent mouseEvent) {}

	@Override
	public void mouseExited  (MouseEvent mouseEvent) {}
}
