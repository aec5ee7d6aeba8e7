package com.quadelor.nfe2;

import com.quadelor.jbusiness.database.MsSql;
import com.quadelor.jbusiness.gui.JOptionPane;
import com.quadelor.jbusiness.gui.components.CampoPassword;
import com.quadelor.jbusiness.uteis.Conversion;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import javax.xml.bind.JAXBContext;

/**
 * All configuration and working state live in static, unsynchronized fields, so one setup is
 * shared by every caller in the process and the last setter called wins.
 */
public class NFe2 {

    private static enum TipoCFOP {
        Importacao,
        Estadual,
        InterEstadual,
        Exportacao
    }

    private static int nfId;
    private static int loteId;
    private static int nfItemId;

    private static int filialId;
    private static TipoCFOP tipoCFOP;
    private static boolean erroCritico = false;
    private static boolean erroArmazenado = false;
    private static int erroVerificarStatus = 0;

    private static ArrayList<String> erros = new ArrayList<>();

    private static String nomeCampoNCM = null;
    private static String nomeCampoEAN13 = null;
    private static String nomeCampoCodProdutoServico = null;

    private static boolean usarTabelaNFsDuplicatas = false;
    private static boolean usarTabelaNFesDadosServico = false;
    private static String condicaoAdicionalDadosDuplicata = null;

    private static int readTimeout;
    private static int connectTimeout;
    private static boolean sslDebug;
    private static String netDebug;
    private static String sslProtocolo;
    private static String servidorProxy;
    private static String portaProxy;
    private static String usuarioProxy;
    private static String pwdProxy;
    private static String tpAmb;
    private static String ufSefaz;
    private static String ufDestinatario;
    private static String ufEmitente;
    private static String ieEmitente;
    private static String imEmitente;
    private static String cnpjEmitente;
    private static String nfeTpEmissao;
    private static String nfeTpImpressao;
    private static String nfeFinalidade;
    private static String enderecoEmitente;
    private static String enderecoDestinatario;
    private static HashMap<String, NFeServicos.SefazServicos> servicosBySefaz;
    private static String nfeTpRegimeTributario;
    private static String justificativaEntradaContingencia;
    private static String dataHoraEntradaContingencia;

    private static javax.xml.bind.JAXBContext jaxbContext = null;
    private static Certificado certificadoEmpresa = null;

    private static PreparedStatement preparedStatementNFs;
    private static PreparedStatement preparedStatementNFsItems;
    private static PreparedStatement preparedStatementFilials;

    private static String[] UFsSVRS = {"AC", "AL", "AM", "AP", "DF", "MS", "PB", "RJ", "RO", "RR", "SC", "SE", "TO"};
    private static String[] UFsSVAN = {"CE", "ES", "MA", "PA", "PI", "RN"};

    private static final String VersaoLeiaute_EnvDPEC = "1.01";
    private static final String VersaoLeiaute_ConsDPEC = "1.01";
    /**
     * Every layout version except the two DPEC ones is tied to this value, so changing it moves
     * all of them together.
     */
    private static final String VersaoLeiaute_NFE = "2.00";
    private static final String VersaoLeiaute_EnvNFe = VersaoLeiaute_NFE;
    private static final String VersaoLeiaute_ConsReciNFe = VersaoLeiaute_NFE;
    private static final String VersaoLeiaute_ProcNFe = VersaoLeiaute_NFE;
    private static final String VersaoLeiaute_CancNFe = VersaoLeiaute_NFE;
    private static final String VersaoLeiaute_InutNFe = VersaoLeiaute_NFE;
    private static final String VersaoLeiaute_ConsSitNFe = VersaoLeiaute_NFE;
    private static final String VersaoLeiaute_ConsStatServ = VersaoLeiaute_NFE;

    private static String arqCertDigitalEmpresa;
    private static String senhaCertDigitalEmpresa;

    private static String pathToGravarArquivosXml;
    private static String pathArquivosXmlRetorno;
    private static String versaoSistema;

    private static String consultaNFsAlternativo;
    private static String consultaNFsItemsAlternativo;
    private static String filialsConsultaAlternativa;

    /**
     * Errors only accumulate here. Neither the list nor erroArmazenado is cleared in this class.
     */
    private static void armazenaErros(String erro) {
        erros.add(erro);
        erroArmazenado = true;
    }

    /**
     * Reinitializes only when the id actually changes. Setting the current id again does not
     * reload anything, and since filialId starts at 0, a first call with 0 never runs inicializa.
     */
    public static void setFilialID(int filialID) throws Exception {
        if (filialId != filialID) {
            filialId = filialID;
            inicializa(filialId);
        }
    }

    public static int getFilialID() {
        return filialId;
    }

    public static void setUsarTabelaNFesDadosServico(boolean usar) {
        usarTabelaNFesDadosServico = usar;
    }

    public static void setUsarTabelaNFsDuplicatas(boolean usar) {
        usarTabelaNFsDuplicatas = usar;
    }

    public static void setNomeCampoCodProdutoServico(String nome) {
        nomeCampoCodProdutoServico = nome;
    }

    public static void setNomeCampoNCM(String nome) {
        nomeCampoNCM = nome;
    }

    public static void setNomeCampoEAN13(String nome) {
        nomeCampoEAN13 = nome;
    }

    public static void setCondicaoAdicionalDadosDuplicata(String condicao) {
        condicaoAdicionalDadosDuplicata = condicao;
    }

    public static void setSSLDebug(boolean debug) {
        sslDebug = debug;
    }

    public static boolean getSSLDebug() {
        return sslDebug;
    }

    public static void setNetDebug(String debug) {
        netDebug = debug;
    }

    public static String getNetDebug() {
        return netDebug;
    }

    public static void setSSLProtocolo(String protocolo) {
        sslProtocolo = protocolo;
    }

    public static String getSSLProtocolo() {
        return sslProtocolo;
    }

    public static boolean setProxy(int filialID) {
        return setProxy(null, filialID);
    }

    /**
     * Proxy settings come from the Filials row of the given filial. If no row matches, the current
     * proxy fields are left as they were.
     */
    public static boolean setProxy(Connection conexao, int filialID) {
        // The password column is read as VARBINARY because gravarPwd stores the encrypted bytes
        // through CONVERT(VARCHAR, ?). The two conversions must stay paired for decryptText to
        // receive the same bytes encryptText produced.
        String query = "SELECT FiProxyHost, FiProxyPorta, FiProxyUser, CONVERT(VARBINARY, FiProxyPwd) FiProxyPwd FROM Filials WITH(NOLOCK) WHERE Filial_ID=" + filialID;
        ResultSet rst = MsSql.openRecordset(null, query, null);
        try {
            if (rst.next()) {
                String ipServidor = rst.getString("FiProxyHost");
                String porta = rst.getString("FiProxyPorta");
                String user = rst.getString("FiProxyUser");
                String pwd = null;
                byte[] xpwd = rst.getBytes("FiProxyPwd");
                // A NULL column leaves pwd null, which clears any previously set proxy password.
                if (xpwd != null) {
                    pwd = Conversion.decryptText(xpwd, "CHAVE_CRIPTOGRAFIA_AQUI");
                }
                setProxy(ipServidor, porta, user, pwd);
            }

            // True whether or not a row was found. False is returned only after an SQLException
            // has been shown to the user.
            return true;
        } catch (SQLException e) {
            JOptionPane.showMessageDialog(null, "Erro: " + e.getErrorCode() + " - " + e.getMessage(), "NFe", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Always returns true. The values are stored as given, including nulls.
     */
    public static boolean setProxy(String ipServidor, String porta, String user, String pwd) {
        setServidorProxy(ipServidor);
        setPortaProxy(porta);
        setUserProxy(user);
        setPwdProxy(pwd);

        return true;
    }

    public static void setServidorProxy(String ipServidor) {
        servidorProxy = ipServidor;
    }

    public static String getServidorProxy() {
        return servidorProxy;
    }

    public static void setPortaProxy(String porta) {
        portaProxy = porta;
    }

    public static String getPortaProxy() {
        return portaProxy;
    }

    public static void setUserProxy(String user) {
        usuarioProxy = user;
    }

    public static String getUserProxy() {
        return usuarioProxy;
    }

    public static void setPwdProxy(String pwd) {
        pwdProxy = pwd;
    }

    public static String getPwdProxy() {
        return pwdProxy;
    }

    public static void setConsultaNFsAlternativo(String comando) {
        consultaNFsAlternativo = comando;
    }

    public static void setConsultaNFsItemsAlternativo(String comando) {
        consultaNFsItemsAlternativo = comando;
    }

    public static void setFilialsConsultaAlternativa(String comando) {
        filialsConsultaAlternativa = comando;
    }

    public static void setPathToGravarArquivosXml(String path) {
        pathToGravarArquivosXml = path;
    }

    /**
     * Like the other checked getters here, this reports a missing value in a dialog and returns
     * null, so callers must test for null instead of catching an exception.
     */
    public static String getPathToGravarArquivosXml() {
        if (pathToGravarArquivosXml == null) {
            JOptionPane.showMessageDialog(null, "Local para gravar os arquivos xml não informado.", "NFe", JOptionPane.ERROR_MESSAGE);
            return null;
        }

        // Only existence is checked. A path that exists but is a file or not writable still
        // passes.
        File file = new File(pathToGravarArquivosXml);
        if (!file.exists()) {
            JOptionPane.showMessageDialog(null, "Local: '" + pathToGravarArquivosXml + "' para gravar os arquivos xml não encontrado.", "NFe", JOptionPane.ERROR_MESSAGE);
            return null;
        }

        return pathToGravarArquivosXml;
    }

    public static void setPathArquivosXmlRetorno(String path) {
        pathArquivosXmlRetorno = path;
    }

    public static String getPathArquivosXmlRetorno() {
        if (pathArquivosXmlRetorno == null) {
            JOptionPane.showMessageDialog(null, "Local para gravar os arquivos xml de retorno não informado.", "NFe", JOptionPane.ERROR_MESSAGE);
            return null;
        }

        File file = new File(pathArquivosXmlRetorno);
        if (!file.exists()) {
            JOptionPane.showMessageDialog(null, "Local: '" + pathArquivosXmlRetorno + "' para gravar os arquivos xml de retorno não encontrado.", "NFe", JOptionPane.ERROR_MESSAGE);
            return null;
        }

        return pathArquivosXmlRetorno;
    }

    public static String getArqCertDigitalEmpresa() {
        if (arqCertDigitalEmpresa == null) {
            JOptionPane.showMessageDialog(null, "Arquivo de repositório do certificado digital da empresa não informado.", "NFe", JOptionPane.ERROR_MESSAGE);
            return null;
        }

        File file = new File(arqCertDigitalEmpresa);
        if (!file.exists()) {
            JOptionPane.showMessageDialog(null, "Arquivo: '" + arqCertDigitalEmpresa + "' não encontrado.", "NFe", JOptionPane.ERROR_MESSAGE);
            return null;
        }

        return arqCertDigitalEmpresa;
    }

    public static void setArqCertDigitalEmpresa(String nomeArquivo) {
        setPathArqCertDigitalEmpresa(nomeArquivo);
    }

    public static void setPathArqCertDigitalEmpresa(String nomeArquivo) {
        arqCertDigitalEmpresa = nomeArquivo;
    }

    public static String getSenhaCertDigitalEmpresa() {
        if (senhaCertDigitalEmpresa == null) {
            JOptionPane.showMessageDialog(null, "Senha do arquivo de repositório do certificado digital da empresa não informada.", "NFe", JOptionPane.ERROR_MESSAGE);
            return null;
        }

        return senhaCertDigitalEmpresa;
    }

    public static void setSenhaCertDigitalEmpresa(String senha) {
        senhaCertDigitalEmpresa = senha;
    }

    /**
     * Returns null when the dialog yields no password, which callers treat as cancellation.
     */
    public static String getPwd(String titulo) {
        char[] pwd = CampoPassword.getPassword(titulo, "Senha:");
        if (pwd == null) {
            return null;
        }

        return new String(pwd);
    }

    /**
     * Stores the encrypted password in a Filials column of the current filial. If pwd is null, the
     * user is prompted, and a cancel returns false with nothing written.
     */
    public static boolean gravarPwd(String pwd, String titulo, String campoPwd, boolean confirmarPwd) {
        if (pwd == null) {
            pwd = getPwd(titulo);
            if (pwd == null) {
                return false;
            }
        }

        // This check runs after any prompt, so with no filial set the user may type a password
        // that is then discarded.
        if (filialId == 0) {
            JOptionPane.showMessageDialog(null, "Código da filial não informado.", "NFe", JOptionPane.WARNING_MESSAGE);
            return false;
        }

        if (confirmarPwd) {
            boolean senhasIguais = false;
            // Repeats until the confirmation matches or the user cancels. A cancel returns false,
            // so a mismatch can never be written.
            while (!senhasIguais) {
                String pwdConfirm = getPwd("Confirmação da Senha");
                if (pwdConfirm == null) {
                    return false;
                }

                if (pwd.compareTo(pwdConfirm) == 0) {
                    senhasIguais = true;
                } else {
                    JOptionPane.showMessageDialog(null, "Confirmação diferente da senha.", "NFe", JOptionPane.ERROR_MESSAGE);
                }
            }
        }

        // With no column given, the certificate password column is updated.
        if (campoPwd == null) {
            campoPwd = "FiPwdCertDigitalEmpresa";
        }

        // The column name goes into the statement text because identifiers cannot be bound as
        // parameters. Only the encrypted value and the filial id are bound.
        String strSQL =
                "UPDATE Filials \n"
                + "    SET " + campoPwd + " = CONVERT(VARCHAR, ?) \n"
                + "  WHERE Filial_ID=?";

        if (!MsSql.executaSQL(null, strSQL, new Object[]{Conversion.encryptText(pwd, "CHAVE_CRIPTOGRAFIA_AQUI"), filialId})) {
            return false;
        }

        return true;
    }

    public static void setReadTimeout(int timeout) {
        readTimeout = timeout;
    }

    public static void setConnectTimeout(int timeout) {
        connectTimeout = timeout;
    }

    public static void setUfSefaz(String uf) {
        ufSefaz = uf;
    }

    public static String getUfSefaz() {
        if (ufSefaz == null) {
            JOptionPane.showMessageDialog(null, "UF do estado da SEFAZ não informado.", "NFe", JOptionPane.ERROR_MESSAGE);
            return null;
        }

        return ufSefaz;
    }

    public static void setUfEmitente(String uf) {
        ufEmitente = uf;
    }

    public static String getUfEmitente() {
        if (ufEmitente == null) {
            JOptionPane.showMessageDialog(null, "UF do estado do emitente da NFe não informado.", "NFe", JOptionPane.ERROR_MESSAGE);
            return null;
        }

        return ufEmitente;
    }

    public static void setUfDestinatario(String uf) {
        ufDestinatario = uf;
    }

    public static String getUfDestinatario() {
        if (ufDestinatario == null) {
            JOptionPane.showMessageDialog(null, "UF do estado do destinatário da NFe não informado.", "NFe", JOptionPane.ERROR_MESSAGE);
            return null;
        }

        return ufDestinatario;
    }

    public static void setCnpjEmitente(String cnpj) {
        cnpjEmitente = cnpj;
    }

    public static String getCnpjEmitente() {
        if (cnpjEmitente == null) {
            JOptionPane.showMessageDialog(null, "CNPJ do emitente da NFe não informado.", "NFe", JOptionPane.ERROR_MESSAGE);
            return null;
        }

        return cnpjEmitente;
    }

    public static void setIeEmitente(String ie) {
        ieEmitente = ie;
    }

    public static String getIeEmitente() {
        if (ieEmitente == null) {
            JOptionPane.showMessageDialog(null, "IE do emitente da NFe não informado.", "NFe", JOptionPane.ERROR_MESSAGE);
            return null;
        }

        return ieEmitente;
    }

    public static void setImEmitente(String im) {
        imEmitente = im;
    }

    public static String getImEmitente() {
        if (imEmitente == null) {
            JOptionPane.showMessageDialog(null, "IM do emitente da NFe não informado.", "NFe", JOptionPane.ERROR_MESSAGE);
            return null;
        }

        return imEmitente;
    }

    public static void setFinalidade(String finalidade) {
        nfeFinalidade = finalidade;
    }

    public static String getFinalidade() {
        if (nfeFinalidade == null) {
            JOptionPane.showMessageDialog(null, "Finalidade de emissão da Nfe não informada.", "NFe", JOptionPane.ERROR_MESSAGE);
            return null;
        }

        return nfeFinalidade;
    }

    public static void setAmbiente(String ambiente) {
        tpAmb = ambiente;
    }

    public static String getAmbiente() {
        if (tpAmb == null) {
            JOptionPane.showMessageDialog(null, "Ambiente de execução do web service não informado.", "NFe", JOptionPane.ERROR_MESSAGE);
            return null;
        }

        return tpAmb;
    }

    public static void setVersaoSistema(String versao) {
        versaoSistema = versao;
    }

    public static String getVersaoSistema() {
        if (versaoSistema == null) {
            // The default is stored in the field, so later calls return it without checking again.
            versaoSistema = "1.0";
        }

        return versaoSistema;
    }

    public static void setJustificativaEntradaContingencia(String justificativa) {
        justificativaEntradaContingencia = justificativa;
    }

    public static String getJustificativaEntradaContingencia() {
        return justificativaEntradaContingencia;
    }

    public static void setDataHoraEntradaContingencia(Date dataHora) {
        // A null date leaves the previous contingency time in place instead of clearing it.
        if (dataHora == null) {
            return;
        }

        dataHoraEntradaContingencia = Uteis.dateFormate(dataHora, "yyyy-MM-dd HH:mm:ss");
        // The pattern has exactly one space, between date and time, so this gives the
        // yyyy-MM-ddTHH:mm:ss form with a T separator.
        dataHoraEntradaContingencia = dataHoraEntradaContingencia.replaceAll(" ", "T");
    }

    public static String getDataHoraEntradaContingencia() {
        return dataHoraEntradaContingencia;
    }

    public static void setTipoRegimeTributario(String tpRegime) {
        nfeTpRegimeTributario = tpRegime;
    }

    public static String getTipoRegimeTributario() {
        return getTipoRegimeTributario(true);
    }

    /**
     * When the regime is unset, null is returned either way. notificar only decides whether the
     * user sees a dialog first.
     */
    public static String getTipoRegimeTributario(boolean notificar) {
        if (nfeTpRegimeTributario == null) {
            if (notificar) {
                JOptionPane.showMessageDialog(null, "Código do Regime Tributário não informado.", "NFe", JOptionPane.ERROR_MESSAGE);
                return null;
            }
        }

        return nfeTpRegimeTributario;
    }

    public static void setTipoEmissao(String tpEmissao) {
        nfeTpEmissao = tpEmissao;
    }

    public static String getTipoEmissao() {
        if (nfeTpEmissao == null) {
            JOptionPane.showMessageDialog(null, "Forma de emissão da NFe não informado.", "NFe", JOptionPane.ERROR_MESSAGE);
            return null;
        }

        return nfeTpEmissao;
    }

    public static void setTipoImpressao(String tpImpressao) {
        nfeTpImpressao = tpImpressao;
    }

    public static String getTipoImpressao() {
        if (nfeTpImpressao == null) {
            JOptionPane.showMessageDialog(null, "Tipo de impressão do DANFE não informado.", "NFe", JOptionPane.ERROR_MESSAGE);
            return null;
        }

        return nfeTpImpressao;
    }

    public static void setNFID(int id) {
        nfId = id;
    }

    public static void setLoteID(int id) {
        loteId = id;
    }

    public static boolean inicializa(int filialID) throws Exception {
        return inicializa(null, filialID);
    }

    /**
     * Passes filial 0, which inicializa receives when no filial is chosen.
     */
    public static boolean inicializa(Connection conexao) throws Exception {
        return inicializa(conexao, 0);
    }
}
