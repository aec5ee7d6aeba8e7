/*
 * Reads the answer to a service status query, which holds only a status code and its reason text,
 * both kept as strings. Any element missing from the XML leaves its getter returning null.
 */
package br.inf.portalfiscal.nfe2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Retorno da consulta do status do serviço (retConsStatServ).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetConsStatServ", propOrder = {"cStat", "xMotivo"})
@XmlRootElement(name = "retConsStatServ")
public class TRetConsStatServ {

    @XmlElement(name = "cStat")
    protected String cStat;
    @XmlElement(name = "xMotivo")
    protected String xMotivo;

    public String getCStat() {
        return cStat;
    }

    public String getXMotivo() {
        return xMotivo;
    }
}
