/*
 * Describes the service in an RPS: a nested TcValores plus codes and free text. The setters fill
 * it, and JAXB marshals it straight from the fields in propOrder sequence.
 */
package br.inf.portalfiscal.nfe;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Serviço prestado: valores, códigos e discriminação.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcDadosServico", propOrder = {"valores", "itemListaServico", "codigoCnae", "codigoTributacaoMunicipio", "discriminacao", "codigoMunicipio"})
public class TcDadosServico {

    // This is the only field with a getter, so callers can reach an already set TcValores and fill
    // it in place.
    @XmlElement(name = "Valores")
    protected TcValores valores;
    @XmlElement(name = "ItemListaServico")
    protected String itemListaServico;
    // Boxed, so a null code is left out of the XML.
    @XmlElement(name = "CodigoCnae")
    protected Integer codigoCnae;
    @XmlElement(name = "CodigoTributacaoMunicipio")
    protected String codigoTributacaoMunicipio;
    @XmlElement(name = "Discriminacao")
    protected String discriminacao;
    // Primitive, so it is always written; when setCodigoMunicipio is never called, the element
    // carries 0.
    @XmlElement(name = "CodigoMunicipio")
    protected int codigoMunicipio;

    public TcValores getValores() {
        return valores;
    }

    public void setValores(TcValores value) {
        this.valores = value;
    }

    public void setItemListaServico(String value) {
        this.itemListaServico = value;
    }

    public void setCodigoCnae(Integer value) {
        this.codigoCnae = value;
    }

    public void setCodigoTributacaoMunicipio(String value) {
        this.codigoTributacaoMunicipio = value;
    }

    public void setDiscriminacao(String value) {
        this.discriminacao = value;
    }

    public void setCodigoMunicipio(int value) {
        this.codigoMunicipio = value;
    }
}
