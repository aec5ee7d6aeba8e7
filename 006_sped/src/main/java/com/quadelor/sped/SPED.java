package com.quadelor.sped;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.TreeSet;

public class SPED {

    class BemComponente implements Comparable<BemComponente> {

        int itemId;
        String identTipoMercadoria;
        String descrItem;
        String codItemPrincipal;
        String codContaAnalitica;
        Integer numTotalParcelas;

        /**
         * Builds one pipe-delimited line "|0300|...|" ending in a newline. Fields are joined with
         * plain string concatenation, so a null Integer or String shows up as the text "null".
         */
        public StringBuffer getRegistro0300() {
            StringBuffer registro = new StringBuffer();
            String tipoRegistro = "0300";
            registro.append("|" + tipoRegistro);
            registro.append("|" + itemId);
            registro.append("|" + identTipoMercadoria);
            registro.append("|" + descrItem);
            registro.append("|" + codItemPrincipal);
            registro.append("|" + codContaAnalitica);
            registro.append("|" + numTotalParcelas);
            registro.append("|\n");
            return registro;
        }

        /**
         * Orders by itemId alone. In the bensComponentes TreeSet, a second component with the same
         * itemId counts as a duplicate and is not added.
         */
        @Override
        public int compareTo(BemComponente bemComponente) {
            int res = this.itemId - bemComponente.itemId;
            if (res != 0) return res;
            return 0;
        }
    }

    class ECF implements Comparable<ECF> {
        int ecfId;
        String codModeloDocumento;
        String modeloEquipamento;
        String numeroSerie;
        BigDecimal numeroCaixa;
        TreeMap<String, ReducaoZ> reducaoZByDataMovimento;

        /**
         * Creates the map on first use. Keys are compared as Strings, so a second Z reduction for
         * the same dataMovimento replaces the first.
         */
        public void setRecucaosZ(String dataMovimento, ReducaoZ reducaoZ) {
            if (reducaoZByDataMovimento == null)
                reducaoZByDataMovimento = new TreeMap<String, ReducaoZ>();
            reducaoZByDataMovimento.put(dataMovimento, reducaoZ);
        }

        /**
         * Needs at least one prior setRecucaosZ call, because the map stays null until then and
         * this lookup would throw.
         */
        public ReducaoZ getReducaoZByDataMovimento(String dataMovimento) {
            return reducaoZByDataMovimento.get(dataMovimento);
        }

        /**
         * Returns the live map, not a copy, or null if nothing was ever set.
         */
        public TreeMap<String, ReducaoZ> getRecucaosZ() {
            return reducaoZByDataMovimento;
        }

        public StringBuffer getRegistroC400() {
            StringBuffer registro = new StringBuffer();
            String tipoRegistro = "C400";
            registro.append("|" + tipoRegistro);
            registro.append("|" + codModeloDocumento);
            registro.append("|" + truncaTexto(modeloEquipamento, 20));
            registro.append("|" + numeroSerie);
            registro.append("|" + numeroCaixa);
            registro.append("|\n");
            return registro;
        }

        /**
         * Orders by ecfId only. This is the same key used by ecfByECFId.
         */
        public int compareTo(ECF ecf) {
            int res = this.ecfId - ecf.ecfId;
            if (res != 0) return res;
            return 0;
        }
    }

    class ECFAnalitico implements Comparable<ECFAnalitico> {
        int ecfId;
        String cst;
        String cfop;
        BigDecimal aliquota;
        BigDecimal valorOperacao;
        BigDecimal baseIcms;
        BigDecimal icms;
        String codObservacao;

        /**
         * A null argument is ignored, and the first non-null value becomes the running total. For
         * example, adding 10.50, null and 2.25 gives 12.75. If every call passes null, the field
         * stays null. addBaseIcms and addIcms follow the same rule.
         */
        public void addValorOperacao(BigDecimal valor) {
            if (valor != null) {
                valorOperacao = valorOperacao == null ? valor : valorOperacao.add(valor);
            }
        }

        public void addBaseIcms(BigDecimal valor) {
            if (valor != null) {
                baseIcms = baseIcms == null ? valor : baseIcms.add(valor);
            }
        }

        public void addIcms(BigDecimal valor) {
            if (valor != null) {
                icms = icms == null ? valor : icms.add(valor);
            }
        }

        public StringBuffer getRegistroC490() {
            StringBuffer registro = new StringBuffer();
            String tipoRegistro = "C490";
            registro.append("|" + tipoRegistro);
            registro.append("|" + cst);
            registro.append("|" + cfop);
            registro.append("|" + decimalFormate(aliquota, 2));
            registro.append("|" + decimalFormate(valorOperacao, 2));
            registro.append("|" + decimalFormate(baseIcms, 2));
            registro.append("|" + decimalFormate(icms, 2));
            // A null observation code becomes an empty field instead of the text "null".
            registro.append("|" + (codObservacao != null ? codObservacao : ""));
            registro.append("|\n");
            return registro;
        }

        /**
         * The sort key is ecfId, cst, cfop, aliquota. cst, cfop and aliquota must be non-null or
         * the comparison throws. aliquota uses BigDecimal.compareTo, which ignores scale, so 18.0
         * and 18.00 count as the same rate.
         */
        public int compareTo(ECFAnalitico ecfAnalitico) {
            int res = this.ecfId - ecfAnalitico.ecfId;
            if (res != 0) return res;
            res = cst.compareTo(ecfAnalitico.cst);
            if (res != 0) return res;
            res = cfop.compareTo(ecfAnalitico.cfop);
            if (res != 0) return res;
            res = aliquota.compareTo(ecfAnalitico.aliquota);
            if (res != 0) return res;
            return 0;
        }

    }

    class IPIAnalitico implements Comparable<IPIAnalitico> {
        String cst;
        String cfop;
        BigDecimal valorContabil;
        BigDecimal baseIpi;
        BigDecimal ipi;

        /**
         * A null CST is stored as "" so that compareTo can call cst.compareTo without a null
         * check.
         */
        public void setCST(String cst) {
            this.cst = (cst != null ? cst : "");
        }

        public void setCFOP(String cfop) {
            this.cfop = cfop;
        }

        /**
         * Same accumulation rule as ECFAnalitico: nulls are skipped and the first value starts the
         * sum.
         */
        public void addValorContabil(BigDecimal valor) {
            if (valor != null) {
                valorContabil = valorContabil == null ? valor : valorContabil.add(valor);
            }
        }

        public void addBaseIpi(BigDecimal valor) {
            if (valor != null) {
                baseIpi = baseIpi == null ? valor : baseIpi.add(valor);
            }
        }

        public void addIpi(BigDecimal valor) {
            if (valor != null) {
                ipi = ipi == null ? valor : ipi.add(valor);
            }
        }

        /**
         * The field order is cfop then cst, which is the reverse of the sort key.
         */
        public StringBuffer getRegistroE510() {
            StringBuffer registro = new StringBuffer();
            String tipoRegistro = "E510";
            registro.append("|" + tipoRegistro);
            registro.append("|" + cfop);
            registro.append("|" + cst);
            registro.append("|" + decimalFormate(valorContabil, 2));
            registro.append("|" + decimalFormate(baseIpi, 2));
            registro.append("|" + decimalFormate(ipi, 2));
            registro.append("|\n");
            // Each call also passes "E510" to incrementaTipoRegistro, so call this once per line
            // actually written.
            incrementaTipoRegistro(tipoRegistro);
            return registro;
        }

        /**
         * Sorts by cst, then cfop. cfop has no null default here, unlike cst.
         */
        public int compareTo(IPIAnalitico ipiAnalitico) {
            int res = cst.compareTo(ipiAnalitico.cst);
            if (res != 0) return res;
            res = cfop.compareTo(ipiAnalitico.cfop);
            if (res != 0) return res;
            return 0;
        }

    }

    class InfoComplementar implements Comparable<InfoComplementar> {
        int codigo;
        String texto;

        /**
         * The register code is supplied by the caller, so the same entry can be written under
         * different register types.
         */
        public StringBuffer getRegistro(String codigoRegistro) {
            StringBuffer registro = new StringBuffer();
            registro.append("|" + codigoRegistro);
            registro.append("|" + codigo);
            registro.append("|" + truncaTexto(texto, 255));
            registro.append("|\n");
            return registro;
        }

        /**
         * Only the text is compared. Two entries with the same texto and different codigo are
         * treated as one in a TreeSet, and a null texto throws.
         */
        public int compareTo(InfoComplementar infoComplementar) {
            int res = texto.compareTo(infoComplementar.texto);
            if (res != 0) return res;
            return 0;
        }
    }

    class ObservacaoLancFiscal implements Comparable<ObservacaoLancFiscal> {
        int codigo;
        String texto;

        public StringBuffer getRegistro0460() {
            StringBuffer registro = new StringBuffer();
            registro.append("|0460");
            registro.append("|" + codigo);
            registro.append("|" + texto);
            registro.append("|\n");
            return registro;
        }

        /**
         * Compares by texto only, with the same duplicate and null behaviour as InfoComplementar.
         */
        public int compareTo(ObservacaoLancFiscal observacaoLancFiscal) {
            int res = texto.compareTo(observacaoLancFiscal.texto);
            if (res != 0) return res;
            return 0;
        }
    }

    class Filial extends FilialBase {
        private String perfilSpedFiscal;

        Filial() {}

        public void setPerfilSpedFiscal(String perfil) {
            perfilSpedFiscal = perfil;
        }
    }

    class PlanoConta {
        Date dataAlteracao;
        String codTipoConta;
        String indicadorTipoConta; //S-Sintético ou A-Analítico
        String nivelConta;
        String codConta;
        String nomeConta;

        public StringBuffer getRegistro0500() {
            StringBuffer registro = new StringBuffer();
            registro.append("|0500");
            registro.append("|" + dateFormate(dataAlteracao));
            registro.append("|" + codTipoConta);
            registro.append("|" + indicadorTipoConta);
            registro.append("|" + nivelConta);
            registro.append("|" + codConta);
            registro.append("|" + truncaTexto(nomeConta, 60));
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

    class Inventario {
        Date data;
        BigDecimal valor;
        ArrayList<InventarioItem> inventariosItems;

        public void addValor(BigDecimal valor) {
            if (valor != null) {
                this.valor = this.valor == null ? valor : this.valor.add(valor);
            }
        }

        /**
         * The item's valor is also added to this inventory's total, which getRegistroH005 prints.
         * A null item throws when its valor is read.
         */
        public void addInventariosItems(InventarioItem inventarioItem) {
            if (inventariosItems == null)
                inventariosItems = new ArrayList<InventarioItem>();
            inventariosItems.add(inventarioItem);
            addValor(inventarioItem.valor);
        }

        public ArrayList<InventarioItem> getInventariosItems() {
            return inventariosItems;
        }

        /**
         * valor is the sum built up by addInventariosItems and addValor.
         */
        public StringBuffer getRegistroH005() {
            StringBuffer registro = new StringBuffer();
            registro.append("|H005");
            registro.append("|" + dateFormate(data));
            registro.append("|" + decimalFormate(valor, 2));
            registro.append("|\n");
            return registro;
        }
    }


    protected int filialId;
    Filial filial;
    protected Contador contador;

    ApuracaoICMS apuracaoIcms;
    ApuracaoICMSST apuracaoIcmsST;
    ApuracaoIPI apuracaoIpi;

    Inventario inventario;
    AtivoPermanente ativoPermanente;

    TreeMap<Integer, ECF> ecfByECFId;

    TreeSet<PlanoConta> planoContas;
    TreeSet<CentroCusto> centroCustos;
    TreeSet<Participante> participantes;
    TreeSet<AtivoImobilizadoMovimento> ativoImobilizadoMovimentos;
    TreeSet<BemComponente> bensComponentes;
    TreeSet<ProdutoServico> produtosServicos;
    TreeSet<UnidadeMedida> unidadesMedidas;
    TreeSet<NaturezaOperacao> naturezasOperacaos;

    TreeSet<InfoComplementar> infosComplementars;
    TreeSet<ObservacaoLancFiscal> observacaosLancFiscals;

    protected TreeMap<Integer, NF> nfByNfId;
    protected TreeMap<Integer, ProdutoServico> produtoByModeloId;
    TreeMap<NF, ArrayList<NFsItem>> nfsItemsByNf;
    TreeMap<NF, TreeSet<NFAnalitico>> nfsAnaliticosByNf;
    TreeMap<Integer, NFServTransporte> nfsServTransportesByNfId;

    HashMap<String, Integer> quantByTipoRegistro;

    TreeSet<String> icmsSTUF;

    protected String pathArquivo;
    String nomeArquivo;
    protected String versaoLeiaute;
    String codFinalidade;

    public Date dataInicio;
    public Date dataFinal;
    Date dataInventario;
    Date dataAposIncluirDados;

    public Date dataInicioPeriodoApuracao;
    public Date dataFinalPeriodoApuracao;

    Integer inventarioEstoqueId;

    StringBuffer arquivoDigital;
    String nfsWhereAlternativo;

    private static String nomeCampoNCM;
    protected String nomeCampoFatSetorID;
    protected String nomeCampoNomeFantasia;
    private String nomeCampoModeloID;
    private String nomeCampoCodBarrasModelo;
    private String nomeCampoTipoFrete;

    private String codReceitaRegistroE116;
    private String codObrigacaoARecolherRegistroE116;
    private String codReceitaRegistroE250;
    private String codObrigacaoARecolherRegistroE250;
    private String codContaContabilRegistroH010;

    protected Integer tribModoOperacaoId;
    protected Integer tribModoOrigemId;
    protected Integer tribModoDestinoId;
    private String indicadorPeriodoApuracaoIPI; // {0-Mensal/1-Decendial}

}
