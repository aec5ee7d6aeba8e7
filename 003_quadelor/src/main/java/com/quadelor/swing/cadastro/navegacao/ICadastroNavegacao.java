/*
 * Declares the contract for a component that moves through the records of a SysEscopo and acts on
 * them. It covers moving and selecting rows by index or record id, ordering, searching, filtering,
 * summarizing, printing and charting, and inserting, deleting and processing records.
 * Implementations must also meet the IPanelEditorSysValor, ISelectable and Externalizable
 * contracts.
 */
package com.quadelor.swing.cadastro.navegacao;

import com.quadelor.ISelectable;
import com.quadelor.swing.ActionExtension;
import com.quadelor.swing.IPanelEditorSysValor;
import com.quadelor.sys.escopo.SysEscopo;
import com.quadelor.sys.valor.SysRegistro;

import java.io.Externalizable;
import java.util.Set;

public interface ICadastroNavegacao extends IPanelEditorSysValor, ISelectable, Externalizable {
	public void setSysEscopo(SysEscopo sysEscopo);

	public SysEscopo getSysEscopo();

	public String getName();

	/**
	 * move o indice para o próximo elemento
	 */
	@ActionExtension
	public void moveNextRecord();

	/**
	 * move o indice para o elemento anterior
	 */
	@ActionExtension
	public void movePrevRecord();

	@ActionExtension
	public void insereRegistro();

	@ActionExtension
	public void insereRegistroCopia();

	public void setOrdem(String colunasOrdenadas);

	public String getOrdem();

	public void requestFocus();

	public boolean requestFocusInWindow();

	/**
	 * ajusta a coluna selecionada
	 */
	public void setColunaSelecionada(int colunaSelecionada);

	public int getColunaSelecionada();

	public String getTitulo(int coluna);

	/**
	 * seleciona a linha referente ao id
	 */
	public void selectSysRegistroId(int id);

	/**
	 * garante a exibição da linha selecionada
	 */
	public void scrollToSelectedRow();

	public void selectRow();

	/**
	 * seleciona a linha de 0 a tamanho da grade (indice[0..N])
	 */
	public void selectRow(int linha);

	public int getSelectedRow();

	public int getId();

	/**
	 * A multi-record selection is passed as a Set of SysRegistro, next to the single row index
	 * that getSelectedRow returns.
	 */
	public void setSysRegistrosSelecionados(Set<SysRegistro> sysRegistrosSelecionados);

	public Set<SysRegistro> getSysRegistrosSelecionados();

	/**
	 * These arrays give ids and names for several records, while getId returns a single int.
	 */
	public Integer[] getIds();

	public String[] getNomes();

	@ActionExtension
	public void salvaProcesso();

	@ActionExtension
	public void avancaProcesso();

	@ActionExtension
	public void excluiRegistrosSelecionados();

	@ActionExtension
	public void carregaProcesso();

	@ActionExtension
	public void descarregaProcesso();

	@ActionExtension
	public void editarFiltro();

	@ActionExtension
	public void filtroReaplicar();

	@ActionExtension
	public void imprimirRegistros();

	@ActionExtension
	public void graficarRegistros();

	@ActionExtension
	public void relatorioDinamico();

	@ActionExtension
	public void sumarizar();

	public void sumarizar(int coluna);

	@ActionExtension
	public void abreLigacao();

	@ActionExtension
	public void abreAnexo();

	@ActionExtension
	public void abreConjuntos();

	@ActionExtension
	public void procurar();

	public void procurar(int coluna);

	@ActionExtension
	public void procurarNext();

	@ActionExtension
	public void sortAsc();

	/**
	 * Sorting takes the column by name, while sumarizar and procurar take an int column index.
	 */
	public void sortAsc(String coluna);

	@ActionExtension
	public void sortDesc();

	public void sortDesc(String coluna);

}
