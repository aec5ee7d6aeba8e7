/*
 * A Swing panel for viewing and editing database object permissions, centred on either one object
 * or one user or group at a time. Picking a header combo, or calling a static factory, runs
 * setObjetoId or setUid; each clears the other key, reloads the permission set from the database
 * and rebuilds the table. The toolbar actions add or remove permission combinations chosen in a
 * modal filter dialog, or remove selected rows. These edits change only the in-memory sorted set
 * until savePermissoes writes it back for the current object or user.
 */
package com.quadelor.jbusiness.gui;

import com.quadelor.Permissao;
import com.quadelor.Permissao.TipoPermissao;
import com.quadelor.jbusiness.gui.components.CampoCombo;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.swing.Acoes;
import com.quadelor.swing.ActionExtension;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

/**
 * Works in one of two modes: objetoId set and uid null, or the reverse. Before the first setter
 * call both hold 0, so the table shows a single column.
 */
public class FormPermissoes extends Panel implements PropertyChangeListener {
	private static final long serialVersionUID = 1L;
	/**
	 * Shared instance; the constructor stores itself here, so each new FormPermissoes replaces the
	 * one the static factories hand out.
	 */
	protected static FormPermissoes formPermissoes;

	/**
	 * Working copy of the permissions being edited; as a TreeSet it keeps one element per key that
	 * compares equal under Permissao's ordering, so adding a combination twice leaves a single
	 * row.
	 */
	protected final SortedSet<Permissao> permissoes = new TreeSet<Permissao>();
	
	/**
	 * Objeto cujas permissoes de acesso estao sendo exibidas
	 */
	protected Integer objetoId = 0;

	/**
	 * Grupo/Usuario cujas permissoes de acesso estao sendo exibidas
	 */
	protected Integer uid = 0;

	//
	// Componentes de interface do usuario
	//
	
	protected final JTableModelPermissoes jTableModelPermissoes = new JTableModelPermissoes();
	/**
	 * The table reads a snapshot array held by the model, not the set directly, so every change to
	 * permissoes must be followed by redoData or redoStructure.
	 */
	protected final JTable jTablePermissoes = new JTable(jTableModelPermissoes);
	protected final JScrollPane jScrollPanelPermissoes = new JScrollPane();
	protected final JToolBar jToolBar = new JToolBar();
	
	/**
	 * Header panels: the object combo and the user combo both report selections to propertyChange.
	 */
	protected final JPanel jPanelObjeto = new JPanel();
	protected final JPanel jPanelUsuario = new JPanel();
	protected final JPanel jPanelObjetoUsuario = new JPanel();
	protected final CampoCombo campoComboObjeto = new CampoCombo();
	protected final CampoCombo campoComboUsuario = new CampoCombo();

	/**
	 * Filter panels live only inside the filter dialog; setObjetoId and setUid show the one for
	 * whichever side is not fixed.
	 */
	protected final JPanel jPanelFiltragemObjetos = new JPanel();
	protected final CampoCombo campoComboFiltragemObjeto  = new CampoCombo();
	protected final JTextField jTextFieldFiltragemObjeto = new JTextField();
	
	protected final JPanel jPanelFiltragemUsuarios = new JPanel();
	protected final CampoCombo campoComboFiltragemUsuario  = new CampoCombo();
	protected final JTextField jTextFieldFiltragemUsuario = new JTextField();

	protected final JPanel jPanelFiltragem = new JPanel();		
	protected final JPanel jPanelFiltragemPermissoes = new JPanel();
	/**
	 * Holds the pane behind the last dialog built by getJDialogFiltragem, so filtroConfirmado can
	 * read which button closed it.
	 */
	private com.quadelor.swing.JOptionPane jOptionPaneFiltragem;
	
	/**
	 * Allow checkboxes, one per permission kind; the Nega boxes below are the matching deny
	 * options.
	 */
	protected final JCheckBox cpoPermLeituraFilt = new JCheckBox();
	protected final JCheckBox cpoPermAlteracaoFilt = new JCheckBox();
	protected final JCheckBox cpoPermInsersaoFilt = new JCheckBox();
	protected final JCheckBox cpoPermExclusaoFilt = new JCheckBox();
	protected final JCheckBox cpoPermExecucaoFilt = new JCheckBox();
	protected final JCheckBox cpoPermReferenciaFilt = new JCheckBox();
	
	protected final JCheckBox cpoNegaLeituraFilt = new JCheckBox();
	protected final JCheckBox cpoNegaAlteracaoFilt = new JCheckBox();
	protected final JCheckBox cpoNegaInsersaoFilt = new JCheckBox();
	protected final JCheckBox cpoNegaExclusaoFilt = new JCheckBox();
	protected final JCheckBox cpoNegaReferenciaFilt = new JCheckBox();
	protected final JCheckBox cpoNegaExecucaoFilt = new JCheckBox();

	/**
	 * Creates the shared form on first use (the constructor assigns formPermissoes), then switches
	 * it to the given object; the other factories below follow the same steps.
	 */
	public static FormPermissoes getFormPermissoesObjeto (int objetoId) {
		if (formPermissoes == null) {
			new FormPermissoes();
		}
		formPermissoes.setObjetoId(objetoId);
		return formPermissoes;
	}
	
	public static FormPermissoes getFormPermissoesObjeto (String objetoNome) {
		if (formPermissoes == null) {
			new FormPermissoes();
		}
		formPermissoes.setObjetoNome(objetoNome);
		return formPermissoes;
	}

	public static FormPermissoes getFormPermissoesTabela (int tabelaId) {
		if (formPermissoes == null) {
			new FormPermissoes();
		}
		formPermissoes.setObjetoTabelaId(tabelaId);
		return formPermissoes;
	}

	public FormPermissoes getFormPermissoesUsuario (int uid) {
		if (formPermissoes == null) {
			new FormPermissoes();
		}
		formPermissoes.setUid(uid);
		return formPermissoes;
	}

	/**
	 * initComponents must run before initAcoes, because the actions are placed in jToolBar, which
	 * initComponents configures.
	 */
	public FormPermissoes() {
		super();
		initComponents();
		initAcoes();
		setName("Permissoes");
		
		formPermissoes = this;
	}

	/**
	 * Resolves a row of CFOPsTabelas to its table name and then looks that name up as an object,
	 * so the form ends up in object mode.
	 */
	public void setObjetoTabelaId (int tabelaId) { 
	    String nomeTabela = getSysConexao().readString("CFOPsTabela", "CFOPsTabelas", "CFOPsTabela_ID="+tabelaId); 
        setObjetoNome(nomeTabela);		
	}
	
	/**
	 * String.valueOf turns a null name into the text "null", so a null argument searches for an
	 * object literally called that instead of failing.
	 */
	public void setObjetoNome (String objetoNome) {
        // aspas simples duplicadas para nao quebrar o literal SQL
        int objetoId = getSysConexao().readInt("ID", "SYSOBJECTS", "NAME='"+String.valueOf(objetoNome).replace("'", "''")+"'"); 
        setObjetoId(objetoId);
	}
	
	public void setObjetoId (Integer objetoId) {
		// Null-safe equality guard: setting the same id again does nothing, which also keeps a
		// combo selection that echoes back through propertyChange from reloading the data.
		if (objetoId == null ? this.objetoId == null : objetoId.equals(this.objetoId)) return;
		this.objetoId = objetoId;
		
		//
		// troca cabeçalho
		//
		
		this.uid = null;
		// Object mode: the user combo is cleared and the object combo shows the chosen id.
		campoComboUsuario.setId(null, true);
		campoComboObjeto.setId(objetoId, true);
		// With the object fixed, the filter dialog only offers user selection.
		jPanelFiltragemObjetos.setVisible(false);
		jPanelFiltragemUsuarios.setVisible(true);

		// atualiza nome do painel
		String nomeObjeto = getSysConexao().readString("NAME", "SYSOBJECTS", "ID="+objetoId); 
		// The permissions are then reloaded and the structure rebuilt rather than just the data,
		// since clearing uid changes the column count from the model's point of view.
		setName("Permissões do objeto: "+nomeObjeto);

		//
		// carrega 
		//

		loadPermissoes();		
		
		//
		// mostra tabela
		//
		
		jTableModelPermissoes.redoStructure();
	}

	public Integer getObjetoId() {
		return objetoId;
	}
	
	public void setUid (Integer uid) {
		// Same guard as in setObjetoId; propertyChange converts the combo's Short id to Integer
		// first, since Integer.equals on a Short would never match.
		if (uid == null ? this.uid == null : uid.equals(this.uid)) return;
		this.uid = uid;
			
		//
		// troca cabeçalho
		//
		
		this.objetoId = null;
		campoComboObjeto.setId(null, true);
		// User mode mirrors object mode: object combo cleared, user combo set, and the filter
		// dialog offers object selection.
		campoComboUsuario.setId(uid, true);
		jPanelFiltragemUsuarios.setVisible(false);
		jPanelFiltragemObjetos.setVisible(true);
		
		// atualiza nome do painel
		String query = "CASE WHEN LEFT(NAME, 3) IN ('US_', 'GR_') THEN (SELECT Usuario FROM Usuarios WHERE Usuario_ID=RIGHT(USER_NAME(uid),5)) ELSE NAME END Grupo";
		String nomeUsuario = getSysConexao().readString(query, "SYSUSERS", "UID="+uid); 
		setName("Permissões do usuario: "+nomeUsuario);

		//
		// carrega 
		//

		loadPermissoes();

		//
		// mostra tabela
		//
		
		jTableModelPermissoes.redoStructure();
	}

	public Integer getUid() {
		return uid;
	}
	
	/**
	 * Looks up the shared connection on every call instead of keeping a field.
	 */
	public SysConexao getSysConexao() {
		return SysConexao.getSysConexao();
	}

	/**
	 * Builds the layout: header combos at the top, vertical toolbar on the left, permission table
	 * in the centre. The filter panel is built last but never added here; it appears only inside
	 * the filter dialog.
	 */
	@Override
	public void initComponents() {
		
		//
		// barra de botoes
		//
		
		jToolBar.setFloatable(false);
		jToolBar.setOrientation(JToolBar.VERTICAL);

		//
		// painel cabeçalho
		//
		
		// objeto
		jPanelObjeto.setLayout(new BoxLayout(jPanelObjeto, BoxLayout.PAGE_AXIS));
		jPanelObjeto.setBorder(BorderFactory.createTitledBorder("Objeto Selecionado:"));

		// Lists objects as "name (type)", limited to the listed SQL Server object types and
		// excluding names ending in Old.
		campoComboObjeto.setConsulta(getSysConexao(), "ID", "name + ' (' + RTRIM(TYPE) + ')'", "sysobjects", "TYPE IN ('U','V','P','FN','IF','TF') AND RIGHT(object_name(id),3)<>'Old'", null);
		campoComboObjeto.setAlignmentX(2.0F);
		// Only "COMBO_ITEM" events are routed to propertyChange, which then switches mode.
		campoComboObjeto.addPropertyChangeListener("COMBO_ITEM", this);
		jPanelObjeto.add(campoComboObjeto);		

		// usuario
		jPanelUsuario.setLayout(new BoxLayout(jPanelUsuario, BoxLayout.PAGE_AXIS));
		jPanelUsuario.setBorder(BorderFactory.createTitledBorder("Usuario/Grupo Selecionado:"));

		// Derived table pairing each SysUsers UID with the same display name that setUid computes,
		// so the combo and the panel title agree.
		String consultaFrom = "(SELECT UID Grupo_ID, CASE WHEN LEFT(NAME, 3) IN ('US_', 'GR_') THEN (SELECT Usuario FROM Usuarios WHERE Usuario_ID=RIGHT(USER_NAME(uid),5)) ELSE NAME END Grupo FROM SysUsers) Grupos";
		campoComboUsuario.setConsulta(getSysConexao(), "Grupo_ID", "Grupo", consultaFrom, "0=0", null);
		campoComboUsuario.setAlignmentX(2.0F);
		campoComboUsuario.addPropertyChangeListener("COMBO_ITEM", this);
		jPanelUsuario.add(campoComboUsuario);		

		// objetos + usuarios
		jPanelObjetoUsuario.setLayout(new BoxLayout(jPanelObjetoUsuario, BoxLayout.PAGE_AXIS));
		jPanelObjetoUsuario.add(jPanelObjeto);
		jPanelObjetoUsuario.add(jPanelUsuario);
		
		//
		// tabela de permissoes
		//
		
		jTablePermissoes.setAlignmentX(Container.TOP_ALIGNMENT);
		jScrollPanelPermissoes.setAutoscrolls(true);
		// Horizontal scrolling is off, so the table's columns are fitted to the viewport width.
		jScrollPanelPermissoes.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);		
		jScrollPanelPermissoes.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		jScrollPanelPermissoes.setViewportView(jTablePermissoes);

		//
		// layout principal
		//
		
		setLayout(new BorderLayout());
        add(jPanelObjetoUsuario, BorderLayout.NORTH);
		add(jToolBar, BorderLayout.WEST);
		add(jScrollPanelPermissoes, BorderLayout.CENTER);
		

		// Campos para filtro
		initPainelFiltragem();		
		}

	@Override
	protected void initAcoes() {
		// Wires the actions named below to the @ActionExtension methods of this panel, then
		// exposes them on the toolbar and as key bindings that work while focus is anywhere inside
		// the panel.
		Acoes.setupAcao(this);
		Acoes.buildJToolBar(this, jToolBar, new String []{
				"actionLoadPermissoes", 
				"actionAdicionaPermissoes", 
				"actionExcluiPermissoes", 
				"actionExcluiPermissoesSelecionadas", 
				"actionSavePermissoes"});
		Acoes.buildKeyBinding(this, this, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, new String []{
				"actionLoadPermissoes", 
				"actionAdicionaPermissoes", 
				"actionExcluiPermissoes", 
				"actionExcluiPermissoesSelecionadas", 
				"actionSavePermissoes"});
	}

	/**
	 * Builds the dialog contents: object filter, user filter and a grid of allow and deny
	 * checkboxes. getCombinacoes reads every one of these controls.
	 */
	protected void initPainelFiltragem () {
		jPanelFiltragemObjetos.setLayout(new BoxLayout(jPanelFiltragemObjetos, BoxLayout.Y_AXIS));
		jPanelFiltragemObjetos.setBorder(BorderFactory.createTitledBorder("Objeto(s):"));
		campoComboFiltragemObjeto.setConsulta(getSysConexao(), "ID", "name", "sysobjects", "TYPE IN ('U','V','P','FN', 'IF', 'TF') AND RIGHT(object_name(id),3)<>'Old'", null);		
		jPanelFiltragemObjetos.add(campoComboFiltragemObjeto);
		jPanelFiltragemObjetos.add(jTextFieldFiltragemObjeto);
		
		jPanelFiltragemUsuarios.setLayout(new BoxLayout(jPanelFiltragemUsuarios, BoxLayout.Y_AXIS));
		jPanelFiltragemUsuarios.setBorder(BorderFactory.createTitledBorder("Usuario(s):"));
		String consultaFrom = "(SELECT UID Grupo_ID, CASE WHEN LEFT(NAME, 3) IN ('US_', 'GR_') THEN (SELECT Usuario FROM Usuarios WHERE Usuario_ID=RIGHT(USER_NAME(uid),5)) ELSE NAME END Grupo FROM SysUsers) Grupos";
		campoComboFiltragemUsuario.setConsulta(getSysConexao(), "Grupo_ID", "Grupo", consultaFrom, "0=0", null);
		jPanelFiltragemUsuarios.add(campoComboFiltragemUsuario);
		jPanelFiltragemUsuarios.add(jTextFieldFiltragemUsuario);

		// Zero rows and three columns means rows are added as needed; since components fill the
		// grid row by row, each allow box, label and deny box added in that order forms one line
		// under the header.
		jPanelFiltragemPermissoes.setLayout(new GridLayout(0, 3));
		jPanelFiltragemPermissoes.setBorder(BorderFactory.createTitledBorder("Tipos de Permissão"));
		JLabel lblPermite = new JLabel("Permite");
		lblPermite.setHorizontalAlignment(SwingConstants.CENTER);
		lblPermite.setFocusable(false);
		jPanelFiltragemPermissoes.add(lblPermite);
		JLabel lblTipoPermissao = new JLabel("Tipo");
		lblTipoPermissao.setHorizontalAlignment(SwingConstants.CENTER);
		lblTipoPermissao.setFocusable(false);
		jPanelFiltragemPermissoes.add(lblTipoPermissao);
		JLabel lblProibe = new JLabel("Proibe");
		lblProibe.setHorizontalAlignment(SwingConstants.CENTER);
		lblProibe.setFocusable(false);
		jPanelFiltragemPermissoes.add(lblProibe);
		
		
		// Permission rows follow: reading, alteration, insertion, deletion, reference, execution.
		cpoPermLeituraFilt.setHorizontalAlignment(SwingConstants.CENTER);
		cpoPermLeituraFilt.setFocusable(true);
		jPanelFiltragemPermissoes.add(cpoPermLeituraFilt);
		JLabel lblLeitura = new JLabel("leitura");
		lblLeitura.setHorizontalAlignment(SwingConstants.CENTER);
		lblLeitura.setFocusable(false);		
		jPanelFiltragemPermissoes.add(lblLeitura);
		cpoNegaLeituraFilt.setHorizontalAlignment(SwingConstants.CENTER);
		cpoNegaLeituraFilt.setFocusable(true);
		jPanelFiltragemPermissoes.add(cpoNegaLeituraFilt);
		
		cpoPermAlteracaoFilt.setHorizontalAlignment(SwingConstants.CENTER);
		cpoPermAlteracaoFilt.setFocusable(true);
		jPanelFiltragemPermissoes.add(cpoPermAlteracaoFilt);
		JLabel lblAlteracao = new JLabel("alteração");
		lblAlteracao.setHorizontalAlignment(SwingConstants.CENTER);
		lblAlteracao.setFocusable(false);
		jPanelFiltragemPermissoes.add(lblAlteracao);
		cpoNegaAlteracaoFilt.setHorizontalAlignment(SwingConstants.CENTER);
		cpoNegaAlteracaoFilt.setFocusable(true);
		jPanelFiltragemPermissoes.add(cpoNegaAlteracaoFilt);

		cpoPermInsersaoFilt.setHorizontalAlignment(SwingConstants.CENTER);
		cpoPermInsersaoFilt.setFocusable(true);
		jPanelFiltragemPermissoes.add(cpoPermInsersaoFilt);
		JLabel lblInsersao = new JLabel("inserção");
		lblInsersao.setHorizontalAlignment(SwingConstants.CENTER);
		lblInsersao.setFocusable(false);
		jPanelFiltragemPermissoes.add(lblInsersao);
		cpoNegaInsersaoFilt.setHorizontalAlignment(SwingConstants.CENTER);
		cpoNegaInsersaoFilt.setFocusable(true);
		jPanelFiltragemPermissoes.add(cpoNegaInsersaoFilt);

		cpoPermExclusaoFilt.setHorizontalAlignment(SwingConstants.CENTER);
		cpoPermExclusaoFilt.setFocusable(true);
		jPanelFiltragemPermissoes.add(cpoPermExclusaoFilt);
		JLabel lblExclusao = new JLabel("exclusão");
		lblExclusao.setHorizontalAlignment(SwingConstants.CENTER);
		lblExclusao.setFocusable(false);
		jPanelFiltragemPermissoes.add(lblExclusao);
		cpoNegaExclusaoFilt.setHorizontalAlignment(SwingConstants.CENTER);
		cpoNegaExclusaoFilt.setFocusable(true);
		jPanelFiltragemPermissoes.add(cpoNegaExclusaoFilt);

		cpoPermReferenciaFilt.setHorizontalAlignment(SwingConstants.CENTER);
		cpoPermReferenciaFilt.setFocusable(true);
		jPanelFiltragemPermissoes.add(cpoPermReferenciaFilt);
		JLabel lblReferencia = new JLabel("referencia");
		lblReferencia.setHorizontalAlignment(SwingConstants.CENTER);
		lblReferencia.setFocusable(false);
		jPanelFiltragemPermissoes.add(lblReferencia);
		cpoNegaReferenciaFilt.setHorizontalAlignment(SwingConstants.CENTER);
		cpoNegaReferenciaFilt.setFocusable(true);
		jPanelFiltragemPermissoes.add(cpoNegaReferenciaFilt);

		cpoPermExecucaoFilt.setHorizontalAlignment(SwingConstants.CENTER);
		cpoPermExecucaoFilt.setFocusable(true);
		jPanelFiltragemPermissoes.add(cpoPermExecucaoFilt);
		JLabel lblExecucao = new JLabel("execução");
		lblExecucao.setHorizontalAlignment(SwingConstants.CENTER);
		lblExecucao.setFocusable(false);
		jPanelFiltragemPermissoes.add(lblExecucao);
		cpoNegaExecucaoFilt.setHorizontalAlignment(SwingConstants.CENTER);
		cpoNegaExecucaoFilt.setFocusable(true);
		jPanelFiltragemPermissoes.add(cpoNegaExecucaoFilt);
		
		BoxLayout boxLayoutFiltro = new BoxLayout(jPanelFiltragem, BoxLayout.Y_AXIS);
		jPanelFiltragem.setLayout(boxLayoutFiltro);
		jPanelFiltragem.add(jPanelFiltragemObjetos);
		jPanelFiltragem.add(jPanelFiltragemUsuarios);
		jPanelFiltragem.add(jPanelFiltragemPermissoes);
	}

	/**
	 * Builds a new option pane around the same jPanelFiltragem on every call, so the checkbox and
	 * combo values from the previous use are kept until limpaFiltro clears them.
	 */
	public JDialog getJDialogFiltragem() {
		com.quadelor.swing.JOptionPane jOptionPane = new com.quadelor.swing.JOptionPane(jPanelFiltragem, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		JDialog jDialog = jOptionPane.createDialog(this, "Filtro de Permissões");
		jOptionPaneFiltragem = jOptionPane;
		return jDialog;
	}

	/**
	 * Must run after getJDialogFiltragem, because the pane field starts null. Anything other than
	 * an Integer equal to OK_OPTION, such as Cancel or closing the window, counts as not
	 * confirmed.
	 */
	private boolean filtroConfirmado() {
		Object valor = jOptionPaneFiltragem.getValue();
		return (valor instanceof Integer) && ((Integer) valor).intValue() == JOptionPane.OK_OPTION;
	}
	
	
	@ActionExtension
	public void adicionaPermissoes() {
		// The check that follows relies on the dialog being modal, so the pane's value is read
		// only after the user has closed it.
		getJDialogFiltragem().setVisible(true);
		if (!filtroConfirmado()) return;
		ArrayList<Permissao> combinacoes = getCombinacoes();
		// A null result from the lookup leaves the set and the table unchanged.
		if (combinacoes == null) return;
		
		// Combinations already in the set are not duplicated, as the TreeSet keeps one element per
		// ordering key.
		permissoes.addAll(getCombinacoes()); 
		jTableModelPermissoes.redoData();
	}
	
	@ActionExtension
	public void excluiPermissoes() {
		getJDialogFiltragem().setVisible(true);
		if (!filtroConfirmado()) return;
		ArrayList<Permissao> combinacoes = getCombinacoes();
		if (combinacoes == null) return;
		
		// Removes the matching combinations only from the working set; the database changes only
		// on savePermissoes.
		permissoes.removeAll(combinacoes);
		jTableModelPermissoes.redoData();
	}

	@ActionExtension
	public void excluiPermissoesSelecionadas() {
		// Selected view rows are used directly as model indices, since no row sorter is installed.
		// The snapshot array stays unchanged until redoData, so the indices remain valid while the
		// loop removes entries from the set.
		for (int row : jTablePermissoes.getSelectedRows()) {
			Permissao permissao = jTableModelPermissoes.getValueAt(row);
			permissoes.remove(permissao);
		}
		jTableModelPermissoes.redoData();
	}

	/**
	 * Saves before closing so the edits are written for the current object or user.
	 */
	@ActionExtension
	public void avancar() {
		savePermissoes();
		closePanel();
	}
	
	@ActionExtension
	public void cancelaFiltro() {
		closePanel();
	}
	
	/**
	 * Resets every filter control so the next dialog starts empty.
	 */
	@ActionExtension
	public void limpaFiltro() {
		campoComboFiltragemObjeto.setSelectedItem(null);
		jTextFieldFiltragemObjeto.setText(null);

		campoComboFiltragemUsuario.setSelectedItem(null);
		jTextFieldFiltragemUsuario.setText(null);
		
		cpoPermLeituraFilt.setSelected(false);
		cpoPermAlteracaoFilt.setSelected(false);
		cpoPermInsersaoFilt.setSelected(false);
		cpoPermExclusaoFilt.setSelected(false);
		cpoPermReferenciaFilt.setSelected(false);
		cpoPermExecucaoFilt.setSelected(false);

		cpoNegaLeituraFilt.setSelected(false);
		cpoNegaAlteracaoFilt.setSelected(false);
		cpoNegaInsersaoFilt.setSelected(false);
		cpoNegaExclusaoFilt.setSelected(false);
		cpoNegaReferenciaFilt.setSelected(false);
		cpoNegaExecucaoFilt.setSelected(false);
	}

	@ActionExtension
	public void loadPermissoes() {
		// Discards any unsaved edits in the set and replaces them with the rows stored for the
		// current key; one of objetoId and uid is null in either mode.
		permissoes.clear();
		permissoes.addAll(Permissao.getPermissoes(getSysConexao(), getObjetoId(), getUid()));
		jTableModelPermissoes.redoData();
	}

	@ActionExtension
	public void savePermissoes() {
		// Writes the whole working set for the current object or user through
		// Permissao.atualizaPermissoes.
		Permissao.atualizaPermissoes(getSysConexao(), permissoes, getObjetoId(), getUid());
	}

	/**
	 * Collects the filter inputs into a query for candidate permissions. The fixed side of the
	 * form (objetoId or uid) takes priority over its filter combo, and empty text fields become
	 * null. The checked boxes become a list of permission types, which is empty when nothing is
	 * checked.
	 */
	protected ArrayList<Permissao> getCombinacoes () {
		Integer objetoId = null;
		if (getObjetoId() != null) {
			objetoId = this.objetoId;
		}
		else {
			if (campoComboFiltragemObjeto.getId() != null) {
				objetoId = (Integer)campoComboFiltragemObjeto.getId();
			}
		}

		String objeto = null;
		if ((jTextFieldFiltragemObjeto.getText() != null) && (!jTextFieldFiltragemObjeto.getText().isEmpty())) {
			objeto = jTextFieldFiltragemObjeto.getText();
		}

		Integer uid = null;
		if (getUid() != null) {
			uid = this.uid;		
		}
		else {
			if (campoComboFiltragemUsuario.getId() != null) {
				// User ids come from the SysUsers UID column as Short and are widened to Integer,
				// as in propertyChange.
				uid = new Integer(((Short)campoComboFiltragemUsuario.getId()).shortValue());
			}
		}

		String usuario = null;
		if ((jTextFieldFiltragemUsuario.getText() != null) && (!jTextFieldFiltragemUsuario.getText().isEmpty())) {
			usuario = jTextFieldFiltragemUsuario.getText();
		}
		
		ArrayList<Permissao.TipoPermissao> tipoPermissaos = new ArrayList<Permissao.TipoPermissao>();
		if (cpoPermLeituraFilt.isSelected()) {
			tipoPermissaos.add(TipoPermissao.PERMISSAO_VISUALIZAR_PERMITIR);
		}
		if (cpoNegaLeituraFilt.isSelected()) {
			tipoPermissaos.add(TipoPermissao.PERMISSAO_VISUALIZAR_PROIBIR);
		}
		if (cpoPermAlteracaoFilt.isSelected()) {
			tipoPermissaos.add(TipoPermissao.PERMISSAO_ALTERAR_PERMITIR);
		}
		if (cpoNegaAlteracaoFilt.isSelected()) {
			tipoPermissaos.add(TipoPermissao.PERMISSAO_ALTERAR_PROIBIR);
		}
		if (cpoPermExclusaoFilt.isSelected()) {
			tipoPermissaos.add(TipoPermissao.PERMISSAO_EXCLUIR_PERMITIR);
		}
		if (cpoNegaExclusaoFilt.isSelected()) {
			tipoPermissaos.add(TipoPermissao.PERMISSAO_EXCLUIR_PROIBIR);
		}
		if (cpoPermReferenciaFilt.isSelected()) {
			tipoPermissaos.add(TipoPermissao.PERMISSAO_REFERENCIAR_PERMITIR);
		}
		if (cpoNegaReferenciaFilt.isSelected()) {
			tipoPermissaos.add(TipoPermissao.PERMISSAO_REFERENCIAR_PROIBIR);
		}
		if (cpoPermInsersaoFilt.isSelected()) {
			tipoPermissaos.add(TipoPermissao.PERMISSAO_INSERIR_PERMITIR);
		}
		if (cpoNegaInsersaoFilt.isSelected()) {
			tipoPermissaos.add(TipoPermissao.PERMISSAO_INSERIR_PROIBIR);
		}
		if (cpoPermExecucaoFilt.isSelected()) {
			tipoPermissaos.add(TipoPermissao.PERMISSAO_EXECUTAR_PERMITIR);
		}
		if (cpoNegaExecucaoFilt.isSelected()) {
			tipoPermissaos.add(TipoPermissao.PERMISSAO_EXECUTAR_PROIBIR);
		}
		
		// The cast requires getPermissoesPossiveis to return an ArrayList; any other List type
		// would raise ClassCastException here.
		ArrayList<Permissao> combinacoes = (ArrayList<Permissao>) Permissao.getPermissoesPossiveis(
												getSysConexao(), objetoId, objeto, uid, usuario, tipoPermissaos);
		
		return combinacoes;
	}
	
	/**
	 * TableModel da tabela
	 */
	class JTableModelPermissoes extends AbstractTableModel {
		protected static final long serialVersionUID = 1L;
		protected static final String COL_OBJETO = "COL_OBJETO";
		protected static final String COL_GRUPO = "COL_GRUPO";
		protected static final String COL_PERMISSAO = "COL_PERMISSAO";
		
		/**
		 * Snapshot of the outer set in sorted order; row indices refer to this array.
		 */
		protected Permissao permissoes[];
		
		public JTableModelPermissoes() {}
		
		/**
		 * Used after a mode switch, because the column count and column names depend on which of
		 * objetoId and uid is null.
		 */
		public void redoStructure() {
			permissoes = FormPermissoes.this.permissoes.toArray(new Permissao[0]);
			fireTableStructureChanged();
		}
		
		/**
		 * Used when only the rows change and the columns stay the same.
		 */
		public void redoData() {
			permissoes = FormPermissoes.this.permissoes.toArray(new Permissao[0]);
			fireTableDataChanged();
		}

		/**
		 * Each fixed key drops one column. Example: object mode (objetoId=5, uid=null) gives 3-1=2
		 * columns, Usuário/Grupo and Tipo Permissão.
		 */
		@Override
		public int getColumnCount() {
			int count = 3;
			if (getObjetoId() != null) count--;
			if (getUid() != null) count--;
			return count;
		}

		@Override
		public int getRowCount() {
			if (permissoes == null) return 0;
			return permissoes.length;
		}

		@Override
		public String getColumnName(int col) {
			String coluna = getColuna(col);
			// Identity comparison works because getColuna returns these same constant references;
			// a null coluna for an out-of-range index falls through to the placeholder.
			if (coluna == COL_OBJETO) return "Nome do Objeto";
			if (coluna == COL_GRUPO) return "Usuário/Grupo";
			if (coluna == COL_PERMISSAO) return "Tipo Permissão";
			
			return "coluna: "+col;
		}

		/**
		 * Typed row accessor, also used by excluiPermissoesSelecionadas to find the Permissao
		 * behind a selected row.
		 */
		public Permissao getValueAt(int row) {
			return permissoes[row];
		}

		@Override
		public Object getValueAt(int row, int col) {
			Permissao permissao = getValueAt(row);
			String coluna = getColuna(col);
			
			// objeto and userAlias are read straight from the Permissao fields; the permission
			// column shows getPermissao().
			if (coluna == COL_OBJETO) return permissao.objeto;
			if (coluna == COL_GRUPO) return permissao.userAlias;
			if (coluna == COL_PERMISSAO) return permissao.getPermissao();

			return "coluna: "+col;
		}
		
		@Override
		public Class<?> getColumnClass (int col) {
			String coluna = getColuna(col);
			if (coluna == COL_OBJETO) return String.class;
			if (coluna == COL_GRUPO) return String.class;
			if (coluna == COL_PERMISSAO) return String.class;
			
			return String.class;
		}

		/**
		 * Walks the candidate columns in order (object, group, permission), skipping any whose key
		 * is fixed. Trace for object mode, col=1: object skipped (index stays -1); group gives
		 * index 0, which is not 1; permission gives index 1, so COL_PERMISSAO is returned. An
		 * index past the last column returns null.
		 */
		private String getColuna(int col) {
			int index = -1;
			String coluna = "";
			if (getObjetoId() == null) {
				coluna = COL_OBJETO;
				index++;
			}
			if (index == col) return coluna;

			if (getUid() == null){
				coluna = COL_GRUPO;
				index++;
			}
			if (index == col) return coluna;

			coluna = COL_PERMISSAO;
			index++;
			if (index == col) return coluna;
			
			return null;
		}
		
		/**
		 * Read-only; changes go through the toolbar actions only.
		 */
		@Override
		public boolean isCellEditable (int row, int col) {
			return false;
		}
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
		// Events whose new value is not a ComboItem, including a null value when a combo is
		// cleared, are ignored, so clearing a combo never switches mode.
		if (!(propertyChangeEvent.getNewValue() instanceof CampoCombo.ComboItem)) {
			return;
		}
		
		CampoCombo.ComboItem comboItem = (CampoCombo.ComboItem) propertyChangeEvent.getNewValue();
		
		if ((propertyChangeEvent.getSource() == campoComboObjeto) && (comboItem != null)) {
			setObjetoId((Integer)comboItem.id);
		}
		if ((propertyChangeEvent.getSource() == campoComboUsuario) && (comboItem != null)) {
			// The user combo's ids are Short and are converted so that setUid's equality guard
			// compares Integer with Integer.
			setUid(new Integer(((Short)comboItem.id).shortValue()));
		}
	}
	
}
