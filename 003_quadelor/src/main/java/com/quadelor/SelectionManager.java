/*
 * Tracks at most one selected object per runtime class in a static, weakly referenced map, and
 * keeps it consistent across a tree of ISelectable objects. select walks that tree: descendants
 * first, then the object, then each ancestor. Selecting an object displaces the earlier selection
 * of its class, and registered listeners are told of the unselection and then the selection.
 * Closing uses the same tree: canClose asks the object, its parent and its direct children, and
 * requestClose notifies children before the object. A select or requestClose call made while
 * another is running returns at once.
 */
package com.quadelor;

import java.awt.Component;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class SelectionManager {

	/**
	 * Keyed by the exact runtime class, so a subclass instance does not displace a selection of
	 * its superclass; the weak reference lets a selected object be collected.
	 */
	public static final Map<Class<?>, WeakReference<ISelectable>> selecteds = new HashMap<Class<?>, WeakReference<ISelectable>>();

	private static boolean isSelecting = false;
	private static boolean isClosing = false;
	/**
	 * Objects already selected or unselected in the current select call; they stop events firing
	 * twice for an object reached by both the child and parent walks.
	 */
	private static final HashSet<Object> wasSelected = new HashSet<Object>();
	private static final HashSet<Object> wasUnselected = new HashSet<Object>();
	private static final String WAS_SELECTED = "WAS_SELECTED";
	private static boolean debug = false;

	public static void select(ISelectable iSelectable) {
		if (iSelectable == null)
			return;

		// A select started from a listener or callback while another select is running is ignored,
		// not nested.
		if (isSelecting)
			return;

		isSelecting = true;
		try {
			if (debug) {
				Debug.debug(new Throwable(), "SELECT CHAMADO ************** ", 10);
			}
			selectComponents(iSelectable);
			selectAux(iSelectable);
			selectParent(iSelectable);
		} finally {
			wasSelected.clear();
			wasUnselected.clear();
			isSelecting = false;
		}
	}

	private static void selectAux(ISelectable selected) {
		if (selected == null)
			return;

		// Shadows the static flag and records whether this call made a new selection, so only new
		// selections are logged.
		boolean debug = false;
		ISelectable unSelected = getSelected(selected.getClass());
		// The previous holder of this class is unselected at most once per select call, and
		// listeners are told before its own wasUnSelected runs.
		if (unSelected != null && unSelected != selected && !wasUnselected.contains(unSelected)) {
			selecteds.remove(selected.getClass());
			// chama evento de desSeleção
			fireWasUnSelectedPerformed(unSelected);
			wasUnselected.add(unSelected);
			unSelected.wasUnSelected();
		}

		if (!wasSelected.contains(selected)) {
			selecteds.put(selected.getClass(), new WeakReference<ISelectable>(selected));
			// chama evento de Seleção
			fireWasSelectedPerformed(selected);
			wasSelected.add(selected);
			selected.wasSelected();
			debug = true;
		}

		if (debug && SelectionManager.debug) {
			String mensagem = "SELECIONADO: (" + selected.getClass().getName() + ") ";
			if (selected instanceof Component)
				mensagem += ((Component) selected).getName();
			else
				mensagem += selected.toString();

			mensagem += "";
			Debug.debug(new Throwable(), mensagem);
		}
	}

	private static void selectParent(ISelectable iSelectable) {
		ISelectable parent = iSelectable.getISelectableParent();
		if (parent != null) {
			selectAux(parent);
			selectParent(parent);
		}
	}

	private static void selectComponents(ISelectable iSelectable) {
		if (iSelectable == null)
			return;

		if (iSelectable.getISelectableComponents() == null)
			return;

		// Each child's subtree is selected before the child itself. Example: for A with child B
		// that has child C, the order is C, B, A, then A's ancestors.
		for (ISelectable iSelectableItem : iSelectable.getISelectableComponents()) {
			selectComponents(iSelectableItem);
			selectAux(iSelectableItem);
		}
	}

	public static void unSelect(ISelectable iSelectable) {
		if (iSelectable == null)
			return;

		ISelectable selected = getSelected(iSelectable.getClass());
		// Only the current selection of its class is unselected; anything else returns here, which
		// also ends the walk to children and parent.
		if (iSelectable != selected)
			return;

		if (iSelectable.getISelectableComponents() != null) {
			for (ISelectable iSelectableItem : iSelectable.getISelectableComponents()) {
				unSelect(iSelectableItem);
			}
		}

		selecteds.remove(iSelectable.getClass());
		// chama evento de desSeleção
		fireWasUnSelectedPerformed(iSelectable);

		// The parent is unselected only if it is itself the current selection of its class.
		unSelect(iSelectable.getISelectableParent());
	}

	public static ISelectable getSelected(Class<?> classe) {
		if (!selecteds.containsKey(classe))
			return null;

		// Returns null both when the class has no entry and when its object was collected; a stale
		// entry stays in the map.
		return selecteds.get(classe).get();
	}

	public static boolean canClose(ISelectable iSelectable) {
		if (iSelectable == null)
			return false;

		// Every check is passed the object being closed, so the parent and children decide about
		// it; only direct children are asked.
		if (!iSelectable.canClose(iSelectable))
			return false;

		ISelectable parent = iSelectable.getISelectableParent();
		if (parent != null && !parent.canClose(iSelectable))
			return false;

		if (iSelectable.getISelectableComponents() != null) {
			for (ISelectable iSelectableItem : iSelectable.getISelectableComponents()) {
				if (iSelectableItem == null)
					continue;
				if (!iSelectableItem.canClose(iSelectable))
					return false;
			}
		}

		return true;
	}

	public static void requestClose(ISelectable iSelectable) {
		if (iSelectable == null)
			return;

		if (isClosing)
			return;

		if (!canClose(iSelectable)) {
			showCloseErrorMessage(iSelectable);
			return;
		}

		isClosing = true;
		// Children are notified depth-first before the object; requestCloseAux catches and prints
		// any Throwable, so one failing callback does not stop the others.
		requestCloseComponents(iSelectable);
		requestCloseAux(iSelectable);
		isClosing = false;
	}

	public static void showCloseErrorMessage(Component component) {

		// Nothing is shown until setCloseError has supplied a message; the object is then selected
		// before the error is sent through Execucao.
		String closeError = getCloseError();
		if (closeError == null || closeError.isEmpty())
			return;

		ISelectable iSelectable = null;
		if (component != null && component instanceof ISelectable)
			iSelectable = (ISelectable) component;

		select(iSelectable);
		Execucao.getExecucao().sendMensagem(component, LogEvent.TIPO_ERRO, "Fechamento Cancelado", closeError);
	}

	public static void showCloseErrorMessage(ISelectable iSelectable) {

		String closeError = getCloseError();
		if (closeError == null || closeError.isEmpty())
			return;

		Component component = null;
		if (iSelectable != null && iSelectable instanceof Component)
			component = (Component) iSelectable;

		select(iSelectable);
		Execucao.getExecucao().sendMensagem(component, LogEvent.TIPO_ERRO, "Fechamento Cancelado", closeError);
	}

	private static void requestCloseAux(ISelectable iSelectable) {
		try {
			iSelectable.wasRequestClose(iSelectable);
		} catch (Throwable throwable) {
			System.err.println("Erro ao executar o método requestCloseAux: " + throwable.getMessage());
		}
	}

	private static void requestCloseComponents(ISelectable iSelectable) {
		ISelectable[] iSelectableComponents = iSelectable.getISelectableComponents();
		if (iSelectableComponents == null)
			return;

		for (ISelectable iSelectableItem : iSelectableComponents) {
			if (iSelectableItem == null)
				continue;
			requestCloseComponents(iSelectableItem);
			requestCloseAux(iSelectableItem);
		}
	}

	private static String closeError;

	public static void setCloseError(String closeError) {
		SelectionManager.closeError = closeError;
	}

	public static String getCloseError() {
		return closeError;
	}

	public static interface SelectionListener extends EventListener {
		public void wasSelected(SelectionEvent e);

		public void wasUnSelected(SelectionEvent e);
	}

	public static class SelectionEvent extends EventObject {
		private static final long serialVersionUID = 1L;

		public SelectionEvent(ISelectable source) {
			super(source);
		}
	}

	/**
	 * Registration handle: objeto filters which objects it hears about, and isWasSelected picks
	 * selection or unselection events; removeSelectionListenerItem drops just this one.
	 */
	public static class SelectionListenerItem {
		public Object objeto;
		public SelectionListener selectionListener;
		public boolean isWasSelected;

		public SelectionListenerItem(Object objeto, SelectionListener selectionListener, boolean isWasSelected) {
			this.objeto = objeto;
			this.selectionListener = selectionListener;
			this.isWasSelected = isWasSelected;
		}
	}

	protected final static ArrayList<SelectionListenerItem> selectionListenerItems = new ArrayList<SelectionListenerItem>();

	public static void fireWasSelectedPerformed(ISelectable iSelectable) {
		SelectionEvent selectionEvent = new SelectionEvent(iSelectable);
		fireSelectionPerformed(iSelectable, selectionEvent, true);
	}

	public static void fireWasUnSelectedPerformed(ISelectable iSelectable) {
		SelectionEvent selectionEvent = new SelectionEvent(iSelectable);
		fireSelectionPerformed(iSelectable, selectionEvent, false);
	}

	public static void fireSelectionPerformed(ISelectable iSelectable, SelectionEvent e, boolean isWasSelected) {
		ArrayList<SelectionListenerItem> tmpSelectionListenerItems = new ArrayList<SelectionListenerItem>();
		// Matching listeners are copied under the class lock and called after it is released, so a
		// listener may add or remove listeners without blocking or disturbing this loop.
		synchronized (SelectionManager.class) {
		for (SelectionListenerItem selectionListenerItem : selectionListenerItems) {
			if (selectionListenerItem.isWasSelected != isWasSelected)
				continue;

			Class<?> objetoClass = null;
			if (selectionListenerItem.objeto instanceof Class<?>)
				objetoClass = (Class<?>) selectionListenerItem.objeto;

			// An item matches when objeto is null (every object), a Class the object is an
			// instance of, or the object itself; a registered class also matches instances of its
			// subclasses.
			if ((selectionListenerItem.objeto != null)
					&& ((objetoClass == null) || !objetoClass.isInstance(iSelectable))
					&& (selectionListenerItem.objeto != iSelectable))
				continue;
			tmpSelectionListenerItems.add(selectionListenerItem);
		}
		}

		for (SelectionListenerItem selectionListenerItem : tmpSelectionListenerItems) {
			if (isWasSelected)
				selectionListenerItem.selectionListener.wasSelected(e);
			else
				selectionListenerItem.selectionListener.wasUnSelected(e);
		}
	}

	public static synchronized SelectionListenerItem addSelectionListener(Object objeto,
			SelectionListener selectionListener, boolean isWasSelected) {
		SelectionListenerItem selectionListenerItem = new SelectionListenerItem(objeto, selectionListener,
				isWasSelected);
		selectionListenerItems.add(selectionListenerItem);
		return selectionListenerItem;
	}

	public static synchronized void removeSelectionListenerItem(SelectionListenerItem selectionListenerItem) {
		selectionListenerItems.remove(selectionListenerItem);
	}

	/**
	 * Drops every registration of this listener, compared by identity, whatever its filter or
	 * event kind.
	 */
	public static synchronized void removeSelectionListener(SelectionListener selectionListener) {
		Iterator<SelectionListenerItem> iterator = selectionListenerItems.iterator();
		while (iterator.hasNext()) {
			SelectionListenerItem selectionListenerItem = iterator.next();
			if (selectionListenerItem.selectionListener == selectionListener)
				iterator.remove();
		}
	}
}
