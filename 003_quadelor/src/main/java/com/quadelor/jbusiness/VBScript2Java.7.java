package com.quadelor.jbusiness;

import java.sql.Connection;
import java.util.Date;
import java.util.Vector;

// Translates VBScript calls into Java. Each translator below checks the name,
// validates the parameters and sets the translated text and its class.
public class VBScript2Java {

	private int i = 0;
	/**
	 * These hold the result of the last successful translation: res is the generated Java text and
	 * classe is the fully qualified name of its type.
	 */
	private String res = "";
	private String classe = "";
	/**
	 * Every translator reads this list, and most call size() or get() on it, so it must be set
	 * before any of them runs.
	 */
	private Vector<Variavel> parametros = null;

	/**
	 * Traduz a função 'Mid'. Esta função pode ser chamada com formato diferente
	 * da função Mid do VBScript pois em determinados casos da conversão do
	 * programa foi adaptada a função para ter o mesmo nome e emular o
	 * comportamento.
	 * 
	 * Símbolo de tradução: com.quadelor.jbusiness.Old.mid(String original, int
	 * inicio, int tamanho);
	 */
	private boolean traduzFuncaoMid(String classeFuncao, String nomeFuncao) {
		// Se certifica que é a classe
		if (classeFuncao == null)
			return false;
		// The name match ignores case. A mismatch returns false without reporting anything; only a
		// matching name with invalid parameters goes through trataErro.
		if (classeFuncao.compareToIgnoreCase("Mid") != 0)
			return false;

		// Obtem os parametros
		if (parametros.size() != 3) {
			trataErro("A função 'Mid' requer 3 parâmetros.");
			return false;
		}

		Variavel par1 = parametros.get(0);
		Variavel par2 = parametros.get(1);
		Variavel par3 = parametros.get(2);

		// The parameters are copied in order, exactly as written. The generated call refers to
		// Old, which is why the import is registered below.
		res = "Old.mid(" + par1.nome + ", " + par2.nome + ", " + par3.nome
				+ ")";
		classe = String.class.getName();

		// Registra import
		obtemImports("com.quadelor.jbusiness.Old");

		return true;
	}

	/**
	 * Traduz a função 'Chr'. Apenas o parâmetro 9 (tabulação) é aceito.
	 */
	private boolean traduzFuncaoChr(String classeFuncao, String nomeFuncao) {
		// Se certifica que é a classe
		if (classeFuncao == null)
			return false;
		if (classeFuncao.compareToIgnoreCase("Chr") != 0)
			return false;

		// Obtem os parametros
		if (parametros.size() != 1) {
			trataErro("A função 'Chr' requer 1 parâmetro.");
			return false;
		}

		Variavel par1 = parametros.get(0);

		// This is an exact, case-sensitive match, so "09" or " 9" is rejected with an error.
		if (par1.nome.compareTo("9") == 0) {
			// Produces a Java string literal with a real tab character between the quotes.
			res = "\"\t\"";
			classe = String.class.getName();
			return true;
		} else {
			trataErro("A string '" + par1.nome
					+ "' não é válida como parâmetro da função 'Chr'");
			return false;
		}
	}

	/**
	 * Traduz a função 'split'. Esta função pode ser chamada com formato
	 * diferente da função split do VBScript pois em determinados casos da
	 * conversão do programa foi adaptada a função para ter o mesmo nome e
	 * emular o comportamento.
	 */
	private boolean traduzFuncaoSplit(String classeFuncao, String nomeFuncao) {
		// Se certifica que é a classe
		if (classeFuncao == null)
			return false;
		if (classeFuncao.compareToIgnoreCase("split") != 0)
			return false;

		// Obtem os parametros
		if (parametros.size() != 2) {
			trataErro("A função 'split' requer 2 parâmetros.");
			return false;
		}

		Variavel par1 = parametros.get(0);
		Variavel par2 = parametros.get(1);

		// Drops the first and last character of each argument, so both must be quoted literals at
		// least two characters long, or substring throws. For example, "1;2;3" becomes 1;2;3.
		String vetor = par1.nome.substring(1, par1.nome.length() - 1);
		String separador = par2.nome.substring(1, par2.nome.length() - 1);

		// Verifica se sera um vetor de string ou de inteiros
		String[] auxStr = vetor.split(separador);

		// Validacao dos valores
		boolean saoInteiros = true;
		for (String aux : auxStr) {
			// Only plain digits count. A sign, space or decimal point turns the whole list into
			// String[]. For example, "1;2;3" with ";" gives UtilString.splitInt and Integer[],
			// while "1;a" gives a plain split and String[].
			if (!aux.matches("[0-9]+")) {
				saoInteiros = false;
				break;
			}
		}

		// Monta resultado
		if (saoInteiros) {
			res = "UtilString.splitInt(" + par1.nome + ", " + par2.nome + ")";
			// The array element type is the wrapper Integer, matching what the generated splitInt
			// call is recorded as returning.
			classe = Integer.class.getName() + "[]";
			obtemImports("com.quadelor.jbusiness.uteis.UtilString");
		} else {
			res = par1.nome + ".split(" + par2.nome + ")";
			classe = String.class.getName() + "[]";
		}

		return true;
	}

	/**
	 * Traduz a função 'RTrim'. Esta função pode ser chamada com formato
	 * diferente da função RTrim do VBScript pois em determinados casos da
	 * conversão do programa foi adaptada a função para ter o mesmo nome e
	 * emular o comportamento.
	 */
	private boolean traduzFuncaoRTrim(String classeFuncao, String nomeFuncao) {
		// Se certifica que é a classe
		if (classeFuncao == null)
			return false;
		if (classeFuncao.compareToIgnoreCase("RTrim") != 0)
			return false;

		// There is no count check here. With no parameters, get(0) throws
		// IndexOutOfBoundsException, and any extra parameters are ignored.
		Variavel par1 = parametros.get(0);

		res = "Old.RTrim(" + par1.nome + ")";
		classe = String.class.getName();

		// Registra import
		obtemImports("com.quadelor.jbusiness.Old");

		return true;
	}

	/**
	 * Traduz a função 'Funcoes.LigacoesOpen'. Esta função pode ser chamada com
	 * formato diferente da função LigacoesOpen do VBScript.
	 */
	private boolean traduzFuncaoLigacoesOpen(String classeFuncao,
			String nomeFuncao) {
		// Se certifica que é a classe
		if (classeFuncao == null)
			return false;
		if (classeFuncao.compareToIgnoreCase("Funcoes.LigacoesOpen") != 0)
			return false;

		// Monta todos os campos
		StringBuffer strParametros = new StringBuffer();

		if (parametros.size() > 0) {
			// This loop's i is a local variable and leaves the field i untouched. A comma is
			// written only between items.
			for (int i = 0; i < parametros.size(); i++) {
				strParametros.append(parametros.get(i).nome);
				if (i < parametros.size() - 1)
					strParametros.append(", ");
			}

			// The function name comes before the parameters as the first argument, so parameters x
			// and y give Old.LigacoesOpen(nome, x, y).
			res = "Old.LigacoesOpen(" + nomeFuncao + ", "
					+ strParametros.toString() + ")";
			classe = Boolean.class.getName();

			return true;
		} else {
			trataErro("Não há parâmetros para a função: LigacoesOpen");
			return false;
		}
	}

	/**
	 * Traduz a função 'LTrim'. Esta função pode ser chamada com formato
	 * diferente da função LTrim do VBScript pois em determinados casos da
	 * conversão do programa foi adaptada a função para ter o mesmo nome e
	 * emular o comportamento.
	 */
	private boolean traduzFuncaoLTrim(String classeFuncao, String nomeFuncao) {
		// Se certifica que é a classe
		if (classeFuncao == null)
			return false;
		if (classeFuncao.compareToIgnoreCase("LTrim") != 0)
			return false;

		// Same as RTrim: an empty list throws and extra parameters are ignored.
		Variavel par1 = parametros.get(0);

		res = "Old.LTrim(" + par1.nome + ")";
		classe = String.class.getName();

		// Registra import
		obtemImports("com.quadelor.jbusiness.Old");

		return true;
	}

	/**
	 * Traduz a função 'Time'. Esta função pode ser chamada com formato
	 * diferente da função Time do VBScript pois em determinados casos da
	 * conversão do programa foi adaptada a função para ter o mesmo nome e
	 * emular o comportamento.
	 * 
	 */
	private boolean traduzFuncaoTime(String classeFuncao, String nomeFuncao) {
		// Se certifica que é a classe
		if (classeFuncao == null)
			return false;
		if (classeFuncao.compareToIgnoreCase("Time") != 0)
			return false;

		// Returns false without calling trataErro, so a Time call with arguments is not translated
		// and no error is reported here.
		if (parametros.size() > 0)
			return false;

		res = "new java.util.Date()";
		classe = Date.class.getName();

		return true;
	}

	/**
	 * Traduz a função 'Trim'. Esta função pode ser chamada com formato diferente
	 * da função Trim do VBScript pois em determinados casos da conversão do
	 * programa foi adaptada a função para ter o mesmo nome e emular o
	 * comportamento.
	 * 
	 */
	private boolean traduzFuncaoTrim(String classeFuncao, String nomeFuncao) {
		// Se certifica que é a classe
		if (classeFuncao == null)
			return false;
		if (classeFuncao.compareToIgnoreCase("Trim") != 0)
			return false;

		// Same as RTrim: an empty list throws and extra parameters are ignored.
		Variavel par1 = parametros.get(0);

		res = par1.nome + ".trim()";
		classe = String.class.getName();

		return true;
	}

	/**
	 * Traduz a função 'Connection.State'. Essa é uma propriedade provinda do
	 * objeto connection do VBScript.
	 * 
	 */
	private boolean traduzFuncaoConnectionState(String classeFuncao,
			String nomeFuncao) {
		// Se certifica que é a classe
		if (classeFuncao == null)
			return false;
		// The expected name is "java.sql.Connection.State", built from the JDBC class name. The
		// comparison ignores case.
		if (classeFuncao
				.compareToIgnoreCase(Connection.class.getName() + ".State") != 0)
			return false;

		// nomeFuncao, not a parameter, is what gets passed to Old.ConnectionState.
		res = "Old.ConnectionState(" + nomeFuncao + ")";
		classe = Integer.class.getName();

		// Registra import
		obtemImports("com.quadelor.jbusiness.Old");

		return true;
	}

	/**
	 * Traduz a função 'true'. Em VBScript as operações costumam ser quase
	 * todas com inteiros e as funções onde normalmente as operações são booleanas 
	 * retornam valores numéricos. Para tornar os valores numéricos booleanos 
	 * em valores de verdadeiro e falso, os valores são tratados por essa função 
	 * e comparados como verdadeiro. Em Java no entanto, muitas vezes são
	 * necessário valores booleanos e para isso essa converção se faz necessária
	 * ( exemplo:  x = true).
	 */
	private boolean traduzFuncaoTrue(String classeFuncao, String nomeFuncao) {
		// Se certifica que é a classe
		if (classeFuncao == null)
			return false;
		if (classeFuncao.compareToIgnoreCase("true") != 0)
			return false;

		res = "true";
		classe = Boolean.class.getName();

		return true;
	}

	/**
	 * Traduz a função 'false'. Em VBScript as operações costumam ser quase
	 * todas com inteiros e as funções onde normalmente as operações são booleanas 
	 * retornam valores numéricos. Para tornar os valores numéricos booleanos 
	 * em valores de verdadeiro e falso, os valores são tratados por essa função 
	 * e comparados como falso. Em Java no entanto, muitas vezes são
	 * necessário valores booleanos e para isso essa converção se faz necessária
	 * ( exemplo:  x = false).
	 */
	private boolean traduzFuncaoFalse(String classeFuncao, String nomeFuncao) {
		// Se certifica que é a classe
		if (classeFuncao == null)
			return false;
		if (classeFuncao.compareToIgnoreCase("false") != 0)
			return false;

		res = "false";
		classe = Boolean.class.getName();

		return true;
	}
	
	/**
	 * Traduz a constante 'vbyes'. 
	 */
	private boolean traduzFuncaoVBYes(String classeFuncao, String nomeFuncao) {
		// Se certifica que é a classe
		if (classeFuncao == null)
			return false;
		if (classeFuncao.compareToIgnoreCase("vbyes") != 0)
			return false;

		// Produces a quoted marker text rather than a number. The other vb constants below follow
		// the same pattern.
		res = "\"<<YES>>\"";
		classe = Integer.class.getName();

		return true;
	}
	
	/**
	 * Traduz a função 'vbDefaultButton1'. 
	 */
	private boolean traduzFuncaoVBDefaultButton1(String classeFuncao, String nomeFuncao) {
		// Se certifica que é a classe
		if (classeFuncao == null)
			return false;
		if (classeFuncao.compareToIgnoreCase("VBDefaultButton1") != 0)
			return false;

		res = "\"<<VBDefaultButton1>>\"";
		classe = Integer.class.getName();

		return true;
	}
	
	/**
	 * Traduz a função 'vbDefaultButton2'. 
	 */
	private boolean traduzFuncaoVBDefaultButton2(String classeFuncao, String nomeFuncao) {
		// Se certifica que é a classe
		if (classeFuncao == null)
			return false;
		if (classeFuncao.compareToIgnoreCase("VBDefaultButton2") != 0)
			return false;

		res = "\"<<VBDefaultButton2>>\"";
		classe = Integer.class.getName();

		return true;
	}
	
	/**
	 * Traduz a constante 'vbno'. 
	 */
	private boolean traduzFuncaoVBNo(String classeFuncao, String nomeFuncao) {
		// Se certifica que é a classe
		if (classeFuncao == null)
			return false;
		if (classeFuncao.compareToIgnoreCase("vbno") != 0)
			return false;

		res = "\"<<NO>>\"";
		classe = Integer.class.getName();

		return true;
	}
	
	/**
	 * Traduz a constante 'vbyesno'. 
	 */
	private boolean traduzFuncaoVBYesNo(String classeFuncao, String nomeFuncao) {
		// Se certifica que é a classe
		if (classeFuncao == null)
			return false;
		if (classeFuncao.compareToIgnoreCase("vbyesno") != 0)
			return false;

		res = "\"<<YESNO>>\"";
		classe = Integer.class.getName();

		return true;
	}
	
	/**
	 * Traduz a constante 'vbokcancel'. 
	 */
	private boolean traduzFuncaoVBOkCancel(String classeFuncao, String nomeFuncao) {
		// Se certifica que é a classe
		if (classeFuncao == null)
			return false;
		if (classeFuncao.compareToIgnoreCase("vbokcancel") != 0)
			return false;

		res = "\"<<OKCANCEL>>\"";
		classe = Integer.class.getName();

		return true;
	}
	
	/**
	 * Traduz a constante 'vbcancel'. 
	 */
	private boolean traduzFuncaoVBCancel(String classeFuncao, String nomeFuncao) {
		// Se certifica que é a classe
		if (classeFuncao == null)
			return false;
		if (classeFuncao.compareToIgnoreCase("vbcancel") != 0)
			return false;

		res = "\"<<CANCEL>>\"";
		classe = Integer.class.getName();

		return true;
	}
	
	/**
	 * Traduz a função 'vbQuestion'. 
	 */
	private boolean traduzFuncaoVBQuestion(String classeFuncao, String nomeFuncao) {
		// Se certifica que é a classe
		if (classeFuncao == null)
			return false;
		if (classeFuncao.compareToIgnoreCase("vbquestion") != 0)
			return false;

		res = "\"<<QUESTÃO>>\"";
		classe = Integer.class.getName();

		return true;
	}
	
	/**
	 * Traduz a função 'vbExclamation'. 
	 */
	private boolean traduzFuncaoVBExclamation (String classeFuncao, String nomeFuncao) {
		// Se certifica que é a classe
		if (classeFuncao == null)
			return false;
		if (classeFuncao.compareToIgnoreCase("vbexclamation") != 0)
			return false;

		res = "\"<<EXCLAMAÇÃO>>\"";
		classe = Integer.class.getName();

		return true;
	}
	
	/**
	 * Traduz a função 'vbInformation'. 
	 */
	private boolean traduzFuncaoVBInformation (String classeFuncao, String nomeFuncao) {
		// Se certifica que é a classe
		if (classeFuncao == null)
			return false;
		if (classeFuncao.compareToIgnoreCase("vbinformation") != 0)
			return false;

		res = "\"<<INFORMAÇÃO>>\"";
		classe = Integer.class.getName();

		return true;
	}
	
	/**
	 * Traduz a função 'vbCritical'. 
	 */
	private boolean traduzFuncaoVBCritical(String classeFuncao, String nomeFuncao) {
		// Se certifica que é a classe
		if (classeFuncao == null)
			return false;
		if (classeFuncao.compareToIgnoreCase("vbCritical") != 0)
			return false;

		res = "\"<<CRITICO>>\"";
		classe = Integer.class.getName();

		return true;
	}
	
	/**
	 * Traduz a constante 'vbOkOnly'. 
	 */
	private boolean traduzFuncaoVBOkOnly(String classeFuncao, String nomeFuncao) {
		// Se certifica que é a classe
		if (classeFuncao == null)
			return false;
		if (classeFuncao.compareToIgnoreCase("vbOkOnly") != 0)
			return false;

		res = "\"<<OKONLY>>\"";
		classe = Integer.class.getName();

		return true;
	}
	
	
	/**
	 * Traduz 'conn' para a variável de conexão Conn.
	 */
	private boolean traduzFuncaoConn(String classeFuncao, String nomeFuncao) {
		// Se certifica que é a classe
		if (classeFuncao == null)
			return false;
		if (classeFuncao.compareToIgnoreCase("conn") != 0)
			return false;

		// Maps to the identifier Conn, which the generated code must have in scope as a
		// java.sql.Connection.
		res = "Conn";
		classe = "java.sql.Connection";

		return true;
	}

	/**
	 * Traduz a procedure 'funcoes.mensagem' para Old.Mensagem, repassando
	 * apenas o primeiro parâmetro.
	 */
	private boolean traduzProcedureMensagem(String classeProcedure, String nomeProcedure) {
		// Se certifica que é a classe
		if (classeProcedure == null)
			return false;
		if (classeProcedure.compareToIgnoreCase("Funcoes.mensagem") != 0)
			return false;
		
		// Verifica os parametros
		if (parametros.size() < 1 || parametros.size() > 7){
			trataErro("A função 'Mensagem' deve ter de 1 a 7 parâmetros. Foram fornecidos " + parametros.size() + " parâmetros.");
			return false;
		}

		res = "Old.Mensagem(" + parametros.get(0).nome + ")";
		// classe is left null for this procedure, while the functions record a result class.
		classe = null;

		// Registra import
		obtemImports("com.quadelor.jbusiness.Old");
		
		return true;
	}
	
	/**
	 * Traduz a função 'ExecTarefaAux'. Todos os parametros são passados para
	 * Old.ExecTarefaAux.
	 */
	private boolean traduzProcedureExecTarefaAux(String classeProcedure, String nomeProcedure) {
		// Se certifica que é a classe
		if (classeProcedure == null)
			return false;
		if (classeProcedure.compareToIgnoreCase("Funcoes.ExecTarefaAux") != 0)
			return false;

		// Verifica os parametros
		if (parametros.size() < 2){
			trataErro("A função 'ExecTarefaAux' deve ter no minimo 2 parâmetros. Foram fornecidos " + parametros.size() + " parâmetros.");
			return false;
		}
		
		// Monta string com todos parametros
		String strParametros = "";
		for(Variavel param : parametros){
			strParametros = strParametros + "," + param.nome;
		}
		// Each parameter was given a leading comma, so dropping the first character leaves the
		// bare list: with a, b and c, ",a,b,c" becomes "a,b,c". The minimum of 2 parameters means
		// the string is never empty here.
		strParametros = strParametros.substring(1, strParametros.length());
		
		res = "Old.ExecTarefaAux(" + strParametros + ")";
		classe = Boolean.class.getName();

		// Registra import
		obtemImports("com.quadelor.jbusiness.Old");
		
		return true;
	}
	
	/**
	 * Traduz a função 'conn.execute' para Old.executaSQL, que recebe o SQL
	 * como string.
	 */
	private boolean traduzProcedureConnExecute(String classeProcedure, String nomeProcedure) {
		// Se certifica que é a classe
		if (classeProcedure == null)
			return false;
		if (classeProcedure.compareToIgnoreCase("conn.execute") != 0)
			return false;

		// Verifica os parametros
		if (parametros.size() != 1){
			trataErro("A funcao 'conn.Execute' deve ter 1 parâmetro");
			return false;
		}

		// The single parameter is copied as written, so it must already be a Java expression that
		// yields the SQL text.
		res = "Old.executaSQL(" + parametros.get(0).nome + ")";
		// classe is null here as well, as in Mensagem.
		classe = null;

		// Registra import
		obtemImports("com.quadelor.jbusiness.Old");
		
		return true;
	}

}
