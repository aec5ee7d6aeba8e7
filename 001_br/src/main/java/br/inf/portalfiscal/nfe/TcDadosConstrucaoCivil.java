/*
 * Holds a construction work's CodigoObra and Art. JAXB marshals the fields directly, in the order
 * CodigoObra then Art, and omits either one left null by the setters.
 */
package br.inf.portalfiscal.nfe;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Dados da obra de construção civil.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcDadosConstrucaoCivil", propOrder = {"codigoObra", "art"})
public class TcDadosConstrucaoCivil {

    @XmlElement(name = "CodigoObra")
    protected String codigoObra;
    @XmlElement(name = "Art")
    protected String art;

    public void setCodigoObra(String value) {
        this.codigoObra = value;
    }

    public void setArt(String value) {
        this.art = value;
    }
}
