package com.quadelor.jbusiness.database.comp;

import com.quadelor.Conversion;
import com.quadelor.LogEventListener;
import com.quadelor.comp.CompTabela;
import com.quadelor.comp.CompView;
import com.quadelor.jbusiness.gui.panels.EditCheckBox;
import com.quadelor.jbusiness.gui.panels.EditConfirmaComDetalhe;
import com.quadelor.swing.JOptionPane;
import com.quadelor.sys.SysConexao;
import com.quadelor.sys.SysExecucao;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

/**
 * These are static routines that drive compilation of process types and their tables, report
 * progress to a Swing worker and collect results in a list shared by the whole class.
 */
public class Comp {

	/*
	 * Classe privada para salvar os resultados das diversas operações para que
	 * possam ser observados posteriomente.
	 */
	static class Resultados {
		boolean erro; // Se ocorreu erro
		String compilacao; // Texto com a operação executada.
		public Resultados(boolean erro, String compilacao){
			this.erro = erro;
			this.compilacao = compilacao;
		}
	};
	/**
	 * This is static and shared. It is cleared at the start of compilaCFOP and appended once per
	 * table or process type handled.
	 */
	public static ArrayList<Resultados> resultados = new ArrayList<Resultados>(); // Para guardar os resultados.
	
	/**
	 * This is the percent share of one routine. It is set by compilaCFOP and divided again by each
	 * routine.
	 */
	private static float progressFator; // Incremento de progresso.
	/**
	 * This accumulates across all routines of one run and is meant to stay within 0 to 100.
	 */
	private static float progressTotal; // Progresso acumulado.

	
	/** 
	* <p><b>compilaTabelaViewJava:</b><p>
	* Compila a view Java para navegação por tabela.
	*
	* @param sysConexao      Objeto de conexão.
	* @param nameOfTabelaId  Nomes das tabelas por Identificador.
	* @param cfopIdOfTabelaId  Identificador do tipo de processo por identificador de tabela.
	* @param jFrame  Quadro em execução.
	* @param swingWorkerCompilaTabela  Trabalhador Compila.
	* @return  Verdadeiro ou falso se a compilação foi bem sucedida.
	* 
	* Obs:. a descrição da tabela para os eventos de alteração é acrescida de @cfopId quando a tabela é para um tipo de processo específico.
	*/
	private static boolean compilaTabelaViewJava(SysConexao sysConexao, HashMap<Integer, String> nameOfTabelaId, HashMap<Integer, Integer> cfopIdOfTabelaId,
			JFrame jFrame, SwingWorkerCompilaTabela swingWorkerCompilaTabela){
		// Códigos de retorno.
		boolean erro = false;
		boolean retorno = true;
		// Mensagens default e edits.
		String title = "Compilação da Grade de Navegação";  // Título para diálogos.
		String message = null;
		String descricao = null;
		EditConfirmaComDetalhe editConfirmaComDetalhe = null;
		// The worker itself receives the log messages.
		LogEventListener logEventListener = swingWorkerCompilaTabela;
		int tabelaId;    // Identificador de tabela.
		int cfopId;      // Identificador do tipo de processo associado à tabela.
		String nomeTabela; // Nome da tabela atualmente tratada.
		String descrTabela; // Descrição da tabela atualmente tratada, cfopId concatenado ao @ no caso de tabela para um tipo de processo específico.
		// This spreads one routine's share over the tables. A share of 14.0 over 4 tables adds 3.5
		// per table, and the bar shows progressTotal cut to an int. With an empty map the float
		// division gives a non-finite value, but the loop then never runs, so nothing is added.
		float progressParcial = progressFator/nameOfTabelaId.size(); // Incremento de progressão por tabela.
		CompView compView; // Para compilar a view.
		// Varre todas as tabelas para compilá-las enquanto a tarefa não for abortada.
		for (Iterator<Integer> i = nameOfTabelaId.keySet().iterator(); i.hasNext(); ){ 
			tabelaId = i.next();
			erro = false;
			progressTotal += progressParcial;
			if (swingWorkerCompilaTabela.isDone()) { break; }
			// The Integer is unboxed to int. Every key of nameOfTabelaId needs an entry in
			// cfopIdOfTabelaId, which compilaCFOP ensures by filling both maps from the same row.
			cfopId = cfopIdOfTabelaId.get(tabelaId);
			nomeTabela = nameOfTabelaId.get(tabelaId);
			descrTabela = nomeTabela;
			if (cfopId != 0) {
				descrTabela += "@"+cfopId;
			}
			// Inicia compilação da tabela.
			if (swingWorkerCompilaTabela.isDone()) { break; }
			sendMensagem(logEventListener, "Compilando a view de navegação da tabela "+descrTabela+" (Novo)... \n");
			compView = new CompView(sysConexao, tabelaId, logEventListener);
			if (!compView.compila()) {
				sendMensagem(logEventListener, "Falhou! \n");
				// Verifica se ignora erros. Se sim, segue em frente. Senão, encerra.
				if (!swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
					// Without the ignore-errors option this only makes the method return false.
					// The loop still goes on to the next table.
					retorno = false;
				}
				// Coloca no buffer para visualização.
				swingWorkerCompilaTabela.jProgressBar.setValue((int)progressTotal);
				resultados.add(new Resultados(true, "Compilando a view de navegação da tabela "+descrTabela + " (Novo)..."));
				// A failed compile records an error for this table and skips both saves.
				continue; // Passa para a próxima tabela.
			}
			// Senão seguiu em frente.
			sendMensagem(logEventListener, "Terminado! \n");
			if (swingWorkerCompilaTabela.isDone()) { break; }
			sendMensagem(logEventListener, "Salvando a view de navegação da tabela "+descrTabela+" (Novo)... \n");
			// Para o passo a passo diálogo de confirmação com o código a ser compilado.
			if (swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso)) {
				descricao = compView.getCodigoView().toString();
				message = "Deseja salvar a view da tabela "+descrTabela+"?";
				editConfirmaComDetalhe = new EditConfirmaComDetalhe(title, message, descricao);
				editConfirmaComDetalhe.showDialog(jFrame);
			}
			// Grava a compilação.
			if (!swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso) || editConfirmaComDetalhe.isAlteracoesAutorizadas()) {
				if (compView.salva(false)) {
					sendMensagem(logEventListener, "Terminado! \n");
				} else {
					sendMensagem(logEventListener, "Falhou! \n");
					// Verifica se ignora erros. Se sim, segue em frente. Senão, encerra.
					if (!swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
						retorno = false;
					}
					erro = true;
				}
			} else {
				sendMensagem(logEventListener, "Abortado! \n");
				retorno = false;
				// Refusing in the dialog ends all remaining tables and adds no result entry for
				// this one.
				break; // Deu dor de cabeça.
			}
			// Verifica se tem alterações para a view clc
			if (compView.getCodigoViewClc() == null) { continue;} // Tratando próxima tabela.
			// Para o passo a passo diálogo de confirmação como código a ser compilado.
			if (swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso)) {
				descricao = compView.getCodigoViewClc().toString();
				message = "Deseja salvar a view Clc da tabela "+descrTabela+"?";
				editConfirmaComDetalhe = new EditConfirmaComDetalhe(title, message, descricao);
				editConfirmaComDetalhe.showDialog(jFrame);
			}
			// Grava a compilação.
			if (!swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso) || editConfirmaComDetalhe.isAlteracoesAutorizadas()) {
				// The flag true saves the Clc code; false above saves the main view.
				if (compView.salva(true)) {
					sendMensagem(logEventListener, "Terminado! \n");
				} else {
					sendMensagem(logEventListener, "Falhou! \n");
					// Verifica se ignora erros. Se sim, segue em frente. Senão, encerra.
					if (!swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
						retorno = false;
					}
					erro = true;
				}
			} else {
				sendMensagem(logEventListener, "Abortado! \n");
				retorno = false;
				break; // Deu dor de cabeça.
			}
			// Incrementa o progresso.
			swingWorkerCompilaTabela.jProgressBar.setValue((int)progressTotal);
			// Coloca no buffer para visualização.
			resultados.add(new Resultados(erro, "Compilando a view de navegação da tabela "+descrTabela + " (Novo)..."));
		}
		return retorno;
	}

	
	/** 
	* <p><b>compilaTabelaViewSql:</b><p>
	* Compila a view SQL para navegação pelo tipo de processo para todas as tabelas associadas.
	*
	* @param sysConexao      Objeto de conexão.
	* @param nameOfTabelaId  Nomes das tabelas por Identificador.
	* @param cfopIdOfTabelaId  Identificador do tipo de processo por identificador de tabela.
	* @param swingWorkerCompilaTabela  Trabalhador Compila.
	* @return  Verdadeiro ou falso se a compilação foi bem sucedida.
	* 
	* Obs:. a descrição da tabela para os eventos de alteração é acrescida de @cfopId quando a tabela é para um tipo de processo específico.
	*/
	private static boolean compilaTabelaViewSql(SysConexao sysConexao, HashMap<Integer, String> nameOfTabelaId, HashMap<Integer, Integer> cfopIdOfTabelaId,
			SwingWorkerCompilaTabela swingWorkerCompilaTabela){
		// Códigos de retorno.
		boolean erro = false;
		boolean retorno = true;
		LogEventListener logEventListener = swingWorkerCompilaTabela;
		int tabelaId;    // Identificador de tabela.
		int cfopId;      // Identificador do tipo de processo associado à tabela.
		String nomeTabela; // Nome da tabela atualmente tratada.
		String descrTabela; // Descrição da tabela atualmente tratada, cfopId concatenado ao @ no caso de tabela para um tipo de processo específico.
		float progressParcial = progressFator/nameOfTabelaId.size(); // Incremento de progressão por tabela.
		String query; // Para compilar a view.
		Object[] parametros = null; // Parâmetros variáveis.
		// Varre todas as tabelas para compilá-las enquanto a tarefa não for abortada.
		for (Iterator<Integer> i = nameOfTabelaId.keySet().iterator(); i.hasNext(); ){ 
			tabelaId = i.next();
			erro = false;
			progressTotal += progressParcial;
			if (swingWorkerCompilaTabela.isDone()) { break; }
			cfopId = cfopIdOfTabelaId.get(tabelaId);
			nomeTabela = nameOfTabelaId.get(tabelaId);
			descrTabela = nomeTabela;
			// A table tied to a process type is logged with the id appended, e.g. table Vendas
			// with cfopId 5 shows as Vendas@5.
			if (cfopId != 0) {
				descrTabela += "@"+cfopId;
			}
			// Inicia compilação da tabela.
			if (swingWorkerCompilaTabela.isDone()) { break; }
			sendMensagem(logEventListener, "Compilando a grade de navegação da tabela "+descrTabela+" ... \n");
			// Executa a CompView na tabela. Se for para tabela de processo, executa também com o indicador 1.
			parametros = null;
			// In both forms the Comandos table is dropped first if it exists, before dbo.CompView
			// runs.
			if (cfopId == 0) {
				query = "IF OBJECT_ID('Comandos') IS NOT NULL \n" + "  DROP TABLE Comandos \n" +
						"EXEC dbo.CompView ? ";
				parametros = new Object[] { nomeTabela };
			} else {
				// The view runs twice for a process table, the second time with the extra argument
				// 1. The four placeholders take the parameters in order: table, process, table,
				// process.
				query = "IF OBJECT_ID('Comandos') IS NOT NULL \n" + "  DROP TABLE Comandos \n" +
						"EXEC dbo.CompView ?, ? \n" + 
						"EXEC dbo.CompView ?, ?, 1 ";
				parametros = new Object[] { nomeTabela, cfopId, nomeTabela, cfopId };
			}
			if (sysConexao.executaSQL(query, parametros)) {
				sendMensagem(logEventListener, "Terminado! \n");
			} else {
				sendMensagem(logEventListener, "Falhou! \n");
				// Verifica se ignora erros. Se sim, segue em frente. Senão, encerra.
				if (!swingWorkerCompilaTabela.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
					retorno = false;
				}
				erro = true;
			}
			// Incremente o progresso.
			swingWorkerCompilaTabela.jProgressBar.setValue((int)progressTotal);
			// Coloca no buffer para visualização.
			resultados.add(new Resultados(erro, "Compilando a grade de navegação da tabela "+descrTabela + " ..."));
		}
		return retorno;
	}

	
	/** 
	* <p><b>compilaCFOP:</b><p>
	* Compila um tipo de processo.
	*
	* @param sysConexao      Objeto de conexão.
	* @param cfopId          Identificador do tipo de processo a ser compilado.
	*/
	public static void compilaCFOP(SysConexao sysConexao, int cfopId) {
		compilaCFOP(sysConexao, new Integer[] { cfopId });
	}

	
	/** 
	* <p><b>compilaCFOP:</b><p>
	* Compila a lista de tipos de processo.
	*
	* @param sysConexao      Objeto de conexão.
	* @param cfopIds         Identificadores de tipo de processo.
	*/
	public static void compilaCFOP(SysConexao sysConexao, Integer[] cfopIds) {
		int cfopId = 0; // Identificador do tipo de processo.
		int tabelaId; // Identificador da tabela.
		int progressOutros = 0;  // Número de compilações que ocorrem uma vez só.
		String nomeCfop;      // Nome do tipo de processo atualmente trabalhado.
		String nomeTabela;    // Nome da tabela do tipo de processo atialmente trabalhado.
		Component parentComponent = FocusManager.getCurrentManager().getFocusedWindow(); // Quadro de origem do componenter para o qual foi chamado.
		// Limpa os resultados.
		resultados.clear();
		// The shared progress state is reset before any early return, so earlier runs leave
		// nothing behind.
		progressFator = 0;
		progressTotal = 0;
		// Quantos tipos de processo?
		if ((cfopIds == null) || (cfopIds.length == 0)) { return; }
		// Obtem o objeto de conexão default, se necessário.
		if (sysConexao == null) { sysConexao = SysConexao.getSysConexao(); }
		// Título para diálogos.
		String titulo = "Compilação de Processo";
		// Verifica se deve proceder.
		if (!podeCompilar(sysConexao)) { return; }
		// Vamos pegar todos os tipos de processo a partir dos identificadores passados, e também as tabelas associadas à cada um deles
		HashMap<Integer, String> nameOfCfopId = new HashMap<Integer, String>(); // Nomes dos tipos de processo.
		HashMap<Integer, String> nameOfTabelaId = new HashMap<Integer, String>(); // Nome das tabelas.
		HashMap<Integer, Integer> cfopIdOfTabelaId = new HashMap<Integer, Integer>(); // Identificador de tipo de processo a que pertence a tabela.
		// The inner join drops process types that have no tables. Each row is one table of one
		// process type.
		String query = "SELECT CFOP_ID, CFOP, CFOPsTabela_ID, CFOPsTabela FROM CFOPs WITH(NOLOCK) INNER JOIN CFOPsTabelas WITH(NOLOCK) ON CFOP_ID=CTCFOPID " +
				"WHERE CFOP_ID IN(" + Conversion.toLista(cfopIds) + ") ";
		ArrayList<Map<String, Object>> registros = sysConexao.readRegistrosToArrayListOfMap(query, null);
		if (registros == null) { return; }
		// Preenche as listas.
		for (Iterator<Map<String, Object>> i = registros.iterator(); i.hasNext(); ) {
			Map<String, Object> registro = i.next();
			// Tipos de processo.
			cfopId = (Integer) registro.get("CFOP_ID");
			nomeCfop = (String) registro.get("CFOP");
			// Repeated ids overwrite the same key, so each process type and table appears once. A
			// table listed under two process types keeps the process type of the last row read.
			nameOfCfopId.put(cfopId, nomeCfop); // Coloca uma ocorrência apenas
			// Tabelas.
			tabelaId = (Integer) registro.get("CFOPsTabela_ID");
			nomeTabela = (String) registro.get("CFOPsTabela");
			nameOfTabelaId.put(tabelaId, nomeTabela); // Coloca uma ocorrência apenas.
			// Tipo de processo da tabela.
			cfopIdOfTabelaId.put(tabelaId, cfopId);
		}
		// Agora faz o edict para escolher as rotinas para rodar.
		// Primeiro obtem as opções e um defaul.
		EditCheckBox editCheckBoxOpcoes = new EditCheckBox();
		editCheckBoxOpcoes.setOptions(TipoCompOpcoes.getOptions());
		String mensagem = "Escolha as opções para compilação. \n";
		editCheckBoxOpcoes.setMessage(mensagem);
		editCheckBoxOpcoes.setOptionsSet(TipoCompOpcoes.getOptionsSetup()); // Define opções padrão.
		editCheckBoxOpcoes.revalidate(); // Precisa disso para que os checkbox apareçam corretamente.
		// Agora obtem os tipos de compilação e o padrão.
		final EditCheckBox editCheckBox = new EditCheckBox();
		editCheckBox.setOptions(TipoCompCFOP.getOptions());
		mensagem = "Escolha as rotinas que deseja executar. \n";
		editCheckBox.setMessage(mensagem);
		Action actionDefinePadrao = new AbstractAction("Define Opções Padrão") {
			private static final long serialVersionUID = 1L;
			@Override
            /** 
			* Carrega opções padrão.
			* 
			* @param actionEvent  Evento de ação.
			*/
			public void actionPerformed(ActionEvent actionEvent) {
				// This resets only the routine boxes. The option boxes above keep their own
				// defaults.
				editCheckBox.setOptionsSet(TipoCompCFOP.getOptionsSetup()); // Define opções padrão.
				editCheckBox.revalidate(); // Precisa disso para que os checkbox apareçam corretamente.
			}
		};
		JButton jButtonDefinePadrao = new JButton(actionDefinePadrao);
		// Monta o painel.
		Object[] message = {editCheckBoxOpcoes, jButtonDefinePadrao, editCheckBox };
		// The constants come from javax.swing.JOptionPane because this JOptionPane is the
		// project's own class.
		JOptionPane jOptionPane = new JOptionPane(message, javax.swing.JOptionPane.PLAIN_MESSAGE, javax.swing.JOptionPane.OK_CANCEL_OPTION);
		JDialog jDialog = jOptionPane.createDialog(titulo);
		jDialog.setVisible(true);
		// The chosen value is read only after setVisible returns.
		Object resultado = jOptionPane.getValue();
		// Trata resultado.
		if ((resultado == null) || resultado.equals(javax.swing.JOptionPane.CANCEL_OPTION)) { return; }
		// Obtem as opções e os tipos de compilação.
		boolean[] optionsSetOpcoes = editCheckBoxOpcoes.getOptionsSet();
		boolean[] optionsSet = editCheckBox.getOptionsSet();
		HashSet<TipoCompOpcoes> tipoCompOpcoes = TipoCompOpcoes.translateOptionsSetup(optionsSetOpcoes);
		HashSet<TipoCompCFOP> tipoCompSelecionados = TipoCompCFOP.translateOptionsSetup(optionsSet);
		// Valida seleção.
		if (tipoCompSelecionados.size() == 0) { return; }
		// Ajusta o progresso.
		// Alguns processos só ocorrem uma vez, compilação de tabelas e get/set (que na verdade são 3). Tem que dividir
		// Primeiro vê quais estão selecionados e aplica aos customizados.
		if (tipoCompSelecionados.contains(TipoCompCFOP.CompTabelaSql) || tipoCompSelecionados.contains(TipoCompCFOP.CompTabelaJava)) { progressOutros++; }
		if (tipoCompSelecionados.contains(TipoCompCFOP.CompGetSetSql) || tipoCompSelecionados.contains(TipoCompCFOP.CompGetSetJava)) { progressOutros += 3; }
		if (tipoCompSelecionados.contains(TipoCompCFOP.CompMovElementoIns) || tipoCompSelecionados.contains(TipoCompCFOP.CompMovElementoDel)) { progressOutros++; }
		// Uma vez tratado o customizado, trata o padrão.
		progressFator = 100/(tipoCompSelecionados.size()+progressOutros);
		// Agora tem a verdadeira compilação.
		// Quadro de progresso.
		JFrame jFrame = new JFrame(titulo);
		jFrame.setPreferredSize(new Dimension(800, 600));
		jFrame.setIconImage(SysExecucao.getLogo());
		jFrame.setResizable(true);
		// Cria os elementos e monta o quadro.
		JTextArea jTextArea = new JTextArea();
		JScrollPane jScrollPane = new JScrollPane(jTextArea);
		JProgressBar jProgressBar = new JProgressBar(JProgressBar.VERTICAL);
		JTabbedPane jTabbedPane = new JTabbedPane();
		//
		// COLOCA O TRABALHO PARA RODAR.
		//
		final SwingWorkerCompilaCfop swingWorker = new SwingWorkerCompilaCfop(cfopIds, sysConexao, nameOfCfopId, nameOfTabelaId,
				cfopIdOfTabelaId, tipoCompOpcoes, tipoCompSelecionados, jFrame, jTextArea, jProgressBar, jTabbedPane);
		// Cria elementos para fechar o quadro.
		Action actionCancelaFecha = new AbstractAction("Cancela / Fecha") {
			private static final long serialVersionUID = 1L;
			@Override
            /** 
			* <p><b>actionCancelaFecha:</b><p>
			* Aborta se o trabalho está rodando, caso contrário fecha a janela.
			* 
			* @param actionEvent  Evento de ação.
			*/
			public void actionPerformed(ActionEvent actionEvent) {
				// Verifica se o trabalho está rodando e se sim o cancela.
				if (swingWorker.isCancelled() || swingWorker.isDone()) {
					jFrame.dispose(); // Libera o quadro.
				} else {
					// The argument true lets the worker thread be interrupted as well as flagged.
					swingWorker.cancel(true); // Ajusta flag de cancelado.
				}
			}
		};
		JButton jButtonCancelaFecha = new JButton(actionCancelaFecha);
		// Ajusta conteúdo do quadro.
		JPanel jPanel = new JPanel(new BorderLayout());
		JPanel jPanelComp = new JPanel(new BorderLayout());
		jPanelComp.setBorder(new TitledBorder(""));
		jPanelComp.add(jScrollPane, BorderLayout.CENTER);
		jPanelComp.add(jProgressBar, BorderLayout.WEST);
		jTabbedPane.addTab("Compilação", jPanelComp);
		jPanel.add(jTabbedPane, BorderLayout.CENTER);
		jPanel.add(jButtonCancelaFecha, BorderLayout.SOUTH);
		jFrame.add(jPanel);
		jFrame.pack();
		jFrame.setLocationRelativeTo(parentComponent);
		// The frame is shown before the worker starts, so its log and progress bar are visible
		// from the first message.
		jFrame.setVisible(true);
		// Coloca a pobre tarefa hercúlea para rodar...
		swingWorker.execute();
	}
	
	/** 
	 * <p><b>compilaCfopTabelaJava:</b><p>
	 * Compila a estrutura da tabela a partir da lista de tabelas pertencentes a um tipo de processo.
	*
	* @param sysConexao                Objeto de conexão.
	* @param nameOfCfopId              Nome do tipo de processo pelo identificador do tipo de processo.
	* @param cfopIdOfTabelaId          Identificador do tipo de processo pelo identificador da tabela.
	* @param jFrame                    Quadro de trabalho.
	* @param swingWorkerCompilaCfop    Trabalhador Compila.
	* @return                          Verdadeiro ou falso se a compilação foi bem sucedida.
	*/
	private static boolean compilaCfopTabelaJava(SysConexao sysConexao, HashMap<Integer, String> nameOfCfopId, HashMap<Integer,
			Integer> cfopIdOfTabelaId, JFrame jFrame, SwingWorkerCompilaCfop swingWorkerCompilaCfop){
		// Códigos de retorno.
		boolean erro = false;
		boolean retorno = true;
		// Mensagens default e edits.
		String title = "Compilação de Estrutura de Tabelas";  // Título para diálogos.
		String message = null;
		String descricao = null;
		EditConfirmaComDetalhe editConfirmaComDetalhe = null;
		LogEventListener logEventListener = swingWorkerCompilaCfop;
		int tabelaId;    // Identificador de tabela.
		int cfopId;      // Identificador do tipo de processo.
		String nomeCfop; // Nome do tipo de processo.
		String descrCfop; // Descrição do tipo de processo.
		// Each process type gets an equal part of the routine's share.
		float progressParcial = progressFator/nameOfCfopId.size(); // Incremento de progressão por tipo de processo.
		// Varre todos os tipos de processo para compilar as tabelas enquanto a tarefa não for abortada.
		for (Iterator<Integer> i = nameOfCfopId.keySet().iterator(); i.hasNext(); ){ 
			cfopId = i.next();
			erro = false;
			progressTotal += progressParcial;
			if (swingWorkerCompilaCfop.isDone()) { break; }
			nomeCfop = nameOfCfopId.get(cfopId);
			// The process type is shown with its id, e.g. name Venda with id 12 gives Venda(12).
			descrCfop = nomeCfop+"("+cfopId+")";
			// Inicia compilação das tabelas do tipo de processo.
			if (swingWorkerCompilaCfop.isDone()) { break; }
			sendMensagem(logEventListener, "Compilando as estruturas das tabelas do tipo de processo "+descrCfop+" (Novo)... ");
			// Primeiro compila a correção de configuração.
			if (swingWorkerCompilaCfop.isDone()) { break; }
			StringBuffer codigoCorrecaoConfiguracao = new StringBuffer();
			boolean hasCorrecao = false;  // Para verificar se tem alterações.
			int i1 = 0;                    // Contador de tabelas com correção.
			CompTabela compTabela; // Para compilar as tabelas.
			for (Iterator<Integer> i0 = cfopIdOfTabelaId.keySet().iterator(); i0.hasNext(); ) {
				tabelaId = i0.next();
				// The Integer from the map is unboxed here, so the ids are compared by value.
				if (cfopIdOfTabelaId.get(tabelaId) != cfopId) { continue; } // Não é do tipo de processo atual.
				compTabela = new CompTabela(tabelaId, logEventListener);
				// Gera a correção se houver.
				if(!compTabela.compilaCorrecaoConfiguracao(i1 == 0)) { continue; } // Não houve mudança.
				hasCorrecao = true; // Houve mudanças.
				codigoCorrecaoConfiguracao.append(compTabela.getCodigoCorrecaoConfiguracao());
				i1++; // Próxima iteração.
			}
			// Agora pode verificar se tem alterações para o usuário verificar.
			if (hasCorrecao && swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso)) {
				message = "As correções das configurações das tabelas estão autorizadas?";
				descricao = codigoCorrecaoConfiguracao.toString();
				editConfirmaComDetalhe = new EditConfirmaComDetalhe(title, message, descricao);
				editConfirmaComDetalhe.showDialog(jFrame);
			}
			// Faz a alteração das tabelas, caso autorizado.
			if (hasCorrecao && (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso) ||
					editConfirmaComDetalhe.isAlteracoesAutorizadas())) {
				// All corrections of this process type run as one SQL batch, so a single failure
				// marks the whole process type as failed.
				if (sysConexao.executaSQL(codigoCorrecaoConfiguracao.toString(), null)) {
					sendMensagem(logEventListener, "Terminado! \n");
				} else {
					sendMensagem(logEventListener, "Falhou! \n");
					// Verifica se ignora erros. Se sim, segue em frente. Senão, encerra.
					if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
						retorno = false;
					}
					erro = true;
				}
			} else if (hasCorrecao) {
				// Deu dor de cabeça.
				sendMensagem(logEventListener, "Abortado! \n");
				// Refusing stops this and all later process types, with the corrections left
				// unapplied.
				retorno = false;
				break; // Como não tem alteração pode simplesmente sair fora.
			}
			// Agora compila a estrutura das tabelas.
			if (swingWorkerCompilaCfop.isDone()) { break; }
			StringBuffer codigoTabela = new StringBuffer();
			boolean hasAlteracoes = false;  // Para verificar se tem alterações.
			for (Iterator<Integer> i0 = cfopIdOfTabelaId.keySet().iterator(); i0.hasNext(); ) {
				tabelaId = i0.next();
				if (cfopIdOfTabelaId.get(tabelaId) != cfopId) { continue; } // Não é do tipo de processo atual.
				compTabela = new CompTabela(tabelaId, logEventListener);
				// Gera a alteração da estrutura se houver.
				if(!compTabela.compila()) { continue; } // Não houve mudança.
				hasAlteracoes = true; // Houve mudanças.
				codigoTabela.append(compTabela.getCodigoTabela());
			}
			// Agora pode verificar se tem alterações para o usuário verificar.
			if (hasAlteracoes && swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso)) {
				message = "As alterações nas estruturas das tabelas estão autorizadas?";
				descricao = codigoTabela.toString();
				editConfirmaComDetalhe = new EditConfirmaComDetalhe(title, message, descricao);
				editConfirmaComDetalhe.showDialog(jFrame);
			}
			// Faz a alteração das tabelas, caso autorizado.
			if (hasAlteracoes && (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso) ||
					editConfirmaComDetalhe.isAlteracoesAutorizadas())) {
				if (sysConexao.executaSQL(codigoTabela.toString(), null)) {
					sendMensagem(logEventListener, "Terminado! \n");
				} else {
					sendMensagem(logEventListener, "Falhou! \n");
					// Verifica se ignora erros. Se sim, segue em frente. Senão, encerra.
					if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
						retorno = false;
					}
					erro = true;
				}
			} else if (hasAlteracoes) {
				// Deu dor de cabeça.
				sendMensagem(logEventListener, "Abortado! \n");
				// Refusing the structure changes ends the loop after the corrections may already
				// have been applied.
				retorno = false;
				break; // Como não tem alteração pode simplesmente sair fora.
			} else {
				// Na verdade terminou.
				sendMensagem(logEventListener, "Terminado \n");
			}
			// Incrementa progresso.
			swingWorkerCompilaCfop.jProgressBar.setValue((int)progressTotal);
			// Coloca no buffer para visualização.
			resultados.add(new Resultados(erro, "Compilando as estruturas das tabelas do tipo de processo " + descrCfop + " (Novo)..."));
		}
		return retorno;
	}

}
