/**
 * Mensagens e nota da NF-e 2.00, todas no namespace da NF-e; o namespace é o padrão (sem prefixo)
 * no XML gerado.
 */
@XmlSchema(namespace = "http://www.portalfiscal.inf.br/nfe", elementFormDefault = XmlNsForm.QUALIFIED,
        xmlns = @XmlNs(prefix = "", namespaceURI = "http://www.portalfiscal.inf.br/nfe"))
package br.inf.portalfiscal.nfe2;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
