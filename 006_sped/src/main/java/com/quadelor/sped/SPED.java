/*
 * Builds a pipe-delimited fiscal file for one branch and one monthly period, with records for
 * blocks 0, C, D, E, H, 1 and 9, plus block G when the period starts after a fixed cutoff.
 * inicializa loads the branch, the accountant and the file settings, and derives the period
 * bounds. The carrega methods then read notes, note items, ECF Z reductions, coupon items and
 * inventory into sorted sets and maps of inner record classes, giving participants, units,
 * operation natures and complementary texts one numeric code each. geraArquivoDigital writes the
 * blocks in a fixed order while incrementaTipoRegistro counts every record by type, so each block
 * closer and the 9900 summary can report totals; the E-block writers also store their ICMS,
 * ICMS-ST and IPI results back in the database. The loaders depend on each other: inicializa runs
 * first, carregaNFs before carregaNFsItems, carregaECFs before carregaECFsItems, and all of them
 * before geraArquivoDigital.
 */
package com.quadelor.sped;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Arrays;
import java.util.List;
import com.quadelor.Nulls;
import com.quadelor.jbusiness.database.MsSql;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.sys.SysRuntime;
import com.quadelor.jbusiness.uteis.UtilString;
import java.util.Calendar;
import java.util.Map;
import java.math.MathContext;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

/**
 * The inner record classes are non-static, so each one can call this instance's formatting helpers
 * and read its period fields. An instance serves one file: the record counts in
 * quantByTipoRegistro and the loaded sets stay between calls and are not cleared, so building the
 * blocks a second time would add to the earlier counts.
 */
public class SPED {

    /**
     * One fixed-asset good, written as a 0300 record; carregaMovAtivosImobilizados creates one per
     * movement row. The sorted set keys on itemId only, so when several movements name the same
     * item, the first row's data is kept and the others are dropped by the set.
     */
    class BemComponente implements Comparable<BemComponente> {

        int itemId;
        String identTipoMercadoria;
        String descrItem;
        String codItemPrincipal;
        String codContaAnalitica;
        Integer numTotalParcelas;

        /**
         * Fields are concatenated as they stand, so a null String or Integer prints as the text
         * "null". The caller, getRegistros0300, counts the record, not this method.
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

        @Override
        public int compareTo(BemComponente bemComponente) {
            // Orders by item id alone; equal ids return 0, which makes a TreeSet treat the two
            // objects as one element.
            int res = this.itemId - bemComponente.itemId;
            if (res != 0) return res;
            return 0;
        }
    }

    /**
     * One ECF printer from carregaECFs, holding its Z reductions keyed by the reduction date
     * formatted as ddMMyyyy text. Within one month those text keys sort in date order, because the
     * month and year digits are equal and the day digits come first.
     */
    class ECF implements Comparable<ECF> {
        int ecfId;
        String codModeloDocumento;
        String modeloEquipamento;
        String numeroSerie;
        BigDecimal numeroCaixa;
        TreeMap<String, ReducaoZ> reducaoZByDataMovimento;

        /**
         * Creates the map on first use. A second reduction with the same date text replaces the
         * first one, so at most one reduction per printer and day is kept.
         */
        public void setRecucaosZ(String dataMovimento, ReducaoZ reducaoZ) {
            if (reducaoZByDataMovimento == null)
                reducaoZByDataMovimento = new TreeMap<String, ReducaoZ>();
            reducaoZByDataMovimento.put(dataMovimento, reducaoZ);
        }

        /**
         * Needs an earlier setRecucaosZ call, since the map only exists after it; carregaECFsItems
         * relies on carregaECFs having stored at least one reduction for the printer. An unknown
         * date returns null.
         */
        public ReducaoZ getReducaoZByDataMovimento(String dataMovimento) {
            return reducaoZByDataMovimento.get(dataMovimento);
        }

        public TreeMap<String, ReducaoZ> getRecucaosZ() {
            return reducaoZByDataMovimento;
        }

        /**
         * The equipment model is cut to 20 characters and the cash register number prints through
         * BigDecimal.toString. getRegistrosECFs counts the record.
         */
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
         * Printers are ordered by ecfId, the same key that ecfByECFId uses.
         */
        public int compareTo(ECF ecf) {
            int res = this.ecfId - ecf.ecfId;
            if (res != 0) return res;
            return 0;
        }
    }

    /**
     * Totals of one C490 line: carregaECFsItems merges the coupon items of one Z reduction that
     * share CST, CFOP and rate into one object, and the add methods sum their values.
     */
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
         * A null value is ignored and the first non-null value becomes the total; adding 10.00 and
         * then 5.50 leaves 15.50.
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

        /**
         * Amounts print with two decimals through decimalFormate, so a total that never received a
         * value prints as zero rather than as an empty field. A null observation code prints
         * empty. getRegistrosECFs counts the record.
         */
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
            registro.append("|" + (codObservacao != null ? codObservacao : ""));
            registro.append("|\n");
            return registro;
        }

        /**
         * Compares ecfId, then CST, CFOP and rate. BigDecimal.compareTo ignores scale, so rates 18
         * and 18.00 land on the same line. The string and rate fields must be non-null before the
         * object is put in a sorted set.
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

    /**
     * Totals of one E510 line per CST and CFOP, summed through the add methods the same way as the
     * other analytic classes: nulls ignored, first value starts the total.
     */
    class IPIAnalitico implements Comparable<IPIAnalitico> {
        String cst;
        String cfop;
        BigDecimal valorContabil;
        BigDecimal baseIpi;
        BigDecimal ipi;

        /**
         * A null CST becomes an empty string, so compareTo can still compare it.
         */
        public void setCST(String cst) {
            this.cst = (cst != null ? cst : "");
        }

        public void setCFOP(String cfop) {
            this.cfop = cfop;
        }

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
         * Unlike most record getters, this one counts itself through incrementaTipoRegistro, so
         * the caller must not count it again. The CFOP is written before the CST.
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
            incrementaTipoRegistro(tipoRegistro);
            return registro;
        }

        /**
         * Orders by CST and then CFOP. The CFOP has no null default, so it must be set before the
         * object goes into a sorted set.
         */
        public int compareTo(IPIAnalitico ipiAnalitico) {
            int res = cst.compareTo(ipiAnalitico.cst);
            if (res != 0) return res;
            res = cfop.compareTo(ipiAnalitico.cfop);
            if (res != 0) return res;
            return 0;
        }

    }

    /**
     * A complementary text, written as a 0450 record and referenced from C110. carregaNFs keeps
     * one object per distinct text and gives it a code equal to the set size at the moment it is
     * first added, so the first new text gets 1, the second 2, and so on.
     */
    class InfoComplementar implements Comparable<InfoComplementar> {
        int     codigo;
        String  texto;

        /**
         * The record code comes from the caller, "0450" for the table and "C110" for the note
         * link, so one class serves both. The text is cut to 255 characters and loses its line
         * breaks through truncaTexto.
         */
        public StringBuffer getRegistro(String codigoRegistro)
        {
            StringBuffer registro = new StringBuffer();

            registro.append(new StringBuilder("|").append(codigoRegistro).toString());
            registro.append(new StringBuilder("|").append(codigo).toString());
            registro.append(new StringBuilder("|").append(truncaTexto(this.texto, 255)).toString());
            registro.append("|\n");

            return registro;
        }

        /**
         * Equality is by text alone, which is what lets a repeated text reuse the code it received
         * the first time.
         */
        public int compareTo(InfoComplementar infoComplementar)
        {
            int res;

            res = texto.compareTo(infoComplementar.texto);
            if (res != 0)
                return res;

            return 0;
        }
    }

    /**
     * A fiscal entry observation written as 0460, kept one per distinct text in the same way as
     * InfoComplementar; unlike it, the text is written without truncation.
     */
    class ObservacaoLancFiscal implements Comparable<ObservacaoLancFiscal> {
        int codigo;
        String texto;

        public StringBuffer getRegistro0460()
        {
            StringBuffer registro = new StringBuffer();

            registro.append("|0460");
            registro.append(new StringBuilder("|").append(codigo).toString()); // codigo
            registro.append(new StringBuilder("|").append(texto).toString()); // texto
            registro.append("|\n");

            return registro;
        }

        public int compareTo(ObservacaoLancFiscal observacaoLancFiscal)
        {
            int res;

            res = texto.compareTo(observacaoLancFiscal.texto);
            if (res != 0)
                return res;

            return 0;
        }
    }
	
    /**
     * The branch itself: the FilialBase data plus the profile printed as IND_PERFIL in the 0000
     * record.
     */
    class Filial extends FilialBase {
        private String perfilSpedFiscal;

		Filial() {
			super();
		}

        public void setPerfilSpedFiscal(String perfil) {
            perfilSpedFiscal = perfil;
        }
    }

    /**
     * A chart-of-accounts entry written as 0500. Sorting is by account name, so entries with the
     * same name are one element of the set even when their codes differ.
     */
    class PlanoConta implements Comparable<PlanoConta> {
        Date dataAlteracao;
        String codTipoConta;
        String indicadorTipoConta; //S-Sintético ou A-Analítico
        String nivelConta;
        String codConta;
        String nomeConta;
		
		/**
		 * The name is cut to 60 characters; a null change date prints as an empty field through
		 * dateFormate, and null strings print as "null".
		 */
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

		/**
		 * String.valueOf turns a null name into the text "null", so entries with null names
		 * compare without an exception and collapse into one.
		 */
		public int compareTo(PlanoConta planoConta) {
			return String.valueOf(nomeConta).compareTo(String.valueOf(planoConta.nomeConta));
		}
    }

    /**
     * A cost centre written as 0600, sorted and de-duplicated by its code text; a null code
     * compares as the text "null".
     */
    class CentroCusto implements Comparable<CentroCusto> {
        Date dataAlteracao;
        String codigo;
        String nome;

        /**
         * The name is written without truncation; a null date prints as an empty field.
         */
        public StringBuffer getRegistro0600() {
            StringBuffer registro = new StringBuffer();
            registro.append("|0600");
            registro.append("|" + dateFormate(dataAlteracao));
            registro.append("|" + codigo);
            registro.append("|" + nome);
            registro.append("|\n");
            return registro;
        }

        public int compareTo(CentroCusto centroCusto) {
            return String.valueOf(codigo).compareTo(String.valueOf(centroCusto.codigo));
        }
    }
	
	/**
	 * The H005 inventory header with its H010 items; valor is kept equal to the sum of the item
	 * values as items are added.
	 */
	class Inventario {
        Date data;
        BigDecimal valor;
        ArrayList<InventarioItem> inventariosItems;
		
		/**
		 * Null values are skipped, so an item without a value adds nothing.
		 */
		public void addValor(BigDecimal valor) {
			if (valor != null) {
				this.valor = this.valor == null ? valor : this.valor.add(valor);
			}
		}
		
		/**
		 * Creates the list on first use and adds the item's value to the total: items worth 10.00
		 * and 5.50 give 15.50. An item with a null value is listed but not summed.
		 */
		public void addInventariosItems(InventarioItem inventarioItem) {
			if (inventariosItems == null) {
				inventariosItems = new ArrayList<SPED.InventarioItem>();
			}
			
			inventariosItems.add(inventarioItem);
			addValor(inventarioItem.valor);
		}

        public ArrayList<InventarioItem> getInventariosItems() {
            return inventariosItems;
        }
		
		/**
		 * The date prints as ddMMyyyy and the total with two decimals; getRegistrosBlocoH counts
		 * the record.
		 */
		public StringBuffer getRegistroH005() {
			String tipoRegistro = "H005";
			StringBuffer registro = new StringBuffer();
			
			//REG
			registro.append(new StringBuilder("|").append(tipoRegistro).toString());
			//DT_INV
			registro.append(new StringBuilder("|").append(dateFormate(data)).toString());
			//VL_INV
			registro.append(new StringBuilder("|").append(decimalFormate(valor, 2)).toString());
			
			registro.append("|\n");
			
			return registro;
		}
	}
	// Dados da empresa
	protected int filialId;
    /**
     * The branch loaded by carregaFilial. setPerfilSpedFiscal and setTipoAtividade write through
     * it, so carregaFilial must run before them, as inicializa does.
     */
    Filial filial;
    /**
     * Filled by setDadosContador during inicializa and read when the 0100 record is written.
     */
    protected Contador contador;

    /**
     * ICMS apuração totals. The loaders that add ICMS values create it lazily, and
     * getRegistrosE110 creates an empty one when nothing was loaded.
     */
    ApuracaoICMS apuracaoIcms;
    ApuracaoICMSST apuracaoIcmsST;// Apuração da UF que getRegistrosE210 está gravando, lida pelo E250
    TreeMap<String, ApuracaoICMSST> apuracaoIcmsSTByUF;// Uma apuração de ICMS-ST por UF (E210)
    /**
     * Block E writes the IPI records E500, E510 and E520 only when this is non-null.
     */
    ApuracaoIPI apuracaoIpi;

    /**
     * Set by carregaInventario; when present the H001 indicator becomes "0" and H005 and H010
     * records follow.
     */
    Inventario inventario;
    /**
     * Sums the initial balance and the parcel values of the fixed-asset movements read by
     * carregaMovAtivosImobilizados.
     */
    AtivoPermanente ativoPermanente;

    /**
     * Printers by id in ascending order, which is the C400 output order.
     */
    TreeMap<Integer, ECF> ecfByECFId;

    TreeSet<PlanoConta> planoContas;// registro 0500
	TreeSet<CentroCusto> centroCustos;// Registro 0600

	/**Registro 0150*/
	TreeSet<Participante> participantes;
    /**
     * Fixed-asset movements for G125, ordered by item, movement type and date.
     */
    TreeSet<AtivoImobilizadoMovimento> ativoImobilizadoMovimentos;
	
	/**Registro 0300*/
	TreeSet<BemComponente> bensComponentes;
    /**
     * Products for 0200, ordered and de-duplicated by item code text ignoring case.
     */
    TreeSet<ProdutoServico> produtosServicos;
    /**
     * Units for 0190, one per distinct unit text.
     */
    TreeSet<UnidadeMedida> unidadesMedidas;
    /**
     * Operation natures for 0400, one per distinct text.
     */
    TreeSet<NaturezaOperacao> naturezasOperacaos;

	/** Para fazer sentido este registro tem que estar relacionado a outros */
	TreeSet<InfoComplementar> infosComplementars;
    /**
     * Observations for 0460; carregaNFs recreates the set empty on each call.
     */
    TreeSet<ObservacaoLancFiscal> observacaosLancFiscals;

	/**
	 * Block C notes ordered by note id, which is the C100 output order; transport and service
	 * notes are kept in nfsServTransportesByNfId instead.
	 */
	protected TreeMap<Integer, NF> nfByNfId;
    /**
     * One ProdutoServico per model id, shared by note items, coupon items and inventory, so a
     * product is described once in 0200 whatever source named it.
     */
    protected TreeMap<Integer, ProdutoServico> produtoByModeloId;
    /**
     * Built by carregaNFsItems; each value is the same list object the note holds through
     * setNFsItems.
     */
    TreeMap<NF, ArrayList<NFsItem>> nfsItemsByNf;
    /**
     * Built by carregaNFsItems; each value is the same set object the note holds through
     * setNFsAnaliticos.
     */
    TreeMap<NF, TreeSet<NFAnalitico>> nfsAnaliticosByNf;
	
	/**Bloco D*/
	TreeMap<Integer, NFServTransporte> nfsServTransportesByNfId;

	/**
	 * Keys are record codes such as "C170"; each block closer sums the keys whose first character
	 * matches its block, and 9900 prints one line per key.
	 */
	HashMap<String, Integer> quantByTipoRegistro;// Usando no encerramento para
													// identificar a quantidade
													// de Registros

	TreeSet<String> icmsSTUF; //Guarda a sigla dos estados

    /**
     * Folder handed to SysRuntime.salvaTexto2Arquivo together with nomeArquivo.
     */
    protected String pathArquivo;
    String nomeArquivo;
    /**
     * Written as COD_VER in 0000; inicializa reads it from the branch settings.
     */
    protected String versaoLeiaute;
    /**
     * Written as COD_FIN in 0000; only setCodigoFinalidade sets it.
     */
    String codFinalidade;

    /**
     * Raw period bounds used by the loaders' queries; the dates written in records use the
     * apuração bounds derived from them.
     */
    public Date dataInicio;
	
	public Date dataFinal;
    /**
     * Inventory date; the balance query sums stock positions up to this day.
     */
    Date dataInventario;
    /**
     * inicializa sets it to a fixed cutoff; block G, records 0300, 0305, 0500 and 0600, and the
     * month field of E116 and E250 are written only when the period starts after it.
     */
    Date dataAposIncluirDados;//São duas datas. Essa e dataInicioPeriodoApuracao

	/**Data inicial do período de apuração */
	public Date dataInicioPeriodoApuracao;
    /**
     * Last day of the month of dataFinal at 23:59:59, set by inicializa.
     */
    public Date dataFinalPeriodoApuracao;

    /**
     * Stock whose balances carregaInventario sums; the value is concatenated into the query text.
     */
    Integer inventarioEstoqueId;

    /**
     * The whole file text, rebuilt by geraArquivoDigital.
     */
    StringBuffer arquivoDigital;
    /**
     * Raw SQL condition placed in the WHERE of both note queries; carregaNFs defaults it to "0=0",
     * which keeps every row.
     */
    String nfsWhereAlternativo;

    /**
     * The column expressions held by these fields are spliced into query text. The NCM one is
     * static, so setting it changes every instance.
     */
    private static String nomeCampoNCM;
    protected String nomeCampoFatSetorID;
    protected String nomeCampoNomeFantasia;
    private String nomeCampoModeloID;
    private String nomeCampoCodBarrasModelo;
    private String nomeCampoTipoFrete;

    /**
     * Codes printed in E116, E250 and H010, read from the branch settings by inicializa.
     */
    private String codReceitaRegistroE116;
    private String codObrigacaoARecolherRegistroE116;
    private String codReceitaRegistroE250;
    private String codObrigacaoARecolherRegistroE250;
    private String codContaContabilRegistroH010;

    /**
     * Taxation modes of the branch, bound as keys when each product's internal ICMS rate is read.
     */
    protected Integer tribModoOperacaoId;
    protected Integer tribModoOrigemId;
    protected Integer tribModoDestinoId;
    /**
     * Written in E500 and, for items with non-zero IPI, as IND_APUR in C170.
     */
    private String indicadorPeriodoApuracaoIPI;

    /**
     * Situation codes "02" to "05", filled by the static block; notes in these situations get a
     * C100 with most fields blank and no C110, C170 or C190.
     */
    private static final List<String> codigosSituacaoDocExcecao1;

    /**
     * A block C note. The setters turn null or the text "null" into empty strings and format most
     * amounts to two-decimal text when they are set, while the ICMS and ICMS-ST totals stay
     * BigDecimal so carregaNFsItems can sum them from the items.
     */
    protected class NF implements Comparable<NF> {
        private int nfId;
        private String tipoOperacao;
        private boolean emitenteDocumento;
        private String modelo;
        private String situacaoDocumento;
        private String serie;
        private String numero;
        private String chaveNFe;
        private String dataEmissao;
        private String dataMovimento;
        private String valorTotal;
        private String tipoPagto;
        private String desconto;
        private String abatimento;
        private String valorTotalItems;
        private String tipoFrete;
        private String frete;
        private String seguro;
        private String outrasDespesas;
        private BigDecimal baseIcms;
        private BigDecimal icms;
        private BigDecimal baseIcmsST;
        private BigDecimal icmsST;
        private String ipi;
        private String pis;
        private String cofins;
        private String pisST;
        private String cofinsST;
        private Participante participante;
        private InfoComplementar nfInfoComplementar;
        private ArrayList<NFsItem> nfsItems;
        private TreeSet<NFAnalitico> nfsAnaliticos;

        public void setNFId(int nfId)
        {
            this.nfId = nfId;
        }

        /**
         * "E" becomes "0" and "S" becomes "1", ignoring case; any other text is kept as it came.
         */
        public void setTipoOperacao(String tipoOperacao)
        {
            if ((tipoOperacao == null) || (tipoOperacao.equalsIgnoreCase("null")))
                tipoOperacao = "";
            else if (tipoOperacao.equalsIgnoreCase("E"))
                tipoOperacao = "0";
            else if (tipoOperacao.equalsIgnoreCase("S"))
                tipoOperacao = "1";

            this.tipoOperacao = tipoOperacao;
        }

        public void setEmitenteDocumento(boolean emitenteDocumento)
        {
            this.emitenteDocumento = emitenteDocumento;
        }

        public void setModelo(String modelo)
        {
            if ((modelo == null) || (modelo.equalsIgnoreCase("null")))
                modelo = "";
            this.modelo = modelo;
        }

        public void setSituacao(String situacao)
        {
            if ((situacao == null) || (situacao.equalsIgnoreCase("null")))
                situacao = "";
            this.situacaoDocumento = situacao;
        }

        public void setSerie(String serie)
        {
            if ((serie == null) || (serie.equalsIgnoreCase("null")))
                serie = "";
            this.serie = serie;
        }

        /**
         * Keeps only digits and at most the first nine: "NF-0001234567890" becomes "000123456".
         */
        public void setNumero(String numero)
        {
            if ((numero == null) || (numero.equalsIgnoreCase("null")))
                numero = "";
            this.numero = soNumeros(numero, 9); // limitado a 9 digitos
        }

        public void setChaveNFe(String chaveNFe)
        {
            if ((chaveNFe == null) || (chaveNFe.equalsIgnoreCase("null")))
                chaveNFe = "";
            this.chaveNFe = chaveNFe;
        }

        /**
         * Stored already formatted as ddMMyyyy; a null date becomes an empty string.
         */
        public void setDataEmissao(Date data)
        {
            this.dataEmissao = (data != null) ? dateFormate(data) : "";
        }

        public void setDataMovimento(Date data)
        {
            this.dataMovimento = (data != null) ? dateFormate(data) : "";
        }

        public void setValorTotal(BigDecimal valor)
        {
            this.valorTotal = (valor != null) ? decimalFormate(valor, 2) : "";
        }

        public void setTipoPagto(String tipoPagto)
        {
            if ((tipoPagto == null) || (tipoPagto.equalsIgnoreCase("null")))
                tipoPagto = "";
            this.tipoPagto = tipoPagto;
        }

        /**
         * Stores the absolute value, so a discount kept as -12.5 prints as 12.50.
         */
        public void setDesconto(BigDecimal valor)
        {
            this.desconto = (valor != null) ? decimalFormate(valor.abs(), 2) : "";
        }

        public void setAbatimento(BigDecimal valor)
        {
            this.abatimento = (valor != null) ? decimalFormate(valor, 2) : "";
        }

        public void setValorTotalItems(BigDecimal valor)
        {
            this.valorTotalItems = (valor != null) ? decimalFormate(valor, 2) : "";
        }

        public void setTipoFrete(String tipoFrete)
        {
            if ((tipoFrete == null) || (tipoFrete.equalsIgnoreCase("null")))
                tipoFrete = "";
            this.tipoFrete = tipoFrete;
        }

        public void setFrete(BigDecimal valor)
        {
            this.frete = (valor != null) ? decimalFormate(valor, 2) : "";
        }

        public void setSeguro(BigDecimal valor)
        {
            this.seguro = (valor != null) ? decimalFormate(valor, 2) : "";
        }

        public void setOutrasDespesas(BigDecimal valor)
        {
            this.outrasDespesas = (valor != null) ? decimalFormate(valor, 2) : "";
        }

        /**
         * Replaces the total, while addBaseIcms sums into it; carregaNFsItems uses the add form,
         * so a later set would discard the item sums.
         */
        public void setBaseIcms(BigDecimal valor)
        {
            this.baseIcms = valor;
        }

        /**
         * A null value leaves the total unchanged; the first non-null value starts it.
         */
        public void addBaseIcms(BigDecimal valor)
        {
            if (valor != null)
                baseIcms = ( baseIcms == null ) ? valor : baseIcms.add(valor);
        }

        public void setIcms(BigDecimal valor)
        {
            this.icms = valor;
        }

        public void addIcms(BigDecimal valor)
        {
            if (valor != null)
                icms = ( icms == null ) ? valor : icms.add(valor);
        }

        public void setBaseIcmsST(BigDecimal valor)
        {
            this.baseIcmsST = valor;
        }

        public void addBaseIcmsST(BigDecimal valor)
        {
            if (valor != null)
                baseIcmsST = (baseIcmsST == null) ? valor : baseIcmsST.add(valor);
        }

        public void setIcmsST(BigDecimal valor)
        {
            this.icmsST = valor;
        }

        public void addIcmsST(BigDecimal valor)
        {
            if (valor != null)
                icmsST = (icmsST == null) ? valor : icmsST.add(valor);
        }

        public void setIPI(BigDecimal valor)
        {
            this.ipi = (valor != null) ? decimalFormate(valor, 2) : "";
        }

        public void setPIS(BigDecimal valor)
        {
            this.pis = (valor != null) ? decimalFormate(valor, 2) : "";
        }

        public void setCofins(BigDecimal valor)
        {
            this.cofins = (valor != null) ? decimalFormate(valor, 2) : "";
        }

        public void setPisST(BigDecimal valor)
        {
            this.pisST = (valor != null) ? decimalFormate(valor, 2) : "";
        }

        public void setCofinsST(BigDecimal valor)
        {
            this.cofinsST = (valor != null) ? decimalFormate(valor, 2) : "";
        }

        public void setParticipante(Participante participante)
        {
            this.participante = participante;
        }

        public void setNFsItems(ArrayList<NFsItem> nfsItems)
        {
            this.nfsItems = nfsItems;
        }

        public ArrayList<NFsItem> getNFsItems()
        {
            return nfsItems;
        }

        public void setNFsAnaliticos(TreeSet<NFAnalitico> nfsAnaliticos)
        {
            this.nfsAnaliticos = nfsAnaliticos;
        }

        public TreeSet<NFAnalitico> getNFsAnaliticos()
        {
            return nfsAnaliticos;
        }

        /**
         * For situations in codigosSituacaoDocExcecao1 the participant and every field after the
         * number print empty, while type, emitter, model, situation, series and number are still
         * written, so the line keeps its field count. For other notes a participant must be set,
         * since its id is read directly. The caller counts the record.
         */
        public StringBuffer getRegistroC100()
        {
            String excecao = null;
            StringBuffer registro = new StringBuffer();

            if( codigosSituacaoDocExcecao1.contains(situacaoDocumento) )
            {
                excecao = "";
            }


            registro.append("|C100");
            registro.append(new StringBuilder("|").append(tipoOperacao).toString()); // tipo da operacao
            // A true emitter flag prints "0" and a false one "1".
            registro.append(new StringBuilder("|").append(emitenteDocumento ? "0" : "1").toString()); // emitente do documento
            registro.append(new StringBuilder("|").append((excecao != null) ? excecao : participante.participanteId).toString()); // id do participante
            registro.append(new StringBuilder("|").append(modelo).toString()); // modelo
            registro.append(new StringBuilder("|").append(situacaoDocumento).toString()); // situacao do documento
            registro.append(new StringBuilder("|").append(serie).toString()); // serie
            registro.append(new StringBuilder("|").append(numero).toString()); // numero
            registro.append(new StringBuilder("|").append((excecao != null) ? excecao : chaveNFe).toString()); // chave
            registro.append(new StringBuilder("|").append((excecao != null) ? excecao : dataEmissao).toString()); // data de emissao
            registro.append(new StringBuilder("|").append((excecao != null) ? excecao : dataMovimento).toString()); // data de movimento
            registro.append(new StringBuilder("|").append((excecao != null) ? excecao : valorTotal).toString()); // valor total da nota
            registro.append(new StringBuilder("|").append((excecao != null) ? excecao : tipoPagto).toString()); // tipo pagamento (a vista/a prazo/etc...)
            registro.append(new StringBuilder("|").append((excecao != null) ? excecao : desconto).toString()); // desconto
            registro.append(new StringBuilder("|").append((excecao != null) ? excecao : abatimento).toString()); // abatimento
            registro.append(new StringBuilder("|").append((excecao != null) ? excecao : valorTotalItems).toString()); // valor total dos itens
            registro.append(new StringBuilder("|").append((excecao != null) ? excecao : tipoFrete).toString()); // tipo de frete (c/d/t/s)
            registro.append(new StringBuilder("|").append((excecao != null) ? excecao : frete).toString()); // frete
            registro.append(new StringBuilder("|").append((excecao != null) ? excecao : seguro).toString()); // seguro
            registro.append(new StringBuilder("|").append((excecao != null) ? excecao : outrasDespesas).toString()); // outras despesas
            // The ICMS totals are formatted here rather than in a setter, so a note whose items
            // carried no ICMS prints zeros.
            registro.append(new StringBuilder("|").append((excecao != null) ? excecao : decimalFormate(baseIcms, 2)).toString()); // base icms
            registro.append(new StringBuilder("|").append((excecao != null) ? excecao : decimalFormate(icms, 2)).toString()); // icms
            registro.append(new StringBuilder("|").append((excecao != null) ? excecao : decimalFormate(baseIcmsST, 2)).toString()); // base de calculo st
            registro.append(new StringBuilder("|").append((excecao != null) ? excecao : decimalFormate(icmsST, 2)).toString()); // icms st
            registro.append(new StringBuilder("|").append((excecao != null) ? excecao : ipi).toString()); // ipi
            registro.append(new StringBuilder("|").append((excecao != null) ? excecao : pis).toString()); // pis
            registro.append(new StringBuilder("|").append((excecao != null) ? excecao : cofins).toString()); // cofins
            registro.append(new StringBuilder("|").append((excecao != null) ? excecao : pisST).toString()); // pis st
            registro.append(new StringBuilder("|").append((excecao != null) ? excecao : cofinsST).toString()); // cofins st
            registro.append("|\n");

            return registro;
        }


        /**
         * Ordered by nfId, which also keys the per-note maps that carregaNFsItems builds.
         */
        public int compareTo(NF nf)
        {
            int res = nfId - nf.nfId;
            if (res != 0)
                return res;

            return 0;
        }
    }

    /**
     * One C190 line of a note: items with the same CST, CFOP and rate are summed into one object.
     * The setters give CST, CFOP and rate non-null defaults, so compareTo does not meet a null.
     */
    class NFAnalitico implements Comparable<NFAnalitico> {
        int nfId;
        String cst;
        String cfop;
        BigDecimal aliquota;
        BigDecimal valorOperacao;
        BigDecimal baseIcms;
        BigDecimal icms;
        BigDecimal baseIcmsST;
        BigDecimal icmsST;
        BigDecimal reducaoBaseIcms;
        BigDecimal ipi;
        String codObservacao;

        public void setNFID(int nfId)
        {
            this.nfId = nfId;
        }

        public void setCST(String cst)
        {
            this.cst = (cst != null) ? cst : "";
        }

        /**
         * A null CFOP keeps any value already set and falls back to an empty string only when none
         * was set yet.
         */
        public void setCFOP(String cfop)
        {
            if( cfop != null )
            {
                this.cfop = cfop;
            }

            if( this.cfop == null )
            {
                this.cfop = "";
            }
        }

        /**
         * A null rate becomes zero, so items without a rate group under rate 0.
         */
        public void setAliqIcms(BigDecimal aliquota)
        {
            this.aliquota = (aliquota != null) ? aliquota : new BigDecimal(0);
        }

        public void addValorOperacao(BigDecimal valor)
        {
            if ( valor != null )
            {
                valorOperacao = (valorOperacao == null) ? valor : valorOperacao.add(valor);
            }
        }

        /**
         * When nothing was summed yet the argument is stored as it is; carregaNFsItems always adds
         * the item value first, so there the subtraction runs on an existing total.
         */
        public void subtractValorOperacao(BigDecimal valor)
        {
            if ( valor != null )
            {
                valorOperacao = (valorOperacao == null) ? valor : valorOperacao.subtract(valor);
            }
        }

        public void addBaseIcms(BigDecimal valor)
        {
            if ( valor != null )
            {
                baseIcms = (baseIcms == null) ? valor : baseIcms.add(valor);
            }
        }

        public void addIcms(BigDecimal valor)
        {
            if ( valor != null )
            {
                icms = (icms == null) ? valor : icms.add(valor);
            }
        }

        public void addBaseIcmsST(BigDecimal valor)
        {
            if ( valor != null )
            {
                baseIcmsST = (baseIcmsST == null) ? valor : baseIcmsST.add(valor);
            }
        }

        public void addIcmsST(BigDecimal valor)
        {
            if ( valor != null )
            {
                icmsST = (icmsST == null) ? valor : icmsST.add(valor);
            }
        }

        public void addReducaoBaseIcms(BigDecimal valor)
        {
            if ( valor != null )
            {
                reducaoBaseIcms = (reducaoBaseIcms == null) ? valor : reducaoBaseIcms.add(valor);
            }
        }

        public void addIPI(BigDecimal valor)
        {
            if ( valor != null )
            {
                ipi = (ipi == null) ? valor : ipi.add(valor);
            }
        }

        public void setCodObservacao(String codigo)
        {
            this.codObservacao = (codigo != null) ? codigo : "";
        }

        /**
         * The base reduction is worked out here from the summed totals rather than while items are
         * loaded, so it reflects every merged item.
         */
        public StringBuffer getRegistroC190()
        {
            StringBuffer registro = new StringBuffer();

            registro.append("|C190");
            registro.append(new StringBuilder("|").append(cst).toString()); // CST
            registro.append(new StringBuilder("|").append(cfop).toString()); // CFOP
            registro.append(new StringBuilder("|").append(decimalFormate(aliquota, 2)).toString()); // aliquota
            registro.append(new StringBuilder("|").append(decimalFormate(valorOperacao, 2)).toString()); // valor da operacao
            registro.append(new StringBuilder("|").append(decimalFormate(baseIcms, 2)).toString()); // base icms
            registro.append(new StringBuilder("|").append(decimalFormate(icms, 2)).toString()); // icms
            registro.append(new StringBuilder("|").append(decimalFormate(baseIcmsST, 2)).toString()); // base de calculo st
            registro.append(new StringBuilder("|").append(decimalFormate(icmsST, 2)).toString()); // icms st
            
            // Se valor da operacao for maior que o valor da base do icms, quer dizer que houve uma reducao de base
            // Devemos entao informar o valor justificado dessa reducao
            if( valorOperacao != null && baseIcms != null )
            {
            	// Example: operation 100.00 with an ICMS base of 60.00 and CST "020" gives a
            	// reduction of 40.00; with CST "000" the reduction is cleared and prints as 0.
            	// When the operation does not exceed the base, any reduction added earlier is
            	// kept.
            	if( valorOperacao.subtract(baseIcms).compareTo(new BigDecimal(0)) > 0 )
            	{
            		if ( cst.endsWith("20") || cst.endsWith("70") )
            		{
            			reducaoBaseIcms = valorOperacao.subtract(baseIcms);
            		}
            		else
            		{
            			reducaoBaseIcms = null;
            		}
            	}
            }

            registro.append(new StringBuilder("|").append(decimalFormate(reducaoBaseIcms, 2)).toString()); // reducao da base icms
            registro.append(new StringBuilder("|").append(decimalFormate(ipi, 2)).toString()); // ipi
            registro.append(new StringBuilder("|").append((codObservacao != null) ? codObservacao : "").toString()); // cod observacao justificativa reducao base
            registro.append("|\n");

            return registro;
        }


        /**
         * The key is note id, CST, CFOP and rate; rates compare by value, so 18 and 18.00 share
         * one line.
         */
        public int compareTo(NFAnalitico nfAnalitico)
        {
            int res;

            res = nfId - nfAnalitico.nfId;
            if (res != 0)
                return res;

            res = cst.compareTo(nfAnalitico.cst);
            if (res != 0)
                return res;

            res = cfop.compareTo(nfAnalitico.cfop);
            if (res != 0)
                return res;

            res = aliquota.compareTo(nfAnalitico.aliquota);
            if (res != 0)
                return res;

            return 0;
        }
    }

    /**
     * The single D190 line that addNFsServTransporte builds for a transport note.
     */
    class NFServTransporteAnalitico implements Comparable<NFServTransporteAnalitico> {
        int nfId;
        String cst;
        String cfop;
        BigDecimal aliquota;
        BigDecimal valorOperacao;
        BigDecimal baseIcms;
        BigDecimal icms;
        BigDecimal reducaoBase;
        String codObservacaoFiscal;

        /**
         * Amounts print with two decimals and nulls as zero; getRegistrosNFsServTransporte counts
         * the record.
         */
        public StringBuffer getRegistroD190()
        {
            StringBuffer registro;

            registro = new StringBuffer();


            registro.append("|D190");
            registro.append(new StringBuilder("|").append(cst).toString()); // CST
            registro.append(new StringBuilder("|").append(cfop).toString()); // CFOP
            registro.append(new StringBuilder("|").append(decimalFormate(aliquota, 2)).toString()); // aliquota
            registro.append(new StringBuilder("|").append(decimalFormate(valorOperacao, 2)).toString()); // valor da operacao
            registro.append(new StringBuilder("|").append(decimalFormate(baseIcms, 2)).toString()); // base icms
            registro.append(new StringBuilder("|").append(decimalFormate(icms, 2)).toString()); // icms
            registro.append(new StringBuilder("|").append(decimalFormate(reducaoBase, 2)).toString()); // reducao de base de calculo
            registro.append(new StringBuilder("|").append((codObservacaoFiscal != null) ? codObservacaoFiscal : "").toString()); // cod observacao lanc fiscal
            registro.append("|\n");

            return registro;
        }

        /**
         * The resulting order is by CST, then CFOP, then rate.
         */
        public int compareTo(NFServTransporteAnalitico nfstAnalitico)
        {
            int res;

            res = nfId - nfstAnalitico.nfId;

            res = cst.compareTo(nfstAnalitico.cst);
            if (res != 0)
                return res;

            res = cfop.compareTo(nfstAnalitico.cfop);
            if (res != 0)
                return res;

            res = aliquota.compareTo(nfstAnalitico.aliquota);
            if (res != 0)
                return res;

            return 0;
        }
    }

    /**
     * An operation nature written as 0400. The set keeps one per distinct text, and the id is the
     * set size when the text was first added.
     */
    class NaturezaOperacao implements Comparable<NaturezaOperacao> {
        private int naturezaOperacaoId;
        private String naturezaOperacao;

        public void setNaturezaOperacaoId(int naturezaOperacaoId)
        {
            this.naturezaOperacaoId = naturezaOperacaoId;
        }

        public void setNaturezaOperacao(String naturezaOperacao)
        {
            if ((naturezaOperacao == null) || (naturezaOperacao.equalsIgnoreCase("null")))
                naturezaOperacao = "";

            this.naturezaOperacao = naturezaOperacao;
        }

        /**
         * Natures are written in text order, so ids in the output need not be ascending.
         */
        public StringBuffer getRegistro0400()
        {
            StringBuffer registro = new StringBuffer();

            registro.append("|0400");
            registro.append(new StringBuilder("|").append(naturezaOperacaoId).toString()); // ID
            registro.append(new StringBuilder("|").append(naturezaOperacao).toString()); // natureza da operaçao
            registro.append("|\n");

            return registro;
        }

        /**
         * Comparing by text alone is what lets repeated natures reuse one id.
         */
        public int compareTo(NaturezaOperacao naturezaOperacao)
        {
            int res;

            res = this.naturezaOperacao.compareTo(naturezaOperacao.naturezaOperacao);
            if (res != 0)
                return res;

            return 0;
        }
    }

    /**
     * A party of a note, written as 0150. Notes whose party data agree in every compared field
     * share one object and one id.
     */
    class Participante implements Comparable<Participante> {
        private int participanteId;
        private Entidade entidade;
        private Endereco endereco;

        public void setParticipanteId(int participanteId)
        {
            this.participanteId = participanteId;
        }

        public void setEntidade(Entidade entidade)
        {
            this.entidade = entidade;
        }

        public void setEndereco(Endereco endereco)
        {
            this.endereco = endereco;
        }

        /**
         * The entity and address must be set. Every field is written as it is, with CNPJ and CPF
         * being the strings that Entidade.setCnpjCpf split by length.
         */
        public StringBuffer getRegistro0150()
        {
            StringBuffer registro = new StringBuffer();

            registro.append("|0150");
            registro.append(new StringBuilder("|").append(participanteId).toString()); // id
            registro.append(new StringBuilder("|").append(entidade.nome).toString()); // nome
            registro.append(new StringBuilder("|").append(endereco.codPais).toString()); // codigo do pais
            registro.append(new StringBuilder("|").append(entidade.cnpj).toString()); // cnpj
            registro.append(new StringBuilder("|").append(entidade.cpf).toString()); // cpf
            registro.append(new StringBuilder("|").append(entidade.ie).toString()); // inscricao estadual
            registro.append(new StringBuilder("|").append(endereco.codMunicipio).toString()); // codigo do municipio
            registro.append(new StringBuilder("|").append(entidade.codSuframa).toString()); // codigo suframa
            registro.append(new StringBuilder("|").append(endereco.logradouro).toString()); // endereco
            registro.append(new StringBuilder("|").append(endereco.numero).toString()); // numero
            registro.append(new StringBuilder("|").append(endereco.complemento).toString()); // complemento
            registro.append(new StringBuilder("|").append(endereco.bairro).toString()); // bairro
            registro.append("|\n");

            return registro;
        }


        /**
         * Compares name, CNPJ, CPF, IE, SUFRAMA, municipality, country and address parts in turn,
         * so all of them must be non-null. addParticipantes calls setCnpjCpf("") first, which
         * leaves CNPJ and CPF empty rather than null when the later value is null.
         */
        public int compareTo(Participante participante)
        {
            int res;

            res = entidade.nome.compareTo(participante.entidade.nome);
            if (res != 0)
                return res;

            res = entidade.cnpj.compareTo(participante.entidade.cnpj);
            if (res != 0)
                return res;

            res = entidade.cpf.compareTo(participante.entidade.cpf);
            if (res != 0)
                return res;

            res = entidade.ie.compareTo(participante.entidade.ie);
            if (res != 0)
                return res;

            res = entidade.codSuframa.compareTo(participante.entidade.codSuframa);
            if (res != 0)
                return res;

            res = endereco.codMunicipio.compareTo(participante.endereco.codMunicipio);
            if (res != 0)
                return res;

            res = endereco.codPais.compareTo(participante.endereco.codPais);
            if (res != 0)
                return res;

            res = endereco.logradouro.compareTo(participante.endereco.logradouro);
            if (res != 0)
                return res;

            res = endereco.numero.compareTo(participante.endereco.numero);
            if (res != 0)
                return res;

            res = endereco.complemento.compareTo(participante.endereco.complemento);
            if (res != 0)
                return res;

            res = endereco.bairro.compareTo(participante.endereco.bairro);
            if (res != 0)
                return res;

            return 0;
        }
    }

    /**
     * A product or service written as 0200 and shared through produtoByModeloId. Its order and
     * identity in produtosServicos are the item code text ignoring case, so itemId must be set
     * before the object is added.
     */
    public class ProdutoServico implements Comparable<ProdutoServico> {
        private String itemId;
        private String item;
        private String codBarras;
        private String codAnterior;
        private UnidadeMedida unidadeMedida;
        private String tipoItem;
        private String codNCM;
        private String codEXIPI;
        private String codGenero;
        private String codLstServico;
        private BigDecimal aliqIcms;

        public void setItemId(String itemId) {
            this.itemId = itemId;
        }

        /**
         * With no length limit truncaTexto only removes line breaks and trims.
         */
        public void setItem(String item) {
            if (item == null || item.equalsIgnoreCase("null"))
                item = "";
            this.item = truncaTexto(item);
        }

        public void setCodBarras(String codBarras) {
            if (codBarras == null || codBarras.equalsIgnoreCase("null"))
                codBarras = "";
            // A code made only of spaces ends up empty after trim.
            this.codBarras = codBarras.trim();
        }

        public void setCodAnterior(String codAnterior) {
            if (codAnterior == null || codAnterior.equalsIgnoreCase("null"))
                codAnterior = "";
            // Line breaks removed, then cut to 60 characters.
            this.codAnterior = truncaTexto(codAnterior, 60);
        }

        public void setUnidadeMedida(UnidadeMedida unidadeMedida) {
            this.unidadeMedida = unidadeMedida;
        }

        /**
         * A missing type defaults to "00".
         */
        public void setTipoItem(String tipoItem) {
            if (tipoItem == null || tipoItem.equalsIgnoreCase("null"))
                tipoItem = "00";
            this.tipoItem = tipoItem;
        }

        /**
         * Keeps only digits, at most eight: "8471.30.12" becomes "84713012".
         */
        public void setCodNCM(String codigo) {
            if (codigo == null || codigo.equalsIgnoreCase("null"))
                codigo = "";
            this.codNCM = soNumeros(codigo, 8);
        }

        public void setCodEXIPI(String codigo) {
            if (codigo == null || codigo.equalsIgnoreCase("null"))
                codigo = "";
            this.codEXIPI = codigo;
        }

        /**
         * Keeps the first two characters of a non-empty code, so "84713012" becomes "84"; an empty
         * code stays empty.
         */
        public void setCodGenero(String codigo) {
            if (codigo == null || codigo.equalsIgnoreCase("null"))
                codigo = "";

            if (codigo != null && !codigo.isEmpty())
                codigo = codigo.substring(0, 2);
            this.codGenero = codigo;
        }

        public void setCodLstServico(String codigo) {
            if (codigo == null || codigo.equalsIgnoreCase("null"))
                codigo = "";
            this.codLstServico = codigo;
        }

        public void setOperacaoInternaAliqIcms(BigDecimal aliquota) {
            this.aliqIcms = aliquota;
        }

        // Registro 0200 : TABELA   DE IDENTIFICAÇÃO DO ITEM (PRODUTOS E SERVIÇOS).
        public StringBuffer getRegistro0200() {
            // The unit must be set, since its id is written. The rate prints through
            // decimalFormate, so a product without a rate shows zero.
            StringBuffer registro = new StringBuffer();
            registro.append("|0200");
            registro.append("|" + itemId);
            registro.append("|" + item);
            registro.append("|" + codBarras);
            registro.append("|" + codAnterior);
            registro.append("|" + unidadeMedida.unidadeId);
            registro.append("|" + tipoItem);
            registro.append("|" + codNCM);
            registro.append("|" + codEXIPI);
            registro.append("|" + codGenero);
            registro.append("|" + codLstServico);
            registro.append("|" + decimalFormate(aliqIcms, 2));
            registro.append("|\n");
            return registro;
        }

        /**
         * Case is ignored, so codes "abc" and "ABC" are one product in the set.
         */
        public int compareTo(ProdutoServico produtoServico) {
            int res = itemId.compareToIgnoreCase(produtoServico.itemId);
            if (res != 0)
                return res;

            return 0;
        }
    }

    /**
     * One Z reduction of a printer. totalizadorsByCodigo holds its partial totals, and vendaBruta
     * sums every value routed through addTotalizador or addVendaBruta.
     */
    class ReducaoZ implements Comparable<ReducaoZ> {
        Date dataMovimento;
        Integer contadorReinicioOperacao;
        Integer contadorReducao;
        Integer numContadorOrdemOperacao;
        BigDecimal grandeTotal;
        BigDecimal vendaBruta;

        TreeMap<String, Totalizador> totalizadorsByCodigo;
        TreeSet<ECFAnalitico> ecfAnaliticos;

        /**
         * Null values are ignored; the first non-null value starts the gross sale.
         */
        public void addVendaBruta(BigDecimal valor) {
            if (valor != null)
                vendaBruta = vendaBruta == null ? valor : vendaBruta.add(valor);
        }

        /**
         * Null or zero values create nothing, so a reduction with no cancellations gets no "Can-T"
         * totalizer.
         */
        private void addTotalizador(String codigo, BigDecimal valor) {
            if (valor != null && valor.compareTo(new BigDecimal(0)) != 0)
                addTotalizador(codigo, valor, null);
        }

        /**
         * Creates the totalizer on its code's first use, fixing numTotalizador from that first
         * call ("" when null), then adds the value to the totalizer and to vendaBruta. Zero values
         * are not filtered here, unlike in the two-argument form.
         */
        private void addTotalizador(String codigo, BigDecimal valor, Integer numeroTotalizador) {
            if (totalizadorsByCodigo == null)
                totalizadorsByCodigo = new TreeMap<String, Totalizador>();

            Totalizador totalizador = totalizadorsByCodigo.get(codigo);
            if (totalizador == null) {
                totalizador = new Totalizador();
                totalizador.codigo = codigo;
                totalizador.numTotalizador = numeroTotalizador != null ? numeroTotalizador.toString() : "";
                totalizadorsByCodigo.put(codigo, totalizador);
            }
            totalizador.addValorAcumulado(valor);
            addVendaBruta(valor);
        }

        /**
         * Seeds the reduction from its own row: cancellations go to "Can-T" and discounts to "DT",
         * and both also add to vendaBruta.
         */
        public void setTotalizador(Map<String, Object> registro) {
            BigDecimal valor;

            valor = (BigDecimal) registro.get("ERCancelamentos");
            addTotalizador("Can-T", valor);

            valor = (BigDecimal) registro.get("ERDescontos");
            addTotalizador("DT", valor);
        }

        /**
         * Returns null both when the map was never created and when the code is absent.
         */
        public Totalizador getTotalizadorsByCodigo(String codigo) {
            return totalizadorsByCodigo != null ? totalizadorsByCodigo.get(codigo) : null;
        }

        public void setEcfAnaliticos(TreeSet<ECFAnalitico> ecfAnaliticos) {
            this.ecfAnaliticos = ecfAnaliticos;
        }

        public TreeSet<ECFAnalitico> getEcfAnaliticos() {
            return ecfAnaliticos;
        }

        // Registro C405 : Redução Z.
        public StringBuffer getRegistroC405() {
            // Null counters print as empty fields and null totals as zero.
            StringBuffer registro = new StringBuffer();
            registro.append("|C405");
            String dataMovimento = this.dataMovimento != null ? dateFormate(this.dataMovimento) : "";
            registro.append("|" + dataMovimento);
            registro.append("|" + (contadorReinicioOperacao != null ? contadorReinicioOperacao : ""));
            registro.append("|" + (contadorReducao != null ? contadorReducao : ""));
            registro.append("|" + (numContadorOrdemOperacao != null ? numContadorOrdemOperacao : ""));
            registro.append("|" + decimalFormate(grandeTotal, 2));
            registro.append("|" + decimalFormate(vendaBruta, 2));
            registro.append("|\n");
            return registro;
        }

        /**
         * Orders by date; dataMovimento must be non-null when the object is sorted.
         */
        public int compareTo(ReducaoZ reducaoZ) {
            int res = dataMovimento.compareTo(reducaoZ.dataMovimento);
            if (res != 0)
                return res;

            return 0;
        }

    }

	/**
	 * When truncating, DIREITA keeps the start of a text and ESQUERDA its end.
	 */
	public static enum TipoTruncaFrase { DIREITA, ESQUERDA }

    /**
     * A C420 partial total of a reduction, together with its C425 item totals.
     */
    class Totalizador implements Comparable<Totalizador> {
        String codigo;
        BigDecimal valorAcumulado;
        String numTotalizador;
        String descricaoNumTotalizador;
        TreeSet<TotalizarosItem> totalizarosItems;

        /**
         * Null values are ignored; the first non-null value starts the total.
         */
        public void addValorAcumulado(BigDecimal valor) {
            if (valor != null)
                this.valorAcumulado = valorAcumulado == null ? valor : valorAcumulado.add(valor);
        }


        public void setTotalizadorsItems(TreeSet<TotalizarosItem> totalizadorsItems) {
            this.totalizarosItems = totalizadorsItems;
        }

        public TreeSet<TotalizarosItem> getTotalizadorsItems() {
            return totalizarosItems;
        }

        // Registro C420 : Registro dos Totalizadores Parciais da Redução Z.
        public StringBuffer getRegistroC420() {
            // A null number or description prints empty; the total prints with two decimals.
            StringBuffer registro = new StringBuffer();
            registro.append("|C420");
            registro.append("|" + codigo);
            registro.append("|" + decimalFormate(valorAcumulado, 2));
            registro.append("|" + (numTotalizador != null ? numTotalizador : ""));
            registro.append("|" + (descricaoNumTotalizador != null ? descricaoNumTotalizador : ""));
            registro.append("|\n");
            return registro;
        }

        /**
         * Orders by code, the same key as totalizadorsByCodigo.
         */
        public int compareTo(Totalizador totalizador) {
            int res = codigo.compareTo(totalizador.codigo);
            if (res != 0)
                return res;

            return 0;
        }
    }

    /**
     * Quantity and value of one product under one totalizer code, written as C425.
     */
    class TotalizarosItem implements Comparable<TotalizarosItem> {
        String codTotalizador;
        ProdutoServico produtoServico;
        BigDecimal quant;
        BigDecimal valor;
        BigDecimal pis;
        BigDecimal cofins;

        /**
         * Null is ignored; quantities 2 and 1.5 sum to 3.5.
         */
        public void addQuant(BigDecimal quant) {
            if (quant != null)
                this.quant = this.quant == null ? quant : this.quant.add(quant);
        }

        public void addValor(BigDecimal valor) {
            if (valor != null)
                this.valor = this.valor == null ? valor : this.valor.add(valor);
        }

        // Registro C425: Total parcial de itens a cada totalizador diario
        public StringBuffer getRegistroC425() {
            // Quantity prints with three decimals; the product's unit must be set, since its id is
            // written, and null PIS and COFINS print as zero.
            StringBuffer registro = new StringBuffer();
            registro.append("|C425");
            registro.append("|" + produtoServico.itemId);
            registro.append("|" + decimalFormate(quant, 3));
            registro.append("|" + produtoServico.unidadeMedida.unidadeId);
            registro.append("|" + decimalFormate(valor, 2));
            registro.append("|" + decimalFormate(pis, 2));
            registro.append("|" + decimalFormate(cofins, 2));
            registro.append("|\n");
            return registro;
        }

        /**
         * The key is totalizer code, then product code ignoring case, so repeated sales of a
         * product under one code merge into one line.
         */
        public int compareTo(TotalizarosItem totalizarosItem) {
            int res = codTotalizador.compareTo(totalizarosItem.codTotalizador);
            if (res != 0)
                return res;

            res = produtoServico.itemId.compareToIgnoreCase(totalizarosItem.produtoServico.itemId);
            if (res != 0)
                return res;

            return 0;
        }
    }

    /**
     * A unit written as 0190, one per distinct text; the id is the set size when the text was
     * first added.
     */
    class UnidadeMedida implements Comparable<UnidadeMedida> {
        private int unidadeId;
        private String unidadeMedida;

        public void setUnidadeId(int unidadeId) {
            this.unidadeId = unidadeId;
        }

        /**
         * A missing unit defaults to "UN"; then line breaks are removed and the text trimmed.
         */
        public void setUnidadeMedida(String unidadeMedida) {
            if (unidadeMedida == null || unidadeMedida.equalsIgnoreCase("null"))
                unidadeMedida = "UN";
            this.unidadeMedida = truncaTexto(unidadeMedida);
        }

        public StringBuffer getRegistro0190() {
            StringBuffer registro = new StringBuffer();
            registro.append("|0190");
            registro.append("|" + unidadeId);
            registro.append("|" + unidadeMedida);
            registro.append("|\n");
            return registro;
        }

        /**
         * Comparing by text makes every product using "UN" share one unit id.
         */
        public int compareTo(UnidadeMedida unidadeMedida) {
            int res = this.unidadeMedida.compareTo(unidadeMedida.unidadeMedida);
            if (res != 0)
                return res;

            return 0;
        }
    }

    /**
     * Command-line run for one branch and a fixed one-month period: it opens the default
     * connection, loads data in the order the loaders need and writes the file.
     */
    public static void main(String[] args) {
        SysRuntime.getSysRuntime();
        SysRuntime.setNomePrograma("JBusiness SPED Fiscal");
        SysRuntime.setNomeDicionario("PT-BR");
        String nomeConexaoPadrao = SysRuntime.getNomeConexaoPadrao();

        SysConexao sysConexao = SysConexao.getSysConexao(nomeConexaoPadrao);
        if (sysConexao != null)
            sysConexao.ativaConexao();

        // Without an open connection nothing can be read, so the program exits.
        if (sysConexao == null || sysConexao.isClosed())
            System.exit(0);

        SysRuntime.saveNomeConexaoPadrao(sysConexao.getNome());
        SysConexao.setSysConexao(sysConexao);

        // clear() before set() drops the current time of day, so the start falls at midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2010, Calendar.JULY, 1);
        Date dataInicio = calendar.getTime();
        calendar.clear();
        calendar.set(2010, Calendar.JULY, 31, 23, 59, 59);
        Date dataFinal = calendar.getTime();

        SPED sped = new SPED();


        // Stops when the branch or its settings row cannot be read.
        if (!sped.inicializa(6, dataInicio, dataFinal))
            return;

        // These calls run after inicializa and so replace the values it read from the branch
        // settings.
        sped.setVersaoLeiaute("003");
        sped.setCodigoFinalidade("0");
        sped.setNomeArquivo("Spedfiscal.txt");
        sped.setPathArquivo(SysRuntime.getPathUsuario());

        // Set after inicializa, so it only affects later carregaFilial calls; the branch already
        // loaded used the default column.
        sped.setNomeCampoFatSetorID("FiSetorFaturaID");

        // Items are loaded after their notes, since carregaNFsItems attaches them to notes already
        // in nfByNfId.
        sped.carregaNFs();
        sped.carregaNFsItems();

        // Coupon items are loaded after the reductions, since carregaECFsItems looks up each
        // item's printer.
        sped.carregaECFs();
        sped.carregaECFsItems();

        // The stock id and date must be set before carregaInventario builds its query.
        sped.setInventarioEstoqueID(4);
        calendar.clear();
        calendar.set(2010, Calendar.JANUARY, 31, 23, 59, 59);
        Date dataInventario = calendar.getTime();
        sped.setDataInventario(dataInventario);
        sped.carregaInventario();

        sped.geraArquivoDigital();
    }

    /**
     * Note models that carregaNFs sends to block D instead of block C.
     */
    private static final List<String> modeloNotaServicos = Arrays.asList("07", "08", "8B", "09", "10", "11", "26", "27", "57");

    // Uteis
    private static final List<String> cfopsDevolucoesST=Arrays.asList("1410","1411","1414","1415","1660","1661","1662",
            "2410","2411","2414","2415","2660","2661","2662");

    /**
     * CFOPs counted as ST refunds in E210; the devolution list is checked before this one.
     */
    private static final List<String> cfopsRessarcimentosST=Arrays.asList("1603","2603");

    /**
     * Stores the branch id and raw period, loads the branch, then reads the file settings and the
     * accountant data in one row and derives the apuração bounds. Returns false when the branch or
     * that row cannot be read, and callers must stop then, since later steps use filial and the
     * period fields.
     */
    public boolean inicializa(int filialId, Date dataInicio, Date dataFinal) {
        this.filialId = filialId;
        this.dataInicio = dataInicio;
        this.dataFinal = dataFinal;

        // Must succeed before the setters below, which write through filial.
        if (!carregaFilial(filialId))
            return false;

        // The accountant columns are aliased so setDadosContador can read them by name; the CNPJ
        // and CEP come from subqueries by id.
        final String query = "" +
                "SELECT\n" +
                "    FiSPEDVLayout,\n" +
                "    FiSPEDPerfil,\n" +
                "    FiSPEDTipoAtividade,\n" +
                "    FiSPEDNomeArquivo,\n" +
                "    FiSPEDPathArquivo,\n" +
                "    FiSPEDEstoqueInventarioID,\n" +
                "    nomeContador=C.Pessoa,\n" +
                "    cpfContador=C.PesCpf,\n" +
                "    crcContador=FiSPEDCRCContabilista,\n" +
                "    cnpjContador=(SELECT EmpCGC FROM Empresas WITH(NOLOCK) WHERE Empresa_ID=FiSPEDEmpContabilistaID),\n" +
                "    cepContador=(SELECT Cep FROM Ceps WITH(NOLOCK) WHERE Cep_ID=FiSPEDCEPID),\n" +
                "    logradouroContador=FiSPEDLogradouro,\n" +
                "    numeroEndContador=FiSPEDNumero,\n" +
                "    complementoEndContador=FiSPEDComplemento,\n" +
                "    bairroContador=FiSPEDBairro,\n" +
                "    ufContador=FiSPEDUF,\n" +
                "    codMunicipioContador=FiSPEDCodIBGE,\n" +
                "    foneContador=FiSPEDFone,\n" +
                "    faxContador=FiSPEDFax,\n" +
                "    emailContador=FiSPEDEmail,\n" +
                "    FiSPEDCodRecRegistroE116,\n" +
                "    FiSPEDCodObrRecolherRegE116,\n" +
                "    FiSPEDCodRecRegistroE250,\n" +
                "    FiSPEDCodObrRecolherRegE250,\n" +
                "    FiSPEDCodContaRegH010,\n" +
                "    FiTribModoOperacaoID,\n" +
                "    tribModoOrigemID=FiTribModoID,\n" +
                "    FiTribModoDestinoID\n" +
                "  FROM Filials WITH(NOLOCK)\n" +
                "    LEFT JOIN Pessoas C WITH(NOLOCK) ON Pessoa_ID=FiSPEDPesContabilistaID\n" +
                " WHERE Filial_ID=?\n";

        // One row for the branch; a null map means nothing can be configured.
        Map<String, Object> registro = MsSql.readRegistroUnicoToMap(null, query, new Object[]{this.filialId});
        if (registro == null)
            return false;

        setVersaoLeiaute((String) registro.get("FiSPEDVLayout"));
        setPerfilSpedFiscal((String) registro.get("FiSPEDPerfil"));
        // The activity type arrives as a number and is passed on as its text.
        BigDecimal tipoAtividade = (BigDecimal) registro.get("FiSPEDTipoAtividade");
        if (tipoAtividade != null)
            setTipoAtividade(tipoAtividade.toString());
        setNomeArquivo((String) registro.get("FiSPEDNomeArquivo"));
        setPathArquivo((String) registro.get("FiSPEDPathArquivo"));
        setDadosContador(registro);
        setInventarioEstoqueID((Integer) registro.get("FiSPEDEstoqueInventarioID"));

        setCodReceitaRegistroE116((String) registro.get("FiSPEDCodRecRegistroE116"));
        setCodObrigacaoARecolherRegistroE116((String) registro.get("FiSPEDCodObrRecolherRegE116"));
        setCodReceitaRegistroE250((String) registro.get("FiSPEDCodRecRegistroE250"));
        setCodObrigacaoARecolherRegistroE250((String) registro.get("FiSPEDCodObrRecolherRegE250"));

        setCodContaContabilRegistroH010((String) registro.get("FiSPEDCodContaRegH010"));
        setTribModoOperacaoID((Integer) registro.get("FiTribModoOperacaoID"));
        setTribModoOrigemID((Integer) registro.get("tribModoOrigemID"));
        setTribModoDestinoID((Integer) registro.get("FiTribModoDestinoID"));

        // Start of the apuração: the first day of dataInicio's month at midnight, so a start on
        // day 15 becomes day 1 of that month.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(this.dataInicio);
        int ano = calendar.get(Calendar.YEAR);
        int mes = calendar.get(Calendar.MONTH);
        calendar.clear();
        calendar.set(ano, mes, 1);
        dataInicioPeriodoApuracao = calendar.getTime();

        // End of the apuração: the last day of dataFinal's month at 23:59:59. Day 1 at 23:59:59
        // plus one month gives day 1 of the next month, and minus one day gives the last day,
        // which is day 30 for a 30-day month.
        calendar.setTime(this.dataFinal);
        ano = calendar.get(Calendar.YEAR);
        mes = calendar.get(Calendar.MONTH);
        calendar.clear();
        calendar.set(ano, mes, 1, 23, 59, 59);
        calendar.add(Calendar.MONTH, 1);
        calendar.add(Calendar.DATE, -1);
        dataFinalPeriodoApuracao = calendar.getTime();

        // usado para definir se tem que ser feito o BLOCO G ou nao
        calendar.clear();
        // Fixed cutoff compared with the period start; see dataAposIncluirDados.
        calendar.set(2010, Calendar.DECEMBER, 31);
        dataAposIncluirDados = calendar.getTime();

        return true;
    }

    /**
     * Assembles the whole file and saves it, returning false when saving fails. The order matters:
     * each block closer sums the counts recorded so far for its letter and 9900 lists every count,
     * so each block must be built once and in this sequence. Block E also writes apuração rows to
     * the database while it is built.
     */
    public boolean geraArquivoDigital() {
        arquivoDigital = new StringBuffer();

        arquivoDigital.append(getRegistrosBloco0());

        arquivoDigital.append(getRegistrosBlocoC());

        arquivoDigital.append(getRegistrosBlocoD());

        arquivoDigital.append(getRegistrosBlocoE());

        // Block G is added only when the period starts after the cutoff.
        if (dataInicioPeriodoApuracao.after(dataAposIncluirDados))
            arquivoDigital.append(getRegistrosBlocoG());

        arquivoDigital.append(getRegistrosBlocoH());

        arquivoDigital.append(getRegistrosBloco1());

        // Opens block 9 through the generic opener, which counts 9001 so it appears in 9900.
        arquivoDigital.append(getRegistroAberturaBloco("9001", "0"));

        // 9900 comes before 9990 and 9999, so those closers include its lines in their totals.
        arquivoDigital.append(getRegistros9900());

        arquivoDigital.append(getRegistroEncerramentoBloco("9990"));

        arquivoDigital.append(getRegistroEncerramentoBloco("9999"));

        // Records are built with "\n" and converted to "\r\n" only here; one more line end is then
        // added after the last record.
        arquivoDigital = UtilString.converteTipoFimLinha(arquivoDigital, "\r\n");
        arquivoDigital.append("\r\n");

        // The file is saved whole; nothing is written when this fails.
        if (!SysRuntime.salvaTexto2Arquivo(pathArquivo, nomeArquivo, arquivoDigital.toString()))
            return false;

        return true;
    }

    public void setVersaoLeiaute(String versao) {
        this.versaoLeiaute = versao;
    }

    public String getVersaoLeiaute() {
        return this.versaoLeiaute;
    }

    public void setCodigoFinalidade(String codigo) {
        this.codFinalidade = codigo;
    }

    public void setNomeArquivo(String nomeArquivo) {
        this.nomeArquivo = nomeArquivo;
    }

    public void setPathArquivo(String pathArquivo) {
        this.pathArquivo = pathArquivo;
    }

    /**
     * Printed in E500 and in C170 for items with IPI; no value check is made here.
     */
    public void setIndicadorPeriodoApuracaoIPI(String indicador) {
        this.indicadorPeriodoApuracaoIPI = indicador;
    }

    /**
     * The condition is spliced into both note queries exactly as given.
     */
    public void setNfsWhereAlternativo(String condicao) {
        this.nfsWhereAlternativo = condicao;
    }

    /**
     * Concatenated into the inventory query text.
     */
    public void setInventarioEstoqueID(Integer estoqueId) {
        this.inventarioEstoqueId = estoqueId;
    }

    public void setDataInventario(Date dataInventario) {
        this.dataInventario = dataInventario;
    }

    public void setCodObrigacaoARecolherRegistroE116(String codigo) {
        this.codObrigacaoARecolherRegistroE116 = codigo;
    }

    public String getCodObrigacaoARecolherRegistroE116() {
        return this.codObrigacaoARecolherRegistroE116;
    }

    public void setCodReceitaRegistroE116(String codigo) {
        this.codReceitaRegistroE116 = codigo;
    }

    public String getCodReceitaRegistroE116() {
        return this.codReceitaRegistroE116;
    }

    public void setCodObrigacaoARecolherRegistroE250(String codigo) {
        this.codObrigacaoARecolherRegistroE250 = codigo;
    }

    public String getCodObrigacaoARecolherRegistroE250() {
        return this.codObrigacaoARecolherRegistroE250;
    }

    public void setCodReceitaRegistroE250(String codigo) {
        this.codReceitaRegistroE250 = codigo;
    }

    public String getCodReceitaRegistroE250() {
        return this.codReceitaRegistroE250;
    }

    public void setCodContaContabilRegistroH010(String codigo) {
        this.codContaContabilRegistroH010 = codigo;
    }

    public String getCodContaContabilRegistroH010() {
        return this.codContaContabilRegistroH010;
    }

    public void setTribModoOperacaoID(Integer codigo) {
        this.tribModoOperacaoId = codigo;
    }

    public Integer getTribModoOperacaoID() {
        return this.tribModoOperacaoId;
    }

    public void setTribModoDestinoID(Integer codigo) {
        this.tribModoDestinoId = codigo;
    }
	
	public Integer getTribModoDestinoID() {
		return tribModoDestinoId;
	}

	public void setTribModoOrigemID(Integer codigo) {
		tribModoOrigemId = codigo;
	}
	
	public Integer getTribModoOrigemID() {
		return tribModoOrigemId;
	}
	
	/**
	 * The next carregaFilial then creates a new Filial instead of refilling this one.
	 */
	public void invalidaFilial() {
		filial = null;
	}
	
	/**
	 * Static, so the column name is shared by every instance.
	 */
	public static void setNomeCampoNCM(String nome) {
		nomeCampoNCM = nome;
	}
	
	public void setNomeCampoFatSetorID(String nome) {
		nomeCampoFatSetorID = nome;
	}
	
	public void setNomeCampoNomeFantasia(String nome) {
		nomeCampoNomeFantasia = nome;
	}
	
	public void setNomeCampoCodBarrasModelo(String nome) {
		nomeCampoCodBarrasModelo = nome;
	}
	
	public void setNomeCampoTipoFrete(String nome) {
		nomeCampoTipoFrete = nome;
	}
	
	public void setNomeCampoModeloID(String nome) {
		nomeCampoModeloID = nome;
	}
	
	/**
	 * Loads the branch's name, registration numbers, address and contacts from the SetorsDescr row
	 * of the sector that the branch row names in the column held by nomeCampoFatSetorID. The
	 * configurable column names get defaults only when unset; returns false when no row comes
	 * back.
	 */
	public boolean carregaFilial(Integer filialId) {
		if(filial == null) {
			filial = new Filial();
		}
		
		if(nomeCampoFatSetorID == null) {
			nomeCampoFatSetorID = "FiFatSetorID";
		}
		
		if(nomeCampoNomeFantasia == null) {
			nomeCampoNomeFantasia = "PropInt";
		}
		
        // The two configurable names are spliced into the text, while the branch id is bound as a
        // parameter.
        String query = "SELECT "
             + "\n    FiCNPJ=SD.CGC_CPF, "
             + "\n    FiIE=SD.IE_RG, "
             + "\n    FiIM=SD.IM, "
             + "\n    FiCodSuframa=SD.CodSuframa, "
             + "\n    FiRazaoSocial=SD.PropExt, "
             + "\n    FiNomeFantasia=" + nomeCampoNomeFantasia + ", "
             + "\n    FiCodMunicipio=SD.AdrCodCidade, "
             + "\n    FiUF=SD.ADRUF, "
             + "\n    FiLogradouro=SD.ADRLogradouro, "
             + "\n    FiNumero=SD.ADRNumero, "
             + "\n    FiComplemento=SD.ADRComplemento, "
             + "\n    FiBairro=SD.ADRBairro, "
             + "\n    FiCep=SD.ADRCep, "
             + "\n    FiFone=SD.Fone, "
             + "\n    FiFax=SD.Fax, "
             + "\n    FiEmail=NULL "

             + "\n  FROM SetorsDescr SD "
             + "\n WHERE SD.Setor_ID IN(SELECT " + nomeCampoFatSetorID + " FROM Filials WHERE Filial_ID=?) "
             + "\n"
	        ;

	    Map<String, Object> registro = MsSql.readRegistroUnicoToMap(null, query, filialId);
	    if(registro == null) {
            return false;
	    }
        
        Entidade entidade = new Entidade();
		// setCnpjCpf decides by digit count whether the number is a CNPJ or a CPF.
		entidade.setCnpjCpf((String)registro.get("FiCNPJ"));
		entidade.setIE((String)registro.get("FiIE"));
		entidade.setIM((String)registro.get("FiIM"));
		entidade.setCodSuframa((String)registro.get("FiCodSuframa"));
		entidade.setNome((String)registro.get("FiRazaoSocial"));
		entidade.setNomeFantasia((String)registro.get("FiNomeFantasia"));
		filial.entidade = entidade;
        
        Endereco endereco = new Endereco();
        // String.valueOf turns a null code into "null", which setCodMunicipio then maps to an
        // empty string.
        endereco.setCodMunicipio(String.valueOf(registro.get("FiCodMunicipio")));
		endereco.setUf((String)registro.get("FiUF"));
		endereco.setLogradouro((String)registro.get("FiLogradouro"));
		endereco.setNumero((String)registro.get("FiNumero"));
		endereco.setComplemento((String)registro.get("FiComplemento"));
		endereco.setBairro((String)registro.get("FiBairro"));
		endereco.setCep((String)registro.get("FiCep"));
		filial.setEndereco(endereco);
		
		// Phone and fax keep only their digits.
		filial.setFone((String)registro.get("FiFone"));
		filial.setFax((String)registro.get("FiFax"));
		filial.setEmail((String)registro.get("FiEmail"));
        
        return true;
    }
	
	/**
	 * Each row becomes a PlanoConta; since the set keys on name, rows with the same name collapse
	 * into one. Returns false when the read returns null.
	 */
	public boolean carregaPlanoContas() {
        String query = "SELECT PlanoItem, UltAtual FROM PlanoItems WITH(NOLOCK) WHERE "
		     ;

	    ArrayList<Map<String, Object>> registros = MsSql.readRegistrosToArrayListOfMap(null, query, filialId);
	    if(registros == null) {
            return false;
	    }
        
	    for(Map<String, Object> registro : registros) {
	    	if(planoContas == null) {
	    		planoContas = new TreeSet<PlanoConta>();
	    	}
	    	
	    	PlanoConta planoConta = new PlanoConta();
	    	planoConta.dataAlteracao     = (Date)registro.get("UltAtual");
	    	planoConta.codTipoConta      = (String)registro.get("Filial_ID");
	    	planoConta.nomeConta         = (String)registro.get("PlanoItem");

	    	planoContas.add(planoConta);
	    }

        return true;
    }
	
	/**
	 * Reads the cost-centre branches (FiTipo 'C') whose parent, found by GetParentFilialID with
	 * 'M', is this branch, one 0600 entry per row. Returns false when the read returns null.
	 */
	public boolean carregaCentroCusto() {
        String query = "SELECT Filial_ID, Filial, UltAtual FROM Filials WITH(NOLOCK) WHERE FiTipo='C' AND dbo.GetParentFilialID(Filial_ID, 'M')=?"
		     ;

	    ArrayList<Map<String, Object>> registros = MsSql.readRegistrosToArrayListOfMap(null, query, filialId);
	    if(registros == null) {
            return false;
	    }
        
	    for(Map<String, Object> registro : registros) {
	    	if(centroCustos == null) {
	    		centroCustos = new TreeSet<CentroCusto>();
	    	}
	    	
	    	CentroCusto centroCusto = new CentroCusto();
	    	centroCusto.dataAlteracao     = (Date)registro.get("UltAtual");
	    	centroCusto.codigo      = (String)registro.get("Filial_ID");
	    	centroCusto.nome         = (String)registro.get("Filial");

	    	centroCustos.add(centroCusto);
	    }

        return true;
    }
	
	/**
	 * For each fixed-asset movement in the raw period it adds a BemComponente for 0300, a
	 * PlanoConta for the item's account for 0500 and a movement for G125, and it feeds the totals
	 * of ativoPermanente. The movement set is replaced on each call, while the goods and accounts
	 * sets keep growing.
	 */
	public boolean carregaMovAtivosImobilizados() {
        // The account type is the first character of the mask padded to two digits, kept when it
        // is "01" to "05" and otherwise "09": mask "3.1.2" gives "03" and mask "8.1" gives "09".
        String query = "SELECT MAIModeloID, Modelo, ModIdentTipo, ModContaID, ModNumParcelas,"
             + "\n     Conta, ContaMascara, C.UltAtual,"
             + "\n     CASE WHEN RIGHT('00'+LEFT(ContaMascara,1),2) IN('01','02','03','04','05') THEN RIGHT('00'+LEFT(ContaMascara,1),2) ELSE '09' END TipoConta,"
             + "\n    (SELECT TOP 1 ModCompModeloID FROM ModelosComposicaos WITH(NOLOCK) WHERE ModCompComponenteID=MAIModeloID) ModPrincipalID"
             + "\n  FROM MovAtivosImobilizados I WITH(NOLOCK)"
             + "\n    LEFT JOIN Modelos WITH(NOLOCK) ON Modelo_ID=MAIModeloID"
             + "\n    LEFT JOIN Contas C WITH(NOLOCK) ON Conta_ID=ModContaID"
             + "\n WHERE MAIDataMovimento BETWEEN ? AND ?"
	        ;

	    ArrayList<Map<String, Object>> registros = MsSql.readRegistrosToArrayListOfMap(null, query, dataInicio, dataFinal);
	    if(registros == null) {
            return false;
	    }
        
		ativoImobilizadoMovimentos = new TreeSet<AtivoImobilizadoMovimento>();
	    for(Map<String, Object> registro : registros) {
			if(bensComponentes == null) {
				bensComponentes = new TreeSet<BemComponente>();
			}
			
	    	BemComponente bemComponente = new BemComponente();
	    	bemComponente.itemId      = (Integer)registro.get("MAIModeloID");
	    	bemComponente.identTipoMercadoria  = (String)registro.get("ModIdentTipo");
	    	bemComponente.descrItem                 = (String)registro.get("Modelo");
	    	bemComponente.codContaAnalitica  = (String)registro.get("ModContaID");
	    	bemComponente.codItemPrincipal        = (String)registro.get("ModPrincipalID");
	    	bemComponente.numTotalParcelas   = (Integer)registro.get("ModNumParcelas");

			bensComponentes.add(bemComponente);
			
	    	PlanoConta planoConta = new PlanoConta();
	    	planoConta.dataAlteracao     = (Date)registro.get("UltAtual");
	    	planoConta.codTipoConta      = (String)registro.get("TipoConta");
	    	// Accounts added here are always marked analytic "A" with an empty level.
	    	planoConta.indicadorTipoConta = "A";
	    	planoConta.nivelConta        = "";
	    	planoConta.codConta          = bemComponente.codContaAnalitica;
	    	planoConta.nomeConta         = (String)registro.get("Conta");
	    	if(planoContas == null) {
	    		planoContas = new TreeSet<PlanoConta>();
	    	}
	    	planoContas.add(planoConta);
			
	    	AtivoImobilizadoMovimento ativoImobilizadoMovimento = new AtivoImobilizadoMovimento();
	    	ativoImobilizadoMovimento.itemId      = (Integer)registro.get("MAIModeloID");
			ativoImobilizadoMovimento.dataMovimento = (Date)registro.get("MAIDataMovimento");
	    	ativoImobilizadoMovimento.tipoMovimento  = (String)registro.get("MAITipoMovimento");
			ativoImobilizadoMovimento.icms          = (BigDecimal)registro.get("MAIICMS");
			ativoImobilizadoMovimento.icmsST        = (BigDecimal)registro.get("MAIICMSST");
			ativoImobilizadoMovimento.icmsFrete     = (BigDecimal)registro.get("MAIICMSFrete");
			ativoImobilizadoMovimento.icmsDiferencial = (BigDecimal)registro.get("MAIICMSDiferencial");
			ativoImobilizadoMovimento.numParcela    = (Integer)registro.get("MAINumParcela");
			ativoImobilizadoMovimento.valorParcela = (BigDecimal)registro.get("MAIICMSParcela");

			ativoImobilizadoMovimentos.add(ativoImobilizadoMovimento);

			if(ativoPermanente == null) {
				ativoPermanente = new AtivoPermanente();
			}

            // "SI" = saldo inicial
            if(ativoImobilizadoMovimento.tipoMovimento.compareToIgnoreCase("SI") == 0) {
				ativoPermanente.addSaldoInicial(ativoImobilizadoMovimento.icms);
    			ativoPermanente.addSaldoInicial(ativoImobilizadoMovimento.icmsST);
    			ativoPermanente.addSaldoInicial(ativoImobilizadoMovimento.icmsFrete);
    			ativoPermanente.addSaldoInicial(ativoImobilizadoMovimento.icmsDiferencial);
            }
			// Every movement adds its parcel value, whether or not it is an initial-balance
			// movement.
			ativoPermanente.addValorParcelas(ativoImobilizadoMovimento.valorParcela);
	    }

        return true;
    }

    /**
     * filial is dereferenced, so carregaFilial must have run.
     */
    public void setPerfilSpedFiscal(String perfil) {
		filial.setPerfilSpedFiscal(perfil);
    }

	public void setTipoAtividade(String tipo) {
		filial.setTipoAtividade(tipo);
	}

	/**
	 * Builds the accountant from the aliased columns of the inicializa query, creating the
	 * Contador on first use. The CPF column goes through setCnpjCpf, so an 11-digit value lands in
	 * cpf.
	 */
	public void setDadosContador(Map<String, Object> registro) {
		if(contador == null) {
    		contador = new Contador();
    	}
    	
        Entidade entidade = new Entidade();
        entidade.setNome((String)registro.get("nomeContador"));
        entidade.setCnpjCpf((String)registro.get("cpfContador"));
		contador.setEntidade(entidade);
		
        contador.setCrc((String)registro.get("crcContador"));
        contador.setCnpj((String)registro.get("cnpjContador"));

        Endereco endereco = new Endereco();
        endereco.setCep((String)registro.get("cepContador"));
        endereco.setLogradouro((String)registro.get("logradouroContador"));
		endereco.setNumero((String)registro.get("numeroEndContador"));
		endereco.setComplemento((String)registro.get("complementoEndContador"));
        endereco.setBairro((String)registro.get("bairroContador"));
        // The municipality code arrives as a number; a null leaves the field unset.
        BigDecimal codMunicipio = ((BigDecimal)registro.get("codMunicipioContador"));
        if(codMunicipio != null) {
            endereco.setCodMunicipio(codMunicipio.toString());
        }
		contador.setEndereco(endereco);

        contador.setFone((String)registro.get("foneContador"));
        contador.setFax((String)registro.get("faxContador"));
        contador.setEmail((String)registro.get("emailContador"));
    }
    
    /**
     * Reads the branch's notes in the raw period, leaving out those whose description contains
     * "Cupom Fiscal", which carregaECFsItems reads. Transport and service notes go to
     * addNFsServTransporte; the others become NF objects in nfByNfId, with their parties and
     * complementary texts registered on the way. The maps and sets are rebuilt on each call, and
     * false is returned only when the read returns null.
     */
    public boolean carregaNFs() {
		if(nfsWhereAlternativo == null) {
			this.setNfsWhereAlternativo("0=0");
		}
		if(nomeCampoTipoFrete == null) {
			// Default freight type: 9 when there is no freight value, 1 when NFEmitentePagaFrete
			// is 1, otherwise 2.
			this.setNomeCampoTipoFrete("CASE WHEN ISNULL(NFFre,0)=0 THEN 9 ELSE CASE WHEN NFEmitentePagaFrete=1 THEN 1 ELSE 2 END END");
		}

		// The period date is NFDataEntrega for "E" notes and NFDataEmissao for "S" notes.
		// tipoPagto is 1 when NFPrazo is positive, otherwise 0 when the note has an invoice id,
		// otherwise 9. The branch id is concatenated, while the dates are bound as parameters.
		String query = "SELECT "
			+ "\n    NF_ID, NFRazSocial, NFCNPJCPF, NFIERG, NFCodSuframa, NFLogradouro, numeroLogradouro=NFNumero, NFComplemento, NFBairro, "
			+ "\n    codMunicipio=ISNULL(NFCodIBGECidade,(SELECT TOP 1 CidCodigoIBGE FROM Cidades WITH(NOLOCK) WHERE CidUF=NFUF AND Cidade=NFCidade)), "
			+ "\n    codPais=ISNULL(NFCPais,1058), "
			+ "\n    tipoOperacao=NFTipoNF, "
			+ "\n    emitenteDocumento=CONVERT(BIT, ISNULL(NFFormProp,0)), "
			+ "\n    modelo=ISNULL(NFModeloNota,'01'), "
			+ "\n    serie=NFSerieNota, "
			+ "\n    subSerieDocumento=NFSubSerieNota, "
			+ "\n    numero=NFNumNota, "
			+ "\n    chaveAcesso=NFChNFe, "
			+ "\n    dataEmissao=NFDataEmissao, "
			+ "\n    data=CASE NFTipoNF WHEN 'E' THEN NFDataEntrega WHEN 'S' THEN NFDataEmissao END, "
			+ "\n    valorTotal=NFValorNota, "
			+ "\n    tipoPagto=CASE WHEN ISNULL(NFPrazo,0)>0 THEN 1 ELSE CASE WHEN ISNULL(NFFaturaID,0)<>0 THEN 0 ELSE 9 END END, "
			+ "\n    dadosAdicionais=NFDadosAdicionais, "
			+ "\n    observacaoFiscal=NFObsLancFiscal, "

			+ "\n    desconto=NFValorDesc, "
			+ "\n    abatimento=0.00, "
			+ "\n    valorProdutos=ISNULL(NFProdutos,0), "
			+ "\n    valorServicos=ISNULL(NFServicos,0), "
			
			+ "\n    tipoFrete=" + nomeCampoTipoFrete + ", "
			+ "\n    frete=NFFre, "
			+ "\n    seguro=NFSeg, "
			+ "\n    outrasDespesas=NFOD, "
			+ "\n    codCFOP=NFCodCFOP, "
			+ "\n    cstIcms=NFCSTICMS, "
			+ "\n    aliqIcms=NFAliqICMS, "
			+ "\n    baseIcms=NFBaseICMS, "
			+ "\n    icms=NFICMS, "
			+ "\n    baseIcmsST=NFBaseICMSSubst, "
			+ "\n    icmsST=NFICMSSubst, "
			+ "\n    ipi=NFIPI, "
			+ "\n    pis=NFPIS, "
			+ "\n    cofins=NFCOF, "
			+ "\n    pisST=0.00, "
			+ "\n    cofinsST=0.00, "

			+ "\n    situacaoDocumento=NFSituacaoDocumento "

			+ "\n   FROM NFs WITH(NOLOCK) "
			+ "\n  WHERE " + nfsWhereAlternativo
			+ "\n    AND NFFilialID IN(" + filialId + ") "
			+ "\n    AND NFSituacaoDocumento IS NOT NULL "
			+ "\n    AND (NFDescricao NOT LIKE '%Cupom Fiscal%' OR NFDescricao IS NULL) "
			+ "\n    AND CASE NFTipoNF WHEN 'S' THEN NFDataEmissao WHEN 'E' THEN NFDataEntrega END BETWEEN ? AND ? "
			+ "\n  ORDER BY ISNULL(NFClienteID,NFFornecedorID), CASE NFTipoNF WHEN 'S' THEN NFDataEmissao WHEN 'E' THEN NFDataEntrega END"
		;
		
	    ArrayList<Map<String, Object>> registros = MsSql.readRegistrosToArrayListOfMap(null, query, dataInicio, dataFinal);
	    if(registros == null) {
            return false;
	    }

		// Rebuilt on each call, so a second call drops the notes of the first.
		nfByNfId = new TreeMap<Integer, NF>();

		infosComplementars = new TreeSet<InfoComplementar>();
		observacaosLancFiscals = new TreeSet<ObservacaoLancFiscal>();

	    for(Map<String, Object> registro : registros) {
			String codCFOP = (String)registro.get("codCFOP");
			String modeloNota = (String)registro.get("modelo");
			// Notas de serviço/transporte são tratadas à parte
			if(codCFOP != null
			   && ( modeloNotaServicos.contains(modeloNota)
			        || codCFOP.matches("[1-35-7]35[0-9]")
			      )
			  ) {
                // A note goes to block D when its model is in modeloNotaServicos or its CFOP is a
                // first digit from 1 to 3 or 5 to 7, then "35", then any digit: "5352" matches and
                // "5102" does not. A null CFOP keeps the note in block C even with a service
                // model.
                addNFsServTransporte(registro);
				continue;
			}

			NF nf = new NF();
			nf.setNFId((Integer)registro.get("NF_ID"));
			
			nf.setTipoOperacao((String)registro.get("tipoOperacao"));
            // The query wraps the flag in ISNULL(...,0) and converts it to BIT, so the column
            // carries no nulls into the unboxing.
            nf.setEmitenteDocumento((Boolean)registro.get("emitenteDocumento"));
			nf.setModelo(modeloNota);
			nf.setSituacao((String)registro.get("situacaoDocumento"));
			nf.setSerie((String)registro.get("serie"));
			nf.setNumero((String)registro.get("numero"));

			// Notes in an exception situation keep only the fields set above and get no
			// participant, so no 0150 record is created for them.
			if(!codigosSituacaoDocExcecao1.contains(nf.situacaoDocumento)) {
 		        Participante participante = addParticipantes(registro);
                nf.setParticipante(participante);
		        nf.setChaveNFe((String)registro.get("chaveAcesso"));
		        nf.setDataEmissao((Date)registro.get("dataEmissao"));
		        nf.setDataMovimento((Date)registro.get("data"));
		        nf.setValorTotal((BigDecimal)registro.get("valorTotal"));
			    // String.valueOf turns the numeric CASE result into text.
			    nf.setTipoPagto(String.valueOf(registro.get("tipoPagto")));
		        nf.setDesconto((BigDecimal)registro.get("desconto"));
		        nf.setAbatimento((BigDecimal)registro.get("abatimento"));
				// Products and services add up: 100.00 and 20.00 give 120.00; with no service
				// value the product value stands alone.
				BigDecimal valorTotalItems = (BigDecimal)registro.get("valorProdutos");
				BigDecimal valorServicos = (BigDecimal)registro.get("valorServicos");
				if(valorServicos != null) {
					valorTotalItems = (valorTotalItems != null) ? valorTotalItems.add(valorServicos) : valorServicos;
				}
				nf.setValorTotalItems(valorTotalItems);

				nf.setTipoFrete(String.valueOf(registro.get("tipoFrete")));
		        nf.setFrete((BigDecimal)registro.get("frete"));
		        nf.setSeguro((BigDecimal)registro.get("seguro"));
		        nf.setOutrasDespesas((BigDecimal)registro.get("outrasDespesas"));

				// The complementary text is skipped for model "55" notes issued by the branch;
				// getRegistrosNFs also writes no C110 or C170 for those notes.
				if(!nf.modelo.equals("55") || !nf.emitenteDocumento) {
                    // Truncating before the set lookup means texts that agree in their first 255
                    // characters share one code.
                    String texto = truncaTexto((String)registro.get("dadosAdicionais"), 255);
					if(texto != null && !texto.isEmpty()) {
                        InfoComplementar infoComplementar = new InfoComplementar();
						infoComplementar.texto = texto;
						// Textos repetidos reaproveitam o código já atribuído
						if(infosComplementars.add(infoComplementar)) {
							// The code is the set size after the add, so the third distinct text
							// gets 3.
							infoComplementar.codigo = infosComplementars.size();
						}
						// ceiling returns the element already stored, so the note points to the
						// object that holds the code even when its text was a repeat.
						infoComplementar = infosComplementars.ceiling(infoComplementar);
						if(nf.nfInfoComplementar == null) {
							nf.nfInfoComplementar = new InfoComplementar();
						}
						nf.nfInfoComplementar = infoComplementar;
					}
				}

				nf.setIPI((BigDecimal)registro.get("ipi"));
				nf.setPIS((BigDecimal)registro.get("pis"));
				nf.setCofins((BigDecimal)registro.get("cofins"));
				nf.setPisST((BigDecimal)registro.get("pisST"));
				nf.setCofinsST((BigDecimal)registro.get("cofinsST"));
			}

			// Notes in exception situations are stored too, since they still get a C100.
			nfByNfId.put(nf.nfId, nf);
	    }

        return true;
    }
	
	/**
	 * Itens das notas lidas por carregaNFs (o mesmo filtro de filial e período): C170 de cada item,
	 * C190 por CST, CFOP e alíquota, os totais de ICMS e ICMS-ST da nota (C100), as naturezas de
	 * operação (0400), os produtos e unidades (0200/0190), a apuração do ICMS (E110) e a do ICMS-ST
	 * por UF (E200/E210). Notas canceladas ou inutilizadas (só C100) ficam sem itens.
	 */
	public boolean carregaNFsItems() {
		// Needs carregaNFs first, since only notes already in nfByNfId receive items.
		if (nfByNfId == null) {
			return false;
		}

		// The configurable column names get defaults only when unset.
		if (nomeCampoNCM == null) {
			setNomeCampoNCM("NFsItemNCM");
		}

		if (nomeCampoModeloID == null) {
			setNomeCampoModeloID("NFsItemModeloID");
		}

		if (nomeCampoCodBarrasModelo == null) {
			setNomeCampoCodBarrasModelo("EAN13");
		}

		// The discount is the product of quantity and per-unit adjustment when that product is
		// negative, null otherwise; despesas adds freight, insurance and other costs with nulls as
		// zero; items flagged as services get type "09". Rows come in note and item order, which
		// sets the C170 numbering.
		String query = new StringBuilder()
			.append("SELECT \n")
			.append("    NF_ID, ufNota=NFUF, naturezaOperacao=NFNatOperacaoNota, \n")
			.append("    Modelo_ID, Modelo, \n")
			.append("    codProduto=").append(nomeCampoModeloID).append(", \n")
			.append("    codBarras=").append(nomeCampoCodBarrasModelo).append(", \n")
			.append("    codNCM=").append(nomeCampoNCM).append(", \n")
			.append("    codGenero=LEFT(").append(nomeCampoNCM).append(",2), \n")
			.append("    codLstServico=NFsItemCodServico, \n")
			.append("    unidadeMedida=ISNULL(NFsItemUnidade,'UN'), \n")
			.append("    tipoItem=CASE WHEN ISNULL(NFsItemServico,0)=1 THEN '09' ELSE '00' END, \n")
			.append("    descricaoComplementar=NFsItemDadosAdicionais, \n")
			.append("    quant=NFsItemQuant, valorTotal=NFsItemTotalUnit, \n")
			.append("    desconto=CASE WHEN NFsItemQuant*NFsItemAcrDesc<0 THEN NFsItemQuant*NFsItemAcrDesc END, \n")
			.append("    despesas=ISNULL(NFsItemFrete,0)+ISNULL(NFsItemSeguro,0)+ISNULL(NFsItemOD,0), \n")
			.append("    cstIcms=NFsItemCST, codCFOP=NFsItemCodCFOP, \n")
			.append("    baseIcms=NFsItemBaseICMS, aliqIcms=NFsItemAliqICMN, icms=NFsItemICMS, \n")
			.append("    baseIcmsST=NFsItemBCICMSST, aliqIcmsST=NFsItemAliqICMSST, icmsST=NFsItemICMSSubTri, \n")
			.append("    cstIpi=NFsItemCSTIPI, baseIpi=NFsItemBaseIPI, aliqIpi=NFsItemAliqIPI, ipi=NFsItemIPI, \n")
			.append("    cstPis=NFsItemCSTPIS, basePis=NFsItemBasePIS, aliqPis=NFsItemAliqPIS, pis=NFsItemPIS, \n")
			.append("    cstCofins=NFsItemCSTCOFINS, baseCofins=NFsItemBaseCOFINS, aliqCofins=NFsItemAliqCOFINS, cofins=NFsItemCOFINS \n")
			.append("  FROM NFs WITH(NOLOCK) \n")
			.append("    INNER JOIN NFsItems WITH(NOLOCK) ON NF_ID=NFsItemNFID \n")
			.append("    INNER JOIN Modelos WITH(NOLOCK) ON Modelo_ID=NFsItemModeloID \n")
			.append(" WHERE ").append(nfsWhereAlternativo).append(" \n")
			.append("   AND NFFilialID IN(").append(filialId).append(") \n")
			.append("   AND NFSituacaoDocumento IS NOT NULL \n")
			.append("   AND CASE NFTipoNF WHEN 'S' THEN NFDataEmissao WHEN 'E' THEN NFDataEntrega END BETWEEN ? AND ? \n")
			.append(" ORDER BY NF_ID, NFsItemItem, NFsItem_ID")
			.toString();

		ArrayList<Map<String, Object>> registros = MsSql.readRegistrosToArrayListOfMap(null, query,
			new Object[] { dataInicio, dataFinal });

		if (registros == null) {
			return false;
		}

		// Both maps are rebuilt on each call.
		nfsItemsByNf = new TreeMap<NF, ArrayList<NFsItem>>();
		nfsAnaliticosByNf = new TreeMap<NF, TreeSet<NFAnalitico>>();

		// Toda nota tem sua lista de itens, ainda que vazia: getRegistrosNFs percorre a lista
		for (NF nf : nfByNfId.values()) {
			// The note and the maps share the same list and set objects, so adding through
			// nf.getNFsItems() fills both.
			nfsItemsByNf.put(nf, new ArrayList<NFsItem>());
			nfsAnaliticosByNf.put(nf, new TreeSet<NFAnalitico>());
			nf.setNFsItems(nfsItemsByNf.get(nf));
			nf.setNFsAnaliticos(nfsAnaliticosByNf.get(nf));
		}

		if (naturezasOperacaos == null) {
			naturezasOperacaos = new TreeSet<NaturezaOperacao>();
		}

		if (apuracaoIcms == null) {
			apuracaoIcms = new ApuracaoICMS();
		}

		for (Map<String, Object> registro : registros) {
			// Notas de serviço/transporte (bloco D) e notas fora de carregaNFs não estão no mapa
			NF nf = nfByNfId.get((Integer) registro.get("NF_ID"));

			// Notes outside nfByNfId and exception-situation notes are skipped, so the latter keep
			// empty item lists.
			if (nf == null || codigosSituacaoDocExcecao1.contains(nf.situacaoDocumento)) {
				continue;
			}

			ArrayList<NFsItem> nfsItems = nf.getNFsItems();
			String codCfop = (String) registro.get("codCFOP");
			BigDecimal valorTotal = (BigDecimal) registro.get("valorTotal");
			BigDecimal desconto = (BigDecimal) registro.get("desconto");
			BigDecimal baseIcms = (BigDecimal) registro.get("baseIcms");
			BigDecimal icms = (BigDecimal) registro.get("icms");
			BigDecimal baseIcmsST = (BigDecimal) registro.get("baseIcmsST");
			BigDecimal icmsST = (BigDecimal) registro.get("icmsST");
			BigDecimal ipi = (BigDecimal) registro.get("ipi");

			// Natureza da operação (0400): o mesmo texto reaproveita o código dado na primeira vez
			NaturezaOperacao naturezaOperacao = new NaturezaOperacao();
			naturezaOperacao.setNaturezaOperacao((String) registro.get("naturezaOperacao"));
			// A nature new to the set gets the set size as its id; a repeated text keeps the id
			// given the first time, which ceiling then returns.
			if (naturezasOperacaos.add(naturezaOperacao)) {
				naturezaOperacao.setNaturezaOperacaoId(naturezasOperacaos.size());
			}
			naturezaOperacao = naturezasOperacaos.ceiling(naturezaOperacao);

			//C170
			NFsItem nfsItem = new NFsItem();
			nfsItem.setNFId(nf.nfId);
			// Numbered from 1 within each note in query order, so the third item of a note gets
			// "3".
			nfsItem.setNumSequencial(nfsItems.size() + 1);
			nfsItem.setProdutoServico(addProdutosServicos(registro));
			nfsItem.setDescricaoComplementar((String) registro.get("descricaoComplementar"));
			nfsItem.setQuant((BigDecimal) registro.get("quant"));
			nfsItem.setValorTotal(valorTotal);
			nfsItem.setDesconto(desconto);
			// Every item is written with IND_MOV "0".
			nfsItem.setMovimentacaoFisica("0");
			nfsItem.setCSTIcms((String) registro.get("cstIcms"));
			nfsItem.setCodCFOP(codCfop);
			nfsItem.setNaturezaOperacao(naturezaOperacao);
			nfsItem.setBaseIcms(baseIcms);
			nfsItem.setAliqICMS((BigDecimal) registro.get("aliqIcms"));
			nfsItem.setICMS(icms);
			nfsItem.setBaseICMSST(baseIcmsST);
			nfsItem.setAliqIcmsST((BigDecimal) registro.get("aliqIcmsST"));
			nfsItem.setICMSST(icmsST);
			// The IPI apuração indicator is written only for items whose IPI is non-zero; for the
			// others setTipoApuracaoIpi stores an empty string.
			nfsItem.setTipoApuracaoIpi(ipi != null && ipi.signum() != 0 ? indicadorPeriodoApuracaoIPI : null);
			nfsItem.setCSTIPI((String) registro.get("cstIpi"));
			nfsItem.setCodEnquadramentoIpi(null);
			nfsItem.setBaseIPI((BigDecimal) registro.get("baseIpi"));
			nfsItem.setAliqIPI((BigDecimal) registro.get("aliqIpi"));
			nfsItem.setIPI(ipi);
			nfsItem.setCSTPIS((String) registro.get("cstPis"));
			nfsItem.setBasePIS((BigDecimal) registro.get("basePis"));
			nfsItem.setAliqPIS((BigDecimal) registro.get("aliqPis"));
			nfsItem.setPIS((BigDecimal) registro.get("pis"));
			nfsItem.setCSTCofins((String) registro.get("cstCofins"));
			nfsItem.setBaseCofins((BigDecimal) registro.get("baseCofins"));
			nfsItem.setAliqCofins((BigDecimal) registro.get("aliqCofins"));
			nfsItem.setCofins((BigDecimal) registro.get("cofins"));
			nfsItem.setCodContaContabil(null);
			nfsItems.add(nfsItem);

			//C100: totais de ICMS e ICMS-ST da nota somados dos itens
			nf.addBaseIcms(baseIcms);
			nf.addIcms(icms);
			nf.addBaseIcmsST(baseIcmsST);
			nf.addIcmsST(icmsST);

			//C190: itens de mesmo CST, CFOP e alíquota somam num só registro analítico
			NFAnalitico nfAnalitico = new NFAnalitico();
			nfAnalitico.setNFID(nf.nfId);
			nfAnalitico.setCST(nfsItem.cstIcms);
			nfAnalitico.setCFOP(codCfop);
			nfAnalitico.setAliqIcms(nfsItem.aliqIcms);
			// add leaves an existing equal element in place and ceiling returns that element, so
			// items with the same CST, CFOP and rate sum into one C190 line.
			nf.getNFsAnaliticos().add(nfAnalitico);
			nfAnalitico = nf.getNFsAnaliticos().ceiling(nfAnalitico);
			// Valor da operação: item + despesas acessórias + ICMS-ST + IPI - desconto
			nfAnalitico.addValorOperacao(valorTotal != null ? valorTotal : new BigDecimal(0));
			nfAnalitico.addValorOperacao((BigDecimal) registro.get("despesas"));
			nfAnalitico.addValorOperacao(icmsST);
			nfAnalitico.addValorOperacao(ipi);
			nfAnalitico.subtractValorOperacao(nfsItem.desconto);
			nfAnalitico.addBaseIcms(baseIcms);
			nfAnalitico.addIcms(icms);
			nfAnalitico.addBaseIcmsST(baseIcmsST);
			nfAnalitico.addIcmsST(icmsST);
			nfAnalitico.addIPI(ipi);

			//E110
			apuracaoIcms.addValorIcms(nfsItem.codCfop, icms);

			//E200/E210: ICMS-ST da UF da filial, ou da UF de destino nas saídas interestaduais
			if (icmsST != null && icmsST.signum() != 0) {
				if (apuracaoIcmsSTByUF == null) {
					apuracaoIcmsSTByUF = new TreeMap<String, ApuracaoICMSST>();
				}

				if (icmsSTUF == null) {
					icmsSTUF = new TreeSet<String>();
				}
				// A CFOP starting with "6" uses the note's UF and every other CFOP the branch's.
				// The UF is upper-cased, so "sp" and "SP" share one apuração and one E200.
				String uf = nfsItem.codCfop.startsWith("6") ? (String) registro.get("ufNota") : filial.endereco.uf;
				if (uf != null && !uf.isEmpty()) {
					icmsSTUF.add(uf.toUpperCase());
					// computeIfAbsent creates the UF's apuração on its first ST value.
					apuracaoIcmsSTByUF.computeIfAbsent(uf.toUpperCase(), sigla -> new ApuracaoICMSST()).addValorIcmsST(nfsItem.codCfop, icmsST);
				}
			}
		}

		return true;
	}
	
	/**
	 * Reads the branch's Z reductions in the raw period, one row each, and groups them under their
	 * printer. The document model defaults to "2D" and the operation order counter falls back to
	 * the last coupon number plus one. The map is rebuilt on each call.
	 */
	public boolean carregaECFs() {
		String query = new StringBuilder()
			.append("SELECT \n")
			.append("    /*Dados ECF*/ \n")
			.append("     ECF_ID, modeloEquipamento=ECFModelo, numeroSerie=ECFNumSerie, numeroCaixa=ECFNumCaixa, \n")
			.append("     codModeloDocumento=ISNULL(ECFModeloDocumento,'2D'), \n")
			.append("    /*Dados Redução Z*/ \n")
			.append("     numContadorOrdemOperacao=ISNULL(ERNumContOrdemOperacao,ERCupomFim+1), \n")
			.append("     ERData, ERNumReducaoZ, ERNumReinicioOperacao, \n")
			.append("     ERVendaBruta, ERGrandeTotal, \n")
			.append("    /*Dados Totalizadores parciais da Redução Z*/ \n")
			.append("     ERCancelamentos, ERDescontos \n")
			.append("  FROM ECFsReducaos WITH (NOLOCK) \n")
			.append("    INNER JOIN ECFs WITH (NOLOCK) ON ECF_ID=ERECFID \n")
			.append(" WHERE ERData BETWEEN ? AND ? \n")
			.append("   AND ERECFID IN (SELECT ECF_ID FROM ECFs WHERE ECFFilialID IN(")
			.append(filialId)
			.append("))")
			.toString();
		
		ArrayList<Map<String, Object>> registros = MsSql.readRegistrosToArrayListOfMap(null, query,
			new Object[] { dataInicio, dataFinal });
		
		if (registros == null) {
			return false;
		}
		
		ecfByECFId = new TreeMap<Integer, ECF>();
		
		for (Map<String, Object> registro : registros) {
			// The printer object is created from the first row that names it; later rows only add
			// reductions.
			ECF ecf = ecfByECFId.get((Integer) registro.get("ECF_ID"));
			
			if (ecf == null) {
				ecf = new ECF();
				ecf.ecfId = (Integer) registro.get("ECF_ID");
				ecf.codModeloDocumento = (String) registro.get("codModeloDocumento");
				ecf.modeloEquipamento = (String) registro.get("modeloEquipamento");
				ecf.numeroSerie = (String) registro.get("numeroSerie");
				ecf.numeroCaixa = (BigDecimal) registro.get("numeroCaixa");
			}
			
			ReducaoZ reducaoZ = new ReducaoZ();
			reducaoZ.dataMovimento = (Date) registro.get("ERData");
			reducaoZ.contadorReinicioOperacao = (Integer) registro.get("ERNumReinicioOperacao");
			reducaoZ.contadorReducao = (Integer) registro.get("ERNumReducaoZ");
			reducaoZ.numContadorOrdemOperacao = (Integer) registro.get("numContadorOrdemOperacao");
			reducaoZ.grandeTotal = (BigDecimal) registro.get("ERGrandeTotal");
			// Seeds the cancellation and discount totalizers from the row.
			reducaoZ.setTotalizador(registro);
			
			// Keyed by date text; carregaECFsItems finds the reduction again with the same format.
			ecf.setRecucaosZ(dateFormate(reducaoZ.dataMovimento), reducaoZ);
			ecfByECFId.put(ecf.ecfId, ecf);
		}
		
		return true;
	}
	
	/**
	 * Builds a participant from a note row and returns the stored one with equal data, so notes of
	 * the same party share one object and id. A new participant gets the set size as its id, so
	 * the first distinct party is 1.
	 */
	private Participante addParticipantes(Map<String, Object> registro) {
		if (participantes == null) {
			participantes = new TreeSet<Participante>();
		}
		
		Participante participante = new Participante();
		//Participante.Entidade
		Entidade entidade = new Entidade();
		entidade.setNome((String) registro.get("NFRazSocial"));
		
		BigDecimal codPais = (BigDecimal) registro.get("codPais");
		// Set to empty first, so CNPJ and CPF are strings even when the column below is null or
		// skipped.
		entidade.setCnpjCpf("");
		
		// The registration number is read only when the country code is null or ends with "1058";
		// for any other code CNPJ and CPF both stay empty.
		if ((codPais == null || codPais.toString().endsWith("1058"))) {
			entidade.setCnpjCpf((String) registro.get("NFCNPJCPF"));
		}
		
		entidade.setIE((String) registro.get("NFIERG"));
		entidade.setCodSuframa((String) registro.get("NFCodSuframa"));
		participante.setEntidade(entidade);
		//Participante.Endereco
		Endereco endereco = new Endereco();
		// String.valueOf and then setCodMunicipio turn a null code into an empty string.
		endereco.setCodMunicipio(String.valueOf(registro.get("codMunicipio")));
		endereco.setCodPais(codPais);
		endereco.setLogradouro((String) registro.get("NFLogradouro"));
		endereco.setNumero((String) registro.get("numeroLogradouro"));
		endereco.setComplemento((String) registro.get("NFComplemento"));
		endereco.setBairro((String) registro.get("NFBairro"));
		participante.setEndereco(endereco);
		
		if (participantes.add(participante)) {
			participante.setParticipanteId(participantes.size());
		}
		
		return participantes.ceiling(participante);
	}
	
	/**
	 * Nota de serviço de transporte (bloco D): um D100 com o seu D190, do registro da nota lido por
	 * carregaNFs. O ICMS entra na apuração (E110).
	 */
	private NFServTransporte addNFsServTransporte(Map<String, Object> registro) {
		// Created on first use; carregaNFs does not clear it between calls.
		if (nfsServTransportesByNfId == null) {
			nfsServTransportesByNfId = new TreeMap<Integer, NFServTransporte>();
		}

		NFServTransporte nfServTransporte = new NFServTransporte();
		nfServTransporte.nfId = (Integer) registro.get("NF_ID");
		nfServTransporte.tipoOperacao = (String) registro.get("tipoOperacao");
		// Boolean.TRUE.equals treats a null flag as false.
		nfServTransporte.emitenteDocumento = Boolean.TRUE.equals(registro.get("emitenteDocumento"));
		nfServTransporte.participante = addParticipantes(registro);
		nfServTransporte.modeloDocumento = (String) registro.get("modelo");
		nfServTransporte.situacaoDocumento = (String) registro.get("situacaoDocumento");
		nfServTransporte.serieDocumento = (String) registro.get("serie");
		nfServTransporte.subSerieDocumento = (String) registro.get("subSerieDocumento");
		// Same nine-digit rule as NF.setNumero.
		nfServTransporte.numeroDocumento = soNumeros((String) registro.get("numero"), 9);
		nfServTransporte.chaveCTe = (String) registro.get("chaveAcesso");
		nfServTransporte.dataEmissao = (Date) registro.get("dataEmissao");
		nfServTransporte.dataAquisicaoPrestacao = (Date) registro.get("data");
		nfServTransporte.valor = (BigDecimal) registro.get("valorTotal");
		nfServTransporte.desconto = (BigDecimal) registro.get("desconto");
		nfServTransporte.tipoFrete = String.valueOf(registro.get("tipoFrete"));
		// The service value repeats the note's total value.
		nfServTransporte.valorServico = (BigDecimal) registro.get("valorTotal");
		nfServTransporte.baseIcms = (BigDecimal) registro.get("baseIcms");
		nfServTransporte.icms = (BigDecimal) registro.get("icms");

		//D190
		NFServTransporteAnalitico nfServTransporteAnalitico = new NFServTransporteAnalitico();
		nfServTransporteAnalitico.nfId = nfServTransporte.nfId;
		String cst = (String) registro.get("cstIcms");
		nfServTransporteAnalitico.cst = cst != null ? cst : "";
		String codCfop = (String) registro.get("codCFOP");
		nfServTransporteAnalitico.cfop = codCfop;
		BigDecimal aliquota = (BigDecimal) registro.get("aliqIcms");
		// A null CST becomes "" and a null rate 0, as in NFAnalitico.
		nfServTransporteAnalitico.aliquota = aliquota != null ? aliquota : new BigDecimal(0);
		nfServTransporteAnalitico.valorOperacao = nfServTransporte.valor;
		nfServTransporteAnalitico.baseIcms = nfServTransporte.baseIcms;
		nfServTransporteAnalitico.icms = nfServTransporte.icms;
		nfServTransporte.nfServTransporteAnalitico = nfServTransporteAnalitico;

		if (apuracaoIcms == null) {
			apuracaoIcms = new ApuracaoICMS();
		}
		// The caller sends only notes that have a CFOP, so addValorIcms receives a non-null code.
		apuracaoIcms.addValorIcms(codCfop, nfServTransporte.icms);

		// A later note with the same id replaces the earlier one.
		nfsServTransportesByNfId.put(nfServTransporte.nfId, nfServTransporte);

		return nfServTransporte;
	}
	
	/**
	 * Registers the unit text of a row and returns the stored unit with that text; a new unit gets
	 * the set size as its id.
	 */
	private UnidadeMedida addUnidadesMedidas(Map<String, Object> registro) {
		if (unidadesMedidas == null) {
			unidadesMedidas = new TreeSet<UnidadeMedida>();
		}
		
		UnidadeMedida unidadeMedida = new UnidadeMedida();
		String unidade = (String) registro.get("unidadeMedida");
		// Null or empty units become "UN", matching the default used in the queries.
		unidade = unidade == null || unidade.isEmpty() ? "UN" : unidade;
		unidadeMedida.setUnidadeMedida(unidade);
		
		if (unidadesMedidas.add(unidadeMedida)) {
			unidadeMedida.setUnidadeId(unidadesMedidas.size());
		}
		
		return unidadesMedidas.ceiling(unidadeMedida);
	}

	/**
	 * Returns the product for the row's model id, creating and registering it on the first row for
	 * that model; that first row decides every product field, and later rows reuse the object. The
	 * unit is registered together with the product.
	 */
	private ProdutoServico addProdutosServicos(Map<String, Object> registro) {
		if (produtoByModeloId == null) {
			produtoByModeloId = new TreeMap<Integer, ProdutoServico>();
		}
		
		if (produtosServicos == null) {
			produtosServicos = new TreeSet<ProdutoServico>();
		}
		
		Integer modeloId = (Integer) registro.get("Modelo_ID"); //ModeloID

		ProdutoServico produtoServico = produtoByModeloId.get(modeloId);
		
		if (produtoServico == null) {
			produtoServico = new ProdutoServico();
			Object codProduto = registro.get("codProduto");
			
			// A row with no code leaves the product without an itemId.
			if (codProduto != null) {
				produtoServico.setItemId(codProduto.toString()); // codProduto
			}
			
			produtoServico.setItem((String) registro.get("Modelo")); // Modelo
			produtoServico.setCodBarras((String) registro.get("codBarras")); // codBarras
			produtoServico.setCodNCM((String) registro.get("codNCM")); // codNCM
			UnidadeMedida unidadeMedida = addUnidadesMedidas(registro);
			produtoServico.unidadeMedida = unidadeMedida; // unidadeMedida
			produtoServico.setTipoItem((String) registro.get("tipoItem")); // tipoItem
			// String.valueOf of an absent value gives "null", which setCodAnterior maps to an
			// empty string.
			produtoServico.setCodAnterior(String.valueOf(registro.get("codAnterior")));
			produtoServico.setCodEXIPI((String) registro.get("codEXIPI")); //codEXIPI
			produtoServico.setCodGenero((String) registro.get("codGenero")); //codGenero
			produtoServico.setCodLstServico((String) registro.get("codLstServico")); //codLstServico
			produtosServicos.add(produtoServico);
			produtoByModeloId.put(modeloId, produtoServico);
		}
		
		return produtoServico;
	}

	/**
	 * Reads the items of notes whose description contains "Cupom Fiscal" in the raw period, finds
	 * each item's printer through ECFsTEFs and adds it to the Z reduction of that printer and day:
	 * to a partial totalizer, to that totalizer's per-product line, to the reduction's C490 lines
	 * and to the ICMS apuração.
	 */
	public boolean carregaECFsItems() {
		if (nomeCampoNCM == null){
			setNomeCampoNCM("NFsItemNCM");
		}
		
		if (nomeCampoModeloID == null){
			setNomeCampoModeloID("NFsItemModeloID");
		}

		String query = new StringBuilder()
			.append("SELECT \n")
			.append("    ECFID=(SELECT TOP 1 ETPECFID FROM ECFsTEFs WITH(NOLOCK) WHERE ETPProcessoID=NFProcessoID), \n")
			.append("    dataMovimento=NFDataEmissao, \n")
			.append("    cstIcms=NFsItemCST, \n")			//CodSituacao
			.append("    codCFOP=NFsItemCodCFOP, \n")		//CFOP
			.append("    aliqIcms=NFsItemAliqICMN, \n")		//Alicota
			.append("    Modelo_ID, \n")					//ModeloID
			.append("    EAN13, \n")						//codBarras
			.append("    Modelo, \n")						//Modelo
			.append("    codProduto=").append(nomeCampoModeloID).append(", \n")		//ModeloID
			.append("    unidadeMedida=ISNULL(NFsItemUnidade,'UN'), \n")			//Unidade
			.append("    codNCM=").append(nomeCampoNCM).append(", \n")
			.append("    tipoItem='00', \n")
			.append("    quant=NFsItemQuant, \n")			//Quant
			.append("    valorOperacao=NFsItemTotalUnit, \n")	//TotalUnit
			.append("    baseIcms=NFsItemBaseICMS, \n")		//ICMSBase
			.append("    icms=NFsItemICMS \n")				//ICMS
			.append("  FROM NFs WITH(NOLOCK) \n")
			.append("    INNER JOIN NFsItems WITH(NOLOCK) ON NF_ID=NFsItemNFID \n")
			.append("    INNER JOIN Modelos WITH(NOLOCK) ON Modelo_ID=NFsItemModeloID \n")
			.append(" WHERE 0=0 \n")
			.append("   AND NFFilialID IN(").append(filialId).append(") \n")
			.append("   AND NFSituacaoDocumento IS NOT NULL \n")
			.append("   AND NFDataEmissao BETWEEN ? AND ? \n")
			.append("   AND NFDescricao LIKE '%Cupom Fiscal%' \n")
			.toString();
		
		ArrayList<Map<String, Object>> registros = MsSql.readRegistrosToArrayListOfMap(null, query,
			new Object[] { dataInicio, dataFinal });
		
		if (registros == null) {
			return false;
		}
		
		if (apuracaoIcms == null) {
			apuracaoIcms = new ApuracaoICMS();
		}
		
		for (Map<String, Object> registro : registros) {
			// Needs carregaECFs first, and each item's printer must be in ecfByECFId, since the
			// result is used without a null check.
			ECF ecf = ecfByECFId.get((Integer) registro.get("ECFID"));
			
			// The same ddMMyyyy text used by carregaECFs finds that day's reduction; a day without
			// a reduction row gets a new empty one.
			ReducaoZ reducaoZ = ecf.getReducaoZByDataMovimento(dateFormate((Date) registro.get("dataMovimento")));
			
			if (reducaoZ == null) {
				reducaoZ = new ReducaoZ();
				reducaoZ.dataMovimento = (Date) registro.get("dataMovimento");
				ecf.setRecucaosZ(dateFormate(reducaoZ.dataMovimento), reducaoZ);
			}
			
			String codTotalizador = "";
			Integer numTotalizador = null;
			BigDecimal aliqIcms = Nulls.isNull((BigDecimal) registro.get("aliqIcms"), new BigDecimal(0));
			BigDecimal valorOperacao = (BigDecimal) registro.get("valorOperacao");
			
			//Reducoes
			String cstIcms = (String) registro.get("cstIcms");
			// The CST ending chooses the code: "60" gives "F1", "40" gives "I1", "41" gives "N1",
			// and anything else a taxed code built from the rate.
			if (cstIcms.endsWith("60")) {
				// ICMS pagto por substituicao tributaria cobrado anteriormente
				codTotalizador = "F1";
			} else if (cstIcms.endsWith("40")) {
				// Isenta
				codTotalizador = "I1";
			} else if (cstIcms.endsWith("41")) {
				// Nao tributada
				codTotalizador = "N1";
			} else {
				numTotalizador = 1;
				// Example: rate 18 formats as "18.00", soNumeros keeps "1800" and the code is
				// "01T1800"; rate 7 gives "01T0700". soNumeros drops the decimal separator, so the
				// code does not depend on the locale.
				codTotalizador = new StringBuilder("01T").append(soNumeros(decimalFormate(aliqIcms, "00.00"))).toString();
			}
			
			Totalizador totalizador = reducaoZ.getTotalizadorsByCodigo(codTotalizador);
			
			// Both branches add the item value to the totalizer and to vendaBruta; the first goes
			// through addTotalizador, which also creates the totalizer.
			if (totalizador == null) {
				reducaoZ.addTotalizador(codTotalizador, valorOperacao, numTotalizador);
				totalizador = reducaoZ.getTotalizadorsByCodigo(codTotalizador);
			} else {
				totalizador.addValorAcumulado(valorOperacao);
				reducaoZ.addVendaBruta(valorOperacao);
			}
			
			//Detalhe dos Totalizadores
			TreeSet<TotalizarosItem> totalizadorsItems = totalizador.getTotalizadorsItems();
			
			if (totalizadorsItems == null) {
				totalizadorsItems = new TreeSet<TotalizarosItem>();
			}
			
			TotalizarosItem totalizadorsItem = new TotalizarosItem();
			totalizadorsItem.codTotalizador = codTotalizador;
			ProdutoServico produtoServico = addProdutosServicos(registro);
			totalizadorsItem.produtoServico = produtoServico;
			// add leaves an existing line for this code and product in place and ceiling returns
			// it, so repeated sales sum into one C425.
			totalizadorsItems.add(totalizadorsItem);
			totalizadorsItem = totalizadorsItems.ceiling(totalizadorsItem);
			totalizadorsItem.addQuant((BigDecimal) registro.get("quant"));
			totalizadorsItem.addValor((BigDecimal) registro.get("valorOperacao"));
			totalizador.setTotalizadorsItems(totalizadorsItems);
			
			//R02-Analitico
			ECFAnalitico ecfAnalitico = new ECFAnalitico();
			ecfAnalitico.cst = (String) registro.get("cstIcms");
			ecfAnalitico.cfop = (String) registro.get("codCFOP");
			ecfAnalitico.aliquota = aliqIcms;
			TreeSet<ECFAnalitico> ecfAnaliticos = reducaoZ.getEcfAnaliticos();
			
			if (ecfAnaliticos == null) {
				ecfAnaliticos = new TreeSet<ECFAnalitico>();
			}
			
			ecfAnaliticos.add(ecfAnalitico);
			ecfAnalitico = ecfAnaliticos.ceiling(ecfAnalitico);
			ecfAnalitico.addValorOperacao((BigDecimal) registro.get("valorOperacao"));
			ecfAnalitico.addBaseIcms((BigDecimal) registro.get("baseIcms"));
			ecfAnalitico.addIcms((BigDecimal) registro.get("icms"));
			reducaoZ.setEcfAnaliticos(ecfAnaliticos);
			
			//C190-Apuracao do ICMS
			String codCfop = (String) registro.get("codCFOP");
			BigDecimal valorIcms = (BigDecimal) registro.get("icms");
			// Coupon ICMS enters the same apuração as the note ICMS.
			apuracaoIcms.addValorIcms(codCfop, valorIcms);
		}
		
		return true;
	}
	
	/**
	 * Builds the inventory of one stock on dataInventario from stored balances and turns each
	 * model with positive totals into an H010 item.
	 */
	public boolean carregaInventario() {
		// The inner query adds three groups: for years before the inventory year, rows whose month
		// and day ids are 99; for earlier months of that year, rows whose day id is 99; and for
		// the inventory month, the daily rows up to its day. Only real statuses count, and a model
		// is kept only when total quantity and value are both positive. For day 20 of month 5,
		// months 1 to 4 come from monthly rows and days 1 to 20 from daily rows.
		String query = new StringBuilder()
		    .append("DECLARE @Data DATETIME \n")
		    .append("SET @Data = ? \n")
		    .append("SELECT Modelo_ID, Modelo_ID codProduto, Modelo, EAN13, \n")
		    .append("     tipoItem='00', \n")
		    .append("     codNCM=(SELECT NCM FROM NCMs WITH(NOLOCK) WHERE NCM_ID=ModNCMID), \n")
		    .append("     unidadeMedida=ISNULL(UnidSigla,'UN'), \n")
		    .append("     FilialID, EstoqueID, CONVERT(DECIMAL(12,5), SUM(Quant)) Quant, CONVERT(DECIMAL(12,2), SUM(Valor)) Valor \n")
			.append("  FROM Modelos WITH(NOLOCK) \n")
			.append("    INNER JOIN ( \n")
			.append("  SELECT ESFilialID FilialID, ESEstoqueID EstoqueID, ESModeloID ModeloID, SUM(ESQtdEnt+ESQtdSai) Quant, SUM(ESSdoEnt+ESSdoSai) Valor \n")
			.append("    FROM EstoqueSaldos WITH(NOLOCK) \n")
			.append("      INNER JOIN MovEstoquesStatus WITH(NOLOCK) ON MovEstoquesStatu_ID=ESStatuID AND MESReal=1 \n")
			.append("    WHERE ESFilialID IN(").append(filialId).append(") \n")
			.append("      AND ESEstoqueID=").append(inventarioEstoqueId).append(" \n")
			.append("      AND ESAnoID<=YEAR(@Data)-1 AND ESAnoID<>99 AND ESMesID=99 AND ESDiaID=99 \n")
			.append("    GROUP BY ESFilialID, ESEstoqueID, ESModeloID \n")
			.append("  UNION ALL \n")
			.append("  SELECT ESFilialID, ESEstoqueID, ESModeloID, SUM(ESQtdEnt+ESQtdSai), SUM(ESSdoEnt+ESSdoSai) \n")
			.append("    FROM EstoqueSaldos WITH(NOLOCK) \n")
			.append("      INNER JOIN MovEstoquesStatus WITH(NOLOCK) ON MovEstoquesStatu_ID=ESStatuID AND MESReal=1 \n")
			.append("    WHERE ESFilialID IN(").append(filialId).append(") \n")
			.append("      AND ESEstoqueID=").append(inventarioEstoqueId).append(" \n")
			.append("      AND ESAnoID=YEAR(@Data) AND ESMesID<=MONTH(@Data)-1 AND ESMesID<>99 \n")
			.append("      AND ESDiaID=99 \n")
			.append("    GROUP BY ESFilialID, ESEstoqueID, ESModeloID \n")
			.append("  UNION ALL \n")
			.append("  SELECT ESFilialID, ESEstoqueID, ESModeloID, SUM(ESQtdEnt+ESQtdSai), SUM(ESSdoEnt+ESSdoSai) \n")
			.append("    FROM EstoqueSaldos WITH(NOLOCK) \n")
			.append("      INNER JOIN MovEstoquesStatus WITH(NOLOCK) ON MovEstoquesStatu_ID=ESStatuID AND MESReal=1 \n")
			.append("    WHERE ESFilialID IN(").append(filialId).append(") \n")
			.append("      AND ESEstoqueID=").append(inventarioEstoqueId).append(" \n")
			.append("      AND ESAnoID=YEAR(@Data) AND ESMesID=MONTH(@Data) \n")
			.append("      AND ESDiaID<>99 \n")
			.append("      AND ESDiaID<=DAY(@Data) \n")
			.append("    GROUP BY ESFilialID, ESEstoqueID, ESModeloID \n")
			.append("          ) X ON Modelo_ID=ModeloID\n")
			.append("    GROUP BY Modelo_ID, Modelo, EAN13, ModNCMID, UnidSigla, FilialID, EstoqueID \n")
			.append("    HAVING ISNULL(SUM(Quant),0)>0 AND ISNULL(SUM(Valor),0)>0")
			.toString();
		
		ArrayList<Map<String, Object>> registros = MsSql.readRegistrosToArrayListOfMap(null, query,
				new Object[] { dataInventario });
		
		if (registros == null) {
			return false;
		}
		
		// A new inventory on each call replaces the previous one.
		inventario = new Inventario();
		inventario.data = dataInventario;
		
		for (Map<String, Object> registro : registros) {
			InventarioItem inventarioItem = new InventarioItem();
			ProdutoServico produtoServico = addProdutosServicos(registro);
			inventarioItem.produtoServico = produtoServico;
			inventarioItem.quant = (BigDecimal) registro.get("Quant");
			inventarioItem.valor = (BigDecimal) registro.get("Valor");
			inventarioItem.indicadorPropriedade = (String) registro.get("indicadorPropriedade");
			
			if (inventarioItem.indicadorPropriedade != null && inventarioItem.indicadorPropriedade.equals("1")) {
				Participante participante = new Participante();
				inventarioItem.participante = participante;
			}
			
			inventarioItem.descrComplementar = (String) registro.get("descrComplementar");
			inventarioItem.codContaContabil = (String) registro.get("codContaContabil");
			// Adds the item and adds its value to the inventory total.
			inventario.addInventariosItems(inventarioItem);
		}
		
		return true;
	}
	
	/**
	 * Alíquota de ICMS da operação interna de cada produto (campo ALIQ_ICMS do 0200), da tabela de
	 * alíquotas pelos modos de tributação de operação, origem e destino da filial (Filials). Produto
	 * sem alíquota para esses modos fica com o campo zerado.
	 */
	public boolean carregaAliqICMSOperacaoInterna() {
		// Needs the products loaded; without them there is nothing to update.
		if (produtoByModeloId == null) {
			return false;
		}

		String query = "SELECT TAModeloID, TAAliqICMS FROM TribAliquotas WITH(NOLOCK) "
			+ "WHERE TATribModoOperacaoID=? AND TATribModoOrigemID=? AND TATribModoDestinoID=?";

		ArrayList<Map<String, Object>> registros = MsSql.readRegistrosToArrayListOfMap(null, query,
			new Object[] { tribModoOperacaoId, tribModoOrigemId, tribModoDestinoId });

		if (registros == null) {
			return false;
		}

		for (Map<String, Object> registro : registros) {
			// Rows for models not in the map are ignored; a later row for the same model replaces
			// the rate.
			ProdutoServico produtoServico = produtoByModeloId.get((Integer) registro.get("TAModeloID"));
			if (produtoServico != null) {
				produtoServico.setOperacaoInternaAliqIcms((BigDecimal) registro.get("TAAliqICMS"));
			}
		}

		return true;
	}
	
	/**
	 * Counts one record of the given type.
	 */
	protected void incrementaTipoRegistro(String tipoRegistro) {
		incrementaTipoRegistro(tipoRegistro, 1);
	}
	
	/**
	 * Adds quantIncremento to the count of tipoRegistro, creating the map and the entry at zero on
	 * first use; three calls for "C170" leave 3.
	 */
	private void incrementaTipoRegistro(String tipoRegistro, Integer quantIncremento) {
		if (quantByTipoRegistro == null) {
			quantByTipoRegistro = new HashMap<String, Integer>();
		}
		
		Integer quant = quantByTipoRegistro.get(tipoRegistro);
		
		if (quant == null) {
			quant = new Integer(0);
			quantByTipoRegistro.put(tipoRegistro, quant);
		}
		
		quant += quantIncremento;
		quantByTipoRegistro.put(tipoRegistro, quant);
	}
	
	/**
	 * Block 0 always reports movement "0". The sets written here were filled by the loaders, so
	 * those must run first.
	 */
	public StringBuffer getRegistrosBloco0() {
		StringBuffer registros = new StringBuffer();
		String IndicadorMovimento = "0";
		
		registros.append(getRegistro0000());
		registros.append(getRegistro0001(IndicadorMovimento));
		registros.append(getRegistro0005());
		registros.append(getRegistro0100());
		registros.append(getRegistros0150());
		registros.append(getRegistros0190());
		registros.append(getRegistros0200());

		// These records appear only when the period starts after the cutoff.
		if ( dataInicioPeriodoApuracao.after( dataAposIncluirDados ) ) {
			registros.append(getRegistros0300());
			registros.append(getRegistros0305());
		}

		registros.append(getRegistros0400());
		registros.append(getRegistros0450());
		registros.append(getRegistros0460());

		if ( dataInicioPeriodoApuracao.after( dataAposIncluirDados ) ) {
			registros.append(getRegistros0500());
			registros.append(getRegistros0600());
		}
		
		// 0990 comes last because it totals every "0" record counted so far, itself included.
		registros.append(getRegistros0990());
		
		return registros;
	}
	
	/**
	 * The period fields use the apuração bounds rather than the raw dates.
	 */
	private StringBuffer getRegistro0000() {
		String tipoRegistro = "0000";
		StringBuffer registro = new StringBuffer();
		
		registro.append(new StringBuilder("|").append(tipoRegistro).toString());
		//COD_VER
		registro.append(new StringBuilder("|").append(versaoLeiaute).toString());
		//COD_FIN
		registro.append(new StringBuilder("|").append(codFinalidade).toString());
		//DT_INI
		registro.append(new StringBuilder("|").append(dateFormate(dataInicioPeriodoApuracao)).toString());
		//DT_FIN
		registro.append(new StringBuilder("|").append(dateFormate(dataFinalPeriodoApuracao)).toString());
		//NOME
		registro.append(new StringBuilder("|").append(filial.entidade.nome).toString());
		//CNPJ
		registro.append(new StringBuilder("|").append(filial.entidade.cnpj).toString());
		//CPF
		registro.append(new StringBuilder("|").append(filial.entidade.cpf).toString());
		//UF
		registro.append(new StringBuilder("|").append(filial.endereco.uf).toString());
		//IE
		registro.append(new StringBuilder("|").append(filial.entidade.ie).toString());
		//COD_MUN
		registro.append(new StringBuilder("|").append(filial.endereco.codMunicipio).toString());
		//IM
		registro.append(new StringBuilder("|").append(filial.entidade.im).toString());
		//SUFRAMA
		registro.append(new StringBuilder("|").append(filial.entidade.codSuframa).toString());
		//IND_PERFIL
		registro.append(new StringBuilder("|").append(filial.perfilSpedFiscal).toString());
		//IND_ATIV
		registro.append(new StringBuilder("|").append(filial.tipoAtividade).toString());
		
		registro.append("|\n");
		
		incrementaTipoRegistro(tipoRegistro);
		
		return registro;
	}
	
	private StringBuffer getRegistro0001(String IndicadorMovimento) {
		String tipoRegistro = "0001";
		StringBuffer registro = new StringBuffer();
		
		registro.append(new StringBuilder("|").append(tipoRegistro).toString());
		//IND_MOV
		registro.append(new StringBuilder("|").append(IndicadorMovimento).toString());
		
		registro.append("|\n");
		
		incrementaTipoRegistro(tipoRegistro);
		
		return registro;
	}

	static {
		codigosSituacaoDocExcecao1 = Arrays.asList(new String[] {
				 "02", "03", "04", "05" });
	}
	
	/**
	 * Trade name, address and contacts of the branch as loaded by carregaFilial.
	 */
	private StringBuffer getRegistro0005() {// REG
		String tipoRegistro = "0005";
		StringBuffer registro = new StringBuffer();

		registro.append("|" + tipoRegistro);
		registro.append("|" + filial.entidade.nomeFantasia);
		registro.append("|" + filial.endereco.cep);
		registro.append("|" + filial.endereco.logradouro);
		registro.append("|" + filial.endereco.numero);
		registro.append("|" + filial.endereco.complemento);
		registro.append("|" + filial.endereco.bairro);
		registro.append("|" + filial.fone);
		registro.append("|" + filial.fax);
		registro.append("|" + filial.email);
		registro.append("|\n");// REG
		incrementaTipoRegistro(tipoRegistro);

		return registro;
	}
	
	/**
	 * The text comes from Contador, so setDadosContador must have run; the count is kept here.
	 */
	protected StringBuffer getRegistro0100() {// REG
		String tipoRegistro = "0100";
		StringBuffer registro = new StringBuffer();

		registro.append(contador.getRegistro0100());

		incrementaTipoRegistro(tipoRegistro);
		return registro;
	}
	
	//-------------------INICIO Registro 0150
	protected StringBuffer getRegistros0150() {
		String tipoRegistro = "0150";
		StringBuffer registro = new StringBuffer();
		// Parties are written in the set's order by name and data, not by id; ids follow insertion
		// order, so a party added first as 1 may be written after one with id 2.
		if (participantes != null)
			for (Participante participante : participantes) {
				registro.append(participante
						.getRegistro0150());
				incrementaTipoRegistro(tipoRegistro);
			}

		return registro;
	}
	//-------------------FIM Registro 0150
	
	//-------------------INICIO Registro Bloco 0190
	protected StringBuffer getRegistros0190() {
		String tipoRegistro = "0190";

		StringBuffer registro = new StringBuffer();

		// Units are written in text order, with the ids given at insertion.
		if (unidadesMedidas != null) {
			for (UnidadeMedida unidadeMedida : unidadesMedidas) {
				registro.append(unidadeMedida.getRegistro0190());
				incrementaTipoRegistro(tipoRegistro);
			}
		}
		return (registro);
	}
	
	//-------------------FIM Registro Bloco 0190
	
	//-------------------INICIO Registro Bloco 0200
	protected StringBuffer getRegistros0200() {
		String tipoRegistro = "0200";
		StringBuffer registro = new StringBuffer();

		if (produtosServicos != null) {
			// Each product's internal ICMS rate is read from the database just before writing, so
			// the rates are current at generation time.
			carregaAliqICMSOperacaoInterna();
			
			for (ProdutoServico produtoServico : produtosServicos) {
				registro.append(produtoServico.getRegistro0200());
				incrementaTipoRegistro(tipoRegistro);
			}
		}
		return (registro);
	}
	//---------------------FIM Registro Bloco 0200
	
	//---------------------INICIO Registro Bloco 0300
	private StringBuffer getRegistros0300() {
		String tipoRegistro = "0300";
		StringBuffer registro = new StringBuffer();
		// Goods come in item id order.
		if (bensComponentes != null) {
			for(BemComponente bemComponente : bensComponentes)
				 {
				registro.append(bemComponente.getRegistro0300());
				incrementaTipoRegistro(tipoRegistro);
			}
		}

		return (registro);
	}
	//------------------------FIM Registro Bloco 0300
	
	//-------------------INICIO Registro Bloco 0305
	private StringBuffer getRegistros0305() {
		// Nenhum registro 0305 é gerado
		return new StringBuffer();
	}
	//-------------------FIM Registro Bloco 0305
	
	//----------------Inicio Registro Bloco 0400
	protected StringBuffer getRegistros0400() {
		String tipoRegistro = "0400";
		StringBuffer registro = new StringBuffer();
		// Natures are written in text order.
		if (naturezasOperacaos != null) {
			for(NaturezaOperacao naturezaOperacao : naturezasOperacaos) {
				registro.append(naturezaOperacao.getRegistro0400());
				incrementaTipoRegistro(tipoRegistro);
			}
		}
		
		return (registro);
	}
	//----------------Fim Registro Bloco 0400
	
	//----------------Inicio Registro Bloco 0450
	protected StringBuffer getRegistros0450() {
		StringBuffer registro = new StringBuffer();
		
		// Texts are written in text order under code "0450", each with the code given at
		// insertion.
		if (infosComplementars != null) {
			String tipoRegistro = "0450";
			
			for (InfoComplementar infoComplementar : infosComplementars) {
				registro.append(infoComplementar.getRegistro(tipoRegistro));
				incrementaTipoRegistro(tipoRegistro);
			}
		}
		return (registro);
	}
	//----------------Fim Registro Bloco 0450
	
	//----------------Inicio Registro Bloco 0460
	private StringBuffer getRegistros0460() {
		StringBuffer registro = new StringBuffer();
		// Observations are written in text order.
		if (observacaosLancFiscals != null) {
			String tipoRegistro = "0460";
			for (ObservacaoLancFiscal observacaoLancFiscal : observacaosLancFiscals) {
				registro.append(observacaoLancFiscal.getRegistro0460());
				incrementaTipoRegistro(tipoRegistro);
			}
		}
		return (registro);
	}
	//----------------Fim Registro Bloco 0460
	
	//----------------INICIO Registro Bloco 0500
	
	protected StringBuffer getRegistros0500() {
		String tipoRegistro = "0500";
		StringBuffer registro = new StringBuffer();

		// Accounts are written in name order.
		if (planoContas != null) {
			for (PlanoConta planoConta : planoContas) {
				registro.append(planoConta.getRegistro0500());
				incrementaTipoRegistro(tipoRegistro);
			}
		}
		return (registro);
	}
	//----------------FIM Registro Bloco 0500
	
	//---------------INICIO Registro Bloco 0600
	protected StringBuffer getRegistros0600() {
		String tipoRegistro = "0600";
		StringBuffer registro = new StringBuffer();
		// Cost centres are written in code order.
		if (centroCustos != null) {
			for (CentroCusto centroCusto : centroCustos) {
				registro.append(centroCusto.getRegistro0600());
				incrementaTipoRegistro(tipoRegistro);
			}
		}
		return (registro);
	}
	//---------------FIM Registro Bloco 0600
	
	//INICIO Registro Bloco 0990
	private String getRegistros0990() {
		// Increments first so 0990 counts itself. Example: 0000, 0001, 0005, 0100, three 0150, two
		// 0190, four 0200, one 0400 and 0990 give 15.
		Integer quantRegistros = 0;
		String tipoRegistro = "0990";
		incrementaTipoRegistro(tipoRegistro);

		for (String bloco : quantByTipoRegistro.keySet()) {
			if (bloco.startsWith("0"))
				quantRegistros += quantByTipoRegistro.get(bloco);
		}

		return ("|" + tipoRegistro + "|" + quantRegistros + "|")
				+ "\n";
	}
	//FIM Registro Bloco 0990
	
	//INICIO Registros Bloco C -- Documentos fiscais
	public StringBuffer getRegistrosBlocoC() {
		StringBuffer registros = new StringBuffer();
		String IndicadorMovimento="1";
		
		// Movement is "0" when any note or printer was loaded, otherwise "1".
		if((nfByNfId != null && nfByNfId.size()>0 ) || (ecfByECFId != null && ecfByECFId.size()>0) ){
			IndicadorMovimento="0";//Cond. para existir bloco C
		}
		registros.append(getRegistroC001(IndicadorMovimento));
		
		if(nfByNfId != null && nfByNfId.size()>0 )
			registros.append(getRegistrosNFs());
		
		if(ecfByECFId != null && ecfByECFId.size()>0 )
			registros.append(getRegistrosECFs());
		
		// The closer counts every "C" record written above, itself included.
		registros.append(getRegistrosC990());
		
		return registros;
	}
	
	private StringBuffer getRegistroC001(String IndicadorMovimento) {//REG
		String tipoRegistro = "C001";
		StringBuffer registro = new StringBuffer();
		
		registro.append("|"+ tipoRegistro);//REG
		registro.append("|"+ IndicadorMovimento);
		registro.append("|\n");//REG
		
		incrementaTipoRegistro(tipoRegistro);
		
		return registro;
	}
	
	/**
	 * For each note in id order writes C100, then for notes outside the exception situations C110
	 * and C170 (both skipped for model "55" notes issued by the branch) and the C190 lines.
	 * carregaNFsItems must have run, since it gives each note its item list.
	 */
	protected StringBuffer getRegistrosNFs() {
		StringBuffer registro = new StringBuffer();
		for (NF nf : nfByNfId.values()) {

			registro.append(nf.getRegistroC100());
			incrementaTipoRegistro("C100");

			if(!codigosSituacaoDocExcecao1.contains(nf.situacaoDocumento)){
				if(! (nf.modelo.equals("55") && nf.emitenteDocumento)){
					if (nf.nfInfoComplementar != null) {//este continua sendo campo condicional
						registro.append(nf.nfInfoComplementar.getRegistro("C110"));
						incrementaTipoRegistro("C110");
					}

					for (NFsItem nfsItem : nf.getNFsItems()){
						registro.append(nfsItem.getRegistroC170());
						incrementaTipoRegistro("C170");
					}
				}
				
				//REGISTROS ANALITICOS-------------------------------------------------
				if (nf.getNFsAnaliticos() != null) {
                   for (NFAnalitico nfAnalitico : nf.getNFsAnaliticos()) {
						registro.append(nfAnalitico.getRegistroC190());
						incrementaTipoRegistro("C190");
					}
				}
                
			}//if(!codigosSituacaoDocExcecao1
		}
		
		return registro;
	}

	// -----------------------------------------------------------------------------------------
	private StringBuffer getRegistrosECFs() {

		// Order: each printer's C400, then for each reduction C405, its C420 lines each followed
		// by their C425 lines, and finally its C490 lines.
		StringBuffer registro = new StringBuffer();
		for (ECF ecf : ecfByECFId.values()) {
			registro.append(ecf.getRegistroC400());
			incrementaTipoRegistro("C400");

			// Every printer has a reduction map, since carregaECFs creates a printer only while
			// adding a reduction to it.
			for (ReducaoZ reducaoZ : ecf.reducaoZByDataMovimento.values()) {
				registro.append(reducaoZ.getRegistroC405());
				incrementaTipoRegistro("C405");
				
				for (Totalizador totalizador : reducaoZ.totalizadorsByCodigo != null ? reducaoZ.totalizadorsByCodigo.values() : new ArrayList<Totalizador>()) {
					registro.append(totalizador.getRegistroC420());
					incrementaTipoRegistro("C420");
					
					// A null list of totalizer items or of ECF analytic records is skipped, as is a
					// null totalizadorsByCodigo, but reducaoZByDataMovimento must be non-null.
					if(totalizador.totalizarosItems != null){
						for (TotalizarosItem totalizarosItem : totalizador.totalizarosItems) {
							registro.append(totalizarosItem.getRegistroC425());
							incrementaTipoRegistro("C425");
						}
					}
				}

				if (reducaoZ.ecfAnaliticos != null) {
					for (ECFAnalitico ecfAnalitico : reducaoZ.ecfAnaliticos) {
						registro.append(ecfAnalitico
								.getRegistroC490());
						incrementaTipoRegistro("C490");
					}
				}
			}
		}//for (ECF ecf : ecfByECFId.values()) {

		return registro;
	}
		
	
	private StringBuffer getRegistrosC990() {
		Integer quantRegistros = 0;
		String tipoRegistro = "C990";
		StringBuffer registro = new StringBuffer();
		
		incrementaTipoRegistro(tipoRegistro);
		
		// Sums every count whose key starts with "C", including the C990 just counted.
		for (String bloco : quantByTipoRegistro.keySet()) {
			if (bloco.startsWith("C"))
				quantRegistros += quantByTipoRegistro.get(bloco);
		}
		
		registro.append("|"+tipoRegistro);
		registro.append("|"+ quantRegistros);
		registro.append("|\n");
		return registro;
	}
	
	//FIM Registros Bloco C -- Documentos fiscais
	
	//INICIO Registros Bloco D -- Documentos de Transporte
	public StringBuffer getRegistrosBlocoD() {
		// Movement is "0" when any transport note was loaded; each note gives a D100 followed by
		// its D190.
		StringBuffer registros = new StringBuffer();
		String IndicadorMovimento = "1";
		
		if(nfsServTransportesByNfId != null && nfsServTransportesByNfId.size()>0 )
			IndicadorMovimento="0";//Cond. para existir bloco D
		
		registros.append(getRegistroD001(IndicadorMovimento));
		registros.append(getRegistrosNFsServTransporte());
		registros.append(getRegistrosD990());
		
		return registros;
	}
	
	private StringBuffer getRegistroD001(String IndicadorMovimento) {//REG
		String tipoRegistro = "D001";
		StringBuffer registro = new StringBuffer();
		
		registro.append("|"+ tipoRegistro);//REG
		registro.append("|"+ IndicadorMovimento);
		registro.append("|\n");//REG
		
		incrementaTipoRegistro(tipoRegistro);
		
		return registro;
	}
	
	/**
	 * Notes come in id order; the analytic line is written only when one was built.
	 */
	private StringBuffer getRegistrosNFsServTransporte() {
		StringBuffer registro = new StringBuffer();
		
		if(nfsServTransportesByNfId != null){
		 for(NFServTransporte nfServTransporte : nfsServTransportesByNfId.values()) {
			registro.append(nfServTransporte.getRegistroD100());
			incrementaTipoRegistro("D100");
			
			//REGISTROS ANALITICOS-------------------------------------------------
			NFServTransporteAnalitico nfServTransporteAnalitico = nfServTransporte.nfServTransporteAnalitico;
			if (nfServTransporteAnalitico != null) {
					registro.append(nfServTransporteAnalitico.getRegistroD190());
					incrementaTipoRegistro("D190");
			}

		}
	}
		return registro;
	}
	
	private String getRegistrosD990() {
		Integer quantRegistros = 0;
		String tipoRegistro = "D990";

		incrementaTipoRegistro(tipoRegistro);

		// Sums every "D" count, including D990 itself.
		for (String bloco : quantByTipoRegistro.keySet()) {
			if (bloco.startsWith("D"))
				quantRegistros += quantByTipoRegistro.get(bloco);
		}

		return ("|" + tipoRegistro + "|" + quantRegistros + "|")
				+ "\n";
	}
	//FIM Registros Bloco D -- Documentos de Transporte
	
	//INICIO Registros Bloco E -- Controle e Apuração do ICMS e do IPI
	public StringBuffer getRegistrosBlocoE() {
		// E001 always reports "0". E110 is built before E116 because getRegistroE110 computes the
		// ICMS to pay that E116 reads.
		StringBuffer registros = new StringBuffer();
		String IndicadorMovimento = "0";
		
		registros.append(getRegistroE001(IndicadorMovimento)); 
		registros.append(getRegistrosE100());
		registros.append(getRegistrosE110());
		// getRegistrosE110 creates apuracaoIcms when missing, so this check passes whenever E110
		// has run.
		if (apuracaoIcms != null) {//Se está com ICMS Normal
			registros.append(getRegistroE116());//PERIODO DENTRO DA APURACAO REGISTRO E116
		}
		
		// getRegistrosE200 writes each UF's E210 followed by its E250.
		if ((icmsSTUF != null && icmsSTUF.size()>0) ) {//Verifica se tem algum Estado que Recolhe icms-S.T.
			// Each UF that had ICMS-ST gets its E200 group.
			registros.append(getRegistrosE200());
		}
		
		if (apuracaoIpi != null) {//Se está com IPI de Saída
			registros.append(getRegistrosE500());
			
			if (apuracaoIpi.ipiAnaliticos != null) {
				for (IPIAnalitico ipiAnalitico : apuracaoIpi.ipiAnaliticos) {
					// getRegistroE510 counts itself, so no count is added here.
					registros.append(ipiAnalitico.getRegistroE510());
				}
			}
		
			
			// getRegistroE520 counts itself and also stores the IPI apuração.
			registros.append(apuracaoIpi.getRegistroE520());
		}
		
		registros.append(getRegistrosE990());

		return registros;
	}
	
	private StringBuffer getRegistroE001(String IndicadorMovimento) {//REG
		String tipoRegistro = "E001";
		StringBuffer registro = new StringBuffer();
		
		registro.append("|"+ tipoRegistro);//REG
		registro.append("|"+ IndicadorMovimento);
		registro.append("|\n");//REG
		
		incrementaTipoRegistro(tipoRegistro);
		
		return registro;
	}
	
	
	/**
	 * Period of the ICMS apuração, written as ddMMyyyy.
	 */
	private StringBuffer getRegistrosE100() {
		String tipoRegistro = "E100";
		StringBuffer registro = new StringBuffer();
		
		registro.append("|"+ tipoRegistro);//REG
		registro.append("|"+ dateFormate(dataInicioPeriodoApuracao));
		registro.append("|"+ dateFormate(dataFinalPeriodoApuracao));
		registro.append("|\n");//REG
		
		incrementaTipoRegistro(tipoRegistro);
		
		return registro;
	}

		
	private StringBuffer getRegistrosE110() {
		String tipoRegistro = "E110";
		StringBuffer registro = new StringBuffer();
		
		// Creates an empty apuração when nothing was loaded, so E110 is still computed and stored
		// with zero totals.
		if(apuracaoIcms == null)
			apuracaoIcms = new ApuracaoICMS();
		
		// getRegistroE110 devolve null, sem registro, quando não consegue gravar a apuração
		StringBuffer registroE110 = apuracaoIcms.getRegistroE110();
		if (registroE110 != null) {
			registro.append(registroE110);
			incrementaTipoRegistro(tipoRegistro);
		}
	
		return registro;
	}
	
	private StringBuffer getRegistroE116() {
	 String tipoRegistro = "E116";
	 StringBuffer registro = new StringBuffer();
		
	 // Written only when the ICMS to pay is positive, which getRegistroE110 computes first. The
	 // due date is the raw dataFinal, not the apuração end, and the count is taken before the text
	 // is built.
	 if(apuracaoIcms != null){
		if(apuracaoIcms.icmsARecolher.compareTo(new BigDecimal(0))>0){
			
			incrementaTipoRegistro(tipoRegistro);
			
			registro.append("|"+tipoRegistro);
			String codObrigacaoARecolher = getCodObrigacaoARecolherRegistroE116();
			registro.append("|" + (codObrigacaoARecolher != null ? codObrigacaoARecolher: ""));
			registro.append("|"+ decimalFormate(apuracaoIcms.icmsARecolher, 2));
			
			String dataFinal = dateFormate(this.dataFinal);
			registro.append("|" + dataFinal );
			
			String codReceita = getCodReceitaRegistroE116();
			registro.append("|" + (codReceita != null ? codReceita : "") );
			
			String numProcesso = "";
			registro.append("|" + numProcesso ); // Campo Condicional.
			
			String origemProcesso = ""; //Campo Condicional.
			registro.append("|" + origemProcesso );

			String descricaoProcesso = "";//Campo Condicional.
			registro.append("|" + descricaoProcesso);
			
			String descricaoComplementarObrigacoesARecolher = "";//Campo Condicional.
			registro.append("|" + descricaoComplementarObrigacoesARecolher );
			
			// Mês de referência só é informado para apurações iniciadas após dataAposIncluirDados
			if(dataInicioPeriodoApuracao.after(dataAposIncluirDados)){
				// "MMyyyy" gives the month as two digits followed by the year, so month 7 starts
				// with "07".
				String mesReferencia = dateFormate(this.dataFinal, "MMyyyy");
				registro.append("|" + mesReferencia);
			}
			registro.append("|\n");
		}
	 }//if(apuracaoIcms != null){
		return registro ;
	}
	
    
	/**
	 * For each UF in alphabetical order writes E200 with the apuração period, then that UF's E210
	 * and E250.
	 */
	private StringBuffer getRegistrosE200() {
 		String tipoRegistro = "E200";
		StringBuffer registro = new StringBuffer();
					
		String dataInicio = dateFormate(dataInicioPeriodoApuracao);
		String dataFinal = dateFormate(dataFinalPeriodoApuracao);
		
		if(icmsSTUF != null ){//Se estão preenchidos alguns Estados que Recolhem ICMS-S.T
			for(String uf : icmsSTUF){
				registro.append("|"+tipoRegistro);
				registro.append("|"+uf.toUpperCase());
				registro.append("|"+ dataInicio);
				registro.append("|"+ dataFinal);
				registro.append("|\n");
				
				incrementaTipoRegistro(tipoRegistro);
				
				registro.append(getRegistrosE210(uf));
				registro.append(getRegistroE250());//E250 é filho do E210 desta UF
			}
		}
		return registro;
	}
	
	private StringBuffer getRegistrosE210(String uf) {
		String tipoRegistro = "E210";
		String indicadorMovimento ="1";
		StringBuffer registro = new StringBuffer();
		
		// Each UF has its own apuração, filled by carregaNFsItems, and is written with "1". A UF
		// with no apuração had no ST operation: an empty one is created and written with "0".
		// The field keeps this UF's apuração for the E250 that follows.
		apuracaoIcmsST = apuracaoIcmsSTByUF != null ? apuracaoIcmsSTByUF.get(uf) : null;
		if ( apuracaoIcmsST == null  ) {
			indicadorMovimento = "0";
			apuracaoIcmsST = new ApuracaoICMSST();
		}
		apuracaoIcmsST.setIndicadorMovimento(indicadorMovimento);
		
		// getRegistroE210 also stores the UF's apuração; when that fails it returns null and no
		// record is written or counted.
		StringBuffer registroE210 = apuracaoIcmsST.getRegistroE210(uf);//Uf envolvida
		if (registroE210 != null) {
			registro.append(registroE210);
			incrementaTipoRegistro(tipoRegistro);
		}
		return registro;
	}


	private StringBuffer getRegistroE250() {
		final String tipoRegistro = "E250";
		StringBuffer registro = new StringBuffer();
		// The record depends on the apuração left by the E210 just written, so it must follow that
		// UF's E210; it is written only when the ICMS to pay is positive.
		if(!(	apuracaoIcmsST != null && apuracaoIcmsST.icmsARecolher != null && apuracaoIcmsST.icmsARecolher.compareTo(new BigDecimal(0)) > 0))
			return registro;

		incrementaTipoRegistro(tipoRegistro);
		registro.append("|" + tipoRegistro);
		String codObrigacaoARecolher = getCodObrigacaoARecolherRegistroE250();
		registro.append("|" + ((codObrigacaoARecolher != null)?codObrigacaoARecolher:""));
		registro.append("|" + decimalFormate(apuracaoIcmsST.icmsARecolher, 2));
		String dataFinal = dateFormate(this.dataFinal);
		registro.append("|" + dataFinal);
		String codReceita = getCodReceitaRegistroE250();
		registro.append("|" + ((codReceita != null)?codReceita:""));
		String numProcesso = "";
		registro.append("|" + numProcesso);
		String origemProcesso = "";
		registro.append("|" + origemProcesso);
		String descricaoProcesso = "";
		registro.append("|" + descricaoProcesso);
		String descricaoComplementarObrigacoesARecolher = "";
		registro.append("|" + descricaoComplementarObrigacoesARecolher);
		if(dataInicioPeriodoApuracao.after(dataAposIncluirDados)) {
			String mesReferencia = dateFormate(this.dataFinal, "MM" + "yyyy");
			registro.append("|" + mesReferencia);
		}

		registro.append("|\n");
		return registro;
	}

	/**
	 * IPI apuração period with the configured indicator.
	 */
	private StringBuffer getRegistrosE500() {
		final String tipoRegistro = "E500";
		StringBuffer registro = new StringBuffer();
		registro.append("|" + tipoRegistro);
		registro.append("|" + indicadorPeriodoApuracaoIPI);
		registro.append("|" + dateFormate(dataInicioPeriodoApuracao));
		registro.append("|" + dateFormate(dataFinalPeriodoApuracao));
		registro.append("|\n");
		incrementaTipoRegistro(tipoRegistro);
		return registro;
	}

	private String getRegistrosE990() {
		Integer quantRegistros = 0;
		final String tipoRegistro = "E990";
		incrementaTipoRegistro(tipoRegistro);
		// Sums every "E" count, including E990 itself.
		for (String bloco : quantByTipoRegistro.keySet()) {
			if(bloco.startsWith("E")){
				quantRegistros += quantByTipoRegistro.get(bloco);
			}
		}
		return "|" + tipoRegistro + "|" + quantRegistros + "|" + "\n";
	}
	
	/**
	 * With the indicator fixed at "1", the block holds only G001 and G990.
	 */
	public StringBuffer getRegistrosBlocoG() {
		StringBuffer registros = new StringBuffer();
		final String IndicadorMovimento = "1";
		registros.append(getRegistroAberturaBlocoG(IndicadorMovimento));
		if(!IndicadorMovimento.equals("1")) {
			registros.append(getRegistroG110());
			registros.append(getRegistroG125());
			registros.append(getRegistroG126());
			registros.append(getRegistroG130());
			registros.append(getRegistroG140());
		}
		registros.append(getRegistrosEncerramentoBlocoG());
		return registros;
	}
	
	private String getRegistroAberturaBlocoG(String IndicadorMovimento) {
		final String tipoRegistro = "G001";
		incrementaTipoRegistro(tipoRegistro);
		return "|" + tipoRegistro + "|" + IndicadorMovimento + "|" + "\n";
	}

	private StringBuffer getRegistroG110() {
		final String tipoRegistro = "G110";
		StringBuffer registro = new StringBuffer();
		incrementaTipoRegistro(tipoRegistro);
		return registro;
	}
	
	private StringBuffer getRegistroG125() {
		final String tipoRegistro = "G125";
		StringBuffer registro = new StringBuffer();
		if(ativoImobilizadoMovimentos != null) {
			for (AtivoImobilizadoMovimento ativoImobilizadoMovimento : ativoImobilizadoMovimentos) {
				registro.append(ativoImobilizadoMovimento.getRegistroG125()); 
			}
			incrementaTipoRegistro(tipoRegistro);
		}

		return registro;
	}

	private StringBuffer getRegistroG126() {
		final String tipoRegistro = "G126";
		StringBuffer registro = new StringBuffer();
		incrementaTipoRegistro(tipoRegistro);
		return registro;
	}

	private StringBuffer getRegistroG130() {
		final String tipoRegistro = "G130";
		StringBuffer registro = new StringBuffer();
		incrementaTipoRegistro(tipoRegistro);
		return registro;
	}

	private StringBuffer getRegistroG140() {
		final String tipoRegistro = "G140";
		StringBuffer registro = new StringBuffer();
		incrementaTipoRegistro(tipoRegistro);
		return registro;
	}

	private String getRegistrosEncerramentoBlocoG() {
		Integer quantRegistros = 0;
		final String tipoRegistro = "G990";
		incrementaTipoRegistro(tipoRegistro);
		// Sums every "G" count, including G990 itself.
		for (String bloco : quantByTipoRegistro.keySet()) {
			if(bloco.startsWith("G")){
				quantRegistros += quantByTipoRegistro.get(bloco);
			}
		}
		return "|" + tipoRegistro + "|" + quantRegistros + "|" + "\n";
	}

	public StringBuffer getRegistrosBlocoH() {
		StringBuffer registros = new StringBuffer();
		String IndicadorMovimento;
		// Movement is "0" when an inventory was loaded, otherwise "1".
		boolean existemDados = inventario != null;
		IndicadorMovimento = existemDados?"0":"1";
		registros.append(getRegistroH001(IndicadorMovimento));
		if(inventario != null) {
			registros.append(inventario.getRegistroH005());
			incrementaTipoRegistro("H005");
			if(inventario.getInventariosItems() != null) {
				for (InventarioItem inventarioItem : inventario.getInventariosItems()) {
					registros.append(inventarioItem.getRegistroH010());
					incrementaTipoRegistro("H010");
				}
			}
		}
		registros.append(getRegistrosH990());
		return registros;
	}
	
	private StringBuffer getRegistroH001(String IndicadorMovimento) {
		final String tipoRegistro = "H001";
		StringBuffer registro = new StringBuffer();
		registro.append("|" + tipoRegistro);
		registro.append("|" + IndicadorMovimento);
		registro.append("|\n");
		incrementaTipoRegistro(tipoRegistro);
		return registro;
	}

	private String getRegistrosH990() {
		Integer quantRegistros = 0;
		final String tipoRegistro = "H990";
		incrementaTipoRegistro(tipoRegistro);
		// Sums every "H" count, including H990 itself.
		for (String bloco : quantByTipoRegistro.keySet()) {
			if(bloco.startsWith("H")){
				quantRegistros += quantByTipoRegistro.get(bloco);
			}
		}
		return "|" + tipoRegistro + "|" + quantRegistros + "|" + "\n";
	}

	public StringBuffer getRegistrosBloco1() {
		StringBuffer registros = new StringBuffer();
		// With the indicator fixed at "1", block 1 holds only 1001 and 1990.
		final String IndicadorMovimento = "1";
		registros.append(getRegistro1001(IndicadorMovimento));
		registros.append(getRegistros1990());
		return registros;
	}
	
	private StringBuffer getRegistro1001(String IndicadorMovimento) {
		final String tipoRegistro = "1001";
		StringBuffer registro = new StringBuffer();
		registro.append("|" + tipoRegistro);
		registro.append("|" + IndicadorMovimento);
		registro.append("|\n");
		incrementaTipoRegistro(tipoRegistro);
		return registro;
	}

	private String getRegistros1990() {
		Integer quantRegistros = 0;
		final String tipoRegistro = "1990";
		incrementaTipoRegistro(tipoRegistro);
		for (String bloco : quantByTipoRegistro.keySet()) {
			if(bloco.startsWith("1")){
				quantRegistros += quantByTipoRegistro.get(bloco);
			}
		}
		return "|" + tipoRegistro + "|" + quantRegistros + "|" + "\n";
	}

	
	/**
	 * Generic opener; it counts the record so it appears in 9900.
	 */
	protected StringBuffer getRegistroAberturaBloco(String tipoRegistro, String IndicadorMovimento) {
		StringBuffer registro = new StringBuffer();
		registro.append("|" + tipoRegistro);
		registro.append("|" + IndicadorMovimento);
		registro.append("|\n");
		incrementaTipoRegistro(tipoRegistro);
		return registro;
	}

	// Counts the records of the block named by the first character; "9999" counts every record
	protected String getRegistroEncerramentoBloco(String tipoRegistro) {
		Integer quantRegistros = 0;
		// Counts itself first, so the total includes the closer.
		incrementaTipoRegistro(tipoRegistro);
		for (String bloco : quantByTipoRegistro.keySet()) {
			if(tipoRegistro.equals("9999") || bloco.startsWith(tipoRegistro.substring(0,1))){
				quantRegistros += quantByTipoRegistro.get(bloco);
			}
		}
		// Example: with 9001 counted once, 9900 counted 20 times and 9990 once, the block total is
		// 22 and this prints 23, which also takes in the 9999 line written after it.
		if(tipoRegistro.equals("9990")) {
			quantRegistros++;
		}
		return "|" + tipoRegistro + "|" + quantRegistros + "|" + "\n";
	}
	
	
	/**
	 * Writes one 9900 line per record type counted so far, then lines for 9990 and 9999 with a
	 * fixed 1, since those are written after it, and a last line with the 9900 total itself.
	 * Example: 30 types before the call give 30 lines, plus 9990, 9999 and the closing line, so it
	 * ends with "|9900|9900|33|".
	 */
	public StringBuffer getRegistros9900() {
		int quantRegistros = 0; 
		int quantRegistrosBloco = 0;
		final String tipoRegistro = "9900";
		StringBuffer registro = new StringBuffer();
		// HashMap iteration order is unspecified, so the 9900 lines are not in block order.
		for (String bloco : quantByTipoRegistro.keySet()) {			
				quantRegistrosBloco = quantByTipoRegistro.get(bloco).intValue(); 
				registro.append("|" + tipoRegistro + "|" + bloco + "|" +  quantRegistrosBloco + "|" + "\n");
				++quantRegistros;
		}
		// Adds all the per-type lines at once.
		incrementaTipoRegistro(tipoRegistro, quantRegistros);
		registro.append("|" + tipoRegistro + "|" + "9990" + "|" +  "1" + "|" + "\n");
		incrementaTipoRegistro(tipoRegistro);
		registro.append("|" + tipoRegistro + "|" + "9999" + "|" +  "1" + "|" + "\n");
		incrementaTipoRegistro(tipoRegistro);
		// This last increment counts the line that reports 9900's own total.
		incrementaTipoRegistro(tipoRegistro);
		quantRegistros = quantByTipoRegistro.get(tipoRegistro);
		registro.append("|" + tipoRegistro + "|" + tipoRegistro + "|" + quantRegistros + "|" + "\n");
		
		return registro;
	}

	/**
	 * Registration data of a branch, party or accountant; setters normalise nulls and the "null"
	 * text to empty strings.
	 */
	public class Entidade {
		private String nome;
		private String nomeFantasia;
		private String cnpj;
		private String cpf;
		private String ie;
		private String im;
		private String codSuframa;
		public void setNome(String nome) {
			if(nome == null || nome.equalsIgnoreCase("null")) {
				nome = "";
			}
			// The name is cut to 100 characters.
			this.nome = truncaTexto(nome, 100);
		}
		public String getNome() {return nome;}
		public void setNomeFantasia(String nome) {
			if(nome == null || nome.equalsIgnoreCase("null")) {
				nome = "";
			}
			nomeFantasia = nome;
		}
		public void setIE(String ie) {
			if(ie == null || ie.equalsIgnoreCase("null")) {
				ie = "";
			}
			// Only digits are kept, so "123.456.789" becomes "123456789".
			this.ie = soNumeros(ie);
		}
		public void setIM(String im) {
			if(im == null || im.equalsIgnoreCase("null")) {
				im = "";
			}
			this.im = soNumeros(im);
		}
		public void setCodSuframa(String codSuframa) {
			if(codSuframa == null || codSuframa.equalsIgnoreCase("null")) {
				codSuframa = "";
			}
			this.codSuframa = soNumeros(codSuframa);
		}
		public String getCodSuframa() {return codSuframa;}
		/**
		 * Keeps digits and splits by length: "123.456.789-01" has 11 digits and becomes the CPF
		 * with an empty CNPJ, 14 digits become the CNPJ, and any other length empties both. A null
		 * argument leaves both fields unchanged.
		 */
		public void setCnpjCpf(String cnpjCpf) {
			if(cnpjCpf == null) return;
			cnpjCpf = soNumeros(cnpjCpf);
			if(cnpjCpf.length() == 11) {
				cpf = cnpjCpf;
				cnpj = "";
			} else if(cnpjCpf.length() == 14) {
				cnpj = cnpjCpf;
				cpf = "";
			}else {
				cpf = "";
				cnpj = "";
			}
		}
		public String getCNPJ() { return cnpj;}
	}

	/**
	 * Address of a branch, party or accountant, with each field normalised and cut to its length
	 * when set.
	 */
	public class Endereco {
		private String cep;
		protected String uf;
		private String codMunicipio;
		private String logradouro;
		private String numero;
		private String complemento;
		private String bairro;
		private String codPais;
		public void setCep(String cep) {
			if(cep == null || cep.equalsIgnoreCase("null")) {
				cep = "";
			}
			// Only digits are kept, so "01310-100" becomes "01310100".
			this.cep = soNumeros(cep);
		}
		public void setUf(String uf) {
			if(uf == null || uf.equalsIgnoreCase("null")) {
				uf = "";
			}
			this.uf = uf;
		}
		public String getUf() {return uf;}
		public void setCodMunicipio(String codigo) {
			if(codigo == null || codigo.equalsIgnoreCase("null")){ 
				codigo="";
			}
			codMunicipio = codigo;
		}
		public String getCodMunicipio() {return codMunicipio;}
		public void setLogradouro(String logradouro) {
			if(logradouro == null || logradouro.equalsIgnoreCase("null")) 
				logradouro = "";
			this.logradouro = truncaTexto(logradouro, 60);
		}
		public void setNumero(String numero) {
			if(numero == null || numero.equalsIgnoreCase("null")) 
				numero = "";
			// Keeps digits, at most ten: "12A" becomes "12" and "S/N" becomes empty.
			this.numero = soNumeros(numero, 10);
		}
		public void setComplemento(String complemento) {
			if(complemento == null || complemento.equalsIgnoreCase("null")) 
				complemento = "";
			this.complemento = truncaTexto(complemento, 60);
		}
		public void setBairro(String bairro) {
			if(bairro == null || bairro.equalsIgnoreCase("null"))
				bairro = "";
			this.bairro = truncaTexto(bairro, 60);
		}
		/**
		 * A null code becomes an empty string; otherwise the number's text is stored.
		 */
		public void setCodPais(BigDecimal codigo) {
			codPais = "";
			if(codigo != null)
				codPais = codigo.toString();
		}
	}

	/**
	 * The accountant written in 0100, built by setDadosContador.
	 */
	public class Contador {
		private Entidade entidade;
		private String crc;
		private String cnpj;
		private String fone;
		private String fax;
		private String email;
		private Endereco endereco;
		public void setEntidade(Entidade entidade) { this.entidade = entidade;}
		public void setCrc(String crc) {
			if(crc == null || crc.equalsIgnoreCase("null")) {
				crc = "";
			}
			this.crc = crc;
		}
		public void setCnpj(String cnpj) {
			if(cnpj == null || cnpj.equalsIgnoreCase("null")) {
				cnpj = "";
			}
			this.cnpj = cnpj;
		}
		public void setFone(String fone) {
			if(fone == null || fone.equalsIgnoreCase("null")) {
				fone = "";
			}
			this.fone = fone;
		}
		public void setFax(String fax) {
			if(fax == null || fax.equalsIgnoreCase("null")) {
				fax = "";
			}
			this.fax = fax;
		}
		public void setEmail(String email) {
			if(email == null || email.equalsIgnoreCase("null")) {
				email = "";
			}
			this.email = email;
		}
		public void setEndereco(Endereco endereco) {
			this.endereco = endereco;
		}

		/**
		 * The entity and address must be set, since their fields are read directly.
		 */
		public StringBuffer getRegistro0100() {
			StringBuffer registro = new StringBuffer();
			registro.append("|0100");
			registro.append("|" + entidade.nome);
			registro.append("|" + entidade.cpf);
			registro.append("|" + crc);
			registro.append("|" + cnpj);
			registro.append("|" + endereco.cep);
			registro.append("|" + endereco.logradouro);
			registro.append("|" + endereco.numero);
			registro.append("|" + endereco.complemento);
			registro.append("|" + endereco.bairro);
			registro.append("|" + fone);
			registro.append("|" + fax);
			registro.append("|" + email);
			registro.append("|" + endereco.codMunicipio);
			registro.append("|\n");
			return registro;

		}

	}

	/**
	 * Data shared by the branch record: entity, address, contacts and activity type.
	 */
	protected class FilialBase {
		protected Entidade entidade;
		protected String fone;
		protected String fax;
		protected String email;
		protected Endereco endereco;
		protected String tipoAtividade;
		public void setEntidade(Entidade entidade) { this.entidade = entidade;}
		public Entidade getEntidade() { return this.entidade;}
		public void setFone(String fone) {
			if(fone == null || fone.equalsIgnoreCase("null")) {
				fone = "";
			}
			// Phone and fax keep only digits, so "(11) 3333-4444" becomes "1133334444".
			this.fone = soNumeros(fone);
		}
		public void setFax(String fax) {
			if(fax == null || fax.equalsIgnoreCase("null")) {
				fax = "";
			}
			this.fax = soNumeros(fax);
		}
		public void setEmail(String email) {
			if(email == null || email.equalsIgnoreCase("null")) {
				email = "";
			}
			this.email = email;
		}
		public void setEndereco(Endereco endereco) { this.endereco = endereco; }
		public Endereco getEndereco() {return endereco; }
		public void setTipoAtividade(String tipoAtividade) { this.tipoAtividade = tipoAtividade; }
		public String getIndicadorTipoAtividade() { return tipoAtividade; }

	}
	
	/**
	 * Totals for a G110 record built from fixed-asset movements.
	 */
	class AtivoPermanente {
		Date dataInicial; 
		Date dataFinal;
		BigDecimal saldoInicial; 
		public void addSaldoInicial(BigDecimal valor) { 
			if(valor != null)
				saldoInicial = (saldoInicial == null)? valor: saldoInicial.add(valor);
		}

		BigDecimal valorParcelas; 
		public void addValorParcelas(BigDecimal valor) { 
			if(valor != null)
				valorParcelas = (valorParcelas == null)? valor: valorParcelas.add(valor);
		}
		BigDecimal valorTributado;
		BigDecimal valorTotal;
		BigDecimal indiceParticipacao;
		BigDecimal icmsApropriado;
		BigDecimal outrosCreditos;


		/**
		 * Missing dates default to the apuração bounds. The share index is taxed value over total
		 * value with DECIMAL128 precision, and the appropriated ICMS is the parcels times that
		 * index: 800 over 1000 gives 0.8, and parcels of 50.00 then give 40.00. A zero or null
		 * total leaves the index unset.
		 */
		public StringBuffer getRegistroG110() {

			final String tipoRegistro = "G110";
			StringBuffer registro = new StringBuffer();
			registro.append("|" +  tipoRegistro );
			if(dataInicial == null) dataInicial = dataInicioPeriodoApuracao;
			registro.append("|" + dateFormate(dataInicial));
			if(dataFinal == null) dataFinal = dataFinalPeriodoApuracao;
			registro.append("|" + dateFormate(dataFinal));
			registro.append("|" + decimalFormate(saldoInicial, 2));
			registro.append("|" + decimalFormate(valorParcelas, 2));
			registro.append("|" + decimalFormate(valorTributado, 2));
			registro.append("|" + decimalFormate(valorTotal, 2));
			if(valorTributado != null && valorTotal != null && valorTotal.compareTo(new BigDecimal(0)) != 0) {
				indiceParticipacao = valorTributado.divide(valorTotal, MathContext.DECIMAL128);
			}
			registro.append("|" + decimalFormate(indiceParticipacao, 4));
			if(valorParcelas != null && indiceParticipacao != null) {
				icmsApropriado = valorParcelas.multiply(indiceParticipacao);
			}
			registro.append("|" + decimalFormate(icmsApropriado, 2));
			registro.append("|" + decimalFormate(outrosCreditos, 2));
			registro.append("|\n");
			return registro;
		}
	}

    /**
     * One fixed-asset movement written as G125.
     */
    class AtivoImobilizadoMovimento implements Comparable<AtivoImobilizadoMovimento> {
        int itemId;
        Date dataMovimento;
        String tipoMovimento;
        BigDecimal icms;
        BigDecimal icmsST;
        BigDecimal icmsFrete;
        BigDecimal icmsDiferencial;
        Integer numParcela;
        BigDecimal valorParcela;

        public StringBuffer getRegistroG125() {
            StringBuffer registro = new StringBuffer();
            registro.append("|G125");
            registro.append("|" + itemId);
            registro.append("|" + dateFormate(dataMovimento));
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

        /**
         * Orders by item, then movement type as text, then date as yyyyMMdd text, so movements of
         * one item sort by type before date.
         */
        public int compareTo(AtivoImobilizadoMovimento ativoImobilizadoMovimento) {
            int res = itemId - ativoImobilizadoMovimento.itemId;
            if (res != 0) return res;
            res = String.valueOf(tipoMovimento).compareTo(String.valueOf(ativoImobilizadoMovimento.tipoMovimento));
            if (res != 0) return res;
            return dateFormate(dataMovimento, "yyyyMMdd").compareTo(dateFormate(ativoImobilizadoMovimento.dataMovimento, "yyyyMMdd"));
        }
    }

    /**
     * A transport or service note from block D, written as D100.
     */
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
            // "E" in any case prints "0", any other type "1", and a null type an empty field.
            registro.append("|" + ((tipoOperacao != null) ? (tipoOperacao.compareToIgnoreCase("E") == 0 ? "0" : "1") : ""));
            registro.append("|" + (emitenteDocumento ? "0" : "1"));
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
     * ICMS apuração totals for E110, summed by the add methods with nulls ignored.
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

            // A CFOP starting with 4 or 8, or an empty one, adds to neither side; the code must be
            // non-null.
            if (codCfop.compareTo("1605") != 0
                    && (codCfop.compareTo("5605") == 0 || codCfop.startsWith("1") || codCfop.startsWith("2") || codCfop.startsWith("3"))) {
                addCreditos(valor);
            } else if (codCfop.compareTo("1605") == 0 || codCfop.startsWith("5") || codCfop.startsWith("6") || codCfop.startsWith("7")) {
                addDebitos(valor);
            }
        }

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
         * Reads the previous period's carried credit, computes the balance, the ICMS to pay and
         * the credit to carry, then stores the result with update-or-insert. Returns null when
         * storing fails; the computed fields stay set either way.
         */
        public StringBuffer getRegistroE110() {
            StringBuffer registro = new StringBuffer();
            // Periodo do mes anterior, para buscar o saldo credor a transportar
            Calendar calendar = Calendar.getInstance();
            // The start is shifted back one month, and the end is one second before the current
            // period starts, which is the last second of the previous month.
            calendar.setTime(dataInicioPeriodoApuracao);
            // The previous period starts one month before the current start.
            calendar.add(Calendar.MONTH, -1);
            Date dataInicio = calendar.getTime();
            calendar.clear();

            calendar.setTime(dataInicioPeriodoApuracao);
            // One second before the current start is the last second of the previous month.
            calendar.add(Calendar.SECOND, -1);
            Date dataFinal = calendar.getTime();

            String query = "SELECT ICASaldoCredorATransportar FROM IcmsApuracaos WITH(NOLOCK) "
                    + "WHERE ICAFilialID=? AND ICADataInicial>=? AND ICADataFinal<=?";
            Object saldoAnterior = MsSql.readValorUnico(null, query, new Object[] { filialId, dataInicio, dataFinal }, 0);

            // The stored value replaces, rather than adds to, any previous credit already set.
            if (saldoAnterior != null)
                saldoCredorAnterior = (BigDecimal) saldoAnterior;

            registro.append("|E110");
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
            // The balance is debitos minus creditos and the previous credit. For example, debitos
            // 100 and creditos 150 with no previous credit give -50, so saldoDevedorApurado becomes
            // 0 and saldoCredorATransportar becomes 50.
            saldoDevedorApurado = debitos.subtract(creditos);
            if (saldoCredorAnterior != null)
                saldoDevedorApurado = saldoDevedorApurado.subtract(saldoCredorAnterior);
            if (saldoDevedorApurado.compareTo(new BigDecimal(0)) < 0) {
                saldoCredorATransportar = saldoDevedorApurado.abs();
                saldoDevedorApurado = BigDecimal.valueOf(0);
            }

            registro.append("|" + decimalFormate(saldoDevedorApurado, 2));
            if (deducoes == null)
                deducoes = new BigDecimal(0);

            registro.append("|" + decimalFormate(deducoes, 2));
            // Example: a balance due of 30.00 with deductions of 40.00 gives -10.00, so 10.00 is
            // added to the credit to carry and the ICMS to pay becomes 0.
            icmsARecolher = saldoDevedorApurado.subtract(deducoes);
            if (icmsARecolher.compareTo(new BigDecimal(0)) < 0) {
                saldoCredorATransportar = (saldoCredorATransportar != null) ? saldoCredorATransportar.add(icmsARecolher.abs()) : icmsARecolher.abs();
                icmsARecolher = new BigDecimal(0);
            }
            registro.append("|" + decimalFormate(icmsARecolher, 2));

            if (saldoCredorATransportar == null)
                saldoCredorATransportar = new BigDecimal(0);
            registro.append("|" + decimalFormate(saldoCredorATransportar, 2));

            registro.append("|" + decimalFormate(debitoExtraApuracao, 2));
            registro.append("|\n");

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

            // The update matches every row of the branch whose dates fall inside the period; the
            // insert runs only when none matched.
            if (!MsSql.executaSQL(null, strSQL, new Object[] { debitos, ajustesDebitos, totalAjusteDebitos, estornosCreditos, creditos,
                    ajustesCreditos, totalAjusteCreditos, estornosdebitos, saldoCredorAnterior, saldoDevedorApurado, deducoes, icmsARecolher,
                    saldoCredorATransportar, debitoExtraApuracao, dataInicioPeriodoApuracao, dataFinalPeriodoApuracao, filialId }))
                return null;

            return registro;
        }
    }

    /**
     * Data of an ST refund line written as C176.
     */
    class RessarcimentoICMSST {
        String codModelo;
        String numDoc;
        String serie;
        Date data;
        String participante;
        BigDecimal quant;
        BigDecimal valorUnitario;
        BigDecimal baseIcmsSTUnitario;

        /**
         * Quantity and unit values print with three decimals; a null date or series prints empty.
         */
        public StringBuffer getRegistroC176() {
            StringBuffer registro = new StringBuffer();
            registro.append("|C176");
            registro.append("|" + codModelo);
            registro.append("|" + numDoc);
            registro.append("|" + (serie != null ? serie : ""));
            String _data = ((data != null) ? dateFormate(data) : "");
            registro.append("|" + _data);
            registro.append("|" + participante);
            registro.append("|" + decimalFormate(quant, 3));
            registro.append("|" + decimalFormate(valorUnitario, 3));
            registro.append("|" + decimalFormate(baseIcmsSTUnitario, 3));
            registro.append("|\n");

            return registro;
        }
    }

    /**
     * Document situation codes; codigosSituacaoDocExcecao1 holds the values from Cancelado to
     * NumeracaoInutilizada.
     */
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
     * ICMS-ST apuração of one UF for E210, summed by the add methods with nulls ignored.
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
            // A null indicator becomes "1".
            this.indicadorMovimento=indicador!=null?indicador:"1";
        }

        /**
         * Incrementa o Valor ICMS ST de acordo com o CFOP
         */
        public void addValorIcmsST(String codCfop, BigDecimal valor) {
            // Devolucoes
            if(cfopsDevolucoesST.contains(codCfop)) {
                // Example: "1411" counts as a devolution and "2603" as a refund, since both lists
                // are checked before the prefix test.
                this.addDevolucaos(valor);
            // Ressarcimentos
            } else if(cfopsRessarcimentosST.contains(codCfop)) {
                this.addRessarcimentos(valor);
            // Outros Creditos
            } else if((codCfop.startsWith("1") || codCfop.startsWith("2")) &&
                    !cfopsDevolucoesST.contains(codCfop) &&
                    !cfopsRessarcimentosST.contains(codCfop)) {
                // Other CFOPs starting with 1 or 2, such as "1403", count as other credits; CFOPs
                // starting with 5 or 6, such as "6403", count as retentions; anything else is
                // ignored.
                this.addOutrosCreditos(valor);
            // Retencoes
            } else if(codCfop.startsWith("5") || codCfop.startsWith("6")) {
                this.addRetencaos(valor);
            }
        }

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

        public void subtractIcmsARecolher(BigDecimal valor) {
            if(valor!=null) {
                icmsARecolher=icmsARecolher==null?
                        valor:
                        icmsARecolher.subtract(valor);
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

        public void addDebitoExtraApuracao(BigDecimal valor) {
            if(valor!=null) {
                debitoExtraApuracao=debitoExtraApuracao==null?
                        valor:
                        debitoExtraApuracao.add(valor);

            }
        }

        /**
         * Computes the balance from the summed fields, sets the amounts due and to carry, writes
         * the record and stores it per UF. Returns null when storing fails.
         */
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

            // The balance is retentions plus other and adjusted debits, minus previous credit,
            // devolutions, refunds and other and adjusted credits. Example: retentions 500.00,
            // devolutions 120.00 and other credits 80.00 give 300.00 due; with credits of 600.00
            // the balance is -100.00 and 100.00 is carried.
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

            if(saldo.compareTo(new BigDecimal(0))<0) {
                saldoDevedorApurado=new BigDecimal(0);
                saldoCredorATransportar=saldo.abs();
            } else if(saldo.compareTo(new BigDecimal(0))>=0) {
                saldoDevedorApurado=saldo;
                saldoCredorATransportar=new BigDecimal(0);
            }

            registro.append("|"+decimalFormate(saldoDevedorApurado,2));
            registro.append("|"+decimalFormate(deducoes,2));

            // Reset before summing, so repeated calls do not accumulate: 300.00 due with 50.00 of
            // deductions gives 250.00.
            icmsARecolher=new BigDecimal(0);

            addIcmsARecolher(saldoDevedorApurado);
            subtractIcmsARecolher(deducoes);

            registro.append("|"+decimalFormate(icmsARecolher,2));

            registro.append("|"+decimalFormate(saldoCredorATransportar,2));
            registro.append("|"+decimalFormate(debitoExtraApuracao,2));
            registro.append("|\n");

            // Update first and insert only when no row matched, so one call per branch, UF and
            // period keeps one stored result per UF. The WHERE matches every row of the UF whose
            // dates fall inside the period, so it can update several rows of that UF.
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
                    "  WHERE ICASTFilialID=@FilialID AND ICASTDataInicial>=@DataInicial AND ICASTDataFinal<=@DataFinal AND ICASTUF=@UF\n"+
                    "IF @@ROWCOUNT=0\n"+
                    "  INSERT IcmsstApuracaos \n"+
                    "     (ICASTFilialID, ICASTUF, ICASTDataInicial, ICASTDataFinal, ICASTIndicadorMovimento, ICASTSaldoCredorAnterior, ICASTDevolucoes, ICASTRessarcimentos, ICASTOutrosCreditos, ICASTAjustesCreditos, ICASTRetencoes, ICASTOutrosDebitos, ICASTAjustesDebitos, ICASTSaldoDevedorApurado, ICASTDeducoes, ICASTImpostoARecolher, ICASTSaldoCredorATransportar, ICASTDebitosExtraApuracao)\n"+
                    "    VALUES(@FilialID, @UF, @DataInicial, @DataFinal, @IndicadorMovimento, @SaldoCredorAnterior, @Devolucoes, @Ressarcimentos, @OutrosCreditos, @AjustesCreditos, @Retencoes, @OutrosDebitos, @AjustesDebitos, @SaldoDevedorApurado, @Deducoes, @ImpostoARecolher, @SaldoCredorATransportar, @DebitosExtraApuracao)\n";

            // The UF is bound upper-cased, matching the keys used by carregaNFsItems.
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
     * IPI apuração totals for E520 with the E510 analytic lines.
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

        /**
         * CFOPs starting with 1, 2 or 3 are credits and those starting with 5 or 6 debits; any
         * other is ignored.
         */
        public void addValorIpi(String codCfop, BigDecimal valor) {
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

        /**
         * The balance is worked out inside saldoCredorATransportar, then split into IPI to pay or
         * credit to carry. The record counts itself and is stored with update-or-insert, returning
         * null when storing fails.
         */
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

            // Example: debits 200.00 and credits 150.00 leave 50.00, which becomes the IPI to pay
            // with zero carried; credits of 260.00 leave -60.00, so 60.00 is carried and nothing
            // is paid.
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

            incrementaTipoRegistro(tipoRegistro);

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

	/**
	 * One C170 item line, filled by carregaNFsItems; the PIS and COFINS quantity fields are set
	 * only through their setters and print as zero otherwise.
	 */
	class NFsItem {

        private int nfId;
		private String numSequencial;
		private ProdutoServico produtoServico;
		private String descricaoComplementar;
		private BigDecimal quant, valorTotal, desconto;
		private String movimentado;

		// ICMS
		private String cstIcms;
		private String codCfop;
		private NaturezaOperacao naturezaOperacao;
		private BigDecimal baseIcms,
						   aliqIcms,
						   icms,
						   baseIcmsST,
						   aliqIcmsST,
						   icmsST;

		// IPI
		private String tipoApuracao,
					   cstIPI;
		private String codEnquadramentoIpi;
		private BigDecimal baseIpi,
						   aliqIpi,
						   ipi;

		// PIS
		private String cstPis;
		private BigDecimal basePis,
						   aliqPis;

		// PIS Qtde
		private BigDecimal quantBasePis,
						   valorAliqPis;
		private BigDecimal pis;

		// Cofins
		private String cstCofins;
		private BigDecimal baseCofins,
						   aliqCofins;

		// Cofins Qtde
		private BigDecimal quantBaseCofins,
						   valorAliqCofins;
		private BigDecimal cofins;

		// conta contabil
		private String codContaContabil;

		// Ressarcimento de ICMS ST
		private RessarcimentoICMSST ressarcimentoICMSST;

		public void setNFId(int nfId) {
		    this.nfId = nfId;
		}

		public RessarcimentoICMSST getRessarcimentoICMSST() {
			return ressarcimentoICMSST;
		}

		/**
		 * A null number becomes an empty field; otherwise its decimal text, so 3 becomes "3".
		 */
		public void setNumSequencial(Integer numSequencial) {
			this.numSequencial = numSequencial != null ? String.valueOf(numSequencial) : "";
		}

		public void setProdutoServico(ProdutoServico produtoServico) {
			this.produtoServico = produtoServico;
		}

		public void setDescricaoComplementar(String descricao) {
			if (descricao == null || descricao.equalsIgnoreCase("null"))
				descricao = "";

			this.descricaoComplementar = descricao;
		}

		public void setQuant(BigDecimal quant) {
			this.quant = quant;
		}

		public void setValorTotal(BigDecimal valor) {
			this.valorTotal = valor;
		}

		/**
		 * Stores the absolute value; a null leaves any earlier discount in place.
		 */
		public void setDesconto(BigDecimal valor) {
		    if (valor != null) {
		        this.desconto = valor.abs();
            }
		}

		public void setMovimentacaoFisica(String movimentado) {
			if (movimentado == null || movimentado.equalsIgnoreCase("null"))
				movimentado = "";

			this.movimentado = movimentado;
		}

		public void setCSTIcms(String cst) {
			if (cst == null || cst.equalsIgnoreCase("null"))
				cst = "";

			this.cstIcms = cst;
		}

		public void setCodCFOP(String codCfop) {
			if (codCfop == null || codCfop.equalsIgnoreCase("null"))
				codCfop = "";

			this.codCfop = codCfop;
		}

		public void setNaturezaOperacao(NaturezaOperacao naturezaOperacao) {
			this.naturezaOperacao = naturezaOperacao;
		}

		public void setBaseIcms(BigDecimal valor) {
			this.baseIcms = valor;
		}

		public void setAliqICMS(BigDecimal aliquota) {
			this.aliqIcms = aliquota;
		}

		public void setICMS(BigDecimal valor) {
			this.icms = valor;
		}

		public void setBaseICMSST(BigDecimal valor) {
			this.baseIcmsST = valor;
		}

		public void setAliqIcmsST(BigDecimal aliquota) {
			this.aliqIcmsST = aliquota;
		}

		public void setICMSST(BigDecimal valor) {
			this.icmsST = valor;
		}

		public void setTipoApuracaoIpi(String tipoApuracao) {
			if (tipoApuracao == null || tipoApuracao.equalsIgnoreCase("null"))
				tipoApuracao = "";

			this.tipoApuracao = tipoApuracao;
		}

		public void setCSTIPI(String cst) {
			if (cst == null || cst.equalsIgnoreCase("null"))
				cst = "";

			this.cstIPI = cst;
		}

		public void setCodEnquadramentoIpi(String codigo) {
			if (codigo == null || codigo.equalsIgnoreCase("null"))
				codigo = "";

			this.codEnquadramentoIpi = codigo;
		}

		public void setBaseIPI(BigDecimal valor) {
			this.baseIpi = valor;
		}

		public void setAliqIPI(BigDecimal aliquota) {
			this.aliqIpi = aliquota;
		}

		public void setIPI(BigDecimal valor) {
			this.ipi = valor;
		}

		public void setCSTPIS(String cst) {
			if (cst == null || cst.equalsIgnoreCase("null"))
				cst = "";

			this.cstPis = cst;
		}

		public void setBasePIS(BigDecimal valor) {
			this.basePis = valor;
		}

		public void setAliqPIS(BigDecimal aliquota) {
			this.aliqPis = aliquota;
		}

		public void setQuantBasePis(BigDecimal quant) {
			this.quantBasePis = quant;
		}

		public void setValorAliqPis(BigDecimal aliquota) {
			this.valorAliqPis = aliquota;
		}

		public void setPIS(BigDecimal valor) {
			this.pis = valor;
		}

		public void setCSTCofins(String cst) {
			if (cst == null || cst.equalsIgnoreCase("null"))
				cst = "";

			this.cstCofins = cst;
		}

		public void setBaseCofins(BigDecimal valor) {
			this.baseCofins = valor;
		}

		public void setAliqCofins(BigDecimal aliquota) {
			this.aliqCofins = aliquota;
		}

		public void setQuantBaseCofins(BigDecimal quant) {
			this.quantBaseCofins = quant;
		}

		public void setValorAliqCofins(BigDecimal aliquota) {
			this.valorAliqCofins = aliquota;
		}

		public void setCofins(BigDecimal valor) {
			this.cofins = valor;
		}

		public void setCodContaContabil(String codigo) {
			if (codigo == null || codigo.equalsIgnoreCase("null"))
				codigo = "";

			this.codContaContabil = codigo;
		}

		/**
		 * Looks the note up by id in nfByNfId.
		 */
		public NF getNF() {
            return nfByNfId.get(nfId);
        }

		/**
		 * Quantity prints with five decimals and most amounts with two. The product with its unit
		 * and the operation nature must be set, since their ids are read directly; a null account
		 * code prints empty.
		 */
		public StringBuffer getRegistroC170() {
			String tipoRegistro = "C170";
			StringBuffer registro = new StringBuffer();

			registro.append("|" + tipoRegistro);
			// NUM_ITEM
			registro.append("|" + numSequencial);
			// COD_ITEM
			registro.append("|" + produtoServico.itemId);
			// DESCR_COMPL
			registro.append("|" + descricaoComplementar);
			// QTD
			registro.append("|" + decimalFormate(quant, 5));
			// UNID
			registro.append("|" + produtoServico.unidadeMedida.unidadeId);
			// VL_ITEM
			registro.append("|" + decimalFormate(valorTotal, 2));
			// VL_DESC
			registro.append("|" + decimalFormate(desconto, 2));
			// IND_MOV
			registro.append("|" + movimentado);
			// CST_ICMS
			registro.append("|" + cstIcms);
			// CFOP
			registro.append("|" + codCfop);
			// COD_NAT
			registro.append("|" + naturezaOperacao.naturezaOperacaoId);
			// VL_BC_ICMS
			registro.append("|" + decimalFormate(baseIcms, 2));
			// ALIQ_ICMS
			registro.append("|" + decimalFormate(aliqIcms, 2));
			// VL_ICMS
			registro.append("|" + decimalFormate(icms, 2));
			// VL_BC_ICMS_ST
			registro.append("|" + decimalFormate(baseIcmsST, 2));
			// ALIQ_ST
			registro.append("|" + decimalFormate(aliqIcmsST, 2));
			// VL_ICMS_ST
			registro.append("|" + decimalFormate(icmsST, 2));
			// IND_APUR
			registro.append("|" + tipoApuracao);
			// CST_IPI
			registro.append("|" + cstIPI);
			// COD_ENQ
			registro.append("|" + codEnquadramentoIpi);
			// VL_BC_IPI
			registro.append("|" + decimalFormate(baseIpi, 2));
			// ALIQ_IPI
			registro.append("|" + decimalFormate(aliqIpi, 2));
			// VL_IPI
			registro.append("|" + decimalFormate(ipi, 2));
			// CST_PIS
			registro.append("|" + cstPis);
			// VL_BC_PIS
			registro.append("|" + decimalFormate(basePis, 2));
			// ALIQ_PIS
			registro.append("|" + decimalFormate(aliqPis, 2));
			// QUANT_BC_PIS
			registro.append("|" + decimalFormate(quantBasePis, 3));
			// ALIQ_PIS_QUANT
			registro.append("|" + decimalFormate(valorAliqPis, 4));
			// VL_PIS
			registro.append("|" + decimalFormate(pis, 2));
			// CST_COFINS
			registro.append("|" + cstCofins);
			// VL_BC_COFINS
			registro.append("|" + decimalFormate(baseCofins, 2));
			// ALIQ_COFINS
			registro.append("|" + decimalFormate(aliqCofins, 2));
			// QUANT_BC_COFINS
			registro.append("|" + decimalFormate(quantBaseCofins, 3));
			// ALIQ_COFINS_QUANT
			registro.append("|" + decimalFormate(valorAliqCofins, 4));
			// VL_COFINS
			registro.append("|" + decimalFormate(cofins, 2));
			// COD_CTA
			registro.append("|" + (codContaContabil != null ? codContaContabil : ""));

			registro.append("|\n");
			return registro;
		}

	}

	/**
	 * One inventory line written as H010.
	 */
	class InventarioItem {
		ProdutoServico produtoServico;
		BigDecimal quant;
		BigDecimal valorUnitario;
		BigDecimal valor;

		String indicadorPropriedade;
		// Somente quando IND_PROP <> 0
		Participante participante;
		String descrComplementar;
		String codContaContabil;

		/**
		 * The product and its unit must be set, and quant must be non-zero; the inventory query
		 * keeps only models with positive quantity.
		 */
		public StringBuffer getRegistroH010() {
			StringBuffer registro = new StringBuffer();

			registro.append("|H010");
			registro.append("|" + produtoServico.itemId);
			registro.append("|" + produtoServico.unidadeMedida.unidadeId);
			registro.append("|" + decimalFormate(quant, 3));

			// VL_UNIT
			valorUnitario = valor.divide(quant, 6, BigDecimal.ROUND_FLOOR);
			// The unit value is the total divided by quantity, cut down to six decimals: 100.00
			// over 3 gives 33.333333.
			registro.append("|" + decimalFormate(valorUnitario, 6));

			registro.append("|" + decimalFormate(valor, 2));
			registro.append("|" + (indicadorPropriedade != null ? indicadorPropriedade : "0"));
			registro.append("|" + (participante != null ? participante.participanteId : ""));
			registro.append("|" + (descrComplementar != null ? descrComplementar : ""));
			// COD_CTA
			codContaContabil = getCodContaContabilRegistroH010();
			// The branch's configured account code replaces any code the item held.
			registro.append("|" + (codContaContabil != null ? codContaContabil : ""));

			registro.append("|\n");
			return registro;
		}
	}

	/**
	 * With no limit the text keeps its length and only loses line breaks and outer spaces.
	 */
	public String truncaTexto (String texto) {
		return truncaTexto(texto, null, null);
	}

	public String truncaTexto (String texto, Integer tamanhoMaximo) {
		return truncaTexto(texto, tamanhoMaximo, SPED.TipoTruncaFrase.DIREITA);
	}

	/**
	 * Removes CR and LF, cuts to the limit from the chosen side and trims the result, which can
	 * end shorter than the limit. Example: "Rua\r\nA  Longa" with limit 5 gives "RuaA" keeping the
	 * start and "Longa" keeping the end. A null text returns null.
	 */
	public String truncaTexto (String texto, Integer tamanhoMaximo, SPED.TipoTruncaFrase tipoTruncaFrase) {

		if (texto == null) return null;

		// eliminando quebra de linha devido ser excesto ao sped
		texto = texto.replaceAll("\r","");
		texto = texto.replaceAll("\n","");
		if (tamanhoMaximo == null) tamanhoMaximo = texto.length();

		if (tamanhoMaximo < texto.length()) {
			if (tipoTruncaFrase == SPED.TipoTruncaFrase.ESQUERDA) {
				return texto.substring(texto.length() - tamanhoMaximo.intValue()).trim();
			} else
				return texto.substring(0, tamanhoMaximo.intValue()).trim();
		} else
			return texto.trim();
	}

	public String soNumeros (String texto) {
		return soNumeros(texto, null, null);
	}

	public String soNumeros (String texto, Integer tamanhoMaximo) {
		return soNumeros(texto, tamanhoMaximo, null);
	}

	/**
	 * Drops every non-digit, then cuts from the chosen side; a null side keeps the start. Example:
	 * "(11) 98765-4321" with limit 8 gives "11987654", or "87654321" when cutting from the left. A
	 * null text returns null.
	 */
	public String soNumeros (String texto, Integer tamanhoMaximo, TipoTruncaFrase  tipoTruncaFrase) {

		String strRetorno = null;

		if (texto == null) return null;

		strRetorno = texto.replaceAll("[^0-9]", "");

		if (tamanhoMaximo != null && tamanhoMaximo.intValue() < strRetorno.length()) {
			if (tipoTruncaFrase == SPED.TipoTruncaFrase.ESQUERDA) {
				return strRetorno.substring(strRetorno.length() - tamanhoMaximo.intValue()).trim();
			} else
				return strRetorno.substring(0, tamanhoMaximo.intValue()).trim();
		} else
			return strRetorno.trim();

	}

	/**
	 * Dates in records use ddMMyyyy, so a date on day 5 of month 7 starts with "0507".
	 */
	public String dateFormate(Date data) {
		return dateFormate(data, "ddMMyyyy");
	}

	/**
	 * A new formatter is created on each call; a null date gives an empty string.
	 */
	public String dateFormate(Date data, String formato) {
		DateFormat dateFormat = new SimpleDateFormat(formato);
		return data != null ? dateFormat.format(data) : "";
	}

	/**
	 * Uses the pattern with the default locale's symbols, so the decimal separator depends on the
	 * locale.
	 */
	public String decimalFormate(BigDecimal valor, String formato) {
		DecimalFormat df = new DecimalFormat(formato);
		return (df.format(valor));
	}

	/**
	 * Fixed decimals and no grouping: 1234.5 with two decimals gives "1234.50", with the separator
	 * of the default locale. DecimalFormat rounds half-even, so 2.345 gives "2.34" and 2.355 gives
	 * "2.36".
	 */
	public String decimalFormate(BigDecimal valor, int casasDecimais) {
		DecimalFormat df = new DecimalFormat();
		df.setMinimumFractionDigits(casasDecimais);
		df.setMaximumFractionDigits(casasDecimais);
		df.setGroupingUsed(false);

		// A null value prints as zero with the requested decimals.
		return (valor != null ? df.format(valor) : df.format(0));
	} // {0-Mensal/1-Decendial}

}
