package com.quadelor.nfe2;
import br.inf.portalfiscal.nfe2.TCancNFe;
import br.inf.portalfiscal.nfe2.TConsReciNFe;
import br.inf.portalfiscal.nfe2.TEnviNFe;
import br.inf.portalfiscal.nfe2.TNFe;
import br.inf.portalfiscal.nfe2.TNfeProc;
import br.inf.portalfiscal.nfe2.TProtNFe;
import br.inf.portalfiscal.nfe2.TRetCancNFe;
import br.inf.portalfiscal.nfe2.TRetConsReciNFe;
import br.inf.portalfiscal.nfe2.TRetConsSitNFe;
import br.inf.portalfiscal.nfe2.TRetEnviNFe;

import com.quadelor.jbusiness.database.MsSql;
import com.quadelor.jbusiness.gui.JOptionPane;
import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NFe2 {

    /**
     * These static fields carry state from one call to the next, so each step depends on what
     * earlier steps left in them.
     */
    private static int nfId;
    private static int loteId;
    private static boolean erroCritico = false;
    private static boolean erroArmazenado = false;
    private static ArrayList<String> erros = new ArrayList<String>();
    private static String tpAmb = null;

    public enum Servico {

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
     * The flags are reset even when nothing is shown. A dialog appears only if errors were stored,
     * with mensagem as its header, and the list is cleared after it.
     */
    private static void NotificaErros(String mensagem, String titulo, int messageType) {
        erroCritico = false;
        erroArmazenado = false;
        if (titulo == null) {
            titulo = "NFe";
        }
        if (messageType == 0) {
            messageType = 0;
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

    public static boolean enviaLote(int loteID) throws SQLException {
        setLoteID(loteID);
        TEnviNFe lote = getEnviNFe();
        if (lote == null) {
            return false;
        }
        // The file name uses the static field loteId, not the parameter, so setLoteID must run
        // before this line. Lote 57 gives "57-env-lot.xml".
        TRetEnviNFe retEnvio = (TRetEnviNFe) request(lote, "2.00", Servico.NfeRecepcao, loteId + "-env-lot.xml");
        if (retEnvio == null) {
            JOptionPane.showMessageDialog(null, "Não foi possível obter o retorno", "NFe - Envio do Lote", 1);
            return false;
        }
        // Any answer other than 103 is shown to the user but still saved below, so a rejected lote
        // also gets its status stored.
        if (!retEnvio.getCStat().equals("103")) {//Lote recebido com sucesso
            JOptionPane.showMessageDialog(null, retEnvio.getXMotivo(), "NFe - Retorno Envio do Lote", 1);
        }

        if (!setRetEnviaLote(retEnvio, loteId)) {
            return false;
        }
        return true;
    }

    private static boolean setRetEnviaLote(TRetEnviNFe retEnvio, int loteID) {

        // The status id is the Dados row whose DadCodigo equals cStat among the nfe types. With no
        // match the subquery yields NULL.
        String strSQL = "update NFesLotes\n"
                + "  set NltStatuID=(select Dado_ID from Dados with(nolock) where DadCodigo=? and DadDadosTipoID in(select DadosTipo_ID from DadosTipos with(nolock) where DadosTipo like '%nfe%')),\n"
                + "      NltcUF=?\n"
                + "  where NFesLote_ID=?";
        if (!MsSql.executaSQL(null, strSQL,
                new Object[]{retEnvio.getCStat(), retEnvio.getCUF(), loteID})) {
            return false;
        }
        // infRec is present only when the lote was received. Without it only the status and UF are
        // stored.
        if (retEnvio.getInfRec() != null) {

            // The next query time is the receipt time plus tMed seconds: dhRecbto 10:00:00 with
            // tMed 3 gives 10:00:03. dhRecbto is bound twice, once for NltdhRecbto and once inside
            // DATEADD, so the parameter order must match the placeholders.
            strSQL = "declare @segundos int\n"
                    + "set @segundos=?\n"
                    + "update NFesLotes\n"
                    + "  set NltnRec=?,\n"
                    + "      NltdhRecbto=?,\n"
                    + "      NltdhProximaConsulta=DATEADD(s, @segundos, ?)\n"
                    + "  where NFesLote_ID=?";

            if (!MsSql.executaSQL(null, strSQL, new Object[]{
                retEnvio.getInfRec().getTMed(), retEnvio.getInfRec().getNRec(), retEnvio.getDhRecbto().toString(), retEnvio.getDhRecbto().toString(), loteID})) {
                return false;
            }
        }
        return true;
    }

    public static boolean consLote(int loteID) {
        String query = "SELECT NltnRec FROM NFesLotes WITH(NOLOCK) WHERE NFesLote_ID=?";
        Object nRec = MsSql.readValorUnico(null, query, new Object[]{loteID}, 0);
        if (nRec == null) {
            return false;
        }
        return consLote(nRec.toString());
    }

    public static boolean consLote(String nRec) {
        TConsReciNFe recibo = new TConsReciNFe();
        recibo.setVersao("2.00");
        // This local tpAmb hides the static field of the same name.
        String tpAmb = getAmbiente();
        if (tpAmb == null) {
            return false;
        }
        recibo.setTpAmb(tpAmb);
        recibo.setNRec(nRec);
        TRetConsReciNFe retRecibo = (TRetConsReciNFe) NFe2.request(recibo, "2.00", Servico.NfeRetRecepcao, null);
        if (retRecibo == null) {
            return false;
        }
        if (!retRecibo.getCStat().equals("104")) {
            JOptionPane.showMessageDialog(null, retRecibo.getXMotivo(), "NFe - Retorno Consulta Recibo", 1);
        }
        if (!setRetConsLote(retRecibo)) {
            return false;
        }
        return true;
    }

    public static boolean setRetConsLote(TRetConsReciNFe retRecibo) {
        String strSQL = null;
        Map<String, Object> registro = null;
        Integer loteId;

        if (retRecibo.getCStat().equals("104")) {                        // Lote processado
            int n = retRecibo.getProtNFe().size();
            for (int i = 0; i < n; i++) {
                // The flags are reset per protocol, while messages pile up in erros and are shown
                // once after the loop.
                erroCritico = false;
                erroArmazenado = false;
                TProtNFe protNfe = (TProtNFe) retRecibo.getProtNFe().get(i);
                TProtNFe.InfProt infProt = protNfe.getInfProt();
                if (infProt == null) {
                    continue;
                }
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
                // Later messages and consSituacaoNFe use the static nfId, so this must run before
                // them for each protocol.
                setNFID((Integer) registro.get("NF_ID"));
                String nfChNFe = (String) registro.get("NFChNFe");
                // A key mismatch is only recorded; the protocol is still processed.
                if (nfChNFe == null || !nfChNFe.equals(infProt.getChNFe())) {
                    armazenaErros("NF_ID " + nfId + ", a chave de acesso, " + infProt.getChNFe() + ", enviada neste lote, está diferente da chave atual " + nfChNFe);
                }
                String statusProcessamento = (String) registro.get("StatusProcessamento");
                // For a duplicate rejection nothing changes when the stored status is already
                // "100". Otherwise the real situation of the note is queried and that answer is
                // recorded in its place.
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
                    strSQL = "update NFs\n"
                            + "  set NFdhRecbto=?,\n"
                            + "      NFnProt=?,\n"
                            + "      NFStatusProcessadoID=(select Dado_ID from Dados with(nolock) where DadCodigo=? and DadDadosTipoID in(select DadosTipo_ID from DadosTipos with(nolock) where DadosTipo like '%nfe%')),\n"
                            + "      NFNFeDigestValue=?\n"
                            + "  where NF_ID=?\n";
                    // A failed update returns at once and skips the remaining protocols, and the
                    // errors stored so far are not shown.
                    if (!MsSql.executaSQL(null, strSQL, new Object[]{
                        infProt.getDhRecbto().toString(), infProt.getNProt(), infProt.getCStat(), infProt.getDigVal(), nfId})) {
                        return false;
                    }
                    if (infProt.getCStat().equals("100")) {
                        if (!geraProcNFe(protNfe)) {
                            armazenaErros("NFe id=" + nfId + ", erro tentar gerar o arquivo xml da NFe com protocolo.");
                        }
                    } else {
                        armazenaErros("NFe id=" + nfId + ", erro=" + infProt.getCStat() + ": " + infProt.getXMotivo() + " .");
                    }
                }
            }
            NotificaErros("NFe - Retorno da Consulta de Lote", 1);
        }

        // The lote is found by its receipt number, not by id. This runs for every cStat, so the
        // lote status is recorded even when the notes were not processed.
        registro = MsSql.readRegistroUnicoToMap(null,
                "SELECT NFesLote_ID, (SELECT DadCodigo FROM Dados WITH(NOLOCK) WHERE Dado_ID=NltStatuID) StatusLote FROM NFesLotes WITH(NOLOCK) WHERE NltnRec=?",
                new Object[]{retRecibo.getNRec()});
        if (registro == null) {
            JOptionPane.showMessageDialog(null, "Não foi possível identificar o registro do lote consultado.", "NFe - Retorno da Consulta de Lote", 1);
            return false;
        }
        loteId = (Integer) registro.get("NFesLote_ID");
        String statusLote = (String) registro.get("StatusLote");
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

    private static JAXBContext jaxbContext = null;

    public static Document getDocumentMarshal(Object object) {
        return getDocumentMarshal(object, null);
    }

    public static Document getDocumentMarshal(Object object, Document document) {
        // The context is built once and reused. If building fails, null is returned and the next
        // call tries again.
        if (jaxbContext == null) {
            jaxbContext = NFe2.getJAXBContext();
            if (jaxbContext == null) {
                return null;
            }
        }
        // With no document given, a new one receives the marshalled tree.
        if (document == null) {
            document = Uteis.getNewDocument();
        }
        Marshaller marshaller;
        try {
            marshaller = jaxbContext.createMarshaller();
            marshaller.marshal(object, document);
            return document;
        } catch (JAXBException e) {
            JOptionPane.showMessageDialog(null, e.getMessage(), "NFe", 0);
            e.printStackTrace();
        }
        return null;
    }

    public static TNfeProc getNFeProc(TProtNFe protNFe, TNFe NFe) {
        TNfeProc nfeProc = new TNfeProc();
        nfeProc.setNFe(NFe);
        nfeProc.setProtNFe(protNFe);
        nfeProc.setVersao("2.00");
        return nfeProc;
    }

    /**
     * Rebuilds the nfeProc files for every NFe in a saved batch file, asking for the situation of
     * each key. Errors are cleared at the start.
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
            // Only situations 100, 101 and 110 get a file. Any other answer is recorded and the
            // key is skipped.
            if (retConsSitNFe == null || !(retConsSitNFe.getCStat().equals("100") || retConsSitNFe.getCStat().equals("101") || retConsSitNFe.getCStat().equals("110"))) {
                armazenaErros("Lote id: " + loteId + ", chave de acesso: " + chNFe + ". " + retConsSitNFe.getXMotivo());
                continue;
            }
            protNFe = NFe2.getProtNFe(retConsSitNFe.getProtNFe().getInfProt());
            if (protNFe == null) {
                // Returns at once without showing the errors stored for earlier keys.
                return false;
            }
            TNfeProc nfeProc = NFe2.getNFeProc(protNFe, null);
            Document doc = NFe2.getDocumentMarshal(nfeProc);
            Element elementNFeProc = (Element) doc.getElementsByTagName("nfeProc").item(0);
            // Inserting before the first child, the protProt element, gives the order NFe then
            // protNFe inside nfeProc.
            nodeProtNFe = elementNFeProc.getFirstChild();
            // The NFe element is copied from the batch file as it is, not rebuilt from objects.
            nodeNFe = doc.importNode(nfe, true);
            elementNFeProc.insertBefore(nodeNFe, nodeProtNFe);
            // Drops the ns2 prefix declaration and the standalone attribute, and puts the NFe
            // namespace on the imported NFe element.
            doc.getDocumentElement().removeAttribute("xmlns:ns2");
            String strDados = Uteis.documentToString(doc);
            strDados = strDados.replace(" standalone=\"no\"", "").replace("<NFe>", "<NFe xmlns=\"http://www.portalfiscal.inf.br/nfe\">");

            // The file is named by protocol number: nProt 123 gives "123-procNFe.xml".
            String fileName = protNFe.getInfProt().getNProt() + "-procNFe.xml";
            if (!Uteis.criaArquivo(strDados, fileName, pathRetorno)) {
                return false;
            }

        }

        // One stored error makes the whole call return false, even though files for other keys may
        // already be written.
        if (NFe2.erroArmazenado) {
            NotificaErros("Não foi possível gerar o arquivo xml das notas abaixo:", "Protocolo NFe (Arquivo xml)");
            return false;
        }

        return true;
    }

    public static boolean geraProcNFe(TProtNFe protNFe) {
        return geraProcNFe(protNFe, null, false);
    }

    public static boolean geraProcNFe(TProtNFe protNFe, String pathRetorno, boolean AlteraFileName) {
        TNFe NFe = NFe2.getNFe(true);
        if (NFe == null) {
            return false;
        }
        return geraProcNFe(NFe, protNFe, pathRetorno, AlteraFileName);
    }

    public static boolean geraProcNFe(TNFe NFe, TProtNFe protNFe, String pathRetorno, boolean AlteraFileName) {
        return geraProcNFe(NFe, protNFe, pathRetorno, AlteraFileName, true);
    }

    public static boolean geraProcNFe(TNFe NFe, TProtNFe protNFe, String pathRetorno, boolean AlteraFileName, boolean gravarArquivo) {
        TNfeProc nfeProc = NFe2.getNFeProc(protNFe, NFe);
        String strDados = getDadosMsg(nfeProc, Servico.NfeRecepcao, null, gravarArquivo);
        if (strDados == null) {
            return false;
        }
        String fileName = protNFe.getInfProt().getNProt() + "-procNFe.xml";
        if (pathRetorno == null) {
            pathRetorno = NFe2.getPathArquivosXmlRetorno();
            if (pathRetorno == null) {
                return false;
            }
        }
        int retorno;
        if (AlteraFileName) {
            JFileChooser fileChooser = new JFileChooser();
            // The path and file name are joined with no separator, so pathRetorno must already end
            // with one.
            File fileRetorno = new File(pathRetorno + fileName);
            fileChooser.setSelectedFile(fileRetorno);
            // Cancelling the dialog returns false and writes nothing. The chosen folder replaces
            // pathRetorno.
            retorno = fileChooser.showSaveDialog(null);
            if (retorno != JFileChooser.APPROVE_OPTION) {
                return false;
            }
            fileName = fileChooser.getSelectedFile().getName();
            pathRetorno = fileChooser.getCurrentDirectory().getPath();
        }
        if (!Uteis.criaArquivo(strDados, fileName, pathRetorno)) {
            return false;
        }
        return true;
    }

    public static boolean cancelamento(int nfID, String motivoCancelamento) {
        // The reason needs at least 15 characters. It is checked before any query or request.
        if (motivoCancelamento == null || motivoCancelamento.length() < 15) {
            JOptionPane.showMessageDialog(null, "O motivo do cancelemento deve ter no mínimo 15 caracteres.", "NFe - Retorno Cancelamento", 1);
            return false;
        }
        String query = "SELECT NFchNFe, NFnProt FROM NFs WITH(NOLOCK) WHERE NF_ID=?";
        Map<String, Object> registro = MsSql.readRegistroUnicoToMap(null, query, new Object[]{nfID});
        if (registro == null) {
            JOptionPane.showMessageDialog(null, "Não foi possível encontrar o registro da nota id: " + nfID, "NFe - Retorno Cancelamento", 1);
            return false;
        }
        String chNFe = (String) registro.get("NFchNFe");
        Object nProtocolo = registro.get("NFnProt");
        if (chNFe == null || nProtocolo == null) {
            JOptionPane.showMessageDialog(null, "NF_ID " + nfID + ", chave de acesso e/ou número do protocolo estão vazios.", "NFe - Retorno Cancelamento", 1);
            return false;
        }

        TCancNFe cancNFe = new TCancNFe();
        cancNFe.setVersao("2.00");
        TCancNFe.InfCanc infCanc = new TCancNFe.InfCanc();
        // The Id is "ID" followed by the 44-digit key.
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

        TRetCancNFe retCanc = (TRetCancNFe) NFe2.request(cancNFe, "2.00", Servico.NfeCancelamento, null);
        if (retCanc == null) {
            return false;
        }
        if (!setRetCancelamento(retCanc)) {
            return false;
        }
        return true;
    }

    public static boolean setRetCancelamento(TRetCancNFe retCanc) {
        TRetCancNFe.InfCanc infCanc = retCanc.getInfCanc();
        // With no infCanc the call returns true and nothing is written.
        if (infCanc != null) {
            // Any status but 101 is shown and leaves the note row unchanged.
            if (!infCanc.getCStat().equals("101")) {
                JOptionPane.showMessageDialog(null, infCanc.getCStat() + ": " + infCanc.getXMotivo(), "NFe - Retorno Cancelamento", 1);
                return false;
            }
            String chNFe = infCanc.getChNFe();
            // The NF_ID comes from the same 8 key digits as in setRetConsLote. The update also
            // requires NFChNFe to equal the returned key, so a key whose digits match another
            // note's id changes no row.
            Integer nfid = Integer.valueOf(chNFe.substring(35, 43));
            String strSQL = "update NFs\n"
                    + "  set NFdhRecbtoCanc=?,\n"
                    + "      NFnProtCanc=?,\n"
                    + "      NFStatusCanceladoID=(select Dado_ID from Dados with(nolock) where DadCodigo=? and DadDadosTipoID in(select DadosTipo_ID from DadosTipos with(nolock) where DadosTipo like '%nfe%'))\n"
                    + "  where NF_ID=?\n"
                    + "    AND NFChNFe=?";
            if (!MsSql.executaSQL(null, strSQL, new Object[]{
                infCanc.getDhRecbto().toString(), infCanc.getNProt(), infCanc.getCStat(), nfid, infCanc.getChNFe()})) {
                return false;
            }
        }
        return true;
    }

}
