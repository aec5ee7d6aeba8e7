/*
 * Holds one field's value for either a record or a filter, with flags for whether it is complete,
 * saved and being edited, and moves that value between memory and the database through generated
 * T-SQL batches. The usual path is loadValor or readValor to fill the value, then updateValor to
 * change it in memory, then saveValor to write it through the table's Calc procedure. Each change
 * is announced to the record's scope detail as a SysDetalheEvent, or to the filter root for filter
 * values. Subclasses supply how a value is converted, shown and cloned. Static helpers apply one
 * value to many records in batches.
 */
package com.quadelor.sys.valor;

import com.quadelor.Conexao;
import com.quadelor.Debug;
import com.quadelor.Execucao;
import com.quadelor.ISelectable;
import com.quadelor.Nulls;
import com.quadelor.sys.SysConexao;
import com.quadelor.sys.campo.IfDataType;
import com.quadelor.sys.campo.SysCampo;
import com.quadelor.sys.campo.SysCampoFormatado;
import com.quadelor.sys.detalhe.SysDetalhe.SysDetalheEvent;
import com.quadelor.sys.detalhe.SysDetalhe.SysDetalheEventType;
import com.quadelor.sys.detalhe.SysDetalheFormatado;
import com.quadelor.sys.escopo.SysEscopo;
import com.quadelor.sys.escopo.SysEscopoFormatado;
import com.quadelor.sys.filtro.SysFiltro;
import com.quadelor.sys.filtro.SysFiltro.SysFiltroEvent;
import com.quadelor.sys.tabela.SysTabela;
import com.quadelor.sys.tabela.SysTabelaFormatada;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Map;

public abstract class SysValor implements Externalizable, ISelectable
{
  /**
   * Number of records sent per batch by updateSysValores; with 10, a group of 25 records is
   * written as batches of 10, 10 and 5.
   */
  public static int passoReplicacao = 10;    //0 desabilita o passo e usa todo o grupo de uma vez
  /**
   * Previews a rule without writing anything: for the given record ids it selects the key, the
   * field's current column as Old and the rule expression, evaluated by the database per row, as
   * New, returning each row as an Object array.
   */
  public static ArrayList<Object[]> testaUpdateSysValores(SysCampoFormatado sysCampo, String regra, SysRegistro[] sysRegistros)
  {
    SysTabelaFormatada sysTabela = (SysTabelaFormatada)sysCampo.getSysTabela();
    String sysRegistrosIds = "";
    int i = 0;
    for (SysRegistro sysRegistro : sysRegistros)
    {
      // Comma before every id except the first, so ids 3, 7 and 9 give "3,7,9".
      if (i > 0) sysRegistrosIds += ",";
      sysRegistrosIds += sysRegistro.getId();
      i++;
    }

    String query = 
      "SELECT "+sysTabela.getPriKey()+" ID, "+sysCampo.getNome()+" [Old], "+regra+" [New] \n"+
      "  FROM "+sysTabela.getNomeComposto()+" \n"+
      "  WHERE "+sysTabela.getPriKey()+" IN ("+sysRegistrosIds+") \n";
    // No parameters are bound because the ids are written straight into the query text.
    return SysConexao.getSysConexao().readRegistrosToArrayListOfArray(query, null);
  }
  public static void updateSysValores(SysValor sysValor, SysRegistro[] sysRegistros)
  {
    updateSysValores(sysValor, null, sysRegistros);
  }
  /**
   * Applies the same value to every given record, marking each record as altered before anything
   * is written, and flushes a batch each time the count reaches a multiple of passoReplicacao.
   * With 20 records and a step of 10, the final call receives an empty list, so only the batch
   * header and commit are sent.
   */
  public static void updateSysValores(SysValor sysValor, Integer processoId, SysRegistro[] sysRegistros)
  {
    SysCampoFormatado sysCampo = sysValor.getSysCampo();
    Object valor = sysValor.getValor();
    ArrayList<Object[]> registros = new ArrayList<>();
    int i = 0;
    for (SysRegistro sysRegistro : sysRegistros)
    {
      // Row layout is {id, result, value}; the result slot stays null because the batch builder
      // reads only slots 0 and 2.
      Object[] valores = {sysRegistro.getId(), null, valor};    
      registros.add(valores);    
      sysRegistro.setAlterado(true);
      i++;
      if (passoReplicacao != 0 && i%passoReplicacao == 0)
      {
        updateSysValores(sysCampo, processoId, registros);
        // The batch call has already copied each id and value into its own parameter list, so
        // clearing here lets the list be reused for the next slice.
        registros.clear();
      }
    }
    updateSysValores(sysCampo, processoId, registros);
  }
  public static void updateSysValores(SysCampoFormatado sysCampo, ArrayList<Object[]> registros) //cada registro contem: Id, Resultado, Valor
  {
    updateSysValores(sysCampo, null, registros);
  }
  /**
   * Builds one transaction for all rows. For each row it runs the Vlr procedure into #Aux to learn
   * the Visualiza and Edita flags, and calls Calc in mode 'N' only when a row is both visible and
   * editable, with NULL counting as 1. Any null or nonzero return rolls back the whole batch. The
   * result of executaSQL is not checked.
   */
  public static void updateSysValores(SysCampoFormatado sysCampo, Integer processoId, ArrayList<Object[]> registros) //cada registro contem: Id, Resultado, Valor
  {
    Execucao.incrementWaitStatusLevel();
    SysTabelaFormatada sysTabela = (SysTabelaFormatada)sysCampo.getSysTabela();
    SysConexao sysConexao = sysTabela.getSysConexao();
    String nomeCalc = sysTabela.getNomeCalc();
    String nomeVlr = sysTabela.getNomeVlr();
    // Placeholder order must match the batch text: first the Calc name for the SysObjects check,
    // then the field id for @CpoID.
    ArrayList<Object> parametros = new ArrayList<>(); 
    parametros.add(nomeCalc);          
    parametros.add(sysCampo.getCampoId());          
    String comando =          
      "DECLARE @Erro  INT \n"+          
      "DECLARE @ID    INT \n"+          
      "DECLARE @CpoID INT \n"+          
      "DECLARE @Valor SQL_VARIANT \n"+           
      "SET NOCOUNT ON \n"+          
      "IF NOT EXISTS(SELECT * FROM SysObjects WHERE Name=?) \n"+          
      "  RETURN \n"+          
      "IF OBJECT_ID('tempdb..#Aux') IS NULL \n"+          
      "  CREATE TABLE #Aux(CFOPsCampo_ID     INT, \n"+          
      "                    Valor             SQL_VARIANT, \n"+          
      "                    Resultado         VARCHAR(50) collate database_default, \n"+          
      "                    Visualiza         BIT, \n"+          
      "                    Edita             BIT) \n"+          
      "SET @CpoID=? \n"+          
      "BEGIN TRAN \n";  
    StringBuffer comandos = new StringBuffer(comando);
    for (Object[] object : registros)
    {
      Integer id = (Integer)object[0];
      Object valor = object[2];
      String comandosAux = "";
      String strProcessoId = "";
      // The process id is written into the text as a named argument with a trailing comma, e.g. "
      // @ProcessoID=42,", placed before the remaining arguments of both procedure calls.
      if (processoId != null) strProcessoId = " @ProcessoID="+processoId+",";
      // Id then value are appended for each row, matching the order of SET @ID=? and SET @Valor=?
      // inside the fragment.
      parametros.add(id);          
      parametros.add(valor);          
      // #Aux is truncated per row so the visibility check sees only the current record's Vlr
      // output.
      comandosAux +=          
         "SET @ID=? \n"+          
         "TRUNCATE TABLE #Aux \n"+          
         "INSERT INTO #Aux EXEC "+nomeVlr+strProcessoId+" @XCFOPsCampoID=@CpoID, @XDetalhe=NULL, "+sysTabela.getNomeVariavel()+"=@ID \n"+          
         "IF EXISTS(SELECT * FROM #Aux WHERE ISNULL(Visualiza,1)=1 AND ISNULL(Edita,1)=1) \n"+
         "  BEGIN \n"+          
         "  SET @Valor=? \n"+          
         "  SET @Erro=NULL \n"+          
         "  EXEC @Erro=dbo."+nomeCalc+strProcessoId+" @CampoID=@CpoID, @Modo='N', @Valor=@Valor, "+sysTabela.getNomeVariavel()+"=@ID \n"+          
         "  IF @Erro IS NULL OR @Erro<>0 \n"+          
         "    BEGIN ROLLBACK RETURN END \n"+          
         "  END \n";
      comandos.append(comandosAux);
    } 
    comandos.append(
      "COMMIT TRAN \n");          
      // Sent in one round trip, so the whole group commits or rolls back together.
      sysConexao.executaSQL(comandos.toString(),parametros.toArray());
    Execucao.decrementWaitStatusLevel();
  }
  protected SysCampoFormatado sysCampo;
  /**
   * A value belongs to a record or to a filter; getISelectableParent prefers the filter when both
   * are set.
   */
  protected SysRegistro sysRegistro;
  protected SysFiltro sysFiltro;
  protected String resultado;
  /**
   * Filled from the Visualiza column in setValorVlr.
   */
  boolean visualizavel;
  /**
   * Per-value permission from the Vlr procedure; isEditavel combines it with the field, record and
   * scope conditions.
   */
  protected boolean editavel;  
  protected boolean sysFiltroBetweenEnd = false;    //para casos de between sysFiltro start and end que possuem o mesmo campo
  protected boolean complete;                 //quando o valor foi totalmente definido [default=false]
  protected boolean saved;                    //quando o valor foi salvo
  protected boolean editing;                  //quando o usuário esta editando seu valor - o valor pode já estar salvo  
  /**
   * Subclasses need a public no-arg constructor to be Externalizable, and this lets them chain to
   * it.
   */
  public SysValor(){}
  public SysValor(SysCampoFormatado sysCampo){
    this.sysCampo = sysCampo;
  }    
  public SysValor(SysCampoFormatado sysCampo, SysRegistro sysRegistro){
    this.sysCampo = sysCampo;
    this.sysRegistro = sysRegistro;
  }    
  public SysValor(SysCampoFormatado sysCampo, SysFiltro sysFiltro){
    this.sysCampo = sysCampo;
    this.sysFiltro = sysFiltro;
  }    
  public SysCampoFormatado getSysCampo(){
    return sysCampo;
  }
  /**
   * Returns null instead of failing when there is no field; getSysConexao does the same for a
   * missing table.
   */
  public SysTabela getSysTabela(){
    SysCampo sysCampo = getSysCampo();
    if (sysCampo==null) return null;
    return sysCampo.getSysTabela();
  }
  public SysConexao getSysConexao(){
    SysTabela sysTabela = getSysTabela();
    if (sysTabela==null) return null;
    return sysTabela.getSysConexao();
  }
  /**
   * Comparison is by reference. Binding a different record resets complete, saved and editing
   * because they described the previous record's value, while rebinding the same record keeps
   * them.
   */
  private void setSysRegistro(SysRegistro sysRegistro){
    if (this.sysRegistro==sysRegistro) return;
    this.sysRegistro = sysRegistro;
    this.complete = false;
    this.saved = false;
    this.editing = false;
  }
  public SysRegistro getSysRegistro(){
    return sysRegistro;
  }
  public SysFiltro getSysFiltro(){
    return sysFiltro;
  }
  public void setSysFiltroBetweenEnd(boolean sysFiltroBetweenEnd){
    this.sysFiltroBetweenEnd = sysFiltroBetweenEnd;
  }
  public boolean isComplete(){
    return complete;
  }
  public boolean isSaved(){
    return saved;
  }
  public boolean isEditing(){
    return editing;
  }
  /**
   * Returns early when nothing changes. The flag is stored even without a record, but events are
   * fired only when a record exists: EDITBEGIN when true and EDITEND when false, sent to that
   * record's scope detail.
   */
  public void setIsEditing(boolean editing){
    if (this.editing==editing) return;
    this.editing = editing;
    SysRegistro sysRegistro = getSysRegistro();
    if (sysRegistro==null) return;
    
    this.editing = editing;
    SysDetalheEvent sysDetalheEvent = null;
    if (editing) sysDetalheEvent = new SysDetalheEvent(this, SysDetalheEventType.SYSVALOR_EDITBEGIN, getSysRegistro(), getValor());
    else sysDetalheEvent = new SysDetalheEvent(this, SysDetalheEventType.SYSVALOR_EDITEND, getSysRegistro(), getValor());

    SysEscopoFormatado sysEscopoFormatado = (SysEscopoFormatado)sysRegistro.getSysEscopo();
    SysDetalheFormatado sysDetalhe = sysEscopoFormatado.getSysDetalhe();
    sysDetalhe.fireSysDetalheChanged(sysDetalheEvent);
  }
  /**
   * Returns the Integer 0 when there is no record, so callers always get a non-null id.
   */
  public Object getSysRegistroId()
  {
    if (sysRegistro==null) return 0;
    return sysRegistro.getId();
  }    
  public String getResultado()
  {
    return resultado;
  }
  public void setResultado(String resultado)
  {
    this.resultado = resultado;
  }
  public boolean isVisualizavel()
  {
    return visualizavel;
  }
  public void setVisualizavel(boolean visualizavel)
  {
    this.visualizavel = visualizavel;
  }
  /**
   * Editable only when the field allows it, the value's own editavel flag is set, the record's
   * scope has requested editing and the record is not blocked. Process tables also require the
   * record to be loaded.
   */
  public boolean isEditavel()
  {
    SysCampoFormatado sysCampo = getSysCampo();
    if (sysCampo==null) return false;
    boolean edicaoSolicitada = false;
    SysRegistro sysRegistro = getSysRegistro();
    if (sysRegistro != null)edicaoSolicitada = sysRegistro.getSysEscopo().isEdicaoSolicitada();
    // edicaoSolicitada is only set when a record exists, so this branch always returns false;
    // values without a record are never editable here.
    if (sysRegistro==null)
    {
      if (getSysCampo().isEditavel() && editavel && edicaoSolicitada) return true;
      return false;
    }
    SysTabelaFormatada sysTabela = (SysTabelaFormatada)sysCampo.getSysTabela();
    if (sysTabela==null) return false;

    if (!sysTabela.isTabelaProcesso())
    {
      if (!sysRegistro.isBloqueado() && getSysCampo().isEditavel() && editavel && edicaoSolicitada) return true;
      return false;
    }

    // Process-table records that are not loaded fall through to the final false.
    if (sysTabela.isTabelaProcesso() && sysRegistro.isCarregado())
    {
      if (!sysRegistro.isBloqueado() && getSysCampo().isEditavel() && editavel && edicaoSolicitada) return true;
      return false;
    }
    return false;
  }
  /**
   * Fixed user message naming the field and listing the checks to make when isEditavel refuses.
   */
  public String getMotivoBloqueio(){
    String message =
      "O campo "+getSysCampo()+" não pode ser alterado pois está em condição de bloqueio! \n"+
      "Verifique: \n"+
      "  1) se seu usuário tem permissão para alterar o campo; \n"+
      "  2) se é um campo de processo, se o processo está carregado; \n"+
      "  3) se não existe alguma regra formatada que impeça a alteração do campo em determinadas condiçoes.";
      return message;  
  }    
  public void setEditavel(boolean editavel)
  {
    this.editavel = editavel;
  }
  public abstract Object getValor();
  public abstract String getValorString();
  public String getValorStringSql(){
    return getValorStringSqlAux();
  }
  public abstract String getValorStringSqlAux();

  public boolean updateValor(Object valor){
    return updateValor(valor, sysRegistro);
  }
  public boolean updateValorAux(Object valor){
    return updateValorAux(valor, sysRegistro);
  }

  /**
   * With a record, the value must be editable and already complete, meaning loaded or set before,
   * or the change is logged through Debug and refused. Without a record, for example a filter
   * value, both guards are skipped.
   */
  public boolean updateValor(Object valor, SysRegistro sysRegistro){
    if (sysRegistro!=null && !isEditavel()){
      Debug.debug(new Throwable(), "Tentativa de alterar valor em campo bloqueado: "+ this+".");
      return false;
    }
    if (sysRegistro!=null && !isComplete()) {
      Debug.debug(new Throwable(), "Tentativa de alterar valor sem que seu valor original estivesse completo, a alteração não será feita: "+ this+".");
      return false;
    }
    return updateValorAux(valor, sysRegistro);
  }
  /**
   * Skips the guards. The record is bound before conversion, so switching records resets the flags
   * even if setValorAux then rejects the value. On success the value becomes complete and unsaved,
   * and UPDATED is fired to all details.
   */
  public boolean updateValorAux(Object valor, SysRegistro sysRegistro){
    setSysRegistro(sysRegistro);
    if (!setValorAux(valor)) return false;
    complete = true;
    saved = false;
    if (sysRegistro!=null)
    {
      SysDetalheEvent sysDetalheEvent = new SysDetalheEvent(this, SysDetalheEventType.SYSVALOR_UPDATED, getSysRegistro(), valor);
      SysEscopoFormatado sysEscopoFormatado = (SysEscopoFormatado)getSysRegistro().getSysEscopo();
      SysDetalheFormatado sysDetalhe = sysEscopoFormatado.getSysDetalhe();
      sysDetalhe.fireSysDetalheChangedAll(sysDetalheEvent);//todo:verificar outra forma de notificaçao para todos os sysDetalhes (Internal)
    }
    return true;
  }
  public void readValor() //lê valor, visual e edit atuais do campo e registro (para casos de campos de processo, onde o valor está alocado apenas na memoria do banco de dados)
  {
    SysCampoFormatado sysCampo = getSysCampo();
    SysTabelaFormatada sysTabela = (SysTabelaFormatada)sysCampo.getSysTabela();
    String nomeObjeto = sysTabela.getNomeSingular()+"Vlr";
    nomeObjeto += sysTabela.getExtensao();
    String query = 
      "EXEC "+nomeObjeto+" @XGrupo=?, @XCFOPsCampoID=?, @XQuest=?, "+getParametrosVlr();
    SysConexao sysConexao = getSysConexao(); //read de registro unico
    Object[] os = {null, sysCampo.getCampoId(), 0};
    Map<String, Object> registro = sysConexao.readRegistroUnicoToMap(query, os);
    if (registro==null) {
      setValorVlr(null, null, visualizavel, editavel, sysRegistro);
      return;
    }
    setValorVlr(registro, sysRegistro);
  }
  private String getParametrosVlr()
  {
    SysTabelaFormatada sysTabela = (SysTabelaFormatada)sysCampo.getSysTabela();
    SysEscopoFormatado sysEscopo = (SysEscopoFormatado)sysRegistro.getSysEscopo();
    String parametros = "";
    if (sysTabela.isAnexaProcesso())
    {
      SysEscopo sysEscopoRaiz = sysEscopo.getSysEscopoRaiz();
      if (sysEscopoRaiz!=null && sysEscopoRaiz!=sysEscopo)
        parametros += sysEscopoRaiz.getNomeVariavel()+"="+sysEscopoRaiz.getSysRegistroID();
    }
    // The separator is added only when a root parameter was written.
    if (!parametros.isEmpty()) parametros += ", ";
    parametros += "@"+sysTabela.getNomeSingular()+"ID="+sysRegistro.getId();
    return parametros;
  }
  /**
   * Valor and Resultado are cast to String, so the procedure must return them as text. Missing or
   * null Visualiza and Edita default to false.
   */
  public void setValorVlr(Map<String, Object> registro, SysRegistro sysRegistro){
    String valor = (String)registro.get("Valor");
    String resultado = (String)registro.get("Resultado");
    boolean visualiza = Nulls.isNull((Boolean)registro.get("Visualiza"), false);    
    boolean edita = Nulls.isNull((Boolean)registro.get("Edita"), false);
    setValorVlr(valor, resultado, visualiza, edita, sysRegistro);    
  }
  /**
   * Marks the value saved because it came from the database, but does not mark it complete.
   * VLRLOADED goes only to the record's own detail, not to all details.
   */
  public void setValorVlr(String valor, String resultado, boolean visualiza, boolean edita, SysRegistro sysRegistro){
    setSysRegistro(sysRegistro);
    this.saved = true;
    setValorVlrAux(valor, resultado);
    setVisualizavel(visualiza);
    setEditavel(edita);
    if (sysRegistro!=null)
    {
      SysDetalheEvent sysDetalheEvent = new SysDetalheEvent(this, SysDetalheEventType.SYSVALOR_VLRLOADED, sysRegistro, valor);    
      SysEscopoFormatado sysEscopoFormatado = (SysEscopoFormatado)getSysRegistro().getSysEscopo();
      SysDetalheFormatado sysDetalhe = sysEscopoFormatado.getSysDetalhe();
      sysDetalhe.fireSysDetalheChanged(sysDetalheEvent);
    }
  }
  protected abstract void setValorVlrAux(String valor, String resultado);
  protected abstract boolean setValorAux(Object valor);

  /**
   * Loads at most once per binding: returns false with no record or when already complete. The
   * FROM clause depends on whether the record is loaded. The Conexao.ERRO sentinel is compared by
   * reference. The result of setValorAux is ignored, and the value is marked complete and saved
   * regardless.
   */
  public boolean loadValor(){
    if (sysRegistro==null) return false;
    if (complete) return false;
    SysCampoFormatado sysCampo = getSysCampo();
    SysTabelaFormatada sysTabela = (SysTabelaFormatada)sysCampo.getSysTabela();
    String query =
      "SELECT "+sysCampo.getNome()+" Valor \n"+
      "  FROM "+sysTabela.getFrom(sysRegistro.isCarregado())+"\n"+
      "  WHERE "+sysTabela.getNomePriKey()+"=? ";
    Object valor = getSysConexao().readValorUnico(query, new Object[]{sysRegistro.getId()}, 0); //read de valor único
    if (valor==Conexao.ERRO) return false;
    setValorAux(valor);
    complete = true;
    saved = true;
    SysDetalheEvent sysDetalheEvent = new SysDetalheEvent(this, SysDetalheEventType.SYSVALOR_LOADED, getSysRegistro(), getValor());
    SysEscopoFormatado sysEscopoFormatado = (SysEscopoFormatado)getSysRegistro().getSysEscopo();
    SysDetalheFormatado sysDetalhe = sysEscopoFormatado.getSysDetalhe();
    sysDetalhe.fireSysDetalheChanged(sysDetalheEvent);
    return true;
  }
  /**
   * The order of checks matters: a blocked value fails even if it is already saved, an already
   * saved value returns true without touching the database, and an incomplete value is refused.
   * Since isEditavel is false without a record, the filter branch of saveValorAux is reached only
   * by calling it directly.
   */
  public boolean saveValor(){
    if (!isEditavel()){
      Debug.debug(new Throwable(), "Tentativa de salvar valor bloqueado: "+this+".");    
      return false;
    }
    if (isSaved()) return true;
    if (!isComplete()) {
      Debug.debug(new Throwable(), "Tentativa de salvar valor que foi editado com conteúdo incompleto: "+this+".");    
      return false;
    }
    return saveValorAux();
  }
  public boolean saveValorAux(){    
    SysConexao sysConexao = getSysConexao();
    return saveValorAux(sysConexao);
  }
  /**
   * A filter value is not written; an update event is fired at the filter root instead. Otherwise
   * one of four batches is chosen by table kind, and in each of them the SysValor object itself,
   * not getValor(), fills the value placeholder.
   */
  public boolean saveValorAux(SysConexao sysConexao){
    SysCampoFormatado sysCampo = getSysCampo();
    SysTabelaFormatada sysTabela = (SysTabelaFormatada)sysCampo.getSysTabela();
    if (sysFiltro!=null)
    {
      SysFiltroEvent sysFiltroEvent = SysFiltroEvent.createEventSysFiltroUpdated(this, null, getValor());
      SysFiltro.fireSysFiltroChanged(sysFiltro.getSysFiltroRaiz(), sysFiltroEvent);      
      return true;
    }
    if (sysRegistro==null) return false;     
    SysRegistro sysRegistro = getSysRegistro();        
    String nomeCalc = sysTabela.getNomeCalc();
    String comandos = null;
    Object[] parametros = null;

    if (sysTabela.isRaizProcesso())
    {
      // Placeholder order is value, record id as @ProcessoID, then field id.
      parametros = new Object[]{this, sysRegistro.getId(), getSysCampo().getCampoId()};
      comandos = 
        "DECLARE @Erro  INT \n"+
        "DECLARE @Valor SQL_VARIANT \n"+
        "SET NOCOUNT ON \n"+
        "BEGIN TRAN \n"+
        "SET @Valor=? \n"+
        "SET @Erro=NULL \n"+
        "EXEC @Erro=dbo."+nomeCalc+" @ProcessoID=?, @CampoID=?, @Modo='N', @Valor=@Valor \n"+
        "IF @Erro IS NULL OR @Erro<>0 \n"+
        "  BEGIN ROLLBACK RETURN END \n"+
        "COMMIT TRAN";
    }
    else if (sysTabela.isAnexaProcesso())
    {
      // Only the value is bound; the other Calc arguments come from the record's getParametrosCalc
      // text for mode 'N'.
      parametros = new Object[]{this};
      comandos = 
        "DECLARE @Erro       INT \n"+
        "DECLARE @Valor      SQL_VARIANT \n"+
        "DECLARE @ItemID     INT \n"+
        "BEGIN TRAN \n"+
        "SET @Valor=? \n"+
        "SET @Erro=NULL \n"+
        "EXEC @Erro=dbo."+nomeCalc+" "+sysRegistro.getParametrosCalc('N', sysCampo.getCampoId(), null)+" \n"+
        "IF @Erro IS NULL OR @Erro<>0 \n"+
        "  BEGIN ROLLBACK RETURN END \n"+
        "COMMIT TRAN";  
    }
    else
      if (sysCampo.isTipoLongo())
      {
        // Long fields are written directly with UPDATE and CONVERT to the field type, with the
        // record id written into the text. The batch then commits without calling Calc if that
        // procedure does not exist, or else calls it in mode 'D'. Placeholder order is value, Calc
        // name, field id, record id.
        parametros = new Object[]{this,nomeCalc, sysCampo.getCampoId(),sysRegistro.getId()};
        comandos = 
          "DECLARE @Erro INT \n"+
          "SET NOCOUNT ON \n"+
          "BEGIN TRAN \n"+
          "UPDATE "+sysTabela.getSysTabelaNome()+" SET "+sysCampo.getNome()+"=CONVERT("+sysCampo.getTipoComposto()+", ?) \n"+
          "  WHERE "+sysTabela.getPriKey()+"="+sysRegistro.getId()+" \n"+
          "IF NOT EXISTS(SELECT * FROM SysObjects WHERE Name=?) BEGIN COMMIT TRAN RETURN END \n"+
          "SET @Erro=NULL \n"+
          "EXEC @Erro=dbo."+nomeCalc+" @CampoID=?, @Modo='D', "+sysTabela.getNomeVariavel()+"=? \n"+
          "IF @Erro IS NULL OR @Erro<>0 \n"+
          "  BEGIN ROLLBACK RETURN END \n"+
          "COMMIT TRAN";
      }
      else
      {
        // The batch returns before writing anything when the Calc procedure is absent. Placeholder
        // order is Calc name, value, field id, record id.
        parametros = new Object[]{nomeCalc, this, sysCampo.getCampoId(), sysRegistro.getId()};
        comandos = 
          "DECLARE @Erro  INT \n"+
          "DECLARE @Valor SQL_VARIANT \n"+
          "SET NOCOUNT ON \n"+
          "IF NOT EXISTS(SELECT * FROM SysObjects WHERE Name=?) RETURN \n"+
          "BEGIN TRAN \n"+
          "SET @Valor=? \n"+
          "SET @Erro=NULL \n"+
          "EXEC @Erro=dbo."+nomeCalc+" @CampoID=?, @Modo='N', @Valor=@Valor, "+sysTabela.getNomeVariavel()+"=? \n"+
          "IF @Erro IS NULL OR @Erro<>0 \n"+
          "  BEGIN ROLLBACK RETURN END \n"+
          "COMMIT TRAN";
      }
    // On failure the method returns at once, so the record is not flagged and no event is fired.
    if (!sysConexao.executaSQL(comandos, parametros)) return false;

    sysRegistro.setAlterado(true);
    SysEscopoFormatado sysEscopoFormatado = (SysEscopoFormatado)sysRegistro.getSysEscopo();
    SysDetalheFormatado sysDetalhe = sysEscopoFormatado.getSysDetalhe();
    // Every detail is invalidated before SAVED is broadcast to all details.
    sysDetalhe.invalidaSysDetalheAll();
    SysDetalheEvent sysDetalheEvent = new SysDetalheEvent(this, SysDetalheEventType.SYSVALOR_SAVED, sysRegistro, getValor());
    sysDetalhe.fireSysDetalheChangedAll(sysDetalheEvent);

    return true;
  }
  /**
   * A filter value notifies its filter root; a record value asks the record to recalculate from
   * this field; with neither it returns false.
   */
  public boolean recalculaDependentes(){
    
    SysRegistro sysRegistro = getSysRegistro();
    SysFiltro sysFiltro = getSysFiltro();
    if (sysFiltro!=null)
    {
      SysFiltroEvent sysFiltroEvent = SysFiltroEvent.createEventSysFiltroUpdated(this, null, getValor());      
      SysFiltro.fireSysFiltroChanged(sysFiltro.getSysFiltroRaiz(), sysFiltroEvent);
      return true;
    }
    if (sysRegistro==null) return false;
    
    SysCampoFormatado sysCampo = getSysCampo();
    
    return sysRegistro.recalculaSysRegistro(sysCampo);
    
  }
  /**
   * Applies only to the five lookup data types and needs all three lookup settings; otherwise it
   * returns null. It reads the lookup key whose display column equals the given string.
   */
  public Object findValorOfString(String valorStr) //converte uma string em seu valor Object
  {
    SysCampoFormatado sysCampo = getSysCampo();
    IfDataType tipoI = sysCampo.getIfDataType();
    if (tipoI!=IfDataType.Caixa_de_combinação_padrão &&
        tipoI!=IfDataType.Dados_Tipos_Cadastrados &&
        tipoI!=IfDataType.Grupo_de_usuários &&
        tipoI!=IfDataType.Usuario_Criador &&
        tipoI!=IfDataType.Usuario_Alterador) return null;
    String consultaPriKey = sysCampo.getConsultaPriKey();
    String consultaCampo  = sysCampo.getConsultaCampo();
    String consultaFrom   = sysCampo.getConsultaFrom();
    if (consultaPriKey==null || consultaCampo==null || consultaFrom==null) return null;
    String query = 
      "SELECT "+consultaPriKey+" FROM "+consultaFrom+
      " WHERE "+consultaCampo+"=?";
    return getSysConexao().readValorUnico(query,new Object[]{valorStr} , 0);
  }
  @Override
  public String toString(){
    // Reads sysCampo directly, so it requires a field, and it is used in the Debug messages above.
    return "SysValor["+sysCampo.toString()+", "+getValorString()+", \""+getResultado()+"\"]";
  }
  @Override
  public SysValor clone()
  {
    // Delegates to the subclass, since this class does not implement Cloneable and does not call
    // Object.clone.
    return cloneAux();
  }
  protected abstract SysValor cloneAux();
  //implementaçao ISelectable
  @Override
  public ISelectable[] getISelectableComponents()
  {
    return new ISelectable[]{getSysCampo()};
  }
  @Override
  public ISelectable getISelectableParent()
  {
    // May return null when the value has neither a filter nor a record.
    if (sysFiltro!=null) return sysFiltro;
    return sysRegistro;
  }
  @Override
  public void setISelectableParent(ISelectable iSelectableParent){}
  @Override
  public void wasSelected()
  {
    //todo: registrar sysValor selecionado no servidor
  }
  @Override
  public void wasUnSelected()
  {
  }
  @Override
  public boolean canClose(ISelectable iSelectable)
  {
    return true;
  }
  @Override
  public void wasRequestClose(ISelectable iSelectable)
  {

  }
  //implementaçao Externalizable  
  @Override
  public void writeExternal(ObjectOutput out) throws IOException
  {   
    // Written as table id, field id, value object, then a flag and the result text only when
    // present. readExternal must read them in exactly this order. The record and filter are not
    // written.
    out.writeInt(sysCampo.getSysTabelaID());
    out.writeInt(sysCampo.getCampoId());    
    out.writeObject(getValor());
    if (resultado==null) out.writeBoolean(false);
    else
    {
      out.writeBoolean(true); 
      out.writeUTF(resultado);
    }
  }  
  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
  {
    // Rebuilds the field from the two ids. With no record bound, updateValor skips its guards and
    // marks the value complete.
    SysTabelaFormatada sysTabela = SysTabelaFormatada.getSysTabelaFormatada(in.readInt());
    sysCampo = sysTabela.getSysCampo(in.readInt());
    updateValor(in.readObject());
    // A false flag leaves resultado null, matching how writeExternal handled a null result.
    if (in.readBoolean()) resultado = in.readUTF();
  }
}
