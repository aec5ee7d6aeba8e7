/*
 * Builds an SQL condition that keeps the rows of one table whose elements belong to chosen
 * conjuntos, matching either any of them (OU) or all of them (E). Each conjunto is a child
 * SysFiltroConjunto, held both in an id-keyed map and in the superclass child list. getCondicao
 * reads the map's keys and the mode flag to write one subquery against the Ch<NomeSingular>s link
 * table. writeExternal and readExternal carry the table id, the mode and the children, in that
 * order.
 */
package com.quadelor.sys.filtro;

import com.quadelor.Conversion;
import com.quadelor.sys.tabela.SysTabelaFormatada;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;

/**
 * SysFiltro para uma SysTabela e seus SysFiltroConjunto
 * 
 * 
 * condicao para OU:
 * 
 * [NomeSingular]_ID IN (
 * SELECT [NomeSingular]ID FROM Ch[NomeSingular]s WHERE
 * ChaveID IN([sysFiltroConjuntoId,...]))
 * 
 * ou para E:
 * 
 * (SELECT COUNT(*) FROM Ch[NomeSingular]s WHERE
 * [NomeSingular]ID=[NomeSingular]_ID AND ChaveID IN([sysFiltroConjuntoId,...]))=[numConjuntos]
 * 
 */
public class SysFiltroTabelaConjuntos extends SysFiltro {
	private static final long serialVersionUID = 1L;
	/**
	 * Set to false for OU (an element in any conjunto) or true for E (an element in every
	 * conjunto). getCondicao and getAlias branch on it, and each change made through the setter
	 * fires an updated event.
	 */
	protected boolean tipoFiltragemE = false; // OU - false / E - true
	/**
	 * Index keyed by conjunto id, kept alongside the superclass child list sysFiltros. The map
	 * rejects duplicate ids and feeds getCondicao, while the list gives the ordered children used
	 * by the tree accessors and serialization.
	 */
	protected final HashMap<Integer, SysFiltroConjunto> sysFiltroConjuntosByConjuntoId = new HashMap<Integer, SysFiltroConjunto>();
	
	public SysFiltroTabelaConjuntos(){
	}

	public SysFiltroTabelaConjuntos(SysTabelaFormatada sysTabela) {
		// The changed event is fired from the root before the table and mode are set.
		// setTipoFiltragemE then fires a second, updated, event.
		SysFiltroEvent sysFiltroEvent = SysFiltro.SysFiltroEvent.createEventSysFiltroChanged(this);
		fireSysFiltroChanged(this.getSysFiltroRaiz(), sysFiltroEvent);
		setSysTabela(sysTabela);
		setTipoFiltragemE(false);
	}

	public SysFiltroTabelaConjuntos(SysTabelaFormatada sysTabela, boolean tipoFiltragemE) {
		SysFiltroEvent sysFiltroEvent = SysFiltro.SysFiltroEvent.createEventSysFiltroChanged(this);
		fireSysFiltroChanged(this.getSysFiltroRaiz(), sysFiltroEvent);
		setSysTabela(sysTabela);
		setTipoFiltragemE(tipoFiltragemE);
	}

	public void setSysTabela(SysTabelaFormatada sysTabela) {
		this.setSysTabelaBase(sysTabela);
	}

	public void setTipoFiltragemE(boolean tipoFiltragemE) {
		this.tipoFiltragemE = tipoFiltragemE;
		SysFiltroEvent sysFiltroEvent = SysFiltro.SysFiltroEvent.createEventSysFiltroUpdated(this);
		fireSysFiltroChanged(this.getSysFiltroRaiz(), sysFiltroEvent);
	}

	public boolean isTipoFiltragemE() {
		return tipoFiltragemE;
	}

	public void addSysFiltroConjunto(int conjuntoId, String conjuntoNome) {
		SysFiltroConjunto sysFiltroConjunto = sysFiltroConjuntosByConjuntoId.get(conjuntoId);
		// Returns early when the id is already present, so a duplicate's name is ignored and no
		// new SysFiltroConjunto is built.
		if (sysFiltroConjunto != null) {
			return;
		}
		sysFiltroConjunto = new SysFiltroConjunto(conjuntoId, conjuntoNome);
		addSysFiltroConjunto(sysFiltroConjunto);
	}

	public void addSysFiltroConjunto(SysFiltroConjunto sysFiltroConjunto) {
		int conjuntoId = sysFiltroConjunto.getConjuntoId();
		// Checked here as well because clone and readExternal add existing objects directly. A
		// repeated id leaves both the map and the child list unchanged.
		if (sysFiltroConjuntosByConjuntoId.containsKey(conjuntoId)) {
			return;
		}
		sysFiltroConjuntosByConjuntoId.put(sysFiltroConjunto.getConjuntoId(), sysFiltroConjunto);
		super.addSysFiltro(sysFiltroConjunto);
	}

	public void removeConjuntoId(int conjuntoId) {
		SysFiltroConjunto sysFiltroConjunto = sysFiltroConjuntosByConjuntoId.get(conjuntoId);
		this.removeSysFiltroConjunto(sysFiltroConjunto);
	}
	public void removeSysFiltroConjunto(SysFiltroConjunto sysFiltroConjunto) {
		if(sysFiltroConjunto == null){
			return;
		}
		int conjuntoId = sysFiltroConjunto.getConjuntoId();
		// An unknown id passed to removeConjuntoId gives null and stops at the guard above.
		// Otherwise the child leaves the superclass list and the map together, keeping both in
		// step.
		super.removeSysFiltro(sysFiltroConjunto);
		sysFiltroConjuntosByConjuntoId.remove(conjuntoId);
	}

	public HashMap<Integer, SysFiltroConjunto> getSysFiltroConjuntosByConjuntoId() {
		return this.sysFiltroConjuntosByConjuntoId;
	}

	@Override
	public SysFiltro clone() {
		// The copy gets the same table and mode, then receives the same SysFiltroConjunto
		// instances in map iteration order rather than child list order.
		SysFiltroTabelaConjuntos sysFiltroTabelaConjuntosClone = new SysFiltroTabelaConjuntos(this.getSysTabelaBase(), this.isTipoFiltragemE());

		for (SysFiltroConjunto sysFiltroConjunto : sysFiltroConjuntosByConjuntoId.values()) {
			sysFiltroTabelaConjuntosClone.addSysFiltroConjunto(sysFiltroConjunto);
		}

		return sysFiltroTabelaConjuntosClone;
	}

	@Override
	public SysFiltro getSysFiltroItem(int i) {
		return sysFiltros.get(i);
	}

	@Override
	public int getSysFiltroCount() {
		return sysFiltros.size();
	}

	@Override
	public boolean isLeaf() {
		return false;
	}

	@Override
	public int getIndexOfChild(SysFiltro sysFiltroChild) {
		return sysFiltros.indexOf(sysFiltroChild);
	}

	@Override
	public String getCondicao() {
		// With no conjuntos or no table, null is returned instead of a condition.
		if (sysFiltroConjuntosByConjuntoId == null || sysFiltroConjuntosByConjuntoId.isEmpty()) {
			return null;
		}

		SysTabelaFormatada sysTabela = this.getSysTabelaBase();
		if(sysTabela == null){
			return null;
		}
		String nomeConjunto = sysTabela.getNomeSingular();

		// All keys go into a single IN list. numConjuntos is the total the E form compares its
		// count against.
		String conjuntoIdsStr = Conversion.toLista(sysFiltroConjuntosByConjuntoId.keySet().toArray(new Integer[0]));
		int numConjuntos = sysFiltroConjuntosByConjuntoId.size();
		String condicao = "";
		if(tipoFiltragemE){
			// For E, the number of link rows for this element whose ChaveID is listed must equal
			// the number of conjuntos. With conjuntos 3 and 7, numConjuntos is 2, so an element
			// linked only to 3 counts 1 and is left out.
			condicao = "(SELECT COUNT(*) FROM Ch"+nomeConjunto+"s WHERE "+nomeConjunto+"ID="+nomeConjunto+"_ID AND ChaveID IN("+conjuntoIdsStr+"))="+numConjuntos;
		}else{
			// For OU, the element id only has to appear among link rows matching any listed
			// ChaveID.
			condicao = nomeConjunto+"_ID IN (SELECT "+nomeConjunto+"ID FROM Ch"+nomeConjunto+"s WHERE ChaveID IN("+conjuntoIdsStr+"))";
		}
		return condicao;
	}
	
	@Override
	public String getAlias() {
		// Placeholder label used while no table is set.
		String alias = "<TABELA INDEFINIDA>";
		if(this.getSysTabelaBase() != null){
			alias = this.getSysTabelaBase().getAlias();
		}
		if(tipoFiltragemE){
			return "Elementos de "+alias+" em TODOS conjuntos";
		}else{
			return "Elementos de "+alias+" em UM DOS conjuntos";
		}
	}

	@Override
	public String toString() {
		String parametros = "";
		// Children whose toString is empty are skipped, and ", " goes only between non-empty
		// entries.
		for (SysFiltro sysFiltro : sysFiltros) {
			String parametro = "";
			parametro = sysFiltro.toString();
			if(parametro.isEmpty()){
				continue;
			}
			if (!parametros.isEmpty()) {
				parametros += ", ";
			}
			parametros += parametro;
		}

		return "SysFiltroTabelaConjuntos:[" + this.getSysTabelaBase() + ", SysFiltros[" + parametros + "]]";
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// Stream layout is table id, mode flag, child count, then each child object except
		// SysFiltroCampoNil instances. readExternal reads the values in this same order.
		out.writeInt(this.getSysTabelaBase().getSysTabelaId());
		out.writeBoolean(this.isTipoFiltragemE());
		out.writeInt(sysFiltros.size());
		for (SysFiltro sysFiltro : sysFiltros) {
			if (sysFiltro instanceof SysFiltroCampoNil) {
				continue;
			}
			out.writeObject(sysFiltro);
		}
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		int sysTabelaId = in.readInt();
		// An id of 0 leaves the table unset.
		if(sysTabelaId != 0){
			this.setSysTabela(SysTabelaFormatada.getSysTabelaFormatada(sysTabelaId));
		}
		boolean tipoFiltragemE = in.readBoolean();
		this.setTipoFiltragemE(tipoFiltragemE);
		int nFiltros = in.readInt();
		for (int nFiltro = 0; nFiltro < nFiltros; nFiltro++) {
			// Each object is cast to SysFiltroConjunto and added through addSysFiltroConjunto, so
			// duplicate ids in the stream are dropped.
			SysFiltroConjunto sysFiltroConjunto = (SysFiltroConjunto) in.readObject();
			this.addSysFiltroConjunto(sysFiltroConjunto);
		}
	}

}
