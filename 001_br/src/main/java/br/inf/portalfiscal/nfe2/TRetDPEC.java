/*
 * Reads the registration answer for a DPEC: the retDPEC root holds one infDPECReg with status,
 * reason, registration time and registration number. The same type serves as a root element and as
 * the nested retDPEC inside TRetConsDPEC.
 */
package br.inf.portalfiscal.nfe2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Retorno do registro da DPEC (retDPEC).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetDPEC", propOrder = {"infDPECReg"})
@XmlRootElement(name = "retDPEC")
public class TRetDPEC {

    @XmlElement(name = "infDPECReg")
    protected InfDPECReg infDPECReg;

    public InfDPECReg getInfDPECReg() {
        return infDPECReg;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"cStat", "xMotivo", "dhRegDPEC", "nRegDPEC"})
    public static class InfDPECReg {

        @XmlElement(name = "cStat")
        protected String cStat;
        @XmlElement(name = "xMotivo")
        protected String xMotivo;
        // Unlike the dhRecbto fields in the other answers, this time stays a plain string, so
        // callers parse it themselves.
        @XmlElement(name = "dhRegDPEC")
        protected String dhRegDPEC;
        // Typed as Object, so callers must check the runtime type of what JAXB gives back before
        // using it.
        @XmlElement(name = "nRegDPEC")
        protected Object nRegDPEC;

        public String getCStat() {
            return cStat;
        }

        public String getXMotivo() {
            return xMotivo;
        }

        public String getDhRegDPEC() {
            return dhRegDPEC;
        }

        public Object getNRegDPEC() {
            return nRegDPEC;
        }
    }
}
