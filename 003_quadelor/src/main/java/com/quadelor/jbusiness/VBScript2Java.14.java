package com.quadelor.jbusiness;

import com.quadelor.jbusiness.uteis.Debug;
import com.quadelor.jbusiness.uteis.UtilString;
import java.util.HashMap;
import java.util.Vector;

/**
 * Converts VBScript source code into Java source code.
 */
public class VBScript2Java {
    private Token tag = new Token();
    private String textoVBScript = "";
    private boolean isRelatorio = false;
    private Vector<Variavel> parametros;
    private ListaVariaveis variaveis;
    private Vector<String> parametrosRelatorio = null;
    private HashMap<Integer, Resultado> cacheResults;
    /**
     * Cursor into textoVBScript. Every convert method saves it first and puts it back when the
     * match fails, so a failed attempt consumes nothing.
     */
    private int i = 0;
    /**
     * res and classe hold the Java text and the type of the last successful conversion.
     */
    private String res = "";
    private String classe = "";
    private String declNome = "";
    private String opTemp = "";

    /**
     * Converts a Sub into a private void method. Returns false with i restored if the text is not
     * a Sub or its header is malformed.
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
                        // Parameter types are emitted as the placeholder <<name>>.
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
                            // An unrecognized statement ends the body, yet the method still
                            // returns true with what was converted so far.
                            trataErro("Expressão '" + getExpressaoSeguinte() + "' não reconhecida pelo conversor.");
                            nexTag();
                            Debug.debug(new Throwable(), "********** " + this.tag.tipo + " *** " + this.tag.texto + " ***********");
                            break;
                        } else {
                            // Every line of the converted statement is indented four spaces:
                            // "a\nb" becomes "    a\n    b\n".
                            declaracao = String.valueOf(declaracao) + (String.valueOf(this.res) + "\n").replaceAll("(?m)^", UtilString.num2Space(4));
                        }
                    }
                    // For a report, Main also gets code that loads the report and shows its panel,
                    // placed after the converted body.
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
     * "Exit Do" becomes break. Both words must match, or nothing is consumed.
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
     * "Exit Sub" becomes return. Both words must match, or nothing is consumed.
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
     * Converts a Function into a private method whose return type is the placeholder <<name>> and
     * whose result is held in a local named Retorno.
     */
    private boolean convertDeclareFunction() {
        int iSaved = this.i;
        if (convertRwFunction()) {
            if (convertIdentificador()) {
                String nomeFuncao = this.res;
                String declaracao = "\n\nprivate <<" + nomeFuncao + ">> " + nomeFuncao;
                if (convertOpOpenParenteses()) {
                    // The function name is registered as a variable before any parameter.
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
                        // Parameter types come by position from parametros. Positions beyond its
                        // size, or with a null class, get the placeholder instead.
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

                    // Drops the trailing ", " left by the last parameter; an empty list leaves "("
                    // unchanged.
                    if (UtilString.right(declaracao, 2).compareTo(", ") == 0) {
                        declaracao = UtilString.left(declaracao, -2);
                    }

                    declaracao = String.valueOf(declaracao) + ") {\n";
                    declaracao = String.valueOf(declaracao) + UtilString.num2Space(4) + "<<" + nomeFuncao + ">> Retorno = null;\n";
                    // While declNome holds the name, convertRetorno maps the function name to
                    // Retorno. It is cleared once the body is converted.
                    this.declNome = nomeFuncao;

                    while (true) {
                        showLinha();
                        if (convertEndFunction()) {
                            break;
                        }

                        if (convertCrLf()) {
                            declaracao = String.valueOf(declaracao);
                        } else {
                            if (!convertDim() && !convertStatment() && !convertComment()) {
                                nexTag();
                                Debug.debug(new Throwable(), "********** " + this.tag.tipo + " *** " + this.tag.texto + " ***********");
                                break;
                            }

                            declaracao = String.valueOf(declaracao) + (String.valueOf(this.res) + "\n").replaceAll("(?m)^", UtilString.num2Space(4));
                        }
                    }

                    // Report parameters are copied into the parameters map just before the return.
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
     * Maps conn.CommandTimeout to Globais.QueryTimeout with type Integer. All three tokens must
     * match, or i is restored.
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
     * Matches ")" immediately followed by ","; if either is missing, neither is consumed.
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
     * Lookahead only: reports whether "(expression)," follows, and always leaves i where it was.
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
     * "Exit Function" becomes return Retorno, so the value assigned so far is returned.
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
     * Peeks at the raw character at i without skipping whitespace or advancing.
     */
    public boolean nexTagChar(char arg) {
        return this.textoVBScript.length() > this.i && this.textoVBScript.charAt(this.i) == arg;
    }

    /**
     * Reads one token starting at i into tag and leaves i just past it. The types are num, hex,
     * str, com, id, rw, op, crlf, or exit once the text runs out. On exit, texto and the token
     * position are left over from the previous token. Every convert method undoes a read by
     * restoring i alone.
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

                // An underscore here always means line continuation. The rest of the line and all
                // following line breaks are skipped and the whitespace scan starts again, so no
                // token can begin with an underscore.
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

            // A dot alone counts as a number, so member access arrives as num "." between
            // identifiers. "conn.CommandTimeout" gives id "conn", num ".", id "CommandTimeout",
            // while "1.5" gives a single num "1.5".
            if (textoVBTemp.compareToIgnoreCase("0") >= 0 && textoVBTemp.compareToIgnoreCase("9") <= 0 || textoVBTemp.compareToIgnoreCase(".") == 0) {
                tipo = "num";

                while (textoVBTemp.compareToIgnoreCase("0") >= 0 && textoVBTemp.compareToIgnoreCase("9") <= 0 || textoVBTemp.compareToIgnoreCase(".") == 0) {
                    texto = String.valueOf(texto) + textoVBTemp;
                    ++this.i;
                    // If the text ends inside a number, the token becomes exit rather than num.
                    // The same holds for hex, for strings without a closing quote, for comments
                    // and for operators, while an identifier at the very end is kept.
                    if (this.i >= this.textoVBScript.length()) {
                        this.tag.tipo = "exit";
                        return;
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
                // Reading a string literal also sets classe to String as a side effect. A doubled
                // quote stands for one quote, so "a""b" gives str with texto a"b.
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
                // The comment text keeps its leading apostrophe and stops before the line break,
                // which the next call returns as a crlf token.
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
                // Identifiers start with a letter and continue with letters, digits and
                // underscores. Reserved words become rw but keep their original spelling in texto;
                // Token.is compares ignoring case.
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
                // Any run of these characters is one token, so "<>" and "<=" arrive whole. opTemp
                // follows the operator text read so far.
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
                // A carriage return is taken as the first half of CRLF, so the character after it
                // is skipped as well.
                this.i += 2;
            } else {
                // Any other single character, such as a parenthesis, comma or ampersand, is an op
                // token of its own.
                tipo = "op";
                texto = textoVBTemp;
                ++this.i;
            }

            this.tag.tipo = tipo;
            this.tag.texto = texto;
            // k is where this call started, before any skipped whitespace, so tag.i can point at
            // blanks ahead of the token.
            this.tag.i = k;
        }
    }

    /**
     * Returns the next token's text for error messages, joining a dotted identifier chain such as
     * "rs.Fields.Count". i is restored, but tag keeps the last token read.
     */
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

    /**
     * Lookahead for the type of the next expression. Only i and classe are restored; res and tag
     * keep whatever convertExpressao left in them.
     */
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

    /**
     * Memo keyed by start position. On a hit it jumps i to the stored end and restores classe and
     * res as if the conversion had run again. Entries hold only while textoVBScript is unchanged.
     */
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

    /**
     * Result of a conversion from prevI to nextI, with its Java text and type.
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

        /**
         * Orders by prevI descending, then by nextI ascending; a nextI of 0 on either side counts
         * as equal. For example, (5,7) comes before (5,9), which comes before (3,4).
         */
        @Override
        public int compareTo(Object o) {
            if (((Resultado)o).prevI > this.prevI) {
                return 1;
            } else if (((Resultado)o).prevI < this.prevI) {
                return -1;
            } else if (((Resultado)o).nextI != 0 && this.nextI != 0) {
                if (((Resultado)o).nextI > this.nextI) {
                    return -1;
                } else {
                    return ((Resultado)o).nextI < this.nextI ? 1 : 0;
                }
            } else {
                return 0;
            }
        }
    }

    class Token {
        public String tipo = "";
        public String texto = "";
        public int i = 0;

        public Token() {
        }

        public boolean is(String tipo) {
            return this.is(tipo, null);
        }

        /**
         * A null argument matches anything; both comparisons ignore case.
         */
        public boolean is(String tipo, String texto) {
            if ((tipo == null || this.tipo.compareToIgnoreCase(tipo) == 0) && (texto == null || this.texto.compareToIgnoreCase(texto) == 0)) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            StringBuffer str = new StringBuffer();
            str.append("  tipo: " + this.tipo + "\n");
            str.append("  texto: " + this.texto + "\n");
            return str.toString();
        }
    }
}
