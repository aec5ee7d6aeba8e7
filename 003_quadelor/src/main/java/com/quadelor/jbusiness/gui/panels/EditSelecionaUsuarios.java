package com.quadelor.jbusiness.gui.panels;

import com.quadelor.TestMethod;
import com.quadelor.UtilString;
import com.quadelor.jbusiness.gui.formFiltro.Filtro;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.swing.Acoes;
import com.quadelor.swing.ActionExtension;
import com.quadelor.swing.JOptionPane;
import com.quadelor.sys.escopo.SysEscopoFormatado;
import com.quadelor.sys.filtro.SysFiltro;
import com.quadelor.sys.filtro.SysFiltroInsertNew;
import com.quadelor.sys.valor.SysRegistro;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JToolBar;

/**
 * Exibe o EditSeleciona para definir os membros de usuários e grupos
 * 
 * @see EditSeleciona
 */
public class EditSelecionaUsuarios extends EditSeleciona {
	/** Conexão */
	protected SysConexao sysConexao;
	/** ID do usuário sendo editado */
	protected int usuarioId;
	/** Usuarios disponíveis */
	protected Map<Integer, ItemData> todosUsuarios = new HashMap<Integer, ItemData>();
	/** Usuarios selecionados do registro sendo editado */
	protected Set<Integer> usuarios = new HashSet<Integer>();

	public EditSelecionaUsuarios() {
		// Uses the shared connection.
		this(SysConexao.getSysConexao());
	}

	/**
	 * Construtor
	 * 
	 * @param sysConexao	Conexão para carregar a lista
	 */
	public EditSelecionaUsuarios(SysConexao sysConexao) {
		// getSysConexao returns this field with no fallback, so it must be non-null before
		// loadTodosUsuarios runs.
		this.sysConexao = sysConexao;
		
		this.adicionaItemJToolBar();
		// All users and groups are loaded once here; setUsuarioId only reloads memberships.
		loadTodosUsuarios();
	}
	
	/** Retorna a conexão */
	public SysConexao getSysConexao() {
		return sysConexao;
	}
	
	/** Personaliza o jToolBar */
	private void adicionaItemJToolBar() {
		JToolBar jToolBar = this.getJToolBar();
		
		Acoes.buildJToolBar(this, jToolBar, new String[] {
				"actionInsereRegistros",
				"actionExcluiRegistros"
			});
	}
	
	/**
	 * Seta o usuarioId e carrega a relação de usuários/grupos selecionados
	 * 
	 * @param usuarioId Seta o usuarioId e carrega os usuários/grupos selecionados 
	 */
	public void setUsuarioId(int usuarioId) {
		// The lists are cleared before the lookup, so an unknown id leaves both lists empty and
		// the panel disabled.
		this.disponiveis.clear();
		this.selecionados.clear();
		this.usuarioId = usuarioId;
		// getName depends on usuarioId, so it is refreshed after usuarioId is assigned.
		this.setName(getName());
		
		loadUsuarios();

		// Recupera o usuário
		ItemData usuario = todosUsuarios.get(usuarioId);
		if (usuario == null) {
			this.setEnabled(false);
			return;
		}
		
		// Cria a lista de disponíveis apenas com registros do tipo oposto (usuário/grupo)
		boolean isGrupo = usuario.isGrupo();
		// Only the opposite kind is offered: a group lists users and a user lists groups.
		for (ItemData itemData : todosUsuarios.values()) {
			if (itemData.isGrupo() == isGrupo) {
				continue;
			}
			disponiveis.add(itemData);
		}

		//-- Cria a lista de selecionados
		for (Integer id : usuarios) {
			// Mantém a lista de disponíveis e selecionados 
			ItemData itemData = todosUsuarios.get(id);
			disponiveis.remove(itemData);
			selecionados.add(itemData);
			listModelSelecionados.itemAdicionado(selecionados.indexOf(itemData));
		}
		Collections.sort(selecionados);
		this.setEnabled(true);
		
		this.repaint();
	}
	
	/**
	 * Adiciona um usuarioId na lista de selecionados.
	 * 
	 * @param usuarioId	ID do usuário/grupo
	 */
	public void adicionaUsuarioId(int usuarioId) {
		ItemData itemData = todosUsuarios.get(usuarioId);
		// Moves the item directly between the lists and notifies the model with its new index.
		// Repeated adds are ignored.
		if (!selecionados.contains(itemData)) {
			disponiveis.remove(itemData);
			selecionados.add(itemData);
			listModelSelecionados.itemAdicionado(selecionados.indexOf(itemData));
		}
	}
	
	/**
	 * Remove o usuário/grupo da lista de selecionados 
	 * 
	 * @param usuarioId	ID do usuário/grupo a ser removido
	 */
	public void removeUsuarioId(int usuarioId) {
		ItemData itemData = findItemData(usuarioId);
		if (itemData == null) {
			return;
		}
		// The index is captured before removal because the model is notified with the old
		// position.
		if (selecionados.contains(itemData)) {
			int index = selecionados.indexOf(itemData);
			selecionados.remove(itemData);
			disponiveis.add(itemData);
			listModelSelecionados.itemRemovido(index);
		}
	}

	/**
	 * Retorna o ItemData da lista de Selecionados, dado o ID 
	 * 
	 * @param usuarioId	ID do usuário/grupo
	 */
	protected ItemData findItemData(int usuarioId) {
		for (EditSeleciona.ItemData itemData : selecionados) {
			if (itemData.getId() == usuarioId) {
				return (ItemData) itemData;
			}
		}
		return null;
	}

	/** Carrega os usuários que estão disponíveis para seleção. */
	protected void loadTodosUsuarios() {
		todosUsuarios.clear();

		// ISNULL makes a NULL IsGrupo read as 0, i.e. a user.
		String query = "SELECT Usuario_ID, Usuario, ISNULL(IsGrupo, 0) IsGrupo FROM Usuarios WITH(NOLOCK)";
		ArrayList<Map<String, Object>> registros = getSysConexao().readRegistrosToArrayListOfMap(query, null);
		for (Map<String, Object> registro : registros) {
			int usuarioId = ((Integer)registro.get("Usuario_ID")).intValue();
			String usuario = ((String)registro.get("Usuario"));
			boolean isGrupo = ((Boolean)registro.get("IsGrupo"));
			ItemData itemData = new ItemData(usuarioId, usuario, isGrupo);
			todosUsuarios.put(usuarioId, itemData);
		}
	}

	/** Carrega a relação de usuarios selecionados. */
	protected void loadUsuarios() {
		usuarios.clear();
		if (usuarioId == 0) {
			return;
		}
		
		// For an unknown id, usuarios stays empty.
		ItemData usuario = todosUsuarios.get(usuarioId);
		if (usuario == null) {
			return;
		}
		String query = null;
		// For a group, its members are read from sysmembers; for a user, the groups it belongs to.
		// Both sides are matched by the names from getNomeFisico.
		if (usuario.isGrupo()) {
			query = new StringBuilder(
					"SELECT USER_NAME(memberuid) nomeFisico FROM sysmembers WHERE groupuid=USER_ID('"
				).append(usuario.getNomeFisico()
				).append("')"
				).toString();
		} else {
			query = new StringBuilder(
					"SELECT USER_NAME(groupuid) nomeFisico FROM sysmembers WHERE memberuid=USER_ID('"
				).append(usuario.getNomeFisico()
				).append("')"
				).toString();
		}
		
		ArrayList<String> nomeFisicos = getSysConexao().readColunaUnicaToArrayList(query, null);
		for (String nomeFisico : nomeFisicos) {
			Integer usuarioId = traduzNomeFisico(nomeFisico);
			if (usuarioId == null) {
				continue;
			}
			if (!todosUsuarios.containsKey(usuarioId)) {
				continue;
			}
			usuarios.add(usuarioId);
		}
	}
	
	/** Salva os registros selecionados */
	public void saveRegistros() {
		if (usuarioId == 0) {
			return;
		}
		ItemData usuario = todosUsuarios.get(usuarioId);

		Integer[] ids = getSelecionados();
		Set<Integer> selecionados = new HashSet<Integer>(ids.length);
		Collections.addAll(selecionados, ids);

		// i counts statements across both loops, so " \n" separates every pair, inserts and
		// deletes alike.
		int i = 0;
		//-- Executa inserts para itens novos
		Set<Integer> inserted = new HashSet<Integer>(selecionados);
		inserted.removeAll(usuarios);
		String query = "";
		for (Integer id : inserted) {
			ItemData usuarioI = todosUsuarios.get(id);
			if (i > 0) {
				query += " \n";
			}
			// SP_ADDROLEMEMBER takes the role first, then the member. A group being edited is the
			// role; a user being edited is the member of each selected group.
			if (usuario.isGrupo()) {
				// The IF on USER_ID skips principals that do not exist in the database.
				query += new StringBuilder(
								"IF ISNULL(USER_ID('"
							).append(usuarioI.getNomeFisico()
							).append("'), 0) <> 0 "
							).append("  BEGIN "
							).append("  EXEC SP_ADDROLEMEMBER '"
							).append(usuario.getNomeFisico()
							).append("', '"
							).append(usuarioI.getNomeFisico()
							).append("' "
							).append("  END"
							).toString();
			} else {
				query += new StringBuilder(
								"IF ISNULL(USER_ID('"
							).append(usuarioI.getNomeFisico()
							).append("'), 0) <> 0 "
							).append("  BEGIN "
							).append("  EXEC SP_ADDROLEMEMBER '"
							).append(usuarioI.getNomeFisico()
							).append("', '"
							).append(usuario.getNomeFisico()
							).append("' "
							).append("  END"
							).toString();
			}
			i++;
		}
		
		//-- Executa exclusões para itens removidos
		Set<Integer> deleted = new HashSet<Integer>(usuarios);
		deleted.removeAll(selecionados);
		for (Integer id : deleted) {
			ItemData usuarioI = todosUsuarios.get(id);
			if (i > 0) {
				query += " \n";
			}
			// SP_DROPROLEMEMBER uses the same role-then-member order as the inserts.
			if (usuario.isGrupo()) {
				query += new StringBuilder(
					"IF ISNULL(USER_ID('"
				).append(usuarioI.getNomeFisico()
				).append("'), 0) <> 0 "
				).append("  BEGIN "
				).append("  EXEC SP_DROPROLEMEMBER '"
				).append(usuario.getNomeFisico()
				).append("', '"
				).append(usuarioI.getNomeFisico()
				).append("' "
				).append("  END"
				).toString();
			} else {
				query += new StringBuilder(
					"IF ISNULL(USER_ID('"
				).append(usuarioI.getNomeFisico()
				).append("'), 0) <> 0 "
				).append("  BEGIN "
				).append("  EXEC SP_DROPROLEMEMBER '"
				).append(usuarioI.getNomeFisico()
				).append("', '"
				).append(usuario.getNomeFisico()
				).append("' "
				).append("  END"
			).toString();
			}
			i++;
		}
		
		// Executa a query única para atualizar 
		if (query.isEmpty()) {
			return;
		}
		
		// Everything is sent as one batch. usuarios is updated only when executaSQL reports
		// success.
		if (getSysConexao().executaSQL(query)) {
			usuarios.addAll(inserted);
			usuarios.removeAll(deleted);
		}
	}
	
	/** Converte o nome físico do usuário em ID do usuário */
	private Integer traduzNomeFisico(String nomeFisico) {
		// dbo and these fixed roles map to 0.
		if (nomeFisico.equalsIgnoreCase("dbo")) {
			return 0;
		}
		if (nomeFisico.equalsIgnoreCase("db_owner")) {
			return 0;
		}
		if (nomeFisico.equalsIgnoreCase("db_accessadmin")) {
			return 0;
		}
		if (nomeFisico.equalsIgnoreCase("db_securityadmin")) {
			return 0;
		}
		if (nomeFisico.equalsIgnoreCase("db_ddladmin")) {
			return 0;
		}
		
		// The numeric suffix is parsed, e.g. "US_00012" gives 12. A non-numeric suffix throws
		// NumberFormatException.
		if (nomeFisico.startsWith("US_")) {
			return new Integer(nomeFisico.substring(3));
		}
		if (nomeFisico.startsWith("GR_")) {
			return new Integer(nomeFisico.substring(3));
		}
		// Unrecognized names are logged and return null, so the caller skips them.
		System.err.println(new StringBuilder(
				"O nome físico de usuário '"
			).append(nomeFisico
			).append("' não foi reconhecido!"
			).toString());
		return null;
	}
	
	/** {@inheritDoc} */
	@Override
	public String getName() {
		ItemData usuario = todosUsuarios.get(usuarioId);
		if (usuario == null) {
			return "Usuarios/Grupos"; 
		}
		
		if (usuario.isGrupo()) {
			return new StringBuilder(
					"Usuarios do grupo: "
				).append(usuario.descricao
				).toString();
		} else {
			return new StringBuilder(
					"Grupos do usuario: "
				).append(usuario.descricao
				).toString();
		}
	}
	
	/** {@inheritDoc} */
	@Override
	@ActionExtension
	public void recuperar() {
		setUsuarioId(usuarioId);
	}

	/** {@inheritDoc} */
	@Override
	@ActionExtension
	public void salvar() {
		saveRegistros();
	}
	
	/** Inclui registros referente a um filtro na lista de selecionados */
	@ActionExtension
	public void insereRegistros() {
		processar(true);
	}
	
	/** Exclui registros referente a um filtro na lista de selecionados */
	@ActionExtension
	public void excluiRegistros() {
		processar(false);
	}
	
	/**
	 * Obtém os registros por um filtro e os adiciona ou remove da lista de selecionados
	 * 
	 * @param isAdicionar	true, adiciona os registros à lista de selecionados; false, remove 
	 */
	private void processar(boolean isAdicionar) {
		boolean isUsuario = getSysConexao().isUsuario(usuarioId);
		
		Collection<SysRegistro> sysRegistrosFiltrados = montaFiltroUsuarios(isUsuario);
		if (sysRegistrosFiltrados == null) {
			return;
		}
		
		if (isAdicionar) {
			for (SysRegistro sysRegistro : sysRegistrosFiltrados) {
				int registroId = ((Integer)sysRegistro.getId()).intValue();
				adicionaUsuarioId(registroId);
			}
		} else {
			for (SysRegistro sysRegistro : sysRegistrosFiltrados) {
				int registroId = ((Integer)sysRegistro.getId()).intValue();
				removeUsuarioId(registroId);
			}
		}
	}
	
	/**
	 * Monta o filtros de usuários/grupos, conforme o tipo de registro (usuário/grupo)
	 * 
	 * @param isUsuario	Indica se o registro é um usuário (ou um grupo)
	 * @return	Retorna os registros conforme o filtro configurado
	 */
	private Collection<SysRegistro> montaFiltroUsuarios(boolean isUsuario) {
		String mensagem = null;
		if (isUsuario) {
			mensagem = "Filtre apenas grupos! Configure o filtro novamente.";
		} else {
			mensagem = "Filtre apenas usuários! Configure o filtro novamente.";
		}
		
		Collection<SysRegistro> sysRegistrosFiltrados = null;
		SysEscopoFormatado sysEscopoFormatado = new SysEscopoFormatado("Usuarios");
		
		Filtro filtro = new Filtro(sysEscopoFormatado);
		// Repeats until the dialog is cancelled, the result is empty, or every record is of the
		// opposite kind. SysFiltroInsertNew reopens the dialog.
		while (true) {
			// Exibe o filtro
			filtro.showDialog(this);
			SysFiltro sysFiltro = filtro.getSysFiltro();
			if (sysFiltro == null) {
				// Filtro cancelado, descarta registros de uma tentativa inválida anterior
				sysRegistrosFiltrados = null;
				break;
			}
			if (sysFiltro instanceof SysFiltroInsertNew) {
				continue;
			}
			sysRegistrosFiltrados = sysEscopoFormatado.getSysRegistrosTodos();
			if (sysRegistrosFiltrados.size() <= 0) {
				// Não há registros para adicionar
				sysRegistrosFiltrados = null;
				break;
			}
			
			// Verifica se todos são grupos/usuários
			boolean valido = true;
			for (SysRegistro sysRegistro : sysRegistrosFiltrados) {
				int registroId = ((Integer)sysRegistro.getId()).intValue();
				ItemData item = todosUsuarios.get(registroId);
				// A single record of the same kind as the edited one invalidates the whole result
				// and shows the warning.
				if (item.isGrupo() != isUsuario) {
					valido = false;
				}
				
				if (!valido) {
					break;
				}
			}
			if (valido) {
				break;
			}
			// Emite a mensagem de alerta
			JOptionPane.showMessageDialog(this, mensagem);
		}
		return sysRegistrosFiltrados;
	}
	
	/** Item da lista de usuários/grupos */
	protected class ItemData extends EditSeleciona.ItemData {
		protected boolean isGrupo;

		public ItemData(int usuarioId, String usuario, boolean isGrupo) {
			super(usuarioId, usuario);
			this.isGrupo = isGrupo;
		}
		
		public boolean isGrupo() {
			return isGrupo;
		}
		
		/** Retorna o nome físico do usuário, conforme usuário/grupo */
		public String getNomeFisico() {
			// Builds "GR_" or "US_" followed by the id zero-prefixed and cut by UtilString.right
			// to five characters. traduzNomeFisico parses this suffix back.
			if (isGrupo) {
				return new StringBuilder(
						"GR_"
					).append(UtilString.right(new StringBuilder("00000"
						).append(id
						).toString(), 5)
					).toString();
			} else {
				return new StringBuilder(
						"US_"
					).append(UtilString.right(new StringBuilder("00000"
						).append(id
						).toString(), 5)
					).toString();
			}
		}
	}

	/** Testa o Dialog */
	@TestMethod("Testa EditSelecionaUsuarios")
	public static void testaEditSelecionaUsuarios() {
		EditSelecionaUsuarios editSelecionaUsuarios = new EditSelecionaUsuarios();

		editSelecionaUsuarios.setUsuarioId(306);
		editSelecionaUsuarios.showDialog();
	}
}
