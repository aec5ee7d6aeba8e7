/*
 * Identifies an intermediary by RazaoSocial, CpfCnpj and InscricaoMunicipal, which JAXB writes
 * from the fields in that order.
 */
package br.inf.portalfiscal.nfe;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Identificação do intermediário do serviço.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcIdentificacaoIntermediarioServico", propOrder = {"razaoSocial", "cpfCnpj", "inscricaoMunicipal"})
public class TcIdentificacaoIntermediarioServico {

    @XmlElement(name = "RazaoSocial")
    protected String razaoSocial;
    // Stored by reference with no getter; to fill the TcCpfCnpj after passing it in, the caller
    // must keep its own reference to it.
    @XmlElement(name = "CpfCnpj")
    protected TcCpfCnpj cpfCnpj;
    @XmlElement(name = "InscricaoMunicipal")
    protected String inscricaoMunicipal;

    public void setRazaoSocial(String value) {
        this.razaoSocial = value;
    }

    public void setCpfCnpj(TcCpfCnpj value) {
        this.cpfCnpj = value;
    }

    public void setInscricaoMunicipal(String value) {
        this.inscricaoMunicipal = value;
    }
}
