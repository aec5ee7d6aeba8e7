/*
 * Checked exception that pairs an error message with the source and the parser token where a
 * problem was found; toString turns whichever of the three are present into one line of error text
 * beginning with ERRO EM.
 */
package com.quadelor.comp;

import com.quadelor.parsers.mssql.Token;

public class CompCodigoException extends Exception{
	private static final long serialVersionUID = 1L;
	public ISource source;
	public String mensagem;
	Token token;

	public CompCodigoException(ISource source, String mensagem, Token token) {
		super();
		this.source= source;
		this.mensagem= mensagem;
		this.token= token;
	}

	@Override
	public String toString() {
		if ((source != null) && (token != null) && (mensagem != null))  {
			return "ERRO EM [" +source +  ", " + token.beginLine + "," + token.beginColumn  + " | " + token.image + " ] " + mensagem;
		}else if ((source != null) && (mensagem != null))  {
			return "ERRO EM [" +source + " ] " + mensagem;
		}else if ((token != null) && (mensagem != null))  {
			return "ERRO EM [" + token.beginLine + "," + token.beginColumn  + " | " + token.image + " ] " + mensagem;
		}else if ((source != null) && (token != null)) {
			return "ERRO EM [" + source +  ", " + token.beginLine + "," + token.beginColumn  + " | " + token.image + " ]";
		}else if (source != null) {
			return "ERRO EM [" + source + "]" ;
		}else if (token != null) {
			return   "ERRO EM [" + token.beginLine + "," + token.beginColumn  + " | " + token.image + " ]" ;
		}else if (mensagem != null){
			return  "ERRO EM [<INDEFINIDO>] "+ mensagem;
		}else{
			return "ERRO INDEFINIDO" ;
		}
	}
}
