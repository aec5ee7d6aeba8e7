/*
 * Builds an SQL condition that keeps only chosen rows of one table, by testing its primary key
 * against a list of registro ids. Each chosen row is a child SysFiltroRegistro, held both in an
 * id-keyed map and in the superclass child list. getCondicao reads the map's keys. The tree
 * accessors, toString and serialization walk the list. writeExternal and readExternal carry the
 * table id, then a count and the child objects.
 */
package com.quadelor.sys.filtro;

import com.quadelor.Conversion;
import com.quadelor.sys.tabela.SysTabelaFormatada;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;

/**
 * SysFiltro para uma SysTabela e seus SysFiltroRegistro
 * 
 * 
 * condicao = 
 * [NomePriKey] IN([sysFiltroRegistroId,...])
 * 
 *
 */
public class SysFiltroTabelaRegistros extends SysFiltro{
	private static final long serialVersionUID = 1L;
	/**
	 * Keys are plain Objects, so duplicate detection depends on each id's equals and hashCode. The
	 * map is kept in step with sysFiltros by the add and remove methods.
	 */
	protected final HashMap<Object, SysFiltroRegistro> sysFiltroRegistroByRegistroId = new HashMap<Object, SysFiltroRegistro>();

	public SysFiltroTabelaRegistros(){
	}
	
	public SysFiltroTabelaRegistros(SysTabelaFormatada sysTabela) {
		// The changed event is fired from the root before the table is set.
		SysFiltroEvent sysFiltroEvent = SysFiltro.SysFiltroEvent.createEventSysFiltroChanged(this);
		fireSysFiltroChanged(this.getSysFiltroRaiz(), sysFiltroEvent);
		setSysTabela(sysTabela);
	}

	public void setSysTabela(SysTabelaFormatada sysTabela) {
		this.setSysTabelaBase(sysTabela);
	}

	public void addSysFiltroRegistro(Object registroId, String registroNome) {
		SysFiltroRegistro sysFiltroRegistro = sysFiltroRegistroByRegistroId.get(registroId);
		// Returns early for an id already present, ignoring the new name.
		if (sysFiltroRegistro != null) {
			return;
		}
		sysFiltroRegistro = new SysFiltroRegistro(registroId, registroNome);
		addSysFiltroRegistro(sysFiltroRegistro);
	}

	public void addSysFiltroRegistro(SysFiltroRegistro sysFiltroRegistro) {
		Object registroId = sysFiltroRegistro.getRegistroId();
		// Repeated here because clone and readExternal add existing objects directly. A duplicate
		// id changes neither the map nor the list.
		if (sysFiltroRegistroByRegistroId.containsKey(registroId)) {
			return;
		}
		sysFiltroRegistroByRegistroId.put(sysFiltroRegistro.getRegistroId(), sysFiltroRegistro);
		super.addSysFiltro(sysFiltroRegistro);
	}

	public void removeRegistroId(Object registroId) {
		SysFiltroRegistro sysFiltroRegistro = sysFiltroRegistroByRegistroId.get(registroId);
		this.removeSysFiltroRegistro(sysFiltroRegistro);
	}
	public void removeSysFiltroRegistro(SysFiltroRegistro sysFiltroRegistro) {
		if(sysFiltroRegistro == null){
			return;
		}
		Object registroId = sysFiltroRegistro.getRegistroId();
		// The child leaves both the superclass list and the map, so getCondicao and the tree stay
		// consistent.
		super.removeSysFiltro(sysFiltroRegistro);
		sysFiltroRegistroByRegistroId.remove(registroId);
	}
	
	public HashMap<Object, SysFiltroRegistro> getSysFiltroRegistrosByRegistroId() {
		return this.sysFiltroRegistroByRegistroId;
	}

	@Override
	public SysFiltro clone() {
		// The copy gets the same table and the same SysFiltroRegistro instances, in map iteration
		// order.
		SysFiltroTabelaRegistros sysFiltroTabelaRegistrosClone = new SysFiltroTabelaRegistros(this.getSysTabelaBase());

		for (SysFiltroRegistro sysFiltroRegistro : sysFiltroRegistroByRegistroId.values()) {
			sysFiltroTabelaRegistrosClone.addSysFiltroRegistro(sysFiltroRegistro);
		}

		return sysFiltroTabelaRegistrosClone;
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
		// With no registros or no table, null is returned instead of a condition.
		if (sysFiltroRegistroByRegistroId == null || sysFiltroRegistroByRegistroId.isEmpty()) {
			return null;
		}

		SysTabelaFormatada sysTabela = this.getSysTabelaBase();
		if(sysTabela == null){
			return null;
		}		

		// The ids are rendered by Conversion.toListaSql and compared against the table's primary
		// key column.
		String registroIdsStr = Conversion.toListaSql(sysFiltroRegistroByRegistroId.keySet());
		String condicao = "";
		
		condicao = sysTabela.getNomePriKey()+" IN("+registroIdsStr+")";
		
		return condicao;
	}
	
	@Override
	public String getAlias() {
		// Placeholder label used while no table is set.
		String alias = "<TABELA INDEFINIDA>";
		if(this.getSysTabelaBase() != null){
			alias = this.getSysTabelaBase().getAlias();
		}
		return "Registros de "+alias+":";
	}

	@Override
	public String toString() {
		String parametros = "";
		// Empty child strings are skipped, and ", " goes only between non-empty entries.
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

		return "SysFiltroTabelaRegistros:[" + this.getSysTabelaBase() + ", SysFiltros[" + parametros + "]]";
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(this.getSysTabelaBase().getSysTabelaId());
		// Non-nil children are counted first, so the count written matches the objects that follow
		// and readExternal performs exactly that many reads.
		int nFiltros = 0;
		for (SysFiltro sysFiltro : sysFiltros) {
			if (!(sysFiltro instanceof SysFiltroCampoNil)) {
				nFiltros++;
			}
		}
		out.writeInt(nFiltros);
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
		int nFiltros = in.readInt();
		for (int nFiltro = 0; nFiltro < nFiltros; nFiltro++) {
			// Each object is cast to SysFiltroRegistro and added through addSysFiltroRegistro,
			// which drops duplicate ids.
			SysFiltroRegistro sysFiltroRegistro = (SysFiltroRegistro) in.readObject();
			this.addSysFiltroRegistro(sysFiltroRegistro);
		}
	}


}
