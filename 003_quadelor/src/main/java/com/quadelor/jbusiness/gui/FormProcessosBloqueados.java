/*
 * Lists the processes that are loaded or locked by a user, shown in a navigation grid, and unlocks
 * the selected one. On construction, inicializaProcessosBloqueados fills the session temp table
 * #ProcBloqs, and only then does initComponents bind a SysEscopo over that table to the grid. This
 * order matters because the grid reads from the table. Refresh rebuilds the table and reloads the
 * grid. desbloquearProcesso asks for confirmation, runs a batch that clears the lock inside a
 * transaction, then refreshes. Every step goes through SysConexao.getSysConexao(), and a local #
 * temp table is visible only in the session that created it.
 */
package com.quadelor.jbusiness.gui;

import com.quadelor.jbusiness.gui.formCadastro.CadastroNavegacaoGrade;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.swing.Acoes;
import com.quadelor.swing.ActionExtension;
import com.quadelor.swing.JOptionPane;
import com.quadelor.sys.escopo.SysEscopo;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JToolBar;

/**
 * <p>
 * FormProcessosBloqueados Módulo Geral do sistema que é responsável pela visualização, manutenção e navegação dos
 * Processos Bloqueados do Sistema.
 * </p>
 */
public class FormProcessosBloqueados extends Panel {

	private static final long serialVersionUID = 1L;

	// Variáveis de Interface
	protected final JToolBar jToolBar = new JToolBar();
	/**
	 * The grid that shows #ProcBloqs. initComponents gives it its SysEscopo, and refresh and
	 * desbloquearProcesso read it for reloading and selection.
	 */
	protected final CadastroNavegacaoGrade cadastroNavegacao = new CadastroNavegacaoGrade();

	// Variáveis de execução
	protected SysEscopo sysEscopo;

	/** Cria uma nova instância de FormProcessosBloqueados */
	public FormProcessosBloqueados() {
		// The temp table has to exist before initComponents configures the scope that queries it.
		// A failure here shows a message, but construction still goes on.
		inicializaProcessosBloqueados();
		initComponents();
		initAcoes();
	}

	public SysConexao getSysConexao() {
		return SysConexao.getSysConexao();
	}

	/**
	 * Inicialização do gerenciador de Ações desta classe.
	 */
	@Override
	protected void initAcoes() {
		Acoes.setupAcao(this);

		Acoes.buildJToolBar(this, jToolBar, new String[] { "actionRefresh", "actionDesbloquearProcesso" });
		Acoes.buildKeyBinding(this, this, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, new String[] { "actionRefresh",
				"actionDesbloquearProcesso" });
	}

	/**
	 * Método chamado por construtores para inicializar o formulário com as bibliotecas Swing.
	 */
	@Override
	public void initComponents() {
		// The toolbar is vertical on the left, and the grid fills the center.
		setName("Processos Bloqueados");
		setLayout(new BorderLayout());

		jToolBar.setFloatable(false);
		jToolBar.setOrientation(JToolBar.VERTICAL);
		jToolBar.setBackground(Color.BLACK);
		Acoes.setIconSize(jToolBar, 16);
		add(jToolBar, BorderLayout.WEST);

		configuraSysEscopo();
		cadastroNavegacao.setSysEscopo(sysEscopo);

		add(cadastroNavegacao, BorderLayout.CENTER);
	}

	/**
	 * Configura o Escopo que gerenciará os campos exibidos e a seleção dos registros dos processos bloqueados.
	 */
	private void configuraSysEscopo() {

		// Bracketed aliases set the grid's column headers. ProcBloq_ID comes first, the key of the
		// temp table.
		String campos = "ProcBloq_ID, ProcessoID Processo_ID, CFOP [Tipo do Processo], CFOPsFase [Fase do Processo], UsBloq [Bloqueado Por], Carregado";
		String from = "dbo.#ProcBloqs";
		String orderBy = "CFOP, UsBLoq, Processo_ID";
		// Adds the joins that supply CFOPsFase through the process's current phase. The where
		// clause "0=0" keeps every row.
		String fromAdicional = "INNER JOIN Processos with (nolock) ON Processo_ID=ProcessoID INNER JOIN CFOPsFases with (nolock) ON ProcCFOPsFaseID=CFOPsFase_ID";

		sysEscopo = new SysEscopo("ProcBloqs", "Processos Bloqueados", "Visualiza os processos bloqueados", campos,
				from, "0=0", orderBy);
		sysEscopo.setFromAdicional(fromAdicional);
	}

	/**
	 * Busca todos os processos bloqueados no banco de dados e gera uma tabela auxiliar para navegação.
	 * 
	 * @return True, se a operação foi executada com sucesso e false, caso não seja possível obter os registros.
	 */
	private boolean inicializaProcessosBloqueados() {
		// Recreates #ProcBloqs each time: it drops an existing copy first, so repeated refreshes
		// do not fail on CREATE TABLE.
		String comando = "SET NOCOUNT ON \n";
		comando += " DECLARE @Comando   VARCHAR(8000) \n";
		comando += " DECLARE @Extensao  VARCHAR(05) \n";
		comando += " DECLARE @CFOPID    INT \n";

		comando += " IF EXISTS(SELECT * FROM tempdb..sysobjects WITH(NOLOCK) WHERE id=OBJECT_ID('tempdb..#ProcBloqs')) \n";
		comando += "   DROP TABLE dbo.#ProcBloqs \n";
		comando += " CREATE TABLE dbo.#ProcBloqs \n";
		comando += "   (ProcBloq_ID INT PRIMARY KEY IDENTITY, \n";
		comando += "    CFOP        VARCHAR(100), \n";
		comando += "    ProcessoID  INT, \n";
		comando += "    UsBloqID    INT, \n";
		comando += "    UsBloq      VARCHAR(100), \n";
		comando += "    Carregado   BIT) \n";

		comando += " DECLARE CFOPs CURSOR LOCAL FAST_FORWARD FOR \n";
		// Walks the process types with id above 3 whose editor group the current login belongs to.
		// The group name is GR_ plus the id padded to 5 digits, so 42 gives GR_00042.
		comando += "   SELECT CFOP_ID FROM CFOPs with (nolock) WHERE CFOP_ID>3 AND IS_MEMBER('GR_'+RIGHT('00000'+CONVERT(VARCHAR, CFPEditoresID),5))=1 ORDER BY Ordem \n";
		comando += " SET @Extensao='' SET @Comando='' \n";
		comando += " OPEN CFOPs \n";
		comando += " FETCH NEXT FROM CFOPs INTO @CFOPID \n";
		comando += " WHILE @@FETCH_STATUS=0 \n";
		comando += "   BEGIN \n";
		comando += "   -- Insere na Tabela #ProcBloqs os Processos Bloqueados que estão Carregados \n";
		// Per type, the suffix names a per-type table. CFOP_ID 7 gives Processos00007Clc. Every
		// process with a row there is inserted with Carregado=1, but only if that table exists.
		comando += "   SET @Extensao=RIGHT('00000'+CONVERT(VARCHAR, @CFOPID), 5) \n";
		comando += "   SET @Comando = \n";
		comando += "     'INSERT INTO #ProcBloqs(ProcessoID, Carregado) '+CHAR(13)+CHAR(10)+ \n";
		comando += "     '  SELECT P.Processo_ID, 1 '+CHAR(13)+CHAR(10)+ \n";
		comando += "     '    FROM Processos P with (nolock) INNER JOIN Processos'+@Extensao+'Clc Clc WITH (NOLOCK) ON P.Processo_ID=Clc.Processo_ID' \n";
		comando += "   IF EXISTS(SELECT * FROM sysobjects with (nolock) WHERE id=OBJECT_ID('Processos'+@Extensao+'Clc')) EXEC(@Comando) \n";
		comando += "   SET @Comando='' SET @Extensao='' \n";
		comando += "   FETCH NEXT FROM CFOPs INTO @CFOPID \n";
		comando += "   END \n";
		comando += " Close CFOPs \n";
		comando += " DEALLOCATE CFOPs \n";

		comando += " -- Insere na Tabela #ProcBloqs os Processos Bloqueados que não estão Carregados \n";
		// Then adds the processes that have a lock user (UsBloqID not null) and are not already
		// listed, marked Carregado=0.
		comando += " INSERT INTO #ProcBloqs(ProcessoID, Carregado) \n";
		comando += "   SELECT Processo_ID, 0 FROM Processos with (nolock)\n";
		comando += "     WHERE UsBloqID IS NOT NULL AND Processo_ID NOT IN (SELECT ProcessoID FROM #ProcBloqs) \n";

		comando += " -- Atualiza os Campos CFOP, UsBloqID e UsBloq da Tabela #ProcBloqs \n";
		comando += " UPDATE #ProcBloqs \n";
		// Fills in the type name through the process's phase, and the locking user's id and name,
		// for every row gathered above.
		comando += "   SET CFOP=(SELECT CFOP FROM CFOPs with (nolock) WHERE CFOP_ID IN (SELECT CFACFOPID FROM CFOPsFases with (nolock) WHERE CFOPsFase_ID=P.ProcCFOPsFaseID)), \n";
		comando += "       UsBloqID=P.UsBloqID, \n";
		comando += "       UsBloq=(SELECT Usuario FROM Usuarios WITH(NOLOCK) WHERE Usuario_ID=P.UsBloqID) \n";
		comando += "   FROM Processos P WITH(NOLOCK) INNER JOIN #ProcBloqs PB ON P.Processo_ID=PB.ProcessoID ";

		// On failure, shows a message and returns false. Callers do not check the result.
		if (!getSysConexao().executaSQL(comando)) {
			JOptionPane.showMessageDialog(null, "Não foi possível obter os registros.");
			return false;
		}
		return true;

	}

	@ActionExtension
	public void refresh() {
		// Rebuilds the temp table, then invalidates and revalidates the scope's records so the
		// grid reloads from it.
		inicializaProcessosBloqueados();
		cadastroNavegacao.getSysEscopo().invalidaSysRegistros();
		cadastroNavegacao.getSysEscopo().revalidaSysRegistros();
	}

	@ActionExtension
	public void desbloquearProcesso() {
		// The selected grid id is bound below as @ProcBloqID, the temp table's key. A value of 0
		// or less is treated as no selection.
		int id = cadastroNavegacao.getId();
		if (id <= 0) {
			JOptionPane.showMessageDialog(null, "Selecione um registro para desbloquear.");
			return;
		}

		String titulo = "Atenção";
		String mensagem = "Se o processo estiver sendo utilizado pelo usuário as últimas alterações que não foram gravadas serão perdidas. \nDeseja cancelar está operação?";

		// The question asks whether to cancel, so YES aborts. Any other answer goes on to unlock.
		int result = JOptionPane.showConfirmDialog(null, mensagem, titulo, javax.swing.JOptionPane.YES_NO_OPTION);

		if (result == javax.swing.JOptionPane.YES_OPTION) {

			JOptionPane.showMessageDialog(null, "Operação cancelada com sucesso!");
			return;
		}

		String comando = "--SET ANSI_WARNINGS OFF \n";
		comando += " DECLARE @CFOPID     INT \n";
		comando += " DECLARE @ProcBloqID INT \n";
		comando += " DECLARE @ProcessoID INT \n";
		comando += " DECLARE @Extensao   VARCHAR(5) \n";
		comando += " DECLARE @Comando    VARCHAR(8000) \n";
		comando += " SET NOCOUNT ON \n";

		comando += " SET @ProcBloqID=? \n";
		// Maps the temp-table key to the real process, then finds its type only if the user
		// belongs to that type's editor group. With no match, it raises error 60001 with the
		// process number and stops before changing anything.
		comando += " SELECT @ProcessoID=ProcessoID FROM dbo.#ProcBloqs WITH(NOLOCK) WHERE ProcBloq_ID=@ProcBloqID \n";
		comando += " SELECT @CFOPID=CFACFOPID FROM CFOPs WITH(NOLOCK) \n";
		comando += "     INNER JOIN CFOPsFases WITH(NOLOCK) ON CFOP_ID=CFACFOPID \n";
		comando += "   WHERE IS_MEMBER('GR_'+RIGHT('00000'+CONVERT(VARCHAR,CFOPs.CFPEditoresID),5))=1 \n";
		comando += "     AND CFOPsFase_ID=(SELECT ProcCFOPsFaseID FROM Processos WITH(NOLOCK) WHERE Processo_ID=@ProcessoID) \n";
		comando += " IF @CFOPID IS NULL \n";
		comando += "   BEGIN \n";
		comando += "   SET @Comando='Não foi possível Desbloquear o Processo nº: '+CONVERT(VARCHAR, @ProcessoID) \n";
		comando += "   RAISERROR(60001,11,1, @Comando) \n";
		comando += "   RETURN \n";
		comando += "   END \n";
		comando += " SET @Extensao=RIGHT('00000'+CONVERT(VARCHAR,@CFOPID),5) \n";
		// Clears the lock, then runs the type's GetSet procedure with 'D' for the process. For
		// type 7 that is "EXEC GetSet00007 <id> , 'D'". The transaction commits only when @@Error
		// is 0.
		comando += " BEGIN TRAN \n";
		comando += " UPDATE Processos SET UsBloqID=NULL WHERE Processo_ID=@ProcessoID \n";
		comando += " --Descarga das tabelas temporárias \n";
		comando += " SET @Comando='EXEC GetSet'+@Extensao+' '+CONVERT(VARCHAR, @ProcessoID)+' , ''D''' \n";
		comando += " EXEC(@Comando) \n";
		comando += " IF @@Error=0 COMMIT ELSE ROLLBACK";
		Object[] parametro = { id };

		getSysConexao().executaSQL(comando, parametro);
		// Reloads the list so the unlocked process drops off or shows its new state.
		refresh();
	}

}
