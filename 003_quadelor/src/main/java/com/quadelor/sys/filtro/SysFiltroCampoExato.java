/*
 * Represents a leaf filter that matches one field to an exact value and renders it as a label, a
 * value summary or an SQL equality. The value is set after construction through setSysValor, and
 * the SQL condition stays null until both the field and the value exist. Serialization writes the
 * field and then the value behind a presence flag, and reading follows the same order.
 */
package com.quadelor.sys.filtro;

import com.quadelor.sys.campo.SysCampoFormatado;
import com.quadelor.sys.valor.SysValor;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class SysFiltroCampoExato extends SysFiltroCampo {

	private static final long serialVersionUID = 1L;

	/**
	 * Value to match; while it is null, getResultado and getCondicao return null and the label
	 * ends in <NULO>.
	 */
	private SysValor sysValor;

	public SysFiltroCampoExato() {
		super();
	}

	public SysFiltroCampoExato(SysCampoFormatado sysCampo) {
		super(sysCampo);
	}

	public SysValor getSysValor() {
		return sysValor;
	}

	public void setSysValor(SysValor sysValor) {
		this.sysValor = sysValor;
	}

	@Override
	public SysFiltroCampoExato clone() {
		SysFiltroCampoExato sysFiltroCampoExatoClone = new SysFiltroCampoExato(sysCampo);
		// The value is cloned, so the copy's value can be changed without affecting this filter.
		sysFiltroCampoExatoClone.setSysValor(sysValor != null ? sysValor.clone() : null);

		return sysFiltroCampoExatoClone;
	}

	@Override
	public String getAlias() {
		String alias = sysCampo.getAlias() + " = ";
		if (sysValor != null) {
			alias = alias + sysValor.getResultado();
		} else {
			alias = alias + "<NULO>";
		}
		return alias;
	}

	@Override
	public String getResultado() {
		if (sysValor == null) {
			return null;
		} else {
			return sysValor.getResultado();
		}
	}

	@Override
	public String getCondicao() {
		if (sysCampo != null && sysValor != null) {
			// Builds name=value with no spaces, using the value text from getValorStringSql
			// unchanged.
			return sysCampo.getNome() + "=" + sysValor.getValorStringSql();
		} else {
			return null;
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
		return "SysFiltroCampoExato[" + sysCampo + ", " + sysValor + "]";
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {

		SysCampoFormatado.writeCampo(out, sysCampo);

		// A false flag stands for a null value, so readExternal reads an object only after a true
		// flag.
		if (sysValor == null) {
			out.writeBoolean(false);
		} else {
			out.writeBoolean(true);
			out.writeObject(sysValor);
		}
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {

		sysCampo = SysCampoFormatado.readCampo(in);

		if (in.readBoolean()) {
			sysValor = (SysValor)in.readObject();
		}
	}

}
