package com.quadelor.jbusiness.uteis;

import java.util.EventListener;

/**
 * Listener for log messages; one call per message sent.
 */
public interface LogEventListener extends EventListener {

	/**
	 * This method is called whenever a log message is triggered
	 */
	void messageSent(final LogEvent event);

}
