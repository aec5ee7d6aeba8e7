/*
 * Turns a value into a read-only Swing component for a table cell, chosen by the field's
 * IfDataType. Most types show the value's formatted result as a plain JLabel. Icons, type-code
 * fields, complex objects and structured filters get labels with images or looked-up names. Every
 * path ends in a non-null JLabel, which is empty when there is nothing to show.
 */
package com.quadelor.jbusiness.gui.celleditors;

import com.quadelor.DbDataType;
import com.quadelor.sys.SysDicionario;
import com.quadelor.sys.SysExecucao;
import com.quadelor.sys.campo.IfDataType;
import com.quadelor.sys.campo.SysCampoFormatado;
import com.quadelor.sys.valor.SysValor;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class CellRendererFactory {

	/**
	 * A null value gets an empty label before its field is read, so getSysCampo is never called on
	 * null.
	 */
	public static JComponent getRendererComponent(SysValor sysValor) {
		if (sysValor == null) {
			return new JLabel("");
		}
		SysCampoFormatado sysCampo = sysValor.getSysCampo();
		IfDataType tipoI = sysCampo.getIfDataType();
		JComponent jComponent = null;
		if (	 tipoI == IfDataType.Identificador_ID
				|| tipoI == IfDataType.Identificador_Texto
				|| tipoI == IfDataType.Identificador_único
				|| tipoI == IfDataType.Usuario_Criador
				|| tipoI == IfDataType.Data_Hora_Criação
				|| tipoI == IfDataType.Usuario_Alterador
				|| tipoI == IfDataType.Data_Hora_Alteração
				|| tipoI == IfDataType.Ordenador
				|| tipoI == IfDataType.Ajuda_Limitada
				|| tipoI == IfDataType.Texto_Limitado_Simples
				|| tipoI == IfDataType.Senha_Criptografada
				|| tipoI == IfDataType.Campo_Expressão_SQL
				|| tipoI == IfDataType.Grupo_de_usuários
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
				|| tipoI == IfDataType.Data_Hora_Genérica
				|| tipoI == IfDataType.Data_Inicial
				|| tipoI == IfDataType.Data_Final
				|| tipoI == IfDataType.Campo_de_Execução
				|| tipoI == IfDataType.Ligação_MovConta
				|| tipoI == IfDataType.Caixa_de_combinação_padrão
				|| tipoI == IfDataType.Dados_Tipos_Cadastrados
				|| tipoI == IfDataType.Dados_Tipos_Cadastrados
				|| tipoI == IfDataType.Executável_SQL_VbScript_Java
				|| tipoI == IfDataType.Executável_Script_Java
				|| tipoI == IfDataType.Executável_Java
				|| tipoI == IfDataType.Executável_SQL
				|| tipoI == IfDataType.Seleção_de_opções_limitadas
				|| tipoI == IfDataType.Texto_ilimitado
				) {		
			jComponent = new JLabel(sysValor.getResultado());
		} else if (tipoI == IfDataType.Icone) {
			String nomeIcone = sysValor.getResultado();
			if (nomeIcone != null) {
				// Loads the image for the stored name at size 16 and shows it to the left of the
				// name.
				ImageIcon imageIcon = SysExecucao.getImagem(nomeIcone, 16);
				jComponent = new JLabel(nomeIcone, imageIcon, SwingConstants.LEFT);
			} else {
				jComponent = new JLabel("");
			}
		} else if (tipoI == IfDataType.Interface_do_Campo) {
			// The stored value is cast to Integer, so a value of any other class throws
			// ClassCastException. Null, or a code of zero or below, counts as unset. Example: a
			// stored 0 skips the lookup and renders an empty label.
			Integer tipoId = (Integer)sysValor.getValor();
			IfDataType ifDataType = null;
			if (tipoId != null && tipoId>0) {
				ifDataType = IfDataType.getIfDataType(tipoId);
			}
			if (ifDataType != null) {
				jComponent = new JLabel(ifDataType.getName(), null, SwingConstants.LEFT);
			} else {
				jComponent = new JLabel("");
			}
		} else if (tipoI == IfDataType.Forma_de_Armazenamento_no_DB) {
			Integer tipoId = (Integer)sysValor.getValor();
			DbDataType dbDataType = null;
			if (tipoId != null && tipoId>0) {
				dbDataType = DbDataType.getDbDataType(tipoId);
			}
			if (dbDataType != null) {
				jComponent = new JLabel(dbDataType.getName(), null, SwingConstants.LEFT);
			} else {
				jComponent = new JLabel("");
			}
		} else if (tipoI == IfDataType.Objeto_Genérico_Complexo) {
			// This only checks that a result exists. The label then shows the dictionary's term
			// and image rather than the object's content.
			if (sysValor.getResultado() != null) {
				SysDicionario sysDicionario = SysDicionario.getDicionario("imagemObjetoComplexo");
				ImageIcon imageIcon = sysDicionario.getImageIcon();
				String valor = sysDicionario.getDicionarioTermo();
				jComponent = new JLabel(valor, imageIcon, SwingConstants.LEFT);
			} else {
				jComponent = new JLabel("");
			}
		} else if (tipoI == IfDataType.Filtro_Estruturado) {
			// Unlike the complex-object branch, this shows the dictionary label even when the
			// value is empty.
			SysDicionario sysDicionario = SysDicionario.getDicionario("imagemFiltro");
			ImageIcon imageIcon = sysDicionario.getImageIcon();
			String valor = sysDicionario.getDicionarioTermo();
			jComponent = new JLabel(valor, imageIcon, SwingConstants.LEFT);
		} else	if (tipoI == null // campo não configurado ainda
				&& sysValor != null
				){
				jComponent = new JLabel(sysValor.getResultado());
		}
		// Covers any type that no branch lists, so callers never receive null.
		if (jComponent == null) {
			jComponent = new JLabel("");
		}
		return jComponent;
	}

}
