/*
 * Offers code-completion candidates for the source held by the shared Compilador. It takes the
 * text typed before the caret, splits it at its last dot and picks candidates by how that text
 * matches the set of class names found through the compiler's file manager. That set covers the
 * platform class path and the class path, is built on first use and is then kept in a static
 * field. Method candidates come from loading the class by reflection.
 */
package com.quadelor.jbusiness.javalang;

import com.quadelor.UtilString;
import com.quadelor.jbusiness.uteis.XClassLoader;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.tools.JavaFileObject;
import javax.tools.StandardLocation;

public class Completion {

    /**
     * Characters that end the pattern when scanning back from the caret; the delimiter itself is
     * left out of the pattern.
     */
    public static final String eop = " =+-,;}{[]\n";

    /**
     * Filled once by getAllClassNames and returned as the same instance on every later call.
     */
    private static TreeSet<String> allClassName;

    /**
     * Requires that Compilador already holds a source object, since the text is read from it.
     */
    public static ArrayList<String> getOptionList(int caretPosition) {
        String srcCode = getSrcCode();
        String pattern = getFindPattern(srcCode, caretPosition);
        return getOptionList(pattern);
    }


    /**
     * Scans backward from the character just before the caret. For "x = java.ut" with the caret at
     * the end, the scan stops at the space and the pattern is "java.ut".
     */
    public static String getFindPattern(String srcCode, int caretPosition) {
        int i = caretPosition;
        for (; --i >= 0; ) {
            char ch = srcCode.charAt(i);
            if (eop.indexOf(ch) >= 0) {
                break;
            }
        }
        if (caretPosition <= i) {
            return null;
        }
        // o delimitador encontrado não faz parte do padrão
        return srcCode.substring(i + 1, caretPosition).trim();
    }

    /**
     * getJavaSourceObject returns null until setJavaSourceObject has been called, and then this
     * call throws a NullPointerException.
     */
    private static String getSrcCode() {
        Compilador compilador = Compilador.getCompilador();
        JavaSourceObject javaSourceObject = compilador.getJavaSourceObject();
        return (String) javaSourceObject.getCharContent(true);
    }

    private static JavaFileManagerImpl getJavaFileManagerImpl() {
        Compilador compilador = Compilador.getCompilador();
        return compilador.getJavaFileManagerImpl();
    }

    /**
     * Gera lista de opção de completion de acordo com o padrão definido.
     */
    public static ArrayList<String> getOptionList(String pattern) {
        // A null pattern gives null, not an empty list.
        if (pattern == null) {
            return null;
        }
        pattern = pattern.trim();
        ArrayList<String> opcoes = new ArrayList<>(20);
        String patternPrincipal = "";
        String patternAuxiliar = "";
        // Splits at the last dot. For "java.util.Li" the principal part is "java.util" and the
        // auxiliary part is "Li". Without a dot, the whole pattern is the auxiliary part; with
        // only a leading dot, both parts stay empty.
        int i = pattern.lastIndexOf('.');
        if (i > 0) {
            patternPrincipal = UtilString.left(pattern, i);
            patternAuxiliar = UtilString.right(pattern, -(i + 1));
        } else if (i < 0) {
            patternAuxiliar = pattern;
        }
        // With no package or class part, the results of four lookups are appended in a fixed
        // order: local variables, global variables, static variables, then classes of the local
        // package.
        if (patternPrincipal.isEmpty()) {
            opcoes.addAll(getVariablesLocal(patternAuxiliar));
            opcoes.addAll(getVariablesGlobal(patternAuxiliar));
            opcoes.addAll(getVariablesStatic(patternAuxiliar));
            opcoes.addAll(getClassesFromLocalPackage(patternAuxiliar));
            return opcoes;
        }
        // getCompilador returns null when no system Java compiler could be obtained, and the file
        // manager needed below is then unavailable.
        if (Compilador.getCompilador() == null) {
            return opcoes;
        }
        // todas as classes conforme pattern
        TreeSet<String> packageNames = new TreeSet<>();
        TreeSet<String> classNames = new TreeSet<>();
        // For "java.util.Li", this keeps names such as "java.util.List" and records "java.util" as
        // their package.
        for (String className : getAllClassNames()) {
            if (!className.startsWith(patternPrincipal)) {
                continue;
            }
            if (!patternAuxiliar.isEmpty() && !className.startsWith(patternPrincipal + "." + patternAuxiliar)) {
                continue;
            }
            classNames.add(className);
            int lastDot = className.lastIndexOf('.');
            String packageName = UtilString.left(className, lastDot);
            packageNames.add(packageName);
        }
        // Pattern "java.util.List." leaves principal "java.util.List" and an empty auxiliary part.
        // That principal is an exact class name, so the methods of that class are offered.
        if (pattern.endsWith(".") && classNames.contains(patternPrincipal)) {
            // opção de métodos da classe
            String className = patternPrincipal;
            SortedSet<String> optionMethods = getOptionMethods(className);
            if (optionMethods != null) {
                opcoes.addAll(getOptionMethods(className));
            }
            return opcoes;
        }
        // For "java.util.", this offers the class names left after the typed text, such as "List".
        // Names that still contain a dot belong to sub-packages and are skipped. Package
        // remainders follow, such as "concurrent".
        if (pattern.endsWith(".") && packageNames.contains(patternPrincipal)) {
            // opção de classes seguido de pacotes
            for (String className : classNames) {
                if (!className.startsWith(patternPrincipal)) {
                    continue;
                }
                className = UtilString.right(className, -pattern.length());
                if (className.indexOf('.') >= 0) {
                    continue;
                }
                opcoes.add(className);
            }
            for (String packageName : packageNames) {
                // This is compared with the pattern that ends in a dot, so the typed package
                // itself never appears as an option.
                if (!packageName.startsWith(pattern)) {
                    continue;
                }
                packageName = UtilString.right(packageName, -pattern.length());
                opcoes.add(packageName);
            }
            return opcoes;
        }
        // When only one class matches, its methods replace any name completion.
        if (classNames.size() == 1) {
            // opção de métodos e atributos públicos desta classe
            String className = classNames.first();
            SortedSet<String> optionMethods = getOptionMethods(className);
            if (optionMethods != null) {
                opcoes.addAll(getOptionMethods(className));
            }
            return opcoes;
        }
        // Each option is the remainder after the typed text. For "java.util.Li", "java.util.List"
        // yields "st", which is the text still to insert.
        if (packageNames.size() == 1) {
            // opção de classes contidas no mesmo pacote
            for (String className : classNames) {
                className = UtilString.right(className, -pattern.length());
                opcoes.add(className);
            }
            return opcoes;
        }
        // When several packages match, class remainders are listed only while there are at most 30
        // classes. Above that, only package remainders are listed.
        if (classNames.size() <= 30) {
            for (String className : classNames) {
                className = UtilString.right(className, -pattern.length());
                opcoes.add(className);
            }
            return opcoes;
        }
        for (String packageName : packageNames) {
            packageName = UtilString.right(packageName, -pattern.length());
            opcoes.add(packageName);
        }
        return opcoes;
    }

    /**
     * Looks the class up on the platform class path first and on the class path only when that
     * lookup gives nothing. An IOException gives null.
     */
    private static JavaFileObject getJavaClassObjectByName(String className) {
        if (className == null) {
            return null;
        }
        try {
            JavaFileObject javaFileObject = null;
            if (javaFileObject == null) {
                javaFileObject = getJavaFileManagerImpl().
                        getJavaFileForInput(
                                StandardLocation.PLATFORM_CLASS_PATH,
                                className,
                                JavaFileObject.Kind.CLASS);
            }
            if (javaFileObject == null) {
                javaFileObject = getJavaFileManagerImpl().
                        getJavaFileForInput(
                                StandardLocation.CLASS_PATH,
                                className,
                                JavaFileObject.Kind.CLASS);
            }
            return javaFileObject;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Uses the same order as the lookup above: the platform class path first, then the class path.
     */
    private static String getClassNameByJavaFileObject(JavaFileObject javaFileObject) {
        if (javaFileObject == null) {
            return null;
        }
        String className = null;
        if (className == null) {
            className = getJavaFileManagerImpl().inferBinaryName(
                    StandardLocation.PLATFORM_CLASS_PATH,
                    javaFileObject);
        }
        if (className == null) {
            className = getJavaFileManagerImpl().inferBinaryName(
                    StandardLocation.CLASS_PATH,
                    javaFileObject);
        }
        return className;
    }

    /**
     * Lists every CLASS file recursively from the unnamed root package on both paths. Binary names
     * containing '$' belong to nested or anonymous classes and are left out.
     */
    public static TreeSet<String> getAllClassNames() {
        if (allClassName != null) {
            return allClassName;
        }
        HashSet<JavaFileObject.Kind> kinds = new HashSet<>();
        kinds.add(JavaFileObject.Kind.CLASS);
        Iterable<JavaFileObject> javaFileObjectsInPlatformClassPath = null;
        Iterable<JavaFileObject> javaFileObjectsInClassPath = null;
        try {
            javaFileObjectsInPlatformClassPath = getJavaFileManagerImpl().list(
                    StandardLocation.PLATFORM_CLASS_PATH, "", kinds, true);
            javaFileObjectsInClassPath = getJavaFileManagerImpl().list(
                    StandardLocation.CLASS_PATH, "", kinds, true);
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
        allClassName = new TreeSet<>();
        for (JavaFileObject javaFileObject : javaFileObjectsInPlatformClassPath) {
            String className = getClassNameByJavaFileObject(javaFileObject);
            if (className.indexOf('$') >= 0) {
                continue;
            }
            allClassName.add(className);
        }
        for (JavaFileObject javaFileObject : javaFileObjectsInClassPath) {
            String className = getClassNameByJavaFileObject(javaFileObject);
            if (className.indexOf('$') >= 0) {
                continue;
            }
            allClassName.add(className);
        }
        return allClassName;
    }

    private static SortedSet<String> getVariablesLocal(String pattern) {
        System.out.println("Busca de variáveis locais com pattern \"" + pattern + "\"");
        TreeSet<String> opcoes = new TreeSet<>();
        //TODO: Carregar a lista de opcoes de apresentação
        return opcoes;
    }

    private static SortedSet<String> getVariablesGlobal(String pattern) {
        System.out.println("Busca de variáveis globais com pattern \"" + pattern + "\"");
        TreeSet<String> opcoes = new TreeSet<>();
        //TODO: Carregar a lista de opcoes de apresentação
        return opcoes;
    }

    private static SortedSet<String> getVariablesStatic(String pattern) {
        System.out.println("Busca de variáveis static com pattern \"" + pattern + "\"");
        TreeSet<String> opcoes = new TreeSet<>();
        //TODO: Carregar a lista de opcoes de apresentação
        return opcoes;
    }

    private static SortedSet<String> getClassesFromLocalPackage(String pattern) {
        System.out.println("Busca classes dentro do mesmo pacote com pattern \"" + pattern + "\"");
        TreeSet<String> opcoes = new TreeSet<>();
        //TODO: Carregar a lista de opcoes de apresentação
        return opcoes;
    }

    /**
     * A class that cannot be loaded gives an empty set. getMethods returns the public methods,
     * including inherited ones. The TreeSet sorts the descriptions and keeps only one copy of
     * identical strings.
     */
    private static SortedSet<String> getOptionMethods(String className) {
        SortedSet<String> opcoes = new TreeSet<>();
        XClassLoader classLoader = new XClassLoader();
        Class<?> classe = null;
        try {
            classe = classLoader.loadClass(className);
        } catch (ClassNotFoundException classNotFoundException) {
            return opcoes;
        }
        Method[] methods = classe.getMethods();
        for (Method metodo : methods) {
            String metodoTraduzido = traduzMetodo(metodo);
            if (metodoTraduzido != null) {
                opcoes.add(metodoTraduzido);
            }
        }
        return opcoes;
    }

    /**
     * Method.toString gives the full signature, with modifiers, return type, declaring class,
     * parameter types and any declared exceptions.
     */
    public static String traduzMetodo(Method metodo) {
        return metodo.toString();
    }

}
