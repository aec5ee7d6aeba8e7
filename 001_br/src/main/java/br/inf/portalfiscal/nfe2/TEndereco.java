/*
 * Holds the recipient address and lets JAXB write it as the TEndereco type, with eleven children
 * in propOrder order. Access is by field, so JAXB reads the protected fields directly, and the
 * getters and setters pass values through with no conversion or checks. Any field left null is
 * omitted. Every value except the state is written as the exact string the caller stored.
 */
package br.inf.portalfiscal.nfe2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Endereço do destinatário.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TEndereco", propOrder = {"xLgr", "nro", "xCpl", "xBairro", "cMun", "xMun", "uf", "cep", "cPais", "xPais", "fone"})
public class TEndereco {

    @XmlElement(name = "xLgr")
    protected String xLgr;
    @XmlElement(name = "nro")
    protected String nro;
    @XmlElement(name = "xCpl")
    protected String xCpl;
    @XmlElement(name = "xBairro")
    protected String xBairro;
    @XmlElement(name = "cMun")
    protected String cMun;
    @XmlElement(name = "xMun")
    protected String xMun;
    // The layout matches TEnderEmi except that UF is typed TUf. The propOrder entry is the field
    // name uf, so the field and that entry must be renamed together.
    @XmlElement(name = "UF")
    protected TUf uf;
    @XmlElement(name = "CEP")
    protected String cep;
    @XmlElement(name = "cPais")
    protected String cPais;
    @XmlElement(name = "xPais")
    protected String xPais;
    @XmlElement(name = "fone")
    protected String fone;

    public String getXLgr() {
        return xLgr;
    }

    public void setXLgr(String value) {
        this.xLgr = value;
    }

    public String getNro() {
        return nro;
    }

    public void setNro(String value) {
        this.nro = value;
    }

    public String getXCpl() {
        return xCpl;
    }

    public void setXCpl(String value) {
        this.xCpl = value;
    }

    public String getXBairro() {
        return xBairro;
    }

    public void setXBairro(String value) {
        this.xBairro = value;
    }

    public String getCMun() {
        return cMun;
    }

    public void setCMun(String value) {
        this.cMun = value;
    }

    public String getXMun() {
        return xMun;
    }

    public void setXMun(String value) {
        this.xMun = value;
    }

    public TUf getUF() {
        return uf;
    }

    public void setUF(TUf value) {
        this.uf = value;
    }

    public void setCEP(String value) {
        this.cep = value;
    }

    public void setCPais(String value) {
        this.cPais = value;
    }

    public void setXPais(String value) {
        this.xPais = value;
    }

    public void setFone(String value) {
        this.fone = value;
    }
}
