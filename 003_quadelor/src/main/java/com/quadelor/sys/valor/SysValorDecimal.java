/*
 * Holds a BigDecimal for a numeric field. Display uses the field's NumberFormat, SQL text uses
 * BigDecimal.toString, and getResultado falls back to the plain decimal string. setValorAux turns
 * Float, Double, Integer and text in the field's format into BigDecimal before comparing.
 * setValorVlrAux reads text in US notation and works out a formatted resultado ahead of time.
 */
package com.quadelor.sys.valor;

import com.quadelor.Conversion;
import com.quadelor.sys.campo.SysCampoFormatado;
import com.quadelor.sys.filtro.SysFiltro;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public class SysValorDecimal extends SysValor {

    /**
     * Compared with BigDecimal.equals, which counts scale, so 1.0 and 1.00 are different values
     * and replacing one with the other reports a change.
     */
    private BigDecimal valor;

    public SysValorDecimal() {
    }

    public SysValorDecimal(SysCampoFormatado sysCampo, SysRegistro sysRegistro) {
        super(sysCampo, sysRegistro);
    }

    public SysValorDecimal(SysCampoFormatado sysCampo, SysFiltro sysFiltro) {
        super(sysCampo, sysFiltro);
    }

    @Override
    public Object getValor() {
        return this.valor;
    }

    @Override
    public String getValorString() {
        if (valor == null) {
            return "";
        }
        NumberFormat numberFormat = sysCampo.getNumberFormat();
        // Formatting goes through doubleValue, so digits beyond double precision are not shown.
        return numberFormat.format(this.valor.doubleValue());
    }

    @Override
    public String getValorStringSqlAux() {
        if (valor == null) {
            return  "null";
        }
        // BigDecimal.toString can use exponent form for some scales, e.g. 1E+3.
        return valor.toString();
    }

    @Override
    protected void setValorVlrAux(String valor, String resultado) {
        if (valor != null) {
            // Incoming text uses US separators, e.g. "1234.5"; the parsed number is stored and
            // then reformatted with the field's own NumberFormat to build resultado.
            Number number = Conversion.toNumber(valor, NumberFormat.getInstance(Locale.US));
            if (number != null) {
                this.setValorAux(new BigDecimal(number.toString()));
                resultado = this.sysCampo.getNumberFormat().format(number);
            } else {
                this.setValorAux(null);
                // Text that can't be parsed clears the value and sets resultado to an error marker
                // such as <ERR:abc>.
                resultado = "<ERR:" + valor + ">";
            }
        } else {
            this.setValorAux(valor);
        }
        this.complete = true;
        // Written after setValorAux, which clears resultado, so the value worked out above is
        // kept.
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
        if (valor instanceof BigDecimal) {
            if (((BigDecimal) valor).equals(this.valor)) {
                return false;
            }
            this.valor = (BigDecimal) valor;
            return true;
        }
        // Float.toString and BigDecimal.valueOf keep the short decimal form, e.g. 0.1 rather than
        // its binary expansion.
        if (valor instanceof Float) {
            valor = new BigDecimal(((Float) valor).toString());
            if (((BigDecimal) valor).equals(this.valor)) {
                return false;
            }
            this.valor = (BigDecimal) valor;
            return true;
        }
        if (valor instanceof Double) {
            valor = BigDecimal.valueOf((Double) valor);
            if (((BigDecimal) valor).equals(this.valor)) {
                return false;
            }
            this.valor = (BigDecimal) valor;
            return true;
        }
        if (valor instanceof Integer) {
            valor = new BigDecimal((Integer) valor);
            if (((BigDecimal) valor).equals(this.valor)) {
                return false;
            }
            this.valor = (BigDecimal) valor;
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
            // Typed text uses the field's NumberFormat, unlike setValorVlrAux; the parsed Number
            // is converted through its string form so a Double result keeps its short decimal
            // form.
            Number number = Conversion.toNumber(((String) valor), sysCampo.getNumberFormat());
            if (number == null) {
                return false;
            }
            return this.setValorAux(new BigDecimal(number.toString()));
        }
        // Long, Short and any other type are rejected here: the value is cleared and getResultado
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
        // toPlainString avoids exponent form, e.g. 1E+3 shows as 1000.
        return valor.toPlainString();
    }

    @Override
    protected SysValorDecimal cloneAux() {
        SysValorDecimal sysValorClone = new SysValorDecimal();
        sysValorClone.sysCampo = this.sysCampo;
        sysValorClone.valor = this.valor;
        sysValorClone.resultado = this.resultado;
        return sysValorClone;
    }

}
