/*
 * Represents a leaf filter that bounds one scalar field between an optional minimum and an
 * optional maximum. It renders that bound three ways: as a readable label, as a short value
 * summary and as an SQL condition. Each renderer picks its form from which bounds are set: both,
 * only the minimum, only the maximum, or neither, in which case it returns null. writeExternal and
 * readExternal use the same order: the field first, then each bound behind a presence flag, so the
 * two methods must change together.
 */
package com.quadelor.sys.filtro;

import com.quadelor.sys.campo.SysCampoFormatado;
import com.quadelor.sys.valor.SysValor;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class SysFiltroCampoEscalarBetween extends SysFiltroCampoEscalar {

	private static final long serialVersionUID = 1L;

	/**
	 * Lower bound, inclusive in every SQL form; null means there is no lower limit.
	 */
	protected SysValor sysValorMin;
	/**
	 * Upper bound, inclusive in every SQL form; null means there is no upper limit.
	 */
	protected SysValor sysValorMax;

	public SysFiltroCampoEscalarBetween() {
		super();
	}

	public SysFiltroCampoEscalarBetween(SysCampoFormatado sysCampo) {
		// Starts with both bounds null, so getAlias, getResultado and getCondicao all return null
		// until a bound is set.
		this(sysCampo, null, null);
	}

	public SysFiltroCampoEscalarBetween(SysCampoFormatado sysCampo, SysValor sysValorMin, SysValor sysValorMax) {
		super(sysCampo);
		this.sysValorMin = sysValorMin;
		this.sysValorMax = sysValorMax;
	}

	public SysValor getSysValorMin() {
		return sysValorMin;
	}
	public void setSysValorMin(SysValor sysValorMin) {
		this.sysValorMin = sysValorMin;
	}
	public SysValor getSysValorMax() {
		return sysValorMax;
	}
	public void setSysValorMax(SysValor sysValorMax) {
		this.sysValorMax = sysValorMax;
	}

	@Override
	public SysFiltroCampoEscalarBetween clone() {
		// Each bound is copied through its own clone, so the copy's bounds can be replaced without
		// touching this filter; the field reference is shared.
		SysFiltroCampoEscalarBetween sysFiltroCampoEscalarBetweenClone = new SysFiltroCampoEscalarBetween(this.sysCampo,
				this.sysValorMin != null ? this.sysValorMin.clone() : null,
				this.sysValorMax != null ? this.sysValorMax.clone() : null);
		return sysFiltroCampoEscalarBetweenClone;
	}

	@Override
	public String getAlias() {
		// For example, if the bounds render as 10 and 20 on a field labelled Idade, this gives
		// "Idade entre 10 e 20"; with only the minimum it gives "Idade maior ou igual a 10".
		if (sysValorMin != null && sysValorMax != null) {
			return sysCampo.getAlias() + " entre " + sysValorMin.getResultado() + " e " + sysValorMax.getResultado();
		} else if (sysValorMin != null) {
			return sysCampo.getAlias() + " maior ou igual a " + sysValorMin.getResultado();
		} else if (sysValorMax != null){
			return sysCampo.getAlias() + " menor ou igual a " + sysValorMax.getResultado();
		} else {
			return null;
		}
	}

	@Override
	public String getResultado() {
		if (sysValorMin != null && sysValorMax != null) {
			// The dash keeps its side when a bound is missing, so "10 - " reads as from 10 onward
			// and " - 20" as up to 20.
			return sysValorMin.getResultado() + " - " + sysValorMax.getResultado();
		} else if (sysValorMin != null) {
			return sysValorMin.getResultado() + " - ";
		} else if (sysValorMax != null){
			return " - " + sysValorMax.getResultado();
		} else {
			return null;
		}
	}

	@Override
	public String getCondicao() {
		if (sysValorMin != null && sysValorMax != null) {
			// BETWEEN includes both ends in SQL, and the one-bound forms use >= and <=, so all
			// three forms are inclusive; the bound text is inserted exactly as getValorStringSql
			// returns it.
			return sysCampo.getNome() + " BETWEEN " + sysValorMin.getValorStringSql() + " AND " + sysValorMax.getValorStringSql();
		} else if (sysValorMin != null) {
			return sysCampo.getNome() +  ">=" + sysValorMin.getValorStringSql();
		} else if (sysValorMax != null){
			return sysCampo.getNome() + "<=" + sysValorMax.getValorStringSql();
		} else {
			return null;
		}
	}

	@Override
	public int getIndexOfChild(SysFiltro sysFiltroChild) {
		// This is a leaf with no children: the tree accessors report an empty node with -1, 0 and
		// null.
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
		return "SysCampoEscalarBetween[" + sysCampo + ", " + sysValorMin + ", " + sysValorMax + "]";
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {

		SysCampoFormatado.writeCampo(out, sysCampo);

		// Each bound is preceded by a boolean, so a null bound is written as just false and
		// readExternal knows whether an object follows.
		if (sysValorMin == null) {
			out.writeBoolean(false);
		} else {
			out.writeBoolean(true);
			out.writeObject(sysValorMin);
		}
		if (sysValorMax == null) {
			out.writeBoolean(false);
		} else {
			out.writeBoolean(true);
			out.writeObject(sysValorMax);
		}
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {

		// Reads in writeExternal's order: the field, then the min flag and value, then the max
		// flag and value; a bound whose flag is false keeps whatever this instance already held.
		sysCampo = SysCampoFormatado.readCampo(in);

		if (in.readBoolean()) {
			sysValorMin = (SysValor)in.readObject();
		}
		if (in.readBoolean()) {
			sysValorMax = (SysValor)in.readObject();
		}
	}
}
