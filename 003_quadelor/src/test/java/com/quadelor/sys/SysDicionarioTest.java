package com.quadelor.sys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quadelor.Conversion;
import com.quadelor.DataPeriodo;
import com.quadelor.jbusiness.gui.panels.EditFindReplace;
import com.quadelor.swing.ActionExtension;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The shipped dictionary PT-BR.dic.xml (in the folder the program runs from) against the terms
 * that the compiled code looks up, and the program's own load and save of it.
 */
public class SysDicionarioTest {
	private static final Path FONTES = Paths.get("src/main/java");
	private static final Path DICIONARIO = Paths.get("PT-BR.dic.xml");
	/** A literal key read from the dictionary by name. */
	private static final Pattern LEITURA = Pattern.compile("getDicionario(?:Termo|Ajuda|NomeImagem|Mnemonico|Aceleradora)?\\(\\s*\"([^\"]+)\"\\s*\\)");
	/** buildJToolBar and buildJButton read the dictionary for each action name they are given. */
	private static final Pattern BOTOES = Pattern.compile("Acoes\\.build(?:JToolBar|JButton)\\(");
	private static final Pattern LITERAL = Pattern.compile("\"([A-Za-z]\\w*)\"");
	/** FiltroTree's convert menu: "menuConvertTo" plus the name of each class a filter offers. */
	private static final Pattern CONVERSAO = Pattern.compile("sysFiltroClasses\\.add\\((\\w+)\\.class\\)");

	@Rule
	public TemporaryFolder pasta = new TemporaryFolder();

	private final String nomeDicionario = SysExecucao.getNomeDicionario();

	@After
	public void restaura() {
		SysExecucao.setNomeDicionario(nomeDicionario);
		SysDicionario.invalidaSysDicionarios();
	}

	@Test
	public void dicionarioTemCadaTermoQueOCodigoProcura() throws Exception {
		Set<String> termos = new TreeSet<String>();
		List<Class<?>> comAcoes = new ArrayList<Class<?>>();
		List<Class<?>> classes = new ArrayList<Class<?>>();
		try (Stream<Path> fontes = Files.walk(FONTES)) {
			for (Path fonte : (Iterable<Path>) fontes.filter(f -> f.toString().endsWith(".java"))::iterator) {
				String nome = FONTES.relativize(fonte).toString().replace(File.separatorChar, '.').replaceAll("\\.java$", "");
				Class<?> classe;
				try {
					classe = Class.forName(nome, false, getClass().getClassLoader());
				} catch (ClassNotFoundException e) {
					continue; // a file left out of the build
				}
				classes.add(classe);
				String texto = new String(Files.readAllBytes(fonte), StandardCharsets.UTF_8);
				if (texto.contains("Acoes.setupAcao(this)")) comAcoes.add(classe);
				for (Matcher m = LEITURA.matcher(texto); m.find();) termos.add(m.group(1));
				for (Matcher m = BOTOES.matcher(texto); m.find();) {
					String chamada = texto.substring(m.end(), texto.indexOf(");", m.end()));
					for (Matcher l = LITERAL.matcher(chamada); l.find();) termos.add(l.group(1));
				}
				for (Matcher m = CONVERSAO.matcher(texto); m.find();) termos.add("menuConvertTo" + m.group(1));
			}
		}
		// Acoes.setupAcao names each @ActionExtension method of the object's class "action" + Name
		for (Class<?> classe : classes) {
			for (Class<?> c = classe; !classe.isInterface() && c != null; c = c.getSuperclass()) {
				if (!comAcoes.contains(c)) continue;
				for (Method metodo : classe.getMethods())
					if (metodo.isAnnotationPresent(ActionExtension.class))
						termos.add("action" + Character.toUpperCase(metodo.getName().charAt(0)) + metodo.getName().substring(1));
				break;
			}
		}
		// the period buttons of EditPeriodo and the find/replace options of EditFindReplace
		for (DataPeriodo.TipoPeriodo tipoPeriodo : DataPeriodo.TipoPeriodo.values()) termos.add(DataPeriodo.getPeriodoKey(tipoPeriodo));
		for (Enum<?> opcao : EditFindReplace.TipoReplaceFind.values()) termos.add("optionReplaceFind" + Conversion.underlined2CamelCase(opcao.name()));
		for (Enum<?> opcao : EditFindReplace.OpcoesReplaceFind.values()) termos.add("optionReplaceFind" + Conversion.underlined2CamelCase(opcao.name()));

		SysExecucao.setNomeDicionario("PT-BR");
		SysDicionario.invalidaSysDicionarios();
		termos.removeAll(SysDicionario.getDicionarios().keySet());
		assertEquals("termos que faltam em " + DICIONARIO, Collections.emptySet(), termos);
	}

	@Test
	public void carregarEGravarODicionarioODeixaIgual() throws IOException {
		// an absolute name matches no file of the run folder, so the map starts empty and holds only
		// what the load reads
		File gravado = pasta.newFile("PT-BR.dic.xml");
		SysExecucao.setNomeDicionario(new File(pasta.getRoot(), "PT-BR").getPath());
		SysDicionario.invalidaSysDicionarios();
		SysDicionario.getDicionarios();
		SysDicionario.loadDicionarioXML(DICIONARIO.toString());
		// what the program does on closing
		SysDicionario.saveDicionario();
		assertArrayEquals(Files.readAllBytes(DICIONARIO), Files.readAllBytes(gravado.toPath()));
	}

	@Test
	public void gravarSemODicionarioXmlOCria() throws IOException {
		// only the binary file, or none, exists yet: the first save writes the .dic.xml file
		File gravado = new File(pasta.getRoot(), "PT-BR.dic.xml");
		SysExecucao.setNomeDicionario(new File(pasta.getRoot(), "PT-BR").getPath());
		SysDicionario.invalidaSysDicionarios();
		SysDicionario.getDicionario("termoNovo");
		SysDicionario.saveDicionario();
		assertTrue(gravado.exists());
		assertTrue(new String(Files.readAllBytes(gravado.toPath()), StandardCharsets.UTF_8).contains("\"termoNovo\""));
	}
}
