/*
 * Builds an SQL IN subquery condition for a field that references another table: the field's value
 * must be among the keys of referenced rows that match a single child filter. The child is kept in
 * the inherited child slot, and the field constructor seeds it with a SysFiltroTabela on the
 * referenced table. getCondicao combines the child's condition with the field's own query
 * settings. It then passes the result to processaFuncaoGetValProc, which rewrites GetValProc calls
 * on fields of the enclosing table to NULL.
 */
package com.quadelor.sys.filtro;

import com.quadelor.sys.campo.SysCampoFormatado;
import com.quadelor.sys.tabela.SysTabelaFormatada;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SysFiltroCampoSubconsulta extends SysFiltroCampo {

  private static final long serialVersionUID = 1L;

  public SysFiltroCampoSubconsulta() {
  }

  public SysFiltroCampoSubconsulta(SysCampoFormatado sysCampo) {
    super(sysCampo);
    SysTabelaFormatada sysTabelaReferenciada = sysCampo.getSysTabelaReferencia();
    SysFiltroTabela sysFiltroTabelaSubconsulta = new SysFiltroTabela(sysTabelaReferenciada);
    setSysFiltroSubconsulta(sysFiltroTabelaSubconsulta);
  }

  public SysFiltro getSysFiltroSubconsulta() {
    return getSysFiltroFilho();
  }

  public void setSysFiltroSubconsulta(SysFiltro sysFiltroSubconsulta) {
    defineSysFiltroFilho(sysFiltroSubconsulta);
  }

  @Override
  protected void setSysFiltroPai(SysFiltro sysFiltroPai) {
    this.sysFiltroPai = sysFiltroPai;
  }

  @Override
  public SysFiltroCampoSubconsulta clone() {
    // Building through the field constructor creates a default child, which the next line replaces
    // with a deep clone of this filter's child.
    SysFiltroCampoSubconsulta sysFiltroCampoSubconsultaClonado = new SysFiltroCampoSubconsulta(sysCampo);
    sysFiltroCampoSubconsultaClonado.setSysFiltroSubconsulta(getSysFiltroSubconsulta().clone());
    return sysFiltroCampoSubconsultaClonado;
  }

  @Override
  public String getAlias() {
    // Gives "<field alias> em <child alias>", with a bracketed marker in place of a missing field
    // or child.
    String alias = " em ";

    if (sysCampo == null)
      alias = "sysCampo[NULL]" + alias;
    else
      alias = sysCampo.getAlias() + alias;

    if (getSysFiltroSubconsulta() == null)
      alias += "sysFiltroSubconsulta[null]";
    else
      alias += getSysFiltroSubconsulta().getAlias();

    return alias;
  }

  @Override
  public String getResultado() {
    return "<CONDIÇÃO COMPLEXA>";
  }

  @Override
  public String getCondicao() {
    // A missing field, referenced table or child, or an empty child condition, gives null rather
    // than a partial subquery.
    if (sysCampo == null)
      return null;
    SysTabelaFormatada sysTabelaReferenciada = sysCampo.getSysTabelaReferencia();
    if (sysTabelaReferenciada == null)
      return null;

    SysFiltro sysFiltroSubconsulta = getSysFiltroSubconsulta();
    if (sysFiltroSubconsulta == null)
      return null;

    String subconsultaWhere = sysFiltroSubconsulta.getCondicao();
    if (subconsultaWhere == null || subconsultaWhere.isEmpty())
      return null;

    String consultaPriKey = sysCampo.getConsultaPriKey();
    String consultaFrom = sysCampo.getConsultaFrom();
    String consultaWhere = sysCampo.getConsultaWhere();

    // consultaPriKey and consultaFrom each override the referenced table's default on their own;
    // e.g. field cliente_id, key id, FROM clientes and child condition ativo = 1 give cliente_id
    // IN(SELECT id FROM clientes WHERE ativo = 1).
    String condicaoSubconsulta = sysCampo.getNome() + " IN(";
    if (consultaPriKey == null || consultaPriKey.isEmpty())
      condicaoSubconsulta += "SELECT " + sysTabelaReferenciada.getPriKey();
    else
      condicaoSubconsulta += "SELECT " + consultaPriKey;
    if (consultaFrom == null || consultaFrom.isEmpty())
      condicaoSubconsulta += " FROM " + sysTabelaReferenciada.getFrom();
    else
      condicaoSubconsulta += " FROM " + consultaFrom;
    condicaoSubconsulta += " WHERE " + subconsultaWhere;
    condicaoSubconsulta += ")";

    // Only when all three settings are non-empty is a second IN on the field's own WHERE ANDed in,
    // e.g. (cliente_id IN(... WHERE ativo = 1)) AND (cliente_id IN(SELECT c.id FROM clientes c
    // WHERE c.tipo = 2)).
    String condicao = null;
    if (consultaPriKey == null || consultaPriKey.isEmpty() || consultaFrom == null || consultaFrom.isEmpty() || consultaWhere == null || consultaWhere.isEmpty())
      condicao = condicaoSubconsulta;
    else {
      String condicaoConsulta = sysCampo.getNome() + " IN(";
      condicaoConsulta = condicaoConsulta + "SELECT " + consultaPriKey;
      condicaoConsulta = condicaoConsulta + " FROM " + consultaFrom;
      condicaoConsulta = condicaoConsulta + " WHERE " + consultaWhere;
      condicaoConsulta = condicaoConsulta + ")";
      condicao = "(" + condicaoSubconsulta + ") AND (" + condicaoConsulta + ")";
    }

    condicao = processaFuncaoGetValProc(condicao);
    return condicao;
  }

  /**
   * Null or empty input, or no table found by findSysTabela(this, null), returns the input
   * unchanged; otherwise each field of that table is tried in turn.
   */
  public String processaFuncaoGetValProc(String condicoes) {
    if (condicoes == null || condicoes.isEmpty())
      return condicoes;

    SysTabelaFormatada sysTabela = SysFiltro.findSysTabela(this, null);
    if (sysTabela == null)
      return condicoes;

    for (SysCampoFormatado sysCampo : sysTabela.getSysCampoFormatados()) {
      // LITERAL matches the parentheses and quotes as plain text, and CASE_INSENSITIVE also
      // matches getvalproc('x'); inside this loop sysCampo is the table's field, not this filter's
      // field.
      Pattern pattern = Pattern.compile("GetValProc('" + sysCampo.getNome() + "')", Pattern.LITERAL | Pattern.CASE_INSENSITIVE);
      Matcher matcher = pattern.matcher(condicoes);

      if (matcher.find())
        condicoes = matcher.replaceAll(Matcher.quoteReplacement("NULL"));
    }

    return condicoes;
  }

  @Override
  public int getIndexOfChild(SysFiltro sysFiltroChild) {
    if (sysFiltroChild == getSysFiltroSubconsulta())
      return 0;
    return -1;
  }

  @Override
  public int getSysFiltroCount() {
    if (getSysFiltroSubconsulta() == null)
      return 0;
    else
      return 1;
  }

  @Override
  public SysFiltro getSysFiltroItem(int i) {
    if (i != 0)
      return null;
    return getSysFiltroSubconsulta();
  }

  @Override
  public boolean isLeaf() {
    return false;
  }

  @Override
  public String toString() {
    return "SysFiltroCampoSubconsulta[" + sysCampo + ", " + getSysFiltroSubconsulta() + "]";
  }

  @Override
  public void writeExternal(ObjectOutput out) throws IOException {
    SysCampoFormatado.writeCampo(out, sysCampo);
    if (getSysFiltroSubconsulta() == null)
      out.writeBoolean(false);
    else {
      out.writeBoolean(true);
      out.writeObject(getSysFiltroSubconsulta());
    }
  }

  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    sysCampo = SysCampoFormatado.readCampo(in);
    // A false flag leaves the child as it was.
    if (in.readBoolean()) {
      setSysFiltroSubconsulta((SysFiltro) in.readObject());
    }
  }

}
