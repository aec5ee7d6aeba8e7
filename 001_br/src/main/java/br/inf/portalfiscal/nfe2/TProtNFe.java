/*
 * Maps one protNFe protocol: a versao attribute plus a single infProt child whose fields carry the
 * authorization result. The type has no root element of its own, so it only appears nested, as in
 * nfeProc, retConsReciNFe and retConsSitNFe. JAXB binds the fields directly, so the getters and
 * setters serve Java callers only.
 */
package br.inf.portalfiscal.nfe2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Protocolo de uma NF-e (protNFe).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TProtNFe", propOrder = {"infProt"})
public class TProtNFe {

    @XmlAttribute(name = "versao")
    protected String versao;
    @XmlElement(name = "infProt")
    protected InfProt infProt;

    public void setVersao(String value) {
        this.versao = value;
    }

    public InfProt getInfProt() {
        return infProt;
    }

    public void setInfProt(InfProt value) {
        this.infProt = value;
    }

    // This is an anonymous schema type, since its name is empty. Its elements are written and
    // expected in exactly the propOrder sequence. Each propOrder entry must name a field here, so
    // renaming a field without updating the list makes the JAXB context fail to build.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"tpAmb", "verAplic", "chNFe", "dhRecbto", "nProt", "digVal", "cStat", "xMotivo"})
    public static class InfProt {

        @XmlAttribute(name = "Id")
        protected String id;
        @XmlElement(name = "tpAmb")
        protected String tpAmb;
        @XmlElement(name = "verAplic")
        protected String verAplic;
        @XmlElement(name = "chNFe")
        protected String chNFe;
        // Kept as an XMLGregorianCalendar, so the offset written in the XML survives a read
        // followed by a write.
        @XmlElement(name = "dhRecbto")
        protected XMLGregorianCalendar dhRecbto;
        @XmlElement(name = "nProt")
        protected String nProt;
        // As a byte[], JAXB reads and writes this element as base64 text, while the field holds
        // the decoded bytes.
        @XmlElement(name = "digVal")
        protected byte[] digVal;
        @XmlElement(name = "cStat")
        protected String cStat;
        @XmlElement(name = "xMotivo")
        protected String xMotivo;

        public String getId() {
            return id;
        }

        public void setId(String value) {
            this.id = value;
        }

        public String getTpAmb() {
            return tpAmb;
        }

        public void setTpAmb(String value) {
            this.tpAmb = value;
        }

        public String getVerAplic() {
            return verAplic;
        }

        public void setVerAplic(String value) {
            this.verAplic = value;
        }

        public String getChNFe() {
            return chNFe;
        }

        public void setChNFe(String value) {
            this.chNFe = value;
        }

        public XMLGregorianCalendar getDhRecbto() {
            return dhRecbto;
        }

        public void setDhRecbto(XMLGregorianCalendar value) {
            this.dhRecbto = value;
        }

        public String getNProt() {
            return nProt;
        }

        public void setNProt(String value) {
            this.nProt = value;
        }

        public byte[] getDigVal() {
            return digVal;
        }

        // The array is stored as given, so later changes to it show up when the object is
        // marshalled.
        public void setDigVal(byte[] value) {
            this.digVal = value;
        }

        public String getCStat() {
            return cStat;
        }

        public void setCStat(String value) {
            this.cStat = value;
        }

        public String getXMotivo() {
            return xMotivo;
        }

        public void setXMotivo(String value) {
            this.xMotivo = value;
        }
    }
}
