package com.quadelor.jbusiness;

/**
 * Converts VBScript source, read one token at a time, into Java expression text. res holds the
 * text converted last, classe the class name of that text, and i the read position. Each convert
 * method saves i and restores it on failure, so a failed attempt consumes no tokens.
 */
public class VBScript2Java {
	private Token tag = new Token();
	private int i = 0;

	private String res = "";
	// Indica a classe da expressão convertida em res.
	private String classe = "";

	private boolean convertExpressaoComparacao() {
		// This is the rollback point for the whole comparison; every failure path returns here.
		int iSaved = i;

		if (convertParenteses() == false && convertExpressaoAritimetica(true) == false
				&& convertExpressaoString() == false && convertFuncao() == false && convertVariavel() == false) {
			i = iSaved;
			return false;
		} else {

			// The first operand is copied here because every later conversion overwrites res and
			// classe. These are StringBuffers so that corrigeRst can rewrite them in place.
			StringBuffer res1 = new StringBuffer(res);
			StringBuffer classeOp1 = new StringBuffer();
			// classe is null after a modifier or an identifier, and then classeOp1 stays empty.
			if (classe != null) {
				classeOp1 = new StringBuffer(classe);
			}
			Token tag1 = tag;
			// Se o primeiro operando não tem classe conhecida, olha a expressão após o
			// operador para descobri-la; depois volta à posição anterior.
			int iSaved3 = i;
			// This looks past the operator to learn the class of the right side when the left
			// side's class is unknown. Tag and position are restored afterwards, so nothing is
			// consumed.
			nexTag();
			if (tag.tipo.compareTo("op") == 0) {
                convertExpressao();
				if (classe != null) {
					if (classeOp1 != null) {
						if (classeOp1.length() == 0) {
							classeOp1.append(classe);
						}
					}
				}
			}

			tag = tag1;
			i = iSaved3;

			String op = "";

			if (convertOpEqual()) {
				// This may turn an Old.getString operand into getInteger or getBoolean, which
				// changes which branch below applies.
				corrigeRst(res1, classeOp1);
				if (classeOp1 == null) {
					i = iSaved;
					trataErro("A variável '" + res1 + "' não " + "foi inicializada antes de ser usada nesse comando.");
					return false;
				} else if (classeOp1.toString().compareTo(String.class.getName()) == 0) {
					if (convertExpressaoString() == false) {
						if (classe == null || classe.compareTo(Integer.class.getName()) != 0) {
							trataErro("Expressão '" + res1 + "' do tipo 'String' está sendo comparada"
									+ " com uma expressão do tipo '" + getClasseExpressaoSeguinte() + "'.");
							i = iSaved;
							return false;
						}
						// está comparando uma string com um inteiro.
						if (tag.tipo.compareTo("num") == 0) {
							// A numeric right side goes through Old.valueOf, so both sides are
							// compared as strings ignoring case.
							res = res1 + ".compareToIgnoreCase(Old.valueOf" + res + ")==0";
						}
						else if (tag.tipo.compareTo("id") == 0) {
							res = res1 + ".compareToIgnoreCase(" + res + ".toString())==0";
						}
						else {
							trataErro("tipo não tratado pelo conversor ao comparar String com um Integer");
							i = iSaved;
							return false;
						}
						// This advances past the right operand, since the failed string conversion
						// restored the position.
						nexTag();
					}
					else if (classe != null && classeOp1.toString().compareTo(Integer.class.getName()) == 0) {
						if (res.length() == 0) {
							res = res1 + " == null";
						} else {
							res = res1 + " == " + res;
						}
					} 
					else {
						res = res1 + ".compareToIgnoreCase(" + res + ")==0";
					}
				} else if (classeOp1.toString().compareTo(Integer.class.getName()) == 0) {
					if (convertExpressaoAritimetica(true) == true) {
						if (classe.compareTo(String.class.getName()) == 0) {
							// caso seja comparado uma string com um inteiro
							if (res.compareToIgnoreCase(res1.toString()) == 0) {
								res = "true";
							} else {
								res = res1 + ".compareTo(" 
										+ res + ")==0";
							}
						} else if (classe.compareTo(Integer.class.getName()) == 0) {
							res = res1 + "==" + res;
						}

					} else if (convertExpressaoBooleana() == true) {
						res = "Old.CBool(" + res1 + ").compareTo(" + res + ")==0";
					} else {
						// O primeiro operando é Integer, mas a expressão seguinte pode ser
						// uma String; nesse caso tenta converter a comparação.
                        String expSeguinte = getClasseExpressaoSeguinte();
						// A following string token is left for the next conversion; any other
						// token is skipped here.
						int iSaved2 = i;
						nexTag();
						if (tag.is("str")) {
							i = iSaved2;
						}
						if(convertStringToInt(res1.toString()) == false)
						{
							if (classe.compareTo(String.class.getName()) == 0) {
								// caso seja comparado uma string com um inteiro
								if (res.compareToIgnoreCase(res1.toString()) == 0) {
									res = "true";
								} else {
									res = res1 + ".compareTo(" 
											+ res + ")==0";
								}
							}//Esta sendo comparado um tipo Integer com outro tipo Integer 
							else if (classe.compareTo(Integer.class.getName()) == 0) {
								res = res1 + ".compareTo(" 
										+ "new Integer(" + res + "))==0";
							}
							else {
								trataErro("Expressão '" + res1 + "' do tipo 'Integer' está sendo comparada"
										+ " com uma expressão do tipo '"+ expSeguinte +"'.");
								i = iSaved;//iSaved:ponto de ida
								return false;
							}
							nexTag();
						}
					}
				} else if (classeOp1.toString().compareTo(Float.class.getName()) == 0) {
					if (convertExpressaoAritimetica(true) == true) {
						if (classe.compareTo(Float.class.getName()) == 0) {
							res = res1 + ".compareTo(" 
									+ res + ")==0";
						}//caso a expressao seja inteira, compara os valores float.
						else if (classe.compareTo(Integer.class.getName()) == 0) {
								// The integer text is read as a float, e.g. res "3" gives
								// Float.valueOf("3").floatValue().
								res = res1 +".floatValue() == Float.valueOf(\"" + res + "\").floatValue()";
						}
					} else {
						trataErro("Expressão '" + res1 + "' do tipo 'Integer' está sendo comparada"
								+ " com uma expressão do tipo '" + getClasseExpressaoSeguinte() + "'.");
						i = iSaved;//iSaved:ponto de ida
						return false;
					}
				} else if (classeOp1.toString().compareTo(Boolean.class.getName()) == 0) {
					if (convertExpressaoBooleana() == true) {
						if (classe.compareTo(Boolean.class.getName()) == 0) {
							res = res1 + ".compareTo(" 
									+ res + ")==0";
						}
					} else {
						trataErro("Expressão '" + res1 + "' do tipo 'Boolean' está sendo comparada"
								+ " com uma expressão do tipo '" + getClasseExpressaoSeguinte() + "'.");
						i = iSaved;//iSaved:ponto de ida
						return false;
					}
				} else if (classeOp1.toString().compareTo(Long.class.getName()) == 0) {
					if (classe.compareTo(Integer.class.getName()) == 0) {
						res = res1 + ".intValue() == " + res;
						nexTag();
					} else {
						trataErro("Comparação entre tipos não tratada pelo conversor.");
					}
				} else if (classeOp1.toString().compareTo(Object.class.getName()) == 0) {
					if (classe.compareTo(String.class.getName()) == 0) {
						res = res1 + ".toString().compareTo(" + res + ")==0";
						nexTag();
					} else {
						trataErro("Comparação entre tipos não tratada pelo conversor.");
					}
				} else {
					trataErro("Comparação entre tipos não tratada pelo conversor.");
				}
			} else if (convertOpGreatherThan() == true || convertOpGreatherThanOrEqual() == true
					|| convertOpLowerThan() == true || convertOpLowerThanOrEqual() == true) {
				// The operator text is taken now, before later nexTag calls replace tag.
				op = tag.texto;

				corrigeRst(res1, classeOp1);
				if (classeOp1 == null) {
					i = iSaved;
					trataErro("A variável '" + res1 + "' não foi inicializada antes de ser usada nesse comando.");
					return false;
				} else if (classeOp1.toString().compareTo(String.class.getName()) == 0) {
					if (convertExpressaoString() == false) {
						if (classe == null || classe.compareTo(Integer.class.getName()) != 0) {
							trataErro("Expressão '" + res1 + "' do tipo 'String' está sendo comparada"
									+ " com uma expressão do tipo '" + getClasseExpressaoSeguinte() + "'.");
							i = iSaved;
							return false;
						}
						if (tag.tipo.compareTo("num") == 0) {
							res = res1 + ".compareToIgnoreCase(Old.valueOf" + res + ")==0";
						}
						else if (tag.tipo.compareTo("id") == 0) {
							res = res1 + ".compareToIgnoreCase(" + res + ".toString())==0";
						}
						else {
							trataErro("tipo não tratado pelo conversor ao comparar String com um Integer");
							i = iSaved;
							return false;
						}
						nexTag();
					} else {
						res = res1 + ".compareToIgnoreCase("
								+ res + ")==0";
					}
				} else if (classeOp1.toString().compareTo(Integer.class.getName()) == 0) {
						if (convertExpressaoAritimetica(true)== true) {
							if (classe.compareTo(Integer.class.getName()) == 0) {
								// The compareTo result is tested against zero with the same
								// operator, e.g. a > 5 becomes a.compareTo(new Integer(5))>0.
								res = res1 + ".compareTo(new Integer(" 
										+ res + "))"+op+"0";
							}
						} else {
							trataErro("Expressão '" + res1 + "' do tipo 'Integer' está sendo comparada"
									+ " com uma expressão do tipo '" + getClasseExpressaoSeguinte() + "'.");
							i = iSaved;//iSaved:ponto de ida
							return false;
						}
				} else {
					if (classeOp1.toString().compareTo(Long.class.getName()) == 0
							&& classe.compareTo(Integer.class.getName()) == 0) {
						// A Long operand is compared with an Integer through intValue.
						res = res1 + ".intValue() " + op + " " + res;
					}
					// Only a numeric token is consumed here; any other token is left in place.
					int iSave = i;
					nexTag();
					if (tag.is("num") == false) {
						i = iSave;
					}
				}
			} else if (convertOpNotEqual() == true) {
				corrigeRst(res1, classeOp1);
				if (classeOp1 == null) {
					i = iSaved;
					trataErro("A variável '" + res1 +
							"' não foi inicializada antes de ser usada nesse comando.");
					return false;
				} else if (classeOp1.toString().compareTo(String.class.getName()) == 0) {
					if (convertExpressaoString() == false) {
						String temp = getClasseExpressaoSeguinte();
						if (temp != null) {
							if (classe != null && classeOp1.toString().compareTo(Integer.class.getName()) == 0) {
								if (res.length() == 0) {
									res = res1 + " != null";
								} else {
									res = res1 + " != " + res;
								}
							}
							else {
								res = res1 + ".compareToIgnoreCase(" + res + ")!=0";
							}
							int iSave = i;
							nexTag();
							if (tag.is("num") == false) {
								i = iSave;
							}
						} else {
							convertIdentificador();
							classe = classeOp1.toString();
						}
					} else if (classe != null && classeOp1.toString().compareTo(Integer.class.getName()) == 0) {
						if (res.length() == 0) {
							res = res1 + " != null";
						} else {
							res = res1 + " != " + res;
						}
					} 
					else {
						res = res1 + ".compareToIgnoreCase(" + res + ")!=0";
					}
				} else if (classeOp1.toString().compareTo(Integer.class.getName()) == 0) {
						if (convertExpressaoAritimetica(true)== true) {
							if (classe.compareTo(Integer.class.getName()) == 0) {
								res = res1 + ".compareTo(" 
										+ res + ")!=0";
							} else if (classe.compareTo(Integer.class.getName()) == 0) {
								res = res1 + ".compareTo(new Integer(" 
										+ res + "))!=0";
							}
						} else {
							//se for comparar inteiro com string
							//o conversor converte inteiros para string
							if (classeOp1.toString().compareTo(Integer.class.getName()) == 0) {
								// An empty string literal on the right is treated as a null test.
								if(res.equals("\"\""))
									res = res1 + " == null";
								else
									res = res1 + " != " + res;
								nexTag();
							}else {
								trataErro("Expressão '" + res1 + 
										"' do tipo 'Integer' está sendo comparada com uma expressão do tipo '"
									+ getClasseExpressaoSeguinte() + "'.");
								i = iSaved;//iSaved:ponto de ida
								return false;
							}
						}
				} else if (classeOp1.toString().compareTo(Float.class.getName()) == 0) {
						if (convertExpressaoAritimetica(true)== true) {
							if (classe.compareTo(Integer.class.getName()) == 0) {
								res = res1 + ".compareTo(new Integer(" 
										+ res + "))!=0";
							} else if (classe.compareTo(Float.class.getName()) == 0) {
								res = res1 + ".compareTo(" 
										+ res + ")!=0";
							}
						} else {
							trataErro("Expressão '" + res1 + 
									"' do tipo 'Float' está sendo comparada com uma expressão do tipo '"
									+ getClasseExpressaoSeguinte() + "'.");
							i = iSaved;//iSaved:ponto de ida
							return false;
						}
				} else if (classeOp1.toString().compareTo(Integer.class.getName()) == 0) {
						if (convertExpressaoAritimetica(true) == true) {
							if (classe.compareTo(Integer.class.getName()) == 0) {
								res = res1 + "!=" + res + ".intValue()";
							} else if (classe.compareTo(Integer.class.getName()) == 0) {
								res = res1 + "!=" + res;
							}
						} else {
							trataErro("Expressão '" + res1 + 
									"' do tipo 'Integer' está sendo comparada com uma expressão do tipo '"
								+ getClasseExpressaoSeguinte() + "'.");
							i = iSaved;//iSaved:ponto de ida
							return false;
						}
					
				} else if (classeOp1.toString().compareTo(Long.class.getName()) == 0) {
					if (classe.compareTo(Integer.class.getName()) == 0) {
						res = res1 + ".compareTo(new Integer(" 
								+ res + "))!=0";
					} else if (classe.compareTo(Long.class.getName()) == 0) {
						res = res1 + ".compareTo(" 
								+ res + ")!=0";
					} else if (classe.compareTo(String.class.getName()) == 0) {
						res = res1 + ".compareTo(Long.valueOf(" + res + "))!=0";
					}
					nexTag();
				} else if (classeOp1 == null || classeOp1.length() == 0) {

					if(convertExpressaoAritimetica(true)){
						res = res1 + "!=" + res;
					}
					else if (classe.compareTo(String.class.getName()) == 0) {
						convertConstanteString();
						// A length of 2 means res is only the two quotes of an empty literal.
						if(res.length() == 2){
							res = res1 + "!=null";
						}
					} 
				} 
				else {
					// The literal "NULL", in any case, becomes a null test.
					if (res.compareToIgnoreCase("\"NULL\"") == 0) {
						res = res1 + "!=null";
					} else {

						res = res1 + ".toString().compareToIgnoreCase(" 
								+ res + ".toString())!=0";
					}
					nexTag();
				}
			} else {
				i = iSaved;
				return false;
			}
			// Every successful comparison yields a Boolean expression.
			classe = Boolean.class.getName();
		}
		return true;
	}

	// Troca Old.getString por Old.SQLFuncoes.getInteger ou Old.SQLFuncoes.getBoolean
	// conforme a classe da expressão seguinte.
	private boolean corrigeRst(StringBuffer res1, StringBuffer classe1) {
		int iSaved = i;
		if (res1.toString().matches("Old.getString.+")) {
			if (convertExpressao()) {
				if (classe.compareToIgnoreCase(Integer.class.getName()) == 0) {
					res1.replace(0, 13, "Old.SQLFuncoes.getInteger");
					classe1.setLength(0);
					classe1.append(Integer.class.getName());
					i = iSaved;
					return true;
				} else if (classe.compareToIgnoreCase(Boolean.class.getName()) == 0) {
					res1.replace(0, 13, "Old.SQLFuncoes.getBoolean");
					classe1.setLength(0);
					classe1.append(Boolean.class.getName());
					i = iSaved;
					return true;
				}
			} else {
				trataErro("Expressão '" + res1 + "' do tipo 'String' está sendo comparada"
						+ " com uma expressão do tipo '" + getClasseExpressaoSeguinte() + "'.");
				i = iSaved;//iSaved:ponto de ida
				return false;
			}
		}
		i = iSaved;
		return false;
	}

	private boolean convertOpEqual() {
		int iSaved = i;
		nexTag();
		if (tag.is("op", "=") == false) {
			i = iSaved;
			return false;
		}
		return true;
	}

	private boolean convertOpNotEqual() {
		int iSaved = i;
		nexTag();
		if (tag.is("op", "<>") == false) {
			i = iSaved;
			return false;
		}
		return true;
	}

	private boolean convertOpGreatherThanOrEqual() {
		int iSaved = i;
		nexTag();
		if (tag.is("op", ">=") == false) {
			i = iSaved;
			return false;
		}
		return true;
	}

	private boolean convertOpLowerThanOrEqual() {
		int iSaved = i;
		nexTag();
		if (tag.is("op", "<=") == false) {
			i = iSaved;
			return false;
		}
		return true;
	}

	private boolean convertOpGreatherThan() {
		int iSaved = i;
		nexTag();
		if (tag.is("op", ">") == false) {
			i = iSaved;
			return false;
		}
		return true;
	}

	private boolean convertOpLowerThan() {
		int iSaved = i;
		nexTag();
		if (tag.is("op", "<") == false) {
			i = iSaved;
			return false;
		}
		return true;
	}

	private boolean convertRwAnd() {
		int iSaved = i;
		nexTag();
		if (tag.is("rw", "and") == false) {
			i = iSaved;
			return false;
		}
		return true;
	}

	private boolean convertRwOr() {
		int iSaved = i;
		nexTag();
		if (tag.is("rw", "or") == false) {
			i = iSaved;
			return false;
		}
		return true;
	}

	/**
	 * The first conversion that succeeds wins, so this order decides which kind of expression, and
	 * which classe, an ambiguous input gets.
	 */
	public boolean convertExpressao() {
		int iSaved = i;

		// Tenta cada tipo de expressão nesta ordem.
		if (convertParenteses() == false && convertExpressaoString() == false
				&& convertExpressaoAritimetica(true) == false && convertHexadecimal() == false
				&& convertExpressaoBooleana() == false && convertRetorno() == false && convertFuncao() == false
				&& convertVariavel() == false) {
			i = iSaved;
			return false;
		}
		return true;
	}

	/**
	 * The opening parenthesis and the boolean expression may fail silently. A missing closing
	 * parenthesis is reported as an error.
	 */
	private boolean convertParentesesExpressaoBooleana() {
		int iSaved = i;

		if (convertOpOpenParenteses() == false) {
			i = iSaved;
			return false;
		}

		if (convertExpressaoBooleana() == false) {
			i = iSaved;
			return false;
		}

		if (convertOpCloseParenteses() == false) {
			i = iSaved;
			trataErro("Esperado um fechamento de parenteses");
			return false;
		}

		res = "(" + res + ")";
		return true;
	}

	private boolean isRelatorio = false;

	/**
	 * Starts converting at position i in the given text and returns the Java text, or null if no
	 * expression matches.
	 */
	public String convertExpressaoRelatorio(String converter, int i, int relatorio_id) {
		isRelatorio = true;
		setExpr(converter, relatorio_id);
		this.i = i;
		if (convertExpressao())
			return res;
		else
			return null;
	}

	private boolean convertParenteses() {
		int iSaved = i;

		if (convertOpOpenParenteses() == false) {
			i = iSaved;
			return false;
		}

		if (convertExpressao() == false) {
			i = iSaved;
			return false;
		}

		if (convertOpCloseParenteses() == false) {
			i = iSaved;
			trataErro("Esperado um fechamento de parenteses");
			return false;
		}

		// An arithmetic continuation after the closing parenthesis is optional; if there is none,
		// the position is restored.
		int jSaved = i;
		if (convertExpressaoAritimetica(false) == false) {
			i = jSaved;
		}

		res = "(" + res + ")";

		// A following & is joined with + to the expression on its right. If there is no &, res
		// keeps the parenthesised text.
		convertConcatencaoGenerica();
		return true;

	}

	private boolean convertConcatencaoGenerica() {
		int iSaved = i;

		nexTag();
		if (tag.is("op", "&")) {// trata concatencao
			String res1 = res + " + ";
			convertExpressao();
			res = res1 + res;
		} else {
			i = iSaved;
			return false;
		}
		return true;
	}

	private boolean convertDeclare() {
		int iSaved = i;

		// modificador de funcao (private, public)
		convertRwPrivate();
		convertRwPublic();

		if (convertDeclareSub() == false && convertDeclareFunction() == false) {
			i = iSaved;
			return false;
		} else {
			return true;
		}
	}

	private boolean convertRwPrivate() {
		int iSaved = i;
		nexTag();
		if (tag.is("rw", "private") == false) {
			i = iSaved;
			return false;
		} else {
			// A modifier has no value class, so classe is cleared.
			res = "private";
			classe = null;
			return true;
		}
	}

	private boolean convertRwPublic() {
		int iSaved = i;
		nexTag();
		if (tag.is("rw", "public") == false) {
			i = iSaved;
			return false;
		} else {
			res = "public";
			classe = null;
			return true;
		}
	}

	private boolean convertRwNot() {
		int iSaved = i;
		nexTag();
		if (tag.is("rw", "not") == false) {
			i = iSaved;
			return false;
		} else {
			res = "!";
			// The result of not is always Boolean.
			classe = Boolean.class.getName();
			return true;
		}
	}

	class Token {
		public String tipo = "";
		public String texto = "";
		public int i = 0;

		public Token() {
		}

		/**
		 * This checks only the token type.
		 */
		public boolean is(String tipo) {
			return this.is(tipo, null);
		}

		/**
		 * A null argument skips that field's check. Both type and text are compared ignoring case,
		 * so is("rw", "and") also matches "AND".
		 */
		public boolean is(String tipo, String texto) {

			if ((tipo != null && this.tipo.compareToIgnoreCase(tipo) != 0)
					|| texto != null && this.texto.compareToIgnoreCase(texto) != 0) {
				return false;

			} else {
				return true;
			}
		}

		@Override
		public String toString() {
			StringBuffer str = new StringBuffer();
			str.append("  tipo: " + tipo + "\n");
			str.append("  texto: " + texto + "\n");
			return str.toString();
		}
	}

}
