package com.quadelor.jbusiness;
import com.quadelor.jbusiness.gui.components.CampoCombo;
import com.quadelor.jbusiness.gui.formCadastro.Cadastro;
import com.quadelor.jbusiness.gui.formFiltro.Filtro;
import com.quadelor.jbusiness.gui.panels.EditText;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * Translates VBScript procedure calls into Java source text. Each traduz method returns false
 * without touching state when the call is not its own, so the next one can be tried; on a match it
 * sets res and classe.
 */
public class VBScript2Java {
	/**
	 * Java text of the last translation; convertExpressao also leaves its output here, which the
	 * Cadastro branch reads right after calling it.
	 */
	private String res   = "";
	/**
	 * Type name of the translated result, or null where the call yields no typed value.
	 */
	private String classe = "";
	/**
	 * Arguments already parsed for the current call, in source order; their nome is pasted into
	 * the generated call.
	 */
	private Vector<Variavel> parametros;

	private boolean traduzProcedureFormExecute(String classeProcedure, String nomeProcedure)
	{
		if (classeProcedure==null)
			return false;

		// Rejects early when the call matches no form type. Every comparison ignores case, so
		// VBScript casing does not matter. The last two names have no package and are compared as
		// plain text.
		if (classeProcedure.compareToIgnoreCase(CampoCombo.class.getName()+".execute") != 0 &&
			classeProcedure.compareToIgnoreCase(Cadastro.class.getName()+".execute") != 0 &&
			classeProcedure.compareToIgnoreCase(EditText.class.getName()+".execute") != 0 &&
			classeProcedure.compareToIgnoreCase(Filtro.class.getName()+".execute") != 0 &&
			classeProcedure.compareToIgnoreCase("FormularioCheckBox.execute") != 0 &&
			classeProcedure.compareToIgnoreCase("FormularioSelecionaCampos.execute") != 0)
			return false;

		// CampoCombo requires String parameters. Types are checked before the count, so type
		// errors are reported first, and only 4 to 7 parameters produce a call; with 4 the result
		// is Old.ExecuteCombo(proc, a, b, c, d). The result is typed Integer.
		if (classeProcedure.compareToIgnoreCase(CampoCombo.class.getName()+".execute")==0)
		{
			Variavel param0=null;
			Variavel param1=null;
			Variavel param2=null;
			Variavel param3=null;
			Variavel param4=null;
			Variavel param5=null;
			Variavel param6=null;
			// A parameter is read and checked only if present; slots past the list size stay null.
			if (parametros.size()>=1)
			{
				param0 = (Variavel)parametros.get(0);
				confereParametro(param0,String.class.getName(), classeProcedure, true, 1);
			}
			if (parametros.size()>=2)
			{
				param1 = (Variavel)parametros.get(1);
				confereParametro(param1,String.class.getName(), classeProcedure, true, 2);
			}
			if (parametros.size()>=3)
			{
				param2 = (Variavel)parametros.get(2);
				confereParametro(param2,String.class.getName(), classeProcedure, true, 3);
			}
			if (parametros.size()>=4)
			{
				param3 = (Variavel)parametros.get(3);
				confereParametro(param3,String.class.getName(), classeProcedure, true, 4);
			}
			if (parametros.size()>=5)
			{
				param4 = (Variavel)parametros.get(4);
				confereParametro(param4,String.class.getName(), classeProcedure, true, 5);
			}
			if (parametros.size()>=6)
			{
				param5 = (Variavel)parametros.get(5);
				confereParametro(param5,String.class.getName(), classeProcedure, true, 6);
			}
			if (parametros.size()>=7)
			{
				param6 = (Variavel)parametros.get(6);
				confereParametro(param6,String.class.getName(), classeProcedure, true, 7);
			}
			
			if (parametros.size()==4)
				res = "Old.ExecuteCombo("+nomeProcedure+", "+param0.nome+", "+param1.nome+", "+param2.nome+", "+param3.nome+")";
			else
			if (parametros.size()==5)
				res = "Old.ExecuteCombo("+nomeProcedure+", "+param0.nome+", "+param1.nome+", "+param2.nome+", "+param3.nome+", "+param4.nome+")";
			else
			if (parametros.size()==6)
				res = "Old.ExecuteCombo("+nomeProcedure+", "+param0.nome+", "+param1.nome+", "+param2.nome+", "+param3.nome+", "+param4.nome+", "+param5.nome+")";
			else
			if (parametros.size()==7)
				res = "Old.ExecuteCombo("+nomeProcedure+", "+param0.nome+", "+param1.nome+", "+param2.nome+", "+param3.nome+", "+param4.nome+", "+param5.nome+", "+param6.nome+")";
			else
			{
				trataErro("A função '"+nomeProcedure+"' deve ter de 4 a 7 parâmetros.");
				return false;
			}

			this.classe = Integer.class.getName();
			obtemImports("com.quadelor.jbusiness.Old");
			return true;
		}

		if (classeProcedure.compareToIgnoreCase(Cadastro.class.getName()+".execute")==0)
		{
			// Cadastro accepts at most 2 parameters. With none, the arguments are read from the
			// rest of the statement instead.
			if (!(this.parametros.size()>=0 && this.parametros.size()<=2))
			{
				trataErro("O método '"+classeProcedure+"' deve ter no máximo 2 parâmetros.");
				return false;
			}

			StringBuffer strParametros = new StringBuffer();

			// Sem parâmetros já lidos: consome a lista de argumentos restante da instrução
			if (parametros.size()==0)
			{
				strParametros.append(", ");
				// Each pass takes one argument: convertOpComma emits "null" for it, otherwise
				// convertExpressao supplies the text; the loop stops when neither matches. Every
				// item is followed by ", ".
				while (true)
				{
					boolean add=false;
					if (convertOpComma())
					{
						strParametros.append("null");
						add=true;
					}
					else
					if (convertExpressao())
					{
						strParametros.append(res);
						add=true;
					}

					if (!add)
						break;
					
					strParametros.append(", ");
				}
				// Drops the last two characters. With no arguments, ", " becomes empty and the
				// call is Old.ExecuteCadastro(proc); with one expression x, ", x, " becomes ", x".
				strParametros = new StringBuffer(strParametros.substring(0, strParametros.length()-2));				
			}
			else
			{
				if (parametros.size()>=1)
				{
					Variavel par = null;
					if (parametros.size()>=1)
					{
						par = (Variavel)parametros.get(0);
						confereParametro(par,String.class.getName(), classeProcedure, true, 1);
					}
					// The leading ", " separates the argument from nomeProcedure in the generated
					// call.
					strParametros.append(", "+par.nome);
				}
	
				if (parametros.size()==2)
				{
					Variavel par = null;
					if (parametros.size()>=1)
					{
						par = (Variavel)parametros.get(1);
						confereParametro(par,String.class.getName(), classeProcedure, true, 2);
					}
					strParametros.append(", "+par.nome);
				}
			}
	
			res = "Old.ExecuteCadastro("+nomeProcedure+strParametros+")";
			this.classe = Integer.class.getName();
			obtemImports("com.quadelor.jbusiness.Old");
			return true;
		}

		// EditText needs at least one parameter; otherwise this branch is skipped and the method
		// ends with false and no error message. Every parameter must be String.
		if (classeProcedure.compareToIgnoreCase(EditText.class.getName()+".execute")==0 && parametros.size()>=1)
		{
			Variavel param0=null;
			Variavel param1=null;
			Variavel param2=null;
			Variavel param3=null;
			Variavel param4=null;
			if (parametros.size()>=1)
			{
				param0 = (Variavel)parametros.get(0);
				confereParametro(param0,String.class.getName(), classeProcedure, true, 1);
			}
			if (parametros.size()>=2)
			{
				param1 = (Variavel)parametros.get(1);
				confereParametro(param1,String.class.getName(), classeProcedure, true, 2);
			}
			if (parametros.size()>=3)
			{
				param2 = (Variavel)parametros.get(2);
				confereParametro(param2,String.class.getName(), classeProcedure, true, 3);
			}
			if (parametros.size()>=4)
			{
				param3 = (Variavel)parametros.get(3);
				confereParametro(param3,String.class.getName(), classeProcedure, true, 4);
			}
			if (parametros.size()>=5)
			{
				param4 = (Variavel)parametros.get(4);
				confereParametro(param4,String.class.getName(), classeProcedure, true, 5);
			}

			if (parametros.size()==2)
				res = "Old.ExecuteLinha("+nomeProcedure+", "+param0.nome+", "+param1.nome+")";

			if (parametros.size()==3)
				res = "Old.ExecuteLinha("+nomeProcedure+", "+param0.nome+", "+param1.nome+", "+param2.nome+")";
			
			if (parametros.size()==4)
				res = "Old.ExecuteLinha("+nomeProcedure+", "+param0.nome+", "+param1.nome+", "+param2.nome+", "+param3.nome+")";

			if (parametros.size()==5)
				res = "Old.ExecuteLinha("+nomeProcedure+", "+param0.nome+", "+param1.nome+", "+param2.nome+", "+param3.nome+")";

			this.classe = null;
			obtemImports("com.quadelor.jbusiness.Old");
			return true;
		}
		
		// Filtro: the first parameter must be a ResultSet and the second and third Strings; the
		// fourth to sixth are passed on unchecked. With rs and s the result is
		// Old.ExecuteGridNavegacao(proc, rs, s).
		if (classeProcedure.compareToIgnoreCase(Filtro.class.getName()+".execute")==0)
		{
			if (!(this.parametros.size()>=1 && this.parametros.size()<=6))
			{
				trataErro("O método '"+classeProcedure+"' deve ter de 1 a 3 parâmetros. (Número de parâmetros encontrados: "+parametros.size()+")");
				return false;
			}

			StringBuffer strParametros = new StringBuffer();

			if (parametros.size()>=1)
			{
				Variavel par = (Variavel)parametros.get(0);
				confereParametro(par,ResultSet.class.getName(), classeProcedure, true, 1);
				strParametros.append(", "+par.nome);
			}

			if (parametros.size()>=2)
			{
				Variavel par = (Variavel)parametros.get(1);
				confereParametro(par,String.class.getName(), classeProcedure, true, 2);
				strParametros.append(", "+par.nome);
			}

			if (parametros.size()>=3)
			{
				Variavel par = (Variavel)parametros.get(2);
				confereParametro(par,String.class.getName(), classeProcedure, true, 3);
				strParametros.append(", "+par.nome);
			}

			if (parametros.size()>=4)
			{
				Variavel par = (Variavel)parametros.get(3);
				strParametros.append(", "+par.nome);
			}

			if (parametros.size()>=5)
			{
				Variavel par = (Variavel)parametros.get(4);
				strParametros.append(", "+par.nome);
			}

			if (parametros.size()>=6)
			{
				Variavel par = (Variavel)parametros.get(5);
				strParametros.append(", "+par.nome);
			}
			
			res = "Old.ExecuteGridNavegacao("+nomeProcedure+strParametros+")";
			this.classe = null;
			obtemImports("com.quadelor.jbusiness.Old");
			return true;
		}

		// Fewer than 5 parameters falls through to false with no error message. The layout is four
		// Strings and then a Boolean; parameters beyond the fifth are ignored.
		if (classeProcedure.compareToIgnoreCase("FormularioCheckBox.execute")==0 && this.parametros.size()>=5)
		{
			Variavel param0=null;
			Variavel param1=null;
			Variavel param2=null;
			Variavel param3=null;
			Variavel param4=null;
			
			if (parametros.size()>=1)
			{
				param0 = (Variavel)parametros.get(0);
				confereParametro(param0,String.class.getName(), classeProcedure, true, 1);
			}
			if (parametros.size()>=2)
			{
				param1 = (Variavel)parametros.get(1);
				confereParametro(param1,String.class.getName(), classeProcedure, true, 2);
			}
			if (parametros.size()>=3)
			{
				param2 = (Variavel)parametros.get(2);
				confereParametro(param2,String.class.getName(), classeProcedure, true, 3);
			}
			if (parametros.size()>=4)
			{
				param3 = (Variavel)parametros.get(3);
				confereParametro(param3,String.class.getName(), classeProcedure, true, 4);
			}
			if (parametros.size()>=5)
			{
				param4 = (Variavel)parametros.get(4);
				confereParametro(param4,Boolean.class.getName(), classeProcedure, true, 5);
			}

			res = "Old.FormularioCheckBoxExecute("+nomeProcedure+", "+param0.nome+", "+param1.nome+", "+param2.nome+", "+param3.nome+", "+param4.nome+")";
			this.classe = null;
			obtemImports("com.quadelor.jbusiness.Old");
			return true;
		}

		// Positional types are String, Integer, Integer, Boolean, Boolean, String, String,
		// Boolean, String, String, String. The result is typed String.
		if (classeProcedure.compareToIgnoreCase("formularioselecionacampos.execute")==0 && parametros.size()>=5)
		{
			Variavel param0=null;
			Variavel param1=null;
			Variavel param2=null;
			Variavel param3=null;
			Variavel param4=null;
			Variavel param5=null;
			Variavel param6=null;
			Variavel param7=null;
			Variavel param8=null;
			Variavel param9=null;
			Variavel param10=null;

			if (parametros.size()>=1)
			{
				param0 = (Variavel)parametros.get(0);
				confereParametro(param0,String.class.getName(), classeProcedure, true, 1);
			}
			if (parametros.size()>=2)
			{
				param1 = (Variavel)parametros.get(1);
				confereParametro(param1,Integer.class.getName(), classeProcedure, true, 2);
			}
			if (parametros.size()>=3)
			{
				param2 = (Variavel)parametros.get(2);
				confereParametro(param2,Integer.class.getName(), classeProcedure, true, 3);
			}
			if (parametros.size()>=4)
			{
				param3 = (Variavel)parametros.get(3);
				confereParametro(param3,Boolean.class.getName(), classeProcedure, true, 4);
			}
			if (parametros.size()>=5)
			{
				param4 = (Variavel)parametros.get(4);
				confereParametro(param4,Boolean.class.getName(), classeProcedure, true, 5);
			}
			if (parametros.size()>=6)
			{
				param5 = (Variavel)parametros.get(5);
				confereParametro(param5,String.class.getName(), classeProcedure, true, 6);
			}
			if (parametros.size()>=7)
			{
				param6 = (Variavel)parametros.get(6);
				confereParametro(param6,String.class.getName(), classeProcedure, true, 7);
			}
			if (parametros.size()>=8)
			{
				param7 = (Variavel)parametros.get(7);
				confereParametro(param7,Boolean.class.getName(), classeProcedure, true, 8);
			}
			if (parametros.size()>=9)
			{
				param8 = (Variavel)parametros.get(8);
				confereParametro(param8,String.class.getName(), classeProcedure, true, 9);
			}
			if (parametros.size()>=10)
			{
				param9 = (Variavel)parametros.get(9);
				confereParametro(param9,String.class.getName(), classeProcedure, true, 10);
			}
			if (parametros.size()>=11)
			{
				param10 = (Variavel)parametros.get(10);
				confereParametro(param10,String.class.getName(), classeProcedure, true, 11);
			}
			res = "Old.FormularioSelecionaCamposExecute("+nomeProcedure+", "+param0.nome+", "+param1.nome+", "+param2.nome+", "+param3.nome+", "+param4.nome+", "+param5.nome+", "+param6.nome+", "+param7.nome+", "+param8.nome+", "+param9.nome+", "+param10.nome+")";
			this.classe = String.class.getName();	
			obtemImports("com.quadelor.jbusiness.Old");
			return true;
		}

		return false;
	}

	/**
	 * Exactly 2 parameters are required; their types are not checked.
	 */
	private boolean traduzProcedureUtilsChartExecute(String classeProcedure, String nomeProcedure)
	{
		if (classeProcedure==null)
			return false;

		if (classeProcedure.compareToIgnoreCase("utilschart.execute")!=0)
			return false;

		if (parametros.size()!=2)
		{
			trataErro("A funcao 'UtilsChart.Execute' deve ter 2 parâmetros");
			return false;
		}

		res = "Old.UtilsChartExecute("+parametros.get(0).nome+", "+parametros.get(1).nome+")";
		this.classe = null;
		obtemImports("com.quadelor.jbusiness.Old");
		return true;

	}

	/**
	 * nomeFuncao is the recordset expression, wrapped as the argument of Old.SQLFuncoes.first. The
	 * result is typed Boolean.
	 */
	private boolean traduzProcedureMoveFirst(String classeFuncao, String nomeFuncao)
	{
		if (classeFuncao==null)
			return false;

		if (classeFuncao.compareToIgnoreCase("java.sql.Resultset.MoveFirst")!=0)
			return false;
		
		if (parametros.size()!=0)
		{
			trataErro("A função 'MoveFirst' não deve ter parâmetros");
			return false;
		}
		
		res = "Old.SQLFuncoes.first("+nomeFuncao+")";
		this.classe = Boolean.class.getName();
		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}

	/**
	 * Same rules as MoveFirst, mapped to Old.SQLFuncoes.next.
	 */
	private boolean traduzProcedureMoveNext(String classeFuncao, String nomeFuncao)
	{
		if (classeFuncao==null)
			return false;

		if (classeFuncao.compareToIgnoreCase("java.sql.Resultset.MoveNext")!=0)
			return false;
		
		if (parametros.size()!=0)
		{
			trataErro("A função 'MoveNext' não deve ter parâmetros");
			return false;
		}
		
		res = "Old.SQLFuncoes.next("+nomeFuncao+")";
		this.classe = Boolean.class.getName();
		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}

	/**
	 * Translates to a direct ResultSet.getRow() call, so no Old import is registered. The result
	 * is typed Integer.
	 */
	private boolean traduzFuncaoAbsolutePosition(String classeFuncao, String nomeFuncao)
	{
		if (classeFuncao==null)
			return false;

		if (classeFuncao.compareToIgnoreCase("java.sql.Resultset.AbsolutePosition")!=0)
			return false;
		
		if (parametros.size()!=0)
		{
			trataErro("A função 'AbsolutePosition' não deve ter parâmetros");
			return false;
		}
		
		res = nomeFuncao+".getRow()";
		this.classe = Integer.class.getName();
		return true;
	}

	/**
	 * Translates to a direct close() on the recordset expression, with no result type.
	 */
	private boolean traduzProcedureRstClose(String classeFuncao, String nomeFuncao)
	{
		if (classeFuncao==null)
			return false;

		if (classeFuncao.compareToIgnoreCase("java.sql.Resultset.close")!=0)
			return false;
		
		if (parametros.size()!=0)
		{
			trataErro("A função 'close' não deve ter parâmetros");
			return false;
		}
		
		res = nomeFuncao+".close()";
		this.classe = null;
		return true;
	}
	
	private boolean traduzProcedureTarefaCancelada(String classeProcedure, String nomeProcedure)
	{
		if (classeProcedure==null)
			return false;

		if (classeProcedure.compareToIgnoreCase("funcoes.tarefacancelada")!=0)
			return false;
		
		if (parametros.size()!=0)
		{
			trataErro("A função 'TarefaCancelada' não deve ter parâmetros");
			return false;
		}
		
		// Emits a marker rather than a Java call, and registers no import.
		res = "<<TarefaCancelada>>";
		this.classe = null;
		return true;
	}
	
	/**
	 * Exactly one parameter is required; it becomes the second argument after param.
	 */
	private boolean traduzProcedureModificado(String classeProcedure, String nomeProcedure)
	{
		if (classeProcedure==null)
			return false;

		if (classeProcedure.compareToIgnoreCase("funcoes.modificado")!=0)
			return false;
		
		if (parametros.size()!=1)
		{
			trataErro("A função 'modificado' deve ter 2 parâmetro");
			return false;
		}
		
		// "param" is emitted literally, so the generated code needs a variable of that name in
		// scope.
		res = "Old.setModificado(param, "+parametros.get(0).nome+")";
		this.classe = null;
		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}

	private boolean traduzProcedureCarregado(String classeProcedure, String nomeProcedure)
	{
		if (classeProcedure==null)
			return false;

		if (classeProcedure.compareToIgnoreCase("funcoes.carregado")!=0)
			return false;
		
		if (parametros.size()!=1)
		{
			trataErro("A função 'carregado' deve ter 2 parâmetros");
			return false;
		}
		
		res = "Old.setCarregado(param, "+parametros.get(0).nome+")";
		this.classe = null;
		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}

	private boolean traduzProcedureF9(String classeProcedure, String nomeProcedure)
	{
		if (classeProcedure==null)
			return false;

		if (classeProcedure.compareToIgnoreCase("funcoes.f9")!=0)
			return false;
		
		if (parametros.size()>0)
		{
			trataErro("A função 'F9' não deve ter parâmetros");
			return false;
		}
		
		res = "Old.refreshFormAtivo(param)";
		this.classe = null;
		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}

	private boolean traduzProcedureF9Ctrl(String classeProcedure, String nomeProcedure)
	{
		if (classeProcedure==null)
			return false;

		if (classeProcedure.compareToIgnoreCase("funcoes.f9ctrl")!=0)
			return false;
		
		if (parametros.size()>0)
		{
			trataErro("A função 'F9+ctrl' não deve ter parâmetros");
			return false;
		}
		
		// Passes this instead of param; that is the only difference from the F9 translation.
		res = "Old.refreshFormAtivo(this)";
		this.classe = null;
		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}

	private boolean traduzProcedureCancelaImpressao(String classeFuncao, String nomeFuncao)
	{
		if (classeFuncao.compareToIgnoreCase("relatorio.CancelarImpressao")!=0)
			return false;
		
		// Emits a bare return; the parameter count is never checked and any parameters are
		// ignored.
		res = "return";
		this.classe = null;
		return true;
	}
	
	
	/**
	 * Exactly 3 parameters are required, passed in order and without type checks.
	 */
	private boolean traduzProcedureExecRelatorio(String classeFuncao, String nomeFuncao)
	{
		if (classeFuncao.compareToIgnoreCase("Funcoes.ExecRelatorio")!=0)
			return false;

		if (parametros.size()!=3)
		{
			trataErro("A função 'Funcoes.ExecRelatorio' deve ter 3 parâmetros.");
			return false;
		}
		
		Variavel par1 = (Variavel)parametros.get(0);
		Variavel par2 = (Variavel)parametros.get(1);
		Variavel par3 = (Variavel)parametros.get(2);
		
		res =  "Old.ExecRelatorio("+par1.nome+", "+par2.nome+", "+par3.nome+")";
		this.classe = null;
		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}
	
}
