package com.quadelor.nfe2;
import br.inf.portalfiscal.nfe2.TEnderEmi;
import br.inf.portalfiscal.nfe2.TNFe;

import com.quadelor.jbusiness.database.MsSql;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds NFe sections from a row of the NFs query. Each builder returns null once an error is
 * flagged.
 */
public class NFe2 {

	/**
	 * These fields are static and shared by every call. nfId feeds the error messages and the
	 * referenced-note query, so it must hold the current note before getIde runs.
	 */
	private static int nfId = 0;
	private static boolean erroCritico = false;
	private static boolean erroArmazenado = false;

	private static TNFe.InfNFe.Ide getIde(ResultSet rst,
			TNFe.InfNFe infNFe, boolean preencheCampos) throws SQLException {
		TNFe.InfNFe.Ide ide = new TNFe.InfNFe.Ide();

		// código da uf (dois primeiros dígitos do código IBGE da cidade).
		String cUF = rst.getString("NFFiCodIBGECidade");
		if (cUF != null && !cUF.isEmpty()) {
			// The first two digits of the city's IBGE code are the state code, e.g. 4106902 gives
			// 41. The value needs at least two characters.
			ide.setCUF(cUF.substring(0, 2));
		}
		if (ide.getCUF() == null) {
			armazenaErros("NF id=" + nfId
					+ ", código (IBGE) da uf não informado. (emitente)");
		}
		// código numérico sequencial, com 8 dígitos.
		String cNF = rst.getString("NF_ID");
		if (cNF != null) {
			// Zeros are prepended before cutting to 8 characters, so NF_ID 123 becomes 00000123.
			cNF = Uteis.texto2NFe("000000000" + Uteis.soNumeros(cNF), 8,
					Uteis.TipoTruncaFrase.ESQUERDA);
			if (!cNF.isEmpty()) {
				ide.setCNF(cNF);
			}
		}
		if (ide.getCNF() == null) {
			armazenaErros("NF id=" + nfId + ", código númerico sequencial (NF_ID) não informado.");
		}
		// descrição da natureza da operação que gerou a NFe.
		String xNatOpe = rst.getString("NFNatOperacaoNota");
		if (xNatOpe != null) {
			xNatOpe = Uteis.texto2NFe(xNatOpe, 60);
			if (!xNatOpe.isEmpty()) {
				ide.setNatOp(xNatOpe);
			}
		}
		if (ide.getNatOp() == null) {
			armazenaErros("NF id=" + nfId
					+ ", descrição da natureza da operação não informado.");
		}
		// indicador da forma de pagamento - (0 - a vista; 1 - a prazo; 2 -
		// outros).
		Float indPag = rst.getFloat("NFPrazo");
		// getFloat returns 0 for SQL NULL, so wasNull must be checked first to tell "outros" from
		// "à vista".
		if (rst.wasNull()) {
			ide.setIndPag("2"); // outros.
		} else {
			if (indPag == 0) {
				ide.setIndPag("0"); // à vista.
			} else if (indPag > 0) {
				ide.setIndPag("1"); // a prazo.
			}
		}
		// modelo do documento fiscal.
		String nfModelo = rst.getString("NFModeloNota");
		if (nfModelo == null || nfModelo.isEmpty()) {
			String ambiente = getAmbiente();
			// Model 55 is defaulted only in homologação. In production a missing model is an
			// error.
			if (ambiente != null && ambiente.equals("2")) // 1-produção;2-homologação.
			{
				nfModelo = "55"; // NFe.
			}
		}
		ide.setMod(nfModelo);
		if (ide.getMod() == null) {
			armazenaErros("NF id=" + nfId
					+ ", código do modelo do documento fiscal não informado.");
		}
		// série do documento fiscal.
		String nfNumSerie = rst.getString("NFSerieNota");
		if (nfNumSerie == null) {
			nfNumSerie = "1";
		}
		// SCAN contingency moves the series into the 900 range, e.g. series 10 becomes 910 and 1
		// becomes 901. A series already starting with 9 is kept as is. A non-numeric series makes
		// Integer.valueOf throw NumberFormatException.
		if (getTipoEmissao().equals("3") && !nfNumSerie.startsWith("9")) // scan.
		{
			// ex. série normal = 10, série scan = 910.
			nfNumSerie = String.valueOf(900 + Integer.valueOf(nfNumSerie));
		}
		ide.setSerie(nfNumSerie);
		if (ide.getSerie() == null) {
			armazenaErros("NF id=" + nfId
					+ ", série do documento fiscal não informada.");
		}
		// número do documento fiscal.
		String numNota = rst.getString("NFNumNota");
		// With preencheCampos, a missing number or emission date gets a placeholder so the section
		// can still be built. Without it, they are errors.
		if ((numNota == null || numNota.isEmpty()) && preencheCampos) {
			numNota = "999999999";
		}
		if (numNota != null && !numNota.isEmpty()) {
			ide.setNNF(numNota);
		}
		if (ide.getNNF() == null) {
			armazenaErros("NF id=" + nfId
					+ ", número do documento fiscal não informado.");
		}
		// data de emissão dos documentos fiscais: formato AAAA-MM-DD (sem hora
		// e sem fuso horário).
		Date dataEmissao = rst.getDate("NFDataEmissao");
		if (dataEmissao == null && preencheCampos) {
			dataEmissao = new Date();
		}
		if (dataEmissao != null) {
			ide.setDEmi(Uteis.dateFormate(dataEmissao, "yyyy-MM-dd"));
		}
		if (ide.getDEmi() == null) {
			armazenaErros("NF id=" + nfId
					+ ", data de emissão não informada.");
		}
		// data de saída, formato: AAAA-MM-DD.
		Date dataSaiEnt = rst.getDate("NFDataEntrega");
		if (dataSaiEnt != null) {
			// java.sql.Date.toString already yields yyyy-MM-dd.
			ide.setDSaiEnt(dataSaiEnt.toString());
		}
		// campo tpnf - utilizar "0" para NF-e de entrada e "1" para NF-e de
		// saida.
		String tpNF = rst.getString("NFTipoNF");
		if (tpNF != null && !tpNF.isEmpty()) {
			// Codes other than E or S pass through unchanged, so a stored "0" or "1" is accepted
			// as is.
			if (tpNF.compareToIgnoreCase("E") == 0) {
				tpNF = "0";
			} else {
				if (tpNF.compareToIgnoreCase("S") == 0) {
					tpNF = "1";
				}
			}
			ide.setTpNF(tpNF);
		}
		if (ide.getTpNF() == null) {
			armazenaErros("NF id=" + nfId
					+ ", tipo (Entrada/Saída) de documento fiscal não informado.");
		}
		// código (IBGE) do município de ocorrência do fato gerador.
		String cMunFG = rst.getString("NFFiCodIBGECidade");
		if (cMunFG != null && !cMunFG.isEmpty()) {
			ide.setCMunFG(cMunFG);

		}
		if (ide.getCMunFG() == null) {
			armazenaErros("NF id=" + nfId
					+ ", código do município de ocorrência do fato gerador não informado. (icms)");
		}
		// preenchimento do(s) documento(s) referênciado(s).
		String query = "SELECT NF_ID, NFchNFe, NFNumNota, NFDataEmissao, NFFiCNPJ, NFsReferenciada TpNFReferenciada, NFModeloNota, NFnECF \n"
				+ "  FROM NFs WITH(NOLOCK) \n"
				+ "    INNER JOIN NFsReferenciadas WITH(NOLOCK) ON NF_ID=NFsRefNFReferenciadaID \n"
				+ "  WHERE NFsRefNFID=" + nfId + " \n";
		ResultSet rstTemp;
		rstTemp = MsSql.openRecordset(null, query, null);
		while (rstTemp.next()) {
			// inicializações.
			TNFe.InfNFe.Ide.NFref nfRef = new TNFe.InfNFe.Ide.NFref();
			String tpNFReferenciada = rstTemp.getString("TpNFReferenciada");
			// nfe referenciada.
			if (tpNFReferenciada.equals("0")) // 0 – Chave de acesso.
			{
				// chave de acesso da nfe.
				String refNFe = rstTemp.getString("NFchNFe");
				if (refNFe != null && !refNFe.isEmpty()) {
					nfRef.setRefNFe(refNFe);
				}
				if (nfRef.getRefNFe() == null) {
					armazenaErros("NF id=" + nfId
							+ ", chave de acesso não informada. (nota referenciada)");
				}
			}
			// nota referenciada.
			else if (tpNFReferenciada.equals("1")) {
				TNFe.InfNFe.Ide.NFref.RefNF refNF = new TNFe.InfNFe.Ide.NFref.RefNF();
				// código da uf.
				refNF.setCUF(NFe2.getCodigoUF(NFe2.getUfEmitente()));
				// data de emissão da nota referenciada (aamm).
				Date dtEmissao = rstTemp.getDate("NFDataEmissao");
				if (dtEmissao != null) {
					String aamm = Uteis.dateFormate(dtEmissao, "yyMM");
					refNF.setAAMM(aamm);
				}
				if (refNF.getAAMM() == null) {
					armazenaErros("NF id="
							+ nfId
							+ ", data de emissão não informada. (nota referenciada)");
				}
				// cnpj do emitente.
				String cnpj = rstTemp.getString("NFFiCNPJ");
				if (cnpj == null) {
					cnpj = NFe2.getCnpjEmitente();
				}
				if (cnpj != null) {
					cnpj = Uteis.soNumeros(cnpj);
					if (!cnpj.isEmpty()) {
						refNF.setCNPJ(cnpj);
					}
				}
				if (refNF.getCNPJ() == null) {
					armazenaErros("NF id="
							+ nfId
							+ ", cnpj(emitente) não informado. (nota referenciada)");
				}
				// modelo.
				refNF.setMod("01"); // 01 - modelo NF.
				// série.
				refNF.setSerie("0"); // série sempre 0 (zero).
				// número da nota, sem zeros à esquerda.
				String nNF = rstTemp.getString("NFNumNota");
				if (nNF != null && !nNF.isEmpty()) {
					// This strips leading zeros, e.g. 000123 becomes 123. An all-zero number
					// becomes an empty string and is still set.
					Pattern pattern = Pattern.compile("^0*");
					Matcher matcherNomeObjeto = pattern.matcher(nNF);
					if (matcherNomeObjeto.find()) {
						nNF = matcherNomeObjeto.replaceAll(Matcher
								.quoteReplacement(""));
					}
					refNF.setNNF(nNF);
				}
				if (refNF.getNNF() == null) {
					armazenaErros("NF id="
							+ nfId
							+ ", número da nota não informado. (nota referenciada)");
				}
				// objeto (RefNF) referenciado.
				if (!erroArmazenado)
					nfRef.setRefNF(refNF);
			}
			// cupom fiscal referenciado.
			else if (tpNFReferenciada.equals("3")) {
				TNFe.InfNFe.Ide.NFref.RefECF refECF = new TNFe.InfNFe.Ide.NFref.RefECF();
				String modCupom = rstTemp.getString("NFModeloNota");
				if (modCupom != null && !modCupom.isEmpty()) {
					refECF.setMod(modCupom);
				}
				if (refECF.getMod() == null) {
					armazenaErros("NF id="
							+ nfId
							+ ", modelo do documento fiscal não informado. (cupom referenciado)");
				}
				String nECF = rstTemp.getString("NFnECF");
				if (nECF != null && !nECF.isEmpty()) {
					refECF.setNECF(nECF);
				}
				if (refECF.getNECF() == null) {
					armazenaErros("NF id="
							+ nfId
							+ ", número do ECF não informado. (cupom referenciado)");
				}
				String nCOO = rstTemp.getString("NFNumNota");
				if (nCOO != null && !nCOO.isEmpty()) {
					refECF.setNCOO(nCOO);
				}
				if (refECF.getNCOO() == null) {
					armazenaErros("NF id="
							+ nfId
							+ ", número do cupom não informado. (cupom referenciado)");
				}
				// objeto (RefECF) referenciado.
				if (!erroArmazenado)
					nfRef.setRefECF(refECF);
			}
			// objeto (nfref) referenciado.
			if (!erroArmazenado)
				ide.getNFref().add(nfRef);
		}
		// formato de impressão do DANFE.
		String tpImp = NFe2.getTipoImpressao();
		ide.setTpImp(tpImp);
		if (ide.getTpImp() == null) {
			// A missing print format is critical. It returns at once and skips the remaining
			// checks and the erroArmazenado test.
			erroCritico = true;
			return null;
		}
		// forma de emissão da nota fiscal eletrônica (1 – Normal; 2 –
		// Contingência FS; 3 –Contingência SCAN; 4 – Contingência DPEC; 5 –
		// Contingência FSDA).
		String tpEmissao = NFe2.getTipoEmissao();
		if (tpEmissao == null)
			tpEmissao = "1"; // Normal.
		ide.setTpEmis(tpEmissao);
		if (ide.getTpEmis() == null
				|| (tpEmissao.compareTo("1") != 0
						&& tpEmissao.compareTo("2") != 0
						&& tpEmissao.compareTo("3") != 0
						&& tpEmissao.compareTo("4") != 0 && tpEmissao
						.compareTo("5") != 0)) {
			armazenaErros("NF id=" + nfId
					+ ", código da forma de emissão da NFe inválido.");
		}
		// chave de acesso da NFe gerada (cdv).
		String chNFe = montaChaveNFe(rst);
		if (chNFe == null) {
			armazenaErros("NF id=" + nfId
					+ ", código da chave de acesso, da NFe, inválido");
		} else {
			chNFe = "NFe" + chNFe;
			infNFe.setId(chNFe);
			// The Id is "NFe" plus the 44-digit access key, 47 characters; anything shorter means
			// the key came back short.
			if (infNFe.getId().length() < 47) {
				armazenaErros("NF id=" + nfId
						+ ", campo identificador da assinatura, da NFe, inválido.");
			}
			// dígito verificador da chave de acesso da NFe.
			ide.setCDV(Uteis.texto2NFe(chNFe, 1, Uteis.TipoTruncaFrase.ESQUERDA));
			if (ide.getCDV() == null) {
				armazenaErros("NF id=" + nfId
						+ ", dígito verificador da chave de acesso da NFe inválido.");
			}
		}
		// identificação do ambiente (1 – Produção; 2 – Homologação).
		String identAmbiente = NFe2.getAmbiente();
		ide.setTpAmb(identAmbiente);
		if (ide.getTpAmb() == null) {
			// Same as the print format: a missing environment aborts the whole section.
			erroCritico = true;
			return null;
		}
		// finalidade de emissão da NFe (1 – NFe normal; 2 – NFe complementar; 3
		// – NFe de ajuste).
		String finNFe = rst.getString("NFFinalidade");
		if (finNFe == null)
			finNFe = "1"; // NFe normal.
		// The finalidade is stored before it is validated, even when invalid.
		NFe2.setFinalidade(finNFe);
		if (finNFe.compareTo("1") != 0 && finNFe.compareTo("2") != 0
				&& finNFe.compareTo("3") != 0) {
			armazenaErros("NF id=" + nfId
					+ ", código da finalidade de emissão, inválido. (NFe)");
		}
		ide.setFinNFe(finNFe);
		// processo de emissão da NFe (0 – Emissão de NFe com aplicativo do
		// contribuinte).
		ide.setProcEmi("0");
		// versão do processo de emissão (versão do sistema).
		ide.setVerProc(NFe2.getVersaoSistema());
		// Here null is returned without storing an error or setting erroCritico.
		if (ide.getVerProc() == null)
			return null;

		// Contingency date and justification are required for every emission type except Normal.
		if (!tpEmissao.equals("1")) {
			// data e hora da entrada em contingência.
			ide.setDhCont(NFe2.getDataHoraEntradaContingencia());
			if (ide.getDhCont() == null) {
				armazenaErros("NF id="
						+ nfId
						+ ", faltou informar a data e a hora da entrada em contingência. (NFe)");
			}
			// justificativa da entrada em contingência.
			ide.setXJust(NFe2.getJustificativaEntradaContingencia());
			if (ide.getXJust() == null) {
				armazenaErros("NF id="
						+ nfId
						+ ", faltou informar a justificativa da entrada em contingência. (NFe)");
			}
		}
		// The section is returned only when no error is flagged, so callers must treat null as
		// "see stored errors".
		if (erroArmazenado)
			return null;
		return ide;
	}

	private static TNFe.InfNFe.Emit getEmit(ResultSet rst) throws SQLException {
		TNFe.InfNFe.Emit emit = new TNFe.InfNFe.Emit();
		String cnpj_cpf = Uteis.soNumeros(rst.getString("NFFiCNPJ"));
		// wasNull refers to the getString inside the soNumeros call.
		if (!rst.wasNull()) {
			// 14 digits means CNPJ and 11 means CPF. Any other length stores this error and also
			// the "not informed" error below.
			if (cnpj_cpf.length() == 14) {
				emit.setCNPJ(cnpj_cpf);
			} else if (cnpj_cpf.length() == 11) {
				emit.setCPF(cnpj_cpf);
			} else {
				armazenaErros("NFe id="
						+ nfId
						+ " documento: "
						+ cnpj_cpf
						+ " inválido, deve ser informado com 14 dígitos para cnpj e 11 dígitos para cpf. (emitente)");
			}
		}
		if (emit.getCNPJ() == null && emit.getCPF() == null) {
			armazenaErros("NFe id=" + nfId
					+ " documento cnpj/cpf não informado. (emitente)");
		}
		String xNome = rst.getString("NFFiRazSocial");
		if (xNome != null) {
			xNome = Uteis.texto2NFe(xNome, 60);
			if (!xNome.isEmpty()) {
				emit.setXNome(xNome);
			}
		}
		if (emit.getXNome() == null) {
			armazenaErros("NFe id=" + nfId
					+ " nome/razão social não informado. (emitente)");
		}
		// endereço do emitente.
		TEnderEmi endereco = NFe2.getEmitEndereco(rst);
		if (endereco != null) {
			emit.setEnderEmit(endereco);
		}

		String ie = rst.getString("NFFiIE");
		if (ie != null) {
			// "ISENTO" is kept as text in any letter case. Any other value is reduced to at most
			// 14 digits.
			if (ie.compareToIgnoreCase("isento") != 0) {
				ie = Uteis.texto2NFe(Uteis.soNumeros(ie), 14);
			}
			if (!ie.isEmpty()) {
				emit.setIE(ie);
			}
		}
		if (emit.getIE() == null) {
			armazenaErros("NF id=" + nfId
					+ ", inscrição estadual não informada.");
		}
		// inscrição estadual, do substituto tributário, com até 14 caracteres
		// (apenas os dígitos).
		String ieST = rst.getString("NFInsEstSubstituto");
		if (ieST != null) {
			ieST = Uteis.texto2NFe(Uteis.soNumeros(ieST), 14);
			if (!ieST.isEmpty()) {
				emit.setIEST(ieST);
			}
		}
		// IM
		String im = rst.getString("NFFiIM");
		if (im != null && !im.isEmpty()) {
			emit.setIM(im);
		}
		// cnae fiscal.
		String cnae = rst.getString("NFFiCNAE");
		if (cnae != null && !cnae.isEmpty()) {
			emit.setCNAE(cnae);
		}
		// CNAE is demanded only when a municipal registration (IM) is present.
		if (emit.getIM() != null && emit.getCNAE() == null) {
			armazenaErros("NF id=" + nfId + ", CNAE fiscal não informada.");
		}
		// código de regime tributário.
		String crt = getTipoRegimeTributario(false);
		if (crt != null) {
			crt = Uteis.soNumeros(crt);
			if (!crt.isEmpty()) {
				emit.setCRT(crt);
			}
		}
		// When CRT is set, crt holds its digits-only value. Only 1, 2 or 3 pass.
		if (emit.getCRT() == null
				|| (crt.compareTo("1") != 0 && crt.compareTo("2") != 0 && crt
						.compareTo("3") != 0)) {
			armazenaErros("NF id=" + nfId
					+ ", código de regime tributário inválido. (emitente)");
		}
		if (erroArmazenado)
			return null;
		return emit;
	}
}
