package com.quadelor.jbusiness.sys;

import com.quadelor.Conexao;
import com.quadelor.Debug;
import com.quadelor.jbusiness.Constantes;
import com.quadelor.jbusiness.gui.Workplace;
import com.quadelor.jbusiness.gui.Workplaces;
import com.quadelor.jbusiness.uteis.XClassLoader;
import com.quadelor.sys.SysDicionario;
import com.quadelor.sys.SysExecucao;
import com.quadelor.sys.SysVinculo;
import com.quadelor.sys.escopo.SysEscopo;
import com.quadelor.sys.tabela.SysTabelaConsulta;
import com.quadelor.sys.tabela.SysTabelaFormatada;

import java.awt.Component;
import java.awt.Frame;
import java.awt.SystemTray;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.Reference;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Execucao do programa com interface: pasta do usuario (conexoes salvas .cnx, conexao padrao,
 * ambientes .amb), os ambientes de trabalho (workplaces), a janela principal e o carregador das
 * tarefas compiladas.
 */
public class SysRuntime extends SysExecucao {

	/** Versao do ambiente lido por ultimo (loadAmbiente); os componentes leem o formato por ela. */
	public static String versaoAmbiente = Constantes.Versao;
	/** Largura de um caractere nas grades, em pixels. */
	public static int numPixelsByChar = 7;
	/** Maximo de caracteres considerado na largura de uma coluna. */
	public static int numCharsMaxColunas = 40;
	/** Largura da coluna de ids nas grades, em pixels. */
	public static int numPixelsColunaId = 50;
	/** Maximo de registros da alteracao em lote para quem nao e administrador; 0 e sem limite. */
	public static int maxReplicacao = 0;

	private static final String EXTENSAO_AMBIENTE = ".amb";
	private static final String AMBIENTE_PADRAO = "Padrao";

	public JFrame mainFrame;
	private String nomeAmbiente;
	private Workplaces workplaces;
	private XClassLoader classLoader;
	private boolean debugTarefa = false;
	private boolean debugAcao = false;

	//-----------------------------------------------------------------------------------
	protected SysRuntime() {
		super();
	} //SysRuntime

	//-----------------------------------------------------------------------------------
	public static SysRuntime getSysRuntime() {
		if (!(execucao instanceof SysRuntime)) {
			new SysRuntime();
		}
		return (SysRuntime) execucao;
	} //getSysRuntime

	//-----------------------------------------------------------------------------------
	/** Pasta do usuario (user.home/.JBusiness), criada se faltar. */
	public static File getFileUser() {
		File file = new File(System.getProperty("user.home"), ".JBusiness");
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	} //getFileUser

	//-----------------------------------------------------------------------------------
	public static String getPathUsuario() {
		return getFileUser().getPath();
	} //getPathUsuario

	//-----------------------------------------------------------------------------------
	/** Pasta dos complementos (plugins) dentro da pasta de execucao. */
	public static String getPathPlugins() {
		return "plugins";
	} //getPathPlugins

	//-----------------------------------------------------------------------------------
	/** Pasta de instalacao do iReport, dentro dos complementos. */
	public static String getPathIReport() {
		return new StringBuilder(getPathExecucao()).append(File.separator).append(getPathPlugins()).append(File.separator).append("ireport").toString();
	} //getPathIReport

	//-----------------------------------------------------------------------------------
	private static File getFilePropriedades() {
		return new File(getFileUser(), "jbusiness.properties");
	} //getFilePropriedades

	//-----------------------------------------------------------------------------------
	/** Nome da ultima conexao usada; null se nenhuma foi salva. */
	public static String getNomeConexaoPadrao() {
		File file = getFilePropriedades();
		if (!file.exists()) {
			return null;
		}
		Properties propriedades = carregaPropriedades(file);
		return propriedades == null ? null : propriedades.getProperty("ConexaoPadrao");
	} //getNomeConexaoPadrao

	//-----------------------------------------------------------------------------------
	public static void saveNomeConexaoPadrao(String nomeConexao) {
		if (nomeConexao == null) {
			return;
		}
		File file = getFilePropriedades();
		Properties propriedades = file.exists() ? carregaPropriedades(file) : null;
		if (propriedades == null) {
			propriedades = new Properties();
		}
		propriedades.setProperty("ConexaoPadrao", nomeConexao);
		try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
			propriedades.store(fileOutputStream, null);
		} catch (IOException ioException) {
			Debug.trataErro(ioException);
		}
	} //saveNomeConexaoPadrao

	//-----------------------------------------------------------------------------------
	public String getNomeAmbiente() {
		return nomeAmbiente;
	} //getNomeAmbiente

	//-----------------------------------------------------------------------------------
	public void setNomeAmbiente(String nomeAmbiente) {
		this.nomeAmbiente = nomeAmbiente;
	} //setNomeAmbiente

	//-----------------------------------------------------------------------------------
	/** Nomes dos ambientes salvos para a conexao (arquivos conexao.ambiente.amb da pasta do usuario). */
	public static TreeSet<String> getListaAmbiente(String nomeConexao) {
		TreeSet<String> ambientes = new TreeSet<String>();
		String prefixo = nomeConexao + ".";
		File[] files = getFileUser().listFiles();
		if (nomeConexao == null || files == null) {
			return ambientes;
		}
		for (File file : files) {
			String nomeArquivo = file.getName();
			if (file.isFile() && nomeArquivo.startsWith(prefixo) && nomeArquivo.endsWith(EXTENSAO_AMBIENTE)) {
				ambientes.add(nomeArquivo.substring(prefixo.length(), nomeArquivo.length() - EXTENSAO_AMBIENTE.length()));
			}
		}
		return ambientes;
	} //getListaAmbiente

	//-----------------------------------------------------------------------------------
	/** Arquivo do ambiente corrente da conexao ativa. */
	private static File getFileAmbiente() {
		String nomeAmbiente = getSysRuntime().nomeAmbiente;
		if ((nomeAmbiente == null || nomeAmbiente.isEmpty()) && SysConexao.getSysConexao() != null) {
			nomeAmbiente = SysConexao.getSysConexao().getNomeAmbiente();
		}
		if (nomeAmbiente == null || nomeAmbiente.isEmpty()) {
			nomeAmbiente = AMBIENTE_PADRAO;
		}
		return new File(getFileUser(), new StringBuilder(String.valueOf(Conexao.getConexaoAtivaNome())).append(".").append(nomeAmbiente).append(EXTENSAO_AMBIENTE).toString());
	} //getFileAmbiente

	//-----------------------------------------------------------------------------------
	/** Grava a versao, as tabelas, consultas, escopos e vinculos que os paineis usam, e os workplaces. */
	public static boolean saveAmbiente() {
		Workplaces workplaces = getWorkplaces();
		if (workplaces == null) {
			return false;
		}
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getFileAmbiente()))) {
			out.writeUTF(Constantes.Versao);
			SysTabelaFormatada.writeExternalAll(out);
			SysTabelaConsulta.writeExternalAll(out);
			SysEscopo.writeExternalAll(out);
			SysVinculo.writeExternalAll(out);
			out.writeObject(workplaces);
			return true;
		} catch (IOException ioException) {
			Debug.trataErro(ioException);
			return false;
		}
	} //saveAmbiente

	//-----------------------------------------------------------------------------------
	/**
	 * Le o arquivo do ambiente na ordem de saveAmbiente: os escopos antes dos paineis que os procuram
	 * pelo id. Sem arquivo, ou com um que falha ao ser lido, os workplaces ficam nulos.
	 */
	public static boolean loadAmbiente() {
		File file = getFileAmbiente();
		setWorkplaces(null);
		if (!file.exists()) {
			return false;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			versaoAmbiente = in.readUTF();
			SysTabelaFormatada.readExternalAll(in);
			SysTabelaConsulta.readExternalAll(in);
			// o mapa dos escopos guarda referencias fracas: o conjunto lido os mantem ate os paineis os acharem
			Set<SysEscopo> sysEscopos = SysEscopo.readExternalAll(in);
			SysVinculo.readExternalAll(in);
			setWorkplaces((Workplaces) in.readObject());
			Reference.reachabilityFence(sysEscopos);
			return true;
		} catch (Exception exception) {
			Debug.trataErro(exception);
			return false;
		} finally {
			versaoAmbiente = Constantes.Versao;
		}
	} //loadAmbiente

	//-----------------------------------------------------------------------------------
	public static Workplaces getWorkplaces() {
		return getSysRuntime().workplaces;
	} //getWorkplaces

	//-----------------------------------------------------------------------------------
	public static void setWorkplaces(Workplaces workplaces) {
		getSysRuntime().workplaces = workplaces;
	} //setWorkplaces

	//-----------------------------------------------------------------------------------
	/** O workplace da aba selecionada; null sem workplaces. */
	public static Workplace getWorkplace() {
		Workplaces workplaces = getWorkplaces();
		if (workplaces == null) {
			return null;
		}
		return workplaces.getSelectedWorkplace();
	} //getWorkplace

	//-----------------------------------------------------------------------------------
	/** false se algum workplace recusa o fechamento. */
	public static boolean canClose() {
		Workplaces workplaces = getWorkplaces();
		return workplaces == null || workplaces.canClose();
	} //canClose

	//-----------------------------------------------------------------------------------
	/** Pergunta se o sistema deve ser fechado; confirmado, grava o dicionario e encerra. */
	public static boolean fecharSistema(Component parent, String mensagem) {
		int escolha = JOptionPane.showConfirmDialog(parent == null ? getMainFrame() : parent, mensagem, "Fechamento do Sistema", JOptionPane.YES_NO_OPTION);
		if (escolha != JOptionPane.YES_OPTION) {
			return false;
		}
		SysDicionario.saveDicionario();
		System.exit(0);
		return true;
	} //fecharSistema

	//-----------------------------------------------------------------------------------
	/** A janela principal: a registrada em mainFrame ou, sem ela, a primeira janela aberta do programa. */
	public static JFrame getMainFrame() {
		SysRuntime sysRuntime = getSysRuntime();
		if (sysRuntime.mainFrame == null) {
			for (Frame frame : Frame.getFrames()) {
				if (frame instanceof JFrame && frame.isDisplayable()) {
					sysRuntime.mainFrame = (JFrame) frame;
					break;
				}
			}
		}
		return sysRuntime.mainFrame;
	} //getMainFrame

	//-----------------------------------------------------------------------------------
	/** Carregador das classes das tarefas java compiladas. */
	public static XClassLoader getClassLoader() {
		SysRuntime sysRuntime = getSysRuntime();
		if (sysRuntime.classLoader == null) {
			sysRuntime.classLoader = new XClassLoader();
		}
		return sysRuntime.classLoader;
	} //getClassLoader

	//-----------------------------------------------------------------------------------
	/** A bandeja do sistema; null onde ela nao existe. */
	public static SystemTray getSystemTray() {
		if (!SystemTray.isSupported()) {
			return null;
		}
		return SystemTray.getSystemTray();
	} //getSystemTray

	//-----------------------------------------------------------------------------------
	public boolean isDebugTarefa() {
		return debugTarefa;
	} //isDebugTarefa

	//-----------------------------------------------------------------------------------
	public void setDebugTarefa(boolean debugTarefa) {
		this.debugTarefa = debugTarefa;
	} //setDebugTarefa

	//-----------------------------------------------------------------------------------
	public boolean isDebugAcao() {
		return debugAcao;
	} //isDebugAcao

	//-----------------------------------------------------------------------------------
	public void setDebugAcao(boolean debugAcao) {
		this.debugAcao = debugAcao;
	} //setDebugAcao

	//-----------------------------------------------------------------------------------
	/** Class path das tarefas (interpretador de scripts): os jars da pasta de complementos. */
	public java.util.ArrayList<java.net.URL> getClassPath() throws java.net.MalformedURLException {
		java.util.ArrayList<java.net.URL> urls = new java.util.ArrayList<java.net.URL>();
		File[] files = new File(getPathExecucao(), getPathPlugins()).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.getName().endsWith(".jar")) {
					urls.add(file.toURI().toURL());
				}
			}
		}
		return urls;
	} //getClassPath

} //SysRuntime
