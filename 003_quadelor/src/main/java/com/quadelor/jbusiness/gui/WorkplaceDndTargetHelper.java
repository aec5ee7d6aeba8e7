/*
 * Runs drag and drop of components that carry Panel.dataFlavor between workplace tab panes,
 * workplaces and a workplaces container, or splits the pane a component is dragged over itself. On
 * each dragEnter and dragOver it finds the WorkplaceTabbedPane, Workplace and Workplaces around
 * the pointer, picks an action string with findBestAction, and paintActionForDrop draws a
 * translucent highlight and records the action and targets in static fields. drop reads those
 * static fields rather than the drop location, so it needs a prior drag event to have recorded
 * them. setDropTarget installs the shared instance as listener on every component of every window.
 */
package com.quadelor.jbusiness.gui;

import com.quadelor.Debug;
import com.quadelor.jbusiness.sys.SysRuntime;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

import javax.swing.JComponent;
import javax.swing.JTable;

public class WorkplaceDndTargetHelper implements DropTargetListener {

	/**
	 * Action keys are only compared with equals among findBestAction, paintActionForDrop and drop;
	 * their text carries no meaning.
	 */
	private static final String ACTION_MOVE_OTHER_WTABBEDPANE = "actionMoveOtherWTabbedPane"; //$NON-NLS-1$

	private static final String ACTION_MOVE_NEW_WTABBEDPANE = "actionMoveNewWTabbedPane"; //$NON-NLS-1$

	private static final String ACTION_MOVE_OTHER_WORKPLACE = "actionMoveOtherWorkplace"; //$NON-NLS-1$

	private static final String ACTION_MOVE_OTHER_WORKPLACES = "actionMoveOtherWorkplaces"; //$NON-NLS-1$

	private static final String ACTION_MOVE_NEW_WORKPLACES = "actionMoveNewWorkplaces"; //$NON-NLS-1$

	private static final String ACTION_SPLIT_ABAIXO = "actionSplitAbaixo"; //$NON-NLS-1$

	private static final String ACTION_SPLIT_ACIMA = "actionSplitAcima"; //$NON-NLS-1$

	private static final String ACTION_SPLIT_ESQUERDA = "actionSplitEsquerda"; //$NON-NLS-1$

	private static final String ACTION_SPLIT_DIREITA = "actionSplitDireita"; //$NON-NLS-1$

	/**
	 * Created lazily by getInstance; release only nulls this reference, so the next getInstance
	 * builds a fresh helper while the static drop state below stays as it was.
	 */
	private static WorkplaceDndTargetHelper workplaceDndTargetHelper = null;

	/**
	 * Action last recorded by paintActionForDrop; null makes drop reject. It is static, so all
	 * helper instances share it.
	 */
	private static String actionForDrop = null;

	/**
	 * Targets recorded with actionForDrop; drop uses them as the destination of the move.
	 */
	private static WorkplaceTabbedPane wTabbedPane = null;

	private static Workplace workplace = null;

	private static Workplaces workplaces = null;

	public static WorkplaceDndTargetHelper getInstance() {
		if (workplaceDndTargetHelper != null) return workplaceDndTargetHelper;
		workplaceDndTargetHelper = new WorkplaceDndTargetHelper();
		return workplaceDndTargetHelper;
	}

	public static void release() {
		workplaceDndTargetHelper = null;
	}

	/**
	 * Drags that offer only copy or link, or lack Panel.dataFlavor, are refused.
	 */
	public boolean isDragOk(DropTargetDragEvent dtde) {
		if (!dtde.isDataFlavorSupported(Panel.dataFlavor)) return false;
		int sourceActions = dtde.getSourceActions();
		if ((sourceActions & DnDConstants.ACTION_MOVE) == 0) return false;
		return true;
	}

	/**
	 * Reads the first flavor the transferable lists, not necessarily Panel.dataFlavor; any
	 * failure, including an empty flavor array, goes to Debug.trataErro and yields null, as does a
	 * non-Component payload.
	 */
	public static Component getDragComponent(DropTargetDropEvent dtde) {
		Transferable transferable = null;
		Object transferData = null;
		try {
			transferable = dtde.getTransferable();
			if (transferable == null) throw new NullPointerException();
			DataFlavor df = transferable.getTransferDataFlavors()[0];
			transferData = transferable.getTransferData(df);
		} catch (Throwable t) {
			Debug.trataErro(t);
			return null;
		}
		if (!(transferData instanceof Component)) return null;
		return (Component) transferData;
	}

	private static Component getDragComponent(DropTargetDragEvent dtde) {
		Transferable transferable = null;
		Object transferData = null;
		try {
			transferable = dtde.getTransferable();
			if (transferable == null) throw new NullPointerException();
			DataFlavor df = transferable.getTransferDataFlavors()[0];
			transferData = transferable.getTransferData(df);
		} catch (Throwable throwable) {
			Debug.trataErro(throwable);
			return null;
		}
		if (!(transferData instanceof Component)) return null;
		return (Component) transferData;
	}

	/**
	 * Target priority is tab pane, then workplace, then workplaces. The ponto argument must be in
	 * screen coordinates and is translated in place, so the caller's Point changes. A pane with no
	 * selected tab gives ACTION_MOVE_NEW_WTABBEDPANE.
	 */
	public String findBestAction(Point ponto, WorkplaceTabbedPane wTabbedPane, Workplace workplace, Workplaces workplaces, Component dragComponent) {
		String acao = null;
		Component component = null;
		if (wTabbedPane != null)
			component = wTabbedPane;
		else if (workplace != null)
			component = workplace;
		else if (workplaces != null)
			component = workplaces;
		if (component == null) return null;
		// ponto becomes local to the selected tab by subtracting that tab's screen location.
		if (component == wTabbedPane && wTabbedPane.getSelectedComponent() != null) {
			component = wTabbedPane.getSelectedComponent();
			Point componentLocation = component.getLocationOnScreen();
			ponto.translate(-componentLocation.x, -componentLocation.y);
			Rectangle componentBounds = new Rectangle(component.getSize());
			// Dropping onto its own tab only splits, and only within the outer tenth of an edge; x
			// edges win over y edges. Example: a 200x100 tab with local point (185, 50) gives
			// ACTION_SPLIT_DIREITA since 185 > 180; (100, 50) matches no edge and returns null.
			if (dragComponent == component) {
				// Devo ser solto por sobre mim mesmo.
				if (componentBounds.contains(ponto) == true) {
					if (ponto.x > componentBounds.width * .9)
						acao = ACTION_SPLIT_DIREITA;
					else if (ponto.x < componentBounds.width * .1) acao = ACTION_SPLIT_ESQUERDA;
					else if (ponto.y > componentBounds.height * .9)
						acao = ACTION_SPLIT_ABAIXO;
					else if (ponto.y < componentBounds.height * .1) acao = ACTION_SPLIT_ACIMA;
				}
			} else
				// Caso padrão quando existe wTabbedPane.
				acao = ACTION_MOVE_OTHER_WTABBEDPANE;
		} else if (component == wTabbedPane)
			acao = ACTION_MOVE_NEW_WTABBEDPANE;
		else if (component == workplace)
			acao = ACTION_MOVE_OTHER_WORKPLACE;
		else if (component == workplaces) {
			// Here ponto is still in screen coordinates. Selecting the tab under the pointer
			// during the drag is what drop later reads through getSelectedWorkplace.
			int tabUnderPoint = workplaces.findTabUnderPoint(ponto);
			if (tabUnderPoint >= 0) {
				workplaces.setSelectedIndex(tabUnderPoint);
				acao = ACTION_MOVE_OTHER_WORKPLACES;
			} else
				acao = ACTION_MOVE_NEW_WORKPLACES;
		}
		return acao;
	}

	/**
	 * The old highlight is erased by repainting the previously recorded component when the action
	 * or target changed. A repeated call with the same action and target returns without drawing,
	 * because another 0.5-alpha fill would darken the overlay. Drawing goes straight to
	 * getGraphics outside the normal paint cycle, so any later repaint erases it.
	 */
	public void paintActionForDrop(String actionForDrop, WorkplaceTabbedPane wTabbedPane, Workplace workplace, Workplaces workplaces) {
		String oldActionForDrop = WorkplaceDndTargetHelper.actionForDrop;
		JComponent oldComponent = null;
		JComponent newComponent = null;
		if (WorkplaceDndTargetHelper.wTabbedPane != null)
			oldComponent = WorkplaceDndTargetHelper.wTabbedPane;
		else if (WorkplaceDndTargetHelper.workplace != null)
			oldComponent = WorkplaceDndTargetHelper.workplace;
		else if (WorkplaceDndTargetHelper.workplaces != null) oldComponent = WorkplaceDndTargetHelper.workplaces;
		if (wTabbedPane != null)
			newComponent = wTabbedPane;
		else if (workplace != null)
			newComponent = workplace;
		else if (workplaces != null) newComponent = workplaces;
		boolean needRepaint = false;
		// Any change between null and non-null, a different action text, or a different target
		// component forces a repaint.
		if (oldActionForDrop != null && actionForDrop == null) needRepaint = true;
		if (oldActionForDrop == null && actionForDrop != null) needRepaint = true;
		if (oldActionForDrop != null && !oldActionForDrop.equals(actionForDrop)) needRepaint = true;
		if (oldComponent != newComponent) needRepaint = true;
		if (needRepaint && oldComponent != null) {
			// Forçado repaint.
			Rectangle bounds = new Rectangle(oldComponent.getSize());
			oldComponent.paintImmediately(bounds);
		}
		// A null action is still recorded, so a following drop is rejected.
		if (actionForDrop == null) {
			WorkplaceDndTargetHelper.actionForDrop = actionForDrop;
			WorkplaceDndTargetHelper.wTabbedPane = wTabbedPane;
			WorkplaceDndTargetHelper.workplace = workplace;
			WorkplaceDndTargetHelper.workplaces = workplaces;
			return;
		}
		if (oldActionForDrop != null && oldActionForDrop.equals(actionForDrop) && oldComponent == newComponent) {
			return;
		}
		// Example for a 200x100 tab: newWidth 100, newX 100, newHeight 50, newY 50, so
		// ACTION_SPLIT_DIREITA fills x 100 to 200 over full height. Split previews are drawn only
		// when the pane has more than one tab, and ACTION_MOVE_NEW_WTABBEDPANE draws nothing, yet
		// the action is still recorded below.
		if (wTabbedPane != null) {
			int wTabbedPaneCount = wTabbedPane.getTabCount();
			Component component = wTabbedPane.getSelectedComponent();
			// Returns before recording, so the static fields keep their previous values.
			if (component == null) return;
			Graphics2D g = (Graphics2D) component.getGraphics();
			g.setPaint(Color.LIGHT_GRAY);
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
			Rectangle componentBounds = component.getBounds();
			int newWidth = (int) (componentBounds.width * .5);
			int newX = componentBounds.width - newWidth;
			int newHeight = (int) (componentBounds.height * .5);
			int newY = componentBounds.height - newHeight;
			if (actionForDrop.equals(ACTION_SPLIT_DIREITA) && wTabbedPaneCount > 1)
				g.fillRect(newX, 0, newWidth, componentBounds.height);
			else if (actionForDrop.equals(ACTION_SPLIT_ESQUERDA) && wTabbedPaneCount > 1)
				g.fillRect(0, 0, newWidth, componentBounds.height);
			else if (actionForDrop.equals(ACTION_SPLIT_ABAIXO) && wTabbedPaneCount > 1)
				g.fillRect(0, newY, componentBounds.width, newHeight);
			else if (actionForDrop.equals(ACTION_SPLIT_ACIMA) && wTabbedPaneCount > 1)
				g.fillRect(0, 0, componentBounds.width, newHeight);
			else if (actionForDrop.equals(ACTION_MOVE_OTHER_WTABBEDPANE))
				g.fillRect(0, 0, componentBounds.width, componentBounds.height);
			// Graphics from getGraphics must be disposed by the caller.
			g.dispose();
		} else if (workplace != null) {
			// newComponent is the workplace here because wTabbedPane is null; the whole area is
			// tinted.
			Graphics2D g = (Graphics2D) newComponent.getGraphics();
			g.setPaint(Color.LIGHT_GRAY);
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
			Rectangle componentBounds = workplace.getBounds();
			g.fillRect(0, 0, componentBounds.width, componentBounds.height);
			g.dispose();
		} else if (workplaces != null) {
			Graphics2D g = (Graphics2D) newComponent.getGraphics();
			g.setPaint(Color.LIGHT_GRAY);
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
			Rectangle componentBounds = workplaces.getBounds();
			g.fillRect(0, 0, componentBounds.width, componentBounds.height);
			g.dispose();
		}
		// Recorded for the next paint comparison and for drop.
		WorkplaceDndTargetHelper.actionForDrop = actionForDrop;
		WorkplaceDndTargetHelper.wTabbedPane = wTabbedPane;
		WorkplaceDndTargetHelper.workplace = workplace;
		WorkplaceDndTargetHelper.workplaces = workplaces;
	}

	/**
	 * Clearing these makes the next drop reject and the next paint skip the erase step.
	 */
	public void resetActionForDrop() {
		actionForDrop = null;
		wTabbedPane = null;
		workplace = null;
		workplaces = null;
	}

	/**
	 * Window.getWindows includes hidden windows; every one is covered and the result is always
	 * true.
	 */
	public boolean setDropTarget() {
		Window[] windows = Window.getWindows();
		for (Window window : windows)
			getInstance().setDropTargetRecursive(window, DnDConstants.ACTION_MOVE, true);
		return true;
	}

	/**
	 * Prefers the Workplaces from SysRuntime over the Workplace and returns false when neither
	 * exists. After the recursive install, the root's DropTarget is replaced by a new one, since a
	 * component holds one.
	 */
	public boolean setDropTargetOld() {
		Workplaces workplaces = SysRuntime.getWorkplaces();
		Workplace workplace = SysRuntime.getWorkplace();
		if (workplaces != null) {
			getInstance().setDropTargetRecursive(workplaces, DnDConstants.ACTION_MOVE, true);
			new DropTarget(workplaces, DnDConstants.ACTION_MOVE, workplaces, true);
			return true;
		} else if (workplace != null) {
			getInstance().setDropTargetRecursive(workplace, DnDConstants.ACTION_MOVE, true);
			// The listener passed is the DropTarget just installed by the recursion, which
			// forwards events to this helper.
			new DropTarget(workplace, DnDConstants.ACTION_MOVE, workplace.getDropTarget(), true);
			return true;
		}
		return false;
	}

	public void setDropTargetRecursive(Component component, int opcoes, boolean act) {
		setDropTargetRecursive(component, opcoes, this, act);
	}

	/**
	 * Each component receives a new DropTarget, replacing any earlier one, and tables get drag
	 * enabled so their rows can start drags. Recursion covers every child of each container.
	 */
	private void setDropTargetRecursive(Component component, int opcoes, DropTargetListener dropTargetListener, boolean act) {
		if (component instanceof JTable) {
			JTable table = (JTable) component;
			table.setDragEnabled(true);
		}
		new DropTarget(component, opcoes, dropTargetListener, act);
		if (component instanceof Container) {
			Container container = (Container) component;
			for (int i = 0; i < container.getComponentCount(); i++)
				setDropTargetRecursive(container.getComponent(i), opcoes, dropTargetListener, act);
		} else
			return;
	}

	/**
	 * The event location is local to the component that owns the DropTarget; adding its screen
	 * location gives the screen point findBestAction expects. The workplace is looked up only
	 * through the enclosing Workplaces. A null action leaves the drag neither accepted nor
	 * rejected.
	 */
	@Override
	public void dragEnter(DropTargetDragEvent dtde) {
		if (isDragOk(dtde) == false) {
			dtde.rejectDrag();
			return;
		}
		Point ponto = dtde.getLocation();
		Component component = ((DropTarget) dtde.getSource()).getComponent();
		Point componentLocation = component.getLocationOnScreen();
		ponto.translate(componentLocation.x, componentLocation.y);
		Component dragComponent = getDragComponent(dtde);
		WorkplaceTabbedPane wTabbedPane = WorkplaceTabbedPane.findWorkplaceTabbedPaneOfComponent(component);
		Workplaces workplaces = Workplaces.findWorkplacesOfComponent(component);
		Workplace workplace = null;
		if (workplaces != null) workplace = workplaces.findWorkplaceOfComponent(component);
		String actionForDrop = findBestAction(ponto, wTabbedPane, workplace, workplaces, dragComponent);
		paintActionForDrop(actionForDrop, wTabbedPane, workplace, workplaces);
		if (actionForDrop != null) dtde.acceptDrag(DnDConstants.ACTION_MOVE);
	}

	/**
	 * Same work as dragEnter, repeated on each motion so the highlight follows the pointer.
	 */
	@Override
	public void dragOver(DropTargetDragEvent dtde) {
		if (isDragOk(dtde) == false) {
			dtde.rejectDrag();
			return;
		}
		Point ponto = dtde.getLocation();
		Component component = ((DropTarget) dtde.getSource()).getComponent();
		Point componentLocation = component.getLocationOnScreen();
		ponto.translate(componentLocation.x, componentLocation.y);
		Component dragComponent = getDragComponent(dtde);
		WorkplaceTabbedPane wTabbedPane = WorkplaceTabbedPane.findWorkplaceTabbedPaneOfComponent(component);
		Workplaces workplaces = Workplaces.findWorkplacesOfComponent(component);
		Workplace workplace = null;
		if (workplaces != null) workplace = workplaces.findWorkplaceOfComponent(component);
		String actionForDrop = findBestAction(ponto, wTabbedPane, workplace, workplaces, dragComponent);
		paintActionForDrop(actionForDrop, wTabbedPane, workplace, workplaces);
		if (actionForDrop != null) dtde.acceptDrag(DnDConstants.ACTION_MOVE);
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {
	}

	/**
	 * Leaving a target changes nothing; the recorded action stays until the next drag event or
	 * drop.
	 */
	@Override
	public void dragExit(DropTargetEvent dte) {
	}

	/**
	 * Acts on the action and targets recorded by the last drag event. Every exit calls release,
	 * which drops the singleton but not the static drop state.
	 */
	@Override
	public void drop(DropTargetDropEvent dtde) {
		if (actionForDrop == null) {
			dtde.rejectDrop();
			release();
			return;
		}
		if (!dtde.isDataFlavorSupported(Panel.dataFlavor)) {
			dtde.rejectDrop();
			release();
			return;
		}
		int sourceActions = dtde.getSourceActions();
		if ((sourceActions & DnDConstants.ACTION_MOVE) == 0) {
			dtde.rejectDrop();
			release();
			return;
		}
		Component dragComponent = getDragComponent(dtde);
		if (dragComponent == null) {
			dtde.rejectDrop();
			release();
			return;
		}
		// Assumes the dragged component sits in a WorkplaceTabbedPane; the split actions act on
		// that source pane, matching findBestAction offering splits only over the component
		// itself.
		WorkplaceTabbedPane wTabbedPaneDrop = WorkplaceTabbedPane.findWorkplaceTabbedPaneOfComponent(dragComponent);
		int indexOfDragComponent = wTabbedPaneDrop.indexOfComponent(dragComponent);
		if (actionForDrop.equals(ACTION_SPLIT_DIREITA))
			wTabbedPaneDrop.splitDireita(indexOfDragComponent);
		else if (actionForDrop.equals(ACTION_SPLIT_ESQUERDA))
			wTabbedPaneDrop.splitEsquerda(indexOfDragComponent);
		else if (actionForDrop.equals(ACTION_SPLIT_ACIMA))
			wTabbedPaneDrop.splitAcima(indexOfDragComponent);
		else if (actionForDrop.equals(ACTION_SPLIT_ABAIXO))
			wTabbedPaneDrop.splitAbaixo(indexOfDragComponent);
		else if (actionForDrop.equals(ACTION_MOVE_OTHER_WTABBEDPANE) && wTabbedPane != null) {
			// The tab is removed from the source pane before the component is added to the target.
			wTabbedPaneDrop.removeTabAt(indexOfDragComponent);
			wTabbedPane.add(dragComponent);
		} else if (actionForDrop.equals(ACTION_MOVE_OTHER_WORKPLACE) && workplace != null) {
			wTabbedPaneDrop.removeTabAt(indexOfDragComponent);
			workplace.add(dragComponent);
		} else if (actionForDrop.equals(ACTION_MOVE_OTHER_WORKPLACES) && workplaces != null) {
			// This is the tab that findBestAction selected while the pointer was over it.
			Workplace newWorkplace = workplaces.getSelectedWorkplace();
			if (newWorkplace == null) {
				dtde.dropComplete(false);
				release();
				return;
			}
			wTabbedPaneDrop.removeTabAt(indexOfDragComponent);
			newWorkplace.showComponent(dragComponent);
		} else if (actionForDrop.equals(ACTION_MOVE_NEW_WORKPLACES) && workplaces != null) {
			// Relies on getSelectedWorkplace after novoWorkplace being non-null; otherwise the
			// drop fails before anything is removed.
			workplaces.novoWorkplace();
			Workplace newWorkplace = workplaces.getSelectedWorkplace();
			if (newWorkplace == null) {
				dtde.dropComplete(false);
				release();
				return;
			}
			wTabbedPaneDrop.removeTabAt(indexOfDragComponent);
			workplaces.showComponent(dragComponent);
		} else {
			// Reached by ACTION_MOVE_NEW_WTABBEDPANE, which has no branch, and by move actions
			// whose recorded target is null.
			dtde.dropComplete(false);
			release();
			return;
		}
		dtde.dropComplete(true);
		release();
	}

}
