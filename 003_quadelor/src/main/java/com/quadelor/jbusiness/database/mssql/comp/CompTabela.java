/*
 * Builds T-SQL scripts that bring the physical SQL Server tables behind one configured table
 * (base, CFOP-extended and Clc) in line with its rows in CFOPsCampos, CFOPsTabsInds and
 * CFOPsTabsIndsItems. The constructor reads the table row and the three object ids. compila then
 * loads configured and physical fields, indices, index keys, users and permissions into shared
 * maps, runs the precondition checks and appends per-object create and alter stages to
 * codigoCompTabela; each stage returns null when it has nothing to emit. The instance methods only
 * query the database and build text that is saved to a log, while the static methods run their SQL
 * directly to rebuild the index catalog rows and resync the field sys columns.
 */
package com.quadelor.jbusiness.database.mssql.comp;

import com.quadelor.jbusiness.database.DbDataType;
import com.quadelor.jbusiness.database.Permissao;
import com.quadelor.jbusiness.database.Sql;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.sys.SysTabelaFormatadaProcesso;
import com.quadelor.jbusiness.uteis.LogEventListener;
import com.quadelor.jbusiness.uteis.Nulls;
import com.quadelor.jbusiness.uteis.UtilString;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.quadelor.jbusiness.sys.SysRuntime;
import com.quadelor.jbusiness.uteis.Debug;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;
import com.quadelor.jbusiness.uteis.Conversion;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Collection;
import com.quadelor.jbusiness.uteis.LogEvent;

/**
 * An instance compiles one table at a time; setTabelaId switches it to another table and clears
 * every loaded map, and the inner classes read those maps through the enclosing instance.
 */
public class CompTabela {
	// id da tabela de referência de Processos
	public static final int tabelaIdProcessoReferencia=SysTabelaFormatadaProcesso.getSysTabelaProcessoId();
	
	/**
	 * Lower-case names skipped by the duplicate-name, conflicting-type and multiple-reference
	 * checks and by getRelacaoCampos, which lower-case the name before calling contains; the
	 * initial capacity only sizes the HashSet, which grows to hold all seven names.
	 */
	private static final Set<String> camposEspeciais = new HashSet<String>( 4 );
	static {
		camposEspeciais.add( "criadorid" );
		camposEspeciais.add( "ultusuid" );
		camposEspeciais.add( "ultatual" );
		camposEspeciais.add( "ajuda" );
		camposEspeciais.add( "ordem" );
		camposEspeciais.add( "editoresid" );
		camposEspeciais.add( "leitoresid" );
	} // static

	/**
	 * Selects the physical object a generation stage targets: normal is the base table (objectId,
	 * getNomeTabela), extendido the name with the five-digit CFOP suffix (objectIdExt,
	 * getNomeExtendido) and clc that name plus Clc (objectIdClc, getNomeClc); getObjectId and
	 * getNomeAdequado translate it.
	 */
	private enum TipoCodigo {
		normal, extendido, clc
	}

	//==========================================================================================================================
	// representa um índice configurado da tabela
	class SysIndiceConfigurado implements Comparable< SysIndiceConfigurado > {
		/**
		 * Configured index read from a CFOPsTabsInds row: cfopsTabsIndId is the row key,
		 * nomeIndice the configured name and sysName the physical name stored by the last sync,
		 * which is null for rows the correction script inserts. Its methods read maps of the
		 * enclosing CompTabela, so they only give results after carregaDadosCompilacao.
		 */
		Integer cfopsTabsIndId;
		String nomeIndice;
		String sysName;
		Boolean isGlobal;
		Boolean isPrimary;
		Boolean isUnique;
		Boolean isClustered;
		String filegroup;

		//------------------------------------------------------------------------------------------------------------------------------------
		public boolean isChaveExtendida() {
			// A local primary index of Processos is the extended table's key;
			// getComandosInsereIndices builds its column from getNomeTabel plus ID instead of
			// reading items, and compareSysIndicesAux treats two such keys as equal without
			// comparing columns.
			if ( nomeTabela.equalsIgnoreCase( "Processos" ) && isPrimary && ( !isGlobal ) ) return true;
			return false;
		}

		//------------------------------------------------------------------------------------------------------------------------------------
		// dependendo do isGlobal, retorna o objeto do banco global ou do local
		public Integer getObjectId() {
			// For a table without CTCFOPID, carregaInfoTabela resolves IdExt from the plain name,
			// so objectIdExt equals objectId and local and global indices point at the same
			// object.
			if ( isGlobal ) return objectId;
			return objectIdExt;
		}

		//------------------------------------------------------------------------------------------------------------------------------------
		public TreeSet< SysIndicesItem > getSysIndicesItems() { return sysIndicesItemsBySysIndiceConfigurado.get( this ); }

		//------------------------------------------------------------------------------------------------------------------------------------
		public String toString() {
			// Lists the configured field names of the keys in key order, e.g.
			// SysIndiceConfigurado[IX_A: Codigo, Data]; INDEFINIDO means no items were loaded. The
			// text appears in the comments of the generated script.
			String string = "SysIndiceConfigurado[" + nomeIndice;
			TreeSet< SysIndicesItem > sysIndicesItems=getSysIndicesItems();
			if ( sysIndicesItems==null ) return string + ", INDEFINIDO]";
			else {
				// tem itens de índices cadastrados 
				string+=": ";
				int i=0;
				for ( SysIndicesItem sysIndicesItem : sysIndicesItems ) {
					if ( i>0 ) string+=", ";
					string+=sysIndicesItem.getNomeSysCampo();
					i++;
				}
			}
			string+="]";
			return string; 			
		}

		//------------------------------------------------------------------------------------------------------------------------------------
		@Override
		public int compareTo( SysIndiceConfigurado sysIndice ) {
			// Apart from identity, indices are ordered and equated by nomeIndice ignoring case, so
			// tree keys for two configured indices with the same name, for example one from the
			// reference table and one from the compiled table, collapse into one entry.
			if ( this==sysIndice ) return 0;
			return nomeIndice.compareToIgnoreCase( sysIndice.nomeIndice );
		}
		
		//------------------------------------------------------------------------------------------------------------------------------------
		@Override
		public boolean equals( Object object ) {
			// equals agrees with compareTo; every collection holding these objects is a TreeSet or
			// TreeMap, which rely on compareTo alone.
			if ( object == null ) return false;
			if ( !( object instanceof SysIndiceConfigurado ) ) return false;
			if ( compareTo((SysIndiceConfigurado)object)!=0 ) return false;
			return true;
		}

	} // SysIndiceConfigurado

	//==========================================================================================================================
	// representa um índice físico da tabela
	class SysIndiceFisico implements Comparable< SysIndiceFisico > {
		/**
		 * Physical index read from sysindexes; nomeIndice and sysName both hold the system name.
		 * isGlobal is true only for indices of the base object, so getObjectId returns objectIdExt
		 * for every index of the extended and Clc objects.
		 */
		String nomeIndice;
		String sysName;
		Boolean isGlobal;
		Boolean isPrimary;
		Boolean isUnique;
		Boolean isClustered;
		String filegroup;

		//------------------------------------------------------------------------------------------------------------------------------------
		public boolean isChaveExtendida() {
			// A physical primary index of Processos counts as the extended key when getObjectId
			// gives objectIdExt, which is the case for every non-global index.
			if ( nomeTabela.equalsIgnoreCase( "Processos" ) && isPrimary && getObjectId().equals( objectIdExt ) ) return true;
			return false;
		}

		//------------------------------------------------------------------------------------------------------------------------------------
		// dependendo do isGlobal, retorna o objeto do banco global ou do local
		public Integer getObjectId() {
			if ( isGlobal ) return objectId;
			return objectIdExt;
		}

		//------------------------------------------------------------------------------------------------------------------------------------
		public TreeSet< SysIndicesItem > getSysIndicesItems() { return sysIndicesItemsBySysIndiceFisico.get( this ); }

		//------------------------------------------------------------------------------------------------------------------------------------
		// procura o índice configurado correspondente
		public SysIndiceConfigurado getSysIndiceConfigurado() { return sysIndiceConfiguradoBySysName.get( sysName.toLowerCase() ); }

		//------------------------------------------------------------------------------------------------------------------------------------
		public String toString() {
			// Lists key column names (each item's sysName) in key order; INDEFINIDO means
			// carregaSysIndicesItemsFisicos matched no keys to this index.
			String string = "SysIndiceFisico[" + nomeIndice;
			TreeSet< SysIndicesItem > sysIndicesItems=getSysIndicesItems();
			if ( sysIndicesItems==null ) return string + ", INDEFINIDO]";
			else {
				// tem itens de índices cadastrados 
				string+=": ";
				int i=0;
				for ( SysIndicesItem sysIndicesItem : sysIndicesItems ) {
					if ( i>0 ) string+=", ";
					string+=sysIndicesItem.sysName;
					i++;
				}
			}
			string+="]";
			return string; 
		}

		//------------------------------------------------------------------------------------------------------------------------------------
		@Override
		public int compareTo( SysIndiceFisico sysIndice ) {
			// Ordered and equated by sysName ignoring case, without the object id, so indices with
			// the same name on two objects are the same key in sysIndicesItemsBySysIndiceFisico
			// and sysIndicesFisicosBySysCampo.
			if ( this==sysIndice ) return 0;
			return sysName.compareToIgnoreCase( sysIndice.sysName );
		}
		
		//------------------------------------------------------------------------------------------------------------------------------------
		@Override
		public boolean equals( Object object ) {
			if ( object == null ) return false;
			if ( !( object instanceof SysIndiceFisico ) ) return false;
			if ( compareTo((SysIndiceFisico)object)!=0 ) return false;
			return true;
		}

	} // SysIndiceFisico

	//==========================================================================================================================
	// representa um item (campo) de índice
	class SysIndicesItem implements Comparable< SysIndicesItem > {
		/**
		 * One key column of an index. Configured items carry campoId and ordem from
		 * CFOPsTabsIndsItems; physical items carry sysName and ordem from sysindexkeys.keyno.
		 * ordenacao holds A or D, but no comparison in the class reads it.
		 */
		Integer cfopsTabsIndsItemId;
		Integer campoId;
		String sysName;
		String ordenacao;
		Integer ordem;
		
		public boolean isConfigurado() {
			// A null or zero campoId marks the item as physical; isFisico answers exactly the
			// opposite.
			if ( campoId==null || campoId == 0 ) return false;
			return true;
		}
		
		public boolean isFisico() {
			if ( campoId==null || campoId == 0 ) return true;
			return false;
		}
		
		public String getNomeSysCampo() {
			// Looks the field up in sysCampoConfiguradoByCode, so it needs
			// carregaInfoCamposConfigurados to have run and yields null for an id that was not
			// loaded.
			SysCampo sysCampo=sysCampoConfiguradoByCode.get( campoId );
			if ( sysCampo==null ) return null;
			return sysCampo.nomeCampo;
		}
		
		public SysCampo getSysCampo() { return sysCampoConfiguradoByCode.get( campoId ); }
		
		public String getNomeCampo() {
			// This is the name compareSysIndicesItems compares: the configured field name for
			// configured items and the column sysName for physical ones, so both kinds line up by
			// name.
			if ( !isFisico() && campoId != null ) return getNomeSysCampo();
			return sysName;
		}

		public String toString() { return "SysIndicesItem[" + getNomeCampo() + "]" ; }
		
		//------------------------------------------------------------------------------------------------------------------------------------
		// procura o índice físico que contém este item
		public SysIndiceFisico getSysIndiceFisico() {
			// Linear scan over every physical index's key set; TreeSet.contains matches through
			// compareTo on ordem, so the first index, in sysName order, holding any item at the
			// same key position is returned.
			for ( SysIndiceFisico sysIndiceFisico : sysIndicesItemsBySysIndiceFisico.keySet() ) {
				if ( sysIndicesItemsBySysIndiceFisico.get( sysIndiceFisico ).contains( this ) ) return sysIndiceFisico;
			}
			return null;
		}
		
		/**
		 * Ordered by key position only, so a TreeSet keeps one item per position and iterates the
		 * keys in index order, e.g. ordem 1, 2, 3.
		 */
		@Override
		public int compareTo( SysIndicesItem indicesItem ) { return ordem-indicesItem.ordem; }

	} // SysIndicesItem
	
	//==========================================================================================================================
	// representa um campo da tabela, configurado ou físico
	class SysCampo implements Comparable< SysCampo > {
		/**
		 * Field of the table. Configured instances come from CFOPsCampos (campoId non-zero, ordem,
		 * readers, editors, isGlobal from CCPGlobal); physical ones come from syscolumns (campoId
		 * null, nomeCampo equal to sysName, referencia and fkName from the foreign key). Using one
		 * class for both lets the type and reference strings be compared directly.
		 */
		Integer campoId;
		String  nomeCampo;
		Integer tabelaId;
		String sysName;
		Integer tipoId;
		Short length;
		Short  prec;
		Short  scale;
		Integer leitoresId;
		String leitores;
		Integer editoresId;
		String editores;
		Integer ordem;
		boolean isGlobal;
		private String referencia;
		
		/**
		 * Name of the foreign key constraint on a physical column, used to drop it before the
		 * column is altered or dropped; null when the column has none.
		 */
		String fkName;
		
		//------------------------------------------------------------------------------------------------------------------------------------
		// referências a Processos com extensão numérica ficam no formato Processos#####(ProcessoID)
		public void setReferencia( String referencia ) {
			// Only CCPReferencia values pass through here, since carregaInfoCamposFisicos writes
			// referencia directly. Example: Processos00042(Processo_ID) matches, substring(9, 14)
			// takes the five digits after the nine letters of Processos, and
			// Processos00042(ProcessoID) is stored, the column name the extended Processos table
			// declares, so it can equal the physical reference read from sysforeignkeys. Other
			// values are kept unchanged.
			if ( null==referencia ) this.referencia=null;
			else {
				Matcher matcher=patternReferencia.matcher( referencia );
				if ( !matcher.matches() ) this.referencia=referencia;
				else {
					String extensao=referencia.substring( 9, 14 );
					this.referencia="Processos"+extensao+"(ProcessoID)";
				}
			}
		}
		
		//------------------------------------------------------------------------------------------------------------------------------------
		public String getReferencia() {
			// A missing reference reads as the empty string after trimming, which is what toString
			// and getSysCamposAlterados compare against.
			return Nulls.isNull( referencia, "" ).trim();
		}

		//------------------------------------------------------------------------------------------------------------------------------------
		// ordena pela ordem de exibição, depois pelo nome e pelo código do campo
		@Override
		public int compareTo( SysCampo sysCampo ) {
			// campos PK ficam sempre depois dos demais
			if (  isPrimaryKey() && !sysCampo.isPrimaryKey() ) return  1;
			if ( !isPrimaryKey() &&  sysCampo.isPrimaryKey() ) return -1;
			//
			int res = Nulls.isNull( ordem, Integer.MAX_VALUE ) - Nulls.isNull( sysCampo.ordem, Integer.MAX_VALUE );
			if ( res != 0 ) return res;
			String nomeCampo2 = Nulls.isNull( nomeCampo, "" );
			String nomeCampoOutro2 = Nulls.isNull( sysCampo.nomeCampo, "" );
			res = nomeCampo2.compareToIgnoreCase( nomeCampoOutro2 );
			if ( res != 0 ) return res;
			// When either campoId is null, fields with equal ordem and name compare equal and a
			// TreeSet keeps only one. Otherwise the higher id sorts first: ids 5 and 3 give 3 - 5
			// = -2, so id 5 comes first.
			if ( sysCampo.campoId == null || campoId == null ) return 0;
			return sysCampo.campoId - campoId;
		}
		
		//------------------------------------------------------------------------------------------------------------------------------------
		public String toString() {
			String string="SysCampo";
			// Labels the field Fisico or Configurado by its campoId and shows name, type and any
			// reference; it appears in script comments and in CompTabelaException text.
			if ( campoId==null || campoId==0 ) string+="Fisico"; else string+="Configurado";
			string+="["+nomeCampo+", "+getTipo();
			String referencia = getReferencia();
			if ( !referencia.isEmpty() ) string+=", "+getReferencia();
			string+="]";
			return string;
		}

		//------------------------------------------------------------------------------------------------------------------------------------
		public String getTipo() {
			// The type text comes from DbDataType.getTipo with null length, precision and scale
			// passed as zero, and ??? when tipoId is missing. getSysCamposAlterados detects a type
			// change by comparing these strings, so configured and physical fields are rendered by
			// this same call.
			if ( tipoId == null ) return "???";
			return DbDataType.getTipo( tipoId, Nulls.isNull( length, ( short ) 0 ), Nulls.isNull( prec, ( short ) 0 ), Nulls.isNull( scale, ( short ) 0 ) );
		}

		//------------------------------------------------------------------------------------------------------------------------------------
		public String getNomeTabel() { return nomeTabela==null ? null : UtilString.left( nomeTabela, -1 ); }
		
		//------------------------------------------------------------------------------------------------------------------------------------
		public boolean isPrimaryKey() {
			// A field is the key when its name ends with _ID and starts with getNomeTabel of the
			// enclosing table; compareTo sorts such fields last, and getSysCamposInserir skips
			// them because the CREATE TABLE statements already declare the key.
			if ( nomeCampo == null ) return false;
			if ( !nomeCampo.endsWith( "_ID" ) ) return false;
			if ( !nomeCampo.startsWith( getNomeTabel() ) ) return false;
			return true;
		}

		//------------------------------------------------------------------------------------------------------------------------------------
		public boolean isExecucao() {
			// A field without a name is an execution field with no storage;
			// findCamposExecucaoArmazenamentNaoNulo rejects those that declare a type. Generation
			// stages skip them, which also keeps nomeCampo.toLowerCase from running on null.
			if ( nomeCampo == null ) return true;
			return false;
		}
		
		//------------------------------------------------------------------------------------------------------------------------------------
		// identifica tipos de tamanho especial (TEXT, NTEXT, IMAGE)
		public boolean isTipoEspecial() {
			// Compares the type name from DbDataType.getNomeTipo exactly with TEXT, NTEXT and
			// IMAGE.
			String string=DbDataType.getNomeTipo( tipoId );
			if ( string.equals( "TEXT" ) || string.equals( "NTEXT" ) || string.equals( "IMAGE" ) ) return true;
			return false;
		}
		
	} // SysCampo
	
	private SysConexao sysConexao;
	private int tabelaId=0;
	/**
	 * CTCFOPID decides the table kind: null or zero is a plain table, non-zero on Processos is the
	 * process root and non-zero on any other table an attached table; getExtensao turns it into
	 * the five-digit suffix.
	 */
	private Integer cfopId;
	/**
	 * Id of the configured field that getComandosCorrigeIndiceAgrupadorClc indexes on the Clc
	 * table; null means no such index is generated.
	 */
	private Integer ctCfopsCampoId;
	private String nomeTabela;
	/**
	 * Object ids of the base, extended and Clc tables as resolved by carregaInfoTabela; a null id
	 * means that object does not exist, which compilaAux reads as a request to create it.
	 */
	private Integer objectId;
	private Integer objectIdExt;
	private Integer objectIdClc=0;
	/**
	 * Configured fields by CFOPsCampos id, including those of the reference Processos table.
	 */
	private TreeMap< Integer, SysCampo > sysCampoConfiguradoByCode; 
	/**
	 * Physical fields per object id, then keyed by lower-case column name.
	 */
	private TreeMap< Integer, TreeMap< String, SysCampo > > sysCampoFisicoByNameByObjectId;
	/**
	 * Configured fields of the compiled table only, by lower-case name; most generation stages
	 * iterate this map, so reference-table fields stay out of them.
	 */
	private TreeMap< String, SysCampo > sysCampoConfiguradoByName;
	/**
	 * Configured indices by lower-case CTISysName, holding only rows that have one; the id map
	 * below holds every row.
	 */
	private TreeMap< String, SysIndiceConfigurado > sysIndiceConfiguradoBySysName;
	private TreeMap< Integer, SysIndiceConfigurado > sysIndiceConfiguradoByCfopsTabsIndId;
	/**
	 * Physical indices per object id, then keyed by lower-case index name.
	 */
	private TreeMap< Integer, TreeMap< String, SysIndiceFisico > > sysIndiceFisicoByNameByObjectId;
	/**
	 * Two-way links between indices and fields built by the key loaders; the keys are compared
	 * with the compareTo of each class, not by identity.
	 */
	private TreeMap< SysIndiceConfigurado, TreeSet< SysIndicesItem > > sysIndicesItemsBySysIndiceConfigurado;
	private TreeMap< SysIndiceFisico, TreeSet< SysIndicesItem > > sysIndicesItemsBySysIndiceFisico;
	private TreeMap< SysCampo, TreeSet< SysIndiceConfigurado > > sysIndicesConfiguradosBySysCampo;
	private TreeMap< SysCampo, TreeSet< SysIndiceFisico > > sysIndicesFisicosBySysCampo;
	
	/**
	 * Permissions per object id, then lower-case column name, with the key (all) holding
	 * permissions on the whole object.
	 */
	private TreeMap< Integer, TreeMap< String, HashSet< Permissao > > > permissoesByNomeCampoFisicoByObjectId;
	/**
	 * Users by id, loaded once per instance and kept across limpaDadosCompilacao; the permission
	 * stages use it to turn reader and editor ids into database user names.
	 */
	private HashMap< Integer, Permissao.Usuario > usuarioByUsuarioId;
	
	/**
	 * Script produced by the last compile call; compila, compilaTrigger and
	 * compilaCorrecaoConfiguracao each replace it.
	 */
	private StringBuffer   codigoCompTabela;
	/**
	 * Set while loading fields whenever a global or local field is seen; limpaDadosCompilacao does
	 * not reset them.
	 */
	boolean hasLocais = false;
	boolean hasGlobais = false;
	/**
	 * When true, every stage acts as though nothing matched: create and alter paths both run,
	 * every field counts as new, renamed and altered, and every physical column except ProcessoID
	 * and the marker is dropped.
	 */
	boolean debug = false;
	
	private LogEventListener logEventListener = null;
	
	/**
	 * Matches a whole reference made of Processos, five digits and (Processo_ID); setReferencia
	 * rewrites only matching values.
	 */
	private static Pattern patternReferencia=Pattern.compile( "Processos[0-9]{5}\\(Processo_ID\\)" );

	//------------------------------------------------------------------------------------------------------------------------------------
	public static void recriaRegistrosIndices() { }
	
	//------------------------------------------------------------------------------------------------------------------------------------
	public static void recriaRegistrosIndices( SysConexao sysConexao ) { recriaRegistrosIndices( sysConexao, 0 ); }

	//------------------------------------------------------------------------------------------------------------------------------------
	@Deprecated
	public static void recriaRegistrosIndices( int tabelaId ) { recriaRegistrosIndices( SysConexao.getSysConexao(), tabelaId, null ); }

	//------------------------------------------------------------------------------------------------------------------------------------
	public static void recriaRegistrosIndices( SysConexao sysConexao, int tabelaId ) { recriaRegistrosIndices( sysConexao, tabelaId, null ); }

	//------------------------------------------------------------------------------------------------------------------------------------
	// apaga os registros de índices (de uma tabela ou de todas, se tabelaId for 0) e os insere novamente
	public static void recriaRegistrosIndices( SysConexao sysConexao, int tabelaId, LogEventListener logEventListener ) {
		long initTime;
		long totalTime;
		boolean ok;

		// Runs three SQL batches in order: delete the old catalog rows, insert the index rows,
		// insert the key rows. Each later batch joins on rows the earlier one wrote, so a failed
		// delete or index insert stops the run, while a failed key insert is only reported.
		initTime = System.currentTimeMillis();
		// a tabela de referência de Processos é tratada como todas as tabelas
		if ( tabelaId == tabelaIdProcessoReferencia ) tabelaId = 0;
		
		// Every message starts with the elapsed milliseconds in brackets, 0 at the start of a
		// phase.
		String mensagem = "[0] - Iniciando exclusão dos registros de índices!";
		sendMensagem( logEventListener, mensagem );
	
		ok=false;
		// With tabelaId 0, also reached by passing the reference table id, all rows are deleted
		// and both identity counters reseeded to 0, so the new rows are numbered from the start
		// again.
		if ( tabelaId==0 ) {
			// sem tabela específica: apaga todos os registros e reinicia as identidades
			String comandosApagaRegistrosAntigos =
					"DELETE FROM CFOPsTabsIndsItems \n"+ 
					"DBCC CHECKIDENT('CFOPsTabsIndsItems', RESEED, 0) \n"+
					"DELETE FROM CFOPsTabsInds \n" +
					"DBCC CHECKIDENT('CFOPsTabsInds', RESEED, 0) ";
			// The boolean from executaSQL decides whether the run continues; all statements travel
			// as one newline-separated batch.
			ok=Sql.executaSQL( sysConexao, comandosApagaRegistrosAntigos );
		}
		else {
			// For one table: when it is a Processos row with a CTCFOPID, the reference table's
			// rows go too, because the second insert in getComandosInsereRegistrosCFOPsTabsInds
			// files the Processos object's indices under the reference id; then the table's own
			// items are deleted before their parent index rows.
			String comandosApagaRegistrosAntigos =
				"DECLARE @CFOPsTabelaID INT \n" +
				"SET @CFOPsTabelaID="+tabelaId+" \n" +
				"IF EXISTS (SELECT * FROM CFOPsTabelas WHERE CFOPsTabela_ID=@CFOPsTabelaID AND CTCFOPID IS NOT NULL AND CFOPsTabela='Processos') \n" +
				"  BEGIN \n" +
				"  DELETE FROM CFOPsTabsIndsItems WHERE CTIICFOPsTabsIndID IN (SELECT CFOPsTabsInd_ID FROM CFOPsTabsInds WHERE CTICFOPsTabelaID="+tabelaIdProcessoReferencia+") \n" +
				"  DELETE FROM CFOPsTabsInds WHERE CTICFOPsTabelaID="+tabelaIdProcessoReferencia+" \n" +
				"  END \n" +
				"DELETE FROM CFOPsTabsIndsItems WHERE CTIICFOPsTabsIndID IN (SELECT CFOPsTabsInd_ID FROM CFOPsTabsInds WHERE CTICFOPsTabelaID=@CFOPsTabelaID) \n" +
				"DELETE FROM CFOPsTabsInds WHERE CTICFOPsTabelaID=@CFOPsTabelaID"; 
			ok=Sql.executaSQL( sysConexao, comandosApagaRegistrosAntigos );
		}
		totalTime =System.currentTimeMillis()-initTime;
		if ( !ok ) {
			mensagem = "["+ totalTime + "] - Terminou COM ERRO a exclusão dos registros de índices!";
			sendMensagem( logEventListener, mensagem );
			return;
		}
		else mensagem = "[" + totalTime + "] - Terminando exclusão dos registros de índices!";
		sendMensagem( logEventListener, mensagem );
	
		initTime =System.currentTimeMillis();
		mensagem = "[0] - Iniciando inserção dos registros de índices!";
		sendMensagem( logEventListener, mensagem );
		ok=Sql.executaSQL( sysConexao, getComandosInsereRegistrosCFOPsTabsInds( tabelaId ) );
		totalTime=System.currentTimeMillis()-initTime;
		if ( !ok ) {
			mensagem = "["+ totalTime + "] - Terminou COM ERRO a inserção dos registros de índices!";
			sendMensagem( logEventListener, mensagem );
			return;
		}
		mensagem = "[" + totalTime + "] - Terminando inserção dos registros de índices!";
		sendMensagem( logEventListener, mensagem );
	
		initTime = System.currentTimeMillis();
		mensagem = "[0] - Iniciando inserção dos registros de chaves de índices!";
		sendMensagem( logEventListener, mensagem );
		ok=Sql.executaSQL( sysConexao, getComandosInsereRegistrosCFOPsTabsIndsItems( tabelaId ) );
		totalTime = System.currentTimeMillis() - initTime;
		if ( !ok ) mensagem = "[" + totalTime + "] - Terminou COM ERRO a inserção dos registros de chaves de índices!";
		else mensagem = "[" + totalTime + "] - Terminando inserção dos registros de chaves de índices!";
		sendMensagem( logEventListener, mensagem );

	}

	

	/**
	 * Three INSERT SELECT statements fill CFOPsTabsInds from sysindexes, taking PRIMARY, UNIQUE
	 * and CLUSTERED from status bits and indid from 1 to 254: plain tables join on their own name
	 * and are global; the Processos object goes under the reference id and is global; tables with
	 * a CTCFOPID join on name plus five-digit suffix and are local. Example: Itens with CTCFOPID 7
	 * matches the object Itens00007. A tabelaId of 0 removes the table filter.
	 */
	private static String getComandosInsereRegistrosCFOPsTabsInds(int tabelaId) {
		String comandosInsereRegistrosCFOPsTabsInds = "--Alimenta a Tabela CFOPsTabsInds com os índices físicos existentes para a tabela \n"
				+ "INSERT INTO CFOPsTabsInds(CTICFOPsTabelaID, CTIIndId, CFOPsTabsInd, CTISysName, CTIGlobal, CTISysObjectID, CTIPrimary, CTIUnique, CTIClustered, CTIFilegroup) \n"
				+ "  SELECT CFOPsTabela_ID, SYSINDEXES.indid, CONVERT(VARCHAR(256),name), CONVERT(VARCHAR(256),name), 1 GLOBAL, ID, \n"
				+ "         CASE WHEN (Status & 2048)<>0 THEN 1 ELSE 0 END [PRIMARY], \n"
				+ "         CASE WHEN (Status & 2)<>0 THEN 1 ELSE 0 END [UNIQUE], \n"
				+ "         CASE WHEN (Status & 16)<>0 THEN 1 ELSE 0 END [CLUSTERED], \n"
				+ "         (SELECT groupname FROM SYSFILEGROUPS WHERE groupid=SYSINDEXES.groupid) filegroup \n"
				+ "    FROM SYSINDEXES \n"
				+ "      INNER JOIN CFOPsTabelas ON OBJECT_NAME(ID) = CFOPsTabela \n"
				+ "    WHERE SYSINDEXES.indid > 0 and SYSINDEXES.indid < 255 and (status & 64)=0 \n"
				+ "      AND (CFOPsTabela_ID=" + tabelaId + " OR " + tabelaId + "=0) \n"
				+ "      AND ISNULL(CTCFOPID,0)=0 \n"
				+ "    ORDER BY CFOPsTabela_ID, SYSINDEXES.indid \n"
				// Procura os registros na tabela de processos
				+ "INSERT INTO CFOPsTabsInds(CTICFOPsTabelaID, CTIIndId, CFOPsTabsInd, CTISysName, CTIGlobal, CTISysObjectID, CTIPrimary, CTIUnique, CTIClustered, CTIFilegroup) \n"
				+ "  SELECT DISTINCT " + tabelaIdProcessoReferencia + " CFOPsTabela_ID, SYSINDEXES.indid, CONVERT(VARCHAR(256),name), CONVERT(VARCHAR(256),name), 1 GLOBAL, ID, \n"
				+ "         CASE WHEN (Status & 2048)<>0 THEN 1 ELSE 0 END [PRIMARY], \n"
				+ "         CASE WHEN (Status & 2)<>0 THEN 1 ELSE 0 END [UNIQUE], \n"
				+ "         CASE WHEN (Status & 16)<>0 THEN 1 ELSE 0 END [CLUSTERED], \n"
				+ "         (SELECT groupname FROM SYSFILEGROUPS WHERE groupid=SYSINDEXES.groupid) filegroup \n"
				+ "    FROM SYSINDEXES \n"
				+ "      INNER JOIN CFOPsTabelas ON OBJECT_NAME(ID)=CFOPsTabela AND CFOPsTabela='Processos' \n"
				+ "    WHERE SYSINDEXES.indid > 0 and SYSINDEXES.indid < 255 and (status & 64)=0 \n"
				+ "      AND (CFOPsTabela_ID=" + tabelaId + " OR " + tabelaId + "=0) \n"
				+ "    ORDER BY CFOPsTabela_ID, SYSINDEXES.indid \n"
				// Procura os registros das tabelas estendidas por CFOP
				+ "INSERT INTO CFOPsTabsInds(CTICFOPsTabelaID, CTIIndId, CFOPsTabsInd, CTISysName, CTIGlobal, CTISysObjectID, CTIPrimary, CTIUnique, CTIClustered, CTIFilegroup) \n"
				+ "  SELECT CFOPsTabela_ID, SYSINDEXES.indid, CONVERT(VARCHAR(256),name), CONVERT(VARCHAR(256),name), 0 GLOBAL, ID, \n"
				+ "         CASE WHEN (Status & 2048)<>0 THEN 1 ELSE 0 END [PRIMARY], \n"
				+ "         CASE WHEN (Status & 2)<>0 THEN 1 ELSE 0 END [UNIQUE], \n"
				+ "         CASE WHEN (Status & 16)<>0 THEN 1 ELSE 0 END [CLUSTERED], \n"
				+ "         (SELECT groupname FROM SYSFILEGROUPS WHERE groupid=SYSINDEXES.groupid) filegroup \n"
				+ "    FROM SYSINDEXES \n"
				+ "      INNER JOIN CFOPsTabelas ON OBJECT_NAME(ID) = CFOPsTabela + RIGHT('00000'+CONVERT(VARCHAR, CTCFOPID),5) \n"
				+ "    WHERE SYSINDEXES.indid > 0 and SYSINDEXES.indid < 255 and (status & 64)=0 \n"
				+ "      AND (CFOPsTabela_ID=" + tabelaId + " OR " + tabelaId + "=0) \n"
				+ "      --AND (CFOPsTabela<>'Processos' OR (Status & 2048)=0) \n"
				+ "      AND CTCFOPID <> 0 \n"
				+ "    ORDER BY CFOPsTabela_ID, SYSINDEXES.indid";
		return comandosInsereRegistrosCFOPsTabsInds;
	}

	/**
	 * Two inserts fill CFOPsTabsIndsItems with one row per key position (KEYNO) of each catalogued
	 * index: first for indices of the Processos object, matched to tables by name and deduplicated
	 * with DISTINCT, then for all other objects filtered by the index row's table. The field id is
	 * looked up by column name in that table and stays null when no CFOPsCampos row matches;
	 * descending keys become D, the rest A.
	 */
	private static String getComandosInsereRegistrosCFOPsTabsIndsItems(int tabelaId) {
		String comandosInsereRegistrosCFOPsTabsIndsItems = 
				  "INSERT INTO CFOPsTabsIndsItems(CTIICFOPsTabsIndID, Ordem, CTIICFOPsCampoID, CTIIOrdenacao) \n"
				+ "  SELECT DISTINCT CFOPsTabsInd_ID, KEYNO, \n"
				+ "         --COL_NAME(SYSINDEXKEYS.ID, SYSINDEXKEYS.COLID), \n"
				+ "         (SELECT CFOPsCampo_ID FROM CFOPsCampos WHERE CCPCFOPsTabelaID=CTICFOPsTabelaID AND CFOPsCampo=COL_NAME(SYSINDEXKEYS.ID, SYSINDEXKEYS.COLID)), \n"
				+ "         CASE WHEN indexkey_property(SYSINDEXKEYS.ID, SYSINDEXKEYS.INDID, KEYNO, 'isdescending')=0 THEN 'A' ELSE 'D' END [Ordenação] \n"
				+ "    FROM CFOPsTabsInds \n"
				+ "      INNER JOIN SYSINDEXKEYS ON CTISysObjectID=SYSINDEXKEYS.ID AND CTIIndid=SYSINDEXKEYS.INDID AND OBJECT_NAME(SYSINDEXKEYS.ID)='Processos' \n"
				+ "      INNER JOIN CFOPsTabelas ON OBJECT_NAME(SYSINDEXKEYS.ID)=CFOPsTabela \n"
				+ "    WHERE (CFOPsTabela_ID=" + tabelaId + " OR " + tabelaId + "=0) \n"
				+ "    --ORDER BY SYSINDEXKEYS.ID, SYSINDEXKEYS.INDID, KEYNO \n"
				+ "INSERT INTO CFOPsTabsIndsItems(CTIICFOPsTabsIndID, Ordem, CTIICFOPsCampoID, CTIIOrdenacao) \n"
				+ "  SELECT CFOPsTabsInd_ID, KEYNO, \n"
				+ "         --COL_NAME(SYSINDEXKEYS.ID, SYSINDEXKEYS.COLID), \n"
				+ "         (SELECT CFOPsCampo_ID FROM CFOPsCampos WHERE CCPCFOPsTabelaID=CTICFOPsTabelaID AND CFOPsCampo=COL_NAME(SYSINDEXKEYS.ID, SYSINDEXKEYS.COLID)), \n"
				+ "         CASE WHEN indexkey_property(SYSINDEXKEYS.ID, SYSINDEXKEYS.INDID, KEYNO, 'isdescending')=0 THEN 'A' ELSE 'D' END [Ordenação] \n"
				+ "    FROM CFOPsTabsInds \n"
				+ "      INNER JOIN SYSINDEXKEYS ON CTISysObjectID=SYSINDEXKEYS.ID AND CTIIndid=SYSINDEXKEYS.INDID AND OBJECT_NAME(SYSINDEXKEYS.ID)<>'Processos' \n"
				+ "    WHERE (CTICFOPsTabelaID=" + tabelaId + " OR " + tabelaId + "=0) \n"
				+ "    ORDER BY SYSINDEXKEYS.ID, SYSINDEXKEYS.INDID, KEYNO ";
		return comandosInsereRegistrosCFOPsTabsIndsItems;
	}

	/**
	 * The overloads default to all tables (0), no listener and a null connection, which is passed
	 * straight to Sql.executaSQL.
	 */
	public static void atualizaCamposSys() {
		atualizaCamposSys(0);
	}

	public static void atualizaCamposSys(int tabelaId) {
		atualizaCamposSys(tabelaId, null);
	}

	public static void atualizaCamposSys(int tabelaId, LogEventListener logEventListener) {
		atualizaCamposSys(null, tabelaId, logEventListener);
	}

	/**
	 * Atualiza os campos sys (CCPSysName, CCPSysObjectID e CCPSysColID)
	 * 
	 * @param sysConexao
	 * @param tabelaId
	 * @param logEventListener
	 */
	public static void atualizaCamposSys(SysConexao sysConexao, int tabelaId, LogEventListener logEventListener) {
		// One batch rewrites CCPSysName, CCPSysObjectID and CCPSysColID of each CFOPsCampos row
		// whose column is found in syscolumns under the matching object name and whose stored
		// values differ. Object names use the same suffix rule as carregaInfoTabela, except that a
		// Processos row with CTCFOPID 3 maps to Processos itself. Triggers on CFOPsCampos are
		// disabled around the update.
		long initTime = System.currentTimeMillis();
		String mensagem = "[0] - Iniciando atualização dos campos sys!";
		sendMensagem(logEventListener, mensagem);

		String comandosAtualizaCamposSys = "DECLARE @CFOPsTabelaID INT \n"
				+ "SET @CFOPsTabelaID=" + tabelaId + " \n"
				+ "ALTER TABLE CFOPsCampos DISABLE TRIGGER ALL \n"
				+ "UPDATE CFOPsCampos SET CCPSysName = SC.name, CCPSysObjectID = SO.id, CCPSysColID = sc.colid \n"
				+ "  FROM sysobjects SO inner join syscolumns SC ON SO.id = SC.id \n"
				+ "    INNER JOIN CFOPsTabelas WITH(NOLOCK) ON SO.name = CASE WHEN CTCFOPID IS NULL THEN CFOPsTabela \n"
				+ "                                                           WHEN CTCFOPID=3 AND CFOPsTabela='Processos' THEN 'Processos' \n"
				+ "                                                      ELSE CFOPsTabela + RIGHT('00000' + CONVERT(VARCHAR, CTCFOPID), 5) END \n"
				+ "    INNER JOIN CFOPsCampos WITH(NOLOCK) ON CFOPsTabela_ID = CCPCFOPsTabelaID AND SC.name = CFOPsCampo \n"
				+ "  WHERE (ISNULL(CCPSysName,'') <> ISNULL(SC.name,'') OR CCPSysObjectID <> SO.id OR CCPSysColID <> sc.colid) \n"
				+ "    AND (CCPCFOPsTabelaID=@CFOPsTabelaID OR @CFOPsTabelaID=0) \n"
				+ "ALTER TABLE CFOPsCampos ENABLE TRIGGER ALL";

		// The result of executaSQL is not checked, so the end message is sent after a failure as
		// well.
		Sql.executaSQL(sysConexao, comandosAtualizaCamposSys);

		long totalTime = System.currentTimeMillis() - initTime;
		mensagem = "[" + totalTime + "] - Terminando atualização dos campos sys!";
		sendMensagem(logEventListener, mensagem);
	}

	/**
	 * Every constructor reaches the four-argument form, which queries the table row at once
	 * through setTabelaId.
	 */
	public CompTabela(int tabelaId) {
		this(tabelaId, false, null);
	}

	public CompTabela(int tabelaId, LogEventListener logEventListener) {
		this(tabelaId, false, logEventListener);
	}

	public CompTabela(int tabelaId, boolean debug) {
		this(tabelaId, debug, null);
	}

	/**
	 * The listener and debug flag are stored before setTabelaId so that the banner and every later
	 * message reach the listener.
	 */
	public CompTabela(int tabelaId, boolean debug, LogEventListener logEventListener) {
		this.logEventListener = logEventListener;
		this.debug = debug;
		setTabelaId(tabelaId);
	}

	/**
	 * Reloads the table row, sends a banner and then clears every cached map, so the next compile
	 * reloads fields and indices for the new table; the user cache stays.
	 */
	public void setTabelaId(int tabelaId) {
		this.tabelaId = tabelaId;

		carregaInfoTabela();
		String label = " " + nomeTabela;
		// The banner shows the CFOP in parentheses only for a non-zero CTCFOPID, e.g. Itens(7).
		if (cfopId != null && cfopId != 0) {
			label += "(" + cfopId + ") ";
		}
		String mensagem = "\r\n";
		mensagem += " **************************************** \r\n";
		mensagem += " *** " + label + " \r\n ";
		mensagem += "**************************************** \r\n ";
		this.sendMensagem(mensagem);

		limpaDadosCompilacao();
	}

	/**
	 * Gera um script com as correções de configuração da tabela.
	 * 
	 * @return Retorna true se houver registros para corrigir a configuração da tabela.
	 */
	public boolean compilaCorrecaoConfiguracao() {
		// Works from database queries and the table row alone, without carregaDadosCompilacao. A
		// non-empty script is saved under CompTabelaCorrecoes_ plus the extended name and makes
		// the result true; an error from the helpers is printed and yields false.
		long initTime = System.currentTimeMillis();
		String mensagem = "[0] - Iniciando compilação do Script de correção de configuração! \n";
		sendMensagem(mensagem);

		boolean hasCorrecoes = false;
		try {
			codigoCompTabela = getComandosCorrigeConfiguracao();
			if (codigoCompTabela != null && codigoCompTabela.length() > 0) {
				String prefixo = "CompTabelaCorrecoes_" + getNomeExtendido();
				// SysRuntime.saveLog gets a prefix and the sql extension; here it only runs when
				// some text was produced.
				SysRuntime.saveLog(prefixo, "sql", codigoCompTabela);
				hasCorrecoes = true;
			}
		} catch (CompTabelaException compTabelaException) {
			sendMensagem("***************** ERRO *********************\n");
			sendMensagem(compTabelaException.toString() + "\n");
			sendMensagem("********************************************\n");
		} finally {
			long totalTime = System.currentTimeMillis() - initTime;
			mensagem = "[" + totalTime + "] - Terminando compilação do Script de correção de configuração! \n";
			sendMensagem(mensagem);
		}
		return hasCorrecoes;
	}

	/**
	 * Order matters: the maps are loaded before hasPreCondicoes, whose checks read
	 * sysCampoConfiguradoByCode, and before compilaAux. A failed check stops compilation before
	 * any script is built, and the finally block then saves whatever codigoCompTabela already
	 * held, possibly null. Any other Throwable is caught and printed, so callers only see the
	 * boolean.
	 */
	public boolean compila() {

		carregaDadosCompilacao();
		
		long initTime = System.currentTimeMillis();

		String mensagem = "[0] - Iniciando compilação da tabela! \n";
		sendMensagem(mensagem);

		String prefixo = "CompTabela_" + getNomeExtendido();
		boolean success = false;
		boolean hasAlteracoes = false;
		try {

			hasPreCondicoes();
			compilaAux();
			if (codigoCompTabela != null && codigoCompTabela.length() > 0) {
				hasAlteracoes = true;
			}
			success = true;
		} catch (CompTabelaException compTabelaException) {
			sendMensagem(compTabelaException.toString());
		} catch (Throwable throwable) {
			mensagem = "********************************* \n";
			mensagem += throwable.toString() + " \n";
			mensagem += "********************************* \n";
			sendMensagem(mensagem);
		} finally {
			SysRuntime.saveLog(prefixo, "sql", codigoCompTabela);
			long totalTime = System.currentTimeMillis() - initTime;
			if (success) {
				mensagem = "[" + totalTime + "] - Terminando compilação da tabela! \n";
			} else {
				mensagem = "[" + totalTime + "] - Fracassou a compilação da tabela! \n";
			}
			sendMensagem(mensagem);
		}
		return hasAlteracoes;
	}

	/**
	 * Loads all compilation data because the trigger body checks sysCampoConfiguradoByName for the
	 * audit columns. Any non-null result, a DROP for process tables included, is saved under
	 * CompTabelaTriggerUpd_ and returns true.
	 */
	public boolean compilaTrigger() {

		carregaDadosCompilacao();

		long initTime = System.currentTimeMillis();

		String mensagem = "[0] - Iniciando compilação do trigger padrão da tabela! \n";
		sendMensagem(mensagem);
		boolean hasNewTrigger = false;

		try {
			codigoCompTabela = getComandosCriaRecriaTrigger();
			if (codigoCompTabela != null && codigoCompTabela.length() > 0) {
				String prefixo = "CompTabelaTriggerUpd_" + getNomeExtendido();
				SysRuntime.saveLog(prefixo, "sql", codigoCompTabela);
				hasNewTrigger = true;
			}
		} catch (CompTabelaException compTabelaException) {
			sendMensagem(compTabelaException.toString());
		} finally {
			long totalTime = System.currentTimeMillis() - initTime;
			mensagem = "[" + totalTime + "] - Terminando compilação do trigger padrão da tabela! \n";
			sendMensagem(mensagem);
		}
		return hasNewTrigger;
	}

	public StringBuffer getCodigoTabela() {
		return codigoCompTabela;
	}

	/**
	 * Writes the last script to SysRuntime.getPathUsuario followed directly by the given name;
	 * try-with-resources closes the writer and I/O errors are printed, not thrown.
	 */
	public void salvaCodigoTabelaToFile(String fileName) {
		File file = new File(SysRuntime.getPathUsuario() + fileName);
		try (FileWriter fileWriter = new FileWriter(file)) {
			fileWriter.write(getCodigoTabela().toString());
		} catch (IOException ioException) {
			ioException.printStackTrace();
		}
	}

	/**
	 * Resolves the three ids in SQL: Id from the plain name, IdExt from the name plus the
	 * five-digit CTCFOPID suffix, IdClc from that plus Clc. Example: Itens with CTCFOPID 7 gives
	 * Itens, Itens00007 and Itens00007Clc; with CTCFOPID null the suffix becomes empty, so IdExt
	 * equals Id and IdClc looks up ItensClc. OBJECT_ID gives null for a missing object.
	 */
	private void carregaInfoTabela() {
		String query = "SELECT CFOPsTabela, CTCFOPID, CTCFOPsCampoID, \n" + 
		               "       OBJECT_ID(CFOPsTabela) Id, \n" +
				       "       OBJECT_ID(CFOPsTabela + ISNULL(RIGHT('00000'+CONVERT(VARCHAR(5),CTCFOPID),5),'')) IdExt, \n" +
		               "       OBJECT_ID(CFOPsTabela + ISNULL(RIGHT('00000'+CONVERT(VARCHAR(5),CTCFOPID),5),'') + 'Clc') IdClc \n" +
				       "  FROM CFOPsTabelas \n" +
				       "  WHERE CFOPsTabela_ID=" + tabelaId;
		Map<String, Object> registro = Sql.readRegistroUnicoToMap(sysConexao, query);
		// An unknown id only logs a debug trace, and every field keeps the value it had before.
		if (registro == null) {
			Debug.debug(new Throwable(), "A tabela " + tabelaId + " não existe em CFOPsTabela!");
			return;
		}
		this.nomeTabela = (String) registro.get("CFOPsTabela");
		this.cfopId = (Integer) registro.get("CTCFOPID");
		this.ctCfopsCampoId = (Integer) registro.get("CTCFOPsCampoID");
		this.objectId = (Integer) registro.get("Id");
		this.objectIdExt = (Integer) registro.get("IdExt");
		this.objectIdClc = (Integer) registro.get("IdClc");
	}


	/**
	 * Método resposável por limpar os dados usados para compilação
	 */
	public void limpaDadosCompilacao() {
		// Every loader returns early while its map is non-null, so nulling the maps here is what
		// makes carregaDadosCompilacao query again; usuarioByUsuarioId, hasLocais and hasGlobais
		// are left untouched.
		sysCampoConfiguradoByCode = null;
		sysCampoFisicoByNameByObjectId = null;
		sysCampoConfiguradoByName = null;
		sysIndiceConfiguradoBySysName = null;
		sysIndiceConfiguradoByCfopsTabsIndId = null;
		sysIndiceFisicoByNameByObjectId = null;
		sysIndicesItemsBySysIndiceConfigurado = null;
		sysIndicesConfiguradosBySysCampo = null;
		sysIndicesItemsBySysIndiceFisico = null;
		sysIndicesFisicosBySysCampo = null;
		
		permissoesByNomeCampoFisicoByObjectId = null;

		//Comandos
		codigoCompTabela = null;
	}

	
	/**
	 * Método responsável por carregar os dados necessários para a compilação
	 */
	public void carregaDadosCompilacao() {
		//Carrega informacoes dos campos configurados
		carregaInfoCamposConfigurados();
		//Carrega informacoes dos campos fisicos
		carregaInfoCamposFisicos();
		//Carrega informações dos usuarios
		carregaInfoUsuarios();
		//Carrega informações dos indices configurados
		carregaSysIndicesConfigurados();
		//Carrega informações dos indicies fisicos
		carregaSysIndicesFisicos();
		//Carrega informações dos itens dos indices configurados
		carregaSysIndicesItemsConfigurados();
		//Carrega informações dos itens dos indices fisicos
		carregaSysIndicesItemsFisicos();
		//Carrega informações das permissões fisicas dos campos
		carregaPermissoesFisicas();
	}

	
	/**
	 * Metodo responsavel por retornar os comandos para correcao da configuracao
	 * @throws CompTabelaException 
	 */
	private StringBuffer getComandosCorrigeConfiguracao() throws CompTabelaException {
		// Both helpers emit SET @CFOPsTabsIndID=SCOPE_IDENTITY() so the item insert that follows
		// can point at the new index row; the variable is declared once at the front of the
		// combined text, and only when some text was produced.
		StringBuffer comandos = new StringBuffer();
		//Chama o método que corrige a configuração de índice primário/clusterizado
		StringBuffer comandosAux = getComandosInsereIndicePrimario();
		if(comandosAux != null) {
			comandos.append(comandosAux);
		}
		//Chama o método que insere os índices criados via CCPIndexado=1 e que não estão configurados
		comandosAux = getComandosInsereIndiceConfiguradoViaCCPIndice();
		if(comandosAux != null) {
			comandos.append(comandosAux);
		}
		
		//Tratamentos para caso existam alterações nos comandos acima
		if(comandos.length() > 0) {
			//Insere a declaração da variável IndID
			comandos.insert(0, "DECLARE @CFOPsTabsIndID INT \n");
		}
		return comandos;
	}

	
	/**
	 * Método responsável por verificar a existência de índice primário e/ou clusterizado e incluí-los automaticamente, se não existirem
	 * @throws CompTabelaException 
	 */
	private StringBuffer getComandosInsereIndicePrimario() throws CompTabelaException {
		// One row per examined table with the id of the field named as the table name minus its
		// last character plus _ID, and the ids of any primary and any clustered index row. For the
		// process root the reference table is examined as well.
		String query = "" +
				"SELECT CFOPsTabela_ID, CFOPsTabela, CTCFOPID, \n" + 
				"    (SELECT CC.CFOPsCampo_ID FROM CFOPsCampos CC WITH(NOLOCK) WHERE CC.CCPCFOPsTabelaID=CFOPsTabela_ID AND LEFT(CFOPsTabela, LEN(CFOPsTabela)-1)+ '_ID'=CC.CFOPsCampo) CampoPriId, \n" + 
				"    (SELECT CTI1.CFOPsTabsInd_ID FROM CFOPsTabsInds CTI1 WITH(NOLOCK) WHERE CTI1.CTICFOPsTabelaID=CFOPsTabela_ID AND CTI1.CTIPrimary=1) IndPrimayId, \n" + 
				"    (SELECT CTI2.CFOPsTabsInd_ID FROM CFOPsTabsInds CTI2 WITH(NOLOCK) WHERE CTI2.CTICFOPsTabelaID=CFOPsTabela_ID AND CTI2.CTIClustered=1) IndClusteredId \n" + 
				"  FROM CFOPsTabelas WITH(NOLOCK) \n";
		//Se for raiz do processo, verifica também a tabela de referência
		if(isRaizProcesso()) {
			//os dois casos devem validar pois o nome do indice PK+Extensao vai mudar entre eles 
			query += "" +
				    "  WHERE CFOPsTabela_ID IN(" + tabelaIdProcessoReferencia + ", " + tabelaId + ")";
		} else {
			//Caso normal, verifica apenas a própria tabela
			query += "" +
				    "  WHERE CFOPsTabela_ID=" + tabelaId;
		}
		
		// A null result aborts the correction with an exception; an empty list means no table row
		// matched.
		ArrayList<Map<String, Object>> registros = Sql.readRegistrosToArrayListOfMap(sysConexao, query);
		if(registros == null) {
			throw new CompTabelaException("Ocorreu erro ao tentar analisar a existência de índice primário e/ou clusterizado!");
		}

		StringBuffer comandos = new StringBuffer();
		//Verifica se não localizou os dados de índice primário e clusterizado
		if(registros.isEmpty()) {
			// The empty buffer lets getComandosCorrigeConfiguracao skip this part without adding a
			// DECLARE.
			return comandos;
		}
		
		comandos.append(" \n");
		comandos.append("--Comandos de criação de índice primário e/ou clusterizado! \n");
		
		int i=0;
		for(Map<String, Object> registro : registros) {			
			Integer tabelaId = (Integer)registro.get("CFOPsTabela_ID");
			//Tabelas do processo diferentes da tabela de referência são extendidas
			boolean isExtendida = isTabelaProcesso() && tabelaId != tabelaIdProcessoReferencia;
			String nomeTabela = (String)registro.get("CFOPsTabela");
			Integer cfopId = (Integer)registro.get("CTCFOPID");
			Integer campoId = (Integer)registro.get("CampoPriId");
			Integer indPrimaryId = (Integer)registro.get("IndPrimayId");
			Integer indClusteredId = (Integer)registro.get("IndClusteredId");
			// Example: table Itens gives PK_Itens_ID; extended with CFOP 7 it gives
			// PK_Itens00007ID. nomeExt only labels the script comment, e.g. Itens(120)@(7)-X.
			String nomeIndice = "PK_" + nomeTabela + "_ID";
			if(isExtendida) {
				nomeIndice = "PK_" + nomeTabela + getExtensao() + "ID";
			}
			String nomeExt = nomeTabela + "(" + tabelaId + ")";
			//Verifica se já existe indice PK
			if(indPrimaryId != null && indPrimaryId != 0) {
				//já tem PK configurado, então não faz nada
				continue;
			}
			//Identifica o CFOP da tabela, se houver
			if(cfopId != null && cfopId != 0) {
				nomeExt += "@(" + cfopId + ")";
			}
			if(isExtendida) {
				nomeExt += "-X";
			}
			//Define se o indice será global (extendidas sempre serão locais)
			byte global = 1;
			// Extended tables and tables attached to a process get local key rows; every other
			// table gets a global one.
			if(isExtendida || isAnexaProcesso()) {
				global = 0;
			}
			//Define se será clusterizado (a tabela é clusterizada se não houver outro IndID já clusterizado)
			byte clustered = 1;
			if(indClusteredId != null && indClusteredId != 0) {
				clustered = 0;
			}
			//Adiciona uma linha em branco entre cada bloco de linhas (menos na primeira)
			if(i>0) {
				comandos.append("\n");
			}
			//Constroi o comentario para identificar os comandos
			comandos.append("--Criando o índice \"" + nomeIndice + "\" na tabela " + nomeExt + " \n");
			//Insere o indice PK, filho da tabela
			comandos.append("INSERT INTO CFOPsTabsInds(CTICFOPsTabelaID, CFOPsTabsInd,         CTIGlobal,      CTISysObjectID, CTIPrimary, CTIUnique, CTIClustered, CTIFilegroup) \n");
			// CTISysObjectID is left null; the sys columns are filled later by the UPDATE that
			// follows creation of the physical index in getComandosInsereIndices or in the
			// create-table methods.
			comandos.append("  SELECT                  " + tabelaId + ", '" + nomeIndice + "', " + global + ", NULL,           1,          1,         " + clustered + ",            'PRIMARY' \n");
			//Salva o id do indice criado na variavel
			comandos.append("SET @CFOPsTabsIndID=SCOPE_IDENTITY() \n");
			//Insere o item do indice PK, correspondente ao ID da tabela
			if(!isExtendida) {
				comandos.append("INSERT INTO CFOPsTabsIndsItems(CTIICFOPsTabsIndID, Ordem, CTIICFOPsCampoID, CTIIOrdenacao) \n");
				// campoId is written literally, so a table without a key field writes null into
				// CTIICFOPsCampoID.
				comandos.append("  SELECT                       @CFOPsTabsIndID,    1,     " + campoId + ",    'A' \n");
			} else {
				//Para tabelas extendidas é inserido um item "fantasma" (sem CTIICFOPsCampoID associado)
				comandos.append("INSERT INTO CFOPsTabsIndsItems(CTIICFOPsTabsIndID, Ordem, CTIICFOPsCampoID, CTIIOrdenacao) \n");
				comandos.append("  SELECT                       @CFOPsTabsIndID,    1,     NULL,             'A' \n");
			}
			
			i++;
		}
		
		// Null means every examined table already had a primary index row, unlike the empty buffer
		// returned when the query found no rows; getComandosCorrigeConfiguracao skips both.
		if(i == 0) {
			return null;
		}
		return comandos;
	}

	
	/**
	 * Método responsável por incluir índices configurados via CCPIndexado=1 
	 * @throws CompTabelaException 
	 */
	private StringBuffer getComandosInsereIndiceConfiguradoViaCCPIndice() throws CompTabelaException {
		// Selects fields with CCPIndexado=1 of this table, plus the reference table for the root,
		// leaving out the key field and any field that already is the only key of some index row
		// of its table. For Processos rows, global fields count only under the reference id and
		// local fields only under the other ids.
		String parametros = tabelaId + "";
		//Na raiz do processo vai pegar os indices configurados na tabela de referencia tambem
		if(isRaizProcesso()) {
			parametros += ", " + tabelaIdProcessoReferencia;
		}
		String query = "" +
				"SELECT CFOPsTabela_ID, CFOPsTabela, CTCFOPID, CFOPsTabela + '_' + CFOPsCampo CFOPsTabsInd, CFOPsCampo_ID, CFOPsCampo, CCPGlobal \n" + 
				"  FROM CFOPsCampos \n" + 
				"    INNER JOIN CFOPsTabelas ON CCPCFOPsTabelaID=CFOPsTabela_ID \n" + 
				"  WHERE CCPIndexado=1 \n" + 
				"    AND CFOPsTabela_ID IN(" + parametros + ") \n" +
				"    AND ((CTCFOPID IS NULL) OR \n" +
				"         (CTCFOPID IS NOT NULL AND CFOPsTabela<>'Processos') OR \n" +
				"         (CTCFOPID IS NOT NULL AND CFOPsTabela='Processos' AND CCPGlobal=1 AND CFOPsTabela_ID=" + tabelaIdProcessoReferencia + ") OR \n" + 
				"         (CTCFOPID IS NOT NULL AND CFOPsTabela='Processos' AND CCPGlobal=0 AND CFOPsTabela_ID<>" + tabelaIdProcessoReferencia + ")) \n" + 
				"    AND CFOPsCampo <> LEFT(CFOPsTabela, LEN(CFOPsTabela)-1)+ '_ID' \n" + 
				"    AND (SELECT COUNT(*) \n" + 
				"           FROM CFOPSTabsInds \n" + 
				"             INNER JOIN CFOPsTabsIndsItems ON CFOPsTabsInd_ID=CTIICFOPsTabsIndID \n" + 
				"           WHERE CTICFOPsTabelaID=CCPCFOPsTabelaID AND CTIICFOPsCampoID=CFOPsCampo_ID \n" +
				"             AND (SELECT COUNT(*) FROM CFOPsTabsIndsItems WHERE CFOPsTabsInd_ID=CTIICFOPsTabsIndID) = 1) = 0";
		
		ArrayList<Map<String, Object>> registros = Sql.readRegistrosToArrayListOfMap(sysConexao, query);
		if(registros == null) {
			throw new CompTabelaException("Ocorreu erro ao tentar analisar os índices criados via CCPIndexado!");
		}

		StringBuffer comandos = new StringBuffer();
		//Verifica se não localizou campos indexados sem índice configurado
		if(registros.isEmpty()) {
			return comandos;
		}
		
		comandos.append(" \n");
		comandos.append("--Comandos de criação de índices configurados via CCPInexado \n");
		
		int i=0;
		for(Map<String, Object> registro : registros) {			
			// The index name comes from the query as table name, underscore and field name, e.g.
			// Itens_Codigo.
			Integer tabelaId = (Integer)registro.get("CFOPsTabela_ID");
			String nomeTabela = (String)registro.get("CFOPsTabela");
			Integer cfopId = (Integer)registro.get("CTCFOPID");
			String nomeIndice = (String)registro.get("CFOPsTabsInd");
			Integer campoId = (Integer)registro.get("CFOPsCampo_ID");
			String nomeCampo = (String)registro.get("CFOPsCampo");
			Boolean isGlobal = (Boolean)registro.get("CCPGlobal");
			String nomeExt = nomeCampo + "(" + campoId + ")" + "@" + nomeTabela + "(" + tabelaId + ")";
			//Identifica o CFOP da tabela, se houver
			if(cfopId != null && cfopId != 0) {
				nomeExt += "@(" + cfopId + ")";
			}
			//Define se o indice será global, conforme o CCPGlobal do campo
			byte global = 0;
			if(isGlobal) {
				global = 1;
			}
			//Adiciona uma linha em branco entre cada bloco de linhas (menos na primeira)
			if(i>0) {
				comandos.append(" \n");
			}
			//Constroi o comentario para identificar os comandos
			comandos.append("--Criando o índice \"" + nomeIndice + "\" em " + nomeExt + " \n");
			//Gera o trecho do IF para validar se o índice foi criado em outra rotina antes da compilação
			comandos.append("IF NOT EXISTS(SELECT * FROM CFOPsTabsInds WHERE CTICFOPsTabelaID=" + tabelaId + " AND CFOPsTabsInd='" + nomeIndice + "') \n");
			comandos.append("  BEGIN \n");
			//Insere o dados do indice, filho da tabela
			comandos.append("  INSERT INTO CFOPsTabsInds(CTICFOPsTabelaID, CFOPsTabsInd,         CTIGlobal,      CTISysObjectID, CTIPrimary, CTIUnique, CTIClustered, CTIFilegroup) \n");
			// New rows are plain nonclustered, non-unique indices on the PRIMARY filegroup with no
			// CTISysName, so the next compile finds them only in the id map and
			// getSysIndicesInserir proposes the physical index.
			comandos.append("    SELECT                  " + tabelaId + ", '" + nomeIndice + "', " + global + ", NULL,           0,          0,         0,            'PRIMARY' \n");
			//Salva o id do indice criado na variavel
			comandos.append("  SET @CFOPsTabsIndID=SCOPE_IDENTITY() \n");
			//Insere o item do indice, correspondente ao campo configurado
			comandos.append("  INSERT INTO CFOPsTabsIndsItems(CTIICFOPsTabsIndID, Ordem, CTIICFOPsCampoID, CTIIOrdenacao) \n");
			comandos.append("    SELECT                       @CFOPsTabsIndID,    1,     " + campoId + ",    'A' \n");
			comandos.append("  END \n");
			i++;
		}
		
		if(i == 0) {
			return null;
		}
		
		return comandos;
	}

	/**
	 * Carrega as informações dos campos configurados
	 */
	private void carregaInfoCamposConfigurados() {
		// Skipped while both maps exist.
		if(sysCampoConfiguradoByCode != null && sysCampoConfiguradoByName != null) {
			return;
		}
		
		//Registra o tempo inicial para calcular o tempo total de carga da tabela
		long initTime = System.currentTimeMillis();

		String mensagem = "[0] - Iniciando carga das informações dos campos configurados! \n";
		sendMensagem(mensagem);
		
		sysCampoConfiguradoByCode = new TreeMap<Integer, SysCampo>();
		sysCampoConfiguradoByName = new TreeMap<String, SysCampo>();
		// Readers and editors come with their Usuarios names through scalar subqueries; rows of
		// both the reference table and the compiled table are read.
		String query = "" +
			"SELECT CFOPsCampo_ID, CFOPsCampo, CCPCFOPsTabelaID, CCPSysTypeID, CCPSysLength, CCPSysPrec, CCPSysScale, Ordem, \n" + 
			"       CCPLeitoresID, (SELECT Usuario FROM Usuarios WHERE Usuario_ID=CCPLeitoresID) CCPLeitores, \n" + 
			"       CCPEditoresID, (SELECT Usuario FROM Usuarios WHERE Usuario_ID=CCPEditoresID) CCPEditores, \n" + 
			"       CCPGlobal, CCPReferencia, CCPSysName \n" + 
			"  FROM CFOPsCampos WITH(NOLOCK) \n" +
			"  WHERE CCPCFOPsTabelaID=" + tabelaIdProcessoReferencia + " OR CCPCFOPsTabelaID=" + tabelaId;
		ArrayList<Map<String, Object>> registros = Sql.readRegistrosToArrayListOfMap(sysConexao, query);
		// The maps already exist, so a failed query leaves them empty and this loader is not
		// retried until limpaDadosCompilacao.
		if(registros == null) {
			return;
		}
		
		for(Map<String, Object> registro:registros) {
			SysCampo sysCampo = new SysCampo();
			//Carrega as informações do campo configurados 
			sysCampo.campoId = Nulls.isNull((Integer)registro.get("CFOPsCampo_ID"), Integer.valueOf(0));
			sysCampo.nomeCampo = (String)registro.get("CFOPsCampo");
			sysCampo.tabelaId = (Integer)registro.get("CCPCFOPsTabelaID");
			sysCampo.tipoId = (Integer)registro.get("CCPSysTypeID");
			sysCampo.length = Nulls.isNull((Short)registro.get("CCPSysLength"), (short)0);
			sysCampo.prec = (Short)registro.get("CCPSysPrec");
			sysCampo.scale = (Short)registro.get("CCPSysScale");
			sysCampo.leitoresId = (Integer)registro.get("CCPLeitoresID");
			sysCampo.leitores = (String)registro.get("CCPLeitores");
			sysCampo.editoresId = (Integer)registro.get("CCPEditoresID");
			sysCampo.editores = (String)registro.get("CCPEditores");
			sysCampo.ordem = Nulls.isNull((Integer)registro.get("Ordem"), Integer.valueOf(0));
			sysCampo.isGlobal = Nulls.isNull((Boolean)registro.get("CCPGlobal"), true);
			sysCampo.setReferencia((String)registro.get("CCPReferencia"));
			sysCampo.sysName = (String)registro.get("CCPSysName");
			
			//Adiciona o campo no campoById
			sysCampoConfiguradoByCode.put(sysCampo.campoId, sysCampo);
			
			//Atualiza as informações sobre os tipos de campos
			if(sysCampo.isGlobal) {
				hasGlobais = true;
			} else {
				hasLocais = true;
			}
			
			//Guarda no mapa por nome, desprezando a tabela de referência do processo e os campos sem nome
			if(sysCampo.tabelaId == tabelaIdProcessoReferencia) continue;
			if(sysCampo.nomeCampo == null || sysCampo.nomeCampo.isEmpty()) continue;

			String nomeCampo = sysCampo.nomeCampo.toLowerCase();
			// Lower-case keys make lookups case-insensitive; a later field with the same name
			// replaces the earlier one in this map.
			sysCampoConfiguradoByName.put(nomeCampo, sysCampo);
		}
		
		//Calcula o tempo total de execução da carga
		long totalTime = System.currentTimeMillis() - initTime;
		
		mensagem = "[" + totalTime + "] - Terminando carga das informações dos campos configurados! \n";
		sendMensagem(mensagem);
	}

	/**
	 * Carrega as informações dos campos físicos
	 */
	private void carregaInfoCamposFisicos() {
		// Skipped while the map exists; the columns of all three objects come from one syscolumns
		// query.
		if(sysCampoFisicoByNameByObjectId != null) {
			return;
		}
		
		//Registra o tempo inicial para calcular o tempo total de carga da tabela
		long initTime = System.currentTimeMillis();

		String mensagem = "[0] - Iniciando carga das informações dos campos físicos! \n";
		sendMensagem(mensagem);

		sysCampoFisicoByNameByObjectId = new TreeMap<Integer, TreeMap<String,SysCampo>>();

		//Busca todos os campos físicos dos objetos da tabela
		String parametros = Conversion.toLista(new Integer[]{this.objectId, this.objectIdExt, this.objectIdClc});
		// When Conversion.toLista returns an empty list, the map stays empty and no query runs.
		if(parametros.isEmpty()) return;
		// Each column row is left-joined to its foreign key and the referenced column, giving
		// referencia like Clientes(Cliente_ID) and the constraint name; a column with two foreign
		// keys yields two rows and the later one overwrites the earlier in the name map.
		String query = "" +
				"SELECT s.id objectId, s.name, s.xtype, s.length, s.xprec, s.xscale, \n" + 
				"       OBJECT_NAME(rkeyid) + '(' + x.name + ')' referencia, \n" + 
				"       OBJECT_NAME(constid) fkName \n" + 
				"  FROM syscolumns s WITH(NOLOCK) \n" + 
				"    LEFT JOIN sysforeignkeys ON fkeyid=s.id AND fkey=s.colId \n" + 
				"    LEFT JOIN syscolumns x ON x.id=rkeyid AND x.colid=rkey \n" + 
				"  WHERE s.id IN(" + parametros + ") ";
		ArrayList<Map<String, Object>> registros = Sql.readRegistrosToArrayListOfMap(sysConexao, query);
		if(registros == null) return;

		for(Map<String, Object> registro:registros) {
			SysCampo sysCampo = new SysCampo();
			Integer objectId = (Integer)registro.get("objectId");
			sysCampo.nomeCampo = (String)registro.get("name");
			sysCampo.sysName = (String)registro.get("name");
			// xtype is read as Short and widened to Integer so physical types render through the
			// same getTipo call as configured ones.
			sysCampo.tipoId = new Integer(((Short)registro.get("xtype")).shortValue());
			sysCampo.length = (Short)registro.get("length");
			sysCampo.prec = (Short)registro.get("xprec");
			sysCampo.scale = (Short)registro.get("xscale");
			// Assigned without setReferencia; a foreign key to an extended Processos table already
			// reads like Processos00042(ProcessoID).
			sysCampo.referencia = (String)registro.get("referencia");
			sysCampo.fkName = (String)registro.get("fkName");
			//Mapeia o campo como global ou local
			if(objectId == this.objectId || (objectId != null && objectId.equals(this.objectId))) {
				sysCampo.isGlobal = true;
			}

			//Adiciona no mapa das tabelas (objectId)
			TreeMap<String, SysCampo> sysCampoFisicoByName = sysCampoFisicoByNameByObjectId.get(objectId);
			if(sysCampoFisicoByName == null) {
				sysCampoFisicoByName = new TreeMap<String, SysCampo>();
				sysCampoFisicoByNameByObjectId.put(objectId, sysCampoFisicoByName);
			}

			//Guarda no mapa pelo nome do campo
			if(sysCampo.nomeCampo != null && !sysCampo.nomeCampo.isEmpty()) {
				// Unnamed columns still create the object's entry but are not stored in it.
				sysCampoFisicoByName.put(sysCampo.nomeCampo.toLowerCase(), sysCampo);
			}
			
			//Atualiza as informações sobre os tipos de campos
			if(sysCampo.isGlobal) {
				hasGlobais = true;
			} else {
				hasLocais = true;
			}
		}

		//Calcula o tempo total de execução da carga
		long totalTime = System.currentTimeMillis() - initTime;
		
		mensagem = "[" + totalTime + "] - Terminando carga das informações dos campos físicos! \n";
		sendMensagem(mensagem);
	}

	
	/**
	 * Obtém todas as informações dos usuários
	 */
	private void carregaInfoUsuarios() {
		if(usuarioByUsuarioId != null) {
			return;
		}

		//Registra o tempo inicial para calcular o tempo total de carga da tabela
		long initTime = System.currentTimeMillis();

		String mensagem = "[0] - Iniciando carga das informações dos usuários! \n";
		sendMensagem(mensagem);

		usuarioByUsuarioId = Permissao.getUsuariosAll();

		//Calcula o tempo total de execução da carga
		long totalTime = System.currentTimeMillis() - initTime;

		mensagem = "[" + totalTime + "] - Terminando carga das informações dos usuarios! \n";
		sendMensagem(mensagem);
	}

  private void carregaSysIndicesConfigurados()
  {
    // Skipped while both maps exist.
    if ((this.sysIndiceConfiguradoByCfopsTabsIndId != null) && (this.sysIndiceConfiguradoBySysName != null)) {
      return;
    }
    long initTime = System.currentTimeMillis();
    String mensagem = "[0] - Iniciando carga das informações dos índices configurados! \n";
    sendMensagem(mensagem);

    this.sysIndiceConfiguradoByCfopsTabsIndId = new TreeMap<>();
    this.sysIndiceConfiguradoBySysName = new TreeMap<>();

    // For the root the reference table's rows are read too, which is where
    // getComandosInsereRegistrosCFOPsTabsInds files the Processos object's own indices.
    String query = new StringBuilder("SELECT CFOPsTabsInd_ID, CTISysName, CFOPsTabsInd, CTIGlobal, CTIPrimary, CTIUnique, CTIClustered, CTIFilegroup \n  FROM CFOPsTabsInds \n  WHERE CTICFOPsTabelaID=").append(this.tabelaId).toString();
    if (isRaizProcesso())
      query = new StringBuilder("SELECT CFOPsTabsInd_ID, CTISysName, CFOPsTabsInd, CTIGlobal, CTIPrimary, CTIUnique, CTIClustered, CTIFilegroup \n  FROM CFOPsTabsInds \n  WHERE CTICFOPsTabelaID=").append(tabelaIdProcessoReferencia).append(" OR CTICFOPsTabelaID=").append(this.tabelaId).toString();
    ArrayList<Map<String, Object>> registros = Sql.readRegistrosToArrayListOfMap(this.sysConexao, query);
    for (Map<String, Object> registro : registros) {
      SysIndiceConfigurado sysIndice = new SysIndiceConfigurado();
      sysIndice.cfopsTabsIndId = ((Integer)registro.get("CFOPsTabsInd_ID"));
      sysIndice.nomeIndice = ((String)registro.get("CFOPsTabsInd"));
      sysIndice.sysName = ((String)registro.get("CTISysName"));
      sysIndice.isGlobal = ((Boolean)registro.get("CTIGlobal"));
      sysIndice.isPrimary = ((Boolean)registro.get("CTIPrimary"));
      sysIndice.isUnique = ((Boolean)registro.get("CTIUnique"));
      sysIndice.isClustered = ((Boolean)registro.get("CTIClustered"));
      sysIndice.filegroup = ((String)registro.get("CTIFilegroup"));
      // Rows without a CTISysName, such as those added by the correction script, are reachable
      // only through the id map.
      if ((sysIndice.sysName != null) && (!sysIndice.sysName.isEmpty())) {
        this.sysIndiceConfiguradoBySysName.put(sysIndice.sysName.toLowerCase(), sysIndice);
      }
      this.sysIndiceConfiguradoByCfopsTabsIndId.put(sysIndice.cfopsTabsIndId, sysIndice);
    }

    long totalTime = System.currentTimeMillis() - initTime;
    mensagem = new StringBuilder("[").append(totalTime).append("] - Terminando carga das informações dos indices configurados! \n").toString();
    sendMensagem(mensagem);
  }

  private void carregaSysIndicesFisicos()
  {
    if (this.sysIndiceFisicoByNameByObjectId != null) {
      return;
    }
    long initTime = System.currentTimeMillis();
    String mensagem = "[0] - Iniciando carga das informações dos índices físicos! \n";
    sendMensagem(mensagem);

    this.sysIndiceFisicoByNameByObjectId = new TreeMap<>();

    String parametros = Conversion.toLista(new Integer[] { this.objectId, this.objectIdExt, this.objectIdClc });
    if (parametros.isEmpty()) {
      return;
    }

    // PRIMARY, UNIQUE and CLUSTERED come from status bits and indid is limited to 1..254, the same
    // filter the catalog rebuild uses, so both sides describe the same set of indices.
    String query = new StringBuilder("SELECT id, indid, name, \n       (SELECT groupname FROM SYSFILEGROUPS WHERE groupid=SYSINDEXES.groupid) filegroup, \n       CASE WHEN (Status & 2048)<>0 THEN 1 ELSE 0 END [PRIMARY], \n       CASE WHEN (Status & 2)<>0 THEN 1 ELSE 0 END [UNIQUE], \n       CASE WHEN (Status & 16)<>0 THEN 1 ELSE 0 END [CLUSTERED] \n  FROM SysIndexes \n  WHERE indid > 0 AND indid < 255 AND (status & 64)=0 \n    AND id IN(").append(parametros).append(") ").toString();
    ArrayList<Map<String, Object>> registros = Sql.readRegistrosToArrayListOfMap(this.sysConexao, query);
    for (Map<String, Object> registro : registros) {
      SysIndiceFisico sysIndice = new SysIndiceFisico();
      int objectId = (Integer)registro.get("id");
      sysIndice.nomeIndice = ((String)registro.get("name"));
      sysIndice.sysName = ((String)registro.get("name"));
      sysIndice.filegroup = ((String)registro.get("filegroup"));
      // Compared with the base object id, so indices of the extended and Clc objects are local.
      sysIndice.isGlobal = ((this.objectId != null) && (objectId == this.objectId.intValue()));
      sysIndice.isPrimary = (((Integer)registro.get("PRIMARY")).intValue() == 1);
      sysIndice.isUnique = (((Integer)registro.get("UNIQUE")).intValue() == 1);
      sysIndice.isClustered = (((Integer)registro.get("CLUSTERED")).intValue() == 1);

      TreeMap<String, SysIndiceFisico> sysIndiceFisicoByName = this.sysIndiceFisicoByNameByObjectId.get(objectId);
      if (sysIndiceFisicoByName == null) {
        sysIndiceFisicoByName = new TreeMap<>();
        this.sysIndiceFisicoByNameByObjectId.put(objectId, sysIndiceFisicoByName);
      }
      // Names are keyed in lower case within each object, so lookups elsewhere use
      // sysName.toLowerCase().
      sysIndiceFisicoByName.put(sysIndice.sysName.toLowerCase(), sysIndice);
    }

    long totalTime = System.currentTimeMillis() - initTime;
    mensagem = new StringBuilder("[").append(totalTime).append("] - Terminando carga das informações dos indices físicos! \n").toString();
    sendMensagem(mensagem);
  }

  private void carregaSysIndicesItemsConfigurados()
  {
    // Needs carregaSysIndicesConfigurados and carregaInfoCamposConfigurados first: each item is
    // linked to an already loaded index and field and dropped when either is missing.
    if ((this.sysIndicesItemsBySysIndiceConfigurado != null) && (this.sysIndicesConfiguradosBySysCampo != null)) {
      return;
    }
    long initTime = System.currentTimeMillis();
    String mensagem = "[0] - Iniciando carga das informações das chaves dos índices configurados! \n";
    sendMensagem(mensagem);

    this.sysIndicesItemsBySysIndiceConfigurado = new TreeMap<>();
    this.sysIndicesConfiguradosBySysCampo = new TreeMap<>();

    // Only items with a field id are read, so the field-less key item of an extended table never
    // enters the maps.
    String query = new StringBuilder("SELECT CFOPsTabsIndsItem_ID, CTIICFOPsCampoID, CTIICFOPsTabsIndID, CTIIOrdenacao, Ordem \n  FROM CFOPsTabsIndsItems \n  WHERE CTIICFOPsTabsIndID IN (SELECT CFOPsTabsInd_ID FROM CFOPsTabsInds WHERE CTICFOPsTabelaID=").append(this.tabelaId).append(") \n").append("    AND CTIICFOPsCampoID IS NOT NULL").toString();
    if (isRaizProcesso())
      query = new StringBuilder("SELECT CFOPsTabsIndsItem_ID, CTIICFOPsCampoID, CTIICFOPsTabsIndID, CTIIOrdenacao, Ordem \n  FROM CFOPsTabsIndsItems \n  WHERE CTIICFOPsTabsIndID IN (SELECT CFOPsTabsInd_ID FROM CFOPsTabsInds WHERE CTICFOPsTabelaID=").append(tabelaIdProcessoReferencia).append(" OR CTICFOPsTabelaID=").append(this.tabelaId).append(") \n").append("    AND CTIICFOPsCampoID IS NOT NULL").toString();
    ArrayList<Map<String, Object>> registros = Sql.readRegistrosToArrayListOfMap(this.sysConexao, query);
    for (Map<String, Object> registro : registros) {
      SysIndicesItem sysIndicesItem = new SysIndicesItem();

      Integer cfopsTabsIndId = (Integer)registro.get("CTIICFOPsTabsIndID");
      sysIndicesItem.cfopsTabsIndsItemId = ((Integer)registro.get("CFOPsTabsIndsItem_ID"));
      sysIndicesItem.campoId = ((Integer)registro.get("CTIICFOPsCampoID"));
      sysIndicesItem.ordenacao = ((String)registro.get("CTIIOrdenacao"));
      sysIndicesItem.ordem = ((Integer)registro.get("Ordem"));

      SysIndiceConfigurado sysIndice = this.sysIndiceConfiguradoByCfopsTabsIndId.get(cfopsTabsIndId);
      if (sysIndice == null) {
        continue;
      }
      SysCampo sysCampo = this.sysCampoConfiguradoByCode.get(sysIndicesItem.campoId);
      if (sysCampo == null) {
        continue;
      }
      TreeSet<SysIndicesItem> sysIndicesItems = this.sysIndicesItemsBySysIndiceConfigurado.get(sysIndice);
      TreeSet<SysIndiceConfigurado> sysIndices = this.sysIndicesConfiguradosBySysCampo.get(sysCampo);
      if (sysIndicesItems == null) {
        sysIndicesItems = new TreeSet<>();
        this.sysIndicesItemsBySysIndiceConfigurado.put(sysIndice, sysIndicesItems);
      }
      if (sysIndices == null) {
        sysIndices = new TreeSet<>();
        this.sysIndicesConfiguradosBySysCampo.put(sysCampo, sysIndices);
      }
      // Both targets are TreeSets ordered by compareTo: an index keeps one item per key position,
      // and a field lists each index once.
      sysIndicesItems.add(sysIndicesItem);
      sysIndices.add(sysIndice);
    }

    long totalTime = System.currentTimeMillis() - initTime;
    mensagem = new StringBuilder("[").append(totalTime).append("] - Terminando carga das informações das chaves dos indices configurados! \n").toString();
    sendMensagem(mensagem);
  }

  private void carregaSysIndicesItemsFisicos()
  {
    // Needs the physical indices and fields loaded first; each sysindexkeys row is matched to its
    // index by object and name and to its column by name, and rows lacking either are skipped.
    if ((this.sysIndicesItemsBySysIndiceFisico != null) && (this.sysIndicesFisicosBySysCampo != null)) {
      return;
    }
    long initTime = System.currentTimeMillis();
    String mensagem = "[0] - Iniciando carga das informações das chaves dos índices físicos! \n";
    sendMensagem(mensagem);

    this.sysIndicesItemsBySysIndiceFisico = new TreeMap<>();
    this.sysIndicesFisicosBySysCampo = new TreeMap<>();

    String parametros = Conversion.toLista(new Integer[] { this.objectId, this.objectIdExt, this.objectIdClc });
    if (parametros.isEmpty()) {
      return;
    }

    // Index names come from sysindexes through a correlated subquery and column names from
    // COL_NAME on the same object; keyno becomes ordem, so the TreeSet order equals key order.
    String query = new StringBuilder("SELECT id, (SELECT SI.name FROM SysIndexes SI WHERE SI.id=SK.ID AND SI.indid=SK.indid) nomeIndice, COL_NAME(id, colid) sysName, keyno \n  FROM SysIndexKeys SK \n  WHERE id IN(").append(parametros).append(")").toString();
    ArrayList<Map<String, Object>> registros = Sql.readRegistrosToArrayListOfMap(this.sysConexao, query);
    for (Map<String, Object> registro : registros) {
      SysIndicesItem sysIndicesItem = new SysIndicesItem();

      Integer objectId = (Integer)registro.get("id");
      String nomeIndice = (String)registro.get("nomeIndice");
      sysIndicesItem.sysName = ((String)registro.get("sysName"));
      sysIndicesItem.ordem = new Integer(((Short)registro.get("keyno")).shortValue());

      TreeMap<String, SysIndiceFisico> sysIndiceFisicoByName = this.sysIndiceFisicoByNameByObjectId.get(objectId);
      if (sysIndiceFisicoByName == null) {
        continue;
      }
      SysIndiceFisico sysIndice = sysIndiceFisicoByName.get(nomeIndice.toLowerCase());
      if (sysIndice == null) {
        continue;
      }

      TreeMap<String, SysCampo> sysCampoFisicoByName = this.sysCampoFisicoByNameByObjectId.get(objectId);
      if (sysCampoFisicoByName == null) {
        continue;
      }
      SysCampo sysCampo = sysCampoFisicoByName.get(sysIndicesItem.sysName.toLowerCase());
      if (sysCampo == null) {
        continue;
      }

      TreeSet<SysIndicesItem> sysIndicesItems = this.sysIndicesItemsBySysIndiceFisico.get(sysIndice);
      TreeSet<SysIndiceFisico> sysIndices = this.sysIndicesFisicosBySysCampo.get(sysCampo);
      if (sysIndicesItems == null) {
        sysIndicesItems = new TreeSet<>();
        this.sysIndicesItemsBySysIndiceFisico.put(sysIndice, sysIndicesItems);
      }
      if (sysIndices == null) {
        sysIndices = new TreeSet<>();
        this.sysIndicesFisicosBySysCampo.put(sysCampo, sysIndices);
      }
      sysIndicesItems.add(sysIndicesItem);
      sysIndices.add(sysIndice);
    }

    long totalTime = System.currentTimeMillis() - initTime;
    mensagem = new StringBuilder("[").append(totalTime).append("] - Terminando carga das informações das chaves dos indices físicos! \n").toString();
    sendMensagem(mensagem);
  }

  private void carregaPermissoesFisicas()
  {
    // The objects read depend on the table kind: the root reads base, extended and Clc, an
    // attached table extended and Clc, a plain table the base only, each with object-level and
    // column-level permissions from Permissao.
    if (this.permissoesByNomeCampoFisicoByObjectId != null) {
      return;
    }
    long initTime = System.currentTimeMillis();
    String mensagem = "[0] - Iniciando carga das informações das permissões dos campos! \n";
    sendMensagem(mensagem);

    this.permissoesByNomeCampoFisicoByObjectId = new TreeMap<>();

    ArrayList<Permissao> permissoes = new ArrayList<>();
    if (isRaizProcesso()) {
      // Each object's permissions carry their own objetoId, so they land under that object's entry
      // in the map.
      permissoes.addAll(Permissao.getPermissoesNomeObjeto(this.sysConexao, getNomeTabela()));
      permissoes.addAll(Permissao.getPermissoesNomeObjeto(this.sysConexao, getNomeExtendido()));
      permissoes.addAll(Permissao.getPermissoesNomeObjeto(this.sysConexao, getNomeClc()));

      permissoes.addAll(Permissao.getPermissoesTabelaCampos(this.sysConexao, getNomeTabela()));
      permissoes.addAll(Permissao.getPermissoesTabelaCampos(this.sysConexao, getNomeExtendido()));
      permissoes.addAll(Permissao.getPermissoesTabelaCampos(this.sysConexao, getNomeClc()));
    } else if (isAnexaProcesso()) {
      permissoes.addAll(Permissao.getPermissoesNomeObjeto(this.sysConexao, getNomeExtendido()));
      permissoes.addAll(Permissao.getPermissoesNomeObjeto(this.sysConexao, getNomeClc()));

      permissoes.addAll(Permissao.getPermissoesTabelaCampos(this.sysConexao, getNomeExtendido()));
      permissoes.addAll(Permissao.getPermissoesTabelaCampos(this.sysConexao, getNomeClc()));
    } else {
      permissoes.addAll(Permissao.getPermissoesNomeObjeto(this.sysConexao, getNomeTabela()));
      permissoes.addAll(Permissao.getPermissoesTabelaCampos(this.sysConexao, getNomeTabela()));
    }
    for (Permissao permissao : permissoes) {
      String nomeCampo = permissao.campo;
      // A permission without a column applies to the whole object and is filed under (all), the
      // key the permission stages consult for object-wide grants.
      if (nomeCampo == null) {
        nomeCampo = "(all)";
      }
      Integer objetoId = permissao.objetoId;
      TreeMap<String, HashSet<Permissao>> permissoesByNomeCampoFisico = this.permissoesByNomeCampoFisicoByObjectId.get(objetoId);
      if (permissoesByNomeCampoFisico == null) {
        permissoesByNomeCampoFisico = new TreeMap<>();
        this.permissoesByNomeCampoFisicoByObjectId.put(objetoId, permissoesByNomeCampoFisico);
      }
      HashSet<Permissao> permissoesCampo = permissoesByNomeCampoFisico.get(nomeCampo.toLowerCase());
      if (permissoesCampo == null) {
        permissoesCampo = new HashSet<>();
        permissoesByNomeCampoFisico.put(nomeCampo.toLowerCase(), permissoesCampo);
      }
      permissoesCampo.add(permissao);
    }

    long totalTime = System.currentTimeMillis() - initTime;
    mensagem = new StringBuilder("[").append(totalTime).append("] - Terminando carga das informações das permissões dos campos! \n").toString();
    sendMensagem(mensagem);
  }

  /**
   * Checks run in this order and the first failure throws, so later checks are not reached;
   * findCamposTiposConflitantes only reports and does not throw.
   */
  private void hasPreCondicoes()
    throws CompTabelaException
  {
    findCamposEscopoIndefinido();

    findCamposNormaisArmazenamentoNulo();

    findCamposExecucaoArmazenamentNaoNulo();

    findCamposMesmoNome();

    findCamposTiposConflitantes();

    findCamposMultiplaReferencia();
  }

  private void findCamposEscopoIndefinido()
    throws CompTabelaException
  {
    // Named fields of this table whose CCPGlobal is null; each id is mapped to its loaded SysCampo
    // so the exception lists names and types in SysCampo order.
    String query = new StringBuilder("SELECT CFOPsCampo_ID FROM CFOPsCampos WHERE CCPCFOPsTabelaID=").append(this.tabelaId).append(" AND ISNULL(CFOPsCampo,'')<>'' AND CCPGlobal IS NULL").toString();
    ArrayList<Map<String, Object>> registros = Sql.readRegistrosToArrayListOfMap(this.sysConexao, query);
    TreeSet<SysCampo> sysCampos = new TreeSet<>();
    for (Map<String, Object> registro : registros) {
      int sysCampoId = (Integer)registro.get("CFOPsCampo_ID");
      SysCampo sysCampo = this.sysCampoConfiguradoByCode.get(sysCampoId);
      sysCampos.add(sysCampo);
    }
    if (sysCampos.isEmpty()) {
      return;
    }
    String mensagem = "estão com seus escopos indefinidos, \n o campo 'global' deve ser preenchido com sim/não!";
    CompTabelaException compTabelaException = new CompTabelaException(sysCampos, mensagem);
    throw compTabelaException;
  }

  private void findCamposNormaisArmazenamentoNulo()
    throws CompTabelaException
  {
    // A named field is stored, so getTipo needs its CCPSysTypeID; fields without one stop
    // compilation.
    String query = new StringBuilder("SELECT CFOPsCampo_ID FROM CFOPsCampos WHERE CCPCFOPsTabelaID=").append(this.tabelaId).append(" AND ISNULL(CFOPsCampo,'')<>'' AND CCPSysTypeID IS NULL").toString();
    ArrayList<Map<String, Object>> registros = Sql.readRegistrosToArrayListOfMap(this.sysConexao, query);
    TreeSet<SysCampo> sysCampos = new TreeSet<>();
    for (Map<String, Object> registro : registros) {
      int sysCampoId = (Integer)registro.get("CFOPsCampo_ID");
      SysCampo sysCampo = this.sysCampoConfiguradoByCode.get(sysCampoId);
      sysCampos.add(sysCampo);
    }
    if (sysCampos.isEmpty()) {
      return;
    }
    String mensagem = "são campos normais mas estão com o tipo de armazenamento indefinido!";
    CompTabelaException compTabelaException = new CompTabelaException(sysCampos, mensagem);
    throw compTabelaException;
  }

  private void findCamposExecucaoArmazenamentNaoNulo()
    throws CompTabelaException
  {
    // The reverse rule: unnamed execution fields must not declare a storage type.
    String query = new StringBuilder("SELECT CFOPsCampo_ID FROM CFOPsCampos WHERE CCPCFOPsTabelaID=").append(this.tabelaId).append(" AND ISNULL(CFOPsCampo,'')='' AND CCPSysTypeID IS NOT NULL").toString();
    ArrayList<Map<String, Object>> registros = Sql.readRegistrosToArrayListOfMap(this.sysConexao, query);
    TreeSet<SysCampo> sysCampos = new TreeSet<>();
    for (Map<String, Object> registro : registros) {
      int sysCampoId = (Integer)registro.get("CFOPsCampo_ID");
      SysCampo sysCampo = this.sysCampoConfiguradoByCode.get(sysCampoId);
      sysCampos.add(sysCampo);
    }
    if (sysCampos.isEmpty()) {
      return;
    }
    String mensagem = "são campos de execução mas estão com o tipo de armazenamento definido!";
    CompTabelaException compTabelaException = new CompTabelaException(sysCampos, mensagem);
    throw compTabelaException;
  }


    private void findCamposMesmoNome() throws CompTabelaException
    {
        // Across every CFOPsTabelas row with this table's name, counts fields per CTCFOPID and
        // name; a count above one means a name repeated within one process variant. The message
        // lists lines like campo: Codigo, tipo de processo: 7.
        StringBuilder query =
                         new StringBuilder("SELECT CTCFOPID, CFOPsCampo \n")
                             .append("  FROM CFOPsCampos INNER JOIN CFOPsTabelas ON CCPCFOPsTabelaID=CFOPsTabela_ID \n")
                             .append("  WHERE CFOPsTabela='").append(getNomeTabela()).append("' \n")
                             .append("  GROUP BY CTCFOPID, CFOPsCampo \n")
                             .append("  HAVING COUNT(CFOPsCampo_ID)>1 ");

        ArrayList<Map<String, Object>> registros = Sql.readRegistrosToArrayListOfMap(sysConexao, query.toString());
        String mensagemErro = "Os campos abaixo estão com nomes repetidos em tabelas diferentes: \n";
        int i = 0;
        for (Map<String, Object> registro : registros){
            Integer cfopId = (Integer) registro.get("CTCFOPID");
            String nomeCampo = (String) registro.get("CFOPsCampo");
            // Campos especiais não devem aparecer nos registros da consulta, mas não custa nada por garantia..
            if (nomeCampo==null || camposEspeciais.contains(nomeCampo.toLowerCase())) continue;
            mensagemErro += "  campo: "+nomeCampo+", tipo de processo: "+cfopId+", \n";
            i++;
        }
        if (i==0) return;
        sendMensagem(mensagemErro);
        throw (new CompTabelaException(mensagemErro));
    }

    private void findCamposTiposConflitantes() throws CompTabelaException
    {
        // Groups by table and field name over every row with this table's name and flags names
        // whose rendered type from dbo.GetTipo differs between rows; the message goes to the
        // listener and compilation continues.
        StringBuilder query =
                new StringBuilder("SELECT CFOPsTabela, CFOPsCampo \n")
                        .append("  FROM CFOPsCampos INNER JOIN CFOPsTabelas ON CCPCFOPsTabelaID=CFOPsTabela_ID \n")
                        .append("  WHERE CFOPsTabela='").append(getNomeTabela()).append("' \n")
                        .append("  GROUP BY CFOPsTabela, CFOPsCampo \n")
                        .append("  HAVING COUNT(DISTINCT dbo.GetTipo(CCPSysTypeID, CCPSysLength, CCPSysPrec, CCPSysScale))>1 ");

        ArrayList<Map<String, Object>> registros = Sql.readRegistrosToArrayListOfMap(sysConexao, query.toString());
        String mensagemErro = new StringBuilder("Os campos da tabela ").append(getNomeTabela()).append(" estão com o mesmo nome mas tipos diferentes: \n").toString();
        int i = 0;
        for (Map<String, Object> registro : registros){
            String nomeTabela = (String) registro.get("CFOPsTabela");
            String nomeCampo = (String) registro.get("CFOPsCampo");
            // Campos especiais não devem aparecer nos registros da consulta, mas não custa nada por garantia..
            if (camposEspeciais.contains(nomeCampo.toLowerCase())) continue;
            if (i>0)	mensagemErro += ", \n";
            mensagemErro += "  campo: "+nomeCampo+": "+getRelacaoCampos(nomeTabela, nomeCampo);
            i++;
        }
        if (i==0) return;
        mensagemErro += "\n"; // Final
        sendMensagem(mensagemErro);
    }

    private String getRelacaoCampos(String nomeTabela, String nomeCampo)
    {
        // Groups the ids of all fields with this name by rendered type; the TreeMap's toString
        // gives text like {A=[12, 40], B=[77]}, types sorted and ids ascending.
        StringBuilder query =
                new StringBuilder("SELECT CFOPsCampo_ID, dbo.GetTipo(CCPSysTypeID, CCPSysLength, CCPSysPrec, CCPSysScale) Tipo \n")
                        .append("  FROM CFOPsCampos INNER JOIN CFOPsTabelas ON CCPCFOPsTabelaID=CFOPsTabela_ID \n")
                        .append("  WHERE CFOPsTabela='").append(nomeTabela).append("' AND CFOPsCampo='").append(nomeCampo).append("' ");

        ArrayList<Map<String, Object>> registros = Sql.readRegistrosToArrayListOfMap(sysConexao, query.toString());
        TreeMap<String, TreeSet<Integer>> camposIdByTipo = new TreeMap<String, TreeSet<Integer>>();
        for (Map<String, Object> registro : registros)
        {
            Integer campoId = (Integer) registro.get("CFOPsCampo_ID");
            String tipoCampo = (String) registro.get("Tipo");
            // Campos especiais não devem aparecer nos registros da consulta, mas não custa nada por garantia..
            if (camposEspeciais.contains(nomeCampo.toLowerCase())) continue;
            TreeSet<Integer> camposId = camposIdByTipo.get(tipoCampo);
            if (camposId == null)
            {
                camposId = new TreeSet<Integer>();
                camposIdByTipo.put(tipoCampo, camposId);
            }
            camposId.add(campoId);
        }
        return camposIdByTipo.toString();
    }

    private void findCamposMultiplaReferencia() throws CompTabelaException
    {
        // Counts foreign key constraints per column of the base object; a column with more than
        // one stops compilation with its table and column listed.
        StringBuilder query =
                new StringBuilder("SELECT OBJECT_NAME(id) nomeTabela, name nomeCampo \n")
                        .append("  FROM syscolumns WITH(NOLOCK) \n")
                        .append("    LEFT JOIN sysforeignkeys ON fkeyid=id AND fkey=colId \n")
                        .append("  WHERE id=OBJECT_ID('").append(getNomeTabela()).append("') \n")
                        .append("  GROUP BY id, name \n")
                        .append("  HAVING COUNT(constid)>1");

        ArrayList<Map<String, Object>> registros = Sql.readRegistrosToArrayListOfMap(sysConexao, query.toString());
        String mensagemErro = "Os campos abaixo com mais de uma referência: \n";
        int i = 0;
        for (Map<String, Object> registro : registros)
        {
            String nomeTabela = (String) registro.get("nomeTabela");
            String nomeCampo = (String) registro.get("nomeCampo");
            // Campos especiais não devem aparecer nos registros da consulta, mas não custa nada por garantia..
            if (camposEspeciais.contains(nomeCampo.toLowerCase())) continue;
            mensagemErro += "  campo: "+nomeCampo+", tabela: "+nomeTabela+", \n";
            i++;
        }
        if (i==0) return;
        throw (new CompTabelaException(mensagemErro));
    }



    public String getNomeTabela()
    {
        return nomeTabela;
    }

    public String getNomeTabel()
    {
        if (nomeTabela == null) return null;
        return UtilString.left(nomeTabela, -1);
    }

    /**
     * For a table without CFOP the suffix is empty and the extended name equals the base name;
     * with CFOP 7, Itens becomes Itens00007.
     */
    public String getNomeExtendido()
    {
        return new StringBuilder(String.valueOf(nomeTabela)).append(getExtensao()).toString();
    }

    /**
     * Example: Itens00007Clc with CFOP 7, or ItensClc without one.
     */
    public String getNomeClc()
    {
        return new StringBuilder(String.valueOf(nomeTabela)).append(getExtensao()).append("Clc").toString();
    }

    /**
     * Key column name, getNomeTabel plus _ID; getSysCampoChavePrimaria and the CREATE TABLE
     * statements use it.
     */
    public String getNomeChavePrimaria()
    {
        return new StringBuilder(String.valueOf(getNomeTabel())).append("_ID").toString();
    }

    /**
     * Needs nomeTabela loaded; true for any Processos row whatever its CTCFOPID.
     */
    public boolean isRaizProcesso()
    {
        return nomeTabela.equalsIgnoreCase("Processos");
    }

    /**
     * True for the root and for attached tables: any table with a non-zero CFOP, plus Processos
     * itself.
     */
    public boolean isTabelaProcesso()
    {
        if (nomeTabela == null) return false;
        if (((cfopId != null) && (cfopId != 0)) ||
                (nomeTabela.equalsIgnoreCase("Processos")))
            return true;
        return false;
    }

    /**
     * True only for attached tables: a non-zero CFOP on a table other than Processos.
     */
    public boolean isAnexaProcesso()
    {
        if (nomeTabela == null) { return false; }
        if (((cfopId != null) && (cfopId != 0)) &&
                !(nomeTabela.equalsIgnoreCase("Processos"))) {
            return true;
        }
        return false;
    }

    public SysCampo getSysCampoChavePrimaria()
    {
        // Reads the by-name map, so it gives null before carregaInfoCamposConfigurados or when no
        // configured field carries the key name.
        String nomeCampo = getNomeChavePrimaria();
                return sysCampoConfiguradoByName.get(nomeCampo.toLowerCase());
    }

    public String getNomeCampoMarcador()
    {
        // Marker column of the Clc table, getNomeTabel followed by $; getSysCamposExcluir keeps it
        // from being dropped.
        return new StringBuilder(String.valueOf(getNomeTabel())).append("$").toString();
    }

    public String getExtensao()
    {
        String extensao;
        // Built to match the SQL suffix RIGHT('00000'+CONVERT(VARCHAR, CTCFOPID), 5) used in the
        // queries, which turns CFOP 7 into 00007; null or zero gives an empty suffix.
        if ((cfopId != null) && (cfopId != 0))
        {
            extensao = new StringBuilder("00000").append(cfopId).toString();
            return UtilString.right(extensao, 5);
        }
        return "";
    }

    /**
     * Null for a null kind or for an object carregaInfoTabela did not find.
     */
    public Integer getObjectId(TipoCodigo tipoCodigo)
    {
        Integer objectId = null;
        if (tipoCodigo==TipoCodigo.normal)       objectId = this.objectId;
        else if (tipoCodigo==TipoCodigo.extendido)  objectId = objectIdExt;
        else if (tipoCodigo==TipoCodigo.clc)        objectId = objectIdClc;
        return objectId;
    }


    /**
     * Maps one of the three loaded ids back to its table name, checking base, extended and Clc in
     * that order; any other id gives null.
     */
    private String getNomeAdequado(Integer objectId)
    {
        if (objectId==this.objectId) return getNomeTabela();
        else if (objectId==objectIdExt) return getNomeExtendido();
        else if (objectId==objectIdClc) return getNomeClc();
        return null;
    }

    private String getNomeAdequado(TipoCodigo tipoCodigo)
    {
        String nomeTabela = null;
        if (tipoCodigo.equals(TipoCodigo.normal))   nomeTabela =  getNomeTabela();
        else if (tipoCodigo.equals(TipoCodigo.extendido)) nomeTabela = getNomeExtendido();
        else if (tipoCodigo.equals(TipoCodigo.clc)) nomeTabela = getNomeClc();
        return nomeTabela;
    }

    /**
     * Plain tables and Processos itself get the base stages; any table with a CFOP gets the
     * extended and Clc stages, so the root with a CFOP gets all three. A missing object id selects
     * the create path, which already appends that object's alter stages, an existing id the alter
     * path, and debug selects both.
     */
    private void compilaAux() throws CompTabelaException
    {
        codigoCompTabela = new StringBuffer();
        // Tabela sem processo ou a própria tabela Processos
        if ((cfopId == null) || (cfopId == 0) || (getNomeTabela().equals("Processos")))
        {
            if ((objectId==null) || debug) codigoCompTabela.append(getComandosCriaTabelaNormal());
            if ((objectId!=null) || debug) codigoCompTabela.append(getComandosAlteraTabela(TipoCodigo.normal));
        }
        // Tabela com processo: tabelas extendida e Clc
        if ((cfopId != null) && (cfopId != 0))
        {
            if ((objectIdExt==null) || debug) {
                // Null for the reference Processos table, which has no extended table of its own.
                StringBuffer comandosExt = getComandosCriaTabelaExtendida();
                if (comandosExt != null) codigoCompTabela.append(comandosExt);
            }
            if ((objectIdExt!=null) || debug) codigoCompTabela.append(getComandosAlteraTabela(TipoCodigo.extendido));
            if ((objectIdClc==null) || debug) codigoCompTabela.append(getComandosCriaTabelaClc());
            if ((objectIdClc!=null) || debug) codigoCompTabela.append(getComandosAlteraTabela(TipoCodigo.clc));
        }
    }

    /**
     * Throws when no primary, non-extended index row is configured; when several exist the last in
     * id order is used. The key field must be configured under the key name, because its nomeCampo
     * and campoId go into the script.
     */
    private StringBuffer getComandosCriaTabelaNormal() throws CompTabelaException
    {
        StringBuffer comandos = new StringBuffer();

        SysCampo sysCampoChavePrimaria = getSysCampoChavePrimaria();
        SysIndiceConfigurado sysIndiceChavePrimaria = null;
        // Scans every configured index row, which for the root includes the reference table's
        // rows.
        for (SysIndiceConfigurado sysIndiceConfigurado : sysIndiceConfiguradoByCfopsTabsIndId.values()){
            if (!(sysIndiceConfigurado.isPrimary))  continue;
            if (!(sysIndiceConfigurado.isChaveExtendida())) sysIndiceChavePrimaria = sysIndiceConfigurado;
        }
        if (sysIndiceChavePrimaria==null) throw new CompTabelaException("Não existe um índice configurado para a chave primária");

        String filegroup = sysIndiceChavePrimaria.filegroup;
        // A blank or PRIMARY filegroup adds no ON clause; filegroup DADOS appends ON DADOS after
        // the key column.
        if ((filegroup==null) || filegroup.isEmpty() || filegroup.equalsIgnoreCase("PRIMARY")) filegroup = "";
        else filegroup = new StringBuilder(" ON ").append(filegroup).toString();

        // Example result: CONSTRAINT PK_Itens_ID PRIMARY KEY CLUSTERED(key field) when the row is
        // clustered, without CLUSTERED otherwise.
        String comandoCriaPrimaryKey =
                new StringBuilder("CONSTRAINT ").append(sysIndiceChavePrimaria.nomeIndice).append(" PRIMARY KEY ").toString();
        if (sysIndiceChavePrimaria.isClustered != null && sysIndiceChavePrimaria.isClustered)
            comandoCriaPrimaryKey = new StringBuilder(comandoCriaPrimaryKey).append("CLUSTERED").toString();
        comandoCriaPrimaryKey = new StringBuilder(comandoCriaPrimaryKey).append("(").append(sysCampoChavePrimaria.nomeCampo).append(")").append(filegroup).toString();
        comandos.append(" \n");
        if (isRaizProcesso())
        {
            comandos.append("--Criação da tabela Processos \n");
            comandos.append(new StringBuilder("CREATE TABLE dbo.Processos (Processo_ID INT IDENTITY, ").append(comandoCriaPrimaryKey).append(") \n").toString());
            // After the CREATE, the script points the key field's CFOPsCampos row at the new
            // column and fills the key index row's sys columns by matching CFOPsTabsInd to
            // sysindexes names, so the next load finds both as existing.
            comandos.append("UPDATE CFOPsCampos SET CCPSysName=SC.name, CCPSysObjectID=SC.id, CCPSysColID=SC.colid \n");
            comandos.append("  FROM CFOPsCampos INNER JOIN syscolumns SC ON SC.id=OBJECT_ID('Processos') AND SC.name='Processo_ID' \n");
            comandos.append(new StringBuilder("  WHERE CFOPsCampo_ID=").append(sysCampoChavePrimaria.campoId).append(" \n").toString());
            comandos.append("UPDATE CFOPsTabsInds SET CTISysName=name, CTISysObjectID=id , CTIIndId=indid \n");
            comandos.append("  FROM CFOPsTabsInds INNER JOIN SysIndexes ON CFOPsTabsInd=name \n");
            comandos.append(new StringBuilder("  WHERE CFOPsTabsInd_ID=").append(sysIndiceChavePrimaria.cfopsTabsIndId).toString());

        } else
        {
            comandos.append(new StringBuilder("--Criação da tabela ").append(getNomeTabela()).append(" \n").toString());
            comandos.append(new StringBuilder("CREATE TABLE dbo.").
                    append(getNomeTabela()).append(" (").append(getNomeChavePrimaria()).append(" INT IDENTITY, ").
                    append(comandoCriaPrimaryKey).append(") \n").toString());
            comandos.append("UPDATE CFOPsCampos SET CCPSysName=SC.name, CCPSysObjectID=SC.id, CCPSysColID=SC.colid \n");
            comandos.append(new StringBuilder("  FROM CFOPsCampos INNER JOIN syscolumns SC ON SC.id=OBJECT_ID('").append(getNomeTabela()).append("') AND SC.name='").append(getNomeChavePrimaria()).append("' \n").toString());
            comandos.append(new StringBuilder("  WHERE CFOPsCampo_ID=").append(sysCampoChavePrimaria.campoId).append(" \n").toString());
            comandos.append("UPDATE CFOPsTabsInds SET CTISysName=name, CTISysObjectID=id , CTIIndId=indid \n");
            comandos.append("  FROM CFOPsTabsInds INNER JOIN SysIndexes ON CFOPsTabsInd=name \n");
            comandos.append(new StringBuilder("  WHERE CFOPsTabsInd_ID=").append(sysIndiceChavePrimaria.cfopsTabsIndId).toString());
        }
        comandos.append(" \n");
        comandos.append(getComandosAlteraTabela(TipoCodigo.normal));
        // Reads the table row again so the object ids reflect the database at this moment.
        this.carregaInfoTabela();
        return comandos;
    }

    /**
     * For the root the key is the primary row marked as extended key and the new table holds
     * ProcessoID referencing Processos(Processo_ID) as its key, with no filegroup clause; for
     * attached tables it is the primary non-extended row and the key is an identity named like the
     * base key. Example: Processos with CFOP 42 creates Processos00042(ProcessoID INT REFERENCES
     * Processos(Processo_ID), CONSTRAINT name PRIMARY KEY (ProcessoID)).
     */
    private StringBuffer getComandosCriaTabelaExtendida() throws CompTabelaException
    {
        if (tabelaId==tabelaIdProcessoReferencia) return null;
        StringBuffer comandos = new StringBuffer();

        SysCampo sysCampoChavePrimaria = getSysCampoChavePrimaria();
        SysIndiceConfigurado sysIndiceChavePrimaria = null;
        for (SysIndiceConfigurado sysIndiceConfigurado : sysIndiceConfiguradoByCfopsTabsIndId.values()){
            if (!(sysIndiceConfigurado.isPrimary)) continue;
            if (isRaizProcesso() && (sysIndiceConfigurado.isChaveExtendida())) sysIndiceChavePrimaria = sysIndiceConfigurado;
            if (!(isRaizProcesso()) && !(sysIndiceConfigurado.isChaveExtendida())) sysIndiceChavePrimaria = sysIndiceConfigurado;
        }
        if (sysIndiceChavePrimaria==null) throw new CompTabelaException("Não existe um índice configurado para a chave primária");

        String filegroup = sysIndiceChavePrimaria.filegroup;
        if ((filegroup==null) || filegroup.isEmpty() || filegroup.equalsIgnoreCase("PRIMARY")) filegroup = "";
        else filegroup = new StringBuilder(" ON ").append(filegroup).toString();

        String comandoCriaPrimaryKey = new StringBuilder("CONSTRAINT ").append(sysIndiceChavePrimaria.nomeIndice).append(" PRIMARY KEY ").toString();
        if (sysIndiceChavePrimaria.isClustered != null && sysIndiceChavePrimaria.isClustered)
            comandoCriaPrimaryKey = new StringBuilder(comandoCriaPrimaryKey).append("CLUSTERED").toString();
        if (isRaizProcesso())            comandoCriaPrimaryKey = new StringBuilder(comandoCriaPrimaryKey).append("(ProcessoID)").toString();
        else                                comandoCriaPrimaryKey = new StringBuilder(comandoCriaPrimaryKey).append("(").append(sysCampoChavePrimaria.nomeCampo).append(")").append(filegroup).toString();
        comandos.append(" \n");
        int i = 0;
        if (isRaizProcesso()){
            comandos.append(new StringBuilder("--Criação da tabela ").append(getNomeExtendido()).append(" \n").toString());
            comandos.append(new StringBuilder("CREATE TABLE dbo.").
                    append(getNomeExtendido()).append(" (ProcessoID INT REFERENCES Processos(Processo_ID), ").
                    append(comandoCriaPrimaryKey).append(")").toString());
            i++;
        } else{
            comandos.append(new StringBuilder("--Criação da tabela ").append(getNomeExtendido()).append(" \n").toString());
            comandos.append(new StringBuilder("CREATE TABLE dbo.").
                    append(getNomeExtendido()).append(" (").append(getNomeChavePrimaria()).append(" INT IDENTITY, ").
                    append(comandoCriaPrimaryKey).append(") \n").toString());
            comandos.append("UPDATE CFOPsCampos SET CCPSysName=SC.name, CCPSysObjectID=SC.id, CCPSysColID=SC.colid \n");
            comandos.append(new StringBuilder("  FROM CFOPsCampos INNER JOIN syscolumns SC ON SC.id=OBJECT_ID('").append(getNomeExtendido()).append("') AND SC.name='").append(getNomeChavePrimaria()).append("' \n").toString());
            comandos.append(new StringBuilder("  WHERE CFOPsCampo_ID=").append(sysCampoChavePrimaria.campoId).append(" \n").toString());
            comandos.append("UPDATE CFOPsTabsInds SET CTISysName=name, CTISysObjectID=id , CTIIndId=indid \n");
            comandos.append("  FROM CFOPsTabsInds INNER JOIN SysIndexes ON CFOPsTabsInd=name \n");
            comandos.append(new StringBuilder("  WHERE CFOPsTabsInd_ID=").append(sysIndiceChavePrimaria.cfopsTabsIndId).toString());
            i++;
        }
        if (i==0) return null;
        comandos.append(" \n");
        comandos.append(getComandosAlteraTabela(TipoCodigo.extendido));
        this.carregaInfoTabela();
        return comandos;
    }

    /**
     * For the root the Clc key is a plain INT primary key next to a BIT marker column. For other
     * tables the key is an identity that is then reseeded from the largest key of the extended
     * table, so Clc ids continue from there.
     */
    private StringBuffer getComandosCriaTabelaClc() throws CompTabelaException
    {
        StringBuffer comandos = new StringBuffer();
        if (isRaizProcesso()){
            comandos.append(" \n");
            comandos.append(new StringBuilder("--Criação da tabela ").append(getNomeClc()).append(" \n").toString());
            comandos.append(new StringBuilder("CREATE TABLE dbo.").append(getNomeClc()).append(" ( \n").toString());
            comandos.append(new StringBuilder("  ").append(getNomeChavePrimaria()).append(" INT PRIMARY KEY, \n").toString());
            comandos.append(new StringBuilder("  ").append(getNomeCampoMarcador()).append(" BIT) \n").toString());
            comandos.append(" \n");
        } else{
            // The variable name includes the Clc name, e.g. @Itens00007ClcMaxID, so scripts of
            // several tables concatenated together declare distinct variables.
            String nomeVarMax = new StringBuilder("@").append(getNomeClc()).append("MaxID").toString();
            comandos.append(" \n");
            comandos.append(new StringBuilder("--Criação da tabela ").append(getNomeClc()).append(" \n").toString());
            comandos.append(new StringBuilder("CREATE TABLE dbo.").append(getNomeClc()).append(" ( \n").toString());
            comandos.append(new StringBuilder("  ").append(getNomeChavePrimaria()).append(" INT PRIMARY KEY IDENTITY, \n").toString());
            comandos.append(new StringBuilder("  ").append(getNomeCampoMarcador()).append(" BIT) \n").toString());
            // Reinicia a identidade a partir do maior ID da tabela extendida.
            comandos.append(new StringBuilder("DECLARE ").append(nomeVarMax).append(" INT \n").toString());
            comandos.append(new StringBuilder("SELECT ").append(nomeVarMax).append(" = MAX(").append(getNomeChavePrimaria()).append(") FROM ").append(getNomeExtendido()).append(" \n").toString());
            comandos.append(new StringBuilder("DBCC CHECKIDENT('").append(getNomeClc()).append("', RESEED, ").append(nomeVarMax).append(") \n").toString());
            comandos.append(" \n");
        }
        comandos.append(getComandosAlteraTabela(TipoCodigo.clc));
        this.carregaInfoTabela();
        return comandos;
    }

	
	/**
	 * Stage order matters. Permissions come first; removed indices are dropped, with incoming
	 * foreign keys when a primary goes, before columns are added, renamed, altered or dropped;
	 * index renames run before the index comparison so renamed ones are not recreated; modified
	 * indices are recreated and new ones inserted once the columns exist; finally foreign keys
	 * other tables hold on this object are re-added if missing.
	 */
	private StringBuffer getComandosAlteraTabela(TipoCodigo tipoCodigo) throws CompTabelaException{
		
		StringBuffer comandos = new StringBuffer();

		{ //Atualiza as permissões já existentes para as novas configuradas
			StringBuffer comandosAux = getComandosAtualizaPermissoes(tipoCodigo);
			if(comandosAux != null){comandos.append(comandosAux);}
		}
		
		{ //Exclui índices removidos
			StringBuffer comandosAux = getComandosExcluiIndicesRemovidos(tipoCodigo);
			if(comandosAux != null){comandos.append(comandosAux);}
		}

		{//Inclusão de campos
			StringBuffer comandosAux = getComandosAlteraTabelaInsereCampos(tipoCodigo);
			if(comandosAux != null){comandos.append(comandosAux);}
		}
		
		{ //Renomeia colunas
			StringBuffer comandosAux = getComandosAlteraTabelaRenomeiaCampos(tipoCodigo);
			if(comandosAux != null){comandos.append(comandosAux);}
		}
		
		{ //Renomeia índices
			StringBuffer comandosAux = getComandosRenomeiaIndices(tipoCodigo);
			if(comandosAux != null){comandos.append(comandosAux);}
		}
		
		{//Altera o tipo de dados das colunas e recria as referências
			StringBuffer comandosAux = getComandosAlteraTabelaAlteraCampos(tipoCodigo);
			if(comandosAux != null){comandos.append(comandosAux);}
		}
		
		{//Exclusão de campos
			StringBuffer comandosAux = getComandosAlteraTabelaExcluiCampos(tipoCodigo);
			if(comandosAux != null){comandos.append(comandosAux);}
		}
		
		{//Alteração de indices modificados
			StringBuffer comandosAux = getComandosAlteraIndicesModificados(tipoCodigo);
			if(comandosAux != null){comandos.append(comandosAux);}
		}

		{//Inserção de indices novos
			StringBuffer comandosAux = getComandosInsereIndicesNovos(tipoCodigo);
			if(comandosAux != null){comandos.append(comandosAux);}
		}
		
		{//Recupera referências
			// Reads the foreign keys pointing at this object at compile time; each re-add is
			// guarded by OBJECT_ID IS NULL, so only those dropped earlier in the script, or
			// otherwise gone, are recreated.
			StringBuffer comandosAux = getComandosRecuperaReferencias(getObjectId(tipoCodigo));
			if(comandosAux != null){comandos.append(comandosAux);}
		}
		
		return comandos;
	};

	
	/**
	 * Filters candidates per object: the base gets global fields, the extended table local fields
	 * and Clc every field except UsBloqID, without a foreign key. Each base or extended column is
	 * followed by an UPDATE storing its syscolumns ids in CFOPsCampos; when nothing is added the
	 * method returns null before index work.
	 */
	private StringBuffer getComandosAlteraTabelaInsereCampos(TipoCodigo tipoCodigo) throws CompTabelaException{
		
		TreeSet<SysCampo> sysCamposInserir = getSysCamposInserir(tipoCodigo);
		if(sysCamposInserir == null){ return null;}
		
		// The target object's (all) permissions; a reader or editor grant is skipped when
		// getPermissaoAll finds an object-wide permission of that user and type among them.
		TreeMap<String, HashSet<Permissao>> permissoesByNomeCampoFisico = null;
		HashSet<Permissao> permissoesAll = null;

		{
			Integer objetoId = getObjectId(tipoCodigo);
			if(objetoId!=null){ permissoesByNomeCampoFisico = permissoesByNomeCampoFisicoByObjectId.get(objetoId); }
			if(permissoesByNomeCampoFisico !=null){ permissoesAll = permissoesByNomeCampoFisico.get("(all)"); }
		}
		
		String nomeAdequado = getNomeAdequado(tipoCodigo);		
		
		StringBuffer comandos = new StringBuffer(); comandos.append(" \n");;
		comandos.append("--Inserção de campos na tabela " + getNomeAdequado(tipoCodigo) + " \n");
		
		{ //A criação de campos e suas permissões
			int i = 0;
			for (SysCampo sysCampoConfigurado : sysCamposInserir) {
				int campoId = sysCampoConfigurado.campoId;
				String referencia = "";
				
				if(sysCampoConfigurado.referencia != null && !sysCampoConfigurado.referencia.isEmpty()){
					referencia = " REFERENCES "+sysCampoConfigurado.referencia;
				}			
				
				// Global fields belong to the base object; the continue also skips the grant
				// steps, so the object that adds a field also grants on it.
				if(tipoCodigo == TipoCodigo.normal){
					if(!sysCampoConfigurado.isGlobal){ continue; }
					
					if(i>0){ comandos.append(" \n"); }
					comandos.append("--Inserção do campo: " + sysCampoConfigurado + " \n");
					
					comandos.append("ALTER TABLE dbo."+getNomeTabela()+" ADD " + sysCampoConfigurado.nomeCampo + " " + sysCampoConfigurado.getTipo()+referencia+" \n");
					comandos.append("UPDATE CFOPsCampos SET CCPSysName=SC.name, CCPSysObjectID=SC.id, CCPSysColID=SC.colid \n");
					comandos.append("  FROM CFOPsCampos INNER JOIN syscolumns SC ON SC.id=OBJECT_ID('"+getNomeTabela()+"') AND SC.name='"+sysCampoConfigurado.nomeCampo+"' WHERE CFOPsCampo_ID="+campoId);
					
					i++;
				}else if(tipoCodigo == TipoCodigo.extendido){
					if(sysCampoConfigurado.isGlobal){ continue; }
					
					if(i>0){ comandos.append(" \n"); }
					comandos.append("--Inserção do campo: " + sysCampoConfigurado + " \n");
					
					comandos.append("ALTER TABLE dbo."+getNomeExtendido()+" ADD " + sysCampoConfigurado.nomeCampo + " " + sysCampoConfigurado.getTipo()+referencia+" \n");
					comandos.append("UPDATE CFOPsCampos SET CCPSysName=SC.name, CCPSysObjectID=SC.id, CCPSysColID=SC.colid \n");
					comandos.append("  FROM CFOPsCampos INNER JOIN syscolumns SC ON SC.id=OBJECT_ID('"+getNomeExtendido()+"') AND SC.name='"+sysCampoConfigurado.nomeCampo+"' WHERE CFOPsCampo_ID="+campoId);
					
					i++;				
				}else if(tipoCodigo == TipoCodigo.clc){
					// UsBloqID is not copied to the Clc table.
					if(sysCampoConfigurado.nomeCampo.equals("UsBloqID")){ continue; }
					
					if(i>0){ comandos.append(" \n"); }
					comandos.append("--Inserção do campo: " + sysCampoConfigurado + " \n");			
					comandos.append("ALTER TABLE dbo."+getNomeClc()+" ADD " + sysCampoConfigurado.nomeCampo + " " + sysCampoConfigurado.getTipo());
					i++;				
				}else{ Debug.debug(new Throwable(), "Situação Imprevista"); }
				
				//Adiciona a permissão de leitura com base nos leitores informados
				String objeto = nomeAdequado+"("+sysCampoConfigurado.nomeCampo+")";
				boolean adicionaPermissaoLeitura = sysCampoConfigurado.leitoresId!=null && sysCampoConfigurado.leitoresId!=0;
				if(adicionaPermissaoLeitura){
					Permissao.Usuario usuarioLeitoresId = usuarioByUsuarioId.get(sysCampoConfigurado.leitoresId);
					Permissao permissaoAll = Permissao.getPermissaoAll(nomeAdequado, usuarioLeitoresId.getNomeDb(), Permissao.TipoPermissao.PERMISSAO_VISUALIZAR_PERMITIR, permissoesAll);
					String comandoAdicionaPermissao = Permissao.getComandoAdicionaPermissao(objeto, usuarioLeitoresId.getNomeDb(), null, Permissao.TipoPermissao.PERMISSAO_VISUALIZAR_PERMITIR);
					if(comandoAdicionaPermissao != null && permissaoAll==null){
						if(i>0){ comandos.append(" \n"); }
						comandos.append(comandoAdicionaPermissao);
						i++;						
					}				
				}		
				
				//Adiciona a permissão de edição com base nos editores informados
				boolean adicionaPermissaoEdicao = sysCampoConfigurado.editoresId!=null && sysCampoConfigurado.editoresId!=0;
				// Column edit grants are not added to the base or extended objects of process
				// tables; only their Clc table gets them.
				if(this.isTabelaProcesso() && tipoCodigo!= TipoCodigo.clc){
					adicionaPermissaoEdicao=false;
				}			
				if(adicionaPermissaoEdicao){
					Permissao.Usuario usuarioEditoresId = usuarioByUsuarioId.get(sysCampoConfigurado.editoresId);
					Permissao permissaoAll = Permissao.getPermissaoAll(nomeAdequado, usuarioEditoresId.getNomeDb(), Permissao.TipoPermissao.PERMISSAO_ALTERAR_PERMITIR, permissoesAll);
					String comandoAdicionaPermissao = Permissao.getComandoAdicionaPermissao(objeto, usuarioEditoresId.getNomeDb(), null, Permissao.TipoPermissao.PERMISSAO_ALTERAR_PERMITIR);
					if(comandoAdicionaPermissao != null && permissaoAll==null){
						if(i>0){ comandos.append(" \n"); }
						comandos.append(comandoAdicionaPermissao);
						i++;				
					}				
				}		
			}
			
			if(i==0){ return null;}
		}

		{//Inclui os índices dos campos criados
			comandos.append(" \n");
			// Indices depending on the added fields are created after the columns;
			// getComandosInsereIndicesByCampo applies the same per-object field filter.
			StringBuffer comandosAux = getComandosInsereIndicesByCampo(sysCamposInserir, tipoCodigo);
			if(comandosAux != null){comandos.append(comandosAux);}
		}

		return comandos;
	}

	
	/**
	 * Candidates for every object kind: configured fields that match no physical column of the
	 * target by nomeCampo or by the stored sysName, so a renamed field is left to the rename stage
	 * instead of being added again. Key fields are skipped and per-kind filtering is left to the
	 * caller; without a physical map, or with debug, every field is a candidate.
	 */
	private TreeSet<SysCampo> getSysCamposInserir(TipoCodigo tipoCodigo){
		TreeMap<String, SysCampo> sysCampoFisicoByName = null;
		if(tipoCodigo == TipoCodigo.normal && objectId != null){
			sysCampoFisicoByName = sysCampoFisicoByNameByObjectId.get(objectId);
		}else if(tipoCodigo == TipoCodigo.extendido && objectIdExt!=null){
			sysCampoFisicoByName = sysCampoFisicoByNameByObjectId.get(objectIdExt);
		}else if(tipoCodigo == TipoCodigo.clc && objectIdClc!=null){
			sysCampoFisicoByName = sysCampoFisicoByNameByObjectId.get(objectIdClc);
		}
		
		TreeSet<SysCampo> sysCamposInserir = new TreeSet<SysCampo>();
		
		// Only fields of the compiled table take part, since reference-table fields are not in the
		// by-name map.
		for (SysCampo sysCampoConfigurado : sysCampoConfiguradoByName.values()) {
			SysCampo sysCampoFisico = null;
			
			if(sysCampoConfigurado.isPrimaryKey()){ continue; }
			if(sysCampoConfigurado.isExecucao()){ continue; }
			
			if(sysCampoFisico==null && sysCampoFisicoByName!=null && sysCampoConfigurado.nomeCampo!=null){ sysCampoFisico = sysCampoFisicoByName.get(sysCampoConfigurado.nomeCampo.toLowerCase()); }
			if(sysCampoFisico==null && sysCampoFisicoByName!=null && sysCampoConfigurado.sysName!=null){ sysCampoFisico = sysCampoFisicoByName.get(sysCampoConfigurado.sysName.toLowerCase()); }
			
			if(debug){ sysCampoFisico = null;}
			if(sysCampoFisico != null){ continue; } //Campo já existe fisicamente
			
			sysCamposInserir.add(sysCampoConfigurado);
		}
		
		return sysCamposInserir;
	}

	
	/**
	 * Finds each field's physical column through the sysName stored by the last sync and renames
	 * it when the configured name differs. Example: sysName Valor and nomeCampo ValorTotal give
	 * EXEC sp_rename 'Itens.Valor', 'ValorTotal', 'COLUMN' followed by a refresh of the
	 * CFOPsCampos sys columns. Base and extended apply the global and local filters; Clc skips
	 * UsBloqID and updates no CFOPsCampos row.
	 */
	private StringBuffer getComandosAlteraTabelaRenomeiaCampos(TipoCodigo tipoCodigo) throws CompTabelaException{
		StringBuffer comandos = new StringBuffer();
		
		TreeMap<String, SysCampo> sysCampoFisicoByName = null;
		if(tipoCodigo == TipoCodigo.normal && objectId != null){
			sysCampoFisicoByName = sysCampoFisicoByNameByObjectId.get(objectId);
		}else if(tipoCodigo == TipoCodigo.extendido && objectIdExt!=null){
			sysCampoFisicoByName = sysCampoFisicoByNameByObjectId.get(objectIdExt);
		}else if(tipoCodigo == TipoCodigo.clc && objectIdClc!=null){
			sysCampoFisicoByName = sysCampoFisicoByNameByObjectId.get(objectIdClc);
		}		
		
		comandos.append(" \n"); comandos.append("--Renomeação de campos na tabela " + getNomeAdequado(tipoCodigo)+" \n");
	
		int i = 0;
		// Iterates by id, so fields of the reference Processos table take part too.
		for (SysCampo sysCampoConfigurado : sysCampoConfiguradoByCode.values()) {
			int campoId = sysCampoConfigurado.campoId;
			if(sysCampoConfigurado.isExecucao()){ continue; } //Campos de execução não são renomeados
			
			SysCampo sysCampoFisico = null;
			if(sysCampoFisicoByName!= null && sysCampoConfigurado.sysName!=null){ sysCampoFisico = sysCampoFisicoByName.get(sysCampoConfigurado.sysName.toLowerCase()); }
			if (sysCampoFisico==null && debug){ sysCampoFisico =sysCampoConfigurado; }
			
			if (sysCampoFisico==null){ continue; } //Não existe campo fisico para ser renomeado

			// The comparison ignores case, so a change only in letter case, e.g. Valor to VALOR,
			// produces no rename.
			String nomeConfigurado = Nulls.isNull(sysCampoConfigurado.nomeCampo.toLowerCase(), "");
			String nomeFisico = Nulls.isNull(sysCampoFisico.nomeCampo.toLowerCase(), "");
			if(nomeConfigurado.equals(nomeFisico) && !debug){ continue; } //Nomes iguais não necessitam renomeação

			if(tipoCodigo == TipoCodigo.normal){
				if(!sysCampoConfigurado.isGlobal){ continue; }
				if(i>0){ comandos.append(" \n"); }				
				comandos.append("EXEC sp_rename '"+getNomeTabela()+"."+sysCampoFisico.nomeCampo+"', '"+sysCampoConfigurado.nomeCampo+"', 'COLUMN'");
				comandos.append("UPDATE CFOPsCampos SET CCPSysName=SC.name, CCPSysObjectID=SC.id, CCPSysColID=SC.colid \n");
				comandos.append("  FROM CFOPsCampos INNER JOIN syscolumns SC ON SC.id=OBJECT_ID('"+getNomeTabela()+"') AND SC.name='"+sysCampoConfigurado.nomeCampo+"' WHERE CFOPsCampo_ID="+campoId);
				
				i++;
			}else if(tipoCodigo == TipoCodigo.extendido){
				if(sysCampoConfigurado.isGlobal){ continue; }
				if(i>0){ comandos.append(" \n"); }
				comandos.append("EXEC sp_rename '"+getNomeExtendido()+"."+sysCampoFisico.nomeCampo+"', '"+sysCampoConfigurado.nomeCampo+"', 'COLUMN'");
				comandos.append("UPDATE CFOPsCampos SET CCPSysName=SC.name, CCPSysObjectID=SC.id, CCPSysColID=SC.colid \n");
				comandos.append("  FROM CFOPsCampos INNER JOIN syscolumns SC ON SC.id=OBJECT_ID('"+getNomeExtendido()+"') AND SC.name='"+sysCampoConfigurado.nomeCampo+"' WHERE CFOPsCampo_ID="+campoId);
				
				i++;
			}else if(tipoCodigo == TipoCodigo.clc){
				if(sysCampoConfigurado.nomeCampo.equals("UsBloqID")){ continue; }
				if(i>0){ comandos.append(" \n"); }
				comandos.append("EXEC sp_rename '"+getNomeClc()+"."+sysCampoFisico.nomeCampo+"', '"+sysCampoConfigurado.nomeCampo+"', 'COLUMN'");
				i++;
			}else{ Debug.debug(new Throwable(), "Situação Imprevista"); }
		}
		
		if(i==0){ return null;}
		
		comandos.append(" \n");
		return comandos;
	}

	
	/**
	 * Indices on the altered fields are dropped first, then each column is altered, dropping its
	 * foreign key before and adding the configured reference after for base and extended tables,
	 * and finally those fields' indices are created again.
	 */
	private StringBuffer getComandosAlteraTabelaAlteraCampos(TipoCodigo tipoCodigo) throws CompTabelaException{
		TreeSet<SysCampo> sysCamposAlterados = getSysCamposAlterados(tipoCodigo);
		// Returns null when no field changed.
		if(sysCamposAlterados!=null && !sysCamposAlterados.isEmpty()){} else{return null;}
		
		TreeMap<SysCampo, SysCampo> sysCampoFisicoBySysCampoConfigurado = getSysCampoFisicoBySysCampoConfigurado(tipoCodigo);
		if(sysCampoFisicoBySysCampoConfigurado == null){return null;}
		
		StringBuffer comandos = new StringBuffer();
		
		{
            //Exclui indices que podem referenciar campos alterados
			StringBuffer comandosAux = getComandosExcluiIndicesByCampo(sysCamposAlterados, tipoCodigo);
			if(comandosAux != null){comandos.append(comandosAux);}
			
			comandos.append(" \n");
			comandos.append("--Alteração de campos na tabela " + getNomeAdequado(tipoCodigo)+" \n");		
		}
		
		int i = 0;
		for ( SysCampo sysCampoConfigurado : sysCamposAlterados) {
			
			SysCampo sysCampoFisico = sysCampoFisicoBySysCampoConfigurado.get(sysCampoConfigurado);
			if(sysCampoFisico==null){ continue; } //Campos sem correspondente físico
			
			String referenciaConfigurada = sysCampoConfigurado.getReferencia(); 
			
			if(tipoCodigo == TipoCodigo.normal){
				if(!sysCampoConfigurado.isGlobal){ continue; }
				if(i>0){ comandos.append(" \n"); }
				comandos.append("--Alteração de: " + sysCampoFisico + " para " + sysCampoConfigurado + " \n");
				
				// The existing foreign key is dropped whenever one exists and the configured
				// reference is then added as an unnamed FOREIGN KEY, so a changed type and a
				// changed reference take the same path.
				if(sysCampoFisico.fkName!=null && !sysCampoFisico.fkName.isEmpty()){
					comandos.append("ALTER TABLE dbo."+getNomeTabela()+" DROP CONSTRAINT " + sysCampoFisico.fkName +" \n");
				}
				comandos.append("ALTER TABLE dbo."+getNomeTabela()+" ALTER COLUMN " + sysCampoConfigurado.nomeCampo + " " + sysCampoConfigurado.getTipo());
				
				if(referenciaConfigurada!=null && !referenciaConfigurada.isEmpty()){
					comandos.append(" \nALTER TABLE dbo."+getNomeTabela()+" ADD FOREIGN KEY ("+sysCampoConfigurado.nomeCampo+") REFERENCES "+referenciaConfigurada.trim()+" \n");
				}
                i++;
			}else if(tipoCodigo == TipoCodigo.extendido){
				if(sysCampoConfigurado.isGlobal){ continue; }
				if(i>0){ comandos.append(" \n"); }
				comandos.append("--Alteração de: " + sysCampoFisico + " para " + sysCampoConfigurado + " \n");
				
				if(sysCampoFisico.fkName!=null && !sysCampoFisico.fkName.isEmpty()){
					comandos.append("ALTER TABLE dbo."+getNomeExtendido()+" DROP CONSTRAINT " + sysCampoFisico.fkName + " \n");
				}
				comandos.append("ALTER TABLE dbo."+getNomeExtendido()+" ALTER COLUMN " + sysCampoConfigurado.nomeCampo + " " + sysCampoConfigurado.getTipo());
				
				if(referenciaConfigurada!=null && !referenciaConfigurada.isEmpty()){
					comandos.append(" \nALTER TABLE dbo."+getNomeExtendido()+" ADD FOREIGN KEY ("+sysCampoConfigurado.nomeCampo+") REFERENCES "+referenciaConfigurada.trim()+" \n");
				}
				
				i++;
			}else if(tipoCodigo == TipoCodigo.clc){
				if(sysCampoConfigurado.nomeCampo.equals("UsBloqID")){ continue; } //UsBloqID é ignorado
				if(i>0){ comandos.append(" \n"); }
				comandos.append("--Alteração de: " + sysCampoFisico + " para " + sysCampoConfigurado + " \n");
				comandos.append("ALTER TABLE dbo."+getNomeClc()+" ALTER COLUMN " + sysCampoConfigurado.nomeCampo + " " + sysCampoConfigurado.getTipo());
				i++;
			}else{ Debug.debug(new Throwable(), "Situação Imprevista"); }
		}
		
		if(i==0){ return null;}
		
		{ //Adiciona novamente os indices dos campos alterados
			comandos.append(" \n");
			StringBuffer comandosAux = getComandosInsereIndicesByCampo(sysCamposAlterados, tipoCodigo);
			if(comandosAux != null){comandos.append(comandosAux);}
		}
		
		return comandos;
	}

    /**
     * Retorna os campos configurados cujo tipo ou referência diferem do campo físico
     * correspondente. Campos sem correspondente físico não são considerados alterados.
     * Nas tabelas clc a referência não é comparada. Com debug ligado, todos os campos
     * com correspondente são considerados alterados.
     *
     * @param tipoCodigo Define se são comparados os campos normais, extendidos ou clc.
     * @return Retorna somente os campos alterados.
     */
    private TreeSet<SysCampo> getSysCamposAlterados(TipoCodigo tipoCodigo) throws CompTabelaException {
        // Starts from every configured field by id and removes the unchanged ones. Example: INT
        // with Clientes(Cliente_ID) on both sides is removed; INT against VARCHAR(10) is kept; an
        // empty configured reference against a physical Clientes(Cliente_ID) is kept.
        // Reference-table fields are absent from the by-name map, so they come out as unmatched.
        TreeMap<SysCampo, SysCampo> sysCampoFisicoBySysCampoConfigurado = getSysCampoFisicoBySysCampoConfigurado(tipoCodigo);
        if (sysCampoFisicoBySysCampoConfigurado == null) return null;
        TreeSet<SysCampo> sysCamposAlterados = new TreeSet<SysCampo>(sysCampoConfiguradoByCode.values());
        SysCampo sysCampoFisico;
        SysCampo sysCampoConfigurado;
        // procura por colunas não alteradas e as remove do conjunto de campos alterados.
        for (Iterator it = sysCampoConfiguradoByCode.values().iterator(); it.hasNext();) {
            sysCampoConfigurado = (SysCampo) it.next();
            sysCampoFisico = sysCampoFisicoBySysCampoConfigurado.get(sysCampoConfigurado);
            if (sysCampoFisico == null) {
                sysCamposAlterados.remove(sysCampoConfigurado);
                continue;
            }
            String referenciaConfigurada = sysCampoConfigurado.getReferencia();
            String referenciaFisica = sysCampoFisico.getReferencia();
            String tipoConfigurado = sysCampoConfigurado.getTipo();
            String tipoFisico = sysCampoFisico.getTipo();
            if (debug) {
                // Se está sendo validado o debug, supomos que tudo está diferente.
                continue;
            }
            if (!tipoConfigurado.equals(tipoFisico)) {
                continue;
            }
            if (tipoCodigo == TipoCodigo.clc) {
                // Nas tabelas clc a referência não é comparada.
                sysCamposAlterados.remove(sysCampoConfigurado);
                continue;
            }
            if (!referenciaConfigurada.equals(referenciaFisica)) {
                continue;
            } else {
                sysCamposAlterados.remove(sysCampoConfigurado);
            }
        }
        return sysCamposAlterados;
    }

    /**
     * Associa cada campo configurado do tipo informado ao campo físico de mesmo nome. O valor
     * é nulo quando o campo não existe fisicamente, exceto com debug ligado, em que o próprio
     * campo configurado é usado.
     */
    private TreeMap<SysCampo, SysCampo> getSysCampoFisicoBySysCampoConfigurado(TipoCodigo tipoCodigo) {
        // Matches by nomeCampo only, not by sysName, so a field waiting for a rename maps to null
        // here; Clc applies no scope filter, and the result's keys follow SysCampo.compareTo.
        TreeMap<String, SysCampo> sysCampoFisicoByName = null;
        if (tipoCodigo == TipoCodigo.normal && objectId != null) {
            sysCampoFisicoByName = sysCampoFisicoByNameByObjectId.get(objectId);
        } else if (tipoCodigo == TipoCodigo.extendido && objectIdExt != null) {
            sysCampoFisicoByName = sysCampoFisicoByNameByObjectId.get(objectIdExt);
        } else if (tipoCodigo == TipoCodigo.clc && objectIdClc != null) {
            sysCampoFisicoByName = sysCampoFisicoByNameByObjectId.get(objectIdClc);
        }
        TreeMap<SysCampo, SysCampo> sysCampoFisicoBySysCampoConfigurado = new TreeMap<SysCampo, SysCampo>();
        SysCampo sysCampoFisico;
        // associa os campos configurados aos campos físicos pelo nome.
        for (SysCampo sysCampoConfigurado : sysCampoConfiguradoByName.values()) {
            if (sysCampoConfigurado.isExecucao()) {
                continue;
            }
            // Base keeps global fields, extended keeps local ones and Clc keeps all.
            if (tipoCodigo == TipoCodigo.normal && sysCampoConfigurado.isGlobal == false) {
                continue;
            }
            if (tipoCodigo == TipoCodigo.extendido && sysCampoConfigurado.isGlobal == true) {
                continue;
            }
            sysCampoFisico = null;
            if (sysCampoFisicoByName != null && sysCampoConfigurado.nomeCampo != null) {
                sysCampoFisico = sysCampoFisicoByName.get(sysCampoConfigurado.nomeCampo.toLowerCase());
            }
            if (sysCampoFisico == null && debug) {
                sysCampoFisico = sysCampoConfigurado;
            }
            sysCampoFisicoBySysCampoConfigurado.put(sysCampoConfigurado, sysCampoFisico);
        }
        return sysCampoFisicoBySysCampoConfigurado;
    }

    /**
     * Gera os comandos que excluem da tabela os campos físicos que não estão na configuração,
     * junto com os índices que usam esses campos. Campos com conteúdo diferente de nulo não
     * são excluídos.
     */
    private StringBuffer getComandosAlteraTabelaExcluiCampos(TipoCodigo tipoCodigo) throws CompTabelaException {
        // For every kind, indices on the columns about to go are dropped first.
        // Sql.campoExisteConteudo is queried for each column while the script is built, and a
        // column holding data is only reported and kept. A foreign key is dropped only if
        // SYSCONSTRAINTS still lists it under the object id loaded for this table.
        TreeSet<SysCampo> sysCamposExcluir = getSysCamposExcluir(tipoCodigo);
        if (sysCamposExcluir == null) {
            return null;
        }
        StringBuffer comandos = new StringBuffer();
        StringBuffer comandosAux = getComandosExcluiIndicesByCampo(sysCamposExcluir, tipoCodigo);
        if (comandosAux != null) {
            comandos.append(comandosAux);
        }
        comandos.append(" \n");
        comandos.append("--Exclusão de campos na tabela " + getNomeAdequado(tipoCodigo) + " \n");
        int i = 0;
        for (SysCampo sysCampoFisico : sysCamposExcluir) {
            if (tipoCodigo == TipoCodigo.normal) {
                if (i > 0) {
                    comandos.append(" \n");
                }
                if (Sql.campoExisteConteudo(sysConexao, getNomeTabela(), sysCampoFisico.nomeCampo)) {
                    sendMensagem("O campo " + sysCampoFisico + " não será excluido porque possui conteúdo diferente de nulo! \n");
                } else {
                    comandos.append("--Exclusão do campo: " + sysCampoFisico + " \n");
                    if (sysCampoFisico.fkName != null) {
                        comandos.append("IF EXISTS(SELECT * FROM SYSCONSTRAINTS WHERE ID=" + objectId
                            + " AND OBJECT_NAME(constid)='" + sysCampoFisico.fkName + "') \n");
                        comandos.append("  ALTER TABLE " + "dbo." + getNomeTabela() + " DROP CONSTRAINT " + sysCampoFisico.fkName + " \n");
                    }
                    comandos.append("ALTER TABLE " + "dbo." + getNomeTabela() + " DROP COLUMN " + sysCampoFisico.nomeCampo + " \n");
                }
            } else if (tipoCodigo == TipoCodigo.extendido) {
                if (i > 0) {
                    comandos.append(" \n");
                }
                if (Sql.campoExisteConteudo(sysConexao, getNomeExtendido(), sysCampoFisico.nomeCampo)) {
                    sendMensagem("O campo " + sysCampoFisico + " não será excluido porque possui conteúdo diferente de nulo! \n");
                } else {
                    comandos.append("--Exclusão do campo: " + sysCampoFisico + " \n");
                    if (sysCampoFisico.fkName != null) {
                        comandos.append("IF EXISTS(SELECT * FROM SYSCONSTRAINTS WHERE ID=" + objectIdExt
                            + " AND OBJECT_NAME(constid)='" + sysCampoFisico.fkName + "') \n");
                        comandos.append("  ALTER TABLE " + "dbo." + getNomeExtendido() + " DROP CONSTRAINT " + sysCampoFisico.fkName + " \n");
                    }
                    comandos.append("ALTER TABLE " + "dbo." + getNomeExtendido() + " DROP COLUMN " + sysCampoFisico.nomeCampo + " \n");
                }
            } else if (tipoCodigo == TipoCodigo.clc) {
                if (i > 0) {
                    comandos.append(" \n");
                }
                if (Sql.campoExisteConteudo(sysConexao, getNomeClc(), sysCampoFisico.nomeCampo)) {
                    sendMensagem("O campo " + sysCampoFisico + " não será excluído porque possui conteúdo diferente de nulo! \n");
                } else {
                    comandos.append("--Exclusão do campo: " + sysCampoFisico + " \n");
                    comandos.append("ALTER TABLE " + "dbo." + getNomeClc() + " DROP COLUMN " + sysCampoFisico.nomeCampo + " \n");
                }
            } else {
                Debug.debug(new Throwable(), "Situação Imprevista");
            }
            i++;
        }
        if (i == 0) {
            return null;
        }
        comandos.append(" \n");
        return comandos;
    }

    /**
     * Retorna os campos físicos do tipo informado (normal, extendido ou clc) que não existem
     * na representação configurada.
     */
    private TreeSet<SysCampo> getSysCamposExcluir(TipoCodigo tipoCodigo) {
        // Starts from every physical column of the target object and removes processoid, the Clc
        // marker and each column matched by a configured field's name or stored sysName; the key
        // field is configured too, so its column stays. With debug matching is skipped and every
        // other column is dropped. Null only when the object has no loaded columns.
        TreeMap<String, SysCampo> sysCampoFisicoByName = null;
        if (tipoCodigo == TipoCodigo.normal && objectId != null) {
            sysCampoFisicoByName = sysCampoFisicoByNameByObjectId.get(objectId);
        } else if (tipoCodigo == TipoCodigo.extendido && objectIdExt != null) {
            sysCampoFisicoByName = sysCampoFisicoByNameByObjectId.get(objectIdExt);
        } else if (tipoCodigo == TipoCodigo.clc && objectIdClc != null) {
            sysCampoFisicoByName = sysCampoFisicoByNameByObjectId.get(objectIdClc);
        }
        if (sysCampoFisicoByName == null) {
            return null;
        }

        // Inicialmente todos os campos da tabela fisica estão marcados para serem excluidos.
        TreeSet<SysCampo> sysCamposFisicos = new TreeSet<SysCampo>(sysCampoFisicoByName.values());
        TreeSet<SysCampo> sysCamposExcluir = new TreeSet<SysCampo>(sysCamposFisicos);

        // Remove as colunas especiais da tabela que não podem ser removidas
        SysCampo sysCampoProcessoId = sysCampoFisicoByName.get("processoid");
        if (sysCampoProcessoId != null) {
            sysCamposExcluir.remove(sysCampoProcessoId);
        }
        SysCampo sysCampoMarcador = sysCampoFisicoByName.get(getNomeCampoMarcador().toLowerCase());
        if (sysCampoMarcador != null) {
            sysCamposExcluir.remove(sysCampoMarcador);
        }

        // Os campos físicos que existem na representação configurada são retirados da coleção sysCamposExcluir.
        SysCampo sysCampoFisico;
        for (SysCampo sysCampoConfigurado : sysCampoConfiguradoByName.values()) {
            if (debug) {
                continue;
            }
            sysCampoFisico = null;
            if (sysCampoFisico == null && sysCampoFisicoByName != null && sysCampoConfigurado.nomeCampo != null) {
                sysCampoFisico = sysCampoFisicoByName.get(sysCampoConfigurado.nomeCampo.toLowerCase());
            }
            if (sysCampoFisico == null && sysCampoFisicoByName != null && sysCampoConfigurado.sysName != null) {
                sysCampoFisico = sysCampoFisicoByName.get(sysCampoConfigurado.sysName.toLowerCase());
            }
            if (sysCampoFisico == null) {
                continue;
            }
            sysCamposExcluir.remove(sysCampoFisico);
        }
        return sysCamposExcluir;
    }

    /**
     * Gera os comandos que ajustam as permissões de leitura e edição dos campos da tabela. Este método
     * pode trabalhar com qualquer um dos tipos de campos normal, extendido ou clc.
     */
    private StringBuffer getComandosAtualizaPermissoes(TipoCodigo tipoCodigo) throws CompTabelaException {
        // For each configured field with a physical column, per-column grants are revoked unless
        // they are the configured reader view or editor alter grant; grants without a user id or
        // covered by an (all) grant are left alone. The root keeps view grants on its base table,
        // and process tables lose alter grants outside Clc. Missing configured grants are then
        // added unless an object-wide grant covers them.
        TreeMap<SysCampo, SysCampo> sysCampoFisicoBySysCampoConfigurado;
        sysCampoFisicoBySysCampoConfigurado = getSysCampoFisicoBySysCampoConfigurado(tipoCodigo);
        if (sysCampoFisicoBySysCampoConfigurado == null) {
            return null;
        }
        TreeMap<String, HashSet<Permissao>> permissoesByNomeCampoFisico = null;
        HashSet<Permissao> permissoesAll = null;
        Integer objetoId = getObjectId(tipoCodigo);
        if (objetoId != null) {
            permissoesByNomeCampoFisico = permissoesByNomeCampoFisicoByObjectId.get(objetoId);
        }
        if (permissoesByNomeCampoFisico != null) {
            permissoesAll = permissoesByNomeCampoFisico.get("(all)");
        }
        String nomeAdequado = getNomeAdequado(tipoCodigo);
        StringBuffer comandos = new StringBuffer();
        int i = 0;
        SysCampo sysCampoFisico;
        comandos.append(" \n");
        comandos.append("--Atualização das permissões dos campos da tabela " + getNomeAdequado(tipoCodigo) + " \n");
        for (SysCampo sysCampoConfigurado : sysCampoFisicoBySysCampoConfigurado.keySet()) {
            // These flags record that the configured grant already exists, so it is not added
            // again below.
            boolean permissaoLeitoresConfigurada, permissaoEditoresConfigurada;
            permissaoLeitoresConfigurada = false;
            permissaoEditoresConfigurada = false;
            sysCampoFisico = sysCampoFisicoBySysCampoConfigurado.get(sysCampoConfigurado);
            if (sysCampoFisico == null) {
                continue;
            }
            HashSet<Permissao> permissoes = null;
            if (permissoesByNomeCampoFisico != null) {
                // Looked up by the physical sysName in lower case, the key
                // carregaPermissoesFisicas used.
                permissoes = permissoesByNomeCampoFisico.get(sysCampoFisico.sysName.toLowerCase());
            }
            if (permissoes == null) {
                permissoes = new HashSet<Permissao>();
            }
            String objeto = nomeAdequado + "(" + sysCampoFisico.sysName + ")";
            int j = 0;
            for (Permissao permissao : permissoes) {
                // Permissões sem usuário não entram na análise.
                if (permissao.usuarioId == null) {
                    continue;
                }
                // Permissões já concedidas a todas as colunas da tabela não são tratadas por campo.
                Permissao belongToAllColumns = Permissao.getPermissaoBelongToAllColumns(permissao, permissoesAll);
                if (belongToAllColumns != null) {
                    continue;
                }
                boolean permissaoConfigurada = false;
                if (permissao.usuarioId.equals(sysCampoConfigurado.leitoresId)
                    && permissao.tipoPermissao == Permissao.TipoPermissao.PERMISSAO_VISUALIZAR_PERMITIR) {
                    permissaoLeitoresConfigurada = true;
                    permissaoConfigurada = true;
                } else if (permissao.usuarioId.equals(sysCampoConfigurado.editoresId)
                        && permissao.tipoPermissao == Permissao.TipoPermissao.PERMISSAO_ALTERAR_PERMITIR) {
                    permissaoEditoresConfigurada = true;
                    permissaoConfigurada = true;
                }
                // Anything not matching a configured grant is a removal candidate before the two
                // overrides below.
                boolean removePermissao = permissaoConfigurada == false;
                if (isRaizProcesso() && tipoCodigo == TipoCodigo.normal
                    && permissao.tipoPermissao == Permissao.TipoPermissao.PERMISSAO_VISUALIZAR_PERMITIR
                    ) {
                    // Na tabela raiz de um processo a permissão de visualização é mantida.
                    removePermissao = false;
                }
                if (isTabelaProcesso() && tipoCodigo != TipoCodigo.clc
                    && permissao.tipoPermissao == Permissao.TipoPermissao.PERMISSAO_ALTERAR_PERMITIR
                    ) {
                    // Nas tabelas de processo não pode haver permissões de edição de coluna.
                    removePermissao = true;
                }
                if (removePermissao) {
                    String comandoRemovePermissao = Permissao.getComandoRemovePermissao(objeto, permissao.userName, null, permissao.tipoPermissao);
                    if (comandoRemovePermissao != null) {
                        if (j > 0) {
                            comandos.append("\n");
                        }
                        comandos.append(comandoRemovePermissao);
                        j++;
                    }
                }
            }
            boolean adicionaPermissaoLeitura;
            adicionaPermissaoLeitura = permissaoLeitoresConfigurada == false
                && sysCampoConfigurado.leitoresId != null && sysCampoConfigurado.leitoresId != 0;
            if (adicionaPermissaoLeitura) {
                Permissao.Usuario usuarioLeitoresId = usuarioByUsuarioId.get(sysCampoConfigurado.leitoresId);
                Permissao permissaoAll = Permissao.getPermissaoAll(nomeAdequado, usuarioLeitoresId.getNomeDb(),
                    Permissao.TipoPermissao.PERMISSAO_VISUALIZAR_PERMITIR, permissoesAll);
                String comandoAdicionaPermissao = Permissao.getComandoAdicionaPermissao(objeto,
                    usuarioLeitoresId.getNomeDb(), null, Permissao.TipoPermissao.PERMISSAO_VISUALIZAR_PERMITIR);
                if (comandoAdicionaPermissao != null && permissaoAll == null) {
                    if (j > 0) {
                        comandos.append("\n");
                    }
                    comandos.append(comandoAdicionaPermissao);
                    j++;
                }
            }
            boolean adicionaPermissaoEdicao;
            adicionaPermissaoEdicao = permissaoEditoresConfigurada == false
                && sysCampoConfigurado.editoresId != null && sysCampoConfigurado.editoresId != 0;
            if (isTabelaProcesso() && tipoCodigo != TipoCodigo.clc) {
                // Nas tabelas de processo não pode haver permissões de edição de coluna.
                adicionaPermissaoEdicao = false;
            }
            if (adicionaPermissaoEdicao) {
                Permissao.Usuario usuarioEditoresId = usuarioByUsuarioId.get(sysCampoConfigurado.editoresId);
                Permissao permissaoAll = Permissao.getPermissaoAll(nomeAdequado, usuarioEditoresId.getNomeDb(),
                    Permissao.TipoPermissao.PERMISSAO_ALTERAR_PERMITIR, permissoesAll);
                String comandoAdicionaPermissao = Permissao.getComandoAdicionaPermissao(objeto,
                    usuarioEditoresId.getNomeDb(), null, Permissao.TipoPermissao.PERMISSAO_ALTERAR_PERMITIR);
                if (comandoAdicionaPermissao != null && permissaoAll == null) {
                    if (j > 0) {
                        comandos.append("\n");
                    }
                    comandos.append(comandoAdicionaPermissao);
                    j++;
                }
            }
            // A field counts only when it produced a command; its block ends with a newline.
            if (j != 0) {
                comandos.append("\n");
                i++;
            }
        }
        if (i == 0) {
            return null;
        }
        return comandos;
    }

    /**
     * Exclui e recria os índices configurados que existem fisicamente mas cuja definição física
     * difere da configurada.
     */
    private StringBuffer getComandosAlteraIndicesModificados(TipoCodigo tipoCodigo) throws CompTabelaException {
        // Element 0 holds physical indices to drop and element 1 configured indices to create;
        // drops are written before creates so a recreated index can take the old name again.
        TreeSet[] sysIndicesAlterar = getSysIndicesAlterar(tipoCodigo);
        TreeSet<SysIndiceFisico> sysIndicesExcluir = sysIndicesAlterar[0];
        TreeSet<SysIndiceConfigurado> sysIndicesInserir = sysIndicesAlterar[1];
        if (sysIndicesAlterar == null || sysIndicesAlterar.length == 0) {
            return null;
        }
        StringBuffer comandosExcluiIndices = new StringBuffer();
        StringBuffer comandosInsereIndices = new StringBuffer();
        StringBuffer comandos = new StringBuffer();
        if (sysIndicesExcluir != null && !sysIndicesExcluir.isEmpty()) {
            comandosExcluiIndices = getComandosExcluiIndices(sysIndicesExcluir, tipoCodigo);
        }
        if (sysIndicesInserir != null && !sysIndicesInserir.isEmpty()) {
            comandosInsereIndices = getComandosInsereIndices(sysIndicesInserir, tipoCodigo);
        }
        if ((comandosExcluiIndices == null || comandosExcluiIndices.length() == 0)
            && (comandosInsereIndices == null || comandosInsereIndices.length() == 0)) {
            return null;
        }
        comandos.append(" \n");
        comandos.append("--Recria os indices alterados na tabela: " + getNomeAdequado(tipoCodigo) + " \n");
        if (comandosExcluiIndices != null && comandosExcluiIndices.length() > 0) {
            comandos.append(comandosExcluiIndices);
        }
        if (comandosInsereIndices != null && comandosInsereIndices.length() > 0) {
            comandos.append(comandosInsereIndices);
        }
        return comandos;
    }

    /**
     * Pairs each configured index of the target object with the physical index of the same stored
     * sysName and keeps the pairs whose definitions differ; configured indices without a physical
     * match are left to getComandosInsereIndicesNovos.
     */
    private TreeSet<?>[] getSysIndicesAlterar(TipoCodigo tipoCodigo) {
        Integer objectId = getObjectId(tipoCodigo);
        TreeMap<String, SysIndiceFisico> sysIndiceFisicoByName = null;
        if (objectId != null) {
            sysIndiceFisicoByName = sysIndiceFisicoByNameByObjectId.get(objectId);
        }
        TreeSet<SysIndiceFisico> sysIndicesFisicos = new TreeSet<SysIndiceFisico>();
        if (sysIndiceFisicoByName != null) {
            sysIndicesFisicos.addAll(sysIndiceFisicoByName.values());
        }
        TreeSet<SysIndiceFisico> sysIndicesFisicosAux = new TreeSet<SysIndiceFisico>();
        TreeSet<SysIndiceFisico> sysIndicesExcluir = new TreeSet<SysIndiceFisico>();
        TreeSet<SysIndiceConfigurado> sysIndicesInserir = new TreeSet<SysIndiceConfigurado>();
        for (SysIndiceConfigurado sysIndiceConfigurado : sysIndiceConfiguradoByCfopsTabsIndId.values()) {
            // Considera somente os indices configurados do objeto correspondente ao tipoCodigo.
            if (objectId == null || !objectId.equals(sysIndiceConfigurado.getObjectId())) {
                continue;
            }
            SysIndiceFisico sysIndiceFisico = null;
            String sysName = sysIndiceConfigurado.sysName;
            if (sysName != null && sysIndiceFisicoByName != null) {
                sysIndiceFisico = sysIndiceFisicoByName.get(sysName.toLowerCase());
            }
            if (sysIndiceFisico == null) {
                // Indices configurados sem correspondente fisico não são recriados aqui.
                continue;
            }
            sysIndicesFisicosAux.add(sysIndiceFisico);
            sysIndicesExcluir.add(sysIndiceFisico);
            sysIndicesInserir.add(sysIndiceConfigurado);
        }
        // Iterates a copy because entries are removed from sysIndicesInserir inside the loop; each
        // configured index is compared with all matched physical ones, not only its own pair.
        for (SysIndiceConfigurado sysIndiceConfigurado : new TreeSet<SysIndiceConfigurado>(sysIndicesInserir)) {
            for (SysIndiceFisico sysIndiceFisico : sysIndicesFisicosAux) {
                if (compareSysIndices(sysIndiceConfigurado, sysIndiceFisico) == 0) {
                    sysIndicesExcluir.remove(sysIndiceFisico);
                    sysIndicesInserir.remove(sysIndiceConfigurado);
                }
            }
        }
        TreeSet[] sysIndices = {sysIndicesExcluir, sysIndicesInserir};
        return sysIndices;
    }

    /**
     * Nas tabelas clc corrige os indices primário e agrupador. Nos demais tipos insere os indices
     * configurados que ainda não existem na tabela.
     */
    private StringBuffer getComandosInsereIndicesNovos(TipoCodigo tipoCodigo) throws CompTabelaException {
        // Clc gets fixed guard statements instead of configured indices, so its result is not
        // empty; the other kinds return null when nothing is missing.
        StringBuffer comandos = new StringBuffer();
        TreeSet<SysIndiceConfigurado> sysIndicesInserir;
        StringBuffer comandosAux = null;
        if (tipoCodigo == TipoCodigo.clc) {
            comandosAux = getComandosCorrigeIndicePrimarioClc();
            if (comandosAux != null) {
                comandos.append(comandosAux);
            }
            comandosAux = getComandosCorrigeIndiceAgrupadorClc();
            if (comandosAux != null) {
                comandos.append(comandosAux);
            }
            return comandos;
        }
        sysIndicesInserir = getSysIndicesInserir(tipoCodigo);
        if (sysIndicesInserir == null || sysIndicesInserir.isEmpty()) {
            return null;
        }
        comandosAux = getComandosInsereIndices(sysIndicesInserir, tipoCodigo);
        if (comandosAux == null) {
            return null;
        }
        comandos.append(" \n");
        comandos.append("--Insere todos os índices que ainda não existem na tabela: " + getNomeAdequado(tipoCodigo) + " \n");
        comandos.append(comandosAux);
        return comandos;
    }

  /**
   * Configured indices of the target object with no physical index under their stored sysName,
   * which includes every row with a null sysName, are candidates; a candidate equal to some
   * physical index under compareSysIndices is dropped, so an index present under another name is
   * not duplicated.
   */
  private TreeSet<SysIndiceConfigurado> getSysIndicesInserir(TipoCodigo tipoCodigo) {
    Integer objectId = this.getObjectId(tipoCodigo);

    TreeMap<String, SysIndiceFisico> sysIndiceFisicoByName = null;
    if (objectId != null) {
      sysIndiceFisicoByName = this.sysIndiceFisicoByNameByObjectId.get(objectId);
    }

    TreeSet<SysIndiceFisico> sysIndicesFisicos = new TreeSet<SysIndiceFisico>();
    if (sysIndiceFisicoByName != null) {
      sysIndicesFisicos.addAll(sysIndiceFisicoByName.values());
    }

    TreeSet<SysIndiceFisico> _sysIndicesFisicos = new TreeSet<SysIndiceFisico>();
    TreeSet<SysIndiceConfigurado> sysIndicesInserir = new TreeSet<SysIndiceConfigurado>();

    // Adicionando todos os índices configurados para verificar qual não foi
    // encontrado no banco de dados
    for (SysIndiceConfigurado sysIndiceConfigurado : this.sysIndiceConfiguradoByCfopsTabsIndId.values()) {
      if ((objectId != null) && objectId.equals(sysIndiceConfigurado.getObjectId())) {
        SysIndiceFisico sysIndiceFisico = null;

        String sysName = sysIndiceConfigurado.sysName;
        if ((sysName != null) && (sysIndiceFisicoByName != null)) {
          sysIndiceFisico = sysIndiceFisicoByName.get(sysName.toLowerCase());
        }

        if (sysIndiceFisico == null) {
          sysIndicesInserir.add(sysIndiceConfigurado);
        }
      }
    }

    // Removendo da inserção os índices equivalentes a um índice físico
    for (SysIndiceConfigurado sysIndiceConfigurado : new TreeSet<SysIndiceConfigurado>(sysIndicesInserir)) {
      // The outer loop runs over a copy so removals from sysIndicesInserir do not disturb it.
      for (SysIndiceFisico sysIndiceFisico : sysIndicesFisicos) {
        if (this.compareSysIndices(sysIndiceConfigurado, sysIndiceFisico) == 0) {
          sysIndicesInserir.remove(sysIndiceConfigurado);
        }
      }
    }

    return sysIndicesInserir;
  }

  // CHAVES PRIMÁRIA
  private StringBuffer getComandosCorrigeIndicePrimarioClc() {
    // Adds a clustered primary key on the key column when the Clc table has no primary key
    // constraint; the check runs when the script runs.
    StringBuffer comandos = new StringBuffer();

    comandos.append(" \n");
    comandos.append("--Verifica ou cria índice primário na tabela Clc \n");
    comandos.append("IF NOT EXISTS(SELECT * FROM SysConstraints WHERE SysConstraints.ID=OBJECT_ID('"
        + this.getNomeClc() + "') AND OBJECTPROPERTY(constid, 'IsPrimaryKey')=1) \n");
    comandos.append("  ALTER TABLE " + this.getNomeClc() + " ADD PRIMARY KEY CLUSTERED (" + this.getNomeChavePrimaria()
        + ") \n");

    return comandos;
  }

  /**
   * Null when the table row names no grouping field. Otherwise a nonclustered index named after
   * the Clc table, underscore and field is created unless some index of the Clc object already has
   * that column among its keys; the object id is written into the SQL as loaded.
   */
  private StringBuffer getComandosCorrigeIndiceAgrupadorClc() {
    StringBuffer comandos = new StringBuffer();

    if (this.ctCfopsCampoId == null) {
      return null;
    }
    SysCampo ctCfopsCampo = this.sysCampoConfiguradoByCode.get(this.ctCfopsCampoId);

    comandos.append(" \n");
    comandos.append("--Verifica ou cria índice agrupador na tabela Clc \n");
    comandos.append("IF NOT EXISTS(SELECT * FROM SysIndexes INNER JOIN SysIndexKeys ON SysIndexes.ID=SysIndexKeys.ID AND SysIndexes.INDID=SysIndexKeys.INDID \n");
    comandos.append("                WHERE SysIndexes.ID=" + this.getObjectId(TipoCodigo.clc)
        + " AND (status & 64)=0 AND COL_NAME(SysIndexes.ID,ColID)='" + ctCfopsCampo.nomeCampo + "') \n");
    comandos.append("  CREATE INDEX " + this.getNomeClc() + "_" + ctCfopsCampo.nomeCampo + " ON " + this.getNomeClc()
        + "(" + ctCfopsCampo.nomeCampo + ") ");

    return comandos;
  }

  // COMPARACAO INSERÇÃO ÍNDICES
  // Funcoes genericas para inserir indices em uma determinada tabela apartir de uma
  // lista de campos
  private StringBuffer getComandosInsereIndicesByCampo(Collection<SysCampo> sysCampoConfigurados, TipoCodigo tipoCodigo)
      throws CompTabelaException {
    // Collects the configured indices of the given fields for getComandosInsereIndices. A field's
    // indices are skipped when the field is local for the base object or global for the extended
    // one; for Clc every field is skipped, so the Clc result is null.
    TreeSet<SysIndiceConfigurado> sysIndices = new TreeSet<SysIndiceConfigurado>();

    for (SysCampo sysCampoConfigurado : sysCampoConfigurados) {
      if (this.sysIndicesConfiguradosBySysCampo.containsKey(sysCampoConfigurado)) {
        // Condição de exclusão do campo conforme o tipo de tabela
        boolean condicao = false;
        if (tipoCodigo == TipoCodigo.normal) {
          condicao = !sysCampoConfigurado.isGlobal;
        } else if (tipoCodigo == TipoCodigo.extendido) {
          condicao = sysCampoConfigurado.isGlobal;
        } else if (tipoCodigo == TipoCodigo.clc) {
          condicao = true;
        }

        if (!condicao) {
          sysIndices.addAll(this.sysIndicesConfiguradosBySysCampo.get(sysCampoConfigurado));
        }
      }
    }

    StringBuffer comandosAux = this.getComandosInsereIndices(sysIndices, tipoCodigo);
    if (comandosAux == null) {
      return null;
    }

    StringBuffer comandos = new StringBuffer();
    comandos.append(" \n");
    comandos.append("--Inserção de todos os indices que dependem dos campos: " + sysCampoConfigurados + " \n");
    comandos.append(comandosAux);

    return comandos;
  }

  /**
   * Writes one guarded block per index and returns null when no block was written.
   */
  private StringBuffer getComandosInsereIndices(TreeSet<SysIndiceConfigurado> sysIndicesConfigurados,
      TipoCodigo tipoCodigo) throws CompTabelaException {
    if ((sysIndicesConfigurados == null) || sysIndicesConfigurados.isEmpty()) {
      return null;
    }

    StringBuffer comandos = new StringBuffer();
    int i = 0;
    for (SysIndiceConfigurado sysIndiceConfigurado : sysIndicesConfigurados) {
      // Carrega a lista de colunas
      String colunas = "";
      {
        int j = 0;
        // Key columns come from the items in key order, e.g. Codigo, Data, and an index without
        // loaded items is skipped entirely; the extended Processos key uses getNomeTabel plus ID
        // instead.
        if (!sysIndiceConfigurado.isChaveExtendida()) {
          TreeSet<SysIndicesItem> sysIndicesItems = this.sysIndicesItemsBySysIndiceConfigurado.get(sysIndiceConfigurado);
          if (sysIndicesItems == null) {
            continue;
          }

          for (SysIndicesItem sysIndicesItem : sysIndicesItems) {
            SysCampo sysCampo = this.sysCampoConfiguradoByCode.get(sysIndicesItem.campoId);

            if (j > 0) {
              colunas += ", ";
            }
            colunas += sysCampo.nomeCampo;

            j++;
          }
        } else {
          colunas += this.getNomeTabel() + "ID";

          j++;
        }
      }

      // Carrega os parâmetros do índice
      String hint;
      int k = 0;
      boolean isConstraint = false;
      {
        hint = "";
        // Primary wins over unique, and CLUSTERED or NONCLUSTERED is always appended, so k is at
        // least 1 at the end. Examples: primary clustered gives ' PRIMARY KEY CLUSTERED ', unique
        // gives ' UNIQUE NONCLUSTERED ', a plain index ' NONCLUSTERED '. Primary and unique become
        // table constraints, the rest CREATE INDEX statements.
        if ((sysIndiceConfigurado.isPrimary != null) && sysIndiceConfigurado.isPrimary) {
          if (k > 0) {
            hint += " ";
          }
          hint += "PRIMARY KEY";
          isConstraint = true;

          k++;

        } else if ((sysIndiceConfigurado.isUnique != null) && sysIndiceConfigurado.isUnique) {
          if (k > 0) {
            hint += " ";
          }
          hint += "UNIQUE";

          isConstraint = true;

          k++;
        }

        if ((sysIndiceConfigurado.isClustered != null) && sysIndiceConfigurado.isClustered) {
          if (k > 0) {
            hint += " ";
          }
          hint += "CLUSTERED";

          k++;

        } else {
          if (k > 0) {
            hint += " ";
          }
          hint += "NONCLUSTERED";

          k++;
        }

        if (k > 0) {
          hint = " " + hint + " ";
        } else {
          hint = " ";
        }
      }

      // Carrega o nome de grupo
      String filegroup = sysIndiceConfigurado.filegroup;
      // A blank or PRIMARY filegroup is written as ON [PRIMARY].
      if ((filegroup == null) || filegroup.isEmpty() || filegroup.equalsIgnoreCase("PRIMARY")) {
        filegroup = " ON [PRIMARY]";
      } else {
        filegroup = " ON " + filegroup;
      }

      if (tipoCodigo == TipoCodigo.normal) {

        if (i > 0) {
          comandos.append(" \n");
        }

        comandos.append("--Inserção do indice: " + sysIndiceConfigurado + " \n");
        // The block is guarded by the index name, so running the script twice does not create it
        // again; after creation the catalog row takes the system name, object id and indid from
        // sysindexes by name.
        comandos.append("IF NOT EXISTS(SELECT * FROM SYSINDEXES WHERE ID=OBJECT_ID('" + this.getNomeTabela()
            + "') AND NAME='" + sysIndiceConfigurado.nomeIndice + "') \n");
        comandos.append("  BEGIN \n");
        if (isConstraint) {
          comandos.append("  ALTER TABLE " + this.getNomeTabela() + " ADD CONSTRAINT "
              + sysIndiceConfigurado.nomeIndice + hint + "(" + colunas + ")" + filegroup + " \n");
        } else {
          comandos.append("  CREATE" + hint + "INDEX " + sysIndiceConfigurado.nomeIndice + " ON " + this.getNomeTabela()
              + "(" + colunas + ")" + filegroup + " \n");
        }
        comandos.append("  UPDATE CFOPsTabsInds SET CTISysName=name, CTISysObjectID=id , CTIIndId=indid \n");
        comandos.append("    FROM CFOPsTabsInds INNER JOIN SysIndexes ON CFOPsTabsInd=name WHERE CFOPsTabsInd_ID="
            + sysIndiceConfigurado.cfopsTabsIndId + " \n");
        comandos.append("  END");

        i++;

      } else if (tipoCodigo == TipoCodigo.extendido) {

        if (i > 0) {
          comandos.append(" \n");
        }

        comandos.append("--Inserção do indice: " + sysIndiceConfigurado + " \n");
        comandos.append("IF NOT EXISTS(SELECT * FROM SYSINDEXES WHERE ID=OBJECT_ID('" + this.getNomeExtendido()
            + "') AND NAME='" + sysIndiceConfigurado.nomeIndice + "') \n");
        comandos.append("  BEGIN \n");
        if (isConstraint) {
          comandos.append("  ALTER TABLE " + this.getNomeExtendido() + " ADD CONSTRAINT "
              + sysIndiceConfigurado.nomeIndice + hint + "(" + colunas + ")" + filegroup + " \n");
        } else {
          comandos.append("  CREATE" + hint + "INDEX " + sysIndiceConfigurado.nomeIndice + " ON "
              + this.getNomeExtendido() + "(" + colunas + ")" + filegroup + " \n");
        }
        comandos.append("  UPDATE CFOPsTabsInds SET CTISysName=name, CTISysObjectID=id , CTIIndId=indid \n");
        comandos.append("    FROM CFOPsTabsInds INNER JOIN SysIndexes ON CFOPsTabsInd=name WHERE CFOPsTabsInd_ID="
            + sysIndiceConfigurado.cfopsTabsIndId + " \n");
        comandos.append("  END");

        i++;

      } else if (tipoCodigo == TipoCodigo.clc) {
        if (i > 0) {
          comandos.append(" \n");
        }

        comandos.append("--Inserção do indice: " + sysIndiceConfigurado + " \n");
        // The Clc block has no BEGIN/END and no catalog update, and plain Clc indices get no
        // filegroup clause; the IF covers the single statement that follows.
        comandos.append("IF NOT EXISTS(SELECT * FROM SYSINDEXES WHERE ID=OBJECT_ID('" + this.getNomeClc()
            + "') AND NAME='" + sysIndiceConfigurado.nomeIndice + "') \n");

        if (isConstraint) {
          comandos.append("  ALTER TABLE " + this.getNomeClc() + " ADD CONSTRAINT " + sysIndiceConfigurado.nomeIndice
              + hint + "(" + colunas + ")" + filegroup + " \n");
        } else {
          comandos.append("  CREATE" + hint + "INDEX " + sysIndiceConfigurado.nomeIndice + " ON " + this.getNomeClc()
              + "(" + colunas + ")");
        }

        i++;

      } else {
        Debug.debug(new Throwable(), "Situação Imprevista");

      }
    }

    if (i == 0) {
      return null;
    }

    comandos.append(" \n");
    return comandos;
  }

  // REMOVENDO/CONFIGURANDO OS ÍNDICES RENOMEADOS
  private StringBuffer getComandosRenomeiaIndices(TipoCodigo tipoCodigo) throws CompTabelaException {
    // Uses only configured indices that have a sysName and belong to the target object. When the
    // physical index under that sysName has another name, the rename is guarded twice, as OBJECT
    // when a constraint has the old name and as INDEX when sysindexes has it, and the catalog row
    // takes the new name; e.g. IX_Old becomes IX_New. An empty buffer, not null, means nothing to
    // rename.
    StringBuffer comandos = new StringBuffer();

    Integer objectId = this.getObjectId(tipoCodigo);
    if (objectId == null) {
      return null;
    }

    int i = 0;

    // This map holds only rows with a non-empty sysName.
    for (SysIndiceConfigurado sysIndiceConfigurado : this.sysIndiceConfiguradoBySysName.values()) {
      if (sysIndiceConfigurado.getObjectId() != objectId) {
        continue;
      }
      if (sysIndiceConfigurado.sysName == null) {
        throw new CompTabelaException(
            "O índice cadastrado ID:" + sysIndiceConfigurado + " está sem nome!");

      } else {
        TreeMap<String, SysIndiceFisico> sysIndiceFisicoByName = this.sysIndiceFisicoByNameByObjectId.get(objectId);
        if (sysIndiceFisicoByName == null) {
          continue;
        }

        SysIndiceFisico sysIndiceFisico = sysIndiceFisicoByName.get(sysIndiceConfigurado.sysName.toLowerCase());
        if ((sysIndiceFisico == null)
            || sysIndiceFisico.nomeIndice.equalsIgnoreCase(sysIndiceConfigurado.nomeIndice)) {
          // O Índice não existe ou não foi renomeado
          continue;
        }

        // Deve renomear
        if (i > 0) {
          comandos.append(" \n");
        }
        comandos.append(
            "--Índice: " + sysIndiceFisico + " renomeado para " + sysIndiceConfigurado + " \n");

        comandos.append("IF EXISTS(SELECT * FROM SYSCONSTRAINTS WHERE ID=" + sysIndiceFisico.getObjectId()
            + " AND OBJECT_NAME(constid)='" + sysIndiceFisico.nomeIndice + "') \n");
        comandos.append("  EXEC SP_RENAME '" + sysIndiceFisico.nomeIndice + "', '" + sysIndiceConfigurado.nomeIndice
            + "', 'OBJECT' \n");
        comandos.append("IF EXISTS(SELECT * FROM SYSINDEXES WHERE ID=" + sysIndiceFisico.getObjectId() + " AND NAME='"
            + sysIndiceFisico.nomeIndice + "') \n");
        // The INDEX form needs Table.index, so getNomeAdequado maps the physical object id back to
        // its table name.
        comandos.append("  EXEC SP_RENAME '" + this.getNomeAdequado(sysIndiceFisico.getObjectId()) + "."
            + sysIndiceFisico.nomeIndice + "', '" + sysIndiceConfigurado.nomeIndice + "', 'INDEX' \n");
        comandos.append("UPDATE CFOPsTabsInds SET CTISysName='" + sysIndiceConfigurado.nomeIndice + "', "
            + "CTISysObjectID=OBJECT_ID('" + this.getNomeAdequado(sysIndiceFisico.getObjectId()) + "') "
            + "WHERE CFOPsTabsInd_ID=" + sysIndiceConfigurado.cfopsTabsIndId);

        i++;
      }
    }

    if (i == 0) {
      return comandos;
    } else {
      comandos.append(" \n");
      return comandos;
    }
  }

  // REMOVENDO ÍNDICES
  // Funções que criam os comandos para remover todos os índices desconhecidos em
  // uma tabela especifica
  private StringBuffer getComandosExcluiIndicesRemovidos(TipoCodigo tipoCode) throws CompTabelaException {
    // When a primary index is among those to drop, foreign keys other tables hold on this object
    // are dropped first, since SQL Server does not drop a referenced key;
    // getComandosRecuperaReferencias adds them back at the end of getComandosAlteraTabela.
    TreeSet<SysIndiceFisico> sysIndicesExcluir = this.getSysIndicesExcluir(tipoCode);
    if ((sysIndicesExcluir == null) || sysIndicesExcluir.isEmpty()) {
      return null;
    }

    StringBuffer comandosAux = new StringBuffer();
    StringBuffer comandos = new StringBuffer();

    // Verificar se há um principal
    boolean hasPrimaryKey = false;
    for (SysIndiceFisico sysIndiceFisico : sysIndicesExcluir) {
      if (sysIndiceFisico.isPrimary) {
        hasPrimaryKey = true;
        break;
      }
    }

    // Se existir, excluir todos os relacionamentos
    if (hasPrimaryKey) {
      comandos.append(" \n");
      comandosAux = this.getComandosExcluiReferencias(this.getObjectId(tipoCode));
    }

    if (comandosAux != null) {
      comandos.append(comandosAux + "\n");
    }

    comandosAux = this.getComandosExcluiIndices(sysIndicesExcluir, tipoCode);
    if (comandosAux == null) {
      return null;
    }

    comandos.append(" \n");
    comandos.append(
        "--Exclusão de todos os índices que foram removidos da tabela: " + this.getNomeAdequado(tipoCode) + " \n");
    comandos.append(comandosAux);

    return comandos;
  }

  /**
   * Starts from all physical indices of the object and keeps those no configured index claims: a
   * configured index claims the physical one with its stored sysName, without an object filter,
   * and one without a physical match also claims any physical index it equals under
   * compareSysIndices.
   */
  private TreeSet<SysIndiceFisico> getSysIndicesExcluir(TipoCodigo tipoCode) {

    Integer objectId = this.getObjectId(tipoCode);
    if (objectId == null) {
      return null;
    }

    TreeMap<String, SysIndiceFisico> sysIndiceFisicoByName = this.sysIndiceFisicoByNameByObjectId.get(objectId);
    if (sysIndiceFisicoByName == null) {
      return null;
    }

    TreeSet<SysIndiceConfigurado> sysIndicesConfiguradosAux = new TreeSet<SysIndiceConfigurado>();
    TreeSet<SysIndiceFisico> sysIndicesExcluir = new TreeSet<SysIndiceFisico>(sysIndiceFisicoByName.values());

    // Removendo todos os índices que já estão corretamente configurados
    for (SysIndiceConfigurado sysIndiceConfigurado : this.sysIndiceConfiguradoByCfopsTabsIndId.values()) {

      SysIndiceFisico sysIndiceFisico = null;

      String sysName = sysIndiceConfigurado.sysName;
      if (sysName != null) {
        sysIndiceFisico = sysIndiceFisicoByName.get(sysName.toLowerCase());
      }

      if (sysIndiceFisico == null) {
        sysIndicesConfiguradosAux.add(sysIndiceConfigurado);
      } else {
        sysIndicesExcluir.remove(sysIndiceFisico);
      }
    }

    // Removendo todos os índices que não possam ser excluídos
    for (SysIndiceFisico sysIndiceFisico : new TreeSet<SysIndiceFisico>(sysIndicesExcluir)) {
      // The outer loop iterates a copy so indices can be removed from sysIndicesExcluir while
      // scanning.
      for (SysIndiceConfigurado sysIndiceConfigurado : sysIndicesConfiguradosAux) {

        if (this.compareSysIndices(sysIndiceFisico, sysIndiceConfigurado) == 0) {
          sysIndicesExcluir.remove(sysIndiceFisico);
        }
      }
    }

    return sysIndicesExcluir;
  }

  // Funcoes genericas para excluir indices em uma determinada tabela apartir de
  // uma lista de campos
  private StringBuffer getComandosExcluiIndicesByCampo(Collection<SysCampo> sysCampoFisicos, TipoCodigo tipoCode)
      throws CompTabelaException {
    // Gathers the physical indices of the given fields through sysIndicesFisicosBySysCampo, whose
    // lookup compares fields with SysCampo.compareTo; null entries are skipped.
    TreeSet<SysIndiceFisico> sysIndices = new TreeSet<SysIndiceFisico>();
    for (SysCampo sysCampoFisico : sysCampoFisicos) {
      if (sysCampoFisico == null) {
        continue;
      }
      if (this.sysIndicesFisicosBySysCampo.containsKey(sysCampoFisico)) {
        sysIndices.addAll(this.sysIndicesFisicosBySysCampo.get(sysCampoFisico));
      }
    }

    StringBuffer comandosAux = this.getComandosExcluiIndices(sysIndices, tipoCode);
    if (comandosAux == null) {
      return null;
    }

    StringBuffer comandos = new StringBuffer();
    comandos.append(" \n");
    comandos.append("--Exclusão de todos os indices que dependem dos campos: " + sysCampoFisicos + " \n");
    comandos.append(comandosAux);

    return comandos;
  }

	
	/**
	 * Reads at compile time every foreign key whose referenced object is this one, one row per
	 * referencing column, and drops each constraint if it still exists.
	 */
	private StringBuffer getComandosExcluiReferencias(Integer objectId) {
		if (objectId == null) {
			return null;
		}
		String query;
		ArrayList<Map<String, Object>> registros;
		query = "SELECT OBJECT_NAME(fkeyid) FKeyName, OBJECT_NAME(constid) ConstraintName \n" +
				        "  FROM sysforeignkeys WHERE rkeyid="+objectId;
		registros = Sql.readRegistrosToArrayListOfMap(sysConexao, query);
		if (registros == null) {
			return null;			
		}
		StringBuffer comandos = new StringBuffer();
		comandos.append(" \n");
		comandos.append("--Comandos de exclusão de todas as referencias ao objeto "+getNomeAdequado(objectId)+"\n");
		int i=0;
		for (Map<String, Object> registro:registros) {
			String fKeyName = (String) registro.get("FKeyName");
			String constraintName = (String) registro.get("ConstraintName");
			if (i>0) {
				comandos.append(" \n");
			}
			// The OBJECT_ID guard skips a constraint already dropped, including one listed on
			// several rows for a multi-column key.
			String comando = "IF (OBJECT_ID('"+constraintName+"') IS NOT NULL) \n" +
			                 "  ALTER TABLE "+fKeyName+" DROP CONSTRAINT "+constraintName;
			comandos.append(comando);
			i++;
		}
		if (i==0) {
			return null;
		} else {
		   return comandos;
		}
	}

	
	/**
	 * Same query plus column names; each constraint is added only when OBJECT_ID finds it missing,
	 * e.g. ALTER TABLE Pedidos ADD CONSTRAINT FK_X FOREIGN KEY (ClienteID) REFERENCES
	 * Clientes(Cliente_ID).
	 */
	private StringBuffer getComandosRecuperaReferencias(Integer objectId) {
		if (objectId == null) {
			return null;
		}
		String query;
		ArrayList<Map<String, Object>> registros;
		query = "SELECT OBJECT_NAME(fkeyid) FKeyName, OBJECT_NAME(constid) ConstraintName, " +
				       "col_name(fkeyId, fkey) FKeyColName, OBJECT_NAME(rkeyid) RKeyName, " +
				       "col_name(rkeyId, rkey) RKeyColName \n" +
				        "  FROM sysforeignkeys WHERE rkeyid="+objectId;
		registros = Sql.readRegistrosToArrayListOfMap(sysConexao, query);
		if (registros == null) {
			return null;			
		}
		StringBuffer comandos = new StringBuffer();
		comandos.append(" \n");
		comandos.append("--Comandos de recuperação de todas as referencias ao objeto "+getNomeAdequado(objectId)+"\n");
		int i=0;
		for (Map<String, Object> registro:registros) {
			String fKeyName = (String) registro.get("FKeyName");
			String constraintName = (String) registro.get("ConstraintName");
			String fKeyColName = (String) registro.get("FKeyColName");
			String rKeyName = (String) registro.get("RKeyName");
			String rKeyColName = (String) registro.get("RKeyColName");
			if (i>0) {
				comandos.append(" \n");
			}
			String comando = "IF (OBJECT_ID('"+constraintName+"') IS NULL) \n" +
			                 "  ALTER TABLE "+fKeyName+" ADD CONSTRAINT "+constraintName+" FOREIGN KEY "+
			                 "("+fKeyColName+") REFERENCES "+rKeyName+"("+rKeyColName+")";
			comandos.append(comando);
			i++;
		}
		if (i==0) {
			return null;
		} else {
		   return comandos;
		}
	}

	
	/**
	 * Each index gets two guarded drops, as a constraint when SYSCONSTRAINTS has the name and as
	 * an index when sysindexes has it, so one path covers primary, unique and plain indices and a
	 * missing one is ignored.
	 */
	private StringBuffer getComandosExcluiIndices(TreeSet<SysIndiceFisico> sysIndicesFisicos, TipoCodigo tipoCodigo)   throws CompTabelaException {
		if (sysIndicesFisicos == null || sysIndicesFisicos.isEmpty()) {
				return null;
		}
		StringBuffer comandos = new StringBuffer();
		int i=0;
		for (SysIndiceFisico sysIndiceFisico:sysIndicesFisicos) {
			if (tipoCodigo == TipoCodigo.normal) {
				if (i>0) {
					comandos.append(" \n");
				}
				comandos.append("--Exclusão do índice: "+sysIndiceFisico+" \n");			
				comandos.append("IF EXISTS(SELECT * FROM SYSCONSTRAINTS WHERE ID=OBJECT_ID('"+getNomeTabela()+"') AND "+
						        "OBJECT_NAME(constid)='"+sysIndiceFisico.nomeIndice+"') \n");
				comandos.append("  ALTER TABLE dbo."+getNomeTabela()+" DROP CONSTRAINT "+sysIndiceFisico.nomeIndice+" \n");
				comandos.append("IF EXISTS(SELECT * FROM SYSINDEXES WHERE ID=OBJECT_ID('"+getNomeTabela()+"') AND "+
						        "NAME='"+sysIndiceFisico.nomeIndice+"') \n");
				comandos.append("  DROP INDEX "+getNomeTabela()+"."+sysIndiceFisico.nomeIndice);
				i++;
			} else if (tipoCodigo == TipoCodigo.extendido) {
				if (i>0) {
					comandos.append(" \n");
				}
				comandos.append("--Exclusão do índice: "+sysIndiceFisico+" \n");			
				comandos.append("IF EXISTS(SELECT * FROM SYSCONSTRAINTS WHERE ID=OBJECT_ID('"+getNomeExtendido()+"') AND "+
				                "OBJECT_NAME(constid)='"+sysIndiceFisico.nomeIndice+"') \n");
				comandos.append("  ALTER TABLE dbo."+getNomeExtendido()+" DROP CONSTRAINT "+sysIndiceFisico.nomeIndice+" \n");
				comandos.append("IF EXISTS(SELECT * FROM SYSINDEXES WHERE ID=OBJECT_ID('"+getNomeExtendido()+"') AND "+
				                "NAME='"+sysIndiceFisico.nomeIndice+"') \n");
				comandos.append("  DROP INDEX "+getNomeExtendido()+"."+sysIndiceFisico.nomeIndice);
				i++;
			} else if (tipoCodigo == TipoCodigo.clc) {
				if (i>0) {
					comandos.append(" \n");
				}
				comandos.append("--Exclusão do índice: "+sysIndiceFisico+" \n");			
				comandos.append("IF EXISTS(SELECT * FROM SYSCONSTRAINTS WHERE ID=OBJECT_ID('"+getNomeClc()+"') AND "+
                                "OBJECT_NAME(constid)='"+sysIndiceFisico.nomeIndice+"') \n");
				comandos.append("  ALTER TABLE dbo."+getNomeClc()+" DROP CONSTRAINT "+sysIndiceFisico.nomeIndice+" \n");
				comandos.append("IF EXISTS(SELECT * FROM SYSINDEXES WHERE ID=OBJECT_ID('"+getNomeClc()+"') AND "+
                                "NAME='"+sysIndiceFisico.nomeIndice+"') \n");
				comandos.append("  DROP INDEX "+getNomeClc()+"."+sysIndiceFisico.nomeIndice);
				i++;
			} else {
				Debug.debug(new Throwable(), "Situação Imprevista");
			}
		}
		if (i==0) {
			return null;
		} else {
			comandos.append(" \n");
		    return comandos;
		}
     }

	
	/**
	 * The trigger is named after the table plus Upd. Process tables get no trigger: an existing
	 * one is dropped, otherwise null is returned. Other tables get CREATE or ALTER depending on
	 * whether the object exists, with the audit update and a Logs insert.
	 */
	private StringBuffer getComandosCriaRecriaTrigger() throws CompTabelaException {
		String nomeTrigger = getNomeTabela()+"Upd";
		boolean triggerExiste;
		triggerExiste = Sql.objetoExiste(sysConexao, nomeTrigger);
		StringBuffer comandos = new StringBuffer();
		if (isTabelaProcesso()) {
			if (!triggerExiste) {
				return null;
			}
			comandos.append("DROP TRIGGER "+nomeTrigger);
			return comandos;
		}
		String createUpdate="CREATE";
		if (triggerExiste) {
			createUpdate="ALTER";
		}
		comandos.append(createUpdate+" TRIGGER "+nomeTrigger+" ON "+getNomeTabela()+" FOR INSERT, UPDATE, DELETE AS \n");
		// dbo.GetCurrentUserID runs once per firing and feeds both the audit update and the log
		// insert.
		comandos.append("  DECLARE @CurrentUserID INT \n");
		comandos.append("  SET @CurrentUserID=dbo.GetCurrentUserID() \n");
		comandos.append(getComandosCriaRecriaTriggerUpdate());
		comandos.append("  INSERT INTO Logs(LTabelaID, LRegID, LTime, LUsID, LType) \n");
		// The full outer join on the key plus the WHERE keep rows present on one side only: a key
		// missing from INSERTED is logged as a delete (E), one missing from DELETED as an insert
		// (I); updated rows, present on both sides, are not logged.
		comandos.append("    SELECT "+tabelaId+", COALESCE(INSERTED."+getNomeTabel()+"_ID, DELETED."+getNomeTabel()+"_ID), GETDATE(), @CurrentUserID, \n");
		comandos.append("           CASE WHEN INSERTED."+getNomeTabel()+"_ID IS NULL THEN 'E' WHEN DELETED."+getNomeTabel()+"_ID IS NULL THEN 'I' ELSE '@' END \n");
		comandos.append("      FROM INSERTED FULL OUTER JOIN DELETED ON INSERTED."+getNomeTabel()+"_ID=DELETED."+getNomeTabel()+"_ID \n");
		comandos.append("      WHERE INSERTED."+getNomeTabel()+"_ID IS NULL OR DELETED."+getNomeTabel()+"_ID IS NULL OPTION(KEEPFIXED PLAN)");
		return comandos;
    }

	
	private StringBuffer getComandosCriaRecriaTriggerUpdate() {
		StringBuffer comandos = new StringBuffer();
		// Example: with criadorid and ultatual configured the line reads UPDATE Itens SET
		// CriadorID=ISNULL(CriadorID, @CurrentUserID), UltAtual=GETDATE() for the inserted keys,
		// so CriadorID keeps its first value. With none of the three columns an empty buffer is
		// returned and the trigger only logs.
		comandos.append("  UPDATE "+getNomeTabela()+" SET ");
		int i=0;
		// Keys are lower case because the by-name map stores lower-case names.
		if (sysCampoConfiguradoByName.containsKey("criadorid")) {
			if (i>0) {
				comandos.append(", ");
			}
			comandos.append("CriadorID=ISNULL(CriadorID, @CurrentUserID)");
			i++;
		}
		if (sysCampoConfiguradoByName.containsKey("ultusuid")) {
			if (i>0) {
				comandos.append(", ");
			}
			comandos.append("UltUsuID=@CurrentUserID");
			i++;
		}
		if (sysCampoConfiguradoByName.containsKey("ultatual")) {
			if (i>0) {
				comandos.append(", ");
			}
			comandos.append("UltAtual=GETDATE()");
			i++;
		}
		if (i==0) {
			return new StringBuffer();
		}
		comandos.append("\n");
		comandos.append("    WHERE "+getNomeTabel()+"_ID IN (SELECT INSERTED."+getNomeTabel()+"_ID FROM INSERTED) \n");
		return comandos;
    }

	
	/**
	 * Zero means the configured and physical definitions match: same primary, unique and clustered
	 * flags, same key columns and same filegroup. A null filegroup matches only another null, so
	 * null and PRIMARY differ here; callers only test the result against zero.
	 */
	private int compareSysIndices(SysIndiceConfigurado sysIndiceConfigurado, SysIndiceFisico sysIndiceFisico) {		
		int cmp=compareSysIndicesAux(sysIndiceConfigurado, sysIndiceFisico);		
		if (cmp != 0) {			
			return cmp;		
		}		
		if (sysIndiceConfigurado.filegroup==null && sysIndiceFisico.filegroup==null) {			
			return 0;		
		}		
		if (sysIndiceConfigurado.filegroup==null && sysIndiceFisico.filegroup!=null) 
		{			
			return Integer.MIN_VALUE;		
		}		
		if (sysIndiceConfigurado.filegroup!=null && sysIndiceFisico.filegroup==null) {			
			return Integer.MAX_VALUE;		
		}		
		cmp=sysIndiceConfigurado.filegroup.compareToIgnoreCase(sysIndiceFisico.filegroup);		
		return cmp;	
	}

	/**
	 * Mirror with the physical index first, used by getSysIndicesExcluir.
	 */
	private int compareSysIndices(SysIndiceFisico sysIndiceFisico, SysIndiceConfigurado sysIndiceConfigurado) {		
		int cmp=compareSysIndicesAux(sysIndiceFisico, sysIndiceConfigurado);		
		if (cmp != 0) {			
			return cmp;		
		}		
		if (sysIndiceFisico.filegroup==null && sysIndiceConfigurado.filegroup==null) {			
			return 0;		
		}		
		if (sysIndiceFisico.filegroup==null && sysIndiceConfigurado.filegroup!=null) {			
			return Integer.MIN_VALUE;		
		}		
		if (sysIndiceFisico.filegroup!=null && sysIndiceConfigurado.filegroup==null) {			
			return Integer.MAX_VALUE;		
		}		
		cmp=sysIndiceFisico.filegroup.compareToIgnoreCase(sysIndiceConfigurado.filegroup);		
		return cmp;	
	}

	/**
	 * Flags are compared as Booleans, false before true; two extended keys are equal without
	 * comparing columns.
	 */
	private int compareSysIndicesAux(SysIndiceConfigurado sysIndiceConfigurado, SysIndiceFisico sysIndiceFisico) {		
		int comp;			
		if (sysIndiceConfigurado == null && sysIndiceFisico == null) {			
			return 0;		
		}		
		if (sysIndiceConfigurado == null && sysIndiceFisico != null) {			
			return Integer.MIN_VALUE;		
		}
		if (sysIndiceConfigurado != null && sysIndiceFisico == null) {
			return Integer.MAX_VALUE;
		}
		comp = sysIndiceConfigurado.isPrimary.compareTo(sysIndiceFisico.isPrimary);
		if (comp != 0) {
			return comp;			
		}
		comp = sysIndiceConfigurado.isUnique.compareTo(sysIndiceFisico.isUnique);
		if (comp != 0) {
			return comp;			
		}
		comp = sysIndiceConfigurado.isClustered.compareTo(sysIndiceFisico.isClustered);
		if (comp != 0) {
			return comp;			
		}
		if (sysIndiceConfigurado.isChaveExtendida() && sysIndiceFisico.isChaveExtendida()) {
			return 0;			
		}
		TreeSet<SysIndicesItem> sysIndicesItemsA = sysIndiceConfigurado.getSysIndicesItems();
		TreeSet<SysIndicesItem> sysIndicesItemsB = sysIndiceFisico.getSysIndicesItems();
		comp = compareSysIndicesItems(sysIndicesItemsA, sysIndicesItemsB);
		return comp;
	}	

	
	/**
	 * Mirror of the previous overload with the arguments swapped.
	 */
	private int compareSysIndicesAux(SysIndiceFisico sysIndiceFisico, SysIndiceConfigurado sysIndiceConfigurado) {				
		int comp;						
		if (sysIndiceFisico == null && sysIndiceConfigurado == null) {			
			return 0;		
		}		
		if (sysIndiceFisico == null && sysIndiceConfigurado != null) {			
			return Integer.MIN_VALUE;		
		}			
		if (sysIndiceFisico != null && sysIndiceConfigurado == null) {			
			return Integer.MAX_VALUE;		
		}			
		comp = sysIndiceFisico.isPrimary.compareTo(sysIndiceConfigurado.isPrimary);		
		if (comp != 0) {			
			return comp;		
		}		
		comp = sysIndiceFisico.isUnique.compareTo(sysIndiceConfigurado.isUnique);		
		if (comp != 0) {			
			return comp;		
		}		
		comp = sysIndiceFisico.isClustered.compareTo(sysIndiceConfigurado.isClustered);		
		if (comp != 0) {			
			return comp;		
		}		
		if (sysIndiceFisico.isChaveExtendida() && sysIndiceConfigurado.isChaveExtendida()) {			
			return 0;		
		}		
		TreeSet<SysIndicesItem> sysIndicesItemsA = sysIndiceFisico.getSysIndicesItems();
		TreeSet<SysIndicesItem> sysIndicesItemsB = sysIndiceConfigurado.getSysIndicesItems();		
		comp = compareSysIndicesItems(sysIndicesItemsA, sysIndicesItemsB);		
		return comp;	
	}

	
	/**
	 * Compares the key count first, then names position by position ignoring case, using
	 * configured field names on one side and column names on the other; sort direction is not
	 * compared. Example: [Codigo, Data] against [codigo, data] gives 0, [Codigo] against [Codigo,
	 * Data] gives -1.
	 */
	private int compareSysIndicesItems(TreeSet<SysIndicesItem> sysIndicesItemsA, TreeSet<SysIndicesItem> sysIndicesItemsB) {		
		int comp;				
		if (sysIndicesItemsA == null && sysIndicesItemsB == null) {			
			return 0;		
		}		
		if (sysIndicesItemsA == null && sysIndicesItemsB != null) {			
			return Integer.MIN_VALUE;		
		}		
		if (sysIndicesItemsA != null && sysIndicesItemsB == null) {			
			return Integer.MAX_VALUE;		
		}		
		// Both sets iterate in key order through SysIndicesItem.compareTo, so the arrays line the
		// keys up by position.
		SysIndicesItem arraySysIndicesItemsA[] = sysIndicesItemsA.toArray(new SysIndicesItem[0]);
		SysIndicesItem arraySysIndicesItemsB[] = sysIndicesItemsB.toArray(new SysIndicesItem[0]);	
		comp = arraySysIndicesItemsA.length-arraySysIndicesItemsB.length;
		if (comp != 0) {			
			return comp;
		}		
		for (int j=0; j<arraySysIndicesItemsA.length; j++) {			
			String nomeA = arraySysIndicesItemsA[j].getNomeCampo();			
			String nomeB = arraySysIndicesItemsB[j].getNomeCampo();			
			comp = nomeA.compareToIgnoreCase(nomeB);			
			if (comp != 0) {				
				return comp;			
			}		
		}		
		return 0;
    }

	
	/**
	 * Without a listener messages go to standard output; this static form uses the class as event
	 * source, the instance form below uses this.
	 */
	private static void sendMensagem (LogEventListener logEventListener, String mensagem) {
        if (logEventListener == null) {
           System.out.println(mensagem);
        } else {
           LogEvent logEvent = new LogEvent(CompTabela.class, mensagem);
           logEventListener.messageSent(logEvent);
        }
    }

    
    private void sendMensagem (String mensagem) {
        if (logEventListener == null) {
           System.out.println(mensagem);
        } else {
           LogEvent logEvent = new LogEvent(this, mensagem);
           logEventListener.messageSent(logEvent);
        }
    }

    /**
     * Keeps the failing field or fields and the message in its own fields instead of passing them
     * to Exception, so callers print toString rather than getMessage.
     */
    class CompTabelaException extends Exception {
    	private static final long serialVersionUID = 1L;
            SysCampo sysCampo;
            TreeSet<SysCampo> sysCampos;
            String mensagem;
            CompTabelaException (String mensagem) {
            	this.mensagem=mensagem;
            }
            CompTabelaException (TreeSet<SysCampo> sysCampos, String mensagem) {
                this.sysCampos = sysCampos;
                this.mensagem=mensagem;
            }
            CompTabelaException (SysCampo sysCampo, String mensagem) {
                this.sysCampo = sysCampo;
                this.mensagem = mensagem;
            }

            /**
             * Example: with a set of two fields and a message the text is OS CAMPOS:, one line per
             * field, then the message.
             */
            public String toString() {
                if (sysCampo != null && sysCampos == null && mensagem != null) {
                    return "ERRO EM [" + sysCampo +" ] "+mensagem;
                }
                else if (sysCampo == null && sysCampos != null) {
                    String string = "OS CAMPOS: \n";
                    for (SysCampo sysCampo:sysCampos) {
                       string = string + "  " + sysCampo + " \n";
                    }
                    if (mensagem != null) {
                        return string+" "+mensagem;
                    }
                    else {
                        return string;
                    }
                }
                else if (sysCampo != null) {
                    return "ERRO EM ["+sysCampo+"]";
                }
                else if (mensagem != null) {
                    return mensagem;
                }
                return "ERRO INDEFINIDO";
             }
        }

    
    /**
     * Manual driver: a single letter picks a CFOPsTabelas filter (fixed ids, a table name, all
     * tables, tables with or without CTCFOPID), compiles each match and prints the concatenated
     * scripts; any other letter does nothing.
     */
    private static void testeCompTabela(char tipo) {
    	String condicao=null;
    	boolean debug=false;
    	if (tipo=='m') {
    		condicao="CFOPsTabela_ID = 1630";
    	} else if (tipo=='t') {
    		condicao="CFOPsTabela_ID = 1994";
    	} else if (tipo=='a') {
    		condicao="CFOPsTabela_ID = 59";
    	} else if (tipo=='v') {
    		condicao="CFOPsTabela_ID = 25";
    	} else if (tipo=='c') {
    		condicao="CFOPsTabela_ID = 27";
    	} else if (tipo =='l') {
    		condicao="CFOPsTabela = 'ElementosLigs'";
    	} else if (tipo =='T') {
    		condicao="0=0";
    	} else if (tipo == 'P') {
    		condicao="CTCFOPID <> 0";
    	} else if (tipo == 'C') {
    		condicao="ISNULL(CTCFOPID,0) = 0";
    	} else {
    		return;
    	}
    	ArrayList<Map<String, Object>> registros;
    	// Sql.readRegistrosToArrayListOfMap is called with a null connection and a null third
    	// argument.
    	String query="SELECT CFOPsTabela_ID FROM CFOPsTabelas WHERE "+condicao;
    	registros = Sql.readRegistrosToArrayListOfMap(null, query, null);
    	StringBuffer codigoTabela = new StringBuffer();
    	for (Map<String, Object> registro:registros) {
    		Integer tabelaId = (Integer) registro.get("CFOPsTabela_ID");
    		CompTabela compTabela = new CompTabela(tabelaId, debug);
    		compTabela.compila();
    		codigoTabela.append(compTabela.getCodigoTabela());
    	}
    	System.out.print(codigoTabela);
    }

    
    /**
     * Compiles every table with default settings and prints each script as it goes.
     */
    private static void testeCompTabela1() {
    	ArrayList<Map<String, Object>> registros;
    	String query="SELECT CFOPsTabela_ID FROM CFOPsTabelas ";
    	registros = Sql.readRegistrosToArrayListOfMap(null, query, null);
    	for (Map<String, Object> registro:registros) {
    		Integer tabelaId = (Integer) registro.get("CFOPsTabela_ID");
    		CompTabela compTabela = new CompTabela(tabelaId);
    		compTabela.compila();
    		System.out.print(compTabela.getCodigoTabela());
    	}
    }
} // CompTabela
