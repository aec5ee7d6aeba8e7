/*
 * Builds a consStatServ root element carrying versao as an attribute and tpAmb, cUF and xServ as
 * child elements in that order, marshalled from the fields.
 */
package br.inf.portalfiscal.nfe2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Consulta do status do serviço (consStatServ).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TConsStatServ", propOrder = {"tpAmb", "cUF", "xServ"})
@XmlRootElement(name = "consStatServ")
public class TConsStatServ {

    @XmlAttribute(name = "versao")
    protected String versao;
    @XmlElement(name = "tpAmb")
    protected String tpAmb;
    // Field cUF maps to element cUF. Its setter is named setCUF, but JAXB goes by the field, so
    // the setter name has no effect on the XML.
    @XmlElement(name = "cUF")
    protected String cUF;
    @XmlElement(name = "xServ")
    protected String xServ;

    public void setVersao(String value) {
        this.versao = value;
    }

    public void setTpAmb(String value) {
        this.tpAmb = value;
    }

    public void setCUF(String value) {
        this.cUF = value;
    }

    public void setXServ(String value) {
        this.xServ = value;
    }
}
