/*
 * Stores a java.util.Date for a field and shows it in the default locale's date-time format for
 * display, or as a CONVERT(DATETIME, ..., 121) expression for SQL text. Writes go through
 * setValorAux, which accepts date objects, null or text. How text is parsed depends on context: a
 * value tied to a record uses the field's data type to choose start-of-day, end-of-day or
 * date-time parsing, while a value tied to a filter uses end parsing for the upper bound of a
 * between range. setValorVlrAux is the entry point for text in the fixed SQL pattern.
 */
package com.quadelor.sys.valor;

import com.quadelor.Conversion;
import com.quadelor.sys.campo.IfDataType;
import com.quadelor.sys.campo.SysCampoFormatado;
import com.quadelor.sys.filtro.SysFiltro;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SysValorDateTime extends SysValor {

    private Date valor;

    /**
     * One shared formatter both formats values for SQL and parses incoming text in setValorVlrAux;
     * its pattern yyyy-MM-dd HH:mm:ss.SSS is the layout that style 121 of CONVERT expects.
     */
    @SuppressWarnings("FieldMayBeFinal")
    private static SimpleDateFormat simpleDateFormatSql
                                    = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    public SysValorDateTime() {
    }

    public SysValorDateTime(SysCampoFormatado sysCampo, SysRegistro sysRegistro) {
        super(sysCampo, sysRegistro);
    }

    public SysValorDateTime(SysCampoFormatado sysCampo, SysFiltro sysFiltro) {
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
        // Uses the JVM's default locale and default date-time style, so the same value can show
        // differently on different machines.
        return DateFormat.getDateTimeInstance().format(valor);
    }

    @Override
    public String getValorStringSqlAux() {
        if (valor == null) {
            // Returns Java null, not the text NULL, when there is no value.
            return null;
        }
        return "CONVERT(DATETIME, '"
               + simpleDateFormatSql.format(valor)
               + "', 121)";
    }

    @Override
    protected void setValorVlrAux(String valor, String resultado) {
        if (valor != null) {
            // Text is parsed with the SQL pattern first, so setValorAux receives whatever
            // Conversion.toDate returns rather than the raw string.
            this.setValorAux(Conversion.toDate(valor, simpleDateFormatSql));
        } else {
            this.setValorAux(valor);
        }
        this.complete = true;
        this.setResultado(resultado);
    }

    /**
     * Returns true when the stored value changed or the input type was rejected; a date equal to
     * the stored one reports false.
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
        if (valor instanceof Date) {
            if (((Date) valor).equals(this.valor)) {
                return false;
            }
            this.valor = (Date) valor;
            return true;
        }
        if (valor instanceof Timestamp) {
            if (((Timestamp) valor).equals(this.valor)) {
                return false;
            }
            Timestamp timestamp = (Timestamp) valor;
            this.valor = new Date(timestamp.getTime());
            return true;
        }
        if (valor instanceof Time) {
            if (((Time) valor).equals(this.valor)) {
                return false;
            }
            Time time = (Time) valor;
            this.valor = new Date(time.getTime());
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
            Date valorNovo;
            // A value tied to a record picks its parser by field type: Data_Final uses
            // toDateFinal, Data_Inicial uses toDateInicial, and any other type uses
            // toDateTimeInicial.
            if (sysRegistro != null) {
                if (sysCampo.getIfDataType() == IfDataType.Data_Final) {
                    valorNovo = Conversion.toDateFinal((String) valor);
                    if (valorNovo == null) {
                        return false;
                    }
                    return this.setValorAux(valorNovo);
                }
                if (sysCampo.getIfDataType() == IfDataType.Data_Inicial) {
                    valorNovo = Conversion.toDateInicial((String) valor);
                    if (valorNovo == null) {
                        return false;
                    }
                    return this.setValorAux(valorNovo);
                }
                valorNovo = Conversion.toDateTimeInicial((String) valor);
                // "0" clears the value
                if (valorNovo != null
                    || valor.equals("0")) {
                    return setValorAux(valorNovo);
                }
                // Other text that can't be read leaves the value unchanged and reports no change.
                return false;
            }
            // A value tied to a filter is parsed as end of range when it is the upper bound of a
            // between filter, and as start of range otherwise.
            if (sysFiltro != null) {
                if (this.sysFiltroBetweenEnd) {
                    valorNovo = Conversion.toDateTimeFinal((String) valor);
                    if (valorNovo == null) {
                        return false;
                    }
                    return this.setValorAux(valorNovo);
                }
                valorNovo = Conversion.toDateTimeInicial((String) valor);
                if (valorNovo == null) {
                    return false;
                }
                return this.setValorAux(valorNovo);
            }
        }
        // Reached by types other than the date classes and String, and by non-empty text when
        // neither a record nor a filter is set.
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
        return DateFormat.getDateTimeInstance().format(valor);
    }

    @Override
    protected SysValorDateTime cloneAux() {
        SysValorDateTime sysValorClone = new SysValorDateTime();
        sysValorClone.sysCampo = this.sysCampo;
        if (this.valor == null) {
            sysValorClone.valor = null;
        } else {
            // Date is mutable, so the clone gets its own copy and a later change to either one
            // does not affect the other.
            sysValorClone.valor = (Date) this.valor.clone();
        }
        sysValorClone.resultado = this.resultado;
        return sysValorClone;
    }

}
