package com.quadelor.sys.filtro;

import com.quadelor.sys.campo.SysCampoFormatado;

/** 
 * este objeto é o último tier do SysFiltro
 * são campos Escalares:
 * - são campos que podem fazer operações de comparação (menor, maior, igual, etc)	
 * - são campos que podem ser convertidos em rótulos textuais: aqueles de
 * 		campos de valores pré estabelecidos e calculados	        							
 *
 */

abstract public class SysFiltroCampoEscalar extends SysFiltroCampo
{
	/**
	 * Adds no members; it only gives the operator and between filters a common type, which
	 * getSysFiltroCampoEscalar returns.
	 */
	private static final long serialVersionUID = 1L;

	//====[2] ====[ CONSTRUTORES ]===========================================================================

	public SysFiltroCampoEscalar ()
	{
	}

	public SysFiltroCampoEscalar (SysCampoFormatado sysCampo)
	{
		super(sysCampo);
	}

}
