package com.quadelor.jbusiness;
import com.quadelor.jbusiness.uteis.UtilString;
import java.sql.Connection;
import java.util.HashMap;

/**
 * Recursive-descent translator from VBScript tokens to Java text. Each convertX returns true with
 * the Java text in res and its type name in classe, or false with i put back where it was.
 */
public class VBScript2Java {
	
	
	private boolean contain_map_method = false;
	private Token tag = new Token();
	/**
	 * Index into the token stream. Every matcher saves i before reading and restores it on a miss,
	 * so a failed alternative leaves the position unchanged.
	 */
	private int i = 0;
	private String res = "";
	private String classe = "";
	private String declNome = "";
	/**
	 * True while an If or ElseIf condition is parsed, so an Err.Number comparison emits "=="
	 * instead of "=".
	 */
	private boolean expCondicao = false;
	private boolean isRelatorio = false;
	/**
	 * Successful parses are memoized by the token index where they started. Each value holds the
	 * end index, classe and res, so backtracking over the same tokens does not parse them again.
	 */
	private HashMap<Integer, Resultado> cacheResults;
	private String varNameAux;
	private boolean isConvertSet;
	
	
	
	/**
	 * Orders by prevI descending, then by nextI ascending.
	 */
	class Resultado implements Comparable{
		public int prevI; public int nextI; public String classe; public String res;
		public Resultado(int ii, int p_i, String p_classe, String p_res) {
			prevI = ii; nextI = p_i; classe = p_classe; res = p_res;
		}
		@Override
		public int compareTo(Object o) {
			if (((Resultado)o).prevI>this.prevI) return 1;
			else if (((Resultado)o).prevI<this.prevI) return -1;
			else {
				// A nextI of 0 matches any end index at the same start.
				if ((((Resultado)o).nextI==0)||(this.nextI==0))return 0;
				if (((Resultado)o).nextI>this.nextI) return -1;
				else if (((Resultado)o).nextI<this.nextI) return 1;
			}
			return 0;
		}
	}
	
	
	
	/**
	 * On Error is not translated into Java error handling; only a comment line is emitted.
	 */
	private boolean convertTrataErro() {
		// "On" "Error" ("GoTo" label | "Resume" ["Next" | label])
		if (inCache()) return true;
		
		int iSaved = i;
		
		// on
		nexTag();
		if (!tag.is("rw", "on")) {
			i = iSaved;
			return false;
		}

		// error
		iSaved = i;
		nexTag();
		if (!tag.is("rw", "error")) {
			i = iSaved;
			return false;
		}

		// Goto ou resume Next
		iSaved = i;
		nexTag();
		if (tag.is("rw", "GoTo")) {
			// label
			iSaved = i;
			nexTag();
			res = "// On Error GoTo " + tag.texto + "\n";
			return true;
		} else {
			// resume
			i = iSaved;
			nexTag();
			if (!tag.is("rw", "resume")) {
				i = iSaved;
				return false;
			} 
			// Next
			iSaved = i;
			nexTag();
			if (tag.is("rw", "next")) {
				// Rewinds so that the nexTag below consumes Next or the label exactly once.
				i = iSaved;
				res = "// On Error Resume Next\n";
			} else if (tag.is("rw", "label")) {
				i = iSaved;
				res = "// On Error Resume label/GoTo\n";
			} else {
				res = "// On Error Resume\n";
			}
			nexTag();
		}

		return true;
	}
	
	private boolean convertErr() {
		// ID ("." (id | "Raise" expint exp exp exp)) | "Clear"
		String paramMetodo = "";
		if (inCache()) return true;
		
		int iSaved = i;
		
		// Err
		nexTag();
		if (!tag.is("id", "Err")) {
			i = iSaved;
			return false;
		}
			
		// .Metodo ou .Propriedade
		iSaved = i;
		nexTag();
		if (!tag.is("num", ".")) {
			i = iSaved;
			return false;
		}

		nexTag();
		if (tag.is("id", "number")) {
			// Err.Number becomes the variable errNumber, registered as Integer so later lookups
			// find it.
			addVariavel("errNumber", Integer.class.getName(), 0);
			paramMetodo = "errNumber";
			classe = Integer.class.getName();
			res = paramMetodo;
		} else if (tag.is("id", "description")){
			paramMetodo = "errDescription";
			classe = String.class.getName();
			res = paramMetodo;
		} else if (tag.is("id", "clear")) {
			paramMetodo = "errClear()";
			classe = Boolean.class.getName();
			res = paramMetodo;
		} else if (tag.is("id", "raise")){
			trataErro("Método Raise(int valor) não foi convertida ainda");
		} else if (tag.is("id", "helpcontext")){
			trataErro("Propriedade HelpContext não foi convertida ainda");
		} else if (tag.is("id", "helpfile")){
			trataErro("Propriedade HelpFile não foi convertida ainda");
		} else {
			trataErro("Parâmetro ou propriedade do objeto 'Err' não identificado pelo conversor");
		}
		
		// When a comparison or assignment follows, the whole expression is typed Boolean.
		if (convertErrPropMetodo(paramMetodo)) classe = Boolean.class.getName();

		return true;
	}	
	
	private boolean convertErrPropMetodo(String paramMetodo) {
		String op = null;
		
		if (inCache()) return true;
		
		// operador de comparação ou atribuição
		if (!convertOpEqual() && !convertOpGreatherThan() && !convertOpGreatherThanOrEqual() && !convertOpLowerThan() && !convertOpLowerThanOrEqual() && !convertOpNotEqual())  return false;
		op = tag.texto;
		nexTag();
		int isaved = i;
		if (paramMetodo.compareToIgnoreCase("errNumber")==0) {
			if (classe.compareToIgnoreCase(Integer.class.getName())==0) {
				// Err.number = int ou Err.number < int ou Err.number > int etc.
				i = isaved;
				// Inside a condition "=" is doubled, e.g. "Err.Number = 5" becomes "errNumber ==
				// 5".
				if (expCondicao) {
					res += " " + op + "= " + tag.texto;
					classe = Boolean.class.getName();
				} else {
					res += " " + op + " " + tag.texto;
				}
				return true;
			} else {
				// Err.number = String ou Err.number < String ou Err.number > String etc.
				trataErro("Propriedade do objeto 'Err' errNumber exige a comparação ou atribuição de um inteiro");
			}
		} else if (paramMetodo.compareToIgnoreCase("errDescription")==0) {
			if (tag.is("str")) {
				// Err.description = "..." ou Err.description <> "..." etc
				i = isaved;
				// No space is placed between the operator and the string literal.
				res += " " + op + tag.texto;
				return true;
			} else {
				// Err.description comparada ou atribuída a algo que não é String
				trataErro("Propriedade do objeto 'Err' errDescription exige a comparação ou atribuição de uma String");
			}
		} 
		
		i = isaved;
		return false;

	}
		
	
	
	private boolean convertSet() {
		if (inCache()) return true;
		
		int iSaved = i;
		Variavel var = null;
		boolean isArray = false;
		String index = "";
		boolean ret = false;
		boolean isMetodoInterno = false;
		String nomeVariavel = "";
		varNameAux = "";
		
		// começa com uma instrução Set 
		convertRwSet();
		
		// The Set keyword is optional; convertRwSet puts i back when it is absent, and its result
		// is ignored. When classe names a form or a JDBC Connection type, a function call is tried
		// first and cached.
		if (classe!=null)
			if (classe.indexOf("gui.formCadastro")>=0 || classe.indexOf(Connection.class.getName())>=0) {
			
			if (convertFuncao()) {
				Resultado rslt = new Resultado(iSaved, i, classe, res);
				cacheResults.put(iSaved, rslt);
				return true;			
			}
		}
		
		// Possible targets, in order: the function's own return value, a connection timeout, then
		// a plain identifier.
		if (convertRetorno()) {
			ret = true;
			nomeVariavel = declNome;
			// não procuramos aqui a classe, caso contrário retornaria null, já que estamos certos de que vamos atribuir um conteúdo à função
		} else if (convertConnTimeout()) {
			nomeVariavel = res;
			// A connection timeout target is registered as an Integer variable.
			var = addVariavel(nomeVariavel, Integer.class.getName(), 0);
		} 
		
		// tenta um identificador cru
		else if (convertIdentificador()) { 
			nomeVariavel = res;
		} else {
			// quando n for possivel identificar essa variavel
			i = iSaved;
			return false;
		}
		
		// array?
		if (convertIdentificadorArray()) {
			isArray = true;
			index = res;
		}

		// uma atribuicao
		if (convertOpSet()) {
			// Stays set while the right-hand side is converted.
			isConvertSet = true;
			
			var = getVariavel(nomeVariavel);
			varNameAux = nomeVariavel;
			// Assigning to an undeclared name fails the whole statement.
			if (var==null) {
				trataErro("Variável era esperada no lugar de '"+nomeVariavel+"'");
				i = iSaved;
				return false;
			}
		
			// set = Nothing ou set objecto = nothing
			String auxClass = classe;
			if (convertRwNothing()) {
				String res = nomeVariavel + " = null".replaceAll("(?m)\n", "\n"+UtilString.num2Space(4));
				this.res = res ;
				classe = null;
				return true;
			}
			if (auxClass!=null) classe = auxClass;
			
			
			if (convertExpressao()) {
				// The literal "*" turns the assignment into a PasswordField() call.
				// isMetodoInterno then skips every rewrite below.
				if (res.compareTo("\"*\"")==0) {
					classe = var.classe;
					isMetodoInterno = true;
					res = nomeVariavel + ".PasswordField()";
				}
				
				String classeFuncao = classe;
				String res1 = res;
				
				// quando var foi criada "na mão" pelo conversor (getRegistroId, etc.), ela não tem classe definida
				if (classeFuncao!=null && classeFuncao.length()>0 && var.classe==null) {
					if (isArray) var.classe = classeFuncao + "[]";
					else if (!isMetodoInterno) var.classe = classeFuncao;
				}
				
				String InttypeCast = "";
				String InttypeCastEnd = "";
				// True only when the expression was a single numeric token, e.g. "x = 3" gives "x
				// = new Integer(3)".
				if (tag.is("num", res1)) {
					InttypeCast = "new Integer(";
					InttypeCastEnd = ")";
				}
				
				// GetRegistroID reads from param, which contain_map_method records.
				if (res.equalsIgnoreCase("\"GetRegistroID()\"")) {
					res = nomeVariavel+" = Old.getRegistroID(param)";
					contain_map_method = true;
				} else if (!isMetodoInterno){ 
					if (!ret && !isArray) {
						if (classe == null || classeFuncao.indexOf("String")<0 && classeFuncao.indexOf("Integer")<0 && classeFuncao.indexOf("Float")<0) { 
							// alguns valores numéricos são conteúdos, mas outros são números de registro, que é integer. A forma como resolvemos isso é que se o valor for incontestavelmente conteúdo, ele será String, e no caso de integer, utilizaremos <<(className)>> class name, e esta será substituida no decorrer do conversor
							res = nomeVariavel+" = " + InttypeCast + res1.replaceAll("(?m)\n", "\n"+UtilString.num2Space(4)) + InttypeCastEnd;
						} else {
							// Array types are assigned without valueOf. In reports, DataBeg and
							// DataEnd go into the parameters map instead of a variable.
							if (classeFuncao.contains("Integer[]") || classeFuncao.contains("String[]")) res = nomeVariavel+" = " + res;
							else if (isRelatorio && (nomeVariavel.equals("DataBeg") || nomeVariavel.equals("DataEnd")))
								res = "parameters.put(\"" +nomeVariavel+"\", " + res + ")";
							else res = nomeVariavel+" = <<" + nomeVariavel + ">>.valueOf(" + res + ")";
						}
					} else if (!ret && isArray) {
						res = nomeVariavel + "[" + index + "] = " + InttypeCast + res1.replaceAll("(?m)\n", "\n"+UtilString.num2Space(4)) + InttypeCastEnd;
					} else {
						// A return value that mentions true or false is boxed as Boolean.
						if (res1.indexOf("true")>=0 || res1.indexOf("false")>=0) {
							res = "Retorno = " + "new Boolean(" + res1.replaceAll("(?m)\n", "\n"+UtilString.num2Space(4)) + ")";
						} else {
							res = "Retorno = " + res1.replaceAll("(?m)\n", "\n"+UtilString.num2Space(4));
						}
					}
				}
			} else {
				trataErro("Expressão '" + getExpressaoSeguinte() + "' não reconhecida.");
				i = iSaved;
				return false;
			}
		} else {
			i = iSaved;
			return false;
		}
		
		isConvertSet = false;
		
		// Only fully converted assignments are cached.
		Resultado rslt = new Resultado(iSaved, i, classe, res);
		cacheResults.put(iSaved, rslt);
		return true;
	}

	

	

	
	
	private boolean convertRwSet() {
		
		int iSaved = i;
		
		// começa com uma instrução
		nexTag();
		if (!tag.is("rw", "set")) {
			i = iSaved;
			return false;
		}

		return true;
	}
	
	private boolean convertOpSet() {
		
		int iSaved = i;
		
		// começa com uma instrução
		nexTag();
		if (!tag.is("op", "=")) {
			i = iSaved;
			return false;
		}

		return true;
	}

	private boolean convertIf() {
		// condicao {then nextLine | (then statment)} { elseif statment | else statment } end if
		
		if (inCache()) return true;
		
		int iSaved = i;
		String res1;

		// if
		if (!convertRwIf()) {
			i = iSaved;
			return false;
		}
		
		// Must be set before the condition is parsed, so Err comparisons inside it emit "==".
		expCondicao = true;
		if (!convertExpressaoBooleana()) {
			i = iSaved;
			trataErro("Não foi possível reconhecer a expressão lógica do comando if.\n" + 
			"A expressão do comando if retornou um valor do tipo '" + classe + "' ao invés de um valor lógico.");
			return false;
		}
		expCondicao = false;
		
		res1 = res;
		// then statment
		if (convertThenStatment()) {					 
			res1 = "if (" + res1 + ") " + res;

			// Single-line If: ElseIf and Else are collected until End If or the end of the line.
			while (true) {
				if (convertElseIf()) res1 += res;
				else if (convertElse(true)) res1 += res;
				if (convertRwEndIf()) break;
				if (convertCrLfAux()) break;
			}

		// then cr lf
		} else if (convertThenCrLf()) {
			res1 = "if (" + res1 + ") " + res;

			while (true) {
				if (convertRwEndIf()) break;
				if (convertElse(false)) res1 += res;
				else if (convertElseIf()) res1 += res;
				else {
					trataErro("Era esperado 'End If', 'Else' ou 'ElseIf'");
					break;
				}
			}

		} else {
			trataErro("Erro no reconhecimento do 'Then'");
			i = iSaved;
			return false;
		}
		res = res1;
		classe = null;
		

		Resultado rslt = new Resultado(iSaved, i, classe, res);
		cacheResults.put(iSaved, rslt);
		return true;
	}

	private boolean convertRwIf() {
		
		int iSaved = i;
		
		// começa com uma instrução
		nexTag();
		if (!tag.is("rw", "if")) {
			i = iSaved;
			return false;
		}

		return true;
	}

	private boolean convertRwConst() {

		int iSaved = i;
		
		nexTag();
		if (!tag.is("rw","const")) {
			i = iSaved;
			return false;
		}

		return true;
	}

	
//			thencrlf (if | elseif | else | endif | statment)
//			| (if | elseif | else | endif | statment) thencrlf
	private boolean convertThenCrLf() {
		if (inCache()) return true;
		
		int iSaved = i;

		// then
		if (!convertRwThen()) {
			i = iSaved;
			return false;
		}

		// cr lf
		if (!convertCrLf() && !convertComment()) {
			i = iSaved;
			return false;
		}
		
		String res1 = "";
		// Every body line is indented four spaces inside braces.
		res1 = "{" + res.replaceAll("(?m)^", UtilString.num2Space(4));
		
		while (true) {
			
			int jSaved = i;
			
			showLinha();

			// End If, Else and ElseIf are not consumed here, so the caller can match them.
			if (convertRwEndIf() || convertRwElse() || convertRwElseIf()) {
				i = jSaved;
				break;
			}
			
			if (convertStatment() || convertCrLf() || convertComment()){
				res1 += res.replaceAll("(?m)^", UtilString.num2Space(4));
			} else {
				trataErro("Era esperado 'End If', 'Else', 'ElseIf' ou um statment");
				break;
			}
		}

		// The brace goes on a new line unless the text already ends in a space.
		if (res1.endsWith(" ")) res1 += "}";
		else res1 = res1 + "\n}";
		res = res1;
		classe = null;
		
		
		Resultado rslt = new Resultado(iSaved, i, classe, res);
		cacheResults.put(iSaved, rslt);	
		return true;

	}

	private boolean convertThenStatment() {
		// then statment
		if (inCache()) return true;
		
		int iSaved = i;

		// then
		
		showLinha();
		
		if (!convertRwThen()) {
			i = iSaved;
			return false;
		}

		String res1 = "";

		// statment
		if (convertStatment()) {
			// A same-line statement is placed indented on the next line, without braces.
			res1 += "\n" + res.replaceAll("(?m)^", UtilString.num2Space(4));		  
		} else {
			i = iSaved;
			return false;
		}
		res = res1;
		classe = null;
		

		Resultado rslt = new Resultado(iSaved, i, classe, res);
		cacheResults.put(iSaved, rslt);
		return true;
	}
	
	private boolean convertRwThen() {

		int iSaved = i;
		
		nexTag();
		
		if (!tag.is("rw", "then")) {
			i = iSaved;
			return false;
		}

		return true;
	}
	
	private boolean convertElse (boolean currentLine) {
		
		if (inCache()) return true;

		int iSaved = i;

		if (!convertRwElse()) {
			i = iSaved;
			return false;
		} 
	
		boolean fimElse = false;
		String res1 = " else {";
		// currentLine is true for a single-line If. That Else ends at the first line break;
		// otherwise it runs up to End If.
		if (currentLine) {
			res1 = "\nelse {\n";
		}		
		
		while (true) {
			
			int jSaved = i;
			
			showLinha();
			
			// End If is left for the enclosing If to consume.
			if (convertRwEndIf() || fimElse) {
				i = jSaved;
				break;
			}
			
			if (convertCrLf()){
				res1 += res.replaceAll("(?m)^", UtilString.num2Space(4));
				if (currentLine) fimElse = true;
			} else if (convertStatment() || convertComment()){
				res1 += res.replaceAll("(?m)^", UtilString.num2Space(4));
			} else {
				trataErro("Era esperado 'End If', statment, fim de linha ou comentário");
				break;
			}
		}
		
		res = res1 + "}";
		classe = null;
		
		Resultado rslt = new Resultado(iSaved, i, classe, res);
		cacheResults.put(iSaved, rslt);
		return true;
		
	}

	private boolean convertRwElse() {
		
		int iSaved = i;

		nexTag();
		if (!tag.is("rw", "else")) {
			i = iSaved;
			return false;
		} 

		return true;
	}

	private boolean convertElseIf() {
		
		if (inCache()) return true;

		int iSaved = i;

		// ElseIf
		if (!convertRwElseIf()) {
			i = iSaved;
			return false;
		} 

		// condição
		expCondicao = true;
		if (!convertExpressaoBooleana()) {
			i = iSaved;
			return false;
		}
		expCondicao = false;

		String Res1 = res;
		
		// Then statment
		if (convertThenStatment()) {
			Res1 = " else if (" + Res1 + ") " + res;
			
		// Then CrLf
		} else if (convertThenCrLf()) {
			Res1 = " else if (" + Res1 + ") " + res;

			while (true) {
				
				int iSaved2 = i;
				
				// End If is left unconsumed so convertIf can close the statement.
				if (convertRwEndIf()) {
					i = iSaved2;
					break;
				}
				if (convertElse(false)) Res1 += " else " + res;
				else if (convertElseIf()) Res1 += " else " + res;
				else {
					trataErro("Era esperado 'End If', 'Else' ou 'ElseIf'");
					break;
				}
			}			
		} else {
			trataErro("Erro no reconhecimento do 'Then'");
			i = iSaved;
			return false;
		}
		res = Res1;
		classe = null;
		

		Resultado rslt = new Resultado(iSaved, i, classe, res);
		cacheResults.put(iSaved, rslt);

		return true;
		
	}
	
	private boolean convertRwElseIf() {

		int iSaved = i;

		nexTag();
		if (!tag.is("rw", "elseif")) {
			i = iSaved;
			return false;
		} 

		return true;		
	}

	/**
	 * Matches the two tokens End and If and emits no text. On a partial match both are given back.
	 */
	private boolean convertRwEndIf() {
		int iSaved = i;

		// End
		if (!convertRwEnd()) {
			i = iSaved;
			return false;
		}

		if (!convertRwIf()) {
			i = iSaved;
			return false;
		} 

		res = "";
		classe = null;
		return true;
	}
	
	private boolean convertRwEnd() {

		int iSaved = i;

		nexTag();
		if (!tag.is("rw", "end")) {
			i = iSaved;
			return false;
		} 

		return true;		
	}

	private boolean convertDoWhileLoop() {
		// "do" [("while" | "until") condicao] crlf {statment | crlf} "loop" [("while" | "until") condicao]

		if (inCache()) return true;
		
		int iSaved = i;
		String declaracao = "";

		// do 
		if (!convertRwDo()) {
			i = iSaved;
			return false;
		}

		// Do While c becomes "while (c) {" and Do Until c becomes "while (!(c)) {". A bare Do must
		// be followed by a line break and becomes "do {".
		if (convertRwWhile()) {
			if (!convertExpressaoBooleana()) {
				i = iSaved;
				trataErro("Não foi possível reconhecer a expressão lógica do comando 'do while'.\n" + 
				"A expressão do comando 'do while' retornou um valor do tipo '" + classe + "' ao invés de um valor lógico.");
				return false;
			}
			String expressao = res;			
			declaracao = "while (" + expressao + ") {";
		} else if (convertRwUntil()) {
			if (!convertExpressaoBooleana()) {
				i = iSaved;
				return false;
			}
			String expressao = res;			
			declaracao = "while (!(" + expressao + ")) {";
		} else {
			if (convertCrLf()) {
				declaracao = "do {";
			} else {
				return false;
			}
		}

		while (true) {
			
			showLinha();
			
			// Loop may carry its own While or Until condition, which closes the body as "} while
			// (...)".
			if (convertRwLoop()) {
				if (convertRwWhile()) {
					if (!convertExpressaoBooleana()) {
						i = iSaved;
						return false;
					}
					String expressao = res;			
					res = declaracao + "\n} while (" + expressao + ")";					
				} else if (convertRwUntil()) {
					if (!convertExpressaoBooleana()) {
						i = iSaved;
						return false;
					}
					String expressao = res;			
					res = declaracao + "\n} while (!(" + expressao + "))";					
				} else {
					res = declaracao + "\n}";					
				}
				break;
			}
			
			if (convertCrLf()){
				// Blank lines add nothing to the output.
				declaracao += "";
			} else if (convertStatment() || convertComment()) {
				declaracao += "\n" + res.replaceAll("(?m)^", UtilString.num2Space(4));				
			} else {
				break;
			}
		}

		classe = null;
		

		Resultado rslt = new Resultado(iSaved, i, classe, res);
		cacheResults.put(iSaved, rslt);
		return true;
	}
	
	
}
