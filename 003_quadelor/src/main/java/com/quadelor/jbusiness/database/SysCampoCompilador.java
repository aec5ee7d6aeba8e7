/*
 * Extends a formatted system field with compiler-side flags and the naming rules used when code
 * refers to the field, and acts as an ISource whose CFOP id comes from its table. Several methods
 * cast the table to SysTabelaCompilador, so it must have been set through setSysTabela or
 * otherwise hold that type.
 */
package com.quadelor.jbusiness.database;

import com.quadelor.jbusiness.sys.SysCampoFormatado;

public class SysCampoCompilador extends SysCampoFormatado implements java.lang.Comparable<SysCampoFormatado>, ISource
{
	public Boolean show;
	public String consultaResultado;
	public Integer visualizadoresId;
	public String visibilidade;
	public String editabilidade;
	public boolean isGlobal;
	public char[] regra;
	public int referenciaId;
	public boolean isLogged;
	
	public void setSysTabela(SysTabelaCompilador sysTabela)
	{
		this.sysTabela = sysTabela;
	}

	@Override
	public int getCfopId()
	{
        return super.getSysTabelaCfopId();
    }

	public String getNomeVariavel()
	{
		return "@" + this.sysCampoNome;
	}

	public boolean hasConsulta()
	{
		if (this.consultaPriKey == null || this.consultaPriKey.isEmpty()) return false;

		return true;
	}

	/**
	 * Orders by table id, then ordem, then campoId, each compared by plain int subtraction.
	 */
	public int compareTo(SysCampoCompilador sysCampo)
	{
		int comp;
		
		comp = this.getSysTabelaID() - sysCampo.getSysTabelaID();
		
		if (comp == 0)
			comp = this.ordem - sysCampo.ordem;

		if (comp == 0)
			comp = this.campoId - sysCampo.campoId;

		return comp;
	}

	/**
	 * Exact, case-sensitive match against TEXT, NTEXT and IMAGE.
	 */
	public boolean isTipoEspecial()
	{
		String tipoDB = this.getTipoDB();
		
		if (tipoDB.equals("TEXT"))
			return true;

		if (tipoDB.equals("NTEXT"))
			return true;

		if (tipoDB.equals("IMAGE"))
			return true;
		
		return false;
	}

	@Override
	public String toString()
	{
		SysTabelaCompilador sysTabela = (SysTabelaCompilador) this.sysTabela;
		
		return this.sysCampoNome + "(" + this.campoId + ")@" + sysTabela.getSysTabelaNome() + "(" + sysTabela.getSysTabelaId() + ")@(" + sysTabela.getTabelaCfopId() + ")";
	}

	/**
	 * For root process tables, global fields get "Processos." plus the field name and the others
	 * get the table's composite name. Attached-process tables also use the composite name, and any
	 * other table uses its plain name.
	 */
	public String getNomeComposto()
	{
		String nomeComposto;
		SysTabelaCompilador sysTabela = (SysTabelaCompilador) this.getSysTabela();
		
		if (sysTabela.isRaizProcesso() && this.isGlobal)
			nomeComposto = "Processos." + this.sysCampoNome;			
		else if (sysTabela.isRaizProcesso() && ! this.isGlobal)
			nomeComposto = sysTabela.getNomeComposto() + "." + this.sysCampoNome;			
		else if (sysTabela.isAnexaProcesso())
			nomeComposto = sysTabela.getNomeComposto() + "." + this.sysCampoNome;			
		else
			nomeComposto = sysTabela.getSysTabelaNome() + "." + this.sysCampoNome;
		
		return nomeComposto;
	}
	
	public String getNomeCompostoClc()
	{
		String nomeComposto;
		SysTabelaCompilador sysTabela = (SysTabelaCompilador) this.getSysTabela();
		
		// Only process tables use the composite name here; all others use the plain table name.
		if (sysTabela.isTabelaProcesso())
			nomeComposto = sysTabela.getNomeCompostoClc() + "." + this.sysCampoNome;			
		else
			nomeComposto = sysTabela.getSysTabelaNome() + "." + this.sysCampoNome;
		
		return nomeComposto;
	}

	public String getNomeCompleto()
	{
		String nomeComposto;
		
		nomeComposto = sysTabela.getSysTabelaNome() + "." + this.sysCampoNome;
		
		return nomeComposto;
	}
}
