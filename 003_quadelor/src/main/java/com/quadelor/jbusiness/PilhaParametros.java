/*
 * Keeps a stack of levels, each with two buffers: generated initialisation code and generated
 * return code for script variables. createNextNivel pushes the current pair and opens an empty
 * one. gotoPreviousNivel drops the current pair and restores the last pushed one. The two lists
 * always grow and shrink together. Both buffers start null, so createNextNivel must come before
 * any add call.
 */
package com.quadelor.jbusiness;

import java.util.LinkedList;
import java.util.List;

class PilhaParametros {
    private StringBuffer nivelAtualInicializacao = null;
    private List<StringBuffer> inicializacoes = new LinkedList<StringBuffer>();
    private StringBuffer nivelAtualRetorno = null;
    private List<StringBuffer> retornos = new LinkedList<StringBuffer>();

    /**
     * The first call only creates buffers; later calls save the current pair. After two calls
     * getNumNiveis is 1.
     */
    public void createNextNivel() {
        if (nivelAtualInicializacao != null) {
            inicializacoes.add(nivelAtualInicializacao);
            retornos.add(nivelAtualRetorno);
        }
        nivelAtualInicializacao = new StringBuffer();
        nivelAtualRetorno = new StringBuffer();
    }

    /**
     * With no saved level this does nothing, and the current buffers stay.
     */
    public void gotoPreviousNivel() {
        if (inicializacoes.size() > 0) {
            nivelAtualInicializacao = inicializacoes.remove(inicializacoes.size() - 1);
            nivelAtualRetorno = retornos.remove(retornos.size() - 1);
        }
    }

    public void addInicializacao(String nomeVariavel, String tipoVariavel) {
        nivelAtualInicializacao.append(getInicializacao(nomeVariavel, tipoVariavel));
    }

    public void addRetorno(String nomeVariavel, String tipoVariavel) {
        nivelAtualRetorno.append(getRetorno(nomeVariavel, tipoVariavel));
    }

    /**
     * At the outermost level (nothing saved) this returns "" even if the current buffer has text.
     * After create, create, add, it returns the second level's text.
     */
    public String getInicializacoes() {
        if (inicializacoes.size() == 0) {
            return "";
        }
        return nivelAtualInicializacao.toString();
    }

    public String getRetornos() {
        if (retornos.size() == 0) {
            return "";
        }
        return nivelAtualRetorno.toString();
    }

    @Deprecated
    private String getInicializacao(String nomeVariavel, String tipo) {
        // Type names match case-insensitively: java.lang.Integer, java.lang.String, or
        // java.lang.Integer[]. Any other type adds nothing. For ("x", "java.lang.Integer") it
        // appends "java.lang.Integer intValor = x;\n".
        if (tipo.compareToIgnoreCase(Integer.class.getName()) == 0) {
            return Integer.class.getName() + " intValor = " + nomeVariavel + ";\n";
        } else if (tipo.compareToIgnoreCase(String.class.getName()) == 0) {
            return "StringBuffer stringBuffer = new StringBuffer(" + nomeVariavel + ");\n";
        } else if (tipo.compareToIgnoreCase(Integer.class.getName() + "[]") == 0) {
            return "List intList = util.Collections.toList(" + nomeVariavel + ");\n";
        } else {
            return "";
        }
    }

    @Deprecated
    private String getRetorno(String nomeVariavel, String tipo) {
        // Mirrors getInicializacao by copying the working variable back. For ("x",
        // "java.lang.String") it yields "\nx = stringBuffer.toString();".
        if (tipo.compareToIgnoreCase(Integer.class.getName()) == 0) {
            return "\n" + nomeVariavel + " = intValor;";
        } else if (tipo.compareToIgnoreCase(String.class.getName()) == 0) {
            return "\n" + nomeVariavel + " = stringBuffer.toString();";
        } else if (tipo.compareToIgnoreCase(Integer.class.getName() + "[]") == 0) {
            return "\n" + nomeVariavel + " = util.Collections.toArray(intList);";
        } else {
            return "";
        }
    }

    public int getNumNiveis() {
        return inicializacoes.size();
    }

    @Override
    public String toString() {
        return "Pilha: " + inicializacoes.toString() + "   Atual: " + nivelAtualInicializacao;
    }

}
