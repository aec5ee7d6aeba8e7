/*
 * Reads the answer to a number voiding request: the retInutNFe root holds one infInut with status
 * code, reason, receipt time and protocol number. Only getters exist, so instances come from
 * unmarshalling.
 */
package br.inf.portalfiscal.nfe2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Retorno do pedido de inutilização (retInutNFe).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetInutNFe", propOrder = {"infInut"})
@XmlRootElement(name = "retInutNFe")
public class TRetInutNFe {

    // Null when the answer lacks infInut, and every detail of the result is inside it.
    @XmlElement(name = "infInut")
    protected InfInut infInut;

    public InfInut getInfInut() {
        return infInut;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"cStat", "xMotivo", "dhRecbto", "nProt"})
    public static class InfInut {

        @XmlElement(name = "cStat")
        protected String cStat;
        @XmlElement(name = "xMotivo")
        protected String xMotivo;
        // The receipt time is an XMLGregorianCalendar, which keeps the offset written in the XML.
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

        public XMLGregorianCalendar getDhRecbto() {
            return dhRecbto;
        }

        public String getNProt() {
            return nProt;
        }
    }
}
