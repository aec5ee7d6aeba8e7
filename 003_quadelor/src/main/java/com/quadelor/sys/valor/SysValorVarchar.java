/*
 * Holds a String for a text field and uses it unchanged for display, or as a quoted literal in SQL
 * text. setValorAux treats empty text as null, so an empty string is never stored, and it takes a
 * single Character as a one-character string.
 */
package com.quadelor.sys.valor;

import com.quadelor.sys.campo.SysCampoFormatado;
import com.quadelor.sys.filtro.SysFiltro;

public class SysValorVarchar extends SysValor {

    private String valor;

    public SysValorVarchar() {
    }

    public SysValorVarchar(SysCampoFormatado sysCampo, SysRegistro sysRegistro) {
        super(sysCampo, sysRegistro);
    }

    public SysValorVarchar(SysCampoFormatado sysCampo, SysFiltro sysFiltro) {
        super(sysCampo, sysFiltro);
    }

    @Override
    public Object getValor() {
        return valor;
    }

    @Override
    protected void setValorVlrAux(String valor, String resultado) {
        // resultado is written after setValorAux clears it, so the one passed in survives; on this
        // path complete is set to false.
        this.setValorAux(valor);
        this.complete = false;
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
        if (valor instanceof String) {
            // Empty text clears the value, so getValor never returns "".
            if (((String) valor).isEmpty()) {
                if (this.valor == null) {
                    return false;
                } else {
                    this.valor = null;
                    return true;
                }
            }
            if (valor.equals(this.valor)) {
                return false;
            }
            this.valor = (String) valor;
            return true;
        }
        if (valor instanceof Character) {
            // Character input always reports a change, even when it matches the stored text.
            this.valor = new StringBuilder().append((Character) valor).toString();
            return true;
        }
        this.valor = null;
        this.resultado = "<TIPO INCOMPATÍVEL>";
        return true;
    }

    @Override
    public String getResultado() {
        if (resultado != null) {
            return resultado;
        }
        // With no resultado, the stored text itself is the result, including null.
        return valor;
    }

    @Override
    public String getValorString() {
        return valor;
    }

    @Override
    public String getValorStringSqlAux() {
        if (valor == null) {
            return "NULL";
        }
        // Single quotes are doubled inside the literal, e.g. it's becomes 'it''s'.
        return "'" + valor.replace("'", "''") + "'";
    }

    @Override
    protected SysValorVarchar cloneAux() {
        SysValorVarchar sysValorClone = new SysValorVarchar();
        sysValorClone.sysCampo = this.sysCampo;
        sysValorClone.valor = this.valor;
        sysValorClone.resultado = this.resultado;
        return sysValorClone;
    }

}
