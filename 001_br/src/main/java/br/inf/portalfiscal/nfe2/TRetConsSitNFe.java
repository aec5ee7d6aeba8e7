/*
 * Reads the answer to a status query for one note: a status code and its reason, plus at most one
 * protNFe protocol carrying the details.
 */
package br.inf.portalfiscal.nfe2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Retorno da consulta da situação (retConsSitNFe).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetConsSitNFe", propOrder = {"cStat", "xMotivo", "protNFe"})
@XmlRootElement(name = "retConsSitNFe")
public class TRetConsSitNFe {

    @XmlElement(name = "cStat")
    protected String cStat;
    @XmlElement(name = "xMotivo")
    protected String xMotivo;
    @XmlElement(name = "protNFe")
    protected TProtNFe protNFe;

    public String getCStat() {
        return cStat;
    }

    public String getXMotivo() {
        return xMotivo;
    }

    // Null when the answer carries no protocol, so check it before calling getInfProt on the
    // result.
    public TProtNFe getProtNFe() {
        return protNFe;
    }
}
