package com.quadelor.jbusiness.gui.formFiltro;

import com.quadelor.jbusiness.gui.panels.EditSeleciona;
import com.quadelor.swing.IPanelEditorSysFiltro;
import com.quadelor.sys.campo.IfDataType;
import com.quadelor.sys.campo.SysCampoFormatado;
import com.quadelor.sys.filtro.SysFiltro;
import com.quadelor.sys.filtro.SysFiltroRegistro;
import com.quadelor.sys.filtro.SysFiltroTabelaRegistros;
import com.quadelor.sys.tabela.SysTabelaFormatada;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Editor of a SysFiltroTabelaRegistros: the records of the table are offered for selection (by
 * the table's text identifier) and each record chosen or removed goes into the filter.
 */
public class FiltroRegistros extends EditSeleciona implements IPanelEditorSysFiltro, SysFiltro.SysFiltroListener
{
	private static final long serialVersionUID = 1L;

	protected SysFiltroTabelaRegistros sysFiltro;
	
	protected final Map<Integer, ItemData> registros = new HashMap<Integer, ItemData>();

	public FiltroRegistros(){
	}
	
	public FiltroRegistros(SysFiltroTabelaRegistros sysFiltro){
		this();
		setSysFiltro(sysFiltro);
	}

	@Override
	public void setSysFiltro(SysFiltro sysFiltro) {
		if(sysFiltro == null || sysFiltro == this.sysFiltro)
			return;
		this.sysFiltro = (SysFiltroTabelaRegistros) sysFiltro;
		
		loadRegistros();
		updateSelecionados();
	}

	/**
	 * Listens to the filters only while shown: Filtro replaces its detail editor on each
	 * selection, and the one taken out stops listening.
	 */
	@Override
	public void addNotify() {
		super.addNotify();
		SysFiltro.removeSysFiltroListener(this);
		SysFiltro.addSysFiltroListener(null, this);
	}

	@Override
	public void removeNotify() {
		SysFiltro.removeSysFiltroListener(this);
		super.removeNotify();
	}
	
	/**
	 * Reads the id and text identifier of every record of the table.
	 */
	protected void loadRegistros() {
		registros.clear();
		SysTabelaFormatada sysTabela = getSysTabela();
		String nomePriKey = sysTabela.getNomePriKey();
		String nomeCampo = nomePriKey;
		for (SysCampoFormatado sysCampo : sysTabela.getSysCampoFormatados()) {
			if (sysCampo.getIfDataType() == IfDataType.Identificador_Texto) {
				nomeCampo = sysCampo.getNome();
				break;
			}
		}
		String query = "SELECT " + nomePriKey + ", " + nomeCampo + " FROM " + sysTabela.getFrom();
		ArrayList<Map<String, Object>> linhas = sysTabela.getSysConexao().readRegistrosToArrayListOfMap(query, null);
		if (linhas == null)
			return;
		for (Map<String, Object> linha : linhas) {
			Object id = linha.get(nomePriKey);
			if (!(id instanceof Number))
				continue;
			int registroId = ((Number) id).intValue();
			registros.put(registroId, new ItemData(registroId, String.valueOf(linha.get(nomeCampo))));
		}
	}
	
	/**
	 * All records available, then the ones in the filter selected.
	 */
	public void updateSelecionados() {
		disponiveis.clear();
		disponiveis.addAll(registros.values());
		while (!selecionados.isEmpty()) {
			super.removeItemData(selecionados.get(0));
		}
		for (Object registroId : sysFiltro.getSysFiltroRegistrosByRegistroId().keySet()) {
			ItemData itemData = registros.get(registroId);
			if (itemData != null)
				super.adicionaItemData(itemData);
		}
		this.repaint();
	}
	
	@Override
	protected void adicionaItemData(ItemData itemData) {
		if (itemData == null || selecionados.contains(itemData))
			return;
		super.adicionaItemData(itemData);
		sysFiltro.addSysFiltroRegistro(Integer.valueOf(itemData.getId()), itemData.getDescricao());
	}
	
	@Override
	protected void removeItemData(ItemData itemData) {
		if (!selecionados.contains(itemData))
			return;
		super.removeItemData(itemData);
		sysFiltro.removeRegistroId(Integer.valueOf(itemData.getId()));
	}

	@Override
	public SysFiltroTabelaRegistros getSysFiltro() {
		return sysFiltro;
	}

	public SysTabelaFormatada getSysTabela() {
		return getSysFiltro().getSysTabelaBase();
	}

	@Override
	public void sysFiltroChanged(SysFiltro.SysFiltroEvent sysFiltroEvent) {
		// Only records added to or removed from this filter elsewhere (not through this panel) are
		// shown again.
		if (sysFiltroEvent.getSource() != sysFiltro)
			return;
		if (sysFiltroEvent.getSysFiltroEventType() != SysFiltro.SysFiltroEventType.SYSFILTRO_INSERTED
				&& sysFiltroEvent.getSysFiltroEventType() != SysFiltro.SysFiltroEventType.SYSFILTRO_REMOVED)
			return;
		Object[] children = sysFiltroEvent.getChildren();
		if (children == null || children.length != 1 || !(children[0] instanceof SysFiltroRegistro))
			return;
		Object registroId = ((SysFiltroRegistro) children[0]).getRegistroId();
		ItemData itemData = registros.get(registroId);
		if (itemData == null)
			return;
		boolean noFiltro = sysFiltro.getSysFiltroRegistrosByRegistroId().containsKey(registroId);
		if (noFiltro != selecionados.contains(itemData))
			updateSelecionados();
	}

	@Override
	public void closePanel() {
		SysFiltro.removeSysFiltroListener(this);
		// Hands the selection back to the parent filter.
		SysFiltro sysFiltroPai = sysFiltro.getSysFiltroPai();
		if(sysFiltroPai != null)
			sysFiltroPai.requestSelection();
	}

	@Override
	public String getName(){
		if(getSysFiltro() == null)
			return null;
		return getSysFiltro().getAlias();
	}
}
