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

public class CompTabela {
	// id da tabela de referência de Processos
	public static final int tabelaIdProcessoReferencia=SysTabelaFormatadaProcesso.getSysTabelaProcessoId();
	
	private static final Set<String> camposEspeciais = new HashSet<String>( 4 );
	static {
		// Names are stored in lower case, so field names must be lower-cased before they are
		// looked up here.
		camposEspeciais.add( "criadorid" );
		camposEspeciais.add( "ultusuid" );
		camposEspeciais.add( "ultatual" );
		camposEspeciais.add( "ajuda" );
		camposEspeciais.add( "ordem" );
		camposEspeciais.add( "editoresid" );
		camposEspeciais.add( "leitoresid" );
	} // static

	private enum TipoCodigo {
		normal, extendido, clc
	}

	//==========================================================================================================================
	// representa um índice configurado da tabela
	class SysIndiceConfigurado implements Comparable< SysIndiceConfigurado > {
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
			// isPrimary and isGlobal are unboxed, so both must be set before this is called, or a
			// NullPointerException is thrown.
			if ( nomeTabela.equalsIgnoreCase( "Processos" ) && isPrimary && ( !isGlobal ) ) return true;
			return false;
		}

		//------------------------------------------------------------------------------------------------------------------------------------
		// dependendo do isGlobal, retorna o objeto do banco global ou do local
		public Integer getObjectId() {
			// isGlobal must not be null, because unboxing it throws a NullPointerException.
			if ( isGlobal ) return objectId;
			return objectIdExt;
		}

		//------------------------------------------------------------------------------------------------------------------------------------
		public TreeSet< SysIndicesItem > getSysIndicesItems() { return sysIndicesItemsBySysIndiceConfigurado.get( this ); }

		//------------------------------------------------------------------------------------------------------------------------------------
		public String toString() {
			String string = "SysIndiceConfigurado[" + nomeIndice;
			TreeSet< SysIndicesItem > sysIndicesItems=getSysIndicesItems();
			// null means no item set has been registered for this index. An empty set would
			// instead print as the name followed by ": ".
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
			// Names are compared ignoring case, and equals relies on this. In the TreeMaps keyed
			// by this class, two indexes whose names differ only in case share one entry.
			if ( this==sysIndice ) return 0;
			return nomeIndice.compareToIgnoreCase( sysIndice.nomeIndice );
		}
		
		//------------------------------------------------------------------------------------------------------------------------------------
		@Override
		public boolean equals( Object object ) {
			if ( object == null ) return false;
			if ( !( object instanceof SysIndiceConfigurado ) ) return false;
			if ( compareTo((SysIndiceConfigurado)object)!=0 ) return false;
			return true;
		}

	} // SysIndiceConfigurado

	//==========================================================================================================================
	// representa um índice físico da tabela
	class SysIndiceFisico implements Comparable< SysIndiceFisico > {
		String nomeIndice;
		String sysName;
		Boolean isGlobal;
		Boolean isPrimary;
		Boolean isUnique;
		Boolean isClustered;
		String filegroup;

		//------------------------------------------------------------------------------------------------------------------------------------
		public boolean isChaveExtendida() {
			// This counts as extended when the index belongs to the local object, that is, when
			// its object id is the same as objectIdExt.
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
		public SysIndiceConfigurado getSysIndiceConfigurado() { return sysIndiceConfiguradoByCfopsTabsIndId.get( sysName.toLowerCase() ); }

		//------------------------------------------------------------------------------------------------------------------------------------
		public String toString() {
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
			if ( this==sysIndice ) return 0;
			// Physical indexes are identified by sysName, ignoring case, not by nomeIndice.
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
		Integer cfopsTabsIndsItemId;
		Integer campoId;
		String sysName;
		String ordenacao;
		Integer ordem;
		
		/**
		 * campoId null or 0 means the item has no configured field and is physical only. isFisico
		 * is always the opposite of this.
		 */
		public boolean isConfigurado() {
			if ( campoId==null || campoId == 0 ) return false;
			return true;
		}
		
		public boolean isFisico() {
			if ( campoId==null || campoId == 0 ) return true;
			return false;
		}
		
		public String getNomeSysCampo() {
			SysCampo sysCampo=sysCampoConfiguradoByCode.get( campoId );
			if ( sysCampo==null ) return null;
			return sysCampo.nomeCampo;
		}
		
		public SysCampo getSysCampo() { return sysCampoConfiguradoByCode.get( campoId ); }
		
		/**
		 * For a configured item this returns null when campoId is not in
		 * sysCampoConfiguradoByCode.
		 */
		public String getNomeCampo() {
			if ( !isFisico() && campoId != null ) return getNomeSysCampo();
			return sysName;
		}

		public String toString() { return "SysIndicesItem[" + getNomeCampo() + "]" ; }
		
		//------------------------------------------------------------------------------------------------------------------------------------
		// procura o índice físico que contém este item
		public SysIndiceFisico getSysIndiceFisico() {
			// This is a linear scan over every physical index. contains() uses compareTo, so an
			// item from another index with the same ordem also counts as found.
			for ( SysIndiceFisico sysIndiceFisico : sysIndicesItemsBySysIndiceFisico.keySet() ) {
				if ( sysIndicesItemsBySysIndiceFisico.get( sysIndiceFisico ).contains( this ) ) return sysIndiceFisico;
			}
			return null;
		}
		
		/**
		 * Requires both ordem values to be non-null. In a TreeSet, two items with the same ordem
		 * count as one, so only the first is kept.
		 */
		@Override
		public int compareTo( SysIndicesItem indicesItem ) { return ordem-indicesItem.ordem; }

	} // SysIndicesItem
	
	//==========================================================================================================================
	// representa um campo da tabela, configurado ou físico
	class SysCampo implements Comparable< SysCampo > {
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
		
		String fkName;
		
		//------------------------------------------------------------------------------------------------------------------------------------
		// referências a Processos com extensão numérica ficam no formato Processos#####(ProcessoID)
		public void setReferencia( String referencia ) {
			if ( null==referencia ) this.referencia=null;
			else {
				Matcher matcher=patternReferencia.matcher( referencia );
				// References that don't match the full pattern are kept exactly as given. This
				// includes Processos references with more or fewer than five digits.
				if ( !matcher.matches() ) this.referencia=referencia;
				else {
					// "Processos" is 9 characters, so positions 9 to 14 are the five digits. For
					// example, "Processos00012(Processo_ID)" is stored as
					// "Processos00012(ProcessoID)".
					String extensao=referencia.substring( 9, 14 );
					this.referencia="Processos"+extensao+"(ProcessoID)";
				}
			}
		}
		
		//------------------------------------------------------------------------------------------------------------------------------------
		public String getReferencia() {
			// Never returns null: a missing reference comes back as "", and surrounding spaces are
			// removed.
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
			// If either campoId is null, fields with the same order and name compare as equal. In
			// a TreeMap keyed by SysCampo they collapse into one entry.
			if ( sysCampo.campoId == null || campoId == null ) return 0;
			// The operands are reversed, so with equal order and name the higher campoId comes
			// first.
			return sysCampo.campoId - campoId;
		}
		
		//------------------------------------------------------------------------------------------------------------------------------------
		public String toString() {
			String string="SysCampo";
			if ( campoId==null || campoId==0 ) string+="Fisico"; else string+="Configurado";
			string+="["+nomeCampo+", "+getTipo();
			String referencia = getReferencia();
			if ( !referencia.isEmpty() ) string+=", "+getReferencia();
			string+="]";
			return string;
		}

		//------------------------------------------------------------------------------------------------------------------------------------
		public String getTipo() {
			if ( tipoId == null ) return "???";
			return DbDataType.getTipo( tipoId, Nulls.isNull( length, ( short ) 0 ), Nulls.isNull( prec, ( short ) 0 ), Nulls.isNull( scale, ( short ) 0 ) );
		}

		//------------------------------------------------------------------------------------------------------------------------------------
		public String getNomeTabel() { return nomeTabela==null ? null : UtilString.left( nomeTabela, -1 ); }
		
		//------------------------------------------------------------------------------------------------------------------------------------
		public boolean isPrimaryKey() {
			if ( nomeCampo == null ) return false;
			if ( !nomeCampo.endsWith( "_ID" ) ) return false;
			// getNomeTabel returns null when nomeTabela is null, and startsWith(null) then throws
			// a NullPointerException.
			if ( !nomeCampo.startsWith( getNomeTabel() ) ) return false;
			return true;
		}

		//------------------------------------------------------------------------------------------------------------------------------------
		public boolean isExecucao() {
			if ( nomeCampo == null ) return true;
			return false;
		}
		
		//------------------------------------------------------------------------------------------------------------------------------------
		// identifica tipos de tamanho especial (TEXT, NTEXT, IMAGE)
		public boolean isTipoEspecial() {
			// The comparison is case-sensitive, so only type names returned in upper case are
			// recognised.
			String string=DbDataType.getNomeTipo( tipoId );
			if ( string.equals( "TEXT" ) || string.equals( "NTEXT" ) || string.equals( "IMAGE" ) ) return true;
			return false;
		}
		
	} // SysCampo
	
	private SysConexao sysConexao;
	private int tabelaId=0;
	private Integer cfopId;
	private Integer ctCfopsCampoId;
	private String nomeTabela;
	private Integer objectId;
	private Integer objectIdExt;
	private Integer objectIdClc=0;
	private TreeMap< Integer, SysCampo > sysCampoConfiguradoByCode; 
	private TreeMap< Integer, TreeMap< String, SysCampo > > sysCampoFisicoByNameByObjectId;
	private TreeMap< String, SysCampo > sysCampoConfiguradoByName;
	private TreeMap< String, SysIndiceConfigurado > sysIndiceConfiguradoBySysName;
	private TreeMap< Integer, SysIndiceConfigurado > sysIndiceConfiguradoByCfopsTabsIndId;
	private TreeMap< Integer, TreeMap< String, SysIndiceFisico > > sysIndiceFisicoByNameByObjectId;
	private TreeMap< SysIndiceConfigurado, TreeSet< SysIndicesItem > > sysIndicesItemsBySysIndiceConfigurado;
	private TreeMap< SysIndiceFisico, TreeSet< SysIndicesItem > > sysIndicesItemsBySysIndiceFisico;
	private TreeMap< SysCampo, TreeSet< SysIndiceConfigurado > > sysIndicesConfiguradosBySysCampo;
	private TreeMap< SysCampo, TreeSet< SysIndiceFisico > > sysIndicesFisicosBySysCampo;
	
	private TreeMap< Integer, TreeMap< String, HashSet< Permissao > > > permissoesByNomeCampoFisicoByObjectId;
	private HashMap< Integer, Permissao.Usuario > usuarioByUsuarioId;
	
	private StringBuffer   codigoCompTabela;
	boolean hasLocais = false;
	boolean hasGlobais = false;
	boolean debug = false;
	
	private LogEventListener logEventListener = null;
	
	/**
	 * matches() has to cover the whole string, so the digits always sit at fixed positions and
	 * setReferencia can cut them with constant offsets.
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

		initTime = System.currentTimeMillis();
		// a tabela de referência de Processos é tratada como todas as tabelas
		if ( tabelaId == tabelaIdProcessoReferencia ) tabelaId = 0;
		
		String mensagem = "[0] - Iniciando exclusão dos registros de índices!";
		sendMensagem( logEventListener, mensagem );
	
		ok=false;
		// Items are deleted before their indexes because CFOPsTabsIndsItems points at
		// CFOPsTabsInds through CTIICFOPsTabsIndID. After the reseed, both identity columns count
		// up again from the start.
		if ( tabelaId==0 ) {
			// sem tabela específica: apaga todos os registros e reinicia as identidades
			String comandosApagaRegistrosAntigos =
					"DELETE FROM CFOPsTabsIndsItems \n"+ 
					"DBCC CHECKIDENT('CFOPsTabsIndsItems', RESEED, 0) \n"+
					"DELETE FROM CFOPsTabsInds \n" +
					"DBCC CHECKIDENT('CFOPsTabsInds', RESEED, 0) ";
			ok=Sql.executaSQL( sysConexao, comandosApagaRegistrosAntigos );
		}
		else {
			// Items are deleted before indexes here as well. When the table is a Processos table
			// with CTCFOPID set, the reference table's records are also removed, since they are
			// rebuilt together with it. Identities are not reseeded in this branch.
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
		// If the deletion fails, insertion is not attempted, so no new records are written on top
		// of the old ones.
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
		// Index records have to exist before their items are inserted, because the items point at
		// index ids.
		Sql.executaSQL( sysConexao, getComandosInsereRegistrosCFOPsTabsInds( tabelaId ) );
		totalTime=System.currentTimeMillis()-initTime;
		mensagem = "[" + totalTime + "] - Terminando inserção dos registros de índices!";
		sendMensagem( logEventListener, mensagem );
	
		initTime = System.currentTimeMillis();
		mensagem = "[0] - Iniciando inserção dos registros de chaves de índices!";
		sendMensagem( logEventListener, mensagem );
		Sql.executaSQL( sysConexao, getComandosInsereRegistrosCFOPsTabsIndsItems( tabelaId ) );
		totalTime = System.currentTimeMillis() - initTime;
		mensagem = "[" + totalTime + "] - Terminando inserção dos registros de chaves de índices!";
		sendMensagem( logEventListener, mensagem );

	}

	
} // CompTabela
