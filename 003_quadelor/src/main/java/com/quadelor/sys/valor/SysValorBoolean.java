/*
 * Holds a nullable Boolean for a field tied to either a record or a filter, and shows it three
 * ways: SIM/NÃO for display, 1/0/NULL as SQL text, and a result string that puts any stored
 * resultado first. setValorAux is the one write path. It accepts null, Boolean or text, reports
 * whether the stored value changed, and clears resultado on each call so display text never
 * outlives the value it described.
 */
package com.quadelor.sys.valor;

import com.quadelor.Conversion;
import com.quadelor.sys.campo.SysCampoFormatado;
import com.quadelor.sys.filtro.SysFiltro;

public class SysValorBoolean extends SysValor {

    /**
     * Null means no value; getValorString shows it as an empty string and getValorStringSqlAux as
     * NULL.
     */
    private Boolean valor;

    public SysValorBoolean() {
    }

    public SysValorBoolean(SysCampoFormatado sysCampo, SysRegistro sysRegistro) {
        super(sysCampo, sysRegistro);
    }

    public SysValorBoolean(SysCampoFormatado sysCampo, SysFiltro sysFiltro) {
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
        if (valor) {
            return "SIM";
        }
        return "NÃO";
    }

    @Override
    public String getValorStringSqlAux() {
        if (valor == null) {
            return "NULL";
        }
        if (valor) {
            return "1";
        }
        return "0";
    }

    @Override
    protected void setValorVlrAux(String valor, String resultado) {
        // Raw text goes through the String branch of setValorAux, which clears resultado, so the
        // resultado passed in is written afterwards to keep it.
        this.setValorAux(valor);
        this.complete = true;
        this.resultado = resultado;
    }

    /**
     * Returns true only when the stored state changed, e.g. setting Boolean.TRUE twice returns
     * true and then false; text is converted and fed back in as a Boolean so both paths share one
     * comparison.
     */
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
        if (valor instanceof Boolean) {
            if (((Boolean) valor).equals(this.valor)) {
                return false;
            }
            this.valor = (Boolean) valor;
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
            Boolean valorNovo;
            valorNovo = Conversion.toBoolean((String) valor);
            // When the text can't be converted, the old value stays and the call reports no
            // change.
            if (valorNovo == null) {
                return false;
            }
            return this.setValorAux(valorNovo);
        }
        // Any other type wipes the value and leaves a marker, which getResultado returns in place
        // of SIM/NÃO.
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
        if (valor) {
            return "SIM";
        }
        return "NÃO";
    }

    @Override
    protected SysValorBoolean cloneAux() {
        SysValorBoolean sysValorClone = new SysValorBoolean();
        sysValorClone.sysCampo = this.sysCampo;
        // Boolean is immutable, so sharing the reference is enough for an independent copy.
        sysValorClone.valor = this.valor;
        sysValorClone.resultado = this.resultado;
        return sysValorClone;
    }

}
