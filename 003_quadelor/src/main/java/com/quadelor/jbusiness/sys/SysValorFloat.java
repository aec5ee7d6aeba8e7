/*
 * Holds a field value as a Float, parsed from US-locale text when loaded or from the field's
 * NumberFormat when set as a string, and rendered back through that format. setValorAux returns
 * whether the stored value changed and clears the cached resultado when it does. setValorVlrAux
 * then stores its own formatted or error text in that cache, which getResultado returns before
 * anything derived from the value.
 */
package com.quadelor.jbusiness.sys;

import com.quadelor.jbusiness.uteis.Conversion;

import java.text.NumberFormat;
import java.util.Locale;

public class SysValorFloat extends SysValor {

	private Float valor;

	public SysValorFloat(){
	}
	public SysValorFloat(final SysCampoFormatado sysCampo, final SysRegistro sysRegistro) {
		super(sysCampo, sysRegistro);
	}
	public SysValorFloat(final SysCampoFormatado sysCampo, final SysFiltro sysFiltro) {
		super(sysCampo, sysFiltro);
	}

	@Override
	public Object getValor() {
		return valor;
	}

	@Override
	public String getValorString() {
		if (valor == null){
			return "";
		}
		final NumberFormat numberFormat = sysCampo.getNumberFormat();
		return numberFormat.format(valor);
	}
	
	@Override
	public String getValorStringSqlAux() {
		if (valor == null){
			// A missing value yields a Java null here, not SQL text.
			return null;
		}
		return valor.toString();
	}
	
	@Override
	protected void setValorVlrAux(final String value, String resultado) {
		if (value != null && value instanceof String){
			final Number number = Conversion.toNumber(value, NumberFormat.getInstance(Locale.US));
			if (number != null){
				// Narrowing to float keeps only float precision, e.g. a parsed 0.1 is stored as
				// the nearest float.
				final Float numberFloat = number.floatValue();
				setValorAux(numberFloat);
				resultado = sysCampo.getNumberFormat().format(numberFloat);
			}else{
				// When parsing fails the previously stored value is left in place and only the
				// error text is set.
				resultado = "<ERR:"+value+">";
			}
		}else{
			setValorAux(value);
		}
		complete = true;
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
		if(valor instanceof Float) {
			// Float.equals compares bit patterns, so NaN equals NaN while 0.0f and -0.0f count as
			// different.
			if(((Float)valor).equals(this.valor)) {
				return false;
			}
			this.valor = (Float)valor;
			this.resultado = null;
			return true;
		}
		if(valor instanceof String) {
			if(((String)valor).isEmpty()) {
				if(this.valor == null) {
					return false;
				}else {
					this.valor = null;
					this.resultado = null;
					return true;
				}
			}
			final Number number = Conversion.toNumber((String)valor, sysCampo.getNumberFormat());
			if(number == null) {
				return false;
			}
			// Autoboxes to Float and re-enters, reusing the Float change test.
			return setValorAux(number.floatValue());
		}
		this.valor = null;
		this.resultado = "<TIPO INCOMPATÍVEL>";
		return true;
	}

	@Override
	public void setResultado(final String valor){
		// Ignores the argument; display text comes from the stored value or from setValorVlrAux.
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
		// Without cached text the result is Float.toString, e.g. 2.5f gives "2.5", not the field
		// format.
		return this.valor.toString();
	}

	@Override
	protected SysValorFloat cloneAux() {
		final SysValorFloat sysValorClone = new SysValorFloat();
		sysValorClone.sysCampo = sysCampo;
		sysValorClone.valor = valor;
		sysValorClone.resultado = resultado;
		return sysValorClone;
	}

}
