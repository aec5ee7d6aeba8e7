/*
 * Static helpers for a Swing and SQL Server desktop application, falling into three groups. The
 * dialog helpers place an edit panel, combo or form inside a JOptionPane, show it, and read back
 * the button pressed and the panel's value. Each reads the result only after setVisible(true)
 * returns, so it depends on the dialog blocking until it is closed. The conversion helpers turn
 * objects, strings and dates into numbers, booleans and text. The SQL helpers build literals
 * through toSql and run queries through Sql, SysConexao and the nested SQLFuncoes. The only shared
 * state is the static DBUser connection, captured once when the class loads.
 */
package com.quadelor.jbusiness;

import com.quadelor.Conversion;
import com.quadelor.Debug;
import com.quadelor.jbusiness.database.Sql;
import com.quadelor.jbusiness.gui.Panel;
import com.quadelor.jbusiness.gui.components.CampoCombo;
import com.quadelor.jbusiness.gui.components.CampoDataHora;
import com.quadelor.jbusiness.gui.formCadastro.Cadastro;
import com.quadelor.jbusiness.gui.formCadastro.CadastroNavegacao;
import com.quadelor.jbusiness.gui.formFiltro.Filtro;
import com.quadelor.jbusiness.gui.formRelatorio.Relatorio;
import com.quadelor.jbusiness.gui.panels.EditCheckBox;
import com.quadelor.jbusiness.gui.panels.EditLinha;
import com.quadelor.jbusiness.gui.panels.EditPassword;
import com.quadelor.jbusiness.gui.panels.EditPeriodo;
import com.quadelor.jbusiness.gui.panels.EditRadio;
import com.quadelor.jbusiness.gui.panels.EditSeleciona;
import com.quadelor.jbusiness.gui.panels.EditSelecionaCampos;
import com.quadelor.jbusiness.gui.panels.EditText;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.sys.SysRelatorio;
import com.quadelor.jbusiness.uteis.Other;
import com.quadelor.swing.JOptionPane;
import com.quadelor.sys.SysDicionario;
import com.quadelor.sys.escopo.SysEscopoFormatado;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import javax.swing.FocusManager;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class Old {
	/**
	 * Connection captured from the global SysConexao when the class is loaded; it stays null if no
	 * SysConexao existed at that moment and is never refreshed afterwards.
	 */
	public static Connection DBUser = null;
	static {
		// Guarded so loading this class before a connection has been configured leaves DBUser null
		// instead of failing class initialisation.
		if (SysConexao.getSysConexao() != null)
			DBUser = SysConexao.getSysConexao().getConnection();
	}

	public Old() {

	}

	/**
	 * Constrói Gui de filtro
	 * 
	 * @param nomeObjeto
	 *            - sistemaId ou nomeObjeto
	 * @param novaInstancia
	 * @param cfopId
	 *            - usado apenas quando novaInstancia
	 */

	public static Filtro SetFormularioFiltro(String nomeObjeto, boolean novaInstancia, int cfopId) {
		// A new instance builds its scope from both the cfopId and the name; otherwise the scope
		// is looked up by name alone and cfopId is ignored.
		if (novaInstancia) {
			SysEscopoFormatado formatado = new SysEscopoFormatado(cfopId, nomeObjeto);
			return new Filtro(formatado);
		} else {
			SysEscopoFormatado formatado = new SysEscopoFormatado(nomeObjeto);
			return new Filtro(formatado);
		}
	}

	public static Cadastro SetFormularioCadastro(String nomeObjeto, boolean novaInstancia, int cfopId) {
		return null;
	}

	public static String ExecuteFiltro(Filtro filtro) {
		// Callers may pass null to get a default filter; the condition is read only after
		// showDialog returns, so it reflects what the user confirmed.
		if (filtro == null)
			filtro = new Filtro();
		filtro.showDialog();
		return filtro.getCondicao();
	}

	public static Integer ExecuteCadastro(Cadastro cadastro) {
		// Shows the form and returns the record id it holds once the dialog closes.
		cadastro.showDialog();
		return cadastro.getID();
	}

	public static Integer ExecuteCadastro(Cadastro cadastro, String condicao) {
		// The condition must be placed on the scope before showDialog, so the form opens already
		// restricted to it.
		cadastro.getSysEscopo().setCondicao(condicao);
		cadastro.showDialog();
		return (Integer) cadastro.getID();
	}

	public static Integer ExecuteCadastro(Cadastro cadastro, String tabela, String condicao) {
		// Same flow as the two-argument variant: the condition goes on the scope before the dialog
		// opens, and the form's id is returned afterwards.
		cadastro.getSysEscopo().setCondicao(condicao);
		cadastro.showDialog();
		return (Integer) cadastro.getID();
	}

	public static Integer ExecuteCadastro(CadastroNavegacao cadastro, String condicao) {
		// Navigation forms expose their record id through getId rather than getID; the flow is
		// otherwise the same as for Cadastro.
		cadastro.getSysEscopo().setCondicao(condicao);
		cadastro.showDialog();
		return (Integer) cadastro.getId();
	}

	public static void ExecuteCadastro(Cadastro formExporta, String tabela, Object chave, Object valor, Object ordem,
			Object limite, String condicao) {

	}

	/**
	 * Shows a checkbox list built from a comma-separated option string, for example "A,B,C" giving
	 * three boxes. It returns null when the dialog is closed or cancelled. On OK it returns the
	 * checked state converted by Conversion.toInt, or arrSel unchanged when that conversion yields
	 * null.
	 */
	public static Integer[] ExecuteCheckBox(EditCheckBox form, Integer[] arrSel, String opcoes, String titulo,
			String ajuda, boolean avancar) {
		if (form == null) {
			form = new EditCheckBox();
		}
		// The option count comes from the split, so the default check array below is sized to
		// match, for example three entries for "A,B,C".
		String[] arrayOpcoes = opcoes.split(",");
		form.setOptions(arrayOpcoes);
		form.setMessage(ajuda);
		// A null selection means nothing starts checked; a fresh boolean array of the option count
		// is all false.
		if (arrSel != null) {
			form.setOptionsSet(Conversion.toBool(arrSel));
		} else {
			form.setOptionsSet(new boolean[arrayOpcoes.length]);
		}
		JOptionPane option = new JOptionPane(new Object[] { null, form }, JOptionPane.PLAIN_MESSAGE,
				JOptionPane.OK_CANCEL_OPTION);
		JDialog dialog = option.createDialog(titulo);
		dialog.setVisible(true);
		// A null value means the window was closed without pressing a button.
		if (option.getValue() == null)
			return null;
		int result = Integer.parseInt(option.getValue().toString());
		if (result == JOptionPane.OK_OPTION) {
			return Conversion.toInt(form.getOptionsSet()) != null ? Conversion.toInt(form.getOptionsSet()) : arrSel;
		}
		return null;
	}

	public static Integer[] ExecuteCheckBox(EditCheckBox form, Integer[] arrSel, String opcoes, String titulo,
			String ajuda) {
		// Convenience overload that fixes avancar to false.
		return ExecuteCheckBox(form, arrSel, opcoes, titulo, ajuda, false);
	}

	public static Integer[] ExecuteCheckBox(EditCheckBox form, String opcoes, String titulo, String ajuda,
			boolean avancar) {
		// Convenience overload that starts with no preselected boxes.
		return ExecuteCheckBox(form, null, opcoes, titulo, ajuda, avancar);
	}

	/**
	 * Shows radio buttons from a comma-separated list with the option at index selecionado
	 * preselected. It returns the chosen index only when OK was pressed and the index is not
	 * negative; every other outcome returns null.
	 */
	public static Integer ExecuteRadio(EditRadio form, int selecionado, String opcoes, String titulo, String ajuda) {
		if (form == null) {
			form = new EditRadio();
		}
		form.setOptions(opcoes.split(","));
		form.setMessage(ajuda);
		form.setOptionIndex(selecionado);
		JOptionPane option = new JOptionPane(new Object[] { null, form }, JOptionPane.PLAIN_MESSAGE,
				JOptionPane.OK_CANCEL_OPTION);
		JDialog dialog = option.createDialog(titulo);
		dialog.setVisible(true);
		// The instanceof check keeps a non-Integer dialog value, such as a closed window, from
		// reaching the cast.
		if (option.getValue() != null && option.getValue() instanceof Integer
				&& ((Integer) option.getValue()).intValue() == JOptionPane.OK_OPTION) {
			selecionado = form.getOptionIndex();
			if (selecionado < 0)
				return null;
			else
				return selecionado;
		}
		return null;
	}

	public static Integer ExecuteRadio(EditRadio form, String opcoes, String titulo, String ajuda) {
		// Preselects the first option, index 0.
		return ExecuteRadio(form, 0, opcoes, titulo, ajuda);
	}

	public static String ExecuteSeleciona(EditSeleciona sel, Object[][] arrDisponiveis, Object[][] arrSelecinado,
			boolean pRetornaCodigo, String pDelimit1, String pDelimit2, boolean pAvancar) {
		// Delegates with a null caption, so the dialog opens without a title.
		return ExecuteSeleciona(sel, null, arrDisponiveis, arrSelecinado, pRetornaCodigo, pDelimit1, pDelimit2,
				pAvancar);
	}

	public static String ExecuteSeleciona(EditSeleciona sel, String caption, Object[][] arrDisponiveis,
			Object[][] arrSelecinado) {
		// Delegates with no code return, no delimiters and avancar set to true.
		return ExecuteSeleciona(sel, caption, arrDisponiveis, arrSelecinado, false, null, null, true);
	}

	/**
	 * Fills a two-list selection panel with the selected and available rows and returns its result
	 * string. Closing or cancelling returns "0", while OK with a null result returns "", so
	 * callers can tell the two apart.
	 */
	public static String ExecuteSeleciona(EditSeleciona sel, String caption, Object[][] arrDisponiveis,
			Object[][] arrSelecinado, boolean pRetornaCodigo, String pDelimit1, String pDelimit2, boolean pAvancar) {
		if (sel == null) {
			sel = new EditSeleciona();
		}
		// The selected rows are set before the available ones; any dependency between the two
		// setters is inside EditSeleciona.
		sel.setSelecionados(arrSelecinado);
		sel.setDisponiveis(arrDisponiveis);
		JOptionPane option = new JOptionPane(new Object[] { null, sel }, JOptionPane.PLAIN_MESSAGE,
				JOptionPane.OK_CANCEL_OPTION);
		JDialog dialog = option.createDialog(caption);
		// Focus is requested before the dialog opens, so the panel is the component that asks for
		// focus when the dialog first shows.
		sel.requestFocus();
		dialog.setVisible(true);
		if (option.getValue() == null)
			return "0";
		int result = Integer.parseInt(option.getValue().toString());
		if (result == JOptionPane.OK_OPTION) {
			return sel.getResult() != null ? sel.getResult() : "";
		}
		return "0";
	}

	public static String ExecuteSelecionaCampos(EditSelecionaCampos sel, String listaDeTabelas, Integer usuarioID,
			Boolean pRetornaCodigo, Boolean tabelasDinamicas, Object listaDeCampos, String caption) {
		// Passes null for the trailing avancar, delimiter and SQL arguments.
		return ExecuteSelecionaCampos(sel, listaDeTabelas, usuarioID, pRetornaCodigo, tabelasDinamicas, listaDeCampos,
				caption, null, null, null, null);
	}

	public static String ExecuteSelecionaCampos(EditSelecionaCampos sel, String listaDeTabelas, Integer usuarioID,
			Boolean pRetornaCodigo, Boolean tabelasDinamicas, Object listaDeCampos, String caption, Object pAvancar,
			Object pDelimit1, Object pDelimit2, String comandoSQL) {
		// Inserts a null cfopid, which the full overload turns into 0.
		return ExecuteSelecionaCampos(sel, listaDeTabelas, null, usuarioID, pRetornaCodigo, tabelasDinamicas,
				listaDeCampos, caption, pAvancar, pDelimit1, pDelimit2, comandoSQL);

	}

	/**
	 * Loads the field list into the panel with aplicaFiltro and, only if that succeeds, shows it.
	 * Returns "0" when loading fails, the dialog is closed or it is cancelled, and the panel's
	 * result by name (or "" if null) on OK.
	 */
	public static String ExecuteSelecionaCampos(EditSelecionaCampos sel, String listaDeTabelas, Object cfopid,
			Integer usuarioID, Boolean pRetornaCodigo, Boolean tabelasDinamicas, Object listaDeCampos, String caption,
			Object pAvancar, Object pDelimit1, Object pDelimit2, String comandoSQL) {
		if (sel == null) {
			sel = new EditSelecionaCampos();
		}
		// A null cfopid becomes 0; a non-null value must be an Integer, or the cast throws
		// ClassCastException.
		int cfopIdAux = cfopid != null ? (Integer) cfopid : 0;
		// Returning before the dialog is built means a failed load never shows an empty panel.
		if (!sel.aplicaFiltro(listaDeTabelas, cfopIdAux, tabelasDinamicas, (String) listaDeCampos, comandoSQL))
			return "0";
		JOptionPane option = new JOptionPane(new Object[] { null, sel }, JOptionPane.PLAIN_MESSAGE,
				JOptionPane.OK_CANCEL_OPTION);
		JDialog dialog = option.createDialog(caption);
		sel.requestFocus();
		dialog.setVisible(true);
		if (option.getValue() == null)
			return "0";
		int result = Integer.parseInt(option.getValue().toString());
		if (result == JOptionPane.OK_OPTION) {
			return sel.getResultByName() != null ? sel.getResultByName() : "";
		}
		return "0";
	}

	public static Integer ExecuteCombo(CampoCombo combo, String priKey, String campo, String from, String titulo,
			String mensagem) {
		// "0=0" is always true, so this overload shows every row of the source table with no
		// filter.
		return ExecuteCombo(combo, priKey, campo, from, titulo, mensagem, null, "0=0");
	}

	public static Integer ExecuteCombo(CampoCombo combo, String priKey, String campo, String from, String titulo,
			String mensagem, String prompt) {
		return ExecuteCombo(combo, priKey, campo, from, titulo, mensagem, prompt, "0=0");
	}

	public static Integer ExecuteCombo(CampoCombo combo, String priKey, String campo, String from, String titulo,
			String mensagem, String prompt, String where, boolean cond) {
		// Maps the boolean onto the int opcao: true gives 1 and false gives 0.
		return ExecuteCombo(combo, priKey, campo, from, titulo, mensagem, prompt, where, cond ? 1 : 0);
	}

	public static Integer ExecuteCombo(CampoCombo combo, String priKey, String campo, String from, String titulo,
			String mensagem, String prompt, String where) {
		// Uses opcao 1 with the caller's where clause.
		return ExecuteCombo(combo, priKey, campo, from, titulo, mensagem, prompt, where, 1);
	}

	/**
	 * Fills a combo with priKey and campo from the given FROM and WHERE parts and shows it under
	 * the message. Returns null on close or cancel. On OK it returns the selected id, or 0 when
	 * nothing was picked.
	 */
	public static Integer ExecuteCombo(CampoCombo combo, String priKey, String campo, String from, String titulo,
			String mensagem, String prompt, String where, int opcao) {
		if (combo == null) {
			combo = new CampoCombo();
		}
		Object[] message = new Object[2];
		message[0] = mensagem;
		// The query must be configured before the combo is placed in the dialog, so it is
		// populated when the dialog shows.
		combo.setConsulta(priKey, campo, from, where);
		message[1] = combo;
		JOptionPane option = new JOptionPane(message, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		JDialog dialog = option.createDialog(titulo);
		combo.requestFocus();
		dialog.setVisible(true);
		if (option.getValue() == null)
			return null;
		int result = Integer.parseInt(option.getValue().toString());
		// The id is read before the button check, but it is only returned on the OK path.
		Integer id = (Integer) combo.getId();
		if (result == JOptionPane.OK_OPTION) {
			return id != null ? id : new Integer(0);
		}
		return null;
	}

	public static boolean ExecuteGridNavegacao(Filtro formGrid, Object parametro, String query) {
		// Passes no label and no sector.
		return ExecuteGridNavegacao(formGrid, parametro, query, null, null);
	}

	public static boolean ExecuteGridNavegacao(Filtro formGrid, Object parametro, String query, String etiqueta,
			Integer setorID) {
		// Passes no extra argument.
		return ExecuteGridNavegacao(formGrid, parametro, query, etiqueta, setorID, null);
	}

	/**
	 * Runs the query and collects its column names from the metadata, closing the result set in
	 * every case, then shows the grid form under the label. Returns true only when OK is pressed.
	 */
	public static boolean ExecuteGridNavegacao(Filtro formGrid, Object parametro, String query, String etiqueta,
			Integer setorID, Object extra) {
		ResultSet rst = SQLFuncoes.openRecordset(null, query);
		String[] colunas = null;
		try {
			colunas = new String[rst.getMetaData().getColumnCount()];
			// JDBC columns are 1-based, so column i goes to array slot i-1; for three columns,
			// slots 0 to 2 receive columns 1 to 3.
			for (int i = 1; i <= rst.getMetaData().getColumnCount(); i++) {
				colunas[i - 1] = rst.getMetaData().getColumnName(i);
			}
		} catch (SQLException e) {
			Debug.trataErro(e);
		} finally {
			try {
				rst.close();
			} catch (SQLException e) {
				Debug.trataErro(e);
			}
		}
		if (formGrid == null) {
			formGrid = new Filtro();
		}
		JOptionPane option = new JOptionPane(new Object[] { etiqueta, formGrid }, JOptionPane.PLAIN_MESSAGE,
				JOptionPane.OK_CANCEL_OPTION);
		JDialog dialog = option.createDialog(etiqueta);
		formGrid.requestFocus();
		dialog.setVisible(true);
		if (option.getValue() == null)
			return false;
		int result = Integer.parseInt(option.getValue().toString());
		if (result == JOptionPane.OK_OPTION) {
			return true;
		}
		return false;
	}

	/**
	 * Shows a single-line text field. Every ampersand is stripped from the label, for example
	 * "&Nome" becomes "Nome". Returns null on close or cancel, and the typed text, or "" when it
	 * is null, on OK.
	 */
	public static String ExecuteLinha(EditLinha formText, String titulo, String mensagem, String rotulo,
			Object avancarHabilitado) {
		if (formText == null) {
			formText = new EditLinha();
		}
		formText.setRotulo(rotulo.replace("&", ""));
		JOptionPane option = new JOptionPane(new Object[] { mensagem, formText }, JOptionPane.INFORMATION_MESSAGE,
				JOptionPane.OK_CANCEL_OPTION);
		JDialog dialog = option.createDialog(titulo);
		formText.requestFocus();
		dialog.setVisible(true);
		if (option.getValue() == null)
			return null;
		int result = Integer.parseInt(option.getValue().toString());
		if (result == JOptionPane.OK_OPTION) {
			return formText.getResult() != null ? formText.getResult() : "";
		}
		return null;
	}

	/**
	 * Password twin of ExecuteLinha: same label stripping and the same null, "" or text results,
	 * but using an EditPassword field. execUsDiferente calls it to prompt for a password.
	 */
	public static String ExecutePassword(EditPassword formPassword, String titulo, String mensagem, String rotulo,
			Object avancarHabilitado) {
		if (formPassword == null) {
			formPassword = new EditPassword();
		}
		formPassword.setRotulo(rotulo.replace("&", ""));
		JOptionPane option = new JOptionPane(new Object[] { mensagem, formPassword }, JOptionPane.INFORMATION_MESSAGE,
				JOptionPane.OK_CANCEL_OPTION);
		JDialog dialog = option.createDialog(titulo);
		formPassword.requestFocus();
		dialog.setVisible(true);
		if (option.getValue() == null)
			return null;
		int result = Integer.parseInt(option.getValue().toString());
		if (result == JOptionPane.OK_OPTION) {
			return formPassword.getResult() != null ? formPassword.getResult() : "";
		}
		return null;
	}

	/**
	 * Four-argument variant with the same steps and results as the five-argument one.
	 */
	public static String ExecuteLinha(EditLinha formText, String titulo, String mensagem, String rotulo) {
		if (formText == null) {
			formText = new EditLinha();
		}
		formText.setRotulo(rotulo.replace("&", ""));
		JOptionPane option = new JOptionPane(new Object[] { mensagem, formText }, JOptionPane.INFORMATION_MESSAGE,
				JOptionPane.OK_CANCEL_OPTION);
		JDialog dialog = option.createDialog(titulo);
		formText.requestFocus();
		dialog.setVisible(true);
		if (option.getValue() == null)
			return null;
		int result = Integer.parseInt(option.getValue().toString());
		if (result == JOptionPane.OK_OPTION) {
			return formText.getResult() != null ? formText.getResult() : "";
		}
		return null;
	}

	/**
	 * Boolean.valueOf yields a Boolean, which cannot match this String parameter, so the call
	 * resolves to the Object overload instead of recursing into this method.
	 */
	public static String ExecuteLinha(EditLinha formText, String titulo, String mensagem, String rotulo,
			String avancarHabilitado) {
		return ExecuteLinha(formText, titulo, mensagem, rotulo, Boolean.valueOf(Conversion.toBool(avancarHabilitado)));
	}

	/**
	 * Shows a multi-line text editor and returns its text whatever button was pressed, including
	 * after cancel or close.
	 */
	public static String ExecuteZoom(EditText formText, String mensagem) {
		if (formText == null) {
			formText = new EditText();
		}
		JOptionPane option = new JOptionPane(new Object[] { mensagem, formText }, JOptionPane.INFORMATION_MESSAGE,
				JOptionPane.OK_CANCEL_OPTION);
		JDialog dialog = option.createDialog("");
		formText.requestFocus();
		dialog.setVisible(true);
		return formText.getTexto();
	}

	/**
	 * Reads the "registroId" entry from the parameter map as text. When the map or the entry is
	 * null it returns the literal text "GetRegistroID()".
	 */
	public static String getRegistroID(Map<String, Object> parametros) {
		if (parametros == null)
			return "GetRegistroID()";
		Object registroId = parametros.get("registroId");
		if (registroId == null)
			return "GetRegistroID()";
		return registroId.toString();
	}

	public static Panel getFormAtivo() {
		throw new RuntimeException("getFormAtivo não implementado");
	}

	/**
	 * Returns a new chooser on every call, so no directory or selection carries over between
	 * calls.
	 */
	public static JFileChooser commonDialog() {
		return new JFileChooser();
	}

	/**
	 * Runs comando through a separate connection opened as the given SQL Server user. A missing
	 * password is asked for with ExecutePassword; a cancelled or empty answer returns false
	 * without connecting. The connection URL takes server and database from the global SysConexao,
	 * and the connection is closed in the finally block whether the command succeeds or fails.
	 */
	public static boolean execUsDiferente(String comando, String usuario, String strSenha, String texto, ResultSet rst,
			Long options, Object cursorType, Object lockTypeEnum, Integer cnCommandTimeOut) {
		if (options == null)
			options = new Long(-1);
		if (strSenha == null || strSenha.length() == 0) {
			strSenha = ExecutePassword(null, "JBusiness", texto, "Senha: ", null);
		}
		// Checked again because the prompt above returns null on cancel and "" on an empty entry.
		if (strSenha != null && strSenha.length() != 0) {
			Connection conexao = null;
			String ConnStr = "jdbc:sqlserver://" + SysConexao.getSysConexao().getUrlServidor() + ";" + "User="
					+ usuario + ";Password=" + strSenha + ";DatabaseName=" + SysConexao.getSysConexao().getNomeDb();
			try {
				conexao = DriverManager.getConnection(ConnStr);
				if (conexao == null)
					return false;
				// Returns executaSQL's result, so false also covers a failed statement, whose
				// error that method prints.
				return executaSQL(conexao, comando);
			} catch (SQLException e) {
				Debug.trataErro(e, e.getMessage());
				return false;
			} finally {
				if (conexao != null) {
					try {
						conexao.close();
					} catch (SQLException e) {
						Debug.trataErro(e);
					}
				}
			}
		} else
			return false;
	}

	/**
	 * Positive c keeps the first c characters and negative c drops the last -c; for "abcdef", c=3
	 * gives "abc" and c=-2 gives "abcd". When the string is shorter than |c| it is returned whole,
	 * c=0 gives "" and a null string gives null.
	 */
	public static String left(String Valor, int c) {
		if (Valor == null)
			return null;
		if (c == 0)
			return "";
		if (c > 0 && Valor.length() >= c) {
			return Valor.substring(0, c);
		} else if (c < 0 && Valor.length() >= -c) {
			return Valor.substring(0, Valor.length() + c);
		} else {
			return Valor;
		}
	}

	/**
	 * Returns the fallback only for null; an empty string is returned as it is.
	 */
	public static String isNull(String Valor, String Opcao) {
		if (Valor == null)
			return Opcao;
		else
			return Valor;
	}

	public static boolean isNull(Object arg) {
		if (arg == null)
			return true;
		return false;
	}

	/**
	 * Absolute value for Integer, Float and Double, keeping the input's type; other types return
	 * null. Strings whose first dot is after position 0 are parsed as Float, for example "-3.5"
	 * gives 3.5; others are parsed as Integer, so "-7" gives 7.
	 */
	public static Number abs(Object valor) {
		if (valor instanceof Integer) {
			Integer modulo = (Integer) valor;
			if (((Integer) valor).intValue() < 0) {
				return new Integer(modulo.intValue() * -1);
			}
			return modulo;
		}

		if (valor instanceof Float) {
			Float modulo = (Float) valor;
			if (((Float) valor).floatValue() < 0) {
				return new Float(modulo.floatValue() * -1f);
			}
			return modulo;
		}

		if (valor instanceof Double) {
			Double modulo = (Double) valor;
			if (((Double) valor).doubleValue() < 0) {
				return new Double(modulo.doubleValue() * -1d);
			}
			return modulo;
		}

		if (valor instanceof String) {
			String moduloText = (String) valor;
			if (moduloText.indexOf(".") > 0) {
				Float decimal = Float.valueOf(moduloText);
				if (decimal.floatValue() < 0) {
					return new Float(decimal.floatValue() * -1f);
				}
				return decimal;
			}
			Integer inteiro = Integer.valueOf(moduloText);
			if (inteiro.intValue() < 0) {
				return new Integer(inteiro.intValue() * -1);
			}
			return inteiro;
		}
		return null;
	}

	/**
	 * 1-based substring. With two arguments the second is a length: mid("abcdef", 2, 3) gives
	 * substring(1, 4), which is "bcd". With one argument it runs to the end: mid("abcdef", 3)
	 * gives "cdef".
	 */
	public static String mid(String valor, Integer... arg) {
		if (arg.length == 2) {
			return valor.substring(arg[0].intValue() - 1, arg[0].intValue() - 1 + arg[1].intValue());
		} else {
			return valor.substring(arg[0].intValue() - 1);
		}
	}

	/**
	 * Shows a date range editor titled "Periodo" and preset to the two dates. It returns the start
	 * and end dates as a two-element array on OK, and null on close or cancel.
	 */
	public static Date[] getPeriodo(EditPeriodo editPeriodo, Date dataInicial, Date dataFinal) {
		if (editPeriodo == null) {
			editPeriodo = new EditPeriodo();
		}
		editPeriodo.setDataInicial(dataInicial);
		editPeriodo.setDataFinal(dataFinal);
		JOptionPane option = new JOptionPane(new Object[] { null, editPeriodo }, JOptionPane.PLAIN_MESSAGE,
				JOptionPane.OK_CANCEL_OPTION);
		JDialog dialog = option.createDialog("Periodo");
		editPeriodo.requestFocus();
		dialog.setVisible(true);
		if (option.getValue() == null)
			return null;
		int result = Integer.parseInt(option.getValue().toString());
		if (result == JOptionPane.OK_OPTION) {
			return new Date[] { editPeriodo.getDataInicial(), editPeriodo.getDataFinal() };
		}
		return null;
	}

	/**
	 * Parses both dates as dd/MM/yyyy; for example "05/03/2020" is the 5th of March.
	 */
	public static Date[] getPeriodo(EditPeriodo editPeriodo, String dataInicial, String dataFinal) {
		Date ini = new Date(), fim = new Date();
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
			ini = formatter.parse(dataInicial);
			fim = formatter.parse(dataFinal);
		} catch (ParseException e) {
		}
		return getPeriodo(editPeriodo, ini, fim);
	}

	/**
	 * Converts Integer, numeric String, Long, Float and Double to Integer. Fractions are truncated
	 * toward zero, so 3.9 gives 3 and -3.9 gives -3. Any other type, or null, gives null; a
	 * non-numeric String throws NumberFormatException.
	 */
	public static Integer CLngInt(Object valor) {
		if (valor instanceof Integer) {
			return (Integer) (valor);
		} else if (valor instanceof String) {
			String val = (String) (valor);
			return new Integer(Integer.parseInt(val));
		} else if (valor instanceof Long) {
			Long val = (Long) (valor);
			return new Integer(val.intValue());
		} else if (valor instanceof Float) {
			Float val = (Float) (valor);
			return new Integer(val.intValue());
		} else if (valor instanceof Double) {
			Double val = (Double) (valor);
			return new Integer(val.intValue());
		}
		return null;
	}

	/**
	 * The string holds milliseconds since the epoch; for example "0" gives the epoch instant
	 * itself.
	 */
	public static Date CLngDate(String valor) {
		return new Date(Long.valueOf(valor));
	}

	/**
	 * Strings go through Conversion.toDateTimeInicial; Date objects are returned as they are, and
	 * anything else gives null.
	 */
	public static Date CDate(Object data) {
		if (data instanceof String) {
			return Conversion.toDateTimeInicial((String) data);
		} else if (data instanceof Date) {
			return (Date) data;
		}
		return null;
	}

	public static Double CDbl(String valor) {
		return Conversion.toDouble(valor);
	}

	/**
	 * Converts the date to days since the epoch and adds 25567: epoch ms 0 gives 25567.0, 86400000
	 * ms (one day) gives 25568.0, and half a day gives 25567.5.
	 */
	public static Double CDbl(Date valor) {
		if (valor == null)
			return null;
		Double aux = Double.valueOf(valor.getTime());
		aux = new Double(25567) + (aux / 86400000);
		return aux;
	}

	public static String CStr(Object obj) {
		return obj.toString();
	}

	/**
	 * Parses base 16, so "1F" gives 31 and "ff" gives 255.
	 */
	public static Integer CInt(String hexaNumber) {
		return Integer.parseInt(hexaNumber, 16);
	}

	/**
	 * A nonzero Integer is true; among Strings only "true", ignoring case, is true. Any other
	 * type, including null, throws RuntimeException.
	 */
	public static Boolean CBool(Object arg) {
		if (arg instanceof Integer) {
			Integer aux = (Integer) arg;
			if (aux.intValue() == 0) {
				return new Boolean(false);
			}
			return new Boolean(true);
		}
		if (arg instanceof String) {
			String aux = (String) arg;
			if (aux.equalsIgnoreCase("true")) {
				return new Boolean(true);
			}
			return new Boolean(false);
		}
		throw new RuntimeException("Operação inválida em CBool");
	}

	public static Long CLng(String longValue) {
		return Long.parseLong(longValue);
	}

	public static Long CLng(Integer longValue) {
		// Goes through the string form, so a null Integer becomes "null" and Long.parseLong throws
		// NumberFormatException.
		return Long.parseLong(String.valueOf(longValue));
	}

	/**
	 * Formats as dd/MM/yyyy HH:mm:ss and hands the text to toSql. It only becomes a CONVERT
	 * expression when one of the default-locale formats toSql tries accepts that text; otherwise
	 * the <<ERRO:...>> marker comes back.
	 */
	public static String ToDataSQL(Date data) {

		return toSql("DATETIME", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(data));
	}

	public static String IDValido(String ArgIDs) {
		return null;
	}

	/**
	 * Repeats the text tamanho times, so string(3, "ab") gives "ababab".
	 */
	public static String string(Integer tamanho, String texto) {
		StringBuffer aux = new StringBuffer(tamanho.intValue());
		for (int i = 0; i < tamanho.intValue(); i++) {
			aux.append(texto);
		}
		return aux.toString();
	}

	/**
	 * Repeats the character with the given code; the loop bound is the capacity, which equals
	 * tamanho because tamanho characters never exceed it. For example string(3, 45) gives "---".
	 */
	public static String string(Integer tamanho, Integer codigo) {
		StringBuffer aux = new StringBuffer(tamanho.intValue());
		for (int i = 0; i < aux.capacity(); i++) {
			aux.append((char) codigo.intValue());
		}
		return aux.toString();
	}

	public static String splitData(Date data, String formato) {
		SimpleDateFormat format = new SimpleDateFormat(formato);
		return format.format(data);
	}

	/**
	 * Double becomes a FLOAT literal and Integer an INT literal through toSql; for example 2.5
	 * gives "2.5" and 7 gives "7". Any other type, or null, returns null.
	 */
	public static String NumToVlrSql(Object d) {
		if (d instanceof Double) {
			return toSql("FLOAT", String.valueOf(((Double) d).doubleValue()));
		}
		if (d instanceof Integer) {
			return toSql("INT", String.valueOf(((Integer) d).intValue()));
		}
		return null;
	}

	public static String NumToVlrSql(double d) {
		return toSql("FLOAT", String.valueOf(d));
	}

	public static String NumToVlrSql(int d) {
		return toSql("INT", String.valueOf(d));
	}

	/**
	 * Returns the element count, not the last index, so a three-element array gives 3.
	 */
	public static Integer ubound(Object[] args) {
		return args.length;
	}

	/**
	 * Element count of the row at index, which must exist or the access throws.
	 */
	public static Integer ubound(Object[][] args, int index) {
		return args[index].length;
	}

	public static Date GetData(Date data, String texto, String titulo) {
		return CampoDataHora.getDataHora(null, titulo, texto, data);
	}

	public static Date GetData(String texto, String titulo) {
		return CampoDataHora.getDataHora(null, titulo, texto, null);
	}

	/**
	 * Opens the date and time picker with fixed title and prompt and no initial date.
	 */
	public static Date GetData() {
		return CampoDataHora.getDataHora(null, "Data", "Selecione a data e a hora desejada.", null);
	}

	/**
	 * Maps a marker such as "<<CRITICO>>" to the message icon or the button set. The markers form
	 * one else-if chain, so a single call changes either the icon or the buttons, never both.
	 * Returns the index of the button pressed.
	 */
	public static Integer MsgBox(Object mensagem, String botao, String type, String titulo) {
		int tipoMsgem = JOptionPane.DEFAULT_OPTION;
		int tipoBotao = JOptionPane.OK_CANCEL_OPTION;
		if (type.compareTo("<<EXCLAMAÇÃO>>") == 0) {
			tipoMsgem = JOptionPane.WARNING_MESSAGE;
		} else if (type.compareTo("<<CRITICO>>") == 0) {
			tipoMsgem = JOptionPane.ERROR_MESSAGE;
		} else if (type.compareTo("<<INFORMAÇÃO>>") == 0) {
			tipoMsgem = JOptionPane.INFORMATION_MESSAGE;
		} else if (type.compareTo("<<OKONLY>>") == 0) {
			tipoBotao = JOptionPane.DEFAULT_OPTION;
		} else if (type.compareTo("<<CANCEL>>") == 0) {
			tipoBotao = JOptionPane.OK_CANCEL_OPTION;
		} else if (type.compareTo("<<OKCANCEL>>") == 0) {
			tipoBotao = JOptionPane.OK_CANCEL_OPTION;
		} else if (type.compareTo("<<YESNO>>") == 0) {
			tipoBotao = JOptionPane.YES_NO_OPTION;
		} else if (type.compareTo("<<NO>>") == 0) {
			tipoBotao = JOptionPane.YES_NO_OPTION;
		} else if (type.compareTo("<<YES>>") == 0) {
			tipoBotao = JOptionPane.YES_NO_OPTION;
		} else if (type.compareTo("<<VBDefaultButton1>>") == 0 || type.compareTo("<<VBDefaultButton2>>") == 0) {
			tipoBotao = JOptionPane.OK_CANCEL_OPTION;
		}
		return javax.swing.JOptionPane.showOptionDialog(null, mensagem, titulo, tipoBotao, tipoMsgem, null, null, null);
	}

	/**
	 * Same marker mapping and return value as the four-argument variant.
	 */
	public static Integer MsgBox(Object mensagem, String type, String titulo) {
		int tipoMsgem = JOptionPane.DEFAULT_OPTION;
		int tipoBotao = JOptionPane.OK_CANCEL_OPTION;
		if (type.compareTo("<<EXCLAMAÇÃO>>") == 0) {
			tipoMsgem = JOptionPane.WARNING_MESSAGE;
		} else if (type.compareTo("<<CRITICO>>") == 0) {
			tipoMsgem = JOptionPane.ERROR_MESSAGE;
		} else if (type.compareTo("<<INFORMAÇÃO>>") == 0) {
			tipoMsgem = JOptionPane.INFORMATION_MESSAGE;
		} else if (type.compareTo("<<OKONLY>>") == 0) {
			tipoBotao = JOptionPane.DEFAULT_OPTION;
		} else if (type.compareTo("<<CANCEL>>") == 0) {
			tipoBotao = JOptionPane.OK_CANCEL_OPTION;
		} else if (type.compareTo("<<OKCANCEL>>") == 0) {
			tipoBotao = JOptionPane.OK_CANCEL_OPTION;
		} else if (type.compareTo("<<YESNO>>") == 0) {
			tipoBotao = JOptionPane.YES_NO_OPTION;
		} else if (type.compareTo("<<NO>>") == 0) {
			tipoBotao = JOptionPane.YES_NO_OPTION;
		} else if (type.compareTo("<<YES>>") == 0) {
			tipoBotao = JOptionPane.YES_NO_OPTION;
		} else if (type.compareTo("<<VBDefaultButton1>>") == 0 || type.compareTo("<<VBDefaultButton2>>") == 0) {
			tipoBotao = JOptionPane.OK_CANCEL_OPTION;
		}
		return javax.swing.JOptionPane.showOptionDialog(null, mensagem, titulo, tipoBotao, tipoMsgem, null, null, null);
	}

	/**
	 * Like the other variants, but the three icon markers also set the title: "Atenção", "Erro" or
	 * "Informação". The button markers leave the title empty.
	 */
	public static void MsgBox(String mensagem, String type) {
		String titulo = "";
		int tipoMsgem = JOptionPane.DEFAULT_OPTION;
		int tipoBotao = JOptionPane.OK_CANCEL_OPTION;
		if (type.compareTo("<<EXCLAMAÇÃO>>") == 0) {
			tipoMsgem = JOptionPane.WARNING_MESSAGE;
			titulo = "Atenção";
		} else if (type.compareTo("<<CRITICO>>") == 0) {
			tipoMsgem = JOptionPane.ERROR_MESSAGE;
			titulo = "Erro";
		} else if (type.compareTo("<<INFORMAÇÃO>>") == 0) {
			tipoMsgem = JOptionPane.INFORMATION_MESSAGE;
			titulo = "Informação";
		} else if (type.compareTo("<<OKONLY>>") == 0) {
			tipoBotao = JOptionPane.DEFAULT_OPTION;
		} else if (type.compareTo("<<CANCEL>>") == 0) {
			tipoBotao = JOptionPane.OK_CANCEL_OPTION;
		} else if (type.compareTo("<<OKCANCEL>>") == 0) {
			tipoBotao = JOptionPane.OK_CANCEL_OPTION;
		} else if (type.compareTo("<<YESNO>>") == 0) {
			tipoBotao = JOptionPane.YES_NO_OPTION;
		} else if (type.compareTo("<<NO>>") == 0) {
			tipoBotao = JOptionPane.YES_NO_OPTION;
		} else if (type.compareTo("<<YES>>") == 0) {
			tipoBotao = JOptionPane.YES_NO_OPTION;
		} else if (type.compareTo("<<VBDefaultButton1>>") == 0 || type.compareTo("<<VBDefaultButton2>>") == 0) {
			tipoBotao = JOptionPane.OK_CANCEL_OPTION;
		}
		javax.swing.JOptionPane.showOptionDialog(null, mensagem, titulo, tipoBotao, tipoMsgem, null, null, null);
	}

	public static void MsgBox(String mensagem) {
		// Defaults to the information icon and title.
		MsgBox(mensagem, "<<INFORMAÇÃO>>");
	}

	@Deprecated
	public static void MensagemHide() {

	}

	public static void MensagemPBar(String titulo, int ini) {

	}

	/**
	 * Reads the logged-in user id from the global SysConexao; it fails if no connection has been
	 * configured.
	 */
	public static Integer GetCurrentUserID() {

		return SysConexao.getSysConexao().getUsuarioId();
	}

	public static boolean BloqueiaCompilacao(Integer usuarioID) {
		return true;
	}

	/**
	 * File.exists is true for regular files as well as directories.
	 */
	public static boolean FolderExists(String nomeArq) {
		return new File(nomeArq).exists();

	}

	public static long GetECFID() {
		return 0L;
	}

	/**
	 * Opens a modal text editor over the currently focused window. Returns the edited text only
	 * when it differs from the input, otherwise "": "abc" left unchanged gives "".
	 */
	public static String UtilsZoom(String texto, String titulo) {
		EditText oEditText = new EditText(texto, titulo);

		Window activeWindow = FocusManager.getCurrentManager().getFocusedWindow();
		JDialog dlg = oEditText.getDialog(activeWindow);
		dlg.setModal(true);
		dlg.setVisible(true);
		if (texto.compareTo(oEditText.getTexto()) != 0) {
			texto = oEditText.getTexto();
			return texto;
		}
		return "";
	}

	public static Integer UtilsCombo(int ID, String PriKey, String Campo, String From, String Where,
			String Referencia) {
		// Boxes the int id and passes empty title and label strings.
		return UtilsCombo(Integer.valueOf(ID), PriKey, Campo, From, Where, Referencia, "", "");
	}

	/**
	 * Always creates a fresh combo and forwards the key, field, source and where clause to
	 * ExecuteCombo, so it returns the same null, id or 0 results.
	 */
	public static Integer UtilsCombo(Integer id, String PriKey, String Campo, String From, String Where,
			String Referencia, String Titulo, String Rotulo) {
		CampoCombo combo = new CampoCombo();
		return ExecuteCombo(combo, PriKey, Campo, From, Titulo, Rotulo, null, Where);
	}

	/**
	 * Both null and "" become the SQL keyword NULL, unquoted; anything else is returned through
	 * toString with no quoting.
	 */
	public static String NullStr(Object arg) {
		if (arg != null) {
			if (arg instanceof String && ((String) arg).length() == 0) {
				return "NULL";
			}
			return arg.toString();
		}
		return "NULL";
	}

	/**
	 * Null becomes ""; everything else goes through toString.
	 */
	public static String NullVazio(Object frase) {
		if (frase == null)
			return "";
		return frase.toString();
	}

	/**
	 * Replaces nulls with 0 in place and returns the same array, for example {1, null} becomes {1,
	 * 0}.
	 */
	public static Integer[] resetInteger(Integer[] valores) {
		for (int i = 0; i < valores.length; i++) {
			if (valores[i] == null) {
				valores[i] = 0;
			}
		}
		return valores;
	}

	public static Integer length(String Valor) {

		return Valor.length();
	}

	/**
	 * Counts rows by jumping to the last one and reading its row number, then rewinds to before
	 * the first. This needs a scrollable result set. A null set gives 0, and an SQLException is
	 * logged and gives 0.
	 */
	public static Integer GetRecordCount(ResultSet rst) {
		int countRow = 0;
		if (rst != null)
			try {
				// last() is false for an empty set, so the count stays 0.
				if (rst.last()) {
					countRow = rst.getRow();
				}
				// Rewinding leaves the cursor before the first row, which lets GetRows start
				// reading with next().
				rst.beforeFirst();
			} catch (SQLException e) {
				Debug.trataErro(e);
				return 0;
			}
		return new Integer(countRow);
	}

	/**
	 * Copies every row into a matrix sized by GetRecordCount, which also rewinds the cursor.
	 * Returns null on an SQLException.
	 */
	public static Object[][] GetRows(ResultSet rst) {
		try {
			int linha = GetRecordCount(rst);
			int coluna = rst.getMetaData().getColumnCount();
			Object[][] obj = new Object[linha][coluna];
			for (int i = 0; i < linha; i++) {
				// If next() runs out early the remaining rows stay filled with nulls.
				if (rst.next())
					for (int j = 0; j < coluna; j++) {
						// Matrix columns are 0-based and JDBC columns 1-based, so column j+1 goes
						// to slot j.
						obj[i][j] = rst.getObject(j + 1);
					}
			}
			return obj;
		} catch (SQLException e) {
			Debug.trataErro(e);
		}
		return null;
	}

	public static Integer GetState(ResultSet Rst) {
		return null;
	}

	/**
	 * A null set is ignored and errors are only logged, so callers get no sign of failure.
	 */
	public static void MoveFirst(ResultSet Rst) {
		try {
			if (Rst != null)
				Rst.first();
		} catch (SQLException e) {
			Debug.trataErro(e);
		}
	}

	public static void MoveNext(ResultSet Rst) {
		try {
			if (Rst != null)
				Rst.next();
		} catch (SQLException e) {
			Debug.trataErro(e);
		}
	}

	/**
	 * Looks up the first column of the first matching row and returns it as text. Any null or
	 * empty argument returns null without querying; no rows gives "".
	 */
	public static String DBLookup(String campo, String tabela, String condicao) {

		if (campo == null || campo.equals("") || tabela == null || tabela.equals("") || condicao == null
				|| condicao.equals("")) {
			return null;
		}

		// TOP 1 normally limits the result to one row; if more arrive, the branch below joins
		// their first columns with ", ", for example "a, b".
		String query = "SELECT TOP 1 " + campo + " FROM " + tabela + " WHERE " + condicao;

		ArrayList<Object[]> registros = Sql.readRegistrosToArrayListOfArray(null, query, null);
		if (registros == null) {
			return null;
		} else if (registros.size() > 1) {
			String retorno = "";
			for (Object[] registro : registros) {
				retorno += (String) registro[0] + ", ";
			}
			// Drops the final ", " added after the last value.
			return retorno.substring(0, retorno.length() - 2);
		} else if (registros.size() == 1) {
			return registros.get(0)[0].toString();
		} else
			return "";
	}

	/**
	 * The incoming rst is discarded and replaced; the caller owns the returned result set and must
	 * close it.
	 */
	public static ResultSet executaSQL(String query, ResultSet rst) {

		rst = SQLFuncoes.openRecordset(null, query);
		if (rst != null)
			return rst;
		return null;
	}

	/**
	 * Success means openRecordset returned a non-null set, which is closed here at once.
	 */
	public static boolean executaSQL(String query) {
		ResultSet rst = SQLFuncoes.openRecordset(null, query);
		if (rst != null) {
			try {
				rst.close();
			} catch (SQLException e) {
				Debug.trataErro(e);
			}
			return true;
		}
		return false;
	}

	public static boolean executaSQL(Connection conn, String comando) {
		return SQLFuncoes.executaSQL(conn, comando);
	}

	public static ResultSet executaSQL(Connection conn, String comando, ResultSet rst) {

		// Runs through the caller's connection; as with the other overload, the caller must close
		// the returned set.
		rst = SQLFuncoes.openRecordset(conn, comando);
		if (rst != null)
			return rst;
		return null;
	}

	/**
	 * Loads the report definition by id and shows it with the given parameters.
	 */
	public static void execRelatorio(int relatorioId, Map<String, Object> parameters) {
		SysRelatorio sysRelatorio = SysRelatorio.getSysRelatorio(relatorioId);
		Relatorio relatorio = new Relatorio(sysRelatorio, parameters);
		relatorio.showPanel();

	}

	/**
	 * Checks that the current login is a member of the report's reader group before running it.
	 * The group name is "GR_" plus LeitoresID padded to five digits, so id 42 gives "GR_00042". A
	 * missing row, a null result or "0" shows an error instead.
	 */
	public static void execRelatorioAux(int relatorioId, Map<String, Object> parameters) {
		String query = "SELECT IS_MEMBER('GR_'+RIGHT('00000'+CONVERT(VARCHAR, LeitoresID),5)) Liberado \n"
				+ "  FROM Relatorios WITH (NOLOCK)\n" + "  WHERE Relatorio_ID=?";
		Map<String, Object> result = SysConexao.getSysConexao().readRegistroUnicoToMap(query,
				new Object[] { relatorioId });
		String liberado = null;
		if (result == null || (liberado = (String) result.get("Liberado")) == null || liberado.compareTo("0") == 0) {
			JOptionPane.showMessageDialog(null, "Relatório não está liberado para ser executado", "JBusiness",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		execRelatorio(relatorioId, parameters);
	}

	public static boolean executaRelatorioModal(String NomeRelatorio) {
		// Finds the report id by name, with the name quoted through StrToSql; the Integer.parseInt
		// call throws if the lookup returns null or text that is not a number.
		int relatorioID = Integer.parseInt(DBLookup("Relatorio_ID", "Relatorios", "Relatorio=" + StrToSql(NomeRelatorio)));
		SysRelatorio sysRelatorio = SysRelatorio.getSysRelatorio(relatorioID);
		Relatorio relatorio = new Relatorio(sysRelatorio, null);
		relatorio.setVisible(true);
		return true;
	}

	/**
	 * Always moves to the first row, so it reads that row no matter where the cursor was. A null
	 * set or an SQLException gives "".
	 */
	public static String getString(ResultSet rst, String campo) {
		try {
			if (rst == null)
				return "";
			rst.first();
			return rst.getString(campo);
		} catch (SQLException e) {
			Debug.trataErro(e);
		}
		return "";
	}

	/**
	 * Unlike String.valueOf, null stays null instead of becoming "null".
	 */
	public static String valueOf(Object arg) {
		if (arg == null)
			return null;
		return String.valueOf(arg);
	}

	/**
	 * Quotes text as VARCHAR, doubling inner single quotes.
	 */
	public static String StrToSql(String texto) {
		return toSql("VARCHAR", texto);
	}

	public static String StrToSql(Integer texto) {
		return StrToSql(String.valueOf(texto));
	}

	public static void refreshFormAtivo(Map<String, Object> parametros) {

	}

	/**
	 * The argument must be a Component, or the cast throws ClassCastException.
	 */
	public static void Show(Object ref) {
		((Component) ref).setVisible(true);
	}

	/**
	 * Only marks the component as focusable; it does not request focus.
	 */
	public static void SetFocus(Object ref) {
		((Component) ref).setFocusable(true);
	}

	public static void setCarregado(Map<String, Object> parametros, boolean isCarregado) {

	}

	public static void setModificado(Map<String, Object> parametros, boolean isModificado) {

	}

	/**
	 * True for any java.util.Date instance, subclasses included; strings holding dates give false.
	 */
	public static boolean IsDate(Object objeto) {
		return objeto instanceof Date ? true : false;
	}

	public static boolean criaTabelaAuxiliar(String sql, String cmd, String tabela) {
		return Sql.criaTabelaAuxiliar(sql, cmd, tabela);
	}

	/*
	 * ============================ Inner Classes =====================
	 */

	public static class SQLFuncoes {
		/**
		 * Reads the column from the first row as an Integer. An SQLException is printed and gives
		 * 0. Only SQLException is caught, so a value that is not a number throws
		 * NumberFormatException.
		 */
		public static Integer getInteger(ResultSet rst, String campo) {
			try {
				rst.first();
				return Integer.parseInt(rst.getString(campo));
			} catch (SQLException e) {
				System.err.println(e.getMessage());
				return 0;
			}

		}

		/**
		 * Reads from the current row, unlike getInteger. Boolean.parseBoolean is true only for
		 * "true" ignoring case, so null or "1" gives false.
		 */
		public static Boolean getBoolean(ResultSet rst, String campo) {
			try {
				return Boolean.parseBoolean(rst.getString(campo));
			} catch (SQLException e) {
				System.err.println(e.getMessage());
				return false;
			}

		}

		@Deprecated
		public static ResultSet openRecordset(Connection conn, String query) {
			// A null connection uses Sql's default connection; otherwise the given connection is
			// wrapped in a new SysConexao so Sql can use it.
			if (conn == null)
				return Sql.openRecordset(null, query, null);
			SysConexao sysConexao = new SysConexao();
			sysConexao.setConnection(conn);
			return Sql.openRecordset(sysConexao, query, null);
		}

		@Deprecated
		public static boolean executaSQL(String comando) {
			return Sql.executaSQL(null, comando);
		}

		/**
		 * The statement is closed in the inner finally even when execute throws. The connection is
		 * left open for the caller. Any SQLException is printed and gives false.
		 */
		public static boolean executaSQL(Connection conn, String comando) {
			try {
				Statement stmt = conn.createStatement();
				try {
					stmt.execute(comando);
				} finally {
					stmt.close();
				}
				return true;
			} catch (SQLException sqlException) {
				sqlException.printStackTrace();
			}
			return false;
		}

		/**
		 * Swallows SQLException and returns false, so an error looks the same as the end of the
		 * rows.
		 */
		public static boolean next(ResultSet rst) {
			try {
				return rst.next();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return false;
		}

		public static boolean isAfterLast(ResultSet rst) {
			try {
				return rst.isAfterLast();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return false;
		}

		public static boolean first(ResultSet rst) {
			try {
				return rst.first();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return false;
		}
	}

	public static class IO {
		public static class TextFile {

		}
	}

	/**
	 * File chooser filter matching names by extension, without case.
	 */
	public static class ExtensionFileFilter extends FileFilter {
		private String description;

		private String[] extensions;

		public ExtensionFileFilter(String description, String extension) {
			this(description, new String[] { extension });
		}

		/**
		 * A null description falls back to the first extension. The array is cloned before
		 * lowercasing, so the caller's array is left unchanged.
		 */
		public ExtensionFileFilter(String description, String[] extensions) {
			if (description == null) {
				this.description = extensions[0];
			} else {
				this.description = description;
			}
			this.extensions = extensions.clone();
			toLower(this.extensions);
		}

		private void toLower(String[] array) {
			for (int i = 0, n = array.length; i < n; i++) {
				array[i] = array[i].toLowerCase();
			}
		}

		@Override
		public String getDescription() {
			return description;
		}

		@Override
		public boolean accept(File file) {
			// Directories are always accepted so the user can move through folders.
			if (file.isDirectory()) {
				return true;
			} else {
				String path = file.getAbsolutePath().toLowerCase();
				for (int i = 0, n = extensions.length; i < n; i++) {
					String extension = extensions[i];
					// The character before the extension must be a dot. With "pdf", "report.PDF"
					// matches, but "mypdf" fails because 'y' precedes "pdf".
					if ((path.endsWith(extension) && (path.charAt(path.length() - extension.length() - 1)) == '.')) {
						return true;
					}
				}
			}
			return false;
		}
	}

	// ================Ferramentas==================

	/**
	 * Retorna um valor que pode ser acrescentado ao query para suprir os
	 * diferentes tipos, podendo ser:<br>
	 * VARCHAR - para um texto que precisa conter ASPAS<br>
	 * INT - para números inteiros<br>
	 * FLOAT ou MONEY - para números de ponto flutuante, como por exemplo o
	 * valor Real<br>
	 * DATETIME - para converter em uma data e hora
	 * 
	 * @param tipo
	 *            Tipo do valor a ser processado
	 * @param valor
	 *            Valor a ser processado para colocar entre ASPAS e etc..
	 * @return Valor tratado para ser acrescentado a query do SQL
	 */
	public static String toSql(String tipo, String valor) {
		// Null always becomes the unquoted NULL keyword, whatever the type.
		if (valor == null) {
			return "NULL";
		} else if (tipo.compareToIgnoreCase("INT") == 0) {
			return inteiroToSql(tipo, valor);
		} else if (tipo.compareToIgnoreCase("TINYINT") == 0) {
			return inteiroToSql(tipo, valor);
		} else if (tipo.compareToIgnoreCase("SMALLINT") == 0) {
			return inteiroToSql(tipo, valor);
		} else if (tipo.toUpperCase().startsWith("VARCHAR")) {
			return "'" + valor.replaceAll("'", "''") + "'";
		} else if (tipo.toUpperCase().startsWith("TEXT")) {
			return "'" + valor.replaceAll("'", "''") + "'";
		} else if (tipo.toUpperCase().startsWith("CHAR")) {
			return "'" + valor.replaceAll("'", "''") + "'";
		} else if (tipo.compareToIgnoreCase("DATETIME") == 0) {
			// Five default-locale formats are tried in turn: medium date-time, short date with
			// medium time, medium date with short time, medium date, then short date. The first
			// that parses is written as yyyy-MM-dd HH:mm:ss inside CONVERT(DATETIME,...,120),
			// style 120 being that same layout.
			SimpleDateFormat DfSQL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				return "CONVERT(DATETIME,'" + DfSQL.format(DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
						DateFormat.MEDIUM).parse(valor)) + "',120)";
			} catch (ParseException e) {
				try {
					return "CONVERT(DATETIME,'" + DfSQL.format(DateFormat.getDateTimeInstance(DateFormat.SHORT,
							DateFormat.MEDIUM).parse(valor)) + "',120)";
				} catch (ParseException e1) {
					try {
						return "CONVERT(DATETIME,'" + DfSQL.format(DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
								DateFormat.SHORT).parse(valor)) + "',120)";
					} catch (ParseException e2) {
						try {
							return "CONVERT(DATETIME,'"
									+ DfSQL.format(DateFormat.getDateInstance(DateFormat.MEDIUM).parse(valor)) + "',120)";
						} catch (ParseException e3) {
							try {
								return "CONVERT(DATETIME,'"
										+ DfSQL.format(DateFormat.getDateInstance(DateFormat.SHORT).parse(valor))
										+ "',120)";
							} catch (ParseException e4) {
								// When every format fails, an inline error marker comes back
								// instead of an exception, for example <<ERRO:'abc'->DATETIME>>.
								return "<<ERRO:'" + valor + "'->" + tipo + ">>";
							}
						}
					}
				}
			}
		} else if (tipo.compareToIgnoreCase("FLOAT") == 0 || tipo.compareToIgnoreCase("MONEY") == 0
				|| tipo.toUpperCase().startsWith("DECIMAL")) {
			// BigDecimal checks the number and keeps its scale, so "12.50" stays "12.50";
			// non-numeric text such as "abc" gives the error marker.
			try {
				return new BigDecimal(valor).toString();
			} catch (NumberFormatException e) {
				return "<<ERRO:'" + valor + "'->" + tipo + ">>";
			}
		} else if (tipo.compareToIgnoreCase("BIT") == 0) {
			// Text starting with S, Y, O or 1, ignoring case, becomes 1, so "sim" gives 1 and "no"
			// gives 0.
			if (valor.toUpperCase().startsWith("S") || valor.toUpperCase().startsWith("Y")
					|| valor.toUpperCase().startsWith("O") || valor.toUpperCase().startsWith("1")) {
				return "1";
			} else {
				return "0";
			}
		} else {
			// Unknown types print a dictionary message naming the type and return null.
			SysDicionario dicionario = SysDicionario.getDicionario("erroConversaoTipo");
			System.err.println(dicionario.getTextoAjuda(new String[] { tipo }));
			return null;
		}

	}

	/**
	 * BigInteger validates the trimmed text but the untrimmed value is returned, so " 12" comes
	 * back as " 12" and "1a" gives <<ERRO:'1a'->INT>>.
	 */
	private static String inteiroToSql(String tipo, String valor) {
		try {
			new BigInteger(valor.trim());
			return valor;
		} catch (NumberFormatException e) {
			return "<<ERRO:'" + valor + "'->" + tipo + ">>";
		}
	}

	public static String num2Extenso(double num, String intSing, String intPlur, String centSing, String centPlur) {
		// Delegates to Other.num2Extenso with the singular and plural names for the whole and
		// fractional parts.
		return Other.num2Extenso(num, intSing, intPlur, centSing, centPlur);
	}

}
