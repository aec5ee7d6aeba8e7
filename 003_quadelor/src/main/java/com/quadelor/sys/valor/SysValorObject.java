/*
 * Keeps an arbitrary object for a field that has no typed form. A byte array is turned back into
 * an object through Conversion.byteArrayToObject when possible, and any other non-null input is
 * stored as it is. Display always shows <OBJETO>, and no SQL text is produced.
 */
package com.quadelor.sys.valor;

import com.quadelor.Conversion;
import com.quadelor.sys.campo.SysCampoFormatado;
import com.quadelor.sys.filtro.SysFiltro;

public class SysValorObject extends SysValor {

    private Object valor;

    public SysValorObject() {
    }

    public SysValorObject(SysCampoFormatado sysCampo, SysRegistro sysRegistro) {
        super(sysCampo, sysRegistro);
    }

    public SysValorObject(SysCampoFormatado sysCampo, SysFiltro sysFiltro) {
        super(sysCampo, sysFiltro);
    }

    @Override
    protected void setValorVlrAux(String valor, String resultado) {
        // Text from this path is dropped: the value is cleared and only resultado is kept, with
        // complete set to false.
        this.setValorAux(null);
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
        if (valor instanceof byte[]) {
            // keeps the raw bytes when they can't be turned into an object
            this.valor = Conversion.byteArrayToObject((byte[]) valor);
            if (this.valor == null) {
                this.valor = valor;
            }
            // Reports a change for every byte array, even one equal to the stored value.
            return true;
        }
        // Any other object is stored by reference and also reports a change, even if it equals the
        // stored one.
        this.valor = valor;
        this.resultado = null;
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
        return "<OBJETO>";
    }

    @Override
    public Object getValor() {
        return this.valor;
    }

    @Override
    public String getValorString() {
        return "<OBJETO>";
    }

    @Override
    public String getValorStringSqlAux() {
        // Returns null, so the value never becomes an SQL literal.
        return null;
    }

    @Override
    protected SysValorObject cloneAux() {
        SysValorObject sysValorClone = new SysValorObject();
        sysValorClone.sysCampo = this.sysCampo;
        // The clone shares the same object reference as the original.
        sysValorClone.valor = this.valor;
        sysValorClone.resultado = this.resultado;
        return sysValorClone;
    }

}
