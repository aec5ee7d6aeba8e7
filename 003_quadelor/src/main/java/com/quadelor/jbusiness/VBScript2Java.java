package com.quadelor.jbusiness;
import com.quadelor.jbusiness.uteis.Debug;
import com.quadelor.jbusiness.uteis.UtilString;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the VBScript text in textoVBScript into Java source. Types are first written as <<name>>
 * and <<<name>>> placeholders and filled in once all variables are known.
 */
public class VBScript2Java {
    
    private String var;
    
    class Token {
	public String tipo = "";
	public String texto = "";
	public int i = 0;
	
	
	public Token() { }
	
	public boolean is(String tipo) {
	    return is(tipo,null);
	}
	
	/**
	 * A null tipo or texto matches anything, and both comparisons ignore case.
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
	    if (((Resultado) o).prevI > prevI)
		return 1;
	    if (((Resultado) o).prevI < prevI)
		return -1;
	    // If either result has nextI 0, results with the same start are treated as equal.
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
    
    private PilhaParametros pilhaParametros =  new PilhaParametros();
    private boolean contain_map_method = false;
    private Token tag =  new Token();
    private String textoVBScript = "";
    
    private int i = 0;
    
    private String textoJava = "";
    private String textoScriptJava = "";
    private StringBuffer textoImports;
    private StringBuffer textoAuxVars;
	
    private String res = "";
    private String classe = "";
    private String declNome="";
    
    private String opTemp="";
    private Vector<Variavel> parametros;
    private ListaVariaveis variaveis;
    
    private int numLinha = 0; 
    private int linhaStop = 28;
    private boolean debug = true; 
    private boolean expCondicao = false;
    private boolean isRelatorio = false;
    
    public void setParametrosRelatorio(Vector<String> parametrosRelatorio) {
        this.parametrosRelatorio = parametrosRelatorio;
    }

    private HashMap <Integer, Resultado> cacheResults;
    private Vector<String> parametrosRelatorio = null;
	private String tarefaID;
	private int relatorioId;
    
    public VBScript2Java() {
	parametros =  new Vector<Variavel> ();
	variaveis =  new ListaVariaveis();
    	this.parametrosRelatorio = new Vector<String>();
	this.cacheResults = new HashMap<Integer, Resultado>(); 
        textoImports = new StringBuffer(""); 
        textoAuxVars = new StringBuffer("");         
    }
    
    
    public ListaVariaveis getListaVariaveis() { return variaveis; }
    public void setExpr(String textoVBScript,int id) {
    	// Pads the id with zeros and keeps the last five digits, so id 7 gives "00007" and id
    	// 123456 gives "23456".
    	this.tarefaID = "00000".concat(String.valueOf(id));
    	this.tarefaID = UtilString.right(this.tarefaID,5);
    	this.relatorioId = id;
    	if (this.debug) Debug.debug(new Throwable(), textoVBScript);
        
        this.textoVBScript = textoVBScript;
        corrigeExecPrepare();
    }
    
    public void setExpr(String textoVBScript) {
        if (this.debug) Debug.debug(new Throwable(), textoVBScript);
        
        this.textoVBScript = textoVBScript;
        corrigeExecPrepare();
    }

    public void corrigeExecPrepare() {
        // Case-sensitive, so only the exact spelling "StrSql" is rewritten.
        this.textoVBScript = this.textoVBScript.replace("StrSql", "StrSQL");
    }
    
    public void setTipoConversao(char tipo) {
	if (tipo == 'R') { 
	    isRelatorio = true;
	}        
    }
    
    public String getResultado() { return this.textoJava; }
    public String getResultadoScript() {return this.textoScriptJava; }

	
    public boolean convertVbScript() {
    	String subs = "";
    	while (true) {
	    showLinha();
	    
	    // Dim is tried before the general statements. Each converter puts i back when it fails, so
	    // the loop stops at the first position none of them accepts.
	    if (convertDim() || convertStatment() || convertComment()) {
	        textoJava += (res+"\n").replaceAll("(?m)^", UtilString.num2Space(8));
		continue;
	    }
	    
	    // Line breaks produce nothing in the output; only i moves on.
	    if (convertCrLf()) {
        	continue;
	    }
	    
	    if (convertDeclare()) {
        	// Declarations are collected apart from the main body and appended after it at class
        	// level.
        	subs = subs+res;
        	continue;
	    }

	    break;
    	}
    	
    	
    	
    	if (isRelatorio) {
    			if( parametrosRelatorio != null){
    				obtemImports("java.util.HashMap");
    			}
		textoJava = "package com.quadelor.jbusiness; \n \n" +
				"import com.quadelor.jbusiness.gui.formRelatorio.Relatorio \n" +
				"import com.quadelor.jbusiness.sys.SysRelatorio; \n" +
				textoImports.toString() + " \n" +
				"public class Tarefa_" + tarefaID + " { \n\n" +
				textoJava.replace("Main();", "").replace("        <", "    <")+
				(textoAuxVars.length() > 1 ? UtilString.num2Space(4) +"//Variáveis auxiliares\n" + textoAuxVars.toString() + "\n" : "") +
				UtilString.num2Space(4) + "public int relatorioId;\n" +
				(!contain_map_method && (parametrosRelatorio == null) ? "" : UtilString.num2Space(4) + "private java.util.Map<String, Object> parameters;\n\n")+
				(contain_map_method ?
						UtilString.num2Space(4) + "public void execute(Map<String, Object> parameters) { \n" +
						UtilString.num2Space(8) + "this.relatorioId = " + relatorioId + ";\n" +
					UtilString.num2Space(8) + "this.parameters = parameters\n" +
					UtilString.num2Space(8) + "Main();\n" +
					UtilString.num2Space(4) + "}\n\n" : 
					UtilString.num2Space(4) + "public void execute() { \n" +
					UtilString.num2Space(8) + "this.relatorioId = " + relatorioId + ";\n" +
					(parametrosRelatorio == null ?  "" : UtilString.num2Space(8) + "this.parameters = new HashMap<String, Object>();\n")+
					UtilString.num2Space(8) + "Main();\n" +
				UtilString.num2Space(4) + "}\n\n");
		textoJava +=
				(subs+"\n").replaceAll("(?m)^", UtilString.num2Space(4));

    		
    	} else {
    		
   		// Here the top-level statements go only into textoScriptJava. textoJava keeps just the
   		// imports, auxiliary variables, declarations and the <<MAIN_CALL>> slot.
   		this.textoScriptJava=this.textoJava;
    			this.textoScriptJava="package com.quadelor.jbusiness;\n\n" +
		textoImports.toString() + "\n" +
					(textoAuxVars.length() > 1 ? UtilString.num2Space(4) +"//Variáveis auxiliares\n" + textoAuxVars.toString() + "\n" : "") +
		"<<MAIN_CALL>>\n" +
		"public void execute() { \n"+
		textoScriptJava +
        "}\n\n";

   			this.textoScriptJava += (subs+"\n").replaceAll("(?m)^", UtilString.num2Space(0));

	    textoJava="package com.quadelor.jbusiness; \n \n" +
		textoImports.toString() + " \n" +
		"public class Tarefa_" + tarefaID + " { \n\n" +
		(textoAuxVars.length() > 1 ? UtilString.num2Space(4) +"//Variáveis auxiliares \n" + textoAuxVars.toString() + " \n" : "") +
		UtilString.num2Space(4) + "<<MAIN_CALL>>";
 
    		
		textoJava += (subs+"\n").replaceAll("(?m)^", UtilString.num2Space(4));
    	}
		
		textoJava += "\n}";
    	
		
		Iterator iter = variaveis.iterator();
		while (iter.hasNext()) {
		    Variavel var = (Variavel)iter.next();
		    if (var.classe != null) {
			// <<<name>>> must be replaced before <<name>>, because <<name>> also occurs inside it.
			// It takes the class minus its last two characters, so "java.lang.String[]" gives
			// "java.lang.String".
			textoJava = textoJava.replaceAll("<<<"+var.nome+">>>",var.classe.substring(0,var.classe.length()-2));
			textoJava = textoJava.replaceAll("<<"+var.nome+">>",var.classe);
		
			textoScriptJava = textoScriptJava.replaceAll("<<<"+var.nome+">>>",var.classe.substring(0,var.classe.length()-2));
			textoScriptJava = textoScriptJava.replaceAll("<<"+var.nome+">>",var.classe);
		    } else {
			// Untyped names containing "ID" become Integer. Every other untyped name falls back to
			// Object in the second pass below.
			if (var.nome.indexOf("ID") > -1) {
			   	textoJava = textoJava.replaceAll("<<"+var.nome+">>",Integer.class.getName());
			   	textoScriptJava = textoScriptJava.replaceAll("<<"+var.nome+">>",Integer.class.getName());
			}
		    }
		}
		
	// Drops the leftover <<:word:>> markers.
	textoScriptJava = textoScriptJava.replaceAll("<<:[a-zA-Z]*:>>", "");
		textoJava = textoJava.replaceAll("<<:[a-zA-Z]*:>>", "");

	iter = variaveis.iterator();
	while (iter.hasNext()) {
		Variavel var = (Variavel)iter.next();
		if (var.classe == null) {
		textoJava = textoJava.replace("<<"+var.nome+">>",Object.class.getName());
		textoScriptJava = textoScriptJava.replace("<<"+var.nome+">>",Object.class.getName());
		}
	}
		
	// In the report branch textoJava has no <<MAIN_CALL>> slot, so only textoScriptJava is
	// affected there.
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
	Pattern pattern = Pattern.compile(regex);
	Matcher matcher = pattern.matcher(textoJava);
	// The matcher keeps scanning the text as it was at compile time. A declaration repeated later
	// is already replaced by the first hit, so further replace calls find nothing.
	while (matcher.find()) {
		String var = matcher.group(1);
		textoJava = textoJava.replace(matcher.group(0), "java.lang.Boolean " + var + " = new Boolean(false);");
		textoScriptJava = textoScriptJava.replace(matcher.group(0), "java.lang.Boolean " + var + " = new Boolean(false);");
	}
		
		
	textoJava = textoJava.replaceAll(" else  else ", " else ");
	textoScriptJava = textoScriptJava.replaceAll(" else  else ", " else ");
	
	return true;
    	
    }
    
    public void obtemImports(String pacote) {
        // Duplicates are detected by substring over all imports, so a name contained in an already
        // imported one is not added.
        if (textoImports.indexOf(pacote)<0)
            textoImports.append("import " + pacote + ";\n");
    }
    
    public void addVarAuxiliar(String tipo, String nome) {
    	// Same substring check by name. On a repeat the variable is not appended and trataErro is
    	// called.
    	if (textoAuxVars.toString().indexOf(nome)==-1)
    		textoAuxVars.append(UtilString.num2Space(4)+tipo+" "+nome+";\n");
    	else
    		trataErro("Variável auxiliar "+nome+" já existe");
    }  

	private int lastI = 0;

    /**
     * Only logs the current source line. Nothing is logged when no CRLF follows i, and Debug
     * prints STOP when line linhaStop is reached.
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
     * Unlike convertCrLf, this leaves res unchanged.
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
    
    private void corrigeUltimaLinha() {
	//Remove a última linha quando ela contém apenas espaços.
	String [] ref;
	String lastLine;
	// split drops trailing empty strings, so the last element is the last line with text. For
	// "a\nb\n   " the result is "a\nb". A single all-space line stays as it is.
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

	    // Strips a literal backslash-n pair, not a newline, from String results.
	    if (this.classe != null && this.classe.equals("java.lang.String") && this.res.endsWith("\\n")) 
		this.res = this.res.substring(0, this.res.length()-2);
	}
    }
    private boolean convertStatment() {
	String inicializacoes;
	String retornos;
	if (inCache())
	    return true;
	
	int iSaved = i;
	pilhaParametros.createNextNivel();
	// The alternatives are tried in this order and the first one that matches wins.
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
	
	// Adds the ";" the converters leave out, unless the text already ends a statement or a block.
	if (UtilString.right(res,1).compareTo(";")!=0 && 
	    UtilString.right(res,1).compareTo("}") != 0 && 
	    UtilString.right(res,1).compareTo("{") != 0 )
	    
	    this.res += ";";
	
	
	// Initialisation and return code from the parameter stack wraps the statement.
	this.res = inicializacoes + this.res + retornos; 

	
	Debug.debug(new Throwable(), this.res);
	Resultado rslt = new Resultado(iSaved, this.i, this.classe, this.res);
	// Keyed by start offset and stores the end offset too, so a later attempt at the same position
	// can reuse the result.
	cacheResults.put(iSaved, rslt);
	return true;
    }

    private boolean convertComment() {
	int iSaved = i;
	nexTag();
	if (!tag.is("com")) {
	    this.i = iSaved;
	    return false;
	}
	// Drops the first character of the comment token.
	res = "//"+tag.texto.substring(1);
	classe = null;
	return true;
    }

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

	
	// On success res holds the dimension text. Empty text gives an array declared as null.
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
	// The initial value is the text of the last token read, the constant itself.
	res = classeConstante +" "+ nomeConstante + " = new "+ classeConstante+"("+tag.texto+");";
	
	return true;
    }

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
	    return true;
	}	
	return true;
    }

    private boolean preserve = false;
    private String varNameAux;
    private boolean isConvertSet;
    private boolean convertReDimPreserve() {
	if (inCache())
	    return true;

	int iSaved = i;
	
	nexTag();
	
	if (!tag.is("rw","preserve")) {
	    preserve = false;
	    i = iSaved;
	} else {
    	preserve = true;
    }
	   
    // PRESERVE is optional; without it i goes back and the identifier is read next.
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
    for(int i = 0; i< type.length; i++){
    	
    	// Removes one leading space per dimension, so "2, 3" gives "[2][3]" and "[][]".
    	if(type[i].startsWith(" "))
    		aux = type[i].substring(1);
    	else
    		aux = type[i];
    	colchetes += "[" + aux + "]";
    	iniColchetes += "[]";
    }
    
    if(preserve){
    	// Only the top-level elements are copied, variable.length of them, into copyArray, which
    	// then replaces the variable.
    	res = "<<"+ variavel + ">>" + iniColchetes + " copyArray = new <<<" + variavel + ">>>" + colchetes + ";\n";
    	res += "System.arraycopy(" + variavel + ", 0, copyArray, 0, " + variavel + ".length);\n";
    	res += variavel + " = copyArray";
    }else{
    	// No ";" is added here; convertStatment appends it.
    	res = variavel + " = new <<<" + variavel + ">>>" + colchetes;
    }
    
	classe = null;
	
    Resultado rslt = new Resultado(iSaved, i, classe, res);
	cacheResults.put(iSaved, rslt);
	
    return true;
    }
	
}
