-- Seed of the Cytalor credit query (002_com): a stored answer, the report over its lines and the menu tasks.
-- Ids 950-959. The query task points Cytalor_New.consulta at the bureau's stand-in (standin.cytalor.ServidorCytalor)
-- on localhost:13324.

-- Files of the clients: ArqConteudo is the program's complex object (byte 0 the type, 252 bytes of UTF-16LE name,
-- then the file), here the bureau's answer for the document 012345678 as the query received it.
CREATE TABLE IF NOT EXISTS Arquivos(Arquivo_ID INT PRIMARY KEY, Arquivo VARCHAR(100), ArqClienteID INT, ArqConteudo VARBINARY(MAX));
INSERT INTO Arquivos(Arquivo_ID, Arquivo, ArqClienteID, ArqConteudo) VALUES (950, 'Cytalor 012345678', 1,
	X'0243007900740061006C006F0072005F003000310032003300340035003600370038002E00740078007400000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000'
	|| STRINGTOUTF8('#INI0000#L01000002CADASTRO ATIVO NA RECEITA FEDERAL                                                            #L010101USUARIO _CYTALOR                                            2010072010:30:00R$12.345.678/0001         20100720 #L010102EMPRESA CONSULTADA 012345678 LTDA                                              #L010103COMERCIO VAREJISTA DE ARTIGOS DE PAPELARIA                            #L010104SAO PAULO                     SP0130500000011030000000030000001    #L01010820100720000000010000000000001000000000000100000BRASILEIRA  PRIVADA     LIMITADA     #L010109F123456789    09SOCIO ADMINISTRADOR DA EMPRESA 012345678                         BRASILEIRA  100020050301 1000  #L0701012007201010:30:0007500120  #L010198CONSULTA RESPONDIDA PELO SERVIDOR DE TESTES                                    #FIM9999'));

-- The report over the answer's lines (Cytalor.executaRelatorio fills the connection's table #Cytalor)
INSERT INTO CFOPsRelatorios(CFOPsRelatorio_ID, CFOPsRelatorio, CFRSource) VALUES
	(950, 'Consulta Cytalor', '<?xml version="1.0" encoding="UTF-8"?>
<jasperReport xmlns="http://jasperreports.sourceforge.net/jasperreports" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" xsi:schemaLocation="http://jasperreports.sourceforge.net/jasperreports http://jasperreports.sourceforge.net/xsd/jasperreport.xsd" name="ConsultaCytalor" pageWidth="595" pageHeight="842" columnWidth="555" leftMargin="20" rightMargin="20" topMargin="20" bottomMargin="20">
	<parameter name="Texto" class="java.lang.String"/>
	<queryString><![CDATA[SELECT Negrito, Texto FROM #Cytalor ORDER BY Cytalor_ID]]></queryString>
	<field name="Negrito" class="java.lang.Boolean"/>
	<field name="Texto" class="java.lang.String"/>
	<title><band height="24"><staticText><reportElement x="0" y="0" width="555" height="20"/><textElement><font size="14" isBold="true"/></textElement><text><![CDATA[Consulta Cytalor]]></text></staticText></band></title>
	<detail><band height="11">
		<textField isBlankWhenNull="true"><reportElement x="0" y="0" width="555" height="11"/><textElement markup="html"><font fontName="Monospaced" size="7"/></textElement><textFieldExpression><![CDATA[$F{Texto}]]></textFieldExpression></textField>
	</band></detail>
</jasperReport>');

-- Menu Cytalor: the query of a CNPJ/CPF (root) at the bureau and the report of the stored answer
INSERT INTO CFOPsTarefas(CFOPsTarefa_ID, CFOPsTarefa, CTFAlias, Ordem, CTFTipo, CTFCFOPsTarefaPaiID, CTFGrupoID, Ajuda, CTFCodificacao, CTFTipoEscopo, CTFScriptJava) VALUES
	(950, 'Cytalor', 'Cytalor', 95, 'R', 0, 3, 'Consulta de crédito Cytalor', NULL, 'M', NULL),
	(951, 'Cytalor.Consulta', 'Consultar CNPJ/CPF', 1, 'S', 950, 3, 'Consulta um CNPJ/CPF no Cytalor e lê a resposta', 'J', 'M',
		'import com.quadelor.cytalor.Cytalor_New;
String cnpjcpf = javax.swing.JOptionPane.showInputDialog(null, "CNPJ/CPF (raiz) a consultar:", "Consulta Cytalor", javax.swing.JOptionPane.QUESTION_MESSAGE);
if (cnpjcpf != null && Cytalor_New.consulta("localhost", 13324, null, null, cnpjcpf.trim())) {
	javax.swing.JOptionPane.showMessageDialog(null, "Resposta lida (" + new Cytalor_New().getRetorno().length() + " caracteres):\n"
		+ new Cytalor_New().getRetorno().substring(0, 110), "Consulta Cytalor", javax.swing.JOptionPane.INFORMATION_MESSAGE);
}'),
	(952, 'Cytalor.Relatorio', 'Relatório da consulta armazenada', 2, 'S', 950, 3, 'Abre o relatório da resposta guardada no arquivo 950', 'J', 'M',
		'import com.quadelor.cytalor.Cytalor;
SysRelatorio sysRelatorio = SysRelatorio.getSysRelatorio(sysConexao, 950);
if (sysConexao.readBinary("CFRJasperReport", "CFOPsRelatorios", 0, 950) == null) {
	sysRelatorio.getSource();
	sysRelatorio.saveJasperReport();
}
new Cytalor().executaRelatorio(950, 950);');
