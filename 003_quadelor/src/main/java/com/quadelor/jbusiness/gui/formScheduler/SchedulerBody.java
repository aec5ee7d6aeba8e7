/*
 * Draws and edits the body of a scheduler chart: a zebra-shaded time grid, horizontal line
 * separators and one rounded block per scheduler item, all placed through the SchedulerModel taken
 * from the owning Scheduler. Mouse handling works as a small state machine. mouseMoved records the
 * item, line, time and action under the pointer. mousePressed copies these into the pressed fields
 * and puts a clone of the item, or a new item started from a SchedulerLegendas entry, in
 * schedulerItemPressed. mouseDragged edits only that copy, and mouseReleased writes it back to the
 * model or adds it, then resets the pressed state. Clicks toggle selection, and selected blocks
 * are drawn raised above the others.
 */
package com.quadelor.jbusiness.gui.formScheduler;

import com.quadelor.swing.MultiLineToolTip;
import com.quadelor.sys.SysDicionario;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;

public class SchedulerBody extends JComponent implements SchedulerListener, MouseListener, MouseMotionListener {
	private static final long serialVersionUID = 1L;
	/**
	 * Action codes held in actionUnderMouse and actionPressed: mouseMoved picks one from where the
	 * pointer sits on a block, the legend path of mousePressed sets INSERTING, and mouseDragged
	 * branches on the pressed value.
	 */
	private static final int NONE = 0;
	private static final int MOVING = 1;
	private static final int STRETCH_LEFT = 2;
	private static final int STRETCH_RIGHT = 4;
	private static final int INSERTING = 5;
	protected Scheduler scheduler;
	/**
	 * Horizontal pixel offset added to every x coordinate passed to the model for drawing and
	 * hit-testing; it starts at 0 and is only read in this class.
	 */
	protected int timeStartPosition = 0;  //Posição "x" onde se inicia o desenho do corpo

	/**
	 * Filled by mouseClicked; paintBlocks draws these items in a second pass so they sit above
	 * unselected ones, and schedulerChanged drops an item before the model removes it.
	 */
	protected final HashSet<SchedulerItem> selectedSchedulerItems = new HashSet<SchedulerItem>();

	/**
	 * Hover state refreshed by mouseMoved and mouseDragged; null and -1 mean the pointer is not
	 * over an item, line or valid time.
	 */
	protected transient SchedulerItem schedulerItemUnderMouse;
	protected transient int lineIndexUnderMouse = -1;
	protected transient long dateTimeUnderMouse = -1;
	protected transient int actionUnderMouse = NONE;

	/**
	 * Snapshot taken in mousePressed and reset in mouseReleased. schedulerItemPressed is a working
	 * copy: drags change only it, so the original item keeps the dates that drag offsets are
	 * measured from.
	 */
	protected transient SchedulerItem schedulerItemPressed;
	protected transient int lineIndexPressed = -1;
	protected transient long dateTimePressed = -1;
	protected transient int actionPressed = NONE;

	/**
	 * Both popup menus override createToolTip to return a MultiLineToolTip bound to the menu;
	 * mouseReleased chooses which one to show.
	 */
	protected final JPopupMenu jPopupMenuBody = new JPopupMenu(SysDicionario.getDicionarioTermo("menuSchedulerBody")) {
		private static final long serialVersionUID = 1L;
		@Override
		public JToolTip createToolTip() {
			MultiLineToolTip multiLineToolTip = new MultiLineToolTip();
			multiLineToolTip.setComponent(this);
			return multiLineToolTip;
		}
	};

	protected final JPopupMenu jPopupMenuItem = new JPopupMenu(SysDicionario.getDicionarioTermo("menuSchedulerItem")) {
		private static final long serialVersionUID = 1L;
		@Override
		public JToolTip createToolTip() {
			MultiLineToolTip multiLineToolTip = new MultiLineToolTip();
			multiLineToolTip.setComponent(this);
			return multiLineToolTip;
		}
	};

	/**
	 * Registers for its own mouse events; the handlers also accept events from other components,
	 * such as a SchedulerLegendas list where an insertion starts.
	 */
	public SchedulerBody(Scheduler scheduler) {
		this.scheduler = scheduler;
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	public SchedulerModel<?> getSchedulerModel() {
		return scheduler.getSchedulerModel();
	}

	public JPopupMenu getJPopupMenuBody() {
		return jPopupMenuBody;
	}

	public JPopupMenu getJPopupMenuItem() {
		return jPopupMenuItem;
	}

	@Override
	public boolean schedulerChanged(final SchedulerEvent schedulerEvent) {
		SchedulerEventType schedulerEventType = schedulerEvent.getSchedulerEventType();
		if(schedulerEventType == SchedulerEventType.SCHEDULERITEMS_INVALIDATED) {
			repaint();
		} else if(schedulerEventType == SchedulerEventType.TIMESCALE_CHANGED) {
			repaint();
		} else if(schedulerEventType == SchedulerEventType.LINESTEP_CHANGED) {
			repaint();
		} else if(schedulerEventType == SchedulerEventType.SCHEDULERITEM_WILLREMOVE) {
			SchedulerItem schedulerItem = schedulerEvent.getSchedulerItem();
			if(schedulerItem != null) {
				selectedSchedulerItems.remove(schedulerItem);
			}
		} else if(schedulerEventType == SchedulerEventType.SCHEDULERITEM_WASREMOVED) {
			SchedulerItem schedulerItem = schedulerEvent.getSchedulerItem();
			if(schedulerItem.equals(schedulerItemPressed)) {
				setSchedulerItemPressed(null);
			}
			repaint();
		}
		return true;
	}

	@Override
	public Dimension getPreferredSize() {
		return new Dimension(getSchedulerModel().getWidth(), getSchedulerModel().getHeight());
	}

	@Override
	public void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D)g.create();
		paintGrid(g2);                           // Desenha o grid
		paintLines(g2);                          // Desenha as linhas horizontais, separando cada linha
		paintBlocks(g2, false);                  // Desenha os blocos (schedulerItems) existentes, menos os selecionados
		paintBlocks(g2, true);                   // Desenha os blocos (schedulerItems) selecionados
		if(schedulerItemPressed != null) {       // Desenha o block schedulerItemPressed
			int fontHeight = g2.getFontMetrics().getHeight();
			paintBlock(g2, fontHeight, schedulerItemPressed, false);
		}
		g2.dispose();
	}

	//Desenha os blocos (schedulerItems) existentes
	private void paintBlocks(Graphics2D g2, boolean selected) {
		int fontHeight = g2.getFontMetrics().getHeight();
		ArrayList<SchedulerItem> schedulerItems = getSchedulerModel().getSchedulerItems();
		// A null item list draws no blocks.
		if(schedulerItems == null) { return; }
		// Called once with false and once with true, so each item is drawn in one pass only; while
		// a press is active the original under the mouse is skipped so that only its edited copy
		// shows.
		for(SchedulerItem schedulerItem : schedulerItems) {
			//Pula o schedulerItem se o mesmo está sendo movido/estendido
			if(schedulerItemPressed!=null && schedulerItem==schedulerItemUnderMouse) { continue; }
			if(selectedSchedulerItems.contains(schedulerItem) == selected) {
				paintBlock(g2, fontHeight, schedulerItem, selected);
			}
		}
	}

	//Desenha o block schedulerItem
	private void paintBlock(Graphics2D g2, int fontHeight, SchedulerItem schedulerItem, boolean selected) {
		String nomeTipo = schedulerItem.getNomeTipo();
		String descricao = schedulerItem.getDescricao();
		Paint paint = getSchedulerModel().getPaint(nomeTipo);
		// The model maps the item's dates and line to pixels; when it gives no rectangle the item
		// is not drawn.
		Rectangle rectangleBlock = getSchedulerModel().modelToView(schedulerItem, timeStartPosition);
		if(rectangleBlock == null) { return; }

		paintBlock(g2, paint, selected, rectangleBlock.x, rectangleBlock.y, rectangleBlock.width, rectangleBlock.height);

		// Text is clipped to the block rectangle and the previous clip is restored, so long
		// descriptions never spill onto neighbouring blocks.
		Shape clipSaved = g2.getClip();
		g2.clipRect(rectangleBlock.x, rectangleBlock.y, rectangleBlock.width, rectangleBlock.height);

		g2.setPaint(Color.BLACK);
		// Items without a description show ">" followed by the item's string form. Each
		// newline-separated line is drawn one font height below the previous one, the first one
		// font height below the block top.
		if(descricao == null) { descricao = ">"+schedulerItem; }
		String[] linhas = descricao.split("\n");
		// The margin is 20% of the block height, not its width: a 20-pixel-high block gets a
		// 4-pixel margin.
		int leftMargin = (int)(rectangleBlock.height * 0.2);	//margem 20%
		int x = rectangleBlock.x + leftMargin;
		int y = rectangleBlock.y;
		for(String linha : linhas) {
			y += fontHeight;
			g2.drawString(linha, x, y);
		}

		g2.setClip(clipSaved);
	}

	private void paintBlock(Graphics2D g2, Paint paint, boolean selected, int x, int y, int width, int height) {
		g2.setPaint(paint);
		// A 20-pixel-high block gets an arc of 8.
		int arc = (int)(height * 0.4);  //Borda arredondada de 40%

		// Unselected: filled with the type's paint and outlined in black.
		if(!selected) {
			Color colorSaved = g2.getColor();
			g2.fillRoundRect(x, y, width, height, arc, arc);
			g2.setColor(Color.BLACK);
			g2.drawRoundRect(x, y, width, height, arc, arc);
			g2.setColor(colorSaved);
		} else {
			// Selected: a black fill at the block's true position acts as a shadow, and the block
			// is drawn 3 pixels up and left of it in the colour in effect after setPaint.
			Color colorSaved = g2.getColor();
			g2.setColor(Color.BLACK);
			g2.fillRoundRect(x, y, width, height, arc, arc);
			g2.setColor(colorSaved);
			g2.fillRoundRect(x-3, y-3, width, height, arc, arc);
			g2.setColor(Color.BLACK);
			g2.drawRoundRect(x-3, y-3, width, height, arc, arc);
			g2.setColor(colorSaved);
		}
	}

	//Desenha as linhas horizontais, separando cada linha
	private <T> void paintLines(Graphics2D g2) {
		g2.setPaint(Color.BLACK);
		int x = timeStartPosition;
		// Unchecked cast that binds T so the visible-lines list can be typed.
		SchedulerModel<T> schedulerModel = (SchedulerModel<T>)getSchedulerModel();
		int width = schedulerModel.getWidth();
		ArrayList<SchedulerLinha<T>> schedulerLinhas = schedulerModel.getSchedulerLinhasVisiveis();
		for(SchedulerLinha<T> schedulerLinhaI : schedulerLinhas) {
			// indexOf returns the index of the first equal element, and that index gives the
			// separator's y.
			int linhaIndex = schedulerLinhas.indexOf(schedulerLinhaI);
			if(linhaIndex < 0) { continue; }
			int y = getSchedulerModel().getYofLineIndex(linhaIndex);
			// Each separator runs from timeStartPosition across the model's full width.
			g2.drawLine(x, y, x+width, y);
		}
	}

	//Desenha o grid: Faixas verticais indicam o tempo, e as faixas horizontais a linha.
	private void paintGrid(Graphics2D g2) {
		int timeLineX = 0;
		int maxX = timeLineX + getSchedulerModel().getWidth();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(getSchedulerModel().getMinDataBeg());
		int lineCount = getSchedulerModel().getSchedulerLinhasVisiveis().size();
		int linePositionStep = getSchedulerModel().linePositionStep;

		Color corSaved = g2.getColor();
		Color corBase = g2.getBackground();
		// The zebra colour is 90% of each background channel and the mix is their average: a
		// background of (200,200,200) gives a zebra of (180,180,180) and a mix of (190,190,190).
		Color corZebra = new Color(Math.max((int)(corBase.getRed()  *0.9), 0),
				                   Math.max((int)(corBase.getGreen()*0.9), 0),
				                   Math.max((int)(corBase.getBlue() *0.9), 0));
		Color corZebraMix = new Color(Math.max((corBase.getRed()  +corZebra.getRed()  )/2, 0),
				                      Math.max((corBase.getGreen()+corZebra.getGreen())/2, 0),
				                      Math.max((corBase.getBlue() +corZebra.getBlue() )/2, 0));

		//--- Dentro do "while", desenha as faixas verticais, indicando o tempo (faixas largas, devido ao timeStep)
		//        e as faixas horizontais montadas por linhas, indicando a linha (faixas finas). Nas divisões das combinações
		//        de uma linha com uma faixa de tempo que são impares, desenha a cor um pouco mais escura (Zebra)
		int timeLineIndex = 0;
		// Walks time columns from getMinDataBeg in steps of getIncrementField/getIncrementTax
		// until getMaxDataEnd. Each column spans from the x of its start time to the x of the next
		// step, and the last column is cut at the model width.
		while(calendar.getTimeInMillis() < getSchedulerModel().getMaxDataEnd()) {

			//--- Posição "x" do lado esquerdo da linha vertical
			int x = getSchedulerModel().getXOfTime(calendar.getTimeInMillis(), timeLineX);

			//--- Incrementa o calendário, e obtem a posição "x" do lado direito da linha vertical
			calendar.add(getSchedulerModel().getIncrementField(), getSchedulerModel().getIncrementTax());
			int x2 = getSchedulerModel().getXOfTime(calendar.getTimeInMillis(), timeLineX);

			//--- Algumas vezes, a posição x2 pode ser > do que a última linha
			if(x2 > maxX) { x2 = maxX; }

			//--- Desenha linhas verticais
			for(int lineIndex=0; lineIndex<lineCount; lineIndex++) {

				//--- Se as duas são impares, desenha um pouco mais escuro (para dar ideia de Zebra)
				if(((lineIndex&1)==1)&&((timeLineIndex&1)==1)) {
					g2.setColor(corZebra);
				} else if(((lineIndex&1)!=1)&&((timeLineIndex&1)!=1)) {
					// Both even: background colour.
					g2.setColor(corBase);
				} else {
					g2.setColor(corZebraMix);
				}

				//--- Desenha a linha vertical em cada linha de schedulerItem
				//             (o desenho é deslocado de metade de um linePositionStep para cima,)
				//             (para dar uma ideia de faixa)
				int linhaPosY = getSchedulerModel().getYofLineIndex(lineIndex);
				// The cell is a band linePositionStep high, centred on the line's y: with a step
				// of 20 and a line y of 50 it covers y 40 to 60.
				int y = linhaPosY-linePositionStep/2;
				// x comes from getXOfTime with a zero base, so timeStartPosition shifts the whole
				// grid.
				g2.fillRect(timeStartPosition+x, y, x2-x, linePositionStep);
			}
			// The column counter drives the horizontal parity.
			timeLineIndex++;
		}

		//--- restaura a cor original
		g2.setColor(corSaved);
	}

	/**
	 * Define o schedulerItemPressed e o registra nos parâmetros do scheduler
	 * @param schedulerItemPressed
	 */
	public void setSchedulerItemPressed(SchedulerItem schedulerItemPressed) {
		// Identity check: setting the same object again neither logs nor republishes it.
		if(this.schedulerItemPressed == schedulerItemPressed) {
			return;
		}
System.out.println("Alterado de "+this.schedulerItemPressed+" para "+schedulerItemPressed);
		this.schedulerItemPressed = schedulerItemPressed;
		// Publishes the current copy, or null, in the scheduler's parametros map under the key
		// schedulerItemPressed.
		scheduler.parametros.put("schedulerItemPressed", schedulerItemPressed);
	}

	//Sobre um schedulerItem => MOVING, STRETCH; vindo das legendas => INSERTING
	@Override
	public void mousePressed(MouseEvent mouseEvent) {
		// A press on an item copies the hover state from mouseMoved, so the action chosen there
		// (move or stretch) governs the whole drag.
		if(mouseEvent.getSource() == this && schedulerItemUnderMouse!=null) {
			setSchedulerItemPressed((SchedulerItem)schedulerItemUnderMouse.clone());
			lineIndexPressed = lineIndexUnderMouse;
			dateTimePressed = dateTimeUnderMouse;
			actionPressed = actionUnderMouse;
		} else if(mouseEvent.getSource() instanceof SchedulerLegendas && !mouseEvent.isPopupTrigger()) {
			SchedulerLegendas schedulerLegendas = (SchedulerLegendas)mouseEvent.getSource();
			int index = schedulerLegendas.getUI().locationToIndex(schedulerLegendas, mouseEvent.getPoint());
			if(index < 0) { return; }  //pula fora se não há tipos nas legendas
			String nomeTipo = schedulerLegendas.getModel().getElementAt(index);
			setSchedulerItemPressed(new SchedulerItem());
			schedulerItemPressed.setNomeTipo(nomeTipo);
			Calendar calendar = Calendar.getInstance();
			long dataBeg = calendar.getTimeInMillis();
			int incrementField = getSchedulerModel().getIncrementField();
			if(incrementField < 0) { return; }  //pula fora se incremento < 0 (ainda não foi definida escala de tempo)
			int incrementTax = getSchedulerModel().getIncrementTax();
			if(incrementTax < 0) { return; }  //pula fora se incremento < 0 (ainda não foi definida escala de tempo)
			calendar.add(incrementField, incrementTax);
			long dataEnd = calendar.getTimeInMillis();
			schedulerItemPressed.setDataBegEnd(dataBeg, dataEnd);
			getSchedulerModel().invalidaIntersect();
			// The clone becomes the base that mouseDragged adds offsets to; lineIndexPressed -1
			// means there is no source line.
			schedulerItemUnderMouse = (SchedulerItem)schedulerItemPressed.clone();
			lineIndexPressed = -1;
			dateTimePressed = (dataBeg+dataEnd)/2;
			actionPressed = INSERTING;
		} else {
			//--- Fora de um schedulerItem => limpa o schedulerItemPressed
			setSchedulerItemPressed(null);
		}
	}

	@Override
	public void mouseReleased(MouseEvent mouseEvent) {
		// Popups are shown on release, and only for events from this component: the item menu over
		// an item, the body menu over empty space.
		if(mouseEvent.isPopupTrigger()) {
			if(mouseEvent.getSource() == this && schedulerItemUnderMouse!=null) {
				jPopupMenuItem.show(mouseEvent.getComponent(), mouseEvent.getX(), mouseEvent.getY());
				mouseEvent.consume();
			} else if(mouseEvent.getSource() == this) {
				jPopupMenuBody.show(mouseEvent.getComponent(), mouseEvent.getX(), mouseEvent.getY());
				mouseEvent.consume();
			}
		} else if(schedulerItemPressed != null) {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			// If the edited item is still in the model, the dragged dates and line are copied back
			// to the original, which is saved and its intersections invalidated; otherwise an
			// insertion adds the copy itself to the model.
			if(schedulerItemUnderMouse != null && getSchedulerModel().indexOf(schedulerItemUnderMouse)>=0) {
				schedulerItemUnderMouse.setDataBegEnd(schedulerItemPressed.getDataBeg(), schedulerItemPressed.getDataEnd());
				schedulerItemUnderMouse.setSchedulerLinhaId(schedulerItemPressed.getSchedulerLinhaId());
				getSchedulerModel().saveSchedulerItem(schedulerItemUnderMouse);
				getSchedulerModel().invalidaIntersect();
				setSchedulerItemPressed(null);
			} else if(actionPressed == INSERTING) {
				getSchedulerModel().addSchedulerItem(schedulerItemPressed);
				setSchedulerItemPressed(null);
			}
		}
		// Press state is reset on every release, popup or not.
		lineIndexPressed = -1;
		dateTimePressed = -1;
		actionPressed = NONE;
		repaint();
	}

	@Override
	public void mouseMoved(MouseEvent mouseEvent) {
		lineIndexUnderMouse = getSchedulerModel().getLinhaIndex(mouseEvent.getY());
		// Outside any line, the hover item and action are cleared and the cursor is reset.
		if(lineIndexUnderMouse < 0) {
			actionUnderMouse = NONE;
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			if(schedulerItemUnderMouse != null) { schedulerItemUnderMouse = null; }
			return;
		}
		dateTimeUnderMouse = getSchedulerModel().getTimeOfX(mouseEvent.getX(), timeStartPosition);
		if(dateTimeUnderMouse < 0) {  //se o dateTime sair dos limites, ele ficaria negativo
			actionUnderMouse = NONE;
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			if(schedulerItemUnderMouse != null) { schedulerItemUnderMouse = null; }
			return;
		}
		SchedulerItem schedulerItem = getSchedulerModel().getSchedulerItem(mouseEvent.getX(), mouseEvent.getY(), timeStartPosition);
		//Atualiza o schedulerItem sob o mouse
		if(schedulerItemUnderMouse != schedulerItem) { schedulerItemUnderMouse = schedulerItem; }
		if(schedulerItemUnderMouse == null) {
			actionUnderMouse = NONE;
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			return;
		}

		Rectangle rectangle = getSchedulerModel().modelToView(schedulerItemUnderMouse, timeStartPosition);
		// Edge zones reach 5 pixels either side of each edge, and the left edge is tested first:
		// for x=100 and width=50, pointer x 96–104 stretches left, 146–154 stretches right, and
		// other points inside move.
		if(Math.abs(mouseEvent.getX() - rectangle.x) < 5) {  //Está numa faixa de 5 pixels a esquerda (STRETCH_LEFT)
			actionUnderMouse = STRETCH_LEFT;
			setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
		} else if(Math.abs(mouseEvent.getX() - (rectangle.x+rectangle.width)) < 5) {  //Está numa faixa de 5 pixels a direita (STRETCH_RIGHT)
			actionUnderMouse = STRETCH_RIGHT;
			setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
		} else if(rectangle.contains(mouseEvent.getX(), mouseEvent.getY())) {  //Está dentro do retangulo (MOVING)
			actionUnderMouse = MOVING;
			setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
		} else {
			actionUnderMouse = NONE;
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	@Override
	public void mouseDragged(MouseEvent mouseEvent) {
		// Active only between a press that set the copy and the release.
		if(schedulerItemPressed == null) { return; }
		if(mouseEvent.getSource() != this) {  //converte as coordenadas se veio de outro componente
			Component source = (Component)mouseEvent.getSource();
			mouseEvent = SwingUtilities.convertMouseEvent(source, mouseEvent, this);
		}
		int x = mouseEvent.getX();
		int y = mouseEvent.getY();
		lineIndexUnderMouse = getSchedulerModel().getLinhaIndex(y);
		dateTimeUnderMouse = getSchedulerModel().getTimeOfX(x, timeStartPosition);

		// Move and insert: the line follows the pointer while it is over a visible line. Both
		// dates shift by the pointer's offset from the press time, applied to the unchanged
		// original and snapped with getDataNearGrid: pressed at 10:00 and now at 10:45, an item
		// from 09:00 to 11:00 becomes 09:45 to 11:45 before snapping.
		if(actionPressed == MOVING || actionPressed == INSERTING) {
			if(lineIndexUnderMouse>=0 && lineIndexUnderMouse<getSchedulerModel().getLineCount()) {
				SchedulerLinha<?> schedulerLinha = getSchedulerModel().getSchedulerLinhasVisiveis().get(lineIndexUnderMouse);
				schedulerItemPressed.setSchedulerLinhaId(schedulerLinha.id);
				getSchedulerModel().invalidaIntersect();
			}
			if(schedulerItemUnderMouse != null && dateTimeUnderMouse >= 0 && dateTimeUnderMouse != dateTimePressed) { //Ajusta a posição
				long dateTimeOffset = dateTimeUnderMouse - dateTimePressed;
				long newDataBeg = getSchedulerModel().getDataNearGrid(schedulerItemUnderMouse.getDataBeg() + dateTimeOffset);
				long newDataEnd = getSchedulerModel().getDataNearGrid(schedulerItemUnderMouse.getDataEnd() + dateTimeOffset);
				schedulerItemPressed.setDataBegEnd(newDataBeg, newDataEnd);
				getSchedulerModel().invalidaIntersect();
			}
		} else if(actionPressed == STRETCH_LEFT) {
			long dateTimeOffset = dateTimeUnderMouse - dateTimePressed;
			long newDataBeg = getSchedulerModel().getDataNearGrid(schedulerItemUnderMouse.getDataBeg() + dateTimeOffset);
			schedulerItemPressed.setDataBeg(newDataBeg);
			getSchedulerModel().invalidaIntersect();
		} else if(actionPressed == STRETCH_RIGHT) {
			long dateTimeOffset = dateTimeUnderMouse - dateTimePressed;
			long newDataEnd = getSchedulerModel().getDataNearGrid(schedulerItemUnderMouse.getDataEnd() + dateTimeOffset);
			schedulerItemPressed.setDataEnd(newDataEnd);
			getSchedulerModel().invalidaIntersect();
		}
		repaint();
	}

	@Override
	public void mouseClicked(MouseEvent mouseEvent) {
		//Clique alterna a seleção do schedulerItem
		SchedulerItem schedulerItem = getSchedulerModel().getSchedulerItem(mouseEvent.getX(), mouseEvent.getY(), timeStartPosition);
		if(schedulerItem == null) { return; }  //se o lugar clicado não é em cima do schedulerItem, sai
		if(selectedSchedulerItems.contains(schedulerItem)) {
			selectedSchedulerItems.remove(schedulerItem);
		} else {
			selectedSchedulerItems.add(schedulerItem);
		}
	}

	@Override
	public void mouseEntered(MouseEvent mouseEvent) { }

	@Override
	public void mouseExited(MouseEvent mouseEvent) { }
}
