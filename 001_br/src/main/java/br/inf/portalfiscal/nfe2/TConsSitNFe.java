/*
 * Builds a consSitNFe root element that names one NF-e by its chNFe. versao becomes an attribute,
 * and tpAmb, xServ and chNFe follow as children in that order.
 */
package br.inf.portalfiscal.nfe2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Consulta da situação de uma NF-e (consSitNFe).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TConsSitNFe", propOrder = {"tpAmb", "xServ", "chNFe"})
@XmlRootElement(name = "consSitNFe")
public class TConsSitNFe {

    @XmlAttribute(name = "versao")
    protected String versao;
    // All three child values are Strings, so tpAmb is written exactly as given, with no numeric
    // formatting; a null field is left out.
    @XmlElement(name = "tpAmb")
    protected String tpAmb;
    @XmlElement(name = "xServ")
    protected String xServ;
    @XmlElement(name = "chNFe")
    protected String chNFe;

    public void setVersao(String value) {
        this.versao = value;
    }

    public void setTpAmb(String value) {
        this.tpAmb = value;
    }

    public void setXServ(String value) {
        this.xServ = value;
    }

    public void setChNFe(String value) {
        this.chNFe = value;
    }
}
