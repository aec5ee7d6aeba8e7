package com.quadelor.sys.filtro;

import com.quadelor.sys.SysConexao;
import com.quadelor.sys.SysDicionario;
import com.quadelor.sys.campo.IfDataType;
import com.quadelor.sys.campo.SysCampo;
import com.quadelor.sys.campo.SysCampoFormatado;
import com.quadelor.sys.tabela.SysTabelaFormatada;
import com.quadelor.sys.valor.SysValor;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Filtro de tabela, contendo um sub-filtro por campo (SysFiltroCampo).
 */
public class SysFiltroTabela extends SysFiltro {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Alternativa ao método construtor. Pode ser útil para evitar demasiadas exceções
	 * nulo em casos que o parâmetro de entrada pode ser nulo.
	 */
	public static SysFiltroTabela create(SysTabelaFormatada sysTabela) {
		// A null table gives null instead of an empty filter.
		if (sysTabela==null) {
			return null;
		}
		return new SysFiltroTabela(sysTabela);
	}

	/**
	 * Abas com infos de conexão
	 */
	private int selectedAbaId = 0;
	
	/**
	 * Grupo selecionado para exibição
	 * @deprecated substituido por selectedAbaId
	 */
	private String selectedGrupo;
	
	/**
	 * Quest a ser exibido
	 */
	private int selectedQuest;

	/**
	 * Campos amigáveis especificados para o sistema
	 */
	protected transient ArrayList<SysCampoFormatado> sysCampos;
	
	/**
	 * Indica se está no processamento da função revalida
	 */
	protected transient boolean isRevalidating;
	
	/**
	 * Filtros atualmente aplicados à cada um dos campos
	 */
	protected transient HashMap<SysCampoFormatado, SysFiltroCampo> sysFiltroCampoBySysCampoFormatado;

	
	public SysFiltroTabela() {
		super();
		// The changed event is fired on the root even for a filter that has no table yet.
		SysFiltroEvent sysFiltroEvent = SysFiltroEvent.createEventSysFiltroChanged(this);
		fireSysFiltroChanged(getSysFiltroRaiz(), sysFiltroEvent);
	}


	public SysFiltroTabela(SysTabelaFormatada sysTabela) {
		this();
		setSysTabela(sysTabela);
	}

	public SysTabelaFormatada getSysTabela() {
		return getSysTabelaBase();
	}
	
	public void setSysTabela(SysTabelaFormatada sysTabela) {
		// Seleciona todos os grupos (para incluir campos sem grupo) e todos os quests
		setSelectedGrupo(null);
		setSelectedQuest(100);
		
		setSysTabelaBase(sysTabela);
	}
	
	/**
	 * Adiciona um filtro de campo; filtros nil apenas recebem este filtro como pai
	 */
	public void addSysFiltro(SysFiltroCampo sysFiltroCampo) {
		// Nil filters are not added as children; they only get this filter as parent.
		if (sysFiltroCampo instanceof SysFiltroCampoNil) {
			sysFiltroCampo.setSysFiltroPai(this);
		} else {
			super.addSysFiltro(sysFiltroCampo);
		}
	}
	
	/**
	 * Cria uma cópia do próprio SysFiltroTabela
	 */
	@Override
	public SysFiltroTabela clone() {
		// Filters are copied through putSysFiltro so that the copy has its own map entries and
		// parent links. The grupo and quest are set afterwards, overriding the defaults from the
		// constructor.
		SysFiltroTabela sysFiltroTabelaClone = new SysFiltroTabela(getSysTabela());
		for (SysFiltro sysFiltroX : sysFiltros) {
			SysFiltroCampo sysFiltroXClone = (SysFiltroCampo) sysFiltroX.clone();
			SysCampoFormatado sysCampo = sysFiltroXClone.getSysCampo();
			sysFiltroTabelaClone.putSysFiltro(sysCampo,sysFiltroXClone);
		}
		// Seta o grupo e o quest
		sysFiltroTabelaClone.setSelectedGrupo(selectedGrupo);
		sysFiltroTabelaClone.setSelectedQuest(selectedQuest);
		sysFiltroTabelaClone.setSelectedAbaId(selectedAbaId);
		
		return sysFiltroTabelaClone;
	}
	
	public ArrayList<SysCampoFormatado> getSysCampos() {
		// The list is rebuilt on demand after invalidaSysFiltro clears it. With no table it comes
		// back empty.
		if (sysCampos==null) {
			revalidaSysFiltroTabela();
		} 
		return sysCampos;
	}
	
	public HashMap<SysCampoFormatado, SysFiltroCampo> getSysFiltroCampoBySysCampoFormatado() {
		if (sysFiltroCampoBySysCampoFormatado==null) {
			sysFiltroCampoBySysCampoFormatado = new HashMap<SysCampoFormatado, SysFiltroCampo>();
		}
		return sysFiltroCampoBySysCampoFormatado;
	}
	
	/**
	 * Revalida o filtro aplicado à tabela.
	 * Precisa ser chamado toda vez que a tabela do filtro muda, ou o grupo selecionado
	 */
	public void revalidaSysFiltroTabela() {
		// The flag blocks re-entry while the revalidated event is being handled, and it also makes
		// invalidaSysFiltro ignore setter calls made during that time, so the list built here is
		// not cleared before it is returned.
		if (isRevalidating) {
			return;
		}
		isRevalidating = true;

		sysCampos = new ArrayList<SysCampoFormatado>();
		regeneraSysCampos();
		
		// ### EVENT: SYSFILTROTABELA_REVALIDATED ### 
		SysFiltroEvent sysFiltroEvent = new SysFiltroEvent(this,SysFiltroEventType.SYSFILTROTABELA_REVALIDATED);
		fireSysFiltroChanged(this, sysFiltroEvent);
		
		isRevalidating = false;
	}
	
	private void regeneraSysCampos() {

		SysTabelaFormatada sysTabela = getSysTabela();
		if (sysTabela==null) {
			return;
		}
		
		// Descobre se a conexão possui campos com aba
		boolean existeCfopsCamposAbas = getSysConexao().existeCfopsCamposAbas();
		
		// Verifica todos os campos visíveis
		for (SysCampoFormatado sysCampo : sysTabela.getSysCampoFormatados()) {
			if (!sysCampo.isVisivel()) {
				continue;
			}
			
			// Precedence: the aba filter applies only when the connection has abas and an aba
			// above 0 is selected. The grupo filter applies only when the connection has no abas
			// and a grupo is set. Every other case, including aba 0, falls to the quest filter.
			if ((existeCfopsCamposAbas) && (selectedAbaId > 0)) {
				// Exibe apenas os campos na aba correspondente
				HashSet<Integer> abaIds = sysCampo.getAbaIds();
				if (abaIds==null || abaIds.isEmpty() || !abaIds.contains(selectedAbaId)) {
					continue;
				}
			} else {
				if ((!existeCfopsCamposAbas) && (selectedGrupo!=null)) {
					// Exibe apenas os campos no grupo selecionado
					String grupo = sysCampo.getGrupo();
					if (grupo==null || !grupo.equals(selectedGrupo)) {
						continue;
					}
				} else {
					// Exibe apenas os campos com quest menor
					if (sysCampo.getDetalhe() > selectedQuest) {
						continue;
					}
				}
			}
			
			sysCampos.add(sysCampo);
		}
	}
	
	public void invalidaSysFiltro() {
		// Cancela invalida se estiver no processo de revalida
		if (isRevalidating) {
			return;
		}

		// Limpa a lista de campos - ela é recriada na próxima chamada de get
		sysCampos = null;
		
		// ### EVENT: SYSFILTROTABELA_INVALIDATED ### 
		SysFiltroEvent sysFiltroEvent = new SysFiltroEvent(this,SysFiltroEventType.SYSFILTROTABELA_INVALIDATED);
		fireSysFiltroChanged(this, sysFiltroEvent);
	}

	public SysFiltroCampo getSysFiltroAtRow(int row){
		SysCampoFormatado sysCampo = (SysCampoFormatado) getSysCampoAtRow(row);
		return getSysFiltro(sysCampo);
	}

	/**
	 * Pega (ou cria) o SysFiltro do campo em questão
	 */
	public SysFiltroCampo getSysFiltro(SysCampoFormatado sysCampo) {
		SysFiltroCampo sysFiltroCampo = getSysFiltroCampoBySysCampoFormatado().get(sysCampo);
		if (sysFiltroCampo==null) {
			// Se o filtro é nulo, cria um nil (sem valor de filtro)
			sysFiltroCampo = new SysFiltroCampoNil(sysCampo); 
			sysFiltroCampo.setSysFiltroPai(this);
		}
		return sysFiltroCampo;
	}	

	/**
	 * Coloca o SysFiltro do campo em questão
	 */
	public void putSysFiltroAtRow(int row, SysFiltroCampo sysFiltro) {
		putSysFiltro((SysCampoFormatado) getSysCampoAtRow(row), sysFiltro);
	}	

	/**
	 * Coloca o SysFiltro do campo em questão
	 */
	public void putSysFiltro(SysCampoFormatado sysCampo, SysFiltroCampo sysFiltro) {
		// getSysFiltro never returns null; when no filter is stored it makes a fresh nil.
		SysFiltro sysFiltroOld = getSysFiltro(sysCampo);
		
		// Handing back the same non-nil instance only announces an update. A nil, or a different
		// instance, goes the replace route below.
		if ((sysFiltro==sysFiltroOld) && !(sysFiltro instanceof SysFiltroCampoNil)) {

			// Notifica que o filtro foi atualizado
			SysFiltroEvent sysFiltroEvent = SysFiltroEvent.createEventSysFiltroUpdated(sysFiltro);
			fireSysFiltroChanged(getSysFiltroRaiz(), sysFiltroEvent);

		} else {
			if (sysFiltroOld!=null) {
				getSysFiltroCampoBySysCampoFormatado().remove(sysCampo);
				removeSysFiltro(sysFiltroOld);
			}
			if (sysFiltro!=null) {
				addSysFiltro(sysFiltro);		
				getSysFiltroCampoBySysCampoFormatado().put(sysCampo, sysFiltro);
			}
		}
	}	
	@Override
	public SysFiltro getSysFiltroItem(int i) {
		return sysFiltros.get(i);
	}

	@Override
	public int getSysFiltroCount() {
		return sysFiltros.size();
	}
	
	@Override
	public boolean isLeaf() {
		return false;
	}

	@Override
	public int getIndexOfChild(SysFiltro sysFiltroChild) {
		return sysFiltros.indexOf(sysFiltroChild);
	}

	public SysCampo getSysCampoAtRow(int row) {
		// Rows outside the current visible list return null. Calling getSysCampos rebuilds the
		// list first if it was invalidated.
		if ((row<0) || (row>getSysCampos().size()-1)) {
			return null;
		} else {
			return getSysCampos().get(row);
		}
	}
	
	public int getCountSysCampos() {
		if (getSysCampos()==null) {
			return 0;
		} else {
			return getSysCampos().size();
		}
	}
	
	public int getRowOfSysCampo(SysCampo sysCampo) {
		if (getSysCampos()==null) {
			return -1;
		} else {
			return getSysCampos().indexOf(sysCampo);
		}
	}

	/**
	 * Localiza "GetValProc('campo')" na consulta e substitui pelo valor correspondente
	 * existente no filtro do campo, percorrendo também as tabelas pai
	 */
	public String processaFuncaoGetValProcFiltro(String consulta) {		
		
		return processaFuncaoGetValProcFiltro(getSysTabela(),consulta);

	}
	
	String processaFuncaoGetValProcFiltro(SysTabelaFormatada sysTabela, String consulta) {		
		
		if (sysTabela==null) {
			return consulta;
		}
		
		for (SysCampo sysCampo : sysTabela.getSysCampoFormatados()) {

			// Each field name becomes a literal, case-insensitive pattern, so regex characters in
			// the name are matched as plain text. For a field COD, every GetValProc('COD') is
			// replaced.
			String strGetValProc = "GetValProc('"+sysCampo.getNome()+"')";
			Pattern pattern = Pattern.compile(strGetValProc,Pattern.LITERAL | Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(consulta);
			
			String replacement = null;

			// Ocorre deste campo estar na função na expressão da condição
			if (matcher.find()) {
				SysFiltroCampo sysFiltroCampo = getSysFiltro((SysCampoFormatado) sysCampo);
				if (sysFiltroCampo==null) {
					// Sem filtro - tudo que não está presente não vale
					replacement = "NULL"; 
				} else if (sysFiltroCampo instanceof SysFiltroCampoEscalarOperador) {
					SysFiltroCampoEscalarOperador sysFiltroCampoEscalarOperador = (SysFiltroCampoEscalarOperador) sysFiltroCampo;
					SysFiltroCampoEscalarOperador.Operacao operacao = sysFiltroCampoEscalarOperador.getOperacao();
					// Only an equality filter gives a single value that can stand in for the call.
					// Every other operator yields NULL.
					if (operacao == SysFiltroCampoEscalarOperador.Operacao.CMP_EQUAL) {
						// Filtro por "igual a" - Podemos usar na expressão
						SysValor sysValor = sysFiltroCampoEscalarOperador.getSysValor();
						replacement = sysValor.getValorStringSql();
					} else {
						// Filtro por "diferente de" ou outro qualquer - tudo que não está presente não vale
						replacement = "NULL";
					}
				} else if (sysFiltroCampo instanceof SysFiltroCampoExato) {
					SysFiltroCampoExato sysFiltroCampoExato = (SysFiltroCampoExato) sysFiltroCampo;
					SysValor sysValor = sysFiltroCampoExato.getSysValor();
					replacement = sysValor.getValorStringSql();
				} else if (sysFiltroCampo instanceof SysFiltroCampoLike) {
					SysFiltroCampoLike sysFiltroCampoLike = (SysFiltroCampoLike) sysFiltroCampo;
					SysValor sysValor = sysFiltroCampoLike.getSysValor();
					replacement = sysValor.getValorStringSql();
				} else {
					// Não esperado, gera nulo para não afetar o resultado
					replacement = "NULL";
				}
				
				// quoteReplacement keeps any $ or \ in the SQL value from being read as group
				// references.
				consulta = matcher.replaceAll(Matcher.quoteReplacement(replacement));

			}
		}
		
		// Recurses into the parent tables until a table is null, so names from the whole chain are
		// replaced in the same text.
		consulta = processaFuncaoGetValProcFiltro(sysTabela.getSysTabelaPai(), consulta);
		return consulta;

	}
	
	/**
	 * Retorna lista de abas possíveis de filtro para a tabela
	 */
	public Integer[] getAbas() {
		SysTabelaFormatada sysTabela = getSysTabela();
		if (sysTabela==null) {
			return null;
		}
		ArrayList<Integer> abaIds = new ArrayList<Integer>();
		// Aba 0 is always first and stands for all fields, as getSelectedAbaNome shows. The
		// selected aba is left out, so abas {3, 5} with 3 selected give [0, 5].
		abaIds.add(0);
		for (int abaId : sysTabela.getAbaIds()) {
			if (abaId==getSelectedAbaId()) {
				continue;
			}
			abaIds.add(abaId);
		}
		return abaIds.toArray(new Integer[0]);
	}	
	
	/**
	 * Retorna lista de grupos possíveis de filtro para a tabela
	 * @deprecated Grupos de campos substutidos por abas de conexão
	 */
	@Deprecated
	public String[] getGrupos() {
		ArrayList<String> grupos = new ArrayList<String>();
		
		// Coloca o grupo vazio para gerenciar outros campos sem grupos definidos (diferente de grupo "vazio")
        grupos.add(null);
		for (SysCampoFormatado sysCampo : getSysTabela().getSysCampoFormatados()) {
			String grupo = sysCampo.getGrupo();
			if (grupo!=null && grupo.equalsIgnoreCase(getSelectedGrupo())) {
				continue;
			}
			if (!grupos.contains(grupo)) {
				grupos.add(grupo);
			}
		}
		return grupos.toArray(new String[0]);
	}

	public int getSelectedAbaId() {
		return selectedAbaId;
	}
	
	public String getSelectedAbaNome() {
		int selectedAbaId = getSelectedAbaId();
		if (selectedAbaId<=0) {
			return SysDicionario.getDicionarioTermo("colunaCamposTodos");
		}
		SysConexao sysConexao = getSysConexao();
		return sysConexao.getAbaNome(selectedAbaId);
	}

	public void setSelectedAbaId(int selectedAbaId) {
		// Verifica se foi alterado
		if (this.selectedAbaId == selectedAbaId) {
			return;
		}
		
		this.selectedAbaId = selectedAbaId;
		
		invalidaSysFiltro();
	}	
	
	/**
	 * Retorna o grupo selecionado para exibição
	 * @deprecated Grupos de campos substutidos por abas de conexão
	 */
	@Deprecated
	public String getSelectedGrupo() {
		return selectedGrupo;
	}

	/**
	 * Define o grupo selecionado para exibição
	 * @deprecated Grupos de campos substutidos por abas de conexão
	 */
	@Deprecated
	public void setSelectedGrupo(String selectedGrupo) {
		// Verifica se foi alterado
		if (this.selectedGrupo == selectedGrupo) {
			return;
		}
		
		this.selectedGrupo = selectedGrupo;
		
		invalidaSysFiltro();
	}
	
	/**
	 * Troca para o menor quest dos campos acima do quest selecionado (ou 255)
	 */
	public void setQuestMaior() {
		// Picks the nearest detalhe above the current quest. Selected 100 with detalhes 50, 120
		// and 200 gives 120. With nothing above, it gives 255.
		int newQuest = 255;
		for (SysCampoFormatado sysCampo : getSysTabela().getSysCampoFormatados()) {
			int quest = sysCampo.getDetalhe();
			if (quest > getSelectedQuest() && quest < newQuest) {
				newQuest = quest;
			}
		}
		setSelectedQuest(newQuest);
	}

	/**
	 * Troca para o maior quest dos campos abaixo do quest selecionado (ou 0)
	 */
	public void setQuestMenor() {
		// Picks the nearest detalhe below the current quest. In the same example it gives 50. With
		// nothing below, it gives 0.
		int newQuest = 0;
		for (SysCampoFormatado sysCampo : getSysTabela().getSysCampoFormatados()) {
			int quest = sysCampo.getDetalhe();
			if (quest < selectedQuest && quest > newQuest) {
				newQuest = quest;
			}
		}
		setSelectedQuest(newQuest);
	}

	/**
	 * Retorna o quest selecionado para exibição
	 */
	public int getSelectedQuest() {
		return selectedQuest;
	}

	/**
	 * Define o quest selecionado para exibição
	 */
	public void setSelectedQuest(int selectedQuest) {
		// Verifica se foi alterado
		if (this.selectedQuest == selectedQuest) {
			return;
		}

		this.selectedQuest = selectedQuest;
		
		invalidaSysFiltro();
	}

	public SysConexao getSysConexao() {
		SysTabelaFormatada sysTabela = getSysTabela();
		if (sysTabela==null) {
			return null;
		}
		return sysTabela.getSysConexao();
	}
	
	/**
	 * Retorna o trecho de código SQL equivalente (sem o WHERE)
	 * @return null, caso não haja trecho equivalente
	 */
	@Override
	public String getCondicao() {
		String condicoes = "";
		int cnt = 0;
		for (SysFiltro sysFiltro : sysFiltros) {
			String condicao = sysFiltro.getCondicao();
			if (condicao==null || condicao.isEmpty()) {
				continue;
			}
			// Joins the non-empty conditions, bracketing the first one only once a second arrives.
			// For A, B and C the result is "(A) AND (B) AND (C)". A single A comes back without
			// brackets.
			if (cnt==1) {
				condicoes = "(" + condicoes + ") AND (" + condicao + ")";
			} else if (cnt>1) {
				condicoes += " AND ("  + condicao + ")";
			} else {
				condicoes += condicao;
			}
			cnt++;
		}
		// No non-empty condition gives null rather than an empty string.
		if (cnt==0) {
			return null;
		} else {
			return condicoes;
		}
	}

	/**
	 * Retorna o alias para expor externamente
	 */
	@Override
	public String getAlias() {
		String alias="<TABELA INDEFINIDA>";
		if (getSysTabela()!=null) {
			alias = getSysTabela().getAlias();
		} 
		return alias;
	}

	/**
	 * Retorna o caminho completo do filtro, incluindo ele mesmo
	 */
	@Override
	public SysFiltro[] getPath() {
		ArrayList<SysFiltro> sysFiltros = new ArrayList<SysFiltro>();
		SysFiltro sysFiltro = this;
		do {
			// Inserting at the front yields the root first and this filter last.
			sysFiltros.add(0,sysFiltro);
			sysFiltro = sysFiltro.getSysFiltroPai();
		} while (sysFiltro!=null);
		
		return sysFiltros.toArray(new SysFiltro[0]);
	}
	
	@Override
	public String toString() {
		String parametros = "";
		for (SysFiltro sysFiltro : sysFiltros) {
			String parametro = "";
			parametro = sysFiltro.toString();
			if (parametro.isEmpty()) {
				continue;
			} else if (!parametros.isEmpty()) {
				parametros += ", ";
			}
			parametros += parametro;
		}

		return "SysFiltroTabela:[" +getSysTabela()+ ", SysFiltros["+parametros +"]]";
	}
	
	public ArrayList<Class<? extends SysFiltroCampo>> getSysFiltroCampoOptions(SysCampoFormatado sysCampo) {
		ArrayList<Class<? extends SysFiltroCampo>> sysFiltroClasses = new ArrayList<Class<? extends SysFiltroCampo>>();
		// These four options are always offered. Subquery filters are added only for combo-box and
		// user or group types, and period filters only for date and time types.
		sysFiltroClasses.add(SysFiltroCampoNil.class);
		sysFiltroClasses.add(SysFiltroCampoNot.class);
		sysFiltroClasses.add(SysFiltroCampoIsNull.class);
		sysFiltroClasses.add(SysFiltroCampoIsNotNull.class);
		IfDataType tipoI = sysCampo.getIfDataType();
		if (tipoI==IfDataType.Caixa_de_combinação_padrão
			|| tipoI==IfDataType.Dados_Tipos_Cadastrados
			|| tipoI==IfDataType.Usuario_Alterador
			|| tipoI==IfDataType.Usuario_Criador
			|| tipoI==IfDataType.Grupo_de_usuários) {
			sysFiltroClasses.add(SysFiltroCampoSubconsulta.class);
		}
		if (sysCampo.getIfDataType() == IfDataType.Data_Hora_Alteração 
			|| sysCampo.getIfDataType() == IfDataType.Data_Inicial 
			|| sysCampo.getIfDataType() == IfDataType.Data_Final 
			|| sysCampo.getIfDataType() == IfDataType.Data_Hora_Criação 
			|| sysCampo.getIfDataType() == IfDataType.Data_Hora_Genérica 			
			) {
			sysFiltroClasses.add(SysFiltroCampoPeriodo.class);
		}
		return sysFiltroClasses;
	}

	public SysFiltroCampo convertTo(SysCampoFormatado sysCampo, Class<? extends SysFiltro> sysFiltroClasse) {
		if (sysFiltroClasse==SysFiltroCampoNil.class) {
			return new SysFiltroCampoNil(sysCampo);
		} else if (sysFiltroClasse==SysFiltroCampoIsNull.class) {
			return new SysFiltroCampoIsNull(sysCampo);
		} else if (sysFiltroClasse==SysFiltroCampoIsNotNull.class) {
			return new SysFiltroCampoIsNotNull(sysCampo);
		} else if (sysFiltroClasse==SysFiltroCampoNot.class) {
			return convertToSysFiltroCampoNot(sysCampo);
		} else if (sysFiltroClasse==SysFiltroCampoSubconsulta.class) {
			return convertToSysFiltroCampoSubconsulta(sysCampo);
		} else if (sysFiltroClasse==SysFiltroCampoPeriodo.class) {
			return convertToSysFiltroCampoPeriodo(sysCampo);
		} else {
			// A class not listed here gives null.
			return null;
		}
	}

	public SysFiltroCampoNot convertToSysFiltroCampoNot(SysCampoFormatado sysCampo) {
		SysFiltroCampo sysFiltroCampo = getSysFiltro(sysCampo);
		// Negation wraps the current filter, so a field without a filter has nothing to negate and
		// gives null.
		if (sysFiltroCampo instanceof SysFiltroCampoNil) {
			return null;
		}
		return new SysFiltroCampoNot(sysFiltroCampo);
	}
	
	public SysFiltroCampoSubconsulta convertToSysFiltroCampoSubconsulta(SysCampoFormatado sysCampo) {
		return new SysFiltroCampoSubconsulta(sysCampo);
	}
	
	public SysFiltroCampoPeriodo convertToSysFiltroCampoPeriodo(SysCampoFormatado sysCampo) {
		SysFiltroCampo sysFiltroCampo = getSysFiltro(sysCampo);
		// An existing period filter is returned as is, so its values are kept.
		if (sysFiltroCampo!=null && (sysFiltroCampo instanceof SysFiltroCampoPeriodo)) {
			return (SysFiltroCampoPeriodo)sysFiltroCampo;
		}
		return new SysFiltroCampoPeriodo(sysCampo);
	}
		
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(getSysTabela().getSysTabelaId());

		out.writeInt(sysFiltros.size());

		for (SysFiltro sysFiltro : sysFiltros) {
			if (sysFiltro instanceof SysFiltroCampoNil) {
				continue;
			}
			out.writeObject(sysFiltro);
		}
		
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// Tabela

		int sysTabelaId = in.readInt();
		// A table id of 0 leaves the table unset.
		if (sysTabelaId!=0) {
			setSysTabela(SysTabelaFormatada.getSysTabelaFormatada(sysTabelaId));
		}

		// Filtros por campo
		int nFiltros = in.readInt();
		for (int nFiltro=0; nFiltro < nFiltros; nFiltro++) {
			SysFiltroCampo sysFiltro = (SysFiltroCampo) in.readObject();
			SysCampoFormatado sysCampo = sysFiltro.getSysCampo();
			// putSysFiltro wires each filter's parent and map entry as it is read.
			putSysFiltro(sysCampo,sysFiltro);
		}
	}


}
