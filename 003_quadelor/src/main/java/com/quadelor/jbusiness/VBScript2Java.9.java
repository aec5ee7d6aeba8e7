package com.quadelor.jbusiness;

import com.quadelor.jbusiness.gui.Panel;
import java.util.Date;
import java.util.Vector;

import javax.swing.JFileChooser;

/**
 * Translates VBScript function and member calls into Java source text. Each traduz method checks
 * its own name and returns false when it does not match. On a match it leaves the Java expression
 * in res and its result type name in classe (null when none is recorded). It also registers the
 * helper class it needs through obtemImports. Names are compared with compareToIgnoreCase, so case
 * is ignored but the whole qualified name must match: "funcoes.nullstr" matches "Funcoes.NullStr"
 * but not "NullStr".
 */
public class VBScript2Java {
	private Token tag = new Token();
	/**
	 * Position in the token stream, saved and restored by traduzFuncaoCDSaveBox around its
	 * lookahead.
	 */
	private int i=0;
	/**
	 * Arguments of the call being translated. Each nome is pasted into the output as Java source
	 * text.
	 */
	private Vector<Variavel> parametros;
	private String classe = "";
	private String res = "";
	// =================================================================
	private boolean traduzFuncaoNullStr(String classeFuncao, String nomeFuncao) {
		if (classeFuncao.compareToIgnoreCase("funcoes.nullstr") != 0)
			return false;
		Variavel par = null;
		// Only the first argument is emitted; any further ones are dropped.
		if (parametros.size() >= 1)
			par = (Variavel) parametros.get(0);
		res = "Old.NullStr(" + par.nome + ")";
		classe = String.class.getName();
		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}

	// =================================================================
	private boolean traduzFuncaoNullUm(String classeFuncao, String nomeFuncao) {
		if (classeFuncao.compareToIgnoreCase("funcoes.nullum") != 0)
			return false;
		Variavel par = null;
		if (parametros.size() >= 1)
			par = (Variavel) parametros.get(0);
		res = "Old.NullUm(" + par.nome + ")";
		classe = Integer.class.getName();
		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}
	
	// =================================================================
	private boolean traduzSoNumero(String classeFuncao, String nomeFuncao) {
		if (classeFuncao.compareToIgnoreCase("funcoes.SoNumero") != 0)
			return false;
		// A wrong argument count is reported through trataErro, and false is returned before res
		// and classe are touched.
		if (parametros.size() != 1) {
			trataErro("A função 'SoNumero' deve ter 1 parâmetro");
			return false;
		}
		Variavel par = null;
		// ----------------
		par = parametros.get(0);
		// ----------------
		res = "Old.SoNumero(" + par.nome + ")";
		classe = String.class.getName();
		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}

	// =================================================================
	private boolean traduzSetLocale(String classeFuncao, String nomeFuncao) {
		if (classeFuncao.compareToIgnoreCase("SetLocale") != 0)
			return false;
		if (parametros.size() != 1) {
			trataErro("A função 'SetLocale' deve ter 1 parâmetro");
			return false;
		}
		Variavel par = null;
		// ----------------
		par = parametros.get(0);
		// ----------------
		res = "Old.SetLocale(" + par.nome + ")";
		classe = String.class.getName();
		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}
	// =================================================================
	private boolean traduzFuncaoIsDate(String classeFuncao, String nomeFuncao) {
		if (classeFuncao.compareToIgnoreCase("IsDate") != 0)
			return false;
		if (parametros.size() != 1) {
			trataErro("A função 'IsDate' deve ter 1 parâmetro");
			return false;
		}
		Variavel par = null;
		par = (Variavel) parametros.get(0);
		
		res = "Old.IsDate(" + par.nome + ")";
		classe = Boolean.class.getName();

		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}
	
	// =================================================================
	private boolean traduzFuncaoGetData(String classeFuncao, String nomeFuncao) {
		// The expected name is built from the class name, giving
		// "com.quadelor.jbusiness.gui.components.CampoDataHora.GetData". Renaming or moving that
		// class changes what is matched.
		if (classeFuncao.compareToIgnoreCase(com.quadelor.jbusiness.gui.components.CampoDataHora.class.getName() + ".GetData") != 0)
			return false;
		// At least two arguments are required, and only the first two are emitted.
		if (parametros.size() < 2) {
			trataErro("A função 'com.quadelor.jbusiness.gui.components.CampoDataHora.getDataHora' deve ter 2 parâmetros");
			return false;
		}
		Variavel par = null;
		par = (Variavel) parametros.get(0);
		res = "Old.GetData(" + par.nome + ", ";
		par = (Variavel) parametros.get(1);
		res += par.nome + ")";
		classe = Date.class.getName();

		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}
	
	// =================================================================
	private boolean traduzFuncaoDateAdd(String classeFuncao, String nomeFuncao) {
		if (classeFuncao.compareToIgnoreCase("DateAdd") != 0)
			return false;
		// Two or more arguments pass this check, but only the first two appear in the generated
		// call.
		if (parametros.size() < 2) {
			trataErro("A função 'DateAdd' deve ter 2 ou 3 parâmetro2");
			return false;
		}
		Variavel par1 = parametros.get(0);
		Variavel par2 = parametros.get(1);
		res = "Old.getDate(" + par1.nome + ", " + par2.nome + ")";
		classe = Date.class.getName();
		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}
	
	// =================================================================
	private boolean traduzFuncaoFolderExists(String classeFuncao, String nomeFuncao) {
		if (classeFuncao.compareToIgnoreCase("Old.IO.FileSystemObject.FolderExists") != 0)
			return false;
		if (parametros.size() < 1) {
			trataErro("A função '"+classeFuncao+"' deve ter 1 parâmetro");
			return false;
		}
		Variavel par = null;
		par = (Variavel) parametros.get(0);
		res = "Old.FolderExists(" + par.nome + ")";
		classe = Boolean.class.getName();

		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}
	
	// =================================================================
	private boolean traduzFuncaoDay(String classeFuncao, String nomeFuncao) {
		if (classeFuncao.compareToIgnoreCase("Day") != 0)
			return false;
		if (parametros.size() != 1) {
			trataErro("A função 'Day' deve ter 1 parâmetro");
			return false;
		}
		Variavel par = null;
		par = (Variavel) parametros.get(0);
		res = "Old.getDate(" + par.nome + ")";
		classe = Integer.class.getName();

		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}
	// =================================================================
	private boolean traduzFuncaoMonth(String classeFuncao, String nomeFuncao) {
		if (classeFuncao.compareToIgnoreCase("Month") != 0)
			return false;
		if (parametros.size() != 1) {
			trataErro("A função 'Month' deve ter 1 parâmetro");
			return false;
		}
		Variavel par = null;
		par = (Variavel) parametros.get(0);
		res = "Old.getMonth(" + par.nome + ")";
		classe = Integer.class.getName();
		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}
	// =================================================================
	private boolean traduzFuncaoYear(String classeFuncao, String nomeFuncao) {
		if (classeFuncao.compareToIgnoreCase("Year") != 0)
			return false;
		if (parametros.size() != 1) {
			trataErro("A função 'Year' deve ter 1 parâmetro");
			return false;
		}
		Variavel par = null;
		par = (Variavel) parametros.get(0);
		res = "Old.getYear(" + par.nome + ")";
		classe = Integer.class.getName();
		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}
	// =================================================================
	private boolean traduzFuncaoIsNumeric(String classeFuncao, String nomeFuncao) {
		if (classeFuncao.compareToIgnoreCase("IsNumeric") != 0)
			return false;
		if (parametros.size() != 1) {
			trataErro("A função 'IsNumeric' deve ter 1 parâmetro");
			return false;
		}
		Variavel par = null;
		par = (Variavel) parametros.get(0);
		res = "Old.isNumeric(" + par.nome + ")";
		classe = Boolean.class.getName();
		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}
	// =================================================================
	private boolean traduzFuncaoIsLong(String classeFuncao, String nomeFuncao) {
		if (classeFuncao.compareToIgnoreCase("Funcoes.IsLong") != 0)
			return false;
		if (parametros.size() != 1) {
			trataErro("A função 'IsLong' deve ter 1 parâmetro");
			return false;
		}
		Variavel par = null;
		par = (Variavel) parametros.get(0);
		res = "Old.isLong(" + par.nome + ")";
		classe = Boolean.class.getName();
		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}
	// =================================================================
	private boolean traduzFuncaoIsNull(String classeFuncao, String nomeFuncao) {
		if (classeFuncao.compareToIgnoreCase("isnull") != 0)
			return false;
		// Here a wrong argument count returns false with no trataErro message.
		if (parametros.size() != 1)
			return false;
		Variavel par = null;
		par = (Variavel) parametros.get(0);
		res = "Old.isNull(" + par.nome + ")";
		classe = Boolean.class.getName();
		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}
	// =================================================================
	private boolean traduzFuncaoIsEmpty(String classeFuncao, String nomeFuncao) {
		if (classeFuncao.compareToIgnoreCase("IsEmpty") != 0)
			return false;
		if (parametros.size() != 1)
			return false;
		Variavel par = null;
		par = (Variavel) parametros.get(0);
		res = "Old.isEmpty(" + par.nome + ")";
		classe = Boolean.class.getName();
		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}
	// =================================================================
	private boolean traduzFuncaoNull(String classeFuncao, String nomeFuncao) {
		// This matches on nomeFuncao rather than classeFuncao. classe is set to null because a
		// null literal carries no type.
		if (nomeFuncao.compareToIgnoreCase("null") != 0)
			return false;
		if (parametros.size() != 0)
			return false;
		res = "null";
		classe = null;
		return true;
	}
	// =================================================================
	private boolean traduzFuncaoDate(String classeFuncao, String nomeFuncao) {
		// The argument count is not checked, and any arguments are left out. The type is written
		// fully qualified, so no import is registered.
		if (nomeFuncao.compareToIgnoreCase("Date") != 0)
			return false;
		res = "new java.util.Date()";
		classe = Date.class.getName();
		return true;
	}
	// =================================================================
	private boolean traduzFuncaoDados(String classeFuncao, String nomeFuncao) {
		if (classeFuncao.compareToIgnoreCase("dados") != 0)
			return false;
		Variavel par = null;
		if (parametros.size() != 1)
			return false;
		par = (Variavel) parametros.get(0);
		// Every double quote is removed, so an argument "\"CLIENTE\"" yields $F{CLIENTE}. No
		// import is registered for this form.
		res = "$F{" + par.nome.replaceAll("\"", "") + "}";
		classe = "java.lang.String";

		return true;
	}
	// =================================================================
	private boolean traduzFuncaoGetCurrentUserID(String classeFuncao, String nomeFuncao) {
		if (classeFuncao.compareToIgnoreCase("Funcoes.GetCurrentUserID") != 0)
			return false;
		if (parametros.size() != 0)
			return false;
		res = "new Integer(MsSql.getCurrentUserID())";
		classe = Integer.class.getName();

		obtemImports("com.quadelor.jbusiness.database.MsSql");
		return true;
	}
	// =================================================================
	private boolean traduzFuncaoGetCurrentUser(String classeFuncao, String nomeFuncao) {
		// Only this translator checks classeFuncao for null; the others call compareToIgnoreCase
		// on it directly and so need it non-null.
		if (classeFuncao == null)
			return false;
		if (classeFuncao.compareToIgnoreCase("Funcoes.GetCurrentUser") != 0)
			return false;
		if (parametros.size() != 0)
			return false;
		res = "MsSql.getCurrentUserName()";
		classe = String.class.getName();

		obtemImports("com.quadelor.jbusiness.database.MsSql");
		return true;
	}
	// =================================================================
	private boolean traduzFuncaoBloqueiaCompilacao(String classeFuncao, String nomeFuncao) {
		if (classeFuncao.compareToIgnoreCase("BloqueiaCompilacao") != 0)
			return false;
		if (parametros.size() != 1)
			return false;
		res = "Old.BloqueiaCompilacao(" + parametros.get(0).nome + ")";
		classe = Boolean.class.getName();
		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}
	// =================================================================
	private boolean traduzFuncaoResolveNomes(String classeFuncao, String nomeFuncao) {
		if (classeFuncao.compareToIgnoreCase("base.resolvenomes") != 0)
			return false;
		if (parametros.size() != 3) {
			trataErro("A função 'ResolveNomes' deve receber 3 parâmetros");
			return false;
		}
		Variavel par = null;
		par = (Variavel) parametros.get(0);
		res = "Old.ResolveNomes(" + par.nome + ", ";
		par = (Variavel) parametros.get(1);
		res += par.nome + ", ";
		par = (Variavel) parametros.get(2);
		res += par.nome + ")";
		classe = String.class.getName();
		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}
	// =================================================================
	private boolean traduzFuncaoStrToSql(String classeFuncao, String nomeFuncao) {
		if (classeFuncao.compareToIgnoreCase("base.strtosql") != 0)
			return false;
		if (parametros.size() != 1)
			return false;
		Variavel par = null;
		par = (Variavel) parametros.get(0);
		res = "Old.StrToSql(" + par.nome + ")";
		classe = String.class.getName();
		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}
	// =================================================================
	private boolean traduzFuncaoReplace(String classeFuncao, String nomeFuncao) {
		if (classeFuncao.compareToIgnoreCase("replace") != 0)
			return false;
		if (parametros.size() != 3)
			return false;
		Variavel p1 = null;
		Variavel p2 = null;
		Variavel p3 = null;
		// ----------------
		p1 = parametros.get(0);
		p2 = parametros.get(1);
		p3 = parametros.get(2);
		// ----------------
		res = "UtilString.replaceLiteral(" + p1.nome + ", " + p2.nome + ", "
				+ p3.nome + ")";
		classe = String.class.getName();
		obtemImports("com.quadelor.jbusiness.uteis.UtilString");
		return true;
	}
	// =================================================================
	private boolean traduzFuncaoFormate(String classeFuncao, String nomeFuncao) {
		if (classeFuncao.compareToIgnoreCase("Funcoes.formate") != 0)
			return false;
		if (parametros.size() != 2) {
			trataErro("A função 'Formate' deve ter 2 parâmetros.");
			return false;
		}
		Variavel p1 = null;
		Variavel p2 = null;
		// ----------------
		p1 = parametros.get(0);
		p2 = parametros.get(1);
		// ----------------
		res = "UtilString.replaceLiteral(" + p1.nome + ", " + p2.nome + ")";
		classe = String.class.getName();
		obtemImports("com.quadelor.jbusiness.uteis.UtilString");
		return true;
	}
	// =================================================================
	private boolean traduzFuncaoSpace(String classeFuncao, String nomeFuncao) {
		if (classeFuncao.compareToIgnoreCase("space") != 0)
			return false;
		if (parametros.size() != 1) {
			trataErro("A função 'space' deve ter apenas 1 parâmetro.");
			return false;
		}
		Variavel p = null;
		// ----------------
		p = parametros.get(0);
		// The argument goes through confereParametro against Integer before the call is emitted.
		confereParametro( p, Integer.class.getName(), nomeFuncao,true, 1);
		// ----------------
		res = "UtilString.num2Space(" + p.nome + ")";
		classe = String.class.getName();
		obtemImports("com.quadelor.jbusiness.uteis.UtilString");
		return true;
	}
	// =================================================================
	private boolean traduzFuncaoGetFormAtivo(String classeFuncao, String nomeFuncao) {
		if (classeFuncao.compareToIgnoreCase("Funcoes.getformativo") != 0)
			return false;
		if (parametros.size() != 0)
			return false;
		res = "Old.getFormAtivo()";
		classe = Panel.class.getName();
		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}
	// =================================================================
	private boolean traduzFuncaoFormAtivoName(String classeFuncao, String nomeFuncao) {
		// The name matched is the Panel class name plus ".Name". The output reads the name from
		// Old.getFormAtivo(), not from the receiver.
		if (classeFuncao.compareToIgnoreCase(com.quadelor.jbusiness.gui.Panel.class.getName()+".Name") != 0)
			return false;
		if (parametros.size() != 0)
			return false;
		res = "Old.getFormAtivo().GetNome()";
		classe = String.class.getName();
		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}
	
	// =================================================================
	private boolean traduzFuncaoFormAtivoShow(String classeFuncao, String nomeFuncao) {
		if (classeFuncao.compareToIgnoreCase(com.quadelor.jbusiness.gui.Panel.class.getName()+".Show") != 0)
			return false;
		if (parametros.size() != 0)
			return false;
		// The receiver name nomeFuncao becomes the argument of Old.Show, and no result type is
		// recorded.
		res = "Old.Show("+nomeFuncao+")";
		classe = null;
		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}
	
	// =================================================================
	private boolean traduzFuncaoFormSetFocus(String classeFuncao, String nomeFuncao) {
		if (classeFuncao.compareToIgnoreCase(com.quadelor.jbusiness.gui.Panel.class.getName()+".SetFocus") != 0)
			return false;
		if (parametros.size() != 0)
			return false;
		// This emits the same Old.Show call as traduzFuncaoFormAtivoShow.
		res = "Old.Show("+nomeFuncao+")";
		classe = null;
		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}
	// =================================================================
	private boolean traduzFuncaoFormAtivoSetProcessoID(String classeFuncao,
			String nomeFuncao) {
		if (classeFuncao.compareToIgnoreCase(com.quadelor.jbusiness.gui.Panel.class.getName()+".SetProcessoID") != 0)
			return false;
		if (parametros.size() != 1) {
			trataErro("A função 'SetProcessoID' deve ter apenas 1 parâmetro.");
			return false;
		}
		Variavel p1 = null;
		// ----------------
		p1 = parametros.get(0);
		confereParametro(  p1,Integer.class.getName(), nomeFuncao,true, 1);
		// ----------------
		res = "Old.getFormAtivo().SetProcessoID("+p1.nome+")";
		classe = null;
		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}
	// =================================================================
	private boolean traduzFuncaoCommonDialog(String classeFuncao,
			String nomeFuncao) {
		if (classeFuncao.compareToIgnoreCase("commondialog") != 0)
			return false;
		if (parametros.size() != 0)
			return false;
		res = "Old.commonDialog()";
		classe = JFileChooser.class.getName();
		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}
	
	// =================================================================
	private boolean traduzFuncaoCDSaveBox(String classeFuncao,
			String nomeFuncao) {
		// This matches on nomeFuncao, not classeFuncao. The last dot-separated segment of
		// classeFuncao picks the member, e.g. "x.Filter" gives "Filter".
		if (nomeFuncao.compareToIgnoreCase("CDSaveBox") != 0)
			return false;
		// split takes a regular expression, so the dot must be escaped. With a plain "." every
		// character is a separator, so "a.FileName".split(".") returns an empty array and
		// metodo[metodo.length-1] throws.
		String [] metodo = classeFuncao.split("\\.");
		if (metodo[metodo.length-1].compareToIgnoreCase("FileName") == 0) {
			// This is a one-token lookahead. The position is saved so that, when the next token is
			// not "=", it can be rewound and FileName is read as a value instead of assigned.
			int iSaved = i;
			nexTag();
			if (tag.is("op","=")) {
				// The prefix is held in res1 because convertExpressao leaves its output in res and
				// overwrites what was there.
				String res1 = nomeFuncao + ".setSelectedFile(new File(";
				convertExpressao();
				res = res1 + res + "))";
			} else {
				// Only i is restored here; tag still holds the token that nexTag read.
				i = iSaved;
				res = nomeFuncao + ".getSelectedFile().getName()";
				// classe is set only in this read branch. The setter branches and ShowOpen leave
				// classe as it was.
				classe = String.class.getName();
			}
		} else if (metodo[metodo.length-1].compareToIgnoreCase("Filter") == 0) {
			// This follows the FileName setter pattern: advance one token, convert the right-hand
			// expression into res, then wrap it after the saved prefix.
			String res1 = "Old.formSetFilter("+nomeFuncao+", ";
			nexTag();
			convertExpressao();
			res = res1 + res + ")";
		} else if (metodo[metodo.length-1].compareToIgnoreCase("CancelError") == 0) {
			String res1 = "Old.formSetCancelError("+nomeFuncao+", ";
			nexTag();
			convertExpressao();
			res = res1 + res + ")";
		} else if (metodo[metodo.length-1].compareToIgnoreCase("Flags") == 0) {
			String res1 = "Old.formSetFlags("+nomeFuncao+", ";
			nexTag();
			convertExpressao();
			res = res1 + res + ")";
		} else if (metodo[metodo.length-1].compareToIgnoreCase("ShowOpen") == 0) {
			res = "Old.formSetShowOpen("+nomeFuncao+")";
		} else {
			// The member is reported, but the method still returns true and res keeps its previous
			// value.
			trataErro("Método não tratado pelo conversor: " + nomeFuncao);
		}
		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}
}
