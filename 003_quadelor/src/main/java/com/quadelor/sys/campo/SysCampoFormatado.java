package com.quadelor.sys.campo;

import com.quadelor.Conexao;
import com.quadelor.DbDataType;
import com.quadelor.Debug;
import com.quadelor.sys.SysConexao;
import com.quadelor.sys.filtro.SysFiltro;
import com.quadelor.sys.tabela.SysTabela;
import com.quadelor.sys.tabela.SysTabelaFormatada;
import com.quadelor.sys.valor.SysRegistro;
import com.quadelor.sys.valor.SysValor;
import com.quadelor.sys.valor.SysValorBoolean;
import com.quadelor.sys.valor.SysValorDateTime;
import com.quadelor.sys.valor.SysValorDecimal;
import com.quadelor.sys.valor.SysValorFloat;
import com.quadelor.sys.valor.SysValorInt;
import com.quadelor.sys.valor.SysValorObject;
import com.quadelor.sys.valor.SysValorVarchar;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashSet;

/**
 * Field metadata with database type, display formats, reader and editor profiles and lookup query
 * parts. Instances sort by ordem, then by campoId.
 */
public class SysCampoFormatado extends SysCampo implements Comparable<SysCampoFormatado> {
    protected int campoId;
    protected HashSet<Integer> abaIds;
    @Deprecated
    protected String grupo;
    protected short detalhe;
    protected int ordem;
    
    protected int dbDataTypeId;
    protected Short length;
    protected Short prec;
    protected Short scale;
    protected IfDataType ifDataType;
    protected DateFormat dateFormat;
    protected NumberFormat numberFormat;
    
    protected int leitoresId;// Perfil dos leitores deste campo (0 = todos podem ver).
    protected int editoresId;// Perfil dos editores deste campo (0 = ninguém edita).
    
    protected int tipoDadoId;// ID do Tipo de Dado(quando for IfDataType.Dados_Tipos_Cadastrados), comparado ao Campo 'DadDatSysCodigo' da tabela 'Dados'.
    protected int referenciaId;// Id da Tabela de referência.
    protected String referencia;// Referência do campo.
    protected String consultaFrom;// Pode ser Tabela completa '[dbo].[Sys000Conceitos]', 
                        // ou uma SubConsulta '(SELECT * FROM [Usuarios] WHERE IsNull(UsrAtivo,0)=1)'
    protected String consultaPriKey;// Campo Chave Primária, como 'UsuarioID' na Tabela 'Usuarios', ou uma EXPRESSÂO.
    protected String consultaCampo;// Campo Denominador, como 'UsrUsuario' na Tabela 'Usuarios', ou uma EXPRESSÂO.
    protected String consultaWhere;// Filtro adicional opcional da consulta.
    
    public SysCampoFormatado() {
    	super();
    }
    
	public SysCampoFormatado(SysTabelaFormatada sysTabela) {
		super();
		// The table is stored as a plain SysTabela. getSysTabelaID, getSysTabelaCfopId and the
		// naming methods cast it back to SysTabelaFormatada.
		this.sysTabela=(SysTabela) sysTabela;
	}
	
	public int getSysTabelaID() {
		return ((SysTabelaFormatada)sysTabela).getSysTabelaId();
	}

	public int getSysTabelaCfopId() {
		return ((SysTabelaFormatada)sysTabela).getTabelaCfopId();
	}

	public int getCampoId() {
		return campoId;
	}

	public void setCampoId(int campoId) {
		this.campoId = campoId;
	}
	
	public HashSet<Integer> getAbaIds() {
		return abaIds;
	}

	/**
	 * The set is created on first use. A repeated abaId is kept only once.
	 */
	public void addAbaId(int abaId) {
		if (abaIds==null) {
			abaIds=new HashSet<Integer>();
		}
		abaIds.add(abaId);
	}
	
	public void setAbaIds(HashSet<Integer> abaIds) {
		this.abaIds=abaIds;
	}

	@Deprecated
	public String getGrupo() {
		return grupo;
	}

	@Deprecated
	public void setGrupo(String grupo) {
		this.grupo=grupo;
	}

	public short getDetalhe() {
		return detalhe;
	}

	public void setDetalhe(Short detalhe) {
		// A null detalhe becomes 100, so the primitive field always holds a value.
		if (detalhe==null) {this.detalhe=100;} else {this.detalhe = detalhe;}
	}
	
	public int getOrdem() {
		return ordem;
	}

	public void setOrdem(int ordem) {
		this.ordem=ordem;
	}

	/**
	 * @return Tipo MetaDado do campo; se não definido, o correspondente ao tipo no banco.
	 */
	@Override
	public int getTipoMetaDado() {
		int tipoMetaDado=super.getTipoMetaDado();
		// A value of 0 means no metadata type was set, so the type is derived from the database
		// type name.
		if (tipoMetaDado!=0) {return tipoMetaDado;}
		String tipoDB=getTipoDB();
		return DbDataType.getTipoMetaDado(tipoDB);
	}
	
	public String getTipoDB() {return DbDataType.getNomeTipo(dbDataTypeId);} 
	
	public String getTipoComposto() {
		// An execution field has no SysCampoNome and therefore no column type to compose.
		if (isExecucao()) {return null;}
		String tipoComposto=DbDataType.getTipo(dbDataTypeId, length, prec, scale);
		// The error text is logged but still returned to the caller.
		if (tipoComposto.startsWith("<<ERRO>>")) {
			System.err.println("Campo:"+this+": "+tipoComposto);
		}
		return tipoComposto;
	}// Fim do Método.

	public int getSysTypeId() {
		return dbDataTypeId;
	}

	public void setSysTypeId(int sysTypeId) {
		this.dbDataTypeId = sysTypeId;
	}

	public Short getLength() {
		// TEXT and IMAGE report a length of -1, which stands for MAX, whatever length was stored.
		if (getTipoDB().equalsIgnoreCase("text"))  {return (short) -1;}// TEXT são tratados como -1, portanto 'MAX'.
		if (getTipoDB().equalsIgnoreCase("image")) {return (short) -1;}// IMAGE são tratados como -1, portanto 'MAX'.
		return length;
	}

	public void setLength(Short length) {
		this.length = length;
	}

	public Short getPrec() {
		return prec;
	}

	public void setPrec(Short prec) {
		this.prec = prec;
	}

	public Short getScale() {
		return scale;
	}

	public void setScale(Short scale) {
		this.scale = scale;
	}

	public IfDataType getIfDataType() {
		// A field named CCPTipoDadoID is always treated as Interface_do_Campo, ignoring
		// ifDataType.
		if (getNome().equalsIgnoreCase("CCPTipoDadoID")) {return IfDataType.Interface_do_Campo;}
		return this.ifDataType;
	}

	public void setIfDataType(int id) {
		this.ifDataType=IfDataType.getIfDataType(id);
	}
	
	/**
	 * @return true, se o tipo de dados do campo é muito longo: TEXT, IMAGE ou varchar(>4000)
	 */
	public boolean isTipoLongo() {
		if (getTipoDB().equalsIgnoreCase("text"))  {return true;}
		if (getTipoDB().equalsIgnoreCase("image")) {return true;}
		// A length above 4000, or -1 for MAX, counts as long. For example, varchar(4001) is long and
		// varchar(4000) is not.
		if (getTipoDB().toLowerCase().startsWith("varchar") && (getLength()>4000 || getLength()==-1)) {return true;}
		return false;
	}
	
	/**
	 * @return true, se o campo não tem SysCampoNome, portanto é execução, como size(*)
	 */
	public boolean isExecucao() {
		if (sysCampoNome==null) {return true;}
		return false;
	}
	
	// FORMATS -----------------------------------------------------------------

	public DateFormat getDateFormat() {
		IfDataType tipoI=getIfDataType();
		// A set dateFormat wins. Otherwise a new instance is built on every call and not cached.
		if(dateFormat!=null) {return dateFormat;}
		if (tipoI==IfDataType.Data_Hora_Genérica)  {return DateFormat.getDateTimeInstance();} 
		if (tipoI==IfDataType.Data_Hora_Alteração) {return DateFormat.getDateTimeInstance();} 
		if (tipoI==IfDataType.Data_Hora_Criação)   {return DateFormat.getDateTimeInstance();} 
		if (tipoI==IfDataType.Data_Inicial) {return DateFormat.getDateInstance();} 
		if (tipoI==IfDataType.Data_Final)   {return DateFormat.getDateInstance();} 
		// For types that are not dates or times this returns null, so callers must handle null.
		return dateFormat;
	}

	public NumberFormat getNumberFormat() {
		IfDataType tipoI=getIfDataType();
		// Defaults of precision 12 and scale 5 apply when the column has none. That gives up to 7
		// integer digits and exactly 5 decimals.
		short prec=12;
		if (this.prec!=null)  {prec  = this.prec;}
		short scale=5;
		if (this.scale!=null) {scale = this.scale;}
	
		// The first computed format is cached. Later changes to prec, scale or the data type do
		// not alter it unless numberFormat is reset.
		if( numberFormat!= null) {return numberFormat;}
		if (tipoI==IfDataType.Numérico_Decimal){
			DecimalFormat decimalFormat= (DecimalFormat)NumberFormat.getNumberInstance().clone();
			// Integer digits are precision minus scale. For example, decimal(10,2) allows 8
			// integer digits and always shows 2 decimals.
			decimalFormat.setMaximumIntegerDigits(prec-scale);
			decimalFormat.setMinimumIntegerDigits(1);
			decimalFormat.setMaximumFractionDigits(scale);
			decimalFormat.setMinimumFractionDigits(scale);
			numberFormat=decimalFormat;
			
		} else if (tipoI==IfDataType.Numérico_Decimal_Moeda){
			DecimalFormat decimalFormat= (DecimalFormat)NumberFormat.getNumberInstance().clone();
			decimalFormat.setMaximumIntegerDigits(prec-scale);
			decimalFormat.setMinimumIntegerDigits(1);
			decimalFormat.setMaximumFractionDigits(scale);
			decimalFormat.setMinimumFractionDigits(scale);
			numberFormat=decimalFormat;
			
		} else if (tipoI==IfDataType.Numérico_Decimal_Porcentual){
			DecimalFormat decimalFormat= (DecimalFormat)NumberFormat.getNumberInstance().clone();
			// A multiplier of 1 prints the stored value unscaled. For example, 12.5 with scale 2
			// shows as 12.50, not as 1250.
			decimalFormat.setMultiplier(1);
			decimalFormat.setMaximumIntegerDigits(prec-scale);
			decimalFormat.setMinimumIntegerDigits(1);
			decimalFormat.setMaximumFractionDigits(scale);
			decimalFormat.setMinimumFractionDigits(scale);
			numberFormat=decimalFormat;
			
		} else if (tipoI==IfDataType.Numérico_Flutuante){
			DecimalFormat decimalFormat= (DecimalFormat)NumberFormat.getNumberInstance().clone();
			decimalFormat.setMinimumIntegerDigits(1);
			decimalFormat.setMinimumFractionDigits(0);
			// Floats show between 0 and 15 decimals, with no fixed scale.
			decimalFormat.setMaximumFractionDigits(15);
			numberFormat=decimalFormat;
			
		} else if (tipoI==IfDataType.Numérico_Inteiro){
			numberFormat = NumberFormat.getIntegerInstance();
			
		} else if (tipoI==IfDataType.Numérico_NF){
			numberFormat = NumberFormat.getIntegerInstance();
			
		} else if (tipoI==IfDataType.Ordenador){
			numberFormat = NumberFormat.getIntegerInstance();
			
		} else if (tipoI==IfDataType.Identificador_ID){
			numberFormat = NumberFormat.getIntegerInstance();
			
		} else {
			numberFormat = NumberFormat.getNumberInstance();
		}
		return numberFormat;
	}	
	
	public String formatNumber(Object valor) {
		// A null value formats as an empty string rather than failing in format.
		if (valor==null) {return "";}
		NumberFormat numberFormat = getNumberFormat();
		return numberFormat.format(valor);
	}
	
	// PERMISSÕES -----------------------------------------------------------------
	public int getLeitoresId() {return leitoresId;}
	public void setLeitoresId(int leitoresId) {this.leitoresId = leitoresId;}
	public int getEditoresId() {return editoresId;}
	public void setEditoresId(int editoresId) {this.editoresId = editoresId;}

	// DADOS -----------------------------------------------------------------
	/**
	 * @return Tabela de referência do Campo, obtida pelo referenciaId.
	 */
	public SysTabelaFormatada getSysTabelaReferencia() {
		SysConexao sysConexao=getSysTabela().getSysConexao();
		return SysTabelaFormatada.getSysTabelaFormatada(sysConexao, getReferenciaId());
	}
	
	public int getReferenciaId() {return referenciaId;}
	public void setReferenciaId(int referenciaId) {this.referenciaId = referenciaId;}
	
	public String getReferencia() {
		return referencia;
	}

	public void setReferencia(String referencia) {
		this.referencia = referencia;
	}

	public int getTipoDadoId() {return this.tipoDadoId;}
	public void setTipoDadoId(int tipoDadoId) {this.tipoDadoId = tipoDadoId;}
	
	/**
	 * @return 'DadDatSysCodigo=...' para Dados_Tipos_Cadastrados, 
	 *     senão 'PriKey IN(SELECT ConsultaPriKey FROM ConsultaFrom [WHERE ConsultaWhere])';
	 *     null se não há tabela de referência.
	 */
	public String getWhereZoom() {
		SysTabelaFormatada sysTabelaReferencia=getSysTabelaReferencia();
		// There is no reference table, so there is no zoom filter. This check comes before the
		// Dados_Tipos_Cadastrados case, so that case also needs a reference table.
		if(sysTabelaReferencia==null) {return null;}
		if (getIfDataType()==IfDataType.Dados_Tipos_Cadastrados) {
			return "DadDatSysCodigo="+getTipoDadoId();
		}
		String whereZoom="SELECT "+getConsultaPriKey()+" FROM "+getConsultaFrom();
		String consultaWhere=getConsultaWhere();
		if (consultaWhere!=null && !consultaWhere.isEmpty()) {
			whereZoom+=" WHERE "+consultaWhere;
		}
		// Example result: UsuarioID IN(SELECT UsuarioID FROM Usuarios WHERE UsrAtivo=1).
		whereZoom=sysTabelaReferencia.getNomePriKey()+" IN("+whereZoom+")";
		return whereZoom;
	}

	/**
	 * @return "Dado_ID" para Dados_Tipos_Cadastrados, senão a chave primária da própria tabela
	 *     (se o campo é chave primária) ou da tabela de referência.
	 */
	public String getConsultaPriKey() {
		if (getIfDataType()==IfDataType.Dados_Tipos_Cadastrados) {
			return "Dado_ID";
		}
		// An empty key is filled on first call and then kept. A primary-key field looks up in its
		// own table, any other field in the reference table.
		if (consultaPriKey==null || consultaPriKey.isEmpty()) {
			SysTabela sysTabela=null;
			if(isPriKey()) {
				sysTabela=getSysTabela();
			} else {
				sysTabela=getSysTabelaReferencia();
			}
			consultaPriKey=sysTabela.getNomePriKey();
		}
		return consultaPriKey;
	}

	public void setConsultaPriKey(String consultaPriKey) {
		this.consultaPriKey = consultaPriKey;
	}

	/**
	 * @return descrição do dado para Dados_Tipos_Cadastrados, senão o campo com o nome singular
	 *     da tabela (própria ou de referência), ou a sua chave primária.
	 */
	public String getConsultaCampo() {
		if (getIfDataType()==IfDataType.Dados_Tipos_Cadastrados) {
			// A SQL expression that labels each row as its code, a parenthesis and its
			// description. For example, code 7 with description Ativo gives "7) Ativo".
			return "CONVERT(VARCHAR,Dado_ID) + ') ' + Dado";
		}
		if (consultaCampo==null || consultaCampo.isEmpty()) {
			SysTabelaFormatada sysTabela=null;
			if(isPriKey()) {
				sysTabela=(SysTabelaFormatada) getSysTabela();
			} else {
				sysTabela=getSysTabelaReferencia();
			}
			
			// A field named after the table's singular name is the label. Without one, the primary
			// key itself is shown.
			SysCampoFormatado sysCampo=sysTabela.getSysCampo(sysTabela.getNomeSingular());
			if (sysCampo!=null) {consultaCampo=sysCampo.getNome();}
			else {consultaCampo=sysTabela.getNomePriKey();}
		}
		return consultaCampo;
	}

	public void setConsultaCampo(String consultaCampo) {
		this.consultaCampo = consultaCampo;
	}

	/** Table name of lookup table or Select expression that to be execute in (PriKey, Campo).
	 * This Campo set this from his Reference/Table Name
	 * @return 'TabelaReferencia' [Table] or '(SELECT)'[Select is a Table]
	 */
	public String getConsultaFrom() {
		if (getIfDataType()==IfDataType.Dados_Tipos_Cadastrados) {
			String tipoComposto=getTipoComposto();
			int tipoDadoId=getTipoDadoId();
			// The DadAtivo column is checked on every call. Rows with a null DadAtivo count as
			// active.
			if (Conexao.getConexao().campoExiste("Dados", "DadAtivo")) {// Somente dados ativos.
				// DadCodigo is converted to this field's composite type so Dado_ID compares
				// directly with the field's values.
				return "(SELECT CONVERT("+tipoComposto+", DadCodigo) Dado_ID, D.Dado Dado, DadAtivo FROM Dados D WHERE D.DadDatSysCodigo="+tipoDadoId+" AND ISNULL(DadAtivo,1)=1) Dados";
			}
			return "(SELECT CONVERT("+tipoComposto+", DadCodigo) Dado_ID, D.Dado Dado FROM Dados D WHERE D.DadDatSysCodigo="+tipoDadoId+") Dados";
		}
		// Like the key and label, an empty source is derived once and then kept.
		if (consultaFrom==null || consultaFrom.isEmpty()) {
			if(isPriKey()) {
				consultaFrom=getSysTabela().getNomeComposto();// Mesma Tabela. 
			} else {
				consultaFrom=getSysTabelaReferencia().getNomeComposto();// Tabela de referência.
			}
		}
		return consultaFrom;
	}
	/**
	 * Table name of lookup table or Select expression that to be execute in (PriKey, Campo)
	 */
	public void setConsultaFrom(String consultaFrom) {
		this.consultaFrom = consultaFrom;
	}

	public String getConsultaWhere() {
		return consultaWhere;
	}
	public void setConsultaWhere(String consultaWhere) {
		this.consultaWhere = consultaWhere;
	}

	/**
	 * @return true se o campo é a chave primária da sua tabela.
	 */
	public boolean isPriKey() {
		SysTabela sysTabela = getSysTabela();
		if (sysTabela==null) {return false;}
		String nomePriKey=sysTabela.getNomePriKey();
		if (nomePriKey==null) {return false;}
		// The comparison ignores case. There is no table or no key name yields false.
		return nomePriKey.equalsIgnoreCase(getNome());
	}
	
	/**
	 * @return true se o Usuário tem o perfil do campo ou se a campo não tem leitores específicos.
	 */
	public boolean isVisivel() {
		// 0 means every user may read the field.
		if(this.leitoresId==0) {return true;}
		return getSysConexao().isMemberOf(leitoresId);
	}

	/**
	 * @return true se o Usuário tem o perfil do campo.
	 */
	public boolean isEditavel() {
		// Unlike readers, 0 means nobody may edit the field.
		if(this.editoresId==0) {return false;}// Sem editores: campo não editável.
		return getSysConexao().isMemberOf(editoresId);
	}

	public String getNomeAnexo() {
		SysTabelaFormatada sysTabela=(SysTabelaFormatada) this.sysTabela;
		// A root process table shows only the field alias. Other tables prefix the table alias.
		if (sysTabela.getTabelaCfopId()>0 && sysTabela.isRaizProcesso()) {
			return getAlias();// Processo Raiz
		}
		return sysTabela.getAlias()+" ("+getAlias()+")";
	}

	public String getNomeLigacao() {
		SysTabelaFormatada sysTabela=(SysTabelaFormatada) this.sysTabela;
		if (sysTabela.getTabelaCfopId()>0 && sysTabela.isRaizProcesso()) {
			// A root process shows the process alias. A subprocess also adds the table alias
			// between the process and the field.
			return sysTabela.getProcessoAlias()+" -> "+" ("+getAlias()+")";// Processo Raiz
		}
		if (sysTabela.getTabelaCfopId()>0) { // Subprocesso
			return sysTabela.getProcessoAlias()+" -> "+sysTabela.getAlias()+" ("+getAlias()+")";
		}
		return sysTabela.getAlias()+" ("+getAlias()+")";
	}

	/**
	 * A registry value also covers BIGINT, MONEY, IMAGE, UNIQUEIDENTIFIER and SQL_VARIANT. The
	 * filter version below does not.
	 */
	public SysValor criaSysValor(SysRegistro sysRegistro) {
		SysValor sysValor=null;
		
		if (sysRegistro==null) {return sysValor;}
		
		String tipoDB=getTipoDB();	
		if (tipoDB==null) {return null;}
		if (tipoDB.equalsIgnoreCase("INT") || tipoDB.equalsIgnoreCase("TINYINT") || tipoDB.equalsIgnoreCase("SMALLINT") || tipoDB.equalsIgnoreCase("BIGINT")) { 
			sysValor=(SysValor)new SysValorInt(this, sysRegistro);
		} else
		if (tipoDB.toUpperCase().startsWith("VARCHAR") || tipoDB.toUpperCase().startsWith("CHAR")   || tipoDB.toUpperCase().startsWith("TEXT")) { 
			sysValor=(SysValor)new SysValorVarchar(this, sysRegistro);
		} else
		if (tipoDB.equalsIgnoreCase("DATETIME")) { 
			sysValor=(SysValor)new SysValorDateTime(this, sysRegistro);
		} else
		if (tipoDB.toUpperCase().startsWith("DECIMAL")) { 
			sysValor=(SysValor)new SysValorDecimal(this, sysRegistro);
		} else
		if (tipoDB.toUpperCase().startsWith("MONEY")) { 
			sysValor=(SysValor)new SysValorDecimal(this, sysRegistro);
		} else
		if (tipoDB.equalsIgnoreCase("FLOAT")) { 
			sysValor=(SysValor)new SysValorFloat(this, sysRegistro);
		} else
		if (tipoDB.equalsIgnoreCase("BIT")) { 
			sysValor=(SysValor)new SysValorBoolean(this, sysRegistro);
		} else
		if (tipoDB.equalsIgnoreCase("IMAGE")) { 
			sysValor=(SysValor)new SysValorObject(this, sysRegistro);
		} else
		if (tipoDB.equalsIgnoreCase("UNIQUEIDENTIFIER")) { 
			sysValor=(SysValor)new SysValorVarchar(this, sysRegistro);
		} else
		if (tipoDB.equalsIgnoreCase("SQL_VARIANT")) { 
			sysValor=(SysValor)new SysValorVarchar(this, sysRegistro);
		} else {
        	// An unknown type is logged with a stack trace and yields null.
        	Debug.debug(new Throwable(), "TipoDB: '"+tipoDB+"' não reconhecido");
			sysValor=null;
		}
		return sysValor;
    }// fim do Método.
	
	public SysValor criaSysValor(SysFiltro sysFiltro) {
		return criaSysValor(sysFiltro, false);
	}

	/**
	 * Types outside INT, TINYINT, SMALLINT, character, DATETIME, DECIMAL, FLOAT and BIT yield null
	 * for filters.
	 */
	public SysValor criaSysValor(SysFiltro sysFiltro, boolean sysFiltroBetweenEnd) {
		SysValor sysValor=null;
		String tipoDB=getTipoDB();
		if (tipoDB==null) {return null;}
		 if (tipoDB.equalsIgnoreCase("INT") || tipoDB.equalsIgnoreCase("TINYINT") || tipoDB.equalsIgnoreCase("SMALLINT")) { 
			sysValor=(SysValor)new SysValorInt(this, sysFiltro); 
		} else
		if (tipoDB.toUpperCase().startsWith("VARCHAR") || tipoDB.toUpperCase().startsWith("CHAR")   || tipoDB.toUpperCase().startsWith("TEXT")) { 
			sysValor=(SysValor)new SysValorVarchar(this, sysFiltro); 
		} else
		if (tipoDB.equalsIgnoreCase("DATETIME")) { 
			sysValor=(SysValor)new SysValorDateTime(this, sysFiltro); 
		} else
		if (tipoDB.toUpperCase().startsWith("DECIMAL")) { 
			sysValor=(SysValor)new SysValorDecimal(this, sysFiltro); 
		} else
		if (tipoDB.equalsIgnoreCase("FLOAT")) { 
			sysValor=(SysValor)new SysValorFloat(this, sysFiltro); 
		} else
		if (tipoDB.equalsIgnoreCase("BIT")) { 
			sysValor=(SysValor)new SysValorBoolean(this, sysFiltro); 
		} else { 
			sysValor=null; 
		}
		// The between-end flag is set only when a value was created.
		if (sysValor!=null) {
			sysValor.setSysFiltroBetweenEnd(sysFiltroBetweenEnd);
		}
		return sysValor;
	}
	
	@Override
	public String toString() {
		return getSysTabela()+"."+sysCampoNome+"("+campoId+")";
	}

	@Override
	public int compareTo(SysCampoFormatado sysCampo) {
		// A null argument compares as ordem 0 and campoId 0.
		int ordem=0;
		int id=0;
		if (sysCampo!=null) {
			ordem=sysCampo.getOrdem();
			id=sysCampo.getCampoId();
		}
		// Ordem decides first and campoId breaks ties. For example, ordem 2 against 5 gives -3.
		if (this.ordem-ordem!=0) {return this.ordem-ordem;}// Primeiro ordenar.
		return this.campoId-id;// Desempatar.
	}
	
	//----------------------------------------------------------------------------------------------------------------------
	public static void writeCampo(ObjectOutput out, SysCampoFormatado sysCampo) throws IOException{// Escreve um Campo dentro do Stream de Saída do Object.
		// A null field is written as the pair -1, -1, which readCampo decodes back to null.
		if (sysCampo==null) {
			out.writeInt(-1);
			out.writeInt(-1);
		} else {
			// The table id is written before the field id. readCampo reads them in the same order.
			out.writeInt(sysCampo.getSysTabelaID());
			out.writeInt(sysCampo.getCampoId());
		}
	}// Fim do Método.
	
	public static SysCampoFormatado readCampo(ObjectInput in) throws IOException{// Lê um Campo dentro do Stream de Entrada no Object. 
		// The field is looked up by ids on the current connection, not rebuilt from the stream.
		SysConexao sysConexao=SysConexao.getSysConexao();
		int sysTabelaId=in.readInt();// Id da Tabela.(-1; -1 Significa nulo)
		int sysCampoId=in.readInt();// Id do  Campo.(-1; -1 Significa nulo)
		// Only the pair -1, -1 means null. Any other pair is looked up as table and field ids.
		if ((sysTabelaId==-1) && (sysCampoId==-1)) {return null;}
		SysTabelaFormatada sysTabela=SysTabelaFormatada.getSysTabelaFormatada(sysConexao, sysTabelaId);
		return sysTabela.getSysCampo(sysCampoId);
	}// Fim do Método.
}
