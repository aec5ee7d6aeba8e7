package com.quadelor.sped;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Gera os registros do arquivo SPED Fiscal.
 */
public class SPED {
	Filial filial;
	protected Contador contador;
	ApuracaoICMS apuracaoIcms;
	ApuracaoICMSST apuracaoIcmsST;
	ApuracaoIPI apuracaoIpi;

	TreeMap<Integer, ECF> ecfByECFId;
	TreeSet<PlanoConta> planoContas;// registro 0500
	TreeSet<CentroCusto> centroCustos;// Registro 0600

	/**Registro 0150*/
	TreeSet<Participante> participantes;
	
	/**Registro 0300*/
	TreeSet<BemComponente> bensComponentes;
	
	TreeSet<ProdutoServico> produtosServicos;
	
	TreeSet<UnidadeMedida> unidadesMedidas;
	TreeSet<NaturezaOperacao> naturezasOperacaos;

	/** Para fazer sentido este registro tem que estar relacionado a outros */
	TreeSet<InfoComplementar> infosComplementars;
	
	TreeSet<ObservacaoLancFiscal> observacaosLancFiscals;
	/**Bloco C*/
	protected TreeMap<Integer, NF> nfByNfId;
	
	/**Bloco D*/
	TreeMap<Integer, NFServTransporte> nfsServTransportesByNfId;

	/**
	 * The key is the record type, such as "C100", and the value is how many lines of that type
	 * were written. Every getter that appends a record must increment its type, or the 990 totals
	 * fall short.
	 */
	HashMap<String, Integer> quantByTipoRegistro;// Usando no encerramento para
													// identificar a quantidade
													// de Registros

	TreeSet<String> icmsSTUF; //Guarda a sigla dos estados
	
	public Date dataFinal;
	
	Date dataAposIncluirDados;//São duas datas. Essa e dataInicioPeriodoApuracao

	/**Data inicial do período de apuração */
	public Date dataInicioPeriodoApuracao;
	public Date dataFinalPeriodoApuracao;//Usado no registro E100
	
	class InfoComplementar implements Comparable<InfoComplementar> {
		int codigo;
		String texto;

		/**
		 * Every record uses the same layout, a "|" before each field and "|\n" at the end, as in
		 * "|0450|7|texto|". The record type is passed in rather than fixed.
		 */
		public StringBuffer getRegistro(String codigoRegistro) {
			StringBuffer registro = new StringBuffer();
			registro.append("|" + codigoRegistro);
			registro.append("|" + codigo);
			registro.append("|"+ truncaTexto(texto, 255));
			registro.append("|\n");
			return registro;
		}

		@Override
		public int compareTo(InfoComplementar infoComplementar) {
			// Ordering uses texto alone, so the TreeSet treats two entries with the same text and
			// different codigo as one and keeps the one added first. texto must not be null.
			int res = texto.compareTo(infoComplementar.texto);
			if (res != 0)
				return res;
			return 0;
		}
	}
	
	class ObservacaoLancFiscal implements Comparable<ObservacaoLancFiscal>{
		int codigo;
		String texto;
	
		public StringBuffer getRegistro0460() {
			StringBuffer registro = new StringBuffer();
			registro.append("|0460");// REG
			registro.append("|" + codigo);
			registro.append("|" + texto);
			registro.append("|\n");
			return registro;
		}

		@Override
		public int compareTo(ObservacaoLancFiscal observacaoLancFiscal) {
			// As in InfoComplementar, entries with equal texto collapse to one in the TreeSet,
			// whatever their codigo.
			int res = texto.compareTo(observacaoLancFiscal.texto);
			if (res != 0)
				return res;
			return 0;
		}
	}
	
	/**
	 * A fixed-size list from Arrays.asList that is only read.
	 */
	static private final List<String> codigosSituacaoDocExcecao1;

	static {
		codigosSituacaoDocExcecao1 = Arrays.asList(new String[] {
				 "02", "03", "04", "05" });
	}

	class PlanoConta {
		Date dataAlteracao;
		String codTipoConta;
		String indicadorTipoConta;
		String nivelConta;
		String codConta;
		String nomeConta;

		public StringBuffer getRegistro0500() {
			StringBuffer registro = new StringBuffer();
			registro.append("|0500");
			registro.append("|" + dateFormate(dataAlteracao));
			registro.append("|" + codTipoConta);// 03,04,05,01,02
			registro.append("|" + indicadorTipoConta);// S Sintética ou A
															// Analítica
			// 9(2) Nível da conta analítica/grupo de contas:
			registro.append("|" + nivelConta);
			registro.append("|" + codConta);
			registro.append("|" + truncaTexto(nomeConta, 60));
			registro.append("|\n");
			return registro;
		}
	}
	
	class CentroCusto {
		Date dataAlteracao;
		String codigo;
		String nome;

		public StringBuffer getRegistro0600() {
			StringBuffer registro = new StringBuffer();
			registro.append("|0600");
			registro.append("|" + dataAlteracao);// data de inclusão/alteração
			registro.append("|" + codigo);
			registro.append("|" + nome);
			registro.append("|\n");

			return registro;
		}
	}
	
	/**
	 * filial, its entidade and its endereco must be non-null. Each field goes in as its String
	 * value, one field per "|".
	 */
	private StringBuffer getRegistro0005() {// REG
		String tipoRegistro = "0005";
		StringBuffer registro = new StringBuffer();

		registro.append("|" + tipoRegistro);
		registro.append("|" + filial.entidade.nomeFantasia);
		registro.append("|" + filial.endereco.cep);
		registro.append("|" + filial.endereco.logradouro);
		registro.append("|" + filial.endereco.numero);
		registro.append("|" + filial.endereco.complemento);
		registro.append("|" + filial.endereco.bairro);
		registro.append("|" + filial.fone);
		registro.append("|" + filial.fax);
		registro.append("|" + filial.email);
		registro.append("|\n");// REG
		incrementaTipoRegistro(tipoRegistro);

		return registro;
	}
	
	protected StringBuffer getRegistro0100() {// REG
		String tipoRegistro = "0100";
		StringBuffer registro = new StringBuffer();

		registro.append(contador.getRegistro0100());

		incrementaTipoRegistro(tipoRegistro);
		return registro;
	}
	
	//-------------------INICIO Registro 0150
	protected StringBuffer getRegistros0150() {
		String tipoRegistro = "0150";
		StringBuffer registro = new StringBuffer();
		if (participantes != null)
			for (Participante participante : participantes) {
				registro.append(participante
						.getRegistro0150());
				incrementaTipoRegistro(tipoRegistro);
			}

		return registro;
	}
	//-------------------FIM Registro 0150
	
	//-------------------INICIO Registro Bloco 0190
	protected StringBuffer getRegistros0190() {
		String tipoRegistro = "0190";

		StringBuffer registro = new StringBuffer();

		if (unidadesMedidas != null) {
			for (UnidadeMedida unidadeMedida : unidadesMedidas) {
				registro.append(unidadeMedida.getRegistro0190());
				incrementaTipoRegistro(tipoRegistro);
			}
		}
		return (registro);
	}
	
	//-------------------FIM Registro Bloco 0190
	
	//-------------------INICIO Registro Bloco 0200
	protected StringBuffer getRegistros0200() {
		String tipoRegistro = "0200";
		StringBuffer registro = new StringBuffer();

		if (produtosServicos != null) {
			// Runs once, only when there are products, and before any 0200 line is built.
			carregaAliqICMSOperacaoInterna();
			
			for (ProdutoServico produtoServico : produtosServicos) {
				registro.append(produtoServico.getRegistro0200());
				incrementaTipoRegistro(tipoRegistro);
			}
		}
		return (registro);
	}
	//---------------------FIM Registro Bloco 0200
	
	//---------------------INICIO Registro Bloco 0300
	private StringBuffer getRegistros0300() {
		String tipoRegistro = "0300";
		StringBuffer registro = new StringBuffer();
		if (bensComponentes != null) {
			for(BemComponente bemComponente : bensComponentes)
				 {
				registro.append(bemComponente.getRegistro0300());
				incrementaTipoRegistro(tipoRegistro);
			}
		}

		return (registro);
	}
	//------------------------FIM Registro Bloco 0300
	
	//-------------------INICIO Registro Bloco 0305
	private StringBuffer getRegistros0305() {
		// Nenhum registro 0305 é gerado
		StringBuffer registro = new StringBuffer();

		return (registro);
	}
	//-------------------FIM Registro Bloco 0305
	
	//----------------Inicio Registro Bloco 0400
	protected StringBuffer getRegistros0400() {
		String tipoRegistro = "0400";
		StringBuffer registro = new StringBuffer();
		if (naturezasOperacaos != null) {
			for(NaturezaOperacao naturezaOperacao : naturezasOperacaos) {
				registro.append(naturezaOperacao.getRegistro0400());
				incrementaTipoRegistro(tipoRegistro);
			}
		}
		
		return (registro);
	}
	//----------------Fim Registro Bloco 0400
	
	//----------------Inicio Registro Bloco 0450
	protected StringBuffer getRegistros0450() {
		StringBuffer registro = new StringBuffer();
		
		if (infosComplementars != null) {
			String tipoRegistro = "0450";
			
			for (InfoComplementar infoComplementar : infosComplementars) {
				registro.append(infoComplementar.getRegistro(tipoRegistro));
				incrementaTipoRegistro(tipoRegistro);
			}
		}
		return (registro);
	}
	//----------------Fim Registro Bloco 0450
	
	//----------------Inicio Registro Bloco 0460
	private StringBuffer getRegistros0460() {
		StringBuffer registro = new StringBuffer();
		if (observacaosLancFiscals != null) {
			String tipoRegistro = "0460";
			for (ObservacaoLancFiscal observacaoLancFiscal : observacaosLancFiscals) {
				registro.append(observacaoLancFiscal.getRegistro0460());
				incrementaTipoRegistro(tipoRegistro);
			}
		}
		return (registro);
	}
	//----------------Fim Registro Bloco 0460
	
	//----------------INICIO Registro Bloco 0500
	
	protected StringBuffer getRegistros0500() {
		String tipoRegistro = "0500";
		StringBuffer registro = new StringBuffer();

		if (planoContas != null) {
			for (PlanoConta planoConta : planoContas) {
				registro.append(planoConta.getRegistro0500());
				incrementaTipoRegistro(tipoRegistro);
			}
		}
		return (registro);
	}
	//----------------FIM Registro Bloco 0500
	
	//---------------INICIO Registro Bloco 0600
	protected StringBuffer getRegistros0600() {
		String tipoRegistro = "0600";
		StringBuffer registro = new StringBuffer();
		if (centroCustos != null) {
			for (CentroCusto centroCusto : centroCustos) {
				registro.append(centroCusto.getRegistro0600());
				incrementaTipoRegistro(tipoRegistro);
			}
		}
		return (registro);
	}
	//---------------FIM Registro Bloco 0600
	
	//INICIO Registro Bloco 0990
	private String getRegistros0990() {
		Integer quantRegistros = 0;
		String tipoRegistro = "0990";
		incrementaTipoRegistro(tipoRegistro);

		// Same rule for Bloco 0: 0990 counts itself and every type starting with "0" incremented
		// so far, so all other 0xxx getters must run before this one.
		for (String bloco : quantByTipoRegistro.keySet()) {
			if (bloco.startsWith("0"))
				quantRegistros += quantByTipoRegistro.get(bloco);
		}

		String texto = ("|" + tipoRegistro + "|" + quantRegistros + "|")
				+ "\n";
		return texto;
	}
	//FIM Registro Bloco 0990
	
	//INICIO Registros Bloco C -- Documentos fiscais
	public StringBuffer getRegistrosBlocoC() {
		StringBuffer registros = new StringBuffer();
		// "0" when there is at least one NF or ECF, "1" otherwise. C001 and C990 are written in
		// both cases.
		String IndicadorMovimento="1";
		
		if((nfByNfId != null && nfByNfId.size()>0 ) || (ecfByECFId != null && ecfByECFId.size()>0) ){
			IndicadorMovimento="0";//Cond. para existir bloco C
		}
		registros.append(getRegistroC001(IndicadorMovimento));
		
		// getRegistrosNFs iterates nfByNfId without a null check, so it is only called when the
		// map has entries. The TreeMap yields NFs in ascending id order.
		if(nfByNfId != null && nfByNfId.size()>0 )
			registros.append(getRegistrosNFs());
		
		if(ecfByECFId != null && ecfByECFId.size()>0 )
			registros.append(getRegistrosECFs());
		
		registros.append(getRegistrosC990());
		
		return registros;
	}
	
	private StringBuffer getRegistroC001(String IndicadorMovimento) {//REG
		String tipoRegistro = "C001";
		StringBuffer registro = new StringBuffer();
		
		registro.append("|"+ tipoRegistro);//REG
		registro.append("|"+ IndicadorMovimento);
		registro.append("|\n");//REG
		
		incrementaTipoRegistro(tipoRegistro);
		
		return registro;
	}
	
	protected StringBuffer getRegistrosNFs() {
		StringBuffer registro = new StringBuffer();
		for (NF nf : nfByNfId.values()) {

			registro.append(nf.getRegistroC100());
			incrementaTipoRegistro("C100");

			// Documents whose situação is "02" to "05" get only C100. contains uses equals, so
			// situacaoDocumento must be the two-character code with its leading zero; "2" does not
			// match.
			if(!codigosSituacaoDocExcecao1.contains(nf.situacaoDocumento)){
				// A model 55 document issued by the filer itself skips C110 and C170 but still
				// gets its C190 lines. nf.modelo must be non-null for documents that reach this
				// test.
				if(! (nf.modelo.equals("55") && nf.emitenteDocumento)){
					if (nf.nfInfoComplementar != null) {//este continua sendo campo condicional
						registro.append(nf.nfInfoComplementar.getRegistro("C110"));
						incrementaTipoRegistro("C110");
					}

					for (NFsItem nfsItem : nf.getNFsItems()){
						registro.append(nfsItem.getRegistroC170());
						incrementaTipoRegistro("C170");
					}
				}
				
				//REGISTROS ANALITICOS-------------------------------------------------
				if (nf.getNFsAnaliticos() != null) {
                   for (NFAnalitico nfAnalitico : nf.getNFsAnaliticos()) {
						registro.append(nfAnalitico.getRegistroC190());
						incrementaTipoRegistro("C190");
					}
				}
                
			}//if(!codigosSituacaoDocExcecao1
		}
		
		return registro;
	}

	// -----------------------------------------------------------------------------------------
	private StringBuffer getRegistrosECFs() {

		StringBuffer registro = new StringBuffer();
		for (ECF ecf : ecfByECFId.values()) {
			registro.append(ecf.getRegistroC400());
			incrementaTipoRegistro("C400");

			for (ReducaoZ reducaoZ : ecf.reducaoZByDataMovimento.values()) {
				registro.append(reducaoZ.getRegistroC405());
				incrementaTipoRegistro("C405");
				
				for (Totalizador totalizador : reducaoZ.totalizadorsByCodigo.values()) {
					registro.append(totalizador.getRegistroC420());
					incrementaTipoRegistro("C420");
					
					// A null list of totalizer items or of ECF analytic records is skipped, but
					// reducaoZByDataMovimento and totalizadorsByCodigo must be non-null.
					if(totalizador.totalizarosItems != null){
						for (TotalizarosItem totalizarosItem : totalizador.totalizarosItems) {
							registro.append(totalizarosItem.getRegistroC425());
							incrementaTipoRegistro("C425");
						}
					}
				}

				if (reducaoZ.ecfAnaliticos != null) {
					for (ECFAnalitico ecfAnalitico : reducaoZ.ecfAnaliticos) {
						registro.append(ecfAnalitico
								.getRegistroC490());
						incrementaTipoRegistro("C490");
					}
				}
			}
		}//for (ECF ecf : ecfByECFId.values()) {

		return registro;
	}
		
	
	private StringBuffer getRegistrosC990() {
		Integer quantRegistros = 0;
		String tipoRegistro = "C990";
		StringBuffer registro = new StringBuffer();
		
		incrementaTipoRegistro(tipoRegistro);
		
		// Counts every key starting with "C", including C001 and this C990, which is why the
		// increment comes first. For example, C001, two C100, three C170 and C990 give 7. This
		// must run after every other Bloco C record has been written, or those records are left
		// out of the total.
		for (String bloco : quantByTipoRegistro.keySet()) {
			if (bloco.startsWith("C"))
				quantRegistros += quantByTipoRegistro.get(bloco);
		}
		
		registro.append("|"+tipoRegistro);
		registro.append("|"+ quantRegistros);
		registro.append("|\n");
		return registro;
	}
	
	//FIM Registros Bloco C -- Documentos fiscais
	
	//INICIO Registros Bloco D -- Documentos de Transporte
	public StringBuffer getRegistrosBlocoD() {
		StringBuffer registros = new StringBuffer();
		String IndicadorMovimento = "1";
		
		if(nfsServTransportesByNfId != null && nfsServTransportesByNfId.size()>0 )
			IndicadorMovimento="0";//Cond. para existir bloco D
		
		registros.append(getRegistroD001(IndicadorMovimento));
		registros.append(getRegistrosNFsServTransporte());
		registros.append(getRegistrosD990());
		
		return registros;
	}
	
	private StringBuffer getRegistroD001(String IndicadorMovimento) {//REG
		String tipoRegistro = "D001";
		StringBuffer registro = new StringBuffer();
		
		registro.append("|"+ tipoRegistro);//REG
		registro.append("|"+ IndicadorMovimento);
		registro.append("|\n");//REG
		
		incrementaTipoRegistro(tipoRegistro);
		
		return registro;
	}
	
	private StringBuffer getRegistrosNFsServTransporte() {
		StringBuffer registro = new StringBuffer();
		
		// A null map yields no D100 lines, while D001 and D990 are still written by
		// getRegistrosBlocoD.
		if(nfsServTransportesByNfId != null){
		 for(NFServTransporte nfServTransporte : nfsServTransportesByNfId.values()) {
			registro.append(nfServTransporte.getRegistroD100());
			incrementaTipoRegistro("D100");
			
			//REGISTROS ANALITICOS-------------------------------------------------
			NFServTransporteAnalitico nfServTransporteAnalitico = nfServTransporte.nfServTransporteAnalitico;
			if (nfServTransporteAnalitico != null) {
					registro.append(nfServTransporteAnalitico.getRegistroD190());
					incrementaTipoRegistro("D190");
			}

		}
	}
		return registro;
	}
	
	private String getRegistrosD990() {
		Integer quantRegistros = 0;
		String tipoRegistro = "D990";

		incrementaTipoRegistro(tipoRegistro);

		// D990 counts D001, D100, D190 and itself. With no transport documents the total is 2, for
		// D001 and D990.
		for (String bloco : quantByTipoRegistro.keySet()) {
			if (bloco.startsWith("D"))
				quantRegistros += quantByTipoRegistro.get(bloco);
		}

		String texto = ("|" + tipoRegistro + "|" + quantRegistros + "|")
				+ "\n";
		return texto;
	}
	//FIM Registros Bloco D -- Documentos de Transporte
	
	//INICIO Registros Bloco E -- Controle e Apuração do ICMS e do IPI
	public StringBuffer getRegistrosBlocoE() {
		StringBuffer registros = new StringBuffer();
		// Bloco E is always declared with movement "0" and always contains E001, E100, E110 and
		// E990.
		String IndicadorMovimento = "0";
		
		registros.append(getRegistroE001(IndicadorMovimento)); 
		registros.append(getRegistrosE100());
		registros.append(getRegistrosE110());
		// getRegistrosE110 runs just before this and replaces a null apuracaoIcms with a new
		// ApuracaoICMS, so this test is always true here. Whether E116 is written depends only on
		// icmsARecolher being above zero.
		if (apuracaoIcms != null) {//Se está com ICMS Normal
			registros.append(getRegistroE116());//PERIODO DENTRO DA APURACAO REGISTRO E116
		}
		
		if ((icmsSTUF != null && icmsSTUF.size()>0) ) {//Verifica se tem algum Estado que Recolhe icms-S.T.
			registros.append(getRegistrosE200());
			
			// After getRegistrosE200 has handled at least one UF, getRegistrosE210 has set
			// apuracaoIcmsST, so inside this branch E250 is always written.
			if (apuracaoIcmsST != null) {//Só pode ter sido setada tendo Estado algum Recolhendo icms-S.T.
				registros.append(getRegistroE250());
			}
		}
		
		if (apuracaoIpi != null) {//Se está com IPI de Saída
			registros.append(getRegistrosE500());
			
			if (apuracaoIpi.ipiAnaliticos != null) {
				for (IPIAnalitico ipiAnalitico : apuracaoIpi.ipiAnaliticos) {
					registros.append(ipiAnalitico.getRegistroE510());
				}
			}
		
			
			registros.append(apuracaoIpi.getRegistroE520());
		}
		
		registros.append(getRegistrosE990());

		return registros;
	}
	
	private StringBuffer getRegistroE001(String IndicadorMovimento) {//REG
		String tipoRegistro = "E001";
		StringBuffer registro = new StringBuffer();
		
		registro.append("|"+ tipoRegistro);//REG
		registro.append("|"+ IndicadorMovimento);
		registro.append("|\n");//REG
		
		incrementaTipoRegistro(tipoRegistro);
		
		return registro;
	}
	
	
	private StringBuffer getRegistrosE100() {
		String tipoRegistro = "E100";
		StringBuffer registro = new StringBuffer();
		
		registro.append("|"+ tipoRegistro);//REG
		registro.append("|"+ dateFormate(dataInicioPeriodoApuracao));
		registro.append("|"+ dateFormate(dataFinalPeriodoApuracao));
		registro.append("|\n");//REG
		
		incrementaTipoRegistro(tipoRegistro);
		
		return registro;
	}

		
	private StringBuffer getRegistrosE110() {
		String tipoRegistro = "E110";
		StringBuffer registro = new StringBuffer();
		
		// E110 is always written. With no apuração, a default ApuracaoICMS is created and kept in
		// the field, and getRegistrosBlocoE relies on that afterwards.
		if(apuracaoIcms == null)
			apuracaoIcms = new ApuracaoICMS();
		
		registro.append(apuracaoIcms.getRegistroE110());
		incrementaTipoRegistro(tipoRegistro);
	
		return registro;
	}
	
	private StringBuffer getRegistroE116() {
	 String tipoRegistro = "E116";
	 StringBuffer registro = new StringBuffer();
		
	 if(apuracaoIcms != null){
		// Nothing is written or counted unless the amount to pay is strictly positive. A zero or
		// negative icmsARecolher leaves the result empty.
		if(apuracaoIcms.icmsARecolher.compareTo(new BigDecimal(0))>0){
			
			incrementaTipoRegistro(tipoRegistro);
			
			registro.append("|"+tipoRegistro);
			String codObrigacaoARecolher = getCodObrigacaoARecolherRegistroE116();
			// A missing code is written as an empty field rather than the text "null".
			registro.append("|" + (codObrigacaoARecolher != null ? codObrigacaoARecolher: ""));
			registro.append("|"+ decimalFormate(apuracaoIcms.icmsARecolher, 2));
			
			// The due date comes from dataFinal, not from dataFinalPeriodoApuracao, which E100 and
			// E200 use.
			String dataFinal = dateFormate(this.dataFinal);
			registro.append("|" + dataFinal );
			
			String codReceita = getCodReceitaRegistroE116();
			registro.append("|" + (codReceita != null ? codReceita : "") );
			
			String numProcesso = "";
			registro.append("|" + numProcesso ); // Campo Condicional.
			
			String origemProcesso = ""; //Campo Condicional.
			registro.append("|" + origemProcesso );

			String descricaoProcesso = "";//Campo Condicional.
			registro.append("|" + descricaoProcesso);
			
			String descricaoComplementarObrigacoesARecolher = "";//Campo Condicional.
			registro.append("|" + descricaoComplementarObrigacoesARecolher );
			
			// Mês de referência só é informado para apurações iniciadas após dataAposIncluirDados
			if(dataInicioPeriodoApuracao.after(dataAposIncluirDados)){
				String mesReferencia = dateFormate(this.dataFinal, "MMyyyy");
				registro.append("|" + mesReferencia);
			}
			registro.append("|\n");
		}
	 }//if(apuracaoIcms != null){
		return registro ;
	}
	
    
	private StringBuffer getRegistrosE200() {
 		String tipoRegistro = "E200";
		StringBuffer registro = new StringBuffer();
					
		String dataInicio = dateFormate(dataInicioPeriodoApuracao);
		// This local hides the field dataFinal. E200 uses the period end date instead.
		String dataFinal = dateFormate(dataFinalPeriodoApuracao);
		
		if(icmsSTUF != null ){//Se estão preenchidos alguns Estados que Recolhem ICMS-S.T
			for(String uf : icmsSTUF){
				registro.append("|"+tipoRegistro);
				registro.append("|"+uf.toUpperCase());
				registro.append("|"+ dataInicio);
				registro.append("|"+ dataFinal);
				registro.append("|\n");
				
				incrementaTipoRegistro(tipoRegistro);
				
				registro.append(getRegistrosE210(uf));
			}
		}
		return registro;
	}
	
	private StringBuffer getRegistrosE210(String uf) {
		String tipoRegistro = "E210";
		String indicadorMovimento ="1";
		StringBuffer registro = new StringBuffer();
		
		// The first call with no apuracaoIcmsST creates one and marks it "0". The object then
		// stays in the field, so every later UF in the same run gets "1". With two UFs and no
		// prior object, the first is written with "0" and the second with "1", both from the same
		// object.
		if ( apuracaoIcmsST == null  ) {
			indicadorMovimento = "0";
			apuracaoIcmsST = new ApuracaoICMSST();
		}
		apuracaoIcmsST.setIndicadorMovimento(indicadorMovimento);
		
		registro.append(apuracaoIcmsST.getRegistroE210(uf));//Uf envolvida
		incrementaTipoRegistro(tipoRegistro);
		return registro;
	}
}
