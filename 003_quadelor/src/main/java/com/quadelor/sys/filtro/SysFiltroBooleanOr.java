/*
 * Joins child filters with OR. getCondicao combines their non-empty conditions, clone copies each
 * child into a new node, and the alias shows the child count.
 */
package com.quadelor.sys.filtro;

public class SysFiltroBooleanOr extends SysFiltroBoolean {

	private static final long serialVersionUID = 1L;

	@Override
	public SysFiltroBoolean clone() {
		SysFiltroBooleanOr sysFiltroBooleanOrClone = new SysFiltroBooleanOr();
		for (SysFiltro sysFiltro: sysFiltros) {
			SysFiltro sysFiltroClone = sysFiltro.clone();
			sysFiltroBooleanOrClone.addSysFiltro(sysFiltroClone);
		}
		return sysFiltroBooleanOrClone;
	}

	@Override
	public String getAlias() {
		return "OU: "+sysFiltros.size();
	}

	@Override
	public String getCondicao() {
		String condicoes = "";
		int cnt = 0;
		for (SysFiltro sysFiltro: sysFiltros) {
			String condicao = sysFiltro.getCondicao();
			// Null or empty conditions are skipped and not counted, so one usable child is
			// returned bare, without parentheses.
			if ((condicao == null) || (condicao.isEmpty())) continue;
			// With children x, y, z: the first stays bare as x, the second wraps to (x) OR (y),
			// and the third appends to (x) OR (y) OR (z).
			if (cnt == 1) {
				condicoes = "("+condicoes+") OR ("+condicao+")";
			} else if (cnt > 1) {
				condicoes += " OR ("+condicao+")";
			} else {
				condicoes += condicao;
			}
			cnt++;
		}
		return condicoes;
	}
	
	@Override
	public String toString() {
		String parametros = "";
		for (SysFiltro sysFiltro : sysFiltros) {
			String parametro = "";
			parametro = sysFiltro.toString();
			// Children with empty text are left out of the comma list.
			if (parametro.isEmpty()) continue;
			if (!parametros.isEmpty()) parametros+=", ";
			parametros+=parametro;
		}
		return "SysFiltroBooleanOr["+parametros+"]";
	}

}
