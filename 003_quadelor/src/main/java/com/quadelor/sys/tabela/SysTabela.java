/*
 * Describes a database table as the parts of an SQL query: name, alias, select list, from, where
 * and order-by clauses, plus a help text and a stored search column and term. Both constructors go
 * through init, which fills in the connection, alias and select defaults. Every name derived from
 * the table (singular, key column, variable, reference) comes from getNomeSingular. The inner
 * SysLigacao class describes a link to a field of another table, builds display labels for it, and
 * sorts links by those labels. The ISelectable methods do nothing or return fixed values.
 */
package com.quadelor.sys.tabela;

import com.quadelor.ISelectable;
import com.quadelor.Nulls;
import com.quadelor.UtilString;
import com.quadelor.sys.SysConexao;
import com.quadelor.sys.campo.SysCampoFormatado;

import java.awt.HeadlessException;

public class SysTabela implements ISelectable 
{
	private static final long serialVersionUID = 1L;

	protected SysConexao sysConexao;
	
	protected String sysTabelaNome;
	
	protected String alias;
	protected String select;
	protected String from;
	protected String where;
	protected String orderBy;
	
	protected String ajuda;
	
	/**
	 * Only stored and returned here; the column defaults to 0 and the term to null until the
	 * setters run.
	 */
	protected int colunaBuscaValor;
	protected String termoBuscaValor;
	

	public SysTabela()
	{
	}
	
	public SysTabela(String nome, String alias, String ajuda, String select, String from, SysConexao sysConexao)
	{
		init(nome, alias, ajuda, select, from, null, null, sysConexao);
	}
	
	public SysTabela(String nome, String alias, String ajuda, String select, String from, String where, String orderBy, SysConexao sysConexao)
	{
		init(nome, alias, ajuda, select, from, where, orderBy, sysConexao);
	}
	
	/**
	 * When the connection argument is null, the one from SysConexao.getSysConexao() is used. A
	 * non-empty alias argument wins; otherwise the table name is used, since the field is still
	 * null when a constructor calls this. A null select becomes "*". For example, nome "Clientes"
	 * with alias "" and select null gives alias "Clientes" and select "*".
	 */
	private void init(String nome, String alias, String ajuda, String select, String from, String where, String orderBy, SysConexao sysConexao)
	{
		if (sysConexao == null) {
			sysConexao = SysConexao.getSysConexao();
		}
		
		this.sysConexao = sysConexao;
		this.sysTabelaNome = nome;
		this.select = select;
		this.from = from;
		this.where = where;
		this.orderBy = orderBy;
		this.ajuda = ajuda;
		if (alias != null && alias.length() > 0) {
			this.alias = alias;
		} else {
			if (this.alias == null) {
				this.alias = this.sysTabelaNome; 
			} else if (this.alias != null) {
				if (this.alias.length() == 0) {
					this.alias = this.sysTabelaNome;
				}
			}
		}
		
		if (select != null) {
			this.select = select;
		} else {
			if (this.select == null) {
				this.select = "*";
			}
		}
		if (from != null) {
			this.from = from;
		}
	}

	
	
	/**
	 * Returns null when the singular name is null or empty; otherwise it appends "_ID", the same
	 * column name getPriKey builds.
	 */
	public String getNomePriKey() {
		String nomeSingular = getNomeSingular();
		if (nomeSingular != null) {
			if (!nomeSingular.isEmpty()) {
				return nomeSingular + "_ID";
			}
		}

		return null;
	}

	public String getSysTabelaNome() {
		return this.sysTabelaNome;
	}
	
	public SysConexao getSysConexao() {
		return this.sysConexao;
	}
	
	public String getAlias() {
		return this.alias;
	}
	
	public String getNomeSingular() {
		if (this.sysTabelaNome == null) {
			return null;
		}

		// Remove o prefixo de tabela temporária ("#" ou "##") e a última letra (plural)
		String singular = this.sysTabelaNome;
		// The "##" test must come first, because a "##" name also starts with "#" and would
		// otherwise keep one "#".
		if (singular.startsWith("##")) {
			singular = UtilString.right(this.sysTabelaNome, -2);
		} else if (singular.startsWith("#")) {
			singular = UtilString.right(this.sysTabelaNome, -1);
		}

		// The result always comes from the name with any prefix already removed, so "#Clientes"
		// and "Clientes" give the same singular.
		singular = UtilString.left(singular, -1);

		return singular;
	}
	
	/**
	 * Has no null check, so a null table name yields the text "null_ID" through string
	 * concatenation.
	 */
	public String getPriKey() {
		return getNomeSingular() + "_ID";
	}
	
	public String getNomeVariavel() {
		return "@" + getNomeSingular() + "ID";
	}
	
	public String getNomeComposto()
	{
		return this.sysTabelaNome;
	}

	public String getReferencia()
	{
		// Adds "s" back to the singular, so a plural ending in "s" is rebuilt without its
		// temp-table prefix, e.g. "Clientes(Cliente_ID)".
		return getNomeSingular() + "s" + "(" + getNomeSingular() + "_ID" + ")";
	}

	public String getSelect()
	{
		return this.select;
	}

	public String getAjuda()
	{
		return this.ajuda;
	}

	public String getFrom()
	{
		return this.from;
	}
	
	public String getWhere()
	{
		return this.where;
	}

	public String getOrderBy()
	{
		return this.orderBy;
	}
	
	public void setColunaBuscaValor(int colunaBuscaValor) {
		this.colunaBuscaValor = colunaBuscaValor;
	}
	
	public int getColunaBuscaValor() {
		return this.colunaBuscaValor;
	}

	public void setSelect(String select) {
		this.select = select;
	}
	
	public void setTermoBuscaValor(String termoBuscaValor) {
		this.termoBuscaValor = termoBuscaValor;
	}

	public String getTermoBuscaValor() {
		return this.termoBuscaValor;
	}
	
	@Override
	public String toString()
	{
		return this.sysTabelaNome + "(" + "não formatada" + ")";
	}

	@Override
	public ISelectable[] getISelectableComponents()
	{
		// Returns no child components and no parent; the parent setter and the selection and close
		// hooks ignore their arguments, and canClose always allows closing.
		return null;
	}
	
	@Override
	public ISelectable getISelectableParent()
	{
		return null;
	}

	@Override
	public void setISelectableParent(ISelectable iSelectableParent)
	{
	}

	@Override
	public void wasSelected()
	{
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

	
	// ====================================================================================================================================================
	// <LIGAÇÕES>
	public class SysLigacao implements Comparable<SysLigacao> {

		/**
		 * Holds the owning table; the sysTabela fields and sysCampo fields describe the referenced
		 * table and field, and a cfopId above 0 ties the link to a cfop.
		 */
		private SysTabela sysTabela;
		private boolean isAnexo;
		private int cfopId;
		private String cfop;
		private int sysTabelaID;
		private String sysTabelaNome;
		private String sysTabelaAlias;
		private int sysCampoID;
		private String sysCampoNome;
		private String sysCampoAlias;

		public SysLigacao(SysTabela sysTabela, boolean isAnexo, int cfopId, String cfop, int sysTabelaID, String sysTabelaNome, String sysTabelaAlias, int sysCampoID, String sysCampoNome, String sysCampoAlias)
		{
			// Rejects a null owning table with an unchecked HeadlessException, so each constructed
			// link has a table.
			if (sysTabela == null) {
				throw new HeadlessException("O parâmetro SysTabela não pode ser nulo.");
			}

			this.sysTabela = sysTabela;

			this.isAnexo = isAnexo;
			this.cfopId = cfopId;
			this.cfop = cfop;

			this.sysTabelaID		= sysTabelaID;		
			this.sysTabelaNome		= sysTabelaNome;
			this.sysTabelaAlias		= sysTabelaAlias;

			this.sysCampoID			= sysCampoID;
			this.sysCampoNome		= sysCampoNome;
			this.sysCampoAlias		= sysCampoAlias;
		}

		public SysTabela getSysTabela() {
			return this.sysTabela;
		}

		public SysConexao getSysConexao() {
			SysTabela sysTabela = getSysTabela();
			if (sysTabela == null) {
				return null;
			}

			return sysTabela.getSysConexao();
		}

		public boolean isAnexo() {
			return this.isAnexo;
		}
		
		public String getSysCampoNome() {
			return this.sysCampoNome;
		}

		public String getSysCampoAlias() {
			// Only a null alias falls back to the field name; an empty alias is returned as it is.
			if (this.sysCampoAlias != null) { 
				return this.sysCampoAlias;
			} else {
				return this.sysCampoNome;
			}
		}

		public int getSysCampoID() {
			return this.sysCampoID;
		}

		public SysCampoFormatado getSysCampoReferenciado() {
			// Looks up the referenced table by sysTabelaID on the owning table's connection, then
			// that table's field by sysCampoID.
			return getSysTabelaReferenciada().getSysCampo(getSysCampoID());
		}

		public String getCfop() {
			return this.cfop;
		}

		public int getCfopId() {
			return this.cfopId;
		}

		public String getSysTabelaNome() {
			return this.sysTabelaNome;
		}

		public String getSysTabelaAlias() {
			if (this.sysTabelaAlias != null) {
				return this.sysTabelaAlias;
			} else {
				return this.sysTabelaNome;
			}
		}

		public int getSysTabelaID() {
			return this.sysTabelaID;
		}

		public SysTabelaFormatada getSysTabelaReferenciada() {
			int sysTabelaId =getSysTabelaID();
			return SysTabelaFormatada.getSysTabelaFormatada(getSysConexao(), sysTabelaId);
		}
		
		public String getNomeLigacao() {
			String nomeLigacao;

			// The "Processos" case is tested first. With cfop "C" and field alias "Valor",
			// "Processos" gives "C (Valor)" and "Pedidos" gives "C - Pedidos (Valor)"; with cfopId
			// 0 it gives "Pedidos (Valor)".
			if ((this.cfopId > 0) && (this.sysTabelaNome.equals("Processos"))) {
				nomeLigacao = this.cfop + " (" + getSysCampoAlias() + ")";			
			} else if (this.cfopId > 0) {
				nomeLigacao = this.cfop + " - " + getSysTabelaAlias() + " (" + getSysCampoAlias() + ")";
			} else {
				nomeLigacao = getSysTabelaAlias() + " (" + getSysCampoAlias() + ")";			
			}

			return nomeLigacao;
		}
		
		/**
		 * With cfopId > 0, sysTabelaNome must not be null.
		 */
		public String getNomeAnexo() {
			String nomeAnexo;

			// The cfop text never appears here; a "Processos" link with a cfop shows only the
			// field alias.
			if ((cfopId > 0) && (sysTabelaNome.equals("Processos"))) {
				nomeAnexo = getSysCampoAlias();
			} else {
				nomeAnexo = getSysTabelaAlias() + " (" + getSysCampoAlias() + ")";
			}

			return nomeAnexo;
		}

		@Override
		public int compareTo(SysLigacao sysLigacao) {
			// A null label and a null argument both count as "", and the comparison ignores case,
			// so labels that differ only in case compare as equal.
			String nomeLigacaoThis = Nulls.isNull(this.getNomeLigacao(), "");
			String nomeLigacaoSysLigacao = "";
			if (sysLigacao != null) {
				nomeLigacaoSysLigacao = Nulls.isNull(sysLigacao.getNomeLigacao(), "");
			}
			return nomeLigacaoThis.compareToIgnoreCase(nomeLigacaoSysLigacao);
		}
	}
	// </LIGAÇÕES>
	// ====================================================================================================================================================
}
