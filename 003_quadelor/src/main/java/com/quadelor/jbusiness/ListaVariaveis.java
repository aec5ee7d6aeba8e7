package com.quadelor.jbusiness;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Names are unique ignoring case. Lookup is a linear scan, not a hash lookup.
 */
class ListaVariaveis implements Iterable {
    private HashSet<Variavel> variaveis = new HashSet<Variavel>();

    protected Variavel addVariavel(String nomeVariavel, String classe, int tipo) {
        // An existing name returns the stored variable unchanged, and classe and tipo are ignored.
        Variavel variavel = getVariavel(nomeVariavel);
        // Se existe ñ faz nada
        if (variavel == null) {
            variavel = new Variavel(nomeVariavel, classe, tipo);
            variaveis.add(variavel);
        } else {
            // Essa variável já foi inicializada. Não posso inicializar de novo
            return variavel;
        }
        return variavel;
    }

    /**
     * Only fills a declared variable whose classe is still null. Undeclared or already typed names
     * are ignored.
     */
    protected void setVariavel(String nomeVariavel, String classe, int tipo) {
        Variavel variavel = getVariavel(nomeVariavel);
        if (variavel == null) {
            // Variável ñ declarada
            return;
        }

        // Se a Variavel ja foi inicializada não posso inicializar de novo
        if (variavel.classe != null) {
            return;
        }

        variaveis.remove(variavel);
        // The stored name takes the caller's spelling, so its case may change.
        variavel.setNome(nomeVariavel);
        variavel.setClasse(classe);
        variavel.setTipo(tipo);
        variaveis.add(variavel);
    }

    /**
     * NomeVariavel must not be null. Returns the first match in unspecified set order.
     */
    protected Variavel getVariavel(String NomeVariavel) {
        // Percorre a lista procurando pelo nome da variável
        Iterator iterator = variaveis.iterator();
        while (iterator.hasNext()) {
            Variavel variavel = (Variavel) iterator.next();
            if (variavel.nome.compareToIgnoreCase(NomeVariavel) == 0) {
                return variavel;
            }
        }
        return null;
    }

    @Override
	public Iterator<Variavel> iterator() {
        return variaveis.iterator();
    }

    @Override
	public String toString() {
        return variaveis.toString();
    }

}
