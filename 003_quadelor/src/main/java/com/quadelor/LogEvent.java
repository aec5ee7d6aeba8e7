/*
 * Carries one log message (type code, title and text) together with its source object, as a
 * standard EventObject.
 */
package com.quadelor;

public class LogEvent
	extends java.util.EventObject
{
	private static final long serialVersionUID = 0x01L;

	/**
	 * The four type codes are distinct powers of two; the two-argument constructor stores 0, which
	 * matches none of them.
	 */
	public static final int TIPO_INFORMACAO = 1;
	public static final int TIPO_AVISO = 2;
	public static final int TIPO_ERRO = 4;
	public static final int TIPO_DEBUG = 8;

	int tipoMensagem;
	String titulo;
	String mensagem;

	public LogEvent(Object source, String mensagem) {
		this(source, 0, null, mensagem);
	}

	public LogEvent(Object source, int tipoMensagem, String titulo, String mensagem) {
		super(source);
		this.tipoMensagem = tipoMensagem;
		this.titulo = titulo;
		this.mensagem = mensagem;
	}

	public String getMensagem() {
		return mensagem;
	}
}
