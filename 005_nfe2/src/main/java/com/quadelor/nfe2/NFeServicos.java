package com.quadelor.nfe2;

import java.util.EnumMap;

/**
 * Endereços dos serviços de cada SEFAZ, carregados por NFe2 da tabela NFesDadosServicos ou de
 * DadosSEFAZ.
 */
public class NFeServicos {

	/**
	 * Os serviços de uma SEFAZ (uma UF ou um ambiente compartilhado como SVRS, SCAN ou DPEC).
	 */
	public static class SefazServicos {

		private String sefaz;

		final EnumMap<NFe2.Servico, DadosServico> dadosServicos = new EnumMap<NFe2.Servico, DadosServico>(NFe2.Servico.class);

		public void setSefaz(String sefaz) {
			this.sefaz = sefaz;
		} //setSefaz

		public void setDadosServico(NFe2.Servico servico, DadosServico dadosServico) {
			dadosServicos.put(servico, dadosServico);
		} //setDadosServico

	}

	//----------------------------------------------------------------------------------------------
	/**
	 * Os endereços de um serviço nos dois ambientes.
	 */
	public static class DadosServico {

		private String urlProducao;
		private String urlHomologacao;

		public void setUrlProducao(String urlProducao) {
			this.urlProducao = urlProducao;
		} //setUrlProducao

		public void setUrlHomologacao(String urlHomologacao) {
			this.urlHomologacao = urlHomologacao;
		} //setUrlHomologacao

		/**
		 * Como em DadosSEFAZ: "1" é produção; qualquer outro valor, homologação.
		 */
		public String getUrlServico(String tpAmbiente) {
			if ("1".equals(tpAmbiente)) {
				return urlProducao;
			}
			return urlHomologacao;
		} //getUrlServico

	}

}
