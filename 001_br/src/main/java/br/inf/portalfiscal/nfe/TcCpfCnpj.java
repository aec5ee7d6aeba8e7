/*
 * Carries a CPF or a CNPJ for JAXB, which reads the fields directly. Setting only one leaves the
 * other null, so only Cpf or only Cnpj is written.
 */
package br.inf.portalfiscal.nfe;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * CPF ou CNPJ.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcCpfCnpj", propOrder = {"cpf", "cnpj"})
public class TcCpfCnpj {

    @XmlElement(name = "Cpf")
    protected String cpf;
    @XmlElement(name = "Cnpj")
    protected String cnpj;

    public void setCpf(String value) {
        this.cpf = value;
    }

    public void setCnpj(String value) {
        this.cnpj = value;
    }
}
