/*
 * Identifies an RPS by Numero, Serie and Tipo. TcInfRps uses this type both for its own RPS and
 * for the replaced one.
 */
package br.inf.portalfiscal.nfe;

import java.math.BigInteger;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Número, série e tipo de um RPS.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcIdentificacaoRps", propOrder = {"numero", "serie", "tipo"})
public class TcIdentificacaoRps {

    // BigInteger puts no size limit on the number.
    @XmlElement(name = "Numero")
    protected BigInteger numero;
    @XmlElement(name = "Serie")
    protected String serie;
    // Primitive byte, so Tipo is always marshalled, as 0 when setTipo is never called.
    @XmlElement(name = "Tipo")
    protected byte tipo;

    public void setNumero(BigInteger value) {
        this.numero = value;
    }

    public void setSerie(String value) {
        this.serie = value;
    }

    public void setTipo(byte value) {
        this.tipo = value;
    }
}
