package com.quadelor.jbusiness.gui.panels;

import com.quadelor.Conexao;
import com.quadelor.Execucao;
import com.quadelor.UtilString;
import com.quadelor.jbusiness.gui.Panel;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.sys.SysRuntime;
import com.quadelor.swing.Acoes;
import com.quadelor.swing.ActionExtension;
import com.quadelor.swing.JOptionPane;
import com.quadelor.sys.SysDicionario;
import com.quadelor.sys.SysExecucao;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.TreeSet;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

/**
 * Realiza o login de Usuário Login para acesso ao banco de dados.
 */
public class EditLogin extends Panel {

	/**
	 * Serial ID.
	 */
	private static final long serialVersionUID = 1L;

	private final SysConexao sysConexao; // Conexão que será conectada ao fechar.
	private final transient JLabel jLabelConexao = new JLabel();
	private final transient JComboBox<String> jComboConexao = new JComboBox<>();
	private final transient JLabel jLabelServidor = new JLabel();
	private final transient JTextField jTextFieldServidor = new JTextField(20);
	private final transient JLabel jLabelDatabase = new JLabel();
	private final transient JTextField jTextFieldDatabase = new JTextField(20);
	private final transient JLabel jLabelAmbiente = new JLabel();
	private final transient JComboBox<String> jComboAmbiente = new JComboBox<>();
	private final transient JLabel jLabelLogin = new JLabel();
	private final transient JTextField jTextFieldLogin = new JTextField(20);
	private final transient JLabel jLabelSenha = new JLabel();
	private final transient JPasswordField jPasswordFieldSenha = new JPasswordField(20);
	private final transient JButton jButtonOk = new JButton();
	private final transient JButton jButtonCancela = new JButton();

	private boolean recarrega;

	/**
	 * Conexão para ser retornada.
	 */
	private Connection connection;

	/**
	 * Número de tentativas de login já realizadas.
	 */
	private int tentativas = 0;

	/**
	 * Cria a Tela para entrada de login.
	 *
	 * @param sysConexao - Objeto com dados da Conexão para ser usado.
	 */
	public EditLogin(final SysConexao sysConexao) {
		// initComponents must run first. It registers the connection combo's listener and builds
		// the fields that the selection below fills.
		this.sysConexao = sysConexao;
		recarrega = true;

		this.initComponents();
		this.initAcoes();

		// JComboBox.setSelectedItem fires an action event, so both branches run the combo
		// listener. With a name, the listener reloads the environments and fills the form. With
		// -1, it runs with a null name. The combo is editable, so a name absent from the list is
		// still selected.
		final String nome = sysConexao.getNome();
		if (nome == null) {
			jComboConexao.setSelectedIndex(-1);
		} else {
			jComboConexao.setSelectedItem(nome);
		}
	}

	/**
	 * Preenche os campos do panel conforme a Conexão selecionada.
	 */
	public void fillForm() {
		// The three V3 driver types are shown as a prefix on the server text, and avancar parses
		// that prefix back. For example, SQL2005V3 with address srv is shown as "SQL2005:srv". Any
		// other driver type is shown without a prefix, so avancar reads it back as SQL2000.
		Conexao.DriverType driverType;
		driverType = sysConexao.getDriverType();
		String urlServidor;
		urlServidor = sysConexao.getUrlServidor();
		if (driverType == Conexao.DriverType.SQL2000V3) {
			urlServidor = "SQL2000:" + urlServidor;
		} else if (driverType == Conexao.DriverType.SQL2005V3) {
			urlServidor = "SQL2005:" + urlServidor;
		} else if (driverType == Conexao.DriverType.SQL2008V3) {
			urlServidor = "SQL2008:" + urlServidor;
		}
		setEnderecoServidor(urlServidor);
		setNomeDatabase(sysConexao.getNomeDb());
		setNomeAmbiente(sysConexao.getNomeAmbiente());
		setLogin(sysConexao.getLogin());
		setSenha(sysConexao.getSenha());
	}

	/**
	 * @return o parâmetro conexao que é usado para retornar uma conexão válida.
	 */
	public SysConexao getSysConexao() {
		return sysConexao;
	}

	/**
	 * Configura o texto configurado no campo de servidor.
	 *
	 * @param enderecoServidor - Texto de configuração do servidor.
	 */
	public void setEnderecoServidor(final String enderecoServidor) {
		this.jTextFieldServidor.setText(enderecoServidor);
	}

	/**
	 * Recupera o texto do campo de configuração de servidor.
	 *
	 * @return Retorna o texto de configuração de servidor de banco de dados.
	 */
	public String getEnderecoServidor() {
		return this.jTextFieldServidor.getText();
	}

	/**
	 * Configura o nome da database.
	 *
	 * @param nomeDatabase - Texto de configuração de database.
	 */
	public void setNomeDatabase(final String nomeDatabase) {
		this.jTextFieldDatabase.setText(nomeDatabase);
	}

	/**
	 * Recupera o texto de configuração de database.
	 *
	 * @return Retorna o texto de configuração de database.
	 */
	public String getNomeDatabase() {
		return this.jTextFieldDatabase.getText();
	}

	/**
	 * Configura o texto configurado no campo de ambiente.
	 *
	 * @param nomeAmbiente - Texto de configuração do ambiente.
	 */
	public void setNomeAmbiente(final String nomeAmbiente) {
		// The environment combo is editable, so a name missing from its current list is still
		// shown as the selection.
		this.jComboAmbiente.setSelectedItem(nomeAmbiente);
	}

	/**
	 * Recupera o texto do campo de configuração do ambiente.
	 *
	 * @return Retorna o texto de configuração do ambiente.
	 */
	public String getNomeAmbiente() {
		// This is null when nothing is selected. Because the combo is editable, it can hold text
		// the user typed.
		return (String) this.jComboAmbiente.getSelectedItem();
	}

	/**
	 * Configura o texto configurado no campo de Login.
	 *
	 * @param login - Texto que será colocado na tela.
	 */
	public void setLogin(final String login) {
		this.jTextFieldLogin.setText(login);
	}

	/**
	 * Recupera o texto do campo de Login.
	 *
	 * @return Retorna o texto de campo de entrada de Login.
	 */
	public String getLogin() {
		return this.jTextFieldLogin.getText();
	}

	/**
	 * Configura o texto configurado no campo de Senha.
	 *
	 * @param senha - Texto que será colocado na tela.
	 */
	public void setSenha(final String senha) {
		this.jPasswordFieldSenha.setText(senha);
	}

	/**
	 * Retorna a conexão usada, depois de fechar (Connection) ou Conexão NULA.
	 *
	 * @return Connection varíável connection.
	 */
	public Connection getConexao() {
		// This is non-null only when the last avancar call got a connection. It is null before any
		// attempt and after a failed one.
		return this.connection;
	}

	/**
	 * Retorna o nome da Conexão conforme a tela.
	 *
	 * @return Retorna o nome da Conexão conforme a tela.
	 */
	public String getNomeConexao() {
		// The combo is editable, so this may be a typed name that is not in
		// SysConexao.getListaConexoes, or null.
		return (String) this.jComboConexao.getSelectedItem();
	}

	/**
	 * Define os campos do Painel de Configuração do Usuário/Senha.
	 */
	@Override
	public void initComponents() {

		this.setLayout(new GridBagLayout());
		this.setName(com.quadelor.sys.SysDicionario.getDicionarioTermo("panelLogin")
			+ " - " + com.quadelor.Execucao.getNomePrograma());
		this.setSize(410, 130);

		// MODELO do Login.
		jLabelConexao.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelConexao.setText("Conexao:");
		jLabelConexao.setFocusable(false);
		GridBagConstraints gridBagConstraints;
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.ipadx = 0;
		gridBagConstraints.ipady = 0;
		gridBagConstraints.insets = new Insets(3, 15, 3, 1);
		this.add(jLabelConexao, gridBagConstraints);

		// MODELO COMBO CONEXAO.
		jComboConexao.setEditable(true);
		// The connection list is read once, when the panel is built. Connections saved later are
		// not offered by this panel.
		final ArrayList<String> listaConexoes = SysConexao.getListaConexoes();
		jComboConexao.setModel(new DefaultComboBoxModel<>(listaConexoes.toArray(new String[0])));
		// This fires on every selection, including the one made in the constructor and each edit
		// confirmed in the editable combo. The environment model is replaced before fillForm runs.
		// Replacing it afterwards would reset the selection to the first environment in the list.
		// The name is set on sysConexao before readConexao runs.
		jComboConexao.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				final String nomeConexao = (String) jComboConexao.getSelectedItem();
				final TreeSet<String> lista = SysRuntime.getListaAmbiente(nomeConexao);
				jComboAmbiente.setModel(new DefaultComboBoxModel<>(lista.toArray(new String[0])));
				sysConexao.setNome(nomeConexao);
				sysConexao.readConexao();
				fillForm();
			}
		});

		// RESTO
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.ipadx = 0;
		gridBagConstraints.ipady = 0;
		gridBagConstraints.insets = new Insets(3, 1, 3, 7);
		this.add(jComboConexao, gridBagConstraints);

		// MODELO do Servidor.
		jLabelServidor.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelServidor.setText("Servidor:");
		jLabelServidor.setFocusable(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.ipadx = 0;
		gridBagConstraints.ipady = 0;
		gridBagConstraints.insets = new Insets(3, 15, 3, 1);
		this.add(jLabelServidor, gridBagConstraints);

		// RESTO
		jTextFieldServidor.setHorizontalAlignment(SwingConstants.LEFT);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.ipadx = 0;
		gridBagConstraints.ipady = 0;
		gridBagConstraints.insets = new Insets(3, 1, 3, 7);
		this.add(jTextFieldServidor, gridBagConstraints);

		// MODELO DATABASE (do servidor).
		jLabelDatabase.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelDatabase.setText("Database:");
		jLabelDatabase.setFocusable(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.ipadx = 0;
		gridBagConstraints.ipady = 0;
		gridBagConstraints.insets = new Insets(3, 15, 3, 1);
		this.add(jLabelDatabase, gridBagConstraints);

		// RESTO.
		jTextFieldDatabase.setHorizontalAlignment(SwingConstants.LEFT);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.ipadx = 0;
		gridBagConstraints.ipady = 0;
		gridBagConstraints.insets = new Insets(3, 1, 3, 7);
		this.add(jTextFieldDatabase, gridBagConstraints);

		// MODELO DA Label do Ambiente.
		jLabelAmbiente.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelAmbiente.setText("Ambiente:");
		jLabelAmbiente.setFocusable(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.ipadx = 0;
		gridBagConstraints.ipady = 0;
		gridBagConstraints.insets = new Insets(3, 15, 3, 1);
		this.add(jLabelAmbiente, gridBagConstraints);

		// MODELO COMBO AMBIENTE
		jComboAmbiente.setEditable(true);

		// RESTO DO COMBO AMBIENTE.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.ipadx = 0;
		gridBagConstraints.ipady = 0;
		gridBagConstraints.insets = new Insets(3, 1, 3, 7);
		this.add(jComboAmbiente, gridBagConstraints);

		// MODELO DO LOGIN.
		jLabelLogin.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelLogin.setText("Login:");
		jLabelLogin.setFocusable(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.ipadx = 0;
		gridBagConstraints.ipady = 0;
		gridBagConstraints.insets = new Insets(3, 15, 3, 1);
		this.add(jLabelLogin, gridBagConstraints);

		// RESTO DO LOGIN.
		jTextFieldLogin.setHorizontalAlignment(SwingConstants.LEFT);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.ipadx = 0;
		gridBagConstraints.ipady = 0;
		gridBagConstraints.insets = new Insets(3, 1, 3, 7);
		this.add(jTextFieldLogin, gridBagConstraints);

		// MODELO SENHA.
		jLabelSenha.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelSenha.setText("Senha:");
		jLabelSenha.setFocusable(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.ipadx = 0;
		gridBagConstraints.ipady = 0;
		gridBagConstraints.insets = new Insets(3, 15, 3, 1);
		this.add(jLabelSenha, gridBagConstraints);

		// RESTO SENHA.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.ipadx = 0;
		gridBagConstraints.ipady = 0;
		gridBagConstraints.insets = new Insets(3, 1, 3, 7);
		this.add(jPasswordFieldSenha, gridBagConstraints);

		// MODELO OK.
		jButtonOk.setBorder(new BevelBorder(BevelBorder.RAISED));
		jButtonOk.setFocusable(false);
		gridBagConstraints = new GridBagConstraints();
		// OK spans rows 0 to 3 of column 2 and Cancela spans rows 4 and 5, so together they match
		// the six field rows.
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 4;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.ipadx = 0;
		gridBagConstraints.ipady = 0;
		gridBagConstraints.insets = new Insets(3, 5, 3, 15);
		this.add(jButtonOk, gridBagConstraints);

		// MODELO Cancela.
		jButtonCancela.setBorder(new BevelBorder(BevelBorder.RAISED));
		jButtonCancela.setFocusable(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.ipadx = 0;
		gridBagConstraints.ipady = 0;
		gridBagConstraints.insets = new Insets(3, 5, 3, 15);
		this.add(jButtonCancela, gridBagConstraints);
	}

	/**
	 * Configura as ações deste Panel para controle padrão.
	 */
	@Override
	protected void initAcoes() {

		// The action names are "action" plus the @ActionExtension method name with a capital first
		// letter, e.g. validarLogin becomes actionValidarLogin. Keep these strings in step with
		// the method names. The key bindings apply while any child of this panel has focus.
		Acoes.setupAcao(this);
		Acoes.buildKeyBinding(this, this, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, new String[] { "actionValidarLogin", "actionCancelarLogin" });
		this.jButtonOk.setAction(this.getAcao("actionValidarLogin"));
		Acoes.rescaleComponentImage(this.jButtonOk, 64);
		this.jButtonCancela.setAction(this.getAcao("actionCancelarLogin"));
		Acoes.rescaleComponentImage(this.jButtonCancela, 32);
	}

	/**
	 * Executa a ação de validação de login e fecha este panel.
	 */
	@ActionExtension
	public void validarLogin() {

		this.avancar();
	}

	/**
	 * Cancela a validação de login.
	 */
	@ActionExtension
	public void cancelarLogin() {

		this.closePanel(); // CANCELADO.
	}

	/**
	 * Confirma o login e continua na tela seguinte.
	 */
	@ActionExtension
	public void avancar() {

		// Text with no recognised prefix keeps SQL2000. The prefix test ignores case, so
		// "sql2008:host" selects SQL2008V3.
		Conexao.DriverType driverType;
		driverType = Conexao.DriverType.SQL2000;
		String urlServidor;
		urlServidor = this.jTextFieldServidor.getText();
		final String nomeDb;
		nomeDb = this.jTextFieldDatabase.getText();
		final String login;
		login = this.jTextFieldLogin.getText();
		final String senha;
		senha = new String(this.jPasswordFieldSenha.getPassword());
		final String nomePrograma;
		nomePrograma = Execucao.getNomePrograma();

		// The -8 passed to UtilString.right matches the eight characters of each prefix, such as
		// "SQL2000:".
		if (urlServidor.toUpperCase().startsWith("SQL2000:")) {
			driverType = Conexao.DriverType.SQL2000V3;
			urlServidor = UtilString.right(urlServidor, -8);
		} else if (urlServidor.toUpperCase().startsWith("SQL2005:")) {
			driverType = Conexao.DriverType.SQL2005V3;
			urlServidor = UtilString.right(urlServidor, -8);
		} else if (urlServidor.toUpperCase().startsWith("SQL2008:")) {
			driverType = Conexao.DriverType.SQL2008V3;
			urlServidor = UtilString.right(urlServidor, -8);
		}

		// This is assigned on every attempt, so a failed attempt leaves null here for getConexao.
		this.connection = SysConexao.setConexao(driverType, urlServidor, nomeDb, login, senha, nomePrograma);

		// CONEXÃO OK?
		if (this.connection != null) {

			// ATUALIZA OS DADOS DO COMPONENTE SYSCONEXAO.
			this.sysConexao.setDriverType(driverType);
			this.sysConexao.setUrlServidor(urlServidor);
			this.sysConexao.setNomeDb(nomeDb);
			this.sysConexao.setNomeAmbiente(this.getNomeAmbiente());
			this.sysConexao.setLogin(login);
			this.sysConexao.setSenha(senha);
			this.sysConexao.setConnection(this.getConexao());
			SysConexao.saveConexao(this.sysConexao);
			com.quadelor.jbusiness.sys.SysRuntime.getSysRuntime().setNomeAmbiente(this.getNomeAmbiente());
			this.closePanel(); // VALIDADO
		} else {
			JOptionPane.showMessageDialog(this, "Login falhou, verifique os dados e tente novamente!");
			this.tentativas++;
			// tentativas counts failures for the life of this panel and is never reset. The third
			// failure closes the panel with connection still null, the same result as a cancel.
			if (this.tentativas >= 3) {
				this.closePanel(); // CANCELA SE ESTOURAR TENTATIVAS MÁXIMAS.
			}
		}
	}

	/**
	 * Retorna Dialog para ser usado em tempo de execução, conforme chamado na classe pai.
	 *
	 * @param parentComponent - Painel pai que invocou este.
	 * @param title - Título para ser exibido no diálogo.
	 * @return - Retorna referência para o Dialog criado.
	 */
	@Override
	public JDialog getDialog(final Component parentComponent, final String title) {

		// The dialog stays above other windows. Focus is requested in windowOpened because
		// requestFocusInWindow only succeeds once the window is showing.
		final JDialog jDialog = super.getDialog(parentComponent, title);
		jDialog.setAlwaysOnTop(true);
		jDialog.addWindowListener(new WindowAdapter() {

			@Override
			public void windowOpened(final WindowEvent e) {
				jPasswordFieldSenha.requestFocusInWindow();
			}

		});
		jDialog.setIconImage(SysExecucao.getLogo());
		return jDialog;
	}
}
