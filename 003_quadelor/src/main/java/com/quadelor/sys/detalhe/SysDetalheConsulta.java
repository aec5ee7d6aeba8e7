/*
 * Shows the values of one query row for the record selected in a SysEscopoConsulta. It registers
 * itself as a listener on that escopo, and a record selection throws away the cached fields and
 * values and fires SYSDETALHE_INVALIDATED. The accessors reload lazily: when a cache is null they
 * call revalidaSysDetalhe, which runs the table's stored procedure for the selected record id and
 * fires SYSDETALHE_REVALIDATED. The isRevalidating flag stops listeners from restarting or wiping
 * a load in progress. A close request unregisters from the escopo and drops all state.
 */
package com.quadelor.sys.detalhe;

import com.quadelor.ISelectable;
import com.quadelor.sys.campo.SysCampoConsulta;
import com.quadelor.sys.escopo.SysEscopo;
import com.quadelor.sys.escopo.SysEscopoConsulta;
import com.quadelor.sys.escopo.SysEscopoFormatado;
import com.quadelor.sys.tabela.SysTabela;
import com.quadelor.sys.tabela.SysTabelaConsulta;
import com.quadelor.sys.valor.SysRegistro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SysDetalheConsulta
	extends SysDetalhe
	implements SysEscopo.SysEscopoListener
{
	/**
	 * Set only by the escopo constructor and cleared on close. Methods that read the table or
	 * selection through it need it to be non-null.
	 */
	private SysEscopoConsulta sysEscopo;
	// lazy
	private transient ArrayList<SysCampoConsulta> sysCampoConsultas;
	/**
	 * True for the whole of revalidaSysDetalhe. While it is set, both invalidate and revalidate
	 * return at once, so an event raised during the load cannot clear or restart it.
	 */
	protected boolean isRevalidating;
	// lazy
	private transient HashMap<SysCampoConsulta, Object> valorBySysCampoConsulta;
	/**
	 * The record whose values are in the map. It is null when nothing was loaded.
	 */
	protected transient SysRegistro sysRegistroCarregado;

	public SysDetalheConsulta()
	{
		super();
	}

	public SysDetalheConsulta(SysEscopoConsulta sysEscopo)
	{
		this();

		this.sysEscopo = sysEscopo;
		sysEscopo.addSysEscopoListener(this);
	}

	@Override
	public void sysEscopoChanged(SysEscopo.SysEscopoEvent sysEscopoEvent)
	{
		// Only a record selection makes the cached values stale. Every other escopo event is
		// ignored.
		if(sysEscopoEvent.getSysEscopoEventType() != SysEscopo.SysEscopoEventType.SYSREGISTRO_SELECTED)
		{
			return;
		}

		invalidaSysDetalhe();
	}

	public SysEscopoConsulta getSysEscopo()
	{
		return sysEscopo;
	}

	public SysEscopoFormatado getSysEscopoVinculado()
	{
		return getSysEscopo().getSysEscopoVinculado();
	}

	/**
	 * Unboxes the linked escopo's ID. This needs a linked escopo whose ID is a non-null Integer.
	 */
	public int getSysRegistroVinculadoId()
	{
		SysEscopoFormatado sysEscopoVinculado = getSysEscopoVinculado();
		return (Integer) sysEscopoVinculado.getSysRegistroID();
	}

	public SysTabelaConsulta getSysTabelaConsulta()
	{
		return getSysEscopo().getSysTabelaConsulta();
	}

	public SysRegistro getSysRegistroSelecionado()
	{
		return sysEscopo.getSysRegistro();
	}

	public void invalidaSysDetalhe()
	{
		if(isRevalidating)
		{
			return;
		}

		this.valorBySysCampoConsulta = null;
		this.sysCampoConsultas = null;
		// The event carries the record loaded before the reset, so listeners know which values
		// went stale.
		SysDetalheEvent sysDetalheEvent = new SysDetalheEvent(this, SysDetalheEventType.SYSDETALHE_INVALIDATED,
				sysRegistroCarregado);
		sysRegistroCarregado = null;
		fireSysDetalheChanged(sysDetalheEvent);
	}

	public void revalidaSysDetalhe()
	{
		if(isRevalidating)
		{
			return;
		}

		isRevalidating = true;
		try
		{
			// The cache fields are set to empty collections before reading. If no row is found
			// they stay empty but non-null, so the getters do not keep reloading. If readValores
			// throws, the flag is still reset, but the partly filled collections remain.
			sysCampoConsultas = new ArrayList<SysCampoConsulta>();
			valorBySysCampoConsulta = new HashMap<SysCampoConsulta, Object>();
			readValores();
			SysDetalheEvent sysDetalheEvent = new SysDetalheEvent(this, SysDetalheEventType.SYSDETALHE_REVALIDATED,
					sysRegistroCarregado);
			fireSysDetalheChanged(sysDetalheEvent);
		}
		finally
		{
			isRevalidating = false;
		}
	}

	public ArrayList<SysCampoConsulta> getSysCampoConsultas()
	{
		if(sysCampoConsultas == null)
		{
			revalidaSysDetalhe();
		}

		return sysCampoConsultas;
	}

	public HashMap<SysCampoConsulta, Object> getValorBySysCampoConsulta()
	{
		if(valorBySysCampoConsulta == null)
		{
			revalidaSysDetalhe();
		}

		return valorBySysCampoConsulta;
	}

	public int getCountSysCampos()
	{
		return getSysCampoConsultas().size();
	}

	public int getRowOfSysCampo(SysCampoConsulta sysCampo)
	{
		return getSysCampoConsultas().indexOf(sysCampo);
	}

	public SysCampoConsulta getSysCampoConsultaAtRow(int row)
	{
		ArrayList<SysCampoConsulta> sysCampoConsultas = getSysCampoConsultas();

		// Out-of-range rows give null. For example, with 3 fields, row 3 or row -1 gives null, and
		// getValor(int) then looks up a null key and returns null.
		if(row < 0 || row > sysCampoConsultas.size() - 1)
		{
			return null;
		}

		return sysCampoConsultas.get(row);
	}

	public Object getValor(SysCampoConsulta sysCampoConsulta)
	{
		return getValorBySysCampoConsulta().get(sysCampoConsulta);
	}

	public Object getValor(int row)
	{
		SysCampoConsulta sysCampoConsulta = getSysCampoConsultaAtRow(row);

		return getValor(sysCampoConsulta);
	}

	public void setValor(SysCampoConsulta sysCampoConsulta, Object valor)
	{
		// Changes only the in-memory map. The next invalidation discards the change.
		getValorBySysCampoConsulta().put(sysCampoConsulta, valor);
	}

	public void readValores()
	{
		SysTabelaConsulta sysTabelaConsulta = getSysTabelaConsulta();
		// Refreshes the table's field list before the row is matched against it.
		sysTabelaConsulta.readCamposConsulta();

		SysRegistro sysRegistroSelecionado = getSysRegistroSelecionado();

		if(sysRegistroSelecionado == null)
		{
			return;
		}

		// For extension "X", singular name "Pedido" and linked text "@ClienteID=7", the query
		// built here is "EXEC PTPX @PedidoID=?, @ClienteID=7", with the selected id bound to the
		// placeholder.
		String nomeObjeto = "PTP" + sysTabelaConsulta.getExtensaoConsulta();

		String query = "EXEC " + nomeObjeto + " @" + sysTabelaConsulta.getNomeSingular() + "ID=?";
		String parametroVinculado = getParametroVinculado();

		if(!parametroVinculado.isEmpty())
		{
			query += ", " + parametroVinculado;
		}

		Map<String, Object> registro = sysTabelaConsulta.getSysConexao().readRegistroUnicoToMap(
				query, new Object[]
						{ sysRegistroSelecionado.getId() });

		// With no row, nothing is loaded and sysRegistroCarregado is left as it was.
		if(registro == null)
		{
			return;
		}

		// Fields are kept in the table's order and only when the row has a column of that name.
		// The contains check prevents the same field being listed twice.
		for(SysCampoConsulta sysCampo: sysTabelaConsulta.getSysCampoConsultas())
		{
			if(!registro.containsKey(sysCampo.getNome()))
			{
				continue;
			}

			if(!sysCampoConsultas.contains(sysCampo))
			{
				sysCampoConsultas.add(sysCampo);
			}

			Object valor = registro.get(sysCampo.getNome());

			getValorBySysCampoConsulta().put(sysCampo, valor);
		}

		sysRegistroCarregado = sysRegistroSelecionado;
	}

	protected String getParametroVinculado()
	{
		SysEscopoFormatado sysEscopoVinculado = getSysEscopoVinculado();

		if(sysEscopoVinculado == null)
		{
			return "";
		}

		SysEscopoFormatado sysEscopoVinculadoRaiz = getSysEscopoVinculado().getSysEscopoRaiz();

		if(sysEscopoVinculadoRaiz == null)
		{
			return "";
		}

		String parametroVinculados = "";
		ArrayList<String> parametrosPTP = getSysTabelaConsulta().getParametrosPTP();

		int cnt = 0;

		for(SysRegistro sysRegistro: sysEscopoVinculadoRaiz.getSysRegistroPath())
		{
			SysTabela sysTabela = sysRegistro.getSysTabela();
			String nomeSingular = sysTabela.getNomeSingular();
			String nomeParametro = "@" + nomeSingular + "ID";

			if(!parametrosPTP.contains(nomeParametro))
			{
				continue;
			}

			String parametroVinculado = "";
			parametroVinculado = nomeParametro + "=" + sysRegistro.getId() + "";

			if(parametroVinculado.isEmpty())
			{
				continue;
			}

			if(!parametroVinculados.isEmpty())
			{
				parametroVinculados += ", ";
			}

			parametroVinculados += parametroVinculado;
			cnt++;
		}

		return parametroVinculados;
	}

	@Override
	public String toString()
	{
		StringBuilder result = new StringBuilder();

		result.append("SysDetalheConsulta[");
		result.append(this.sysEscopo);
		result.append("]");

		return result.toString();
	}

	@Override
	public void wasRequestClose(ISelectable iSelectable)
	{
		// Listeners get the closed event while the escopo and caches are still in place. State is
		// dropped only after that.
		super.wasRequestClose(iSelectable);

		// After closing, the detail stops listening to the escopo and drops it, so a selection in
		// the escopo no longer invalidates it.
		if(this.sysEscopo != null)
		{
			this.sysEscopo.removeSysEscopoListener(this);
		}
		this.sysEscopo = null;
		// The collections are cleared in place rather than set to null, so a getter called after
		// close returns the empty collection instead of reloading through the missing escopo.
		if(this.sysCampoConsultas != null)
		{
			this.sysCampoConsultas.clear();
		}
		if(this.valorBySysCampoConsulta != null)
		{
			this.valorBySysCampoConsulta.clear();
		}
		this.sysRegistroCarregado = null;
	}
}
