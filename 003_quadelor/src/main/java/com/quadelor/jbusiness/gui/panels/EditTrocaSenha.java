/*
 * Builds a form that either changes a user's password or activates a login for a user who has
 * none, and applies the change through the session connection. The constructors fix the target
 * user id and the new-user mode before initComponents lays out the grid and initAcoes wires the OK
 * and Cancel buttons and two key bindings to named actions. Choosing a user in the combo fires
 * propertyChange, which loads that user's login and language into the fields that atualizaSenha
 * later reads. atualizaSenha runs isFormValido first and closes the panel only after the
 * connection call succeeds.
 */
package com.quadelor.jbusiness.gui.panels;

import com.quadelor.TestMethod;
import com.quadelor.jbusiness.gui.Panel;
import com.quadelor.jbusiness.gui.components.CampoCombo;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.swing.Acoes;
import com.quadelor.swing.ActionExtension;
import com.quadelor.swing.JOptionPane;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Atualiza a senha do usuário
 */
public class EditTrocaSenha extends Panel implements PropertyChangeListener {
	private static final long serialVersionUID = 1L;

	protected final JLabel jLabelUsuario = new JLabel("Usuário:"); 
	protected final JLabel jLabelUsuarioLogin = new JLabel("Login:");
	protected final JLabel jLabelUsuarioIdioma = new JLabel("Idioma:");
	protected final JLabel jLabelSenhaAtual = new JLabel("Senha Atual:"); 	
	protected final JLabel jLabelNovaSenha = new JLabel("Nova Senha:");
	protected final JLabel jLabelConfirmeNovaSenha = new JLabel("Confirmar Nova Senha:"); 
	
	protected final CampoCombo campoComboUsuario = new CampoCombo();
	protected final JTextField editTextFieldLogin 	 	 = new JTextField();
	protected final CampoCombo campoComboIdioma = new CampoCombo();
	protected final JPasswordField editPasswordSenhaAtual = new JPasswordField();	
	protected final JPasswordField editPasswordNovaSenha = new JPasswordField();
	protected final JPasswordField editPasswordConfirmeNovaSenha = new JPasswordField();
	
	protected final JButton jButtonOk = new JButton("OK");
	protected final JButton jButtonCancela = new JButton("Cancela");

	protected SysConexao sysConexao;

	/**
	 * Id of the user the form starts on; isFormValido also compares it with the selected id to
	 * block edits on low ids.
	 */
	private transient int usuarioID = 0;
	/**
	 * When true, initComponents adds the login and language rows and atualizaSenha activates a
	 * login instead of changing a password.
	 */
	private transient boolean novoUsuario = false;
	
	/**
	 * Construtor padrão. Ela é uma overloading da versão com sysConexao e faz o
	 * trabalho de trazer a sysConexão de dentro da classe SysConexao.
	 * 
	 * @see SysConexao
	 */
	public EditTrocaSenha() {
		this(SysConexao.getSysConexao());		
	}	
	
	/**
	 * Construtor. Ela pode ser chamada passando uma sysConexao, da qual é lido o
	 * usuário que terá a senha alterada.
	 * 
	 * @param sysConexao
	 *            Sessão autenticada
	 * @see #EditTrocaSenha
	 */
	public EditTrocaSenha(SysConexao sysConexao) {
		// The target is the logged-in user of the given connection; this constructor does not
		// store that connection in the sysConexao field, so later calls go through getSysConexao's
		// fallback.
		this.usuarioID = sysConexao.getUsuarioId();
		this.novoUsuario = false;
		initComponents();
		initAcoes();
	}
	
	/**
	 * Construtor. Com usuarioID e novoUsuario você pode chamar o Dialog de edição
	 * já selecionado o usuário desejado e, para um novo usuário, com os campos de
	 * login e idioma.
	 */
	public EditTrocaSenha(int usuarioID, boolean novoUsuario) {
		// No connection is read here; usuarioID picks the preselected user and novoUsuario
		// switches on the activation rows.
		this.usuarioID = usuarioID;
		this.novoUsuario = novoUsuario;
		initComponents();
		initAcoes();
	}
	
	public SysConexao getSysConexao() {
		// Uses the field when set and otherwise the shared connection, so every query in this
		// class goes through here.
		SysConexao sysConexao = this.sysConexao;
		if (sysConexao == null) {
			sysConexao = SysConexao.getSysConexao();
		}
		return sysConexao;
	}	
	
	@Override
	protected void initAcoes() {
		Acoes.setupAcao(this);		
		// The two action names bound to keys here are the same ones the buttons look up below, so
		// renaming one means renaming it in both places.
		Acoes.buildKeyBinding(this, this,  JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, new String[] {"actionAtualizaSenha", "actionCloseDialogSenha"});
		
		this.jButtonOk.setAction(this.getAcao("actionAtualizaSenha"));
		this.jButtonCancela.setAction(this.getAcao("actionCloseDialogSenha"));		
	}
	
	@Override
	public void initComponents() {		
		this.setName("Alterar Senha");
		
		// Row counter: each label/field pair takes the next row, so the password rows start at row
		// 1, or at row 3 when novoUsuario adds the login and language rows.
		int posGridY = 0;
		this.setLayout(new GridBagLayout());
		/*
		 * 	Usuário - Sempre visível
		 */
		jLabelUsuario.setHorizontalAlignment(SwingConstants.RIGHT);
		add(jLabelUsuario, getGridBagConstraints(0, posGridY));
						
		// Preenche o combo USUARIOS
		String whereCampoCombo = (getSysConexao().isMemberOfAdmins() ? "IsGrupo=" + 0 : "Usuario_ID=" + usuarioID);
		String userName = getSysConexao().getUserName(usuarioID);
		campoComboUsuario.setConsulta(getSysConexao(), "Usuario_ID", "Usuario", "Usuarios", whereCampoCombo, null);		
		// Preselects the target user by name; the listener added next calls propertyChange on
		// COMBO_ITEM changes.
		campoComboUsuario.setStrFind(userName);
		campoComboUsuario.addPropertyChangeListener("COMBO_ITEM", this);		
		add(campoComboUsuario, getGridBagConstraints(1, posGridY));
		
		posGridY++;
		
		/*
		 * 	Informações do novo usuário / Usuário sem login
		 */		
		if (novoUsuario) {
			jLabelUsuarioLogin.setHorizontalAlignment(SwingConstants.RIGHT);
			add(jLabelUsuarioLogin, getGridBagConstraints(0, posGridY));
						
			// Starts read-only; propertyChange unlocks it only when the selected user has no login
			// yet.
			editTextFieldLogin.setEditable(false);
			add(editTextFieldLogin, getGridBagConstraints(1, posGridY));			
			
			posGridY++;
			
			jLabelUsuarioIdioma.setHorizontalAlignment(SwingConstants.RIGHT);
			add(jLabelUsuarioIdioma, getGridBagConstraints(0, posGridY));				
			
			// The language list is limited to two language ids from the server's language catalog;
			// its result string is passed on to ativarUsuario.
			campoComboIdioma.setConsulta(getSysConexao(), "langid", "name", "master..syslanguages", "langid IN(0, 9)", null);								
			add(campoComboIdioma, getGridBagConstraints(1, posGridY));
			
			posGridY++;
		}		
	
		/*
		 * 	Senhas 
		 */
		jLabelSenhaAtual.setHorizontalAlignment(SwingConstants.RIGHT);
		add(jLabelSenhaAtual, getGridBagConstraints(0, posGridY));
		
		add(editPasswordSenhaAtual, getGridBagConstraints(1, posGridY));
		
		posGridY++;
		
		jLabelNovaSenha.setHorizontalAlignment(SwingConstants.RIGHT);
		add(jLabelNovaSenha, getGridBagConstraints(0, posGridY));
		
		add(editPasswordNovaSenha, getGridBagConstraints(1, posGridY));
		
		posGridY++;
		
		jLabelConfirmeNovaSenha.setHorizontalAlignment(SwingConstants.RIGHT);
		add(jLabelConfirmeNovaSenha, getGridBagConstraints(0, posGridY));
		
		add(editPasswordConfirmeNovaSenha, getGridBagConstraints(1, posGridY));

		/*
		 * 	Botões 
		 */
		jButtonOk.setFocusable(false);
		// Buttons sit in column 2, each spanning two rows: OK covers rows 0-1 and Cancela rows
		// 2-3; neither takes focus, so focus stays on the input fields.
		add(jButtonOk, getGridBagConstraints(2, 0, 1, 2));

		jButtonCancela.setFocusable(false);
		add(jButtonCancela, getGridBagConstraints(2, 2, 1, 2));
	}
	
	// TODO: Mover para classe utilitária SwingUtils
	private GridBagConstraints getGridBagConstraints(int gridx, int gridy, int gridwidth, int gridheight) {
		GridBagConstraints gridBagConstraints = getGridBagConstraints(gridx, gridy);
		gridBagConstraints.gridwidth  = gridwidth;
		gridBagConstraints.gridheight = gridheight;
		
		return gridBagConstraints;
	}

	// TODO: Mover para classe utilitária SwingUtils
	private GridBagConstraints getGridBagConstraints(int gridx, int gridy) {
		// Every cell fills its area with a 1-pixel inset; only column 1, the input column, gets
		// horizontal weight and so takes all extra width.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		
		gridBagConstraints.gridx = gridx;
		gridBagConstraints.gridy = gridy;
		
		if (gridx == 1 ) {
			gridBagConstraints.weightx = 1.0;
		}

		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(1, 1, 1, 1);

		return gridBagConstraints;
	}
	
	/**
	 * Valida a digitação dos campos do EditTrocaSenha.
	 * @return <b>True ou False</b> se pode continuar a executar o método de update senha. 
	 * */
	private boolean isFormValido() {
		
		// Checks run in this order and stop at the first failure, showing its message and
		// returning false.
		if ( this.novoUsuario && ( this.editTextFieldLogin.getText() == null || this.editTextFieldLogin.getText().isEmpty() ) ) {
			JOptionPane.showMessageDialog(this, "Faltou preencher o login do usuário.");
			return false;
		}

		if ( this.novoUsuario && ( this.campoComboIdioma.getResultado() == null || this.campoComboIdioma.getResultado().isEmpty() ) ) {
			JOptionPane.showMessageDialog(this, "Selecione um idioma para o usuário.");
			return false;
		}	
		
		// Porque não checar o usuarioId que está no construtor?
		Integer usuarioId = (Integer) campoComboUsuario.getId();		
		
		// Nenhum usuário selecionado
		if ( usuarioId == null ) {
			JOptionPane.showMessageDialog(this, "Faltou definir o login que terá a senha alterada.");
			return false;
		}

		// Usuário comum alterando um administrador.
		if ( usuarioId <= 4  && usuarioID > 4 ) {
			JOptionPane.showMessageDialog(this, "O usuário é um administrador do sistema a senha não pode ser alterada.");
			return false;
		}
		
		if ( this.novoUsuario ) {
			// For a new user whose login already exists, the form counts as valid here and the
			// password checks below are skipped.
			boolean loginExiste = getSysConexao().loginExiste(this.editTextFieldLogin.getText());
			if ( loginExiste ) 
				return true; // Usuário já possui login
		}
		
		if ( this.editPasswordNovaSenha.getPassword() == null || this.editPasswordNovaSenha.getPassword().length == 0 ) {
			JOptionPane.showMessageDialog(this, "Faltou preencher o campo da nova senha.");
			return false;
		}	
				
		if ( this.editPasswordConfirmeNovaSenha.getPassword() == null || this.editPasswordConfirmeNovaSenha.getPassword().length == 0 ) {
			JOptionPane.showMessageDialog(this, "Faltou preencher o campo de confirmação da nova senha.");
			return false;
		}	
		
		// Minimum length is six characters: five is rejected, six passes.
		if ( editPasswordNovaSenha.getPassword().length < 6) {
			JOptionPane.showMessageDialog(this, "A senha deve ter no mínimo 6 caracteres.");			
			return false;
		}
		
		// Compares the char arrays by content; the new password must differ from the current one
		// and match the confirmation.
		if ( Arrays.equals(editPasswordNovaSenha.getPassword(), editPasswordSenhaAtual.getPassword() ) ) {
			JOptionPane.showMessageDialog(this, "A senha atual e a nova senha são iguais.");			
			return false;
		}

		if ( ! Arrays.equals(editPasswordNovaSenha.getPassword(), editPasswordConfirmeNovaSenha.getPassword() ) ) {
			JOptionPane.showMessageDialog(this, "A nova senha e a senha confirmada não coincidem. Digite-as novamente.");			
			return false;
		}
		
		return true;
	}
	
	@ActionExtension
	public void atualizaSenha() {
		boolean resultado = false;
		
		if ( !isFormValido() ) 
			return;
		
		// Read again from the combo; isFormValido has already shown a message and stopped when
		// this id was null.
		Integer usuarioId = (Integer) campoComboUsuario.getId();
								
		if (novoUsuario) {			
			// The database name comes from the shared connection, while the activation itself goes
			// through getSysConexao.
			String nomeDb = SysConexao.getSysConexao().getNomeDb();
			String senha  = new String(this.editPasswordNovaSenha.getPassword());
			
			// Creates the login from the login field, the new password, the database name, the
			// chosen language and the selected user id.
			resultado = getSysConexao().ativarUsuario(editTextFieldLogin.getText(), senha, nomeDb, campoComboIdioma.getResultado(), usuarioId);								

			if ( ! resultado ) {
				JOptionPane.showMessageDialog(null, "Não foi possível ativar o login do usuário.");
				return;
			}
			
			JOptionPane.showMessageDialog(null, "Usuário ativado com sucesso.");
			
		} else {												
			resultado = false;
			
			// Changing one's own password passes a null login; for anyone else the login loaded by
			// propertyChange is passed, and both cases send the current-password field.
			if ( usuarioId.intValue() == SysConexao.getSysConexao().getUsuarioId() ) {
				// Alterando a própria senha normal
				resultado = getSysConexao().alterarSenha(
						new String(this.editPasswordSenhaAtual.getPassword()),
						new String(this.editPasswordNovaSenha.getPassword()), null
				);
			} else {
				// Alterando a senha de outro
				resultado = getSysConexao().alterarSenha(
						new String(this.editPasswordSenhaAtual.getPassword()),
						new String(this.editPasswordNovaSenha.getPassword()), editTextFieldLogin.getText()
				);
			}
			
			// On failure the panel stays open so the user can retry; only success reaches
			// closeDialogSenha.
			if ( ! resultado ) {
				JOptionPane.showMessageDialog(null, "Houve erro ao tentar alterar a senha.");				
				return;
			}
			
			// TODO: Atualizar a Senha em sysConexao quando for alterar a senha do próprio usuário.
			
			JOptionPane.showMessageDialog(null, "Senha Alterada com êxito.");			
		}
			
		closeDialogSenha();
	}
	
	@ActionExtension
	public void closeDialogSenha() {
		closePanel();
	}

	@Override
	public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
		// Ignores events whose new value is not a ComboItem, such as a cleared selection (null).
		if (!(propertyChangeEvent.getNewValue() instanceof CampoCombo.ComboItem)) {
			return;
		}
				
  		CampoCombo.ComboItem comboItem = (CampoCombo.ComboItem) propertyChangeEvent.getNewValue();
  		
  		// Finds the login mapped to the database user named US_ plus the id padded to five digits:
  		// id 42 gives '00000'+'42', whose right five characters make US_00042.
  		String query = "SELECT SL.name AS Login, SL.language AS Idioma " +
    		  "  FROM master..syslogins SL WITH(NOLOCK) " +
    		  "    INNER JOIN sysusers SU WITH(NOLOCK) ON SL.sid=SU.sid " +
    		  "  WHERE SU.name='US_' + RIGHT('00000' + ?, 5)";
  		
  		Object[] parametros = new Object[] { String.valueOf(comboItem.id) };
  		Object[] dados = getSysConexao().readRegistroUnicoToArray(query, parametros);
  		
  		// A row fills the login (read-only) and preselects its language; no row clears both and
  		// makes the login editable so a new one can be typed.
  		if (dados != null) {
  			this.editTextFieldLogin.setText(dados[0].toString());
  			this.editTextFieldLogin.setEditable(false);
  			
  			this.campoComboIdioma.setStrFind(dados[1].toString());
  		} else {
  			this.editTextFieldLogin.setText("");
  			this.editTextFieldLogin.setEditable(true);
  			
  			this.campoComboIdioma.setStrFind("");
  		}
  	}
	
	@TestMethod("Testa EditTrocaSenha")
	public static void testaEditTrocaSenha() {
		// Opens the form for the logged-in user through the default constructor.
		EditTrocaSenha editTrocaSenha = new EditTrocaSenha();
		editTrocaSenha.showDialog();
	}
}
