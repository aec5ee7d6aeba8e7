/*
 * Loads a task's script text through the given connection and feeds it to a BeanShell Parser.
 * showNodes pulls one statement at a time from the parser and prints its syntax tree. Each node
 * line shows the node and its text, with four more spaces of indent at each depth. Node methods
 * are reached by reflection on bsh.SimpleNode rather than through typed calls. The parser reads
 * the script only once, so a second showNodes call finds no input left.
 */
package com.quadelor.jbusiness;

import bsh.ParseException;
import bsh.Parser;

import com.quadelor.UtilString;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.sys.SysTarefa;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class JScriptUpgrade {

    private Parser parser;
    private SysTarefa sysTarefa;
    private String rotina;
    private String rotinaConvertida;

    /**
     * The parser is built here over the loaded script, so it is positioned at the start when
     * showNodes runs.
     */
    public JScriptUpgrade(SysConexao sysConexao, int sysTarefaId) {
        SysTarefa sysTarefa = SysTarefa.getSysTarefa(sysConexao, sysTarefaId);
        rotina = sysTarefa.getRotina();
        parser = new Parser(new StringReader(rotina));
    }

    public void showNodes() {
        System.out.println(rotina);
        try {
            // Line() returns true at end of input. Each false result leaves a parsed statement
            // that popNode takes; a null node is skipped. A ParseException ends the whole loop, so
            // statements after the bad one are not shown.
            while (!parser.Line()) {
                Object simpleNode = parser.popNode();
                if (simpleNode == null) {
                    continue;
                }
                showNodeDeep(simpleNode, 0);
            }
        } catch (ParseException parseException) {
            parseException.printStackTrace();
        }
    }

    /**
     * Prints the node and then recurses into each child with indent + 4, so depth 0, 1, 2 prints
     * at 0, 4, 8 spaces. Any reflection failure is printed and stops the walk below this node
     * only, while its siblings still print.
     */
    private void showNodeDeep(Object simpleNode, int indent) {
        showNode(simpleNode, indent);
        try {
            // The methods are looked up on bsh.SimpleNode by name and made accessible before being
            // invoked on the node objects.
            Class<?> classSimpleNode = Class.forName("bsh.SimpleNode");
            Method metodoGetNumChildren = classSimpleNode.getMethod("jjtGetNumChildren");
            Method metodoGetChild = classSimpleNode.getMethod("getChild", int.class);

            Field fieldChildren = null;
            for (Field fieldChildrenI : classSimpleNode.getDeclaredFields()) {
                if (fieldChildrenI.getName().equals("children")) {
                    fieldChildren = fieldChildrenI;
                    fieldChildren.setAccessible(true);
                    fieldChildren.get(simpleNode);
                    break;
                }
            }
            metodoGetNumChildren.setAccessible(true);
            metodoGetChild.setAccessible(true);

            // jjtGetNumChildren returns a boxed Integer, which is unboxed to bound the child loop.
            Object retorno = metodoGetNumChildren.invoke(simpleNode);
            int numChildren = ((Integer) retorno).intValue();
            for (int i = 0; i < numChildren; i++) {
                Object simpleNodeI = metodoGetChild.invoke(simpleNode, i);
                showNodeDeep(simpleNodeI, indent + 4);
            }

        } catch (NoSuchMethodException noSuchMethodException) {
            noSuchMethodException.printStackTrace();
        } catch (InvocationTargetException invocationTargetException) {
            invocationTargetException.printStackTrace();
        } catch (IllegalAccessException illegalAccessException) {
            illegalAccessException.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * getText is looked up on the node's runtime class. A node without it prints only a stack
     * trace, and nothing is written for that node.
     */
    private void showNode(Object simpleNode, int indent) {
        try {
            Method metodo = simpleNode.getClass().getMethod("getText");
            metodo.setAccessible(true);

            Object retorno = metodo.invoke(simpleNode);
            // The indent count becomes a prefix via UtilString.num2Space, followed by the node's
            // own toString and its text.
            String spaces = UtilString.num2Space(indent);
            System.out.println(spaces + simpleNode + ": " + retorno);

        } catch (NoSuchMethodException noSuchMethodException) {
            noSuchMethodException.printStackTrace();
        } catch (InvocationTargetException invocationTargetException) {
            invocationTargetException.printStackTrace();
        } catch (IllegalAccessException illegalAccessException) {
            illegalAccessException.printStackTrace();
        }
    }

    /**
     * Runs the tree dump on the default connection and one fixed task id.
     */
    public static void testaJScriptUpgrade() {
        JScriptUpgrade jScriptUpgrade = new JScriptUpgrade(SysConexao.getSysConexao(), 530);
        jScriptUpgrade.showNodes();
    }

}
