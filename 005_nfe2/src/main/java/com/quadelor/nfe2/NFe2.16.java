package com.quadelor.nfe2;
import br.inf.portalfiscal.nfe2.TUf;
import br.inf.portalfiscal.nfe2.TUfEmi;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NFe2 {
	/**
	 * In this class, nfId appears only in error messages, where it identifies the note being
	 * processed.
	 */
	private static int nfId;
	private static int filialId;
	private static Certificado certificadoEmpresa = null;


	public static String getDadosMsg(Object object, Servico servico, Document document, boolean gravarArquivo){
		// A null object gives null, not an empty string.
		if (object == null) return null;
		String strDados = "";
		//Gerar o Document a partir do objeto (marshal)
		document = getDocumentMarshal(object, document);
		// The ns2 declaration is removed before signing, so it is never part of the signed or
		// returned XML.
		document.getDocumentElement().removeAttribute("xmlns:ns2");
		// Only these four services produce documents that must be signed. Every other service is
		// serialized as-is, without a certificate.
		if (servico != null && (servico.compareTo(Servico.NfeRecepcao) == 0 || servico.compareTo(Servico.NfeCancelamento) == 0 ||
			servico.compareTo(Servico.NfeInutilizacao) == 0 || servico.compareTo(Servico.SCERecepcaoRFB) == 0)){

			String nomeTagRaiz = "", nomeTagToAssinar = "";
			if (servico.compareTo(Servico.NfeRecepcao) == 0){
				nomeTagRaiz = "NFe";
				nomeTagToAssinar = "infNFe";
				NodeList elements = document.getElementsByTagName(nomeTagRaiz);
		    	for (int i = 0; i < elements.getLength(); i++) {
		    		Element el = (Element) elements.item(i);
		    		// Only reception sets the default namespace, and it does so on every NFe
		    		// element, since a lote can hold several notes.
		    		el.setAttribute("xmlns", "http://www.portalfiscal.inf.br/nfe/");
				}
			}else if (servico.compareTo(Servico.NfeCancelamento) == 0){
				nomeTagRaiz = "cancNFe";
				nomeTagToAssinar = "infCanc";
			}else if (servico.compareTo(Servico.NfeInutilizacao) == 0){
				nomeTagRaiz = "inutNFe";
				nomeTagToAssinar = "infInut";
			}else if (servico.compareTo(Servico.SCERecepcaoRFB) == 0){
				nomeTagRaiz = "envDPEC";
				nomeTagToAssinar = "infDPEC";
			}

			//Obter arquivo de certificado digital
			String nomeArquivo = getArqCertDigitalEmpresa();
			// A missing certificate file, password or output path aborts with null. Nothing is
			// signed or written in that case.
			if (nomeArquivo == null) return null;

			//Obter senha do certificado
			String pwd = getSenhaCertDigitalEmpresa();
			if (pwd == null) return null;
			
			// The certificate holder is created once and reused by every later call, because the
			// field is static.
			if (certificadoEmpresa == null) {
				certificadoEmpresa = new Certificado();
			}
			
			//Obter caminho onde sera gravado o arquivo
			String path = getPathToGravarArquivosXml();
			if (path == null) return null;
			
			// The static filialId selects which branch's certificate is loaded.
			strDados = certificadoEmpresa.assinaXml(certificadoEmpresa.getCertificado(filialId, nomeArquivo, pwd),
					 document, nomeTagRaiz, nomeTagToAssinar, path, gravarArquivo);
			
			// The standalone attribute is dropped from the XML declaration. Both branches return
			// the text without it.
			strDados = strDados.replace(" standalone=\"no\"", "");
		} else {
			strDados = Uteis.documentToString(document).replaceAll(" standalone=\"no\"", "");
		}
		return strDados;
	}


	/**
	 * The input is upper-cased so that "sp" matches SP. An unknown code is logged with the current
	 * nfId and yields null. A null uf throws, because only IllegalArgumentException is caught.
	 */
	private static TUf getTUf(String uf, String nomeRotina){
		try {
			return TUf.valueOf(uf.toUpperCase());
		} catch (IllegalArgumentException e) {
			armazenaErros("NFe id=" + nfId + " UF: " + uf + " inválida. (" + nomeRotina  + ")");
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Same contract as getTUf, but it resolves against TUfEmi.
	 */
	private static TUfEmi getTUfEmi(String uf, String nomerotina){
		try {
			return TUfEmi.valueOf(uf.toUpperCase());
		} catch (IllegalArgumentException e) {
			armazenaErros("NFe id=" + nfId + " UF: " + uf + " inválida. (" + nomerotina  + ")");
			e.printStackTrace();
			return null;
		}
	}

	private enum DadosSEFAZ {
		/**
		 * States with every column but codigoUF null have no endpoint of their own in this table.
		 */
		AC("12", null, null, null, null, null, null, null, null, null),
		AL("27", null, null, null, null, null, null, null, null, null),
		AM("13", "nfe.sefaz.am.gov.br/services2/services/",
			"homnfe.sefaz.am.gov.br/services2/services/",
			"NfeRecepcao2", "NfeRetRecepcao2", "NfeCancelamento2", "NfeInutilizacao2",
			"NfeConsulta2", "NfeStatusServico2", null),
		AP("16", null, null, null, null, null, null, null, null, null),
		BA("29", "nfe.sefaz.ba.gov.br/webservices/nfenw/",
			 "hnfe.sefaz.ba.gov.br/webservices/nfenw/",
			 "NfeRecepcao2.asmx", "NfeRetRecepcao2.asmx", "NfeCancelamento2.asmx", "NfeInutilizacao2.asmx",
			 "NfeConsulta2.asmx", "NfeStatusServico2.asmx",
			 "CadConsultaCadastro2.asmx"),
		CE("23", "nfe.sefaz.ce.gov.br/nfe2/services/",
			 "nfeh.sefaz.ce.gov.br/nfe2/services/",
			"NfeRecepcao2", "NfeRetRecepcao2", "NfeCancelamento2", "NfeInutilizacao2",
			"NfeConsulta2", "NfeStatusServico2", "CadConsultaCadastro2"),
		DF("53", null, null, null, null, null, null, null, null, null),
		ES("32", null, null, null, null, null, null, null, null, null),
		GO("52", "nfe.sefaz.go.gov.br/nfe/services/v2/",
			 "homolog.sefaz.go.gov.br/nfe/services/v2/",
			 "NfeRecepcao2?wsdl", "NfeRetRecepcao2?wsdl", "NfeCancelamento2?wsdl", "NfeInutilizacao2?wsdl",
			 "NfeConsulta2?wsdl", "NfeStatusServico2?wsdl", null),
		MA("21", null, null, null, null, null, null, null, null, null),
		MG("31", "nfe.fazenda.mg.gov.br/nfe2/services/",
			 "hnfe.fazenda.mg.gov.br/nfe2/services/",
			"NfeRecepcao2", "NfeRetRecepcao2", "NfeCancelamento2", "NfeInutilizacao2",
			"NfeConsulta2", "NfeStatus2", null),
		MS("50", "nfe.fazenda.ms.gov.br/producao/services2/",
			 "homologacao.nfe.ms.gov.br/homologacao/services2/",
			 "NfeRecepcao2", "NfeRetRecepcao2", "NfeCancelamento2", "NfeInutilizacao2",
			 "NfeConsulta2", "NfeStatusServico2", "CadConsultaCadastro2"),
		MT("51", "nfe.sefaz.mt.gov.br/nfews/v2/services/",
			 "homologacao.sefaz.mt.gov.br/nfews/v2/services/",
			 "NfeRecepcao2", "NfeRetRecepcao2", "NfeCancelamento2", "NfeInutilizacao2",
			 "NfeConsulta2", "NfeStatusServico2", "CadConsultaCadastro2"),
		PA("15", null, null, null, null, null, null, null, null, null),
		PB("25", null, null, null, null, null, null, null, null, null),
		PE("26", "",
			   "nfehomolog.sefaz.pe.gov.br/nfe-service/services/",
			   "NfeRecepcao2", "NfeRetRecepcao2", "NfeCancelamento2", "NfeInutilizacao2",
			   "NfeConsulta2", "NfeStatusServico2", null),
		PI("22", null, null, null, null, null, null, null, null, null),
		PR("41", "nfe2.fazenda.pr.gov.br/nfe/",
			"homologacao.nfe2.fazenda.pr.gov.br/nfe/",
			"NFeRecepcao2?wsdl", "NFeRetRecepcao2?wsdl", "NFeCancelamento2?wsdl", "NFeInutilizacao2?wsdl",
			"NFeConsulta2?wsdl", "NFeStatusServico2?wsdl", null),
		RJ("33", null, null, null, null, null, null, null, null, null),
		RN("24", null, null, null, null, null, null, null, null, null),
		RO("11", null, null, null, null, null, null, null, null, null),
		RR("14", null, null, null, null, null, null, null, null, null),
		RS("43", "nfe.sefaz.rs.gov.br/ws/",
			 "homologacao.nfe.sefaz.rs.gov.br/ws/",
			 "Nferecepcao/NFeRecepcao2.asmx", "NfeRetRecepcao/NfeRetRecepcao2.asmx",
			 "NfeCancelamento/NfeCancelamento2.asmx", "nfeinutilizacao/nfeinutilizacao2.asmx",
			 "NfeConsulta/NfeConsulta2.asmx", "NfeStatusServico/NfeStatusServico2.asmx",
			 "cadconsultacadastro/cadconsultacadastro2.asmx"),
		SC("42", null, null, null, null, null, null, null, null, null),
		SE("28", null, null, null, null, null, null, null, null, null),
		SP("35", "nfe.fazenda.sp.gov.br/nfeweb/services/",
			 "homologacao.nfe.fazenda.sp.gov.br/nfeweb/services/",
			 "nferecepcao2.asmx", "nferetrecepcao2.asmx", "nfecancelamento2.asmx", "nfeinutilizacao2.asmx",
			 "nfeconsulta2.asmx", "nfestatusservico2.asmx", "cadconsultacadastro2.asmx"),
		TO("17", null, null, null, null, null, null, null, null, null),

		/**
		 * These last four entries are shared environments, not states, so codigoUF is null. DPEC
		 * has no homologação host, so any tpAmbiente other than "1" gives a null host.
		 */
		DPEC(null, "www.nfe.fazenda.gov.br/", null,
			  "SCERecepcaoRFB/SCERecepcaoRFB.asmx", null, null, null,
			  "SCEConsultaRFB/SCEConsultaRFB.asmx", null, null),
		SCAN(null, "www.scan.fazenda.gov.br/", "hom.nfe.fazenda.gov.br/SCAN/",
			  "NfeRecepcao2/NfeRecepcao2.asmx", "NfeRetRecepcao2/NfeRetRecepcao2.asmx",
			  "NfeCancelamento2/NfeCancelamento2.asmx", "NfeInutilizacao2/NfeInutilizacao2.asmx",
			  "NfeConsulta2/NfeConsulta2.asmx", "NFeStatusServico2/NFeStatusServico2.asmx", null),
		SVAN(null, "www.sefazvirtual.fazenda.gov.br/", "hom.sefazvirtual.fazenda.gov.br/",
				  "NfeRecepcao2/NfeRecepcao2.asmx", "NFeRetRecepcao2/NFeRetRecepcao2.asmx",
				  "NFeCancelamento2/NFeCancelamento2.asmx", "NFeInutilizacao2.asmx",
				  "nfeconsulta2/nfeconsulta2.asmx", "NFeStatusServico2/NFeStatusServico2.asmx", null),
		SVRS(null, "nfe.sefazvirtual.rs.gov.br/ws/", "homologacao.nfe.sefazvirtual.rs.gov.br/ws/",
			  "Nferecepcao/NFeRecepcao2.asmx", "NfeRetRecepcao/NfeRetRecepcao2.asmx",
			  "NfeCancelamento/NfeCancelamento2.asmx",	"nfeinutilizacao/nfeinutilizacao2.asmx",
			  "NfeConsulta/NfeConsulta2.asmx", "NfeStatusServico/NfeStatusServico2.asmx", null);

		private final String codigoUF;

		private final String urlProducao;
		private final String urlHomologacao;

		private final String nomeServicoRecepcao;
		private final String nomeServicoRetRecepcao;
		private final String nomeServicoCancelamento;
		private final String nomeServicoInutilizacao;
		private final String nomeServicoConsulta;
		private final String nomeServicoStatus;
		private final String nomeServicoConsultaCadastro;

		DadosSEFAZ(String codigoUF, String urlProducao, String urlHomologacao,
				    String nomeServicoRecepcao, String nomeServicoRetRecepcao,
				    String nomeServicoCancelamento, String nomeServicoInutilizacao,
				    String nomeServicoConsulta, String nomeServicoStatus, String nomeServicoConsultaCadastro) {
			this.codigoUF = codigoUF;

			this.urlProducao = urlProducao;
			this.urlHomologacao = urlHomologacao;

			this.nomeServicoRecepcao = nomeServicoRecepcao;
			this.nomeServicoRetRecepcao = nomeServicoRetRecepcao;
			this.nomeServicoCancelamento = nomeServicoCancelamento;
			this.nomeServicoInutilizacao = nomeServicoInutilizacao;
			this.nomeServicoConsulta = nomeServicoConsulta;
			this.nomeServicoStatus = nomeServicoStatus;
			this.nomeServicoConsultaCadastro = nomeServicoConsultaCadastro;
		}

		public String getCodigoUF(){
			return this.codigoUF;
		}

		public String getUrlServico(Servico servico, String tpAmbiente){
			String urlServico = null;

			// Only "1" selects production; any other string selects homologação. tpAmbiente must
			// not be null, because equals is called on it.
			if (tpAmbiente.equals("1")) {
				urlServico = this.urlProducao;
			} else {
				urlServico = this.urlHomologacao;
			}

			String nomeServico = null;
			switch (servico) {
			case NfeStatusServico: {
				nomeServico = this.nomeServicoStatus;
				break;
			}
			case NfeRecepcao: {
				nomeServico = this.nomeServicoRecepcao;
				break;
			}
			case NfeRetRecepcao: {
				nomeServico = this.nomeServicoRetRecepcao;
				break;
			}
			case NfeConsulta: {
				nomeServico = this.nomeServicoConsulta;
				break;
			}
			case NfeCancelamento: {
				nomeServico = this.nomeServicoCancelamento;
				break;
			}
			case NfeInutilizacao: {
				nomeServico = this.nomeServicoInutilizacao;
				break;
			}
			// DPEC contingency keeps its reception and query endpoints in the recepção and
			// consulta columns. The SCE services therefore reuse those slots.
			case SCERecepcaoRFB: {
				nomeServico = this.nomeServicoRecepcao;
				break;
			}
			case SCEConsultaRFB: {
				nomeServico = this.nomeServicoConsulta;
				break;
			}
			case CadConsultaCadastro: {
				nomeServico = this.nomeServicoConsultaCadastro;
				break;
			}
			default:
				break;
			}

			// Both the host and the service name must be non-null here. A null part is
			// concatenated as the literal text "null", so choose an entry whose column for this
			// service and environment is filled.
			urlServico = "https://" + urlServico + nomeServico;

			return urlServico;
		}
	}

	private enum NomeOperacaoSoapAction {
		nfeStatusServicoNF2, nfeRecepcaoLote2, nfeRetRecepcao2, nfeConsultaNF2, nfeCancelamentoNF2,
		nfeInutilizacaoNF2, sceRecepcaoDPEC, sceConsultaDPEC, consultaCadastro2
	}

	public enum Servico {
		//NF2 NFe
		NfeStatusServico,
		NfeRecepcao,
		NfeRetRecepcao,
		NfeConsulta,
		NfeCancelamento,
		NfeInutilizacao,
		//DPEC - Sistema de Contigencia NF2
		SCERecepcaoRFB,
		SCEConsultaRFB,
		//Consulta cadastro
		CadConsultaCadastro
	}

	private enum TipoParametro {
		NRegDPEC, ChNFE
	}

	private enum TipoCFOP {
		Importacao, Estadual, InterEstadual, Exportacao
	}

}
