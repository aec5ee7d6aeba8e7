/*
 * Holds one parameter definition of a SysTarefa, filled from a column-name map. The two-argument
 * constructor stores the parent task and then calls loadValores, which copies each column into a
 * field and turns the first character of CTPTipo into a TipoParametro. The no-argument constructor
 * leaves every field at its default until loadValores is called. After that, the getters only read
 * those fields.
 */
package com.quadelor.jbusiness.sys;

import com.quadelor.Nulls;

import java.util.ArrayList;
import java.util.Map;

public class SysTarefaParametro {
	
	protected SysTarefa sysTarefaPai;
	protected int id;
	protected String nome;
	protected TipoParametro tipoParametro;
	protected String alias;
	protected String ajuda;
	protected int referenciaId;
	protected String consultaCodigo;
	protected String consultaResultado;
	protected String consultaLista;
	protected String consultaFrom;
	protected String consultaWhere;
	protected int nCols;
	protected int nRows;
	protected int dadosTipoId;
	protected ArrayList<SysOpcao> opcaos;
	
	/**
	 * Each constant carries one code character. getTipo scans values() in declaration order and
	 * returns the first match, so 'D' gives Data and any unlisted character gives null.
	 */
	public enum TipoParametro {
		RegistroTabela('R'), FiltroTabela('F'), Número('N'), Texto('T'), Data('D'), Periodo('P'), OpçãoUnica('O'), OpçãoMultipla('M'), SimNão('S');
		
		private final char t;
		
		private TipoParametro(char tipo) {
			this.t = tipo;
		}
		
		public char getTipoChar() {
			return this.t;
		}
		
		public static TipoParametro getTipo(char tipoChar) {
			for (TipoParametro t : TipoParametro.values()) {
				if (t.getTipoChar() == tipoChar)
					return t;
			}
			return null;
		}
	}
	
	public SysTarefaParametro () {};
	
	public SysTarefaParametro(SysTarefa tarefaPai, Map<String, Object> registro) {
		this.sysTarefaPai = tarefaPai;
		this.loadValores(registro);
	}
	
	public void loadValores(Map<String, Object> registro) {
		// The map must hold an Integer under this key: a missing or null value throws
		// NullPointerException when unboxed into the int field, and any other type throws
		// ClassCastException.
		this.id = (Integer) registro.get("CFOPsTarefasParametro_ID");
		this.nome = (String) registro.get("CFOPsTarefasParametro");
		String ctpTipo =  (String) registro.get("CTPTipo");
		// Only the first character is read, so a longer value still maps. An empty string throws
		// StringIndexOutOfBoundsException, and an unknown code leaves the type null.
		if (ctpTipo != null)
			this.tipoParametro = TipoParametro.getTipo(ctpTipo.charAt(0));
		else 
			this.tipoParametro = null;
		this.alias = (String) registro.get("CTPAlias");
		this.ajuda = (String) registro.get("Ajuda");
		this.referenciaId = Nulls.isNull((Integer) registro.get("CTPReferenciaID"), 0);
		this.consultaCodigo = (String) registro.get("CTPConsultaCode");
		this.consultaResultado = (String) registro.get("CTPConsultaResultado");
		this.consultaLista = (String) registro.get("CTPConsultaLista");
		this.consultaFrom = (String) registro.get("CTPConsultaFrom");
		this.consultaWhere = (String) registro.get("CTPConsultaWhere");
		// These two columns must be Short values; Nulls.isNull receives a short 0 as its second
		// argument and the result widens to int.
		this.nCols = Nulls.isNull((Short) registro.get("CTPTextoNCols"), (short) 0);
		this.nRows = Nulls.isNull((Short) registro.get("CTPTextoNRows"), (short) 0);
		this.dadosTipoId = Nulls.isNull((Integer) registro.get("CTPDadosTipoID"), 0);
	}
	
	public SysTarefa getSysTarefa() { return this.sysTarefaPai; }
	
	public int getId() { return this.id; }
	
	public String getNome() { return this.nome; }
	
	public TipoParametro getTipoParametro() { return this.tipoParametro; }
	
	public String getAlias() { return this.alias; }
	
	public String getAjuda() { return this.ajuda; }
	
	public int getReferenciaId() { return this.referenciaId; }
	
	public String getConsultaCodigo() { return this.consultaCodigo; }
	
	public String getConsultaResultado() { return this.consultaResultado; }
	
	public String getConsultaLista() { return this.consultaLista; }
	
	public String getConsultaFrom() { return this.consultaFrom; }
	
	public String getConsultaWhere() { return this.consultaWhere; }
	
	public int getNCols() { return this.nCols; }
	
	public int getNRows() { return this.nRows; }
	
	public int getDadosTipoId() { return this.dadosTipoId; }
	
	public ArrayList<SysOpcao> getOpcaos() { return this.opcaos; }
	
	public class SysOpcao {
		
	}

}
