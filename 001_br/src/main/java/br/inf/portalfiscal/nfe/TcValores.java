/*
 * Holds the monetary values of a service: the service amount, deductions, several withheld
 * amounts, ISS figures, calculation base, rate, net value and discounts. Every setter only stores
 * its argument, and nothing here computes the base, tax or net value, so the caller must supply
 * figures that agree with each other. JAXB writes the sixteen fields in propOrder sequence.
 */
package br.inf.portalfiscal.nfe;

import java.math.BigDecimal;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Valores do serviço.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcValores", propOrder = {"valorServicos", "valorDeducoes", "valorPis", "valorCofins", "valorInss", "valorIr", "valorCsll", "issRetido", "valorIss", "valorIssRetido", "outrasRetencoes", "baseCalculo", "aliquota", "valorLiquidoNfse", "descontoIncondicionado", "descontoCondicionado"})
public class TcValores {

    // BigDecimal values are written with their own scale, so 100 and 100.00 produce different
    // text; set the scale before storing if a fixed number of decimals is needed.
    @XmlElement(name = "ValorServicos")
    protected BigDecimal valorServicos;
    @XmlElement(name = "ValorDeducoes")
    protected BigDecimal valorDeducoes;
    @XmlElement(name = "ValorPis")
    protected BigDecimal valorPis;
    @XmlElement(name = "ValorCofins")
    protected BigDecimal valorCofins;
    @XmlElement(name = "ValorInss")
    protected BigDecimal valorInss;
    @XmlElement(name = "ValorIr")
    protected BigDecimal valorIr;
    @XmlElement(name = "ValorCsll")
    protected BigDecimal valorCsll;
    // The only primitive among these fields, so IssRetido is always written, as 0 if setIssRetido
    // is never called, while any null BigDecimal is simply omitted.
    @XmlElement(name = "IssRetido")
    protected byte issRetido;
    @XmlElement(name = "ValorIss")
    protected BigDecimal valorIss;
    @XmlElement(name = "ValorIssRetido")
    protected BigDecimal valorIssRetido;
    @XmlElement(name = "OutrasRetencoes")
    protected BigDecimal outrasRetencoes;
    @XmlElement(name = "BaseCalculo")
    protected BigDecimal baseCalculo;
    // Stored as given; nothing here multiplies it by BaseCalculo, so ValorIss must be set
    // separately.
    @XmlElement(name = "Aliquota")
    protected BigDecimal aliquota;
    // Likewise not derived from the other values; the caller computes and sets it.
    @XmlElement(name = "ValorLiquidoNfse")
    protected BigDecimal valorLiquidoNfse;
    @XmlElement(name = "DescontoIncondicionado")
    protected BigDecimal descontoIncondicionado;
    @XmlElement(name = "DescontoCondicionado")
    protected BigDecimal descontoCondicionado;

    // Setters accept null, which removes the matching element from the output.
    public void setValorServicos(BigDecimal value) {
        this.valorServicos = value;
    }

    public void setValorDeducoes(BigDecimal value) {
        this.valorDeducoes = value;
    }

    public void setValorPis(BigDecimal value) {
        this.valorPis = value;
    }

    public void setValorCofins(BigDecimal value) {
        this.valorCofins = value;
    }

    public void setValorInss(BigDecimal value) {
        this.valorInss = value;
    }

    public void setValorIr(BigDecimal value) {
        this.valorIr = value;
    }

    public void setValorCsll(BigDecimal value) {
        this.valorCsll = value;
    }

    public void setIssRetido(byte value) {
        this.issRetido = value;
    }

    public void setValorIss(BigDecimal value) {
        this.valorIss = value;
    }

    public void setValorIssRetido(BigDecimal value) {
        this.valorIssRetido = value;
    }

    public void setOutrasRetencoes(BigDecimal value) {
        this.outrasRetencoes = value;
    }

    public void setBaseCalculo(BigDecimal value) {
        this.baseCalculo = value;
    }

    public void setAliquota(BigDecimal value) {
        this.aliquota = value;
    }

    public void setValorLiquidoNfse(BigDecimal value) {
        this.valorLiquidoNfse = value;
    }

    public void setDescontoIncondicionado(BigDecimal value) {
        this.descontoIncondicionado = value;
    }

    public void setDescontoCondicionado(BigDecimal value) {
        this.descontoCondicionado = value;
    }
}
