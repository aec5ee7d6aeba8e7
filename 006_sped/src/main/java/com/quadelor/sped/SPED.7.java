package com.quadelor.sped;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Date;
import java.util.HashMap;
import java.util.TreeSet;

public class SPED {


	ApuracaoICMSST apuracaoIcmsST;
	
	Inventario inventario;
	
	TreeSet<AtivoImobilizadoMovimento> ativoImobilizadoMovimentos;

	HashMap<String,Integer> quantByTipoRegistro;
	

	public Date dataFinal;
	Date dataAposIncluirDados;

	public Date dataInicioPeriodoApuracao;
	public Date dataFinalPeriodoApuracao;


	private StringBuffer getRegistroE250() {
		final String tipoRegistro = "E250";
		StringBuffer registro = new StringBuffer();
		// Nothing is written or counted unless there is a positive ICMS ST amount to pay. Zero, a
		// negative amount or a missing apuracao all give an empty buffer.
		if(!(	apuracaoIcmsST != null && apuracaoIcmsST.icmsARecolher != null && apuracaoIcmsST.icmsARecolher.compareTo(new BigDecimal(0)) > 0))
			return registro;

		incrementaTipoRegistro(tipoRegistro);
		registro.append("|" + tipoRegistro);
		String codObrigacaoARecolher = getCodObrigacaoARecolherRegistroE250();
		registro.append("|" + ((codObrigacaoARecolher != null)?codObrigacaoARecolher:""));
		registro.append("|" + decimalFormate(apuracaoIcmsST.icmsARecolher, 2));
		String dataFinal = dateFormate(this.dataFinal);
		registro.append("|" + dataFinal);
		String codReceita = getCodReceitaRegistroE250();
		registro.append("|" + ((codReceita != null)?codReceita:""));
		// These fields are written empty so that the later fields keep their positions.
		String numProcesso = "";
		registro.append("|" + numProcesso);
		String origemProcesso = "";
		registro.append("|" + origemProcesso);
		String descricaoProcesso = "";
		registro.append("|" + descricaoProcesso);
		String descricaoComplementarObrigacoesARecolher = "";
		registro.append("|" + descricaoComplementarObrigacoesARecolher);
		// The reference month is written only when the period starts after dataAposIncluirDados.
		// Both dates must be non-null. The format is a two-digit month followed by a four-digit
		// year.
		if(dataInicioPeriodoApuracao.after(dataAposIncluirDados)) {
			String mesReferencia = dateFormate(this.dataFinal, "MM" + "yyyy");
			registro.append("|" + mesReferencia);
		}

		registro.append("|\n");
		return registro;
	}

	private StringBuffer getRegistrosE500() {
		final String tipoRegistro = "E500";
		StringBuffer registro = new StringBuffer();
		registro.append("|" + tipoRegistro);
		registro.append("|" + indicadorPeriodoApuracaoIPI);
		registro.append("|" + dateFormate(dataInicioPeriodoApuracao));
		registro.append("|" + dateFormate(dataFinalPeriodoApuracao));
		registro.append("|\n");
		incrementaTipoRegistro(tipoRegistro);
		return registro;
	}

	private String indicadorPeriodoApuracaoIPI;

	private String getRegistrosE990() {
		Integer quantRegistros = 0;
		final String tipoRegistro = "E990";
		// Closers increment first so their own line is in the total. Prefix matching sums every
		// type beginning with "E". The map is never reset, so this must run after every E record
		// has been counted.
		incrementaTipoRegistro(tipoRegistro);
		for (String bloco : quantByTipoRegistro.keySet()) {
			if(bloco.startsWith("E")){
				quantRegistros += quantByTipoRegistro.get(bloco);
			}
		}
		return "|" + tipoRegistro + "|" + quantRegistros + "|" + "\n";
	}
	
	public StringBuffer getRegistrosBlocoG() {
		StringBuffer registros = new StringBuffer();
		final String IndicadorMovimento = "1";
		registros.append(getRegistroAberturaBlocoG(IndicadorMovimento));
		if(!IndicadorMovimento.equals("1")) {
			registros.append(getRegistroG110());
			registros.append(getRegistroG125());
			registros.append(getRegistroG126());
			registros.append(getRegistroG130());
			registros.append(getRegistroG140());
		}
		registros.append(getRegistrosEncerramentoBlocoG());
		return registros;
	}
	
	private String getRegistroAberturaBlocoG(String IndicadorMovimento) {
		final String tipoRegistro = "G001";
		incrementaTipoRegistro(tipoRegistro);
		return "|" + tipoRegistro + "|" + IndicadorMovimento + "|" + "\n";
	}

	private StringBuffer getRegistroG110() {
		final String tipoRegistro = "G110";
		StringBuffer registro = new StringBuffer();
		incrementaTipoRegistro(tipoRegistro);
		return registro;
	}
	
	private StringBuffer getRegistroG125() {
		final String tipoRegistro = "G125";
		StringBuffer registro = new StringBuffer();
		if(ativoImobilizadoMovimentos != null) {
			for (AtivoImobilizadoMovimento ativoImobilizadoMovimento : ativoImobilizadoMovimentos) {
				registro.append(ativoImobilizadoMovimento.getRegistroG125()); 
			}
			incrementaTipoRegistro(tipoRegistro);
		}

		return registro;
	}

	private StringBuffer getRegistroG126() {
		final String tipoRegistro = "G126";
		StringBuffer registro = new StringBuffer();
		incrementaTipoRegistro(tipoRegistro);
		return registro;
	}

	private StringBuffer getRegistroG130() {
		final String tipoRegistro = "G130";
		StringBuffer registro = new StringBuffer();
		incrementaTipoRegistro(tipoRegistro);
		return registro;
	}

	private StringBuffer getRegistroG140() {
		final String tipoRegistro = "G140";
		StringBuffer registro = new StringBuffer();
		incrementaTipoRegistro(tipoRegistro);
		return registro;
	}

	private String getRegistrosEncerramentoBlocoG() {
		Integer quantRegistros = 0;
		final String tipoRegistro = "G990";
		incrementaTipoRegistro(tipoRegistro);
		for (String bloco : quantByTipoRegistro.keySet()) {
			if(bloco.startsWith("G")){
				quantRegistros += quantByTipoRegistro.get(bloco);
			}
		}
		return "|" + tipoRegistro + "|" + quantRegistros + "|" + "\n";
	}

	/**
	 * The indicator is "0" when an inventory exists and "1" otherwise. H005 is counted once, and
	 * H010 is counted once per item.
	 */
	public StringBuffer getRegistrosBlocoH() {
		StringBuffer registros = new StringBuffer();
		String IndicadorMovimento;
		boolean existemDados = inventario != null;
		IndicadorMovimento = existemDados?"0":"1";
		registros.append(getRegistroH001(IndicadorMovimento));
		if(inventario != null) {
			registros.append(inventario.getRegistroH005());
			incrementaTipoRegistro("H005");
			if(inventario.getInventariosItems() != null) {
				for (InventarioItem inventarioItem : inventario.getInventariosItems()) {
					registros.append(inventarioItem.getRegistroH010());
					incrementaTipoRegistro("H010");
				}
			}
		}
		// With 3 inventory items, H990 reports H001 + H005 + 3 H010 + H990 = 6.
		registros.append(getRegistrosH990());
		return registros;
	}
	
	private StringBuffer getRegistroH001(String IndicadorMovimento) {
		final String tipoRegistro = "H001";
		StringBuffer registro = new StringBuffer();
		registro.append("|" + tipoRegistro);
		registro.append("|" + IndicadorMovimento);
		registro.append("|\n");
		incrementaTipoRegistro(tipoRegistro);
		return registro;
	}

	private String getRegistrosH990() {
		Integer quantRegistros = 0;
		final String tipoRegistro = "H990";
		incrementaTipoRegistro(tipoRegistro);
		for (String bloco : quantByTipoRegistro.keySet()) {
			if(bloco.startsWith("H")){
				quantRegistros += quantByTipoRegistro.get(bloco);
			}
		}
		return "|" + tipoRegistro + "|" + quantRegistros + "|" + "\n";
	}

	/**
	 * Only the opening and closing records are written, so 1990 reports 2.
	 */
	public StringBuffer getRegistrosBloco1() {
		StringBuffer registros = new StringBuffer();
		final String IndicadorMovimento = "1";
		registros.append(getRegistro1001(IndicadorMovimento));
		registros.append(getRegistros1990());
		return registros;
	}
	
	private StringBuffer getRegistro1001(String IndicadorMovimento) {
		final String tipoRegistro = "1001";
		StringBuffer registro = new StringBuffer();
		registro.append("|" + tipoRegistro);
		registro.append("|" + IndicadorMovimento);
		registro.append("|\n");
		incrementaTipoRegistro(tipoRegistro);
		return registro;
	}

	private String getRegistros1990() {
		Integer quantRegistros = 0;
		final String tipoRegistro = "1990";
		incrementaTipoRegistro(tipoRegistro);
		for (String bloco : quantByTipoRegistro.keySet()) {
			if(bloco.startsWith("1")){
				quantRegistros += quantByTipoRegistro.get(bloco);
			}
		}
		return "|" + tipoRegistro + "|" + quantRegistros + "|" + "\n";
	}

	
	protected StringBuffer getRegistroAberturaBloco(String tipoRegistro, String IndicadorMovimento) {
		StringBuffer registro = new StringBuffer();
		registro.append("|" + tipoRegistro);
		registro.append("|" + IndicadorMovimento);
		registro.append("|\n");
		incrementaTipoRegistro(tipoRegistro);
		return registro;
	}

	// Counts the records of the block named by the first character; "9999" counts every record
	protected String getRegistroEncerramentoBloco(String tipoRegistro) {
		Integer quantRegistros = 0;
		incrementaTipoRegistro(tipoRegistro);
		for (String bloco : quantByTipoRegistro.keySet()) {
			if(tipoRegistro.equals("9999") || bloco.startsWith(tipoRegistro.substring(0,1))){
				quantRegistros += quantByTipoRegistro.get(bloco);
			}
		}
		// The 9999 line comes after 9990 but still belongs to block 9, so it is counted in
		// advance.
		if(tipoRegistro.equals("9990")) {
			quantRegistros++;
		}
		return "|" + tipoRegistro + "|" + quantRegistros + "|" + "\n";
	}
	
	
	/**
	 * Emits one 9900 line per record type counted so far, in HashMap iteration order, then lines
	 * for 9990, 9999 and 9900 itself. It must run before the 9990 closer so that 9990 can count
	 * these lines.
	 */
	public StringBuffer getRegistros9900() {
		int quantRegistros = 0; 
		int quantRegistrosBloco = 0;
		final String tipoRegistro = "9900";
		StringBuffer registro = new StringBuffer();
		for (String bloco : quantByTipoRegistro.keySet()) {			
				quantRegistrosBloco = quantByTipoRegistro.get(bloco).intValue(); 
				registro.append("|" + tipoRegistro + "|" + bloco + "|" +  quantRegistrosBloco + "|" + "\n");
				++quantRegistros;
		}
		// The loop's lines are added under 9900 in one step. The three increments after this add
		// the 9990 line, the 9999 line and the closing self line. With 5 types already counted,
		// 9900 reports 5 + 1 + 1 + 1 = 8.
		incrementaTipoRegistro(tipoRegistro, quantRegistros);
		// 9990 and 9999 each occur exactly once at the end of the file, so their counts are
		// written as the literal 1 before those records exist.
		registro.append("|" + tipoRegistro + "|" + "9990" + "|" +  "1" + "|" + "\n");
		incrementaTipoRegistro(tipoRegistro);
		registro.append("|" + tipoRegistro + "|" + "9999" + "|" +  "1" + "|" + "\n");
		incrementaTipoRegistro(tipoRegistro);
		incrementaTipoRegistro(tipoRegistro);
		quantRegistros = quantByTipoRegistro.get(tipoRegistro);
		registro.append("|" + tipoRegistro + "|" + tipoRegistro + "|" + quantRegistros + "|" + "\n");
		
		return registro;
	}

	/**
	 * These are inner classes, so instances need an enclosing SPED. They use its helpers
	 * truncaTexto and soNumeros.
	 */
	public class Entidade {
		private String nome;
		private String nomeFantasia;
		private String cnpj;
		private String cpf;
		private String ie;
		private String im;
		private String codSuframa;
		public void setNome(String nome) {
			// Null or the literal text "null" in any case becomes empty. The same rule is used by
			// the other setters in these classes.
			if(nome == null || nome.equalsIgnoreCase("null")) {
				nome = "";
			}
			// The name is cut to 100 characters.
			this.nome = truncaTexto(nome, 100);
		}
		public String getNome() {return nome;}
		public void setNomeFantasia(String nome) {
			if(nome == null || nome.equalsIgnoreCase("null")) {
				nome = "";
			}
			nomeFantasia = nome;
		}
		public void setIE(String ie) {
			if(ie == null || ie.equalsIgnoreCase("null")) {
				ie = "";
			}
			this.ie = soNumeros(ie);
		}
		public void setIM(String im) {
			if(im == null || im.equalsIgnoreCase("null")) {
				im = "";
			}
			this.im = soNumeros(im);
		}
		public void setCodSuframa(String codSuframa) {
			if(codSuframa == null || codSuframa.equalsIgnoreCase("null")) {
				codSuframa = "";
			}
			this.codSuframa = soNumeros(codSuframa);
		}
		public String getCodSuframa() {return codSuframa;}
		/**
		 * Only digits are kept. 11 digits are stored as CPF and 14 digits as CNPJ, and the other
		 * field is blanked. Any other length blanks both. Null returns early and keeps the
		 * previous values.
		 */
		public void setCnpjCpf(String cnpjCpf) {
			if(cnpjCpf == null) return;
			cnpjCpf = soNumeros(cnpjCpf);
			if(cnpjCpf.length() == 11) {
				cpf = cnpjCpf;
				cnpj = "";
			} else if(cnpjCpf.length() == 14) {
				cnpj = cnpjCpf;
				cpf = "";
			}else {
				cpf = "";
				cnpj = "";
			}
		}
		public String getCNPJ() { return cnpj;}
	}

	public class Endereco {
		private String cep;
		protected String uf;
		private String codMunicipio;
		private String logradouro;
		private String numero;
		private String complemento;
		private String bairro;
		private String codPais;
		public void setCep(String cep) {
			if(cep == null || cep.equalsIgnoreCase("null")) {
				cep = "";
			}
			this.cep = soNumeros(cep);
		}
		public void setUf(String uf) {
			if(uf == null || uf.equalsIgnoreCase("null")) {
				uf = "";
			}
			this.uf = uf;
		}
		public String getUf() {return uf;}
		public void setCodMunicipio(String codigo) {
			if(codigo == null || codigo.equalsIgnoreCase("null")){ 
				codigo="";
			}
			codMunicipio = codigo;
		}
		public String getCodMunicipio() {return codMunicipio;}
		public void setLogradouro(String logradouro) {
			if(logradouro == null || logradouro.equalsIgnoreCase("null")) 
				logradouro = "";
			// The street, complement and district are each cut to 60 characters.
			this.logradouro = truncaTexto(logradouro, 60);
		}
		public void setNumero(String numero) {
			if(numero == null || numero.equalsIgnoreCase("null")) 
				numero = "";
			this.numero = soNumeros(numero, 10);
		}
		public void setComplemento(String complemento) {
			if(complemento == null || complemento.equalsIgnoreCase("null")) 
				complemento = "";
			this.complemento = truncaTexto(complemento, 60);
		}
		public void setBairro(String bairro) {
			if(bairro == null || bairro.equalsIgnoreCase("null"))
				bairro = "";
			this.bairro = truncaTexto(bairro, 60);
		}
		public void setCodPais(BigDecimal codigo) {
			// A null code leaves an empty string, never null.
			codPais = "";
			if(codigo != null)
				codPais = codigo.toString();
		}
	}

	public class Contador {
		private Entidade entidade;
		private String crc;
		private String cnpj;
		private String fone;
		private String fax;
		private String email;
		private Endereco endereco;
		public void setEntidade(Entidade entidade) { this.entidade = entidade;}
		public void setCrc(String crc) {
			if(crc == null || crc.equalsIgnoreCase("null")) {
				crc = "";
			}
			this.crc = crc;
		}
		public void setCnpj(String cnpj) {
			if(cnpj == null || cnpj.equalsIgnoreCase("null")) {
				cnpj = "";
			}
			this.cnpj = cnpj;
		}
		public void setFone(String fone) {
			if(fone == null || fone.equalsIgnoreCase("null")) {
				fone = "";
			}
			this.fone = fone;
		}
		public void setFax(String fax) {
			if(fax == null || fax.equalsIgnoreCase("null")) {
				fax = "";
			}
			this.fax = fax;
		}
		public void setEmail(String email) {
			if(email == null || email.equalsIgnoreCase("null")) {
				email = "";
			}
			this.email = email;
		}
		public void setEndereco(Endereco endereco) {
			this.endereco = endereco;
		}

		/**
		 * entidade and endereco must be set first, or this throws NullPointerException. Any field
		 * that was never set is written as the text "null" by string concatenation. Only the CPF
		 * of the entidade is written here, and the separate cnpj field is written instead of the
		 * entidade's CNPJ.
		 */
		public StringBuffer getRegistro0100() {
			StringBuffer registro = new StringBuffer();
			registro.append("|0100");
			registro.append("|" + entidade.nome);
			registro.append("|" + entidade.cpf);
			registro.append("|" + crc);
			registro.append("|" + cnpj);
			registro.append("|" + endereco.cep);
			registro.append("|" + endereco.logradouro);
			registro.append("|" + endereco.numero);
			registro.append("|" + endereco.complemento);
			registro.append("|" + endereco.bairro);
			registro.append("|" + fone);
			registro.append("|" + fax);
			registro.append("|" + email);
			registro.append("|" + endereco.codMunicipio);
			registro.append("|\n");
			return registro;

		}

	}

	class Filial extends FilialBase{
		private String perfilSpedFiscal;

		public void setPerfilSpedFiscal(String perfil) {
			perfilSpedFiscal = perfil;
		}


		Filial() {  }
	}

	protected class FilialBase {
		protected Entidade entidade;
		protected String fone;
		protected String fax;
		protected String email;
		protected Endereco endereco;
		protected String tipoAtividade;
		public void setEntidade(Entidade entidade) { this.entidade = entidade;}
		public Entidade getEntidade() { return this.entidade;}
		public void setFone(String fone) {
			if(fone == null || fone.equalsIgnoreCase("null")) {
				fone = "";
			}
			// Phone and fax are reduced to digits, while email is kept as given.
			this.fone = soNumeros(fone);
		}
		public void setFax(String fax) {
			if(fax == null || fax.equalsIgnoreCase("null")) {
				fax = "";
			}
			this.fax = soNumeros(fax);
		}
		public void setEmail(String email) {
			if(email == null || email.equalsIgnoreCase("null")) {
				email = "";
			}
			this.email = email;
		}
		public void setEndereco(Endereco endereco) { this.endereco = endereco; }
		public Endereco getEndereco() {return endereco; }
		public void setTipoAtividade(String tipoAtividade) { this.tipoAtividade = tipoAtividade; }
		public String getIndicadorTipoAtividade() { return tipoAtividade; }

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
			registro.append("|" + codTipoConta);
			registro.append("|" + indicadorTipoConta);
			registro.append("|" + nivelConta);	
			registro.append("|" + codConta);
			// The account name is cut to 60 characters.
			registro.append("|" + truncaTexto(nomeConta, 60));
			registro.append("|\n");
			return registro;

		}
	}
	
	class AtivoPermanente {
		Date dataInicial; 
		Date dataFinal;
		BigDecimal saldoInicial; 
		/**
		 * Null values are ignored. The first non-null value starts the sum, so the field stays
		 * null until something is added.
		 */
		public void addSaldoInicial(BigDecimal valor) { 
			if(valor != null)
				saldoInicial = (saldoInicial == null)? valor: saldoInicial.add(valor);
		}

		BigDecimal valorParcelas; 
		public void addValorParcelas(BigDecimal valor) { 
			if(valor != null)
				valorParcelas = (valorParcelas == null)? valor: valorParcelas.add(valor);
		}
		BigDecimal valorTributado;
		BigDecimal valorTotal;
		BigDecimal indiceParticipacao;
		BigDecimal icmsApropriado;
		BigDecimal outrosCreditos;


		public StringBuffer getRegistroG110() {

			final String tipoRegistro = "G110";
			StringBuffer registro = new StringBuffer();
			registro.append("|" +  tipoRegistro );
			// Missing dates default to the apuracao period and are stored on the object, so later
			// calls see these defaults.
			if(dataInicial == null) dataInicial = dataInicioPeriodoApuracao;
			registro.append("|" + dateFormate(dataInicial));
			if(dataFinal == null) dataFinal = dataFinalPeriodoApuracao;
			registro.append("|" + dateFormate(dataFinal));
			registro.append("|" + decimalFormate(saldoInicial, 2));
			registro.append("|" + decimalFormate(valorParcelas, 2));
			registro.append("|" + decimalFormate(valorTributado, 2));
			registro.append("|" + decimalFormate(valorTotal, 2));
			// The index is skipped when valorTotal is zero, which avoids ArithmeticException.
			// DECIMAL128 keeps 34 significant digits for non-terminating quotients, and the index
			// is written with 4 decimals. Example: 30000 / 120000 = 0.25.
			if(valorTributado != null && valorTotal != null && valorTotal.compareTo(new BigDecimal(0)) != 0) {
				indiceParticipacao = valorTributado.divide(valorTotal, MathContext.DECIMAL128);
			}
			registro.append("|" + decimalFormate(indiceParticipacao, 4));
			// Example: parcelas of 1000 with an index of 0.25 gives 250.00. If the index was not
			// computed here, a previously held index or icmsApropriado value is written as is.
			if(valorParcelas != null && indiceParticipacao != null) {
				icmsApropriado = valorParcelas.multiply(indiceParticipacao);
			}
			registro.append("|" + decimalFormate(icmsApropriado, 2));
			registro.append("|" + decimalFormate(outrosCreditos, 2));
			registro.append("|\n");
			return registro;
		}
	}
}
