/*
 * Builds a consDPEC root element with a versao attribute and four children, tpAmb, verAplic,
 * nRegDPEC and chNFe, in that order. Nothing here enforces that only one of nRegDPEC and chNFe is
 * set, so setting both writes both.
 */
package br.inf.portalfiscal.nfe2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Consulta de uma DPEC pelo número do registro ou pela chave de acesso (consDPEC).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TConsDPEC", propOrder = {"tpAmb", "verAplic", "nRegDPEC", "chNFe"})
@XmlRootElement(name = "consDPEC")
public class TConsDPEC {

    @XmlAttribute(name = "versao")
    protected String versao;
    @XmlElement(name = "tpAmb")
    protected String tpAmb;
    @XmlElement(name = "verAplic")
    protected String verAplic;
    // A null value omits the element, which is how a query by chNFe alone leaves nRegDPEC out.
    @XmlElement(name = "nRegDPEC")
    protected String nRegDPEC;
    @XmlElement(name = "chNFe")
    protected String chNFe;

    public void setVersao(String value) {
        this.versao = value;
    }

    public void setTpAmb(String value) {
        this.tpAmb = value;
    }

    public void setVerAplic(String value) {
        this.verAplic = value;
    }

    public void setNRegDPEC(String value) {
        this.nRegDPEC = value;
    }

    public void setChNFe(String value) {
        this.chNFe = value;
    }
}
