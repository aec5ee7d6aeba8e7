/*
 * Holds an Integer for an integer field. For some field types the integer is a key into another
 * table, and updateResultado then reads a display string through the connection, using the field's
 * lookup column, table and key name. getResultado runs that lookup on each call until resultado is
 * filled. setValorAux accepts Integer, Short and text; text that isn't a number goes to
 * findValorOfString, and its result is stored through the same method.
 */
package com.quadelor.sys.valor;

import com.quadelor.Conversion;
import com.quadelor.sys.campo.IfDataType;
import com.quadelor.sys.campo.SysCampoFormatado;
import com.quadelor.sys.filtro.SysFiltro;

public class SysValorInt extends SysValor {

    private static final long serialVersionUID = 1L;

    private Integer valor;

    public SysValorInt() {
    }

    public SysValorInt(SysCampoFormatado sysCampo, SysRegistro sysRegistro) {
        super(sysCampo, sysRegistro);
    }

    public SysValorInt(SysCampoFormatado sysCampo, SysFiltro sysFiltro) {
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
        return valor.toString();
    }

    @Override
    public String getValorStringSqlAux() {
        if (valor == null) {
            return "NULL";
        }
        return valor.toString();
    }

    @Override
    protected void setValorVlrAux(String valor, String resultado) {
        // Text goes through setValorAux, which clears resultado, before the resultado passed in is
        // stored.
        this.setValorAux(valor);
        this.complete = true;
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
        if (valor instanceof Integer) {
            if (((Integer) valor).equals(this.valor)) {
                return false;
            }
            this.valor = (Integer) valor;
            return true;
        }
        // A Short is widened and stored as Integer, so 5 as a Short and 5 as an Integer compare
        // equal.
        if (valor instanceof Short) {
            if (Integer.valueOf(((Short) valor).intValue()).equals(this.valor)) {
                return false;
            }
            this.valor = (Integer) (int) ((Short) valor);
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
            // Numeric text is stored directly; other text is resolved by findValorOfString, and
            // its result goes back into this method, so a null result clears the value.
            Object valorNovo;
            valorNovo = Conversion.toInteger((String) valor);
            if (valorNovo != null) {
                return setValorAux(valorNovo);
            } else {
                valorNovo = findValorOfString((String) valor);
                return setValorAux(valorNovo);
            }
        }
        this.valor = null;
        this.resultado = "<TIPO INCOMPATÍVEL>";
        return true;
    }

    @Override
    public String getResultado() {
        // Fills resultado on demand; once set, it is reused until the next setValorAux clears it.
        this.updateResultado();
        if (resultado != null) {
            return resultado;
        }
        if (valor == null) {
            return null;
        }
        return valor.toString();
    }

    /**
     * Returns without work if resultado is already set, the value is null, the field type is not
     * one of the listed lookup types, or any of the three query parts is missing.
     */
    public void updateResultado() {
        if (resultado != null) {
            return;
        }
        if (valor == null) {
            return;
        }

        SysCampoFormatado sysCampo;
        sysCampo = this.getSysCampo();

        IfDataType tipoI = sysCampo.getIfDataType();

        if (tipoI == IfDataType.Caixa_de_combinação_padrão
            || tipoI == IfDataType.Dados_Tipos_Cadastrados
            || tipoI == IfDataType.Grupo_de_usuários
            || tipoI == IfDataType.Usuario_Criador
            || tipoI == IfDataType.Usuario_Alterador
            ) {

            String consultaPriKey = sysCampo.getConsultaPriKey();
            String consultaCampo = sysCampo.getConsultaCampo();
            String consultaFrom = sysCampo.getConsultaFrom();
            
            if (consultaPriKey == null
                || consultaCampo == null
                || consultaFrom == null
                ) {
                return;
            }

            // Builds a condition such as ID=42 from the key column and the integer value.
            String where = consultaPriKey + "=" + valor;

            // A null result leaves resultado null, so getResultado falls back to the number itself
            // and queries again on its next call.
            this.resultado = this.getSysConexao().readString(consultaCampo, consultaFrom, where);
        }
    }

    @Override
    protected SysValorInt cloneAux() {
        SysValorInt sysValorClone = new SysValorInt();
        sysValorClone.sysCampo = this.sysCampo;
        sysValorClone.valor = this.valor;
        sysValorClone.resultado = this.resultado;
        return sysValorClone;
    }

}
