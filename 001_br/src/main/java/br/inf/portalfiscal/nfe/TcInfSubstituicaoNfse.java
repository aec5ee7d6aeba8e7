package br.inf.portalfiscal.nfe;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java de tcInfSubstituicaoNfse complex type.
 *
 * <p>O seguinte fragmento do esquema especifica o conteúdo que é esperado conter dentro desta classe.
 *
 * <pre>
 * &lt;complexType name="tcInfSubstituicaoNfse">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="NfseSubstituidora" type="{http://isscuritiba.curitiba.pr.gov.br/iss/nfse.xsd}tsNumeroNfse"/>
 *       &lt;/sequence>
 *       &lt;attribute name="Id" type="{http://www.portalfiscal.inf.br/nfe}tsIdCanc" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcInfSubstituicaoNfse", propOrder = {
    "nfseSubstituidora"
})
public class TcInfSubstituicaoNfse {

    // Required in the schema, yet an object built in code keeps null until the setter is called.
    // BigInteger holds the number without any digit limit.
    @XmlElement(name = "NfseSubstituidora", required = true)
    protected BigInteger nfseSubstituidora;
    // Written as an XML attribute rather than an element. A null value omits the attribute.
    @XmlAttribute(name = "Id")
    protected String id;

    /**
     * Obtém o valor da propriedade nfseSubstituidora.
     *
     * @return
     *     possible object is
     *     {@link BigInteger }
     *
     */
    public BigInteger getNfseSubstituidora() {
        // May be null on objects built in code and not yet filled.
        return nfseSubstituidora;
    }

    /**
     * Define o valor da propriedade nfseSubstituidora.
     *
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *
     */
    public void setNfseSubstituidora(BigInteger value) {
        this.nfseSubstituidora = value;
    }

    /**
     * Obtém o valor da propriedade id.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getId() {
        return id;
    }

    /**
     * Define o valor da propriedade id.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setId(String value) {
        this.id = value;
    }

}
