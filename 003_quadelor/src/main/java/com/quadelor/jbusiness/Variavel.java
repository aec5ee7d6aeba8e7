/*
 * Describes a declared script name with its class name and a kind code. The kind is one of
 * variable, method or constant, selected by the three int constants. The class has no equals or
 * hashCode, so hash sets of it compare by identity.
 */
package com.quadelor.jbusiness;

class Variavel {

    public static final int VARIAVEL = 0;

    public static final int METODO = 1;

    public static final int CONSTANTE = 2;

    public String nome;

    public String classe;

    private int tipo;

    /**
     * tipo is left at 0, so an object built this way counts as VARIAVEL.
     */
    public Variavel() {
        this.nome = null;
        this.classe = null;
    }

    public Variavel(String nome, String classe, int tipo) {
        this.nome = nome;
        this.classe = classe;
        this.tipo = tipo;
    }

    public boolean isMetodo() {
        if (tipo == METODO) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only METODO gets the "Método" heading. Both VARIAVEL and CONSTANTE print as "Variável".
     */
    @Override
    public String toString() {
        StringBuffer texto = new StringBuffer();
        if (tipo == METODO) {
            texto.append("Método\n");
        } else {
            texto.append("Variável\n");
        }
        texto.append("  nome: " + nome + "\n");
        texto.append("  classe: " + classe + "\n");
        return texto.toString();
    }

    public int getTipo() {
        return tipo;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getClasse() {
        return classe;
    }

    public void setClasse(String classe) {
        this.classe = classe;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

}
