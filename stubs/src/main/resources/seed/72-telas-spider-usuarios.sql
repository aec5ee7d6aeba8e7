-- Seed of the screens of the menu Telas that scripts open: the spider chart (GraficoSpider), the users screen of a table
-- (CadastroUsuarios) and the pickers of a task (UtilTarefa.getId/getIds/getConsultaId), and the rows they read.
-- Task ids 740-749, table and field ids 7401-7429.

-- Skill levels of the team (GraficoSpider: one series per person, one axis per skill)
CREATE TABLE Habilidades(Habilidade_ID INT PRIMARY KEY, HabPessoa VARCHAR(50) NOT NULL, Habilidade VARCHAR(50) NOT NULL, HabNivel INT);
INSERT INTO Habilidades(Habilidade_ID, HabPessoa, Habilidade, HabNivel) VALUES
	(1, 'Carlos', 'Vendas', 5), (2, 'Carlos', 'Negociação', 4), (3, 'Carlos', 'Atendimento', 3), (4, 'Carlos', 'Informática', 2),
	(5, 'Marta', 'Vendas', 3), (6, 'Marta', 'Negociação', 2), (7, 'Marta', 'Atendimento', 5), (8, 'Marta', 'Informática', 4);

-- The definition of the table Usuarios (00-start.sql), so that a Cadastro lists its users and groups and CadastroUsuarios
-- (for the table whose singular name is Usuario) edits the groups of the one selected there; the list view is the object
-- whose read permission the Cadastro checks, each field under its label as the view compiler writes it (the order names
-- the view's column)
INSERT INTO CFOPsTabelas(CFOPsTabela_ID, CFOPsTabela, CTCFOPID, CTAlias, CTOrdenacao, Ajuda, Ordem) VALUES
	(7401, 'Usuarios', NULL, 'Usuários', 'Nome', 'Usuários e grupos', 4);
INSERT INTO CFOPsCampos(CFOPsCampo_ID, CFOPsCampo, CCPCFOPsTabelaID, CCPAlias, Ordem, CCPSysTypeID, CCPTipoDadoID, CCPReferenciaID, Ajuda) VALUES
	(7411, 'Usuario_ID', 7401, 'Código', 1, 56, 1, 7401, 'Código do usuário ou grupo'),
	(7412, 'Usuario', 7401, 'Nome', 2, 167, 2, NULL, 'Nome do usuário ou grupo'),
	(7413, 'IsGrupo', 7401, 'Grupo', 3, 104, 15, NULL, 'Grupo de usuários');
CREATE VIEW UsuariosLista AS SELECT Usuario_ID, Usuario [Nome], IsGrupo [Grupo] FROM Usuarios T;

-- Menu Telas: the chart, the users screen of Usuarios and of Clientes (which refuses it), and the Clientes a task is given
-- by the open Cadastro (Cadastros.Clientes) or Consulta (Cadastros.ClientesPorCidade), or else by the code typed in
INSERT INTO CFOPsTarefas(CFOPsTarefa_ID, CFOPsTarefa, CTFAlias, Ordem, CTFTipo, CTFCFOPsTarefaPaiID, CTFGrupoID, Ajuda, CTFCodificacao, CTFTipoEscopo, CTFScriptJava) VALUES
	(740, 'Telas.HabilidadesEquipe', 'Habilidades da Equipe', 40, 'S', 700, 3, 'Nível de cada pessoa em cada habilidade (spider)', 'J', 'M',
		'import com.quadelor.jbusiness.gui.formGrafico.*;
new GraficoSpider("Habilidades da Equipe", sysConexao, "SELECT HabPessoa, Habilidade, HabNivel FROM Habilidades ORDER BY Habilidade_ID").showPanel();'),
	(741, 'Telas.GruposUsuarios', 'Grupos dos Usuários', 41, 'S', 700, 3, 'Usuários e grupos: os grupos do usuário (ou os usuários do grupo) selecionado', 'J', 'M',
		'Cadastro cadastro = Cadastro.openCadastro(SysTabelaFormatada.getSysTabelaFormatada(sysConexao, "Usuarios", 0), null, new SysFiltroAll());
if (cadastro != null) CadastroUsuarios.openCadastroUsuarios(cadastro.getSysEscopo());'),
	(742, 'Telas.GruposClientes', 'Grupos dos Clientes', 42, 'S', 700, 3, 'A tela de usuários sobre a tabela Clientes, que não a tem', 'J', 'M',
		'CadastroUsuarios.openCadastroUsuarios(new SysEscopoFormatado(sysConexao, 0, "Clientes", null));'),
	(743, 'Telas.ClientesEscolhidos', 'Clientes Escolhidos', 43, 'S', 700, 3, 'Os clientes selecionados no cadastro ou na consulta de clientes abertos; sem eles, o código informado', 'J', 'M',
		'import com.quadelor.jbusiness.gui.formConsulta.Consulta;
String titulo = "Clientes Escolhidos";
Cadastro cadastro = (Cadastro) Panel.findPanel("Cadastros.Clientes");
Consulta consulta = (Consulta) Panel.findPanel("Cadastros.ClientesPorCidade");
Integer[] ids = null;
if (cadastro != null) {
	ids = UtilTarefa.getIds(null, titulo, cadastro);
} else {
	int id = consulta != null ? UtilTarefa.getConsultaId(null, titulo, consulta.getConsultaLista())
		: UtilTarefa.getId(sysConexao, null, titulo, "Informe o código do cliente:", null, "Clientes");
	if (id != 0) ids = new Integer[] { id };
}
StringBuilder texto = new StringBuilder();
if (ids != null)
	for (Integer id : ids)
		texto.append(id).append(" - ").append(sysConexao.readValorUnico("SELECT Cliente FROM Clientes WHERE Cliente_ID=?", new Object[] { id }, 0)).append("\n");
javax.swing.JOptionPane.showMessageDialog(null, texto.length() == 0 ? "Nenhum cliente escolhido" : texto.toString(), titulo, javax.swing.JOptionPane.INFORMATION_MESSAGE);');
