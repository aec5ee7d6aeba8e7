/*
 * Callback for persisting one scheduler item together with its scheduler model; implementations
 * must be Serializable.
 */
package com.quadelor.jbusiness.gui.formScheduler;

import java.io.Serializable;

public interface SchedulerItemSaver extends Serializable {
	public boolean saveSchedulerItem(SchedulerModel<?>					model
			,						SchedulerItem	schedulerItem)	;
}
