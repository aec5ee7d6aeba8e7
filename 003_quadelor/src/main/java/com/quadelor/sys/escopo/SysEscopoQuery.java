/*
 * Exposes the rows of a fixed query as a scope. A full load runs query; adding one record runs
 * comandoInsersao with that record's id and tells listeners about the new record.
 */
package com.quadelor.sys.escopo;

import com.quadelor.sys.SysConexao;
import com.quadelor.sys.tabela.SysTabela;
import com.quadelor.sys.valor.SysRegistro;

public class SysEscopoQuery extends SysEscopo {

	String query;
	String comandoInsersao;
	
    public SysEscopoQuery(SysConexao sysConexao, String nome, String alias, String ajuda, String query, String comandoInsersao) {
        super();
        setSysTabela(new SysTabela(nome, alias, ajuda, null, null, sysConexao));
        this.query = query;
        this.comandoInsersao = comandoInsersao;
    }
	
    @Override
    protected int addSysRegistros() {
    	return addSysRegistros(query, null, null);
    }
    
    @Override
	public SysRegistro addSysRegistro(SysRegistro sysRegistroPai, Object sysRegistroId) {
        // Runs the insertion command with the id as its only argument under the given parent. Any
        // count other than exactly one returns null and fires no event.
        int size = addSysRegistros(comandoInsersao, new Object[] {sysRegistroId}, sysRegistroPai);
        if (size != 1) return null;
		// The new record is looked up by the same id it was loaded with.
		SysRegistro sysRegistro = sysRegistroByCode.get(sysRegistroId);
		SysEscopoEvent sysEscopoEvent = new SysEscopoEvent(this, SysEscopoEventType.SYSREGISTRO_ADDED, sysRegistro);
		fireSysEscopoChanged(sysEscopoEvent);
        return sysRegistro;
	}
    
}
