/*
 * Builds a cancNFe root element: a versao attribute plus one InfCanc holding tpAmb, xServ, chNFe,
 * nProt and xJust. Callers create InfCanc, fill it and attach it with setInfCanc; JAXB then reads
 * every field directly.
 */
package br.inf.portalfiscal.nfe2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Pedido de cancelamento de NF-e (cancNFe).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TCancNFe", propOrder = {"infCanc"})
@XmlRootElement(name = "cancNFe")
public class TCancNFe {

    // Written as an attribute on cancNFe, not as a child element; null leaves the attribute out.
    @XmlAttribute(name = "versao")
    protected String versao;
    @XmlElement(name = "infCanc")
    protected InfCanc infCanc;

    public void setVersao(String value) {
        this.versao = value;
    }

    public void setInfCanc(InfCanc value) {
        this.infCanc = value;
    }

    // Its empty type name makes it an anonymous type local to the infCanc element.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"tpAmb", "xServ", "chNFe", "nProt", "xJust"})
    public static class InfCanc {

        // Marshalled as the Id attribute of infCanc, while the other five fields become children
        // in the order tpAmb, xServ, chNFe, nProt, xJust.
        @XmlAttribute(name = "Id")
        protected String id;
        @XmlElement(name = "tpAmb")
        protected String tpAmb;
        @XmlElement(name = "xServ")
        protected String xServ;
        @XmlElement(name = "chNFe")
        protected String chNFe;
        @XmlElement(name = "nProt")
        protected String nProt;
        @XmlElement(name = "xJust")
        protected String xJust;

        public void setId(String value) {
            this.id = value;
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

        public void setNProt(String value) {
            this.nProt = value;
        }

        public void setXJust(String value) {
            this.xJust = value;
        }
    }
}
