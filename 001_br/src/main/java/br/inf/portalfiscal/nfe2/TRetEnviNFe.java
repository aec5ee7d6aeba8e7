/*
 * Reads the answer to sending a batch: status, reason, state code and receipt time at the top,
 * then an infRec holding the receipt number and tMed. Only getters exist, so instances come from
 * unmarshalling, and absent elements leave null fields.
 */
package br.inf.portalfiscal.nfe2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Retorno da recepção do lote (retEnviNFe).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetEnviNFe", propOrder = {"cStat", "xMotivo", "cUF", "dhRecbto", "infRec"})
@XmlRootElement(name = "retEnviNFe")
public class TRetEnviNFe {

    @XmlElement(name = "cStat")
    protected String cStat;
    @XmlElement(name = "xMotivo")
    protected String xMotivo;
    @XmlElement(name = "cUF")
    protected String cUF;
    @XmlElement(name = "dhRecbto")
    protected XMLGregorianCalendar dhRecbto;
    // Null when the XML has no infRec element, so check it before asking for nRec.
    @XmlElement(name = "infRec")
    protected InfRec infRec;

    public String getCStat() {
        return cStat;
    }

    public String getXMotivo() {
        return xMotivo;
    }

    public String getCUF() {
        return cUF;
    }

    public XMLGregorianCalendar getDhRecbto() {
        return dhRecbto;
    }

    public InfRec getInfRec() {
        return infRec;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"nRec", "tMed"})
    public static class InfRec {

        @XmlElement(name = "nRec")
        protected String nRec;
        // tMed stays a string, so turning it into a number is left to the caller, who must handle
        // null or non-numeric text.
        @XmlElement(name = "tMed")
        protected String tMed;

        public String getNRec() {
            return nRec;
        }

        public String getTMed() {
            return tMed;
        }
    }
}
