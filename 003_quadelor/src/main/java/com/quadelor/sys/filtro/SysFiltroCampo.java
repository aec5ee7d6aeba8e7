package com.quadelor.sys.filtro;

import com.quadelor.UtilString;
import com.quadelor.sys.campo.IfDataType;
import com.quadelor.sys.campo.SysCampoFormatado;
import com.quadelor.sys.valor.SysValor;
import com.quadelor.sys.valor.SysValorVarchar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/** 
 * este objeto é o último tier do SysFiltro
 *
 */

abstract public class SysFiltroCampo extends SysFiltro
{
	private static final long serialVersionUID = 1L;

	//====[1] ====[ ATRIBUTOS ]==============================================================================

	protected SysCampoFormatado sysCampo;

	//====[2] ====[ CONSTRUTOR ]=============================================================================

	public SysFiltroCampo () 
	{
	}

	public SysFiltroCampo (SysCampoFormatado sysCampo) 
	{
		this.sysCampo = sysCampo;
	}

	//====[3] ====[ MÉTODOS ]================================================================================

	public SysCampoFormatado getSysCampo()
	{
		return this.sysCampo;
	}

	/**
	 * Assumes the parent filter is a SysFiltroTabela; any other parent type makes this cast throw
	 * ClassCastException.
	 */
	public SysFiltroTabela getSysFiltroTabela()
	{
		return (SysFiltroTabela) this.sysFiltroPai;
	}

	abstract public String getResultado();

	/**
	 * A field filter offers no conversion targets, so each call returns a new empty list, matching
	 * convertTo below.
	 */
	@Override
	public ArrayList<Class<? extends SysFiltro>> getSysFiltroOptions ()
	{
		return new ArrayList<Class<? extends SysFiltro>>();
	}

	/**
	 * Always null, since getSysFiltroOptions lists no classes to convert to.
	 */
	@Override
	public SysFiltro convertTo(Class<? extends SysFiltro> sysFiltroClasse)
	{
		return null;
	}
	
	//------[3.1]-------[ CONVERSOR PRINCIPAL ]------------------------------------------------------------

	public static SysFiltroCampo getSysFiltroCampo (SysFiltroCampo sysFiltroCampoNil, Object id, String valor) 
	{
		// The nil filter is used only for its table and field; the filter returned is the one now
		// registered in that table for the field.
		SysFiltroTabela sysFiltroTabela = sysFiltroCampoNil.getSysFiltroTabela();
		SysCampoFormatado sysCampo = sysFiltroCampoNil.getSysCampo();

		// id nulo = usuário quer limpar o filtro
		if (id == null) 
			return toSysFiltroCampoNil(sysFiltroTabela, sysCampo);

		// com id, o filtro é sempre de valor exato
		SysFiltroCampoExato sysFiltroCampo = toSysFiltroCampoExato (sysFiltroTabela, sysCampo);
		// The id is stored as the value and the text given in valor as the resultado of the same
		// SysValor.
		SysValor sysValor = sysCampo.criaSysValor(sysFiltroCampo);
		sysValor.updateValor(id);
		sysValor.setResultado(valor);
		sysFiltroCampo.setSysValor(sysValor);
		return sysFiltroCampo;
	}

	/**
	 * Turns typed filter text into a filter registered in the table. Groups are tried in order:
	 * list, inequal, like, exato, periodo. The first one that yields a filter wins, and a field
	 * type in no group falls back to nil.
	 */
	public static SysFiltroCampo getSysFiltroCampo (SysFiltroCampo sysFiltroCampoNil, String valor) 
	{
		SysFiltroTabela sysFiltroTabela = sysFiltroCampoNil.getSysFiltroTabela();
		SysCampoFormatado sysCampo = sysFiltroCampoNil.getSysCampo();
		
		// valor nulo = usuário quer limpar o filtro
		if (valor == null || valor.isEmpty()) 
			return toSysFiltroCampoNil(sysFiltroTabela, sysCampo);
		
		IfDataType tipoI = sysCampo.getIfDataType();
		SysFiltroCampo sysFiltroCampo = null;

		// grupo: List
		if (tipoI == IfDataType.Identificador_ID
		|| 	tipoI == IfDataType.Ligação_MovConta
		||	tipoI == IfDataType.Numérico_Inteiro
		||	tipoI == IfDataType.Numérico_NF
		||	tipoI == IfDataType.Seleção_de_opções_limitadas)
		{
			// A list needs at least two comma-separated values; otherwise this returns null and
			// the numeric groups below are tried. For example, "1, 2" becomes a list, while "1"
			// falls through.
			sysFiltroCampo = getSysFiltroCampoList (sysFiltroTabela, sysCampo, valor);
		}
		if (sysFiltroCampo != null) return sysFiltroCampo;

		// grupo: INEQUAL
		if (tipoI == IfDataType.Numérico_Decimal
		|| 	tipoI == IfDataType.Numérico_Decimal_Moeda
		||	tipoI == IfDataType.Numérico_Decimal_Porcentual
		||	tipoI == IfDataType.Numérico_Flutuante
		||	tipoI == IfDataType.Numérico_Inteiro
		||	tipoI == IfDataType.Numérico_NF)
		{
			// getSysFiltroCampoEscalar returns a filter on every path, so a decimal or numeric
			// field that reaches this point is always resolved here.
			sysFiltroCampo = getSysFiltroCampoEscalar (sysFiltroTabela, sysCampo, valor);
		}
		if (sysFiltroCampo != null) return sysFiltroCampo;

		// grupo: LIKE
		if (tipoI == IfDataType.Ajuda_Limitada
		|| 	tipoI == IfDataType.Identificador_Texto
		||	tipoI == IfDataType.Executável_Script_Java
		||	tipoI == IfDataType.Executável_Java
		||	tipoI == IfDataType.Executável_SQL
		||	tipoI == IfDataType.Executável_SQL_VbScript_Java
		||	tipoI == IfDataType.Texto_ilimitado
		||	tipoI == IfDataType.Texto_Limitado_Simples
		||	tipoI == IfDataType.Senha_Criptografada
		||	tipoI == IfDataType.Campo_Expressão_SQL
		||	tipoI == IfDataType.Texto_SQL_Expressão_de_Campo
		||	tipoI == IfDataType.Texto_SQL_cláusula_FROM
		||	tipoI == IfDataType.Texto_SQL_cláusula_WHERE
		||	tipoI == IfDataType.Texto_SQL_condicional)
		{
			// Assumes criaSysValor returns a SysValorVarchar for every type in this group; any
			// other class makes this cast throw.
			sysFiltroCampo = getSysFiltroCampoLike (sysFiltroTabela, sysCampo, valor);
		}
		if (sysFiltroCampo != null) return sysFiltroCampo;

		// grupo: EXATO
		if (tipoI == IfDataType.Identificador_ID
		|| 	tipoI == IfDataType.Campo_Sim_Não
		||	tipoI == IfDataType.Caixa_de_combinação_padrão
		||	tipoI == IfDataType.Dados_Tipos_Cadastrados
		||	tipoI == IfDataType.Cor
		||	tipoI == IfDataType.Icone
		||	tipoI == IfDataType.Interface_do_Campo
		||	tipoI == IfDataType.Forma_de_Armazenamento_no_DB
		||	tipoI == IfDataType.Ligação_MovConta
		||	tipoI == IfDataType.Numérico_Inteiro
		||	tipoI == IfDataType.Numérico_NF
		||	tipoI == IfDataType.Seleção_de_opções_limitadas)
		{
			// Reached by Identificador_ID and the option types when the text has no comma.
			sysFiltroCampo = getSysFiltroCampoExato (sysFiltroTabela, sysCampo, valor);
		}
		if (sysFiltroCampo != null) return sysFiltroCampo;

		// grupo: PERIODO (intervalo)
		if (tipoI == IfDataType.Data_Hora_Alteração
		|| 	tipoI == IfDataType.Data_Inicial
		||	tipoI == IfDataType.Data_Final
		||	tipoI == IfDataType.Data_Hora_Criação
		||	tipoI == IfDataType.Data_Hora_Genérica)
		{
			sysFiltroCampo = getSysFiltroCampoPeriodo (sysFiltroTabela, sysCampo, valor);
		}
		if (sysFiltroCampo != null) return sysFiltroCampo;

		// A type matched by no group clears the field's filter instead of failing.
		return toSysFiltroCampoNil(sysFiltroTabela, sysCampo);
	}

	//--[3.11]--[ NIL ]-------------------------------------------------------------------------------------

	private static SysFiltroCampoNil toSysFiltroCampoNil (SysFiltroTabela sysFiltroTabela, SysCampoFormatado sysCampo)
	{
		// Reuses the field's current filter only if it is already nil; any other filter for the
		// field is replaced in the table.
		SysFiltroCampo sysFiltroCampo = sysFiltroTabela.getSysFiltro(sysCampo);
		if ( sysFiltroCampo == null || ! ( sysFiltroCampo instanceof SysFiltroCampoNil))
		{
			SysFiltroCampoNil sysFiltroCampoNil = new SysFiltroCampoNil(sysCampo);
			sysFiltroTabela.putSysFiltro(sysCampo, sysFiltroCampoNil);
			return sysFiltroCampoNil;
		}
		return (SysFiltroCampoNil) sysFiltroCampo;
	}

	//--[3.12]--[ LIST ]------------------------------------------------------------------------------------

	private static SysFiltroCampoList getSysFiltroCampoList (SysFiltroTabela sysFiltroTabela, SysCampoFormatado sysCampo, String valor)
	{
		// se não possuir vírgula, retorna nulo
		String[] valores = isolaValores(valor);
		// One value, or a text whose only other parts are trailing commas, yields null.
		// String.split drops trailing empty strings, so "1," gives ["1"].
		if (valores.length <= 1) return null;

		// cria filtro
		SysFiltroCampoList sysFiltroCampoList = toSysFiltroCampoList (sysFiltroTabela, sysCampo);
		SysValor[] sysValores = new SysValor[valores.length];
		for (int i = 0; i < valores.length; i++)
		{
			sysValores[i] = sysCampo.criaSysValor(sysFiltroCampoList);
			sysValores[i].updateValor(valores[i]);
		}
		sysFiltroCampoList.setSysValores(sysValores);
		return sysFiltroCampoList;
	}

	/**
	 * Splits on commas and trims each part. For example, " 1 , 2 " gives ["1", "2"] and "1,,2"
	 * gives ["1", "", "2"], keeping the empty middle part.
	 */
	private static String[] isolaValores (String valor)
	{
		String[] valores = valor.split(",");
		for (int i = 0; i < valores.length; i++)
			valores[i] = valores[i].trim();
		return valores;
	}

	private static SysFiltroCampoList toSysFiltroCampoList (SysFiltroTabela sysFiltroTabela, SysCampoFormatado sysCampo)
	{
		SysFiltroCampo sysFiltroCampo = sysFiltroTabela.getSysFiltro(sysCampo);
		// A null lookup also fails instanceof, so a field with no filter gets a new one.
		if ( ! ( sysFiltroCampo instanceof SysFiltroCampoList))
		{
			SysFiltroCampoList sysFiltroCampoList = new SysFiltroCampoList(sysCampo);
			sysFiltroTabela.putSysFiltro(sysCampo, sysFiltroCampoList);
			return sysFiltroCampoList;
		}
		return (SysFiltroCampoList) sysFiltroCampo;
	}

	//--[3.13]--[ LIKE ]------------------------------------------------------------------------------------

	private static SysFiltroCampoLike getSysFiltroCampoLike (SysFiltroTabela sysFiltroTabela, SysCampoFormatado sysCampo, String valor)
	{
		SysFiltroCampoLike sysFiltroCampoLike = toSysFiltroCampoLike (sysFiltroTabela, sysCampo);
		// The same SysValorVarchar precondition as the LIKE group applies here.
		SysValorVarchar sysValor = (SysValorVarchar) sysCampo.criaSysValor(sysFiltroCampoLike);
		sysValor.updateValor(valor);
		sysFiltroCampoLike.setSysValor(sysValor);
		return sysFiltroCampoLike;
	}

	private static SysFiltroCampoLike toSysFiltroCampoLike (SysFiltroTabela sysFiltroTabela, SysCampoFormatado sysCampo)
	{
		SysFiltroCampo sysFiltroCampo = sysFiltroTabela.getSysFiltro(sysCampo);
		if ( ! ( sysFiltroCampo instanceof SysFiltroCampoLike))
		{
			SysFiltroCampoLike sysFiltroCampoLike = new SysFiltroCampoLike(sysCampo);
			sysFiltroTabela.putSysFiltro(sysCampo, sysFiltroCampoLike);
			return sysFiltroCampoLike;
		}
		return (SysFiltroCampoLike) sysFiltroCampo;
	}

	//--[3.14]--[ EXATO ]-----------------------------------------------------------------------------------

	private static SysFiltroCampoExato getSysFiltroCampoExato (SysFiltroTabela sysFiltroTabela, SysCampoFormatado sysCampo, String valor)
	{
		SysFiltroCampoExato sysFiltroCampoExato = toSysFiltroCampoExato (sysFiltroTabela, sysCampo);
		SysValor sysValor = sysCampo.criaSysValor(sysFiltroCampoExato);
		sysValor.updateValor(valor);
		sysFiltroCampoExato.setSysValor(sysValor);
		return sysFiltroCampoExato;
	}

	private static SysFiltroCampoExato toSysFiltroCampoExato (SysFiltroTabela sysFiltroTabela, SysCampoFormatado sysCampo)
	{
		SysFiltroCampo sysFiltroCampo = sysFiltroTabela.getSysFiltro(sysCampo);
		if ( ! ( sysFiltroCampo instanceof SysFiltroCampoExato))
		{
			SysFiltroCampoExato sysFiltroCampoExato = new SysFiltroCampoExato(sysCampo);
			sysFiltroTabela.putSysFiltro(sysCampo, sysFiltroCampoExato);
			return sysFiltroCampoExato;
		}
		return (SysFiltroCampoExato) sysFiltroCampo;
	}

	//--[3.15]--[ ESCALAR ]---------------------------------------------------------------------------------

	private static SysFiltroCampoEscalar getSysFiltroCampoEscalar (SysFiltroTabela sysFiltroTabela, SysCampoFormatado sysCampo, String valor)
	{
		// ">=" and "<=" must be tested before ">" and "<"; otherwise ">= 5" would match ">" and
		// leave "= 5" as the value.
		valor=valor.trim();
		// maior ou igual (só é possível dar um valor mínimo, sem especificar o máximo)
		if (valor.startsWith(">="))
		{
			valor = isolaValorNumerico(valor,2);
			SysFiltroCampoEscalarOperador sysFiltroCampoEscalarOperador = toSysFiltroCampoEscalar (sysFiltroTabela, sysCampo);
			SysFiltroCampoEscalarOperador.Operacao operacao = SysFiltroCampoEscalarOperador.Operacao.CMP_GREATER_THAN_EQUAL;
			// The boolean passed to criaSysValor is false for lower bounds (">=", ">", between
			// min) and true for upper bounds ("<=", "<", between max).
			SysValor sysValor = sysCampo.criaSysValor(sysFiltroCampoEscalarOperador, false);
			sysValor.updateValor(valor);
			sysFiltroCampoEscalarOperador.setOperacao(operacao);
			sysFiltroCampoEscalarOperador.setSysValor(sysValor);
			return sysFiltroCampoEscalarOperador;
		}

		// menor ou igual (só é possível dar um valor máximo, sem especificar o mínimo)
		if (valor.startsWith("<="))
		{
			valor = isolaValorNumerico(valor,2);
			SysFiltroCampoEscalarOperador sysFiltroCampoEscalarOperador = toSysFiltroCampoEscalar (sysFiltroTabela, sysCampo);
			SysFiltroCampoEscalarOperador.Operacao operacao = SysFiltroCampoEscalarOperador.Operacao.CMP_LOWER_THAN_EQUAL;
			SysValor sysValor = sysCampo.criaSysValor(sysFiltroCampoEscalarOperador, true);
			sysValor.updateValor(valor);
			sysFiltroCampoEscalarOperador.setOperacao(operacao);
			sysFiltroCampoEscalarOperador.setSysValor(sysValor);
			return sysFiltroCampoEscalarOperador;
		}

		// maior (só é possível dar um valor mínimo, sem especificar o máximo)
		if (valor.startsWith(">"))
		{
			valor = isolaValorNumerico(valor,1);
			SysFiltroCampoEscalarOperador sysFiltroCampoEscalarOperador = toSysFiltroCampoEscalar (sysFiltroTabela, sysCampo);
			SysFiltroCampoEscalarOperador.Operacao operacao = SysFiltroCampoEscalarOperador.Operacao.CMP_GREATER_THAN;
			SysValor sysValor = sysCampo.criaSysValor(sysFiltroCampoEscalarOperador, false);
			sysValor.updateValor(valor);
			sysFiltroCampoEscalarOperador.setOperacao(operacao);
			sysFiltroCampoEscalarOperador.setSysValor(sysValor);
			return sysFiltroCampoEscalarOperador;
		}

		// menor (só é possível dar um valor máximo, sem especificar o mínimo)
		if (valor.startsWith("<"))
		{
			valor = isolaValorNumerico(valor,1);
			SysFiltroCampoEscalarOperador sysFiltroCampoEscalarOperador = toSysFiltroCampoEscalar (sysFiltroTabela, sysCampo);
			SysFiltroCampoEscalarOperador.Operacao operacao = SysFiltroCampoEscalarOperador.Operacao.CMP_LOWER_THAN;
			SysValor sysValor = sysCampo.criaSysValor(sysFiltroCampoEscalarOperador, true);
			sysValor.updateValor(valor);
			sysFiltroCampoEscalarOperador.setOperacao(operacao);
			sysFiltroCampoEscalarOperador.setSysValor(sysValor);
			return sysFiltroCampoEscalarOperador;
		}

		// between
		if (valor.indexOf("- ")>=0 || valor.indexOf(" -")>=0 ) // separador entre min e max nos filtros. "- " = espaço depois, " -" = espaço antes
		{
			// A range needs a space on at least one side of "-", so "-5" is not a range. "10-20"
			// is not one either and falls through to EQUAL as-is. The text is split at the first
			// "-" next to a space: "10 - 20" gives min "10" and max "20", "-5 - 10" gives "-5" and "10".
			String valorMin = isolaValorNumericoMin(valor);
			String valorMax = isolaValorNumericoMax(valor);
			SysFiltroCampoEscalarBetween sysFiltroCampoEscalarBetween = toSysFiltroCampoEScalarBetween (sysFiltroTabela, sysCampo);
			SysValor sysValorMin = sysCampo.criaSysValor(sysFiltroCampoEscalarBetween, false);
			SysValor sysValorMax = sysCampo.criaSysValor(sysFiltroCampoEscalarBetween, true);
			sysValorMin.updateValor(valorMin);
			sysValorMax.updateValor(valorMax);
			sysFiltroCampoEscalarBetween.setSysValorMin(sysValorMin);
			sysFiltroCampoEscalarBetween.setSysValorMax(sysValorMax);
			return sysFiltroCampoEscalarBetween;
		}

		// se não for nada acima, então é EQUAL
		SysFiltroCampoEscalarOperador sysFiltroCampoEscalar;
		SysFiltroCampoEscalarOperador.Operacao operacao;
		sysFiltroCampoEscalar = toSysFiltroCampoEscalar (sysFiltroTabela, sysCampo);
		operacao = SysFiltroCampoEscalarOperador.Operacao.CMP_EQUAL;
		// EQUAL uses the single-argument criaSysValor, with no bound side.
		SysValor sysValor = sysCampo.criaSysValor(sysFiltroCampoEscalar);
		sysValor.updateValor(valor);
		sysFiltroCampoEscalar.setOperacao(operacao);
		sysFiltroCampoEscalar.setSysValor(sysValor);
		return sysFiltroCampoEscalar;
	}

	//------[3.1.5.1]-------[ MONO OPERADOR ]--------------------------------------------------------------

	private static SysFiltroCampoEscalarOperador toSysFiltroCampoEscalar (SysFiltroTabela sysFiltroTabela, SysCampoFormatado sysCampo)
	{
		SysFiltroCampo sysFiltroCampo = sysFiltroTabela.getSysFiltro(sysCampo);
		if ( ! ( sysFiltroCampo instanceof SysFiltroCampoEscalarOperador))
		{
			SysFiltroCampoEscalarOperador sysFiltroCampoEscalarOperador = new SysFiltroCampoEscalarOperador(sysCampo);
			sysFiltroTabela.putSysFiltro(sysCampo, sysFiltroCampoEscalarOperador);
			return sysFiltroCampoEscalarOperador;
		}
		return (SysFiltroCampoEscalarOperador) sysFiltroCampo;
	}

	private static String isolaValorNumerico(String valor, int begin)
	{
		// begin is the operator length: 2 for ">=" and "<=", 1 for ">" and "<". For example, ">=
		// 10 abc" gives "10".
		valor=UtilString.right(valor,-begin); // tira símbolo de maior ou menor
		valor=valor.trim();					// tira espaços a esquerda e direita
		int i=valor.indexOf(' ');			// se tiver espaço, corta o que vem depois do espaço						
		if (i>=0)
			valor=UtilString.left(valor,i);      			
		return valor;
	}

	//------[3.1.5.2]-------[ BETWEEN ]--------------------------------------------------------------------

	private static SysFiltroCampoEscalarBetween toSysFiltroCampoEScalarBetween (SysFiltroTabela sysFiltroTabela, SysCampoFormatado sysCampo)
	{
		SysFiltroCampo sysFiltroCampo = sysFiltroTabela.getSysFiltro(sysCampo);
		if ( ! ( sysFiltroCampo instanceof SysFiltroCampoEscalarBetween))
		{
			SysFiltroCampoEscalarBetween sysFiltroCampoEscalarBetween = new SysFiltroCampoEscalarBetween(sysCampo);
			sysFiltroTabela.putSysFiltro(sysCampo, sysFiltroCampoEscalarBetween);
			return sysFiltroCampoEscalarBetween;
		}
		return (SysFiltroCampoEscalarBetween) sysFiltroCampo;
	}

	private static String isolaValorNumericoMin(String valor) 
	{
		// Everything before the range "-", trimmed.
		valor = UtilString.left(valor, posicaoHifenIntervalo(valor));
		valor = valor.trim();
		return valor;
	}

	private static String isolaValorNumericoMax(String valor) 
	{
		// Everything after the range "-", trimmed, so "5 -" gives an empty max.
		valor = UtilString.right(valor, - (posicaoHifenIntervalo(valor)+1));
		valor = valor.trim();
		return valor;
	}

	// Position of the first "-" next to a space.
	private static int posicaoHifenIntervalo(String valor) 
	{
		int i = valor.indexOf("- ");
		int j = valor.indexOf(" -");
		if (j >= 0 && (i < 0 || j + 1 < i))
			i = j + 1;
		return i;
	}

	//--[3.16]--[ PERIODO ]---------------------------------------------------------------------------------

	private static SysFiltroCampoPeriodo getSysFiltroCampoPeriodo (SysFiltroTabela sysFiltroTabela, SysCampoFormatado sysCampo, String valor)
	{
		// ">", ">=" give an open-ended lower date bound and "<", "<=" an upper one.
		valor=valor.trim();

		// maior ou igual (só é possível dar um valor mínimo, sem especificar o máximo)
		if (valor.startsWith(">"))
		{
			// Only the min side is set here; the max side of a reused periodo filter is cleared.
			valor = isolaValorDateTime(valor, valor.startsWith(">=") ? 2 : 1);
			SysFiltroCampoPeriodo sysFiltroCampoPeriodo = toSysFiltroCampoPeriodo (sysFiltroTabela, sysCampo);
			SysValor sysValor = sysCampo.criaSysValor(sysFiltroCampoPeriodo, false);
			sysValor.updateValor(valor);
			sysFiltroCampoPeriodo.setSysValorMin(sysValor);
			sysFiltroCampoPeriodo.setSysValorMax((SysValor) null);
			return sysFiltroCampoPeriodo;
		}

		// menor (só é possível dar um valor máximo, sem especificar o mínimo)
		if (valor.startsWith("<"))
		{
			// Only the max side is set here; the min side of a reused periodo filter is cleared.
			valor = isolaValorDateTime(valor, valor.startsWith("<=") ? 2 : 1);
			SysFiltroCampoPeriodo sysFiltroCampoPeriodo = toSysFiltroCampoPeriodo (sysFiltroTabela, sysCampo);
			SysValor sysValor = sysCampo.criaSysValor(sysFiltroCampoPeriodo, true);
			sysValor.updateValor(valor);
			sysFiltroCampoPeriodo.setSysValorMin((SysValor) null);
			sysFiltroCampoPeriodo.setSysValorMax(sysValor);
			return sysFiltroCampoPeriodo;
		}

		// between (para ser considerado between, tem que ter espaço antes de "-". 
		//  			ou "-" seguido de espaço. ou "-" com espaço em torno.
		//	exemplo : "2011% - 2012%" ou "2011% -"
		if (valor.indexOf("- ")>=0 || valor.indexOf(" -")>=0 ) // separador entre min e max nos filtros. "- " = espaço depois, " -" = espaço antes
		{
			// Split at the "-" next to a space, as for numbers; "2011% -" gives an empty max.
			String valorMin = isolaValorDateTimeMin(valor);
			String valorMax = isolaValorDateTimeMax(valor);
			SysFiltroCampoPeriodo sysFiltroCampoPeriodo = toSysFiltroCampoPeriodo (sysFiltroTabela, sysCampo);
			SysValor sysValorMin = sysCampo.criaSysValor(sysFiltroCampoPeriodo, false);
			SysValor sysValorMax = sysCampo.criaSysValor(sysFiltroCampoPeriodo, true);
			sysValorMin.updateValor(valorMin);
			sysValorMax.updateValor(valorMax);
			sysFiltroCampoPeriodo.setSysValorMin(sysValorMin);
			sysFiltroCampoPeriodo.setSysValorMax(sysValorMax);
			return sysFiltroCampoPeriodo;
		}

		// se não for nada acima, o período vai da data informada até o fim do mesmo dia
		SysValor sysValorMin;
		SysValor sysValorMax;

		SysFiltroCampoPeriodo sysFiltroCampoPeriodo = toSysFiltroCampoPeriodo (sysFiltroTabela, sysCampo);

		// A single date becomes a range from that instant to one second before the same instant on
		// the next day. For midnight of a day, that is 00:00:00 to 23:59:59 of the same day.
		sysValorMin = sysCampo.criaSysValor(sysFiltroCampoPeriodo, false);
		sysValorMin.updateValor(valor);
		Date dateMin = (Date) sysValorMin.getValor();
		// Calendar.getInstance() starts at the current time, so when the value does not parse to a
		// Date, the max becomes now plus one day minus one second.
		Calendar calendario = Calendar.getInstance();
		if (dateMin != null)
			calendario.setTime(dateMin);
		// Adding one day and then subtracting one second gives the last second of the day only
		// when dateMin is at midnight; a dateMin with a time of day keeps that offset.
		calendario.add(Calendar.DATE,1);
		calendario.add(Calendar.SECOND, -1);
		Date dateMax = calendario.getTime(); 		
		// The max is created with the single-argument criaSysValor and given the computed Date
		// directly, not text.
		sysValorMax = sysCampo.criaSysValor(sysFiltroCampoPeriodo);
		sysValorMax.updateValor(dateMax);
		sysFiltroCampoPeriodo.setSysValorMin(sysValorMin);
		sysFiltroCampoPeriodo.setSysValorMax(sysValorMax);
		return sysFiltroCampoPeriodo;
	}

	private static SysFiltroCampoPeriodo toSysFiltroCampoPeriodo (SysFiltroTabela sysFiltroTabela, SysCampoFormatado sysCampo)
	{
		SysFiltroCampo sysFiltroCampo = sysFiltroTabela.getSysFiltro(sysCampo);
		if ( ! ( sysFiltroCampo instanceof SysFiltroCampoPeriodo))
		{
			SysFiltroCampoPeriodo sysFiltroCampoPeriodo = new SysFiltroCampoPeriodo(sysCampo);
			sysFiltroTabela.putSysFiltro(sysCampo, sysFiltroCampoPeriodo);
			return sysFiltroCampoPeriodo;
		}
		return (SysFiltroCampoPeriodo) sysFiltroCampo;
	}

	//--------[3.1.6.1]-------[ MONO OPERADOR ]------------------------------------------------------------

	private static String isolaValorDateTime(String valor, int begin)
	{
		valor=UtilString.right(valor,-begin); 	// tira símbolo de maior ou menor
		valor=valor.trim();					// tira espaços a esquerda e direita
		int i=valor.indexOf(' ');			// se tiver espaço, corta o que vem depois do espaço						
		if (i>=0) valor=UtilString.left(valor,i);      			
		return valor;
	}

	//--------[3.1.6.2]-------[ BETWEEN ]-------------------------------------------------------------------

	private static String isolaValorDateTimeMin(String valor) 
	{
		valor = UtilString.left(valor, posicaoHifenIntervalo(valor));
		valor = valor.trim();
		return valor;
	}

	private static String isolaValorDateTimeMax(String valor) 
	{
		valor = UtilString.right(valor, - (posicaoHifenIntervalo(valor)+1));
		valor = valor.trim();
		return valor;
	}

	//----[ FIM DA CLASSE ]--------------------------------------------------------------------------------------
}
