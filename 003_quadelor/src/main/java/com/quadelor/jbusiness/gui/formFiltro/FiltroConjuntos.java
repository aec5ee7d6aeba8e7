/*
 * Edits which table sets a SysFiltroTabelaConjuntos filter holds, building on the inherited
 * set-selection panel and adding two radio buttons for the filtering mode. setSysFiltro binds the
 * filter and then fills the panel from it in order: table name, available sets, current
 * selections, then mode. Each set added to or removed from the panel is passed on to the filter at
 * once, and saveRegistros reconciles the selection against registros by set difference. A
 * SYSFILTRO_CHANGED event from the bound filter rebuilds the selection from the filter's set ids.
 */
package com.quadelor.jbusiness.gui.formFiltro;

import com.quadelor.jbusiness.gui.panels.EditSelecionaConjuntos;
import com.quadelor.swing.IPanelEditorSysFiltro;
import com.quadelor.sys.filtro.SysFiltro;
import com.quadelor.sys.filtro.SysFiltroTabelaConjuntos;
import com.quadelor.sys.tabela.SysTabelaFormatada;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class FiltroConjuntos extends EditSelecionaConjuntos implements IPanelEditorSysFiltro, SysFiltro.SysFiltroListener, ActionListener 
{
	protected ButtonGroup buttonGroupTipoFiltragem;
	protected JRadioButton jRadioButtonTipoTodos;
	protected JRadioButton jRadioButtonTipoUmDos;
	protected JPanel jPanelOpcoes;
	
	protected SysFiltroTabelaConjuntos sysFiltro;
	
	public FiltroConjuntos(){
	}
	
	public FiltroConjuntos(SysFiltroTabelaConjuntos sysFiltro){
		this();
		setSysFiltro(sysFiltro);
	}
	
	/**
	 * initComponents must run before setSysFiltro, because loadTipoFiltragem selects one of the
	 * radio buttons created here.
	 */
	@Override
	public void initComponents(){
		super.initComponents();
		
		jRadioButtonTipoTodos = new JRadioButton();
		jRadioButtonTipoTodos.setText("Todos os Conjuntos");
		jRadioButtonTipoTodos.addActionListener(this);
		
		jRadioButtonTipoUmDos = new JRadioButton();
		jRadioButtonTipoUmDos.setText("Um dos Conjuntos");
		jRadioButtonTipoUmDos.addActionListener(this);
		
		// The ButtonGroup keeps the two modes mutually exclusive, so setSelected on one clears the
		// other.
		buttonGroupTipoFiltragem = new ButtonGroup();
		buttonGroupTipoFiltragem.add(jRadioButtonTipoTodos);
		buttonGroupTipoFiltragem.add(jRadioButtonTipoUmDos);
		
		jPanelOpcoes = new JPanel();
		jPanelOpcoes.add(jRadioButtonTipoTodos);
		jPanelOpcoes.add(jRadioButtonTipoUmDos);

		this.add(jPanelOpcoes, BorderLayout.NORTH);
	}

	@Override
	public void setSysFiltro(SysFiltro sysFiltro) {
		
		if(sysFiltro == null)
			return;
		
		// Rebinding the same filter returns early, so the panel is not reloaded and no second
		// listener is registered.
		if(sysFiltro == this.sysFiltro)
			return;
		
		// Any other SysFiltro subtype fails here with a ClassCastException.
		this.sysFiltro = (SysFiltroTabelaConjuntos) sysFiltro;
		
		//Alimenta a Tabela
		String nomeSingular = this.getSysTabela().getNomeSingular();
		this.setNomeTabela(nomeSingular);
		
		//Atualizar a janela de seleção dos conjuntos disponíveis
		loadConjuntos();
		//cria itens para todos os conjuntos disponíveis
		loadRegistros();
		loadTipoFiltragem();
		
		//Escuta por alterações no modelo
		SysFiltro.addSysFiltroListener(this, this);
		this.repaint();
	}
	
	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		if(actionEvent.getSource() == jRadioButtonTipoTodos)
			sysFiltro.setTipoFiltragemE(true);
		else if(actionEvent.getSource() == jRadioButtonTipoUmDos)
			sysFiltro.setTipoFiltragemE(false);
	}
	
	/**
	 * Relies on findItemData finding an item for conjuntoId; that item's description becomes the
	 * name stored in the filter.
	 */
	@Override
	public void adicionaConjuntoId(int conjuntoId){
		super.adicionaConjuntoId(conjuntoId);
		
		//recupera os dados do conjunto
		String conjuntoNome = this.findItemData(conjuntoId).getDescricao();
		
		//adiciona os conjuntos ao SysFiltro
		sysFiltro.addSysFiltroConjunto(conjuntoId, conjuntoNome);
	}
	
	@Override
	public void removeConjuntoId(int conjuntoId){
		super.removeConjuntoId(conjuntoId);
		
		//remove o conjunto do SysFiltro
		sysFiltro.removeConjuntoId(conjuntoId);
	}
	
	/**
	 * Resets the available list to every loaded set and empties the selection, then replays each
	 * id already in the filter through adicionaConjuntoId, which moves it in the panel and also
	 * passes it back to the filter.
	 */
	@Override
	public void loadRegistros(){
		disponiveis.clear();
		disponiveis.addAll(conjuntos.values());
		selecionados.clear();
		
		//Recupera os conjuntos já presentes no SysFiltro
		for(Integer conjuntoId : sysFiltro.getSysFiltroConjuntosByConjuntoId().keySet()){
			//Inclui item na seleção
			adicionaConjuntoId(conjuntoId);
		}
	}
	
	public void loadTipoFiltragem(){
		boolean tipoFiltragemE = sysFiltro.isTipoFiltragemE();
		
		if(tipoFiltragemE)
			jRadioButtonTipoTodos.setSelected(true);
		else
			jRadioButtonTipoUmDos.setSelected(true);
	}
	
	/**
	 * Example: registros {1, 2} and a selection of {2, 3} give inserted {3}, added with its
	 * description, and deleted {1}, removed from the filter; 2 is left as is.
	 */
	@Override
	public void saveRegistros() {
		Integer [] ids = getSelecionados();
		Set<Integer> selecionados = new HashSet<>(ids.length);
		Collections.addAll(selecionados, ids);
		
		//Salva inclusões
		Set<Integer> inserted = new HashSet<>(selecionados);
		inserted.removeAll(registros);
		
		for(Integer conjuntoId : inserted){
			//recupera os dados do conjunto
			String conjuntoNome = this.findItemData(conjuntoId).getDescricao();
			
			//adiciona os conjuntos ao SysFiltro
			sysFiltro.addSysFiltroConjunto(conjuntoId.intValue(), conjuntoNome);
		}
		
		//Salva deleções
		Set<Integer> deleted = new HashSet<>(registros);
		deleted.removeAll(selecionados);
		
		for(Integer conjuntoId : deleted){
			sysFiltro.removeConjuntoId(conjuntoId);
		}
	}

	@Override
	public SysFiltroTabelaConjuntos getSysFiltro() {
		return sysFiltro;
	}

	public SysTabelaFormatada getSysTabela() {
		return getSysFiltro().getSysTabelaBase();
	}

	/**
	 * Only SYSFILTRO_CHANGED events whose source is this panel's own filter trigger a rebuild;
	 * every other event is ignored.
	 */
	@Override
	public void sysFiltroChanged(SysFiltro.SysFiltroEvent sysFiltroEvent) {
		
		//Qualquer evento que não seja deste SysFiltro, ignorar
		if(sysFiltroEvent.getSource() != getSysFiltro())
			return;
		
		if(sysFiltroEvent.getSysFiltroEventType() != SysFiltro.SysFiltroEventType.SYSFILTRO_CHANGED)
			return;
		
		updateSelecionados();
	}

	/**
	 * Closing hands selection back to the parent filter, when there is one, through
	 * requestSelection.
	 */
	@Override
	public void closePanel() {
		SysFiltro sysFiltroPai = sysFiltro.getSysFiltroPai();
		if(sysFiltroPai != null)
			sysFiltroPai.requestSelection();
	}
	
	/**
	 * Performs the same rebuild as loadRegistros, then repaints.
	 */
	public void updateSelecionados() {
		disponiveis.clear();
		disponiveis.addAll(conjuntos.values());
		selecionados.clear();
		for(Integer conjuntoId : sysFiltro.getSysFiltroConjuntosByConjuntoId().keySet()){
			//Inclui item na seleção
			adicionaConjuntoId(conjuntoId);
		}
		
		//Manda atualizar-se
		this.repaint();
	}

	@Override
	public String getName(){
		if(getSysFiltro() == null)
			return null;
		
		return getSysFiltro().getAlias();
	}
}
