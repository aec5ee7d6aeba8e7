/*
 * Swing panel for checking counts against a grid of records: the user types commands such as
 * "3*ABC" in the top field, and each command adds to or replaces the count cell of the row whose
 * code column matches. It then writes the absolute difference into the diff column and colours the
 * row by the sign of that difference. The records come from the SysEscopo held by the grid. This
 * panel listens to that scope so it can drop its code cache when records are invalidated and
 * recolour rows when they are revalidated. Column indices must be set before initComponents, which
 * already recolours rows. Saving is delegated to an EditCheckSaver, which can read counts by
 * record id through getValoresByCodigo.
 */
package com.quadelor.jbusiness.gui.formEditCheck;

import com.quadelor.Conversion;
import com.quadelor.Nulls;
import com.quadelor.jbusiness.gui.PanelEditor;
import com.quadelor.jbusiness.gui.formCadastro.CadastroNavegacaoGrade;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.swing.Acoes;
import com.quadelor.swing.ActionExtension;
import com.quadelor.swing.JOptionPane;
import com.quadelor.sys.campo.SysCampoFormatado;
import com.quadelor.sys.escopo.SysEscopo;
import com.quadelor.sys.escopo.SysEscopoFormatado;
import com.quadelor.sys.filtro.SysFiltroAll;
import com.quadelor.sys.tabela.SysTabelaFormatada;
import com.quadelor.sys.valor.SysRegistro;
import com.quadelor.sys.valor.SysValor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.TreeMap;

import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class EditCheck extends PanelEditor implements SysEscopo.SysEscopoListener {

	/**
	 * Grid that also owns the SysEscopo; getSysEscopo reads the scope back from here, so the scope
	 * is stored in no other field.
	 */
	protected final CadastroNavegacaoGrade cadastroNavegacaoGrade = new CadastroNavegacaoGrade();

	/**
	 * Command field; its InputVerifier parses the text when focus tries to leave, and
	 * actionVerificaValorInserido parses it on a key binding.
	 */
	protected final JTextField cpoInsersao = new JTextField();

	protected final JPanel jPanelBotoes = new JPanel();
	protected final JButton jButtonAvancar = new JButton();
	protected final JButton jButtonCancelar = new JButton();
	protected final JButton jButtonSalvar = new JButton();
	protected final JButton jButtonRecuperar = new JButton();

	/**
	 * Lazy cache from code text to record, built by getSysRegistroByCode; null means it must be
	 * rebuilt, and it is set to null when the scope reports SYSREGISTROS_INVALIDATED.
	 */
	protected HashMap<String, SysRegistro> sysRegistroByCode;

	/**
	 * Column indices into each record's getValoresGrade list; -1 means unmapped, and the quantity
	 * getters then return null.
	 */
	protected int mapCodigo = -1;

	protected int mapQtdBase = -1;
	protected int mapQtdTarget = -1;
	protected int mapQtdCount = -1;
	protected int mapQtdDiff = -1;

	/**
	 * Row background per sign of the difference; a null colour leaves the background as it was, so
	 * positive differences are not coloured by default.
	 */
	protected Color corDiffMaiorZero = null;
	protected Color corDiffMenorZero = new Color(255, 150, 200);
	protected Color corDiffIgualZero = new Color(200, 255, 240);

	/**
	 * When null, salva reports success without saving anything.
	 */
	protected EditCheckSaver editCheckSaver = null;

	// true para considerar a soma do digitado com o que ja estava.
	// false para considerar apenas o que foi digitado.
	protected boolean isRelativo = true;

	/**
	 * No scope, all columns unmapped, relative mode.
	 */
	public EditCheck() {
		this(null, -1, -1, -1, -1, -1);
	}

	public EditCheck(SysEscopo sysEscopo, int mapCodigo, int mapQtdTarget, int mapQtdCount, int mapQtdDiff) {
		this(sysEscopo, mapCodigo, -1, mapQtdTarget, mapQtdCount, mapQtdDiff);
	}

	public EditCheck(SysEscopo sysEscopo, boolean isRelativo, int mapCodigo, int mapQtdTarget, int mapQtdCount,
			int mapQtdDiff) {
		this(sysEscopo, isRelativo, mapCodigo, -1, mapQtdTarget, mapQtdCount, mapQtdDiff);
	}

	public EditCheck(SysEscopo sysEscopo, int mapCodigo, int mapQtdBase, int mapQtdTarget, int mapQtdCount,
			int mapQtdDiff) {
		this(sysEscopo, true, mapCodigo, mapQtdBase, mapQtdTarget, mapQtdCount, mapQtdDiff);
	}

	/**
	 * Only indices other than -1 are assigned, so -1 keeps the field's default. The scope and
	 * columns are set before initComponents because its colorizeStatus call reads and writes those
	 * columns.
	 */
	public EditCheck(SysEscopo sysEscopo, boolean isRelativo, int mapCodigo, int mapQtdBase, int mapQtdTarget,
			int mapQtdCount, int mapQtdDiff) {
		if (sysEscopo != null)
			setSysEscopo(sysEscopo);
		this.isRelativo = isRelativo;
		if (mapCodigo != -1)
			setMapCodigo(mapCodigo);
		if (mapQtdBase != -1)
			setMapQtdBase(mapQtdBase);
		if (mapQtdTarget != -1)
			setMapQtdTarget(mapQtdTarget);
		if (mapQtdCount != -1)
			setMapQtdCount(mapQtdCount);
		if (mapQtdDiff != -1)
			setMapQtdDiff(mapQtdDiff);
		initComponents();
		initAcoes();
	}

	/**
	 * Moves this listener from the old scope to the new one, so events arrive only from the
	 * current scope.
	 */
	public void setSysEscopo(SysEscopo sysEscopo) {
		SysEscopo sysEscopoOld = getSysEscopo();
		if (sysEscopoOld != null)
			sysEscopoOld.removeSysEscopoListener(this);
		cadastroNavegacaoGrade.setSysEscopo(sysEscopo);
		if (sysEscopo != null)
			sysEscopo.addSysEscopoListener(this);
	}

	public boolean isRelativo() {
		return isRelativo;
	}

	public void setRelativo(boolean isRelativo) {
		this.isRelativo = isRelativo;
	}

	public void setMapCodigo(int mapCodigo) {
		this.mapCodigo = mapCodigo;
	}

	public void setMapQtdBase(int mapQtdBase) {
		this.mapQtdBase = mapQtdBase;
	}

	public void setMapQtdTarget(int mapQtdTarget) {
		this.mapQtdTarget = mapQtdTarget;
	}

	public void setMapQtdCount(int mapQtdCount) {
		this.mapQtdCount = mapQtdCount;
	}

	public void setMapQtdDiff(int mapQtdDiff) {
		this.mapQtdDiff = mapQtdDiff;
	}

	public void setEditCheckSaver(EditCheckSaver editCheckSaver) {
		this.editCheckSaver = editCheckSaver;
	}

	public void setCorDiffMaiorZero(Color corDiffMaiorZero) {
		this.corDiffMaiorZero = corDiffMaiorZero;
	}

	public void setCorDiffMenorZero(Color corDiffMenorZero) {
		this.corDiffMenorZero = corDiffMenorZero;
	}

	public void setCorDiffIgualZero(Color corDiffIgualZero) {
		this.corDiffIgualZero = corDiffIgualZero;
	}

	@Override
	public void initComponents() {

		setLayout(new BorderLayout());
		add(cpoInsersao, BorderLayout.NORTH);
		// Returning false from verify keeps focus in the field, so unparseable text, an unknown
		// code, or empty text all block leaving it.
		InputVerifier inputVerifier = new InputVerifier() {
			@Override
			public boolean verify(JComponent input) {
				if (input != cpoInsersao)
					return true;
				JTextField cpoInsersao = (JTextField) input;
				String texto = cpoInsersao.getText();
				return checkCodigo(texto);
			}
		};
		cpoInsersao.setInputVerifier(inputVerifier);

		add(cadastroNavegacaoGrade, BorderLayout.CENTER);

		colorizeStatus();

		jPanelBotoes.setFocusable(false);

		jPanelBotoes.add(jButtonAvancar);
		jPanelBotoes.add(jButtonSalvar);
		jPanelBotoes.add(jButtonRecuperar);
		jPanelBotoes.add(jButtonCancelar);

		add(jPanelBotoes, BorderLayout.SOUTH);

	}

	@Override
	protected void initAcoes() {
		Acoes.setupAcao(this);
		// These bindings act only while the command field has focus; the ones below act anywhere
		// in the window.
		Acoes.buildKeyBinding(this, cpoInsersao, WHEN_FOCUSED, new String[] { "actionVerificaValorInserido",
				"actionProcurar",
				"actionProcurarNext",
				"actionProcurarNextUp",
				"actionProcurarNextDown"
		});
		Acoes.buildKeyBinding(this, this, WHEN_IN_FOCUSED_WINDOW, new String[] { "actionCancelar",
				"actionRecuperar",
				"actionSalvar",
				"actionAvancar"
		});
		Acoes.buildJButton(this, jButtonCancelar, "actionCancelar");
		Acoes.buildJButton(this, jButtonRecuperar, "actionRecuperar");
		Acoes.buildJButton(this, jButtonSalvar, "actionSalvar");
		Acoes.buildJButton(this, jButtonAvancar, "actionAvancar");
	}

	public SysEscopo getSysEscopo() {
		return cadastroNavegacaoGrade.getSysEscopo();
	}

	public CadastroNavegacaoGrade getCadastroNavegacaoGrade() {
		return cadastroNavegacaoGrade;
	}

	public void redimensionaColunas() {
		cadastroNavegacaoGrade.redimensionaColunas();
	}

	@Override
	public void sysEscopoChanged(SysEscopo.SysEscopoEvent sysEscopoEvent) {
		SysEscopo.SysEscopoEventType sysEscopoEventType = sysEscopoEvent.getSysEscopoEventType();

		// Eventos de escopos que nao sejam o escopo principal sao ignorados.
		SysEscopo sysEscopo = (SysEscopo) sysEscopoEvent.getSource();
		// The source check guards against events from a scope this panel no longer uses.
		if (sysEscopo != getSysEscopo())
			return;

		if (sysEscopoEventType == SysEscopo.SysEscopoEventType.SYSREGISTROS_INVALIDATED) {
			invalidaSysRegistroByCode();
		} else if (sysEscopoEventType == SysEscopo.SysEscopoEventType.SYSREGISTROS_REVALIDATED) {
			colorizeStatus();
		}

	}

	/**
	 * Recomputes count, difference and colour for every visible row, then repaints the grid once.
	 */
	protected void colorizeStatus() {
		SysEscopo sysEscopo = getSysEscopo();
		if (sysEscopo == null)
			return;
		for (SysEscopo.SysRegistroVisivel sysRegistroVisivel : sysEscopo.getSysRegistrosVisiveis()) {
			SysRegistro sysRegistro = sysRegistroVisivel.getSysRegistro();
			Integer quantBase = getQuantBase(sysRegistro);
			Integer quantTarget = getQuantTarget(sysRegistro);
			Integer quantCount = getQuantCount(sysRegistro);
			Integer quantDiff = null;
			if ((quantCount != null) && (quantBase != null))
				quantDiff = quantCount - quantBase;
			// When a target is mapped, this overrides the base-only result. Example: count 5,
			// target 3, base 1 gives 5 - 3 - 1 = 1.
			if ((quantCount != null) && (quantTarget != null))
				quantDiff = quantCount - quantTarget - Nulls.isNull(quantBase, 0);
			colorizeStatus(sysRegistro, quantCount, quantDiff);

		}
		cadastroNavegacaoGrade.repaint();
	}

	/**
	 * Writes into the record's in-memory grid values only; persistence is left to the saver.
	 * mapQtdCount is written without a range check, so it must be mapped.
	 */
	public void colorizeStatus(SysRegistro sysRegistro, Integer quantCount, Integer quantDiff) {
		ArrayList<Object> valoresGrade = sysRegistro.getValoresGrade();
		valoresGrade.set(mapQtdCount, quantCount);
		if (mapQtdDiff >= 0) {
			if (quantDiff == null)
				valoresGrade.set(mapQtdDiff, null);
			else
				valoresGrade.set(mapQtdDiff, Math.abs(quantDiff));
		}

		// Without a difference the colour is not changed.
		if (quantDiff == null)
			return;
		if ((quantDiff > 0) && (corDiffMaiorZero != null))
			sysRegistro.setBackgroundColor(corDiffMaiorZero);
		if ((quantDiff == 0) && (corDiffIgualZero != null))
			sysRegistro.setBackgroundColor(corDiffIgualZero);
		if ((quantDiff < 0) && (corDiffMenorZero != null))
			sysRegistro.setBackgroundColor(corDiffMenorZero);
	}

	// ================================================================================
	// VERIFICACAO
	// ================================================================================
	protected boolean checkCodigo(String texto) {
		// Parses "quantity*code" or "quantity/code". A trailing separator or no separator at all
		// uses the current record's code, so "3*" and "3" both mean 3 of the selected row.
		if ((texto == null) || texto.isEmpty()) {
			return false;
		}

		String titulo = "Interpretação de Comando";
		String strQuant = null;
		String codigo = null;
		// Only plain spaces are removed, so other whitespace reaches the split and the conversion.
		String textoAux = texto.replaceAll(" ", "");
		if (textoAux.isEmpty()) {
			return false;
		}

		// Example: "3*" becomes "3*ABC" when the current code is ABC, then "3 ABC", which gives
		// quantity 3 and code ABC.
		if (textoAux.endsWith("*")) {
			// nao tem produto apos o asterisco. Presume-se o proprio.
			textoAux = textoAux + getCodigo(); // adicionado o codigo do proprio produto.
			textoAux = textoAux.replaceAll("\\*", " ");
			textoAux = textoAux.replaceAll("\\/", " ");
			String[] parts = textoAux.split(" ");
			int nParts = parts.length;
			if (nParts == 1) {
				strQuant = "1";
				codigo = parts[0];
			} else if (nParts == 2) {
				strQuant = parts[0];
				codigo = parts[1];
			} else {
				String message = "Não foi possível interpretar as partes do texto inserido!";
				JOptionPane.showMessageDialog(this, message, titulo, JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// ver se esta inserindo sem o produto. Presume-se que seja o mesmo.
			if (!textoAux.contains("*") && !textoAux.contains("/")) {
				textoAux = textoAux + "*"; // insercao do asterisco.
				textoAux = textoAux + getCodigo(); // adicionando o proprio codigo do produto.
			}
			textoAux = textoAux.replaceAll("\\*", " ");
			textoAux = textoAux.replaceAll("\\/", " ");
			String[] parts = textoAux.split(" ");
			int nParts = parts.length;
			if (nParts == 1) {
				strQuant = "1";
				codigo = parts[0];
			} else if (nParts == 2) {
				strQuant = parts[0];
				codigo = parts[1];
			} else {
				String message = "Não foi possível interpretar as partes do texto inserido!";
				JOptionPane.showMessageDialog(this, message, titulo, JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		Integer quant = Conversion.toInteger(strQuant);
		// A non-numeric quantity, such as a code typed without a separator, ends here with an
		// error dialog.
		if (quant == null) {
			String message = "Não foi possível interpretar a quantidade inserida!";
			JOptionPane.showMessageDialog(this, message, titulo, JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return checkCodigoAux(codigo, quant);
	}

	/**
	 * Looks up the record by exact code text and selects it. The count is the old count plus quant
	 * in relative mode, or quant alone otherwise. The difference treats a null base or target as
	 * 0. Example: relative, old count 2, typed 3, target 3 gives count 5 and difference 2.
	 */
	protected boolean checkCodigoAux(String codigo, int quant) {
		String titulo = "Interpretação de Comando";
		HashMap<String, SysRegistro> sysRegistroByCode = getSysRegistroByCode(titulo);
		SysRegistro sysRegistro = sysRegistroByCode.get(codigo);
		if (sysRegistro == null) {
			String message = "Registro não encontrado!";
			JOptionPane.showMessageDialog(this, message, titulo, JOptionPane.ERROR_MESSAGE);
			return false;
		}
		sysRegistro.select();
		Integer quantBase = getQuantBase(sysRegistro);
		Integer quantTarget = getQuantTarget(sysRegistro);
		Integer quantCount = getQuantCount(sysRegistro);
		if (isRelativo)
			quantCount = Nulls.isNull(quantCount, 0) + Nulls.isNull(quant, 0);
		else
			quantCount = Nulls.isNull((Integer) quant, 0);

		Integer quantDiff = quantCount - Nulls.isNull(quantBase, 0) - Nulls.isNull(quantTarget, 0);

		// The warning does not stop the update: the new count is still stored below.
		enviaMensagemErroDiff(quantDiff);

		colorizeStatus(sysRegistro, quantCount, quantDiff);
		cadastroNavegacaoGrade.repaint();

		// Clearing the field lets the verifier pass on the next focus change only if new text is
		// valid; focus is requested later, after the current focus or key event has finished.
		cpoInsersao.setText(null);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				cpoInsersao.requestFocusInWindow();
			}
		};
		SwingUtilities.invokeLater(runnable);

		return true;
	}

	/**
	 * Code of the scope's current record; null when there is no scope, the code column is
	 * unmapped, or the cell is null.
	 */
	public String getCodigo() {
		SysEscopo sysEscopo = getSysEscopo();
		if (sysEscopo == null)
			return null;

		SysRegistro sysRegistro = sysEscopo.getSysRegistro();
		return getCodigo(sysRegistro);
	}

	public String getCodigo(SysRegistro sysRegistro) {
		if (mapCodigo < 0)
			return null;
		if (sysRegistro == null)
			return null;

		Object value = sysRegistro.getValoresGrade().get(mapCodigo);
		if (value == null)
			return null;
		return Conversion.toString(value);
	}

	/**
	 * Integer cells are used as is, BigDecimal cells are truncated by intValue, and any other type
	 * reads as null; getQuantBase and getQuantTarget follow the same rules.
	 */
	public Integer getQuantCount(SysRegistro sysRegistro) {
		Integer quantCount;
		if (mapQtdCount < 0)
			return null;
		Object value = sysRegistro.getValoresGrade().get(mapQtdCount);
		if (value == null)
			quantCount = null;
		else if (value instanceof Integer)
			quantCount = (Integer) value;
		else if (value instanceof BigDecimal)
			quantCount = ((BigDecimal) value).intValue();
		else
			quantCount = null;
		return quantCount;
	}

	public Integer getQuantBase(SysRegistro sysRegistro) {
		Integer quantBase;
		if (mapQtdBase < 0)
			return null;
		Object value = sysRegistro.getValoresGrade().get(mapQtdBase);
		if (value == null)
			quantBase = null;
		else if (value instanceof Integer)
			quantBase = (Integer) value;
		else if (value instanceof BigDecimal)
			quantBase = ((BigDecimal) value).intValue();
		else
			quantBase = null;
		return quantBase;
	}

	public Integer getQuantTarget(SysRegistro sysRegistro) {
		Integer quantTarget;
		if (mapQtdTarget < 0)
			return null;
		Object value = sysRegistro.getValoresGrade().get(mapQtdTarget);
		if (value == null)
			quantTarget = null;
		else if (value instanceof Integer)
			quantTarget = (Integer) value;
		else if (value instanceof BigDecimal)
			quantTarget = ((BigDecimal) value).intValue();
		else
			quantTarget = null;
		return quantTarget;
	}

	public void invalidaSysRegistroByCode() {
		sysRegistroByCode = null;
	}

	/**
	 * Builds the cache once from all records of the scope, not just the visible ones. If two
	 * records share a code, the later one overwrites the earlier. Returns null, after a dialog,
	 * when there is no scope.
	 */
	public HashMap<String, SysRegistro> getSysRegistroByCode(String titulo) {
		if (sysRegistroByCode != null)
			return sysRegistroByCode;
		Collection<SysRegistro> sysRegistros = getSysRegistros(titulo);
		if (sysRegistros == null)
			return null;

		sysRegistroByCode = new HashMap<String, SysRegistro>(sysRegistros.size());
		for (SysRegistro sysRegistro : sysRegistros) {
			ArrayList<Object> values = sysRegistro.getValoresGrade();
			Object valor = values.get(mapCodigo);
			String key = Conversion.toString(valor);
			sysRegistroByCode.put(key, sysRegistro);
		}
		return sysRegistroByCode;
	}

	/**
	 * Shows an error dialog and returns null when no scope is set; callers must check for null.
	 */
	protected Collection<SysRegistro> getSysRegistros(String titulo) {
		SysEscopo sysEscopo = getSysEscopo();
		if (sysEscopo == null) {
			String message = "Não foi encontrado o escopo de trabalho!";
			JOptionPane.showMessageDialog(this, message, titulo, JOptionPane.ERROR_MESSAGE);
			return null;
		}
		return sysEscopo.getSysRegistrosTodos();
	}

	/**
	 * Keys are record ids from getId, not values of the code column. The TreeMap orders them, and
	 * null counts are kept as null entries so the saver can skip them.
	 */
	public TreeMap<Comparable<?>, Integer> getValoresByCodigo() {
		Integer quantCount;
		Collection<SysRegistro> sysRegistros = getSysRegistros("Obtenção dos Valores");
		if (sysRegistros == null)
			return null;
		TreeMap<Comparable<?>, Integer> valoresByCodigo = new TreeMap<Comparable<?>, Integer>();
		for (SysRegistro sysRegistro : sysRegistros) {
			ArrayList<Object> values = sysRegistro.getValoresGrade();
			Object value = values.get(mapQtdCount);
			if (value == null)
				quantCount = null;
			else if (value instanceof Integer)
				quantCount = (Integer) value;
			else if (value instanceof BigDecimal)
				quantCount = ((BigDecimal) value).intValue();
			else
				quantCount = null;
			valoresByCodigo.put(sysRegistro.getId(), quantCount);
		}
		return valoresByCodigo;
	}

	// ================================================================================
	// ACOES - PROCURAR
	// ================================================================================
	@ActionExtension
	public void procurar() {
		// The search runs in the grid. Down reuses procurarNext, while Up has its own grid method.
		cadastroNavegacaoGrade.procurar(1);
	}

	@ActionExtension
	public void procurarNext() {
		cadastroNavegacaoGrade.procurarNext();
	}

	@ActionExtension
	public void procurarNextDown() {
		cadastroNavegacaoGrade.procurarNext();
	}

	@ActionExtension
	public void procurarNextUp() {
		cadastroNavegacaoGrade.procurarNextUp();
	}

	@ActionExtension
	public void verificaValorInserido() {
		String texto = cpoInsersao.getText();
		checkCodigo(texto);
	}

	// ================================================================================
	// ACOES - SALVAR/RECUPERAR/CANCELAR/AVANCAR
	// ================================================================================
	@Override
	@ActionExtension
	public void avancar() {
		// The panel closes only when saving succeeded; a saver returning false keeps it open.
		if (!salva())
			return;
		closePanel();
	}

	@Override
	@ActionExtension
	public void cancelar() {
		cancela();
	}

	@Override
	@ActionExtension
	public void salvar() {
		salva();
	}

	@Override
	@ActionExtension
	public void recuperar() {
		recupera();
	}

	// ================================================================================
	// IMPLEMENTACOES - ACOES
	// ================================================================================
	public boolean salva() {
		// Without a saver, saving is a no-op that counts as success.
		if (editCheckSaver == null)
			return true;
		return editCheckSaver.salva(this);
	}

	public void cancela() {
		// Invalidating the scope's records discards the counts typed since the last load before
		// the panel closes.
		recupera();
		closePanel();
	}

	public void recupera() {
		// Requires a scope; typed counts are dropped by invalidating the scope's records.
		getSysEscopo().invalidaSysRegistros();
		repaint();
	}

	// ================================================================================
	// TESTE
	// ================================================================================
	public static void teste1() {
		SysConexao sysConexao = SysConexao.getSysConexao();

		SysTabelaFormatada sysTabela = SysTabelaFormatada.getSysTabelaFormatada(sysConexao, "FLMovLojasItems", 0);
		SysCampoFormatado sysCampoQuant = sysTabela.getSysCampo("FLMLIQuant");

		String titulo = "Teste de Componente EditCheck";
		int id = 472;
		String select = "FLMovLojasItem_ID ID, FLMEAN13 EAN13, FLMModelo Modelo, FLMSigla Unidade, CONVERT(INT,FLMLIQuant) Quant, 3 QuantAlvo, NULL [Diferença]";
		String fromAdicional = "INNER JOIN FLModelos ON FLMLIModeloID=FLModelo_ID";
		String where = "FLMLIMovLojaID=" + id;
		String orderBy = "ID";
		SysEscopoFormatado sysEscopo = new SysEscopoFormatado(sysTabela, where, null);
		sysEscopo.setSelect(select);
		sysEscopo.setFromAdicional(fromAdicional);
		sysEscopo.setSysFiltro(new SysFiltroAll());
		sysEscopo.setOrdenacao(orderBy);

		int mapCodigo = 0;
		int mapQtdTarget = sysEscopo.getCol("QuantAlvo");
		int mapQtdCount = sysEscopo.getCol("Quant");
		int mapQtdDiff = sysEscopo.getCol("Diferença");

		EditCheckSaver editCheckSaver = new EditCheckSaver() {
			@Override
			public boolean salva(EditCheck editCheck) {
				TreeMap<Comparable<?>, Integer> valoresByCodigo = editCheck.getValoresByCodigo();
				for (Comparable<?> codigo : editCheck.getValoresByCodigo().keySet()) {
					Integer valor = valoresByCodigo.get(codigo);
					if (valor == null)
						continue;
					SysRegistro sysRegistro = sysEscopo.getSysRegistro(codigo);
					SysValor sysValor = sysCampoQuant.criaSysValor(sysRegistro);
					sysValor.updateValorAux(valor, sysRegistro);
					sysValor.saveValorAux();
				}
				return true;
			}
		};

		EditCheck editCheck = new EditCheck(sysEscopo, mapCodigo, mapQtdTarget, mapQtdCount, mapQtdDiff);
		editCheck.setEditCheckSaver(editCheckSaver);
		editCheck.setName(titulo);
		editCheck.showDialog();
	}

	/**
	 * Acts only when the scope has a column named QuantAtual; there, a negative difference shows
	 * an error dialog, but the caller still applies the update.
	 */
	public void enviaMensagemErroDiff(Integer qtdeDif) {
		SysEscopo sysEscopo = getSysEscopo();
		Integer coluna = sysEscopo.getCol("QuantAtual");
		if (coluna < 0) {
			return;
		}
		if (qtdeDif < 0) {
			JOptionPane.showMessageDialog(this, "QuantAtual deve ser maior ou igual que QuantAnterior.", "JBusiness",
					JOptionPane.ERROR_MESSAGE);
		}
	}

}
