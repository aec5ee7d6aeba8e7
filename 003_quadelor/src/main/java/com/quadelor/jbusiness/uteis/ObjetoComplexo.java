package com.quadelor.jbusiness.uteis;

import com.quadelor.jbusiness.gui.formCadastro.CadastroNavegacao;
import com.quadelor.swing.JOptionPane;
import com.quadelor.sys.campo.SysCampoFormatado;
import com.quadelor.sys.escopo.SysEscopoFormatado;
import com.quadelor.sys.tabela.SysTabelaFormatada;
import com.quadelor.sys.valor.SysRegistro;
import com.quadelor.sys.valor.SysValor;
import com.quadelor.sys.valor.SysValorObject;

import java.awt.Desktop;
import java.awt.HeadlessException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ObjetoComplexo {

	public enum TipoConteudo {
		Indefinido(-2), // Não definido, não usar!
		Desconhecido(-1), // Arquivo não conseguiu identificar
		Extendido(0),
		Imagem(1), // Quando arquivo for imagem
		Outro(2), // Quando arquivo não for imagem
		TextoPlano(3), // Apenas Texto Puro sem Formatação
		TextoEstilizado(4); // Texto formatado Cor, Font, Padrão de caracteres, etc...
		private final byte code;

		private TipoConteudo(int code) {
			this.code = (byte) code;
		}

		public byte getCode() {
			return this.code;
		}

		public static TipoConteudo getTipoConteudo(int code) {
			for (TipoConteudo tipo : TipoConteudo.values()) {
				if (tipo.getCode() == (byte) code) {
					return tipo;
				}
			}
			return null;
		}
	};

	private static Set<String> extensoesImagens = new HashSet<String>();

	static {
		extensoesImagens.add("bmp");
		extensoesImagens.add("gif");
		extensoesImagens.add("jpeg");
		extensoesImagens.add("jpg");
		extensoesImagens.add("png");
	}

	private static final String CHARSET = "UTF-16LE";
	private Object valor;
	private Object oldValor;

	public ObjetoComplexo() {
		valor = null;
	}

	public ObjetoComplexo(Object valor) {
		setValor(valor);
	}

	public ObjetoComplexo(TipoConteudo tipo, String nomeArquivo, byte[] conteudo) {
		setValor(tipo, nomeArquivo, conteudo);
	}

	public void setValor(TipoConteudo tipo, String nomeArquivo, byte[] conteudo) {
		if (conteudo == null) {
			throw new HeadlessException("Conteúdo NULO!");
		} else if ((nomeArquivo == null) || ("".equals(nomeArquivo))) {
			throw new HeadlessException("Faltou nome do arquivo!");
		} else if (tipo == null) {
			throw new HeadlessException("Faltou definir o tipo de arquivo!");
		}
		valor = montaValor(tipo, nomeArquivo, conteudo);
	}

	public void setValor(Object valor) {
		this.valor = valor;
	}

	public byte[] getParteArquivo(byte[] valor, int inicio, int fim) {
		if ((valor == null) || (valor.length < fim) || (inicio > fim)) {
			return null;
		}
		return Arrays.copyOfRange(valor, inicio, fim);
	}

	public byte[] getArquivo() {
		return montaArquivo(getNomeArquivo(), getConteudoArquivo());
	}

	public static byte[] getArquivo(File file) {
		// Pega o nome do arquivo
		String nomeArquivo = file.getName();
		// Instancia um fluxo de entrada
		FileInputStream fileInputStream = null;
		byte[] conteudoArquivo = null;
		try {
			// Abre um FileInputStream para o arquivo
			fileInputStream = new FileInputStream(file);
			// Cria o array Byte
			conteudoArquivo = new byte[fileInputStream.available()];
			// Le o arquivo e o grava o seu conteudo no array
			fileInputStream.read(conteudoArquivo);
			// Fecha o FileInputStream
			fileInputStream.close();
		} catch (FileNotFoundException e) {
			JOptionPane.showMessageDialog(null, "Arquivo não encontrado.");
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null, "Erro ao ler o conteúdo do arquivo.");
		} finally {
			try {
				if (fileInputStream != null) {
					fileInputStream.close();
				}
			} catch (IOException e) {
			}
		}
		return montaArquivo(nomeArquivo, conteudoArquivo);
	}

	private static byte[] montaArquivo(String nomeArquivo, byte[] conteudoArquivo) {
		// Se conteudo ou nome do arquivo estiver vazio, retorna null;
		if ((conteudoArquivo == null) || (nomeArquivo == null) || ("".equals(nomeArquivo))) {
			return null;
		}
		// Bloco 1 Byte TC + Bloco Nome Arquivo 252 byte + conteudo do arquivo
		int lenght = 253 + conteudoArquivo.length;
		// Define os bytes de nome do arquivo como UTF_16LE
		Charset charSet = Charset.forName(CHARSET);
		// Divide a String em Partes Separadas pelo "."
		String[] partes = nomeArquivo.split("\\.");
		// Pega o sufixo da String
		String extensao = partes[partes.length - 1];
		// Configura o Buffer para armazenar o arquivo
		ByteBuffer buffer = ByteBuffer.allocate(lenght);
		// Coloca no primeiro indice do buffer o tipo do Arquivo
		if (extensoesImagens.contains(extensao.toLowerCase())) {
			// Adiciona o tipo de conteudo ao buffer
			buffer.put(TipoConteudo.Imagem.getCode());
		} else {
			// Adiciona o tipo de conteudo ao buffer
			buffer.put(TipoConteudo.Outro.getCode());
		}
		// Coloca na segunda parte do buffer o nome do arquivo
		byte[] bytesNome = nomeArquivo.getBytes(charSet);
		buffer.put(bytesNome, 0, Math.min(bytesNome.length, 252));
		// Carrega o conteudo do arquivo no Buffer
		buffer.position(253);
		buffer.put(conteudoArquivo);
		// Retorna os Bytes do arquivo com tipo de conteudo e nome do arquivo
		return buffer.array();
	}

	public boolean executar() {
		String[] partes = getNomeArquivo().split("\\.");
		String extensao = "." + partes[partes.length - 1];
		File file = null;
		try {
			// Cria um arquivo temporario
			file = File.createTempFile(getNomeArquivo(), extensao);
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			try {
				fileOutputStream.write(getConteudoArquivo());
			} finally {
				fileOutputStream.close();
			}
		} catch (IOException e) {
			return false;
		}
		return executar(file);
	}

	public static boolean executar(File file) {
		boolean retorno = true;
		try {
			Desktop.getDesktop().open(file);
		} catch (IOException | UnsupportedOperationException e) {
			retorno = false;
		}
		return retorno;
	}

	/**
	 * Exporta um conjunto de Objetos Complexos para um arquivo zip no local
	 * informado
	 */
	public static boolean exportToZip(ObjetoComplexo[] objetoComplexoValores, String caminho) {
		boolean resultado = false;
		if ((objetoComplexoValores == null) || (objetoComplexoValores.length <= 0)) {
			return resultado;
		}
		if (!Pattern.matches("(.*?).zip", caminho)) {
			caminho += "/exportacao.zip";
		}
		File fileZip = new File(caminho);
		FileOutputStream outPutStream = null;
		ZipOutputStream zipOutputStream = null;
		try {
			outPutStream = new FileOutputStream(fileZip);
			zipOutputStream = new ZipOutputStream(outPutStream);
			for (ObjetoComplexo objetoComplexo : objetoComplexoValores) {
				if (objetoComplexo != null) {
					ZipEntry zipEntry = new ZipEntry(nomeSemCaminho(objetoComplexo.getNomeArquivo()));
					zipOutputStream.putNextEntry(zipEntry);
					zipOutputStream.write(objetoComplexo.getConteudoArquivo());
					zipOutputStream.closeEntry();
				}
			}
			resultado = true;
		} catch (IOException e) {
			resultado = false;
		} finally {
			try {
				if (zipOutputStream != null) {
					zipOutputStream.close();
				}
			} catch (IOException e) {
				resultado = false;
			}
		}
		return resultado;
	}

	/**
	 * Recebe como parametro o Formulario em cadastro, o campo que deverá ser
	 * exportado e o local onde deve ser criado o arquivo zip com os registros.
	 */
	public static boolean exportToZip(CadastroNavegacao cadastroNavegacao, String nomeCampo, String caminho) {
		int contador = 0;
		Set<SysRegistro> sysRegistros = cadastroNavegacao.getSysRegistrosSelecionados();
		ObjetoComplexo[] objetoComplexoValores = new ObjetoComplexo[sysRegistros.size()];
		SysEscopoFormatado sysEscopoFormatado = (SysEscopoFormatado) cadastroNavegacao.getSysEscopo();
		SysTabelaFormatada sysTabelaFormatada = sysEscopoFormatado.getSysTabela();
		SysCampoFormatado sysCampoFormatado = sysTabelaFormatada.getSysCampo(nomeCampo);
		for (SysRegistro sysRegistro : sysRegistros) {
			SysValor sysValor = new SysValorObject(sysCampoFormatado, sysRegistro);
			if (!sysValor.isComplete()) {
				sysValor.loadValor();
			}
			byte[] valor = (byte[]) sysValor.getValor();
			if ((valor == null) || (valor.length < 254)) {
				return false;
			}
			ObjetoComplexo objetoComplexo = new ObjetoComplexo(valor);
			objetoComplexoValores[contador] = objetoComplexo;
			contador++;
		}
		return exportToZip(objetoComplexoValores, caminho);
	}

	public static boolean export(SysValorObject sysValor, File file) {
		// Verifica se o caminho informado é válido
		if (!file.exists()) {
			JOptionPane.showMessageDialog(null, "O diretório informado não existe.");
			return false;
		}
		// Verifica se o Valor já está carregado
		if (!sysValor.isComplete()) {
			sysValor.loadValor();
		}
		// Verifica se tem conteudo a ser exportado
		if (sysValor.getValor() == null) {
			JOptionPane.showMessageDialog(null, "Não há nenhum conteúdo para ser exportado.");
			return false;
		}
		ObjetoComplexo objetoComplexo = new ObjetoComplexo(sysValor.getValor());
		return export(objetoComplexo, file);
	}

	public static boolean export(ObjetoComplexo objetoComplexo, String caminho) {
		return export(objetoComplexo, new File(caminho));
	}

	public static boolean export(ObjetoComplexo objetoComplexo, File file) {
		boolean resultado = false;
		// Verifica se o caminho informado é válido
		if (!file.exists()) {
			JOptionPane.showMessageDialog(null, "O diretório informado não existe.");
			return false;
		}
		// Define o nome do arquivo com base no nome do ObjetoComplexo
		File diretorio = file;
		file = new File(diretorio, objetoComplexo.getNomeArquivo());
		FileOutputStream outPutStream = null;
		try {
			File destino = file.getCanonicalFile();
			if ((destino.getParentFile() == null) || !destino.getParentFile().equals(diretorio.getCanonicalFile())) {
				return false;
			}
			outPutStream = new FileOutputStream(file);
			outPutStream.write(objetoComplexo.getConteudoArquivo());
			resultado = true;
		} catch (IOException e) {
			resultado = false;
		} finally {
			try {
				if (outPutStream != null) {
					outPutStream.close();
				}
			} catch (IOException e) {
				resultado = false;
			}
		}
		return resultado;
	}

	private static String nomeSemCaminho(String nome) {
		if (nome == null) {
			return null;
		}
		int indice = Math.max(nome.lastIndexOf('/'), nome.lastIndexOf('\\'));
		return nome.substring(indice + 1);
	}

	public static boolean upload(SysEscopoFormatado sysEscopoFormatado, SysCampoFormatado sysCampoFormatado, Object valor) {
		// Insere o registro
		int registroId = sysEscopoFormatado.insereRegistro();
		if (registroId <= 0) {
			return false;
		}
		// Carrega o registro
		SysRegistro sysRegistro = sysEscopoFormatado.getSysRegistro(registroId);
		if (sysRegistro == null) {
			return false;
		}
		// Atualiza o registro
		if (!update(sysRegistro, sysCampoFormatado, valor)) {
			return false;
		}
		return true;
	}

	public static boolean update(SysRegistro sysRegistro, SysCampoFormatado sysCampoFormatado, Object valor) {
		SysValor sysValor = new SysValorObject(sysCampoFormatado, sysRegistro);
		if (!update(sysValor, valor)) {
			return false;
		}
		return true;
	}

	public static boolean update(SysValor sysValor, Object valor) {
		if (!sysValor.isComplete()) {
			sysValor.loadValor();
		}
		sysValor.updateValor(valor);
		sysValor.saveValor();
		return true;
	}

	public String getNomeArquivo() {
		if (!(valor instanceof byte[]))
			return null;
		byte[] conteudo = (byte[]) valor;
		try {
			// Traz o nome do arquivo fazendo conversao para ser possivel
			// observar o conteudo de sua codificacao
			String nome = new String(getParteArquivo(conteudo, 1, 253), CHARSET);
			// Retorna o nome do arquivo excluindo os espaços vazios no final da
			// String
			return nome.trim();
		} catch (UnsupportedEncodingException unsupportedEncodingException) {
			JOptionPane.showMessageDialog(null, "Não foi possível obter o nome do arquivo.");
			return null;
		}
	}

	public void setNomeArquivo(String nomeArquivo) {
		valor = montaValor(getTipoArquivo(), nomeArquivo, getConteudoArquivo());
	}

	public byte[] getConteudoArquivo() {
		if (!(valor instanceof byte[]))
			return null;
		byte[] conteudo = (byte[]) valor;
		int tamanho = conteudo.length;
		return getParteArquivo(conteudo, 253, tamanho);
	}

	public TipoConteudo getTipoArquivo() {
		if (!(valor instanceof byte[]))
			return null;
		byte[] conteudo = (byte[]) valor;
		return TipoConteudo.getTipoConteudo(getParteArquivo(conteudo, 0, 1)[0]);
	}

	public Object getValor() {
		return valor;
	}

	public Object getOldValor() {
		return oldValor;
	}

	public void setOldValor(Object oldValor) {
		this.oldValor = oldValor;
	}

	public byte[] montaValor(TipoConteudo tipo, String nomeArquivo, byte[] conteudo) {
		// Se faltar tipo, nome ou conteudo do arquivo, retorna null;
		if ((tipo == null) || (nomeArquivo == null) || ("".equals(nomeArquivo)) || (conteudo == null)) {
			return null;
		}
		// Bloco 1 Byte TC + Bloco Nome Arquivo 252 byte + conteudo do arquivo
		int lenght = 253 + conteudo.length;
		// Define os bytes de nome do arquivo como UTF_16LE
		Charset charSet = Charset.forName(CHARSET);
		// Configura o Buffer para armazenar o arquivo
		ByteBuffer buffer = ByteBuffer.allocate(lenght);
		// Adiciona o tipo de conteudo ao buffer
		buffer.put(tipo.getCode());
		// Coloca na segunda parte do buffer o nome do arquivo
		buffer.put(nomeArquivo.getBytes(charSet));
		// Carrega o conteudo do arquivo no Buffer
		buffer.position(253);
		buffer.put(conteudo);
		// Retorna os Bytes do arquivo com tipo de conteudo e nome do arquivo
		return buffer.array();
	}
}
