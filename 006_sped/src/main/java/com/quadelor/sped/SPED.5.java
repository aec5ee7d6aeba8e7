package com.quadelor.sped;

import com.quadelor.jbusiness.database.MsSql;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Loads ECF reductions, coupon items and inventory for one branch (filialId) and writes
 * pipe-delimited records, counting each record type.
 */
public class SPED {
	protected int filialId;
	Filial filial;
	ApuracaoICMS apuracaoIcms;
	Inventario inventario;
	TreeMap<Integer, ECF> ecfByECFId;
	TreeSet<Participante> participantes;
	TreeSet<ProdutoServico> produtosServicos;
	TreeSet<UnidadeMedida> unidadesMedidas;
	protected TreeMap<Integer, ProdutoServico> produtoByModeloId;
	HashMap<String, Integer> quantByTipoRegistro;
	protected String versaoLeiaute;
	String codFinalidade;
	public Date dataInicio;
	public Date dataFinal;
	Date dataInventario;
	Date dataAposIncluirDados;
	public Date dataInicioPeriodoApuracao;
	public Date dataFinalPeriodoApuracao;
	Integer inventarioEstoqueId;
	
	class Inventario {
		Date data;
		BigDecimal valor;
		ArrayList<InventarioItem> inventariosItems;
		
		/**
		 * Null amounts are skipped. The first non-null amount becomes the total.
		 */
		public void addValor(BigDecimal valor) {
			if (valor != null) {
				this.valor = this.valor == null ? valor : this.valor.add(valor);
			}
		}
		
		/**
		 * Each item also adds its value to the inventory total. The list stays null until the
		 * first item.
		 */
		public void addInventariosItems(InventarioItem inventarioItem) {
			if (inventariosItems == null) {
				inventariosItems = new ArrayList<SPED.InventarioItem>();
			}
			
			inventariosItems.add(inventarioItem);
			addValor(inventarioItem.valor);
		}

		public ArrayList<InventarioItem> getInventariosItems() {
			return inventariosItems;
		}
		
		/**
		 * Produces "|H005|<date>|<value>|" followed by a newline.
		 */
		public StringBuffer getRegistroH005() {
			String tipoRegistro = "H005";
			StringBuffer registro = new StringBuffer();
			
			//REG
			registro.append(new StringBuilder("|").append(tipoRegistro).toString());
			//DT_INV
			registro.append(new StringBuilder("|").append(dateFormate(data)).toString());
			//VL_INV
			registro.append(new StringBuilder("|").append(decimalFormate(valor, 2)).toString());
			
			registro.append("|\n");
			
			return registro;
		}
	}
	
	public boolean carregaECFs() {
		// Missing document model defaults to '2D', and a missing order counter to ERCupomFim+1.
		// filialId is an int, so only digits enter the text. Dates are bound as parameters.
		String query = new StringBuilder()
			.append("SELECT \n")
			.append("    /*Dados ECF*/ \n")
			.append("     ECF_ID, modeloEquipamento=ECFModelo, numeroSerie=ECFNumSerie, numeroCaixa=ECFNumCaixa, \n")
			.append("     codModeloDocumento=ISNULL(ECFModeloDocumento,'2D'), \n")
			.append("    /*Dados Redução Z*/ \n")
			.append("     numContadorOrdemOperacao=ISNULL(ERNumContOrdemOperacao,ERCupomFim+1), \n")
			.append("     ERData, ERNumReducaoZ, ERNumReinicioOperacao, \n")
			.append("     ERVendaBruta, ERGrandeTotal, \n")
			.append("    /*Dados Totalizadores parciais da Redução Z*/ \n")
			.append("     ERCancelamentos, ERDescontos \n")
			.append("  FROM ECFsReducaos WITH (NOLOCK) \n")
			.append("    INNER JOIN ECFs WITH (NOLOCK) ON ECF_ID=ERECFID \n")
			.append(" WHERE ERData BETWEEN ? AND ? \n")
			.append("   AND ERECFID IN (SELECT ECF_ID FROM ECFs WHERE ECFFilialID IN(")
			.append(filialId)
			.append("))")
			.toString();
		
		ArrayList<Map<String, Object>> registros = MsSql.readRegistrosToArrayListOfMap(null, query,
			new Object[] { dataInicio, dataFinal });
		
		// A null result means the read failed, and the previous ECF map is kept.
		if (registros == null) {
			return false;
		}
		
		// Rebuilt on every call, replacing ECFs loaded before.
		ecfByECFId = new TreeMap<Integer, ECF>();
		
		for (Map<String, Object> registro : registros) {
			// One row per Z reduction. The ECF is built from its first row, and each row adds one
			// reduction keyed by its date.
			ECF ecf = ecfByECFId.get((Integer) registro.get("ECF_ID"));
			
			if (ecf == null) {
				ecf = new ECF();
				ecf.ecfId = (Integer) registro.get("ECF_ID");
				ecf.codModeloDocumento = (String) registro.get("codModeloDocumento");
				ecf.modeloEquipamento = (String) registro.get("modeloEquipamento");
				ecf.numeroSerie = (String) registro.get("numeroSerie");
				ecf.numeroCaixa = (BigDecimal) registro.get("numeroCaixa");
			}
			
			ReducaoZ reducaoZ = new ReducaoZ();
			reducaoZ.dataMovimento = (Date) registro.get("ERData");
			reducaoZ.contadorReinicioOperacao = (Integer) registro.get("ERNumReinicioOperacao");
			reducaoZ.contadorReducao = (Integer) registro.get("ERNumReducaoZ");
			reducaoZ.numContadorOrdemOperacao = (Integer) registro.get("numContadorOrdemOperacao");
			reducaoZ.grandeTotal = (BigDecimal) registro.get("ERGrandeTotal");
			reducaoZ.setTotalizador(registro);
			
			ecf.setRecucaosZ(dateFormate(reducaoZ.dataMovimento), reducaoZ);
			ecfByECFId.put(ecf.ecfId, ecf);
		}
		
		return true;
	}
	
	private Participante addParticipantes(Map<String, Object> registro) {
		if (participantes == null) {
			participantes = new TreeSet<Participante>();
		}
		
		Participante participante = new Participante();
		//Participante.Entidade
		Entidade entidade = new Entidade();
		entidade.setNome((String) registro.get("NFRazSocial"));
		
		BigDecimal codPais = (BigDecimal) registro.get("codPais");
		entidade.setCnpjCpf("");
		
		// The CNPJ/CPF is kept only when codPais is null or its text ends with 1058. Otherwise the
		// empty string set above stays.
		if ((codPais == null || codPais.toString().endsWith("1058"))) {
			entidade.setCnpjCpf((String) registro.get("NFCNPJCPF"));
		}
		
		entidade.setIE((String) registro.get("NFIERG"));
		entidade.setCodSuframa((String) registro.get("NFCodSuframa"));
		participante.setEntidade(entidade);
		//Participante.Endereco
		Endereco endereco = new Endereco();
		// String.valueOf turns a missing code into the text "null", not null.
		endereco.setCodMunicipio(String.valueOf(registro.get("codMunicipio")));
		endereco.setCodPais(codPais);
		endereco.setLogradouro((String) registro.get("NFLogradouro"));
		endereco.setNumero((String) registro.get("numeroLogradouro"));
		endereco.setComplemento((String) registro.get("NFComplemento"));
		endereco.setBairro((String) registro.get("NFBairro"));
		participante.setEndereco(endereco);
		
		// The set's ordering decides what counts as a duplicate. Only a new entry gets an id,
		// equal to the set size after insertion (the third distinct one gets 3).
		if (participantes.add(participante)) {
			participante.setParticipanteId(participantes.size());
		}
		
		// Returns the instance already stored, so every caller shares the first participant and
		// its id, not the copy built here.
		participante = participantes.ceiling(participante);
		
		return participante;
	}
	
	private UnidadeMedida addUnidadesMedidas(Map<String, Object> registro) {
		if (unidadesMedidas == null) {
			unidadesMedidas = new TreeSet<UnidadeMedida>();
		}
		
		UnidadeMedida unidadeMedida = new UnidadeMedida();
		String unidade = (String) registro.get("unidadeMedida");
		// A null or empty unit becomes "UN", so products without a unit share one entry.
		unidade = unidade == null || unidade.isEmpty() ? "UN" : unidade;
		unidadeMedida.setUnidadeMedida(unidade);
		
		// Same dedup rule as participants: an id is given on first insert only, and ceiling
		// returns the stored unit.
		if (unidadesMedidas.add(unidadeMedida)) {
			unidadeMedida.setUnidadeId(unidadesMedidas.size());
		}
		
		unidadeMedida = unidadesMedidas.ceiling(unidadeMedida);
		
		return unidadeMedida;
	}

	private ProdutoServico addProdutosServicos(Map<String, Object> registro) {
		if (produtoByModeloId == null) {
			produtoByModeloId = new TreeMap<Integer, ProdutoServico>();
		}
		
		if (produtosServicos == null) {
			produtosServicos = new TreeSet<ProdutoServico>();
		}
		
		Integer modeloId = (Integer) registro.get("Modelo_ID"); //ModeloID

		// Products are cached by Modelo_ID. The first row seen for a model fixes all its fields,
		// and later rows, coupon or inventory, reuse that object.
		ProdutoServico produtoServico = produtoByModeloId.get(modeloId);
		
		if (produtoServico == null) {
			produtoServico = new ProdutoServico();
			Object codProduto = registro.get("codProduto");
			
			// codProduto can arrive as a number (the inventory query selects Modelo_ID), hence
			// toString.
			if (codProduto != null) {
				produtoServico.setItemId(codProduto.toString()); // codProduto
			}
			
			produtoServico.setItem((String) registro.get("Modelo")); // Modelo
			produtoServico.setCodBarras((String) registro.get("codBarras")); // codBarras
			produtoServico.setCodNCM((String) registro.get("codNCM")); // codNCM
			UnidadeMedida unidadeMedida = addUnidadesMedidas(registro);
			produtoServico.unidadeMedida = unidadeMedida; // unidadeMedida
			produtoServico.setTipoItem((String) registro.get("tipoItem")); // tipoItem
			produtoServico.setCodAnterior(String.valueOf(registro.get("codAnterior")));
			produtoServico.setCodEXIPI((String) registro.get("codEXIPI")); //codEXIPI
			produtoServico.setCodGenero((String) registro.get("codGenero")); //codGenero
			produtoServico.setCodLstServico((String) registro.get("codLstServico")); //codLstServico
			produtosServicos.add(produtoServico);
			produtoByModeloId.put(modeloId, produtoServico);
		}
		
		return produtoServico;
	}

	private static String nomeCampoNCM;
	private String nomeCampoModeloID;

	public boolean carregaECFsItems() {
		// nomeCampoNCM is static, so a name set once applies to every instance. Both names are
		// pasted into the SQL as column expressions.
		if (nomeCampoNCM == null){
			setNomeCampoNCM("NFsItemNCM");
		}
		
		if (nomeCampoModeloID == null){
			setNomeCampoModeloID("NFsItemModeloID");
		}

		String query = new StringBuilder()
			.append("SELECT \n")
			.append("    ECFID=(SELECT TOP 1 ETPECFID FROM ECFsTEFs WITH(NOLOCK) WHERE ETPProcessoID=NFProcessoID), \n")
			.append("    dataMovimento=NFDataEmissao, \n")
			.append("    cstIcms=NFsItemCST, \n")			//CodSituacao
			.append("    codCFOP=NFsItemCodCFOP, \n")		//CFOP
			.append("    aliqIcms=NFsItemAliqICMN, \n")		//Alicota
			.append("    Modelo_ID, \n")					//ModeloID
			.append("    EAN13, \n")						//codBarras
			.append("    Modelo, \n")						//Modelo
			.append("    codProduto=").append(nomeCampoModeloID).append(", \n")		//ModeloID
			.append("    unidadeMedida=ISNULL(NFsItemUnidade,'UN'), \n")			//Unidade
			.append("    codNCM=").append(nomeCampoNCM).append(", \n")
			.append("    tipoItem='00', \n")
			.append("    quant=NFsItemQuant, \n")			//Quant
			.append("    valorOperacao=NFsItemTotalUnit, \n")	//TotalUnit
			.append("    baseIcms=NFsItemBaseICMS, \n")		//ICMSBase
			.append("    icms=NFsItemICMS \n")				//ICMS
			.append("  FROM NFs WITH(NOLOCK) \n")
			.append("    INNER JOIN NFsItems WITH(NOLOCK) ON NF_ID=NFsItemNFID \n")
			.append("    INNER JOIN Modelos WITH(NOLOCK) ON Modelo_ID=NFsItemModeloID \n")
			.append(" WHERE 0=0 \n")
			.append("   AND NFFilialID IN(").append(filialId).append(") \n")
			.append("   AND NFSituacaoDocumento IS NOT NULL \n")
			.append("   AND NFDataEmissao BETWEEN ? AND ? \n")
			.append("   AND NFDescricao LIKE '%Cupom Fiscal%' \n")
			.toString();
		
		ArrayList<Map<String, Object>> registros = MsSql.readRegistrosToArrayListOfMap(null, query,
			new Object[] { dataInicio, dataFinal });
		
		// Nothing has been changed yet when the read fails.
		if (registros == null) {
			return false;
		}
		
		if (apuracaoIcms == null) {
			apuracaoIcms = new ApuracaoICMS();
		}
		
		for (Map<String, Object> registro : registros) {
			// carregaECFs must run first, and every row's ECFID must already be a key in
			// ecfByECFId.
			ECF ecf = ecfByECFId.get((Integer) registro.get("ECFID"));
			
			// Reductions are keyed by the formatted date text, so coupon items match a reduction
			// of the same day as dateFormate renders it.
			ReducaoZ reducaoZ = ecf.getReducaoZByDataMovimento(dateFormate((Date) registro.get("dataMovimento")));
			
			if (reducaoZ == null) {
				reducaoZ = new ReducaoZ();
				reducaoZ.dataMovimento = (Date) registro.get("dataMovimento");
				ecf.setRecucaosZ(dateFormate(reducaoZ.dataMovimento), reducaoZ);
			}
			
			String codTotalizador = "";
			Integer numTotalizador = null;
			BigDecimal aliqIcms = (BigDecimal) registro.get("aliqIcms");
			BigDecimal valorOperacao = (BigDecimal) registro.get("valorOperacao");
			
			//Reducoes
			String cstIcms = (String) registro.get("cstIcms");
			// Only the last two digits of the CST choose the totalizer. 60, 40 and 41 get fixed
			// codes with no number, and every other CST is grouped by its aliquot under totalizer
			// number 1.
			if (cstIcms.endsWith("60")) {
				// ICMS pagto por substituicao tributaria cobrado anteriormente
				codTotalizador = "F1";
			} else if (cstIcms.endsWith("40")) {
				// Isenta
				codTotalizador = "I1";
			} else if (cstIcms.endsWith("41")) {
				// Nao tributada
				codTotalizador = "N1";
			} else {
				numTotalizador = 1;
				codTotalizador = new StringBuilder("01T").append(soNumeros(decimalFormate(aliqIcms, "00.00"))).toString();
			}
			
			Totalizador totalizador = reducaoZ.getTotalizadorsByCodigo(codTotalizador);
			
			// The first row of a code goes in through addTotalizador. Later rows add to both the
			// totalizer and the reduction's gross sale. The lookup is repeated to get the stored
			// object.
			if (totalizador == null) {
				reducaoZ.addTotalizador(codTotalizador, valorOperacao, numTotalizador);
				totalizador = reducaoZ.getTotalizadorsByCodigo(codTotalizador);
			} else {
				totalizador.addValorAcumulado(valorOperacao);
				reducaoZ.addVendaBruta(valorOperacao);
			}
			
			//Detalhe dos Totalizadores
			TreeSet<TotalizarosItem> totalizadorsItems = totalizador.getTotalizadorsItems();
			
			if (totalizadorsItems == null) {
				totalizadorsItems = new TreeSet<TotalizarosItem>();
			}
			
			TotalizarosItem totalizadorsItem = new TotalizarosItem();
			totalizadorsItem.codTotalizador = codTotalizador;
			ProdutoServico produtoServico = addProdutosServicos(registro);
			totalizadorsItem.produtoServico = produtoServico;
			totalizadorsItems.add(totalizadorsItem);
			// Items that compare equal are merged, and quantity and value accumulate on the stored
			// one.
			totalizadorsItem = totalizadorsItems.ceiling(totalizadorsItem);
			totalizadorsItem.addQuant((BigDecimal) registro.get("quant"));
			totalizadorsItem.addValor((BigDecimal) registro.get("valorOperacao"));
			// Set back because a new set may have been created above.
			totalizador.setTotalizadorsItems(totalizadorsItems);
			
			//R02-Analitico
			ECFAnalitico ecfAnalitico = new ECFAnalitico();
			ecfAnalitico.cst = (String) registro.get("cstIcms");
			ecfAnalitico.cfop = (String) registro.get("codCFOP");
			ecfAnalitico.aliquota = (BigDecimal) registro.get("aliqIcms");
			TreeSet<ECFAnalitico> ecfAnaliticos = reducaoZ.getEcfAnaliticos();
			
			if (ecfAnaliticos == null) {
				ecfAnaliticos = new TreeSet<ECFAnalitico>();
			}
			
			ecfAnaliticos.add(ecfAnalitico);
			// Rows whose analytic entry compares equal accumulate on one entry. The set is stored
			// back on the reduction because it may be new.
			ecfAnalitico = ecfAnaliticos.ceiling(ecfAnalitico);
			ecfAnalitico.addValorOperacao((BigDecimal) registro.get("valorOperacao"));
			ecfAnalitico.addBaseIcms((BigDecimal) registro.get("baseIcms"));
			ecfAnalitico.addIcms((BigDecimal) registro.get("icms"));
			reducaoZ.setEcfAnaliticos(ecfAnaliticos);
			
			//C190-Apuracao do ICMS
			String codCfop = (String) registro.get("codCFOP");
			BigDecimal valorIcms = (BigDecimal) registro.get("icms");
			// ICMS is summed per CFOP for the C190 totals.
			apuracaoIcms.addValorIcms(codCfop, valorIcms);
		}
		
		return true;
	}
	
	public boolean carregaInventario() {
		// Stock balance on @Data is built from three layers: yearly closing rows (month and day
		// 99) for every earlier year except the year-99 rows, monthly rows (day 99) for earlier
		// months of the same year, and daily rows up to the day itself. For day 15 of month 3,
		// that is years before, months 1 and 2, then days 1 to 15. In month 1, MONTH(@Data)-1 is
		// 0, so the middle layer is empty.
		String query = new StringBuilder()
		    .append("DECLARE @Data DATETIME \n")
		    .append("SET @Data = ? \n")
		    .append("SELECT Modelo_ID, Modelo_ID codProduto, Modelo, EAN13, \n")
		    .append("     tipoItem='00', \n")
		    .append("     codNCM=(SELECT NCM FROM NCMs WITH(NOLOCK) WHERE NCM_ID=ModNCMID), \n")
		    .append("     unidadeMedida=ISNULL(UnidSigla,'UN'), \n")
		    .append("     FilialID, EstoqueID, CONVERT(DECIMAL(12,5), SUM(Quant)) Quant, CONVERT(DECIMAL(12,2), SUM(Valor)) Valor \n")
			.append("  FROM Modelos WITH(NOLOCK) \n")
			.append("    INNER JOIN ( \n")
			.append("  SELECT ESFilialID FilialID, ESEstoqueID EstoqueID, ESModeloID ModeloID, SUM(ESQtdEnt+ESQtdSai) Quant, SUM(ESSdoEnt+ESSdoSai) Valor \n")
			.append("    FROM EstoqueSaldos WITH(NOLOCK) \n")
			.append("      INNER JOIN MovEstoquesStatus WITH(NOLOCK) ON MovEstoquesStatu_ID=ESStatuID AND MESReal=1 \n")
			.append("    WHERE ESFilialID IN(").append(filialId).append(") \n")
			.append("      AND ESEstoqueID=").append(inventarioEstoqueId).append(" \n")
			.append("      AND ESAnoID<=YEAR(@Data)-1 AND ESAnoID<>99 AND ESMesID=99 AND ESDiaID=99 \n")
			.append("    GROUP BY ESFilialID, ESEstoqueID, ESModeloID \n")
			.append("  UNION ALL \n")
			.append("  SELECT ESFilialID, ESEstoqueID, ESModeloID, SUM(ESQtdEnt+ESQtdSai), SUM(ESSdoEnt+ESSdoSai) \n")
			.append("    FROM EstoqueSaldos WITH(NOLOCK) \n")
			.append("      INNER JOIN MovEstoquesStatus WITH(NOLOCK) ON MovEstoquesStatu_ID=ESStatuID AND MESReal=1 \n")
			.append("    WHERE ESFilialID IN(").append(filialId).append(") \n")
			.append("      AND ESEstoqueID=").append(inventarioEstoqueId).append(" \n")
			.append("      AND ESAnoID=YEAR(@Data) AND ESMesID<=MONTH(@Data)-1 AND ESMesID<>99 \n")
			.append("      AND ESDiaID=99 \n")
			.append("    GROUP BY ESFilialID, ESEstoqueID, ESModeloID \n")
			.append("  UNION ALL \n")
			.append("  SELECT ESFilialID, ESEstoqueID, ESModeloID, SUM(ESQtdEnt+ESQtdSai), SUM(ESSdoEnt+ESSdoSai) \n")
			.append("    FROM EstoqueSaldos WITH(NOLOCK) \n")
			.append("      INNER JOIN MovEstoquesStatus WITH(NOLOCK) ON MovEstoquesStatu_ID=ESStatuID AND MESReal=1 \n")
			.append("    WHERE ESFilialID IN(").append(filialId).append(") \n")
			.append("      AND ESEstoqueID=").append(inventarioEstoqueId).append(" \n")
			.append("      AND ESAnoID=YEAR(@Data) AND ESMesID=MONTH(@Data) \n")
			.append("      AND ESDiaID<>99 \n")
			.append("      AND ESDiaID<=DAY(@Data) \n")
			.append("    GROUP BY ESFilialID, ESEstoqueID, ESModeloID \n")
			.append("          ) X ON Modelo_ID=ModeloID\n")
			.append("    GROUP BY Modelo_ID, Modelo, EAN13, ModNCMID, UnidSigla, FilialID, EstoqueID \n")
			.append("    HAVING ISNULL(SUM(Quant),0)>0 AND ISNULL(SUM(Valor),0)>0")
			.toString();
		
		ArrayList<Map<String, Object>> registros = MsSql.readRegistrosToArrayListOfMap(null, query,
				new Object[] { dataInventario });
		
		// On failure the previous inventory object stays in place.
		if (registros == null) {
			return false;
		}
		
		inventario = new Inventario();
		inventario.data = dataInventario;
		
		for (Map<String, Object> registro : registros) {
			InventarioItem inventarioItem = new InventarioItem();
			ProdutoServico produtoServico = addProdutosServicos(registro);
			inventarioItem.produtoServico = produtoServico;
			inventarioItem.quant = (BigDecimal) registro.get("Quant");
			inventarioItem.valor = (BigDecimal) registro.get("Valor");
			inventarioItem.indicadorPropriedade = (String) registro.get("indicadorPropriedade");
			
			// Only indicator "1" attaches a participant, created empty.
			if (inventarioItem.indicadorPropriedade != null && inventarioItem.indicadorPropriedade.equals("1")) {
				Participante participante = new Participante();
				inventarioItem.participante = participante;
			}
			
			inventarioItem.descrComplementar = (String) registro.get("descrComplementar");
			inventarioItem.codContaContabil = (String) registro.get("codContaContabil");
			inventario.addInventariosItems(inventarioItem);
		}
		
		return true;
	}
	
	protected void incrementaTipoRegistro(String tipoRegistro) {
		incrementaTipoRegistro(tipoRegistro, 1);
	}
	
	private void incrementaTipoRegistro(String tipoRegistro, Integer quantIncremento) {
		if (quantByTipoRegistro == null) {
			quantByTipoRegistro = new HashMap<String, Integer>();
		}
		
		// Integer is immutable, so the sum must be put back into the map. The put of 0 above is
		// overwritten.
		Integer quant = quantByTipoRegistro.get(tipoRegistro);
		
		if (quant == null) {
			quant = new Integer(0);
			quantByTipoRegistro.put(tipoRegistro, quant);
		}
		
		quant += quantIncremento;
		quantByTipoRegistro.put(tipoRegistro, quant);
	}
	
	public StringBuffer getRegistrosBloco0() {
		StringBuffer registros = new StringBuffer();
		String IndicadorMovimento = "0";
		
		registros.append(getRegistro0000());
		registros.append(getRegistro0001(IndicadorMovimento));
		registros.append(getRegistro0005());
		registros.append(getRegistro0100());
		registros.append(getRegistros0150());
		registros.append(getRegistros0190());
		registros.append(getRegistros0200());

		// The 0300/0305 and 0500/0600 groups are written only when the period starts strictly
		// after dataAposIncluirDados. Equal dates leave them out, and both dates must be non-null.
		if ( dataInicioPeriodoApuracao.after( dataAposIncluirDados ) ) {
			registros.append(getRegistros0300());
			registros.append(getRegistros0305());
		}

		registros.append(getRegistros0400());
		registros.append(getRegistros0450());
		registros.append(getRegistros0460());

		if ( dataInicioPeriodoApuracao.after( dataAposIncluirDados ) ) {
			registros.append(getRegistros0500());
			registros.append(getRegistros0600());
		}
		
		registros.append(getRegistros0990());
		
		return registros;
	}
	
	/**
	 * Fields follow the order of the labels below. A null field is written as the text "null".
	 */
	private StringBuffer getRegistro0000() {
		String tipoRegistro = "0000";
		StringBuffer registro = new StringBuffer();
		
		registro.append(new StringBuilder("|").append(tipoRegistro).toString());
		//COD_VER
		registro.append(new StringBuilder("|").append(versaoLeiaute).toString());
		//COD_FIN
		registro.append(new StringBuilder("|").append(codFinalidade).toString());
		//DT_INI
		registro.append(new StringBuilder("|").append(dateFormate(dataInicioPeriodoApuracao)).toString());
		//DT_FIN
		registro.append(new StringBuilder("|").append(dateFormate(dataFinalPeriodoApuracao)).toString());
		//NOME
		registro.append(new StringBuilder("|").append(filial.entidade.nome).toString());
		//CNPJ
		registro.append(new StringBuilder("|").append(filial.entidade.cnpj).toString());
		//CPF
		registro.append(new StringBuilder("|").append(filial.entidade.cpf).toString());
		//UF
		registro.append(new StringBuilder("|").append(filial.endereco.uf).toString());
		//IE
		registro.append(new StringBuilder("|").append(filial.entidade.ie).toString());
		//COD_MUN
		registro.append(new StringBuilder("|").append(filial.endereco.codMunicipio).toString());
		//IM
		registro.append(new StringBuilder("|").append(filial.entidade.im).toString());
		//SUFRAMA
		registro.append(new StringBuilder("|").append(filial.entidade.codSuframa).toString());
		//IND_PERFIL
		registro.append(new StringBuilder("|").append(filial.perfilSpedFiscal).toString());
		//IND_ATIV
		registro.append(new StringBuilder("|").append(filial.tipoAtividade).toString());
		
		registro.append("|\n");
		
		// Every record written is counted under its type in quantByTipoRegistro.
		incrementaTipoRegistro(tipoRegistro);
		
		return registro;
	}
	
	private StringBuffer getRegistro0001(String IndicadorMovimento) {
		String tipoRegistro = "0001";
		StringBuffer registro = new StringBuffer();
		
		registro.append(new StringBuilder("|").append(tipoRegistro).toString());
		//IND_MOV
		registro.append(new StringBuilder("|").append(IndicadorMovimento).toString());
		
		registro.append("|\n");
		
		incrementaTipoRegistro(tipoRegistro);
		
		return registro;
	}

}
