package com.quadelor.jbusiness.sys;

import com.quadelor.jbusiness.gui.ISelectable;
import com.quadelor.jbusiness.gui.components.CampoComboLigacoes;
import com.quadelor.jbusiness.gui.formCadastro.Cadastro;
import com.quadelor.jbusiness.gui.formCadastro.CadastroEdicao;
import com.quadelor.jbusiness.gui.formFiltro.Filtro;
import com.quadelor.jbusiness.uteis.Debug;
import com.quadelor.jbusiness.uteis.Nulls;
import com.quadelor.jbusiness.uteis.UtilString;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.Connection;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

public class SysEscopoConsulta extends SysEscopo implements Externalizable, SysEscopo.SysEscopoListener {

	protected SysTabelaConsulta sysTabelaConsulta;
	protected SysFiltro sysFiltro;
	protected SysDetalheConsulta sysDetalhe;
	protected SysEscopoFormatado sysEscopoVinculado;
	
	public static SysEscopoConsulta createSysEscopoConsulta(int sysTabelaConsultaId, Window window) {
		SysEscopoConsulta sysEscopoConsulta = new SysEscopoConsulta();
		SysTabelaConsulta sysTabelaConsulta = SysTabelaConsulta.getSysTabelaConsulta(sysTabelaConsultaId);
		SysTabelaFormatada sysTabela = SysTabelaFormatada.getSysTabelaFormatada(sysTabelaConsulta.getSysTabelaFormatadaId());
		SysFiltroTabela sysFiltroTabela = SysFiltroTabela.create((SysTabelaFormatada) sysTabela);
		if (sysFiltroTabela == null)
			return null;
		Filtro filtro = new Filtro(sysFiltroTabela);
		filtro.showDialog(window);
		SysFiltro sysFiltro = filtro.getSysFiltro();
		if (sysFiltro == null)
			return null;
		if (!(sysFiltro instanceof SysFiltroInsertNew)) {
			sysEscopoConsulta.init(sysTabelaConsulta, null, null, null);
			if (sysEscopoConsulta.id == -1)
				sysEscopoConsulta.id = sysEscopoConsulta.getNextId();
			sysEscopoConsulta.putSysEscopo(sysEscopoConsulta.id);
			sysEscopoConsulta.aplicaFiltro(filtro.getSysFiltro());
		}
		return sysEscopoConsulta;
	}
	
	public SysEscopoConsulta() {
	}

	public SysEscopoConsulta(int sysTabelaConsultaId) {
		SysTabelaConsulta sysTabela = SysTabelaConsulta.getSysTabelaConsulta(sysTabelaConsultaId);
		init(sysTabela, null, null, null);
		if (this.id == -1) 
			this.id = getNextId();
		putSysEscopo(this.id);
	}

	public SysEscopoConsulta(SysTabelaConsulta sysTabelaConsulta) {
		init(sysTabelaConsulta, null, null, null);
		if (this.id == -1) 
			this.id = getNextId();
		putSysEscopo(this.id);
	}

	public SysEscopoConsulta(SysTabelaConsulta sysTabelaConsulta, String where) {
		init(sysTabelaConsulta, where, null, null);
		if (this.id == -1) 
			this.id = getNextId();
		putSysEscopo(this.id);
	}

	public void init(SysTabelaConsulta sysTabelaConsulta, String where, String orderBy, Connection conexao) {
		this.sysTabelaConsulta = sysTabelaConsulta;
		int sysTabelaFormatadaId = sysTabelaConsulta.getSysTabelaFormatadaId();
		this.sysTabela = SysTabelaFormatada.getSysTabelaFormatada(sysTabelaFormatadaId);
		this.colId = -1;
		this.colNome = -1;
		sysDetalhe = new SysDetalheConsulta(this);
		if (where != null)
			this.where = where;
		else if (sysTabelaConsulta.getWhere() != null)
			this.where = sysTabelaConsulta.getWhere();
		if (orderBy != null) 
			this.orderBy = orderBy;
		else if (this.orderBy == null)
			this.orderBy = sysTabelaConsulta.getOrderBy();
	}
	
	public SysTabelaConsulta getSysTabelaConsulta() {
		return sysTabelaConsulta;
	}
	
	public int getSysTabelaConsultaId() {
		return sysTabelaConsulta.getSysTabelaConsultaId();	
	}
	
	public SysDetalheConsulta getSysDetalhe() {
		return sysDetalhe; 
	}

	public String getSysTabelaConsultaNome() {
		return sysTabelaConsulta.getSysTabelaConsultaNome();
	}
	
	public void setSysTabelaConsulta(SysTabelaConsulta sysTabelaConsulta) {
		this.sysTabelaConsulta = sysTabelaConsulta;
	}
	
	/**
	 * Quando o SysEscopoConsulta é um drill down de informações, associado a uma mudança de comando em uma linha de 
	 * uma outra consulta, então este método indica para qual SysEscopo o Consulta deverá retornar. Ou o SysEscopo é um
	 * Cadastro ou outro SysEscopo de drill down. 
	 * @param sysEscopoVinculado
	 */
	public void setSysEscopoVinculado(SysEscopoFormatado sysEscopoVinculado) {
		if (this.sysEscopoVinculado == sysEscopoVinculado)
			return;
		if (this.sysEscopoVinculado != null)
			this.sysEscopoVinculado.removeSysEscopoListener(this);
		this.sysEscopoVinculado = sysEscopoVinculado;
		sysEscopoVinculado.addSysEscopoListener(this);
	}
	
	@Override
	public void sysEscopoChanged(SysEscopoEvent sysEscopoEvent) {
		SysEscopoEventType sysEscopoEventType = sysEscopoEvent.getSysEscopoEventType();
		if (sysEscopoEvent.getSource() == getSysEscopoVinculado()) {
			if (sysEscopoEventType == SysEscopoEventType.SYSREGISTRO_INVALIDATED)
				selectSysRegistro(null);
			else if (sysEscopoEventType == SysEscopoEventType.SYSREGISTRO_SELECTED) {
				if (sysDetalhe != null)
					sysDetalhe.invalidaSysDetalhe();
			}
			else if (sysEscopoEventType == SysEscopoEventType.SYSESCOPO_CLOSE) 
				wasRequestClose(this);				
		}
	}

	
	public SysEscopoFormatado getSysEscopoVinculado() { // podendo ser nulo
		return sysEscopoVinculado;
	}
	
	public SysEscopoFormatado findSysEscopoVinculado(SysCampoFormatado sysCampoReferencia) {
		SysEscopoFormatado sysEscopoVinculado = getSysEscopoVinculado();
		if (sysEscopoVinculado != null)
			return sysEscopoVinculado;
		SysTabelaFormatada sysTabelaReferencia = (SysTabelaFormatada) sysCampoReferencia.getSysTabela();
		SysTabelaFormatada sysTabelaRaizProcesso = (SysTabelaFormatada) sysTabelaReferencia.getSysTabelaRaizProcesso();
		return findSysEscopo(sysTabelaRaizProcesso);
	}
		
	public SysEscopoFormatado findSysEscopoInserir(SysEscopoFormatado sysEscopoVinculado, SysCampoFormatado sysCampoReferencia) {
		if (sysEscopoVinculado == null)
			return null;
		SysTabelaFormatada sysTabelaInserir = (SysTabelaFormatada) sysCampoReferencia.getSysTabela();
		Iterator iterator = sysEscopoVinculado.getSysEscoposDescendentes().iterator();
		while (iterator.hasNext()) {
			SysEscopoFormatado sysEscopo = (SysEscopoFormatado) iterator.next();
			if (sysEscopo.getSysTabela() == sysTabelaInserir) 
				return sysEscopo;
		}
		return null;
	}
		
	public SysEscopoFormatado findSysEscopo(SysTabelaFormatada sysTabelaReferencia) {
		Cadastro cadastroReferencia = Cadastro.findCadastro((SysTabelaFormatada) sysTabelaReferencia);
		if (cadastroReferencia != null)
			return cadastroReferencia.getSysEscopo();
		return null;
	}
	
	/**
	 * Descobre se outro SysEscopoFormatado está aberto, tendo como tabela raiz a tabela de referência deste campo ...
	 * Não encontrado, então pode sugerir a sua criação.
	 * Encontrado, pede para o SysEscopoFormatado localizar um SysDetalheFormatado na tabela de inserção. Se não achar, então
	 * novamente pode sugerir a criação e edição de um novo SysDetalhe.
	 * Encontrado o SysDetalheFormatado, insere um registro com LOOKUP sempre da tabela consulta
	 * 
	 */
	public SysValor insereRegistroEscopoVinculado() {
		SysTabelaConsulta sysTabelaConsulta = getSysTabelaConsulta();
		SysCampoFormatado sysCampoReferencia = (SysCampoFormatado) sysTabelaConsulta.getSysCampoReferencia();
		SysEscopoFormatado sysEscopoVinculado = findSysEscopoVinculado(sysCampoReferencia);
		return insereRegistroEscopoVinculado(sysCampoReferencia, sysEscopoVinculado);
	}
	/**
	 * Esta implementação insere na consulta um registro que está na tabela de MODELO do escopo vinculado. Com isto, 
	 * não necessita de copiar registro de outras tabelas. 
	 * @param sysCampoReferencia
	 * @param sysEscopoVinculado
	 * @return
	 */
	public SysValor insereRegistroEscopoVinculado(SysCampoFormatado sysCampoReferencia, SysEscopoFormatado sysEscopoVinculado) {
		SysRegistro sysRegistro = getSysRegistro();
		if (sysRegistro == null)
			return null; // TODO Define se é possível inserir um registro vinculado à tabela, sem ter um SysRegistro selecionado na consulta.
		SysTabelaFormatada sysTabelaReferencia = (SysTabelaFormatada) sysCampoReferencia.getSysTabela();
		if (sysEscopoVinculado == null) {
			int sysEscopoId = SysEscopo.getSysEscopoId(sysTabelaReferencia, -1);
			if (sysEscopoId == -1) { // O cadastro não está aberto, então abre um cadastro 
				sysEscopoVinculado = new SysEscopoFormatado(sysTabelaReferencia);
			    Cadastro cadastro = new Cadastro(sysEscopoVinculado, "0=1");
			    cadastro.showPanel();
			} 
			else 
				sysEscopoVinculado = (SysEscopoFormatado) SysEscopo.getSysEscopo(sysEscopoId);
		}
		SysEscopoFormatado sysEscopoVinculadoRaiz = sysEscopoVinculado.getSysEscopoRaiz();
		SysEscopoFormatado sysEscopoInserir = sysEscopoVinculadoRaiz.getSysEscopoDescendente(sysTabelaReferencia);  			
		if (sysEscopoInserir == null) {
			SysTabelaFormatada sysTabelaVinculada = (SysTabelaFormatada) sysEscopoVinculado.getSysTabela();
			SysTabela.SysLigacao sysLigacao = sysTabelaVinculada.getSysLigacao(sysTabelaReferencia);
			sysEscopoInserir = new SysEscopoFormatado(sysLigacao, sysEscopoVinculado, null);
			Cadastro cadastro = new Cadastro(sysEscopoInserir, "0=0");
			cadastro.showPanel();			
		}
		if (sysTabelaReferencia.isAnexaProcesso()) {
			if (!sysEscopoInserir.isCarregado())	
				sysEscopoInserir.carregaProcesso(); //TODO criar um único método público para carregar SysEscopo, atravessando todo o processo pai
			if (!sysEscopoInserir.isCarregado())	
				return null;
		}
		int sysRegistroId = sysEscopoInserir.insereRegistro(sysTabelaReferencia.getTabelaCfopId()); 
		sysEscopoInserir.selectSysRegistroId(sysRegistroId);
		SysDetalheFormatado sysDetalheInserir = (SysDetalheFormatado) sysEscopoInserir.getSysDetalhe();
		CadastroEdicao cadastroEdicaoInserir = (CadastroEdicao) CadastroEdicao.findCadastroEdicao(sysDetalheInserir);
		cadastroEdicaoInserir.setSelectedSysCampo(sysCampoReferencia);
		SysValor sysValorReferencia = sysDetalheInserir.getSysValorFromSysDetalhe(sysCampoReferencia);
		if (!(sysValorReferencia instanceof SysValorInt)) {
			Debug.debug(new Throwable(), "O valor é incompatível, deveria armazenar valor inteiro");
			return null;
		}
		sysValorReferencia.updateValor(sysRegistro.getId());
		sysValorReferencia.saveValor();
		selectSysRegistro(sysRegistro);
		return sysValorReferencia;
	}
		
	@Override
	public SysTabelaFormatada getSysTabela() {
		return (SysTabelaFormatada) sysTabela;
	}
	
	public int getCfopId() {
		return getSysTabela().getTabelaCfopId();
	}
	
	public String getNomeComposto() {
		return getSysTabela().getNomeComposto();		
	}

	public void filtrarRegistros() {
		if (sysFiltro == null)
			sysFiltro = SysFiltroTabela.create(getSysTabela());
		if (sysFiltro == null)
			return;
	    Filtro filtro = new Filtro(this);
	    filtro.showDialog();
		SysFiltro sysFiltro = filtro.getSysFiltro();
		if (sysFiltro == null)
			return;
		if (!(sysFiltro instanceof SysFiltroInsertNew)) {
			setSysFiltro(filtro.getSysFiltro());
		    invalidaSysRegistros();
		}
	}

	public SysFiltro getSysFiltro() {
		return sysFiltro;
	}
	
	public void setSysFiltro(SysFiltro sysFiltro) {
		this.sysFiltro = sysFiltro;
	}
	
	@Override
	public void setCondicao(String condicao) {
		condicao = Nulls.isNull(condicao, "");
		if (condicao.equals("")) 
			filtrarRegistros();
		else if (condicao.compareTo("=") == 0)
			invalidaSysRegistros();
		else {
			setSysFiltro(new SysFiltroSql(condicao));
			invalidaSysRegistros();
		}
	}
	
	public void aplicaFiltro(SysFiltro sysFiltro) {
		setSysFiltro(sysFiltro);
		aplicaFiltro();
	}
	
	public void aplicaFiltro() {
	    invalidaSysRegistros();
	}
	
	@Override
	public void addSysRegistros(SysRegistro sysRegistroPai) {
		addSysRegistros(getWhereCondicaoVinculos(), null, sysRegistroPai);
	}
	
	@Override
	protected void addSysRegistros(String whereCondicaoVinculosView, Object[] parametros, SysRegistro sysRegistroPai) {
	    String query = "SELECT " + getSelect();
        query = query + " FROM " + getFrom();
		query = query + " WHERE " + whereCondicaoVinculosView; 
	    if (getOrdenacao() != null && getOrdenacao().length() >  0)
	        query = query + " ORDER BY " + getOrdenacao();
		putSysRegistros(query, null, (SysTabelaFormatada) getSysTabela(), sysRegistroPai);		
	}
	
	/**
	 * Atualiza um registro da consulta. Quando não encontra, então remove.
	 */
	@Override
	public boolean updateSysRegistro(SysRegistro sysRegistro) {
	    if (sysRegistro == null)
	    	return false;
        SysTabela sysTabela = getSysTabela(); // TODO repetida parte desta expressão nos métodos anteriores desta classe.
	    String query = "SELECT " + getSelect()
        		+ " FROM " + getFrom()
        		+ " WHERE " + sysTabela.getNomePriKey() + "=?";
		Object[] parametros = {sysRegistro.getId()};
	    if (putSysRegistros(query, parametros, sysTabela, sysRegistro.getSysRegistroPai()) != 1) { // Ao atualizar, remove o que não encontrou
	    	removeSysRegistroFromSysEscopo(new SysRegistro[]{sysRegistro});
	    	return false; 
	    }
		SysEscopoEvent sysEscopoEvent = new SysEscopoEvent(this, SysEscopoEventType.SYSREGISTRO_UPDATED, sysRegistro);
		fireSysEscopoChanged(sysEscopoEvent);
		return true;		
	}

	@Override
	public String getCondicao() {
		if (sysFiltro == null)
			return condicao = "0=1";
		String condicao = sysFiltro.getCondicao();
		if (condicao == null)
			return condicao = "0=1";
		return condicao;
	}

    /**
     * Sabe navegar passando pelos vínculos do mesmo escopo, até encontrar o ponto de ligação com o outro escopo. Daí
     * acessa uma técnica de expressão no estilo subquery, porém sem endereçar uma consulta específica do escopo superior,
     * mas apenas o ponto fixo de ligação. Com isto, é como se a consulta estivesse sendo estruturada desde a raiz do 
     * banco de dados, apesar de, no momento da pesquisa, ter de ser explicitamente definida como uma subquery.
	 * @return
	 */
	protected String getWhereCondicaoVinculosView() {
        final String whereCondicaoVinculos = getWhereCondicaoVinculos();
		return new StringBuilder()
		        .append(getPriKey())
		        .append(" IN(SELECT ")
		        .append(getPriKey())
		        .append(" FROM ")
		        .append(getNomeComposto())
		        .append(" WHERE ")
		        .append(whereCondicaoVinculos)
		        .append(")").toString();
	}
	
	/**
	 * Sabe navegar passando pelos vínculos do mesmo escopo, até encontrar o ponto de ligação com o outro escopo. Daí
	 * acessa uma técnica de expressão no estilo subquery, porém sem endereçar uma consulta específica do escopo superior,
	 * mas apenas o ponto fixo de ligação. Com isto, é como se a consulta estivesse sendo estruturada desde a raiz do 
	 * banco de dados, apesar de, no momento da pesquisa, ter de ser explicitamente definida como uma subquery.
	 * @return
	 */
	protected String getWhereCondicaoVinculos() {
		final String whereCondicao = getWhereCondicao();
		final String condicao = getCondicaoVinculosLigacoes();
		String whereCondicaoVinculos = "";
		if (whereCondicao != null && whereCondicao.isEmpty() == false)
	        whereCondicaoVinculos = new StringBuilder(whereCondicaoVinculos)
	                .append(whereCondicao).toString();
	        
	    if (condicao != null && condicao.length() > 0) {
	        if (whereCondicaoVinculos.length() > 0)
	            whereCondicaoVinculos = new StringBuilder()
                        .append("((")
                        .append(whereCondicaoVinculos)
                        .append(") OR (")
                        .append(condicao)
                        .append("))").toString();
	        else
	            whereCondicaoVinculos = condicao;
	    }
	    return whereCondicaoVinculos;
	}
	
	protected String getCondicaoVinculosLigacoes() {
		String condicao = "";
		int cnt = 0;
		HashSet<SysVinculo> sysVinculos = SysVinculo.getSysVinculosRemotos(this.id);
		for (SysVinculo sysVinculo : sysVinculos) {
			if (sysVinculo.getCampoRemoto() != null)
				continue;
			condicao += " AND " + getPriKey() + "="; 
			SysEscopo sysEscopoRemoto = sysVinculo.getSysEscopoRemoto();
			if (sysVinculo.getCampoRemoto() == null)
				condicao += sysEscopoRemoto.getSysRegistroID();
			else if (sysEscopoRemoto instanceof SysEscopoFormatado)
				condicao += "(SELECT " + sysVinculo.getCampoRemoto() + " FROM " 
						+ ((SysEscopoFormatado) sysEscopoRemoto).getNomeComposto() + " WHERE " 
						+ sysEscopoRemoto.getPriKey() + " = " 
						+ sysEscopoRemoto.getSysRegistroID() + ")";
			else 
				condicao += "(SELECT " + sysVinculo.getCampoRemoto() + " FROM " + sysEscopoRemoto.getFrom() 
						+ " WHERE " + sysEscopoRemoto.getPriKey() + " = " 
						+ sysEscopoRemoto.getSysRegistroID() + ")";
			++cnt;
		}
		condicao = UtilString.right(condicao, -5);
		return condicao;
	}
	
	@Override
	public String getSelect() {
		final String select = getSysTabelaConsulta().getSelect();
		if (select != null && select.isEmpty() == false)
			return select;
		return "*";
	}
	
	@Override
	public String getFrom() {
		final String from = getSysTabelaConsulta().getFrom();
		if (from != null && from.isEmpty() == false)
			return from;
		return getSysTabelaNome();
	}

	/**
	 * Abre um panel com uma ligação/drill down de todos os registros da tabela pai. Isto permite selecionar os registros 
	 * desejados para abrir um cadastro com janela de filtro de SysTabela como parâmetro.
	 */
	public void abreLigacao(Component parentComponent) {
		SysRegistro sysRegistro = getSysRegistro();
		SysTabelaFormatada sysTabela = getSysTabela();
		if (sysRegistro != null)
		    sysTabela = (SysTabelaFormatada) sysRegistro.getSysTabela();
		final String mensagem = "Escolha quais registros relacionados à tabela "
				+ sysTabela.alias + " deseja visualizar no painel que será "
		      + "aberto. \n"
		  + "A partir da abertura do painel vinculado, uma nova escolha de registro " 
				+ "pai irá atualizar a relação de registros filhos."; 
		SysTabela.SysLigacao sysLigacao = CampoComboLigacoes.getSysLigacao(
				  parentComponent, sysTabela, "Abre Ligacao", mensagem, 'L');
		if (sysLigacao == null)
			return;
		Cadastro.openCadastro(sysLigacao, this, null, null);
	}

	public JPopupMenu getJPopupMenuAnexos() {
		SysRegistro sysRegistro = getSysRegistro();
		SysTabelaFormatada sysTabela = getSysTabela();
		if (sysRegistro != null)
		    sysTabela = (SysTabelaFormatada) sysRegistro.getSysTabela();
		char atalho = 'a';
		final JPopupMenu jPopupMenu = new JPopupMenu(SysDicionario.getDicionarioTermo("menuAnexos")); 
		for (final SysTabela.SysLigacao sysLigacao : sysTabela.getAnexos()) {
		    AbstractAction actionAbreLigacao =  new AbstractAction(sysLigacao.getNomeLigacao()) {
			    private static final long serialVersionUID = 1L;
			    @Override
			    public void actionPerformed(ActionEvent actionEvent) {
			    	Cadastro.openCadastro(sysLigacao, SysEscopoConsulta.this, null, null);
					jPopupMenu.setVisible(false);
			    }
		    };
		    actionAbreLigacao.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(atalho));
		    jPopupMenu.add(actionAbreLigacao);
		    ++atalho;
		}
		return jPopupMenu;
	}

	
	@Override
	public void wasRequestClose(ISelectable iSelectable) {
		super.wasRequestClose(iSelectable);
		sysTabelaConsulta = null;
		sysFiltro = null;
		sysDetalhe = null;
		sysEscopoVinculado = null;
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(sysTabelaConsulta.getSysTabelaConsultaId());
	    out.writeUTF(Nulls.isNull(where, ""));
	    out.writeUTF(Nulls.isNull(orderBy, ""));
		out.writeBoolean(sysFiltro != null);
		if (sysFiltro != null)
		    out.writeObject(sysFiltro);
	    SysEscopoFormatado sysEscopoVinculado = getSysEscopoVinculado();
	    int sysEscopoId = -1;
	    if (sysEscopoVinculado != null)
	        sysEscopoId = sysEscopoVinculado.getId();
		out.writeInt(sysEscopoId);
		Debug.debug("SysEscopoConsulta " + this + " foi gravado no stream");
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		sysTabelaConsulta = SysTabelaConsulta.getSysTabelaConsulta(in.readInt()); // Não liga o listener para ficar leve a recuperação
		where = Nulls.nullIf(in.readUTF(), "");
		orderBy = Nulls.nullIf(in.readUTF(), "");
		init(sysTabelaConsulta, where, orderBy, null); 
		if (in.readBoolean()) {
			SysFiltro sysFiltro = (SysFiltro) in.readObject();
			setSysFiltro(sysFiltro);
		}
		aplicaFiltro();
		int sysEscopoId = in.readInt();
		if (sysEscopoId == -1) 
			return; // Não possui um escopo vinculado
		SysEscopoFormatado sysEscopoVinculado = (SysEscopoFormatado) SysEscopo.getSysEscopo(sysEscopoId);
		setSysEscopoVinculado(sysEscopoVinculado);
		Debug.debug("SysEscopoConsulta " + this + " foi lido do stream");
	}

}
