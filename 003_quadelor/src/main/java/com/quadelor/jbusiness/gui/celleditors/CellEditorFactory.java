/*
 * Chooses, by the field's IfDataType, which editor to build for a value: an inline cell editor
 * (DBCampo) for a row value or a filter field, and a larger zoom panel (IPanelEditorSysValor) for
 * a row value. Each public method reads the type from the value's SysCampoFormatado and first
 * checks a static weak-keyed cache keyed by that field, returning any hit unchanged. On a miss, an
 * if/else chain picks the class to build, and the first branch that lists the type wins. A type
 * that no branch lists yields null, so callers must handle a missing editor. Zoom panels are
 * reused through each panel class's find method before a new one is created.
 */
package com.quadelor.jbusiness.gui.celleditors;

import com.quadelor.Debug;
import com.quadelor.jbusiness.gui.formCadastro.Cadastro;
import com.quadelor.jbusiness.gui.formFiltro.Filtro;
import com.quadelor.jbusiness.gui.panels.EditObjetoComplexo;
import com.quadelor.jbusiness.gui.panels.EditText;
import com.quadelor.jbusiness.gui.panels.EditTextJava;
import com.quadelor.jbusiness.gui.panels.EditTextScriptJava;
import com.quadelor.jbusiness.gui.panels.EditTextSql;
import com.quadelor.swing.IPanelEditorSysValor;
import com.quadelor.sys.campo.IfDataType;
import com.quadelor.sys.campo.SysCampoFormatado;
import com.quadelor.sys.filtro.SysFiltroCampo;
import com.quadelor.sys.valor.SysValor;

import java.util.WeakHashMap;

public class CellEditorFactory {

	/**
	 * Both cell-editor methods read this cache keyed by field definition, so a row value and a
	 * filter field on the same SysCampoFormatado share one entry. WeakHashMap drops an entry once
	 * its key is no longer strongly reachable elsewhere.
	 */
	private static final WeakHashMap<SysCampoFormatado, DBCampo> dbCampoBySysCampoFormatado = new WeakHashMap<>();
	/**
	 * Cache for zoom panels, read only by getZoomEdicaoComponent. Its weak keys mean a cached
	 * panel does not keep its field definition alive.
	 */
	private static final WeakHashMap<SysCampoFormatado, IPanelEditorSysValor> iPanelEditorSysValorBySysCampoFormatado
	= new WeakHashMap<>();

	/**
	 * Builds the inline editor for a row value. Example: a field typed Data_Inicial is not in the
	 * text list, so it reaches the calendar branch and gets a DBCampoCalendario bound to sysValor.
	 * A null type (field not yet configured) and the executable, complex-object, structured-filter
	 * and execution types all get DBCampoXXX. Identificador_único is in no list, so on a cache
	 * miss it returns null.
	 */
	public static DBCampo getEditComponent(SysValor sysValor) {
		SysCampoFormatado sysCampo = sysValor.getSysCampo();
		IfDataType tipoI = sysCampo.getIfDataType();
		// This is checked before the type dispatch, so a cached editor is returned even if the
		// field's type has changed since it was stored.
		DBCampo dbCampo = dbCampoBySysCampoFormatado.get(sysCampo);
		if (dbCampo != null)
			return dbCampo;
		// The first matching branch wins.
		if (	 tipoI == IfDataType.Identificador_ID
				|| tipoI == IfDataType.Identificador_Texto
				|| tipoI == IfDataType.Ordenador
				|| tipoI == IfDataType.Ajuda_Limitada
				|| tipoI == IfDataType.Texto_Limitado_Simples
				|| tipoI == IfDataType.Senha_Criptografada
				|| tipoI == IfDataType.Campo_Expressão_SQL
				|| tipoI == IfDataType.Campo_Sim_Não
				|| tipoI == IfDataType.Numérico_Inteiro
				|| tipoI == IfDataType.Numérico_NF
				|| tipoI == IfDataType.Numérico_Decimal
				|| tipoI == IfDataType.Numérico_Decimal_Moeda
				|| tipoI == IfDataType.Numérico_Decimal_Porcentual
				|| tipoI == IfDataType.Numérico_Flutuante
				|| tipoI == IfDataType.Texto_SQL_Expressão_de_Campo
				|| tipoI == IfDataType.Texto_SQL_cláusula_FROM
				|| tipoI == IfDataType.Texto_SQL_cláusula_WHERE
				|| tipoI == IfDataType.Cor
				|| tipoI == IfDataType.Ligação_MovConta
				|| tipoI == IfDataType.Seleção_de_opções_limitadas
				|| tipoI == IfDataType.Texto_ilimitado
				) {		
			dbCampo = new DBCampoTexto(sysValor);
		} else	if (tipoI == IfDataType.Data_Hora_Genérica
				|| tipoI == IfDataType.Data_Hora_Criação
				|| tipoI == IfDataType.Data_Hora_Alteração
				|| tipoI == IfDataType.Data_Inicial
				|| tipoI == IfDataType.Data_Final
				) {
				dbCampo = new DBCampoCalendario(sysValor);
			} else if (tipoI == IfDataType.Caixa_de_combinação_padrão
					|| tipoI == IfDataType.Dados_Tipos_Cadastrados
					|| tipoI == IfDataType.Usuario_Criador
					|| tipoI == IfDataType.Usuario_Alterador
					|| tipoI == IfDataType.Grupo_de_usuários
					) {
						dbCampo = new DBCampoCombo(sysValor);
			} else if (tipoI == IfDataType.Icone) {
						dbCampo = new DBCampoComboIcones(sysValor);
				} else if (tipoI == IfDataType.Interface_do_Campo) {
					dbCampo = new DBCampoComboIfDataType(sysValor);
				} else if (tipoI == IfDataType.Forma_de_Armazenamento_no_DB) {
					dbCampo = new DBCampoComboDbDataType(sysValor);
				} else if (tipoI == null // campo não configurado ainda
						|| tipoI == IfDataType.Executável_SQL_VbScript_Java
						|| tipoI == IfDataType.Executável_Script_Java
						|| tipoI == IfDataType.Executável_Java
						|| tipoI == IfDataType.Executável_SQL
						|| tipoI == IfDataType.Objeto_Genérico_Complexo
						|| tipoI == IfDataType.Filtro_Estruturado
						|| tipoI == IfDataType.Campo_de_Execução
						){
					// Comparing with == lets the null type reach this branch without throwing.
					dbCampo = new DBCampoXXX(sysValor);
				}
				return dbCampo;
	}

	/**
	 * Filter-row counterpart of getEditComponent, building editors from the SysFiltroCampo. The
	 * split differs: the four executable types and Campo_de_Execução are edited as plain text
	 * here, whereas a row value gets DBCampoXXX for them.
	 */
	public static DBCampo getEditFiltroComponent(SysFiltroCampo sysFiltroCampo) {
		SysCampoFormatado sysCampo = sysFiltroCampo.getSysCampo();
		IfDataType tipoI = sysCampo.getIfDataType();
		// Uses the same cache as getEditComponent, so an entry for this field is returned for
		// filters too.
		DBCampo dbCampo = dbCampoBySysCampoFormatado.get(sysCampo);
		if (dbCampo != null)
			return dbCampo;
		if (	 tipoI == IfDataType.Identificador_ID
				|| tipoI == IfDataType.Identificador_Texto
				|| tipoI == IfDataType.Ordenador
				|| tipoI == IfDataType.Ajuda_Limitada
				|| tipoI == IfDataType.Texto_Limitado_Simples
				|| tipoI == IfDataType.Senha_Criptografada
				|| tipoI == IfDataType.Campo_Expressão_SQL
				|| tipoI == IfDataType.Campo_Sim_Não
				|| tipoI == IfDataType.Numérico_Inteiro
				|| tipoI == IfDataType.Numérico_NF
				|| tipoI == IfDataType.Numérico_Decimal
				|| tipoI == IfDataType.Numérico_Decimal_Moeda
				|| tipoI == IfDataType.Numérico_Decimal_Porcentual
				|| tipoI == IfDataType.Numérico_Flutuante
				|| tipoI == IfDataType.Texto_SQL_Expressão_de_Campo
				|| tipoI == IfDataType.Texto_SQL_cláusula_FROM
				|| tipoI == IfDataType.Texto_SQL_cláusula_WHERE
				|| tipoI == IfDataType.Executável_SQL_VbScript_Java
				|| tipoI == IfDataType.Executável_Script_Java
				|| tipoI == IfDataType.Executável_Java
				|| tipoI == IfDataType.Executável_SQL
				|| tipoI == IfDataType.Campo_de_Execução
				|| tipoI == IfDataType.Cor
				|| tipoI == IfDataType.Ligação_MovConta
				|| tipoI == IfDataType.Seleção_de_opções_limitadas
				|| tipoI == IfDataType.Texto_ilimitado
				) {		
			dbCampo = new DBCampoTexto(sysFiltroCampo);
		} else	if (tipoI == IfDataType.Data_Hora_Genérica
				|| tipoI == IfDataType.Data_Hora_Criação
				|| tipoI == IfDataType.Data_Hora_Alteração
				|| tipoI == IfDataType.Data_Inicial
				|| tipoI == IfDataType.Data_Final
				) {
				dbCampo = new DBCampoCalendario(sysFiltroCampo);
			} else if (tipoI == IfDataType.Caixa_de_combinação_padrão
					|| tipoI == IfDataType.Dados_Tipos_Cadastrados
					|| tipoI == IfDataType.Usuario_Alterador
					|| tipoI == IfDataType.Usuario_Criador
					|| tipoI == IfDataType.Grupo_de_usuários
					) {
						dbCampo = new DBCampoCombo(sysFiltroCampo);
			} else if (tipoI == IfDataType.Interface_do_Campo) {
				dbCampo = new DBCampoComboIfDataType(sysFiltroCampo);
			} else if (tipoI == IfDataType.Forma_de_Armazenamento_no_DB) {
				dbCampo = new DBCampoComboDbDataType(sysFiltroCampo);
			} else if (tipoI == IfDataType.Icone) {
				dbCampo = new DBCampoComboIcones(sysFiltroCampo);
			} else if (tipoI == IfDataType.Filtro_Estruturado) {
				// A structured-filter field gets no inline filter editor, and the caller receives
				// null just as it would for an unlisted type.
				dbCampo = null;
			} else if (tipoI == null // campo não configurado ainda
					|| tipoI == IfDataType.Objeto_Genérico_Complexo
					){
					dbCampo = new DBCampoXXX(sysFiltroCampo);
				}
				return dbCampo;
	}

	/**
	 * Picks the larger editing panel opened for a value. Plain text and numeric types share
	 * EditText, the script and Java types have their own editors, and the SQL-like types use
	 * EditTextSql. Lookup types open the referenced Cadastro, structured filters open Filtro and
	 * complex objects open EditObjetoComplexo. Date, Ordenador, Cor and any unlisted type return
	 * null, meaning no zoom panel.
	 */
	public static IPanelEditorSysValor getZoomEdicaoComponent(SysValor sysValor) {
		SysCampoFormatado sysCampo = sysValor.getSysCampo();
		IfDataType tipoI = sysCampo.getIfDataType();
		// A cache hit returns at once, before every branch below, including the referenced-table
		// check.
		IPanelEditorSysValor editSysValor = iPanelEditorSysValorBySysCampoFormatado.get(sysCampo);
		if (editSysValor != null) {
			return editSysValor;
		}
		if (	 tipoI == IfDataType.Identificador_Texto
				|| tipoI == IfDataType.Ajuda_Limitada
				|| tipoI == IfDataType.Texto_Limitado_Simples
				|| tipoI == IfDataType.Senha_Criptografada
				|| tipoI == IfDataType.Executável_SQL_VbScript_Java
				|| tipoI == IfDataType.Ligação_MovConta
				|| tipoI == IfDataType.Texto_ilimitado
				) {		
			editSysValor = getEditSysValorEditText(sysValor);
		} else if (tipoI == IfDataType.Executável_Script_Java) {
			editSysValor = getEditSysValorEditTextScriptJava(sysValor);
		} else if (tipoI == IfDataType.Executável_Java) {
			editSysValor = getEditSysValorEditTextJava(sysValor);
		} else if (tipoI == IfDataType.Executável_SQL
				|| tipoI == IfDataType.Campo_de_Execução
				|| tipoI == IfDataType.Campo_Expressão_SQL
				) {
			editSysValor = getEditSysValorEditTextSql(sysValor);
		} else if (tipoI == IfDataType.Caixa_de_combinação_padrão
				|| tipoI == IfDataType.Dados_Tipos_Cadastrados
				|| tipoI == IfDataType.Grupo_de_usuários
				|| tipoI == IfDataType.Usuario_Criador
				|| tipoI == IfDataType.Usuario_Alterador
				) {
			if (sysCampo.getReferenciaId() == 0) { // sem tabela referenciada não há cadastro para abrir
				// Passes a new Throwable, which captures the current stack, together with a
				// message naming the field. The method then returns null instead of opening a
				// Cadastro that has no table.
				Debug.debug(new Throwable(), "Faltou definir a tabela referenciada no campo " + sysCampo + ".");
				return null;
			} else {
				editSysValor = getEditSysValorCadastro(sysValor);
			}
		} else if (tipoI == IfDataType.Dados_Tipos_Cadastrados) {
			editSysValor = getEditSysValorCadastro(sysValor);
		} else if (	tipoI == IfDataType.Data_Hora_Genérica
				|| tipoI == IfDataType.Data_Inicial
				|| tipoI == IfDataType.Data_Final
				|| tipoI == IfDataType.Data_Hora_Alteração
				|| tipoI == IfDataType.Data_Hora_Criação
				) {
			editSysValor = null;
		} else if (	tipoI == IfDataType.Numérico_Inteiro
				|| tipoI == IfDataType.Numérico_NF
				|| tipoI == IfDataType.Numérico_Decimal
				|| tipoI == IfDataType.Numérico_Decimal_Moeda
				|| tipoI == IfDataType.Numérico_Decimal_Porcentual
				|| tipoI == IfDataType.Numérico_Flutuante
				) {
			editSysValor = getEditSysValorEditText(sysValor);
		} else if (	tipoI == IfDataType.Ordenador) {
			editSysValor = null;
		} else if (	tipoI == IfDataType.Texto_SQL_Expressão_de_Campo
				|| tipoI == IfDataType.Texto_SQL_cláusula_FROM
				|| tipoI == IfDataType.Texto_SQL_cláusula_WHERE
				) {
			editSysValor = getEditSysValorEditText(sysValor);
		} else if (tipoI == IfDataType.Filtro_Estruturado) {
			editSysValor = getEditSysValorFiltro(sysValor);
		} else if (	tipoI == IfDataType.Cor) {
			editSysValor = null;
		} else if (tipoI == IfDataType.Objeto_Genérico_Complexo) {
			editSysValor = getEditSysValorObjetoComplexo(sysValor);
		} else {
			editSysValor = null;
		}
		return editSysValor;
	}

	/**
	 * Reuses the EditText that EditText.findEditText finds for this value, so repeated zoom
	 * requests on one value lead to the same panel. Only when none is found is a new one built.
	 * Each helper below follows this find-then-create pattern with its own panel class.
	 */
	private static IPanelEditorSysValor getEditSysValorEditText(SysValor sysValor) {
		IPanelEditorSysValor editSysValor = EditText.findEditText(sysValor);
		if (editSysValor == null)
			editSysValor = new EditText(sysValor);
		return editSysValor;
	}

	private static IPanelEditorSysValor getEditSysValorEditTextSql(SysValor sysValor) {
		// The lookup goes through EditText.findEditText, and an EditTextSql is created only when
		// that lookup finds nothing.
		IPanelEditorSysValor editSysValor = EditText.findEditText(sysValor);
		if (editSysValor == null)
			editSysValor = new EditTextSql(sysValor);
		return editSysValor;
	}

	private static IPanelEditorSysValor getEditSysValorEditTextScriptJava(SysValor sysValor) {
		IPanelEditorSysValor editSysValor = EditTextScriptJava.findEditTextScriptJava(sysValor);
		if (editSysValor == null)
			editSysValor = new EditTextScriptJava(sysValor);
		return editSysValor;
	}

	private static IPanelEditorSysValor getEditSysValorEditTextJava(SysValor sysValor) {
		IPanelEditorSysValor editSysValor = EditTextJava.findEditTextJava(sysValor);
		if (editSysValor == null)
			editSysValor = new EditTextJava(sysValor);
		return editSysValor;
	}

	private static IPanelEditorSysValor getEditSysValorCadastro(SysValor sysValor) {
		// Called from the lookup-type branch only after getReferenciaId has been found to be
		// nonzero.
		IPanelEditorSysValor editSysValor = Cadastro.findCadastro(sysValor);
		if (editSysValor == null)
			editSysValor = new Cadastro(sysValor);
		return editSysValor;
	}

	private static IPanelEditorSysValor getEditSysValorFiltro(SysValor sysValor) {
		IPanelEditorSysValor editSysValor = Filtro.findFiltro(sysValor);
		if (editSysValor == null)
			editSysValor = new Filtro(sysValor);
		return editSysValor;
	}

	private static IPanelEditorSysValor getEditSysValorObjetoComplexo(SysValor sysValor) {
		IPanelEditorSysValor editSysValor = EditObjetoComplexo.findEditObjetoComplexo(sysValor);
		if (editSysValor == null)
			editSysValor = new EditObjetoComplexo(sysValor);
		return editSysValor;
	}

}
