package com.quadelor.sped;

import com.quadelor.jbusiness.database.MsSql;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.sys.SysRuntime;
import com.quadelor.jbusiness.uteis.UtilString;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class SPED {
    protected int filialId;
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

    private String codReceitaRegistroE116;
    private String codObrigacaoARecolherRegistroE116;
    private String codReceitaRegistroE250;
    private String codObrigacaoARecolherRegistroE250;

    private String codContaContabilRegistroH010;

    protected Integer tribModoOperacaoId;

    protected Integer tribModoDestinoId;
    private String indicadorPeriodoApuracaoIPI;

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

        public void setItem(String item) {
            // The text "null" in any letter case is treated as missing, the same as a null
            // reference. The other setters follow the same rule.
            if (item == null || item.equalsIgnoreCase("null"))
                item = "";
            this.item = truncaTexto(item);
        }

        public void setCodBarras(String codBarras) {
            if (codBarras == null || codBarras.equalsIgnoreCase("null"))
                codBarras = "";
            this.codBarras = codBarras.trim();
        }

        public void setCodAnterior(String codAnterior) {
            if (codAnterior == null || codAnterior.equalsIgnoreCase("null"))
                codAnterior = "";
            this.codAnterior = truncaTexto(codAnterior, 60);
        }

        public void setUnidadeMedida(UnidadeMedida unidadeMedida) {
            this.unidadeMedida = unidadeMedida;
        }

        public void setTipoItem(String tipoItem) {
            if (tipoItem == null || tipoItem.equalsIgnoreCase("null"))
                tipoItem = "00";
            this.tipoItem = tipoItem;
        }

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

        public void setCodGenero(String codigo) {
            if (codigo == null || codigo.equalsIgnoreCase("null"))
                codigo = "";

            // A non-empty code shorter than two characters throws StringIndexOutOfBoundsException
            // here. Longer codes keep only their first two characters.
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
            StringBuffer registro = new StringBuffer();
            registro.append("|0200");
            registro.append("|" + itemId);
            registro.append("|" + item);
            registro.append("|" + codBarras);
            registro.append("|" + codAnterior);
            // unidadeMedida must be set before this is called, or it throws NullPointerException.
            // An itemId that was never set prints as "null".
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

        public int compareTo(ProdutoServico produtoServico) {
            // Because case is ignored, item ids that differ only by letter case count as the same
            // item in a TreeSet.
            int res = itemId.compareToIgnoreCase(produtoServico.itemId);
            if (res != 0)
                return res;

            return 0;
        }
    }

    class ReducaoZ implements Comparable<ReducaoZ> {
        Date dataMovimento;
        Integer contadorReinicioOperacao;
        Integer contadorReducao;
        Integer numContadorOrdemOperacao;
        BigDecimal grandeTotal;
        BigDecimal vendaBruta;

        TreeMap<String, Totalizador> totalizadorsByCodigo;
        TreeSet<ECFAnalitico> ecfAnaliticos;

        public void addVendaBruta(BigDecimal valor) {
            if (valor != null)
                vendaBruta = vendaBruta == null ? valor : vendaBruta.add(valor);
        }

        private void addTotalizador(String codigo, BigDecimal valor) {
            addTotalizador(codigo, valor, null);
        }

        private void addTotalizador(String codigo, BigDecimal valor, Integer numeroTotalizador) {
            // compareTo is used rather than equals, so a zero of any scale, such as 0.00, is
            // skipped too. A skipped value creates no totalizer and adds nothing to vendaBruta.
            if (valor == null || valor.compareTo(new BigDecimal(0)) == 0)
                return;

            if (totalizadorsByCodigo == null)
                totalizadorsByCodigo = new TreeMap<String, Totalizador>();

            Totalizador totalizador = totalizadorsByCodigo.get(codigo);
            if (totalizador == null) {
                totalizador = new Totalizador();
                totalizador.codigo = codigo;
                // The number is kept only from the first call for a code. Later calls for the same
                // code add to the value but leave numTotalizador as it is.
                totalizador.numTotalizador = numeroTotalizador != null ? numeroTotalizador.toString() : "";
                totalizadorsByCodigo.put(codigo, totalizador);
            }
            totalizador.addValorAcumulado(valor);
            // Every accumulated value also goes into vendaBruta, including the cancellation and
            // discount amounts from setTotalizador. For example, 10.00 of ERCancelamentos and 5.00
            // of ERDescontos raise vendaBruta by 15.00.
            addVendaBruta(valor);
        }

        public void setTotalizador(Map<String, Object> registro) {
            BigDecimal valor;

            // A missing key yields null, which addTotalizador ignores. A value that is not a
            // BigDecimal throws ClassCastException.
            valor = (BigDecimal) registro.get("ERCancelamentos");
            addTotalizador("Can-T", valor);

            valor = (BigDecimal) registro.get("ERDescontos");
            addTotalizador("DT", valor);
        }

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

        public int compareTo(ReducaoZ reducaoZ) {
            // Ordering by date alone means a TreeSet keeps only one reduction per dataMovimento. A
            // null date throws here, although getRegistroC405 accepts it.
            int res = dataMovimento.compareTo(reducaoZ.dataMovimento);
            if (res != 0)
                return res;

            return 0;
        }

    }

    public enum TipoTruncaFrase {
        DIREITA, ESQUERDA
    }

    class Totalizador implements Comparable<Totalizador> {
        String codigo;
        BigDecimal valorAcumulado;
        String numTotalizador;
        String descricaoNumTotalizador;
        TreeSet<TotalizarosItem> totalizarosItems;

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
            StringBuffer registro = new StringBuffer();
            registro.append("|C420");
            registro.append("|" + codigo);
            registro.append("|" + decimalFormate(valorAcumulado, 2));
            registro.append("|" + (numTotalizador != null ? numTotalizador : ""));
            registro.append("|" + (descricaoNumTotalizador != null ? descricaoNumTotalizador : ""));
            registro.append("|\n");
            return registro;
        }

        public int compareTo(Totalizador totalizador) {
            int res = codigo.compareTo(totalizador.codigo);
            if (res != 0)
                return res;

            return 0;
        }
    }

    class TotalizarosItem implements Comparable<TotalizarosItem> {
        String codTotalizador;
        ProdutoServico produtoServico;
        BigDecimal quant;
        BigDecimal valor;
        BigDecimal pis;
        BigDecimal cofins;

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
            StringBuffer registro = new StringBuffer();
            registro.append("|C425");
            registro.append("|" + produtoServico.itemId);
            registro.append("|" + decimalFormate(quant, 3));
            // This needs produtoServico and its unidadeMedida to be set. The quantity gets 3
            // decimals and the money fields get 2.
            registro.append("|" + produtoServico.unidadeMedida.unidadeId);
            registro.append("|" + decimalFormate(valor, 2));
            registro.append("|" + decimalFormate(pis, 2));
            registro.append("|" + decimalFormate(cofins, 2));
            registro.append("|\n");
            return registro;
        }

        public int compareTo(TotalizarosItem totalizarosItem) {
            int res = codTotalizador.compareTo(totalizarosItem.codTotalizador);
            if (res != 0)
                return res;

            // Totalizer codes are compared with case and item ids without it, matching the
            // ProdutoServico ordering.
            res = produtoServico.itemId.compareToIgnoreCase(totalizarosItem.produtoServico.itemId);
            if (res != 0)
                return res;

            return 0;
        }
    }

    class UnidadeMedida implements Comparable<UnidadeMedida> {
        private int unidadeId;
        private String unidadeMedida;

        public void setUnidadeId(int unidadeId) {
            this.unidadeId = unidadeId;
        }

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

        public int compareTo(UnidadeMedida unidadeMedida) {
            // Units are ordered and deduplicated by their text, not by unidadeId, so two ids with
            // the same text count as one. This throws if setUnidadeMedida was never called.
            int res = this.unidadeMedida.compareTo(unidadeMedida.unidadeMedida);
            if (res != 0)
                return res;

            return 0;
        }
    }

    public static void main(String[] args) {
        SysRuntime.getSysRuntime();
        String nomeConexaoPadrao = SysRuntime.getNomeConexaoPadrao();

        SysConexao sysConexao = SysConexao.getSysConexao(nomeConexaoPadrao);
        sysConexao.ativaConexao();

        if (sysConexao == null || sysConexao.isClosed())
            System.exit(0);

        SysRuntime.saveNomeConexaoPadrao(sysConexao.getNome());
        SysConexao.setSysConexao(sysConexao);

        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Calendar months are zero-based, so 6 is the seventh month and 0 is the first.
        calendar.set(2010, 6, 1);
        Date dataInicio = calendar.getTime();
        calendar.clear();
        calendar.set(2010, 6, 31, 23, 59, 59);
        Date dataFinal = calendar.getTime();

        SPED sped = new SPED();


        if (!sped.inicializa(6, dataInicio, dataFinal))
            return;

        sped.setVersaoLeiaute("003");
        sped.setCodigoFinalidade("0");
        sped.setNomeArquivo("Spedfiscal.txt");
        sped.setPathArquivo("C:/Exemplo/SPED/files");

        sped.setNomeCampoFatSetorID("FiSetorFaturaID");

        sped.carregaNFs();
        sped.carregaNFsItems();

        sped.carregaECFs();
        sped.carregaECFsItems();

        // This replaces the inventory id that inicializa loaded from Filials.
        sped.setInventarioEstoqueID(4);
        calendar.clear();
        calendar.set(2010, 0, 31, 23, 59, 59);
        Date dataInventario = calendar.getTime();
        sped.setDataInventario(dataInventario);
        sped.carregaInventario();

        sped.geraArquivoDigital();
    }

    private static final List<String> modeloNotaServicos = Arrays.asList("07", "08", "8B", "09", "10", "11", "26", "27", "57");
    private static final List<String> cfopsDevolucoesST = Arrays.asList("1410", "1411", "1414", "1415", "1660", "1661", "1662", "2410", "2411", "2414", "2415", "2660", "2661", "2662");
    private static final List<String> cfopsRessarcimentosST = Arrays.asList("1603", "2603");
    private static final List<String> codigosSituacaoDocExcecao1 = Arrays.asList("02", "03", "04", "05");

    public boolean inicializa(int filialId, Date dataInicio, Date dataFinal) {
        this.filialId = filialId;
        this.dataInicio = dataInicio;
        this.dataFinal = dataFinal;

        carregaFilial(filialId);

        // The LEFT JOIN keeps the row when no accountant person is linked, and those fields then
        // come back null.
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

        Map<String, Object> registro = MsSql.readRegistroUnicoToMap(null, query, new Object[]{this.filialId});
        // With no Filials row this returns false after filialId, the dates and carregaFilial have
        // already been applied, leaving the period fields null.
        if (registro == null)
            return false;

        // Values read here overwrite anything set through the setters before inicializa, so
        // overrides must come after it, as main does.
        setVersaoLeiaute((String) registro.get("FiSPEDVLayout"));
        setPerfilSpedFiscal((String) registro.get("FiSPEDPerfil"));
        // This column arrives as a BigDecimal, and setTipoAtividade is skipped when it is null.
        // The other casts throw ClassCastException if the driver returns a different type.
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

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(this.dataInicio);
        int ano = calendar.get(Calendar.YEAR);
        int mes = calendar.get(Calendar.MONTH);
        // clear() drops the time fields, so the period starts at midnight on day 1 of dataInicio's
        // month, whatever day dataInicio falls on.
        calendar.clear();
        calendar.set(ano, mes, 1);
        dataInicioPeriodoApuracao = calendar.getTime();

        calendar.setTime(this.dataFinal);
        ano = calendar.get(Calendar.YEAR);
        mes = calendar.get(Calendar.MONTH);
        calendar.clear();
        // Day 1 is set before moving forward a month so that Calendar.add never clamps a 31st into
        // a shorter month. For a dataFinal on the 15th of a 30-day month this gives day 1 at
        // 23:59:59, then day 1 of the next month, then day 30 at 23:59:59, which is the last
        // second of the month.
        calendar.set(ano, mes, 1, 23, 59, 59);
        calendar.add(Calendar.MONTH, 1);
        calendar.add(Calendar.DATE, -1);
        dataFinalPeriodoApuracao = calendar.getTime();

        // usado para definir se tem que ser feito o BLOCO G ou nao
        calendar.clear();
        calendar.set(2010, 11, 31);
        dataAposIncluirDados = calendar.getTime();

        return true;
    }

    public boolean geraArquivoDigital() {
        arquivoDigital = new StringBuffer();

        arquivoDigital.append(getRegistrosBloco0());

        arquivoDigital.append(getRegistrosBlocoC());

        arquivoDigital.append(getRegistrosBlocoD());

        arquivoDigital.append(getRegistrosBlocoE());

        // The test is strictly after, so a period starting exactly at the cutoff set in inicializa
        // leaves block G out. This needs inicializa to have returned true, or
        // dataInicioPeriodoApuracao is null and this line throws.
        if (dataInicioPeriodoApuracao.after(dataAposIncluirDados))
            arquivoDigital.append(getRegistrosBlocoG());

        arquivoDigital.append(getRegistrosBlocoH());

        arquivoDigital.append(getRegistrosBloco1());

        // Block 9 comes after all data blocks, in this order: 9001, the 9900 lines, 9990, then
        // 9999.
        arquivoDigital.append(getRegistroAberturaBloco("9001", "0"));

        arquivoDigital.append(getRegistros9900());

        arquivoDigital.append(getRegistroEncerramentoBloco("9990"));

        arquivoDigital.append(getRegistroEncerramentoBloco("9999"));

        // Line endings are converted to CRLF only after every block is assembled, and one more
        // CRLF ends the file.
        arquivoDigital = UtilString.converteTipoFimLinha(arquivoDigital, "\r\n");
        arquivoDigital.append("\r\n");

        // This returns false when the file cannot be written. The content stays in arquivoDigital
        // either way.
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

    public void setIndicadorPeriodoApuracaoIPI(String indicador) {
        this.indicadorPeriodoApuracaoIPI = indicador;
    }

    public void setNfsWhereAlternativo(String condicao) {
        this.nfsWhereAlternativo = condicao;
    }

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

}
