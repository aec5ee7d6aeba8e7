package com.quadelor.nfe2;
import br.inf.portalfiscal.nfe2.TNFe;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * @desc: Classe que manipula os XML utilizados na emissão de NFe do projeto
 */
public class NFe2 {
    /**
     * Static state shared by every call: nfId and nfItemId only label the error messages and must
     * be set for the current item before a getIcms method runs; erroArmazenado decides, after the
     * checks, whether the group or null is returned.
     */
    private static int nfId;
    private static int nfItemId;
    private static boolean erroArmazenado;

    /**
     * CST 20 group read from the current row of rst; origin, modBC, pRedBC, vBC and pICMS are
     * required, while vICMS is set only when present.
     */
    private static TNFe.InfNFe.Det.Imposto.ICMS.ICMS20 getIcms20(ResultSet rst, String cst) throws SQLException {
        TNFe.InfNFe.Det.Imposto.ICMS.ICMS20 icms = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS20();

        //Origem
        icms.setOrig(cst.substring(0, 1));
        // Origin is the first character of cst, for example "2" from "220"; only 0, 1 and 2 are
        // accepted. A null or empty cst throws before this check.
        if (!icms.getOrig().equals("0")
                && !icms.getOrig().equals("1")
                && !icms.getOrig().equals("2")) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", código de origem da mercadoria, inválido. (icms cst=20)");
        }
        //Tributo pelo regime normal
        icms.setCST("20");

        //Modalidade de determinação da base de cálculo
        String modBC = rst.getString("NFsItemModBCICMS");
        // wasNull is true exactly when modBC is null, so the short-circuit keeps isEmpty from
        // running on null. An empty string is treated as missing and reported below.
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
        // wasNull reports on the last column read, here PercReducaoBaseCalculoIcms, since
        // decimalFormate is not given rst; reading another column between getDouble and wasNull
        // would break every check of this kind. getDouble gives 0 for SQL NULL, so only wasNull
        // separates a missing value from a real zero.
        if (!rst.wasNull()) {
            icms.setPRedBC(pRedBC);
        }
        // Only SQL NULL is reported here; a stored zero reduction is accepted.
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

        // erroArmazenado is never reset in this class, so an error stored for an earlier item or
        // note also makes this return null. Every check above runs before this test so that one
        // call stores all problems of the item, not only the first.
        if(erroArmazenado){
            return null;
        }
        
        return icms;
    }

    /**
     * CST 30 group: modBCST, vBCST, pICMSST and vICMSST are required; pMVAST and pRedBCST are
     * optional and left out when zero.
     */
    private static TNFe.InfNFe.Det.Imposto.ICMS.ICMS30 getIcms30(ResultSet rst, String cst) throws SQLException {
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
            // Substitution modality accepts 0 to 5, while the own ICMS modality accepts only 0 to
            // 3.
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
        // A zero margin counts as absent and leaves the optional tag out. The test matches the
        // text "0.00", so it relies on decimalFormate writing zero with a dot and two decimals;
        // any other format would let zeros through.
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

    /**
     * CST 40, 41 and 50 group: it carries only origin and CST, and rst is not read.
     */
    private static TNFe.InfNFe.Det.Imposto.ICMS.ICMS40 getIcms40(ResultSet rst, String cst) throws SQLException {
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
        // The CST comes from the second and third characters of cst, so cst needs at least three
        // characters; for example "041" gives origin "0" and CST "41". Only 40, 41 and 50 are
        // accepted for this group.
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

    /**
     * CST 51 group: apart from origin nothing is required, and each value is set only when present
     * and non-zero, so this returns null only for a bad origin or an error already stored.
     */
    private static TNFe.InfNFe.Det.Imposto.ICMS.ICMS51 getIcms51(ResultSet rst, String cst) throws SQLException {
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
        // Unlike CST 20 and 70, a zero base is left out instead of being written.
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

    /**
     * CST 60 group: the retained values are read from the same columns, NFsItemBCICMSST and
     * NFsItemICMSSubTri, that fill the substitution fields in CST 30 and 70.
     */
    private static TNFe.InfNFe.Det.Imposto.ICMS.ICMS60 getIcms60(ResultSet rst, String cst) throws SQLException {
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

    /**
     * CST 70 group: the ICMS fields of CST 20 plus the substitution fields of CST 30, with the
     * same required and optional rules, and vICMS is also required here.
     */
    private static TNFe.InfNFe.Det.Imposto.ICMS.ICMS70 getIcms70(ResultSet rst, String cst) throws SQLException {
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
        // Same null and empty test as in CST 20, written against the string instead of wasNull.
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

}
