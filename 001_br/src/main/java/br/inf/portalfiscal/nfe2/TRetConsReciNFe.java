/*
 * Reads the answer to a receipt query: the receipt number, status, reason and state code, then one
 * protNFe per note of the batch, in document order. Only getters exist, so instances come from
 * unmarshalling.
 */
package br.inf.portalfiscal.nfe2;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Retorno da consulta do recibo, com o protocolo de cada nota do lote (retConsReciNFe).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetConsReciNFe", propOrder = {"nRec", "cStat", "xMotivo", "cUF", "protNFe"})
@XmlRootElement(name = "retConsReciNFe")
public class TRetConsReciNFe {

    @XmlElement(name = "nRec")
    protected String nRec;
    @XmlElement(name = "cStat")
    protected String cStat;
    @XmlElement(name = "xMotivo")
    protected String xMotivo;
    @XmlElement(name = "cUF")
    protected String cUF;
    @XmlElement(name = "protNFe")
    protected List<TProtNFe> protNFe;

    public String getNRec() {
        return nRec;
    }

    public String getCStat() {
        return cStat;
    }

    public String getXMotivo() {
        return xMotivo;
    }

    public String getCUF() {
        return cUF;
    }

    // Creates the list on first call, so an answer without protNFe gives an empty list, not null.
    // The live list is returned, so changes to it change this object.
    public List<TProtNFe> getProtNFe() {
        if (protNFe == null) {
            protNFe = new ArrayList<TProtNFe>();
        }
        return this.protNFe;
    }
}
