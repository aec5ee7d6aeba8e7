/*
 * Checked exception for compilation errors that records where the error arose (an ISource and a
 * parser Token) and a message, any of which may be null. toString picks one of eight formats
 * depending on which of the three are set, so callers can raise it with partial information.
 */
package com.quadelor.jbusiness.database;

import com.quadelor.jbusiness.database.mssql.comp.parser.Token;

public class CompCodigoException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ISource source = null;
	public String mensagem = null;
	Token token = null;

	public CompCodigoException(ISource source, String mensagem, Token token)
	{
		this.source = source;
		this.mensagem = mensagem;
		this.token = token;
	}

	public String toString()
	{
		// Most specific case first: with all three set the text reads like "ERRO EM [src, 3,7 |
		// foo ] msg"; each later branch drops whichever part is null.
		if (this.source != null && this.token != null && this.mensagem != null)
			return "ERRO EM [" + this.source + ", " + this.token.beginLine + "," + this.token.beginColumn + " | " + this.token.image + " ] " + this.mensagem;
		
		if (this.source != null && this.mensagem != null)
			return "ERRO EM [" + this.source  + " ] " + this.mensagem;
		
		if (this.token != null && this.mensagem != null)
			return "ERRO EM [" + this.token.beginLine + "," + this.token.beginColumn + " | " + this.token.image + " ] " + this.mensagem;
		
		if (this.source != null && this.token != null)
			return "ERRO EM [" + this.source + ", " + this.token.beginLine + "," + this.token.beginColumn + " | " + this.token.image + " ]";
		
		if (this.source != null)
			return "ERRO EM [" + this.source + "]";
		
		if (this.token != null)
			return "ERRO EM [" + this.token.beginLine + "," + this.token.beginColumn + " | " + this.token.image + " ]";
		
		if (this.mensagem != null)
			return "ERRO EM [<INDEFINIDO>] " + this.mensagem;
		
		return "ERRO INDEFINIDO";
	}
}
