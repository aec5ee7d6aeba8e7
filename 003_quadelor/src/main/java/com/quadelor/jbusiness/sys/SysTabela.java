/*
 * Describes a database table for query building: its name, display alias,
 * select/from/where/order-by text, help text and connection, plus key, variable and reference
 * names derived from the singular name. Both constructors funnel into init, which falls back to
 * the table name for a missing alias, to "*" for a null select and to the default connection for a
 * null one. The inner SysLigacao records a link to a field of another table, builds its display
 * labels and resolves the target through SysTabelaFormatada's static lookup by id. The ISelectable
 * methods answer with null or true, or do nothing.
 */
package com.quadelor.jbusiness.sys;

import com.quadelor.jbusiness.gui.ISelectable;
import com.quadelor.jbusiness.uteis.Nulls;
import com.quadelor.jbusiness.uteis.UtilString;

public class SysTabela implements ISelectable {
	/**
	 * Non-static inner class, so each link also keeps a hidden reference to the SysTabela that
	 * created it, besides the sysTabela passed in. Links sort by their getNomeLigacao label.
	 */
	public class SysLigacao implements Comparable<SysLigacao> {
		//LIGACAO (RELACIONAMENTO)
		private SysTabela sysTabela;
		private boolean isAnexo;
		
		public SysLigacao(SysTabela sysTabela, boolean isAnexo, int cfopId, String cfop, int sysTabelaID, String sysTabelaNome, String sysTabelaAlias, int sysCampoID, String sysCampoNome, String sysCampoAlias) {
			this.sysTabela = sysTabela;
			this.isAnexo = isAnexo;
			this.cfopId = cfopId;
			this.cfop = cfop;
			this.sysTabelaID = sysTabelaID;
			this.sysTabelaNome = sysTabelaNome;
			this.sysTabelaAlias = sysTabelaAlias;
			this.sysCampoID = sysCampoID;
			this.sysCampoNome = sysCampoNome;
			this.sysCampoAlias = sysCampoAlias;
		}

		public SysTabela getSysTabela() {
			return sysTabela;
		}

		public boolean isAnexo() {
			return isAnexo;
		}
		//VARIAVEIS..
		private int cfopId;
		private String cfop;
		private int sysTabelaID;
		private String sysTabelaNome;
		private String sysTabelaAlias;
		private int sysCampoID;
		private String sysCampoNome;
		private String sysCampoAlias;
		
		public String getSysCampoNome() {
			return sysCampoNome;
		}
		
		/**
		 * Falls back to the raw field name when no alias was given; getSysTabelaAlias does the
		 * same for the table.
		 */
		public String getSysCampoAlias() {
			if (sysCampoAlias!=null) {
				return sysCampoAlias;
			}
			return sysCampoNome;
		}
		
		public int getSysCampoID() {
			return sysCampoID;
		}
		
		/**
		 * Two static lookups: first the table by sysTabelaID, then the field by sysCampoID within
		 * it.
		 */
		public SysCampoFormatado getSysCampoReferenciado() {
			return getSysTabelaReferenciada().getSysCampo(getSysCampoID());
		}
		
		public String getCfop() {
			return cfop;
		}
		public int getCfopId() {
			return cfopId;
		}
		
		public String getSysTabelaNome() {
			return sysTabelaNome;
		}
		
		public String getSysTabelaAlias() {
			if (sysTabelaAlias!=null) {
				return sysTabelaAlias;
			}
			return sysTabelaNome;
		}
		
		public int getSysTabelaID() {
			return sysTabelaID;
		}
		
		//Recupera a SysTabelaFormatada.
		public SysTabelaFormatada getSysTabelaReferenciada() {
			int sysTabelaId = getSysTabelaID();
			SysTabelaFormatada sysTabelaReferenciada = SysTabelaFormatada.getSysTabelaFormatada(sysTabelaId);
			return sysTabelaReferenciada;
		}
		
		/**
		 * Label cases, e.g. with cfop "Venda" and field alias "Cliente": table Processos gives
		 * "Venda (Cliente)", table alias "Pedidos" gives "Venda - Pedidos (Cliente)", and cfopId 0
		 * gives "Pedidos (Cliente)". sysTabelaNome must be non-null whenever cfopId is positive,
		 * since equals is called on it.
		 */
		public String getNomeLigacao() {
			if (cfopId>0 && sysTabelaNome.equals("Processos")) {
				return cfop + " ("+getSysCampoAlias()+")";			
			} else {
				if (cfopId>0) {
					return cfop + " - "+ getSysTabelaAlias() + " (" + getSysCampoAlias() + ")";			
				} else {
					return getSysTabelaAlias() + " (" + getSysCampoAlias() + ")";			
				}
			} 
		}
		
		public String getNomeAnexo() {
			// For a process table only the field alias is returned.
			if (cfopId>0 && sysTabelaNome.equals("Processos")) {
				return getSysCampoAlias();
			} else {
				return getSysTabelaAlias() + " (" + getSysCampoAlias() + ")";			
			} 
		}
		
		//Compara as ligaçoes (SysLigacao)
		@Override
		public int compareTo(SysLigacao sysLigacao) {
			// Compares labels ignoring case, with "" passed to Nulls.isNull for a missing label,
			// so "pedidos (x)" and "Pedidos (X)" compare equal. A null argument is compared as an
			// empty label.
			String nomeLigacaoThis = Nulls.isNull(getNomeLigacao(), "");
			String nomeLigacaoSysLigacao = "";
			if (sysLigacao != null) {
				nomeLigacaoSysLigacao = Nulls.isNull(sysLigacao.getNomeLigacao(), "");
			}
			return nomeLigacaoThis.compareToIgnoreCase(nomeLigacaoSysLigacao);
		}
	}

	private static final long serialVersionUID = 1L;
	
	protected SysConexao sysConexao;
	protected String sysTabelaNome;
	protected String alias;
	protected String select;
	protected String from;
	protected String where;	
	protected String orderBy;
	protected String ajuda;	
		
	public SysTabela() {	
	}
	
	public SysTabela(String nome,String alias,String ajuda, String select, String from, SysConexao sysConexao) {
		init(nome, alias, ajuda, select, from, null, null, sysConexao);
	} 
	
	public SysTabela(String nome, String alias,String ajuda, String select, String from, String where, String orderBy, SysConexao sysConexao) {
		init(nome, alias, ajuda, select, from, where, orderBy,  sysConexao);
	} 
	
	/**
	 * where and orderBy are stored exactly as given and may stay null.
	 */
	private void init(String nome, String alias,String ajuda, String select, String from, String where, String orderBy,SysConexao sysConexao) {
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
		

		// analise no nome da tabela
		if (alias != null && alias.length() > 0) {
			this.alias = alias;
		} else if (this.alias == null) {
			this.alias = this.sysTabelaNome;
		} else if ((this.alias != null) && (this.alias.length() == 0)) {
			this.alias = this.sysTabelaNome;
		}
		
		//analise no select
		if (select != null) {
			this.select = select; 
		} else if (this.select == null) {
			this.select = "*";
		}

		//analise no from
		if (from != null) {
			this.from = from;
		}
	}	
	
	//Primary Key (ID) - adiciona o _ID no final do nome singular
	public String getNomePriKey() {
		// Returns null for a null or empty singular name instead of a bare "_ID".
		String nomeSingular = getNomeSingular();
		if (nomeSingular == null || nomeSingular.isEmpty()) {
			return null;
		}
		return nomeSingular + "_ID";
	}
	
	//Nome da tabela
	public String getSysTabelaNome() {
		return sysTabelaNome;
	}
	
	public SysConexao getSysConexao() {
		return sysConexao;
	}

	public String getAlias() {
		return alias;
	}
	
	//Nome singular (nome da tabela sem o ultimo caractere)
	public String getNomeSingular() {
		if (sysTabelaNome == null) {
			return null;
		}
		return UtilString.left(sysTabelaNome, -1);
	}

	//Primary Key
	public String getPriKey() {
		// Same text as getNomePriKey but without its guard, so a null singular name is
		// concatenated as "null_ID".
		return getNomeSingular()+"_ID";
	}
	
	//Variavel
	public String getNomeVariavel() {
		// E.g. singular "Cliente" gives "@ClienteID", with no underscore, unlike the key name.
		return "@" + getNomeSingular() + "ID";
	}
	
	//Composto
	public String getNomeComposto() {
		return sysTabelaNome;
	}
	
	//Referencia no formato XXs(XX_ID)
	public String getReferencia() {
		// Appends "s" to the singular instead of using sysTabelaNome; singular "Cliente" gives
		// "Clientes(Cliente_ID)".
		String nomeSingular = getNomeSingular();
		return nomeSingular + "s(" + nomeSingular + "_ID)";
	}
	
	public String getSelect() {
		return select;
	}
	
	public String getAjuda() {
		return ajuda;
	}
	
	public String getFrom() {
		return from;
	}
	
	public String getWhere() {
		return where;
	}
	
	public String getOrderBy() {
		return orderBy;
	}
	
	@Override
	public String toString() {
		return sysTabelaNome + "(não formatada)";
	}
	@Override
	public ISelectable[] getISelectableComponents() {
		return null;
	}
	@Override
	public ISelectable getISelectableParent() {
		return null;
	}
	@Override
	public void setISelectableParent(ISelectable iSelectableParent) {
	}
	@Override
	public void wasSelected() {
	}
	@Override
	public void wasUnSelected() {
	}
	
	@Override
	public boolean canClose(ISelectable iSelectable) {
		return true;
	}
	
	@Override
	public void wasRequestClose(ISelectable iSelectable) {
	}
}
