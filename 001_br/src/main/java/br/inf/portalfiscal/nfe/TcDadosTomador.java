/*
 * Groups the service taker's identification, RazaoSocial, address and contact. The nested parts
 * have getters, so a caller can set them once and then fill them through the parent. JAXB writes
 * the fields in propOrder sequence.
 */
package br.inf.portalfiscal.nfe;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Dados do tomador do serviço.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcDadosTomador", propOrder = {"identificacaoTomador", "razaoSocial", "endereco", "contato"})
public class TcDadosTomador {

    // Nested types are held by reference, so changes made through getIdentificacaoTomador,
    // getEndereco or getContato after setting still reach the marshalled output.
    @XmlElement(name = "IdentificacaoTomador")
    protected TcIdentificacaoTomador identificacaoTomador;
    @XmlElement(name = "RazaoSocial")
    protected String razaoSocial;
    @XmlElement(name = "Endereco")
    protected TcEndereco endereco;
    @XmlElement(name = "Contato")
    protected TcContato contato;

    public TcIdentificacaoTomador getIdentificacaoTomador() {
        return identificacaoTomador;
    }

    public void setIdentificacaoTomador(TcIdentificacaoTomador value) {
        this.identificacaoTomador = value;
    }

    public void setRazaoSocial(String value) {
        this.razaoSocial = value;
    }

    public TcEndereco getEndereco() {
        return endereco;
    }

    public void setEndereco(TcEndereco value) {
        this.endereco = value;
    }

    public TcContato getContato() {
        return contato;
    }

    public void setContato(TcContato value) {
        this.contato = value;
    }
}
