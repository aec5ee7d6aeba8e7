/*
 * Keeps a list of listeners for a detail object and sends a SysDetalheEvent to each one that is
 * still reachable. Events come in two kinds: those whose source is the SysDetalhe itself, and
 * those whose source is a single SysValor, which also carry its SysCampo and a value. The
 * ISelectable methods do nothing, except close handling. A close request first fires
 * SYSDETALHE_CLOSED to the current listeners and then drops them all, so none of them hears any
 * later event.
 */
package com.quadelor.sys.detalhe;

import com.quadelor.ISelectable;
import com.quadelor.sys.campo.SysCampo;
import com.quadelor.sys.valor.SysRegistro;
import com.quadelor.sys.valor.SysValor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;

public class SysDetalhe
	implements ISelectable
{
	/**
	 * Listeners are held weakly, so a listener with no other strong reference can be garbage
	 * collected and is then skipped when firing. Cleared references stay in the list until a close
	 * request empties it.
	 */
	protected final ArrayList<WeakReference<SysDetalheListener>> sysDetalheListeners = new ArrayList<WeakReference<SysDetalheListener>>();


	/**
	 * The first three kinds concern the whole detail. The SYSVALOR and SYSREGISTRO kinds concern
	 * one value or record.
	 */
	public enum SysDetalheEventType
	{
		SYSDETALHE_INVALIDATED,	/* DESATUALIZADO CAMPOS A PARTIR DE MUDANÇA DE SELEÇÃO */
		SYSDETALHE_REVALIDATED,	/* ATUALIZADO CAMPOS COM BASE NA SELEÇÃO ATUAL */
		SYSDETALHE_CLOSED,		/* TODA A FORMA (JANELA, JPANEL, ETC.) NÃO EXISTE MAIS */
		SYSVALOR_SELECTED,
		SYSVALOR_UNSELECTED,
		SYSVALOR_EDITBEGIN,
		SYSVALOR_EDITEND,
		SYSVALOR_VLRLOADED,
		SYSVALOR_UPDATED,
		SYSVALOR_SAVED,
		SYSVALOR_LOADED,
		SYSREGISTRO_LOADED,
	}


	public static class SysDetalheEvent
		extends EventObject
	{
		private static final long serialVersionUID = 1L;

		protected SysDetalheEventType sysDetalheEventType;

		protected SysRegistro sysRegistro;

		protected SysCampo sysCampo;

		protected Object newValor;


		/**
		 * Chains down with null record and value, so only the type and source are set.
		 */
		public SysDetalheEvent(
			SysDetalhe source,
			SysDetalheEventType selectionEventType)
		{
			this(source, selectionEventType, null);
		}


		public SysDetalheEvent(
			SysDetalhe source,
			SysDetalheEventType selectionEventType,
			SysRegistro sysRegistro)
		{
			this(source, selectionEventType, sysRegistro, null);
		}


		/**
		 * A null sysValor leaves sysCampo and newValor null. Otherwise newValor holds the SysValor
		 * object itself, not a plain value as in the SysValor-sourced constructor.
		 */
		public SysDetalheEvent(
			SysDetalhe source,
			SysDetalheEventType selectionEventType,
			SysRegistro sysRegistro,
			SysValor sysValor)
		{
			super(source);

			this.sysDetalheEventType = selectionEventType;

			this.sysRegistro = sysRegistro;

			if(sysValor == null)
			{
				return;
			}

			this.sysCampo = sysValor.getSysCampo();

			this.newValor = sysValor;
		}


		/**
		 * The source must be non-null, because EventObject rejects a null source and its SysCampo
		 * is read from it.
		 */
		public SysDetalheEvent(
			SysValor source,
			SysDetalheEventType selectionEventType,
			SysRegistro sysRegistro,
			Object newValor)
		{
			super(source);

			this.sysDetalheEventType = selectionEventType;

			this.sysRegistro = sysRegistro;

			this.sysCampo = source.getSysCampo();

			this.newValor = newValor;
		}


		public SysRegistro getSysRegistro()
		{
			return this.sysRegistro;
		}


		public SysDetalheEventType getSysDetalheEventType()
		{
			return this.sysDetalheEventType;
		}


		public SysCampo getSysCampo()
		{
			return this.sysCampo;
		}


		public Object getNewValor()
		{
			return this.newValor;
		}


		/**
		 * Null fields print as "null", for example "SysDetalheEvent[SYSDETALHE_CLOSED, <source>,
		 * null, null, null]".
		 */
		public String toString()
		{
			StringBuilder result = new StringBuilder();

			result.append("SysDetalheEvent[");
			result.append(this.sysDetalheEventType);
			result.append(", ");
			result.append(this.source);
			result.append(", ");
			result.append(this.sysRegistro);
			result.append(", ");
			result.append(this.sysCampo);
			result.append(", ");
			result.append(this.newValor);
			result.append("]");

			return result.toString();
		}
	}


	public interface SysDetalheListener
		extends EventListener
	{
		public void sysDetalheChanged(SysDetalheEvent sysDetalheEvent);
	}


	/**
	 * Iterates over a copy, so a listener may add or remove listeners during its callback without
	 * disturbing the loop. Callbacks run while this object's lock is held.
	 */
	public synchronized void fireSysDetalheChanged(SysDetalheEvent sysDetalheEvent)
	{
		for(WeakReference<SysDetalheListener> weakSysDetalheListener: new ArrayList<WeakReference<SysDetalheListener>>(this.sysDetalheListeners))
		{
			SysDetalheListener sysDetalheListener = weakSysDetalheListener.get();

			if(sysDetalheListener == null)
			{
				continue;
			}

			sysDetalheListener.sysDetalheChanged(sysDetalheEvent);
		}
	}


	public synchronized void addSysDetalheListener(SysDetalheListener sysDetalheListener)
	{
		WeakReference<SysDetalheListener> weakSysDetalheListener = new WeakReference<SysDetalheListener>(sysDetalheListener);

		this.sysDetalheListeners.add(weakSysDetalheListener);
	}


	/**
	 * Matches by identity on the referent and removes only the first match. Passing null matches
	 * the first reference whose listener has already been collected.
	 */
	public synchronized void removeSysDetalheListener(SysDetalheListener sysDetalheListener)
	{
		WeakReference<SysDetalheListener> weakSysDetalheListener = null;

		for(WeakReference<SysDetalheListener> weakSysDetalheListenerI: this.sysDetalheListeners)
		{
			SysDetalheListener sysDetalheListenerI = weakSysDetalheListenerI.get();

			if(sysDetalheListenerI == sysDetalheListener)
			{
				weakSysDetalheListener = weakSysDetalheListenerI;

				break;
			}
		}

		if(weakSysDetalheListener != null)
		{
			this.sysDetalheListeners.remove(weakSysDetalheListener);
		}
	}


	/**
	 * Reports no child components.
	 */
	@Override
	public ISelectable[] getISelectableComponents()
	{
		return null;
	}


	@Override
	public ISelectable getISelectableParent()
	{
		return null;
	}


	@Override
	public void setISelectableParent(ISelectable iSelectableParent)
	{

	}


	@Override
	public void wasSelected()
	{

	}


	@Override
	public void wasUnSelected()
	{

	}


	@Override
	public boolean canClose(ISelectable iSelectable)
	{
		// Never refuses a close.
		return true;
	}


	/**
	 * Listeners receive the close event before the list is cleared. Clearing afterwards means a
	 * listener registered before the close never hears from this object again.
	 */
	@Override
	public void wasRequestClose(ISelectable iSelectable)
	{
		SysDetalheEvent sysDetalheEvent = new SysDetalheEvent(this, SysDetalheEventType.SYSDETALHE_CLOSED);

		fireSysDetalheChanged(sysDetalheEvent);

		synchronized(this)
		{
			this.sysDetalheListeners.clear();
		}
	}
}
