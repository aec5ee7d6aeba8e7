/*
 * Represents a leaf filter that compares one scalar field with a single value using one of five
 * comparison operators. The Operacao enum holds each operator's symbol, and that symbol is used as
 * is in the label, the summary and the SQL condition. The label and summary show ?? for a missing
 * operator and <NULO> for a missing value. getCondicao returns null unless the field, the operator
 * and the value are all set. Serialization writes the field, then the operator and the value, each
 * behind a presence flag, and reading follows the same layout.
 */
package com.quadelor.sys.filtro;

import com.quadelor.sys.campo.SysCampoFormatado;
import com.quadelor.sys.valor.SysValor;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Arrays;

public class SysFiltroCampoEscalarOperador extends SysFiltroCampoEscalar {

	private static final long serialVersionUID = 1L;

	public enum Operacao {
		CMP_EQUAL ("="),
		CMP_GREATER_THAN (">"),
		CMP_GREATER_THAN_EQUAL (">="),
		CMP_LOWER_THAN ("<"),
		CMP_LOWER_THAN_EQUAL("<=");

		/**
		 * Symbol stored as a char array; it is turned back into a String with new String when
		 * rendered, and compared with Arrays.equals on lookup.
		 */
		private final char[] alias;

		private Operacao(String alias) {
			this.alias = alias.toCharArray();
		}
		/**
		 * Returns the internal array itself, so writing into it changes the symbol for every later
		 * use of that constant.
		 */
		public char[] alias() {return alias;}
		/**
		 * Scans all constants and returns the one whose symbol matches the given characters
		 * exactly, so ">=" gives CMP_GREATER_THAN_EQUAL and an unmatched array gives null; it is
		 * an instance method, so it has to be called on some constant.
		 */
		public Operacao getOperacao(char[] alias) {
			for (Operacao operacao : Operacao.values()) {
				if (Arrays.equals(operacao.alias, alias)) {
					return operacao;
				}
			}
			return null;
		}
	}

	protected Operacao operacao;
	private SysValor sysValor;

	public SysFiltroCampoEscalarOperador() {
		super();
	}
	public SysFiltroCampoEscalarOperador(SysCampoFormatado sysCampo) {
		super(sysCampo);
	}
	public SysFiltroCampoEscalarOperador(SysCampoFormatado sysCampo, Operacao operacao, SysValor sysValor) {
		super();
		this.sysCampo = sysCampo;
		this.operacao = operacao;
		this.sysValor = sysValor;
	}

	public void setOperacao(Operacao operacao) {
		this.operacao = operacao;
	}

	public Operacao getOperacao() {
		return operacao;
	}

	public void setSysValor(SysValor sysValor) {
		this.sysValor = sysValor;
	}

	public SysValor getSysValor() {
		return sysValor;
	}

	@Override
	public SysFiltroCampoEscalarOperador clone() {
		// The operator is an enum constant and is shared as is; only the value is cloned.
		return new SysFiltroCampoEscalarOperador(sysCampo, operacao, sysValor != null ? sysValor.clone() : null);
	}

	@Override
	public String getAlias() {
		// For example, field Idade with CMP_GREATER_THAN and a value rendering as 18 gives "Idade
		// > 18"; with no operator and no value it gives "Idade ?? <NULO>".
		String alias = sysCampo.getAlias() + " ";
		if (operacao != null) {
			alias = alias + new String(operacao.alias);
		} else {
			alias = alias + "??";
		}
		if (sysValor != null) {
			alias = alias + " " + sysValor.getResultado();
		} else {
			alias = alias + " <NULO>";
		}
		return alias;
	}

	@Override
	public String getResultado() {
		// Same text as getAlias without the field label, so the example above becomes "> 18".
		String alias = "";
		if (operacao != null) {
			alias = alias + new String(operacao.alias);
		} else {
			alias = alias + "??";
		}
		if (sysValor != null) {
			alias = alias + " " + sysValor.getResultado();
		} else {
			alias = alias + " <NULO>";
		}
		return alias;
	}

	@Override
	public String getCondicao() {
		if (sysCampo != null && operacao != null && sysValor != null) {
			// No spaces are added around the symbol, so the result is the field name, then >, then
			// the value's SQL text.
			return sysCampo.getNome() + new String(operacao.alias()) + sysValor.getValorStringSql();
		} else {
			return null;
		}
	}

	@Override
	public int getIndexOfChild(SysFiltro sysFiltroChild) {
		return -1;
	}

	@Override
	public int getSysFiltroCount() {
		return 0;
	}

	@Override
	public SysFiltro getSysFiltroItem(int i) {
		return null;
	}

	@Override
	public boolean isLeaf() {
		return true;
	}

	@Override
	public String toString() {
		return "SysFiltroCampoescalarOperador[" + sysCampo + ", " + operacao + ", " + sysValor + "]";
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {

		SysCampoFormatado.writeCampo(out, sysCampo);

		// The operator goes through writeObject; Java serialization writes enum constants by name,
		// so readObject returns the same constant.
		if (operacao == null) {
			out.writeBoolean(false);
		} else {
			out.writeBoolean(true);
			out.writeObject(operacao);
		}
		if (sysValor == null) {
			out.writeBoolean(false);
		} else {
			out.writeBoolean(true);
			out.writeObject(sysValor);
		}
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {

		sysCampo = SysCampoFormatado.readCampo(in);

		// Follows writeExternal's order: the field, then the operator flag and object, then the
		// value flag and object; a false flag leaves that member unchanged.
		if (in.readBoolean()) {
			operacao = (Operacao)in.readObject();
		}
		if (in.readBoolean()) {
			sysValor = (SysValor)in.readObject();
		}
	}
}
