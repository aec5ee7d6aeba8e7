/*
 * Panel that edits the sets tied to the current record of a formatted scope. openCadastroConjuntos
 * reuses an open tab already showing the same scope, or builds a new panel when the table allows
 * it. setSysEscopo binds the panel to the scope, registers it as listener and loads the current
 * record id. Each record selection in that scope reaches sysEscopoChanged, which offers to save
 * unsaved choices before switching; closing unregisters the listener. The scope id is serialized
 * so the panel can be rebound on restore.
 */
package com.quadelor.jbusiness.gui.formCadastro;

import com.quadelor.ISelectable;
import com.quadelor.jbusiness.Constantes;
import com.quadelor.jbusiness.gui.WorkplaceTabbedPane;
import com.quadelor.jbusiness.gui.panels.EditSelecionaConjuntos;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.sys.SysRuntime;
import com.quadelor.swing.JOptionPane;
import com.quadelor.sys.escopo.SysEscopo;
import com.quadelor.sys.escopo.SysEscopoFormatado;
import com.quadelor.sys.valor.SysRegistro;

import java.awt.Component;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.FocusManager;

public class CadastroConjuntos extends EditSelecionaConjuntos implements SysEscopo.SysEscopoListener {

    protected SysEscopoFormatado sysEscopo;

	/**
	 * A table that cannot open sets shows an information message and returns null; every other
	 * path shows the panel and returns it.
	 */
	public static CadastroConjuntos openCadastroConjuntos(SysEscopoFormatado sysEscopo) {
		CadastroConjuntos cadastroConjuntos = findCadastroConjuntos(sysEscopo);
        Component component = FocusManager.getCurrentManager().getPermanentFocusOwner();
    	if (cadastroConjuntos == null) {
    		if (!canOpenConjuntos(sysEscopo)) {
	            String nomeTabel = sysEscopo.getNomeSingular();
	            StringBuilder sb = new StringBuilder();
	            sb.append("A tabela \"");
	            sb.append(nomeTabel);
	            sb.append("s\" não possui tratamento de conjuntos");
            	String message = sb.toString();
				JOptionPane.showMessageDialog(component, message, "Edição de Conjuntos", JOptionPane.INFORMATION_MESSAGE );
				return null;
    		}
    		cadastroConjuntos = new CadastroConjuntos(sysEscopo);
    	}
    	cadastroConjuntos.showPanel();
    	return cadastroConjuntos;
	}

	/**
	 * Scans every tab of every WorkplaceTabbedPane and returns the first panel bound to the very
	 * same scope object, compared by reference; null if none.
	 */
	public static CadastroConjuntos findCadastroConjuntos(SysEscopoFormatado sysEscopo) {
		Set<WorkplaceTabbedPane> workplaceTabbedPanes = WorkplaceTabbedPane.getWorkplaceTabbedPanes();
		for (WorkplaceTabbedPane workplaceTabbedPane : workplaceTabbedPanes) {
			for (int tabIndex = 0; tabIndex < workplaceTabbedPane.getTabCount(); tabIndex ++) {
				Component component = workplaceTabbedPane.getComponentAt(tabIndex);
				if (component instanceof CadastroConjuntos) {
					CadastroConjuntos cadastroConjuntos = (CadastroConjuntos) component;
    				if (cadastroConjuntos.getSysEscopo() == sysEscopo) {
    					return cadastroConjuntos;
    				}
				}
			}
		}
		return null;
	}
	
	public static boolean canOpenConjuntos(SysEscopoFormatado sysEscopo) {
        String nomeTabel = sysEscopo.getNomeSingular();
		return EditSelecionaConjuntos.canOpenConjuntos(nomeTabel);
	}

	public CadastroConjuntos() {

	}

	public CadastroConjuntos(SysEscopoFormatado sysEscopo) {
		this();
		setSysEscopo(sysEscopo);
	}

	/**
	 * sysEscopo must not be null, since it is dereferenced at once; a scope with no current record
	 * leaves the record id as it was.
	 */
	public void setSysEscopo(SysEscopoFormatado sysEscopo) {
		this.sysEscopo = sysEscopo;
		setNomeTabela(sysEscopo.getNomeSingular());
		sysEscopo.addSysEscopoListener(this);
		SysRegistro sysRegistro = sysEscopo.getSysRegistro();
		if (sysRegistro != null) {
			setRegistroId((Integer) sysRegistro.getId());
		}
		ativaJToolBar();
	}

    public SysEscopoFormatado getSysEscopo() {
    	return this.sysEscopo;
	}

	@Override
	public SysConexao getSysConexao() {
		// Refreshes the inherited sysConexao field from the scope on each call, so it follows
		// connection changes made on the scope.
		SysConexao sysConexao = (SysConexao) sysEscopo.getSysConexao();
		this.sysConexao = sysConexao;
		return this.sysConexao;
	}

	@Override
	public void sysEscopoChanged(SysEscopo.SysEscopoEvent sysEscopoEvent) {
		if (sysEscopoEvent.getSource() != getSysEscopo()) {
			return;
		}
		if (sysEscopoEvent.getSysEscopoEventType() != SysEscopo.SysEscopoEventType.SYSREGISTRO_SELECTED) {
			return;
		}
		// Selected ids and registros are compared as sets both ways, so order and duplicates don't
		// matter: {1,2} against {2,1} skips the prompt, {1,2} against {1} asks.
		Integer[] ids = getSelecionados();
		Set<Integer> selecionados = new HashSet<Integer>(ids.length);
		Collections.addAll(selecionados, ids);
		if (!registros.containsAll(selecionados) || !selecionados.containsAll(registros)) {
			String message = "As alterações não foram salvas, deseja salvar?";
			String title = "Troca de Registro";
			int option = JOptionPane.showConfirmDialog(this, message , title, JOptionPane.YES_NO_OPTION);
			// Any answer other than NO_OPTION saves before switching records.
			if (option != JOptionPane.NO_OPTION)
				saveRegistros();
		}
		SysRegistro sysRegistro = sysEscopoEvent.getSysRegistro();
		if (sysRegistro == null) {
			// No selected record maps to id 0.
			setRegistroId(0);
		} else {
			setRegistroId((Integer) sysRegistro.getId());
		}
	}

	@Override
	public String getName() {
		if (getSysEscopo() == null) {
			return "Conjuntos: <VAZIO>";
		}
		return "Conjuntos: " + getSysEscopo().getSysTabelaAlias() + " (" + getSysEscopo().getId() + ")";
	}

    @Override
	public void wasRequestClose(ISelectable iSelectable) {
		super.wasRequestClose(iSelectable);
		// Guarded so a second close, or a close on a panel never bound, does nothing.
		if (sysEscopo == null)
			return;
		sysEscopo.removeSysEscopoListener(this);
		sysEscopo = null;
	}

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        // The scope id is written only when the running version sorts after "7.00.22c" in a plain
        // string comparison; readExternal uses the same cutoff on the saved environment's version
        // to decide whether to read it.
        if (Constantes.Versao.compareTo("7.00.22c") <= 0)
            return;
        out.writeInt(sysEscopo.getId());
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        String versaoAmbiente = SysRuntime.versaoAmbiente;
        // Streams from environments at or before the cutoff carry no scope id, so only a notice is
        // printed and the panel stays unbound.
        if (versaoAmbiente.compareTo("7.00.22c") <= 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("Versão antiga do ambiente ");
            sb.append(versaoAmbiente);
            sb.append(" recuperada para versão ");
            sb.append(Constantes.Versao);
            String string = sb.toString();
            System.out.println(string);
            return;
        }
        int sysEscopoId = in.readInt();
        SysEscopo sysEscopo = SysEscopo.getSysEscopo(sysEscopoId);
		setSysEscopo((SysEscopoFormatado) sysEscopo);
    }
}
