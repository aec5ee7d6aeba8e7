/*
 * Paints the scheduler's vertical header. For each visible line of the model it draws a separator
 * and the line's text (String.valueOf of the line) at the y the model gives for that line's index,
 * indented by the line's depth. It listens to scheduler events and revalidates and repaints on a
 * line-step change, a rescale or item invalidation, so the preferred size follows the model. The
 * preferred size is the widest indented label and the model's height. The popup menu, whose
 * tooltips are multi-line, is installed as the component's popup menu.
 */
package com.quadelor.jbusiness.gui.formScheduler;

import com.quadelor.swing.MultiLineToolTip;
import com.quadelor.sys.SysDicionario;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JToolTip;

/**
 * Cabeçalho vertical do scheduler: o nome de cada linha visível, na altura do centro da linha no
 * corpo, recuado conforme a profundidade da linha na árvore.
 */
public class SchedulerHeaderRow extends JComponent implements SchedulerListener {
	private static final long serialVersionUID = 1L;
	/**
	 * Recuo, em pixels, por nível de profundidade da linha.
	 */
	protected static final int RECUO = 10;
	protected Scheduler scheduler;

	protected final JPopupMenu jPopupMenuHeaderRow = new JPopupMenu(SysDicionario.getDicionarioTermo("menuSchedulerHeaderRow")) {
		private static final long serialVersionUID = 1L;
		@Override
		public JToolTip createToolTip() {
			MultiLineToolTip multiLineToolTip = new MultiLineToolTip();
			multiLineToolTip.setComponent(this);
			return multiLineToolTip;
		}
	};

	public SchedulerHeaderRow(Scheduler scheduler) {
		this.scheduler = scheduler;
		setOpaque(true);
		setComponentPopupMenu(jPopupMenuHeaderRow);
	}

	public SchedulerModel<?> getSchedulerModel() {
		return scheduler.getSchedulerModel();
	}

	public JPopupMenu getJPopupMenuHeaderRow() {
		return jPopupMenuHeaderRow;
	}

	@Override
	public boolean schedulerChanged(SchedulerEvent schedulerEvent) {
		SchedulerEventType schedulerEventType = schedulerEvent.getSchedulerEventType();
		if(schedulerEventType == SchedulerEventType.LINESTEP_CHANGED
				|| schedulerEventType == SchedulerEventType.RESCALED
				|| schedulerEventType == SchedulerEventType.SCHEDULERITEMS_INVALIDATED) {
			revalidate();
			repaint();
		}
		// Returns true for every event type, including the ones that cause no repaint.
		return true;
	}

	@Override
	public Dimension getPreferredSize() {
		SchedulerModel<?> schedulerModel = getSchedulerModel();
		// Without a model there is nothing to lay out, so the header takes no space.
		if(schedulerModel == null) { return new Dimension(0, 0); }
		FontMetrics fontMetrics = getFontMetrics(getFont());
		int width = 0;
		for(SchedulerLinha<?> schedulerLinha : schedulerModel.getSchedulerLinhasVisiveis()) {
			// Each label needs its indent plus its text width; for example, depth 3 with a 50 px
			// text needs 20+50 = 70 px, and the widest such label sets the width.
			width = Math.max(width, Math.max(schedulerLinha.deep-1, 0)*RECUO + fontMetrics.stringWidth(String.valueOf(schedulerLinha)));
		}
		// The extra 8 px covers the 4 px left margin used when painting plus 4 px on the right;
		// the height comes from the model, so the header rows line up with the body rows.
		return new Dimension(width + 8, schedulerModel.getHeight());
	}

	@Override
	public void paintComponent(Graphics g) {
		SchedulerModel<?> schedulerModel = getSchedulerModel();
		if(schedulerModel == null) { return; }
		Graphics2D g2 = (Graphics2D)g;
		FontMetrics fontMetrics = g2.getFontMetrics();
		int linePositionStep = schedulerModel.getLinePositionStep();
		g2.setColor(getBackground());
		g2.fillRect(0, 0, getWidth(), getHeight());
		g2.setColor(Color.BLACK);
		ArrayList<? extends SchedulerLinha<?>> schedulerLinhas = schedulerModel.getSchedulerLinhasVisiveis();
		for(int lineIndex=0; lineIndex<schedulerLinhas.size(); lineIndex++) {
			SchedulerLinha<?> schedulerLinha = schedulerLinhas.get(lineIndex);
			// The y from the model is treated as the line's centre: the separator goes half a step
			// below it and the text is centred on it.
			int y = schedulerModel.getYofLineIndex(lineIndex);
			//--- Separador na base da faixa da linha, e o nome centralizado verticalmente na linha
			g2.drawLine(0, y+linePositionStep/2, getWidth(), y+linePositionStep/2);
			int x = 4 + Math.max(schedulerLinha.deep-1, 0)*RECUO;
			// Putting the baseline at y + (ascent - descent)/2 centres the glyphs on y; for
			// example, ascent 12 and descent 3 give a baseline at y+4 (integer division).
			g2.drawString(String.valueOf(schedulerLinha), x, y + (fontMetrics.getAscent()-fontMetrics.getDescent())/2);
		}
		// Vertical line on the right edge, dividing the header from the scheduler body.
		g2.drawLine(getWidth()-1, 0, getWidth()-1, getHeight());
	}
}
