package br.inf.portalfiscal.nfe;

import java.util.ArrayList;
import java.util.List;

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
 *         &lt;element name="ListaNfse">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="CompNfse" type="{http://isscuritiba.curitiba.pr.gov.br/iss/nfse.xsd}tcCompNfse" maxOccurs="unbounded"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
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
    "listaNfse",
    "listaMensagemRetorno"
})
@XmlRootElement(name = "ConsultarLoteRpsResposta")
public class ConsultarLoteRpsResposta {

    // ListaNfse has no minOccurs="0" in the schema, but the annotation does not set required, so a
    // missing element simply leaves this field null.
    @XmlElement(name = "ListaNfse")
    protected ListaNfse listaNfse;
    @XmlElement(name = "ListaMensagemRetorno")
    protected ListaMensagemRetorno listaMensagemRetorno;

    /**
     * Obtém o valor da propriedade listaNfse.
     *
     * @return
     *     possible object is
     *     {@link ListaNfse }
     *
     */
    public ListaNfse getListaNfse() {
        // May be null when the element was absent. Check it before calling getCompNfse.
        return listaNfse;
    }

    /**
     * Define o valor da propriedade listaNfse.
     *
     * @param value
     *     allowed object is
     *     {@link ListaNfse }
     *
     */
    public void setListaNfse(ListaNfse value) {
        this.listaNfse = value;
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
        // Null when the response held no ListaMensagemRetorno element.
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
     *         &lt;element name="CompNfse" type="{http://isscuritiba.curitiba.pr.gov.br/iss/nfse.xsd}tcCompNfse" maxOccurs="unbounded"/>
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
        "compNfse"
    })
    public static class ListaNfse {

        // Marked required because the schema gives CompNfse no minOccurs="0". An empty list still
        // marshals no CompNfse element at all.
        @XmlElement(name = "CompNfse", required = true)
        protected List<TcCompNfse> compNfse;

        /**
         * Gets the value of the compNfse property.
         *
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the compNfse property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getCompNfse().add(newItem);
         * </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link TcCompNfse }
         *
         *
         */
        public List<TcCompNfse> getCompNfse() {
            // A missing CompNfse element leaves the field null. Creating the list on first access
            // means callers always get a list, which is empty for zero entries.
            if (compNfse == null) {
                compNfse = new ArrayList<TcCompNfse>();
            }
            // This is the live list, not a copy. Adding or removing entries changes what is
            // marshalled, which is why there is no setter.
            return this.compNfse;
        }

    }

}
