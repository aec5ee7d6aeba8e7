/*
 * Identifies the provider by CNPJ and municipal registration, written by JAXB as Cnpj then
 * InscricaoMunicipal, with a null one omitted. Unlike the taker's identification, there is no
 * TcCpfCnpj here, only a plain Cnpj string.
 */
package br.inf.portalfiscal.nfe;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Identificação do prestador.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcIdentificacaoPrestador", propOrder = {"cnpj", "inscricaoMunicipal"})
public class TcIdentificacaoPrestador {

    @XmlElement(name = "Cnpj")
    protected String cnpj;
    @XmlElement(name = "InscricaoMunicipal")
    protected String inscricaoMunicipal;

    public void setCnpj(String value) {
        this.cnpj = value;
    }

    public void setInscricaoMunicipal(String value) {
        this.inscricaoMunicipal = value;
    }
}
