package com.quadelor.nfe2;
import br.inf.portalfiscal.nfe2.TConsSitNFe;
import br.inf.portalfiscal.nfe2.TConsStatServ;
import br.inf.portalfiscal.nfe2.TInutNFe;
import br.inf.portalfiscal.nfe2.TNFe;
import br.inf.portalfiscal.nfe2.TProtNFe;
import br.inf.portalfiscal.nfe2.TRetConsSitNFe;
import br.inf.portalfiscal.nfe2.TRetConsStatServ;
import br.inf.portalfiscal.nfe2.TRetInutNFe;

import com.quadelor.jbusiness.database.MsSql;
import com.quadelor.jbusiness.gui.JOptionPane;
import com.sun.org.apache.xerces.internal.jaxp.datatype.XMLGregorianCalendarImpl;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import javax.xml.datatype.XMLGregorianCalendar;

public class NFe2 {

    private static int nfId;
    private static boolean erroCritico;
    private static boolean erroArmazenado;
    private static boolean usarTabelaNFesDadosServico = false;
    private static HashMap<String, NFeServicos.SefazServicos> servicosBySefaz; // Serviços de cada SEFAZ; null enquanto ainda não foram carregados
    private static String[] UFsSVRS = new String[]{"AC","AL","AM","AP","DF","MS","PB","RJ","RO","RR","SC","SE","TO"};
    private static String[] UFsSVAN = new String[]{"CE","ES","MA","PA","PI","RN"};

    /**
     * Parallel to Servico, position by position. Reordering or inserting a constant here or there
     * changes which SOAP action each service sends.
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
     * Servico ordinals are used for the SOAP action lookup and as the stored "servico" index read
     * from NFesDadosServicos. Keep existing positions when adding constants.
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
     * Sends the inutilização request for one NFesInutilizacaos row. It returns false when the row
     * is missing, when no environment or response is available, or when the request is not
     * homologated.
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

        // wasNull refers to the last column read, so this check must come right after the
        // getString for NINTSerieNF. Reading another column in between would test the wrong one.
        if (rst.wasNull()) {
            nfNumSerie = "1";
        }

        if (getTipoEmissao().equals("3")) { // Contingência SCAN
            if (!nfNumSerie.startsWith("9")) { // Série deve ser >= 900
                // Only the first digit is checked. For example, series "1" becomes "901" and "12"
                // becomes "912", while any series starting with 9 is kept as it is.
                nfNumSerie = String.valueOf(900 + Integer.valueOf(nfNumSerie));
            }
        }

        String numInicial = rst.getString("NINTNumeroInicial");
        String numFinal = rst.getString("NINTNumeroFinal");
        String justificativa = rst.getString("NINTJustificativa");

        inutNFe = new TInutNFe();
        inutNFe.setVersao("2.00");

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
        // Left-pads to two digits or keeps the last two. For example, "2012" becomes "12" and "5"
        // becomes "05".
        ano = ano.substring(ano.length() - 2);

        nfNumSerie = "000" + nfNumSerie;
        // Three-digit series, for example "1" becomes "001".
        nfNumSerie = nfNumSerie.substring(nfNumSerie.length() - 3);
        
        numInicial = "000000000" + numInicial;
        // Nine-digit numbers, for example "123" becomes "000000123". Longer values are cut to
        // their last nine digits.
        numInicial = numInicial.substring(numInicial.length() - 9);

        numFinal = "000000000" + numFinal;
        numFinal = numFinal.substring(numFinal.length() - 9);

        // Id is "ID" + UF code + year + CNPJ + model + series + first number + last number. The
        // file name below uses the same sequence without the "ID" prefix.
        String tagID = "ID" + getCodigoUF(getUfSefaz()) + ano + getCnpjEmitente() + modeloNF + nfNumSerie + numInicial + numFinal;

        infInut.setId(tagID);

        inutNFe.setInfInut(infInut);

        String fileName = getCodigoUF(getUfSefaz()) + ano + getCnpjEmitente() + modeloNF + nfNumSerie + numInicial + numFinal + "-ped-inu.xml";

        retInut = (TRetInutNFe) NFe2.request(inutNFe, "2.00", Servico.NfeInutilizacao, fileName);

        if (retInut == null) {
            return false;
        }

        if (!setRetInutilizacao(Id, retInut)) {
            return false;
        }

        return true;

    }

    public static boolean setRetInutilizacao(int Id, TRetInutNFe retInut) {
        TRetInutNFe.InfInut infInut;

        infInut = retInut.getInfInut();

        if (retInut.getInfInut().getCStat().equals("102")) { // Inutilização homologada

            String strSQL = "update NFesInutilizacaos\n"
                    + "  set NINTdhRecbto=?,\n"
                    + "      NINTnProt=?,\n"
                    + "      NINTStatuID=(select Dado_ID from Dados with(nolock) where DadCodigo=? and DadDadosTipoID in(select DadosTipo_ID from DadosTipos with(nolock) where DadosTipo like '%nfe%'))\n"
                    + "  where NFesInutilizacao_ID=" + Id;

            // Values fill the placeholders in order: receipt time, protocol, status code.
            if (!MsSql.executaSQL(null, strSQL, new Object[]{infInut.getDhRecbto().toString(), infInut.getNProt(), infInut.getCStat()})) {
                return false;
            }

            return true;

        } else {

            JOptionPane.showMessageDialog(null, infInut.getCStat() + ": " + infInut.getXMotivo(), "NFe - Retorno Inutilização", JOptionPane.INFORMATION_MESSAGE);
            return false;

        }
    }

    public static TRetConsSitNFe consSituacaoNFe(int nfID) {

        String query = "SELECT NFchNFe FROM NFs WITH(NOLOCK) WHERE NF_ID=?";
        Object chNFe;

        // Reads the access key stored for the note, then delegates to the key-based query.
        chNFe = MsSql.readValorUnico(null, query, new Object[]{nfID}, 0);

        if (chNFe == null) {
            JOptionPane.showMessageDialog(null, "NF_ID " + nfID + ", não foi possível obter a chave de acesso.", "NFe - Consulta de Situação", JOptionPane.ERROR_MESSAGE);
            return null;
        }

        return consSituacaoNFe(chNFe.toString());

    }

    public static TRetConsSitNFe consSituacaoNFe(String chNFe) {

        TConsSitNFe consSit;

        if (chNFe == null) {
            JOptionPane.showMessageDialog(null, "Chave de acesso não pode ser nula", "NFe", JOptionPane.ERROR_MESSAGE);
            return null;
        }

        consSit = new TConsSitNFe();
        consSit.setVersao("2.00");

        String tpAmb = NFe2.getAmbiente();

        if (tpAmb == null) {
            return null;
        }

        consSit.setTpAmb(tpAmb);
        consSit.setXServ("CONSULTAR");
        consSit.setChNFe(chNFe);

        return (TRetConsSitNFe) NFe2.request(consSit, "2.00", Servico.NfeConsulta, null);

    }

    /**
     * Updates the NFs row from a situation-query response. It returns false when the row is
     * missing, when an update fails, or when the response is neither authorization, denial nor
     * cancellation.
     */
    public static boolean setRetConsSituacaoNFe(TRetConsSitNFe retConsSit) {

        String strSQL;
        Map<String, Object> registro;
        String statusProcessamento;

        TProtNFe.InfProt infProt = retConsSit.getProtNFe().getInfProt();

        if (infProt != null) {

            strSQL = null;

            Integer nfid = nfId;

            if (infProt.getChNFe() != null) {
                String chNFe = infProt.getChNFe();
                // Characters 36 to 43 of the key are parsed as the NF_ID. The key must be at least
                // 43 characters long and all digits there, or this throws.
                nfid = Integer.valueOf(chNFe.substring(35, 43)); // Id da nota contido na chave de acesso
            }

            registro = MsSql.readRegistroUnicoToMap(null, "SELECT NF_ID, (SELECT DadCodigo FROM Dados WITH(NOLOCK) WHERE Dado_ID=NFStatusProcessadoID) StatusProcessamento FROM NFs WITH(NOLOCK) WHERE NF_ID=?", new Object[]{nfid});

            if (registro == null) {
                armazenaErros("Não foi possível encontrar o registro da nota com esta chave de acesso: " + infProt.getChNFe());
                return false;
            }

            statusProcessamento = (String) registro.get("StatusProcessamento");

            // A note already stored with status 100 is left untouched, whatever cStat the response
            // carries.
            if (statusProcessamento == null || !statusProcessamento.equals("100")) { // 100 = Autorizado o Uso do NFe

                // Authorized (100) and denied (110) both store the receipt time, the protocol and
                // the digest.
                if (infProt.getCStat().equals("100") || infProt.getCStat().equals("110")) { // NFe está autorizada ou Denegado

                    strSQL = "update NFs\n"
                            + "  set NFdhRecbto=?,\n"
                            + "      NFnProt=?,\n"
                            + "      NFStatusProcessadoID=(select Dado_ID from Dados with(nolock) where DadCodigo=? and DadDadosTipoID in(select DadosTipo_ID from DadosTipos with(nolock) where DadosTipo like '%nfe%')),\n"
                            + "      NFNFeDigestValue=?\n"
                            + "  where NF_ID=?\n";

                } else if (!infProt.getCStat().equals("101")) { // Não é cancelamento homologado

                    // Any other code is stored as the processing status, recorded as an error, and
                    // the method returns false.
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

                // Parameter order must match the placeholders: dhRecbto, nProt, cStat, digVal,
                // NF_ID. The authorized and the cancelled statements both use this order.
                if (!MsSql.executaSQL(null, strSQL, new Object[]{infProt.getDhRecbto().toString(), infProt.getNProt(), infProt.getCStat(), infProt.getDigVal(), nfid})) {
                    return false;
                }

            }

        }

        return true;

    }

    /**
     * Rebuilds a protocol from the stored note and its lot. Returns null when no row matches.
     */
    public static TProtNFe.InfProt getInfProt(int nfId) {

        TProtNFe.InfProt infProt = new TProtNFe.InfProt();

        // Column positions 0 to 7 are read by index below, so keep this select order. ISNULL
        // prefers the cancellation status over the processing status.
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
        greCalendar.setTime((Timestamp) registro[1]);

        XMLGregorianCalendar xmlGreCalendar = new XMLGregorianCalendarImpl(greCalendar);
        infProt.setDhRecbto(xmlGreCalendar);

        BigDecimal nProt = (BigDecimal) registro[2];
        if (nProt != null) {
            infProt.setNProt(nProt.toString());
        }

        infProt.setCStat((String) registro[3]);
        infProt.setXMotivo((String) registro[4]);
        infProt.setTpAmb((String) registro[5]);
        // getBytes without a charset uses the platform default encoding.
        infProt.setDigVal(((String) registro[6]).getBytes());
        infProt.setVerAplic((String) registro[7]);
        infProt.setId("ID" + nProt.toString());

        return infProt;
    }

    /**
     * Copies every field into a new InfProt wrapped in a version 2.00 TProtNFe. A null input gives
     * null.
     */
    public static TProtNFe getProtNFe(TProtNFe.InfProt infProt) {

        if (infProt == null) {
            return null;
        }

        TProtNFe protNFe = new TProtNFe();
        protNFe.setVersao("2.00");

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
     * Returns the service status code, or null when no response was obtained.
     */
    public static String getStServico() {
        TRetConsStatServ retConsStServ = getRetConsStatServ();

        if (retConsStServ == null) {
            return null;
        }

        return retConsStServ.getCStat();
    }

    public static TRetConsStatServ getRetConsStatServ() {

        TConsStatServ consStServ;

        String codUF = null;

        codUF = getCodigoUF(getUfSefaz());
        
        if (codUF == null) {
            return null;
        }

        consStServ = new TConsStatServ();
        consStServ.setVersao("2.00");
        
        String identAmbiente = getAmbiente();

        if (identAmbiente == null) {
            return null;
        }

        consStServ.setTpAmb(identAmbiente);

        consStServ.setCUF(codUF);
        consStServ.setXServ("STATUS");

        TRetConsStatServ retConsStServ;
        retConsStServ = (TRetConsStatServ) NFe2.request(consStServ, "2.00", Servico.NfeStatusServico, null, false);

        return retConsStServ;
    }

    private static String getCodigoUF(String xUF) {
        // Enum.valueOf throws IllegalArgumentException when xUF is not a DadosSEFAZ constant name.
        return DadosSEFAZ.valueOf(xUF).getCodigoUF();
    }

    private static String getNameSpaceServico(Servico servico) {

        // The namespace ends with the Servico constant name, so renaming a constant changes the
        // namespace sent.
        return "http://www.portalfiscal.inf.br/nfe/wsdl/" + servico.toString();

    }

    private static String getNomeOperacaoSoapAction(Servico servico) {

        // Looks up the SOAP action by ordinal, so NomeOperacaoSoapAction must list its constants
        // in the same order and number as Servico. For example, NfeInutilizacao (ordinal 5) maps
        // to nfeInutilizacaoNF2.
        return NomeOperacaoSoapAction.values()[servico.ordinal()].toString();

    }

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

        if (servicosBySefaz == null) { // Carrega dados dos Servicos, caso ainda não estejam carregados
            if (!carregaDadosServico()) {
                return null;
            }
        }

        servicos = servicosBySefaz.get(uf);

        return servicos.dadosServicos.get(servico);

    }

    private static boolean carregaDadosServico() {

        NFeServicos.SefazServicos sefazServicos, ufServicos;
        NFeServicos.DadosServico dadosServico;
        String query;
        ArrayList<Map<String, Object>> registros;
        String sefaz;
        Short indexServico;

        servicosBySefaz = new HashMap<String, NFeServicos.SefazServicos>();

        // The table is read only when the flag is set and the table exists. Otherwise the URLs
        // come from DadosSEFAZ.
        if (usarTabelaNFesDadosServico && MsSql.objetoExiste(null, "NFesDadosServicos")) { // Se a tabela existir no banco, carrega servicos em memória a partir dela

            query = "SELECT NFesDadosServico servico, NDSSefaz sefaz, NDSRUrlProducao urlProducao, NDSRUrlHomologacao urlHomologacao, NDSRUrlNameSpace urlNameSpace, NDSRUrlSoapAction urlSoapAction FROM NFesDadosServicos WITH(NOLOCK)";

            registros = MsSql.readRegistrosToArrayListOfMap(null, query, null);

            if (registros == null) {
                return false;
            }

            for (Map<String, Object> registro : registros) {

                sefaz = (String) registro.get("sefaz");
                ufServicos = servicosBySefaz.get(sefaz);

                // A new SefazServicos is stored back at the end of the loop, so later rows for the
                // same sefaz add to it.
                if (ufServicos == null) {
                    ufServicos = new NFeServicos.SefazServicos();
                    ufServicos.setSefaz(sefaz);
                }

                dadosServico = new NFeServicos.DadosServico();
                dadosServico.setUrlProducao((String) registro.get("urlProducao"));
                dadosServico.setUrlHomologacao((String) registro.get("urlHomologacao"));

                // The servico column must come back as a Short. It is used as a Servico ordinal.
                indexServico = (Short) registro.get("servico");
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
                    // "1" selects the production URL and "2" the homologação URL.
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

    public static TNFe getNFe(boolean notificaErros, boolean preencheCampos) {

        // Variaveis para emissao
        TNFe nfe = new TNFe();

        // Reset for each call so error flags from an earlier note do not carry over.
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

            // Marks the failure as critical before telling the user.
            erroCritico = true;

            JOptionPane.showMessageDialog(null, "Erro: " + e.getErrorCode() + " - " + e.getMessage(), "NFe", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();

            return null;

        }

        return nfe;

    }

}
