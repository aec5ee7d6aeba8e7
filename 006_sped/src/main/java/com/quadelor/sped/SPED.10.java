package com.quadelor.sped;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class SPED {

	/**
	 * TreeMap keeps NFs ordered by ascending id.
	 */
	protected TreeMap<Integer, NF> nfByNfId;

	public static enum TipoTruncaFrase { DIREITA, ESQUERDA }

	class NFsItem {

        private int nfId;
		private String numSequencial;
		private ProdutoServico produtoServico;
		private String descricaoComplementar;
		private BigDecimal quant, valorTotal, desconto;
		private String movimentado;

		// ICMS
		private String cstIcms;
		private String codCfop;
		private NaturezaOperacao naturezaOperacao;
		private BigDecimal baseIcms,
						   aliqIcms,
						   icms,
						   baseIcmsST,
						   aliqIcmsST,
						   icmsST;

		// IPI
		private String tipoApuracao,
					   cstIPI;
		private String codEnquadramentoIpi;
		private BigDecimal baseIpi,
						   aliqIpi,
						   ipi;

		// PIS
		private String cstPis;
		private BigDecimal basePis,
						   aliqPis;

		// PIS Qtde
		private BigDecimal quantBasePis,
						   valorAliqPis;
		private BigDecimal pis;

		// Cofins
		private String cstCofins;
		private BigDecimal baseCofins,
						   aliqCofins;

		// Cofins Qtde
		private BigDecimal quantBaseCofins,
						   valorAliqCofins;
		private BigDecimal cofins;

		// conta contabil
		private String codContaContabil;

		// Ressarcimento de ICMS ST
		private RessarcimentoICMSST ressarcimentoICMSST;

		public void setNFId(int nfId) {
		    this.nfId = nfId;
		}

		public RessarcimentoICMSST getRessarcimentoICMSST() {
			return ressarcimentoICMSST;
		}

		public void setNumSequencial(Integer numSequencial) {
			this.numSequencial = numSequencial != null ? String.valueOf(numSequencial) : "";
		}

		public void setProdutoServico(ProdutoServico produtoServico) {
			this.produtoServico = produtoServico;
		}

		public void setDescricaoComplementar(String descricao) {
			// Both Java null and the text "null" in any letter case are stored as an empty string.
			// The same rule applies to the other String setters.
			if (descricao == null || descricao.equalsIgnoreCase("null"))
				descricao = "";

			this.descricaoComplementar = descricao;
		}

		public void setQuant(BigDecimal quant) {
			this.quant = quant;
		}

		public void setValorTotal(BigDecimal valor) {
			this.valorTotal = valor;
		}

		public void setDesconto(BigDecimal valor) {
		    // Stores the absolute value, so -5.00 becomes 5.00. Null leaves the previous value in
		    // place.
		    if (valor != null) {
		        this.desconto = valor.abs();
            }
		}

		public void setMovimentacaoFisica(String movimentado) {
			if (movimentado == null || movimentado.equalsIgnoreCase("null"))
				movimentado = "";

			this.movimentado = movimentado;
		}

		public void setCSTIcms(String cst) {
			if (cst == null || cst.equalsIgnoreCase("null"))
				cst = "";

			this.cstIcms = cst;
		}

		public void setCodCFOP(String codCfop) {
			if (codCfop == null || codCfop.equalsIgnoreCase("null"))
				codCfop = "";

			this.codCfop = codCfop;
		}

		public void setNaturezaOperacao(NaturezaOperacao naturezaOperacao) {
			this.naturezaOperacao = naturezaOperacao;
		}

		public void setBaseIcms(BigDecimal valor) {
			this.baseIcms = valor;
		}

		public void setAliqICMS(BigDecimal aliquota) {
			this.aliqIcms = aliquota;
		}

		public void setICMS(BigDecimal valor) {
			this.icms = valor;
		}

		public void setBaseICMSST(BigDecimal valor) {
			this.baseIcmsST = valor;
		}

		public void setAliqIcmsST(BigDecimal aliquota) {
			this.aliqIcmsST = aliquota;
		}

		public void setICMSST(BigDecimal valor) {
			this.icmsST = valor;
		}

		public void setTipoApuracaoIpi(String tipoApuracao) {
			if (tipoApuracao == null || tipoApuracao.equalsIgnoreCase("null"))
				tipoApuracao = "";

			this.tipoApuracao = tipoApuracao;
		}

		public void setCSTIPI(String cst) {
			if (cst == null || cst.equalsIgnoreCase("null"))
				cst = "";

			this.cstIPI = cst;
		}

		public void setCodEnquadramentoIpi(String codigo) {
			if (codigo == null || codigo.equalsIgnoreCase("null"))
				codigo = "";

			this.codEnquadramentoIpi = codigo;
		}

		public void setBaseIPI(BigDecimal valor) {
			this.baseIpi = valor;
		}

		public void setAliqIPI(BigDecimal aliquota) {
			this.aliqIpi = aliquota;
		}

		public void setIPI(BigDecimal valor) {
			this.ipi = valor;
		}

		public void setCSTPIS(String cst) {
			if (cst == null || cst.equalsIgnoreCase("null"))
				cst = "";

			this.cstPis = cst;
		}

		public void setBasePIS(BigDecimal valor) {
			this.basePis = valor;
		}

		public void setAliqPIS(BigDecimal aliquota) {
			this.aliqPis = aliquota;
		}

		public void setQuantBasePis(BigDecimal quant) {
			this.quantBasePis = quant;
		}

		public void setValorAliqPis(BigDecimal aliquota) {
			this.valorAliqPis = aliquota;
		}

		public void setPIS(BigDecimal valor) {
			this.pis = valor;
		}

		public void setCSTCofins(String cst) {
			if (cst == null || cst.equalsIgnoreCase("null"))
				cst = "";

			this.cstCofins = cst;
		}

		public void setBaseCofins(BigDecimal valor) {
			this.baseCofins = valor;
		}

		public void setAliqCofins(BigDecimal aliquota) {
			this.aliqCofins = aliquota;
		}

		public void setQuantBaseCofins(BigDecimal quant) {
			this.quantBaseCofins = quant;
		}

		public void setValorAliqCofins(BigDecimal aliquota) {
			this.valorAliqCofins = aliquota;
		}

		public void setCofins(BigDecimal valor) {
			this.cofins = valor;
		}

		public void setCodContaContabil(String codigo) {
			if (codigo == null || codigo.equalsIgnoreCase("null"))
				codigo = "";

			this.codContaContabil = codigo;
		}

		public NF getNF() {
            // Resolves through the outer map, so the result is null when nfId was never set or has
            // no entry.
            return nfByNfId.get(nfId);
        }

		/**
		 * Fields are appended in a fixed order, each prefixed by "|", so adding or moving one
		 * shifts every later column. Null numeric fields print as zero. String fields print as
		 * stored, so a setter never called yields "null". produtoServico and naturezaOperacao must
		 * be non-null.
		 */
		public StringBuffer getRegistroC170() {
			String tipoRegistro = "C170";
			StringBuffer registro = new StringBuffer();

			registro.append("|" + tipoRegistro);
			// NUM_ITEM
			registro.append("|" + numSequencial);
			// COD_ITEM
			registro.append("|" + produtoServico.itemId);
			// DESCR_COMPL
			registro.append("|" + descricaoComplementar);
			// QTD
			registro.append("|" + decimalFormate(quant, 5));
			// UNID
			registro.append("|" + produtoServico.unidadeMedida.unidadeId);
			// VL_ITEM
			registro.append("|" + decimalFormate(valorTotal, 2));
			// VL_DESC
			registro.append("|" + decimalFormate(desconto, 2));
			// IND_MOV
			registro.append("|" + movimentado);
			// CST_ICMS
			registro.append("|" + cstIcms);
			// CFOP
			registro.append("|" + codCfop);
			// COD_NAT
			registro.append("|" + naturezaOperacao.naturezaOperacaoId);
			// VL_BC_ICMS
			registro.append("|" + decimalFormate(baseIcms, 2));
			// ALIQ_ICMS
			registro.append("|" + decimalFormate(aliqIcms, 2));
			// VL_ICMS
			registro.append("|" + decimalFormate(icms, 2));
			// VL_BC_ICMS_ST
			registro.append("|" + decimalFormate(baseIcmsST, 2));
			// ALIQ_ST
			registro.append("|" + decimalFormate(aliqIcmsST, 2));
			// VL_ICMS_ST
			registro.append("|" + decimalFormate(icmsST, 2));
			// IND_APUR
			registro.append("|" + tipoApuracao);
			// CST_IPI
			registro.append("|" + cstIPI);
			// COD_ENQ
			registro.append("|" + codEnquadramentoIpi);
			// VL_BC_IPI
			registro.append("|" + decimalFormate(baseIpi, 2));
			// ALIQ_IPI
			registro.append("|" + decimalFormate(aliqIpi, 2));
			// VL_IPI
			registro.append("|" + decimalFormate(ipi, 2));
			// CST_PIS
			registro.append("|" + cstPis);
			// VL_BC_PIS
			registro.append("|" + decimalFormate(basePis, 2));
			// ALIQ_PIS
			registro.append("|" + decimalFormate(aliqPis, 2));
			// QUANT_BC_PIS
			registro.append("|" + decimalFormate(quantBasePis, 3));
			// ALIQ_PIS_QUANT
			registro.append("|" + decimalFormate(valorAliqPis, 4));
			// VL_PIS
			registro.append("|" + decimalFormate(pis, 2));
			// CST_COFINS
			registro.append("|" + cstCofins);
			// VL_BC_COFINS
			registro.append("|" + decimalFormate(baseCofins, 2));
			// ALIQ_COFINS
			registro.append("|" + decimalFormate(aliqCofins, 2));
			// QUANT_BC_COFINS
			registro.append("|" + decimalFormate(quantBaseCofins, 3));
			// ALIQ_COFINS_QUANT
			registro.append("|" + decimalFormate(valorAliqCofins, 4));
			// VL_COFINS
			registro.append("|" + decimalFormate(cofins, 2));
			// COD_CTA
			registro.append("|" + (codContaContabil != null ? codContaContabil : ""));

			// Closes the record with a trailing pipe and a newline.
			registro.append("|\n");
			return registro;
		}

	}

	class Inventario {
		Date data;
		BigDecimal valor;

		ArrayList<InventarioItem> inventariosItems;


		public void addValor(BigDecimal valor) {
			// Null amounts are ignored, and the first non-null amount starts the total. With no
			// amounts the total stays null, and H005 prints it as zero.
			if (valor != null)
				this.valor = this.valor == null ? valor : this.valor.add(valor);
		}

		public void addInventariosItems(InventarioItem inventarioItem) {
			// The list is created on first add, so getInventariosItems returns null before that.
			if (inventariosItems == null)
				this.inventariosItems = new ArrayList<InventarioItem>();

			this.inventariosItems.add(inventarioItem);

			addValor(inventarioItem.valor);
		}

		public ArrayList<InventarioItem> getInventariosItems() {
			return inventariosItems;
		}

		public StringBuffer getRegistroH005() {
			StringBuffer registro = new StringBuffer();

			registro.append("|H005");
			registro.append("|" + dateFormate(data));
			registro.append("|" + decimalFormate(valor, 2));

			registro.append("|\n");
			return registro;
		}

	}

	class InventarioItem {
		ProdutoServico produtoServico;
		BigDecimal quant;
		BigDecimal valorUnitario;
		BigDecimal valor;

		String indicadorPropriedade;
		// Somente quando IND_PROP <> 0
		Participante participante;
		String descrComplementar;
		String codContaContabil;

		public StringBuffer getRegistroH010() {
			StringBuffer registro = new StringBuffer();

			registro.append("|H010");
			registro.append("|" + produtoServico.itemId);
			registro.append("|" + produtoServico.unidadeMedida.unidadeId);
			registro.append("|" + decimalFormate(quant, 3));

			// VL_UNIT
			valorUnitario = valor.divide(quant, 6, 3);
			// VL_UNIT is recomputed on every call as valor / quant with 6 decimals and rounding
			// mode 3 (ROUND_FLOOR), overwriting the field. Example: 10.00 / 3 gives 3.333333. A
			// zero quant throws ArithmeticException, and a null valor or quant throws
			// NullPointerException.
			registro.append("|" + decimalFormate(valorUnitario, 6));

			registro.append("|" + decimalFormate(valor, 2));
			// A missing ownership indicator is written as "0".
			registro.append("|" + (indicadorPropriedade != null ? indicadorPropriedade : "0"));
			registro.append("|" + (participante != null ? participante.participanteId : ""));
			registro.append("|" + (descrComplementar != null ? descrComplementar : ""));
			// COD_CTA
			codContaContabil = getCodContaContabilRegistroH010();
			registro.append("|" + (codContaContabil != null ? codContaContabil : ""));

			registro.append("|\n");
			return registro;
		}
	}

	public String truncaTexto (String texto) {
		return truncaTexto(texto, null, null);
	}

	public String truncaTexto (String texto, Integer tamanhoMaximo) {
		return truncaTexto(texto, tamanhoMaximo, SPED.TipoTruncaFrase.DIREITA);
	}

	/**
	 * CR and LF are removed before measuring, so they don't count toward the limit. Trimming
	 * happens after the cut, so the result can be shorter than tamanhoMaximo. A negative limit
	 * makes substring throw.
	 */
	public String truncaTexto (String texto, Integer tamanhoMaximo, SPED.TipoTruncaFrase tipoTruncaFrase) {

		if (texto == null) return null;

		// eliminando quebra de linha devido ser excesto ao sped
		texto = texto.replaceAll("\r","");
		texto = texto.replaceAll("\n","");
		if (tamanhoMaximo == null) tamanhoMaximo = texto.length();

		if (tamanhoMaximo < texto.length()) {
			// ESQUERDA drops characters from the left: "abcdef" with 4 gives "cdef", and DIREITA
			// gives "abcd".
			if (tipoTruncaFrase == SPED.TipoTruncaFrase.ESQUERDA) {
				return texto.substring(texto.length() - tamanhoMaximo.intValue()).trim();
			} else
				return texto.substring(0, tamanhoMaximo.intValue()).trim();
		} else
			return texto.trim();
	}

	public String soNumeros (String texto) {
		return soNumeros(texto, null, null);
	}

	public String soNumeros (String texto, Integer tamanhoMaximo) {
		return soNumeros(texto, tamanhoMaximo, null);
	}

	/**
	 * Keeps only ASCII digits before truncating. A null type cuts from the right: "12.345-678"
	 * with 5 gives "12345", and ESQUERDA gives "45678".
	 */
	public String soNumeros (String texto, Integer tamanhoMaximo, TipoTruncaFrase  tipoTruncaFrase) {

		String strRetorno = null;

		if (texto == null) return null;

		strRetorno = texto.replaceAll("[^0-9]", "");

		if (tamanhoMaximo != null && tamanhoMaximo.intValue() < strRetorno.length()) {
			if (tipoTruncaFrase == SPED.TipoTruncaFrase.ESQUERDA) {
				return strRetorno.substring(strRetorno.length() - tamanhoMaximo.intValue()).trim();
			} else
				return strRetorno.substring(0, tamanhoMaximo.intValue()).trim();
		} else
			return strRetorno.trim();

	}

	/**
	 * Day, month and four-digit year with no separators.
	 */
	public String dateFormate(Date data) {
		return dateFormate(data, "ddMMyyyy");
	}

	/**
	 * A fresh SimpleDateFormat per call avoids sharing that non-thread-safe class. The default
	 * time zone applies, and a null date gives an empty field.
	 */
	public String dateFormate(Date data, String formato) {
		DateFormat dateFormat = new SimpleDateFormat(formato);
		return data != null ? dateFormat.format(data) : "";
	}

	/**
	 * Unlike the int overload, null is not mapped to zero here and reaches DecimalFormat.format as
	 * is.
	 */
	public String decimalFormate(BigDecimal valor, String formato) {
		DecimalFormat df = new DecimalFormat(formato);
		return (df.format(valor));
	}

	/**
	 * Uses the JVM default locale, so the decimal separator follows it: 1234.5 with 2 places
	 * prints "1234,50" under pt-BR and "1234.50" under en-US. Grouping is off, and rounding is
	 * DecimalFormat's default HALF_EVEN, so 0.125 prints 0.12. Null prints as zero with the
	 * requested places.
	 */
	public String decimalFormate(BigDecimal valor, int casasDecimais) {
		DecimalFormat df = new DecimalFormat();
		df.setMinimumFractionDigits(casasDecimais);
		df.setMaximumFractionDigits(casasDecimais);
		df.setGroupingUsed(false);

		return (valor != null ? df.format(valor) : df.format(0));
	}

}
