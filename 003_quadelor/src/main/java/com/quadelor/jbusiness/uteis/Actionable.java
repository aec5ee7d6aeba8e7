/*
 * Keeps a shared registry of action listeners, each tied to a target: null for all targets, one
 * specific object, or a Class matching its instances. Registration and removal are static
 * synchronized methods on the class lock. fireActionPerformed builds one ActionEvent carrying the
 * modifiers of the AWT event being dispatched, collects matching listeners under that lock, and
 * calls them after releasing it.
 */
package com.quadelor.jbusiness.uteis;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.Iterator;

public class Actionable {
	
	public static class ActionListenerItem{
		public Object objeto;
		public ActionListener actionListener;
		
		public ActionListenerItem(final Object objeto, final ActionListener actionListener) {
			if(objeto == null){
				this.objeto = null;
			}else {
				this.objeto = objeto;
			}
			this.actionListener = actionListener;
		}
	}
	
	/**
	 * Guarded by the Actionable class lock; every access shown either is a static synchronized
	 * method or holds that lock.
	 */
	protected static final ArrayList<ActionListenerItem> actionListenerItems = new ArrayList<ActionListenerItem>();

	public static synchronized ActionListenerItem addActionListener(final Object objeto, final ActionListener actionListener) {
		ActionListenerItem actionListenerItem = new ActionListenerItem(objeto, actionListener);
		actionListenerItems.add(actionListenerItem);
		return actionListenerItem;
	}
	
	public static synchronized void removeActionListenerItem(final ActionListenerItem actionListenerItem) {
		// ActionListenerItem does not override equals, so this removes exactly the handle returned
		// by addActionListener.
		actionListenerItems.remove(actionListenerItem);
	}
	
	public static synchronized void removeActionListener(final ActionListener actionListener) {
		Iterator<ActionListenerItem> iterator = actionListenerItems.iterator();
		while( iterator.hasNext() ){
			ActionListenerItem actionListenerItem = iterator.next();
			// Identity comparison; removes every registration of this listener, whatever its
			// target.
			if(actionListenerItem.actionListener == actionListener) {
				iterator.remove();
			}
		}
	}
	
	/**
	 * objeto selects the listeners, while objParam becomes the event source, so the two may
	 * differ.
	 */
	public static void fireActionPerformed(final Object objeto, final Object objParam, final String comando) {
		int modifiers = 0;
		// Outside event dispatch there is no current event and the modifiers stay 0.
		AWTEvent currentEvent = EventQueue.getCurrentEvent();
		if (currentEvent instanceof InputEvent) {
			modifiers = ((InputEvent) currentEvent).getModifiers();
		} else if (currentEvent instanceof ActionEvent) {
			modifiers = ((ActionEvent) currentEvent).getModifiers();
		}
		ActionEvent e = 
				new ActionEvent(objParam, ActionEvent.ACTION_PERFORMED, 
						comando,
						EventQueue.getMostRecentEventTime(),
						modifiers);
		
		// A listener matches when it has no target, the same target, or a class the target is an instance of
		ArrayList<ActionListenerItem> tmpActionListenerItems = new ArrayList<ActionListenerItem>();
		// Copying matches under the lock and calling them afterwards lets listeners add or remove
		// registrations during the call without a ConcurrentModificationException.
		synchronized (Actionable.class) {
		for(ActionListenerItem actionListenerItem : actionListenerItems) {
			
			if(actionListenerItem.objeto == null) {
				tmpActionListenerItems.add(actionListenerItem);
				continue;
			}
			
			if(actionListenerItem.objeto == objeto) {
				tmpActionListenerItems.add(actionListenerItem);
				continue;
			}
			
			// A non-Class target that is not the same object never matches, even when it is equal.
			if(!(actionListenerItem.objeto instanceof Class<?>)) {
				continue;
			}
			Class<?> objetoClass = (Class<?>)actionListenerItem.objeto;
			if(objetoClass.isInstance(objeto)) {
				tmpActionListenerItems.add(actionListenerItem);
			}
			
		}
		}
		for(ActionListenerItem actionListenerItem : tmpActionListenerItems) {
			actionListenerItem.actionListener.actionPerformed(e);
		}
	}

}
