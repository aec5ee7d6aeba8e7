package com.quadelor.jbusiness;
import com.quadelor.jbusiness.gui.components.CampoCombo;
import com.quadelor.jbusiness.gui.formCadastro.Cadastro;
import com.quadelor.jbusiness.gui.formFiltro.Filtro;
import com.quadelor.jbusiness.gui.panels.EditChart;
import com.quadelor.jbusiness.gui.panels.EditCheckBox;
import com.quadelor.jbusiness.gui.panels.EditLinha;
import com.quadelor.jbusiness.gui.panels.EditLogin;
import com.quadelor.jbusiness.gui.panels.EditPeriodo;
import com.quadelor.jbusiness.gui.panels.EditRadio;
import com.quadelor.jbusiness.gui.panels.EditSeleciona;
import com.quadelor.jbusiness.gui.panels.EditSelecionaCampos;
import com.quadelor.jbusiness.gui.panels.EditText;
import java.util.Vector;

/**
 * Translates VBScript expressions and calls into Java source text. Each converter advances the
 * token cursor i and restores it when it does not match, so callers can try the next rule. On
 * success it leaves the Java text in res and the result type name in classe.
 */
public class VBScript2Java {

	private String res ="";

	private String classe ="";

	private int i = 0;
	private Token tag = new Token();

	private ListaVariaveis variaveis;

	private Vector<Variavel> parametros;

	/**
	 * Handles SetFormulario. Known form names map to a component class with res "null". Any other
	 * name emits Old.SetFormularioFiltro when the fourth argument is 1, otherwise
	 * Old.SetFormularioCadastro.
	 */
	private boolean traduzFuncaoSetFormulario(String classeFuncao, String nomeFuncao) {
		if (classeFuncao.compareToIgnoreCase("funcoes.setformulario") != 0)
			return false;
		// **************************************************************
		// ********** SetFormulario *************************************
		// **************************************************************
		Variavel tagParam           = new Variavel("null", "null", 0);
		// These defaults apply only when an argument is absent. For example,
		// SetFormulario("Clientes") gives Old.SetFormularioCadastro("Clientes", false, 0).
		Variavel tagLiberBusca      = new Variavel("false", Boolean.class.getName(), 0);
		Variavel tagMenu            = new Variavel("0", Integer.class.getName(), 0);
		Variavel tagTipoFormulario  = new Variavel("0", Integer.class.getName(), 0);

		if (parametros.size() >= 1) tagParam          = (Variavel)parametros.get(0);
		if (parametros.size() >= 2) tagLiberBusca     = (Variavel)parametros.get(1);
		if (parametros.size() >= 3) tagMenu           = (Variavel)parametros.get(2);
		if (parametros.size() >= 4) tagTipoFormulario = (Variavel)parametros.get(3);

		// Names are compared with their surrounding double quotes because each parameter holds the
		// translated literal as source text. So "\"combo\"" matches the VBScript literal "combo",
		// in any case.
		if ( tagParam.nome.compareToIgnoreCase("\"combo\"") == 0 ||
				tagParam.nome.compareToIgnoreCase("\"UTILSCOMBO\"") == 0) {
			res = "null";
			classe = CampoCombo.class.getName();
		} else if (tagParam.nome.compareToIgnoreCase("\"usuarios\"") == 0) {
			res = "null";
			classe = CampoCombo.class.getName()+"<<:Usuario:>>";
		} else if (tagParam.nome.compareToIgnoreCase("\"utilstext\"")      == 0 ||
				tagParam.nome.compareToIgnoreCase("\"texto\"") == 0) {
			res = "null";
			classe = EditLinha.class.getName();
		} else if (tagParam.nome.compareToIgnoreCase("\"utilsgrid\"") == 0) {
			res = "null";
			classe = Filtro.class.getName();
		} else if (tagParam.nome.compareToIgnoreCase("\"utilsradio\"") == 0 ||
				tagParam.nome.compareToIgnoreCase("\"radio\"") == 0 ) {
			res = "null";
			classe = EditRadio.class.getName();
		} else if (tagParam.nome.compareToIgnoreCase("\"utilsdatas\"") == 0 ||
				tagParam.nome.compareToIgnoreCase("\"utilsdatash\"") == 0) {
			res = "null";
			classe = EditPeriodo.class.getName();
		} else if (tagParam.nome.compareToIgnoreCase("\"utilszoom\"") == 0) {
			res = "null";
			classe = EditText.class.getName();
		} else if (tagParam.nome.compareToIgnoreCase("\"utilscheckbox\"") == 0) {
			res = "null";
			classe = EditCheckBox.class.getName();
		} else if (tagParam.nome.compareToIgnoreCase("\"utilschart\"") == 0) {
			res = "null";
			classe = EditChart.class.getName();
		} else if (tagParam.nome.compareToIgnoreCase("\"SELECAO\"") == 0 ||
				tagParam.nome.compareToIgnoreCase("\"utilsselecao\"") == 0) {
			res = "null";
			classe = EditSeleciona.class.getName();
		} else if (tagParam.nome.compareToIgnoreCase("\"utilsselecionacampos\"") == 0) {
			res = "null";
			classe = EditSelecionaCampos.class.getName();
		} else if (tagParam.nome.compareToIgnoreCase("\"utilslogin\"") == 0) {
			res = "null";
			classe = EditLogin.class.getName();
		} else if (tagParam.nome.compareToIgnoreCase("\"periodo\"") == 0 ||
				tagParam.nome.compareToIgnoreCase("\"UTILSPERIODO\"") == 0) {
			res = "null";
			classe = EditPeriodo.class.getName();
		} else if (tagParam.nome.compareToIgnoreCase("\"UtilsScheduler\"") == 0) {
			res = "null";
			classe = "FormularioScheduler";
		} else {
			if (tagTipoFormulario.nome.compareToIgnoreCase("1") == 0) {  // FORMULARIO FILTRO
				// An argument given as null (empty or Nothing) becomes true here, unlike an absent
				// one, which stays false. This overwrites nome on the element stored in
				// parametros. For example, SetFormulario("X", , 2, 1) gives
				// Old.SetFormularioFiltro("X", true, 2).
				if(tagLiberBusca.nome.compareTo("null") == 0) tagLiberBusca.nome = "true";
				if(tagMenu.nome.compareTo("null") == 0) tagMenu.nome = "0";
				res = "Old.SetFormularioFiltro("+tagParam.nome+", "+tagLiberBusca.nome+", "+tagMenu.nome+")" ;
				classe = Filtro.class.getName();
			} else {
				if(tagLiberBusca.nome.compareTo("null") == 0) tagLiberBusca.nome = "true";
				if(tagMenu.nome.compareTo("null") == 0) tagMenu.nome = "0";
				res = "Old.SetFormularioCadastro("+tagParam.nome+", "+tagLiberBusca.nome+", "+tagMenu.nome+")";
				classe = Cadastro.class.getName();
			}
		}

		return true;
	}

	private boolean traduzFuncaoEditDataHora(String classeFuncao, String nomeFuncao) {
		if (classeFuncao == null)
			return false;
		if ( classeFuncao.compareToIgnoreCase("components.CampoDataHora.getDataHora") != 0 &&
				classeFuncao.compareToIgnoreCase(EditPeriodo.class.getName()+".getDataHora") != 0)
			return false;
		// **************************************************************
		// ********* CampoDataHora.getdata *****************************
		// **************************************************************
		if (parametros.size() > 3) {
			trataErro("A função 'CampoDataHora.getData' deve ter, no máximo, 3 parâmetros");
			return false;
		}

		Variavel tagCampoDataHora = new Variavel();
		Variavel tagDataHoraInicial = new Variavel();
		Variavel tagDataHoraFinal = new Variavel();
		if (parametros.size() >= 1) tagCampoDataHora  = (Variavel)parametros.get(0);
		if (parametros.size() >= 2) tagDataHoraInicial  = (Variavel)parametros.get(1);
		if (parametros.size() >= 3) tagDataHoraFinal  = (Variavel)parametros.get(2);

		// Missing date bounds are sent as "". With one argument d this yields (d = Old.GetData("",
		// "")). Because it is an assignment expression, the first argument must be assignable.
		if (parametros.size() == 1) res = "("+tagCampoDataHora.nome+" = Old.GetData(\"\", \"\"))";
		if (parametros.size() == 2) res = "("+tagCampoDataHora.nome+" = Old.GetData("+tagDataHoraInicial.nome+", \"\"))";
		if (parametros.size() == 3) res = "("+tagCampoDataHora.nome+" = Old.GetData("+tagDataHoraInicial.nome+", "+tagDataHoraFinal.nome+"))";

		classe = Object.class.getName();
		// The first argument receives a String value, so its variable is registered as String
		// unless it is already typed so.
		if (parametros.get(0).classe == null || !parametros.get(0).classe.equals(String.class.getName()))
			variaveis.setVariavel(parametros.get(0).nome, String.class.getName(),0);
		return true;
	}

	/** Analisa a chamada da função 'Expande'
	 *  Expande(Valor As String)
	 */
	private boolean traduzFuncaoExpande(String classeFuncao, String nomeFuncao) {
		if (classeFuncao.compareToIgnoreCase("Expande") != 0)
			return false;
		// **************************************************************
		// ********* Expande ********************************************
		// **************************************************************

		this.res = "Old.Expande("+parametros.get(0).nome+")";

		this.classe = String.class.getName();
		return true;
	}

	private boolean traduzFuncaoLen(String classeFuncao, String nomeFuncao) {
		if (classeFuncao == null)
			return false;
		if ( classeFuncao.compareToIgnoreCase("len") != 0)
			return false;
		// **************************************************************
		// ********* len ************************************************
		// **************************************************************
		if (parametros.size() != 1) {
			trataErro("A função 'Len' deve ter 1 parâmetro");
			return false;
		}

		Variavel tagString = new Variavel();
		tagString = (Variavel)parametros.get(0);
		// Checks the single argument against String before emitting Old.length; the result is
		// typed Integer.
		confereParametro(tagString, String.class.getName(), nomeFuncao, true, 1);

		this.res = "Old.length(" + tagString.nome + ")";
		this.classe = Integer.class.getName();
		return true;
	}

	private boolean traduzFuncaoNullVazio(String classeFuncao, String nomeFuncao)  {
		if (classeFuncao == null)
			return false;
		if ( classeFuncao.compareToIgnoreCase("funcoes.nullvazio") != 0)
			return false;
		if (parametros.size() != 1) {
			trataErro("A função 'nullVazio' deve ter 1 parâmetro");
			return false;
		}

		Variavel tagString = new Variavel();
		tagString = (Variavel)parametros.get(0);

		this.res = "Old.NullVazio("+tagString.nome+")";
		this.classe = String.class.getName();
		return true;
	}

	private boolean traduzFuncaoNullZero(String classeFuncao, String nomeFuncao)  {
		if (classeFuncao == null)
			return false;
		if ( classeFuncao.compareToIgnoreCase("funcoes.nullzero") != 0)
			return false;

		// **************************************************************
		// ********* nullzero *******************************************
		// **************************************************************
		if (parametros.size() != 1) {
			trataErro("A função 'NullZero' deve ter 1 parâmetro");
			return false;
		}

		Variavel tagString = new Variavel();
		tagString = (Variavel)parametros.get(0);

		// The value is passed through Old.valueOf, and "0" is the fallback. The result is typed
		// String, not numeric.
		this.res = "Old.isNull(Old.valueOf("+tagString.nome+"), \"0\")";
		this.classe = String.class.getName();
		return true;
	}

	/** Function ubound(ByRef var)
	 *  Function UBound (ByRef vector() as fmtstring ) As UInteger*/
	private boolean traduzFuncaoUbound(String classeFuncao, String nomeFuncao) {
		if (classeFuncao == null)
			return false;
		if ( classeFuncao.compareToIgnoreCase("ubound") != 0)
			return false;
		if (!(parametros.size() == 1 || parametros.size() == 2)) {
			trataErro("A função 'UBound' deve ter 1 ou 2 parâmetros");
			return false;
		}

		Variavel nomeVar  = new Variavel();
		nomeVar = (Variavel)parametros.get(0);

		// The optional second argument is passed through as the dimension.
		if (parametros.size() == 1) res = "Old.ubound("+nomeVar.nome+")";
		else if (parametros.size() == 2) {
			Variavel dimensao  = new Variavel();
			dimensao = (Variavel)parametros.get(1);
			res = "Old.ubound("+nomeVar.nome+", "+dimensao.nome+")";
		}
		classe = Integer.class.getName();
		return true;
	}

	/** Estas funções operam sobre campos(Field) de objetos Recordset(Registro).
	 *  rst!NMFORMULARIO(nmcampo) */
	private boolean traduzFuncaoRst(String classeFuncao, String nomeFuncao) {
		if (classeFuncao == null)
			return false;
		if ( classeFuncao.compareToIgnoreCase("java.sql.Resultset") != 0)
			return false;

		// **************************************************************
		// ********* Recordset.Field ************************************
		// **************************************************************
		if (parametros.size() != 1) {
			trataErro("A função 'ResultSet' deve ter 1 parâmetro");
			return false;
		}

		Variavel nomeCampo  = new Variavel();
		nomeCampo = (Variavel)parametros.get(0);

		// nomeFuncao carries the recordset expression, so rst!X("CAMPO") becomes
		// Old.getString(<recordset>, "CAMPO").
		this.res = "Old.getString("+nomeFuncao+", "+nomeCampo.nome+")";
		this.classe = String.class.getName();
		return true;
	}

	/** recordset.recordCount */
	private boolean traduzFuncaoRstRecordCount(String classeFuncao, String nomeFuncao) {
		if (classeFuncao == null)
			return false;
		if ( classeFuncao.compareToIgnoreCase("java.sql.Resultset.RecordCount") != 0)
			return false;

		res = "Old.GetRecordCount("+nomeFuncao+")";
		classe = Integer.class.getName();
		return true;
	}

	/** recordset.GetRows(0) */
	private boolean traduzFuncaoRstGetRows(String classeFuncao, String nomeFuncao) {
		if (classeFuncao == null)
			return false;
		if ( classeFuncao.compareToIgnoreCase("java.sql.Resultset.GetRows") != 0)
			return false;

		res = "Old.GetRows("+nomeFuncao+")";
		classe = Object.class.getName()+"[][]";
		return true;
	}

	/* Número de campos do recordSet
	 */
	private boolean traduzFuncaoRstFieldsCount(String classeFuncao, String nomeFuncao) {
		if (classeFuncao == null)
			return false;
		// compareToIgnoreCase makes "ResultSet" here match the same spelling as "Resultset" in the
		// sibling translators.
		if ( classeFuncao.compareToIgnoreCase("java.sql.ResultSet.Fields.Count") != 0)
			return false;

		res = "Old.GetFieldsCount("+nomeFuncao+")";
		classe = Integer.class.getName();
		return true;
	}

	/* Fim de arquivo */
	private boolean traduzFuncaoRstEof(String classeFuncao, String nomeFuncao) {
		if (classeFuncao == null)
			return false;
		if ( classeFuncao.compareToIgnoreCase("java.sql.Resultset.Eof") != 0)
			return false;
		// **************************************************************
		// ********* Eof ************************************************
		// **************************************************************
		if (parametros.size() != 0) {
			trataErro("A função 'EOF' não deve ter parâmetros");
			return false;
		}

		res = "Old.SQLFuncoes.isAfterLast("+nomeFuncao+")";
		classe = Boolean.class.getName();
		// Within this class, only the Eof translation requests the Old import.
		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}

	/* Estado do recordSet
	 */
	private boolean traduzFuncaoRstState(String classeFuncao, String nomeFuncao) {
		if (classeFuncao == null)
			return false;
		if ( classeFuncao.compareToIgnoreCase("java.sql.Resultset.State") != 0)
			return false;
		// **************************************************************
		// ********* State **********************************************
		// **************************************************************
		if (parametros.size() != 0) {
			trataErro("A função 'State' não deve ter parâmetros");
			return false;
		}

		res = "Old.GetState("+nomeFuncao+")";
		classe = Integer.class.getName();
		return true;
	}

	private boolean traduzFuncaoMsgBox(String classeFuncao, String nomeFuncao) {
		if (classeFuncao == null)
			return false;
		if ( classeFuncao.compareToIgnoreCase("msgbox") != 0)
			return false;
		if (parametros.size() >= 1) res = "Old.MsgBox("+((Variavel)parametros.get(0)).nome;
		if (parametros.size() >= 2) {
			// O segundo parâmetro pode vir com ".intValue()" quando usa uma variável com a constante;
			// remove-se esse sufixo e os '+' viram separadores de parâmetros.
			res+=", "+((Variavel)parametros.get(1)).nome.replace(".intValue()", "").replace("+", ", ");
		}
		if (parametros.size() == 3) res+=", "+((Variavel)parametros.get(2)).nome;
		if (parametros.size() < 1 || parametros.size() > 3) {
			trataErro("A Procedure 'MsgBox' deve ter 1, 2 ou 3 parâmetros. Foram fornecidos "+parametros.size()+" parâmetros.");
			return false;
		}
		res+=")";

		classe=Integer.class.getName();

		return true;
	}

	private boolean traduzFuncaoMensagemPBar(String classeFuncao, String nomeFuncao) {
		if (classeFuncao == null)
			return false;
		if ( classeFuncao.compareToIgnoreCase("Funcoes.MensagemPBar") != 0)
			return false;

		String posi = null;
		// Reads one token past the arguments. Only when it is a comma is the following token taken
		// as the position; otherwise the position is emitted as null.
		nexTag();
		if(tag.texto.equals(",")) {
			nexTag();
			posi = tag.texto;
		}

		if (parametros.size() >= 1) res = "Old.MensagemPBar("+parametros.get(0).nome+", "+posi+")";

		classe = Integer.class.getName();
		return true;
	}

	private boolean traduzFuncaoMensagemHide(String classeFuncao, String nomeFuncao) {
		if (classeFuncao == null)
			return false;
		if ( classeFuncao.compareToIgnoreCase("Funcoes.MensagemHide") != 0)
			return false;

		res = "Old.MensagemHide()";
		classe = Integer.class.getName();
		return true;
	}

	private boolean traduzFuncaoGetECFID(String classeFuncao, String nomeFuncao) {
		if (classeFuncao == null)
			return false;
		if ( classeFuncao.compareToIgnoreCase("Funcoes.GetECFID") != 0)
			return false;

		if (parametros.size() != 0) {
			trataErro("A função 'GetECFID' não deve ter parâmetros");
			return false;
		}

		this.res = "Old.GetECFID()";
		this.classe = Long.class.getName();
		return true;
	}

	/** Verifica se uma sequencia de caracteres é uma chamada de função com um parâmetro qualquer
	 *  <p><b>&lt;Expressao&gt;</b> ::= &lt;Expressao&gt;({&lt;Expressão&gt;,}*) */
	private boolean convertParametros() {
		// Parses a comma-separated argument list. It stops before ')' or a line end without
		// consuming it. On success parametros is replaced, res holds the joined text and classe is
		// null, since a list has no type. For example, (a, , "x") gives "a, null, \"x\"" with
		// three entries.
		int iSaved = i;
		String res2 = "";
		Vector<Variavel> param = new Vector<Variavel>(3); // capacidade inicial 3
		boolean fimDeclarParametros = false;
		int contParametros = 0; // conta os parametros declarados
		boolean first_param = true;
		do {
			contParametros++;
			int jSaved = i;
			res = null;
			// The closing token is left in place (i = jSaved) for the caller to consume.
			if (convertOpCloseParenteses() || convertCrLf() || fimDeclarParametros) {
				// a lista de parametros terminou
				i = jSaved;
				break;
			} else if (nexTagChar(',') && first_param) { // variavel nothing
				//Se existir um unico parametro que não seja terminado por ')'
				//entao a lista dos parametros termina sem o ultimo parametro
				int aux = i;
				i--;
				// A comma as the first token stands for an omitted first argument. It is accepted
				// only right after '('; otherwise the list ends with no parameters.
				if (!nexTagChar('(')) {
					i = jSaved;
					break;
				}
				res2+="null";
				param.add(new Variavel("null", "null", 0));
				i = aux;
			} else if (convertExpressao()) {
				if (classe != null && classe.equals(String.class.getName())) {
				}
				res2+=res;

				if (res.contains("."))
					param.add(new Variavel(res, classe, 1));
				else
					param.add(new Variavel(res, classe, 0));

			} else if (convertRwNothing()) {
				res2+="null";
				param.add(new Variavel("null", "null", 0));
			} else if (convertRwNull()) {
				res2+="null";
				param.add(new Variavel("null", "null", 0));
			} else if (convertOpComma()) {
				// parâmetro vazio: vale como null, não como erro
				i = jSaved;
				res2+="null";
				param.add(new Variavel("null", "null", 0));
			} else {
				// Failing on the first slot just means the call has no arguments. Failing on a
				// later slot is an error, and the cursor returns to where the list began.
				if (contParametros == 1) {
					// Nenhum parâmetro foi declarado para a função
					i = jSaved;
					break;
				} else {
					//Parâmetro inválido devido a outro erro
					trataErro("Não foi possível reconhecer a expressão '"+getExpressaoSeguinte()+"' "
							+ "como um parâmetro válido para a função.");
					i = iSaved;
					return false;
				}
			}
			// A missing comma after an argument marks the end of the list. The next pass then
			// exits through the check at the top of the loop.
			if (convertOpComma())
				res2+=", ";
			else
				fimDeclarParametros = true;
			first_param = false;
		} while(true);

		// The old vector is emptied before the swap, so any other holder of that reference sees it
		// empty.
		parametros.removeAllElements();
		parametros = param;
		res = res2;
		classe = null;

		return true;
	}

	/** &lt;ExpressaoPotencia&gt; ::= {&lt;Parenteses&gt; | &lt;ConstanteNumerica&gt; | &lt;Funcao&gt; | &lt;Variavel&gt;} exponenciação '&#94;' &lt;Parenteses&gt; | &lt;ExpressaoPotencia&gt; | &lt;ConstanteNumerica&gt; | &lt;Funcao&gt; | &lt;Variavel */
	private boolean convertExpressaoPotencia(boolean firstOp) {
		int iSaved = i;

		if (firstOp) { // ainda não tem o primeiro operando
			if (convertParenteses() || convertConstanteNumerica() || convertFuncao() || convertVariavel()) {
				// pegou um operando
			} else {
				//Não encontrou um operando, retorna false
				i = iSaved;
				return false;
			}
		}
		String res1 = res;

		nexTag();
		// Without a '^' the rule does not apply. The cursor is restored so callers can try a plain
		// operand instead.
		if (!tag.is("op", "^")) {
			i = iSaved;
			return false;
		}
		if (!convertExpressaoPotencia(true)) {
			if (!(this.convertParenteses() || convertConstanteNumerica() || convertFuncao() || convertVariavel())) {
				i = iSaved;
				trataErro("Esperado outra expressão potência, abertura de parenteses, constante numérica, função ou variável");
				return false;
			}
		}
		String res2 = res;
		res = "Math.pow("+res1+", "+res2+")";
		// A power is always typed Float, whatever the operand types.
		classe = "java.lang.Float";
		return true;
	}

	/** &lt;ExpressaoMultiplica&gt; ::= {&lt;Parenteses&gt; | &lt;ExpressaoPotencia&gt; | &lt;ConstanteNumerica&gt; | &lt;Funcao&gt; | &lt;Variavel&gt;} multiplicação '*' | divisão '/'{&lt;Parenteses&gt;, &lt;ExpressaoPotencia&gt;, &lt;Variavel&gt; | &lt;Funcao&gt; | &lt;ExpressaoMultiplica&gt; | &lt;ConstanteNumerica&gt;} */
	private boolean convertExpressaoMultiplica(boolean firstOp) {
		// With firstOp false, the caller has already parsed the left operand and left it in res
		// and classe.
		int iSaved = i;

		if (firstOp) { // ainda não tem o primeiro operando
			if (convertParenteses() || convertExpressaoPotencia(true) || convertConstanteNumerica() || convertFuncao() || convertVariavel()) {
				// pegou um operando
			} else {
				//Não encontrou um operando, retorna false
				i = iSaved;
				return false;
			}
		}
		String res1 = res;
		String classeRes1 = classe;

		nexTag();
		if (!(tag.is("op", "*") || tag.is("op", "/"))) {
			i = iSaved;
			return false;
		}
		String op = tag.texto;
		// The right side tries a full multiplicative chain first. The text stays flat, e.g. a/b*c,
		// so Java's left-to-right evaluation applies.
		if (!(convertParenteses() ||  convertExpressaoMultiplica(true) || convertExpressaoPotencia(true) || convertConstanteNumerica() || convertFuncao() || convertVariavel())) {
			i = iSaved;
			trataErro("Esperado parenteses, expressão de multiplicação, expressão potência, constante numérica, função ou variável");
			return false;
		}
		String res2 = res;
		String classeRes2 = classe;
		res = res1+op+res2;
		// Integer only when both sides are Integer. Then 7/2 stays Java integer division and
		// yields 3. Otherwise the result is Float, except that an untyped left side keeps the
		// right side's classe.
		if (classeRes1 != null && classeRes1.compareToIgnoreCase("java.lang.Integer") == 0 && classeRes2.compareToIgnoreCase("java.lang.Integer") == 0) {
			classe = "java.lang.Integer";
		} else if (classeRes1 != null)
			classe = "java.lang.Float";
		return true;
	}

}
