/*
 * Shows two record editors side by side, each bound to a connection and a table chosen in the
 * bottom controls, and keeps a pair of SysEspelho objects that mirror each other's scope. Choosing
 * a connection loads that side's table list, and changing a table empties that side's editor.
 * revalidaEspelho then rebuilds whichever side changed, asking for a filter through a dialog, and
 * points each SysEspelho at its own scope and the other side's. The remaining actions, reached
 * through buttons, popup menus and key bindings, work on that mirror pair: they copy a field value
 * or record across, hide equal values, ignore a field or replace the comparator.
 */
package com.quadelor.jbusiness.gui.formEspelho;

import com.quadelor.TestMethod;
import com.quadelor.jbusiness.gui.Panel;
import com.quadelor.jbusiness.gui.components.CampoCombo;
import com.quadelor.jbusiness.gui.formCadastro.Cadastro;
import com.quadelor.jbusiness.gui.formCadastro.CadastroNavegacaoGrade;
import com.quadelor.jbusiness.gui.formFiltro.Filtro;
import com.quadelor.jbusiness.gui.panels.EditSeleciona;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.swing.Acoes;
import com.quadelor.swing.JOptionPane;
import com.quadelor.sys.SysEspelho;
import com.quadelor.sys.campo.SysCampo;
import com.quadelor.sys.escopo.SysEscopo;
import com.quadelor.sys.escopo.SysEscopoFormatado;
import com.quadelor.sys.filtro.SysFiltro;
import com.quadelor.sys.filtro.SysFiltroInsertNew;
import com.quadelor.sys.filtro.SysFiltroTabela;
import com.quadelor.sys.tabela.SysTabelaFormatada;
import com.quadelor.sys.valor.SysRegistro;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;

public class Espelho extends Panel {

	private static final long serialVersionUID = 1L;

	//Controles

	public final JSplitPane jSplitPaneCadastros = new JSplitPane();
	/**
	 * Left and right editors; each shows the scope that its SysEspelho compares against the other
	 * side.
	 */
	public final Cadastro   cadastroL = new Cadastro();
	public final Cadastro   cadastroR = new Cadastro();
	/**
	 * Per-instance tags built from this panel's hashCode plus a side letter; initComponents passes
	 * them to the editors through setReference, so the two sides carry different references.
	 */
	public final String     referenciaL = hashCode()+"L@"+Espelho.class.getSimpleName();
	public final String     referenciaR = hashCode()+"R@"+Espelho.class.getSimpleName();
	public final JSplitPane jSplitPanePaineis = new JSplitPane();
	public final JPanel     jPanelControles = new JPanel();
	/**
	 * Editable connection pickers; each starts with no selection and loads its side's table list
	 * only when a listed name is chosen.
	 */
	public final JComboBox<String>   jComboConexaoL      = new JComboBox<>();
	public final JComboBox<String>   jComboConexaoR      = new JComboBox<>();
	/**
	 * Table pickers filled by the connection listeners; their ids feed the SysTabelaFormatada
	 * lookups in revalidaEspelho.
	 */
	public final CampoCombo campoComboTabelasL  = new CampoCombo();
	public final CampoCombo campoComboTabelasR  = new CampoCombo();

	//Ações
	
	protected final JButton jButtonRevalidaEspelho        = new JButton();
	protected final JButton jButtonOcultaResultadosIguais = new JButton();
	protected final JButton jButtonRedefineComparador     = new JButton();

	//Variáveis de Dados

	protected SysEspelho sysEspelhoL;
	protected SysEspelho sysEspelhoR;

	public Espelho() {
		//Inicialize Componentes.
		this.initComponents();
		this.initAcoes();
	}

	/**
	 * Null is ignored, so this setter can replace an existing mirror but never clear it.
	 */
	public void setSysEspelhoL(SysEspelho sysEspelho) {
		if (sysEspelho == null) {
			return;
		}
		this.sysEspelhoL = sysEspelho;
	}

	public void setSysEspelhoR(SysEspelho sysEspelho) {
		if (sysEspelho == null) {
			return;
		}
		this.sysEspelhoR = sysEspelho;
	}

	/**
	 * Name list cached on the first call of getConexaoNomes and reused, so both connection combos
	 * are built from the same vector.
	 */
	protected Vector<String> conexaoNomes = null;
	private Vector<String> getConexaoNomes() {
		//Retorna o vetor que contem os nomes das conexoes.
		if (this.conexaoNomes != null) {
			return this.conexaoNomes;
		}
		this.conexaoNomes = new Vector<String>(SysConexao.getListaConexoes());
		return this.conexaoNomes;
	}

	@Override
	public void initComponents() {
		this.setVisible(false);
		this.cadastroL.setReference(this.referenciaL);
		this.cadastroR.setReference(this.referenciaR);

		this.jSplitPaneCadastros.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		this.jSplitPaneCadastros.setLeftComponent( this.cadastroL );
		this.jSplitPaneCadastros.setRightComponent( this.cadastroR );

		// Editable, so a name can be typed; a typed name that is not in the list leaves the
		// selected index at -1, and the listener below ignores it.
		this.jComboConexaoL.setEditable(true);
		this.jComboConexaoL.setModel(new DefaultComboBoxModel<String>(this.getConexaoNomes()));
		this.jComboConexaoL.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				// -1 comes both from typed names outside the list and from the
				// setSelectedIndex(-1) reset made after this listener is attached.
				if (Espelho.this.jComboConexaoL.getSelectedIndex() == -1) {
					return;
				}
				String nomeConexaoL = (String)Espelho.this.jComboConexaoL.getSelectedItem();
				final SysConexao sysConexaoL = SysConexao.getSysConexao(nomeConexaoL);
				String mensagem = "Informe a senha para se conectar com: \n" + sysConexaoL;
				if (sysConexaoL.isClosed()){
					sysConexaoL.reativaConexaoAux(mensagem);
				}
				// The table list is loaded after a closed connection is reopened above. "0=0" is
				// always true, so every row of the table list is offered.
				Espelho.this.campoComboTabelasL.setConsulta(sysConexaoL, "CFOPsTabela_ID", "CFOPsTabela", "CFOPsTabelas", "0=0", null);
			}
		});
		// Clears the default selection so no table list loads until the user picks a connection;
		// the listener above returns early on this call.
		this.jComboConexaoL.setSelectedIndex(-1);

		// One listener serves both table combos: a COMBO_ITEM change on either one empties that
		// side's editor, so it never shows records of a table that is no longer selected.
		PropertyChangeListener propertyChangeListener = new PropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getSource() == Espelho.this.campoComboTabelasL) {
					Espelho.this.cadastroL.setSysEscopo( null );
				}
				if (evt.getSource() == Espelho.this.campoComboTabelasR) {
					Espelho.this.cadastroR.setSysEscopo( null );
				}
			}
		};
		this.campoComboTabelasL.addPropertyChangeListener("COMBO_ITEM", propertyChangeListener );
		this.campoComboTabelasR.addPropertyChangeListener("COMBO_ITEM", propertyChangeListener );
		
		this.jComboConexaoR.setEditable(true);
		this.jComboConexaoR.setModel(new DefaultComboBoxModel<String>(this.getConexaoNomes()));
		this.jComboConexaoR.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				if (Espelho.this.jComboConexaoR.getSelectedIndex() == -1) {
					return;
				}
				String nomeConexaoR = (String)Espelho.this.jComboConexaoR.getSelectedItem();
				final SysConexao sysConexaoR = SysConexao.getSysConexao(nomeConexaoR);
				String mensagem = "Informe a senha para se conectar com: \n" + sysConexaoR;
				if (sysConexaoR.isClosed()){
					sysConexaoR.reativaConexaoAux(mensagem);
				}
				Espelho.this.campoComboTabelasR.setConsulta(sysConexaoR, "CFOPsTabela_ID", "CFOPsTabela", "CFOPsTabelas", "0=0", null);
			}
		});
		this.jComboConexaoR.setSelectedIndex(-1);

		this.jPanelControles.add( this.jComboConexaoL);
		this.jPanelControles.add( this.jComboConexaoR);
		this.jPanelControles.add( this.campoComboTabelasL);
		this.jPanelControles.add( this.campoComboTabelasR);

		this.jPanelControles.add( this.jButtonRevalidaEspelho );
		this.jPanelControles.add( this.jButtonOcultaResultadosIguais );
		this.jPanelControles.add( this.jButtonRedefineComparador );
		
		//Esquema de layout

		this.setLayout( new java.awt.BorderLayout() );

		this.add( this.jSplitPaneCadastros, java.awt.BorderLayout.CENTER );
		this.add( this.jPanelControles, java.awt.BorderLayout.SOUTH );
	}

	@Override
	protected void initAcoes() {

		//Ativa as ações no Panel.
		Acoes.setupAcao(this);

		//Utilizando a classe AcaoJButton
		Acoes.buildJButton(this, this.jButtonRevalidaEspelho, "actionRevalidaEspelho");
		Acoes.buildJButton(this, this.jButtonOcultaResultadosIguais, "actionOcultaResultadosIguais");
		Acoes.buildJButton(this, this.jButtonRedefineComparador, "actionRedefineComparador");

		// Each field popup offers copying toward the opposite side plus ignoring the field; both
		// sides share the ignore action.
		JPopupMenu jPopupMenuCampoL = this.cadastroL.getCadastroEdicao().jPopupMenuCampo;
		Acoes.buildJPopupMenu(this, jPopupMenuCampoL, new String[]{"actionCopiaResultadoFromLeftToRight", 
		                                                           "actionIgnoraCampoEspelhado"});
		JPopupMenu jPopupMenuCampoR = this.cadastroR.getCadastroEdicao().jPopupMenuCampo;
		Acoes.buildJPopupMenu(this, jPopupMenuCampoR, new String[]{"actionCopiaResultadoFromRightToLeft",
		                                                           "actionIgnoraCampoEspelhado"});

		// The cast requires both editors to navigate with a grid; the record popups copy a whole
		// record toward the other side.
		JPopupMenu jPopupMenuRegistroL = ((CadastroNavegacaoGrade)this.cadastroL.getCadastroNavegacao()).jPopupMenuRegistros;
		Acoes.buildJPopupMenu(this, jPopupMenuRegistroL, new String[]{"actionCopiaRegistroFromLeftToRight"});

		JPopupMenu jPopupMenuRegistroR = ((CadastroNavegacaoGrade)this.cadastroR.getCadastroNavegacao()).jPopupMenuRegistros;
		Acoes.buildJPopupMenu(this, jPopupMenuRegistroR, new String[]{"actionCopiaRegistroFromRightToLeft"});

		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes these bindings fire while focus is anywhere
		// inside that side's edit panel.
		Acoes.buildKeyBinding( this, cadastroL.getCadastroEdicao(), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,
		   new String[]{"actionCopiaResultadoFromLeftToRight", "actionIgnoraCampoEspelhado"});

		Acoes.buildKeyBinding( this, cadastroR.getCadastroEdicao(), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,
		   new String[]{"actionCopiaResultadoFromRightToLeft", "actionIgnoraCampoEspelhado"});
	}

	/**
	 * Scope of the left mirror, or null before any mirror exists; the connection and table getters
	 * below derive from it and share that null case.
	 */
	public SysEscopo getSysEscopoL() {
		if (this.sysEspelhoL == null) {
			return null;
		}
		return this.sysEspelhoL.getSysEscopo();
	}

	public SysEscopo getSysEscopoR() {
		if (this.sysEspelhoR == null) {
			return null;
		}
		return this.sysEspelhoR.getSysEscopo();
	}

	public SysConexao getSysConexaoL() {
		SysEscopo sysEscopo = this.getSysEscopoL();
		if (sysEscopo == null) {
			return null;
		}
		return (SysConexao)sysEscopo.getSysConexao();
	}

	public SysConexao getSysConexaoR() {
		SysEscopo sysEscopo = this.getSysEscopoR();
		if (sysEscopo == null) {
			return null;
		}
		return (SysConexao)sysEscopo.getSysConexao();
	}

	public SysTabelaFormatada getSysTabelaL() {
		SysEscopo sysEscopo = this.getSysEscopoL();
		if (sysEscopo == null) {
			return null;
		}
		return (SysTabelaFormatada)sysEscopo.getSysTabela();
	}

	public SysTabelaFormatada getSysTabelaR() {
		SysEscopo sysEscopo = this.getSysEscopoR();
		if (sysEscopo == null) {
			return null;
		}
		return (SysTabelaFormatada)sysEscopo.getSysTabela();
	}

	/**
	 * Returns the combo's current item, which for this editable combo may be typed text.
	 */
	public String getNomeConexaoL() {
		return (String)this.jComboConexaoL.getSelectedItem();
	}

	public SysCampo getSysCampoSelecionadoL() {
		return this.cadastroL.getCadastroEdicao().getSysCampoSelecionado();
	}

	public SysCampo getSysCampoSelecionadoR() {
		return this.cadastroR.getCadastroEdicao().getSysCampoSelecionado();
	}

	/**
	 * With only one side selected, returns that side's field name. With both selected, returns the
	 * right name only when the left name is null and the right one is not, and the left name in
	 * every other case; for example, left ID and right Code yield ID.
	 */
	public String getSysCampoSelecionadoNome() {
		SysCampo sysCampoL = this.getSysCampoSelecionadoL();
		SysCampo sysCampoR = this.getSysCampoSelecionadoR();

		if (sysCampoL == null && sysCampoR == null) {
			return null;
		}
		if (sysCampoL != null && sysCampoR == null) {
			return sysCampoL.getNome();
		}
		if (sysCampoL == null && sysCampoR != null) {
			return sysCampoR.getNome();
		}
		if (sysCampoL.getNome() == null && sysCampoR.getNome() != null){
			if (sysCampoL.getNome() != null && sysCampoR.getNome() == null){
				if (!sysCampoL.getNome().equals(sysCampoR.getNome())){
					return null;
				}
				return sysCampoL.getNome();
			}
			return sysCampoR.getNome();
		}
		return sysCampoL.getNome();
	}

	@Override
	public String getName() {
		return this.getSysEscopoL() + " <|> " + this.getSysEscopoR();
	}

	@com.quadelor.swing.ActionExtension
	public void revalidaEspelho() {
		// Captured before anything changes, so the "name" event at the end carries both the old
		// and the new label.
		String oldName = this.getName();

		SysEscopoFormatado sysEscopoL = (SysEscopoFormatado)this.getSysEscopoL();
		SysEscopoFormatado sysEscopoR = (SysEscopoFormatado)this.getSysEscopoR();

		// A side keeps its current scope only if the selected connection and table are the same
		// objects its mirror already uses, since the != checks compare identity. On the first run
		// the getters return null, so any selected connection drops the scope and a filter is
		// requested.
		String nomeConexaoL = (String)this.jComboConexaoL.getSelectedItem();
		SysConexao sysConexaoL = SysConexao.getSysConexao(nomeConexaoL);
		if (sysConexaoL != this.getSysConexaoL()) {
			sysEscopoL = null;
		}

		String nomeConexaoR = (String)this.jComboConexaoR.getSelectedItem();
		SysConexao sysConexaoR = SysConexao.getSysConexao(nomeConexaoR);
		if (sysConexaoR != this.getSysConexaoR()) {
			sysEscopoR = null;
		}

		// The table combo's id is cast to Integer, and the table is looked up on the connection
		// just resolved for this side.
		Integer sysTabelaIdL = (Integer)this.campoComboTabelasL.getId();
		SysTabelaFormatada sysTabelaL = SysTabelaFormatada.getSysTabelaFormatada(sysConexaoL, sysTabelaIdL);
		if (sysTabelaL != this.getSysTabelaL()) {
			sysEscopoL = null;
		}

		Integer sysTabelaIdR = (Integer)this.campoComboTabelasR.getId();
		SysTabelaFormatada sysTabelaR = SysTabelaFormatada.getSysTabelaFormatada(sysConexaoR, sysTabelaIdR);
		if (sysTabelaR != this.getSysTabelaR()) {
			sysEscopoR = null;
		}

		// Editors whose scope is being dropped are cleared now, before the filter dialogs, so an
		// early return below leaves them empty.
		if (this.cadastroL != null && this.cadastroL.getSysEscopo() != sysEscopoL) {
			this.cadastroL.setSysEscopo(null);
		}
		if (this.cadastroR != null && this.cadastroR.getSysEscopo() != sysEscopoR) {
			this.cadastroR.setSysEscopo(null);
		}

		// A new scope needs a filter. Cancelling (null) or choosing SysFiltroInsertNew aborts the
		// whole revalidation: the right side is not rebuilt either, and the mirrors stay as they
		// were.
		if (sysEscopoL == null && sysTabelaL != null) {
			SysFiltroTabela sysFiltroTabela = SysFiltroTabela.create(sysTabelaL);
			Filtro filtro = new Filtro(sysFiltroTabela);
			filtro.showDialog();
			SysFiltro sysFiltro = filtro.getSysFiltro();
			if (sysFiltro == null) {
				return;
			}
			if (sysFiltro instanceof SysFiltroInsertNew) {
				return;
			}
			sysEscopoL = new SysEscopoFormatado(sysTabelaL, null, null);
			sysEscopoL.setSysFiltro(sysFiltro);
		}
		// Same as the left side; an abort here comes after the left scope was built but before it
		// is applied to the editor.
		if (sysEscopoR == null && sysTabelaR != null) {
			SysFiltroTabela sysFiltroTabela = SysFiltroTabela.create(sysTabelaR);
			Filtro filtro = new Filtro(sysFiltroTabela);
			filtro.showDialog();
			SysFiltro sysFiltro = filtro.getSysFiltro();
			if (sysFiltro == null) {
				return;
			}
			if (sysFiltro instanceof SysFiltroInsertNew) {
				return;
			}
			sysEscopoR = new SysEscopoFormatado(sysTabelaR, null, null);
			sysEscopoR.setSysFiltro(sysFiltro);
		}

		// A side with no table ends up with a null scope, and its editor is set to null.
		this.cadastroL.setSysEscopo( sysEscopoL );
		this.cadastroL.setVisible(true);
		this.cadastroR.setSysEscopo( sysEscopoR );
		this.cadastroR.setVisible(true);

		// On the first run each mirror is created from the scopes just set on the editors, crossed
		// so that its second scope is the other side, with the comparator from getComparador(1,
		// 1). Later runs only pass the new scopes to the existing mirrors and set no comparator.
		if (this.sysEspelhoL == null) {
			Comparator<SysRegistro> comparadorL = SysEspelho.getComparador(1, 1);
			this.sysEspelhoL = new SysEspelho( this.cadastroL.getSysEscopo(), this.cadastroR.getSysEscopo(), comparadorL );
		}else {
			this.sysEspelhoL.setSysEscopo( sysEscopoL );
			this.sysEspelhoL.setSysEscopoEspelho( sysEscopoR );
		}

		if (this.sysEspelhoR == null) {
			Comparator<SysRegistro> comparadorR = SysEspelho.getComparador(1, 1);
			this.sysEspelhoR = new SysEspelho( this.cadastroR.getSysEscopo(), this.cadastroL.getSysEscopo(), comparadorR );
		}else {
			this.sysEspelhoR.setSysEscopo( sysEscopoR );
			this.sysEspelhoR.setSysEscopoEspelho( sysEscopoL );
		}

		this.firePropertyChange("name", oldName, this.getName() );
	}

	@Override
	public void showPanel() {
		super.showPanel();
		// A proportional divider location takes effect only once the split pane has a size, so it
		// is set after super.showPanel.
		this.jSplitPaneCadastros.setDividerLocation(0.5);
	}

	@com.quadelor.swing.ActionExtension
	public void ocultaResultadosIguais() {
		// Needs both mirrors. Each mirror removes the fields whose values match on its side, and
		// the edit panels are repainted to show the result.
		if (this.sysEspelhoL == null || this.sysEspelhoR == null) {
			return;
		}
		this.sysEspelhoL.removeSysCamposValoresIguais();
		this.sysEspelhoR.removeSysCamposValoresIguais();
		this.cadastroL.getCadastroEdicao().repaint();
		this.cadastroR.getCadastroEdicao().repaint();
	}

	@com.quadelor.swing.ActionExtension
	public void ignoraCampoEspelhado() {
		// The selected field name, which is null when neither side has a selection, is added only
		// to the left mirror's ignored list before equal values are hidden again.
		if (this.sysEspelhoL == null) {
			return;
		}
		String sysCampoNome = this.getSysCampoSelecionadoNome();
		this.sysEspelhoL.addSysCampoIgnorado(sysCampoNome);
		this.ocultaResultadosIguais();
	}

	@com.quadelor.swing.ActionExtension
	public void copiaResultadoFromLeftToRight() {
		// Uses the name of the field selected on the left. sysEspelhoL must already be built by
		// revalidaEspelho. Equal values are hidden again afterwards, so the field that was just
		// made equal drops out.
		SysCampo sysCampo = this.getSysCampoSelecionadoL();
		if (sysCampo == null) {
			return;
		}
		this.sysEspelhoL.copyValueToEspelho( sysCampo.getNome() );
		this.ocultaResultadosIguais();
	}
		
	@com.quadelor.swing.ActionExtension
	public void copiaResultadoFromRightToLeft() {
		// Same as the left-to-right copy, using the right selection and sysEspelhoR.
		SysCampo sysCampo = this.getSysCampoSelecionadoR();
		if (sysCampo == null) {
			return;
		}
		this.sysEspelhoR.copyValueToEspelho( sysCampo.getNome() );
		this.ocultaResultadosIguais();
	}

	@com.quadelor.swing.ActionExtension
	public void copiaRegistroFromLeftToRight() {
		// Null means no record was copied. Otherwise the returned record, created in the right
		// scope, is selected there.
		SysRegistro sysRegistro = this.sysEspelhoL.copyRegistroToEspelho();
		if (sysRegistro == null) {
			return;
		}
		this.getSysEscopoR().selectSysRegistro(sysRegistro);
	}

	@com.quadelor.swing.ActionExtension
	public void copiaRegistroFromRightToLeft() {
		// Same as copiaRegistroFromLeftToRight: a non-null copied record is selected in the left
		// scope.
		SysRegistro sysRegistro = this.sysEspelhoR.copyRegistroToEspelho();
		if (sysRegistro == null) {
			return;
		}
		this.getSysEscopoL().selectSysRegistro(sysRegistro);
	}

	@com.quadelor.swing.ActionExtension
	public void redefineComparador() {
		String titulo = "Redefinição de Comparador";
		final EditSeleciona editSelecionaL = new EditSeleciona();

		SysEscopo sysEscopoL = this.getSysEscopoL();
		SysEscopo sysEscopoR = this.getSysEscopoR();
		// The scope getters return null when there is no mirror, so passing this check also means
		// both sysEspelho fields are set when the comparator is applied at the end.
		if (sysEscopoL == null || sysEscopoR == null) {
			return;
		}
		// Each column is listed by its alias, with its position in getMetaColunas as the id; for
		// example, the third column gets id 2. The selected ids are later passed to getComparador.
		int iL = 0;
		for (SysCampo sysCampo : sysEscopoL.getMetaColunas()){
			EditSeleciona.ItemData itemData = editSelecionaL.new ItemData(iL, sysCampo.getAlias());
			editSelecionaL.addDisponivel(itemData);
			iL++;
		}

		final EditSeleciona editSelecionaR = new EditSeleciona();

		int iR = 0;
		for (SysCampo sysCampo : sysEscopoR.getMetaColunas()){
			EditSeleciona.ItemData itemData = editSelecionaR.new ItemData(iR, sysCampo.getAlias());
			editSelecionaR.addDisponivel(itemData);
			iR++;
		}

		String mensagem = "Alteração de critério de comparação entre os escopos da esquerda e da direita.";
		final JSplitPane jSplitPaneSelecoes = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, editSelecionaL, editSelecionaR );
		jSplitPaneSelecoes.setMinimumSize(new Dimension(300, 100));
		Object[] message = {mensagem, jSplitPaneSelecoes};

		// OK/Cancel question dialog that holds the message and both column pickers side by side.
		JOptionPane jOptionPane = new JOptionPane(message, 
		                                          javax.swing.JOptionPane.QUESTION_MESSAGE, 
		                                          javax.swing.JOptionPane.OK_CANCEL_OPTION )
		{
			private static final long serialVersionUID = 1L;
			// Define o foco inicial e centraliza o divisor ao exibir o diálogo.
			@Override
			public void selectInitialValue() {
				editSelecionaL.requestFocusInWindow();
				jSplitPaneSelecoes.setDividerLocation(.5);
			}
		};

		JDialog dialog = jOptionPane.createDialog(this, titulo);
		dialog.setResizable(true);
		dialog.setVisible(true);

		// getValue is null when the dialog is closed without pressing a button; only an Integer
		// equal to OK_OPTION applies the change.
		Object result = jOptionPane.getValue();
		if (result == null || !(result instanceof Integer)) {
			return;
		}
		if ((Integer)result != javax.swing.JOptionPane.OK_OPTION) {
			return;
		}

		int[] colIdL = editSelecionaL.getSelecionadosIds();
		int[] colIdR = editSelecionaR.getSelecionadosIds();

		// One comparator built from both id arrays is set on both mirrors, whereas revalidaEspelho
		// gives each new mirror its own.
		Comparator<SysRegistro> comparador = SysEspelho.getComparador(colIdL, colIdR);
		this.sysEspelhoL.setComparador(comparador);
		this.sysEspelhoR.setComparador(comparador);
	}

	@TestMethod("Testa a Classe Espelho")
	public static void testaEspelhoCadastro(){
		Espelho espelho = new Espelho();

		SysConexao sysConexao = SysConexao.getSysConexao();

		// Selecting the default connection fires the left combo listener, which loads that side's
		// tables before the panel is shown.
		espelho.jComboConexaoL.setSelectedItem( sysConexao.getNome() );
		espelho.showPanel();
	}

	@TestMethod("Testa a Classe Espelho")
	public static void testaEspelhoCadastro1(){
		Espelho espelho = new Espelho();

		espelho.jComboConexaoL.setSelectedItem( "BASE7" );
		espelho.jComboConexaoR.setSelectedItem( "Quadelor" );

		// Filters each table list by text and takes the first match, then runs the revalidate
		// action through Acoes; the panel is shown only if that call returns true.
		espelho.campoComboTabelasL.setStrFind("CFOPsCampos");
		espelho.campoComboTabelasL.selectFirst();
		espelho.campoComboTabelasR.setStrFind("CFOPsCampos");
		espelho.campoComboTabelasR.selectFirst();

		if (!Acoes.executaAcao(espelho, "actionRevalidaEspelho") ) {
			return;
		}
		espelho.showPanel();
	}
}
