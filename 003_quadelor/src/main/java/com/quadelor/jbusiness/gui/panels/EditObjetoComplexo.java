/*
 * Shows and edits one "complex object" (file bytes with a name and a content type) at a time,
 * wrapped in the shared ObjetoComplexo. Values come from one of two sources. In list mode, a plain
 * list of values from setValores or a query is browsed read-only. In field mode, an array of
 * SysCampoFormatado fields is read through the SysDetalhe of a SysEscopoFormatado and can be saved
 * back. Every setter ends in setSelectedIndex, which clamps the index, loads the chosen value into
 * objetoComplexo, redraws the panels and re-enables the actions. The panel listens to the scope's
 * SysDetalhe to reload or close, and externalizes only the scope id and the field list.
 */
package com.quadelor.jbusiness.gui.panels;

import com.quadelor.jbusiness.gui.Panel;
import com.quadelor.jbusiness.gui.WorkplaceTabbedPane;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.uteis.ObjetoComplexo;
import com.quadelor.swing.Acoes;
import com.quadelor.swing.ActionExtension;
import com.quadelor.swing.IPanelEditorSysValor;
import com.quadelor.swing.JOptionPane;
import com.quadelor.sys.campo.IfDataType;
import com.quadelor.sys.campo.SysCampoFormatado;
import com.quadelor.sys.detalhe.SysDetalhe;
import com.quadelor.sys.escopo.SysEscopo;
import com.quadelor.sys.escopo.SysEscopoFormatado;
import com.quadelor.sys.valor.SysRegistro;
import com.quadelor.sys.valor.SysValor;
import com.quadelor.sys.valor.SysValorObject;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;

public class EditObjetoComplexo extends Panel implements IPanelEditorSysValor, SysDetalhe.SysDetalheListener {

   private static final long serialVersionUID = 1L;

	protected final JPanel jPanelPrincipal = new JPanel();
	protected final JPanel jPanelMensagem = new JPanel();
	protected final JPanel jPanelImagem = new JPanel();
	protected final JPanel jPanelNavegacao = new JPanel();
	protected final JPanel jPanelInformacoes = new JPanel();

	protected final JToolBar jToolBar = new JToolBar();
	protected final JTextField jTextFieldMensagem = new JTextField();
	protected final JLabel jLabelTipo = new JLabel();
	protected final ImagePanel imagePanel = new ImagePanel();
	protected final JButton jButtonEsquerda = new JButton();
	protected final JButton jButtonDireita = new JButton();
	protected final JScrollPane jScrollPaneImagem = new JScrollPane(imagePanel);
	protected final JTextField jTextFieldNome = new JTextField();

	/**
	 * Holds the value currently on screen; salvar, download and execute all read from it, so it
	 * reflects the last setValor call or limpar.
	 */
	protected final ObjetoComplexo objetoComplexo = new ObjetoComplexo();
	/**
	 * When non-null this list takes precedence over the field array in setSelectedIndex and
	 * validaAcoes, so a non-null list always means list mode.
	 */
	private ArrayList<Object> valores;
	private SysEscopoFormatado sysEscopoSysValor;
	/**
	 * Fields navigated in field mode; each index picks one field whose SysValor is looked up in
	 * the current scope's SysDetalhe.
	 */
	private SysCampoFormatado[] sysCampoSysValors;
	/**
	 * -1 means nothing shown yet; setters reset it to -1 before calling setSelectedIndex(0) so the
	 * "same index" early return there cannot skip loading.
	 */
	private int selectedIndex = -1;

	/**
	 * Scans every tab of every WorkplaceTabbedPane and returns the first editor whose current
	 * SysValor is the same object (identity, not equals), or null when none matches.
	 */
	public static EditObjetoComplexo findEditObjetoComplexo(SysValor sysValor) {
		final Set<WorkplaceTabbedPane> workplaceTabbedPanes = WorkplaceTabbedPane.getWorkplaceTabbedPanes();

		for (WorkplaceTabbedPane workplaceTabbedPane : workplaceTabbedPanes) {
			for (int tabIndex = 0; tabIndex < workplaceTabbedPane.getTabCount(); tabIndex++) {
				final Component component = workplaceTabbedPane.getComponentAt(tabIndex);

				if (component instanceof EditObjetoComplexo) {
					final EditObjetoComplexo editObjetoComplexo = (EditObjetoComplexo)component;
					if (editObjetoComplexo.getSysValor() == sysValor) return editObjetoComplexo;
				}
			}
		}
		return null;
	}

	/**
	 * initComponents must run before initAcoes, because initAcoes fills jToolBar and assigns
	 * actions to the navigation buttons that the layout has already placed.
	 */
	public EditObjetoComplexo() {
		initComponents();
		initAcoes();
	}

	public EditObjetoComplexo(SysValor sysValor) {
		initComponents();
		initAcoes();

		setSysValor(sysValor);
	}

	public EditObjetoComplexo(SysEscopoFormatado sysEscopo, String mensagem, SysCampoFormatado[] sysCampos) {
		initComponents();
		initAcoes();

		// The scope is set before the fields because setSysCampos immediately loads index 0
		// through getSysValor, which returns null without a scope.
		setMensagem(mensagem);
		setSysEscopo(sysEscopo);
		setSysCampos(sysCampos);
	}

	public EditObjetoComplexo(String mensagem, ArrayList<Object> valores) {
		initComponents();
		initAcoes();

		setMensagem(mensagem);
		setValores(valores);
	}

	@Deprecated
	public EditObjetoComplexo(String mensagem, String queryValores, Object[] parametros) {
		// Uses the default connection from SysConexao.getSysConexao().
		this(mensagem, SysConexao.getSysConexao(), queryValores, parametros);
	}

	public EditObjetoComplexo(String mensagem, SysConexao sysConexao, String queryValores, Object[] parametros) {
		initComponents();
		initAcoes();

		setMensagem(mensagem);
		setQueryValores(sysConexao, queryValores, parametros);
	}

	@Override
	public void initComponents() {
		// The toolbar is stacked vertically and later docked on the WEST edge of this panel.
		final BoxLayout boxLayout = new BoxLayout(jToolBar, BoxLayout.Y_AXIS);
		jToolBar.setLayout(boxLayout);
		jToolBar.setAlignmentX(Component.CENTER_ALIGNMENT);
		jToolBar.setFloatable(false);
		jToolBar.setBackground(Color.BLACK);
		jToolBar.setFocusable(false);
		final Insets insets = new Insets(0, 0, 0, 0);
		Acoes.setIconSize(jToolBar, 16);
		Acoes.setInsets(jToolBar, insets);
		Acoes.setIconSize(jToolBar, 16);

		jTextFieldMensagem.setOpaque(false);
		jTextFieldMensagem.setBorder(null);

		// Nesting: message on top of the image scroll area, navigation buttons below it, and the
		// name/type box under the whole image block.
		jPanelMensagem.setLayout(new BorderLayout(5, 5));
		jPanelMensagem.add(jTextFieldMensagem, BorderLayout.CENTER);

		jPanelNavegacao.setLayout(new BorderLayout());
		jPanelNavegacao.add(jButtonEsquerda, BorderLayout.WEST);
		jPanelNavegacao.add(jButtonDireita, BorderLayout.EAST);

		jPanelInformacoes.setLayout(new BorderLayout(5, 5));
		jPanelInformacoes.setBorder(new TitledBorder("Informações"));
		jPanelInformacoes.add(jLabelTipo, BorderLayout.WEST);
		jPanelInformacoes.add(jTextFieldNome, BorderLayout.CENTER);

		jPanelImagem.setLayout(new BorderLayout());
		jPanelImagem.setBorder(new TitledBorder("Imagem"));
		jPanelImagem.add(jPanelMensagem, BorderLayout.NORTH);
		jPanelImagem.add(jScrollPaneImagem, BorderLayout.CENTER);
		jPanelImagem.add(jPanelNavegacao, BorderLayout.SOUTH);

		jPanelPrincipal.setLayout(new BorderLayout());
		jPanelPrincipal.add(jPanelImagem, BorderLayout.CENTER);
		jPanelPrincipal.add(jPanelInformacoes, BorderLayout.SOUTH);

		this.setLayout(new BorderLayout());
		this.add(jPanelPrincipal, BorderLayout.CENTER);
		this.add(jToolBar, BorderLayout.WEST);
	}

	@Override
	protected void initAcoes() {
		// The action names listed here match the @ActionExtension methods of this class by name,
		// for example actionCancelar and cancelar, or actionSelecionaObjetoAnterior and
		// selecionaObjetoAnterior.
		Acoes.setupAcao(this);

		Acoes.buildJToolBar(this, jToolBar, new String[] {
				"actionCancelar",
				"actionRecuperar",
				"actionSalvar",
				"actionAvancar",
				"actionLimpar",
				"actionUploadObjetoComplexo",
				"actionDownloadObjetoComplexo",
				"actionExecutaObjetoComplexo" });

		jButtonEsquerda.setAction(getAcao("actionSelecionaObjetoAnterior"));
		jButtonDireita.setAction(getAcao("actionSelecionaObjetoPosterior"));
	}

	/**
	 * The toolbar is enabled only while a SysValor resolves. In list mode, only cancel, download
	 * and execute are enabled, so listed values are read-only. Arrows follow the index: with 3
	 * values, index 0 enables only the right arrow and index 2 only the left. With neither list
	 * nor fields, only the toolbar state changes.
	 */
	public void validaAcoes() {
		final SysValor sysValor = getSysValor();

		if (sysValor == null) {
			jToolBar.setEnabled(false);
		} else {
			jToolBar.setEnabled(true);
		}

		if (valores != null) {
			if (selectedIndex > 0) {
				jButtonEsquerda.setEnabled(true);
			} else {
				jButtonEsquerda.setEnabled(false);
			}

			if (selectedIndex < valores.size() - 1) {
				jButtonDireita.setEnabled(true);
			} else {
				jButtonDireita.setEnabled(false);
			}

			getAcao("actionCancelar").setEnabled(true);
			getAcao("actionRecuperar").setEnabled(false);
			getAcao("actionSalvar").setEnabled(false);
			getAcao("actionAvancar").setEnabled(false);
			getAcao("actionLimpar").setEnabled(false);

			getAcao("actionUploadObjetoComplexo").setEnabled(false);
			getAcao("actionDownloadObjetoComplexo").setEnabled(true);
			getAcao("actionExecutaObjetoComplexo").setEnabled(true);
		} else if (sysCampoSysValors != null){
			if (selectedIndex > 0) {
				jButtonEsquerda.setEnabled(true);
			} else {
				jButtonEsquerda.setEnabled(false);
			}

			if (selectedIndex < sysCampoSysValors.length - 1) {
				jButtonDireita.setEnabled(true);
			} else {
				jButtonDireita.setEnabled(false);
			}

			getAcao("actionCancelar").setEnabled(true);
			getAcao("actionRecuperar").setEnabled(true);
			getAcao("actionSalvar").setEnabled(true);
			getAcao("actionAvancar").setEnabled(true);
			getAcao("actionLimpar").setEnabled(true);

			getAcao("actionUploadObjetoComplexo").setEnabled(true);
			getAcao("actionDownloadObjetoComplexo").setEnabled(true);
			getAcao("actionExecutaObjetoComplexo").setEnabled(true);
		}
	}

	/**
	 * A null or empty message hides the whole message strip instead of showing a blank field.
	 */
	public void setMensagem(String mensagem) {
		jTextFieldMensagem.setText(mensagem);

		if (mensagem == null || mensagem.isEmpty()) {
			jPanelMensagem.setVisible(false);
		} else {
			jPanelMensagem.setVisible(true);
		}
	}

	/**
	 * Loads the full value if only partly read, marks it as being edited, and shows it with
	 * reset=true so it also becomes the object's old value, the baseline for later changes.
	 */
	public void resetSysValor() {
		final SysValor sysValor = getSysValor();
		if (sysValor == null) return;

		if (!sysValor.isComplete()) {
			sysValor.loadValor();
		}

		sysValor.setIsEditing(true);
		setValor(sysValor.getValor(), true);
	}

	/**
	 * The scope comes from the value's own record. An existing field array is kept as is, so the
	 * given value's field is used only when no fields were set before. Either way, display
	 * restarts at index 0.
	 */
	@Override
	public void setSysValor(SysValor sysValor) {
		if (sysValor == null) return;

		final SysEscopoFormatado sysEscopo = (SysEscopoFormatado)sysValor.getSysRegistro().getSysEscopo();

		setSysEscopo(sysEscopo);
		valores = null;

		if (sysCampoSysValors == null) {
			final SysCampoFormatado sysCampo = sysValor.getSysCampo();
			sysCampoSysValors = new SysCampoFormatado[] { sysCampo };
		}

		selectedIndex = -1;
		setSelectedIndex(0);
	}

	/**
	 * The identity check avoids registering twice. The listener moves from the old detail to the
	 * new one, so only the current scope's events arrive; passing null just detaches.
	 */
	public void setSysEscopo(SysEscopoFormatado sysEscopo) {
		if (sysEscopoSysValor == sysEscopo) return;

		if (sysEscopoSysValor != null) {
			final SysDetalhe sysDetalhe = sysEscopoSysValor.getSysDetalhe();
			sysDetalhe.removeSysDetalheListener(this);
		}

		this.sysEscopoSysValor = sysEscopo;

		if (sysEscopo != null) {
			final SysDetalhe sysDetalhe = sysEscopo.getSysDetalhe();
			sysDetalhe.addSysDetalheListener(this);
		}
	}

	/**
	 * Clearing the list is what makes field mode take effect, since a non-null list would win in
	 * setSelectedIndex.
	 */
	public void setSysCampos(SysCampoFormatado[] sysCampos) {
		this.sysCampoSysValors = sysCampos;
		valores = null;

		selectedIndex = -1;
		setSelectedIndex(0);
	}

	/**
	 * Detaches from any scope and drops the fields, so no SysDetalhe events reach this panel while
	 * browsing the list.
	 */
	public void setValores(ArrayList<Object> valores) {
		this.valores = valores;
		setSysEscopo(null);
		sysCampoSysValors = null;

		selectedIndex = -1;
		setSelectedIndex(0);
	}

	@Deprecated
	public void setQueryValores(String queryValores, Object[] parametros) {
		setQueryValores(SysConexao.getSysConexao(), queryValores, parametros);
	}
	/**
	 * Flattens every column of every row into one list and skips nulls; rows [[a, null], [b, c]]
	 * give [a, b, c]. A null result raises HeadlessException with a server error message. The
	 * scope and fields are left alone, but the non-null list takes precedence anyway.
	 */
	public void setQueryValores(final SysConexao sysConexao, final String queryValores, final Object[] parametros) {

		final ArrayList<Object[]> registros = sysConexao.readRegistrosToArrayListOfArray(queryValores, parametros);

		if (registros == null) {
			throw new HeadlessException("Erro ao obter dados do servidor!");
		}

		valores = new ArrayList<Object>();

		for (Object[] registro : registros) {
			for (Object valor : registro) {
				if (valor == null) continue;
				valores.add(valor);
			}
		}

		selectedIndex = -1;
		setSelectedIndex(0);
	}

	/**
	 * Clamps into [0, size-1] of whichever source is active; with 3 values, 5 becomes 2 and -1
	 * becomes 0. An empty source leaves 0 and falls to setValor(null), which blanks the panel.
	 * Returning early on an unchanged index also skips validaAcoes.
	 */
	public void setSelectedIndex(int selectedIndex) {
		if (selectedIndex < 0) {
			selectedIndex = 0;
		}

		if (valores != null && !(valores.isEmpty()) && selectedIndex >= valores.size()) {
			selectedIndex = valores.size() - 1;
		} else if (sysCampoSysValors != null && sysCampoSysValors.length != 0
				&& selectedIndex >= sysCampoSysValors.length) {
			selectedIndex = sysCampoSysValors.length - 1;
		}

		if (this.selectedIndex == selectedIndex) return;
		this.selectedIndex = selectedIndex;

		if (valores != null && !(valores.isEmpty())) {
			setValor(valores.get(selectedIndex));
		} else if (sysCampoSysValors != null  && sysCampoSysValors.length != 0) {
			resetSysValor();
		} else {
			setValor(null);
		}
		validaAcoes();
	}

	/**
	 * Null when there is no field array, the index is out of range (including -1 before the first
	 * load) or the slot itself is null.
	 */
	public SysCampoFormatado getSysCampoSysValor() {
		if (sysCampoSysValors == null) return null;

		if (selectedIndex < 0 || selectedIndex >= sysCampoSysValors.length) {
			return null;
		}

		if (sysCampoSysValors[selectedIndex] == null) {
			return null;
		}

		return sysCampoSysValors[selectedIndex];
	}

	@Override
	public String getName() {
		final SysCampoFormatado sysCampo = getSysCampoSysValor();
		if (sysCampo != null) {
			return sysCampo.getAlias();
		}

		return super.getName();
	}

	@Override
	public void sysDetalheChanged(final SysDetalhe.SysDetalheEvent sysDetalheEvent) {
		final SysDetalhe.SysDetalheEventType sysDetalheEventType = sysDetalheEvent.getSysDetalheEventType();
		if (sysDetalheEventType == SysDetalhe.SysDetalheEventType.SYSDETALHE_REVALIDATED) {
			resetSysValor();
		} else if (sysDetalheEventType == SysDetalhe.SysDetalheEventType.SYSDETALHE_CLOSED) {
			closePanel();
		}
	}

	@Override
	public SysValor getSysValor() {
		final SysCampoFormatado sysCampoSysValor = getSysCampoSysValor();
		if (sysEscopoSysValor != null && sysCampoSysValor != null) {

			final SysRegistro sysRegistro = sysEscopoSysValor.getSysRegistro();
			if (sysRegistro == null) return null;

			SysValor sysValor = sysEscopoSysValor.getSysDetalhe().getSysValor(sysCampoSysValor, false);
			if (sysValor == null) {
				sysValor = sysCampoSysValor.criaSysValor(sysRegistro); 
			}

			return sysValor;
		}
		return null;
	}

	public void setValor(Object valor) {
		setValor(valor, false);
	}

	/**
	 * Both boxes are hidden first, so a null value leaves the panel blank. Any non-null value
	 * shows the name/type box, but only Imagem content shows the image box.
	 */
	public void setValor(Object valor, boolean reset) {
		jTextFieldNome.setText("");
		jPanelInformacoes.setVisible(false);
		jPanelImagem.setVisible(false);

		if (valor == null) return;

		objetoComplexo.setValor(valor);
		if (reset) {
			objetoComplexo.setOldValor(valor);
		}

		if (objetoComplexo.getTipoArquivo() == ObjetoComplexo.TipoConteudo.Imagem) {
			exibeImagem(objetoComplexo.getConteudoArquivo());
		}

		setTipoConteudo(objetoComplexo.getTipoArquivo());
		jTextFieldNome.setText(objetoComplexo.getNomeArquivo());
		jPanelInformacoes.setVisible(true);
	}

	/**
	 * Type values not listed here leave the previous label text unchanged.
	 */
	private void setTipoConteudo(ObjetoComplexo.TipoConteudo tipoConteudo) {
		if (tipoConteudo == null) {
			jLabelTipo.setText("NULL");
		} else if (tipoConteudo == ObjetoComplexo.TipoConteudo.Imagem) {
			jLabelTipo.setText("IMAGEM");
		} else if (tipoConteudo == ObjetoComplexo.TipoConteudo.Outro) {
			jLabelTipo.setText("OUTROS");
		} else if (tipoConteudo == ObjetoComplexo.TipoConteudo.Desconhecido) {
			jLabelTipo.setText("DESCONHECIDO");
		} else if (tipoConteudo == ObjetoComplexo.TipoConteudo.Indefinido) {
			jLabelTipo.setText("INDEFINIDO");
		}
	}

	/**
	 * Null or empty bytes give a null image, but the image box is still made visible.
	 */
	private void exibeImagem(byte[] imageData) {
		Image image = null;
		if (imageData != null && imageData.length > 0) {
			image = Toolkit.getDefaultToolkit().createImage(imageData);
		}

		imagePanel.setImage(image);
		jPanelImagem.setVisible(true);
	}

	@ActionExtension
	public void limpar() {
		objetoComplexo.setValor(null);
		jPanelInformacoes.setVisible(false);
		jPanelImagem.setVisible(false);
	}

	@ActionExtension
	public void readFromFile() {

	}

	@Override
	@ActionExtension
	public void avancar() {
		// The panel closes even when salvar returned early, for example on a non-editable value.
		salvar();
		closePanel();
	}

	@Override
	@ActionExtension
	public void cancelar() {
		closePanel();
	}

	@Override
	@ActionExtension
	public void salvar() {
		final SysValor sysValor = getSysValor();
		if (sysValor == null) return;
		if (objetoComplexo == null) return;

		objetoComplexo.setNomeArquivo(jTextFieldNome.getText());

		final String titulo = "Salvamento de Valor";

		if (!sysValor.isEditavel()) {
			JOptionPane.showMessageDialog(this, sysValor.getMotivoBloqueio(), titulo, JOptionPane.WARNING_MESSAGE);
			return;
		}

		sysValor.updateValor(objetoComplexo.getArquivo());
		sysValor.saveValor();
		sysValor.readValor();
	}

	@Override
	@ActionExtension
	public void recuperar() {
		resetSysValor();
	}

	@ActionExtension
	public void selecionaObjetoPosterior() {
		// Relies on clamping in setSelectedIndex: past the last item the index stays the same and
		// nothing reloads.
		setSelectedIndex(selectedIndex + 1);
	}

	@ActionExtension
	public void selecionaObjetoAnterior() {
		setSelectedIndex(selectedIndex - 1);
	}

	/**
	 * Acts only on fields of type Objeto_Genérico_Complexo. It loads the full value if it is
	 * incomplete and shows an error dialog when there is no content to export.
	 */
	public static void export(SysValorObject sysValor) {
		final String titulo = "Exportar Arquivo";

		final SysCampoFormatado sysCampo = sysValor.getSysCampo();
		if (sysCampo.getIfDataType() != IfDataType.Objeto_Genérico_Complexo) {
			return;
		}

		if (!(sysValor instanceof SysValorObject)) return;

		if (!sysValor.isComplete()) {
			sysValor.loadValor();
		}

		final Object valor = sysValor.getValor();
		if (valor == null) {
			JOptionPane.showMessageDialog(null, "Não há conteúdo para ser baixado.", titulo, JOptionPane.ERROR_MESSAGE);
			return;
		}

		final ObjetoComplexo objetoComplexo = new ObjetoComplexo(valor);
		export(objetoComplexo);
	}

	/**
	 * The user picks a target directory; cancelling (null) exits silently, otherwise a success or
	 * failure dialog reports the outcome.
	 */
	public static void export(ObjetoComplexo objetoComplexo) {
		final String titulo = "Exportar Arquivo";
		String mensagem = "Selecione o diretório em que o arquivo \"" + objetoComplexo.getNomeArquivo() + "\" vai ser salvo.";

		final File file = EditFileChooser.getDirectoryFileChooser(titulo, mensagem);

		if (file == null) return;

		if (ObjetoComplexo.export(objetoComplexo, file)) {
			mensagem = "O arquivo \"" + objetoComplexo.getNomeArquivo() + "\" foi salvo no diretório: " + file.getPath();
			JOptionPane.showMessageDialog(null, mensagem, titulo, JOptionPane.INFORMATION_MESSAGE);
		} else {
			mensagem = "Não foi possível exportar o arquivo \"" + objetoComplexo.getNomeArquivo() + "\".";
			JOptionPane.showMessageDialog(null, mensagem, titulo, JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Unlike uploadObjetoComplexo, the file content is written straight into the SysValor through
	 * ObjetoComplexo.update, with no preview in a panel.
	 */
	public static void upload(SysValor sysValor) {
		final String titulo = "Upload de Arquivo";
		final String descricao = "Selecione o arquivo que vai ser feito o upload.";

		if (sysValor.getSysRegistro() == null) return;

		final File file = EditFileChooser.getFileEditFileChooser(titulo, descricao);

		if (file == null) return;

		final byte[] conteudoArquivo = ObjetoComplexo.getArquivo(file);
		ObjetoComplexo.update(sysValor, conteudoArquivo);
	}

	@ActionExtension
	public void uploadObjetoComplexo() {
		final String titulo = "Upload de Arquivo";
		final String descricao = "Selecione o arquivo que vai ser feito o upload.";

		SysValor sysValor = getSysValor();
		if (sysValor == null) return;
		SysCampoFormatado sysCampo = sysValor.getSysCampo();
		if (sysCampo == null) return;
		if (sysCampo.getIfDataType() != IfDataType.Objeto_Genérico_Complexo) {
			return;
		}

		if (!(sysValor instanceof SysValorObject)) return;

		if (sysValor.getSysRegistro() == null) return;

		final File file = EditFileChooser.getFileEditFileChooser(titulo, descricao);

		if (file == null) return;

		final byte[] conteudoArquivo = ObjetoComplexo.getArquivo(file);
		setValor(conteudoArquivo, true);
	}

	@ActionExtension
	public void downloadObjetoComplexo() {
		// Exports whatever is on screen, including an edited but unsaved upload.
		export(objetoComplexo);
	}

	@ActionExtension
	public void executaObjetoComplexo() {
		// A false result from executar is reported in a generic dialog.
		if (!objetoComplexo.executar()) {
			JOptionPane.showMessageDialog(null, "Não foi possível executar o arquivo.");
		}
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);

		int sysEscopoId = -1;
		if (sysEscopoSysValor != null) {
			sysEscopoId = sysEscopoSysValor.getId();
		}

		out.writeInt(sysEscopoId);

		if (sysCampoSysValors != null) {
			for (SysCampoFormatado sysCampo : sysCampoSysValors) {
				SysCampoFormatado.writeCampo(out, sysCampo);
			}
		}

		SysCampoFormatado.writeCampo(out, null);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);

		final int sysEscopoId = in.readInt();
		SysCampoFormatado sysCampo;
		final ArrayList<SysCampoFormatado> sysCampos = new ArrayList<SysCampoFormatado>();

		while ((sysCampo = SysCampoFormatado.readCampo(in)) != null) {
			sysCampos.add(sysCampo);
		}

		if (sysEscopoId != -1) {
			final SysEscopoFormatado sysEscopo = (SysEscopoFormatado)SysEscopo.getSysEscopo(sysEscopoId);
			if (sysEscopo == null) return;

			setSysEscopo(sysEscopo);
		}

		if (!sysCampos.isEmpty()) {
			setSysCampos(sysCampos.toArray(new SysCampoFormatado[0]));
		}
	}
}
