/*
 * Turns the text a user types for one field into a field filter attached to that field's table
 * filter. The public factories read the table and field from an existing field filter. They pick a
 * filter kind from the field's data type and the shape of the text (comma list, comparison
 * operator, hyphen range, plain value or date period), then fill it with SysValor objects built by
 * the field. Each kind is fetched from the table filter and reused in place when the field already
 * has a filter of that kind; otherwise a new one is created and registered under the field. Empty
 * input yields a nil filter in the same way.
 */
package com.quadelor.jbusiness.sys;

import com.quadelor.jbusiness.uteis.UtilString;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public abstract class SysFiltroCampo extends SysFiltro {
	private static final long serialVersionUID = 1L;
	/**
	 * Field this filter applies to. It stays null with the no-argument constructor, and the static
	 * factories read it to look up and register filters in the table filter.
	 */
	protected SysCampoFormatado sysCampo;
	public SysFiltroCampo() {
	}
	public SysFiltroCampo(SysCampoFormatado sysCampo) {
		this.sysCampo = sysCampo;
	}

	public SysCampoFormatado getSysCampo() {
		return sysCampo;
	}
	/**
	 * The parent filter must be a SysFiltroTabela; any other parent makes this cast throw
	 * ClassCastException.
	 */
	public SysFiltroTabela getSysFiltroTabela() {
		return (SysFiltroTabela) sysFiltroPai;
	}
	public abstract String getResultado();

	@Override public ArrayList<Class<? extends SysFiltro>> getSysFiltroOptions() {
		// Returns a new, empty list on every call, so no conversion options are offered at this
		// level.
		ArrayList<Class<? extends SysFiltro>> sysFiltroClasses = new ArrayList<Class<? extends SysFiltro>>();
// Inclua aqui as opções customizadas para cada elemento
		return sysFiltroClasses;
	}

	/**
	 * Returns null for every target class at this level.
	 */
	@Override public SysFiltro convertTo(Class<? extends SysFiltro> sysFiltroClasse) {
// Inclua aqui os casos customizados para cada elemento		
		return null;
	}

	/**
	 * Builds an exact-match filter from a key that is already known: id is loaded into the value,
	 * and valor is stored only as its display result. Only the table and field of
	 * sysFiltroCampoNil are used, so any filter of that field can be passed. A null id resets the
	 * field to a nil filter whatever valor holds.
	 */
	public static SysFiltroCampo getSysFiltroCampo(SysFiltroCampo sysFiltroCampoNil, Object id, String valor) {
		SysFiltroTabela sysFiltroTabela = sysFiltroCampoNil.getSysFiltroTabela();
		SysCampoFormatado sysCampo = sysFiltroCampoNil.getSysCampo();
		if (id == null)
			return toSysFiltroCampoNil(sysFiltroTabela, sysCampo);
		else {
			SysFiltroCampoExato sysFiltroCampo = toSysFiltroCampoExato(sysFiltroTabela, sysCampo); 
			SysValor sysValor = sysCampo.criaSysValor(sysFiltroCampo);
			sysValor.updateValor(id);
			sysValor.setResultado(valor);
			sysFiltroCampo.setSysValor(sysValor);
			return sysFiltroCampo;
		}
	}

	/**
	 * Tries the filter kinds in a fixed order and returns the first non-null result, so a type
	 * listed in several groups ends in the earliest group that accepts the text. Only the list
	 * step can decline; every later helper always returns a filter. Example: for Numérico_Inteiro,
	 * "1, 2, 3" becomes a list of three values, while "5" is declined by the list step and becomes
	 * an escalar equality.
	 */
	public static SysFiltroCampo getSysFiltroCampo(SysFiltroCampo sysFiltroCampoNil, String valor) {
		SysFiltroTabela sysFiltroTabela = sysFiltroCampoNil.getSysFiltroTabela();
		SysCampoFormatado sysCampo = sysFiltroCampoNil.getSysCampo();
		if (valor == null || valor.isEmpty())
			return toSysFiltroCampoNil(sysFiltroTabela, sysCampo);
		else {
			SysFiltroCampo sysFiltroCampo = null;
			SysCampoFormatado.IfDataType tipoI = sysCampo.getIfDataType(); 
			if (tipoI == SysCampoFormatado.IfDataType.Identificador_ID
				|| tipoI == SysCampoFormatado.IfDataType.Ligação_MovConta
				|| tipoI == SysCampoFormatado.IfDataType.Numérico_Inteiro
				|| tipoI == SysCampoFormatado.IfDataType.Numérico_NF
				|| tipoI == SysCampoFormatado.IfDataType.Seleção_de_opções_limitadas)
				sysFiltroCampo = getSysFiltroCampoList(sysFiltroTabela, sysCampo, valor);				
			
			if (sysFiltroCampo != null)
				return sysFiltroCampo;
			
			if (tipoI == SysCampoFormatado.IfDataType.Numérico_Decimal
				|| tipoI == SysCampoFormatado.IfDataType.Numérico_Decimal_Moeda
				|| tipoI == SysCampoFormatado.IfDataType.Numérico_Decimal_Porcentual
				|| tipoI == SysCampoFormatado.IfDataType.Numérico_Flutuante
				|| tipoI == SysCampoFormatado.IfDataType.Numérico_Inteiro
				|| tipoI == SysCampoFormatado.IfDataType.Numérico_NF)
				sysFiltroCampo = getSysFiltroCampoEscalar(sysFiltroTabela, sysCampo, valor);

			if (sysFiltroCampo != null)
				return sysFiltroCampo;
			
			if (tipoI == SysCampoFormatado.IfDataType.Ajuda_Limitada
				|| tipoI == SysCampoFormatado.IfDataType.Identificador_Texto
				|| tipoI == SysCampoFormatado.IfDataType.Executável_Java
				|| tipoI == SysCampoFormatado.IfDataType.Executável_SQL
				|| tipoI == SysCampoFormatado.IfDataType.Executável_SQL_VbScript_Java
				|| tipoI == SysCampoFormatado.IfDataType.Texto_ilimitado
				|| tipoI == SysCampoFormatado.IfDataType.Texto_Limitado_Simples
				|| tipoI == SysCampoFormatado.IfDataType.Campo_Expressão_SQL
				|| tipoI == SysCampoFormatado.IfDataType.Texto_SQL_Expressão_de_Campo
				|| tipoI == SysCampoFormatado.IfDataType.Texto_SQL_cláusula_FROM
				|| tipoI == SysCampoFormatado.IfDataType.Texto_SQL_cláusula_WHERE
				|| tipoI == SysCampoFormatado.IfDataType.Texto_SQL_condicional)
				sysFiltroCampo = getSysFiltroCampoLike(sysFiltroTabela, sysCampo, valor);

			if (sysFiltroCampo != null)
				return sysFiltroCampo;

			// Identificador_ID and Ligação_MovConta reach this group only when the list step
			// declined, that is, for text without at least two comma parts.
			if (tipoI == SysCampoFormatado.IfDataType.Identificador_ID
				|| tipoI == SysCampoFormatado.IfDataType.Campo_Sim_Não
				|| tipoI == SysCampoFormatado.IfDataType.Caixa_de_combinação_padrão
				|| tipoI == SysCampoFormatado.IfDataType.Dados_Tipos_Cadastrados
				|| tipoI == SysCampoFormatado.IfDataType.Cor
				|| tipoI == SysCampoFormatado.IfDataType.Icone
				|| tipoI == SysCampoFormatado.IfDataType.Interface_do_Campo
				|| tipoI == SysCampoFormatado.IfDataType.Forma_de_Armazenamento_no_DB
				|| tipoI == SysCampoFormatado.IfDataType.Ligação_MovConta
				|| tipoI == SysCampoFormatado.IfDataType.Numérico_Inteiro
				|| tipoI == SysCampoFormatado.IfDataType.Numérico_NF
				|| tipoI == SysCampoFormatado.IfDataType.Seleção_de_opções_limitadas)
				sysFiltroCampo = getSysFiltroCampoExato(sysFiltroTabela, sysCampo, valor);
			
			if (sysFiltroCampo != null)
				return sysFiltroCampo;

			// For these date types any non-empty text becomes a period filter, since they appear
			// in no earlier group.
			if (tipoI == SysCampoFormatado.IfDataType.Data_Hora_Alteração
				|| tipoI == SysCampoFormatado.IfDataType.Data_Inicial
				|| tipoI == SysCampoFormatado.IfDataType.Data_Final
				|| tipoI == SysCampoFormatado.IfDataType.Data_Hora_Criação
				|| tipoI == SysCampoFormatado.IfDataType.Data_Hora_Genérica)
				sysFiltroCampo = getSysFiltroCampoPeriodo(sysFiltroTabela, sysCampo, valor);

			// Null here means the data type is in none of the groups, so the field falls back to a
			// nil filter.
			if (sysFiltroCampo != null)
				return sysFiltroCampo;
			else
				return toSysFiltroCampoNil(sysFiltroTabela, sysCampo);
		}
	}

	/**
	 * Reuses the field's current nil filter if there is one, so repeated clears keep the same
	 * object.
	 */
	private static SysFiltroCampoNil toSysFiltroCampoNil(SysFiltroTabela sysFiltroTabela, SysCampoFormatado sysCampo) {
		SysFiltroCampo sysFiltroCampo = sysFiltroTabela.getSysFiltro(sysCampo);
		if (sysFiltroCampo != null && sysFiltroCampo instanceof SysFiltroCampoNil)
			return (SysFiltroCampoNil) sysFiltroCampo;
		else {
			SysFiltroCampoNil sysFiltroCampoNil = new SysFiltroCampoNil(sysCampo);
			sysFiltroTabela.putSysFiltro(sysCampo, sysFiltroCampoNil);
			return sysFiltroCampoNil;
		}
	}

	private static SysFiltroCampoList getSysFiltroCampoList(SysFiltroTabela sysFiltroTabela, SysCampoFormatado sysCampo,
			String valor) {
		// split drops trailing empty parts, so "7," gives one part and ",", gives none; both are
		// declined. "1,,2" keeps an empty middle part, which is still loaded as a value.
		String[] valores = isolaValores(valor);
		if (valores.length <= 1)
			return null;
		else {
			SysFiltroCampoList sysFiltroCampoList = toSysFiltroCampoList(sysFiltroTabela, sysCampo);
			SysValor[] sysValores = new SysValor[valores.length];
			for (int i = 0; i < valores.length; i++) {
				// Each part gets its own SysValor, created against the list filter, and a reused
				// list filter is given this new array.
				sysValores[i] = sysCampo.criaSysValor(sysFiltroCampoList);
				sysValores[i].updateValor(valores[i]);
			}
			sysFiltroCampoList.setSysValores(sysValores);
			return sysFiltroCampoList;
		}
	}

	private static String[] isolaValores(String valor) {
		String [] valores = valor.split(",");
		for (int i = 0; i < valores.length; i++)
			valores[i] = valores[i].trim();
		return valores;
	}

	/**
	 * Fetch-or-create rule shared by every to* helper: a filter of the same kind for this field is
	 * reused and mutated. A filter of another kind is superseded by registering the new one under
	 * the same field.
	 */
	private static SysFiltroCampoList toSysFiltroCampoList(SysFiltroTabela sysFiltroTabela, SysCampoFormatado sysCampo) {
		SysFiltroCampo sysFiltroCampo = sysFiltroTabela.getSysFiltro(sysCampo);
		if (sysFiltroCampo instanceof SysFiltroCampoList)
			return (SysFiltroCampoList) sysFiltroCampo;
		else {
			SysFiltroCampoList sysFiltroCampoList = new SysFiltroCampoList(sysCampo);
			sysFiltroTabela.putSysFiltro(sysCampo, sysFiltroCampoList);
			return sysFiltroCampoList;
		}
	}

	private static SysFiltroCampoLike getSysFiltroCampoLike(SysFiltroTabela sysFiltroTabela,
			SysCampoFormatado sysCampo, String valor) {
		SysFiltroCampoLike sysFiltroCampoLike = toSysFiltroCampoLike(sysFiltroTabela, sysCampo); 
		// The field's criaSysValor must return a SysValorVarchar for these text types, or this
		// cast throws.
		SysValorVarchar sysValor = (SysValorVarchar) sysCampo.criaSysValor(sysFiltroCampoLike);
		sysValor.updateValor(valor);
		sysFiltroCampoLike.setSysValor(sysValor);
		return sysFiltroCampoLike;
	}

	private static SysFiltroCampoLike toSysFiltroCampoLike(SysFiltroTabela sysFiltroTabela, SysCampoFormatado sysCampo) {
		SysFiltroCampo sysFiltroCampo = sysFiltroTabela.getSysFiltro(sysCampo);
		if (sysFiltroCampo instanceof SysFiltroCampoLike)
			return (SysFiltroCampoLike) sysFiltroCampo;
		else {
			SysFiltroCampoLike sysFiltroCampoLike = new SysFiltroCampoLike(sysCampo);
			sysFiltroTabela.putSysFiltro(sysCampo, sysFiltroCampoLike);
			return sysFiltroCampoLike;
		}
	}

	private static SysFiltroCampoExato getSysFiltroCampoExato(SysFiltroTabela sysFiltroTabela,
			SysCampoFormatado sysCampo, String valor) {
		SysFiltroCampoExato sysFiltroCampoExato = toSysFiltroCampoExato(sysFiltroTabela, sysCampo);
		SysValor sysValor = sysCampo.criaSysValor(sysFiltroCampoExato);
		sysValor.updateValor(valor);
		sysFiltroCampoExato.setSysValor(sysValor);
		return sysFiltroCampoExato;
	}

	private static SysFiltroCampoExato toSysFiltroCampoExato(SysFiltroTabela sysFiltroTabela,
			SysCampoFormatado sysCampo) {
		SysFiltroCampo sysFiltroCampo = sysFiltroTabela.getSysFiltro(sysCampo);
		if (sysFiltroCampo instanceof SysFiltroCampoExato)
			return (SysFiltroCampoExato) sysFiltroCampo;
		else {
			SysFiltroCampoExato sysFiltroCampoExato = new SysFiltroCampoExato(sysCampo);
			sysFiltroTabela.putSysFiltro(sysCampo, sysFiltroCampoExato);
			return sysFiltroCampoExato;
		}
	}

	private static SysFiltroCampoEscalar getSysFiltroCampoEscalar(SysFiltroTabela sysFiltroTabela, SysCampoFormatado sysCampo,
			String valor) {
		// Two-character operators are tested before one-character ones, because ">" would also
		// match ">=" and leave "=" in the value.
		valor = valor.trim();
		if (valor.startsWith(">=")) {
			// Example: ">= 12 un" drops the two-character prefix, trims, and cuts at the first
			// space, giving "12".
			valor = isolaValorNumerico(valor, 2);
			SysFiltroCampoEscalarOperador sysFiltroCampoEscalarOperador = toSysFiltroCampoEscalar(
					sysFiltroTabela, sysCampo);
			SysFiltroCampoEscalarOperador.Operacao operacao = SysFiltroCampoEscalarOperador.Operacao.CMP_GREATER_THAN_EQUAL;
			SysValor sysValor = sysCampo.criaSysValor(sysFiltroCampoEscalarOperador);
			sysValor.updateValor(valor);
			sysFiltroCampoEscalarOperador.setOperacao(operacao);
			sysFiltroCampoEscalarOperador.setSysValor(sysValor);
			return sysFiltroCampoEscalarOperador;
		}
		if (valor.startsWith("<=")) {
			valor = isolaValorNumerico(valor, 2);
			SysFiltroCampoEscalarOperador sysFiltroCampoEscalarOperador = toSysFiltroCampoEscalar(
					sysFiltroTabela, sysCampo);
			SysFiltroCampoEscalarOperador.Operacao operacao = SysFiltroCampoEscalarOperador.Operacao.CMP_LOWER_THAN_EQUAL;
			SysValor sysValor = sysCampo.criaSysValor(sysFiltroCampoEscalarOperador);
			sysValor.updateValor(valor);
			sysFiltroCampoEscalarOperador.setOperacao(operacao);
			sysFiltroCampoEscalarOperador.setSysValor(sysValor);
			return sysFiltroCampoEscalarOperador;
		}

		if (valor.startsWith(">")) {
			valor = isolaValorNumerico(valor, 1);
			SysFiltroCampoEscalarOperador sysFiltroCampoEscalarOperador = toSysFiltroCampoEscalar(
					sysFiltroTabela, sysCampo);
			SysFiltroCampoEscalarOperador.Operacao operacao = SysFiltroCampoEscalarOperador.Operacao.CMP_GREATER_THAN;
			SysValor sysValor = sysCampo.criaSysValor(sysFiltroCampoEscalarOperador);
			sysValor.updateValor(valor);
			sysFiltroCampoEscalarOperador.setOperacao(operacao);
			sysFiltroCampoEscalarOperador.setSysValor(sysValor);
			return sysFiltroCampoEscalarOperador;
		}
		if (valor.startsWith("<")) {
			valor = isolaValorNumerico(valor, 1);
			SysFiltroCampoEscalarOperador sysFiltroCampoEscalarOperador = toSysFiltroCampoEscalar(
					sysFiltroTabela, sysCampo);
			SysFiltroCampoEscalarOperador.Operacao operacao = SysFiltroCampoEscalarOperador.Operacao.CMP_LOWER_THAN;
			SysValor sysValor = sysCampo.criaSysValor(sysFiltroCampoEscalarOperador);
			sysValor.updateValor(valor);
			sysFiltroCampoEscalarOperador.setOperacao(operacao);
			sysFiltroCampoEscalarOperador.setSysValor(sysValor);
			return sysFiltroCampoEscalarOperador;
		}
		// A hyphen counts as a range only beside a space, so a leading minus sign is not split.
		// Example: "5 - 10" gives min "5" and max "10"; "-5 - 10" gives min "-5".
		if (valor.indexOf("- ") >= 0 || valor.indexOf(" -") >= 0) {
			String valorMin = isolaValorNumericoMin(valor);
			String valorMax = isolaValorNumericoMax(valor);
			SysFiltroCampoEscalarBetween sysFiltroCampoEscalarBetween = toSysFiltroCampoEScalarBetween(
					sysFiltroTabela, sysCampo);
			SysValor sysValorMin = sysCampo.criaSysValor(sysFiltroCampoEscalarBetween);
			SysValor sysValorMax = sysCampo.criaSysValor(sysFiltroCampoEscalarBetween);
			sysValorMin.updateValor(valorMin);
			sysValorMax.updateValor(valorMax);
			sysFiltroCampoEscalarBetween.setSysValorMin(sysValorMin);
			sysFiltroCampoEscalarBetween.setSysValorMax(sysValorMax);
			return sysFiltroCampoEscalarBetween;
		} else {
			// Plain value: equality on the whole trimmed text, which, unlike the operator
			// branches, is not cut at the first space.
			SysFiltroCampoEscalarOperador sysFiltroCampoEscalar = toSysFiltroCampoEscalar(
					sysFiltroTabela, sysCampo);
			SysFiltroCampoEscalarOperador.Operacao operacao = SysFiltroCampoEscalarOperador.Operacao.CMP_EQUAL;
			SysValor sysValor = sysCampo.criaSysValor(sysFiltroCampoEscalar);
			sysValor.updateValor(valor);
			sysFiltroCampoEscalar.setOperacao(operacao);
			sysFiltroCampoEscalar.setSysValor(sysValor);
			return sysFiltroCampoEscalar;
		}
	}

	private static SysFiltroCampoEscalarOperador toSysFiltroCampoEscalar(SysFiltroTabela sysFiltroTabela, SysCampoFormatado sysCampo) {
		SysFiltroCampo sysFiltroCampo = sysFiltroTabela.getSysFiltro(sysCampo);
		if (sysFiltroCampo instanceof SysFiltroCampoEscalarOperador)
			return (SysFiltroCampoEscalarOperador) sysFiltroCampo;
		else {
			SysFiltroCampoEscalarOperador sysFiltroCampoEscalarOperador = new SysFiltroCampoEscalarOperador(sysCampo);
			sysFiltroTabela.putSysFiltro(sysCampo, sysFiltroCampoEscalarOperador);
			return sysFiltroCampoEscalarOperador;
		}
	}

	/**
	 * Removes the begin-character operator prefix, trims, and keeps only the text before the first
	 * space.
	 */
	private static String isolaValorNumerico(String valor, int begin) {
		valor = UtilString.right(valor, -begin);
		valor = valor.trim();
		int i = valor.indexOf(' ');
		if (i >= 0)
			valor = UtilString.left(valor, i);
		return valor;
	}

	private static SysFiltroCampoEscalarBetween toSysFiltroCampoEScalarBetween(SysFiltroTabela sysFiltroTabela,
			SysCampoFormatado sysCampo) {
		SysFiltroCampo sysFiltroCampo = sysFiltroTabela.getSysFiltro(sysCampo);
		if (sysFiltroCampo instanceof SysFiltroCampoEscalarBetween)
			return (SysFiltroCampoEscalarBetween) sysFiltroCampo;
		else {
			SysFiltroCampoEscalarBetween sysFiltroCampoEscalarBetween = new SysFiltroCampoEscalarBetween(sysCampo);
			sysFiltroTabela.putSysFiltro(sysCampo, sysFiltroCampoEscalarBetween);
			return sysFiltroCampoEscalarBetween;
		}
	}

	/**
	 * Returns the trimmed text before the range hyphen.
	 */
	private static String isolaValorNumericoMin(String valor) {
		valor = UtilString.left(valor, posicaoHifenIntervalo(valor));
		valor = valor.trim();
		return valor;
	}

	private static String isolaValorNumericoMax(String valor) {
		// Returns the trimmed text after the range hyphen.
		valor = UtilString.right(valor, -(posicaoHifenIntervalo(valor) + 1));
		valor = valor.trim();
		return valor;
	}

	// Position of the first hyphen that is next to a space.
	private static int posicaoHifenIntervalo(String valor) {
		// Example "5 -10": i is -1 and j is 1, so the hyphen at 2 is returned. For "-5 - 10", i is
		// 3 and j + 1 is also 3, so i stays 3. With neither pattern the result is -1; callers only
		// call this after checking that one exists.
		int i = valor.indexOf("- ");
		int j = valor.indexOf(" -");
		if (j >= 0 && (i < 0 || j + 1 < i))
			i = j + 1;
		return i;
	}

	private static SysFiltroCampoPeriodo getSysFiltroCampoPeriodo(SysFiltroTabela sysFiltroTabela,
			SysCampoFormatado sysCampo, String valor) {
		valor = valor.trim();
		// Only the lower bound is set here. On a reused period filter, the previous upper bound
		// is cleared.
		if (valor.startsWith(">")) {
			// The prefix length only decides how many characters are stripped; ">" and ">="
			// produce the same lower-bound-only period.
			valor = isolaValorDateTime(valor, valor.startsWith(">=") ? 2 : 1);
			SysFiltroCampoPeriodo sysFiltroCampoPeriodo = toSysFiltroCampoPeriodo(
					sysFiltroTabela, sysCampo);
			SysValor sysValor = sysCampo.criaSysValor(sysFiltroCampoPeriodo);
			sysValor.updateValor(valor);
			sysFiltroCampoPeriodo.setSysValorMin(sysValor);
			sysFiltroCampoPeriodo.setSysValorMax((SysValor) null);
			return sysFiltroCampoPeriodo;
		}
		// Only the upper bound is set here. A lower bound left on a reused filter is cleared.
		if (valor.startsWith("<")) {

			// As with the lower bound, "<" and "<=" give the same filter apart from the stripped
			// prefix.
			valor = isolaValorDateTime(valor, valor.startsWith("<=") ? 2 : 1);
			SysFiltroCampoPeriodo sysFiltroCampoPeriodo = toSysFiltroCampoPeriodo(sysFiltroTabela, sysCampo);
			SysValor sysValor = sysCampo.criaSysValor(sysFiltroCampoPeriodo);
			sysValor.updateValor(valor);
			sysFiltroCampoPeriodo.setSysValorMin((SysValor) null);
			sysFiltroCampoPeriodo.setSysValorMax(sysValor);
			return sysFiltroCampoPeriodo;
		}

		if (valor.indexOf("- ") >= 0 || valor.indexOf(" -") >= 0) {
			// Uses the same hyphen split as the numeric range, so hyphens inside a date written
			// without spaces stay part of that date.
			String valorMin = isolaValorDateTimeMin(valor);
			String valorMax = isolaValorDateTimeMax(valor);
			SysFiltroCampoPeriodo sysFiltroCampoPeriodo = toSysFiltroCampoPeriodo(sysFiltroTabela, sysCampo);
			SysValor sysValorMin = sysCampo.criaSysValor(sysFiltroCampoPeriodo);
			SysValor sysValorMax = sysCampo.criaSysValor(sysFiltroCampoPeriodo);
			sysValorMin.updateValor(valorMin);
			sysValorMax.updateValor(valorMax);
			sysFiltroCampoPeriodo.setSysValorMin(sysValorMin);
			sysFiltroCampoPeriodo.setSysValorMax(sysValorMax);
			return sysFiltroCampoPeriodo;
		} else {
			SysFiltroCampoPeriodo sysFiltroCampoPeriodo = toSysFiltroCampoPeriodo(sysFiltroTabela, sysCampo);
			SysValor sysValorMin = sysCampo.criaSysValor(sysFiltroCampoPeriodo);
			sysValorMin.updateValor(valor);
			// For these types getValor must yield a Date or null, or this cast throws.
			Date dateMin = (Date) sysValorMin.getValor();
			
			// Single day: the period ends one second before the next day starts
			Calendar calendario = Calendar.getInstance();
			// If the text gave no date, the calendar keeps the current time. The upper bound then
			// becomes now plus one day minus one second, while the lower value holds no date.
			if (dateMin != null)
				calendario.setTime(dateMin);
			// Example: a minimum of day D at 00:00:00 gives a maximum of D at 23:59:59. A minimum
			// that carries a time keeps it, so 14:30:00 gives 14:29:59 on the next day.
			calendario.add(Calendar.DATE, 1);
			calendario.add(Calendar.SECOND, -1);
			Date dateMax = calendario.getTime();
			SysValor sysValorMax = sysCampo.criaSysValor(sysFiltroCampoPeriodo);
			sysValorMax.updateValor(dateMax);
			
			sysFiltroCampoPeriodo.setSysValorMin(sysValorMin);
			sysFiltroCampoPeriodo.setSysValorMax(sysValorMax);
			return sysFiltroCampoPeriodo;
		}
	}

	private static SysFiltroCampoPeriodo toSysFiltroCampoPeriodo(SysFiltroTabela sysFiltroTabela, SysCampoFormatado sysCampo) {
		SysFiltroCampo sysFiltroCampo = sysFiltroTabela.getSysFiltro(sysCampo);
		if (sysFiltroCampo instanceof SysFiltroCampoPeriodo)
			return (SysFiltroCampoPeriodo) sysFiltroCampo;
		else {
			SysFiltroCampoPeriodo sysFiltroCampoPeriodo = new SysFiltroCampoPeriodo(sysCampo);
			sysFiltroTabela.putSysFiltro(sysCampo, sysFiltroCampoPeriodo);
			return sysFiltroCampoPeriodo;
		}
	}

	/**
	 * Same trimming as isolaValorNumerico: anything after the first space, such as a time written
	 * after the date, is dropped.
	 */
	private static String isolaValorDateTime(String valor, int begin) {
		valor = UtilString.right(valor, -begin);
		valor = valor.trim();
		int i = valor.indexOf(' ');
		if (i >= 0)
			valor = UtilString.left(valor, i);
		return valor;
	}

	/**
	 * Same split as isolaValorNumericoMin, applied to date text.
	 */
	private static String isolaValorDateTimeMin(String valor) {
		valor = UtilString.left(valor, posicaoHifenIntervalo(valor));
		valor = valor.trim();
		return valor;
	}

	/**
	 * Same split as isolaValorNumericoMax, applied to date text.
	 */
	private static String isolaValorDateTimeMax(String valor) {
		valor = UtilString.right(valor, -(posicaoHifenIntervalo(valor) + 1));
		valor = valor.trim();
		return valor;
	}
}
