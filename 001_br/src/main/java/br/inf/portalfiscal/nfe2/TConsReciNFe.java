/*
 * Builds a consReciNFe root element: versao as an attribute, then tpAmb and nRec as child elements
 * in that order, each read by JAXB straight from its field.
 */
package br.inf.portalfiscal.nfe2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Consulta do recibo de um lote (consReciNFe).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TConsReciNFe", propOrder = {"tpAmb", "nRec"})
@XmlRootElement(name = "consReciNFe")
public class TConsReciNFe {

    @XmlAttribute(name = "versao")
    protected String versao;
    @XmlElement(name = "tpAmb")
    protected String tpAmb;
    // Every field is a String, so null omits it rather than writing a default.
    @XmlElement(name = "nRec")
    protected String nRec;

    public void setVersao(String value) {
        this.versao = value;
    }

    public void setTpAmb(String value) {
        this.tpAmb = value;
    }

    public void setNRec(String value) {
        this.nRec = value;
    }
}
