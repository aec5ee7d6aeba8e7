/*
 * Describes one column of a SysTabela, built from DbColMetaData by createSysCampo, with the alias
 * starting as the column name. As column values are fed in, setValorPadrao narrows them to a
 * common default value and setMaxLen tracks the widest estimated display width. getCharCount
 * combines that width with the length of the name. The ISelectable methods do nothing or return
 * fixed values.
 */
package com.quadelor.sys.campo;

import com.quadelor.DbColMetaData;
import com.quadelor.ISelectable;
import com.quadelor.Nulls;
import com.quadelor.sys.SysConexao;
import com.quadelor.sys.tabela.SysTabela;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;

public class SysCampo implements ISelectable {

	/**
	 * Sentinels compared by reference in setValorPadrao: INDEFINIDO means no value has been seen
	 * yet, and MULTIPLOS_VALORES means the values differed.
	 */
	public static final String INDEFINIDO = "INDEFINIDO";
	public static final String MULTIPLOS_VALORES = "MULTIPLOS_VALORES";

	public static SysCampo createSysCampo(SysTabela sysTabela, DbColMetaData metaData) {
		SysCampo sysCampo = new SysCampo(sysTabela);
		sysCampo.sysCampoNome = metaData.nomeColuna;
		sysCampo.sysCampoAlias = metaData.nomeColuna;
		sysCampo.tipoMetaDado = metaData.tipoColuna;
		sysCampo.classe = metaData.classColuna;

		return sysCampo;
	}

	protected SysTabela sysTabela;
	protected String sysCampoNome;
	protected String sysCampoAlias;
	protected int tipoMetaDado;
	protected Class<?> classe;

	protected Object valorPadrao = INDEFINIDO;
	/**
	 * -1 means no value has been measured yet.
	 */
	protected int maxLen = -1;

	public SysCampo() {
	}

	public SysCampo(SysTabela sysTabela) {
		this.sysTabela = sysTabela;
	}

	public SysTabela getSysTabela() {
		return sysTabela;
	}

	/**
	 * Falls back to SysConexao.getSysConexao() when there is no table or the table yields no
	 * connection.
	 */
	public SysConexao getSysConexao() {
		SysConexao sysConexao = null;
		if (sysTabela != null) {
			sysConexao = sysTabela.getSysConexao();
		}
		if (sysConexao == null) {
			sysConexao = SysConexao.getSysConexao();
		}
		return sysConexao;
	}

	public String getSysTabelaNome() {
		if (sysTabela != null) {
			return sysTabela.getSysTabelaNome();
		}
		return null;
	}

	public String getNome() {
		return sysCampoNome;
	}

	public void setNome(String Nome) {
		sysCampoNome = Nome;
	}

	public String getAlias() {
		return Nulls.isNull(sysCampoAlias, sysCampoNome);
	}

	public String getAliasPath() {
		return sysTabela.getAlias()+"/"+this.getAlias();
	}

	public void setAlias(String alias) {
		sysCampoAlias = alias;
	}

	public int getTipoMetaDado() {
		return tipoMetaDado;
	}

	public Class<?> getClasse() {
		return classe;
	}

	/**
	 * Returns the larger of the name length and getMaxLen, so before any setMaxLen it is the name
	 * length; getNome must be non-null.
	 */
	public int getCharCount() {
		final int charCountTitulo = getNome().length();
		final int charCountColuna = getMaxLen();
		return Math.max(charCountTitulo, charCountColuna);
	}

	public Object getValorPadrao() {
		return this.valorPadrao;
	}

	public int getMaxLen() {
		return this.maxLen;
	}

	public void resetValorPadrao() {
		this.valorPadrao = INDEFINIDO;
	}

	public void resetMaxLen() {
		this.maxLen = -1;
	}

	/**
	 * MULTIPLOS_VALORES sticks until resetValorPadrao. Example: 5 then an equal Integer 5 keeps 5,
	 * and a later 7 switches to MULTIPLOS_VALORES. null followed by null keeps null, but null
	 * followed by 5 also switches.
	 */
	public void setValorPadrao(Object valorPadrao) {
		if (this.valorPadrao == MULTIPLOS_VALORES) {
			// já há múltiplos valores, nada mais a alterar
			return;
		}
		if (this.valorPadrao == INDEFINIDO) {
			// ainda não foi iniciado, portanto este será o primeiro valor
			this.valorPadrao = valorPadrao;
			return;
		}
		if (this.valorPadrao == valorPadrao) {
			// são tentativas de atualizar o mesmo valor
			return;
		}
		if (this.valorPadrao == null || valorPadrao == null) {
			// já há valor setado, mas um deles é null, outro não
			this.valorPadrao = MULTIPLOS_VALORES;
			return;
		}
		if (!this.valorPadrao.equals(valorPadrao)) {
			// já há valor setado, mas eles são diferentes
			this.valorPadrao = MULTIPLOS_VALORES;
			return;
		}
		this.valorPadrao = valorPadrao;
	}

	/**
	 * Estimates one value's width by its type: String length, fixed widths for the listed number,
	 * date and boolean types, and 0 for null. It then keeps the maximum seen, so "abc" then an
	 * Integer gives max(3, 10) = 10. Other types yield -1 and leave the width unchanged.
	 */
	public void setMaxLen(Object valor) {
		int maxLen = -1;
		if (valor == null) {
			maxLen = 0;
		} else if (valor instanceof String) {
			maxLen = ((String)valor).length();
		} else if (valor instanceof Integer) {
			maxLen = 10;
		} else if (valor instanceof Timestamp) {
			maxLen = 20;
		} else if (valor instanceof BigDecimal) {
			maxLen = 12;
		} else if (valor instanceof Boolean) {
			maxLen = 3;
		} else if (valor instanceof Float) {
			maxLen = 7;
		} else if (valor instanceof Double) {
			maxLen = 7;
		}
		this.maxLen = Math.max(this.maxLen, maxLen);
	}

	@Override
	public boolean canClose(ISelectable selectable) {
		return true;
	}

	@Override
	public String toString() {
		return getSysTabela()+"."+sysCampoNome;
	}
	@Override
	public void wasRequestClose(ISelectable selectable) {
	}
	@Override
	public void wasSelected() {
	}
	@Override
	public void wasUnSelected() {
	}
	@Override
	public void setISelectableParent(ISelectable selectableParent) {
	}
	@Override
	public ISelectable getISelectableParent() {
		return null;
	}
	@Override
	public ISelectable[] getISelectableComponents() {
		return null;
	}

	/**
	 * For each field in order, tries the exact, case-sensitive name and then the alias, and
	 * returns the first field matching either; null when none does.
	 */
	public static SysCampo findSysCampo(List<SysCampo> sysCampos, String sysCampoNome) {
		for (SysCampo sysCampo : sysCampos) {
			if (sysCampo.getNome().equals(sysCampoNome)) {
				return sysCampo;
			}
			if (sysCampo.getAlias().equals(sysCampoNome)) {
				return sysCampo;
			}
		}
		return null;
	}

}
