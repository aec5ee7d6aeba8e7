/*
 * Reads the answer to a cancellation request: the retCancNFe root holds one infCanc with the
 * status code, reason, access key, receipt time and protocol number. Only getters exist, so
 * instances come from unmarshalling. Any element missing from the XML leaves its field null.
 */
package br.inf.portalfiscal.nfe2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Retorno do pedido de cancelamento (retCancNFe).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetCancNFe", propOrder = {"infCanc"})
@XmlRootElement(name = "retCancNFe")
public class TRetCancNFe {

    // Null when the answer has no infCanc element, so callers must check it before reading its
    // fields.
    @XmlElement(name = "infCanc")
    protected InfCanc infCanc;

    public InfCanc getInfCanc() {
        return infCanc;
    }

    // cStat is a plain string here, so callers compare the status code as text.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"cStat", "xMotivo", "chNFe", "dhRecbto", "nProt"})
    public static class InfCanc {

        @XmlElement(name = "cStat")
        protected String cStat;
        @XmlElement(name = "xMotivo")
        protected String xMotivo;
        @XmlElement(name = "chNFe")
        protected String chNFe;
        @XmlElement(name = "dhRecbto")
        protected XMLGregorianCalendar dhRecbto;
        @XmlElement(name = "nProt")
        protected String nProt;

        public String getCStat() {
            return cStat;
        }

        public String getXMotivo() {
            return xMotivo;
        }

        public String getChNFe() {
            return chNFe;
        }

        public XMLGregorianCalendar getDhRecbto() {
            return dhRecbto;
        }

        public String getNProt() {
            return nProt;
        }
    }
}
