package com.quadelor;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class UtilString {

    /**
     * Gera um texto composto com caracteres em branco.
     *
     * @param num tamanho da string
     * @return strings em branco
     */
    public static String num2Space(int num) {
        return num2Chars(num, ' ');
    }
    
    /**
     * Gera um texto composto com caracteres fornecidos.
     *
     * @param num tamanho da string
     * @param c caracteres a serem usados
     * @return strings solicitadas
     */    
    public static String num2Chars(int num, char c) {
        // A negative num throws NegativeArraySizeException.
        char[] charArray = new char[num];
        Arrays.fill(charArray, c);
        return new String(charArray);
    }
    
    /**
     * Transforma string do tamanho menor, adicionando caracteres extras
     * (espaços) para que possua o tamanho informado para totalTam.
     * 
     * @param valor string original
     * @param pos 'L':esquerda, 'R':direita, 'C':centralizado
     * @param totalTam tamanho total da string (resultado será desse tamanho; o original é truncado se for maior)
     * @return nova string
     */
    public static String formataString(String valor, char pos, int totalTam) {
        return formataString(valor, pos, totalTam, ' ');
    }

    /**
     * Transforma string do tamanho menor, adicionando caracteres extras (fillChar)
     * para que possua o tamanho informado para totalTam.
     * 
     * @param valor string original
     * @param pos 'L':esquerda, 'R':direita, 'C':centralizado
     * @param size tamanho total da string (resultado será desse tamanho; o original é truncado se for maior)
     * @return nova string
     */
    public static String formataString(String valor, char pos, int size,
            char fillChar) 
    {
        int len = size - valor.length();

        // An exact size returns valor itself. L and R truncation keep the leftmost or the
        // rightmost size chars.
        if (len == 0) {
            return valor;
        }
        
        if (pos == 'L') {
            if (len>0) {
                String load = num2Chars(len, fillChar);
                return valor + load;
            } 
            return left(valor, size);
        } else if (pos == 'R') {
            if (len>0) {
                String load = num2Chars(len, fillChar);
                return load + valor;
            } 
            return right(valor, size);
        } else if (pos == 'C') {
            // Integer division sends the odd fill char to the left. Length 12 and size 19 give len
            // 7, with 4 chars on the left and 3 on the right.
            int lenAux = len / 2;

            if (len>0) {
                String loadR = num2Chars(lenAux, fillChar);
                String loadL = num2Chars(len - lenAux, fillChar);
                return loadL + valor + loadR;
            } 
            lenAux = -lenAux;
            // Truncating to the centre drops about half the excess from each side. Length 12 and
            // size 5 give len -7 and lenAux -3, so mid(valor, 3, 5) keeps "DEFGH".
            return mid(valor, lenAux, size);
        }

        // Only uppercase 'L', 'R' and 'C' are recognised.
        return "<ERRO>";
    }

    /**
     * Cópia da função do Basic para mid.
     *
     * @param valor string
     * @param i caracter inicial
     * @param c quantidade de caracteres
     * @return string com tamanho c, iniciando do elemento i
     */
    public static String mid(String valor, int i, int c) {
        if (valor == null) {
            return null;
        }

        if (c == 0) {
            return "";
        }

        if ((c > 0) && (valor.length() >= c)) {
            return valor.substring(i, Math.min(i + c, valor.length()));
        }

        if ((c < 0) && (valor.length() >= -c)) {
            // A negative c takes -c chars that end just before index i, clamped at 0.
            return valor.substring(Math.max(i + c, 0), i);
        }

        // If the string is shorter than |c|, it is returned whole.
        return valor;
    }

    /**
     * Cópia da função do Basic para left.
     *
     * @param valor string
     * @param c caracter final
     * @return string com tamanho c, iniciando do elemento 0
     */
    public static String left(String valor, int c) {
        if (valor == null) {
            return null;
        }

        if (c == 0) {
            return "";
        }

        if ((c > 0) && (valor.length() >= c)) {
            return valor.substring(0, c);
        }

        if ((c < 0) && (valor.length() >= -c)) {
            // A negative c drops the last -c chars. left("ABCDE", -2) gives "ABC".
            return valor.substring(0, valor.length() + c);
        }

        return valor;
    }

    /**
     * Cópia da função do Basic para right.
     *
     * @param valor string
     * @param c quantidade de caracteres
     * @return string com tamanho c, terminando no último elemento
     */
    public static String right(String valor, int c) {
        if (valor == null) {
            return null;
        }

        if (c == 0) {
            return "";
        }

        if ((c > 0) && (valor.length() >= c)) {
            return valor.substring(valor.length() - c);
        }

        if ((c < 0) && (valor.length() >= -c)) {
            // A negative c drops the first -c chars. right("ABCDE", -2) gives "CDE".
            return valor.substring(-c, valor.length());
        }

        return valor;
    }

    /**
     * Quebra uma string de acordo com o delimitador.
     *
     * @param s string original
     * @param delim delimitador para quebra
     * @return vetor com itens
     */
    public static String[] split(String s, String delim) {
        ArrayList<String> v = new ArrayList<String>();
        // Each char of delim is a separator on its own, and empty tokens are skipped. "a,,b" with
        // "," gives {"a", "b"}.
        StringTokenizer st = new StringTokenizer(s, delim);

        while (st.hasMoreTokens()) {
            v.add(st.nextToken());
        }

        return v.toArray(new String[0]);
    }
    
    /**
     * Quebra uma string de acordo com o delimitador e converte em Integer.
     *
     * @param s string original
     * @param delim delimitador para quebra
     * @return vetor com itens
     */
    public static Integer[] splitInt(String s, String delim) {
        // Here delim is a regular expression, unlike split. An empty piece between delimiters
        // makes parseInt throw NumberFormatException.
        String[] splitedInt = s.split(delim);
        Integer[] sa = new Integer[splitedInt.length];

        for (int i = 0; i<splitedInt.length; i++) {
            sa[i] = Integer.parseInt(splitedInt[i]);
        }

        return (sa);
    }

    /**
     * Converte caracteres de fim de linha para outro.
     * 
     * @param original Texto original.
     * @param novoTipo Tipo de fim de linha para colocar.
     * @return texto convertido.
     */
    public static StringBuffer converteTipoFimLinha(StringBuffer original, String novoTipo) {
        StringBuffer convertido = new StringBuffer(original.capacity());
        // Each CR and each LF separates tokens, and empty tokens are skipped. "a\r\n\r\nb" becomes
        // "a" + novoTipo + "b", so blank lines and trailing line breaks are lost.
        StringTokenizer st = new StringTokenizer(original.toString(), "\r\n");
        int i = 0;
        
        while (st.hasMoreTokens()) {
            if (i>0) {
                convertido.append(novoTipo);
            }
            
            convertido.append(st.nextToken());
            i++;
        }
        
        return convertido;
    }
    
    /** Substitui o espaço que segue um CR por uma quebra de linha (LF). */
    public static String lineToMultiline(String texto) {
        if (texto==null) {
            return null;
        }
        
        StringBuffer saida = new StringBuffer(texto.length());

        if ((texto != null) && (texto.length() != 0)) {
            // The first char has no predecessor and is copied as is.
            saida.append(texto.charAt(0));
            for (int i = 1; i < texto.length(); i++) {
                // Only a space that follows a CR is replaced. The CR itself stays, so "A\r B"
                // becomes "A\r\nB".
                if ((texto.charAt(i - 1) == '\r') && (texto.charAt(i) == ' ')) {
                    saida.append("\n");
                } else {
                    saida.append(texto.charAt(i));
                }
            }

            return saida.toString();
        }
        return saida.toString();
    }
    
    public static String replaceLiteral(String substituida, String substituir, String substituta) {
        
        // Any null argument gives null. The replacement is literal and affects every occurrence.
        if (substituida==null) {
            return null;
        }
        
        if (substituir==null) {
            return null;
        }
        
        if (substituta==null) {
            return null;
        }
        
        return substituida.replace(substituir, substituta);
    }
    
    public static String replaceLiteral(Date date, String formato) {
        SimpleDateFormat formata = new SimpleDateFormat(formato);
        return formata.format(date);
    }
    
    @Deprecated
    /**
     * Formata um determinado texto de acordo com o formato. O # indica princípio
     * de campo, outros caracteres são representados por eles mesmos. Exemplo:
     * formatLiteral("12345", "1-#.#.#.#_#") resultaria em "1-1.2.3.4_5"; e
     * formatLiteral("12", "1-#.#.#.#_#") resultaria em "12".
     * @param value
     * @param regex
     * @return
     */
    public static String formatLiteral(String value, String regex){
        StringBuffer temp = new StringBuffer();
        
        if(value != null && regex != null) {
            String caracteres = regex.replaceAll("[^#]", "");
            
            // The number of '#' in regex must equal value's length. Otherwise value is returned
            // unchanged.
            if(value.length() != caracteres.length()){
                return value;
            }
            
            int j = 0;
            for(int i = 0; i < regex.length(); i++){
                if(regex.charAt(i) == '#'){
                    temp.append(value.charAt(j));
                    j++;
                }else{
                    temp.append(regex.charAt(i));
                }
            }
            
            return temp.toString();
        } else {
            return null;
        }
    }

    /**
     * Converte uma data em formato SQL para outro formato
     * É usado pela função replaceLiteral
     * @param date  Data em formato SQL
     * @param format Novo Formato
     * @return Data Formatada com o novo Formato
     */
    public static String formatSQLDate(String date, String format) {
        try{
            // This pattern matches the text of Date.toString(). Locale.ENGLISH is needed to parse
            // the English day and month names.
            SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH );
            Date newDate = formatter.parse(date);
            DateFormat newFormatter = new SimpleDateFormat(format);

            return newFormatter.format(newDate);
        }catch(ParseException parseException){
            Debug.debug(new Throwable(), "Data: "+ date +" não compatível com pattern atribuído");
            // On a parse failure the method returns this marker text instead of throwing.
            return "<ERRO: PATTERN INCOMPATÍVEL>";
        }
    }
    
    public static String replaceLiteral(Object arg, String formato) {
        // Number is checked before String, so only strings are tested against the regexes below.
        if(arg instanceof Number){
            return new DecimalFormat(formato).format(arg);
        }else if (arg instanceof Date){
            SimpleDateFormat formata = new SimpleDateFormat(formato);
            return formata.format(arg);
        } else if(arg instanceof String) {
            String aux = (String)arg;
            // A numeric string is tested before the date shape. It is formatted as a Double, so
            // the pattern must be a DecimalFormat pattern.
            if(aux.matches("-?[0-9]+(\\.[0-9]+)?")){
                return new DecimalFormat(formato).format(Double.valueOf(aux));
            } else if(aux.matches("[a-zA-Z]{3} [a-zA-Z]{3} [0-9]{2} [0-9]{2}:[0-9]{2}:[0-9]{2} (.*?)")){ //Data SQL
                return formatSQLDate(aux, formato);
            } else {
                return aux;
            }
        } else if(arg == null) {
            // A null argument gives an empty string, not an error marker.
            return "";
        } else {
            Debug.debug(new Throwable(), "Valor: "+ arg +" não representa um valor numérico ou data");
            return "<ERRO: NAO NUMERICO/DATA FORMATADO>";
        }
    }
    
    /** Formata uma string que representa número ou data de acordo com o formato */
    public static String replaceLiteral(String arg, String formato) {
        // The cast to Object is needed. Without it this call would resolve to this same overload
        // and recurse forever.
        return replaceLiteral((Object) arg, formato);
    }

    /** Identa uma string para colocar identação. Útil para usar em StringBuffers */
    public static String indentString(String identar, int spaces) {
        // In multiline mode ^ matches at the start of every line, including the first. It does not
        // match after a line break at the end of input, so a trailing newline gets no indent.
        return identar.replaceAll("(?m)^" , num2Space(spaces));
    }
    
    /** Identa textos contidos em StringBuffer para colocar identação. Retorna uma nova instância do StringBuffer modificado */
    public static StringBuffer indentStringBuffer(StringBuffer original, int spaces){
        if (original==null){
            return null;
        }
        
        StringBuffer convertido = new StringBuffer(original.capacity());
        convertido.append(original.toString().replaceAll("(?m)^", num2Space(spaces)));
        
        return convertido;
    }
    
    /** Procura uma string dentro de outra a partir do início */
    public static int InStr(String textoBuscado, String textoProcurar) {
        if(textoBuscado == null) return -1;
        // An empty string to search returns 0 even when textoProcurar does not occur in it.
        if(textoBuscado.isEmpty()) return 0;
        
        if(textoBuscado.indexOf(textoProcurar)==-1){
            return -1;
        }else{
            return textoBuscado.indexOf(textoProcurar);
        }
    }
    
    /** Procura a partir de uma determinada posição em uma string. O parâmetro type é ignorado */
    public static int InStr(int pos, String textoBuscado, String textoProcurar, int type) {
        if(textoBuscado == null) return -1;
        if(textoBuscado.isEmpty()) return 0;
        
        if(textoBuscado.indexOf(textoProcurar, pos)==-1){
            return -1;
        }else{
            return textoBuscado.indexOf(textoProcurar, pos);
        }
    }
    
    /** Procura a partir de uma determinada posição em uma string */
    public static Integer InStr(int pos, String textoBuscado, String textoProcurar) {
        if(textoBuscado == null) return -1;
        if(textoBuscado.isEmpty()) return 0;
        
        if(textoBuscado.indexOf(textoProcurar, pos)==-1){
            return -1;
        }else{
            return new Integer(textoBuscado.indexOf(textoProcurar, pos));
        }
    }

    /** Método auxiliar para preencher a mensagem com parâmetros de exceções */
    public static String substParameter(String mensagem, Object[] parametros) {

        String erro = "<<Falta Parâmetro>>";
        String excesso = "";
        int j = 0;
        // Only markers %1! to %10! are handled, and any parameter past the tenth is dropped. A
        // marker with no parameter becomes the erro text. A parameter with no marker is appended
        // after a newline, comma separated. "Erro %1!" with {"a", "b"} gives "Erro a\nb".
        for (int i = 0; i < 10; i++) {
            String marcador = "%" + (i + 1) + "!";
            if (mensagem.indexOf(marcador) >= 0) {
                if ((parametros != null) && (parametros.length > i)) {
                    mensagem = mensagem.replace(marcador, parametros[i].toString());
                } else {
                    mensagem = mensagem.replace(marcador, erro);
                }
            } else {
                if ((parametros!=null) && (parametros.length>i)) {
                    if (j>0) {
                        excesso += ", ";
                    }
                    excesso += parametros[i];
                    j++;
                }
            }

        }

        if (j>0) {
            mensagem += "\n" + excesso;
        }

        return mensagem;
    }

    /**
     * Around seems to be a common practice to convert Java canonical
     * classnames to dotted filenames twice.  This little method serves
     * the special case of confirming that the classname is OK by
     * converting all common "dotify" variations to java classnames.
     *
     * @param name java classname(s) to be converted with leading "class "
     * or slash or backslash
     *
     * @return String converted classname
     */
    public static String canonicalizeClassName(String name) {
        String classname = name.replace('/', '.');
        classname = classname.replace('\\', '.');

        // Six is the length of both "class " and ".class". The separators are replaced first, so
        // paths written with '/' or '\' end in ".class" too.
        if (classname.startsWith("class ")) {
            classname = classname.substring(6);
        }

        if (classname.endsWith(".class")) {
            classname = classname.substring(0, classname.length() - 6);
        }

        return classname;
    }

    /**
     * Returns a two element string array with package/classname split up
     * from input String
     *
     * @param classname with package(s) as prefix seperated by '.'
     *
     * @returns String[] with package <B>and</B> classname names as separate
     * Strings (i.e. retval[0] == "com.example.lib" and
     * retval[1] == "StrUtil"
     */
    public static String[] splitClassname(String classname) {
        classname = canonicalizeClassName(classname);

        int i = classname.lastIndexOf(".");
        String classn;
        String packn;

        if (i == -1) {
            classn = classname;
            // A name with no dot gets this placeholder as its package.
            packn = "<unpackaged>";
        } else {
            packn = classname.substring(0, i);
            classn = classname.substring(i + 1);
        }

        return new String[]{packn, classn};
    }

    /**
     * Method return true if filename ends with <SPAN CLASS="javadoc">.zip</SPAN> or
     * <SPAN CLASS="javadoc">.jar</SPAN> ext.
     *
     * @param name String that represents file name
     *
     * @return true when is an archive
     */
    public static boolean isArchiveFileName(String name) {
        if (name == null) {
            return false;
        }

        // Lowercasing makes ".JAR" and ".Zip" match too.
        name = name.toLowerCase();

        if (!name.endsWith(".jar") && !name.endsWith(".zip")) {
            return false;
        }

        return true;
    }

    /**
     * Method return true if filename ends with <SPAN CLASS="javadoc">.class</SPAN> ext.
     *
     * @param name String that represents file name
     *
     * @return true when is a Java .class file
     */
    public static boolean isClassFileName(String name) {
        return name.toLowerCase().endsWith(".class");
    }

    /** Verifica se valor é numérico. */
    public static boolean isNumeric(String valor) {
        try {
            // Only integers in int range pass. "1.5", values too large for int, and null are all
            // false.
            new Integer(valor);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
    
    /** Tamanho de uma string. Retorna 0 caso a string seja vazia ou nula */
    public static int lenght(String value){
        if( value == null || value.isEmpty() ){
            return 0;
        }else{
            return value.length();
        }
    }
    
    /** Inseri uma string no final de um Documento Swing (padrão) */
    public static void appendString(Document document, String texto) {
        appendString(document, texto, null);
    }
    
    /** Inseri uma string no final de um Documento Swing, podendo ser especificados os atributos da string */
    public static void appendString(Document document, String texto, AttributeSet attributeSet) {
        try {
            // A BadLocationException is swallowed, so the caller gets no signal that the insert
            // failed.
            document.insertString(document.getLength(), texto, attributeSet);
        } catch (BadLocationException ex) {
            // Nothing
        }      
    }
        
    /** Converte um vetor de bytes para uma string conteando o HEX */
    public static String fromHex(byte [] hex) {
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < hex.length; i++){
            // Adding 0x100 forces three hex digits, and substring(1) keeps the last two, so
            // leading zeros stay. Byte 0x0A gives "10a", then "0a". The output is lowercase.
            sb.append(Integer.toString( ( hex[i] & 0xff ) + 0x100, 16).substring( 1 ) );
        }
        
        return sb.toString();
    }
    
    /** Converte uma string com HEX para um vetor de bytes */
    public static byte[] toHex(String s) {
        int len = s.length();
        // An odd length returns null, not an array.
        if(len % 2 != 0) return null; // HEX sempre é em duplas
        
        byte[] data = new byte[len/2];
        for(int i = 0; i < len; i+=2){
            // Each pair of characters gives one byte, high nibble first. "0a" gives 10.
            data[i/2] = (byte) (( Character.digit(s.charAt(i), 16)<<4) + Character.digit(s.charAt(i+1), 16));
        }
        
        return data;
    }
    
    /** Testa a funcionalidade do método formataString() */
    @TestMethod("Testa a funcionalidade do método formataString()")
    public static void testaFormataString() {
        String[] valores = {"ABCDEFGHIJKL", "ABCDEFGHIJKLMNOPQRSTUVXZ"};
        char[] poss = "RLC".toCharArray();
        // These sizes cover truncation and padding for both the 12-char and the 24-char inputs.
        int[] tams = {2,5,10,20};
        char[] fills = " 0".toCharArray();
        
        for(String valor : valores){
            for(char pos : poss){
                for(int tam : tams){
                    for(char fill : fills){
                        System.out.println("formataString(\""+valor+"\", '"+pos+"', "+tam+", '"+fill+"')");
                        System.out.println("Resultado: \""+UtilString.formataString(valor, pos, tam, fill)+"\"");
                    }
                }
            }
        }
    }
    
}
