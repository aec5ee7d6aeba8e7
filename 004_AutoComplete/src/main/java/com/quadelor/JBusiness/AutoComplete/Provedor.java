package com.quadelor.JBusiness.AutoComplete;

import java.util.Collection;

import org.fife.ui.autocomplete.Completion;
import org.fife.ui.autocomplete.DefaultCompletionProvider;

/**
 * Base of the completion providers of the script editor. SintaxSaida and SintaxEntrada build their
 * ShorthandCompletions with the provider as owner, and Sintax adds their lists through
 * addCompletions.
 */
public class Provedor extends DefaultCompletionProvider {

	//-----------------------------------------------------------------------------------
	public void addCompletions(Collection<? extends Completion> completions) {
		for (Completion completion : completions) {
			addCompletion(completion);
		}
	} //addCompletions
}
