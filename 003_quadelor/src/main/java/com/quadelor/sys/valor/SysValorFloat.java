/*
 * Stores a Double for a floating-point field, shown with the field's NumberFormat and written to
 * SQL with Double.toString. setValorAux accepts Float, Double and text in the field's format.
 * setValorVlrAux parses text in US notation and stores a formatted resultado next to the value.
 */
package com.quadelor.sys.valor;

import com.quadelor.Conversion;
import com.quadelor.sys.campo.SysCampoFormatado;
import com.quadelor.sys.filtro.SysFiltro;

import java.text.NumberFormat;
import java.util.Locale;

public class SysValorFloat extends SysValor {

    /**
     * Double.equals compares bit patterns, so 0.0 and -0.0 count as different values and NaN
     * equals NaN.
     */
    private Double valor;

    public SysValorFloat() {
    }

    public SysValorFloat(SysCampoFormatado sysCampo, SysRegistro sysRegistro) {
        super(sysCampo, sysRegistro);
    }

    public SysValorFloat(SysCampoFormatado sysCampo, SysFiltro sysFiltro) {
        super(sysCampo, sysFiltro);
    }

    @Override
    public Object getValor() {
        return valor;
    }

    @Override
    public String getValorString() {
        if (valor == null) {
            return "";
        }
        NumberFormat numberFormat = sysCampo.getNumberFormat();
        return numberFormat.format(valor);
    }

    @Override
    public String getValorStringSqlAux() {
        if (valor == null) {
            // Returns Java null, not the text NULL, when there is no value.
            return null;
        }
        return valor.toString();
    }

    @Override
    protected void setValorVlrAux(String valor, String resultado) {
        if (valor != null && valor instanceof String) {
            NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
            // Incoming text uses US separators, and the parsed number is reformatted with the
            // field's NumberFormat to build resultado.
            Number number = Conversion.toNumber(valor, numberFormat);
            if (number != null) {
                Double numberFloat = number.doubleValue();
                this.setValorAux(numberFloat);
                resultado = this.sysCampo.getNumberFormat().format(numberFloat);
            } else {
                // When parsing fails, the previous value stays as it was and only resultado
                // carries the error marker.
                resultado = "<ERR:" + valor + ">";
            }
        } else {
            this.setValorAux(valor);
        }
        this.complete = true;
        // Written after setValorAux, which clears resultado, so the formatted text or error marker
        // survives.
        this.resultado = resultado;
    }

    @Override
    protected boolean setValorAux(Object valor) {
        this.resultado = null;
        if (valor == null) {
            if (this.valor == null) {
                return false;
            } else {
                this.valor = null;
                return true;
            }
        }
        if (valor instanceof Float) {
            // A Float is widened to double, e.g. 0.1f becomes 0.10000000149011612, and that
            // widened value is what gets compared and stored.
            if (((Double) (double) ((Float) valor)).equals(this.valor)) {
                return false;
            }
            this.valor = (Double) (double) ((Float) valor);
            return true;
        }
        if (valor instanceof Double) {
            if (((Double) valor).equals(this.valor)) {
                return false;
            }
            this.valor = (Double) valor;
            return true;
        }
        if (valor instanceof String) {
            if (((String) valor).isEmpty()) {
                if (this.valor == null) {
                    return false;
                } else {
                    this.valor = null;
                    return true;
                }
            }
            Number number;
            // Text here is read with the field's NumberFormat, not the US format used by
            // setValorVlrAux.
            number = Conversion.toNumber((String) valor, this.sysCampo.getNumberFormat());
            if (number == null) {
                return false;
            }
            return this.setValorAux(number.doubleValue());
        }
        // Integer and other non-floating types are rejected: the value is cleared and getResultado
        // returns the marker.
        this.valor = null;
        this.resultado = "<TIPO INCOMPATÍVEL>";
        return true;
    }

    @Override
    public void setResultado(String valor) {
    }

    @Override
    public String getResultado() {
        if (resultado != null) {
            return resultado;
        }
        if (valor == null) {
            return null;
        }
        // Double.toString can use exponent form, e.g. 1.0E7 for ten million.
        return valor.toString();
    }

    @Override
    protected SysValorFloat cloneAux() {
        SysValorFloat sysValorClone = new SysValorFloat();
        sysValorClone.sysCampo = this.sysCampo;
        sysValorClone.valor = this.valor;
        sysValorClone.resultado = this.resultado;
        return sysValorClone;
    }

}
