/*
 * Event listener callback taking a SchedulerEvent and returning a boolean.
 */
package com.quadelor.jbusiness.gui.formScheduler;

import java.util.EventListener;

public interface SchedulerListener extends EventListener {

    boolean schedulerChanged(SchedulerEvent event);

}
