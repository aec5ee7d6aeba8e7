package com.quadelor.nfe2;

import br.inf.portalfiscal.nfe2.TNFe;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Builds the ICMS groups of an NF-e item from the current row of a ResultSet. All state is static
 * and shared by every call, so the ids in messages and the error flag belong to whichever note and
 * item were set last.
 */
public class NFe2 {

    /**
     * Only read, to label error messages; they must hold the current note and item before a
     * builder runs.
     */
    private static int nfId;
    private static int nfItemId;

    private static boolean erroArmazenado = false;

    /**
     * Builds the CST 90 group, with own ICMS and ST, from the current row without moving the
     * cursor. Each missing or invalid field is passed to armazenaErros, and all checks run before
     * the single decision to return null or the group.
     */
    private static TNFe.InfNFe.Det.Imposto.ICMS.ICMS90 getIcms90(
            ResultSet rst, String cst) throws SQLException {

        TNFe.InfNFe.Det.Imposto.ICMS.ICMS90 icms = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS90();
        // The first character of cst is the origin, and an empty cst throws
        // StringIndexOutOfBoundsException. The origin is set even when invalid; only the stored
        // error keeps the group from being returned.
        icms.setOrig(cst.substring(0, 1));
        if (!icms.getOrig().equals("0") && !icms.getOrig().equals("1") && !icms.getOrig().equals("2")) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", código de origem da mercadoria, inválido. (icms cst=90)");
        }

        // Fixed to "90" regardless of cst, whose code part is never read in this method.
        icms.setCST("90");

        /* Modalidade da base de cálculo (preencher com NULL se não se aplica)
        0 – Margem Valor Agregado (%);
        1 – Pauta (Valor);
        2 – Preço Tabelado Máx. (valor);
        3 – valor da operação
         */
        String modBC = rst.getString("NFsItemModBCICMS");
        // An empty string counts as not informed, the same as NULL. Validation compares exact
        // text, so values such as " 0" or "00" are reported as invalid.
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
        // getDouble yields 0 for SQL NULL, so wasNull must be called right after it, with no other
        // column read in between. A reduction that formats as "0.00" is also left unset and then
        // reported as not informed, so a zero reduction counts as an error under CST 90.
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
        // A stored zero is kept as "0.00" here. Only SQL NULL leaves the base unset and produces
        // the error below.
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
        // The ST modality accepts "0" to "5", while the own-ICMS modality above accepts only "0"
        // to "3".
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
        // Zero is treated like NULL here. The margin stays unset and, unlike the base, rate and
        // value, its absence is not reported, so this field is optional.
        if (!rst.wasNull() && !pMVAST.equals("0.00")) {
            icms.setPMVAST(pMVAST);
        }

        /* ***********************************************************************
        Percentual da Redução da Base de Cálculo do ICMS ST (preencher com NULL se não se aplica)
         */
        String pRedBCST = Uteis.decimalFormate(rst.getDouble("PercReducaoBCST"), 2);
        // Optional like the margin: a NULL or zero reduction leaves the field unset without an
        // error.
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
        // The flag is static and nothing in this class clears it, so a group is returned only if
        // no error has been stored since the flag was last cleared. An error stored for an earlier
        // item therefore also yields null here, even when this item's fields are all valid.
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

        // Builds the CST 41 group carrying ST retained by the sender and ST for the destination
        // state. All four values are required.
        TNFe.InfNFe.Det.Imposto.ICMS.ICMSST icms = new TNFe.InfNFe.Det.Imposto.ICMS.ICMSST();

        icms.setOrig(cst.substring(0, 1));
        //origem: 0-nacional, 1-estrangeira (Importação direta, exceto a indicada no código 6), 2-estrangeira (Adquirida no mercado
        //interno, exceto a indicada no código 7)
        if (!icms.getOrig().equals("0") && !icms.getOrig().equals("1") && !icms.getOrig().equals("2")) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", código de origem da mercadoria, inválido. (icms st cst=41)");
        }

        // The CST is always "41" whatever cst holds; cst supplies only the origin and the code
        // shown in messages.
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
            // substring(1, 4) needs a cst of at least four characters. Here it is evaluated only
            // while building an error message, so a shorter cst throws
            // StringIndexOutOfBoundsException only on that path.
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

        // Simples Nacional group with a fixed CSOSN of "101". Both the credit rate and the credit
        // value are required, and a stored SQL NULL in either is reported.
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
        // Unlike the ST percentages, a zero credit rate is kept, so only NULL is reported.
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

        // Reads nothing from the row; only the origin and the code taken from cst are filled in.
        TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN102 icms = new TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN102();
        icms.setOrig(cst.substring(0, 1));
        //origem: 0-nacional, 1-estrangeira (Importação direta, exceto a indicada no código 6), 2-estrangeira (Adquirida no mercado interno, exceto a indicada no código 7)
        if (!icms.getOrig().equals("0") && !icms.getOrig().equals("1") && !icms.getOrig().equals("2")) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", código de origem da mercadoria, inválido. (icms csosn=" + cst.substring(1, 4) + ")");
        }

        // The CSOSN is copied from characters 1 to 3 of cst, so this builder emits whatever code
        // the caller passes. For example, cst "0102" gives origin "0" and CSOSN "102"; a cst
        // shorter than four characters throws here even when there is no error.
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
        // Simples Nacional CSOSN 201 group, combining the ST fields of CST 90 with the credit
        // fields of CSOSN 101. The same optional and required rules apply, and messages show the
        // code taken from cst rather than the fixed "201".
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

}
