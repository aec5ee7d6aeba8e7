/*
 * Reads the answer to a DPEC query: a status code and reason at the top level, and a nested
 * retDPEC carrying the registration itself. The nested element reuses TRetDPEC, which can also
 * stand as the root element of its own answer.
 */
package br.inf.portalfiscal.nfe2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Retorno da consulta da DPEC (retConsDPEC).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetConsDPEC", propOrder = {"cStat", "xMotivo", "retDPEC"})
@XmlRootElement(name = "retConsDPEC")
public class TRetConsDPEC {

    @XmlElement(name = "cStat")
    protected String cStat;
    @XmlElement(name = "xMotivo")
    protected String xMotivo;
    @XmlElement(name = "retDPEC")
    protected TRetDPEC retDPEC;

    public String getCStat() {
        return cStat;
    }

    public String getXMotivo() {
        return xMotivo;
    }

    public TRetDPEC getRetDPEC() {
        return retDPEC;
    }
}
