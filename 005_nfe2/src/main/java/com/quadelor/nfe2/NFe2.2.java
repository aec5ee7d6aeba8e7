package com.quadelor.nfe2;
import br.inf.portalfiscal.nfe2.TConsDPEC;
import br.inf.portalfiscal.nfe2.TDPEC;
import br.inf.portalfiscal.nfe2.TEnviNFe;
import br.inf.portalfiscal.nfe2.TNFe;
import br.inf.portalfiscal.nfe2.TRetConsDPEC;
import br.inf.portalfiscal.nfe2.TRetDPEC;

import com.quadelor.jbusiness.database.MsSql;
import com.quadelor.jbusiness.gui.JOptionPane;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.uteis.Conversion;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;
import org.w3c.dom.Node;

public class NFe2 {
    private static int nfId;
    private static int loteId;
    private static int filialId;
    private static boolean erroCritico;
    private static boolean erroArmazenado;
    private static ArrayList<String> erros = new ArrayList<String>();
    private static String nomeCampoNCM;
    private static String nomeCampoEAN13;
    private static String nomeCampoCodProdutoServico;
    private static String ufEmitente;
    private static String ieEmitente;
    private static PreparedStatement preparedStatementNFs;
    private static PreparedStatement preparedStatementNFsItems;
    private static PreparedStatement preparedStatementFilials;
    private static String senhaCertDigitalEmpresa;
    private static String pathToGravarArquivosXml;
    private static String pathArquivosXmlRetorno;
    private static String versaoSistema;
    private static String consultaNFsAlternativo;
    private static String consultaNFsItemsAlternativo;
    private static String filialsConsultaAlternativa;

    public enum Servico{NfeStatusServico,NfeRecepcao,NfeRetRecepcao,NfeConsulta,NfeCancelamento,NfeInutilizacao,SCERecepcaoRFB,SCEConsultaRFB,CadConsultaCadastro}
    private enum TipoParametro{NRegDPEC,ChNFE}
    public static boolean inicializa(Connection conexao, int filialID) throws Exception{
        // A custom query set beforehand is kept across calls. The default is installed only when
        // none is set or it is empty.
        if (consultaNFsAlternativo==null || consultaNFsAlternativo.equals("")) {
            // NFValorDesconto is the absolute value of a negative NFValorDesc (-15.50 gives 15.50,
            // positive gives 0). FatValorDesc is NFValorNota minus NFValorFatura when the invoice
            // total is larger (100 - 90 = 10), otherwise 0.
            setConsultaNFsAlternativo("SELECT *, (CASE WHEN NFValorDesc<0 THEN ABS(NFValorDesc) ELSE 0 END) NFValorDesconto, (CASE WHEN NFValorNota > NFValorFatura THEN NFValorNota - NFValorFatura ELSE 0 END) FatValorDesc FROM NFs WITH(NOLOCK) WHERE NF_ID=?");
        }
        preparedStatementNFs = SysConexao.getSysConexao().prepareStatement(consultaNFsAlternativo);
        // The field-name setters only matter when the default item query is built here. Changing
        // them after this query exists has no effect on it.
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
            // Percentage reduction is 100 minus the applied rate over the normal rate: 12/18*100 =
            // 66.67, giving 33.33. NULLIF yields NULL instead of dividing by zero when the normal
            // rate is 0.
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
        preparedStatementNFsItems = SysConexao.getSysConexao().prepareStatement(consultaNFsItemsAlternativo);
        if (filialsConsultaAlternativa==null || filialsConsultaAlternativa.equals("")) {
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
        preparedStatementFilials = SysConexao.getSysConexao().prepareStatement(filialsConsultaAlternativa);
        ResultSet rst = null;
        // When no logged-in user row is found, filialID stays 0 and the filial query still runs
        // with 0.
        if (filialID==0) { // Obtém a filial do usuário logado
            String query = "SELECT dbo.GetParentFilialID(UsFilialID, 'F') FilialID FROM Usuarios WITH(NOLOCK) WHERE Usuario_ID=dbo.GetCurrentUserID()";
            rst = MsSql.openRecordset(null, query, null);
            if (rst.next()) {
                filialID = rst.getInt("FilialID");
            }
        }
        preparedStatementFilials.setInt(1, filialID);
        rst = preparedStatementFilials.executeQuery();
        if (rst.next()) {
            // Adopts the id from the returned row when the caller asked for the default filial.
            if (filialID==0) {
                filialID=rst.getInt("Filial_ID");
            }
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
            // Switching to a different filial drops the cached certificate password, so one
            // filial's password is never reused for another.
            if (filialId!=filialID) {
                filialId=filialID;
                setSenhaCertDigitalEmpresa(null);
            }
            String pwd = null;
            byte[] xpwd = rst.getBytes("FiPwdCertDigitalEmpresa");
            if (xpwd!=null) {
                pwd = Conversion.decryptText(xpwd, "<encryption-key>");
            }
            // A password already cached for this filial wins over the stored one. The user is
            // prompted only when both are empty, and cancelling the prompt aborts initialization
            // with false.
            if (senhaCertDigitalEmpresa==null || senhaCertDigitalEmpresa.isEmpty()) {
                if (pwd==null || pwd.isEmpty()) {
                    pwd = getPwd("Certificado Digital (Empresa)");
                    if (pwd==null) {
                        return false;
                    }
                }
                setSenhaCertDigitalEmpresa(pwd);
            }
            // Returned XML files go to the same folder as generated ones unless a separate path is
            // configured.
            if (pathArquivosXmlRetorno==null) {
                pathArquivosXmlRetorno=pathToGravarArquivosXml;
            }
            // The version string defaults to "1.0" only when none was set beforehand.
            if (versaoSistema==null) {
                setVersaoSistema("1.0");
            }
        } else {
            JOptionPane.showMessageDialog(null, "Não foi possível obter os dados de inicialização da filial.", "NFe", 0);
            return false;
        }
        return true;
    }
    public static boolean enviaLoteDPEC(int loteID) throws SQLException {
        setLoteID(loteID);
        TDPEC lote = getLoteDPEC();
        if (lote==null) {
            return false;
        }
        // The request uses the lote id set just above to name the sent XML file.
        TRetDPEC retDpec = (TRetDPEC)request(lote,"1.01",Servico.SCERecepcaoRFB,loteId+"-env-lotDPEC.xml");
        if (retDpec==null) {
            JOptionPane.showMessageDialog(null, "Não foi possível obter o retorno", "NFe - Envio DPEC", 1);
            return false;
        } else {
            // Any status other than "124" is shown to the user, but the return is still written to
            // the lote below.
            if (!retDpec.getInfDPECReg().getCStat().equals("124")) {
                JOptionPane.showMessageDialog(null, retDpec.getInfDPECReg().getXMotivo(), "NFe - Retorno Envio DPEC", 1);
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
        Map<String, Object> registro =
                MsSql.readRegistroUnicoToMap(null, "SELECT NFFilialID, NFChNFe, NFTipoEmissao FROM NFs WITH(NOLOCK) WHERE NF_ID=?", new Object[]{nfID});
        if (registro==null) {
            return false;
        }
        // The filial and emission type are set from the note before the query, so that query runs
        // in that note's context.
        int filialID = (Integer)registro.get("NFFilialID");
        setFilialID(filialID);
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
        TConsDPEC consulta = new TConsDPEC();
        // Exactly one of nRegDPEC or chNFe is filled, chosen by the parameter type.
        if (tipoParametro.compareTo(TipoParametro.NRegDPEC)==0) {
            consulta.setNRegDPEC(parametro);
        }else if (tipoParametro.compareTo(TipoParametro.ChNFE)==0) {
            consulta.setChNFe(parametro);
        }
        String tpAmb = getAmbiente();
        if (tpAmb==null) {
            return false;
        }
        consulta.setTpAmb(tpAmb);
        consulta.setVersao("1.01");
        consulta.setVerAplic(versaoSistema);
        TRetConsDPEC retConsulta = (TRetConsDPEC)request(consulta,"1.01",Servico.SCEConsultaRFB,null);
        if (retConsulta==null) {
            return false;
        }
        // Any status other than "125" is shown to the user before the return is handled.
        if (!retConsulta.getCStat().equals("125")) {
            JOptionPane.showMessageDialog(null, retConsulta.getXMotivo(), "NFe - Retorno Consulta Recibo", 1);
        }
        if (!setRetConsLoteDPEC(retConsulta)) {
            return false;
        }
        return true;
    }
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
    private static boolean setRetEnviaLoteDPEC(TRetDPEC retEnvio, int loteID) {
        String nReg = null;
        // The registration number arrives as an untyped DOM element whose text is its first child
        // node. When the element is absent, NltnRec is written as null.
        Object nRegDPEC = retEnvio.getInfDPECReg().getNRegDPEC();
        if (nRegDPEC!=null) {
            Node node = ((Node) nRegDPEC).getFirstChild();
            nReg = node.getNodeValue();
        }
        // The status id is found by matching the returned cStat against DadCodigo among Dados
        // types whose name contains "nfe".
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
    public static TDPEC getLoteDPEC() throws SQLException {
        TDPEC lote = new TDPEC();
        lote.setVersao("1.01");
        TDPEC.InfDPEC infDPEC = new TDPEC.InfDPEC();
        String cnpj = getCnpjEmitente();
        if (cnpj==null) {
            return null;
        }
        // The declaration Id is "DPEC" followed by the emitter CNPJ. Without a CNPJ no lote is
        // built and null is returned.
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
        // Only the digits of the emitter IE are kept, then passed to texto2NFe with a size of 14.
        String ie = Uteis.texto2NFe(Uteis.soNumeros(ieEmitente), 14);
        ideDec.setIE(ie);
        infDPEC.setIdeDec(ideDec);
        // Selects every note linked to the lote id stored by setLoteID, so that id must be set
        // before this call.
        String query = "SELECT NF_ID, NFCNPJCPF, NFUF, NFValorNota, NFICMS, NFICMSSubst, NFDataEmissao, NFModeloNota, NFSerieNota, NFNumNota, NFchNFe, NFStatusProcessadoID FROM NFs WITH(NOLOCK) WHERE NFNFesLoteID="+loteId;
        ResultSet rst = MsSql.openRecordset(null, query, null);
        Integer quantNotas = 0;
        while (rst.next()) {
            nfId = rst.getInt("NF_ID");
            TDPEC.InfDPEC.ResNFe resNFe = getResNFe(rst);
            if (erroCritico) {
                break;
            }
            if (resNFe!=null && !erroArmazenado) {
                quantNotas++;
                // Only notes without stored errors count. Reaching the 51st shows a warning and
                // stops, so at most 50 notes go into the lote.
                if (quantNotas>50) {
                    JOptionPane.showMessageDialog(null, "NFe id="+nfId+" excedeu a quantidade de notas por lote DPEC, "
                                                    + "somente as primeiras 50 notas serão enviadas.", "NFe", 0);
                    break;
                }
                infDPEC.getResNFe().add(resNFe);
            }
        }
        lote.setInfDPEC(infDPEC);
        return lote;
    }
    /**
     * Every missing or invalid field is recorded through armazenaErros rather than aborting at
     * once. Null is returned when any stored error is flagged, so all problems of a note are
     * collected together.
     */
    public static TDPEC.InfDPEC.ResNFe getResNFe(ResultSet rst) throws SQLException {
        TDPEC.InfDPEC.ResNFe resNFe = new TDPEC.InfDPEC.ResNFe();
        String chNFe = montaChaveNFe(rst);
        resNFe.setChNFe(chNFe);
        if (resNFe.getChNFe()==null) {
            armazenaErros("NF id="+nfId+", código da chave de acesso, da NFe, inválido");
        }
        String cnpj_cpf = Uteis.soNumeros(rst.getString("NFCNPJCPF"));
        // wasNull refers to NFCNPJCPF, the last column read. A document of 14 digits is taken as
        // CNPJ, 11 as CPF, and any other length is an error.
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
        // getDouble returns 0 for SQL NULL, so wasNull is what tells an empty value from a real
        // zero.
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
    /**
     * Builds the lote with preencheCampos set to false.
     */
    public static TEnviNFe getEnviNFe() throws SQLException {
        return getEnviNFe(false);
    }
    public static TEnviNFe getEnviNFe(boolean preencheCampos) throws SQLException {
        TEnviNFe lote = new TEnviNFe();
        lote.setVersao("2.00");
        lote.setIdLote(String.valueOf(loteId));
        String query = "SELECT NF_ID FROM NFs WITH(NOLOCK) WHERE NFNFesLoteID="+loteId;
        ResultSet rst = MsSql.openRecordset(null, query, null);
        TNFe nfe = new TNFe();
        Integer quantNotas = 0;
        while (rst.next()) {
            // The flags are reset for each note, so an error in one note does not drop the next.
            erroCritico=false;
            erroArmazenado=false;
            setNFID(rst.getInt("NF_ID"));
            nfe = getNFe(false, preencheCampos);
            if (erroCritico) {
                break;
            }
            if (nfe!=null && !erroArmazenado) {
                quantNotas++;
                // Only notes without stored errors count. The 51st valid note stops the loop, so a
                // lote holds at most 50 notes.
                if (quantNotas>50) {
                    JOptionPane.showMessageDialog(null,"NFe id="+nfId+" excedeu a quantidade de notas por lote, "
                                                    + "somente as primeiras 50 notas serão enviadas.","NFe", 0);
                    break;
                }
                lote.getNFe().add(nfe);
            }
        }
        // A critical error discards the whole lote. The collected messages are cleared without
        // being shown.
        if (erroCritico) {
            JOptionPane.showMessageDialog(null,"Não foi possível gerar um lote com notas válidas.","NFe - Envio de Lote", 0);
            erros.clear();
            return null;
        }
        // The user sees the notes left out for non-critical errors. The lote is still returned
        // when at least one note is valid.
        NotificaErros();
        if (lote.getNFe().isEmpty() || erroCritico) {
            JOptionPane.showMessageDialog(null, "Não foi possível gerar um lote com notas válidas.", "NFe - Envio de Lote", 0);
            return null;
        }
        return lote;
    }
    private static void NotificaErros() {
        NotificaErros("A(s) nf(s) abaixo não será(ão) processada(s):","NFe - Envio de Lote");
    }
    private static void NotificaErros(String mensagem, String titulo) {
        NotificaErros(mensagem, titulo, 0);
    }
    /**
     * Passes no message text, only a title and message type.
     */
    private static void NotificaErros(String titulo, int messageType) {
        NotificaErros(null, titulo, messageType);
    }

}
