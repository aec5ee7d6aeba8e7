package com.quadelor.nfe2;

import br.inf.portalfiscal.nfe2.TNFe;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * Builds the DI and ICMS parts of an NF-e item from JDBC rows. The static fields are shared state,
 * so calls for different notes must not run at the same time.
 */
public class NFe2 {
    
    /**
     * nfId and nfItemId are only used to label error messages, so they must already hold the
     * current note and item before any getter here runs.
     */
    private static int nfId;
    private static int nfItemId;
    /**
     * Every builder checks this shared flag without resetting it, so an error stored earlier, even
     * for another group, also makes that builder return null.
     */
    private static boolean erroArmazenado;

    /**
     * Every field is checked before returning, so a single pass reports all missing DI fields
     * rather than only the first.
     */
    private static TNFe.InfNFe.Det.Prod.DI getDI(ResultSet rst) throws SQLException {
        TNFe.InfNFe.Det.Prod.DI di = new TNFe.InfNFe.Det.Prod.DI();

        String nDI = rst.getString("NFDNumDocumento");
        if (nDI != null) if (!nDI.isEmpty()) di.setNDI(nDI);
        if (di.getNDI() == null) {
            armazenaErros("NF id=" + nfId + " item id=" + nfItemId +
                ", número do documento de importação, DI/DSI/DA não informado. (declaração de importação)");
        }

        Date dDI = rst.getDate("NFDDataDocumento");
        // getDate gives a java.sql.Date, and its toString has the form yyyy-mm-dd.
        if (dDI != null) di.setDDI(dDI.toString());
        if (di.getDDI() == null) {
            armazenaErros("NF id=" + nfId + " item id=" + nfItemId +
                ", data de registro da DI/DSI/DA, não informada. (declaração de importação)");
        }

        String xLocDesemb = rst.getString("NFDLocalDesembaraco");
        if (xLocDesemb != null) {
            // Emptiness is tested after conversion, so only the converted text decides whether the
            // field is set.
            xLocDesemb = Uteis.texto2NFe(xLocDesemb, 60);
            if (!xLocDesemb.isEmpty()) di.setXLocDesemb(xLocDesemb);
        }
        if (di.getXLocDesemb() == null) {
            armazenaErros("NF id=" + nfId + " item id=" + nfItemId +
                ", local de desembaraço, não informado. (declaração de importação)");
        }

        String ufDesemb = rst.getString("NFDUFDesembaraco");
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

        // This returns null if any error was stored, even when every DI field above was filled.
        if (erroArmazenado) return null;

        return di;
    }
    
    /**
     * Goods get ICMS, IPI and II, service items get ISSQN, and both get PIS and COFINS.
     */
    private static TNFe.InfNFe.Det.Imposto getImposto(ResultSet rst) throws SQLException {
        TNFe.InfNFe.Det.Imposto imposto = new TNFe.InfNFe.Det.Imposto();        
        
        if (!rst.getBoolean("NFsItemServico")) {
            // ICMS
            TNFe.InfNFe.Det.Imposto.ICMS icms = getIcms(rst);
            if (icms != null) imposto.setICMS(icms);

            // IPI
            TNFe.InfNFe.Det.Imposto.IPI ipi = getIpi(rst);
            if (ipi != null) imposto.setIPI(ipi);

            // Imposto de importação
            Double v = rst.getDouble("NFII");
            // getDouble returns 0 for SQL NULL, so both NULL and zero skip the import tax group.
            if (v != 0) {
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

        if (rst.getBoolean("NFsItemServico")) {
            // ISSQN
            TNFe.InfNFe.Det.Imposto.ISSQN issqn = getIssqn(rst);
            if (issqn != null) imposto.setISSQN(issqn);
        }

        // When no tax group was filled, null is returned instead of an empty Imposto.
        if (imposto.getICMS() == null && imposto.getIPI() == null &&
        imposto.getPIS() == null && imposto.getPISST() == null &&
        imposto.getCOFINS() == null && imposto.getCOFINSST() == null &&
        imposto.getII() == null && imposto.getISSQN() == null) return null;
        
        return imposto;
    }
    
    /**
     * A three-character code is origin plus CST, so "010" gives origin "0" and CST "10". A
     * four-character code is origin plus CSOSN, so "0101" gives CSOSN "101".
     */
    private static TNFe.InfNFe.Det.Imposto.ICMS getIcms(ResultSet rst) throws SQLException {
        TNFe.InfNFe.Det.Imposto.ICMS icms = new TNFe.InfNFe.Det.Imposto.ICMS();

        String cst = rst.getString("NFsItemCST");
        // wasNull must directly follow getString. It is checked before length() because cst is
        // null here.
        if (rst.wasNull()) {
            armazenaErros("NF id=" + nfId + " item id=" + nfItemId +
                ", código de situação tributária, vazio. (icms)");
            return null;
        } else if (cst.length() == 3) {
            // Only the last two characters pick the group. The origin digit is passed on in cst
            // and checked by the group builder.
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
            // substring(1, 4) skips the origin digit, leaving the three-digit CSOSN.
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
        
        // Any code that leaves every group unset ends here with null, whether or not an error was
        // stored above.
        if (icms.getICMS00() == null && icms.getICMS10() == null && icms.getICMS20() == null &&
            icms.getICMS30() == null && icms.getICMS40() == null && icms.getICMS51() == null &&
            icms.getICMS60() == null && icms.getICMS70() == null && icms.getICMS90() == null &&
            icms.getICMSSN101() == null && icms.getICMSSN102() == null && icms.getICMSSN201() == null &&
            icms.getICMSSN202() == null && icms.getICMSSN500() == null && icms.getICMSSN900() == null) return null;
        
        return icms;
    }

    /**
     * Builds the CST 00 group. The CST is fixed to "00" and only the origin is taken from the
     * code.
     */
    private static TNFe.InfNFe.Det.Imposto.ICMS.ICMS00 getIcms00(ResultSet rst, String cst) throws SQLException {
        TNFe.InfNFe.Det.Imposto.ICMS.ICMS00 icms = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS00();

        icms.setOrig(cst.substring(0, 1));
        // The origin is the first character of cst, and only "0", "1" and "2" are accepted.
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

        // wasNull applies to the last column read. decimalFormate does not read rst, so the check
        // still refers to NFsItemBaseICMS. Another column read in between would break this.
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

        // Returns null if any error was stored for this item or earlier, even if all fields above
        // were set.
        if (erroArmazenado) return null;

        return icms;
    }

    /**
     * Builds the CST 10 group: own ICMS plus ICMS charged by tax substitution (ST). The CST is
     * fixed to "10".
     */
    private static TNFe.InfNFe.Det.Imposto.ICMS.ICMS10 getIcms10(ResultSet rst, String cst) throws SQLException {
        TNFe.InfNFe.Det.Imposto.ICMS.ICMS10 icms = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS10();

        icms.setOrig(cst.substring(0, 1));
        if (!icms.getOrig().equals("0") && !icms.getOrig().equals("1") &&
        !icms.getOrig().equals("2")) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId +
                ", código de origem da mercadoria, inválido. (icms cst=10)");
        }

        icms.setCST("10");

        String modBC = rst.getString("NFsItemModBCICMS");
        // Here NULL is detected with wasNull instead of a null test, and the value range is not
        // checked.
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
        // pMVAST is optional. A NULL or a zero rate, formatted as "0.00", leaves the tag out and
        // stores no error.
        if (!rst.wasNull() && !pMVAST.equals("0.00")) icms.setPMVAST(pMVAST);

        String pRedBCST = Uteis.decimalFormate(rst.getDouble("PercReducaoBCST"), 2);
        // pRedBCST is optional in the same way: NULL or "0.00" leaves it unset without an error.
        if (!rst.wasNull() && !pRedBCST.equals("0.00")) icms.setPRedBCST(pRedBCST);

        String vBCST = Uteis.decimalFormate(rst.getDouble("NFsItemBCICMSST"), 2);
        // vBCST is required, so zero is kept here and only NULL is reported as missing.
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

        // As with CST 00, any stored error makes this group null, and getIcms then drops it.
        if (erroArmazenado) return null;

        return icms;
    }                
}
