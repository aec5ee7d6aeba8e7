package com.quadelor.sys.detalhe;

import com.quadelor.ISelectable;
import com.quadelor.Nulls;
import com.quadelor.sys.SysConexao;
import com.quadelor.sys.SysDicionario;
import com.quadelor.sys.campo.SysCampo;
import com.quadelor.sys.campo.SysCampoFormatado;
import com.quadelor.sys.escopo.SysEscopo;
import com.quadelor.sys.escopo.SysEscopoFormatado;
import com.quadelor.sys.tabela.SysTabelaFormatada;
import com.quadelor.sys.valor.SysRegistro;
import com.quadelor.sys.valor.SysValor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * SysDetalheFormatado possui a lista de SysValor para um SysRegistro.
 *
 */
public class SysDetalheFormatado extends SysDetalhe implements SysEscopo.SysEscopoListener {
	
	/**
	 * Scope this detalhe listens to; it stays null with the no-argument constructor, and is
	 * cleared on close.
	 */
	private SysEscopoFormatado sysEscopo;
	
	/**
	 *  CFOPsAba ID selecionado que deve ser exibido no SysDetalhe.
	 */
	private int selectedAbaId = 0;
	
	/**
	 *  CFOPsGrupo selecionado que deve ser exibido no SysDetalhe.
	 */	
	private String selectedGrupo = null;
	
	/**
	 *  Quest no SysDetalhe. </br>
	 *  Se grupo selecionado for null, ao invés de exibir um grupo, exibirá o quest.
	 */	
	private int selectedQuest = 100;
	
	/**
	 * Lista de SysCampo visíveis do SysRegistro carregado. 
	 */
	protected transient ArrayList<SysCampoFormatado> sysCampos;
	
	/**
	 * Cache of values by campo for the selected registro. Null means invalidated; getters rebuild
	 * it through revalidaSysDetalhe.
	 */
	private transient HashMap<SysCampoFormatado,SysValor> sysValorBySysCampo;
	
	/**
	 * SysValor atualmente sendo editado.
	 */
	private SysValor selectedSysValor;
	
	/**
	 * SysRegistro carregado no SysDetalhe.</br>
	 * Assim que alterado, fireSysDetalheChanged é executado com SysDetalheEventType.SYSREGISTRO_LOADED
	 */
	protected transient SysRegistro sysRegistroCarregado;
	
	/**
	 * Reentry guard. While set, a second revalidation returns at once and invalidaSysDetalhe is
	 * ignored, so listeners reacting to events fired mid-revalidation cannot null the lists being
	 * filled.
	 */
	protected transient boolean isRevalidating;
	
	
	/** 
	 * Construtor vazio
	 */
	public SysDetalheFormatado() {
		super();
	}
	
	/**
	 * Registers itself as a listener, so a new registro selected in the scope invalidates this
	 * detalhe.
	 */
	public SysDetalheFormatado(SysEscopoFormatado sysEscopo) {
		this();
		this.sysEscopo = sysEscopo;
		sysEscopo.addSysEscopoListener(this);
	}

	public SysEscopoFormatado getSysEscopo() {
		return sysEscopo;
	}
	
	@Override
	public void sysEscopoChanged(SysEscopo.SysEscopoEvent sysEscopoEvent) {
		// Only a registro selection invalidates; other scope events leave the cached values in
		// place.
		if(sysEscopoEvent.getSysEscopoEventType() == SysEscopo.SysEscopoEventType.SYSREGISTRO_SELECTED) {
			invalidaSysDetalhe();
		}
	}
	
	/**
	 * Retorna SysTabela do SysRegistro de SysDetalhe.
	 * @return
	 * 		SysTabela do SysRegistro carregado no SysDetalhe.
	 */
	public SysTabelaFormatada getSysTabelaCarregada() {
		if(getSysRegistroCarregado() == null) {
			return null;
		}
		return (SysTabelaFormatada)getSysRegistroCarregado().getSysTabela();
	}
	
	/**
	 * Retorna SysConexao da SysTabela do SysRegistro carregado no SysDetalhe.
	 * @return
	 * 		SysConexao do SysRegistro carregado no SysDetalhe.
	 */
	public SysConexao getSysConexao() {
		// Falls back to the global connection when there is no scope, no table or no table
		// connection, so this never depends on a scope being attached.
		SysEscopoFormatado sysEscopo = getSysEscopo();
		if(sysEscopo == null) {
			return SysConexao.getSysConexao();
		}
		
		SysTabelaFormatada sysTabela = sysEscopo.getSysTabela();
		if(sysTabela == null) {
			return SysConexao.getSysConexao();
		}
		
		SysConexao sysConexao = sysTabela.getSysConexao();
		if(sysConexao == null) {
			sysConexao = SysConexao.getSysConexao();
		}
		
		return sysConexao;
	}
	
	/**
	 * Retorna nomeSingular.
	 * @return
	 * 		nomeSingular do SysRegistro carregado.
	 */
	public String getNomeSingular() {
		return sysEscopo.getNomeSingular();
	}

	/**
	 * Retorna getExtensao.
	 * @return
	 * 		getExtensao do SysRegistro carregado.
	 */
	public String getExtensao() {
		return sysEscopo.getExtensao();
	}

	/**
	 * Retorna SysRegistro que definitivamente está selecionado no SysDetalhe.
	 * @return
	 * 		SysRegistro que está selecionado no SysDetalhe.
	 */
	public SysRegistro getSysRegistroSelecionado() {
		if(sysEscopo == null) {
			return null;
		}
		return sysEscopo.getSysRegistro();
	}
	

	/**
	 * Retorna sysRegistroCarregado.</br>
	 * getSysRegistroCarregado pode ser diferente de getSysRegistroSelecionado enquanto o revalidaSysDetalhe não é finalizado.
	 * @return
	 * 		SysRegistro atualmente carregado no SysDetalhe.
	 */
	public SysRegistro getSysRegistroCarregado() {
		return sysRegistroCarregado;
	}
	
	/**
	 * Retorna sysCampos.
	 * @return
	 * 		Lista com todos os SysCampo do SysRegistro de SysDetalhe.
	 */
	public ArrayList<SysCampoFormatado> getSysCampos() {
		// Lazy rebuild after invalidation. The list is created at the start of revalidation, so a
		// call made during it returns the list being filled and does not recurse.
		if(sysCampos == null) {
			revalidaSysDetalhe();
		}
		return sysCampos;
	}
	
	/**
	 * Retorna hashmap.
	 * @return
	 * 		sysValorBySysCampo.
	 */
	public HashMap<SysCampoFormatado,SysValor> getSysValorBySysCampo() {
		if(sysValorBySysCampo == null) {
			revalidaSysDetalhe();
		}
		return sysValorBySysCampo;
	}
	
	/** 
	 * Carrega (revalida) SysValores do sysRegistroSelecionado.</br>
	 * Salva os valores e parâmetros do vlr em sysRegistro.
	 */
	public void revalidaSysDetalhe() {
		if(isRevalidating) {
			return;
		}
		// Both lists are replaced before reading, so getters called by listeners during the read
		// see the new, partly filled maps.
		isRevalidating = true;
		try {

		sysCampos = new ArrayList<>();
		sysValorBySysCampo = new HashMap<>();
		
		boolean existeCfopsCamposAbas = getSysConexao().existeCfopsCamposAbas();

		// Abas take precedence over groups. The aba is sent as a group name prefixed with "#",
		// e.g. aba 3 gives readValores("#3", 255). With an aba or a group, the quest limit is
		// opened to 255; otherwise the selected quest is used, 100 by default.
		if(existeCfopsCamposAbas && selectedAbaId > 0) {
			readValores("#" + selectedAbaId, 255);
		}
		else if(!existeCfopsCamposAbas && selectedGrupo != null) {
			readValores(selectedGrupo, 255);
		}
		else {
			readValores(null, selectedQuest);
		}

		// Runs after readValores, because it keeps only campos that received a value.
		regeneraSysCampos();
		
		// Fired after regeneraSysCampos, so listeners of REVALIDATED see the final campo list.
		SysDetalheEvent sysDetalheEvent = new SysDetalheEvent(this, SysDetalheEventType.SYSDETALHE_REVALIDATED, sysRegistroCarregado);
		fireSysDetalheChanged(sysDetalheEvent);
		} finally {
			isRevalidating = false;
		}
	}
	
	
	/** 
	 * Regenera sysCampos. </br>
	 * Este método concentra as regras de visualização dos campos em SysDetalhe.
	 */
	private void regeneraSysCampos() {
		
		SysTabelaFormatada sysTabela = getSysTabelaCarregada();
		if(sysTabela == null) {
			return;
		}
		
		// Row order follows the table's campo order. A campo becomes a row only if it is visible,
		// has a cached value and that value is visualizável.
		for(SysCampoFormatado sysCampo:sysTabela.getSysCampoFormatados()) {
			if(!sysCampo.isVisivel()) {
				continue;
			}
			
			SysValor sysValor = getSysValorFromSysDetalhe(sysCampo);
			if(sysValor == null) {
				continue;
			}
			else if(! sysValor.isVisualizavel()) {
				continue;
			}
			sysCampos.add(sysCampo);	
		}	
	}

	/** 
	 * Invalida SysDetalhe e filhos para ser revalidados quando necessário.
	 */
	public void invalidaSysDetalheAll() {
		// Works from the root, so the whole process tree is invalidated. It assumes a scope is
		// attached, since a null root cannot be dereferenced.
		SysDetalheFormatado sysDetalheRaiz = getSysDetalheRaiz();
		sysDetalheRaiz.invalidaSysDetalhe();
		sysDetalheRaiz.invalidaSysDetalheFilhos();
	}
	
	/** 
	 * Invalida somente os SysDetalhes filhos do SysDetalhe atual.
	 */
	public void invalidaSysDetalheFilhos() {
		for(SysDetalheFormatado sysDetalhe:getSysDetalheFilhos()) {
			sysDetalhe.invalidaSysDetalhe();
			sysDetalhe.invalidaSysDetalheFilhos();
		}
	}
	/** 
	 * Invalida SysDetalhe para ser revalidado quando necessário.
	 */
	public void invalidaSysDetalhe() {
		// Ignored during revalidation (see isRevalidating).
		if(isRevalidating) {
			return;
		}
		sysCampos = null;
		sysValorBySysCampo = null;
		// The event is built before the registro is cleared, so it still carries the registro that
		// was loaded. It is sent to every detalhe of the process.
		SysDetalheEvent sysDetalheEvent = new SysDetalheEvent(this, SysDetalheEventType.SYSDETALHE_INVALIDATED, sysRegistroCarregado);
		sysRegistroCarregado = null;
		fireSysDetalheChangedAll(sysDetalheEvent);
	}
	
	/**
	 * Retorna SysDetalhe raiz, ou seja, processo do mesmo SysEscopo. 
	 * @return
	 * 		SysDetalhe raiz.
	 */
	public SysDetalheFormatado getSysDetalheRaiz() {
		SysEscopoFormatado sysEscopo = getSysEscopo();
		if(sysEscopo == null) {
			return null;
		}
		SysEscopoFormatado sysEscopoRaiz = sysEscopo.getSysEscopoRaiz();
		return sysEscopoRaiz.getSysDetalhe();
	}
	
	/**
	 * Retorna se este SysDetalhe é da raiz de do processo de sysTabela.
	 * @return
	 * 		true se este SysDetalhe é da raiz por sysTabela, false caso contrário.
	 */
	public boolean isRaizProcesso() {
		SysTabelaFormatada sysTabela = getSysTabelaCarregada();
		if(sysTabela == null) {
			return false;
		}
		return sysTabela.isRaizProcesso();
	}

	

	/**
	 * Obtém SysDetalhes dos escopos filhos diretos deste.
	 * @return
	 * 		SysDetalhes dos escopos filhos diretos deste.
	 */
	public Set<SysDetalheFormatado> getSysDetalheFilhos() {
		SysEscopoFormatado sysEscopo = getSysEscopo();
		Set<SysDetalheFormatado> sysDetalheFilhos = new HashSet<SysDetalheFormatado>();
		// Throws if no scope is attached.
		for(SysEscopoFormatado sysEscopoFilho: sysEscopo.getSysEscopoFilhos()) {
			sysDetalheFilhos.add(sysEscopoFilho.getSysDetalhe());
		}
		return sysDetalheFilhos;
	}
	
	/**
	 * Retorna @SysRegistro[Ticket]ID=....
	 * @return
	 * 		@SysRegistro[Ticket]ID=...
	 */
	public String getParametrosVlr() {
		return getParametrosVlr(getSysRegistroSelecionado());
	}

	/**
	 * Retorna @SysRegistro[Ticket]ID=....</br>
	 * Se SysTabela é anexaProcesso retornará @ProcessoID=..., @SysRegistro[Ticket]ID=....</br>
	 * @return
	 * 		@ProcessoID=..., @SysRegistro[Ticket]ID=...
	 */
	private String getParametrosVlr(SysRegistro sysRegistro) {
		SysEscopoFormatado sysEscopo = this.sysEscopo;
		SysTabelaFormatada sysTabela = (SysTabelaFormatada)sysRegistro.getSysTabela();
		String parametros = "";
		// Example: nomeSingular "Item", id 7 gives "@ItemID=7". If the table is anexaProcesso and
		// the root scope is a process root other than this scope with registro 3, it gives
		// "@ProcessoID=3, @ItemID=7". If the root is not a process root, it gives "@ProcessoID=0,
		// @ItemID=7". If this scope is itself the root, no ProcessoID is added.
		parametros = "@"+getNomeSingular()+"ID=" + sysRegistro.getId();
		if(sysTabela.isAnexaProcesso()){
			sysEscopo = sysEscopo.getSysEscopoRaiz();
			if(sysEscopo != null && sysEscopo.isRaizProcesso()) {
				if(sysEscopo != null && sysEscopo!=this.sysEscopo) {
					parametros = "@ProcessoID=" + sysEscopo.getSysRegistroID() + ", " + parametros;
				}
			}
			else {
				parametros = "@ProcessoID=" + 0 + ", " + parametros;
			}
		}
		return parametros; 
	}

	
	/**
	 * @return
	 * 		Quantidade de sysCampos disponíveis do SysRegistro de SysDetalhe.
	 */
	public int getCountSysCampos() {
		if(getSysCampos() == null) {
			return 0;
		}
		return getSysCampos().size();
	}
	
	/**
	 * Buscar número da linha de SysCampo SysCampoFormatado.
	 * @param sysCampo
	 * 		SysCampo procurado
	 * @return
	 * 		Número da linha de SysCampo SysCampoFormatado. Se não encontrar, -1.
	 */
	public int getRowOfSysCampo(SysCampo sysCampo) {
		if(getSysCampos() == null) {
			return -1;
		}
		return getSysCampos().indexOf(sysCampo);
	}
	
	/**
	 * Verifica se todos os sysValors da listagem estão salvos.
	 * @return
	 * 		true todos os sysValors da listagem estão salvos, false caso contrário.
	 */
	public boolean isAllSaved() {
		// With no cached values this returns true.
		for(SysValor sysValor: getSysValorBySysCampo().values()) {
			if(!sysValor.isSaved()){
				return false;
			}
		}
		return true;
	}

	
	/**
	 * Retorna SysCampoFormatado de acorto com a row solicitada.
	 * @param row
	 * 		posição do SysCampoFormatado na listagem
	 * @return
	 * 		SysCampoFormatado de acorto com a row solicitada.
	 */
	public SysCampo getSysCampoAtRow(int row) {
		// Calling getSysCampos here may trigger a revalidation.
		if(row<0 || row>getSysCampos().size()-1) {
			return null;
		}
		return getSysCampos().get(row);
	}
	
	/**
	 * Retorna SysCampoFormatado de acordo com o nome solicitado.
	 * @param sysCampoNome
	 * 		Nome de SysCampoFormatado.
	 * @return
	 * 		SysCampoFormatado de acordo com o nome solicitado.
	 */
	public SysCampoFormatado getSysCampo(String sysCampoNome) {
		for(SysCampoFormatado sysCampoI:getSysCampos()) {
			if(sysCampoI.getNome().equals(sysCampoNome)) {
				return sysCampoI;
			}
		}
		return null;
	}
	
	/**
	 * Leitor recursivo que processa a função GetValProc a partir do sysEscopo atual indo em direção das raízes do mesmo processo.
	 * @param consulta
	 * 		string SQL que possui função @GetValProc('NomeDoCampoAProcurar')
	 * @return
	 * 		String SQL processada que possui valor do(s) campo(s) ao invés da função.
	 */
	@SuppressWarnings("unchecked")
	public String processaFuncaoGetValProc(String consulta) {
		return processaFuncaoGetValProc(getSysEscopo(), consulta);
	}

	/**
	 * Leitor recursivo que processa a função GetValProc a partir do sysEscopo atual indo em direção das raízes do mesmo processo.
	 * @param sysEscopo
	 * 		sysEscopo que deve ser usado como ponto de partida para buscar o SysValor do campo indicado na função GetValProc de consulta.
	 * @param consulta
	 * 		string SQL que possui função @GetValProc('NomeDoCampoAProcurar')
	 * @return
	 * 		String SQL processada que possui o valor do(s) campo(s) ao invés da função.
	 */
	String processaFuncaoGetValProc(SysEscopoFormatado sysEscopo, String consulta) {
		if(sysEscopo == null) {
			return consulta;
		}
		SysTabelaFormatada sysTabela = sysEscopo.getSysTabela();
		SysDetalheFormatado sysDetalhe = sysEscopo.getSysDetalhe();
		// Campos of the nearer scope are replaced first. An ancestor campo with the same name then
		// finds no call left to replace.
		for(SysCampoFormatado sysCampo:sysTabela.getSysCampoFormatados()) {
			// LITERAL keeps regex characters in the campo name from being interpreted. The match
			// ignores case.
			Pattern pattern = Pattern.compile("GetValProc('"+sysCampo.getNome()+"')",Pattern.CASE_INSENSITIVE | Pattern.LITERAL);
			Matcher matcher = pattern.matcher(consulta);
			if(matcher.find()) {
				String resultado = null;
				SysValor sysValor = sysDetalhe.getSysValorFromSysDetalhe(sysCampo);
				if(sysValor == null) {
					// Creates the value if this scope had none cached, so a campo outside the
					// current listing can still be resolved.
					sysValor = sysDetalhe.getSysValor(sysCampo, true);
				}
				if(sysValor != null) {
					sysValor.loadValor();
					resultado =  sysValor.getValorStringSql();
				}
				// A missing value becomes the SQL literal NULL, so the query stays well formed.
				if(resultado == null) {
					resultado = "NULL";
				}
				// quoteReplacement keeps "$" and "\" in the value from being read as group
				// references.
				consulta = matcher.replaceAll(Matcher.quoteReplacement(resultado));
			}
		}
		
		// Recursion ends when a scope has no parent.
		return processaFuncaoGetValProc(sysEscopo.getSysEscopoPai(), consulta);
	}


	/**
	 * Obter SysAbaIds existentes dentro do SysRegistro atual desde que esta abaId já não seja selecionada.
	 * @return
	 * 		Vetor de SysAbaIds existentes dentro do SysRegistro atual.
	 */
	public Integer[] getAbas() {
		SysTabelaFormatada sysTabelaCarregada = getSysTabelaCarregada();
		if(sysTabelaCarregada == null) {
			return null;
		}
		ArrayList<Integer> abaIds = new ArrayList<>();
		abaIds.add(0);
		for(int abaId:sysTabelaCarregada.getAbaIds()) {
			if(abaId == getSelectedAbaId()) {
				continue;
			}
			abaIds.add(abaId);
		}
		return abaIds.toArray(new Integer[0]);
	}
	
	/**
	 * Retorna os grupos do SysDetalhe, exceto o grupo selecionado.
	 * @return
	 * 		Vetor String com os grupos do SysDetalhe.
	 */
	@Deprecated
	public String[] getGrupos() {
		ArrayList<String> grupos = new ArrayList<String>();
		// null comes first and stands for the quest view. It also makes campos without a group be
		// skipped as duplicates. The selected group is skipped without regard to case.
		grupos.add(null);
		for(SysCampoFormatado sysCampo:getSysTabelaCarregada().getSysCampoFormatados()) {
			String grupo = sysCampo.getGrupo();
			if(grupo != null && grupo.equalsIgnoreCase(getSelectedGrupo())) {
				continue;
			}
			if(grupos.contains(grupo)) {
				continue;
			}
			grupos.add(grupo);
		}
		return grupos.toArray(new String[0]);
	}

	/**
	 * Retorna o abaId selecionado no SysDetalhe.
	 * @return
	 * 		o abaId selecionada ou 0 para a aba Todos.
	 */
	public int getSelectedAbaId() {
		return selectedAbaId;
	}
	
	/**
	 * Retorna o AbaNome selecionado no SysDetalhe.
	 * @return
	 * 		o nome da aba selecionada ou termoColunaCampoTodos para a aba Todos.
	 */
	public String getSelectedAbaNome(String termoColunaCampoTodos) {
		int selectedAbaId = getSelectedAbaId();
		if(selectedAbaId <= 0) {
			return termoColunaCampoTodos;
		}
		SysConexao sysConexao = getSysConexao();
		return sysConexao.getAbaNome(selectedAbaId);
	}
	
	/**
	 * Selecionar aba no SysDetalhe.
	 * @param selectedAbaId
	 * 		a abaId selecionada ou 0 para a aba Todos.
	 */
	public void setSelectedAbaId(int selectedAbaId) {
		// Any real change invalidates the detalhe; setting the same value fires nothing.
		if(this.selectedAbaId == selectedAbaId) {
			return;
		}
		this.selectedAbaId = selectedAbaId;
		
		invalidaSysDetalhe();
	}
	
	/**
	 * Retorna se é visualizando grupo e não quest no SysDetalhe.
	 * @return
	 * 		Nome do grupo selecionado.
	 */
	@Deprecated
	public String getSelectedGrupo() {
		return selectedGrupo;
	}
	
	/**
	 * Selecionar grupo.
	 * @param selectedGrupo
	 * 		Nome do grupo a ser selecionado.
	 */
	@Deprecated
	public void setSelectedGrupo(String selectedGrupo) {
		if(this.selectedGrupo == selectedGrupo) {
			return;
		}
		this.selectedGrupo = selectedGrupo;
		
		invalidaSysDetalhe();
	}
	
	/**
	 * Avançar o número do quest no SysDetalhe para o próximo detalhe maior.
	 */
	public void setQuestMaior() {
		SysTabelaFormatada sysTabela = getSysTabelaCarregada();
		if(sysTabela == null) {
			return;
		}
		// Picks the smallest detalhe above the current quest, capped at 255. Example: detalhes
		// {10,50,200} with quest 100 gives 200; with quest 200 it gives 255.
		int newQuest = 255;
		for(SysCampoFormatado sysCampo:sysTabela.getSysCampoFormatados()) {
			int quest = sysCampo.getDetalhe();
			if(quest > getSelectedQuest() && quest < newQuest) {
				newQuest = quest;
			}
		}
		setSelectedQuest(newQuest);
	}
	

	/**
	 * Diminuir o número do quest no SysDetalhe para o detalhe menor mais próximo.
	 */
	public void setQuestMenor() {
		SysTabelaFormatada sysTabela = getSysTabelaCarregada();
		if(sysTabela == null) {
			return;
		}
		// Picks the largest detalhe below the current quest, with 0 as the floor. Example:
		// detalhes {10,50,200} with quest 100 gives 50; with quest 10 it gives 0.
		int newQuest = 0;
		for(SysCampoFormatado sysCampo:sysTabela.getSysCampoFormatados()) {
			int quest = sysCampo.getDetalhe();
			if(quest < selectedQuest && quest > newQuest) {
				newQuest = quest;
			}
		}
		setSelectedQuest(newQuest);
	}
	
	/**
	 * Retorna selectedQuest.
	 * @return
	 * 		selectedQuest, número inteiro do quest selecionado.
	 */
	public int getSelectedQuest() {
		return selectedQuest;
	}
	
	/**
	 * Definir número do quest atual.
	 * @param selectedQuest
	 * 		número inteiro do quest atual.
	 */
	public void setSelectedQuest(int selectedQuest) {
		if(this.selectedQuest == selectedQuest) {
			return;
		}
		this.selectedQuest = selectedQuest;
		
		invalidaSysDetalhe();
	}
	
	/**
	 * Retorna SysValor selecionado no SysDetalhe
	 * @return
	 * 		SysValor selecionado no SysDetalhe
	 */
	public SysValor getSelectedSysValor() {
		return selectedSysValor;
	}
	
	/**
	 * Alterar SysValor selecionado de acordo com o selectedSysCampo.</br>
	 * Existindo um SysValor em selectedSysValor, este será desselecionado antes de selecionar o novo.
	 * @param sysCampoNome
	 * 		Nome de SysCampo para SysValor ser selecionado.
	 */
	public void setSelectedSysCampo(String sysCampoNome) {
		SysTabelaFormatada sysTabela = getSysTabelaCarregada();
		if(sysTabela == null) {
			return;
		}
		SysCampoFormatado sysCampo = sysTabela.getSysCampo(sysCampoNome);
		if(sysCampo == null) {
			return;
		}
		setSelectedSysCampo(sysCampo);
	}
	
	/**
	 * Alterar SysValor selecionado de acordo com o selectedSysCampo.</br>
	 * Existindo um SysValor em selectedSysValor, este será desselecionado antes de selecionar o novo.
	 * @param sysCampo
	 * 		SysCampo para SysValor ser selecionado.
	 */
	public void setSelectedSysCampo(SysCampoFormatado sysCampo) {
		SysValor sysValor = getSysValor(sysCampo, true);
		if(sysValor == null) {
			return;
		}
		setSelectedSysValor(sysValor);
	}
	
	/**
	 * Alterar SysValor selecionado no SysDetalhe.</br>
	 * Existindo um SysValor em selectedSysValor, este será desselecionado antes de selecionar o novo.
	 * @param selectedSysValor
	 * 		SysValor deve ser selecionado no SysDetalhe.
	 */
	public void setSelectedSysValor(SysValor selectedSysValor) {
		if(this.selectedSysValor == null && selectedSysValor == null) {
			return;
		}
		if(this.selectedSysValor != null && selectedSysValor != null && this.selectedSysValor.equals(selectedSysValor)) {
			return;
		}
		
		// Ao desselecionar (null), usa o SysRegistro do SysValor atualmente selecionado
		SysValor sysValorReferencia = selectedSysValor != null ? selectedSysValor : this.selectedSysValor;
		// Both events carry the registro of the new value, or of the old one when deselecting.
		// Without a registro the selection is left unchanged.
		SysRegistro sysRegistro = sysValorReferencia.getSysRegistro();
		if(sysRegistro == null) {
			return;
		}
		
		if(this.selectedSysValor != null) {
			// Unselect fires before the field changes, so its listeners still see the old
			// selection.
			SysDetalheEvent sysDetalheEventUnselect = new SysDetalheEvent(this, SysDetalheEventType.SYSVALOR_UNSELECTED, sysRegistro, this.selectedSysValor);
			fireSysDetalheChanged(sysDetalheEventUnselect);
		}
		
		this.selectedSysValor = selectedSysValor;
		
		if(this.selectedSysValor != null) {
			SysDetalheEvent sysDetalheEventSelect = new SysDetalheEvent(this, SysDetalheEventType.SYSVALOR_SELECTED, sysRegistro, this.selectedSysValor);
			fireSysDetalheChanged(sysDetalheEventSelect);
		}
	}
	
	public String getTituloColunaCampos() {
		String termoColunaCampoTodos = SysDicionario.getDicionarioTermo("colunaCamposTodos");
		return getTituloColunaCampos(termoColunaCampoTodos);
	}
	
	public String getTituloColunaCampos(String termoColunaCampoTodos) {
		SysConexao sysConexao = getSysConexao();
		boolean existe = sysConexao.existeCfopsCamposAbas();
		String titulo = "";
		int abaId = getSelectedAbaId();
		String grupo = getSelectedGrupo();
		int quest= getSelectedQuest();
		
		if(existe && abaId > 0) {
			titulo = sysConexao.getAbaNome(abaId);
		}
		else if(!existe && grupo != null) {
			titulo = grupo.replace("&", "");
		}
		else {
			titulo = termoColunaCampoTodos + " (" + quest + ")";
		}
		return titulo;
	}
	 
	/**
	 * Obtém o SysValor dado um SysCampo.</br>
	 * Se SysCampo ainda não é conhecido para o SysRegistro de SysDetalhe, retornará null.
	 * @param sysCampo
	 * 		SysCampo para o qual o SysValor é necessário. 
	 * @return
	 * 		SysValor conhecido para o SysRegistro de SysDetalhe e SysCampo. Se não conhecido, retornará null.
	 */
	public SysValor getSysValorFromSysDetalhe(SysCampoFormatado sysCampo) {
		return getSysValorBySysCampo().get(sysCampo);
	}

	/**
	 * Criar o SysValor para um SysRegistro de SysDetalhe e SysCampo que ainda não é conhecido.</br>
	 * Se o SysCampo já é conhecido, ou seja, se o SysValor existe, ele deve ser reaproveitado e não é necessário chamar este método.
	 * @param sysCampo
	 * 		SysCampo para o qual o SysValor será criado. 
	 * @return
	 * 		SysValor criado para o SysRegistro de SysDetalhe e SysCampo.
	 */
	protected SysValor criaSysValor(SysCampoFormatado sysCampo) {
		// Bound to the currently selected registro. It replaces any cached entry for this campo.
		SysValor sysValor = sysCampo.criaSysValor(getSysRegistroSelecionado());
		getSysValorBySysCampo().put(sysCampo, sysValor);
		return sysValor;
	}
	
	/**
	 * Leitura de valores do SysRegistro de SysDetalhe de acordo com grupo e quest.
	 * @param grupo
	 * 		Nome de grupo para filtrar listagem.
	 * @param quest
	 * 		Quest máximo para filtrar listagem.
	 */
	private void readValores(String grupo, int quest) {
		
		SysRegistro sysRegistroSelecionado = getSysRegistroSelecionado();
		if(sysRegistroSelecionado == null) {
			return;
		}
		
		SysTabelaFormatada sysTabela = (SysTabelaFormatada)sysRegistroSelecionado.getSysTabela();
		
		String nomeVlr = sysTabela.getNomeVlr();
		// The group, campo id (always null here) and quest go in as bound parameters. The registro
		// parameters are appended as text.
		String query = "EXEC dbo." + nomeVlr + " @XGrupo=?, @XCFOPsCampoID=?, @XDetalhe=?, " + getParametrosVlr(sysRegistroSelecionado);
		
		SysConexao sysConexao = sysTabela.getSysConexao();
		if(sysConexao == null) {
			sysConexao = SysConexao.getSysConexao();
		}
		ArrayList<Map<String, Object>> registros = sysConexao.readRegistrosToArrayListOfMap(query, new Object[] {grupo, null, quest});
		
		if(registros == null) {
			return;
		}
		
		for(Map<String, Object> registro:registros) {
			// A null campo id becomes 0. A row whose id matches no campo gets a null campo, no
			// value, and is skipped.
			int sysCampoId = Nulls.isNull((Integer)registro.get("CFOPsCampo_ID"),0);
			SysCampoFormatado sysCampo = sysTabela.getSysCampo(sysCampoId);
			
			SysValor sysValor = getSysValor(sysCampo, true);
			if(sysValor == null) {
				continue;
			}
			sysValor.setValorVlr(registro, sysRegistroSelecionado);
			
		}
		
		// Set only after every row is applied, and never when the query returns null; then
		// getDomValues finds nothing loaded and returns null.
		sysRegistroCarregado = sysRegistroSelecionado;
		
		// Fired before regeneraSysCampos runs, so at this event the visible campo list is still
		// empty.
		SysDetalheEvent sysDetalheEvent = new SysDetalheEvent(this, SysDetalheEventType.SYSREGISTRO_LOADED, sysRegistroCarregado);
		fireSysDetalheChanged(sysDetalheEvent);
	}
	
	/**
	 * Obtém o SysValor relativo ao row solicitado.
	 * Se o SysValor ainda não é conhecido, este pode ser criado se necessário de acordo com o parâmetro cria.
	 * @param row
	 * 		Linha da listagem.
	 * @param cria
	 * 		Se SysValor ainda não é conhecido e cria=true, o SysValor deve ser criado e retornado.
	 * @return
	 * 		SysValor da linha solicitada.
	 */
	@SuppressWarnings("unchecked")
	public SysValor getSysValorAtRow(int row, boolean cria) {
		SysCampoFormatado sysCampo = (SysCampoFormatado)getSysCampoAtRow(row);
		return getSysValor(sysCampo, cria);
	}
	
	/**
	 * Obtém o SysValor relativo ao sysCampoNome solicitado.
	 * @param nomeSysCampo
	 * 		Nome do SysCampoFormatado deste SysDetalhe
	 * @param cria
	 * 		Se SysValor ainda não é conhecido e cria=true, o SysValor deve ser criado e retornado.
	 * @return
	 * 		SysValor do sysCampoNome de SysCampoFormatado solicitado.
	 */
	public SysValor getSysValor(String nomeSysCampo, boolean cria) {
		SysTabelaFormatada sysTabelaCarregada = getSysTabelaCarregada();
		if(sysTabelaCarregada == null) {
			return null;
		}
		SysCampoFormatado sysCampo = sysTabelaCarregada.getSysCampo(nomeSysCampo);
		return getSysValor(sysCampo, cria);
	}
	
	
	/**
	 * Obtém o SysValor relativo a determinado SysCampoFormatado deste SysDetalhe.
	 * @param sysCampo
	 * 		SysCampoFormatado deste SysDetalhe
	 * @param cria
	 * 		Se SysValor ainda não é conhecido e cria=true, o SysValor deve ser criado e retornado.
	 * @return
	 * 		SysValor do SysCampoFormatado solicitado.
	 */
	public SysValor getSysValor(SysCampoFormatado sysCampo, boolean cria) {
		if(sysCampo == null) {
			return null;
		}
		SysValor sysValor = getSysValorFromSysDetalhe(sysCampo);
		SysRegistro sysRegistroSelecionado = getSysRegistroSelecionado();
		
		// A cached value is returned as is when bound to the selected registro. Otherwise, a new
		// one is created only when nothing is cached and cria is true.
		if(sysValor != null && sysValor.getSysRegistro() == sysRegistroSelecionado) {
			return sysValor;
		}
		
		if(cria && sysValor == null) {
			sysValor = criaSysValor(sysCampo);
		}
		return sysValor;
	}

	public String getXmlValues() {
		Document document = getDomValues();
		return getXmlValues(document);
	}
	
	public String getXmlValues(Document document) {
		String xml = null;
		try {
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            // Output has no XML declaration and is indented by two spaces. Any transformer error
            // returns null.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");

            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(document);
            transformer.transform(source, result);

			xml = sw.toString();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}
		return xml;
	}
	
    public Document getDomValues() {
    	// Triggers a load when nothing is loaded. A null result means no registro is selected, the
    	// read failed or no parser is available.
    	if(getSysRegistroCarregado() == null) {
    		revalidaSysDetalhe();
    	}
    	SysRegistro sysRegistro = getSysRegistroCarregado();
    	if(sysRegistro == null) {
    		return null;
    	}
    	
		DocumentBuilderFactory documentBuilderFactory  = DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder = null;
        try {
            documentBuilder = documentBuilderFactory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
        	return null;
        }

        // define os documentos utilizados
        Document document = documentBuilder.newDocument();

        Element elementoSysRegistro = document.createElement("SysRegistro");
        elementoSysRegistro.setAttribute("id", sysRegistro.getId().toString());
        document.appendChild(elementoSysRegistro);
        
        
        // Elements follow the map's key order, which is not the listing's row order. Each element
        // is named after its campo, so the name has to be a valid XML name.
        for(SysCampoFormatado sysCampo:getSysValorBySysCampo().keySet()) {
        	SysValor sysValor = getSysValor(sysCampo, false);
        	if(!sysValor.isComplete()) {
        		sysValor.loadValor();
        	}
        	
        	Element elementoSysValor = document.createElement(sysCampo.getNome());
        	elementoSysRegistro.appendChild(elementoSysValor);
        	elementoSysValor.setAttribute("id", sysCampo.getCampoId() + "");
        	elementoSysValor.setAttribute("alias", sysCampo.getAlias());
        	elementoSysValor.setAttribute("resultado", sysValor.getResultado());
        	
        	// A null value leaves the element without CDATA; setDomValues skips such elements.
        	if(sysValor.getValor() == null) {
        		continue;
        	}
        	
            CDATASection cdataSection = document.createCDATASection(sysValor.getValorString());
            elementoSysValor.appendChild(cdataSection);

        }
        
        return document;
    }
    
    
    public void setXmlValues(String xmlValues){
    	ByteArrayInputStream stream = null;
		try {
			stream = new ByteArrayInputStream(xmlValues.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return;
		}
    	
		DocumentBuilderFactory documentBuilderFactory  = DocumentBuilderFactory.newInstance();
		try {
			// Bloqueia DOCTYPE para evitar entidades externas
			documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document document = documentBuilder.parse(stream);

			boolean updated = true;
			// Repeats while a pass saves something, at most five passes, so the loop always ends.
			for(int i=0; i < 5; i++) {
				updated = setDomValues(document);
				if(!updated) {
					break;
				}
			}
		} catch (ParserConfigurationException e) {
			return;
		} catch (IOException e) {
			return;
		} catch (SAXException e) {
			return;
		}
    }
    
    public boolean setDomValues(Document document) {
    	System.out.println(getXmlValues(document));
    	
    	boolean updated = false;
    	
    	if(getSysRegistroCarregado() == null) {
    		revalidaSysDetalhe();
    	}
    	SysTabelaFormatada sysTabelaCarregada = getSysTabelaCarregada();
    	if(sysTabelaCarregada == null) {
    		return false;
    	}
    	
        NodeList documentNodeList = document.getChildNodes();
        // The first child of the document must be the root element that holds one element per
        // campo.
        Element rootElement = (Element) documentNodeList.item(0);
        NodeList nodeList = rootElement.getChildNodes();
        
        for(int i = 0; i < nodeList.getLength(); i++){
            Node node = nodeList.item(i);
            if(!(node instanceof Element)) {
            	continue;
            }
            
            Element elementoSysValor = (Element) node;
            String nome = elementoSysValor.getNodeName();
            // id deve ser numérico; caso contrário lança NumberFormatException
            Integer.parseInt(elementoSysValor.getAttribute("id"));
            node = elementoSysValor.getChildNodes().item(0);
            
            if(node == null || !(node instanceof CDATASection)){
                continue;
            }
            CDATASection cdataSection = (CDATASection)node;
            String valor = cdataSection.getData();
            
        	// Names that are not campos of the loaded table are ignored.
        	SysCampoFormatado sysCampo = sysTabelaCarregada.getSysCampo(nome);
        	if(sysCampo == null) {
        		continue;
        	}
        	
        	SysValor sysValor = getSysValor(sysCampo, true);
        	if(!sysValor.isEditavel()) {
        		continue;
        	}
        	
        	sysValor.loadValor();
        	// Only empty editable values are filled; a value that already exists is never
        	// overwritten by the XML.
        	if(sysValor.getValor() != null) {
        		continue;
        	}
        	
        	// Saved only when updateValor accepts the text. The result reports whether anything
        	// was saved in this pass.
        	if(sysValor.updateValor(valor)) {
        		updated = true;
        		sysValor.saveValor();
        	}
            
        }
        
        return updated;
    }
	
    
	@Override
	public String toString() {
		return "SysDetalheFormatado[" + sysEscopo + "]";
	}

	/**
	 * Disparador de evento modificação ao seu SysDetalhe e a todos os SysDetalhes do mesmo processo.
	 * Este método chama fireSysDetalheChanged de si mesmo e dos demais SysDetalhes do processo.
	 */
	public void fireSysDetalheChangedAll(SysDetalheEvent sysDetalheEvent) {
		SysDetalheFormatado sysDetalheEvento = null;
		// The owning detalhe comes from the event source, directly or through the SysValor's
		// registro. Any other source is fired only locally.
		if(sysDetalheEvent.getSource() instanceof SysDetalheFormatado) {
			sysDetalheEvento = (SysDetalheFormatado)sysDetalheEvent.getSource();
		}
		else if(sysDetalheEvent.getSource() instanceof SysValor) {
			SysValor sysValor = (SysValor)sysDetalheEvent.getSource();
			sysDetalheEvento = sysValor.getSysRegistro().getSysDetalhe();
		}
		else {
			fireSysDetalheChanged(sysDetalheEvent);
			return;
		}

		// Broadcasts from the root down, so each detalhe of the process gets the event. Without a
		// root nothing is fired, not even locally.
		SysDetalheFormatado sysDetalheRaiz = sysDetalheEvento.getSysDetalheRaiz();
		if(sysDetalheRaiz == null) {
			return;
		}
		sysDetalheRaiz.fireSysDetalheChanged(sysDetalheEvent);
		sysDetalheRaiz.fireSysDetalheChangedFilhos(sysDetalheEvent);
	}
	
		
	/**
	 * Disparador de evento modificação aos SysDetalhes filhos, recursivamente.
	 */
	public void fireSysDetalheChangedFilhos(SysDetalheEvent sysDetalheEvent) {
		for(SysDetalheFormatado sysDetalhe:getSysDetalheFilhos()) {
			sysDetalhe.fireSysDetalheChanged(sysDetalheEvent);
			sysDetalhe.fireSysDetalheChangedFilhos(sysDetalheEvent);
		}
	}

	@Override
	public void wasRequestClose(ISelectable iSelectable) {
		// References are cleared after the base class handles the close. Later getters then see an
		// invalidated, scope-less detalhe.
		super.wasRequestClose(iSelectable);
		
		sysEscopo = null;
		sysCampos = null;
		sysValorBySysCampo = null;
		sysRegistroCarregado = null;
	}
}
