/*
 * Turns a CFOP's "before" and "after" script text into SQL Server stored procedure source and
 * installs it in the database. setCfopId builds one default Exec from the CFOPs row, filled only
 * when the connection reports support for it, and one Exec per phase-condition row. compila
 * expands each non-empty script through CompCodigo's token manager and wraps it in a CREATE PROC
 * header plus a DECLARE block. salva creates each procedure under a fixed temporary name and,
 * outside debug mode, moves the live one to an "Old" name and renames the new one into place. All
 * Execs share one CompCodigo, whose declaration set is cleared and rebuilt for every script.
 */
package com.quadelor.jbusiness.database.mssql.comp;

import com.quadelor.jbusiness.database.Common;
import com.quadelor.jbusiness.database.CompCodigo;
import com.quadelor.jbusiness.database.CompCodigoException;
import com.quadelor.jbusiness.database.Declaracao;
import com.quadelor.jbusiness.database.ISource;
import com.quadelor.jbusiness.database.Sql;
import com.quadelor.jbusiness.database.SysTabelaCompilador;
import com.quadelor.jbusiness.database.TokenManager;
import com.quadelor.jbusiness.database.mssql.comp.parser.Token;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.sys.SysRuntime;
import com.quadelor.jbusiness.uteis.Debug;
import com.quadelor.jbusiness.uteis.LogEvent;
import com.quadelor.jbusiness.uteis.LogEventListener;
import com.quadelor.jbusiness.uteis.UtilString;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/********************************************************************************
 * CompGetSetExec
 ********************************************************************************/
public class CompGetSetExec {

	/**
	 * When true, compile steps print banners and code to stdout, and saving stops once the
	 * temporary-named procedure exists, so live procedures are never replaced.
	 */
	public boolean debug = false;
	/**
	 * Drives the table extension, the generic-table list used in tag conversion, and every
	 * generated procedure name.
	 */
	private int cfopId = 0;
	/**
	 * When true, every generated CREATE PROC gets WITH ENCRYPTION instead of a plain AS.
	 */
	private boolean encrypt = false; // codigo criptografado
	/**
	 * Supplies the connection, token manager, declaration set and phase names to every Exec; its
	 * declarations are reset per script, so only one script can be expanded at a time.
	 */
	private CompCodigo compCodigo;

	/**
	 * The CFOP-wide Exec: both phase ids are null, which selects the four-parameter header and the
	 * unsuffixed procedure name.
	 */
	private Exec exec;
	/**
	 * One Exec per row of CFOPsFasesCondicaos for this CFOP, rebuilt on each setCfopId.
	 */
	private final ArrayList<Exec> execs = new ArrayList<>();
	/**
	 * Null makes sendMensagem fall back to stdout.
	 */
	private LogEventListener logEventListener=null;

	/****************************************************************************
	 * CompGetSetExec(SysConexao sysConexao, int cfopId, LogEventListener logEventListener)
	 ****************************************************************************/
	public CompGetSetExec(SysConexao sysConexao, int cfopId, LogEventListener logEventListener) {
		this.logEventListener = logEventListener;
		// Must be built before setCfopId, which reaches the connection through compCodigo.
		this.compCodigo = new CompCodigo(sysConexao, logEventListener);
		this.setCfopId(cfopId);
	}

	/****************************************************************************
	 * setCfopId(int cfopId)
	 ****************************************************************************/
	public void setCfopId(int cfopId) {
		// Start and end messages carry elapsed milliseconds, "[0]" at the start.
		long initTime = System.currentTimeMillis();
		String mensagem = "[0] - Iniciando carga das rotinas de execução! \n";
		this.sendMensagem(mensagem);

		this.cfopId = cfopId;
		// Field information for this CFOP is loaded into compCodigo before any script is expanded.
		this.compCodigo.carregaInfoCamposCfopId(cfopId);
		// Fresh state on every call, so a second call never keeps Execs or scripts from the
		// previous CFOP.
		this.exec = new Exec();
		this.execs.clear();

		// Without this support the default Exec keeps null scripts, and compila and salva skip it.
		if (this.getSysConexao().existeGetSetAntesDepois()) {
			this.exec.faseId = null;
			this.exec.faseNextId = null;
			// Reads single columns from the CFOPs row; the id is concatenated into the condition
			// text.
			this.exec.execAntes = Sql.readString(this.getSysConexao(), "CFPGetSetAntes", "CFOPs", "CFOP_ID=" + cfopId);
			this.exec.execDepois = Sql.readString(this.getSysConexao(), "CFPGetSetDepois", "CFOPs", "CFOP_ID=" + cfopId);
		}

		// captura os sql
		String query = "SELECT CFCCFOPsFaseID, CFCNextCFOPsFaseID, CFCExecAntes, CFCExecDepois FROM CFOPsFasesCondicaos \n"
				+ "  WHERE CFCCFOPsFaseID IN (SELECT CFOPsFase_ID FROM CFOPsFases WHERE CFACFOPID=?)";
		// One row per condition of any phase that belongs to this CFOP, with the id bound as a
		// parameter.
		ArrayList<Map<String, Object>> registros = Sql.readRegistrosToArrayListOfMap(this.getSysConexao(), query, new Object[] { cfopId }); //$NON-NLS-1$

		// montas execões especificas de cada condicao
		for (Map<String, Object> registro : registros) {
			// This local shadows the field; each row gets its own Exec.
			Exec exec = new Exec();
			// If either phase id comes back null, getNomeExecAntes/getNomeExecDepois fall back to
			// the same unsuffixed name the default Exec uses.
			exec.faseId = (Integer) registro.get("CFCCFOPsFaseID"); //$NON-NLS-1$
			exec.faseNextId = (Integer) registro.get("CFCNextCFOPsFaseID"); //$NON-NLS-1$
			exec.execAntes = (String) registro.get("CFCExecAntes"); //$NON-NLS-1$
			exec.execDepois = (String) registro.get("CFCExecDepois"); //$NON-NLS-1$
			this.execs.add(exec);
		}

		// Total load time, reported in the closing message.
		long totalTime = System.currentTimeMillis() - initTime;
		mensagem = "[" + totalTime + "] - Terminando carga das rotinas de execução! \n";
		this.sendMensagem(mensagem);
	}

	/***********************************************************************************
	 * getSysConexao()
	 ***********************************************************************************/
	public SysConexao getSysConexao() {
		// The connection lives in compCodigo; this class keeps no copy.
		return this.compCodigo.getSysConexao();
	}

	/****************************************************************************
	 * setEncrypt(boolean encrypt)
	 **************************************************************************** */
	public void setEncrypt(boolean encrypt) {
		// Read at compile time, so it must be set before compila to take effect.
		this.encrypt = encrypt;
	}

	/***********************************************************************************
	 * compila()
	 ***********************************************************************************/
	public boolean compila() {
		// Start message is "[0]"; the finally block reports the elapsed time whether compilation
		// succeeded or failed.
		long initTime = System.currentTimeMillis();
		String mensagem = "[0] - Iniciando compilação de ExecAntes e ExecDepois usada rotina de carga e descarga de processos! \n";
		this.sendMensagem(mensagem);
		long totalTime;
		// Hold the name of the last procedure logged; it is also passed as the log name to
		// SysRuntime.saveLog.
		String prefixoExecAntes = null;
		String prefixoExecDepois = null;
		boolean success = false;

		try {

			// trata o as Execs
			if ((this.exec.execAntes != null) && !this.exec.execAntes.isEmpty()) {
				// Compiles, then hands the generated source to SysRuntime.saveLog under the
				// procedure's final name with type "sql".
				this.compilaExecAntes(this.exec);
				prefixoExecAntes = this.exec.getNomeExecAntes();
				SysRuntime.saveLog(prefixoExecAntes, "sql", this.exec.execAntesCompilado); //$NON-NLS-1$
			}

			// All ExecAntes scripts are compiled before any ExecDepois; the first exception stops
			// everything after it.
			for (Exec exec : this.execs) {
				this.compilaExecAntes(exec);
				prefixoExecAntes = exec.getNomeExecAntes();
				SysRuntime.saveLog(prefixoExecAntes, "sql", exec.execAntesCompilado); //$NON-NLS-1$
			}
			// The second pass does the same for the "after" scripts, default Exec first.
			if ((this.exec.execDepois != null) && !this.exec.execDepois.isEmpty()) {
				this.compilaExecDepois(this.exec);
				prefixoExecDepois = this.exec.getNomeExecDepois();
				SysRuntime.saveLog(prefixoExecDepois, "sql", this.exec.execDepoisCompilado); //$NON-NLS-1$
			}
			for (Exec exec : this.execs) {
				this.compilaExecDepois(exec);
				prefixoExecDepois = exec.getNomeExecDepois();
				SysRuntime.saveLog(prefixoExecDepois, "sql", exec.execDepoisCompilado); //$NON-NLS-1$
			}

			// Reached only when every script compiled without throwing.
			success = true;
		} catch (CompCodigoException codigoException) {
			// The exception's source is cast to Exec so the message names the CFOP and phases of
			// the failing script.
			Exec exec = (Exec) codigoException.source;
			mensagem = exec + " \n" + codigoException + " \n";
			this.sendMensagem(mensagem);
			success = false;
		} catch (Throwable t) {
			mensagem = "********************************* \n";
			mensagem += t.toString() + " \n";
			mensagem += "********************************* \n";
			this.sendMensagem(mensagem);
			success = false;
		} finally {
			// Runs on both paths, so exactly one closing message is always sent.
			totalTime = System.currentTimeMillis() - initTime;
			if (success) {
				mensagem = "[" + totalTime + "] - Terminando a compilação de ExecAntes e ExecDepois usada rotina de carga e descarga de processos! \n";
			} else {
				mensagem = "[" + totalTime + "] - Fracassou a compilação de ExecAntes e ExecDepois usada rotina de carga e descarga de processos! \n";
			}
			this.sendMensagem(mensagem);
		}
		return success;
	}

	/***********************************************************************************
	 * compilaExecAntes(Exec exec)
	 ***********************************************************************************/
	private void compilaExecAntes(Exec exec) throws CompCodigoException {

		// seta os valores antes de compilar
		String execAntes = exec.execAntes;

		// An empty or null script produces nothing, and execAntesCompilado is left as it was, so
		// salva skips an Exec that was never compiled.
		if ((execAntes == null) || execAntes.isEmpty()) {
			return;
		}

		// Clears declarations first so the DECLARE block built after expansion reflects only this
		// script, not the one compiled before it.
		this.compCodigo.clearDeclaracaos();

		// Debug output only: banner, Exec description and raw script.
		if (this.debug) {
			System.out.println("****************************"); //$NON-NLS-1$
		}
		if (this.debug) {
			System.out.println("***   ExecAntes: " + exec); //$NON-NLS-1$
		}
		if (this.debug) {
			System.out.println("****************************"); //$NON-NLS-1$
		}
		if (this.debug) {
			System.out.println(execAntes);
		}
		if (this.debug) {
			System.out.println("****************************"); //$NON-NLS-1$
		}

		// expande as regras
		StringBuffer codigoExpandido = this.getRegraExpandida(exec, execAntes.toCharArray());

		// Replaces any earlier result, so recompiling never appends to old code.
		exec.execAntesCompilado = new StringBuffer();
		// The default Exec gets the two extra optional phase parameters; condition Execs get only
		// ProcessoID and UsuarioID.
		if ((exec.faseId==null) && (exec.faseNextId==null)) {
			// Always created under the fixed name GetSet00000ExecAntes; salvaExecAntesCompilado
			// later renames it to the real name.
			exec.execAntesCompilado.append("CREATE PROC dbo.GetSet" + "00000" + "ExecAntes(@ProcessoID INT, @UsuarioID INT=NULL, @CFOPsFaseOldID INT=NULL, @CFOPsFaseID INT=NULL) \n"); //$NON-NLS-1$
		} else {
			exec.execAntesCompilado.append("CREATE PROC dbo.GetSet" + "00000" + "ExecAntes(@ProcessoID INT, @UsuarioID INT=NULL) \n"); //$NON-NLS-1$
		}
		if (this.encrypt) {
			exec.execAntesCompilado.append("  WITH ENCRYPTION AS \n"); //$NON-NLS-1$
		} else {
			exec.execAntesCompilado.append("  AS \n"); //$NON-NLS-1$
		}
		// Two fixed variables are declared ahead of the generated declarations in every procedure.
		exec.execAntesCompilado.append("DECLARE @XZW  VARCHAR(500) \n"); //$NON-NLS-1$
		exec.execAntesCompilado.append("DECLARE @Erro INT \n"); //$NON-NLS-1$

		// Generated DECLAREs, a newline, then the expanded body; the newline is added even when
		// there are no declarations.
		exec.execAntesCompilado.append(this.getCodigoDeclaracaos() + "\n"); //$NON-NLS-1$
		exec.execAntesCompilado.append(codigoExpandido);

		// Limpa memoria
		codigoExpandido = null;

		// Prints the full procedure source when debugging.
		if (this.debug) {
			System.out.println(exec.execAntesCompilado);
		}
	}

	/***********************************************************************************
	 * compilaExecDepois(Exec exec)
	 ***********************************************************************************/
	private void compilaExecDepois(Exec exec) throws CompCodigoException {
		// seta os valores antes de compilar
		String execDepois = exec.execDepois;
		
		// Same rule as compilaExecAntes: no script means no compiled buffer and nothing to save.
		if ((execDepois == null) || execDepois.isEmpty()) {
			return;
		}

		// Reset for the same reason as in compilaExecAntes; the ExecDepois script must not inherit
		// the ExecAntes declarations.
		this.compCodigo.clearDeclaracaos();

		// Debug output only.
		if (this.debug) {
			System.out.println("****************************"); //$NON-NLS-1$
		}
		if (this.debug) {
			System.out.println("***   ExecDepois: " + exec); //$NON-NLS-1$
		}
		if (this.debug) {
			System.out.println("****************************"); //$NON-NLS-1$
		}
		if (this.debug) {
			System.out.println(execDepois);
		}
		if (this.debug) {
			System.out.println("****************************"); //$NON-NLS-1$
		}

		// expande as regras
		StringBuffer codigoExpandido = this.getRegraExpandida(exec, execDepois.toCharArray());

		// Built with the same structure as the ExecAntes procedure, under the fixed name
		// GetSet00000ExecDepois.
		exec.execDepoisCompilado = new StringBuffer();
		// Phase parameters only for the default Exec with both ids null.
		if ((exec.faseId==null) && (exec.faseNextId==null)) {
			exec.execDepoisCompilado.append("CREATE PROC dbo.GetSet" + "00000" + "ExecDepois(@ProcessoID INT, @UsuarioID INT=NULL, @CFOPsFaseOldID INT=NULL, @CFOPsFaseID INT=NULL) \n"); //$NON-NLS-1$
		} else {
			exec.execDepoisCompilado.append("CREATE PROC dbo.GetSet" + "00000" + "ExecDepois(@ProcessoID INT, @UsuarioID INT=NULL) \n"); //$NON-NLS-1$
		}

		// Encryption choice is shared with the ExecAntes procedure.
		if (this.encrypt) {
			exec.execDepoisCompilado.append("  WITH ENCRYPTION AS \n"); //$NON-NLS-1$
		} else {
			exec.execDepoisCompilado.append("  AS \n"); //$NON-NLS-1$
		}
		// Same fixed variables as in the ExecAntes procedure.
		exec.execDepoisCompilado.append("DECLARE @XZW  VARCHAR(500) \n"); //$NON-NLS-1$
		exec.execDepoisCompilado.append("DECLARE @Erro INT \n"); //$NON-NLS-1$

		// Declarations, then body.
		exec.execDepoisCompilado.append(this.getCodigoDeclaracaos() + "\n"); //$NON-NLS-1$
		exec.execDepoisCompilado.append(codigoExpandido);

		// Limpa memoria
		codigoExpandido = null;

		// Debug print of the final source.
		if (this.debug) {
			System.out.println(exec.execDepoisCompilado);
		}
	}

	/***********************************************************************************
	 * salva()
	 ***********************************************************************************/
	public boolean salva() {
		// Start and end messages bracket the save of all Execs.
		long initTime = System.currentTimeMillis();
		String mensagem = "[0] - Iniciando salvamento do código compilado! \n";
		this.sendMensagem(mensagem);

		// Keeps going after a failure so every Exec is tried; the result is false if any one of
		// them failed.
		boolean salvo = true;
		// The default Exec is saved before the condition Execs.
		if (!this.salva(this.exec)) {
			salvo = false;
		}
		// Condition Execs in load order.
		for (Exec execI : this.execs) {
			if (!this.salva(execI)) {
				salvo = false;
			}
		}
		// The closing message does not report failure; only the return value does.
		long totalTime = System.currentTimeMillis() - initTime;
		mensagem = "[" + totalTime + "] - Terminando Salvamento do código compilado! \n";
		this.sendMensagem(mensagem);
		return salvo;
	}

	/***********************************************************************************
	 * salva(Exec exec)
	 ***********************************************************************************/
	public boolean salva(Exec exec) {
		// Each half is tried on its own, so a failed ExecAntes does not stop the ExecDepois from
		// being saved.
		boolean salvo = true;
		String mensagem = null;

		try {
			// Throws only when the CREATE PROC fails; drop and rename problems are just logged.
			this.salvaExecAntesCompilado(exec);
		} catch (CompGetSetExecException e1) {
			// Sends the Exec, its source and its compiled code so the failing CREATE can be
			// diagnosed.
			mensagem = "\n\n\n\n ******************************* \r\n " + exec + " \n";
			mensagem += "******************************* \r\n " + exec.execAntes + " \n";
			mensagem += "******************************* \r\n " + exec.execAntesCompilado + " \n";
			this.sendMensagem(mensagem);
			salvo = false;
		}

		try {
			// Attempted whatever happened to the ExecAntes above.
			this.salvaExecDepoisCompilado(exec);
		} catch (CompGetSetExecException e1) {
			// Same diagnostic dump for the "after" script.
			mensagem = "\n\n\n\n ******************************* \r\n " + exec + " \n";
			mensagem += "******************************* \r\n " + exec.execDepois + " \n";
			mensagem += "******************************* \r\n " + exec.execDepoisCompilado + " \n";
			this.sendMensagem(mensagem);
			salvo = false;
		}
		return salvo;
	}

	/***********************************************************************************
	 * salvaExecAntesCompilado()
	 ***********************************************************************************/
	private void salvaExecAntesCompilado(Exec exec) throws CompGetSetExecException {
		// No compiled code means no database change at all.
		if ((exec.execAntesCompilado == null) || (exec.execAntesCompilado.length() == 0)) {
			return;
		}

		String mensagem=null;

		///////////////////////////////////////////////////////////////////////////
		// Apaga o procedimento basico
		///////////////////////////////////////////////////////////////////////////
		if (!Sql.apagaStoredProcedure(this.getSysConexao(), "GetSet00000ExecAntes")) { //$NON-NLS-1$
			// A failed drop is only logged; whether the CREATE below works decides the outcome.
			mensagem = "Não foi possível apagar o procedimento GetSet00000ExecAntes \n";
			this.sendMensagem(mensagem);
		}

		//converte as quebras de linha para o padrão sql
		String query = UtilString.converteTipoFimLinha(exec.execAntesCompilado, "\r\n").toString();

		///////////////////////////////////////////////////////////////////////////
		// Cria o procedimento basicao
		///////////////////////////////////////////////////////////////////////////
		if (!Sql.executaSQL(this.getSysConexao(), query)) {
			// The only throwing case; it is raised before any rename, so the live procedure is
			// left in place.
			throw new CompGetSetExecException(exec, "Não foi possível criar GetSet00000ExecAntes", null); //$NON-NLS-1$
		}

		// retorna se estiver no debug
		if (this.debug) {
			// In debug mode the new code stays under the temporary name and nothing live is
			// touched.
			return;
		}

		///////////////////////////////////////////////////////////////////////////
		// Apaga o procedimento Old
		///////////////////////////////////////////////////////////////////////////
		if (!Sql.apagaStoredProcedure(this.getSysConexao(), exec.getNomeExecAntes() + "Old")) { //$NON-NLS-1$
			// Rotation: drop XOld, rename X to XOld, rename the temporary procedure to X. For
			// faseId 3 and faseNextId 7, X is "GetSet" + extension + "ExecAntes3_7".
			mensagem = "Não foi possível excluir \"" + exec.getNomeExecAntes() + "Old\" \n";
			this.sendMensagem(mensagem);
		}

		///////////////////////////////////////////////////////////////////////////
		// renomeia o antigo procedimento do GSAntes para Old
		///////////////////////////////////////////////////////////////////////////
		if (!Sql.renomeiaObjeto(this.getSysConexao(), exec.getNomeExecAntes(), exec.getNomeExecAntes() + "Old")) { //$NON-NLS-1$
			// Only logged; the final rename is still attempted.
			mensagem = "Não foi possível renomear \"" + exec.getNomeExecAntes() + "\" \n";
			this.sendMensagem(mensagem);
		}

		///////////////////////////////////////////////////////////////////////////
		// renomeia o novo procedimento de CargaAntes
		///////////////////////////////////////////////////////////////////////////
		if (!Sql.renomeiaObjeto(this.getSysConexao(), "GetSet00000ExecAntes", exec.getNomeExecAntes())) { //$NON-NLS-1$
			// If this fails, the new code stays as GetSet00000ExecAntes, and the next save drops
			// it before creating again.
			mensagem = "Não foi possível renomear \"GetSet00000ExecAntes\" \n"; //$NON-NLS-1$
			this.sendMensagem(mensagem);
		}

	}

	/***********************************************************************************
	 * salvaExecDepoisCompilado()
	 ***********************************************************************************/
	private void salvaExecDepoisCompilado(Exec exec) throws CompGetSetExecException {

		// Same flow as salvaExecAntesCompilado, using the ExecDepois names.
		if ((exec.execDepoisCompilado == null) || (exec.execDepoisCompilado.length() == 0)) {
			return;
		}

		String mensagem=null;

		///////////////////////////////////////////////////////////////////////////
		// Apaga o procedimento basico
		///////////////////////////////////////////////////////////////////////////
		if (!Sql.apagaStoredProcedure(this.getSysConexao(), "GetSet00000ExecDepois")) { //$NON-NLS-1$
			// A failed drop of the temporary name is only reported.
			mensagem = "Não foi possível apagar o procedimento GetSet00000ExecDepois \n"; //$NON-NLS-1$
			this.sendMensagem(mensagem);
		}

		//converte as quebras de linha para o padrão sql
		String query = UtilString.converteTipoFimLinha(exec.execDepoisCompilado, "\r\n").toString();

		///////////////////////////////////////////////////////////////////////////
		// Cria o procedimento basico
		///////////////////////////////////////////////////////////////////////////
		if (!Sql.executaSQL(this.getSysConexao(), query)) {
			// A failed CREATE throws before any rename, so the live ExecDepois procedure is kept.
			throw new CompGetSetExecException(exec, "Não foi possível criar GetSet00000ExecDepois", null); //$NON-NLS-1$
		}

		// retorna se estiver no debug
		if (this.debug) {
			// Debug mode leaves the new procedure under the temporary name.
			return;
		}

		///////////////////////////////////////////////////////////////////////////
		// Apaga o procedimento Old
		///////////////////////////////////////////////////////////////////////////
		if (!Sql.apagaStoredProcedure(this.getSysConexao(), exec.getNomeExecDepois() + "Old")) { //$NON-NLS-1$
			// Drops the previous backup so the current procedure can take the "Old" name.
			mensagem = "Não foi possível excluir \"" + exec.getNomeExecDepois() + "Old\" \n"; //$NON-NLS-1$
			this.sendMensagem(mensagem);
		}

		///////////////////////////////////////////////////////////////////////////
		// renomeia o antigo procedimento do GSDepois para Old
		///////////////////////////////////////////////////////////////////////////
		if (!Sql.renomeiaObjeto(this.getSysConexao(), exec.getNomeExecDepois(), exec.getNomeExecDepois() + "Old")) { //$NON-NLS-1$
			// The current live procedure becomes the "Old" backup.
			mensagem = "Não foi possível renomear \"" + exec.getNomeExecDepois() + "\" \n"; //$NON-NLS-1$
			this.sendMensagem(mensagem);
		}
		///////////////////////////////////////////////////////////////////////////
		// renomeia o novo procedimento de CargaDepois
		///////////////////////////////////////////////////////////////////////////
		if (!Sql.renomeiaObjeto(this.getSysConexao(), "GetSet00000ExecDepois", exec.getNomeExecDepois())) { //$NON-NLS-1$
			// The new procedure takes the live name.
			mensagem = "Não foi possível renomear \"GetSet00000ExecDepois\" \n"; //$NON-NLS-1$
			this.sendMensagem(mensagem);
		}

	}

	/***********************************************************************************
	 * getRegraExpandida(Exec exec, char[] regraOriginal)
	 ***********************************************************************************/
	private StringBuffer getRegraExpandida(Exec exec, char[] regraOriginal) throws CompCodigoException {

		// Legacy tags are rewritten into plain SQL before tokenizing, so the token manager never
		// sees them.
		TokenManager tokenManager = this.compCodigo.getTokenManager(this.converteTagsAntigas(exec, regraOriginal));

		StringBuffer regraExpandida = new StringBuffer();

		Token token;
		// Each value is trimmed before it is appended, so these flags carry the previous value's
		// trailing space or newline into the next step.
		boolean oldValorEndsWithSpace = false;
		boolean oldValorEndsWithNewLine = false;
		String valor = "";
		// Zero means no token has been emitted yet, so the first value is never preceded by a line
		// break or indentation.
		int lastLine = 0;

		while (true) {
			// Tokens are pulled one at a time; kind 0 or null ends the loop.
			token = tokenManager.getNextToken();
			// kind 0 indica fim da entrada
			if ((token == null) || (token.kind == 0)) {
				break;
			}

			// valorSubstituto works from the token manager's current token; null means this token
			// adds no output, and skipping it leaves the flags and lastLine unchanged.
			valor = this.compCodigo.valorSubstituto(exec, tokenManager, null);
			if (valor == null) {
				continue;
			}

			// A space is restored only when the previous value ended with one and this value
			// starts with one: "A " then " B" gives "A B", while "A " then "B" gives "AB".
			if (oldValorEndsWithSpace && (valor != null) && valor.startsWith(" ")) { //$NON-NLS-1$
				regraExpandida.append(" "); //$NON-NLS-1$
			}

			// A newline is restored when either side of the boundary had one.
			if (oldValorEndsWithNewLine || ((valor != null) && valor.startsWith("\n"))) { //$NON-NLS-1$
				regraExpandida.append("\n"); //$NON-NLS-1$
			}

			// indenta o valor pela coluna
			if ((token.beginLine != lastLine) && (lastLine > 0)) {
				regraExpandida.append("\n"); //$NON-NLS-1$
				regraExpandida.append(UtilString.indentString(valor.trim(), token.beginColumn - 1));
			} else {
				regraExpandida.append(valor.trim());
			}

			// Taken from the untrimmed value, because the text appended above was trimmed.
			oldValorEndsWithSpace = (valor != null) && valor.endsWith(" "); //$NON-NLS-1$
			oldValorEndsWithNewLine = (valor != null) && valor.endsWith("\n"); //$NON-NLS-1$

			// Remembers the line of the last token that produced output, for the new-line test
			// above.
			lastLine = token.beginLine;
		}

		return regraExpandida;
	}

	/***********************************************************************************
	 * converteTagsAntigas(Exec exec, char[] regraOriginal)
	 ***********************************************************************************/
	private char[] converteTagsAntigas(Exec exec, char[] regraOriginal) {
		String convertida = new String(regraOriginal);
		Pattern pattern = null;
		Matcher matcher = null;
		// Table extension for this CFOP, spliced into the composed Processos table names below.
		String extensao = Common.getExtensao(this.cfopId);

		// Troca (Cancelar())-> (BEGIN IF @@TRANCOUNT>1 COMMIT ELSE ROLLBACK RETURN -1 END)
		pattern = Pattern.compile("Cancelar()", Pattern.CASE_INSENSITIVE | Pattern.LITERAL); //$NON-NLS-1$
		// LITERAL makes the parentheses plain text, and CASE_INSENSITIVE matches any casing; find
		// is used only to log a deprecation, and replaceAll then rewrites every match.
		matcher = pattern.matcher(convertida);
		if (matcher.find()) {
			Debug.debug(new Throwable(), "Método obsoleto \"Cancelar()\" usado em " + exec); //$NON-NLS-1$
		}
		// quoteReplacement keeps any '$' or '\' in the replacement from being read as a group
		// reference.
		convertida = matcher.replaceAll(Matcher.quoteReplacement("BEGIN IF @@TRANCOUNT>1 COMMIT ELSE ROLLBACK RETURN -1 END")); //$NON-NLS-1$

		// Troca (Processo)-> (SELECT * FROM Processos WITH (NOLOCK) INNER JOIN Processos<EXT> WITH (NOLOCK) ON Processo_ID=ProcessoID AND Processo_ID=@ProcessoID)
		pattern = Pattern.compile("(Processo)", Pattern.CASE_INSENSITIVE | Pattern.LITERAL); //$NON-NLS-1$
		// The closing parenthesis in the literal stops "(Processo)" from matching "(Processos)" or
		// "(ProcessoClc)", so the order of these replacements does not change the result.
		matcher = pattern.matcher(convertida);
		if (matcher.find()) {
			Debug.debug(new Throwable(), "Método obsoleto \"(Processo)\" usado em " + exec); //$NON-NLS-1$
		}
		// For extension E, "(Processo)" becomes a parenthesized SELECT that joins Processos with
		// ProcessosE and is limited to @ProcessoID.
		convertida = matcher.replaceAll(Matcher.quoteReplacement("(" //$NON-NLS-1$
				+ "SELECT * FROM Processos WITH (NOLOCK) INNER JOIN Processos" + extensao + " WITH (NOLOCK) ON Processo_ID=ProcessoID" //$NON-NLS-1$ //$NON-NLS-2$
				+ " AND Processo_ID=@ProcessoID" //$NON-NLS-1$
				+ ")")); //$NON-NLS-1$

		// Troca (Processos)-> (SELECT * FROM Processos WITH (NOLOCK) INNER JOIN Processos<EXT> WITH (NOLOCK) ON Processo_ID=ProcessoID)
		pattern = Pattern.compile("(Processos)", Pattern.CASE_INSENSITIVE | Pattern.LITERAL); //$NON-NLS-1$
		// The same join as "(Processo)" but without the @ProcessoID filter.
		matcher = pattern.matcher(convertida);
		if (matcher.find()) {
			Debug.debug(new Throwable(), "Método obsoleto \"(Processos)\" usado em " + exec); //$NON-NLS-1$
		}
		convertida = matcher.replaceAll(Matcher.quoteReplacement("(" //$NON-NLS-1$
				+ "SELECT * FROM Processos WITH (NOLOCK) INNER JOIN Processos" + extensao + " WITH (NOLOCK) ON Processo_ID=ProcessoID" //$NON-NLS-1$ //$NON-NLS-2$
				+ ")")); //$NON-NLS-1$

		// Troca (ProcessoClc)-> (SELECT * FROM Processos<EXT>Clc WITH (NOLOCK) WHERE Processo_ID=@ProcessoID)
		pattern = Pattern.compile("(ProcessoClc)", Pattern.CASE_INSENSITIVE | Pattern.LITERAL); //$NON-NLS-1$
		// Selects from ProcessosEClc, limited to @ProcessoID.
		matcher = pattern.matcher(convertida);
		if (matcher.find()) {
			Debug.debug(new Throwable(), "Método obsoleto \"(ProcessoClc)\" usado em " + exec); //$NON-NLS-1$
		}
		convertida = matcher.replaceAll(Matcher.quoteReplacement("(" //$NON-NLS-1$
				+ "SELECT * FROM Processos" + extensao + "Clc WITH (NOLOCK) WHERE Processo_ID=@ProcessoID" //$NON-NLS-1$ //$NON-NLS-2$
				+ ")")); //$NON-NLS-1$

		// Troca (ProcessosClc)-> (Processos<EXT>Clc WITH (NOLOCK))
		pattern = Pattern.compile("(ProcessosClc)", Pattern.CASE_INSENSITIVE | Pattern.LITERAL); //$NON-NLS-1$
		// Unlike the others, this one drops the parentheses and yields a bare table reference with
		// NOLOCK.
		matcher = pattern.matcher(convertida);
		if (matcher.find()) {
			Debug.debug(new Throwable(), "Método obsoleto \"(ProcessosClc)\" usado em " + exec); //$NON-NLS-1$
		}
		convertida = matcher.replaceAll(Matcher.quoteReplacement("Processos" + extensao + "Clc WITH (NOLOCK)")); //$NON-NLS-1$ //$NON-NLS-2$

		
		// Troca as tabelas genericas pelo nome real das tabelas
		for (SysTabelaCompilador sysTabela : this.compCodigo.getSysTabelaCompiladors(this.cfopId)) {
			String nomeTabela = sysTabela.getSysTabelaNome();

			// procura a tabela genérica ex: (NFsEntradas)
			pattern = Pattern.compile("(" + nomeTabela + ")", Pattern.CASE_INSENSITIVE | Pattern.LITERAL); //$NON-NLS-1$ //$NON-NLS-2$
			matcher = pattern.matcher(convertida);
			if (matcher.find()) {
				Debug.debug(new Throwable(), "Método obsoleto \"(Tabela)\" usado em " + exec); //$NON-NLS-1$

				// gera o nome composto ex: (SELECT * FROM NFsEntradas<EXT> WHERE <condicao>)
				String replacement = "(SELECT * FROM " + sysTabela.getNomeComposto() //$NON-NLS-1$
						+ " WHERE " + sysTabela.getSCondicao() //$NON-NLS-1$
						+ ")"; //$NON-NLS-1$
				// troca o nome generico pelo nome composto
				convertida = matcher.replaceAll(Matcher.quoteReplacement(replacement));
			}
		}
		// TODO -------------- Inicio Limpa depois que todo mundo migrar para o ExecScript --------------
		// Troca (ExecVB)-> (ExecScript)
		pattern = Pattern.compile("ExecVB(", Pattern.CASE_INSENSITIVE | Pattern.LITERAL); //$NON-NLS-1$
		// ExecVB( is renamed to ExecScript(, case-insensitively, with a deprecation note that
		// names the Exec.
		matcher = pattern.matcher(convertida);
		if (matcher.find()) {
			Debug.debug(new Throwable(), "Método obsoleto \"ExecVB(...\" usado em " + exec + " troque por \"ExecScript(...\""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Runs last, after all the table rewrites.
		convertida = matcher.replaceAll(Matcher.quoteReplacement("ExecScript(")); //$NON-NLS-1$
		// TODO --------------  Final Troca (ExecVB)-> (ExecScript) --------------

		return convertida.toCharArray();
	}

	/***********************************************************************************
	 * getCodigoDeclaracaos()
	 ***********************************************************************************/
	private StringBuffer getCodigoDeclaracaos() {
		// Empty buffer when there are no declarations; the caller still appends a newline.
		StringBuffer codigoDeclaracaos = new StringBuffer();
		// Copying into a TreeSet sorts the declarations by their natural ordering and drops any
		// that compare equal, so DECLARE lines come out in a stable order.
		Set<Declaracao> declaracaos = new TreeSet<>(this.compCodigo.getDeclaracaos());
		
		if (declaracaos.isEmpty()) {
			return codigoDeclaracaos;
		}

		int cnt = 0;
		for (Declaracao declaracao : declaracaos) {
			// " \n" goes between lines, with none after the last one.
			if (cnt > 0) {
				codigoDeclaracaos.append(" \n");
			}
			codigoDeclaracaos.append("DECLARE " + declaracao.nomeVariavel + " " + declaracao.getTipoComposto()); //$NON-NLS-1$ //$NON-NLS-2$
			cnt++;
		}
		return codigoDeclaracaos;
	}

	/********************************************************************************
	 * sendMensagem(String mensagem)
	 ********************************************************************************/
	private void sendMensagem(String mensagem) {
		// Falls back to stdout when no listener was given.
		if (this.logEventListener == null) {
			System.out.println(mensagem);
		} else {
			LogEvent logEvent = new LogEvent(this, mensagem);
			this.logEventListener.messageSent(logEvent);
		}
	}

	/****************************************************************************
	 * testaCompGetSetExec()
	 **************************************************************************** */
	public static void testaCompGetSetExec() {
		// Runs the whole load, compile and save sequence for CFOP 6, passing null for both the
		// connection and the listener.
		CompGetSetExec compGetSetExec = new CompGetSetExec(null, 6, null);
		compGetSetExec.compila();
		compGetSetExec.salva();
	}

	/********************************************************************************
	 * 
	 * @category Class Exec implements ISource
	 * 
	 ********************************************************************************/
	public class Exec implements ISource {
		/**
		 * Both phase ids are set for condition Execs and both are null for the default Exec; this
		 * pair decides the header parameters and the procedure names.
		 */
		Integer faseId;
		Integer faseNextId;
		String execAntes;
		/**
		 * Null until compiled; the save methods treat null or empty as nothing to save.
		 */
		StringBuffer execAntesCompilado;
		String execDepois;
		StringBuffer execDepoisCompilado;

		/***********************************************************************************
		 * getNomeExecAntes()
		 ***********************************************************************************/
		public String getNomeExecAntes() {
			// For faseId 3 and faseNextId 7 this gives "GetSet" + extension + "ExecAntes3_7"; the
			// rename step adds "Old" to it for the backup.
			if ((this.faseId!=null) && (this.faseNextId!=null)) {
				return "GetSet" + this.getExtensao() + "ExecAntes" + this.faseId + "_" + this.faseNextId; //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				return "GetSet" + this.getExtensao() + "ExecAntes"; //$NON-NLS-1$ // Ambiente Fixo //$NON-NLS-2$
			}
		}

		/***********************************************************************************
		 * getNomeExecDepois()
		 ***********************************************************************************/
		public String getNomeExecDepois() {
			// Same naming scheme as getNomeExecAntes, with ExecDepois in place of ExecAntes.
			if ((this.faseId!=null) && (this.faseNextId!=null)) {
				return "GetSet" + this.getExtensao() + "ExecDepois" + this.faseId + "_" + this.faseNextId; //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				return "GetSet" + this.getExtensao() + "ExecDepois"; //$NON-NLS-1$ // Ambiente Fixo //$NON-NLS-2$
			}
		}

		/***********************************************************************************
		 * getCfopId()
		 ***********************************************************************************/
		@Override
		public int getCfopId() {
			// Reads the outer field at call time, not a copy taken when the Exec was built.
			return CompGetSetExec.this.cfopId;
		}

		/***********************************************************************************
		 * getExtensao()
		 ***********************************************************************************/
		public String getExtensao() {
			// Looked up on every call rather than stored.
			return Common.getExtensao(CompGetSetExec.this.cfopId);
		}

		/***********************************************************************************
		 * toString()
		 ***********************************************************************************/
		@Override
		public String toString() {
			// Phase names are fetched through compCodigo each time, and this text is used in log
			// messages and debug output.
			if ((this.faseId!=null) && (this.faseNextId!=null)) {
				String fase = CompGetSetExec.this.compCodigo.getFaseNome(this.faseId);
				String faseNext = CompGetSetExec.this.compCodigo.getFaseNome(this.faseNextId);
				return "Exec[CFOPID=" + CompGetSetExec.this.cfopId + ", " + fase + "(" + this.faseId + "), " + faseNext + "(" + this.faseNextId + ")]";
			}
			return "Exec[CFOPID=" + CompGetSetExec.this.cfopId + "]";			
		}
	}

	/********************************************************************************
	 * CompGetSetExecException
	 ********************************************************************************/
	public class CompGetSetExecException extends Exception {
		private static final long serialVersionUID = 1L;
		/**
		 * The calls in this class always pass a null token, so toString falls to the message-only
		 * branch.
		 */
		Exec exec;
		String mensagem;
		Token token;

		/****************************************************************************
		 * CompGetSetExecException(Exec exec, String mensagem, Token token)
		 **************************************************************************** */
		CompGetSetExecException(Exec exec, String mensagem, Token token) {
			this.exec = exec;
			this.mensagem = mensagem;
			this.token = token;
		}

		/**
		 * Puts the token position and image first when a token is present, otherwise only the
		 * message, and falls back to a fixed text when both are null.
		 */
		@Override
		public String toString() {
			if ((this.token != null) && (this.mensagem != null)) {
				return "ERRO EM [" + this.token.beginLine + "," + this.token.beginColumn + " | " + this.token.image + " ] " + this.mensagem; //$NON-NLS-1$
			} else if (this.token != null) {
				return "ERRO EM [" + this.token.beginLine + "," + this.token.beginColumn + " | " + this.token.image + " ]"; //$NON-NLS-1$
			} else if (this.mensagem != null) {
				return "ERRO EM " + "[" + "<INDEFINIDO>" + "] " + this.mensagem; //$NON-NLS-1$
			}
			return "ERRO INDEFINIDO"; //$NON-NLS-1$
		}
	}

}
