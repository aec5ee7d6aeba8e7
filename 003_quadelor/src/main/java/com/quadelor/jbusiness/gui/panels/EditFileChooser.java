package com.quadelor.jbusiness.gui.panels;

import com.quadelor.jbusiness.gui.Panel;
import com.quadelor.swing.JOptionPane;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * 
 * Componente de seleção de Arquivo, ou Diretorio
 * 
 *
 */
public class EditFileChooser extends Panel {
	/**
	 * The chooser is embedded without its own buttons; OK and Cancel come from the surrounding
	 * option pane.
	 */
	private static final long serialVersionUID = 1L;

	private JFileChooser jFileChooser;
	private boolean multiSelecao;
	private String diretorioInicial = null;
	

	/**
	 * Construtor default
	 */
	public EditFileChooser(){
		this(false);
	}
	
	/**
	 * Construtor com diretorio inicial
	 */
	public EditFileChooser(String diretorioInicial){
		this(false, diretorioInicial);
	}
	
	/**
	 * Construtor para seleção ou não em multiplos arquivos
	 */
	public EditFileChooser(boolean multiSelecao){
		this.multiSelecao = multiSelecao;
		initComponents();
		initAcoes();
	}
	
	/**
	 * Construtor para seleção ou não em multiplos arquivos
	 */
	public EditFileChooser(boolean multiSelecao, String diretorioInicial){
		this.multiSelecao = multiSelecao;
		this.diretorioInicial = diretorioInicial;
		initComponents();
		initAcoes();
	}
	
	@Override
	protected void initAcoes() {
	}

	/**
	 * Cria o JFileChooser sem os botoes de controle
	 */
	@Override
	public void initComponents() {

		// A null diretorioInicial makes JFileChooser open in the user's default directory.
		jFileChooser = new JFileChooser(diretorioInicial);
		jFileChooser.setControlButtonsAreShown(false);
		jFileChooser.setMultiSelectionEnabled(multiSelecao);
		add(jFileChooser,BorderLayout.CENTER);
	}
	
	public void setMultiSelecao(boolean multiSelecao){
		this.multiSelecao = multiSelecao;
		jFileChooser.setMultiSelectionEnabled(multiSelecao);
	}

	public void setModoSelecao(int modo) {
		jFileChooser.setFileSelectionMode(modo);
	}
	
	public void setFileNameFilter(String descricao, String ... filtro) {
		// A null or empty description, or null extensions, is ignored. The filter is added
		// alongside the existing ones rather than replacing them.
		if (descricao == null || filtro == null || descricao.isEmpty()) {
			return;
		} else {
			jFileChooser.addChoosableFileFilter(new FileNameExtensionFilter(descricao, filtro));
		}
	}

	/**
	 * Se selecionado um diretorio retorna este.
	 * Caso contrario retorna o diretorio corrente aberto
	 * @return
	 */
	public File getDirectory(){
		// In DIRECTORIES_ONLY mode the selection is the directory. With no directory selected, the
		// folder currently shown is returned.
		File file = getFile();
		if( file != null && file.isDirectory() ){
			return file;
		} else {
			return jFileChooser.getCurrentDirectory();
		}
	}

	/**
	 * Retorna o arquivo ou diretorio selecionado
	 * @return
	 */
	public File getFile(){
		return jFileChooser.getSelectedFile();
	}
	
	/**
	 * Retorna todos os arquivos selecionados
	 * @return
	 */
	public File[] getFiles(){
		return jFileChooser.getSelectedFiles();
	}

	/**
	 * Retona o path do arquivo selecionado
	 * @return
	 */
	public String getPath(){
		// Requires a selection: getFile returns null otherwise, and this call then throws.
		return getFile().getAbsolutePath();
	}
	
	
	/**
	 * Monta um JFileChooser em um JOptionPane/JDialog para obter o Path
	 * @param titulo
	 * @param mensagem
	 * @return
	 */
	public static String getFilePathEditFileChooser(String titulo, String mensagem) {
		File file = getFileEditFileChooser(titulo, mensagem);
		if( file != null ){
			return file.getAbsolutePath();
		} else {
			return null;
		}
	}
	
	/**
	 * Monta um JFileChooser em um JOptionPane/JDialog para obter o objeto File
	 * @param titulo
	 * @param mensagem
	 * @return
	 */
	public static File getFileEditFileChooser(String titulo, String mensagem) {
		EditFileChooser editFileChooser = new EditFileChooser();

		// Cancel or closing the dialog returns null.
		if( !criaDialog( titulo, mensagem, editFileChooser ) ){
			return null;
		}
		return editFileChooser.getFile();
	}

	/**
	 * Monta um JFileChooser em um JOptionPane/JDialog para obter o objeto File
	 * @param titulo
	 * @param mensagem
	 * @return
	 */
	public static File getFileEditFileChooser(String titulo, String mensagem, String diretorioInicial ) {
		EditFileChooser editFileChooser = new EditFileChooser(diretorioInicial);

		if( !criaDialog( titulo, mensagem, editFileChooser ) ){
			return null;
		}
		return editFileChooser.getFile();
	}

	/**
	 * Monta um JFileChooser em um JOptionPane/JDialog para obter o objeto File com filtros
	 * @param titulo
	 * @param mensagem
	 * @return
	 */
	public static File getFileEditFileChooser(String titulo, String mensagem, String diretorioInicial, String descricaoFiltro, String ... filtro) {
		EditFileChooser editFileChooser = new EditFileChooser(diretorioInicial);
		// The filter must be added before the dialog is shown.
		editFileChooser.setFileNameFilter( descricaoFiltro, filtro  );

		if( !criaDialog( titulo, mensagem, editFileChooser ) ){
			return null;
		}
		return editFileChooser.getFile();
	}

	/**
	 * Monta um JFileChooser em um JOptionPane/JDialog para obter o objeto File
	 * @param titulo
	 * @param mensagem
	 * @return
	 */
	public static File getDirectoryFileChooser(String titulo, String mensagem) {
		EditFileChooser editFileChooser = new EditFileChooser();
		// getDirectory falls back to the current folder when nothing is selected.
		editFileChooser.setModoSelecao( JFileChooser.DIRECTORIES_ONLY );

		if( !criaDialog( titulo, mensagem, editFileChooser ) ){
			return null;
		}
		return editFileChooser.getDirectory();
	}
	
	/**
	 * Monta um JFileChooser em um JOptionPane/JDialog para obter o objeto File
	 * @param titulo
	 * @param mensagem
	 * @return
	 */
	public static File getDirectoryFileChooser(String titulo, String mensagem, String diretorioInicial ) {
		EditFileChooser editFileChooser = new EditFileChooser(diretorioInicial);
		editFileChooser.setModoSelecao( JFileChooser.DIRECTORIES_ONLY );

		if( !criaDialog( titulo, mensagem, editFileChooser ) ){
			return null;
		}
		return editFileChooser.getDirectory();
	}

	/**
	 * Monta um JFileChooser em um JOptionPane/JDialog para obter os objetos File
	 * @param titulo
	 * @param mensagem
	 * @return
	 */
	public static File[] getFilesFileChooser(String titulo, String mensagem) {
		// Multi-selection is enabled, so the result may hold several files.
		EditFileChooser editFileChooser = new EditFileChooser(true);
		if( !criaDialog( titulo, mensagem, editFileChooser ) ){
			return null;
		}
		return editFileChooser.getFiles();
	}
	
	private static boolean criaDialog(String titulo, String mensagem, EditFileChooser editFileChooser) {
		// The option pane stacks the message text above the chooser.
		Object[] message = {
		    mensagem,
		    editFileChooser
		};

		JOptionPane jOptionPane = new JOptionPane( 
				message,
				JOptionPane.PLAIN_MESSAGE,
				JOptionPane.OK_CANCEL_OPTION  );
		JDialog dialog = jOptionPane.createDialog(titulo);
		dialog.setVisible(true);
		// Reading the value right after setVisible relies on the dialog blocking until it is
		// closed.
		Object result =  jOptionPane.getValue();
		// Only OK counts. Closing the window leaves a null or non-OK value.
		if( result != null && result instanceof Integer && (Integer)result == JOptionPane.OK_OPTION ){
			return true;
		} else {
			return false;
		}
	}
}
