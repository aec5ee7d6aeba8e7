package com.quadelor.sys;

import com.quadelor.sys.campo.SysCampoFormatado;
import com.quadelor.sys.detalhe.SysDetalhe;
import com.quadelor.sys.detalhe.SysDetalheFormatado;
import com.quadelor.sys.escopo.SysEscopo;
import com.quadelor.sys.escopo.SysEscopoFormatado;
import com.quadelor.sys.tabela.SysTabelaFormatada;
import com.quadelor.sys.valor.SysRegistro;
import com.quadelor.sys.valor.SysValor;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * Esta classe é uma sugestão de espelhamento de SysEscopoFormatados para serem utilizada da seguinte forma:<br>
 * 1. criar um SysEscopoFormatado com registro que sevirá de espelho: SysEscopoFormatado sysEscopoEspelho <br>
 * 2. criar um SysEspelho para configurar o espelhamento: SysEspelho sysEspelho = new SysEspelho(sysEscopo, sysEscopoEspelho, comparador) <br>
 * 3. informar qual é o sysEscopo onde o espelho será utilizado (normalmente uma janela): sysEspelho.setSysEscopo(sysSomEscopo)
 * 4. configurar como os registros serão encontrados (normalmente com um comparador de getComparador)<br><br>
 *
 *	Quando houver seleção de um regitro em sysEscopo então será feita uma tentativa de seleção equivalente em sysEscopoEspelho.<br>
 *	Para cada novo campo selecionado em sysEscopo será feita seleção do mesmo campo em sysEscopoEspelho.<br>
 *	Ambas seleções serão apenas efetuadas caso seja possível encontrar em sysEscopoEspelho um registro correspondente ao registro selecionado em sysEscopo.
 */
public class SysEspelho implements SysEscopo.SysEscopoListener, SysDetalhe.SysDetalheListener {
	
	/**
	 * Shared across the application; none of the shown code adds to or reads from this set.
	 */
	protected static final Set<SysEspelho> sysEspelhos = new HashSet<SysEspelho>();
	
	/**Comparador utilizado para verificar se 2 registros sao equivalentes*/
	protected Comparator<SysRegistro> comparador;

	/**Campos que serao ignorados na copia e na remocao das indenticos deste sysEspelho*/
	protected final HashSet<String> sysCamposIgnorados = new HashSet<String>();

	/**Escopo primario do espelho.*/
	protected SysEscopoFormatado sysEscopo;
	/**Escopo espelho a ser atualizado.*/
	protected SysEscopoFormatado sysEscopoEspelho;

	/**Flags que desativam o espelhamento de SysEvent de SysEscopo e SysDetalhes.*/
	private boolean disableSyncSysEscopo = false;
	private boolean disableSyncSysDetalhe = false;

	/**Indica se uma copia de registro esta em andamento.*/
	private boolean isCopyingRegistro = false;
	
	/**
	 * Cria um comparador para garantir que os valores das colunas colIdL e colIdR de ambos registros serao identicos.
	 * @param colIdL: o id da coluna do sysEscopo a ser comparada.
	 * @param colIdR: o id da coluna do sysEspelho a ser comparada.
	 * @return Um comparador baseado nas 2 colunas de seus SysEscopos.
	 */
	public static Comparator<SysRegistro> getComparador(final int colIdL, final int colIdR) {
		// A single column pair is the one-element case of the array form.
		return getComparador(new int[] {colIdL}, new int[] {colIdR});
	}
	/**
	 * Cria um comparador para garantir que os valores das colunas de colIdL e colIdR de ambos registros serao identicos.
	 * @param colIdL: array dos ids das colunas do sysEscopo a serem comparadas.
	 * @param colIdR: array dos ids das colunas do sysEscopoEspelho a serem comparadas.
	 * @return Um comparador baseado nas colunas de seus SysEscopos, ou null se os arrays tiverem tamanhos diferentes.
	 */
	public static Comparator<SysRegistro> getComparador(final int[] colIdL, final int[] colIdR) {
		// Both arrays must hold at least one id. The do-while reads index 0 before testing i < l,
		// so empty arrays end in ArrayIndexOutOfBoundsException.
		final int l = colIdL.length;
		// Ids are paired by position, colIdL[i] with colIdR[i]. A length mismatch yields a null
		// comparator instead of a partial one.
		if (colIdR.length != l) {
			return null;
		}
		return new Comparator<SysRegistro>() {
			@Override
			public int compare(SysRegistro sysRegistroL, SysRegistro sysRegistroR) {
				// Two null registros are equivalent. A null on only one side is never equivalent,
				// and the sign tells which side was null.
				if (sysRegistroL == null && sysRegistroR == null) {
					return 0;
				} else if (sysRegistroL != null && sysRegistroR == null) {
					return Integer.MIN_VALUE;
				} else if (sysRegistroL == null && sysRegistroR != null) {
					return Integer.MAX_VALUE;
				}
				int i = 0;
				int res = 0;
				do {
					// Columns are read from each registro's own grade. Left ids index the primary
					// registro and right ids index the espelho registro.
					Object valorL = sysRegistroL.getValoresGrade().get(colIdL[i]);
					Object valorR = sysRegistroR.getValoresGrade().get(colIdR[i]);
					res = compareAux(valorL, valorR);
					// Stops at the first pair that differs. A zero result means every listed pair
					// matched.
					if (res != 0) {
						return res;
					}
					i++;
				} while (i < l);
				return res;
			}
			// Tests equality only. Unequal non-null values always give -1, so callers should rely
			// only on zero versus non-zero, as sysEscopoChanged does.
			public int compareAux(Object valorL, Object valorR) {
				if (valorL == null && valorR == null) {
					return 0;
				} else if (valorL != null && valorR == null) {
					return Integer.MIN_VALUE;
				} else if (valorL == null && valorR != null) {
					return Integer.MAX_VALUE;
				} else if (valorL.equals(valorR)) {
					return 0;
				}
				return -1;
			}
		};
	}

	private SysEspelho() {
		
	}
	/**
	 * Cria um objeto para espelhamento de registros entre 2 SysEscopoFormatados.
	 *
	 *	Quando houver seleção de um regitro em sysEscopo então será feita uma tentativa de seleção equivalente em sysEscopoEspelho.<br>
	 *	Para cada novo campo selecionado em sysEscopo será feita seleção do mesmo campo em sysEscopoEspelho.<br>
	 *	Ambas seleções serão apenas efetuadas caso seja possível encontrar em sysEscopoEspelho um registro correspondente ao registro selecionado em sysEscopo.
	 * @param sysEscopo: escopo primario
	 * @param sysEscopoEspelho: escopo espelho
	 * @param comparador: comparador dos registros de ambos escopos
	 */
	public SysEspelho(SysEscopoFormatado sysEscopo, SysEscopoFormatado sysEscopoEspelho, Comparator<SysRegistro> comparador) {
		// Listeners are registered on sysEscopo before the espelho scope and comparator are
		// assigned.
		setSysEscopo(sysEscopo);
		setSysEscopoEspelho(sysEscopoEspelho);
		setComparador(comparador);
	}

	/**
	 * @return O sysEscopo a que este objeto se refere.
	 */
	public SysEscopoFormatado getSysEscopo() {
		return sysEscopo;
	}
	/**
	 * Seta qual o escopo a que este objeto representará: sysEscopo.
	 */
	public void setSysEscopo(SysEscopoFormatado sysEscopo) {
		if (this.sysEscopo == sysEscopo) {
			return;
		}
		// The detalhe listener is removed while this.sysEscopo still holds the old scope, because
		// getSysDetalhe reads that field.
		if (this.sysEscopo != null) {
			getSysDetalhe().removeSysDetalheListener(this);
			this.sysEscopo.removeSysEscopoListener(this);
		}
		// Assigned before registering so getSysDetalhe returns the new scope's detalhe. A null
		// scope leaves this object unregistered.
		this.sysEscopo = sysEscopo;
		if (sysEscopo != null) {
			sysEscopo.addSysEscopoListener(this);
			getSysDetalhe().addSysDetalheListener(this);
		}
	}

	/**
	 * @return Detalhe do escopo a que este objeto se refere.
	 */
	public SysDetalheFormatado getSysDetalhe() {
		// Requires a non-null sysEscopo.
		return sysEscopo.getSysDetalhe();
	}
	/**
	 * @return O sysEscopoEspelho que deve ter seu registro atualizado.
	 */
	public SysEscopoFormatado getSysEscopoEspelho() {
		return sysEscopoEspelho;
	}
	/**
	 * Seta o sysEscopoEspelho que deve ser atualizado.
	 * @param sysEscopoEspelho a ser atualizado
	 */
	public void setSysEscopoEspelho(SysEscopoFormatado sysEscopoEspelho) {
		this.sysEscopoEspelho = sysEscopoEspelho;
	}
	/**
	 * Detalhe do escopo espelho que deve ser atualizado.
	 */
	public SysDetalheFormatado getSysDetalheEspelho() {
		return sysEscopoEspelho.getSysDetalhe();
	}
	/**
	 * Seta o comparador dos registros deste sysEspelho.
	 * @param comparador que compara sysRegistros de sysEscopo e sysEscopoEspelho.
	 */
	public void setComparador(Comparator<SysRegistro> comparador) {
		this.comparador = comparador;
	}

	/**
	 * Adiciona um campo a lista de campos a serem ignorados.
	 * @param sysCampoNome: o nomeCampo a ser ignorado deste sysEspelho
	 */
	public void addSysCampoIgnorado(String sysCampoNome) {
		sysCamposIgnorados.add(sysCampoNome);
	}
	/**
	 * Remove um campo da lista de campos a serem ignorados.
	 * @param sysCampoNome: o nomeCampo que deixa de ser ignorado deste sysEspelho
	 */
	public void removeSysCampoIgnorado(String sysCampoNome) {
		sysCamposIgnorados.remove(sysCampoNome);
	}

	/**
	 * Seta se deve deixar de selecionar o registro equivalente em sysEscopoEspelho quando houver selecao de registro em sysEscopo.
	 * @param disableSyncSysEscopo: se deve desativar a sincronizacao de sysEscopoEspelho a partir de sysEscopo
	 */
	public void setDisableSyncSysEscopo(boolean disableSyncSysEscopo) {
		this.disableSyncSysEscopo = disableSyncSysEscopo;
	}
	@Override
	public void sysEscopoChanged(SysEscopo.SysEscopoEvent sysEscopoEvent) {
		SysEscopo.SysEscopoEventType sysEscopoEventType = sysEscopoEvent.getSysEscopoEventType();
		// Only registro selection is mirrored. Other scope events are ignored.
		if (sysEscopoEventType != SysEscopo.SysEscopoEventType.SYSREGISTRO_SELECTED) {
			return;
		}
		if(disableSyncSysEscopo) {
			return;
		}
		SysRegistro sysRegistro = sysEscopoEvent.getSysRegistro();
		if (sysRegistro == null) {
			return;
		}
		SysRegistro sysRegistroEspelho = null;
		// Looks for exactly one equivalent registro. With no match, or with two or more matches,
		// null is selected, which clears the espelho selection instead of picking an arbitrary
		// one.
		for (SysRegistro sysRegistroI: sysEscopoEspelho.getSysRegistrosTodos()) {
			if (comparador.compare(sysRegistro, sysRegistroI) != 0) {
				continue;
			}
			if (sysRegistroEspelho != null) {
				sysRegistroEspelho = null;
				break;
			}
			sysRegistroEspelho = sysRegistroI;
		}
		sysEscopoEspelho.selectSysRegistro(sysRegistroEspelho);
		// Runs even when no equivalent registro was found.
		removeSysCamposValoresIguais();
	}

	/**
	 * Seta se deve deixar de selecionar o mesmo campo em sysEscopoEspelho quando houver selecao de campo em sysEscopo.
	 * @param disableSyncSysDetalhe: se deve desativar a sincronizacao de sysEscopoEspelho a partir de sysEscopo
	 */
	public void setDisableSyncSysDetalhe(boolean disableSyncSysDetalhe) {
		this.disableSyncSysDetalhe = disableSyncSysDetalhe;
	}
	@Override
	public void sysDetalheChanged(SysDetalhe.SysDetalheEvent sysDetalheEvent) {
		SysDetalhe.SysDetalheEventType sysDetalheEventType = sysDetalheEvent.getSysDetalheEventType();
		if (sysDetalheEventType != SysDetalhe.SysDetalheEventType.SYSVALOR_SELECTED) {
			return;
		}
		if(disableSyncSysDetalhe) {
			return;
		}
		// Fields are matched across the two detalhes by name, not by instance.
		SysCampoFormatado sysCampo = (SysCampoFormatado) sysDetalheEvent.getSysCampo();
		String sysCampoNome = sysCampo.getNome();
		getSysDetalheEspelho().setSelectedSysCampo(sysCampoNome);
	}

	/**
	 * Remove dos detalhes deste sysEspelho os campos ignorados e os campos com valores identicos.
	 */
	public void removeSysCamposValoresIguais() {
		SysEscopo sysEscopo = getSysEscopo();
		if (sysEscopo == null) {
			return;
		}
		SysTabelaFormatada sysTabela = (SysTabelaFormatada) sysEscopo.getSysTabela();
		if (sysTabela == null) {
			return;
		}
		SysDetalheFormatado sysDetalheEspelho = getSysDetalheEspelho();
		// The espelho detalhe is invalidated before its fields and values are read for comparison.
		sysDetalheEspelho.invalidaSysDetalhe();
		SysDetalheFormatado sysDetalhe = getSysDetalhe();
		for (SysCampoFormatado sysCampo: sysTabela.getSysCampoFormatados()) {
			String sysCampoNome = sysCampo.getNome();
			SysCampoFormatado sysCampoEspelho = sysDetalheEspelho.getSysCampo(sysCampoNome);
			// Ignored fields are dropped from both detalhes, whatever their values.
			if (sysCamposIgnorados.contains(sysCampoNome)) {
				sysDetalhe.getSysCampos().remove(sysCampo);
				sysDetalheEspelho.getSysCampos().remove(sysCampoEspelho);
				continue;
			} else if (sysCampoEspelho == null) {
				continue;
			}
			SysValor sysValor = sysDetalhe.getSysValor(sysCampo, true);
			SysValor sysValorEspelho = sysDetalheEspelho.getSysValor(sysCampoEspelho, true);
			// A value present on only one side counts as a difference, so the field stays.
			if (sysValor == null && sysValorEspelho != null) {
				continue;
			} else if(sysValor != null && sysValorEspelho == null) {
				continue;
			}
			Object resultado = null;
			Object resultadoEspelho = null;
			// Incomplete values are loaded first, so the comparison uses full results.
			if (sysValor != null && !sysValor.isComplete()) {
				sysValor.loadValor();
			}
			if (sysValor != null) {
				resultado = sysValor.getResultado();
			}
			if (sysValorEspelho != null && !sysValorEspelho.isComplete()) {
				sysValorEspelho.loadValor();
			}
			if (sysValorEspelho != null) {
				resultadoEspelho = sysValorEspelho.getResultado();
			}
			if (resultado == null && resultadoEspelho != null) {
				continue;
			} else if(resultado != null && resultadoEspelho == null) {
				continue;
			} else if(resultado != null && resultadoEspelho != null && !resultado.equals(resultadoEspelho)) {
				continue;
			}
			// Reached when both results are null or equal. Only fields that differ remain in the
			// two detalhes.
			sysDetalhe.getSysCampos().remove(sysCampo);
			sysDetalheEspelho.getSysCampos().remove(sysCampoEspelho);
		}
	}

	/**
	 * Atualiza o valor do sysCampo deste sysEspelho do sysRegistro de sysEscopo com o valor de sysEscopoEspelho.
	 * @param sysCampoNome: o nomeCampo a atualizar seu sysValor
	 */
	public void copyValueFromEspelho(String sysCampoNome) {
		SysDetalheFormatado sysDetalhe = getSysDetalhe();
		// A detalhe with no loaded registro is revalidated before a value is requested.
		if (sysDetalhe.getSysRegistroCarregado() == null) {
			sysDetalhe.revalidaSysDetalhe();
		}
		SysValor sysValor = sysDetalhe.getSysValor(sysCampoNome, true);
		if (sysValor == null) {
			return;
		}
		SysDetalheFormatado sysDetalheEspelho = getSysDetalheEspelho();
		if (sysDetalheEspelho.getSysRegistroCarregado() == null) {
			sysDetalheEspelho.revalidaSysDetalhe();
		}
		SysValor sysValorEspelho = sysDetalheEspelho.getSysValor(sysCampoNome, true);
		if (sysValorEspelho == null) {
			return;
		}
		if (!sysValorEspelho.isComplete()) {
			sysValorEspelho.loadValor();
		}
		String resultado = sysValorEspelho.getResultado();
		sysValor.updateValorAux(resultado);
		sysValor.saveValor();
	}
	/**
	 * Atualiza o valor do sysCampo deste sysEspelho do sysRegistro de sysEscopoEspelho com o valor de sysEscopo.
	 * @param sysCampoNome: o nomeCampo a atualizar seu sysValor
	 */
	public void copyValueToEspelho(String sysCampoNome) {
		SysDetalheFormatado sysDetalhe = getSysDetalhe();
		if (sysDetalhe.getSysRegistroCarregado() == null) {
			sysDetalhe.revalidaSysDetalhe();
		}
		SysValor sysValor = sysDetalhe.getSysValor(sysCampoNome, true);
		if (sysValor == null) {
			return;
		}
		if (!sysValor.isComplete()) {
			sysValor.loadValor();
		}
		String resultado = sysValor.getResultado();
		SysValor sysValorEspelho = getSysDetalheEspelho().getSysValor(sysCampoNome, true);
		if (sysValorEspelho == null) {
			return;
		}
		sysValorEspelho.updateValorAux(resultado);
		sysValorEspelho.saveValor();
	}
	/**
	 * Caso exista registro selecionado em sysEscopoEspelho, cria um SysRegistro em sysEscopo.
	 * E atualiza o valor auxiliar dos campos de sysCriado com o valor dos campos de sysEscopoEspelho.
	 * @return sysCriado
	 */
	public SysRegistro copyRegistroFromEspelho() {
		// A call made while any copy in either direction is still running returns null instead of
		// starting a second copy.
		if (isCopyingRegistro) {
			return null;
		}
		isCopyingRegistro = true;
		SysRegistro sysRegistro = null;
		try {
			sysRegistro = copyRegistroFromEspelhoAux();
		} finally {
			isCopyingRegistro = false;
		}
		return sysRegistro;
	}
	/**
	 * Caso seja possivel, cria um SysRegistro em sysEscopo.
	 * E atualiza o valor auxiliar dos campos de sysCriado com o valor dos campos de sysEscopoEspelho.
	 * @return sysCriado
	 */
	private SysRegistro copyRegistroFromEspelhoAux() {
		SysEscopoFormatado sysEscopoEspelho = getSysEscopoEspelho();
		if (sysEscopoEspelho == null) {
			return null;
		}
		SysRegistro sysRegistroEspelho = sysEscopoEspelho.getSysRegistro();
		if (sysRegistroEspelho == null) {
			return null;
		}
		SysEscopoFormatado sysEscopo = getSysEscopo();
		if (sysEscopo == null) {
			return null;
		}
		// A non-positive id means no registro was inserted.
		int id = sysEscopo.insereRegistro();
		if (id <= 0) {
			return null;
		}
		SysRegistro sysRegistro = sysEscopo.getSysRegistro(id);
		if (sysRegistro == null) {
			return null;
		}
		SysTabelaFormatada sysTabelaEspelho = sysEscopoEspelho.getSysTabela();
		if (sysTabelaEspelho == null) {
			return null;
		}
		SysTabelaFormatada sysTabela = sysEscopo.getSysTabela();
		if (sysTabela == null) {
			return null;
		}
		// Fields are paired by name with the espelho table. Ignored names, and names the espelho
		// table lacks, are neither read nor written.
		for (SysCampoFormatado sysCampo: sysTabela.getSysCampoFormatados()) {
			String sysCampoNome = sysCampo.getNome();
			if (sysCamposIgnorados.contains(sysCampoNome)) {
				continue;
			}
			SysCampoFormatado sysCampoEspelho = sysTabelaEspelho.getSysCampo(sysCampoNome);
			if (sysCampoEspelho == null) {
				continue;
			}
			SysValor sysValorEspelho = sysCampoEspelho.criaSysValor(sysRegistroEspelho);
			sysValorEspelho.loadValor();
			String resultado = sysValorEspelho.getResultado();
			SysValor sysValor = sysCampo.criaSysValor(sysRegistro);
			sysValor.updateValorAux(resultado);
			sysValor.saveValorAux();
		}
		return sysRegistro;
	}
	/**
	 * Caso exista registro selecionado em sysEscopo copia este registro para o escopoEspelho.
	 * @return sysCriado
	 */
	public SysRegistro copyRegistroToEspelho() {
		// Shares the isCopyingRegistro guard with copyRegistroFromEspelho, so the two copies
		// cannot nest.
		if (isCopyingRegistro) {
			return null;
		}
		isCopyingRegistro = true;
		SysRegistro sysRegistro = null;
		try {
			sysRegistro = copyRegistroToEspelhoAux();
		} finally {
			isCopyingRegistro = false;
		}
		return sysRegistro;
	}
	/**
	 * Caso exista registro selecionado em sysEscopo copia este registro para o escopoEspelho.
	 * @return sysCriado
	 */
	private SysRegistro copyRegistroToEspelhoAux() {
		SysEscopoFormatado sysEscopo = getSysEscopo();
		if (sysEscopo == null) {
			return null;
		}
		SysRegistro sysRegistro = sysEscopo.getSysRegistro();
		if (sysRegistro == null) {
			return null;
		}
		SysEscopoFormatado sysEscopoEspelho = getSysEscopoEspelho();
		if (sysEscopoEspelho == null) {
			return null;
		}
		// The new registro is created in the espelho, and that registro is returned, not the
		// source.
		int idEspelho = sysEscopoEspelho.insereRegistro();
		if (idEspelho <= 0) {
			return null;
		}
		SysRegistro sysRegistroEspelho = sysEscopoEspelho.getSysRegistro(idEspelho);
		if (sysRegistroEspelho == null) {
			return null;
		}
		SysTabelaFormatada sysTabela = sysEscopo.getSysTabela();
		if (sysTabela == null) {
			return null;
		}
		SysTabelaFormatada sysTabelaEspelho = sysEscopoEspelho.getSysTabela();
		if (sysTabelaEspelho == null) {
			return null;
		}
		for (SysCampoFormatado sysCampo: sysTabela.getSysCampoFormatados()) {
			String sysCampoNome = sysCampo.getNome();
			if (sysCamposIgnorados.contains(sysCampoNome)) {
				continue;
			}
			SysValor sysValor = sysCampo.criaSysValor(sysRegistro);
			sysValor.loadValor();
			String resultado = sysValor.getResultado();
			SysCampoFormatado sysCampoEspelho = sysTabelaEspelho.getSysCampo(sysCampoNome);
			if (sysCampoEspelho == null) {
				continue;
			}
			SysValor sysValorEspelho = sysCampoEspelho.criaSysValor(sysRegistroEspelho);
			sysValorEspelho.updateValorAux(resultado);
			sysValorEspelho.saveValorAux();
		}
		return sysRegistroEspelho;
	}
}
