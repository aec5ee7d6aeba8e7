/*
 * Wraps the generated token source in a cursor that can move forward and caches each token it
 * pulls in the previous token's next link, so later walks through the same tokens reuse that
 * chain.
 */
package com.quadelor.parsers.mssql;

public class TokenManager {

	private ParserTokenManager parserTokenManager;
	/**
	 * Cursor that both public reads move forward; null until the first read.
	 */
	private Token curToken;

	public TokenManager(ParserTokenManager parserTokenManager) {
		this.parserTokenManager = parserTokenManager;
	}

	public Token getNextToken() {
		this.curToken = this.getNextToken(this.curToken);
		return this.curToken;
	}

	/**
	 * With no current token, a new token is pulled but not linked to anything. Otherwise the
	 * cached next token is used, or a new one is fetched and stored in t.next.
	 */
	private Token getNextToken(Token t) {
		if (t == null) {
			return this.parserTokenManager.getNextToken();
		}
		if (t.next != null) {
			t = t.next;
		} else {
			t = t.next = this.parserTokenManager.getNextToken();;
		}
		return t;
	}

	/**
	 * Moves the cursor forward index times and keeps the result; index 0 returns the current token
	 * unchanged.
	 */
	public Token getToken(int index) {
		this.curToken = this.getToken(this.curToken, index);
		return this.curToken;
	}

	private Token getToken(Token t, int index) {
		for (int i = 0; i < index; i++) {
			if (t == null) {
				// A null start costs one step to fetch the first token, so from null, index 2
				// gives the second token pulled.
				t = this.parserTokenManager.getNextToken();
				continue;
			}
			if (t.next != null) {
				t = t.next;
			} else {
				t = t.next = this.parserTokenManager.getNextToken();;
			}
		}
		return t;
	}

	public void setCurToken(Token token) {
		this.curToken = token;
	}

	public Token getCurToken() {
		return curToken;
	}
}
