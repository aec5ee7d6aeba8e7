package com.quadelor.jbusiness;

import com.quadelor.jbusiness.gui.components.CampoCombo;
import com.quadelor.jbusiness.gui.formFiltro.Filtro;
import com.quadelor.jbusiness.uteis.UtilString;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class VBScript2Java
{


	/**
	 * Cache entry for one translated fragment: prevI is where it starts in the text, nextI where
	 * parsing resumed after it, plus the translated text and its type.
	 */
	class Resultado implements Comparable
	{
		public int prevI;
		public int nextI;
		public String classe;
		public String res;
		public Resultado(int prevI, int nextI, String classe, String res)
		{
			this.prevI = prevI;
			this.nextI = nextI;
			this.classe = classe;
			this.res = res;
		}
		/**
		 * Orders by prevI descending, then by nextI ascending. A nextI of 0 on either side makes
		 * any two entries with the same prevI compare equal, e.g. (5,0) vs (5,12) gives 0, while
		 * (5,9) sorts before (5,12).
		 */
		public int compareTo(Object o)
		{
			if (((Resultado)o).prevI > prevI)
			{
				return 1;
			}
			else if (((Resultado)o).prevI < prevI)
			{
				return -1;
			}
			else if (((Resultado)o).nextI == 0 || nextI == 0)
			{
				return 0;
			}
			else if (((Resultado)o).nextI > nextI)
			{
				return -1;
			}
			else if (((Resultado)o).nextI < nextI)
			{
				return 1;
			}
			return 0;
		}
	}
	/**
	 * Current token, refreshed by nexTag; it is read right after each call.
	 */
	private Token tag = new Token();
	private String textoVBScript = "";
	/**
	 * Parse position in textoVBScript. Every rule that fails puts it back where it started, so the
	 * caller can try another rule from the same spot.
	 */
	private int i = 0;
	/**
	 * res and classe hold the output of the last successful conversion: Java text and its type
	 * name. Callers must copy them before the next convert call overwrites them.
	 */
	private String res = "";
	private String classe = "";
	/**
	 * Shared argument list filled by convertParametros. It is reused across calls, so it is
	 * cleared before each call is parsed.
	 */
	private Vector<Variavel> parametros;
	// resultados já traduzidos, indexados pela posição inicial no texto
	private HashMap<Integer, Resultado> cacheResults;
	private String var;
	/**
	 * Parses a function call at i. On failure i is restored and res/classe must not be trusted. On
	 * success the result is cached under its start position.
	 */
	private boolean convertFuncao()
	{
		if (inCache())
		{
			return true;
		}
		String classeFuncao;
		String nomeFuncao;
		int iSaved = i;

		if (!convertIdentificador())
		{
			i = iSaved;
			return false;
		}

		// Saved now because convertParametros below overwrites res and classe.
		nomeFuncao = res;
		classeFuncao = classe;
		parametros.clear();
		if (convertOpOpenParenteses())
		{
			if (!convertParametros())
			{
				i = iSaved;
				return false;
			}
			if (!convertOpCloseParenteses())
			{
				i = iSaved;
				// Only a missing close parenthesis is reported. Every other failure here is silent
				// so another grammar rule can try the same text.
				trataErro("Era esperado o fecha parênteses ao final da declaração de parâmetros.");
				return false;
			}

			// An array type indexed only by integer arguments is element access, not a call, so
			// this rule gives it up.
			if (ehVetor(nomeFuncao, classeFuncao))
			{
				i = iSaved;
				return false;
			}

			// The first translator that returns true wins. Order matters because some names appear
			// in both lists, and traduzFuncaoDeclarada must stay last as the fallback for
			// script-declared functions.
			if (
				 !traduzFuncaoSetFormulario(classeFuncao, nomeFuncao)
			  && !traduzFuncaoMensagemPBar(classeFuncao, nomeFuncao)
			  && !traduzFuncaoMensagemHide(classeFuncao, nomeFuncao)
			  && !traduzFuncaoMsgBox(classeFuncao, nomeFuncao)
			  && !traduzFuncaoGrdIDLista(classeFuncao, nomeFuncao)
			  && !traduzFuncaoBaseExecUsDiferente(classeFuncao, nomeFuncao)
			  && !traduzFuncaoLen(classeFuncao, nomeFuncao)
			  && !traduzFuncaoNullVazio(classeFuncao, nomeFuncao)
			  && !traduzFuncaoNullZero(classeFuncao, nomeFuncao)
			  && !traduzFuncaoExecISQL(classeFuncao, nomeFuncao)
			  && !traduzFuncaoExecRelatorioModal(classeFuncao, nomeFuncao)
			  && !traduzFuncaoSetConexao(classeFuncao, nomeFuncao)
			  && !traduzFuncaoRstFields(classeFuncao, nomeFuncao)
			  && !traduzFuncaoSetLigacao(classeFuncao, nomeFuncao)
			  && !traduzFuncaoAbs(classeFuncao, nomeFuncao)
			  && !traduzFuncaoLCase(classeFuncao, nomeFuncao)
			  && !traduzFuncaoRight(classeFuncao, nomeFuncao)
			  && !traduzFuncaoString(classeFuncao, nomeFuncao)
			  && !traduzFuncaoChoose(classeFuncao, nomeFuncao)
			  && !traduzFuncaoInStr(classeFuncao, nomeFuncao)
			  && !traduzFuncaoIDValido(classeFuncao, nomeFuncao)
			  && !traduzFuncaoLeft(classeFuncao, nomeFuncao)
			  && !traduzFuncaoRst(classeFuncao, nomeFuncao)
			  && !traduzFuncaoFormExecute(classeFuncao, nomeFuncao)
			  && !traduzFuncaoLigacoesOpen(classeFuncao, nomeFuncao)
			  && !traduzFuncaoFormAtivoName(classeFuncao, nomeFuncao)
			  && !traduzFuncaoFormAtivoSetProcessoID(classeFuncao, nomeFuncao)
			  && !traduzFuncaoEditDataHora(classeFuncao, nomeFuncao)
			  && !traduzFuncaoDBLookUp(classeFuncao, nomeFuncao)
			  && !traduzFuncaoSetTabelaDinamica(classeFuncao, nomeFuncao)
			  && !traduzFuncaoSetCampoDinamico(classeFuncao, nomeFuncao)
			  && !traduzFuncaoSetCamposAuto(classeFuncao, nomeFuncao)
			  && !traduzFuncaoPreparaTabela(classeFuncao, nomeFuncao)
			  && !traduzFuncaoDados(classeFuncao, nomeFuncao)
			  && !traduzFuncaoNullStr(classeFuncao, nomeFuncao)
			  && !traduzFuncaoNullUm(classeFuncao, nomeFuncao)
			  && !traduzFuncaoIsNull(classeFuncao, nomeFuncao)
			  && !traduzFuncaoIsEmpty(classeFuncao, nomeFuncao)
			  && !traduzFuncaoNumToVlrSql(classeFuncao, nomeFuncao)
			  && !traduzFuncaoNum2Extenso(classeFuncao, nomeFuncao)
			  && !traduzFuncaoStrToSql(classeFuncao, nomeFuncao)
			  && !traduzFuncaoResolveNomes(classeFuncao, nomeFuncao)
			  && !traduzFuncaoFormate(classeFuncao, nomeFuncao)
			  && !traduzFuncaoSpace(classeFuncao, nomeFuncao)
			  && !traduzFuncaoReplace(classeFuncao, nomeFuncao)
			  && !traduzFuncaoGetPeriodo(classeFuncao, nomeFuncao)
			  && !traduzFuncaoGetCurrentUserID(classeFuncao, nomeFuncao)
			  && !traduzFuncaoGetCurrentUser(classeFuncao, nomeFuncao)
			  && !traduzFuncaoCriaTabelaAuxiliar(classeFuncao, nomeFuncao)
			  && !traduzFuncaoStrComp(classeFuncao, nomeFuncao)
			  && !traduzFuncaoCLng(classeFuncao, nomeFuncao)
			  && !traduzFuncaoCInt(classeFuncao, nomeFuncao)
			  && !traduzFuncaoCStr(classeFuncao, nomeFuncao)
			  && !traduzFuncaoCBool(classeFuncao, nomeFuncao)
			  && !traduzFuncaoCDbl(classeFuncao, nomeFuncao)
			  && !traduzFuncaoCDate(classeFuncao, nomeFuncao)
			  && !traduzFuncaoCreateObject(classeFuncao, nomeFuncao)
			  && !traduzFuncaoObCripEncript(classeFuncao, nomeFuncao)
			  && !traduzFuncaoObCripDescript(classeFuncao, nomeFuncao)
			  && !traduzFuncaoUbound(classeFuncao, nomeFuncao)
			  && !traduzFuncaoGetPage(classeFuncao, nomeFuncao)
			  && !traduzFuncaoGetPages(classeFuncao, nomeFuncao)
			  && !traduzFuncaoGetFile(classeFuncao, nomeFuncao)
			  && !traduzFuncaoOpenAsTextStream(classeFuncao, nomeFuncao)
			  && !traduzFuncaoCreateTextFile(classeFuncao, nomeFuncao)
			  && !traduzFuncaoWriteLine(classeFuncao, nomeFuncao)
			  && !traduzFuncaoWrite(classeFuncao, nomeFuncao)
			  && !traduzFuncaoUCase(classeFuncao, nomeFuncao)
			  && !traduzFuncaoMid(classeFuncao, nomeFuncao)
			  && !traduzFuncaoRTrim(classeFuncao, nomeFuncao)
			  && !traduzFuncaoLTrim(classeFuncao, nomeFuncao)
			  && !traduzFuncaoTrim(classeFuncao, nomeFuncao)
			  && !traduzFuncaoTime(classeFuncao, nomeFuncao)
			  && !traduzSoNumero(classeFuncao, nomeFuncao)
			  && !traduzSetLocale(classeFuncao, nomeFuncao)
			  && !traduzFuncaoBloqueiaCompilacao(classeFuncao, nomeFuncao)
			  && !traduzFuncaoIsDate(classeFuncao, nomeFuncao)
			  && !traduzFuncaoGetData(classeFuncao, nomeFuncao)
			  && !traduzFuncaoDateAdd(classeFuncao, nomeFuncao)
			  && !traduzFuncaoFolderExists(classeFuncao, nomeFuncao)
			  && !traduzFuncaoDay(classeFuncao, nomeFuncao)
			  && !traduzFuncaoYear(classeFuncao, nomeFuncao)
			  && !traduzFuncaoMonth(classeFuncao, nomeFuncao)
			  && !traduzFuncaoIsNumeric(classeFuncao, nomeFuncao)
			  && !traduzFuncaoIsLong(classeFuncao, nomeFuncao)
			  && !traduzFuncaoSplit(classeFuncao, nomeFuncao)
			  && !traduzFuncaoChr(classeFuncao, nomeFuncao)
			  && !traduzFuncaoExpande(classeFuncao, nomeFuncao)
			  && !traduzFuncaoDeclarada(classeFuncao, nomeFuncao)
				)
			{
				i = iSaved;
				return false;
			}
			// Runs only for calls written with parentheses.
			convertIdentificadorPosFunc();
		}
		else
		{
			// Calls without parentheses still take arguments, as VBScript allows, and get their
			// own translator list, which also covers bare constants such as True and vbYes.
			if (!convertParametros())
			{
				i = iSaved;
				return false;
			}

			if (
				 !traduzFuncaoRstRecordCount(classeFuncao, nomeFuncao)
			  && !traduzFuncaoRstGetRows(classeFuncao, nomeFuncao)
			  && !traduzFuncaoRstFieldsCount(classeFuncao, nomeFuncao)
			  && !traduzFuncaoMsgBox(classeFuncao, nomeFuncao)
			  && !traduzFuncaoMensagemHide(classeFuncao, nomeFuncao)
			  && !traduzFuncaoObCripRetornaDescript(classeFuncao, nomeFuncao)
			  && !traduzFuncaoObCripRetornaCript(classeFuncao, nomeFuncao)
			  && !traduzFuncaoRstEof(classeFuncao, nomeFuncao)
			  && !traduzFuncaoRstState(classeFuncao, nomeFuncao)
			  && !traduzFuncaoAppendChunk(classeFuncao, nomeFuncao)
			  && !traduzFuncaoRstUpdate(classeFuncao, nomeFuncao)
			  && !traduzFuncaoConn(classeFuncao, nomeFuncao)
			  && !traduzFuncaoConnection(classeFuncao, nomeFuncao)
			  && !traduzFuncaoTrue(classeFuncao, nomeFuncao)
			  && !traduzFuncaoTime(classeFuncao, nomeFuncao)
			  && !traduzFuncaoFalse(classeFuncao, nomeFuncao)
			  && !traduzFuncaoVBExclamation(classeFuncao, nomeFuncao)
			  && !traduzFuncaoVBInformation(classeFuncao, nomeFuncao)
			  && !traduzFuncaoVBCritical(classeFuncao, nomeFuncao)
			  && !traduzFuncaoVBOkOnly(classeFuncao, nomeFuncao)
			  && !traduzFuncaoVBYes(classeFuncao, nomeFuncao)
			  && !traduzFuncaoVBDefaultButton1(classeFuncao, nomeFuncao)
			  && !traduzFuncaoVBDefaultButton2(classeFuncao, nomeFuncao)
			  && !traduzFuncaoVBNo(classeFuncao, nomeFuncao)
			  && !traduzFuncaoVBYesNo(classeFuncao, nomeFuncao)
			  && !traduzFuncaoVBQuestion(classeFuncao, nomeFuncao)
			  && !traduzFuncaoVBCancel(classeFuncao, nomeFuncao)
			  && !traduzFuncaoVBOkCancel(classeFuncao, nomeFuncao)
			  && !traduzFuncaoNull(classeFuncao, nomeFuncao)
			  && !traduzFuncaoNum2Extenso(classeFuncao, nomeFuncao)
			  && !traduzFuncaoConnectionState(classeFuncao, nomeFuncao)
			  && !traduzFuncaoFormExecute(classeFuncao, nomeFuncao)
			  && !traduzFuncaoLigacoesOpen(classeFuncao, nomeFuncao)
			  && !traduzFuncaoExecRelatorioModal(classeFuncao, nomeFuncao)
			  && !traduzFuncaoFormAtivoName(classeFuncao, nomeFuncao)
			  && !traduzFuncaoFormAtivoSetProcessoID(classeFuncao, nomeFuncao)
			  && !traduzFuncaoFormAtivoShow(classeFuncao, nomeFuncao)
			  && !traduzFuncaoFormSetFocus(classeFuncao, nomeFuncao)
			  && !traduzFuncaoGetFormAtivo(classeFuncao, nomeFuncao)
			  && !traduzFuncaoCommonDialog(classeFuncao, nomeFuncao)
			  && !traduzFuncaoCDSaveBox(classeFuncao, nomeFuncao)
			  && !traduzFuncaoFormsFiltrosCpoFiltro(classeFuncao, nomeFuncao)
			  && !traduzFuncaoDate(classeFuncao, nomeFuncao)
			  && !traduzFuncaoDados(classeFuncao, nomeFuncao)
			  && !traduzFuncaoGetPage(classeFuncao, nomeFuncao)
			  && !traduzFuncaoGetPages(classeFuncao, nomeFuncao)
			  && !traduzFuncaoGetCurrentUserID(classeFuncao, nomeFuncao)
			  && !traduzFuncaoGetCurrentUser(classeFuncao, nomeFuncao)
			  && !traduzFuncaoFileSize(classeFuncao, nomeFuncao)
			  && !traduzFuncaoFileName(classeFuncao, nomeFuncao)
			  && !traduzFuncaoFileClose(classeFuncao, nomeFuncao)
			  && !traduzFuncaoAtEndOfStream(classeFuncao, nomeFuncao)
			  && !traduzFuncaoReadLine(classeFuncao, nomeFuncao)
			  && !traduzFuncaoAbsolutePosition(classeFuncao, nomeFuncao)
			  && !traduzFuncaoCreateTextFile(classeFuncao, nomeFuncao)
			  && !traduzFuncaoWrite(classeFuncao, nomeFuncao)
			  && !traduzFuncaoStrToSql(classeFuncao, nomeFuncao)
			  && !traduzFuncaoSetTabelaDinamica(classeFuncao, nomeFuncao)
			  && !traduzFuncaoSetCampoDinamico(classeFuncao, nomeFuncao)
			  && !traduzFuncaoSetCamposAuto(classeFuncao, nomeFuncao)
			  && !traduzFuncaoFormChartExecute(classeFuncao, nomeFuncao)
			  && !traduzFuncaoResolveNomes(classeFuncao, nomeFuncao)
			  && !traduzFuncaoGetECFID(classeFuncao, nomeFuncao)
			  && !traduzFuncaoDeclarada(classeFuncao, nomeFuncao)
				)
			{
				i = iSaved;
				return false;
			}
		}
		Resultado rslt = new Resultado(iSaved, i, classe, res);
		// Keyed by start position, so inCache can reuse this translation when the same text is
		// parsed again.
		cacheResults.put(iSaved, rslt);
		return true;
	}

	/**
	 * Verifica se <code>nome</code> é um vetor acessado por índices inteiros.
	 * @param nome
	 * @param tipo
	 * @return Indicador se é vetor.
	 */
	private boolean ehVetor(String nome, String tipo)
	{
		if (
				!tipo.contains("[]"))
		{
			return false;
		}

		Iterator itPars = parametros.iterator();
		Variavel var;
		while (itPars.hasNext())
		{
			var = (Variavel)itPars.next();
			// An empty argument list passes this loop, so a bare array name with "()" is treated
			// as a vector too.
			if (var.classe.compareToIgnoreCase(Integer.class.getName()) != 0)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Verifica se o parâmetro está de acordo com o tipo passado.
	 * Se o tipo do parâmetro não for conhecido, ele passa a ter
	 * o tipo passado.
	 * @param par
	 * @param tipo
	 * @param nomeFuncao
	 * @param avisarErro
	 * @param numParametro
	 * @return Indicador de parâmetro correto.
	 */
	private boolean confereParametro(Variavel par, String tipo, String nomeFuncao, boolean avisarErro, int numParametro)
	{
		// An untyped argument adopts the expected type, and so does the variable it names, so
		// later uses see the inferred type. A null tipo accepts anything.
		if ( (par.classe == "null" || par.classe == null) && tipo != null)
		{
			par.classe = tipo;
			Variavel var = getVariavel(par.nome);
			if (var != null)
			{
				var.classe = tipo;
			}
		}
		else if (par.classe != "null" && par.classe != null && tipo != null)
		{
			if (!tipo.equals(par.classe))
			{
				// With avisarErro false a mismatch only returns false, letting callers probe
				// alternatives without reporting.
				if (avisarErro)
				{
					trataErro(new StringBuilder("O método '")
						.append(nomeFuncao).append("' exige o tipo '")
						.append(tipo).append("' para o parâmetro ")
						.append(numParametro).append(" mas a expressão é do tipo '")
						.append(par.classe).append("'.").toString());
				}
				return false;
			}
		}
		return true;
	}

	private boolean traduzFuncaoDeclarada(String classeFuncao, String nomeFuncao)
	{
		if (inCache())
		{
			return true;
		}

		Variavel var = getVariavel(nomeFuncao);
		if (var == null || var.classe == null)
		{
			// Unknown names, and methods whose type is still unknown, are searched for in the
			// script text. Only text from the call onward is scanned.
			if (var == null || var.isMetodo())
			{
				int iSaved = i;
				// Procura no script a declaração da função chamada:
				Vector<Variavel> auxParametros = (Vector)parametros.clone();
				while (i < textoVBScript.length())
				{
					int j = i;
					convertRwPrivate();
					convertRwPublic();
					// Taken after any Private/Public, so the rewind below lands on the Function
					// keyword itself.
					j = i;
					if (convertRwFunction())
					{
						convertIdentificador();
						String identificador = this.res;
						if (identificador.compareToIgnoreCase(classeFuncao) == 0)
						{
							i = j;
							if (convertDeclareFunction())
							{
								String textoParametros = "";
								Iterator<Variavel> iter = auxParametros.listIterator();

								while (iter.hasNext())
								{
									textoParametros += iter.next().nome;
									if (iter.hasNext())
									{
										textoParametros += ", ";
									}
								}
								this.res = new StringBuilder(String.valueOf(identificador)).append("(")
									.append(textoParametros).append(")").toString();

								var = getVariavel(identificador);
								// The scan is lookahead only. Parsing resumes right after the
								// call.
								i = iSaved;
								this.classe = var.classe;
								return true;
							}
							else
							{
								trataErro("Esperado uma declaração de função");
								// A malformed declaration stops the search, and the call is not
								// translated.
								break;
							}
						}
						else
						{
							nexTag();
						}
					}
					else
					{
						nexTag();
					}
				}
				i = iSaved;
			}
			return false;
		}

		// A known name that is not a method is a variable, not a call.
		if (!var.isMetodo())
		{
			return false;
		}

		String textoParametros = "";
		Iterator<Variavel> iter = parametros.listIterator();
		while (iter.hasNext())
		{
			textoParametros += iter.next().nome;
			if (iter.hasNext())
			{
				textoParametros += ", ";
			}
		}
		this.res = new StringBuilder(String.valueOf(nomeFuncao)).append("(")
			.append(textoParametros).append(")").toString();
		classe = var.classe;
		return true;
	}

	/**
	 * Traduz a chamada de uma procedure (sub) declarada no script.
	 *
	 * @param classeProcedure
	 * @param nomeProcedure
	 * @return Indicador de procedure traduzida.
	 */
	private boolean traduzProcedureDeclarada(String classeProcedure, String nomeProcedure)
	{
		if (inCache())
		{
			return true;
		}

		// Token scan up to "exit" for a Sub with this name. i is restored on both outcomes, so the
		// search consumes nothing.
		int iSaved = i;
		nexTag();
		while (!tag.is("exit"))
		{
			if (tag.is("rw", "sub"))
			{
				int j = i;
				nexTag();
				if (tag.is("id", classeProcedure))
				{
					i = iSaved;
					// res is used as scratch for the argument list before it is wrapped in the
					// call text.
					res = "";
					for (Variavel var : parametros)
					{
						res += var.nome + ", ";
					}
					if (this.res.length() > 0)
					{
						this.res = UtilString.left(this.res, -2);
					}
					res = new StringBuilder(String.valueOf(classeProcedure)).append("(")
						.append(this.res).append(")").toString();
					classe = null; // uma procedure não tem tipo

					return true;
				}
				else
				{
					// Rewind so the token after "sub" is examined again by the loop.
					i = j;
				}
			}
			nexTag();
		}

		i = iSaved;
		return false;
	}
	/**
	 * Converte funções oriundas de Filtro.
	 * @param classeFuncao
	 * @param nomeFuncao
	 * @return Indicador de função traduzida.
	 */
	private boolean traduzFuncaoFormsFiltrosCpoFiltro(String classeFuncao, String nomeFuncao)
	{
		if (classeFuncao == null)
		{
			return false;
		}
		// Class names are compared ignoring case. A matching field named Filtro1 becomes
		// "Filtro1.getCondicao()" of type String.
		if (classeFuncao.compareToIgnoreCase(Filtro.class.getName() + ".CpoFiltro.Text") == 0
			|| classeFuncao.compareToIgnoreCase(Filtro.class.getName() + ".CpoFiltro") == 0
			|| classeFuncao.compareToIgnoreCase(CampoCombo.class.getName() + "<<:Usuario:>>" + ".CpoFiltro") == 0)
		{
			res = nomeFuncao + ".getCondicao()";
			classe = String.class.getName();
			return true;
		}
		return false;
	}
}
