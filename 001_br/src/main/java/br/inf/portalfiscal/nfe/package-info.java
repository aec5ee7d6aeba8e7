/**
 * Places this package's JAXB types and elements in the Curitiba ISS NFS-e namespace, with
 * qualified local elements.
 */
@XmlSchema(namespace = "http://isscuritiba.curitiba.pr.gov.br/iss/nfse.xsd", elementFormDefault = XmlNsForm.QUALIFIED)
package br.inf.portalfiscal.nfe;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
