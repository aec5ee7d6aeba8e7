/*
 * Query-table field that registers itself with its SysTabelaConsulta when built and carries an
 * integer id, 0 until setId.
 */
package com.quadelor.sys.campo;

import com.quadelor.sys.tabela.SysTabelaConsulta;

public class SysCampoConsulta extends SysCampo {

	private int id;

	public SysCampoConsulta(SysTabelaConsulta sysTabela) {
		this.sysTabela = sysTabela;
		sysTabela.addSysCampoConsulta(this);
	}

	public int getId() {
		return id;
	}

	public void setId(int ID) {
		this.id = ID;
	}

}
