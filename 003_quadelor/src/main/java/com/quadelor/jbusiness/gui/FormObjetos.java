/*
 * Searches tables, processes and tasks in the database by a text typed into a toolbar field and
 * lists each match as an icon button, a bold name and optional help text. findObjects builds a
 * UNION query over CFOPsTabelas, CFOPs and CFOPsTarefas, fills the objetos vector, and redoLista
 * rebuilds the list panel from that vector. Pressing a row's button calls executaObjeto, which
 * opens a registration screen or runs a task, depending on the row's Tipo. A static reference
 * holds the current form: getFormObjetos reuses it, the constructor overwrites it, and
 * wasRequestClose clears it.
 */
package com.quadelor.jbusiness.gui;

import com.quadelor.ISelectable;
import com.quadelor.Nulls;
import com.quadelor.jbusiness.gui.formCadastro.Cadastro;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.sys.SysTarefa;
import com.quadelor.swing.Acoes;
import com.quadelor.swing.ActionExtension;
import com.quadelor.sys.SysDicionario;
import com.quadelor.sys.SysExecucao;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * <p>
 * FormObjetos Módulo Geral do sistema que é responsável pela busca e execução
 * dos objetos do sistema (tabelas, processos e tarefas).
 * </p>
 */
public class FormObjetos extends Panel {

	/**
	 * Object kinds as the search query encodes them. Each id equals the constant's ordinal, so
	 * Tipo.values()[id] maps an id back to its constant.
	 */
	public static enum Tipo {
		Tabela(0),Processo(1),Tarefa(2);

		private final int id;

		Tipo(int id) {
			this.id = id;
		}

		public int id() {
			return id;
		}

		/**
		 * Returns values()[id], so an id outside 0..2 throws ArrayIndexOutOfBoundsException. It is
		 * an instance method, so it needs a constant to be called on.
		 */
		public Tipo getTipo(int id) {
			return Tipo.values()[id];
		}
	};

	private static final long serialVersionUID = 1L;
	private static final Font fonteTitulo = Font.decode("Arial-BOLD-16");
	private static final Font fonteAjuda = Font.decode("Arial-10");

	/**
	 * The form that getFormObjetos returns. The constructor sets it and wasRequestClose sets it
	 * back to null.
	 */
	private static FormObjetos formObjetos;
	/**
	 * Results of the last successful search, in query order. redoLista reads it, and the action
	 * built for each row keeps a reference to its Objeto.
	 */
	private final transient Vector<Objeto> objetos = new Vector<Objeto>(0);
	private final transient JToolBar jToolBar = new JToolBar();
	private final transient JTextField jTextField = new JTextField();
	private final transient JPanel jPanelLista = new JPanelLista();
	private final transient JScrollPane jScrollPane = new JScrollPane(jPanelLista);

	/**
	 * These start true, so each search covers all three kinds. Setting one to false drops that
	 * UNION branch from the query.
	 */
	private transient boolean includeTabelas = true;
	private transient boolean includeProcessos = true;
	private transient boolean includeTarefas = true;

	/**
	 * Creates a form on first use or after a close has cleared the reference; otherwise returns
	 * the existing one.
	 */
	public static FormObjetos getFormObjetos() {
		if (formObjetos == null) {
			formObjetos = new FormObjetos();
		}
		return formObjetos;
	}

	/** Cria uma nova instância de FormObjetos */
	public FormObjetos() {
		initComponents();
		initAcoes();
		formObjetos = this;
	}

	public SysConexao getSysConexao() {
		return SysConexao.getSysConexao();
	}

	/**
	 * Método chamado por construtores para inicializar o formulário com as bibliotecas Swing.
	 */
	@Override
	public void initComponents() {
		// Stacks the toolbar above the scroll pane. The zero X alignments below keep both
		// left-aligned in the BoxLayout.
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

		jTextField.setBorder(new javax.swing.border.EmptyBorder(2, 2, 2, 2));
		// Caps the height at 20 pixels so the field inside the toolbar does not stretch vertically
		// when the form grows.
		jTextField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
		jTextField.setAlignmentX(0f);
		jTextField.setFont(Font.decode("Arial-14"));
		jTextField.addFocusListener(this);

		jToolBar.setBorder(null);
		jToolBar.setAlignmentX(0f);
		Acoes.setIconSize(jToolBar, 16);
		jToolBar.setFloatable(false);
		jToolBar.setOpaque(true);

		add(jToolBar);

		jToolBar.add(jTextField);

		jScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		jScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		jScrollPane.getVerticalScrollBar().setUnitIncrement(10);
		jScrollPane.setBorder(new javax.swing.border.EmptyBorder(5, 2, 2, 2));
		jScrollPane.setOpaque(true);
		jScrollPane.setBackground(Color.WHITE);
		jScrollPane.setViewportBorder(null);
		jScrollPane.setAlignmentX(0f);

		add(jScrollPane);
	}

	public void ajustaLargura() {
		// Keeps the list's current preferred height but sets its width to the scroll pane's width,
		// then revalidates so the layout picks up the new size.
		Dimension dim = jPanelLista.getPreferredSize();
		dim.width = jScrollPane.getWidth();
		jPanelLista.setPreferredSize(dim);
		jPanelLista.revalidate();
	}

	/**
	 * Inicialização do gerenciador de Ações desta classe.
	 */
	@Override
	protected void initAcoes() {

		Acoes.setupAcao(this);

		Acoes.buildJToolBar(this, jToolBar, new String[] { "actionFindObjects" });

		Acoes.buildKeyBinding(this, this, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, new String[] { "actionFindObjects" });
	}

	@Override
	public String getName() {
		return SysDicionario.getDicionarioTermo("panelObjetos");
	}

	@ActionExtension
	public void findObjects() {
		findObjects(jTextField.getText());
	}

	/**
	 * Busca as tabelas, processos e tarefas cujo nome ou ajuda contenham o texto informado.
	 * 
	 * @param strFind texto a ser procurado
	 */
	public void findObjects(String strFind) {

		// Aspas simples duplicadas para não encerrar o literal SQL
		String strFindEscapado = strFind == null ? null : strFind.replace("'", "''");

		// Uses the LIKE pattern once for all three branches. For the text "nota" it becomes
		// '%nota%', which matches the text anywhere in a name or in Ajuda.
		String query = "DECLARE @StrFind VARCHAR(50) \n";

		query += "SET @StrFind = '%" + strFindEscapado + "%' \n";

		// This SELECT returns no rows, but it fixes the result column names ID, Objeto, Tipo and
		// Ajuda that the loop below reads. It also keeps the query valid when all three include
		// flags are false.
		query += "SELECT 0 ID, '' Objeto, '' Tipo, '' Ajuda \n";
		query += "  WHERE 0=1 \n";

		if (includeTabelas) {
			query += "UNION ALL \n";
			// The Tipo column is the literal enum id (0, 1 or 2). The loop turns it back into a
			// constant with Tipo.values().
			query += "SELECT CFOPsTabela_ID, CFOPsTabela, " + Tipo.Tabela.id() + ", Ajuda \n";
			query += "  FROM CFOPsTabelas \n";
			query += "  WHERE CFOPsTabela LIKE @StrFind \n";
			query += "     OR Ajuda LIKE @StrFind \n";
		}

		if (includeProcessos) {
			query += "UNION ALL \n";
			query += "SELECT CFOP_ID, CFOP, " + Tipo.Processo.id() + ", Ajuda \n";
			query += "  FROM CFOPs \n";
			query += "  WHERE CFOP LIKE @StrFind \n";
			query += "     OR Ajuda LIKE @StrFind \n";
		}

		if (includeTarefas) {
			query += "UNION ALL \n";
			query += "SELECT CFOPsTarefa_ID, CFOPsTarefa, " + Tipo.Tarefa.id() + ", Ajuda \n";
			query += "  FROM CFOPsTarefas \n";
			query += "  WHERE CFOPsTarefa LIKE @StrFind \n";
			query += "     OR Ajuda LIKE @StrFind \n";
		}

		// Orders by the first column, the record ID, so rows of different kinds are interleaved by
		// ID.
		query += "ORDER BY 1";

		ArrayList<Map<String, Object>> registros = getSysConexao().readRegistrosToArrayListOfMap(query, null);
		// When the read returns null, the previous results and the panel stay as they were.
		if (registros == null)
			return;

		objetos.removeAllElements();

		for (Map<String, Object> registro : registros) {
			Objeto objeto = new Objeto();

			// A null ID or Tipo becomes 0, so a null Tipo is read as Tabela.
			objeto.id = Nulls.isNull((Integer) registro.get("ID"), 0);
			objeto.nome = (String) registro.get("Objeto");
			int tipo = Nulls.isNull((Integer) registro.get("Tipo"), 0);
			objeto.tipo = Tipo.values()[tipo];
			// The alias becomes the action's name in redoLista. The button's text is then cleared,
			// so only the icon shows.
			objeto.alias = objeto.nome;
			objeto.ajuda = (String) registro.get("Ajuda");

			objetos.add(objeto);
		}

		redoLista();
	}

	/**
	 * Preenche o jPanelLista com os objetos do vector de Objetos
	 */
	public void redoLista() {

		// Clears the panel and rebuilds it from scratch on every call, so rows left over from an
		// earlier search do not remain.
		jPanelLista.removeAll();

		for (final Objeto objeto : objetos) {

			// The anonymous action captures the final loop variable, so each button runs the
			// Objeto of its own row.
			AbstractAction acao = new AbstractAction(objeto.getAlias()) {

				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(final ActionEvent e) {
					executaObjeto(objeto);
				}
			};

			String nomeIcone = "";

			// Picks the icon by kind. The final "Ajuda" branch covers only a null tipo, because
			// the enum has no other constants.
			if (objeto.getTipo() == Tipo.Tabela)
				nomeIcone = "Cadastro";
			else if (objeto.getTipo() == Tipo.Processo)
				nomeIcone = "Processos";
			else if (objeto.getTipo() == Tipo.Tarefa)
				nomeIcone = "Tarefa";
			else
				nomeIcone = "Ajuda";

			acao.putValue(Action.SMALL_ICON, SysExecucao.getImagem(nomeIcone, 16));

			JButton jButton = new JButton(acao);
			jButton.setText("");
			jButton.setFocusable(false);

			JPanel jPanelItem = new JPanel();
			jPanelItem.setBorder(new javax.swing.border.EmptyBorder(5, 0, 0, 0));
			jPanelItem.setLayout(new BoxLayout(jPanelItem, BoxLayout.LINE_AXIS));
			jPanelItem.setPreferredSize(null);
			jButton.setAlignmentY(.5f);
			jPanelItem.setOpaque(false);
			jPanelItem.add(jButton);

			JLabel jLabelName = new JLabel(objeto.getNome());
			jLabelName.setFont(fonteTitulo);
			jLabelName.setAlignmentY(.5f);
			jPanelItem.add(jLabelName);
			jPanelItem.setAlignmentX(0);

			jPanelLista.add(jPanelItem);

			// The help text goes below the row as a non-editable, word-wrapped text area. Null or
			// empty help adds nothing.
			String ajuda = objeto.getAjuda();
			if ((ajuda != null) && (ajuda.length() > 0)) {
				JTextArea jTextAreaAjuda = new JTextArea(ajuda);
				jTextAreaAjuda.setFont(fonteAjuda);
				jTextAreaAjuda.setPreferredSize(null);
				jTextAreaAjuda.setAlignmentX(0);
				jTextAreaAjuda.setOpaque(false);
				jTextAreaAjuda.setLineWrap(true);
				jTextAreaAjuda.setWrapStyleWord(true);
				jTextAreaAjuda.setEditable(false);
				jTextAreaAjuda.setFocusable(false);

				jPanelLista.add(jTextAreaAjuda);
			}
		}

		revalidate();
	}

	/**
	 * Dispatches on the kind: tables and processes open registration screens with the row's id,
	 * and tasks run directly. A null tipo does nothing.
	 */
	public void executaObjeto(Objeto objeto) {
		if (objeto.getTipo() == Tipo.Tabela)
			Cadastro.openCadastro(getSysConexao(), objeto.getId(), null, null, null, null);
		else if (objeto.getTipo() == Tipo.Processo)
			Cadastro.openCadastroProcesso(getSysConexao(), objeto.getId(), null, null);
		else if (objeto.getTipo() == Tipo.Tarefa)
			SysTarefa.executaTarefa(getSysConexao(), objeto.getId(), null);
	}

	@Override
	public void wasRequestClose(ISelectable iSelectable) {
		super.wasRequestClose(iSelectable);
		// Clearing the static reference makes the next getFormObjetos call build a new form
		// instead of returning this closed one.
		formObjetos = null;
	}

	/**
	 * <p>
	 * JPanelLista Objeto auxiliar usado para implementar o scroll interno do jPanelLista.
	 * </p>
	 */
	class JPanelLista extends JPanel implements Scrollable {

		private static final long serialVersionUID = 1L;
		private static final int verticalUnitIncrement = 25;
		private static final int maxUnitIncrement = 10;

		public JPanelLista() {

			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			setBorder(null);
			setOpaque(true);
			setBackground(Color.WHITE);
			setPreferredSize(null);
		}

		@Override
		public Dimension getPreferredScrollableViewportSize() {
			return getPreferredSize();
		}

		@Override
		public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
			if (orientation == SwingConstants.VERTICAL) {
				return visibleRect.height - maxUnitIncrement;
			} else
				return 0;
		}

		@Override
		public boolean getScrollableTracksViewportHeight() {
			return false;
		}

		@Override
		public boolean getScrollableTracksViewportWidth() {
			return true;
		}

		@Override
		public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {

			if (orientation == SwingConstants.VERTICAL) {
				return verticalUnitIncrement;
			} else
				return 0;
		}

	}

	/**
	 * <p>
	 * Objeto auxiliar que armazena o id e o nome e o tipo do(a) tabela,programa ou função a ser executado(a).
	 * </p>
	 */
	class Objeto {

		private int id;
		private String nome;
		private Tipo tipo;
		private String alias;
		private String ajuda;

		public Objeto() {

		}

		public Objeto(final int id, final String nome, final Tipo tipo, final String alias, final String ajuda) {
			this.id = id;
			this.nome = nome;
			this.tipo = tipo;
			this.alias = alias;
			this.ajuda = ajuda;
		}

		public int getId() {
			return id;
		}

		public void setId(final int id) {
			this.id = id;
		}

		public String getNome() {
			return nome;
		}

		public void setNome(final String nome) {
			this.nome = nome;
		}

		public Tipo getTipo() {
			return tipo;
		}

		public void setTipo(final Tipo tipo) {
			this.tipo = tipo;
		}

		public String getAlias() {
			return alias;
		}

		public void setAlias(final String alias) {
			this.alias = alias;
		}

		public String getAjuda() {
			return ajuda;
		}

		public void setAjuda(final String ajuda) {
			this.ajuda = ajuda;
		}

	}

}
