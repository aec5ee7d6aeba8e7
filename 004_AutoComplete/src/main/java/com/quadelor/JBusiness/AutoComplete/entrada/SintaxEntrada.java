/*
 * Holds the input-side shorthand completion list for a given provider, filled once during
 * construction through carregarSintax and read by Sintax.
 */
package com.quadelor.JBusiness.AutoComplete.entrada;

import java.util.ArrayList;
import java.util.List;

import org.fife.ui.autocomplete.CompletionProvider;
import org.fife.ui.autocomplete.ShorthandCompletion;

public final class SintaxEntrada {

	// ATRIBUTOS
	private String NOME = "";
	private String TIPORETORNO = "";
	private List<ShorthandCompletion> lstShorthandCompletion = new ArrayList<ShorthandCompletion>();
	// REFERENCIAS
	private CompletionProvider completionProvider;

	public SintaxEntrada(CompletionProvider completionProvider) {
		this.completionProvider = completionProvider;
		carregarSintax();
	}

	private void carregarSintax() {

	}

	/**
	 * Returns the live list, not a copy, so a caller's changes show here.
	 */
	public List<ShorthandCompletion> getLstShorthandCompletion() {
		return lstShorthandCompletion;
	}

	/**
	 * Sintax reads the list only in its constructor, so a list set afterwards never reaches that
	 * provider.
	 */
	public void setLstShorthandCompletion(List<ShorthandCompletion> lstShorthandCompletion) {
		this.lstShorthandCompletion = lstShorthandCompletion;
	}
}
