/*
 * Carries all the data of one RPS: its identification, issue date, several byte-coded values, and
 * nested service, provider, taker, intermediary and construction parts. Callers build the nested
 * objects and attach them through setters. JAXB then reads the fields directly and writes the
 * thirteen children in propOrder sequence, skipping any reference left null.
 */
package br.inf.portalfiscal.nfe;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Dados de um RPS.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcInfRps", propOrder = {"identificacaoRps", "dataEmissao", "naturezaOperacao", "regimeEspecialTributacao", "optanteSimplesNacional", "incentivadorCultural", "status", "rpsSubstituido", "servico", "prestador", "tomador", "intermediarioServico", "contrucaoCivil"})
public class TcInfRps {

    // This is the only member with a getter, so a caller can set a TcIdentificacaoRps and still
    // reach it from the RPS afterwards.
    @XmlElement(name = "IdentificacaoRps")
    protected TcIdentificacaoRps identificacaoRps;
    // JAXB writes this from the calendar's XML form, so only the fields set on it, with or without
    // time and zone, appear in DataEmissao.
    @XmlElement(name = "DataEmissao")
    protected XMLGregorianCalendar dataEmissao;
    // This and the next four fields are primitive bytes, so each is always marshalled and shows 0
    // when its setter was never called; none of them can be omitted.
    @XmlElement(name = "NaturezaOperacao")
    protected byte naturezaOperacao;
    @XmlElement(name = "RegimeEspecialTributacao")
    protected byte regimeEspecialTributacao;
    @XmlElement(name = "OptanteSimplesNacional")
    protected byte optanteSimplesNacional;
    @XmlElement(name = "IncentivadorCultural")
    protected byte incentivadorCultural;
    @XmlElement(name = "Status")
    protected byte status;
    // Same type as identificacaoRps; when left null, no RpsSubstituido element is written.
    @XmlElement(name = "RpsSubstituido")
    protected TcIdentificacaoRps rpsSubstituido;
    @XmlElement(name = "Servico")
    protected TcDadosServico servico;
    @XmlElement(name = "Prestador")
    protected TcIdentificacaoPrestador prestador;
    @XmlElement(name = "Tomador")
    protected TcDadosTomador tomador;
    @XmlElement(name = "IntermediarioServico")
    protected TcIdentificacaoIntermediarioServico intermediarioServico;
    @XmlElement(name = "ContrucaoCivil")
    protected TcDadosConstrucaoCivil contrucaoCivil;

    public TcIdentificacaoRps getIdentificacaoRps() {
        return identificacaoRps;
    }

    public void setIdentificacaoRps(TcIdentificacaoRps value) {
        this.identificacaoRps = value;
    }

    public void setDataEmissao(XMLGregorianCalendar value) {
        this.dataEmissao = value;
    }

    public void setNaturezaOperacao(byte value) {
        this.naturezaOperacao = value;
    }

    public void setRegimeEspecialTributacao(byte value) {
        this.regimeEspecialTributacao = value;
    }

    public void setOptanteSimplesNacional(byte value) {
        this.optanteSimplesNacional = value;
    }

    public void setIncentivadorCultural(byte value) {
        this.incentivadorCultural = value;
    }

    public void setStatus(byte value) {
        this.status = value;
    }

    public void setRpsSubstituido(TcIdentificacaoRps value) {
        this.rpsSubstituido = value;
    }

    public void setServico(TcDadosServico value) {
        this.servico = value;
    }

    public void setPrestador(TcIdentificacaoPrestador value) {
        this.prestador = value;
    }

    public void setTomador(TcDadosTomador value) {
        this.tomador = value;
    }

    public void setIntermediarioServico(TcIdentificacaoIntermediarioServico value) {
        this.intermediarioServico = value;
    }

    public void setContrucaoCivil(TcDadosConstrucaoCivil value) {
        this.contrucaoCivil = value;
    }
}
