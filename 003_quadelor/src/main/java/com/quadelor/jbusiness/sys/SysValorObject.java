/*
 * Holds an arbitrary object as a field value; byte arrays are deserialized through
 * Other.byteArrayToObject when possible. It has no real text or SQL form: display text is a fixed
 * placeholder and the SQL text is null. cloneAux copies the value reference, not the object
 * itself.
 */
package com.quadelor.jbusiness.sys;

import com.quadelor.jbusiness.uteis.Other;

public class SysValorObject extends SysValor {

	private Object valor;

	public SysValorObject(){
	}
	
	public SysValorObject(final SysCampoFormatado sysCampo, final SysRegistro sysRegistro) {
		super(sysCampo, sysRegistro);
	}

	public SysValorObject(final SysCampoFormatado sysCampo, final SysFiltro sysFiltro) {
		super(sysCampo, sysFiltro);
	}

	@Override
	protected void setValorVlrAux(final String value, final String resultado) {
		// Loading from text always clears the value and marks it incomplete, keeping only the
		// supplied result text.
		setValorAux(null);
		complete = false;
		this.resultado = resultado;
	}

	@Override
	protected boolean setValorAux(final Object valor) {
		if(valor == null) {
			if(this.valor == null) {
				return false;
			}else {
				this.valor = null;
				this.resultado = null;
				return true;
			}
		}
		if(valor instanceof byte[]) {
			// Falls back to the raw bytes when they cannot be deserialized
			this.valor = Other.byteArrayToObject((byte[])valor);
			if( this.valor == null) {
				this.valor = valor;
			}
			this.resultado = null;
			return true;
		}
		// Other non-null objects are stored as given and always reported as a change, with no
		// equality test.
		this.valor = valor;
		this.resultado = null;
		return true;
	}

	@Override
	public void setResultado(final String valor) {
		return;
	}
	
	@Override
	public String getResultado() {
		if( resultado != null ) {
			return resultado;
		}
		if(this.valor == null) {
			return null;
		}
		// A non-null value is shown only as a placeholder.
		return "<OBJETO>";
	}

	@Override
	public Object getValor() {
		return valor;
	}

	@Override
	public String getValorString() {
		return "<OBJETO>";
	}

	@Override
	public String getValorStringSqlAux() {
		return null;
	}

	@Override
	protected SysValorObject cloneAux() {
		final SysValorObject sysValorClone = new SysValorObject();
		sysValorClone.sysCampo = sysCampo;
		sysValorClone.valor = valor;
		sysValorClone.resultado = resultado;
		return sysValorClone;
	}

}
