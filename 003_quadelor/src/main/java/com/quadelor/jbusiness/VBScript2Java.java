/*
 * Translates VBScript source text into Java source text by recursive descent, using one character
 * cursor i. nexTag reads one token at a time into the shared Token tag. Each convert method saves
 * i, tries its construct, writes the Java fragment to res and its inferred Java type to classe,
 * and rewinds i on failure; traduz methods map recognised calls and properties onto generated
 * calls, mostly to Old. Finished fragments are memoised by start position in cacheResults. Callers
 * run setExpr, optionally setTipoConversao, then convertVbScript, which builds the class text and
 * resolves <<name>> placeholders from the variable list.
 */
package com.quadelor.jbusiness;
import com.quadelor.jbusiness.uteis.Debug;
import com.quadelor.jbusiness.uteis.UtilString;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.quadelor.jbusiness.gui.Panel;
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
import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Date;
import javax.swing.JFileChooser;
import javax.swing.JTable;

/**
 * All parser state lives in fields. setExpr does not clear cacheResults, the variable list, the
 * imports or the output built so far, so converting a second script on the same instance reuses
 * them.
 */
public class VBScript2Java {
    
    /**
     * Scratch list filled by convertIdentificador: the types of a dotted name, innermost first,
     * separated by '/'.
     */
    private String var;
    
    /**
     * Last token read by nexTag. tipo is one of num, hex, str, com, id, rw, op, crlf or exit.
     * texto is its text: strings lose their quotes and comments keep the apostrophe. i is the
     * cursor at entry to nexTag, before any skipped blanks.
     */
    class Token {
	public String tipo = "";
	public String texto = "";
	public int i = 0;
	
	
	public Token() { }
	
	public boolean is(String tipo) {
	    return is(tipo,null);
	}
	
	/**
	 * A null argument matches anything and comparison ignores case, so is("rw", "END") is true for
	 * the keyword read as end, and is("num") is true for any number token.
	 */
	public boolean is(String tipo, String texto) {
	    if (  (tipo != null && this.tipo.compareToIgnoreCase(tipo) !=0) || 
		  (texto != null && this.texto.compareToIgnoreCase(texto) !=0) )
		return false;
	    
	    return true;
	}
	
	@Override
	public String toString() {
	    StringBuffer str = new StringBuffer();
	    
	    str.append("  tipo: " + tipo + "\n");
	    str.append("  texto: " + texto + "\n");
	    
	    return str.toString();
	}
    }
    
    /**
     * Memo entry for a converted construct: where it started (prevI), where the cursor stood after
     * it (nextI), and its classe and res. inCache replays these.
     */
    class Resultado implements Comparable {
	public int prevI;
	public int nextI;
	public String classe;
	public String res;
	
	public Resultado(int prevI, int nextI, String classe, String res) {
	    this.prevI = prevI;
	    this.nextI = nextI;
	    this.classe = classe;
	    this.res = res;
	}
	
	// Ordena por posição inicial decrescente; em empate, por posição final crescente
	@Override
	public int compareTo(Object o) {
	    // A larger prevI sorts first. On equal starts the smaller nextI sorts first, and a zero
	    // nextI on either side counts as equal. Example: this (5, 10) against (5, 12) gives -1.
	    if (((Resultado) o).prevI > prevI)
		return 1;
	    if (((Resultado) o).prevI < prevI)
		return -1;
	    if (((Resultado) o).nextI != 0 && nextI != 0) {
		if (((Resultado) o).nextI > nextI)
		    return -1;
		if (((Resultado) o).nextI < nextI)
		    return 1;
		return 0;
	    }
	    return 0;
	}
    }
    
    /**
     * Nesting levels that convertStatment opens around each statement. The initialisation and
     * return text gathered at a level is wrapped around that statement's Java.
     */
    private PilhaParametros pilhaParametros =  new PilhaParametros();
    /**
     * Set when an assignment from the string "GetRegistroID()" is converted. The generated execute
     * method then takes a Map and stores it in param or parameters.
     */
    private boolean contain_map_method = false;
    /**
     * One Token object reused by every nexTag call. Rewinding i does not restore its fields, so
     * code that reads tag after a rewind sees the last token read.
     */
    private Token tag =  new Token();
    private String textoVBScript = "";
    
    /**
     * Cursor into textoVBScript. Convert and match methods leave it after what they consumed on
     * success, and on most failure paths set it back to its value at entry.
     */
    private int i = 0;
    
    /**
     * Java built from the top-level code; convertVbScript later replaces it with the complete
     * class text.
     */
    private String textoJava = "";
    /**
     * Script form of the output: execute and the declarations without a Tarefa class wrapper. It
     * is filled only when isRelatorio is false.
     */
    private String textoScriptJava = "";
    /**
     * Import lines for the generated file, added through obtemImports.
     */
    private StringBuffer textoImports;
    /**
     * Field declarations added through addVarAuxiliar. They are emitted under an
     * auxiliary-variables comment when the buffer holds more than one character.
     */
    private StringBuffer textoAuxVars;
	
    /**
     * Java text of the construct converted most recently. Convert and traduz methods pass their
     * result to the caller through this field.
     */
    private String res = "";
    /**
     * Java type name of res as the converter infers it, e.g. java.lang.Integer, java.sql.ResultSet
     * or a dotted member path. null stands for a statement or an unknown type.
     */
    private String classe = "";
    /**
     * Name of the Function whose body is being converted; convertRetorno turns that name into
     * Retorno. It is empty outside a Function body.
     */
    private String declNome="";
    
    /**
     * Text of the last operator token read, e.g. "=" or "<>". convertStringToInt reads it to
     * choose the Java operator.
     */
    private String opTemp="";
    /**
     * Arguments of the call parsed most recently. convertParametros empties this vector and then
     * points the field at a new one. The traduz methods read it by position.
     */
    private Vector<Variavel> parametros;
    /**
     * Every name the converter knows, with its Java class once inferred. convertVbScript uses it
     * to resolve the <<name>> placeholders.
     */
    private ListaVariaveis variaveis;
    
    /**
     * Debug counters. showLinha numbers the non-empty lines it logs, and logs STOP when the count
     * equals linhaStop.
     */
    private int numLinha = 0; 
    private int linhaStop = 28;
    /**
     * When true, setExpr logs the incoming script.
     */
    private boolean debug = true; 
    /**
     * True while an If or ElseIf condition is parsed, so convertErrPropMetodo writes == and !=
     * instead of = and <>.
     */
    private boolean expCondicao = false;
    /**
     * Report mode, set by setTipoConversao('R') or convertExpressaoRelatorio. It changes the class
     * layout, the handling of DataBeg and DataEnd, and the end of Main.
     */
    private boolean isRelatorio = false;
    
    /**
     * In report mode, each name listed here is put into the parameters map at the end of every
     * converted Function. Passing null removes the parameters field unless a Map-taking execute is
     * needed.
     */
    public void setParametrosRelatorio(Vector<String> parametrosRelatorio) {
        this.parametrosRelatorio = parametrosRelatorio;
    }

    /**
     * Memo of converted constructs keyed by start position. The statement-level converters fill it
     * and inCache reads it.
     */
    private HashMap <Integer, Resultado> cacheResults;
    private Vector<String> parametrosRelatorio = null;
	/**
	 * Class-name suffix. setExpr(text, id) appends the id to "00000" and passes the result through
	 * UtilString.right with 5; the class is then named Tarefa_ plus that text.
	 */
	private String tarefaID;
	/**
	 * Report id written into the generated execute method of report classes.
	 */
	private int relatorioId;
    
    /**
     * Starts with empty collections. parametrosRelatorio starts as an empty vector rather than
     * null, so report classes get the HashMap import and a parameters field unless the setter
     * passes null.
     */
    public VBScript2Java() {
	parametros =  new Vector<Variavel> ();
	variaveis =  new ListaVariaveis();
    	this.parametrosRelatorio = new Vector<String>();
	this.cacheResults = new HashMap<Integer, Resultado>(); 
        textoImports = new StringBuffer(""); 
        textoAuxVars = new StringBuffer("");         
    }
    
    
    public ListaVariaveis getListaVariaveis() { return variaveis; }
    /**
     * Stores the script, derives tarefaID and relatorioId from id, then applies
     * corrigeExecPrepare. The cursor, cache, variables and output are left as they are.
     */
    public void setExpr(String textoVBScript,int id) {
    	this.tarefaID = "00000".concat(String.valueOf(id));
    	this.tarefaID = UtilString.right(this.tarefaID,5);
    	this.relatorioId = id;
    	if (this.debug) Debug.debug(new Throwable(), textoVBScript);
        
        this.textoVBScript = textoVBScript;
        corrigeExecPrepare();
    }
    
    /**
     * Same as the other overload but leaves tarefaID and relatorioId untouched. On a fresh
     * instance tarefaID is still null, so the class is named Tarefa_null.
     */
    public void setExpr(String textoVBScript) {
        if (this.debug) Debug.debug(new Throwable(), textoVBScript);
        
        this.textoVBScript = textoVBScript;
        corrigeExecPrepare();
    }

    /**
     * A case-sensitive literal replacement over the whole text, strings and comments included.
     * Every StrSql becomes StrSQL, while strsql or STRSQL are not changed.
     */
    public void corrigeExecPrepare() {
        this.textoVBScript = this.textoVBScript.replace("StrSql", "StrSQL");
    }
    
    /**
     * Only 'R' has an effect; nothing here sets isRelatorio back to false.
     */
    public void setTipoConversao(char tipo) {
	if (tipo == 'R') { 
	    isRelatorio = true;
	}        
    }
    
    public String getResultado() { return this.textoJava; }
    public String getResultadoScript() {return this.textoScriptJava; }

	
    /**
     * Converts the whole script. A loop consumes the top-level lines. The method then wraps them
     * into class text for the chosen mode, resolves type placeholders, picks the execute signature
     * and applies two textual clean-ups. It returns true in every case; text the loop cannot
     * convert is left out of the output.
     */
    public boolean convertVbScript() {
    	String subs = "";
    	// Each pass tries, in order, a Dim, a statement or a comment, then a blank line, then a
    	// Sub or Function declaration. The loop ends at the first position where none matches,
    	// which includes the end of the text.
    	while (true) {
	    showLinha();
	    
	    if (convertDim() || convertStatment() || convertComment()) {
	        // The "(?m)^" pattern matches at the start of every line, so each line of the fragment
	        // gets the num2Space(8) indent of a method body.
	        textoJava += (res+"\n").replaceAll("(?m)^", UtilString.num2Space(8));
		continue;
	    }
	    
	    if (convertCrLf()) {
        	continue;
	    }
	    
	    if (convertDeclare()) {
        	// Sub and Function text is kept apart in subs so it ends up after execute, at class
        	// level.
        	subs = subs+res;
        	continue;
	    }

	    break;
    	}
    	
    	
    	
    	// Report layout: the collected top-level code becomes class members, followed by
    	// relatorioId, an optional parameters field, an execute method and the declarations.
    	if (isRelatorio) {
    			if( parametrosRelatorio != null){
    				obtemImports("java.util.HashMap");
    			}
		// Every Main(); call in the top-level code is removed, so Main runs only from execute.
		// Lines that start with eight spaces and then a < (the placeholder-typed Dim declarations)
		// are moved back to four spaces so they sit as fields. With contain_map_method, execute
		// receives the map; otherwise it creates a HashMap when report parameters exist.
		textoJava = "package com.quadelor.jbusiness; \n \n" +
				"import com.quadelor.jbusiness.gui.formRelatorio.Relatorio; \n" +
				"import com.quadelor.jbusiness.sys.SysRelatorio; \n" +
				textoImports.toString() + " \n" +
				"public class Tarefa_" + tarefaID + " { \n\n" +
				textoJava.replace("Main();", "").replace("        <", "    <")+
				(textoAuxVars.length() > 1 ? UtilString.num2Space(4) +"//Variáveis auxiliares\n" + textoAuxVars.toString() + "\n" : "") +
				UtilString.num2Space(4) + "public int relatorioId;\n" +
				(!contain_map_method && (parametrosRelatorio == null) ? "" : UtilString.num2Space(4) + "private java.util.Map<String, Object> parameters;\n\n")+
				(contain_map_method ?
						UtilString.num2Space(4) + "public void execute(java.util.Map<String, Object> parameters) { \n" +
						UtilString.num2Space(8) + "this.relatorioId = " + relatorioId + ";\n" +
					UtilString.num2Space(8) + "this.parameters = parameters;\n" +
					UtilString.num2Space(8) + "Main();\n" +
					UtilString.num2Space(4) + "}\n\n" : 
					UtilString.num2Space(4) + "public void execute() { \n" +
					UtilString.num2Space(8) + "this.relatorioId = " + relatorioId + ";\n" +
					(parametrosRelatorio == null ?  "" : UtilString.num2Space(8) + "this.parameters = new HashMap<String, Object>();\n")+
					UtilString.num2Space(8) + "Main();\n" +
				UtilString.num2Space(4) + "}\n\n");
		// The declarations follow execute, indented four spaces as class members.
		textoJava +=
				(subs+"\n").replaceAll("(?m)^", UtilString.num2Space(4));

    		
    	} else {
    		
   		// Script layout: textoScriptJava places the top-level code inside execute. Before it come
   		// the imports, the auxiliary variables and a <<MAIN_CALL>> marker; after it come the
   		// declarations.
   		this.textoScriptJava=this.textoJava;
    			this.textoScriptJava="package com.quadelor.jbusiness;\n\n" +
		textoImports.toString() + "\n" +
					(textoAuxVars.length() > 1 ? UtilString.num2Space(4) +"//Variáveis auxiliares\n" + textoAuxVars.toString() + "\n" : "") +
		"<<MAIN_CALL>>\n" +
		"public void execute() { \n"+
		textoScriptJava +
        "}\n\n";

   			this.textoScriptJava += (subs+"\n").replaceAll("(?m)^", UtilString.num2Space(0));

	    // Class layout: imports, the Tarefa_ class, auxiliary variables, the <<MAIN_CALL>> marker
	    // and the declarations. The top-level code collected above is not part of this text.
	    textoJava="package com.quadelor.jbusiness; \n \n" +
		textoImports.toString() + " \n" +
		"public class Tarefa_" + tarefaID + " { \n\n" +
		(textoAuxVars.length() > 1 ? UtilString.num2Space(4) +"//Variáveis auxiliares \n" + textoAuxVars.toString() + " \n" : "") +
		UtilString.num2Space(4) + "<<MAIN_CALL>>";
 
    		
		textoJava += (subs+"\n").replaceAll("(?m)^", UtilString.num2Space(4));
    	}
		
		// Closes the Tarefa class.
		textoJava += "\n}";
    	
		
		// First placeholder pass for variables of known class. <<<name>>> becomes the class minus
		// its last two characters (the element type of an array class), and <<name>> becomes the
		// full class. The triple form must go first because the double form is contained in it.
		// Example: with class java.lang.String[], new <<<a>>>[5] becomes new java.lang.String[5].
		Iterator iter = variaveis.iterator();
		while (iter.hasNext()) {
		    Variavel var = (Variavel)iter.next();
		    if (var.classe != null) {
			textoJava = textoJava.replaceAll("<<<"+var.nome+">>>",var.classe.substring(0,var.classe.length()-2));
			textoJava = textoJava.replaceAll("<<"+var.nome+">>",var.classe);
		
			textoScriptJava = textoScriptJava.replaceAll("<<<"+var.nome+">>>",var.classe.substring(0,var.classe.length()-2));
			textoScriptJava = textoScriptJava.replaceAll("<<"+var.nome+">>",var.classe);
		    } else {
			// An untyped name containing the text ID, such as ClienteID, is taken to be an
			// Integer.
			if (var.nome.indexOf("ID") > -1) {
			   	textoJava = textoJava.replaceAll("<<"+var.nome+">>",Integer.class.getName());
			   	textoScriptJava = textoScriptJava.replaceAll("<<"+var.nome+">>",Integer.class.getName());
			}
		    }
		}
		
	// Removes tag markers of the form <<:Letters:>>, such as the <<:Usuario:>> suffix that some
	// class names carry.
	textoScriptJava = textoScriptJava.replaceAll("<<:[a-zA-Z]*:>>", "");
		textoJava = textoJava.replaceAll("<<:[a-zA-Z]*:>>", "");

	// Second pass: any placeholder still left for a variable without a class becomes
	// java.lang.Object. This replace is literal, not a regex.
	iter = variaveis.iterator();
	while (iter.hasNext()) {
		Variavel var = (Variavel)iter.next();
		if (var.classe == null) {
		textoJava = textoJava.replace("<<"+var.nome+">>",Object.class.getName());
		textoScriptJava = textoScriptJava.replace("<<"+var.nome+">>",Object.class.getName());
		}
	}
		
	// The marker becomes an execute method. With contain_map_method it takes a Map, stores it in
	// the param field and calls Main; otherwise it takes no arguments and calls Main.
	if (contain_map_method) {
			textoJava = textoJava.replace("<<MAIN_CALL>>", 	"private java.util.Map<java.lang.String, java.lang.Object> param = null; \n\n" +
				UtilString.num2Space(4) + 
				"public void execute(java.util.Map<java.lang.String, java.lang.Object> param) { \n"+ 
				UtilString.num2Space(8) + "this.param = param; \n"+ 
				UtilString.num2Space(8) + "Main(); \n" + 
				UtilString.num2Space(4) + "}\n\n");
		
			textoScriptJava = textoScriptJava.replace("<<MAIN_CALL>>", 	"private java.util.Map<java.lang.String, java.lang.Object> param = null; \n\n" +
				"public void execute(java.util.Map<java.lang.String, java.lang.Object> param) { \n"+ 
				UtilString.num2Space(4) + "this.param = param; \n"+ 
				UtilString.num2Space(4) + "Main(); \n" + 
				"}\n\n");		
		} else {
			textoJava = textoJava.replace("<<MAIN_CALL>>", 	"public void execute() { \n"+ 
				UtilString.num2Space(8) + "Main(); \n" + 
				UtilString.num2Space(4) + "}\n\n");
		
			textoScriptJava = textoScriptJava.replace("<<MAIN_CALL>>", 	"public void execute() { \n"+ 
				UtilString.num2Space(8) + "Main(); \n" + 
				UtilString.num2Space(4) + "}\n\n");
		}		

	// trava passagem de boolean por paramentro por referencia
	//tipo java.lang.Boolean xxx = null;
	// correcao para new Boolean(false)
	// tipo java.lang.Boolean xxx = new Boolean(false);
	String regex = "java.lang.Boolean (.*?) = null;";
	// The matcher scans the text as it stood when the matcher was created, since strings are
	// immutable. Each replace changes every identical declaration in both outputs.
	Pattern pattern = Pattern.compile(regex);
	Matcher matcher = pattern.matcher(textoJava);
	while (matcher.find()) {
		String var = matcher.group(1);
		textoJava = textoJava.replace(matcher.group(0), "java.lang.Boolean " + var + " = new Boolean(false);");
		textoScriptJava = textoScriptJava.replace(matcher.group(0), "java.lang.Boolean " + var + " = new Boolean(false);");
	}
		
		
	// ElseIf chains produce a doubled " else  else ", because convertElseIf prefixes " else " to
	// parts that already start with one. This collapses each pair into a single else.
	textoJava = textoJava.replaceAll(" else  else ", " else ");
	textoScriptJava = textoScriptJava.replaceAll(" else  else ", " else ");
	
	return true;
    	
    }
    
    /**
     * The duplicate check is a substring search over all the import text. A package is therefore
     * skipped when its name already appears anywhere, for example inside a longer package name.
     */
    public void obtemImports(String pacote) {
        if (textoImports.indexOf(pacote)<0)
            textoImports.append("import " + pacote + ";\n");
    }
    
    /**
     * The duplicate check is a substring search on the declarations. A repeated name is reported
     * through trataErro and not declared again.
     */
    public void addVarAuxiliar(String tipo, String nome) {
    	if (textoAuxVars.toString().indexOf(nome)==-1)
    		textoAuxVars.append(UtilString.num2Space(4)+tipo+" "+nome+";\n");
    	else
    		trataErro("Variável auxiliar "+nome+" já existe");
    }  

	/**
	 * Cursor value at the last showLinha call, so a line is logged once even when several loops
	 * call showLinha without advancing.
	 */
	private int lastI = 0;

    /**
     * Debug aid: logs the text from the cursor to the next CRLF with a running line number.
     * Nothing is logged when the cursor has not moved, when no CRLF follows, or when the CRLF is
     * at offset 0.
     */
    private void showLinha() {
        if (lastI == i)
            return;
    	
        lastI = i;
		int i2,i1;
		String comando;
		
		i1 = i;
		i2 = textoVBScript.indexOf("\r\n", i);
		
		if (i2 <= 0 || i2 >= textoVBScript.length()) {
			return;
		}
		
		comando = textoVBScript.substring(i1, i2);
		
		if (comando.length() > 0) {
			numLinha++;					
			Debug.debug(new Throwable(), "//" + numLinha + " -> " + comando);
			if (numLinha == linhaStop)
				Debug.debug(new Throwable(), "STOP");	
		}
    }
  
   

    
    /**
     * Consumes one line break, like convertCrLf, but leaves res untouched.
     */
    private boolean convertCrLfAux() {
	int iSaved = i;
	
	nexTag();
	if (!tag.is("crlf")) {
	    this.i = iSaved;
	    return false;
	}
	
	return true;
    }

    /**
     * Consumes one line-break token. res becomes a newline, so callers that append res keep the
     * blank line.
     */
    private boolean convertCrLf() {
	int iSaved = i;
	
	nexTag();
	if (!tag.is("crlf")) {
	    this.i = iSaved;
	    return false;
	}
	
	this.res = "\n";
	return true;
    }
    
    /**
     * Removes the last line of res when it holds only spaces. split drops trailing empty strings,
     * so "a\nb\n   " gives [a, b, "   "] and res becomes "a\nb".
     */
    private void corrigeUltimaLinha() {
	//Remove a última linha quando ela contém apenas espaços.
	String [] ref;
	String lastLine;
	ref = this.res.split("\n");
	if (ref.length >0) {
	    lastLine = this.res.split("\n")[ref.length-1];
	    int cont = 0;

	    for (int i=0; i<lastLine.length() && lastLine.charAt(i) == ' '; i++)
		cont++;

	    if (cont == lastLine.length()) {
		this.res = ref[0];
		
		for (int i=1; i<ref.length-1; i++) {
		    this.res += "\n" + ref[i]; 
		}
		
	    }

	    // Runs whether or not a line was removed: a String fragment that ends in the two
	    // characters backslash and n loses them.
	    if (this.classe != null && this.classe.equals("java.lang.String") && this.res.endsWith("\\n")) 
		this.res = this.res.substring(0, this.res.length()-2);
	}
    }
    /**
     * Statement dispatcher. Converters are tried in a fixed order, assignment first and procedure
     * call last, so a line that fits several forms takes the first. The result gets a closing
     * semicolon, is wrapped in the level's initialisation and return code, and is memoised at its
     * start.
     */
    private boolean convertStatment() {
	String inicializacoes;
	String retornos;
	if (inCache())
	    return true;
	
	int iSaved = i;
	// Opens a level for this statement. After a match, its initialisation and return text are read
	// and the level is closed.
	pilhaParametros.createNextNivel();
	if ((!convertSet()
	  && !convertDim() 
	  && !convertTrataErro()
	  && !convertErr()	
	  && !convertConst()  
	  && !convertIf() 
	  && !convertDoWhileLoop() 
	  && !convertSelectCase() 
	  && !convertFor() 
	  && !convertReDim() 
	  && !convertExitSub() 
	  && !convertExitFunction() 
	  && !convertExitDo() 
	  && !convertFuncao() 
	  && !convertProcedure())) {
	    this.i = iSaved;
	    return false;
	}
	
	inicializacoes = pilhaParametros.getInicializacoes();	
	retornos = pilhaParametros.getRetornos();
	pilhaParametros.gotoPreviousNivel();

	corrigeUltimaLinha();
	
	// A semicolon is added unless the text already ends with ;, } or {. So "x = 1" becomes "x =
	// 1;", while a block ending in } is left as it is.
	if (UtilString.right(res,1).compareTo(";")!=0 && 
	    UtilString.right(res,1).compareTo("}") != 0 && 
	    UtilString.right(res,1).compareTo("{") != 0 )
	    
	    this.res += ";";
	
	
	this.res = inicializacoes + this.res + retornos; 

	
	Debug.debug(new Throwable(), this.res);
	// Memoised under the start position, so reparsing this line after backtracking jumps straight
	// to nextI.
	Resultado rslt = new Resultado(iSaved, this.i, this.classe, this.res);
	cacheResults.put(iSaved, rslt);
	return true;
    }

    /**
     * The comment token keeps its apostrophe; dropping it turns "' total" into "// total". classe
     * becomes null, as for any statement.
     */
    private boolean convertComment() {
	int iSaved = i;
	nexTag();
	if (!tag.is("com")) {
	    this.i = iSaved;
	    return false;
	}
	res = "//"+tag.texto.substring(1);
	classe = null;
	return true;
    }

    /**
     * Converts Dim name or Dim name(size). The variable is registered without a class, and the
     * declaration uses placeholders that convertVbScript resolves later. Dim x gives "<<x>> x =
     * null;", Dim a(10) gives "<<a>> a = new <<<a>>>[10];" and Dim a() gives "<<a>>[] a = null;".
     */
    private boolean convertDim() { 
	if (inCache())
	    return true;
	
	String nomeVariavel;
	int iSaved = i;
	boolean isArray = false; 
	nexTag();
	if (!tag.is("rw","dim")) {
	    i=iSaved;
	    return false;
	}
	
	if (!convertIdentificador()) {
	    i=iSaved;
	    return false;
	}
	nomeVariavel = res;

	
	// Optional bounds. On success res holds the index text, which is empty for "()".
	isArray = convertIdentificadorArray();
	
	addVariavel(nomeVariavel,null,0);
	
	if (!isArray)
	    res = "<<" + nomeVariavel  +">> " + nomeVariavel + " = null;"; 
	else { 
		if (res.length() > 0)
			res =  "<<" + nomeVariavel  +">> " + nomeVariavel + " = new <<<" + nomeVariavel + ">>>[" + res + "];"; 
		else 
			res =  "<<" + nomeVariavel  +">>[] " + nomeVariavel + " = null;"; 
	}
	classe = null;
	
	Debug.debug(new Throwable(), res);
	Resultado rslt = new Resultado(iSaved, i, classe, res);
	cacheResults.put(iSaved, rslt);
	
	return true;
    }

    /**
     * Converts Const name = literal, for numeric or string literals only. Const MAX = 10 becomes
     * "java.lang.Integer MAX = new java.lang.Integer(10);", and MAX is registered as Integer with
     * tipo 2. Unlike most statements, this result is not memoised here.
     */
    private boolean convertConst() {
	int iSaved = i;
	
	if (!convertRwConst()) {
	    i = iSaved;
	    return false;
	}
	
	
	if (!convertIdentificador()) {
	    i = iSaved;
	    return false;
	}
	
	String nomeConstante = res; 
	
	if (!convertOpSet()) {
	    i = iSaved;
	    return false;
	}
	
	if (!convertConstanteNumerica() && !convertConstanteString()) {
	    i = iSaved;
	    return false;
	}
	
	String classeConstante = classe;
	addVariavel(nomeConstante,classeConstante,2);
	// The initial value is the converted constant text left in res.
	res = classeConstante +" "+ nomeConstante + " = new "+ classeConstante+"("+res+");";
	
	return true;
    }

    /**
     * ReDim [Preserve] name(dims); convertReDimPreserve does the work.
     */
    private boolean convertReDim() {
	if (inCache())
	    return true;

	int iSaved = i;
	
	nexTag();
	if (!tag.is("rw","redim")) {
	    i = iSaved;
	    return false;
	}

	if(!convertReDimPreserve()) {
	    i = iSaved; 
	    return false;
	}	
	return true;
    }

    /**
     * True when the current ReDim carries Preserve.
     */
    private boolean preserve = false;
    /**
     * Name of the variable on the left of the assignment being converted. traduzFuncaoCLng reads
     * its class to pick the conversion.
     */
    private String varNameAux;
    /**
     * True while the right-hand side of an assignment is converted. convertExpressaoBooleana
     * refuses to match then, so the value is parsed as an ordinary expression.
     */
    private boolean isConvertSet;
    /**
     * Reads an optional Preserve, the array name and its bounds, and builds a new array of the
     * placeholder element type. ReDim a(3, 4) gives the bound text "3][4", so the result is "a =
     * new <<<a>>>[3][4]". With Preserve, the old elements are copied into a temporary copyArray,
     * which is then assigned back.
     */
    private boolean convertReDimPreserve() {
	if (inCache())
	    return true;

	int iSaved = i;
	
	nexTag();
	
	// Without Preserve, the token just read is given back.
	if (!tag.is("rw","preserve")) {
	    preserve = false;
	    i = iSaved;
	} else {
    	preserve = true;
    }
	   
    if(!convertIdentificador()) {
		i = iSaved;
		return false;
    }
    
    String variavel = res;
    
    if(!convertIdentificadorArray()) {
    	trataErro("Variável era esperada");
    	
    	i = iSaved;
    	return false;
    }
    
	String type[] = res.split(",");
	String colchetes = "";
	String iniColchetes = "";
	String aux	= "";
    // The loop index shadows the cursor field i; the Resultado below records the field.
    for(int i = 0; i< type.length; i++){
    	
    	// Drops one leading space from each piece.
    	if(type[i].startsWith(" "))
    		aux = type[i].substring(1);
    	else
    		aux = type[i];
    	colchetes += "[" + aux + "]";
    	iniColchetes += "[]";
    }
    
    if(preserve){
    	res = "<<"+ variavel + ">>" + iniColchetes + " copyArray = new <<<" + variavel + ">>>" + colchetes + ";\n";
    	res += "System.arraycopy(" + variavel + ", 0, copyArray, 0, " + variavel + ".length);\n";
    	res += variavel + " = copyArray";
    }else{
    	res = variavel + " = new <<<" + variavel + ">>>" + colchetes;
    }
    
	classe = null;
	
    Resultado rslt = new Resultado(iSaved, i, classe, res);
	cacheResults.put(iSaved, rslt);
	
    return true;
    }

	
	
	
	/**
	 * On Error forms produce only a Java comment; no error-handling code is generated. After On, a
	 * keyword that fails to match rewinds only to just after the keyword before it.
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
			// The label token after GoTo is consumed and copied into the comment.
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
			// Next and label are given back here and consumed by the nexTag after the branch. For
			// any other token, that nexTag consumes one token more.
			if (tag.is("rw", "next")) {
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
	
	/**
	 * Converts the Err object. Err.Number registers and uses an Integer errNumber, Err.Description
	 * uses errDescription (String), and Err.Clear becomes errClear() typed Boolean. Other members
	 * are reported and res is left as it was. A comparison or assignment that follows is converted
	 * by convertErrPropMetodo and makes the result Boolean.
	 */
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
		// The lexer reads '.' as a number character, so a member dot arrives as a num token whose
		// text is ".".
		if (!tag.is("num", ".")) {
			i = iSaved;
			return false;
		}

		nexTag();
		if (tag.is("id", "number")) {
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
		
		if (convertErrPropMetodo(paramMetodo)) classe = Boolean.class.getName();

		return true;
	}
	
	
	/**
	 * Appends an operator and one following token to res. In a condition, Err.Number <> 0 gives
	 * "errNumber != 0" and = becomes ==; elsewhere the operator is copied. For errDescription the
	 * operand must be a string token, whose text is appended right after the operator. Other cases
	 * return false with the operand token consumed.
	 */
	private boolean convertErrPropMetodo(String paramMetodo) {
		String op = null;
		
		if (inCache()) return true;
		
		// operador de comparação ou atribuição
		if (!convertOpEqual() && !convertOpGreatherThan() && !convertOpGreatherThanOrEqual() && !convertOpLowerThan() && !convertOpLowerThanOrEqual() && !convertOpNotEqual())  return false;
		op = tag.texto;
		// Reads the operand. isaved marks the position after it, so the later i = isaved keeps the
		// operand consumed.
		nexTag();
		int isaved = i;
		if (paramMetodo.compareToIgnoreCase("errNumber")==0) {
			if (classe.compareToIgnoreCase(Integer.class.getName())==0) {
				// Err.number = int ou Err.number < int ou Err.number > int etc.
				i = isaved;
				if (expCondicao) {
					res += " " + (op.equals("=") ? "==" : op.equals("<>") ? "!=" : op) + " " + tag.texto;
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
		
	
	
	/**
	 * Assignment statement, with or without Set. The target is the current Function's name (which
	 * becomes Retorno), conn.CommandTimeout, or a declared identifier, optionally indexed. The
	 * value fixes the target's type on the first typed assignment and decides the Java form:
	 * plain, element, Retorno, parameters.put for report dates, or a conversion through
	 * <<name>>.valueOf.
	 */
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
		
		// Set is optional and its result is ignored, so "Set x = y" and "x = y" follow the same
		// path. classe still holds what the previous construct left. When it names a Cadastro form
		// class or java.sql.Connection, the line is first tried as a call; this covers property
		// assignments that the traduz methods handle.
		if (classe!=null)
			if (classe.indexOf("gui.formCadastro")>=0 || classe.indexOf(Connection.class.getName())>=0) {
			
			if (convertFuncao()) {
				Resultado rslt = new Resultado(iSaved, i, classe, res);
				cacheResults.put(iSaved, rslt);
				return true;			
			}
		}
		
		// The current Function's own name on the left becomes Retorno; its class is not looked up
		// here.
		if (convertRetorno()) {
			ret = true;
			nomeVariavel = declNome;
			// não procuramos aqui a classe, caso contrário retornaria null, já que estamos certos de que vamos atribuir um conteúdo à função
		} else if (convertConnTimeout()) {
			// conn.CommandTimeout is registered as an Integer variable under the Java text
			// Globais.QueryTimeout.
			nomeVariavel = res;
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
			isConvertSet = true;
			
			// The target must already be known; otherwise the whole line is rewound and not
			// treated as an assignment.
			var = getVariavel(nomeVariavel);
			varNameAux = nomeVariavel;
			if (var==null) {
				trataErro("Variável era esperada no lugar de '"+nomeVariavel+"'");
				i = iSaved;
				isConvertSet = false;
				return false;
			}
		
			// set = Nothing ou set objecto = nothing
			String auxClass = classe;
			// x = Nothing becomes "x = null" and leaves classe null.
			if (convertRwNothing()) {
				String res = nomeVariavel + " = null".replaceAll("(?m)\n", "\n"+UtilString.num2Space(4));
				this.res = res ;
				isConvertSet = false;
				classe = null;
				return true;
			}
			if (auxClass!=null) classe = auxClass;
			
			
			if (convertExpressao()) {
				// A right-hand side that is exactly the string "*" becomes a PasswordField() call
				// on the target, and the target's class is kept.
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
				// When the last token read is a number with the same text as the value, the value
				// was a single numeric literal and is boxed: x = 5 becomes "x = new Integer(5)".
				if (tag.is("num", res1)) {
					InttypeCast = "new Integer(";
					InttypeCastEnd = ")";
				}
				
				// Assigning the string "GetRegistroID()" becomes a call that uses the param map,
				// and switches the generated execute to the Map-taking form.
				if (res.equalsIgnoreCase("\"GetRegistroID()\"")) {
					res = nomeVariavel+" = Old.getRegistroID(param)";
					contain_map_method = true;
				} else if (!isMetodoInterno){ 
					if (!ret && !isArray) {
						// Untyped values, and values whose class contains none of String, Integer
						// or Float, are assigned directly with the boxing above. Continuation
						// lines of the value are indented four more spaces.
						if (classe == null || classeFuncao.indexOf("String")<0 && classeFuncao.indexOf("Integer")<0 && classeFuncao.indexOf("Float")<0) { 
							// alguns valores numéricos são conteúdos, mas outros são números de registro, que é integer. A forma como resolvemos isso é que se o valor for incontestavelmente conteúdo, ele será String, e no caso de integer, utilizaremos <<(className)>> class name, e esta será substituida no decorrer do conversor
							res = nomeVariavel+" = " + InttypeCast + res1.replaceAll("(?m)\n", "\n"+UtilString.num2Space(4)) + InttypeCastEnd;
						} else {
							// Integer[] and String[] values are assigned directly, and in report
							// mode DataBeg and DataEnd go into the parameters map. Other values go
							// through the target's placeholder class: x = "abc" with x resolved to
							// java.lang.String becomes "x = java.lang.String.valueOf("abc")".
							if (classeFuncao.contains("Integer[]") || classeFuncao.contains("String[]")) res = nomeVariavel+" = " + res;
							else if (isRelatorio && (nomeVariavel.equals("DataBeg") || nomeVariavel.equals("DataEnd")))
								res = "parameters.put(\"" +nomeVariavel+"\", " + res + ")";
							else res = nomeVariavel+" = <<" + nomeVariavel + ">>.valueOf(" + res + ")";
						}
					} else if (!ret && isArray) {
						// a(i) = v becomes "a[i] = v", with the same literal boxing.
						res = nomeVariavel + "[" + index + "] = " + InttypeCast + res1.replaceAll("(?m)\n", "\n"+UtilString.num2Space(4)) + InttypeCastEnd;
					} else {
						// Assignment to the Function name. A value whose text contains true or
						// false is boxed with new Boolean; anything else is assigned to Retorno
						// directly.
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
				isConvertSet = false;
				return false;
			}
		} else {
			i = iSaved;
			return false;
		}
		
		// Cleared here and on each failure return after the operator, so later conditions are
		// parsed normally.
		isConvertSet = false;
		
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
	
	/**
	 * The same "=" token serves both assignment and comparison; the caller decides by context.
	 */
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

	/**
	 * If statement, single-line or block. The condition must be Boolean. Single-line form: If c
	 * Then stmt [ElseIf ...] [Else ...], up to the end of the line or End If. Block form: Then, a
	 * line break and the body, then any ElseIf and Else parts until End If. The result is memoised
	 * with classe null.
	 */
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
		
		// Set while the condition is parsed so that Err comparisons use Java operators; cleared
		// after a successful parse.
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
			// The Then part starts with a newline and holds one indented statement without braces:
			// If a Then b becomes "if (a) \n    b;".
			res1 = "if (" + res1 + ") " + res;

			// Single-line If: ElseIf and Else are collected until End If, the end of the line or a
			// token none of them accepts.
			while (true) {
				int jSaved = i;
				if (convertElseIf()) res1 += res;
				else if (convertElse(true)) res1 += res;
				if (convertRwEndIf()) break;
				if (convertCrLfAux()) break;
				// Stops when an iteration consumed nothing, so an unexpected token cannot loop
				// forever.
				if (i == jSaved) break;
			}

		// then cr lf
		} else if (convertThenCrLf()) {
			res1 = "if (" + res1 + ") " + res;

			// End If is checked first and ends the loop. Else is tried before ElseIf. Any other
			// token ends the loop with an error.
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
		res1 = "{" + res.replaceAll("(?m)^", UtilString.num2Space(4));
		
		while (true) {
			
			int jSaved = i;
			
			showLinha();

			// Peek only: the terminator is rewound so that convertIf or convertElseIf consumes it.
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

		// A body that ends in a space gets the closing brace appended directly; otherwise the
		// brace goes on its own line.
		if (res1.endsWith(" ")) res1 += "}";
		else res1 = res1 + "\n}";
		res = res1;
		classe = null;
		
		
		Resultado rslt = new Resultado(iSaved, i, classe, res);
		cacheResults.put(iSaved, rslt);	
		return true;

	}

	/**
	 * Then followed by one statement on the same line. The statement goes on a new line, indented,
	 * without braces.
	 */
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
	
	/**
	 * Else part. With currentLine true (single-line If) it stops after the first line break;
	 * otherwise it runs to End If, which is given back to convertIf. Body lines are indented four
	 * spaces, and the part is closed with }.
	 */
	private boolean convertElse (boolean currentLine) {
		
		if (inCache()) return true;

		int iSaved = i;

		if (!convertRwElse()) {
			i = iSaved;
			return false;
		} 
	
		boolean fimElse = false;
		String res1 = " else {";
		if (currentLine) {
			// The single-line form starts on a new line with "\nelse {\n"; the block form
			// continues the line with " else {".
			res1 = "\nelse {\n";
		}		
		
		while (true) {
			
			int jSaved = i;
			
			showLinha();
			
			if (convertRwEndIf() || fimElse) {
				i = jSaved;
				break;
			}
			
			if (convertCrLf()){
				res1 += res.replaceAll("(?m)^", UtilString.num2Space(4));
				// In the single-line form the first line break ends the Else; the check at the top
				// of the next pass sees fimElse.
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

	/**
	 * ElseIf part: a condition, then either a single statement or a block. The result starts with
	 * " else if (...)". In block form, later Else and ElseIf parts are appended after another "
	 * else ", and convertVbScript collapses the doubled else.
	 */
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
				
				// End If is rewound here too, so the outermost If consumes it.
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
	 * Matches the two tokens End If. On success res is empty and classe null; on failure the
	 * cursor is restored.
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

	/**
	 * Do loops. Do While c gives "while (c) {", Do Until c gives "while (!(c)) {", and a bare Do
	 * needs a line break and gives "do {". The body runs to Loop, which may carry its own While or
	 * Until test. Do ... Loop Until c gives "do {" + body + "\n} while (!(c))".
	 */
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
					// Without a test after Loop, only a bare Do needs " while (true)"; a while
					// header already has its test.
					res = declaracao + "\n}" + (declaracao.startsWith("do {") ? " while (true)" : "");
				}
				break;
			}
			
			if (convertCrLf()){
				// Blank lines inside the body are dropped.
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


    /**
    * Tenta converter um 'SelectCase'
    * <BNF> <SelectCase> ::= "Select" "Case" <Expressao> <Comment>? <CrLf> ( "Case" (<ConstanteString>|<ConstanteNumerica>|"Else") (<Statment>|<Comment>|<CrLf>)* | <CrLf> | <Comment> )* "End" "Select" </BNF>
    * @return true se um statment 'select case' foi enocntrado
    */

    private boolean convertSelectCase()
    {
        if (inCache())
            return true;

        int iSaved=i;


        if (!convertRwSelect())
        {
            i=iSaved;
            return false;
        }
        if (!convertRwCase())
        {
            i=iSaved;
            return false;
        }
        if (!convertExpressao())
        {
            i=iSaved;
            return false;
        }


        String expressao=res;
        // The selector's class picks the test form: String selectors compare with
        // compareTo(...)==0 and Integer selectors with ==. Each Case takes exactly one constant of
        // that kind, or Else.
        String expClasse=classe;

        String res="";

        if (convertComment())
        {
            // A comment after the header is kept at the front of the output.
            res=this.res;
        }

        
        if(!convertCrLf())
            return false;

        // Counts Case headers, starting at 1 so that the first header opens the if chain.
        int contCases=1;

        do
        {
            if (convertRwEndSelect()) break;

            if (convertRwCase())
            {
                // Select Case s / Case "A" gives if ((s).compareTo("A")==0). Select Case n / Case
                // 2 gives if ((n)==2).
                if (expClasse.compareTo("java.lang.String")==0 && convertConstanteString())
                {
                    this.res="("+expressao+").compareTo("+this.res+")==0";
                    this.res="if ("+this.res+")";
                }
                else if (expClasse.compareTo(Integer.class.getName())==0 && convertConstanteNumerica())
                {
                    this.res="("+expressao+")=="+this.res;
                    this.res="if ("+this.res+")";
                }
                else if (convertRwElse())
                {
                    this.res="";
                }
                else
                    trataErro("Era esperado constante numérica, constante String ou 'Else'");

                // The first Case opens the chain with if; later ones are appended after " else ".
                // Case Else adds an empty header, which leaves a plain else block.
                if (contCases==1)
                    res+=this.res;
                else
                    res+=" else "+this.res;

                // Each Case body is collected into declaracao and closed with } when the next Case
                // or End Select appears.
                String declaracao=" {";
                contCases++;
                do
                {
                    showLinha();
                    if (convertCrLf())
                    {
                        declaracao+="";
                    }
                    else if (convertStatment() || convertComment())
                    {
                        declaracao+="\n"+this.res.replaceAll("(?m)^", UtilString.num2Space(4));
                    }
                    else
                    {
                        // Any other token ends the Case body only if it is Case or End Select.
                        // That token is given back so the outer loop sees it; anything else stops
                        // the conversion.
                        int iSaved2=i;

                        if (!convertRwCase() && !convertRwEndSelect())
                        {
                            trataErro("Erro na conversão do comando 'Select Case'. Era esperado 'case' ou 'end select'. Expressão encontrada: '"+getExpressaoSeguinte()+"'.");
                            return false;
                        }
                        else
                        {
                            i=iSaved2;
                            declaracao+="\n}";
                            res+=declaracao;
                            break;
                        }
                    }
                }
                while(true);
            }
            else if (convertCrLf() || convertComment())
            {
                res+=this.res;
            }
            else
            {
                trataErro("Expressão '"+getExpressaoSeguinte()+"' não reconhecida no comando 'Select case'.");
                return false;
            }
        }
        while(true);

        this.res=res;
        this.classe=null;

        Resultado rslt=new Resultado(iSaved, i, classe, this.res);
        cacheResults.put(iSaved, rslt);

        return true;
    }


    /**
     * Matches End Select; on success res is empty and classe null.
     */
    private boolean convertRwEndSelect()
    {
        int iSaved=i;

        if (!convertRwEnd())
        {
            i=iSaved;
            return false;
        }
        if (!convertRwSelect())
        {
            i=iSaved;
            return false;
        }

        res="";
        classe=null;

        return true;
    }


    private boolean convertRwSelect()
    {
        int iSaved=i;

        nexTag();
        if (!tag.is("rw","select"))
        {
            i=iSaved;
            return false;
        }
        return true;
    }

    /*
     <BNF> <DoLoopWhile> ::= "do" (["While"|"Until"] <Expressao>)? <CrLf> ((<Stament>|<CrLf>) <CrLf>)* "loop" (["While"|"Until"] <Expressao>)? </BNF>
     */
    private boolean convertRwDo()
    {
        int iSaved=i;

        nexTag();

        if (!tag.is("rw","do"))
        {
            i=iSaved;
            return false;
        }
        return true;
    }

    private boolean convertRwWhile()
    {
        int iSaved=i;

        nexTag();
        if (!tag.is("rw","while"))
        {
            i=iSaved;
            return false;
        }
        return true;
    }

    private boolean convertRwUntil()
    {
        int iSaved=i;
        nexTag();
        if (!tag.is("rw","until"))
        {
            i=iSaved;
            return false;
        }
        return true;
    }



    private boolean convertRwLoop()
    {
        int iSaved=i;
        nexTag();
        if (!tag.is("rw","loop"))
        {
            i=iSaved;
            return false;
        }
        return true;
    }

    private boolean convertRwCase()
    {
        int iSaved=i;
        nexTag();
        if (!tag.is("rw","case"))
        {
            i=iSaved;
            return false;
        }
        return true;
    }

    /**
    * <BNF> <For> ::= "for" <Identificador> <-eq> Expressao <to> <Expressao>  <CrLf> (<Stament> <CrLf>)* "next" <Identificador>    </BNF>
    */
    private boolean convertFor()
    {
        // This translates to a Java for loop with an inclusive upper bound and a step of 1 over the
        // declared (Dim) variable. For example, For k = 1 To 10 becomes for(k=1; k<=10; k++) {.
        if (inCache())
            return true;

        int iSaved=i;

        if (!convertRwFor())
        {
            i=iSaved;
            return false;
        }

        if (!convertIdentificador())
        {
            trataErro("Variável era esperada");

            i=iSaved;
            return false;
        }

        String variavel=res;

        // The variable's entry is read without a null check, so the loop variable must already be
        // registered, for example by Dim.
        Variavel var=getVariavel(variavel);
        // The loop variable is typed as Integer unless it already has a class.
        if (var.classe==null)
            var.classe=Integer.class.getName();

        if (!convertOpEqual())
        {
            i=iSaved;
            return false;
        }

        // Both bounds must be numeric expressions. A line break must follow the upper bound, so a
        // For with a Step clause does not match.
        if (!convertExpressaoAritimetica(true))
        {
            i=iSaved;
            return false;
        }

        String forBeg=res;

        if (!convertRwTo())
        {
            i=iSaved;
            return false;
        }


        if (!convertExpressaoAritimetica(true))
        {
            i=iSaved;
            return false;
        }

        String forEnd=res;

        if(!convertCrLf())
        {
            i=iSaved;
            return false;
        }

        //for(I=inicial; I<=final; I++)

        String declaracao="for("+variavel+"="+forBeg+"; "+variavel+"<="+forEnd+"; "+variavel+"++) {";

        do
        {
            showLinha();
            // Blank lines in the body are dropped; statements and comments are indented four
            // spaces.
            if (convertCrLf())
            {
                declaracao+="";
            }
            else if (convertStatment() || convertComment())
            {
                declaracao+="\n"+this.res.replaceAll("(?m)^", UtilString.num2Space(4));
            }
            else if (convertRwNext())
            {
                // The name after Next is consumed if present but not compared with the loop
                // variable.
                convertIdentificador();
                declaracao+="\n}";
                res=declaracao;
                classe=null;
                Resultado rslt=new Resultado(iSaved, i, classe, res);
                cacheResults.put(iSaved, rslt);
                return true;
            }
            else if(!convertCrLf())
            {
                trataErro("Esperada variável:'"+variavel+"'");
                i=iSaved;
                return false;
            }
            else
            {
                trataErro("Esperado fim de linha, statment ou comentário");
            }
        }
        while(true);
    }


    private boolean convertRwFor()
    {
        int iSaved=i;
        nexTag();
        if (!tag.is("rw","for"))
        {
            i=iSaved;
            return false;
        }
        return true;
    }

    private boolean convertRwNext()
    {
        int iSaved=i;
        nexTag();
        if (!tag.is("rw","next"))
        {
            i=iSaved;
            return false;
        }
        return true;
    }

    private boolean convertRwTo()
    {
        int iSaved=i;
        nexTag();
        if (!tag.is("rw","to"))
        {
            i=iSaved;
            return false;
        }
        return true;
    }










    /*
     <BNF> <Procedure> ::= <Identificador> ( <OpenParenteses> <Parametros> <CloseParenteses> )? </BNF>
     */
    private boolean convertProcedure()
    {
        if (inCache())
            return true;

        int iSaved=i;

        if (!convertIdentificador())
        {
            i=iSaved;
            return false;
        }


        String nomeProcedure=res;
        String classeProcedure=classe;


        // The handlers read the arguments from parametros. The list is cleared first, so a call
        // without arguments does not see the previous call's list.
        parametros.clear();


        if (convertOpOpenParenteses())
        {
            if (!convertParametros())
            {
                i=iSaved;
                return false;
            }
            if (!convertOpCloseParenteses())
            {
                i=iSaved;
                return false;
            }

            // Call with parentheses. Handlers are tried in order, and the first one that accepts
            // the dotted class and the arguments wins. traduzProcedureDeclarada, which searches
            // the script for a Sub, comes last.
            if (!traduzProcedureF9(classeProcedure, nomeProcedure) &&
            !traduzProcedureCarregado(classeProcedure, nomeProcedure) &&
            !traduzProcedureModificado(classeProcedure, nomeProcedure) &&
            !traduzProcedureTarefaCancelada(classeProcedure, nomeProcedure) &&
            !traduzProcedureMensagem(classeProcedure, nomeProcedure) &&
            !traduzProcedureExecTarefaAux(classeProcedure, nomeProcedure) &&
            !traduzProcedureConnExecute(classeProcedure, nomeProcedure) &&
            !traduzProcedureFormExecute(classeProcedure, nomeProcedure) &&
            !traduzProcedureUtilsChartExecute(classeProcedure, nomeProcedure) &&
            !traduzProcedureDeclarada(classeProcedure, nomeProcedure)
            )
            {
                i=iSaved;
                return false;
            }
        }
        else
        {
            // Call without parentheses, such as rs.MoveNext or Mensagem "x". A comma right after
            // the name means no argument list is read; otherwise the arguments run to the end of
            // the line. This form has more handlers, including the Recordset and report ones.
            int iSaved2=i;
            if (!convertOpComma())
            {
                i=iSaved2;

                if (!convertParametros())
                {
                    i=iSaved;
                    return false;
                }

            }
            else
                i=iSaved2;

            if (!traduzProcedureF9(classeProcedure, nomeProcedure) &&
            !traduzProcedureF9Ctrl(classeProcedure, nomeProcedure) &&
            !traduzProcedureCarregado(classeProcedure, nomeProcedure) &&
            !traduzProcedureModificado(classeProcedure, nomeProcedure) &&
            !traduzProcedureTarefaCancelada(classeProcedure, nomeProcedure) &&
            !traduzProcedureMensagem(classeProcedure, nomeProcedure) &&
            !traduzProcedureExecTarefaAux(classeProcedure, nomeProcedure) &&
            !traduzProcedureMoveFirst(classeProcedure, nomeProcedure) &&
            !traduzProcedureMoveNext(classeProcedure, nomeProcedure) &&
            !traduzProcedureRstClose(classeProcedure, nomeProcedure) &&
            !traduzProcedureConnExecute(classeProcedure, nomeProcedure) &&
            !traduzProcedureFormExecute(classeProcedure, nomeProcedure) &&
            !traduzProcedureUtilsChartExecute(classeProcedure, nomeProcedure) &&
            !traduzProcedureCancelaImpressao(classeProcedure, nomeProcedure) &&
            !traduzProcedureExecRelatorio(classeProcedure, nomeProcedure) &&
            !traduzProcedureDeclarada(classeProcedure, nomeProcedure)
            )
            {
                i=iSaved;
                return false;
            }


        }

        int p;
        // Each argument is registered as name[p] with its class, so Foo(a, b) records Foo[0] and
        // Foo[1].
        for(Variavel var:parametros)
        {
            p=parametros.indexOf(var);
            addVariavel(nomeProcedure+"["+p+"]", var.classe, 0);
        }


        Resultado rslt=new Resultado(iSaved, i, classe, res);
        cacheResults.put(iSaved, rslt);
        return true;
    }
	/**
	 * Call or property inside an expression. With parentheses, an array read is handed back to
	 * convertVariavel, and known functions, methods of typed objects and Functions declared in the
	 * script are translated; a trailing .member chain is then absorbed. Without parentheses, the
	 * bare name or property (rs.EOF, vbYes, True) is tried against its own handler list.
	 */
	private boolean convertFuncao()
	{
		if (inCache())
		{
			return true;
		}
		String classeFuncao;
		String nomeFuncao;
		int iSaved = i;

		if (!convertIdentificador())
		{
			i = iSaved;
			return false;
		}

		nomeFuncao = res;
		classeFuncao = classe;
		parametros.clear();
		if (convertOpOpenParenteses())
		{
			if (!convertParametros())
			{
				i = iSaved;
				return false;
			}
			if (!convertOpCloseParenteses())
			{
				i = iSaved;
				trataErro("Era esperado o fecha parênteses ao final da declaração de parâmetros.");
				return false;
			}

			// A name typed as an array and called with only Integer arguments is an element read,
			// not a call. Returning false lets convertVariavel take it.
			if (ehVetor(nomeFuncao, classeFuncao))
			{
				i = iSaved;
				return false;
			}

			if (
				 !traduzFuncaoSetFormulario(classeFuncao, nomeFuncao)
			  && !traduzFuncaoMensagemPBar(classeFuncao, nomeFuncao)
			  && !traduzFuncaoMensagemHide(classeFuncao, nomeFuncao)
			  && !traduzFuncaoMsgBox(classeFuncao, nomeFuncao)
			  && !traduzFuncaoGrdIDLista(classeFuncao, nomeFuncao)
			  && !traduzFuncaoBaseExecUsDiferente(classeFuncao, nomeFuncao)
			  && !traduzFuncaoLen(classeFuncao, nomeFuncao)
			  && !traduzFuncaoNullVazio(classeFuncao, nomeFuncao)
			  && !traduzFuncaoNullZero(classeFuncao, nomeFuncao)
			  && !traduzFuncaoExecISQL(classeFuncao, nomeFuncao)
			  && !traduzFuncaoExecRelatorioModal(classeFuncao, nomeFuncao)
			  && !traduzFuncaoSetConexao(classeFuncao, nomeFuncao)
			  && !traduzFuncaoRstFields(classeFuncao, nomeFuncao)
			  && !traduzFuncaoSetLigacao(classeFuncao, nomeFuncao)
			  && !traduzFuncaoAbs(classeFuncao, nomeFuncao)
			  && !traduzFuncaoLCase(classeFuncao, nomeFuncao)
			  && !traduzFuncaoRight(classeFuncao, nomeFuncao)
			  && !traduzFuncaoString(classeFuncao, nomeFuncao)
			  && !traduzFuncaoChoose(classeFuncao, nomeFuncao)
			  && !traduzFuncaoInStr(classeFuncao, nomeFuncao)
			  && !traduzFuncaoIDValido(classeFuncao, nomeFuncao)
			  && !traduzFuncaoLeft(classeFuncao, nomeFuncao)
			  && !traduzFuncaoRst(classeFuncao, nomeFuncao)
			  && !traduzFuncaoFormExecute(classeFuncao, nomeFuncao)
			  && !traduzFuncaoLigacoesOpen(classeFuncao, nomeFuncao)
			  && !traduzFuncaoFormAtivoName(classeFuncao, nomeFuncao)
			  && !traduzFuncaoFormAtivoSetProcessoID(classeFuncao, nomeFuncao)
			  && !traduzFuncaoEditDataHora(classeFuncao, nomeFuncao)
			  && !traduzFuncaoDBLookUp(classeFuncao, nomeFuncao)
			  && !traduzFuncaoSetTabelaDinamica(classeFuncao, nomeFuncao)
			  && !traduzFuncaoSetCampoDinamico(classeFuncao, nomeFuncao)
			  && !traduzFuncaoSetCamposAuto(classeFuncao, nomeFuncao)
			  && !traduzFuncaoPreparaTabela(classeFuncao, nomeFuncao)
			  && !traduzFuncaoDados(classeFuncao, nomeFuncao)
			  && !traduzFuncaoNullStr(classeFuncao, nomeFuncao)
			  && !traduzFuncaoNullUm(classeFuncao, nomeFuncao)
			  && !traduzFuncaoIsNull(classeFuncao, nomeFuncao)
			  && !traduzFuncaoIsEmpty(classeFuncao, nomeFuncao)
			  && !traduzFuncaoNumToVlrSql(classeFuncao, nomeFuncao)
			  && !traduzFuncaoNum2Extenso(classeFuncao, nomeFuncao)
			  && !traduzFuncaoStrToSql(classeFuncao, nomeFuncao)
			  && !traduzFuncaoResolveNomes(classeFuncao, nomeFuncao)
			  && !traduzFuncaoFormate(classeFuncao, nomeFuncao)
			  && !traduzFuncaoSpace(classeFuncao, nomeFuncao)
			  && !traduzFuncaoReplace(classeFuncao, nomeFuncao)
			  && !traduzFuncaoGetPeriodo(classeFuncao, nomeFuncao)
			  && !traduzFuncaoGetCurrentUserID(classeFuncao, nomeFuncao)
			  && !traduzFuncaoGetCurrentUser(classeFuncao, nomeFuncao)
			  && !traduzFuncaoCriaTabelaAuxiliar(classeFuncao, nomeFuncao)
			  && !traduzFuncaoStrComp(classeFuncao, nomeFuncao)
			  && !traduzFuncaoCLng(classeFuncao, nomeFuncao)
			  && !traduzFuncaoCInt(classeFuncao, nomeFuncao)
			  && !traduzFuncaoCStr(classeFuncao, nomeFuncao)
			  && !traduzFuncaoCBool(classeFuncao, nomeFuncao)
			  && !traduzFuncaoCDbl(classeFuncao, nomeFuncao)
			  && !traduzFuncaoCDate(classeFuncao, nomeFuncao)
			  && !traduzFuncaoCreateObject(classeFuncao, nomeFuncao)
			  && !traduzFuncaoObCripEncript(classeFuncao, nomeFuncao)
			  && !traduzFuncaoObCripDescript(classeFuncao, nomeFuncao)
			  && !traduzFuncaoUbound(classeFuncao, nomeFuncao)
			  && !traduzFuncaoGetPage(classeFuncao, nomeFuncao)
			  && !traduzFuncaoGetPages(classeFuncao, nomeFuncao)
			  && !traduzFuncaoGetFile(classeFuncao, nomeFuncao)
			  && !traduzFuncaoOpenAsTextStream(classeFuncao, nomeFuncao)
			  && !traduzFuncaoCreateTextFile(classeFuncao, nomeFuncao)
			  && !traduzFuncaoWriteLine(classeFuncao, nomeFuncao)
			  && !traduzFuncaoWrite(classeFuncao, nomeFuncao)
			  && !traduzFuncaoUCase(classeFuncao, nomeFuncao)
			  && !traduzFuncaoMid(classeFuncao, nomeFuncao)
			  && !traduzFuncaoRTrim(classeFuncao, nomeFuncao)
			  && !traduzFuncaoLTrim(classeFuncao, nomeFuncao)
			  && !traduzFuncaoTrim(classeFuncao, nomeFuncao)
			  && !traduzFuncaoTime(classeFuncao, nomeFuncao)
			  && !traduzFuncaoDate(classeFuncao, nomeFuncao)
			  && !traduzSoNumero(classeFuncao, nomeFuncao)
			  && !traduzSetLocale(classeFuncao, nomeFuncao)
			  && !traduzFuncaoBloqueiaCompilacao(classeFuncao, nomeFuncao)
			  && !traduzFuncaoIsDate(classeFuncao, nomeFuncao)
			  && !traduzFuncaoGetData(classeFuncao, nomeFuncao)
			  && !traduzFuncaoDateAdd(classeFuncao, nomeFuncao)
			  && !traduzFuncaoFolderExists(classeFuncao, nomeFuncao)
			  && !traduzFuncaoDay(classeFuncao, nomeFuncao)
			  && !traduzFuncaoYear(classeFuncao, nomeFuncao)
			  && !traduzFuncaoMonth(classeFuncao, nomeFuncao)
			  && !traduzFuncaoIsNumeric(classeFuncao, nomeFuncao)
			  && !traduzFuncaoIsLong(classeFuncao, nomeFuncao)
			  && !traduzFuncaoSplit(classeFuncao, nomeFuncao)
			  && !traduzFuncaoChr(classeFuncao, nomeFuncao)
			  && !traduzFuncaoExpande(classeFuncao, nomeFuncao)
			  && !traduzFuncaoDeclarada(classeFuncao, nomeFuncao)
				)
			{
				i = iSaved;
				return false;
			}
			// A .member after the closing parenthesis is joined to the call text.
			convertIdentificadorPosFunc();
		}
		else
		{
			// convertParametros succeeds with an empty list when no argument follows, so bare
			// names reach the handlers with zero parameters.
			if (!convertParametros())
			{
				i = iSaved;
				return false;
			}

			// Bare names and properties: Recordset members, constants such as vbYes and True,
			// Connection members and others. The order decides which handler claims a name first.
			if (
				 !traduzFuncaoRstRecordCount(classeFuncao, nomeFuncao)
			  && !traduzFuncaoRstGetRows(classeFuncao, nomeFuncao)
			  && !traduzFuncaoRstFieldsCount(classeFuncao, nomeFuncao)
			  && !traduzFuncaoMsgBox(classeFuncao, nomeFuncao)
			  && !traduzFuncaoMensagemHide(classeFuncao, nomeFuncao)
			  && !traduzFuncaoObCripRetornaDescript(classeFuncao, nomeFuncao)
			  && !traduzFuncaoObCripRetornaCript(classeFuncao, nomeFuncao)
			  && !traduzFuncaoRstEof(classeFuncao, nomeFuncao)
			  && !traduzFuncaoRstState(classeFuncao, nomeFuncao)
			  && !traduzFuncaoAppendChunk(classeFuncao, nomeFuncao)
			  && !traduzFuncaoRstUpdate(classeFuncao, nomeFuncao)
			  && !traduzFuncaoConn(classeFuncao, nomeFuncao)
			  && !traduzFuncaoConnection(classeFuncao, nomeFuncao)
			  && !traduzFuncaoTrue(classeFuncao, nomeFuncao)
			  && !traduzFuncaoTime(classeFuncao, nomeFuncao)
			  && !traduzFuncaoFalse(classeFuncao, nomeFuncao)
			  && !traduzFuncaoVBExclamation(classeFuncao, nomeFuncao)
			  && !traduzFuncaoVBInformation(classeFuncao, nomeFuncao)
			  && !traduzFuncaoVBCritical(classeFuncao, nomeFuncao)
			  && !traduzFuncaoVBOkOnly(classeFuncao, nomeFuncao)
			  && !traduzFuncaoVBYes(classeFuncao, nomeFuncao)
			  && !traduzFuncaoVBDefaultButton1(classeFuncao, nomeFuncao)
			  && !traduzFuncaoVBDefaultButton2(classeFuncao, nomeFuncao)
			  && !traduzFuncaoVBNo(classeFuncao, nomeFuncao)
			  && !traduzFuncaoVBYesNo(classeFuncao, nomeFuncao)
			  && !traduzFuncaoVBQuestion(classeFuncao, nomeFuncao)
			  && !traduzFuncaoVBCancel(classeFuncao, nomeFuncao)
			  && !traduzFuncaoVBOkCancel(classeFuncao, nomeFuncao)
			  && !traduzFuncaoNull(classeFuncao, nomeFuncao)
			  && !traduzFuncaoNum2Extenso(classeFuncao, nomeFuncao)
			  && !traduzFuncaoConnectionState(classeFuncao, nomeFuncao)
			  && !traduzFuncaoFormExecute(classeFuncao, nomeFuncao)
			  && !traduzFuncaoLigacoesOpen(classeFuncao, nomeFuncao)
			  && !traduzFuncaoExecRelatorioModal(classeFuncao, nomeFuncao)
			  && !traduzFuncaoFormAtivoName(classeFuncao, nomeFuncao)
			  && !traduzFuncaoFormAtivoSetProcessoID(classeFuncao, nomeFuncao)
			  && !traduzFuncaoFormAtivoShow(classeFuncao, nomeFuncao)
			  && !traduzFuncaoFormSetFocus(classeFuncao, nomeFuncao)
			  && !traduzFuncaoGetFormAtivo(classeFuncao, nomeFuncao)
			  && !traduzFuncaoCommonDialog(classeFuncao, nomeFuncao)
			  && !traduzFuncaoCDSaveBox(classeFuncao, nomeFuncao)
			  && !traduzFuncaoFormsFiltrosCpoFiltro(classeFuncao, nomeFuncao)
			  && !traduzFuncaoDate(classeFuncao, nomeFuncao)
			  && !traduzFuncaoDados(classeFuncao, nomeFuncao)
			  && !traduzFuncaoGetPage(classeFuncao, nomeFuncao)
			  && !traduzFuncaoGetPages(classeFuncao, nomeFuncao)
			  && !traduzFuncaoGetCurrentUserID(classeFuncao, nomeFuncao)
			  && !traduzFuncaoGetCurrentUser(classeFuncao, nomeFuncao)
			  && !traduzFuncaoFileSize(classeFuncao, nomeFuncao)
			  && !traduzFuncaoFileName(classeFuncao, nomeFuncao)
			  && !traduzFuncaoFileClose(classeFuncao, nomeFuncao)
			  && !traduzFuncaoAtEndOfStream(classeFuncao, nomeFuncao)
			  && !traduzFuncaoReadLine(classeFuncao, nomeFuncao)
			  && !traduzFuncaoAbsolutePosition(classeFuncao, nomeFuncao)
			  && !traduzFuncaoCreateTextFile(classeFuncao, nomeFuncao)
			  && !traduzFuncaoWrite(classeFuncao, nomeFuncao)
			  && !traduzFuncaoStrToSql(classeFuncao, nomeFuncao)
			  && !traduzFuncaoSetTabelaDinamica(classeFuncao, nomeFuncao)
			  && !traduzFuncaoSetCampoDinamico(classeFuncao, nomeFuncao)
			  && !traduzFuncaoSetCamposAuto(classeFuncao, nomeFuncao)
			  && !traduzFuncaoFormChartExecute(classeFuncao, nomeFuncao)
			  && !traduzFuncaoResolveNomes(classeFuncao, nomeFuncao)
			  && !traduzFuncaoGetECFID(classeFuncao, nomeFuncao)
			  && !traduzFuncaoDeclarada(classeFuncao, nomeFuncao)
				)
			{
				i = iSaved;
				return false;
			}
		}
		Resultado rslt = new Resultado(iSaved, i, classe, res);
		cacheResults.put(iSaved, rslt);
		return true;
	}

	/**
	 * Verifica se <code>nome</code> é um vetor acessado por índices inteiros.
	 * @param nome
	 * @param tipo
	 * @return Indicador se é vetor.
	 */
	private boolean ehVetor(String nome, String tipo)
	{
		// tipo is the class that convertIdentificador built, which is never null there. Example: a
		// typed java.lang.Integer[] and read as a(2) with an Integer argument gives true; no
		// arguments also give true.
		if (
				!tipo.contains("[]"))
		{
			return false;
		}

		Iterator itPars = parametros.iterator();
		Variavel var;
		while (itPars.hasNext())
		{
			var = (Variavel)itPars.next();
			if (var.classe.compareToIgnoreCase(Integer.class.getName()) != 0)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Verifica se o parâmetro está de acordo com o tipo passado.
	 * Se o tipo do parâmetro não for conhecido, ele passa a ter
	 * o tipo passado.
	 * @param par
	 * @param tipo
	 * @param nomeFuncao
	 * @param avisarErro
	 * @param numParametro
	 * @return Indicador de parâmetro correto.
	 */
	private boolean confereParametro(Variavel par, String tipo, String nomeFuncao, boolean avisarErro, int numParametro)
	{
		// The class "null" marks an argument written as Nothing or Null, or left empty, and the ==
		// tests compare against that same literal. Such an argument takes the required type, as an
		// untyped one does. The declared variable of that name is retyped too, so its placeholder
		// resolves. Example: an untyped x passed where a String is required makes x a
		// java.lang.String.
		if ( (par.classe == "null" || par.classe == null) && tipo != null)
		{
			par.classe = tipo;
			Variavel var = getVariavel(par.nome);
			if (var != null)
			{
				var.classe = tipo;
			}
		}
		else if (par.classe != "null" && par.classe != null && tipo != null)
		{
			// A known class that differs fails, with an error message when avisarErro is set; an
			// equal class passes.
			if (!tipo.equals(par.classe))
			{
				if (avisarErro)
				{
					trataErro(new StringBuilder("O método '")
						.append(nomeFuncao).append("' exige o tipo '")
						.append(tipo).append("' para o parâmetro ")
						.append(numParametro).append(" mas a expressão é do tipo '")
						.append(par.classe).append("'.").toString());
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * Calls to Functions written in the script. A known method name gives "name(args)" with its
	 * class. For an unknown or untyped method name, the converter scans forward from the call for
	 * Function with that name and converts the declaration to learn its types, then returns to the
	 * call.
	 */
	private boolean traduzFuncaoDeclarada(String classeFuncao, String nomeFuncao)
	{
		if (inCache())
		{
			return true;
		}

		Variavel var = getVariavel(nomeFuncao);
		if (var == null || var.classe == null)
		{
			if (var == null || var.isMetodo())
			{
				int iSaved = i;
				// Procura no script a declaração da função chamada:
				Vector<Variavel> auxParametros = (Vector)parametros.clone();
				while (i < textoVBScript.length())
				{
					int j = i;
					convertRwPrivate();
					convertRwPublic();
					j = i;
					if (convertRwFunction())
					{
						convertIdentificador();
						String identificador = this.res;
						// For an unknown name, convertIdentificador makes the class equal to the
						// name itself, so classeFuncao is the name to look for.
						if (identificador.compareToIgnoreCase(classeFuncao) == 0)
						{
							i = j;
							// Back to just before Function so the full declaration is converted.
							// The call's arguments in parametros type its formal parameters, and
							// the declaration text itself is not kept here.
							if (convertDeclareFunction())
							{
								String textoParametros = "";
								Iterator<Variavel> iter = auxParametros.listIterator();

								while (iter.hasNext())
								{
									textoParametros += iter.next().nome;
									if (iter.hasNext())
									{
										textoParametros += ", ";
									}
								}
								// res becomes name(args), built from the copied argument names,
								// and classe takes the class the declaration just registered.
								this.res = new StringBuilder(String.valueOf(identificador)).append("(")
									.append(textoParametros).append(")").toString();

								var = getVariavel(identificador);
								i = iSaved;
								this.classe = var.classe;
								return true;
							}
							else
							{
								trataErro("Esperado uma declaração de função");
								break;
							}
						}
						else
						{
							nexTag();
						}
					}
					else
					{
						nexTag();
					}
				}
				i = iSaved;
			}
			return false;
		}

		// A known name that is not a method is a variable, not a call.
		if (!var.isMetodo())
		{
			return false;
		}

		String textoParametros = "";
		Iterator<Variavel> iter = parametros.listIterator();
		while (iter.hasNext())
		{
			textoParametros += iter.next().nome;
			if (iter.hasNext())
			{
				textoParametros += ", ";
			}
		}
		this.res = new StringBuilder(String.valueOf(nomeFuncao)).append("(")
			.append(textoParametros).append(")").toString();
		classe = var.classe;
		return true;
	}

	/**
	 * Traduz a chamada de uma procedure (sub) declarada no script.
	 *
	 * @param classeProcedure
	 * @param nomeProcedure
	 * @return Indicador de procedure traduzida.
	 */
	private boolean traduzProcedureDeclarada(String classeProcedure, String nomeProcedure)
	{
		if (inCache())
		{
			return true;
		}

		// Scans from the call to the end of the text for Sub followed by the name, so only Subs
		// written after the call are found. On a match the cursor returns to the call, res becomes
		// name(args) and classe null.
		int iSaved = i;
		nexTag();
		// The keyword Exit is an rw token; only the end of the text gives tipo exit.
		while (!tag.is("exit"))
		{
			if (tag.is("rw", "sub"))
			{
				int j = i;
				nexTag();
				if (tag.is("id", classeProcedure))
				{
					i = iSaved;
					res = "";
					for (Variavel var : parametros)
					{
						res += var.nome + ", ";
					}
					if (this.res.length() > 0)
					{
						// The trailing ", " left by the loop is cut with UtilString.left(..., -2).
						this.res = UtilString.left(this.res, -2);
					}
					res = new StringBuilder(String.valueOf(classeProcedure)).append("(")
						.append(this.res).append(")").toString();
					classe = null; // uma procedure não tem tipo

					return true;
				}
				else
				{
					i = j;
				}
			}
			nexTag();
		}

		i = iSaved;
		return false;
	}
	/**
	 * Converte funções oriundas de Filtro.
	 * @param classeFuncao
	 * @param nomeFuncao
	 * @return Indicador de função traduzida.
	 */
	private boolean traduzFuncaoFormsFiltrosCpoFiltro(String classeFuncao, String nomeFuncao)
	{
		if (classeFuncao == null)
		{
			return false;
		}
		// Matches a Filtro's CpoFiltro, with or without .Text, or a user combo's CpoFiltro, and
		// reads its condition string.
		if (classeFuncao.compareToIgnoreCase(Filtro.class.getName() + ".CpoFiltro.Text") == 0
			|| classeFuncao.compareToIgnoreCase(Filtro.class.getName() + ".CpoFiltro") == 0
			|| classeFuncao.compareToIgnoreCase(CampoCombo.class.getName() + "<<:Usuario:>>" + ".CpoFiltro") == 0)
		{
			res = nomeFuncao + ".getCondicao()";
			classe = String.class.getName();
			return true;
		}
		return false;
	}

	/**
	 * Methods of widget and form objects. A gate first rejects classes that are not one of the
	 * listed Execute paths, a Cadastro or a Filtro. Most Execute forms treat the first argument as
	 * the output variable, so forwarding loops start at index 1: combo.Execute(x, "a") becomes "(x
	 * = Old.ExecuteCombo(combo, "a"))".
	 */
	private boolean traduzFuncaoFormExecute(String classeFuncao, String nomeFuncao)
	{
	  if (classeFuncao == null)
	      return false;
	  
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

	  // The Old import is added as soon as the gate passes, even if no branch below matches.
	  obtemImports("com.quadelor.jbusiness.Old");

	  if (classeFuncao.compareToIgnoreCase(Filtro.class.getName() +".ExecLigacao") == 0)
	  {
	    StringBuffer strParametros = new StringBuffer();
	    for(int i = 1; i < parametros.size(); i++) {
	      Variavel param = parametros.get(i);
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
	    // A scheduler call needs exactly three arguments; the first one is not forwarded.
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
	    if (this.parametros.size() < 4 || this.parametros.size() > 5) {
	        trataErro("O método '"+ nomeFuncao +"' deve ter 4 ou 5 parâmetros. ");
	        return false;
	    }

	    StringBuffer strParametros = new StringBuffer();
	    for(int i = 1; i < this.parametros.size(); i++) {
	      Variavel param = this.parametros.get(i);
	      strParametros.append(", " + param.nome);
	    }

	    // A radio output variable is retyped to Integer[] unless it already has that class.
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
		  // Cadastro members are chosen by the last segment of the class path: execute, Carregado,
		  // Modificado, SetModificado, Name, GrdLista or GetSet. Any other member falls through to
		  // the checks below.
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
			  // Property access. A following "=" makes it a setter that takes the converted
			  // expression; otherwise the peeked token is given back and the getter is emitted.
			  // frm.Carregado = True becomes "Old.formCadastroSetCarregado(frm, true)".
			  int iSavad = this.i;
			  nexTag();
			  if (this.tag.is("op", "="))
			  {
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
	      Variavel param = this.parametros.get(i);
	      strParametros.append(", " + param.nome);
	    }

	    // An output variable already typed String receives the combo result through Old.valueOf.
	    // Any other output variable is retyped to Integer and assigned directly.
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
	    // The user combo ignores the arguments and emits a fixed call that builds a Usuario_ID
	    // condition string.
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
	      Variavel param = this.parametros.get(i);
	      strParametros.append(", " + param.nome);
	    }

	    // The output variable's class picks the form: a String is assigned directly, an Integer
	    // goes through Integer.parseInt, and anything else is assigned directly and retyped to
	    // String.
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
	      Variavel param = this.parametros.get(i);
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
	      Variavel param = this.parametros.get(i);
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
	      Variavel param = this.parametros.get(i);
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
	      Variavel param = this.parametros.get(i);
	      strParametros.append(", " + param.nome);
	    }

	    this.res = "Old.ExecuteSelecionaCampos("+ nomeFuncao + strParametros +")";
	    this.classe = String.class.getName();

	    return true;
	  }
	  else
	  if (classeFuncao.compareToIgnoreCase(EditLogin.class.getName() +".execute") == 0)
	  {
	    // Login Execute needs exactly four arguments; with any other count the call is left for
	    // other handlers, without an error.
	    if (this.parametros.size() != 4)
	        return false;

	    StringBuffer strParametros = new StringBuffer();
	    for(int i = 1; i < this.parametros.size(); i++) {
	      Variavel param = this.parametros.get(i);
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
	      Variavel param = this.parametros.get(i);
	      strParametros.append(", " + param.nome);
	    }

	    this.res = "Old.ExecuteChart("+ nomeFuncao + strParametros +")";
	    this.classe = String.class.getName();

	    return true;
	  }

	  return false;
	}

	/**
	 * ExecISQL(conn, sql[, rs, ...]): argument 1 must be a Connection, argument 2 a String, and
	 * argument 3 a ResultSet that receives the result. Two to seven arguments are allowed, but
	 * only the first three are forwarded.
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
	    param = this.parametros.get(0);
	    // The script name "conn" maps to the JDBC connection of the system connection, and the
	    // import is added so the generated code compiles.
	    if (param.nome.compareToIgnoreCase("conn") == 0) {
	      param.nome = "SysConexao.getSysConexao().getConnection()";
	      obtemImports("com.quadelor.jbusiness.sys.SysConexao");
	    }

	    // Arguments are typed before the count check below, so a rejected call still types them.
	    confereParametro(param, Connection.class.getName(), nomeFuncao, true, 1);

	    auxParametros = auxParametros + param.nome;
	  }

	  if (this.parametros.size() >= 2)
	  {
	    param = this.parametros.get(1);

	    confereParametro(param, String.class.getName(), nomeFuncao, true, 2);

	    auxParametros = auxParametros + ", " + param.nome;
	  }

	  if (this.parametros.size() >= 3) // Seta o resultado
	  {
	    param = this.parametros.get(2);

	    confereParametro(param, ResultSet.class.getName(), nomeFuncao, true, 3);

	    auxParametros = auxParametros + ", " + param.nome;

	    retornaObjeto = true;
	  }

	  if (this.parametros.size() < 2 || this.parametros.size() > 7) {
	    trataErro("O método 'ExecISQL' deve ter 2 a 7 parâmetros. (foram passados " + this.parametros.size() + " parâmetros)");

	    return false;
	  }

	  if (retornaObjeto)
	  {
	    // With a result set, the call is assigned to it, unless the argument was written as
	    // Nothing or Null.
	    if (!this.parametros.get(2).nome.equals("null"))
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
	 * Forwards every argument. The loop builds ", a, b" and substring(1) removes the first comma,
	 * leaving " a, b".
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

	  // res still holds the argument text from convertParametros. res, after an attempt to read a
	  // string constant that follows, is appended to it.
	  String res1 = this.res;

	  convertConstanteString();

	  this.res = "formChart.Execute(" + res1 + (this.res) + ")";
	  this.classe = null;

	  obtemImports("com.quadelor.jbusiness.gui.formChart.*");

	  return true;
	}
	
	/**
	 * ExecRelatorioModal needs exactly six arguments, typed String, Integer, Integer, String,
	 * String, String.
	 */
	private boolean traduzFuncaoExecRelatorioModal(String classeFuncao, String nomeFuncao){
		
		if (classeFuncao==null) return(false);
		
		if (classeFuncao.compareToIgnoreCase("Funcoes.ExecRelatorioModal")!= 0 ){
			return(false);
		}else{
		    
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

	/**
	 * IDValido forwards every argument, joined as in traduzFuncaoBaseExecUsDiferente, and is typed
	 * String.
	 */
	private boolean traduzFuncaoIDValido (String classeFuncao, String nomeFuncao){		
				
		if (classeFuncao==null) return(false);
		
		if (classeFuncao.compareToIgnoreCase("Funcoes.IDValido")!= 0 ){
			return(false);
			
		}else{

			StringBuffer strParametros=new StringBuffer();
			for (Variavel param : parametros) {
				strParametros.append(", " + param.nome);
			}
			strParametros = new StringBuffer(strParametros.substring(1, strParametros.length()));

			res = "Old.IDValido(" + strParametros + ")";
			classe = String.class.getName();
			obtemImports("com.quadelor.jbusiness.Old");			
			return (true);
		}

	}
	

	/**
	 * SetConexao needs exactly five arguments, a Connection and four Strings. The emitted call
	 * adds a sixth argument, null.
	 */
	private boolean traduzFuncaoSetConexao(String classeFuncao, String nomeFuncao){
		
		if (classeFuncao==null) return(false);
		if (classeFuncao.compareToIgnoreCase("base.setconexao")!= 0 ){
			return(false);
		}else{
		    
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

	/**
	 * Field name from the last rst.Fields(x), kept so that a following .AppendChunk can name the
	 * field.
	 */
	private String rstFieldParam="";
	/**
	 * rst.Fields(x) reads the field as a String: rst.getString(x).
	 */
	private boolean traduzFuncaoRstFields(String classeFuncao, String nomeFuncao){		
		
		if (classeFuncao==null) return(false);		

		if (classeFuncao.compareToIgnoreCase("java.sql.ResultSet.Fields")!= 0 ){
			return(false);
		}else{

			if (parametros.size()!= 1){
				trataErro("Número de parametros diferente de 1 na funçao 'Rst.Fields'");
				return(false);
			}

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
			res = nomeFuncao + ".updateRow()";
			classe = null;
			return(true);
		}
	}
	

	/**
	 * Set by the AppendChunk handler and consumed by convertIdentificadorPosFunc, which builds the
	 * Old.AppendChunk call.
	 */
	private boolean appendChunk = false;
	/**
	 * Only records that AppendChunk was seen; res keeps the argument text for the caller.
	 */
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
	

	/**
	 * SetLigacao(out, a, b, c) needs exactly four arguments. The first receives the result and is
	 * retyped to the class of the second; the last two must be Strings.
	 */
	private boolean traduzFuncaoSetLigacao(String classeFuncao, String nomeFuncao){		
		
		if (classeFuncao==null) return(false);		

		if (classeFuncao.compareToIgnoreCase("Funcoes.SetLigacao")!= 0 ){
			return(false);
		}else{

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
	

	/**
	 * CreateObject's ProgID string only decides the class of the value, which is null in Java.
	 * ADODB.Recordset gives java.sql.ResultSet, ADODB.Connection gives java.sql.Connection, and
	 * two more give Old classes. So Set rs = CreateObject("ADODB.Recordset") types rs, and later
	 * rs.MoveNext matches the Recordset handlers.
	 */
	private boolean traduzFuncaoCreateObject(String classeFuncao, String nomeFuncao){
		
		if (classeFuncao==null) return(false);
		if (classeFuncao.compareToIgnoreCase("createobject")!= 0 )
		{ return(false);
		}else{		    			
			if (parametros.size()!= 1){
				trataErro("Falta parâmetro na função 'CreateObject'");
				return(false);			
			}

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

	/**
	 * GrdIDLista forwards only its first argument.
	 */
	private boolean traduzFuncaoGrdIDLista(String classeFuncao, String nomeFuncao){
		
		if (classeFuncao==null) return(false);
		
		if (classeFuncao.compareToIgnoreCase("Base.GrdIDLista")!= 0 ){
				return(false);
		}else{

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

	/**
	 * Members of a Connection-typed object, chosen by the last segment of the path: Provider,
	 * Execute and Open.
	 */
	private boolean traduzFuncaoConnection(String classeFuncao, String nomeFuncao){
		
			if (classeFuncao==null) return(false);		

			int iSaved;
			
			if (classeFuncao.indexOf(Connection.class.getName())<0)	
				//Não é uma chamada de função para um objeto da classe Connection
				return(false);		
			
			String[] metodo = classeFuncao.split("\\.");					
			String funcao = metodo[metodo.length-1];
			
			// Provider: a following "=" makes it a setter that takes the converted expression;
			// otherwise the peeked token is given back and the getter is emitted, typed String.
			if (funcao.compareToIgnoreCase("Provider")==0){	

				//É necessário olhar para o próximo token para saber se
				//é um SET			
				iSaved=i;
				nexTag();

				if (tag.is("op","=")){
					//Tratar como SET.
					String res1 = "Old.connectionSetProvider(" + nomeFuncao + ", ";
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

			// Execute and Open take the expression that follows the member; classe stays as that
			// expression left it.
			if (funcao.compareToIgnoreCase("Execute")==0){	
				
				String res1 = "Old.connectionExecuteSQL(" + nomeFuncao + ", ";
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
		

	/**
	 * The class path Old.Cripto.Encript arises when a variable created by
	 * CreateObject("CriptoSerMQ.Cripto") is followed by .Encript. Exactly one argument is
	 * required.
	 */
	private boolean traduzFuncaoObCripEncript(String classeFuncao, String nomeFuncao){
		
		if (classeFuncao==null) return(false);		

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

	/**
	 * GetPages and GetPage take no arguments, and both become the report expression
	 * $V{PAGE_NUMBER}, typed Integer. There is no null check here, so classeFuncao must be
	 * non-null.
	 */
	private boolean traduzFuncaoGetPages(String classeFuncao, String nomeFuncao){
		
		if (classeFuncao.compareToIgnoreCase("getpages")!= 0 ){
				return(false);
		}

		if (parametros.size()!= 0){
			return(false);
		}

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

	/**
	 * fso.GetFile(path) becomes new java.io.File(path), so later .Size, .Name and
	 * .OpenAsTextStream match the java.io.File handlers.
	 */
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
		


	/**
	 * Two arguments are required, but only the object name is forwarded.
	 */
	private boolean traduzFuncaoOpenAsTextStream(String classeFuncao, String nomeFuncao){

		if (classeFuncao==null) return(false);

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
		

	/**
	 * Creates a text file from one or two arguments. The result is typed Old.IO.TextFile, which
	 * the text-file handlers match ignoring case.
	 */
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
		

	/**
	 * The class path is compared as Old.io.TextFile ignoring case, so it matches the
	 * Old.IO.TextFile class set by the creating calls.
	 */
	private boolean traduzFuncaoAtEndOfStream(String classeFuncao, String nomeFuncao){

		if (classeFuncao==null) return(false);		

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
		

	/**
	 * File.Size becomes length(), typed Integer.
	 */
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
		

	/**
	 * UCase(s) becomes s.toUpperCase().
	 */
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
			res = par.nome + ".toUpperCase()";
			classe = String.class.getName();
			return(true);
		}
	}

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

		// The emitted text is a quoted string that holds a real tab character, not a \t escape.
		if (par1.nome.compareTo("9") == 0) {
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

		// The first and last characters of each argument, the quotes of a literal, are cut, and
		// the list is split now, during conversion, to decide the result type. split("1,2,3", ",")
		// is all digits and becomes UtilString.splitInt(...) typed Integer[]; split("a,b", ",")
		// becomes "a,b".split(",") typed String[]. The separator is used here as a regex.
		String vetor = par1.nome.substring(1, par1.nome.length() - 1);
		String separador = par2.nome.substring(1, par2.nome.length() - 1);

		// Verifica se sera um vetor de string ou de inteiros
		String[] auxStr = vetor.split(separador);

		// Validacao dos valores
		boolean saoInteiros = true;
		for (String aux : auxStr) {
			if (!aux.matches("[0-9]+")) {
				saoInteiros = false;
				break;
			}
		}

		// Monta resultado
		if (saoInteiros) {
			res = "UtilString.splitInt(" + par1.nome + ", " + par2.nome + ")";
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

		// Only the first argument is read; the count is not checked.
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

		// LigacoesOpen(args) becomes Old.LigacoesOpen(obj, args) and needs at least one argument.
		if (parametros.size() > 0) {
			for (int i = 0; i < parametros.size(); i++) {
				strParametros.append(parametros.get(i).nome);
				if (i < parametros.size() - 1)
					strParametros.append(", ");
			}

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

		// Time with arguments is not handled here; with no arguments it becomes the current date
		// object.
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
		if (classeFuncao
				.compareToIgnoreCase(Connection.class.getName() + ".State") != 0)
			return false;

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

		// The value is quoted marker text even though classe says Integer. traduzFuncaoMsgBox
		// splits sums of such markers into separate arguments.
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
		// A bare conn becomes Conn, typed java.sql.Connection.
		if (classeFuncao.compareToIgnoreCase("conn") != 0)
			return false;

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
		// conn.Execute sql as a statement becomes Old.executaSQL(sql); the connection itself is
		// not passed.
		if (classeProcedure.compareToIgnoreCase("conn.execute") != 0)
			return false;

		// Verifica os parametros
		if (parametros.size() != 1){
			trataErro("A funcao 'conn.Execute' deve ter 1 parâmetro");
			return false;
		}

		res = "Old.executaSQL(" + parametros.get(0).nome + ")";
		classe = null;

		// Registra import
		obtemImports("com.quadelor.jbusiness.Old");
		
		return true;
	}

	/**
	 * Execute called as a statement on widget and form objects. Unlike traduzFuncaoFormExecute, no
	 * argument is treated as an output variable, and argument classes are checked or adopted
	 * through confereParametro.
	 */
	private boolean traduzProcedureFormExecute(String classeProcedure, String nomeProcedure)
	{
		if (classeProcedure==null)
			return false;

		if (classeProcedure.compareToIgnoreCase(CampoCombo.class.getName()+".execute") != 0 &&
			classeProcedure.compareToIgnoreCase(Cadastro.class.getName()+".execute") != 0 &&
			classeProcedure.compareToIgnoreCase(EditText.class.getName()+".execute") != 0 &&
			classeProcedure.compareToIgnoreCase(Filtro.class.getName()+".execute") != 0 &&
			classeProcedure.compareToIgnoreCase("FormularioCheckBox.execute") != 0 &&
			classeProcedure.compareToIgnoreCase("FormularioSelecionaCampos.execute") != 0)
			return false;

		if (classeProcedure.compareToIgnoreCase(CampoCombo.class.getName()+".execute")==0)
		{
			Variavel param0=null;
			Variavel param1=null;
			Variavel param2=null;
			Variavel param3=null;
			Variavel param4=null;
			Variavel param5=null;
			Variavel param6=null;
			if (parametros.size()>=1)
			{
				param0 = parametros.get(0);
				confereParametro(param0,String.class.getName(), classeProcedure, true, 1);
			}
			if (parametros.size()>=2)
			{
				param1 = parametros.get(1);
				confereParametro(param1,String.class.getName(), classeProcedure, true, 2);
			}
			if (parametros.size()>=3)
			{
				param2 = parametros.get(2);
				confereParametro(param2,String.class.getName(), classeProcedure, true, 3);
			}
			if (parametros.size()>=4)
			{
				param3 = parametros.get(3);
				confereParametro(param3,String.class.getName(), classeProcedure, true, 4);
			}
			if (parametros.size()>=5)
			{
				param4 = parametros.get(4);
				confereParametro(param4,String.class.getName(), classeProcedure, true, 5);
			}
			if (parametros.size()>=6)
			{
				param5 = parametros.get(5);
				confereParametro(param5,String.class.getName(), classeProcedure, true, 6);
			}
			if (parametros.size()>=7)
			{
				param6 = parametros.get(6);
				confereParametro(param6,String.class.getName(), classeProcedure, true, 7);
			}
			
			// A combo takes four to seven String arguments, all forwarded after the object.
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
			if (!(this.parametros.size()>=0 && this.parametros.size()<=2))
			{
				trataErro("O método '"+classeProcedure+"' deve ter no máximo 2 parâmetros.");
				return false;
			}

			StringBuffer strParametros = new StringBuffer();

			// Sem parâmetros já lidos: consome a lista de argumentos restante da instrução
			if (parametros.size()==0)
			{
				// Each comma without a value adds null, and each expression adds its text; the
				// final ", " is cut. frm.Execute , x gives Old.ExecuteCadastro(frm, null, x), and
				// frm.Execute alone gives Old.ExecuteCadastro(frm).
				strParametros.append(", ");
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
				strParametros = new StringBuffer(strParametros.substring(0, strParametros.length()-2));				
			}
			else
			{
				if (parametros.size()>=1)
				{
					Variavel par = null;
					if (parametros.size()>=1)
					{
						par = parametros.get(0);
						confereParametro(par,String.class.getName(), classeProcedure, true, 1);
					}
					strParametros.append(", "+par.nome);
				}
	
				if (parametros.size()==2)
				{
					Variavel par = null;
					if (parametros.size()>=1)
					{
						par = parametros.get(1);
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

		// EditText Execute: with two to five arguments, at most four are forwarded after the
		// object.
		if (classeProcedure.compareToIgnoreCase(EditText.class.getName()+".execute")==0 && parametros.size()>=1)
		{
			Variavel param0=null;
			Variavel param1=null;
			Variavel param2=null;
			Variavel param3=null;
			Variavel param4=null;
			if (parametros.size()>=1)
			{
				param0 = parametros.get(0);
				confereParametro(param0,String.class.getName(), classeProcedure, true, 1);
			}
			if (parametros.size()>=2)
			{
				param1 = parametros.get(1);
				confereParametro(param1,String.class.getName(), classeProcedure, true, 2);
			}
			if (parametros.size()>=3)
			{
				param2 = parametros.get(2);
				confereParametro(param2,String.class.getName(), classeProcedure, true, 3);
			}
			if (parametros.size()>=4)
			{
				param3 = parametros.get(3);
				confereParametro(param3,String.class.getName(), classeProcedure, true, 4);
			}
			if (parametros.size()>=5)
			{
				param4 = parametros.get(4);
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
		
		// Grid Execute: the first argument must be a ResultSet and the next two Strings. Up to six
		// arguments are forwarded.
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
				Variavel par = parametros.get(0);
				confereParametro(par,ResultSet.class.getName(), classeProcedure, true, 1);
				strParametros.append(", "+par.nome);
			}

			if (parametros.size()>=2)
			{
				Variavel par = parametros.get(1);
				confereParametro(par,String.class.getName(), classeProcedure, true, 2);
				strParametros.append(", "+par.nome);
			}

			if (parametros.size()>=3)
			{
				Variavel par = parametros.get(2);
				confereParametro(par,String.class.getName(), classeProcedure, true, 3);
				strParametros.append(", "+par.nome);
			}

			if (parametros.size()>=4)
			{
				Variavel par = parametros.get(3);
				strParametros.append(", "+par.nome);
			}

			if (parametros.size()>=5)
			{
				Variavel par = parametros.get(4);
				strParametros.append(", "+par.nome);
			}

			if (parametros.size()>=6)
			{
				Variavel par = parametros.get(5);
				strParametros.append(", "+par.nome);
			}
			
			res = "Old.ExecuteGridNavegacao("+nomeProcedure+strParametros+")";
			this.classe = null;
			obtemImports("com.quadelor.jbusiness.Old");
			return true;
		}

		// Check-box Execute needs at least five arguments: four Strings and a Boolean.
		if (classeProcedure.compareToIgnoreCase("FormularioCheckBox.execute")==0 && this.parametros.size()>=5)
		{
			Variavel param0=null;
			Variavel param1=null;
			Variavel param2=null;
			Variavel param3=null;
			Variavel param4=null;
			
			if (parametros.size()>=1)
			{
				param0 = parametros.get(0);
				confereParametro(param0,String.class.getName(), classeProcedure, true, 1);
			}
			if (parametros.size()>=2)
			{
				param1 = parametros.get(1);
				confereParametro(param1,String.class.getName(), classeProcedure, true, 2);
			}
			if (parametros.size()>=3)
			{
				param2 = parametros.get(2);
				confereParametro(param2,String.class.getName(), classeProcedure, true, 3);
			}
			if (parametros.size()>=4)
			{
				param3 = parametros.get(3);
				confereParametro(param3,String.class.getName(), classeProcedure, true, 4);
			}
			if (parametros.size()>=5)
			{
				param4 = parametros.get(4);
				confereParametro(param4,Boolean.class.getName(), classeProcedure, true, 5);
			}

			res = "Old.FormularioCheckBoxExecute("+nomeProcedure+", "+param0.nome+", "+param1.nome+", "+param2.nome+", "+param3.nome+", "+param4.nome+")";
			this.classe = null;
			obtemImports("com.quadelor.jbusiness.Old");
			return true;
		}

		// Field-selection Execute: the eleven argument slots are typed String, Integer, Integer,
		// Boolean, Boolean, String, String, Boolean, String, String, String, and all eleven are
		// written into the call.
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
				param0 = parametros.get(0);
				confereParametro(param0,String.class.getName(), classeProcedure, true, 1);
			}
			if (parametros.size()>=2)
			{
				param1 = parametros.get(1);
				confereParametro(param1,Integer.class.getName(), classeProcedure, true, 2);
			}
			if (parametros.size()>=3)
			{
				param2 = parametros.get(2);
				confereParametro(param2,Integer.class.getName(), classeProcedure, true, 3);
			}
			if (parametros.size()>=4)
			{
				param3 = parametros.get(3);
				confereParametro(param3,Boolean.class.getName(), classeProcedure, true, 4);
			}
			if (parametros.size()>=5)
			{
				param4 = parametros.get(4);
				confereParametro(param4,Boolean.class.getName(), classeProcedure, true, 5);
			}
			if (parametros.size()>=6)
			{
				param5 = parametros.get(5);
				confereParametro(param5,String.class.getName(), classeProcedure, true, 6);
			}
			if (parametros.size()>=7)
			{
				param6 = parametros.get(6);
				confereParametro(param6,String.class.getName(), classeProcedure, true, 7);
			}
			if (parametros.size()>=8)
			{
				param7 = parametros.get(7);
				confereParametro(param7,Boolean.class.getName(), classeProcedure, true, 8);
			}
			if (parametros.size()>=9)
			{
				param8 = parametros.get(8);
				confereParametro(param8,String.class.getName(), classeProcedure, true, 9);
			}
			if (parametros.size()>=10)
			{
				param9 = parametros.get(9);
				confereParametro(param9,String.class.getName(), classeProcedure, true, 10);
			}
			if (parametros.size()>=11)
			{
				param10 = parametros.get(10);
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
	 * UtilsChart.Execute needs two arguments, both forwarded.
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

	private boolean traduzProcedureMoveFirst(String classeFuncao, String nomeFuncao)
	{
		if (classeFuncao==null)
			return false;

		// The lowercase s in Resultset does not matter, since the comparison ignores case against
		// the java.sql.ResultSet class of the object.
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
		
		// AbsolutePosition becomes getRow(), typed Integer.
		res = nomeFuncao+".getRow()";
		this.classe = Integer.class.getName();
		return true;
	}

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
		
		// TarefaCancelada becomes the marker text <<TarefaCancelada>>.
		res = "<<TarefaCancelada>>";
		this.classe = null;
		return true;
	}
	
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
		
		// The generated call passes the name param, the field that the Map-taking execute
		// declares.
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
		
		// F9 refreshes with param; F9Ctrl, below, uses this.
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
		
		res = "Old.refreshFormAtivo(this)";
		this.classe = null;
		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}

	private boolean traduzProcedureCancelaImpressao(String classeFuncao, String nomeFuncao)
	{
		if (classeFuncao.compareToIgnoreCase("relatorio.CancelarImpressao")!=0)
			return false;
		
		// CancelarImpressao becomes a bare return, which ends the generated method.
		res = "return";
		this.classe = null;
		return true;
	}
	
	
	private boolean traduzProcedureExecRelatorio(String classeFuncao, String nomeFuncao)
	{
		if (classeFuncao.compareToIgnoreCase("Funcoes.ExecRelatorio")!=0)
			return false;

		if (parametros.size()!=3)
		{
			trataErro("A função 'Funcoes.ExecRelatorio' deve ter 3 parâmetros.");
			return false;
		}
		
		Variavel par1 = parametros.get(0);
		Variavel par2 = parametros.get(1);
		Variavel par3 = parametros.get(2);
		
		res =  "Old.ExecRelatorio("+par1.nome+", "+par2.nome+", "+par3.nome+")";
		this.classe = null;
		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}
	// =================================================================
	private boolean traduzFuncaoNullStr(String classeFuncao, String nomeFuncao) {
		if (classeFuncao.compareToIgnoreCase("funcoes.nullstr") != 0)
			return false;
		Variavel par = null;
		// Only the first argument is used; the handler assumes there is one.
		if (parametros.size() >= 1)
			par = parametros.get(0);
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
			par = parametros.get(0);
		res = "Old.NullUm(" + par.nome + ")";
		classe = Integer.class.getName();
		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}
	
	// =================================================================
	private boolean traduzSoNumero(String classeFuncao, String nomeFuncao) {
		if (classeFuncao.compareToIgnoreCase("funcoes.SoNumero") != 0)
			return false;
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
		par = parametros.get(0);
		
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
		if (parametros.size() < 2) {
			trataErro("A função 'com.quadelor.jbusiness.gui.components.CampoDataHora.getDataHora' deve ter 2 parâmetros");
			return false;
		}
		Variavel par = null;
		par = parametros.get(0);
		// Only the first two arguments are forwarded.
		res = "Old.GetData(" + par.nome + ", ";
		par = parametros.get(1);
		res += par.nome + ")";
		classe = Date.class.getName();

		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}
	
	// =================================================================
	private boolean traduzFuncaoDateAdd(String classeFuncao, String nomeFuncao) {
		if (classeFuncao.compareToIgnoreCase("DateAdd") != 0)
			return false;
		if (parametros.size() < 2) {
			trataErro("A função 'DateAdd' deve ter 2 ou 3 parâmetro2");
			return false;
		}
		Variavel par1 = parametros.get(0);
		Variavel par2 = parametros.get(1);
		// DateAdd forwards its first two arguments to Old.getDate; a third argument is accepted
		// but dropped.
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
		par = parametros.get(0);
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
		par = parametros.get(0);
		// Day(d) becomes Old.getDate(d), typed Integer.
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
		par = parametros.get(0);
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
		par = parametros.get(0);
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
		par = parametros.get(0);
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
		par = parametros.get(0);
		res = "Old.isLong(" + par.nome + ")";
		classe = Boolean.class.getName();
		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}
	// =================================================================
	private boolean traduzFuncaoIsNull(String classeFuncao, String nomeFuncao) {
		if (classeFuncao.compareToIgnoreCase("isnull") != 0)
			return false;
		// A wrong argument count returns false without an error, so later handlers in the chain
		// still get a chance.
		if (parametros.size() != 1)
			return false;
		Variavel par = null;
		par = parametros.get(0);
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
		par = parametros.get(0);
		res = "Old.isEmpty(" + par.nome + ")";
		classe = Boolean.class.getName();
		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}
	// =================================================================
	private boolean traduzFuncaoNull(String classeFuncao, String nomeFuncao) {
		// Matched on the name rather than the class, and only without arguments.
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
		// Date is matched on the name, takes any argument list, and becomes the current date.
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
		par = parametros.get(0);
		// Report field reference: dados("VALOR") becomes $F{VALOR}, with the quotes removed.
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
		// The user id is boxed with new Integer.
		res = "new Integer(MsSql.getCurrentUserID())";
		classe = Integer.class.getName();

		obtemImports("com.quadelor.jbusiness.database.MsSql");
		return true;
	}
	// =================================================================
	private boolean traduzFuncaoGetCurrentUser(String classeFuncao, String nomeFuncao) {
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
		par = parametros.get(0);
		res = "Old.ResolveNomes(" + par.nome + ", ";
		par = parametros.get(1);
		res += par.nome + ", ";
		par = parametros.get(2);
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
		par = parametros.get(0);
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
		// Name on any Panel-typed object reads the active form's name; the object itself is not
		// used.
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
		// SetFocus emits the same call as Show.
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
		// Matched on the object name CDSaveBox. The last segment picks FileName (set when "="
		// follows, read otherwise), Filter, CancelError, Flags or ShowOpen. For the setters, one
		// token (the "=") is skipped without a check before the value. It returns true even for an
		// unhandled member.
		if (nomeFuncao.compareToIgnoreCase("CDSaveBox") != 0)
			return false;
		String [] metodo = classeFuncao.split("\\.");
		if (metodo[metodo.length-1].compareToIgnoreCase("FileName") == 0) {
			int iSaved = i;
			nexTag();
			if (tag.is("op","=")) {
				String res1 = nomeFuncao + ".setSelectedFile(new File(";
				convertExpressao();
				res = res1 + res + "))";
			} else {
				i = iSaved;
				res = nomeFuncao + ".getSelectedFile().getName()";
				classe = String.class.getName();
			}
		} else if (metodo[metodo.length-1].compareToIgnoreCase("Filter") == 0) {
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
			trataErro("Método não tratado pelo conversor: " + nomeFuncao);
		}
		obtemImports("com.quadelor.jbusiness.Old");
		return true;
	}

	/**
	 * GetPeriodo(obj, from, to) becomes a Boolean expression. It stores Old.getPeriodo's result in
	 * the auxiliary array dates_aux and assigns the two elements to the first two arguments inside
	 * an array initializer: ((dates_aux = Old.getPeriodo(obj, from, to)) != null && new
	 * java.util.Date[] {from = dates_aux[0], to = dates_aux[1]} != null).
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

		StringBuffer strParametros = new StringBuffer();
		for (int i = 0; i < parametros.size(); i++) {
			Variavel param = parametros.get(i);
			strParametros.append(", " + param.nome);
		}

		String dates = "dates_aux";
		// The field is declared once. A second GetPeriodo reports the duplicate but uses the same
		// field.
		addVarAuxiliar(Date.class.getName() + "[]", dates);
		res = "((" + dates + " = Old.getPeriodo(" + nomeFuncao
				+ strParametros + ")) != null && "
				+ "new java.util.Date[] {" + parametros.get(0).nome + " = "
				+ dates + "[0], " + parametros.get(1).nome + " = " + dates
				+ "[1]} != null)";
		// Output arguments that are untyped and not methods are typed java.util.Date.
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
			// The second argument may be a String or written as Nothing or Null (class "null");
			// only other classes are reported.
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
		// One or two arguments; other counts return false without an error.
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
		// All four arguments are written into the call, and no import is added here.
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
		// The result type follows the assignment target named in varNameAux. No known class gives
		// Old.CLng typed Long, a Date target gives Old.CLngDate typed Date, and any other target
		// gives Old.CLngInt typed Integer. So d = CLng(x), with d a Date, uses Old.CLngDate(x).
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
		// CInt always uses the Integer form.
		res = "Old.CLngInt(" + param0.nome + ")";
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

	/**
	 * Three String arguments are forwarded; a fourth is not passed on.
	 */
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
		// The arguments are not forwarded.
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
		strParametros.append(parametros.get(0).nome);
		for (int i = 1; i < parametros.size(); i++) {
			Variavel param = parametros.get(i);
			strParametros.append(", " + param.nome);
		}
		// SetCampoDinamico forwards every argument, starting with the first, to
		// Old.setTabelaDinamica.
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
		// Typed Float; the single argument is forwarded.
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
		// String(n, s): the count must be an Integer. A wrong argument count is reported, but the
		// first two arguments are still read.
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

		String strParametros = "";
		for (Variavel param : parametros) {
			strParametros += "," + param.nome;
		}
		strParametros = strParametros.substring(1, strParametros.length());

		// The index comes first and is also the first element of the braced list: Choose(i, a, b)
		// gives Old.choose(i, {i, a, b}), typed Object.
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
		// InStr(s, t) takes two Strings, and InStr(start, s, t) an Integer and then two Strings.
		// The final type is Integer.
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
			trataErro("A função 'InStr' deve ter 1, 2 ou 3 parâmetros");
			return false;
		}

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

	private boolean traduzFuncaoSetFormulario(String classeFuncao, String nomeFuncao) {
		if (classeFuncao.compareToIgnoreCase("funcoes.setformulario") != 0)
			return false;
		// **************************************************************
		// ********** SetFormulario *************************************
		// **************************************************************
		Variavel tagParam           = new Variavel("null", "null", 0);
		// Defaults for omitted arguments are null, false, 0 and 0.
		Variavel tagLiberBusca      = new Variavel("false", Boolean.class.getName(), 0);
		Variavel tagMenu            = new Variavel("0", Integer.class.getName(), 0);
		Variavel tagTipoFormulario  = new Variavel("0", Integer.class.getName(), 0);

		if (parametros.size() >= 1) tagParam          = parametros.get(0);
		if (parametros.size() >= 2) tagLiberBusca     = parametros.get(1);
		if (parametros.size() >= 3) tagMenu           = parametros.get(2);
		if (parametros.size() >= 4) tagTipoFormulario = parametros.get(3);

		// The first argument, a string literal compared with its quotes, names a widget kind. A
		// widget kind produces the value null typed with the widget class, so later
		// obj.Execute(...) calls reach traduzFuncaoFormExecute: Set c = SetFormulario("combo")
		// makes c a CampoCombo.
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
			// Any other name is a real form: type 1 gives a Filtro, anything else a Cadastro.
			// Arguments written as Nothing become true and 0.
			if (tagTipoFormulario.nome.compareToIgnoreCase("1") == 0) {  // FORMULARIO FILTRO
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

	/**
	 * Date-hour fields take up to three arguments. The first receives the result of Old.GetData,
	 * called with the given initial and final values or with empty strings, and is retyped to
	 * String.
	 */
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
		if (parametros.size() >= 1) tagCampoDataHora  = parametros.get(0);
		if (parametros.size() >= 2) tagDataHoraInicial  = parametros.get(1);
		if (parametros.size() >= 3) tagDataHoraFinal  = parametros.get(2);

		if (parametros.size() == 1) res = "("+tagCampoDataHora.nome+" = Old.GetData(\"\", \"\"))";
		if (parametros.size() == 2) res = "("+tagCampoDataHora.nome+" = Old.GetData("+tagDataHoraInicial.nome+", \"\"))";
		if (parametros.size() == 3) res = "("+tagCampoDataHora.nome+" = Old.GetData("+tagDataHoraInicial.nome+", "+tagDataHoraFinal.nome+"))";

		classe = Object.class.getName();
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
		tagString = parametros.get(0);
		confereParametro(tagString, String.class.getName(), nomeFuncao, true, 1);

		// Len(s) requires a String-compatible argument and returns an Integer.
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
		tagString = parametros.get(0);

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
		tagString = parametros.get(0);

		// NullZero(x) becomes Old.isNull(Old.valueOf(x), "0"), typed String.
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
		nomeVar = parametros.get(0);

		// UBound(a) or UBound(a, dim), typed Integer.
		if (parametros.size() == 1) res = "Old.ubound("+nomeVar.nome+")";
		else if (parametros.size() == 2) {
			Variavel dimensao  = new Variavel();
			dimensao = parametros.get(1);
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
		nomeCampo = parametros.get(0);

		// rst("field") becomes Old.getString(rst, "field"). corrigeRst rewrites it to a typed
		// getter when it appears in a comparison.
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

		// GetRows is typed Object[][].
		res = "Old.GetRows("+nomeFuncao+")";
		classe = Object.class.getName()+"[][]";
		return true;
	}

	/* Número de campos do recordSet
	 */
	private boolean traduzFuncaoRstFieldsCount(String classeFuncao, String nomeFuncao) {
		if (classeFuncao == null)
			return false;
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

	/**
	 * MsgBox(text, buttons, title) needs one to three arguments, and the result is typed Integer.
	 * MsgBox("Ok?", vbYesNo + vbQuestion) gives Old.MsgBox("Ok?", "<<YESNO>>", "<<QUESTÃO>>").
	 */
	private boolean traduzFuncaoMsgBox(String classeFuncao, String nomeFuncao) {
		if (classeFuncao == null)
			return false;
		if ( classeFuncao.compareToIgnoreCase("msgbox") != 0)
			return false;
		if (parametros.size() >= 1) res = "Old.MsgBox("+parametros.get(0).nome;
		if (parametros.size() >= 2) {
			// O segundo parâmetro pode vir com ".intValue()" quando usa uma variável com a constante;
			// remove-se esse sufixo e os '+' viram separadores de parâmetros.
			res+=", "+parametros.get(1).nome.replace(".intValue()", "").replace("+", ", ");
		}
		if (parametros.size() == 3) res+=", "+parametros.get(2).nome;
		if (parametros.size() < 1 || parametros.size() > 3) {
			trataErro("A Procedure 'MsgBox' deve ter 1, 2 ou 3 parâmetros. Foram fornecidos "+parametros.size()+" parâmetros.");
			return false;
		}
		res+=")";

		classe=Integer.class.getName();

		return true;
	}

	/**
	 * After the call, a following ", value" is read as a position. The token after the call is
	 * consumed either way.
	 */
	private boolean traduzFuncaoMensagemPBar(String classeFuncao, String nomeFuncao) {
		if (classeFuncao == null)
			return false;
		if ( classeFuncao.compareToIgnoreCase("Funcoes.MensagemPBar") != 0)
			return false;

		String posi = null;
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
		int iSaved = i;
		String res2 = "";
		Vector<Variavel> param = new Vector<Variavel>(3); // capacidade inicial 3
		boolean fimDeclarParametros = false;
		int contParametros = 0; // conta os parametros declarados
		boolean first_param = true;
		// One argument per pass, counted from 1. The loop ends at ")" or a line break, which is
		// given back, or after an argument not followed by a comma.
		do {
			contParametros++;
			int jSaved = i;
			res = null;
			if (convertOpCloseParenteses() || convertCrLf() || fimDeclarParametros) {
				// a lista de parametros terminou
				i = jSaved;
				break;
			} else if (nexTagChar(',') && first_param) { // variavel nothing
				//Se existir um unico parametro que não seja terminado por ')'
				//entao a lista dos parametros termina sem o ultimo parametro
				int aux = i;
				// Steps back one character to check that the comma directly follows "(", as in
				// Foo(, x), with no blank between. The omitted first argument then becomes null,
				// and the cursor returns to the comma, which the check below consumes.
				i--;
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

				// Argument text containing a dot gets tipo 1 in its Variavel; other arguments get
				// tipo 0.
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
				// No argument at all gives a valid empty list.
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
			if (convertOpComma())
				res2+=", ";
			else
				fimDeclarParametros = true;
			first_param = false;
		} while(true);

		// The old vector is emptied before the field points to the new one, which is why
		// traduzFuncaoDeclarada works on a clone.
		parametros.removeAllElements();
		parametros = param;
		// res becomes the joined argument text, e.g. "a, null, b", and classe null.
		res = res2;
		classe = null;

		return true;
	}

	/** &lt;ExpressaoPotencia&gt; ::= {&lt;Parenteses&gt; | &lt;ConstanteNumerica&gt; | &lt;Funcao&gt; | &lt;Variavel&gt;} exponenciação '&#94;' &lt;Parenteses&gt; | &lt;ExpressaoPotencia&gt; | &lt;ConstanteNumerica&gt; | &lt;Funcao&gt; | &lt;Variavel */
	private boolean convertExpressaoPotencia(boolean firstOp) {
		// a ^ b becomes Math.pow(a, b), typed Float. The right side recurses, so 2 ^ 3 ^ 2 becomes
		// Math.pow(2, Math.pow(3, 2)).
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
		// With firstOp false, the left operand is the res already built.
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
		classe = "java.lang.Float";
		return true;
	}

	/** &lt;ExpressaoMultiplica&gt; ::= {&lt;Parenteses&gt; | &lt;ExpressaoPotencia&gt; | &lt;ConstanteNumerica&gt; | &lt;Funcao&gt; | &lt;Variavel&gt;} multiplicação '*' | divisão '/'{&lt;Parenteses&gt;, &lt;ExpressaoPotencia&gt;, &lt;Variavel&gt; | &lt;Funcao&gt; | &lt;ExpressaoMultiplica&gt; | &lt;ConstanteNumerica&gt;} */
	private boolean convertExpressaoMultiplica(boolean firstOp) {
		// a * b or a / b. The right side recurses, so a*b*c stays "a*b*c". The type is Integer
		// only when both sides are Integer; otherwise Float when the left type is known.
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
		if (!(convertParenteses() ||  convertExpressaoMultiplica(true) || convertExpressaoPotencia(true) || convertConstanteNumerica() || convertFuncao() || convertVariavel())) {
			i = iSaved;
			trataErro("Esperado parenteses, expressão de multiplicação, expressão potência, constante numérica, função ou variável");
			return false;
		}
		String res2 = res;
		String classeRes2 = classe;
		res = res1+op+res2;
		if (classeRes1 != null && classeRes1.compareToIgnoreCase("java.lang.Integer") == 0 && classeRes2.compareToIgnoreCase("java.lang.Integer") == 0) {
			classe = "java.lang.Integer";
		} else if (classeRes1 != null)
			classe = "java.lang.Float";
		return true;
	}
    
    /**
     * a & b becomes a + b, typed String. x & 1 + 2 gives "x + (1+2)". vbCrLf on the left gives
     * "\n" + and a line break in the output; on the right it is appended as \n followed by a line
     * break.
     */
    private boolean convertExpressaoConcatenacao() {
        int iTmp = i;
        String op1, op2;
        if (convertParenteses() ||
            convertConstanteString() ||
            convertErr() ||
            convertVbCrLf() ||
            convertExpressaoAritimetica(true) ||
            convertFuncao() ||
            convertVariavel()) {
            // numeric operands are wrapped so the '+' is read as concatenation
            if(classe != null &&
              (classe.compareToIgnoreCase("java.lang.Integer") == 0 ||
               classe.compareToIgnoreCase("java.lang.Float") == 0)){
                res = "(" + res + ")";
            }

        }
        else{
            i = iTmp;
            return false;
        }

        op1 = res;
        nexTag();
        if(!tag.is("op", "&")){
               i = iTmp;
               return false;
        }
        // The right side tries a further concatenation first, so a & b & c becomes "a + b + c".
        if (convertExpressaoConcatenacao() ||
                convertParenteses() ||
                convertConstanteString() ||
                convertVbCrLf() ||
               convertExpressaoAritimetica(true) ||
               convertFuncao() ||
               convertVariavel()) {
           if(classe != null &&
              (classe.compareToIgnoreCase("java.lang.Integer") == 0 ||
               classe.compareToIgnoreCase("java.lang.Float") == 0)){
                res = "(" + res + ")";
            }
        }
        else{
            trataErro("Expressão '" + getExpressaoSeguinte() + "' não reconhecida para a concatenação.");
            i = iTmp;
            return false;
        }
        op2 = res;
        if(op1.compareTo("\"\\n\"") == 0){
            res = "\"\\n\" + \n" + op2;
        } else if(op2.compareTo("\"\\n\"") == 0) {
            res = op1 + "\\n\n";
        } else {
            res = op1 + " + " + op2;
        }
        classe = String.class.getName();
        return true;
    }

    /**
     * a + b or a - b. The left operand excludes sums so the recursion has an end; the right side
     * recurses, keeping the written order. With a an Integer variable, a + 1 becomes
     * "a.intValue()+1".
     */
    private boolean convertExpressaoSoma(boolean firstOp) {
        int iTmp = i;
        String classe1, classe2;
        String op1, op2;
        String t;

        if(firstOp && !convertParenteses() &&
           !convertExpressaoMultiplica(true)   &&
           !convertExpressaoPotencia(true)     &&
           !convertConstanteNumerica()         &&
           !convertFuncao()                    &&
           !convertVariavel()){
            i = iTmp;
            return false;
        }
        op1 = res;
        classe1 = classe;
        nexTag();
        if(!tag.is("op", "+") && !tag.is("op", "-")){
            i = iTmp;
            return false;
        }
        t = tag.texto;
        if (convertParenteses() ||
                convertExpressaoSoma(true)   ||
                convertExpressaoMultiplica(true)   ||
                convertExpressaoPotencia(true)     ||
                convertConstanteNumerica() ||
                convertFuncao() ||
                convertVariavel())
            {}
        else{
            i = iTmp;
            trataErro("Expressão '"+ res +"' não reconhecida.");
            return false;
        }
        op2 = res;
        classe2 = classe;
        // The result type is Float if either side is Float, else Double if either is Double, else
        // Integer. Wrapper operands that are plain names are unboxed with the matching xxxValue();
        // literals and compound operands (already primitive) are left as they are.
        if ((classe1 != null && classe1.compareTo("java.lang.Float") == 0) ||
                (classe2 != null && classe2.compareTo("java.lang.Float") == 0)){
            if("java.lang.Float".equalsIgnoreCase(classe1)  &&
                    isNome(op1))
                op1 = op1 + ".floatValue()";

            if("java.lang.Float".equalsIgnoreCase(classe2)  &&
                    isNome(op2))
                op2 = op2 + ".floatValue()";

            res = op1 + t + op2;
            classe = "java.lang.Float";
        }
        else if("java.lang.Double".equalsIgnoreCase(classe1) ||
                "java.lang.Double".equalsIgnoreCase(classe2)){
            if("java.lang.Double".equalsIgnoreCase(classe1)  &&
                    isNome(op1))
                op1 = op1 + ".doubleValue()";

            if("java.lang.Double".equalsIgnoreCase(classe2)  &&
                    isNome(op2))
                op2 = op2 + ".doubleValue()";

            res = op1 + t + op2;
            classe = "java.lang.Double";
        }
        else{
            if("java.lang.Integer".equalsIgnoreCase(classe1)  &&
                    isNome(op1))
                op1 = op1 + ".intValue()";

            if("java.lang.Integer".equalsIgnoreCase(classe2)  &&
                    isNome(op2))
                op2 = op2 + ".intValue()";

            res = op1 + t + op2;
            classe = "java.lang.Integer";
        }
        return true;
    }

    /**
     * True for plain or dotted names such as x or rs.Count. False for literals, quoted text, and
     * bracketed or called expressions.
     */
    private static boolean isNome(String op) {
        return op.matches("[A-Za-z_][\\w.]*");
    }

    /**
     * A name with an optional index. If "(" follows but is not a valid index list, the name is
     * rejected so convertFuncao can treat it as a call. a(i) with a typed java.lang.String[] gives
     * "a[i]" typed java.lang.String; an unknown variable gives classe null.
     */
    private boolean convertVariavel(){
        int iTmp = i;
        String var = "";
        String index = "";
        boolean isArray = false;
        String classeVar = "";

        if(convertIdentificador()){
            var = res;
            Variavel v = getVariavel(var);
            if(v != null && v.classe != null)
                classeVar = v.classe;
            else
                classeVar = null;
        }
        else{
            i = iTmp;
            return false;
        }
        // only peek whether a parenthesis follows; the index itself is parsed below
        boolean openParenteses = false;
        int iTmp2 = i;
        if (convertOpOpenParenteses()){
            openParenteses = true;
        }
        i = iTmp2;
        if(convertIdentificadorArray()){
            isArray = true;
            index = res;
        }
        if(!isArray){
            if(openParenteses){
                i = iTmp;
                return false;
            }
            res = var;
            classe = classeVar;
        }
        else{
            res = var + "[" + index + "]";
            classe = classeVar == null ? null : classeVar.substring(0, classeVar.length() - 2);
        }
        return true;
    }

    /**
     * A number token with an optional separate minus token. "-3" gives "-3" typed Integer, and
     * "2.5" gives Float: any dot makes it Float.
     */
    private boolean convertConstanteNumerica(){
        int iTmp = i;
        String s = "";

        nexTag();
        if(tag.is("op", "-")){
          s = "-";
          nexTag();
        }
        if(tag.is("num")){
            if(tag.texto.indexOf('.') >= 0)
              classe = "java.lang.Float";
            else
              classe = Integer.class.getName();
            res = s + tag.texto;
            return true;
        }
        else{
            i = iTmp;
            return false;
        }
    }

    /**
     * A string token becomes a quoted Java literal typed String. The lexer has already collapsed
     * doubled quotes, so "say ""hi""" arrives as say "hi" and leaves as "say \"hi\"".
     */
    private boolean convertConstanteString(){
        int iTmp = i;
        nexTag();
        if(tag.is("str")){
            if(classe != null && classe.compareTo(Integer.class.getName()) == 0){
                res = tag.texto.toLowerCase();
            }
            else{
                classe = String.class.getName();
                // Quotes are escaped. Quotes that sit next to ' + ' or ' & ' are then restored and
                // '&' becomes '+'. Quotes still unescaped are then escaped and the text is wrapped
                // in quotes.
                res = tag.texto.replaceAll("\"", "\\\\\"");
                res = res.replaceAll("\\\\\" \\+", "\" +");
                res = res.replaceAll("\\+ \\\\\"", "+ \"");
                res = res.replaceAll("\" \\& ", "\" + ");
                res = res.replaceAll(" \\& \"", " + \"");
                res = res.replaceAll("(?<!\\\\)\"", "\\\\\"");
                res = "\"" + res + "\"";
            }
            return true;
        }
        else{
            i = iTmp;
            return false;
        }
    }

    /**
     * vbCrLf becomes the Java literal "\n", typed String. When a carriage return follows
     * immediately, res and classe are left as they were.
     */
    private boolean convertVbCrLf(){
        int iTmp = i;
        nexTag();
        if (tag.is("rw", "vbcrlf")){
            if(!nexTagChar('\r')){
                res = "\"\\n\"";
                classe = String.class.getName();
                return true;
            }
            else
                return true;
        }
        else{
            i = iTmp;
            return false;
        }
    }

    /**
     * After a call, ".member" is converted with convertFuncao and joined as call.member. With
     * AppendChunk pending, rst.Fields("F").AppendChunk(x) becomes Old.AppendChunk(rst, "F", x):
     * the object is the text before the first dot, and the field name comes from rstFieldParam.
     */
    private boolean convertIdentificadorPosFunc(){
        int iTmp = i;
        String r = res;
        nexTag();
        if(tag.is("num", ".")){
            convertFuncao();
            if(appendChunk){
                res = "Old.AppendChunk(" + r.split("\\.")[0] + ", " + rstFieldParam + ", "+ res + ")";
                rstFieldParam = "";
                appendChunk = false;
            }
            else
                res = r + "." + res;
            return true;
        }
        i = iTmp;
        return false;
    }

    /**
     * Reads a name and its dotted members. res gets only the first name. classe gets a dotted type
     * path built from the known class of each part, or from the part itself when its class is
     * unknown. Example: with rs typed java.sql.ResultSet, rs.MoveNext gives res "rs" and classe
     * "java.sql.ResultSet.MoveNext", which the traduz handlers compare against.
     */
    private boolean convertIdentificador() {
        int iTmp = i;
        int jTmp;
        String t, nome;
        String tipo = "";
        var = "";
        nexTag();
        if (!tag.is("id")) {
            i = iTmp;
            nexTag();
            // The keyword Null is accepted as a name, and Set followed by a name is accepted as
            // that name.
            if (tag.is("rw") && tag.texto.compareToIgnoreCase("null") == 0) {
            } else if (tag.is("rw", "set")) {
                iTmp = i;
                nexTag();
                if (!tag.is("id")) {
                    i = iTmp;
                    return false;
                }
            } else {
                i = iTmp;
                return false;
            }
        }
        t = tag.texto;
        nome = t;
        tipo = getVariavelTipo(nome);
        if(tipo == null)
            tipo = nome;
        jTmp = i;
        nexTag();
        if (tag.is("num", ".")){
            if(convertIdentificador()){
            }
            else{
                i = iTmp;
                trataErro("Erro após o separador '.'");
                return false;
            }
            // The recursion left the member's types in var. This level's type is added after them,
            // and the loop below reverses the order into a dotted path.
            var += "/" + tipo;
            tipo = tipo + "." + res;
        }
        else{
            i = jTmp;
            var = tipo;
        }
        // var holds the types innermost first, separated by '/'; rebuild them as a dotted path
        classe = "";
        for(int k = var.split("\\/").length - 1; k >= 0; k--)
            classe += var.split("\\/")[k] + ".";
        classe = classe.substring(0, classe.length() - 1);
        res = t;
        return true;
    }

    /**
     * Index list after a name. "()" gives an empty index; otherwise one to three numeric
     * expressions. The text is joined for the caller to wrap in brackets: a(1, 2) gives "1][2",
     * which becomes a[1][2].
     */
    private boolean convertIdentificadorArray() {
        int iTmp = i;
        String index = "";

        if (!convertOpOpenParenteses()){
            i = iTmp;
            return false;
        }

        if (!convertOpCloseParenteses()){
            if (!convertExpressaoAritimetica(true)){
                i = iTmp;
                return false;
            }
            index += res;

            if (!convertOpCloseParenteses()){
                if (!convertOpComma()){
                    trataErro("Esperado uma virgula");
                    i = iTmp;
                    return false;
                }
                index += "]";
                if (!convertExpressaoAritimetica(true)){
                    trataErro("Esperado uma expressão numérica");
                    i = iTmp;
                    return false;
                }
                index += "[" + res;

                if (!convertOpCloseParenteses()){
                    if (!convertOpComma()){
                        trataErro("Esperado uma virgula");
                        i = iTmp;
                        return false;
                    }
                    index += "]";
                    if (!convertExpressaoAritimetica(true)){
                        trataErro("Esperado uma expressão numérica");
                        i = iTmp;
                        return false;
                    }
                    index += "[" + res;

                    if (!convertOpCloseParenteses()){
                        trataErro("Esperado um fechamento de parenteses");
                        i = iTmp;
                        return false;
                    }
                }
            }
        }
        res = index;
        classe = null;
        return true;
    }

    /**
     * Any string-like form, kept only when its class is exactly java.lang.String.
     */
    private boolean convertExpressaoString(){
        int iTmp = i;
        if(convertExpressaoConcatenacao() ||
           convertConstanteString()       ||
           convertFuncao()                ||
           convertVariavel()){
            if(classe != null && classe.compareTo(String.class.getName()) == 0){
                return true;
            }
            else{
                i = iTmp;
                return false;
            }
        }
        else{
            i = iTmp;
            return false;
        }
    }

    /**
     * Any arithmetic form, kept only when its class is Float, Integer or Double. With firstOp
     * false, the sum and product forms use the res already built as their left operand, as
     * convertParenteses does after a closing parenthesis.
     */
    private boolean convertExpressaoAritimetica(boolean firstOp){
        int iTmp = i;
        if(convertExpressaoSoma(firstOp) ||
           convertExpressaoMultiplica(firstOp)||
           convertConstanteNumerica() ||
           convertFuncao() ||
           convertVariavel()){
            if(classe != null && (classe.compareTo("java.lang.Float") == 0 ||
                  (classe.compareTo("java.lang.Integer") == 0) ||
                               (classe.compareTo("java.lang.Double") == 0)))
                return true;
            else{
               i = iTmp;
               return false;
            }
        }
        else{
            i = iTmp;
            return false;
        }
    }

    /**
     * Boolean expression: an optional Not, one operand, then an optional And or Or chain that
     * recurses to the right. An operand of class Integer, String or Object becomes a null test by
     * appending " == null", and its Not is then dropped. Any other non-Boolean operand fails. Not
     * a And b gives "!a && b".
     */
    private boolean convertExpressaoBooleana(){
        int iTmp = i;
        String op1;
        String classeOp1;
        boolean isNothing = false;

        boolean isNot1 = convertRwNot();

        if (convertParentesesExpressaoBooleana() ||
	       convertExpressaoComparacao()       ||
                 convertIsNothing()                 ||
	       convertFuncao()                    ||
	       convertVariavel()                  ||
               convertErr()){

            // Inside an assignment's value, the Boolean parse is refused so the value is read as
            // an ordinary expression.
            if(isConvertSet){
                i = iTmp;
                return false;
            }

            if (classe != null && classe.compareTo(Integer.class.getName()) == 0 ){
                res += " == null";
                isNothing = true;
                isNot1 = false;
            }

            if (classe != null && classe.compareTo(String.class.getName()) == 0 ){
                res += " == null";
                isNothing = true;
                isNot1 = false;
            }

            if (classe != null && classe.compareTo(Object.class.getName()) == 0 ){
                res += " == null";
                isNothing = true;
                isNot1 = false;
            }
        }
        else{
            i = iTmp;
            return false;
        }

        if (!isNothing &&
            (classe == null || classe.compareTo(Boolean.class.getName()) != 0)){
            i = iTmp;
            return false;
        }

        op1 = res;
        classeOp1 = classe;

        if (convertRwOr()){
            if (classeOp1.compareTo(Boolean.class.getName()) == 0){
                if (convertExpressaoBooleana()){
                    res = op1 + " || " + res;
                }
                else{
                    i = iTmp;
                    return false;
                }
            }
        }
        else if (convertRwAnd()){
            if (classeOp1.compareTo(Boolean.class.getName()) == 0){
                if(convertExpressaoBooleana()){
                    res = op1 + " && " + res;
                }
                else{
                    i = iTmp;
                    return false;
                }
            }
        }
        if (isNot1)
            res = "!" + res;
        classe = Boolean.class.getName();
        return true;
    }

    /**
     * x Is Nothing becomes "((x) == null)", typed Boolean.
     */
    private boolean convertIsNothing(){
        int iTmp = i;

        if(!convertParenteses() &&
           !convertExpressaoString() &&
           !convertExpressaoAritimetica(true) &&
           !convertFuncao() &&
           !convertVariavel()){
            i = iTmp;
            return false;
        }
        if(convertRwIs()){

        }
        else{
            i = iTmp;
            return false;
        }
        if(convertRwNothing()){

        }
        else{
            i = iTmp;
            return false;
        }
        res = "((" + res + ") == null)";
        classe = Boolean.class.getName();
        return true;
    }

    /**
     * The lexer drops the &H prefix, so &HFF gives res "FF"; classe is left unchanged.
     */
    private boolean convertHexadecimal(){
        int iTmp = i;
        nexTag();
        if(tag.is("hex")){
            res = tag.texto;
            return true;
        }
        else{
            i = iTmp;
            return false;
        }
    }

    /**
     * Completes a comparison using the operand token already in tag and the last operator read (=
     * becomes ==). A token that parses as an int gives "obj == Integer.parseInt("5")"; an empty
     * token text gives "obj == null". In both cases the token is consumed; anything else returns
     * false without consuming it.
     */
    private boolean convertStringToInt(String obj){
        String op = "";
        if(opTemp.equals("="))
            op = "==";
        else
            op = opTemp;
        try{
            Integer.parseInt(tag.texto);
            res = obj + " " + op + " Integer.parseInt(\"" + tag.texto + "\")";
            nexTag();
            return true;
        }catch(NumberFormatException e){
            if(tag.texto.compareTo("") == 0){
                res = obj + " " + op + " null";
                nexTag();
                return true;
            }
            else
            {
                return false;
            }
        }
    }

	/**
	 * Comparison with =, <>, <, <=, > or >=. The Java form depends on the left operand's class,
	 * which is looked up from the right side when unknown. String = String gives
	 * a.compareToIgnoreCase(b)==0, Integer = Integer gives a==b, and Integer > Integer gives
	 * a.compareTo(new Integer(b))>0. The result is typed Boolean; with no comparison operator the
	 * cursor is restored and false returned.
	 */
	private boolean convertExpressaoComparacao() {
		int iSaved = i;

		if (convertParenteses() == false && convertExpressaoAritimetica(true) == false
				&& convertExpressaoString() == false && convertFuncao() == false && convertVariavel() == false) {
			i = iSaved;
			return false;
		} else {

			// res1 and classeOp1 are StringBuffers so that corrigeRst can rewrite them in place.
			StringBuffer res1 = new StringBuffer(res);
			StringBuffer classeOp1 = new StringBuffer();
			if (classe != null) {
				classeOp1 = new StringBuffer(classe);
			}
			Token tag1 = tag;
			// Se o primeiro operando não tem classe conhecida, olha a expressão após o
			// operador para descobri-la; depois volta à posição anterior.
			int iSaved3 = i;
			nexTag();
			if (tag.tipo.compareTo("op") == 0) {
                convertExpressao();
				if (classe != null) {
					if (classeOp1 != null) {
						if (classeOp1.length() == 0) {
							classeOp1.append(classe);
						}
					}
				}
			}

			tag = tag1;
			i = iSaved3;

			String op = "";

			if (convertOpEqual()) {
				// A Recordset read on the left may be rewritten to a typed getter before its type
				// is tested.
				corrigeRst(res1, classeOp1);
				if (classeOp1 == null) {
					i = iSaved;
					trataErro("A variável '" + res1 + "' não " + "foi inicializada antes de ser usada nesse comando.");
					return false;
				} else if (classeOp1.toString().compareTo(String.class.getName()) == 0) {
					if (convertExpressaoString() == false) {
						if (classe == null || classe.compareTo(Integer.class.getName()) != 0) {
							trataErro("Expressão '" + res1 + "' do tipo 'String' está sendo comparada"
									+ " com uma expressão do tipo '" + getClasseExpressaoSeguinte() + "'.");
							i = iSaved;
							return false;
						}
						// está comparando uma string com um inteiro.
						if (tag.tipo.compareTo("num") == 0) {
							res = res1 + ".compareToIgnoreCase(Old.valueOf" + res + ")==0";
						}
						else if (tag.tipo.compareTo("id") == 0) {
							res = res1 + ".compareToIgnoreCase(" + res + ".toString())==0";
						}
						else {
							trataErro("tipo não tratado pelo conversor ao comparar String com um Integer");
							i = iSaved;
							return false;
						}
						nexTag();
					}
					else if (classe != null && classeOp1.toString().compareTo(Integer.class.getName()) == 0) {
						if (res.length() == 0) {
							res = res1 + " == null";
						} else {
							res = res1 + " == " + res;
						}
					} 
					else {
						res = res1 + ".compareToIgnoreCase(" + res + ")==0";
					}
				} else if (classeOp1.toString().compareTo(Integer.class.getName()) == 0) {
					// Integer left side: an arithmetic right side gives a==b, a Boolean right side
					// compares through Old.CBool, and a string literal goes through
					// convertStringToInt, e.g. x = "5" gives x == Integer.parseInt("5").
					if (convertExpressaoAritimetica(true) == true) {
						if (classe.compareTo(String.class.getName()) == 0) {
							// caso seja comparado uma string com um inteiro
							if (res.compareToIgnoreCase(res1.toString()) == 0) {
								res = "true";
							} else {
								res = res1 + ".compareTo(" 
										+ res + ")==0";
							}
						} else if (classe.compareTo(Integer.class.getName()) == 0) {
							res = res1 + "==" + res;
						}

					} else if (convertExpressaoBooleana() == true) {
						res = "Old.CBool(" + res1 + ").compareTo(" + res + ")==0";
					} else {
						// O primeiro operando é Integer, mas a expressão seguinte pode ser
						// uma String; nesse caso tenta converter a comparação.
                        String expSeguinte = getClasseExpressaoSeguinte();
						int iSaved2 = i;
						nexTag();
						if (tag.is("str")) {
							i = iSaved2;
						}
						if(convertStringToInt(res1.toString()) == false)
						{
							if (classe.compareTo(String.class.getName()) == 0) {
								// caso seja comparado uma string com um inteiro
								if (res.compareToIgnoreCase(res1.toString()) == 0) {
									res = "true";
								} else {
									res = res1 + ".compareTo(" 
											+ res + ")==0";
								}
							}//Esta sendo comparado um tipo Integer com outro tipo Integer 
							else if (classe.compareTo(Integer.class.getName()) == 0) {
								res = res1 + ".compareTo(" 
										+ "new Integer(" + res + "))==0";
							}
							else {
								trataErro("Expressão '" + res1 + "' do tipo 'Integer' está sendo comparada"
										+ " com uma expressão do tipo '"+ expSeguinte +"'.");
								i = iSaved;//iSaved:ponto de ida
								return false;
							}
							nexTag();
						}
					}
				} else if (classeOp1.toString().compareTo(Float.class.getName()) == 0) {
					if (convertExpressaoAritimetica(true) == true) {
						if (classe.compareTo(Float.class.getName()) == 0) {
							res = res1 + ".compareTo(" 
									+ res + ")==0";
						}//caso a expressao seja inteira, compara os valores float.
						else if (classe.compareTo(Integer.class.getName()) == 0) {
								// Float against an Integer literal compares float values:
								// a.floatValue() == Float.valueOf("3").floatValue().
								res = res1 +".floatValue() == Float.valueOf(\"" + res + "\").floatValue()";
						}
					} else {
						trataErro("Expressão '" + res1 + "' do tipo 'Integer' está sendo comparada"
								+ " com uma expressão do tipo '" + getClasseExpressaoSeguinte() + "'.");
						i = iSaved;//iSaved:ponto de ida
						return false;
					}
				} else if (classeOp1.toString().compareTo(Boolean.class.getName()) == 0) {
					if (convertExpressaoBooleana() == true) {
						if (classe.compareTo(Boolean.class.getName()) == 0) {
							res = res1 + ".compareTo(" 
									+ res + ")==0";
						}
					} else {
						trataErro("Expressão '" + res1 + "' do tipo 'Boolean' está sendo comparada"
								+ " com uma expressão do tipo '" + getClasseExpressaoSeguinte() + "'.");
						i = iSaved;//iSaved:ponto de ida
						return false;
					}
				} else if (classeOp1.toString().compareTo(Long.class.getName()) == 0) {
					// Long and Object left sides take the right side as a single token through
					// nexTag.
					if (classe.compareTo(Integer.class.getName()) == 0) {
						res = res1 + ".intValue() == " + res;
						nexTag();
					} else {
						trataErro("Comparação entre tipos não tratada pelo conversor.");
					}
				} else if (classeOp1.toString().compareTo(Object.class.getName()) == 0) {
					if (classe.compareTo(String.class.getName()) == 0) {
						res = res1 + ".toString().compareTo(" + res + ")==0";
						nexTag();
					} else {
						trataErro("Comparação entre tipos não tratada pelo conversor.");
					}
				} else {
					trataErro("Comparação entre tipos não tratada pelo conversor.");
				}
			} else if (convertOpGreatherThan() == true || convertOpGreatherThanOrEqual() == true
					|| convertOpLowerThan() == true || convertOpLowerThanOrEqual() == true) {
				op = tag.texto;

				corrigeRst(res1, classeOp1);
				if (classeOp1 == null) {
					i = iSaved;
					trataErro("A variável '" + res1 + "' não foi inicializada antes de ser usada nesse comando.");
					return false;
				} else if (classeOp1.toString().compareTo(String.class.getName()) == 0) {
					if (convertExpressaoString() == false) {
						if (classe == null || classe.compareTo(Integer.class.getName()) != 0) {
							trataErro("Expressão '" + res1 + "' do tipo 'String' está sendo comparada"
									+ " com uma expressão do tipo '" + getClasseExpressaoSeguinte() + "'.");
							i = iSaved;
							return false;
						}
						if (tag.tipo.compareTo("num") == 0) {
							res = res1 + ".compareToIgnoreCase(Old.valueOf" + res + ")==0";
						}
						else if (tag.tipo.compareTo("id") == 0) {
							res = res1 + ".compareToIgnoreCase(" + res + ".toString())==0";
						}
						else {
							trataErro("tipo não tratado pelo conversor ao comparar String com um Integer");
							i = iSaved;
							return false;
						}
						nexTag();
					} else {
						res = res1 + ".compareToIgnoreCase("
								+ res + ")==0";
					}
				} else if (classeOp1.toString().compareTo(Integer.class.getName()) == 0) {
						// x > 3 with x an Integer gives x.compareTo(new Integer(3))>0.
						if (convertExpressaoAritimetica(true)== true) {
							if (classe.compareTo(Integer.class.getName()) == 0) {
								res = res1 + ".compareTo(new Integer(" 
										+ res + "))"+op+"0";
							}
						} else {
							trataErro("Expressão '" + res1 + "' do tipo 'Integer' está sendo comparada"
									+ " com uma expressão do tipo '" + getClasseExpressaoSeguinte() + "'.");
							i = iSaved;//iSaved:ponto de ida
							return false;
						}
				} else {
					if (classeOp1.toString().compareTo(Long.class.getName()) == 0
							&& classe.compareTo(Integer.class.getName()) == 0) {
						res = res1 + ".intValue() " + op + " " + res;
					}
					int iSave = i;
					nexTag();
					if (tag.is("num") == false) {
						i = iSave;
					}
				}
			} else if (convertOpNotEqual() == true) {
				// Not-equal mirrors the equality branch, using !=0 and != forms.
				corrigeRst(res1, classeOp1);
				if (classeOp1 == null) {
					i = iSaved;
					trataErro("A variável '" + res1 +
							"' não foi inicializada antes de ser usada nesse comando.");
					return false;
				} else if (classeOp1.toString().compareTo(String.class.getName()) == 0) {
					if (convertExpressaoString() == false) {
						String temp = getClasseExpressaoSeguinte();
						if (temp != null) {
							if (classe != null && classeOp1.toString().compareTo(Integer.class.getName()) == 0) {
								if (res.length() == 0) {
									res = res1 + " != null";
								} else {
									res = res1 + " != " + res;
								}
							}
							else {
								res = res1 + ".compareToIgnoreCase(" + res + ")!=0";
							}
							int iSave = i;
							nexTag();
							if (tag.is("num") == false) {
								i = iSave;
							}
						} else {
							convertIdentificador();
							classe = classeOp1.toString();
						}
					} else if (classe != null && classeOp1.toString().compareTo(Integer.class.getName()) == 0) {
						if (res.length() == 0) {
							res = res1 + " != null";
						} else {
							res = res1 + " != " + res;
						}
					} 
					else {
						res = res1 + ".compareToIgnoreCase(" + res + ")!=0";
					}
				} else if (classeOp1.toString().compareTo(Integer.class.getName()) == 0) {
						if (convertExpressaoAritimetica(true)== true) {
							if (classe.compareTo(Integer.class.getName()) == 0) {
								res = res1 + ".compareTo(" 
										+ res + ")!=0";
							} else if (classe.compareTo(Integer.class.getName()) == 0) {
								res = res1 + ".compareTo(new Integer(" 
										+ res + "))!=0";
							}
						} else {
							//se for comparar inteiro com string
							//o conversor converte inteiros para string
							if (classeOp1.toString().compareTo(Integer.class.getName()) == 0) {
								if(res.equals("\"\""))
									res = res1 + " == null";
								else
									res = res1 + " != " + res;
								nexTag();
							}else {
								trataErro("Expressão '" + res1 + 
										"' do tipo 'Integer' está sendo comparada com uma expressão do tipo '"
									+ getClasseExpressaoSeguinte() + "'.");
								i = iSaved;//iSaved:ponto de ida
								return false;
							}
						}
				} else if (classeOp1.toString().compareTo(Float.class.getName()) == 0) {
						if (convertExpressaoAritimetica(true)== true) {
							if (classe.compareTo(Integer.class.getName()) == 0) {
								res = res1 + ".compareTo(new Integer(" 
										+ res + "))!=0";
							} else if (classe.compareTo(Float.class.getName()) == 0) {
								res = res1 + ".compareTo(" 
										+ res + ")!=0";
							}
						} else {
							trataErro("Expressão '" + res1 + 
									"' do tipo 'Float' está sendo comparada com uma expressão do tipo '"
									+ getClasseExpressaoSeguinte() + "'.");
							i = iSaved;//iSaved:ponto de ida
							return false;
						}
				} else if (classeOp1.toString().compareTo(Integer.class.getName()) == 0) {
						if (convertExpressaoAritimetica(true) == true) {
							if (classe.compareTo(Integer.class.getName()) == 0) {
								res = res1 + "!=" + res + ".intValue()";
							} else if (classe.compareTo(Integer.class.getName()) == 0) {
								res = res1 + "!=" + res;
							}
						} else {
							trataErro("Expressão '" + res1 + 
									"' do tipo 'Integer' está sendo comparada com uma expressão do tipo '"
								+ getClasseExpressaoSeguinte() + "'.");
							i = iSaved;//iSaved:ponto de ida
							return false;
						}
					
				} else if (classeOp1.toString().compareTo(Long.class.getName()) == 0) {
					if (classe.compareTo(Integer.class.getName()) == 0) {
						res = res1 + ".compareTo(new Integer(" 
								+ res + "))!=0";
					} else if (classe.compareTo(Long.class.getName()) == 0) {
						res = res1 + ".compareTo(" 
								+ res + ")!=0";
					} else if (classe.compareTo(String.class.getName()) == 0) {
						res = res1 + ".compareTo(Long.valueOf(" + res + "))!=0";
					}
					nexTag();
				} else if (classeOp1 == null || classeOp1.length() == 0) {

					if(convertExpressaoAritimetica(true)){
						res = res1 + "!=" + res;
					}
					else if (classe.compareTo(String.class.getName()) == 0) {
						convertConstanteString();
						if(res.length() == 2){
							res = res1 + "!=null";
						}
					} 
				} 
				else {
					if (res.compareToIgnoreCase("\"NULL\"") == 0) {
						res = res1 + "!=null";
					} else {

						res = res1 + ".toString().compareToIgnoreCase(" 
								+ res + ".toString())!=0";
					}
					nexTag();
				}
			} else {
				i = iSaved;
				return false;
			}
			classe = Boolean.class.getName();
		}
		return true;
	}

	// Troca Old.getString por Old.SQLFuncoes.getInteger ou Old.SQLFuncoes.getBoolean
	// conforme a classe da expressão seguinte.
	private boolean corrigeRst(StringBuffer res1, StringBuffer classe1) {
		// The right side is parsed only to learn its class, and the cursor is then restored. The
		// first 13 characters, "Old.getString", are replaced: rs("QTD") = 5 turns
		// "Old.getString(rs, "QTD")" into "Old.SQLFuncoes.getInteger(rs, "QTD")" and the left
		// class into Integer.
		int iSaved = i;
		if (res1.toString().matches("Old.getString.+")) {
			if (convertExpressao()) {
				if (classe.compareToIgnoreCase(Integer.class.getName()) == 0) {
					res1.replace(0, 13, "Old.SQLFuncoes.getInteger");
					classe1.setLength(0);
					classe1.append(Integer.class.getName());
					i = iSaved;
					return true;
				} else if (classe.compareToIgnoreCase(Boolean.class.getName()) == 0) {
					res1.replace(0, 13, "Old.SQLFuncoes.getBoolean");
					classe1.setLength(0);
					classe1.append(Boolean.class.getName());
					i = iSaved;
					return true;
				}
			} else {
				trataErro("Expressão '" + res1 + "' do tipo 'String' está sendo comparada"
						+ " com uma expressão do tipo '" + getClasseExpressaoSeguinte() + "'.");
				i = iSaved;//iSaved:ponto de ida
				return false;
			}
		}
		i = iSaved;
		return false;
	}

	/**
	 * The lexer groups runs of =<>+-!, so ">=" and "<>" arrive as single tokens, and each of these
	 * matchers sees the whole operator.
	 */
	private boolean convertOpEqual() {
		int iSaved = i;
		nexTag();
		if (tag.is("op", "=") == false) {
			i = iSaved;
			return false;
		}
		return true;
	}

	private boolean convertOpNotEqual() {
		int iSaved = i;
		nexTag();
		if (tag.is("op", "<>") == false) {
			i = iSaved;
			return false;
		}
		return true;
	}

	private boolean convertOpGreatherThanOrEqual() {
		int iSaved = i;
		nexTag();
		if (tag.is("op", ">=") == false) {
			i = iSaved;
			return false;
		}
		return true;
	}

	private boolean convertOpLowerThanOrEqual() {
		int iSaved = i;
		nexTag();
		if (tag.is("op", "<=") == false) {
			i = iSaved;
			return false;
		}
		return true;
	}

	private boolean convertOpGreatherThan() {
		int iSaved = i;
		nexTag();
		if (tag.is("op", ">") == false) {
			i = iSaved;
			return false;
		}
		return true;
	}

	private boolean convertOpLowerThan() {
		int iSaved = i;
		nexTag();
		if (tag.is("op", "<") == false) {
			i = iSaved;
			return false;
		}
		return true;
	}

	private boolean convertRwAnd() {
		int iSaved = i;
		nexTag();
		if (tag.is("rw", "and") == false) {
			i = iSaved;
			return false;
		}
		return true;
	}

	private boolean convertRwOr() {
		int iSaved = i;
		nexTag();
		if (tag.is("rw", "or") == false) {
			i = iSaved;
			return false;
		}
		return true;
	}

	/**
	 * Order matters: parentheses, then the String, arithmetic, hex and Boolean forms, then the
	 * current Function's own name (read as Retorno), then calls and variables. The String,
	 * arithmetic and Boolean forms reject operands of other classes, so the first form whose class
	 * fits wins.
	 */
	public boolean convertExpressao() {
		int iSaved = i;

		// Tenta cada tipo de expressão nesta ordem.
		if (convertParenteses() == false && convertExpressaoString() == false
				&& convertExpressaoAritimetica(true) == false && convertHexadecimal() == false
				&& convertExpressaoBooleana() == false && convertRetorno() == false && convertFuncao() == false
				&& convertVariavel() == false) {
			i = iSaved;
			return false;
		}
		return true;
	}

	/**
	 * A parenthesised Boolean expression, kept with its parentheses.
	 */
	private boolean convertParentesesExpressaoBooleana() {
		int iSaved = i;

		if (convertOpOpenParenteses() == false) {
			i = iSaved;
			return false;
		}

		if (convertExpressaoBooleana() == false) {
			i = iSaved;
			return false;
		}

		if (convertOpCloseParenteses() == false) {
			i = iSaved;
			trataErro("Esperado um fechamento de parenteses");
			return false;
		}

		res = "(" + res + ")";
		return true;
	}

	/**
	 * Converts one expression of a report text, starting at offset i, and returns the Java text or
	 * null. It switches the instance to report mode for good.
	 */
	public String convertExpressaoRelatorio(String converter, int i, int relatorio_id) {
		isRelatorio = true;
		setExpr(converter, relatorio_id);
		this.i = i;
		if (convertExpressao())
			return res;
		else
			return null;
	}

	/**
	 * After "(" expr ")", further arithmetic and an & concatenation may follow.
	 */
	private boolean convertParenteses() {
		int iSaved = i;

		if (convertOpOpenParenteses() == false) {
			i = iSaved;
			return false;
		}

		if (convertExpressao() == false) {
			i = iSaved;
			return false;
		}

		if (convertOpCloseParenteses() == false) {
			i = iSaved;
			trataErro("Esperado um fechamento de parenteses");
			return false;
		}

		res = "(" + res + ")";

		// Arithmetic continuations after the closing parenthesis are optional and chain, as in
		// (a)*b+c; where none follows, the position is restored.
		int jSaved = i;
		while (convertExpressaoAritimetica(false)) {
			jSaved = i;
		}
		i = jSaved;

		convertConcatencaoGenerica();
		return true;

	}

	/**
	 * x & rest after a parenthesised expression becomes x + rest; classe is whatever the rest
	 * left.
	 */
	private boolean convertConcatencaoGenerica() {
		int iSaved = i;

		nexTag();
		if (tag.is("op", "&")) {// trata concatencao
			String res1 = res + " + ";
			convertExpressao();
			res = res1 + res;
		} else {
			i = iSaved;
			return false;
		}
		return true;
	}

	/**
	 * Sub or Function declaration with optional Private and Public, which are read and discarded.
	 * Subs become private void methods and Functions private methods.
	 */
	private boolean convertDeclare() {
		int iSaved = i;

		// modificador de funcao (private, public)
		convertRwPrivate();
		convertRwPublic();

		if (convertDeclareSub() == false && convertDeclareFunction() == false) {
			i = iSaved;
			return false;
		} else {
			return true;
		}
	}

	private boolean convertRwPrivate() {
		int iSaved = i;
		nexTag();
		if (tag.is("rw", "private") == false) {
			i = iSaved;
			return false;
		} else {
			res = "private";
			classe = null;
			return true;
		}
	}

	private boolean convertRwPublic() {
		int iSaved = i;
		nexTag();
		if (tag.is("rw", "public") == false) {
			i = iSaved;
			return false;
		} else {
			res = "public";
			classe = null;
			return true;
		}
	}

	private boolean convertRwNot() {
		int iSaved = i;
		nexTag();
		if (tag.is("rw", "not") == false) {
			i = iSaved;
			return false;
		} else {
			res = "!";
			classe = Boolean.class.getName();
			return true;
		}
	}

    /**
     * Sub name(params); parentheses are required. Parameters are registered with tipo 1 and
     * written with their placeholders. The body runs to End Sub, each converted line indented four
     * spaces; unrecognised text is reported and ends the body.
     */
    private boolean convertDeclareSub() {
        int iSaved = this.i;
        if (convertRwSub()) {
            if (convertIdentificador()) {
                String nomeFuncao = this.res;
                String declaracao = "private void " + this.res;
                if (convertOpOpenParenteses()) {
                    declaracao = String.valueOf(declaracao) + "(";
                    while (!convertOpCloseParenteses()) {
                        if (!convertIdentificador()) {
                            this.i = iSaved;
                            return false;
                        }
                        addVariavel(this.res, null, 1);
                        declaracao = String.valueOf(declaracao) + "<<" + this.res + ">>, " + this.res;
                        convertOpComma();
                    }
                    declaracao = String.valueOf(declaracao) + ") {\n";
                    while (true) {
                        showLinha();
                        if (convertEndSub()) {
                            break;
                        }
                        if (convertCrLf()) {
                            declaracao = String.valueOf(declaracao);
                        } else if (!convertDim() && !convertStatment() && !convertComment()) {
                            trataErro("Expressão '" + getExpressaoSeguinte() + "' não reconhecida pelo conversor.");
                            nexTag();
                            Debug.debug(new Throwable(), "********** " + this.tag.tipo + " *** " + this.tag.texto + " ***********");
                            break;
                        } else {
                            declaracao = String.valueOf(declaracao) + (String.valueOf(this.res) + "\n").replaceAll("(?m)^", UtilString.num2Space(4));
                        }
                    }
                    // In report mode, Main ends with code that loads the report by relatorioId and
                    // shows its panel.
                    if (this.isRelatorio && nomeFuncao.equals("Main")) {
                        declaracao = String.valueOf(declaracao) + UtilString.num2Space(4) + "SysRelatorio sysRelatorio = SysRelatorio.getSysRelatorio(this.relatorioId); \n" + UtilString.num2Space(4) + "Relatorio relatorio = new Relatorio(sysRelatorio, parameters); \n" + UtilString.num2Space(4) + "relatorio.showPanel();\n";
                    }
                    this.res = String.valueOf(declaracao) + "}";
                    return true;
                }
                trataErro("Esperado abertura de parenteses");
                this.i = iSaved;
                return false;
            }
            trataErro("Esperado identificador");
            this.i = iSaved;
            return false;
        }
        this.i = iSaved;
        return false;
    }

    private boolean convertRwSub() {
        int iSaved = this.i;
        nexTag();
        if (this.tag.is("rw", "sub")) {
            return true;
        }
        this.i = iSaved;
        return false;
    }

    private boolean convertRwIs() {
        int iSaved = this.i;
        nexTag();
        if (this.tag.is("rw", "is")) {
            return true;
        }
        this.i = iSaved;
        return false;
    }

    private boolean convertRwNull() {
        int iSaved = this.i;
        nexTag();
        if (this.tag.is("rw", "null")) {
            return true;
        }
        this.i = iSaved;
        return false;
    }

    private boolean convertRwNothing() {
        int iSaved = this.i;
        nexTag();
        if (this.tag.is("rw", "nothing")) {
            return true;
        }
        this.i = iSaved;
        return false;
    }

    /**
     * Exit Do becomes break. If the second keyword does not match, the cursor goes back to before
     * Exit.
     */
    private boolean convertExitDo() {
        int iSaved = this.i;
        if (convertRwExit()) {
            if (convertRwDo()) {
                this.res = "break";
                return true;
            }
            this.i = iSaved;
            return false;
        }
        this.i = iSaved;
        return false;
    }

    /**
     * Exit Sub becomes return.
     */
    private boolean convertExitSub() {
        int iSaved = this.i;
        if (convertRwExit()) {
            if (convertRwSub()) {
                this.res = "return";
                return true;
            }
            this.i = iSaved;
            return false;
        }
        this.i = iSaved;
        return false;
    }

    private boolean convertRwExit() {
        int iSaved = this.i;
        nexTag();
        if (this.tag.is("rw", "exit")) {
            return true;
        }
        this.i = iSaved;
        return false;
    }

    private boolean convertEndSub() {
        int iSaved = this.i;
        if (convertRwEnd()) {
            if (convertRwSub()) {
                this.res = "}";
                return true;
            }
            this.i = iSaved;
            return false;
        }
        this.i = iSaved;
        return false;
    }

    /**
     * Function name(params). The name is registered with tipo 1 and declared with its placeholder
     * return type. Formal parameter p takes the class of argument p in parametros when there is
     * one: from traduzFuncaoDeclarada these are the call's arguments, at top level whatever the
     * last call parsed. A local Retorno holds the result, and the method ends with return Retorno.
     */
    private boolean convertDeclareFunction() {
        int iSaved = this.i;
        if (convertRwFunction()) {
            if (convertIdentificador()) {
                String nomeFuncao = this.res;
                String declaracao = "\n\nprivate <<" + nomeFuncao + ">> " + nomeFuncao;
                if (convertOpOpenParenteses()) {
                    addVariavel(nomeFuncao, null, 1);
                    declaracao = String.valueOf(declaracao) + "(";
                    int p = 0;
                    Variavel var = null;
                    while (!convertOpCloseParenteses()) {
                        if (!convertIdentificador()) {
                            this.i = iSaved;
                            return false;
                        }
                        String classeParametro = null;
                        if (this.parametros.size() > p) {
                            classeParametro = this.parametros.get(p).classe;
                        }
                        if (classeParametro != null) {
                            addVariavel(this.res, classeParametro, 0);
                            declaracao = String.valueOf(declaracao) + classeParametro + " " + this.res + ", ";
                        } else {
                            addVariavel(this.res, null, 0);
                            declaracao = String.valueOf(declaracao) + "<<" + this.res + ">> " + this.res + ", ";
                        }

                        convertOpComma();
                        ++p;
                    }

                    // The trailing ", " after the last parameter is cut with UtilString.left(...,
                    // -2).
                    if (UtilString.right(declaracao, 2).compareTo(", ") == 0) {
                        declaracao = UtilString.left(declaracao, -2);
                    }

                    declaracao = String.valueOf(declaracao) + ") {\n";
                    declaracao = String.valueOf(declaracao) + UtilString.num2Space(4) + "<<" + nomeFuncao + ">> Retorno = null;\n";
                    this.declNome = nomeFuncao;

                    while (true) {
                        showLinha();
                        if (convertEndFunction()) {
                            break;
                        }

                        if (convertCrLf()) {
                            declaracao = String.valueOf(declaracao);
                        } else {
                            // Unrecognised text ends the body without an error message; the
                            // offending token is consumed and logged.
                            if (!convertDim() && !convertStatment() && !convertComment()) {
                                nexTag();
                                Debug.debug(new Throwable(), "********** " + this.tag.tipo + " *** " + this.tag.texto + " ***********");
                                break;
                            }

                            declaracao = String.valueOf(declaracao) + (String.valueOf(this.res) + "\n").replaceAll("(?m)^", UtilString.num2Space(4));
                        }
                    }

                    // In report mode, each report parameter name is put into the parameters map
                    // before the return.
                    if (this.isRelatorio && this.parametrosRelatorio != null) {
                        for (String param : this.parametrosRelatorio) {
                            declaracao = String.valueOf(declaracao) + UtilString.num2Space(4) + "parameters.put(\"" + param + "\", " + param + "); \n";
                        }
                    }

                    this.res = String.valueOf(declaracao) + UtilString.num2Space(4) + "return Retorno; \n}";
                    this.declNome = "";
                    return true;
                } else {
                    trataErro("Esperado abertura de parenteses na declaração da função '" + nomeFuncao + "'.");
                    this.i = iSaved;
                    return false;
                }
            } else {
                trataErro("Esperado identificador");
                this.i = iSaved;
                return false;
            }
        } else {
            this.i = iSaved;
            return false;
        }
    }

    /**
     * conn.CommandTimeout becomes Globais.QueryTimeout, typed Integer; anything else rewinds.
     */
    private boolean convertConnTimeout() {
        int iSaved = this.i;
        nexTag();
        if (this.tag.is("id", "conn")) {
            nexTag();
            if (this.tag.is("num", ".")) {
                nexTag();
                if (this.tag.is("id", "commandtimeout")) {
                    this.res = "Globais.QueryTimeout";
                    this.classe = Integer.class.getName();
                    return true;
                }
                this.i = iSaved;
                return false;
            }
            this.i = iSaved;
            return false;
        }
        this.i = iSaved;
        return false;
    }

    /**
     * Matches an identifier equal to declNome. Outside a Function declNome is empty, and no
     * identifier token has empty text, so nothing matches. classe is the function's placeholder,
     * resolved later.
     */
    private boolean convertRetorno() {
        int iSaved = this.i;
        nexTag();
        if (this.tag.is("id", this.declNome)) {
            this.res = "Retorno";
            this.classe = "<<" + this.declNome + ">>";
            return true;
        }
        this.i = iSaved;
        return false;
    }

    private boolean convertRwFunction() {
        int iSaved = this.i;
        nexTag();
        if (this.tag.is("rw", "function")) {
            return true;
        }
        this.i = iSaved;
        return false;
    }

    private boolean convertOpOpenParenteses() {
        int iSaved = this.i;
        nexTag();
        if (this.tag.is("op", "(")) {
            return true;
        }
        this.i = iSaved;
        return false;
    }

    private boolean convertOpCloseParenteses() {
        int iSaved = this.i;
        nexTag();
        if (this.tag.is("op", ")")) {
            return true;
        }
        this.i = iSaved;
        return false;
    }

    /**
     * Matches ")" followed by ",", rewinding both on failure.
     */
    private boolean convertOpCloseParentesesParametro() {
        int iSaved = this.i;
        if (convertOpCloseParenteses() && convertOpComma()) {
            return true;
        }
        this.i = iSaved;
        return false;
    }

    /**
     * Looks ahead for "(expr)," and restores the cursor in both outcomes.
     */
    private boolean isEncapsulado() {
        int iSaved = this.i;
        if (convertOpOpenParenteses() && convertExpressao() && convertOpCloseParenteses() && convertOpComma()) {
            this.i = iSaved;
            return true;
        }
        this.i = iSaved;
        return false;
    }

    @Deprecated
    private boolean convertOpOpenColchetes() {
        int iSaved = this.i;
        nexTag();
        if (this.tag.is("op", "[")) {
            return true;
        }
        this.i = iSaved;
        return false;
    }

    @Deprecated
    private boolean convertOpCloseColchetes() {
        int iSaved = this.i;
        nexTag();
        if (this.tag.is("op", "]")) {
            return true;
        }
        this.i = iSaved;
        return false;
    }

    private boolean convertOpComma() {
        int iSaved = this.i;
        nexTag();
        if (this.tag.is("op", ",")) {
            return true;
        }
        this.i = iSaved;
        return false;
    }

    /**
     * Exit Function becomes return Retorno.
     */
    private boolean convertExitFunction() {
        int iSaved = this.i;
        nexTag();
        if (this.tag.is("rw", "exit")) {
            nexTag();
            if (this.tag.is("rw", "function")) {
                this.res = "return Retorno";
                return true;
            }
            this.i = iSaved;
            return false;
        }
        this.i = iSaved;
        return false;
    }

    /**
     * End Function; res becomes the closing brace.
     */
    private boolean convertEndFunction() {
        int iSaved = this.i;
        nexTag();
        if (this.tag.is("rw", "end")) {
            nexTag();
            if (this.tag.is("rw", "function")) {
                this.res = "}";
                return true;
            }
            this.i = iSaved;
            return false;
        }
        this.i = iSaved;
        return false;
    }

    /**
     * Checks the raw character at the cursor without skipping blanks or moving; returns false at
     * the end of the text.
     */
    public boolean nexTagChar(char arg) {
        return this.textoVBScript.length() > this.i && this.textoVBScript.charAt(this.i) == arg;
    }

    /**
     * Lexer: reads one token at the cursor into tag and moves past it. At the end of the text tipo
     * becomes exit and texto keeps its previous value. Blanks and tabs are skipped. An underscore
     * where a token would start skips the rest of the line and the line break, as a line
     * continuation.
     */
    public void nexTag() {
        if (this.i >= this.textoVBScript.length()) {
            this.tag.tipo = "exit";
        } else {
            String textoVBTemp = this.textoVBScript.substring(this.i, this.i + 1);
            String tipo = "";
            String texto = "";
            int k = this.i;

            while (true) {
                while (textoVBTemp.compareTo(" ") == 0 || textoVBTemp.compareTo("\t") == 0 || textoVBTemp.compareTo("\tab") == 0) {
                    ++this.i;
                    if (this.i >= this.textoVBScript.length()) {
                        this.tag.tipo = "exit";
                        return;
                    }

                    textoVBTemp = this.textoVBScript.substring(this.i, this.i + 1);
                }

                // Only an underscore leads to the continuation skip; the outer loop then checks
                // for more blanks.
                if (textoVBTemp.compareTo("_") != 0) {
                    break;
                }

                // line continuation: skip the rest of the line and the line break
                do {
                    if (textoVBTemp.compareTo("\n") == 0 || textoVBTemp.compareTo("\r") == 0) {
                        break;
                    }

                    ++this.i;
                    if (this.i >= this.textoVBScript.length()) {
                        this.tag.tipo = "exit";
                        return;
                    }

                    textoVBTemp = this.textoVBScript.substring(this.i, this.i + 1);
                } while(true);

                while (textoVBTemp.compareTo("\n") == 0 || textoVBTemp.compareTo("\r") == 0) {
                    ++this.i;
                    if (this.i >= this.textoVBScript.length()) {
                        this.tag.tipo = "exit";
                        return;
                    }

                    textoVBTemp = this.textoVBScript.substring(this.i, this.i + 1);
                }
            }

            if (textoVBTemp.compareToIgnoreCase("0") >= 0 && textoVBTemp.compareToIgnoreCase("9") <= 0 || textoVBTemp.compareToIgnoreCase(".") == 0) {
                tipo = "num";

                while (textoVBTemp.compareToIgnoreCase("0") >= 0 && textoVBTemp.compareToIgnoreCase("9") <= 0 || textoVBTemp.compareToIgnoreCase(".") == 0) {
                    texto = String.valueOf(texto) + textoVBTemp;
                    ++this.i;
                    // A number at the very end of the text is kept, as an identifier is. Hex,
                    // strings without a closing quote, comments and operators there become exit.
                    if (this.i >= this.textoVBScript.length()) {
                        break;
                    }

                    textoVBTemp = this.textoVBScript.substring(this.i, this.i + 1);
                }
            } else if (this.textoVBScript.length() >= this.i + 2 && this.textoVBScript.substring(this.i, this.i + 2).compareToIgnoreCase("&h") == 0) {
                tipo = "hex";

                for(this.i += 2, textoVBTemp = this.textoVBScript.substring(this.i, this.i + 1); textoVBTemp.compareToIgnoreCase("0") >= 0 && textoVBTemp.compareToIgnoreCase("9") <= 0 || textoVBTemp.compareToIgnoreCase("a") >= 0 && textoVBTemp.compareToIgnoreCase("f") <= 0; textoVBTemp = this.textoVBScript.substring(this.i, this.i + 1)) {
                    texto = String.valueOf(texto) + textoVBTemp;
                    ++this.i;
                    if (this.i >= this.textoVBScript.length()) {
                        this.tag.tipo = "exit";
                        return;
                    }
                }
            } else if (textoVBTemp.compareToIgnoreCase("\"") == 0) {
                this.classe = String.class.getName();
                tipo = "str";
                texto = "";
                ++this.i;
                if (this.i >= this.textoVBScript.length()) {
                    this.tag.tipo = "exit";
                    return;
                }

                textoVBTemp = this.textoVBScript.substring(this.i, this.i + 1);
                while (true) {
                    if (textoVBTemp.compareTo("\"") == 0) {
                        ++this.i;
                        if (this.i >= this.textoVBScript.length()) {
                            this.tag.tipo = tipo;
                            this.tag.texto = texto;
                            this.tag.i = k;
                            return;
                        }

                        textoVBTemp = this.textoVBScript.substring(this.i, this.i + 1);
                        if (textoVBTemp.compareTo("\"") != 0) {
                            this.tag.tipo = tipo;
                            this.tag.texto = texto;
                            this.tag.i = k;
                            return;
                        }

                        // doubled quote inside a string literal
                        texto = String.valueOf(texto) + "\"";
                    } else {
                        texto = String.valueOf(texto) + textoVBTemp;
                    }

                    ++this.i;
                    if (this.i >= this.textoVBScript.length()) {
                        this.tag.tipo = "exit";
                        return;
                    }

                    textoVBTemp = this.textoVBScript.substring(this.i, this.i + 1);
                }
            } else if (textoVBTemp.compareToIgnoreCase("'") == 0) {
                tipo = "com";
                texto = "";

                do {
                    if (textoVBTemp.compareTo("\n") == 0 || textoVBTemp.compareTo("\r") == 0) {
                        break;
                    }

                    texto = String.valueOf(texto) + textoVBTemp;
                    ++this.i;
                    if (this.i >= this.textoVBScript.length()) {
                        this.tag.tipo = "exit";
                        return;
                    }

                    textoVBTemp = this.textoVBScript.substring(this.i, this.i + 1);
                } while(true);
            } else if (textoVBTemp.compareToIgnoreCase("a") >= 0 && textoVBTemp.compareToIgnoreCase("z") <= 0) {
                tipo = "id";

                while (textoVBTemp.compareToIgnoreCase("a") >= 0 && textoVBTemp.compareToIgnoreCase("z") <= 0 || textoVBTemp.compareToIgnoreCase("_") == 0 || textoVBTemp.compareToIgnoreCase("0") >= 0 && textoVBTemp.compareToIgnoreCase("9") <= 0) {
                    texto = String.valueOf(texto) + textoVBTemp;
                    ++this.i;
                    if (this.i >= this.textoVBScript.length()) {
                        break;
                    }

                    textoVBTemp = this.textoVBScript.substring(this.i, this.i + 1);
                }

                if (texto.compareToIgnoreCase("private") == 0 || texto.compareToIgnoreCase("public") == 0 || texto.compareToIgnoreCase("sub") == 0 || texto.compareToIgnoreCase("function") == 0 || texto.compareToIgnoreCase("not") == 0 || texto.compareToIgnoreCase("and") == 0 || texto.compareToIgnoreCase("end") == 0 || texto.compareToIgnoreCase("or") == 0 || texto.compareToIgnoreCase("dim") == 0 || texto.compareToIgnoreCase("redim") == 0 || texto.compareToIgnoreCase("preserve") == 0 || texto.compareToIgnoreCase("set") == 0 || texto.compareToIgnoreCase("if") == 0 || texto.compareToIgnoreCase("then") == 0 || texto.compareToIgnoreCase("for") == 0 || texto.compareToIgnoreCase("else") == 0 || texto.compareToIgnoreCase("elseif") == 0 || texto.compareToIgnoreCase("exit") == 0 || texto.compareToIgnoreCase("vbcrlf") == 0 || texto.compareToIgnoreCase("select") == 0 || texto.compareToIgnoreCase("is") == 0 || texto.compareToIgnoreCase("null") == 0 || texto.compareToIgnoreCase("nothing") == 0 || texto.compareToIgnoreCase("do") == 0 || texto.compareToIgnoreCase("to") == 0 || texto.compareToIgnoreCase("while") == 0 || texto.compareToIgnoreCase("until") == 0 || texto.compareToIgnoreCase("loop") == 0 || texto.compareToIgnoreCase("const") == 0 || texto.compareToIgnoreCase("case") == 0 || texto.compareToIgnoreCase("on") == 0 || texto.compareToIgnoreCase("error") == 0 || texto.compareToIgnoreCase("resume") == 0 || texto.compareToIgnoreCase("goto") == 0 || texto.compareToIgnoreCase("next") == 0 || texto.compareToIgnoreCase("label") == 0) {
                    tipo = "rw";
                }
            } else if ("=<>+-!".indexOf(textoVBTemp) >= 0) {
                tipo = "op";

                while ("=<>+-!".indexOf(textoVBTemp) >= 0) {
                    texto = String.valueOf(texto) + textoVBTemp;
                    this.opTemp = texto;
                    ++this.i;
                    if (this.i >= this.textoVBScript.length()) {
                        this.tag.tipo = "exit";
                        return;
                    }

                    textoVBTemp = this.textoVBScript.substring(this.i, this.i + 1);
                }
            } else if (textoVBTemp.compareToIgnoreCase("\n") == 0) {
                tipo = "crlf";
                texto = "\n";
                ++this.i;
            } else if (textoVBTemp.compareToIgnoreCase("\r") == 0) {
                tipo = "crlf";
                texto = "\n";
                this.i += 2;
            } else {
                tipo = "op";
                texto = textoVBTemp;
                ++this.i;
            }

            this.tag.tipo = tipo;
            this.tag.texto = texto;
            this.tag.i = k;
        }
    }

    private String getExpressaoSeguinte() {
        int iSaved = this.i;
        nexTag();

        String exp = this.tag.texto;
        if (this.tag.tipo.compareToIgnoreCase("Id") == 0) {
            nexTag();
            while (this.tag.is("num", ".")) {
                nexTag();
                exp = String.valueOf(exp) + "." + this.tag.texto;
                nexTag();
            }
        }

        this.i = iSaved;
        return exp;
    }

    private String getClasseExpressaoSeguinte() {
        int iSaved = this.i;
        String classeAux = this.classe;
        convertExpressao();
        String nextClasse = this.classe;
        this.i = iSaved;
        this.classe = classeAux;
        return nextClasse;
    }

    private Variavel addVariavel(String nomeVariavel, String classe, int tipo) {
        return this.variaveis.addVariavel(nomeVariavel, classe, tipo);
    }

    private String getVariavelTipo(String nomeVariavel) {
        Variavel var = getVariavel(nomeVariavel);
        return var != null && var.classe != null ? var.classe : null;
    }

    private Variavel getVariavel(String NomeVariavel) {
        return this.variaveis.getVariavel(NomeVariavel);
    }

    private boolean inCache() {
        if (this.cacheResults.containsKey(this.i)) {
            Resultado rslt = this.cacheResults.get(this.i);
            this.i = rslt.nextI;
            this.classe = rslt.classe;
            this.res = rslt.res;
            return true;
        } else {
            return false;
        }
    }

    private void trataErro(String msg) {
    }

}
