package com.quadelor.sped;

import com.quadelor.jbusiness.database.MsSql;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Holds the branch, accountant and documents loaded for one branch and period, which are used to
 * build the SPED records.
 */
public class SPED {
	// Dados da empresa
	protected int filialId;
	Filial          filial;
	protected Contador        contador;
	AtivoPermanente           ativoPermanente;
	TreeSet<PlanoConta>  	  planoContas;
	TreeSet<CentroCusto>	  centroCustos;
	TreeSet<AtivoImobilizadoMovimento> 	  ativoImobilizadoMovimentos;
	TreeSet<BemComponente>               bensComponentes;

	TreeSet<InfoComplementar>              infosComplementars;
	TreeSet<ObservacaoLancFiscal>          observacaosLancFiscals;
	protected TreeMap<Integer, NF>     nfByNfId;

	/**
	 * Inclusive period bounds shared by the document and fixed-asset queries.
	 */
	public Date dataInicio, dataFinal;
	String nfsWhereAlternativo;
	private static String nomeCampoNCM;
	protected String nomeCampoFatSetorID;
	protected String nomeCampoNomeFantasia;
	private String nomeCampoModeloID;
	private String nomeCampoCodBarrasModelo;
	private String nomeCampoTipoFrete;

	protected Integer tribModoOrigemId;
	protected Integer tribModoDestinoId;
	
	/**
	 * Models treated as service/transport documents and routed away from the regular NF list.
	 */
	static private final List<String> modeloNotaServicos = Arrays.asList("07", "08", "8B", "09", "10", "11", "26", "27", "57");
	/**
	 * Document situations for which only identification data is loaded.
	 */
	static private final List<String> codigosSituacaoDocExcecao1 = Arrays.asList("02", "03", "04", "05");
	
    class Filial extends FilialBase {
		private String perfilSpedFiscal;

		Filial() {
			super();
		}
		
		public void setPerfilSpedFiscal(String perfil) {
			perfilSpedFiscal = perfil;
		}
    }
	
	class PlanoConta {
		Date    dataAlteracao;
		String  codTipoConta, indicadorTipoConta, nivelConta, codConta, nomeConta;
		
		/**
		 * Builds one 0500 line with the date formatted by dateFormate and the account name cut to
		 * 60 characters.
		 */
		public StringBuffer getRegistro0500() {
			StringBuffer registro = new StringBuffer();
			
			registro.append("|0500");
			registro.append("|" + dateFormate(dataAlteracao));
			registro.append("|" + codTipoConta);
			registro.append("|" + indicadorTipoConta);
			registro.append("|" + nivelConta);
			registro.append("|" + codConta);
			registro.append("|" + truncaTexto(nomeConta, 60));
			registro.append("|\n");
			
			return registro;
		}
	}

	class CentroCusto {
		Date dataAlteracao;
		String codigo, nome;
		
		public StringBuffer getRegistro0600() {
			StringBuffer registro = new StringBuffer();
			
			registro.append("|0600");
			registro.append("|" + dataAlteracao);
			registro.append("|" + codigo);
			registro.append("|" + nome);
			registro.append("|\n");
			
			return registro;
		}
	}
	
	public Integer getTribModoDestinoID() {
		return tribModoDestinoId;
	}

	public void setTribModoOrigemID(Integer codigo) {
		tribModoOrigemId = codigo;
	}
	
	public Integer getTribModoOrigemID() {
		return tribModoOrigemId;
	}
	
	public void invalidaFilial() {
		filial = null;
	}
	
	/**
	 * Static, so the NCM column name is shared by every SPED instance.
	 */
	public static void setNomeCampoNCM(String nome) {
		nomeCampoNCM = nome;
	}
	
	public void setNomeCampoFatSetorID(String nome) {
		nomeCampoFatSetorID = nome;
	}
	
	public void setNomeCampoNomeFantasia(String nome) {
		nomeCampoNomeFantasia = nome;
	}
	
	public void setNomeCampoCodBarrasModelo(String nome) {
		nomeCampoCodBarrasModelo = nome;
	}
	
	public void setNomeCampoTipoFrete(String nome) {
		nomeCampoTipoFrete = nome;
	}
	
	public void setNomeCampoModeloID(String nome) {
		nomeCampoModeloID = nome;
	}
	
	public boolean carregaFilial(Integer filialId) {
		// The Filial object is reused between loads. After invalidaFilial the next load creates a
		// fresh one.
		if(filial == null) {
			filial = new Filial();
		}
		
		// Column names are pasted into the SQL. nomeCampoNomeFantasia is used as a select
		// expression and nomeCampoFatSetorID as the Filials column that points to the sector.
		if(nomeCampoFatSetorID == null) {
			nomeCampoFatSetorID = "FiFatSetorID";
		}
		
		if(nomeCampoNomeFantasia == null) {
			nomeCampoNomeFantasia = "PropInt";
		}
		
        String query = "SELECT "
             + "\n    FiCNPJ=SD.CGC_CPF, "
             + "\n    FiIE=SD.IE_RG, "
             + "\n    FiIM=SD.IM, "
             + "\n    FiCodSuframa=SD.CodSuframa, "
             + "\n    FiRazaoSocial=SD.PropExt, "
             + "\n    FiNomeFantasia=" + nomeCampoNomeFantasia + ", "
             + "\n    FiCodMunicipio=SD.AdrCodCidade, "
             + "\n    FiUF=SD.ADRUF, "
             + "\n    FiLogradouro=SD.ADRLogradouro, "
             + "\n    FiNumero=SD.ADRNumero, "
             + "\n    FiComplemento=SD.ADRComplemento, "
             + "\n    FiBairro=SD.ADRBairro, "
             + "\n    FiCep=SD.ADRCep, "
             + "\n    FiFone=SD.Fone, "
             + "\n    FiFax=SD.Fax, "
             + "\n    FiEmail=NULL "

             + "\n  FROM SetorsDescr SD "
             + "\n WHERE SD.Setor_ID IN(SELECT " + nomeCampoFatSetorID + " FROM Filials WHERE Filial_ID=?) "
             + "\n"
	        ;

	    // A single row is expected. On null the method returns false and leaves entidade, endereço
	    // and contacts as they were.
	    Map<String, Object> registro = MsSql.readRegistroUnicoToMap(null, query, filialId);
	    if(registro == null) {
            return false;
	    }
        
        Entidade entidade = new Entidade();
		entidade.setCnpjCpf((String)registro.get("FiCNPJ"));
		entidade.setIE((String)registro.get("FiIE"));
		entidade.setIM((String)registro.get("FiIM"));
		entidade.setCodSuframa((String)registro.get("FiCodSuframa"));
		entidade.setNome((String)registro.get("FiRazaoSocial"));
		entidade.setNomeFantasia((String)registro.get("FiNomeFantasia"));
		filial.entidade = entidade;
        
        Endereco endereco = new Endereco();
        // String.valueOf accepts a numeric city code. A NULL column becomes the text "null".
        endereco.setCodMunicipio(String.valueOf(registro.get("FiCodMunicipio")));
		endereco.setUf((String)registro.get("FiUF"));
		endereco.setLogradouro((String)registro.get("FiLogradouro"));
		endereco.setNumero((String)registro.get("FiNumero"));
		endereco.setComplemento((String)registro.get("FiComplemento"));
		endereco.setBairro((String)registro.get("FiBairro"));
		endereco.setCep((String)registro.get("FiCep"));
		filial.setEndereco(endereco);
		
		filial.setFone((String)registro.get("FiFone"));
		filial.setFax((String)registro.get("FiFax"));
		filial.setEmail((String)registro.get("FiEmail"));
        
        return true;
    }
	
	public boolean carregaPlanoContas() {
        String query = "SELECT PlanoItem, UltAtual FROM PlanoItems WITH(NOLOCK) WHERE "
		     ;

	    ArrayList<Map<String, Object>> registros = MsSql.readRegistrosToArrayListOfMap(null, query, filialId);
	    if(registros == null) {
            return false;
	    }
        
	    for(Map<String, Object> registro : registros) {
	    	if(planoContas == null) {
	    		planoContas = new TreeSet<PlanoConta>();
	    	}
	    	
	    	PlanoConta planoConta = new PlanoConta();
	    	planoConta.dataAlteracao     = (Date)registro.get("UltAtual");
	    	planoConta.codTipoConta      = (String)registro.get("Filial_ID");
	    	planoConta.nomeConta         = (String)registro.get("PlanoItem");

	    	planoContas.add(planoConta);
	    }

        return true;
    }
	
	public boolean carregaCentroCusto() {
        String query = "SELECT Filial_ID, Filial, UltAtual FROM Filials WITH(NOLOCK) WHERE FiTipo='C' AND dbo.GetParentFilialID(?, 'M')"
		     ;

	    ArrayList<Map<String, Object>> registros = MsSql.readRegistrosToArrayListOfMap(null, query, filialId);
	    if(registros == null) {
            return false;
	    }
        
	    for(Map<String, Object> registro : registros) {
	    	if(centroCustos == null) {
	    		centroCustos = new TreeSet<CentroCusto>();
	    	}
	    	
	    	CentroCusto centroCusto = new CentroCusto();
	    	centroCusto.dataAlteracao     = (Date)registro.get("UltAtual");
	    	centroCusto.codigo      = (String)registro.get("Filial_ID");
	    	centroCusto.nome         = (String)registro.get("Filial");

	    	centroCustos.add(centroCusto);
	    }

        return true;
    }
	
	public boolean carregaMovAtivosImobilizados() {
        String query = "SELECT MAIModeloID, Modelo, ModIdentTipo, ModContaID, ModNumParcelas,"
             + "\n     Conta, ContaMascara, C.UltAtual"
             + "\n     CASE WHEN RIGHT('00'+LEFT(ContaMascara,1),2) IN('01','02','03','04','05') THEN RIGHT('00'+LEFT(ContaMascara,1),2) ELSE '09' END TipoConta"
             + "\n    (SELECT TOP 1 ModCompModeloID FROM ModelosComposicaos WITH(NOLOCK) WHERE ModCompComponenteID=MAIModeloID) ModPrincipalID"
             + "\n  FROM MovAtivosImobilizados I WITH(NOLOCK)"
             + "\n    LEFT JOIN Modelos WITH(NOLOCK) ON Modelo_ID=MAIModeloID"
             + "\n    LEFT JOIN Contas C WITH(NOLOCK) ON Conta_ID=ModContaID"
             + "\n WHERE MAIDataMovimento BETWEEN ? AND ?"
	        ;

	    // dataInicio and dataFinal must be set first. They are the inclusive BETWEEN bounds.
	    ArrayList<Map<String, Object>> registros = MsSql.readRegistrosToArrayListOfMap(null, query, dataInicio, dataFinal);
	    if(registros == null) {
            return false;
	    }
        
		// Movements are reset per call, but bensComponentes is only created when null, so it
		// accumulates across calls.
		ativoImobilizadoMovimentos = new TreeSet<AtivoImobilizadoMovimento>();
	    for(Map<String, Object> registro : registros) {
			if(bensComponentes == null) {
				bensComponentes = new TreeSet<BemComponente>();
			}
			
	    	BemComponente bemComponente = new BemComponente();
	    	bemComponente.itemId      = (Integer)registro.get("MAIModeloID");
	    	bemComponente.identTipoMercadoria  = (String)registro.get("ModIdentTipo");
	    	bemComponente.descrItem                 = (String)registro.get("Modelo");
	    	bemComponente.codContaAnalitica  = (String)registro.get("ModContaID");
	    	bemComponente.codItemPrincipal        = (String)registro.get("ModPrincipalID");
	    	bemComponente.numTotalParcelas   = (Integer)registro.get("ModNumParcelas");

			bensComponentes.add(bemComponente);
			
	    	PlanoConta planoConta = new PlanoConta();
	    	planoConta.dataAlteracao     = (Date)registro.get("UltAtual");
	    	planoConta.codTipoConta      = (String)registro.get("TipoConta");
	    	planoConta.indicadorTipoConta = "A";
	    	planoConta.nivelConta        = "";
	    	planoConta.codConta          = bemComponente.codContaAnalitica;
	    	planoConta.nomeConta         = (String)registro.get("Conta");
			
	    	AtivoImobilizadoMovimento ativoImobilizadoMovimento = new AtivoImobilizadoMovimento();
	    	ativoImobilizadoMovimento.itemId      = (Integer)registro.get("MAIModeloID");
			ativoImobilizadoMovimento.dataMovimento = (Date)registro.get("MAIDataMovimento");
	    	ativoImobilizadoMovimento.tipoMovimento  = (String)registro.get("MAITipoMovimento");
			ativoImobilizadoMovimento.icms          = (BigDecimal)registro.get("MAIICMS");
			ativoImobilizadoMovimento.icmsST        = (BigDecimal)registro.get("MAIICMSST");
			ativoImobilizadoMovimento.icmsFrete     = (BigDecimal)registro.get("MAIICMSFrete");
			ativoImobilizadoMovimento.icmsDiferencial = (BigDecimal)registro.get("MAIICMSDiferencial");
			ativoImobilizadoMovimento.numParcela    = (Integer)registro.get("MAINumParcela");
			ativoImobilizadoMovimento.valorParcela = (BigDecimal)registro.get("MAIICMSParcela");

			ativoImobilizadoMovimentos.add(ativoImobilizadoMovimento);

			if(ativoPermanente == null) {
				ativoPermanente = new AtivoPermanente();
			}

            // "SI" = saldo inicial
            if(ativoImobilizadoMovimento.tipoMovimento.compareToIgnoreCase("SI") == 0) {
				ativoPermanente.addSaldoInicial(ativoImobilizadoMovimento.icms);
    			ativoPermanente.addSaldoInicial(ativoImobilizadoMovimento.icmsST);
    			ativoPermanente.addSaldoInicial(ativoImobilizadoMovimento.icmsFrete);
    			ativoPermanente.addSaldoInicial(ativoImobilizadoMovimento.icmsDiferencial);
            }
			ativoPermanente.addValorParcelas(ativoImobilizadoMovimento.valorParcela);
	    }

        return true;
    }

    /**
     * Needs a prior carregaFilial (or a constructed filial). Otherwise filial is null here.
     */
    public void setPerfilSpedFiscal(String perfil) {
		filial.setPerfilSpedFiscal(perfil);
    }

	/**
	 * Same precondition as setPerfilSpedFiscal: filial must already exist.
	 */
	public void setTipoAtividade(String tipo) {
		filial.setTipoAtividade(tipo);
	}

	/**
	 * The map keys are fixed names such as "nomeContador" and "cpfContador". A missing key leaves
	 * the matching field null.
	 */
	public void setDadosContador(Map<String, Object> registro) {
		if(contador == null) {
    		contador = new Contador();
    	}
    	
        Entidade entidade = new Entidade();
        entidade.setNome((String)registro.get("nomeContador"));
        entidade.setCnpjCpf((String)registro.get("cpfContador"));
		contador.setEntidade(entidade);
		
        contador.setCrc((String)registro.get("crcContador"));
        contador.setCnpj((String)registro.get("cnpjContador"));

        Endereco endereco = new Endereco();
        endereco.setCep((String)registro.get("cepContador"));
        endereco.setLogradouro((String)registro.get("logradouroContador"));
		endereco.setNumero((String)registro.get("numeroEndContador"));
		endereco.setComplemento((String)registro.get("complementoEndContador"));
        endereco.setBairro((String)registro.get("bairroContador"));
        // The municipality code arrives as BigDecimal and is stored as its plain text. When
        // absent, the address keeps no code.
        BigDecimal numero = ((BigDecimal)registro.get("codMunicipioContador"));
        if(numero != null) {
            endereco.setCodMunicipio(numero.toString());
        }
		contador.setEndereco(endereco);

        contador.setFone((String)registro.get("foneContador"));
        contador.setFax((String)registro.get("faxContador"));
        contador.setEmail((String)registro.get("emailContador"));
    }
    
    public boolean carregaNFs() {
		// nfsWhereAlternativo is pasted into the WHERE clause as SQL text, so it must be a full
		// boolean condition. "0=0" keeps every row.
		if(nfsWhereAlternativo == null) {
			this.setNfsWhereAlternativo("0=0");
		}
		// Default freight type is 9 when there is no freight value, 1 when the issuer pays,
		// otherwise 2.
		if(nomeCampoTipoFrete == null) {
			this.setNomeCampoTipoFrete("CASE WHEN ISNULL(NFFre,0)=0 THEN 9 ELSE CASE WHEN NFEmitentePagaFrete=1 THEN 1 ELSE 2 END END");
		}

		// Defaults applied in SQL are country 1058 and model '01'. tipoPagto is 1 when NFPrazo >
		// 0, 0 when there is an invoice, otherwise 9. The movement date is the delivery date for
		// 'E' and the emission date for 'S'. The period filter uses that same date with inclusive
		// bounds, and rows are ordered by client/supplier and then that date.
		String query = "SELECT "
			+ "\n    NF_ID, NFRazSocial, NFCNPJCPF, NFIERG, NFCodSuframa, NFLogradouro, numeroLogradouro=NFNumero, NFComplemento, NFBairro, "
			+ "\n    codMunicipio=ISNULL(NFCodIBGECidade,(SELECT TOP 1 CidCodigoIBGE FROM Cidades WITH(NOLOCK) WHERE CidUF=NFUF AND Cidade=NFCidade)), "
			+ "\n    codPais=ISNULL(NFCPais,1058), "
			+ "\n    tipoOperacao=NFTipoNF, "
			+ "\n    emitenteDocumento=CONVERT(BIT, ISNULL(NFFormProp,0)), "
			+ "\n    modelo=ISNULL(NFModeloNota,'01'), "
			+ "\n    serie=NFSerieNota, "
			+ "\n    subSerieDocumento=NFSubSerieNota, "
			+ "\n    numero=NFNumNota, "
			+ "\n    chaveAcesso=NFChNFe, "
			+ "\n    dataEmissao=NFDataEmissao, "
			+ "\n    data=CASE NFTipoNF WHEN 'E' THEN NFDataEntrega WHEN 'S' THEN NFDataEmissao END, "
			+ "\n    valorTotal=NFValorNota, "
			+ "\n    tipoPagto=CASE WHEN ISNULL(NFPrazo,0)>0 THEN 1 ELSE CASE WHEN ISNULL(NFFaturaID,0)<>0 THEN 0 ELSE 9 END END, "
			+ "\n    dadosAdicionais=NFDadosAdicionais, "
			+ "\n    observacaoFiscal=NFObsLancFiscal, "

			+ "\n    desconto=NFValorDesc, "
			+ "\n    abatimento=0.00, "
			+ "\n    valorProdutos=ISNULL(NFProdutos,0), "
			+ "\n    valorServicos=ISNULL(NFServicos,0), "
			
			+ "\n    tipoFrete=" + nomeCampoTipoFrete + ", "
			+ "\n    frete=NFFre, "
			+ "\n    seguro=NFSeg, "
			+ "\n    outrasDespesas=NFOD, "
			+ "\n    codCFOP=NFCodCFOP, "
			+ "\n    cstIcms=NFCSTICMS, "
			+ "\n    aliqIcms=NFAliqICMS, "
			+ "\n    baseIcms=NFBaseICMS, "
			+ "\n    icms=NFICMS, "
			+ "\n    baseIcmsST=NFBaseICMSSubst, "
			+ "\n    icmsST=NFICMSSubst, "
			+ "\n    ipi=NFIPI, "
			+ "\n    pis=NFPIS, "
			+ "\n    cofins=NFCOF, "
			+ "\n    pisST=0.00, "
			+ "\n    cofinsST=0.00, "

			+ "\n    situacaoDocumento=NFSituacaoDocumento "

			+ "\n   FROM NFs WITH(NOLOCK) "
			+ "\n  WHERE " + nfsWhereAlternativo
			+ "\n    AND NFFilialID IN(" + filialId + ") "
			+ "\n    AND NFSituacaoDocumento IS NOT NULL "
			+ "\n    AND (NFDescricao NOT LIKE '%Cupom Fiscal%' OR NFDescricao IS NULL) "
			+ "\n    AND CASE NFTipoNF WHEN 'S' THEN NFDataEmissao WHEN 'E' THEN NFDataEntrega END BETWEEN ? AND ? "
			+ "\n  ORDER BY ISNULL(NFClienteID,NFFornecedorID), CASE NFTipoNF WHEN 'S' THEN NFDataEmissao WHEN 'E' THEN NFDataEntrega END"
		;
		
	    ArrayList<Map<String, Object>> registros = MsSql.readRegistrosToArrayListOfMap(null, query, dataInicio, dataFinal);
	    if(registros == null) {
            return false;
	    }

		// These collections are rebuilt on each successful call, so earlier results are dropped
		// rather than merged.
		nfByNfId = new TreeMap<Integer, NF>();

		infosComplementars = new TreeSet<InfoComplementar>();
		observacaosLancFiscals = new TreeSet<ObservacaoLancFiscal>();

	    for(Map<String, Object> registro : registros) {
			String codCFOP = (String)registro.get("codCFOP");
			String modeloNota = (String)registro.get("modelo");
			// Notas de serviço/transporte são tratadas à parte
			if(codCFOP != null
			   && ( modeloNotaServicos.contains(modeloNota)
			        || codCFOP.matches("[1-35-7]35[0-9]")
			      )
			  ) {
                addNFsServTransporte(registro);
				continue;
			}

			NF nf = new NF();
			nf.setNFId((Integer)registro.get("NF_ID"));
			
			nf.setTipoOperacao((String)registro.get("tipoOperacao"));
            nf.setEmitenteDocumento((Boolean)registro.get("emitenteDocumento"));
			nf.setModelo(modeloNota);
			nf.setSituacao((String)registro.get("situacaoDocumento"));
			nf.setSerie((String)registro.get("serie"));
			nf.setNumero((String)registro.get("numero"));

			// For situations 02 to 05 only identification fields are filled: no participant,
			// dates, values, freight, taxes or complementary info.
			if(!codigosSituacaoDocExcecao1.contains(nf.situacaoDocumento)) {
 		        Participante participante = addParticipantes(registro);
                nf.setParticipante(participante);
		        nf.setChaveNFe((String)registro.get("chaveAcesso"));
		        nf.setDataEmissao((Date)registro.get("dataEmissao"));
		        nf.setDataMovimento((Date)registro.get("data"));
		        nf.setValorTotal((BigDecimal)registro.get("valorTotal"));
			    nf.setTipoPagto(String.valueOf(registro.get("tipoPagto")));
		        nf.setDesconto((BigDecimal)registro.get("desconto"));
		        nf.setAbatimento((BigDecimal)registro.get("abatimento"));
				// Items total is products plus services. The query turns both NULLs into 0, e.g.
				// 100.00 + 20.00 = 120.00.
				BigDecimal valorTotalItems = (BigDecimal)registro.get("valorProdutos");
				BigDecimal valorServicos = (BigDecimal)registro.get("valorServicos");
				if(valorServicos != null) {
					valorTotalItems = (valorTotalItems != null) ? valorTotalItems.add(valorServicos) : valorServicos;
				}
				nf.setValorTotalItems(valorTotalItems);

				nf.setTipoFrete(String.valueOf(registro.get("tipoFrete")));
		        nf.setFrete((BigDecimal)registro.get("frete"));
		        nf.setSeguro((BigDecimal)registro.get("seguro"));
		        nf.setOutrasDespesas((BigDecimal)registro.get("outrasDespesas"));

				// Additional data is kept for every model except 55 issued by the branch itself.
				// The query always supplies modelo (default '01') and emitenteDocumento (ISNULL to
				// 0), so neither is null here.
				if(!nf.modelo.equals("55") || !nf.emitenteDocumento) {
                    String texto = truncaTexto((String)registro.get("dadosAdicionais"), 255);
					if(texto != null && !texto.isEmpty()) {
                        InfoComplementar infoComplementar = new InfoComplementar();
						infoComplementar.texto = texto;
						// Textos repetidos reaproveitam o código já atribuído
						if(infosComplementars.add(infoComplementar)) {
							infoComplementar.codigo = infosComplementars.size();
						}
						// ceiling returns the stored element with the same text, so a repeated
						// text reuses the code given the first time instead of the new, uncoded
						// object.
						infoComplementar = infosComplementars.ceiling(infoComplementar);
						if(nf.nfInfoComplementar == null) {
							nf.nfInfoComplementar = new InfoComplementar();
						}
						nf.nfInfoComplementar = infoComplementar;
					}
				}

				nf.setIPI((BigDecimal)registro.get("ipi"));
				nf.setPIS((BigDecimal)registro.get("pis"));
				nf.setCofins((BigDecimal)registro.get("cofins"));
				nf.setPisST((BigDecimal)registro.get("pisST"));
				nf.setCofinsST((BigDecimal)registro.get("cofinsST"));
			}

			// Keyed by NF_ID, so a repeated id replaces the earlier note.
			nfByNfId.put(nf.nfId, nf);
	    }

        return true;
    }


	class InfoComplementar implements Comparable<InfoComplementar> {
		int    codigo;
		String texto;

		/**
		 * Text is cut to 255 characters again, matching the limit applied when it was collected.
		 */
		public StringBuffer getRegistro(String codigoRegistro) {
			StringBuffer registro = new StringBuffer();

			registro.append("|" + codigoRegistro);
			registro.append("|" + codigo);
			registro.append("|" + truncaTexto(texto, 255));
			registro.append("|\n");

			return registro;
		}
        
		@Override
        public int compareTo(InfoComplementar infoComplementar) {
            int res = texto.compareTo(infoComplementar.texto);
            if(res != 0) {
                return res;
            }
			
            return 0;
        }
	}

}
