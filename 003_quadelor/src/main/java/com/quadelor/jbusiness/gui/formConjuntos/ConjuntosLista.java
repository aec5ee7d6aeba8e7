package com.quadelor.jbusiness.gui.formConjuntos;

import com.quadelor.TestMethod;
import com.quadelor.UtilString;
import com.quadelor.jbusiness.gui.Panel;
import com.quadelor.jbusiness.gui.components.CampoCombo;
import com.quadelor.jbusiness.gui.formCadastro.CadastroNavegacaoGrade;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.swing.ActionExtension;
import com.quadelor.swing.JOptionPane;
import com.quadelor.sys.escopo.SysEscopo;
import com.quadelor.sys.tabela.SysTabela;
import com.quadelor.sys.valor.SysRegistro;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Container para Gerenciamento de ‘conjuntos’ (chaves).
 * Painel-base para criação do gerenciador de conjuntos de chaves.
 */
public class ConjuntosLista
extends Panel
implements SysEscopo.SysEscopoListener, PropertyChangeListener {
	private static final long serialVersionUID = 1L;
	protected final JTextField jTextFieldChave = new JTextField();
	protected final CampoCombo campoComboGrupoVer = new CampoCombo();
	protected final CampoCombo campoComboGrupoAlterar = new CampoCombo();
	protected final JPanel panel = new JPanel(new GridBagLayout());

	/**
	 * Painel de navegação para controle dos ‘conjuntos’ do modelo.
	 * Painel de navegação para lista de conjuntos habilitados da chave.
	 */
	protected final CadastroNavegacaoConjuntos cadastroNavegacaoLista = new CadastroNavegacaoConjuntos();
	protected SysConexao sysConexao;
	private String nomeConjunto;

	/**
	 * Conjuntos de dados para controle dos ‘conjuntos’ do modelo.
	 */
	public ConjuntosLista() {
		super();
		// This constructor leaves nomeConjunto unset, so setNomeConjunto must run before any
		// query. Otherwise the table name is built from null, giving "Chavesnulls".
		this.initComponents();
		initAcoes();
	}

	/**
	 * Conjuntos de dados para controle dos ‘conjuntos’ do modelo.
	 *
	 * @param nomeConjunto O nome do conjunto
	 * @param condicao Condição dos registros do conjunto
	 * @deprecated Usar {@link #ConjuntosLista(SysConexao, String, String)} <b>DEPRECATED</b>
	 */
	@Deprecated
	public ConjuntosLista(final String nomeConjunto, final String condicao) {
		this(SysConexao.getSysConexao(), nomeConjunto, condicao);
	}

	/**
	 * Conjuntos de dados para controle dos ‘conjuntos’ do modelo.
	 *
	 * @param conexion Conexão com o Banco de Dados
	 * @param nomeConjunto O nome do conjunto
	 * @param condicao Condição dos registros do conjunto
	 */
	public ConjuntosLista(final SysConexao conexion, final String nomeConjunto, final String condicao) {
		// The connection and table name are set before initComponents because the group combos
		// query through getSysConexao() while they are built.
		this.setNomeConjunto(conexion, nomeConjunto, condicao);
		this.initComponents();
		initAcoes();
	}

	public SysConexao getSysConexao() {
		// A null connection (as the test method passes) falls back to the shared
		// SysConexao.getSysConexao().
		if (this.sysConexao != null) {
			return this.sysConexao;
		}
		return SysConexao.getSysConexao();
	}

	@Override
	public void initComponents() {
		this.jTextFieldChave.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(final FocusEvent e) {
			}

			@Override
			public void focusLost(final FocusEvent e) {
				// The key text is written when the field loses focus, and only if a row is
				// selected in the list. Typing alone writes nothing.
				ConjuntosLista.this.updateCampoChave(ConjuntosLista.this.jTextFieldChave.getText());
			}
		});

		this.campoComboGrupoVer.setConsulta(
		this.getSysConexao(), "Usuario_ID", "Usuario", "Usuarios", "IsGrupo=1", null);
		// Both combos report to propertyChange, which tells them apart by event source to choose
		// the column to write.
		this.campoComboGrupoVer.addPropertyChangeListener("COMBO_ITEM", this);

		this.campoComboGrupoAlterar.setConsulta(
		this.getSysConexao(), "Usuario_ID", "Usuario", "Usuarios", "IsGrupo=1", null);
		this.campoComboGrupoAlterar.addPropertyChangeListener("COMBO_ITEM", this);

		this.setLayout(new BorderLayout(2, 2));
		this.add(this.panel, BorderLayout.NORTH);
		this.add(this.cadastroNavegacaoLista, BorderLayout.CENTER);

		this.buildComboPanel();
	}

	@Override
	protected void initAcoes() {
	}

	/**
	 * Layout com GridBagLayout
	 */
	private void buildComboPanel() {
		final Insets insets = new Insets(2, 2, 2, 2);
		GBCHelper layout;
		layout = new GBCHelper(insets);
		// Every component goes in column 0, in rows 0 to 5, so labels and fields stack vertically.
		layout.buildLayout(0, 0, GridBagConstraints.HORIZONTAL);
		// Only the first label sets weightx. GridBagLayout uses the largest weight in a column, so
		// this stretches the whole column to the panel width.
		layout.setWeightx(1d);
		this.panel.add(new JLabel("Identificador da chave:", SwingConstants.LEFT), layout);

		layout = new GBCHelper(insets);
		this.panel.add(this.jTextFieldChave, layout.buildLayout(0, 1, GridBagConstraints.HORIZONTAL));

		layout = new GBCHelper(insets);
		this.panel.add(new JLabel("Grupo que pode visualizar:", SwingConstants.LEFT),
		layout.buildLayout(0, 2, GridBagConstraints.HORIZONTAL));

		layout = new GBCHelper(insets);
		this.panel.add(this.campoComboGrupoVer,
		layout.buildLayout(0, 3, GridBagConstraints.HORIZONTAL));

		layout = new GBCHelper(insets);
		this.panel.add(new JLabel("Grupo que pode alterar:", SwingConstants.LEFT),
		layout.buildLayout(0, 4, GridBagConstraints.HORIZONTAL));

		layout = new GBCHelper(insets);
		this.panel.add(this.campoComboGrupoAlterar,
		layout.buildLayout(0, 5, GridBagConstraints.HORIZONTAL));
	}

	/**
	 * Atualiza os campos do gerenciador de conjuntos de acordo com o sysRegistro
	 *
	 * @param sysRegistro O registro selecionado, ou null para limpar os campos
	 */
	public void atualizaComponentes(final SysRegistro sysRegistro) {
		// With no selection, all three fields are cleared.
		if (sysRegistro == null) {
			this.jTextFieldChave.setText(null);
			this.campoComboGrupoVer.setId(null, true);
			this.campoComboGrupoAlterar.setId(null, true);
			return;
		}
		final String nomeConjunto = this.getNomeConjunto();
		// The table name is "Chaves" plus the set name plus "s". For example, "Modelo" gives
		// "ChavesModelos". The array indexes below follow this column order.
		final String query = new StringBuilder("SELECT Chave, LeitoresID, EditoresID FROM Chaves").append(nomeConjunto).append("s WHERE Chave_ID=?").toString();
		// The read uses the connection carried by the record, not this panel's sysConexao.
		final SysConexao sysConexao = (SysConexao) sysRegistro.getSysConexao();
		final Object[] registro = sysConexao.readRegistroUnicoToArray(query, new Object[] { sysRegistro.getId() });
		final String stringModelo = (String) registro[0];
		final Integer leitoresID = (Integer) registro[1];
		final Integer editoresID = (Integer) registro[2];
		this.jTextFieldChave.setText(stringModelo);
		this.campoComboGrupoVer.setId(leitoresID, true);
		this.campoComboGrupoAlterar.setId(editoresID, true);
	}

	/**
	 * Atualiza o SysEscopo com a nova condição
	 *
	 * @param condicao A nova condição do SysEscopo
	 */
	public void setCondicao(final String condicao) {
		this.getSysEscopoLista().setCondicao(condicao);
	}

	/**
	 * Especifica o nome do conjunto e monta o SysEscopo da lista.
	 * @param nomeConjunto O nome do conjunto
	 * @param condicao Condição dos registros do conjunto
	 * @deprecated Usar {@link #setNomeConjunto(SysConexao, String, String)} <b>DEPRECATED</b>
	 */
	@Deprecated
	public void setNomeConjunto(final String nomeConjunto, final String condicao) {
		this.setNomeConjunto(SysConexao.getSysConexao(), nomeConjunto, condicao);
	}

	/**
	 * Especifica o nome do conjunto e monta o SysEscopo da lista.
	 * @param conexion A Conexão com o Banco de Dados
	 * @param nomeConjunto O nome do conjunto
	 * @param condicao Condição dos registros do conjunto
	 */
	public void setNomeConjunto(final SysConexao conexion, final String nomeConjunto, final String condicao) {
		this.sysConexao = conexion;
		this.nomeConjunto = nomeConjunto;
		// Every call builds a new SysEscopo and replaces the one on the navigation panel. The
		// listener is registered on the new scope only.
		final SysTabela sysTabelaChave = new SysTabela("Chaves", null, null, "Chave_ID, Chave", new StringBuilder("Chaves").append(nomeConjunto).append("s").toString(), this.getSysConexao());
		final SysEscopo sysEscopoLista = new SysEscopo(sysTabelaChave);
		sysEscopoLista.setCondicao(condicao);
		sysEscopoLista.addSysEscopoListener(this);
		this.cadastroNavegacaoLista.setSysEscopo(sysEscopoLista);
	}

	/**
	 * @return o nome deste conjunto.
	 */
	public String getNomeConjunto() {
		return this.nomeConjunto;
	}

	/**
	 * @return o sysEscopo do modelo deste conjunto.
	 */
	public SysEscopo getSysEscopoLista() {
		return this.cadastroNavegacaoLista.getSysEscopo();
	}

	/**
	 * @return O sysRegistroId selecionado.
	 */
	public Integer getSysRegistroId() {
		return (Integer) this.getSysEscopoLista().getSysRegistroID();
	}

	/**
	 * @return o sysRegistro selecionado na lista.
	 */
	public SysRegistro getSysRegistro() {
		return this.getSysEscopoLista().getSysRegistro();
	}

	public String getTitulo() {
		return this.getName();
	}

	/**
	 * Pede confirmação de exclusão para os registros selecionados e efetiva apenas se confirmado.
	 */
	public void excluiRegistrosSelecionados() {
		this.cadastroNavegacaoLista.excluiRegistrosSelecionados();
	}

	/**
	 * Cria um novo registro.
	 */
	public void insereRegistro() {
		this.cadastroNavegacaoLista.insereRegistro();
	}

	/**
	 * Atualiza o campo ‘Chave’ do registro.
	 *
	 * @param campoChave O valor do campo Chave a ser atualizado
	 */
	public boolean updateCampoChave(final String campoChave) {
		final SysRegistro sysRegistro = this.getSysRegistro();
		if (sysRegistro == null) {
			return false;
		}
		// The filter is built from the selected id. For example, id 42 gives "Chave_ID = 42".
		final boolean gravou = this.getSysConexao().updateValor("Chave", campoChave, new StringBuilder("Chaves").append(this.nomeConjunto).append("s").toString(), new StringBuilder("Chave_ID = ").append(sysRegistro.getId()).toString());
		// The grid's cached values are invalidated before the repaint so the list shows the new
		// value.
		sysRegistro.invalidaValoresGrade();
		this.repaint();
		return gravou;
	}

	/**
	 * Atualiza o campo Visualizador do registro.
	 */
	public boolean updateCampoVisualizadoresID(final int grupoId) {
		final SysRegistro sysRegistro = this.getSysRegistro();
		if (sysRegistro == null) {
			return false;
		}
		final boolean gravou = this.getSysConexao().updateValor("LeitoresID", String.valueOf(grupoId), new StringBuilder("Chaves").append(this.nomeConjunto).append("s").toString(), new StringBuilder("Chave_ID = ").append(sysRegistro.getId()).toString());
		sysRegistro.invalidaValoresGrade();
		this.repaint();
		return gravou;
	}

	/**
	 * Atualiza o campo Editor do registro.
	 */
	public boolean updateCampoEditoresID(final int grupoId) {
		final SysRegistro sysRegistro = this.getSysRegistro();
		if (sysRegistro == null) {
			return false;
		}
		final boolean gravou = this.getSysConexao().updateValor("EditoresID", String.valueOf(grupoId), new StringBuilder("Chaves").append(this.nomeConjunto).append("s").toString(), new StringBuilder("Chave_ID = ").append(sysRegistro.getId()).toString());
		sysRegistro.invalidaValoresGrade();
		this.repaint();
		return gravou;
	}

	/* **************************
	 * Listener implementations *
	 * ************************ */

	/**
	 * Atualiza os componentes quando ocorre um evento
	 * {@link SysEscopo.SysEscopoEventType#SYSREGISTRO_SELECTED}.
	 */
	@Override
	public void sysEscopoChanged(final SysEscopo.SysEscopoEvent sysEscopoEvent) {
		// Only a selection event refreshes the fields. If the event carries no record,
		// atualizaComponentes clears them.
		if (sysEscopoEvent.getSysEscopoEventType() != SysEscopo.SysEscopoEventType.SYSREGISTRO_SELECTED) {
			/*
			 * Não trata outros eventos
			 */
			return;
		}
		final SysRegistro sysRegistro = sysEscopoEvent.getSysRegistro();
		this.atualizaComponentes(sysRegistro);
	}

	@Override
	public void propertyChange(final PropertyChangeEvent propertyChangeEvent) {
		final Object newValue = propertyChangeEvent.getNewValue();
		if (newValue == null || !(newValue instanceof CampoCombo.ComboItem)) {
			return;
		}
		final CampoCombo.ComboItem comboItem = (CampoCombo.ComboItem) newValue;
		final Object id = comboItem.id;
		// Only Integer ids are written. Any other value from the combo is ignored.
		if (id == null || !(id instanceof Integer)) {
			return;
		}

		// The event source decides the column: the "ver" combo writes LeitoresID and the "alterar"
		// combo writes EditoresID.
		if (propertyChangeEvent.getSource() == this.campoComboGrupoVer) {
			this.updateCampoVisualizadoresID((Integer) id);
		}
		else if (propertyChangeEvent.getSource() == this.campoComboGrupoAlterar) {
			this.updateCampoEditoresID((Integer) id);
		}
	}

	/**
	 * Testa se o painel da classe abre em um JDialog.
	 */
	@TestMethod("Testa abertura de painel de seleção de conjuntos.")
	private static void dialogCriaConjuntosLista() {
		final ConjuntosLista conjuntosLista = new ConjuntosLista();
		// The "0=0" condition matches every row of the set's table.
		conjuntosLista.setNomeConjunto(null, "Modelo", "0=0");
		final Object[] objetos = {
			conjuntosLista,
		};
		final JOptionPane jOptionPane = new JOptionPane(objetos, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		final JDialog jDialog = jOptionPane.createDialog(conjuntosLista.getTitulo());
		jDialog.setResizable(true);
		jDialog.setVisible(true);
	}

	public class GBCHelper
	extends GridBagConstraints {
		public GBCHelper() {
		}

		public GBCHelper(final Insets insets) {
			this.insets = insets;
		}

		/**
		 * Define os atributos do próximo elemento
		 * @param x Coluna
		 * @param y Linha
		 * @param fill Preenchimento
		 * @param anchor Alinhamento
		 * @param insets insets
		 * @return O próprio builder
		 */
		public GBCHelper buildLayout(final int x, final int y, final int fill, final int anchor, final Insets insets) {
			this.gridx = x;
			this.gridy = y;
			this.fill = fill;
			this.insets = insets;
			this.anchor = anchor;
			return this;
		}

		/**
		 * Define os atributos do próximo elemento
		 * @param x Coluna
		 * @param y Linha
		 * @param fill Preenchimento
		 * @param anchor Alinhamento
		 * @return O próprio builder
		 */
		public GBCHelper buildLayout(final int x, final int y, final int fill, final int anchor) {
			// The four-argument form keeps the insets already held by this helper.
			this.buildLayout(x, y, fill, anchor, this.insets);
			return this;
		}

		/**
		 * Define os atributos do próximo elemento
		 * @param x Coluna
		 * @param y Linha
		 * @param fill Preenchimento
		 * @return O próprio builder
		 */
		public GBCHelper buildLayout(final int x, final int y, final int fill) {
			// The three-argument form keeps the current anchor and insets. Only position and fill
			// change.
			this.buildLayout(x, y, fill, this.anchor);
			return this;
		}

		public GBCHelper setGridheight(final int gridheight) {
			this.gridheight = gridheight;
			return this;
		}

		public GBCHelper setGridwidth(final int gridwidth) {
			this.gridwidth = gridwidth;
			return this;
		}

		public GBCHelper setWeightx(final double weightx) {
			this.weightx = weightx;
			return this;
		}

		public GBCHelper setWeighty(final double weighty) {
			this.weighty = weighty;
			return this;
		}
	}

	/**
	 * Painel de navegação para controle dos ‘conjuntos’ do modelo.
	 * Painel de navegação para lista de conjuntos habilitados da chave.
	 */
	public class CadastroNavegacaoConjuntos
	extends CadastroNavegacaoGrade {

		CadastroNavegacaoConjuntos() {
			super();
		}

		/**
		 * Pede confirmação de exclusão para os registros selecionados e efetiva apenas se confirmado.
		 */
		@Override
		@ActionExtension
		public void excluiRegistrosSelecionados() {
			final String titulo = "Exclusão de Registros";
			// With an empty selection, an error is shown and the action states are revalidated
			// before returning.
			if (this.getSysRegistrosSelecionados().size() == 0) {
				final String mensagem = "Não há registros selecionados para exclusão!";
				JOptionPane.showMessageDialog(this, mensagem, titulo, JOptionPane.ERROR_MESSAGE);
				this.validaAcoes();
				return;
			}
			final String nomeConjunto = ConjuntosLista.this.getNomeConjunto();
			final Set<SysRegistro> sysRegistrosSelecionados = ConjuntosLista.this.cadastroNavegacaoLista.getSysRegistrosSelecionados();
			final int autorizacao = this.confirmaExclusao(sysRegistrosSelecionados);
			// An authorization of 0 ends the action without deleting anything.
			if (autorizacao == 0) {
				return;
			}
			final String priKey = "Chave_ID";
			final String nomeTabela = new StringBuilder("Chaves").append(nomeConjunto).append("s").toString();
			// A true result ends the action. Otherwise the records that remain are reported.
			if (ConjuntosLista.this.getSysEscopoLista().excluiSysRegistros(priKey, nomeTabela, "", sysRegistrosSelecionados, autorizacao)) {
				return;
			}
			String mensagem = "Os registros abaixo não puderam ser excluídos:\n";
			// retainAll changes the selected set itself. It keeps only the records still present
			// in the scope, which are the ones that were not deleted.
			sysRegistrosSelecionados.retainAll(ConjuntosLista.this.getSysEscopoLista().getSysRegistrosTodos());
			for (final SysRegistro sysRegistro : sysRegistrosSelecionados) {
				mensagem = new StringBuilder(mensagem).append(sysRegistro.getId()).append(", ").toString();
			}
			// Each id is followed by ", ", so the message ends with that separator before this
			// call.
			mensagem = UtilString.left(mensagem, -2);
			JOptionPane.showMessageDialog(this, mensagem, "Exclusão de Registros", JOptionPane.ERROR_MESSAGE);
		}

		/**
		 * Cria um novo registro.
		 */
		@Override
		@ActionExtension
		public void insereRegistro() {
			final int newId = ConjuntosLista.this.getSysEscopoLista().insereRegistro(new StringBuilder("Chaves").append(ConjuntosLista.this.nomeConjunto).append("s").toString());
			// An id of 0 means no record was inserted, so nothing is selected.
			if (newId == 0) {
				return;
			}
			// The new record is selected, which fires the selection event that fills the fields.
			ConjuntosLista.this.cadastroNavegacaoLista.selectSysRegistroId(newId);
		}
	}
}
