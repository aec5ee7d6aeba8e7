/*
 * Describes a batch of RPS: NumeroLote, Cnpj, InscricaoMunicipal, a declared QuantidadeRps and a
 * nested ListaRps wrapping the Rps entries, written by JAXB in that order.
 */
package br.inf.portalfiscal.nfe;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Lote de RPS: identificação do lote e a lista de RPS.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcLoteRps", propOrder = {"numeroLote", "cnpj", "inscricaoMunicipal", "quantidadeRps", "listaRps"})
public class TcLoteRps {

    @XmlElement(name = "NumeroLote")
    protected BigInteger numeroLote;
    @XmlElement(name = "Cnpj")
    protected String cnpj;
    @XmlElement(name = "InscricaoMunicipal")
    protected String inscricaoMunicipal;
    // Set independently of the list, and nothing here keeps it equal to getRps().size(); with
    // three RPS added, the caller must also call setQuantidadeRps(3). Being an int, it is written
    // as 0 if unset.
    @XmlElement(name = "QuantidadeRps")
    protected int quantidadeRps;
    @XmlElement(name = "ListaRps")
    protected ListaRps listaRps;

    public void setNumeroLote(BigInteger value) {
        this.numeroLote = value;
    }

    public void setCnpj(String value) {
        this.cnpj = value;
    }

    public void setInscricaoMunicipal(String value) {
        this.inscricaoMunicipal = value;
    }

    public void setQuantidadeRps(int value) {
        this.quantidadeRps = value;
    }

    public void setListaRps(ListaRps value) {
        this.listaRps = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"rps"})
    public static class ListaRps {

        @XmlElement(name = "Rps")
        protected List<TcRps> rps;

        // Creates the list on first call and returns the live list. Callers add TcRps entries to
        // it, since there is no setter.
        public List<TcRps> getRps() {
            if (rps == null) {
                rps = new ArrayList<TcRps>();
            }
            return this.rps;
        }
    }
}
