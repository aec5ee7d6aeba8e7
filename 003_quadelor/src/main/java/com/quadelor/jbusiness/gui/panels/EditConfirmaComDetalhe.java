/*
 * Confirmation panel asking whether to continue, with a details area that can be shown or hidden.
 * The constructor builds a centered label, a hidden TarefaResultados showing texto, and three
 * buttons whose Actions Acoes looks up on this panel by name. Continue and cancel set
 * alteracoesAutorizadas, collapse the details and dispose the inherited jDialog, which must be set
 * before any button is used. Callers read isAlteracoesAutorizadas once the dialog closes.
 */
package com.quadelor.jbusiness.gui.panels;

import com.quadelor.jbusiness.gui.Panel;
import com.quadelor.jbusiness.gui.formTarefa.TarefaResultados;
import com.quadelor.swing.Acoes;
import com.quadelor.swing.ActionExtension;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class EditConfirmaComDetalhe extends Panel {
	private static final long serialVersionUID = 1L;

	private JLabel jLabel = null;  
	private JButton jButtonSim = null;  
	private JButton jButtonNao = null;  
	private JButton jButtonDetalhes = null;  
	private String descricao = null;
	private String texto = null;
	private TarefaResultados tarefaResultados = null;
	/**
	 * Stays false unless continue is chosen; cancel and closing the window both set it back to
	 * false.
	 */
	private boolean alteracoesAutorizadas = false;

	public EditConfirmaComDetalhe(String titulo, String descricao, String texto){
		setName(titulo);
		this.descricao = descricao;
		this.texto = texto;
		// initAcoes runs second because it attaches actions to buttons that initComponents
		// creates.
		initComponents();
		initAcoes();
	}

	
	
	@Override
	protected void initAcoes() {
		// Actions are prepared on this panel before they are looked up by name.
		Acoes.setupAcao(this);
		Action actionContinuar = Acoes.getAction(this, "actionContinuarAlteracao");
		Action actionCancelar = Acoes.getAction(this, "actionCancelarAlteracao");
		Action actionDetalhes = Acoes.getAction(this, "actionDetalhesAlteracao");
		jButtonSim.setAction(actionContinuar);
		jButtonNao.setAction(actionCancelar);
		jButtonDetalhes.setAction(actionDetalhes);
	}

	@Override
	public void initComponents() {
		setLayout(new BorderLayout());  
		jLabel = new JLabel(descricao);
		jLabel.setHorizontalAlignment(SwingConstants.CENTER);  
		jLabel.setBorder(criaEmptyBorder(10, 0, 10, 0));
		add(jLabel ,BorderLayout.NORTH);

		tarefaResultados = new TarefaResultados(texto);
        tarefaResultados.setPreferredSize(new Dimension(400,400));
        // Starts hidden, so a packed dialog shows only the label and the buttons.
        tarefaResultados.setVisible(false);
        tarefaResultados.setBorder(criaEmptyBorder(0, 10, 0, 10));
		add(tarefaResultados,BorderLayout.CENTER);

		jButtonSim = new JButton();
		jButtonNao = new JButton();
		jButtonDetalhes = new JButton();
		JPanel jPanelOpcoes = new JPanel();
		jPanelOpcoes.setLayout(new FlowLayout());
		jPanelOpcoes.add(jButtonSim);
		jPanelOpcoes.add(jButtonNao);
		jPanelOpcoes.add(jButtonDetalhes);
		add(jPanelOpcoes,BorderLayout.SOUTH);
	}
	
	@ActionExtension
	public void continuarAlteracao(){
		alteracoesAutorizadas = true;
		// Details are collapsed and the dialog packed before disposal.
		configuraDialog();
		jDialog.dispose();
	}

	@ActionExtension
	public void cancelarAlteracao(){
		alteracoesAutorizadas = false;
		configuraDialog();
		jDialog.dispose();
	}
	
	@ActionExtension
	public void detalhesAlteracao(){
		// Showing the details enlarges the dialog to 800x600; hiding them packs it back down;
		// either way it is recentred on the focused window.
		boolean visible = tarefaResultados.isVisible(); 
		tarefaResultados.setVisible(!visible);
		if(!visible){
			jDialog.setSize(new Dimension(800,600));
		} else {
			jDialog.pack();
		}
        Component parentComponent = FocusManager.getCurrentManager().getFocusedWindow();
        jDialog.setLocationRelativeTo(parentComponent);
	}
	
	/**
	 * Changes only the label; the detail text given to the constructor stays the same.
	 */
	public void setTexto(String texto){
		jLabel.setText(texto);
	}

	public boolean isAlteracoesAutorizadas() {
		return alteracoesAutorizadas;
	}
	
	private Border criaEmptyBorder(int top , int left, int bottom, int right){
		return BorderFactory.createEmptyBorder(top, left, bottom, right);
	}
	
	
	private WindowAdapter getWindowLister(){
		return new WindowAdapter(){

			// Closing the window counts as a cancel.
			@Override
			public void windowClosing(WindowEvent e) {
				super.windowClosing(e);
				alteracoesAutorizadas = false;
				configuraDialog();
				jDialog.dispose();
			}
			
		};
	}

	private void configuraDialog(){
		tarefaResultados.setVisible(false);
		jDialog.pack();
	}
	
	
}
