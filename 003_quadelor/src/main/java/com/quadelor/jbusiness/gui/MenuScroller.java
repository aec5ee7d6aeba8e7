/*
 * Limits a popup menu to a window of items by swapping its children. When the menu is about to
 * show, the full component list is saved in itens and the popup is rebuilt as an up arrow,
 * quantItens items from primeiro, and a down arrow. Wheel turns and the arrows' timers move
 * primeiro through rola, which rebuilds the window. On close or cancel, restaura puts the saved
 * items back and clears itens, so between openings the menu holds its real children.
 * setScrollerFor keeps one scroller per popup in a client property.
 */
package com.quadelor.jbusiness.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Shows at most quantItens items of a menu at a time, with arrows (and the mouse wheel) that
 * scroll through the others. The items are taken each time the menu opens, so items added later
 * are scrolled as well.
 */
public class MenuScroller implements PopupMenuListener, MouseWheelListener {

	private final JPopupMenu jPopupMenu;
	private int quantItens;
	/**
	 * Non-null only while the window is in place; restaura and rola both test it.
	 */
	private Component[] itens;
	/**
	 * Index in itens of the first item shown, kept between 0 and itens.length - quantItens.
	 */
	private int primeiro;
	private final JMenuItem jMenuItemAcima = new ItemRolagem("\u25B2", -1);
	private final JMenuItem jMenuItemAbaixo = new ItemRolagem("\u25BC", 1);

	public static MenuScroller setScrollerFor(JMenu jMenu, int quantItens) {
		return setScrollerFor(jMenu.getPopupMenu(), quantItens);
	}

	public static MenuScroller setScrollerFor(JPopupMenu jPopupMenu, int quantItens) {
		// One scroller a menu: a second call only changes the quantity.
		MenuScroller menuScroller = (MenuScroller) jPopupMenu.getClientProperty(MenuScroller.class);
		if (menuScroller == null) {
			menuScroller = new MenuScroller(jPopupMenu);
			jPopupMenu.putClientProperty(MenuScroller.class, menuScroller);
		}
		// A new quantity takes effect the next time the menu opens.
		menuScroller.quantItens = quantItens;
		return menuScroller;
	}

	private MenuScroller(JPopupMenu jPopupMenu) {
		this.jPopupMenu = jPopupMenu;
		jPopupMenu.addPopupMenuListener(this);
		jPopupMenu.addMouseWheelListener(this);
	}

	//----------------------------------------------------------------------------------------------

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		// Puts back any window left from before, so getComponents returns the real items and not
		// the arrows.
		restaura();
		Component[] componentes = jPopupMenu.getComponents();
		// With quantItens of zero or less, or no more items than it, the menu is left as is; itens
		// stays null and rola does nothing.
		if (quantItens > 0 && componentes.length > quantItens) {
			itens = componentes;
			primeiro = 0;
			mostra();
		}
	} //popupMenuWillBecomeVisible

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		restaura();
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {
		restaura();
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		rola(e.getWheelRotation());
		// Consumed so the wheel does not also scroll an enclosing component.
		e.consume();
	}

	//----------------------------------------------------------------------------------------------

	private void rola(int passo) {
		if (itens == null) return;
		// Example: 12 items with 5 shown allow primeiro from 0 to 7; at 6, a step of 3 gives
		// min(7, 9) = 7.
		int novo = Math.max(0, Math.min(itens.length - quantItens, primeiro + passo));
		if (novo != primeiro) {
			primeiro = novo;
			mostra();
		}
	} //rola

	private void mostra() {
		jPopupMenu.removeAll();
		jPopupMenu.add(jMenuItemAcima);
		for (int i = primeiro; i < primeiro + quantItens; i++) {
			jPopupMenu.add(itens[i]);
		}
		jPopupMenu.add(jMenuItemAbaixo);
		// Each arrow is disabled at its end, which also stops its timer through stateChanged.
		jMenuItemAcima.setEnabled(primeiro > 0);
		jMenuItemAbaixo.setEnabled(primeiro + quantItens < itens.length);
		// Pack only when visible, to resize the shown popup to the new children.
		if (jPopupMenu.isVisible()) jPopupMenu.pack();
		jPopupMenu.revalidate();
		jPopupMenu.repaint();
	} //mostra

	/** Puts all the items back, in their order. */
	private void restaura() {
		if (itens == null) return;
		jPopupMenu.removeAll();
		for (Component componente : itens) {
			jPopupMenu.add(componente);
		}
		// Cleared so a later restaura or rola does not reuse a stale list.
		itens = null;
	} //restaura

	//----------------------------------------------------------------------------------------------

	/** Arrow item: scrolls while the pointer rests on it; a click does not close the menu. */
	private class ItemRolagem extends JMenuItem implements ChangeListener, ActionListener {

		private static final long serialVersionUID = 1L;
		private final Timer timer;
		private final int passo;

		ItemRolagem(String seta, int passo) {
			super(seta);
			this.passo = passo;
			setHorizontalAlignment(CENTER);
			// Repeats every 120 ms while running; each tick calls actionPerformed and so moves one
			// step.
			timer = new Timer(120, this);
			getModel().addChangeListener(this);
		}

		@Override
		public void stateChanged(ChangeEvent e) {
			// Armed means the pointer is on the item, so scrolling goes on only while it rests
			// there.
			if (isArmed() && isEnabled()) timer.start();
			else timer.stop();
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			rola(passo);
		}

		@Override
		protected void processMouseEvent(MouseEvent e) {
			// The release is dropped, so a click never fires the item; scrolling comes only from
			// the timer.
			if (e.getID() == MouseEvent.MOUSE_RELEASED) return;
			super.processMouseEvent(e);
		}
	}
}
