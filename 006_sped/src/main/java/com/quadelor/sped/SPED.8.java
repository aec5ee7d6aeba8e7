package com.quadelor.sped;

import com.quadelor.jbusiness.database.MsSql;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

public class SPED {
    protected int filialId;
    public Date dataInicio;
    public Date dataFinal;
    public Date dataInicioPeriodoApuracao;
    public Date dataFinalPeriodoApuracao;

    /**
     * Inner classes are non-static, so they read filialId and the period dates of the enclosing
     * SPED.
     */
    class AtivoImobilizadoMovimento {
        int itemId;
        Date dataMovimento;
        String tipoMovimento;
        BigDecimal icms;
        BigDecimal icmsST;
        BigDecimal icmsFrete;
        BigDecimal icmsDiferencial;
        Integer numParcela;
        BigDecimal valorParcela;

        /**
         * Every record is pipe-delimited, starts and ends with a pipe, and ends with a newline.
         */
        public StringBuffer getRegistroG125() {
            StringBuffer registro = new StringBuffer();
            registro.append("|G125");
            registro.append("|" + itemId);
            registro.append("|" + dataMovimento);
            registro.append("|" + tipoMovimento);
            registro.append("|" + decimalFormate(icms, 2));
            registro.append("|" + decimalFormate(icmsST, 2));
            registro.append("|" + decimalFormate(icmsFrete, 2));
            registro.append("|" + decimalFormate(icmsDiferencial, 2));
            registro.append("|" + numParcela);
            registro.append("|" + decimalFormate(valorParcela, 2));
            registro.append("|\n");
            return registro;
        }
    }

    class CentroCusto {
        Date dataAlteracao;
        String codigo;
        String nome;

        public StringBuffer getRegistro0600() {
            StringBuffer registro = new StringBuffer();
            registro.append("|0600");
            registro.append("|" + dataAlteracao);
            registro.append("|" + codigo);
            registro.append("|" + nome);
            registro.append("|\n");

            return registro;
        }
    }

    class NFServTransporte {
        int nfId;
        String tipoOperacao;
        boolean emitenteDocumento;
        Participante participante;
        String modeloDocumento;
        String situacaoDocumento;
        String serieDocumento;
        String subSerieDocumento;
        String numeroDocumento;
        String chaveCTe;
        Date dataEmissao;
        Date dataAquisicaoPrestacao;
        String tipoCTe;
        String chaveCTeRef;
        BigDecimal valor;
        BigDecimal desconto;
        String tipoFrete;
        BigDecimal valorServico;
        BigDecimal baseIcms;
        BigDecimal icms;
        BigDecimal valorNT;
        String codInfoComplementar;
        String codContaContabil;
        NFServTransporteAnalitico nfServTransporteAnalitico;

        public StringBuffer getRegistroD100() {
            StringBuffer registro = new StringBuffer();
            registro.append("|D100");
            // "E" in any case maps to 0 and any other non-null value maps to 1. A null value
            // leaves the field empty.
            registro.append("|" + ((tipoOperacao != null) ? (tipoOperacao.compareToIgnoreCase("E") == 0 ? "0" : "1") : ""));
            // When emitenteDocumento is true the field is 0, otherwise it is 1.
            registro.append("|" + (emitenteDocumento ? "0" : "1"));
            // participante must be non-null here.
            registro.append("|" + participante.participanteId);
            registro.append("|" + modeloDocumento);
            registro.append("|" + situacaoDocumento);
            registro.append("|" + (serieDocumento != null ? serieDocumento : ""));
            registro.append("|" + (subSerieDocumento != null ? subSerieDocumento : ""));
            registro.append("|" + numeroDocumento);
            registro.append("|" + (chaveCTe != null ? chaveCTe : ""));
            registro.append("|" + dateFormate(dataEmissao));
            registro.append("|" + dateFormate(dataAquisicaoPrestacao));
            registro.append("|" + (tipoCTe != null ? tipoCTe : ""));
            registro.append("|" + (chaveCTeRef != null ? chaveCTeRef : ""));
            registro.append("|" + decimalFormate(valor, 2));
            registro.append("|" + decimalFormate(desconto, 2));
            registro.append("|" + tipoFrete);
            registro.append("|" + decimalFormate(valorServico, 2));
            registro.append("|" + decimalFormate(baseIcms, 2));
            registro.append("|" + decimalFormate(icms, 2));
            registro.append("|" + decimalFormate(valorNT, 2));
            registro.append("|" + (codInfoComplementar != null ? codInfoComplementar : ""));
            registro.append("|" + ((codContaContabil != null) ? codContaContabil : ""));
            registro.append("|\n");

            return registro;
        }
    }

    /**
     * Accumulates the ICMS totals of one apuracao period. The add methods may run in any order
     * before getRegistroE110.
     */
    class ApuracaoICMS {
        BigDecimal debitos;
        BigDecimal ajustesDebitos;
        BigDecimal totalAjusteDebitos;
        BigDecimal estornosCreditos;
        BigDecimal creditos;
        BigDecimal ajustesCreditos;
        BigDecimal totalAjusteCreditos;
        BigDecimal estornosdebitos;
        BigDecimal saldoCredorAnterior;
        BigDecimal saldoDevedorApurado;
        BigDecimal deducoes;
        BigDecimal icmsARecolher;
        BigDecimal saldoCredorATransportar;
        BigDecimal debitoExtraApuracao;

        // CFOPs de entrada (1, 2, 3) e 5605 somam creditos; saidas (5, 6, 7) e 1605 somam debitos
        public void addValorIcms(String codCfop, BigDecimal valor) {

            // 1605 has to be excluded first, since startsWith("1") would otherwise book it as a
            // credit. CFOPs starting with any other digit are ignored. A null code throws
            // NullPointerException.
            if (codCfop.compareTo("1605") != 0
                    && (codCfop.compareTo("5605") == 0 || codCfop.startsWith("1") || codCfop.startsWith("2") || codCfop.startsWith("3"))) {
                addCreditos(valor);
            } else if (codCfop.compareTo("1605") == 0 || codCfop.startsWith("5") || codCfop.startsWith("6") || codCfop.startsWith("7")) {
                addDebitos(valor);
            }
        }

        /**
         * Every add method skips a null value. The first non-null value becomes the total itself,
         * so a field stays null until a value arrives.
         */
        public void addDebitos(BigDecimal valor) {
            if (valor != null)
                debitos = (debitos == null) ? valor : debitos.add(valor);
        }

        public void addAjustesDebitos(BigDecimal valor) {
            if (valor != null)
                ajustesDebitos = (ajustesDebitos == null) ? valor : ajustesDebitos.add(valor);

        }

        public void addTotalAjusteDebitos(BigDecimal valor) {
            if (valor != null)
                totalAjusteDebitos = (totalAjusteDebitos == null) ? valor : totalAjusteDebitos.add(valor);

        }

        public void addEstornosCreditos(BigDecimal valor) {
            if (valor != null)
                estornosCreditos = (estornosCreditos == null) ? valor : estornosCreditos.add(valor);
        }

        public void addCreditos(BigDecimal valor) {
            if (valor != null)
                creditos = (creditos == null) ? valor : creditos.add(valor);
        }

        public void addAjustesCreditos(BigDecimal valor) {
            if (valor != null)
                ajustesCreditos = (ajustesCreditos == null) ? valor : ajustesCreditos.add(valor);

        }

        public void addTotalAjusteCreditos(BigDecimal valor) {
            if (valor != null)
                totalAjusteCreditos = (totalAjusteCreditos == null) ? valor : totalAjusteCreditos.add(valor);
        }

        public void addEstornosdebitos(BigDecimal valor) {
            if (valor != null)
                estornosdebitos = (estornosdebitos == null) ? valor : estornosdebitos.add(valor);
        }

        public void addSaldoCredorAnterior(BigDecimal valor) {
            if (valor != null)
                saldoCredorAnterior = (saldoCredorAnterior == null) ? valor : saldoCredorAnterior.add(valor);
        }

        public void addSaldoDevedorApurado(BigDecimal valor) {
            if (valor != null)
                saldoDevedorApurado = (saldoDevedorApurado == null) ? valor : saldoDevedorApurado.add(valor);
        }

        public void addDeducoes(BigDecimal valor) {
            if (valor != null)
                deducoes = (deducoes == null) ? valor : deducoes.add(valor);

        }

        public void addIcmsARecolher(BigDecimal valor) {
            if (valor != null)
                icmsARecolher = (icmsARecolher == null) ? valor : icmsARecolher.add(valor);

        }

        public void addSaldoCredorATransportar(BigDecimal valor) {
            if (valor != null)
                saldoCredorATransportar = (saldoCredorATransportar == null) ? valor : saldoCredorATransportar.add(valor);

        }

        public void addDebitoExtraApuracao(BigDecimal valor) {
            if (valor != null)
                debitoExtraApuracao = (debitoExtraApuracao == null) ? valor : debitoExtraApuracao.add(valor);
        }

        /**
         * Builds the E110 record and also persists it. It recomputes and overwrites
         * saldoDevedorApurado, icmsARecolher and saldoCredorATransportar, and replaces
         * saldoCredorAnterior when a stored value exists. It returns null, so no record is
         * emitted, when the write fails.
         */
        public StringBuffer getRegistroE110() {
            StringBuffer registro = new StringBuffer();
            // Periodo do mes anterior, para buscar o saldo credor a transportar
            Calendar calendar = Calendar.getInstance();
            // Both ends are shifted back one month independently. Calendar clamps the day, so a
            // 31st moved into a 30-day month lands on the 30th.
            calendar.setTime(dataInicioPeriodoApuracao);
            calendar.add(Calendar.MONTH, -1);
            Date dataInicio = calendar.getTime();
            calendar.clear();

            calendar.setTime(dataFinalPeriodoApuracao);
            calendar.add(Calendar.MONTH, -1);
            Date dataFinal = calendar.getTime();

            String query = "SELECT ICASaldoCredorATransportar FROM IcmsApuracaos WITH(NOLOCK) "
                    + "WHERE ICAFilialID=? AND ICADataInicial>=? AND ICADataFinal<=?";
            // Reads the carried-forward credit of the previous period for this filial. The stored
            // row must start and end inside the shifted window.
            Object saldoAnterior = MsSql.readValorUnico(null, query, new Object[] { filialId, dataInicio, dataFinal }, 0);

            // A value found in the database replaces any amount added through
            // addSaldoCredorAnterior. With no row, the accumulated value stays.
            if (saldoAnterior != null)
                saldoCredorAnterior = (BigDecimal) saldoAnterior;

            registro.append("|E110");
            // Defaulted to zero because subtract below needs a non-null operand. The other amount
            // fields may still be null when formatted.
            if (debitos == null)
                debitos = new BigDecimal(0);

            registro.append("|" + decimalFormate(debitos, 2));
            registro.append("|" + decimalFormate(ajustesDebitos, 2));
            registro.append("|" + decimalFormate(totalAjusteDebitos, 2));
            registro.append("|" + decimalFormate(estornosCreditos, 2));
            if (creditos == null)
                creditos = new BigDecimal(0);

            registro.append("|" + decimalFormate(creditos, 2));
            registro.append("|" + decimalFormate(ajustesCreditos, 2));
            registro.append("|" + decimalFormate(totalAjusteCreditos, 2));
            registro.append("|" + decimalFormate(estornosdebitos, 2));
            registro.append("|" + decimalFormate(saldoCredorAnterior, 2));
            // Only debitos and creditos enter the balance. For example, debitos 100 and creditos
            // 150 give -50, so saldoDevedorApurado becomes 0 and saldoCredorATransportar becomes
            // 50.
            saldoDevedorApurado = debitos.subtract(creditos);
            if (saldoDevedorApurado.compareTo(new BigDecimal(0)) < 0) {
                saldoCredorATransportar = saldoDevedorApurado.abs();
                saldoDevedorApurado = BigDecimal.valueOf(0);
            }

            registro.append("|" + decimalFormate(saldoDevedorApurado, 2));
            if (deducoes == null)
                deducoes = new BigDecimal(0);

            registro.append("|" + decimalFormate(deducoes, 2));
            // Deducoes are taken from the balance after it was clamped at zero. For example, a
            // balance of 30 with deducoes of 40 gives 0 to pay and 10 to carry forward.
            icmsARecolher = saldoDevedorApurado.subtract(deducoes);
            if (icmsARecolher.compareTo(new BigDecimal(0)) < 0) {
                saldoCredorATransportar = icmsARecolher.abs();
                icmsARecolher = new BigDecimal(0);
            }
            registro.append("|" + decimalFormate(icmsARecolher, 2));

            // Defaults to zero only when neither step above produced a credit, so the column is
            // never empty.
            if (saldoCredorATransportar == null)
                saldoCredorATransportar = new BigDecimal(0);
            registro.append("|" + decimalFormate(saldoCredorATransportar, 2));

            registro.append("|" + decimalFormate(debitoExtraApuracao, 2));
            registro.append("|\n");

            // Update-then-insert keyed on filial and period. When @@ROWCOUNT is 0 after the
            // UPDATE, one new row is inserted.
            String strSQL = "DECLARE @Debitos DECIMAL(12,2) \n"
                    + "DECLARE @AjustesDebitos DECIMAL(12,2) \n"
                    + "DECLARE @TotalAjustesDebitos DECIMAL(12,2) \n"
                    + "DECLARE @EstornosCreditos DECIMAL(12,2) \n"
                    + "DECLARE @Creditos DECIMAL(12,2) \n"
                    + "DECLARE @AjustesCreditos DECIMAL(12,2) \n"
                    + "DECLARE @TotalAjustesCreditos DECIMAL(12,2) \n"
                    + "DECLARE @EstornosDebitos DECIMAL(12,2) \n"
                    + "DECLARE @SaldoCredorAnterior DECIMAL(12,2) \n"
                    + "DECLARE @SaldoApurado DECIMAL(12,2) \n"
                    + "DECLARE @Deducoes DECIMAL(12,2) \n"
                    + "DECLARE @IcmsARecolher DECIMAL(12,2) \n"
                    + "DECLARE @SaldoCredorATransportar DECIMAL(12,2) \n"
                    + "DECLARE @DebitosExtraApuracao DECIMAL(12,2) \n"
                    + "DECLARE @DataInicial DATETIME \n"
                    + "DECLARE @DataFinal DATETIME \n"
                    + "DECLARE @FilialID INT \n"
                    + "SET @Debitos=? \n"
                    + "SET @AjustesDebitos=? \n"
                    + "SET @TotalAjustesDebitos=? \n"
                    + "SET @EstornosCreditos=? \n"
                    + "SET @Creditos=? \n"
                    + "SET @AjustesCreditos=? \n"
                    + "SET @TotalAjustesCreditos=? \n"
                    + "SET @EstornosDebitos=? \n"
                    + "SET @SaldoCredorAnterior=? \n"
                    + "SET @SaldoApurado=? \n"
                    + "SET @Deducoes=? \n"
                    + "SET @IcmsARecolher=? \n"
                    + "SET @SaldoCredorATransportar=? \n"
                    + "SET @DebitosExtraApuracao=? \n"
                    + "SET @DataInicial=? \n"
                    + "SET @DataFinal=? \n"
                    + "SET @FilialID=? \n"
                    + "update IcmsApuracaos \n"
                    + "   set ICADebitos=@Debitos,\n"
                    + "       ICAAjustesDebitos=@AjustesDebitos,\n"
                    + "       ICATotalAjustesDebitos=@TotalAjustesDebitos,\n"
                    + "       ICAEstornosCreditos=@EstornosCreditos,\n"
                    + "       ICACreditos=@Creditos,\n"
                    + "       ICAAjustesCreditos=@AjustesCreditos,\n"
                    + "       ICATotalAjustesCreditos=@TotalAjustesCreditos,\n"
                    + "       ICAEstornosDebitos=@EstornosDebitos,\n"
                    + "       ICASaldoCredorAnterior=@SaldoCredorAnterior,\n"
                    + "       ICASaldoApurado=@SaldoApurado,\n"
                    + "       ICADeducoes=@Deducoes,\n"
                    + "       ICAIcmsARecolher=@IcmsARecolher,\n"
                    + "       ICASaldoCredorATransportar=@SaldoCredorATransportar,\n"
                    + "       ICADebitosExtraApuracao=@DebitosExtraApuracao\n"
                    + "  WHERE ICAFilialID=@FilialID AND ICADataInicial>=@DataInicial AND ICADataFinal<=@DataFinal\n"
                    + "IF @@ROWCOUNT=0\n"
                    + "  INSERT IcmsApuracaos \n"
                    + "     (ICAFilialID, ICADataInicial, ICADataFinal, ICADebitos, ICAAjustesDebitos, ICATotalAjustesDebitos, ICAEstornosCreditos, ICACreditos, ICAAjustesCreditos, ICATotalAjustesCreditos, ICAEstornosDebitos, ICASaldoCredorAnterior, ICASaldoApurado, ICADeducoes, ICAIcmsARecolher, ICASaldoCredorATransportar, ICADebitosExtraApuracao)\n"
                    + "    VALUES(@FilialID, @DataInicial, @DataFinal, @Debitos, @AjustesDebitos, @TotalAjustesDebitos, @EstornosCreditos, @Creditos, @AjustesCreditos, @TotalAjustesCreditos, @EstornosDebitos, @SaldoCredorAnterior, @SaldoApurado, @Deducoes, @IcmsARecolher, @SaldoCredorATransportar, @DebitosExtraApuracao)\n";

            // The parameter order must match the SET statements exactly: the fourteen amounts,
            // then the start date, the end date and the filial.
            if (!MsSql.executaSQL(null, strSQL, new Object[] { debitos, ajustesDebitos, totalAjusteDebitos, estornosCreditos, creditos,
                    ajustesCreditos, totalAjusteCreditos, estornosdebitos, saldoCredorAnterior, saldoDevedorApurado, deducoes, icmsARecolher,
                    saldoCredorATransportar, debitoExtraApuracao, dataInicioPeriodoApuracao, dataFinalPeriodoApuracao, filialId }))
                return null;

            return registro;
        }
    }

    class RessarcimentoICMSST {
        String codModelo;
        String numDoc;
        String serie;
        Date data;
        String participante;
        BigDecimal quant;
        BigDecimal valorUnitario;
        BigDecimal baseIcmsSTUnitario;

        public StringBuffer getRegistroC176() {
            StringBuffer registro = new StringBuffer();
            registro.append("|C176");
            registro.append("|" + codModelo);
            registro.append("|" + numDoc);
            registro.append("|" + (serie != null ? serie : ""));
            // A missing date leaves the field empty instead of calling dateFormate.
            String _data = ((data != null) ? dateFormate(data) : "");
            registro.append("|" + _data);
            registro.append("|" + participante);
            // Quantity and unit values use three decimal places, while the other records use two.
            registro.append("|" + decimalFormate(quant, 3));
            registro.append("|" + decimalFormate(valorUnitario, 3));
            registro.append("|" + decimalFormate(baseIcmsSTUnitario, 3));
            registro.append("|\n");

            return registro;
        }
    }
}
