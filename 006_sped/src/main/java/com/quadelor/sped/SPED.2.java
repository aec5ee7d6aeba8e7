package com.quadelor.sped;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

/**
 * Builds the pipe-delimited register lines. Each field is written as "|" plus its value and each
 * line ends with "|\n", so a record with N fields carries N+1 pipes.
 */
public class SPED {

    /**
     * Complementary information line whose register code is given by the caller. getRegistro
     * passes 255 to truncaTexto for the text.
     */
    class InfoComplementar implements Comparable<InfoComplementar> {
        int     codigo;
        String  texto;

        public StringBuffer getRegistro(String codigoRegistro)
        {
            StringBuffer registro = new StringBuffer();

            registro.append(new StringBuilder("|").append(codigoRegistro).toString());
            registro.append(new StringBuilder("|").append(codigo).toString());
            registro.append(new StringBuilder("|").append(truncaTexto(this.texto, 255)).toString());
            registro.append("|\n");

            return registro;
        }

        /**
         * Only the text is compared; codigo is ignored. A sorted set therefore keeps one entry per
         * distinct text, and texto must be non-null on both sides.
         */
        public int compareTo(InfoComplementar infoComplementar)
        {
            int res;

            res = texto.compareTo(infoComplementar.texto);
            if (res != 0)
                return res;

            return 0;
        }
    }

    /**
     * Document situation codes for which C100 leaves participant, key, dates and every value field
     * empty. Matching is an exact string comparison, so "2" or " 02" does not match "02".
     */
    private static final List<String> codigosSituacaoDocExcecao1 = Arrays.asList(new String[] {"02"
                                                                                              , "03"
                                                                                              , "04"
                                                                                              , "05"});

    /**
     * One document as emitted in register C100. Text fields are stored already formatted, but the
     * four ICMS totals stay as BigDecimal so the add methods can accumulate them before formatting
     * at output time.
     */
    protected class NF implements Comparable<NF> {
        private int nfId;
        private String tipoOperacao;
        private boolean emitenteDocumento;
        private String modelo;
        private String situacaoDocumento;
        private String serie;
        private String numero;
        private String chaveNFe;
        private String dataEmissao;
        private String dataMovimento;
        private String valorTotal;
        private String tipoPagto;
        private String desconto;
        private String abatimento;
        private String valorTotalItems;
        private String tipoFrete;
        private String frete;
        private String seguro;
        private String outrasDespesas;
        private BigDecimal baseIcms;
        private BigDecimal icms;
        private BigDecimal baseIcmsST;
        private BigDecimal icmsST;
        private String ipi;
        private String pis;
        private String cofins;
        private String pisST;
        private String cofinsST;
        private Participante participante;
        private InfoComplementar nfInfoComplementar;
        private ArrayList<NFsItem> nfsItems;
        private TreeSet<NFAnalitico> nfsAnaliticos;

        public void setNFId(int nfId)
        {
            this.nfId = nfId;
        }

        /**
         * A literal "null" in any case is treated like a real null and stored as "". "E" maps to
         * "0" and "S" to "1". Any other value is stored unchanged.
         */
        public void setTipoOperacao(String tipoOperacao)
        {
            if ((tipoOperacao == null) || (tipoOperacao.equalsIgnoreCase("null")))
                tipoOperacao = "";
            else if (tipoOperacao.equalsIgnoreCase("E"))
                tipoOperacao = "0";
            else if (tipoOperacao.equalsIgnoreCase("S"))
                tipoOperacao = "1";

            this.tipoOperacao = tipoOperacao;
        }

        public void setEmitenteDocumento(boolean emitenteDocumento)
        {
            this.emitenteDocumento = emitenteDocumento;
        }

        public void setModelo(String modelo)
        {
            // The same rule as tipoOperacao applies here and in the other String setters: null or
            // the text "null" becomes "".
            if ((modelo == null) || (modelo.equalsIgnoreCase("null")))
                modelo = "";
            this.modelo = modelo;
        }

        public void setSituacao(String situacao)
        {
            if ((situacao == null) || (situacao.equalsIgnoreCase("null")))
                situacao = "";
            this.situacaoDocumento = situacao;
        }

        public void setSerie(String serie)
        {
            if ((serie == null) || (serie.equalsIgnoreCase("null")))
                serie = "";
            this.serie = serie;
        }

        public void setNumero(String numero)
        {
            if ((numero == null) || (numero.equalsIgnoreCase("null")))
                numero = "";
            this.numero = soNumeros(numero, 9); // limitado a 9 digitos
        }

        public void setChaveNFe(String chaveNFe)
        {
            if ((chaveNFe == null) || (chaveNFe.equalsIgnoreCase("null")))
                chaveNFe = "";
            this.chaveNFe = chaveNFe;
        }

        public void setDataEmissao(Date data)
        {
            this.dataEmissao = (data != null) ? dateFormate(data) : "";
        }

        public void setDataMovimento(Date data)
        {
            this.dataMovimento = (data != null) ? dateFormate(data) : "";
        }

        public void setValorTotal(BigDecimal valor)
        {
            this.valorTotal = (valor != null) ? decimalFormate(valor, 2) : "";
        }

        public void setTipoPagto(String tipoPagto)
        {
            if ((tipoPagto == null) || (tipoPagto.equalsIgnoreCase("null")))
                tipoPagto = "";
            this.tipoPagto = tipoPagto;
        }

        public void setDesconto(BigDecimal valor)
        {
            // The discount is written without sign, so -12.50 and 12.50 produce the same output.
            this.desconto = (valor != null) ? decimalFormate(valor.abs(), 2) : "";
        }

        public void setAbatimento(BigDecimal valor)
        {
            this.abatimento = (valor != null) ? decimalFormate(valor, 2) : "";
        }

        public void setValorTotalItems(BigDecimal valor)
        {
            this.valorTotalItems = (valor != null) ? decimalFormate(valor, 2) : "";
        }

        public void setTipoFrete(String tipoFrete)
        {
            if ((tipoFrete == null) || (tipoFrete.equalsIgnoreCase("null")))
                tipoFrete = "";
            this.tipoFrete = tipoFrete;
        }

        public void setFrete(BigDecimal valor)
        {
            this.frete = (valor != null) ? decimalFormate(valor, 2) : "";
        }

        public void setSeguro(BigDecimal valor)
        {
            this.seguro = (valor != null) ? decimalFormate(valor, 2) : "";
        }

        public void setOutrasDespesas(BigDecimal valor)
        {
            this.outrasDespesas = (valor != null) ? decimalFormate(valor, 2) : "";
        }

        public void setBaseIcms(BigDecimal valor)
        {
            this.baseIcms = valor;
        }

        /**
         * A null argument is ignored. The first non-null value is stored as given, and later ones
         * are summed, so 10.00 then 5.50 gives 15.50. The field stays null if nothing was ever
         * added.
         */
        public void addBaseIcms(BigDecimal valor)
        {
            if (valor != null)
                baseIcms = ( baseIcms == null ) ? valor : baseIcms.add(valor);
        }

        public void setIcms(BigDecimal valor)
        {
            this.icms = valor;
        }

        public void addIcms(BigDecimal valor)
        {
            if (valor != null)
                icms = ( icms == null ) ? valor : icms.add(valor);
        }

        public void setBaseIcmsST(BigDecimal valor)
        {
            this.baseIcmsST = valor;
        }

        public void addBaseIcmsST(BigDecimal valor)
        {
            if (valor != null)
                baseIcmsST = (baseIcmsST == null) ? valor : baseIcmsST.add(valor);
        }

        public void setIcmsST(BigDecimal valor)
        {
            this.icmsST = valor;
        }

        public void addIcmsST(BigDecimal valor)
        {
            if (valor != null)
                icmsST = (icmsST == null) ? valor : icmsST.add(valor);
        }

        public void setIPI(BigDecimal valor)
        {
            this.ipi = (valor != null) ? decimalFormate(valor, 2) : "";
        }

        public void setPIS(BigDecimal valor)
        {
            this.pis = (valor != null) ? decimalFormate(valor, 2) : "";
        }

        public void setCofins(BigDecimal valor)
        {
            this.cofins = (valor != null) ? decimalFormate(valor, 2) : "";
        }

        public void setPisST(BigDecimal valor)
        {
            this.pisST = (valor != null) ? decimalFormate(valor, 2) : "";
        }

        public void setCofinsST(BigDecimal valor)
        {
            this.cofinsST = (valor != null) ? decimalFormate(valor, 2) : "";
        }

        public void setParticipante(Participante participante)
        {
            this.participante = participante;
        }

        public void setNFsItems(ArrayList<NFsItem> nfsItems)
        {
            this.nfsItems = nfsItems;
        }

        public ArrayList<NFsItem> getNFsItems()
        {
            return nfsItems;
        }

        public void setNFsAnaliticos(TreeSet<NFAnalitico> nfsAnaliticos)
        {
            this.nfsAnaliticos = nfsAnaliticos;
        }

        public TreeSet<NFAnalitico> getNFsAnaliticos()
        {
            return nfsAnaliticos;
        }

        /**
         * When the situation is not in codigosSituacaoDocExcecao1, participante must be non-null,
         * because its id is read directly.
         */
        public StringBuffer getRegistroC100()
        {
            String excecao = null;
            StringBuffer registro = new StringBuffer();

            // An empty string, not null, marks the exception. The ternaries below test excecao for
            // null, so any non-null value here replaces every guarded field.
            if( codigosSituacaoDocExcecao1.contains(situacaoDocumento) )
            {
                excecao = "";
            }


            registro.append("|C100");
            registro.append(new StringBuilder("|").append(tipoOperacao).toString()); // tipo da operacao
            // The document's own issuer is written as "0"; a third party is written as "1".
            registro.append(new StringBuilder("|").append(emitenteDocumento ? "0" : "1").toString()); // emitente do documento
            registro.append(new StringBuilder("|").append((excecao != null) ? excecao : participante.participanteId).toString()); // id do participante
            registro.append(new StringBuilder("|").append(modelo).toString()); // modelo
            registro.append(new StringBuilder("|").append(situacaoDocumento).toString()); // situacao do documento
            registro.append(new StringBuilder("|").append(serie).toString()); // serie
            registro.append(new StringBuilder("|").append(numero).toString()); // numero
            registro.append(new StringBuilder("|").append((excecao != null) ? excecao : chaveNFe).toString()); // chave
            registro.append(new StringBuilder("|").append((excecao != null) ? excecao : dataEmissao).toString()); // data de emissao
            registro.append(new StringBuilder("|").append((excecao != null) ? excecao : dataMovimento).toString()); // data de movimento
            registro.append(new StringBuilder("|").append((excecao != null) ? excecao : valorTotal).toString()); // valor total da nota
            registro.append(new StringBuilder("|").append((excecao != null) ? excecao : tipoPagto).toString()); // tipo pagamento (a vista/a prazo/etc...)
            registro.append(new StringBuilder("|").append((excecao != null) ? excecao : desconto).toString()); // desconto
            registro.append(new StringBuilder("|").append((excecao != null) ? excecao : abatimento).toString()); // abatimento
            registro.append(new StringBuilder("|").append((excecao != null) ? excecao : valorTotalItems).toString()); // valor total dos itens
            registro.append(new StringBuilder("|").append((excecao != null) ? excecao : tipoFrete).toString()); // tipo de frete (c/d/t/s)
            registro.append(new StringBuilder("|").append((excecao != null) ? excecao : frete).toString()); // frete
            registro.append(new StringBuilder("|").append((excecao != null) ? excecao : seguro).toString()); // seguro
            registro.append(new StringBuilder("|").append((excecao != null) ? excecao : outrasDespesas).toString()); // outras despesas
            registro.append(new StringBuilder("|").append((excecao != null) ? excecao : decimalFormate(baseIcms, 2)).toString()); // base icms
            registro.append(new StringBuilder("|").append((excecao != null) ? excecao : decimalFormate(icms, 2)).toString()); // icms
            registro.append(new StringBuilder("|").append((excecao != null) ? excecao : decimalFormate(baseIcmsST, 2)).toString()); // base de calculo st
            registro.append(new StringBuilder("|").append((excecao != null) ? excecao : decimalFormate(icmsST, 2)).toString()); // icms st
            registro.append(new StringBuilder("|").append((excecao != null) ? excecao : ipi).toString()); // ipi
            registro.append(new StringBuilder("|").append((excecao != null) ? excecao : pis).toString()); // pis
            registro.append(new StringBuilder("|").append((excecao != null) ? excecao : cofins).toString()); // cofins
            registro.append(new StringBuilder("|").append((excecao != null) ? excecao : pisST).toString()); // pis st
            registro.append(new StringBuilder("|").append((excecao != null) ? excecao : cofinsST).toString()); // cofins st
            registro.append("|\n");

            return registro;
        }


        /**
         * Orders by nfId only, so two documents with the same id count as the same element in a
         * sorted set.
         */
        public int compareTo(NF nf)
        {
            int res = nfId - nf.nfId;
            if (res != 0)
                return res;

            return 0;
        }
    }

    /**
     * Per-document totals grouped by CST, CFOP and rate for register C190. Items with the same key
     * are meant to be merged into one entry through the add methods.
     */
    class NFAnalitico implements Comparable<NFAnalitico> {
        int nfId;
        String cst;
        String cfop;
        BigDecimal aliquota;
        BigDecimal valorOperacao;
        BigDecimal baseIcms;
        BigDecimal icms;
        BigDecimal baseIcmsST;
        BigDecimal icmsST;
        BigDecimal reducaoBaseIcms;
        BigDecimal ipi;
        String codObservacao;

        public void setNFID(int nfId)
        {
            this.nfId = nfId;
        }

        public void setCST(String cst)
        {
            this.cst = (cst != null) ? cst : "";
        }

        /**
         * A null argument keeps any CFOP set earlier. The field becomes "" only if nothing was set
         * before, so compareTo never meets a null CFOP once this has been called.
         */
        public void setCFOP(String cfop)
        {
            if( cfop != null )
            {
                this.cfop = cfop;
            }

            if( this.cfop == null )
            {
                this.cfop = "";
            }
        }

        /**
         * A null rate is stored as zero so that compareTo can always compare aliquota.
         */
        public void setAliqIcms(BigDecimal aliquota)
        {
            this.aliquota = (aliquota != null) ? aliquota : new BigDecimal(0);
        }

        /**
         * Null is ignored. The first value is kept as given and later ones are summed.
         */
        public void addValorOperacao(BigDecimal valor)
        {
            if ( valor != null )
            {
                valorOperacao = (valorOperacao == null) ? valor : valorOperacao.add(valor);
            }
        }

        public void subtractValorOperacao(BigDecimal valor)
        {
            if ( valor != null )
            {
                valorOperacao = (valorOperacao == null) ? valor : valorOperacao.subtract(valor);
            }
        }

        public void addBaseIcms(BigDecimal valor)
        {
            if ( valor != null )
            {
                baseIcms = (baseIcms == null) ? valor : baseIcms.add(valor);
            }
        }

        public void addIcms(BigDecimal valor)
        {
            if ( valor != null )
            {
                icms = (icms == null) ? valor : icms.add(valor);
            }
        }

        public void addBaseIcmsST(BigDecimal valor)
        {
            if ( valor != null )
            {
                baseIcmsST = (baseIcmsST == null) ? valor : baseIcmsST.add(valor);
            }
        }

        public void addIcmsST(BigDecimal valor)
        {
            if ( valor != null )
            {
                icmsST = (icmsST == null) ? valor : icmsST.add(valor);
            }
        }

        public void addReducaoBaseIcms(BigDecimal valor)
        {
            if ( valor != null )
            {
                reducaoBaseIcms = (reducaoBaseIcms == null) ? valor : reducaoBaseIcms.add(valor);
            }
        }

        public void addIPI(BigDecimal valor)
        {
            if ( valor != null )
            {
                ipi = (ipi == null) ? valor : ipi.add(valor);
            }
        }

        public void setCodObservacao(String codigo)
        {
            this.codObservacao = (codigo != null) ? codigo : "";
        }

        /**
         * This method can overwrite reducaoBaseIcms, so the stored field reflects the last output
         * rather than only what was accumulated. The cst field must be non-null here because
         * endsWith is called on it.
         */
        public StringBuffer getRegistroC190()
        {
            StringBuffer registro = new StringBuffer();

            registro.append("|C190");
            registro.append(new StringBuilder("|").append(cst).toString()); // CST
            registro.append(new StringBuilder("|").append(cfop).toString()); // CFOP
            registro.append(new StringBuilder("|").append(decimalFormate(aliquota, 2)).toString()); // aliquota
            registro.append(new StringBuilder("|").append(decimalFormate(valorOperacao, 2)).toString()); // valor da operacao
            registro.append(new StringBuilder("|").append(decimalFormate(baseIcms, 2)).toString()); // base icms
            registro.append(new StringBuilder("|").append(decimalFormate(icms, 2)).toString()); // icms
            registro.append(new StringBuilder("|").append(decimalFormate(baseIcmsST, 2)).toString()); // base de calculo st
            registro.append(new StringBuilder("|").append(decimalFormate(icmsST, 2)).toString()); // icms st
            
            // Se valor da operacao for maior que o valor da base do icms, quer dizer que houve uma reducao de base
            // Devemos entao informar o valor justificado dessa reducao
            if( valorOperacao != null && baseIcms != null )
            {
            	// The stored reduction is changed only when both values are present and the
            	// operation value exceeds the base. Otherwise the accumulated reduction is written
            	// as it stands.
            	if( valorOperacao.subtract(baseIcms).compareTo(new BigDecimal(0)) > 0 )
            	{
            		// Example: an operation value of 1000.00 and a base of 800.00 give a reduction
            		// of 200.00 when the CST ends in "20" or "70".
            		if ( cst.endsWith("20") || cst.endsWith("70") )
            		{
            			reducaoBaseIcms = valorOperacao.subtract(baseIcms);
            		}
            		else
            		{
            			// For any other CST, an excess of the operation value over the base clears
            			// the reduction, discarding whatever was accumulated.
            			reducaoBaseIcms = null;
            		}
            	}
            }

            registro.append(new StringBuilder("|").append(decimalFormate(reducaoBaseIcms, 2)).toString()); // reducao da base icms
            registro.append(new StringBuilder("|").append(decimalFormate(ipi, 2)).toString()); // ipi
            registro.append(new StringBuilder("|").append((codObservacao != null) ? codObservacao : "").toString()); // cod observacao justificativa reducao base
            registro.append("|\n");

            return registro;
        }


        /**
         * The key order is nfId, then CST, then CFOP, then rate. BigDecimal.compareTo ignores
         * scale, so rates 12.0 and 12.00 fall in the same group. The cst, cfop and aliquota fields
         * must be set before the object goes into a TreeSet.
         */
        public int compareTo(NFAnalitico nfAnalitico)
        {
            int res;

            res = nfId - nfAnalitico.nfId;
            if (res != 0)
                return res;

            res = cst.compareTo(nfAnalitico.cst);
            if (res != 0)
                return res;

            res = cfop.compareTo(nfAnalitico.cfop);
            if (res != 0)
                return res;

            res = aliquota.compareTo(nfAnalitico.aliquota);
            if (res != 0)
                return res;

            return 0;
        }
    }

    /**
     * Per-document totals for register D190. It has no setters, so the caller fills the fields
     * directly, and cst, cfop and aliquota must be non-null before comparison.
     */
    class NFServTransporteAnalitico implements Comparable<NFServTransporteAnalitico> {
        int nfId;
        String cst;
        String cfop;
        BigDecimal aliquota;
        BigDecimal valorOperacao;
        BigDecimal baseIcms;
        BigDecimal icms;
        BigDecimal reducaoBase;
        String codObservacaoFiscal;

        public StringBuffer getRegistroD190()
        {
            StringBuffer registro;

            registro = new StringBuffer();


            registro.append("|D190");
            registro.append(new StringBuilder("|").append(cst).toString()); // CST
            registro.append(new StringBuilder("|").append(cfop).toString()); // CFOP
            registro.append(new StringBuilder("|").append(decimalFormate(aliquota, 2)).toString()); // aliquota
            registro.append(new StringBuilder("|").append(decimalFormate(valorOperacao, 2)).toString()); // valor da operacao
            registro.append(new StringBuilder("|").append(decimalFormate(baseIcms, 2)).toString()); // base icms
            registro.append(new StringBuilder("|").append(decimalFormate(icms, 2)).toString()); // icms
            registro.append(new StringBuilder("|").append(decimalFormate(reducaoBase, 2)).toString()); // reducao de base de calculo
            registro.append(new StringBuilder("|").append((codObservacaoFiscal != null) ? codObservacaoFiscal : "").toString()); // cod observacao lanc fiscal
            registro.append("|\n");

            return registro;
        }

        /**
         * Grouping is by CST, then CFOP, then rate.
         */
        public int compareTo(NFServTransporteAnalitico nfstAnalitico)
        {
            int res;

            res = nfId - nfstAnalitico.nfId;

            res = cst.compareTo(nfstAnalitico.cst);
            if (res != 0)
                return res;

            res = cfop.compareTo(nfstAnalitico.cfop);
            if (res != 0)
                return res;

            res = aliquota.compareTo(nfstAnalitico.aliquota);
            if (res != 0)
                return res;

            return 0;
        }
    }

    /**
     * Nature-of-operation entry for register 0400.
     */
    class NaturezaOperacao implements Comparable<NaturezaOperacao> {
        private int naturezaOperacaoId;
        private String naturezaOperacao;

        public void setNaturezaOperacaoId(int naturezaOperacaoId)
        {
            this.naturezaOperacaoId = naturezaOperacaoId;
        }

        public void setNaturezaOperacao(String naturezaOperacao)
        {
            if ((naturezaOperacao == null) || (naturezaOperacao.equalsIgnoreCase("null")))
                naturezaOperacao = "";

            this.naturezaOperacao = naturezaOperacao;
        }

        public StringBuffer getRegistro0400()
        {
            StringBuffer registro = new StringBuffer();

            registro.append("|0400");
            registro.append(new StringBuilder("|").append(naturezaOperacaoId).toString()); // ID
            registro.append(new StringBuilder("|").append(naturezaOperacao).toString()); // natureza da operaçao
            registro.append("|\n");

            return registro;
        }

        /**
         * Only the description is compared; the id is ignored. Two entries with the same text but
         * different ids therefore collapse in a sorted set.
         */
        public int compareTo(NaturezaOperacao naturezaOperacao)
        {
            int res;

            res = this.naturezaOperacao.compareTo(naturezaOperacao.naturezaOperacao);
            if (res != 0)
                return res;

            return 0;
        }
    }

    class ObservacaoLancFiscal implements Comparable<ObservacaoLancFiscal> {
        int codigo;
        String texto;

        public StringBuffer getRegistro0460()
        {
            StringBuffer registro = new StringBuffer();

            registro.append("|0460");
            registro.append(new StringBuilder("|").append(codigo).toString()); // codigo
            registro.append(new StringBuilder("|").append(texto).toString()); // texto
            registro.append("|\n");

            return registro;
        }

        /**
         * Only the text is compared, so observations with equal text and different codes count as
         * one in a sorted set. The texto field must be non-null.
         */
        public int compareTo(ObservacaoLancFiscal observacaoLancFiscal)
        {
            int res;

            res = texto.compareTo(observacaoLancFiscal.texto);
            if (res != 0)
                return res;

            return 0;
        }
    }

    /**
     * Participant for register 0150. Both entidade and endereco must be set before output or
     * comparison, since their fields are read without checks.
     */
    class Participante implements Comparable<Participante> {
        private int participanteId;
        private Entidade entidade;
        private Endereco endereco;

        public void setParticipanteId(int participanteId)
        {
            this.participanteId = participanteId;
        }

        public void setEntidade(Entidade entidade)
        {
            this.entidade = entidade;
        }

        public void setEndereco(Endereco endereco)
        {
            this.endereco = endereco;
        }

        /**
         * The field order follows the 0150 layout: id, name, country, CNPJ, CPF, IE, municipality,
         * SUFRAMA, street, number, complement, district.
         */
        public StringBuffer getRegistro0150()
        {
            StringBuffer registro = new StringBuffer();

            registro.append("|0150");
            registro.append(new StringBuilder("|").append(participanteId).toString()); // id
            registro.append(new StringBuilder("|").append(entidade.nome).toString()); // nome
            registro.append(new StringBuilder("|").append(endereco.codPais).toString()); // codigo do pais
            registro.append(new StringBuilder("|").append(entidade.cnpj).toString()); // cnpj
            registro.append(new StringBuilder("|").append(entidade.cpf).toString()); // cpf
            registro.append(new StringBuilder("|").append(entidade.ie).toString()); // inscricao estadual
            registro.append(new StringBuilder("|").append(endereco.codMunicipio).toString()); // codigo do municipio
            registro.append(new StringBuilder("|").append(entidade.codSuframa).toString()); // codigo suframa
            registro.append(new StringBuilder("|").append(endereco.logradouro).toString()); // endereco
            registro.append(new StringBuilder("|").append(endereco.numero).toString()); // numero
            registro.append(new StringBuilder("|").append(endereco.complemento).toString()); // complemento
            registro.append(new StringBuilder("|").append(endereco.bairro).toString()); // bairro
            registro.append("|\n");

            return registro;
        }


        /**
         * Every identifying field is compared except participanteId. Participants with identical
         * data under different ids therefore count as one in a sorted set, and every compared
         * String must be non-null.
         */
        public int compareTo(Participante participante)
        {
            int res;

            res = entidade.nome.compareTo(participante.entidade.nome);
            if (res != 0)
                return res;

            res = entidade.cnpj.compareTo(participante.entidade.cnpj);
            if (res != 0)
                return res;

            res = entidade.cpf.compareTo(participante.entidade.cpf);
            if (res != 0)
                return res;

            res = entidade.ie.compareTo(participante.entidade.ie);
            if (res != 0)
                return res;

            res = entidade.codSuframa.compareTo(participante.entidade.codSuframa);
            if (res != 0)
                return res;

            res = endereco.codMunicipio.compareTo(participante.endereco.codMunicipio);
            if (res != 0)
                return res;

            res = endereco.codPais.compareTo(participante.endereco.codPais);
            if (res != 0)
                return res;

            res = endereco.logradouro.compareTo(participante.endereco.logradouro);
            if (res != 0)
                return res;

            res = endereco.numero.compareTo(participante.endereco.numero);
            if (res != 0)
                return res;

            res = endereco.complemento.compareTo(participante.endereco.complemento);
            if (res != 0)
                return res;

            res = endereco.bairro.compareTo(participante.endereco.bairro);
            if (res != 0)
                return res;

            return 0;
        }
    }
}
