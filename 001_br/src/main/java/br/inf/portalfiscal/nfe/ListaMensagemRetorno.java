package br.inf.portalfiscal.nfe;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Lista de mensagens de retorno das respostas.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "listaMensagemRetorno", propOrder = {})
public class ListaMensagemRetorno {

}
