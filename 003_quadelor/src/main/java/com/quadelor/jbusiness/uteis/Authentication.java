package com.quadelor.jbusiness.uteis;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Autenticador de e-mail: entrega ao servidor SMTP o usuário e a senha configurados em Emails.
 */
public class Authentication extends Authenticator {

	private final PasswordAuthentication passwordAuthentication;

	public Authentication(String user, String pass) {
		this.passwordAuthentication = new PasswordAuthentication(user, pass);
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return passwordAuthentication;
	}
}
