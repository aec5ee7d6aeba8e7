-- Seed of the reports (Relatorio, SysRelatorio, SysRelatorioDinamico, Relatorios2Jasper, e-mail of a report).
-- Task ids 400-419, group ids 400-419.

-- Stored reports (SysRelatorio): JRXML source (CFRSource) and compiled report (CFRJasperReport, written by
-- SysRelatorio.saveJasperReport). 1 is listed from the menu; 2 and 3 are the templates of the dynamic report
-- of a grid (Relatorio.executaRelatorioDinamico looks them up by name); 4 receives the conversion of the
-- old report definition 4 below (Other.convertRelatorio writes CFRSource under the same id).
CREATE TABLE CFOPsRelatorios(
	CFOPsRelatorio_ID INT IDENTITY PRIMARY KEY, CFOPsRelatorio VARCHAR(100), CFRSource VARCHAR(MAX), CFRJasperReport VARBINARY(MAX));
INSERT INTO CFOPsRelatorios(CFOPsRelatorio_ID, CFOPsRelatorio, CFRSource) VALUES
	(1, 'Tarefas do Sistema', '<?xml version="1.0" encoding="UTF-8"?>
<jasperReport xmlns="http://jasperreports.sourceforge.net/jasperreports" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" xsi:schemaLocation="http://jasperreports.sourceforge.net/jasperreports http://jasperreports.sourceforge.net/xsd/jasperreport.xsd" name="TarefasDoSistema" pageWidth="595" pageHeight="842" columnWidth="555" leftMargin="20" rightMargin="20" topMargin="20" bottomMargin="20">
	<queryString><![CDATA[SELECT CFOPsTarefa_ID, CFOPsTarefa, CTFAlias FROM CFOPsTarefas ORDER BY CFOPsTarefa_ID]]></queryString>
	<field name="CFOPsTarefa_ID" class="java.lang.Integer"/>
	<field name="CFOPsTarefa" class="java.lang.String"/>
	<field name="CTFAlias" class="java.lang.String"/>
	<title><band height="30"><staticText><reportElement x="0" y="0" width="555" height="24"/><textElement><font size="16" isBold="true"/></textElement><text><![CDATA[Tarefas do Sistema]]></text></staticText></band></title>
	<columnHeader><band height="16">
		<staticText><reportElement x="0" y="0" width="60" height="14"/><textElement><font isBold="true"/></textElement><text><![CDATA[Id]]></text></staticText>
		<staticText><reportElement x="60" y="0" width="300" height="14"/><textElement><font isBold="true"/></textElement><text><![CDATA[Tarefa]]></text></staticText>
		<staticText><reportElement x="360" y="0" width="195" height="14"/><textElement><font isBold="true"/></textElement><text><![CDATA[Nome]]></text></staticText>
	</band></columnHeader>
	<detail><band height="14">
		<textField isBlankWhenNull="true"><reportElement x="0" y="0" width="60" height="14"/><textFieldExpression><![CDATA[$F{CFOPsTarefa_ID}]]></textFieldExpression></textField>
		<textField isBlankWhenNull="true"><reportElement x="60" y="0" width="300" height="14"/><textFieldExpression><![CDATA[$F{CFOPsTarefa}]]></textFieldExpression></textField>
		<textField isBlankWhenNull="true"><reportElement x="360" y="0" width="195" height="14"/><textFieldExpression><![CDATA[$F{CTFAlias}]]></textFieldExpression></textField>
	</band></detail>
	<pageFooter><band height="14"><textField><reportElement x="455" y="0" width="100" height="14"/><textElement textAlignment="Right"/><textFieldExpression><![CDATA["Página " + $V{PAGE_NUMBER}]]></textFieldExpression></textField></band></pageFooter>
</jasperReport>'),
	(2, 'Relatório Dinâmico Retrato', '<?xml version="1.0" encoding="UTF-8"?>
<jasperReport xmlns="http://jasperreports.sourceforge.net/jasperreports" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" xsi:schemaLocation="http://jasperreports.sourceforge.net/jasperreports http://jasperreports.sourceforge.net/xsd/jasperreport.xsd" name="RelatorioDinamicoRetrato" pageWidth="595" pageHeight="842" columnWidth="555" leftMargin="20" rightMargin="20" topMargin="20" bottomMargin="20">
	<parameter name="NomeEmpresa" class="java.lang.String"/>
	<parameter name="NomeRelatorio" class="java.lang.String"/>
	<title><band height="36">
		<textField isBlankWhenNull="true"><reportElement x="0" y="0" width="555" height="16"/><textElement><font size="12" isBold="true"/></textElement><textFieldExpression><![CDATA[$P{NomeEmpresa}]]></textFieldExpression></textField>
		<textField isBlankWhenNull="true"><reportElement x="0" y="18" width="555" height="16"/><textElement><font size="12"/></textElement><textFieldExpression><![CDATA[$P{NomeRelatorio}]]></textFieldExpression></textField>
	</band></title>
	<pageHeader><band height="0"/></pageHeader>
	<columnHeader><band height="0"/></columnHeader>
	<detail><band height="0"/></detail>
	<columnFooter><band height="0"/></columnFooter>
	<pageFooter><band height="14"><textField><reportElement x="455" y="0" width="100" height="14"/><textElement textAlignment="Right"/><textFieldExpression><![CDATA["Página " + $V{PAGE_NUMBER}]]></textFieldExpression></textField></band></pageFooter>
</jasperReport>'),
	(3, 'Relatório Dinâmico Paisagem', '<?xml version="1.0" encoding="UTF-8"?>
<jasperReport xmlns="http://jasperreports.sourceforge.net/jasperreports" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" xsi:schemaLocation="http://jasperreports.sourceforge.net/jasperreports http://jasperreports.sourceforge.net/xsd/jasperreport.xsd" name="RelatorioDinamicoPaisagem" pageWidth="842" pageHeight="595" columnWidth="802" leftMargin="20" rightMargin="20" topMargin="20" bottomMargin="20">
	<parameter name="NomeEmpresa" class="java.lang.String"/>
	<parameter name="NomeRelatorio" class="java.lang.String"/>
	<title><band height="36">
		<textField isBlankWhenNull="true"><reportElement x="0" y="0" width="802" height="16"/><textElement><font size="12" isBold="true"/></textElement><textFieldExpression><![CDATA[$P{NomeEmpresa}]]></textFieldExpression></textField>
		<textField isBlankWhenNull="true"><reportElement x="0" y="18" width="802" height="16"/><textElement><font size="12"/></textElement><textFieldExpression><![CDATA[$P{NomeRelatorio}]]></textFieldExpression></textField>
	</band></title>
	<pageHeader><band height="0"/></pageHeader>
	<columnHeader><band height="0"/></columnHeader>
	<detail><band height="0"/></detail>
	<columnFooter><band height="0"/></columnFooter>
	<pageFooter><band height="14"><textField><reportElement x="702" y="0" width="100" height="14"/><textElement textAlignment="Right"/><textFieldExpression><![CDATA["Página " + $V{PAGE_NUMBER}]]></textFieldExpression></textField></band></pageFooter>
</jasperReport>'),
	(4, 'Usuários do Grupo', NULL);
ALTER TABLE CFOPsRelatorios ALTER COLUMN CFOPsRelatorio_ID RESTART WITH 100;

-- Company name printed on the dynamic report (SysRelatorioDinamico.showRelatorioDinamico)
CREATE TABLE IF NOT EXISTS Contratos(Contrato_ID INT IDENTITY PRIMARY KEY);
ALTER TABLE Contratos ADD COLUMN IF NOT EXISTS CTRNomeEmprRelatorios VARCHAR(100);
INSERT INTO Contratos(CTRNomeEmprRelatorios) VALUES ('Empresa de Demonstração Ltda.');

-- Old report definition converted to JRXML by Relatorios2Jasper (Other.convertRelatorio): the data source
-- concatenates the parameter Grupo; the fields hold VBScript expressions (RPCTipo 0) and fixed texts (1).
-- RPCParametros: font name (20), size (4), bold, italic, underline, strike (1 each), fore color (9).
CREATE TABLE Relatorios(
	Relatorio_ID INT PRIMARY KEY, Relatorio VARCHAR(100), RPDataSource VARCHAR(MAX), RPXOffSet INT, RPYOffSet INT, RPPrinter VARCHAR(100),
	RPOrientation SMALLINT, RPPaperSize SMALLINT, RPPaperHeight INT, RPPaperWidth INT, LeitoresID INT, RPExecPrepare VARCHAR(MAX),
	RPViewPrint BIT, RPZebrado BIT, RPCFOPsTabelaID INT, Ajuda VARCHAR(1000), RPExecAntesNew VARCHAR(MAX), RPJRXML VARCHAR(MAX));
INSERT INTO Relatorios(Relatorio_ID, Relatorio, RPDataSource, RPOrientation, RPPaperSize, RPPaperHeight, RPPaperWidth, RPExecPrepare, RPViewPrint, RPZebrado) VALUES
	(4, 'Usuários do Grupo', '"SELECT Usuario_ID, Usuario FROM Usuarios WHERE IsGrupo=" & Grupo & " ORDER BY Usuario"', 0, 9, 16838, 11906, '', 1, 1);
CREATE TABLE RelatoriosFields(RelatoriosField_ID INT PRIMARY KEY, RelatoriosField VARCHAR(100), RFTipoID INT, RFRelatorioID INT);
INSERT INTO RelatoriosFields(RelatoriosField_ID, RelatoriosField, RFTipoID, RFRelatorioID) VALUES
	(1, 'Usuario_ID', 1, 4),
	(2, 'Usuario', 3, 4);
CREATE TABLE RelatoriosSecaos(
	RelatoriosSecao_ID INT PRIMARY KEY, RelatoriosSecao VARCHAR(100), RPSGap VARCHAR(20), RPSOrdem INT, RPSHHeight INT, RPSFHeight INT, RPSRelatorioID INT);
INSERT INTO RelatoriosSecaos(RelatoriosSecao_ID, RelatoriosSecao, RPSOrdem, RPSRelatorioID) VALUES
	(1, 'Relatório', 1, 4),
	(2, 'Página', 2, 4),
	(3, 'Detalhe', 3, 4);
CREATE TABLE RelatoriosCampos(
	RelatoriosCampo_ID INT PRIMARY KEY, RelatoriosCampo VARCHAR(100), RPCTipo INT, RPCSourceField VARCHAR(MAX), RPCHAlign SMALLINT, RPCVAlign SMALLINT,
	RPCTop INT, RPCLeft INT, RPCWidth INT, RPCHeight INT, RPCVisible BIT, RPCParametros VARCHAR(100), RPCRelatoriosSecaoID INT, RPCSourceJasper VARCHAR(MAX));
INSERT INTO RelatoriosCampos(RelatoriosCampo_ID, RelatoriosCampo, RPCTipo, RPCSourceField, RPCHAlign, RPCVAlign, RPCTop, RPCLeft, RPCWidth, RPCHeight, RPCVisible, RPCParametros, RPCRelatoriosSecaoID) VALUES
	(1, 'Titulo', 1, 'Usuários do Grupo', 2, 0, 0, 0, 10000, 400, 1, 'Arial                 141000        0', 1),
	(2, 'Emissao', 0, '"Emitido em " & Date', 0, 0, 0, 0, 6000, 240, 1, 'Arial                 100000        0', 2),
	(3, 'Codigo', 0, 'Dados("Usuario_ID")', 1, 0, 0, 0, 1600, 240, 1, 'Arial                 100000        0', 3),
	(4, 'Nome', 0, 'UCase(Dados("Usuario"))', 0, 0, 0, 2000, 6000, 240, 1, 'Arial                 100000        0', 3);

-- E-mail of a report: the user's SMTP settings (Other.getDadosSmtp) point at the loopback SMTP stand-in
-- (standin.relatorio.ServidorSmtp, port 2525); UsEmail is the sender (Relatorio.getMailFrom).
ALTER TABLE Usuarios ADD COLUMN IF NOT EXISTS UsEmail VARCHAR(100);
ALTER TABLE Usuarios ADD COLUMN IF NOT EXISTS UsTextoEmail VARCHAR(1000);
ALTER TABLE Usuarios ADD COLUMN IF NOT EXISTS UsFilialID INT;
ALTER TABLE Usuarios ADD COLUMN IF NOT EXISTS UsIpSmtp VARCHAR(100);
ALTER TABLE Usuarios ADD COLUMN IF NOT EXISTS UsPortaSmtp INT;
ALTER TABLE Usuarios ADD COLUMN IF NOT EXISTS UsUsuarioSmtp VARCHAR(100);
ALTER TABLE Usuarios ADD COLUMN IF NOT EXISTS UsSenhaSmtp VARCHAR(100);
ALTER TABLE Usuarios ADD COLUMN IF NOT EXISTS UsAutSSLSmtp BIT;
UPDATE Usuarios SET UsEmail='admin@localhost', UsIpSmtp='127.0.0.1', UsPortaSmtp=2525 WHERE Usuario='admin';
-- (the branch's SMTP columns, read when the user's are NULL, are added to Filials by 85-relatorios-filiais.sql)
CREATE TABLE IF NOT EXISTS CFOPsCampos(CFOPsCampo_ID INT IDENTITY PRIMARY KEY);
ALTER TABLE CFOPsCampos ADD COLUMN IF NOT EXISTS CFOPsCampo VARCHAR(100);
ALTER TABLE CFOPsCampos ADD COLUMN IF NOT EXISTS CCPTipoDadoID INT;

-- Security groups that allow the export to Excel and the dynamic report of a grid ("All_" + action), with admin
-- (US_00004) as member
INSERT INTO Usuarios(Usuario_ID, Usuario, IsGrupo) VALUES
	(400, 'All_Exporta', 1),
	(401, 'All_RelatorioDinamico', 1);
INSERT INTO sysusers(uid, name, sid, islogin, issqluser, issqlrole, hasdbaccess) VALUES
	(16800, 'GR_00400', NULL, 0, 0, 1, 0),
	(16801, 'GR_00401', NULL, 0, 0, 1, 0);
INSERT INTO sysmembers(memberuid, groupuid) VALUES (5, 16800), (5, 16801);

-- Menu Relatórios: the stored report (compiled from its JRXML on first use) and the conversion of the old
-- report definition, opened in Relatorio
INSERT INTO CFOPsTarefas(CFOPsTarefa_ID, CFOPsTarefa, CTFAlias, Ordem, CTFTipo, CTFCFOPsTarefaPaiID, CTFGrupoID, Ajuda, CTFCodificacao, CTFTipoEscopo, CTFScriptJava) VALUES
	(400, 'Relatorios', 'Relatórios', 40, 'R', 0, 3, 'Relatórios', NULL, 'M', NULL),
	(401, 'Relatorios.Tarefas', 'Tarefas do Sistema', 1, 'S', 400, 3, 'Abre o relatório das tarefas do sistema', 'J', 'M',
		'import com.quadelor.jbusiness.gui.formRelatorio.Relatorio;
SysRelatorio sysRelatorio = SysRelatorio.getSysRelatorio(sysConexao, 1);
if (sysConexao.readBinary("CFRJasperReport", "CFOPsRelatorios", 0, 1) == null) {
	sysRelatorio.getSource();
	sysRelatorio.saveJasperReport();
}
new Relatorio(sysRelatorio, null).showPanel();'),
	(402, 'Relatorios.ConverteUsuarios', 'Converte Usuários do Grupo', 2, 'S', 400, 3, 'Converte a definição antiga do relatório Usuários do Grupo para JRXML e abre o relatório', 'J', 'M',
		'import com.quadelor.jbusiness.gui.formRelatorio.Relatorio;
Other.convertRelatorio(sysConexao, 4);
SysRelatorio sysRelatorio = SysRelatorio.getSysRelatorio(sysConexao, 4);
sysRelatorio.loadXmlSource();
if (sysRelatorio.saveJasperReport()) {
	Map parametros = new HashMap();
	parametros.put("Grupo", "1");
	new Relatorio(sysRelatorio, parametros).showPanel();
}'),
	(403, 'Relatorios.Designer', 'Edita Tarefas do Sistema', 3, 'S', 400, 3, 'Abre o relatório das tarefas do sistema no editor de relatórios', 'J', 'M',
		'SysRelatorio.edita(sysConexao, 1);'),
	(404, 'Relatorios.DesignerCarrega', 'Carrega no Editor', 4, 'S', 400, 3, 'Escolhe um relatório e o carrega no editor de relatórios', 'J', 'M',
		'SysRelatorio.abreIReport();
SysRelatorio.loadReportToIReport();'),
	(405, 'Relatorios.DesignerSalva', 'Salva do Editor', 5, 'S', 400, 3, 'Salva o relatório ativo do editor de relatórios e o compila', 'J', 'M',
		'SysRelatorio.saveActiveReportFromIReport();');
