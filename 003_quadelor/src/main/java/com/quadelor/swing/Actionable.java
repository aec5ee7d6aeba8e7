/*
 * Holds one shared, static list of registrations that pair a match key with an ActionListener, and
 * turns a call to fireActionPerformed into an ActionEvent sent to every matching listener. Adding,
 * removing and matching all lock the Actionable class. Listeners are called after that lock is
 * released.
 */
package com.quadelor.swing;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.Iterator;

public class Actionable {

	/**
	 * Shared by all callers. Every access to it locks the Actionable class.
	 */
	protected static final ArrayList<ActionListenerItem> actionListenerItems = new ArrayList<ActionListenerItem>();

	/**
	 * A null objeto makes the listener receive every fired action; a Class object matches
	 * instances of that class.
	 */
	public static synchronized ActionListenerItem addActionListener(Object objeto, ActionListener actionListener) {
		ActionListenerItem actionListenerItem = new ActionListenerItem(objeto, actionListener);
		actionListenerItems.add(actionListenerItem);
		return actionListenerItem;
	}

	public static synchronized void removeActionListenerItem(ActionListenerItem actionListenerItem) {
		actionListenerItems.remove(actionListenerItem);
	}

	/**
	 * Compares by identity and removes every registration of this listener, whatever its key.
	 */
	public static synchronized void removeActionListener(ActionListener actionListener) {
		Iterator<ActionListenerItem> iterator = actionListenerItems.iterator();
		while (iterator.hasNext()) {
			ActionListenerItem actionListenerItem = iterator.next();
			if (actionListenerItem.actionListener == actionListener) {
				iterator.remove();
			}
		}
	}

	/**
	 * objeto is matched against the registered keys, while obj becomes the event source. The
	 * modifiers are copied from the event being dispatched when it is an input or action event,
	 * and are 0 otherwise.
	 */
	public static void fireActionPerformed(Object objeto,Object obj, String comando) {
		int modifiers = 0;
		AWTEvent currentEvent = EventQueue.getCurrentEvent();
		if (currentEvent instanceof InputEvent) {
			modifiers = ((InputEvent) currentEvent).getModifiers();
		} else if (currentEvent instanceof ActionEvent) {
			modifiers = ((ActionEvent) currentEvent).getModifiers();
		}
		ActionEvent e = new ActionEvent(obj, ActionEvent.ACTION_PERFORMED, comando, EventQueue.getMostRecentEventTime(), modifiers);

		// Matching listeners are copied under the lock and called afterwards. Listeners that
		// register or unregister during dispatch then do not disturb the loop, and they run
		// without holding the lock.
		ArrayList<ActionListenerItem> tmpActionListenerItems = new ArrayList<ActionListenerItem>();

		synchronized (Actionable.class) {
		for (ActionListenerItem actionListenerItem : actionListenerItems) {
			if (actionListenerItem.objeto == null) {
				tmpActionListenerItems.add(actionListenerItem);
			} else if (actionListenerItem.objeto == objeto) {
				tmpActionListenerItems.add(actionListenerItem);
			} else if (actionListenerItem.objeto instanceof Class<?>) {
				Class<?> objetoClass = (Class<?>) actionListenerItem.objeto;
				if (objetoClass.isInstance(objeto)) {
					tmpActionListenerItems.add(actionListenerItem);
				}
			}
		}
		}

		for (ActionListenerItem actionListenerItem : tmpActionListenerItems) {
			actionListenerItem.actionListener.actionPerformed(e);
		}
	}

	/**
	 * One registration: a match key, which may be null, plus the listener to call.
	 */
	public static class ActionListenerItem {
		public Object objeto;
		public ActionListener actionListener;

		public ActionListenerItem(Object objeto, ActionListener actionListener) {
			if (objeto == null) {
				this.objeto = null;
			} else {
				this.objeto = objeto;
			}
			this.actionListener = actionListener;
		}
	}
}
