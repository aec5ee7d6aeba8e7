package com.quadelor.jbusiness;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * Translates VBScript function calls into Java expression text. Each traduzFuncao method returns
 * false when classeFuncao is not its function, so another translator can be tried. On a match it
 * puts the Java text in res, the result type name in classe, and may register an import.
 */
public class VBScript2Java {

	private Token tag = new Token();
	private int i = 0;
	private String res = "";
	private String classe = "";
	private Vector<Variavel> parametros;
	private ListaVariaveis variaveis;
	
	private boolean traduzFuncaoExecRelatorioModal(String classeFuncao, String nomeFuncao){
		
		if (classeFuncao==null) return(false);
		
		if (classeFuncao.compareToIgnoreCase("Funcoes.ExecRelatorioModal")!= 0 ){
			return(false);
		}else{
		    
			// Fewer than 6 parameters fails here. More than 6 fails further down, but only after
			// the first six have been type-checked. Expected types in order are String, Integer,
			// Integer, String, String, String. Parameters p1..p6 give
			// "Old.ExecuteRelatorioModal(p1, p2, p3, p4, p5, p6)".
			if (parametros.size()<6){
				trataErro("Falta parametro na função 'ExecRelatorioModal'");
				return(false);						
			}

			Variavel param=null;
			String auxParametros="";

			if (parametros.size()>=1){
				param = parametros.get(0);
				confereParametro(param, String.class.getName(), nomeFuncao, true, 1);
				auxParametros=param.nome;
			}
			
			if (parametros.size()>=2){
				param = parametros.get(1);
				confereParametro(param,Integer.class.getName(), nomeFuncao, true, 2);				
				auxParametros= auxParametros + ", " + param.nome;
			}

			if (parametros.size()>=3){
				param = parametros.get(2);
				confereParametro(param,Integer.class.getName(), nomeFuncao, true, 3);				
				auxParametros= auxParametros + ", " + param.nome;
			}

			if (parametros.size()>=4){
				param = parametros.get(3);
				confereParametro(param,String.class.getName(), nomeFuncao, true, 4);				
				auxParametros= auxParametros + ", " + param.nome;
			}

			if (parametros.size()>=5){
				param = parametros.get(4);
				confereParametro(param, String.class.getName(), nomeFuncao, true, 5);				
				auxParametros= auxParametros + ", " + param.nome;
			}

			if (parametros.size()>=6){
				param = parametros.get(5);
				confereParametro(param, String.class.getName(), nomeFuncao, true, 6);				
				auxParametros= auxParametros + ", " + param.nome;
			}

			if (parametros.size()> 6){
				trataErro("O método 'ExecRelatorioModal' deve ter 6 parâmetros. (foram passados "+parametros.size()+" parâmetros)");
				return(false);								
			}
							
			//Resultado que deve ser "output" 
			res = "Old.ExecuteRelatorioModal(" + auxParametros + ")";
			classe = Boolean.class.getName();
			obtemImports("com.quadelor.jbusiness.Old");
			return (true);
		}

	}

	private boolean traduzFuncaoIDValido (String classeFuncao, String nomeFuncao){		
				
		if (classeFuncao==null) return(false);
		
		if (classeFuncao.compareToIgnoreCase("Funcoes.IDValido")!= 0 ){
			return(false);
			
		}else{

			StringBuffer strParametros=new StringBuffer();
			for (Variavel param : parametros) {
				strParametros.append(", " + param.nome);
			}
			// Drops only the leading comma and keeps its space: parameters a and b build ", a, b",
			// which becomes " a, b" and gives "Old.IDValido( a, b)". With no parameters,
			// substring(1, 0) throws StringIndexOutOfBoundsException.
			strParametros = new StringBuffer(strParametros.substring(1, strParametros.length()));

			res = "Old.IDValido(" + strParametros + ")";
			classe = String.class.getName();
			obtemImports("com.quadelor.jbusiness.Old");			
			return (true);
		}

	}	

	private boolean traduzFuncaoSetConexao(String classeFuncao, String nomeFuncao){
		
		if (classeFuncao==null) return(false);
		if (classeFuncao.compareToIgnoreCase("base.setconexao")!= 0 ){
			return(false);
		}else{
		    
			// Exactly 5 parameters: a Connection followed by four Strings. The generated call adds
			// a sixth argument, always null.
			if ( parametros.size() != 5){
				trataErro("Número de parametros diferente de 5 na funçao 'SetConexao'");
				return(false);			
			}

			Variavel param0=null;
			Variavel param1=null;
			Variavel param2=null;
			Variavel param3=null;
			Variavel param4=null;

			if (parametros.size()>=1){
				param0 = parametros.get(0);
				confereParametro(param0,Connection.class.getName(), nomeFuncao, true, 1);				
			}

			if (parametros.size()>=2){
				param1 = parametros.get(1);
				confereParametro(param1, String.class.getName(), nomeFuncao, true, 2);				
			}
			
			if (parametros.size()>=3){
				param2 = parametros.get(2);
				confereParametro(param2 ,String.class.getName(),nomeFuncao, true, 3);				
			}

			if (parametros.size()>=4){
				param3 = parametros.get(3);
				confereParametro(param3,String.class.getName(), nomeFuncao, true, 4);				
			}

			if (parametros.size()>=5){
				param4 = parametros.get(4);
				confereParametro(param4, String.class.getName(), nomeFuncao, true, 5);				
			}
							
			//Resultado que deve ser "output" 
			res = "Old.SetConexao(" + param0.nome + ", " + param1.nome + ", " + param2.nome + ", " 
					+ param3.nome + ", " + param4.nome + ", " + "null)" ;
			classe = Boolean.class.getName();
			obtemImports("com.quadelor.jbusiness.Old");
			return (true);
		}

	}

	private String rstFieldParam="";
	private boolean traduzFuncaoRstFields(String classeFuncao, String nomeFuncao){		
		
		if (classeFuncao==null) return(false);		

		if (classeFuncao.compareToIgnoreCase("java.sql.ResultSet.Fields")!= 0 ){
			return(false);
		}else{

			if (parametros.size()!= 1){
				trataErro("Número de parametros diferente de 1 na funçao 'Rst.Fields'");
				return(false);
			}

			// Keeps the last Fields argument, for example "rs.Fields(\"x\")" gives rstFieldParam
			// "\"x\"" and res "rs.getString(\"x\")".
			rstFieldParam= parametros.get(0).nome;

			res = nomeFuncao + ".getString(" + parametros.get(0).nome + ")";
			classe = String.class.getName();			
			
			return(true);
		}
	}	

	private boolean traduzFuncaoRstUpdate(String classeFuncao, String nomeFuncao){		
		
		if (classeFuncao==null) return(false);		

		if (classeFuncao.compareToIgnoreCase("java.sql.ResultSet.Update")!= 0 ){
			return(false);
		}else{
			// Parameters are ignored. classe is null because updateRow yields no value.
			res = nomeFuncao + ".updateRow()";
			classe = null;
			return(true);
		}
	}	

	private boolean appendChunk = false;
	private String var;
	private boolean traduzFuncaoAppendChunk(String classeFuncao, String nomeFuncao){		
		
		if (classeFuncao==null) return(false);		

		if (classeFuncao.compareToIgnoreCase("AppendChunk")!= 0 ){
			return(false);
		}else{			
			//Apenas marca que a função AppendChunk foi encontrada
			appendChunk = true;			
			
			return(true);
		}
	}	

	private boolean traduzFuncaoSetLigacao(String classeFuncao, String nomeFuncao){		
		
		if (classeFuncao==null) return(false);		

		if (classeFuncao.compareToIgnoreCase("Funcoes.SetLigacao")!= 0 ){
			return(false);
		}else{

			// The first parameter is the target variable and is assigned inside the expression.
			// For v, a, b, c this gives "(v = Old.SetLigacao(a, b, c))". v is registered with the
			// type of the second parameter. Only the third and fourth parameters are type-checked.
			if (parametros.size() != 4){
				trataErro("Número de parametros diferente de 4 na funçao 'SetLigacao'");
				return(false);			
			}

			Variavel param0=null;
			Variavel param1=null;
			Variavel param2=null; 
			Variavel param3=null;

			if (parametros.size()>=1){
				param0 = parametros.get(0);	
			}

			if (parametros.size()>=2){
				param1 = parametros.get(1);			
			}		

			if (parametros.size()>=3){
				param2 = parametros.get(2);			
				confereParametro(param2,String.class.getName(), nomeFuncao, true, 3);				
			}	

			if (parametros.size()>=4){
				param3 = parametros.get(3);
				confereParametro(param3,String.class.getName(), nomeFuncao, true, 4);
			}	
			
			
			//Resultado da função. 
			res = "(" + param0.nome + " = Old.SetLigacao(" + param1.nome + ", " + param2.nome + ", " + param3.nome + "))";
			variaveis.setVariavel(param0.nome, param1.classe, 0);
			classe = Object.class.getName();
			obtemImports("com.quadelor.jbusiness.Old");

			return (true);
		}
	}	

	private boolean traduzFuncaoCreateObject(String classeFuncao, String nomeFuncao){
		
		if (classeFuncao==null) return(false);
		if (classeFuncao.compareToIgnoreCase("createobject")!= 0 )
		{ return(false);
		}else{		    			
			if (parametros.size()!= 1){
				trataErro("Falta parâmetro na função 'CreateObject'");
				return(false);			
			}

			// The parameter name is the literal token itself, quotes included, so the comparison
			// strings carry the double quotes. Each object starts as null, and only its classe is
			// recorded. Later member calls are matched on that class name plus the member, for
			// example "java.sql.ResultSet.Fields" or "Old.IO.FileSystemObject.GetFile".
			if (parametros.get(0).nome.compareToIgnoreCase("\"ADODB.Recordset\"")==0){
				res = "null";
				classe = ResultSet.class.getName();
			}else if (parametros.get(0).nome.compareToIgnoreCase("\"ADODB.Connection\"")==0){
				res = "null";
				classe = Connection.class.getName();
			}else if (parametros.get(0).nome.compareToIgnoreCase("\"Scripting.FileSystemObject\"")==0){
				res = "null";				
				classe = "Old.IO.FileSystemObject";
				obtemImports("com.quadelor.jbusiness.Old");
			}else if (parametros.get(0).nome.compareToIgnoreCase("\"CriptoSerMQ.Cripto\"")==0){
				res = "null";				
				classe = "Old.Cripto";
				obtemImports("com.quadelor.jbusiness.Old");
			}else{
				trataErro("A string '"+parametros.get(0).nome+"' não é válida como parâmetro da função 'CreateObject'");
				return(false);
			}

			return(true);
		}
	}

	private boolean traduzFuncaoGrdIDLista(String classeFuncao, String nomeFuncao){
		
		if (classeFuncao==null) return(false);
		
		if (classeFuncao.compareToIgnoreCase("Base.GrdIDLista")!= 0 ){
				return(false);
		}else{

			// Within this branch the last segment is always GrdIDLista. parametros.get(0) throws
			// when the call has no parameters.
			String[] metodo = classeFuncao.split("\\.");
			String funcao = metodo[metodo.length-1];

			if (funcao.compareToIgnoreCase("GrdIDLista")==0){				
				res = "Old.GrdIDLista(" + parametros.get(0).nome + ")";
				classe =String.class.getName();
				obtemImports("com.quadelor.jbusiness.Old");				
			}
			return(true);
		}				
	}

	private boolean traduzFuncaoConnection(String classeFuncao, String nomeFuncao){
		
			if (classeFuncao==null) return(false);		

			int iSaved;
			
			// Matches any classeFuncao containing the Connection class name, and the last dot
			// segment is taken as the member. This works because CreateObject("ADODB.Connection")
			// records that class name as the variable type.
			if (classeFuncao.indexOf(Connection.class.getName())<0)	
				//Não é uma chamada de função para um objeto da classe Connection
				return(false);		
			
			String[] metodo = classeFuncao.split("\\.");					
			String funcao = metodo[metodo.length-1];
			
			if (funcao.compareToIgnoreCase("Provider")==0){	

				//É necessário olhar para o próximo token para saber se
				//é um SET			
				iSaved=i;
				// One token of lookahead decides between set and get. When the next token is not
				// "=", i is restored below so the token is read again by the caller.
				nexTag();

				if (tag.is("op","=")){
					//Tratar como SET.
					String res1 = "Old.connectionSetProvider(" + nomeFuncao + ", ";
					// convertExpressao overwrites res, so the call prefix is kept in res1
					// beforehand. classe is left as the converted expression set it.
					convertExpressao();
					//A expressão já colocou o resultado na variável "res"	
					res = res1 + res + ")";

					obtemImports("com.quadelor.jbusiness.Old");
				}else{
					//Assume que é um GET.
					i=iSaved;

					res = "Old.connectionGetProvider(" + nomeFuncao + ")";
					classe = String.class.getName();
					obtemImports("com.quadelor.jbusiness.Old");				
				}
				return(true);
			}

			if (funcao.compareToIgnoreCase("Execute")==0){	
				
				String res1 = "Old.connectionExecuteSQL(" + nomeFuncao + ", ";
				// The argument is consumed here as an expression, not taken from parametros.
				convertExpressao();
				//A expressão já colocou o resultado na variável "res"	
				res = res1 + res + ")";

				obtemImports("com.quadelor.jbusiness.Old");				
				return(true);
			}

			if (funcao.compareToIgnoreCase("Open")==0){					
				
				String res1 = "Old.connectionSetOpen(" + nomeFuncao + ", ";
				convertExpressao();
				//A expressão já colocou o resultado na variável "res"	
				res = res1 + res + ")";

				obtemImports("com.quadelor.jbusiness.Old");				
				return(true);				
			}
			
			return(false);
	}		

	private boolean traduzFuncaoObCripEncript(String classeFuncao, String nomeFuncao){
		
		if (classeFuncao==null) return(false);		

		// Exact full-name match only, so "Old.Cripto.Encript" must come from a variable created by
		// CreateObject("CriptoSerMQ.Cripto"). The same applies to the other Cripto translators.
		if (classeFuncao.compareToIgnoreCase("Old.Cripto.Encript")==0){
			
			if (parametros.size() != 1){
				trataErro("A função ObCrip.Encript requer apenas 1 parâmetro");
				return(false);						
			}

			res = "Old.Cripto.Encript(" + parametros.get(0).nome  + ")";
			classe = Boolean.class.getName();
			obtemImports("com.quadelor.jbusiness.Old");
			
			return(true);
		}else{
			return(false);
		}
	}	


	private boolean traduzFuncaoObCripDescript(String classeFuncao, String nomeFuncao){
		
		if (classeFuncao==null) return(false);		

		if (classeFuncao.compareToIgnoreCase("Old.Cripto.Descript")==0){

			if (parametros.size() != 1){
				trataErro("A função ObCrip.Descript requer apenas 1 parâmetro");
				return(false);						
			}

			res = "Old.Cripto.Descript(" + parametros.get(0).nome  + ")";
			classe = Boolean.class.getName();
			obtemImports("com.quadelor.jbusiness.Old");
			
			return(true);
		}else{
			return(false);
		}
	}	

	private boolean traduzFuncaoObCripRetornaDescript(String classeFuncao, String nomeFuncao){
		
		if (classeFuncao==null) return(false);		

		if (classeFuncao.compareToIgnoreCase("Old.Cripto.RetornaDescript")==0){

			res = "Old.Cripto.RetornaDescript()";
			classe = String.class.getName();
			obtemImports("com.quadelor.jbusiness.Old");
			
			return(true);
		}else{
			return(false);
		}
	}

	private boolean traduzFuncaoObCripRetornaCript(String classeFuncao, String nomeFuncao){
		
		if (classeFuncao==null) return(false);		

		if (classeFuncao.compareToIgnoreCase("Old.Cripto.RetornaCript")==0){

			res = "Old.Cripto.RetornaCript()";
			classe = String.class.getName();
			obtemImports("com.quadelor.jbusiness.Old");
			
			return(true);
		}else{
			return(false);
		}
	}

	private boolean traduzFuncaoGetPages(String classeFuncao, String nomeFuncao){
		
		// Unlike most translators there is no null check, so a null classeFuncao throws
		// NullPointerException. A wrong parameter count returns false without reporting an error.
		if (classeFuncao.compareToIgnoreCase("getpages")!= 0 ){
				return(false);
		}

		if (parametros.size()!= 0){
			return(false);
		}

		// getpages and getpage both translate to the same PAGE_NUMBER variable expression, typed
		// Integer.
		res = "$V{PAGE_NUMBER}";
		classe = "java.lang.Integer";
		return(true);
	}		

	private boolean traduzFuncaoGetPage(String classeFuncao, String nomeFuncao){
		
		if (classeFuncao.compareToIgnoreCase("getpage")!= 0 ){
			return(false);
		}

		if (parametros.size()!= 0){
			return(false);
		}

		res = "$V{PAGE_NUMBER}";
		classe = "java.lang.Integer";
		return(true);
	}

	private boolean traduzFuncaoGetFile(String classeFuncao, String nomeFuncao){

		if (classeFuncao==null) return(false);		

		if (classeFuncao.compareToIgnoreCase("Old.IO.FileSystemObject.GetFile")!= 0 ){
			return(false);
		}else{
			if (parametros.size()!= 1){
				trataErro("A função 'GetFile' requer um parâmetro.");
				return(false);			
			}

			Variavel par = parametros.get(0);
			res = "new java.io.File("+par.nome+")";
			classe = File.class.getName();
			return(true);
		}
	}		


	private boolean traduzFuncaoOpenAsTextStream(String classeFuncao, String nomeFuncao){

		if (classeFuncao==null) return(false);

		// Accepts both a File and a String receiver. Exactly 2 parameters are required, but the
		// output uses only the receiver.
		if (classeFuncao.compareToIgnoreCase("java.io.File.OpenAsTextStream")== 0 ||
			classeFuncao.compareToIgnoreCase(String.class.getName()+".OpenAsTextStream")== 0 ){
			if (parametros.size()!= 2){
				trataErro("A função 'OpenAsTextStream' requer dois parâmetros.");
				return(false);
			}

			Variavel par = parametros.get(0);
			res = "Old.IO.OpenAsTextStream(" + nomeFuncao + ")";
			classe = "Old.IO.TextFile";
			obtemImports("com.quadelor.jbusiness.Old.IO");
			return(true);
		}else{
			return(false);
		}
	}		

	private boolean traduzFuncaoCreateTextFile(String classeFuncao, String nomeFuncao){

		if (classeFuncao==null) return(false);		

		if (classeFuncao.compareToIgnoreCase("Old.IO.FileSystemObject.CreateTextFile")!= 0 ){
			return(false);
		}else{
			if (parametros.size() != 2 && parametros.size() != 1 ){
				trataErro("A função 'CreateTextFile' requer 1 ou 2 parâmetros.");
				return(false);			
			}

			Variavel par1 = parametros.get(0);
			// One parameter gives "Old.IO.CreateTextFile(f)"; two give "Old.IO.CreateTextFile(f,
			// o)".
			if (parametros.size() == 2 ){
				Variavel par2 = parametros.get(1);
				res = "Old.IO.CreateTextFile(" + par1.nome + ", " + par2.nome+ ")";
			}else{
				res = "Old.IO.CreateTextFile(" + par1.nome + ")";
			}
			classe = "Old.IO.TextFile";
			obtemImports("com.quadelor.jbusiness.Old.IO");
			return(true);
		}
	}		

	private boolean traduzFuncaoAtEndOfStream(String classeFuncao, String nomeFuncao){

		if (classeFuncao==null) return(false);		

		// compareToIgnoreCase lets "Old.io" match the "Old.IO.TextFile" type set by CreateTextFile
		// and OpenAsTextStream. The same holds for ReadLine, WriteLine, Write and Close.
		if (classeFuncao.compareToIgnoreCase("Old.io.TextFile.AtEndOfStream")!= 0 ){
			return(false);
		}else{
			if (parametros.size()!= 0){
				trataErro("A função 'AtEndOfStream' não tem nenhum parâmetro.");
				return(false);			
			}

			res = nomeFuncao + ".AtEndOfStream()";
			classe = Boolean.class.getName();
			return(true);
		}
	}		

	private boolean traduzFuncaoReadLine(String classeFuncao, String nomeFuncao){

		if (classeFuncao==null) return(false);		

		if (classeFuncao.compareToIgnoreCase("Old.io.TextFile.ReadLine")!= 0 ){
			return(false);
		}else{
			if (parametros.size()!= 0){
				trataErro("A função 'ReadLine' não tem nenhum parâmetro.");
				return(false);			
			}

			res = nomeFuncao + ".ReadLine()";
			classe = String.class.getName();
			return(true);
		}
	}		

	private boolean traduzFuncaoWriteLine(String classeFuncao, String nomeFuncao){

		if (classeFuncao==null) return(false);		

		if (classeFuncao.compareToIgnoreCase("Old.io.TextFile.WriteLine")!= 0 ){
			return(false);
		}else{
			if (parametros.size()!= 1){
				trataErro("A função 'WriteLine' requer 1 parâmetro.");
				return(false);			
			}

			Variavel par = parametros.get(0);
			res = nomeFuncao + ".WriteLine(" + par.nome + ")";
			classe = String.class.getName();
			return(true);
		}
	}		

	private boolean traduzFuncaoWrite(String classeFuncao, String nomeFuncao){

		if (classeFuncao==null) return(false);		

		if (classeFuncao.compareToIgnoreCase("Old.io.TextFile.Write")!= 0 ){
			return(false);
		}else{
			if (parametros.size()!= 1){
				trataErro("A função 'Write' requer 1 parâmetro.");
				return(false);			
			}

			Variavel par = parametros.get(0);
			res = nomeFuncao + ".Write(" + par.nome + ")";
			classe = Integer.class.getName();
			return(true);
		}
	}		

	private boolean traduzFuncaoFileClose(String classeFuncao, String nomeFuncao){

		if (classeFuncao==null) return(false);		

		if (classeFuncao.compareToIgnoreCase("Old.io.TextFile.Close")!= 0 ){
			return(false);
		}else{
			if (parametros.size()!= 0){
				trataErro("A função 'Close' não tem nenhum parâmetro.");
				return(false);			
			}

			res = nomeFuncao + ".Close()";
			classe = Boolean.class.getName();
			obtemImports("com.quadelor.jbusiness.Old");
			return(true);
		}
	}		

	private boolean traduzFuncaoFileSize(String classeFuncao, String nomeFuncao){

		if (classeFuncao==null) return(false);		

		if (classeFuncao.compareToIgnoreCase("java.io.File.Size")!= 0 ){
			return(false);
		}else{
			if (parametros.size()!= 0){
				trataErro("A função 'Size' não tem nenhum parâmetro.");
				return(false);			
			}

			res = nomeFuncao + ".length()";
			classe = Integer.class.getName();			
			return(true);
		}
	}		

	private boolean traduzFuncaoFileName(String classeFuncao, String nomeFuncao){

		if (classeFuncao==null) return(false);		

		if (classeFuncao.compareToIgnoreCase("java.io.File.Name")!= 0 ){
			return(false);
		}else{
			if (parametros.size()!= 0){
				trataErro("A função 'Name' não tem nenhum parâmetro.");
				return(false);			
			}

			res = nomeFuncao + ".getName()";
			classe = String.class.getName();
			return(true);
		}
	}		

	private boolean traduzFuncaoUCase(String classeFuncao, String nomeFuncao){

		if (classeFuncao==null) return(false);		

		if (classeFuncao.compareToIgnoreCase("UCase")!= 0 ){
			return(false);
		}else{
			if (parametros.size()!= 1){
				trataErro("A função 'UCase' requer 1 parâmetro.");
				return(false);			
			}

			Variavel par = parametros.get(0);
			// The argument text is used directly as the receiver of toUpperCase.
			res = par.nome + ".toUpperCase()";
			classe = String.class.getName();
			return(true);
		}
	}		
}
