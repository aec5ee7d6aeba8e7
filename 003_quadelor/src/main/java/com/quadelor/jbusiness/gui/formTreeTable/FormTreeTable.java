package com.quadelor.jbusiness.gui.formTreeTable;

import com.quadelor.Debug;
import com.quadelor.TestMethod;
import com.quadelor.UtilPaint;
import com.quadelor.jbusiness.gui.Panel;
import com.quadelor.jbusiness.gui.formCadastro.Cadastro;
import com.quadelor.jbusiness.gui.formFiltro.Filtro;
import com.quadelor.jbusiness.gui.formGrafico.GraficoBarras;
import com.quadelor.jbusiness.gui.formGrafico.GraficoPizza;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.sys.SysRuntime;
import com.quadelor.swing.Acoes;
import com.quadelor.swing.ActionExtension;
import com.quadelor.swing.JOptionPane;
import com.quadelor.sys.escopo.SysEscopo;
import com.quadelor.sys.escopo.SysEscopoFormatado;
import com.quadelor.sys.filtro.SysFiltro;
import com.quadelor.sys.filtro.SysFiltroInsertNew;
import com.quadelor.sys.filtro.SysFiltroTabela;
import com.quadelor.sys.tabela.SysTabelaFormatada;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractListModel;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.JTableHeader;

/**
 *  Classe para tratar a apresentação da Árvore tabulada
 */
public class FormTreeTable extends Panel 
                           implements ListSelectionListener, 
                           			  MouseListener,
                                      SysEscopo.SysEscopoListener,
                                      Printable 
{
	private static final long serialVersionUID = 1L;

	/** 
	 * Modelo de dados para medidas da tabela
	 */
	public class MeasureListModel extends AbstractListModel<Measure> {
		private static final long serialVersionUID = 1L;

		@Override
		public int getSize() {
			// Nothing is cached: size and elements are read from the generator's measure list on
			// every call, so refresh must be fired after that list changes.
			ArrayList<Measure> measures = treeTableModelGenerator.getMeasures();
			return measures.size();
		}
		@Override
		public Measure getElementAt(int index) {
			ArrayList<Measure> measures = treeTableModelGenerator.getMeasures();
			return measures.get(index);
		}
		public void refresh(){
			// Announces the whole list as changed; with no measures the range is 0 to -1.
			fireContentsChanged(this, 0, this.getSize()-1);
		}
	}
	
	/**
	 * Pesquisa Expressões Regulares
	 */
    private final static Pattern patternCondicaoSql = Pattern.compile("<<CONDICAO_SQL>>", Pattern.LITERAL);

	/** Barra de ferramentas da tabela */
    protected final JToolBar jToolBar = new JToolBar();
    
    /** Menu de contexto para selecionar a ação desejada de acordo a célula */
    protected final JPopupMenu jPopupMenuCelula = new JPopupMenu();
    
    /** Menu de contexto para selecionar as ações das medidas */
    protected final JPopupMenu jPopupMenuMeasures = new JPopupMenu();
    
    /** Modelo de dados para trabalharem as medidas a serem apresentadas */
    protected final MeasureListModel measureListModel = new MeasureListModel();
    
    /** Lista Visual que apresentará as Medidas */
	protected final JList<Measure> jList = new JList<Measure>(measureListModel);
	
    /** Barra de rolagem das medidas apresentadas */
    protected final JScrollPane jScrollPaneMeasures = new JScrollPane();
    
    /** Barra de rolagem da tabela visual */
	protected final JScrollPane jScrollPane = new JScrollPane();

	/** Gerador de modelo dos dados de acordo com a configuração/edição desejada */
	protected final TreeTableModelGenerator treeTableModelGenerator;

	/** Modelo de dados Final de acordo com os conteúdos estáticos gerados */
	protected final TreeTableModel treeTableModel;

	/** Tabela Visual de dados de acordo com os conteúdos estáticos gerados */
	protected final JTable jTableContents;
	
	// **************************************************************************
	// Builder
	// **************************************************************************
	/**
	 * Primary Constructor
	 */
	public FormTreeTable() {
		this(SysConexao.getSysConexao());
	}
	/**
	 * The final fields are set in dependency order: the generator feeds the model, which supplies
	 * the table. sysConexao is set before initComponents and initAcoes run.
	 */
	public FormTreeTable(SysConexao sysConexao) {
		super();
		
		// Generator da medida do apurador de dados
		this.treeTableModelGenerator = new TreeTableModelGenerator("","");

		// TableModel para a construção dos dados de acordo com as medidas
		this.treeTableModel = new TreeTableModel(treeTableModelGenerator);
		
		// Popula o JTable com os dados
		this.jTableContents = treeTableModel.getJTableContents();
		
		// Ajusta o esquema de conexão a ser empregado nas consultas
		this.sysConexao = sysConexao;
		
		// Inicializa os componentes Swing
		initComponents();
		initAcoes();
	}

	// **************************************************************************
	// Debug property
	// **************************************************************************
	/**
	 * Debug property
	 * @param isDebug
	 */
	public void setDebug(boolean isDebug) { treeTableModelGenerator.setDebug(isDebug); }
	
	/**
	 * Debug property
	 * @return
	 */
	public boolean isDebug() { return treeTableModelGenerator.isDebug(); }

	
	// **************************************************************************
	// GUI
	// **************************************************************************
	/**
	 * Gera os componentes Swing
	 */
	@Override
	public void initComponents() {
		this.setLayout(new BorderLayout());
		
		// Ações globais
		jTableContents.addMouseListener(this);
		
		// ToolBar principal
		jToolBar.setLayout(new BoxLayout(jToolBar, BoxLayout.Y_AXIS));
		jToolBar.setAlignmentX(Component.CENTER_ALIGNMENT);
		jToolBar.setFloatable(false);
		jToolBar.setBackground(Color.BLACK);
		Acoes.setIconSize(jToolBar, 16);
		Acoes.setInsets(jToolBar, new Insets(0,0,0,0));
		
		jList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jList.addListSelectionListener(this);
		jList.setComponentPopupMenu(jPopupMenuMeasures);
		
		jScrollPaneMeasures.setViewportView(jList);
		
		// ScrollBar para tabela principal
		jScrollPane.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, jScrollPaneMeasures);
		// The row header shows the model's groups and the measure list sits in the upper-left
		// corner, so both stay aligned with the scrolled table.
		jScrollPane.setRowHeaderView(treeTableModel.getTreeTableGroups());
        jScrollPane.getRowHeader().setBackground(Color.WHITE);
        jScrollPane.setViewportView(jTableContents);
        jScrollPane.getViewport().setBackground(Color.WHITE);
		// A null preferred size lets Swing compute it from the contents again.
		jScrollPane.setPreferredSize(null);
		
		
		this.add(jScrollPane, BorderLayout.CENTER);
		this.add(jToolBar, BorderLayout.WEST);
	}
	
	@Override
    public void mouseClicked(MouseEvent mouseEvent) {
		// Only clicks on the table itself are handled.
		if( mouseEvent.getSource() != jTableContents) return;
		
    	Point point = mouseEvent.getPoint();
    	
    	int row = jTableContents.rowAtPoint(point);
    	int col = jTableContents.columnAtPoint(point);

    	// Com o botão direito seleciona a célula, abre o menu de contexto
    	// e consome o MouseEvent para que não faça mais nada
    	
    	if(mouseEvent.getButton() == MouseEvent.BUTTON3){
    		// The popup actions read the anchor cell of the selection, so the clicked cell is
    		// selected first to make them act on it.
    		jTableContents.setRowSelectionInterval(row, row);
    		jTableContents.setColumnSelectionInterval(col, col);
			jPopupMenuCelula.show(mouseEvent.getComponent(), mouseEvent.getX(), mouseEvent.getY());
        	mouseEvent.consume();
    	}
    }
    @Override public void mouseEntered(MouseEvent e) { }
    @Override public void mouseExited(MouseEvent e) { }
    @Override public void mousePressed(MouseEvent e) { }
    @Override public void mouseReleased(MouseEvent e) { }

	@Override
	public void initAcoes() {
        // Each name below matches an @ActionExtension method of this class with an "action"
        // prefix, e.g. "actionEditarFiltro" and editarFiltro().
        Acoes.setupAcao(this);
        Acoes.buildJToolBar(this, jToolBar, new String[] {
				"actionAbreFormTreeTableManager", "actionEditarFiltro", 
				"actionImportaDados", "actionExportaDados",
				"actionImprimeVisao"
		});
        // Monta Menus de Contexto
        Acoes.buildJPopupMenu(this, jPopupMenuCelula, new String[] {
				"actionZoomRegistros", "actionOrdenaLinhas", "actionOrdenaColunas", 
				"actionBarChartArea", "actionPieChartVertical"
		});
        Acoes.buildJPopupMenu(this, jPopupMenuMeasures, new String[] {
				"actionCopyMeasure", "actionSetMeasureRelativeTo", "actionDefineMeasureNormalization", "actionSetMeasureName", "actionDeleteMeasure"
		});
	}
	
	
	// **************************************************************************
	// Properties/Resources
	// **************************************************************************
	/** Conexão de trabalho */
	protected SysConexao sysConexao;
	
	/** Query que gera os dados da Tabela */
	protected String query;
	
	/** Definições da tabela base que originou a consulta */
	protected SysTabelaFormatada sysTabela;
	
	/** Filtro sobre a tabela */
	protected SysFiltro sysFiltro;

	/** Escopo sobre a Tabela, se houver e for necessário */
	protected SysEscopoFormatado sysEscopo;

	/**
	 * Seta a Query base para os dados da Tabela
	 * @param query
	 * @return
	 */
	public boolean setQuery(String query){
		// The casts pick the SysTabelaFormatada overload, because a bare null would be ambiguous
		// with the String one.
		return setQuery(query, (SysTabelaFormatada)null, (SysFiltro)null);
	}
	/**
	 * Seta a Query base para os dados da Tabela
	 * @param query
	 * @param nomeTabela
	 * @return
	 */
	public boolean setQuery(String query, String nomeTabela){
		return setQuery(query, nomeTabela, null);
	}
	/**
	 * Seta a Query base para os dados da Tabela
	 * @param query
	 * @param nomeTabela
	 * @param sysFiltro
	 * @return
	 */
	public boolean setQuery(String query, String nomeTabela, SysFiltro sysFiltro){
		return setQuery(query, nomeTabela, 0, sysFiltro);
	}
	/**
	 * Seta a Query base para os dados da Tabela
	 * @param query
	 * @param nomeTabela
	 * @param cfopId
	 * @return
	 */
	public boolean setQuery(String query, String nomeTabela, int cfopId){
		return setQuery(query, nomeTabela, cfopId, null);
	}
	/**
	 * Seta a Query base para os dados da Tabela
	 * @param query
	 * @param nomeTabela
	 * @param cfopId
	 * @param sysFiltro
	 * @return
	 */
	public boolean setQuery(String query, String nomeTabela, int cfopId, SysFiltro sysFiltro){
		SysTabelaFormatada sysTabela = SysTabelaFormatada.getSysTabelaFormatada(sysConexao, nomeTabela, cfopId);
		return setQuery(query, sysTabela, sysFiltro);
	}
	/**
	 * Seta a Query base para os dados da Tabela
	 * @param query
	 * @param sysTabelaId
	 * @return
	 */
	public boolean setQuery(String query, int sysTabelaId){
		return setQuery(query, sysTabelaId, null);
	}
	/**
	 * Seta a Query base para os dados da Tabela
	 * @param query
	 * @param sysTabelaId
	 * @param sysFiltro
	 * @return
	 */
	public boolean setQuery(String query, int sysTabelaId, SysFiltro sysFiltro){
		SysTabelaFormatada sysTabela = SysTabelaFormatada.getSysTabelaFormatada(sysConexao, sysTabelaId);
		return setQuery(query, sysTabela, sysFiltro);
	}
	/**
	 * Seta a Query base para os dados da Tabela
	 * @param query
	 * @param sysTabela
	 * @param sysFiltro
	 * @return
	 */
	public boolean setQuery(String query, SysTabelaFormatada sysTabela, SysFiltro sysFiltro){
		// Salva referencias de trabalho
		this.query = query;
		this.sysTabela = sysTabela;
		
		// Garante que se tiver filtro ele seja o que está sendo trabalhado
		if( sysFiltro == null  &&  sysTabela != null ) sysFiltro = SysFiltroTabela.create(sysTabela);
		// A table given without a filter gets a fresh table filter, so editarFiltro starts from
		// it.
		this.sysFiltro = sysFiltro;
		
		// Cria String de Condições se houver um filtro ou se não deva interromper
		String condicao = null;
		if( sysFiltro != null ) condicao = sysFiltro.getCondicao();
		// With a table but no condition, the filter editor opens instead of a load, and its result
		// is returned; nothing is read if the user cancels it. Without a table the data is read
		// even with a null condition.
		if( this.sysTabela != null ){
			if( condicao == null  ||  condicao.isEmpty() )
			{
				// Se só houver a tabela vai ser aberto um editor de filtro
				return editarFiltro();
			}
		}
		
		// Invoca a busca de dados
		return readData(condicao);
	}

	/**
	 * Recarrega os dados
	 * @param condicao
	 * @return 
	 */
	public boolean readData(String condicao){
		String query = this.query;
		
		// Prepara a query principal com a condição
		if( condicao != null  &&  !condicao.isEmpty() ){
			// Substitui, se possível, a condição escolhida
			Matcher matcherCondicaoSql = patternCondicaoSql.matcher(query);
			if( matcherCondicaoSql.find() ){
				// Every occurrence of the placeholder is replaced. quoteReplacement keeps any "$"
				// or "\" in the condition from being read as a group reference.
				query = matcherCondicaoSql.replaceAll(Matcher.quoteReplacement(condicao));
			} else {
				// Without the placeholder the condition is appended, so the query must then end
				// inside a WHERE clause. For example, "... WHERE MEEstoqueID=4" becomes "... WHERE
				// MEEstoqueID=4 AND <condition>".
				query += " AND " + condicao;
			}
		}
		
		// Captura os dados
		if( sysTabela == null ){
			// The list refresh and structure change follow the load so the measure list and
			// columns reflect the new result. presetMeasure runs last because it reads the
			// reloaded measures.
			treeTableModelGenerator.loadDataFromDatabase(sysConexao, query);
			measureListModel.refresh();
			treeTableModel.getTreeTableGroups().repaint();
			treeTableModel.invalidaObjectNodes();
			treeTableModel.fireTableStructureChanged();
			presetMeasure();
		} else {
			treeTableModelGenerator.loadDataFromDatabase(sysConexao, query);
			measureListModel.refresh();
			treeTableModel.getTreeTableGroups().repaint();
			treeTableModel.invalidaObjectNodes();
			treeTableModel.fireTableStructureChanged();
			presetMeasure();
		}
		
		return true;
	}

	/**
	 * Se ainda não existir uma medida selecionada dentro do listModel das medidas, 
	 * selecionará a primeira disponível, se houver.
	 */
	public void presetMeasure(){
		if( treeTableModelGenerator == null  ) return;
		ArrayList<Measure> measures = treeTableModelGenerator.getMeasures();
		if( measures.isEmpty() ) return;
		// An existing selection is kept across reloads; only an empty selection falls back to the
		// first measure. Selecting it fires valueChanged, which hands the measure to the table
		// model.
		if( jList.getSelectedValuesList().size() > 0  ) return;
		jList.setSelectedIndex(0);
		
	}
	
	/**
	 * Seta opção de geração de Transforms
	 * @param nomeTransform
	 * @param query
	 */
	public void addTransform(String nomeTransform, String query){
		treeTableModelGenerator.loadTransform(sysConexao, nomeTransform, query);
	}

	public void addTransform(int transformsMap, String query){
		treeTableModelGenerator.loadTransform(sysConexao, transformsMap, query);
	}

	/**
	 * Seta alguns campos a serem apresentados no Group das Linhas
	 * @param array
	 */
	public void setRowMap(String[] array){
		// A null list becomes empty; the int[] overload passes null on unchanged.
		if(array == null) array = new String[0];
		treeTableModelGenerator.setRowMap(array);
	}
	
	/**
	 * Seta o indice dos campos a serem apresentados no Group das Linhas
	 * @param array
	 */
	public void setRowMap(int[] array){
		treeTableModelGenerator.setRowMap(array);
	}

	public void setColMap(String[] array){
		if(array == null) array = new String[0];
		treeTableModelGenerator.setColMap(array);
	}
	
	/**
	 * Seta o indice dos campos a serem apresentados no Cabecalho da Colunas
	 * @param array
	 */
	public void setColMap(int[] array){
		treeTableModelGenerator.setColMap(array);
	}

	/**
	 * Seta Campos a serem somados. Mantido por compatibilidade
	 * @param measureMapEx
	 */
	@Deprecated
	public void setMeasureMap(String[] measureMapEx){
		// The names all go in the second list, with an empty first list.
		setMeasureMap(new String[0], measureMapEx);
	}
	
	/**
	 * Ajusta campos pelo nome
	 * @param measureMapNil
	 * @param measureMapEx
	 */
	@Deprecated
	public void setMeasureMap(String[] measureMapNil, String[] measureMapEx){
		treeTableModelGenerator.setMeasureMap(measureMapNil, measureMapEx);
	}
	
	/**
	 * Ajusta campos pelo nome, a nova forma
	 * @param measureMap
	 */
	public void setMeasureMapEx(String[] measureMap) {
		treeTableModelGenerator.setMeasureMapEx(measureMap);
	}

	/**
	 * Adiciona uma nova Medida baseada em outras
	 * @param name
	 * @param parentMeasureName
	 * @param relativeToName
	 */
	public void addMeasure(String name, String parentMeasureName, String relativeToName){
		treeTableModelGenerator.addMeasure(name, parentMeasureName, relativeToName);
	}
	
	/**
	 * Adiciona uma nova Medida baseada em outras
	 * @param name
	 * @param parentMeasureName
	 * @param normalizationMode
	 */
	public void addMeasure(String name, String parentMeasureName, char normalizationMode){
		treeTableModelGenerator.addMeasure(name, parentMeasureName, normalizationMode);
	}

	// **************************************************************************
	// EVENTs
	// **************************************************************************
	/**
	 * Recebe mudanças de seleção da lista de medidas
	 */
	@Override
	public void valueChanged(ListSelectionEvent listSelectionEvent){
		// Intermediate events of a drag are skipped so the model is updated once per finished
		// selection. An empty selection passes an empty list.
		if(listSelectionEvent.getValueIsAdjusting()) return;
		if(listSelectionEvent.getSource() != jList) return;
		
		treeTableModel.setMeasures( jList.getSelectedValuesList() );
		treeTableModel.getJTableContents().repaint();
	}

	// **************************************************************************
	// Actions
	// **************************************************************************
	@ActionExtension
	public void abreFormTreeTableManager() {
		FormTreeTableManager formTreeTableManager = new FormTreeTableManager();
		formTreeTableManager.setTreeTableModelGenerator(treeTableModelGenerator);
		JOptionPane jOptionPane = new JOptionPane(formTreeTableManager, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		JDialog jDialog = jOptionPane.createDialog(this, "Estrutura da Análise");
		jDialog.setVisible(true);
		
		// Verifica Resultado
		Object value = jOptionPane.getValue();
		// Only an Integer other than CANCEL_OPTION applies the edit. Any other value leaves the
		// generator untouched.
		if( !(value instanceof Integer)  ||  ((Integer) value) == JOptionPane.CANCEL_OPTION )  return;
		
		// Passa o xml para o modelo de dados
		formTreeTableManager.updateTreeTableModelGenerator();
		// After the generator changes, the list, row groups, cached nodes and column structure are
		// refreshed in the same order as after a load in readData.
		measureListModel.refresh();
		treeTableModel.getTreeTableGroups().repaint();
		treeTableModel.invalidaObjectNodes();
		treeTableModel.fireTableStructureChanged();
	}

	@ActionExtension
	public void copyMeasure() {
		String title = "Cópia de Medida";
		
		// Expects a measure to be selected in jList, as do the other measure actions.
		Measure measure = jList.getSelectedValue();
		String nome = (String) JOptionPane.showInputDialog(this, "Qual o nome para a nova medida.", title, JOptionPane.PLAIN_MESSAGE, null, null, measure.name + " (cópia)");
		// Cancelling returns before anything is copied; an empty name is accepted.
		if( nome == null ) return;

		// Cria a cópia
		measure = (Measure) measure.clone();
		// Only the clone is renamed and added, so the selected measure is left as it was.
		measure.name = nome;
		
		treeTableModelGenerator.addMeasure(measure);
		measureListModel.refresh();
		jList.setSelectedValue(measure, true);
	}
	
	/**
	 * Exclui uma medida selecionada
	 */
	@ActionExtension
	public void deleteMeasure() {
		Measure measure = jList.getSelectedValue();
		if( measure.isPrimitive() ){
			JOptionPane.showMessageDialog(this, "Não é permitido excluir uma medida primitiva!", "Exclusão de Medida", JOptionPane.ERROR_MESSAGE);
			return;
		}
		treeTableModelGenerator.removeMeasure(measure);
		measureListModel.refresh();
	}
	
	/**
	 * Seta uma medida como sendo relativa a outra
	 */
	@ActionExtension
	public void setMeasureRelativeTo(){
		Measure measure = jList.getSelectedValue();
		
		// Mensagem Guia
		String title = "Relativização de Medida";
		
		// Ajuste de Nome Padrão
		String nome = measure.name;

		// Cópia se a medida selecionada for Primitiva
		if( measure.isPrimitive() ){
			// A primitive measure is not changed: its clone, added to the generator, receives the
			// relation and the name instead.
			measure = (Measure)measure.clone();
			treeTableModelGenerator.addMeasure(measure);
			measureListModel.refresh();
		}
		
		// Captura com o usuário a outra medida
		Object[] options = treeTableModelGenerator.getMeasures().toArray();
		// The options include the measure being edited, and the clone when one was just added.
		Measure measureBase = (Measure)JOptionPane.showInputDialog(this, "Selecione a medida que servirá como base.", title, JOptionPane.PLAIN_MESSAGE, null, options, null);
		if( measureBase == null ) return;
		
		// Sugere nome
		if( !nome.endsWith("/" + measureBase.name) )
			nome += "/" + measureBase.name;
		// At this point "Valor" with base "Custo" has become "Valor/Custo". A name already ending
		// in "/Custo" is not extended a second time.
		nome = (String) JOptionPane.showInputDialog(this, "Se necessário, corrija o nome.", title, JOptionPane.PLAIN_MESSAGE, null, null, nome);
		// Cancelling the name dialog keeps the measure's current name rather than the suggestion.
		if( nome == null ) nome = measure.name;

		// Atualiza a Medida de acordo com o lida no usuário
		measure.name = nome;
		measure.setRelativeTo(measureBase);
		measureListModel.refresh();
		treeTableModel.getJTableContents().repaint();
		
		// Muda a seleção para esta medida
		jList.setSelectedValue(measure, true);
	}

	/**
	 * Altera nome da medida de acordo com o usuário
	 */
	@ActionExtension
	public void setMeasureName(){
		Measure measure = jList.getSelectedValue();
		
		// Mensagem Guia
		String title = "Alteração de Nome de Medida";
		
		// Inicializa nome Sugerido
		String nome = measure.name;

		// Entrada do nome com o usuário
		nome = (String) JOptionPane.showInputDialog(this, "Escreva o novo nome abaixo.", title, JOptionPane.PLAIN_MESSAGE, null, null, nome);
		// Renames in place, primitive measures included; cancelling changes nothing.
		if( nome == null ) return;

		// Atualiza a Medida de acordo com o lida no usuário
		measure.name = nome;
		measureListModel.refresh();
	}

	/**
	 * Ajusta o tipo de normalização da medida para Linha, Coluna ou Nenhuma
	 */
	@ActionExtension
	public void defineMeasureNormalization(){
		Measure measure = jList.getSelectedValue();
		
		// Mensagem Guia
		String title = "Definição de Tipo de Normalização";
		
		// Inicializa nome Sugerido
		String nome = measure.name;

		// Cópia se a medida selecionada for Primitiva
		if( measure.isPrimitive() ){
			measure = (Measure)measure.clone();
			treeTableModelGenerator.addMeasure(measure);
			measureListModel.refresh();
		}
		
		// Captura com o usuário o tipo de normalização
		String[] options = new String[]{"Linha", "Coluna", "Não Normalizado"};
		String selecao = null;
		char normalizationMode = measure.getNormalizationMode();
		// 'R', 'C' and 'N' stand for row, column and no normalization. Any other mode opens the
		// dialog with nothing preselected, and any choice other than row or column is stored as
		// 'N'.
		if( normalizationMode == 'R' ) selecao = options[0];
		else if( normalizationMode == 'C' ) selecao = options[1];
		else if( normalizationMode == 'N' ) selecao = options[2];
		selecao = (String) JOptionPane.showInputDialog(this, "Escolha o tipo de normalização desejada.", title, JOptionPane.PLAIN_MESSAGE, null, options, selecao);
		if( selecao == null ) return;
		
		// Ajusta o tipo de normalização de acordo com a seleção
		if( selecao.equals( options[0] ) ) measure.setNormalizationMode('R');
		else if( selecao.equals( options[1] ) ) measure.setNormalizationMode('C');
		else measure.setNormalizationMode('N');
		
		// Sugere nome
		nome = (String) JOptionPane.showInputDialog(this, "Se necessário, corrija o nome.", title, JOptionPane.PLAIN_MESSAGE, null, null, nome);
		// Cancelling the name dialog keeps the current name, but the normalization already chosen
		// still applies.
		if( nome == null ) nome = measure.name;

		// Atualiza a Medida de acordo com o lida no usuário
		measure.name = nome;
		treeTableModel.getJTableContents().repaint();
		
		// Muda a seleção para esta medida
		jList.setSelectedValue(measure, true);
	}

	/**
	 * Edita o filtro sobre a tabela e recarrega os dados
	 */
	@ActionExtension
	public boolean editarFiltro(){
		// Caso não tenha tabela com constraints
		if( sysTabela == null ) return false;
		
		// Cria filtro com a tabela e inicializa o editor
		if( sysFiltro == null) sysFiltro = SysFiltroTabela.create(sysTabela);
		Filtro filtro = new Filtro();
		filtro.setSysFiltro(sysFiltro);
		filtro.showDialog();
		
		// Caso o usuário não tenha confirmado nada
		sysFiltro = filtro.getSysFiltro();
		// A cancelled dialog also clears sysFiltro, so the next call starts again from a fresh
		// table filter.
		if( sysFiltro == null ) return false;
		
		// Caso não seja um filtro de seleção
		if( sysFiltro instanceof SysFiltroInsertNew ){
			// Insert filters are refused here; only a selecting condition is passed on to
			// readData.
			JOptionPane.showMessageDialog(this, "Operação de inserção não está disponível neste caso");
			return false;
		}
		
		// Invoca novamente a montagem da tabela
		String condicao = sysFiltro.getCondicao();
		return readData(condicao);
	}

	/**
	 * Cria um filtro buscando os registros da célula selecionada
	 */
	@ActionExtension
	public void zoomRegistros(){
		// Identifica a informação de quais registros se referem a célula selecionada
    	int row = jTableContents.getSelectionModel().getAnchorSelectionIndex();
    	int col = jTableContents.getColumnModel().getSelectionModel().getAnchorSelectionIndex();
    	
    	// row and col are the selection anchors, which a right click in mouseClicked sets to the
    	// clicked cell.
    	ObjectNode objectNodeRow = treeTableModel.nodeForRow(row);
    	ObjectNode objectNodeCol = treeTableModel.nodeForCol(col);
    	
    	HashSet<Integer> registros = treeTableModelGenerator.findIds(objectNodeRow, objectNodeCol);
    	
    	// Sem tabela a modelar os Cadastros apenas registra os ids
    	if( sysTabela == null ){
    		// Without a table there is no form to open, so the ids are only logged.
    		Debug.debug(new Throwable(), "Registros (" + row + ", " + col + "): " + registros);
    		return;
    	}
    	
    	// Inicializa o Escopo, se ainda não houver
    	if( sysEscopo == null ){
    		sysEscopo = new SysEscopoFormatado(sysTabela);
    		sysEscopo.addSysEscopoListener(this);
    	}
    	
    	// Procura se já existe um Cadastro, senão cria um e mostra
    	Cadastro cadastro = Cadastro.findCadastro(sysEscopo);
		if( cadastro == null ) {
			// The "0=1" condition opens the form with no rows until setCondicao below supplies the
			// ids.
			cadastro = new Cadastro(sysEscopo, "0=1");
			cadastro.showPanel();
		}

    	// Preenche informações sobre o cadastro
    	String condicao = registros.toString();
    	// HashSet.toString gives "[3, 7, 12]", and dropping the first and last character yields
    	// "<primary key> IN(3, 7, 12)". The id order follows the set, and an empty set yields
    	// "0=1", which selects no rows.
    	condicao = sysTabela.getNomePriKey() + " IN(" + condicao.substring(1, condicao.length()-1) + ")";
    	if( registros.isEmpty() ) condicao = "0=1";
    	sysEscopo.setCondicao(condicao);
    	
    	// Escreve sobre a coluna e linha de interesse em Destaque...
    	treeTableModel.selectObjectNode(objectNodeRow, objectNodeCol);
	}
	
	/**
	 * Ordena os nós linha pela célula informada
	 */
	@ActionExtension
	public void ordenaLinhas(){
		// Identifica a informação de quais registros se referem a célula selecionada
    	int row = jTableContents.getSelectionModel().getAnchorSelectionIndex();
    	int col = jTableContents.getColumnModel().getSelectionModel().getAnchorSelectionIndex();
    	
    	ObjectNode objectNodeRow = treeTableModel.nodeForRow(row);
    	ObjectNode objectNodeCol = treeTableModel.nodeForCol(col);
    	Measure measure = treeTableModel.measureForCol(col);
    	
    	treeTableModel.setOrdenationRow(objectNodeRow, objectNodeCol, measure);
	}

	/**
	 * Ordena os nós coluna pela célula informada
	 */
	@ActionExtension
	public void ordenaColunas(){
		// Identifica a informação de quais registros se referem a célula selecionada
    	int row = jTableContents.getSelectionModel().getAnchorSelectionIndex();
    	int col = jTableContents.getColumnModel().getSelectionModel().getAnchorSelectionIndex();
    	
    	ObjectNode objectNodeRow = treeTableModel.nodeForRow(row);
    	ObjectNode objectNodeCol = treeTableModel.nodeForCol(col);
    	Measure measure = treeTableModel.measureForCol(col);
    	
    	treeTableModel.setOrdenationCol(objectNodeRow, objectNodeCol, measure);
	}
	
	/**
	 * Apresenta um grafico de Barras para o ramo de linha e coluna
	 * selecionado
	 */
	@ActionExtension
	public void barChartArea(){
		// Identifica a informação de quais registros se referem a célula selecionada
    	int row = jTableContents.getSelectionModel().getAnchorSelectionIndex();
    	int col = jTableContents.getColumnModel().getSelectionModel().getAnchorSelectionIndex();
    	
    	ObjectNode objectNodeRow = treeTableModel.nodeForRow(row);
    	ObjectNode objectNodeCol = treeTableModel.nodeForCol(col);
    	Measure measure = treeTableModel.measureForCol(col);
    	
    	// Montagem do Data Source
    	ArrayList<Object[]> registros = new ArrayList<Object[]>();
    	// One record [row child, column child, value] is built per pair of row and column
    	// children. For example, 2 row children and 3 column children give 6 records, grouped by
    	// column because columns are the outer loop.
    	for( ObjectNode objectNodeColI : objectNodeCol.getChildren() )
    	{
        	for( ObjectNode objectNodeRowI : objectNodeRow.getChildren() )
        	{
        		Object[] registro = new Object[3];
        		
        		registro[0] = objectNodeRowI.toString();
        		registro[1] = objectNodeColI.toString();
        		BigDecimal contentModelValue = treeTableModelGenerator.getContentModelValue(objectNodeRowI, objectNodeColI, measure);
        		registro[2] = contentModelValue;

        		registros.add(registro);
        	}
    	}
    	
    	// Apresenta o painel para o usuário
    	String tituloGrafico = measure.name + " x " + objectNodeRow.toString() + " x " + objectNodeCol.toString();
    	GraficoBarras graficoBarras = new GraficoBarras(tituloGrafico, objectNodeCol.toString(), measure.name, registros);
        graficoBarras.setName(this.getName() + " / " + tituloGrafico );
    	graficoBarras.showPanel();
	}

	/**
	 * Apresenta um grafico de Pizza para o ramo de linha
	 * selecionado
	 */
	@ActionExtension
	public GraficoPizza pieChartVertical(){
		// Identifica a informação de quais registros se referem a célula selecionada
    	int row = jTableContents.getSelectionModel().getAnchorSelectionIndex();
    	int col = jTableContents.getColumnModel().getSelectionModel().getAnchorSelectionIndex();
    	
    	ObjectNode objectNodeRow = treeTableModel.nodeForRow(row);
    	// Returns null, with no chart, when the anchor row or column has no node or no measure is
    	// current.
    	if( objectNodeRow == null ) return null;
    	ObjectNode objectNodeCol = treeTableModel.nodeForCol(col);
    	if( objectNodeCol == null ) return null;
    	// Unlike the bar chart, the pie uses the model's current measure, not the measure of the
    	// clicked column.
    	Measure measure = treeTableModel.getMeasure();
    	if( measure == null ) return null;
    	
    	// Montagem do Data Source
    	ArrayList<Object[]> registros = new ArrayList<Object[]>();
    	
    	// One record [row child, value] is built per child of the row node, all under the same
    	// column node.
    	for( ObjectNode objectNodeRowI : objectNodeRow.getChildren() )
    	{
    		Object[] registro = new Object[2];
    		
    		registro[0] = objectNodeRowI.toString();
    		BigDecimal contentModelValue = treeTableModelGenerator.getContentModelValue(objectNodeRowI, objectNodeCol, measure);
    		registro[1] = contentModelValue;
    		
    		registros.add(registro);
    	}
    	
    	// Apresenta o painel para o usuário
    	String tituloGrafico = measure.name + " x " + objectNodeRow.toString() + " x " + objectNodeCol.toString();
    	GraficoPizza graficoPizza = new GraficoPizza(tituloGrafico, registros);
        graficoPizza.setName(this.getName() + " / " + tituloGrafico );
    	graficoPizza.showPanel();
    	
    	return graficoPizza;
	}

	/**
	 * Tenta imprimir a tabela exibida
	 */
	@ActionExtension
	public void imprimeVisao(){
		PrinterJob printJob = PrinterJob.getPrinterJob();
		printJob.setPrintable(this);
		// Printing starts only if the user confirms the dialog. Print failures are only written to
		// the error stream.
		if( printJob.printDialog() ){
			try {
				printJob.print();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Implementa a interface Printable para a tabela exibida
	 */
	@Override
	public int print(final Graphics graphics, final PageFormat pageFormat, final int pageIndex) throws PrinterException
	{
		// UtilPaint.print is given a Graphics2D; any other context aborts the job with a
		// PrinterException.
		if( !(graphics instanceof Graphics2D) )
			throw new PrinterException("Ambiente não está preparado para impressão!");
		
		Graphics2D graphics2d = (Graphics2D)graphics;
		JTable contents = treeTableModel.getJTableContents();
		JTableHeader colHeader = contents.getTableHeader();
		JTableHeader rowHeader = treeTableModel.getTreeTableGroups();
		
		// Paging and the layout of both headers are left to UtilPaint, whose result is returned as
		// the Printable page status.
		return UtilPaint.print(graphics2d, pageFormat, pageIndex, contents, colHeader, rowHeader, null);
	}

	/**
	 * Exporta os dados para um arquivo
	 */
	@ActionExtension
	public void exportaDados() {
		String titulo = "Exportação p/planilha Excel";
		
		ExportadorDados treeTableXml = new ExportadorDados(treeTableModelGenerator);
		// The spreadsheet is generated before the file dialog, so it is built even when the user
		// cancels.
		treeTableXml.geraPlanilhaExcell(false,  treeTableModel.getMeasures() );
		
		// Lê o nome do arquivo
		JFileChooser jFileChooser = new JFileChooser( SysRuntime.getPathUsuario() );
		jFileChooser.setDialogTitle(titulo);
		jFileChooser.setApproveButtonText("Salvar");
		
		FileFilter fileFilter = new FileFilter() {
			@Override public String getDescription()
			{
				return "Planilhas do Excel";
			}
			@Override public boolean accept(final File pathname)
			{
				// This check is case-sensitive, unlike the one applied to the chosen path below.
				return pathname.getName().endsWith(".xls");
			}
		};
		jFileChooser.setFileFilter(fileFilter);
		
		 if( jFileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION ) return;
		 File file = jFileChooser.getSelectedFile();
		 
		 // Teste de Nulo
		 if( file == null ) return;
		 
		 // Trata o resultado de acordo com o que foi escolhido
		 String path = null;
				 
		 // Tenta Identificar o CanonicalPath
		 try {
			 path = file.getCanonicalPath();
		 } catch (IOException e) {
			 e.printStackTrace();
		 }
		 // A failed canonical path only prints the stack trace and ends the export without saving.
		 if( path == null ) return;
		 // This test ignores case: "Teste.XLS" is kept, while "Teste" becomes "Teste.xls".
		 if( !path.toLowerCase().endsWith(".xls") ) file = new File(path + ".xls");
		
		 // Salva
		 treeTableXml.salvaPlanilha(file);
		 
		 String message = "A planilha foi salva em \"" + file.getName() + "\"!";
		 JOptionPane.showMessageDialog(this, message, titulo, JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Importar os dados de uma planilha! Este recurso ainda não está implementado.
	 */
	@ActionExtension
	public void importaDados() {
		JOptionPane.showMessageDialog(this, "Falta Implementar este Recurso");
	}
	
	// **************************************************************************
	// Eventos Ouvidos
	// **************************************************************************
	/**
	 * Gerencia o Evento de mudança de algum componente Observavel.
	 * Basicamente se recebe um Close da Tabela desvincula o sysEscopo
	 */
	@Override
	public void sysEscopoChanged(SysEscopo.SysEscopoEvent sysEscopoEvent) {
		// Events from any other scope, or arriving after this one was dropped, are ignored.
		if( sysEscopo == null  ||  sysEscopoEvent.getSource() != sysEscopo ) return;

		SysEscopo.SysEscopoEventType sysEscopoEventType = sysEscopoEvent.getSysEscopoEventType();
		
		// Um sinal de close desvincula o escopo
		if( sysEscopoEventType == SysEscopo.SysEscopoEventType.SYSESCOPO_CLOSE )
		{
			// With the reference gone, the next zoom builds a new scope and form instead of
			// writing to a closed one.
			sysEscopo = null;
			
			// Ajusta a tabela para não mostrar nada em destaque
			treeTableModel.selectObjectNode(null, null);
		}
	}
	
	// **************************************************************************
	// Modelo de persistência dos dados
	// **************************************************************************
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
	}
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
	}
	
	// **************************************************************************
	// Testes
	// **************************************************************************
     
	@TestMethod(value = "Testa EditTreeTable com MovEstoques")
    public static void testaJTreeTable2(){

    	FormTreeTable editTreeTable = new FormTreeTable();
    	
    	// Informa a Query
    	String query =
    		"SELECT     (SELECT MovEstoquesStatu FROM MovEstoquesStatus WHERE MovEstoquesStatu_ID=MEStatuID) Tipo, "+
    		"    (SELECT Classe FROM Classes INNER JOIN Modelos ON Classe_ID=ClasseID WHERE Modelo_ID=MEModeloID) Classe, "+
    		"    YEAR(MEDataMovEstoque) Ano, MONTH(MEDataMovEstoque) Mês, "+
    		"    /*MEQuant Quantidade, */ "+
    		"   CONVERT(DECIMAL(10,2), MEQuant*MEValPad) Valor "+
    		"  FROM MovEstoques WHERE MEEstoqueID=4 AND YEAR(MEDataMovEstoque) IN(2008, 2009)";
    	editTreeTable.setQuery(query);
    	
    	// Mapeia as colunas do modelo 
    	editTreeTable.setRowMap(new int[]{0, 1});
    	// The indices refer to the query's select list: rows {0, 1} are Tipo and Classe, and
    	// columns {2, 3} are Ano and Mês.
    	editTreeTable.setColMap(new int[]{2, 3});
    	editTreeTable.setMeasureMapEx(new String[]{"+Valor"});
    	
    	// Apresenta o resultado em tela
    	editTreeTable.showFrame("Exemplo de Uso de EditTreeTable");
    }
    
	
    @TestMethod(value = "Testa EditTreeTable com apresentação de Contribuição de Processos de Venda")
    public static void testaJTreeTable3(){
    	
    	FormTreeTable editTreeTable = new FormTreeTable();
    	
    	// Informa a Query
    	String query = 
    		"SELECT     (SELECT CFOPsFase FROM CFOPsFases WHERE CFOPsFase_ID=ProcCFOPsFaseID) Fase, "+
    		"    (SELECT Vendedor FROM Vendedors WHERE Vendedor_ID=ProcVendedorID) Vendedor, "+
    		"    (SELECT Classe FROM Classes INNER JOIN Modelos ON Classe_ID=ClasseID WHERE Modelo_ID=ProcItemModeloID) Classe, "+
    		"    (SELECT Empresa FROM Empresas INNER JOIN Modelos ON Empresa_ID=FabricanteID WHERE Modelo_ID=ProcItemModeloID) Fabricante, "+
    		"    YEAR(ProcDataMovEstoque) Ano, MONTH(ProcDataMovEstoque) Mês, "+
    		"    ProcUF, "+
    		"    ProcCidade, "+
    		"    ProcItemQuant Quantidade, "+
    		"    ProcItemValPad*ProcItemQuant Valor, "+
    		"    ProcItemCusto*ProcItemQuant Custo, "+
    		"    ProcItemValPad*ProcItemQuant - ProcItemCusto*ProcItemQuant [Contribuição] "+
    		"  FROM Processos "+
    		"    INNER JOIN Processos00006 ON Processo_ID=ProcessoID "+
    		"    INNER JOIN ProcessosItems00006 ON Processo_ID=ProcItemProcessoID ";
    	editTreeTable.setQuery(query);
    	
    	// Mapeia as colunas do modelo 
    	editTreeTable.setRowMap(new int[]{1, 0});
    	// Rows {1, 0} are Vendedor then Fase, and columns {4, 5} are Ano and Mês.
    	editTreeTable.setColMap(new int[]{4, 5});
    	editTreeTable.setMeasureMapEx(new String[]{"+Contribuição"});
    	
    	// Apresenta o resultado em tela
    	editTreeTable.showFrame("Exemplo de Uso de EditTreeTable");
    }
    
    
    @TestMethod(value = "Testa EditTreeTable com várias medidas de Processos de Venda")
    public static void testaJTreeTable4(){
    	
    	FormTreeTable editTreeTable = new FormTreeTable();
    	
    	// Informa a Query
    	String query = 
    		"SELECT     Processo_ID ID, "+
    		"    ProcFilialID FilialID, "+
    		"    (SELECT CFOPsFase FROM CFOPsFases WHERE CFOPsFase_ID=ProcCFOPsFaseID) Fase, "+
    		"    (SELECT Vendedor FROM Vendedors WHERE Vendedor_ID=ProcVendedorID) Vendedor, "+
    		"    (SELECT Classe FROM Classes INNER JOIN Modelos ON Classe_ID=ClasseID WHERE Modelo_ID=ProcItemModeloID) Classe, "+
    		"    (SELECT Empresa FROM Empresas INNER JOIN Modelos ON Empresa_ID=FabricanteID WHERE Modelo_ID=ProcItemModeloID) Fabricante, "+
    		"    YEAR(ProcDataMovEstoque) Ano, MONTH(ProcDataMovEstoque) Mês, "+
    		"    ProcUF, "+
    		"    ProcCidade, "+
    		"    ProcItemQuant Quantidade, "+
    		"    ProcItemValPad*ProcItemQuant Valor, "+
    		"    ProcItemCusto*ProcItemQuant Custo, "+
    		"    ProcItemValPad*ProcItemQuant - ProcItemCusto*ProcItemQuant [Contribuição] "+
    		"  FROM Processos "+
    		"    INNER JOIN Processos00006 ON Processo_ID=ProcessoID "+
    		"    INNER JOIN ProcessosItems00006 ON Processo_ID=ProcItemProcessoID ";
    	editTreeTable.setQuery(query);
    	
    	// Carrega Transforms de acordo com as colunas desejadas
    	String queryFilialID = "SELECT Filial_ID, FiFilialID, Filial FROM Filials";
    	// The transform is registered under the column name FilialID, which the row map below then
    	// uses.
    	editTreeTable.addTransform("FilialID", queryFilialID);
    	
    	// Mapeia as colunas do modelo 
    	editTreeTable.setRowMap(new String[]{"FilialID", "Vendedor"});
    	editTreeTable.setColMap(new String[]{"Ano", "Mês"});
    	editTreeTable.setMeasureMapEx(new String[]{"+Quantidade", "+Valor", "+Custo", "+Contribuição"});
    	
    	// Apresenta o resultado em tela
    	editTreeTable.showFrame("Exemplo de Uso de EditTreeTable");
    }

    @TestMethod(value = "Testa EditTreeTable com exportação de dados para Xml")
    public static void testaJTreeTable5(){
    	
    	FormTreeTable editTreeTable = new FormTreeTable();
    	
    	// Informa a Query
    	String query = 
    		"SELECT     Processo_ID ID, "+
    		"    ProcFilialID FilialID, "+
    		"    (SELECT CFOPsFase FROM CFOPsFases WHERE CFOPsFase_ID=ProcCFOPsFaseID) Fase, "+
    		"    (SELECT Vendedor FROM Vendedors WHERE Vendedor_ID=ProcVendedorID) Vendedor, "+
    		"    (SELECT Classe FROM Classes INNER JOIN Modelos ON Classe_ID=ClasseID WHERE Modelo_ID=ProcItemModeloID) Classe, "+
    		"    (SELECT Empresa FROM Empresas INNER JOIN Modelos ON Empresa_ID=FabricanteID WHERE Modelo_ID=ProcItemModeloID) Fabricante, "+
    		"    YEAR(ProcDataMovEstoque) Ano, MONTH(ProcDataMovEstoque) Mês, "+
    		"    ProcUF, "+
    		"    ProcCidade, "+
    		"    ProcItemQuant Quantidade, "+
    		"    ProcItemValPad*ProcItemQuant Valor, "+
    		"    ProcItemCusto*ProcItemQuant Custo, "+
    		"    ProcItemValPad*ProcItemQuant - ProcItemCusto*ProcItemQuant [Contribuição] "+
    		"  FROM Processos "+
    		"    INNER JOIN Processos00006 ON Processo_ID=ProcessoID "+
    		"    INNER JOIN ProcessosItems00006 ON Processo_ID=ProcItemProcessoID ";
    	editTreeTable.setQuery(query);
    	
    	// Carrega Transforms de acordo com as colunas desejadas
    	String queryFilialID = "SELECT Filial_ID, FiFilialID, Filial FROM Filials";
    	editTreeTable.addTransform("FilialID", queryFilialID);
    	
    	// Mapeia as colunas do modelo 
    	editTreeTable.setRowMap(new String[]{"FilialID", "Vendedor"});
    	editTreeTable.setColMap(new String[]{"Ano", "Mês"});
    	editTreeTable.setMeasureMapEx(new String[]{"+Quantidade", "+Valor", "+Custo", "+Contribuição"});
    	
    	// Apresenta o resultado em tela
    	editTreeTable.showFrame("Exemplo de Uso de EditTreeTable");
    	
    	// Monta o Xml a ser utilizado...
    	ExportadorDados treeTableXml = new ExportadorDados(editTreeTable.treeTableModelGenerator);
    	treeTableXml.populaDocumentoDom();
    	System.out.println(treeTableXml.codigoExportado);
    }

    @TestMethod(value = "Testa EditTreeTable com exportação de dados para Excel")
    public static void testaJTreeTable6(){
    	
    	FormTreeTable editTreeTable = new FormTreeTable();
    	
    	// Informa a Query
    	String query = 
    		"SELECT     Processo_ID ID, "+
    		"    ProcFilialID FilialID, "+
    		"    (SELECT CFOPsFase FROM CFOPsFases WHERE CFOPsFase_ID=ProcCFOPsFaseID) Fase, "+
    		"    (SELECT Vendedor FROM Vendedors WHERE Vendedor_ID=ProcVendedorID) Vendedor, "+
    		"    (SELECT Classe FROM Classes INNER JOIN Modelos ON Classe_ID=ClasseID WHERE Modelo_ID=ProcItemModeloID) Classe, "+
    		"    (SELECT Empresa FROM Empresas INNER JOIN Modelos ON Empresa_ID=FabricanteID WHERE Modelo_ID=ProcItemModeloID) Fabricante, "+
    		"    YEAR(ProcDataMovEstoque) Ano, MONTH(ProcDataMovEstoque) Mês, "+
    		"    ProcUF, "+
    		"    ProcCidade, "+
    		"    ProcItemQuant Quantidade, "+
    		"    ProcItemValPad*ProcItemQuant Valor, "+
    		"    ProcItemCusto*ProcItemQuant Custo, "+
    		"    ProcItemValPad*ProcItemQuant - ProcItemCusto*ProcItemQuant [Contribuição] "+
    		"  FROM Processos "+
    		"    INNER JOIN Processos00006 ON Processo_ID=ProcessoID "+
    		"    INNER JOIN ProcessosItems00006 ON Processo_ID=ProcItemProcessoID ";
    	editTreeTable.setQuery(query);
    	
    	// Carrega Transforms de acordo com as colunas desejadas
    	String queryFilialID = "SELECT Filial_ID, FiFilialID, Filial FROM Filials";
    	editTreeTable.addTransform("FilialID", queryFilialID);
    	
    	// Mapeia as colunas do modelo 
    	editTreeTable.setRowMap(new String[]{"FilialID", "Vendedor"});
    	editTreeTable.setColMap(new String[]{"Ano", "Mês"});
    	editTreeTable.setMeasureMapEx(new String[]{"+Quantidade", "+Valor", "+Custo", "+Contribuição"});
    	
    	// Apresenta o resultado em tela
    	editTreeTable.showFrame("Exemplo de Uso de EditTreeTable");
    	
    	// Monta a planilha a ser utilizada...
    	ExportadorDados treeTableXml = new ExportadorDados(editTreeTable.treeTableModelGenerator);
    	treeTableXml.geraPlanilhaExcell(true, editTreeTable.treeTableModel.getMeasures());
    	treeTableXml.salvaPlanilha("Teste.xls");
    }

}
