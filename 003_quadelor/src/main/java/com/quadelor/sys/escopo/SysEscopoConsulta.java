/*
 * A scope backed by a stored query definition. It builds SELECT statements from the definition's
 * select and from clauses and a WHERE condition built from the inherited where condition and from
 * links to remote scopes, then loads the rows through the inherited putSysRegistros. It can be
 * linked to a formatted scope and listens to it, so that scope's record invalidation, record
 * selection and close carry over to this one. GetValProc('name') placeholders in conditions and in
 * the select list are passed to the linked scope's detail, and any that remain are replaced by
 * NULL. The state round-trips through Externalizable, and the link is restored by scope id from
 * the scope registry.
 */
package com.quadelor.sys.escopo;

import com.quadelor.Debug;
import com.quadelor.ISelectable;
import com.quadelor.Nulls;
import com.quadelor.UtilString;
import com.quadelor.sys.SysConexao;
import com.quadelor.sys.SysExecucao;
import com.quadelor.sys.SysVinculo;
import com.quadelor.sys.detalhe.SysDetalheConsulta;
import com.quadelor.sys.detalhe.SysDetalheFormatado;
import com.quadelor.sys.filtro.SysFiltro;
import com.quadelor.sys.filtro.SysFiltroSql;
import com.quadelor.sys.tabela.SysTabela;
import com.quadelor.sys.tabela.SysTabelaConsulta;
import com.quadelor.sys.tabela.SysTabelaFormatada;
import com.quadelor.sys.valor.SysRegistro;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SysEscopoConsulta extends SysEscopo implements Externalizable, SysEscopo.SysEscopoListener {
	protected SysTabelaConsulta sysTabelaConsulta;
	protected SysFiltro sysFiltro;
	protected SysDetalheConsulta sysDetalhe;
	/**
	 * Set only through setSysEscopoVinculado, which also moves the listener registration between
	 * scopes.
	 */
	protected SysEscopoFormatado sysEscopoVinculado;

	/**
	 * Externalizable instantiates the object through this constructor before calling readExternal.
	 * It neither calls init nor registers the scope.
	 */
	public SysEscopoConsulta() {
		super();
	}

	/**
	 * Each constructor that takes arguments runs init, takes a fresh id only when none is assigned
	 * (-1), and then registers the scope under that id.
	 */
	public SysEscopoConsulta(int sysTabelaConsultaId) {
		super();
		SysTabelaConsulta sysTabela = SysTabelaConsulta.getSysTabelaConsulta(sysTabelaConsultaId);
		init(sysTabela, null, null);
		if (id == -1) {
			id = getNextId();
		}
		putSysEscopo(id);

	}

	public SysEscopoConsulta(SysTabelaConsulta sysTabelaConsulta) {
		super();
		init(sysTabelaConsulta, null, null);
		if (id == -1) {
			id = getNextId();
		}
		putSysEscopo(id);
	}

	public SysEscopoConsulta(SysTabelaConsulta sysTabelaConsulta, String where, String order) {
		super();
		init(sysTabelaConsulta, where, order);
		if (id == -1) {
			id = getNextId();
		}
		putSysEscopo(id);
	}

	/**
	 * Columns come from the formatted table that the definition points to, which is why
	 * getSysTabela can cast to SysTabelaFormatada. colId and colNome are reset to -1, and a new
	 * detail bound to this scope is created.
	 */
	public void init(SysTabelaConsulta sysTabelaConsulta, String where, String orderBy) {
		this.sysTabelaConsulta = sysTabelaConsulta;
		SysConexao sysConexao = sysTabelaConsulta.getSysConexao();
		int sysTabelaFormatadaId = sysTabelaConsulta.getSysTabelaFormatadaId();

		this.sysTabela = SysTabelaFormatada.getSysTabelaFormatada(sysConexao, sysTabelaFormatadaId);
		this.colId = -1;
		this.colNome = -1;
		this.sysDetalhe = new SysDetalheConsulta(this);

		// An explicit where takes precedence over the definition's. When both are null, the
		// current where is left unchanged.
		if (where != null) {
			this.where = where;
		} else if (sysTabelaConsulta.getWhere() != null)
			this.where = sysTabelaConsulta.getWhere();
		// A null orderBy falls back to the definition only if no orderBy is already set.
		if (orderBy != null)
			this.orderBy = orderBy;
		else
			if (this.orderBy == null)
				this.orderBy = sysTabelaConsulta.getOrderBy();
	}

	public SysTabelaConsulta getSysTabelaConsulta() {
		return this.sysTabelaConsulta;
	}

	@Override
	public SysConexao getSysConexao() {
		SysTabela sysTabela = getSysTabelaConsulta();
		if (sysTabela == null) {
			return null;
		}
		return sysTabela.getSysConexao();
	}

	public int getSysTabelaConsultaId() {
		return this.sysTabelaConsulta.getSysTabelaConsultaId();
	}

	public SysDetalheConsulta getSysDetalhe() {
		return this.sysDetalhe;
	}

	public String getSysTabelaConsultaNome() {
		return this.sysTabelaConsulta.getSysTabelaConsultaNome();
	}

	public void setSysTabelaConsulta(SysTabelaConsulta sysTabelaConsulta) {
		this.sysTabelaConsulta = sysTabelaConsulta;
	}

	/**
	 * Passing the scope that is already linked does nothing. Otherwise the listener moves from the
	 * old scope to the new one. The argument is dereferenced, so it must not be null.
	 */
	public void setSysEscopoVinculado(SysEscopoFormatado sysEscopoFormatado) {
		if (this.sysEscopoVinculado == sysEscopoFormatado)
			return;
		if (this.sysEscopoVinculado != null)
			this.sysEscopoVinculado.removeSysEscopoListener(this);
		this.sysEscopoVinculado = sysEscopoFormatado;
		this.sysEscopoVinculado.addSysEscopoListener(this);
	}

	@Override
	public void sysEscopoChanged(SysEscopoEvent sysEscopoEvent) {
		SysEscopoEventType sysEscopoEventType = sysEscopoEvent.getSysEscopoEventType();
		if (sysEscopoEvent.getSource() == this.getSysEscopoVinculado()) {
			if (sysEscopoEventType == SysEscopo.SysEscopoEventType.SYSREGISTRO_INVALIDATED) {
				this.selectSysRegistro(null);
			} else if (sysEscopoEventType == SysEscopo.SysEscopoEventType.SYSREGISTRO_SELECTED) {
				if (sysDetalhe != null) {
					this.sysDetalhe.invalidaSysDetalhe();
				}
			} else if (sysEscopoEventType == SysEscopo.SysEscopoEventType.SYSESCOPO_CLOSE) {
				this.wasRequestClose(this);
			}
		}
	}

	public SysEscopoFormatado getSysEscopoVinculado() {
		return this.sysEscopoVinculado;
	}

	@Override
	public SysTabelaFormatada getSysTabela() {
		return (SysTabelaFormatada) sysTabela;
	}

	public int getCfopId() {
		return getSysTabela().getTabelaCfopId();
	}

	public String getNomeComposto() {
		return getSysTabela().getNomeComposto();
	}

	public SysFiltro getSysFiltro() {
		return sysFiltro;
	}

	public void setSysFiltro(SysFiltro sysFiltro) {
		this.sysFiltro = sysFiltro;
	}

	@Override
	public void setCondicao(String condicao) {
		if (condicao == null)
			return;
		setSysFiltro(new SysFiltroSql(condicao));
		invalidaSysRegistros();
	}

	public void aplicaFiltro(SysFiltro sysFiltro) {
		this.setSysFiltro(sysFiltro);
		aplicaFiltro();
	}

	public void aplicaFiltro() {
		invalidaSysRegistros();
	}

	@Override
	public int addSysRegistros() {
		return addSysRegistros(getWhereCondicaoVinculos(), null, null);
	}

	@Override
	public int addSysRegistros(String whereCondicaoVinculosView, Object[] parametros, SysRegistro sysRegistroPai) {
		String sql = "SELECT " + getSelect();
		sql = sql + " FROM " + getFrom();
		sql = sql + " WHERE " + whereCondicaoVinculosView;
		if ((getOrdenacao() != null) && (getOrdenacao().length() > 0)) {
			sql = sql + " ORDER BY " + getOrdenacao();
		}
		return putSysRegistros(sql, null, getSysTabela(), sysRegistroPai);
	}

	@Override
	public boolean updateSysRegistro(SysRegistro sysRegistro) {
		if (sysRegistro == null)
			return false;
		SysTabela sysTabela = getSysTabela();

		String sql = "SELECT " + getSelect() + " FROM " + getFrom() + " WHERE " + sysTabela.getNomePriKey() + "=?";
		if (putSysRegistros(sql, new Object[] { sysRegistro.getId() }, sysTabela, sysRegistro.getSysRegistroPai()) != 1) {
			// Remove este registro da lista de resultados.
			this.removeSysRegistroFromSysEscopo(new SysRegistro[] { sysRegistro });
			return false;
		}
		SysEscopoEvent sysEscopoEvent = new SysEscopoEvent(this, SysEscopoEventType.SYSREGISTRO_UPDATED, sysRegistro);
		this.fireSysEscopoChanged(sysEscopoEvent);
		return true;
	}

	/**
	 * Condição do filtro aplicado à consulta; sem filtro retorna "0=1". Para aplicar um filtro use: aplicaFiltro. {@inheritDoc}
	 */
	@Override
	public String getCondicao() {
		if (this.sysFiltro == null) {
			condicao = "0=1";
			return condicao;
		}
		String condicao = sysFiltro.getCondicao();
		if (condicao == null) {
			condicao = "0=1";
			return condicao;
		}
		return condicao;

	}

	/**
	 * Tests the combined condition inside a subquery on the formatted table's composed name, for
	 * example pk IN(SELECT pk FROM name WHERE cond).
	 */
	protected String getWhereCondicaoVinculosView() {
		String whereCondicaoVinculos = getWhereCondicaoVinculos();

		return getPriKey() + " IN(SELECT " + getPriKey() + " FROM " + getNomeComposto() + " WHERE " + whereCondicaoVinculos + ")";
	}

	/**
	 * Combines the where condition and the link condition with OR, wrapping each in parentheses:
	 * "a=1" and "pk=7" give ((a=1) OR (pk=7)). If only one is present it is used alone, and if
	 * both are empty the result is an empty string. GetValProc placeholders are then resolved, and
	 * any that remain become NULL.
	 */
	protected String getWhereCondicaoVinculos() {
		String whereCondicao = getWhereCondicao();
		String whereCondicaoVinculos = "";
		String condicaoVinculosLigacoes = getCondicaoVinculosLigacoes();
		if ((whereCondicao != null) && (!whereCondicao.isEmpty())) {
			whereCondicaoVinculos += whereCondicao;
		}
		if ((condicaoVinculosLigacoes != null) && (condicaoVinculosLigacoes.length() > 0)) {
			if (whereCondicaoVinculos.length() > 0) {
				whereCondicaoVinculos = "((" + whereCondicaoVinculos + ") OR (" + condicaoVinculosLigacoes + "))";
			} else {
				whereCondicaoVinculos = condicaoVinculosLigacoes;
			}
		}
		whereCondicaoVinculos = processaFuncaoGetValProc(whereCondicaoVinculos);
		whereCondicaoVinculos = limpaCondicaoGetValProc(whereCondicaoVinculos);
		return whereCondicaoVinculos;
	}

	/**
	 * Builds one pk=id term per remote link to this scope's id, skipping links that have a remote
	 * field. For example, links to records 5 and 9 build " AND pk=5 AND pk=9", and the leading
	 * five-character " AND " is then cut.
	 */
	protected String getCondicaoVinculosLigacoes() {
		String condicao = "";
		HashSet<SysVinculo> sysVinculos = SysVinculo.getSysVinculosRemotos(id);
		for (SysVinculo sysVinculo : sysVinculos) {
			// Vínculos com campo remoto não entram na condição.
			if (sysVinculo.getCampoRemoto() != null) {
				continue;
			}
			condicao += " AND " + getPriKey() + "=";
			SysEscopo sysEscopoRemoto = sysVinculo.getSysEscopoRemoto();
			if (sysVinculo.getCampoRemoto() == null) {
				condicao += sysEscopoRemoto.getSysRegistroID();
			} else {
				if (sysEscopoRemoto instanceof SysEscopoFormatado) {
					condicao += "(SELECT " + sysVinculo.getCampoRemoto() + " FROM " + ((SysEscopoFormatado) sysEscopoRemoto).getNomeComposto() + " WHERE " + sysEscopoRemoto.getPriKey() + " = " + sysEscopoRemoto.getSysRegistroID() + ")";
				} else {
					condicao += "(SELECT " + sysVinculo.getCampoRemoto() + " FROM " + sysEscopoRemoto.getFrom() + " WHERE " + sysEscopoRemoto.getPriKey() + " = " + sysEscopoRemoto.getSysRegistroID() + ")";
				}
			}
		}

		//Remover os ANDs iniciais dos vínculos.
		condicao = UtilString.right(condicao, -5);

		return condicao;
	}

	/**
	 * Null or empty input is returned unchanged. Without a linked scope, placeholders are replaced
	 * by NULL. With one, its detail processes the text, and if that detail is null the text is
	 * returned untouched.
	 */
	String processaFuncaoGetValProc(String condicoes) {
		if ((condicoes == null) || (condicoes.isEmpty()))
			return condicoes;
		if (this.sysEscopoVinculado == null)
			return limpaCondicaoGetValProc(condicoes);
		SysDetalheFormatado sysDetalhe = sysEscopoVinculado.getSysDetalhe();
		if (sysDetalhe == null) {
			return condicoes;
		}
		condicoes = sysDetalhe.processaFuncaoGetValProc(condicoes);
		return condicoes;
	}

	String limpaCondicaoGetValProc(String condicao) {
		// Matches GetValProc('word') regardless of case, with only word characters inside the
		// quotes, so getvalproc('abc') becomes NULL; other argument forms are left in place.
		// quoteReplacement keeps the replacement literal.
		Pattern pattern = Pattern.compile("GetValProc\\('\\w*'\\)", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(condicao);
		if (!matcher.find()) {
			return condicao;
		}
		condicao = matcher.replaceAll(Matcher.quoteReplacement("NULL"));
		return condicao;
	}

	@Override
	public String getSelect() {
		if (getSysTabelaConsulta() != null) {
			String select = getSysTabelaConsulta().getSelect();
			if ((select != null) && (!select.isEmpty())) {
				select = processaFuncaoGetValProc(select);
				select = limpaCondicaoGetValProc(select);
				return select;
			}
		}
		return "*";
	}

	@Override
	public String getFrom() {
		if (getSysTabelaConsulta() != null) {
			String from = getSysTabelaConsulta().getFrom();
			if ((from != null) && (!from.isEmpty())) {
				return from;
			}
		}
		return getSysTabelaNome();
	}

	@Override
	public void wasRequestClose(ISelectable escopo) {
		super.wasRequestClose(escopo);
		this.sysTabelaConsulta = null;
		this.sysFiltro = null;
		this.sysDetalhe = null;
		this.sysEscopoVinculado = null;
	}

	// ******************************************************************************
	// Persistência
	// ******************************************************************************
	// campos: sysTabelaConsulta, where, orderBy, sysFiltro e vinculo.
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// Stream layout, which readExternal reads in the same order: the definition id; where and
		// orderBy, each written as an empty string when null; a flag telling whether a filter
		// follows, then the filter; and the linked scope id, or -1. The definition must not be
		// null here.
		out.writeInt(this.sysTabelaConsulta.getSysTabelaConsultaId());
		out.writeUTF(Nulls.isNull(where, ""));
		out.writeUTF(Nulls.isNull(orderBy, ""));
		out.writeBoolean(this.sysFiltro != null);
		if (this.sysFiltro != null) {
			out.writeObject(this.sysFiltro);
		}
		SysEscopoFormatado sysEscopoVinculado = getSysEscopoVinculado();
		int sysEscopoId = -1;
		if (sysEscopoVinculado != null) {
			sysEscopoId = sysEscopoVinculado.getId();
		}
		out.writeInt(sysEscopoId);

		Debug.debug("SysEscopoConsulta " + this + " foi gravado no stream");
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// Empty strings read back as null, mirroring writeExternal. init rebuilds the table and
		// detail before the filter is set, and aplicaFiltro runs even when no filter was stored.
		this.sysTabelaConsulta = SysTabelaConsulta.getSysTabelaConsulta(in.readInt());
		this.where = Nulls.nullIf(SysExecucao.collator, in.readUTF(), "");
		this.orderBy = Nulls.nullIf(SysExecucao.collator, in.readUTF(), "");
		this.init(this.sysTabelaConsulta, this.where, this.orderBy);
		boolean hasFiltro = in.readBoolean();
		if (hasFiltro) {
			SysFiltro sysFiltro = (SysFiltro) in.readObject();
			setSysFiltro(sysFiltro);
		}
		this.aplicaFiltro();

		int sysEscopoId = in.readInt();
		if (sysEscopoId == -1) {
			return;
		}
		// The linked scope is looked up by id in the scope registry, so it must already be
		// registered, and the cast requires it to be a SysEscopoFormatado.
		SysEscopoFormatado sysEscopoVinculado = (SysEscopoFormatado) SysEscopo.getSysEscopo(sysEscopoId);

		setSysEscopoVinculado(sysEscopoVinculado);
		Debug.debug("SysEscopoConsulta " + this + " foi lido do stream");

	}

}
