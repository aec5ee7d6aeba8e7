/*
 * Panel showing the property record of one table, kept as a single public static instance that the
 * getCadastroTabela overloads create lazily and retarget. A field or a value is resolved to its
 * table. setSysTabela then prepares a formatted scope over "CFOPsTabelas" on the table's
 * connection and filters it by getTabelaCfopId. It selects the table's record and fires
 * NAME_CHANGED so the title from getName is read again. Closing clears the static instance.
 */
package com.quadelor.jbusiness.gui.formCadastro;

import com.quadelor.ISelectable;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.swing.Actionable;
import com.quadelor.swing.IPanel;
import com.quadelor.sys.campo.SysCampoFormatado;
import com.quadelor.sys.escopo.SysEscopo;
import com.quadelor.sys.escopo.SysEscopoFormatado;
import com.quadelor.sys.tabela.SysTabelaFormatada;
import com.quadelor.sys.valor.SysRegistro;
import com.quadelor.sys.valor.SysValor;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class CadastroTabela extends Cadastro {
    public static CadastroTabela cadastroTabela;
	private SysTabelaFormatada sysTabela;

    /**
     * Null until the first retargeting request and again after a close.
     */
    public static CadastroTabela getCadastroTabela() {
        return cadastroTabela;
    }

    public static CadastroTabela getCadastroTabela(SysCampoFormatado sysCampo) {
        if (cadastroTabela == null)
            cadastroTabela = new CadastroTabela();
        cadastroTabela.setSysTabela(sysCampo);
        return cadastroTabela;
    }

    public static CadastroTabela getCadastroTabela(SysValor sysValor) {
        if (cadastroTabela == null)
            cadastroTabela = new CadastroTabela();
        cadastroTabela.setSysValor(sysValor);
        return cadastroTabela;
    }

    @Override
	public void setSysValor(SysValor sysValor) {
        if (sysValor == null)
            return;
        SysRegistro sysRegistro = sysValor.getSysRegistro();
        if (sysRegistro == null)
            return;
        SysEscopo sysEscopo = sysRegistro.getSysEscopo();
        if (sysEscopo == null)
            return;
        if (!(sysEscopo instanceof SysEscopoFormatado))
            return;
        SysEscopoFormatado sysEscopoFormatado = (SysEscopoFormatado) sysEscopo;
        if (CadastroTabela.getCadastroTabela() != null)
            if (sysEscopoFormatado == CadastroTabela.getCadastroTabela().getSysEscopo())
                return;
        if (CadastroCampo.getCadastroCampo() != null)
            if (sysEscopoFormatado == CadastroCampo.getCadastroCampo().getSysEscopo())
                return;
        if (this.getSysEscopo() != sysEscopoFormatado)
    		setSysTabela(sysValor.getSysCampo());
	}

	public void setSysTabela(SysCampoFormatado sysCampo) {
        // Resolves the field to its table; a null field, or a field whose table is null, leaves
        // the panel as it was.
        if (sysCampo == null)
            return;
		setSysTabela((SysTabelaFormatada) sysCampo.getSysTabela());
	}

	public void setSysTabela(SysTabelaFormatada sysTabela) {
        if (sysTabela == null)
            return;
		SysConexao sysConexaoNew = (SysConexao) sysTabela.getSysConexao();
		SysEscopoFormatado sysEscopo = getSysEscopo();
		// Created on first use and reused; afterwards only its connection is switched when the
		// table's connection differs.
		if (sysEscopo == null) {
			sysEscopo = new SysEscopoFormatado(sysConexaoNew, 0, "CFOPsTabelas", null);
			setSysEscopo(sysEscopo);
		}
		SysConexao sysConexaoOld = (SysConexao) sysEscopo.getSysConexao();
		if (sysConexaoOld != sysConexaoNew)
			sysEscopo.setSysConexao(sysConexaoNew);
        // Filter rebuilt only for the first table or a change of getTabelaCfopId, checked against
        // the previous sysTabela before it is replaced: id 7 gives "CTCFOPID=7", while 0 gives
        // "CTCFOPID IS NULL".
        if (this.sysTabela == null || sysTabela.getTabelaCfopId() != this.sysTabela.getTabelaCfopId()) {
			StringBuilder sb = new StringBuilder();
			sb.append("CTCFOPID=");
			sb.append(sysTabela.getTabelaCfopId());
			String condicao = sb.toString();
			if (sysTabela.getTabelaCfopId() == 0) {
				condicao = "CTCFOPID IS NULL";
			}
			sysEscopo.setCondicao(condicao);
        }
		// The record is selected by table id only after the filter is in place.
		sysEscopo.selectSysRegistroId(sysTabela.getSysTabelaId());
		this.sysTabela = sysTabela;
        Actionable.fireActionPerformed(this, this, IPanel.PanelEventType.NAME_CHANGED.name());
    }

    @Override
	public String getName() {
    	SysEscopoFormatado sysEscopo = getSysEscopo();
        if (sysTabela == null || sysEscopo == null) {
            return "Propriedades de Tabelas";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Propriedades Tabela: ");
        sb.append(sysTabela.getAlias());
        String string = sb.toString();
        SysConexao sysConexao = (SysConexao) sysEscopo.getSysConexao();
        // Prefixes the connection name only for a connection other than
        // SysConexao.getSysConexao().
        if (sysConexao == null || sysConexao.equals(SysConexao.getSysConexao())) {
        	return string; 
        }
        sb = new StringBuilder();
    	sb.append(sysConexao.getNome());
    	sb.append(" - ");
    	sb.append(string);
    	string = sb.toString();
    	return string;
    }

    @Override
	public void wasRequestClose(ISelectable iSelectable) {
    	super.wasRequestClose(iSelectable);
        // Clearing the static instance makes the next getCadastroTabela call with an argument
        // build a fresh panel.
        cadastroTabela = null;
    }

    /**
     * Writes nothing; readExternal below reads nothing to match.
     */
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
    }
    
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    }
}
