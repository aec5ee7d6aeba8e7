package com.quadelor.nfe2;

import br.inf.portalfiscal.nfe2.ObjectFactory;
import br.inf.portalfiscal.nfe2.TCancNFe;
import br.inf.portalfiscal.nfe2.TConsDPEC;
import br.inf.portalfiscal.nfe2.TConsReciNFe;
import br.inf.portalfiscal.nfe2.TConsSitNFe;
import br.inf.portalfiscal.nfe2.TConsStatServ;
import br.inf.portalfiscal.nfe2.TDPEC;
import br.inf.portalfiscal.nfe2.TEnderEmi;
import br.inf.portalfiscal.nfe2.TEndereco;
import br.inf.portalfiscal.nfe2.TEnviNFe;
import br.inf.portalfiscal.nfe2.TInutNFe;
import br.inf.portalfiscal.nfe2.TLocal;
import br.inf.portalfiscal.nfe2.TNFe;
import br.inf.portalfiscal.nfe2.TNfeProc;
import br.inf.portalfiscal.nfe2.TProtNFe;
import br.inf.portalfiscal.nfe2.TRetCancNFe;
import br.inf.portalfiscal.nfe2.TRetConsDPEC;
import br.inf.portalfiscal.nfe2.TRetConsReciNFe;
import br.inf.portalfiscal.nfe2.TRetConsSitNFe;
import br.inf.portalfiscal.nfe2.TRetConsStatServ;
import br.inf.portalfiscal.nfe2.TRetDPEC;
import br.inf.portalfiscal.nfe2.TRetEnviNFe;
import br.inf.portalfiscal.nfe2.TRetInutNFe;
import br.inf.portalfiscal.nfe2.TUf;
import br.inf.portalfiscal.nfe2.TUfEmi;
import com.quadelor.jbusiness.database.MsSql;
import com.quadelor.jbusiness.gui.JOptionPane;
import com.quadelor.jbusiness.gui.components.CampoPassword;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.sys.SysRuntime;
import com.quadelor.jbusiness.uteis.Conversion;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.Provider;
import java.security.Security;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.JFileChooser;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.stream.StreamSource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NFe2 {

    /**
     * Category taken from the first digit of an item's CFOP in getProduto. getInfNFe adds the
     * export group only when the last item read left this set to Exportacao.
     */
    private static enum TipoCFOP {
        Importacao,
        Estadual,
        InterEstadual,
        Exportacao
    }

    /**
     * Id of the note being built or processed. It is set by setNFID, the lot loops and the return
     * handlers, and nearly every builder reads it, both as a query parameter and for the "NF id="
     * prefix of its error messages.
     */
    private static int nfId;
    /**
     * Lot whose notes getEnviNFe and getLoteDPEC select through NFNFesLoteID. It also names the
     * saved request file. It is set through setLoteID.
     */
    private static int loteId;
    /**
     * NFsItem_ID of the item row that getInfNFe is turning into a det group. Only error messages
     * use it.
     */
    private static int nfItemId;

    /**
     * Branch whose settings are loaded. When it changes, setFilialID and inicializa drop the
     * cached certificate password, so one branch's password is not used with another branch's
     * certificate.
     */
    private static int filialId;
    /**
     * Written by getProduto for every item, so after the item loop it holds the category of the
     * last item.
     */
    private static TipoCFOP tipoCFOP;
    /**
     * Set when a note cannot be built for a reason that would hit every note (missing print type
     * or environment, or an SQLException). The lot loops then stop at once instead of skipping to
     * the next note.
     */
    private static boolean erroCritico = false;
    /**
     * True once armazenaErros has recorded a problem for the current note. Each builder returns
     * null when it is set, so one error empties every enclosing group. The loops reset it before
     * each note or protocol.
     */
    private static boolean erroArmazenado = false;
    /**
     * request raises this counter on every SOAPException. While it is above zero, the next request
     * with status checking first asks for the service status and resets the counter only when the
     * code is 107.
     */
    private static int erroVerificarStatus = 0;	// Indica se o ultimo acesso teve erro de verificar status, se tiver
												// maior que 0 indica quantas vezes em seguida o erro aconteceu.

    private static ArrayList<String> erros = new ArrayList<>();

    /**
     * Column names put into the default item query. They only count if set before the first
     * inicializa, because the finished query is then kept in consultaNFsItemsAlternativo and is
     * not rebuilt.
     */
    private static String nomeCampoNCM = null;
    private static String nomeCampoEAN13 = null;
    private static String nomeCampoCodProdutoServico = null;

    /**
     * When true and the NFsDuplicatas table exists, installments come from that table instead of
     * MovContas.
     */
    private static boolean usarTabelaNFsDuplicatas = false;
    /**
     * When true and the NFesDadosServicos table exists, service URLs are loaded from it instead of
     * the DadosSEFAZ enum. It is read only once, when servicosBySefaz is first filled.
     */
    private static boolean usarTabelaNFesDadosServico = false;
    /**
     * Extra SQL condition joined with OR to the MovContas installment filter. It is inserted into
     * the query text as written.
     */
    private static String condicaoAdicionalDadosDuplicata = null;

    /**
     * Timeouts in milliseconds applied to each HttpURLConnection opened by request. The unset
     * value 0 means HttpURLConnection waits without limit.
     */
    private static int readTimeout;
    private static int connectTimeout;
    /**
     * When true, request sets javax.net.debug to netDebug, and netDebug becomes "ssl" if it is
     * still null.
     */
    private static boolean sslDebug;
    private static String netDebug;// "all" = habilita todos os tipo de debug, "ssl" = habilita somente debug do ssl
    private static String sslProtocolo;// Pode ser "TLSv1" ou "SSLv3" ou "SSLv3,TLSv1"
    /**
     * Proxy settings that request copies to the https.proxyHost, https.proxyPort, https.proxyUser
     * and https.proxyPassword system properties, but only when all four are non-null.
     */
    private static String servidorProxy;
    private static String portaProxy;
    private static String usuarioProxy;
    private static String pwdProxy;
    /**
     * request passes this value directly to DadosServico.getUrlServico to choose between the
     * production and homologation address.
     */
    private static String tpAmb;// Produção =1; Homologação = 2
    /**
     * UF whose SEFAZ receives the requests. It selects the service set and also gives the cUF sent
     * in the SOAP header, the status query and the voiding request.
     */
    private static String ufSefaz;
    /**
     * Set by getDestEndereco for the note being built. getProduto reads it to apply the NCM rule,
     * which does not apply to "EX" (abroad) destinations.
     */
    private static String ufDestinatario;
    private static String ufEmitente;
    private static String ieEmitente;
    private static String imEmitente;
    private static String cnpjEmitente;
    private static String nfeTpEmissao;
    private static String nfeTpImpressao;
    private static String nfeFinalidade;
    /**
     * Issuer address fields joined without separators by getEmitEndereco. getLocalRetirada
     * compares its own string with this one, ignoring case, to decide whether a pickup group is
     * needed.
     */
    private static String enderecoEmitente;
    /**
     * Recipient address built the same way by getDestEndereco. getLocalEntrega compares against
     * it.
     */
    private static String enderecoDestinatario;
    /**
     * Once loaded, the map is kept for the life of the class. Changes to the service table take
     * effect only after the program restarts.
     */
    private static HashMap<String, NFeServicos.SefazServicos> servicosBySefaz; // Serviços de cada SEFAZ; null enquanto ainda não foram carregados
    private static String nfeTpRegimeTributario;
    /**
     * Both are required in ide whenever the emission type is not 1. The date-time is stored
     * already formatted with a "T" between date and time.
     */
    private static String justificativaEntradaContingencia;
    private static String dataHoraEntradaContingencia;

    /**
     * Created on first use by getDocumentMarshal or unmarshalObject and shared afterwards, so the
     * context is built only once.
     */
    private static javax.xml.bind.JAXBContext jaxbContext = null;
    /**
     * Created lazily by request or getDadosMsg. It provides the PKCS11 provider and the XML
     * signature.
     */
    private static Certificado certificadoEmpresa = null;

    /**
     * Prepared by inicializa on the system connection; the previous statement is closed each time.
     * getInfNFe uses the first two, so no note can be built before inicializa has run.
     */
    private static PreparedStatement preparedStatementNFs;
    private static PreparedStatement preparedStatementNFsItems;
    private static PreparedStatement preparedStatementFilials;

    /**
     * UFs that use the shared SVRS and SVAN services. getDadosServico searches them with
     * Arrays.binarySearch, so both arrays must stay in alphabetical order.
     */
    private static String[] UFsSVRS = {"AC", "AL", "AM", "AP", "DF", "MS", "PB", "RJ", "RO", "RR", "SC", "SE", "TO"};
    private static String[] UFsSVAN = {"CE", "ES", "MA", "PA", "PI", "RN"};

    /**
     * Layout versions sent both as the message's versao attribute and as versaoDados in the SOAP
     * header. The two DPEC messages have their own version; every other message follows the NF-e
     * layout.
     */
    private static final String VersaoLeiaute_EnvDPEC = "1.01";
    private static final String VersaoLeiaute_ConsDPEC = "1.01";
    private static final String VersaoLeiaute_NFE = "2.00";
    private static final String VersaoLeiaute_EnvNFe = VersaoLeiaute_NFE;
    private static final String VersaoLeiaute_ConsReciNFe = VersaoLeiaute_NFE;
    private static final String VersaoLeiaute_ProcNFe = VersaoLeiaute_NFE;
    private static final String VersaoLeiaute_CancNFe = VersaoLeiaute_NFE;
    private static final String VersaoLeiaute_InutNFe = VersaoLeiaute_NFE;
    private static final String VersaoLeiaute_ConsSitNFe = VersaoLeiaute_NFE;
    private static final String VersaoLeiaute_ConsStatServ = VersaoLeiaute_NFE;

    /**
     * Path of the branch certificate. A name ending in .cfg or .dll makes request use a PKCS11
     * token; any other name is opened as a PKCS12 file.
     */
    private static String arqCertDigitalEmpresa;
    /**
     * Cached in memory after the first read from the database or from the prompt. It is set back
     * to null whenever the branch changes.
     */
    private static String senhaCertDigitalEmpresa;

    /**
     * Folder for saved requests and for the files the signer may write. getPathToGravarArquivosXml
     * checks that it exists before each use.
     */
    private static String pathToGravarArquivosXml;
    /**
     * Folder for procNFe files. When the branch has none, inicializa uses the request folder.
     */
    private static String pathArquivosXmlRetorno;
    /**
     * Sent as verProc in ide and in the DPEC declarant. The getter fills in "1.0" on first read
     * when it is still unset.
     */
    private static String versaoSistema;

    /**
     * Optional replacements for the three queries that inicializa prepares. When null or empty,
     * the built-in query is stored here and reused. A replacement must return the column names the
     * builders read and take the id as its only parameter.
     */
    private static String consultaNFsAlternativo;
    private static String consultaNFsItemsAlternativo;
    private static String filialsConsultaAlternativa;

    /**
     * Records one validation message. Setting erroArmazenado is what makes the current builder,
     * and every builder above it, return null, so the note is left out of the lot.
     */
    private static void armazenaErros(String erro) {
        erros.add(erro);
        erroArmazenado = true;
    }

    /**
     * Acts only on a real change. It drops the cached password first, so inicializa reads the new
     * branch's stored password or asks for it.
     */
    public static void setFilialID(int filialID) throws Exception {
        if (filialId != filialID) {
            filialId = filialID;
            setSenhaCertDigitalEmpresa(null);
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

    /**
     * The condition becomes part of the SQL text in getDadosCobranca, so it must be valid SQL over
     * the MovContas query's columns.
     */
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

    /**
     * request copies this into the https.protocols system property whenever it is not null.
     */
    public static void setSSLProtocolo(String protocolo) {
        sslProtocolo = protocolo;
    }

    public static String getSSLProtocolo() {
        return sslProtocolo;
    }

    /**
     * Loads the branch's proxy settings from Filials through the (Connection, int) overload.
     */
    public static boolean setProxy(int filialID) {
        return setProxy(null, filialID);
    }

    public static boolean setProxy(Connection conexao, int filialID) {
        // The password column is converted to VARBINARY so it can be read as bytes and decrypted.
        // filialID is joined into the query text.
        String query = "SELECT FiProxyHost, FiProxyPorta, FiProxyUser, CONVERT(VARBINARY, FiProxyPwd) FiProxyPwd FROM Filials WITH(NOLOCK) WHERE Filial_ID=" + filialID;
        ResultSet rst = MsSql.openRecordset(null, query, null);
        try {
            if (rst.next()) {
                String ipServidor = rst.getString("FiProxyHost");
                String porta = rst.getString("FiProxyPorta");
                String user = rst.getString("FiProxyUser");
                String pwd = null;
                byte[] xpwd = rst.getBytes("FiProxyPwd");
                if (xpwd != null) {
                    pwd = Conversion.decryptText(xpwd, "CHAVE_CRIPTOGRAFIA_AQUI");
                }
                // Stores all four values even when some are null. request only uses the proxy when
                // none of them is null.
                setProxy(ipServidor, porta, user, pwd);
            }

            return true;
        } catch (SQLException e) {
            // An SQL error is shown in a dialog and gives false. The proxy fields keep their
            // earlier values. A missing branch row also leaves them unchanged but returns true.
            JOptionPane.showMessageDialog(null, "Erro: " + e.getErrorCode() + " - " + e.getMessage(), "NFe", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Always returns true. request reads the values again on each call, so a change applies to the
     * next request.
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
     * Returns the folder only when it is set and exists on disk. Otherwise it shows an error and
     * returns null, and every caller treats that as a reason to stop.
     */
    public static String getPathToGravarArquivosXml() {
        if (pathToGravarArquivosXml == null) {
            JOptionPane.showMessageDialog(null, "Local para gravar os arquivos xml não informado.", "NFe", JOptionPane.ERROR_MESSAGE);
            return null;
        }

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

    /**
     * Same check as for the request folder, applied to the procNFe folder used by geraProcNFe when
     * no path is given.
     */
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

    /**
     * Returns the certificate path only if the file exists. For a PKCS11 configuration this is the
     * .cfg or .dll file.
     */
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

    /**
     * Alias of setPathArqCertDigitalEmpresa.
     */
    public static void setArqCertDigitalEmpresa(String nomeArquivo) {
        setPathArqCertDigitalEmpresa(nomeArquivo);
    }

    public static void setPathArqCertDigitalEmpresa(String nomeArquivo) {
        arqCertDigitalEmpresa = nomeArquivo;
    }

    /**
     * Unlike the path getters it does not touch the disk; it only reports a password that has not
     * been set yet.
     */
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
     * Asks through CampoPassword. A cancelled dialog gives null, and callers treat that as an
     * abort.
     */
    public static String getPwd(String titulo) {
        char[] pwd = CampoPassword.getPassword(titulo, "Senha:");
        if (pwd == null) {
            return null;
        }

        return new String(pwd);
    }

    /**
     * Stores a password, encrypted, in a Filials column of the current branch. A null pwd is asked
     * for first. With confirmarPwd the user must type it again until both match or the
     * confirmation is cancelled, which returns false.
     */
    public static boolean gravarPwd(String pwd, String titulo, String campoPwd, boolean confirmarPwd) {
        if (pwd == null) {
            pwd = getPwd(titulo);
            if (pwd == null) {
                return false;
            }
        }

        // filialId 0 means no branch has been loaded, so there is no row to update.
        if (filialId == 0) {
            JOptionPane.showMessageDialog(null, "Código da filial não informado.", "NFe", JOptionPane.WARNING_MESSAGE);
            return false;
        }

        // Only the confirmation prompt repeats; the first password is kept through every retry.
        if (confirmarPwd) {
            boolean senhasIguais = false;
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

        // campoPwd becomes part of the SQL text as a column name, so it must name a column of
        // Filials. The default is the certificate password column that inicializa reads back.
        if (campoPwd == null) {
            campoPwd = "FiPwdCertDigitalEmpresa";
        }

        // CONVERT(VARCHAR, ?) stores the encrypted bytes in the character column. inicializa and
        // setProxy convert them back with CONVERT(VARBINARY, ...) before decrypting.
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

    /**
     * Unset shows an error and returns null. getCodigoUF then gets null, and the request or status
     * query stops.
     */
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

    /**
     * The CNPJ is used as stored in the DPEC Id and the voiding Id. montaChaveNFe reduces it to
     * digits for the access key.
     */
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

    /**
     * "1" is production and "2" is homologation. Most builders and requests stop when this returns
     * null.
     */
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

    /**
     * Never returns null, because the first read of an unset value stores "1.0".
     */
    public static String getVersaoSistema() {
        if (versaoSistema == null) {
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

    /**
     * A null date leaves the previous value in place.
     */
    public static void setDataHoraEntradaContingencia(Date dataHora) {
        if (dataHora == null) {
            return;
        }

        // Turns "yyyy-MM-dd HH:mm:ss" into the "yyyy-MM-ddTHH:mm:ss" form by replacing the single
        // space with "T".
        dataHoraEntradaContingencia = Uteis.dateFormate(dataHora, "yyyy-MM-dd HH:mm:ss");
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
     * With notificar false a missing regime returns null silently. getEmit uses this and then
     * reports its own message. With notificar true a dialog is shown first.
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

    /**
     * Codes 1 to 5. Code 3 sends requests to SCAN and adds 900 to the series; code 4 sends to DPEC
     * and switches the SOAP header and wrapper names. getIde falls back to 1 when it is unset.
     */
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

    /**
     * Sets the note every builder and return handler works on. It must be set before getNFe or
     * geraProcNFe(TProtNFe).
     */
    public static void setNFID(int id) {
        nfId = id;
    }

    /**
     * Sets the lot read by getEnviNFe and getLoteDPEC.
     */
    public static void setLoteID(int id) {
        loteId = id;
    }

    /**
     * filialID 0 makes inicializa use the logged user's branch.
     */
    public static boolean inicializa(int filialID) throws Exception {
        return inicializa(null, filialID);
    }

    public static boolean inicializa(Connection conexao) throws Exception {
        return inicializa(conexao, 0);
    }

    /**
     * Web service operations. NomeOperacaoSoapAction follows the same order and is indexed by
     * ordinal in getNomeOperacaoSoapAction. The ordinal is also the value of the servico column in
     * NFesDadosServicos.
     */
    public static enum Servico {

        NfeStatusServico,
        NfeRecepcao,
        NfeRetRecepcao,
        NfeConsulta,
        NfeCancelamento,
        NfeInutilizacao,
        SCERecepcaoRFB,
        SCEConsultaRFB,
        CadConsultaCadastro
    };

	/**
	 * Tells consLoteDPEC whether its string is a DPEC registration number or an access key.
	 */
	private enum TipoParametro {
		NRegDPEC, ChNFE
	}

    /**
     * Prepares the three queries, works out which branch to use and copies its settings into the
     * static fields. Returns false when the branch row is missing or the user cancels the
     * certificate password prompt. SQL errors reach the caller as exceptions.
     */
    public static boolean inicializa(Connection conexao, int filialID) throws Exception{
        // The default NFs query adds two derived columns. NFValorDesconto turns a negative
        // NFValorDesc into a positive discount (-30 gives 30, +30 gives 0). FatValorDesc is how
        // much the note value exceeds the invoiced value (1000 against 950 gives 50); getFatura
        // reads it.
        if (consultaNFsAlternativo==null || consultaNFsAlternativo.equals("")) {
            setConsultaNFsAlternativo("SELECT *, (CASE WHEN NFValorDesc<0 THEN ABS(NFValorDesc) ELSE 0 END) NFValorDesconto, (CASE WHEN NFValorNota > NFValorFatura THEN NFValorNota - NFValorFatura ELSE 0 END) FatValorDesc FROM NFs WITH(NOLOCK) WHERE NF_ID=?");
        }
        // Closing the earlier statement before preparing again keeps repeated inicializa calls
        // from leaving statements open.
        if (preparedStatementNFs!=null) preparedStatementNFs.close();
        preparedStatementNFs = SysConexao.getSysConexao().prepareStatement(consultaNFsAlternativo);
        // The default column names are filled in only here. Values set before the first call are
        // kept, and later changes are ignored once the query has been stored.
        if (consultaNFsItemsAlternativo==null || consultaNFsItemsAlternativo.equals("")) {
            if (nomeCampoNCM==null) {
                setNomeCampoNCM("NFsItemNCM");
            }
            if (nomeCampoCodProdutoServico==null) {
                setNomeCampoCodProdutoServico("NFsItemModeloID");
            }
            if (nomeCampoEAN13==null) {
                setNomeCampoEAN13("EAN13");
            }
            // Derived item columns: NFsItemTotalAcrDesc is quantity times the unit surcharge or
            // discount (3 at -2.50 gives -7.50). NFsItemISS is the item total times the note's ISS
            // rate over 100. The two reduction percentages are 100 minus applied rate over nominal
            // rate times 100 (12 over 18 gives 33.33), and NULLIF makes a zero nominal rate give
            // NULL instead of a division error. The ORDER BY fixes the nItem numbering.
            setConsultaNFsItemsAlternativo("SELECT NFI.*, NFsItemQuant*NFsItemAcrDesc NFsItemTotalAcrDesc, NFII, NFAliqISS, NFFiCodIBGECidade, "
                    + "NFI.NFsItemTotalUnit*NF.NFAliqISS/100 NFsItemISS, "+nomeCampoEAN13+" EAN, "+nomeCampoCodProdutoServico+" codProdutoServico, "+nomeCampoNCM+" NFsItemNCM, "
                    + "CONVERT(DECIMAL(12,2), 100-NFI.NFsItemAliqICM/NULLIF(NFI.NFsItemAliqICMN,0)*100) PercReducaoBaseCalculoIcms, CONVERT(DECIMAL(12,2), 100-NFI.NFsItemAliqICMSST/NULLIF(NFI.NFsItemAliqICMSSTN,0)*100) PercReducaoBCST, "
                    + "(SELECT NCMCodExIPI FROM NCMs WITH(NOLOCK) WHERE NCM_ID=ModNCMID) codExIPI "
                    + "FROM NFs NF WITH(NOLOCK) "
                    + "INNER JOIN NFsItems NFI WITH(NOLOCK) ON NF_ID=NFsItemNFID "
                    + "INNER JOIN Modelos M WITH(NOLOCK) ON NFsItemModeloID=Modelo_ID "
                    + "WHERE NF_ID=? "
                    + "ORDER BY NFsItemItem, NFsItem_ID");
        }
        if (preparedStatementNFsItems!=null) preparedStatementNFsItems.close();
        preparedStatementNFsItems = SysConexao.getSysConexao().prepareStatement(consultaNFsItemsAlternativo);
        if (filialsConsultaAlternativa==null || filialsConsultaAlternativa.equals("")) {
            // The environment defaults to "2" when the branch has none set. The certificate
            // password comes as VARBINARY so it can be decrypted.
            setFilialsConsultaAlternativa("SELECT Filial_ID, FiUF, FiUFSefaz, FiNFeTpEmissao, FiNFeTpImpressao,\n"+
"    FiArqCertDigitalEmpresa, FiArqCertDigitalSefaz, FiPathToGravarArqXml, FiPathArqXmlRetorno,\n"+
"    (SELECT EmpCGC FROM Empresas WITH(NOLOCK) WHERE Empresa_ID=FiEmpresaID) cnpjEmitente,\n"+
"    (SELECT EmpIE FROM Empresas WITH(NOLOCK) WHERE Empresa_ID=FiEmpresaID) ieEmitente,\n"+
"    (SELECT EmpIM FROM Empresas WITH(NOLOCK) WHERE Empresa_ID=FiEmpresaID) imEmitente,\n"+
"    ISNULL((SELECT DadCodigo FROM Dados WITH(NOLOCK) WHERE Dado_ID=FiNFeTpAmbienteID),'2') TpAmbiente,\n"+
"    FiNFeCodRegimeTributario, CONVERT(VARBINARY, FiPwdCertDigitalEmpresa) FiPwdCertDigitalEmpresa,\n"+
"    FiNFeEntradaContingencia, FiNFeMotivoContingencia\n"+
"  FROM Filials WITH(NOLOCK)\n"+
" WHERE Filial_ID=?");
        }
        if (preparedStatementFilials!=null) preparedStatementFilials.close();
        preparedStatementFilials = SysConexao.getSysConexao().prepareStatement(filialsConsultaAlternativa);
        ResultSet rst = null;
        // With no branch given, the logged user's branch is resolved through
        // dbo.GetParentFilialID. If the user row is missing, filialID stays 0.
        if (filialID==0) { // Obtém a filial do usuário logado
            String query = "SELECT dbo.GetParentFilialID(UsFilialID, 'F') FilialID FROM Usuarios WITH(NOLOCK) WHERE Usuario_ID=dbo.GetCurrentUserID()";
            rst = MsSql.openRecordset(null, query, null);
            if (rst.next()) {
                filialID = rst.getInt("FilialID");
            }
        }
        // A still-zero filialID is passed as is; the branch id is then taken from the row found,
        // if any.
        preparedStatementFilials.setInt(1, filialID);
        rst = preparedStatementFilials.executeQuery();
        if (rst.next()) {
            if (filialID==0) {
                filialID=rst.getInt("Filial_ID");
            }
            // Every setting is overwritten on each call, including values set earlier through the
            // setters.
            setPathArqCertDigitalEmpresa(rst.getString("FiArqCertDigitalEmpresa"));
            setPathToGravarArquivosXml(rst.getString("FiPathToGravarArqXml"));
            setPathArquivosXmlRetorno(rst.getString("FiPathArqXmlRetorno"));
            setUfSefaz(rst.getString("FiUFSefaz"));
            setUfEmitente(rst.getString("FiUF"));
            setCnpjEmitente(rst.getString("cnpjEmitente"));
            setIeEmitente(rst.getString("ieEmitente"));
            setTipoEmissao(rst.getString("FiNFeTpEmissao"));
            setTipoImpressao(rst.getString("FiNFeTpImpressao"));
            setTipoRegimeTributario(rst.getString("FiNFeCodRegimeTributario"));
            setAmbiente(rst.getString("TpAmbiente"));
            setJustificativaEntradaContingencia(rst.getString("FiNFeMotivoContingencia"));
            setDataHoraEntradaContingencia(rst.getTimestamp("FiNFeEntradaContingencia"));
            // A different branch makes the cached password invalid before the stored one is looked
            // at.
            if (filialId!=filialID) {
                filialId=filialID;
                setSenhaCertDigitalEmpresa(null);
            }
            String pwd = null;
            byte[] xpwd = rst.getBytes("FiPwdCertDigitalEmpresa");
            if (xpwd!=null) {
                pwd = Conversion.decryptText(xpwd, "CHAVE_CRIPTOGRAFIA_AQUI");
            }
            // The stored password is used only when nothing is cached. An empty or missing stored
            // value leads to a prompt, and cancelling it ends initialisation with false.
            if (senhaCertDigitalEmpresa==null || senhaCertDigitalEmpresa.isEmpty()) {
                if (pwd==null || pwd.isEmpty()) {
                    pwd = getPwd("Certificado Digital (Empresa)");
                    if (pwd==null) {
                        return false;
                    }
                }
                setSenhaCertDigitalEmpresa(pwd);
            }
            // Without a separate return folder, procNFe files go to the request folder.
            if (pathArquivosXmlRetorno==null) {
                pathArquivosXmlRetorno=pathToGravarArquivosXml;
            }
            if (versaoSistema==null) {
                setVersaoSistema("1.0");
            }
        } else {
            JOptionPane.showMessageDialog(null, "Não foi possível obter os dados de inicialização da filial.", "NFe", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Builds the DPEC lot from the notes of loteID and sends it to SCERecepcaoRFB, saving the
     * request as "<lot>-env-lotDPEC.xml", then records the registration on NFesLotes. A status
     * other than 124 is shown to the user, but the answer is still recorded.
     */
    public static boolean enviaLoteDPEC(int loteID) throws SQLException {
        setLoteID(loteID);
        TDPEC lote = getLoteDPEC();
        if (lote==null) {
            return false;
        }
        TRetDPEC retDpec = (TRetDPEC)request(lote,VersaoLeiaute_EnvDPEC,Servico.SCERecepcaoRFB,loteId+"-env-lotDPEC.xml");
        if (retDpec==null) {
            JOptionPane.showMessageDialog(null, "Não foi possível obter o retorno", "NFe - Envio DPEC", JOptionPane.INFORMATION_MESSAGE);
            return false;
        } else {
            if (!retDpec.getInfDPECReg().getCStat().equals("124")) {
                JOptionPane.showMessageDialog(null, retDpec.getInfDPECReg().getXMotivo(), "NFe - Retorno Envio DPEC", JOptionPane.INFORMATION_MESSAGE);
            }
            if (!setRetEnviaLoteDPEC(retDpec, loteId)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Consulta o recibo do lote enviado ao DPEC
     * @param loteID Id do lote na tabela NFesLotes.
     * @return <br>Retorna true se a operação teve sucesso e false caso tenha havido algum erro.
     */
    // Nesta rotina, o parâmetro loteId não é setado na propriedade estática pois não aciona getLoteDPEC();
    public static boolean consLoteDPEC(int loteID){
        // The lot's NltnRec holds the DPEC registration number written by setRetEnviaLoteDPEC. A
        // lot without it gives false.
        String query = "SELECT NltnRec FROM NFesLotes WITH(NOLOCK) WHERE NFesLote_ID=?";
        Object nRec = MsSql.readValorUnico(null, query, new Object[]{loteID}, 0);
        if (nRec==null) {
            return false;
        }
        return consLoteDPEC(nRec.toString(), TipoParametro.NRegDPEC);
    }

    /**
     * Consulta a situação da NFe no DPEC pela chave de acesso.
     * @param nfID  Id da NFe na tabela NFs.
     * @return   <br>Retorna true se a operação teve sucesso e false caso tenha havido algum erro.
     * @throws Exception
     */
    public static boolean consNFDPEC(int nfID) throws Exception {
        // Switches to the note's branch, which may reload settings and ask for a password, and to
        // the note's stored emission type, before querying by access key.
        Map<String, Object> registro =
                MsSql.readRegistroUnicoToMap(null, "SELECT NFFilialID, NFChNFe, NFTipoEmissao FROM NFs WITH(NOLOCK) WHERE NF_ID=?", new Object[]{nfID});
        if (registro==null) {
            return false;
        }
        int filialID = (Integer)registro.get("NFFilialID");
        setFilialID(filialID);
        // The stored type is formatted with no decimals, so a numeric column value becomes a plain
        // code such as "4".
        String tpEmissao = Uteis.decimalFormate(registro.get("NFTipoEmissao"), "0");
        setTipoEmissao(tpEmissao);
        String chNFe = (String) registro.get("NFChNFe");
        return consLoteDPEC(chNFe, TipoParametro.ChNFE);
    }

    /**
     * Consulta o N. do Registro do DPEC ou a situação da NFe.
     * @param parametro  Ou o numero do registro DPEC ou a chave de acesso da NFe.
     * @param tipoParametro  TipoParametro: NRegDPEC-Número do registro DPEC, ChNFE-chave de acesso da NF-e
     * @return   <br>Retorna true se a operação teve sucesso e false caso tenha havido algum erro.
     */
    public static boolean consLoteDPEC(String parametro, TipoParametro tipoParametro) {
        // Only one of the two identifiers is set, as chosen by tipoParametro.
        TConsDPEC consulta = new TConsDPEC();
        if (tipoParametro.compareTo(TipoParametro.NRegDPEC)==0) {
            consulta.setNRegDPEC(parametro);
        }else if (tipoParametro.compareTo(TipoParametro.ChNFE)==0) {
            consulta.setChNFe(parametro);
        }
        // The environment is required; the version and application version come from the class
        // settings.
        String tpAmb = getAmbiente();
        if (tpAmb==null) {
            return false;
        }
        consulta.setTpAmb(tpAmb);
        consulta.setVersao(VersaoLeiaute_ConsDPEC);
        consulta.setVerAplic(versaoSistema);
        // No file name is given, so the query is not saved to disk, and the service status is
        // checked first only after earlier SOAP failures.
        TRetConsDPEC retConsulta = (TRetConsDPEC)request(consulta,VersaoLeiaute_ConsDPEC,Servico.SCEConsultaRFB,null);
        if (retConsulta==null) {
            return false;
        }
        if (!retConsulta.getCStat().equals("125")) {
            JOptionPane.showMessageDialog(null, retConsulta.getXMotivo(), "NFe - Retorno Consulta Recibo", JOptionPane.INFORMATION_MESSAGE);
        }
        if (!setRetConsLoteDPEC(retConsulta)) {
            return false;
        }
        return true;
    }

    /**
     * Reads the registration number from the answer. The binding types nRegDPEC as Object; it
     * holds a DOM node whose first child carries the text.
     */
    private static boolean setRetConsLoteDPEC(TRetConsDPEC retConsulta) {
        retConsulta.getCStat();
        retConsulta.getXMotivo();
        TRetDPEC retDPEC = retConsulta.getRetDPEC();
        Object nRegDPEC = retDPEC.getInfDPECReg().getNRegDPEC();
        Node node = ((Node) nRegDPEC).getFirstChild();
        String nReg = node.getTextContent();
        String nReg1 = node.getNodeValue();
        nReg.toString();
        nReg1.toString();
        return true;
    }

    /**
     * Saves the DPEC status code, registration time and registration number on the lot. The number
     * is read from the first child of the nRegDPEC DOM node and stays null when the answer has
     * none.
     */
    private static boolean setRetEnviaLoteDPEC(TRetDPEC retEnvio, int loteID) {
        String nReg = null;
        Object nRegDPEC = retEnvio.getInfDPECReg().getNRegDPEC();
        if (nRegDPEC!=null) {
            Node node = ((Node) nRegDPEC).getFirstChild();
            nReg = node.getNodeValue();
        }
        // The status is stored as the id of the Dados row whose DadCodigo equals the returned
        // code, among data types whose name contains "nfe". The other status updates in this class
        // use the same lookup.
        String strSQL = "update NFesLotes\n" +
                        "  set \n" +
                        "      NltStatuID=(select Dado_ID from Dados with(nolock) where DadCodigo=? and DadDadosTipoID in(select DadosTipo_ID from DadosTipos with(nolock) where DadosTipo like '%nfe%')),\n" +
                        "      NltdhRecbto=?,\n" +
                        "      NltnRec=?\n" +
                        "  where NFesLote_ID=?";

        if (!MsSql.executaSQL(null, strSQL, new Object[]{retEnvio.getInfDPECReg().getCStat(),
                                                         retEnvio.getInfDPECReg().getDhRegDPEC(),
                                                         nReg,
                                                         loteID})) {
            return false;
        }
        return true;
    }

    /**
     * Builds the DPEC envelope: a declarant block from the branch settings and one ResNFe summary
     * per valid note of the current lot.
     */
    public static TDPEC getLoteDPEC() throws SQLException {
        TDPEC lote = new TDPEC();
        lote.setVersao(VersaoLeiaute_EnvDPEC);
        TDPEC.InfDPEC infDPEC = new TDPEC.InfDPEC();
        String cnpj = getCnpjEmitente();
        if (cnpj==null) {
            return null;
        }
        // The Id is "DPEC" followed by the issuer CNPJ as stored.
        infDPEC.setId("DPEC"+cnpj);
        TDPEC.InfDPEC.IdeDec ideDec = new TDPEC.InfDPEC.IdeDec();
        ideDec.setCUF(getCodigoUF(ufEmitente));
        String tpAmb = getAmbiente();
        if (tpAmb==null) {
            return null;
        }
        ideDec.setTpAmb(tpAmb);
        ideDec.setVerProc(getVersaoSistema());
        ideDec.setCNPJ(cnpj);
        // The IE keeps only its digits, at most 14 characters.
        String ie = Uteis.texto2NFe(Uteis.soNumeros(ieEmitente), 14);
        ideDec.setIE(ie);
        infDPEC.setIdeDec(ideDec);
        // loteId is joined into the query text. Each row carries the columns that getResNFe and
        // montaChaveNFe read.
        String query = "SELECT NF_ID, NFCNPJCPF, NFUF, NFValorNota, NFICMS, NFICMSSubst, NFDataEmissao, NFModeloNota, NFSerieNota, NFNumNota, NFchNFe, NFStatusProcessadoID FROM NFs WITH(NOLOCK) WHERE NFNFesLoteID="+loteId;
        ResultSet rst = MsSql.openRecordset(null, query, null);
        Integer quantNotas = 0;
        // The flags are reset for each note, so a bad note is skipped without blocking the rest,
        // while erroCritico stops the loop. Only the first 50 valid notes are taken: the 51st
        // triggers the warning and ends the loop.
        while (rst.next()) {
            erroCritico=false;
            erroArmazenado=false;
            nfId = rst.getInt("NF_ID");
            TDPEC.InfDPEC.ResNFe resNFe = getResNFe(rst);
            if (erroCritico) {
                break;
            }
            if (resNFe!=null && !erroArmazenado) {
                quantNotas++;
                if (quantNotas>50) {
                    JOptionPane.showMessageDialog(null, "NFe id="+nfId+" excedeu a quantidade de notas por lote DPEC, "
                                                    + "somente as primeiras 50 notas serão enviadas.", "NFe", JOptionPane.ERROR_MESSAGE);
                    break;
                }
                infDPEC.getResNFe().add(resNFe);
            }
        }
        lote.setInfDPEC(infDPEC);
        return lote;
    }

    /**
     * Builds one note summary for DPEC: access key, recipient CNPJ or CPF chosen by length (14 or
     * 11 digits), recipient UF, and the note, ICMS and ST totals with two decimals. Any missing
     * part is recorded and makes the result null.
     */
    public static TDPEC.InfDPEC.ResNFe getResNFe(ResultSet rst) throws SQLException {
        TDPEC.InfDPEC.ResNFe resNFe = new TDPEC.InfDPEC.ResNFe();
        // montaChaveNFe may also write a recalculated key back to NFs before it is used here.
        String chNFe = montaChaveNFe(rst);
        resNFe.setChNFe(chNFe);
        if (resNFe.getChNFe()==null) {
            armazenaErros("NF id="+nfId+", código da chave de acesso, da NFe, inválido");
        }
        String cnpj_cpf = Uteis.soNumeros(rst.getString("NFCNPJCPF"));
        // wasNull refers to the getString just done, so a NULL document skips the length test and
        // is reported by the next check.
        if (!rst.wasNull()) {
            if (cnpj_cpf.length()==14) {
                resNFe.setCNPJ(cnpj_cpf);
            } else if (cnpj_cpf.length()==11) {
                resNFe.setCPF(cnpj_cpf);
            } else {
                armazenaErros("NFe id="+nfId+" documento: "+cnpj_cpf+" inválido, deve ser informado com 14 dígitos para cnpj e 11 dígitos para cpf. (destinatário)");
            }
        }
        if (resNFe.getCNPJ()==null && resNFe.getCPF()==null) {
            armazenaErros("NFe id="+nfId+" documento cnpj/cpf não informado. (destinatário)");
        }
        String uf = rst.getString("NFUF");
        if (uf!=null && !uf.isEmpty()) {
            resNFe.setUF(getTUf(uf, "endereço do destinatário"));
        }
        if (resNFe.getUF()==null) {
            armazenaErros("NFe id="+nfId+" sigla da uf de destino da mercadoria não informada.");
        }
        // getDouble returns 0 for NULL, so wasNull is what tells a missing value from a real zero.
        String vNF = Uteis.decimalFormate(rst.getDouble("NFValorNota"),2);
        if (!rst.wasNull()) {
            resNFe.setVNF(vNF);
        }
        if (resNFe.getVNF()==null) {
            armazenaErros("NF id="+nfId+", campo valor total da NFe vazio.");
        }
        String vICMS = Uteis.decimalFormate(rst.getDouble("NFICMS"),2);
        if (!rst.wasNull()) {
            resNFe.setVICMS(vICMS);
        }
        if (resNFe.getVICMS()==null) {
            armazenaErros("NF id="+nfId+", campo valor total do ICMS vazio.");
        }
        String vST = Uteis.decimalFormate(rst.getDouble("NFICMSSubst"),2);
        if (!rst.wasNull()) {
            resNFe.setVST(vST);
        }
        if (resNFe.getVST()==null) {
            armazenaErros("NF id="+nfId+", campo valor total do icms substituição tributária vazio.");
        }
        if (erroArmazenado) {
            return null;
        } else {
            return resNFe;
        }
    }

    public static TEnviNFe getEnviNFe() throws SQLException {
        return getEnviNFe(false);
    }

    /**
     * Turns every note of the current lot into a TNFe. Notes with recorded errors are left out,
     * and their messages are shown together afterwards. preencheCampos fills a missing number and
     * date as in getIde. Returns null when a critical error stops the loop or no valid note
     * remains.
     */
    public static TEnviNFe getEnviNFe(boolean preencheCampos) throws SQLException {
        TEnviNFe lote = new TEnviNFe();
        lote.setVersao(VersaoLeiaute_EnvNFe);
        lote.setIdLote(String.valueOf(loteId));
        String query = "SELECT NF_ID FROM NFs WITH(NOLOCK) WHERE NFNFesLoteID="+loteId;
        ResultSet rst = MsSql.openRecordset(null, query, null);
        TNFe nfe = new TNFe();
        Integer quantNotas = 0;
        // The 51st valid note ends the loop with a warning, so a lot never holds more than 50
        // notes. A critical error stops the loop at the note that caused it.
        while (rst.next()) {
            erroCritico=false;
            erroArmazenado=false;
            setNFID(rst.getInt("NF_ID"));
            nfe = getNFe(false, preencheCampos);
            if (erroCritico) {
                break;
            }
            if (nfe!=null && !erroArmazenado) {
                quantNotas++;
                if (quantNotas>50) {
                    JOptionPane.showMessageDialog(null,"NFe id="+nfId+" excedeu a quantidade de notas por lote, "
                                                    + "somente as primeiras 50 notas serão enviadas.","NFe", JOptionPane.ERROR_MESSAGE);
                    break;
                }
                lote.getNFe().add(nfe);
            }
        }
        // After a critical error the gathered messages are thrown away rather than shown.
        if (erroCritico) {
            JOptionPane.showMessageDialog(null,"Não foi possível gerar um lote com notas válidas.","NFe - Envio de Lote", JOptionPane.ERROR_MESSAGE);
            erros.clear();
            return null;
        }
        // Shows the messages of the skipped notes, if there are any, and clears them along with
        // both flags.
        NotificaErros();
        if (lote.getNFe().isEmpty() || erroCritico) {
            JOptionPane.showMessageDialog(null, "Não foi possível gerar um lote com notas válidas.", "NFe - Envio de Lote", JOptionPane.ERROR_MESSAGE);
            return null;
        }
        return lote;
    }

    /**
     * Uses the default heading for notes left out of a lot.
     */
    private static void NotificaErros() {
        NotificaErros("A(s) nf(s) abaixo não será(ão) processada(s):","NFe - Envio de Lote");
    }

    private static void NotificaErros(String mensagem, String titulo) {
        NotificaErros(mensagem, titulo, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Shows the messages without a heading, with the given dialog type.
     */
    private static void NotificaErros(String titulo, int messageType) {
        NotificaErros(null, titulo, messageType);
    }

    /**
     * Joins all gathered messages, one per line, under the optional heading, shows them in one
     * dialog and clears the list. Nothing is shown when the list is empty. Both error flags are
     * reset in every case, and a null title becomes "NFe".
     */
    private static void NotificaErros(String mensagem, String titulo, int messageType) {
        erroCritico = false;
        erroArmazenado = false;
        if (titulo == null) {
            titulo = "NFe";
        }
        if (messageType == JOptionPane.ERROR_MESSAGE) {
            messageType = JOptionPane.ERROR_MESSAGE;
        }
        StringBuilder texto = new StringBuilder();
        for (String erro : erros) {
            texto.append(erro + "\n");
        }
        if (texto.length() > 0) {
            mensagem = (mensagem != null ? mensagem + "\n" : "") + texto.toString();
            JOptionPane.showMessageDialog(null, mensagem, titulo, messageType);
            erros.clear();
        }
    }

    /**
     * Sends the current lot to NfeRecepcao, saving the request as "<lot>-env-lot.xml", and records
     * the answer on NFesLotes. A status other than 103 is shown but still recorded, so the lot
     * keeps the returned code.
     */
    public static boolean enviaLote(int loteID) throws SQLException {
        setLoteID(loteID);
        TEnviNFe lote = getEnviNFe();
        if (lote == null) {
            return false;
        }
        TRetEnviNFe retEnvio = (TRetEnviNFe) request(lote, VersaoLeiaute_EnvNFe, Servico.NfeRecepcao, loteId + "-env-lot.xml");
        if (retEnvio == null) {
            JOptionPane.showMessageDialog(null, "Não foi possível obter o retorno", "NFe - Envio do Lote", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        if (!retEnvio.getCStat().equals("103")) {//Lote recebido com sucesso
            JOptionPane.showMessageDialog(null, retEnvio.getXMotivo(), "NFe - Retorno Envio do Lote", JOptionPane.INFORMATION_MESSAGE);
        }

        if (!setRetEnviaLote(retEnvio, loteId)) {
            return false;
        }
        return true;
    }

    /**
     * First stores the status and the answering UF code. When the answer has a receipt, it also
     * stores the receipt number, the receipt time and the time for the next query.
     */
    private static boolean setRetEnviaLote(TRetEnviNFe retEnvio, int loteID) {

        String strSQL = "update NFesLotes\n"
                + "  set NltStatuID=(select Dado_ID from Dados with(nolock) where DadCodigo=? and DadDadosTipoID in(select DadosTipo_ID from DadosTipos with(nolock) where DadosTipo like '%nfe%')),\n"
                + "      NltcUF=?\n"
                + "  where NFesLote_ID=?";
        if (!MsSql.executaSQL(null, strSQL,
                new Object[]{retEnvio.getCStat(), retEnvio.getCUF(), loteID})) {
            return false;
        }
        if (retEnvio.getInfRec() != null) {

            // NltdhProximaConsulta is the receipt time plus the average time tMed in seconds; for
            // example, tMed 5 gives the receipt time plus 5 seconds.
            strSQL = "declare @segundos int\n"
                    + "set @segundos=?\n"
                    + "update NFesLotes\n"
                    + "  set NltnRec=?,\n"
                    + "      NltdhRecbto=?,\n"
                    + "      NltdhProximaConsulta=DATEADD(s, @segundos, ?)\n"
                    + "  where NFesLote_ID=?";

            // The receipt time is passed twice as the XMLGregorianCalendar text: once for
            // NltdhRecbto and once as the base of DATEADD. The parameter order must match the SQL.
            if (!MsSql.executaSQL(null, strSQL, new Object[]{
                retEnvio.getInfRec().getTMed(), retEnvio.getInfRec().getNRec(), retEnvio.getDhRecbto().toString(), retEnvio.getDhRecbto().toString(), loteID})) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the receipt number saved by setRetEnviaLote. A lot without a receipt number gives
     * false without any request.
     */
    public static boolean consLote(int loteID) {
        String query = "SELECT NltnRec FROM NFesLotes WITH(NOLOCK) WHERE NFesLote_ID=?";
        Object nRec = MsSql.readValorUnico(null, query, new Object[]{loteID}, 0);
        if (nRec == null) {
            return false;
        }
        return consLote(nRec.toString());
    }

    /**
     * Queries NfeRetRecepcao for the receipt. Statuses other than 104 are shown, and the answer is
     * always passed to setRetConsLote.
     */
    public static boolean consLote(String nRec) {
        TConsReciNFe recibo = new TConsReciNFe();
        recibo.setVersao(VersaoLeiaute_ConsReciNFe);
        String tpAmb = getAmbiente();
        if (tpAmb == null) {
            return false;
        }
        recibo.setTpAmb(tpAmb);
        recibo.setNRec(nRec);
        TRetConsReciNFe retRecibo = (TRetConsReciNFe) NFe2.request(recibo, VersaoLeiaute_ConsReciNFe, Servico.NfeRetRecepcao, null);
        if (retRecibo == null) {
            return false;
        }
        if (!retRecibo.getCStat().equals("104")) {
            JOptionPane.showMessageDialog(null, retRecibo.getXMotivo(), "NFe - Retorno Consulta Recibo", JOptionPane.INFORMATION_MESSAGE);
        }
        if (!setRetConsLote(retRecibo)) {
            return false;
        }
        return true;
    }

    /**
     * Applies a receipt query answer. For a processed lot (104), each protocol is matched to its
     * note through the NF_ID inside the access key, and the note's status and protocol are
     * updated; an authorised note also gets its procNFe file. Then the lot found by receipt number
     * gets the returned status if it changed.
     */
    public static boolean setRetConsLote(TRetConsReciNFe retRecibo) {
        String strSQL = null;
        Map<String, Object> registro = null;
        // This is a local variable, so the static loteId is left unchanged.
        Integer loteId;

        if (retRecibo.getCStat().equals("104")) {                        // Lote processado
            int n = retRecibo.getProtNFe().size();
            for (int i = 0; i < n; i++) {
                // The flags are reset for each protocol, so a failure on one note does not stop
                // the others.
                erroCritico = false;
                erroArmazenado = false;
                TProtNFe protNfe = retRecibo.getProtNFe().get(i);
                TProtNFe.InfProt infProt = protNfe.getInfProt();
                if (infProt == null) {
                    continue;
                }
                // Key layout, as built in montaChaveNFe: cUF 2, yyMM 4, CNPJ 14, model 2, series
                // 3, number 9, emission type 1, cNF 8, check digit 1. Characters 35 to 42 are cNF,
                // which this class fills with NF_ID, so "00001234" gives NF_ID 1234.
                String chNFe = infProt.getChNFe();
                // o código numérico da chave de acesso guarda o NF_ID
                Integer nfid = Integer.valueOf(chNFe.substring(35, 43));
                registro = MsSql.readRegistroUnicoToMap(null,
                        "SELECT NF_ID, NFChNFe, (SELECT DadCodigo FROM Dados WITH(NOLOCK) WHERE Dado_ID=NFStatusProcessadoID) StatusProcessamento FROM NFs WITH(NOLOCK) WHERE NF_ID=?",
                        new Object[]{nfid});
                if (registro == null) {
                    armazenaErros("Não foi possível encontrar o registro da nota com esta chave de acesso: " + infProt.getChNFe());
                    continue;
                }
                // nfId is set here because consSituacaoNFe, setRetConsSituacaoNFe and
                // geraProcNFe(protNfe) below all work on the static note id.
                setNFID((Integer) registro.get("NF_ID"));
                String nfChNFe = (String) registro.get("NFChNFe");
                // A different stored key is reported, but processing goes on with the returned
                // protocol.
                if (nfChNFe == null || !nfChNFe.equals(infProt.getChNFe())) {
                    armazenaErros("NF_ID " + nfId + ", a chave de acesso, " + infProt.getChNFe() + ", enviada neste lote, está diferente da chave atual " + nfChNFe);
                }
                String statusProcessamento = (String) registro.get("StatusProcessamento");
                // On duplicity, a note not yet marked as authorised gets its real situation
                // queried. When that answer has a protocol it is saved like a consultation result;
                // otherwise the original rejection is reported. A note already authorised is left
                // as it is.
                if (infProt.getCStat().equals("204")) { // Rejeição: Duplicidade de NF-e
                    if (statusProcessamento == null || !statusProcessamento.equals("100")) {
                        TRetConsSitNFe retConsSitNFe = consSituacaoNFe(nfId);
                        if (retConsSitNFe != null) {
                            TProtNFe.InfProt infProtConsSitNFe = null;
                            if (retConsSitNFe.getProtNFe() != null) {
                                infProtConsSitNFe = retConsSitNFe.getProtNFe().getInfProt();
                            }
                            if (infProtConsSitNFe != null) {
                                if (!setRetConsSituacaoNFe(retConsSitNFe)) {
                                    armazenaErros("NFe id=" + nfId + ", erro ao registrar o retorno da consulta, chave de acesso: " + chNFe);
                                }
                            } else {
                                armazenaErros("NFe id=" + nfId + ", erro=" + infProt.getCStat() + ": " + infProt.getXMotivo() + " .");
                            }
                        } else {
                            armazenaErros("NFe id=" + nfId + ", erro ao consultar a situação da chave de acesso: " + chNFe);
                        }
                    }
                } else if (!infProt.getCStat().equals(statusProcessamento)) {
                    // Any other status is written only when it differs from the stored one, so
                    // repeating the query neither rewrites notes nor creates files again.
                    strSQL = "update NFs\n"
                            + "  set NFdhRecbto=?,\n"
                            + "      NFnProt=?,\n"
                            + "      NFStatusProcessadoID=(select Dado_ID from Dados with(nolock) where DadCodigo=? and DadDadosTipoID in(select DadosTipo_ID from DadosTipos with(nolock) where DadosTipo like '%nfe%')),\n"
                            + "      NFNFeDigestValue=?\n"
                            + "  where NF_ID=?\n";
                    if (!MsSql.executaSQL(null, strSQL, new Object[]{
                        infProt.getDhRecbto().toString(), infProt.getNProt(), infProt.getCStat(), infProt.getDigVal(), nfId})) {
                        return false;
                    }
                    // Status 100 writes the procNFe file, built from the note rebuilt out of the
                    // database, to the default folder. Any other status is reported as an error
                    // for that note.
                    if (infProt.getCStat().equals("100")) {
                        if (!geraProcNFe(protNfe)) {
                            armazenaErros("NFe id=" + nfId + ", erro tentar gerar o arquivo xml da NFe com protocolo.");
                        }
                    } else {
                        armazenaErros("NFe id=" + nfId + ", erro=" + infProt.getCStat() + ": " + infProt.getXMotivo() + " .");
                    }
                }
            }
            // Shown as information, not as an error, after all protocols are handled.
            NotificaErros("NFe - Retorno da Consulta de Lote", JOptionPane.INFORMATION_MESSAGE);
        }

        // The lot is found by receipt number and not by id, because the answer carries only nRec.
        registro = MsSql.readRegistroUnicoToMap(null,
                "SELECT NFesLote_ID, (SELECT DadCodigo FROM Dados WITH(NOLOCK) WHERE Dado_ID=NltStatuID) StatusLote FROM NFesLotes WITH(NOLOCK) WHERE NltnRec=?",
                new Object[]{retRecibo.getNRec()});
        if (registro == null) {
            JOptionPane.showMessageDialog(null, "Não foi possível identificar o registro do lote consultado.", "NFe - Retorno da Consulta de Lote", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        loteId = (Integer) registro.get("NFesLote_ID");
        String statusLote = (String) registro.get("StatusLote");
        // Updated only when the stored lot status differs from the returned one or is missing.
        if (statusLote == null || !retRecibo.getCStat().equals(statusLote)) {
            strSQL = "update NFesLotes\n"
                    + "  set NltStatuID=(select Dado_ID from Dados with(nolock) where DadCodigo=? and DadDadosTipoID in(select DadosTipo_ID from DadosTipos with(nolock) where DadosTipo like '%nfe%')),\n"
                    + "      NltcUF=?\n"
                    + "  where NFesLote_ID=?\n";
            if (!MsSql.executaSQL(null, strSQL, new Object[]{retRecibo.getCStat(), retRecibo.getCUF(), loteId})) {
                return false;
            }
        }

        return true;
    }

    public static Document getDocumentMarshal(Object object) {
        return getDocumentMarshal(object, null);
    }

    /**
     * Marshals a JAXB object into the given DOM document, or into a new one when none is given.
     * Returns null, after showing the message, when the context cannot be built or marshalling
     * fails.
     */
    public static Document getDocumentMarshal(Object object, Document document) {
        if (jaxbContext == null) {
            jaxbContext = NFe2.getJAXBContext();
            if (jaxbContext == null) {
                return null;
            }
        }
        if (document == null) {
            document = Uteis.getNewDocument();
        }
        Marshaller marshaller;
        try {
            marshaller = jaxbContext.createMarshaller();
            marshaller.marshal(object, document);
            return document;
        } catch (JAXBException e) {
            JOptionPane.showMessageDialog(null, e.getMessage(), "NFe", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Pairs a note and its protocol under the procNFe layout version. NFe may be null, because
     * geraProcNFe(String,String) inserts the note later as raw DOM.
     */
    public static TNfeProc getNFeProc(TProtNFe protNFe, TNFe NFe) {
        TNfeProc nfeProc = new TNfeProc();
        nfeProc.setNFe(NFe);
        nfeProc.setProtNFe(protNFe);
        nfeProc.setVersao(VersaoLeiaute_ProcNFe);
        return nfeProc;
    }

    /**
     * Rebuilds procNFe files from a saved lot request file. Each NFe in it is looked up by key;
     * notes with status 100, 101 or 110 get a file "<nProt>-procNFe.xml" in pathRetorno holding
     * the original signed NFe followed by the protocol. Returns false when the file cannot be read
     * or a file cannot be written, and also when any note failed; the failures are shown at the
     * end.
     */
    public static boolean geraProcNFe(String nomeArquivoOrigem, String pathRetorno) {
        erros.clear();
        erroCritico = false;
        erroArmazenado = false;
        TProtNFe protNFe = null;
        String chNFe = null;
        TRetConsSitNFe retConsSitNFe = null;
        Document documentNFesLotes = Uteis.getNewDocument(nomeArquivoOrigem, "NFe");
        if (documentNFesLotes == null) {
            return false;
        }
        Element elementEnviNFe = (Element) documentNFesLotes.getElementsByTagName("enviNFe").item(0);
        if (elementEnviNFe == null) {
            armazenaErros("Tag enviNFe não encontrada.");
            return false;
        }
        Element elementIdLote = (Element) elementEnviNFe.getElementsByTagName("idLote").item(0);
        // idLote is used only to label the messages.
        Integer loteId = Integer.valueOf(elementIdLote.getTextContent());
        NodeList nodeListNFes = elementEnviNFe.getElementsByTagName("NFe");
        if (nodeListNFes == null) {
            armazenaErros("Tag NFe não encontrada.");
            return false;
        }
        int index = 0;
        Node nodeProtNFe = null;
        Node nodeNFe = null;
        for (index = 0; index < nodeListNFes.getLength(); index++) {
            Element nfe = (Element) nodeListNFes.item(index);
            Node nodeInfNFe = nfe.getElementsByTagName("infNFe").item(0);
            // o atributo Id tem o prefixo "NFe" antes dos 44 dígitos da chave
            chNFe = nodeInfNFe.getAttributes().getNamedItem("Id").getNodeValue();
            chNFe = chNFe.substring(3, 47);
            retConsSitNFe = consSituacaoNFe(chNFe);
            if (retConsSitNFe == null) {
                armazenaErros("Lote id: " + loteId + ", não foi possível consultar a NFe com a chave de acesso: " + chNFe);
                continue;
            }
            // Only answers with status 100, 101 or 110 carry a protocol worth keeping; any other
            // answer is reported with its reason and the note is skipped.
            if (retConsSitNFe == null || !(retConsSitNFe.getCStat().equals("100") || retConsSitNFe.getCStat().equals("101") || retConsSitNFe.getCStat().equals("110"))) {
                armazenaErros("Lote id: " + loteId + ", chave de acesso: " + chNFe + ". " + retConsSitNFe.getXMotivo());
                continue;
            }
            // The protocol comes from the situation answer, not from the file, so the output holds
            // the protocol the SEFAZ holds now.
            protNFe = NFe2.getProtNFe(retConsSitNFe.getProtNFe().getInfProt());
            if (protNFe == null) {
                return false;
            }
            // The nfeProc is marshalled without the note. The original NFe element is then
            // imported unchanged, keeping its signature, and placed before the protocol, which is
            // the first child.
            TNfeProc nfeProc = NFe2.getNFeProc(protNFe, null);
            Document doc = NFe2.getDocumentMarshal(nfeProc);
            Element elementNFeProc = (Element) doc.getElementsByTagName("nfeProc").item(0);
            nodeProtNFe = elementNFeProc.getFirstChild();
            nodeNFe = doc.importNode(nfe, true);
            elementNFeProc.insertBefore(nodeNFe, nodeProtNFe);
            // Removes the secondary namespace declaration from the root. In the text, the
            // standalone attribute is dropped and the bare <NFe> opening tag gets the NF-e
            // namespace.
            doc.getDocumentElement().removeAttribute("xmlns:ns2");
            String strDados = Uteis.documentToString(doc);
            strDados = strDados.replace(" standalone=\"no\"", "").replace("<NFe>", "<NFe xmlns=\"http://www.portalfiscal.inf.br/nfe\">");

            // A file with the same protocol number is written again each time this runs.
            String fileName = protNFe.getInfProt().getNProt() + "-procNFe.xml";
            if (!Uteis.criaArquivo(strDados, fileName, pathRetorno)) {
                return false;
            }

        }

        if (NFe2.erroArmazenado) {
            NotificaErros("Não foi possível gerar o arquivo xml das notas abaixo:", "Protocolo NFe (Arquivo xml)");
            return false;
        }

        return true;
    }

    /**
     * Rebuilds the current note (nfId) from the database with notification on, then writes its
     * procNFe to the default return folder without asking for a file name.
     */
    public static boolean geraProcNFe(TProtNFe protNFe) {
        return geraProcNFe(protNFe, null, false);
    }

    public static boolean geraProcNFe(TProtNFe protNFe, String pathRetorno, boolean AlteraFileName) {
        // getNFe(true) runs the whole builder again, with its queries and key check. A note that
        // no longer passes validation gives false, and its messages are shown.
        TNFe NFe = NFe2.getNFe(true);
        if (NFe == null) {
            return false;
        }
        return geraProcNFe(NFe, protNFe, pathRetorno, AlteraFileName);
    }

    public static boolean geraProcNFe(TNFe NFe, TProtNFe protNFe, String pathRetorno, boolean AlteraFileName) {
        return geraProcNFe(NFe, protNFe, pathRetorno, AlteraFileName, true);
    }

    /**
     * Calling getDadosMsg with NfeRecepcao makes it sign the infNFe inside the nfeProc and give it
     * the NF-e namespace; gravarArquivo is passed on to the signer.
     */
    public static boolean geraProcNFe(TNFe NFe, TProtNFe protNFe, String pathRetorno, boolean AlteraFileName, boolean gravarArquivo) {
        TNfeProc nfeProc = NFe2.getNFeProc(protNFe, NFe);
        String strDados = getDadosMsg(nfeProc, Servico.NfeRecepcao, null, gravarArquivo);
        if (strDados == null) {
            return false;
        }
        String fileName = protNFe.getInfProt().getNProt() + "-procNFe.xml";
        // A null pathRetorno means the configured return folder; a missing or nonexistent folder
        // ends with false.
        if (pathRetorno == null) {
            pathRetorno = NFe2.getPathArquivosXmlRetorno();
            if (pathRetorno == null) {
                return false;
            }
        }
        int retorno;
        // With AlteraFileName the user picks the file in a save dialog preset to the default name.
        // Cancelling gives false.
        if (AlteraFileName) {
            JFileChooser fileChooser = new JFileChooser();
            File fileRetorno = new File(pathRetorno + fileName);
            fileChooser.setSelectedFile(fileRetorno);
            retorno = fileChooser.showSaveDialog(null);
            if (retorno != JFileChooser.APPROVE_OPTION) {
                return false;
            }
            fileName = fileChooser.getSelectedFile().getName();
            pathRetorno = fileChooser.getSelectedFile().getParent();
        }
        if (!Uteis.criaArquivo(strDados, fileName, pathRetorno)) {
            return false;
        }
        return true;
    }

    /**
     * Sends a cancellation for a note that already has a key and an authorisation protocol. The
     * reason must have at least 15 characters and is cut to 255. The signed request uses the Id
     * "ID" followed by the key.
     */
    public static boolean cancelamento(int nfID, String motivoCancelamento) {
        if (motivoCancelamento == null || motivoCancelamento.length() < 15) {
            JOptionPane.showMessageDialog(null, "O motivo do cancelemento deve ter no mínimo 15 caracteres.", "NFe - Retorno Cancelamento", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        String query = "SELECT NFchNFe, NFnProt FROM NFs WITH(NOLOCK) WHERE NF_ID=?";
        Map<String, Object> registro = MsSql.readRegistroUnicoToMap(null, query, new Object[]{nfID});
        if (registro == null) {
            JOptionPane.showMessageDialog(null, "Não foi possível encontrar o registro da nota id: " + nfID, "NFe - Retorno Cancelamento", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        String chNFe = (String) registro.get("NFchNFe");
        Object nProtocolo = registro.get("NFnProt");
        if (chNFe == null || nProtocolo == null) {
            JOptionPane.showMessageDialog(null, "NF_ID " + nfID + ", chave de acesso e/ou número do protocolo estão vazios.", "NFe - Retorno Cancelamento", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

        TCancNFe cancNFe = new TCancNFe();
        cancNFe.setVersao(VersaoLeiaute_CancNFe);
        TCancNFe.InfCanc infCanc = new TCancNFe.InfCanc();
        // The Id attribute is the element that getDadosMsg signs, as infCanc under cancNFe.
        infCanc.setId("ID" + chNFe);
        String tpAmb = getAmbiente();
        if (tpAmb == null) {
            return false;
        }
        infCanc.setTpAmb(tpAmb);
        infCanc.setXServ("CANCELAR");
        infCanc.setChNFe(chNFe);
        infCanc.setNProt(nProtocolo.toString());
        motivoCancelamento = Uteis.texto2NFe(motivoCancelamento, 255);
        infCanc.setXJust(motivoCancelamento);
        cancNFe.setInfCanc(infCanc);

        TRetCancNFe retCanc = (TRetCancNFe) NFe2.request(cancNFe, VersaoLeiaute_CancNFe, Servico.NfeCancelamento, null);
        if (retCanc == null) {
            return false;
        }
        if (!setRetCancelamento(retCanc)) {
            return false;
        }
        return true;
    }

    /**
     * Status 101 is success; any other status is shown and gives false. An answer without infCanc
     * returns true with no change.
     */
    public static boolean setRetCancelamento(TRetCancNFe retCanc) {
        TRetCancNFe.InfCanc infCanc = retCanc.getInfCanc();
        if (infCanc != null) {
            if (!infCanc.getCStat().equals("101")) {
                JOptionPane.showMessageDialog(null, infCanc.getCStat() + ": " + infCanc.getXMotivo(), "NFe - Retorno Cancelamento", JOptionPane.INFORMATION_MESSAGE);
                return false;
            }
            String chNFe = infCanc.getChNFe();
            Integer nfid = Integer.valueOf(chNFe.substring(35, 43));
            String strSQL = "update NFs\n"
                    + "  set NFdhRecbtoCanc=?,\n"
                    + "      NFnProtCanc=?,\n"
                    + "      NFStatusCanceladoID=(select Dado_ID from Dados with(nolock) where DadCodigo=? and DadDadosTipoID in(select DadosTipo_ID from DadosTipos with(nolock) where DadosTipo like '%nfe%'))\n"
                    + "  where NF_ID=?\n"
                    + "    AND NFChNFe=?";
            // The update matches both the NF_ID taken from the key and the stored key, so an
            // answer for a different key changes no row.
            if (!MsSql.executaSQL(null, strSQL, new Object[]{
                infCanc.getDhRecbto().toString(), infCanc.getNProt(), infCanc.getCStat(), nfid, infCanc.getChNFe()})) {
                return false;
            }
        }
        return true;
    }

    /**
     * SOAP operation names in the same order as Servico. getNomeOperacaoSoapAction takes the entry
     * with the same ordinal, so the two enums must stay aligned.
     */
    private enum NomeOperacaoSoapAction {
        nfeStatusServicoNF2,
        nfeRecepcaoLote2,
        nfeRetRecepcao2,
        nfeConsultaNF2,
        nfeCancelamentoNF2,
        nfeInutilizacaoNF2,
        sceRecepcaoDPEC,
        sceConsultaDPEC,
        consultaCadastro2
    }

    /**
     * Sends a request to void a range of note numbers read from NFesInutilizacaos, then stores the
     * answer. Id is joined into the query text, and a missing row gives false. The signed Id and
     * the saved file name are built from the SEFAZ UF code, year, CNPJ, model, series and the
     * start and end numbers.
     */
    public static boolean enviaInutilizacao(int Id) throws SQLException {

        TInutNFe inutNFe;
        br.inf.portalfiscal.nfe2.TInutNFe.InfInut infInut;
        TRetInutNFe retInut;

        String query = "SELECT NINTAno, NINTNumeroInicial, NINTNumeroFinal, NINTModeloNF, NINTSerieNF, NINTJustificativa\n"
                + "  FROM NFesInutilizacaos WITH(NOLOCK)\n"
                + " WHERE NFesInutilizacao_ID=" + Id;

        ResultSet rst = MsSql.openRecordset(null, query, null);

        if (!rst.next()) {
            return false;
        }

        String ano = rst.getString("NINTAno");
        String modeloNF = rst.getString("NINTModeloNF");

        String nfNumSerie = rst.getString("NINTSerieNF");

        // A NULL series becomes "1".
        if (rst.wasNull()) {
            nfNumSerie = "1";
        }

        // Under SCAN a series that does not start with 9 gets 900 added, so series 10 becomes 910,
        // as montaChaveNFe does for keys.
        if (getTipoEmissao().equals("3")) { // Contingência SCAN
            if (!nfNumSerie.startsWith("9")) { // Série deve ser >= 900
                nfNumSerie = String.valueOf(900 + Integer.valueOf(nfNumSerie));
            }
        }

        String numInicial = rst.getString("NINTNumeroInicial");
        String numFinal = rst.getString("NINTNumeroFinal");
        String justificativa = rst.getString("NINTJustificativa");

        inutNFe = new TInutNFe();
        inutNFe.setVersao(VersaoLeiaute_InutNFe);

        infInut = new TInutNFe.InfInut();

        String tpAmb = NFe2.getAmbiente();

        if (tpAmb == null) {
            return false;
        }

        infInut.setTpAmb(tpAmb);
        infInut.setXServ("INUTILIZAR");
        infInut.setCUF(getCodigoUF(getUfSefaz()));
        infInut.setAno(ano);
        infInut.setCNPJ(getCnpjEmitente());
        infInut.setMod(modeloNF);
        infInut.setSerie(nfNumSerie);
        infInut.setNNFIni(numInicial);
        infInut.setNNFFin(numFinal);
        infInut.setXJust(Uteis.texto2NFe(justificativa, 255));

        // Monta o tag Id da Nfe para inutilizar
        ano = "00" + ano;
        // Left-pads by adding zeros in front and keeping the last characters: a four-digit year
        // keeps its last two digits, year "5" gives "05", series "1" gives "001", and number 123
        // gives "000000123".
        ano = ano.substring(ano.length() - 2);

        nfNumSerie = "000" + nfNumSerie;
        nfNumSerie = nfNumSerie.substring(nfNumSerie.length() - 3);
        
        numInicial = "000000000" + numInicial;
        numInicial = numInicial.substring(numInicial.length() - 9);

        numFinal = "000000000" + numFinal;
        numFinal = numFinal.substring(numFinal.length() - 9);

        // Example with UF code 35, year 11, model 55, series 1 and numbers 5 to 7: "ID35" + "11" +
        // CNPJ + "55" + "001" + "000000005" + "000000007".
        String tagID = "ID" + getCodigoUF(getUfSefaz()) + ano + getCnpjEmitente() + modeloNF + nfNumSerie + numInicial + numFinal;

        infInut.setId(tagID);

        inutNFe.setInfInut(infInut);

        // The same fields without the "ID" prefix, plus "-ped-inu.xml", name the saved request
        // file.
        String fileName = getCodigoUF(getUfSefaz()) + ano + getCnpjEmitente() + modeloNF + nfNumSerie + numInicial + numFinal + "-ped-inu.xml";

        retInut = (TRetInutNFe) NFe2.request(inutNFe, VersaoLeiaute_InutNFe, Servico.NfeInutilizacao, fileName);

        if (retInut == null) {
            return false;
        }

        if (!setRetInutilizacao(Id, retInut)) {
            return false;
        }

        return true;

    }

    /**
     * Only status 102 is stored. Id is joined into the update text, while the receipt time,
     * protocol and status are parameters. Other statuses are shown and give false.
     */
    public static boolean setRetInutilizacao(int Id, TRetInutNFe retInut) {
        TRetInutNFe.InfInut infInut;

        infInut = retInut.getInfInut();

        if (retInut.getInfInut().getCStat().equals("102")) { // Inutilização homologada

            String strSQL = "update NFesInutilizacaos\n"
                    + "  set NINTdhRecbto=?,\n"
                    + "      NINTnProt=?,\n"
                    + "      NINTStatuID=(select Dado_ID from Dados with(nolock) where DadCodigo=? and DadDadosTipoID in(select DadosTipo_ID from DadosTipos with(nolock) where DadosTipo like '%nfe%'))\n"
                    + "  where NFesInutilizacao_ID=" + Id;

            if (!MsSql.executaSQL(null, strSQL, new Object[]{infInut.getDhRecbto().toString(), infInut.getNProt(), infInut.getCStat()})) {
                return false;
            }

            return true;

        } else {

            JOptionPane.showMessageDialog(null, infInut.getCStat() + ": " + infInut.getXMotivo(), "NFe - Retorno Inutilização", JOptionPane.INFORMATION_MESSAGE);
            return false;

        }
    }

    /**
     * Looks up the stored key and queries by it. A note without a key shows an error and gives
     * null.
     */
    public static TRetConsSitNFe consSituacaoNFe(int nfID) {

        String query = "SELECT NFchNFe FROM NFs WITH(NOLOCK) WHERE NF_ID=?";
        Object chNFe;

        chNFe = MsSql.readValorUnico(null, query, new Object[]{nfID}, 0);

        if (chNFe == null) {
            JOptionPane.showMessageDialog(null, "NF_ID " + nfID + ", não foi possível obter a chave de acesso.", "NFe - Consulta de Situação", JOptionPane.ERROR_MESSAGE);
            return null;
        }

        return consSituacaoNFe(chNFe.toString());

    }

    /**
     * Queries NfeConsulta for the key and returns the unmarshalled answer, or null. Nothing is
     * stored here; setRetConsSituacaoNFe does that.
     */
    public static TRetConsSitNFe consSituacaoNFe(String chNFe) {

        TConsSitNFe consSit;

        if (chNFe == null) {
            JOptionPane.showMessageDialog(null, "Chave de acesso não pode ser nula", "NFe", JOptionPane.ERROR_MESSAGE);
            return null;
        }

        consSit = new TConsSitNFe();
        consSit.setVersao(VersaoLeiaute_ConsSitNFe);

        String tpAmb = NFe2.getAmbiente();

        if (tpAmb == null) {
            return null;
        }

        consSit.setTpAmb(tpAmb);
        consSit.setXServ("CONSULTAR");
        consSit.setChNFe(chNFe);

        return (TRetConsSitNFe) NFe2.request(consSit, VersaoLeiaute_ConsSitNFe, Servico.NfeConsulta, null);

    }

    /**
     * Applies a situation answer to the note whose NF_ID is inside the key. Notes already marked
     * 100 are left untouched. Status 100 or 110 sets the authorisation fields and 101 the
     * cancellation fields; any other code only updates the status, records an error and returns
     * false.
     */
    public static boolean setRetConsSituacaoNFe(TRetConsSitNFe retConsSit) {

        String strSQL;
        Map<String, Object> registro;
        String statusProcessamento;

        TProtNFe.InfProt infProt = retConsSit.getProtNFe().getInfProt();

        if (infProt != null) {

            strSQL = null;

            // Used when the answer has no key; it then relies on the static nfId set by the
            // caller.
            Integer nfid = nfId;

            if (infProt.getChNFe() != null) {
                String chNFe = infProt.getChNFe();
                nfid = Integer.valueOf(chNFe.substring(35, 43)); // Id da nota contido na chave de acesso
            }

            registro = MsSql.readRegistroUnicoToMap(null, "SELECT NF_ID, (SELECT DadCodigo FROM Dados WITH(NOLOCK) WHERE Dado_ID=NFStatusProcessadoID) StatusProcessamento FROM NFs WITH(NOLOCK) WHERE NF_ID=?", new Object[]{nfid});

            if (registro == null) {
                armazenaErros("Não foi possível encontrar o registro da nota com esta chave de acesso: " + infProt.getChNFe());
                return false;
            }

            statusProcessamento = (String) registro.get("StatusProcessamento");

            // The whole update is skipped for a note whose stored status is already 100, so a
            // later answer cannot overwrite an authorisation.
            if (statusProcessamento == null || !statusProcessamento.equals("100")) { // 100 = Autorizado o Uso do NFe

                if (infProt.getCStat().equals("100") || infProt.getCStat().equals("110")) { // NFe está autorizada ou Denegado

                    strSQL = "update NFs\n"
                            + "  set NFdhRecbto=?,\n"
                            + "      NFnProt=?,\n"
                            + "      NFStatusProcessadoID=(select Dado_ID from Dados with(nolock) where DadCodigo=? and DadDadosTipoID in(select DadosTipo_ID from DadosTipos with(nolock) where DadosTipo like '%nfe%')),\n"
                            + "      NFNFeDigestValue=?\n"
                            + "  where NF_ID=?\n";

                } else if (!infProt.getCStat().equals("101")) { // Não é cancelamento homologado

                    strSQL = "update NFs\n"
                            + "  set NFStatusProcessadoID=(select Dado_ID from Dados with(nolock) where DadCodigo=? and DadDadosTipoID in(select DadosTipo_ID from DadosTipos with(nolock) where DadosTipo like '%nfe%'))\n"
                            + "  where NF_ID=?\n";

                    if (!MsSql.executaSQL(null, strSQL, new Object[]{infProt.getCStat(), nfid})) {
                        return false;
                    }

                    armazenaErros("NF_ID " + nfId + ", " + infProt.getCStat() + ": " + infProt.getXMotivo());

                    return false;

                } else { // É cancelamento homologado

                    strSQL = "update NFs\n"
                            + "  set NFdhRecbtoCanc=?,\n"
                            + "      NFnProtCanc=?,\n"
                            + "      NFStatusCanceladoID=(select Dado_ID from Dados with(nolock) where DadCodigo=? and DadDadosTipoID in(select DadosTipo_ID from DadosTipos with(nolock) where DadosTipo like '%nfe%')),\n"
                            + "      NFNFeDigestValue=?\n"
                            + "  where NF_ID=?\n";

                }

                // Both update shapes take the same five parameters in the same order (receipt
                // time, protocol, status, digest, id), so one call serves both.
                if (!MsSql.executaSQL(null, strSQL, new Object[]{infProt.getDhRecbto().toString(), infProt.getNProt(), infProt.getCStat(), infProt.getDigVal(), nfid})) {
                    return false;
                }

            }

        }

        return true;

    }

    /**
     * Rebuilds a protocol from the stored note. Status and message come from the cancellation
     * status when one is set, otherwise from the processing status, and the environment comes from
     * the note's lot. Returns null when the note or its lot row is missing, since the lot is an
     * inner join.
     */
    public static TProtNFe.InfProt getInfProt(int nfId) {

        TProtNFe.InfProt infProt = new TProtNFe.InfProt();

        String query = "SELECT NFChNFe, NFdhRecbto, NFnProt,\n"
                + "      (SELECT DadCodigo FROM Dados WITH(NOLOCK) WHERE Dado_ID=ISNULL(NFStatusCanceladoID,NFStatusProcessadoID)) Status,\n"
                + "      (SELECT Dado FROM Dados WITH(NOLOCK) WHERE Dado_ID=ISNULL(NFStatusCanceladoID,NFStatusProcessadoID)) Motivo,\n"
                + "      (SELECT DadCodigo FROM Dados WITH(NOLOCK) WHERE Dado_ID=NltTpAmbienteID) Ambiente,\n"
                + "       NFNFeDigestValue, NFNFeVersaoAplicativoLote\n"
                + "  FROM NFs WITH(NOLOCK) INNER JOIN NFesLotes WITH(NOLOCK) ON NFesLote_ID=NFNFesLoteID\n"
                + "  WHERE NF_ID=?";

        Object[] registro = MsSql.readRegistroUnicoToArray(null, query, new Object[]{nfId});

        if (registro == null) {
            return null;
        }

        infProt.setChNFe((String) registro[0]);

        GregorianCalendar greCalendar = new GregorianCalendar();
        // The note must already have a receipt time and a digest value stored, because both are
        // used directly here and below.
        greCalendar.setTime((Timestamp) registro[1]);

        XMLGregorianCalendar xmlGreCalendar = DatatypeFactory.newDefaultInstance().newXMLGregorianCalendar(greCalendar);
        infProt.setDhRecbto(xmlGreCalendar);

        BigDecimal nProt = (BigDecimal) registro[2];
        if (nProt != null) {
            infProt.setNProt(nProt.toString());
        }

        infProt.setCStat((String) registro[3]);
        infProt.setXMotivo((String) registro[4]);
        infProt.setTpAmb((String) registro[5]);
        // The digest is stored as text and passed on as its bytes.
        infProt.setDigVal(((String) registro[6]).getBytes());
        infProt.setVerAplic((String) registro[7]);
        // The Id is "ID" followed by the protocol number, and is set only when a protocol exists.
        if (nProt != null) {
            infProt.setId("ID" + nProt.toString());
        }

        return infProt;
    }

    /**
     * Copies every field into a new InfProt under a new TProtNFe with the NF-e layout version.
     * null in gives null out.
     */
    public static TProtNFe getProtNFe(TProtNFe.InfProt infProt) {

        if (infProt == null) {
            return null;
        }

        TProtNFe protNFe = new TProtNFe();
        protNFe.setVersao(VersaoLeiaute_NFE);

// Copia os dados do protocolo informado
        TProtNFe.InfProt protNFeInf = new TProtNFe.InfProt();

        protNFeInf.setChNFe(infProt.getChNFe());
        protNFeInf.setCStat(infProt.getCStat());
        protNFeInf.setDhRecbto(infProt.getDhRecbto());
        protNFeInf.setNProt(infProt.getNProt());
        protNFeInf.setDigVal(infProt.getDigVal());
        protNFeInf.setId(infProt.getId());
        protNFeInf.setTpAmb(infProt.getTpAmb());
        protNFeInf.setVerAplic(infProt.getVerAplic());
        protNFeInf.setXMotivo(infProt.getXMotivo());
        protNFe.setInfProt(protNFeInf);

        return protNFe;

    }

    /**
     * Shows the service's status reason in a dialog; returns false when no answer came back.
     */
    public static boolean consStServico() {
        TRetConsStatServ retConsStServ = getRetConsStatServ();

        if (retConsStServ == null) {
            return false;
        }

// Mostra o status do serviço no WEBSERVICE
        JOptionPane.showMessageDialog(null, retConsStServ.getXMotivo(), "NFe", JOptionPane.INFORMATION_MESSAGE);

        return true;
    }

    /**
     * Returns only the status code, or null when the query failed.
     */
    public static String getStServico() {
        TRetConsStatServ retConsStServ = getRetConsStatServ();

        if (retConsStServ == null) {
            return null;
        }

        return retConsStServ.getCStat();
    }

    /**
     * Sends STATUS to the SEFAZ of ufSefaz. It calls request with validaStatusServico false
     * because request itself uses this method to re-check the service after failures, and would
     * otherwise call itself again.
     */
    public static TRetConsStatServ getRetConsStatServ() {

        TConsStatServ consStServ;

        String codUF = null;

        codUF = getCodigoUF(getUfSefaz());
        
        if (codUF == null) {
            return null;
        }

        consStServ = new TConsStatServ();
        consStServ.setVersao(VersaoLeiaute_ConsStatServ);
        
        String identAmbiente = getAmbiente();

        if (identAmbiente == null) {
            return null;
        }

        consStServ.setTpAmb(identAmbiente);

        consStServ.setCUF(codUF);
        consStServ.setXServ("STATUS");

        // No file name, so status queries are never saved.
        return (TRetConsStatServ) NFe2.request(consStServ, VersaoLeiaute_ConsStatServ, Servico.NfeStatusServico, null, false);
    }

    /**
     * Maps a UF abbreviation to its code from DadosSEFAZ. null stays null; an unknown abbreviation
     * makes valueOf throw IllegalArgumentException. Service-set entries such as SCAN have no code.
     */
    private static String getCodigoUF(String xUF) {
        if (xUF == null) {
            return null;
        }
        return DadosSEFAZ.valueOf(xUF).getCodigoUF();
    }

    /**
     * The base namespace followed by the enum name; request appends "2" for every service except
     * the two SCE ones.
     */
    private static String getNameSpaceServico(Servico servico) {

        return "http://www.portalfiscal.inf.br/nfe/wsdl/" + servico.toString();

    }

    /**
     * Looks up by ordinal: NfeConsulta, ordinal 3, gives nfeConsultaNF2.
     */
    private static String getNomeOperacaoSoapAction(Servico servico) {

        return NomeOperacaoSoapAction.values()[servico.ordinal()].toString();

    }

    /**
     * Chooses the service set. Emission type 3 forces SCAN and 4 forces DPEC; otherwise UFs listed
     * in UFsSVRS or UFsSVAN use those shared services and the rest use their own, so "RJ" gives
     * "SVRS" and "SP" stays "SP". Returns null when the set or the operation has no data.
     */
    private static NFeServicos.DadosServico getDadosServico(Servico servico, String tpEmissao) {

        String uf;
        NFeServicos.SefazServicos servicos;

        uf = NFe2.getUfSefaz();

        if (uf == null) {
            return null;
        }

        // Escolhe a SEFAZ conforme o tipo de emissão e a UF
        if (tpEmissao.equals("3")) { // Força a usar SCAN
            uf = "SCAN";
        } else if (tpEmissao.equals("4")) { // Força a usar DPEC
            uf = "DPEC";
        } else if (Arrays.binarySearch(UFsSVRS, uf) >= 0) { // UF emite através do SVRS
            uf = "SVRS";
        } else if (Arrays.binarySearch(UFsSVAN, uf) >= 0) { // UF emite através do SVAN
            uf = "SVAN";
        }

        // Loaded once. Later changes to usarTabelaNFesDadosServico or to the table are not seen.
        if (servicosBySefaz == null) { // Carrega dados dos Servicos, caso ainda não estejam carregados
            if (!carregaDadosServico()) {
                return null;
            }
        }

        servicos = servicosBySefaz.get(uf);

        if (servicos == null) {
            return null;
        }

        return servicos.dadosServicos.get(servico);

    }

    /**
     * Fills servicosBySefaz from NFesDadosServicos, only when that source is enabled and the table
     * exists, or otherwise from the DadosSEFAZ enum. Table rows are grouped by sefaz with one
     * DadosServico per servico ordinal; the enum gives each entry every Servico with its
     * production and homologation URL. Returns false only when the table read fails.
     */
    private static boolean carregaDadosServico() {

        NFeServicos.SefazServicos sefazServicos, ufServicos;
        NFeServicos.DadosServico dadosServico;
        String query;
        ArrayList<Map<String, Object>> registros;
        String sefaz;
        Short indexServico;

        servicosBySefaz = new HashMap<String, NFeServicos.SefazServicos>();

        // objetoExiste guards against a database without the table, which would otherwise make the
        // query fail.
        if (usarTabelaNFesDadosServico && MsSql.objetoExiste(null, "NFesDadosServicos")) { // Se a tabela existir no banco, carrega servicos em memória a partir dela

            query = "SELECT NFesDadosServico servico, NDSSefaz sefaz, NDSRUrlProducao urlProducao, NDSRUrlHomologacao urlHomologacao, NDSRUrlNameSpace urlNameSpace, NDSRUrlSoapAction urlSoapAction FROM NFesDadosServicos WITH(NOLOCK)";

            registros = MsSql.readRegistrosToArrayListOfMap(null, query, null);

            if (registros == null) {
                return false;
            }

            for (Map<String, Object> registro : registros) {

                sefaz = (String) registro.get("sefaz");
                // Rows for the same sefaz share one SefazServicos object, so each row adds one
                // operation to it.
                ufServicos = servicosBySefaz.get(sefaz);

                if (ufServicos == null) {
                    ufServicos = new NFeServicos.SefazServicos();
                    ufServicos.setSefaz(sefaz);
                }

                dadosServico = new NFeServicos.DadosServico();
                dadosServico.setUrlProducao((String) registro.get("urlProducao"));
                dadosServico.setUrlHomologacao((String) registro.get("urlHomologacao"));

                // The servico column (SMALLINT) is used as a Servico ordinal; drivers return it as Short or Integer.
                indexServico = ((Number) registro.get("servico")).shortValue();
                ufServicos.setDadosServico(Servico.values()[indexServico], dadosServico);

                servicosBySefaz.put(sefaz, ufServicos);

            }

        } else { // Carrega dados de DadosSEFAZ

            for (DadosSEFAZ dadosSEFAZ : DadosSEFAZ.values()) {

                sefaz = dadosSEFAZ.toString();
                sefazServicos = servicosBySefaz.get(sefaz);

                if (sefazServicos == null) {
                    sefazServicos = new NFeServicos.SefazServicos();
                    sefazServicos.setSefaz(sefaz);
                }

                for (Servico servico : Servico.values()) {

                    dadosServico = new NFeServicos.DadosServico();
                    // getUrlServico is called with "1" for production and "2" for homologation.
                    dadosServico.setUrlProducao(dadosSEFAZ.getUrlServico(servico, "1"));
                    dadosServico.setUrlHomologacao(dadosSEFAZ.getUrlServico(servico, "2"));
                    sefazServicos.setDadosServico(servico, dadosServico);

                    servicosBySefaz.put(sefaz, sefazServicos);

                }
            }
        }

        return true;

    }

    public static TNFe getNFe() {
        return getNFe(false, false);
    }

    public static TNFe getNFe(boolean notificaErros) {
        return getNFe(notificaErros, false);
    }

    /**
     * Builds the current note (nfId) as a TNFe. Both error flags are reset first. On validation
     * errors it returns null and, when notificaErros is true, shows the messages. An SQLException
     * marks the error as critical, is shown, and also gives null.
     */
    public static TNFe getNFe(boolean notificaErros, boolean preencheCampos) {

        // Variaveis para emissao
        TNFe nfe = new TNFe();

        erroCritico = false;
        erroArmazenado = false;

        try {

            TNFe.InfNFe infNFe = getInfNFe(preencheCampos);

            if (infNFe == null) {

                if (notificaErros) {
                    NotificaErros();
                }

                return null;

            }

            nfe.setInfNFe(infNFe);

        } catch (SQLException e) {

            // erroCritico makes the lot loop stop instead of moving on to the next note.
            erroCritico = true;

            JOptionPane.showMessageDialog(null, "Erro: " + e.getErrorCode() + " - " + e.getMessage(), "NFe", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();

            return null;

        }

        return nfe;

    }

    /**
     * Reads the note row and assembles all groups. The order matters: getIde stores the finalidade
     * read by getProduto and the billing check, getEmit fills enderecoEmitente for
     * getLocalRetirada, getDest fills enderecoDestinatario and ufDestinatario for getLocalEntrega
     * and getProduto, and the items set tipoCFOP for the export group. Any recorded error turns
     * the result into null.
     */
    private static TNFe.InfNFe getInfNFe(boolean preencheCampos) throws SQLException {
        preparedStatementNFs.setInt(1,nfId);
        ResultSet rst = preparedStatementNFs.executeQuery();
        if (!rst.next()) {
            armazenaErros("NFe id=" + nfId + ", não foi possível obter os dados desta nota.");
            return null;
        }

        String tpEmissao = getTipoEmissao();
        // A missing emission type counts as normal (1) and is stored back, so later getters see
        // the same value.
        if (tpEmissao==null) tpEmissao ="1";
        if (tpEmissao.compareTo("1") != 0 &&
            tpEmissao.compareTo("2") != 0 &&
            tpEmissao.compareTo("3") != 0 &&
            tpEmissao.compareTo("4") != 0 &&
            tpEmissao.compareTo("5") != 0) {
            armazenaErros("NF id=" + nfId + ", código da forma de emissão da NFe inválido.");
        }
        // An invalid code is recorded but stored anyway; getIde checks it again.
        setTipoEmissao(tpEmissao);

        TNFe.InfNFe infNFe = new TNFe.InfNFe();
        infNFe.setVersao(VersaoLeiaute_NFE);
        TNFe.InfNFe.Ide ide = getIde(rst, infNFe, preencheCampos);
        if (ide!=null) infNFe.setIde(ide);
        TNFe.InfNFe.Emit emit = getEmit(rst);
        if (emit!=null) infNFe.setEmit(emit);
        TNFe.InfNFe.Dest dest = getDest(rst);
        if (dest!=null) infNFe.setDest(dest);
        TLocal localRetirada = getLocalRetirada(rst);
        if (localRetirada!=null) infNFe.setRetirada(localRetirada);
        TLocal localEntrega = getLocalEntrega(rst);
        if (localEntrega!=null) infNFe.setEntrega(localEntrega);

        TNFe.InfNFe.Total total = getTotal(rst);
        if (total!=null) infNFe.setTotal(total);
        TNFe.InfNFe.Transp transp = getTransporte(rst);
        if (transp!=null) infNFe.setTransp(transp);

        TNFe.InfNFe.InfAdic infAdic = getInfAdic(rst);
        if (infAdic!=null) infNFe.setInfAdic(infAdic);
        String finalidade = getFinalidade(); //1:Normal 2:Complementar 3:Ajuste
        // getFinalidade was set by getIde from the note; a missing value ends the build.
        if (finalidade==null) return null;

        //finalidade 2 não leva dados de cobrança
        int faturaID = rst.getInt("NFFaturaID");
        // NFFaturaID NULL reads as 0 and also skips billing.
        if (!finalidade.equals("2") && faturaID>0) {
            TNFe.InfNFe.Cobr cobr = getDadosCobranca(rst, nfId);
            if (cobr!=null) infNFe.setCobr(cobr);
        }

        //itens da nota
        String query ="SELECT COUNT(*) QuantRegistros FROM NFsItems WITH(NOLOCK) WHERE NFsItemNFID="+nfId;
        // The count comes first: a note with no items, or with more than 990, is refused before
        // any item is built.
        ResultSet rstTemp = MsSql.openRecordset(null,query,null);
        if (!rstTemp.next()) armazenaErros("NFe id="+nfId+", não tem itens.");
        int quantRegistros = rstTemp.getInt("QuantRegistros");
        if (quantRegistros==0) {
            armazenaErros("NFe id="+nfId+", não tem itens.");
            return null;
        }
        if (quantRegistros>990) {
            armazenaErros("NFe id="+nfId+", excedeu a quantidade máxima de 990 itens.");
            return null;
        }
        rstTemp.close();

        preparedStatementNFsItems.setInt(1,nfId);
        ResultSet rstItems = preparedStatementNFsItems.executeQuery();
        // nItem counts from 1 in the query's order. A rejected item is skipped but still uses up
        // its number, and its error makes the whole note null below.
        int item=0;
        while (rstItems.next()) {
            item++;
            nfItemId = rstItems.getInt("NFsItem_ID");
            TNFe.InfNFe.Det det = getDet(rstItems,item);
            if (det!=null) infNFe.getDet().add(det);

        }
        rstItems.close();

        // prepara o grupo exportação
        if (infNFe.getDet()==null || infNFe.getDet().isEmpty()) return null;
        // tipoCFOP holds the category of the last item read, so the export group depends on that
        // item's CFOP.
        if (tipoCFOP== TipoCFOP.Exportacao) {
            String uf;
            TNFe.InfNFe.Exporta exporta = new TNFe.InfNFe.Exporta();
            uf = rst.getString("NFUFEmbarque");
            if (uf!=null && !uf.isEmpty()) exporta.setUFEmbarq(NFe2.getTUf(uf,"UF de Embarque"));
            if (exporta.getUFEmbarq()==null) {
                armazenaErros("NFe id="+nfId+", sigla da uf do local de embarque não informado. (exportação)");
            }
            exporta.setXLocEmbarq(rst.getString("NFLocalEmbarque"));
            if (exporta.getXLocEmbarq()==null) {
                armazenaErros("NFe id="+nfId+", local de embarque não informado. (exportação)");
            }
            // The group is added when either the UF or the place is present; a missing one is
            // still recorded as an error, which drops the note.
            if (exporta.getUFEmbarq()!=null || exporta.getXLocEmbarq()!=null) {
                infNFe.setExporta(exporta);
            }
        }

        rst.close();
        if (erroArmazenado) return null;

        return infNFe;
    }

    /**
     * Computes the 44-digit access key and keeps NFs.NFchNFe in step with it. Returns null when
     * the UF, emission date, CNPJ or number is missing or the model is not 55. Fields in order:
     * cUF (2), emission yyMM (4), CNPJ (14), model (2), series (3), number (9), emission type (1),
     * cNF = NF_ID (8), then the check digit.
     */
    private static String montaChaveNFe(ResultSet rst) throws SQLException {
        String cUF = NFe2.getCodigoUF(NFe2.getUfEmitente());
        if(cUF==null) return null;
        Date dtEmissao = rst.getDate("NFDataEmissao");
        if (dtEmissao==null) return null;

        String cnpj = NFe2.getCnpjEmitente();
        if (cnpj==null) return null;
        String nfModelo = rst.getString("NFModeloNota");
        String ambiente = NFe2.getAmbiente();
        // In homologation the model is forced to 55, so any stored model passes the check below.
        if (ambiente!=null && ambiente.equals("2")) nfModelo="55"; //estamos em homologação
        if (nfModelo==null || nfModelo.compareTo("55")!=0) return null;

        String nfNumSerie = rst.getString("NFSerieNota");
        if (rst.wasNull()) nfNumSerie="1";
        // A SCAN series gets 900 added, as in getIde.
        if (NFe2.getTipoEmissao().equals("3")) { //contingência, número da série antecedido por 9
            if (!nfNumSerie.startsWith("9")) nfNumSerie=String.valueOf(900+Integer.valueOf(nfNumSerie));
        }
        String numNota = rst.getString("NFNumNota");
        if (numNota==null) return null;

        String tpEmissao = NFe2.getTipoEmissao();
        if (tpEmissao==null) tpEmissao="1"; //ainda não foi determinado, vamos pegar o normal
        String cNF = rst.getString("NF_ID");
        // Each number is prefixed with zeros and cut to its width by texto2NFe with ESQUERDA
        // truncation, which keeps the key length fixed so that setRetConsLote can read cNF at
        // characters 35 to 42.
        String chNFeAux = cUF
                + Uteis.dateFormate(dtEmissao,"yyMM")
                + Uteis.texto2NFe("00000000000000"+ Uteis.soNumeros(cnpj),14, Uteis.TipoTruncaFrase.ESQUERDA)
                + nfModelo
                + Uteis.texto2NFe("000"+nfNumSerie,3, Uteis.TipoTruncaFrase.ESQUERDA)
                + Uteis.texto2NFe("000000000"+numNota,9, Uteis.TipoTruncaFrase.ESQUERDA)
                + tpEmissao
                + Uteis.texto2NFe("00000000"+cNF,8, Uteis.TipoTruncaFrase.ESQUERDA);

        // Appends the modulo 11 check digit computed over the 43 characters.
        chNFeAux = chNFeAux + NFe2.calcDv(chNFeAux);
        String chNFe = rst.getString("NFchNFe");
        // Status code of the note, used to protect authorised keys.
        String cStat = (String) MsSql.readValorUnico(null,
                "SELECT DadCodigo FROM Dados WITH(NOLOCK) WHERE Dado_ID=?",
                new Object[]{rst.getInt("NFStatusProcessadoID")},0);
        // The stored key is replaced when it is missing, or when it differs (ignoring case) and
        // the note is not authorised (status 100). An authorised note keeps its stored key even if
        // the recalculated one differs, and that stored key is what is returned.
        if((chNFe==null && chNFeAux!=null)
                || (!chNFeAux.equalsIgnoreCase(chNFe)
                    &&(cStat==null || (cStat!=null && !cStat.equals("100"))))){

            chNFe = chNFeAux;
            String strSQL = "UPDATE NFs SET NFchNFe=?\n  WHERE NF_ID=?";
            if (!MsSql.executaSQL(null,strSQL,new Object[]{chNFe,nfId})) return null;
        }

        return chNFe;
    }

    /**
     * Modulo 11 check digit: from right to left, digits get weights 2, 3, ..., 9 and then 2 again.
     * A remainder of 0 or 1 gives 0, otherwise 11 minus the remainder. Example "123": 3×2 + 2×3 +
     * 1×4 = 16, 16 mod 11 = 5, so the digit is 6.
     */
    private static String calcDv(String chave) {
        byte nPeso = 2;
        int soma = 0;
        // A byte counter is enough for the 43-character key.
        for (byte i=(byte)chave.length(); i>0; i--) {
            if (nPeso > 9) nPeso = 2;
            soma += Integer.parseInt(chave.substring(i-1, i)) * nPeso;
            nPeso++;
        }

        int dv = soma % 11;
        if (dv <= 1) dv = 0;
        else dv = 11 - dv;
        return String.valueOf(dv);
    }

	/**
	 * Fills the identification group from the note row and branch settings. It also stores the
	 * finalidade and may write the access key through montaChaveNFe. A missing print type or
	 * environment is critical and returns null at once; other problems are recorded and give null
	 * at the end.
	 */
	private static TNFe.InfNFe.Ide getIde(ResultSet rst,
			TNFe.InfNFe infNFe, boolean preencheCampos) throws SQLException {
		TNFe.InfNFe.Ide ide = new TNFe.InfNFe.Ide();

		// código da uf (dois primeiros dígitos do código IBGE da cidade).
		String cUF = rst.getString("NFFiCodIBGECidade");
		if (cUF != null && !cUF.isEmpty()) {
			ide.setCUF(cUF.substring(0, 2));
		}
		if (ide.getCUF() == null) {
			armazenaErros("NF id=" + nfId
					+ ", código (IBGE) da uf não informado. (emitente)");
		}
		// código numérico sequencial, com 8 dígitos.
		String cNF = rst.getString("NF_ID");
		// NF_ID padded to 8 digits, the same value montaChaveNFe puts in the key; 1234 gives
		// "00001234".
		if (cNF != null) {
			cNF = Uteis.texto2NFe("000000000" + Uteis.soNumeros(cNF), 8,
					Uteis.TipoTruncaFrase.ESQUERDA);
			if (!cNF.isEmpty()) {
				ide.setCNF(cNF);
			}
		}
		if (ide.getCNF() == null) {
			armazenaErros("NF id=" + nfId + ", código númerico sequencial (NF_ID) não informado.");
		}
		// descrição da natureza da operação que gerou a NFe.
		String xNatOpe = rst.getString("NFNatOperacaoNota");
		if (xNatOpe != null) {
			xNatOpe = Uteis.texto2NFe(xNatOpe, 60);
			if (!xNatOpe.isEmpty()) {
				ide.setNatOp(xNatOpe);
			}
		}
		if (ide.getNatOp() == null) {
			armazenaErros("NF id=" + nfId
					+ ", descrição da natureza da operação não informado.");
		}
		// indicador da forma de pagamento - (0 - a vista; 1 - a prazo; 2 -
		// outros).
		Float indPag = rst.getFloat("NFPrazo");
		// A negative NFPrazo matches no branch and leaves indPag unset, with no error of its own.
		if (rst.wasNull()) {
			ide.setIndPag("2"); // outros.
		} else {
			if (indPag == 0) {
				ide.setIndPag("0"); // à vista.
			} else if (indPag > 0) {
				ide.setIndPag("1"); // a prazo.
			}
		}
		// modelo do documento fiscal.
		String nfModelo = rst.getString("NFModeloNota");
		// Here only an empty model defaults to 55 in homologation, while montaChaveNFe forces 55
		// there in every case.
		if (nfModelo == null || nfModelo.isEmpty()) {
			String ambiente = getAmbiente();
			if (ambiente != null && ambiente.equals("2")) // 1-produção;2-homologação.
			{
				nfModelo = "55"; // NFe.
			}
		}
		ide.setMod(nfModelo);
		if (ide.getMod() == null) {
			armazenaErros("NF id=" + nfId
					+ ", código do modelo do documento fiscal não informado.");
		}
		// série do documento fiscal.
		String nfNumSerie = rst.getString("NFSerieNota");
		if (nfNumSerie == null) {
			nfNumSerie = "1";
		}
		if (getTipoEmissao().equals("3") && !nfNumSerie.startsWith("9")) // scan.
		{
			// ex. série normal = 10, série scan = 910.
			nfNumSerie = String.valueOf(900 + Integer.valueOf(nfNumSerie));
		}
		ide.setSerie(nfNumSerie);
		if (ide.getSerie() == null) {
			armazenaErros("NF id=" + nfId
					+ ", série do documento fiscal não informada.");
		}
		// número do documento fiscal.
		String numNota = rst.getString("NFNumNota");
		// preencheCampos fills a missing number with 999999999 and, below, a missing emission date
		// with today.
		if ((numNota == null || numNota.isEmpty()) && preencheCampos) {
			numNota = "999999999";
		}
		if (numNota != null && !numNota.isEmpty()) {
			ide.setNNF(numNota);
		}
		if (ide.getNNF() == null) {
			armazenaErros("NF id=" + nfId
					+ ", número do documento fiscal não informado.");
		}
		// data de emissão dos documentos fiscais: formato AAAA-MM-DD (sem hora
		// e sem fuso horário).
		Date dataEmissao = rst.getDate("NFDataEmissao");
		// Without preencheCampos a missing date stays null and is reported.
		if (dataEmissao == null && preencheCampos) {
			dataEmissao = new Date();
		}
		if (dataEmissao != null) {
			ide.setDEmi(Uteis.dateFormate(dataEmissao, "yyyy-MM-dd"));
		}
		if (ide.getDEmi() == null) {
			armazenaErros("NF id=" + nfId
					+ ", data de emissão não informada.");
		}
		// data de saída, formato: AAAA-MM-DD.
		Date dataSaiEnt = rst.getDate("NFDataEntrega");
		// java.sql.Date.toString gives yyyy-MM-dd, the format dSaiEnt needs.
		if (dataSaiEnt != null) {
			ide.setDSaiEnt(dataSaiEnt.toString());
		}
		// campo tpnf - utilizar "0" para NF-e de entrada e "1" para NF-e de
		// saida.
		String tpNF = rst.getString("NFTipoNF");
		// "E" becomes 0 and "S" becomes 1; any other value is passed on unchanged.
		if (tpNF != null && !tpNF.isEmpty()) {
			if (tpNF.compareToIgnoreCase("E") == 0) {
				tpNF = "0";
			} else {
				if (tpNF.compareToIgnoreCase("S") == 0) {
					tpNF = "1";
				}
			}
			ide.setTpNF(tpNF);
		}
		if (ide.getTpNF() == null) {
			armazenaErros("NF id=" + nfId
					+ ", tipo (Entrada/Saída) de documento fiscal não informado.");
		}
		// código (IBGE) do município de ocorrência do fato gerador.
		String cMunFG = rst.getString("NFFiCodIBGECidade");
		if (cMunFG != null && !cMunFG.isEmpty()) {
			ide.setCMunFG(cMunFG);

		}
		if (ide.getCMunFG() == null) {
			armazenaErros("NF id=" + nfId
					+ ", código do município de ocorrência do fato gerador não informado. (icms)");
		}
		// preenchimento do(s) documento(s) referênciado(s).
		String query = "SELECT NF_ID, NFchNFe, NFNumNota, NFDataEmissao, NFFiCNPJ, NFsReferenciada TpNFReferenciada, NFModeloNota, NFnECF \n"
				+ "  FROM NFs WITH(NOLOCK) \n"
				+ "    INNER JOIN NFsReferenciadas WITH(NOLOCK) ON NF_ID=NFsRefNFReferenciadaID \n"
				+ "  WHERE NFsRefNFID=" + nfId + " \n";
		ResultSet rstTemp;
		// Referenced documents: type 0 by access key, type 1 as a model 01 paper note (issuer UF
		// code, yyMM, CNPJ falling back to the issuer's, series 0, number without leading zeros),
		// type 3 as a fiscal coupon. Any other type adds an empty NFref. erroArmazenado covers the
		// whole note, so once any error exists no further reference is attached.
		rstTemp = MsSql.openRecordset(null, query, null);
		while (rstTemp.next()) {
			// inicializações.
			TNFe.InfNFe.Ide.NFref nfRef = new TNFe.InfNFe.Ide.NFref();
			// nfId is joined into the query text; each row pairs the referenced note with its
			// reference type.
			String tpNFReferenciada = rstTemp.getString("TpNFReferenciada");
			// nfe referenciada.
			if (tpNFReferenciada.equals("0")) // 0 – Chave de acesso.
			{
				// chave de acesso da nfe.
				String refNFe = rstTemp.getString("NFchNFe");
				if (refNFe != null && !refNFe.isEmpty()) {
					nfRef.setRefNFe(refNFe);
				}
				if (nfRef.getRefNFe() == null) {
					armazenaErros("NF id=" + nfId
							+ ", chave de acesso não informada. (nota referenciada)");
				}
			}
			// nota referenciada.
			else if (tpNFReferenciada.equals("1")) {
				TNFe.InfNFe.Ide.NFref.RefNF refNF = new TNFe.InfNFe.Ide.NFref.RefNF();
				// código da uf.
				refNF.setCUF(NFe2.getCodigoUF(NFe2.getUfEmitente()));
				// data de emissão da nota referenciada (aamm).
				Date dtEmissao = rstTemp.getDate("NFDataEmissao");
				if (dtEmissao != null) {
					String aamm = Uteis.dateFormate(dtEmissao, "yyMM");
					refNF.setAAMM(aamm);
				}
				if (refNF.getAAMM() == null) {
					armazenaErros("NF id="
							+ nfId
							+ ", data de emissão não informada. (nota referenciada)");
				}
				// cnpj do emitente.
				String cnpj = rstTemp.getString("NFFiCNPJ");
				if (cnpj == null) {
					cnpj = NFe2.getCnpjEmitente();
				}
				if (cnpj != null) {
					cnpj = Uteis.soNumeros(cnpj);
					if (!cnpj.isEmpty()) {
						refNF.setCNPJ(cnpj);
					}
				}
				if (refNF.getCNPJ() == null) {
					armazenaErros("NF id="
							+ nfId
							+ ", cnpj(emitente) não informado. (nota referenciada)");
				}
				// modelo.
				refNF.setMod("01"); // 01 - modelo NF.
				// série.
				refNF.setSerie("0"); // série sempre 0 (zero).
				// número da nota, sem zeros à esquerda.
				String nNF = rstTemp.getString("NFNumNota");
				if (nNF != null && !nNF.isEmpty()) {
					// "^0*" strips leading zeros: "000123" becomes "123".
					Pattern pattern = Pattern.compile("^0*");
					Matcher matcherZeros = pattern.matcher(nNF);
					if (matcherZeros.find()) {
						nNF = matcherZeros.replaceAll(Matcher
								.quoteReplacement(""));
					}
					refNF.setNNF(nNF);
				}
				if (refNF.getNNF() == null) {
					armazenaErros("NF id="
							+ nfId
							+ ", número da nota não informado. (nota referenciada)");
				}
				// objeto (RefNF) referenciado.
				if (!erroArmazenado)
					nfRef.setRefNF(refNF);
			}
			// cupom fiscal referenciado.
			else if (tpNFReferenciada.equals("3")) {
				TNFe.InfNFe.Ide.NFref.RefECF refECF = new TNFe.InfNFe.Ide.NFref.RefECF();
				String modCupom = rstTemp.getString("NFModeloNota");
				if (modCupom != null && !modCupom.isEmpty()) {
					refECF.setMod(modCupom);
				}
				if (refECF.getMod() == null) {
					armazenaErros("NF id="
							+ nfId
							+ ", modelo do documento fiscal não informado. (cupom referenciado)");
				}
				String nECF = rstTemp.getString("NFnECF");
				if (nECF != null && !nECF.isEmpty()) {
					refECF.setNECF(nECF);
				}
				if (refECF.getNECF() == null) {
					armazenaErros("NF id="
							+ nfId
							+ ", número do ECF não informado. (cupom referenciado)");
				}
				String nCOO = rstTemp.getString("NFNumNota");
				if (nCOO != null && !nCOO.isEmpty()) {
					refECF.setNCOO(nCOO);
				}
				if (refECF.getNCOO() == null) {
					armazenaErros("NF id="
							+ nfId
							+ ", número do cupom não informado. (cupom referenciado)");
				}
				// objeto (RefECF) referenciado.
				if (!erroArmazenado)
					nfRef.setRefECF(refECF);
			}
			// objeto (nfref) referenciado.
			if (!erroArmazenado)
				ide.getNFref().add(nfRef);
		}
		// formato de impressão do DANFE.
		String tpImp = NFe2.getTipoImpressao();
		// getTipoImpressao has already shown its message, so this is treated as critical and the
		// build stops.
		ide.setTpImp(tpImp);
		if (ide.getTpImp() == null) {
			erroCritico = true;
			return null;
		}
		// forma de emissão da nota fiscal eletrônica (1 – Normal; 2 –
		// Contingência FS; 3 –Contingência SCAN; 4 – Contingência DPEC; 5 –
		// Contingência FSDA).
		String tpEmissao = NFe2.getTipoEmissao();
		if (tpEmissao == null)
			tpEmissao = "1"; // Normal.
		ide.setTpEmis(tpEmissao);
		if (ide.getTpEmis() == null
				|| (tpEmissao.compareTo("1") != 0
						&& tpEmissao.compareTo("2") != 0
						&& tpEmissao.compareTo("3") != 0
						&& tpEmissao.compareTo("4") != 0 && tpEmissao
						.compareTo("5") != 0)) {
			armazenaErros("NF id=" + nfId
					+ ", código da forma de emissão da NFe inválido.");
		}
		// chave de acesso da NFe gerada (cdv).
		String chNFe = montaChaveNFe(rst);
		// The Id is "NFe" plus the 44-digit key, 47 characters in all; anything shorter means a
		// bad key.
		if (chNFe == null) {
			armazenaErros("NF id=" + nfId
					+ ", código da chave de acesso, da NFe, inválido");
		} else {
			chNFe = "NFe" + chNFe;
			infNFe.setId(chNFe);
			if (infNFe.getId().length() < 47) {
				armazenaErros("NF id=" + nfId
						+ ", campo identificador da assinatura, da NFe, inválido.");
			}
			// dígito verificador da chave de acesso da NFe.
			ide.setCDV(Uteis.texto2NFe(chNFe, 1, Uteis.TipoTruncaFrase.ESQUERDA));
			if (ide.getCDV() == null) {
				armazenaErros("NF id=" + nfId
						+ ", dígito verificador da chave de acesso da NFe inválido.");
			}
		}
		// identificação do ambiente (1 – Produção; 2 – Homologação).
		String identAmbiente = NFe2.getAmbiente();
		ide.setTpAmb(identAmbiente);
		if (ide.getTpAmb() == null) {
			erroCritico = true;
			return null;
		}
		// finalidade de emissão da NFe (1 – NFe normal; 2 – NFe complementar; 3
		// – NFe de ajuste).
		String finNFe = rst.getString("NFFinalidade");
		if (finNFe == null)
			finNFe = "1"; // NFe normal.
		// Stores the note's finalidade in the static field that getInfNFe and getProduto read
		// afterwards. Missing means 1.
		NFe2.setFinalidade(finNFe);
		if (finNFe.compareTo("1") != 0 && finNFe.compareTo("2") != 0
				&& finNFe.compareTo("3") != 0) {
			armazenaErros("NF id=" + nfId
					+ ", código da finalidade de emissão, inválido. (NFe)");
		}
		ide.setFinNFe(finNFe);
		// processo de emissão da NFe (0 – Emissão de NFe com aplicativo do
		// contribuinte).
		ide.setProcEmi("0");
		// versão do processo de emissão (versão do sistema).
		ide.setVerProc(NFe2.getVersaoSistema());
		if (ide.getVerProc() == null)
			return null;

		// Any emission type other than normal requires the contingency date-time and reason from
		// the branch settings.
		if (!tpEmissao.equals("1")) {
			// data e hora da entrada em contingência.
			ide.setDhCont(NFe2.getDataHoraEntradaContingencia());
			if (ide.getDhCont() == null) {
				armazenaErros("NF id="
						+ nfId
						+ ", faltou informar a data e a hora da entrada em contingência. (NFe)");
			}
			// justificativa da entrada em contingência.
			ide.setXJust(NFe2.getJustificativaEntradaContingencia());
			if (ide.getXJust() == null) {
				armazenaErros("NF id="
						+ nfId
						+ ", faltou informar a justificativa da entrada em contingência. (NFe)");
			}
		}
		if (erroArmazenado)
			return null;
		return ide;
	}

	/**
	 * Builds the issuer group from the branch columns of the note row. CNPJ or CPF is chosen by
	 * digit count, 14 or 11. CNAE becomes mandatory once IM is present, and CRT must be 1, 2 or 3.
	 */
	private static TNFe.InfNFe.Emit getEmit(ResultSet rst) throws SQLException {
		TNFe.InfNFe.Emit emit = new TNFe.InfNFe.Emit();
		String cnpj_cpf = Uteis.soNumeros(rst.getString("NFFiCNPJ"));
		// wasNull refers to the getString above, so a NULL document skips the length test and is
		// caught by the next check.
		if (!rst.wasNull()) {
			if (cnpj_cpf.length() == 14) {
				emit.setCNPJ(cnpj_cpf);
			} else if (cnpj_cpf.length() == 11) {
				emit.setCPF(cnpj_cpf);
			} else {
				armazenaErros("NFe id="
						+ nfId
						+ " documento: "
						+ cnpj_cpf
						+ " inválido, deve ser informado com 14 dígitos para cnpj e 11 dígitos para cpf. (emitente)");
			}
		}
		if (emit.getCNPJ() == null && emit.getCPF() == null) {
			armazenaErros("NFe id=" + nfId
					+ " documento cnpj/cpf não informado. (emitente)");
		}
		String xNome = rst.getString("NFFiRazSocial");
		if (xNome != null) {
			xNome = Uteis.texto2NFe(xNome, 60);
			if (!xNome.isEmpty()) {
				emit.setXNome(xNome);
			}
		}
		if (emit.getXNome() == null) {
			armazenaErros("NFe id=" + nfId
					+ " nome/razão social não informado. (emitente)");
		}
		// endereço do emitente.
		TEnderEmi endereco = NFe2.getEmitEndereco(rst);
		if (endereco != null) {
			emit.setEnderEmit(endereco);
		}

		String ie = rst.getString("NFFiIE");
		if (ie != null) {
			// "isento", in any case, is kept as written; other values keep only digits, at most
			// 14. An empty result counts as missing.
			if (ie.compareToIgnoreCase("isento") != 0) {
				ie = Uteis.texto2NFe(Uteis.soNumeros(ie), 14);
			}
			if (!ie.isEmpty()) {
				emit.setIE(ie);
			}
		}
		if (emit.getIE() == null) {
			armazenaErros("NF id=" + nfId
					+ ", inscrição estadual não informada.");
		}
		// inscrição estadual, do substituto tributário, com até 14 caracteres
		// (apenas os dígitos).
		String ieST = rst.getString("NFInsEstSubstituto");
		if (ieST != null) {
			ieST = Uteis.texto2NFe(Uteis.soNumeros(ieST), 14);
			if (!ieST.isEmpty()) {
				emit.setIEST(ieST);
			}
		}
		// IM
		String im = rst.getString("NFFiIM");
		if (im != null && !im.isEmpty()) {
			emit.setIM(im);
		}
		// cnae fiscal.
		String cnae = rst.getString("NFFiCNAE");
		if (cnae != null && !cnae.isEmpty()) {
			emit.setCNAE(cnae);
		}
		// IM is optional, but when it is sent the CNAE must come with it.
		if (emit.getIM() != null && emit.getCNAE() == null) {
			armazenaErros("NF id=" + nfId + ", CNAE fiscal não informada.");
		}
		// código de regime tributário.
		String crt = getTipoRegimeTributario(false);
		// The regime is read silently from the branch settings, so only this message is shown when
		// it is missing.
		if (crt != null) {
			crt = Uteis.soNumeros(crt);
			if (!crt.isEmpty()) {
				emit.setCRT(crt);
			}
		}
		if (emit.getCRT() == null
				|| (crt.compareTo("1") != 0 && crt.compareTo("2") != 0 && crt
						.compareTo("3") != 0)) {
			armazenaErros("NF id=" + nfId
					+ ", código de regime tributário inválido. (emitente)");
		}
		if (erroArmazenado)
			return null;
		return emit;
	}

/**
 * Builds the issuer address and appends street, number, complement, district, IBGE city code, city
 * name and UF, without separators, to enderecoEmitente. Street, number, district, city code, city
 * name and UF are mandatory; CEP, country and phone are optional and cut to their limits.
 */
private static TEnderEmi getEmitEndereco(ResultSet rst) throws SQLException
    {
        String xLgr, nro, xCpl, xBairro, xMun, cPais, xPais, uf, fone, cep;
        
        TEnderEmi tEnderEmi = new TEnderEmi();
               
        xLgr = rst.getString("NFFiLogradouro");
        if (xLgr != null)
        {
            xLgr = Uteis.texto2NFe(xLgr, 60);
            if (!xLgr.isEmpty())
                tEnderEmi.setXLgr(xLgr);
        }
        if (tEnderEmi.getXLgr() == null)
        {
            NFe2.armazenaErros("NF id=" + nfId + ", logradouro não informado. (endereço do emitente)");            
        }
        else
        {
            // Assigned rather than appended, so this first field starts the comparison string
            // again.
            enderecoEmitente = tEnderEmi.getXLgr();
        }          
        nro = rst.getString("NFFiNumero");
        if (nro != null)
        {
            nro = Uteis.texto2NFe(nro, 14);
            if (!nro.isEmpty())
                tEnderEmi.setNro(nro);
        }
        if (tEnderEmi.getNro() == null)
        {
            NFe2.armazenaErros("NF id=" + nfId + ", número não informado. (endereço do emitente)");            
        }
        else
        {
            enderecoEmitente += tEnderEmi.getNro();
        }
        
        xCpl = rst.getString("NFFiComplemento");
        if (xCpl != null)
        {
            xCpl = Uteis.texto2NFe(xCpl, 60);
            if (!xCpl.isEmpty())
                tEnderEmi.setXCpl(xCpl);
        }
        if (tEnderEmi.getXCpl() != null)
        {
            enderecoEmitente += tEnderEmi.getXCpl();
        }
        
        xBairro = rst.getString("NFFiBairro");
        if (xBairro != null)
        {
            xBairro = Uteis.texto2NFe(xBairro, 60);
            if (!xBairro.isEmpty())
                tEnderEmi.setXBairro(xBairro);
        }
        if (tEnderEmi.getXBairro() == null)
        {
            NFe2.armazenaErros("NF id=" + nfId + ", bairro não informado. (endereço do emitente)");            
        }
        else
        {
            enderecoEmitente += tEnderEmi.getXBairro();
        }
        
        // Código do municipio
        String cMun = rst.getString("NFFiCodIBGECidade");
        if (cMun != null)
        {
            if (!cMun.isEmpty())
                tEnderEmi.setCMun(cMun);
        }
        
        if (tEnderEmi.getCMun() == null)
        {
            NFe2.armazenaErros("NF id=" + nfId + ", código IBGE, do município, não informado. (endereço do emitente)");            
        }
        else
        {
            enderecoEmitente += tEnderEmi.getCMun();
        }
        
        xMun = rst.getString("NFFiCidade");
        if (xMun != null)
        {
            xMun = Uteis.texto2NFe(xMun, 60);
            if (!xMun.isEmpty())
                tEnderEmi.setXMun(xMun);
        }
        if (tEnderEmi.getXMun() == null)
        {
            NFe2.armazenaErros("NF id=" + nfId + ", nome do município não informado. (endereço do emitente)");            
        }
        else
        {
            enderecoEmitente += tEnderEmi.getXMun();
        }
        
        
        uf = rst.getString("NFFiUF");
        if (uf != null)
        {
            if (!uf.isEmpty())
                tEnderEmi.setUF(getTUfEmi(uf, "endereço do emitente"));
        }
        
        
        // An error is added only when the column is empty; an unknown UF was already reported by
        // getTUfEmi.
        if (tEnderEmi.getUF() == null && (uf == null || uf.isEmpty()))
        {
            NFe2.armazenaErros("NF id=" + nfId + ", sigla da uf não informada. (endereço do emitente)");            
        }
        else
        {
            enderecoEmitente += tEnderEmi.getUF();
        }            
        
        cep = rst.getString("NFFiCep");
        if (cep != null)
        {
            cep = Uteis.texto2NFe(Uteis.soNumeros(cep), 8);
            if (!cep.isEmpty())
                tEnderEmi.setCEP(cep);
        }
        
        cPais = rst.getString("NFFiCPais");
        if (cPais != null)
        {
            if (!cPais.isEmpty())
                tEnderEmi.setCPais(cPais);
        }
        
        xPais = rst.getString("NFFiPais");
        if (xPais != null)
        {
            xPais = Uteis.texto2NFe(xPais, 60);
            if (!xPais.isEmpty())
                tEnderEmi.setXPais(xPais);
        }
        
        fone = rst.getString("NFFiFone");
        if (fone != null)
        {
            // The phone keeps only its digits, at most 14, cut from the left.
            fone = Uteis.texto2NFe(Uteis.soNumeros(fone), 14, Uteis.TipoTruncaFrase.ESQUERDA);
            if (!fone.isEmpty())
                tEnderEmi.setFone(fone);
        }
        
        if (erroArmazenado)
            return null;
        else
            return tEnderEmi;
    }    

    /**
     * Builds the recipient group. For UF "EX" (abroad) the CNPJ element is sent empty and no
     * document is checked; otherwise CNPJ or CPF is chosen by digit count.
     */
    private static TNFe.InfNFe.Dest getDest(ResultSet rst) throws SQLException
    {
        // Destinatário
        TNFe.InfNFe.Dest tnfDest = new TNFe.InfNFe.Dest();
        
        String cnpj_cpf;
        
        String uf = rst.getString("NFUF");
        // The UF column must be filled, as it is read directly here.
        if (uf.compareToIgnoreCase("ex") == 0) // Exterior 
        {
            tnfDest.setCNPJ("");
        }
        else
        {    
            cnpj_cpf = rst.getString("NFCNPJCPF");
            if (cnpj_cpf != null)
            {
               cnpj_cpf = Uteis.soNumeros(cnpj_cpf);
               if (!cnpj_cpf.isEmpty())
               {
                   if (cnpj_cpf.length() == 14)
                        tnfDest.setCNPJ(cnpj_cpf);
                   else if (cnpj_cpf.length() == 11)
                        tnfDest.setCPF(cnpj_cpf);        
                   else
                   {
                        NFe2.armazenaErros("NFe id=" + nfId + " documento: " + cnpj_cpf + " inválido, deve ser informado com 14 dígitos para cnpj e 11 dígitos para cpf. (destinatário)"); 
                   }
               }
            }
            // A document of the wrong length was already reported, so the "not informed" message
            // appears only when the column is empty.
            if (tnfDest.getCNPJ() == null && tnfDest.getCPF() == null && (cnpj_cpf == null || cnpj_cpf.isEmpty()))
                NFe2.armazenaErros("NFe id=" + nfId + " documento cnpj/cpf não informado. (destinatário)");                  
        }
        
        String xNome = rst.getString("NFRazSocial");
        if (xNome != null)
        {
            xNome = Uteis.texto2NFe(xNome, 60);
            if (!xNome.isEmpty())
                tnfDest.setXNome(xNome);
        }
        if (tnfDest.getXNome() == null)
        {
            NFe2.armazenaErros("NF id=" + nfId + ", nome/razão social não informada. (destinatário)");                  
        }
        
        // getDestEndereco also sets enderecoDestinatario and ufDestinatario for the builders that
        // run later.
        TEndereco tEnderDest = getDestEndereco(rst);
        if (tEnderDest != null)
            tnfDest.setEnderDest(tEnderDest);
        
        String ie;
        // A NULL IE is sent as an empty element. "isento" is kept as written; other values keep
        // only their digits (at most 14) and are upper-cased.
        ie = rst.getString("NFIERG");
        if (ie != null)
        {
            if (ie.compareToIgnoreCase("isento") != 0)
                ie = Uteis.texto2NFe(Uteis.soNumeros(ie), 14);

            if (!ie.isEmpty())
                ie= ie.toUpperCase();
            
        }
        else
            ie = "";

        tnfDest.setIE(ie);
        
        String isuf= rst.getString("NFCodSuframa");
        if (isuf != null)
        {
            isuf= Uteis.texto2NFe(isuf, 9);
            if (!isuf.isEmpty())
                tnfDest.setISUF(isuf); 
        }
        
        String email= rst.getString("NFEmail");
        if (email != null)
        {
            email= Uteis.texto2NFe(email, 60);
            if (!email.isEmpty())
                tnfDest.setEmail(email); 
        }
        
        if (erroArmazenado)
            return null;
        else
        {
            return tnfDest;        
        }
    }

/**
 * Same structure as getEmitEndereco, for the recipient: mandatory street, number, district, city
 * code, city name and UF, joined into enderecoDestinatario for getLocalEntrega. The raw UF is also
 * stored in ufDestinatario.
 */
private static TEndereco getDestEndereco(ResultSet rst) throws SQLException
    {
        // Reset first, so the joined string never carries text from the previous note.
        NFe2.enderecoDestinatario = "";
        
        String xLgr, nro, xCpl, xBairro, xMun, cPais, xPais, uf, fone, cep;
        
        TEndereco tEnderDest = new TEndereco();
               
        xLgr = rst.getString("NFLogradouro");
        if (xLgr != null)
        {
            xLgr = Uteis.texto2NFe(xLgr, 60);
            if (!xLgr.isEmpty())
                tEnderDest.setXLgr(xLgr);
        }
        if (tEnderDest.getXLgr() == null)
        {
            NFe2.armazenaErros("NF id=" + nfId + ", logradouro não informado. (endereço do destinatário)");            
        }
        else
        {
            NFe2.enderecoDestinatario = tEnderDest.getXLgr();
        }
        nro = rst.getString("NFNumero");
        if (nro != null)
        {
            // The number takes up to 60 characters here, against 14 for the issuer.
            nro = Uteis.texto2NFe(nro, 60);
            if (!nro.isEmpty())
                tEnderDest.setNro(nro);
        }
        if (tEnderDest.getNro() == null)
        {
            NFe2.armazenaErros("NF id=" + nfId + ", número não informado. (endereço do destinatário)");            
        }
        else
        {
            NFe2.enderecoDestinatario += tEnderDest.getNro();
        }
        
        
        xCpl = rst.getString("NFComplemento");
        if (xCpl != null)
        {
            xCpl = Uteis.texto2NFe(xCpl, 60);
            if (!xCpl.isEmpty())
                tEnderDest.setXCpl(xCpl);
        }
        if (tEnderDest.getXCpl() != null)
        {
            NFe2.enderecoDestinatario += tEnderDest.getXCpl();
        }
        
        
        xBairro = rst.getString("NFBairro");
        if (xBairro != null)
        {
            xBairro = Uteis.texto2NFe(xBairro, 60);
            if (!xBairro.isEmpty())
                tEnderDest.setXBairro(xBairro);
        }
        if (tEnderDest.getXBairro() == null)
        {
            NFe2.armazenaErros("NF id=" + nfId + ", bairro não informado. (endereço do destinatário)");            
        }
        else
        {
            NFe2.enderecoDestinatario += tEnderDest.getXBairro();
        }        
        
        // Código do municipio
        String cMun = rst.getString("NFCodIBGECidade");
        if (cMun != null)
        {
            if (!cMun.isEmpty())
                tEnderDest.setCMun(cMun);
        }
        
        if (tEnderDest.getCMun() == null)
        {
            NFe2.armazenaErros("NF id=" + nfId + ", código (IBGE) do município não informado. (endereço do destinatário)");            
        }
        else
        {
            NFe2.enderecoDestinatario += tEnderDest.getCMun();
        }
        
        xMun = rst.getString("NFCidade");
        if (xMun != null)
        {
            xMun = Uteis.texto2NFe(xMun, 60);
            if (!xMun.isEmpty())
                tEnderDest.setXMun(xMun);
        }
        if (tEnderDest.getXMun() == null)
        {
            NFe2.armazenaErros("NF id=" + nfId + ", nome do município não informado. (endereço do destinatário)");            
        }
        else
        {
            NFe2.enderecoDestinatario += tEnderDest.getXMun();
        }  
        
        uf = rst.getString("NFUF");
        if (uf != null)
        {
            if (!uf.isEmpty()) 
            {
                tEnderDest.setUF(getTUf(uf, "endereço do destinatário"));
            }
        }
        if (tEnderDest.getUF() == null && (uf == null || uf.isEmpty()))
        {
            NFe2.armazenaErros("NF id=" + nfId + ", sigla da uf não informada. (endereço do destinatário)");            
        }
        else
        {
            NFe2.enderecoDestinatario += tEnderDest.getUF();
        } 
        
        // Stored even when null or invalid; getProduto reads it for the NCM rule.
        setUfDestinatario(uf);
        
        cep = rst.getString("NFCep");
        if (cep != null)
        {
            cep = Uteis.texto2NFe(Uteis.soNumeros(cep), 8);
            if (!cep.isEmpty())
                tEnderDest.setCEP(cep);
        }
        
        cPais = rst.getString("NFCPais");
        if (cPais != null)
        {
            if (!cPais.isEmpty())
                tEnderDest.setCPais(cPais);
        }
        
        xPais = rst.getString("NFPais");
        if (xPais != null)
        {
            xPais = Uteis.texto2NFe(xPais, 60);
            if (!xPais.isEmpty())
                tEnderDest.setXPais(xPais);
        }
        
        fone = rst.getString("NFFone");
        if (fone != null)
        {
            fone = Uteis.texto2NFe(Uteis.soNumeros(fone), 14, Uteis.TipoTruncaFrase.ESQUERDA);
            if (!fone.isEmpty())
                tEnderDest.setFone(fone);
        }
        if (erroArmazenado)
            return null;
        else
            return tEnderDest;
    }

    /**
     * Builds the pickup place from the NFFiDep* columns. Problems are held in errosAux and
     * reported only when the group is used, that is, when the joined address is not empty and
     * differs from enderecoEmitente, ignoring case. Otherwise it returns null with no error, so a
     * pickup at the issuer's address adds nothing.
     */
    private static TLocal getLocalRetirada(ResultSet rst) throws SQLException      
    {
        TLocal tlocal = new TLocal();
        
        String cnpj_cpf;
        String xLgr, nro, xBairro, xMun, cMun, uf;
        ArrayList<String> errosAux = new ArrayList<String>();
        
        
        cnpj_cpf = rst.getString("NFFiDepCNPJ");
            if (cnpj_cpf != null)
            {
               cnpj_cpf = Uteis.soNumeros(cnpj_cpf);
               if (!cnpj_cpf.isEmpty())
               {
                   if (cnpj_cpf.length() == 14)
                        tlocal.setCNPJ(cnpj_cpf);
                   else if (cnpj_cpf.length() == 11)
                       tlocal.setCPF(cnpj_cpf);        
                   else
                       errosAux.add("NFe id=" + nfId + " documento: " + cnpj_cpf + " inválido, deve ser informado com 14 dígitos para cnpj ou 11 dígitos para cpf. (endereço do local de retirada)");                
               }
            }
            if (tlocal.getCNPJ() == null && tlocal.getCPF() == null)
            {
                errosAux.add("NFe id=" + nfId + " documento cnpj/cpf não informado. (endereço do local de retirada)");                                                
            }
        
        // Built in the issuer's field order so the comparison below is like for like.
        String endereco = "";
        
        // Se o local de retirada é diferente do endereço do emitente então preencher os dados para a TNFe
        xLgr = rst.getString("NFFiDepLogradouro");
        if (xLgr != null)
        {
            xLgr = Uteis.texto2NFe(xLgr, 60);
            if (!xLgr.isEmpty())
                tlocal.setXLgr(xLgr);
        }
        if (tlocal.getXLgr() == null)
            errosAux.add("logradouro não informado. (endereço do local de retirada)");                                
        else
            endereco = tlocal.getXLgr();
        
        nro = rst.getString("NFFiDepNumero");
        if (nro != null)
        {
            nro = Uteis.texto2NFe(nro, 60);
            if (!nro.isEmpty())
                tlocal.setNro(nro);
        }
        if (tlocal.getNro() == null)
            errosAux.add("número não informado. (endereço do local de retirada)");        
        else
            endereco += tlocal.getNro();
        
        xBairro = rst.getString("NFFiDepBairro");
        if (xBairro != null)
        {
            xBairro = Uteis.texto2NFe(xBairro, 60);
            if (!xBairro.isEmpty())
                tlocal.setXBairro(xBairro);
        }
        if (tlocal.getXBairro() == null)
            errosAux.add("bairro não informado. (endereço do local de retirada)");        
        else
            endereco += tlocal.getXBairro();
        
        
        cMun = rst.getString("NFFiDepCodIBGECidade");
        if (cMun != null)
        {
            if (!cMun.isEmpty())
                tlocal.setCMun(cMun);
        }
        if (tlocal.getCMun() == null)
            errosAux.add("código IBGE, do município, não informado. (endereço do local de retirada)");       
        else
            endereco += tlocal.getCMun();
        
        xMun = rst.getString("NFFiDepCidade");
        if (xMun != null)
        {
            xMun = Uteis.texto2NFe(xMun, 60);
            if (!xMun.isEmpty())
                tlocal.setXMun(xMun);
        }
        if (tlocal.getXMun() == null)
            errosAux.add("nome do município não informado. (endereço do local de retirada)");        
        else
            endereco += tlocal.getXMun();
        
        uf = rst.getString("NFFiDepUF");
        if (uf != null)
        {
            if (!uf.isEmpty()) 
            {
                tlocal.setUF(getTUf(uf, "endereço do local de retirada"));
            }
        }
        
        if (tlocal.getUF() == null && (uf == null || uf.isEmpty()))
            errosAux.add("sigla da uf não informada. (endereço do local de retirada)");        
        else
            endereco += tlocal.getUF();
        
        // Só incluir o grupo "local de retirada" (e gerar seus erros) quando informado e diferente do emitente
        if (!endereco.isEmpty() && endereco.compareToIgnoreCase(enderecoEmitente) != 0)
        {
            for(String erro : errosAux)
                NFe2.armazenaErros("NF id=" + nfId + ", " + erro );
            
            if (erroArmazenado)
                return null;
            else
                return tlocal;
        }
        return null;
    }

  /**
   * Builds the delivery place from the NFDep* columns, with the same hold-back rule as the pickup
   * place, but compared against enderecoDestinatario. Unlike the pickup place, the complement is
   * part of the joined string here, as it is in enderecoDestinatario.
   */
  private static TLocal getLocalEntrega(ResultSet rst) throws SQLException{
    TLocal local=new TLocal();
    ArrayList<String> errosAux=new ArrayList<String>();
    
    String cnpj_cpf;
    cnpj_cpf=rst.getString("NFDepCNPJ");
    if(cnpj_cpf!=null){
      cnpj_cpf=Uteis.soNumeros(cnpj_cpf);
      if(!cnpj_cpf.isEmpty()){
        if(cnpj_cpf.length()==14)
          local.setCNPJ(cnpj_cpf);
        else{
          if(cnpj_cpf.length()==11)
            local.setCPF(cnpj_cpf);
          else
            errosAux.add("NFe id="+nfId+" documento: "+cnpj_cpf+" inválido, deve ser informado com 14 dígitos para cnpj ou 11 dígitos para cpf. "+"(endereço do local de entrega)");
        }
      }
    }
    // The document message is held back like the others, so a missing document alone does not stop
    // a note whose delivery address matches the recipient's.
    if(local.getCNPJ()==null && local.getCPF()==null)
      errosAux.add("NFe id="+nfId+" documento cnpj/cpf não informado. "+"(endereço do local de entrega)");
    
    String endereco="";
    String xLgr;
    xLgr=rst.getString("NFDepLogradouro");
    if(xLgr!=null){
      xLgr=Uteis.texto2NFe(xLgr,60);
      if(!xLgr.isEmpty())
        local.setXLgr(xLgr);
    }
    if(local.getXLgr()==null)
      errosAux.add("logradouro não informado. "+"(endereço do local de entrega)");
    else
      endereco=local.getXLgr();
    
    String nro;
    nro=rst.getString("NFDepNumero");
    if(nro!=null){
      nro=Uteis.texto2NFe(nro,60);
      if(!nro.isEmpty())
        local.setNro(nro);
    }
    if(local.getNro()==null)
      errosAux.add("número não informado. "+"(endereço do local de entrega)");
    else
      endereco+=local.getNro();
    
    String xCpl;
    xCpl=rst.getString("NFDepComplemento");
    if(xCpl!=null){
      xCpl=Uteis.texto2NFe(xCpl,60);
      if(!xCpl.isEmpty())
        local.setXCpl(xCpl);
    }
    if(local.getXCpl()!=null)
      endereco+=local.getXCpl();
    
    String xBairro;
    xBairro=rst.getString("NFDepBairro");
    if(xBairro!=null){
      xBairro=Uteis.texto2NFe(xBairro,60);
      if(!xBairro.isEmpty())
        local.setXBairro(xBairro);
    }
    if(local.getXBairro()==null)
      errosAux.add("bairro não informado. "+"(endereço do local de entrega)");
    else
      endereco+=local.getXBairro();
    
    String cMun;
    cMun=rst.getString("NFDepCodIBGECidade");
    if(cMun!=null && !cMun.isEmpty())
      local.setCMun(cMun);
    if(local.getCMun()==null)
      errosAux.add("código IBGE, do município. não informado, "+"(endereço do local de entrega)");
    else
      endereco+=local.getCMun();
    
    String xMun;
    xMun=rst.getString("NFDepCidade");
    if(xMun!=null){
      xMun=Uteis.texto2NFe(xMun,60);
      if(!xMun.isEmpty())
        local.setXMun(xMun);
    }
    if(local.getXMun()==null)
      errosAux.add("nome do município. não informado, "+"(endereço do local de entrega)");
    else
      endereco+=local.getXMun();

    String uf;
    uf=rst.getString("NFDepUF");
    if(uf!=null && !uf.isEmpty())
      local.setUF(getTUf(uf,"endereço do local de entrega"));
    if(local.getUF()==null && (uf==null || uf.isEmpty()))
      errosAux.add("sigla da uf, não informada. "+"(endereço do local de entrega)");
    else
      endereco+=local.getUF();

    //o local de entrega so e informado quando difere do endereco do destinatario
    if(!endereco.isEmpty() && endereco.compareToIgnoreCase(enderecoDestinatario)!=0){
      for(String erro:errosAux){
        armazenaErros("NF id="+nfId+", "+erro);
      }
      if(erroArmazenado)
        return null;
      return local;
    }
    return null;
  }

  //DET/DADOS DOS PRODUTOS E SERVIÇOS DA NF-E
  private static TNFe.InfNFe.Det getDet(ResultSet rst,int item) throws SQLException{
    // Builds one item: the product group, the tax groups and up to 500 characters of extra item
    // text. item is the 1-based position sent as nItem. erroArmazenado covers the whole note, so
    // after any earlier error every later item is null too.
    TNFe.InfNFe.Det det=new TNFe.InfNFe.Det();
    det.setNItem(String.valueOf(item));
    
    //PROD(I01)
    TNFe.InfNFe.Det.Prod prod=getProduto(rst);
    if(prod!=null)
      det.setProd(prod);
    
    //IMPOSTO(M01)
    TNFe.InfNFe.Det.Imposto imposto=getImposto(rst);
    if(imposto!=null)
      det.setImposto(imposto);
    
    //INFADPROD(V01)
    String infAdProd;
    // Extra item text is optional and cut to 500 characters.
    infAdProd=rst.getString("NFsItemDadosAdicionais");
    if(infAdProd!=null){
      infAdProd=Uteis.texto2NFe(infAdProd,500);
      if(!infAdProd.isEmpty())
        det.setInfAdProd(infAdProd);
    }

    if(erroArmazenado)
      return null;
    
    return det;
  }

  //PROD(I01)/DADOS DOS PRODUTOS E SERVIÇOS DA NF-E
  private static TNFe.InfNFe.Det.Prod getProduto(ResultSet rst) throws SQLException{
    // Builds the product group from an item row and sets tipoCFOP from the first CFOP digit.
    // Quantities (4 decimals) and values (2 decimals) are mandatory and may be zero only in a
    // complementary note (finalidade 2). Freight, insurance and other costs are sent only when
    // they are not zero.
    TNFe.InfNFe.Det.Prod prod=new TNFe.InfNFe.Det.Prod();
    
    String cfop;
    cfop=rst.getString("NFsItemCodCFOP");
    // First digit: 3 import, 1 or 5 within the state, 2 or 6 between states, 7 export. Any other
    // digit leaves tipoCFOP as the previous item set it.
    if(cfop!=null){
      if(cfop.startsWith("3"))
        tipoCFOP=TipoCFOP.Importacao;
      else if(cfop.startsWith("1") || cfop.startsWith("5"))
        tipoCFOP=TipoCFOP.Estadual;
      else if(cfop.startsWith("2") || cfop.startsWith("6"))
        tipoCFOP=TipoCFOP.InterEstadual;
      else if(cfop.startsWith("7"))
        tipoCFOP=TipoCFOP.Exportacao;
    }

    //CPROD(I02)/CODIGO DE PRODUTO OU SERVICO
    String cProd;
    cProd=rst.getString("codProdutoServico");
    // With no product code, "CFOP" followed by the CFOP is used, e.g. "CFOP5102".
    if(cProd==null)
      cProd="CFOP"+cfop;
    if(cProd!=null && !cProd.isEmpty())
      prod.setCProd(cProd);
    if(prod.getCProd()==null)
      armazenaErros("NF id="+nfId+", código não informado. "+"(produto ou serviço)");
    
    //CEAN(I03)/CODIGO EAN COMERCIAL
    String cEAN;
    cEAN=rst.getString("EAN");
    // The EAN is left-padded with zeros to 13 digits ("7891234" becomes "0000007891234"). A NULL
    // or non-numeric value is sent as an empty code.
    if(!rst.wasNull()){
      cEAN="00000000000000"+cEAN;
      cEAN=cEAN.substring(cEAN.length()-13);
    }
    if(cEAN==null || !Pattern.matches("[0-9]*",cEAN))
      cEAN="";
    prod.setCEAN(cEAN);
    
    //XPROD(I04)/DESCRICAO DO PRODUTO OU SERVICO
    String xProd;
    xProd=rst.getString("NFsItemModelo");
    if(xProd!=null){
      xProd=Uteis.texto2NFe(xProd,120);
      if(!xProd.isEmpty())
        prod.setXProd(xProd);
    }
    if(prod.getXProd()==null)
      armazenaErros("NF id="+nfId+", descrição não informada. "+"(produto ou serviço)");

    //NCM(I05)/CODIGO NCM
    String ncm;
    ncm=Uteis.soNumeros(rst.getString("NFsItemNCM"));
    Boolean modServico;
    // Service items send NCM "99" and no EXTIPI.
    modServico=rst.<Boolean>getBoolean("NFsItemServico");

    String cstIPI;
    cstIPI=rst.getString("NFsItemCSTIPI");
    String ufDest;
    ufDest=getUfDestinatario();

    // The service flag is read as a primitive boolean, so NULL counts as a product.
    if(modServico){
      ncm="99";
    }
    else{
      // For destinations other than "EX", IPI CST 03 or 53 shortens the NCM through
      // Uteis.soNumeros with width 2 and right-side truncation.
      if(!ufDest.equalsIgnoreCase("ex") && cstIPI!=null){
        if(cstIPI.equals("03") || cstIPI.equals("53")){
          ncm=Uteis.soNumeros(ncm,2,Uteis.TipoTruncaFrase.DIREITA);
        }
      }
    }
    
    if(ncm!=null && !ncm.isEmpty())
      prod.setNCM(ncm);
    if(prod.getNCM()==null)
      armazenaErros("NF id="+nfId+", código ncm não informado. "+"(produto ou serviço)");

    //EXTIPI(I06)/SE PREENCHIMENTO DE EXIPI
    if(!modServico){
      String exTIPI;
      exTIPI=rst.getString("codExIPI");
      if(!rst.wasNull())
        prod.setEXTIPI(exTIPI);
    }

    //CFOP(I08)/CODIGO FISCAL DE OPERACOES E PRESTACOES
    if(cfop!=null && !cfop.isEmpty())
      prod.setCFOP(cfop);
    if(prod.getCFOP()==null)
      armazenaErros("NF id="+nfId+" item id="+nfItemId+", código fiscal de operações e prestações"+", não informado. "+"(produto ou serviço)");

    //UCOM(I09)/UNIDADE DE COMERCIALIZACAO
    String uCom;
    uCom=rst.getString("NFsItemUnidade");
    if(uCom!=null){
      uCom=Uteis.texto2NFe(uCom,6);
      if(!uCom.isEmpty())
        prod.setUCom(uCom);
    }
    if(prod.getUCom()==null)
      armazenaErros("NF id="+nfId+" item id="+nfItemId+", sigla da unidade de comercialização, não informada"+". "+"(produto ou serviço)");

    //QCOM(I10)/QUANTIDADE COMERCIAL
    String qCom;
    qCom=Uteis.decimalFormate(rst.getDouble("NFsItemQuant"),4);
    // "0.0000" counts as missing unless finalidade is 2; the same rule applies to the unit value,
    // total and taxable quantity below.
    if(!rst.wasNull() && (!qCom.equals("0.0000") || getFinalidade().equals("2"))){
      prod.setQCom(qCom);
    }
    if(prod.getQCom()==null)
      armazenaErros("NF id="+nfId+" item id="+nfItemId+", quantidade de comercialização, não informada. "+"(produto ou serviço)");

    //VUNCOM(I10A)/VALOR UNITARIO DE COMERCIALIZACAO
    String vUnCom;
    vUnCom=Uteis.decimalFormate(rst.getDouble("NFsItemValUnit"),4);
    if(!rst.wasNull() && (!vUnCom.equals("0.0000") || getFinalidade().equals("2")))
      prod.setVUnCom(vUnCom);
    if(prod.getVUnCom()==null)
      armazenaErros("NF id="+nfId+" item id="+nfItemId+", valor unitário de comercialização, não informado. "+"(produto ou serviço)");

    //VPROD(I11)/VALOR TOTAL BRUTO DOS PRODUTOS OU SERVICOS
    String vProd;
    vProd=Uteis.decimalFormate(rst.getDouble("NFsItemTotalUnit"),2);
    if(!rst.wasNull() && (!vProd.equals("0.00") || getFinalidade().equals("2")))
      prod.setVProd(vProd);
    if(prod.getVProd()==null)
      armazenaErros("NF id="+nfId+" item id="+nfItemId+", valor total bruto"+", não informado. "+"(produto ou serviço)");

    //CEANTRIB(I12)/GTIN (CÓDIGO DE BARRAS) DA UNIDADE TRIBUTÁVEL
    String cEANTrib;
    // Same padding rule as cEAN, with an empty column treated like NULL.
    cEANTrib=rst.getString("EAN");
    if(cEANTrib!=null && !cEANTrib.isEmpty()){
      cEANTrib="00000000000000"+cEANTrib;
      cEANTrib=cEANTrib.substring(cEANTrib.length()-13);
    }
    if(cEANTrib==null || !Pattern.matches("[0-9]*",cEANTrib))
      cEANTrib="";
    prod.setCEANTrib(cEANTrib);

    //UTRIB(I14)/UNIDADE TRIBUTAVEL
    String uTrib;
    uTrib=rst.getString("NFsItemUnidade");
    if(uTrib!=null){
      uTrib=Uteis.texto2NFe(uTrib,6);
      if(!uTrib.isEmpty())
        prod.setUTrib(uTrib);
    }
    if(prod.getUTrib()==null)
      armazenaErros("NF id="+nfId+" item id="+nfItemId+", sigla da unidade para tributação, não informada"+". "+"(produto ou serviço)");

    //QTRIB(I15)/QUANTIDADE TRIBUTAVEL
    String qTrib;
    qTrib=Uteis.decimalFormate(rst.getDouble("NFsItemQuant"),4);
    if(!rst.wasNull() && (!qTrib.equals("0.0000") || getFinalidade().equals("2")))
      prod.setQTrib(qTrib);
    if(prod.getQTrib()==null)
      armazenaErros("NF id="+nfId+" item id="+nfItemId+", quantidade para tributação, não informada"+". "+"(produto ou serviço)");

    //VUNTRIB(I16)/VALOR UNITARIO DE TRIBUTACAO
    String vUnTrib;
    vUnTrib=Uteis.decimalFormate(rst.getDouble("NFsItemValUnit"),4);
    if(!rst.wasNull() && (!vUnTrib.equals("0.0000") || getFinalidade().equals("2")))
      prod.setVUnTrib(vUnTrib);
    if(prod.getVUnTrib()==null)
      armazenaErros("NF id="+nfId+" item id="+nfItemId+", valor unitário para tributação, não informado. "+"(produto ou serviço)");

    //VFRETE(I17)/VALOR TOTAL DO FRETE
    String vFrete;
    vFrete=Uteis.decimalFormate(rst.getDouble("NFsItemFrete"),2);
    if(!rst.wasNull() && !vFrete.equals("0.00"))
      prod.setVFrete(vFrete);

    //VSEG(I17A)/VALOR TOTAL DO SEGURO
    String vSeg;
    vSeg=Uteis.decimalFormate(rst.getDouble("NFsItemSeguro"),2);
    if(!rst.wasNull() && !vSeg.equals("0.00"))
      prod.setVSeg(vSeg);

    //VDESC(I18)/VALOR DO DESCONTO
    Double vDesconto;
    // Only a negative NFsItemTotalAcrDesc becomes a discount; a positive value (a surcharge) adds
    // nothing here.
    vDesconto=rst.<Double>getDouble("NFsItemTotalAcrDesc");
    if(!rst.wasNull() && vDesconto!=0){
      if(vDesconto<0){//Se o valor de desconto vier NEGATIVO inverter pra POSITIVO e considerar na NF-e
        vDesconto*=-1;
        String vDesc;
        vDesc=Uteis.decimalFormate(vDesconto,2);
        prod.setVDesc(vDesc);
      }
    }
    
    //VOUTRO(I19)/OUTRAS DESPESAS ACESSORIAS
    String vOutro;
    vOutro=Uteis.decimalFormate(rst.getDouble("NFsItemOD"),2);
    if(!rst.wasNull() && !vOutro.equals("0.00"))
      prod.setVOutro(vOutro);
    
    //INDTOT/INDICA SE O ITEM COMPOE O VALOR TOTAL DA NOTA
    String indTot;
    // Every item counts toward the note total.
    indTot="1";
    prod.setIndTot(indTot);
    if(prod.getIndTot()==null)
      armazenaErros("NF id="+nfId+" item id="+nfItemId+", campo que indica se o item compõe o total da nota"+", não informado. "+"(produto ou serviço)");

    String query;
    ResultSet rstTemp;
    int adicaoId;
    // The item's DI addition id. Each matching DI row of this note produces one DI carrying a
    // single addition taken from the item's own columns.
    adicaoId=rst.<Integer>getInt("NFsItemNFsDIsAdicaoID");

    query=""
        +"SELECT * \n"
        +"  FROM NFsDIs WITH(NOLOCK) \n"
        +"    INNER JOIN NFsDIsAdicaos WITH(NOLOCK) ON NFsDI_ID=NFDANFsDIID \n"
        +" WHERE NFDNFID="+nfId+"\n"
        +"   AND NFsDIsAdicao_ID="+adicaoId;
    rstTemp=MsSql.openRecordset(null,query,null);
    // nfId and the addition id are joined into the query text. A NULL addition id reads as 0,
    // which normally matches no row and adds no DI.
    while(rstTemp.next()){
      //DI(I24)/DECLARACAO DE IMPORTACAO
      TNFe.InfNFe.Det.Prod.DI di=getDI(rstTemp);
      if(di!=null){
        prod.getDI().add(di);
        //ADI(I25)/ADICOES
        TNFe.InfNFe.Det.Prod.DI.Adi adi=new TNFe.InfNFe.Det.Prod.DI.Adi();

        //NADICAO(I26)/NUMERO DA ADICAO
        String nAdicao;
        // The addition number, sequence and manufacturer come from the item row (rst), not from
        // the DI row.
        nAdicao=rst.getString("NFsItemNumAdicao");
        if(nAdicao!=null && !nAdicao.isEmpty())
          adi.setNAdicao(nAdicao);
        if(adi.getNAdicao()==null)
          armazenaErros("NF id="+nfId+" item id="+nfItemId+", número da adição, não informado"+". "+"(declaração de importação)");

        //NSEQADIC(I27)/NUMERO SEQUENCIAL DO ITEM DENTRO DA ADICAO
        String nSeqAdic;
        nSeqAdic=rst.getString("NFsItemNumSeqAdicao");
        if(nSeqAdic!=null && !nSeqAdic.isEmpty())
          adi.setNSeqAdic(nSeqAdic);
        if(adi.getNSeqAdic()==null)
          armazenaErros("NF id="+nfId+" item id="+nfItemId+", número sequencial do item dentro da adição, não informado. "+"(declaração de importação)");

        //CFABRICANTE(I28)/CODIGO DO FABRICANTE ESTRANGEIRO
        String cFabricante;
        cFabricante=rst.getString("NFsItemFabricanteID");
        if(cFabricante!=null && !cFabricante.isEmpty())
          adi.setCFabricante(cFabricante);
        if(adi.getCFabricante()==null)
          armazenaErros("NF id="+nfId+" item id="+nfItemId+", código do fabricante estrangeiro"+", não informado. "+"(declaração de importação)");

        // The addition is attached only when all three parts are present; any missing one is also
        // recorded as an error.
        if(adi.getNAdicao()!=null && adi.getNSeqAdic()!=null && adi.getCFabricante()!=null)
          di.getAdi().add(adi);
      }
    }
    
    if(erroArmazenado)
      return null;
    
    return prod;
  }  

    private static TNFe.InfNFe.Det.Prod.DI getDI(ResultSet rst) throws SQLException {
        // Builds a DI from an NFsDIs row: number, registration date, clearance place (up to 60
        // characters), clearance UF, clearance date and exporter code are all mandatory.
        TNFe.InfNFe.Det.Prod.DI di = new TNFe.InfNFe.Det.Prod.DI();

        String nDI = rst.getString("NFDNumDocumento");
        if (nDI != null) if (!nDI.isEmpty()) di.setNDI(nDI);
        if (di.getNDI() == null) {
            armazenaErros("NF id=" + nfId + " item id=" + nfItemId +
                ", número do documento de importação, DI/DSI/DA não informado. (declaração de importação)");
        }

        Date dDI = rst.getDate("NFDDataDocumento");
        if (dDI != null) di.setDDI(dDI.toString());
        if (di.getDDI() == null) {
            armazenaErros("NF id=" + nfId + " item id=" + nfItemId +
                ", data de registro da DI/DSI/DA, não informada. (declaração de importação)");
        }

        String xLocDesemb = rst.getString("NFDLocalDesembaraco");
        if (xLocDesemb != null) {
            xLocDesemb = Uteis.texto2NFe(xLocDesemb, 60);
            if (!xLocDesemb.isEmpty()) di.setXLocDesemb(xLocDesemb);
        }
        if (di.getXLocDesemb() == null) {
            armazenaErros("NF id=" + nfId + " item id=" + nfItemId +
                ", local de desembaraço, não informado. (declaração de importação)");
        }

        String ufDesemb = rst.getString("NFDUFDesembaraco");
        // Same UF rule as the addresses: an empty column is reported here, an unknown UF by
        // getTUfEmi.
        if (ufDesemb != null) if (!ufDesemb.isEmpty()) di.setUFDesemb(getTUfEmi(ufDesemb, "declaração de importação"));
        if (di.getUFDesemb() == null && (ufDesemb == null || ufDesemb.isEmpty())) {
            armazenaErros("NF id=" + nfId + " item id=" + nfItemId +
                ", sigla da UF onde ocorreu o desembaraço aduaneiro, não informada. (declaração de importação)");
        }

        Date dDesemb = rst.getDate("NFDDataDesembaraco");
        if (dDesemb != null) di.setDDesemb(dDesemb.toString());
        if (di.getDDesemb() == null) {
            armazenaErros("NF id=" + nfId + " item id=" + nfItemId +
                ", data do desembaraço aduaneiro, não informada. (declaração de importação)");
        }

        String cExportador = rst.getString("NFDExportadorID");
        if (cExportador != null) if (!cExportador.isEmpty()) di.setCExportador(cExportador);
        if (di.getCExportador() == null) {
            armazenaErros("NF id=" + nfId + " item id=" + nfItemId +
                ", código do exportador, não informado. (declaração de importação)");
        }

        if (erroArmazenado) return null;

        return di;
    }

    private static TNFe.InfNFe.Det.Imposto getImposto(ResultSet rst) throws SQLException {
        // Goods items carry ICMS, IPI and, when the note's NFII is not zero, import tax; service
        // items carry ISSQN instead. PIS and COFINS go on every item. Returns null when no group
        // came out.
        TNFe.InfNFe.Det.Imposto imposto = new TNFe.InfNFe.Det.Imposto();        
        
        if (!rst.getBoolean("NFsItemServico")) {
            // ICMS
            TNFe.InfNFe.Det.Imposto.ICMS icms = getIcms(rst);
            if (icms != null) imposto.setICMS(icms);

            // IPI
            TNFe.InfNFe.Det.Imposto.IPI ipi = getIpi(rst);
            if (ipi != null) imposto.setIPI(ipi);

            // Imposto de importação
            Double vII = rst.getDouble("NFII");
            // NFII is the note-level import tax from the joined NFs row. NULL reads as 0 and skips
            // the group.
            if (vII != 0) {
                TNFe.InfNFe.Det.Imposto.II ii = getII(rst);
                if (ii != null) imposto.setII(ii);
            }
        }

        // PIS
        TNFe.InfNFe.Det.Imposto.PIS pis = getPis(rst);
        if (pis != null) imposto.setPIS(pis);

        // COFINS
        TNFe.InfNFe.Det.Imposto.COFINS confins = getCofins(rst);
        if (confins != null) imposto.setCOFINS(confins);

        // The flag is read again, so a service item gets ISSQN after its PIS and COFINS.
        if (rst.getBoolean("NFsItemServico")) {
            // ISSQN
            TNFe.InfNFe.Det.Imposto.ISSQN issqn = getIssqn(rst);
            if (issqn != null) imposto.setISSQN(issqn);
        }

        // A PIS or COFINS problem records an error and drops the note anyway; this check only
        // turns an item with no tax group into null.
        if (imposto.getICMS() == null && imposto.getIPI() == null &&
        imposto.getPIS() == null && imposto.getPISST() == null &&
        imposto.getCOFINS() == null && imposto.getCOFINSST() == null &&
        imposto.getII() == null && imposto.getISSQN() == null) return null;
        
        return imposto;
    }

    private static TNFe.InfNFe.Det.Imposto.ICMS getIcms(ResultSet rst) throws SQLException {
        // Picks the ICMS group from the stored code. Three characters mean origin digit plus
        // two-digit CST ("020" is origin 0, CST 20); four mean origin plus CSOSN ("0101" is origin
        // 0, CSOSN 101). CST 40, 41 and 50 share ICMS40; CSOSN 102, 103, 300 and 400 share
        // ICMSSN102; 202 and 203 share ICMSSN202.
        TNFe.InfNFe.Det.Imposto.ICMS icms = new TNFe.InfNFe.Det.Imposto.ICMS();

        String cst = rst.getString("NFsItemCST");
        // A NULL code, or a length other than 3 or 4, is an error and gives null.
        if (rst.wasNull()) {
            armazenaErros("NF id=" + nfId + " item id=" + nfItemId +
                ", código de situação tributária, vazio. (icms)");
            return null;
        } else if (cst.length() == 3) {
            if (cst.substring(1, 3).compareTo("00") == 0) {
                TNFe.InfNFe.Det.Imposto.ICMS.ICMS00 ICMS00 = getIcms00(rst, cst);
                if (ICMS00 != null) icms.setICMS00(ICMS00);
            } else if (cst.substring(1, 3).compareTo("10") == 0) {
                TNFe.InfNFe.Det.Imposto.ICMS.ICMS10 ICMS10 = getIcms10(rst, cst);
                if (ICMS10 != null) icms.setICMS10(ICMS10);
            } else if (cst.substring(1, 3).compareTo("20") == 0) {
                TNFe.InfNFe.Det.Imposto.ICMS.ICMS20 ICMS20 = getIcms20(rst, cst);
                if (ICMS20 != null) icms.setICMS20(ICMS20);
            } else if (cst.substring(1, 3).compareTo("30") == 0) {
                TNFe.InfNFe.Det.Imposto.ICMS.ICMS30 ICMS30 = getIcms30(rst, cst);
                if (ICMS30 != null) icms.setICMS30(ICMS30);
            } else if (cst.substring(1, 3).compareTo("40") == 0 ||
                    cst.substring(1, 3).compareTo("41") == 0 ||
                    cst.substring(1, 3).compareTo("50") == 0) {
                TNFe.InfNFe.Det.Imposto.ICMS.ICMS40 ICMS40 = getIcms40(rst, cst);
                if (ICMS40 != null) icms.setICMS40(ICMS40);
            } else if (cst.substring(1, 3).compareTo("51") == 0) {
                TNFe.InfNFe.Det.Imposto.ICMS.ICMS51 ICMS51 = getIcms51(rst, cst);
                if (ICMS51 != null) icms.setICMS51(ICMS51);
            } else if (cst.substring(1, 3).compareTo("60") == 0) {
                TNFe.InfNFe.Det.Imposto.ICMS.ICMS60 ICMS60 = getIcms60(rst, cst);
                if (ICMS60 != null) icms.setICMS60(ICMS60);
            } else if (cst.substring(1, 3).compareTo("70") == 0) {
                TNFe.InfNFe.Det.Imposto.ICMS.ICMS70 ICMS70 = getIcms70(rst, cst);
                if (ICMS70 != null) icms.setICMS70(ICMS70);
            } else if (cst.substring(1, 3).compareTo("90") == 0) {
                TNFe.InfNFe.Det.Imposto.ICMS.ICMS90 ICMS90 = getIcms90(rst, cst);
                if (ICMS90 != null) icms.setICMS90(ICMS90);
            } else if (cst.substring(1, 3).compareTo("??") != 0 &&
                       cst.substring(1, 3).compareTo("??") == 0) {
                TNFe.InfNFe.Det.Imposto.ICMS.ICMSST ICMSST = getIcmsST(rst, cst);
                if (ICMSST != null) {
                    icms.setICMSST(ICMSST);
                } else {
                    armazenaErros("NF id=" + nfId + " item id=" + nfItemId +
                        ", código de situação tributária inválido. (icms)");
                    return null;
                }
            }
        } else if (cst.length() == 4) {
            if (cst.substring(1, 4).compareTo("101") == 0) {
                TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN101 ICMSSN101 = getIcmsSN101(rst, cst);
                if (ICMSSN101 != null) icms.setICMSSN101(ICMSSN101);
            } else if (cst.substring(1, 4).compareTo("102") == 0 ||
                       cst.substring(1, 4).compareTo("103") == 0 ||
                       cst.substring(1, 4).compareTo("300") == 0 ||
                       cst.substring(1, 4).compareTo("400") == 0) {
                TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN102 ICMSSN102 = getIcmsSN102(rst, cst);
                if (ICMSSN102 != null) icms.setICMSSN102(ICMSSN102);
            } else if (cst.substring(1, 4).compareTo("201") == 0) {
                TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN201 ICMSSN201 = getIcmsSN201(rst, cst);
                if (ICMSSN201 != null) icms.setICMSSN201(ICMSSN201);
            } else if (cst.substring(1, 4).compareTo("202") == 0 ||
                       cst.substring(1, 4).compareTo("203") == 0) {
                TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN202 ICMSSN202 = getIcmsSN202(rst, cst);
                if (ICMSSN202 != null) icms.setICMSSN202(ICMSSN202);
            } else if (cst.substring(1, 4).compareTo("500") == 0) {
                TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN500 ICMSSN500 = getIcmsSN500(rst, cst);
                if (ICMSSN500 != null) icms.setICMSSN500(ICMSSN500);
            } else if (cst.substring(1, 4).compareTo("900") == 0) {
                TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN900 ICMSSN900 = getIcmsSN900(rst, cst);
                if (ICMSSN900 != null) icms.setICMSSN900(ICMSSN900);
            } else {
                armazenaErros("NF id=" + nfId + " item id=" + nfItemId +
                    ", código de situação tributária inválido. (icms)");
                return null;
            }
        } else {
            armazenaErros("NF id=" + nfId + " item id=" + nfItemId +
                ", código de situação tributária inválido. (icms)");
            return null;
        }
        
        // A three-digit code matching none of the listed CSTs, or a builder that returned null,
        // leaves every group empty and the result null.
        if (icms.getICMS00() == null && icms.getICMS10() == null && icms.getICMS20() == null &&
            icms.getICMS30() == null && icms.getICMS40() == null && icms.getICMS51() == null &&
            icms.getICMS60() == null && icms.getICMS70() == null && icms.getICMS90() == null &&
            icms.getICMSSN101() == null && icms.getICMSSN102() == null && icms.getICMSSN201() == null &&
            icms.getICMSSN202() == null && icms.getICMSSN500() == null && icms.getICMSSN900() == null) return null;
        
        return icms;
    }

    private static TNFe.InfNFe.Det.Imposto.ICMS.ICMS00 getIcms00(ResultSet rst, String cst) throws SQLException {
        // CST 00: origin must be 0, 1 or 2 and modBC 0 to 3; base, rate and value are required and
        // sent with two decimals.
        TNFe.InfNFe.Det.Imposto.ICMS.ICMS00 icms = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS00();

        icms.setOrig(cst.substring(0, 1));
        if (!icms.getOrig().equals("0") && !icms.getOrig().equals("1") &&
        !icms.getOrig().equals("2")) {
            armazenaErros("NF id=" + nfId + " item id=" + nfItemId +
                ", origem da mercadoria, inválido. (icms cst='00')");
        }

        icms.setCST("00");

        String modBC = rst.getString("NFsItemModBCICMS");
        if (modBC != null) if (!modBC.isEmpty()) icms.setModBC(modBC);
        if (icms.getModBC() == null) {
            armazenaErros("NF id=" + nfId + " item id=" + nfItemId +
                ", modalidade de determinação da base de cálculo, não informada. (icms cst='00')");
        } else if (!icms.getModBC().equals("0") && !icms.getModBC().equals("1") && !icms.getModBC().equals("2") &&
        !icms.getModBC().equals("3")) {
            armazenaErros("NF id=" + nfId + " item id=" + nfItemId +
                ", modalidade '" + icms.getModBC() + "' de determinação da base de cálculo, inválida. (icms cst='00')");
        }

        String vbc = Uteis.decimalFormate(rst.getDouble("NFsItemBaseICMS"), 2);
        if (!rst.wasNull()) icms.setVBC(vbc);
        if (icms.getVBC() == null) {
            armazenaErros("NF id=" + nfId + " item id=" + nfItemId +
                ", valor da base de cálculo, não informado. (icms cst='00')");
        }

        String picms = Uteis.decimalFormate(rst.getDouble("NFsItemAliqICMN"), 2);
        if (!rst.wasNull()) icms.setPICMS(picms);
        if (icms.getPICMS() == null) {
            armazenaErros("NF id=" + nfId + " item id=" + nfItemId +
                ", alíquota do imposto do icms, não informada. (icms cst='00')");
        }

        String vicms = Uteis.decimalFormate(rst.getDouble("NFsItemICMS"), 2);
        if (!rst.wasNull()) icms.setVICMS(vicms);
        if (icms.getVICMS() == null) {
            armazenaErros("NF id=" + nfId + " item id=" + nfItemId +
                ", valor do icms, não informado. (icms cst='00')");
        }

        if (erroArmazenado) return null;

        return icms;
    }

    private static TNFe.InfNFe.Det.Imposto.ICMS.ICMS10 getIcms10(ResultSet rst, String cst) throws SQLException {
        // CST 10 adds the ST part to the CST 00 fields: modBCST must be 0 to 5, and the ST base,
        // rate and value are required. MVA and ST base reduction are sent only when not zero.
        TNFe.InfNFe.Det.Imposto.ICMS.ICMS10 icms = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS10();

        icms.setOrig(cst.substring(0, 1));
        if (!icms.getOrig().equals("0") && !icms.getOrig().equals("1") &&
        !icms.getOrig().equals("2")) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId +
                ", código de origem da mercadoria, inválido. (icms cst=10)");
        }

        icms.setCST("10");

        String modBC = rst.getString("NFsItemModBCICMS");
        if (!rst.wasNull()) if (!modBC.isEmpty()) icms.setModBC(modBC);
        if (icms.getModBC() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId +
                ", modalidade de determinação da base de cálculo do icms, não informada. (icms cst=10)");
        }

        String vbc = Uteis.decimalFormate(rst.getDouble("NFsItemBaseICMS"), 2);
        if (!rst.wasNull()) icms.setVBC(vbc);
        if (icms.getVBC() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId +
                ", valor da base de cálculo do icms, não informado. (icms cst=10)");
        }

        String picms = Uteis.decimalFormate(rst.getDouble("NFsItemAliqICMN"), 2);
        if (!rst.wasNull()) icms.setPICMS(picms);
        if (icms.getPICMS() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId +
                ", alíquota do imposto do icms, não informada. (icms cst=10)");
        }

        String vicms = Uteis.decimalFormate(rst.getDouble("NFsItemICMS"), 2);
        if (!rst.wasNull()) icms.setVICMS(vicms);
        if (icms.getVICMS() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId +
                ", valor do icms, não informado. (icms cst=10)");
        }

        String modBCST = rst.getString("NFsItemModBCICMSST");
        if (modBCST != null) if (!modBCST.isEmpty()) icms.setModBCST(modBCST);
        if (icms.getModBCST() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId +
                ", modalidade de determinação da base de cálculo do icms substituição tributária, não informada. (icms cst=10)");
        } else if (!icms.getModBCST().equals("0") && !icms.getModBCST().equals("1") && !icms.getModBCST().equals("2") &&
        !icms.getModBCST().equals("3") && !icms.getModBCST().equals("4") && !icms.getModBCST().equals("5")) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId +
                ", modalidade de determinação da base de cálculo do icms substituição tributária, inválida. (icms cst=10)");
        }

        String pMVAST = Uteis.decimalFormate(rst.getDouble("NFsItemAliqMVAST"), 2);
        if (!rst.wasNull() && !pMVAST.equals("0.00")) icms.setPMVAST(pMVAST);

        // PercReducaoBCST comes from the item query and is NULL when the nominal ST rate is zero,
        // in which case it is simply left out.
        String pRedBCST = Uteis.decimalFormate(rst.getDouble("PercReducaoBCST"), 2);
        if (!rst.wasNull() && !pRedBCST.equals("0.00")) icms.setPRedBCST(pRedBCST);

        String vBCST = Uteis.decimalFormate(rst.getDouble("NFsItemBCICMSST"), 2);
        if (!rst.wasNull()) icms.setVBCST(vBCST);
        if (icms.getVBCST() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId +
                ", valor da base de cálculo do icms substituição tributária, não informado. (icms cst=10)");
        }

        String pICMSST = Uteis.decimalFormate(rst.getDouble("NFsItemAliqICMSST"), 2);
        if (!rst.wasNull()) icms.setPICMSST(pICMSST);
        if (icms.getPICMSST() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId +
                ", alíquota do imposto do icms substituição tributária, não informada. (icms cst=10)");
        }

        String vICMSST = Uteis.decimalFormate(rst.getDouble("NFsItemICMSSubTri"), 2);
        if (!rst.wasNull()) icms.setVICMSST(vICMSST);
        if (icms.getVICMSST() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId +
                ", valor do icms substituição tributária, não informada. (icms cst=10)");
        }

        if (erroArmazenado) return null;

        return icms;
    }                

    private static TNFe.InfNFe.Det.Imposto.ICMS.ICMS20 getIcms20(ResultSet rst, String cst) throws SQLException {
        // CST 20 uses a reduced base.
        TNFe.InfNFe.Det.Imposto.ICMS.ICMS20 icms = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS20();

        //Origem
        icms.setOrig(cst.substring(0, 1));
        if (!icms.getOrig().equals("0")
                && !icms.getOrig().equals("1")
                && !icms.getOrig().equals("2")) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", código de origem da mercadoria, inválido. (icms cst=20)");
        }
        //Tributo pelo regime normal
        icms.setCST("20");

        //Modalidade de determinação da base de cálculo
        String modBC = rst.getString("NFsItemModBCICMS");
        if (!rst.wasNull() && !modBC.isEmpty()) {
            icms.setModBC(modBC);
        }
        if (icms.getModBC() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", modalidade de determinação da base de cálculo do icms, não informada. (icms cst=20)");
        } else {
            if (!icms.getModBC().equals("0")
                    && !icms.getModBC().equals("1")
                    && !icms.getModBC().equals("2")
                    && !icms.getModBC().equals("3")) {
                armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", modalidade de determinação da base de cálculo do icms, inválida. (icms cst=20)");
            }
        }

        //Percentual da redução de base de cálculo do icms
        String pRedBC = Uteis.decimalFormate(rst.getDouble("PercReducaoBaseCalculoIcms"), 2);
        // The reduction is required. It comes from the computed PercReducaoBaseCalculoIcms, e.g.
        // 33.33 for a 12 rate against a nominal 18, and is NULL, hence reported, when the nominal
        // rate is zero.
        if (!rst.wasNull()) {
            icms.setPRedBC(pRedBC);
        }
        if (icms.getPRedBC() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", percentual da redução de base de cálculo, não informado. (icms cst=20)");
        }

        //Valor da base de cálculo do icms
        String vbc = Uteis.decimalFormate(rst.getDouble("NFsItemBaseICMS"), 2);
        if (!rst.wasNull()) {
            icms.setVBC(vbc);
        }
        if (icms.getVBC() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", valor da base de cálculo do icms, não informado. (icms cst=20)");
        }

        //Alíquota do imposto do icms
        String picms = Uteis.decimalFormate(rst.getDouble("NFsItemAliqICMN"), 2);
        if (!rst.wasNull()) {
            icms.setPICMS(picms);
        }
        if (icms.getPICMS() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", alíquota do imposto do icms, não informada. (icms cst=20)");
        }

        //Valor do icms
        String vicms = Uteis.decimalFormate(rst.getDouble("NFsItemICMS"), 2);
        if (!rst.wasNull()) {
            icms.setVICMS(vicms);
        }

        if(erroArmazenado){
            return null;
        }
        
        return icms;
    }

    private static TNFe.InfNFe.Det.Imposto.ICMS.ICMS30 getIcms30(ResultSet rst, String cst) throws SQLException {
        // CST 30 has only the ST part, with no own ICMS base or value. modBCST must be 0 to 5.
        TNFe.InfNFe.Det.Imposto.ICMS.ICMS30 icms = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS30();

        //Origem
        icms.setOrig(cst.substring(0, 1));
        if (!icms.getOrig().equals("0")
                && !icms.getOrig().equals("1")
                && !icms.getOrig().equals("2")) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", código de origem da mercadoria, inválido. (icms cst=30)");
        }
        //Tributo pelo regime normal
        icms.setCST("30");

        //Modalidade de determinação da base de cálculo do icms substituição tributária
        String modBCST = rst.getString("NFsItemModBCICMSST");
        if (modBCST != null && !modBCST.isEmpty()) {
            icms.setModBCST(modBCST);
        }
        if (icms.getModBCST() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", modalidade de determinação da base de cálculo do icms substituição tributária, não informada. (icms cst=30)");
        } else {
            if (!icms.getModBCST().equals("0")
                    && !icms.getModBCST().equals("1")
                    && !icms.getModBCST().equals("2")
                    && !icms.getModBCST().equals("3")
                    && !icms.getModBCST().equals("4")
                    && !icms.getModBCST().equals("5")) {
                armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", modalidade '" + icms.getModBCST() + "' de determinação da base de cálculo do icms substituição tributária, inválida. (icms cst=30)");
            }
        }

        //Percentual da margem de valor adicionado do icms substituição tributária
        String pMVAST = Uteis.decimalFormate(rst.getDouble("NFsItemAliqMVAST"), 2);
        if (!rst.wasNull() && !pMVAST.equals("0.00")) {
            icms.setPMVAST(pMVAST);
        }

        //Percentual da redução de base de cálculo do icms substituição tributária
        String pRedBCST = Uteis.decimalFormate(rst.getDouble("PercReducaoBCST"), 2);
        if (!rst.wasNull() && !pRedBCST.equals("0.00")) {
            icms.setPRedBCST(pRedBCST);
        }

        //Valor da base de cálculo do icms substituição tributária
        String vBCST = Uteis.decimalFormate(rst.getDouble("NFsItemBCICMSST"), 2);
        if (!rst.wasNull()) {
            icms.setVBCST(vBCST);
        }
        if (icms.getVBCST() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", valor da base de cálculo do icms substituição tributária, não informado. (icms cst=30)");
        }

        //Alíquota do imposto do icms substituição tributária
        String pICMSST = Uteis.decimalFormate(rst.getDouble("NFsItemAliqICMSST"), 2);
        if (!rst.wasNull()) {
            icms.setPICMSST(pICMSST);
        }
        if (icms.getPICMSST() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", alíquota do imposto do icms substituição tributária, não informada. (icms cst=30)");
        }

        //Valor do icms substituição tributária
        String vICMSST = Uteis.decimalFormate(rst.getDouble("NFsItemICMSSubTri"), 2);
        if (!rst.wasNull()) {
            icms.setVICMSST(vICMSST);
        }
        if (icms.getVICMSST() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", valor do icms substituição tributária, não informado. (icms cst=30)");
        }
        
        if(erroArmazenado){
            return null;
        }
        
        return icms;
    }

    private static TNFe.InfNFe.Det.Imposto.ICMS.ICMS40 getIcms40(ResultSet rst, String cst) throws SQLException {
        // CST 40, 41 and 50 carry only the origin and the CST taken from the code.
        TNFe.InfNFe.Det.Imposto.ICMS.ICMS40 icms = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS40();

        //Origem
        icms.setOrig(cst.substring(0, 1));
        if (!icms.getOrig().equals("0")
                && !icms.getOrig().equals("1")
                && !icms.getOrig().equals("2")) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", código de origem da mercadoria, inválido. (icms cst=40)");
        }
        //Tributo pelo regime normal
        icms.setCST(cst.substring(1, 3));
        if (!icms.getCST().equals("40")
                && !icms.getCST().equals("41")
                && !icms.getCST().equals("50")) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", código de tributação do icms, inválido. (icms cst=40)");
        }

        if(erroArmazenado){
            return null;
        }
        
        return icms;
    }

    private static TNFe.InfNFe.Det.Imposto.ICMS.ICMS51 getIcms51(ResultSet rst, String cst) throws SQLException {
        // CST 51: every value is optional and zero values are left out, so the group may hold only
        // origin and CST. modBC is not checked against a list here.
        TNFe.InfNFe.Det.Imposto.ICMS.ICMS51 icms = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS51();

        //Origem
        icms.setOrig(cst.substring(0, 1));
        if (!icms.getOrig().equals("0")
                && !icms.getOrig().equals("1")
                && !icms.getOrig().equals("2")) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", código de origem da mercadoria, inválido. (icms cst=51)");
        }
        //Tributo pelo regime normal
        icms.setCST("51");

        //Modalidade de determinação da base de cálculo do icms
        String modBC = rst.getString("NFsItemModBCICMS");
        if (!rst.wasNull() && !modBC.isEmpty()) {
            icms.setModBC(modBC );
        }

        //Percentual da redução de base de cálculo do icms
        String pRedBC = Uteis.decimalFormate(rst.getDouble("PercReducaoBaseCalculoIcms"), 2);
        if (!rst.wasNull() && !pRedBC.equals("0.00")) {
            icms.setPRedBC(pRedBC);
        }

        //Valor da base de cálculo do icms
        String vbc = Uteis.decimalFormate(rst.getDouble("NFsItemBaseICMS"), 2);
        if (!rst.wasNull() && !vbc.equals("0.00")) {
            icms.setVBC(vbc);
        }

        //Alíquota do imposto do icms
        String picms = Uteis.decimalFormate(rst.getDouble("NFsItemAliqICMN"), 2);
        if (!rst.wasNull() && !picms.equals("0.00")) {
            icms.setPICMS(picms);
        }

        //Valor do icms da operação
        String vicms = Uteis.decimalFormate(rst.getDouble("NFsItemICMS"), 2);
        if (!rst.wasNull() && !vicms.equals("0.00")) {
            icms.setVICMS(vicms);
        }
        
        if(erroArmazenado){
            return null;
        }

        return icms;
    }

    private static TNFe.InfNFe.Det.Imposto.ICMS.ICMS60 getIcms60(ResultSet rst, String cst) throws SQLException {
        // CST 60 sends the ST base and value as already retained (vBCSTRet, vICMSSTRet), read from
        // the same columns the other groups use for ST.
        TNFe.InfNFe.Det.Imposto.ICMS.ICMS60 icms = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS60();

        //Origem
        icms.setOrig(cst.substring(0, 1));
        if (!icms.getOrig().equals("0")
                && !icms.getOrig().equals("1")
                && !icms.getOrig().equals("2")) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", código de origem da mercadoria, inválido. (icms cst=60)");
        }
        //Tributo pelo regime normal
        icms.setCST("60");

        //Valor da base de cálculo do icms substituição tributária
        String vBCST = Uteis.decimalFormate(rst.getDouble("NFsItemBCICMSST"), 2);
        if (!rst.wasNull()) {
            icms.setVBCSTRet(vBCST);
        }
        if (icms.getVBCSTRet() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", valor da base de cálculo do icms substituição tributária, não informado. (icms cst=60)");
        }

        //Valor do icms substituição tributária
        String vICMSST = Uteis.decimalFormate(rst.getDouble("NFsItemICMSSubTri"), 2);
        if (!rst.wasNull()) {
            icms.setVICMSSTRet(vICMSST);
        }
        if (icms.getVICMSSTRet() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", valor do icms substituição tributária, não informado. (icms cst=60)");
        }
        if(erroArmazenado){
            return null;
        }

        return icms;
    }

    private static TNFe.InfNFe.Det.Imposto.ICMS.ICMS70 getIcms70(ResultSet rst, String cst) throws SQLException {
        // CST 70 combines the CST 20 fields, with the reduction required, and the CST 10 ST
        // fields.
        TNFe.InfNFe.Det.Imposto.ICMS.ICMS70 icms = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS70();

        //Origem
        icms.setOrig(cst.substring(0, 1));
        if (!icms.getOrig().equals("0")
                && !icms.getOrig().equals("1")
                && !icms.getOrig().equals("2")) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", código de origem da mercadoria, inválido. (icms cst=70)");
        }
        //Tributo pelo regime normal
        icms.setCST("70");

        //Modalidade de determinação da base de cálculo
        String modBC = rst.getString("NFsItemModBCICMS");
        if (modBC != null && !modBC.isEmpty()) {
            icms.setModBC(modBC);
        }
        if (icms.getModBC() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", modalidade de determinação da base de cálculo do icms, não informada. (icms cst=70)");
        } else {
            if (!icms.getModBC().equals("0")
                    && !icms.getModBC().equals("1")
                    && !icms.getModBC().equals("2")
                    && !icms.getModBC().equals("3")) {
                armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", modalidade '" + icms.getModBC() + "' de determinação da base de cálculo do icms, inválida. (icms cst=70)");
            }
        }

        //Percentual da redução de base de cálculo
        String pRedBC = Uteis.decimalFormate(rst.getDouble("PercReducaoBaseCalculoIcms"), 2);
        if (!rst.wasNull()) {
            icms.setPRedBC(pRedBC);
        }
        if (icms.getPRedBC() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", percentual da redução de base de cálculo, não informado. (icms cst=70)");
        }

        //Valor da base de cálculo do icms
        String vbc = Uteis.decimalFormate(rst.getDouble("NFsItemBaseICMS"), 2);
        if (!rst.wasNull()) {
            icms.setVBC(vbc);
        }
        if (icms.getVBC() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", valor da base de cálculo do icms, não informado. (icms cst=70)");
        }

        //Alíquota do imposto do icms
        String picms = Uteis.decimalFormate(rst.getDouble("NFsItemAliqICMN"), 2);
        if (!rst.wasNull()) {
            icms.setPICMS(picms);
        }
        if (icms.getPICMS() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", alíquota do imposto do icms, não informado. (icms cst=70)");
        }

        //Valor do icms
        String vicms = Uteis.decimalFormate(rst.getDouble("NFsItemICMS"), 2);
        if (!rst.wasNull()) {
            icms.setVICMS(vicms);
        }
        if (icms.getVICMS() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", valor do icms, não informado. (icms cst=70)");
        }

        //Modalidade de determinação da base de cálculo do icms substituição tributária
        String modBCST = rst.getString("NFsItemModBCICMSST");
        if (modBCST != null && !modBCST.isEmpty()) {
            icms.setModBCST(modBCST);
        }
        if (icms.getModBCST() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", modalidade de determinação da base de cálculo do icms substituição tributária, não informado. (icms cst=70)");
        } else {
            if (!icms.getModBCST().equals("0")
                    && !icms.getModBCST().equals("1")
                    && !icms.getModBCST().equals("2")
                    && !icms.getModBCST().equals("3")
                    && !icms.getModBCST().equals("4")
                    && !icms.getModBCST().equals("5")) {
                armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", modalidade '" + icms.getModBCST() + "' de determinação da base de cálculo do icms substituição tributária, não informado. (icms cst=70)");
            }
        }

        //Percentual da margem de valor adicionado do icms substituição tributária
        String pMVAST = Uteis.decimalFormate(rst.getDouble("NFsItemAliqMVAST"), 2);
        if (!rst.wasNull() && !pMVAST.equals("0.00")) {
            icms.setPMVAST(pMVAST);
        }

        //Percentual da redução de base de cálculo do icms substituição tributária
        String pRedBCST = Uteis.decimalFormate(rst.getDouble("PercReducaoBCST"), 2);
        if (!rst.wasNull() && !pRedBCST.equals("0.00")) {
            icms.setPRedBCST(pRedBCST);
        }

        //Valor da base de cálculo do icms substituição tributária
        String vBCST = Uteis.decimalFormate(rst.getDouble("NFsItemBCICMSST"), 2);
        if (!rst.wasNull()) {
            icms.setVBCST(vBCST);
        }
        if (icms.getVBCST() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", valor da base de cálculo do icms substituição tributária, não informado. (icms cst=70)");
        }

        //Alíquota do imposto do icms substituição tributária
        String pICMSST = Uteis.decimalFormate(rst.getDouble("NFsItemAliqICMSST"), 2);
        if (!rst.wasNull()) {
            icms.setPICMSST(pICMSST);
        }
        if (icms.getPICMSST() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", alíquota do imposto do icms substituição tributária, não informada. (icms cst=70)");
        }

        //Valor do icms substituição tributária
        String vICMSST = Uteis.decimalFormate(rst.getDouble("NFsItemICMSSubTri"), 2);
        if (!rst.wasNull()) {
            icms.setVICMSST(vICMSST);
        }
        if (icms.getVICMSST() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", valor do icms substituição tributária, não informado. (icms cst=70)");
        }
        
        if(erroArmazenado){
            return null;
        }
        
        return icms;
    }

    private static TNFe.InfNFe.Det.Imposto.ICMS.ICMS90 getIcms90(
            ResultSet rst, String cst) throws SQLException {

        // CST 90 requires every own field and every ST field except MVA and ST reduction.
        TNFe.InfNFe.Det.Imposto.ICMS.ICMS90 icms = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS90();
        icms.setOrig(cst.substring(0, 1));
        if (!icms.getOrig().equals("0") && !icms.getOrig().equals("1") && !icms.getOrig().equals("2")) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", código de origem da mercadoria, inválido. (icms cst=90)");
        }

        icms.setCST("90");

        /* Modalidade da base de cálculo (preencher com NULL se não se aplica)
        0 – Margem Valor Agregado (%);
        1 – Pauta (Valor);
        2 – Preço Tabelado Máx. (valor);
        3 – valor da operação
         */
        String modBC = rst.getString("NFsItemModBCICMS");
        if (modBC != null && !modBC.isEmpty()) {
            icms.setModBC(modBC);
        }
        if (icms.getModBC() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", modalidade de determinação da base de cálculo, não informada. (icms cst=90)");
        } else if (!icms.getModBC().equals("0") && !icms.getModBC().equals("1") && !icms.getModBC().equals("2") && !icms.getModBC().equals("3")) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", modalidade '" + icms.getModBC() + "' de determinação da base de cálculo, inválida. (icms cst=90)");
        }

        /* ***********************************************************************
        Percentual da Redução da Base de Cálculo (preencher com NULL se não se aplica)
         */
        String redBC = Uteis.decimalFormate(rst.getDouble("PercReducaoBaseCalculoIcms"), 2);
        // A reduction of 0.00 counts as missing and is reported, because the group requires a
        // non-zero reduction.
        if (!rst.wasNull() && !redBC.equals("0.00")) {
            icms.setPRedBC(redBC);
        }
        if (icms.getPRedBC() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", percentual da redução de base de cálculo, não informado. (icms cst=90)");
        }

        /* ***********************************************************************
        Valor da Base de Cálculo do ICMS (com redução)
         */
        String vbc = Uteis.decimalFormate(rst.getDouble("NFsItemBaseICMS"), 2);
        if (!rst.wasNull()) {
            icms.setVBC(vbc);
        }
        if (icms.getVBC() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", valor da base de cálculo do icms, não informado. (icms cst=90)");
        }

        /* ***********************************************************************
        Percentual(%) do imposto (ICMS)
         */
        String picms = Uteis.decimalFormate(rst.getDouble("NFsItemAliqICMN"), 2);
        if (!rst.wasNull()) {
            icms.setPICMS(picms);
        }
        if (icms.getPICMS() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", alíquota do imposto do icms, não informado. (icms cst=90)");
        }

        /* ***********************************************************************
        Valor do ICMS
         */
        String vicms = Uteis.decimalFormate(rst.getDouble("NFsItemICMS"), 2);
        if (!rst.wasNull()) {
            icms.setVICMS(vicms);
        }
        if (icms.getVICMS() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", valor do icms, não informado. (icms cst=90)");
        }

        /*Modalidade da base de cálculo (preencher com NULL se não se aplica)
        0 – Preço tabelado ou máximo sugerido;
        1 – Lista Negativa (valor);
        2 – Lista Positiva (valor);
        3 – Lista Neutra (valor);
        4 – Margem Valor Agregado (%);
        5 – Pauta (valor);
         */
        String modBCST = rst.getString("NFsItemModBCICMSST");
        if (modBCST != null && !modBCST.isEmpty()) {
            icms.setModBCST(modBCST);
        }
        if (icms.getModBCST() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", modalidade de determinação da base de cálculo do icms substituição tributária, não informado. (icms cst=90)");
        } else if (!icms.getModBCST().equals("0") && !icms.getModBCST().equals("1") && !icms.getModBCST().equals("2") && !icms.getModBCST().equals("3")
                && !icms.getModBCST().equals("4") && !icms.getModBCST().equals("5")) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", modalidade '" + icms.getModBCST() + "' de determinação da base de cálculo do icms substituição tributária, inválida. (icms cst=90)");
        }

        /* ***********************************************************************
        Percentual da Margem de Valor Adicionado do ICMS ST (preencher com NULL se não se aplica)
         */
        String pMVAST = Uteis.decimalFormate(rst.getDouble("NFsItemAliqMVAST"), 2);
        if (!rst.wasNull() && !pMVAST.equals("0.00")) {
            icms.setPMVAST(pMVAST);
        }

        /* ***********************************************************************
        Percentual da Redução da Base de Cálculo do ICMS ST (preencher com NULL se não se aplica)
         */
        String pRedBCST = Uteis.decimalFormate(rst.getDouble("PercReducaoBCST"), 2);
        if (!rst.wasNull() && !pRedBCST.equals("0.00")) {
            icms.setPRedBCST(pRedBCST);
        }

        /* ***********************************************************************
        Valor da Base de  cálculo do ICMS ST (com redução)
         */
        String vBCST = Uteis.decimalFormate(rst.getDouble("NFsItemBCICMSST"), 2);
        if (!rst.wasNull()) {
            icms.setVBCST(vBCST);
        }
        if (icms.getVBCST() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", valor da base de cálculo do icms substituição tributária, não informado. (icms cst=90)");
        }

        /* ***********************************************************************
        Percentual(%) do ICMS ST
         */
        String pICMSST = Uteis.decimalFormate(rst.getDouble("NFsItemAliqICMSST"), 2);
        if (!rst.wasNull()) {
            icms.setPICMSST(pICMSST);
        }
        if (icms.getPICMSST() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", alíquota do imposto do icms substituição tributária, não informado. (icms cst=90)");
        }

        /* ***********************************************************************
        Valor do ICMS ST
         */
        String vICMSST = Uteis.decimalFormate(rst.getDouble("NFsItemICMSSubTri"), 2);
        if (!rst.wasNull()) {
            icms.setVICMSST(vICMSST);
        }
        if (icms.getVICMSST() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", valor do icms substituição tributária, não informado. (icms cst=90)");
        }
        if (erroArmazenado) {
            return null;
        } else {
            return icms;
        }
    }

    /* *********************************************************************************
    ICMS por Substituição Tributária (para tratar cenário de operação interestadual com icms por substituição tributária)
     */
    private static TNFe.InfNFe.Det.Imposto.ICMS.ICMSST getIcmsST(
            ResultSet rst, String cst) throws SQLException {

        // Fills the ST-retained group with CST 41 from the item's ST base and ST value columns;
        // every value is required.
        TNFe.InfNFe.Det.Imposto.ICMS.ICMSST icms = new TNFe.InfNFe.Det.Imposto.ICMS.ICMSST();

        icms.setOrig(cst.substring(0, 1));
        //origem: 0-nacional, 1-estrangeira (Importação direta, exceto a indicada no código 6), 2-estrangeira (Adquirida no mercado
        //interno, exceto a indicada no código 7)
        if (!icms.getOrig().equals("0") && !icms.getOrig().equals("1") && !icms.getOrig().equals("2")) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", código de origem da mercadoria, inválido. (icms st cst=41)");
        }

        icms.setCST("41");

        /* ***********************************************************************
        Valor da BC do ICMS ST retido na UF remetente, possivel de ser determinado na saida,
        grupo é utilizado para informar tributação pelo próprio remetente
         */
        String vBCSTRet = Uteis.decimalFormate(rst.getDouble("NFsItemBCICMSST"), 2);
        if (!rst.wasNull()) {
            icms.setVBCSTRet(vBCSTRet);
        }
        if (icms.getVBCSTRet() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", valor da base de cálculo do icms substituição tributária retido, não informado. (icms st cst=" + cst.substring(1, 4) + ")");
        }
        /* ***********************************************************************
        Valor do ICMS ST retido na UF remetente; possivel de ser determinado na saida,
        grupo é utilizado para informar tributação pelo próprio remetente 
         */
        String vICMSSTRet = Uteis.decimalFormate(rst.getDouble("NFsItemICMSSubTri"), 2);
        if (!rst.wasNull()) {
            icms.setVICMSSTRet(vICMSSTRet);
        }
        if (icms.getVICMSSTRet() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", valor do icms substituição tributária retido, não informado. (icms st cst=" + cst.substring(1, 4) + ")");
        }

        /* ***********************************************************************
        Valor da BC do ICMS ST da UF destino, possivel de ser determinado na saida
         */
        String vBCSTDest = Uteis.decimalFormate(rst.getDouble("NFsItemICMSSubTri"), 2);
        if (!rst.wasNull()) {
            icms.setVBCSTDest(vBCSTDest);
        }
        if (icms.getVBCSTDest() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", valor do icms substituição tributária da UF de destino, não informado. (icms st cst=" + cst.substring(1, 4) + ")");
        }

        /* ***********************************************************************
        Valor do ICMS ST da UF destino, possivel de ser determinado na saida
         */
        String vICMSSTDest = Uteis.decimalFormate(rst.getDouble("NFsItemICMSSubTri"), 2);
        if (!rst.wasNull()) {
            icms.setVICMSSTDest(vICMSSTDest);
        }
        if (icms.getVICMSSTDest() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", valor do icms substituição tributária da UF de destino, não informado. (icms st cst=" + cst.substring(1, 4) + ")");
        }

        if (erroArmazenado) {
            return null;
        } else {
            return icms;
        }
    }

    /* *********************************************************************************
    *Simples Nacional
     */
    private static TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN101 getIcmsSN101(
            ResultSet rst, String cst) throws SQLException {

        // CSOSN 101 needs the Simples Nacional credit rate and credit value, both with two
        // decimals.
        TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN101 icms = new TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN101();

        icms.setOrig(cst.substring(0, 1));
        //origem: 0-nacional, 1-estrangeira (Importação direta, exceto a indicada no código 6), 2-estrangeira (Adquirida no mercado
        //interno, exceto a indicada no código 7)
        if (!icms.getOrig().equals("0") && !icms.getOrig().equals("1") && !icms.getOrig().equals("2")) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", código de origem da mercadoria, inválido. (icms csosn=101)");
        }

        icms.setCSOSN("101");

        /* ***********************************************************************
        Alíquota aplicável de cálculo do crédito (Simples Nacional);
         */
        String pCredSN = Uteis.decimalFormate(rst.getDouble("NFsItemAliqSNCredito"), 2);
        if (!rst.wasNull()) {
            icms.setPCredSN(pCredSN);
        }
        if (icms.getPCredSN() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", alíquota aplicável de cálculo do crédito, não informado. (icms csosn=101)");
        }

        /* ***********************************************************************
        Valor crédito do ICMS que pode ser aproveitado nos termos do art.23 da LC 123 (Simples Nacional)
         */
        String vCredICMSSN = Uteis.decimalFormate(rst.getDouble("NFsItemCredICMSSN"), 2);
        if (!rst.wasNull()) {
            icms.setVCredICMSSN(vCredICMSSN);
        }
        if (icms.getVCredICMSSN() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", valor do crédito do icms (simples nacional), não informado. (icms csosn=101)");
        }
        if (erroArmazenado) {
            return null;
        } else {
            return icms;
        }
    }

    /* *********************************************************************************
    Simples Nacional
     */
    private static TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN102 getIcmsSN102(
            ResultSet rst, String cst) throws SQLException {

        // Only the origin and the CSOSN from the code; no values are read.
        TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN102 icms = new TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN102();
        icms.setOrig(cst.substring(0, 1));
        //origem: 0-nacional, 1-estrangeira (Importação direta, exceto a indicada no código 6), 2-estrangeira (Adquirida no mercado interno, exceto a indicada no código 7)
        if (!icms.getOrig().equals("0") && !icms.getOrig().equals("1") && !icms.getOrig().equals("2")) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", código de origem da mercadoria, inválido. (icms csosn=" + cst.substring(1, 4) + ")");
        }

        icms.setCSOSN(cst.substring(1, 4));
        if (erroArmazenado) {
            return null;
        } else {
            return icms;
        }
    }

    /* *********************************************************************************
    Simples Nacional
     */
    private static TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN201 getIcmsSN201(
            ResultSet rst, String cst) throws SQLException {
        // CSOSN 201: ST fields as in CST 10, plus the credit rate and credit value as in 101.
        TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN201 icms = new TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN201();
        icms.setOrig(cst.substring(0, 1));
        //origem: 0-nacional, 1-estrangeira (Importação direta, exceto a indicada no código 6), 2-estrangeira (Adquirida no mercado interno, exceto a indicada no código 7)
        if (!icms.getOrig().equals("0") && !icms.getOrig().equals("1") && !icms.getOrig().equals("2")) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", código de origem da mercadoria, inválido. (icms csosn=" + cst.substring(1, 4) + ")");
        }

        icms.setCSOSN("201");
        /*Modalidade da base de cálculo (preencher com NULL se não se aplica)
        0 – Preço tabelado ou máximo sugerido;
        1 – Lista Negativa (valor);
        2 – Lista Positiva (valor);
        3 – Lista Neutra (valor);
        4 – Margem Valor Agregado (%);
        5 – Pauta (valor);
         */
        String modBCST = rst.getString("NFsItemModBCICMSST");
        if (modBCST != null && !modBCST.isEmpty()) {
            icms.setModBCST(modBCST);
        }
        if (icms.getModBCST() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", modalidade de determinação da base de cálculo do icms substituição tributária, não informado. (icms csosn=" + cst.substring(1, 4) + ")");
        } else if (!icms.getModBCST().equals("0") && !icms.getModBCST().equals("1") && !icms.getModBCST().equals("2") && !icms.getModBCST().equals("3")
                && !icms.getModBCST().equals("4") && !icms.getModBCST().equals("5")) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", modalidade '" + icms.getModBCST() + "' de determinação da base de cálculo do icms substituição tributária, inválida. (icms csosn=" + cst.substring(1, 4) + ")");
        }

        /* ***********************************************************************
        Percentual da Margem de Valor Adicionado do ICMS ST (preencher com NULL se não se aplica)
         */
        String pMVAST = Uteis.decimalFormate(rst.getDouble("NFsItemAliqMVAST"), 2);
        if (!rst.wasNull() && !pMVAST.equals("0.00")) {
            icms.setPMVAST(pMVAST);
        }

        /* ***********************************************************************
        Percentual da Redução da Base de Cálculo do ICMS ST (preencher com NULL se não se aplica)
         */
        String pRedBCST = Uteis.decimalFormate(rst.getDouble("PercReducaoBCST"), 2);
        if (!rst.wasNull() && !pRedBCST.equals("0.00")) {
            icms.setPRedBCST(pRedBCST);
        }

        /* ***********************************************************************
        Valor da Base de  cálculo do ICMS ST (com redução)
         */
        String vBCST = Uteis.decimalFormate(rst.getDouble("NFsItemBCICMSST"), 2);
        if (!rst.wasNull()) {
            icms.setVBCST(vBCST);
        }
        if (icms.getVBCST() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", valor da base de cálculo do icms substituição tributária, não informado. (icms csosn=" + cst.substring(1, 4) + ")");
        }

        /* ***********************************************************************
        Percentual(%) do ICMS ST
         */
        String pICMSST = Uteis.decimalFormate(rst.getDouble("NFsItemAliqICMSST"), 2);
        if (!rst.wasNull()) {
            icms.setPICMSST(pICMSST);
        }
        if (icms.getPICMSST() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", alíquota do imposto do icms substituição tributária, não informado. (icms csosn=" + cst.substring(1, 4) + ")");
        }

        /* ***********************************************************************
        Valor do ICMS ST
         */
        String vICMSST = Uteis.decimalFormate(rst.getDouble("NFsItemICMSSubTri"), 2);
        if (!rst.wasNull()) {
            icms.setVICMSST(vICMSST);
        }
        if (icms.getVICMSST() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", valor do icms substituição tributária, não informado. (icms csosn=" + cst.substring(1, 4) + ")");
        }

        /* ***********************************************************************
        Alíquota aplicável de cálculo do crédito (Simples Nacional);
         */
        String pCredSN = Uteis.decimalFormate(rst.getDouble("NFsItemAliqSNCredito"), 2);
        if (!rst.wasNull()) {
            icms.setPCredSN(pCredSN);
        }
        if (icms.getPCredSN() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", alíquota aplicável de cálculo do crédito, não informado. (icms csosn=" + cst.substring(1, 4) + ")");
        }

        /* ***********************************************************************
        Valor crédito do ICMS que pode ser aproveitado nos termos do art.23 da LC 123 (Simples Nacional)
         */
        String vCredICMSSN = Uteis.decimalFormate(rst.getDouble("NFsItemCredICMSSN"), 2);
        if (!rst.wasNull()) {
            icms.setVCredICMSSN(vCredICMSSN);
        }
        if (icms.getVCredICMSSN() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", valor do crédito do icms (simples nacional), não informado. (icms csosn=" + cst.substring(1, 4) + ")");
        }
        if (erroArmazenado) {
            return null;
        } else {
            return icms;

        }
    }

    private static TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN202 getIcmsSN202(ResultSet rst, String cst) throws SQLException {

        // CSOSN 202 or 203, taken from the code: ST fields as in CST 10 with no credit.
        var icms = new TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN202();

        icms.setOrig(cst.substring(0, 1)); // Origem da mercadoria
        // 0 - Nacional, exceto as indicadas nos códigos 3, 4, 5 e 8
        // 1 - Estrangeira - Importação direta, exceto a indicada no código 6
        // 2 - Estrangeira - Adquirida no mercado interno, exceto a indicada no código 7
        // 3 - Nacional, mercadoria ou bem com Conteúdo de Importação superior a 40% e inferior ou igual a 70%
        // 4 - Nacional, cuja produção tenha sido feita em conformidade com os processos produtivos básicos
        // 5 - Nacional, mercadoria ou bem com Conteúdo de Importação inferior ou igual a 40%
        // 6 - Estrangeira - Importação direta, sem similar nacional, constante em lista de Resolução
        // 7 - Estrangeira - Adquirida no mercado interno, sem similar nacional, constante em lista de Resolução
        // 8 - Nacional, mercadoria ou bem com Conteúdo de Importação superior a 70%
        if (!icms.getOrig().equals("0") && !icms.getOrig().equals("1") && !icms.getOrig().equals("2")) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", código de origem da mercadoria, inválido. (icms csosn="
                    + cst.substring(1, 4) + ")");
        }

        icms.setCSOSN(cst.substring(1, 4)); // Código de Situação da Operação – Simples Nacional
        // 101 – Tributada pelo Simples Nacional com permissão de crédito.
        // 102 – Tributada pelo Simples Nacional sem permissão de crédito.
        // 103 – Isenção do ICMS no Simples Nacional para faixa de receita bruta.
        // 201 – Tributada pelo Simples Nacional com permissão de crédito e com cobrança do ICMS por Substituição Tributária.
        // 202 – Tributada pelo Simples Nacional sem permissão de crédito e com cobrança do ICMS por Substituição Tributária.
        // 203 – Isenção do ICMS nos Simples Nacional para faixa de receita bruta e com cobrança do ICMS por Substituição Tributária.
        // 300 – Imune.
        // 400 – Não tributada pelo Simples Nacional.
        // 500 – ICMS cobrado anteriormente por substituição tributária (substituído) ou por antecipação.
        // 900 – Outros

        String modBCST = rst.getString("NFsItemModBCICMSST");
        if (modBCST != null && !modBCST.isEmpty()) {
            icms.setModBCST(modBCST); // Modalidade de determinação da BC do ICMS ST
            // 0 – Preço tabelado ou máximo sugerido;
            // 1 – Lista negativa (valor);
            // 2 – Lista positiva (valor);
            // 3 – Lista neutra (valor);
            // 4 – Margem Valor Agregado (%);
            // 5 – Pauta (valor);
        }
        if (icms.getModBCST() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId
                    + ", modalidade de determinação da base de cálculo do icms substituição tributária, não informado. (icms csosn="
                    + cst.substring(1, 4) + ")");
        } else if (!icms.getModBCST().equals("0") && !icms.getModBCST().equals("1") && !icms.getModBCST().equals("2")
                && !icms.getModBCST().equals("3") && !icms.getModBCST().equals("4") && !icms.getModBCST().equals("5")) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", modalidade '" + icms.getModBCST()
                    + "' de determinação da base de cálculo do icms substituição tributária, inválida. (icms csosn="
                    + cst.substring(1, 4) + ")");
        }

        String pMVAST = Uteis.decimalFormate(rst.getDouble("NFsItemAliqMVAST"), 2); // Percentual da margem de valor Adicionado do ICMS ST
        if (!rst.wasNull() && !pMVAST.equals("0.00")) {
            icms.setPMVAST(pMVAST);
        }

        String pRedBCST = Uteis.decimalFormate(rst.getDouble("PercReducaoBCST"), 2); // Percentual da Redução de BC do ICMS ST
        if (!rst.wasNull() && !pRedBCST.equals("0.00")) {
            icms.setPRedBCST(pRedBCST);
        }

        String vBCST = Uteis.decimalFormate(rst.getDouble("NFsItemBCICMSST"), 2); // Valor da BC do ICMS ST
        if (!rst.wasNull()) {
            icms.setVBCST(vBCST);
        }

        if (icms.getVBCST() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId
                    + ", valor da base de cálculo do icms substituição tributária, não informado. (icms csosn=" + cst.substring(1, 4) + ")");
        }

        String pICMSST = Uteis.decimalFormate(rst.getDouble("NFsItemAliqICMSST"), 2); // Alíquota do imposto do ICMS ST
        if (!rst.wasNull()) {
            icms.setPICMSST(pICMSST);
        }

        if (icms.getPICMSST() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId
                    + ", alíquota do imposto do icms substituição tributária, não informado. (icms csosn=" + cst.substring(1, 4) + ")");
        }

        String vICMSST = Uteis.decimalFormate(rst.getDouble("NFsItemICMSSubTri"), 2); // Valor do ICMS ST
        if (!rst.wasNull()) {
            icms.setVICMSST(vICMSST);
        }

        if (icms.getVICMSST() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId
                    + ", valor do icms substituição tributária, não informado. (icms csosn=" + cst.substring(1, 4) + ")");
        }

        // Validação
        if (erroArmazenado) {
            return null;
        }
        return icms;
    }

    private static TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN500 getIcmsSN500(ResultSet rst, String cst) throws SQLException {

        // CSOSN 500: retained ST base and value, as in CST 60.
        var icms = new TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN500();

        icms.setOrig(cst.substring(0, 1)); // Origem da mercadoria
        // 0 - Nacional, exceto as indicadas nos códigos 3, 4, 5 e 8
        // 1 - Estrangeira - Importação direta, exceto a indicada no código 6
        // 2 - Estrangeira - Adquirida no mercado interno, exceto a indicada no código 7
        // 3 - Nacional, mercadoria ou bem com Conteúdo de Importação superior a 40% e inferior ou igual a 70%
        // 4 - Nacional, cuja produção tenha sido feita em conformidade com os processos produtivos básicos
        // 5 - Nacional, mercadoria ou bem com Conteúdo de Importação inferior ou igual a 40%
        // 6 - Estrangeira - Importação direta, sem similar nacional, constante em lista de Resolução
        // 7 - Estrangeira - Adquirida no mercado interno, sem similar nacional, constante em lista de Resolução
        // 8 - Nacional, mercadoria ou bem com Conteúdo de Importação superior a 70%
        if (!icms.getOrig().equals("0") && !icms.getOrig().equals("1") && !icms.getOrig().equals("2")) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", código de origem da mercadoria, inválido. (icms csosn="
                    + cst.substring(1, 4) + ")");
        }

        icms.setCSOSN("500"); // Código de Situação da Operação – Simples Nacional
        // 101 – Tributada pelo Simples Nacional com permissão de crédito.
        // 102 – Tributada pelo Simples Nacional sem permissão de crédito.
        // 103 – Isenção do ICMS no Simples Nacional para faixa de receita bruta.
        // 201 – Tributada pelo Simples Nacional com permissão de crédito e com cobrança do ICMS por Substituição Tributária.
        // 202 – Tributada pelo Simples Nacional sem permissão de crédito e com cobrança do ICMS por Substituição Tributária.
        // 203 – Isenção do ICMS nos Simples Nacional para faixa de receita bruta e com cobrança do ICMS por Substituição Tributária.
        // 300 – Imune.
        // 400 – Não tributada pelo Simples Nacional.
        // 500 – ICMS cobrado anteriormente por substituição tributária (substituído) ou por antecipação.
        // 900 – Outros.

        String vBCSTRet = Uteis.decimalFormate(rst.getDouble("NFsItemBCICMSST"), 2); // Valor da BC do ICMS ST retido
        if (!rst.wasNull()) {
            icms.setVBCSTRet(vBCSTRet);
        }

        if (icms.getVBCSTRet() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId
                    + ", valor da base de cálculo do icms substituição tributária retido, não informado. (icms csosn=" + cst.substring(1, 4) + ")");
        }

        String vICMSSTRet = Uteis.decimalFormate(rst.getDouble("NFsItemICMSSubTri"), 2); // Valor do ICMS ST retido
        if (!rst.wasNull()) {
            icms.setVICMSSTRet(vICMSSTRet);
        }

        if (icms.getVICMSSTRet() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId
                    + ", valor do icms substituição tributária retido, não informado. (icms csosn=" + cst.substring(1, 4) + ")");
        }

        // Validação
        if (erroArmazenado) {
            return null;
        }
        return icms;
    }

    private static TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN900 getIcmsSN900(ResultSet rst, String cst) throws SQLException {

        // CSOSN 900: full own ICMS fields, ST fields and credit, read from NFsItemAliqICMSSN and
        // NFsItemICMSSN for the credit part.
        var icms = new TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN900();

        icms.setOrig(cst.substring(0, 1)); // Origem da mercadoria
        // 0 - Nacional, exceto as indicadas nos códigos 3, 4, 5 e 8
        // 1 - Estrangeira - Importação direta, exceto a indicada no código 6
        // 2 - Estrangeira - Adquirida no mercado interno, exceto a indicada no código 7
        // 3 - Nacional, mercadoria ou bem com Conteúdo de Importação superior a 40% e inferior ou igual a 70%
        // 4 - Nacional, cuja produção tenha sido feita em conformidade com os processos produtivos básicos
        // 5 - Nacional, mercadoria ou bem com Conteúdo de Importação inferior ou igual a 40%
        // 6 - Estrangeira - Importação direta, sem similar nacional, constante em lista de Resolução
        // 7 - Estrangeira - Adquirida no mercado interno, sem similar nacional, constante em lista de Resolução
        // 8 - Nacional, mercadoria ou bem com Conteúdo de Importação superior a 70%
        if (!icms.getOrig().equals("0") && !icms.getOrig().equals("1") && !icms.getOrig().equals("2")) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", código de origem da mercadoria, inválido. (icms csosn="
                    + cst.substring(1, 4) + ")");
        }

        icms.setCSOSN("900");

        String modBC = rst.getString("NFsItemModBCICMS");
        if (modBC != null && !modBC.isEmpty()) {
            icms.setModBC(modBC); // Modalidade de determinação da BC do ICMS
            // 0 – Margem Valor Agregado (%);
            // 1 – Pauta (valor);
            // 2 – Preço Tabelado Máx. (valor);
            // 3 – valor da operação.
        }
        if (icms.getModBC() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId
                    + ", modalidade de determinação da base de cálculo, não informada. (icms csosn=" + cst.substring(1, 4) + ")");
        } else if (!icms.getModBC().equals("0") && !icms.getModBC().equals("1") && !icms.getModBC().equals("2")
                && !icms.getModBC().equals("3")) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", modalidade '" + icms.getModBC()
                    + "' de determinação da base de cálculo, inválida. (icms csosn=" + cst.substring(1, 4) + ")");
        }

        // A zero reduction counts as missing, as in CST 90.
        String redBC = Uteis.decimalFormate(rst.getDouble("PercReducaoBaseCalculoIcms"), 2); // Percentual da Redução de BC
        if (!rst.wasNull() && !redBC.equals("0.00")) {
            icms.setPRedBC(redBC);
        }

        if (icms.getPRedBC() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId
                    + ", percentual da redução de base de cálculo, não informado. (icms csosn=" + cst.substring(1, 4) + ")");
        }

        String vbc = Uteis.decimalFormate(rst.getDouble("NFsItemBaseICMS"), 2); // Valor da BC do ICMS
        if (!rst.wasNull()) {
            icms.setVBC(vbc);
        }

        if (icms.getVBC() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId
                    + ", valor da base de cálculo do icms, não informado. (icms csosn=" + cst.substring(1, 4) + ")");
        }

        String picms = Uteis.decimalFormate(rst.getDouble("NFsItemAliqICMN"), 2); // Alíquota do imposto ICMS
        if (!rst.wasNull()) {
            icms.setPICMS(picms);
        }

        if (icms.getPICMS() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId
                    + ", alíquota do imposto do icms, não informado. (icms csosn=" + cst.substring(1, 4) + ")");
        }

        String vicms = Uteis.decimalFormate(rst.getDouble("NFsItemICMS"), 2); // Valor do ICMS
        if (!rst.wasNull()) {
            icms.setVICMS(vicms);
        }

        if (icms.getVICMS() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId
                    + ", valor do icms, não informado. (icms csosn=" + cst.substring(1, 4) + ")");
        }

        String modBCST = rst.getString("NFsItemModBCICMSST");
        if (modBCST != null && !modBCST.isEmpty()) {
            icms.setModBCST(modBCST); // Modalidade de determinação da BC do ICMS ST
            // 0 – Preço tabelado ou máximo sugerido;
            // 1 – Lista negativa (valor);
            // 2 – Lista positiva (valor);
            // 3 – Lista neutra (valor);
            // 4 – Margem Valor Agregado (%);
            // 5 – Pauta (valor);
        }
        if (icms.getModBCST() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId
                    + ", modalidade de determinação da base de cálculo do icms substituição tributária, não informado. (icms csosn="
                    + cst.substring(1, 4) + ")");
        } else if (!icms.getModBCST().equals("0") && !icms.getModBCST().equals("1") && !icms.getModBCST().equals("2")
                && !icms.getModBCST().equals("3") && !icms.getModBCST().equals("4") && !icms.getModBCST().equals("5")) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", modalidade '" + icms.getModBCST()
                    + "' de determinação da base de cálculo do icms substituição tributária, inválida. (icms csosn="
                    + cst.substring(1, 4) + ")");
        }

        String pMVAST = Uteis.decimalFormate(rst.getDouble("NFsItemAliqMVAST"), 2); // Percentual da margem de valor Adicionado do ICMS ST
        if (!rst.wasNull() && !pMVAST.equals("0.00")) {
            icms.setPMVAST(pMVAST);
        }

        String pRedBCST = Uteis.decimalFormate(rst.getDouble("PercReducaoBCST"), 2); // Percentual da Redução de BC do ICMS ST
        if (!rst.wasNull() && !pRedBCST.equals("0.00")) {
            icms.setPRedBCST(pRedBCST);
        }

        String vBCST = Uteis.decimalFormate(rst.getDouble("NFsItemBCICMSST"), 2); // Valor da BC do ICMS ST
        if (!rst.wasNull()) {
            icms.setVBCST(vBCST);
        }

        if (icms.getVBCST() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId
                    + ", valor da base de cálculo do icms substituição tributária, não informado. (icms csosn=" + cst.substring(1, 4) + ")");
        }

        String pICMSST = Uteis.decimalFormate(rst.getDouble("NFsItemAliqICMSST"), 2); // Alíquota do imposto do ICMS ST
        if (!rst.wasNull()) {
            icms.setPICMSST(pICMSST);
        }

        if (icms.getPICMSST() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId
                    + ", alíquota do imposto do icms substituição tributária, não informado. (icms csosn=" + cst.substring(1, 4) + ")");
        }

        String vICMSST = Uteis.decimalFormate(rst.getDouble("NFsItemICMSSubTri"), 2); // Valor do ICMS ST
        if (!rst.wasNull()) {
            icms.setVICMSST(vICMSST);
        }

        if (icms.getVICMSST() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId
                    + ", valor do icms substituição tributária, não informado. (icms csosn=" + cst.substring(1, 4) + ")");
        }

        String pCredSN = Uteis.decimalFormate(rst.getDouble("NFsItemAliqICMSSN"), 2); // Alíquota aplicável de cálculo do crédito (Simples Nacional)
        if (!rst.wasNull()) {
            icms.setPCredSN(pCredSN);
        }

        if (icms.getPCredSN() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId
                    + ", alíquota aplicável de cálculo do crédito, não informado. (icms csosn=" + cst.substring(1, 4) + ")");
        }

        String vCredICMSSN = Uteis.decimalFormate(rst.getDouble("NFsItemICMSSN"), 2); // Valor crédito do ICMS (Simples Nacional)
        if (!rst.wasNull()) {
            icms.setVCredICMSSN(vCredICMSSN);
        }

        if (icms.getVCredICMSSN() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId
                    + ", valor do crédito do icms (simples nacional), não informado. (icms csosn=" + cst.substring(1, 4) + ")");
        }

        // Validação
        if (erroArmazenado) {
            return null;
        }
        return icms;
    }

    private static TNFe.InfNFe.Det.Imposto.IPI getIpi(ResultSet rst) throws SQLException {
        // Builds IPI for a goods item. Taxed CSTs (00, 49, 50, 99) use IPITrib and non-taxed ones
        // (01 to 05, 51 to 55) use IPINT; any other code is an error.
        var ipi = new TNFe.InfNFe.Det.Imposto.IPI();

        // cEnq is always 999.
        ipi.setCEnq("999");

        String cst = rst.getString("NFsItemCSTIPI");
        // A NULL CST sends no IPI group and records no error.
        if (!rst.wasNull()) {
            // IPI tributado
            if (cst.equals("00") || cst.equals("49") || cst.equals("50") || cst.equals("99")) {
                var ipiTrib = getIpiTrib(rst, cst);
                if (ipiTrib != null) {
                    ipi.setIPITrib(ipiTrib);
                }
            } // IPI não tributado
            else if (cst.equals("01") || cst.equals("02") || cst.equals("03") || cst.equals("04")
                    || cst.equals("05") || cst.equals("51") || cst.equals("52")
                    || cst.equals("53") || cst.equals("54") || cst.equals("55")) {
                var ipiNT = getIpiNT(rst, cst);
                if (ipiNT != null) {
                    ipi.setIPINT(ipiNT);
                }
            } // CST inválido
            else {
                armazenaErros("NF id=" + nfId + " item id=" + nfItemId
                        + ", código da situação tributária '" + cst + "', inválido para o ipi.");
                return null;
            }
        }

        // Validação
        if (ipi.getIPITrib() == null && ipi.getIPINT() == null) {
            return null;
        }
        return ipi;
    }

    private static TNFe.InfNFe.Det.Imposto.IPI.IPITrib getIpiTrib(ResultSet rst, String cst) throws SQLException {
        // Base, rate and value are required, with two decimals.
        var ipi = new TNFe.InfNFe.Det.Imposto.IPI.IPITrib();

        ipi.setCST(cst);
        if (ipi.getCST().equals("00") || ipi.getCST().equals("49") || ipi.getCST().equals("50")
                || ipi.getCST().equals("99")) {
        } else {
            armazenaErros("NF id=" + nfId + " item id=" + nfItemId
                    + ", código '" + ipi.getCST() + "' da situação tributária, inválido. (ipi)");
        }

        String vBC = Uteis.decimalFormate(rst.getDouble("NFsItemBaseIPI"), 2);
        if (!rst.wasNull()) {
            ipi.setVBC(vBC);
        }
        if (ipi.getVBC() == null) {
            armazenaErros("NF id=" + nfId + " item id=" + nfItemId
                    + ", valor da base de cálculo, não informado. (ipi)");
        }

        String pIPI = Uteis.decimalFormate(rst.getDouble("NFsItemAliqIPI"), 2);
        if (!rst.wasNull()) {
            ipi.setPIPI(pIPI);
        }
        if (ipi.getPIPI() == null) {
            armazenaErros("NF id=" + nfId + " item id=" + nfItemId
                    + ", alíquota do ipi, não informada. (ipi)");
        }

        String vIPI = Uteis.decimalFormate(rst.getDouble("NFsItemIPI"), 2);
        if (!rst.wasNull()) {
            ipi.setVIPI(vIPI);
        }
        if (ipi.getVIPI() == null) {
            armazenaErros("NF id=" + nfId + " item id=" + nfItemId
                    + ", valor do ipi, não informado. (ipi)");
        }

        // Validação
        if (erroArmazenado) {
            return null;
        }
        return ipi;
    }

    private static TNFe.InfNFe.Det.Imposto.IPI.IPINT getIpiNT(ResultSet rst, String cst) throws SQLException {
        // The non-taxed group holds only the CST.
        var ipi = new TNFe.InfNFe.Det.Imposto.IPI.IPINT();

        ipi.setCST(cst);

        return ipi;
    }

  /**
   * Import tax group: base, customs expenses, tax and IOF are all required, with two decimals.
   */
  private static TNFe.InfNFe.Det.Imposto.II getII(ResultSet rst)
    throws SQLException
  {
    TNFe.InfNFe.Det.Imposto.II ii = new TNFe.InfNFe.Det.Imposto.II();

    String vBC = Uteis.decimalFormate(Double.valueOf(rst.getDouble("NFsItemBaseII")), 2);
    if (!rst.wasNull()) {
      ii.setVBC(vBC);
    }
    if (ii.getVBC() == null) {
      armazenaErros("NF id=" + nfId + " item id=" + nfItemId + ", valor da base de cálculo, não informado. (ii)");
    }

    String vDespAdu = Uteis.decimalFormate(Double.valueOf(rst.getDouble("NFsItemDespAduaneira")), 2);
    if (!rst.wasNull()) {
      ii.setVDespAdu(vDespAdu);
    }
    if (ii.getVDespAdu() == null) {
      armazenaErros("NF id=" + nfId + " item id=" + nfItemId + ", valor das despesas aduaneiras, não informado. (ii)");
    }

    String vII = Uteis.decimalFormate(Double.valueOf(rst.getDouble("NFsItemII")), 2);
    if (!rst.wasNull()) {
      ii.setVII(vII);
    }
    if (ii.getVII() == null) {
      armazenaErros("NF id=" + nfId + " item id=" + nfItemId + ", valor do imposto, não informado. (ii)");
    }

    String vIOF = Uteis.decimalFormate(Double.valueOf(rst.getDouble("NFsItemIOF")), 2);
    if (!rst.wasNull()) {
      ii.setVIOF(vIOF);
    }
    if (ii.getVIOF() == null) {
      armazenaErros("NF id=" + nfId + " item id=" + nfItemId + ", valor do imposto sobre operações financeiras, não informado. (ii)");
    }

    return erroArmazenado ? null : ii;
  }

  /**
   * PIS by CST: 01 and 02 use the rate group, 03 the quantity group, 04 and 06 to 09 the non-taxed
   * group, 99 the "other" group. CST 05, any other code and a NULL CST are errors.
   */
  private static TNFe.InfNFe.Det.Imposto.PIS getPis(ResultSet rst)
    throws SQLException
  {
    TNFe.InfNFe.Det.Imposto.PIS pis = new TNFe.InfNFe.Det.Imposto.PIS();

    String cst = rst.getString("NFsItemCSTPIS");
    if (!rst.wasNull()) {
      if ((cst.equals("01")) || (cst.equals("02")))
      {
        TNFe.InfNFe.Det.Imposto.PIS.PISAliq pisAliq = getPisAliq(rst, cst);
        if (pisAliq != null) {
          pis.setPISAliq(pisAliq);
        }
      } else if (cst.equals("03"))
      {
        TNFe.InfNFe.Det.Imposto.PIS.PISQtde pisQtde = getPisQtde(rst);
        if (pisQtde != null) {
          pis.setPISQtde(pisQtde);
        }
      } else if ((cst.equals("04")) || (cst.equals("06")) || (cst.equals("07")) || (cst.equals("08")) || (cst.equals("09")))
      {
        TNFe.InfNFe.Det.Imposto.PIS.PISNT pisNt = getPisNT(rst, cst);
        if (pisNt != null) {
          pis.setPISNT(pisNt);
        }
      } else {
        if (cst.equals("99")) {
          TNFe.InfNFe.Det.Imposto.PIS.PISOutr pisOutr = getPisOutros(rst);
          if (pisOutr != null) {
            pis.setPISOutr(pisOutr);
          }
        }
        else {
          armazenaErros("NF id=" + nfId + " item id=" + nfItemId + ", código da situação tributária '" + cst + "' inválido para o pis.");

          return null;
        }
      }
    }
    else {
      armazenaErros("NF id=" + nfId + " item id=" + nfItemId + ", código da situação tributária do pis, não informado.");

      return null;
    }
    return pis;
  }

  /**
   * Base, percentage and value are required.
   */
  private static TNFe.InfNFe.Det.Imposto.PIS.PISAliq getPisAliq(ResultSet rst, String cst)
    throws SQLException
  {
    TNFe.InfNFe.Det.Imposto.PIS.PISAliq pis = new TNFe.InfNFe.Det.Imposto.PIS.PISAliq();

    pis.setCST(cst);

    if ((!pis.getCST().equals("01")) && (!pis.getCST().equals("02"))) {
      armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", código '" + pis.getCST() + "' de situação tributária, inválido. (pis - aliquota)");
    }

    String vBC = Uteis.decimalFormate(Double.valueOf(rst.getDouble("NFsItemBasePIS")), 2);
    if (!rst.wasNull()) {
      pis.setVBC(vBC);
    }
    if (pis.getVBC() == null) {
      armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", valor da base de cálculo, não informado. (pis - aliquota)");
    }

    String pPIS = Uteis.decimalFormate(Double.valueOf(rst.getDouble("NFsItemAliqPIS")), 2);
    if (!rst.wasNull()) {
      pis.setPPIS(pPIS);
    }
    if (pis.getPPIS() == null) {
      armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", alíquota do pis, não informada. (pis - aliquota)");
    }

    String vPIS = Uteis.decimalFormate(Double.valueOf(rst.getDouble("NFsItemPIS")), 2);
    if (!rst.wasNull()) {
      pis.setVPIS(vPIS);
    }
    if (pis.getVPIS() == null) {
      armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", valor do pis, não informado. (pis - aliquota)");
    }

    return erroArmazenado ? null : pis;
  }

  /**
   * Quantity (4 decimals, where zero counts as missing), amount per unit and PIS value are
   * required.
   */
  private static TNFe.InfNFe.Det.Imposto.PIS.PISQtde getPisQtde(ResultSet rst)
    throws SQLException
  {
    TNFe.InfNFe.Det.Imposto.PIS.PISQtde pis = new TNFe.InfNFe.Det.Imposto.PIS.PISQtde();

    pis.setCST("03");

    String qBCProd = Uteis.decimalFormate(Double.valueOf(rst.getDouble("NFsItemQuant")), 4);
    // A zero quantity is treated as missing here.
    if ((!rst.wasNull()) && (!qBCProd.equals("0.0000"))) {
      pis.setQBCProd(qBCProd);
    }
    if (pis.getQBCProd() == null) {
      armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", quantidade vendida, não informada. (pis - qtde)");
    }

    String vAliqProd = Uteis.decimalFormate(Double.valueOf(rst.getDouble("NFsItemVAliqPIS")), 4);
    if (!rst.wasNull()) {
      pis.setVAliqProd(vAliqProd);
    }
    if (pis.getVAliqProd() == null) {
      armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", alíquota do pis (em reais), não informada. (pis - qtde)");
    }

    String vPIS = Uteis.decimalFormate(Double.valueOf(rst.getDouble("NFsItemPIS")), 2);
    if (!rst.wasNull()) {
      pis.setVPIS(vPIS);
    }
    if (pis.getVPIS() == null) {
      armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", valor do pis, não informada. (pis - qtde)");
    }

    return erroArmazenado ? null : pis;
  }

  /**
   * Holds only the CST.
   */
  private static TNFe.InfNFe.Det.Imposto.PIS.PISNT getPisNT(ResultSet rst, String cst)
    throws SQLException
  {
    TNFe.InfNFe.Det.Imposto.PIS.PISNT pis = new TNFe.InfNFe.Det.Imposto.PIS.PISNT();

    pis.setCST(cst);

    if ((!pis.getCST().equals("04")) && (!pis.getCST().equals("06")) && (!pis.getCST().equals("07")) && (!pis.getCST().equals("08")) && (!pis.getCST().equals("09")))
    {
      armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", código '" + pis.getCST() + "' de situação tributária, inválido. (pis - não tributado)");
    }

    return erroArmazenado ? null : pis;
  }

  /**
   * NFsItemTpCalcPIS NULL or "0" means percentage (base and rate); any other value means quantity
   * (quantity and amount per unit). The PIS value is required either way.
   */
  private static TNFe.InfNFe.Det.Imposto.PIS.PISOutr getPisOutros(ResultSet rst)
    throws SQLException
  {
    TNFe.InfNFe.Det.Imposto.PIS.PISOutr pis = new TNFe.InfNFe.Det.Imposto.PIS.PISOutr();

    pis.setCST("99");

    // NULL counts as percentage.
    String tpCalculo = rst.getString("NFsItemTpCalcPIS");
    if (rst.wasNull()) {
      tpCalculo = "0";
    }
    if (tpCalculo.equals("0")) {
      String vBC = Uteis.decimalFormate(Double.valueOf(rst.getDouble("NFsItemBasePIS")), 2);
      if (!rst.wasNull()) {
        pis.setVBC(vBC);
      }
      if (pis.getVBC() == null) {
        armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", base de cálculo (percentual), não informada. (pis - outros)");
      }

      String pPIS = Uteis.decimalFormate(Double.valueOf(rst.getDouble("NFsItemAliqPIS")), 2);
      if (!rst.wasNull()) {
        pis.setPPIS(pPIS);
      }
      if (pis.getPPIS() == null) {
        armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", alíquota (percentual), não informada. (pis - outros)");
      }

    }
    else
    {
      String qBCProd = Uteis.decimalFormate(Double.valueOf(rst.getDouble("NFsItemQuant")), 4);
      if (!rst.wasNull()) {
        pis.setQBCProd(qBCProd);
      }
      if (pis.getQBCProd() == null) {
        armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", base de cálculo (em valor), não informada. (pis - outros)");
      }

      String vAliqProd = Uteis.decimalFormate(Double.valueOf(rst.getDouble("NFsItemVAliqPIS")), 4);
      if (!rst.wasNull()) {
        pis.setVAliqProd(vAliqProd);
      }
      if (pis.getVAliqProd() == null) {
        armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", alíquota (em valor), não informada. (pis - outros)");
      }

    }

    String vPIS = Uteis.decimalFormate(Double.valueOf(rst.getDouble("NFsItemPIS")), 2);
    if (!rst.wasNull()) {
      pis.setVPIS(vPIS);
    }
    if (pis.getVPIS() == null) {
      armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", valor do pis, não informado. (pis - outros)");
    }

    return erroArmazenado ? null : pis;
  }

  /**
   * COFINS follows the same CST rules as PIS, reading the COFINS columns.
   */
  private static TNFe.InfNFe.Det.Imposto.COFINS getCofins(ResultSet rst)
    throws SQLException
  {
    TNFe.InfNFe.Det.Imposto.COFINS cofins = new TNFe.InfNFe.Det.Imposto.COFINS();

    String cst = rst.getString("NFsItemCSTCOFINS");
    if (!rst.wasNull()) {
      if ((cst.equals("01")) || (cst.equals("02")))
      {
        TNFe.InfNFe.Det.Imposto.COFINS.COFINSAliq cofinsAliq = getCofinsAliq(rst, cst);
        if (cofinsAliq != null) {
          cofins.setCOFINSAliq(cofinsAliq);
        }
      } else if (cst.equals("03"))
      {
        TNFe.InfNFe.Det.Imposto.COFINS.COFINSQtde cofinsQtde = getCofinsQtde(rst);
        if (cofinsQtde != null) {
          cofins.setCOFINSQtde(cofinsQtde);
        }
      } else if ((cst.equals("04")) || (cst.equals("06")) || (cst.equals("07")) || (cst.equals("08")) || (cst.equals("09")))
      {
        TNFe.InfNFe.Det.Imposto.COFINS.COFINSNT cofinsNt = getCofinsNT(rst, cst);
        if (cofinsNt != null) {
          cofins.setCOFINSNT(cofinsNt);
        }

      }
      else if (cst.compareTo("99") == 0) {
        TNFe.InfNFe.Det.Imposto.COFINS.COFINSOutr cofinsOutr = getCofinsOutros(rst);
        if (cofinsOutr != null) {
          cofins.setCOFINSOutr(cofinsOutr);
        }
      }
      else {
        armazenaErros("NF id=" + nfId + " item id=" + nfItemId + ", código da situação tributária '" + cst + "' inválido para o cofins.");

        return null;
      }
    }
    else {
      armazenaErros("NF id=" + nfId + " item id=" + nfItemId + ", código da situação tributária do cofins, não informado.");

      return null;
    }
    return cofins;
  }

  /**
   * Base, percentage and value are required.
   */
  private static TNFe.InfNFe.Det.Imposto.COFINS.COFINSAliq getCofinsAliq(ResultSet rst, String cst)
    throws SQLException
  {
    TNFe.InfNFe.Det.Imposto.COFINS.COFINSAliq cofins = new TNFe.InfNFe.Det.Imposto.COFINS.COFINSAliq();

    cofins.setCST(cst);

    if ((!cofins.getCST().equals("01")) && (!cofins.getCST().equals("02"))) {
      armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", código '" + cofins.getCST() + "'de situação tributária, inválido. (cofins - alíquota)");
    }

    String vBC = Uteis.decimalFormate(Double.valueOf(rst.getDouble("NFsItemBaseCOFINS")), 2);
    if (!rst.wasNull()) {
      cofins.setVBC(vBC);
    }
    if (cofins.getVBC() == null) {
      armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", valor da base de cálculo da cofins, não informado. (cofins - alíquota)");
    }

    String pCOFINS = Uteis.decimalFormate(Double.valueOf(rst.getDouble("NFsItemAliqCOFINS")), 2);
    if (!rst.wasNull()) {
      cofins.setPCOFINS(pCOFINS);
    }
    if (cofins.getPCOFINS() == null) {
      armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", alíquota da cofins, não informada. (cofins - alíquota)");
    }

    String vCOFINS = Uteis.decimalFormate(Double.valueOf(rst.getDouble("NFsItemCOFINS")), 2);
    if (!rst.wasNull()) {
      cofins.setVCOFINS(vCOFINS);
    }
    if (cofins.getVCOFINS() == null) {
      armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", valor da cofins, não informado. (cofins - alíquota)");
    }

    return erroArmazenado ? null : cofins;
  }

  /**
   * Quantity, amount per unit and COFINS value are required.
   */
  private static TNFe.InfNFe.Det.Imposto.COFINS.COFINSQtde getCofinsQtde(ResultSet rst)
    throws SQLException
  {
    TNFe.InfNFe.Det.Imposto.COFINS.COFINSQtde cofins = new TNFe.InfNFe.Det.Imposto.COFINS.COFINSQtde();

    cofins.setCST("03");

    // Unlike getPisQtde, a zero quantity is accepted here.
    String qBCProd = Uteis.decimalFormate(Double.valueOf(rst.getDouble("NFsItemQuant")), 4);
    if (!rst.wasNull()) {
      cofins.setQBCProd(qBCProd);
    }
    if (cofins.getQBCProd() == null) {
      armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", quantidade vendida, não informada. (cofins - qtde)");
    }

    String vAliqProd = Uteis.decimalFormate(Double.valueOf(rst.getDouble("NFsItemVAliqCOFINS")), 4);
    if (!rst.wasNull()) {
      cofins.setVAliqProd(vAliqProd);
    }
    if (cofins.getVAliqProd() == null) {
      armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", alíquota do cofins (em reais), não informada. (cofins - qtde)");
    }

    String vCOFINS = Uteis.decimalFormate(Double.valueOf(rst.getDouble("NFsItemCOFINS")), 2);
    if (!rst.wasNull()) {
      cofins.setVCOFINS(vCOFINS);
    }
    if (cofins.getVCOFINS() == null) {
      armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", valor do cofins, não informado. (cofins - qtde)");
    }

    return erroArmazenado ? null : cofins;
  }

  /**
   * Holds only the CST.
   */
  private static TNFe.InfNFe.Det.Imposto.COFINS.COFINSNT getCofinsNT(ResultSet rst, String cst)
    throws SQLException
  {
    TNFe.InfNFe.Det.Imposto.COFINS.COFINSNT cofins = new TNFe.InfNFe.Det.Imposto.COFINS.COFINSNT();

    cofins.setCST(cst);

    if ((!cofins.getCST().equals("04")) && (!cofins.getCST().equals("06")) && (!cofins.getCST().equals("07")) && (!cofins.getCST().equals("08")) && (!cofins.getCST().equals("09")))
    {
      armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", código '" + cofins.getCST() + "' de situação tributária, inválido. (cofins - não tributado)");
    }

    return erroArmazenado ? null : cofins;
  }

    /**
     * Same percentage-or-quantity choice as getPisOutros, driven by NFsItemTpCalcCOFINS.
     */
    private static TNFe.InfNFe.Det.Imposto.COFINS.COFINSOutr getCofinsOutros(ResultSet rst) throws SQLException
    {
        TNFe.InfNFe.Det.Imposto.COFINS.COFINSOutr cofins = new TNFe.InfNFe.Det.Imposto.COFINS.COFINSOutr();

        cofins.setCST("99");
        // NULL counts as percentage.
        String tpCalculo = rst.getString("NFsItemTpCalcCOFINS");
        if (rst.wasNull()) tpCalculo = "0";
        if (tpCalculo.equals("0"))
        {
            String vBC = Uteis.decimalFormate(rst.getDouble("NFsItemBaseCOFINS"), 2);
            if (!rst.wasNull()) cofins.setVBC(vBC);
            if (cofins.getVBC() == null)
            {
                armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", base de cálculo (percentual), não informada. (cofins - outros)");
            }
            String pCOFINS = Uteis.decimalFormate(rst.getDouble("NFsItemAliqCOFINS"), 2);
            if (!rst.wasNull()) cofins.setPCOFINS(pCOFINS);
            if (cofins.getPCOFINS() == null)
            {
                armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", alíquota (percentual), não informada. (cofins - outros)");
            }
        } else
        {
            String qBCProd = Uteis.decimalFormate(rst.getDouble("NFsItemQuant"), 4);
            if (!rst.wasNull()) cofins.setQBCProd(qBCProd);
            if (cofins.getQBCProd() == null)
            {
                armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", base de cálculo (em valor), não informada. (cofins - outros)");
            }
            String vAliqProd = Uteis.decimalFormate(rst.getDouble("NFsItemVAliqCOFINS"), 4);
            if (!rst.wasNull()) cofins.setVAliqProd(vAliqProd);
            if (cofins.getVAliqProd() == null)
            {
                armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", alíquota (em valor), não informada. (cofins - outros)");
            }
        }

        String vCOFINS = Uteis.decimalFormate(rst.getDouble("NFsItemCOFINS"), 2);
        if (!rst.wasNull()) cofins.setVCOFINS(vCOFINS);
        if (cofins.getVCOFINS() == null)
        {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", valor do cofins, não informado. (cofins - outro)");
        }

        if (erroArmazenado) return null;

        return cofins;
    }

    /**
     * Builds ISSQN for a service item. Missing fields are held back and reported only when the
     * group has some data.
     */
    private static TNFe.InfNFe.Det.Imposto.ISSQN getIssqn(ResultSet rst) throws SQLException
    {
        TNFe.InfNFe.Det.Imposto.ISSQN issqn = new TNFe.InfNFe.Det.Imposto.ISSQN();
        ArrayList<String> errosAux = new ArrayList<>();

        // The base is the item total.
        String vBC = Uteis.decimalFormate(rst.getDouble("NFsItemTotalUnit"), 2);
        if (!rst.wasNull()) issqn.setVBC(vBC);
        if (issqn.getVBC() == null)
        {
            errosAux.add("valor da base de cálculo do ISSQN, não informado.");
        }

        // The rate comes from the note row.
        String vAliq = Uteis.decimalFormate(rst.getDouble("NFAliqISS"), 2);
        if (!rst.wasNull()) issqn.setVAliq(vAliq);
        if (issqn.getVAliq() == null)
        {
            errosAux.add("alíquota do ISSQN, não informado.");
        }

        // The value is the computed NFsItemISS, total × rate / 100; a total of 200 at rate 5 gives
        // 10.00.
        String vIssqn = Uteis.decimalFormate(rst.getDouble("NFsItemISS"), 2);
        if (!rst.wasNull()) issqn.setVISSQN(vIssqn);
        if (issqn.getVISSQN() == null)
        {
            errosAux.add("valor do ISSQN, não informado.");
        }

        String cMunFG = rst.getString("NFFiCodIBGECidade");
        if (cMunFG != null) issqn.setCMunFG(cMunFG);
        if (issqn.getCMunFG() == null)
        {
            errosAux.add("código IBGE, do município, de ocorrência do fato gerador do ISSQN, não informado.");
        }

        String cListServ = rst.getString("NFsItemCodServico");
        if (!rst.wasNull()) issqn.setCListServ(cListServ);
        if (issqn.getCListServ() == null)
        {
            errosAux.add("código do serviço, não informado.");
        }

        String cSitTrib = rst.getString("NFsItemCodTribISSQN");
        if (!rst.wasNull()) issqn.setCSitTrib(cSitTrib);
        if (issqn.getCSitTrib() == null)
        {
            errosAux.add("código de tributação do ISSQN, não informado.");
        }

        // No ISSQN data at all: the group is omitted without reporting errors
        if (issqn.getVBC() == null &&
            issqn.getVAliq() == null &&
            issqn.getVISSQN() == null &&
            issqn.getCMunFG() == null &&
            issqn.getCListServ() == null) return null;

        // Errors are reported only after the empty-group check, so items without any ISSQN data
        // add none.
        for (String erro : errosAux)
        {
            armazenaErros("NF id=" + nfId + ", " + erro);
        }

        // Returned even with reported errors; erroArmazenado then makes the item null.
        return issqn;
    }

    /**
     * Builds the totals group: ICMS totals, service totals when not zero, and retained taxes when
     * any is not zero. Null after a recorded error, or when there are neither ICMS nor service
     * totals.
     */
    private static TNFe.InfNFe.Total getTotal(ResultSet rst) throws SQLException
    {
        TNFe.InfNFe.Total total = new TNFe.InfNFe.Total();

        TNFe.InfNFe.Total.ICMSTot icmsTotal = getIcmsTotal(rst);
        if (icmsTotal != null) total.setICMSTot(icmsTotal);

        TNFe.InfNFe.Total.ISSQNtot issqnTotal = getISSQNTotal(rst);
        if (issqnTotal != null) total.setISSQNtot(issqnTotal);

        TNFe.InfNFe.Total.RetTrib retTrib = getRetencaoTributos(rst);
        if (retTrib != null) total.setRetTrib(retTrib);

        if (erroArmazenado) return null;

        if (total.getICMSTot() == null &&
                total.getISSQNtot() == null) return null;

        return total;
    }

    /**
     * Note-level totals. ST base and ST value default to 0.00 when NULL; all the others are
     * required.
     */
    private static TNFe.InfNFe.Total.ICMSTot getIcmsTotal(ResultSet rst) throws SQLException
    {
        TNFe.InfNFe.Total.ICMSTot icmsTotal = new TNFe.InfNFe.Total.ICMSTot();

        String vBC = Uteis.decimalFormate(rst.getDouble("NFBaseICMS"), 2);
        if (!rst.wasNull()) icmsTotal.setVBC(vBC);
        if (icmsTotal.getVBC() == null)
        {
            armazenaErros("NF id=" + nfId + ", campo valor total da base de cálculo do ICMS vazio.");
        }

        String vICMS = Uteis.decimalFormate(rst.getDouble("NFICMS"), 2);
        if (!rst.wasNull()) icmsTotal.setVICMS(vICMS);
        if (icmsTotal.getVICMS() == null)
        {
            armazenaErros("NF id=" + nfId + ", campo valor total do ICMS vazio.");
        }

        // The ST base and ST value are always sent, with 0.00 when the column is NULL.
        String vBCST = Uteis.decimalFormate(rst.getDouble("NFBaseICMSSubst"), 2);
        if (!rst.wasNull()) icmsTotal.setVBCST(vBCST);
        if (icmsTotal.getVBCST() == null)
        {
            icmsTotal.setVBCST("0.00");
        }

        String vST = Uteis.decimalFormate(rst.getDouble("NFICMSSubst"), 2);
        if (!rst.wasNull()) icmsTotal.setVST(vST);
        if (icmsTotal.getVST() == null)
        {
            icmsTotal.setVST("0.00");
        }

        String vProd = Uteis.decimalFormate(rst.getDouble("NFProdutos"), 2);
        if (!rst.wasNull()) icmsTotal.setVProd(vProd);
        if (icmsTotal.getVProd() == null)
        {
            armazenaErros("NF id=" + nfId + ", campo valor total dos produtos e serviços vazio.");
        }

        String vFrete = Uteis.decimalFormate(rst.getDouble("NFFRE"), 2);
        if (!rst.wasNull()) icmsTotal.setVFrete(vFrete);
        if (icmsTotal.getVFrete() == null)
        {
            armazenaErros("NF id=" + nfId + ", campo valor total do frete vazio.");
        }

        String vSeguro = Uteis.decimalFormate(rst.getDouble("NFSeg"), 2);
        if (!rst.wasNull()) icmsTotal.setVSeg(vSeguro);
        if (icmsTotal.getVSeg() == null)
        {
            armazenaErros("NF id=" + nfId + ", campo valor total do seguro vazio.");
        }

        String vDesc = Uteis.decimalFormate(rst.getDouble("NFValorDesconto"), 2);
        if (!rst.wasNull()) icmsTotal.setVDesc(vDesc);
        if (icmsTotal.getVDesc() == null)
        {
            armazenaErros("NF id=" + nfId + ", campo valor total do desconto vazio.");
        }

        // Set without a wasNull check, formatted from getDouble, which reads NULL as 0.
        String vII = Uteis.decimalFormate(rst.getDouble("NFII"), 2);
        icmsTotal.setVII(vII);
        if (icmsTotal.getVII() == null)
        {
            armazenaErros("NF id=" + nfId + ", valor do imposto de importação, não informado.");
        }

        String vIPI = Uteis.decimalFormate(rst.getDouble("NFIPI"), 2);
        if (!rst.wasNull()) icmsTotal.setVIPI(vIPI);
        if (icmsTotal.getVIPI() == null)
        {
            armazenaErros("NF id=" + nfId + ", campo valor total do IPI vazio.");
        }

        String vPIS = Uteis.decimalFormate(rst.getDouble("NFPIS"), 2);
        if (!rst.wasNull()) icmsTotal.setVPIS(vPIS);
        if (icmsTotal.getVPIS() == null)
        {
            armazenaErros("NF id=" + nfId + ", campo valor total do PIS vazio.");
        }

        String vCOFINS = Uteis.decimalFormate(rst.getDouble("NFCOF"), 2);
        if (!rst.wasNull()) icmsTotal.setVCOFINS(vCOFINS);
        if (icmsTotal.getVCOFINS() == null)
        {
            armazenaErros("NF id=" + nfId + ", campo valor total do COFINS vazio.");
        }

        String vOutro = Uteis.decimalFormate(rst.getDouble("NFOD"), 2);
        if (!rst.wasNull()) icmsTotal.setVOutro(vOutro);
        if (icmsTotal.getVOutro() == null)
        {
            armazenaErros("NF id=" + nfId + ", campo valor outras despesas acessórias vazio.");
        }

        String vNF = Uteis.decimalFormate(rst.getDouble("NFValorNota"), 2);
        if (!rst.wasNull()) icmsTotal.setVNF(vNF);
        if (icmsTotal.getVNF() == null)
        {
            armazenaErros("NF id=" + nfId + ", campo valor total da NFe vazio.");
        }


        if (erroArmazenado) return null;

        return icmsTotal;
    }

    /**
     * The services total is sent both as vServ and as vBC. Every field is left out when zero, and
     * the group is null when all are.
     */
    private static TNFe.InfNFe.Total.ISSQNtot getISSQNTotal(ResultSet rst) throws SQLException
    {
        TNFe.InfNFe.Total.ISSQNtot issqnTotal = new TNFe.InfNFe.Total.ISSQNtot();

        // Zero counts as absent for each service total.
        String vServ = Uteis.decimalFormate(rst.getDouble("NFServicos"), 2);
        if (!rst.wasNull())
            if (vServ.compareTo("0.00") != 0) issqnTotal.setVServ(vServ);

        if (!rst.wasNull())
            if (vServ.compareTo("0.00") != 0) issqnTotal.setVBC(vServ);

        String vISS = Uteis.decimalFormate(rst.getDouble("NFISS"), 2);
        if (!rst.wasNull())
            if (vISS.compareTo("0.00") != 0) issqnTotal.setVISS(vISS);

        if (erroArmazenado) return null;

        if (issqnTotal.getVServ() == null &&
                issqnTotal.getVBC() == null &&
                issqnTotal.getVISS() == null &&
                issqnTotal.getVPIS() == null &&
                issqnTotal.getVCOFINS() == null) return null;

        return issqnTotal;
    }

    /**
     * Retained taxes: every field is optional and left out when zero; the group is null when none
     * remains.
     */
    private static TNFe.InfNFe.Total.RetTrib getRetencaoTributos(ResultSet rst) throws SQLException
    {
        TNFe.InfNFe.Total.RetTrib retTrib = new TNFe.InfNFe.Total.RetTrib();

        String vRetPIS = Uteis.decimalFormate(rst.getDouble("NFPisRetido"), 2);
        if (!rst.wasNull())
        {
            if (vRetPIS.compareTo("0.00") != 0) retTrib.setVRetPIS(vRetPIS);
        }

        String vRetCOFINS = Uteis.decimalFormate(rst.getDouble("NFCofinsRetido"), 2);
        if (!rst.wasNull())
        {
            if (vRetCOFINS.compareTo("0.00") != 0) retTrib.setVRetCOFINS(vRetCOFINS);
        }

        String vRetCSLL = Uteis.decimalFormate(rst.getDouble("NFCSLLRetido"), 2);
        if (!rst.wasNull())
        {
            if (vRetCSLL.compareTo("0.00") != 0) retTrib.setVRetCSLL(vRetCSLL);
        }

        String vBCIRRF = Uteis.decimalFormate(rst.getDouble("NFBaseIRRFRetido"), 2);
        if (!rst.wasNull())
        {
            if (vBCIRRF.compareTo("0.00") != 0) retTrib.setVBCIRRF(vBCIRRF);
        }

        String vIRRF = Uteis.decimalFormate(rst.getDouble("NFIRRFRetido"), 2);
        if (!rst.wasNull())
        {
            if (vIRRF.compareTo("0.00") != 0) retTrib.setVIRRF(vIRRF);
        }

        String vBCRetPrev = Uteis.decimalFormate(rst.getDouble("NFBasePrevSocRetido"), 2);
        if (!rst.wasNull())
        {
            if (vBCRetPrev.compareTo("0.00") != 0) retTrib.setVBCRetPrev(vBCRetPrev);
        }

        String vRetPrev = Uteis.decimalFormate(rst.getDouble("NFPrevSocRetido"), 2);
        if (!rst.wasNull())
        {
            if (vRetPrev.compareTo("0.00") != 0) retTrib.setVRetPrev(vRetPrev);
        }

        if (erroArmazenado) return null;

        if (retTrib.getVRetPIS() == null &&
                retTrib.getVRetCOFINS() == null &&
                retTrib.getVRetCSLL() == null &&
                retTrib.getVBCIRRF() == null &&
                retTrib.getVIRRF() == null &&
                retTrib.getVBCRetPrev() == null &&
                retTrib.getVRetPrev() == null) return null;

        return retTrib;
    }

    /**
     * modFrete is always set. Carrier and a single volume group are added when they hold data.
     */
    private static TNFe.InfNFe.Transp getTransporte(ResultSet rst) throws SQLException
    {
        TNFe.InfNFe.Transp transp = new TNFe.InfNFe.Transp();

        // "1" in the database means the issuer pays the freight (modFrete 0); anything else maps to 1
        String modFrete = rst.getString("NFEmitentePagaFrete");
        if (modFrete == null || modFrete.isEmpty())
        {
            modFrete = "0";
        } else
        {
            if (modFrete.compareTo("1") == 0) modFrete = "0";
            else modFrete = "1";
        }

        transp.setModFrete(modFrete);

        TNFe.InfNFe.Transp.Transporta transporta = getTransportador(rst);

        if (transporta != null) transp.setTransporta(transporta);

        TNFe.InfNFe.Transp.Vol vol = getVolume(rst);
        if (vol != null) transp.getVol().add(vol);

        if (erroArmazenado) return null;

        return transp;
    }

    /**
     * All carrier fields are optional. The group is null when none is present; a document of the
     * wrong length is still recorded as an error.
     */
    private static TNFe.InfNFe.Transp.Transporta getTransportador(ResultSet rst) throws SQLException
    {
        TNFe.InfNFe.Transp.Transporta transporta = new TNFe.InfNFe.Transp.Transporta();

        // CNPJ or CPF is chosen by digit count, 14 or 11.
        String cnpj_cpf = Uteis.soNumeros(rst.getString("NFTranspCNPJCPF"));
        if (cnpj_cpf != null && !cnpj_cpf.isEmpty())
        {
            if (cnpj_cpf.length() == 14) transporta.setCNPJ(cnpj_cpf);
            else if (cnpj_cpf.length() == 11) transporta.setCPF(cnpj_cpf);
            else
            {
                armazenaErros("NFe id=" + nfId + " documento: " + cnpj_cpf + " inválido, deve ser informado com 14 dígitos para cnpj e 11 dígitos para cpf. (transportadora)");
            }
        }

        String xNome = rst.getString("NFTranspRazSocial");
        if (xNome != null)
        {
            xNome = Uteis.texto2NFe(xNome, 60);
            if (!xNome.isEmpty()) transporta.setXNome(xNome);
        }

        String ie = rst.getString("NFTranspIERG");
        if (ie != null)
        {
            if (ie.compareToIgnoreCase("isento") != 0) ie = Uteis.texto2NFe(Uteis.soNumeros(ie), 14);
            if (!ie.isEmpty()) transporta.setIE(ie.toUpperCase());
        }

        String xEndereco = rst.getString("NFTranspEndereco");
        if (xEndereco != null)
        {
            xEndereco = Uteis.texto2NFe(xEndereco, 60);
            if (!xEndereco.isEmpty()) transporta.setXEnder(xEndereco);
        }

        String xMunicipio = rst.getString("NFTranspCidade");
        if (xMunicipio != null)
        {
            xMunicipio = Uteis.texto2NFe(xMunicipio, 60);
            if (!xMunicipio.isEmpty()) transporta.setXMun(xMunicipio);
        }

        String uf = rst.getString("NFTranspUF");
        if (uf != null && !uf.isEmpty()) transporta.setUF(getTUf(uf, "transportadora"));

        if (erroArmazenado) return null;

        if (transporta.getCNPJ() == null &&
                transporta.getCPF() == null &&
                transporta.getIE() == null &&
                transporta.getXNome() == null &&
                transporta.getXEnder() == null &&
                transporta.getXMun() == null &&
                transporta.getUF() == null) return null;

        return transporta;
    }

	/**
	 * Volume fields are optional; weights use 3 decimals. The group is null when nothing is
	 * present.
	 */
	private static TNFe.InfNFe.Transp.Vol getVolume(ResultSet rst) throws SQLException {
		TNFe.InfNFe.Transp.Vol vol=new TNFe.InfNFe.Transp.Vol();
		
		String sTemp;
		
		sTemp=rst.getString("NFQuantidadeVolumes");
		if(sTemp!=null && !sTemp.isEmpty()) vol.setQVol(sTemp);
		sTemp=rst.getString("NFEspecie");
		if(sTemp!=null) {
			sTemp=Uteis.texto2NFe(sTemp,60);
			if(!sTemp.isEmpty()) vol.setEsp(sTemp);
		}
		sTemp=rst.getString("NFMarca");
		if(sTemp!=null) {
			sTemp=Uteis.texto2NFe(sTemp,60);
			if(!sTemp.isEmpty()) vol.setMarca(sTemp);
		}
		sTemp=rst.getString("NFNumVolumes");
		if(sTemp!=null) {
			sTemp=Uteis.texto2NFe(sTemp,60);
			if(!sTemp.isEmpty()) vol.setNVol(sTemp);
		}
		// NULL weights read as 0 but are left out thanks to wasNull.
		sTemp=Uteis.decimalFormate(rst.getDouble("NFPesoLiquidoKg"), 3);
		if(!rst.wasNull() && !sTemp.isEmpty()) vol.setPesoL(sTemp);
		sTemp=Uteis.decimalFormate(rst.getDouble("NFPesoBrutoKg"), 3);
		if(!rst.wasNull() && !sTemp.isEmpty()) vol.setPesoB(sTemp);
		
		if(vol.getQVol()==null && vol.getEsp()==null  && vol.getMarca()==null && vol.getNVol()==null &&
		   vol.getPesoL()==null && vol.getPesoB()==null) return null;
		return vol;
	}

	/**
	 * Builds billing: the invoice block from the note row and one installment per row of the
	 * chosen source, ordered by due date in the NFsDuplicatas version. Installments are numbered
	 * note number, "-", then a letter from "A": note 123 with three gives 123-A, 123-B, 123-C.
	 */
	private static TNFe.InfNFe.Cobr getDadosCobranca(ResultSet rst, int nfId) throws SQLException {
		TNFe.InfNFe.Cobr cobr=new TNFe.InfNFe.Cobr();

		TNFe.InfNFe.Cobr.Fat fat=getFatura(rst);
		if(fat!=null) cobr.setFat(fat);

		String query=null;
		
		// objetoExiste guards against a database without the table.
		if(usarTabelaNFsDuplicatas && MsSql.objetoExiste(null,"NFsDuplicatas")) {
			query="SELECT NFNumNota numNota, NFsDVencimento vencimento, NFsDValor valor "+
						"FROM NFs WITH(NOLOCK) INNER JOIN NFsDuplicatas WITH(NOLOCK) ON NF_ID=NFsDNFID "+
						"WHERE NF_ID=? "+
			    		"ORDER BY vencimento";
		} else {
			// "0=1" is always false, so with no extra condition only entries whose status has
			// MCSTitulo=1 count.
			if(condicaoAdicionalDadosDuplicata==null) setCondicaoAdicionalDadosDuplicata("0=1");
			// Only negative MovContas values linked to the note's process are installments; ABS
			// makes them positive.
			query="SELECT NFNumNota numNota, MovConta_ID duplicata, MCDataVencimento vencimento, ABS(MCValor) valor "+
					   "FROM NFs INNER JOIN MovContas WITH(NOLOCK) ON NFProcessoID=MCProcessoID AND MCValor<0 "+
					   "WHERE NF_ID=? AND (MCStatuID IN(SELECT MovContasStatu_ID FROM MovContasStatus WITH(NOLOCK) WHERE ISNULL(MCSTitulo,0)=1) OR ("+
					   condicaoAdicionalDadosDuplicata+"))";
		}
		
		ArrayList<Map<String,Object>> registros=MsSql.readRegistrosToArrayListOfMap(null, query, nfId);
		if(registros==null) return null;

		// 65 is the code of "A"; the letter moves on by one for each installment.
		short letra=65;
		String nDuplicata,vencimento,valor;
		TNFe.InfNFe.Cobr.Dup dup;
		for(Map<String,Object> registro : registros) {
			String numNota=(String)registro.get("numNota");
			
			// The letter goes up in the order the rows come back.
			nDuplicata=numNota+"-"+(char)letra++;
			vencimento=Uteis.dateFormate((Date)registro.get("vencimento"),"yyyy-MM-dd");
			valor=Uteis.decimalFormate(registro.get("valor"),"0.00");

			dup=getDuplicata(nDuplicata,vencimento,valor);
			if(dup!=null) cobr.getDup().add(dup);
		}		
		
		if(cobr.getFat()==null && cobr.getDup().isEmpty()) return null;
		return cobr;
	}

	/**
	 * Original value is the note value, the discount is the FatValorDesc from the note query (left
	 * out when zero), and the net value is the invoiced value.
	 */
	private static TNFe.InfNFe.Cobr.Fat getFatura(ResultSet rst) throws SQLException {
		TNFe.InfNFe.Cobr.Fat fat=new TNFe.InfNFe.Cobr.Fat();

		String sTemp;
		
		sTemp=rst.getString("NFNumNota");
		if(sTemp!=null && !sTemp.isEmpty()) fat.setNFat(sTemp);
		sTemp=Uteis.decimalFormate(rst.getDouble("NFValorNota"), 2);
		if(!rst.wasNull() && !sTemp.isEmpty()) fat.setVOrig(sTemp);
		// A NULL or zero discount is left out.
		sTemp=Uteis.decimalFormate(rst.getDouble("FatValorDesc"), 2);
		if(!rst.wasNull() && !sTemp.isEmpty() && !sTemp.equals("0.00")) fat.setVDesc(sTemp);		
		sTemp=Uteis.decimalFormate(rst.getDouble("NFValorFatura"), 2);
		if(!rst.wasNull() && !sTemp.isEmpty()) fat.setVLiq(sTemp);
		
		if(fat.getNFat()==null && fat.getVOrig()==null && 
		   fat.getVDesc()==null && fat.getVLiq()==null) return null;
		return fat;
	}

	/**
	 * Null only when all three parts are missing.
	 */
	private static TNFe.InfNFe.Cobr.Dup getDuplicata(String nDup, String dVenc, String vDup) {
		TNFe.InfNFe.Cobr.Dup dup=new TNFe.InfNFe.Cobr.Dup();
		
		if(nDup!=null && !nDup.isEmpty()) dup.setNDup(nDup);
		if(dVenc!=null) dup.setDVenc(dVenc);
		if(vDup!=null && !vDup.isEmpty()) dup.setVDup(vDup);
		
		if(dup.getNDup()==null && dup.getDVenc()==null && dup.getVDup()==null) return null;
		return dup;
	}

	/**
	 * Tax-office information is cut to 2000 characters and complementary information to 5000. The
	 * group is null when both are empty.
	 */
	private static TNFe.InfNFe.InfAdic getInfAdic(ResultSet rst) throws SQLException {
		TNFe.InfNFe.InfAdic infAdic=new TNFe.InfNFe.InfAdic();

		String sTemp;
		
		sTemp=rst.getString("NFDadosAdicionais");
		if(sTemp!=null) {
			sTemp=Uteis.texto2NFe(sTemp,2000);
			if(!sTemp.isEmpty()) infAdic.setInfAdFisco(sTemp);
		}
		sTemp=rst.getString("NFInfoComplementar");
		if(sTemp!=null) {
			sTemp=Uteis.texto2NFe(sTemp,5000);
			if(!sTemp.isEmpty()) infAdic.setInfCpl(sTemp);
		}
		
		if(infAdic.getInfAdFisco()==null && infAdic.getInfCpl()==null && infAdic.getObsCont().isEmpty()) return null;
		return infAdic;
	}

	/**
	 * Uses the generated ObjectFactory, so the context covers every message type of the binding
	 * package.
	 */
	public static JAXBContext getJAXBContext() {
		return getJAXBContext(ObjectFactory.class);
	}

	/**
	 * Errors are shown and give null, which callers treat as failure.
	 */
	public static JAXBContext getJAXBContext(Class<ObjectFactory> classe) {
		JAXBContext jaxbContext;
		try {
			jaxbContext = JAXBContext.newInstance(classe);
		} catch (JAXBException e) {
			JOptionPane.showMessageDialog(null, "Erro: "+e.getErrorCode()+" - "+e.getMessage(),"NFe",JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
			return null;
		}
		return jaxbContext;
	}

	/**
	 * Sends with the service status check turned on.
	 */
	private static Object request(Object object,String verDados,Servico servico,String fileName) {
		return request(object,verDados,servico,fileName,true);
	}

	/**
	 * Sends one message and returns the unmarshalled answer, or null after showing the problem.
	 * Steps: optional status re-check, service URL choice, SOAP envelope with header and signed
	 * data, optional save of the request, SSL and proxy system properties, the call, fault
	 * handling, and extraction of the answer element.
	 */
	private static Object request(Object object,String verDados,Servico servico,String fileName,boolean validaStatusServico) {
		// After a SOAP failure, the service must answer with status 107 before anything else is
		// sent; that status clears the counter.
		if(validaStatusServico && erroVerificarStatus>0) {
			TRetConsStatServ retConsStServ=getRetConsStatServ();
			if(retConsStServ==null) {
				JOptionPane.showMessageDialog(null, "N\u00e3o foi poss\u00edvel verificar o status do servi\u00e7o.", "NFe", JOptionPane.ERROR_MESSAGE);				
				return null;
			}
			if(!retConsStServ.getCStat().equals("107")) {
				JOptionPane.showMessageDialog(null, retConsStServ.getXMotivo(), "NFe", JOptionPane.ERROR_MESSAGE);				
				return null;
			}
			erroVerificarStatus=0;
		}

		// The emission type decides the service set and the header style, so an unset type stops
		// here.
		String tpEmissao=NFe2.getTipoEmissao();
		if(tpEmissao==null) return null;
		
		NFeServicos.DadosServico dadosServico=getDadosServico(servico, tpEmissao);
		if(dadosServico==null)  return null;
		// tpAmb picks the production or homologation address in getUrlServico.
		String urlServico=dadosServico.getUrlServico(tpAmb);

		String strNameSpaceServico=getNameSpaceServico(servico);
		// All services except the two SCE ones use the namespace with "2" appended.
		if(servico.compareTo(Servico.SCERecepcaoRFB)!=0 && servico.compareTo(Servico.SCEConsultaRFB)!=0)
			// Todos os serviços, exceto SCERecepcaoRFB e SCEConsultaRFB
			strNameSpaceServico+="2";
		
		String strMsg=null;
		String strRetorno=null;
		try {
			// SOAP 1.2 message with an XML declaration. The SOAPAction header is the namespace,
			// "/", and the operation name from NomeOperacaoSoapAction.
			SOAPMessage message=MessageFactory.newInstance("SOAP 1.2 Protocol").createMessage();
			message.setProperty(SOAPMessage.WRITE_XML_DECLARATION,"true");
			message.getMimeHeaders().addHeader("SOAPAction",strNameSpaceServico+"/"+getNomeOperacaoSoapAction(servico));
			
			SOAPEnvelope envelope = message.getSOAPPart().getEnvelope();
			envelope.addNamespaceDeclaration("xsd","http://www.w3.org/2001/XMLSchema");
			envelope.addNamespaceDeclaration("xsi","http://www.w3.org/2001/XMLSchema-instance");

			// The UF code is needed for the NF-e header and is checked for every call.
			String codUF=getCodigoUF(NFe2.getUfSefaz());
			if(codUF==null) return null;
			SOAPElement elementHeader=null;
			// DPEC (type 4) uses sceCabecMsg with versaoDados only; every other type uses
			// nfeCabecMsg with cUF and versaoDados.
			if(tpEmissao.equals("4")) {// Contingência Dpec
				elementHeader=message.getSOAPHeader().addHeaderElement(new QName(strNameSpaceServico,"sceCabecMsg"));
				SOAPElement elementVersao=elementHeader.addChildElement("versaoDados");				
				elementVersao.setValue(verDados);
			} else {
				elementHeader=message.getSOAPHeader().addHeaderElement(new QName(strNameSpaceServico,"nfeCabecMsg"));
				SOAPElement elementcUF=elementHeader.addChildElement("cUF");
				SOAPElement elementVersao=elementHeader.addChildElement("versaoDados");				
				elementcUF.setValue(codUF);
				elementVersao.setValue(verDados);
			}

			// The data goes inside nfeDadosMsg, or sceDadosMsg under DPEC, in the body.
			Element elementDadosMsg=null; 
			Document doc=Uteis.getNewDocument();
			Document document=Uteis.getNewDocument();
			// getDadosMsg marshals and, for sending, cancellation, voiding and DPEC, signs; the
			// text it returns is what gets saved to disk.
			strMsg=getDadosMsg(object,servico,document);
			if(strMsg==null) return null;
			if(tpEmissao.equals("4"))// Contingência Dpec
				elementDadosMsg=doc.createElementNS(strNameSpaceServico,"sceDadosMsg");
			else
				elementDadosMsg=doc.createElementNS(strNameSpaceServico,"nfeDadosMsg");
			doc.appendChild(elementDadosMsg);
			// The marshalled, and possibly signed, document is imported under the wrapper element.
			Node tempNode = doc.importNode(document.getDocumentElement(), true);
			elementDadosMsg.appendChild(tempNode);
			message.getSOAPBody().addDocument(doc);
	
			// With a file name, the signed text is saved in the request folder before sending. A
			// missing folder or a write error stops the call.
			if(fileName!=null) {
				String path=getPathToGravarArquivosXml();		
				if(path==null) return null;
				if(!Uteis.criaArquivo(strMsg,fileName,path)) return null;
			}
			
			// The trust store is looked for in the execution folder, then in its plugins folder.
			String pathArqCertificadoSefaz=SysRuntime.getPathExecucao()+File.separator+"sefazcerts.jks";
			File arqjks=new File(pathArqCertificadoSefaz);
			if(!arqjks.exists()) {
				pathArqCertificadoSefaz=SysRuntime.getPathExecucao()+File.separator+SysRuntime.getPathPlugins()+File.separator+"sefazcerts.jks";
			}
			arqjks=new File(pathArqCertificadoSefaz);
			if(!arqjks.exists()) {
				JOptionPane.showMessageDialog(null, "Arquivo n\u00e3o localizado.\n"+SysRuntime.getPathExecucao()+File.separator+"sefazcerts.jks","NFe",JOptionPane.ERROR_MESSAGE);
				return null;
			}

			// These are JVM-wide system properties, shared with any other code running in the same
			// process.
			System.setProperty("javax.net.ssl.trustStoreType","JKS");
			System.setProperty("javax.net.ssl.trustStore",pathArqCertificadoSefaz);
			System.setProperty("javax.net.ssl.trustStorePassword","sefazjks");
			
			// The certificate file and password are required; either missing stops the call after
			// its own dialog.
			String nomeArquivo=getArqCertDigitalEmpresa();
			if(nomeArquivo==null) return null;
			String pwd=getSenhaCertDigitalEmpresa();
			if(pwd==null) return null;
			// A .cfg or .dll name means a PKCS11 device: the provider from Certificado is
			// registered and becomes the key store. Any other name is opened as a PKCS12 file.
			if(nomeArquivo.toLowerCase().endsWith(".cfg") || nomeArquivo.toLowerCase().endsWith(".dll")) {
				if(certificadoEmpresa==null) certificadoEmpresa=new Certificado();
				Provider provider=certificadoEmpresa.getProvider();
				Security.addProvider(provider);
				System.setProperty("javax.net.ssl.keyStore","NONE");
				System.setProperty("javax.net.ssl.keyStoreType","PKCS11");//Os certificados A3, em Token ou Cartão, deverão ser atribuídos como PKCS11. Caso contrário, ocorrerá “java.security.KeyStoreException: PKCS11 not found”
				System.setProperty("javax.net.ssl.keyStoreProvider",provider.getName());
				System.setProperty("javax.net.ssl.keyStorePassword",pwd);
			} else {
				System.setProperty("javax.net.ssl.keyStoreType","PKCS12");
				System.setProperty("javax.net.ssl.keyStore",nomeArquivo);
				System.setProperty("javax.net.ssl.keyStorePassword",pwd);
			}
			
			// The proxy is set only when all four values are present. Otherwise any proxy
			// properties set earlier stay as they were.
			if(servidorProxy!=null && portaProxy!=null && usuarioProxy!=null && pwdProxy!=null) {
				System.setProperty("https.proxyHost",servidorProxy);
				System.setProperty("https.proxyPort",portaProxy);
				System.setProperty("https.proxyUser",usuarioProxy);
				System.setProperty("https.proxyPassword",pwdProxy);
			}
			// Set only when a protocol list was given.
			if(sslProtocolo!=null) System.setProperty("https.protocols",sslProtocolo);
			
			// Debug output is turned on only when sslDebug is true, with "ssl" as the default
			// scope.
			if(sslDebug) {
				if(netDebug==null) netDebug="ssl";
				System.setProperty("javax.net.debug",netDebug);
			}
	
			// The handler opens urlServico itself and applies both timeouts, so the SOAP call uses
			// the configured limits.
			URLStreamHandler urlStreamHandler=new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL u) throws IOException {
					HttpURLConnection conn=(HttpURLConnection)new URL(urlServico).openConnection();
					conn.setConnectTimeout(connectTimeout);
					conn.setReadTimeout(readTimeout);
					return conn;
				}
			};
								
			// The URL gets the custom handler, so the connection comes from openConnection above.
			URL url=new URL(null,urlServico,urlStreamHandler);

			SOAPConnection connection=null;
            // The connection is closed in the finally below whatever the call's outcome.
            SOAPConnectionFactory soapConnectionFactory=SOAPConnectionFactory.newInstance();
            connection=soapConnectionFactory.createConnection();
	        SOAPMessage response=null;
            // The connection is closed whether or not the call succeeds. A failure while closing is ignored.
            try {
            	response=connection.call(message,url);
            } finally {
            	try {
            		connection.close();
            	} catch (SOAPException e) {}
            }
            
            // Name of the answer element for each service, searched for in the body below.
            String nomeServicoRetorno=null;
	        switch(servico) {
	        case NfeStatusServico:      nomeServicoRetorno="retConsStatServ"; break;
	        case NfeRecepcao:           nomeServicoRetorno="retEnviNFe"; break;
	        case NfeRetRecepcao:        nomeServicoRetorno="retConsReciNFe"; break;
	        case NfeConsulta:           nomeServicoRetorno="retConsSitNFe"; break;
	        case NfeCancelamento:       nomeServicoRetorno="retCancNFe"; break;
	        case NfeInutilizacao:       nomeServicoRetorno="retInutNFe"; break;
	        case SCERecepcaoRFB:        nomeServicoRetorno="retDPEC"; break;
	        case SCEConsultaRFB:        nomeServicoRetorno="retConsDPEC"; break;
	        case CadConsultaCadastro:   nomeServicoRetorno="retConsCad"; break;
	        }
	        
            // A reply without a body, or with no named first element, gives null with no message.
            if(response.getSOAPBody()==null) return null;
            Node nodeRetorno=response.getSOAPBody().getFirstChild();
            if(nodeRetorno==null || nodeRetorno.getLocalName()==null) return null;
            // For a SOAP fault, it walks down first children to the "code" element, moves to its
            // next sibling (the reason) and shows the text inside that element's first child.
            if(nodeRetorno.getLocalName().compareToIgnoreCase("Fault")==0) {
            	while(nodeRetorno.getLocalName().compareToIgnoreCase("code")!=0) nodeRetorno=nodeRetorno.getFirstChild();
            	nodeRetorno=nodeRetorno.getNextSibling();
            	nodeRetorno=nodeRetorno.getFirstChild();
            	JOptionPane.showMessageDialog(null, nodeRetorno.getFirstChild().getNodeValue(), "NFe", JOptionPane.ERROR_MESSAGE);
				return null;
        	}
            // Except under DPEC, the answer is searched by tag name inside the first element of
            // the body; under DPEC that first element is used as it is.
            if(!tpEmissao.equals("4"))
            	nodeRetorno=((Element)nodeRetorno).getElementsByTagName(nomeServicoRetorno).item(0);
    		strRetorno=Uteis.documentToString(nodeRetorno,"NFe",OutputKeys.OMIT_XML_DECLARATION);
    		// Escaped angle brackets are turned back into markup before unmarshalling.
    		strRetorno=strRetorno.replace("&lt;", "<").replace("&gt;", ">");
		} catch (SOAPException e) {
			// Only SOAP failures raise the counter that triggers the status check next time.
			erroVerificarStatus++;
			JOptionPane.showMessageDialog(null, e.getMessage(), "NFe", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
			return null;
		} catch (MalformedURLException e) {
			JOptionPane.showMessageDialog(null, e.getMessage(), "NFe", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
			return null;
		}
		
		return unmarshalObject(strRetorno);
	}

	/**
	 * Parses the answer text with the shared JAXB context and returns the matching message object;
	 * errors are shown and give null.
	 */
	private static Object unmarshalObject(String strRetorno) {
		Object object=null;
		if(jaxbContext==null) {
			jaxbContext=getJAXBContext();
			if(jaxbContext==null) return null;
		}
		// The text becomes bytes in the platform's default charset before parsing.
		StreamSource source = new StreamSource(new ByteArrayInputStream(strRetorno.getBytes()));
		try {
			Unmarshaller u = jaxbContext.createUnmarshaller();
			object=u.unmarshal(source);
		} catch (JAXBException e) {
			JOptionPane.showMessageDialog(null, "Erro: "+e.getMessage(), "NFe", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
			return null;
		}
		return object;
	}

	/**
	 * Returns the message text without an existing document, and with signing and saving as
	 * getDadosMsg decides.
	 */
	public static String getDadosMsg(Object object, Servico servico) {
		return getDadosMsg(object, servico, null);
	}

	public static String getDadosMsg(Object object, Servico servico, Document document) {
		return getDadosMsg(object, servico, document, true);
	}

	/**
	 * Turns a message object into its text. For NfeRecepcao, NfeCancelamento, NfeInutilizacao and
	 * SCERecepcaoRFB the document is signed by Certificado.assinaXml on nomeTagToAssinar under
	 * nomeTagRaiz; other services are written out as they are. Returns null when the object is
	 * null or the certificate, password or folder is missing.
	 */
	public static String getDadosMsg(Object object, Servico servico, Document document, boolean gravarArquivo){
		if (object == null) return null;
		String strDados = "";
		//Gerar o Document a partir do objeto (marshal)
		document = getDocumentMarshal(object, document);
		// Removes the secondary namespace declaration JAXB puts on the root element.
		document.getDocumentElement().removeAttribute("xmlns:ns2");
		// Only these four services carry a signature.
		if (servico != null && (servico.compareTo(Servico.NfeRecepcao) == 0 || servico.compareTo(Servico.NfeCancelamento) == 0 ||
			servico.compareTo(Servico.NfeInutilizacao) == 0 || servico.compareTo(Servico.SCERecepcaoRFB) == 0)){

			String nomeTagRaiz = "", nomeTagToAssinar = "";
			if (servico.compareTo(Servico.NfeRecepcao) == 0){
				nomeTagRaiz = "NFe";
				nomeTagToAssinar = "infNFe";
				NodeList elements = document.getElementsByTagName(nomeTagRaiz);
		    	// Every NFe element gets the NF-e namespace as a plain xmlns attribute before
		    	// signing.
		    	for (int i = 0; i < elements.getLength(); i++) {
		    		Element el = (Element) elements.item(i);
		    		el.setAttribute("xmlns", "http://www.portalfiscal.inf.br/nfe");
				}
			}else if (servico.compareTo(Servico.NfeCancelamento) == 0){
				nomeTagRaiz = "cancNFe";
				nomeTagToAssinar = "infCanc";
			}else if (servico.compareTo(Servico.NfeInutilizacao) == 0){
				nomeTagRaiz = "inutNFe";
				nomeTagToAssinar = "infInut";
			}else if (servico.compareTo(Servico.SCERecepcaoRFB) == 0){
				nomeTagRaiz = "envDPEC";
				nomeTagToAssinar = "infDPEC";
			}

			//Obter arquivo de certificado digital
			String nomeArquivo = getArqCertDigitalEmpresa();
			if (nomeArquivo == null) return null;

			//Obter senha do certificado
			String pwd = getSenhaCertDigitalEmpresa();
			if (pwd == null) return null;
			
			// The certificate helper is created on first use and reused afterwards.
			if (certificadoEmpresa == null) {
				certificadoEmpresa = new Certificado();
			}
			
			//Obter caminho onde sera gravado o arquivo
			String path = getPathToGravarArquivosXml();
			if (path == null) return null;
			
			// The certificate is loaded for the current branch and signs the document;
			// gravarArquivo and the folder are passed on to the signer.
			strDados = certificadoEmpresa.assinaXml(certificadoEmpresa.getCertificado(filialId, nomeArquivo, pwd),
					 document, nomeTagRaiz, nomeTagToAssinar, path, gravarArquivo);
			
			strDados = strDados.replace(" standalone=\"no\"", "");
		} else {
			strDados = Uteis.documentToString(document).replaceAll(" standalone=\"no\"", "");
		}
		return strDados;
	}

	/**
	 * Accepts any case ("sp" becomes SP). An unknown value is recorded against the current note
	 * and gives null.
	 */
	private static TUf getTUf(String uf, String nomeRotina){
		try {
			return TUf.valueOf(uf.toUpperCase());
		} catch (IllegalArgumentException e) {
			armazenaErros("NFe id=" + nfId + " UF: " + uf + " inválida. (" + nomeRotina  + ")");
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Same as getTUf, for the issuer UF type used in the issuer address and the DI.
	 */
	private static TUfEmi getTUfEmi(String uf, String nomerotina){
		try {
			return TUfEmi.valueOf(uf.toUpperCase());
		} catch (IllegalArgumentException e) {
			armazenaErros("NFe id=" + nfId + " UF: " + uf + " inválida. (" + nomerotina  + ")");
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Per-UF data: numeric code, production and homologation host paths, and one path per
	 * operation. Every UF with null paths appears in UFsSVRS or UFsSVAN, so getDadosServico never
	 * asks for its own services. The last four entries have no code and exist only as service
	 * sets.
	 */
	private enum DadosSEFAZ {
		AC("12", null, null, null, null, null, null, null, null, null),
		AL("27", null, null, null, null, null, null, null, null, null),
		AM("13", "nfe.sefaz.am.gov.br/services2/services/",
			"homnfe.sefaz.am.gov.br/services2/services/",
			"NfeRecepcao2", "NfeRetRecepcao2", "NfeCancelamento2", "NfeInutilizacao2",
			"NfeConsulta2", "NfeStatusServico2", null),
		AP("16", null, null, null, null, null, null, null, null, null),
		BA("29", "nfe.sefaz.ba.gov.br/webservices/nfenw/",
			 "hnfe.sefaz.ba.gov.br/webservices/nfenw/",
			 "NfeRecepcao2.asmx", "NfeRetRecepcao2.asmx", "NfeCancelamento2.asmx", "NfeInutilizacao2.asmx",
			 "NfeConsulta2.asmx", "NfeStatusServico2.asmx",
			 "CadConsultaCadastro2.asmx"),
		CE("23", "nfe.sefaz.ce.gov.br/nfe2/services/",
			 "nfeh.sefaz.ce.gov.br/nfe2/services/",
			"NfeRecepcao2", "NfeRetRecepcao2", "NfeCancelamento2", "NfeInutilizacao2",
			"NfeConsulta2", "NfeStatusServico2", "CadConsultaCadastro2"),
		DF("53", null, null, null, null, null, null, null, null, null),
		ES("32", null, null, null, null, null, null, null, null, null),
		GO("52", "nfe.sefaz.go.gov.br/nfe/services/v2/",
			 "homolog.sefaz.go.gov.br/nfe/services/v2/",
			 "NfeRecepcao2?wsdl", "NfeRetRecepcao2?wsdl", "NfeCancelamento2?wsdl", "NfeInutilizacao2?wsdl",
			 "NfeConsulta2?wsdl", "NfeStatusServico2?wsdl", null),
		MA("21", null, null, null, null, null, null, null, null, null),
		MG("31", "nfe.fazenda.mg.gov.br/nfe2/services/",
			 "hnfe.fazenda.mg.gov.br/nfe2/services/",
			"NfeRecepcao2", "NfeRetRecepcao2", "NfeCancelamento2", "NfeInutilizacao2",
			"NfeConsulta2", "NfeStatus2", null),
		MS("50", "nfe.fazenda.ms.gov.br/producao/services2/",
			 "homologacao.nfe.ms.gov.br/homologacao/services2/",
			 "NfeRecepcao2", "NfeRetRecepcao2", "NfeCancelamento2", "NfeInutilizacao2",
			 "NfeConsulta2", "NfeStatusServico2", "CadConsultaCadastro2"),
		MT("51", "nfe.sefaz.mt.gov.br/nfews/v2/services/",
			 "homologacao.sefaz.mt.gov.br/nfews/v2/services/",
			 "NfeRecepcao2", "NfeRetRecepcao2", "NfeCancelamento2", "NfeInutilizacao2",
			 "NfeConsulta2", "NfeStatusServico2", "CadConsultaCadastro2"),
		PA("15", null, null, null, null, null, null, null, null, null),
		PB("25", null, null, null, null, null, null, null, null, null),
		PE("26", "",
			   "nfehomolog.sefaz.pe.gov.br/nfe-service/services/",
			   "NfeRecepcao2", "NfeRetRecepcao2", "NfeCancelamento2", "NfeInutilizacao2",
			   "NfeConsulta2", "NfeStatusServico2", null),
		PI("22", null, null, null, null, null, null, null, null, null),
		PR("41", "nfe2.fazenda.pr.gov.br/nfe/",
			"homologacao.nfe2.fazenda.pr.gov.br/nfe/",
			"NFeRecepcao2?wsdl", "NFeRetRecepcao2?wsdl", "NFeCancelamento2?wsdl", "NFeInutilizacao2?wsdl",
			"NFeConsulta2?wsdl", "NFeStatusServico2?wsdl", null),
		RJ("33", null, null, null, null, null, null, null, null, null),
		RN("24", null, null, null, null, null, null, null, null, null),
		RO("11", null, null, null, null, null, null, null, null, null),
		RR("14", null, null, null, null, null, null, null, null, null),
		RS("43", "nfe.sefaz.rs.gov.br/ws/",
			 "homologacao.nfe.sefaz.rs.gov.br/ws/",
			 "Nferecepcao/NFeRecepcao2.asmx", "NfeRetRecepcao/NfeRetRecepcao2.asmx",
			 "NfeCancelamento/NfeCancelamento2.asmx", "nfeinutilizacao/nfeinutilizacao2.asmx",
			 "NfeConsulta/NfeConsulta2.asmx", "NfeStatusServico/NfeStatusServico2.asmx",
			 "cadconsultacadastro/cadconsultacadastro2.asmx"),
		SC("42", null, null, null, null, null, null, null, null, null),
		SE("28", null, null, null, null, null, null, null, null, null),
		SP("35", "nfe.fazenda.sp.gov.br/nfeweb/services/",
			 "homologacao.nfe.fazenda.sp.gov.br/nfeweb/services/",
			 "nferecepcao2.asmx", "nferetrecepcao2.asmx", "nfecancelamento2.asmx", "nfeinutilizacao2.asmx",
			 "nfeconsulta2.asmx", "nfestatusservico2.asmx", "cadconsultacadastro2.asmx"),
		TO("17", null, null, null, null, null, null, null, null, null),

		/**
		 * DPEC keeps its SCE reception path in the reception slot and its SCE query path in the
		 * consultation slot, which getUrlServico reads for the SCE services.
		 */
		DPEC(null, "www.nfe.fazenda.gov.br/", null,
			  "SCERecepcaoRFB/SCERecepcaoRFB.asmx", null, null, null,
			  "SCEConsultaRFB/SCEConsultaRFB.asmx", null, null),
		/**
		 * SCAN is chosen for emission type 3 whatever the UF.
		 */
		SCAN(null, "www.scan.fazenda.gov.br/", "hom.nfe.fazenda.gov.br/SCAN/",
			  "NfeRecepcao2/NfeRecepcao2.asmx", "NfeRetRecepcao2/NfeRetRecepcao2.asmx",
			  "NfeCancelamento2/NfeCancelamento2.asmx", "NfeInutilizacao2/NfeInutilizacao2.asmx",
			  "NfeConsulta2/NfeConsulta2.asmx", "NFeStatusServico2/NFeStatusServico2.asmx", null),
		/**
		 * Shared services for the UFs in UFsSVAN.
		 */
		SVAN(null, "www.sefazvirtual.fazenda.gov.br/", "hom.sefazvirtual.fazenda.gov.br/",
				  "NfeRecepcao2/NfeRecepcao2.asmx", "NFeRetRecepcao2/NFeRetRecepcao2.asmx",
				  "NFeCancelamento2/NFeCancelamento2.asmx", "NFeInutilizacao2.asmx",
				  "nfeconsulta2/nfeconsulta2.asmx", "NFeStatusServico2/NFeStatusServico2.asmx", null),
		/**
		 * Shared services for the UFs in UFsSVRS.
		 */
		SVRS(null, "nfe.sefazvirtual.rs.gov.br/ws/", "homologacao.nfe.sefazvirtual.rs.gov.br/ws/",
			  "Nferecepcao/NFeRecepcao2.asmx", "NfeRetRecepcao/NfeRetRecepcao2.asmx",
			  "NfeCancelamento/NfeCancelamento2.asmx",	"nfeinutilizacao/nfeinutilizacao2.asmx",
			  "NfeConsulta/NfeConsulta2.asmx", "NfeStatusServico/NfeStatusServico2.asmx", null);

		/**
		 * UF code returned by getCodigoUF; null for the four service-set entries.
		 */
		private final String codigoUF;

		private final String urlProducao;
		private final String urlHomologacao;

		private final String nomeServicoRecepcao;
		private final String nomeServicoRetRecepcao;
		private final String nomeServicoCancelamento;
		private final String nomeServicoInutilizacao;
		private final String nomeServicoConsulta;
		private final String nomeServicoStatus;
		private final String nomeServicoConsultaCadastro;

		/**
		 * Argument order: code, production base, homologation base, then the reception,
		 * return-reception, cancellation, voiding, consultation, status and registry-query paths.
		 */
		DadosSEFAZ(String codigoUF, String urlProducao, String urlHomologacao,
				    String nomeServicoRecepcao, String nomeServicoRetRecepcao,
				    String nomeServicoCancelamento, String nomeServicoInutilizacao,
				    String nomeServicoConsulta, String nomeServicoStatus, String nomeServicoConsultaCadastro) {
			this.codigoUF = codigoUF;

			this.urlProducao = urlProducao;
			this.urlHomologacao = urlHomologacao;

			this.nomeServicoRecepcao = nomeServicoRecepcao;
			this.nomeServicoRetRecepcao = nomeServicoRetRecepcao;
			this.nomeServicoCancelamento = nomeServicoCancelamento;
			this.nomeServicoInutilizacao = nomeServicoInutilizacao;
			this.nomeServicoConsulta = nomeServicoConsulta;
			this.nomeServicoStatus = nomeServicoStatus;
			this.nomeServicoConsultaCadastro = nomeServicoConsultaCadastro;
		}

		public String getCodigoUF(){
			return this.codigoUF;
		}

		/**
		 * Builds the full address of one operation from the base and the operation path.
		 */
		public String getUrlServico(Servico servico, String tpAmbiente){
			String urlServico = null;

			// "1" picks the production base; any other value picks homologation.
			if (tpAmbiente.equals("1")) {
				urlServico = this.urlProducao;
			} else {
				urlServico = this.urlHomologacao;
			}

			String nomeServico = null;
			switch (servico) {
			case NfeStatusServico: {
				nomeServico = this.nomeServicoStatus;
				break;
			}
			case NfeRecepcao: {
				nomeServico = this.nomeServicoRecepcao;
				break;
			}
			case NfeRetRecepcao: {
				nomeServico = this.nomeServicoRetRecepcao;
				break;
			}
			case NfeConsulta: {
				nomeServico = this.nomeServicoConsulta;
				break;
			}
			case NfeCancelamento: {
				nomeServico = this.nomeServicoCancelamento;
				break;
			}
			case NfeInutilizacao: {
				nomeServico = this.nomeServicoInutilizacao;
				break;
			}
			// The SCE services reuse the reception and consultation slots.
			case SCERecepcaoRFB: {
				nomeServico = this.nomeServicoRecepcao;
				break;
			}
			case SCEConsultaRFB: {
				nomeServico = this.nomeServicoConsulta;
				break;
			}
			case CadConsultaCadastro: {
				nomeServico = this.nomeServicoConsultaCadastro;
				break;
			}
			default:
				break;
			}

			return "https://" + urlServico + nomeServico;
		}
	}
}
