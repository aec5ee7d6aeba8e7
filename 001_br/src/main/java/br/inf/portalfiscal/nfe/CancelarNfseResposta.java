package br.inf.portalfiscal.nfe;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java de anonymous complex type.
 *
 * <p>O seguinte fragmento do esquema especifica o conteúdo que é esperado conter dentro desta classe.
 *
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Cancelamento" type="{http://isscuritiba.curitiba.pr.gov.br/iss/nfse.xsd}tcCancelamentoNfse" minOccurs="0"/>
 *         &lt;element name="ListaMensagemRetorno" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="MensagemRetorno" type="{http://isscuritiba.curitiba.pr.gov.br/iss/nfse.xsd}tcMensagemRetorno" maxOccurs="unbounded" minOccurs="0"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "cancelamento",
    "listaMensagemRetorno"
})
@XmlRootElement(name = "CancelarNfseResposta")
public class CancelarNfseResposta {

    // Both elements are optional in the schema, so either field can be null after unmarshalling.
    // The propOrder above writes Cancelamento before ListaMensagemRetorno.
    @XmlElement(name = "Cancelamento")
    protected TcCancelamentoNfse cancelamento;
    @XmlElement(name = "ListaMensagemRetorno")
    protected ListaMensagemRetorno listaMensagemRetorno;

    /**
     * Obtém o valor da propriedade cancelamento.
     *
     * @return
     *     possible object is
     *     {@link TcCancelamentoNfse }
     *
     */
    public TcCancelamentoNfse getCancelamento() {
        // Returns null when the response carried no Cancelamento element; no empty instance is
        // created here.
        return cancelamento;
    }

    /**
     * Define o valor da propriedade cancelamento.
     *
     * @param value
     *     allowed object is
     *     {@link TcCancelamentoNfse }
     *
     */
    public void setCancelamento(TcCancelamentoNfse value) {
        // A null value makes marshalling omit the Cancelamento element.
        this.cancelamento = value;
    }

    /**
     * Obtém o valor da propriedade listaMensagemRetorno.
     *
     * @return
     *     possible object is
     *     {@link ListaMensagemRetorno }
     *
     */
    public ListaMensagemRetorno getListaMensagemRetorno() {
        // Returns null when no ListaMensagemRetorno element was present; an empty list element
        // still yields a non-null object.
        return listaMensagemRetorno;
    }

    /**
     * Define o valor da propriedade listaMensagemRetorno.
     *
     * @param value
     *     allowed object is
     *     {@link ListaMensagemRetorno }
     *
     */
    public void setListaMensagemRetorno(ListaMensagemRetorno value) {
        this.listaMensagemRetorno = value;
    }

}
