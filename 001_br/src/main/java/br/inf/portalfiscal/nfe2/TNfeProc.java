/*
 * Holds an authorized NF-e together with its protocol, to be written as the nfeProc root element.
 * JAXB reads and writes the fields directly. The class has setters but no getters, so it is meant
 * to be filled in and marshalled. The output has the versao attribute first, then the NFe and
 * protNFe elements in propOrder order.
 */
package br.inf.portalfiscal.nfe2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * NF-e com o seu protocolo de autorização (nfeProc).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TNfeProc", propOrder = {"nFe", "protNFe"})
@XmlRootElement(name = "nfeProc")
public class TNfeProc {

    @XmlAttribute(name = "versao")
    protected String versao;
    @XmlElement(name = "NFe")
    protected TNFe nFe;
    @XmlElement(name = "protNFe")
    protected TProtNFe protNFe;

    public void setVersao(String value) {
        this.versao = value;
    }

    public void setNFe(TNFe value) {
        this.nFe = value;
    }

    public void setProtNFe(TProtNFe value) {
        this.protNFe = value;
    }
}
