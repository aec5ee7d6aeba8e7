/*
 * Holds a named variable declaration with its database type as a type id plus optional length,
 * precision and scale. The type is set either from a type name and two parameters through
 * DbDataType.decodificaTipo, or copied from a compiler field. Declarations sort case-insensitively
 * by variable name.
 */
package com.quadelor.jbusiness.database;

public class Declaracao implements Comparable<Declaracao>
{
	public String nomeVariavel;
	int tipoId = 0;
	public Short length = null;
	Short prec = null;
	Short scale = null;
	/**
	 * Stays true until a setTipo call succeeds.
	 */
	public boolean nova = true;

	public Declaracao(String nomeVariavel)
	{
		this.nomeVariavel = nomeVariavel;
	}

	public boolean setTipo(String tipo, int tipoP1, int tipoP2)
	{
		Object[] tipoDecodificado = DbDataType.decodificaTipo(tipo, tipoP1, tipoP2);

		// On an unknown or badly formatted type nothing is changed and nova keeps its value.
		if (tipoDecodificado == null) return false;

		tipoId = (Integer)tipoDecodificado[0];
		length = (Short)tipoDecodificado[1];
		prec = (Short)tipoDecodificado[2];
		scale = (Short)tipoDecodificado[3];

		nova = false;

		return true;
	}

	public String getNomeTipo()
	{
		return DbDataType.getNomeTipo(tipoId);
	}

	public boolean setTipo(SysCampoCompilador sysCampo)
	{
		tipoId = sysCampo.getSysTypeId();
		length = sysCampo.getLength();
		prec = sysCampo.getPrec();
		scale = sysCampo.getScale();

		nova = false;

		return true;
	}

	public String toString()
	{
		String tipoComposto = this.getTipoComposto();
		
		if (tipoComposto.equals("<<ERRO>>"))
			System.out.println("TESTE");
		
		return this.nomeVariavel + "[" + tipoComposto + "]";
	}

	@Override
	public int compareTo(Declaracao declaracao)
	{
		return this.nomeVariavel.compareToIgnoreCase(declaracao.nomeVariavel);
		
	}

	public String getTipoComposto()
	{
		 return DbDataType.getTipo(tipoId, length, prec, scale);
	}
}
