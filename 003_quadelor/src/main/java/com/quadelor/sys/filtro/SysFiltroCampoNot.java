/*
 * Wraps another field filter and negates it. getCondicao puts "NOT " in front of the wrapped
 * filter's condition, and the alias and result gain an "invertido" marker. Child lookup, count and
 * leaf checks are passed straight to the wrapped filter. clone clones the wrapped filter.
 * Serialization writes the field, a presence flag and then the wrapped filter.
 */
package com.quadelor.sys.filtro;

import com.quadelor.sys.campo.SysCampoFormatado;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * <b>Descrição:</b>
 * <br>Classe que implementas um filtro invertido (que não atende o(s) filtros invertidos).<br>
 * <br>
 */
public class SysFiltroCampoNot extends SysFiltroCampo {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null after the no-arg constructor, or after a read whose flag was false. getCondicao
	 * allows null here, but the other delegating methods need it set.
	 */
	protected SysFiltroCampo sysFiltroInvertido;

	//------
	//Construtores
	
	public SysFiltroCampoNot() {
	}

	public SysFiltroCampoNot(SysFiltroCampo sysFiltroInvertido) {
		// The wrapped filter must be non-null, because its field is read and stored as this
		// filter's field.
		super(sysFiltroInvertido.getSysCampo());
		this.sysFiltroInvertido = sysFiltroInvertido;
	}

	//------
	//Gets/sets
	
	public SysFiltroCampo getSysFiltroInvertido() {
		return this.sysFiltroInvertido;
	}
	
	//------
	//Métodos ancestrais Override
	
	@Override
	public SysFiltroCampoNot clone() {
		return new SysFiltroCampoNot((SysFiltroCampo)this.sysFiltroInvertido.clone());
	}
	
	@Override
	public String getAlias() {
		return "(" + this.sysFiltroInvertido.getAlias() + ") invertido";
	}
	
	@Override
	public String getResultado() {
		return this.sysFiltroInvertido.getResultado() + " (invertido)";
	}
	
	@Override
	public String getCondicao() {

		if (this.sysFiltroInvertido == null) {
			return null;
		}

		// If the inner condition is "n IN(a, b)", the result is "NOT n IN(a, b)". A null inner
		// condition stays null, so no "NOT null" is ever produced.
		String condicao = this.sysFiltroInvertido.getCondicao();
		
		if (condicao == null) {
			return null;
		}
		
		return "NOT " + condicao;
	}
	
	@Override
	public int getIndexOfChild(final SysFiltro sysFiltroChild) {
		return this.sysFiltroInvertido.getIndexOfChild(sysFiltroChild);
	}

	@Override
	public int getSysFiltroCount() {
		return this.sysFiltroInvertido.getSysFiltroCount();
	}
	
	@Override
	public SysFiltro getSysFiltroItem(final int i) {
		return this.sysFiltroInvertido.getSysFiltroItem(i);
	}

	@Override
	public boolean isLeaf() {
		return this.sysFiltroInvertido.isLeaf();
	}
	
	@Override
	public String toString() {
		return "SysFiltroNot[" + this.sysFiltroInvertido + "]";
	}
	
	@Override
	public void writeExternal(final ObjectOutput out) throws IOException {
		
		SysCampoFormatado.writeCampo(out, this.sysCampo);
		
		// The boolean flag lets readExternal tell whether a wrapped filter follows, so a null one
		// can be restored.
		if (this.sysFiltroInvertido == null) {
			out.writeBoolean(false);
		} else {
			out.writeBoolean(true);
			out.writeObject(this.sysFiltroInvertido);
		}
	}
	
	@Override
	public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {

		this.sysCampo = SysCampoFormatado.readCampo(in);
		
		if (in.readBoolean())
			this.sysFiltroInvertido = (SysFiltroCampo)in.readObject();
	}
}
