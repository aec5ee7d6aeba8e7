package com.quadelor.sped;

import com.quadelor.jbusiness.database.MsSql;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

public class SPED {
    protected int filialId;
    public Date dataInicioPeriodoApuracao;
    public Date dataFinalPeriodoApuracao;

    private String indicadorPeriodoApuracaoIPI;

    // Uteis
    private static final List<String> cfopsDevolucoesST=Arrays.asList("1410","1411","1414","1415","1660","1661","1662",
            "2410","2411","2414","2415","2660","2661","2662");

    /**
     * Transfers that match here are summed as ressarcimentos and not as outrosCreditos.
     */
    private static final List<String> cfopsRessarcimentosST=Arrays.asList("1603","2603");

    class SituacaoDocumento {
        static final String Regular                     = "00";
        static final String RegularExtemporaneo         = "01";
        static final String Cancelado                   = "02";
        static final String CanceladoExtemporaneo       = "03";
        static final String Denegado                    = "04";
        static final String NumeracaoInutilizada        = "05";
        static final String Complementar                = "06";
        static final String ComplementarExtemporaneo    = "07";
        static final String RegimeEspecial              = "08";
    }

    /**
     * This is an inner class, so it reads filialId and the period dates from the enclosing SPED
     * when it saves.
     */
    class ApuracaoICMSST {
        String indicadorMovimento;
        BigDecimal saldoCredorAnterior;
        BigDecimal devolucoes;
        BigDecimal ressarcimentos;
        BigDecimal outrosCreditos;
        BigDecimal ajustesCreditos;
        BigDecimal retencoes;
        BigDecimal outrosDebitos;
        BigDecimal ajustesDebitos;
        BigDecimal saldoDevedorApurado;
        BigDecimal deducoes;
        BigDecimal icmsARecolher;
        BigDecimal saldoCredorATransportar;
        BigDecimal debitoExtraApuracao;

        public void setIndicadorMovimento(String indicador) {
            // Null falls back to "1". If this setter is never called, the field stays null and is
            // written as "null" in the record.
            this.indicadorMovimento=indicador!=null?indicador:"1";
        }

        /**
         * Incrementa o Valor ICMS ST de acordo com o CFOP
         */
        public void addValorIcmsST(String codCfop, BigDecimal valor) {
            // Devolucoes
            if(cfopsDevolucoesST.contains(codCfop)) {
                this.addDevolucaos(valor);
            // Ressarcimentos
            } else if(cfopsRessarcimentosST.contains(codCfop)) {
                this.addRessarcimentos(valor);
            // Outros Creditos
            } else if((codCfop.startsWith("1") || codCfop.startsWith("2")) &&
                    !cfopsDevolucoesST.contains(codCfop) &&
                    !cfopsRessarcimentosST.contains(codCfop)) {
                this.addOutrosCreditos(valor);
            // Retencoes
            } else if(codCfop.startsWith("5") || codCfop.startsWith("6")) {
                this.addRetencaos(valor);
            }
        }

        /**
         * Each add method treats null as nothing added. The first non-null value is stored
         * directly, and later ones are summed into it.
         */
        public void addSaldoCredorAnterior(BigDecimal valor) {
            if(valor!=null) {
                saldoCredorAnterior=saldoCredorAnterior==null?
                        valor:
                        saldoCredorAnterior.add(valor);
            }
        }

        public void addDevolucaos(BigDecimal valor) {
            if(valor!=null) {
                devolucoes=devolucoes==null?
                        valor:
                        devolucoes.add(valor);
            }
        }

        public void addRessarcimentos(BigDecimal valor) {
            if(valor!=null) {
                ressarcimentos=ressarcimentos==null?
                        valor:
                        ressarcimentos.add(valor);
            }
        }

        public void addOutrosCreditos(BigDecimal valor) {
            if(valor!=null) {
                outrosCreditos=outrosCreditos==null?
                        valor:
                        outrosCreditos.add(valor);
            }
        }

        public void addAjustesCreditos(BigDecimal valor) {
            if(valor!=null) {
                ajustesCreditos=ajustesCreditos==null?
                        valor:
                        ajustesCreditos.add(valor);
            }
        }

        public void addRetencaos(BigDecimal valor) {
            if(valor!=null) {
                retencoes=retencoes==null?
                        valor:
                        retencoes.add(valor);
            }
        }

        public void addOutrosDebitos(BigDecimal valor) {
            if(valor!=null) {
                outrosDebitos=outrosDebitos==null?
                        valor:
                        outrosDebitos.add(valor);
            }
        }

        public void addAjustesDebitos(BigDecimal valor) {
            if(valor!=null) {
                ajustesDebitos=ajustesDebitos==null?
                        valor:
                        ajustesDebitos.add(valor);
            }
        }

        // Campo 11
        public void addSaldoDevedorAnterior(BigDecimal valor) {
            // This sums into saldoDevedorApurado, which getRegistroE210 overwrites with its own
            // result.
            if(valor!=null) {
                saldoDevedorApurado=saldoDevedorApurado==null?
                        valor:
                        saldoDevedorApurado.add(valor);
            }
        }

        public void addDeducaos(BigDecimal valor) {
            if(valor!=null) {
                deducoes=deducoes==null?
                        valor:
                        deducoes.add(valor);
            }
        }

        public void addIcmsARecolher(BigDecimal valor) {
            if(valor!=null) {
                icmsARecolher=icmsARecolher==null?
                        valor:
                        icmsARecolher.add(valor);
            }
        }

        /**
         * When the total is still null, the value is stored as it is and not negated. A total that
         * starts as null therefore becomes positive.
         */
        public void subtractIcmsARecolher(BigDecimal valor) {
            if(valor!=null) {
                icmsARecolher=icmsARecolher==null?
                        valor:
                        icmsARecolher.subtract(valor);
            }
        }

        /**
         * getRegistroE210 overwrites this total, so amounts added here do not reach the E210 line.
         */
        public void addSaldoCredorATransportar(BigDecimal valor) {
            if(valor!=null) {
                saldoCredorATransportar=saldoCredorATransportar==null?
                        valor:
                        saldoCredorATransportar.add(valor);
            }
        }

        /**
         * When the total is still null, the value is stored as it is and not negated.
         */
        public void subtractSaldoCredorATransportar(BigDecimal valor) {
            if(valor!=null) {
                saldoCredorATransportar=saldoCredorATransportar==null?
                        valor:
                        saldoCredorATransportar.subtract(valor);
            }
        }

        public void addDebitoExtraApuracao(BigDecimal valor) {
            if(valor!=null) {
                debitoExtraApuracao=debitoExtraApuracao==null?
                        valor:
                        debitoExtraApuracao.add(valor);

            }
        }

        public StringBuffer getRegistroE210(String uf) {
            StringBuffer registro=new StringBuffer();

            // Registro E210
            registro.append("|E210");
            registro.append("|"+indicadorMovimento);
            registro.append("|"+decimalFormate(saldoCredorAnterior,2));
            registro.append("|"+decimalFormate(devolucoes,2));
            registro.append("|"+decimalFormate(ressarcimentos,2));
            registro.append("|"+decimalFormate(outrosCreditos,2));
            registro.append("|"+decimalFormate(ajustesCreditos,2));
            registro.append("|"+decimalFormate(retencoes,2));
            registro.append("|"+decimalFormate(outrosDebitos,2));
            registro.append("|"+decimalFormate(ajustesDebitos,2));

            // Debits (retencoes, outrosDebitos, ajustesDebitos) minus credits
            // (saldoCredorAnterior, devolucoes, ressarcimentos, outrosCreditos, ajustesCreditos).
            // Null fields count as zero.
            BigDecimal saldo=new BigDecimal(0);
            if(retencoes!=null)
                saldo=saldo.add(retencoes);

            if(outrosDebitos!=null)
                saldo=saldo.add(outrosDebitos);

            if(ajustesDebitos!=null)
                saldo=saldo.add(ajustesDebitos);

            if(saldoCredorAnterior!=null)
                saldo=saldo.subtract(saldoCredorAnterior);

            if(devolucoes!=null)
                saldo=saldo.subtract(devolucoes);

            if(ressarcimentos!=null)
                saldo=saldo.subtract(ressarcimentos);

            if(outrosCreditos!=null)
                saldo=saldo.subtract(outrosCreditos);

            if(ajustesCreditos!=null)
                saldo=saldo.subtract(ajustesCreditos);

            // A negative balance means credits exceeded debits, so nothing is owed and the
            // difference is carried as credit. For example, retencoes 100 against
            // saldoCredorAnterior 30 and devolucoes 20 gives 50, which is owed. Against credits of
            // 150 instead, it gives -50, so 50 is carried and 0 is owed.
            if(saldo.compareTo(new BigDecimal(0))<0) {
                // These assignments replace anything put in through addSaldoDevedorAnterior or
                // addSaldoCredorATransportar, so values added before this call are lost.
                saldoDevedorApurado=new BigDecimal(0);
                saldoCredorATransportar=saldo.abs();
            } else if(saldo.compareTo(new BigDecimal(0))>=0) {
                saldoDevedorApurado=saldo;
                saldoCredorATransportar=new BigDecimal(0);
            }

            registro.append("|"+decimalFormate(saldoDevedorApurado,2));
            registro.append("|"+decimalFormate(deducoes,2));

            // The total is reset so that a second call does not add onto the first. It also
            // matters because subtractIcmsARecolher on a null total stores the deduction as a
            // positive value.
            icmsARecolher=new BigDecimal(0);

            addIcmsARecolher(saldoDevedorApurado);
            subtractIcmsARecolher(deducoes);

            registro.append("|"+decimalFormate(icmsARecolher,2));

            registro.append("|"+decimalFormate(saldoCredorATransportar,2));
            registro.append("|"+decimalFormate(debitoExtraApuracao,2));
            registro.append("|\n");

            // Update first and insert only when no row matched, so one call per branch and period
            // keeps one stored result. The WHERE matches every row whose dates fall inside the
            // period, so it can update several rows.
            String strSQL="DECLARE @UF CHAR(2) \n"+
                    "DECLARE @IndicadorMovimento CHAR(1) \n"+
                    "DECLARE @SaldoCredorAnterior DECIMAL(12,2) \n"+
                    "DECLARE @Devolucoes DECIMAL(12,2) \n"+
                    "DECLARE @Ressarcimentos DECIMAL(12,2) \n"+
                    "DECLARE @OutrosCreditos DECIMAL(12,2) \n"+
                    "DECLARE @AjustesCreditos DECIMAL(12,2) \n"+
                    "DECLARE @Retencoes DECIMAL(12,2) \n"+
                    "DECLARE @OutrosDebitos DECIMAL(12,2) \n"+
                    "DECLARE @AjustesDebitos DECIMAL(12,2) \n"+
                    "DECLARE @SaldoDevedorApurado DECIMAL(12,2) \n"+
                    "DECLARE @Deducoes DECIMAL(12,2) \n"+
                    "DECLARE @ImpostoARecolher DECIMAL(12,2) \n"+
                    "DECLARE @SaldoCredorATransportar DECIMAL(12,2) \n"+
                    "DECLARE @DebitosExtraApuracao DECIMAL(12,2) \n"+
                    "DECLARE @DataInicial DATETIME \n"+
                    "DECLARE @DataFinal DATETIME \n"+
                    "DECLARE @FilialID INT \n"+
                    "SET @IndicadorMovimento=? \n"+
                    "SET @SaldoCredorAnterior=? \n"+
                    "SET @Devolucoes=? \n"+
                    "SET @Ressarcimentos=? \n"+
                    "SET @OutrosCreditos=? \n"+
                    "SET @AjustesCreditos=? \n"+
                    "SET @Retencoes=? \n"+
                    "SET @OutrosDebitos=? \n"+
                    "SET @AjustesDebitos=? \n"+
                    "SET @SaldoDevedorApurado=? \n"+
                    "SET @Deducoes=? \n"+
                    "SET @ImpostoARecolher=? \n"+
                    "SET @SaldoCredorATransportar=? \n"+
                    "SET @DebitosExtraApuracao=? \n"+
                    "SET @DataInicial=? \n"+
                    "SET @DataFinal=? \n"+
                    "SET @FilialID=? \n"+
                    "SET @UF=? \n"+
                    "update IcmsstApuracaos \n"+
                    "   set ICASTUF=@UF,\n"+
                    "       ICASTIndicadorMovimento=@IndicadorMovimento,\n"+
                    "       ICASTSaldoCredorAnterior=@SaldoCredorAnterior,\n"+
                    "       ICASTDevolucoes=@Devolucoes,\n"+
                    "       ICASTRessarcimentos=@Ressarcimentos,\n"+
                    "       ICASTOutrosCreditos=@OutrosCreditos,\n"+
                    "       ICASTAjustesCreditos=@AjustesCreditos,\n"+
                    "       ICASTRetencoes=@Retencoes,\n"+
                    "       ICASTOutrosDebitos=@OutrosDebitos,\n"+
                    "       ICASTAjustesDebitos=@AjustesDebitos,\n"+
                    "       ICASTSaldoDevedorApurado=@SaldoDevedorApurado,\n"+
                    "       ICASTDeducoes=@Deducoes,\n"+
                    "       ICASTImpostoARecolher=@ImpostoARecolher,\n"+
                    "       ICASTSaldoCredorATransportar=@SaldoCredorATransportar,\n"+
                    "       ICASTDebitosExtraApuracao=@DebitosExtraApuracao\n"+
                    "  WHERE ICASTFilialID=@FilialID AND ICASTDataInicial>=@DataInicial AND ICASTDataFinal<=@DataFinal\n"+
                    "IF @@ROWCOUNT=0\n"+
                    "  INSERT IcmsstApuracaos \n"+
                    "     (ICASTFilialID, ICASTUF, ICASTDataInicial, ICASTDataFinal, ICASTIndicadorMovimento, ICASTSaldoCredorAnterior, ICASTDevolucoes, ICASTRessarcimentos, ICASTOutrosCreditos, ICASTAjustesCreditos, ICASTRetencoes, ICASTOutrosDebitos, ICASTAjustesDebitos, ICASTSaldoDevedorApurado, ICASTDeducoes, ICASTImpostoARecolher, ICASTSaldoCredorATransportar, ICASTDebitosExtraApuracao)\n"+
                    "    VALUES(@FilialID, @UF, @DataInicial, @DataFinal, @IndicadorMovimento, @SaldoCredorAnterior, @Devolucoes, @Ressarcimentos, @OutrosCreditos, @AjustesCreditos, @Retencoes, @OutrosDebitos, @AjustesDebitos, @SaldoDevedorApurado, @Deducoes, @ImpostoARecolher, @SaldoCredorATransportar, @DebitosExtraApuracao)\n";

            // The values must follow the order of the SET ... =? lines. @UF is set last, so uf
            // goes last here. uf must not be null.
            if(!MsSql.executaSQL(null,strSQL,new Object[]{indicadorMovimento,
                    saldoCredorAnterior,
                    devolucoes,
                    ressarcimentos,
                    outrosCreditos,
                    ajustesCreditos,
                    retencoes,
                    outrosDebitos,
                    ajustesDebitos,
                    saldoDevedorApurado,
                    deducoes,
                    icmsARecolher,
                    saldoCredorATransportar,
                    debitoExtraApuracao,
                    dataInicioPeriodoApuracao,
                    dataFinalPeriodoApuracao,
                    filialId,
                    uf.toUpperCase()}))
                return null;

            return registro;
        }

    }

    /**
     * This is an inner class, so it takes filialId, the period dates and
     * indicadorPeriodoApuracaoIPI from the enclosing SPED.
     */
    class ApuracaoIPI {
        BigDecimal saldoCredorAnterior;
        BigDecimal debitos;
        BigDecimal creditos;
        BigDecimal outrosDebitos;
        BigDecimal outrosCreditos;
        BigDecimal saldoCredorATransportar;
        BigDecimal ipiARecolher;

        TreeSet<IPIAnalitico> ipiAnaliticos;

        public void setIPIAnaliticos(TreeSet<IPIAnalitico> ipiAnaliticos) {
            this.ipiAnaliticos=ipiAnaliticos;
        }

        public TreeSet<IPIAnalitico> getIPIAnaliticos() {
            return ipiAnaliticos;
        }

        public void addValorIpi(String codCfop, BigDecimal valor) {
            // CFOPs starting with 1, 2 or 3 count as credits, and 5 or 6 as debits. Any other
            // prefix is ignored. A null codCfop throws.
            if(codCfop.startsWith("1") || codCfop.startsWith("2") || codCfop.startsWith("3")) {
                addCreditos(valor);
            } else if(codCfop.startsWith("5") || codCfop.startsWith("6")) {
                addDebitos(valor);
            }
        }

        public void addDebitos(BigDecimal valor) {
            if(valor!=null) {
                debitos=debitos==null?
                        valor:
                        debitos.add(valor);
            }
        }

        public void addCreditos(BigDecimal valor) {
            if(valor!=null) {
                creditos=creditos==null?
                        valor:
                        creditos.add(valor);
            }
        }

        public void addSaldoCredorATransportar(BigDecimal valor) {
            if(valor!=null) {
                saldoCredorATransportar=saldoCredorATransportar==null?
                        valor:
                        saldoCredorATransportar.add(valor);
            }
        }

        public void subtractSaldoCredorATransportar(BigDecimal valor) {
            if(valor!=null) {
                saldoCredorATransportar=saldoCredorATransportar==null?
                        valor:
                        saldoCredorATransportar.subtract(valor);
            }
        }

        public StringBuffer getRegistroE520() {
            final String tipoRegistro="E520";
            StringBuffer registro=new StringBuffer();

            // Registro E520
            registro.append("|"+tipoRegistro);
            registro.append("|"+decimalFormate(saldoCredorAnterior,2));
            registro.append("|"+decimalFormate(debitos,2));
            registro.append("|"+decimalFormate(creditos,2));
            registro.append("|"+decimalFormate(outrosDebitos,2));
            registro.append("|"+decimalFormate(outrosCreditos,2));

            // saldoCredorATransportar is not reset first, so a second call starts from the result
            // of the first. For example, debitos 200, saldoCredorAnterior 80 and creditos 150 give
            // -30, so 30 is carried and 0 is owed.
            addSaldoCredorATransportar(debitos);
            addSaldoCredorATransportar(outrosDebitos);
            subtractSaldoCredorATransportar(saldoCredorAnterior);
            subtractSaldoCredorATransportar(creditos);
            subtractSaldoCredorATransportar(outrosCreditos);

            if(saldoCredorATransportar!=null) {
                if(saldoCredorATransportar.compareTo(new BigDecimal(0))<0) {
                    ipiARecolher=new BigDecimal(0);
                    saldoCredorATransportar=saldoCredorATransportar.abs();
                } else if(saldoCredorATransportar.compareTo(new BigDecimal(0))>0) {
                    ipiARecolher=saldoCredorATransportar;
                    saldoCredorATransportar=new BigDecimal(0);
                }
            }

            registro.append("|"+decimalFormate(saldoCredorATransportar,2));
            registro.append("|"+decimalFormate(ipiARecolher,2));
            registro.append("|\n");

            // This runs before the save, so it still runs when the method then returns null.
            incrementaTipoRegistro(tipoRegistro);

            // Unlike E210, this table has no UF column, so rows are keyed only by branch and
            // period.
            String strSQL="DECLARE @IndicadorApuracao CHAR(1) \n"+
                    "DECLARE @SaldoCredorAnterior DECIMAL(12,2) \n"+
                    "DECLARE @Debitos DECIMAL(12,2) \n"+
                    "DECLARE @Creditos DECIMAL(12,2) \n"+
                    "DECLARE @OutrosCreditos DECIMAL(12,2) \n"+
                    "DECLARE @OutrosDebitos DECIMAL(12,2) \n"+
                    "DECLARE @SaldoCredorATransportar DECIMAL(12,2) \n"+
                    "DECLARE @ImpostoARecolher DECIMAL(12,2) \n"+
                    "DECLARE @DataInicial DATETIME \n"+
                    "DECLARE @DataFinal DATETIME \n"+
                    "DECLARE @FilialID INT \n"+
                    "SET @IndicadorApuracao=? \n"+
                    "SET @SaldoCredorAnterior=? \n"+
                    "SET @Debitos=? \n"+
                    "SET @Creditos=? \n"+
                    "SET @OutrosDebitos=? \n"+
                    "SET @OutrosCreditos=? \n"+
                    "SET @SaldoCredorATransportar=? \n"+
                    "SET @ImpostoARecolher=? \n"+
                    "SET @DataInicial=? \n"+
                    "SET @DataFinal=? \n"+
                    "SET @FilialID=? \n"+
                    "update IpiApuracaos \n"+
                    "   set \n"+
                    "       IPAIndicadorApuracao=@IndicadorApuracao,\n"+
                    "       IPASaldoCredorAnterior=@SaldoCredorAnterior,\n"+
                    "       IPADebitos=@Debitos,\n"+
                    "       IPACreditos=@Creditos,\n"+
                    "       IPAOutrosDebitos=@OutrosDebitos,\n"+
                    "       IPAOutrosCreditos=@OutrosCreditos,\n"+
                    "       IPASaldoCredorATransportar=@SaldoCredorATransportar,\n"+
                    "       IPAImpostoARecolher=@ImpostoARecolher\n"+
                    "  WHERE IPAFilialID=@FilialID AND IPADataInicial>=@DataInicial AND IPADataFinal<=@DataFinal\n"+
                    "IF @@ROWCOUNT=0\n"+
                    "  INSERT IpiApuracaos \n"+
                    "     (IPAFilialID, IPADataInicial, IPADataFinal, IPAIndicadorApuracao, IPASaldoCredorAnterior, IPADebitos, IPACreditos, IPAOutrosDebitos, IPAOutrosCreditos, IPASaldoCredorATransportar, IPAImpostoARecolher)\n"+
                    "    VALUES(@FilialID, @DataInicial, @DataFinal, @IndicadorApuracao, @SaldoCredorAnterior, @Debitos, @Creditos, @OutrosDebitos, @OutrosCreditos, @SaldoCredorATransportar, @ImpostoARecolher)\n";

            // The IPI indicator comes from the enclosing SPED. Its order must match the SET ... =?
            // lines.
            if(!MsSql.executaSQL(null,strSQL,new Object[]{indicadorPeriodoApuracaoIPI,
                    saldoCredorAnterior,
                    debitos,
                    creditos,
                    outrosDebitos,
                    outrosCreditos,
                    saldoCredorATransportar,
                    ipiARecolher,
                    dataInicioPeriodoApuracao,
                    dataFinalPeriodoApuracao,
                    filialId}))
                return null;

            return registro;
        }
    }

}
