// Stand-in for the SEFAZ NF-e 2.00 web services: SOAP 1.2 over HTTPS (client certificate) on this machine, answering each service with its ret* message built from the request.
package br.gov.sefaz.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Escuta em https://localhost:PORTA/ e responde, para qualquer caminho, a mensagem que vier em
 * nfeDadosMsg (ou sceDadosMsg, na contingência DPEC). Guarda em memória os lotes recebidos, as notas
 * autorizadas e canceladas e as DPEC registradas, e responde às consultas a partir deles.
 */
public class ServidorSefaz {

	public static final String NS_NFE = "http://www.portalfiscal.inf.br/nfe";
	private static final String NS_SOAP = "http://www.w3.org/2003/05/soap-envelope";
	private static final String NS_DSIG = "http://www.w3.org/2000/09/xmldsig#";
	private static final String VER_APLIC = "SEFAZ-STANDIN";

	/** Porta usada pelas linhas de NFesDadosServicos do seed. */
	public static final int PORTA_PADRAO = 18443;
	/** Senha do certificado de teste da empresa gerado por preparaCertificados. */
	public static final String SENHA_EMPRESA = "nfe-teste";

	private final HttpsServer servidor;
	private long sequencia = System.currentTimeMillis() % 100000000L;
	private String ultimoRecibo;

	/** Notas que passaram pela recepção, pela chave de acesso: {cStat, nProt, dhRecbto, digVal, tpAmb}. */
	private final HashMap<String, String[]> notas = new HashMap<String, String[]>();
	/** Cancelamentos homologados, pela chave: {nProt, dhRecbto}. */
	private final HashMap<String, String[]> cancelamentos = new HashMap<String, String[]>();
	/** Lotes recebidos, pelo número do recibo: {cUF, tpAmb} e os protocolos das notas. */
	private final HashMap<String, String[]> lotes = new HashMap<String, String[]>();
	private final HashMap<String, List<String>> chavesLote = new HashMap<String, List<String>>();
	/** DPEC registradas, pelo número do registro e pelas chaves nelas declaradas. */
	private final HashMap<String, String[]> dpecs = new HashMap<String, String[]>();

	//-----------------------------------------------------------------------------------
	/**
	 * Cria o servidor em 127.0.0.1:porta (0 = porta livre) com a chave do arquivo PKCS12; exige
	 * certificado do cliente, dentro da validade.
	 */
	public ServidorSefaz(int porta, File chaveServidor, char[] senha) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream inputStream = new FileInputStream(chaveServidor)) {
			keyStore.load(inputStream, senha);
		}
		KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagerFactory.init(keyStore, senha);
		// Accepts any client certificate whose first entry is within its validity dates, with no
		// issuer check and an empty list of accepted issuers. SEFAZ also requires the certificate
		// to chain to ICP-Brasil, so a self-signed test certificate is accepted here but would be
		// refused there.
		X509TrustManager clientes = new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] cadeia, String tipo) throws CertificateException {
				if (cadeia == null || cadeia.length == 0) {
					throw new CertificateException("Certificado do cliente não informado");
				}
				cadeia[0].checkValidity();
			}

			@Override
			public void checkServerTrusted(X509Certificate[] cadeia, String tipo) throws CertificateException {
				throw new CertificateException("Somente servidor");
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		};
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(keyManagerFactory.getKeyManagers(), new TrustManager[] { clientes }, new SecureRandom());
		servidor = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
		servidor.setHttpsConfigurator(new HttpsConfigurator(sslContext) {
			@Override
			public void configure(HttpsParameters parametros) {
				SSLParameters sslParameters = getSSLContext().getDefaultSSLParameters();
				sslParameters.setNeedClientAuth(true);
				parametros.setSSLParameters(sslParameters);
			}
		});
		servidor.createContext("/", this::atende);
	} //ServidorSefaz

	public void inicia() {
		servidor.start();
	} //inicia

	public void para() {
		servidor.stop(0);
	} //para

	public int getPorta() {
		return servidor.getAddress().getPort();
	} //getPorta

	/** Número do recibo do último lote recebido (também mostrado no console). */
	public synchronized String getUltimoRecibo() {
		return ultimoRecibo;
	} //getUltimoRecibo

	//-----------------------------------------------------------------------------------
	private void atende(HttpExchange exchange) throws IOException {
		byte[] resposta;
		int status = 200;
		try {
			Document pedido = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			Element body = filho(pedido.getDocumentElement(), "Body");
			Element header = filho(pedido.getDocumentElement(), "Header");
			Element dadosMsg = body == null ? null : primeiroFilho(body);
			Element mensagem = dadosMsg == null ? null : primeiroFilho(dadosMsg);
			if (mensagem == null) {
				throw new IllegalArgumentException("Mensagem sem nfeDadosMsg");
			}
			Document saida = novoDocumento();
			Element envelope = saida.createElementNS(NS_SOAP, "soap12:Envelope");
			saida.appendChild(envelope);
			Element corpo = (Element) envelope.appendChild(saida.createElementNS(NS_SOAP, "soap12:Body"));
			Element retorno = responde(mensagem, saida);
			boolean dpec = header != null && filho(header, "sceCabecMsg") != null;
			if (dpec) {
				corpo.appendChild(retorno);
			} else {
				String acao = acaoSoap(exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestHeaders().getFirst("SOAPAction"));
				Element result = saida.createElementNS(dadosMsg.getNamespaceURI(), acao + "Result");
				result.appendChild(retorno);
				corpo.appendChild(result);
			}
			resposta = texto(saida).getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			status = 500;
			resposta = falha(e.toString()).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
		exchange.sendResponseHeaders(status, resposta.length);
		try (OutputStream outputStream = exchange.getResponseBody()) {
			outputStream.write(resposta);
		}
	} //atende

	//-----------------------------------------------------------------------------------
	/**
	 * A operação vem no SOAPAction (no cabeçalho próprio ou no action do Content-Type, no SOAP 1.2):
	 * ".../NfeRecepcao2/nfeRecepcaoLote2" dá "nfeRecepcaoLote2".
	 */
	private static String acaoSoap(String contentType, String soapAction) {
		String acao = soapAction;
		if (acao == null && contentType != null && contentType.contains("action=")) {
			acao = contentType.substring(contentType.indexOf("action=") + 7).split(";")[0];
		}
		if (acao == null) {
			return "nfe";
		}
		acao = acao.replace("\"", "").trim();
		return acao.substring(acao.lastIndexOf('/') + 1);
	} //acaoSoap

	//-----------------------------------------------------------------------------------
	private synchronized Element responde(Element mensagem, Document saida) throws Exception {
		String nome = mensagem.getLocalName();
		String tpAmb = valor(mensagem, "tpAmb");
		switch (nome) {
		case "consStatServ": {
			// This stub always answers 107 with a fixed tMed of 1, unlike SEFAZ, which can report
			// the service as stopped (108 or 109) and gives its own average time.
			Element ret = ret(saida, "retConsStatServ", "2.00", tpAmb, "107", "Servico em Operacao");
			add(ret, "cUF", valor(mensagem, "cUF"));
			add(ret, "dhRecbto", agora());
			add(ret, "tMed", "1");
			return ret;
		}
		case "enviNFe":
			return recebeLote(mensagem, saida);
		case "consReciNFe": {
			String nRec = valor(mensagem, "nRec");
			String[] lote = lotes.get(nRec);
			if (lote == null) {
				Element ret = ret(saida, "retConsReciNFe", "2.00", tpAmb, "106", "Lote nao localizado");
				add(ret, "nRec", nRec);
				return ret;
			}
			// Every known receipt is answered 104 at once, because the notes were already decided
			// in recebeLote. SEFAZ can still be processing a lot and then answers 105, which never
			// happens in this stub.
			Element ret = ret(saida, "retConsReciNFe", "2.00", tpAmb, "104", "Lote processado");
			add(ret, "nRec", nRec);
			add(ret, "cUF", lote[0]);
			for (String protocolo : chavesLote.get(nRec)) {
				ret.appendChild(saida.importNode(parse(protocolo).getDocumentElement(), true));
			}
			return ret;
		}
		case "consSitNFe":
			return consultaSituacao(mensagem, saida, tpAmb);
		case "cancNFe":
			return cancela(mensagem, saida, tpAmb);
		case "inutNFe": {
			Element infInut = filho(mensagem, "infInut");
			boolean valida = assinaturaValida(mensagem);
			Element ret = ret(saida, "retInutNFe", "2.00", null, null, null);
			Element inf = add(ret, "infInut", null);
			add(inf, "tpAmb", tpAmb);
			add(inf, "verAplic", VER_APLIC);
			add(inf, "cStat", valida ? "102" : "297");
			add(inf, "xMotivo", valida ? "Inutilizacao de numero homologado" : "Rejeicao: Assinatura difere do calculado");
			for (String campo : new String[] { "cUF", "ano", "CNPJ", "mod", "serie", "nNFIni", "nNFFin" }) {
				add(inf, campo, valor(infInut, campo));
			}
			// Any request with a valid signature is homologated here, whatever its number range.
			// SEFAZ also rejects ranges that contain numbers already used.
			if (valida) {
				add(inf, "dhRecbto", agora());
				add(inf, "nProt", protocolo(valor(infInut, "cUF")));
			}
			return ret;
		}
		case "envDPEC": {
			boolean valida = assinaturaValida(mensagem);
			Element ret = ret(saida, "retDPEC", "1.01", null, null, null);
			Element inf = add(ret, "infDPECReg", null);
			add(inf, "tpAmb", valor(filho(filho(mensagem, "infDPEC"), "ideDec"), "tpAmb"));
			add(inf, "verAplic", VER_APLIC);
			add(inf, "cStat", valida ? "124" : "297");
			add(inf, "xMotivo", valida ? "DPEC recebido pelo Sistema de Contingencia Eletronica" : "Rejeicao: Assinatura difere do calculado");
			if (valida) {
				String nReg = String.format("%015d", ++sequencia);
				add(inf, "dhRegDPEC", agora());
				add(inf, "nRegDPEC", nReg);
				String[] registro = { texto(ret) };
				dpecs.put(nReg, registro);
				NodeList resNFe = mensagem.getElementsByTagNameNS("*", "resNFe");
				for (int i = 0; i < resNFe.getLength(); i++) {
					dpecs.put(valor((Element) resNFe.item(i), "chNFe"), registro);
				}
			}
			return ret;
		}
		case "consDPEC": {
			String chave = valor(mensagem, "nRegDPEC") != null ? valor(mensagem, "nRegDPEC") : valor(mensagem, "chNFe");
			String[] registro = chave == null ? null : dpecs.get(chave);
			Element ret = ret(saida, "retConsDPEC", "1.01", tpAmb, registro != null ? "125" : "126",
					registro != null ? "DPEC localizado" : "Rejeicao: Inexiste DPEC para o numero de registro de DPEC informado");
			if (registro != null) {
				ret.appendChild(saida.importNode(parse(registro[0]).getDocumentElement(), true));
			}
			return ret;
		}
		default:
			throw new IllegalArgumentException("Servico nao atendido: " + nome);
		}
	} //responde

	//-----------------------------------------------------------------------------------
	/**
	 * Processa as notas do lote na recepção (a SEFAZ real o faz depois); cada nota recebe o seu
	 * protocolo, consultado depois pelo recibo.
	 */
	private Element recebeLote(Element enviNFe, Document saida) throws Exception {
		String tpAmb = null;
		String cUF = null;
		ArrayList<String> protocolos = new ArrayList<String>();
		for (Element nfe : filhos(enviNFe, "NFe")) {
			Element infNFe = filho(nfe, "infNFe");
			Element ide = filho(infNFe, "ide");
			tpAmb = valor(ide, "tpAmb");
			cUF = valor(ide, "cUF");
			String chNFe = infNFe.getAttribute("Id").replaceFirst("^NFe", "");
			String[] nota = notas.get(chNFe);
			String cStat;
			String xMotivo;
			if (!assinaturaValida(nfe)) {
				cStat = "297";
				xMotivo = "Rejeicao: Assinatura difere do calculado";
			} else if (nota != null && (nota[0].equals("100") || cancelamentos.containsKey(chNFe))) {
				cStat = "204";
				xMotivo = "Rejeicao: Duplicidade de NF-e";
			} else {
				// Any signed note that is not yet authorized or cancelled is authorized here, with
				// no schema or business-rule checks. SEFAZ runs those checks and can reject the
				// note on them.
				cStat = "100";
				xMotivo = "Autorizado o uso da NF-e";
				nota = new String[] { cStat, protocolo(cUF), agora(), digestValue(nfe), tpAmb };
				notas.put(chNFe, nota);
			}
			Document protNFe = novoDocumento();
			Element prot = protNFe.createElementNS(NS_NFE, "protNFe");
			protNFe.appendChild(prot);
			prot.setAttribute("versao", "2.00");
			Element infProt = add(prot, "infProt", null);
			boolean autorizada = cStat.equals("100");
			if (autorizada) {
				infProt.setAttribute("Id", "ID" + nota[1]);
			}
			add(infProt, "tpAmb", tpAmb);
			add(infProt, "verAplic", VER_APLIC);
			add(infProt, "chNFe", chNFe);
			add(infProt, "dhRecbto", autorizada ? nota[2] : agora());
			if (autorizada) {
				add(infProt, "nProt", nota[1]);
				add(infProt, "digVal", nota[3]);
			}
			add(infProt, "cStat", cStat);
			add(infProt, "xMotivo", xMotivo);
			protocolos.add(texto(protNFe));
		}
		if (protocolos.isEmpty()) {
			return ret(saida, "retEnviNFe", "2.00", valor(enviNFe, "tpAmb"), "225", "Rejeicao: Falha no Schema XML do lote de NFe");
		}
		String nRec = cUF + "1" + String.format("%012d", ++sequencia);
		lotes.put(nRec, new String[] { cUF, tpAmb });
		chavesLote.put(nRec, protocolos);
		ultimoRecibo = nRec;
		System.out.println("SEFAZ (stand-in): lote recebido, recibo " + nRec);
		Element ret = ret(saida, "retEnviNFe", "2.00", tpAmb, "103", "Lote recebido com sucesso");
		add(ret, "cUF", cUF);
		add(ret, "dhRecbto", agora());
		Element infRec = add(ret, "infRec", null);
		add(infRec, "nRec", nRec);
		add(infRec, "tMed", "1");
		return ret;
	} //recebeLote

	//-----------------------------------------------------------------------------------
	private Element cancela(Element cancNFe, Document saida, String tpAmb) throws Exception {
		Element infCanc = filho(cancNFe, "infCanc");
		String chNFe = valor(infCanc, "chNFe");
		String[] nota = notas.get(chNFe);
		String cStat;
		String xMotivo;
		String[] cancelamento = null;
		if (!assinaturaValida(cancNFe)) {
			cStat = "297";
			xMotivo = "Rejeicao: Assinatura difere do calculado";
		} else if (nota == null || !nota[0].equals("100")) {
			cStat = "217";
			xMotivo = "Rejeicao: NF-e nao consta na base de dados da SEFAZ";
		} else if (cancelamentos.containsKey(chNFe)) {
			cStat = "218";
			xMotivo = "Rejeicao: NF-e ja esta cancelada na base de dados da SEFAZ";
		} else if (!nota[1].equals(valor(infCanc, "nProt"))) {
			cStat = "222";
			xMotivo = "Rejeicao: Protocolo de Autorizacao de Uso difere do cadastrado";
		} else {
			// This stub cancels whenever the protocol matches, unlike SEFAZ, which also refuses a
			// cancellation requested after the legal deadline.
			cStat = "101";
			xMotivo = "Cancelamento de NF-e homologado";
			cancelamento = new String[] { protocolo(chNFe.substring(0, 2)), agora() };
			cancelamentos.put(chNFe, cancelamento);
		}
		Element ret = ret(saida, "retCancNFe", "2.00", null, null, null);
		Element inf = add(ret, "infCanc", null);
		add(inf, "tpAmb", tpAmb);
		add(inf, "verAplic", VER_APLIC);
		add(inf, "cStat", cStat);
		add(inf, "xMotivo", xMotivo);
		add(inf, "cUF", chNFe == null ? null : chNFe.substring(0, 2));
		add(inf, "chNFe", chNFe);
		if (cancelamento != null) {
			inf.setAttribute("Id", "ID" + cancelamento[0]);
			add(inf, "dhRecbto", cancelamento[1]);
			add(inf, "nProt", cancelamento[0]);
		}
		return ret;
	} //cancela

	//-----------------------------------------------------------------------------------
	/**
	 * Nota autorizada: 100 com o protocolo de autorização; cancelada: 101 com o protocolo do
	 * cancelamento; desconhecida: 217.
	 */
	private Element consultaSituacao(Element consSitNFe, Document saida, String tpAmb) {
		String chNFe = valor(consSitNFe, "chNFe");
		String[] nota = notas.get(chNFe);
		String[] cancelamento = cancelamentos.get(chNFe);
		if (nota == null || !nota[0].equals("100")) {
			Element ret = ret(saida, "retConsSitNFe", "2.00", tpAmb, "217", "Rejeicao: NF-e nao consta na base de dados da SEFAZ");
			add(ret, "chNFe", chNFe);
			return ret;
		}
		String cStat = cancelamento == null ? "100" : "101";
		String xMotivo = cancelamento == null ? "Autorizado o uso da NF-e" : "Cancelamento de NF-e homologado";
		Element ret = ret(saida, "retConsSitNFe", "2.00", tpAmb, cStat, xMotivo);
		add(ret, "cUF", chNFe.substring(0, 2));
		add(ret, "chNFe", chNFe);
		Element prot = add(ret, "protNFe", null);
		prot.setAttribute("versao", "2.00");
		Element infProt = add(prot, "infProt", null);
		String nProt = cancelamento == null ? nota[1] : cancelamento[0];
		infProt.setAttribute("Id", "ID" + nProt);
		add(infProt, "tpAmb", nota[4]);
		add(infProt, "verAplic", VER_APLIC);
		add(infProt, "chNFe", chNFe);
		add(infProt, "dhRecbto", cancelamento == null ? nota[2] : cancelamento[1]);
		add(infProt, "nProt", nProt);
		add(infProt, "digVal", nota[3]);
		add(infProt, "cStat", cStat);
		add(infProt, "xMotivo", xMotivo);
		return ret;
	} //consultaSituacao

	//-----------------------------------------------------------------------------------
	/** Número de protocolo de 15 dígitos: UF, ano e sequência. */
	private String protocolo(String cUF) {
		return (cUF == null ? "00" : cUF) + new SimpleDateFormat("yy").format(new Date()) + String.format("%011d", ++sequencia);
	} //protocolo

	private static String agora() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
	} //agora

	private static String digestValue(Element raiz) {
		NodeList digest = raiz.getElementsByTagNameNS(NS_DSIG, "DigestValue");
		return digest.getLength() == 0 ? Base64.getEncoder().encodeToString(new byte[20]) : digest.item(0).getTextContent().trim();
	} //digestValue

	//-----------------------------------------------------------------------------------
	/**
	 * Confere a assinatura XML de raiz com a chave pública do certificado que ela traz, como a SEFAZ
	 * faz com o documento tirado da mensagem SOAP (relido sozinho, fora do envelope).
	 */
	public static boolean assinaturaValida(Element raiz) {
		try {
			Document documento = parse(texto(raiz));
			NodeList assinaturas = documento.getElementsByTagNameNS(NS_DSIG, "Signature");
			if (assinaturas.getLength() == 0) {
				return false;
			}
			NodeList elementos = documento.getElementsByTagNameNS("*", "*");
			for (int i = 0; i < elementos.getLength(); i++) {
				Element elemento = (Element) elementos.item(i);
				if (elemento.hasAttribute("Id")) {
					elemento.setIdAttribute("Id", true);
				}
			}
			// The key comes from the certificate inside the signature itself, and its chain and
			// issuer are not checked. SEFAZ also validates that certificate.
			KeySelector certificadoDaAssinatura = new KeySelector() {
				@Override
				public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method, XMLCryptoContext context)
						throws KeySelectorException {
					for (Object conteudo : keyInfo.getContent()) {
						if (conteudo instanceof X509Data) {
							for (Object x509 : ((X509Data) conteudo).getContent()) {
								if (x509 instanceof X509Certificate) {
									Key chave = ((X509Certificate) x509).getPublicKey();
									return () -> chave;
								}
							}
						}
					}
					throw new KeySelectorException("Assinatura sem certificado X509");
				}
			};
			DOMValidateContext contexto = new DOMValidateContext(certificadoDaAssinatura, assinaturas.item(0));
			// O leiaute 2.00 assina com RSA-SHA1, que a validação segura do JDK recusa.
			contexto.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);
			XMLSignature assinatura = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(contexto);
			return assinatura.validate(contexto);
		} catch (Exception e) {
			return false;
		}
	} //assinaturaValida

	//-----------------------------------------------------------------------------------
	private static Element ret(Document saida, String nome, String versao, String tpAmb, String cStat, String xMotivo) {
		Element ret = saida.createElementNS(NS_NFE, nome);
		ret.setAttribute("versao", versao);
		if (cStat != null) {
			add(ret, "tpAmb", tpAmb);
			add(ret, "verAplic", VER_APLIC);
			add(ret, "cStat", cStat);
			add(ret, "xMotivo", xMotivo);
		}
		return ret;
	} //ret

	private static Element add(Element pai, String nome, String texto) {
		Element elemento = pai.getOwnerDocument().createElementNS(NS_NFE, nome);
		if (texto != null) {
			elemento.setTextContent(texto);
		}
		pai.appendChild(elemento);
		return elemento;
	} //add

	private static Element primeiroFilho(Element pai) {
		for (Node no = pai.getFirstChild(); no != null; no = no.getNextSibling()) {
			if (no instanceof Element) {
				return (Element) no;
			}
		}
		return null;
	} //primeiroFilho

	private static ArrayList<Element> filhos(Element pai, String nome) {
		ArrayList<Element> filhos = new ArrayList<Element>();
		for (Node no = pai.getFirstChild(); no != null; no = no.getNextSibling()) {
			if (no instanceof Element && nome.equals(no.getLocalName())) {
				filhos.add((Element) no);
			}
		}
		return filhos;
	} //filhos

	private static Element filho(Element pai, String nome) {
		if (pai == null) {
			return null;
		}
		ArrayList<Element> filhos = filhos(pai, nome);
		return filhos.isEmpty() ? null : filhos.get(0);
	} //filho

	/** Texto do primeiro descendente com esse nome, ou null. */
	private static String valor(Element pai, String nome) {
		if (pai == null) {
			return null;
		}
		NodeList nos = pai.getElementsByTagNameNS("*", nome);
		return nos.getLength() == 0 ? null : nos.item(0).getTextContent();
	} //valor

	private static Document novoDocumento() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().newDocument();
	} //novoDocumento

	private static Document parse(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	} //parse

	private static String texto(Node no) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, no instanceof Document ? "no" : "yes");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		StringWriter writer = new StringWriter();
		transformer.transform(new DOMSource(no), new StreamResult(writer));
		return writer.toString();
	} //texto

	private static String falha(String motivo) {
		String texto = motivo.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap12:Envelope xmlns:soap12=\"" + NS_SOAP + "\"><soap12:Body><soap12:Fault>"
				+ "<soap12:Code><soap12:Value>soap12:Receiver</soap12:Value></soap12:Code><soap12:Reason><soap12:Text xml:lang=\"pt-BR\">" + texto
				+ "</soap12:Text></soap12:Reason></soap12:Fault></soap12:Body></soap12:Envelope>";
	} //falha

	//-----------------------------------------------------------------------------------
	/**
	 * Gera com o keytool do JDK, na pasta de execução do programa, o que ainda faltar: a chave do
	 * servidor (nfe/sefaz-servidor.p12), o repositório de confiança do programa (sefazcerts.jks,
	 * senha "sefazjks") com o certificado do servidor e o certificado de teste da empresa
	 * (nfe/empresa.p12, senha SENHA_EMPRESA); cria também a pasta nfe/xml dos arquivos gerados.
	 */
	public static File preparaCertificados(File pasta) throws IOException, InterruptedException {
		File nfe = new File(pasta, "nfe");
		new File(nfe, "xml").mkdirs();
		File chaveServidor = new File(nfe, "sefaz-servidor.p12");
		File certificadoServidor = new File(nfe, "sefaz-servidor.cer");
		File confiaveis = new File(pasta, "sefazcerts.jks");
		File empresa = new File(nfe, "empresa.p12");
		String senhaServidor = "sefaz-standin";
		if (!chaveServidor.exists()) {
			keytool("-genkeypair", "-alias", "sefaz", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
					"-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", chaveServidor.getPath(),
					"-storepass", senhaServidor, "-keypass", senhaServidor);
			certificadoServidor.delete();
			confiaveis.delete();
		}
		if (!confiaveis.exists()) {
			keytool("-exportcert", "-alias", "sefaz", "-keystore", chaveServidor.getPath(), "-storepass", senhaServidor, "-file",
					certificadoServidor.getPath());
			keytool("-importcert", "-noprompt", "-alias", "sefaz", "-file", certificadoServidor.getPath(), "-storetype", "JKS", "-keystore",
					confiaveis.getPath(), "-storepass", "sefazjks");
		}
		if (!empresa.exists()) {
			keytool("-genkeypair", "-alias", "empresa", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname",
					"CN=EMPRESA TESTE NFE:11222333000181", "-storetype", "PKCS12", "-keystore", empresa.getPath(), "-storepass", SENHA_EMPRESA,
					"-keypass", SENHA_EMPRESA);
		}
		return chaveServidor;
	} //preparaCertificados

	private static void keytool(String... argumentos) throws IOException, InterruptedException {
		ArrayList<String> comando = new ArrayList<String>();
		comando.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool");
		for (String argumento : argumentos) {
			comando.add(argumento);
		}
		Process processo = new ProcessBuilder(comando).redirectErrorStream(true).start();
		ByteArrayOutputStream saida = new ByteArrayOutputStream();
		processo.getInputStream().transferTo(saida);
		if (processo.waitFor() != 0) {
			throw new IOException("keytool " + argumentos[0] + ": " + saida.toString());
		}
	} //keytool

	//-----------------------------------------------------------------------------------
	/**
	 * Uso: ServidorSefaz [pasta de execução do programa] [porta]. Prepara os certificados na pasta
	 * e atende até o processo terminar.
	 */
	public static void main(String[] args) throws Exception {
		File pasta = new File(args.length > 0 ? args[0] : ".");
		int porta = args.length > 1 ? Integer.parseInt(args[1]) : PORTA_PADRAO;
		File chaveServidor = preparaCertificados(pasta);
		ServidorSefaz servidor = new ServidorSefaz(porta, chaveServidor, "sefaz-standin".toCharArray());
		servidor.inicia();
		System.out.println("SEFAZ (stand-in) em https://localhost:" + servidor.getPorta() + "/");
	} //main

}
