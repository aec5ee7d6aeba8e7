/*
 * Builds the JAXB object tree for an RPS batch from one row of an NFs table and from its item
 * rows, read through MsSql. All members are static and share state: main opens the default
 * connection and stores the NFs row for a fixed note id in registroNFs, and getListaRps stores
 * each item row in registroNFsItems before building one TcRps for it. getInfRps assembles each RPS
 * by calling the other builders, which either read those two rows or fill in fixed values and
 * empty strings. registroNFs must therefore be loaded, and queryNFsItems set, before enviaLote or
 * getListaRps runs.
 */
package com.quadelor.nfse;

import br.inf.portalfiscal.nfe.TcContato;
import br.inf.portalfiscal.nfe.TcCpfCnpj;
import br.inf.portalfiscal.nfe.TcDadosConstrucaoCivil;
import br.inf.portalfiscal.nfe.TcDadosServico;
import br.inf.portalfiscal.nfe.TcDadosTomador;
import br.inf.portalfiscal.nfe.TcEndereco;
import br.inf.portalfiscal.nfe.TcIdentificacaoIntermediarioServico;
import br.inf.portalfiscal.nfe.TcIdentificacaoPrestador;
import br.inf.portalfiscal.nfe.TcIdentificacaoRps;
import br.inf.portalfiscal.nfe.TcIdentificacaoTomador;
import br.inf.portalfiscal.nfe.TcInfRps;
import br.inf.portalfiscal.nfe.TcLoteRps;
import br.inf.portalfiscal.nfe.TcRps;
import br.inf.portalfiscal.nfe.TcValores;

import com.quadelor.jbusiness.database.MsSql;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.sys.SysRuntime;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

public class NFSe {
    
    /**
     * Note id that main concatenates into the NFs query; changing it afterwards does not alter a
     * query string that has already been built.
     */
    private static int nfId;    
    
    /**
     * One NFs row keyed by column name, set by main and read by getInfRps, getIdentificacaoRps,
     * getEndereco and getContato; it is null until main has stored a row.
     */
    private static Map<String, Object> registroNFs;
    /**
     * Current item row, reassigned for each row in getListaRps just before that row's RPS is
     * built, and read by getDadosServico.
     */
    private static Map<String, Object> registroNFsItems;    
    
    private static String queryNFs;
    /**
     * Item query run by getListaRps; it has to be set through setQueryNFsItems beforehand, because
     * main never assigns it.
     */
    private static String queryNFsItems;    
    

    /**
     * Opens the default connection, exits with status 0 if it is missing or closed, then loads the
     * NFs row for note 1291 into registroNFs.
     */
    public static void main(String[] args) {
    
        SysRuntime.getSysRuntime();
        String nomeConexaoPadrao = SysRuntime.getNomeConexaoPadrao();
        SysConexao sysConexao = SysConexao.getSysConexao(nomeConexaoPadrao);
        if ( sysConexao != null ) {
            // Activation comes before the isClosed check, so that check sees the connection's
            // state after activation.
            sysConexao.ativaConexao();
        }
        // The null test comes first, so isClosed is never called on a null connection.
        if ( ( sysConexao == null ) || sysConexao.isClosed() ) {
            System.exit(0);
        }
        SysRuntime.saveNomeConexaoPadrao(sysConexao.getNome());
        SysConexao.setSysConexao(sysConexao);
    
        NFSe.setNFID(1291);        
        // The id is concatenated when this line runs, giving a query ending in NF_ID=1291; a later
        // setNFID does not change queryNFs.
        NFSe.setQueryNFs("SELECT * FROM NFs WITH(NOLOCK) WHERE NF_ID=" + nfId);
        
        ArrayList<Map<String, Object>> registros = MsSql.readRegistrosToArrayListOfMap(null, queryNFs, null);
        // A null result ends main and leaves registroNFs untouched.
        if ( registros == null ) {
            return;
        }
        // Each pass overwrites registroNFs, so only the last row returned is kept; if no rows come
        // back it keeps its previous value.
        for(Map <String, Object>p : registros){
            NFSe.registroNFs = p;            
        }
    }
    public static void setNFID(int nfId) {
        NFSe.nfId = nfId;
    }
    public static int getNFID() {
        return NFSe.nfId;
    }
    public static void setQueryNFs(String query) {
        queryNFs = query;
    }
    public static void setQueryNFsItems(String query) {
        queryNFsItems = query;
    }  
    /**
     * Builds a batch numbered 1 with an empty CNPJ and municipal registration, and returns true
     * whatever getListaRps yields.
     */
    public static boolean enviaLote() {
    
        TcLoteRps loteRps = new TcLoteRps();
        loteRps.setNumeroLote(BigInteger.valueOf(1L));
        loteRps.setCnpj("");
        loteRps.setInscricaoMunicipal("");
        
        TcLoteRps.ListaRps listaRps = getListaRps();
        // QuantidadeRps follows the list size, so three item rows give 3; a null list, which comes
        // from a null query result, gives 0 and a null ListaRps.
        loteRps.setQuantidadeRps(listaRps != null ? listaRps.getRps().size() : 0);
        loteRps.setListaRps(listaRps);
        return true;
    }
    /**
     * Runs queryNFsItems and builds one TcRps per returned row, in row order; it returns null when
     * the query result is null and an empty list when there are no rows.
     */
    public static TcLoteRps.ListaRps getListaRps() {
    
        TcLoteRps.ListaRps listaRps = new TcLoteRps.ListaRps();

        ArrayList<Map<String, Object>> registros = MsSql.readRegistrosToArrayListOfMap(null, queryNFsItems, null);
        if ( registros == null ) {
            return null;
        }
        for(Map <String, Object>p : registros){
            // Must be assigned before getInfRps is called, because getDadosServico reads this row.
            NFSe.registroNFsItems = p;            


            TcRps rps = new TcRps();
            TcInfRps infRps = getInfRps();
            rps.setInfRps(infRps);
            listaRps.getRps().add(rps);
        }

        return listaRps;
    }

    public static TcInfRps getInfRps() {
    
        TcInfRps infRps = new TcInfRps();
        
        // getIdentificacaoRps reads registroNFs and throws, rather than returning null, when
        // NFNumNota is missing or not a decimal number.
        TcIdentificacaoRps identificacaoRps = getIdentificacaoRps();
        if(identificacaoRps != null) {
            infRps.setIdentificacaoRps(identificacaoRps);
        }
        // The RPS carries the emission date of the note that main read into registroNFs.
        GregorianCalendar calendarioEmissao = new GregorianCalendar();
        calendarioEmissao.setTime((Date) registroNFs.get("NFDataEmissao"));
        // The calendar is converted together with its time zone offset; a null NFDataEmissao makes
        // setTime throw a NullPointerException.
        XMLGregorianCalendar dataEmissao = DatatypeFactory.newDefaultInstance().newXMLGregorianCalendar(calendarioEmissao);
        infRps.setDataEmissao(dataEmissao);
        // These codes are fixed for every RPS and are not read from any database row.
        byte naturezaoperacao = 0x01;
        infRps.setNaturezaOperacao(naturezaoperacao);
        byte regimeEspecialTributacao = 0x01;
        infRps.setRegimeEspecialTributacao(regimeEspecialTributacao);
        byte optanteSimplesNacional = 0x02;
        infRps.setOptanteSimplesNacional(optanteSimplesNacional);
        byte incentivadorCultural = 0x02;
        infRps.setIncentivadorCultural(incentivadorCultural);
        byte status = 0x01;
        infRps.setStatus(status);
        // A new RPS substitutes no earlier RPS, so none is declared.
        TcIdentificacaoRps identRpsSubstituido = null;
        infRps.setRpsSubstituido(identRpsSubstituido);
        // Service data reads registroNFsItems and the taker reads registroNFs, while provider,
        // intermediary and construction data are filled with empty strings.
        TcDadosServico dadosServico = getDadosServico();
        infRps.setServico(dadosServico);
        TcIdentificacaoPrestador identificacaoPrestador = getIdentificacaoPrestador();
        infRps.setPrestador(identificacaoPrestador);
        TcDadosTomador dadosTomador = getDadosTomador();
        infRps.setTomador(dadosTomador);
        TcIdentificacaoIntermediarioServico identIntermediarioServico = getIdentIntermediarioServico();
        infRps.setIntermediarioServico(identIntermediarioServico);
        TcDadosConstrucaoCivil dadosConstrucaoCivil = getDadosConstrucaoCivil();
        infRps.setContrucaoCivil(dadosConstrucaoCivil);

        return infRps;
    }
    /**
     * Fills the intermediary with empty strings, setting both the CPF and the CNPJ on the same
     * TcCpfCnpj.
     */
    private static TcIdentificacaoIntermediarioServico getIdentIntermediarioServico() {
        TcIdentificacaoIntermediarioServico identIntermediarioServico = new TcIdentificacaoIntermediarioServico();
        identIntermediarioServico.setRazaoSocial("");
        TcCpfCnpj cpfCNPJ = new TcCpfCnpj();
        cpfCNPJ.setCpf("");
        cpfCNPJ.setCnpj("");
        identIntermediarioServico.setCpfCnpj(cpfCNPJ);
        identIntermediarioServico.setInscricaoMunicipal("");
        return identIntermediarioServico;
    }
    private static TcDadosConstrucaoCivil getDadosConstrucaoCivil() {
        TcDadosConstrucaoCivil dadosConstrucaoCivil = new TcDadosConstrucaoCivil();
        dadosConstrucaoCivil.setCodigoObra("");
        dadosConstrucaoCivil.setArt("");
        return dadosConstrucaoCivil;
    }
    public static TcIdentificacaoRps getIdentificacaoRps() {

        TcIdentificacaoRps identificacaoRps = new TcIdentificacaoRps();

        // Number and series are those of the note that main read into registroNFs.
        BigInteger numero = new BigInteger((String) registroNFs.get("NFNumNota"));
        identificacaoRps.setNumero(numero);
        identificacaoRps.setSerie((String) registroNFs.get("NFSerieNota"));
        byte tipo = 0x01;
        identificacaoRps.setTipo(tipo);

        return identificacaoRps;
    }
    /**
     * Builds a fixed identification with number 1, series F and type 1, without reading any row.
     */
    public static TcIdentificacaoRps getIdentificacaoRpsSubstituido() {

        TcIdentificacaoRps identificacaoRps = new TcIdentificacaoRps();

        BigInteger numero = BigInteger.valueOf(1L);
        identificacaoRps.setNumero(numero);
        identificacaoRps.setSerie("F");
        byte tipo = 0x01;
        identificacaoRps.setTipo(tipo);

        return identificacaoRps;
    }
    /**
     * The casts expect text columns to come back as String and the code columns as Integer; any
     * other runtime type raises a ClassCastException.
     */
    public static TcDadosServico getDadosServico() {

        TcDadosServico dadosServico = new TcDadosServico();
        TcValores valores = getValores();
        dadosServico.setValores(valores);
        String codListaServico = (String) registroNFsItems.get("NFsItemCodServico");        
        dadosServico.setItemListaServico(codListaServico);
        Integer codigoCNAE = (Integer) registroNFsItems.get("NFsItemCodCNAE");
        dadosServico.setCodigoCnae(codigoCNAE);
        String codTributacaoMunicipio = (String) registroNFsItems.get("NFsItemCodTributacaoMunicipio");
        dadosServico.setCodigoTributacaoMunicipio(codTributacaoMunicipio);
        String discriminacao = (String) registroNFsItems.get("NFsItemModelo");
        dadosServico.setDiscriminacao(discriminacao);
        // The (int) cast unboxes through Integer, so a null NFCodMunicipio throws a
        // NullPointerException, whereas the Integer-typed CNAE code passes null through.
        int codigoMunicipio = (int) registroNFsItems.get("NFCodMunicipio");
        dadosServico.setCodigoMunicipio(codigoMunicipio);

        return dadosServico;
    }
    /**
     * Every amount is fixed: BigDecimal.valueOf(1000.00) goes through Double.toString and yields
     * 1000.0 with scale 1, and every other amount is 0 with scale 0.
     */
    public static TcValores getValores() {

        TcValores valores = new TcValores();

        BigDecimal valorServicos = BigDecimal.valueOf(1000.00);
        valores.setValorServicos(valorServicos);
        BigDecimal valorDeducoes = BigDecimal.valueOf(0);
        valores.setValorDeducoes(valorDeducoes);
        BigDecimal valorPis = BigDecimal.valueOf(0);
        valores.setValorPis(valorPis);
        BigDecimal valorCofins = BigDecimal.valueOf(0);
        valores.setValorCofins(valorCofins);
        BigDecimal valorInss = BigDecimal.valueOf(0);
        valores.setValorInss(valorInss);
        BigDecimal valorIr = BigDecimal.valueOf(0);
        valores.setValorIr(valorIr);
        BigDecimal valorCsll = BigDecimal.valueOf(0);
        valores.setValorCsll(valorCsll);
        byte issRetido = 0x02;
        valores.setIssRetido(issRetido);
        BigDecimal valorIss = BigDecimal.valueOf(0);
        valores.setValorIss(valorIss);
        BigDecimal valorIssRetido = BigDecimal.valueOf(0);
        valores.setValorIssRetido(valorIssRetido);
        BigDecimal outrasRetencoes = BigDecimal.valueOf(0);
        valores.setOutrasRetencoes(outrasRetencoes );
        BigDecimal baseCalculo = BigDecimal.valueOf(0);
        valores.setBaseCalculo(baseCalculo);
        BigDecimal aliquota = BigDecimal.valueOf(0);
        valores.setAliquota(aliquota);
        BigDecimal valorLiquidoNfse = BigDecimal.valueOf(0);
        valores.setValorLiquidoNfse(valorLiquidoNfse);
        BigDecimal descontoIncondicionado = BigDecimal.valueOf(0);
        valores.setDescontoIncondicionado(descontoIncondicionado);
        BigDecimal descontoCondicionado = BigDecimal.valueOf(0);
        valores.setDescontoCondicionado(descontoCondicionado);

        return valores;
    }
    /**
     * Provider identification carries an empty CNPJ and municipal registration, independent of the
     * rows.
     */
    public static TcIdentificacaoPrestador getIdentificacaoPrestador() {
        TcIdentificacaoPrestador identificacaoPrestador = new TcIdentificacaoPrestador();
        identificacaoPrestador.setCnpj("");
        identificacaoPrestador.setInscricaoMunicipal("");
        return identificacaoPrestador;
    }

    /**
     * Combines a taker identification made of empty strings with an address and contact read from
     * registroNFs.
     */
    public static TcDadosTomador getDadosTomador() {
    
        TcDadosTomador dadosTomador = new TcDadosTomador();
        TcIdentificacaoTomador identificacaoTomador = getIdentificacaoTomador();
        dadosTomador.setIdentificacaoTomador(identificacaoTomador);
        dadosTomador.setRazaoSocial("");
        TcEndereco endereco = getEndereco();
        dadosTomador.setEndereco(endereco);
        TcContato contato = getContato();
        dadosTomador.setContato(contato);

        return dadosTomador;
    }
    public static TcIdentificacaoTomador getIdentificacaoTomador() {
        TcIdentificacaoTomador identificacaoTomador = new TcIdentificacaoTomador();
        TcCpfCnpj cpfCNPJ = new TcCpfCnpj();
        cpfCNPJ.setCnpj("");
        cpfCNPJ.setCpf("");
        identificacaoTomador.setCpfCnpj(cpfCNPJ);
        identificacaoTomador.setInscricaoMunicipal("");
        return identificacaoTomador;
    }
    public static TcEndereco getEndereco() {
    
        TcEndereco endereco = new TcEndereco();
        String logradouro = (String) registroNFs.get("NFLogradouro");
        endereco.setEndereco(logradouro);
        String numero = (String) registroNFs.get("NFNumero");
        endereco.setNumero(numero);
        String complemento = (String) registroNFs.get("NFComplemento");
        endereco.setComplemento(complemento);
        String bairro = (String) registroNFs.get("NFBairro");
        endereco.setBairro(bairro);
        String uf = (String) registroNFs.get("NFUF");
        endereco.setUf(uf);
        // Municipality code and CEP are cast to Integer, so these columns must come back as
        // integers; null values pass through as null.
        Integer codigoMunicipio = (Integer) registroNFs.get("NFCodIBGECidade");
        endereco.setCodigoMunicipio(codigoMunicipio);
        Integer cep = (Integer) registroNFs.get("NFCep");
        endereco.setCep(cep);

        return endereco;
    }
    /**
     * Phone and e-mail are taken from the NFs row as strings and may be null.
     */
    private static TcContato getContato() {
        TcContato contato = new TcContato();
        String telefone = (String) registroNFs.get("NFFone");
        contato.setTelefone(telefone);
        String email = (String) registroNFs.get("NFEmail");
        contato.setEmail(email);
        return contato;
    }

    
}
