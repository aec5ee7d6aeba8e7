/*
 * Generates the SQL text of a CREATE VIEW for one CFOPsTabelas record and installs it in the
 * database, sending progress and errors to a log listener or to standard output. Setting the table
 * id loads the record's name, CFOP id and filter, then has the shared CompCodigo load field and
 * table metadata. compila builds two buffers: the main view, and a Clc variant that is kept only
 * for process tables. salva creates the chosen buffer under the temporary name Lista00000, then
 * swaps it in place of the current view. Call compila before salva, because salva reads the
 * buffers compila fills.
 */
package com.quadelor.comp;

import com.quadelor.DbDataType;
import com.quadelor.Debug;
import com.quadelor.LogEvent;
import com.quadelor.LogEventListener;
import com.quadelor.Nulls;
import com.quadelor.Permissao;
import com.quadelor.UtilString;
import com.quadelor.parsers.mssql.Parser;
import com.quadelor.parsers.mssql.ParserConstants;
import com.quadelor.parsers.mssql.Token;
import com.quadelor.parsers.mssql.TokenManager;
import com.quadelor.sys.SysConexao;
import com.quadelor.sys.SysExecucao;
import com.quadelor.sys.campo.IfDataType;

import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CompView implements ISource
{
	// Variaveis de inst‚ncia -----------------------------------------------------------------------------------------------------
	private int tabelaId = 0;
	/**
	 * Compiler metadata for the table; stays null if the id has no CFOPsTabelas record, and later
	 * calls that use it would then fail.
	 */
	private SysTabelaCompilador sysTabela;
	/**
	 * Nullable CTCFOPID value; getCfopId maps null to 0, and 0 selects loading fields by table id.
	 */
	private Integer cfopId;
	private String nomeTabela;
	/**
	 * Raw CTFiltro text, expanded by getFiltroExpandido into the WHERE clause of the main view.
	 */
	private String filtro;
	/**
	 * Loaded from CTSelect, but compilaAux reads the equivalent value from sysTabela, not this
	 * field.
	 */
	private String selectAlternativo;
	private String fromAdicional;

	private CompCodigo compCodigo;
	private Parser parser;

	/**
	 * Main view SQL, rebuilt from scratch on each compilaAux call.
	 */
	private StringBuffer codigoCompView;
	/**
	 * Clc variant, with the same select list but a different FROM and no WHERE; set to null when
	 * the table is not a process table.
	 */
	private StringBuffer codigoCompViewClc;
	
	/**
	 * When true, salva creates Lista00000 but skips dropping and renaming, so the live view is
	 * left untouched.
	 */
	boolean debug = false;
	
	
	// Variaveis -------------------------------------------------------------------------------------------------------------------
	private LogEventListener logEventListener = null;
	
	
	// Construtores --------------------------------------------------------------------------------------------------------------------
	@Deprecated
	public CompView(int tabelaId)
	{
		// Passes a null connection into CompCodigo, so database access depends on how CompCodigo
		// handles null.
		this(null, tabelaId, null, false);
	}
	
	public CompView(SysConexao sysConexao, int tabelaId, LogEventListener logEventListener)
	{
		this(sysConexao, tabelaId, logEventListener, false);
	}
	
	public CompView(SysConexao sysConexao, int tabelaId, LogEventListener logEventListener, boolean debug)
	{
		this.logEventListener = logEventListener;
		this.debug = debug;
		this.compCodigo = new CompCodigo(sysConexao, logEventListener);
		setTabelaId(tabelaId);
	}
	
	public void setTabelaId(int tabelaId)
	{
		// The record must be loaded first, because the name and CFOP id read below come from it.
		this.tabelaId = tabelaId;
		carregaInfoTabela();
		// Missing record: nomeTabela stays null and no field metadata is loaded.
		if (this.nomeTabela == null) return;

		String mensagem;
		String compostoNomeTabela = " " + this.nomeTabela;
		// Example: table "Pedidos" with CFOP 5 gives the banner title " Pedidos(5) "; with CFOP 0
		// it is just " Pedidos".
		int cfopId = getCfopId();
		if (cfopId != 0)
			compostoNomeTabela += "(" + cfopId + ") ";
		
		mensagem = "\n **************************************** \n" +
			       " *** " + compostoNomeTabela + " \n " +  
			       "**************************************** \n";
		sendMensagem(mensagem);
        
		// Field metadata comes by table id only for ordinary tables; tables with a CFOP, and the
		// "Processos" table, load by CFOP id instead (0 for Processos without one).
		if ((cfopId == 0) && (!nomeTabela.equalsIgnoreCase("Processos")) )
		{
			compCodigo.carregaInfoCamposTabelaId(tabelaId);
		}else
		{
			compCodigo.carregaInfoCamposCfopId(cfopId);
		}
		// Read after the field load so that the compiler table object reflects what was just
		// loaded.
		this.sysTabela = compCodigo.getSysTabelaCompilador(tabelaId);
	}
	
	public SysConexao getSysConexao()
	{
		return compCodigo.getSysConexao();
	}
	
	@Override
	public int getCfopId()
	{
		if (this.cfopId == null) return 0;
		return this.cfopId;
	}
	
	// Metodos chamados diretamente --------------------------------------------------------------------------------------------------------------------
	public boolean compila()
	{
		// Carrega informações ----------------------------------------------------------------------------------------------------------------------
		long initTime = System.currentTimeMillis();
		String mensagem = "[0] - " + "Iniciando compilação da view! \n";
        sendMensagem(mensagem);
		// The return value reports whether any SQL was produced, not whether compilation
		// succeeded; a thrown error leaves it false.
		boolean hasAlteracoes = false;
		boolean success = false;
		try
		{
			// Both steps throw CompException for compile errors; it and any other Throwable are
			// caught below and only reported.
			hasPreCondicoes();
			compilaAux();
			
			// compilaAux always starts the main buffer with CREATE VIEW, so a normal run always
			// logs it and returns true.
			if ((codigoCompView!=null) && (codigoCompView.length() > 0))
			{
				// Each non-empty buffer is saved through the execution log, prefixed with the
				// composite table name.
				String prefixo = "CompView_" + sysTabela.getNomeComposto();
				SysExecucao.getExecucao().saveLog(prefixo, "sql", codigoCompView);
				hasAlteracoes = true;
			}
			if ((codigoCompViewClc!=null) && (codigoCompViewClc.length() > 0))
			{
				String prefixo = "CompViewClc_" + sysTabela.getNomeComposto();
				SysExecucao.getExecucao().saveLog(prefixo, "sql", codigoCompViewClc);
				hasAlteracoes = true;
			}
			success = true;
		}
		catch (CompException compTabelaException)
		{
			sendMensagem(compTabelaException.toString());
		}
		catch (Throwable exception)
		{
			mensagem = "********************************* \n";
			mensagem += exception.toString() + " \n";
			mensagem += "********************************* \n";
			sendMensagem(mensagem);
		}
		finally
		{
			// Runs even on failure, so the elapsed time and an end or failure message are always
			// sent.
			long totalTime = System.currentTimeMillis() - initTime;
			if (success)
				mensagem = "[" + totalTime + "] - " + "Terminando compilação da view! \n";
			else
				mensagem = "[" + totalTime + "] - " + "Fracassou compilação da view! \n";
			sendMensagem(mensagem);
		}
		return hasAlteracoes;
	}
	
	public StringBuffer getCodigoView()
	{
		return codigoCompView;
	}

	public StringBuffer getCodigoViewClc()
	{
		return codigoCompViewClc;
	}
	 
	/**
	 * Salva o view baixo do nome Lista00000 e depois vai renomea a versao existente em Lista com outro nome
	 * @param isClc - define se é Clc
	 * @return SUCESSO/FALHA
	 */
	public boolean salva(boolean isClc)
	{
		// Asking for Clc when the Clc buffer is null (not a process table, or not compiled)
		// returns false without touching the database.
		if ((isClc) && (codigoCompViewClc != null)) 
			return salva(codigoCompViewClc, true);
		
		if (!isClc)
			return salva(codigoCompView, false);
		
		return false;
	}

	/**
	 * Salva o view baixo do nome Lista00000 e depois vai renomea a versao existente em Lista com outro nome
	 * @param codigoCompView
	 * @param isClc - define se é Clc
	 * @return SUCESSO/FALHA
	 */
	private boolean salva(StringBuffer codigoCompView, boolean isClc)
	{
		long initTime = System.currentTimeMillis();
		String mensagem = "[0] - " + "Iniciando salvamento do código compilado! \n";
        sendMensagem(mensagem);
		String query;
		// Clears any Lista00000 left behind by an earlier run so the CREATE VIEW below cannot
		// collide with it.
		query = "IF EXISTS(SELECT * FROM sysobjects WHERE type='V' AND name='Lista00000') \n"
		        + "  EXEC('DROP VIEW Lista00000')";
		if(!getSysConexao().executaSQL(query))
		{
			mensagem = "Não foi possível apagar a View Lista00000 \n";
			sendMensagem(mensagem);
			return false;
		}
		
		// The generated code uses "\n"; it is converted to CRLF line endings before being sent.
		query = UtilString.converteTipoFimLinha(codigoCompView, "\r\n").toString();
		if (!getSysConexao().executaSQL(query))
		{
			mensagem = codigoCompView.toString() + " \r\n "
			           + "Não foi possível criar Lista00000 \n";
			sendMensagem(mensagem);
			return false;
		}

		// Permissions are read from the current view before it is renamed, so they can be
		// reapplied to the new view, which will carry the same name.
		String nomeView = getNomeView(isClc);
		SortedSet<Permissao> permissoes = (SortedSet<Permissao>) Permissao.getPermissoes(getSysConexao(), nomeView, null);
		String queryPermissoes = Permissao.getComandoAdicionaPermissoes(permissoes);
		
		// Only one backup is kept: the previous "Old" view is dropped before the current one is
		// renamed into its place.
		query = "IF EXISTS(SELECT * FROM sysobjects WHERE type='V' AND name='" + nomeView + "Old') \n"
		        + "  EXEC('DROP VIEW " + nomeView + "Old')";
		if (!debug && !getSysConexao().executaSQL(query))
		{
			mensagem = "Não foi possível excluir " + "\"" + nomeView + "Old" + "\" \n";
			sendMensagem(mensagem);
			return false;
		}
		
		// Each step that fails returns false at once without undoing earlier steps, which can
		// leave the current view renamed to "Old" and Lista00000 not yet renamed.
		if (!debug && !getSysConexao().renomeiaObjeto(nomeView, nomeView + "Old"))
		{
			mensagem = "Não foi possível renomear " + "\"" + nomeView + "\" \n";
			sendMensagem(mensagem);
			return false;
		}
		
		if (!debug && !getSysConexao().renomeiaObjeto("Lista00000", nomeView))
		{
			mensagem = "Não foi possível renomear " + "\"Lista00000\" \n";
			sendMensagem(mensagem);
			return false;
		}
		
		// Runs even in debug mode, when nomeView may still name the old view.
		if (!getSysConexao().executaSQL(queryPermissoes))
		{
      mensagem = "Não foi possível definir permissões para " + "\"Lista00000\" \n";
			sendMensagem(mensagem);
			return false;
		}
		
		long totalTime = System.currentTimeMillis() - initTime;
		mensagem = "[" + totalTime + "] - " + "Terminando Salvamento do código compilado! \n";
    sendMensagem(mensagem);
		return true;
	}

	// Métodos de diagnóstico --------------------------------------------------------------------------------------------------------------------------
	private void hasPreCondicoes()
			throws CompException
	{
	}

	
	// Métodos privados --------------------------------------------------------------------------------------------------------------------------
	private void carregaInfoTabela()
	{
		// Single-row lookup by primary key; the five columns fill nomeTabela, cfopId, filtro,
		// selectAlternativo and fromAdicional.
		String query = "SELECT CFOPsTabela, CTCFOPID, CTFiltro, CTSelect, CTFromAdicional \n"
		               + "  FROM CFOPsTabelas \n  WHERE CFOPsTabela_ID=? ";
		
		Map<String, Object> registro = getSysConexao().readRegistroUnicoToMap(query, new Object[] { tabelaId });
    // On a missing record the fields keep whatever values they had before this call.
    if (registro == null)
    {
      Debug.debug(new Throwable(), "A tabela " + tabelaId + " não existe em CFOPsTabela!");
      return;
    }

    nomeTabela = (String) registro.get("CFOPsTabela");
    cfopId = (Integer) registro.get("CTCFOPID");
    filtro = (String) registro.get("CTFiltro");
    selectAlternativo = (String) registro.get("CTSelect");
    fromAdicional = (String) registro.get("CTFromAdicional");
	}

	/**
	 * @param isClc - define se é Clc
	 * @return Retorna Nome da View
	 */
   public String getNomeView(boolean isClc)
   {
	  // Example: table name "Pedido" with extension "X" gives "PedidoListaX", or "PedidoListaXClc"
	  // for the Clc variant.
	  String nomeView = sysTabela.getSysTabelaNome() + "Lista" + sysTabela.getExtensao();
	  if(isClc)
		 nomeView = nomeView + "Clc";
	  return nomeView;
   }

   private void compilaAux()
	throws CompException
	{
		codigoCompView = new StringBuffer();
		codigoCompView.append("CREATE VIEW dbo.Lista00000 AS \n");
		codigoCompView.append("SELECT \n");
		// Both buffers share the same CREATE VIEW and SELECT header; after this they are appended
		// in step.
		codigoCompViewClc = new StringBuffer(codigoCompView);

		// Monta a lista de campos visíveis da tabela
		String selectAlternativo = sysTabela.selectAlternativo;
		// Without an alternative select, the column list is built from the table's fields in
		// TreeSet order; otherwise the stored select text is used verbatim, indented.
		if ((selectAlternativo == null) || (selectAlternativo.isEmpty()))
		{
			int i = 0;
			TreeSet<SysCampoCompilador> sysCampos = new TreeSet<SysCampoCompilador>(compCodigo.getSysCampoCompiladors(sysTabela));
			for (SysCampoCompilador sysCampo : sysCampos)
			{
				// Image columns, execution-only fields and fields whose show flag is null or false
				// are never listed.
				if (sysCampo.getTipoDB().equalsIgnoreCase("image") || sysCampo.isExecucao())
					continue;
				
				if ((sysCampo.show == null) || (!sysCampo.show))
					continue;

				String codigoCompLinhaView;
				String codigoCompLinhaViewClc;
				// i counts emitted columns, so a comma goes before every column except the first.
				if (i > 0)
				{
					codigoCompView.append(", \n");
					codigoCompViewClc.append(", \n");
				}
				codigoCompLinhaView = getComandosLinhaView(sysCampo, false);
				codigoCompLinhaViewClc = getComandosLinhaView(sysCampo, true);
				// Only the main line is checked; the Clc line is appended whenever the main line
				// is non-empty.
				if ((codigoCompLinhaView != null) && (codigoCompLinhaView.length() != 0))
				{
					codigoCompView.append("    " + codigoCompLinhaView);
					codigoCompViewClc.append("    " + codigoCompLinhaViewClc);
					++i;
				}
			}
		}
		else
		{
			codigoCompView.append(UtilString.indentString(selectAlternativo, 4));
			codigoCompViewClc.append(UtilString.indentString(selectAlternativo, 4));
		}
		
		String comandosFrom = "";
		String comandosFromClc = "";
		// Process root: the main view reads Processos as T, inner-joined to the composite table as
		// TX when that object exists; the Clc view reads the Clc composite table as TC.
		if (sysTabela.isRaizProcesso())
		{
			// Se existe a tabela composta
			if(getSysConexao().objetoExiste(sysTabela.getNomeComposto()))
			{
				comandosFrom = "  FROM Processos T WITH(NOLOCK) " + "INNER JOIN " + sysTabela.getNomeComposto() +
							   " TX " + "WITH(NOLOCK) " + "ON T.Processo_ID=TX.ProcessoID";
			}
			else
			{
				comandosFrom = "  FROM Processos T WITH(NOLOCK)";
			}

			codigoCompViewClc = new StringBuffer(codigoCompViewClc);
			comandosFromClc = "  FROM " + sysTabela.getNomeCompostoClc() + " TC WITH(NOLOCK) ";
		}
		else
		{
			// Attached tables select from the composite table TX only if it exists; otherwise
			// comandosFrom stays empty and the main view gets no FROM clause.
			if (sysTabela.isAnexaProcesso())
			{
				// Se existe a tabela composta
				if(getSysConexao().objetoExiste(sysTabela.getNomeComposto()))
				{
					comandosFrom = "  FROM " + sysTabela.getNomeComposto() + " TX" + " WITH(NOLOCK)";
				}
				codigoCompViewClc = new StringBuffer(codigoCompViewClc);
				comandosFromClc = "  FROM " + sysTabela.getNomeCompostoClc() + " TC WITH(NOLOCK) ";
			}
			else
			    comandosFrom =  "  FROM " + sysTabela.getSysTabelaNome() + " T" + " WITH(NOLOCK)";
		}

		String fromAdicional = sysTabela.fromAdicional;
        // The extra FROM text (joins and the like) follows the FROM line of each view, but only
        // when that view has a FROM.
        if (!comandosFrom.isEmpty())
        {
        	codigoCompView.append(" \n");
			codigoCompView.append(comandosFrom);
            if ((fromAdicional != null) && (!fromAdicional.isEmpty()))
            {	
            	codigoCompView.append(" \n");
				codigoCompView.append(UtilString.indentString(fromAdicional, 4));
			}
        }
        if (!comandosFromClc.isEmpty())
        {
        	codigoCompViewClc.append(" \n");
			codigoCompViewClc.append(comandosFromClc);
            if ((fromAdicional != null) && (!fromAdicional.isEmpty()))
            {	
            	codigoCompViewClc.append(" \n");
				codigoCompViewClc.append(UtilString.indentString(fromAdicional, 4));
			}
        }

		
        // Adiciona Where Filtro 
     	StringBuffer filtroExpandido;
		try
		{
			// Compiler errors from the filter expansion are rethrown as CompException so compila
			// reports them.
			filtroExpandido = getFiltroExpandido(filtro);
		}
		catch (CompCodigoException compCodigoException)
		{
			String mensagem = compCodigoException.mensagem;
			throw new CompException(mensagem);
		}

		// A filter that expands to blanks only adds no WHERE; the filter is added to the main view
		// only.
		if ((filtroExpandido != null) && (filtroExpandido.toString().trim().length() > 0)) 
		{
			codigoCompView.append(" \n");
			codigoCompView.append("    WHERE ");
			codigoCompView.append(filtroExpandido);
		}
		// Only process tables keep a Clc view; for others it is dropped after being built.
		if (!sysTabela.isTabelaProcesso())
			codigoCompViewClc = null;
	}
	
	private String getComandosLinhaView(SysCampoCompilador sysCampo, boolean isClc)
			throws CompException
	{
		String comandos = "";
		String alias = sysCampo.getAlias();
		IfDataType tipoI = sysCampo.getIfDataType();
		String tipo = sysCampo.getTipoDB();

		if ((alias == null) || (alias.isEmpty()))
			alias = sysCampo.getNome();

		// Evitar problema com alias com ']'
		alias = "[" + alias.replace("]", "]]") + "]";

		// Table alias for lookups: T for global fields, TX for the others, TC whenever the Clc
		// variant is built.
		String prefixo = "T";
        if(sysCampo.isGlobal == false)
			prefixo = "TX";
		if(isClc)
			prefixo = "TC";

		
		String consultaResultado = Nulls.isNull(sysCampo.consultaResultado, sysCampo.getConsultaCampo());
		String consultaFrom = sysCampo.getConsultaFrom();
		// Correlates the lookup with the outer row, e.g. "ClienteID=TX.Cliente" for a key column
		// ClienteID and field Cliente.
		String consultaWhere  = sysCampo.getConsultaPriKey() + "=" + prefixo +  "." + sysCampo.getNome();

    // Branch order matters: the primary key first, then the two type-code columns, lookups, float
    // conversion, SQL_VARIANT, and finally the plain column.
    if (sysCampo.isPriKey())
    {
			comandos = sysTabela.getNomePriKey();
			// For the primary key the alias is replaced by the table's singular name and is not
			// bracket-quoted; it also labels the CFOP subquery on process roots.
			alias = sysTabela.getNomeSingular();
			if (this.sysTabela.isRaizProcesso())
			{
				comandos += ", (SELECT CFOP FROM CFOPs C WITH(NOLOCK) INNER JOIN CFOPsFases CF WITH(NOLOCK)"
					    + " ON C.CFOP_ID=CF.CFACFOPID WHERE CF.CFOPsFase_ID=ProcCFOPsFaseID) " + alias;
			}
			String autoRelacionamento = sysTabela.autoRelacionamento;
			if ((autoRelacionamento != null) && (!autoRelacionamento.isEmpty()))
			{	
				// The self-relationship expression is emitted under the fixed alias [<<PAIID>>].
				comandos += ", " + autoRelacionamento + " [<<PAIID>>]";
			}
		}
        else if (tipoI == IfDataType.Interface_do_Campo)
		{
			comandos = getComandosCampoIfDataType(sysCampo) + " " + alias;
		}
        else if (tipoI == IfDataType.Forma_de_Armazenamento_no_DB)
		{
			comandos = getComandosCampoDbDataType(sysCampo) + " " + alias;
		}
		else if ((consultaResultado != null) && (!consultaResultado.isEmpty()) )
		{  
			// TOP 1 keeps the lookup a scalar subquery even when several rows match.
			comandos = "(SELECT TOP 1 " + consultaResultado + " FROM " + consultaFrom
					+ " WHERE " + consultaWhere + ") " + alias;
		}
		else
		if ( (tipoI == IfDataType.Numérico_Flutuante) && (!tipo.equalsIgnoreCase("FLOAT")) )
		{
			// Numeric float fields stored in another DB type are converted to FLOAT in the view.
			comandos = "CONVERT(FLOAT, " + sysCampo.getNome() + ") " + alias;
		}else
		if (tipo.equalsIgnoreCase("SQL_VARIANT"))
		{
			comandos = "CONVERT(VARCHAR(50), " + sysCampo.getNome() + ") " + alias;
		}else
		{
			comandos = sysCampo.getNome() + " " + alias;
		}
		return comandos;
	}
	
	private String getComandosCampoIfDataType(SysCampoCompilador sysCampo)
	{
		String comandos = "";

		// Builds a CASE mapping null or 0 to an empty string and each enum id to its display name;
		// unknown codes fall to the ELSE text.
		comandos = "CASE ISNULL(" + sysCampo.getNome() + ", 0)";
		comandos += " WHEN 0 THEN ''";
		for (IfDataType ifDataType : IfDataType.values())
		{
			comandos += " WHEN " + ifDataType.id() + " THEN '" + ifDataType.getName() + "'";
		}
		comandos += " ELSE '<TIPO NÃO RECONHECIDO>' END";
		return comandos;
	}
	
	private String getComandosCampoDbDataType(SysCampoCompilador sysCampo)
	{
		String comandos = "";

		// Same CASE shape as the IfDataType version, driven by the DbDataType values.
		comandos = "CASE ISNULL(" + sysCampo.getNome() + ", 0)";
		comandos += " WHEN 0 THEN ''";
		for (DbDataType dbDataType : DbDataType.values())
		{
			comandos += " WHEN " + dbDataType.id() + " THEN '" + dbDataType.getName() + "'";
		}
		comandos += " ELSE '<TIPO NÃO RECONHECIDO>' END";
		return comandos;
	}

	private String getComandosFrom()
			throws CompException
	{
		return "  FROM ";
	}
		 

	/**
	 * Expande o filtro substituindo cada token pelo valor gerado pelo compilador
	 * 
	 * @param filtro
	 * @return Retorna o filtro expandido, ou null se o filtro estiver vazio
	 */
	private StringBuffer getFiltroExpandido(String filtro)
			throws CompCodigoException
			{
			    // Null or empty filter yields null, which compilaAux treats as no WHERE clause.
			    if ((filtro == null) || filtro.isEmpty())
				return null;
			    // Resets the declaration state of the shared CompCodigo before this filter is
			    // tokenized.
			    compCodigo.clearDeclaracaos();
			    // converte funções ultrapassadas
			    TokenManager tokenManager = compCodigo.getTokenManager(null, converteTagsAntigas(filtro).toCharArray()); 
			    StringBuffer filtroExpandido = new StringBuffer();
			   
			    boolean oldValorEndsWithSpace = false;
			    boolean oldValorEndsWithNewLine = false;
				String valor = "";
				Token token = null;
				int lastLine = 0;
				while (true)
				{
					token = tokenManager.getNextToken();
					// verifica typo de EOF
					if ((token == null) || (token.kind == ParserConstants.EOF))
						break;

					// The replacement text for the current token comes from the compiler; null
					// means the token contributes nothing.
					valor = compCodigo.valorSubstituto(this, tokenManager, null);
					if(valor == null)
						continue;
					
					// Spacing between values is kept by remembering whether the previous value
					// ended with a space or newline, since each value is appended trimmed.
					if ((oldValorEndsWithSpace) && (valor != null) && (valor.startsWith(" ")))
					{
						filtroExpandido.append(" ");
					}
					if ((oldValorEndsWithNewLine) || ((valor != null) && (valor.startsWith("\n"))))
					{
						filtroExpandido.append("\n");
					}
					// A token on a later source line starts a new output line indented by
					// beginColumn-1; lastLine > 0 keeps the first token from starting with a
					// newline.
					if (((token.beginLine != lastLine)) && (lastLine > 0))
					{
						filtroExpandido.append("\n");
						filtroExpandido.append(UtilString.indentString(valor.trim(), token.beginColumn-1));
					}
					else
					{
						filtroExpandido.append(valor.trim());
					}
	
					oldValorEndsWithSpace = ((valor != null) && (valor.endsWith(" ")));
					oldValorEndsWithNewLine = ((valor != null) && (valor.endsWith("\n")));
					lastLine = token.beginLine;
				}
		
				return filtroExpandido;
	    }

	/**
	 * Converte função obceleta do banco GetUser() para dbo.GetCurrentUserID()
	 * 
	 * @param filtroOriginal
	 * @return filtro convertido
	 */
	private String converteTagsAntigas(String filtroOriginal)
	{
		String convertida = new String(filtroOriginal);
		Pattern pattern = null;
		Matcher matcher = null;
		
		// GetUser
		pattern = Pattern.compile("GetUser()", (Pattern.LITERAL + Pattern.CASE_INSENSITIVE));
		matcher = pattern.matcher(convertida);
		if(matcher.find())
			Debug.debug(new Throwable(), "Função obsoleta \"GetUser()\" usada no filtro");
		
		// replaceAll rescans from the start, so the find above only decides the warning;
		// quoteReplacement stops special characters in the replacement from being read as group
		// references.
		convertida = matcher.replaceAll(Matcher.quoteReplacement("dbo.GetCurrentUserID()"));

		return convertida;
	}
	
	// Metodos de mensagem ------------------------------------------------------------------------------------------------------------------------------
	private void sendMensagem(String mensagem)
	{
		// Without a listener, messages go to standard output; otherwise each becomes a LogEvent
		// with this instance as source.
		if (logEventListener == null)
		{
			System.out.println(mensagem);
		}
		else
		{
			LogEvent logEvent = new LogEvent(this, mensagem);
			logEventListener.messageSent(logEvent);
		}
	}
	
	// Metodos de teste ------------------------------------------------------------------------------------------------------------------------------
	private static void testeCompView()
	{
		CompView compView = new CompView(null, 75, null);
		compView.compila();
		StringBuffer codigoView = compView.getCodigoView();
		StringBuffer codigoViewClc = compView.getCodigoViewClc();;
		
		System.out.println(codigoView);
		if (codigoViewClc != null)
		{
			System.out.println(codigoViewClc);
		}
	}
}
