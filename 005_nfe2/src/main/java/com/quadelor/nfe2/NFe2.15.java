package com.quadelor.nfe2;

import br.inf.portalfiscal.nfe2.ObjectFactory;
import br.inf.portalfiscal.nfe2.TNFe;
import br.inf.portalfiscal.nfe2.TRetConsStatServ;

import com.quadelor.jbusiness.database.MsSql;
import com.quadelor.jbusiness.gui.JOptionPane;
import com.quadelor.jbusiness.sys.SysRuntime;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.Provider;
import java.security.Security;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class NFe2 {

	public enum Servico { NfeStatusServico, NfeRecepcao, NfeRetRecepcao, NfeConsulta, 
		NfeCancelamento, NfeInutilizacao, SCERecepcaoRFB, SCEConsultaRFB, CadConsultaCadastro };

	private static int erroVerificarStatus;	// Indica se o ultimo acesso teve erro de verificar status, se tiver 
												// maior que 0 indica quantas vezes em seguida o erro aconteceu.
	private static boolean usarTabelaNFsDuplicatas;
	private static String condicaoAdicionalDadosDuplicata;
    private static int readTimeout;
    private static int connectTimeout;
    private static boolean sslDebug;
    private static String netDebug;// "all" = habilita todos os tipo de debug, "ssl" = habilita somente debug do ssl
    private static String sslProtocolo;// Pode ser "TLSv1" ou "SSLv3" ou "SSLv3,TLSv1"
    private static String servidorProxy;
    private static String portaProxy;
    private static String usuarioProxy;
    private static String pwdProxy;
	private static String tpAmb;// Produção =1; Homologação = 2

	private static JAXBContext jaxbContext=null;

    private static Certificado certificadoEmpresa=null;
	
	private static TNFe.InfNFe.Transp.Vol getVolume(ResultSet rst) throws SQLException {
		TNFe.InfNFe.Transp.Vol vol=new TNFe.InfNFe.Transp.Vol();
		
		String sTemp;
		
		sTemp=rst.getString("NFQuantidadeVolumes");
		if(sTemp!=null && !sTemp.isEmpty()) vol.setQVol(sTemp);
		sTemp=rst.getString("NFEspecie");
		if(sTemp!=null) {
			sTemp=Uteis.texto2NFe(sTemp,60);
			if(!sTemp.isEmpty()) vol.setEsp(sTemp);
		}
		sTemp=rst.getString("NFMarca");
		if(sTemp!=null) {
			sTemp=Uteis.texto2NFe(sTemp,60);
			if(!sTemp.isEmpty()) vol.setMarca(sTemp);
		}
		sTemp=rst.getString("NFNumVolumes");
		if(sTemp!=null) {
			sTemp=Uteis.texto2NFe(sTemp,60);
			if(!sTemp.isEmpty()) vol.setNVol(sTemp);
		}
		sTemp=Uteis.decimalFormate(rst.getDouble("NFPesoLiquidoKg"), 3);
		// wasNull reports on the last column read, so each getDouble must stay directly before its
		// wasNull check.
		if(!rst.wasNull() && !sTemp.isEmpty()) vol.setPesoL(sTemp);
		sTemp=Uteis.decimalFormate(rst.getDouble("NFPesoBrutoKg"), 3);
		if(!rst.wasNull() && !sTemp.isEmpty()) vol.setPesoB(sTemp);
		
		// Returning null when no field is set lets the caller omit the whole vol group.
		if(vol.getQVol()==null && vol.getEsp()==null  && vol.getMarca()==null && vol.getNVol()==null &&
		   vol.getPesoL()==null && vol.getPesoB()==null) return null;
		return vol;
	}

	private static TNFe.InfNFe.Cobr getDadosCobranca(ResultSet rst, int nfId) throws SQLException {
		TNFe.InfNFe.Cobr cobr=new TNFe.InfNFe.Cobr();

		TNFe.InfNFe.Cobr.Fat fat=getFatura(rst);
		if(fat!=null) cobr.setFat(fat);

		String query=null;
		
		if(usarTabelaNFsDuplicatas && MsSql.objetoExiste(null,"NFsDuplicatas")) {
			query="SELECT NFNumNota numNota, NFsDVencimento vencimento, NFsDValor valor "+
						"FROM NFs WITH(NOLOCK) INNER JOIN NFsDuplicatas WITH(NOLOCK) ON NF_ID=NFsDNFID "+
						"WHERE NF_ID=? "+
			    		"ORDER BY vencimento";
		} else {
			// "0=1" is always false, so without a configured extra condition only entries whose
			// status has MCSTitulo=1 count. The condition is pasted into the SQL text, not bound
			// as a parameter.
			if(condicaoAdicionalDadosDuplicata==null) setCondicaoAdicionalDadosDuplicata("0=1");
			query="SELECT MovConta_ID duplicata, MCDataVencimento vencimento, ABS(MCValor) valor "+
					   "FROM NFs INNER JOIN MovContas WITH(NOLOCK) ON NFProcessoID=MCProcessoID AND MCValor<0 "+
					   "WHERE NF_ID=? AND (MCStatuID IN(SELECT MovContasStatu_ID FROM MovContasStatus WITH(NOLOCK) WHERE ISNULL(MCSTitulo,0)=1) OR ("+
					   condicaoAdicionalDadosDuplicata+"))";
		}
		
		// A null result drops the whole cobr group, including a fatura that was already built.
		ArrayList<Map<String,Object>> registros=MsSql.readRegistrosToArrayListOfMap(null, query, nfId);
		if(registros==null) return null;

		short letra=65;
		String nDuplicata,vencimento,valor;
		TNFe.InfNFe.Cobr.Dup dup;
		for(Map<String,Object> registro : registros) {
			String numNota=(String)registro.get("numNota");
			
			// Suffix letters start at 65 ('A') and advance by one per row: the first row gives
			// "1234-A", the second "1234-B". The 27th row would get the character after 'Z'.
			nDuplicata=numNota+"-"+(char)letra++;
			vencimento=Uteis.dateFormate((Date)registro.get("vencimento"),"yyyy-MM-dd");
			valor=Uteis.decimalFormate(registro.get("valor"),"0.00");

			dup=getDuplicata(nDuplicata,vencimento,valor);
			// A duplicata with none of its fields set is skipped.
			if(dup!=null) cobr.getDup().add(dup);
		}		
		
		// Null when there is neither a fatura nor any duplicata.
		if(cobr.getFat()==null && cobr.getDup().isEmpty()) return null;
		return cobr;
	}

	private static TNFe.InfNFe.Cobr.Fat getFatura(ResultSet rst) throws SQLException {
		TNFe.InfNFe.Cobr.Fat fat=new TNFe.InfNFe.Cobr.Fat();

		String sTemp;
		
		sTemp=rst.getString("NFNumNota");
		if(sTemp!=null && !sTemp.isEmpty()) fat.setNFat(sTemp);
		sTemp=Uteis.decimalFormate(rst.getDouble("NFValorNota"), 2);
		if(!rst.wasNull() && !sTemp.isEmpty()) fat.setVOrig(sTemp);
		sTemp=Uteis.decimalFormate(rst.getDouble("FatValorDesc"), 2);
		// A zero discount is left out instead of being sent as "0.00".
		if(!rst.wasNull() && !sTemp.isEmpty() && !sTemp.equals("0.00")) fat.setVDesc(sTemp);		
		sTemp=Uteis.decimalFormate(rst.getDouble("NFValorFatura"), 2);
		if(!rst.wasNull() && !sTemp.isEmpty()) fat.setVLiq(sTemp);
		
		if(fat.getNFat()==null && fat.getVOrig()==null && 
		   fat.getVDesc()==null && fat.getVLiq()==null) return null;
		return fat;
	}
	
	private static TNFe.InfNFe.Cobr.Dup getDuplicata(String nDup, String dVenc, String vDup) {
		TNFe.InfNFe.Cobr.Dup dup=new TNFe.InfNFe.Cobr.Dup();
		
		if(nDup!=null && !nDup.isEmpty()) dup.setNDup(nDup);
		if(dVenc!=null) dup.setDVenc(dVenc);
		if(vDup!=null && !vDup.isEmpty()) dup.setVDup(vDup);
		
		if(dup.getNDup()==null && dup.getDVenc()==null && dup.getVDup()==null) return null;
		return dup;
	}
	
	private static TNFe.InfNFe.InfAdic getInfAdic(ResultSet rst) throws SQLException {
		TNFe.InfNFe.InfAdic infAdic=new TNFe.InfNFe.InfAdic();

		String sTemp;
		
		sTemp=rst.getString("NFDadosAdicionais");
		if(sTemp!=null) {
			sTemp=Uteis.texto2NFe(sTemp,2000);
			if(!sTemp.isEmpty()) infAdic.setInfAdFisco(sTemp);
		}
		sTemp=rst.getString("NFInfoComplementar");
		if(sTemp!=null) {
			sTemp=Uteis.texto2NFe(sTemp,5000);
			if(!sTemp.isEmpty()) infAdic.setInfCpl(sTemp);
		}
		
		// JAXB list getters never return null, so calling isEmpty on obsCont is valid.
		if(infAdic.getInfAdFisco()==null && infAdic.getInfCpl()==null && infAdic.getObsCont().isEmpty()) return null;
		return infAdic;
	}
	
	public static JAXBContext getJAXBContext() {
		return getJAXBContext(ObjectFactory.class);
	}

	/**
	 * On failure this shows a dialog and returns null, so callers must check for null.
	 */
	public static JAXBContext getJAXBContext(Class<ObjectFactory> classe) {
		JAXBContext jaxbContext;
		try {
			jaxbContext = JAXBContext.newInstance(classe);
		} catch (JAXBException e) {
			JOptionPane.showMessageDialog(null, "Erro: "+e.getErrorCode()+" - "+e.getMessage(),"NFe",0);
			e.printStackTrace();
			return null;
		}
		return jaxbContext;
	}
	
	private static Object request(Object object,String verDados,Servico servico,String fileName) {
		return request(object,verDados,servico,fileName,true);
	}
	
	private static Object request(Object object,String verDados,Servico servico,String fileName,boolean validaStatusServico) {
		// The status service is queried only after an earlier SOAPException (see the increment in
		// the catch below). The counter is cleared only when the status answer is "107". Passing
		// false skips this check.
		if(validaStatusServico && erroVerificarStatus>0) {
			TRetConsStatServ retConsStServ=getRetConsStatServ();
			if(retConsStServ==null) {
				JOptionPane.showMessageDialog(null, "N\u00e3o foi poss\u00edvel verificar o status do servi\u00e7o.", "NFe", 0);				
				return null;
			}
			if(!retConsStServ.getCStat().equals("107")) {
				JOptionPane.showMessageDialog(null, retConsStServ.getXMotivo(), "NFe", 0);				
				return null;
			}
			erroVerificarStatus=0;
		}

		String tpEmissao=NFe2.getTipoEmissao();
		if(tpEmissao==null) return null;
		
		NFeServicos.DadosServico dadosServico=getDadosServico(servico, tpEmissao);
		if(dadosServico==null)  return null;
		// tpAmb picks the URL: "1" is production, "2" is homologation.
		String urlServico=dadosServico.getUrlServico(tpAmb);

		String strNameSpaceServico=getNameSpaceServico(servico);
		// Every service except the two SCE ones uses the namespace with "2" appended, both in the
		// SOAPAction and in the header and body elements.
		if(servico.compareTo(Servico.SCERecepcaoRFB)!=0 && servico.compareTo(Servico.SCEConsultaRFB)!=0)
			// Todos os serviços, exceto SCERecepcaoRFB e SCEConsultaRFB
			strNameSpaceServico+="2";
		
		String strMsg=null;
		String strRetorno=null;
		try {
			SOAPMessage message=MessageFactory.newInstance("SOAP 1.2 Protocol").createMessage();
			message.setProperty(SOAPMessage.WRITE_XML_DECLARATION,"true");
			message.getMimeHeaders().addHeader("SOAPAction",strNameSpaceServico+"/"+getNomeOperacaoSoapAction(servico));
			
			SOAPEnvelope envelope = message.getSOAPPart().getEnvelope();
			envelope.addNamespaceDeclaration("xsd","http://www.w3.org/2001/XMLSchema");
			envelope.addNamespaceDeclaration("xsi","http://www.w3.org/2001/XMLSchema-instance");

			String codUF=getCodigoUF(NFe2.getUfSefaz());
			if(codUF==null) return null;
			SOAPElement elementHeader=null;
			// Tipo de emissão "4" uses the sceCabecMsg header, which carries no cUF.
			if(tpEmissao.equals("4")) {// Contingência Dpec
				elementHeader=message.getSOAPHeader().addHeaderElement(new QName(strNameSpaceServico,"sceCabecMsg"));
				SOAPElement elementVersao=elementHeader.addChildElement("versaoDados");				
				elementVersao.setValue(verDados);
			} else {
				elementHeader=message.getSOAPHeader().addHeaderElement(new QName(strNameSpaceServico,"nfeCabecMsg"));
				SOAPElement elementcUF=elementHeader.addChildElement("cUF");
				SOAPElement elementVersao=elementHeader.addChildElement("versaoDados");				
				elementcUF.setValue(codUF);
				elementVersao.setValue(verDados);
			}

			Element elementDadosMsg=null; 
			Document doc=Uteis.getNewDocument();
			Document document=Uteis.getNewDocument();
			strMsg=getDadosMsg(object,servico,document);
			if(strMsg==null) return null;
			if(tpEmissao.equals("4"))// Contingência Dpec
				elementDadosMsg=doc.createElementNS(strNameSpaceServico,"sceDadosMsg");
			else
				elementDadosMsg=doc.createElementNS(strNameSpaceServico,"nfeDadosMsg");
			doc.appendChild(elementDadosMsg);
			// The node belongs to another Document, so it has to be imported. Appending it
			// directly would throw WRONG_DOCUMENT_ERR.
			Node tempNode = doc.importNode(document.getDocumentElement(), true);
			elementDadosMsg.appendChild(tempNode);
			message.getSOAPBody().addDocument(doc);
	
			// The request XML is written to disk before sending. If writing fails, nothing is
			// sent.
			if(fileName!=null) {
				String path=getPathToGravarArquivosXml();		
				if(path==null) return null;
				if(!Uteis.criaArquivo(strMsg,fileName,path)) return null;
			}
			
			// The trust store is looked up first in the execution folder and then in the plugins
			// folder. The error message shows only the first path.
			String pathArqCertificadoSefaz=SysRuntime.getPathExecucao()+File.separator+"sefazcerts.jks";
			File arqjks=new File(pathArqCertificadoSefaz);
			if(!arqjks.exists()) {
				pathArqCertificadoSefaz=SysRuntime.getPathExecucao()+File.separator+SysRuntime.getPathPlugins()+File.separator+"sefazcerts.jks";
			}
			arqjks=new File(pathArqCertificadoSefaz);
			if(!arqjks.exists()) {
				JOptionPane.showMessageDialog(null, "Arquivo n\u00e3o localizado.\n"+SysRuntime.getPathExecucao()+File.separator+"sefazcerts.jks","NFe",0);
				return null;
			}

			// These are JVM-wide system properties, so they apply to every HTTPS connection in the
			// process, not just this call.
			System.setProperty("javax.net.ssl.trustStoreType","JKS");
			System.setProperty("javax.net.ssl.trustStore",pathArqCertificadoSefaz);
			System.setProperty("javax.net.ssl.trustStorePassword","sefazjks");
			
			String nomeArquivo=getArqCertDigitalEmpresa();
			if(nomeArquivo==null) return null;
			String pwd=getSenhaCertDigitalEmpresa();
			if(pwd==null) return null;
			// A .cfg or .dll name selects a PKCS11 token or card through the provider. Any other
			// name is opened as a PKCS12 file. The Certificado instance is created once and then
			// reused.
			if(nomeArquivo.toLowerCase().endsWith(".cfg") || nomeArquivo.toLowerCase().endsWith(".dll")) {
				if(certificadoEmpresa==null) certificadoEmpresa=new Certificado();
				Provider provider=certificadoEmpresa.getProvider();
				Security.addProvider(provider);
				System.setProperty("javax.net.ssl.keyStore","NONE");
				System.setProperty("javax.net.ssl.keyStoreType","PKCS11");//Os certificados A3, em Token ou Cartão, deverão ser atribuídos como PKCS11. Caso contrário, ocorrerá “java.security.KeyStoreException: PKCS11 not found”
				System.setProperty("javax.net.ssl.keyStoreProvider",provider.getName());
				System.setProperty("javax.net.ssl.keyStorePassword",pwd);
			} else {
				System.setProperty("javax.net.ssl.keyStoreType","PKCS12");
				System.setProperty("javax.net.ssl.keyStore",nomeArquivo);
				System.setProperty("javax.net.ssl.keyStorePassword",pwd);
			}
			
			// Proxy properties are set only when all four values are present. Otherwise any values
			// set earlier stay in effect.
			if(servidorProxy!=null && portaProxy!=null && usuarioProxy!=null && pwdProxy!=null) {
				System.setProperty("https.proxyHost",servidorProxy);
				System.setProperty("https.proxyPort",portaProxy);
				System.setProperty("https.proxyUser",usuarioProxy);
				System.setProperty("https.proxyPassword",pwdProxy);
			}
			if(sslProtocolo!=null) System.setProperty("https.protocols",sslProtocolo);
			
			if(sslDebug) {
				// With sslDebug on and no netDebug set, only SSL debugging is enabled.
				if(netDebug==null) netDebug="ssl";
				System.setProperty("javax.net.debug",netDebug);
			}
	
			// SAAJ opens the connection through this handler, which is the only place the timeouts
			// get applied. It ignores the URL it is passed and always opens urlServico. A timeout
			// of 0 means wait forever.
			URLStreamHandler urlStreamHandler=new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL u) throws IOException {
					HttpURLConnection conn=(HttpURLConnection)new URL(urlServico).openConnection();
					conn.setConnectTimeout(connectTimeout);
					conn.setReadTimeout(readTimeout);
					return conn;
				}
			};
								
			URL url=new URL(null,urlServico,urlStreamHandler);

			SOAPConnection connection=null;
            SOAPConnectionFactory soapConnectionFactory=SOAPConnectionFactory.newInstance();
            connection=soapConnectionFactory.createConnection();
	        SOAPMessage response=null;
            // A failure while closing is ignored, because the response has already been received.
            response=connection.call(message,url);
            try {
            	connection.close();
            } catch (SOAPException e) {}
            
            String nomeServicoRetorno=null;
	        switch(servico) {
	        case NfeStatusServico:      nomeServicoRetorno="retConsStatServ"; break;
	        case NfeRecepcao:           nomeServicoRetorno="retEnviNFe"; break;
	        case NfeRetRecepcao:        nomeServicoRetorno="retConsReciNFe"; break;
	        case NfeConsulta:           nomeServicoRetorno="retConsSitNFe"; break;
	        case NfeCancelamento:       nomeServicoRetorno="retCancNFe"; break;
	        case NfeInutilizacao:       nomeServicoRetorno="retInutNFe"; break;
	        case SCERecepcaoRFB:        nomeServicoRetorno="retDPEC"; break;
	        case SCEConsultaRFB:        nomeServicoRetorno="retConsDPEC"; break;
	        case CadConsultaCadastro:   nomeServicoRetorno="retConsCad"; break;
	        }
	        
            if(response.getSOAPBody()==null) return null;
            Node node2=response.getSOAPBody().getFirstChild();
            if(node2==null || node2.getLocalName()==null) return null;
            // A SOAP 1.2 fault is read by descending through first children until the Code
            // element, then taking its next sibling (Reason) and that element's first child
            // (Text). The text shown is that node's first child value. This only works when the
            // fault has exactly that nesting.
            if(node2.getLocalName().compareToIgnoreCase("Fault")==0) {
            	while(node2.getLocalName().compareToIgnoreCase("code")!=0) node2=node2.getFirstChild();
            	node2=node2.getNextSibling();
            	node2=node2.getFirstChild();
            	JOptionPane.showMessageDialog(null, node2.getFirstChild().getNodeValue(), "NFe", 0);
				return null;
        	}
            // For tipo "4" the first body child is used as is. Otherwise the element named after
            // the service's return type is looked up inside it.
            if(!tpEmissao.equals("4"))
            	node2=((Element)node2).getElementsByTagName(nomeServicoRetorno).item(0);
    		strRetorno=Uteis.documentToString(node2,"NFe",OutputKeys.OMIT_XML_DECLARATION);
    		// Returned content that was serialized as escaped text becomes markup again here, so
    		// that JAXB can parse it.
    		strRetorno=strRetorno.replace("&lt;", "<").replace("&gt;", ">");
		} catch (SOAPException e) {
			// Only SOAP failures increase the counter, so the next request checks the service
			// status first. URL errors do not count.
			erroVerificarStatus++;
			JOptionPane.showMessageDialog(null, e.getMessage(), "NFe", 0);
			e.printStackTrace();
			return null;
		} catch (MalformedURLException e) {
			JOptionPane.showMessageDialog(null, e.getMessage(), "NFe", 0);
			e.printStackTrace();
			return null;
		}
		
		object=unmarchalObject(strRetorno);

		return object;
	}

	private static Object unmarchalObject(String strRetorno) {
		Object object=null;
		// The context is created lazily and cached. A failed creation is not cached, so it is
		// tried again on the next call.
		if(jaxbContext==null) {
			jaxbContext=getJAXBContext();
			if(jaxbContext==null) return null;
		}
		StreamSource source = new StreamSource(new ByteArrayInputStream(strRetorno.getBytes()));
		try {
			Unmarshaller u = jaxbContext.createUnmarshaller();
			object=u.unmarshal(source);
		} catch (JAXBException e) {
			JOptionPane.showMessageDialog(null, "Erro: "+e.getMessage(), "NFe", 0);
			e.printStackTrace();
			return null;
		}
		return object;
	}
	
	public static String getDadosMsg(Object object, Servico servico) {
		return getDadosMsg(object, servico, null);
	}

	public static String getDadosMsg(Object object, Servico servico, Document document) {
		return getDadosMsg(object, servico, document, true);
	}

}
