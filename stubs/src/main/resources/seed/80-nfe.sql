-- Seed of NF-e 2.00 (com.quadelor.nfe2.NFe2) and NFS-e (com.quadelor.nfse.NFSe): the branch and its
-- company, the service addresses (pointing at the SEFAZ stand-in br.gov.sefaz.standin.ServidorSefaz
-- on https://localhost:18443, run from the program's folder: it makes the test certificates there),
-- batch 80 with note 801 and its item, the empty batch 81, the NFS-e note 1291 with its items, and the
-- menu tasks. Ids 80..89 and 800..8999 belong to this script; note 1291 is the one NFSe.main reads.

-- Status codes of the web services and the environments (Dados of a DadosTipo)
CREATE TABLE DadosTipos(DadosTipo_ID INT PRIMARY KEY, DadosTipo VARCHAR(100) NOT NULL);
CREATE TABLE Dados(Dado_ID INT PRIMARY KEY, Dado VARCHAR(200), DadCodigo VARCHAR(20), DadDadosTipoID INT);
INSERT INTO DadosTipos(DadosTipo_ID, DadosTipo) VALUES (80, 'Situações da nfe'), (81, 'Ambiente NF-e');
INSERT INTO Dados(Dado_ID, Dado, DadCodigo, DadDadosTipoID) VALUES
	(800, 'Autorizado o uso da NF-e', '100', 80),
	(801, 'Cancelamento de NF-e homologado', '101', 80),
	(802, 'Inutilização de número homologado', '102', 80),
	(803, 'Lote recebido com sucesso', '103', 80),
	(804, 'Lote processado', '104', 80),
	(805, 'Lote em processamento', '105', 80),
	(806, 'Lote não localizado', '106', 80),
	(807, 'Uso denegado', '110', 80),
	(808, 'Rejeição: duplicidade de NF-e', '204', 80),
	(809, 'Rejeição: NF-e não consta na base de dados da SEFAZ', '217', 80),
	(810, 'Rejeição: NF-e já está cancelada', '218', 80),
	(811, 'Rejeição: protocolo difere do cadastrado', '222', 80),
	(812, 'Rejeição: falha no schema XML', '225', 80),
	(813, 'Rejeição: assinatura difere do calculado', '297', 80),
	(818, 'Produção', '1', 81),
	(819, 'Homologação', '2', 81);

-- The company and its branch (NFe2.inicializa, setProxy); the certificate password is stored
-- encrypted (Conversion.encryptText), here the one of the stand-in's test certificate
CREATE TABLE Empresas(Empresa_ID INT PRIMARY KEY, Empresa VARCHAR(100), EmpCGC VARCHAR(20), EmpIE VARCHAR(20), EmpIM VARCHAR(20));
INSERT INTO Empresas(Empresa_ID, Empresa, EmpCGC, EmpIE, EmpIM) VALUES (80, 'EMPRESA TESTE NFE LTDA', '11222333000181', '111222333444', NULL);
CREATE TABLE Filials(
	Filial_ID INT PRIMARY KEY, Filial VARCHAR(100), FiEmpresaID INT, FiUF CHAR(2), FiUFSefaz VARCHAR(4),
	FiNFeTpEmissao VARCHAR(1), FiNFeTpImpressao VARCHAR(1), FiNFeTpAmbienteID INT, FiNFeCodRegimeTributario VARCHAR(1),
	FiArqCertDigitalEmpresa VARCHAR(260), FiArqCertDigitalSefaz VARCHAR(260), FiPwdCertDigitalEmpresa VARBINARY(100),
	FiPathToGravarArqXml VARCHAR(260), FiPathArqXmlRetorno VARCHAR(260), FiNFeEntradaContingencia DATETIME, FiNFeMotivoContingencia VARCHAR(255),
	FiProxyHost VARCHAR(100), FiProxyPorta VARCHAR(10), FiProxyUser VARCHAR(50), FiProxyPwd VARBINARY(100));
INSERT INTO Filials(Filial_ID, Filial, FiEmpresaID, FiUF, FiUFSefaz, FiNFeTpEmissao, FiNFeTpImpressao, FiNFeTpAmbienteID, FiNFeCodRegimeTributario,
		FiArqCertDigitalEmpresa, FiPwdCertDigitalEmpresa, FiPathToGravarArqXml, FiPathArqXmlRetorno) VALUES
	(80, 'Matriz', 80, 'SP', 'SP', '1', '1', 819, '3', 'nfe/empresa.p12', X'B6A7BB72D3A8C5BDB5', 'nfe/xml/', 'nfe/xml/');

-- Service addresses of each SEFAZ (NFesDadosServico is the NFe2.Servico ordinal)
CREATE TABLE NFesDadosServicos(
	NFesDadosServico SMALLINT NOT NULL, NDSSefaz VARCHAR(10) NOT NULL, NDSRUrlProducao VARCHAR(200), NDSRUrlHomologacao VARCHAR(200),
	NDSRUrlNameSpace VARCHAR(200), NDSRUrlSoapAction VARCHAR(200), PRIMARY KEY(NFesDadosServico, NDSSefaz));
INSERT INTO NFesDadosServicos(NFesDadosServico, NDSSefaz, NDSRUrlProducao, NDSRUrlHomologacao) VALUES
	(0, 'SP', 'https://localhost:18443/ws/NfeStatusServico2', 'https://localhost:18443/ws/NfeStatusServico2'),
	(1, 'SP', 'https://localhost:18443/ws/NfeRecepcao2', 'https://localhost:18443/ws/NfeRecepcao2'),
	(2, 'SP', 'https://localhost:18443/ws/NfeRetRecepcao2', 'https://localhost:18443/ws/NfeRetRecepcao2'),
	(3, 'SP', 'https://localhost:18443/ws/NfeConsulta2', 'https://localhost:18443/ws/NfeConsulta2'),
	(4, 'SP', 'https://localhost:18443/ws/NfeCancelamento2', 'https://localhost:18443/ws/NfeCancelamento2'),
	(5, 'SP', 'https://localhost:18443/ws/NfeInutilizacao2', 'https://localhost:18443/ws/NfeInutilizacao2'),
	(8, 'SP', 'https://localhost:18443/ws/CadConsultaCadastro2', 'https://localhost:18443/ws/CadConsultaCadastro2'),
	(6, 'DPEC', 'https://localhost:18443/ws/SCERecepcaoRFB', 'https://localhost:18443/ws/SCERecepcaoRFB'),
	(7, 'DPEC', 'https://localhost:18443/ws/SCEConsultaRFB', 'https://localhost:18443/ws/SCEConsultaRFB');

-- Batches of notes sent together
CREATE TABLE NFesLotes(
	NFesLote_ID INT PRIMARY KEY, NltStatuID INT, NltcUF VARCHAR(2), NltnRec VARCHAR(20), NltdhRecbto DATETIME,
	NltdhProximaConsulta DATETIME, NltTpAmbienteID INT);
INSERT INTO NFesLotes(NFesLote_ID, NltTpAmbienteID) VALUES (80, 819), (81, 819);

-- Products (item's model; 70-telas.sql has created the table for its traced model) and NCM codes
CREATE TABLE NCMs(NCM_ID INT PRIMARY KEY, NCM VARCHAR(10), NCMCodExIPI VARCHAR(3));
CREATE TABLE IF NOT EXISTS Modelos(Modelo_ID INT PRIMARY KEY, Modelo VARCHAR(120), ModNCMID INT, EAN13 VARCHAR(14));
INSERT INTO NCMs(NCM_ID, NCM, NCMCodExIPI) VALUES (80, '84713012', NULL);
INSERT INTO Modelos(Modelo_ID, Modelo, ModNCMID, EAN13) VALUES (80, 'Notebook de teste', 80, NULL), (81, 'Consultoria em sistemas', NULL, NULL);

-- Notes: issuer (NFFi*), recipient, pickup/delivery places (NFFiDep*/NFDep*), totals, transport
CREATE TABLE NFs(
	NF_ID INT PRIMARY KEY, NFFilialID INT, NFNFesLoteID INT, NFModeloNota VARCHAR(2), NFSerieNota VARCHAR(3), NFNumNota VARCHAR(9),
	NFDataEmissao DATETIME, NFDataEntrega DATETIME, NFTipoNF CHAR(1), NFNatOperacaoNota VARCHAR(60), NFPrazo REAL, NFFinalidade VARCHAR(1),
	NFTipoEmissao INT, NFchNFe VARCHAR(44), NFdhRecbto DATETIME, NFnProt DECIMAL(15,0), NFStatusProcessadoID INT, NFNFeDigestValue VARCHAR(100),
	NFdhRecbtoCanc DATETIME, NFnProtCanc DECIMAL(15,0), NFStatusCanceladoID INT, NFNFeVersaoAplicativoLote VARCHAR(20), NFnECF VARCHAR(3),
	NFFiCNPJ VARCHAR(18), NFFiRazSocial VARCHAR(100), NFFiIE VARCHAR(20), NFFiIM VARCHAR(20), NFFiCNAE VARCHAR(10), NFInsEstSubstituto VARCHAR(20),
	NFFiLogradouro VARCHAR(100), NFFiNumero VARCHAR(20), NFFiComplemento VARCHAR(60), NFFiBairro VARCHAR(60), NFFiCodIBGECidade VARCHAR(7),
	NFFiCidade VARCHAR(60), NFFiUF CHAR(2), NFFiCep VARCHAR(9), NFFiCPais VARCHAR(4), NFFiPais VARCHAR(60), NFFiFone VARCHAR(20),
	NFFiDepCNPJ VARCHAR(18), NFFiDepLogradouro VARCHAR(100), NFFiDepNumero VARCHAR(20), NFFiDepBairro VARCHAR(60), NFFiDepCodIBGECidade VARCHAR(7),
	NFFiDepCidade VARCHAR(60), NFFiDepUF CHAR(2),
	NFCNPJCPF VARCHAR(18), NFRazSocial VARCHAR(100), NFIERG VARCHAR(20), NFCodSuframa VARCHAR(9), NFEmail VARCHAR(60),
	NFLogradouro VARCHAR(100), NFNumero VARCHAR(20), NFComplemento VARCHAR(60), NFBairro VARCHAR(60), NFCodIBGECidade INT,
	NFCidade VARCHAR(60), NFUF CHAR(2), NFCep INT, NFCPais VARCHAR(4), NFPais VARCHAR(60), NFFone VARCHAR(20),
	NFDepCNPJ VARCHAR(18), NFDepLogradouro VARCHAR(100), NFDepNumero VARCHAR(20), NFDepComplemento VARCHAR(60), NFDepBairro VARCHAR(60),
	NFDepCodIBGECidade VARCHAR(7), NFDepCidade VARCHAR(60), NFDepUF CHAR(2),
	NFBaseICMS DECIMAL(15,2), NFICMS DECIMAL(15,2), NFBaseICMSSubst DECIMAL(15,2), NFICMSSubst DECIMAL(15,2), NFProdutos DECIMAL(15,2),
	NFServicos DECIMAL(15,2), NFISS DECIMAL(15,2), NFAliqISS DECIMAL(5,2), NFFRE DECIMAL(15,2), NFSeg DECIMAL(15,2), NFValorDesc DECIMAL(15,2),
	NFII DECIMAL(15,2), NFIPI DECIMAL(15,2), NFPIS DECIMAL(15,2), NFCOF DECIMAL(15,2), NFOD DECIMAL(15,2), NFValorNota DECIMAL(15,2),
	NFValorFatura DECIMAL(15,2), NFFaturaID INT, NFPisRetido DECIMAL(15,2), NFCofinsRetido DECIMAL(15,2), NFCSLLRetido DECIMAL(15,2),
	NFBaseIRRFRetido DECIMAL(15,2), NFIRRFRetido DECIMAL(15,2), NFBasePrevSocRetido DECIMAL(15,2), NFPrevSocRetido DECIMAL(15,2),
	NFEmitentePagaFrete VARCHAR(1), NFTranspCNPJCPF VARCHAR(18), NFTranspRazSocial VARCHAR(100), NFTranspIERG VARCHAR(20),
	NFTranspEndereco VARCHAR(100), NFTranspCidade VARCHAR(60), NFTranspUF CHAR(2), NFQuantidadeVolumes VARCHAR(15), NFEspecie VARCHAR(60),
	NFMarca VARCHAR(60), NFNumVolumes VARCHAR(60), NFPesoLiquidoKg DECIMAL(15,3), NFPesoBrutoKg DECIMAL(15,3),
	NFUFEmbarque CHAR(2), NFLocalEmbarque VARCHAR(60), NFDadosAdicionais VARCHAR(2000), NFInfoComplementar VARCHAR(5000));
INSERT INTO NFs(NF_ID, NFFilialID, NFNFesLoteID, NFModeloNota, NFSerieNota, NFNumNota, NFDataEmissao, NFTipoNF, NFNatOperacaoNota, NFPrazo,
		NFFinalidade, NFTipoEmissao, NFFiCNPJ, NFFiRazSocial, NFFiIE, NFFiLogradouro, NFFiNumero, NFFiBairro, NFFiCodIBGECidade, NFFiCidade,
		NFFiUF, NFFiCep, NFFiCPais, NFFiPais, NFFiFone, NFCNPJCPF, NFRazSocial, NFEmail, NFLogradouro, NFNumero, NFComplemento, NFBairro,
		NFCodIBGECidade, NFCidade, NFUF, NFCep, NFCPais, NFPais, NFFone, NFBaseICMS, NFICMS, NFBaseICMSSubst, NFICMSSubst, NFProdutos, NFServicos,
		NFISS, NFAliqISS, NFFRE, NFSeg, NFValorDesc, NFII, NFIPI, NFPIS, NFCOF, NFOD, NFValorNota, NFValorFatura, NFEmitentePagaFrete,
		NFInfoComplementar) VALUES
	(801, 80, 80, '55', '1', '123', '2026-12-01 10:00:00', 'S', 'Venda de mercadoria', 0, '1', 1,
		'11.222.333/0001-81', 'EMPRESA TESTE NFE LTDA', '111.222.333.444', 'Avenida Paulista', '1000', 'Bela Vista', '3550308', 'São Paulo',
		'SP', '01310-100', '1058', 'Brasil', '(11) 3333-4444', '123.456.789-09', 'Cliente Teste da Silva', 'cliente@teste.com.br',
		'Rua dos Andradas', '500', 'Sala 2', 'Centro Histórico', 4314902, 'Porto Alegre', 'RS', 90020004, '1058', 'Brasil', '(51) 3222-1111',
		100.00, 12.00, 0, 0, 100.00, NULL, NULL, NULL, 0, 0, 0, 0, 0, 1.65, 7.60, 0, 100.00, 100.00, '1', 'Nota de teste da NF-e'),
	(1291, 80, NULL, '99', '1', '1291', '2026-12-02 09:30:00', 'S', 'Prestação de serviço', 0, '1', 1,
		'11.222.333/0001-81', 'EMPRESA TESTE NFE LTDA', '111.222.333.444', 'Avenida Paulista', '1000', 'Bela Vista', '3550308', 'São Paulo',
		'SP', '01310-100', '1058', 'Brasil', '(11) 3333-4444', '98.765.432/0001-98', 'Tomador Serviços Ltda', 'tomador@teste.com.br',
		'Rua XV de Novembro', '300', NULL, 'Centro', 4106902, 'Curitiba', 'PR', 80020310, '1058', 'Brasil', '(41) 3333-2222',
		0, 0, 0, 0, 0, 1500.00, 75.00, 5.00, 0, 0, 0, 0, 0, 0, 0, 0, 1500.00, 1500.00, '1', NULL);

CREATE TABLE NFsItems(
	NFsItem_ID INT PRIMARY KEY, NFsItemNFID INT NOT NULL, NFsItemItem INT, NFsItemModeloID INT, NFsItemModelo VARCHAR(120), NFsItemNCM VARCHAR(10),
	NFsItemServico BIT DEFAULT 0, NFsItemCodCFOP VARCHAR(4), NFsItemUnidade VARCHAR(6), NFsItemQuant DECIMAL(15,4), NFsItemValUnit DECIMAL(15,4),
	NFsItemTotalUnit DECIMAL(15,2), NFsItemAcrDesc DECIMAL(15,2), NFsItemFrete DECIMAL(15,2), NFsItemSeguro DECIMAL(15,2), NFsItemOD DECIMAL(15,2),
	NFsItemDadosAdicionais VARCHAR(500), NFsItemNFsDIsAdicaoID INT, NFsItemNumAdicao VARCHAR(3), NFsItemNumSeqAdicao VARCHAR(3), NFsItemFabricanteID VARCHAR(60),
	NFsItemCST VARCHAR(4), NFsItemModBCICMS VARCHAR(1), NFsItemBaseICMS DECIMAL(15,2), NFsItemAliqICM DECIMAL(5,2), NFsItemAliqICMN DECIMAL(5,2),
	NFsItemICMS DECIMAL(15,2), NFsItemModBCICMSST VARCHAR(1), NFsItemAliqMVAST DECIMAL(5,2), NFsItemBCICMSST DECIMAL(15,2), NFsItemAliqICMSST DECIMAL(5,2),
	NFsItemAliqICMSSTN DECIMAL(5,2), NFsItemICMSSubTri DECIMAL(15,2), NFsItemAliqSNCredito DECIMAL(5,2), NFsItemCredICMSSN DECIMAL(15,2),
	NFsItemAliqICMSSN DECIMAL(5,2), NFsItemICMSSN DECIMAL(15,2), NFsItemCSTIPI VARCHAR(2), NFsItemBaseIPI DECIMAL(15,2), NFsItemAliqIPI DECIMAL(5,2),
	NFsItemIPI DECIMAL(15,2), NFsItemBaseII DECIMAL(15,2), NFsItemDespAduaneira DECIMAL(15,2), NFsItemII DECIMAL(15,2), NFsItemIOF DECIMAL(15,2),
	NFsItemCSTPIS VARCHAR(2), NFsItemTpCalcPIS VARCHAR(1), NFsItemBasePIS DECIMAL(15,2), NFsItemAliqPIS DECIMAL(5,2), NFsItemVAliqPIS DECIMAL(15,4),
	NFsItemPIS DECIMAL(15,2), NFsItemCSTCOFINS VARCHAR(2), NFsItemTpCalcCOFINS VARCHAR(1), NFsItemBaseCOFINS DECIMAL(15,2), NFsItemAliqCOFINS DECIMAL(5,2),
	NFsItemVAliqCOFINS DECIMAL(15,4), NFsItemCOFINS DECIMAL(15,2), NFsItemCodServico VARCHAR(5), NFsItemCodTribISSQN VARCHAR(1),
	NFsItemCodCNAE INT, NFsItemCodTributacaoMunicipio VARCHAR(20));
INSERT INTO NFsItems(NFsItem_ID, NFsItemNFID, NFsItemItem, NFsItemModeloID, NFsItemModelo, NFsItemNCM, NFsItemServico, NFsItemCodCFOP, NFsItemUnidade,
		NFsItemQuant, NFsItemValUnit, NFsItemTotalUnit, NFsItemAcrDesc, NFsItemCST, NFsItemModBCICMS, NFsItemBaseICMS, NFsItemAliqICM, NFsItemAliqICMN,
		NFsItemICMS, NFsItemCSTIPI, NFsItemCSTPIS, NFsItemBasePIS, NFsItemAliqPIS, NFsItemPIS, NFsItemCSTCOFINS, NFsItemBaseCOFINS, NFsItemAliqCOFINS,
		NFsItemCOFINS, NFsItemCodServico, NFsItemCodCNAE, NFsItemCodTributacaoMunicipio) VALUES
	(8011, 801, 1, 80, 'Notebook de teste', '84713012', 0, '6102', 'UN', 2, 50, 100.00, 0, '000', '3', 100.00, 12.00, 12.00,
		12.00, '52', '01', 100.00, 1.65, 1.65, '01', 100.00, 7.60, 7.60, NULL, NULL, NULL),
	(12911, 1291, 1, 81, 'Consultoria em sistemas - implantação', NULL, 1, '5933', 'H', 10, 100, 1000.00, 0, NULL, NULL, NULL, NULL, NULL,
		NULL, NULL, '01', 1000.00, 0.65, 6.50, '01', 1000.00, 3.00, 30.00, '01.07', 6204000, '010701'),
	(12912, 1291, 2, 81, 'Consultoria em sistemas - treinamento', NULL, 1, '5933', 'H', 5, 100, 500.00, 0, NULL, NULL, NULL, NULL, NULL,
		NULL, NULL, '01', 500.00, 0.65, 3.25, '01', 500.00, 3.00, 15.00, '08.02', 8599604, '080201');

-- Referenced notes and import declarations of the items (none here, but the builders read them)
CREATE TABLE NFsReferenciadas(NFsReferenciada_ID INT PRIMARY KEY, NFsRefNFID INT, NFsRefNFReferenciadaID INT, NFsReferenciada VARCHAR(1));
CREATE TABLE NFsDIs(
	NFsDI_ID INT PRIMARY KEY, NFDNFID INT, NFDNumDocumento VARCHAR(10), NFDDataDocumento DATETIME, NFDLocalDesembaraco VARCHAR(60),
	NFDUFDesembaraco CHAR(2), NFDDataDesembaraco DATETIME, NFDExportadorID VARCHAR(60));
CREATE TABLE NFsDIsAdicaos(NFsDIsAdicao_ID INT PRIMARY KEY, NFDANFsDIID INT);

-- Menu of the main window: NF-e of batch 80 against the SEFAZ (stand-in) and the RPS batch of note 1291
INSERT INTO CFOPsTarefas(CFOPsTarefa_ID, CFOPsTarefa, CTFAlias, Ordem, CTFTipo, CTFCFOPsTarefaPaiID, CTFGrupoID, Ajuda, CTFCodificacao, CTFTipoEscopo, CTFScriptJava) VALUES
	(80, 'NFe', 'NF-e', 8, 'R', 0, 3, 'Nota fiscal eletrônica', NULL, 'M', NULL),
	(81, 'NFe.EnviarLote', 'Enviar o lote 80', 1, 'S', 80, 3, 'Assina e envia à SEFAZ as notas do lote 80 e consulta o recibo', 'J', 'M',
		'import com.quadelor.nfe2.NFe2;
NFe2.setUsarTabelaNFesDadosServico(true);
NFe2.setFilialID(80);
NFe2.enviaLote(80);
NFe2.consLote(80);'),
	(82, 'NFe.ConsultarRecibo', 'Consultar um recibo', 2, 'S', 80, 3, 'Consulta na SEFAZ o recibo de um lote pelo seu número', 'J', 'M',
		'import com.quadelor.nfe2.NFe2;
NFe2.setUsarTabelaNFesDadosServico(true);
NFe2.setFilialID(80);
String nRec = javax.swing.JOptionPane.showInputDialog(null, "Número do recibo:", "NFe - Consulta de Recibo", javax.swing.JOptionPane.QUESTION_MESSAGE);
if (nRec != null && !nRec.trim().isEmpty()) {
	NFe2.consLote(nRec.trim());
}'),
	(83, 'NFe.Cancelar', 'Cancelar a nota 801', 3, 'S', 80, 3, 'Pede à SEFAZ o cancelamento da nota 801', 'J', 'M',
		'import com.quadelor.nfe2.NFe2;
NFe2.setUsarTabelaNFesDadosServico(true);
NFe2.setFilialID(80);
if (NFe2.cancelamento(801, "Nota emitida para teste do sistema")) {
	javax.swing.JOptionPane.showMessageDialog(null, "Cancelamento da nota 801 homologado.", "NFe", javax.swing.JOptionPane.INFORMATION_MESSAGE);
}'),
	(84, 'NFe.Situacao', 'Situação da nota 801', 4, 'S', 80, 3, 'Consulta na SEFAZ a situação da nota 801 e a registra na nota', 'J', 'M',
		'import com.quadelor.nfe2.NFe2;
NFe2.setUsarTabelaNFesDadosServico(true);
NFe2.setFilialID(80);
retorno = NFe2.consSituacaoNFe(801);
if (retorno != null) {
	if (retorno.getProtNFe() != null) {
		NFe2.setRetConsSituacaoNFe(retorno);
	}
	javax.swing.JOptionPane.showMessageDialog(null, retorno.getCStat() + ": " + retorno.getXMotivo(), "NFe - Consulta de Situação", javax.swing.JOptionPane.INFORMATION_MESSAGE);
}'),
	(85, 'NFe.StatusServico', 'Status do serviço', 5, 'S', 80, 3, 'Consulta o status do serviço da SEFAZ', 'J', 'M',
		'import com.quadelor.nfe2.NFe2;
NFe2.setUsarTabelaNFesDadosServico(true);
NFe2.setFilialID(80);
NFe2.consStServico();'),
	(86, 'NFe.EnviarLoteVazio', 'Enviar o lote 81 (sem notas)', 6, 'S', 80, 3, 'Tenta enviar o lote 81, que não tem notas', 'J', 'M',
		'import com.quadelor.nfe2.NFe2;
NFe2.setUsarTabelaNFesDadosServico(true);
NFe2.setFilialID(80);
NFe2.enviaLote(81);'),
	(87, 'NFe.LoteRps', 'NFS-e: lote RPS da nota 1291', 7, 'S', 80, 3, 'Monta o lote RPS da nota 1291 a partir dos seus itens e mostra a lista de RPS', 'J', 'M',
		'import com.quadelor.nfse.NFSe;
import java.io.StringWriter;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;
NFSe.main(new String[0]);
NFSe.setQueryNFsItems("SELECT NFI.*, NF.NFCodIBGECidade NFCodMunicipio FROM NFsItems NFI INNER JOIN NFs NF ON NF_ID=NFsItemNFID WHERE NF_ID=" + NFSe.getNFID() + " ORDER BY NFsItemItem");
if (NFSe.enviaLote()) {
	Object listaRps = NFSe.getListaRps();
	Marshaller marshaller = JAXBContext.newInstance(new Class[] { listaRps.getClass() }).createMarshaller();
	marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
	StringWriter texto = new StringWriter();
	marshaller.marshal(new JAXBElement(new QName("http://isscuritiba.curitiba.pr.gov.br/iss/nfse.xsd", "ListaRps"), listaRps.getClass(), listaRps), texto);
	System.out.println(texto);
	javax.swing.JOptionPane.showMessageDialog(null, new javax.swing.JScrollPane(new javax.swing.JTextArea(texto.toString(), 25, 80)), "NFS-e - Lote RPS", javax.swing.JOptionPane.INFORMATION_MESSAGE);
}');
