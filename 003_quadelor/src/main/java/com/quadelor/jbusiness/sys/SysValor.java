/*
 * Holds one field's value for one record or one filter, and moves it between memory and a SQL
 * Server database by building T-SQL batches around the table's stored procedures. Subclasses
 * supply the typed value through getValor, setValorAux, setValorVlrAux and cloneAux, while this
 * class keeps the complete, saved and editing flags that gate each step. A record-bound value is
 * normally read by loadValor, changed in memory by updateValor, and written by saveValor inside a
 * transaction. After a successful save, the record's detail and grid values are invalidated and
 * listeners are told through SysDetalhe events reached via the record's scope. Static helpers
 * preview and apply one value across many records in a single batch.
 */
package com.quadelor.jbusiness.sys;

import com.quadelor.jbusiness.database.Sql;
import com.quadelor.jbusiness.gui.ISelectable;
import com.quadelor.jbusiness.gui.WaitStatus;
import com.quadelor.jbusiness.uteis.Debug;
import com.quadelor.jbusiness.uteis.Nulls;

import java.awt.Component;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Map;

public abstract class SysValor implements Externalizable, ISelectable {

    /**
     * Field this value belongs to; its table supplies the key, procedure and variable names used
     * in every batch below.
     */
    protected SysCampoFormatado sysCampo;
    /**
     * Text result from the Vlr procedure's Resultado column, or set directly; it is serialized
     * only when non-null.
     */
    protected String resultado;
    /**
     * Owning record; while null, the updateValor checks are skipped and no SysDetalhe event is
     * fired.
     */
    protected SysRegistro       sysRegistro;
    /**
     * When set, saveValor and recalculaDependentes only fire an update event on the root filter
     * and never touch the database.
     */
    protected SysFiltro         sysFiltro;
    /**
     * Filled from the Visualiza column by setValorVlr.
     */
    protected boolean           visualizavel;
    /**
     * Per-value edit permission from the Edita column; isEditavel combines it with the field's and
     * the record's state.
     */
    protected boolean           editavel;
    /**
     * True once the value holds its full content; loadValor does nothing while it is true, and a
     * record-bound updateValor refuses while it is false.
     */
    protected boolean           complete;
    /**
     * True when memory is known to match the database; saveValor returns true at once when it is
     * set.
     */
    protected boolean           saved;
    /**
     * Current edit session; setIsEditing fires begin and end events only when this actually
     * changes.
     */
    protected boolean           editing;


    /**
     * Builds one preview SELECT that returns, per record, the key as ID, the field's current
     * column as Old and the regra expression as New. The ids are joined with commas, so records 7,
     * 9 and 12 give "IN (7,9,12)". Rows come back as Object arrays in the order ID, Old, New,
     * which is the slot layout that the ArrayList overload of updateSysValores reads.
     */
    public static ArrayList<Object[]> testaUpdateSysValores(SysCampoFormatado sysCampo, String regra, SysRegistro[] sysRegistros) {
        SysTabelaFormatada sysTabela = (SysTabelaFormatada)sysCampo.getSysTabela();
        String sysRegistrosIds = "";
        int i = 0;
        for (SysRegistro sysRegistro: sysRegistros) {
            // A comma goes before every id except the first, so no separator is left at the end.
            if (i>0) sysRegistrosIds += ",";
            sysRegistrosIds += sysRegistro.getId();
            i++;
        }
        String query = "SELECT "+sysTabela.getPriKey()+" ID, "+sysCampo.sysCampoNome+" [Old], "+regra+" [New] \n"+
                       "  FROM "+sysTabela.getNomeComposto()+" \n"+
                       "  WHERE "+sysTabela.getPriKey()+" IN ("+sysRegistrosIds+") \n";
        ArrayList<Object[]> registros = Sql.readRegistrosToArrayListOfArray(null, query, null);
        return registros;
    }

    /**
     * Applies one in-memory value to many records. With more than 100 records it logs a debug
     * message and returns without writing anything; otherwise it builds rows in the preview layout
     * and delegates to the batch overload.
     */
    public static void updateSysValores(Component parentComponent, SysValor sysValor, SysRegistro[] sysRegistros) {
        if (sysRegistros.length>100)
            {Debug.debug(new Throwable(), "Número de registros de replicação não pode ultrapassar 100 unidades!"); return;}
        SysCampoFormatado sysCampo = sysValor.getSysCampo();
        Object valor = sysValor.getValor(); 
        ArrayList<Object[]> registros = new ArrayList<Object[]>();
        for (SysRegistro sysRegistro: sysRegistros) {
            // The three slots mirror ID, Old, New; slot 1 stays null because only slots 0 and 2
            // are read downstream.
            Object[] valores = new Object[3];
            valores[0] = sysRegistro.getId();
            valores[2] = valor;
            registros.add(valores);
        }
        updateSysValores(parentComponent, sysCampo, registros);
    }
    /**
     * Sends one batch in one transaction. For each row it loads the record's view and edit flags
     * from the Vlr procedure into #Aux. When both flags are null or 1, it calls the Calc procedure
     * in mode 'N' with the new value. A null or non-zero return rolls back everything, so either
     * every allowed row is applied or none is. Rows whose Visualiza or Edita is 0 are skipped and
     * do not count as an error.
     */
    public static void updateSysValores(Component parentComponent, SysCampoFormatado sysCampo, ArrayList<Object[]> registros) {
        // The wait level is raised before the database work and lowered after executaSQL returns.
        WaitStatus.incrementWaitStatusLevel(parentComponent);
        SysTabelaFormatada sysTabela = (SysTabelaFormatada)sysCampo.getSysTabela();
        String nomeCalc = sysTabela.getNomeCalc();
        String nomeVlr = sysTabela.getNomeVlr();
        // Parameters are positional. The first two fill the object-name check and @CpoID in the
        // header, then each row adds its id and value. For example, two rows give 2 + 2*2 = 6
        // parameters.
        ArrayList<Object> parametros = new ArrayList<Object>();
        parametros.add(nomeCalc);
        parametros.add(sysCampo.getCampoId());
        
        // The header returns before BEGIN TRAN when no object named nomeCalc exists, and it
        // creates #Aux only when it is absent, so a connection that already has it reuses it.
        String comando= "DECLARE @Erro  INT \n"+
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
        String comandosAux;
        for (Object[] object: registros) {
            // Slot 0 must hold an Integer id, or this cast throws.
            Integer id     = (Integer)object[0];
            Object            valor  = object[2];
            comandosAux = "";
            parametros.add(id);
            parametros.add(valor);
            // Clearing #Aux before each INSERT leaves only the current record's flags in it for
            // the EXISTS test.
            comandosAux+= "SET @ID=? \n"+
                         "TRUNCATE TABLE #Aux \n"+
                         "INSERT INTO #Aux EXEC "+nomeVlr+" @XCFOPsCampoID=@CpoID, @XDetalhe=NULL, "+sysTabela.getNomeVariavel()+"=@ID \n"+
                         "IF EXISTS(SELECT * FROM #Aux WHERE ISNULL(Visualiza,1)=1 AND ISNULL(Edita,1)=1) \n"+
                         "  BEGIN \n"+
                         "  SET @Valor=? \n"+
                         "  SET @Erro=NULL \n"+
                         "  EXEC @Erro="+nomeCalc+" @CampoID=@CpoID, @Modo='N', @Valor=@Valor, "+sysTabela.getNomeVariavel()+"=@ID \n"+
                         "  IF @Erro IS NULL OR @Erro<>0 \n"+
                         "    BEGIN ROLLBACK RETURN END \n"+
                         "  END \n";
            comandos.append(comandosAux);
        }
        // The single COMMIT is reached only if no row returned early through ROLLBACK.
        comandos.append("COMMIT TRAN \n");
        Sql.executaSQL(null, comandos.toString(), parametros.toArray());
        WaitStatus.decrementWaitStatusLevel(parentComponent);
    }


    public SysValor() {
        super();
    }
    public SysValor(SysCampoFormatado sysCampo) {
        super();
        this.sysCampo = sysCampo;
    }
    public SysValor(SysCampoFormatado sysCampo, SysRegistro sysRegistro) {
        super();
        this.sysCampo = sysCampo;
        this.sysRegistro = sysRegistro;
    }
    /**
     * A filter-bound value has no record, so saves become filter events instead of database
     * writes.
     */
    public SysValor(SysCampoFormatado sysCampo, SysFiltro sysFiltro) {
        super();
        this.sysCampo = sysCampo;
        this.sysFiltro = sysFiltro;
    }

    public SysCampoFormatado getSysCampo() {
        return this.sysCampo;
    }
    public SysTabela getSysTabela() {
        SysCampo sysCampo = getSysCampo();
        if (sysCampo==null) return null;
        return sysCampo.getSysTabela();
    }
    public SysConexao getSysConexao() {
        SysTabela sysTabela = getSysTabela();
        if (sysTabela==null) return null;
        return sysTabela.getSysConexao();
    }

    /**
     * A different record invalidates state that belonged to the previous one, so complete, saved
     * and editing are reset; passing the same record keeps them.
     */
    private void setSysRegistro(SysRegistro sysRegistro) {
        if (this.sysRegistro==sysRegistro) return;
        this.sysRegistro = sysRegistro;
        this.complete = false;
        this.saved    = false;
        this.editing  = false;
    }
    public SysRegistro getSysRegistro() { return this.sysRegistro; }

    public SysFiltro getSysFiltro() { return this.sysFiltro; }
    public boolean isComplete() { return this.complete; }
    public boolean isSaved()    { return this.saved;    }
    public boolean isEditing() { return this.editing; }
    /**
     * The flag changes even without a record, but the begin or end event, which carries the
     * current value, is fired only when a record is bound.
     */
    public void setIsEditing(boolean editing) {
        if (this.editing==editing) return;
        this.editing = editing;
        SysRegistro sysRegistro = getSysRegistro();
        if (sysRegistro==null) return;
        this.editing = editing;
        SysDetalhe.SysDetalheEvent sysDetalheEvent = null;
        if (editing) sysDetalheEvent = new SysDetalhe.SysDetalheEvent(this, SysDetalhe.SysDetalheEventType.SYSVALOR_EDITBEGIN, getSysRegistro(), getValor());
        else         sysDetalheEvent = new SysDetalhe.SysDetalheEvent(this, SysDetalhe.SysDetalheEventType.SYSVALOR_EDITEND,   getSysRegistro(), getValor());
        // The casts require the record's scope to be a SysEscopoFormatado.
        SysEscopoFormatado  sysEscopoFormatado  = (SysEscopoFormatado)sysRegistro.getSysEscopo();
        SysDetalheFormatado sysDetalhe          = sysEscopoFormatado.getSysDetalhe();
        sysDetalhe.fireSysDetalheChanged(sysDetalheEvent);
    }
    /**
     * Returns Integer 0 when no record is bound, otherwise the record's id.
     */
    public Object getSysRegistroId() { if (this.sysRegistro==null) return 0; else return this.sysRegistro.getId(); }
    public String getResultado() { return this.resultado; }
    public void setResultado(String resultado) { this.resultado=resultado; }

    public boolean isVisualizavel() {
        return this.visualizavel;
    }
    public void setVisualizavel(boolean visualizavel) {
        this.visualizavel = visualizavel;
    }
    /**
     * A value is never editable without a field. Without a record, the field and this.editavel
     * must both allow it. With a record, the table must exist and the record must not be blocked.
     * On process tables the record must also be loaded. For example, a process-table record that
     * is not loaded gives false even when every flag is true.
     */
    public boolean isEditavel() {
        SysCampoFormatado  sysCampo = getSysCampo();
        if (sysCampo==null) return false;
        SysRegistro sysRegistro = getSysRegistro();
        if (sysRegistro==null) {
            if (getSysCampo().isEditavel() && this.editavel) return true; else return false;
            }
        SysTabelaFormatada sysTabela = (SysTabelaFormatada)sysCampo.getSysTabela();
        if (sysTabela==null) return false;
        if (sysTabela.isTabelaProcesso()==false) {
            if (sysRegistro.isBloqueado()==false && getSysCampo().isEditavel() && this.editavel) return true; else return false;
            }
        if (sysTabela.isTabelaProcesso() && sysRegistro.isCarregado()) {
            if (sysRegistro.isBloqueado()==false && getSysCampo().isEditavel() && this.editavel) return true; else return false;
            }
        else return false;
    }
    public void setEditavel(boolean editavel) { this.editavel = editavel; }
 
    abstract public Object getValor();
    abstract public String getValorString();
    public String getValorStringSql() { return getValorStringSqlAux(); }
    abstract public String getValorStringSqlAux();
    /**
     * Keeps the current record binding, so the checks below apply to it.
     */
    public boolean updateValor(Object valor) { return updateValor(valor, this.sysRegistro); }
    /**
     * A record-bound update needs an editable value whose content is complete, so an edit always
     * starts from a loaded value. An unbound update skips both checks. isEditavel reads
     * this.sysRegistro, because the argument is bound only afterwards.
     */
    public boolean updateValor(Object valor, SysRegistro sysRegistro) {
        if (sysRegistro!=null && isEditavel()==false) {
            Debug.debug(new Throwable(), "Tentativa de alterar valor em campo bloqueado.");
            return false;
            }
        if (sysRegistro!=null && isComplete()==false) {
            Debug.debug(new Throwable(), "Tentativa de alterar valor sem que seu valor original estivesse completo, a alteração não será feita.");
            return false;
            }
        // The binding happens before setValorAux, so a rejected value still leaves the new record
        // bound with its flags reset.
        setSysRegistro(sysRegistro);
        if (setValorAux(valor)==false) return false;
        // Marks the value complete and unsaved, so a later saveValor will write it.
        this.complete = true;
        this.saved    = false;
        if (sysRegistro!=null) {            
            SysDetalhe.SysDetalheEvent sysDetalheEvent = new SysDetalhe.SysDetalheEvent(this, SysDetalhe.SysDetalheEventType.SYSVALOR_UPDATED, getSysRegistro(), valor);
            SysEscopoFormatado  sysEscopoFormatado  = (SysEscopoFormatado)getSysRegistro().getSysEscopo();
            SysDetalheFormatado sysDetalhe          = sysEscopoFormatado.getSysDetalhe();
            // Update events go to every listener through fireSysDetalheChangedAll, unlike the load
            // and select events.
            sysDetalhe.fireSysDetalheChangedAll(sysDetalheEvent);
            }
        return true;
        }
    /**
     * The procedure name is the table's singular name, then "Vlr", then its extension. It is
     * called with a null group, the field id, quest 0 and the record parameters, so a bound record
     * is required. When no row comes back, the value and result are set to null and the current
     * flags are kept.
     */
    public void readValor() {
        SysCampoFormatado sysCampo = getSysCampo();
        SysTabelaFormatada sysTabela = (SysTabelaFormatada)sysCampo.getSysTabela();
        String nomeObjeto = sysTabela.getNomeSingular()+"Vlr"+sysTabela.getExtensao();
        String query = "EXEC "+nomeObjeto+" @XGrupo=?, @XCFOPsCampoID=?, @XQuest=?, "+getParametrosVlr();
        SysConexao sysConexao = sysTabela.getSysConexao();
        Map<String, Object> registro = Sql.readRegistroUnicoToMap(sysConexao, query, new Object[] {null, sysCampo.getCampoId(), 0});
        if (registro==null) {
            setValorVlr(null, null, this.visualizavel, this.editavel, this.sysRegistro);
            return;
            }
        setValorVlr(registro, this.sysRegistro);
        }
    /**
     * For tables attached to a process, the root scope's variable and record id come first when
     * the root differs from the own scope. The own record key always comes last. For example, root
     * id 5 and record 12 give "<root variable>=5, @<singular>ID=12".
     */
    private String getParametrosVlr() {
        SysTabelaFormatada  sysTabela  =  (SysTabelaFormatada)this.sysCampo.getSysTabela();
        SysEscopoFormatado  sysEscopo  = (SysEscopoFormatado)this.sysRegistro.getSysEscopo();
        String parametros = "";        
        if (sysTabela.isAnexaProcesso()) {
            SysEscopo sysEscopoRaiz = sysEscopo.getSysEscopoRaiz();
            if (sysEscopoRaiz!=null && sysEscopoRaiz!=sysEscopo)
                parametros += sysEscopoRaiz.getNomeVariavel()+"="+sysEscopoRaiz.getSysRegistroID();             
            }
        // The separator is added only when a root parameter was written.
        if (parametros.isEmpty()==false) parametros+=", ";
        parametros += "@"+sysTabela.getNomeSingular()+"ID="+sysRegistro.getId();
        return parametros;
        }
    /**
     * Missing or null Visualiza and Edita become false through the Nulls.isNull default; the map
     * itself must not be null.
     */
    public void setValorVlr(Map<String, Object> registro, SysRegistro sysRegistro) {
        String  valor     = (String)     registro.get("Valor");
        String  resultado = (String)     registro.get("Resultado");
        boolean visualiza = Nulls.isNull((Boolean) registro.get("Visualiza"), false);
        boolean edita     = Nulls.isNull((Boolean) registro.get("Edita"),     false);
        setValorVlr(valor, resultado, visualiza, edita, sysRegistro);
        }
    /**
     * Marks the value saved but not complete; complete keeps whatever setSysRegistro left. The
     * VLRLOADED event carries the raw string value.
     */
    public void setValorVlr(String valor, String resultado, boolean visualiza, boolean edita, SysRegistro sysRegistro) {
        setSysRegistro(sysRegistro);
        this.saved = true;
        setValorVlrAux(valor, resultado);
        setVisualizavel(visualiza);
        setEditavel(edita);
        if (sysRegistro!=null) {                    
            SysDetalhe.SysDetalheEvent sysDetalheEvent = new SysDetalhe.SysDetalheEvent(this, SysDetalhe.SysDetalheEventType.SYSVALOR_VLRLOADED, sysRegistro, valor);
            SysEscopoFormatado  sysEscopoFormatado  = (SysEscopoFormatado)getSysRegistro().getSysEscopo();
            SysDetalheFormatado sysDetalhe          = sysEscopoFormatado.getSysDetalhe();
            sysDetalhe.fireSysDetalheChanged(sysDetalheEvent);
        }            
     }
    abstract protected void    setValorVlrAux(String valor, String resultado);
    abstract protected boolean setValorAux(Object valor);

    /**
     * Returns false without querying when no record is bound or the value is already complete. The
     * FROM clause depends on whether the record is loaded. Sql.ERRO is compared by identity, so a
     * null column value still counts as a successful load.
     */
    public boolean loadValor() {
        if (this.sysRegistro==null) return false;
        if (this.complete)          return false;
        SysCampoFormatado   sysCampo = getSysCampo();
        SysTabelaFormatada  sysTabela = (SysTabelaFormatada)sysCampo.getSysTabela();
        String query = "SELECT "+sysCampo.getNome()+" Valor \n"+
                       "  FROM "+sysTabela.getFrom(sysRegistro.isCarregado())+"\n"+
                       "  WHERE "+sysTabela.getNomePriKey()+"=? ";
        Object valor = Sql.readValorUnico(sysTabela.getSysConexao(), query, new Object[]{sysRegistro.getId()}, 0);
        if (valor==Sql.ERRO) return false;
        // The boolean returned by setValorAux is not checked here; complete and saved are set
        // either way.
        setValorAux(valor);
        this.complete = true;
        this.saved    = true;
        SysDetalhe.SysDetalheEvent sysDetalheEvent = new SysDetalhe.SysDetalheEvent(this, SysDetalhe.SysDetalheEventType.SYSVALOR_LOADED, getSysRegistro(), getValor());
        SysEscopoFormatado  sysEscopoFormatado  = (SysEscopoFormatado)getSysRegistro().getSysEscopo();
        SysDetalheFormatado sysDetalhe          = sysEscopoFormatado.getSysDetalhe();
        sysDetalhe.fireSysDetalheChanged(sysDetalheEvent);
        return true;
        }
    
    /**
     * The checks run in order: editable, already saved (returns true), then complete. Filter
     * values only fire an event. The batch is chosen by table kind (process root, process
     * attachment, long field, or other), and each branch's parameter array must match its ? marks
     * in order.
     */
    public boolean saveValor() {
        if (isEditavel()==false) {
            Debug.debug(new Throwable(), "Tentativa de salvar valor bloqueado");
            return false;
            }
        if (isSaved()) return true;
        if (isComplete()==false) {
            Debug.debug(new Throwable(), "Tentativa de salvar valor que foi editado com conteúdo incompleto");
            return false;
            }
        
        SysCampoFormatado  sysCampo = getSysCampo();
        SysTabelaFormatada sysTabela = (SysTabelaFormatada)sysCampo.getSysTabela();
        
        if (sysFiltro!=null) {
            SysFiltro.SysFiltroEvent sysFiltroEvent = SysFiltro.SysFiltroEvent.createEventSysFiltroUpdated(this, null, getValor());
            SysFiltro.fireSysFiltroChanged(sysFiltro.getSysFiltroRaiz(), sysFiltroEvent);
            return true;
        }

        if (this.sysRegistro==null) return false;
        SysRegistro sysRegistro = getSysRegistro();
        String nomeCalc       = sysTabela.getNomeCalc();
        String comandos       = null;
        Object[] parametros   = (Object[])null;
        
        if (sysTabela.isRaizProcesso()) {
            // The value parameter is this SysValor itself, then the process id and field id;
            // Sql.executaSQL decides how the object is bound.
            parametros = new Object[] {this, sysRegistro.getId(), getSysCampo().getCampoId()};
            comandos = "DECLARE @Erro  INT \n"+
                       "DECLARE @Valor SQL_VARIANT \n"+
                       "SET NOCOUNT ON \n"+
                       "BEGIN TRAN \n"+
                       "SET @Valor=? \n"+
                       "EXEC @Erro="+nomeCalc+" @ProcessoID=?, @CampoID=?, @Modo='N', @Valor=@Valor \n"+
                       "IF @Erro IS NULL OR @Erro<>0 \n"+
                       "  BEGIN ROLLBACK RETURN END \n"+
                       "COMMIT TRAN";
            }
        else if (sysTabela.isAnexaProcesso()) {
            // Only @Valor is a parameter here; the Calc arguments come already written from the
            // record's getParametrosCalc in mode 'N'.
            parametros = new Object[] {this};
            comandos = "DECLARE @Erro       INT \n"+
                       "DECLARE @Valor      SQL_VARIANT \n"+
                       "DECLARE @ItemID     INT \n"+
                       "BEGIN TRAN \n"+
                       "SET @Valor=? \n"+
                       "EXEC @Erro="+nomeCalc+" "+sysRegistro.getParametrosCalc('N', sysCampo.getCampoId(), null)+" \n"+
                       "IF @Erro IS NULL OR @Erro<>0 \n"+
                       "  BEGIN ROLLBACK RETURN END \n"+
                       "COMMIT TRAN";
            }
        else if (sysCampo.isTipoLongo()) {
            // The order is value for CONVERT, object name, field id, record id. The column is
            // updated directly, then Calc runs in mode 'D'. When no Calc object exists, the plain
            // update is committed alone.
            parametros = new Object[] {this, nomeCalc, sysCampo.getCampoId(), sysRegistro.getId()};
            // Long-type fields are written directly to the table, then dependents are recalculated
            comandos = "DECLARE @Erro INT \n"+
                       "SET NOCOUNT ON \n"+
                       "BEGIN TRAN \n"+
                       "UPDATE "+sysTabela.getSysTabelaNome()+" SET "+sysCampo.getNome()+"=CONVERT("+sysCampo.getTipoComposto()+", ?) \n"+
                       "  WHERE "+sysTabela.getPriKey()+"="+sysRegistro.getId()+" \n"+
                       "IF NOT EXISTS(SELECT * FROM SysObjects WHERE Name=?) BEGIN COMMIT TRAN RETURN END \n"+                        
                       "EXEC @Erro="+nomeCalc+" @CampoID=?, @Modo='D', "+sysTabela.getNomeVariavel()+"=? \n"+
                       "IF @Erro IS NULL OR @Erro<>0 \n"+
                       "  BEGIN ROLLBACK RETURN END \n"+
                       "COMMIT TRAN";
            }
        else {
            // The name check comes before BEGIN TRAN in this batch, so its parameter is first
            // here.
            parametros = new Object[] {nomeCalc, this, sysCampo.getCampoId(), sysRegistro.getId()};
            comandos = "DECLARE @Erro  INT \n"+
                       "DECLARE @Valor SQL_VARIANT \n"+
                       "SET NOCOUNT ON \n"+
                       "IF NOT EXISTS(SELECT * FROM SysObjects WHERE Name=?) RETURN \n"+
                       "BEGIN TRAN \n"+
                       "SET @Valor=? \n"+
                       "EXEC @Erro="+nomeCalc+" @CampoID=?, @Modo='N', @Valor=@Valor, "+sysTabela.getNomeVariavel()+"=? \n"+
                       "IF @Erro IS NULL OR @Erro<>0 \n"+
                       "  BEGIN ROLLBACK RETURN END \n"+
                       "COMMIT TRAN";
            }
        // On success, the record is marked as changed, and the detail and grid values are
        // invalidated before the SAVED event, so listeners reload fresh data.
        if (Sql.executaSQL(getSysConexao(), comandos, parametros)==false) return false;
        sysRegistro.setAlterado(true);
        SysEscopoFormatado  sysEscopoFormatado  = (SysEscopoFormatado)sysRegistro.getSysEscopo();
        SysDetalheFormatado sysDetalhe          = sysEscopoFormatado.getSysDetalhe();
        sysDetalhe.invalidaSysDetalheAll();
        sysRegistro.invalidaValoresGradeAll();
        SysDetalhe.SysDetalheEvent sysDetalheEvent = new SysDetalhe.SysDetalheEvent(this, SysDetalhe.SysDetalheEventType.SYSVALOR_SAVED, sysRegistro, getValor());
        sysDetalhe.fireSysDetalheChangedAll(sysDetalheEvent);
        return true;
        }
    /**
     * Runs the table's Calc procedure in mode 'D' with no value and no parameters, since every id
     * is written into the text. Filter values only fire an event, and blocked records are refused
     * with false.
     */
    public boolean recalculaDependentes() {
        SysCampoFormatado  sysCampo    = getSysCampo();
        SysTabelaFormatada sysTabela   = (SysTabelaFormatada)sysCampo.getSysTabela();
        SysRegistro sysRegistro = getSysRegistro();
        SysFiltro   sysFiltro   = getSysFiltro();
        
        if (sysFiltro!=null) {
            SysFiltro.SysFiltroEvent sysFiltroEvent = SysFiltro.SysFiltroEvent.createEventSysFiltroUpdated(this, null, getValor());
            SysFiltro.fireSysFiltroChanged(sysFiltro.getSysFiltroRaiz(), sysFiltroEvent);
            return true;
        }

        if (sysRegistro==null) return false;
        if (sysRegistro.isBloqueado()) return false;
        String comandos = null;
        String nomeCalc = sysTabela.getNomeCalc();
         if (sysTabela.isRaizProcesso()) {
            comandos  = "DECLARE @Erro  INT \n"+
                        "DECLARE @Valor SQL_VARIANT \n"+
                        "SET NOCOUNT ON \n"+
                        "BEGIN TRAN \n"+
                        "EXEC @Erro="+nomeCalc+" @ProcessoID="+sysRegistro.getId()+", @CampoID="+sysCampo.getCampoId()+", @Modo='D' \n"+
                        "IF @Erro IS NULL OR @Erro<>0 \n"+
                        "  BEGIN ROLLBACK RETURN END \n"+
                        "COMMIT TRAN";
            }
        else if (sysTabela.isAnexaProcesso()) {
            comandos  = "DECLARE @Erro       INT \n"+
                        "DECLARE @Valor      SQL_VARIANT \n"+
                        "DECLARE @ItemID     INT \n"+
                        "BEGIN TRAN \n"+
                        "EXEC @Erro="+nomeCalc+" "+sysRegistro.getParametrosCalc('D', sysCampo.getCampoId(), null)+" \n"+
                        "IF @Erro IS NULL OR @Erro<>0 \n"+
                        "  BEGIN ROLLBACK RETURN END \n"+
                        "COMMIT TRAN";
            }
        else if (sysCampo.getTipoDB().compareToIgnoreCase("text")==0) {
            comandos =  "DECLARE @Erro INT \n"+
                        "SET NOCOUNT ON \n"+
                        "IF NOT EXISTS(SELECT * FROM SysObjects WHERE Name='Calc"+sysTabela.getSysTabelaNome()+"') RETURN \n"+
                        "BEGIN TRAN \n"+
                        "EXEC @Erro="+nomeCalc+" "+sysRegistro.getParametrosCalc('D', sysCampo.getCampoId(), null)+" \n"+
                        "IF @Erro IS NULL OR @Erro<>0 \n"+
                        "  ROLLBACK \n"+
                        "ELSE \n"+
                        "  COMMIT TRAN";
            }
        else {
            comandos  = "DECLARE @Erro  INT \n"+
                        "DECLARE @Valor SQL_VARIANT \n"+
                        "SET NOCOUNT ON \n"+
                        "IF NOT EXISTS(SELECT * FROM SysObjects WHERE Name='Calc"+sysTabela.getSysTabelaNome()+"') RETURN \n"+
                        "BEGIN TRAN \n"+
                        "SET @Erro=NULL \n"+
                        "EXEC @Erro="+nomeCalc+" "+sysRegistro.getParametrosCalc('D', sysCampo.getCampoId(), null)+" \n"+
                        "IF @Erro IS NULL OR @Erro<>0 \n"+
                        "  BEGIN ROLLBACK RETURN END \n"+
                        "COMMIT TRAN";            
        }
        // Follows the same steps as saveValor after success and fires the same SAVED event type.
        if (Sql.executaSQL(getSysConexao(), comandos)==false) return false;
        sysRegistro.setAlterado(true);
        SysEscopoFormatado  sysEscopoFormatado  = (SysEscopoFormatado)sysRegistro.getSysEscopo();
        SysDetalheFormatado sysDetalhe          = sysEscopoFormatado.getSysDetalhe();
        sysDetalhe.invalidaSysDetalheAll();
        sysRegistro.invalidaValoresGradeAll();
        SysDetalhe.SysDetalheEvent sysDetalheEvent = new SysDetalhe.SysDetalheEvent(this, SysDetalhe.SysDetalheEventType.SYSVALOR_SAVED, sysRegistro, getValor());
        sysDetalhe.fireSysDetalheChangedAll(sysDetalheEvent);
        return true;
    }
    
    @Override
    public String toString() {
        // Requires sysCampo to be set, since its toString is called without a check.
        return "SysValor["+this.sysCampo.toString()+", "+getValorString()+", "+"\""+getResultado()+"\""+"]";
        }
    @Override
    public SysValor clone() {
         // Delegates entirely to the subclass's cloneAux; Object.clone is not used.
         return cloneAux();
         }
    abstract protected SysValor cloneAux();

    @Override
    public ISelectable[] getISelectableComponents() {
            return new ISelectable[] {getSysCampo()};
    }
    @Override
    public ISelectable getISelectableParent() {
        // A filter takes precedence over a record as the selectable parent.
        if (this.sysFiltro!=null) return this.sysFiltro;
        return this.sysRegistro;
    }
    @Override
    public void setISelectableParent(ISelectable iSelectableParent) {
    }
    @Override
    public void wasSelected()  { 
    	// The event is built before the record check, but nothing is fired when no record is
    	// bound.
    	SysDetalhe.SysDetalheEvent sysDetalheEvent = new SysDetalhe.SysDetalheEvent(this, SysDetalhe.SysDetalheEventType.SYSVALOR_SELECTED, getSysRegistro(), getValor());
        SysRegistro sysRegistro = getSysRegistro();
        if (sysRegistro==null) return;
        SysEscopoFormatado  sysEscopoFormatado  = (SysEscopoFormatado)sysRegistro.getSysEscopo();
        SysDetalheFormatado sysDetalhe          = sysEscopoFormatado.getSysDetalhe();
        sysDetalhe.fireSysDetalheChanged(sysDetalheEvent);
    }
    @Override
    public void wasUnSelected() {
    	SysDetalhe.SysDetalheEvent sysDetalheEvent = new SysDetalhe.SysDetalheEvent(this, SysDetalhe.SysDetalheEventType.SYSVALOR_UNSELECTED, getSysRegistro(), getValor());
        SysRegistro sysRegistro = getSysRegistro();
        if (sysRegistro==null) return;
        SysEscopoFormatado  sysEscopoFormatado  = (SysEscopoFormatado)sysRegistro.getSysEscopo();
        SysDetalheFormatado sysDetalhe          = sysEscopoFormatado.getSysDetalhe();
        // Returns quietly when the scope has no detail to notify.
        if (sysDetalhe==null) return;
        sysDetalhe.fireSysDetalheChanged(sysDetalheEvent);
    }
    @Override
    public boolean canClose(ISelectable iSelectable)      { return true; }
    @Override
    public void wasRequestClose(ISelectable iSelectable) {}


    /**
     * Writes the table id, field id and value object, then a presence flag followed by the result
     * text only when it is non-null; readExternal must read in this exact order.
     */
    @Override
    public void writeExternal(ObjectOutput objectOutput) throws IOException {
        objectOutput.writeInt(sysCampo.getSysTabelaID());
        objectOutput.writeInt(sysCampo.getCampoId());
        objectOutput.writeObject(getValor());
        if (resultado==null) objectOutput.writeBoolean(false);
        else {
            objectOutput.writeBoolean(true);
            objectOutput.writeUTF(this.resultado);
        }        
    }
    @Override
    public void readExternal(ObjectInput objectInput) throws IOException, ClassNotFoundException {
        // The table and field are resolved from the ids. The value is then applied through
        // updateValor with no record bound, so it becomes complete and unsaved without the edit
        // checks. The result is read only when the flag is true.
        SysTabelaFormatada sysTabela = SysTabelaFormatada.getSysTabelaFormatada(objectInput.readInt());
        this.sysCampo = sysTabela.getSysCampo(objectInput.readInt());
        updateValor(objectInput.readObject());
        if (objectInput.readBoolean()) this.resultado = objectInput.readUTF();
    }
}
