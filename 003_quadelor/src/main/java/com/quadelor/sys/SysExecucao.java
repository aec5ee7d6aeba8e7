package com.quadelor.sys;

import com.quadelor.Conexao;
import com.quadelor.Conversion;
import com.quadelor.Execucao;
import com.quadelor.UtilString;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.Collator;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**Classe base da execucao, com metodos estaticos para imagens, dicionario e logs.*/
public abstract class SysExecucao extends Execucao {

	/**
	 * PRIMARY strength compares base letters only. For most locales this means accent and case
	 * differences are ignored.
	 */
	public static Collator collator = Collator.getInstance();
	static {
		collator.setStrength(Collator.PRIMARY);
	}
	/**Mapa das imagens lidas, por nome.*/
	final Map<String, BufferedImage> imageIconByName = new TreeMap<String, BufferedImage>();

	protected String nomeDicionario;

	public static SysExecucao getExecucao() {
		if (execucao == null) {
			// Created lazily. The constructor sets execucao itself, so any SysExecucao subclass
			// built later replaces this instance.
			execucao = new SysExecucao() {};
		}
		return (SysExecucao) execucao;
	}

	protected SysExecucao() {
		// The most recently constructed instance becomes the global one. Images load during
		// construction, after the map field is already initialized.
		execucao = this;
		initImageIconByName();
	}





	public static void setNomeDicionario(String nomeDicionario) {
		getExecucao().nomeDicionario = nomeDicionario;
	}
	public static String getNomeDicionario() {
		return getExecucao().nomeDicionario;
	}

	/**Retorna o caminho da pasta onde estao contidas as imagens.*/
	public static String getPathImagens() {
		return "imagens";
	}
	/**Mapa das imagens lidas, por nome.*/
	public Map<String, BufferedImage> getImageIconByName() { return imageIconByName; }
	public void initImageIconByName() {
		String pathImagens = getPathImagens();
		File file = new File(pathImagens);
		initImageIconByName(file, "");
	}
	public void initImageIconByName(File file, String prefixo) {
		// list() is null when the path is missing or is not a directory, so a missing imagens
		// folder leaves the map empty.
		if (file == null || file.list() == null) {
			return;
		}
		for (File fileI: file.listFiles()) {
			String nomeArquivo = fileI.getName();
			if (fileI.isDirectory()) {
				// The parent prefix is kept, so an image in imagens/a/b is keyed as a\b\
				// followed by its trimmed name.
				initImageIconByName(fileI, prefixo + nomeArquivo + "\\");
				continue;
			} else if (!(nomeArquivo.endsWith(".gif") || nomeArquivo.endsWith(".png") || nomeArquivo.endsWith(".jpg"))) {
				continue;
			}
			String nomeImagem = prefixo + UtilString.left(nomeArquivo, -4);
			BufferedImage bufferedImage = readBufferedImage(fileI);
			// A file that ImageIO cannot decode is stored with a null value.
			imageIconByName.put(nomeImagem, bufferedImage);
		}
	}
	/**@return O BufferedImage lido de file.*/
	public static BufferedImage readBufferedImage(File file) {
		if (file == null) {
			return null;
		}
		BufferedImage bufferedImage = null;
		try {
			// ImageIO.read returns null when no reader accepts the format. IOExceptions are
			// swallowed, so callers see null in both cases.
			bufferedImage = ImageIO.read(file);
		} catch (IOException e) {
		}
		return bufferedImage;
	}
	public static Set<String> getImagemNomes() {
		String pathImagens = getPathImagens();
		File file = new File(pathImagens);
		return getImagemNomes(file, "");
	}
	public static Set<String> getImagemNomes(File file, String prefixo) {
		Set<String> imagemNomes = new HashSet<String>();
		// file must be an existing directory, since listFiles returns null otherwise. Names keep
		// their folder prefix, as initImageIconByName keys them.
		for (File fileI: file.listFiles()) {
			if (fileI.isDirectory()) {
				imagemNomes.addAll(getImagemNomes(fileI, prefixo + fileI.getName() + "\\"));
				continue;
			}
			String nomeArquivo = fileI.getName();
			if (!(nomeArquivo.endsWith(".gif") || nomeArquivo.endsWith(".png") || nomeArquivo.endsWith(".jpg"))) {
				continue;
			}
			String nomeImagem = prefixo + UtilString.left(nomeArquivo, -4);
			imagemNomes.add(nomeImagem);
		}
		return imagemNomes;
	}

	public static ImageIcon getImagem(String nome) {
		return getImagem(nome, -1);
	}
	/**
	 * Tenta criar um imageIcon interno do quadelor de nome especificado e o retorna se obter sucesso.
	 * Caso nao exista um imageIcon interno com esse nome tenta, obter tal imageIcon da pasta padrao de imagens.
	 * @param nome: nome da imagem
	 * @param scale: escala a aplicar, se maior que zero
	 * @return O imageIcon, ou null se nao encontrado.
	 */
	public static ImageIcon getImagem(String nome, int scale) {
		if (nome == null || nome.isEmpty()) {
			return null;
		}
		Map<String, BufferedImage> imageIconByName = getExecucao().imageIconByName;
		BufferedImage bufferedImage = null;
		// Misses are cached as well, including a null result, so a missing image is not looked up
		// on disk again.
		if (!imageIconByName.containsKey(nome)) {
			bufferedImage = readBufferedImage(nome);
			imageIconByName.put(nome, bufferedImage);
		}
		bufferedImage = imageIconByName.get(nome);
		if (bufferedImage == null) {
			return null;
		}
		if (scale > 0) {
			// Scaling is redone on every call; only the unscaled image is cached.
			bufferedImage = Conversion.getScaledBufferedImage(bufferedImage, scale);
		}
		return new ImageIcon(bufferedImage);
	}


	public static BufferedImage readBufferedImage(String nome) {
		File file = openFileImage(nome);
		return readBufferedImage(file);
	}
	/**Retorna o arquivo de imagem de nome especificado, com o primeiro sufixo legivel que exista.*/
	public static File openFileImage(String nome) {
		String prefixo = getPathImagens() + File.separator;
		File file = null;
		// Tries each suffix ImageIO can read. If none exists, the last non-existent candidate is
		// returned, and readBufferedImage then yields null.
		for (String sulfixo: ImageIO.getReaderFileSuffixes()) {
			file = new File(prefixo+nome + '.' + sulfixo);
			if (file.exists()) {
				break;
			}
		}
		// Null only when ImageIO reports no reader suffixes.
		return file;
	}
	public static Image getLogo() {
		ImageIcon imageIcon = getImagem("Quadelor", 16);
		if (imageIcon == null) {
			return null;
		}
		return imageIcon.getImage();
	}
	/**Retorna o path da pasta do usuario logado onde sera salvo as logs do quadelor.*/
	public static String getPathLogs() {
		return System.getProperty("user.home") + File.separator + ".JBusiness" + File.separator + "logs";
	}
	/**
	 * Salva na pasta logs do usuario logado uma log de texto no formato: ...\conn.getName\prefixo_yyyyMMddHHmmss.extensao.
	 * @param prefixo: tipo da log.
	 * @param extensao: extencao do arquivo a ser gerado.
	 * @param log: conteudo do arquivo a ser gerado.
	 */
	public void saveLog(String prefixo, String extensao, StringBuffer log) {
		String pathLogs = getPathLogs();
		saveLog(pathLogs, prefixo, extensao, log);
	}
	/**
	 * Salva na pasta contida em pathLogs uma log de texto no formato: ...\conn.getName\prefixo_yyyyMMddHHmmss.extensao.
	 * @param pathLogs: pasta que as pastas logs estao.
	 * @param prefixo: tipo da log.
	 * @param extensao: extencao do arquivo a ser gerado.
	 * @param log: conteudo do arquivo a ser gerado.
	 */
	public void saveLog(String pathLogs, String prefixo, String extensao, StringBuffer log) {
		if (log == null) {
			return;
		} else if (log.length() == 0) {
			return;
		}
		File logDir = new File(pathLogs);
		// The logs folder is never created here. If it is missing, the log is silently dropped.
		if (!logDir.exists()) {
			return;
		}
		String nomeConexao = Conexao.getConexaoAtivaNome();
		File connDir = new File(logDir, nomeConexao);
		// A plain file with the connection's name blocks logging with an Error instead of writing
		// elsewhere.
		if (connDir.exists() && connDir.isFile()) {
			throw new Error("O diretório \""+nomeConexao+"\" já existe em logs mas é um arquivo e não um diretório!");
		} else if (!connDir.exists()) {
			// mkdir creates only this one level, which is enough because logDir already exists.
			connDir.mkdir();
		}
		DateFormat sulfixFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		Date sulfixDate = Calendar.getInstance().getTime();
		// Names resolve to the second. Two logs with the same prefixo and extensao in the same
		// second share a name, and FileWriter replaces the earlier content.
		String fileName = prefixo + '_' + sulfixFormat.format(sulfixDate) + '.' + extensao;
		File file = new File(connDir, fileName);
		FileWriter fileWriter = null;
		try {
			fileWriter = new FileWriter(file);
			fileWriter.write(log.toString());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(fileWriter != null) {
				try {
					fileWriter.close();
				} catch (IOException e) {}
			}
		}
	}


	/**Le o ImageIcon do arquivo de imagem de nome especificado.*/
	@Deprecated
	public static ImageIcon readImageIcon(String nome) {
		File file = openFileImage(nome);
		if (file == null) {
			return null;
		}
		ImageIcon imageIcon = null;
		try {
			imageIcon = new ImageIcon(file.getCanonicalPath());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return imageIcon;
	}
}
