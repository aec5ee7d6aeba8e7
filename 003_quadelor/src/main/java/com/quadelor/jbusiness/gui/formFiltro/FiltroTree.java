package com.quadelor.jbusiness.gui.formFiltro;

import com.quadelor.jbusiness.gui.Panel;
import com.quadelor.jbusiness.gui.panels.EditSelecionaConjuntos;
import com.quadelor.swing.Acoes;
import com.quadelor.swing.ActionExtension;
import com.quadelor.swing.IPanelEditorSysFiltro;
import com.quadelor.swing.JOptionPane;
import com.quadelor.swing.MultiLineToolTip;
import com.quadelor.sys.SysDicionario;
import com.quadelor.sys.filtro.SysFiltro;
import com.quadelor.sys.filtro.SysFiltroTabela;
import com.quadelor.sys.filtro.SysFiltroTabelaConjuntos;
import com.quadelor.sys.tabela.SysTabelaFormatada;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.FocusManager;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/*
 * FiltroTree
 * 
 * Classe que permite a gestão da condição de filtragem 
 * da tabela, mostrada em forma de árvore.
 * 
 */
public class FiltroTree extends Panel implements IPanelEditorSysFiltro, PopupMenuListener, SysFiltro.SysFiltroListener
{
	private static final long serialVersionUID = 1L;

	private transient JTree jTree = null;
	private transient JScrollPane jScrollPane = null;
	
	private transient JPopupMenu jPopupMenu;
	
	/*
	 * Objeto sobre o qual é feita a manutenção.
	 */
	private transient SysFiltro sysFiltro;
	private transient SysTabelaFormatada sysTabela;
	
    /*
	 * FiltroTree
	 */
	public FiltroTree()
	{
		// initComponents must run first, since initAcoes fills jPopupMenu and setSysFiltro uses
		// jTree, both created there.
		this.initComponents();
		this.initAcoes();
	}

	/**
	 * sysFiltro must not be null, because its table is read right after.
	 */
	public FiltroTree(SysFiltroTabela sysFiltro)
	{
		this.initComponents();
		this.initAcoes();
		
		this.setSysFiltro(sysFiltro);
		this.setSysTabela(sysFiltro.getSysTabela());
	}
	
	public FiltroTree(SysFiltro sysFiltro, SysTabelaFormatada sysTabela)
	{
		this.initComponents();
		this.initAcoes();
		
		this.setSysFiltro(sysFiltro);
		this.setSysTabela(sysTabela);
	}
	
	@Override
	public void setSysFiltro(SysFiltro sysFiltro){
		
		// The same instance is a no-op, which avoids rebuilding the model and registering the
		// listener twice.
		if(this.sysFiltro == sysFiltro)
			return;
		
		//Desescuta por alterações na árvore raiz do objeto Anterior
		if(this.sysFiltro != null){
			SysFiltro.removeSysFiltroListener(this);
			if(jTree.getModel() instanceof SysFiltroModel)
				SysFiltro.removeSysFiltroListener((SysFiltroModel) jTree.getModel());
		}
		
		// Null only detaches. The listeners are dropped, but the tree model is not replaced.
		this.sysFiltro = sysFiltro;
		
		//Se não há filtro para carregar, pare
		if(sysFiltro == null)
			return;
		
		//Criar a árvore do novo objeto
		jTree.setModel(new SysFiltroModel(sysFiltro));
				
		//Escuta por alterações na árvore deste objeto
		SysFiltro.addSysFiltroListener(sysFiltro, this);
	}
	
	/*
	 * SysFiltroEventType.SYSFILTRO_REQUEST_SELECTION : Será selecionado o SysFiltro solicitado.
	 * SysFiltroEventType.SYSFILTRO_INSERTED : Será expandido o caminho do SysFiltro.
	 */
	@Override
	public void sysFiltroChanged(SysFiltro.SysFiltroEvent sysFiltroEvent){
		
		//Expandir a árvore de filtragem
		SysFiltro.SysFiltroEventType sysFiltroEventType = sysFiltroEvent.getSysFiltroEventType();

		// Skipped when the node is already selected, so no extra selection event is fired.
		if(sysFiltroEventType == SysFiltro.SysFiltroEventType.SYSFILTRO_REQUEST_SELECTION){
			SysFiltro sysFiltroSelecionado = this.getSysFiltroSelecionado();
			SysFiltro sysFiltroSelecionar = sysFiltroEvent.getSysFiltro();
			
			if(sysFiltroSelecionado == sysFiltroSelecionar)
				return;
			
			this.setSysFiltroSelecionado(sysFiltroSelecionar);
		}
		else if(sysFiltroEventType == SysFiltro.SysFiltroEventType.SYSFILTRO_INSERTED){
			TreePath treePath = new TreePath(sysFiltroEvent.getSysFiltro().getPath());
			jTree.expandPath(treePath);
			
			/*
			 * 	Expande também o primeiro filho inserido, abrindo os 2 níveis
			 */
			Object [] children = sysFiltroEvent.getChildren();
			// Only the first inserted child is expanded, opening two levels. The other children
			// stay collapsed.
			if(children == null || children[0] == null)
				return;
			
			SysFiltro sysFiltroFilho = (SysFiltro) children[0];
			treePath = new TreePath(sysFiltroFilho.getPath());
			jTree.expandPath(treePath);
		}
	}
	
	@Override
	public SysFiltro getSysFiltro(){
		return this.sysFiltro;
	}
	
	/**
	 * @return the sysTabela
	 */
	public SysTabelaFormatada getSysTabela() {
		return sysTabela;
	}

	/**
	 * @param sysTabela the sysTabela to set
	 */
	public void setSysTabela(SysTabelaFormatada sysTabela) {
		this.sysTabela = sysTabela;
	}

	/**
	 * This method initializes this
     *
	 */
	@Override
	public void initComponents() {
		jPopupMenu = new JPopupMenu();
		jPopupMenu.addPopupMenuListener(this);
		
		jTree = new JTree((TreeModel) null);
		// Single selection, so getSysFiltroSelecionado always reads one path.
		jTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		jTree.setCellRenderer(new Renderizador());
		// Lets Tab key events reach the tree instead of moving focus.
		jTree.setFocusTraversalKeysEnabled(false);
		jTree.setEditable(false);
		jTree.setPreferredSize(null);
		jTree.setAutoscrolls(true);		
		// Swing opens this menu on the platform popup trigger with the tree as invoker, which
		// popupMenuWillBecomeVisible relies on.
		jTree.setComponentPopupMenu(jPopupMenu);

		jScrollPane = new JScrollPane();
		jScrollPane.getViewport().setBackground(Color.WHITE);
		jScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		jScrollPane.setFocusable(false);
		jScrollPane.setViewportView(jTree);
		
		this.setLayout(new BorderLayout());
		this.add(jScrollPane, BorderLayout.CENTER);
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		//Se o evento não é do PopupMenu, ignora
		if(e.getSource() != jPopupMenu)
			return;
		
		//Recupera os componentes dinâmicos
		for(MenuElement menuElement : jPopupMenu.getSubElements()){
			if(menuElement instanceof JMenuItem){
				JMenuItem jMenuItem = (JMenuItem) menuElement;
				Boolean isSysFiltroOption = (Boolean) jMenuItem.getClientProperty("sysFiltroOption");
				
				if(isSysFiltroOption != null && isSysFiltroOption)
					jPopupMenu.remove(jMenuItem);
			}
		}
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		//Se o evento não é do PopupMenu, ignora
		if(e.getSource() != jPopupMenu)
			return;
		
		Component invoker = jPopupMenu.getInvoker();
		//Se o PopupMenu não é do JTree, ignora
		if(!(invoker instanceof JTree))
			return;
		
		JTree jTree = (JTree) invoker;
		
		//Recupera o SysFiltro Selecionado
		SysFiltro sysFiltro = this.getSysFiltroSelecionado();

		//Recupera a posição do mouse
		AWTEvent awtEvent = EventQueue.getCurrentEvent();

		if(awtEvent instanceof MouseEvent){
			MouseEvent mouseEvent = (MouseEvent) awtEvent;

			//Recupera o sysFiltro localizado pela posição do mouse
			TreePath treePath = jTree.getPathForLocation(mouseEvent.getX(), mouseEvent.getY());
			if(treePath != null){
				Object objeto = treePath.getLastPathComponent();

				if(objeto instanceof SysFiltro)
					sysFiltro = (SysFiltro) objeto;
			}
		}

		//Sem SysFiltro não há opções de conversão
		if(sysFiltro == null)
			return;

		//Recupera condições possíveis para o sysFiltro
		for(Class<? extends SysFiltro> sysFiltroClass : sysFiltro.getSysFiltroOptions()){
			//Cria item do menu
			JMenuItem jMenuItem = new JMenuItem(actionConvertTo){
				private static final long serialVersionUID = 1L;

				@Override
				public JToolTip createToolTip(){
					MultiLineToolTip multiLineToolTip = new MultiLineToolTip();
					multiLineToolTip.setComponent(this);
					return multiLineToolTip;
				}
			};

			// The dictionary key is "menuConvertTo" plus the simple class name. For example,
			// a.b.SysFiltroTabelaConjuntos gives "menuConvertToSysFiltroTabelaConjuntos". A name
			// without a package gives lastIndexOf -1, so the whole name is kept.
			String key = sysFiltroClass.getName();
			key = key.substring(key.lastIndexOf('.') + 1);
			key = "menuConvertTo" + key;

			SysDicionario sysDicionario = SysDicionario.getDicionario(key);
			jMenuItem.setText(sysDicionario.getTermo());
			jMenuItem.setIcon(sysDicionario.getImageIcon());
			jMenuItem.setToolTipText(sysDicionario.getTextoAjuda());
			jMenuItem.setAccelerator(sysDicionario.getTeclaAceleradora());

			// actionConvertTo reads these three properties back. The node is stored here because
			// the clicked node may differ from the selected one.
			jMenuItem.putClientProperty("sysFiltroOption", true);
			jMenuItem.putClientProperty("sysFiltroSelecionado", sysFiltro);
			jMenuItem.putClientProperty("sysFiltroClasse", sysFiltroClass);
			
			//Adiciona o menu item ao menu contextual
			jPopupMenu.add(jMenuItem);
		}
	}

	/**
	 * Every conversion item shares this action. The node to convert and the target class come from
	 * the item's client properties, not from the current selection. convertTo may return a filter
	 * under a different root, so the tree is switched to that root before the new node is
	 * selected.
	 */
	private AbstractAction actionConvertTo = new AbstractAction(){
		private static final long serialVersionUID = 1L;
		
		@Override
		public void actionPerformed(ActionEvent actionEvent){
			
			if(!(actionEvent.getSource() instanceof JMenuItem))
				return;

			// Parent for the message dialog. It may be null when no window has focus.
			Component parentComponent = FocusManager.getCurrentManager().getFocusedWindow();
			JMenuItem jMenuItem = (JMenuItem) actionEvent.getSource();
			
			Boolean isSysFiltroOption = (Boolean) jMenuItem.getClientProperty("sysFiltroOption");
			
			//Se o item não foi adicionado pelo SysFiltro, ignorar
			if(isSysFiltroOption == null || !isSysFiltroOption)
				return;
			
			//Recupera o SysFiltroSelecionado
			SysFiltro sysFiltroSelecionado = (SysFiltro) jMenuItem.getClientProperty("sysFiltroSelecionado");
			if(sysFiltroSelecionado == null)
				return;

			//Recupera a nova classe
			@SuppressWarnings("unchecked")
			Class<? extends SysFiltro> sysFiltroClasse = (Class<? extends SysFiltro>) jMenuItem.getClientProperty("sysFiltroClasse");
			if(sysFiltroClasse == null)
				return;
			
			//Se a classe seleciona é para manter vínculos com conjuntos da tabela, faz as verificações
			if(sysFiltroClasse == SysFiltroTabelaConjuntos.class){
				//Recupera o nome singular da tabela
				String nomeTabela = sysFiltroSelecionado.getSysTabelaBase().getNomeSingular();
				
				// Conversion to SysFiltroTabelaConjuntos is refused when the selected filter's
				// base table has no set handling.
				if(!EditSelecionaConjuntos.canOpenConjuntos(nomeTabela)){
					String message = "A tabela \"" + sysTabela.getNomeComposto() + "\" não possui tratamento de conjuntos"; 
					JOptionPane.showMessageDialog(parentComponent, message, "Edição de Conjuntos", JOptionPane.INFORMATION_MESSAGE);
					return;
				}
			}
			
			//Executa a conversão
			SysFiltro sysFiltro = sysFiltroSelecionado.convertTo(sysFiltroClasse);

			//Recuperar a raiz do novo filtro
			SysFiltro sysFiltroRaiz = sysFiltro.getSysFiltroRaiz();
			//Se a raiz não é a que está sendo editada, atualizar
			if(sysFiltroRaiz != FiltroTree.this.getSysFiltro())
				FiltroTree.this.setSysFiltro(sysFiltroRaiz);
			
			//Seleciona o caminho
			FiltroTree.this.setSysFiltroSelecionado(sysFiltro);
		}
	};

	public JTree getJTree() {
		return jTree;
	}
	
	/*
	 * Cria Ações 
	 */
	@Override
	public void initAcoes(){
		//Prepara todas as ações
		Acoes.setupAcao(this);
		
		// These fixed items are built once. They are not marked sysFiltroOption, so they survive
		// the cleanup on close.
		Acoes.buildJPopupMenu(this, jPopupMenu, new String[]{
				"actionTraduzirFiltroSelecionado",
				"actionContarFiltragemSelecionada"
		});
	}
	
	/*
	 * Seleciona ou recupera o SysFiltro selecionado no JTree.
	 */
	public SysFiltro getSysFiltroSelecionado(){
		// Null when nothing is selected or the selected node is not a SysFiltro.
		if(jTree != null && jTree.getSelectionPath() != null && jTree.getSelectionPath().getLastPathComponent() instanceof SysFiltro)
			return (SysFiltro) jTree.getSelectionPath().getLastPathComponent();
		
		return null;
	}
	
	public void setSysFiltroSelecionado(SysFiltro sysFiltro){
		// Null clears the selection.
		if(sysFiltro != null)
			jTree.setSelectionPath(new TreePath(sysFiltro.getPath()));
		else
			jTree.setSelectionPath(null);
	}
	
	@ActionExtension
	public void traduzirFiltroSelecionado(){
		// Copies the condition of the filter set on the panel, not of the selected node. A null
		// condition returns without touching the clipboard or showing a message.
		String condicao = this.getSysFiltro().getCondicao();
		if(condicao == null)
			return;
		
		//String->Transferable
		Transferable contents = new StringSelection(condicao);
		//Recupera o serviço de ClipBoard
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		//Define o ClipBoard com o novo conteúdo
		clipboard.setContents(contents, null);
		
		JOptionPane.showMessageDialog(this, "A condição do filtro foi armazenada em seu clipboard!", "Tradução", JOptionPane.INFORMATION_MESSAGE);
	}
	
	@ActionExtension
	public void contarFiltragemSelecionada(){
	}

	@Override
	@ActionExtension
	public void avancar(){
		this.closePanel();
	}

	@Override
	@ActionExtension
	public void cancelar() {
		// Detaches the filter and its listener before closing.
		this.setSysFiltro(null);
		this.closePanel();
	}
	
	//Renderiza cada SysFiltro da árvore pelo seu alias
	class Renderizador extends DefaultTreeCellRenderer{
		private static final long serialVersionUID = 1L;
		
		@Override
		public Component getTreeCellRendererComponent(JTree jTree, Object objeto, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus){
			// Every node is cast to SysFiltro, and a null node is shown as "<NULL>".
			SysFiltro sysFiltro = (SysFiltro) objeto;

			String alias = "<NULL>";
			if(sysFiltro != null)
				alias = sysFiltro.getAlias();
			
			return super.getTreeCellRendererComponent(jTree, alias, sel, expanded, leaf, row, hasFocus);
		}
	}
	
	/*
	 * Classe que representa a árvore de filtros (SysFiltro)
	 */
	class SysFiltroModel implements TreeModel, SysFiltro.SysFiltroListener{
		private SysFiltro sysFiltro;
		
		private final ArrayList<TreeModelListener> treeModelListeners = new ArrayList<>(); 
		
		/**
		 * Registers itself on the root filter so that filter events become TreeModel events.
		 */
		public SysFiltroModel(SysFiltro sysFiltro){
			this.sysFiltro = sysFiltro;
			SysFiltro.addSysFiltroListener(sysFiltro, this);
		}

		/* (non-Javadoc)
		 * @see javax.swing.tree.TreeModel#getRoot()
		 */
		@Override
		public Object getRoot(){
			return sysFiltro;
		}

		/* (non-Javadoc)
		 * @see javax.swing.tree.TreeModel#getChild(java.lang.Object, int)
		 */
		@Override
		public Object getChild(Object parent, int index){
			if(!(parent instanceof SysFiltro))
				return null;
			
			SysFiltro sysFiltro = (SysFiltro) parent;
			return sysFiltro.getSysFiltroItem(index);
		}

		/* (non-Javadoc)
		 * @see javax.swing.tree.TreeModel#getChildCount(java.lang.Object)
		 */
		@Override
		public int getChildCount(Object parent){
			if(!(parent instanceof SysFiltro))
				return 0;
			
			SysFiltro sysFiltro = (SysFiltro) parent;
			return sysFiltro.getSysFiltroCount();
		}

		/* (non-Javadoc)
		 * @see javax.swing.tree.TreeModel#isLeaf(java.lang.Object)
		 */
		@Override
		public boolean isLeaf(Object node){
			if(!(node instanceof SysFiltro))
				return true;
			
			SysFiltro sysFiltro = (SysFiltro) node;
			return sysFiltro.isLeaf();
		}

		/* (non-Javadoc)
		 * @see javax.swing.tree.TreeModel#valueForPathChanged(javax.swing.tree.TreePath, java.lang.Object)
		 */
		@Override
		public void valueForPathChanged(TreePath path, Object newValue){
		}

		/* (non-Javadoc)
		 * @see javax.swing.tree.TreeModel#getIndexOfChild(java.lang.Object, java.lang.Object)
		 */
		@Override
		public int getIndexOfChild(Object parent, Object child){
			if(!(parent instanceof SysFiltro))
				return 0;

			if(!(child instanceof SysFiltro))
				return 0;
			
			SysFiltro sysFiltro = (SysFiltro) parent;
			return sysFiltro.getIndexOfChild((SysFiltro) child);
		}

		/* (non-Javadoc)
		 * @see javax.swing.tree.TreeModel#addTreeModelListener(javax.swing.event.TreeModelListener)
		 * Criador de escuta
		 */
		@Override
		public void addTreeModelListener(TreeModelListener treeModelListener){
			// JTree adds its own listener here when the model is set, which is how the events
			// below reach the view.
			treeModelListeners.add(treeModelListener);
		}

		/* (non-Javadoc)
		 * @see javax.swing.tree.TreeModel#removeTreeModelListener(javax.swing.event.TreeModelListener)
		 * Remover de escuta
		 */
		@Override
		public void removeTreeModelListener(TreeModelListener treeModelListener){
			treeModelListeners.remove(treeModelListener);
		}
		
		/*
		 * Atualizada a árvore da FiltroTree. Propaga o evento para os objetos escutando este.
		 */
		@Override
		public void sysFiltroChanged(SysFiltro.SysFiltroEvent sysFiltroEvent){
			//Somente interessa a notificação dos sysFiltro
			if(!(sysFiltroEvent.getSource() instanceof SysFiltro))
				return;
			
			// The source is the node whose children changed. getSysFiltro, when present, names the
			// node whose subtree is reloaded on SYSFILTRO_CHANGED.
			SysFiltro sysFiltroSource = (SysFiltro) sysFiltroEvent.getSource();
			//Faz o update do sysFiltroSource, já que foi notificado para isto
			SysFiltro sysFiltro = sysFiltroSource;
			
			//Se já existe um SysFiltro que foi notificado, atualiza este outro.
			if(sysFiltroEvent.getSysFiltro() != null)
				sysFiltro = sysFiltroEvent.getSysFiltro();
			
			SysFiltro.SysFiltroEventType sysFiltroEventType = sysFiltroEvent.getSysFiltroEventType();
			/*
			 * Atualização do filtro
			 */
			if(sysFiltroEventType == SysFiltro.SysFiltroEventType.SYSFILTRO_UPDATED){
				// The path runs from the root to the parent node. Swing expects childIndices in
				// ascending order, matching the children array.
				TreeModelEvent treeModelEvent = new TreeModelEvent(this, sysFiltroSource.getPath(), sysFiltroEvent.getChildIndices(), sysFiltroEvent.getChildren());
				for(TreeModelListener treeModelListener : treeModelListeners)
					treeModelListener.treeNodesChanged(treeModelEvent);
				return;
			}
			
			/*
			 * Inclusão de um novo item na árvore de filtro.
			 */
			else if(sysFiltroEventType == SysFiltro.SysFiltroEventType.SYSFILTRO_INSERTED){
				TreeModelEvent treeModelEvent = new TreeModelEvent(this, sysFiltroSource.getPath(), sysFiltroEvent.getChildIndices(), sysFiltroEvent.getChildren());
				for(TreeModelListener treeModelListener : treeModelListeners)
					treeModelListener.treeNodesInserted(treeModelEvent);
				return;
			}
			
			/*
			 * Remoção de um item da árvore
			 */
			else if(sysFiltroEventType == SysFiltro.SysFiltroEventType.SYSFILTRO_REMOVED){
				TreeModelEvent treeModelEvent = new TreeModelEvent(this, sysFiltroSource.getPath(), sysFiltroEvent.getChildIndices(), sysFiltroEvent.getChildren());
				for(TreeModelListener treeModelListener : treeModelListeners)
					treeModelListener.treeNodesRemoved(treeModelEvent);
				return;
			}
			
			/*
			 * Uma mudança real na estrutura
			 */
			else if(sysFiltroEventType == SysFiltro.SysFiltroEventType.SYSFILTRO_CHANGED){
				// No indices are given, so listeners reload the whole subtree under this path.
				TreeModelEvent treeModelEvent = new TreeModelEvent(this, sysFiltro.getPath());
				for(TreeModelListener treeModelListener : treeModelListeners)
					treeModelListener.treeStructureChanged(treeModelEvent);
			}
		}
	}
}
