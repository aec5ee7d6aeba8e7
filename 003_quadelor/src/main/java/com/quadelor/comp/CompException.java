/*
 * Unchecked error describing a compiler failure tied to one field, to a set of fields, or to a
 * message alone; toString builds its text from whichever of these the constructor filled.
 */
package com.quadelor.comp;

import java.util.Iterator;
import java.util.TreeSet;

class CompException extends Error{
	private static final long serialVersionUID = 1L;
	SysCampoCompilador sysCampo;
	TreeSet<SysCampoCompilador> sysCampos;
	String mensagem;

	CompException(String mensagem){
		this.mensagem= mensagem;
	}

	CompException(TreeSet<SysCampoCompilador> sysCampos, String mensagem){
		this.sysCampos= sysCampos;
		this.mensagem= mensagem;
	}

	CompException(SysCampoCompilador sysCampo, String mensagem){
		this.sysCampo= sysCampo;
		this.mensagem= mensagem;
	}

	@Override
	public String toString(){
		if ((sysCampo != null) && (sysCampos == null) && (mensagem != null)){
			return "ERRO EM [" +sysCampo + " ] "+mensagem;
		}else if ((this.sysCampo == null) && (this.sysCampos != null)){
			// With a set of fields, each one is listed on its own indented line in the set's sort
			// order, followed by the message if there is one.
			String str= "OS CAMPOS: \n";
			Iterator<SysCampoCompilador> itUsedCampo= sysCampos.iterator();
			while (itUsedCampo.hasNext()){
				SysCampoCompilador sysCampo= itUsedCampo.next();
				str+= "  "+sysCampo+" \n";
			}
			if (mensagem != null) return str +" " + mensagem;
			return str;
		}else if (sysCampo != null){
			return "ERRO EM [" +sysCampo + "]";
		}else if (mensagem != null){
			return mensagem;
		}else{
			return "ERRO INDEFINIDO";
		}
	}
}
