/*
 * Holds an address whose fields JAXB writes in propOrder sequence from Endereco to Cep. Every
 * field is a reference type, so null ones are skipped. Only getEndereco is offered for reading a
 * value back.
 */
package br.inf.portalfiscal.nfe;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Endereço.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcEndereco", propOrder = {"endereco", "numero", "complemento", "bairro", "codigoMunicipio", "uf", "cep"})
public class TcEndereco {

    // Shares the element name Endereco with the TcDadosTomador field that holds this type, so the
    // XML nests an Endereco inside an Endereco.
    @XmlElement(name = "Endereco")
    protected String endereco;
    @XmlElement(name = "Numero")
    protected String numero;
    @XmlElement(name = "Complemento")
    protected String complemento;
    @XmlElement(name = "Bairro")
    protected String bairro;
    // Boxed like Cep below, so an unset value is left out rather than written as 0.
    @XmlElement(name = "CodigoMunicipio")
    protected Integer codigoMunicipio;
    @XmlElement(name = "Uf")
    protected String uf;
    @XmlElement(name = "Cep")
    protected Integer cep;

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String value) {
        this.endereco = value;
    }

    public void setNumero(String value) {
        this.numero = value;
    }

    public void setComplemento(String value) {
        this.complemento = value;
    }

    public void setBairro(String value) {
        this.bairro = value;
    }

    public void setCodigoMunicipio(Integer value) {
        this.codigoMunicipio = value;
    }

    public void setUf(String value) {
        this.uf = value;
    }

    public void setCep(Integer value) {
        this.cep = value;
    }
}
