package com.quadelor.nfe2;

import br.inf.portalfiscal.nfe2.TLocal;
import br.inf.portalfiscal.nfe2.TNFe;
import com.quadelor.jbusiness.database.MsSql;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class NFe2 {

    private static int nfId;
    private static int nfItemId;
    private enum TipoCFOP {
        Importacao,
        Estadual,
        InterEstadual,
        Exportacao
    }
    private static TipoCFOP tipoCFOP;

    private static boolean erroArmazenado;

    //prepared statements de leitura das notas e dos itens
    private static PreparedStatement preparedStatementNFs;
    private static PreparedStatement preparedStatementNFsItems;

    private static TNFe.InfNFe getInfNFe(boolean preencheCampos) throws SQLException {
        preparedStatementNFs.setInt(1,nfId);
        ResultSet rst = preparedStatementNFs.executeQuery();
        if (!rst.next()) {
            armazenaErros("NFe id=" + nfId + ", não foi possível obter os dados desta nota.");
            return null;
        }

        String tpEmissao = getTipoEmissao();
        if (tpEmissao==null) tpEmissao ="1";
        // Only codes 1 to 5 are accepted. An invalid code is still stored and building continues,
        // but the error flag makes the method return null at the end.
        if (tpEmissao.compareTo("1") != 0 &&
            tpEmissao.compareTo("2") != 0 &&
            tpEmissao.compareTo("3") != 0 &&
            tpEmissao.compareTo("4") != 0 &&
            tpEmissao.compareTo("5") != 0) {
            armazenaErros("NF id=" + nfId + ", código da forma de emissão da NFe inválido.");
        }
        setTipoEmissao(tpEmissao);

        TNFe.InfNFe infNFe = new TNFe.InfNFe();
        infNFe.setVersao("2.00");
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
        if (finalidade==null) return null;

        //finalidade 2 não leva dados de cobrança
        int faturaID = rst.getInt("NFFaturaID");
        // Finalidade 2 carries no billing group, and billing is only read when a fatura id is
        // positive.
        if (!finalidade.equals("2") && faturaID>0) {
            TNFe.InfNFe.Cobr cobr = getDadosCobranca(rst, nfId);
            if (cobr!=null) infNFe.setCobr(cobr);
        }

        //itens da nota
        String query ="SELECT COUNT(*) QuantRegistros FROM NFsItems WITH(NOLOCK) WHERE NFsItemNFID="+nfId;
        ResultSet rstTemp = MsSql.openRecordset(null,query,null);
        if (!rstTemp.next()) armazenaErros("NFe id="+nfId+", não tem itens.");
        int quantRegistros = rstTemp.getInt("QuantRegistros");
        // A note needs from 1 to 990 items, otherwise it is rejected.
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
        int item=0;
        while (rstItems.next()) {
            // Items are numbered from 1 in query order. nfItemId is set before getDet so error
            // messages and callees can refer to the current item.
            item++;
            nfItemId = rstItems.getInt("NFsItem_ID");
            TNFe.InfNFe.Det det = getDet(rstItems,item);
            if (det!=null) infNFe.getDet().add(det);

        }
        rstItems.close();

        // prepara o grupo exportação
        if (infNFe.getDet()==null || infNFe.getDet().isEmpty()) return null;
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
            // The export group is attached if either embarkation field exists, while each missing
            // field still records an error.
            if (exporta.getUFEmbarq()!=null || exporta.getXLocEmbarq()!=null) {
                infNFe.setExporta(exporta);
            }
        }

        rst.close();
        if (erroArmazenado) return null;

        return infNFe;
    }

    private static String montaChaveNFe(ResultSet rst) throws SQLException {
        String cUF = NFe2.getCodigoUF(NFe2.getUfEmitente());
        if(cUF==null) return null;
        Date dtEmissao = rst.getDate("NFDataEmissao");
        if (dtEmissao==null) return null;

        String cnpj = NFe2.getCnpjEmitente();
        if (cnpj==null) return null;
        String nfModelo = rst.getString("NFModeloNota");
        String ambiente = NFe2.getAmbiente();
        // Test environment "2" forces model 55. Otherwise, only model 55 gets a key.
        if (ambiente!=null && ambiente.equals("2")) nfModelo="55"; //estamos em homologação
        if (nfModelo==null || nfModelo.compareTo("55")!=0) return null;

        String nfNumSerie = rst.getString("NFSerieNota");
        if (rst.wasNull()) nfNumSerie="1";
        if (NFe2.getTipoEmissao().equals("3")) { //contingência, número da série antecedido por 9
            // In contingency, a series not starting with 9 gets 900 added, so series 5 becomes
            // 905.
            if (!nfNumSerie.startsWith("9")) nfNumSerie=String.valueOf(900+Integer.valueOf(nfNumSerie));
        }
        String numNota = rst.getString("NFNumNota");
        if (numNota==null) return null;

        String tpEmissao = NFe2.getTipoEmissao();
        if (tpEmissao==null) tpEmissao="1"; //ainda não foi determinado, vamos pegar o normal
        String cNF = rst.getString("NF_ID");
        // Key fields in order: UF code, emission yyMM, CNPJ as 14 digits, model, series as 3,
        // number as 9, emission type, then NF_ID as 8. The numeric fields are zero-prefixed to
        // their width, and the check digit is appended after them.
        String chNFeAux = cUF
                + Uteis.dateFormate(dtEmissao,"yyMM")
                + Uteis.texto2NFe("00000000000000"+ Uteis.soNumeros(cnpj),14, Uteis.TipoTruncaFrase.ESQUERDA)
                + nfModelo
                + Uteis.texto2NFe("000"+nfNumSerie,3, Uteis.TipoTruncaFrase.ESQUERDA)
                + Uteis.texto2NFe("000000000"+numNota,9, Uteis.TipoTruncaFrase.ESQUERDA)
                + tpEmissao
                + Uteis.texto2NFe("00000000"+cNF,8, Uteis.TipoTruncaFrase.ESQUERDA);

        chNFeAux = chNFeAux + NFe2.calcDv(chNFeAux);
        String chNFe = rst.getString("NFchNFe");
        String cStat = (String) MsSql.readValorUnico(null,
                "SELECT DadCodigo FROM Dados WITH(NOLOCK) WHERE Dado_ID=?",
                new Object[]{rst.getInt("NFStatusProcessadoID")},0);
        // A stored key is replaced when it is empty, or when it differs and the status code is not
        // "100". A note with status 100 keeps its stored key.
        if((chNFe==null && chNFeAux!=null)
                || (!chNFeAux.equalsIgnoreCase(chNFe)
                    &&(cStat==null || (cStat!=null && !cStat.equals("100"))))){

            chNFe = chNFeAux;
            String strSQL = "UPDATE NFs SET NFchNFe=?\n  WHERE NF_ID=?";
            if (!MsSql.executaSQL(null,strSQL,new Object[]{chNFe,nfId})) return null;
        }

        return chNFe;
    }

    private static String calcDv(String chave) {
        byte nPeso = 2;
        int soma = 0;
        // Weights run 2 to 9 from the rightmost digit and then restart at 2. The counter is a
        // byte, so the key must stay under 128 digits, and any non-digit character throws
        // NumberFormatException.
        for (byte i=(byte)chave.length(); i>0; i--) {
            if (nPeso > 9) nPeso = 2;
            soma += Integer.parseInt(chave.substring(i-1, i)) * nPeso;
            nPeso++;
        }

        // Remainders 0 and 1 give digit 0, otherwise the digit is 11 minus the remainder. For
        // example, "12" gives 2*2 + 1*3 = 7, so the digit is 4.
        int dv = soma % 11;
        if (dv <= 1) dv = 0;
        else dv = 11 - dv;
        return String.valueOf(dv);
    }

}
