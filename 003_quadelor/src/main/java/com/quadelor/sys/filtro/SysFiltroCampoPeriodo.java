/*
 * A leaf range filter on one field with two modes. A named period (tipoPeriodo set and not
 * DATE_OTHER) takes precedence. Its text comes from SysDicionario and its SQL from
 * DataPeriodo.getCondicaoSql. Otherwise the min and max bounds give BETWEEN, >= or <, depending on
 * which are set. The setters fire a changed event through fireSysFiltroChanged from
 * getSysFiltroRaiz(), but the four-argument constructor and clone assign fields directly and fire
 * none. Serialization writes a presence flag before each nullable member.
 */
package com.quadelor.sys.filtro;

import com.quadelor.DataPeriodo;
import com.quadelor.sys.SysDicionario;
import com.quadelor.sys.campo.SysCampoFormatado;
import com.quadelor.sys.valor.SysValor;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Date;

/**
 * <b>Descrição:</b>
 * <br>Classe que implementa um filtro de período para campos que sejam de outros SysValor.<br>
 * <br>
 */
public class SysFiltroCampoPeriodo extends SysFiltroCampo {

	private static final long serialVersionUID = 1L;

	/**
	 * A bound counts as set only when it is non-null and its getResultado is non-null.
	 */
	protected SysValor sysValorMin;
	protected SysValor sysValorMax;
	
	/**
	 * When null or DATE_OTHER, the bounds decide the filter instead of a named period.
	 */
	private DataPeriodo.TipoPeriodo tipoPeriodo;
	
	//------
	//Construtores
	
	public SysFiltroCampoPeriodo() {
	}
	
	public SysFiltroCampoPeriodo(SysCampoFormatado sysCampo) {
		// Passes nulls to the four-argument constructor, so no event is fired.
		this(sysCampo, null, null, null);
	}
	
	public SysFiltroCampoPeriodo(SysCampoFormatado sysCampo, DataPeriodo.TipoPeriodo tipoPeriodo) {
		super(sysCampo);
		// Goes through the setter, so this constructor fires a changed event while the object is
		// being built.
		setTipoPeriodo(tipoPeriodo);
	}
	
	public SysFiltroCampoPeriodo(SysCampoFormatado sysCampo, DataPeriodo.TipoPeriodo tipoPeriodo, SysValor sysValorMin, SysValor sysValorMax) {
		super(sysCampo);

		this.tipoPeriodo = tipoPeriodo;
		
		this.sysValorMin = sysValorMin;
		this.sysValorMax = sysValorMax;
	}
	
	//------
	//Gets/sets
	
	public SysValor getSysValorMin() {
		return this.sysValorMin;
	}
	
	public void setSysValorMin(Date dataInicial) {
		
		// Requires sysCampo to be set. The first call creates the bound through criaSysValor(this)
		// and the SysValor setter, which fires an event. Later calls only update the existing
		// value with the date.
		if (getSysValorMin() == null)
			setSysValorMin(this.sysCampo.criaSysValor(this));

		SysValor sysValor = getSysValorMin(); 
		sysValor.updateValor(dataInicial);
	}

	public void setSysValorMin(final SysValor sysValorMin) {

		this.sysValorMin = sysValorMin;
		
		// The event is fired on every call, even when the same value is set again.
		SysFiltro.SysFiltroEvent sysFiltroEvent = SysFiltro.SysFiltroEvent.createEventSysFiltroChanged(this);
		fireSysFiltroChanged(getSysFiltroRaiz(), sysFiltroEvent);
	}
	
	public SysValor getSysValorMax() {
		return this.sysValorMax;
	}
	
	public void setSysValorMax(Date dataFinal) {
		
		// Same lazy creation and update as setSysValorMin(Date), applied to the upper bound.
		if (getSysValorMax() == null)
			setSysValorMax(this.sysCampo.criaSysValor(this));

		SysValor sysValor = getSysValorMax(); 
		sysValor.updateValor(dataFinal);
	}

	public void setSysValorMax(final SysValor sysValorMax) {

		this.sysValorMax = sysValorMax;
		
		SysFiltro.SysFiltroEvent sysFiltroEvent = SysFiltro.SysFiltroEvent.createEventSysFiltroChanged(this);
		fireSysFiltroChanged(getSysFiltroRaiz(), sysFiltroEvent);
	}
	
	public DataPeriodo.TipoPeriodo getTipoPeriodo() {
		return this.tipoPeriodo;
	}
	
	public void setTipoPeriodo(DataPeriodo.TipoPeriodo tipoPeriodo) {

		this.tipoPeriodo = tipoPeriodo;
		
		SysFiltro.SysFiltroEvent sysFiltroEvent = SysFiltro.SysFiltroEvent.createEventSysFiltroChanged(this);
		fireSysFiltroChanged(getSysFiltroRaiz(), sysFiltroEvent);
	}
	
	//------
	//Métodos ancestrais Override
	
	@Override
	public SysFiltroCampoPeriodo clone() {

		SysValor sysValorMinClone = null;
		SysValor sysValorMaxClone = null;
		
		// Bounds are cloned when present, while the field and period type are shared. Building
		// through the four-argument constructor fires no event.
		if (this.sysValorMin != null) {
			sysValorMinClone = this.sysValorMin.clone();
		}
		if (this.sysValorMax != null) {
			sysValorMaxClone = this.sysValorMax.clone();
		}


		return new SysFiltroCampoPeriodo(this.sysCampo, this.tipoPeriodo, sysValorMinClone, sysValorMaxClone);
	}

	@Override
	public String getAlias() {

		// A named period wins even when bounds are also set.
		if ((this.tipoPeriodo != null) && (this.tipoPeriodo != DataPeriodo.TipoPeriodo.DATE_OTHER)) {
			SysDicionario sysDicionario = SysDicionario.getDicionario(DataPeriodo.getPeriodoKey(tipoPeriodo));
			return this.sysCampo.getAlias() + " = " + sysDicionario.getTermo(); 
		}
		
		// With bounds A and B this gives "alias entre A e B". With only A it gives "a partir de
		// A", with only B "antes de B", and with neither "<<INDEFINIDO>>".
		if ((this.sysValorMin != null) && (this.sysValorMin.getResultado() != null)
		&&  (this.sysValorMax != null) && (this.sysValorMax.getResultado() != null))
			return this.sysCampo.getAlias() + " entre " + this.sysValorMin.getResultado() + " e " + this.sysValorMax.getResultado(); 

		if ((this.sysValorMin != null) && (this.sysValorMin.getResultado() != null))
			return this.sysCampo.getAlias() + " a partir de " + this.sysValorMin.getResultado(); 

		if ((this.sysValorMax != null) && (this.sysValorMax.getResultado() != null))
			return this.sysCampo.getAlias() + " antes de " + this.sysValorMax.getResultado(); 
		
		return "<<INDEFINIDO>>";
	}
	
	@Override
	public String getResultado() {

		// Same precedence as getAlias, giving "A - B", ">= A", "< B", or null when nothing is set.
		if ((this.tipoPeriodo != null) && (this.tipoPeriodo != DataPeriodo.TipoPeriodo.DATE_OTHER)) {
			SysDicionario sysDicionario = SysDicionario.getDicionario(DataPeriodo.getPeriodoKey(this.tipoPeriodo));
			return sysDicionario.getTermo();
		}
		
		if ((this.sysValorMin != null) && (this.sysValorMin.getResultado() != null)
		&&  (this.sysValorMax != null) && (this.sysValorMax.getResultado() != null))
			return this.sysValorMin.getResultado() + " - " + this.sysValorMax.getResultado();
		
		if ((this.sysValorMin != null) && (this.sysValorMin.getResultado() != null))
			return ">= " + this.sysValorMin.getResultado();

		if ((this.sysValorMax != null) && (this.sysValorMax.getResultado() != null))
			return "< " + this.sysValorMax.getResultado();
		
		return null;
	}
	
	@Override
	public String getCondicao() {

		// There is no condition without a field, because its name starts every SQL branch.
		if (this.sysCampo == null)  
			return null;
		
		if ((this.tipoPeriodo != null) && (this.tipoPeriodo != DataPeriodo.TipoPeriodo.DATE_OTHER))  {
			return DataPeriodo.getCondicaoSql(this.sysCampo.getNome(), this.tipoPeriodo);
		}
		
		// Bounds are tested through getResultado, but the SQL uses getValorStringSql. SQL BETWEEN
		// includes both ends, while the max-only branch below is strictly "<".
		if ((this.sysValorMin != null) && (this.sysValorMin.getResultado() != null)
		&&  (this.sysValorMax != null) && (this.sysValorMax.getResultado() != null))
			return this.sysCampo.getNome() + " BETWEEN " + this.sysValorMin.getValorStringSql() + " AND " + this.sysValorMax.getValorStringSql();

		// No spaces are added around the operator, e.g. name n and fragment a give "n>=a".
		if ((this.sysValorMin != null) && (this.sysValorMin.getResultado() != null))
			return this.sysCampo.getNome() + ">=" + this.sysValorMin.getValorStringSql();

		if ((this.sysValorMax != null) && (this.sysValorMax.getResultado() != null))
			return this.sysCampo.getNome() + "<" + this.sysValorMax.getValorStringSql();
		
		return null;
	}	
	
	/**
	 * A leaf node: there are no child filters.
	 */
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
		// Bounds are shown only when the type is null, so a DATE_OTHER type hides them here.
		if (this.tipoPeriodo == null)
			return "SysCampoPeriodo[" + this.sysCampo + ", " + this.sysValorMin + ", " + this.sysValorMax + "]";
		return "SysCampoPeriodo[" + this.sysCampo + ", " + this.tipoPeriodo + "]";
			
	}
	
	@Override
	public void writeExternal(final ObjectOutput out) throws IOException {
		
		SysCampoFormatado.writeCampo(out, this.sysCampo);
		
		// Order is field, type, min, max, each nullable member behind a boolean flag. readExternal
		// must read in exactly this order.
		if (this.tipoPeriodo == null) {
			out.writeBoolean(false);
		} else {
			out.writeBoolean(true);
			out.writeObject(this.tipoPeriodo);
		}
		
		if (this.sysValorMin == null) {
			out.writeBoolean(false);
		} else {
			out.writeBoolean(true);
			out.writeObject(this.sysValorMin);
		}
		
		if (this.sysValorMax == null) {
			out.writeBoolean(false);
		} else {
			out.writeBoolean(true);
			out.writeObject(this.sysValorMax);
		}
	}
	
	@Override
	public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
		
		this.sysCampo = SysCampoFormatado.readCampo(in);

		// A false flag leaves the member unchanged, which is null on a freshly built instance.
		if (in.readBoolean())
			this.tipoPeriodo = (DataPeriodo.TipoPeriodo)in.readObject();
		
		if (in.readBoolean())
			this.sysValorMin = (SysValor)in.readObject();
		
		if (in.readBoolean())
			this.sysValorMax = (SysValor)in.readObject();
	}
}
