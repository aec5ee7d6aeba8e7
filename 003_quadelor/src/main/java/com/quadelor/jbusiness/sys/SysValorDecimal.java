/*
 * Holds a field value as a BigDecimal for a record or filter and converts it between text forms:
 * the field's NumberFormat for display, US-locale text when loaded, and a plain literal for SQL.
 * setValorAux stores a new value, reports whether it changed and clears the cached resultado so
 * getResultado derives fresh text. setValorVlrAux sets the value and then overwrites that cache
 * with its own formatted or error text. cloneAux copies the field reference, value and cached text
 * into a new instance.
 */
package com.quadelor.jbusiness.sys;

import com.quadelor.jbusiness.uteis.Conversion;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public class SysValorDecimal extends SysValor {

	private BigDecimal valor;

	public SysValorDecimal() {
	}
	
	public SysValorDecimal(final SysCampoFormatado sysCampo, final SysRegistro sysRegistro) {
		super(sysCampo, sysRegistro);
	}

	public SysValorDecimal(final SysCampoFormatado sysCampo, final SysFiltro sysFiltro) {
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
		// Formats the double approximation of the value, so digits beyond double precision are not
		// shown.
		return numberFormat.format(valor.doubleValue());
	}

	@Override
	public String getValorStringSqlAux() {
		if (valor == null)
		{
			// A missing value becomes the unquoted SQL keyword rather than an empty string.
			return "null";
		}
		return valor.toString();
	}

	@Override
	protected void setValorVlrAux(final String valor, String resultado) {
		if (valor != null){
			// Input is parsed with US conventions, e.g. "1234.5" becomes BigDecimal 1234.5, while
			// resultado gets the field's own format of the same number.
			final Number number = Conversion.toNumber(valor, NumberFormat.getInstance(Locale.US));
			if (number != null){
				setValorAux(new BigDecimal(number.toString()));
				resultado = sysCampo.getNumberFormat().format(number);
			}else{
				setValorAux(null);
				resultado = "<ERR:"+valor+">";
			}
		}else{
			setValorAux(valor);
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
		if(valor instanceof BigDecimal) {
			// BigDecimal equality counts scale, so 1.0 replacing 1.00 is reported as a change.
			if(((BigDecimal)valor).equals(this.valor)) {
				return false;
			}
			this.valor = (BigDecimal)valor;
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
			// Parsed text re-enters through the BigDecimal branch so the same change test applies.
			return setValorAux(new BigDecimal(number.toString()));
		}
		this.valor = null;
		this.resultado = "<TIPO INCOMPATÍVEL>";
		return true;
	}

	@Override
	public void setResultado(final String valor) {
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
		// toPlainString avoids exponent notation, e.g. 1E+3 gives "1000".
		return this.valor.toPlainString();
	}

	@Override
	protected SysValorDecimal cloneAux() {
		final SysValorDecimal sysValorClone = new SysValorDecimal();
		sysValorClone.sysCampo = sysCampo;
		sysValorClone.valor = valor;
		sysValorClone.resultado = resultado;
		return sysValorClone;
	}

}
