/*
 * Compiler-side view of a field, adding to SysCampoFormatado a link to the shared CompCodigo
 * registry and naming helpers. The name methods choose a prefix from the owning
 * SysTabelaCompilador's process flags, so the table must be set through setSysTabela before they
 * are called. Fields are ordered by table id, then ordem, then field id.
 */
package com.quadelor.comp;

import com.quadelor.sys.campo.SysCampoFormatado;

public class SysCampoCompilador extends SysCampoFormatado implements Comparable<SysCampoFormatado>, ISource
{
  public CompCodigo compCodigo;

  public Boolean show;
  public String consultaResultado;
  public Integer visualizadoresId;
  public String visibilidade;
  public String editabilidade;

  public boolean isGlobal;
  public char[] regra;

  public boolean isLogged;

  public SysCampoCompilador(CompCodigo compCodigo)
  {
    this.compCodigo = compCodigo;
  }

  public void setSysTabela(SysTabelaCompilador sysTabela) {
    this.sysTabela = sysTabela;
  }

  public int getCfopId() {
    return super.getSysTabelaCfopId();
  }

  public String getNomeVariavel() {
    String nomeVariavel = new StringBuilder().append("@").append(this.sysCampoNome).toString();
    compCodigo.getDeclaracao(nomeVariavel);
    return nomeVariavel;
  }

  public boolean hasConsulta()
  {
    if ((this.consultaPriKey != null) && (!this.consultaPriKey.isEmpty())) {
      return true;
    }
    return false;
  }

  /**
   * The argument is cast to SysCampoCompilador, so any other SysCampoFormatado throws
   * ClassCastException. Example: same table and ordem, campoId 12 against 15 gives -3.
   */
  public int compareTo(SysCampoFormatado sysCampo)
  {
    SysCampoCompilador sysCampoCompilador = (SysCampoCompilador) sysCampo;
    int comp = getSysTabelaID() - sysCampoCompilador.getSysTabelaID();
    if (comp == 0) {
      comp = this.ordem - sysCampoCompilador.ordem;
    }
    if (comp == 0) {
      comp = this.campoId - sysCampoCompilador.campoId;
    }
    return comp;
  }

  public String toString() {
    SysTabelaCompilador sysTabela = (SysTabelaCompilador)this.sysTabela;
    if (isExecucao()) {
      return new StringBuilder().append("EXECUÇÃO(").append(this.campoId).append(")@").append(sysTabela.getSysTabelaNome()).append("(").append(sysTabela.getSysTabelaId()).append(")@(").append(sysTabela.getTabelaCfopId()).append(")").toString();
    }
    
    // A missing name only logs a warning to stderr; the string below is still built, showing
    // "null" when the name is null.
    if ((this.sysCampoNome == null) || (this.sysCampoNome.isEmpty())) {
      System.err.println(new StringBuilder().append("Falta nome de campo ou definição de tipo execução no campo: ").append(this.campoId).append("!").toString());
    }
    return new StringBuilder().append(this.sysCampoNome).append("(").append(this.campoId).append(")@").append(sysTabela.getSysTabelaNome()).append("(").append(sysTabela.getSysTabelaId()).append(")@(").append(sysTabela.getTabelaCfopId()).append(")").toString();
  }

  public boolean isTipoEspecial() {
    String tipoDB = getTipoDB();
    // Exact, case-sensitive comparisons; "text" would not count.
    if (tipoDB.equals("TEXT"))
      return true;
    if (tipoDB.equals("NTEXT"))
      return true;
    if (tipoDB.equals("IMAGE")) {
      return true;
    }
    return false;
  }

  public String getNomeComposto() {
    SysTabelaCompilador sysTabela = (SysTabelaCompilador)getSysTabela();
    String nomeComposto;
    // Root-process globals resolve to the Processos table, e.g. "Processos.Valor"; other
    // root-process fields and annexed-process fields use the table's composite name; every
    // remaining table uses its plain name.
    if ((sysTabela.isRaizProcesso()) && (this.isGlobal)) {
      nomeComposto = new StringBuilder().append("Processos.").append(this.sysCampoNome).toString();
    }
    else {
      if ((sysTabela.isRaizProcesso()) && (!this.isGlobal)) {
        nomeComposto = new StringBuilder().append(sysTabela.getNomeComposto()).append(".").append(this.sysCampoNome).toString();
      }
      else if (sysTabela.isAnexaProcesso())
        nomeComposto = new StringBuilder().append(sysTabela.getNomeComposto()).append(".").append(this.sysCampoNome).toString();
      else {
        nomeComposto = new StringBuilder().append(sysTabela.getSysTabelaNome()).append(".").append(this.sysCampoNome).toString();
      }
    }
    return nomeComposto;
  }

  public String getNomeCompostoClc()
  {
    SysTabelaCompilador sysTabela = (SysTabelaCompilador)getSysTabela();
    String nomeComposto;
    // Process tables use the table's Clc composite name; any other table falls back to its plain
    // name.
    if (sysTabela.isTabelaProcesso())
      nomeComposto = new StringBuilder().append(sysTabela.getNomeCompostoClc()).append(".").append(this.sysCampoNome).toString();
    else
      nomeComposto = new StringBuilder().append(sysTabela.getSysTabelaNome()).append(".").append(this.sysCampoNome).toString();
    return nomeComposto;
  }

  public String getNomeCompleto() {
    return new StringBuilder().append(this.sysTabela.getSysTabelaNome()).append(".").append(this.sysCampoNome).toString();
  }
}
