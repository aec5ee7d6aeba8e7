/*
 * Sends HTML mail over SMTP using static settings shared by every caller. configuraEmail or the
 * setters store host, port, credentials and the SSL flag, and these must be set before sending.
 * Each enviarEmail overload fills in defaults and delegates down to the nine-argument version.
 * That version builds a session, sets the addresses, puts the HTML body, inline images and
 * attachments into one related multipart, and sends it. The result is true on success; any
 * exception is printed and returned as false instead of being thrown.
 */
package com.quadelor.jbusiness.uteis;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

public class Emails {
	
	/**
	 * Replaced by the session's own Properties on every send. Keys are added but never removed, so
	 * values such as mail.user or the SSL entries carry over into later sends even after the
	 * settings that produced them change.
	 */
	private static Properties properties = new Properties();
	
	private static String host = null;
	
	private static String porta = null;
	
	private static String user = null;
	
	private static String pass = null;
	
	private static boolean sslAtivo = false;
	

	/**
	 * No credentials and SSL off, so sends made after this call go out without authentication.
	 */
	public static void configuraEmail(String email_host, String email_porta) {
		configuraEmail(email_host, email_porta, null, null, false);
	}
	
	public static void configuraEmail(String email_host, String email_porta, boolean ssl) {
		configuraEmail(email_host, email_porta, null, null, ssl);
	}
	
	/**
	 * Only stores the values; nothing is validated or contacted until enviarEmail runs.
	 */
	public static void configuraEmail(String email_host, String email_porta, String email_user, String email_pass, boolean ssl) {

		host = email_host;
		
		porta = email_porta;
		
		user = email_user;
		
		pass = email_pass;
		
		sslAtivo = ssl;
		
	}
	
	
	// Enviar email sem anexo, sem cópia (Cc) e sem imagens
	public static boolean enviarEmail(String emailRemetente, String[] emailsDestinoTo, String assunto,
									String texto) {
		File anexo = null;
		return enviarEmail(emailRemetente, emailsDestinoTo, assunto, texto, anexo);
	}
	
	public static boolean enviarEmail(String emailRemetente, String[] emailsDestinoTo, String assunto,
			String texto, File anexo) {
			// A null attachment stays a null array, which the full version treats as no
			// attachments.
			File[] anexos = null;
			if(anexo != null){
				anexos = new File[1];
				anexos[0] = anexo;
			}
		return enviarEmail(emailRemetente, emailsDestinoTo, assunto, texto, anexos);
	}
	
	// Enviar email com um anexo, sem cópia (Cc) e com apenas uma imagem
	public static boolean enviarEmail(String emailRemetente, String[] emailsDestinoTo, String assunto,
										String texto, File anexo, String caminhoImagem) {
		// A null path becomes the array {null}, which the image loop skips.
		return enviarEmail(emailRemetente, emailsDestinoTo, assunto, texto, anexo, new String[] {caminhoImagem});
	}
	
	public static boolean enviarEmail(String emailRemetente, String[] emailsDestinoTo, String assunto,
			String texto, File anexo, String[] caminhoImagem) {
			File[] anexos = null;
			if(anexo != null){
				anexos = new File[1];
				anexos[0] = anexo;
			}
		// Passes null for both CC and BCC, so neither header is set.
		return enviarEmail(emailRemetente, emailsDestinoTo, assunto, texto, anexos, caminhoImagem, null, null);
	}
	
	// Enviar email sem cópia (Cc) e sem imagens
	public static boolean enviarEmail(String emailRemetente, String[] emailsDestinoTo, String assunto,
										String texto, File[] anexos) {
		
		return enviarEmail(emailRemetente, emailsDestinoTo, assunto, texto, anexos, null);
	}

	// Enviar email com cópia (Cc) e sem imagens
	public static boolean enviarEmail(String emailRemetente, String[] emailsDestinoTo, String assunto,
										String texto, File[] anexos, String[] emailsDestinoCC) {
		
		// An empty image array means no inline images, and a null BCC means that header is left
		// unset.
		return enviarEmail(emailRemetente, emailsDestinoTo, assunto, texto, anexos, new String[] {}, emailsDestinoCC, null);
	}
	
	// pode tudo. Com apenas uma imagem.
	public static boolean enviarEmail(String emailRemetente, String[] emailsDestinoTo, String assunto,
										String texto, File[] anexos, String[] emailsDestinoCC, String caminhoImagem) {
		
		return enviarEmail(emailRemetente, emailsDestinoTo, assunto, texto, anexos, new String[] {caminhoImagem}, emailsDestinoCC, null);
	}
	
	// Enviar email sem endereços de resposta (Reply-To)
	public static boolean enviarEmail(String emailRemetente, String[] emailsDestinoTo, String assunto,
										String texto, File[] anexos, String[] caminhoImagem,
										String[] emailsDestinoCC, String[] emailsDestinoCCO) {
		return enviarEmail(emailRemetente, emailsDestinoTo, assunto, texto, anexos, caminhoImagem,
							emailsDestinoCC, emailsDestinoCCO, null);
	}
	
	// Enviar email com todas as opções
	public static boolean enviarEmail(String emailRemetente,
			String[] emailsDestinoTo, String assunto, String texto,
			File[] anexos, String[] caminhoImagens,
			String[] emailsDestinoCC, String[] emailsDestinoCCO,
			String[] emailsReplyTo) {
		try {
			
			//cria o autenticador de e-mail
			Authentication authentication = null;
			// Authentication is built only when both user and pass are non-null and non-empty;
			// otherwise the session gets no authenticator.
			if (user != null && pass != null && !user.isEmpty() && !pass.isEmpty())
				authentication = new Authentication(user, pass);
			
			//cria uma sessão de e-mail valida  
			Session session = null;
			// getInstance creates a new session on each call, so the current authenticator is used.
			if(authentication != null)
				session = Session.getInstance(properties, authentication);
			else
				session = Session.getInstance(properties);
			
			// The SMTP keys are written after the session exists into the session's Properties
			// object, so they are in place when the message is built and sent.
			properties = session.getProperties();
			properties.put("mail.smtp.host", host);
	        properties.put("mail.smtp.port", porta);
	        // Requires at least one To address. A null or empty array throws here, and the catch
	        // turns that into a false result.
	        properties.put("mail.to", emailsDestinoTo[0]);
	        properties.put("mail.debug", "true");
	        // The configured user also becomes mail.from; the visible From header still comes from
	        // emailRemetente.
	        if(user != null){
	        	properties.put("mail.user", user);
	        	properties.put("mail.from", user);
	        }
	        // The SSL flag turns on both direct SSL and STARTTLS, with an SSL socket factory on
	        // the same port.
	        if (sslAtivo) {
	        	properties.put("mail.smtp.ssl","true");
	        	properties.put("mail.smtp.starttls.enable", "true");
	            properties.put("mail.smtp.socketFactory.port", porta);
	            properties.put("mail.smtp.socketFactory.class",
	                    "javax.net.ssl.SSLSocketFactory");
	        }
	        // Set only when an authenticator exists, keeping unauthenticated sends free of an AUTH
	        // step.
	        if(authentication != null)
	        	properties.put("mail.smtp.auth", "true");
	        
	        MimeMessage msg = new MimeMessage(session);
	        // A malformed address makes InternetAddress throw, which aborts the send and returns
	        // false.
	        InternetAddress addressFrom = new InternetAddress(emailRemetente);
	        msg.setFrom(addressFrom);

	        InternetAddress[] addressRecipients = new InternetAddress[emailsDestinoTo.length];
	        for(int i = 0; i < emailsDestinoTo.length; i++){
	        	addressRecipients[i] = new InternetAddress(emailsDestinoTo[i]);
	        }
	        // CC, BCC and Reply-To are each optional; a null array leaves that header unset.
	        if(emailsDestinoCC != null){
		        InternetAddress[] addressRecipientsCC = new InternetAddress[emailsDestinoCC.length];
		        for(int i = 0; i < emailsDestinoCC.length; i++){
		        	addressRecipientsCC[i] = new InternetAddress(emailsDestinoCC[i]);
		        }
		        msg.setRecipients(Message.RecipientType.CC, addressRecipientsCC);
	        }
	        if(emailsDestinoCCO != null){
		        InternetAddress[] addressRecipientsCCO = new InternetAddress[emailsDestinoCCO.length];
		        for(int i = 0; i < emailsDestinoCCO.length; i++){
		        	addressRecipientsCCO[i] = new InternetAddress(emailsDestinoCCO[i]);
		        }
		        msg.setRecipients(Message.RecipientType.BCC, addressRecipientsCCO);
	        }
	        if(emailsReplyTo != null) {
	        	InternetAddress[] address = new InternetAddress[emailsReplyTo.length];
	        	for (int i = 0; i < emailsReplyTo.length; i++){
	        		address[i] = new InternetAddress(emailsReplyTo[i]);		        		
	        	}
	        	msg.setReplyTo(address);
	        }
	        msg.setRecipients(Message.RecipientType.TO, addressRecipients);
	        msg.setSubject(assunto);
	        msg.setSentDate(new Date());
	        
			//Define as partes: texto, imagens e anexos
	        MimeMultipart mimeMultiParte = new MimeMultipart("related");
			MimeBodyPart textHtml = null;
			// A null text sends an empty HTML body rather than failing.
			if(texto == null){
				texto = "";
			}
            textHtml = new MimeBodyPart();
            textHtml.setContent(texto, "text/html");
            mimeMultiParte.addBodyPart(textHtml);
            //verifica se possuí imagens 
            if(caminhoImagens != null && caminhoImagens.length > 0 ){
            	// n counts only non-empty paths, so Content-IDs stay consecutive. With paths
            	// {"a.png", null, "b.png"}, a.png gets img1 and b.png gets img2, which the HTML
            	// can reference as cid:img1 and cid:img2.
            	int n = 0;
            	for(String caminhoImagem : caminhoImagens){
            		if(caminhoImagem != null && !caminhoImagem.isEmpty()){
            			n++;
            			adicionarImagem(mimeMultiParte, caminhoImagem, "img"+n);
            		}
            	}
            }

            // Attachments are added to the same multipart object after this, so they still become
            // part of the message.
            msg.setContent(mimeMultiParte, "text/html");
			
			if(anexos != null){
				for(File anexo : anexos){
					adicionarAnexo(mimeMultiParte, anexo);
				}
			}
			Transport.send(msg);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}


	/**
	 * Reads the whole file into memory through ByteArrayDataSource and closes the stream in
	 * finally, even if reading fails. The content type comes from FileDataSource, and the file
	 * name becomes the part's file name.
	 */
	private static void adicionarAnexo(MimeMultipart mimeMultiParte, File anexo) throws MessagingException, IOException {
		// Nulls, directories and missing paths are skipped silently, so they never cause a false
		// result.
		if (anexo == null || !anexo.isFile() || !anexo.exists()){
			return;
		}
		FileDataSource fds = new FileDataSource(anexo);
		ByteArrayDataSource rawData;
		InputStream in = fds.getInputStream();
		try {
			rawData = new ByteArrayDataSource(in, fds.getContentType());
		} finally {
			in.close();
		}
		DataHandler dataHandler = new DataHandler(rawData);
		MimeBodyPart messageBodyPart = new MimeBodyPart();
		messageBodyPart.setHeader("Content-Transfer-Encoding", "base64");
		messageBodyPart.setFileName(anexo.getName());
		messageBodyPart.setDataHandler(dataHandler);
		mimeMultiParte.addBodyPart(messageBodyPart);
	}
	
	/**
	 * Unlike adicionarAnexo, this does not check that the file exists. A MessagingException here
	 * is printed and swallowed, so the send continues without that image.
	 */
	private static void adicionarImagem(MimeMultipart multipart, String path, String nomeImg) {
		if(path != null && !path.isEmpty()) {
			MimeBodyPart imgBodyPart = new MimeBodyPart();
	        File imgFile = new File(path);
			try {
				imgBodyPart.setDataHandler(new DataHandler(new FileDataSource(imgFile)));
				// MIME Content-IDs are wrapped in angle brackets; HTML references use the bare
				// name after cid:.
				imgBodyPart.setHeader("Content-ID", "<"+nomeImg+">");
		        multipart.addBodyPart(imgBodyPart);
			} catch (MessagingException e) {
				e.printStackTrace();
			}
		}
	}

	public static String getHost() {
		return host;
	}

	/**
	 * Each setter changes the shared static state directly, one field at a time, with the same
	 * effect as configuraEmail on later sends.
	 */
	public static void setHost(String host) {
		Emails.host = host;
	}

	public static String getPorta() {
		return porta;
	}

	public static void setPorta(String porta) {
		Emails.porta = porta;
	}

	public static String getUser() {
		return user;
	}

	public static void setUser(String user) {
		Emails.user = user;
	}

	public static String getPass() {
		return pass;
	}

	public static void setPass(String pass) {
		Emails.pass = pass;
	}

	public static boolean isSslAtivo() {
		return sslAtivo;
	}

	public static void setSslAtivo(boolean sslAtivo) {
		Emails.sslAtivo = sslAtivo;
	}

}
