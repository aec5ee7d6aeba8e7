/*
 * Fills the selection panel with fields that carry both a display description and a field name,
 * and returns the picked field names as a comma-separated string. Fields come from one of three
 * sources: an explicit comma list, a metadata query built for a set of CFOP tables, or a catalog
 * query listing the columns of the given tables. A caller-supplied query replaces either built
 * query. Every result is added to the inherited available set, so repeated calls add to earlier
 * results instead of replacing them.
 */
package com.quadelor.jbusiness.gui.panels;

import com.quadelor.jbusiness.sys.SysConexao;

import java.util.ArrayList;

public class EditSelecionaCampos extends EditSeleciona
{
	public String getResultByName()
	{
		StringBuffer strBuffer    = new StringBuffer();
		int i=0;
		// Every selected item must be this subclass's ItemData for the cast to succeed, which
		// holds when items come from aplicaFiltro.
		for(EditSeleciona.ItemData itemData: this.selecionados)
		{
			if(i>0) strBuffer.append(", ");
			strBuffer.append(((EditSelecionaCampos.ItemData) itemData).getCampo());
			i++;
		}
		return strBuffer.toString();
	}
	/*
	 * Usa leitores padrões de conexão de dados
	 */
	public boolean aplicaFiltro(String listaDeTabelas, int cfopId, boolean tabelasDinamicas, String listaDeCampos, String query)
	{
		return aplicaFiltro(listaDeTabelas, cfopId, tabelasDinamicas, listaDeCampos, SysConexao.getSysConexao(), query);
	}
	/*
	 * Usa leitores dinâmicos de conexão de dados
	 * Existem 2 tipos 
	 * - Tipo1: um conjunto de tabelas é dito dinâmico, os campos da tabela serão obtidos com o padrão SYS para aquele conjunto de tabelas
	 * - Tipo2: o conteúdo pode ser diretamente escrito pelo usuário
	 */
	public boolean aplicaFiltro(String listaDeTabelas, int cfopId, boolean tabelasDinamicas, String listaDeCampos, SysConexao sysConexao, String query)
	{
		// Ids are positions starting at 1, and each name serves as both description and field
		// name. "a,b" gives (1, a, a) and (2, b, b), and the spaces around names are kept.
		if(listaDeCampos != null)
		{
			String campos[]       = listaDeCampos.split(",");
			int id                = 0;
			for(String campo: campos)
			{
				id++;
				disponiveis.add(new EditSelecionaCampos.ItemData(id, campo, campo));
			}
		}
		else
		{
			// Quotes are stripped, names are trimmed, and empty entries become the name NULL. For
			// example, "'A',,'B'" becomes "A,NULL,B" before listaDeNomesSql quotes each name
			// again.
			if(tabelasDinamicas && listaDeTabelas != null && (query == null || query.isEmpty()))
			{
											listaDeTabelas = listaDeTabelas.replace("'", "");
				String arrAuxiliar[]   	= listaDeTabelas.split(",");
				listaDeTabelas			= "";
				for (int i=0; i < arrAuxiliar.length; i++)
					if(arrAuxiliar[i].isEmpty())
						listaDeTabelas = listaDeTabelas + ",NULL";
					else listaDeTabelas = listaDeTabelas + "," + arrAuxiliar[i].trim();
				listaDeTabelas        = listaDeTabelas.substring(1, listaDeTabelas.length());
				// Tables are filtered by CFOP id when cfopId is positive, otherwise by a null
				// CFOP. Only fields whose viewer or reader group includes the current user, or
				// that have no group, are returned.
				query               = "SELECT CFOPsCampo_ID, ISNULL(NULLIF(LTRIM(CC.CCPAlias),''),CC.CFOPsCampo) Alias, CFOPsCampo, CFOPsTabela \n"
									+ "  FROM CFOPsCampos CC WITH(NOLOCK) INNER JOIN CFOPsTabelas CT WITH(NOLOCK) ON CT.CFOPsTabela_ID=CC.CCPCFOPsTabelaID \n"
									+ "  WHERE "+(cfopId > 0 ? "CTCFOPID="+cfopId : "CTCFOPID IS NULL")+" \n"
									+ "    AND CT.CFOPsTabela IN ("+listaDeNomesSql(listaDeTabelas)+") \n"
									+ "    AND ISNULL(CC.CFOPsCampo,'')<>'' \n"
									+ "    AND (IS_MEMBER('GR_'+RIGHT('00000'+CONVERT(VARCHAR, ISNULL(CC.CCPVisualizadoresID, CC.CCPLeitoresID)),5))=1 OR ISNULL(CC.CCPVisualizadoresID, CC.CCPLeitoresID) IS NULL) \n"
									+ "    AND EXISTS(SELECT * FROM sysmembers WITH(NOLOCK) \n"
									+ "                 WHERE memberuid=USER_ID(CURRENT_USER) \n"
									+ "                   AND (groupuid=USER_ID('GR_'+RIGHT('00000'+CONVERT(VARCHAR, ISNULL(CC.CCPVisualizadoresID, CC.CCPLeitoresID)),5)) OR ISNULL(CC.CCPVisualizadoresID, CC.CCPLeitoresID) IS NULL)) \n"
									+ "  ORDER BY CC.Ordem";
			}
			else if(listaDeTabelas != null && (query == null || query.isEmpty()))
				query             = "SELECT 0 ID, SC.name, SC.name Campo \n"
									+ "  FROM sysobjects SO WITH(NOLOCK) \n"
									+ "    INNER JOIN syscolumns SC WITH(NOLOCK) ON SO.id=SC.id \n"
									+ "  WHERE SO.name IN("+listaDeNomesSql(listaDeTabelas)+") \n"
									+ "  ORDER BY SC.name";
							
			ArrayList<Object[]> registros= sysConexao.readRegistrosToArrayListOfArray(query, null);
			if(registros == null) return false; 
			for(Object[] registro: registros)
			{
				// Columns are read by position: id, description, field name. Rows with a null
				// description are skipped.
				Integer index         = (Integer) registro[0];
				String desc           = (String ) registro[1];
				String campo          = (String ) registro[2];
				if(desc == null) continue;
				disponiveis.add(new EditSelecionaCampos.ItemData(index.intValue(), desc, campo));
			}
		}
		// A false result means no fields are available, whether this call or an earlier one added
		// them.
		if(disponiveis.size() == 0) return false;
		return true;
	}
	/**
	 * Trims each name, strips one pair of enclosing quotes, doubles inner quotes and re-quotes it.
	 * For example, " 'x' , o'k" gives 'x','o''k'.
	 */
	private static String listaDeNomesSql(String lista)
	{
		StringBuilder strBuilder  = new StringBuilder();
		for(String item: lista.split(","))
		{
			String nome           = item.trim();
			if(nome.length() >= 2 && nome.startsWith("'") && nome.endsWith("'"))
				nome                = nome.substring(1, nome.length()-1);
			if(strBuilder.length() > 0) strBuilder.append(",");
			strBuilder.append("'").append(nome.replace("'", "''")).append("'");
		}
		return strBuilder.toString();
	}
	/**
	 * Adds the field name returned by getResultByName. The two-argument constructor leaves that
	 * name null.
	 */
	protected class ItemData extends EditSeleciona.ItemData
	{
		protected String campo;
		public ItemData(int id, String descricao)
		{
			super(id, descricao);
		}
		public ItemData(int id, String descricao, String campo)
		{
			super(id, descricao);
			this.campo            = campo;
		}
	    @Override
		public String toString()
		{
			return descricao;
		}
		public String getCampo()
		{
			return campo;
		}
		public void setCampo(String campo)
		{
			this.campo = campo;
		}
	}
}
