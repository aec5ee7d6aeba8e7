/*
 * Builds a leaf filter that matches one field against a list of values, as in an SQL "IN". Values
 * are held in an ArrayList that setters can replace, and the list starts empty. getCondicao turns
 * the values into SQL, getAlias into readable text, and getResultado into a comma-joined list.
 * clone copies each value. writeExternal and readExternal move the field, a count and the values
 * in one fixed order.
 */
package com.quadelor.sys.filtro;

import com.quadelor.sys.campo.SysCampoFormatado;
import com.quadelor.sys.valor.SysValor;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * <b>Descrição:</b>
 * <br>Classe que implementas um filtro de valores genericamente conhecidos como "IN" em bancos de dados, pois através deste filtro é
 * possível identificar um conjunto de entidades que possuem um determinado campo entre um conjunto de valores.
 * <br><b>Exemplo:</b>
 * <br>- Entidades que possuem Estado entre (MG, RJ, SP)
 * <br>- Entidades que possuem Ano entre (2013, 2015, 2018).
 */
public class SysFiltroCampoList extends SysFiltroCampo {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts empty so that readExternal can append to it on an instance made with the no-arg
	 * constructor. setSysValores(ArrayList) can set it to null, and getAlias, getResultado and
	 * getCondicao then return null.
	 */
	private ArrayList<SysValor> sysValores = new ArrayList<>();
	
	//------
	//Construtores
	
	public SysFiltroCampoList() {
		
	}

	public SysFiltroCampoList(SysCampoFormatado sysCampo) {
		super(sysCampo);
	}
	
	//------
	//Gets/sets
	
	public ArrayList<SysValor> getSysValores() {
		// Returns the live list, not a copy, so changes the caller makes show up in this filter.
		return sysValores;
	}

	public void setSysValores(ArrayList<SysValor> sysValores) {
		this.sysValores = sysValores;
	}
	
	public void setSysValores(SysValor[] sysValores) {
		// Wrapping Arrays.asList in a new ArrayList gives a resizable list, so later adds do not
		// fail and do not write through to the caller's array.
		this.sysValores = new ArrayList<SysValor>(Arrays.asList(sysValores));
	}

	//------
	//Métodos ancestrais Override
	
	@Override
	public SysFiltroCampoList clone() {

		// The field reference is shared with the original, while each value is cloned so that
		// editing the clone's values leaves this filter unchanged.
		SysFiltroCampoList sysFiltroCampoListClone = new SysFiltroCampoList(this.sysCampo);

		ArrayList<SysValor> sysValoresClone = new ArrayList<SysValor>(this.sysValores.size());

		for (SysValor sysValor : this.sysValores) {

			SysValor sysValorClone = sysValor.clone();

			sysValoresClone.add(sysValorClone);
		}

		sysFiltroCampoListClone.setSysValores(sysValoresClone);

		return sysFiltroCampoListClone;
	}

	@Override
	public String getAlias() {

		String parametros = "";

		if (this.sysValores == null)
			return null;

		// Joins each value's getResultado with ", " and skips empty entries, so results A, "" and
		// B give "alias em (A, B)".
		for (SysValor sysValor : this.sysValores) {

			String parametro = "";
			parametro = sysValor.getResultado();

			if (parametro.isEmpty())
				continue;
			
			// The separator is added only once some parameter is present, so skipped entries leave
			// no leading or doubled commas.
			if (!parametros.isEmpty())
				parametros += ", ";
			
			parametros += parametro;
		}

		return this.sysCampo.getAlias() + " em (" + parametros + ")"; 
	}
	
	@Override
	public String getResultado() {

		if (this.sysValores == null)
			return null;
		
		String parametros = "";

		// Same joining as getAlias, but uses getValorString and returns only the list, without the
		// field alias.
		for (SysValor sysValor : this.sysValores) {

			String parametro = "";
			parametro = sysValor.getValorString();

			if (parametro.isEmpty())
				continue;
			
			if (!parametros.isEmpty())
				parametros += ", ";
			
			parametros += parametro;
		}
		
		return parametros;
	}
	
	@Override
	public String getCondicao() {
	
		if ((this.sysCampo == null) || (this.sysValores == null) || (sysValores.isEmpty()))  
			return null;

		String condicoes = "";
		int cnt = 0;
		
		for (SysValor sysValor : this.sysValores) {

			// Null values and values with a null or empty SQL fragment are skipped, and cnt counts
			// only the fragments kept.
			if (sysValor == null) {
				continue;
			}
			
			String condicao = sysValor.getValorStringSql();
			
			if ((condicao == null) || (condicao.isEmpty())) {
				continue;
			}
			
			if (cnt > 0) {
				condicoes += ", ";
			}
			
			condicoes += condicao;
			
			cnt++;
		}

		// If every value was skipped, there is no condition. One fragment x gives "nome = x", and
		// two fragments x and y give "nome IN(x, y)".
		if (cnt == 0) {
			return null;
		} else if (cnt == 1) {
			return this.sysCampo.getNome() + " = "  + condicoes;
		} else {
			return this.sysCampo.getNome() + " IN(" + condicoes + ")";
		}
	}
	
	/**
	 * A leaf node: it has no child filters, so the index is -1, the count is 0 and the item is
	 * null.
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
		return "SysFiltroCampoList[" + this.sysCampo + ", {" + getAlias() + "}]";
	}
	
	@Override
	public void writeExternal(final ObjectOutput out) throws IOException {
		
		SysCampoFormatado.writeCampo(out, this.sysCampo);
		
		// The count is written before the values so readExternal knows how many objects to read
		// back.
		out.writeInt(this.sysValores.size());
		
		for (SysValor sysValor : this.sysValores) {
			out.writeObject(sysValor);
		}
	}
	
	@Override
	public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {

		this.sysCampo = SysCampoFormatado.readCampo(in);
		
		int nValors = in.readInt();
		
		for (int nValor=0; nValor<nValors; nValor++) {

			SysValor sysValor = (SysValor)in.readObject();
			
			// Appends rather than replaces, so a fresh instance ends up holding exactly the values
			// that were read.
			this.sysValores.add(sysValor) ;
		}
	}
}
