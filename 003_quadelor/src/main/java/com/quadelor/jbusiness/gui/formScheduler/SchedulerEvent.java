/*
 * Reports a change in a SchedulerModel, which is the event's source: the kind of change, the
 * affected item when there is one, and optional old and new values. SchedulerBody.schedulerChanged
 * branches on the type and reads the item for removal events.
 */
package com.quadelor.jbusiness.gui.formScheduler;

import java.util.EventObject;

public class SchedulerEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	protected SchedulerEventType schedulerEventType;
	protected SchedulerItem schedulerItem;
	protected Object oldValor;
	protected Object newValor;

	public SchedulerEvent(SchedulerModel<?> source, SchedulerEventType schedulerEventType) {
		// The item stays null.
		this(source, schedulerEventType, null);
	}

	public SchedulerEvent(SchedulerModel<?> source, SchedulerEventType schedulerEventType, SchedulerItem schedulerItem) {
		super(source);
		this.schedulerEventType = schedulerEventType;
		this.schedulerItem = schedulerItem;
	}

	/**
	 * Only this constructor sets oldValor and newValor; the others leave them null.
	 */
	public SchedulerEvent(SchedulerModel<?> source, SchedulerEventType schedulerEventType, SchedulerItem schedulerItem, Object oldValor, Object newValor) {
		super(source);
		this.schedulerEventType = schedulerEventType;
		this.schedulerItem = schedulerItem;
		this.oldValor = oldValor;
		this.newValor = newValor;
	}

	public SchedulerItem getSchedulerItem() {
		return schedulerItem;
	}

	public SchedulerEventType getSchedulerEventType() {
		return schedulerEventType;
	}

	@Override
	public String toString() {
		// Prints type, source, item and both values in a fixed order, with null for unset fields.
		return new StringBuilder()
			.append("SchedulerEvent[")
			.append(schedulerEventType).append(", ")
			.append(source).append(", ")
			.append(schedulerItem).append(", ")
			.append(oldValor).append(", ")
			.append(newValor).append("]")
			.toString();
	}
}
