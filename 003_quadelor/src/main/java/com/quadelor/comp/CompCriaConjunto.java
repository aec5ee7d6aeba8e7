/*
 * Builds and creates two SQL Server tables for a base table registered in CFOPsTabelas:
 * Chaves<table>, which holds keys with editor, reader and last-user references, and Ch<table>,
 * which links rows of the base table to those keys. The constructor or setTabelaId loads the table
 * name and the link column names from the catalog. compila then writes the CREATE TABLE text into
 * two buffers and logs it. salva runs each buffer only if its table does not exist yet, and copies
 * the base table's permissions to it. Progress and errors go to the listener, or to standard
 * output when none is set.
 */
package com.quadelor.comp;

import com.quadelor.Debug;
import com.quadelor.LogEvent;
import com.quadelor.LogEventListener;
import com.quadelor.Permissao;
import com.quadelor.UtilString;
import com.quadelor.sys.SysConexao;
import com.quadelor.sys.SysExecucao;

import java.util.Map;
import java.util.SortedSet;

public class CompCriaConjunto {
    private SysConexao sysConexao;
    private int tabelaId= 0;
    private String nomeTabela;
    private String cfopsCampo;
    private String chCampoLigacao;
    boolean debug= false;
    /**
     * DDL text for the Chaves table, null until compila runs; setTabelaId resets it, so text built
     * for an earlier table id is not saved under a new one.
     */
    private StringBuffer codigoCompChaves;
    private StringBuffer codigoCompCh;
    private LogEventListener logEventListener = null;

    public CompCriaConjunto(SysConexao sysConexao, int tabelaId, LogEventListener logEventListener) {
    	this(sysConexao, tabelaId, logEventListener, false);
    }

    public CompCriaConjunto(SysConexao sysConexao, int tabelaId, LogEventListener logEventListener, boolean debug) {
        super();
        this.sysConexao = sysConexao;
        this.logEventListener= logEventListener;
        this.debug= debug;
        // If the lookup finds no row, the name fields are left null.
        setTabelaId(tabelaId);
    }

    /**
     * Every derived value is cleared before reloading, so an id with no catalog row leaves no
     * names or code from the previous id, and compila then produces nothing.
     */
    public void setTabelaId(int tabelaId) {
		this.tabelaId= tabelaId;
		nomeTabela= null;
		cfopsCampo= null;
		chCampoLigacao= null;
		codigoCompChaves= null;
		codigoCompCh= null;
    	carregaInfoTabela();
    	if (nomeTabela == null) return;
	}

    private void sendMensagem(String mensagem) {
		if (logEventListener == null) {
			System.out.println(mensagem);
		} else {
			LogEvent logEvent = new LogEvent(this, mensagem);
			logEventListener.messageSent(logEvent);
		}
	}

    private void carregaInfoTabela() {
		// Reads the base table name and derives the link column by dropping the name's last
		// character and adding ID; the subquery returns the key column only if CFOPsCampos has a
		// field named the same way with _ID, e.g. Clientes gives ChCampoLigacao ClienteID and
		// CFOPsCampo Cliente_ID. Only rows whose CTCFOPID is null qualify.
		String query= "SELECT CFOPsTabela, CTCFOPID, LEFT(CFOPsTabela, LEN(CFOPsTabela)-1)+ 'ID' [ChCampoLigacao], \n"+
			          "       (SELECT CC.CFOPsCampo FROM CFOPsCampos CC WITH(NOLOCK) WHERE CC.CCPCFOPsTabelaID=CFOPsTabela_ID AND LEFT(CFOPsTabela, LEN(CFOPsTabela)-1)+ '_ID'=CC.CFOPsCampo) [CFOPsCampo] \n"+
			          "  FROM CFOPsTabelas WITH(NOLOCK) \n"+
					  " WHERE CTCFOPID IS NULL \n"+
					  "   AND CFOPsTabela_ID="+tabelaId;
		Map<String, Object>registro= sysConexao.readRegistroUnicoToMap(query, null);
	    // A missing row is reported through Debug and not thrown, so callers see it only because
	    // compila then reports no generated code.
	    if (registro == null){
	    	Debug.debug(new Throwable(), "A tabela "+tabelaId+" não existe em CFOPsTabela!");
	        return;
	    } 
		nomeTabela= (String)registro.get("CFOPsTabela");
		cfopsCampo= (String)registro.get("CFOPsCampo");
		chCampoLigacao= (String)registro.get("ChCampoLigacao");
	}

    // Gera o código do conjunto e grava-o em log; retorna se houve código gerado
    public boolean compila() {
		long initTime = System.currentTimeMillis();
		String mensagem = "[0] - Iniciando compilação do conjunto! \n";
		sendMensagem(mensagem);
		boolean hasAlteracoes= false;
		boolean success = false;
		try {
        	compilaAux();
        	// Each buffer is logged under a prefix built from the table name; a null or empty
        	// buffer, as when the table id was not found, is skipped and leaves hasAlteracoes
        	// false.
        	if (this.codigoCompChaves != null && this.codigoCompChaves.length() > 0){ 
        		String prefixo= "CompConjuntoChaves_"+nomeTabela;
    			SysExecucao.getExecucao().saveLog(prefixo, "sql", this.codigoCompChaves);
    			hasAlteracoes= true;
        	}
        	if (this.codigoCompCh != null && this.codigoCompCh.length() > 0){
        		String prefixo= "CompConjuntoCh_"+nomeTabela;
    			SysExecucao.getExecucao().saveLog(prefixo, "sql", this.codigoCompCh);
    			hasAlteracoes= true;
        	}
        	success = true;
    	} catch (Throwable throwable) {
    		mensagem = "********************************* \n";
			mensagem += throwable.toString() + " \n";
			mensagem += "********************************* \n";
			sendMensagem(mensagem);
			success= false;
		}finally {
			// The elapsed time is reported whether generation succeeded or failed.
			long totalTime = System.currentTimeMillis() - initTime;
			if (success) {
				mensagem= "[" + totalTime + "] - Terminando compilação do conjunto! \n";
			}else {
				mensagem= "[" + totalTime + "] - Fracassou compilação do conjunto! \n";
			}
			sendMensagem(mensagem);	
		}
		return hasAlteracoes;
	}

    // Gera o DDL das tabelas Chaves<tabela> e Ch<tabela>
    private void compilaAux() throws CompException{
    	// Without a table name the buffers stay null as setTabelaId left them, so compila logs
    	// nothing and returns false.
    	if (nomeTabela == null) return;
    	codigoCompChaves= new StringBuffer();
		codigoCompChaves.append("CREATE TABLE [dbo].[Chaves"+nomeTabela+"]( \n");
		codigoCompChaves.append("  [Chave_ID] [int] IDENTITY(1,1) NOT NULL PRIMARY KEY CLUSTERED, \n");
		codigoCompChaves.append("  [Chave] [varchar](50) NULL, \n");
		codigoCompChaves.append("  [EditoresID] [int] NULL REFERENCES [dbo].[Usuarios] ([Usuario_ID]), \n");
		codigoCompChaves.append("  [LeitoresID] [int] NULL REFERENCES [dbo].[Usuarios] ([Usuario_ID]), \n");
		codigoCompChaves.append("  [UltUsuID] [int] NULL REFERENCES [dbo].[Usuarios] ([Usuario_ID]), \n");
		codigoCompChaves.append("  [UltAtual] [datetime] NULL \n");
		codigoCompChaves.append(") ON [PRIMARY] \n");
    	codigoCompCh = new StringBuffer();
    	codigoCompCh.append("CREATE TABLE [dbo].[Ch"+nomeTabela+"]( \n");
    	// Ch<table> is a link table; its composite primary key on the link column and ChaveID lets
    	// each base row carry each key at most once.
    	codigoCompCh.append("  ["+chCampoLigacao+"] [int] NOT NULL REFERENCES [dbo].["+ nomeTabela +"] (["+ cfopsCampo +"]), \n");
    	codigoCompCh.append("  [ChaveID] [int] NOT NULL REFERENCES [dbo].[Chaves"+nomeTabela+"] ([Chave_ID]), \n");
    	codigoCompCh.append("  PRIMARY KEY CLUSTERED ([" + chCampoLigacao + "] ASC, [ChaveID] ASC), \n");
    	codigoCompCh.append("  UNIQUE NONCLUSTERED ([" + chCampoLigacao + "] ASC, [ChaveID] ASC) \n");
    	codigoCompCh.append(") \n");
    }

    public StringBuffer getCodigoChaves() {
		return codigoCompChaves;
	}

    public StringBuffer getCodigoCh() {
		return codigoCompCh;
	}

    public boolean salva() {
		// Chaves<table> is created first because the Ch<table> DDL references its Chave_ID column;
		// the first failure stops the method, and with no generated code both steps are skipped
		// and the result is true.
		if (codigoCompChaves != null && !salva(codigoCompChaves, "Chaves"+nomeTabela)) return false;
		if (codigoCompCh != null && !salva(codigoCompCh, "Ch"+nomeTabela)) return false;
		return true;
	}

    // Cria a tabela do conjunto, se ainda não existir, com as permissões da tabela base
    private boolean salva(StringBuffer codigoCompConjunto, String nomeConjunto) {
		long initTime = System.currentTimeMillis();
		String mensagem = "[0] - Iniciando salvamento do código compilado da tabela \""+ nomeConjunto +"\"! \n";
		sendMensagem(mensagem);
		// An existing table is left untouched and counts as success, so calling salva again after
		// a success neither recreates nor alters it.
		boolean existe= sysConexao.objetoExiste(nomeConjunto);
        if (!existe){
        	// Line endings are converted to CRLF before the text is executed.
        	String query = UtilString.converteTipoFimLinha(codigoCompConjunto, "\r\n").toString(); 
            if (!sysConexao.executaSQL(query)) {
                mensagem = codigoCompConjunto.toString() + " \r\n ";
                mensagem += "Não foi possível criar \"" + nomeConjunto + "\" \n";
                sendMensagem(mensagem);
                return false;
            }
            // The base table's permissions become a grant script in which every occurrence of the
            // base name is replaced by the new table's name, e.g. Clientes becomes ChavesClientes;
            // an empty script skips this step.
            SortedSet<Permissao> permissoes= (SortedSet<Permissao>) Permissao.getPermissoes(sysConexao, nomeTabela, null);
            String queryPermissoes= Permissao.getComandoAdicionaPermissoes(permissoes);
            queryPermissoes= queryPermissoes.replace(nomeTabela, nomeConjunto);
            // The table has already been created at this point. If the grants fail it is dropped,
            // so a later call creates it again and repeats the permission step.
            if (!queryPermissoes.isEmpty() && !sysConexao.executaSQL(queryPermissoes)) {
                sysConexao.executaSQL("DROP TABLE [dbo].[" + nomeConjunto + "]");
                mensagem= "Não foi possível definir permissões para \"" + nomeConjunto + "\" \n";
                sendMensagem(mensagem);
                return false;
            }
            long totalTime = System.currentTimeMillis() - initTime;
            mensagem= "["+totalTime+"] - Terminando Salvamento do código compilado da tabela \""+nomeConjunto+"\"! \n";
        }else {
            long totalTime = System.currentTimeMillis() - initTime;
			mensagem= "["+totalTime+"] - Já existe a tabela do conjunto \""+ nomeConjunto +"\"! \n";
        }
        sendMensagem(mensagem);
        return true;
	}
}
