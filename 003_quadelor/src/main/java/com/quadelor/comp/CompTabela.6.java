package com.quadelor.comp;

import com.quadelor.Conexao;
import com.quadelor.Debug;
import com.quadelor.Permissao;
import com.quadelor.sys.tabela.SysTabelaFormatadaProcesso;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeMap;
import java.util.TreeSet;

public class CompTabela {

	// Tipo de tabela: principal, extendida ou CLC
	private enum TipoCodigo { normal, extendido, clc }

	public static final int tabelaIdProcessoReferencia = SysTabelaFormatadaProcesso.getSysTabelaProcessoId();
	
	private int    tabelaId = 0;
	private boolean autoIncrementa;
	private TreeMap<Integer, SysIndiceConfigurado> sysIndiceConfiguradoByCfopsTabsIndId;
	private TreeMap<Integer, TreeMap<String,  HashSet<Permissao>>> permissoesByNomeCampoFisicoByObjectId;  // Usado nos comandos de gerência de permissões

	private HashMap<Integer, Conexao.Usuario> usuarioByUsuarioId;

	private StringBuffer getComandosCriaTabelaNormal() throws CompTabelaException
	{
		StringBuffer comandos = new StringBuffer();
		SysCampo sysCampoChavePrimaria = getSysCampoChavePrimaria();
		SysIndiceConfigurado sysIndiceChavePrimaria = null;

		// Recupera o índice da chave primária
		for (SysIndiceConfigurado sysIndiceConfigurado : sysIndiceConfiguradoByCfopsTabsIndId.values())
			if (sysIndiceConfigurado.isPrimary && !sysIndiceConfigurado.isChaveExtendida())
				sysIndiceChavePrimaria = sysIndiceConfigurado;

		// Creation stops if no non-extended primary index is configured.
		if (sysIndiceChavePrimaria == null)
			throw new CompTabelaException("Não existe um índice configurado para a chave primária");


		String comandoIdentity = " IDENTITY";
		if (!autoIncrementa)
			comandoIdentity = "";

		String filegroup = sysIndiceChavePrimaria.filegroup;
		// An empty, null or PRIMARY filegroup adds no ON clause. For example "FG2" gives " ON
		// FG2", while "primary" gives "".
		if ((filegroup != null) && !filegroup.isEmpty() && !filegroup.equalsIgnoreCase("PRIMARY"))
			filegroup = " ON "+filegroup;
		else
			filegroup = "";

		// Cria a PRIMARY KEY
		String comandoCriaPrimaryKey = "CONSTRAINT "+sysIndiceChavePrimaria.nomeIndice+" PRIMARY KEY ";
		// A null isClustered is treated as false, so no CLUSTERED keyword is written.
		if ((sysIndiceChavePrimaria.isClustered != null) && sysIndiceChavePrimaria.isClustered)
			comandoCriaPrimaryKey += "CLUSTERED";
		comandoCriaPrimaryKey += "("+sysCampoChavePrimaria.nomeCampo+")"+filegroup;

		comandos.append(" \n");
		// The process root is always created as Processos with column Processo_ID, whatever
		// getNomeTabela returns.
		if (isRaizProcesso())
		{
			comandos.append("--Criação da tabela Processos \n");
			comandos.append("CREATE TABLE dbo.Processos (Processo_ID INT"+comandoIdentity+", "+comandoCriaPrimaryKey+") \n");
			// These UPDATEs copy the server's column and index ids into the metadata rows. They
			// only match after the CREATE has run, because OBJECT_ID and syscolumns resolve just
			// then.
			comandos.append("UPDATE CFOPsCampos SET CCPSysName=SC.name, CCPSysObjectID=SC.id, CCPSysColID=SC.colid \n");
			comandos.append("  FROM CFOPsCampos INNER JOIN syscolumns SC ON SC.id=OBJECT_ID('Processos') AND SC.name='Processo_ID' \n");
			comandos.append("  WHERE CFOPsCampo_ID="+sysCampoChavePrimaria.campoId+" \n");
			comandos.append("UPDATE CFOPsTabsInds SET CTISysName=name, CTISysObjectID=id , CTIIndId=indid \n");
			comandos.append("  FROM CFOPsTabsInds INNER JOIN SysIndexes ON CFOPsTabsInd=name \n");
			comandos.append("  WHERE CFOPsTabsInd_ID="+sysIndiceChavePrimaria.cfopsTabsIndId);
		}
		else
		{
			comandos.append("--Criação da tabela "+getNomeTabela()+" \n");
			comandos.append("CREATE TABLE dbo."+getNomeTabela()+" ("+getNomeChavePrimaria()+" INT"+comandoIdentity+", "+comandoCriaPrimaryKey+") \n");
			comandos.append("UPDATE CFOPsCampos SET CCPSysName=SC.name, CCPSysObjectID=SC.id, CCPSysColID=SC.colid \n");
			comandos.append("  FROM CFOPsCampos INNER JOIN syscolumns SC ON SC.id=OBJECT_ID('"+getNomeTabela()+"') AND SC.name='"+getNomeChavePrimaria()+"' \n");
			comandos.append("  WHERE CFOPsCampo_ID="+sysCampoChavePrimaria.campoId+" \n");
			comandos.append("UPDATE CFOPsTabsInds SET CTISysName=name, CTISysObjectID=id , CTIIndId=indid \n");
			comandos.append("  FROM CFOPsTabsInds INNER JOIN SysIndexes ON CFOPsTabsInd=name \n");
			comandos.append("  WHERE CFOPsTabsInd_ID="+sysIndiceChavePrimaria.cfopsTabsIndId);
		}

		comandos.append(" \n");
		comandos.append(getComandosAlteraTabela(TipoCodigo.normal));

		// The table info is reloaded only after the whole script text, including the alteration
		// commands, has been assembled.
		carregaInfoTabela();

		return comandos;
	}


	private StringBuffer getComandosCriaTabelaExtendida() throws CompTabelaException
	{
		// The reference process table never gets an extended table; null means nothing to run.
		if (tabelaId==CompTabela.tabelaIdProcessoReferencia)
			return null;
		
		StringBuffer comandos = new StringBuffer();
		SysCampo sysCampoChavePrimaria = getSysCampoChavePrimaria();
		SysIndiceConfigurado sysIndiceChavePrimaria = null;

		// Recupera o índice da chave primária
		for (SysIndiceConfigurado sysIndiceConfigurado : sysIndiceConfiguradoByCfopsTabsIndId.values())
			if (sysIndiceConfigurado.isPrimary)
			{
				// For the process root the extended table is keyed by the extended primary index.
				// Every other table uses the ordinary primary index. If several indexes match, the
				// last one in id order wins.
				if (isRaizProcesso() && sysIndiceConfigurado.isChaveExtendida())
					sysIndiceChavePrimaria = sysIndiceConfigurado;

				if (!isRaizProcesso() && !sysIndiceConfigurado.isChaveExtendida())
					sysIndiceChavePrimaria = sysIndiceConfigurado;
			}

		if (sysIndiceChavePrimaria == null)
			throw new CompTabelaException("Não existe um índice configurado para a chave primária");


		String comandoIdentity = " IDENTITY";
		if (!autoIncrementa)
			comandoIdentity = "";

		String filegroup = sysIndiceChavePrimaria.filegroup;
		if ((filegroup != null) && !filegroup.isEmpty() && !filegroup.equalsIgnoreCase("PRIMARY"))
			filegroup = " ON "+filegroup;
		else
			filegroup = "";

		// Cria a PRIMARY KEY
		String comandoCriaPrimaryKey = "CONSTRAINT "+sysIndiceChavePrimaria.nomeIndice+" PRIMARY KEY ";
		if ((sysIndiceChavePrimaria.isClustered != null) && sysIndiceChavePrimaria.isClustered)
			comandoCriaPrimaryKey += "CLUSTERED";

		// For the process root the key column is ProcessoID and no filegroup clause is appended.
		if (isRaizProcesso())
			comandoCriaPrimaryKey += "(ProcessoID)";
		else
			comandoCriaPrimaryKey += "("+sysCampoChavePrimaria.nomeCampo+")"+filegroup;

		comandos.append(" \n");
		int i = 0;
		if (isRaizProcesso())
		{
			comandos.append("--Criação da tabela "+getNomeExtendido()+" \n");
			// The root's extended key has no IDENTITY. Its values come from Processos through the
			// REFERENCES clause.
			comandos.append("CREATE TABLE dbo."+getNomeExtendido()+" (ProcessoID INT REFERENCES Processos(Processo_ID), "+comandoCriaPrimaryKey+")");
			i++;
		}
		else
		{
			comandos.append("--Criação da tabela "+getNomeExtendido()+" \n");
			comandos.append("CREATE TABLE dbo."+getNomeExtendido()+" ("+getNomeChavePrimaria()+" INT"+comandoIdentity+", "+comandoCriaPrimaryKey+") \n");
			comandos.append("UPDATE CFOPsCampos SET CCPSysName=SC.name, CCPSysObjectID=SC.id, CCPSysColID=SC.colid \n");
			comandos.append("  FROM CFOPsCampos INNER JOIN syscolumns SC ON SC.id=OBJECT_ID('"+getNomeExtendido()+"') AND SC.name='"+getNomeChavePrimaria()+"' \n");
			comandos.append("  WHERE CFOPsCampo_ID="+sysCampoChavePrimaria.campoId+" \n");
			comandos.append("UPDATE CFOPsTabsInds SET CTISysName=name, CTISysObjectID=id , CTIIndId=indid \n");
			comandos.append("  FROM CFOPsTabsInds INNER JOIN SysIndexes ON CFOPsTabsInd=name \n");
			comandos.append("  WHERE CFOPsTabsInd_ID="+sysIndiceChavePrimaria.cfopsTabsIndId);
			i++;
		}

		if (i == 0)
			return null;

		comandos.append(" \n");
		comandos.append(getComandosAlteraTabela(TipoCodigo.extendido));

		carregaInfoTabela();

		return comandos;
	}


	private StringBuffer getComandosCriaTabelaClc() throws CompTabelaException
	{
		StringBuffer comandos = new StringBuffer();

		if (isRaizProcesso())
		{
			comandos.append(" \n");
			comandos.append("--Criação da tabela "+getNomeClc()+" \n");
			comandos.append("CREATE TABLE dbo."+getNomeClc()+" ( \n");
			comandos.append("  "+getNomeChavePrimaria()+" INT PRIMARY KEY, \n");
			comandos.append("  "+getNomeCampoMarcador()+" BIT) \n");
			comandos.append(" \n");
		}
		else
		{
			// The variable name includes the CLC table name so it does not clash with other
			// DECLAREs in the same batch.
			String nomeVarMax = "@"+getNomeClc()+"MaxID";
			comandos.append(" \n");
			comandos.append("--Criação da tabela "+getNomeClc()+" \n");
			comandos.append("CREATE TABLE dbo."+getNomeClc()+" ( \n");
			// Outside the process root the CLC key is an IDENTITY that is reseeded from the
			// extended table's largest key, keeping the two key ranges aligned.
			comandos.append("  "+getNomeChavePrimaria()+" INT PRIMARY KEY IDENTITY, \n");
			comandos.append("  "+getNomeCampoMarcador()+" BIT) \n");
			comandos.append("DECLARE "+nomeVarMax+" INT \n");
			comandos.append("SELECT "+nomeVarMax+" = MAX("+getNomeChavePrimaria()+") FROM "+getNomeExtendido()+" \n");
			// MAX returns NULL when the extended table is empty, so the reseed is skipped and the
			// identity keeps its starting value.
			comandos.append("IF "+nomeVarMax+" IS NOT NULL \n");
			comandos.append("  DBCC CHECKIDENT('"+getNomeClc()+"', RESEED, "+nomeVarMax+") \n");
			comandos.append(" \n");
		}

		comandos.append(getComandosAlteraTabela(TipoCodigo.clc));

		carregaInfoTabela();

		return comandos;
	}


	
	/**
	 * The order is deliberate. Removed indexes are dropped before columns are renamed, altered or
	 * dropped, because SQL Server refuses to drop or alter a column an index still uses. New
	 * indexes come only after every column change, and references are restored last.
	 */
	private StringBuffer getComandosAlteraTabela(TipoCodigo tipoCodigo) throws CompTabelaException
	{
		StringBuffer comandos = new StringBuffer();
		StringBuffer comandosAux;
		
		comandosAux = getComandosAtualizaPermissoes(tipoCodigo);
		if (comandosAux != null) comandos.append(comandosAux);

		comandosAux = getComandosExcluiIndicesRemovidos(tipoCodigo);
		if (comandosAux != null) comandos.append(comandosAux);
		
		comandosAux = getComandosAlteraTabelaInsereCampos(tipoCodigo);
		if (comandosAux != null) comandos.append(comandosAux);
		
		comandosAux = getComandosAlteraTabelaRenomeiaCampos(tipoCodigo);
		if (comandosAux != null) comandos.append(comandosAux);
		
		comandosAux = getComandosRenomeiaIndices(tipoCodigo);
		if (comandosAux != null) comandos.append(comandosAux);

		comandosAux = getComandosAlteraTabelaAlteraCampos(tipoCodigo);
		if (comandosAux != null) comandos.append(comandosAux);
		
		comandosAux = getComandosAlteraTabelaExcluiCampos(tipoCodigo);
		if (comandosAux != null) comandos.append(comandosAux);

		comandosAux = getComandosAlteraIndicesModificados(tipoCodigo);
		if (comandosAux != null) comandos.append(comandosAux);
		
		comandosAux = getComandosInsereIndicesNovos(tipoCodigo);
		if (comandosAux != null) comandos.append(comandosAux);

		comandosAux = getComandosRecuperaReferencias(getObjectId(tipoCodigo));
		if (comandosAux != null) comandos.append(comandosAux);
		
		return comandos;
	}
	
	
	/**
	 * Builds ADD COLUMN and column-grant commands for fields not yet in the table. It returns null
	 * when there is nothing to add.
	 */
	private StringBuffer getComandosAlteraTabelaInsereCampos(TipoCodigo tipoCodigo) throws CompTabelaException
	{
		TreeSet<SysCampo> sysCamposInserir = getSysCamposInserir(tipoCodigo);
		if (sysCamposInserir == null)
			return null;

		TreeMap<String,  HashSet<Permissao>> permissoesByNomeCampoFisico = null;
		HashSet<Permissao>                   permissoesAll = null;

		Integer objetoId = getObjectId(tipoCodigo);
		if (objetoId != null)
			permissoesByNomeCampoFisico = permissoesByNomeCampoFisicoByObjectId.get(objetoId);
		// The "(all)" entry holds table-wide permissions. When no map exists for the object,
		// permissoesAll stays null.
		if (permissoesByNomeCampoFisico != null)
			permissoesAll = permissoesByNomeCampoFisico.get("(all)");

		String nomeAdequado = getNomeAdequado(tipoCodigo);

		StringBuffer comandos = new StringBuffer();
		comandos.append(" \n");
		comandos.append("--Inserção de campos na tabela "+getNomeAdequado(tipoCodigo)+" \n");

		int i = 0;
		for (SysCampo sysCampoConfigurado : sysCamposInserir)
		{
			int campoId = sysCampoConfigurado.campoId;

			String referencia = "";
			if ((sysCampoConfigurado.referencia != null) && !sysCampoConfigurado.referencia.isEmpty())
				referencia = " REFERENCES "+sysCampoConfigurado.referencia;

			// Fields are split by isGlobal: global fields go to the main table, the rest to the
			// extended table. The CLC table takes every field except UsBloqID, with no REFERENCES
			// and no metadata UPDATE.
			if (tipoCodigo == TipoCodigo.normal)
			{
				if (!sysCampoConfigurado.isGlobal)
					continue;
				if (i > 0) comandos.append(" \n");
				comandos.append("--Inserção do campo: "+sysCampoConfigurado+" \n");
				comandos.append("ALTER TABLE dbo."+getNomeTabela()+" ADD "+sysCampoConfigurado.nomeCampo+" "+sysCampoConfigurado.getTipo()+referencia+" \n");
				comandos.append("UPDATE CFOPsCampos SET CCPSysName=SC.name, CCPSysObjectID=SC.id, CCPSysColID=SC.colid \n");
				comandos.append("  FROM CFOPsCampos INNER JOIN syscolumns SC ON SC.id=OBJECT_ID('"+getNomeTabela()+"') AND SC.name='"+sysCampoConfigurado.nomeCampo+"' WHERE CFOPsCampo_ID="+campoId);
				i++;
			}
			else if (tipoCodigo == TipoCodigo.extendido)
			{
				if (sysCampoConfigurado.isGlobal)
					continue;
				if (i > 0) comandos.append(" \n");
				comandos.append("--Inserção do campo: "+sysCampoConfigurado+" \n");
				comandos.append("ALTER TABLE dbo."+getNomeExtendido()+" ADD "+sysCampoConfigurado.nomeCampo+" "+sysCampoConfigurado.getTipo()+referencia+" \n");
				comandos.append("UPDATE CFOPsCampos SET CCPSysName=SC.name, CCPSysObjectID=SC.id, CCPSysColID=SC.colid \n");
				comandos.append("  FROM CFOPsCampos INNER JOIN syscolumns SC ON SC.id=OBJECT_ID('"+getNomeExtendido()+"') AND SC.name='"+sysCampoConfigurado.nomeCampo+"' WHERE CFOPsCampo_ID="+campoId);
				i++;
			}
			else if (tipoCodigo == TipoCodigo.clc)
			{
				if (sysCampoConfigurado.nomeCampo.equals("UsBloqID"))
					continue;
				if (i > 0) comandos.append(" \n");
				comandos.append("--Inserção do campo: "+sysCampoConfigurado+" \n");
				comandos.append("ALTER TABLE dbo."+getNomeClc()+" ADD "+sysCampoConfigurado.nomeCampo+" "+sysCampoConfigurado.getTipo());
				i++;
			}
			else Debug.debug(new Throwable(), "Situação Imprevista");

			// Gerencia permissão de leitura
			String objeto = nomeAdequado+"("+sysCampoConfigurado.nomeCampo+")";
			// A null or zero reader id means no read grant is issued.
			boolean adicionaPermissaoLeitura = (sysCampoConfigurado.leitoresId != null) && (sysCampoConfigurado.leitoresId.intValue() != 0);
			if (adicionaPermissaoLeitura)
			{
				// Every non-zero reader id must be present in usuarioByUsuarioId, or getNomeDb
				// fails on a null user.
				Conexao.Usuario usuarioLeitoresId = usuarioByUsuarioId.get(sysCampoConfigurado.leitoresId);
				Permissao permissaoAll = Permissao.getPermissaoAll(nomeAdequado, usuarioLeitoresId.getNomeDb(), Permissao.TipoPermissao.PERMISSAO_VISUALIZAR_PERMITIR, permissoesAll);
				String comandoAdicionaPermissao = Permissao.getComandoAdicionaPermissao(objeto, usuarioLeitoresId.getNomeDb(), null, Permissao.TipoPermissao.PERMISSAO_VISUALIZAR_PERMITIR);
				// A column grant is emitted only when the user has no table-wide grant in "(all)";
				// otherwise it would duplicate it.
				if ((comandoAdicionaPermissao != null) && (permissaoAll == null))
				{
					if (i > 0) comandos.append(" \n");
					comandos.append(comandoAdicionaPermissao);
					i++;
				}
			}

			// Gerencia permissão de escrita
			boolean adicionaPermissaoEdicao = (sysCampoConfigurado.editoresId != null) && (sysCampoConfigurado.editoresId.intValue() != 0);
			// On process tables edit permission is granted per column only on the CLC table; the
			// normal and extended tables never get it here.
			if (isTabelaProcesso() && (tipoCodigo != TipoCodigo.clc))
				adicionaPermissaoEdicao = false;
			if (adicionaPermissaoEdicao )
			{
				Conexao.Usuario usuarioEditoresId = usuarioByUsuarioId.get(sysCampoConfigurado.editoresId);
				Permissao permissaoAll = Permissao.getPermissaoAll(nomeAdequado, usuarioEditoresId.getNomeDb(), Permissao.TipoPermissao.PERMISSAO_ALTERAR_PERMITIR, permissoesAll);
				String comandoAdicionaPermissao = Permissao.getComandoAdicionaPermissao(objeto, usuarioEditoresId.getNomeDb(), null, Permissao.TipoPermissao.PERMISSAO_ALTERAR_PERMITIR);
				if ((comandoAdicionaPermissao != null) && (permissaoAll == null))
				{
					if (i > 0) comandos.append(" \n");
					comandos.append(comandoAdicionaPermissao);
					i++;
				}
			}
		}
		// When no statement was produced, the method returns null and index creation for these
		// fields is skipped too.
		if (i == 0)
			return null;

		comandos.append(" \n");
		// Indexes on the new fields are added only after all ADD statements, so the columns
		// already exist.
		StringBuffer comandosAux = getComandosInsereIndicesByCampo(sysCamposInserir, tipoCodigo);
		if (comandosAux != null) comandos.append(comandosAux);

		return comandos;
	}


}
