/*
 * Represents one row of a table inside a scope: its id, name, cached grid values and display
 * style, plus a link to a parent row. The root of the parent chain owns the changed flag and the
 * lock user id, and child rows read and write both through the root. Grid values load lazily
 * through the scope's updateSysRegistro and are dropped by the invalidation methods, which also
 * reset the lock id and fire scope events. The process methods (load, release, save, advance,
 * recalculate, delete) build SQL batches around stored procedures named after the table extension.
 * They run these on the table's connection, then reset flags, invalidate details and notify
 * listeners.
 */
package com.quadelor.sys.valor;

import com.quadelor.ISelectable;
import com.quadelor.Nulls;
import com.quadelor.SelectionManager;
import com.quadelor.sys.SysConexao;
import com.quadelor.sys.campo.SysCampoFormatado;
import com.quadelor.sys.detalhe.SysDetalhe;
import com.quadelor.sys.detalhe.SysDetalheFormatado;
import com.quadelor.sys.escopo.SysEscopo;
import com.quadelor.sys.escopo.SysEscopoFormatado;
import com.quadelor.sys.tabela.SysTabela;
import com.quadelor.sys.tabela.SysTabelaFormatada;

import java.awt.Color;
import java.awt.HeadlessException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Equality is identity, or goes through a SysRegistroVisivel wrapper, while ordering is by id, so
 * two distinct records with equal ids compare as 0 but are not equal.
 */
public class SysRegistro implements ISelectable, Comparable<SysRegistro> {
	
	private SysEscopo sysEscopo;
    /**
     * Starts at -1 until setValoresGrade assigns a real id; getAlias and compareTo use whatever
     * value is present.
     */
    private Comparable<?> id = -1;
	private String nome;
	private String alias;
	private Color backgroundColor;
	private int styleFont, ordem;
	
	private SysTabela sysTabela;
	/**
	 * Null parent makes this record the root that getSysRegistroRaiz returns and that holds the
	 * shared flag and lock id.
	 */
	private SysRegistro sysRegistroPai;
	private Comparable<?> paiId;
	
	/**
	 * Only the root's copy is read or written, through getSysRegistroRaiz; on child records this
	 * field stays unused.
	 */
	private boolean alterado;
	/**
	 * -1 means "not loaded yet". setUsBloqID and invalidaUsBloqId only ever write the root's
	 * field, so on a child record it stays -1.
	 */
	private int usBloqId = -1;

	/**
	 * Null means invalidated; getValoresGrade then calls update() to refill it.
	 */
	protected ArrayList<Object> valoresGrade;
	
	public SysRegistro(SysEscopo sysEscopo, SysTabela sysTabela) {
		// Builds a root record with no parent and no parent id.
		this(sysEscopo, sysTabela, null, null);
	}
	
	public SysRegistro(SysEscopo sysEscopo, SysTabela sysTabela, SysRegistro sysRegistroPai, Comparable<?> paiId) {
		super();
		
		// A null scope or table is rejected with HeadlessException, so every other method can
		// dereference both without checks.
		if (sysEscopo == null) {
			throw new HeadlessException("O parâmetro sysEscopo está nulo");
		}
		this.sysEscopo = sysEscopo;
		
		if (sysTabela == null) {
			throw new HeadlessException("O parâmetro sysTabela está nulo");
		}
		this.sysTabela = sysTabela;
		
		this.sysRegistroPai = sysRegistroPai;
		this.paiId = paiId;
	}
	
	public boolean update() {
		// getValoresGrade relies on this call to refill the cache after invalidation; the result
		// is whatever the scope reports.
		return sysEscopo.updateSysRegistro(this);
	}
	
	public SysEscopo getSysEscopo() {
		return sysEscopo;
	}
	
	public SysDetalheFormatado getSysDetalhe() {
		// The cast throws ClassCastException when the scope is a plain SysEscopo.
		SysEscopoFormatado sysEscopoFormatado = (SysEscopoFormatado) getSysEscopo();
		return sysEscopoFormatado.getSysDetalhe();
	}
	
	public Comparable<?> getId() {
		return id;
	}
	
	public String getNome() {
		return nome;
	}
	
	public String getAlias() {
		// Chooses between alias and nome through Nulls.isNull. For id 7 and name Ana the result is
		// [7] "Ana"; with an empty or null name it is just [7].
		String nomeRegistro = Nulls.isNull(alias, nome);
		if ((nomeRegistro == null) || nomeRegistro.isEmpty()) {
			return "[" + id + "]";
		} else {
			return ("[" + id + "] \"" + nomeRegistro + "\"");
		}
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
	
	public int getCfopId() {
		// Plain tables have no CFOP id, so 0 is returned.
		if (!(getSysTabela() instanceof SysTabelaFormatada)) {
			return 0;
		}
		
		SysTabelaFormatada sysTabela = (SysTabelaFormatada) getSysTabela();
		return sysTabela.getTabelaCfopId();
	}
	
	public String getExtensao() {		
		if (!(getSysTabela() instanceof SysTabelaFormatada)) {
			return "";
		}
		
		SysTabelaFormatada sysTabela = (SysTabelaFormatada) getSysTabela();
		return sysTabela.getExtensao();
	}
	
	public int getCfopFaseId() {
		// Only process roots have a phase. Without a loaded detail the column is read straight
		// from Processos by id, so the id must be an Integer.
		if (!isRaizProcesso()) {
			return 0;
		}
		
		SysDetalheFormatado sysDetalhe = getSysDetalhe();
		if (sysDetalhe == null) {			
			return getSysConexao().readInt("ProcCFOPsFaseID", "Processos", 0, (Integer) getId());
		} else {
			SysValor sysValor = sysDetalhe.getSysValor("ProcCFOPsFaseID", true);
			sysValor.getValor();
			// The cast to int requires the stored value to be a non-null Integer.
			return (int) sysValor.getValor();
		}
	}
	
	//Isto é um processo?
	public boolean isRaizProcesso() {
		if (!(getSysTabela() instanceof SysTabelaFormatada)) {
			return false;
		}
		
		SysTabelaFormatada sysTabela = (SysTabelaFormatada) getSysTabela();
		return sysTabela.isRaizProcesso();
	}
	
	//Isto participa de um processo?
	public boolean isRegistroProcesso() {
		if (!(getSysTabela() instanceof SysTabelaFormatada)) {
			return false;
		}
		
		SysTabelaFormatada sysTabela = (SysTabelaFormatada) getSysTabela();
		return sysTabela.isTabelaProcesso();
	}
	
	public SysRegistro getSysRegistroPai() {
		return sysRegistroPai;
	}
	
	public Comparable<?> getPaiId() {
		return paiId;
	}
	
	/**
	 * Gathers every record of every child scope. The HashSet merges entries by the identity-based
	 * equals and hashCode, and the set is empty for non-formatted scopes.
	 */
	public Set<SysRegistro> getSysRegistroFilhos() {
		Set<SysRegistro> sysRegistroFilhos = new HashSet<SysRegistro>(); 
		
		if (!(getSysEscopo() instanceof SysEscopoFormatado)) {
			return sysRegistroFilhos;
		}
		
		SysEscopoFormatado sysEscopo = (SysEscopoFormatado) getSysEscopo();
		Set<SysEscopoFormatado> sysEscopoFilhos = sysEscopo.getSysEscopoFilhos();
		for (SysEscopoFormatado sysEscopoI : sysEscopoFilhos) {
			sysRegistroFilhos.addAll(sysEscopoI.getSysRegistrosTodos());
		}
		
		return sysRegistroFilhos;
	}
	
	public SysRegistro getSysRegistroRaiz() {
		// Recursion climbs parents until one has no parent; a root returns itself.
		if (sysRegistroPai == null) {
			return this;
		} else {
			return sysRegistroPai.getSysRegistroRaiz();
		}
	}
	
	public SysRegistro getSysRegistroAncestor(String sysTabelaNomeSingular) {
		// Walks upward comparing singular table names case-insensitively. An Item record whose
		// parent's table is singular Pedido returns that parent for "pedido", and null is returned
		// when no ancestor matches.
		if (getSysTabela().getNomeSingular().equalsIgnoreCase(sysTabelaNomeSingular)) {
			return this;
		}
		
		SysRegistro sysRegistroPai = getSysRegistroPai();
		if (sysRegistroPai == null) {
			return null;
		}
		
		return sysRegistroPai.getSysRegistroAncestor(sysTabelaNomeSingular);
	}
	
	public boolean canLeaveFromSysRegistro() {
		// Non-process rows can always be left. Rows locked by another user can be left too,
		// because they are not being edited here.
		if (!isRaizProcesso()) {
			return true;
		}

		// This call loads the lock id when needed, so the isCarregado(false) check below sees a
		// loaded value on a root.
		if (getUsBloqID() != getSysConexao().getUsuarioId()) {
			return true;
		}
		
		if (isCarregado(false)) {
			return false;
		}

		if (isAlterado()) {
			return false;
		}

		return true;
	}
	
    public String getFrom() {
    	SysTabela sysTabela = getSysTabela();
    	if (sysTabela instanceof SysTabelaFormatada) {
    		// Formatted tables pick their FROM clause by load state; isCarregado(null) may trigger
    		// a lock-id read.
    		return ((SysTabelaFormatada)sysTabela).getFrom(isCarregado(null));
    	}
    	
    	return getSysTabela().getFrom();
    }
    
    public boolean isCarregado() {
    	return isCarregado(null);
    }
    
    /**
     * A non-null argument is returned as is while this record's own lock field is -1, which avoids
     * a query. On child records that field is always -1, so the argument always wins. Otherwise
     * the row counts as loaded when the lock id is positive.
     */
    public boolean isCarregado(Boolean isCarregado) {
    	if ((usBloqId == -1) && (isCarregado != null)) {
    		return isCarregado;
    	} else {
    		if (getUsBloqID() > 0)
    			return true;
    		else
    			return false;
    	}
    }
    
    public boolean isAlterado() {
    	SysRegistro sysRegistroRaiz = getSysRegistroRaiz();
    	return sysRegistroRaiz.alterado;
    }
    
    public void setAlterado(boolean alterado) {
    	// The root is never null, because getSysRegistroRaiz returns at least this record.
    	SysRegistro sysRegistroRaiz = getSysRegistroRaiz();
    	if (sysRegistroRaiz == null) {
    		return;
    	}
    	sysRegistroRaiz.alterado = alterado;
    	// Changing the flag also drops this record's grid values and lock id, so both are reread
    	// on next access.
    	invalidaValoresGrade();
    }
    
    public boolean isBloqueado() {
    	// A lock id differing from the current user blocks the row. For example, lock 0 with user
    	// 5 is blocked, while lock 5 with user 5 is not.
    	SysRegistro sysRegistroRaiz = getSysRegistroRaiz();
    	if (!sysRegistroRaiz.isRaizProcesso()) {
    		return false;
    	}
    	
    	if (sysRegistroRaiz.getUsBloqID() != getSysConexao().getUsuarioId()) {
    		return true;
    	} else {
    		return false;
    	}
    }
    
	public void select() {
		SysEscopo sysEscopo = getSysEscopo();
		sysEscopo.selectSysRegistro(this);
	}
	
	public boolean setValor(SysCampoFormatado sysCampo, Object valor) {
		// Creates a fresh SysValor bound to this record, sets its auxiliary value and returns the
		// save result.
		SysValor sysValor = sysCampo.criaSysValor(this);
		sysValor.updateValorAux(valor);
		return sysValor.saveValorAux();
	}
	
	public void invalidaUsBloqId() {
		// Only rows of process tables carry a lock; the reset climbs to the root and sets -1 so
		// the next getUsBloqID rereads it.
		if (!isRegistroProcesso()) {
			return;
		}
		
		SysRegistro sysRegistroPai = getSysRegistroPai();
		if (sysRegistroPai != null) {
			sysRegistroPai.invalidaUsBloqId();
		} else {
			usBloqId = -1;
		}
	}
	
	public void setUsBloqID(Integer usBloqId) {
    	SysRegistro sysRegistroPai = getSysRegistroPai();     
        if (sysRegistroPai != null) {
        	sysRegistroPai.setUsBloqID(usBloqId);
        } else {
        	// Stores the value through Nulls.isNull with default 0, so a null argument does not
        	// leave the field at -1.
        	this.usBloqId = Nulls.isNull(usBloqId, 0);
        }
    }
    
    public int getUsBloqID() {
    	return getUsBloqID(-1);
    }
    
    /**
     * The argument is a fallback returned instead of querying when the lock is unloaded; -1 means
     * "query now". getUsBloqID(5) on an unloaded root returns 5 without touching the database.
     */
    public int getUsBloqID(int usBloqId) {
    	if (getSysRegistroPai() != null) {
    		return getSysRegistroRaiz().getUsBloqID(usBloqId);
    	}
    	
    	if (this.usBloqId == -1) {
    		if (usBloqId != -1) {
    			return usBloqId;
    		}
    		// loadUsBloqID does nothing for non-process roots, leaving -1 to be returned.
    		loadUsBloqID();
    	}
    	
    	return this.usBloqId;
    }
    
    public void loadUsBloqID() {
    	if (!isRaizProcesso()) {
    		return;
    	}
    	    	
    	// Reads UsBloqID from Processos for this id, cast to Integer, with default 0.
    	setUsBloqID(getSysConexao().readInt("UsBloqID", "Processos", 0, (Integer) getId()));
    }
    
	public void invalidaValoresGradeAll() {
		// Does nothing while the scope reports it is updating; otherwise clears the root and,
		// recursively, every descendant.
		if (sysEscopo.getAtualizando()) {
			return;
		}
    	
    	SysRegistro sysRegistroRaiz = getSysRegistroRaiz();
		sysRegistroRaiz.invalidaValoresGrade();
		sysRegistroRaiz.invalidaValoresGradeFilhos();
    }
	
	public void invalidaValoresGradeFilhos() {
		// Depth-first: each child is cleared before its own children, which are found through
		// child scopes.
		for(SysRegistro sysRegistro: getSysRegistroFilhos()) {
			sysRegistro.invalidaValoresGrade();
			sysRegistro.invalidaValoresGradeFilhos();
		}
    }
    
    public void invalidaValoresGrade() {
    	// Order matters: lock and cache are cleared before listeners receive
    	// SYSREGISTRO_INVALIDATED, so handlers see fresh state when they reread.
    	invalidaUsBloqId();
    	setValoresGrade(null);
		
		SysEscopo.SysEscopoEvent sysEscopoEvent = new SysEscopo.SysEscopoEvent(sysEscopo, SysEscopo.SysEscopoEventType.SYSREGISTRO_INVALIDATED, this);
		
		// Formatted scopes broadcast with fireSysEscopoChangedAll; plain scopes notify only their
		// own listeners.
		if (sysEscopo instanceof SysEscopoFormatado) {
			((SysEscopoFormatado) sysEscopo).fireSysEscopoChangedAll(sysEscopoEvent);
		} else {
			sysEscopo.fireSysEscopoChanged(sysEscopoEvent);
		}
    }
       
    public void setValoresGrade(ArrayList<Object> valoresGrade) {
    	// Keeps the current id and name and replaces only the values.
    	setValoresGrade(id, nome, valoresGrade);
    }
       
    public void setValoresGrade(Comparable<?> id, String nome, ArrayList<Object> valoresGrade) {
    	this.valoresGrade = valoresGrade;
    	this.id = id;
    	this.nome = nome;
    }   
    
	public void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	
	public Color getBackgroundColor() {
		return backgroundColor;
	}
	
	public void setStyleFont(int styleFont) {
		this.styleFont = styleFont;
	}
	
	public int getStyleFont() {
		return styleFont;
	}
	
	public void setOrdem(int ordem) {
		this.ordem = ordem;
	}
	
	public int getOrdem() {
		return ordem;
	}
	
    /**
     * Lazy load; the result can still be null if update() did not fill the cache.
     */
    public ArrayList<Object> getValoresGrade() {
    	if (valoresGrade == null) {
    		update();
    	}
    	
    	return valoresGrade;
    }
    
    public Object getValorGrade(String nomeColuna) {
    	SysEscopo sysEscopo = getSysEscopo();
    	if (sysEscopo == null) {
    		return null;
    	}
    	
    	// Returns null for a column unknown to the scope (negative index). Otherwise the value is
    	// taken by position, so the list must have at least col+1 entries.
    	int col = sysEscopo.getCol(nomeColuna);
    	if (col < 0) {
    		return null;
    	}
    	
    	ArrayList<Object> valoresGrade = getValoresGrade();
    	if (valoresGrade == null) {
    		return null;
    	}
    	
    	return valoresGrade.get(col);
    }
    
	@Override
	public String toString() {
		return "SysRegistro[" + getSysTabela() + ", " + id + " \"" + nome + "\"]";
	}

	/**
	 * Loads, in one SELECT by primary key, every incomplete value whose field belongs to this same
	 * table instance. For fields A (complete), B, C (another table) and D it selects "B, D" and
	 * assigns results to B and D in that order.
	 */
	public ArrayList<SysValor> loadSysValores(ArrayList<SysValor> sysValores) {
		// The cast requires a formatted table.
		SysTabelaFormatada sysTabela = (SysTabelaFormatada) getSysTabela();
		String expressoes = "";
		
		ArrayList<SysValor> sysValoresLoaded = new ArrayList<SysValor>(sysValores.size());
		
		int i = 0;
		for (SysValor sysValor: sysValores) {
			if (sysValor.isComplete()) {
				continue;
			}
			
			SysCampoFormatado sysCampo = sysValor.getSysCampo();
			if (sysCampo.getSysTabela() != sysTabela) {
				continue;
			}
			
			if (i > 0) {
				expressoes += ", ";
			}
			expressoes += sysCampo.getNome();
			
			sysValoresLoaded.add(sysValor);
			
			i++;			
		}
		if (i == 0) {
			// Null, not an empty list, signals that nothing needed loading; null is also returned
			// when no row comes back.
			return null;
		}
		
		String query = 
			"SELECT " + expressoes + " \n" +
			"  FROM " + sysTabela.getFrom(isCarregado()) + "\n" +
			"  WHERE " + sysTabela.getNomePriKey() + "=? ";
			
		Object[] valores = getSysConexao().readRegistroUnicoToArray(query, new Object[] {getId()});
		if (valores == null) {
			return null;
		}
		// Results are matched to values by position, which relies on the column order built above.
		for (int j = 0; j < valores.length; j++) {
			SysValor sysValorLoaded = sysValoresLoaded.get(j);
			Object valor = valores[j];
			
			sysValorLoaded.sysRegistro = this;
			sysValorLoaded.setValorAux(valor);
			
			// Marking complete and saved stops a later call from selecting these values again.
			sysValorLoaded.complete = true;
			sysValorLoaded.saved = true;
		}
		
		return sysValoresLoaded;
	}
	
    public boolean avancaProcesso() {
    	// A non-root row forwards the request to its root, yet still returns false to its caller.
    	if (!isRegistroProcesso()) {
    		return false;
    	}
    	
    	if (!isRaizProcesso()) {
    		getSysRegistroRaiz().avancaProcesso();
    		return false;
    	}
    	
    	// The row must be loaded, which may query the lock id.
    	if (!isCarregado()) {
    		return false;
    	}
    	
		int sysRegistroId = (Integer) getId();
		SysTabelaFormatada sysTabelaFormatada = (SysTabelaFormatada) sysTabela;
		SysCampoFormatado sysCampoCfopsFaseId = sysTabelaFormatada.getSysCampo("ProcCFOPsFaseID");		
		
		// The calculation runs with mode 'R' only when the phase in Processos equals the one in
		// the Processos<extension>Clc table.
		String query =
			"DECLARE @Erro INT \n" +
			"DECLARE @CFOPsFaseID INT \n" +
			"DECLARE @CFOPsFaseOldID INT \n" +
			"SELECT @CFOPsFaseOldID = ProcCFOPsFaseID FROM Processos WHERE Processo_ID=" + sysRegistroId + " \n" +
			"SELECT @CFOPsFaseID = ProcCFOPsFaseID FROM Processos" + getExtensao() + "Clc WHERE Processo_ID=" + sysRegistroId + " \n" +
			"IF @CFOPsFaseID = @CFOPsFaseOldID \n" +
			"\tEXEC @Erro=dbo.Calc" + getExtensao() +
					" @ProcessoID=" + sysRegistroId + 
					", @CampoID=" + sysCampoCfopsFaseId.getCampoId() +
					", @Modo='R'" +
					", @Valor=NULL";
		if (!getSysConexao().executaSQL(query)) {
			return false;
		}
		
		// On success the row is flagged as changed and every detail view is invalidated.
		setAlterado(true);
		getSysDetalhe().invalidaSysDetalheAll();
		
		return true;	
    }
    
	public boolean recalculaSysRegistro() {
		return recalculaSysRegistro(null);
	}
	
    /**
     * A null field means the primary-key field, chosen in getComandoRecalculaCampo. The method
     * refuses blocked rows and non-formatted scopes.
     */
    public boolean recalculaSysRegistro(SysCampoFormatado sysCampo) {
    	SysEscopo sysEscopo = getSysEscopo();
    	if (sysEscopo == null) {
    		return false;
    	}
    	
    	if (isBloqueado()) {
    		return false;
    	}
    	
    	if (!(sysEscopo instanceof SysEscopoFormatado)) {
    		return false;
    	}
    	
    	SysConexao sysConexao = getSysConexao();
		
		// Autocommit is switched off so that the command is either committed or rolled back
		// explicitly below.
		if (!sysConexao.setAutoCommitOff()) {
			return false;
		}   		
    	
		String comando = getComandoRecalculaCampo(sysCampo);		
		
    	if (!sysConexao.executaSQL(comando)) {
    		sysConexao.rollbackStatements();
    		return false;
    	}
    	sysConexao.commitStatements();
    	
    	setAlterado(true);
    	
    	SysEscopoFormatado sysEscopoFormatado = (SysEscopoFormatado) getSysEscopo();
    	SysDetalheFormatado sysDetalhe = sysEscopoFormatado.getSysDetalhe();
    	sysDetalhe.invalidaSysDetalheAll();
    	// After commit, listeners receive SYSVALOR_SAVED for this record.
    	SysDetalhe.SysDetalheEvent sysDetalheEvent = new SysDetalhe.SysDetalheEvent(sysDetalhe, SysDetalhe.SysDetalheEventType.SYSVALOR_SAVED, this);
    	sysDetalhe.fireSysDetalheChangedAll(sysDetalheEvent);    	
    	
		return true;       
    }
    
    public String getComandoRecalculaRegistro() {
    	return getComandoRecalculaCampo(null);
    }
    
    /**
     * Process tables call dbo.Calc<extension> directly. Other tables first check that an object
     * named Calc<table name> exists, then run the table's getNomeCalc procedure. Both use mode
     * 'D'.
     */
    public String getComandoRecalculaCampo(SysCampoFormatado sysCampo) {
		SysTabelaFormatada sysTabela = (SysTabelaFormatada) getSysTabela();
    	if (sysCampo == null) {
    		sysCampo = sysTabela.getSysCampoPriKey();
    	}
    	
    	String nomeCalc = sysTabela.getNomeCalc();
    	
    	String query = null;
    	if (sysTabela.isTabelaProcesso()) {
			query =
				"EXEC dbo.Calc" + getExtensao() + " " +
				getParametrosCalc('D', sysCampo.getCampoId(), null);
    	} else {
    		query =
    			"IF EXISTS(SELECT * FROM SysObjects WHERE Name='Calc" + sysTabela.getSysTabelaNome() + "') \n" +
    			"  EXEC dbo." + nomeCalc + " " +
				getParametrosCalc('D', sysCampo.getCampoId(), null);
    	}
    	    	
    	return query;       
    }
	
	private String getParametrosGetSetSincronizacao(int usuarioId) {
		if (!isRegistroProcesso()) {
			return null;
		}
		
		if (!isRaizProcesso()) {
			SysRegistro sysRegistroRaiz = getSysRegistroRaiz();
			return sysRegistroRaiz.getParametrosGetSetSincronizacao(usuarioId);
		}
		
		SysTabelaFormatada sysTabela = (SysTabelaFormatada) getSysTabela();		
		ArrayList<String> parametrosGetSet = sysTabela.getParametrosGetSet();
		
		String parametros = "";
		for (String parametroGetSet: parametrosGetSet) {
			String parametro = "";
			
			if (parametroGetSet.equalsIgnoreCase("@ProcessoID")) {
				parametro = parametroGetSet + " = " + getId();
			} else if (parametroGetSet.equalsIgnoreCase("@Modo")) {
				parametro = parametroGetSet + " = 'S'";
			} else if (parametroGetSet.equalsIgnoreCase("@UsuarioID")) {
				if (usuarioId == 0) {
					parametro = parametroGetSet + "=NULL";
				} else {
					parametro = parametroGetSet + "=" + usuarioId;
				}
			}
			
			if (parametro.isEmpty()) {
				continue;
			}
			
			if (!parametros.isEmpty()) {
				parametros += ", ";
			}				
			parametros += parametro;						
		}
		
		return parametros;
	}
	
	private String getParametrosGetSetExclusao(int usuarioId) {
		SysTabelaFormatada sysTabela = (SysTabelaFormatada) getSysTabela();
		
		SysTabelaFormatada sysTabelaRaizProcesso = sysTabela.getSysTabelaRaizProcesso();
		ArrayList<String> parametrosGetSet = sysTabelaRaizProcesso.getParametrosGetSet();
		
		String parametros = "";
		for (String parametroGetSet: parametrosGetSet) {
			String parametro = "";
			String nomeSingularParametro = parametroGetSet.substring(1, parametroGetSet.length() - 2);
			
			if (parametroGetSet.equalsIgnoreCase("@Modo")) {
				parametro = parametroGetSet + "='E'";				
			} else if (parametroGetSet.equalsIgnoreCase("@UsuarioID")) {
				if (usuarioId == 0) {
					parametro = parametroGetSet + "=NULL";
				} else {
					parametro = parametroGetSet + "=" + usuarioId;
				}
			} else if (sysTabela.isAnexa(nomeSingularParametro + "s")) {
				parametro = parametroGetSet + "=NULL";				
			} else {				
				SysRegistro sysRegistroParametro = getSysRegistroAncestor(nomeSingularParametro);
				if (sysRegistroParametro != null) {
					parametro = parametroGetSet + "=" + sysRegistroParametro.getId();
				}
			}
			
			if (parametro.isEmpty()) {
				continue;
			}
			
			if (!parametros.isEmpty()) {
				parametros += ", ";
			}				
			parametros += parametro;						
		}
		
		return parametros;
	}
	
	
	public String getParametrosCalc(char modo, int campoId, String sysRegistroId) {
		SysTabelaFormatada sysTabela = (SysTabelaFormatada) getSysTabela();
		
		SysTabelaFormatada sysTabelaRaizProcesso = sysTabela.getSysTabelaRaizProcesso();
		ArrayList<String> parametrosCalc = sysTabelaRaizProcesso.getParametrosCalc();
		
		String parametros = "";
		for (String parametroCalc: parametrosCalc) {
			String parametro = "";
			if (parametroCalc.equalsIgnoreCase("@CampoID")) {
				parametro = parametroCalc + " = " + campoId;
			} else if (parametroCalc.equalsIgnoreCase("@Modo")) {
				parametro = parametroCalc + " = '" + modo + "'";
			} else if (parametroCalc.equalsIgnoreCase("@Valor")) {
				if (modo != 'D') {
					parametro = parametroCalc + " = @Valor";
				}				
			} else {				
				String sysTabelaNomeSingular = parametroCalc.substring(1, parametroCalc.length() - 2);
				SysRegistro sysRegistroParametro = getSysRegistroAncestor(sysTabelaNomeSingular);
				String sysRegistroParametroStr = "NULL";
				// When the matching ancestor is this record, a given sysRegistroId replaces its
				// id.
				if (sysRegistroParametro == this && sysRegistroId != null) {
					sysRegistroParametroStr = "" + sysRegistroId; 
				} else if (sysRegistroParametro != null) {
					sysRegistroParametroStr = "" + sysRegistroParametro.getId(); 
				}
				parametro = parametroCalc + "=" + sysRegistroParametroStr;					
			}
			
			if (parametro.isEmpty()) {
				continue;
			}				
			
			if (!parametros.isEmpty()) {
				parametros += ", ";
			}				
			parametros += parametro;
					
		}		
		
		return parametros;
	}
	
	public boolean excluiSysRegistroFromDb() {
		SysTabela sysTabela = getSysTabela();
		String priKey = sysTabela.getNomePriKey();
		String nomeTabela = sysTabela.getSysTabelaNome();
    	String extensao = getExtensao();
		return excluiSysRegistroFromDb(priKey, nomeTabela, extensao);
	}
	
	public boolean excluiSysRegistroFromDb(String priKey, String nomeTabela, String extensao) {
		// The id must be an Integer, or the cast throws.
		int id = (Integer) getId();
		String query;
		
		SysTabela sysTabela = getSysTabela();
		SysTabelaFormatada sysTabelaFormatada = null;
		if (sysTabela instanceof SysTabelaFormatada) {
			sysTabelaFormatada = (SysTabelaFormatada) sysTabela;
		}			
		// Process roots first call GetSet with mode 'D', then the exclusion call, all in one
		// transaction that is rolled back when the error is null or nonzero.
		if ((sysTabelaFormatada != null) && sysTabelaFormatada.isRaizProcesso()) {
			query = 
				"DECLARE @ProcessoID INT \n" +
				"DECLARE @Erro INT \n" +
				"BEGIN TRAN \n" +
				"EXEC @Erro=dbo.GetSet" + extensao + " @ProcessoID=" + id + ", @Modo='D' \n" + 
				"SET @Erro=NULL \n" +
				"EXEC @Erro=dbo.GetSet" + extensao + " " + getParametrosGetSetExclusao(0) + " \n" +
				"IF @Erro IS NULL OR @Erro<>0 ROLLBACK \n" +
				"ELSE COMMIT TRAN";											
		} else if ((sysTabelaFormatada != null) && sysTabelaFormatada.isAnexaProcesso()) {
			
			// Rows attached to a process can only be deleted while the process is loaded.
			if (!isCarregado()) {
				return false;
			}
			
			query =
				"DECLARE @Erro INT \n" +
				"BEGIN TRAN \n" +
				"EXEC @Erro=dbo.GetSet" + extensao + " " + getParametrosGetSetExclusao(0) + " \n" +
				"IF @Erro IS NULL OR @Erro<>0 ROLLBACK \n" +
				"ELSE COMMIT TRAN";						
		} else {		
			// Plain tables use a direct DELETE by primary key, rolled back when @@Error is
			// nonzero.
			query = 
				"SET NOCOUNT ON \n" +
				"BEGIN TRAN \n" +
				"DELETE FROM " + nomeTabela + " WHERE " + priKey + "=" + id + " \n" +
				"IF @@Error<>0 ROLLBACK \n" +
				"ELSE COMMIT TRAN";
		}
		
    	if (!getSysConexao().executaSQL(query)) {
    		return false;
    	}
    	
    	return true;
    }
    
    public boolean carregaProcesso() {
    	if (getSysTabela() == null) {
    		return false;
    	}
    	
    	if (!(getSysTabela() instanceof SysTabelaFormatada)) {
    		return false;
    	}
    	
    	SysTabelaFormatada sysTabela = (SysTabelaFormatada) getSysTabela();
    	
    	// Only process roots of formatted tables can be loaded.
    	if (!sysTabela.isRaizProcesso()) {
    		return false;
    	}
    	
    	SysEscopoFormatado sysEscopo = (SysEscopoFormatado) getSysEscopo();
		
		String query =
			"DECLARE @Erro INT \n" +
			"BEGIN TRAN \n" +
			"EXEC @Erro=dbo.GetSet" + getExtensao() + " " + getId() + " \n" +
			"IF @Erro IS NULL OR @Erro<>0 ROLLBACK \n" +
			"ELSE COMMIT TRAN";
		
    	if (!getSysConexao().executaSQL(query)) {
    		return false;
    	}
    	
    	// Clearing the flag also resets the lock id through invalidaValoresGrade, so the new lock
    	// is reread after loading.
    	setAlterado(false);    	
    	sysEscopo.invalidaSysRegistrosFilhos();
    	getSysDetalhe().invalidaSysDetalheAll();
    	
		SysEscopo.SysEscopoEvent sysEscopoEvent = new SysEscopo.SysEscopoEvent(sysEscopo, SysEscopo.SysEscopoEventType.PROCESS_LOADED, this);
    	// Listeners receive PROCESS_LOADED only after caches are cleared.
    	sysEscopo.fireSysEscopoChangedAll(sysEscopoEvent);
    	
    	return true;
    }
    
    public boolean descarregaProcesso() {
    	// The scope is cast before any check, so a plain scope throws ClassCastException here.
    	SysEscopoFormatado sysEscopo = (SysEscopoFormatado) getSysEscopo();
    	if (!isRaizProcesso()) {
    		return false;
    	}
    	
		String query =
			"DECLARE @Erro INT \n" +
			"BEGIN TRAN \n" +
			"EXEC @Erro=dbo.GetSet" + getExtensao() + " " + getId() + ", 'D' \n" +
			"IF @Erro IS NULL OR @Erro<>0 ROLLBACK \n" +
			"ELSE COMMIT TRAN";			
		
    	if (!getSysConexao().executaSQL(query)) {
    		return false;
    	}
    	
    	setAlterado(false);
    	sysEscopo.invalidaSysRegistrosFilhos();
    	// Unlike loading and saving, only this detail is invalidated, not all of them.
    	getSysDetalhe().invalidaSysDetalhe();
    	
		SysEscopo.SysEscopoEvent sysEscopoEvent = new SysEscopo.SysEscopoEvent(sysEscopo, SysEscopo.SysEscopoEventType.PROCESS_RELEASED, this);
    	sysEscopo.fireSysEscopoChangedAll(sysEscopoEvent);
    	
    	return true;
    }
    
    public boolean salvaProcesso() {
    	SysEscopoFormatado sysEscopo = (SysEscopoFormatado) getSysEscopo();
		// The check uses the scope's process-root flag, not the table's.
		if (!sysEscopo.isRaizProcesso()) {
    		return false;
    	}		
    	
		SysConexao sysConexao = getSysConexao();

		if (!sysConexao.setAutoCommitOff()) {			
			return false;
		}  		
		
    	// Autocommit is off, so a failed command is rolled back and a successful one committed
    	// before state is reset and PROCESS_SAVED is fired.
    	String comando = "EXEC dbo.GetSet" + getExtensao() + " " + getParametrosGetSetSincronizacao(0);
    	if (!sysConexao.executaSQL(comando)) {
    		sysConexao.rollbackStatements();
    		return false;
    	}
    	sysConexao.commitStatements();
    	
    	setAlterado(false);    	
    	sysEscopo.invalidaSysRegistrosFilhos();
    	getSysDetalhe().invalidaSysDetalheAll();
    	
		SysEscopo.SysEscopoEvent sysEscopoEvent = new SysEscopo.SysEscopoEvent(sysEscopo, SysEscopo.SysEscopoEventType.PROCESS_SAVED, this);
    	sysEscopo.fireSysEscopoChangedAll(sysEscopoEvent);
    	
    	return true;
    }
    
	@Override
	public ISelectable[] getISelectableComponents() {
		// A record has no selectable children.
		return null;
	}
	
	@Override
	public ISelectable getISelectableParent() {
		return sysEscopo;
	}
	
	@Override
	public void setISelectableParent(ISelectable iSelectableParent) {
		//Não faz nada
	}
	
	@Override
	public void wasSelected() {
		// Same effect as select().
		getSysEscopo().selectSysRegistro(this);
	}
	
	@Override
	public void wasUnSelected() {
		//Não faz nada
	}

	@Override
	public boolean canClose(ISelectable iSelectable) {
		// Non-process rows always close. Process roots refuse while changed or while loaded by the
		// current user, and record the reason with SelectionManager.
		if (!isRaizProcesso()) {
			return true;
		}
		
		if (isAlterado()) {
			SelectionManager.setCloseError("O registro " + this + " não pode ser fechado porque está sendo alterado!");
			return false;
		}
		
		if (isCarregado(false) && (getUsBloqID() == getSysConexao().getUsuarioId())) {
			SelectionManager.setCloseError("O registro " + this + " não pode ser fechado porque está carregado!");
			return false;
		}

		return true;
	}

	@Override
	public void wasRequestClose(ISelectable iSelectable) {
	}

	@Override
	public int compareTo(SysRegistro sysRegistro) {
		// Since id is declared Comparable, this is false only for a null id, which then compares
		// as 0. Ids of different types can throw ClassCastException.
		if (!(id instanceof Comparable)) {
			return 0;
		}
		
		return ((Comparable) id).compareTo(sysRegistro.getId());		
	}
	
	@Override
	public boolean equals(Object object) {
		if (object == null) {
			return false;
		}
		
		// Distinct records are never equal even with the same id, which matches the inherited
		// identity hashCode.
		if (object instanceof SysRegistro) {
			if (this == (SysRegistro) object) {
				return true;
			} else {
				return false;
			}
		} else if (object instanceof SysEscopo.SysRegistroVisivel) {
			SysEscopo.SysRegistroVisivel sysRegistroVisivel = (SysEscopo.SysRegistroVisivel) object;
			return equals(sysRegistroVisivel.getSysRegistro());
		} else {
			return false;
		}
	}
}
