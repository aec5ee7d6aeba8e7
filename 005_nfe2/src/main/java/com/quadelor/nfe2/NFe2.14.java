package com.quadelor.nfe2;

import br.inf.portalfiscal.nfe2.TNFe;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Builds the tax, total, and transport groups of an invoice from a result set,
 * and records any missing fields as errors.
 */
public class NFe2
{
    /**
     * nfId and nfItemId are only read here, to label error messages. Nothing here clears
     * erroArmazenado, so once any error is stored every builder below returns null, even if the
     * error came from an earlier group.
     */
    private static int nfId;
    private static int nfItemId;
    private static boolean erroArmazenado;

    /**
     * Builds COFINS with CST 99. It returns null when any error is stored, including errors stored
     * before this call.
     */
    private static TNFe.InfNFe.Det.Imposto.COFINS.COFINSOutr getCofinsOutros(ResultSet rst) throws SQLException
    {
        TNFe.InfNFe.Det.Imposto.COFINS.COFINSOutr cofins = new TNFe.InfNFe.Det.Imposto.COFINS.COFINSOutr();

        cofins.setCST("99");
        String tpCalculo = rst.getString("NFsItemTpCalcCOFINS");
        // A NULL calculation type falls back to "0", the percentage branch.
        if (rst.wasNull()) tpCalculo = "0";
        // "0" needs base plus rate, both with 2 decimals. Any other value needs quantity plus
        // value per unit, both with 4 decimals.
        if (tpCalculo.equals("0"))
        {
            String vBC = Uteis.decimalFormate(rst.getDouble("NFsItemBaseCOFINS"), 2);
            // getDouble gives 0 for SQL NULL, so wasNull must be checked right after each column
            // read. Adding another column read before it would test the wrong column.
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

        // The COFINS value is required in both branches.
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
     * Errors are gathered first and stored only if the group turns out to have data. A row with no
     * ISSQN data therefore adds no errors.
     */
    private static TNFe.InfNFe.Det.Imposto.ISSQN getIssqn(ResultSet rst) throws SQLException
    {
        TNFe.InfNFe.Det.Imposto.ISSQN issqn = new TNFe.InfNFe.Det.Imposto.ISSQN();
        ArrayList<String> errosAux = new ArrayList<>();

        String vBC = Uteis.decimalFormate(rst.getDouble("NFsItemTotalUnit"), 2);
        if (!rst.wasNull()) issqn.setVBC(vBC);
        if (issqn.getVBC() == null)
        {
            errosAux.add("valor da base de cálculo do ISSQN, não informado.");
        }

        String vAliq = Uteis.decimalFormate(rst.getDouble("NFAliqISS"), 2);
        if (!rst.wasNull()) issqn.setVAliq(vAliq);
        if (issqn.getVAliq() == null)
        {
            errosAux.add("alíquota do ISSQN, não informado.");
        }

        String vIssqn = Uteis.decimalFormate(rst.getDouble("NFsItemISS"), 2);
        if (!rst.wasNull()) issqn.setVISSQN(vIssqn);
        if (issqn.getVISSQN() == null)
        {
            errosAux.add("valor do ISSQN, não informado.");
        }

        // This uses a null test instead of wasNull, which means the same thing for getString.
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

        // cSitTrib is left out of the all-empty test below. If it is the only field present, the
        // group is still dropped and nothing is reported.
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

        for (String erro : errosAux)
        {
            armazenaErros("NF id=" + nfId + ", " + erro);
        }

        return issqn;
    }

    /**
     * RetTrib alone does not keep the group: with neither ICMSTot nor ISSQNtot, this returns null.
     * The three builders run in this order, and a failure in one also makes the later ones return
     * null.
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
     * Most totals are required. Only the ST base and ST value fall back to "0.00" when NULL.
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

        String vBCST = Uteis.decimalFormate(rst.getDouble("NFBaseICMSSubst"), 2);
        if (!rst.wasNull()) icmsTotal.setVBCST(vBCST);
        if (icmsTotal.getVBCST() == null)
        {
            // A missing ST base is sent as zero instead of being reported.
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

        // There is no wasNull check here, so a NULL import tax becomes the formatted 0 and is
        // never reported.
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
     * A zero that formats as "0.00" counts as absent. If every field is absent, the group is
     * omitted.
     */
    private static TNFe.InfNFe.Total.ISSQNtot getISSQNTotal(ResultSet rst) throws SQLException
    {
        TNFe.InfNFe.Total.ISSQNtot issqnTotal = new TNFe.InfNFe.Total.ISSQNtot();

        String vServ = Uteis.decimalFormate(rst.getDouble("NFServicos"), 2);
        if (!rst.wasNull())
            if (vServ.compareTo("0.00") != 0) issqnTotal.setVServ(vServ);

        // This wasNull still refers to NFServicos, because no column is read in between. The
        // services total is reused as the ISSQN base.
        if (!rst.wasNull())
            if (vServ.compareTo("0.00") != 0) issqnTotal.setVBC(vServ);

        String vISS = Uteis.decimalFormate(rst.getDouble("NFISS"), 2);
        if (!rst.wasNull())
            if (vISS.compareTo("0.00") != 0) issqnTotal.setVISS(vISS);

        if (erroArmazenado) return null;

        // vPIS and vCOFINS are never set in this method, so they are null at this point.
        if (issqnTotal.getVServ() == null &&
                issqnTotal.getVBC() == null &&
                issqnTotal.getVISS() == null &&
                issqnTotal.getVPIS() == null &&
                issqnTotal.getVCOFINS() == null) return null;

        return issqnTotal;
    }

    /**
     * Each retained tax is optional. NULL or "0.00" leaves it unset, and with all of them unset
     * the group is omitted.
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
    private static TNFe.InfNFe.Transp getTransporte(ResultSet rst) throws SQLException
    {
        TNFe.InfNFe.Transp transp = new TNFe.InfNFe.Transp();

        // "1" in the database means the issuer pays the freight (modFrete 0); anything else maps to 1
        String modFrete = rst.getString("NFEmitentePagaFrete");
        // An empty or NULL flag gives "0", the same as "1".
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
        // Vol is a repeated element, so the volume is appended to the list and not set.
        if (vol != null) transp.getVol().add(vol);

        if (erroArmazenado) return null;

        return transp;
    }

    /**
     * Every field is optional. The group is omitted when none is filled, and null is returned as
     * soon as any error is stored.
     */
    private static TNFe.InfNFe.Transp.Transporta getTransportador(ResultSet rst) throws SQLException
    {
        TNFe.InfNFe.Transp.Transporta transporta = new TNFe.InfNFe.Transp.Transporta();

        String cnpj_cpf = Uteis.soNumeros(rst.getString("NFTranspCNPJCPF"));
        // After keeping only digits, 14 digits are a CNPJ and 11 are a CPF. Any other non-empty
        // length is stored as an error and neither field is set. For example, "12.345.678/0001-90"
        // becomes 14 digits and goes to CNPJ.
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
            // "isento" in any letter case is kept as text. Everything else is reduced to digits
            // and passed through texto2NFe with 14.
            if (ie.compareToIgnoreCase("isento") != 0) ie = Uteis.texto2NFe(Uteis.soNumeros(ie), 14);
            // Uppercasing only changes the exempt marker, so "Isento" becomes "ISENTO". Digits are
            // unaffected.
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
        // The label is passed so that getTUf can name this group.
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
}
