/*
 * Base for filter nodes that hold child filters in sysFiltros and show them as a tree branch,
 * never a leaf. Serialization writes the child count followed by each child, and reading restores
 * them in that same order.
 */
package com.quadelor.sys.filtro;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public abstract class SysFiltroBoolean extends SysFiltro {
	
	private static final long serialVersionUID = 1L;

	@Override
	public int getIndexOfChild(SysFiltro sysFiltroChild) {
	    // Returns -1 for a child that is absent, matching by equals as List.indexOf does.
	    return sysFiltros.indexOf(sysFiltroChild);
	}

	@Override
	public int getSysFiltroCount() {
		return sysFiltros.size();
	}
	
	@Override
	public SysFiltro getSysFiltroItem(int i) {
		return sysFiltros.get(i);
	}

	@Override
	public boolean isLeaf() {
		return false;
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(sysFiltros.size());
		for (SysFiltro sysFiltro: sysFiltros) {
			out.writeObject(sysFiltro);
		}
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		int nFiltros = in.readInt();
		for (int nFiltro = 0; nFiltro < nFiltros; nFiltro++) {
			SysFiltro sysFiltro = (SysFiltro) in.readObject();
			// Children are appended to those already present, not put in their place.
			sysFiltros.add(sysFiltro);
		}
	}
	
}
