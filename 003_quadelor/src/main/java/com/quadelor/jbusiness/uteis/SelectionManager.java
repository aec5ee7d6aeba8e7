/*
 * Tracks the current selection per concrete class of ISelectable, holding weak references so
 * selected items can still be collected. Selecting an item also selects its nested components
 * first and then its chain of parents; each change notifies the previous holder of that class and
 * the registered SelectionListeners. Closing asks the item, its parent and its direct components
 * through canClose, then calls wasRequestClose on nested components before the item itself.
 * Listener targets follow the same rules as Actionable: null, a specific object, or a Class.
 */
package com.quadelor.jbusiness.uteis;

import com.quadelor.jbusiness.gui.ISelectable;
import com.quadelor.jbusiness.gui.JOptionPane;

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
	 * Keyed by exact runtime class, so a subclass and its superclass each keep their own
	 * selection, one entry per class.
	 */
	public static final Map<Class<?>, WeakReference<ISelectable>> selecteds = new HashMap<Class<?>, WeakReference<ISelectable>>();
	
	/**
	 * Reentrancy guard: a select triggered from a wasSelected callback or listener returns at
	 * once.
	 */
	private static boolean isSelecting = false;
	
	private static boolean isClosing = false;
	/**
	 * Per-call sets that keep an item from being notified twice when it is reached both as a
	 * component and as a parent; cleared in the finally block of select.
	 */
	private static final HashSet<Object> wasSelected = new HashSet<Object>();
	private static final HashSet<Object> wasUnselected = new HashSet<Object>();
	private static final String WAS_SELECTED = "WAS_SELECTED";
	
	private static boolean debug = false;
	
	public static void select(final ISelectable iSelectable) {
		if( iSelectable == null ) {
			return;
		}
		if( isSelecting ) {
			return;
		}
		isSelecting = true;
		try {
		if( debug ) {
			Debug.debug(new Throwable(), "SELECT CHAMADO ************** ", 10);
		}
		// Order is descendants depth first, then the item, then ancestors upward, so the item ends
		// as the selection for its class after its components.
		selectComponents(iSelectable);
		selectAux(iSelectable);
		selectParent(iSelectable);
		} finally {
		wasSelected.clear();
		wasUnselected.clear();
		isSelecting = false;
		}
	}
	
	private static void selectAux(final ISelectable selected) {
		if( selected == null ) {
			return;
		}
		// The local flag marks whether a new selection happened here; the static flag of the same
		// name decides whether it is logged.
		boolean debug = false;
		final ISelectable unSelected = getSelected(selected.getClass());
		if( unSelected != null ) {
			if( unSelected != selected ) {
				if( wasUnselected.contains(unSelected) == false ) {
					// The new item's class is also the old item's key, so this drops the old
					// entry; the new item is put back just below.
					selecteds.remove(selected.getClass());
					fireWasUnSelectedPerformed(unSelected);
					wasUnselected.add(unSelected);
					unSelected.wasUnSelected();
				}
			}
		}
		// Example: if A has a component B of the same class, B is put first, then selecting A
		// finds B, unselects it and replaces the entry with A.
		if( wasSelected.contains( selected ) == false ) {
			selecteds.put(selected.getClass(), new WeakReference<ISelectable>(selected));
			fireWasSelectedPerformed(selected);
			wasSelected.add(selected);
			selected.wasSelected();
			debug = true;
		}
		if( debug && SelectionManager.debug ) {
			String mensagem = new StringBuilder().append("SELECIONADO: (").append(selected.getClass().getName()).append(") ").toString();
			if( selected instanceof Component ) {
				mensagem = new StringBuilder().append(mensagem).append( ((Component)selected).getName() ).toString();
			}else {
				mensagem = new StringBuilder().append(mensagem).append(selected.toString()).toString();
			}
			mensagem = new StringBuilder().append(mensagem).append("").toString();
			Debug.debug(new Throwable(), mensagem);
		}
	}
	
	private static void selectParent(final ISelectable iSelectable) {
		// Walks up to the root, selecting each ancestor in turn.
		ISelectable parent = iSelectable.getISelectableParent();
		if( parent == null ) {
			return;
		}
		selectAux(parent);
		selectParent(parent);
	}
	
	private static void selectComponents(final ISelectable iSelectable) {
		if( iSelectable == null ) {
			return;
		}
		if( iSelectable.getISelectableComponents() == null ) {
			return;
		}
		for( ISelectable iSelectableItem : iSelectable.getISelectableComponents() ) {
			selectComponents(iSelectableItem);
			selectAux(iSelectableItem);
		}
	}
	
	public static void unSelect(final ISelectable iSelectable) {
		if( iSelectable == null ) {
			return;
		}
		// Only the item currently selected for its class is unselected; any other item is ignored.
		if( getSelected(iSelectable.getClass()) != iSelectable ) {
			return;
		}
		ISelectable selected = getSelected(iSelectable.getClass());
		if( iSelectable == selected ) {
			// Fui selecionado, então me deselecionar
			if( iSelectable.getISelectableComponents() != null ) {
				for( ISelectable iSelectableItem : iSelectable.getISelectableComponents() ) {
					unSelect(iSelectableItem);
				}
			}
			selecteds.remove(iSelectable.getClass());
			fireWasUnSelectedPerformed(iSelectable);
			// Unselection continues upward only while each parent is still the selection for its
			// class.
			unSelect(iSelectable.getISelectableParent());
		}
	}
	
	public static ISelectable getSelected(final Class<?> _class) {
		if( selecteds.containsKey( _class ) == false ) {
			return null;
		}
		// get() returns null once the item has been garbage collected, though its key stays in the
		// map.
		ISelectable iSelectable = selecteds.get(_class).get();
		return iSelectable;
	}
	
	public static boolean canClose(final ISelectable iSelectable) {
		if( iSelectable == null ) {
			return false;
		}
		// Each check receives the item being closed, so a parent or component can veto it; only
		// direct components are asked, not deeper ones.
		if( iSelectable.canClose(iSelectable) == false ) {
			return false;
		}
		ISelectable parent = iSelectable.getISelectableParent();
		if( parent != null ) {
			if( parent.canClose(iSelectable) == false ) {
				return false;
			}
		}
		if( iSelectable.getISelectableComponents() == null ) {
			return true;
		}
		for( ISelectable iSelectableItem : iSelectable.getISelectableComponents() ) {
			if( iSelectableItem == null ) {
				continue;
			}
			if( iSelectableItem.canClose(iSelectable) == false ) {
				return false;
			}
		}
		return true;
	}
	
	public static void requestClose(final ISelectable iSelectable) {
		if( iSelectable == null ) {
			return;
		}
		// Stops close requests issued from within wasRequestClose callbacks.
		if( isClosing ) {
			return;
		}
		// On a veto the closeError text is shown after selecting the item; nothing is shown when
		// that text is null or empty.
		if( canClose(iSelectable) == false ) {
			showCloseErrorMessage(iSelectable);
			return;
		}
		isClosing = true;
		requestCloseComponents(iSelectable);
		requestCloseAux(iSelectable);
		isClosing = false;
	}
	
	public static void showCloseErrorMessage(final Component component) {
		String closeError = getCloseError();
		if( closeError == null || closeError.isEmpty() ) {
			return;
		}
		ISelectable iSelectable = null;
		if( component != null && component instanceof ISelectable ) {
			iSelectable = (ISelectable)component;
		}
		// The item is selected before the dialog, so listeners see it as current while the message
		// is shown.
		select( iSelectable );
		JOptionPane.showMessageDialog(component, closeError, "Fechamento Cancelado", 0);
	}
	
	public static void showCloseErrorMessage(final ISelectable iSelectable) {
		String closeError = getCloseError();
		if( closeError == null || closeError.isEmpty() ) {
			return;
		}
		Component component = null;
		if( iSelectable != null && iSelectable instanceof Component ) {
			component = (Component)iSelectable;
		}
		select( iSelectable );
		JOptionPane.showMessageDialog(component, closeError, "Fechamento Cancelado", 0);
	}
	
	private static void requestCloseAux(final ISelectable iSelectable) {
		try {
			// Errors from one close handler are printed to stderr and do not stop the remaining
			// components from being asked to close.
			iSelectable.wasRequestClose(iSelectable);
		}catch(Throwable throwable) {
			System.err.println(new StringBuilder().append("Erro ao executar o método requestCloseAux: ").append(throwable.getMessage()).toString());
		}
	}
	
	private static void requestCloseComponents(final ISelectable iSelectable) {
		final ISelectable[] iSelectableComponents = iSelectable.getISelectableComponents();
		if( iSelectableComponents == null ) {
			return;
		}
		for( final ISelectable iSelectableItem : iSelectableComponents ) {
			if( iSelectableItem == null ) {
				continue;
			}
			// Post-order: deeper components receive wasRequestClose before their container.
			requestCloseComponents(iSelectableItem);
			requestCloseAux(iSelectableItem);
		}
	}
	
	/**
	 * Shared message shown when a close is vetoed; null or empty disables the dialog.
	 */
	private static String closeError;
	public static void setCloseError(final String closeError) {
		SelectionManager.closeError = closeError;
	}
	public static String getCloseError() {
		return closeError;
	}
	
	// selection event
	
	public static class SelectionEvent extends EventObject{
		private static final long serialVersionUID = 1L;
		public SelectionEvent(ISelectable source) {
			super(source);
		}
	}
	
	public static interface SelectionListener extends EventListener {
		public void wasSelected(final SelectionEvent e);
		public void wasUnSelected(final SelectionEvent e);
	}
	
	public static class SelectionListenerItem {
		public Object objeto;
		public SelectionListener selectionListener;
		/**
		 * true registers for wasSelected events, false for wasUnSelected events.
		 */
		public boolean isWasSelected;
		
		public SelectionListenerItem(final Object objeto, final SelectionListener selectionListener, final boolean isWasSelected) {
			this.objeto = objeto;
			this.selectionListener = selectionListener;
			this.isWasSelected = isWasSelected;
		}
	}
	
	protected static final ArrayList<SelectionListenerItem> selectionListenerItems = new ArrayList<SelectionListenerItem>();

	public static void fireWasSelectedPerformed(ISelectable iSelectable){
		final SelectionEvent e = new SelectionEvent(iSelectable);
		fireSelectionPerformed(iSelectable, e, true);
	}
	
	public static void fireWasUnSelectedPerformed(ISelectable iSelectable){
		final SelectionEvent e = new SelectionEvent(iSelectable);
		fireSelectionPerformed(iSelectable, e, false);
	}
	
	public static void fireSelectionPerformed(final ISelectable iSelectable, final SelectionEvent e, final boolean isWasSelected) {
		ArrayList<SelectionListenerItem> tmpSelectionListenerItems = new ArrayList<SelectionListenerItem>();
		// Matches are copied under the class lock and called after it is released, as in
		// Actionable, so listeners may register or remove others during notification.
		synchronized (SelectionManager.class) {
		for(SelectionListenerItem selectionListenerItem : selectionListenerItems) {
			if( selectionListenerItem.isWasSelected != isWasSelected  ) {
				continue;
			}
			Class<?> objetoClass = null;
			if( selectionListenerItem.objeto instanceof Class<?> ) {
				objetoClass = (Class<?>)selectionListenerItem.objeto;
			}
			if( selectionListenerItem.objeto == null ||
					(objetoClass != null && objetoClass.isInstance(iSelectable) ) ||
					selectionListenerItem.objeto == iSelectable ) {
				tmpSelectionListenerItems.add(selectionListenerItem);
			}
		}
		}
		for(SelectionListenerItem selectionListenerItem : tmpSelectionListenerItems) {
			if (isWasSelected) {
				selectionListenerItem.selectionListener.wasSelected(e);
			} else {
				selectionListenerItem.selectionListener.wasUnSelected(e);
			}
		}
	}

	public static synchronized SelectionListenerItem addSelectionListener(final Object objeto, final SelectionListener selectionListener, final boolean isWasSelected) {
		SelectionListenerItem selectionListenerItem = new SelectionListenerItem(objeto, selectionListener, isWasSelected);
		selectionListenerItems.add(selectionListenerItem);
		return selectionListenerItem;
	}
	
	/**
	 * SelectionListenerItem does not override equals, so this removes exactly the handle returned
	 * by addSelectionListener.
	 */
	public static synchronized void removeSelectionListenerItem(final SelectionListenerItem selectionListenerItem) {
		selectionListenerItems.remove(selectionListenerItem);
	}
	
	public static synchronized void removeSelectionListener(final SelectionListener selectionListener) {
		Iterator<SelectionListenerItem> iterator = selectionListenerItems.iterator();
		while( iterator.hasNext() ){
			SelectionListenerItem selectionListenerItem = iterator.next();
			// Identity comparison; removes this listener for both event kinds and every target.
			if(selectionListenerItem.selectionListener == selectionListener) {
				iterator.remove();
			}
		}
	}
	
}
