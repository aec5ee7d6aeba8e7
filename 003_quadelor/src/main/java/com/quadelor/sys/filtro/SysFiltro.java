/*
 * Abstract node of a filter tree, where each node holds a parent link, an ordered list of children
 * and a formatted base table that it must share with its parent. Structural edits (add, replace,
 * clear, remove) keep the parent links in step and publish insert and remove events through one
 * static listener list. In this class every such event is fired with the tree root as the match
 * target. fireSysFiltroChanged picks listeners whose key is null, is that exact object, or is a
 * Class the object is an instance of. The convertTo family reshapes the tree around a node into
 * another filter kind, often wrapping the node in a new And, and returns the node the caller
 * should work on next.
 */
package com.quadelor.sys.filtro;

import com.quadelor.ISelectable;
import com.quadelor.sys.campo.SysCampo;
import com.quadelor.sys.tabela.SysTabela;
import com.quadelor.sys.tabela.SysTabelaFormatada;
import com.quadelor.sys.valor.SysValor;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Iterator;

public abstract class SysFiltro implements Cloneable, Externalizable, ISelectable {
	private static final long serialVersionUID = 1L;

	public static enum SysFiltroEventType {
		SYSFILTROTABELA_INVALIDATED, 
		SYSFILTROTABELA_REVALIDATED, 
		SYSFILTRO_REQUEST_SELECTION, 
		SYSFILTRO_UPDATED,
		SYSFILTRO_INSERTED,
		SYSFILTRO_REMOVED,
		SYSFILTRO_CHANGED
	}
	
	/**
	 * Shared by every SysFiltro in the process and not tied to one tree, so an item keyed to null
	 * hears events from all trees.
	 */
	protected static final ArrayList<SysFiltroListenerItem> sysFiltroListenerItems = new ArrayList<>();

	/**
	 * Kept equal by reference to the parent's table: setSysFiltroPai copies it in one direction or
	 * the other, and throws when both are set and differ.
	 */
	protected SysTabelaFormatada sysTabelaBase;  
	protected SysFiltro sysFiltroPai;
    /**
     * Final, so never null. getSysFiltros hands out this live list, and edits made through it skip
     * the parent links and events kept by addSysFiltro and removeSysFiltro.
     */
    protected final ArrayList<SysFiltro> sysFiltros = new ArrayList<>();

	protected void setSysTabelaBase(SysTabelaFormatada sysTabelaBase) {
		this.sysTabelaBase = sysTabelaBase;
	}
	
	public SysTabelaFormatada getSysTabelaBase() {
		return sysTabelaBase;
	}
	
    public ArrayList<SysFiltro> getSysFiltros() {
    	return sysFiltros;
    }
	
	/**
	 * Walks only the direct children. A child whose getSysFiltroCount is above zero adds its own
	 * translation, and any other child adds its alias followed by "; ". This node's own alias is
	 * never added. Example: a first child with alias A and no children, then a second child whose
	 * children have aliases B and C, gives "A; B; C; ".
	 */
	public String getTraducaoFiltro() {
		StringBuilder sbFiltro = new StringBuilder();
    	for (SysFiltro sFiltro : sysFiltros) {
			if (sFiltro.getSysFiltroCount() > 0) {
				sbFiltro.append(sFiltro.getTraducaoFiltro());
			} else {
				sbFiltro.append(sFiltro.getAlias() + "; ");
			}
    	}
    	return sbFiltro.toString();
	}

    /**
     * Reconciles base tables before linking. If the parent has none and this has one, the parent
     * adopts it. If the parent has one and this has none, this adopts it. If both are set and
     * differ by reference, it throws and the link stays unchanged. The adopted table is not pushed
     * further up to the grandparent.
     */
    protected void setSysFiltroPai(SysFiltro sysFiltroPai) {
    	SysTabela sysTabelaBaseSysFiltroPai = null;
    	if (sysFiltroPai != null) sysTabelaBaseSysFiltroPai = sysFiltroPai.getSysTabelaBase();
    	
    	if (sysTabelaBaseSysFiltroPai == null &&  getSysTabelaBase() != null) {
    		sysFiltroPai.setSysTabelaBase(getSysTabelaBase());
    	} else if (sysTabelaBaseSysFiltroPai != null &&  getSysTabelaBase() == null) {
    		setSysTabelaBase(sysFiltroPai.getSysTabelaBase());
    	} else if (sysTabelaBaseSysFiltroPai !=  getSysTabelaBase()) {
    		throw new RuntimeException("SysFiltroPai: " + sysFiltroPai + " não possui a mesma tabela base deste filtro: " + sysTabelaBaseSysFiltroPai + " != " + getSysTabelaBase());
    	}
    	this.sysFiltroPai = sysFiltroPai;
    }
	
    public SysFiltro getSysFiltroPai() {
    	return sysFiltroPai;
    }
    
    // Procura o filtro raiz 
    public SysFiltro getSysFiltroRaiz() {
    	// Recurses up the parent chain, so it assumes the links form a chain without cycles.
    	if (sysFiltroPai == null) return this;
    	return sysFiltroPai.getSysFiltroRaiz();
    }
    
    /**
     * Returns only the first child, or null when there are none.
     */
    public SysFiltro getSysFiltroFilho() {
    	if (sysFiltros == null || sysFiltros.isEmpty()) return null;
    	return sysFiltros.get(0);
    }
    
    /**
     * Makes the given filter the only child. Every other child is removed with a remove event,
     * then the filter is appended if it is not already present. Passing null removes all children
     * and adds nothing.
     */
    public void defineSysFiltroFilho(SysFiltro sysFiltro) {
    	// Posso ter mais de um filhos (Ele limpa os outros)
		clearSysFiltroFilho(sysFiltro);
		if (sysFiltros.contains(sysFiltro)) return;
		addSysFiltro(sysFiltro);
    }
    
    /**
     * The slot is read before removal so the replacement lands in the same place. Example: [A, B,
     * C] with B replaced by X gives index 1, then [A, C], then [A, X, C]. If the old filter is not
     * a child, indexOf gives -1 and the new one is appended. If the new one is already a child,
     * the old one is only removed.
     */
    public void trocaSysFiltro(SysFiltro sysFiltroOld, SysFiltro sysFiltroNew) {
		int index = sysFiltros.indexOf(sysFiltroOld);
    	removeSysFiltro(sysFiltroOld);
    	addSysFiltro(sysFiltroNew, index);
    }
    
    public void addSysFiltro(SysFiltro sysFiltro) {
    	// Integer.MAX_VALUE is never a valid slot, so the index check below falls through to
    	// append.
    	addSysFiltro(sysFiltro, Integer.MAX_VALUE);
    }
    
    /**
     * Null and duplicates return quietly with no event. The parent is set before the list changes,
     * so a base-table mismatch throws and leaves the list untouched. An index outside 0..size-1
     * appends. The child is not taken out of a former parent's list, so callers remove it first,
     * as the converters do through trocaSysFiltro.
     */
    public void addSysFiltro(SysFiltro sysFiltro, int index) {
    	if (sysFiltro == null) return;
    	if (sysFiltros.contains(sysFiltro)) return;
		sysFiltro.setSysFiltroPai(this);
		if (index >= 0 && index < sysFiltros.size()) {
			sysFiltros.add(index, sysFiltro);
		} else {
	    	sysFiltros.add(sysFiltro);
		}
    	// Notifica que o filho foi inserido 
		int[] childIndices = new int[] {getIndexOfChild(sysFiltro)};  
		Object[] children = new Object[] {sysFiltro};
    	SysFiltroEvent sysFiltroEvent = SysFiltroEvent.createEventSysFiltroInserted(this, this, childIndices, children);
    	// Fired with the root as the target, so listeners keyed to the root hear edits made at any
    	// depth.
    	fireSysFiltroChanged(getSysFiltroRaiz(), sysFiltroEvent);
    }

    /**
     * Keeps only the child that is the same instance as the argument; contains and remove
     * elsewhere use equals instead. iterator.remove lets the loop drop children while it walks the
     * list.
     */
    public void clearSysFiltroFilho(SysFiltro sysFiltro) {
        Iterator<SysFiltro> iterator = sysFiltros.iterator(); 
        while (iterator.hasNext()) {
			SysFiltro sysFiltroI = iterator.next();
			if (sysFiltroI == sysFiltro) continue;
			
			// The index must be taken before removal, while getIndexOfChild can still find the
			// child.
			int[] childIndices = new int[] {getIndexOfChild(sysFiltroI)};  
			Object[] children = new Object[] {sysFiltroI};
			// Remove
    		iterator.remove();
    		// Written straight to the field, skipping the table reconciliation in setSysFiltroPai.
    		sysFiltroI.sysFiltroPai = null;
    		
    		// Notifica que o filho foi removido 
    		SysFiltroEvent sysFiltroEvent = SysFiltroEvent.createEventSysFiltroRemoved(this, sysFiltroI, childIndices, children);
    		fireSysFiltroChanged(getSysFiltroRaiz(), sysFiltroEvent);
        }
    }
    
    /**
     * A null filter or one that is not a child is ignored with no event. The index is captured
     * before the list changes for the same reason as in clearSysFiltroFilho.
     */
    public void removeSysFiltro(SysFiltro sysFiltro) {
    	if (sysFiltro == null) return;
    	if (!sysFiltros.contains(sysFiltro)) return;

		int[] childIndices = new int[] {getIndexOfChild(sysFiltro)};  
		Object[] children = new Object[] {sysFiltro};
    	
    	sysFiltros.remove(sysFiltro);
    	// The link is cleared only if it still points here, so it is not cut when the child has
    	// already been given to another parent.
    	if (sysFiltro.getSysFiltroPai() == this) {
    		sysFiltro.sysFiltroPai = null;
    	}
    	
    	// Notifica que o filho foi removido 
    	SysFiltroEvent sysFiltroEvent = SysFiltroEvent.createEventSysFiltroRemoved(this, sysFiltro, childIndices, children);
    	fireSysFiltroChanged(getSysFiltroRaiz(), sysFiltroEvent);
    }
    
    /**
     * Climbs parent links and inserts each one at the front, so the array runs from the root to
     * this node. Example: root R, child A, grandchild C gives [R, A, C] when called on C. A root
     * alone gives [root]. The local list shadows the children field.
     */
    public SysFiltro[] getPath() {
    	ArrayList<SysFiltro> sysFiltros = new ArrayList<>();
    	SysFiltro sysFiltro = this;
    	do {
    		sysFiltros.add(0, sysFiltro);
    		sysFiltro = sysFiltro.getSysFiltroPai();
    	} while (sysFiltro != null);
    	return sysFiltros.toArray(new SysFiltro[0]);
    }

    /**
     * Carries this filter as both source and subject, and is routed by the root like the tree
     * edits.
     */
    public void requestSelection() {
		SysFiltroEvent sysFiltroEvent = new SysFiltroEvent(this, SysFiltroEventType.SYSFILTRO_REQUEST_SELECTION);
		sysFiltroEvent.sysFiltro = this;
		fireSysFiltroChanged(getSysFiltroRaiz(), sysFiltroEvent);
    }

	public abstract SysFiltro clone();
	
	public abstract SysFiltro getSysFiltroItem(int index);
	public abstract int getSysFiltroCount();
	public abstract boolean isLeaf();
	public abstract int getIndexOfChild(SysFiltro sysFiltro);

	/**
	 * Converters read a null result as a node with no condition set yet and replace that node
	 * instead of combining with it.
	 */
	public abstract String getCondicao();
	public abstract String getAlias();
	
	@Override
	public abstract String toString();
	
	/**
	 * Climbs from the given filter, itself included, to the nearest SysFiltroTabela and returns
	 * its table. If the root is reached without finding one, the fallback argument is returned.
	 * The starting filter must be non-null.
	 */
	public static SysTabelaFormatada findSysTabela(SysFiltro sysFiltro, SysTabelaFormatada sysTabela) {
		SysFiltroTabela sysFiltroTabela;
		
		if (!(sysFiltro instanceof SysFiltroTabela)) {
			SysFiltro sysFiltroPai = sysFiltro.getSysFiltroPai();
			
			if (sysFiltroPai == null) {
				return sysTabela;
			}
			return SysFiltro.findSysTabela(sysFiltroPai, sysTabela);
		} 
		sysFiltroTabela = (SysFiltroTabela) sysFiltro;
		return sysFiltroTabela.getSysTabela();
	}
	
	@Override
	public abstract void writeExternal(ObjectOutput oo) throws IOException;

	@Override
	public abstract void readExternal(ObjectInput oi) throws IOException, ClassNotFoundException;

	
	/**
	 * Candidates are first copied to a temporary list, so a listener that adds or removes
	 * listeners while handling the event does not change the shared list during the loop.
	 * Listeners are then called in registration order.
	 */
	public static void fireSysFiltroChanged(Object objeto, SysFiltroEvent sysFiltroEvent) {
		ArrayList<SysFiltroListenerItem> tmpSysFiltroListenerItems = new ArrayList<>();

		for (SysFiltroListenerItem sysFiltroListenerItem: sysFiltroListenerItems) {
			Class<?> objetoClass = null;
			if (sysFiltroListenerItem.objeto instanceof Class<?>) objetoClass = (Class<?>) sysFiltroListenerItem.objeto;  
			// An item is skipped only when its key is non-null, is not a Class matching the
			// object, and is not the object itself. Example: a key of SysFiltro.class hears events
			// for any filter root, and a key of root R hears only events fired with R.
			if (sysFiltroListenerItem.objeto != null && (objetoClass == null || !objetoClass.isInstance(objeto))) {
				if (sysFiltroListenerItem.objeto != objeto) {
					continue;
				}
			}
			
			tmpSysFiltroListenerItems.add(sysFiltroListenerItem);
		}
		for (SysFiltroListenerItem sysFiltroListenerItem: tmpSysFiltroListenerItems) {
			sysFiltroListenerItem.sysFiltroListener.sysFiltroChanged(sysFiltroEvent);
		}
	}

	/**
	 * Keyed to this instance. Since this class fires tree events with the root as target, a
	 * listener added here on a non-root node gets none of them.
	 */
	public SysFiltroListenerItem addSysFiltroListener(SysFiltroListener sysFiltroListener) {
		return addSysFiltroListener(this, sysFiltroListener);
	}
	
	/**
	 * Synchronized on the class. Registering the same listener twice yields two items and two
	 * calls per event. The returned item is the handle for removeSysFiltroListenerItem.
	 */
	public synchronized static SysFiltroListenerItem addSysFiltroListener(Object objeto, SysFiltroListener sysFiltroListener) {
		SysFiltroListenerItem sysFiltroListenerItem = new SysFiltroListenerItem(objeto, sysFiltroListener); 
		sysFiltroListenerItems.add(sysFiltroListenerItem);
		return sysFiltroListenerItem;
	}

	public synchronized static void removeSysFiltroListenerItem(SysFiltroListenerItem sysFiltroListenerItem) {
		sysFiltroListenerItems.remove(sysFiltroListenerItem);
	}

	/**
	 * Drops every item holding this listener, matched by identity, whatever its key.
	 */
	public synchronized static void removeSysFiltroListener(SysFiltroListener sysFiltroListener) {
		Iterator<SysFiltroListenerItem> iterator = sysFiltroListenerItems.iterator(); 
		while (iterator.hasNext()) {
			SysFiltroListenerItem sysFiltroListenerItem = iterator.next();
			if (sysFiltroListenerItem.sysFiltroListener == sysFiltroListener) {
				iterator.remove();
			}
		}
	}

	public interface SysFiltroListener extends EventListener {
		public void sysFiltroChanged(SysFiltroEvent sysFiltroEvent);
	}
	
	/**
	 * The key may be null (every event), a specific object, or a Class (any instance of it).
	 */
	public static class SysFiltroListenerItem {
		public Object objeto;
		public SysFiltroListener sysFiltroListener;
		
		public SysFiltroListenerItem(Object objeto, SysFiltroListener sysFiltroListener) {
			this.objeto = objeto;
			this.sysFiltroListener = sysFiltroListener;
		}
	}
	
	/**
	 * Source is the object the event is reported from, and sysFiltro is the filter it concerns.
	 * childIndices and children are parallel arrays, of length one in this class, and stay null
	 * for events not about a child.
	 */
	public static class SysFiltroEvent extends EventObject {
		private static final long serialVersionUID = 1L;
		
		protected SysFiltroEventType sysFiltroEventType;
		protected SysFiltro sysFiltro;
		protected SysCampo sysCampo;
		
		protected int[] childIndices;
		protected Object[] children;

		protected Object oldValor;
		protected Object newValor;

		/**
		 * Sourced from the parent, or from the filter itself when it is a root. The child arrays
		 * are filled only when getIndexOfChild on that node reports a non-negative index.
		 */
		public static SysFiltroEvent createEventSysFiltroUpdated(SysFiltro sysFiltroAlterado) {
			SysFiltro sysFiltroPai = sysFiltroAlterado.getSysFiltroPai();
			if (sysFiltroPai == null) sysFiltroPai = sysFiltroAlterado;
			SysFiltroEvent sysFiltroEvent = new SysFiltroEvent(sysFiltroPai, SysFiltroEventType.SYSFILTRO_UPDATED);
			sysFiltroEvent.sysFiltro = sysFiltroPai;
			if (sysFiltroPai.getIndexOfChild(sysFiltroAlterado) >= 0) {
				sysFiltroEvent.childIndices = new int[] {sysFiltroPai.getIndexOfChild(sysFiltroAlterado)};
				sysFiltroEvent.children = new Object[] {sysFiltroAlterado};
			}
			return sysFiltroEvent;
		}
		
		/**
		 * A value edit, sourced from the SysValor, with the filter taken from it and the old and
		 * new values kept. The child arrays stay null.
		 */
		public static SysFiltroEvent createEventSysFiltroUpdated(SysValor sysValor, Object oldValor, Object newValor) {
			SysFiltroEvent sysFiltroEvent = new SysFiltroEvent(sysValor, SysFiltroEventType.SYSFILTRO_UPDATED);
			sysFiltroEvent.sysFiltro = sysValor.getSysFiltro();
			sysFiltroEvent.oldValor = oldValor;
			sysFiltroEvent.newValor = newValor;
			return sysFiltroEvent;
		}
		
		public static SysFiltroEvent createEventSysFiltroInserted(Object source, SysFiltro sysFiltro, int[] childIndices, Object[] children) {
			SysFiltroEvent sysFiltroEvent = new SysFiltroEvent(source, SysFiltroEventType.SYSFILTRO_INSERTED);
			sysFiltroEvent.sysFiltro = sysFiltro;
			sysFiltroEvent.childIndices = childIndices;
			sysFiltroEvent.children = children;
			return sysFiltroEvent;
		};
		
		public static SysFiltroEvent createEventSysFiltroRemoved(Object source, SysFiltro sysFiltro, int[] childIndices, Object[] children) {
			SysFiltroEvent sysFiltroEvent = new SysFiltroEvent(source, SysFiltroEventType.SYSFILTRO_REMOVED);
			sysFiltroEvent.sysFiltro = sysFiltro;
			sysFiltroEvent.childIndices = childIndices;
			sysFiltroEvent.children = children;
			return sysFiltroEvent;
		};
		
		public static SysFiltroEvent createEventSysFiltroChanged(SysFiltro sysFiltro) {
			SysFiltroEvent sysFiltroEvent = new SysFiltroEvent(sysFiltro, SysFiltroEventType.SYSFILTRO_CHANGED);
			sysFiltroEvent.sysFiltro = sysFiltro;
			return sysFiltroEvent;
		};

		public SysFiltroEvent(Object source, SysFiltroEventType sysFiltroEventType) {
			super(source);
			this.sysFiltroEventType = sysFiltroEventType;
		}

		public SysFiltroEventType getSysFiltroEventType() {
			return sysFiltroEventType;
		}

		public SysFiltro getSysFiltro() {
			return sysFiltro;
		}

		public int[] getChildIndices() {
			return childIndices;
		}

		public Object[] getChildren() {
			return children;
		}
	}
	
	/**
	 * Returns a new list each call, naming the ten classes that convertTo handles.
	 */
	public ArrayList<Class<? extends SysFiltro>> getSysFiltroOptions() {
		ArrayList<Class<? extends SysFiltro>> sysFiltroClasses = new ArrayList<>();
		
		sysFiltroClasses.add(SysFiltroNil.class);
		sysFiltroClasses.add(SysFiltroTabela.class);
		sysFiltroClasses.add(SysFiltroNot.class);
		sysFiltroClasses.add(SysFiltroBooleanAnd.class);
		sysFiltroClasses.add(SysFiltroBooleanOr.class);
		sysFiltroClasses.add(SysFiltroTabelaConjuntos.class);
		sysFiltroClasses.add(SysFiltroLigacao.class);
		sysFiltroClasses.add(SysFiltroLigacaoAnexo.class);
		sysFiltroClasses.add(SysFiltroTabelaRegistros.class);
		sysFiltroClasses.add(SysFiltroAll.class);
		
		return sysFiltroClasses;
	}
	
	/**
	 * Matches by exact Class equality, so a subclass or any other class returns null. Each
	 * converter may rewire this node's parent and returns the node to focus on next.
	 */
	public SysFiltro convertTo(Class<? extends SysFiltro> sysFiltroClasse) {
		
		if (sysFiltroClasse == SysFiltroNil.class) {
			return convertToSysFiltroNil();
		} else if (sysFiltroClasse == SysFiltroTabela.class) {
			return convertToSysFiltroTabela();
		} else if (sysFiltroClasse == SysFiltroNot.class) {
			return convertToSysFiltroNot();
		} else if (sysFiltroClasse == SysFiltroBooleanAnd.class) {
			return convertToSysFiltroBooleanAnd();
		} else if (sysFiltroClasse == SysFiltroBooleanOr.class) {
			return convertToSysFiltroBooleanOr();
		} else if (sysFiltroClasse == SysFiltroTabelaConjuntos.class) {
			return convertToSysFiltroTabelaConjuntos();
		} else if (sysFiltroClasse == SysFiltroLigacao.class) {
			return convertToSysFiltroLigacao();
		} else if (sysFiltroClasse == SysFiltroLigacaoAnexo.class) {
			return convertToSysFiltroLigacaoAnexo();
		} else if (sysFiltroClasse == SysFiltroTabelaRegistros.class) {
			return convertToSysFiltroTabelaRegistros();
		} else if (sysFiltroClasse == SysFiltroAll.class) {
			return convertToSysFiltroAll();
		} 
		return null;
	}

	/**
	 * An And or Or with one child is unwrapped: the child is detached, put in this node's slot in
	 * the parent if there is one, and returned. With two or more children, this is returned
	 * unchanged. Any other node is removed from its parent and the parent is returned, but a root
	 * yields a new table filter on the same base table.
	 */
	public SysFiltro convertToSysFiltroNil() {
		SysFiltro sysFiltroPai = getSysFiltroPai();
		if ((this instanceof SysFiltroBooleanAnd || this instanceof SysFiltroBooleanOr) && !sysFiltros.isEmpty()) {
			if (sysFiltros.size() > 1) return this;
			SysFiltro sysFiltroFilho = sysFiltros.get(0);
			removeSysFiltro(sysFiltroFilho);
			
			if (sysFiltroPai != null) {
				sysFiltroPai.trocaSysFiltro(this, sysFiltroFilho);
			}
			return sysFiltroFilho;
		}
		if (sysFiltroPai == null) return new SysFiltroTabela(getSysTabelaBase());
		sysFiltroPai.removeSysFiltro(this);
		return sysFiltroPai;
	}
	
	/**
	 * Returns the new table filter in every branch. A node with no condition is replaced, and this
	 * check comes first, so it applies to an And or Or too. An And or Or with a condition gains
	 * the filter as its last operand. Any other node is wrapped in a new And holding this node and
	 * then the filter.
	 */
	public SysFiltro convertToSysFiltroTabela() {
		SysFiltro sysFiltroPai = getSysFiltroPai();
		SysFiltroTabela sysFiltroTabela = new SysFiltroTabela(getSysTabelaBase());
		
		if (getCondicao() == null) {
			if (sysFiltroPai != null) {
				sysFiltroPai.trocaSysFiltro(this, sysFiltroTabela);
			}
		} else if (this instanceof SysFiltroBooleanAnd) {
			SysFiltroBooleanAnd sysFiltroBooleanAnd = (SysFiltroBooleanAnd) this;
			sysFiltroBooleanAnd.addSysFiltro(sysFiltroTabela);

		} else if (this instanceof SysFiltroBooleanOr) {
			SysFiltroBooleanOr sysFiltroBooleanOr = (SysFiltroBooleanOr) this;
			sysFiltroBooleanOr.addSysFiltro(sysFiltroTabela);

		} else {
			// The new And has no base table; it adopts the parent's when it takes this slot, or
			// adopts this node's when this is added if there is no parent.
			SysFiltroBooleanAnd sysFiltroAnd = new SysFiltroBooleanAnd();
			if (sysFiltroPai != null) {
				// The swap runs before this is added to the And, so this node leaves the old
				// parent's list first and is never in two lists.
				sysFiltroPai.trocaSysFiltro(this, sysFiltroAnd);
			}
			sysFiltroAnd.addSysFiltro(this);
			sysFiltroAnd.addSysFiltro(sysFiltroTabela);
		}
		return sysFiltroTabela;
	}
	
	/**
	 * Acts as a toggle. A Not, or a child of a Not, detaches the negated filter from that Not and
	 * returns it, and the Not stays in its own parent. Anything else is wrapped in a new Not that
	 * takes its slot.
	 */
	public SysFiltro convertToSysFiltroNot() {
		SysFiltroNot sysFiltroNot = null;
		SysFiltro sysFiltroPai = getSysFiltroPai();
		
		if (this instanceof SysFiltroNot) {
			sysFiltroNot = (SysFiltroNot) this;
			
			SysFiltro sysFiltroInvertido = sysFiltroNot.getSysFiltroInvertido();
			removeSysFiltro(sysFiltroInvertido);
			return sysFiltroInvertido;
		} else {
			if (sysFiltroPai != null && sysFiltroPai instanceof SysFiltroNot) {
				sysFiltroNot = (SysFiltroNot) sysFiltroPai;
				
				SysFiltro sysFiltroInvertido = sysFiltroNot.getSysFiltroInvertido();
				sysFiltroPai.removeSysFiltro(sysFiltroInvertido);
				return sysFiltroInvertido;
			}
		}
		
		sysFiltroNot = new SysFiltroNot(this);
		if (sysFiltroPai != null) {
			sysFiltroPai.trocaSysFiltro(this, sysFiltroNot);
		}
		return sysFiltroNot;
	}
	
	/**
	 * An And gains a new table operand. An Or's children are moved to a new And, which takes the
	 * Or's place in its parent and is returned. A child of an And adds the operand to that
	 * parent instead. Anything else is wrapped in a new And with a new table operand. Apart from
	 * the Or case, the table operand is returned rather than the And.
	 */
	public SysFiltro convertToSysFiltroBooleanAnd() {
		SysFiltroBooleanAnd sysFiltroBooleanAnd = null;
		SysFiltro sysFiltroPai = getSysFiltroPai();
		
		if (this instanceof SysFiltroBooleanAnd) {
			sysFiltroBooleanAnd = (SysFiltroBooleanAnd) this;
			return sysFiltroBooleanAnd.convertToSysFiltroTabela();
		} else {
			if (this instanceof SysFiltroBooleanOr) {
				SysFiltroBooleanOr sysFiltroBooleanOr = (SysFiltroBooleanOr) this;
				sysFiltroBooleanAnd = new SysFiltroBooleanAnd();
				if (sysFiltroPai != null) {
					sysFiltroPai.trocaSysFiltro(this, sysFiltroBooleanAnd);
				}
				// Iterates over a copy because removeSysFiltro changes the Or's own list. Children
				// keep their order in the new And.
				for (SysFiltro sysFiltroI : new ArrayList<>(sysFiltroBooleanOr.sysFiltros)) {
					sysFiltroBooleanOr.removeSysFiltro(sysFiltroI);
					sysFiltroBooleanAnd.addSysFiltro(sysFiltroI);
				}
				return sysFiltroBooleanAnd;
			} else {
				if (sysFiltroPai != null && sysFiltroPai instanceof SysFiltroBooleanAnd) {
					sysFiltroBooleanAnd = (SysFiltroBooleanAnd) sysFiltroPai;
					return sysFiltroBooleanAnd.convertToSysFiltroTabela();
				}				
			}
		}
		
		// Same order as in convertToSysFiltroTabela: swap first, then add this, so the node is not
		// left in the old parent's list.
		sysFiltroBooleanAnd = new SysFiltroBooleanAnd();
		if (sysFiltroPai != null) {
			sysFiltroPai.trocaSysFiltro(this, sysFiltroBooleanAnd);
		}
		sysFiltroBooleanAnd.addSysFiltro(this);
		return sysFiltroBooleanAnd.convertToSysFiltroTabela();
	}
	
	/**
	 * Mirrors convertToSysFiltroBooleanAnd with the roles swapped. An Or gains a table operand, an
	 * And is rebuilt as an Or with the same children and returned, a child of an Or adds the
	 * operand to that parent, and anything else is wrapped in a new Or.
	 */
	public SysFiltro convertToSysFiltroBooleanOr() {
		SysFiltroBooleanOr sysFiltroBooleanOr = null;
		SysFiltro sysFiltroPai = getSysFiltroPai();
		
		if (this instanceof SysFiltroBooleanOr) {
			sysFiltroBooleanOr = (SysFiltroBooleanOr) this;
			return sysFiltroBooleanOr.convertToSysFiltroTabela();
		} else {
			if (this instanceof SysFiltroBooleanAnd) {
				SysFiltroBooleanAnd sysFiltroBooleanAnd = (SysFiltroBooleanAnd) this;
				sysFiltroBooleanOr = new SysFiltroBooleanOr();
				if (sysFiltroPai != null) {
					sysFiltroPai.trocaSysFiltro(this, sysFiltroBooleanOr);
				}
				for (SysFiltro sysFiltroI : new ArrayList<>(sysFiltroBooleanAnd.sysFiltros)) {
					sysFiltroBooleanAnd.removeSysFiltro(sysFiltroI);
					sysFiltroBooleanOr.addSysFiltro(sysFiltroI);
				}
				return sysFiltroBooleanOr;
			} else {
				if (sysFiltroPai != null && sysFiltroPai instanceof SysFiltroBooleanOr) {
					sysFiltroBooleanOr = (SysFiltroBooleanOr) sysFiltroPai;
					return sysFiltroBooleanOr.convertToSysFiltroTabela();
				}				
			}
		}
		
		sysFiltroBooleanOr = new SysFiltroBooleanOr();
		if (sysFiltroPai != null) {
			sysFiltroPai.trocaSysFiltro(this, sysFiltroBooleanOr);
		}
		sysFiltroBooleanOr.addSysFiltro(this);
		return sysFiltroBooleanOr.convertToSysFiltroTabela();
	}
	
	/**
	 * Follows convertToSysFiltroTabela, with one more case: a plain child of an And delegates to
	 * that parent, which creates and appends its own instance, so the one built on this line is
	 * discarded there.
	 */
	public SysFiltro convertToSysFiltroTabelaConjuntos() {
		SysFiltroTabelaConjuntos sysFiltroTabelaConjuntos = new SysFiltroTabelaConjuntos(getSysTabelaBase());  
		SysFiltro sysFiltroPai = getSysFiltroPai();
		
		if (getCondicao() == null) {
			if (sysFiltroPai != null) {
				sysFiltroPai.trocaSysFiltro(this, sysFiltroTabelaConjuntos);
			}
			return sysFiltroTabelaConjuntos;
		} else if (this instanceof SysFiltroBooleanAnd) {
			SysFiltroBooleanAnd sysFiltroBooleanAnd = (SysFiltroBooleanAnd) this;
			sysFiltroBooleanAnd.addSysFiltro(sysFiltroTabelaConjuntos);
			return sysFiltroTabelaConjuntos;
		} else if (this instanceof SysFiltroBooleanOr) {
			SysFiltroBooleanOr sysFiltroBooleanOr = (SysFiltroBooleanOr) this;
			sysFiltroBooleanOr.addSysFiltro(sysFiltroTabelaConjuntos);
			return sysFiltroTabelaConjuntos;
		} else {
			if (sysFiltroPai != null && sysFiltroPai instanceof SysFiltroBooleanAnd) {
				SysFiltroBooleanAnd sysFiltroBooleanAnd = (SysFiltroBooleanAnd) sysFiltroPai;
				return sysFiltroBooleanAnd.convertToSysFiltroTabelaConjuntos();
			}				
		}
		
		SysFiltroBooleanAnd sysFiltroBooleanAnd = new SysFiltroBooleanAnd();
		if (sysFiltroPai != null) {
			sysFiltroPai.trocaSysFiltro(this, sysFiltroBooleanAnd);
		}
		sysFiltroBooleanAnd.addSysFiltro(this);
		sysFiltroBooleanAnd.addSysFiltro(sysFiltroTabelaConjuntos);
		return sysFiltroTabelaConjuntos;
	}
	
	/**
	 * Differs from the table converters: the no-condition replacement needs a parent. A root with
	 * no condition falls through and, unless it is an And or Or, is wrapped in a new And. The new
	 * filter has no base table until it adopts one on being added.
	 */
	public SysFiltro convertToSysFiltroLigacao() {
		SysFiltroLigacao sysFiltroLigacao = new SysFiltroLigacao();
		SysFiltro sysFiltroPai = getSysFiltroPai();
		
		if (getCondicao() == null && sysFiltroPai != null) {
				sysFiltroPai.trocaSysFiltro(this, sysFiltroLigacao);
				return sysFiltroLigacao;
		} else if (this instanceof SysFiltroBooleanAnd) {
			SysFiltroBooleanAnd sysFiltroBooleanAnd = (SysFiltroBooleanAnd) this;
			sysFiltroBooleanAnd.addSysFiltro(sysFiltroLigacao);
			return sysFiltroLigacao;
		} else if (this instanceof SysFiltroBooleanOr) {
			SysFiltroBooleanOr sysFiltroBooleanOr = (SysFiltroBooleanOr) this;
			sysFiltroBooleanOr.addSysFiltro(sysFiltroLigacao);
			return sysFiltroLigacao;
		} else {
			if (sysFiltroPai != null && sysFiltroPai instanceof SysFiltroBooleanAnd) {
				SysFiltroBooleanAnd sysFiltroBooleanAnd = (SysFiltroBooleanAnd) sysFiltroPai;
				return sysFiltroBooleanAnd.convertToSysFiltroLigacao();
			}				
		}
		
		SysFiltroBooleanAnd sysFiltroBooleanAnd = new SysFiltroBooleanAnd();
		if (sysFiltroPai != null) {
			sysFiltroPai.trocaSysFiltro(this, sysFiltroBooleanAnd);
		}
		sysFiltroBooleanAnd.addSysFiltro(this);
		sysFiltroBooleanAnd.addSysFiltro(sysFiltroLigacao);
		return sysFiltroLigacao;
	}
	
	public SysFiltro convertToSysFiltroLigacaoAnexo() {
		// Held as SysFiltroLigacao, which compiles only because SysFiltroLigacaoAnexo is a
		// subclass of it. The branches match convertToSysFiltroLigacao.
		SysFiltroLigacao sysFiltroLigacaoAnexo = new SysFiltroLigacaoAnexo();
		SysFiltro sysFiltroPai = getSysFiltroPai();
		
		if (getCondicao() == null && sysFiltroPai != null) {
			sysFiltroPai.trocaSysFiltro(this, sysFiltroLigacaoAnexo);
			return sysFiltroLigacaoAnexo;
		} else if (this instanceof SysFiltroBooleanAnd) {
			SysFiltroBooleanAnd sysFiltroBooleanAnd = (SysFiltroBooleanAnd) this;
			sysFiltroBooleanAnd.addSysFiltro(sysFiltroLigacaoAnexo);
			return sysFiltroLigacaoAnexo;
		} else if (this instanceof SysFiltroBooleanOr) {
			SysFiltroBooleanOr sysFiltroBooleanOr = (SysFiltroBooleanOr) this;
			sysFiltroBooleanOr.addSysFiltro(sysFiltroLigacaoAnexo);
			return sysFiltroLigacaoAnexo;
		} else {
			if (sysFiltroPai != null && sysFiltroPai instanceof SysFiltroBooleanAnd) {
				SysFiltroBooleanAnd sysFiltroBooleanAnd = (SysFiltroBooleanAnd) sysFiltroPai;
				return sysFiltroBooleanAnd.convertToSysFiltroLigacaoAnexo();
			}				
		}
		
		SysFiltroBooleanAnd sysFiltroBooleanAnd = new SysFiltroBooleanAnd();
		if (sysFiltroPai != null) {
			sysFiltroPai.trocaSysFiltro(this, sysFiltroBooleanAnd);
		}
		sysFiltroBooleanAnd.addSysFiltro(this);
		sysFiltroBooleanAnd.addSysFiltro(sysFiltroLigacaoAnexo);
		return sysFiltroLigacaoAnexo;
	}

	/**
	 * Same steps as convertToSysFiltroTabelaConjuntos, building a SysFiltroTabelaRegistros
	 * instead.
	 */
	public SysFiltro convertToSysFiltroTabelaRegistros() {
		SysFiltroTabelaRegistros sysFiltroTabelaRegistros = new SysFiltroTabelaRegistros(getSysTabelaBase());  
		SysFiltro sysFiltroPai = getSysFiltroPai();
		
		if (getCondicao() == null) {
			if (sysFiltroPai != null) {
				sysFiltroPai.trocaSysFiltro(this, sysFiltroTabelaRegistros);
			}
			return sysFiltroTabelaRegistros;
		} else if (this instanceof SysFiltroBooleanAnd) {
			SysFiltroBooleanAnd sysFiltroBooleanAnd = (SysFiltroBooleanAnd) this;
			sysFiltroBooleanAnd.addSysFiltro(sysFiltroTabelaRegistros);
			return sysFiltroTabelaRegistros;
		} else if (this instanceof SysFiltroBooleanOr) {
			SysFiltroBooleanOr sysFiltroBooleanOr = (SysFiltroBooleanOr) this;
			sysFiltroBooleanOr.addSysFiltro(sysFiltroTabelaRegistros);
			return sysFiltroTabelaRegistros;
		} else {
			if (sysFiltroPai != null && sysFiltroPai instanceof SysFiltroBooleanAnd) {
				SysFiltroBooleanAnd sysFiltroBooleanAnd = (SysFiltroBooleanAnd) sysFiltroPai;
				return sysFiltroBooleanAnd.convertToSysFiltroTabelaRegistros();
			}				
		}
		
		SysFiltroBooleanAnd sysFiltroBooleanAnd = new SysFiltroBooleanAnd();
		if (sysFiltroPai != null) {
			sysFiltroPai.trocaSysFiltro(this, sysFiltroBooleanAnd);
		}
		sysFiltroBooleanAnd.addSysFiltro(this);
		sysFiltroBooleanAnd.addSysFiltro(sysFiltroTabelaRegistros);
		return sysFiltroTabelaRegistros;
	}

	/**
	 * Replaces this node in its parent whatever its kind, dropping its subtree from the tree.
	 */
	public SysFiltro convertToSysFiltroAll() {
		SysFiltro sysFiltroPai = getSysFiltroPai();
		SysFiltroAll sysFiltroAll = new SysFiltroAll();
		// Set before the swap so the new filter matches the parent's table during reconciliation;
		// for a root with no parent, this is the only way it gets a table.
		sysFiltroAll.setSysTabelaBase(getSysTabelaBase());
		
		if (sysFiltroPai != null) {
			sysFiltroPai.trocaSysFiltro(this, sysFiltroAll);
		}
		return sysFiltroAll;
	}

	// Implementar ISelectable
	@Override // ISelectable
	public ISelectable[] getISelectableComponents() {
		// Filters report no selectable components and no parent. The setter below discards its
		// argument, so getISelectableParent keeps returning null.
		return null;
	}

	@Override // ISelectable
	public ISelectable getISelectableParent() {
		return null;
	}

	@Override // ISelectable
	public void setISelectableParent(ISelectable iSelectableParent) {
		
	}
	
	@Override // ISelectable
	public void wasSelected() {
	}

	@Override // ISelectable
	public void wasUnSelected() {
	}

	@Override // ISelectable
	public boolean canClose(ISelectable iSelectableCloseRequested) {
		// Close requests are always allowed. The selection and close callbacks do nothing.
		return true;
	}

	@Override // ISelectable
	public void wasRequestClose(ISelectable iSelectableCloseRequested) {
	}
}
