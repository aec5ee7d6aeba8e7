/*
 * Keeps a process-wide registry of links between a local and a remote SysEscopo, each of which can
 * name a field on either side. Every instance joins the static set through init, whether it is
 * built by a constructor or by deserialization. It stays there until removeSysVinculo drops it, or
 * until fireSysRegistroSelecionado drops it because one of its scopes no longer resolves. When a
 * remote scope's selection changes, fireSysRegistroSelecionado calls selectSysRegistroId(null) and
 * then invalidaSysRegistros on each valid local scope linked to it. writeExternalAll and
 * readExternalAll stream the valid links as a null-terminated sequence of objects.
 */
package com.quadelor.sys;

import com.quadelor.Debug;
import com.quadelor.Nulls;
import com.quadelor.sys.campo.SysCampoFormatado;
import com.quadelor.sys.escopo.SysEscopo;
import com.quadelor.sys.tabela.SysTabela;
import com.quadelor.sys.tabela.SysTabelaFormatada;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.text.Collator;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class SysVinculo implements Externalizable{

	// membros static
	private static final Set<SysVinculo> sysVinculos = new HashSet<SysVinculo>();

	// membros
	private int sysEscopoLocalId;
	private int sysEscopoRemotoId;
	private String campoLocal;
	private String campoRemoto;

	public SysVinculo() {
	}

	/**
	 * The remote field name comes before the local one here, as it does in init and in
	 * getSysVinculo.
	 */
	public SysVinculo(SysEscopo sysEscopoLocal, SysEscopo sysEscopoRemoto, String campoRemoto, String campoLocal) {
		this(sysEscopoLocal.getId(), sysEscopoRemoto.getId(), campoRemoto, campoLocal);
	}

	public SysVinculo(int sysEscopoLocalId, int sysEscopoRemotoId, String campoRemoto, String campoLocal) {
		init(sysEscopoLocalId, sysEscopoRemotoId, campoRemoto, campoLocal);
	}

	/**
	 * Sets all fields and then registers this instance; because the set compares by identity,
	 * calling init again changes fields in place without adding a duplicate.
	 */
	public void init(int sysEscopoLocalId, int sysEscopoRemotoId, String campoRemoto, String campoLocal) {
		this.sysEscopoLocalId = sysEscopoLocalId;
		this.sysEscopoRemotoId = sysEscopoRemotoId;
		this.campoRemoto = campoRemoto;
		this.campoLocal = campoLocal;
		this.addSysVinculo();
	}

	/**
	 * A field matches when both names are null, or both are non-null and equal ignoring case. For
	 * example, a stored link (1, 2, remote null, local "ID") matches the query (1, 2, null, "id")
	 * but not (1, 2, "x", "id"). When several links match, HashSet iteration order decides which
	 * one is returned; returns null when none matches.
	 */
	public static SysVinculo getSysVinculo(int sysEscopoLocalId, int sysEscopoRemotoId, String campoRemoto, String campoLocal) {
		SysVinculo sysVinculo = null;
		for (SysVinculo sysVinculoX : sysVinculos) {
			if (	sysVinculoX.sysEscopoLocalId == sysEscopoLocalId &&
					sysVinculoX.sysEscopoRemotoId == sysEscopoRemotoId &&
					(sysVinculoX.campoLocal == null || campoLocal != null) &&
					(sysVinculoX.campoLocal != null || campoLocal == null) && 
					(sysVinculoX.campoRemoto == null || campoRemoto != null) &&
					(sysVinculoX.campoRemoto != null || campoRemoto == null) && 
					(sysVinculoX.campoLocal == null || campoLocal == null || sysVinculoX.campoLocal.compareToIgnoreCase(campoLocal)==0) &&
					(sysVinculoX.campoRemoto == null || campoRemoto == null || sysVinculoX.campoRemoto.compareToIgnoreCase(campoRemoto)==0)
				) {
				sysVinculo = sysVinculoX;
				break;
			}
		}
		return sysVinculo;
	}

	public static SysVinculo findSysVinculo(int sysEscopoLocalId, String campoLocal) {
		return SysVinculo.findSysVinculo(sysEscopoLocalId, -1, campoLocal);
	}

	/**
	 * A remote id of -1 or below accepts any remote scope. Links with a null local field never
	 * match, and "Codigo" matches "CODIGO".
	 */
	public static SysVinculo findSysVinculo(int sysEscopoLocalId, int sysEscopoRemotoId, String campoLocal) {
		SysVinculo sysVinculo = null;
		for (SysVinculo sysVinculoX : sysVinculos) {
			if (	sysVinculoX.sysEscopoLocalId == sysEscopoLocalId &&
					(sysEscopoRemotoId <= -1 || sysVinculoX.sysEscopoRemotoId == sysEscopoRemotoId) && 
					sysVinculoX.campoLocal != null &&
					sysVinculoX.campoLocal.compareToIgnoreCase(campoLocal)==0) {
				sysVinculo = sysVinculoX;
				break;
			}
		}
		return sysVinculo;
	}

	private void addSysVinculo() {
		sysVinculos.add(this);
	}

	public void removeSysVinculo() {
		if (sysVinculos.contains(this) == false) {
			return;
		}
		sysVinculos.remove(this);
	}

	public SysEscopo getSysEscopoLocal() {
		return SysEscopo.getSysEscopo(sysEscopoLocalId);
	}

	public SysEscopo getSysEscopoRemoto() {
		return SysEscopo.getSysEscopo(sysEscopoRemotoId);
	}

	public void setSysEscopoLocal(SysEscopo sysEscopoLocal) {
		sysEscopoLocalId = sysEscopoLocal.getId();
	}

	public void setSysEscopoRemoto(SysEscopo sysEscopoRemoto) {
		sysEscopoRemotoId = sysEscopoRemoto.getId();
	}

	public String getCampoLocal() {
		return this.campoLocal;
	}

	public void setCampoLocal(String campoLocal) {
		this.campoLocal = campoLocal;
	}

	public String getCampoRemoto() {
		return this.campoRemoto;
	}

	public void setCampoRemoto(String campoRemoto) {
		this.campoRemoto = campoRemoto;
	}

	/**
	 * Collects the links whose remote scope is the given id, into a new set, so changing the
	 * result leaves the registry untouched.
	 */
	public static HashSet<SysVinculo> getSysVinculosLocais(int sysEscopoRemotoId) {
		HashSet<SysVinculo> sysVinculosLocais = new HashSet<SysVinculo>();
		for (SysVinculo sysVinculo : sysVinculos) {
			if (sysVinculo.sysEscopoRemotoId == sysEscopoRemotoId) {
				sysVinculosLocais.add(sysVinculo);
			}
		}
		return sysVinculosLocais;
	}

	public static HashSet<SysVinculo> getSysVinculosRemotos(int sysEscopoLocalId) {
		HashSet<SysVinculo> sysVinculosRemotos = new HashSet<SysVinculo>();
		for (SysVinculo sysVinculo : sysVinculos) {
			if (sysVinculo.sysEscopoLocalId == sysEscopoLocalId) {
				sysVinculosRemotos.add(sysVinculo);
			}
		}
		return sysVinculosRemotos;
	}

	public static void fireSysRegistroSelecionado(int sysEscopoRemotoId) {
		// Iterates a copy because invalid links are removed from the registry inside the loop; the
		// purge covers every link, not only those tied to this remote scope.
		Set<SysVinculo> sysVinculos = new HashSet<SysVinculo>(SysVinculo.sysVinculos);
		for (SysVinculo sysVinculo : sysVinculos) {
			if (!sysVinculo.isValid()) {
				SysVinculo.sysVinculos.remove(sysVinculo);
				continue;
			}
			if (sysVinculo.sysEscopoRemotoId != sysEscopoRemotoId) {
				continue;
			}
			SysEscopo sysEscopoLocal = sysVinculo.getSysEscopoLocal();
			if (sysEscopoLocal == null) {
				continue;
			}
			sysEscopoLocal.selectSysRegistroId(null);
			sysEscopoLocal.invalidaSysRegistros();
		}
	}

	/**
	 * Joins the aliases with ", "; a null collection gives null and an empty one gives "".
	 */
	public static String toString(Collection<SysVinculo> sysVinculos) {
    	if (sysVinculos == null) {
    		return null;
    	}
    	StringBuffer stringBuffer = new StringBuffer();
    	int i = 0;
		for (SysVinculo sysVinculo : sysVinculos) {
			if (i > 0) {
				stringBuffer.append(", ");
			}
			stringBuffer.append(sysVinculo.getAlias());
			i++;
		}
    	return stringBuffer.toString();
	}

	public boolean isValid() {
		if (SysEscopo.getSysEscopo(this.sysEscopoLocalId) == null) {
			return false;
		}
		if (SysEscopo.getSysEscopo(this.sysEscopoRemotoId) == null) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "SysVinculo["+this.sysEscopoLocalId+", "+this.campoLocal+", "+this.sysEscopoRemotoId+", "+this.campoRemoto+"]";
	}

	/**
	 * The field alias comes from SysTabelaFormatada when it knows the field; otherwise the raw
	 * name is used, and a null or empty name adds no parentheses. For example, local alias Pedidos
	 * with unknown field cliente_id and remote alias Clientes without a field gives "Pedidos
	 * (cliente_id) <- Clientes". The local scope is dereferenced unchecked, and a missing remote
	 * scope prints as null.
	 */
	public String getAlias() {
		SysEscopo sysEscopoLocal = getSysEscopoLocal();
		String aliasLocal = sysEscopoLocal.getSysTabelaAlias();
		if (this.campoLocal != null && this.campoLocal.isEmpty() == false) {
			SysTabela sysTabelaLocal = sysEscopoLocal.getSysTabela();
			SysCampoFormatado sysCampo = null;
			if (sysTabelaLocal != null && sysTabelaLocal instanceof SysTabelaFormatada) {
				sysCampo = ((SysTabelaFormatada)sysTabelaLocal).getSysCampo(this.campoLocal);
			}
			if (sysCampo != null) {
				aliasLocal += " ("+sysCampo.getAlias()+")";
			} else {
				aliasLocal += " ("+this.campoLocal+")";
			}
		}

		SysEscopo sysEscopoRemoto = getSysEscopoRemoto();
		String aliasRemoto = sysEscopoRemoto != null ? sysEscopoRemoto.getSysTabelaAlias() : null;
		if (sysEscopoRemoto != null && this.campoRemoto != null && this.campoRemoto.isEmpty() == false) {
			SysTabela sysTabelaRemota = sysEscopoRemoto.getSysTabela();
			SysCampoFormatado sysCampo = null;
			if (sysTabelaRemota != null && sysTabelaRemota instanceof SysTabelaFormatada) {
				sysCampo = ((SysTabelaFormatada)sysTabelaRemota).getSysCampo(this.campoRemoto);
			}
			if (sysCampo != null) {
				aliasRemoto += " ("+sysCampo.getAlias()+")";
			} else {
				aliasRemoto += " ("+this.campoRemoto+")";
			}
		}
		return aliasLocal+" <- "+aliasRemoto;
	}

	/**
	 * Skips links whose scopes no longer resolve, then writes the null that readExternalAll uses
	 * as its end marker.
	 */
	public static void writeExternalAll(ObjectOutput out) throws IOException {
		if (sysVinculos != null) {
			for (SysVinculo sysVinculo : sysVinculos) {
				if (!sysVinculo.isValid()) {
					continue;
				}
				out.writeObject(sysVinculo);
			}
		}
		out.writeObject(null);
	}
	
	/**
	 * Each readObject rebuilds a link through readExternal, which already registers it via init,
	 * so the returned links are also in the static registry.
	 */
	public static Set<SysVinculo> readExternalAll(ObjectInput in) throws IOException, ClassNotFoundException {
		Set<SysVinculo> sysVinculos = new HashSet<SysVinculo>();
		while (true) {
			SysVinculo sysVinculo = (SysVinculo) in.readObject();
			if (sysVinculo == null) {
				break;
			}
			sysVinculos.add(sysVinculo);
		}
		return sysVinculos;
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// This order must match readExternal: local id, remote id, local field, remote field.
		// Nulls go out as "" because writeUTF cannot take null.
		out.writeInt(this.sysEscopoLocalId);
		out.writeInt(this.sysEscopoRemotoId);
		out.writeUTF(Nulls.isNull(this.campoLocal, ""));
		out.writeUTF(Nulls.isNull(this.campoRemoto, ""));
		Debug.debug(this+" foi gravado no stream");
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		int sysEscopoLocalId = in.readInt();
		int sysEscopoRemotoId = in.readInt();
		String campoLocal = Nulls.nullIf(Collator.getInstance(), in.readUTF(), "");
		String campoRemoto = Nulls.nullIf(Collator.getInstance(), in.readUTF(), "");

		init(sysEscopoLocalId, sysEscopoRemotoId, campoRemoto, campoLocal);
		Debug.debug(this+" foi lido do stream");
	}

}
