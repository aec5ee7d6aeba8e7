/*
 * Wraps one TcInfRps under an InfRps element. The getter lets a caller attach the data first and
 * fill it through the RPS later. ListaRps in TcLoteRps holds these wrappers.
 */
package br.inf.portalfiscal.nfe;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Recibo provisório de serviços.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcRps", propOrder = {"infRps"})
public class TcRps {

    @XmlElement(name = "InfRps")
    protected TcInfRps infRps;

    public TcInfRps getInfRps() {
        return infRps;
    }

    public void setInfRps(TcInfRps value) {
        this.infRps = value;
    }
}
