/*
 * Models the root inutNFe element, which carries a versao attribute and a single infInut child
 * built from the nested InfInut class. Callers fill an InfInut through its setters, pass it to
 * setInfInut, and then marshal the TInutNFe. With field access JAXB reads the protected fields
 * directly, writes each non-null one and leaves out any that is still null.
 */
package br.inf.portalfiscal.nfe2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Pedido de inutilização de numeração (inutNFe).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TInutNFe", propOrder = {"infInut"})
@XmlRootElement(name = "inutNFe")
public class TInutNFe {

    @XmlAttribute(name = "versao")
    protected String versao;
    @XmlElement(name = "infInut")
    protected InfInut infInut;

    public void setVersao(String value) {
        this.versao = value;
    }

    public void setInfInut(InfInut value) {
        this.infInut = value;
    }

    // Anonymous type for infInut. Id is written as an attribute of infInut, not of inutNFe, and
    // the ten elements follow propOrder from tpAmb to xJust. The range ends nNFIni and nNFFin are
    // plain strings, so nothing here compares them or checks that the start is not above the end.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"tpAmb", "xServ", "cUF", "ano", "cnpj", "mod", "serie", "nNFIni", "nNFFin", "xJust"})
    public static class InfInut {

        @XmlAttribute(name = "Id")
        protected String id;
        @XmlElement(name = "tpAmb")
        protected String tpAmb;
        @XmlElement(name = "xServ")
        protected String xServ;
        @XmlElement(name = "cUF")
        protected String cUF;
        @XmlElement(name = "ano")
        protected String ano;
        // The field cnpj is written as the element CNPJ, and propOrder must keep the lower-case
        // field spelling or JAXB refuses the class.
        @XmlElement(name = "CNPJ")
        protected String cnpj;
        @XmlElement(name = "mod")
        protected String mod;
        @XmlElement(name = "serie")
        protected String serie;
        @XmlElement(name = "nNFIni")
        protected String nNFIni;
        @XmlElement(name = "nNFFin")
        protected String nNFFin;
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

        public void setCUF(String value) {
            this.cUF = value;
        }

        public void setAno(String value) {
            this.ano = value;
        }

        public void setCNPJ(String value) {
            this.cnpj = value;
        }

        public void setMod(String value) {
            this.mod = value;
        }

        public void setSerie(String value) {
            this.serie = value;
        }

        public void setNNFIni(String value) {
            this.nNFIni = value;
        }

        public void setNNFFin(String value) {
            this.nNFFin = value;
        }

        public void setXJust(String value) {
            this.xJust = value;
        }
    }
}
