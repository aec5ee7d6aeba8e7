/*
 * Represents a leaf filter that matches a text field against a pattern using SQL LIKE. The pattern
 * is held as a SysValorVarchar and shown raw in the summary and after ~ in the label. It is turned
 * into a prefix match when the SQL condition is built. The condition is null when the field is
 * missing or when the pattern is null or empty. Serialization writes the field, then the pattern
 * behind a presence flag, and reading follows the same order.
 */
package com.quadelor.sys.filtro;

import com.quadelor.sys.campo.SysCampoFormatado;
import com.quadelor.sys.valor.SysValor;
import com.quadelor.sys.valor.SysValorVarchar;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class SysFiltroCampoLike extends SysFiltroCampo {

	private static final long serialVersionUID = 1L;

	/**
	 * Typed as SysValorVarchar so that getValorString gives the raw pattern text; the getter
	 * returns it as a plain SysValor.
	 */
	protected SysValorVarchar sysValor;

	public SysFiltroCampoLike() {
		super();
	}

	public SysFiltroCampoLike(SysCampoFormatado sysCampo) {
		super(sysCampo);
	}

	public void setSysValor(SysValorVarchar sysValor) {
		this.sysValor = sysValor;
	}

	public SysValor getSysValor() {
		return sysValor;
	}

	@Override
	public SysFiltroCampoLike clone() {
		SysFiltroCampoLike sysFiltroCampoLikeClone = new SysFiltroCampoLike(sysCampo);
		// The clone's result is cast back to SysValorVarchar so that it fits setSysValor.
		sysFiltroCampoLikeClone.setSysValor(sysValor != null ? (SysValorVarchar)sysValor.clone() : null);
		return sysFiltroCampoLikeClone;
	}

	@Override
	public String getAlias() {
		String alias = sysCampo.getAlias() + " ~ ";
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
			// Unlike getAlias, which uses getResultado, this method returns the raw pattern text.
			return sysValor.getValorString();

		}
	}

	@Override
	public String getCondicao() {
		if (sysCampo != null && sysValor != null &&
				sysValor.getValorString() != null && !sysValor.getValorString().isEmpty()) {
			// quotes are doubled for the SQL literal; a trailing wildcard is added when missing
			String mask = sysValor.getValorString().replaceAll("'", "''");
			// For example, Jo gives like 'Jo%' and O'Brien gives like 'O''Brien%'; a pattern that
			// already ends in %, such as %silva%, is kept as it is and stays a contains match.
			if (!mask.endsWith("%")) {
				mask = mask + "%";
			}
			return sysCampo.getNome() + " like '" + mask + "'";
		} else {
			return null;
		}
	}

	@Override
	public int getIndexOfChild(SysFiltro sysFiltroChild) {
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
		// Prints the raw pattern text instead of the value object.
		return "SysFiltroCampoLike[" + sysCampo + ", " + (sysValor != null ? sysValor.getValorString() : null) + "]";
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {

		SysCampoFormatado.writeCampo(out, sysCampo);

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

		// Reads the field, then reads the pattern only when the flag written by writeExternal is
		// true; otherwise the current pattern is left as it is.
		if (in.readBoolean()) {
			sysValor = (SysValorVarchar)in.readObject();
		}
	}
}
