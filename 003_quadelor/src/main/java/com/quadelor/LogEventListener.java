/*
 * Receives each LogEvent; Execucao.sendMensagem delivers here when a listener is set.
 */
package com.quadelor;

public interface LogEventListener
	extends java.util.EventListener
{
	public abstract void messageSent(LogEvent evento);
}
