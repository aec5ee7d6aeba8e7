/*
 * Represents one row of a SysTabela inside a SysEscopo, holding its id, display name, cached grid
 * values and a cached id of the user holding its lock. Registros form a chain through
 * sysRegistroPai: the root owns the altered flag and the lock id, and child registros hand reads
 * and writes of both to it. Grid values are filled lazily, since getValoresGrade asks the scope to
 * update this registro whenever the cache is null. Process actions (load, release, save, advance,
 * recalculate, delete) build T-SQL batches that call GetSet or Calc procedures named with the
 * table extension, run them through Sql.executaSQL, then clear cached state from the root down and
 * fire scope or detalhe events. As an ISelectable whose parent is always its scope, it refuses to
 * close a process root that is altered or loaded by the current user.
 */
package com.quadelor.jbusiness.sys;

import com.quadelor.jbusiness.database.Sql;
import com.quadelor.jbusiness.gui.ISelectable;
import com.quadelor.jbusiness.uteis.Nulls;
import com.quadelor.jbusiness.uteis.SelectionManager;

import java.awt.Color;
import java.awt.HeadlessException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SysRegistro implements ISelectable, Comparable<SysRegistro> {

    /**
     * Owning scope; it is also the ISelectable parent, the target of update() and the source of
     * invalidation events.
     */
    private SysEscopo sysEscopo;
    /**
     * Starts at -1 and is replaced only through setValoresGrade; the SQL methods cast it to int,
     * so it must hold an Integer there.
     */
    private Object id;
    private String nome;
    private String alias;
    private Color backgroundColor;
    private int ordem;
    private SysTabela sysTabela;
    /**
     * Null for a root; when set, alterado and usBloqId are read and written on the root instead of
     * on this object.
     */
    private SysRegistro sysRegistroPai;
    private Object paiId;
    private boolean alterado;
    /**
     * -1 means the lock owner has not been read yet; any other value is the cached result of the
     * last read or set.
     */
    private int usBloqId = -1;
    /**
     * Null means stale; getValoresGrade refills it on demand.
     */
    private ArrayList<Object> valoresGrade;
    
    public SysRegistro(SysEscopo sysEscopo, SysTabela sysTabela) {
        this(sysEscopo, sysTabela, null, null);
    }
    
    /**
     * Both sysEscopo and sysTabela are required and a null either way throws HeadlessException;
     * sysRegistroPai and paiId may be null for a root.
     */
    public SysRegistro(SysEscopo sysEscopo, SysTabela sysTabela, SysRegistro sysRegistroPai, Object paiId) {
        id = -1;
    
        if(sysEscopo==null)
            throw new HeadlessException("O parâmetro sysEscopo está nulo");
        this.sysEscopo = sysEscopo;
    
        if(sysTabela==null)
            throw new HeadlessException("O parâmetro sysTabela está nulo");
        this.sysTabela = sysTabela;
    
        this.sysRegistroPai = sysRegistroPai;
        this.paiId = paiId;
    }
    
    /**
     * Delegates to the scope, which is expected to refresh this registro's values; the boolean is
     * the scope's result.
     */
    public boolean update() {
        return this.sysEscopo.updateSysRegistro(this);
    }
    
    public SysEscopo getSysEscopo() {
        return sysEscopo;
    }
    
    /**
     * Casts unconditionally, so a scope that is not a SysEscopoFormatado throws ClassCastException
     * here.
     */
    public SysDetalheFormatado getSysDetalhe() {
        SysEscopoFormatado sysEscopoFormatado = (SysEscopoFormatado) getSysEscopo();
        return sysEscopoFormatado.getSysDetalhe(); // só vai acontecer para um sysRegistro formatado mesmo.
    }
    
    public Object getId() {
        return id;
    }
    
    public String getNome() {
        return nome;
    }
    
    public String getAlias() {
        // When the name chosen from alias and nome is non-empty the result is the bracketed id
        // plus the quoted name, e.g. id 7 and name Pedido give [7] "Pedido"; otherwise just [7].
        String nomeRegistro = Nulls.isNull(alias, nome);
        if(nomeRegistro!=null && !nomeRegistro.isEmpty())
            return "[" + String.valueOf(id) + "] \"" + nomeRegistro + "\"";
        return "[" + String.valueOf(id) + "]";
    }
    
    public String getAliasPath() {
        return getSysEscopo().getSysTabelaAlias() + "/" + getAlias();
    }
    
    public void setAlias(String alias) {
        this.alias = alias;
    }
    
    public SysTabela getSysTabela() {
        return sysTabela;
    }
    
    public SysConexao getSysConexao() {
        return getSysTabela().getSysConexao();
    }
    
    /**
     * Returns 0 for tables that are not formatted, so callers get a number in every case.
     */
    public int getCfopId() {
        if(getSysTabela() instanceof SysTabelaFormatada) {
            SysTabelaFormatada sysTabela = (SysTabelaFormatada) getSysTabela();
            return sysTabela.getTabelaCfopId();
        }
        return 0;
    }
    
    /**
     * The empty string for plain tables; the value is concatenated into procedure and table names
     * such as GetSet, Calc and Processos plus extension plus Clc.
     */
    public String getExtensao() {
        if(getSysTabela() instanceof SysTabelaFormatada) {
            SysTabelaFormatada sysTabela = (SysTabelaFormatada) getSysTabela();
            return sysTabela.getExtensao();
        }
        return "";
    }
    
    /**
     * Only process roots have a phase; other registros get 0. Without a detalhe the phase is read
     * straight from the ProcCFOPsFaseID column of Processos for this id.
     */
    public int getCfopFaseId() {
        if(!isRaizProcesso())
            return 0;
        
        SysDetalheFormatado sysDetalhe = getSysDetalhe();
        
        if(sysDetalhe==null)
            return Sql.readInt(sysTabela.getSysConexao(), "ProcCFOPsFaseID", "Processos", 0, (int) getId());
        
        SysValor sysValor = sysDetalhe.getSysValor("ProcCFOPsFaseID", true); // ler também se não estiver invalidado!
        sysValor.getValor();
        return (int) sysValor.getValor();
    }
    
    /**
     * True only for formatted tables marked as the process root, whereas isRegistroProcesso
     * accepts any table belonging to a process.
     */
    public boolean isRaizProcesso() {
        if(!(getSysTabela() instanceof SysTabelaFormatada))
            return false;
        SysTabelaFormatada sysTabela = (SysTabelaFormatada) getSysTabela();
        return sysTabela.isRaizProcesso();
    }
    
    public boolean isRegistroProcesso() {
        if(!(getSysTabela() instanceof SysTabelaFormatada)) {
            return false;
        }
        SysTabelaFormatada sysTabela = (SysTabelaFormatada) getSysTabela();
        return sysTabela.isTabelaProcesso();
    }
    
    public SysRegistro getSysRegistroPai() {
        return sysRegistroPai;
    }
    
    public Object getPaiId() {
        return paiId;
    }
    
    /**
     * Builds a new set on each call from every registro of every child scope; SysRegistro does not
     * override equals or hashCode, so the set keeps distinct objects by identity.
     */
    public Set<SysRegistro> getSysRegistroFilhos() {
        Set<SysRegistro> sysRegistroFilhos = new HashSet<>();
        if(!(getSysEscopo() instanceof SysEscopoFormatado))
            return sysRegistroFilhos;        // deveria ser uma instância de SysEscopoFormatado

        SysEscopoFormatado sysEscopo = (SysEscopoFormatado) getSysEscopo();
        Set<SysEscopoFormatado> sysEscopoFilhos = sysEscopo.getSysEscopoFilhos();
        for (SysEscopoFormatado sysEscopoI : sysEscopoFilhos)
            sysRegistroFilhos.addAll(sysEscopoI.getSysRegistros()); // todos os registros do escopo que são filhos pois o Paiid vinculou.
        
        return sysRegistroFilhos;
    }
    
    /**
     * Recurses up the parent chain until it reaches a registro with no parent.
     */
    public SysRegistro getSysRegistroRaiz() {
        if(sysRegistroPai==null)
            return this;
        
        return sysRegistroPai.getSysRegistroRaiz();
    }
    
    /**
     * Matches the table's singular name case-insensitively, starting with this registro itself;
     * returns null when no registro up the chain matches, e.g. asking for "processo" from an item
     * row returns its process root.
     */
    public SysRegistro getSysRegistroAncestor(String sysTabelaNomeSingular) {
        if(getSysTabela().getNomeSingular().equalsIgnoreCase(sysTabelaNomeSingular))
            return this;
        
        SysRegistro sysRegistroPai = getSysRegistroPai();
        
        if(sysRegistroPai==null)
            return null;
        
        return sysRegistroPai.getSysRegistroAncestor(sysTabelaNomeSingular);
    }
    
    /**
     * Non-root registros and roots locked by another user can always be left. For a root held by
     * the current user, getUsBloqID above has already loaded the lock, so isCarregado(false)
     * reduces to a lock id greater than zero.
     */
    public boolean canLeaveFromSysRegistro() {
        if(!isRaizProcesso())
            return true;
        
        if(getUsBloqID()!=SysConexao.getUsuarioId(null))
            return true;
    
        if(isCarregado(false))
            return false;
    
        if(isAlterado())
            return false;
        return true;
    }
    
    /**
     * Formatted tables build their FROM clause from the loaded state, which may trigger a database
     * read of the lock.
     */
    public String getFrom() {
        SysTabela sysTabela = getSysTabela();
        if(sysTabela instanceof SysTabelaFormatada) {
            SysTabelaFormatada sysTabelaFormatada = (SysTabelaFormatada) sysTabela;
            return sysTabelaFormatada.getFrom(isCarregado());
        }
        
        return getSysTabela().getFrom();
    }
    
    /**
     * Passing no hint forces a check of getUsBloqID, which can query the database when the lock is
     * unread.
     */
    public boolean isCarregado() {
        return isCarregado(null);
    }
    
    /**
     * The hint is returned only while this object's own lock field is -1; on a child that field is
     * never written, because writes go to the root, so a child with a hint always gets the hint
     * back. Otherwise loaded means some user holds the lock, e.g. lock 12 gives true and lock 0
     * gives false.
     */
    public boolean isCarregado(Boolean isCarregado) {
        if(usBloqId==-1 && isCarregado!=null) // nunca verificou o bloqueio
            return isCarregado;
        
        // o autobloqID bloqueou
        if(getUsBloqID()>0)
            return true;
        
        return false;
    }
    
    /**
     * Only the root's flag counts; children report whatever the root holds.
     */
    public boolean isAlterado() {
        SysRegistro sysRegistroPai = getSysRegistroPai();
        if(sysRegistroPai!=null)
            return sysRegistroPai.isAlterado();
        
        return alterado;
    }
    
    /**
     * Setting the flag on the root also invalidates the whole grid tree, so every change of state
     * forces fresh values and fires invalidation events.
     */
    public void setAlterado(boolean alterado) {
        SysRegistro sysRegistroPai = getSysRegistroPai();
        if(sysRegistroPai!=null) {
            sysRegistroPai.setAlterado(alterado);
            return;
        }
        
        this.alterado = alterado;
        invalidaValoresGradeAll();
    }
    
    /**
     * Only process tables can be blocked, and children defer to their root. A root is blocked
     * whenever its lock id differs from the current user, so a lock of 0 with user 5 also counts
     * as blocked.
     */
    public boolean isBloqueado() {
        if(! (getSysTabela() instanceof SysTabelaFormatada)) // se é uma sys tabela formatada eu verifico...
            return false;
        
        SysTabelaFormatada sysTabela = (SysTabelaFormatada) getSysTabela();
        if(!sysTabela.isTabelaProcesso())
            return false;
        
        SysRegistro sysRegistroPai = getSysRegistroPai();
        if(sysRegistroPai!=null)
            return sysRegistroPai.isBloqueado();
        
        if(getUsBloqID() != SysConexao.getUsuarioId(null))
            return true;
        
        return false;
    }
    
    /**
     * Resetting the root to -1 makes the next getUsBloqID read the lock from the database again.
     */
    public void invalidaUsBloqId() {
        SysRegistro sysRegistroPai = getSysRegistroPai();
        if(sysRegistroPai!=null) {
            sysRegistroPai.invalidaUsBloqId();
            return;
        }
        
        usBloqId = -1;
    }
    
    /**
     * Stores on the root, with 0 given to Nulls.isNull as the fallback for a null argument.
     */
    public void setUsBloqID(Integer usBloqId) {
        SysRegistro sysRegistroPai = getSysRegistroPai();
        if(sysRegistroPai!=null) {
            sysRegistroPai.setUsBloqID(usBloqId);
            return;
        }
        
        this.usBloqId = Nulls.isNull(usBloqId, 0); // TODO: Configurar esse 0 ?
    }
    
    public int getUsBloqID() {
        return getUsBloqID(-1);
    }
    
    /**
     * The argument is a fallback returned instead of querying while the lock is unread; -1 means
     * no fallback, so the lock is loaded. A root that is not a process root never loads, so it
     * keeps returning -1.
     */
    public int getUsBloqID(int usBloqId) {
        SysRegistro sysRegistroPai = getSysRegistroPai();
        if(sysRegistroPai!=null)
            return getSysRegistroRaiz().getUsBloqID(); // faço a leitura de novo
        
        if(this.usBloqId==-1) {
            if(usBloqId!=-1)
                return usBloqId;
            
            loadUsBloqID();
        }
        
        return this.usBloqId;
    }
    
    /**
     * Reads the UsBloqID column of Processos for this id; non-root registros are left unchanged.
     */
    public void loadUsBloqID() {
        if(!isRaizProcesso())
            return;
        
        setUsBloqID(Sql.readInt(sysTabela.getSysConexao(), "UsBloqID", "Processos", 0, (int) getId()));
    }
    
    /**
     * Starting from the root clears the root, its children and every sibling of this registro, not
     * just this branch.
     */
    public void invalidaValoresGradeAll() { // invalida forçando a leitura completa
        SysRegistro sysRegistroRaiz = getSysRegistroRaiz(); // invalida a raiz primeiro
        sysRegistroRaiz.invalidaValoresGrade();
        sysRegistroRaiz.invalidaValoresGradeFilhos();
    }
    
    /**
     * Depth-first walk through the registros of each child scope; the recursion is as deep as the
     * tree.
     */
    public void invalidaValoresGradeFilhos() {
        for(SysRegistro sysRegistro : getSysRegistroFilhos()) { // só vai dar problema se for muito recursivo!
            sysRegistro.invalidaValoresGrade();
            sysRegistro.invalidaValoresGradeFilhos();
        }
    }
    
    /**
     * For a process root the lock is cleared too, so the next read reflects who holds it now. A
     * formatted scope broadcasts the event to all its linked child scopes, while a plain scope
     * only notifies its own listeners.
     */
    public void invalidaValoresGrade() {
        if(isRaizProcesso())
            invalidaUsBloqId();
        
        valoresGrade = null;
        
        SysEscopo.SysEscopoEvent sysEscopoEvent = new SysEscopo.SysEscopoEvent(sysEscopo, SysEscopo.SysEscopoEventType.SYSREGISTRO_INVALIDATED, this);
    
        if(sysEscopo instanceof SysEscopoFormatado) // todos os sysEscopos filhos carregados que vinculam o registro...
            ((SysEscopoFormatado) sysEscopo).fireSysEscopoChangedAll(sysEscopoEvent);
        else
            sysEscopo.fireSysEscopoChanged(sysEscopoEvent); // para os listeners desse registro apenas.
    }
    
    /**
     * The id and name arrive together with the row values, so the cache and the identity of the
     * row stay in step.
     */
    public void setValoresGrade(Object id, String nome, ArrayList<Object> valoresGrade) {
        this.valoresGrade = valoresGrade;
        this.id = id;
        this.nome = nome;
    }
    
    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
    
    public Color getBackgroundColor() {
        return this.backgroundColor;
    }
    
    public void setOrdem(int ordem) {
        this.ordem = ordem;
    }
    
    public int getOrdem() {
        return ordem;
    }
    
    /**
     * After update() the result is whatever valoresGrade then holds, which stays null if the scope
     * did not supply values.
     */
    public ArrayList<Object> getValoresGrade() {
        if(valoresGrade==null)
            update();
        
        return valoresGrade;
    }
    
    @Override
    public String toString() {
        return "SysRegistro[" + getSysTabela() + ", " + String.valueOf(id) + " \"" + nome + "\"]";
    }
    
    /**
     * Called on a child it asks the root to advance and returns false whatever the root's outcome.
     * A root must be loaded before it can advance.
     */
    public boolean avancaProcesso() {
        if(!isRegistroProcesso())
            return false;

        if(!isRaizProcesso()) {
            getSysRegistroRaiz().avancaProcesso();
            return false;
        }
    
        if(!isCarregado())
            return false;
        
        // Requires an Integer id, since the cast fails for other id types.
        int sysRegistroId = (int) getId();
        
        // avança no banco e depois invalida a grade e o detalhe
        SysTabelaFormatada sysTabelaFormatada = (SysTabelaFormatada) sysTabela;
        SysCampoFormatado sysCampoCfopsFaseId = sysTabelaFormatada.getSysCampo("ProcCFOPsFaseID");
        
        String query;
        // The batch compares the stored phase in Processos with the calculated phase in the Clc
        // table of the same extension, and only when they are equal runs Calc with mode R on the
        // ProcCFOPsFaseID field to move the phase on.
        query =
                "DECLARE @Erro INT \n"+
                "DECLARE @CFOPsFaseID INT \n"+
                "DECLARE @CFOPsFaseOldID INT \n"+
                
                "SELECT @CFOPsFaseOldID = ProcCFOPsFaseID "+
                "FROM Processos "+
                "WHERE Processo_ID="+String.valueOf(sysRegistroId)+" \n"+
                
                "SELECT @CFOPsFaseID = ProcCFOPsFaseID "+
                "FROM Processos"+getExtensao()+"Clc "+
                "WHERE Processo_ID="+String.valueOf(sysRegistroId)+" \n"+
                
                "IF @CFOPsFaseID = @CFOPsFaseOldID \n"+
                
                "\tEXEC @Erro=dbo.Calc"+getExtensao()+" @ProcessoID="+String.valueOf(sysRegistroId)+", @CampoID="+String.valueOf(sysCampoCfopsFaseId.getCampoId())+", @Modo='R', @Valor=NULL";
        
        
        // On a failed batch no local state is touched, so caches keep their previous values.
        if(!Sql.executaSQL(getSysConexao(), query))
            return false;
        
        // Marks the process as changed on the root, then clears grid values and all detalhe values
        // so the new phase is read back.
        setAlterado(true);
        invalidaValoresGradeAll();
        getSysDetalhe().invalidaSysDetalheAll();
        return true;
    }
    
    /**
     * Blocked registros and scopes that are not formatted are rejected before any SQL runs.
     */
    public boolean recalculaSysRegistro() {
        SysEscopo sysEscopo = getSysEscopo();
        if(sysEscopo==null)
            return false;

        if(isBloqueado())
            return false;
            
        if(! ( sysEscopo instanceof SysEscopoFormatado) )
            return false;
        
        // The calculation runs inside one transaction and is rolled back when @Erro comes back
        // null or non-zero; passing null as the id makes the parameters use this registro's own
        // id.
        String query =
                "DECLARE @Erro       INT \n"+
                "DECLARE @ItemID     INT \n"+
                "BEGIN TRAN \n"+
                
                getComandoRecalculaRegistro(this, null)+" \n"+
                
                "IF @Erro IS NULL OR @Erro<>0 \n"+
                "  ROLLBACK \n"+
                    
                "ELSE \n"+
                "  COMMIT TRAN";
        
        if(!Sql.executaSQL(getSysConexao(), query))
            return false;
    
        // After a successful recalculation the process counts as altered, caches are cleared from
        // the root down, and a SYSVALOR_SAVED event tells every detalhe listener that values
        // changed.
        setAlterado(true);

        SysEscopoFormatado sysEscopoFormatado = (SysEscopoFormatado) getSysEscopo();
        SysDetalheFormatado sysDetalhe = sysEscopoFormatado.getSysDetalhe();
        sysDetalhe.invalidaSysDetalheAll(); // invalida dos detalhes da raiz para baixo
    
        invalidaValoresGradeAll(); // invalida tudo da raiz para baixo
    
        SysDetalhe.SysDetalheEvent sysDetalheEvent = new SysDetalhe.SysDetalheEvent(sysDetalhe, SysDetalhe.SysDetalheEventType.SYSVALOR_SAVED, this);
        sysDetalhe.fireSysDetalheChangedAll(sysDetalheEvent);
        return true;
    }
    
    public static String getComandoRecalculaRegistro(SysRegistro sysRegistro, String sysRegistroId) {
        SysTabelaFormatada sysTabela = (SysTabelaFormatada) sysRegistro.getSysTabela();
        SysCampoFormatado sysCampoPriKey = sysTabela.getSysCampoPriKey();
        
        String query = null;
        if(sysTabela.isTabelaProcesso()) {
            query = "EXEC @Erro=Calc"+sysRegistro.getExtensao()+" "+sysRegistro.getParametrosCalc('D', sysCampoPriKey.getCampoId(), sysRegistroId);
        }
        else
            query = "IF EXISTS(SELECT * FROM SysObjects WHERE Name='Calc"+sysTabela.getSysTabelaNome()+"') \n"+
                    "  EXEC @Erro=Calc"+sysTabela.getSysTabelaNome()+" "+sysRegistro.getParametrosCalc('D', sysCampoPriKey.getCampoId(), sysRegistroId);
        return query;
    }
    
    private String getParametrosGetSetSincronizacao(int usuarioId) {

        if(!isRegistroProcesso())
            return null;

        if(!isRaizProcesso()) {
            SysRegistro sysRegistroRaiz = getSysRegistroRaiz();
            return sysRegistroRaiz.getParametrosGetSetSincronizacao(usuarioId);
        }
        
        SysTabelaFormatada sysTabela = (SysTabelaFormatada) getSysTabela();
        ArrayList<String> parametrosGetSet = sysTabela.getParametrosGetSet();
        
        String parametros = "";
        
        int cnt = 0;
        
        for(String parametroGetSet : parametrosGetSet) {
            String parametro = "";
            
            if(parametroGetSet.equalsIgnoreCase("@ProcessoID")) {
                parametro = parametroGetSet+" = "+getId();
            }
            else if(parametroGetSet.equalsIgnoreCase("@Modo")) {
                parametro = parametroGetSet+" = 'S'";
            }
            else if(parametroGetSet.equalsIgnoreCase("@UsuarioID")) {
                if(usuarioId==0)
                    parametro = parametroGetSet+"=NULL";
                else
                    parametro = parametroGetSet+"="+usuarioId;
            }
        
            if(parametro.isEmpty())
                continue;
            
            if(!parametros.isEmpty())
                parametros+=", ";
        
            parametros+=parametro;
            cnt++;
        }
        return parametros;
    }
    
    private String getParametrosGetSetExclusao(int usuarioId) {
        
        SysTabelaFormatada sysTabela = (SysTabelaFormatada) getSysTabela();
        SysTabelaFormatada sysTabelaRaizProcesso = sysTabela.getSysTabelaRaizProcesso(); // o parâmetro é feito da TabelaRaizProcesso
        ArrayList<String> parametrosGetSet = sysTabelaRaizProcesso.getParametrosGetSet();
    
        String parametros = "";
    
        int cnt = 0;
    
        for(String parametroGetSet : parametrosGetSet) {
            String parametro = "";
    
            // Drops the first character and the last two, so "@ItemID" becomes "Item"; a name
            // shorter than three characters makes substring throw StringIndexOutOfBoundsException.
            String nomeSingularParametro = parametroGetSet.substring(1, parametroGetSet.length()-2);
            if(parametroGetSet.equalsIgnoreCase("@Modo")) {
                parametro = parametroGetSet+"='E'";
            }
            else if(parametroGetSet.equalsIgnoreCase("@UsuarioID")) {
                if(usuarioId==0)
                    parametro = parametroGetSet+"=NULL";
                else
                    parametro = parametroGetSet+"="+usuarioId;
            }
            else if(sysTabela.isAnexa(nomeSingularParametro+"s")) {
                parametro = parametroGetSet+"=NULL";
            }
            else {
                // vou tentar localizar algum sysRegistro do mesmo nome
                SysRegistro sysRegistroParametro = this.getSysRegistroAncestor(nomeSingularParametro);
                if(sysRegistroParametro!=null) {
                    parametro = parametroGetSet + "=" + sysRegistroParametro.getId();
                }
            }
        
            if(parametro.isEmpty())
                continue;
            
            if(!parametros.isEmpty())
                parametros+=", ";
            
            parametros+=parametro;
            cnt++;
        }
        return parametros;
    }
    
    public String getParametrosCalc(char modo, int campoId, String sysRegistroId) {
        SysTabelaFormatada sysTabela = (SysTabelaFormatada) getSysTabela();
        SysTabelaFormatada sysTabelaRaizProcesso = sysTabela.getSysTabelaRaizProcesso();
        ArrayList<String> parametrosCalc = sysTabelaRaizProcesso.getParametrosCalc();
        String parametros = "";
        int cnt = 0;
        for(String parametroCalc : parametrosCalc) {
            String parametro = "";
            if(parametroCalc.equalsIgnoreCase("@CampoID")) {
                parametro = parametroCalc+" = "+campoId;
            }
            else if(parametroCalc.equalsIgnoreCase("@Modo")) {
                parametro = parametroCalc+" = '"+modo+"'";
            }
            else if(parametroCalc.equalsIgnoreCase("@Valor")) {
                if(modo!='D')
                    parametro = parametroCalc+" = @Valor";
            }
            else {
                // The singular name is derived as in the exclusion list, e.g. "@ProcessoID" gives
                // "Processo", and the matching ancestor supplies the id.
                String sysTabelaNomeSingular = parametroCalc.substring(1, parametroCalc.length() - 2);
                SysRegistro sysRegistroParametro = this.getSysRegistroAncestor(sysTabelaNomeSingular);
                
                String sysRegistroParametroStr = "NULL";
                
                // The override only replaces this registro's own id; ancestors always use their
                // stored id. Example with modo D, campo 15, an item id 8 under process id 3 and
                // names @ProcessoID, @ItemID, @CampoID, @Modo, @Valor: "@ProcessoID=3, @ItemID=8,
                // @CampoID = 15, @Modo = 'D'".
                if(sysRegistroParametro==this && sysRegistroId!=null) {
                    sysRegistroParametroStr = sysRegistroId;
                }
                else if(sysRegistroParametro!=null) {
                    sysRegistroParametroStr = String.valueOf(sysRegistroParametro.getId());
                }
                
                parametro = parametroCalc + "=" + sysRegistroParametroStr; // processos ponteiram para NULL e não para -1
            }
            if(parametro.isEmpty())
                continue;
    
            if(!parametros.isEmpty())
                parametros+=", ";
    
            parametros+=parametro;
            cnt++;
        }
        return parametros;
    }
    
    /**
     * Takes the key, table name and extension from this registro's table and passes them to the
     * overload.
     */
    public boolean excluiSysRegistroFromDb() {

        SysTabela sysTabela = getSysTabela();
        String priKey = sysTabela.getNomePriKey();
        String nomeTabela = sysTabela.getSysTabelaNome();
        String extensao = getExtensao();
        
        return excluiSysRegistroFromDb(priKey, nomeTabela, extensao);
    }
    
    public boolean excluiSysRegistroFromDb(String priKey, String nomeTabela, String extensao) {

        int id = (int) getId();
    
        String query;
        
        SysTabela sysTabela = getSysTabela();
        SysTabelaFormatada sysTabelaFormatada = null;
        if (sysTabela instanceof SysTabelaFormatada){
            sysTabelaFormatada = (SysTabelaFormatada) sysTabela;
        }
        
        if(sysTabelaFormatada!=null && sysTabelaFormatada.isRaizProcesso()) {
            query =
                    "DECLARE @ProcessoID INT \n" +
                    "DECLARE @Erro INT \n" +
                    "BEGIN TRAN \n" +
                    "EXEC @Erro=dbo.GetSet"+extensao+" @ProcessoID="+id+", @Modo='D' \n" +
                    "SET @Erro=NULL \n" +
                    "EXEC @Erro=dbo.GetSet"+extensao+" "+getParametrosGetSetExclusao(0)+" \n" +
                    "IF @Erro IS NULL OR @Erro<>0 ROLLBACK \n" +
                    "ELSE COMMIT TRAN";
        }
        
        // exclui somente se tiver carregado!
        else if(sysTabelaFormatada!=null && sysTabelaFormatada.isAnexaProcesso()) {
            
            if(!isCarregado())
                return false;
            
            query =
                    "DECLARE @Erro INT \n" +
                    "BEGIN TRAN \n" +
                    "EXEC @Erro=dbo.GetSet"+extensao+" "+getParametrosGetSetExclusao(0)+" \n" +
                    "IF @Erro IS NULL OR @Erro<>0 ROLLBACK \n" +
                    "ELSE COMMIT TRAN";
        }
        // vai excluir composição no banco
        else
            query =
                    "SET NOCOUNT ON \n"+
                    "BEGIN TRAN \n"+
                    "DELETE FROM "+nomeTabela+" WHERE "+priKey+"="+id+" \n"+
                    "IF @@Error<>0 ROLLBACK \n"+
                    "ELSE COMMIT TRAN";
        
        if(!Sql.executaSQL(getSysConexao(), query))
            return false;
        
        return true;
    }
    
    /**
     * Only process roots can be loaded, and GetSet receives the id as its first positional
     * argument. After success, setAlterado(false) clears the root, then the grid, the lock, child
     * registros and detalhe values are invalidated before PROCESS_LOADED fires, so listeners
     * reload fresh state.
     */
    public boolean carregaProcesso() {
        if(getSysTabela()==null)
            return false;

        if(!(getSysTabela() instanceof SysTabelaFormatada))
            return false;

        SysTabelaFormatada sysTabela = (SysTabelaFormatada) getSysTabela();
        if(!sysTabela.isRaizProcesso()) // só pode recarregar cabeças de processos
            return false;
        
        SysEscopoFormatado sysEscopo = (SysEscopoFormatado) getSysEscopo();
        
        String query = "DECLARE @Erro INT \n"+
                       "BEGIN TRAN \n"+
                       "EXEC @Erro=dbo.GetSet"+getExtensao()+" "+getId()+" \n"+ // vai recarregar a estrutura completa
                       "IF @Erro IS NULL OR @Erro<>0 ROLLBACK \n"+
                       "ELSE COMMIT TRAN";
    
        if(!Sql.executaSQL(getSysConexao(), query))
            return false;
    
        setAlterado(false);
        invalidaValoresGrade();
        sysEscopo.invalidaSysRegistrosFilhos();
        getSysDetalhe().invalidaSysDetalheAll();
    
        SysEscopo.SysEscopoEvent sysEscopoEvent = new SysEscopo.SysEscopoEvent(sysEscopo, SysEscopo.SysEscopoEventType.PROCESS_LOADED, this);
        sysEscopo.fireSysEscopoChangedAll(sysEscopoEvent);
        return true;
    }
    
    /**
     * Passes D as the second positional argument to release the process. Unlike loading and
     * saving, it clears only this registro's own detalhe before firing PROCESS_RELEASED.
     */
    public boolean descarregaProcesso() {
        SysEscopoFormatado sysEscopo = (SysEscopoFormatado) getSysEscopo();
        if(!isRaizProcesso()) // só pode descarregar cabeças de processos
            return false;
        
        String query = "DECLARE @Erro INT \n"+
                       "BEGIN TRAN \n"+
                       "EXEC @Erro=dbo.GetSet"+getExtensao()+" "+getId()+", 'D' \n"+
                       "IF @Erro IS NULL OR @Erro<>0 ROLLBACK \n"+
                       "ELSE COMMIT TRAN";
    
        if(!Sql.executaSQL(getSysConexao(), query))
            return false;

        setAlterado(false);
        invalidaValoresGrade();
        sysEscopo.invalidaSysRegistrosFilhos();
        getSysDetalhe().invalidaSysDetalhe();
    
        SysEscopo.SysEscopoEvent sysEscopoEvent = new SysEscopo.SysEscopoEvent(sysEscopo, SysEscopo.SysEscopoEventType.PROCESS_RELEASED, this);
        sysEscopo.fireSysEscopoChangedAll(sysEscopoEvent);
        return true;
    }

    public boolean salvaProcesso() {
        SysEscopoFormatado sysEscopo = (SysEscopoFormatado) getSysEscopo();
        if(!sysEscopo.isRaizProcesso()) // só pode salvar cabeças de processos
           return false;

        String query = "DECLARE @Erro INT \n"+
                       "BEGIN TRAN \n"+
                       "EXEC @Erro=dbo.GetSet"+getExtensao()+" "+getParametrosGetSetSincronizacao(0)+" \n"+
                       "IF @Erro IS NULL OR @Erro<>0 ROLLBACK \n"+
                       "ELSE COMMIT TRAN";

        if(!Sql.executaSQL(getSysConexao(), query))
           return false;

        setAlterado(false);
        invalidaValoresGrade();
        sysEscopo.invalidaSysRegistrosFilhos();
        getSysDetalhe().invalidaSysDetalheAll();

        SysEscopo.SysEscopoEvent sysEscopoEvent = new SysEscopo.SysEscopoEvent(sysEscopo, SysEscopo.SysEscopoEventType.PROCESS_SAVED, this);
        sysEscopo.fireSysEscopoChangedAll(sysEscopoEvent);
        return true;
    }
    
    @Override
    public ISelectable[] getISelectableComponents() {
        // A registro has no selectable children.
        return null;
    }
    
    @Override
    public ISelectable getISelectableParent() {
        return sysEscopo;
    }
    
    /**
     * Ignored, since the parent is always the owning scope.
     */
    @Override
    public void setISelectableParent(ISelectable iSelectableParent) {
    
    } // parent is SysEscopo!

    @Override
    public void wasSelected() {
        // Selection goes through the scope so it can mark this registro as current.
        getSysEscopo().selectSysRegistro(this); // selecionando o sysescopo vou selecionar o campo correto no canto.
    }
    
    @Override
    public void wasUnSelected() {
    }
    
    /**
     * Only process roots are checked. An altered root, or one whose lock is held by the current
     * user, sets a close error message and refuses. With the false hint, a root whose lock was
     * never read counts as unloaded and can close without a query.
     */
    @Override
    public boolean canClose(ISelectable iSelectable) {
        if(!isRaizProcesso()) // só cabeças de processos são verificadas
            return true;
        
        if(isAlterado()) { // não pode fechar alterado!
            SelectionManager.setCloseError("O registro "+this+" não pode ser fechado porque está sendo alterado!");
            return false;
        }
        
        if(isCarregado(false) && getUsBloqID()==SysConexao.getUsuarioId(null)) { // se não está bloqueado && está carregado do servidor
            SelectionManager.setCloseError("O registro "+this+" não pode ser fechado porque está carregado!");
            return false;
        }
        
        return true;
    }
    
    @Override
    public void wasRequestClose(ISelectable iSelectable) {
    }
    
    /**
     * Ids that are not Comparable make every pair compare as equal. The raw cast means ids of
     * different types, e.g. Integer against String, throw ClassCastException.
     */
    @Override
    public int compareTo(SysRegistro sysRegistro) {
        if(! (id instanceof Comparable) )
            return 0;

        return ((Comparable)id).compareTo((Comparable)sysRegistro.getId());
    }
}
