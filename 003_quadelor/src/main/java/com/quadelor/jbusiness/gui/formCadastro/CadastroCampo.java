/*
 * Panel showing the property record of one table field, held in a single static instance that the
 * getCadastroCampo overloads create on demand and retarget. Both retarget paths end in
 * setSysCampo. It prepares a formatted scope over "CFOPsCampos" on the field's connection and
 * filters it to the field's table. It then selects the field's record and fires NAME_CHANGED so
 * the title from getName is read again. Closing the panel clears the static instance.
 */
package com.quadelor.jbusiness.gui.formCadastro;

import com.quadelor.ISelectable;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.swing.Actionable;
import com.quadelor.swing.IPanel;
import com.quadelor.sys.campo.SysCampoFormatado;
import com.quadelor.sys.escopo.SysEscopo;
import com.quadelor.sys.escopo.SysEscopoFormatado;
import com.quadelor.sys.valor.SysRegistro;
import com.quadelor.sys.valor.SysValor;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class CadastroCampo extends Cadastro {
    private static CadastroCampo cadastroCampo;
	private SysCampoFormatado sysCampo;

    /**
     * Returns the current instance without creating one; null before the first request and after a
     * close.
     */
    public static CadastroCampo getCadastroCampo() {
        return cadastroCampo;
    }

    public static CadastroCampo getCadastroCampo(SysCampoFormatado sysCampo) {
        if (cadastroCampo == null)
            cadastroCampo = new CadastroCampo();
        cadastroCampo.setSysCampo(sysCampo);
        return cadastroCampo;
    }

    public static CadastroCampo getCadastroCampo(SysValor sysValor) {
        if (cadastroCampo == null)
            cadastroCampo = new CadastroCampo();
        cadastroCampo.setSysValor(sysValor);
        return cadastroCampo;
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
    		setSysCampo(sysValor.getSysCampo());
	}

	public void setSysCampo(SysCampoFormatado sysCampo) {
        if (sysCampo == null)
            return;
		SysConexao sysConexaoNew = (SysConexao) sysCampo.getSysConexao();
		SysEscopoFormatado sysEscopo = getSysEscopo(); 
		// The scope is created once and reused; later calls only move it to the new connection
		// when that differs.
		if (sysEscopo == null) {
			sysEscopo = new SysEscopoFormatado(sysConexaoNew, 0, "CFOPsCampos", null);
			setSysEscopo(sysEscopo);
		}
		SysConexao sysConexaoOld = (SysConexao) sysEscopo.getSysConexao();
		if (sysConexaoOld != sysConexaoNew)
			sysEscopo.setSysConexao(sysConexaoNew);
        // The filter is rebuilt only for the first field or a change of table, compared against
        // the old sysCampo before it is replaced below; e.g. table id 42 gives
        // "CCPCFOPsTabelaID=42".
        if (this.sysCampo == null || sysCampo.getSysTabelaID() != this.sysCampo.getSysTabelaID()) {
			StringBuilder sb = new StringBuilder();
			sb.append("CCPCFOPsTabelaID=");
			sb.append(sysCampo.getSysTabelaID());
			String condicao = sb.toString();
			getSysEscopo().setCondicao(condicao);
        }
		getSysEscopo().selectSysRegistroId(sysCampo.getCampoId());
		this.sysCampo = sysCampo;
        // Tells listeners the title from getName may have changed.
        Actionable.fireActionPerformed(this, this, IPanel.PanelEventType.NAME_CHANGED.name());
    }

    @Override
	public String getName() {
    	SysEscopoFormatado sysEscopo = getSysEscopo();
        if (sysCampo == null || sysEscopo == null) {
            return "Propriedades de Campos";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Propriedades Campo: ");
        sb.append(sysCampo.getAlias());
        String string = sb.toString();
        SysConexao sysConexao = (SysConexao) sysEscopo.getSysConexao();
        // The connection name is prefixed only when the scope's connection differs from
        // SysConexao.getSysConexao(), e.g. "Filial - Propriedades Campo: CODIGO".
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
        cadastroCampo = null;
    }

    /**
     * Writes nothing, matching readExternal below, which reads nothing.
     */
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
    }
    
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    }
}
