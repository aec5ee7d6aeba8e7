package com.quadelor.jbusiness;

import java.util.Date;
import java.util.Vector;

/**
 * Translators that map VBScript function calls onto equivalent Java
 * expressions, recording the imports and variables each translation needs.
 */
public class VBScript2Java {

	private int i = 0;
	/**
	 * Each translator leaves the generated Java expression here and its fully qualified result
	 * type in classe.
	 */
	private String res = "";
	private String classe = "";
	/**
	 * The call's arguments in order. Each nome is already Java expression text and is pasted into
	 * the output.
	 */
	private Vector<Variavel> parametros;
	private ListaVariaveis variaveis;
	private String varNameAux;

	/**
	 * Matches either the VBScript name or the Java panel method, ignoring case. Returns false for
	 * any other name so another translator can try; the call needs at least two parameters, which
	 * receive the start and end dates.
	 */
	private boolean traduzFuncaoGetPeriodo(String classeFuncao,
			String nomeFuncao) {
		if (classeFuncao
				.compareToIgnoreCase("Forms.Cadastros.GetPeriodo") == 0 ||
				classeFuncao
						.compareToIgnoreCase("com.quadelor.jbusiness.gui.panels.EditPeriodo.getPeriodo") == 0) {

			}
		else
			return false;

		// Each argument gets a leading ", " because nomeFuncao is emitted as the first argument.
		StringBuffer strParametros = new StringBuffer();
		for (int i = 0; i < parametros.size(); i++) {
			Variavel param = parametros.get(i);
			strParametros.append(", " + param.nome);
		}

		String dates = "dates_aux";
		// The generated code assigns to this Date[] variable, so it must be declared under the
		// same name used in the expression.
		addVarAuxiliar(Date.class.getName() + "[]", dates);
		// Builds one boolean expression that fetches the period and writes both dates into the
		// first two arguments. The array creation is never null, so the value is true exactly when
		// getPeriodo returns non-null, and && skips the assignments otherwise. With nomeFuncao f
		// and arguments (dtIni, dtFim) it gives "((dates_aux = Old.getPeriodo(f, dtIni, dtFim)) !=
		// null && new java.util.Date[] {dtIni = dates_aux[0], dtFim = dates_aux[1]} != null)".
		res = "((" + dates + " = Old.getPeriodo(" + nomeFuncao
				+ strParametros + ")) != null && "
				+ "new java.util.Date[] {" + parametros.get(0).nome + " = "
				+ dates + "[0], " + parametros.get(1).nome + " = " + dates
				+ "[1]} != null)";
		// Only plain variables with no type yet become Date. Method-call arguments and variables
		// that already have a class keep their type.
		if (!parametros.get(0).isMetodo() &&
				variaveis.getVariavel(parametros.get(0).nome).classe == null)
			variaveis.setVariavel(parametros.get(0).nome, Date.class.getName(),
					0);
		if (!parametros.get(1).isMetodo() &&
				variaveis.getVariavel(parametros.get(1).nome).classe == null)
			variaveis.setVariavel(parametros.get(1).nome, Date.class.getName(),
					0);
		classe = Boolean.class.getName();

		obtemImports("com.quadelor.jbusiness.Old");
		obtemImports("java.util.Map");
		obtemImports("java.util.HashMap");
		return true;
	}

	private boolean traduzFuncaoCriaTabelaAuxiliar(String classeFuncao,
			String nomeFuncao) {
		// CriaTabelaAuxiliar(string, string, string)
		if (classeFuncao
				.compareToIgnoreCase("base.criatabelaauxiliar") != 0) {
			return false;
		}

		// Exactly three arguments are required, so after this check all three are read and checked
		// below.
		if (this.parametros.size() != 3) {
			trataErro("A função CriaTabelaAuxiliar deve ter 3 parâmetros");
			return false;
		}

		Variavel param0 = null;
		Variavel param1 = null;
		Variavel param2 = null;

		if (parametros.size() >= 1) {
			param0 = parametros.get(0);
			confereParametro(param0, String.class.getName(), nomeFuncao,
					true, 1);
		}
		if (parametros.size() >= 2) {
			param1 = parametros.get(1);
			// The second argument may be a String or a null literal, so the error raised here
			// names both accepted forms.
			if (!confereParametro(param1, String.class.getName(), nomeFuncao,
					false, 2) && param1.classe != "null")
				trataErro("O método '" + nomeFuncao + "' exige o tipo '"
						+ String.class.getName()
						+ "' ou 'null' para o parâmetro " + 2
						+ " mas a expressão é do tipo '" + param1.classe + "'.");
		}
		if (parametros.size() >= 3) {
			param2 = parametros.get(2);
			confereParametro(param2, String.class.getName(), nomeFuncao,
					true, 3);
		}

		res = "Old.criaTabelaAuxiliar(" + param0.nome + ", " + param1.nome
				+ ", " + param2.nome + ")";
		classe = Boolean.class.getName();

		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}

	private boolean traduzFuncaoStrComp(String classeFuncao, String nomeFuncao) {
		// STRCOMP(string1, string2[, compare])
		if (classeFuncao.compareToIgnoreCase("strcomp") != 0) {
			return false;
		}

		// Only the two-argument form is accepted; the optional compare argument is rejected with
		// an error.
		if (this.parametros.size() != 2) {
			trataErro("A função StrComp deve ter 2 parâmetros!");
			return false;
		}

		Variavel param0 = null;
		Variavel param1 = null;

		if (parametros.size() >= 1) {
			param0 = parametros.get(0);
			confereParametro(param0, String.class.getName(), nomeFuncao,
					true, 1);
		}
		if (parametros.size() >= 2) {
			param1 = parametros.get(1);
			confereParametro(param1, String.class.getName(), nomeFuncao,
					true, 2);
		}

		res = "Old.StrComp(" + param0.nome + ", " + param1.nome + ")";
		classe = Integer.class.getName();

		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}

	private boolean traduzFuncaoNumToVlrSql(String classeFuncao,
			String nomeFuncao)
	// NumToVlrSql([Valor], [Decimais], [Tipo])
	{
		if (classeFuncao
				.compareToIgnoreCase("Funcoes.numtovlrsql") != 0) {
			return false;
		}
		// Only one or two arguments are translated. Any other count returns false without
		// reporting an error.
		if (parametros.size() < 1 || parametros.size() > 2) {
			return false;
		}
		Variavel param0 = null;
		Variavel param1 = null;

		param0 = parametros.get(0);
		if (parametros.size() == 2)
			param1 = parametros.get(1);

		if (parametros.size() == 1)
			res = "Old.NumToVlrSql(" + param0.nome + ")";
		else {
			if (parametros.size() == 2)
				res = "Old.NumToVlrSql(" + param0.nome + ", " + param1.nome
						+ ")";
		}
		classe = String.class.getName();

		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}

	private boolean traduzFuncaoNum2Extenso(String classeFuncao,
			String nomeFuncao)
	// Num2Extenso([Valor], [Moeda], [Singular], [Plural])
	{
		if (classeFuncao.compareToIgnoreCase("funcoes.num2extenso") != 0) {
			return false;
		}
		Variavel param0 = null;
		Variavel param1 = null;
		Variavel param2 = null;
		Variavel param3 = null;
		if (parametros.size() >= 1) {
			param0 = parametros.get(0);
		}
		if (parametros.size() >= 2) {
			param1 = parametros.get(1);
		}
		if (parametros.size() >= 3) {
			param2 = parametros.get(2);
		}
		if (parametros.size() >= 4) {
			param3 = parametros.get(3);
		}
		res = "Old.num2Extenso(" + param0.nome + ", " + param1.nome + ", "
				+ param2.nome + ", " + param3.nome + ")";
		classe = "java.lang.String";
		return true;
	}

	private boolean traduzFuncaoCLng(String classeFuncao, String nomeFuncao) {
		// CLng([expressao])
		if (classeFuncao.compareToIgnoreCase("clng") != 0) {
			return false;
		}
		if (parametros.size() != 1) {
			return false;
		}
		Variavel param0 = null;

		param0 = parametros.get(0);

		obtemImports("com.quadelor.jbusiness.Old");

		String classe = null;
		// The type of the variable being assigned chooses the conversion. No type gives Old.CLng
		// and Long, a Date target gives Old.CLngDate(x) and Date, and any other type gives
		// Old.CLngInt and Integer.
		if (varNameAux != null && varNameAux.length() > 0)
			this.classe = variaveis.getVariavel(varNameAux).classe;
		if (this.classe == null) {
			res = "Old.CLng(" + param0.nome + ")";
			this.classe = Long.class.getName();
		} else if (variaveis.getVariavel(varNameAux).classe.equals(Date.class.getName())) {
			res = "Old.CLngDate(" + param0.nome + ")";
			this.classe = Date.class.getName();
		} else {
			res = "Old.CLngInt(" + param0.nome + ")";
			this.classe = Integer.class.getName();
		}

		return true;
	}

	private boolean traduzFuncaoCInt(String classeFuncao, String nomeFuncao) {
		// CInt([expressao])
		if (classeFuncao.compareToIgnoreCase("cint") != 0) {
			return false;
		}
		if (parametros.size() != 1) {
			return false;
		}
		Variavel param0 = null;

		param0 = parametros.get(0);
		res = "Old.CInt(\"" + param0.nome + "\")";
		classe = Integer.class.getName();

		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}

	private boolean traduzFuncaoCStr(String classeFuncao, String nomeFuncao) {
		// CStr([expressao])
		if (classeFuncao.compareToIgnoreCase("cstr") != 0) {
			return false;
		}
		if (parametros.size() != 1) {
			return false;
		}
		Variavel param0 = null;

		param0 = parametros.get(0);
		res = "Old.CStr(" + param0.nome + ")";
		classe = String.class.getName();

		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}

	private boolean traduzFuncaoCBool(String classeFuncao, String nomeFuncao) {
		// CBool([expressao])
		if (classeFuncao.compareToIgnoreCase("cbool") != 0) {
			return false;
		}
		if (parametros.size() != 1) {
			return false;
		}
		Variavel param0 = null;

		param0 = parametros.get(0);
		res = "Old.CBool(" + param0.nome + ")";
		classe = Boolean.class.getName();

		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}

	private boolean traduzFuncaoCDbl(String classeFuncao, String nomeFuncao) {
		// CDbl([expressao])
		if (classeFuncao.compareToIgnoreCase("cdbl") != 0) {
			return false;
		}
		if (parametros.size() != 1) {
			return false;
		}
		Variavel param0 = null;

		param0 = parametros.get(0);
		res = "Old.CDbl(" + param0.nome + ")";
		classe = Double.class.getName();

		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}

	private boolean traduzFuncaoCDate(String classeFuncao, String nomeFuncao) {
		// CDate([expressao])
		if (classeFuncao.compareToIgnoreCase("cdate") != 0) {
			return false;
		}
		if (parametros.size() != 1) {
			return false;
		}
		Variavel param0 = null;

		param0 = parametros.get(0);
		res = "Old.CDate(" + param0.nome + ")";
		classe = Date.class.getName();

		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}

	private boolean traduzFuncaoDBLookUp(String classeFuncao, String nomeFuncao) {
		// DbLookUp(tabela, resultado, campo, [condicao])
		if (classeFuncao.compareToIgnoreCase("base.dblookup") != 0) {
			return false;
		}
		Variavel param0 = null;
		Variavel param1 = null;
		Variavel param2 = null;
		if (parametros.size() >= 1) {
			param0 = parametros.get(0);
			confereParametro(param0, String.class.getName(), nomeFuncao,
					true, 1);
		}
		if (parametros.size() >= 2) {
			param1 = parametros.get(1);
			confereParametro(param1, String.class.getName(), nomeFuncao,
					true, 2);
		}
		if (parametros.size() >= 3) {
			param2 = parametros.get(2);
			confereParametro(param2, String.class.getName(), nomeFuncao,
					true, 3);
		}
		res = "Old.DBLookup(" + param0.nome + ", " + param1.nome + ", "
				+ param2.nome + ")";
		classe = String.class.getName();

		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}

	private boolean traduzFuncaoSetTabelaDinamica(String classeFuncao,
			String nomeFuncao) {
		// SetTabelaDinamica([BSet coleção])
		if (classeFuncao
				.compareToIgnoreCase("base.SetTabelaDinamica") != 0) {
			return false;
		}
		// The call's arguments are not used; the output is always the no-argument call.
		res = "Old.setTabelaDinamica()";
		classe = Boolean.class.getName();

		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}

	private boolean traduzFuncaoSetCampoDinamico(
			String classeFuncao, String nomeFuncao) {
		// (SetCampoDinamico([BSet colecao], [Recordset saida], [string
		// [condição]], [string campo], [variant valor])) as boolean
		if (classeFuncao
				.compareToIgnoreCase("base.SetCampoDinamico") != 0) {
			return false;
		}
		StringBuffer strParametros = new StringBuffer();
		// The first argument is written without a comma and the rest with ", ". At least one
		// argument is needed, because Vector.get(0) throws on an empty list.
		strParametros.append(parametros.get(0).nome);
		for (int i = 1; i < parametros.size(); i++) {
			Variavel param = parametros.get(i);
			strParametros.append(", " + param.nome);
		}
		res = "Old.setTabelaDinamica(" + strParametros.toString() + ")";
		classe = Boolean.class.getName();

		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}

	private boolean traduzFuncaoSetCamposAuto(String classeFuncao,
			String nomeFuncao)
	// Public Function SetCamposAuto(ByVal colecao As BSet, ByVal tabela
	// As Recordset, ByVal operador As Byte, Optional ByVal camposDinamicos
	// As PIASku4C.camposDinamicos) As Boolean
	{
		if (classeFuncao
				.compareToIgnoreCase("Base.SetCamposAuto") != 0) {
			return false;
		}
		StringBuffer strParametros = new StringBuffer();
		// Same joining as above: the first argument is emitted bare, and at least one is required.
		strParametros.append(parametros.get(0).nome);
		for (int i = 1; i < parametros.size(); i++) {
			Variavel param = parametros.get(i);
			strParametros.append(", " + param.nome);
		}
		res = "Old.setCamposAuto(" + strParametros.toString() + ")";
		classe = Boolean.class.getName();

		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}

	private boolean traduzFuncaoPreparaTabela(String classeFuncao,
			String nomeFuncao)
	// (string sql) as boolean ou [out] ref as boolean)
	{
		if (classeFuncao
				.compareToIgnoreCase("base.preparatabela") != 0) {
			return false;
		}
		StringBuffer strParametros = new StringBuffer();
		// Same joining as above: the first argument is emitted bare, and at least one is required.
		strParametros.append(parametros.get(0).nome);
		for (int i = 1; i < parametros.size(); i++) {
			Variavel param = parametros.get(i);
			strParametros.append(", " + param.nome);
		}
		res = "Old.preparaTabela(" + strParametros.toString() + ")";
		classe = Boolean.class.getName();

		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}

	private boolean traduzFuncaoAbs(String classeFuncao, String nomeFuncao) {
		// ABS([Valor])
		if (classeFuncao.compareToIgnoreCase("abs") != 0) {
			return false;
		}

		Variavel param0 = null;

		if (parametros.size() == 1) {
			param0 = parametros.get(0);
		}

		res = "Old.abs(" + param0.nome + ")";
		classe = Float.class.getName();

		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}

	private boolean traduzFuncaoLCase(String classeFuncao, String nomeFuncao) {
		// lcase(<Expressao string>)
		if (classeFuncao.compareToIgnoreCase("lcase") != 0) {
			return false;
		}
		Variavel param0 = null;
		if (parametros.size() >= 1) {
			param0 = parametros.get(0);
			confereParametro(param0, String.class.getName(), nomeFuncao,
					true, 1);
		}
		// Translated inline to the Java String method, so no import is recorded.
		res = param0.nome + ".toLowerCase()";
		classe = String.class.getName();
		return true;
	}

	private boolean traduzFuncaoRight(String classeFuncao,
			String nomeFuncao) {
		// right(<Expressao string>,<Poss.expressao numerica>)
		if (classeFuncao.compareToIgnoreCase("right") != 0) {
			return false;
		}
		Variavel param0 = null;
		Variavel param1 = null;
		if (parametros.size() >= 1) {
			param0 = parametros.get(0);
			confereParametro(param0, String.class.getName(), nomeFuncao,
					true, 1);
		}
		if (parametros.size() >= 2) {
			param1 = parametros.get(1);
			confereParametro(param1, Integer.class.getName(),
					nomeFuncao, true, 2);
		}
		res = "UtilString.right(" + param0.nome + ", " + param1.nome + ")";
		classe = String.class.getName();

		// right and InStr come from UtilString rather than Old, so that class is imported instead.
		obtemImports("com.quadelor.jbusiness.uteis.UtilString");
		return true;
	}

	private boolean traduzFuncaoString(String classeFuncao, String nomeFuncao) {
		// string(<Quantidade>, <Expressao>)
		if (classeFuncao.compareToIgnoreCase("string") != 0) {
			return false;
		}
		if (parametros.size() == 2) {
			confereParametro(parametros.get(0), Integer.class.getName(),
					nomeFuncao, true, 1);
		} else {
			trataErro("Função 'String' deve ter 2 parâmetros");
		}
		res = "Old.string(" + parametros.get(0).nome + ", "
				+ parametros.get(1).nome + ")";
		classe = String.class.getName();

		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}

	private boolean traduzFuncaoChoose(String classeFuncao, String nomeFuncao) {
		// choose [Index],[arg1<,arg2<,arg3<,arg4...>>>]
		if (classeFuncao.compareToIgnoreCase("choose") != 0) {
			return false;
		}
		if (parametros.size() < 2) {
			trataErro("O função '" + nomeFuncao
					+ "' deve ter no minimo 2 parâmetros.");

		}

		Variavel param0 = null;

		if (parametros.size() >= 1) {
			param0 = parametros.get(0);
			confereParametro(param0, Integer.class.getName(), nomeFuncao,
					true, 1);
		}

		// Every argument, the index included, goes into the braced list; substring(1) drops the
		// leading comma. Arguments (i, a, b) give ",i,a,b", then "i,a,b", and "Old.choose(i,
		// {i,a,b})".
		String strParametros = "";
		for (Variavel param : parametros) {
			strParametros += "," + param.nome;
		}
		strParametros = strParametros.substring(1, strParametros.length());

		res = "Old.choose(" + param0.nome + ", {" + strParametros + "})";

		classe = Object.class.getName();

		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}

	private boolean traduzFuncaoInStr(String classeFuncao, String nomeFuncao) {
		// InStr([Inicio], <Expressão>, <Expressão>, [Compare])
		if (classeFuncao.compareToIgnoreCase("instr") != 0) {
			return false;
		}
		Variavel param0 = null;
		Variavel param1 = null;
		Variavel param2 = null;
		// With two arguments both are strings. With three, the first is an Integer start position
		// followed by two strings.
		if (parametros.size() == 2) {
			param0 = parametros.get(0);
			confereParametro(param0, String.class.getName(), nomeFuncao,
					true, 1);
			param1 = parametros.get(1);
			confereParametro(param1, String.class.getName(), nomeFuncao,
					true, 2);
		} else if (parametros.size() == 3) {
			param0 = parametros.get(0);
			confereParametro(param0, Integer.class.getName(), nomeFuncao,
					true, 1);

			param1 = parametros.get(1);
			confereParametro(param1, String.class.getName(), nomeFuncao,
					true, 2);

			param2 = parametros.get(2);
			confereParametro(param2, String.class.getName(), nomeFuncao,
					true, 3);
		}
		if (parametros.size() == 2) {
			res = "UtilString.InStr(" + param0.nome + ", "
					+ param1.nome + ")";
			classe = Boolean.class.getName();
		} else if (parametros.size() == 3) {
			res = "UtilString.InStr(" + param0.nome + ", "
					+ param1.nome + ", " + param2.nome + ")";
			classe = Boolean.class.getName();
		} else {
			// Any other count, the four-argument form with compare included, reports an error and
			// returns false.
			trataErro("A função 'InStr' deve ter 1, 2 ou 3 parâmetros");
			return false;
		}

		// Both accepted forms end up reporting Integer, replacing the type set in the branches
		// above.
		classe = Integer.class.getName();

		obtemImports("com.quadelor.jbusiness.uteis.UtilString");
		return true;
	}

	private boolean traduzFuncaoLeft(String classeFuncao,
			String nomeFuncao)
	// left(<Expressao string>,<QntCaractere>)
	{
		if (classeFuncao.compareToIgnoreCase("left") != 0) {
			return false;
		}
		Variavel param0 = null;
		Variavel param1 = null;
		if (parametros.size() >= 1) {
			param0 = parametros.get(0);
			confereParametro(param0, String.class.getName(), nomeFuncao,
					true, 1);
		}
		if (parametros.size() >= 2) {
			param1 = parametros.get(1);
			confereParametro(param1, Integer.class.getName(),
					nomeFuncao, true, 2);
		}
		res = "Old.left(" + param0.nome + ", " + param1.nome + ")";
		classe = String.class.getName();

		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}

}
