/*
 * A leaf field filter that adds nothing to a query: its alias, result and condition are all null,
 * and it has no children. clone keeps the same field reference. writeExternal and readExternal
 * move no data at all, so the field is not carried through serialization.
 */
package com.quadelor.sys.filtro;

import com.quadelor.sys.campo.SysCampoFormatado;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class SysFiltroCampoNil extends SysFiltroCampo {

	private static final long serialVersionUID = 1L;

	public SysFiltroCampoNil() {
		super();
	}

	public SysFiltroCampoNil(SysCampoFormatado sysCampo) {
		super(sysCampo);
	}

	@Override
	public SysFiltroCampoNil clone() {
		return new SysFiltroCampoNil(this.sysCampo);
	}

	@Override
	public String getAlias() {
		return null;
	}

	@Override
	public String getResultado() {
		return null;
	}

	@Override
	public String getCondicao() {
		return null;
	}

	@Override
	public int getIndexOfChild(final SysFiltro sysFiltroChild) {
		return -1;
	}

	@Override
	public int getSysFiltroCount() {
		return 0;
	}

	@Override
	public SysFiltro getSysFiltroItem(final int i) {
		return null;
	}

	@Override
	public boolean isLeaf() {
		return true;
	}
	
	@Override
	public String toString() {
		return "SysFiltroCampoNil[" + this.sysCampo + "]";
	}
	
	@Override
	public void writeExternal(final ObjectOutput out) throws IOException {
	}
	
	@Override
	public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
	}


}
