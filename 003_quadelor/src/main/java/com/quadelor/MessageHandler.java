/*
 * Declares one text-message sink for each level: information, warning, error and debug.
 */
package com.quadelor;

public interface MessageHandler
{

	public void enviaMensagemInformacao(String mensagem);

	public void enviaMensagemAviso(String mensagem);

	public void enviaMensagemErro(String mensagem);

	public void enviaMensagemDebug(String mensagem);
}
