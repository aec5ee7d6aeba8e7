package com.quadelor.nfe2;
import br.inf.portalfiscal.nfe2.TNFe;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Gera o XML da Nota Fiscal Eletrônica.
 */
public class NFe2 {

    /**
     * Shared by every builder and by every note or item processed through this class. Each builder
     * returns null while it is true, so an error stored for an earlier item also makes later
     * groups come back null.
     */
    private static boolean erroArmazenado = false;
    /**
     * nfId and nfItemId only label error messages. They must hold the current note and item before
     * a builder runs, or the messages name the wrong record.
     */
    private static int nfId;
    private static int nfItemId;

    /**
     * Builds the ICMS group for CSOSN 202 from the current row. cst needs at least four
     * characters: the first is the origin and the next three the CSOSN, so "0202" gives origin "0"
     * and CSOSN "202". A shorter value throws StringIndexOutOfBoundsException. Other problems are
     * stored through armazenaErros, and the method returns null instead of throwing.
     */
    private static TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN202 getIcmsSN202(ResultSet rst, String cst) throws SQLException {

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
            // Only origins 0, 1 and 2 are accepted here. Codes 3 to 8, though listed above, are
            // stored as errors.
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
        // An empty string counts as not informed, the same as SQL NULL.
        if (modBCST != null && !modBCST.isEmpty()) {
            icms.setModBCST(modBCST); // Modalidade de determinação da BC do ICMS ST
            // 0 – Preço tabelado ou máximo sugerido;
            // 1 – Lista negativa (valor);
            // 2 – Lista positiva (valor);
            // 3 – Lista neutra (valor);
            // 4 – Margem Valor Agregado (%);
            // 5 – Pauta (valor);
        }
        // Accepted modalities are "0" to "5", compared as exact strings, so "04" or " 4" is
        // rejected.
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

        // getDouble returns 0 for SQL NULL. wasNull must therefore be checked right after it, with
        // no other column read in between, to tell NULL from a real zero.
        String pMVAST = Uteis.decimalFormate(rst.getDouble("NFsItemAliqMVAST"), 2); // Percentual da margem de valor Adicionado do ICMS ST
        // pMVAST is optional. Both NULL and a value formatted as "0.00" leave it unset, and no
        // error is stored.
        if (!rst.wasNull() && !pMVAST.equals("0.00")) {
            icms.setPMVAST(pMVAST);
        }

        String pRedBCST = Uteis.decimalFormate(rst.getDouble("PercReducaoBCST"), 2); // Percentual da Redução de BC do ICMS ST
        if (!rst.wasNull() && !pRedBCST.equals("0.00")) {
            icms.setPRedBCST(pRedBCST);
        }

        String vBCST = Uteis.decimalFormate(rst.getDouble("NFsItemBCICMSST"), 2); // Valor da BC do ICMS ST
        // Unlike the percentages above, a zero base is kept. Only NULL leaves it unset, which is
        // reported below.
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
            // Null tells the caller to leave the group out. The reason is already in the stored
            // errors.
            return null;
        }
        return icms;
    }

    /**
     * Builds the ICMS group for CSOSN 500. The withheld base and value are read from the same
     * columns the ST groups use for their ST base and value.
     */
    private static TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN500 getIcmsSN500(ResultSet rst, String cst) throws SQLException {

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

        // CSOSN is fixed to "500" whatever cst carries. The error messages below still quote
        // cst.substring(1, 4).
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

    /**
     * Builds the ICMS group for CSOSN 900, which carries the own ICMS fields, the ST fields and
     * the Simples Nacional credit. Every field except pMVAST and pRedBCST is required.
     */
    private static TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN900 getIcmsSN900(ResultSet rst, String cst) throws SQLException {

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
        // Accepted modalities are "0" to "3", compared as exact strings.
        if (icms.getModBC() == null) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId
                    + ", modalidade de determinação da base de cálculo, não informada. (icms csosn=" + cst.substring(1, 4) + ")");
        } else if (!icms.getModBC().equals("0") && !icms.getModBC().equals("1") && !icms.getModBC().equals("2")
                && !icms.getModBC().equals("3")) {
            armazenaErros("NF id=" + nfId + ", item id=" + nfItemId + ", modalidade '" + icms.getModBC()
                    + "' de determinação da base de cálculo, inválida. (icms csosn=" + cst.substring(1, 4) + ")");
        }

        String redBC = Uteis.decimalFormate(rst.getDouble("PercReducaoBaseCalculoIcms"), 2); // Percentual da Redução de BC
        // A zero reduction is left unset, like NULL, and the check below then reports it as not
        // informed. This group therefore needs a non-zero percentage.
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

    /**
     * Builds the IPI group, choosing IPITrib or IPINT by the CST column. Returns null with no
     * error stored when the CST column is NULL. Returns null with an error for an unknown CST.
     * Also returns null when the chosen sub-group came back null.
     */
    private static TNFe.InfNFe.Det.Imposto.IPI getIpi(ResultSet rst) throws SQLException {
        var ipi = new TNFe.InfNFe.Det.Imposto.IPI();

        // cEnq is always "999" for every IPI group built here.
        ipi.setCEnq("999");

        String cst = rst.getString("NFsItemCSTIPI");
        // wasNull refers to the getString just above, so cst is not null inside this block.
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
                // Returning here skips the final check, so an unknown CST never yields an IPI
                // group.
                return null;
            }
        }

        // Validação
        if (ipi.getIPITrib() == null && ipi.getIPINT() == null) {
            return null;
        }
        return ipi;
    }

    /**
     * Builds the taxed IPI group. Base, rate and value are all required, and zero values are kept.
     */
    private static TNFe.InfNFe.Det.Imposto.IPI.IPITrib getIpiTrib(ResultSet rst, String cst) throws SQLException {
        var ipi = new TNFe.InfNFe.Det.Imposto.IPI.IPITrib();

        ipi.setCST(cst);
        // These are the same four codes the caller routes here. Only the else branch acts, storing
        // an error for any other code.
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
            // Also returns null when the stored error came from an earlier group or item, since
            // the flag is shared.
            return null;
        }
        return ipi;
    }

    /**
     * The non-taxed IPI group carries only the CST. It never returns null and stores no error.
     */
    private static TNFe.InfNFe.Det.Imposto.IPI.IPINT getIpiNT(ResultSet rst, String cst) throws SQLException {
        var ipi = new TNFe.InfNFe.Det.Imposto.IPI.IPINT();

        ipi.setCST(cst);

        return ipi;
    }

}
