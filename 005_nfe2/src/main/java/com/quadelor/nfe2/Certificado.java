package com.quadelor.nfe2;

import com.quadelor.jbusiness.gui.JOptionPane;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Certificado digital da empresa: arquivo PKCS12 (A1) ou token/cartão PKCS11 (A3, arquivo .cfg ou
 * .dll), e a assinatura XML (enveloped, RSA-SHA1, C14N) dos documentos enviados à SEFAZ.
 */
public class Certificado {

	private Provider provider;

	private int filialId;
	private String nomeArquivo;
	private KeyStore.PrivateKeyEntry certificado;

	//----------------------------------------------------------------------------------------------
	/**
	 * Provider PKCS11 do token ou cartão indicado no arquivo do certificado da empresa: um .cfg é a
	 * configuração do SunPKCS11; um .dll é a biblioteca do fabricante.
	 */
	public Provider getProvider() {
		if (provider == null) {
			String arquivo = NFe2.getArqCertDigitalEmpresa();
			if (arquivo == null) {
				return null;
			}
			String configuracao = arquivo;
			if (arquivo.toLowerCase().endsWith(".dll")) {
				configuracao = "--name=NFe\nlibrary=" + arquivo;
			}
			provider = Security.getProvider("SunPKCS11").configure(configuracao);
		}
		return provider;
	} //getProvider

	//----------------------------------------------------------------------------------------------
	/**
	 * Chave privada e cadeia do certificado da filial. A entrada lida fica guardada enquanto a filial
	 * e o arquivo forem os mesmos. Em caso de erro, mostra a mensagem e retorna null.
	 */
	public KeyStore.PrivateKeyEntry getCertificado(int filialId, String nomeArquivo, String senha) {
		if (certificado != null && this.filialId == filialId && nomeArquivo.equals(this.nomeArquivo)) {
			return certificado;
		}
		try {
			KeyStore keyStore;
			if (nomeArquivo.toLowerCase().endsWith(".cfg") || nomeArquivo.toLowerCase().endsWith(".dll")) {
				keyStore = KeyStore.getInstance("PKCS11", getProvider());
				keyStore.load(null, senha.toCharArray());
			} else {
				keyStore = KeyStore.getInstance("PKCS12");
				try (InputStream inputStream = new FileInputStream(nomeArquivo)) {
					keyStore.load(inputStream, senha.toCharArray());
				}
			}
			Enumeration<String> aliases = keyStore.aliases();
			while (aliases.hasMoreElements()) {
				String alias = aliases.nextElement();
				if (keyStore.isKeyEntry(alias)) {
					certificado = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, new KeyStore.PasswordProtection(senha.toCharArray()));
					this.filialId = filialId;
					this.nomeArquivo = nomeArquivo;
					return certificado;
				}
			}
			JOptionPane.showMessageDialog(null, "Nenhuma chave privada encontrada no certificado: " + nomeArquivo, "NFe", JOptionPane.ERROR_MESSAGE);
		} catch (IOException | GeneralSecurityException e) {
			JOptionPane.showMessageDialog(null, "Certificado: " + nomeArquivo + "\n" + e.getMessage(), "NFe", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
		return null;
	} //getCertificado

	//----------------------------------------------------------------------------------------------
	/**
	 * Assina, dentro de cada elemento nomeTagRaiz do documento, o elemento nomeTagToAssinar pelo seu
	 * atributo Id; a assinatura fica como último filho de nomeTagRaiz. Com gravarArquivo, cada
	 * elemento assinado é gravado em path, no arquivo "Id.xml". Retorna o documento como texto, ou
	 * null se não foi possível assinar.
	 */
	public String assinaXml(KeyStore.PrivateKeyEntry certificado, Document document, String nomeTagRaiz, String nomeTagToAssinar,
			String path, boolean gravarArquivo) {
		if (certificado == null) {
			return null;
		}
		try {
			XMLSignatureFactory fabrica = XMLSignatureFactory.getInstance("DOM");
			ArrayList<Transform> transformacoes = new ArrayList<Transform>();
			transformacoes.add(fabrica.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null));
			transformacoes.add(fabrica.newTransform(CanonicalizationMethod.INCLUSIVE, (TransformParameterSpec) null));
			KeyInfoFactory keyInfoFactory = fabrica.getKeyInfoFactory();
			List<X509Certificate> certificados = Collections.singletonList((X509Certificate) certificado.getCertificate());
			X509Data x509Data = keyInfoFactory.newX509Data(certificados);
			KeyInfo keyInfo = keyInfoFactory.newKeyInfo(Collections.singletonList(x509Data));

			NodeList raizes = document.getElementsByTagName(nomeTagRaiz);
			for (int i = 0; i < raizes.getLength(); i++) {
				Element raiz = (Element) raizes.item(i);
				Element assinar = (Element) raiz.getElementsByTagName(nomeTagToAssinar).item(0);
				String id = assinar.getAttribute("Id");
				assinar.setIdAttribute("Id", true);
				Reference referencia = fabrica.newReference("#" + id, fabrica.newDigestMethod(DigestMethod.SHA1, null), transformacoes, null, null);
				SignedInfo signedInfo = fabrica.newSignedInfo(
						fabrica.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
						fabrica.newSignatureMethod(SignatureMethod.RSA_SHA1, null), Collections.singletonList(referencia));
				XMLSignature assinatura = fabrica.newXMLSignature(signedInfo, keyInfo);
				assinatura.sign(new DOMSignContext(certificado.getPrivateKey(), raiz));
				if (gravarArquivo && !Uteis.criaArquivo(Uteis.documentToString(raiz, "NFe"), id + ".xml", path)) {
					return null;
				}
			}
		} catch (GeneralSecurityException | javax.xml.crypto.MarshalException | javax.xml.crypto.dsig.XMLSignatureException e) {
			JOptionPane.showMessageDialog(null, "Não foi possível assinar o xml: " + e.getMessage(), "NFe", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
			return null;
		}
		return Uteis.documentToString(document, "NFe");
	} //assinaXml

}
