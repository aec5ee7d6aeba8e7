/*
 * Joins child filters with AND. getCondicao combines their non-empty conditions, clone copies each
 * child into a new node, and the alias shows the child count.
 */
package com.quadelor.sys.filtro;

public class SysFiltroBooleanAnd extends SysFiltroBoolean {

	private static final long serialVersionUID = 1L;

	@Override
	public SysFiltroBoolean clone() {
		SysFiltroBooleanAnd sysFiltroBooleanAndClone = new SysFiltroBooleanAnd();
		for (SysFiltro sysFiltro: sysFiltros) {
			SysFiltro sysFiltroClone = sysFiltro.clone();
			sysFiltroBooleanAndClone.addSysFiltro(sysFiltroClone);
		}
		return sysFiltroBooleanAndClone;
	}

	@Override
	public String getAlias() {
		return "E: "+sysFiltros.size();
	}

	@Override
	public String getCondicao() {
		String condicoes = "";
		int cnt = 0;
		for (SysFiltro sysFiltro: sysFiltros) {
			String condicao = sysFiltro.getCondicao();
			// Null or empty conditions are skipped and not counted, so a node with no usable
			// children gives an empty string.
			if ((condicao == null) || (condicao.isEmpty())) continue;
			// With children a, b, c: the first stays bare as a, the second wraps to (a) AND (b),
			// and the third appends to (a) AND (b) AND (c).
			if (cnt == 1) {
				condicoes = "("+condicoes+") AND ("+condicao+")";
			} else if (cnt > 1) {
				condicoes += " AND ("+condicao+")";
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
		return "SysFiltroBooleanAnd["+parametros+"]";
	}
	
}
