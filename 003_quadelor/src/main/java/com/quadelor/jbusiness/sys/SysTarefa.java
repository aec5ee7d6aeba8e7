/*
 * Represents one task row of CFOPsTarefas and runs it according to its type: it opens register or
 * query forms, evaluates BeanShell scripts in a shared interpreter, invokes compiled classes
 * through reflection, executes SQL, or creates SQL objects and SQL Agent jobs. Instances are
 * cached per connection in a static two-level map; loadSysTarefas fills or refreshes that map, and
 * getSysTarefa loads a task when it is not cached. The routine text, the filter, the bytecode and
 * the parameter list are read from the database on first use. Menus, toolbar buttons, timer tasks
 * and tray icons are built from the parent/child hierarchy. Each of these widgets carries an
 * "ExecutaTarefa: <id>@<connection name>" command, which the shared static action parses to find
 * and run the task.
 */
package com.quadelor.jbusiness.sys;

import bsh.EvalError;
import bsh.Interpreter;
import bsh.Modifiers;
import bsh.NameSpace;
import bsh.ParseException;
import bsh.TargetError;
import bsh.UtilEvalError;

import com.quadelor.Conexao;
import com.quadelor.Conversion;
import com.quadelor.Debug;
import com.quadelor.Execucao;
import com.quadelor.Nulls;
import com.quadelor.PattReplace;
import com.quadelor.Permissao;
import com.quadelor.UtilString;
import com.quadelor.jbusiness.VBScript2Java;
import com.quadelor.jbusiness.gui.MenuScroller;
import com.quadelor.jbusiness.gui.formCadastro.Cadastro;
import com.quadelor.jbusiness.gui.formCadastro.CadastroNavegacao;
import com.quadelor.jbusiness.gui.formCadastro.CadastroTarefa;
import com.quadelor.jbusiness.gui.formConsulta.Consulta;
import com.quadelor.jbusiness.javalang.Compilador;
import com.quadelor.jbusiness.uteis.XClassLoader;
import com.quadelor.swing.Acoes;
import com.quadelor.swing.JOptionPane;
import com.quadelor.swing.MultiLineToolTip;
import com.quadelor.swing.WaitFor;
import com.quadelor.sys.SysExecucao;
import com.quadelor.sys.escopo.SysEscopo;
import com.quadelor.sys.escopo.SysEscopoConsulta;
import com.quadelor.sys.escopo.SysEscopoFormatado;
import com.quadelor.sys.filtro.SysFiltro;
import com.quadelor.sys.tabela.SysTabelaConsulta;
import com.quadelor.sys.tabela.SysTabelaFormatada;
import com.quadelor.sys.valor.SysRegistro;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.JToolTip;
import javax.swing.KeyStroke;

/**
 * Ordered by parent id, then ordem, then id, so the TreeSets returned by getSysTarefasFilhas come
 * out in menu order.
 */
public class SysTarefa implements Comparable<SysTarefa> {

	/**
	 * Holds the progress dialog of the latest run. executaTarefaWaitFor hides the previous dialog
	 * before it replaces this field.
	 */
	private static WaitFor<Object> waitFor = null;
	//Controle de todas as tarefas em memória
	private static Map<SysConexao, Map<Integer, SysTarefa>> sysTarefaByIdBySysConexao = new HashMap<SysConexao, Map<Integer, SysTarefa>> ();	
	/**
	 * Counts nested script evaluations. executaScriptJava raises it around each eval and forces it
	 * back to the saved value afterwards.
	 */
	private static Integer nextLevel = 0;
	/**
	 * Shared BeanShell interpreter, created lazily by initInterpreter; every script namespace is a
	 * child of its root namespace.
	 */
	static Interpreter interpreter;	
	/**
	 * Prefix of every action command built for menus, buttons and tray icons; acao removes exactly
	 * this many characters before parsing.
	 */
	private static final String execTarefa = "ExecutaTarefa: ";
	/**
	 * Single action shared by every menu item, toolbar button and tray icon. The task is
	 * identified only by the action command, so one instance serves all connections and tasks.
	 */
	private static Action acao = new AbstractAction() {
		private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
			String comando = e.getActionCommand();
			// The prefix is stripped and the rest is split at '@'. For example, "ExecutaTarefa:
			// 42@Base" yields task id "42" and connection name "Base".
			comando = UtilString.right(comando, -execTarefa.length());
			int separador = comando.indexOf("@");
			String nomeConexao = UtilString.right(comando, -(separador + 1));
			String strTarefaId = UtilString.left(comando, separador);
			
			SysConexao sysConexao = SysConexao.getSysConexao(nomeConexao);
			// Throws NumberFormatException if the part before '@' is not numeric.
			int tarefaId = new Integer(strTarefaId);		
			// In debug-task mode a click opens the task's properties instead of running it. The
			// flag is then cleared, so only one click is diverted.
			if (SysRuntime.getSysRuntime().isDebugTarefa()) {
				CadastroTarefa.showPropriedadesTarefa(sysConexao, tarefaId);
				SysRuntime.getSysRuntime().setDebugTarefa(false);
				return;
			}
			if (comando == null || comando.length() == 0) {
				Debug.debug(new Throwable(), "O script está vazio");
				return;
			}
			
			// Buttons and Swing menu items carry the parameter map that addJButton or addJMenuItem
			// stored under "Parametros". AWT menu items and tray icons have no client properties,
			// so those tasks run with null parameters.
			if (e.getSource() instanceof JButton) {
				// A ação foi iniciada num botão pressionado na toolbar
				JButton b = (JButton) e.getSource();
				@SuppressWarnings("unchecked")
				Map<String, Object> parametros = 
					(Map<String, Object>)b.getClientProperty("Parametros");
				
				SysTarefa.getSysTarefa(sysConexao, tarefaId).executaTarefa(parametros);
				
			} else if (e.getSource() instanceof JMenuItem) {
				// A ação foi iniciada num item pressionado num menu
				JMenuItem b = (JMenuItem) e.getSource();
				@SuppressWarnings("unchecked")
				Map<String, Object> parametros = 
					(Map<String, Object>)b.getClientProperty("Parametros");
				SysTarefa.getSysTarefa(sysConexao, tarefaId).executaTarefa(parametros);			
			} else {
				// Executa numa rotina periódica ou num item de um menu de com.quadelor.swing
				SysTarefa.getSysTarefa(sysConexao, tarefaId).executaTarefa(null);
			}
		}
	};
	/**
	 * When false, executaScriptJava and executaScriptSql clear the cached routine before each run,
	 * so every execution rereads the source from the database.
	 */
	private static boolean cacheRotinaAtivo = true;
	/**
	 * Number of visible items before MenuScroller makes a menu scroll. setMenuScroller uses this
	 * value for every scope except Cadastro, which uses the next field.
	 */
	private static int maxQuantItemMenuPrincipal = 30;
	private static int maxQuantItemMenuCadastro = 30;
	/**
	 * Chooses between executaTarefaWaitFor, which shows a progress dialog, and
	 * executaTarefaBackGround, which does not, when executaTarefa(Map) is called.
	 */
	private static boolean apresentaBarraProgresso = true;
	
	// Conexao que está profundamente ligada à SysTarefa	
	SysConexao sysConexao;
	
	/**
	 * Zero means no task: readRotinaFromDb and loadSysTarefa return early for it.
	 */
	private int id = 0;
	private String nome;
	private TipoTarefa tipoTarefa;
	private String alias;
	/**
	 * A null Ordem column becomes Integer.MAX_VALUE, which places such tasks after the ordered
	 * ones among their siblings.
	 */
	private int ordem;

	// Relativas à hierarquia
	private int grupoId;
	/**
	 * Zero for top-level tasks; getSysTarefasFilhas matches children against this value.
	 */
	private int sysTarefaPaiId;
	
	private String ajuda;
	/**
	 * Parsed from CTFTeclasAtalho. Only the first keystroke becomes a menu accelerator, and only
	 * for ferramenta tasks.
	 */
	private KeyStroke[] teclasAceleradoras;
	/**
	 * loadSysTarefas overwrites the empty default with the CTFIcone column, which may be null, so
	 * readers check for both null and empty.
	 */
	private String nomeImagem = "";
	private boolean ferramenta;
	private Linguagem linguagem;
	private TipoTarefaEscopo tipoTarefaEscopo;
	/**
	 * Kept as text because the Objeto scope id can arrive as a String or an Integer, while the
	 * other scopes store numeric ids converted to text.
	 */
	private String sysTarefaEscopoId;
	/**
	 * The invoked-task, register-table, query and link ids below are zero when their columns are
	 * null; the execution branches test for zero where it matters.
	 */
	private int sysTarefaInvocadaId;
	private int sysTabelaCadastroId;
	private int sysTabelaConsultaId;
	private int sysLigacaoId;
	/**
	 * Filter text passed unchanged to Cadastro.openCadastro and Consulta.openConsulta by the
	 * shortcut task types.
	 */
	private String where;

	/**
	 * Deserialized lazily from CTFSysFiltro by readSysFiltro; it stays null if the column is empty
	 * or unreadable.
	 */
	private SysFiltro sysFiltro;
	
	/**
	 * Cached source text. The column it came from depends on the language given at the first read,
	 * and invalidaRotina clears it.
	 */
	private String rotina;
	/**
	 * Null means the task is not scheduled; addTimerTask ignores such tasks and tarefasLog logs
	 * only them. Zero schedules a single run after the delay.
	 */
	private Long periodo;
	/**
	 * Milliseconds before the first timer run; a null column becomes 0.
	 */
	private long delay;
	/**
	 * The scheduling fields below feed executaCriaJobSql, which turns them into SQL Agent job,
	 * step and schedule parameters.
	 */
	private Periodicidade periodicidade;
	private Date dataInicio;
	private int intervalo;
	private int nroTentativas;
	private int usuarioId;
	private String senha;
	private String jobUID;
	
	// byte do .class
	private byte[] classeExecutavel;

	/**
	 * Parameter definitions cached by getSysTarefaParametros on the first successful read.
	 */
	private ArrayList<SysTarefaParametro> sysTarefaParametros;
	
	/**
	 * Instances are created only by loadSysTarefas, which also binds the connection and id.
	 */
	protected SysTarefa() {}
		
	public int getId() {
		return id;
	}
	
	/**
	 * Loads the definitions in Ordem order and wraps each row in a SysTarefaParametro that points
	 * back to this task. A failed read returns null without caching, so the next call retries; an
	 * empty result is cached as an empty list.
	 */
	public ArrayList<SysTarefaParametro> getSysTarefaParametros() {
		if (sysTarefaParametros != null)
			return sysTarefaParametros;
		
		@SuppressWarnings("SpellCheckingInspection")
		String query = "SELECT CFOPsTarefasParametro_ID, CFOPsTarefasParametro, CTPTipo, CTPAlias, Ajuda, \n" +
			       "       CTPReferenciaID, CTPConsultaCode, CTPConsultaResultado, CTPConsultaLista, CTPConsultaFrom, CTPConsultaWhere, \n" +
			       "       CTPTextoNCols, CTPTextoNRows, CTPDadosTipoID \n" +
			       "  FROM CFOPsTarefasParametros WHERE CTPCFOPsTarefaID=? \n" +
			       "  ORDER BY Ordem";
		ArrayList<Map<String, Object>> registros = sysConexao.readRegistrosToArrayListOfMap(query, new Object[]{id});
		// Null signals a failed read, not an empty table.
		if (registros == null)
			return null;
		
		this.sysTarefaParametros = new ArrayList<SysTarefaParametro>();
		for (Map<String, Object> registro : registros) {
			SysTarefaParametro sysTarefaParametro = new SysTarefaParametro(this, registro);
			sysTarefaParametros.add(sysTarefaParametro);
		}
		return sysTarefaParametros;		
	}

	public TipoTarefa getTipo() {
		return tipoTarefa;
	}
	
	/**
	 * Converts the current routine with VBScript2Java and keeps the result only in memory through
	 * setRotina. The static convertTarefa, by contrast, writes to CTFCodigoJava. A
	 * RuntimeException is handed to Debug.trataErro and the routine stays unchanged.
	 */
	public void convertTarefa() {
		try {
			VBScript2Java conversor = new VBScript2Java();
			String mensagem = "";
			
			mensagem += "\n";
			mensagem += "********** Tarefa: " + id + " **************\n";
			mensagem += "\n";
			
			conversor.setExpr(getRotina(), id);
			mensagem += "*******************************************\n";
			Debug.debug(new Throwable(), mensagem);
					
			conversor.convertVbScript();
			// getResultado replaces the cached routine, so later getRotina calls return the
			// converted text until invalidaRotina.
			setRotina(conversor.getResultado());		
		} catch (RuntimeException e) {
			Debug.trataErro(e);
		}
	}

	/**
	 * On a null blob the field stays null and an error dialog asks for compilation.
	 * getClasseExecutavel therefore retries the read on its next call.
	 */
	private void readClasseExecutavel() {
		classeExecutavel = getSysConexao().readBinary("CTFClasseExecutavel", "CFOPsTarefas", "CFOPsTarefa_ID=" + id);
		if (classeExecutavel != null)
			return;
				
		String message = "Não foi possivel obter o bytecode compilado que deveria estar gravado no banco de dados. Tente compilar a tarefa!";
		JOptionPane.showMessageDialog(null, message, "Obtenção da Classe Compilada", JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * Writes the current bytes, including null, to the task's row.
	 */
	private void updateClasseExecutavel() {
		getSysConexao().updateValor("CTFClasseExecutavel", classeExecutavel, "CFOPsTarefas", "CFOPsTarefa_ID=" + id);
	}
	
	/**
	 * Returns the cached bytes, reading them from the database the first time.
	 */
	private byte[] getClasseExecutavel() {
		if (classeExecutavel == null)
			readClasseExecutavel();
		
		return classeExecutavel;
	}
	
	@SuppressWarnings("unused")
	private void setClasseExecutavel(byte[] classeExecutavel) {
		this.classeExecutavel = classeExecutavel;
		updateClasseExecutavel();
	}

	/**
	 * Reads the serialized SysFiltro blob and deserializes it. Null or the Conexao.ERRO marker
	 * leaves sysFiltro null, so getSysFiltro tries again on its next call.
	 */
	private void readSysFiltro() {
		@SuppressWarnings("SpellCheckingInspection")
		String query = "SELECT CTFSysFiltro FROM CFOPsTarefas WHERE CFOPsTarefa_ID=?";
		Object valor = getSysConexao().readValorUnico(query, new Object[] {id}, 0);
		// Conexao.ERRO is compared by identity, as a marker returned by readValorUnico.
		if (valor == null || valor == Conexao.ERRO)
			return;
		
		byte[] sysFiltroImage = (byte [])valor;
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(sysFiltroImage);
		try {
			// Usa o descritor da classe local quando o serialVersionUID gravado for diferente
			ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream)
		    {
		        // Java serialization rejects a stream whose serialVersionUID differs from the
		        // local class. Substituting the local descriptor when the class exists lets older
		        // filter blobs still deserialize as long as their fields match.
		        protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
		            ObjectStreamClass resultClassDescriptor = super.readClassDescriptor();
		            Class<?> localClass; // the class in the local JVM
		            try {
		                localClass = Class.forName(resultClassDescriptor.getName());
		            } catch (ClassNotFoundException e) {
		                // An unknown class keeps the stream descriptor; readObject then throws
		                // ClassNotFoundException, which is caught below.
		                return resultClassDescriptor;
		            }
		            ObjectStreamClass localClassDescriptor = ObjectStreamClass.lookup(localClass);
		            if (localClassDescriptor!=null) { 
		                final long localSUID = localClassDescriptor.getSerialVersionUID();
		                final long streamSUID = resultClassDescriptor.getSerialVersionUID();
		                if (streamSUID != localSUID) { // check for serialVersionUID mismatch.
		                    resultClassDescriptor = localClassDescriptor;
		                } 
		            }
		            return resultClassDescriptor;
		        }
		    };

		    // A blob of another type throws ClassCastException here, which none of the catch
		    // blocks handles.
		    sysFiltro = (SysFiltro)objectInputStream.readObject();
		}
		catch (IOException e1) {
			Debug.debug(e1, "Não foi possível ler o filtro da tarefa " + id + "!");
		}
		catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lazy accessor; a read that failed is retried on every call.
	 */
	private SysFiltro getSysFiltro() {
		if (sysFiltro == null)
			readSysFiltro();
		
		return sysFiltro;
	}
	
	/**
	 * Entry point used by the action, the static helpers and AtalhoMenu chaining; the global
	 * progress-bar flag decides the route.
	 */
	public Object executaTarefa(Map<String, Object> parameters) {
		Object retorno = null;
		
		if (!getApresentaBarraProgresso())
			retorno = executaTarefaBackGround(parameters);
		else
			retorno = executaTarefaWaitFor(parameters, null);
		
		return retorno;
	}
	
	/**
	 * Runs on the caller's thread with no dialog; timer tasks call this directly from the Timer
	 * thread.
	 */
	public Object executaTarefaBackGround(Map<String, Object> parameters) {
		return executaTarefas(parameters, null);
	}

	/**
	 * Runs the task inside a WaitFor worker and blocks on get() until it finishes, so the caller
	 * still receives the result. Without an owner, the main frame is the parent. An interruption
	 * or execution failure is printed and null is returned.
	 */
	public Object executaTarefaWaitFor(final Map<String, Object> parameters, Component owner) {
		String titulo = "";
		
		if (owner == null)
			owner = SysRuntime.getSysRuntime().mainFrame;
		final Component parent = owner;
		
		// Only one dialog is kept at a time: the previous one is hidden before the field is
		// reassigned.
		if (waitFor != null)
			waitFor.enviaMensagem("<<HIDE>>");
		
		waitFor = new WaitFor<Object>("MONOLINHA_PROGRESSBAR_NOCANCEL", parent, titulo, 30, 40, 0) {
			protected Object doInBackground() throws Exception {
				enviaMensagem("EXECUTANDO " + SysTarefa.this.getId() + "-" +
					(SysTarefa.this.getAlias() == null ? SysTarefa.this.getNome() : SysTarefa.this.getAlias()) + "...");
				setLoopProgressoExecucao();
				Object retorno = null;
				retorno = SysTarefa.this.executaTarefas(parameters, this);
				enviaMensagem("<<HIDE>>");
				return retorno;
			}
		};			
		Object retorno = null;
		// start launches doInBackground, which shows the task id and alias (or name), runs
		// executaTarefas and hides itself.
		waitFor.start();
		
		try {
			// Blocks here until doInBackground returns.
			retorno = waitFor.get();
		} catch (InterruptedException | ExecutionException e) {
			e.printStackTrace();
		}
		
		return retorno;
	}

	/**
	 * Synchronized on the instance, so the same task cannot run in two threads at once, while
	 * different tasks can. Any exception is logged and turned into a null result.
	 */
	public synchronized Object executaTarefas(Map<String, Object> parameters, WaitFor<Object> waitFor) {
		int waitStatusLevel = Execucao.getWaitStatusLevel();
		try {
			return executaTarefa(tipoTarefa, parameters, waitFor);
		} catch (Exception e) {
			Debug.debug(e, "Erro ao Executar a tarefa " + this + "!");
			return null;
		}
		finally {
			// If the task changed Execucao's wait-status level and did not restore it, the level
			// is reset. For example, 2 before and 3 after is logged and set back to 2.
			int waitStatusLevelNew = Execucao.getWaitStatusLevel();
			if (waitStatusLevelNew != waitStatusLevel) {
				Debug.debug("O nível de waitStatus retornou (" + waitStatusLevelNew + 
					") diferente (" + waitStatusLevel + ") após a execução da tarefa " + this);
				Execucao.setWaitStatusLevel(waitStatusLevel);
			}
		}
	}
		
	/**
	 * When true, timer tasks skip their run; executaTarefa clears it at the start of each
	 * execution.
	 */
	private static boolean outraTarefaExecutando = false;
	public static void setOutraTarefaExecutando(boolean tarefaExecutando) {
		SysTarefa.outraTarefaExecutando = tarefaExecutando;
	}
		
	public static boolean getOutraTarefaExecutando() {
		return outraTarefaExecutando;
	}
	
	/**
	 * Passing true lets timer tasks run, and false makes them return without executing.
	 */
	private static boolean executaTarefasAuto = true;
	public static void setExecutaTarefasAuto(boolean pause) {
		SysTarefa.executaTarefasAuto = pause;
	}
	
	public static boolean getExecutaTarefasAuto() {
		return executaTarefasAuto;
	}
	
	/**
	 * Dispatches on the task type and writes an 'I' log row before and an 'F' row after. An
	 * exception skips the 'F' row and propagates to executaTarefas. A null map is replaced by an
	 * empty one so every branch can call get.
	 */
	private Object executaTarefa(TipoTarefa tipo, Map<String, Object> parameters, WaitFor<Object> waitFor) throws Exception
	{
		Object retorno = null;
		setOutraTarefaExecutando(false);
		tarefasLog(id, "I");
		// Scripts and SQL setters later add entries to this map, so a map passed in by the caller
		// is modified.
		if (parameters == null)
			parameters = new HashMap<String, Object>();
		
		// Opens the register form of sysTabelaCadastroId with the task's where clause and filter.
		// The window takes the alias as its name when the alias is non-empty, and the task name as
		// its reference.
		if (tipo == TipoTarefa.AtalhoCadastro) {
			SysFiltro sysFiltro = getSysFiltro();
			Cadastro cadastro = Cadastro.openCadastro(getSysConexao(), sysTabelaCadastroId, where, sysFiltro, null, null);
			if (cadastro != null) {
				if (alias != null && !alias.isEmpty()) cadastro.setName(alias);
				cadastro.setReference(nome);
			}
			retorno = cadastro;
		} else if (tipo == TipoTarefa.AtalhoConsulta) {
			// A "sysEscopo" entry must be a SysEscopoFormatado, otherwise the cast throws. When
			// present, the query opens linked to that scope; otherwise it opens standalone.
			SysFiltro sysFiltro = getSysFiltro();
			SysEscopoFormatado sysEscopoVinculado = (SysEscopoFormatado)(parameters.get("sysEscopo"));
			SysTabelaConsulta sysTabelaConsulta = SysTabelaConsulta.getSysTabelaConsulta(sysTabelaConsultaId);
			Consulta consulta = null;
			
			if (sysEscopoVinculado != null)
				consulta = Consulta.openConsulta(sysTabelaConsulta, sysEscopoVinculado, where, sysFiltro, null);
			else
				consulta = Consulta.openConsulta(sysTabelaConsulta, where, sysFiltro, null);
			
			if (consulta != null) {
				if (alias != null && !alias.isEmpty()) consulta.setName(alias);
				consulta.setReference(nome);
			}
			retorno = consulta;
		} else if (tipo == TipoTarefa.AtalhoLigacao) {
			// A link shortcut opens a form only when sysLigacaoId is non-zero and the "sysEscopo"
			// entry is a formatted or query scope. In every other case the result is null.
			SysEscopo sysEscopo = ((SysEscopo)(parameters.get("sysEscopo")));
			SysFiltro sysFiltro = getSysFiltro();
			Cadastro cadastro = null;
			if (sysEscopo instanceof SysEscopoFormatado) {
				SysEscopoFormatado sysEscopoFormatado = (SysEscopoFormatado)sysEscopo;
				if (sysEscopoFormatado != null && sysLigacaoId != 0) {
					cadastro = Cadastro.openCadastro(sysLigacaoId, sysEscopoFormatado, where, sysFiltro);
				}
			} else if (sysEscopo instanceof SysEscopoConsulta) {
				SysEscopoConsulta sysEscopoConsulta = (SysEscopoConsulta)sysEscopo;
				if (sysEscopoConsulta != null && sysLigacaoId != 0) {
					cadastro = Cadastro.openCadastro(sysLigacaoId, sysEscopoConsulta, where, sysFiltro);
				}
			}
			if (cadastro != null) {
				if (alias != null && !alias.isEmpty()) cadastro.setName(alias);
				cadastro.setReference(nome);
			}			
			retorno = cadastro;
		} else if (tipo == TipoTarefa.AtalhoMenu) {
			// Chains to another task by id and runs it through its own executaTarefa, including
			// its own progress-dialog choice. An unknown id makes getSysTarefa return null, and
			// the resulting exception is logged by executaTarefas.
			SysTarefa sysTarefa = SysTarefa.getSysTarefa(getSysConexao(), sysTarefaInvocadaId);
			retorno = sysTarefa.executaTarefa(parameters);
		} else if (tipo == TipoTarefa.ExecutaClasseJava) {
			retorno = executaClasseJava(parameters);
		} else if (tipo == TipoTarefa.CriaFuncaoSql) {
			retorno = executaCriaFuncaoSql(parameters);
		} else if (tipo == TipoTarefa.CriaJobSql) {
			retorno = executaCriaJobSql();
		} else if (tipo == TipoTarefa.CriaStoredProcedure) {
			retorno = executaCriaStoredProcedureSql(parameters);
		} else if (tipo == TipoTarefa.CriaTriggerSql) {
			retorno = executaCriaTriggerSql(parameters);
		} else if (tipo == TipoTarefa.CriaViewSql) {
			retorno = executaCriaViewSql(parameters);
		} else if (tipo == TipoTarefa.ScriptJava) {
			retorno = executaScriptJava(parameters);
		} else if (tipo == TipoTarefa.ScriptSql) {
			// Per-record execution is tried first. A false return means there is no usable
			// selection, so the script runs once with the given map.
			if (!executaScriptSqlFromCadastro(parameters))
				retorno = executaScriptSql(parameters);
		} else if (tipo == TipoTarefa.ScriptVb) {
			// For ScriptVb the stored language picks the engine; Linguagem.Vb itself has no engine
			// and ends in the error dialog below.
			if (linguagem == Linguagem.ClasseJava) {
				if (!executaClasseJavaFromCadastro(parameters))
					retorno = executaClasseJava(parameters);
			}
			else if (linguagem == Linguagem.ScriptJava)
				retorno = executaScriptJava(parameters);
			else if (linguagem == Linguagem.Sql)
				retorno = executaScriptSql(parameters);
			else {
				Window activeWindow = javax.swing.FocusManager.getCurrentManager().getFocusedWindow();
				JOptionPane.showMessageDialog(activeWindow, "Falta definir o tipo de linguagem de execução!", "Erro de execução de tarefa", JOptionPane.ERROR_MESSAGE);
			}
		} else {
			Window activeWindow = javax.swing.FocusManager.getCurrentManager().getFocusedWindow();
			JOptionPane.showMessageDialog(activeWindow, "O tipo de tarefa não está definido!", "Erro de execução de tarefa", JOptionPane.ERROR_MESSAGE);
		}

		// Reached only when no branch threw.
		tarefasLog(id, "F");
		return retorno;
	}
	
	/**
	 * Inserts a Logs row of type 'X' with the given marker. Tasks with a period are never logged.
	 * The false return on a failed insert is ignored by executaTarefa.
	 */
	private boolean tarefasLog(Integer regId, String valor) {
		if (periodo == null) {
			String query = "INSERT Logs(LRegID, LTime, LUsID, LType, LValor)\n" +
				"  VALUES(" + regId + ", GETDATE(), dbo.GetCurrentUserID(), 'X', '" + valor + "')";
			if (!getSysConexao().executaSQL(query))
				return false;
		}
		return true;
	}

	/**
	 * Runs the compiled class once per selected record of a register navigation and returns false
	 * when there is no such navigation, so the caller can fall back. With no ids selected, it runs
	 * once with the original map and invalidates every record. Otherwise each run gets a fresh map
	 * holding only registroId and cfopId.
	 */
	public boolean executaClasseJavaFromCadastro(Map<String, Object> parameters) {
		if (parameters == null)
			return false;
		
		CadastroNavegacao cadastroNavegacao = (CadastroNavegacao)parameters.get("cadastroNavegacao");
		if (cadastroNavegacao == null)
			return false;
		
		if (!(cadastroNavegacao.getSysEscopo() instanceof SysEscopoFormatado))
			return false;
		
		int cnt = cadastroNavegacao.getIds().length;
		SysEscopoFormatado sysEscopo = (SysEscopoFormatado)cadastroNavegacao.getSysEscopo();
		// An empty selection still counts as handled, so the caller does not run the class a
		// second time.
		if (cnt == 0) {
			executaClasseJava(parameters);
			sysEscopo.invalidaSysRegistros();
		} else {			
			Map<String, Object> parametersAux = null;
			// Up to five ids refresh each record's grid and detail right after its run; more than
			// five wait for one bulk invalidation at the end. For example, 3 ids give 3 individual
			// refreshes and 8 ids give one invalidaSysRegistros.
			boolean refreshIndividual = cnt <= 5;
			for (int id : cadastroNavegacao.getIds()) {
				parametersAux = new HashMap<String, Object>();
				// The id must belong to this scope; its table supplies the cfopId passed to the
				// class.
				SysRegistro sysRegistro = sysEscopo.getSysRegistro(id);
				parametersAux.put("registroId", id);
				SysTabelaFormatada sysTabela = (SysTabelaFormatada)sysRegistro.getSysTabela();
				parametersAux.put("cfopId", sysTabela.getTabelaCfopId());
				executaClasseJava(parametersAux);
				
				// Invalida os registros detalhes
				if (refreshIndividual) {
					sysRegistro.invalidaValoresGrade();
					sysEscopo.getSysDetalhe().invalidaSysDetalhe();
				}
			}
			
			// The bulk path replaces the per-record refreshes skipped above.
			if (!refreshIndividual)
				sysEscopo.invalidaSysRegistros();
		}
		
		return true;
	}

	// Obtém o nome da classe a partir do id da tarefa
	// Instancia o objeto e o executa fornecendo como parâmetro o cadastroNavegacao
	public Object executaClasseJava(Map<String, Object> parametros) {
		// The class is rebuilt from the stored bytecode on each call; the map is printed to
		// standard output before the call.
		Class<?> classe = getClasse();
		System.out.println(parametros);
		return executaClasseJava(classe, parametros);
	}
	
	// Executa um método "public Object execute(Map parametros)" numa classe java.
	// Caso não exista o método com essa assinatura será chamado o método
	// sem argumentos "public void execute()". 
	public static Object executaClasseJava(Class<?> classe, Map<String, Object> parametros) {
		// Instantiates the class with its public no-argument constructor, then calls execute(Map)
		// and returns its result. If that method does not exist, it calls execute() and returns
		// null. With a null map only execute() is tried, and its return value is passed on. A
		// failed construction leaves the instance null, which makes invoking an instance method
		// fail and return null.
		if (classe == null)
			return null;
		
		Object tarefa = null;
		
		// Para executar a classe è necessário usar reflection
		try {
			// Each constructor failure is only logged; execution goes on with a null instance.
			Constructor<?> construtor = classe.getConstructor();
			tarefa = construtor.newInstance();
		} catch (SecurityException e) {
			Debug.debug(new Throwable(), "A classe não pode ser acessada!");
		} catch (NoSuchMethodException e) {
			Debug.debug(new Throwable(), "O construtor padrão (sem argumentos) não existe!");
		} catch (IllegalArgumentException e) {
			Debug.debug(new Throwable(), "Foram usados argumentos inválidos na chamada do construtor da classe!");
		} catch (InstantiationException e) {
			Debug.debug(new Throwable(), "Ocorreu erro durante a criação da instancia do objeto!");
		} catch (IllegalAccessException e) {
			Debug.debug(new Throwable(), "O construtor não pode ser acessado!");
		} catch (InvocationTargetException e) {
			Debug.debug(new Throwable(), "Erro na execução do construtor!");
		}
		
		Method executador = null;
		// trataExcecaoInvoke returns true only for NoSuchMethodException, so any other failure
		// stops here with null instead of trying the next signature.
		if (parametros != null) {
			try {
				executador = classe.getMethod("execute", Map.class);
				return executador.invoke(tarefa, parametros);
			} catch (Exception e) {
				if (!trataExcecaoInvoke(e, "public void execute(Map parametros)"))
					return null;
			}
		
			// The no-argument fallback discards the method's result and always returns null.
			try {
				executador = classe.getMethod("execute");
				executador.invoke(tarefa);
				return null;
			} catch (Exception e) {
				if (!trataExcecaoInvoke(e, "public void execute()"))
					return null;
			}
		} else {
			// Without parameters, execute() is the only signature tried and its result is
			// returned.
			try {
				executador = classe.getMethod("execute");
				return executador.invoke(tarefa);
			} catch (Exception e) {
				if (!trataExcecaoInvoke(e, "public void execute()"))
					return null;
			}
		}
		
		return null;
	}
	
	/**
	 * Logs a message matching the reflection failure. It returns true only for a missing method,
	 * which tells the caller to try the next signature. InvocationTargetException also prints the
	 * stack trace of the exception the task itself threw.
	 */
	private static boolean trataExcecaoInvoke(Exception e, String nomeMetodo) {
		if (e instanceof SecurityException) {
			Debug.debug(new Throwable(), "A classe não pode ser acessada!");
			return false;
		} else if (e instanceof NoSuchMethodException) {
			Debug.debug(new Throwable(), "O método \"" + nomeMetodo + "\" não existe!");
			return true;
		} else if (e instanceof IllegalArgumentException) {
			Debug.debug(new Throwable(), "Foram usados argumentos inválidos na chamada do método!");
			return false;
		} else if (e instanceof IllegalAccessException) {
			Debug.debug(new Throwable(), "O método não pode ser acessado!");
			return false;
		} else if (e instanceof InvocationTargetException) {
			InvocationTargetException invocationTargetException = (InvocationTargetException)e;
			Debug.debug(new Throwable(), "Erro na execução do método: " + invocationTargetException.getTargetException());
			invocationTargetException.printStackTrace();
			return false;
		}
		Debug.debug(e, "Erro não reconhecido");
		return false;
	}

	/**
	 * With the cache disabled, the routine is reread before each run. The ScriptJava column is
	 * used only when nothing is cached yet; a routine cached under another language is returned as
	 * it is.
	 */
	public Object executaScriptJava(Map<String, Object> parameters) {
		if (!cacheRotinaAtivo)
			invalidaRotina();
		
		// The local shadows the field; a null or empty result is reported by the static overload.
		String rotina = getRotina(SysTarefa.Linguagem.ScriptJava);
		return executaScriptJava(getSysConexao(), this, rotina, parameters);
	}
	
	/**
	 * Runs ad-hoc script text with no task and no parameters; the namespace name is then derived
	 * from the text's hash.
	 */
	public static Object executaScriptJava(SysConexao sysConexao, String rotina) {
		return executaScriptJava(sysConexao, null, rotina, null);
	}
	
	/**
	 * Lazy accessor; the first call builds and configures the interpreter.
	 */
	public static Interpreter getInterpreter() {
		if (interpreter == null)
			initInterpreter();
		return interpreter;
	}
	
	/**
	 * Walks up to the root namespace, where initInterpreter's imports live. The self-parent check
	 * stops the loop if a namespace ever reports itself as its own parent.
	 */
	public static NameSpace getGlobalNameSpace() {
		Interpreter interpreter = getInterpreter();
		NameSpace nameSpace = interpreter.getNameSpace();
		// Each script namespace is created as a child of the namespace found here, so scripts
		// inherit its imports.
		while (nameSpace.getParent() != null && nameSpace != nameSpace.getParent())
			nameSpace = nameSpace.getParent();
		return nameSpace;
	}

	/**
	 * Replaces the shared interpreter: it sets the runtime class loader, adds every runtime
	 * class-path URL and evaluates package imports, so scripts can use those classes without
	 * importing them. One try covers the whole sequence, so a failure skips the remaining URLs and
	 * imports.
	 */
	static void initInterpreter() {
		SysRuntime sysRuntime = SysRuntime.getSysRuntime();
		interpreter = new Interpreter();
		
		// Scripts resolve classes through the same XClassLoader that defines compiled task
		// classes.
		interpreter.setClassLoader(SysRuntime.getClassLoader());
		
		Debug.debug("Class Path Debug");
		try {
			for (URL url : sysRuntime.getClassPath()) {
				Debug.debug("Acrescentando classPath: " + url.toString());
				interpreter.getClassManager().addClassPath(url);
			}
		
			// Imports are evaluated in the global namespace and seen by every child namespace.
			interpreter.eval("import com.quadelor.jbusiness.*;");
			interpreter.eval("import com.quadelor.jbusiness.Constantes.*;");
			interpreter.eval("import com.quadelor.jbusiness.gui.formCadastro.*;");
			interpreter.eval("import com.quadelor.jbusiness.gui.panels.*;");
			interpreter.eval("import com.quadelor.jbusiness.gui.formTarefa.*;");
			interpreter.eval("import com.quadelor.jbusiness.gui.*;");
			interpreter.eval("import com.quadelor.jbusiness.uteis.*;");
			interpreter.eval("import com.quadelor.jbusiness.sys.SysRuntime;");
			interpreter.eval("import com.quadelor.jbusiness.sys.SysConexao;");
			interpreter.eval("import com.quadelor.jbusiness.sys.SysTarefa;");
			interpreter.eval("import com.quadelor.jbusiness.sys.SysTarefaParametro;");
			interpreter.eval("import com.quadelor.jbusiness.sys.SysRelatorio;");
			interpreter.eval("import com.quadelor.jbusiness.sys.SysRelatorioDinamico;");
			interpreter.eval("import com.quadelor.jbusiness.database.*;");
			interpreter.eval("import com.quadelor.sys.*;");
			interpreter.eval("import com.quadelor.sys.campo.*;");
			interpreter.eval("import com.quadelor.sys.detalhe.*;");
			interpreter.eval("import com.quadelor.sys.escopo.*;");
			interpreter.eval("import com.quadelor.sys.filtro.*;");
			interpreter.eval("import com.quadelor.sys.tabela.*;");
			interpreter.eval("import com.quadelor.sys.valor.*;");			
		} catch (EvalError e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Evaluates the script in a fresh child namespace. The map is exposed as a "parameters"
	 * variable and each non-null entry as a variable of its own. Errors are shown in dialogs and
	 * leave a null result. Afterwards the nesting level is restored and the namespace is cleared,
	 * so script variables do not persist between runs.
	 */
	public static Object executaScriptJava(SysConexao sysConexao, SysTarefa sysTarefa, String rotina, Map<String, Object> parameters) {
		String nomeTarefa = null;
		if (sysTarefa != null)
			 nomeTarefa = sysTarefa.toString();
		else if (rotina != null)
			nomeTarefa = String.class.getName() + "@" + Integer.toHexString(rotina.hashCode());
		
		// A null or empty script is reported and returns null before any namespace is created.
		if (rotina == null || rotina.length() == 0) {
			String message = "O script está vazio";
			if (sysTarefa != null)
				message = "O script da tarefa \"" + nomeTarefa + "\" está vazio";

			JOptionPane.showMessageDialog(null, message, "Execução de Tarefa", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		
		if (parameters == null)
			parameters = new HashMap<String, Object>();
		
		// Entries the caller already set win over these defaults. A null sysTarefa is stored in
		// the map but skipped by setParameters, so the script can reach it only through
		// parameters.get.
		if (!parameters.containsKey("sysTarefa"))
			parameters.put("sysTarefa", sysTarefa);		
		if (!parameters.containsKey("sysConexao"))
			parameters.put("sysConexao", sysConexao);
		
		Object retorno = null;
		// The block serializes evaluations that enter it through the same nextLevel value.
		synchronized (nextLevel) {
			NameSpace newNameSpace = new NameSpace(getGlobalNameSpace(), nomeTarefa);
			// Saved so the finally block can restore the level after an error.
			int localNextLevel = nextLevel;
			try {
				setParameters(parameters, newNameSpace);
				
				// Raised around eval so nested script calls see a deeper level. If it is not back
				// at the saved value after eval, a message goes to standard error: for example, 0
				// before, 1 during and 0 after is accepted.
				nextLevel = nextLevel + 1;
				// The interpreter field is set at this point because getGlobalNameSpace, called
				// above, initialized it.
				retorno = interpreter.eval(rotina, newNameSpace);
				nextLevel = nextLevel - 1;
				if (nextLevel != localNextLevel) {
					String mensagem = "A rotina provocou retorno inválido de nível de execução!";
					if (nomeTarefa != null)
						mensagem = "A rotina da tarefa " + nomeTarefa + " provocou retorno inválido de nível de execução!";
					
					System.err.println(mensagem);
				}
			} catch (TargetError e) {
				// TargetError and ParseException extend EvalError in BeanShell, so they must be
				// caught before the general EvalError.
				Throwable throwable = e.getTarget();
				String message = "Erro: A execução do script da " + sysTarefa + " gerou uma exceção " + throwable + " \n" +
					"'" + e.getMessage() + "' \n" +
					"na linha: " + e.getErrorLineNumber();
				JOptionPane.showMessageDialog(null, message, "Execução de JavaScript", JOptionPane.ERROR_MESSAGE);
			} catch (ParseException e) {
				String message = "Erro: A execução do script da " + sysTarefa + " gerou um erro de interpretação \n" + 
					"'" + e.getMessage() + "' \n" +
					"na linha: ";
				// The line number of a parse error may be unavailable, so its lookup is guarded
				// separately.
				try {
					message += e.getErrorLineNumber();
				} catch (Exception e2) {
					message += "<linha indefinida>";
				}
				JOptionPane.showMessageDialog(null, message, "Execução de JavaScript", JOptionPane.ERROR_MESSAGE);
			} catch (EvalError e) {
				String message = "Erro: A execução do script da " + sysTarefa + " gerou um erro de execução \n" + 
					"'" + e.getMessage() + "' \n" +
					"Texto '" + e.getErrorText() + "' \n" +
					"na linha: " + e.getErrorLineNumber();
				JOptionPane.showMessageDialog(null, message, "Execução de JavaScript", JOptionPane.ERROR_MESSAGE);
				Debug.debug(message);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on success and on every error path, so a failing script cannot leave the
				// level raised.
				nextLevel = localNextLevel;
				newNameSpace.clear();
			}					
		}
		return retorno;
	}
	
	/**
	 * Defines one typed variable per non-null entry plus "parameters" holding the whole map. For
	 * example, {"registroId"=7} creates registroId with type Integer and value 7. A UtilEvalError
	 * is printed and stops the remaining entries.
	 */
	private static void setParameters(Map<String, Object> parameters, NameSpace newNameSpace) throws EvalError {
		if (parameters == null)
			return;

		try {
			Modifiers modifiers = new Modifiers();
			// Each variable's declared type is the value's runtime class, not the map's declared
			// Object.
			newNameSpace.setTypedVariable("parameters", parameters.getClass(), parameters, modifiers);
			
			Set<Entry<String, Object>> parametersSet = parameters.entrySet();
			Object valor = null;
			String key = null;
			for (Entry<String, Object> parametro : parametersSet) {	
				valor = parametro.getValue();
				key = parametro.getKey();
				// Null values are not defined at all, so a script referring to such a name fails
				// with an undefined-variable error rather than seeing null.
				if (valor == null)
					continue;								
				
				newNameSpace.setTypedVariable(key, valor.getClass(), valor, modifiers);
			}
			
		} catch (UtilEvalError e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Runs the SQL routine once per selected record of a register navigation, using the same
	 * five-record refresh threshold as executaClasseJavaFromCadastro. Here, an empty selection
	 * returns false, and the caller then runs the routine once.
	 */
	public boolean executaScriptSqlFromCadastro(Map<String, Object> parameters) {
		if (parameters == null)
			return false;
		
		CadastroNavegacao cadastroNavegacao = (CadastroNavegacao)parameters.get("cadastroNavegacao");
		if (cadastroNavegacao == null)
			return false;
		
		if (!(cadastroNavegacao.getSysEscopo() instanceof SysEscopoFormatado))
			return false;
		
		// One map is reused for every record; registroId and cfopId are overwritten on each pass.
		Map<String, Object> parametersAux = new HashMap<String, Object>();
		SysEscopoFormatado sysEscopo = (SysEscopoFormatado)cadastroNavegacao.getSysEscopo();
		// Returning false here makes executaTarefa run the routine once with the original map.
		int cnt = cadastroNavegacao.getIds().length;
		if (cnt == 0)
			return false;
		boolean refreshIndividual = cnt <= 5;
		for (int id : cadastroNavegacao.getIds()) {
			SysRegistro sysRegistro = sysEscopo.getSysRegistro(id);
			parametersAux.put("registroId", id);
			SysTabelaFormatada sysTabela = (SysTabelaFormatada)sysRegistro.getSysTabela();
			parametersAux.put("cfopId", sysTabela.getTabelaCfopId());
			executaScriptSql(parametersAux);
			
			// Invalida os registros detalhes
			if (refreshIndividual) {
				sysRegistro.invalidaValoresGradeAll();
				sysEscopo.getSysDetalhe().invalidaSysDetalheAll();
			}
		}
		
		if (!refreshIndividual)
			sysEscopo.invalidaSysRegistros();
		
		return true;
	}
	
	public Object executaScriptSql(Map<String, Object> parameters) {		
		if (linguagem != SysTarefa.Linguagem.Sql) {
			JOptionPane janela = new JOptionPane(
					"A linguagem da tarefa de criação de função SQL deve ser SQL",
					JOptionPane.ERROR_MESSAGE);
			janela.setVisible(true);
			return false;
		}
		
		if (!cacheRotinaAtivo)
			invalidaRotina();
		
		String rotina = getRotina();
		String MARCADOR = "/*SETTERS*/";
		// The routine must declare every @key it expects before the marker, because only SET lines
		// are generated.
		int beg = rotina.indexOf(MARCADOR);
		// Without the marker, the routine runs with no parameters and the map is not read.
		if (beg == -1)
			return getSysConexao().executaSQL(rotina);
		int end = beg + MARCADOR.length();
		
		StringBuffer setters = new StringBuffer(rotina.substring(0, beg));
		ArrayList<Object> values = new ArrayList<Object>(parameters.size());
		int cnt = 0;
		for (String key : parameters.keySet()) {
			Object valor = parameters.get(key);
			// Other value types, such as the navigation object, are skipped and get no SET line.
			if (!(valor instanceof String) && !(valor instanceof Integer) && !(valor instanceof Date))
				continue;
			
			if (cnt > 0)
				setters.append("\n");		
			// The map key becomes the SQL variable name unchanged.
			setters.append("SET @" + key + " = ?");
			values.add(parameters.get(key));
			cnt++;
		}
		setters.append(rotina.substring(end));
		
		// The Boolean result of executaSQL is the task's result.
		return getSysConexao().executaSQL(setters.toString(), values.toArray());
	}
	
	/**
	 * Requires the sysadmin role. When a periodicity other than Nenhuma is set and the routine is
	 * not empty, it creates or updates the task's SQL Agent job, step and schedule; otherwise it
	 * deletes the job and clears CTFJobID. Returns false if the role check or the batch fails.
	 */
	public boolean executaCriaJobSql() {
		String title = "Cria Job SQL";
		if (!getSysConexao().isMemberOfSysAdmin()) {
			String message = "O usuário corrente não faz parte do grupo \"sysadmin\".";
			JOptionPane.showMessageDialog(null, message, title,
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		String rotina = getRotina();		
		String comando = "";
		int freqType = 0;
		int freqInterval = 0;
		int freqSubdayType = 0;
		int freqSubdayInterval = 0;
		int freqRecurrenceFactor = 0;
		int onFailAction = 0;
		
		// Without a start date, the current moment sets the schedule start and the weekday or day
		// of month.
		Date dataInicio = getDataInicio();
		if (dataInicio == null)
			dataInicio = new Date();
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(dataInicio.getTime());
		// The weekday feeds the weekly case through getFreqInterval; the day of month is used as
		// is by the monthly case.
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		
		// Date and time are inserted as bare numbers, for example 20240131 and 093000 for a start
		// at 09:30:00.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		String activeStartDate = dateFormat.format(dataInicio);
		SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");
		String activeStartTime = timeFormat.format(dataInicio);
		// The job is deleted when there is no periodicity, when it is Nenhuma, or when the routine
		// is null or empty.
		if (getPeriodicidade() != null && getPeriodicidade() != Periodicidade.Nenhuma && rotina != null && !rotina.isEmpty()) {
			switch (getPeriodicidade()) {
				case Horária:
					freqType = 4;
					freqInterval = 1;
					freqSubdayType = 8;
					freqSubdayInterval = 1;
					freqRecurrenceFactor = 0;
					onFailAction = 1;
					break;
				case Diária:
					freqType = 4;
					freqInterval = 1;
					freqSubdayType = 0;
					freqSubdayInterval = 0;
					freqRecurrenceFactor = 0;
					onFailAction = 1;
					break;
				case Semanal:
					freqType = 8;
					// Weekly schedules run on the start date's weekday, so a start on a Wednesday
					// gives 8.
					freqInterval = getFreqInterval(dayOfWeek);
					freqSubdayType = 0;
					freqSubdayInterval = 0;
					freqRecurrenceFactor = 1;
					onFailAction = 1;
					break;
				case Mensal:
					freqType = 16;
					// Monthly schedules run on the start date's day, so a start on the 15th gives
					// 15.
					freqInterval = dayOfMonth;
					freqSubdayType = 0;
					freqSubdayInterval = 0;
					freqRecurrenceFactor = 1;
					onFailAction = 1;
					break;
				// This case leaves the subday and recurrence values at 0 and chooses a different
				// failure action from the other cases.
				case SQLAgentIniciar:
					freqType = 64;
					freqInterval = 0;
					onFailAction = 3;
					break;
				default:
					break;
			}			

			// Zero-pads the id and keeps the last six digits: id 42 gives "000042".
			String strTarefaId = "000000" + getId();
			strTarefaId = UtilString.right(strTarefaId, 6);
			String nomeDb = getSysConexao().getNomeDb();
			getSysConexao().getUsuario();
			
			// With database id 7 and task 42, the names are JOB007000042, STP007000042 and
			// SCH007000042. The batch reuses the stored CTFJobID only if that job still exists
			// under the expected name; otherwise it adds a job and saves its id. The step and
			// schedule are then added once and updated on later runs, with the routine embedded as
			// a SQL string literal.
			comando = "DECLARE @TarefaId INT \n" +
					"DECLARE @JOBID UNIQUEIDENTIFIER \n" +
					"DECLARE @DBID INT \n" +
					"DECLARE @STPID INT \n" +
					"DECLARE @SCHID INT \n" +
					"DECLARE @USERNAME VARCHAR(125) \n" +
					"DECLARE @DBNAME VARCHAR(125) \n" +
					"DECLARE @XJOBNome VARCHAR(30) \n" +
					"DECLARE @JOBNome VARCHAR(30) \n" +
					"DECLARE @STPNome VARCHAR(30) \n" +
					"DECLARE @SCHNome VARCHAR(30) \n" +
					"SET @TarefaID=" + getId() + " \n" +
					"SET @DBID = DB_ID('" + nomeDb + "') \n" +
					"SET @DBNAME = DB_NAME(@DBID) \n" +
					"SET @JOBNome = 'JOB' + RIGHT('000' + CONVERT(VARCHAR, @DBID), 3) + '" + strTarefaId + "' \n" +
					"SET @STPNome = 'STP' + RIGHT('000' + CONVERT(VARCHAR, @DBID), 3) + '" + strTarefaId + "' \n" +
					"SET @SCHNome = 'SCH' + RIGHT('000' + CONVERT(VARCHAR, @DBID), 3) + '" + strTarefaId + "' \n" +
					"SELECT @JOBID=CTFJobID, @USERNAME='US_'+RIGHT('00000'+CONVERT(VARCHAR,CTFUsuarioID),5), @XJOBNome=(SELECT NAME FROM MSDB.DBO.SYSJOBS_VIEW WHERE JOB_ID=CTFJobID) \n" +
				    "  FROM CFOPsTarefas WHERE CFOPsTarefa_ID = @TarefaID \n" +
					"IF NOT EXISTS(SELECT * FROM MSDB.DBO.SYSJOBS_VIEW WHERE JOB_ID=@JOBID) \n" +
					"  SET @JOBID=NULL \n" +
					"IF @JOBID IS NULL OR @JOBNome<>@XJobNome \n" +
					"  BEGIN \n" +
					"  EXEC MSDB.DBO.SP_ADD_JOB @JOBNome, @JOB_ID=@JOBID OUTPUT \n" +
					"  UPDATE CFOPsTarefas SET CTFJOBID=@JOBID WHERE CFOPsTarefa_ID = @TarefaID \n" +
					"  END \n" +
					"SELECT @STPID=STEP_ID FROM MSDB.DBO.SYSJOBSTEPS \n" +
					"  WHERE STEP_NAME=@STPNome AND JOB_ID=@JOBID \n" +
					"IF @STPID IS NULL \n" +
					"  BEGIN \n" +
				    "  EXEC MSDB.DBO.SP_ADD_JOBSTEP @JOB_ID=@JOBID, \n" +
					"                               @STEP_NAME=@STPNome, \n" +
					"                               @COMMAND=" + Conversion.toStringSql(getRotina()) + ", \n" +
				    "                               @DATABASE_NAME=@DBNAME, \n" +
					"                               @RETRY_ATTEMPTS=" + nroTentativas + ", \n" +
				    "                               @RETRY_INTERVAL=" + intervalo + ", \n" +
				    "                               @DATABASE_USER_NAME=@USERNAME, \n" +
				    "                               @ON_FAIL_ACTION=" + onFailAction + " \n" +
				    "  EXEC MSDB.DBO.SP_ADD_JOBSERVER @JOB_ID=@JOBID \n" +
					"  END \n" +
				    "ELSE \n" +
				    "  EXEC MSDB.DBO.SP_UPDATE_JOBSTEP @JOB_ID=@JOBID, \n" +
				    "                                  @STEP_ID=@STPID, \n" +
					"                                  @COMMAND=" + Conversion.toStringSql(getRotina()) + ", \n" +
				    "                                  @DATABASE_NAME=@DBNAME, \n" +
					"                                  @RETRY_ATTEMPTS=" + nroTentativas + ", \n" +
				    "                                  @RETRY_INTERVAL=" + intervalo + ", \n" +
				    "                                  @DATABASE_USER_NAME=@USERNAME, \n" +
				    "                                  @ON_FAIL_ACTION=" + onFailAction + " \n" +
					"SELECT @SCHID=SCHEDULE_ID FROM MSDB.DBO.SYSJOBSCHEDULES WHERE JOB_ID=@JOBID \n" +
				    "IF @SCHID IS NULL \n" +
				    "  EXEC MSDB.DBO.SP_ADD_JOBSCHEDULE @JOB_ID=@JOBID, \n" +
				    "                                   @NAME=@SCHNome, \n" +
				    "                                   @FREQ_TYPE=" + freqType + ", \n" +
				    "                                   @FREQ_INTERVAL=" + freqInterval + ", \n" +
				    "                                   @FREQ_SUBDAY_TYPE=" + freqSubdayType + ", \n" +
				    "                                   @FREQ_SUBDAY_INTERVAL=" + freqSubdayInterval + ", \n" +
				    "                                   @FREQ_RECURRENCE_FACTOR=" + freqRecurrenceFactor + ", \n" +
				    "                                   @ACTIVE_START_DATE=" + activeStartDate + ", \n" +
				    "                                   @ACTIVE_START_TIME=" + activeStartTime + " \n" +
				    "ELSE \n" +
				    "  EXEC MSDB.DBO.SP_UPDATE_JOBSCHEDULE @JOB_ID=@JOBID, \n" +
				    "                                      @NAME=@SCHNome, \n" +
				    "                                      @FREQ_TYPE=" + freqType + ", \n" +
				    "                                      @FREQ_INTERVAL=" + freqInterval + ", \n" +
				    "                                      @FREQ_SUBDAY_TYPE=" + freqSubdayType + ", \n" +
				    "                                      @FREQ_SUBDAY_INTERVAL=" + freqSubdayInterval + ", \n" +
				    "                                      @FREQ_RECURRENCE_FACTOR=" + freqRecurrenceFactor + ", \n" +
				    "                                      @ACTIVE_START_DATE=" + activeStartDate + ", \n" +
				    "                                      @ACTIVE_START_TIME=" + activeStartTime + " ";
			
			// Adds a second step whose name has "STP" replaced by "STPRETRY" (STPRETRY007000042 in
			// the example above). On success it continues at the main step's id, and it is added
			// only if no step with that name exists.
			if (getPeriodicidade() == Periodicidade.SQLAgentIniciar) {
				comando += "\nSELECT @STPID=STEP_ID FROM MSDB.DBO.SYSJOBSTEPS \n" +
					"  WHERE STEP_NAME=@STPNome AND JOB_ID=@JOBID \n" +
					"SET @STPNome = REPLACE(@stpnOME, 'STP', 'STPRETRY') \n" +
					"IF @STPID IS NOT NULL AND NOT EXISTS(SELECT * FROM MSDB.DBO.SYSJOBSTEPS WHERE JOB_ID=@JOBID AND STEP_NAME=@STPNome) \n" +
					"  EXEC MSDB.DBO.SP_ADD_JOBSTEP @JOB_ID=@JOBID, \n" +
					"                               @STEP_NAME=@STPNome, \n" +
					"                               @COMMAND='PRINT ''Utilizado para reiniciar o step principal''', \n" +
					"                               @DATABASE_NAME=@DBNAME, \n" +
					"                               @ON_SUCCESS_ACTION=4, \n" +
					"                               @ON_SUCCESS_STEP_ID=@STPID";
			}
			
			if (!getSysConexao().executaSQL(comando))
				return false;
		} else {
			// Deletes the job only if the stored id still refers to an existing job, then always
			// clears CTFJobID.
			comando = "DECLARE @JOBID UNIQUEIDENTIFIER \n" +
					"DECLARE @TarefaId INT \n" +
					"SET @TarefaID=" + getId() + " \n" +
					"SELECT @JOBID=CTFJobID FROM CFOPsTarefas WHERE CFOPsTarefa_ID = @TarefaID \n" +
					"IF NOT EXISTS(SELECT * FROM MSDB.DBO.SYSJOBS_VIEW WHERE JOB_ID=@JOBID) \n" +
					"  SET @JOBID=NULL \n" +
					"IF @JOBID IS NOT NULL \n" +
					"  EXEC MSDB.DBO.SP_DELETE_JOB @JOB_ID=@JOBID \n" +
					"UPDATE CFOPsTarefas SET CTFJobID=NULL WHERE CFOPsTarefa_ID = @TarefaID";
			if (!getSysConexao().executaSQL(comando))
				return false;
		}
		
		return true;
	}

	/**
	 * Maps a Calendar weekday to one bit, doubling from Sunday = 1 to Saturday = 64, so Wednesday
	 * gives 8; any other value gives 0.
	 */
	static int getFreqInterval(int dayOfWeek) {
		int freqInterval = 0;
		switch (dayOfWeek) {
			case Calendar.SUNDAY:
				freqInterval = 1;
				break;
			case Calendar.MONDAY:
				freqInterval = 2;
				break;
			case Calendar.TUESDAY:
				freqInterval = 4;
				break;
			case Calendar.WEDNESDAY:
				freqInterval = 8;
				break;
			case Calendar.THURSDAY:
				freqInterval = 16;
				break;
			case Calendar.FRIDAY:
				freqInterval = 32;
				break;
			case Calendar.SATURDAY:
				freqInterval = 64;
				break;
			default:
				break;
		}
		return freqInterval;
	}

	/**
	 * Recreates a SQL function from the routine. If the function exists, its permissions are
	 * saved, the backup is dropped and the current function is renamed to the backup. The routine
	 * then runs as CREATE. On success the permissions are reapplied; on failure the backup is
	 * renamed back if the new function is missing. The cache is always cleared first, so the
	 * latest text is used.
	 */
	public Object executaCriaFuncaoSql(Map<String, Object> parameters) {
		if (linguagem != SysTarefa.Linguagem.Sql) {
			JOptionPane janela = new JOptionPane(
					"A linguagem da tarefa de criação de função SQL deve ser SQL",
					JOptionPane.ERROR_MESSAGE);
			janela.setVisible(true);
			return false;
		}		
		String title = "Cria/Altera Função SQL";
		
		// Desabilita o cache
		invalidaRotina();
		
		String rotina = getRotina();
		
		StringTokenizer tokenizer = new StringTokenizer(rotina);
		// Each hasMoreTokens check guards the next nextToken call, so a short routine shows the
		// dialog instead of throwing.
		if (!tokenizer.hasMoreTokens() || !tokenizer.nextToken(" ").equals("/*ALTER_CREATE*/")
			|| !tokenizer.hasMoreTokens() || !tokenizer.nextToken(" ").equals("FUNCTION")
			|| !tokenizer.hasMoreTokens()) {
			String message = "A rotina da tarefa de criação de função SQL deve começar com \"/*ALTER_CREATE*/\" seguido de \"FUNCTION\". ";
			JOptionPane.showMessageDialog(null, message, title,
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// The name ends at a space or '(': "dbo.fnTotal(@a INT)" yields "dbo.fnTotal".
		String nomeObjeto = tokenizer.nextToken(" (");
		String nomeObjetoOld = null;
		Pattern patternOld = Pattern.compile("/*OLD*/", Pattern.CASE_INSENSITIVE + Pattern.LITERAL);
		Matcher matcherNomeObjeto = patternOld.matcher(nomeObjeto);
		if (matcherNomeObjeto.find()) {
			nomeObjeto = matcherNomeObjeto.replaceAll(Matcher.quoteReplacement(""));
			nomeObjetoOld = matcherNomeObjeto.replaceAll(Matcher.quoteReplacement("Old"));
		}
		
		// Checked before running the routine, so the rename-and-restore path applies only to
		// replacing an existing function.
		boolean objetoExiste = getSysConexao().objetoExiste(nomeObjeto);
		SortedSet<Permissao> permissoes = null;
		if (objetoExiste) {
			// Salva as permissões para depois fazer a aplicação
			permissoes = (SortedSet<Permissao>) Permissao.getPermissoes(getSysConexao(), nomeObjeto, null);
		
			// Any existing backup is removed first so the rename to the backup name can succeed; a
			// failure aborts before anything is changed.
			if (!getSysConexao().apagaFuncao(nomeObjetoOld))
				return false;
			if (!getSysConexao().renomeiaObjeto(nomeObjeto, nomeObjetoOld))
				return false;
		}

		Pattern patternAlterCreate = Pattern.compile("/*ALTER_CREATE*/", Pattern.CASE_INSENSITIVE + Pattern.LITERAL);
		Matcher matcherRotina = patternAlterCreate.matcher(rotina);
		rotina = matcherRotina.replaceAll("CREATE");		
		matcherRotina = patternOld.matcher(rotina);
		rotina = matcherRotina.replaceAll("");

		// Troca os marcadores Nome/*Nome*/ pelo valor do parametro do mesmo nome
		if (parameters != null) {
			Set<Entry<String, Object>> parametersSet = parameters.entrySet();
			Object valor = null;
			String key = null;
			for (Entry<String, Object> parametro : parametersSet) {	
				valor = parametro.getValue();
				key = parametro.getKey();
				if (!(valor instanceof String))
					continue;

				key = key + "/*" + key + "*/";
				valor = (String)parametro.getValue();
				rotina = rotina.replace(key, (String)valor);
			}
		}

		// Converte os fins de linha para CRLF
		rotina = UtilString.converteTipoFimLinha(new StringBuffer(rotina), "\r\n").toString();
		
		// Success requires both that the batch succeeds and that the object exists afterwards.
		boolean objetoCriado = getSysConexao().executaSQL(rotina);
		objetoExiste = getSysConexao().objetoExiste(nomeObjeto);
		boolean objetoOldExiste = getSysConexao().objetoExiste(nomeObjetoOld);
		// Permissions are reapplied only when the object existed before this run.
		if (objetoCriado && objetoExiste) {
			// Se existiam permissões anteriores então faz a aplicação das mesmas
			if (permissoes != null)
				getSysConexao().executaSQL(Permissao.getComandoAdicionaPermissoes(permissoes));
			return true;
		}

		// Houve erro ao recriar a função
		if (!objetoExiste) {
			String message = "Não foi possível criar a Função, verifique o código.";
			JOptionPane.showMessageDialog(null, message, title,	JOptionPane.ERROR_MESSAGE);
		}

		// Restaura o objeto old após a tentativa de recriação
		if (objetoOldExiste && !objetoExiste)
			getSysConexao().renomeiaObjeto(nomeObjetoOld, nomeObjeto);

		// Reached when the batch failed or the object is missing, after the possible restore.
		return false;
	}
	
	/**
	 * Same steps as executaCriaFuncaoSql, but the header keyword "VIEW" is matched
	 * case-insensitively and the backup is dropped with apagaView.
	 */
	public Object executaCriaViewSql(Map<String, Object> parameters) {
		if (linguagem != SysTarefa.Linguagem.Sql) {
			JOptionPane janela = new JOptionPane(
					"A linguagem da tarefa de criação de view SQL deve ser SQL",
					JOptionPane.ERROR_MESSAGE);
			janela.setVisible(true);
			return false;
		}				
		String title = "Cria/Altera View SQL";
		
		// Desabilita o cache
		invalidaRotina();
		
		String rotina = getRotina();
		
		StringTokenizer tokenizer = new StringTokenizer(rotina);
		if (!tokenizer.hasMoreTokens() || !tokenizer.nextToken(" ").equals("/*ALTER_CREATE*/")
			|| !tokenizer.hasMoreTokens() || !tokenizer.nextToken(" ").equalsIgnoreCase("VIEW")
			|| !tokenizer.hasMoreTokens()) {
			String message = "A rotina da tarefa de criação de view SQL deve começar com \"/*ALTER_CREATE*/\" seguido de \"VIEW\". ";
			JOptionPane.showMessageDialog(null, message, title,
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		String nomeObjeto = tokenizer.nextToken(" (");
		String nomeObjetoOld = null;
		Pattern patternOld = Pattern.compile("/*OLD*/", Pattern.CASE_INSENSITIVE + Pattern.LITERAL);
		Matcher matcherNomeObjeto = patternOld.matcher(nomeObjeto);
		if (matcherNomeObjeto.find()) {
			nomeObjeto = matcherNomeObjeto.replaceAll(Matcher.quoteReplacement(""));
			nomeObjetoOld = matcherNomeObjeto.replaceAll(Matcher.quoteReplacement("Old"));
		}
		
		boolean objetoExiste = getSysConexao().objetoExiste(nomeObjeto);
		SortedSet<Permissao> permissoes = null;
		if (objetoExiste) {
			// Salva as permissões para depois fazer a aplicação
			permissoes = (SortedSet<Permissao>) Permissao.getPermissoes(getSysConexao(), nomeObjeto, null);
			
			if (!getSysConexao().apagaView(nomeObjetoOld))
				return false;
			if (!getSysConexao().renomeiaObjeto(nomeObjeto, nomeObjetoOld))
				return false;
		}
		Pattern patternAlterCreate = Pattern.compile("/*ALTER_CREATE*/", Pattern.CASE_INSENSITIVE + Pattern.LITERAL);
		Matcher matcherRotina = patternAlterCreate.matcher(rotina);
		rotina = matcherRotina.replaceAll("CREATE");		
		matcherRotina = patternOld.matcher(rotina);
		rotina = matcherRotina.replaceAll("");

		// Troca os marcadores Nome/*Nome*/ pelo valor do parametro do mesmo nome
		if (parameters != null) {
			Set<Entry<String, Object>> parametersSet = parameters.entrySet();
			Object valor = null;
			String key = null;
			for (Entry<String, Object> parametro : parametersSet) {	
				valor = parametro.getValue();
				key = parametro.getKey();
				if (!(valor instanceof String))
					continue;

				key = key + "/*" + key + "*/";
				valor = (String)parametro.getValue();
				rotina = rotina.replace(key, (String)valor);
			}
		}

		// Converte os fins de linha para CRLF
		rotina = UtilString.converteTipoFimLinha(new StringBuffer(rotina), "\r\n").toString();
		
		boolean objetoCriado = getSysConexao().executaSQL(rotina);
		objetoExiste = getSysConexao().objetoExiste(nomeObjeto);
		boolean objetoOldExiste = getSysConexao().objetoExiste(nomeObjetoOld);
		if (objetoCriado && objetoExiste) {
			// Se existiam permissões anteriores então faz a aplicação das mesmas
			if (permissoes != null)
				getSysConexao().executaSQL(Permissao.getComandoAdicionaPermissoes(permissoes));
			return true;
		}

		// Houve erro ao recriar a view
		if (!objetoExiste) {
			String message = "Não foi possível criar a View, verifique o código.";
			JOptionPane.showMessageDialog(null, message, title,	JOptionPane.ERROR_MESSAGE);
		}

		// Restaura o objeto old após a tentativa de recriação
		if (objetoOldExiste && !objetoExiste)
			getSysConexao().renomeiaObjeto(nomeObjetoOld, nomeObjeto);

		return false;
	}
	
	/**
	 * Requires the Sql language, clears the cache so the latest text is read, and delegates to the
	 * static creator with this task's connection.
	 */
	public Object executaCriaStoredProcedureSql(Map<String, Object> parameters) {
		if (linguagem != SysTarefa.Linguagem.Sql) {
			JOptionPane janela = new JOptionPane(
					"A linguagem da tarefa de criação de procedure SQL deve ser SQL",
					JOptionPane.ERROR_MESSAGE);
			janela.setVisible(true);
			return false;
		}		
		
		invalidaRotina();
		String rotina = getRotina();
		
		return criaStoredProcedureSql(getSysConexao(), rotina, parameters);
	}
	
	/**
	 * Static so a routine can be installed through any Conexao without a task. It follows the same
	 * backup, CREATE, permission and restore steps as executaCriaFuncaoSql, with "PROCEDURE"
	 * matched case-insensitively and the backup dropped with apagaStoredProcedure.
	 */
	public static Object criaStoredProcedureSql(Conexao sysConexao, String rotina, Map<String, Object> parameters) {
		String title = "Cria/Altera Stored Procedure SQL";
		
		StringTokenizer tokenizer = new StringTokenizer(rotina);		
		// Same header rule as for functions: the tokens must be separated by spaces.
		if (!tokenizer.hasMoreTokens() || !tokenizer.nextToken(" ").equals("/*ALTER_CREATE*/")
			|| !tokenizer.hasMoreTokens() || !tokenizer.nextToken(" ").equalsIgnoreCase("PROCEDURE")
			|| !tokenizer.hasMoreTokens()) {
			String message = "A rotina da tarefa de criação de procedure SQL deve começar com \"/*ALTER_CREATE*/\" seguido de \"PROCEDURE\". ";
			JOptionPane.showMessageDialog(null, message, title,
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		String nomeObjeto = tokenizer.nextToken(" (");
		String nomeObjetoOld = null;
		Pattern patternOld = Pattern.compile("/*OLD*/", Pattern.CASE_INSENSITIVE + Pattern.LITERAL);
		Matcher matcherNomeObjeto = patternOld.matcher(nomeObjeto);
		if (matcherNomeObjeto.find()) {
			nomeObjeto = matcherNomeObjeto.replaceAll(Matcher.quoteReplacement(""));
			nomeObjetoOld = matcherNomeObjeto.replaceAll(Matcher.quoteReplacement("Old"));
		}
		
		// The existence check, permission read, drop and rename all go through the connection
		// passed in.
		boolean objetoExiste = sysConexao.objetoExiste(nomeObjeto);
		SortedSet<Permissao> permissoes = null;
		if (objetoExiste) {
			// Salva as permissões para depois fazer a aplicação
			permissoes = (SortedSet<Permissao>) Permissao.getPermissoes(sysConexao, nomeObjeto, null);
			
			if (!sysConexao.apagaStoredProcedure(nomeObjetoOld))
				return false;
			if (!sysConexao.renomeiaObjeto(nomeObjeto, nomeObjetoOld))
				return false;
		}
		Pattern patternAlterCreate = Pattern.compile("/*ALTER_CREATE*/", Pattern.CASE_INSENSITIVE + Pattern.LITERAL);
		Matcher matcherRotina = patternAlterCreate.matcher(rotina);
		rotina = matcherRotina.replaceAll("CREATE");		
		matcherRotina = patternOld.matcher(rotina);
		rotina = matcherRotina.replaceAll("");

		// Troca os marcadores Nome/*Nome*/ pelo valor do parametro do mesmo nome
		if (parameters != null) {
			Set<Entry<String, Object>> parametersSet = parameters.entrySet();
			Object valor = null;
			String key = null;
			for (Entry<String, Object> parametro : parametersSet) {	
				valor = parametro.getValue();
				key = parametro.getKey();
				if (!(valor instanceof String))
					continue;

				key = key + "/*" + key + "*/";
				valor = (String)parametro.getValue();
				rotina = rotina.replace(key, (String)valor);
			}
		}

		// Converte os fins de linha para CRLF
		rotina = UtilString.converteTipoFimLinha(new StringBuffer(rotina), "\r\n").toString();
		
		boolean objetoCriado = sysConexao.executaSQL(rotina);
		objetoExiste = sysConexao.objetoExiste(nomeObjeto);
		boolean objetoOldExiste = sysConexao.objetoExiste(nomeObjetoOld);
		if (objetoCriado && objetoExiste) {
			// Se existiam permissões anteriores então faz a aplicação das mesmas
			if (permissoes != null)
				sysConexao.executaSQL(Permissao.getComandoAdicionaPermissoes(permissoes));
			return true;
		}

		// Houve erro ao recriar a procedure
		if (!objetoExiste) {
			String message = "Não foi possível criar a Stored Procedure, verifique o código.";
			JOptionPane.showMessageDialog(null, message, title,	JOptionPane.ERROR_MESSAGE);
		}

		// Restaura o objeto old após a tentativa de recriação
		if (objetoOldExiste && !objetoExiste)
			sysConexao.renomeiaObjeto(nomeObjetoOld, nomeObjeto);

		return false;
	}
	
	/**
	 * Triggers are changed in place and not through a backup: the marker becomes ALTER if the
	 * trigger exists and CREATE otherwise. No permissions are saved, and the result is only the
	 * batch's success.
	 */
	public Object executaCriaTriggerSql(Map<String, Object> parameters) {
		if (linguagem != SysTarefa.Linguagem.Sql) {
			JOptionPane janela = new JOptionPane(
					"A linguagem da tarefa de criação de trigger SQL deve ser SQL",
					JOptionPane.ERROR_MESSAGE);
			janela.setVisible(true);
			return false;
		}		
		
		String title = "Cria/Altera Trigger SQL";
		
		// Desabilita o cache
		invalidaRotina();
		
		String rotina = getRotina();
		
		StringTokenizer tokenizer = new StringTokenizer(rotina);
		if (!tokenizer.hasMoreTokens() || !tokenizer.nextToken(" ").equals("/*ALTER_CREATE*/")
			|| !tokenizer.hasMoreTokens() || !tokenizer.nextToken(" ").equalsIgnoreCase("TRIGGER")
			|| !tokenizer.hasMoreTokens()) {
			String message = "A rotina da tarefa de criação de trigger SQL deve começar com \"/*ALTER_CREATE*/\" seguido de \"TRIGGER\". ";
			JOptionPane.showMessageDialog(null, message, title,
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		String nomeObjeto = tokenizer.nextToken(" (");
		Pattern patternOld = Pattern.compile("/*OLD*/", Pattern.CASE_INSENSITIVE + Pattern.LITERAL);
		Matcher matcherNomeObjeto = patternOld.matcher(nomeObjeto);
		if (matcherNomeObjeto.find()) {
			String message = "A rotina da tarefa de criação de trigger SQL não pode utilizar o marcador \"/*OLD*/\". ";
			JOptionPane.showMessageDialog(null, message, title,
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// Decides between ALTER and CREATE before the parameter placeholders are replaced.
		boolean objetoExiste = getSysConexao().objetoExiste(nomeObjeto);
		Pattern patternAlterCreate = Pattern.compile("/*ALTER_CREATE*/", Pattern.CASE_INSENSITIVE + Pattern.LITERAL);
		Matcher matcherRotina = patternAlterCreate.matcher(rotina);
		if (objetoExiste)
			rotina = matcherRotina.replaceAll("ALTER");
		else
			rotina = matcherRotina.replaceAll("CREATE");

		// Troca os marcadores Nome/*Nome*/ pelo valor do parametro do mesmo nome
		if (parameters != null) {
			Set<Entry<String, Object>> parametersSet = parameters.entrySet();
			Object valor = null;
			String key = null;
			for (Entry<String, Object> parametro : parametersSet) {	
				valor = parametro.getValue();
				key = parametro.getKey();
				if (!(valor instanceof String))
					continue;

				key = key + "/*" + key + "*/";
				valor = (String)parametro.getValue();
				rotina = rotina.replace(key, (String)valor);
			}
		}

		// Converte os fins de linha para CRLF
		rotina = UtilString.converteTipoFimLinha(new StringBuffer(rotina), "\r\n").toString();
		
		// Unlike the other creators, existence is not checked again after running.
		if (!getSysConexao().executaSQL(rotina))
			return false;

		return true;
	}
	
	private String readRotinaFromDb(Linguagem linguagem) {
		return readRotinaFromDb(getSysConexao(), id, linguagem);
	}
	
	/**
	 * Id 0 returns null silently, while a null language or a missing row shows a dialog and
	 * returns null. The language picks the column: Vb reads CTFRotina, ScriptJava CTFScriptJava,
	 * ClasseJava CTFCodigoJava and Sql CTFScriptSql, aliased as Rotina. The text then passes
	 * through transformRotina.
	 */
	protected static String readRotinaFromDb(SysConexao sysConexao, int id, Linguagem linguagem) {
		if (id == 0)
			return null;
		
		if (linguagem == null) {
			JOptionPane.showMessageDialog(null, "A tarefa '" + id + "' não possui definição de linguagem(codificação)!");
			return null;			
		}
		
		// The four ifs are exclusive because each compares against a different constant.
		String query = "SELECT ";
		if (linguagem == Linguagem.Vb)
			query += "CTFRotina";
		if (linguagem == Linguagem.ScriptJava)
			query += "CTFScriptJava";
		if (linguagem == Linguagem.ClasseJava)
			query += "CTFCodigoJava";
		if (linguagem == Linguagem.Sql)
			query += "CTFScriptSql";
		query+= " Rotina FROM CFOPsTarefas WHERE CFOPsTarefa_ID =? ";
		Map<String, Object> registro = sysConexao.readRegistroUnicoToMap(query, new Object[] {id});
		if (registro == null) {
			JOptionPane.showMessageDialog(null, "A tarefa '" + id + "' não foi encontrada!");
			return null;
		}
		
		String rotina = (String)registro.get("Rotina");
		// A null column value is passed to transformRotina as null.
		rotina = transformRotina(rotina);
		return rotina;
	}
	
	/**
	 * Pattern and replacement pairs used by transformRotina. Most comment out package and import
	 * lines of stored sources, and the last two turn static readRegistrosToArrayListOfMap calls
	 * into calls on sysConexao. MULTILINE lets $ match at each line end, so a line matches only
	 * when nothing follows the semicolon. The Sql pattern has no leading boundary and also matches
	 * the tail of the MsSql form, so the MsSql pair's earlier position matters if pairs apply in
	 * array order.
	 */
	static Object[] patternReplaces = new Object[] {
		Pattern.compile("package com\\.quadelor\\.jbusiness;$", Pattern.MULTILINE),
			"//package com.quadelor.jbusiness;",
		Pattern.compile("import com\\.quadelor\\.jbusiness\\.sys\\.SysEscopo;$", Pattern.MULTILINE),
			"//import com.quadelor.jbusiness.sys.SysEscopo;",
		Pattern.compile("import com\\.quadelor\\.jbusiness\\.sys\\.SysEscopoFormatado;$", Pattern.MULTILINE),
			"//import com.quadelor.jbusiness.sys.SysEscopoFormatado;",
		Pattern.compile("import com\\.quadelor\\.jbusiness\\.sys\\.SysFiltro;$", Pattern.MULTILINE),
			"//import com.quadelor.jbusiness.sys.SysFiltro;",
		Pattern.compile("import com\\.quadelor\\.jbusiness\\.sys\\.SysFiltroInsertNew;$", Pattern.MULTILINE),
			"//import com.quadelor.jbusiness.sys.SysFiltroInsertNew;",
		Pattern.compile("import com\\.quadelor\\.jbusiness\\.sys\\.SysFiltroTabela;$", Pattern.MULTILINE),
			"//import com.quadelor.jbusiness.sys.SysFiltroTabela;",
		Pattern.compile("import com\\.quadelor\\.jbusiness\\.sys\\.SysTabelaFormatada;$", Pattern.MULTILINE),
			"//import com.quadelor.jbusiness.sys.SysTabelaFormatada;",
		Pattern.compile("import com\\.quadelor\\.jbusiness\\.sys\\.SysCampo;$", Pattern.MULTILINE),
			"//import com.quadelor.jbusiness.sys.SysCampo;",
		Pattern.compile("import com\\.quadelor\\.jbusiness\\.sys\\.SysValor;$", Pattern.MULTILINE),
			"//import com.quadelor.jbusiness.sys.SysValor;",
		Pattern.compile("import com\\.quadelor\\.jbusiness\\.sys\\.SysVinculo;$", Pattern.MULTILINE),
			"//import com.quadelor.jbusiness.sys.SysVinculo;",				
		Pattern.compile("import com\\.quadelor\\.jbusiness\\.database\\.MsSql;$", Pattern.MULTILINE),
			"//import com.quadelor.jbusiness.database.MsSql;",
		Pattern.compile("import com\\.quadelor\\.jbusiness\\.database\\.Sql;$", Pattern.MULTILINE),
			"//import com.quadelor.jbusiness.database.Sql;",
		Pattern.compile("import com\\.quadelor\\.jbusiness\\.database\\.mssql\\.comp\\.Comp;$", Pattern.MULTILINE),
			"import com.quadelor.jbusiness.database.comp.Comp;",
		Pattern.compile("import com\\.quadelor\\.jbusiness\\.gui\\.JOptionPane;$", Pattern.MULTILINE),
			"import com.quadelor.jbusiness.gui.JOptionPane;",
		Pattern.compile("SysConexao sysConexao = SysConexao\\.getSysConexao\\(\\);$", Pattern.MULTILINE),
			"//SysConexao sysConexao = SysConexao.getSysConexao();",
		Pattern.compile("MsSql\\.readRegistrosToArrayListOfMap\\(sysConexao, ", Pattern.MULTILINE),
			"sysConexao.readRegistrosToArrayListOfMap(",
		Pattern.compile("Sql\\.readRegistrosToArrayListOfMap\\(sysConexao, ", Pattern.MULTILINE),
			"sysConexao.readRegistrosToArrayListOfMap("
	};
	
	/**
	 * Every routine read from the database passes through here, whatever its language.
	 */
	public static String transformRotina(String rotina)
	{
		return PattReplace.converteTexto(patternReplaces, rotina);
	}
	
	/**
	 * Builds a submenu with a multi-line tooltip and adds it to the popup if one is given. The
	 * label is the alias, or the name when the alias is null or empty, and the icon is 16 pixels.
	 */
	private JMenu addJMenu(JPopupMenu jPopupMenu) {
		String texto = getAlias();
		if (texto == null)
			texto = getNome();
		// Both null and empty aliases fall back to the name.
		if (texto != null && texto.length() == 0)
			texto = getNome();

		ImageIcon icon = null;
		if (getNomeImagem() != null && getNomeImagem().length() > 0)
			icon = SysExecucao.getImagem(getNomeImagem(), 16);
		
		JMenu jMenu = new JMenu() {
			private static final long serialVersionUID = 1L;
			public JToolTip createToolTip() {
				MultiLineToolTip tip = new MultiLineToolTip();
				tip.setComponent(this);
				return tip;
			}
		};
		jMenu.setText(texto);
		jMenu.setToolTipText(ajuda);
		if (icon != null)
			jMenu.setIcon(icon);
		// The alias keeps its '&' in the label text; getMnemonico only reads the character after
		// it.
		if (getMnemonico() != 0)
			jMenu.setMnemonic(getMnemonico());
		
		if (jPopupMenu != null)
			jPopupMenu.add(jMenu);
		
		return jMenu;
	}
	
	/**
	 * AWT item for tray popups: it has no icon, tooltip or client properties, so acao runs it with
	 * null parameters.
	 */
	private MenuItem addMenuItem(PopupMenu popupMenu) {
		String texto = getAlias();
		if (texto == null)
			texto = getNome();
		if (texto != null && texto.length() == 0)
			texto = getNome();
		
		MenuItem menuItem = new MenuItem(texto);
		// Wiring acao plus the command string is what makes the item run this task.
		menuItem.addActionListener(acao);
		menuItem.setActionCommand(execTarefa + getId() + "@" + getSysConexao().getNome());
		
		if (popupMenu != null)
			popupMenu.add(menuItem);
		
		return menuItem;
	}
	
	private void addSeparator(JPopupMenu jPopupMenu) {
		JPopupMenu.Separator separator = new JPopupMenu.Separator();
		if (jPopupMenu != null)
			jPopupMenu.add(separator);
	}

	/**
	 * Builds a Swing menu item wired to acao, storing the parameter map as the "Parametros" client
	 * property that acao reads back on click. The icon size follows Acoes.getIconSizeMenus.
	 */
	private JMenuItem addJMenuItem(JPopupMenu jPopupMenu, Map<String, Object> parameters) {			
		String texto = getAlias();
		if (texto == null)
			texto = getNome();
		if (texto != null && texto.length() == 0)
			texto = getNome();
		
		ImageIcon icon = null;
		if (getNomeImagem() != null && getNomeImagem().length() > 0)
			icon = SysExecucao.getImagem(getNomeImagem(), Acoes.getIconSizeMenus());
		
		JMenuItem jMenuItem = new JMenuItem(acao) {
			private static final long serialVersionUID = 1L;
			public JToolTip createToolTip() {
				MultiLineToolTip tip = new MultiLineToolTip();
				tip.setComponent(this);
				return tip;
			}
		};
		// This map is shared by every item and button built in the same pass, and by the task runs
		// it triggers.
		jMenuItem.putClientProperty("Parametros", parameters);
		jMenuItem.setActionCommand(execTarefa + getId() + "@" + getSysConexao().getNome());
		jMenuItem.setText(texto);
		jMenuItem.setToolTipText(ajuda);
		if (icon != null)
			jMenuItem.setIcon(icon);
		if (getMnemonico() != 0)
			jMenuItem.setMnemonic(getMnemonico());
		// Only ferramenta tasks get the accelerator, and only the first keystroke; null clears it
		// when none is defined.
		if (isFerramenta())
			jMenuItem.setAccelerator(getTeclaAceleradora());

		if (jPopupMenu != null)
			jPopupMenu.add(jMenuItem);
		
		return jMenuItem;
	}
	
	/**
	 * Adds a toolbar button, or does nothing and returns null without a toolbar. With an icon, the
	 * button shows no text and its tooltip is the alias; without one, the label is the alias and
	 * the tooltip is the help text.
	 */
	private JButton addJButton(JToolBar jToolBar, Map<String, Object> parameters) {			
		if (jToolBar == null)
			return null;
		
		String alias = getAlias();
		if (alias == null || alias.isEmpty())
			alias = getNome();
	
		int iconSize = Acoes.getIconSize(jToolBar);
		Insets insets = Acoes.getInsets(jToolBar);

		ImageIcon icon = null;
		if (getNomeImagem() != null && getNomeImagem().length() > 0)
			icon = SysExecucao.getImagem(getNomeImagem(), iconSize);
		
		JButton jButton = new JButton(acao) {
			private static final long serialVersionUID = 1L;
			public JToolTip createToolTip() {
				MultiLineToolTip tip = new MultiLineToolTip();
				tip.setComponent(this);
				return tip;
			}
		};
		jButton.setMargin(insets);
		jButton.putClientProperty("Parametros", parameters);
		jButton.setActionCommand(execTarefa + getId() + "@" + getSysConexao().getNome());
		
		// A non-focusable button does not take keyboard focus away from the open form when
		// clicked.
		jButton.setFocusable(false);
		// The alias here falls back to the name only when null or empty, as in the menu builders.
		if (icon != null) {
			jButton.setIcon(icon);
			jButton.setText(null);
			jButton.setToolTipText(alias);
		}
		else {
			jButton.setText(alias);
			jButton.setToolTipText(ajuda);
		}
		
		jToolBar.add(jButton);
		
		return jButton;
	}
	
	/**
	 * Schedules background runs of this task, and returns null without a timer or when periodo is
	 * null. Period 0 gives a single run after the delay. Otherwise java.util.Timer repeats at a
	 * fixed delay: delay 5000 and period 60000 give a first run after 5 s, then one about every
	 * minute.
	 */
	private TimerTask addTimerTask(Timer timer, final Map<String, Object> parameters) {
		if (timer == null)
			return null;
		if (periodo == null)
			return null;

		final Map<String, Object> parametersAux = parameters;
		TimerTask timerTask = new TimerTask(){
			public void run() {
				// The two flags are checked at each tick, so setting either one skips runs without
				// cancelling the scheduled task.
				if (getOutraTarefaExecutando())
					return;
				
				if (!getExecutaTarefasAuto())
					return;
				
				executaTarefaBackGround(parametersAux);
			}
		};
		// getPeriodo unboxes a value already checked for null above.
		if (getPeriodo() == 0)
			timer.schedule(timerTask, getDelay());
		else
			timer.schedule(timerTask, getDelay(), getPeriodo());
				
		return timerTask;
	}

	public String getNome() {
		return nome;
	}
	
	public String getAlias() {
		return alias;
	}
	
	public int getOrdem() {
		return ordem;
	}

	public SysConexao getSysConexao() {
		return sysConexao;
	}
	
	/**
	 * Returns the character after the first '&' in the alias, or 0 when there is no alias or no
	 * '&'; "&Arquivo" gives 'A'.
	 */
	public char getMnemonico() {
		if (alias == null)
			return 0;

		int iAmp = alias.indexOf("&");
		if (iAmp == -1)
			return 0;
		
		// An alias ending in '&' makes charAt throw StringIndexOutOfBoundsException.
		return alias.charAt(iAmp + 1);
	}
	
	public TipoTarefaEscopo getTipoEscopo() {
		return tipoTarefaEscopo;
	}
	
	public String getSysTarefaEscopoId() {
		return sysTarefaEscopoId;
	}
	
	public int getGrupoId() {
		return grupoId;
	}
	
	public int getSysTarefaPaiId() {
		return sysTarefaPaiId;
	}
	
	public String getAjuda() {
		return ajuda;
	}
	
	public boolean isFerramenta() {
		return ferramenta;
	}
	
	public KeyStroke[] getTeclasAceleradoras() {
		return teclasAceleradoras;
	}
	
	/**
	 * Null when no keystroke was parsed, which setAccelerator accepts as no accelerator.
	 */
	public KeyStroke getTeclaAceleradora() {
		if (teclasAceleradoras != null && teclasAceleradoras.length > 0)
			return teclasAceleradoras[0];
		
		return null;
	}
	
	public String getNomeImagem() {
		return nomeImagem;
	}
	
	public int getSysTarefaInvocadaId() {
		return sysTarefaInvocadaId;
	}
	
	public int getSysTabelaCadastroId() {
		return sysTabelaCadastroId;
	}
	
	public String getWhere() {
		return where;
	}
	
	public Linguagem getLinguagem() {
		return linguagem;
	}
	
	/**
	 * The next getRotina rereads the source from the database.
	 */
	public void invalidaRotina() {
		setRotina(null);
	}
	
	public String getRotina() {
		
		return getRotina(linguagem);
	}
	
	/**
	 * The cache ignores the language: the argument matters only when nothing is cached yet.
	 */
	public String getRotina(Linguagem linguagem) {
		if (rotina == null)
			rotina = readRotinaFromDb(linguagem);
		
		return rotina;
	}
	
	public void setRotina(String rotina) {
		this.rotina = rotina;
	}
	
	public Long getPeriodo() {
		return periodo;
	}
	
	public long getDelay() {
		return delay;
	}
	
	public Periodicidade getPeriodicidade() {
		return periodicidade;
	}

	public Date getDataInicio() {
		return dataInicio;
	}

	public int getIntervalo() {
		return intervalo;
	}
	
	public int getNroTentativas() {
		return nroTentativas;
	}

	public int getUsuarioId() {
		return usuarioId;
	}
	
	public String getSenha() {
		return senha;
	}
	
	public String getJobUID() {
		return jobUID;
	}
	
	public static void setApresentaBarraProgresso(boolean barra) {
		apresentaBarraProgresso = barra;
	}
	
	public static boolean getApresentaBarraProgresso() {
		return apresentaBarraProgresso;
	}

	public static int getMaxQuantItemMenuPrincipal() {
		return maxQuantItemMenuPrincipal;
	}

	public static void setMaxQuantItemMenuPrincipal(int maxQuantItemMenu) {
		SysTarefa.maxQuantItemMenuPrincipal = maxQuantItemMenu;
	}

	public static int getMaxQuantItemMenuCadastro() {
		return maxQuantItemMenuCadastro;
	}

	public static void setMaxQuantItemMenuCadastro(int maxQuantItemMenu) {
		SysTarefa.maxQuantItemMenuCadastro = maxQuantItemMenu;
	}
	
	@Deprecated
	public static SysTarefa getSysTarefa(String nomeTarefa) {
		return getSysTarefa(SysConexao.getSysConexao(), nomeTarefa);
	}
	
	public static SysTarefa getSysTarefa(SysConexao sysConexao, String nomeTarefa) {
		Integer sysTarefaId = getSysTarefaId(sysConexao, nomeTarefa);
		if (sysTarefaId == null)
			return null;
		return getSysTarefa(sysConexao, sysTarefaId);
	}

	@Deprecated
	public static Integer getSysTarefaId(String nomeTarefa)  {
		return getSysTarefaId(SysConexao.getSysConexao(), nomeTarefa);
	}

	/**
	 * Quotes are doubled for the SQL literal, so "Pedido'A" becomes 'Pedido''A', and a null name
	 * becomes the text "null". Callers treat a null result as not found.
	 */
	public static Integer getSysTarefaId(SysConexao sysConexao, String nomeTarefa)  {
		return sysConexao.readInt("CFOPsTarefa_ID", "CFOPsTarefas", "CFOPsTarefa='" + String.valueOf(nomeTarefa).replace("'", "''") + "'");
	}
	
	/**
	 * Resolves the name on the given connection, then runs the task like the id overload; an
	 * unknown name returns null.
	 */
	public static Object executaTarefa(SysConexao sysConexao, String nomeTarefa, Map<String, Object> parameters) {
		Integer sysTarefaId = getSysTarefaId(sysConexao, nomeTarefa);
		if (sysTarefaId == null)
			return null;
		return executaTarefa(sysConexao, sysTarefaId, parameters);
	}
		
	@Deprecated
	public static Object executaTarefa(int tarefaId) {
		return executaTarefa(SysConexao.getSysConexao(), tarefaId);
	}

	/**
	 * Passes an empty mutable map, so scripts and SQL setters can add entries to it.
	 */
	public static Object executaTarefa(SysConexao sysConexao, int tarefaId) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		SysTarefa sysTarefa = getSysTarefa(sysConexao, tarefaId);
		if (sysTarefa == null)
			return null;
		return sysTarefa.executaTarefa(parameters);
	}

	@Deprecated
	public static Object executaTarefa(int tarefaId, Map<String, Object> parameters) {
		return executaTarefa(SysConexao.getSysConexao(), tarefaId, parameters);
	}
	
	public static Object executaTarefa(SysConexao sysConexao, int tarefaId, Map<String, Object> parameters) {
		SysTarefa sysTarefa = getSysTarefa(sysConexao, tarefaId);
		if (sysTarefa == null)
			return null;
		return sysTarefa.executaTarefa(parameters);
	}
	
	@Deprecated
	public static SysTarefa getSysTarefa(int id) {
		return getSysTarefa(SysConexao.getSysConexao(), id);
	}

	/**
	 * Returns the cached instance when present; otherwise it loads that id, which shows a dialog
	 * if the row is missing, and returns the new entry or null.
	 */
	public static SysTarefa getSysTarefa(SysConexao sysConexao, int id) {
		Map<Integer, SysTarefa> sysTarefaById = getSysTarefaById(sysConexao);
		if (sysTarefaById.containsKey(id))
			return sysTarefaById.get(id);
		
		// loadSysTarefa fills the same map instance that sysTarefaById refers to, so the lookup
		// below sees the loaded task.
		loadSysTarefa(sysConexao, id);
		
		return sysTarefaById.get(id);
	}

	/**
	 * Returns the connection's cache map, creating an empty one on first use; the map is shared
	 * and live, not a copy. A null connection throws.
	 */
	public static Map<Integer, SysTarefa> getSysTarefaById(SysConexao sysConexao) {
		if (sysConexao == null)
			throw new HeadlessException("O parâmetro sysConexao não pode ser nulo!");
		
		Map<Integer, SysTarefa> sysTarefaById;
		sysTarefaById = sysTarefaByIdBySysConexao.get(sysConexao);
		if (sysTarefaById == null) {
			sysTarefaById = new HashMap<Integer, SysTarefa>();
			sysTarefaByIdBySysConexao.put(sysConexao, sysTarefaById);
		}
		return sysTarefaById;
	}
	
	/**
	 * Drops every cached task of the connection; the next access starts a new empty map and
	 * reloads tasks as they are requested.
	 */
	public static void invalidaSysTarefas(SysConexao sysConexao) {
		if (sysConexao == null)
			throw new HeadlessException("O parâmetro sysConexao não pode ser nulo!");
		sysTarefaByIdBySysConexao.remove(sysConexao);
	}
	
	public static void invalidaSysTarefa(SysConexao sysConexao, int tarefaId) {
		Map<Integer, SysTarefa> sysTarefaById = getSysTarefaById(sysConexao);
		sysTarefaById.remove(tarefaId);
	}
		
	public static TreeSet<SysTarefa> getSysTarefasFilhas(SysConexao sysConexao, int sysTarefaPaiId) {
		return getSysTarefasFilhas(sysConexao, sysTarefaPaiId, null, null);
	}
	
	public static TreeSet<SysTarefa> getSysTarefasFilhas(SysConexao sysConexao, TipoTarefaEscopo tipoTarefaEscopo, String strEscopoId) {
		return getSysTarefasFilhas(sysConexao, 0, tipoTarefaEscopo, strEscopoId);
	}
	
	/**
	 * Scans only tasks already cached for the connection, so callers load them first, as the menu
	 * builders do. A task is kept when its parent matches, its scope is set, and its scope type
	 * and id match the given filters. A null filter, or a null scope id on either side, matches
	 * anything. Its group must be non-zero and the user must be a db owner or member of that
	 * group, and a ScriptVb task needs a language.
	 */
	public static TreeSet<SysTarefa> getSysTarefasFilhas(SysConexao sysConexao, int sysTarefaPaiId, TipoTarefaEscopo tipoTarefaEscopo, String strEscopoId) {
		Map<Integer, SysTarefa> sysTarefaById = getSysTarefaById(sysConexao);
		TreeSet<SysTarefa> sysTarefasFilhas = new TreeSet<SysTarefa>();
		String sysTarefaEscopoId;
		
		for (SysTarefa sysTarefa : sysTarefaById.values()) {
			if (sysTarefa == null)
				continue;
			if (sysTarefa.tipoTarefaEscopo == null)
				continue;
			
			sysTarefaEscopoId = sysTarefa.sysTarefaEscopoId;
			// Example: with parent 0 and scope Cadastro "12", a task of group 3 under table 12 is
			// listed only for a db owner or a member of group 3.
			if (((strEscopoId != null && sysTarefaEscopoId != null && !sysTarefaEscopoId.equals(strEscopoId))
				|| (tipoTarefaEscopo != null && sysTarefa.tipoTarefaEscopo != tipoTarefaEscopo)
				|| sysTarefa.getSysTarefaPaiId() != sysTarefaPaiId
				|| sysTarefa.getGrupoId() == 0 || (!sysConexao.isDbOwner() && !sysConexao.isMemberOf(sysTarefa.getGrupoId()))
				|| (sysTarefa.tipoTarefa == TipoTarefa.ScriptVb && sysTarefa.linguagem == null)))
				continue;
			// TreeSet uses compareTo, so order follows parent, ordem and id; tasks with equal id
			// from one connection collapse into one entry.
			sysTarefasFilhas.add(sysTarefa);
		}
		return sysTarefasFilhas;
	}

	/**
	 * Register menus use their own item cap; every other scope, including null, uses the main cap.
	 */
	public static void setMenuScroller(JMenu jMenu, TipoTarefaEscopo tipoTarefaEscopo) {
		if (tipoTarefaEscopo == TipoTarefaEscopo.Cadastro)
			MenuScroller.setScrollerFor(jMenu, getMaxQuantItemMenuCadastro());
		else
			MenuScroller.setScrollerFor(jMenu, getMaxQuantItemMenuPrincipal());
	}

	public static void setMenuScroller(JPopupMenu jPopupMenu, TipoTarefaEscopo tipoTarefaEscopo) {
		if (tipoTarefaEscopo == TipoTarefaEscopo.Cadastro)
			MenuScroller.setScrollerFor(jPopupMenu, getMaxQuantItemMenuCadastro());
		else
			MenuScroller.setScrollerFor(jPopupMenu, getMaxQuantItemMenuPrincipal());
	}

	/**
	 * Loads the scope's tasks, adds each top-level one to the bar as a JMenu whatever its type,
	 * and builds its submenus recursively. A numeric scope id of 0 becomes the text "0".
	 */
	public static void montaMenuBar(SysConexao sysConexao, char tipoEscopo, int sysTarefaEscopoId, JMenuBar jMenuBar, 
		JToolBar jToolBar, HashMap<String, SysTarefa> sysTarefaByName,	Timer timer, Map<String, Object> parameters) {
		
		TipoTarefaEscopo tipoTarefaEscopo = TipoTarefaEscopo.getTipoTarefaEscopo(tipoEscopo);
		
		loadSysTarefas(sysConexao, tipoTarefaEscopo, sysTarefaEscopoId);
		TreeSet<SysTarefa> sysTarefas = getSysTarefasFilhas(sysConexao, tipoTarefaEscopo, String.valueOf(sysTarefaEscopoId));			
		for (SysTarefa sysTarefa : sysTarefas) {
			// Passing null keeps the menu out of any popup; the bar owns it.
			JMenu jMenu = sysTarefa.addJMenu(null);
			jMenuBar.add(jMenu);
			
			MenuScroller.setScrollerFor(jMenu, getMaxQuantItemMenuPrincipal());
			// The scope is passed as null, so nested menus use the main item cap.
			montaMenu(sysConexao, sysTarefa, null,	null, jMenu.getPopupMenu(), 
					jToolBar, sysTarefaByName, timer, parameters);
		}
	}

	/**
	 * Builds the register popup from tasks in Cadastro scope for the table. A table id of 0 or
	 * less leaves the scope id null, which turns off the id filter in getSysTarefasFilhas.
	 */
	public static void montaMenuCadastro(SysConexao sysConexao, SysTabelaFormatada sysTabela, JPopupMenu jPopupMenu, 
		JToolBar jToolBar, HashMap<String, SysTarefa> sysTarefaByName,	Timer timer, Map<String, Object> parameters) {

		if (sysTabela == null)
			return;

		int sysTabelaId = sysTabela.getSysTabelaId();
		loadSysTarefas(sysConexao, TipoTarefaEscopo.Cadastro, sysTabelaId);
		// Example: table id 12 loads "CTFTipoEscopo = 'T' AND CTFCFOPsTabelaID=12" and filters
		// children by "12".
		String strEscopoId = null;
		if (sysTabelaId > 0)
			strEscopoId = String.valueOf(sysTabelaId);
			
		montaMenu(sysConexao, null, TipoTarefaEscopo.Cadastro, strEscopoId,	jPopupMenu, jToolBar, 
			sysTarefaByName, timer, parameters);
	}

	/**
	 * Builds the query popup. The scope id is the query's own id when the database has the
	 * CTFCFOPsTPInvocadaID column and the formatted table's id otherwise, matching the column
	 * loadSysTarefas filters on.
	 */
	public static void montaMenuConsulta(SysConexao sysConexao, SysTabelaConsulta sysTabela, JPopupMenu jPopupMenu,
		JToolBar jToolBar, HashMap<String, SysTarefa> sysTarefaByName, Timer timer, Map<String, Object> parameters) {
		
		if (sysTabela == null)
			return;
		
		int sysTabelaId = sysTabela.getSysTabelaConsultaId();
		// This must agree with the branch in loadSysTarefas, or the loaded tasks would not pass
		// the id filter.
		if (!sysConexao.existeCFOPsTPInvocadaId())
			sysTabelaId = sysTabela.getSysTabelaFormatadaId();
				
		loadSysTarefas(sysConexao, TipoTarefaEscopo.Consulta, sysTabelaId);
		String strEscopoId = null;
		if (sysTabelaId > 0)
			strEscopoId = String.valueOf(sysTabelaId);
			
		montaMenu(sysConexao, null, TipoTarefaEscopo.Consulta, strEscopoId,	jPopupMenu, jToolBar, 
			sysTarefaByName, timer, parameters);
	}

	public static void montaMenuObjeto(SysConexao sysConexao, TipoObjeto tipoObjeto, JPopupMenu jPopupMenu,	
		JToolBar jToolBar, HashMap<String, SysTarefa> sysTarefaByName, Timer timer, Map<String, Object> parameters) {
		
		// The enum's numeric id becomes the scope text: FRENTE_LOJA gives "200".
		String strTipoObjeto = String.valueOf(tipoObjeto.getTipoObjetoID());
		
		montaMenuObjeto(sysConexao, strTipoObjeto, jPopupMenu, jToolBar, sysTarefaByName, timer, parameters);
	}
	
	public static void montaMenuObjeto(SysConexao sysConexao, String strTipoObjeto, JPopupMenu jPopupMenu,	
		JToolBar jToolBar, HashMap<String, SysTarefa> sysTarefaByName, Timer timer, Map<String, Object> parameters) {

		// For this scope, loadSysTarefas quotes the id as a SQL string.
		loadSysTarefas(sysConexao, TipoTarefaEscopo.Objeto, strTipoObjeto);
		montaMenu(sysConexao, null, TipoTarefaEscopo.Objeto, strTipoObjeto,	jPopupMenu,	jToolBar, sysTarefaByName,
			timer, parameters);
	}
	
	/**
	 * Builds entries from a given set. MenuRaiz tasks become submenus filled through the private
	 * overload, DivisorMenu tasks become separators, and the rest become items. The name map keeps
	 * the first task per lower-cased name. Periodic tasks also get a timer task, and ferramenta
	 * tasks a toolbar button. Tasks with a null type are skipped.
	 */
	public static void montaMenu(SysConexao sysConexao, TreeSet<SysTarefa> sysTarefas, JPopupMenu jPopupMenu, 
		JToolBar jToolBar, HashMap<String, SysTarefa> sysTarefaByName,	Timer timer, Map<String, Object> parameters) {
			
		for (SysTarefa sysTarefa : sysTarefas) {
			if (sysTarefa.getTipo() == null)
				continue;
			
			if (sysTarefa.getTipo() == TipoTarefa.MenuRaiz) {
				JMenu jMenu = sysTarefa.addJMenu(jPopupMenu);
				montaMenu(sysConexao, sysTarefa, null, null, jMenu.getPopupMenu(), jToolBar, sysTarefaByName, timer, parameters);
			} else if (sysTarefa.getTipo() == TipoTarefa.DivisorMenu)
				sysTarefa.addSeparator(jPopupMenu);
			else {
				sysTarefa.addJMenuItem(jPopupMenu, parameters);
				// Unlike the private overload, a null name is not skipped here, so toLowerCase
				// would throw for it.
				if (sysTarefaByName != null && !sysTarefaByName.containsKey(sysTarefa.nome.toLowerCase()))
					sysTarefaByName.put(sysTarefa.nome.toLowerCase(), sysTarefa);
				if (sysTarefa.getPeriodo() != null)
					sysTarefa.addTimerTask(timer, parameters);
				if (sysTarefa.isFerramenta())
					sysTarefa.addJButton(jToolBar, parameters);
			}
		}
	}

	/**
	 * Recursive builder. The children come from the parent id when a parent is given, and from the
	 * scope filters otherwise. The scope travels down the recursion only to choose the scroller
	 * cap. Each call adds timer tasks, so building the same menus twice schedules periodic tasks
	 * twice.
	 */
	private static void montaMenu(SysConexao sysConexao, SysTarefa sysTarefaPai, TipoTarefaEscopo tipoTarefaEscopo, String strEscopoId,
		JPopupMenu jPopupMenu, JToolBar jToolBar, HashMap<String, SysTarefa> sysTarefaByName, Timer timer,  Map<String, Object> parameters) {
			
		TreeSet<SysTarefa> sysTarefas = null;
		if (sysTarefaPai != null)
			sysTarefas = getSysTarefasFilhas(sysConexao, sysTarefaPai.getId());
		else
			sysTarefas = getSysTarefasFilhas(sysConexao, tipoTarefaEscopo, strEscopoId);
		
		for (SysTarefa sysTarefa : sysTarefas) {
			// A task with no type or name is reported on standard output and skipped instead of
			// failing the whole menu.
			if (sysTarefa.getTipo() == null || sysTarefa.nome == null) {
				System.out.println("Tarefa id: " + sysTarefa.getId() + " configuração inválida, verifique os campos tipo e nome.");
				continue;
			}
			
			if (sysTarefa.getTipo() == TipoTarefa.MenuRaiz) {
				JMenu jMenu = sysTarefa.addJMenu(jPopupMenu);
				// Submenus in register scope use the register item cap, and all others the main
				// cap.
				setMenuScroller(jMenu, tipoTarefaEscopo);
				montaMenu(sysConexao, sysTarefa, tipoTarefaEscopo, strEscopoId, jMenu.getPopupMenu(), 
					jToolBar, sysTarefaByName, timer, parameters);
			} else if (sysTarefa.getTipo() == TipoTarefa.DivisorMenu)
				sysTarefa.addSeparator(jPopupMenu);
			else {
				sysTarefa.addJMenuItem(jPopupMenu, parameters);
				if (sysTarefaByName != null && !sysTarefaByName.containsKey(sysTarefa.nome.toLowerCase()))
						sysTarefaByName.put(sysTarefa.nome.toLowerCase(), sysTarefa);
				if (sysTarefa.getPeriodo() != null)
					sysTarefa.addTimerTask(timer, parameters);
				if (sysTarefa.isFerramenta() && jToolBar != null)
					sysTarefa.addJButton(jToolBar, parameters);
			}
		}
	}
	
	// Ícone da bandeja do sistema associado a esta SysTarefa
	private class JBTrayIcon extends TrayIcon {
		/**
		 * Plays the role that Swing client properties play for the tray icon, which AWT's TrayIcon
		 * lacks.
		 */
		private HashMap<Object, Object> clientProperties = new HashMap<Object, Object>();
		
		public JBTrayIcon(Image image) {
			super(image);
		}
		
		/**
		 * Inner instance class, so every tray icon is tied to the task that created it.
		 */
		public SysTarefa getSysTarefa() {
			return SysTarefa.this;
		}
		
		public void putClientProperty(Object chave, Object valor) {
			clientProperties.put(chave, valor);
		}
		
		public Object getClientProperty(Object chave) {
			return clientProperties.get(chave);
		}
	}
	
	/**
	 * Finds this task's icon in the system tray by identity with this instance; returns null when
	 * there is no tray or no such icon.
	 */
	public JBTrayIcon findTrayIcon() {
		SystemTray systemTray = SysRuntime.getSystemTray();
		if (systemTray == null)
			return null;
		
		TrayIcon[] trayIcons = systemTray.getTrayIcons();
		for (TrayIcon trayIcon : trayIcons) {
			if (trayIcon instanceof JBTrayIcon) {
				JBTrayIcon jbTrayIcon = (JBTrayIcon) trayIcon;
				// Identity comparison: a reloaded instance for the same id does not find icons
				// added by the previous instance.
				if (jbTrayIcon.getSysTarefa() == this)
					return jbTrayIcon;
			}
		}
		
		return null;
	}
	
	/**
	 * Builds a tray icon from the task's 16-pixel image. A MenuRaiz task gets an AWT popup of its
	 * direct non-MenuRaiz children; any other task runs itself through acao when the icon is
	 * activated. The help text is the tooltip.
	 */
	private JBTrayIcon createTrayIcon() {
		ImageIcon icon = SysExecucao.getImagem(getNomeImagem(), 16);
		Image image = icon.getImage();
		JBTrayIcon jbTrayIcon = new JBTrayIcon(image);
		
		// A new TrayIcon built from an image has no popup menu, so one is always created here
		// before it is filled.
		if (getTipo() == TipoTarefa.MenuRaiz) {
			PopupMenu popupMenu = jbTrayIcon.getPopupMenu();
			if (popupMenu == null) {
				popupMenu = new PopupMenu();
				jbTrayIcon.setPopupMenu(popupMenu);
			}			
			montaMenuTrayIcon(getSysConexao(), this, jbTrayIcon);
		} else {
			// The command has the same format as menu commands, so acao parses tray clicks the
			// same way.
			jbTrayIcon.addActionListener(acao);
			jbTrayIcon.setActionCommand(execTarefa + getId()+ "@" + getSysConexao().getNome());
		}
		jbTrayIcon.setToolTip(ajuda);
		
		return jbTrayIcon;
	}
	
	/**
	 * Adds the icon at most once per instance: an icon already present for this task is left as it
	 * is. A tray failure is printed.
	 */
	public void addToSystemTray() {
		SystemTray systemTray = SysRuntime.getSystemTray();
		if (systemTray == null)
			return;
		
		JBTrayIcon jbTrayIcon = findTrayIcon();
		// findTrayIcon prevents a second icon for the same task.
		if (jbTrayIcon == null) {
			jbTrayIcon = createTrayIcon();
			if (jbTrayIcon == null)
				return;
			
			try {
				systemTray.add(jbTrayIcon);
			} catch (AWTException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * No-op when there is no tray or no icon for this instance.
	 */
	public void removeFromSystemTray() {
		SystemTray systemTray = SysRuntime.getSystemTray();
		if (systemTray == null)
			return;
		
		JBTrayIcon jbTrayIcon = findTrayIcon();
		if (jbTrayIcon == null)
			return;
		
		systemTray.remove(jbTrayIcon);
	}
	
	/**
	 * Adds one level of children to the tray popup as plain AWT items; nested MenuRaiz children
	 * are skipped, since tray popups here are not nested.
	 */
	private static void montaMenuTrayIcon(SysConexao sysConexao, SysTarefa sysTarefaPai, JBTrayIcon jbTrayIcon) {
		PopupMenu popupMenu = jbTrayIcon.getPopupMenu();
		
		TreeSet<SysTarefa> sysTarefas = null;
		if (sysTarefaPai != null)
			sysTarefas = getSysTarefasFilhas(sysConexao, sysTarefaPai.getId());
		
		for (SysTarefa sysTarefa : sysTarefas) {
			// Children without a type are skipped as well.
			if (sysTarefa.getTipo() == null || sysTarefa.getTipo() == TipoTarefa.MenuRaiz)
				continue;
			
			sysTarefa.addMenuItem(popupMenu);			
		}
	}

	private static void loadSysTarefas(SysConexao sysConexao, TipoTarefaEscopo tipoTarefaEscopo, int escopoId) {
		loadSysTarefas(sysConexao, tipoTarefaEscopo, String.valueOf(escopoId));
	}
	
	/**
	 * Builds the WHERE clause for a scope. Main filters only on the scope letter; the other scopes
	 * add their id column, for example Cadastro with 12 gives "CTFTipoEscopo = 'T' AND
	 * CTFCFOPsTabelaID=12". The id text is inserted without quotes except for Objeto.
	 */
	private static void loadSysTarefas(SysConexao sysConexao, TipoTarefaEscopo tipoTarefaEscopo, String strEscopo) {
		// The scope letter comes from TipoTarefaEscopo, so a null scope throws here.
		String condicao = "CTFTipoEscopo = '" + tipoTarefaEscopo.getTipoChar() + "'";
		// Main adds no id condition, so every Main task of the database is loaded.
		if (tipoTarefaEscopo != TipoTarefaEscopo.Main) {
			if (tipoTarefaEscopo == TipoTarefaEscopo.Cadastro) {
				condicao += " AND CTFCFOPsTabelaID=" + strEscopo;
			} else if(tipoTarefaEscopo == TipoTarefaEscopo.Consulta && !sysConexao.existeCFOPsTPInvocadaId()) {
				condicao += " AND CTFCFOPsTabelaID=" + strEscopo;
			} else if(tipoTarefaEscopo == TipoTarefaEscopo.Consulta) {
				condicao += " AND CTFCFOPsTPID=" + strEscopo;
			} else if(tipoTarefaEscopo == TipoTarefaEscopo.Objeto) {
				condicao += " AND CTFCFOPsTipoObjetoID=" + Conversion.toStringSql(strEscopo);
			} else if(tipoTarefaEscopo == TipoTarefaEscopo.Campo) {
				condicao += " AND CTFCFOPsCampoID=" + strEscopo;
			} else if(tipoTarefaEscopo == TipoTarefaEscopo.Fase) {
				condicao += " AND CTFCFOPsFaseID=" + strEscopo;
			} else if(tipoTarefaEscopo == TipoTarefaEscopo.TipoDado) {
				condicao += " AND CTFCFOPsTiposDadoID=" + strEscopo;
			}
		}			
		loadSysTarefas(sysConexao, condicao);
	}
	
	/**
	 * Reloads one task by id, and ignores id 0. The cached entry is removed first, so a deleted
	 * row leaves no stale instance and shows a dialog. Otherwise a new object replaces the old
	 * one, and its routine, filter and bytecode are read again when next used.
	 */
	public static void loadSysTarefa(SysConexao sysConexao, int sysTarefaId) {
		if (sysTarefaId == 0)
			return;
		
		Map<Integer, SysTarefa> sysTarefaById = getSysTarefaById(sysConexao);
		String condicao = "CFOPsTarefa_ID=" + sysTarefaId;
		// The old object stays valid for anyone still holding it, but it is no longer cached.
		sysTarefaById.remove(sysTarefaId);
		loadSysTarefas(sysConexao, condicao);
		
		if (!sysTarefaById.containsKey(sysTarefaId)) {
			JOptionPane.showMessageDialog(null, "A tarefa '" + sysTarefaId + "' não foi encontrada!");
			return;
		}
	}
	
	/**
	 * Reads task rows matching the raw condition and updates the connection's cache. Existing
	 * instances are updated in place, so menu references and cached routine, filter and bytecode
	 * survive. Rows not cached yet become new instances bound to this connection. A null
	 * connection throws, and a failed read leaves the cache untouched.
	 */
	public static void loadSysTarefas(final SysConexao sysConexao, final String condicao) {
		if (sysConexao == null)
			throw new HeadlessException("O parâmetro sysConexao não pode ser nulo!");
		
		String query = "SELECT CFOPsTarefa_ID, CFOPsTarefa, CTFAlias, Ordem, CTFTipo, CTFCFOPsTarefaPaiID, CTFGrupoID, Ajuda, \n" +
		       "       CTFTeclasAtalho, CTFIcone, CTFFerramenta, CTFCodificacao, \n" +
			   "\t    CTFTipoEscopo, CTFCFOPsTabelaID, CTFCFOPsTPID, CTFCFOPsTipoObjetoID, CTFCFOPsCampoID, CTFCFOPsTiposDadoID, CTFCFOPsFaseID, \n" +
		       "       CTFCFOPsTarefaID, CTFCFOPsTabelaCadastroID, CTFCFOPsTPInvocadaID, CTFLigacaoInvocadaID, CTFFiltro, \n" +
		       "       CTFPeriodo, CTFDelay, CTFPeriodicidadeID, CTFDataInicio, CTFIntervalo, CTFNrTentativas, \n" +
		       "       CTFUsuarioID, CTFSenha, CTFJobID, CTFRelatorioID \n" +
		       "  FROM CFOPsTarefas WHERE " + condicao;
		// Ajusta a consulta para bancos que ainda não possuem as colunas mais novas
		if (!sysConexao.existeCTFPeriodo())
			query = "SELECT CFOPsTarefa_ID, CFOPsTarefa, CTFAlias, Ordem, CTFTipo, CTFCFOPsTarefaPaiID, CTFGrupoID, Ajuda, \n" +
			       "       CTFTeclasAtalho, CTFIcone, CTFFerramenta, CTFCodificacao, \n" +
				   "\t    CTFTipoEscopo, CTFCFOPsTabelaID, CTFCFOPsTPID, CTFCFOPsTipoObjetoID, CTFCFOPsCampoID, CTFCFOPsTiposDadoID, CTFCFOPsFaseID, \n" +
			       "       CTFCFOPsTarefaID, CTFCFOPsTabelaCadastroID, CTFCFOPsTPInvocadaID, CTFLigacaoInvocadaID, CTFFiltro, \n" +
			       "       NULL CTFPeriodo, NULL CTFDelay, CTFPeriodicidadeID, CTFDataInicio, CTFIntervalo, CTFNrTentativas, \n" +
			       "       CTFUsuarioID, CTFSenha, CTFJobID, CTFRelatorioID \n" +
			       "  FROM CFOPsTarefas WHERE " + condicao;
		// The fallback queries return NULL or alias CTFCFOPsTPID under the names of columns the
		// database lacks, so every row map has the same keys for the loop below.
		if (!sysConexao.existeCFOPsTPInvocadaId() && !sysConexao.existeCTFPeriodo())
			query = "SELECT CFOPsTarefa_ID, CFOPsTarefa, CTFAlias, Ordem, CTFTipo, CTFCFOPsTarefaPaiID, CTFGrupoID, Ajuda, \n" +
			       "       CTFTeclasAtalho, CTFIcone, CTFFerramenta, CTFCodificacao, \n" +
				   "\t    CTFTipoEscopo, CTFCFOPsTabelaID, NULL CTFCFOPsTPID, CTFCFOPsTipoObjetoID, CTFCFOPsCampoID, CTFCFOPsTiposDadoID, CTFCFOPsFaseID, \n" +
			       "       CTFCFOPsTarefaID, CTFCFOPsTabelaCadastroID, CTFCFOPsTPID CTFCFOPsTPInvocadaID, CTFLigacaoInvocadaID, CTFFiltro, \n" +
			       "       NULL CTFPeriodo, NULL CTFDelay, CTFPeriodicidadeID, CTFDataInicio, CTFIntervalo, CTFNrTentativas, \n" +
			       "       CTFUsuarioID, CTFSenha, CTFJobID, CTFRelatorioID \n" +
			       "  FROM CFOPsTarefas WHERE " + condicao;
		if (!sysConexao.existeCTFCFOPsTipoObjetoID() && !sysConexao.existeCFOPsTPInvocadaId() && !sysConexao.existeCTFPeriodo())
			query = "SELECT CFOPsTarefa_ID, CFOPsTarefa, CTFAlias, Ordem, CTFTipo, CTFCFOPsTarefaPaiID, CTFGrupoID, Ajuda, \n" +
			       "       CTFTeclasAtalho, CTFIcone, CTFFerramenta, CTFCodificacao, \n" +
					"\t    CTFTipoEscopo, CTFCFOPsTabelaID, NULL CTFCFOPsTPID, NULL CTFCFOPsTipoObjetoID, CTFCFOPsCampoID, CTFCFOPsTiposDadoID, CTFCFOPsFaseID, \n" +
			       "       CTFCFOPsTarefaID, CTFCFOPsTabelaCadastroID, CTFCFOPsTPID CTFCFOPsTPInvocadaID, CTFLigacaoInvocadaID, CTFFiltro, \n" +
			       "       NULL CTFPeriodo, NULL CTFDelay, CTFPeriodicidadeID, CTFDataInicio, CTFIntervalo, CTFNrTentativas, \n" +
			       "       CTFUsuarioID, CTFSenha, CTFJobID, CTFRelatorioID \n" +
			       "  FROM CFOPsTarefas WHERE " + condicao;
		if (!sysConexao.existeCTFCFOPsTipoObjetoID() && !sysConexao.existeCFOPsTPInvocadaId() && !sysConexao.existeCTFPeriodo())
			query = "SELECT CFOPsTarefa_ID, CFOPsTarefa, CTFAlias, Ordem, CTFTipo, CTFCFOPsTarefaPaiID, CTFGrupoID, Ajuda, \n" +
			       "       CTFTeclasAtalho, CTFIcone, CTFFerramenta, CTFCodificacao, \n" +
					"\t    CTFTipoEscopo, CTFCFOPsTabelaID, NULL CTFCFOPsTPID, NULL CTFCFOPsTipoObjetoID, CTFCFOPsCampoID, CTFCFOPsTiposDadoID, CTFCFOPsFaseID, \n" +
			       "       CTFCFOPsTarefaID, CTFCFOPsTabelaCadastroID, CTFCFOPsTPID CTFCFOPsTPInvocadaID, CTFLigacaoInvocadaID, CTFFiltro, \n" +
			       "       NULL CTFPeriodo, NULL CTFDelay, CTFPeriodicidadeID, CTFDataInicio, CTFIntervalo, CTFNrTentativas, \n" +
			       "       CTFUsuarioID, CTFSenha, CTFJobID, CTFRelatorioID \n" +
			       "  FROM CFOPsTarefas WHERE " + condicao;
		
		// Null means the read failed; an empty list simply updates nothing.
		ArrayList<Map<String, Object>> registros = sysConexao.readRegistrosToArrayListOfMap(query, null);
		if (registros == null)
			return;
			
		Map<Integer, SysTarefa> sysTarefaById = getSysTarefaById(sysConexao);
		// Every mapped field is reassigned from its row on each load, except the scope id for
		// scopes without a branch below.
		for (Map<String, Object> registro : registros) {
			int sysTarefaId = (Integer)registro.get("CFOPsTarefa_ID");
			// An existing instance is kept, which keeps object identity for menus, tray icons and
			// TreeSets already built.
			SysTarefa sysTarefa = sysTarefaById.get(sysTarefaId);
			if (sysTarefa == null) {
				sysTarefa = new SysTarefa();
				// Por suposição toda a tarefa já está ligada ao seu banco de dados
				sysTarefa.sysConexao = sysConexao;  
				sysTarefa.id = sysTarefaId;
				sysTarefaById.put(sysTarefaId, sysTarefa);
			}
			
			sysTarefa.nome = (String)registro.get("CFOPsTarefa");
			sysTarefa.alias = (String)registro.get("CTFAlias");
			// Nulls.isNull supplies the default for null columns, here Integer.MAX_VALUE so
			// unordered tasks sort last.
			sysTarefa.ordem = Nulls.isNull((Integer)registro.get("Ordem"), Integer.MAX_VALUE);
			String ctfTipo = (String)registro.get("CTFTipo");
			// Only the first character is used; an unknown letter gives a null type, which the
			// menu builders skip.
			if (ctfTipo != null)
				sysTarefa.tipoTarefa = TipoTarefa.getTipo(ctfTipo.charAt(0));
			else
				sysTarefa.tipoTarefa = null;
			
			// Conexão lógica entre as SysTarefas através do pai
			sysTarefa.sysTarefaPaiId = Nulls.isNull((Integer)registro.get("CTFCFOPsTarefaPaiID"), 0);
			sysTarefa.grupoId = Nulls.isNull((Integer)registro.get("CTFGrupoID"), 0);
			sysTarefa.ajuda = (String)registro.get("Ajuda");
			String teclasAtalho = (String)registro.get("CTFTeclasAtalho");
			ArrayList<KeyStroke> teclasAceleradorasList = Conversion.parseTeclasAceleradorasString(teclasAtalho);
			sysTarefa.teclasAceleradoras = null;
			if (teclasAceleradorasList != null) {
				KeyStroke[] keyStrokeArray = new KeyStroke[teclasAceleradorasList.size()];
				sysTarefa.teclasAceleradoras = teclasAceleradorasList.toArray(keyStrokeArray);
			}			
			sysTarefa.nomeImagem = (String)registro.get("CTFIcone");
			sysTarefa.ferramenta = Nulls.isNull((Boolean)registro.get("CTFFerramenta"), false);
			String ctfCodificacao = (String)registro.get("CTFCodificacao");
			if (ctfCodificacao != null)
				sysTarefa.linguagem = Linguagem.getLinguagem(ctfCodificacao.charAt(0));
			else
				sysTarefa.linguagem = null;
			
			// The scope id is reassigned only for the six non-Main scopes; a Main or unknown scope
			// keeps the previous value, which is null for a new instance.
			String ctfTipoEscopo = (String)registro.get("CTFTipoEscopo");
			if (ctfTipoEscopo != null)
				sysTarefa.tipoTarefaEscopo = TipoTarefaEscopo.getTipoTarefaEscopo(ctfTipoEscopo.charAt(0));
			else
				sysTarefa.tipoTarefaEscopo = null;
			
			if (sysTarefa.tipoTarefaEscopo == TipoTarefaEscopo.Cadastro) {
				Integer tabelaId = (Integer)registro.get("CTFCFOPsTabelaID");
				if (tabelaId == null)
					sysTarefa.sysTarefaEscopoId = null;
				else
					sysTarefa.sysTarefaEscopoId = tabelaId + "";
			} else if (sysTarefa.tipoTarefaEscopo == TipoTarefaEscopo.Consulta) {
				Integer tpId = (Integer)registro.get("CTFCFOPsTPID");
				if (tpId == null)
					sysTarefa.sysTarefaEscopoId = null;
				else
					sysTarefa.sysTarefaEscopoId = tpId + "";
			} else if (sysTarefa.tipoTarefaEscopo == TipoTarefaEscopo.Objeto) {
				// The object-type column may be textual or numeric, so both are converted to the
				// same text form.
				Object tipoObjetoID = registro.get("CTFCFOPsTipoObjetoID");
				if (tipoObjetoID == null)
					sysTarefa.sysTarefaEscopoId = null;
				else {
					if (tipoObjetoID != null && tipoObjetoID instanceof String)
						sysTarefa.sysTarefaEscopoId = (String)tipoObjetoID;
					else if (tipoObjetoID != null && tipoObjetoID instanceof Integer)
						sysTarefa.sysTarefaEscopoId = tipoObjetoID + "";
					else
						sysTarefa.sysTarefaEscopoId = null;
				}
			} else if (sysTarefa.tipoTarefaEscopo == TipoTarefaEscopo.Campo) {
				Integer campoId = (Integer)registro.get("CTFCFOPsCampoID");
				if (campoId == null)
					sysTarefa.sysTarefaEscopoId = null;
				else
					sysTarefa.sysTarefaEscopoId = campoId + "";
			} else if (sysTarefa.tipoTarefaEscopo == TipoTarefaEscopo.TipoDado) {
				Integer tipoDadoId = (Integer)registro.get("CTFCFOPsTiposDadoID");
				if (tipoDadoId == null)
					sysTarefa.sysTarefaEscopoId = null;
				else
					sysTarefa.sysTarefaEscopoId = tipoDadoId + "";
			} else if (sysTarefa.tipoTarefaEscopo == TipoTarefaEscopo.Fase) {
				Integer faseId = (Integer)registro.get("CTFCFOPsFaseID");
				if (faseId == null)
					sysTarefa.sysTarefaEscopoId = null;
				else
					sysTarefa.sysTarefaEscopoId = faseId + "";
			}
			sysTarefa.sysTarefaInvocadaId = Nulls.isNull((Integer)registro.get("CTFCFOPsTarefaID"), 0);
			sysTarefa.sysTabelaCadastroId = Nulls.isNull((Integer)registro.get("CTFCFOPsTabelaCadastroID"), 0);
			sysTarefa.sysTabelaConsultaId = Nulls.isNull((Integer)registro.get("CTFCFOPsTPInvocadaID"), 0);
			sysTarefa.sysLigacaoId = Nulls.isNull((Integer)registro.get("CTFLigacaoInvocadaID"), 0);
			sysTarefa.where = (String)registro.get("CTFFiltro");
			// The column must map to Long; the fallback queries select NULL, which leaves the task
			// unscheduled.
			sysTarefa.periodo = (Long)registro.get("CTFPeriodo");
			sysTarefa.delay = Nulls.isNull((Long)registro.get("CTFDelay"), 0L);
			Integer ctfPeriodicidade = (Integer)registro.get("CTFPeriodicidadeID");
			
			if (ctfPeriodicidade != null)
				sysTarefa.periodicidade = Periodicidade.getPeriodicidade(ctfPeriodicidade);
			else
				sysTarefa.periodicidade = null;
				
			sysTarefa.dataInicio = (Date)registro.get("CTFDataInicio");
			sysTarefa.intervalo = Nulls.isNull((Integer)registro.get("CTFIntervalo"), 0);
			sysTarefa.nroTentativas = Nulls.isNull((Integer)registro.get("CTFNrTentativas"), 0);
			sysTarefa.usuarioId = Nulls.isNull((Integer)registro.get("CTFUsuarioID"), 0);
			sysTarefa.senha = (String)registro.get("CTFSenha");			
		}
	}

	public static void convertTarefa(int id) {		
		convertTarefa(SysConexao.getSysConexao(), id);
	}
	
	/**
	 * Reads the VBScript source from CTFRotina, converts it and writes the result to
	 * CTFCodigoJava. The in-memory routine of a cached instance is not touched. A RuntimeException
	 * goes to Debug.trataErro.
	 */
	public static void convertTarefa(SysConexao sysConexao, int id) {
		try {
			String srcCodeOriginal = sysConexao.readString("CTFRotina", "CFOPsTarefas", 0, id);
			VBScript2Java conversor = new VBScript2Java();
			String mensagem = "";
			
			mensagem += "\n";
			mensagem += "********** Tarefa: " + id + " **************\n";
			mensagem += "\n";
			
			conversor.setExpr(srcCodeOriginal, id);
			mensagem += "*******************************************\n";
			Debug.debug(new Throwable(), mensagem);
					
			conversor.convertVbScript();
			// The written text is the input that compilaTarefa reads.
			sysConexao.updateValor("CTFCodigoJava", conversor.getResultado(), "CFOPsTarefas", 0, id);
	
		} catch (RuntimeException e) {
			Debug.trataErro(e);
		}
	}

	@Deprecated
	public static boolean compilaTarefa(int sysTarefaId)  {
		return compilaTarefa(SysConexao.getSysConexao(), sysTarefaId);
	}

	/**
	 * Compiles CTFCodigoJava into the class named by getClassName and stores the bytecode in
	 * CTFClasseExecutavel. Compiler diagnostics are shown on failure and on success. Ids of 0 or
	 * less, or a missing compiler, return false. An instance that already cached its bytes keeps
	 * them until it is reloaded.
	 */
	public static boolean compilaTarefa(SysConexao sysConexao, int sysTarefaId)  {
		if (sysTarefaId <= 0)
			return false;
		
		String titulo = "Compila Tarefa";
		
		String srcCode = sysConexao.readString("CTFCodigoJava", "CFOPsTarefas", 0, sysTarefaId);
		Compilador compilador = Compilador.getCompilador();
		if (compilador == null)
			return false;
		// The source must declare the class under the same name, for example Tarefa_00042 in
		// package com.quadelor.jbusiness.
		compilador.setJavaSourceObject(getClassName(sysTarefaId), srcCode);
		
		if (!compilador.compilaCodigoJava()) {
			String message = compilador.getDiagnostics().toString();
			JOptionPane.showConfirmDialog(null, message, titulo, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
			return false;
		}
				
		Debug.debug("Classe criada com " + compilador.getClassInByteArrayFormat().length + " bytes");
		byte[] classeExecutavel = compilador.getClassInByteArrayFormat();
		// Written by id condition, the same column that readClasseExecutavel reads.
		sysConexao.updateValor("CTFClasseExecutavel", classeExecutavel, "CFOPsTarefas", "CFOPsTarefa_ID=" + sysTarefaId);
		
		String [] mensagem = {
				"Tarefa: \"" + getClassName(sysTarefaId) + ".java\" compilada!",
				compilador.getDiagnostics().toString(),
				"Tarefa Completada!"
		};
		
		JOptionPane.showConfirmDialog(null, mensagem, titulo, JOptionPane.DEFAULT_OPTION);
		return true;
	}
	
	public String getClassName() {
		return getClassName(id);
	}
	
	/**
	 * Pads the id to five digits: 42 gives "com.quadelor.jbusiness.Tarefa_00042". Longer ids keep
	 * only their last five digits, so 123456 and 23456 share a name.
	 */
	public static String getClassName(int id) {
		return "com.quadelor.jbusiness.Tarefa_" + UtilString.right("00000" + id, 5);
	}
	
	/**
	 * Defines the class from the stored bytecode through the runtime XClassLoader, using the name
	 * the compiler received.
	 */
	public Class<?> getClasse() {
		XClassLoader classLoader = SysRuntime.getClassLoader();
		return classLoader.byteArray2Class(getClassName(), getClasseExecutavel());
	}
	
	/**
	 * Letters stored in CTFCodificacao; the letter decides which routine column readRotinaFromDb
	 * selects.
	 */
	public enum Linguagem {
		Vb('V'), Sql('S'), ScriptJava('J'), ClasseJava('C');

		private final char l;
		
		Linguagem(char l) {
			this.l = l;
		}
		
		public char getTipoChar() {
			return l;
		}
		
		/**
		 * Linear lookup; an unknown letter returns null, which readRotinaFromDb reports as a
		 * missing language.
		 */
		public static Linguagem getLinguagem(char tipo) {
			for (Linguagem l : Linguagem.values())
				if (l.getTipoChar() == tipo)
					return l;
			
			return null;
		}
	}
	
	/**
	 * Letters stored in CTFTipo; each type is handled by one branch of executaTarefa or by the
	 * menu builders.
	 */
	public enum TipoTarefa {
		MenuRaiz('R'), DivisorMenu('D'), AtalhoMenu('M'), AtalhoCadastro('T'), AtalhoLigacao('A'),
		AtalhoConsulta('C'), ScriptJava('S'), ScriptSql('Q'), ScriptVb('O'), ExecutaClasseJava('L'),
		CriaJobSql('J'), CriaStoredProcedure('P'), CriaFuncaoSql('F'), CriaTriggerSql('G'), CriaViewSql('V');

		private final char t;
		
		TipoTarefa(char t) {
	    	this.t = t;
		}
		
		public char getTipoChar() {
			return t;
		}
		
		public static TipoTarefa getTipo(char tipo) {
			for (TipoTarefa t : TipoTarefa.values())
				if (t.getTipoChar() == tipo)
					return t;
			
			return null;
		}
	}

	/**
	 * Letters stored in CTFTipoEscopo; the letter also selects the id column in loadSysTarefas.
	 */
	public enum TipoTarefaEscopo {
		Main('M'), Cadastro('T'), Consulta('Q'), Objeto('O'), Campo('C'), TipoDado('D'), Fase('F');

		private final char t;
		
		TipoTarefaEscopo(char t) {
	    	this.t = t;
		}
		
		public char getTipoChar() {
			return t;
		}
		
		public static TipoTarefaEscopo getTipoTarefaEscopo(char tipo) {
			for (TipoTarefaEscopo t : TipoTarefaEscopo.values())
				if (t.getTipoChar() == tipo)
					return t;
			
			return null;
		}
	}

	/**
	 * Numeric ids that montaMenuObjeto turns into Objeto scope text.
	 */
	public enum TipoObjeto {
		RASTREABILIDADE (100), FRENTE_LOJA (200), OBJETO_COMPLEXO (300), CONEXOES (400);

		private int tipoObjetoID;
		
		TipoObjeto (int tipoObjetoId) {
	    	this.tipoObjetoID = tipoObjetoId;
		}
		
		public int getTipoObjetoID() {
			return tipoObjetoID;
		}
	}

	/**
	 * Codes stored in CTFPeriodicidadeID and turned into SQL Agent schedules by executaCriaJobSql.
	 */
	public enum Periodicidade {
		Horária(0), Diária(1), Semanal(2), Mensal(3), Nenhuma(4), SQLAgentIniciar(5);
		
		private final int p;
		
		Periodicidade(int p) {
	    	this.p = p;
		}
		
		public int getPeriodicidadeNum() {
			return p;
		}
		
		/**
		 * Matched by stored code, not ordinal; an unknown code returns null, which turns the job
		 * into a deletion.
		 */
		public static Periodicidade getPeriodicidade(int codigo) {
			for (Periodicidade periodicidade : Periodicidade.values()) {
				if (periodicidade.getPeriodicidadeNum() == codigo)
					return periodicidade;
			}
			return null;
		}
	}
	
	/**
	 * Also used as the BeanShell namespace name and in error messages.
	 */
	@Override
	public String toString() {
		return "SysTarefa[" + id + ", " + nome + ", " + tipoTarefa + "]";
	}
	
	/**
	 * Returns 0 only for the same connection instance and id. Siblings are ordered by ordem and
	 * then by id, so a task with no order (MAX_VALUE) compared with one of ordem 5 gives a large
	 * positive value and sorts after it.
	 */
	@Override
	public int compareTo(SysTarefa sysTarefa) {
		// Duas tarefas somente podem ser iguais se as conexões e os ids forem iguais
		if (this.sysConexao == sysTarefa.getSysConexao() && this.id == sysTarefa.getId())
			return 0;
		// Different parents compare by parent id first, which keeps all children of one parent
		// together.
		if (this.sysTarefaPaiId != sysTarefa.getSysTarefaPaiId())
			return this.sysTarefaPaiId - sysTarefa.getSysTarefaPaiId();
		if (this.getOrdem() == sysTarefa.getOrdem())
			return this.id - sysTarefa.getId();
		
		return this.getOrdem() - sysTarefa.getOrdem();		
	}

	/**
	 * Manual helpers that toggle the tray icon of a task found by name on the default connection;
	 * an unknown name leaves the lookup null.
	 */
	public static void testaSysTarefaRemoveToSystemTray() {
		SysTarefa sysTarefa = SysTarefa.getSysTarefa(SysConexao.getSysConexao(), "Agenda.MensagensNaoLidas");
		sysTarefa.removeFromSystemTray();
	}

	public static void testaSysTarefaAddToSystemTray() {
		SysTarefa sysTarefa = SysTarefa.getSysTarefa(SysConexao.getSysConexao(), "Agenda.MensagensNaoLidas");
		sysTarefa.addToSystemTray();
	}
}
