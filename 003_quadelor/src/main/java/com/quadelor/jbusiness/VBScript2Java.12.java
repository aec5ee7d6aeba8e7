package com.quadelor.jbusiness;

/**
 * Recursive-descent translator. Each convert method saves the token position i and returns true
 * with the Java text in res and its type name in classe. On failure it puts i back so the caller
 * can try the next alternative, which makes the order of alternatives significant.
 */
public class VBScript2Java {

    private Token tag = new Token();
    private int i = 0;
    private String res = "";
    private String classe = "";
    private String rstFieldParam = "";
    private String var;
    private String opTemp = "";
    private boolean appendChunk = false;
    private boolean isConvertSet;
    
    /**
     * VB '&' concatenation, rendered with '+'. On success classe is String whatever the operand
     * types were.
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
        // The right side tries concatenation first, so a & b & c nests to the right and is emitted
        // flat as a + b + c.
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
        // "\"\\n\"" is exactly the text convertVbCrLf leaves in res, so a vbCrLf operand is
        // detected by comparing text.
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
     * With firstOp false the left operand is not parsed here; res and classe must already hold it
     * from the caller.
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
        // Integer. Wrapper operands are unboxed with the matching xxxValue().
        if ((classe1 != null && classe1.compareTo("java.lang.Float") == 0) ||
                (classe2 != null && classe2.compareTo("java.lang.Float") == 0)){
            // tag is the last token read, so the literal test compares against the final token of
            // the right operand.
            if(classe1.compareToIgnoreCase("java.lang.Float") == 0  &&
                    !tag.is("num", op1))
                op1 = op1 + ".floatValue()";

            if(classe2.compareToIgnoreCase("java.lang.Float") == 0  &&
                    !tag.is("num", op2))
                op2 = op2 + ".floatValue()";

            // The operator is joined without spaces. For example, a (Integer) + 2.5 gives "a+2.5"
            // with classe Float.
            res = op1 + t + op2;
            classe = "java.lang.Float";
        }
        else if(classe1.compareToIgnoreCase("java.lang.Double") == 0 ||
                classe2.compareToIgnoreCase("java.lang.Double") == 0){
            if(classe1.compareToIgnoreCase("java.lang.Double") == 0  &&
                    !tag.is("num", op1))
                op1 = op1 + ".doubleValue()";

            if(classe2.compareToIgnoreCase("java.lang.Double") == 0  &&
                    !tag.is("num", op2))
                op2 = op2 + ".doubleValue()";

            res = op1 + t + op2;
            classe = "java.lang.Double";
        }
        else{
            if(classe1.compareToIgnoreCase("java.lang.Integer") == 0  &&
                    !tag.is("num", op1))
                op1 = op1 + ".intValue()";

            if(classe2.compareToIgnoreCase("java.lang.Integer") == 0  &&
                    !tag.is("num", op2))
                op2 = op2 + ".intValue()";

            res = op1 + t + op2;
            classe = "java.lang.Integer";
        }
        return true;
    }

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
            // Drops the trailing "[]" from the declared type to get the element type, e.g.
            // "java.lang.String[]" to "java.lang.String".
            classe = classeVar.substring(0, classeVar.length() - 2);
        }
        return true;
    }

    private boolean convertConstanteNumerica(){
        int iTmp = i;
        String s = "";

        // A leading '-' is folded into the literal. On failure i is restored, so the '-' is not
        // consumed.
        nexTag();
        if(tag.is("op", "-")){
          s = "-";
          nexTag();
        }
        if(tag.is("num")){
            // A '.' anywhere in the literal makes it Float, e.g. "-3.5"; otherwise it is Integer.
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

    private boolean convertConstanteString(){
        int iTmp = i;
        nexTag();
        if(tag.is("str")){
            // Depends on the classe left by the previous parse. After an Integer operand, the
            // string text is emitted lowercased and unquoted.
            if(classe != null && classe.compareTo(Integer.class.getName()) == 0){
                res = tag.texto.toLowerCase();
            }
            else{
                classe = String.class.getName();
                // Quotes are escaped. Quotes that sit next to ' + ' or ' & ' are then restored and
                // '&' becomes '+'. The text is then escaped again and wrapped in quotes.
                res = tag.texto.replaceAll("\"", "\\\\\"");
                res = res.replaceAll("\\\\\" \\+", "\" +");
                res = res.replaceAll("\\+ \\\\\"", "+ \"");
                res = res.replaceAll("\" \\& ", "\" + ");
                res = res.replaceAll(" \\& \"", " + \"");
                res = res.replaceAll("\"", "\\\\\"");
                res = "\"" + res + "\"";
            }
            return true;
        }
        else{
            i = iTmp;
            return false;
        }
    }

    private boolean convertVbCrLf(){
        int iTmp = i;
        nexTag();
        if (tag.is("rw", "vbcrlf")){
            // When nexTagChar('\r') succeeds, the match is reported with res and classe left as
            // they were.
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

    private boolean convertIdentificadorPosFunc(){
        int iTmp = i;
        String r = res;
        nexTag();
        // The '.' separator arrives as a "num" tag.
        if(tag.is("num", ".")){
            // The result of convertFuncao is not checked. res is joined either way.
            convertFuncao();
            if(appendChunk){
                // Only the part of the receiver before its first '.' is passed. rstFieldParam and
                // appendChunk are reset so the next call starts clean.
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

    private boolean convertIdentificador() {
        int iTmp = i;
        int jTmp;
        String t, nome;
        String tipo = "";
        var = "";
        nexTag();
        // Besides a plain identifier, the keyword null and "Set <id>" are accepted. For null, res
        // becomes the keyword text.
        if (!tag.is("id")) {
            i = iTmp;
            nexTag();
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
        // The declared type of the variable if known, otherwise the name itself.
        tipo = getVariavelTipo(nome);
        if(tipo == null)
            tipo = nome;
        jTmp = i;
        nexTag();
        // A dotted name recurses. The inner call resets the shared field var, and this level then
        // appends its own type after a '/'.
        if (tag.is("num", ".")){
            if(convertIdentificador()){
            }
            else{
                i = iTmp;
                trataErro("Erro após o separador '.'");
                return false;
            }
            var += "/" + tipo;
            tipo = tipo + "." + res;
        }
        else{
            i = jTmp;
            var = tipo;
        }
        // var holds the types innermost first, separated by '/'; rebuild them as a dotted path
        classe = "";
        // For example, a.b with a of type X and b of type Y leaves var "Y/X", giving classe "X.Y".
        // res holds only the first name, "a".
        for(int k = var.split("\\/").length - 1; k >= 0; k--)
            classe += var.split("\\/")[k] + ".";
        classe = classe.substring(0, classe.length() - 1);
        res = t;
        return true;
    }

    /**
     * Accepts (), (e), (e, f) or (e, f, g), each index an arithmetic expression. (i, j) yields
     * "i][j", which the caller wraps as var[i][j]. () yields an empty index.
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
     * Succeeds only when the matched expression has type String; anything else is rolled back.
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
     * Succeeds only for Float, Integer or Double results.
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

    private boolean convertExpressaoBooleana(){
        int iTmp = i;
        String op1;
        String classeOp1;
        boolean isNothing = false;

        // A leading Not is consumed before the operand and applied to the whole result at the end.
        boolean isNot1 = convertRwNot();

        if (convertParentesesExpressaoBooleana() ||
	       convertExpressaoComparacao()       ||
                 convertIsNothing()                 ||
	       convertFuncao()                    ||
	       convertVariavel()                  ||
               convertErr()){

            // While isConvertSet is true, any operand match is rejected and i restored.
            if(isConvertSet){
                i = iTmp;
                return false;
            }

            // An Integer, String or Object operand becomes a null test, and a preceding Not is
            // dropped for it.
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

        // Without that null test the operand must be Boolean.
        if (!isNothing &&
            (classe == null || classe.compareTo(Boolean.class.getName()) != 0)){
            i = iTmp;
            return false;
        }

        op1 = res;
        classeOp1 = classe;

        if (convertRwOr()){
            if (classeOp1.compareTo(Boolean.class.getName()) == 0){
                // Or/And recurse to the right, so a chain nests rightwards with no added
                // parentheses.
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
        // The '!' is prefixed to the joined text without parentheses.
        if (isNot1)
            res = "!" + res;
        classe = Boolean.class.getName();
        return true;
    }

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
        // For example, x Is Nothing gives "((x) == null)" with classe Boolean.
        res = "((" + res + ") == null)";
        classe = Boolean.class.getName();
        return true;
    }

    private boolean convertHexadecimal(){
        int iTmp = i;
        nexTag();
        // The hex text is passed through unchanged, and classe is not set.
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
     * Works on the current tag, which must already be read, and on the operator left in opTemp,
     * where VB "=" becomes "==". For example, obj "x" with tag "42" gives x ==
     * Integer.parseInt("42").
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
            // An empty tag text compares obj with null instead. Any other non-numeric text fails
            // without advancing.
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
}
