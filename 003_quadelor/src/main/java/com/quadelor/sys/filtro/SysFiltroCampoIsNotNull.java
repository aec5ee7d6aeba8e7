/*
 * Represents a leaf filter that requires one field to hold a value and has no operand of its own.
 * The label and the summary are fixed texts. The SQL condition is the field name followed by IS
 * NOT NULL, or null when no field is set. Serialization carries only the field.
 */
package com.quadelor.sys.filtro;

import com.quadelor.sys.campo.SysCampoFormatado;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class SysFiltroCampoIsNotNull extends SysFiltroCampo {

	private static final long serialVersionUID = 1L;

	public SysFiltroCampoIsNotNull() {
		super();
	}

	public SysFiltroCampoIsNotNull(SysCampoFormatado sysCampo) {
		super(sysCampo);
	}

	@Override
	public SysFiltroCampoIsNotNull clone() {
		// Only the field is carried over to the copy, and that reference is shared.
		return new SysFiltroCampoIsNotNull(sysCampo);
	}

	@Override
	public String getAlias() {
		return sysCampo.getAlias() + " deve ser não nulo";
	}

	@Override
	public String getResultado() {
		return "NÃO NULO";
	}

	@Override
	public String getCondicao() {
		if (sysCampo == null) {
			return null;
		} else {
			return sysCampo.getNome() + " IS NOT NULL";
		}
	}

	@Override
	public int getIndexOfChild(SysFiltro sysFiltroChild) {
		// This is a leaf, so it reports no children.
		return -1;
	}

	@Override
	public int getSysFiltroCount() {
		return 0;
	}

	@Override
	public SysFiltro getSysFiltroItem(int i) {
		return null;
	}

	@Override
	public boolean isLeaf() {
		return true;
	}

	@Override
	public String toString() {
		return "SysFiltroCampoIsNotNull[" + sysCampo.toString() + "]";
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {

		// Only the field is written, so readExternal reads back only the field.
		SysCampoFormatado.writeCampo(out, sysCampo);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {

		sysCampo = SysCampoFormatado.readCampo(in);
	}
}
