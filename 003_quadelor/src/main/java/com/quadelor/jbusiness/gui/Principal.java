/*
 * Builds and runs the application's main window. The constructor opens a database connection,
 * taken from command-line parameters or the saved default, then loads settings, restores the saved
 * workplaces and builds the menus and toolbar. Each setting is read from jbusiness.ini and falls
 * back, key by key, to a variable read through the connection. The settings are pushed into static
 * setters of other classes before the toolbar is built, because three of them decide which toolbar
 * actions appear. Closing the window runs exitForm, which finds processes held by the current user
 * in the database and in open forms, asks whether to save changed ones, unloads them and exits.
 * One instance is kept in a static field; main either builds it or, with the exectarefa argument,
 * runs a task script without any window.
 */
package com.quadelor.jbusiness.gui;

import com.quadelor.Conexao;
import com.quadelor.Debug;
import com.quadelor.Execucao;
import com.quadelor.ISelectable;
import com.quadelor.SelectionManager;
import com.quadelor.jbusiness.Constantes;
import com.quadelor.jbusiness.gui.components.CampoCombo;
import com.quadelor.jbusiness.gui.formCadastro.Cadastro;
import com.quadelor.jbusiness.gui.formCadastro.CadastroNavegacao;
import com.quadelor.jbusiness.gui.formCadastro.CadastroNavegacaoGrade;
import com.quadelor.jbusiness.gui.formConsulta.Consulta;
import com.quadelor.jbusiness.gui.formConsulta.ConsultaDetalhes;
import com.quadelor.jbusiness.gui.formConsulta.ConsultaLista;
import com.quadelor.jbusiness.gui.formRelatorio.Relatorio;
import com.quadelor.jbusiness.gui.panels.EditSeleciona;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.sys.SysRuntime;
import com.quadelor.jbusiness.sys.SysTarefa;
import com.quadelor.swing.Acoes;
import com.quadelor.swing.ActionExtension;
import com.quadelor.swing.MultiLineToolTip;
import com.quadelor.swing.WaitFor;
import com.quadelor.sys.SysDicionario;
import com.quadelor.sys.SysExecucao;
import com.quadelor.sys.escopo.SysEscopoFormatado;
import com.quadelor.sys.tabela.SysTabelaFormatada;
import com.quadelor.sys.valor.SysRegistro;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.JToolTip;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

/**
 * The single main frame; besides the window it holds the menu permission flags and the timer and
 * task-name map passed to the menu builder.
 */
public class Principal extends JFrame {
	private static final long			serialVersionUID	= 1L;
	/**
	 * Set as the first step of the parameter constructor, so the static accessors see this
	 * instance while it is still being built; it stays null in exectarefa mode, where only the
	 * boolean constructor runs.
	 */
	private static Principal			principal;
	private transient JMenuBar			jMenuBar;
	private transient JToolBar			jToolBar;
	/**
	 * Passed to SysTarefa.montaMenuBar by initAcoes and cleared by remontaMenuBar before the menus
	 * are rebuilt.
	 */
	private transient HashMap<String, SysTarefa> 	sysTarefaByName=new HashMap<>();
	/**
	 * Created lazily by getTimer; remontaMenuBar cancels it and sets it to null so the next
	 * getTimer makes a fresh one, since a cancelled java.util.Timer cannot schedule new tasks.
	 */
	private transient Timer 			timer;
	/**
	 * Cleared by main in exectarefa mode so that getPrincipal returns null instead of building a
	 * window.
	 */
	private static boolean				usaInterface=true;
	/**
	 * These three flags are set from MenuAbreCadastro, MenuExecutaTarefa and MenuAbreConsulta
	 * (true only for "1") by loadParametrosVariavels, and let non-admin users see the matching
	 * toolbar actions in initAcoes; they stay false when the setting is absent.
	 */
	private boolean																		permiteMenuAbreCadastro=false;
	private boolean																		permiteMenuExecutaTarefa=false;
	private boolean																		permiteMenuAbreConsulta=false;
	
	/**
	 * Delegates with null parameters, which makes the main constructor use the saved default
	 * connection name.
	 */
	private Principal(){
		this(null);
	}

	/**
	 * Construtor usado na execução automática de tarefas, sem interface.
	 * @param execTarefa 
	 */
	private Principal(boolean execTarefa){
		
	}
	
	/**
	 * Monta a janela principal e ativa a conexão.
	 * @param parametros 
	 */
	private Principal(HashMap<String, String> parametros){
		// Published before the window is complete, so static accessors reached from the rest of
		// this constructor already find this instance.
		principal=this;
		com.quadelor.swing.JOptionPane.setDefaultParentComponent(this);
		setIconImage(SysExecucao.getLogo());
		// Portuguese labels for the standard option pane buttons, set globally before any dialog
		// of this class opens.
		UIManager.put("OptionPane.cancelButtonText", "Cancelar");
        UIManager.put("OptionPane.noButtonText"    , "Não");
        UIManager.put("OptionPane.okButtonText"    , "Ok");
        UIManager.put("OptionPane.yesButtonText"   , "Sim");
		// The close box does nothing by itself; windowClosing routes to exitForm, which decides
		// whether the process ends.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter(){
			@Override
			public void windowClosing(WindowEvent evt) {
				exitForm();
			}
		});
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// diminui a altura da tela em 200
		screenSize.setSize(screenSize.getWidth(), screenSize.getHeight()-200);
		// On a 1920x1080 screen the preferred size becomes 1920x880; it is used by pack before the
		// frame is maximized.
		setPreferredSize(screenSize);
		// Both the menu bar and the toolbar override createToolTip so that tooltips shown on them
		// are MultiLineToolTip instances bound to the bar.
		jMenuBar = new JMenuBar() {
			private static final long serialVersionUID = 1L;
			@Override
			public JToolTip createToolTip() {
				MultiLineToolTip tip = new MultiLineToolTip();
		        tip.setComponent(this);
		        return tip;
			}
		};
		setJMenuBar(jMenuBar);
		jToolBar = new JToolBar() {
			private static final long serialVersionUID = 1L;
			@Override
			public JToolTip createToolTip() {
				MultiLineToolTip tip = new MultiLineToolTip();
		        tip.setComponent(this);
		        return tip;
			}
		};
		jToolBar.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		jToolBar.setFocusable(false);
		add(jToolBar, BorderLayout.NORTH);
		// The frame stays disabled while the connection is chosen and opened, and is enabled again
		// only once a connection is open.
		setEnabled(false);
		SysConexao sysConexao=null;
		// With no command-line parameters the connection named as the default in SysRuntime is
		// used; otherwise the map built by getParametros describes it.
		if (parametros==null || parametros.isEmpty()){
			String nomeConexaoPadrao=SysRuntime.getNomeConexaoPadrao();
			sysConexao=SysConexao.getSysConexao(nomeConexaoPadrao);
		} else {
			sysConexao=SysConexao.getSysConexao(parametros);
		}
		if (sysConexao!=null){
			sysConexao.ativaConexao();
		}
		// A missing connection, or one still closed after ativaConexao, ends the program with
		// status 0 before anything else is built.
		if (sysConexao==null || sysConexao.isClosed()){
			System.exit(0);
		}
		// The name of the connection that opened is stored as the new default, so the next start
		// without arguments reuses it.
		SysRuntime.saveNomeConexaoPadrao(sysConexao.getNome());
		setEnabled(true);
		// Hands the connection to com.quadelor.sys.SysConexao, a different class from the imported
		// SysConexao, before settings and workplaces are loaded.
		com.quadelor.sys.SysConexao.setSysConexao(sysConexao);
		setTitle(sysConexao.getAlias());
		// Settings must load before initAcoes, because the toolbar icon size and the three menu
		// permission flags are read there.
		loadParametrosVariavels();
		// carrega o último ambiente salvo
		SysRuntime.loadAmbiente();
		Workplaces workplaces= SysRuntime.getWorkplaces();
		// With no saved environment, a Workplaces container holding one empty Workplace is created
		// and registered, so there is a component to select and focus at the end of the
		// constructor.
		if (workplaces==null){
			// inicializa ambiente vazio
			workplaces=new Workplaces();
			Workplace workplace=new Workplace();
			workplaces.add(workplace);
			SysRuntime.setWorkplaces(workplaces);
		}
		principal.add(workplaces, BorderLayout.CENTER);
		initAcoes();
		// Order matters: pack lays out at the reduced preferred size, and the focus request comes
		// last because it only succeeds once the frame is visible.
		pack();
		setVisible(true);
		setExtendedState(MAXIMIZED_BOTH);
		workplaces.getSelectedComponent().requestFocusInWindow();
	}
	
	/**
	 * Walks every Cadastro in every tabbed pane of every Workplace and checks the process records
	 * of each scope. A record is unloaded at once if it is unchanged but its id is in
	 * processosCarregado; changed records are collected. If any were collected, the user is asked
	 * once: Cancel or closing the dialog returns -1, Yes saves then unloads each and returns 1,
	 * and No only unloads and returns 0. With nothing collected it returns 0.
	 */
	private int verificaProcessosAbertos
										(
											 Collection<Integer> 					processosAlterado
											,Collection<Integer> 					processosCarregado
											,WaitFor<Integer>						waitFor
										){
		Collection<SysRegistro> sysRegistros=new ArrayList<>();
		Workplaces workplaces= SysRuntime.getWorkplaces();
		if (workplaces!=null){
			for (Component component:workplaces.getComponents()){
				if (component!=null && component instanceof Workplace){
					Workplace 							workplace=(Workplace) component;
					for (WorkplaceTabbedPane		wTabbedPane:workplace.getWorkplaceTabbedPanes()){
						for (ISelectable 		iSelectable:wTabbedPane.getISelectableComponents()){
							if (iSelectable instanceof Cadastro){
								// && binds tighter than ||, so a form qualifies when its scope
								// exists and either its CFOP id is nonzero or its extension is
								// non-empty.
								if (
										((Cadastro) iSelectable).getSysEscopo()!=null 
												&&
										(
											 ((Cadastro) iSelectable).getSysEscopo().getCfopId()!=0
												||
											 ((Cadastro) iSelectable).getSysEscopo().getExtensao()!=null
											 && !((Cadastro) iSelectable).getSysEscopo().getExtensao().isEmpty()
										)
									){
									for (SysRegistro 	sysRegistro:((Cadastro) iSelectable).getSysEscopo().getSysRegistrosTodos()){
										// Only process records pass, and of those only ones
										// changed in memory or whose id is in processosCarregado.
										if (sysRegistro.isRegistroProcesso() && (sysRegistro.isAlterado() || processosCarregado.contains(sysRegistro.getId()))){
											if (!sysRegistro.isAlterado()){
												// descarrega processos não alterados
												waitFor.enviaMensagem("Descarregando o processo "+sysRegistro.getId()+"...");
												sysRegistro.descarregaProcesso();
											} else {
												sysRegistros.add(sysRegistro);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		int isAlterado=0;
		if (sysRegistros!=null && sysRegistros.size()>0){
			// The dialog is parented to the WaitFor dialog, so it is attached to the progress
			// window that is showing.
			int retorno = com.quadelor.swing.JOptionPane.showConfirmDialog(
															 waitFor.getJDialog()
															,"Processos com alteração pendente. Deseja salvar as alterações?"
															,"Fechamento do Sistema"
															,JOptionPane.YES_NO_CANCEL_OPTION
					);
			// Cancel aborts the exit before any changed process is saved or unloaded; unchanged
			// processes unloaded in the loop above stay unloaded.
			if (retorno==JOptionPane.CANCEL_OPTION || retorno==JOptionPane.CLOSED_OPTION){
				return -1;
			}
			for (SysRegistro 	sysRegistro:sysRegistros){
				// For No, nothing is saved and isAlterado stays 0, but each changed process is
				// still unloaded.
				if (retorno==JOptionPane.YES_OPTION){
					isAlterado=1;
					waitFor.enviaMensagem("Salvando o processo "+sysRegistro.getId()+"...");
					sysRegistro.salvaProcesso();
				}
				waitFor.enviaMensagem("Descarregando o processo "+sysRegistro.getId()+"...");
				sysRegistro.descarregaProcesso();
			}
		}
		return isAlterado;
	}

	/**
	 * Checks the processes the database shows as held by the current user, then those held by open
	 * forms. Returns -1 to cancel the exit, 1 when changed database processes were prompted for
	 * and the answer was Yes or No, and otherwise 0. The answer given in the open-form check only
	 * matters when it is a cancel.
	 */
	private int processosAlteradoCarregado(final WaitFor<Integer> waitFor){
		// Starts at -1, meaning the user has not been asked yet, and then holds the dialog answer.
		int retorno=-1;
		int houveAlteracao=0;
		final Collection<Integer> processosAlterado=new ArrayList<>();
		final Collection<Integer> processosCarregado=new ArrayList<>();
		// Selects each process whose UsBloqID is the current user and builds, per process, the
		// text of a query that returns the process id and its changed flag. On drivers other than
		// SQL2000 that text is a UNION ALL with one SELECT per CFOPsTabelas row of the phase's
		// CFOP. STUFF removes the leading 10 characters, " UNION ALL". For table Pedidos and CFOP
		// 12 a branch reads Pedido$ from Pedidos00012Clc, matching Pedido_ID unless a CFOPsCampo
		// is configured.
		String comando=
				
				 "DECLARE @UsuID INT"																										+"\n"
				+"SET NOCOUNT ON"																											+"\n"
				+"SET @UsuID=dbo.GetCurrentUserID()"																						+"\n"
				+"SELECT Processo_ID, CONVERT(VARCHAR(8000),"																				+"\n"
				// no SQL2000 a macro retorna sempre que não houve alteração
				+(
				   (getSysConexao().getDriverType() == Conexao.DriverType.SQL2000)?
		       "'SELECT ' + CONVERT(VARCHAR, Processo_ID) + ' ProcessoID, 0 Alterado')"
				:
				 "     STUFF((SELECT ' UNION ALL SELECT '"
				+" +ISNULL((SELECT CFOPsCampo FROM CFOPsCampos (NOLOCK) WHERE CFOPsCampo_ID=CTCFOPsCampoID), LEFT(CFOPsTabela, LEN(CFOPsTabela)-1)+'_ID')"
				+"+ ' ProcessoID, ' + LEFT(CFOPsTabela, LEN(CFOPsTabela)-1) "
				+" + '$ Alterado FROM ' + CFOPsTabela + RIGHT('00000'+ CONVERT(VARCHAR, CTCFOPID), 5) + 'Clc WHERE ' "
				+"+ISNULL((SELECT CFOPsCampo FROM CFOPsCampos (NOLOCK) WHERE CFOPsCampo_ID=CTCFOPsCampoID), LEFT(CFOPsTabela, LEN(CFOPsTabela)-1)+'_ID')"
				+"+ '=' + CONVERT(VARCHAR, Processo_ID) FROM CFOPsTabelas (NOLOCK) WHERE CTCFOPID=CFACFOPID"
				+" FOR XML PATH('')), 1, 10, '')) "
				)
				+"\n"
				+"  FROM Processos (NOLOCK) "																								+"\n"
				+"    INNER JOIN CFOPsFases (NOLOCK) ON CFOPsFase_ID=ProcCFOPsFaseID "														+"\n"
				+" WHERE UsBloqID=@UsuID "																									+"\n"
				+" "																														+"\n";
		// Each row is [process id, query text built above].
		ArrayList<Object[]> registros=getSysConexao().readRegistrosToArrayListOfArray(comando, null);
		// The per-process texts are joined with UNION ALL into one derived table, so a single
		// second query checks every process.
		StringBuilder from=new StringBuilder();
		for (Object[] registro:registros){
			processosCarregado.add((Integer)registro[0]);
			if (from.length()!=0){
				from.append("UNION ALL ");
			}
			from.append(registro[1]+"\n");
		}
		// Without any held process no more SQL runs here, and only the open forms are checked.
		if (processosCarregado.size()>0){
			// For two processes this reads SELECT ProcessoID FROM (SELECT … UNION ALL SELECT …) N
			// WHERE Alterado=1, so only changed processes come back.
			comando="SELECT ProcessoID FROM ("+from.toString()+") N WHERE Alterado=1";
			ArrayList<Object[]> consProcessos=getSysConexao().readRegistrosToArrayListOfArray(comando, null);
			// A null result returns 0 at once, so the open-form check below is skipped.
			if (consProcessos==null){
				return 0;
			}
			for(Object[] processo:consProcessos){
				int processoId=(Integer)processo[0];
				processosCarregado.remove(processoId);
				processosAlterado.add(processoId);
			}
			// Each id still in processosCarregado is unloaded through dbo.getset with @Modo='D',
			// with no prompt.
			for(int processoId:processosCarregado){
				waitFor.enviaMensagem("Descarregando o processo "+processoId+"...");
				comando="EXEC dbo.getset "+processoId+", @Modo='D'"+"\n";
				getSysConexao().executaSQL(comando);
			}
			if (processosAlterado.size()>0){
				// One prompt covers all changed processes; mode 'S' saves and 'D' unloads, so Yes
				// runs both for each process and No only unloads.
				if (retorno==-1){
					retorno = com.quadelor.swing.JOptionPane.showConfirmDialog(
							 waitFor.getJDialog()
							,"Processos com alteração pendente. Deseja salvar as alterações?"
							,"Fechamento do Sistema"
							,JOptionPane.YES_NO_CANCEL_OPTION
					);
					if (retorno==JOptionPane.CANCEL_OPTION || retorno==JOptionPane.CLOSED_OPTION){
						return -1;
					}
				}
				houveAlteracao=1;
				for(int processoId:processosAlterado){
					if (retorno==JOptionPane.YES_OPTION){
						waitFor.enviaMensagem("Salvando o processo "+processoId+"...");
						comando="EXEC dbo.getset "+processoId+", @Modo='S'";
						getSysConexao().executaSQL(comando);
					}
					waitFor.enviaMensagem("Descarregando o processo "+processoId+"...");
					comando="EXEC dbo.getset "+processoId+", @Modo='D'";
					getSysConexao().executaSQL(comando);
				}
			}
		}
		// Also handles the processes held by the forms open in this window. A cancel there stops
		// the exit.
		if (verificaProcessosAbertos(processosAlterado,processosCarregado,waitFor)==-1){
			return -1;
		}
		// houveAlteracao is 1 only when changed database processes were prompted for; a Yes or No
		// answer in the open-form check does not change it.
		return houveAlteracao;
	}
	
	/**
	 * Runs the process check as a WaitFor background task and blocks on its result, so nothing
	 * closes until the check and its prompts finish. It returns without exiting on -1, on a failed
	 * or interrupted task, or when SysRuntime.canClose refuses. A result of 1 skips the final
	 * confirmation because the user already answered a save prompt.
	 */
	public void exitForm(){
		String							titulo="";
		Component 						parent=this;
		WaitFor<Integer>				waitFor=new WaitFor<Integer>("MONOLINHA_PROGRESSBAR_NOCANCEL", parent, titulo,25,25,0) {
			/**
			 * Executa a tarefa
			 */
			@Override
			protected Integer doInBackground() throws Exception {
				setLoopProgressoExecucao();
				enviaMensagem("Verificando processos carregados ...");
				// The WaitFor itself is passed in so the checks can post progress messages to its
				// dialog.
				Integer retorno=processosAlteradoCarregado(this);
				// <<HIDE>> is sent as a message once the checks finish, before the result is
				// returned.
				enviaMensagem("<<HIDE>>");
				return retorno;
			}
		};
		waitFor.start();
		Integer retorno=0;
		try {
			// get waits for doInBackground; an exception there lands in the catch, which prints
			// the trace and abandons the exit.
			retorno=waitFor.get();
		} catch (InterruptedException | ExecutionException e) {
			e.printStackTrace();
			return;
		}
		if (retorno==-1){
			return;
		}
		if (SysRuntime.canClose()){
			if (retorno==0){
				int escolha=com.quadelor.swing.JOptionPane.showConfirmDialog(this, "Deseja fechar o sistema?", "Fechamento do Sistema", JOptionPane.OK_CANCEL_OPTION);
				if (escolha!=JOptionPane.OK_OPTION){
					return;
				}
			}
			// The dictionary and the environment that loadAmbiente restores on the next start are
			// saved before System.exit, the only path by which this method ends the program.
			SysDicionario.saveDicionario();
			SysRuntime.saveAmbiente();
			System.exit(0);
		} else {
			// When SysRuntime refuses to close, SelectionManager shows an error over this frame
			// and the window stays open.
			SelectionManager.showCloseErrorMessage(this);
		}	
	}
	
	/**
	 * Obtém a SysConexao.
	 *
	 * @return SysConexao
	 */
	public SysConexao getSysConexao() {
		// Delegates to the static SysConexao accessor; the frame keeps no connection field of its
		// own.
		return SysConexao.getSysConexao();
	}
	
	/**
	 * Reads each setting from jbusiness.ini in the program's run folder; when the key is missing
	 * or empty there, it falls back to readVariavel on the connection. A setting absent from both
	 * leaves its target's current value untouched. Flags are true only for the exact text "1".
	 * Numbers that fail to parse print a message on stderr and are ignored. For example
	 * IconSizeMenus=24 in the file calls Acoes.setIconSizeMenus(24) with no database read, while
	 * IconSizeMenus=big prints the error and keeps the old size.
	 */
	private void loadParametrosVariavels(){
		Map<String,String> parametrosVariavels=new HashMap<>();
		
		String 	caminho=Execucao.getPathExecucao()+File.separator+"jbusiness.ini";
		// Without the file, or when carregaPropriedades returns null, the map stays empty and each
		// value comes from the connection.
		if (new File(caminho).exists()){
			Properties 	propriedades=Execucao.carregaPropriedades(caminho);
			if(propriedades!=null){
				// Keys missing from the file are stored as null, which the checks below treat like
				// an empty value.
				parametrosVariavels.put("IconSizeMenus", propriedades.getProperty("IconSizeMenus"));
				parametrosVariavels.put("EdicaoCadastroBloquearLiberar", propriedades.getProperty("EdicaoCadastroBloquearLiberar"));
				parametrosVariavels.put("IconSizeToolbarCadastro", propriedades.getProperty("IconSizeToolbarCadastro"));
				parametrosVariavels.put("IconSizeToolbarPrincipal", propriedades.getProperty("IconSizeToolbarPrincipal"));
				parametrosVariavels.put("PosIconInserirToolBarCadastro", propriedades.getProperty("PosIconInserirToolBarCadastro"));
				parametrosVariavels.put("ConsultaBuscaParcial", propriedades.getProperty("ConsultaBuscaParcial"));
				parametrosVariavels.put("ConsultaFontNameDetalheDados", propriedades.getProperty("ConsultaFontNameDetalheDados"));
				parametrosVariavels.put("ConsultaFontSizeDetalheDados", propriedades.getProperty("ConsultaFontSizeDetalheDados"));
				parametrosVariavels.put("RelatorioEmailUsaTextoPadrao", propriedades.getProperty("RelatorioEmailUsaTextoPadrao"));
				parametrosVariavels.put("DescarregaProcessoAoSalvar", propriedades.getProperty("DescarregaProcessoAoSalvar"));
				parametrosVariavels.put("MenuAbreCadastro", propriedades.getProperty("MenuAbreCadastro"));
				parametrosVariavels.put("MenuExecutaTarefa", propriedades.getProperty("MenuExecutaTarefa"));
				parametrosVariavels.put("MenuAbreConsulta", propriedades.getProperty("MenuAbreConsulta"));
				parametrosVariavels.put("GradeQuantColunasReduzLargura", propriedades.getProperty("GradeQuantColunasReduzLargura"));
				parametrosVariavels.put("MaxQuantItemMenuCadastro", propriedades.getProperty("MaxQuantItemMenuCadastro"));
				parametrosVariavels.put("MaxQuantItemMenuPrincipal", propriedades.getProperty("MaxQuantItemMenuPrincipal"));
				parametrosVariavels.put("BarraProgresso", propriedades.getProperty("BarraProgresso"));
				parametrosVariavels.put("TempoAtualizaConsulta", propriedades.getProperty("TempoAtualizaConsulta"));
				parametrosVariavels.put("MostrarMsgErro3971", propriedades.getProperty("MostrarMsgErro3971"));
				parametrosVariavels.put("FiltroMouseCliqueEdita", propriedades.getProperty("FiltroMouseCliqueEdita"));
				parametrosVariavels.put("ExecutaTarefasAuto", propriedades.getProperty("ExecutaTarefasAuto"));
			}
		}
		String strIconSizeMenus=parametrosVariavels.get("IconSizeMenus");
		if (strIconSizeMenus==null || strIconSizeMenus.isEmpty()){
			strIconSizeMenus=getSysConexao().readVariavel("IconSizeMenus");
		}
		if (strIconSizeMenus!=null && !strIconSizeMenus.isEmpty()){
			try {
				Acoes.setIconSizeMenus(Integer.valueOf(strIconSizeMenus));
			} catch (Exception e) {
				System.err.println("Erro: parâmetro inválido para definição do tamanho do icone dos menus.");
			}
		}
		String strEdicaoCadastro=parametrosVariavels.get("EdicaoCadastroBloquearLiberar");
		if (strEdicaoCadastro==null || strEdicaoCadastro.isEmpty()){
			strEdicaoCadastro=getSysConexao().readVariavel("EdicaoCadastroBloquearLiberar");
		}
		if (strEdicaoCadastro!=null && !strEdicaoCadastro.isEmpty()){
			// Any value other than "1", such as "0" or "true", sets the flag to false.
			Cadastro.setEdicaoBloquearLiberar(strEdicaoCadastro.equals("1"));
		}
		String strIconSize=parametrosVariavels.get("IconSizeToolbarCadastro");
		if (strIconSize==null || strIconSize.isEmpty()){
			strIconSize=getSysConexao().readVariavel("IconSizeToolbarCadastro");
		}
		if (strIconSize!=null && !strIconSize.isEmpty()){
			try {
				Acoes.setIconSizeToolbarCadastro(Integer.valueOf(strIconSize));
			} catch (Exception e) {
				System.err.println("Erro: parâmetro inválido para definição do tamanho dos botões da barra lateral dos cadastros.");
			}
		}
		String strIconSizePrincpal=parametrosVariavels.get("IconSizeToolbarPrincipal");
		if (strIconSizePrincpal==null || strIconSizePrincpal.isEmpty()){
			strIconSizePrincpal=getSysConexao().readVariavel("IconSizeToolbarPrincipal");
		}
		if (strIconSizePrincpal!=null && !strIconSizePrincpal.isEmpty()){
			try {
				Acoes.setIconSizeToolbarPrincipal(Integer.valueOf(strIconSizePrincpal));
			} catch (Exception e) {
				System.err.println("Erro: parâmetro inválido para definição do tamanho dos botões da barra de ferramentas da janela principal.");
			}
		}
		String strPosIcon=parametrosVariavels.get("PosIconInserirToolBarCadastro");
		if (strPosIcon==null || strPosIcon.isEmpty()){
			strPosIcon=getSysConexao().readVariavel("PosIconInserirToolBarCadastro");
		}
		if (strPosIcon!=null && !strPosIcon.isEmpty()){
			try {
				Acoes.setPosIconInserirToolBarCadastro(Integer.valueOf(strPosIcon));
			} catch (Exception e) {
				System.err.println("Erro: parâmetro inválido para definição da posição do botão 'Insere Registro' na barra lateral dos cadastros.");
			}
		}
		String strConsultaBuscaParcial=parametrosVariavels.get("ConsultaBuscaParcial");
		if (strConsultaBuscaParcial==null || strConsultaBuscaParcial.isEmpty()){
			strConsultaBuscaParcial=getSysConexao().readVariavel("ConsultaBuscaParcial");
		}
		if (strConsultaBuscaParcial!=null && !strConsultaBuscaParcial.isEmpty()){
			ConsultaLista.setBuscaParcial(strConsultaBuscaParcial.equals("1"));
		}
		String strConsultaFontNameDetalheDados=parametrosVariavels.get("ConsultaFontNameDetalheDados");
		if (strConsultaFontNameDetalheDados==null || strConsultaFontNameDetalheDados.isEmpty()){
			strConsultaFontNameDetalheDados=getSysConexao().readVariavel("ConsultaFontNameDetalheDados");
		}
		if (strConsultaFontNameDetalheDados!=null && !strConsultaFontNameDetalheDados.isEmpty()){
			ConsultaDetalhes.setFontNameDelheDados(strConsultaFontNameDetalheDados);
		}
		String strConsultaFontSizeDetalheDados=parametrosVariavels.get("ConsultaFontSizeDetalheDados");
		if (strConsultaFontSizeDetalheDados==null || strConsultaFontSizeDetalheDados.isEmpty()){
			strConsultaFontSizeDetalheDados=getSysConexao().readVariavel("ConsultaFontSizeDetalheDados");
		}
		if (strConsultaFontSizeDetalheDados!=null && !strConsultaFontSizeDetalheDados.isEmpty()){
			try{
				Integer intConsultaFontSizeDetalheDados=Integer.valueOf(strConsultaFontSizeDetalheDados);
				// Zero or negative sizes are skipped silently, without the error message; the same
				// rule holds for the other numeric settings guarded by > 0 below.
				if (intConsultaFontSizeDetalheDados>0){
					ConsultaDetalhes.setFontSizeDelheDados(intConsultaFontSizeDetalheDados);
				}
			}catch (Exception e) {
				System.err.println("Erro: parâmetro inválido para definição do tamanho da fonte dos dados do detalhe da consulta.");
			}
		}
		String strUsaTextoPadrao=parametrosVariavels.get("RelatorioEmailUsaTextoPadrao");
		if (strUsaTextoPadrao==null || strUsaTextoPadrao.isEmpty()){
			strUsaTextoPadrao=getSysConexao().readVariavel("RelatorioEmailUsaTextoPadrao");
		}
		// Unlike the other flags, this one is only switched on: "0" leaves whatever Relatorio
		// already holds.
		if (strUsaTextoPadrao!=null && !strUsaTextoPadrao.isEmpty() && strUsaTextoPadrao.equals("1")){
			Relatorio.setUsaTextoEmailPadrao(true);
		}
		String strDescarregar=parametrosVariavels.get("DescarregaProcessoAoSalvar");
		if (strDescarregar==null || strDescarregar.isEmpty()){
			strDescarregar=getSysConexao().readVariavel("DescarregaProcessoAoSalvar");
		}
		if (strDescarregar!=null && !strDescarregar.isEmpty()){
			CadastroNavegacao.setDescarregaProcessoAoSalvar(strDescarregar.equals("1"));
		}
		String strMenuAbreCadastro=parametrosVariavels.get("MenuAbreCadastro");
		if (strMenuAbreCadastro==null || strMenuAbreCadastro.isEmpty()){
			strMenuAbreCadastro=getSysConexao().readVariavel("MenuAbreCadastro");
		}
		if (strMenuAbreCadastro!=null && !strMenuAbreCadastro.isEmpty()){
			permiteMenuAbreCadastro=strMenuAbreCadastro.equals("1");
		}
		String strMenuExecutaTarefa=parametrosVariavels.get("MenuExecutaTarefa");
		if (strMenuExecutaTarefa==null || strMenuExecutaTarefa.isEmpty()){
			strMenuExecutaTarefa=getSysConexao().readVariavel("MenuExecutaTarefa");
		}
		if (strMenuExecutaTarefa!=null && !strMenuExecutaTarefa.isEmpty()){
			permiteMenuExecutaTarefa=strMenuExecutaTarefa.equals("1");
		}
		String strMenuAbreConsulta=parametrosVariavels.get("MenuAbreConsulta");
		if (strMenuAbreConsulta==null || strMenuAbreConsulta.isEmpty()){
			strMenuAbreConsulta=getSysConexao().readVariavel("MenuAbreConsulta");
		}
		if (strMenuAbreConsulta!=null && !strMenuAbreConsulta.isEmpty()){
			permiteMenuAbreConsulta=strMenuAbreConsulta.equals("1");
		}
		String strGradeQuantColunasReduzLargura=parametrosVariavels.get("GradeQuantColunasReduzLargura");
		if (strGradeQuantColunasReduzLargura==null || strGradeQuantColunasReduzLargura.isEmpty()){
			strGradeQuantColunasReduzLargura=getSysConexao().readVariavel("GradeQuantColunasReduzLargura");
		}
		if (strGradeQuantColunasReduzLargura!=null && !strGradeQuantColunasReduzLargura.isEmpty()){
			try {
				Integer intGradeQuantColunasReduzLargura=Integer.valueOf(strGradeQuantColunasReduzLargura);
				if (intGradeQuantColunasReduzLargura>0){
					CadastroNavegacaoGrade.setQuantColunasToOtmizarVisualizacao(intGradeQuantColunasReduzLargura);
				}
			} catch (Exception e) {
				System.err.println("Erro: parâmetro inválido para definição da quantidade mínima de colunas para redução da largura das colunas na grade de navegação.");
			}
		}
		String strMaxQuantItemMenuCadastro=parametrosVariavels.get("MaxQuantItemMenuCadastro");
		if (strMaxQuantItemMenuCadastro==null || strMaxQuantItemMenuCadastro.isEmpty()){
			strMaxQuantItemMenuCadastro=getSysConexao().readVariavel("MaxQuantItemMenuCadastro");
		}
		if (strMaxQuantItemMenuCadastro!=null && !strMaxQuantItemMenuCadastro.isEmpty()){
			try {
				int intMaxQuantItemMenuCadastro=Integer.valueOf(strMaxQuantItemMenuCadastro);
				if (intMaxQuantItemMenuCadastro>0){
					SysTarefa.setMaxQuantItemMenuCadastro(intMaxQuantItemMenuCadastro);
				}
			} catch (Exception e) {
				System.err.println("Erro: parâmetro inválido para definição da quantidade máxima de itens de menu nas janelas de cadastro.");
			}
		}
		String strMaxQuantItemMenuPrincipal=parametrosVariavels.get("MaxQuantItemMenuPrincipal");
		if (strMaxQuantItemMenuPrincipal==null || strMaxQuantItemMenuPrincipal.isEmpty()){
			strMaxQuantItemMenuPrincipal=getSysConexao().readVariavel("MaxQuantItemMenuPrincipal");
		}
		if (strMaxQuantItemMenuPrincipal!=null && !strMaxQuantItemMenuPrincipal.isEmpty()){
			try {
				int intMaxQuantItemMenuPricipal=Integer.valueOf(strMaxQuantItemMenuPrincipal);
				if (intMaxQuantItemMenuPricipal>0){
					SysTarefa.setMaxQuantItemMenuPrincipal(intMaxQuantItemMenuPricipal);
				}
			} catch (Exception e) {
				System.err.println("Erro: parâmetro [MaxQuantItemMenuPrincipal] inválido para definição da quantidade máxima de itens de menu na janela principal do sistema.");
			}
		}
		String strBarraProgresso=parametrosVariavels.get("BarraProgresso");
		if (strBarraProgresso==null || strBarraProgresso.isEmpty()){
			strBarraProgresso=getSysConexao().readVariavel("BarraProgresso");
		}
		if (strBarraProgresso!=null && !strBarraProgresso.isEmpty()){
			SysTarefa.setApresentaBarraProgresso(strBarraProgresso.equals("1"));
		}
		String strTempoAtualizaConsulta=parametrosVariavels.get("TempoAtualizaConsulta");
		if (strTempoAtualizaConsulta==null || strTempoAtualizaConsulta.isEmpty()){
			strTempoAtualizaConsulta=getSysConexao().readVariavel("TempoAtualizaConsulta");
		}
		if (strTempoAtualizaConsulta!=null && !strTempoAtualizaConsulta.isEmpty()){
			try {
				int intTempoAtualizaConsulta=Integer.valueOf(strTempoAtualizaConsulta);
				if (intTempoAtualizaConsulta>0){
					ConsultaLista.setTempoAtualizaConsulta(intTempoAtualizaConsulta);
				}
			} catch (Exception e) {
				System.err.println("Erro: parâmetro [TempoAtualizaConsulta] inválido para definição do tempo para atualizar(espera) a grade direita da janela principal do sistema.");
			}
		}
		String strMostrarMsgErro3971=parametrosVariavels.get("MostrarMsgErro3971");
		if (strMostrarMsgErro3971==null || strMostrarMsgErro3971.isEmpty()){
			strMostrarMsgErro3971=getSysConexao().readVariavel("MostrarMsgErro3971");
		}
		if (strMostrarMsgErro3971!=null && !strMostrarMsgErro3971.isEmpty()){
			SysConexao.setMostrarMsgErro3971(strMostrarMsgErro3971.equals("1"));
		}
		String strFiltroMouseCliqueEdita=parametrosVariavels.get("FiltroMouseCliqueEdita");
		if (strFiltroMouseCliqueEdita==null || strFiltroMouseCliqueEdita.isEmpty()){
			strFiltroMouseCliqueEdita=getSysConexao().readVariavel("FiltroMouseCliqueEdita");
		}
		if (strFiltroMouseCliqueEdita!=null && !strFiltroMouseCliqueEdita.isEmpty()){
			Panel.setFiltroMouseCliqueEdita(strFiltroMouseCliqueEdita.equals("1"));
		}
		String strExecutaTarefasAuto=parametrosVariavels.get("ExecutaTarefasAuto");
		if (strExecutaTarefasAuto==null || strExecutaTarefasAuto.isEmpty()){
			strExecutaTarefasAuto=getSysConexao().readVariavel("ExecutaTarefasAuto");
		}
		if (strExecutaTarefasAuto!=null && !strExecutaTarefasAuto.isEmpty()){
			// main calls this method in exectarefa mode too, so ExecutaTarefasAuto and the other
			// settings apply with or without a window.
			SysTarefa.setExecutaTarefasAuto(strExecutaTarefasAuto.equals("1"));
		}
	}
	
	/**
	 * Builds the toolbar from a ';'-separated list of action names, then the task menus.
	 * actionAbreProcuraObjetos, actionReiniciaConexao and actionRemontaMenuBar are listed for
	 * everyone. The other three are added when isMemberOfAdmins is true or the matching flag is
	 * set. For a non-admin with only MenuAbreConsulta=1 the list ends with
	 * actionRemontaMenuBar;actionAbreConsulta.
	 */
	private void initAcoes(){
		Acoes.setupAcao(this);
		// define o tamanho dos botões na barra de ferramentas
		Acoes.setIconSize(jToolBar, Acoes.getIconSizeToolbarPrincipal());
		StringBuilder menus=new StringBuilder();
		menus.append("actionAbreProcuraObjetos");
		menus.append(";actionReiniciaConexao");
		menus.append(";actionRemontaMenuBar");
		boolean isAdmins=getSysConexao().isMemberOfAdmins(); 
		if (isAdmins || permiteMenuAbreCadastro){
			menus.append(";actionAbreCadastro");
		}
		if (isAdmins || permiteMenuExecutaTarefa){
			menus.append(";actionExecutaTarefa");
		}
		if (isAdmins || permiteMenuAbreConsulta){
			menus.append(";actionAbreConsulta");
		}
		Acoes.buildJToolBar(this, jToolBar, menus.toString().split(";"));
		// Task menus go into the same menu bar and toolbar; getTimer creates the timer on first
		// use, and the name map is shared with remontaMenuBar.
		SysTarefa.montaMenuBar(getSysConexao(), 'M',0,jMenuBar,jToolBar, sysTarefaByName, getTimer(),null);
	}
	
	/**
	 * Shows the panel returned by FormObjetos.getFormObjetos.
	 */
	@ActionExtension			
	public void abreProcuraObjetos(){
		FormObjetos formObjetos=FormObjetos.getFormObjetos();
		formObjetos.showPanel();
	}
	
	/**
	 * Reinicia a conexão.
	 */
	@ActionExtension
	public void reiniciaConexao(){
		SysConexao sysConexao = getSysConexao();
		String titulo = "Bloqueio/Reconexão";
		String mensagem = "Deseja bloquear ou reiniciar a conexão: \n"+sysConexao+"?";
		int res = com.quadelor.swing.JOptionPane.showConfirmDialog(this, mensagem, titulo, JOptionPane.YES_NO_OPTION);
		if (res!=JOptionPane.YES_OPTION){
			return;
		}
		// Closing comes first, then reativaConexao asks for the password with the given prompt;
		// answering anything but Yes above leaves the connection untouched.
		sysConexao.closeConexao();
		sysConexao.reativaConexao("Digite a senha para se reconectar usando a conexão: \n"+sysConexao);
	}
	
	/**
	 * Lets the user pick a CFOPsTabelas row in a combo dialog and opens its Cadastro form. The
	 * combo text is the table name followed, when CTCFOPID is set, by '@', the CFOP id and the
	 * CFOP name in parentheses, e.g. Pedidos@12(Venda); a null CTCFOPID makes the ISNULL part
	 * empty. The filter 0=0 matches every row, and a null id opens nothing.
	 */
	@ActionExtension			
	public void abreCadastro(){
		String 		consultaCampo="CFOPsTabela + ISNULL('@' + CONVERT(VARCHAR,CTCFOPID) + '(' + (SELECT CFOP FROM CFOPs WHERE CFOP_ID=CTCFOPID) + ')','')";
		Integer 	tabelaId=CampoCombo.getId(getSysConexao(), this, "CFOPsTabela_ID", consultaCampo, "CFOPsTabelas", "Abre Cadastro",null,"0=0",null);
		if (tabelaId==null){
			return;
		}
		Cadastro.openCadastro(getSysConexao(), tabelaId, null, null, null, null);
	}			
	
	/**
	 * Same picker over CFOPsTPs, showing CfopsTP; only a null id is rejected here, so any other id
	 * reaches Consulta.openConsulta.
	 */
	@ActionExtension			
	public void abreConsulta(){
		Integer 	consultaId=CampoCombo.getId(getSysConexao(), this, "CFOPsTP_ID", "CfopsTP", "CFOPsTPs", "Abre Consulta",null,"0=0",null);
		if (consultaId==null){
			return;
		}
		Consulta.openConsulta(consultaId);
	}
	
	/**
	 * Picks a CFOPsTarefas row and runs it; a null or 0 id returns without running anything. The
	 * task object comes from SysTarefa.getSysTarefa for that id and is executed with a null
	 * argument.
	 */
	@ActionExtension			
	public void executaTarefa(){
		Integer 	tarefaId=CampoCombo.getId(getSysConexao(), this, "CFOPsTarefa_ID", "CFOPsTarefa", "CFOPsTarefas", "Executa Tarefa",null,"0=0",null);
		if (tarefaId==null || tarefaId==0){
			return;
		}
		SysTarefa sysTarefa=SysTarefa.getSysTarefa(getSysConexao(), tarefaId);
		sysTarefa.executaTarefa(null);
	}
	
	/**
	 * Tears down what initAcoes built and builds it again. Menus and toolbar are emptied, the
	 * timer is cancelled and dropped, the name map is cleared, and each cached task is taken off
	 * the system tray before that cache is cleared. invalidate and validate then lay out the new
	 * components. Settings are not reloaded, so the permission flags keep their startup values.
	 */
	@ActionExtension			
	public void remontaMenuBar(){
		jMenuBar.removeAll();
		jToolBar.removeAll();
		timer.cancel();
		timer=null;
		sysTarefaByName.clear();
		// remove do system tray
		Map<Integer, SysTarefa> sysTarefas=SysTarefa.getSysTarefaById(getSysConexao());
		if (sysTarefas!=null){
			for(SysTarefa sysTarefa:sysTarefas.values()){
				sysTarefa.removeFromSystemTray();
			}
			sysTarefas.clear();
		}
		initAcoes();
		invalidate();
		validate();
	}
	
	/**
	 * Lists the cached formatted tables as id/name pairs for a multi-select dialog and passes the
	 * chosen ids to SysEscopoFormatado.reInitTabelas. The TreeSet orders them by
	 * SysTabelaFormatada's natural ordering, so that type must be Comparable. With three cached
	 * tables, disponiveis is a 3x2 array whose row i holds the id and name of the i-th table in
	 * that order.
	 */
	@ActionExtension
	public void reinicializaTabela(){
		String       title                =  "Reinicialização de Tabelas";
		TreeSet<SysTabelaFormatada>	sysTabelasFormatadas	=new TreeSet<>(SysTabelaFormatada.getSysTabelasFormatadas());
		int 					count				=sysTabelasFormatadas.size();
		if (count==0){
			String message = "Não existem tabelas no cache!";
			com.quadelor.swing.JOptionPane.showMessageDialog(this, message, title, JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		Object[][] disponiveis					= new Object[count][2];
		int i=0;
		for (SysTabelaFormatada sysTabelaFormatada:sysTabelasFormatadas){
			disponiveis[i][0]=sysTabelaFormatada.getSysTabelaId();
			disponiveis[i][1]=sysTabelaFormatada.getSysTabelaNome();
			i++;
		}
		String explicacao = "Selecione as tabelas que deseja reinicializar.";
		Integer[]  selecionados = EditSeleciona.getIds(this, disponiveis, title, explicacao, (Integer[])null);
		SysEscopoFormatado.reInitTabelas(getSysConexao(), selecionados);
	}
	
	/**
	 * Obtém o component principal.
	 * @param parametros 
	 *
	 * @return component
	 */
	public static Principal getPrincipal(HashMap<String, String> parametros){
		// Returns null in task mode without building anything. Otherwise it builds the window on
		// the first call, using parametros only then, and returns the same instance afterwards;
		// the constructor assigns principal itself, so the result of new is not kept.
		if (!usaInterface){
			return null;
		}
		if (principal==null){
			new Principal(parametros);
		}
		return principal;
	}
	
	/**
	 * Obtém a JToolBar principal.
	 *
	 * @return the j tool bar
	 */
	public static JToolBar getJToolBar() {
		// Throws NullPointerException if called before the window exists or in task mode, where
		// principal stays null.
		return principal.jToolBar;
	}
	
	private Timer getTimer(){
		if (timer==null){
			timer=new Timer();
		}
		return timer;
	}

	
	/**
	 * Ponto de entrada da aplicação.
	 *
	 * @param args the arguments
	 */
	public static void main(String[] args){
		// A look-and-feel failure is reported through Debug.trataErro and startup continues with
		// the current look.
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception exception) {
			Debug.trataErro(exception);
		}
		SysRuntime.getSysRuntime();
		Execucao.setNomePrograma("JBusiness V"+Constantes.Versao);
		SysExecucao.setNomeDicionario("PT-BR");
		// In exectarefa mode, args[1] holds the commands, routine or script of the task for
		// SysTarefa.executaScriptJava. The connection is named ExecAutomatica and opened by
		// ativaConexaoByArquivo, and no window is built. "exectarefa" alone, or with an empty
		// second argument, prints an error and returns.
		if (args != null && args.length>=1 && args[0].equalsIgnoreCase("exectarefa")){
			if(args.length<2 || args[1].isEmpty()){
				System.err.println("erro: não foi especificado os comandos/rotina/script da tarefa.");
				return;
			}
			usaInterface=false;
			SysConexao sysConexao=new SysConexao();
			sysConexao.setNome("ExecAutomatica");
			sysConexao.ativaConexaoByArquivo();
			if (sysConexao==null || sysConexao.isClosed()){
				System.exit(0);
			}
			com.quadelor.sys.SysConexao.setSysConexao(sysConexao);
			// The boolean constructor gives an unshown frame that only serves as the instance for
			// loadParametrosVariavels, so settings such as ExecutaTarefasAuto apply to the script
			// run.
			Principal principal=new Principal(true); 
			principal.loadParametrosVariavels();
			SysTarefa.executaScriptJava(sysConexao, args[1]);
			// System.exit ends the JVM once the script returns, whatever threads it left running.
			System.exit(0);
			return;
		}
		// Any other first argument is read as a connection name for a normal start with the
		// window.
		HashMap<String, String> parametros=getParametros(args);
		getPrincipal(parametros);
	}

	/**
	 * Monta os parâmetros de conexão a partir dos argumentos posicionais.
	 *
	 * @param args
	 *            argumentos da linha de comando
	 * @return the parametros
	 */
	private static HashMap<String,String> getParametros(String[] args) {
		// Maps positional arguments, in order, to nome, urlServidor, nomeDb, nomeAmbiente, login
		// and senha, stopping at the argument count and ignoring extras. For example [c1, server1,
		// db1] yields three entries. No arguments give an empty map, which the constructor treats
		// as a request for the saved default connection.
		HashMap<String, String> parametros = new HashMap<>();
		int len = args.length;
		if (len >= 1) {
			parametros.put("nome", args[0]);
		}
		if (len >= 2) {
			parametros.put("urlServidor", args[1]);
		}
		if (len >= 3) {
			parametros.put("nomeDb", args[2]);
		}
		if (len >= 4) {
			parametros.put("nomeAmbiente", args[3]);
		}
		if (len >= 5) {
			parametros.put("login", args[4]);
		}
		if (len >= 6) {
			parametros.put("senha", args[5]);
		}
		return parametros;
	}

}
