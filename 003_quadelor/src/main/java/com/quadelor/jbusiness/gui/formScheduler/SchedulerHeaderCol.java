package com.quadelor.jbusiness.gui.formScheduler;

import com.quadelor.swing.MultiLineToolTip;
import com.quadelor.sys.SysDicionario;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JToolTip;

/**
 * Cabeçalho horizontal do scheduler: a escala de tempo, com uma marca e um rótulo a cada incremento
 * do modelo, nas mesmas posições "x" das faixas verticais do corpo. A data aparece na primeira linha
 * quando o dia muda.
 */
public class SchedulerHeaderCol extends JComponent implements SchedulerListener {
	private static final long serialVersionUID = 1L;
	protected Scheduler scheduler;

	protected final JPopupMenu jPopupMenuHeaderCol = new JPopupMenu(SysDicionario.getDicionarioTermo("menuSchedulerHeaderCol")) {
		private static final long serialVersionUID = 1L;
		@Override
		public JToolTip createToolTip() {
			MultiLineToolTip multiLineToolTip = new MultiLineToolTip();
			multiLineToolTip.setComponent(this);
			return multiLineToolTip;
		}
	};

	public SchedulerHeaderCol(Scheduler scheduler) {
		this.scheduler = scheduler;
		setOpaque(true);
		setComponentPopupMenu(jPopupMenuHeaderCol);
	}

	public SchedulerModel<?> getSchedulerModel() {
		return scheduler.getSchedulerModel();
	}

	public JPopupMenu getJPopupMenuHeaderCol() {
		return jPopupMenuHeaderCol;
	}

	@Override
	public boolean schedulerChanged(SchedulerEvent schedulerEvent) {
		SchedulerEventType schedulerEventType = schedulerEvent.getSchedulerEventType();
		if(schedulerEventType == SchedulerEventType.TIMESCALE_CHANGED
				|| schedulerEventType == SchedulerEventType.RESCALED
				|| schedulerEventType == SchedulerEventType.MINDATABEG_CHANGED
				|| schedulerEventType == SchedulerEventType.MAXDATAEND_CHANGED) {
			revalidate();
			repaint();
		}
		return true;
	}

	@Override
	public Dimension getPreferredSize() {
		// Duas linhas de texto: a data e o rótulo da escala.
		int height = 2 * getFontMetrics(getFont()).getHeight() + 4;
		if(getSchedulerModel() == null) { return new Dimension(0, height); }
		return new Dimension(getSchedulerModel().getWidth(), height);
	}

	@Override
	public void paintComponent(Graphics g) {
		SchedulerModel<?> schedulerModel = getSchedulerModel();
		if(schedulerModel == null) { return; }
		int incrementField = schedulerModel.getIncrementField();
		int incrementTax = schedulerModel.getIncrementTax();
		// Sem escala de tempo definida não há marcas (e um incremento não positivo nunca sairia do laço).
		if(incrementField < 0 || incrementTax <= 0) { return; }

		Graphics2D g2 = (Graphics2D)g;
		FontMetrics fontMetrics = g2.getFontMetrics();
		int fontHeight = fontMetrics.getHeight();
		int height = getHeight();
		int timeStartPosition = scheduler.getSchedulerBody().timeStartPosition;
		SimpleDateFormat formatoEscala = new SimpleDateFormat(schedulerModel.getTimePattern());
		SimpleDateFormat formatoDia = new SimpleDateFormat("dd/MM/yyyy");

		g2.setColor(getBackground());
		g2.fillRect(0, 0, getWidth(), getHeight());
		g2.setColor(Color.BLACK);
		g2.drawLine(0, height-1, getWidth(), height-1);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(schedulerModel.getMinDataBeg());
		String diaAnterior = null;
		//--- Mesmo percurso do grid do corpo: do início ao fim, um incremento por vez
		Rectangle clip = g2.getClipBounds();
		while(calendar.getTimeInMillis() < schedulerModel.getMaxDataEnd()) {
			Date instante = calendar.getTime();
			calendar.add(incrementField, incrementTax);
			int x = schedulerModel.getXOfTime(instante.getTime(), timeStartPosition);
			String dia = formatoDia.format(instante);
			boolean mudouDia = !dia.equals(diaAnterior);
			diaAnterior = dia;
			//--- Só as marcas da área a pintar (um texto com "x" muito grande reaparece no início da tela)
			if(clip != null && (x > clip.x+clip.width || x+fontMetrics.stringWidth(dia)+2 < clip.x)) { continue; }
			g2.drawLine(x, fontHeight, x, height);
			g2.drawString(formatoEscala.format(instante), x+2, 2*fontHeight);
			if(mudouDia) { g2.drawString(dia, x+2, fontHeight-fontMetrics.getDescent()); }
		}
	}
}
