/*
 * Edits text that belongs to a SysValor, to the condition of a SysFiltroSql, or a standalone text
 * with a title. Any document event marks the text as changed, the undo manager records edits, and
 * a one-second timer reports a mouse that stops over the text. The value is not held by reference:
 * its scope and field are kept, and getSysValor looks it up again on each call through the scope's
 * detail. The editor listens to that detail to reload on revalidation and to close when it closes.
 * Saving writes to the SQL filter when one is set, otherwise to the value; avancar saves and then
 * closes, and cancelar closes without saving.
 */
package com.quadelor.jbusiness.gui.panels;

import com.quadelor.UtilString;
import com.quadelor.jbusiness.gui.Panel;
import com.quadelor.jbusiness.gui.WorkplaceTabbedPane;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.swing.Acoes;
import com.quadelor.swing.ActionExtension;
import com.quadelor.swing.IPanelEditorSysFiltro;
import com.quadelor.swing.IPanelEditorSysValor;
import com.quadelor.swing.JOptionPane;
import com.quadelor.sys.campo.IfDataType;
import com.quadelor.sys.campo.SysCampoFormatado;
import com.quadelor.sys.detalhe.SysDetalhe;
import com.quadelor.sys.escopo.SysEscopoFormatado;
import com.quadelor.sys.filtro.SysFiltro;
import com.quadelor.sys.filtro.SysFiltroSql;
import com.quadelor.sys.valor.SysRegistro;
import com.quadelor.sys.valor.SysValor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;
import javax.swing.undo.UndoManager;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * Editor de texto: edita o texto de um SysValor, de um filtro SQL ou um texto solto (zoom). As
 * subclasses podem pôr outro componente em jTextComponent antes de initComponents; sem isso o
 * texto é editado em rSyntaxTextArea.
 */
public class EditText extends Panel implements IPanelEditorSysValor, IPanelEditorSysFiltro, DocumentListener, SysDetalhe.SysDetalheListener {
	private static final long serialVersionUID = 1L;

	protected final JToolBar jToolBar = new JToolBar();
	protected final RSyntaxTextArea rSyntaxTextArea = new RSyntaxTextArea();
	/**
	 * Stays null until initComponents, which falls back to rSyntaxTextArea when no subclass has
	 * set it.
	 */
	protected JTextComponent jTextComponent;
	protected final UndoManager undoManager = new UndoManager();
	/**
	 * Scope and field together identify the edited value, so the editor follows whatever record
	 * the scope currently holds.
	 */
	protected SysEscopoFormatado sysEscopoSysValor;
	protected SysCampoFormatado sysCampoSysValor;
	protected SysFiltro sysFiltro;
	protected String titulo;
	/**
	 * Set by every document event, including text replaced by code; cleared only by a reset
	 * setTexto or by salvar.
	 */
	protected boolean changed = false;
	protected boolean crLfManual = false;
	private MouseEvent ultimoMouseEvent;
	/**
	 * restart on each mouse move, together with setRepeats(false), means mouseParado runs once,
	 * only after one second without movement.
	 */
	private final Timer timerMouseParado = new Timer(1000, new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent actionEvent) {
			mouseParado(ultimoMouseEvent);
		}
	});

	//-----------------------------------------------------------------------------------
	/**
	 * Procura nas abas abertas um EditText que edite este mesmo SysValor (por identidade).
	 */
	public static EditText findEditText(SysValor sysValor) {
		// Only the direct component of each tab is checked and compared by identity; returns the
		// first match, or null when none is found.
		Set<WorkplaceTabbedPane> workplaceTabbedPanes = WorkplaceTabbedPane.getWorkplaceTabbedPanes();
		for (WorkplaceTabbedPane workplaceTabbedPane : workplaceTabbedPanes) {
			for (int tabIndex = 0; tabIndex < workplaceTabbedPane.getTabCount(); tabIndex++) {
				Component component = workplaceTabbedPane.getComponentAt(tabIndex);
				if (component instanceof EditText && ((EditText) component).getSysValor() == sysValor)
					return (EditText) component;
			}
		}
		return null;
	} //findEditText

	//-----------------------------------------------------------------------------------
	public EditText() {
		super();
		// Only an exact EditText builds itself here; a subclass must call these three methods
		// itself after choosing its jTextComponent.
		if (getClass() == EditText.class) {
			initComponents();
			initAcoes();
			validaAcoes();
		}
	} //EditText

	//-----------------------------------------------------------------------------------
	public EditText(SysValor sysValor) {
		this();
		// The style is set before the value is loaded, so its text shows with the highlighting for
		// the field's data type.
		setSyntaxEditingStyle(sysValor);
		setSysValor(sysValor);
	} //EditText

	//-----------------------------------------------------------------------------------
	public EditText(String texto, String titulo) {
		this();
		this.titulo = titulo;
		// A reset load makes the initial text count as unchanged and keeps it out of the undo
		// history.
		setTexto(texto, true);
	} //EditText

	//-----------------------------------------------------------------------------------
	@Override
	public void initComponents() {
		if (jTextComponent == null)
			jTextComponent = rSyntaxTextArea;
		setLayout(new BorderLayout());
		jToolBar.setFloatable(false);
		add(jToolBar, BorderLayout.NORTH);
		if (jTextComponent instanceof RSyntaxTextArea)
			add(new RTextScrollPane((RSyntaxTextArea) jTextComponent), BorderLayout.CENTER);
		else
			add(new JScrollPane(jTextComponent), BorderLayout.CENTER);
		// Both listeners are attached to the document object present now, so a component that
		// later swaps its document would stop reporting changes and undoable edits.
		jTextComponent.getDocument().addDocumentListener(this);
		jTextComponent.getDocument().addUndoableEditListener(undoManager);
		jTextComponent.addMouseMotionListener(new MouseAdapter() {
			@Override
			public void mouseMoved(MouseEvent mouseEvent) {
				ultimoMouseEvent = mouseEvent;
				timerMouseParado.restart();
			}
		});
		timerMouseParado.setRepeats(false);
	} //initComponents

	//-----------------------------------------------------------------------------------
	@Override
	protected void initAcoes() {
		Acoes.setupAcao(this);
		// The toolbar and the key bindings differ: Limpar and Recuperar are toolbar-only, while
		// undo and redo are available only from the keyboard.
		Acoes.buildJToolBar(this, jToolBar, new String[] {
				"actionCancelar", "actionLimpar", "actionRecuperar", "actionSalvar", "actionAvancar", "actionOpenFindReplace" });
		Acoes.buildKeyBinding(this, jTextComponent, JComponent.WHEN_FOCUSED, new String[] {
				"actionCancelar", "actionSalvar", "actionAvancar", "actionOpenFindReplace", "actionUndo", "actionRedo" });
	} //initAcoes

	//-----------------------------------------------------------------------------------
	/**
	 * Sem SysValor nem filtro não há onde salvar nem o que recuperar.
	 */
	public void validaAcoes() {
		boolean temDestino = getSysValor() != null || sysFiltro != null;
		getAcao("actionSalvar").setEnabled(temDestino);
		getAcao("actionRecuperar").setEnabled(temDestino);
	} //validaAcoes

	//-----------------------------------------------------------------------------------
	public void setTabs(int numCaracteres) {
		if (jTextComponent instanceof JTextArea) {
			((JTextArea) jTextComponent).setTabSize(numCaracteres);
		} else if (jTextComponent instanceof JTextPane) {
			// A JTextPane has no tab size, so 40 stops are built, each the width of numCaracteres
			// spaces; for example, a 7 px space and 4 characters give stops at 28, 56, … 1120 px.
			int largura = jTextComponent.getFontMetrics(jTextComponent.getFont()).charWidth(' ') * numCaracteres;
			TabStop[] tabStops = new TabStop[40];
			for (int i = 0; i < tabStops.length; i++)
				tabStops[i] = new TabStop((i + 1) * largura);
			SimpleAttributeSet atributos = new SimpleAttributeSet();
			StyleConstants.setTabSet(atributos, new TabSet(tabStops));
			JTextPane jTextPane = (JTextPane) jTextComponent;
			// The tab set is applied as paragraph attributes over the whole current text.
			jTextPane.getStyledDocument().setParagraphAttributes(0, jTextPane.getDocument().getLength(), atributos, false);
		}
	} //setTabs

	//-----------------------------------------------------------------------------------
	/**
	 * O texto guardado usa fim de linha CR+LF; no editor as linhas terminam só em LF.
	 */
	public void setCrLfManual() {
		crLfManual = true;
	} //setCrLfManual

	//-----------------------------------------------------------------------------------
	public void setSyntaxEditingStyle(SysValor sysValor) {
		String estilo = SyntaxConstants.SYNTAX_STYLE_NONE;
		// A null value or field leaves the type null, and any type not listed falls through to
		// plain text.
		IfDataType tipoI = sysValor == null || sysValor.getSysCampo() == null ? null : sysValor.getSysCampo().getIfDataType();
		if (tipoI == IfDataType.Executável_Java || tipoI == IfDataType.Executável_Script_Java)
			estilo = SyntaxConstants.SYNTAX_STYLE_JAVA;
		else if (tipoI == IfDataType.Executável_SQL_VbScript_Java)
			estilo = SyntaxConstants.SYNTAX_STYLE_VISUAL_BASIC;
		else if (tipoI == IfDataType.Executável_SQL || tipoI == IfDataType.Campo_de_Execução
				|| tipoI == IfDataType.Campo_Expressão_SQL || tipoI == IfDataType.Texto_SQL_Expressão_de_Campo
				|| tipoI == IfDataType.Texto_SQL_cláusula_FROM || tipoI == IfDataType.Texto_SQL_cláusula_WHERE
				|| tipoI == IfDataType.Texto_SQL_condicional)
			estilo = SyntaxConstants.SYNTAX_STYLE_SQL;
		rSyntaxTextArea.setSyntaxEditingStyle(estilo);
	} //setSyntaxEditingStyle

	//-----------------------------------------------------------------------------------
	public String getTexto() {
		String texto = jTextComponent.getText();
		// Only when setCrLfManual was called is the text passed through
		// UtilString.converteTipoFimLinha with "\r\n" as the target line end.
		if (crLfManual && texto != null)
			texto = UtilString.converteTipoFimLinha(new StringBuffer(texto), "\r\n").toString();
		return texto;
	} //getTexto

	//-----------------------------------------------------------------------------------
	public void setTexto(String texto) {
		setTexto(texto, false);
	} //setTexto

	//-----------------------------------------------------------------------------------
	/**
	 * Com reset, o texto passa a ser o original: não conta como alteração nem pode ser desfeito.
	 */
	public void setTexto(String texto, boolean reset) {
		if (texto != null)
			texto = texto.replace("\r\n", "\n");
		// setText fires document events that set changed to true, which is why a reset clears the
		// flag afterwards.
		jTextComponent.setText(texto);
		// Moves the caret to the start so the view opens at the beginning of the text.
		jTextComponent.setCaretPosition(0);
		if (reset) {
			undoManager.discardAllEdits();
			setChanged(false);
		}
	} //setTexto

	//-----------------------------------------------------------------------------------
	public boolean isChanged() {
		return changed;
	} //isChanged

	//-----------------------------------------------------------------------------------
	public void setChanged(boolean changed) {
		this.changed = changed;
	} //setChanged

	//-----------------------------------------------------------------------------------
	/**
	 * Chamado quando o mouse fica parado sobre o texto por um segundo.
	 */
	public void mouseParado(MouseEvent mouseEvent) {
	} //mouseParado

	//-----------------------------------------------------------------------------------
	@Override
	public void changedUpdate(DocumentEvent documentEvent) {
		setChanged(true);
	} //changedUpdate

	//-----------------------------------------------------------------------------------
	@Override
	public void insertUpdate(DocumentEvent documentEvent) {
		setChanged(true);
	} //insertUpdate

	//-----------------------------------------------------------------------------------
	@Override
	public void removeUpdate(DocumentEvent documentEvent) {
		setChanged(true);
	} //removeUpdate

	//-----------------------------------------------------------------------------------
	@Override
	public void setSysValor(SysValor sysValor) {
		if (sysValor == null)
			return;
		// The cast requires the value's record to belong to a SysEscopoFormatado.
		SysEscopoFormatado sysEscopo = (SysEscopoFormatado) sysValor.getSysRegistro().getSysEscopo();
		// The listener is moved only when the scope changes, so setting a second value of the same
		// scope does not register this editor twice.
		if (sysEscopoSysValor != sysEscopo) {
			if (sysEscopoSysValor != null)
				sysEscopoSysValor.getSysDetalhe().removeSysDetalheListener(this);
			sysEscopoSysValor = sysEscopo;
			if (sysEscopo != null)
				sysEscopo.getSysDetalhe().addSysDetalheListener(this);
		}
		sysCampoSysValor = sysValor.getSysCampo();
		// Loads the value's text as the new original, then re-enables or disables save and
		// recover.
		resetSysValor();
		validaAcoes();
	} //setSysValor

	//-----------------------------------------------------------------------------------
	@Override
	public SysValor getSysValor() {
		if (sysEscopoSysValor == null || sysCampoSysValor == null)
			return null;
		SysRegistro sysRegistro = sysEscopoSysValor.getSysRegistro();
		if (sysRegistro == null)
			return null;
		// With the false argument the detail may return no value; one is then created for the
		// current record, so a record always yields a value.
		SysValor sysValor = sysEscopoSysValor.getSysDetalhe().getSysValor(sysCampoSysValor, false);
		if (sysValor == null)
			sysValor = sysCampoSysValor.criaSysValor(sysRegistro);
		return sysValor;
	} //getSysValor

	//-----------------------------------------------------------------------------------
	public void resetSysValor() {
		SysValor sysValor = getSysValor();
		if (sysValor == null)
			return;
		// The value is loaded before reading when it is not complete, and it is marked as being
		// edited.
		if (!sysValor.isComplete())
			sysValor.loadValor();
		sysValor.setIsEditing(true);
		Object valor = sysValor.getValor();
		// A null value is shown as an empty text.
		setTexto(valor == null ? "" : valor.toString(), true);
	} //resetSysValor

	//-----------------------------------------------------------------------------------
	@Override
	public void sysDetalheChanged(SysDetalhe.SysDetalheEvent sysDetalheEvent) {
		SysDetalhe.SysDetalheEventType sysDetalheEventType = sysDetalheEvent.getSysDetalheEventType();
		// On revalidation the text is reloaded from the value, which discards unsaved edits; when
		// the detail closes, the panel closes too.
		if (sysDetalheEventType == SysDetalhe.SysDetalheEventType.SYSDETALHE_REVALIDATED)
			resetSysValor();
		else if (sysDetalheEventType == SysDetalhe.SysDetalheEventType.SYSDETALHE_CLOSED)
			closePanel();
	} //sysDetalheChanged

	//-----------------------------------------------------------------------------------
	@Override
	public void setSysFiltro(SysFiltro sysFiltro) {
		// Any filter is stored and enables saving, but only a SysFiltroSql replaces the text;
		// other filter types leave the current text as it is.
		this.sysFiltro = sysFiltro;
		if (sysFiltro instanceof SysFiltroSql)
			setTexto(((SysFiltroSql) sysFiltro).getCondicaoSQL(), true);
		validaAcoes();
	} //setSysFiltro

	//-----------------------------------------------------------------------------------
	@Override
	public SysFiltro getSysFiltro() {
		return sysFiltro;
	} //getSysFiltro

	//-----------------------------------------------------------------------------------
	/**
	 * A conexão do valor editado; sem valor, a conexão do programa.
	 */
	public SysConexao getSysConexao() {
		SysValor sysValor = getSysValor();
		// The value's connection is used only when it is a SysConexao; otherwise the program-wide
		// connection is returned.
		if (sysValor != null && sysValor.getSysConexao() instanceof SysConexao)
			return (SysConexao) sysValor.getSysConexao();
		return SysConexao.getSysConexao();
	} //getSysConexao

	//-----------------------------------------------------------------------------------
	@Override
	public String getName() {
		// The tab name is, in order of preference, the field's alias, the title, and then the
		// panel's default name.
		if (sysCampoSysValor != null)
			return sysCampoSysValor.getAlias();
		if (titulo != null)
			return titulo;
		return super.getName();
	} //getName

	//-----------------------------------------------------------------------------------
	@ActionExtension
	public void limpar() {
		// Goes through the document, so clearing counts as a change and can be undone.
		jTextComponent.setText("");
	} //limpar

	//-----------------------------------------------------------------------------------
	@ActionExtension
	public void undo() {
		if (undoManager.canUndo())
			undoManager.undo();
	} //undo

	//-----------------------------------------------------------------------------------
	@ActionExtension
	public void redo() {
		if (undoManager.canRedo())
			undoManager.redo();
	} //redo

	//-----------------------------------------------------------------------------------
	@ActionExtension
	public void openFindReplace() {
		new EditFindReplace(jTextComponent, EditFindReplace.TipoLayout.FRAME).showDialog(this);
	} //openFindReplace

	//-----------------------------------------------------------------------------------
	@Override
	@ActionExtension
	public void avancar() {
		// Saves first; when there is no SQL filter and the value is not editable, salvar has
		// already shown the reason and the panel stays open.
		salvar();
		SysValor sysValor = getSysValor();
		if (!(sysFiltro instanceof SysFiltroSql) && sysValor != null && !sysValor.isEditavel())
			return;
		// The detail listener is removed before closing so a closed editor no longer reacts to its
		// scope.
		removeSysDetalheListener();
		closePanel();
	} //avancar

	//-----------------------------------------------------------------------------------
	@Override
	@ActionExtension
	public void cancelar() {
		// Closes without saving, so any edits are dropped.
		removeSysDetalheListener();
		closePanel();
	} //cancelar

	//-----------------------------------------------------------------------------------
	private void removeSysDetalheListener() {
		if (sysEscopoSysValor != null)
			sysEscopoSysValor.getSysDetalhe().removeSysDetalheListener(this);
	} //removeSysDetalheListener

	//-----------------------------------------------------------------------------------
	/**
	 * Grava o texto no SysValor (ou na condição do filtro SQL). Um valor bloqueado mostra o motivo
	 * e nada é gravado.
	 */
	@Override
	@ActionExtension
	public void salvar() {
		// A SQL filter takes precedence over a value: its condition receives the text, even if a
		// value is also set.
		if (sysFiltro instanceof SysFiltroSql) {
			((SysFiltroSql) sysFiltro).setCondicaoSQL(getTexto());
			setChanged(false);
			return;
		}
		SysValor sysValor = getSysValor();
		if (sysValor == null)
			return;
		if (!sysValor.isEditavel()) {
			JOptionPane.showMessageDialog(this, sysValor.getMotivoBloqueio(), "Salvamento de Valor", JOptionPane.WARNING_MESSAGE);
			return;
		}
		// The value is updated with the text, then saveValor and readValor run in that order
		// before the changed flag is cleared.
		sysValor.updateValor(getTexto());
		sysValor.saveValor();
		sysValor.readValor();
		setChanged(false);
	} //salvar

	//-----------------------------------------------------------------------------------
	@Override
	@ActionExtension
	public void recuperar() {
		// Setting the same filter again reloads its SQL condition; without a filter, the value's
		// text is reloaded. Either way the reload counts as the new original.
		if (sysFiltro != null)
			setSysFiltro(sysFiltro);
		else
			resetSysValor();
	} //recuperar

} //EditText
