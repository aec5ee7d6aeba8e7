package com.quadelor.jbusiness.gui.panels;

import com.quadelor.Nulls;
import com.quadelor.TestMethod;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.swing.ActionExtension;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Exibe o EditSeleciona para dar permissão de Conjuntos (Empresas e Conjuntos de acesso)
 * 
 * @see EditSeleciona
 */
public class EditSelecionaConjuntos extends EditSeleciona {
	/** Conexão */
	protected SysConexao sysConexao;
	/** Nome do tabel considerado */
	protected String nomeTabel;
	/** ID do registroID sendo editado */
	protected int registroId;
	/** Conjuntos disponíveis */
	protected Map<Integer, ItemData> conjuntos = new HashMap<Integer, ItemData>();
	/** Conjuntos selecionados do registro sendo editado */
	protected Set<Integer> registros = new HashSet<Integer>();

	/**
	 * Retorna true se a tabela possui chaves de acesso.
	 * 
	 * @param nomeTabel		Nome do tabel considerado
	 */
	public static boolean canOpenConjuntos(String nomeTabel) {
		return canOpenConjuntos(SysConexao.getSysConexao(), nomeTabel);
	}
	
	/**
	 * Retorna true se a tabela possui chaves de acesso.
	 * 
	 * @param sysConexao	Conexão utilizada
	 * @param nomeTabel		Nome do tabel considerado
	 */
	public static boolean canOpenConjuntos(SysConexao sysConexao, String nomeTabel) {
		// The access-key table name is "Chaves" + nomeTabel + "s". For example, "Empresa" is
		// checked as "ChavesEmpresas".
		String nomeTabelaConjunto = new StringBuilder(
				"Chaves"
			).append(nomeTabel
			).append("s"
			).toString();
		return sysConexao.objetoExiste(nomeTabelaConjunto);
	}

	/** Construtor sem parâmetros, não carrega dados */
	public EditSelecionaConjuntos() {
	}
	
	/**
	 * Construtor
	 * 
	 * @param nomeTabel	Nome do tabel considerado
	 */
	public EditSelecionaConjuntos(String nomeTabel) {
		this(SysConexao.getSysConexao(), nomeTabel);
	}
	
	/**
	 * Construtor
	 * 
	 * @param sysConexao	Conexão para carregar a lista
	 * @param nomeTabel		Nome do tabel considerado
	 */
	public EditSelecionaConjuntos(SysConexao sysConexao, String nomeTabel) {
		// this() leaves both collections empty. The connection must be assigned before
		// setNomeTabela, because loadConjuntos reads through getSysConexao.
		this();
		this.sysConexao = sysConexao;
		this.setNomeTabela(nomeTabel);
	}
	
	/** Retorna a conexão */
	public SysConexao getSysConexao() {
		// Falls back to the shared connection, so an instance built with the no-argument
		// constructor can still load once setNomeTabela is called.
		if (sysConexao == null) {
			sysConexao = SysConexao.getSysConexao();
		}
		return sysConexao;
	}
	
	/**
	 * Seta o nomeTabel e carrega os conjuntos disponíveis
	 * 
	 * @param nomeTabel	Nome do tabel considerado
	 */
	public void setNomeTabela(String nomeTabel) {
		// Must be set before loadConjuntos, which builds the table name from it. This only reloads
		// the available sets; setRegistroId must follow to rebuild both lists.
		this.nomeTabel = nomeTabel;
		loadConjuntos();
	}
	
	/**
	 * Seta o registroID e carrega a relação de conjuntos selecionados
	 * 
	 * @param registroId Seta o registroId e carrega os conjuntos selecionados 
	 */
	public void setRegistroId(int registroId) {
		// Order matters: loadRegistros fills registros, which the loop below moves from
		// disponiveis to selecionados. conjuntos must already be loaded by setNomeTabela.
		this.registroId = registroId;
		loadRegistros();
		
		// Cria a lista de disponíveis com todos os conjuntos
		disponiveis.clear();
		disponiveis.addAll(conjuntos.values());

		//-- Cria a lista de selecionados
		selecionados.clear();
		// Each stored id is looked up in conjuntos, so the selection only shows sets returned by
		// loadConjuntos.
		for (Integer id : registros) {
			// Mantém a lista de disponíveis e selecionados 
			ItemData itemData = conjuntos.get(id);
			disponiveis.remove(itemData);
			selecionados.add(itemData);
			listModelSelecionados.itemAdicionado(selecionados.indexOf(itemData));
		}
		Collections.sort(selecionados);
		this.repaint();
	}
	
	/** {@inheritDoc} */
	@Override
	public void adicionaItemData(EditSeleciona.ItemData itemData) {
		// Duplicate adds are ignored. Otherwise the item is resolved again by id through
		// adicionaConjuntoId, so the instance held comes from conjuntos.
		if (selecionados.contains(itemData)) {
			return;
		}
		adicionaConjuntoId(itemData.id);
	}

	/** {@inheritDoc} */
	@Override
	public void removeItemData(EditSeleciona.ItemData itemData) {
		// Removing an item that is not selected is a no-op.
		if (!selecionados.contains(itemData)) { 
			return;
		}
		removeConjuntoId(itemData.id);
	}
	
	/**
	 * Adiciona um conjuntoId na lista de selecionados.
	 * 
	 * @param conjuntoId	ID do conjunto de acesso
	 */
	public void adicionaConjuntoId(int conjuntoId) {
		ItemData itemData = conjuntos.get(conjuntoId);
		if (selecionados.contains(itemData)) { 
			return;
		}
		super.adicionaItemData(itemData);
	}
	
	/**
	 * Remove o conjunto da lista de conjuntos selecionados 
	 * 
	 * @param conjuntoId	ID do conjunto de acesso a ser removido
	 */
	public void removeConjuntoId(int conjuntoId) {
		// Only searches selecionados, so an id that is not selected returns without change.
		ItemData itemData = findItemData(conjuntoId);
		if (itemData == null) { 
			return;
		}
		
		if (!selecionados.contains(itemData)) { 
			return;
		}
		super.removeItemData(itemData);
	}

	/**
	 * Retorna o ItemData da lista de Selecionados, dado o ID 
	 * 
	 * @param conjuntoId	ID do conjunto de acesso
	 */
	protected ItemData findItemData(int conjuntoId) {
		for (EditSeleciona.ItemData itemData : selecionados) {
			if (itemData.getId() == conjuntoId) {
				return (ItemData) itemData;
			}
		}
		return null;
	}

	/** Carrega os conjuntos que estão disponíveis para seleção. */
	protected void loadConjuntos() {
		conjuntos.clear();

		// For example, "Empresa" reads "SELECT Chave_ID, Chave, LeitoresID, EditoresID FROM
		// ChavesEmpresas".
		String query = new StringBuilder(
				"SELECT Chave_ID, Chave, LeitoresID, EditoresID FROM Chaves"
			).append(nomeTabel
			).append("s"
			).toString();
		ArrayList<Map<String, Object>> registros = getSysConexao().readRegistrosToArrayListOfMap(query, null);
		for (Map<String, Object> registro : registros) {
			int chaveId = ((Integer)registro.get("Chave_ID")).intValue();
			String chave = ((String)registro.get("Chave"));
			// NULL in LeitoresID or EditoresID is stored as 0.
			int leitoresId = Nulls.isNull((Integer) registro.get("LeitoresID"), Integer.valueOf(0));
			int editoresId = Nulls.isNull((Integer) registro.get("EditoresID"), Integer.valueOf(0));
			ItemData itemData = new ItemData(chaveId, chave, leitoresId, editoresId);
			conjuntos.put(chaveId, itemData);
		}
	}

	/** Carrega a relação de conjuntos de acesso selecionados. */
	protected void loadRegistros() {
		registros.clear();
		// registroId 0 means there is no record, so the selection stays empty and no query runs.
		if (registroId == 0) {
			return;
		}

		// The link table is "Ch" + nomeTabel + "s", keyed by nomeTabel + "ID". For example,
		// "Empresa" and 5 give "SELECT ChaveID FROM ChEmpresas WHERE EmpresaID=5".
		String query = new StringBuilder(
			"SELECT ChaveID FROM Ch"
		).append(nomeTabel
		).append("s WHERE "
		).append(nomeTabel
		).append("ID="
		).append(registroId
		).toString();
		ArrayList<Integer> registros = getSysConexao().readColunaUnicaToArrayList(query, null);
		this.registros.addAll(registros);
	}
	
	/** Salva os registros selecionados */
	public void saveRegistros() {
		// Nothing is saved for registroId 0.
		if (registroId == 0) {
			return;
		}
		Integer[] ids = getSelecionados();
		Set<Integer> selecionados = new HashSet<Integer>(ids.length);
		Collections.addAll(selecionados, ids);
		
		//-- Executa inserts para itens novos
		String queryInsersao = "";
		// Diffs against registros, the last loaded or saved state. If stored is {1,2} and selected
		// is {2,3}, 3 is inserted and 1 is deleted.
		Set<Integer> inserted = new HashSet<Integer>(selecionados);
		inserted.removeAll(registros);
		for (Integer id : inserted) {
			queryInsersao += new StringBuilder(
				"INSERT INTO Ch"
			).append(nomeTabel
			).append("s(ChaveId, "
			).append(nomeTabel
			).append("ID) VALUES("
			).append(id
			).append(", "
			).append(registroId
			).append(") \n"
			).toString();
		}
		
		//-- Executa exclusões para itens removidos
		String queryExclusao = "";
		Set<Integer> deleted = new HashSet<Integer>(registros);
		deleted.removeAll(selecionados);
		// cnt separates ids with commas, e.g. "1, 4", and tells whether any delete is needed.
		int cnt = 0;
		for (Integer id : deleted) {
			if (cnt > 0) {
				queryExclusao += ", ";
			}
			queryExclusao += id;
			cnt++;
		}
		if (cnt > 0) {
			queryExclusao = new StringBuilder(
				"DELETE FROM Ch"
			).append(nomeTabel
			).append("s WHERE "
			).append(nomeTabel
			).append("ID="
			).append(registroId
			).append(" AND ChaveId IN("
			).append(queryExclusao
			).append(") \n"
			).toString();
		}
		
		// Executa a query única para atualizar 
		if (queryInsersao.isEmpty() && queryExclusao.isEmpty()) {
			// Returns without a database call when nothing changed.
			return;
		}
		
		// All inserts and the single delete go in one batch inside one transaction.
		String query = new StringBuilder(
				"BEGIN TRAN \n"
			).append(queryInsersao
			).append(queryExclusao
			).append("COMMIT TRAN"
			).toString();
		// registros is updated only when executaSQL reports success, so after a failed save the
		// next diff is still computed against the previous state.
		if (getSysConexao().executaSQL(query)) {
			registros.addAll(inserted);
			registros.removeAll(deleted);
		}
	}
	
	/**
	 * Retorna o nome tabel
	 * 
	 * @see com.quadelor.jbusiness.gui.panels.EditSeleciona#getName()
	 */
	@Override
	public String getName() {
		if (nomeTabel == null) {
			return "Conjuntos: <VAZIO>";
		}
		return "Conjuntos: " + nomeTabel + "s";
	}
	
	/** Recarrega os dados */
	@Override
	@ActionExtension
	public void recuperar() {
		// Rebuilds both lists from the database for the current registroId, discarding unsaved
		// changes.
		setRegistroId(registroId);
	}

	/** Salva os dados */
	@Override
	@ActionExtension
	public void salvar() {
		saveRegistros();
	}

	/** Item da lista de conjuntos, com os IDs de leitores e editores */
	protected class ItemData extends EditSeleciona.ItemData {
		protected int leitoresId;
		protected int editoresId;
		
		public ItemData(int chaveId, String chave, int leitoresId, int editoresId) {
			super(chaveId, chave);
			this.leitoresId = leitoresId;
			this.editoresId = editoresId;
		}
		
		public int getLeitoresId() {
			return leitoresId;
		}
		
		public int getEditoresId() {
			return editoresId;
		}
	}

	/** Testa o Dialog */
	@TestMethod("Testa Dialog Seleciona Conjuntos")
	private static void testaDialogSelecionaConjuntos() {
		EditSelecionaConjuntos editSelecionaConjuntos = new EditSelecionaConjuntos("Empresa");
		editSelecionaConjuntos.setRegistroId(38);
	
		Object[] objetos = new Object[] {
				editSelecionaConjuntos
			};
			
		JOptionPane jOptionPane = new JOptionPane(objetos, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		JDialog jDialog = jOptionPane.createDialog("Testador de Seleciona Conjuntos");
		jDialog.setVisible(true);
		
		editSelecionaConjuntos.saveRegistros();
	}
}
