/*
 * Collects the output and then the input shorthand completions into this provider, handing each
 * list to the inherited addCompletions.
 */
package com.quadelor.JBusiness.AutoComplete;

import com.quadelor.JBusiness.AutoComplete.entrada.SintaxEntrada;
import com.quadelor.JBusiness.AutoComplete.saida.SintaxSaida;

import java.util.List;

import org.fife.ui.autocomplete.ShorthandCompletion;

public class Sintax extends Provedor {

	/**
	 * Built by the field initializer before the constructor body runs, with this provider passed
	 * in so its completions belong here.
	 */
	private SintaxSaida sintaxSaida = new SintaxSaida(this);
	private SintaxEntrada sintaxEntrada;

	public Sintax() {
		adicionarSintax(sintaxSaida.getLstShorthandCompletion());
		sintaxEntrada = new SintaxEntrada(this);
		adicionarSintax(sintaxEntrada.getLstShorthandCompletion());
	}

	private void adicionarSintax(List<ShorthandCompletion> lstShorthandCompletion) {
		addCompletions(lstShorthandCompletion);
	}
}
