package com.quadelor.jbusiness;
import com.quadelor.jbusiness.gui.components.CampoCombo;
import com.quadelor.jbusiness.gui.formCadastro.Cadastro;
import com.quadelor.jbusiness.gui.formFiltro.Filtro;
import com.quadelor.jbusiness.gui.panels.EditChart;
import com.quadelor.jbusiness.gui.panels.EditCheckBox;
import com.quadelor.jbusiness.gui.panels.EditLinha;
import com.quadelor.jbusiness.gui.panels.EditLogin;
import com.quadelor.jbusiness.gui.panels.EditRadio;
import com.quadelor.jbusiness.gui.panels.EditSeleciona;
import com.quadelor.jbusiness.gui.panels.EditSelecionaCampos;
import com.quadelor.jbusiness.gui.panels.EditText;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.JTable;

public class VBScript2Java {

	/**
	 * Current token; nexTag() advances it, and the branches test it to detect a property
	 * assignment.
	 */
	private Token tag = new Token();

	/**
	 * Token cursor; saved and restored so a peeked token can be read again.
	 */
	private int i = 0;

	/**
	 * Java text produced by the last translation step; callers read it after a traduz method
	 * returns true.
	 */
	private String res = "";
	/**
	 * Java type name of the expression in res, or null when unknown.
	 */
	private String classe = "";

	private Vector<Variavel> parametros;
	private ListaVariaveis variaveis;

	/**
	 * Translates calls on form and panel objects into Old helper calls. Returns false when the
	 * name is not handled, leaving res and classe untouched.
	 */
	private boolean traduzFuncaoFormExecute(String classeFuncao, String nomeFuncao)
	{
	  if (classeFuncao == null)
	      return false;
	  
	  // Gate: Cadastro and Filtro are matched as substrings, so any member of those classes
	  // passes; every other name must match exactly, ignoring case.
	  if ( classeFuncao.compareToIgnoreCase(CampoCombo.class.getName() +".execute") != 0
	    && classeFuncao.compareToIgnoreCase(CampoCombo.class.getName() +"<<:Usuario:>>.execute") != 0
	    && classeFuncao.compareToIgnoreCase(EditText.class.getName() +".execute") != 0
	    && classeFuncao.compareToIgnoreCase(EditLinha.class.getName() +".execute") != 0
	    && classeFuncao.compareToIgnoreCase(EditLogin.class.getName() +".execute") != 0
	    && classeFuncao.compareToIgnoreCase(Filtro.class.getName() +".execute") != 0
	    && classeFuncao.indexOf(Cadastro.class.getName()) == -1
	    && classeFuncao.indexOf(Filtro.class.getName()) == -1
	    && classeFuncao.compareToIgnoreCase(EditCheckBox.class.getName() +".execute") != 0
	    && classeFuncao.compareToIgnoreCase(EditRadio.class.getName() +".execute") != 0
	    && classeFuncao.compareToIgnoreCase("FormularioScheduler.execute") != 0
	    && classeFuncao.compareToIgnoreCase(EditSeleciona.class.getName() +".execute") != 0
	    && classeFuncao.compareToIgnoreCase(EditSelecionaCampos.class.getName() +".execute") != 0
	    )
	      return false;

	  // Registered as soon as the gate passes, even if a later branch rejects the call.
	  obtemImports("com.quadelor.jbusiness.Old");

	  if (classeFuncao.compareToIgnoreCase(Filtro.class.getName() +".ExecLigacao") == 0)
	  {
	    StringBuffer strParametros = new StringBuffer();
	    // Index 0 is skipped because it is the assignment target or is dropped. Each later name
	    // gets a ", " prefix so it follows nomeFuncao; for [a, b, c] this gives ", b, c".
	    for(int i = 1; i < parametros.size(); i++) {
	      Variavel param = (Variavel)parametros.get(i);
	      strParametros.append(", " + param.nome);
	    }

	    res = "Old.formCadastroExecLigacao("+ nomeFuncao + strParametros +")";
	    this.classe = Boolean.class.getName();

	    return true;
	  }

	  if (classeFuncao.compareToIgnoreCase(Filtro.class.getName() +".Show") == 0)
	  {

	    res = "Old.Show("+ nomeFuncao + ")";
	    this.classe = Boolean.class.getName();

	    return true;
	  }
	  else
	  if (classeFuncao.compareToIgnoreCase("FormularioScheduler.execute") == 0)
	  {
	    // Exactly three parameters are required, counting the target at index 0.
	    if (this.parametros.size() != 3) {
	        trataErro("O método '"+ nomeFuncao +"' deve ter 3 parâmetros. ");
	        return false;
	    }

	    StringBuffer strParametros = new StringBuffer();
	    for(int i = 1; i < this.parametros.size(); i++) {
	      Variavel param = this.parametros.get(i);
	      strParametros.append(", " + param.nome);
	    }

	    this.res = "Old.ExecuteScheduler("+ strParametros +")";
	    this.classe = Boolean.class.getName();

	    return true;
	  }
	  else
	  if (classeFuncao.compareToIgnoreCase(EditRadio.class.getName() +".execute") == 0)
	  {
	    // Accepts 4 or 5 parameters including the target at index 0.
	    if (this.parametros.size() < 4 || this.parametros.size() > 5) {
	        trataErro("O método '"+ nomeFuncao +"' deve ter 4 ou 5 parâmetros. ");
	        return false;
	    }

	    StringBuffer strParametros = new StringBuffer();
	    for(int i = 1; i < this.parametros.size(); i++) {
	      Variavel param = (Variavel)this.parametros.get(i);
	      strParametros.append(", " + param.nome);
	    }

	    // Re-declares the target as Integer[] so the generated assignment matches the helper's
	    // result type.
	    if (this.parametros.get(0).classe == null || !this.parametros.get(0).classe.equals("java.lang.Integer[]"))
	      this.variaveis.setVariavel(parametros.get(0).nome, "java.lang.Integer[]", 0);
	      
	    this.res = "("+parametros.get(0).nome+" = Old.ExecuteRadio("+ nomeFuncao + strParametros +"))";
	    this.classe = Object.class.getName();

	    return true;
	  }
	  else
	  if (classeFuncao.compareToIgnoreCase(Filtro.class.getName() +".execute") == 0)
	  {

	    this.res = "Old.ExecuteFiltro("+ nomeFuncao + ")";
	    this.classe = String.class.getName();

	    return true;
	  }
	  else if (classeFuncao.indexOf(Cadastro.class.getName()) >= 0)
	  {
		  // The text after the last dot is the member being accessed, e.g. "...Cadastro.carregado"
		  // gives "carregado".
		  String[] metodo = classeFuncao.split("\\.");
		  String funcao = metodo[metodo.length - 1];
		  if (funcao.compareToIgnoreCase("execute") == 0)
		  {
			  StringBuffer strParametros = new StringBuffer();
			  if (this.parametros.size() > 0)
			  {
				  for(int i = 1; i < this.parametros.size(); i++) {
					  Variavel param = parametros.get(i);
					  strParametros.append(", " + param.nome);
				  }
			  }

			  this.res = "Old.ExecuteCadastro("+ nomeFuncao + strParametros.toString() +")";
			  this.classe = Boolean.class.getName();

			  return true;
		  }
		  else if (funcao.compareToIgnoreCase("carregado") == 0)
		  {
			  // Peeks one token to tell "form.carregado = expr" from a read. On a read the cursor
			  // is restored so the caller sees that token again.
			  int iSavad = this.i;
			  nexTag();
			  if (this.tag.is("op", "="))
			  {
				  // Built before convertExpressao because that call overwrites res with the
				  // right-hand side.
				  String res1 = "Old.formCadastroSetCarregado("+ nomeFuncao +", ";
				  convertExpressao();
				  res = res1 + this.res +")";
			  }
			  else
			  {
				  this.i = iSavad;
				  res = "Old.formCadastroGetCarregado("+ nomeFuncao +")";
				  this.classe = Boolean.class.getName();
			  }

			  return true;
		  }
		  else if (funcao.compareToIgnoreCase("modificado") == 0)
		  {
			  int iSavad = this.i;
			  nexTag();
			  if (this.tag.is("op", "="))
			  {
				  String res1 = "Old.formCadastroSetModificado("+ nomeFuncao +", ";
				  convertExpressao();
				  res = res1 + this.res +")";
			  }
			  else
			  {
				  this.i = iSavad;
				  res = "Old.formCadastroGetModificado("+ nomeFuncao +")";
				  this.classe = Boolean.class.getName();
			  }

			  return true;
		  }
		  else if (funcao.compareToIgnoreCase("SetModificado") == 0)
		  {
			  String res1 = "Old.formCadastroSetModificado("+ nomeFuncao +", ";
			  // Exactly one parameter is required.
			  if (parametros.size() == 1) {
				  this.res = res1 + parametros.get(0).nome +")";
			  } else {
				  trataErro("A função 'SetModificado' deve ter apenas um parâmetro Boolean");
			  }
			  this.classe = Boolean.class.getName();

			  return true;
		  }
		  else if (funcao.compareToIgnoreCase("name") == 0)
		  {
			  int iSavad = this.i;
			  nexTag();
			  if (this.tag.is("op", "="))
			  {
				  String res1 = "Old.formCadastroSetName("+ nomeFuncao +", ";
				  convertExpressao();
				  res = res1 + this.res + ")";
			  }
			  else
			  {
				  this.i = iSavad;
				  res = "Old.formCadastroGetName("+ nomeFuncao +")";
				  this.classe = String.class.getName();
			  }

			  return true;
		  }
		  else if (funcao.compareToIgnoreCase("GrdLista") == 0)
		  {
			  int iSavad = this.i;
			  nexTag();
			  if (this.tag.is("op", "="))
			  {
				  String res1 = "Old.formCadastroSetGrdLista("+ nomeFuncao +", ";
				  convertExpressao();
				  res = res1 + this.res + ")";
			  }
			  else
			  {
				  this.i = iSavad;
				  res = "Old.formCadastroGetGrdLista("+ nomeFuncao +")";
				  this.classe = JTable.class.getName();
			  }

			  return true;
		  }
		  
		  else if (funcao.compareToIgnoreCase("GetSet") == 0 ) {
			  res = "Old.formCadastroGetSet("+ nomeFuncao +")";
			  this.classe = Boolean.class.getName();
			  return true;
		  }

	  }

	  if (classeFuncao.compareToIgnoreCase(CampoCombo.class.getName() +".execute") == 0)
	  {
	    StringBuffer strParametros = new StringBuffer();
	    for(int i = 1; i < this.parametros.size(); i++) {
	      Variavel param = (Variavel)this.parametros.get(i);
	      strParametros.append(", " + param.nome);
	    }

	    // A target already typed String gets the numeric result wrapped by Old.valueOf. Otherwise
	    // the target is declared Integer to match the raw result.
	    if (this.parametros.get(0).classe != null && this.parametros.get(0).classe.equals(String.class.getName()))
	      this.res = "("+parametros.get(0).nome+" = Old.valueOf(Old.ExecuteCombo("+ nomeFuncao + strParametros +")))";
	    else {
	      this.res = "("+parametros.get(0).nome+" = Old.ExecuteCombo("+ nomeFuncao + strParametros +"))";
	      this.variaveis.setVariavel(parametros.get(0).nome, Integer.class.getName(), 0);
	    }
	    this.classe = Integer.class.getName();

	    return true;
	  }
	  else
	  if (classeFuncao.compareToIgnoreCase(CampoCombo.class.getName() +"<<:Usuario:>>.execute") == 0)
	  {
	    // Fixed expression: it yields a "Usuario_ID = <id>" condition string and ignores
	    // parametros.
	    this.res = "\"Usuario_ID = \" + String.valueOf(Old.ExecuteCombo(null, \"Usuario_ID\", \"Usuario\", \"Usuarios\", \"Filtro usuário\", \"Selecione um usuário\", null, \"IsGrupo=0\"))";
	    this.variaveis.setVariavel(nomeFuncao, CampoCombo.class.getName(), 0);
	    this.classe = String.class.getName();

	    return true;
	  }
	  else
	  if (classeFuncao.compareToIgnoreCase(EditLinha.class.getName() +".execute") == 0 && this.parametros.size() >= 1)
	  {
	    StringBuffer strParametros = new StringBuffer();
	    for(int i = 1; i < this.parametros.size(); i++) {
	      Variavel param = (Variavel)this.parametros.get(i);
	      strParametros.append(", " + param.nome);
	    }

	    // The conversion depends on the target's type: a String is assigned directly, an Integer
	    // goes through Integer.parseInt, and anything else is declared String.
	    if (this.parametros.get(0).classe != null && this.parametros.get(0).classe.equals(String.class.getName()))
	      this.res = "("+parametros.get(0).nome+" = Old.ExecuteLinha("+ nomeFuncao + strParametros +"))";
	    else
	    if (this.parametros.get(0).classe != null && this.parametros.get(0).classe.equals(Integer.class.getName()))
	      this.res = "("+parametros.get(0).nome+" = Integer.parseInt(Old.ExecuteLinha("+ nomeFuncao + strParametros +")))";
	    else {
	      this.res = "("+parametros.get(0).nome+" = Old.ExecuteLinha("+ nomeFuncao + strParametros +"))";
	      this.variaveis.setVariavel(parametros.get(0).nome, String.class.getName(), 0);
	    }
	    this.classe = String.class.getName();

	    return true;
	  }
	  else
	  if (classeFuncao.compareToIgnoreCase(EditText.class.getName() +".execute") == 0 && this.parametros.size() >= 1)
	  {
	    StringBuffer strParametros = new StringBuffer();
	    for(int i = 1; i < this.parametros.size(); i++) {
	      Variavel param = (Variavel)this.parametros.get(i);
	      strParametros.append(", " + param.nome);
	    }

	    this.res = "Old.ExecuteZoom("+ nomeFuncao + strParametros +")";
	    this.classe = String.class.getName();

	    return true;
	  }
	  else
	  if (classeFuncao.compareToIgnoreCase(Filtro.class.getName() +".execute") == 0 && this.parametros.size() >= 1)
	  {

	    StringBuffer strParametros = new StringBuffer();
	    Iterator<Variavel> it = this.parametros.iterator();

	    for(int i = 1; i < this.parametros.size(); i++) {
	      strParametros.append(", " + it.next().nome);
	    }

	    this.res = "Old.ExecuteGridNavegacao("+ nomeFuncao + strParametros +")";
	    this.classe = Boolean.class.getName();

	    return true;
	  }
	  else
	  if (classeFuncao.compareToIgnoreCase(EditCheckBox.class.getName() +".execute") == 0)
	  {
	    StringBuffer strParametros = new StringBuffer();
	    for(int i = 1; i < this.parametros.size(); i++) {
	      Variavel param = (Variavel)this.parametros.get(i);
	      strParametros.append(", " + param.nome);
	    }

	    if (this.parametros.get(0).classe == null || !this.parametros.get(0).classe.equals("java.lang.Integer[]"))
	      this.variaveis.setVariavel(parametros.get(0).nome, "java.lang.Integer[]", 0);

	    this.res = "("+parametros.get(0).nome+" = Old.ExecuteCheckBox("+ nomeFuncao + strParametros +"))";
	    this.classe = Object.class.getName();

	    return true;
	  }
	  else
	  if (classeFuncao.compareToIgnoreCase(EditSeleciona.class.getName() +".execute") == 0)
	  {
	    StringBuffer strParametros = new StringBuffer();
	    for(int i = 1; i < this.parametros.size(); i++) {
	      Variavel param = (Variavel)this.parametros.get(i);
	      strParametros.append(", " + param.nome);
	    }

	    this.res = "Old.ExecuteSeleciona("+ nomeFuncao + strParametros +")";
	    this.classe = String.class.getName();

	    return true;
	  }
	  else
	  if (classeFuncao.compareToIgnoreCase(EditSelecionaCampos.class.getName() +".execute") == 0)
	  {
	    StringBuffer strParametros = new StringBuffer();
	    for(int i = 1; i < this.parametros.size(); i++) {
	      Variavel param = (Variavel)this.parametros.get(i);
	      strParametros.append(", " + param.nome);
	    }

	    this.res = "Old.ExecuteSelecionaCampos("+ nomeFuncao + strParametros +")";
	    this.classe = String.class.getName();

	    return true;
	  }
	  else
	  if (classeFuncao.compareToIgnoreCase(EditLogin.class.getName() +".execute") == 0)
	  {
	    // A count other than 4 returns false without calling trataErro.
	    if (this.parametros.size() != 4)
	        return false;

	    StringBuffer strParametros = new StringBuffer();
	    for(int i = 1; i < this.parametros.size(); i++) {
	      Variavel param = (Variavel)this.parametros.get(i);
	      strParametros.append(", " + param.nome);
	    }

	    this.res = "Old.FormularioEditLoginExecute("+ nomeFuncao + strParametros +")";
	    this.classe = Boolean.class.getName();

	    return true;
	  }
	  else if (classeFuncao.compareToIgnoreCase(EditChart.class.getName() +".execute") == 0)
	  {
	    StringBuffer strParametros = new StringBuffer();
	    for(int i = 1; i < this.parametros.size(); i++) {
	      Variavel param = (Variavel)this.parametros.get(i);
	      strParametros.append(", " + param.nome);
	    }

	    this.res = "Old.ExecuteChart("+ nomeFuncao + strParametros +")";
	    this.classe = String.class.getName();

	    return true;
	  }

	  return false;
	}

	/**
	 * Translates Base.ExecISQL into Old.executaSQL. Parameters are the connection, the SQL text
	 * and an optional ResultSet target.
	 */
	private boolean traduzFuncaoExecISQL(String classeFuncao, String nomeFuncao)
	{
	  if (classeFuncao == null)
	      return false;

	  if (classeFuncao.compareToIgnoreCase("base.execisql") != 0 )
	    return false;

	  if (this.parametros.size() < 1) {
	    trataErro("Falta parametro na função 'ExecISQL'");
	    return false;
	  }

	  boolean retornaObjeto = false;

	  Variavel param = null;

	  String auxParametros = "";
	  if (this.parametros.size() >= 1)
	  {
	    param = (Variavel)this.parametros.get(0);
	    // The script name "conn" maps to the system connection, and the import is added so the
	    // generated code compiles.
	    if (param.nome.compareToIgnoreCase("conn") == 0) {
	      param.nome = "SysConexao.getSysConexao()";
	      obtemImports("com.quadelor.jbusiness.sys.SysConexao");
	    }

	    confereParametro(param, Connection.class.getName(), nomeFuncao, true, 1);

	    auxParametros = auxParametros + param.nome;
	  }

	  if (this.parametros.size() >= 2)
	  {
	    param = (Variavel)this.parametros.get(1);

	    confereParametro(param, String.class.getName(), nomeFuncao, true, 2);

	    auxParametros = auxParametros + ", " + param.nome;
	  }

	  // A third parameter means a result set is wanted, so the call becomes an assignment to it.
	  if (this.parametros.size() >= 3) // Seta o resultado
	  {
	    param = (Variavel)this.parametros.get(2);

	    confereParametro(param, ResultSet.class.getName(), nomeFuncao, true, 3);

	    auxParametros = auxParametros + ", " + param.nome;

	    retornaObjeto = true;
	  }

	  // The count check runs after the first three parameters have been checked and possibly
	  // renamed, so those changes stay even when this returns false.
	  if (this.parametros.size() < 2 || this.parametros.size() > 7) {
	    trataErro("O método 'ExecISQL' deve ter 2 a 7 parâmetros. (foram passados " + this.parametros.size() + " parâmetros)");

	    return false;
	  }

	  if (retornaObjeto)
	  {
	    // A literal "null" target means the result is not stored.
	    if (!((Variavel)this.parametros.get(2)).nome.equals("null"))
	      this.res = "("+parametros.get(2).nome+" = Old.executaSQL("+ auxParametros +"))";
	    else
	      this.res = "Old.executaSQL("+ auxParametros +")";

	    this.classe = Object.class.getName();
	  }
	  else
	  {
	    this.res = "Old.executaSQL("+ auxParametros +")";
	    this.classe = Boolean.class.getName();
	  }

	  obtemImports("com.quadelor.jbusiness.Old");

	  return true;
	}

	/**
	 * Passes every parameter, including index 0, straight to Old.execUsDiferente.
	 */
	private boolean traduzFuncaoBaseExecUsDiferente(String classeFuncao, String nomeFuncao)
	{
	  if (classeFuncao == null)
	      return false;

	  if (classeFuncao.compareToIgnoreCase("Base.ExecUsDiferente") != 0 )
	    return false;

	  StringBuffer strParametros = new StringBuffer();
	  for (Variavel param : this.parametros) {
	    strParametros.append(", " + param.nome);
	  }
	  // Drops only the leading comma, so ", a, b" becomes " a, b". With no parameters,
	  // substring(1, 0) throws StringIndexOutOfBoundsException.
	  strParametros = new StringBuffer(strParametros.substring(1, strParametros.length()));

	  this.res = "Old.execUsDiferente(" + strParametros + ")";
	  this.classe = Boolean.class.getName();


	  return true;
	}

	private boolean traduzFuncaoFormChartExecute(String classeFuncao, String nomeFuncao)
	{
	  if (classeFuncao == null)
	      return false;

	  if (classeFuncao.compareToIgnoreCase("FormChart.Execute") != 0 )
	    return false;

	  // Keeps the text translated so far, because convertConstanteString replaces res with the
	  // string constant.
	  String res1 = this.res;

	  convertConstanteString();

	  this.res = "formChart.Execute(" + res1 + (this.res) + ")";
	  // Null marks the result type as unknown.
	  this.classe = null;

	  obtemImports("com.quadelor.jbusiness.gui.formChart.*");

	  return true;
	}


}
