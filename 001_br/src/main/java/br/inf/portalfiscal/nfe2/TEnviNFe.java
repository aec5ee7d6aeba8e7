/*
 * Models the root enviNFe element. versao becomes an attribute, and idLote and then one NFe
 * element per TNFe in the list follow as children.
 */
package br.inf.portalfiscal.nfe2;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Lote de NF-e enviado ao serviço de recepção (enviNFe).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TEnviNFe", propOrder = {"idLote", "nFe"})
@XmlRootElement(name = "enviNFe")
public class TEnviNFe {

    @XmlAttribute(name = "versao")
    protected String versao;
    @XmlElement(name = "idLote")
    protected String idLote;
    @XmlElement(name = "NFe")
    protected List<TNFe> nFe;

    public void setVersao(String value) {
        this.versao = value;
    }

    public void setIdLote(String value) {
        this.idLote = value;
    }

    // Creates the list on the first call and returns the same live list afterwards. There is no
    // setter, so a batch is filled with getNFe().add(...). An empty list writes no NFe element.
    public List<TNFe> getNFe() {
        if (nFe == null) {
            nFe = new ArrayList<TNFe>();
        }
        return this.nFe;
    }
}
