package com.quadelor.nfe2;

import br.inf.portalfiscal.nfe2.TNFe;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Builds the II, PIS and COFINS groups of an item's tax block from the current ResultSet row.
 * Problems are reported through armazenaErros, and the builders return null instead of throwing.
 */
public class NFe2
{
  /**
   * The note and item ids are shared static state used only to label error messages. They must be
   * set before a builder runs, or messages will name another item.
   */
  private static int nfId;
  private static int nfItemId;

  /**
   * This flag is shared by every builder. Once it is true, each builder returns null even when all
   * of its own columns are present.
   */
  private static boolean erroArmazenado = false;

  /**
   * Every value column is required. A SQL NULL is reported, but a zero is accepted.
   */
  private static TNFe.InfNFe.Det.Imposto.II getII(ResultSet rst)
    throws SQLException
  {
    TNFe.InfNFe.Det.Imposto.II ii = new TNFe.InfNFe.Det.Imposto.II();

    // getDouble yields 0 for SQL NULL, so the formatted text is only kept when wasNull says the
    // column was filled. wasNull reports on the last column read, so no other getter may run
    // between the two calls.
    String vBC = Uteis.decimalFormate(Double.valueOf(rst.getDouble("NFsItemBaseII")), 2);
    if (!rst.wasNull()) {
      ii.setVBC(vBC);
    }
    // The setter only runs for a non-null column, so a null here means the column was SQL NULL.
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

    // The result depends on the shared flag, not just on this method's checks.
    return erroArmazenado ? null : ii;
  }

  /**
   * Chooses the PIS group from the CST code. An unknown or missing CST returns null. When a
   * sub-builder fails, the PIS object is still returned but with no group set, so callers must
   * check the error flag as well as the result.
   */
  private static TNFe.InfNFe.Det.Imposto.PIS getPis(ResultSet rst)
    throws SQLException
  {
    TNFe.InfNFe.Det.Imposto.PIS pis = new TNFe.InfNFe.Det.Imposto.PIS();

    String cst = rst.getString("NFsItemCSTPIS");
    if (!rst.wasNull()) {
      // 01 and 02 use a percentage rate, 03 uses a rate per unit, and 04 and 06 to 09 are untaxed.
      // 99 is handled below, and every other code, including 05, is rejected.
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
   * Requires base, rate and amount. Rates and amounts are formatted with 2 decimals.
   */
  private static TNFe.InfNFe.Det.Imposto.PIS.PISAliq getPisAliq(ResultSet rst, String cst)
    throws SQLException
  {
    TNFe.InfNFe.Det.Imposto.PIS.PISAliq pis = new TNFe.InfNFe.Det.Imposto.PIS.PISAliq();

    pis.setCST(cst);

    // This repeats the caller's CST filter so the method also holds when called on its own.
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
   * The CST is fixed at 03, and the quantity and per-unit rate use 4 decimals.
   */
  private static TNFe.InfNFe.Det.Imposto.PIS.PISQtde getPisQtde(ResultSet rst)
    throws SQLException
  {
    TNFe.InfNFe.Det.Imposto.PIS.PISQtde pis = new TNFe.InfNFe.Det.Imposto.PIS.PISQtde();

    pis.setCST("03");

    String qBCProd = Uteis.decimalFormate(Double.valueOf(rst.getDouble("NFsItemQuant")), 4);
    // In this builder a zero quantity counts as not informed, so qBCProd stays null and an error
    // is stored.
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
   * Untaxed items carry only the CST, so no value columns are read.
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
   * The CST is fixed at 99. The calculation type selects either base plus percentage or quantity
   * plus per-unit rate, and the PIS amount is required in both cases.
   */
  private static TNFe.InfNFe.Det.Imposto.PIS.PISOutr getPisOutros(ResultSet rst)
    throws SQLException
  {
    TNFe.InfNFe.Det.Imposto.PIS.PISOutr pis = new TNFe.InfNFe.Det.Imposto.PIS.PISOutr();

    pis.setCST("99");

    String tpCalculo = rst.getString("NFsItemTpCalcPIS");
    // A NULL calculation type falls back to "0", the percentage form.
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

    // This runs after either branch, so vPIS is always checked.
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
   * This mirrors getPis for COFINS, with the same CST groups and the same empty-object return when
   * a sub-builder fails.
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
   * Requires base, rate and amount from the COFINS columns, each with 2 decimals.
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
   * The CST is fixed at 03, and the quantity and per-unit rate use 4 decimals.
   */
  private static TNFe.InfNFe.Det.Imposto.COFINS.COFINSQtde getCofinsQtde(ResultSet rst)
    throws SQLException
  {
    TNFe.InfNFe.Det.Imposto.COFINS.COFINSQtde cofins = new TNFe.InfNFe.Det.Imposto.COFINS.COFINSQtde();

    cofins.setCST("03");

    // Unlike getPisQtde, a zero quantity is accepted here. Only a SQL NULL is reported.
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
   * Untaxed items carry only the CST, and any code outside 04 and 06 to 09 is reported.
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
}
