/*
 * Describes one database column together with its presentation metadata: storage type id, length,
 * precision and scale, an interface type (IfDataType), reader and editor group ids, display order
 * and the settings for its lookup ("zoom") query. From these it derives date and number formats,
 * SQL fragments for lookups, a typed SysValor for a record or filter, and Swing components for
 * display, inline editing, filter editing and zoom editing, most of them chosen by the IfDataType
 * that getIfDataType returns. The number format and the consulta* strings are computed on first
 * use and kept in their fields, so later changes to type, precision or reference do not reach
 * them. writeCampo and readCampo stream a column as a pair of ints, table id then column id, which
 * readCampo resolves back through the current SysConexao.
 */
package com.quadelor.jbusiness.sys;

import com.quadelor.jbusiness.database.DbDataType;
import com.quadelor.jbusiness.gui.IPanelEditorSysValor;
import com.quadelor.jbusiness.gui.celleditors.DBCampo;
import com.quadelor.jbusiness.gui.celleditors.DBCampoCombo;
import com.quadelor.jbusiness.gui.celleditors.DBCampoComboDbDataType;
import com.quadelor.jbusiness.gui.celleditors.DBCampoComboIcones;
import com.quadelor.jbusiness.gui.celleditors.DBCampoComboIfDataType;
import com.quadelor.jbusiness.gui.celleditors.DBCampoTexto;
import com.quadelor.jbusiness.gui.celleditors.DBCampoXXX;
import com.quadelor.jbusiness.gui.formCadastro.Cadastro;
import com.quadelor.jbusiness.gui.formFiltro.Filtro;
import com.quadelor.jbusiness.gui.panels.EditObjetoComplexo;
import com.quadelor.jbusiness.gui.panels.EditText;
import com.quadelor.jbusiness.gui.panels.EditTextJava;
import com.quadelor.jbusiness.gui.panels.EditTextSql;
import com.quadelor.jbusiness.uteis.Debug;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashSet;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Natural ordering is by ordem and then by campoId, so sorting a table's columns gives display
 * order with a stable tie-break.
 */
public class SysCampoFormatado extends SysCampo implements Comparable<SysCampoFormatado> {
	/**
	 * Column identifier inside its table; toString, compareTo and writeCampo use it.
	 */
	protected int campoId;

	/**
	 * Stays null until addAbaId or setAbaIds runs; being a set, repeated tab ids are kept once.
	 */
	protected HashSet<Integer> abaIds;

	@Deprecated
	protected String grupo;

	/**
	 * setDetalhe stores 100 when handed null, so the primitive field always holds a value.
	 */
	protected short detalhe;

	protected int ordem;

	/**
	 * Resolved through DbDataType into a type name (getTipoDB); that name drives getLength,
	 * isTipoLongo, getTipoMetaDado and the SysValor chosen in both criaSysValor methods.
	 */
	protected int dbDataTypeId;

	/**
	 * May be null; getLength reports -1 instead of this value for text and image types.
	 */
	protected Short length;

	/**
	 * May be null; getNumberFormat then assumes a precision of 12.
	 */
	protected Short prec;

	/**
	 * May be null; getNumberFormat then assumes a scale of 5.
	 */
	protected Short scale;

	/**
	 * Holds null when setIfDataType receives an id that matches no constant; most methods treat a
	 * null type as a generic field.
	 */
	protected IfDataType ifDataType;

	/**
	 * When non-null, getDateFormat returns it ahead of any type-based default.
	 */
	protected DateFormat dateFormat;

	/**
	 * Cache filled by the first getNumberFormat call and returned unchanged afterwards.
	 */
	protected NumberFormat numberFormat;

	/**
	 * Group whose members may see the field; 0 makes it visible to everyone.
	 */
	protected int leitoresId;

	/**
	 * Group whose members may edit the field; 0 makes it editable by no one.
	 */
	protected int editoresId;

	/**
	 * Code used to filter the Dados table when the interface type is Dados_Tipos_Cadastrados.
	 */
	protected int tipoDadoId;

	/**
	 * Id of the referenced table; getZoomEdicaoComponent refuses lookup types when it is 0, and
	 * isPaiId compares it with the owning table's id.
	 */
	protected int referenciaId;

	protected String referencia;

	/**
	 * FROM source for the lookup; filled lazily by getConsultaFrom when null or empty.
	 */
	protected String consultaFrom;

	/**
	 * Key column of the lookup; filled lazily by getConsultaPriKey when null or empty.
	 */
	protected String consultaPriKey;

	/**
	 * Display column of the lookup; filled lazily by getConsultaCampo when null or empty.
	 */
	protected String consultaCampo;

	protected String consultaWhere;

	/**
	 * When set, both getEditComponent and getEditFiltroComponent return this instance instead of
	 * building one from the type.
	 */
	protected DBCampo editComponent;

	/**
	 * When non-null, getZoomEdicaoComponent returns it without looking at the type.
	 */
	protected IPanelEditorSysValor zoomComponent;

	/**
	 * Interface types of a field; each constant carries the numeric id stored for the field, and
	 * the ids are neither contiguous nor in declaration order (Data_Inicial is 43 but sits before
	 * Numérico_Decimal at 22), so lookups must go by id, never by ordinal.
	 */
	public enum IfDataType {
		Identificador_ID(1),
		Identificador_Texto(2),
		Usuario_Criador(3),
		Data_Hora_Criação(4),
		Usuario_Alterador(5),
		Data_Hora_Alteração(6),
		Ordenador(7),
		Caixa_de_combinação_padrão(8),
		Ajuda_Limitada(9),
		Texto_Limitado_Simples(10),
		Interface_do_Campo(11),
		Grupo_de_usuários(12),
		Dados_Tipos_Cadastrados(13),
		Forma_de_Armazenamento_no_DB(14),
		Campo_Sim_Não(15),
		Numérico_Inteiro(16),
		Texto_SQL_cláusula_WHERE(17),
		Cor(18),
		Texto_SQL_Expressão_de_Campo(19),
		Data_Hora_Genérica(21),
		Data_Inicial(43),
		Data_Final(44),
		Numérico_Decimal(22),
		Numérico_Decimal_Moeda(23),
		Numérico_Decimal_Porcentual(24),
		Campo_de_Execução(25),
		Ligação_MovConta(26),
		Objeto_Genérico_Complexo(27),
		Texto_SQL_cláusula_FROM(28),
		Texto_SQL_condicional(29),
		Seleção_de_opções_limitadas(30),
		Identificador_único(31),
		Executável_SQL_VbScript_Java(32),
		Numérico_Flutuante(34),
		Numérico_NF(35),
		Texto_ilimitado(36),
		Executável_Java(37),
		Executável_SQL(38),
		Campo_Expressão_SQL(39),
		Icone(40),
		Filtro_Estruturado(42);

		private final int id;

		IfDataType(int id) {
			this.id = id;
		}

		public int id() {
			return id;
		}

		public String getName() {
			return this.name();
		}

		/**
		 * Linear scan returning the first constant with the given id; an id with no constant, such
		 * as 20 or 0, yields null, so ids must stay unique.
		 */
		public static IfDataType getIfDataType(int id) {
			for (IfDataType tipo : IfDataType.values())
				if (tipo.id() == id)
					return tipo;
			return null;
		}
	}

	// Construtores

	public SysCampoFormatado() {
		super();
	}

	/**
	 * The owning table becomes the inherited sysTabela; several getters cast it to
	 * SysTabelaFormatada.
	 */
	public SysCampoFormatado(SysTabelaFormatada sysTabela) {
		super();
		this.sysTabela = sysTabela;
	}

	// Métodos de consulta

	public int getSysTabelaID() {
		// Casts the inherited table reference, so it relies on the owner being a
		// SysTabelaFormatada.
		return ((SysTabelaFormatada) sysTabela).getSysTabelaId();
	}

	public int getSysTabelaCfopId() {
		return ((SysTabelaFormatada) sysTabela).getTabelaCfopId();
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
	 * Creates the set on first use, so callers can add tabs without initialising it.
	 */
	public void addAbaId(int abaId) {
		if (abaIds == null) {
			abaIds = new HashSet<Integer>();
		}
		abaIds.add(abaId);
	}

	public void setAbaIds(HashSet<Integer> abaIds) {
		this.abaIds = abaIds;
	}

	@Deprecated
	public String getGrupo() {
		return grupo;
	}

	@Deprecated
	public void setGrupo(String grupo) {
		this.grupo = grupo;
	}

	public short getDetalhe() {
		return detalhe;
	}

	public void setDetalhe(Short detalhe) {
		// A null argument means "not given" and stores the default 100 rather than failing on
		// unboxing.
		if (detalhe == null) {
			this.detalhe = 100;
		} else {
			this.detalhe = detalhe;
		}
	}

	public int getOrdem() {
		return ordem;
	}

	public void setOrdem(int ordem) {
		this.ordem = ordem;
	}

	@Override
	public int getTipoMetaDado() {
		// A non-zero value from the superclass wins; 0 is read as unset and falls back to the
		// mapping of the storage type name.
		int tipoMetaDado = super.getTipoMetaDado();
		if (tipoMetaDado != 0) {
			return tipoMetaDado;
		}
		String tipoDB = getTipoDB();
		return DbDataType.getTipoMetaDado(tipoDB);
	}

	public String getTipoDB() {
		return DbDataType.getNomeTipo(dbDataTypeId);
	}

	/**
	 * com especificação
	 */
	public String getTipoComposto() {
		// Execution-only fields have no column name and therefore no column type, so null is
		// returned.
		if (isExecucao()) {
			return null;
		}
		// DbDataType combines the type id with length, precision and scale; the "<<ERRO>>" marker
		// is logged with the field's toString but still returned to the caller.
		String tipoComposto = DbDataType.getTipo(dbDataTypeId, length, prec, scale);
		if (tipoComposto.equals("<<ERRO>>")) {
			System.err.println(
					"*** ERRO *** Campo: " + this + " está com tipo \"" + dbDataTypeId + "\" indefinido ou não reconhecível.");
		}
		return tipoComposto;
	}

	public int getSysTypeId() {
		return dbDataTypeId;
	}

	public void setSysTypeId(int sysTypeId) {
		this.dbDataTypeId = sysTypeId;
	}

	public Short getLength() {
		// Text and image columns report -1 whatever length is stored; isTipoLongo relies on that
		// -1.
		if (getTipoDB().equalsIgnoreCase("text")) {
			return ((short) -1);
		}
		if (getTipoDB().equalsIgnoreCase("image")) {
			return ((short) -1);
		}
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
		// A column named CCPTipoDadoID, compared without case, is always treated as
		// Interface_do_Campo, whatever type is stored for it.
		if (getNome().equalsIgnoreCase("CCPTipoDadoID")) {
			return IfDataType.Interface_do_Campo;
		}
		return ifDataType;
	}

	public void setIfDataType(int id) {
		// Unknown ids leave the field null instead of throwing.
		this.ifDataType = IfDataType.getIfDataType(id);
	}

	/**
	 * Indica campos "blob" ou de quantidade de dados muito grande
	 */
	public boolean isTipoLongo() {
		if (getTipoDB().equalsIgnoreCase("text")) {
			return true;
		}
		if (getTipoDB().equalsIgnoreCase("image")) {
			return true;
		}
		// A varchar counts as long when its length exceeds 4000 or is -1; for example length 8000
		// gives true and 255 gives false.
		if (getTipoDB().toLowerCase().startsWith("varchar") && (getLength() > 4000 || getLength() == -1)) {
			return true;
		}
		return false;
	}

	/**
	 * Dados apenas para execução, não tem nome de campo.
	 */
	public boolean isExecucao() {
		// A field without a column name is an execution-only value, not a database column.
		if (sysCampoNome == null)
			return true;
		return false;
	}

	public DateFormat getDateFormat() {
		// Resolves the type first, but a stored dateFormat still takes priority below.
		IfDataType tipoI = getIfDataType();

		if (dateFormat != null)
			return dateFormat;
		// Creation, change and generic date-time types get date plus time; initial and final dates
		// get the date only. Each call builds a new instance, nothing is cached, and any other
		// type returns the still-null field.
		if (tipoI == IfDataType.Data_Hora_Genérica) {
			return DateFormat.getDateTimeInstance();
		}
		if (tipoI == IfDataType.Data_Hora_Alteração) {
			return DateFormat.getDateTimeInstance();
		}
		if (tipoI == IfDataType.Data_Hora_Criação) {
			return DateFormat.getDateTimeInstance();
		}
		if (tipoI == IfDataType.Data_Inicial) {
			return DateFormat.getDateInstance();
		}
		if (tipoI == IfDataType.Data_Final) {
			return DateFormat.getDateInstance();
		}
		return dateFormat;
	}

	public NumberFormat getNumberFormat() {
		IfDataType tipoI = getIfDataType();
		// Fallbacks for missing metadata; with both missing a decimal field gets 12 - 5 = 7
		// integer digits and 5 fraction digits.
		short prec = 12, scale = 5;

		if (this.prec != null) {
			prec = this.prec.shortValue();
		}
		if (this.scale != null) {
			scale = this.scale.shortValue();
		}

		// The cache check comes after the precision and scale defaults, but once a format is
		// stored, the type, precision and scale are no longer consulted.
		if (numberFormat != null) {
			return numberFormat;
		}
		if (tipoI == IfDataType.Numérico_Decimal) {
			// Works on a clone of the locale's number instance, so grouping and decimal symbols
			// follow the default locale; the cast assumes that instance is a DecimalFormat. With
			// prec 10 and scale 2 it allows up to 8 integer digits and always prints exactly 2
			// decimals, so 3.5 prints as 3.50.
			DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance().clone();
			decimalFormat.setMaximumIntegerDigits(prec - (scale));
			decimalFormat.setMinimumIntegerDigits(1);
			decimalFormat.setMaximumFractionDigits(scale);
			decimalFormat.setMinimumFractionDigits(scale);
			numberFormat = decimalFormat;
		} else if (tipoI == IfDataType.Numérico_Decimal_Moeda) {
			DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance().clone();
			decimalFormat.setMaximumIntegerDigits(prec - (scale));
			decimalFormat.setMinimumIntegerDigits(1);
			decimalFormat.setMaximumFractionDigits(scale);
			decimalFormat.setMinimumFractionDigits(scale);
			numberFormat = decimalFormat;
		} else if (tipoI == IfDataType.Numérico_Decimal_Porcentual) {
			DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance().clone();
			// A multiplier of 1 prints the stored number as is, so 12.5 with scale 2 shows as
			// 12.50 and is not scaled by 100.
			decimalFormat.setMultiplier(1);
			decimalFormat.setMaximumIntegerDigits(prec - (scale));
			decimalFormat.setMinimumIntegerDigits(1);
			decimalFormat.setMaximumFractionDigits(scale);
			decimalFormat.setMinimumFractionDigits(scale);
			numberFormat = decimalFormat;
		} else if (tipoI == IfDataType.Numérico_Flutuante) {
			// Floating values get no integer limit and up to 15 decimals, with trailing zeros
			// dropped, since the minimum fraction is 0.
			DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance().clone();
			decimalFormat.setMinimumIntegerDigits(1);
			decimalFormat.setMinimumFractionDigits(0);
			decimalFormat.setMaximumFractionDigits(15);
			numberFormat = decimalFormat;
		} else if (tipoI == IfDataType.Numérico_Inteiro) {
			// Integer-like types, including order and id fields, use an integer instance, which
			// rounds any fractional part instead of showing it.
			numberFormat = NumberFormat.getIntegerInstance();
		} else if (tipoI == IfDataType.Numérico_NF) {
			numberFormat = NumberFormat.getIntegerInstance();
		} else if (tipoI == IfDataType.Ordenador) {
			numberFormat = NumberFormat.getIntegerInstance();
		} else if (tipoI == IfDataType.Identificador_ID) {
			numberFormat = NumberFormat.getIntegerInstance();
		} else {
			// Every other type, and a null type, falls back to the plain locale number format,
			// which is cached like the rest.
			numberFormat = NumberFormat.getNumberInstance();
		}
		return numberFormat;
	}

	public int getLeitoresId() {
		return leitoresId;
	}

	public void setLeitoresId(int leitoresId) {
		this.leitoresId = leitoresId;
	}

	public int getEditoresId() {
		return editoresId;
	}

	public void setEditoresId(int editoresId) {
		this.editoresId = editoresId;
	}

	public SysTabelaFormatada getSysTabelaReferencia() {
		// Looks the referenced table up by referenciaId; getWhereZoom treats a null result as "no
		// lookup".
		return SysTabelaFormatada.getSysTabelaFormatada(getReferenciaId());
	}

	public int getReferenciaId() {
		return referenciaId;
	}

	public void setReferenciaId(int referenciaId) {
		this.referenciaId = referenciaId;
	}

	public String getReferencia() {
		return referencia;
	}

	public void setReferencia(String referencia) {
		this.referencia = referencia;
	}

	public int getTipoDadoId() {
		return tipoDadoId;
	}

	public void setTipoDadoId(int tipoDadoId) {
		this.tipoDadoId = tipoDadoId;
	}

	/**
	 * Condição para a consulta do zoom
	 */
	public String getWhereZoom() {
		// Builds a condition for the referenced table of the form "<its key> IN(SELECT <consulta
		// key> FROM <consulta from> [WHERE <consulta where>])"; for example key A, source B and
		// where C=1 give "A IN(SELECT A FROM B WHERE C=1)".
		SysTabelaFormatada sysTabelaReferencia = getSysTabelaReferencia();
		if (sysTabelaReferencia == null) return null;

		// Registered data types skip the subquery and filter the Dados rows by tipoDadoId
		// directly.
		if (getIfDataType() == IfDataType.Dados_Tipos_Cadastrados) {
			return "DadDatSysCodigo=" + getTipoDadoId();
		}
		String whereZoom = "SELECT " + getConsultaPriKey() + " FROM " + getConsultaFrom();
		String consultaWhere = getConsultaWhere();
		// An empty or null extra condition leaves the subquery without a WHERE.
		if (consultaWhere != null && !consultaWhere.isEmpty()) {
			whereZoom += " WHERE " + consultaWhere;
		}
		whereZoom = sysTabelaReferencia.getNomePriKey() + " IN(" + whereZoom + ")";
		return whereZoom;
	}

	public String getConsultaPriKey() {
		// "Dado_ID" is the column alias produced by the derived table in getConsultaFrom, so the
		// two must stay in step.
		if (getIfDataType() == IfDataType.Dados_Tipos_Cadastrados) {
			return "Dado_ID";
		}
		// When the field is the primary key itself, its own table supplies the key; otherwise the
		// referenced table does. The result is stored, so it is worked out once.
		if (consultaPriKey == null || consultaPriKey.isEmpty()) {
			if (isPriKey()) {
				consultaPriKey = getSysTabela().getNomePriKey();
			} else {
				consultaPriKey = getSysTabelaReferencia().getNomePriKey();
			}
		}
		return consultaPriKey;
	}

	public void setConsultaPriKey(String consultaPriKey) {
		this.consultaPriKey = consultaPriKey;
	}

	public String getConsultaCampo() {
		// "Dado" matches the alias of the description column in the derived table built by
		// getConsultaFrom.
		if (getIfDataType() == IfDataType.Dados_Tipos_Cadastrados) {
			return "Dado";
		}
		if (consultaCampo == null || consultaCampo.isEmpty()) {
			SysTabelaFormatada sysTabela = null;
			if (isPriKey()) {
				sysTabela = (SysTabelaFormatada) getSysTabela();
			} else {
				sysTabela = getSysTabelaReferencia();
			}
			// Prefers a column named after the table's singular name as the display column and
			// falls back to the key column when none exists.
			SysCampoFormatado sysCampo = sysTabela.getSysCampo(sysTabela.getNomeSingular());
			if (sysCampo != null) {
				consultaCampo = sysCampo.getNome();
			} else {
				consultaCampo = sysTabela.getNomePriKey();
			}
		}
		return consultaCampo;
	}

	public void setConsultaCampo(String consultaCampo) {
		this.consultaCampo = consultaCampo;
	}

	/**
	 * FROM para a consulta do zoom
	 */
	public String getConsultaFrom() {
		// Builds a derived table over Dados that converts DadCodigo to this field's composite
		// type, so Dado_ID compares with the field's stored values, restricted to tipoDadoId.
		if (getIfDataType() == IfDataType.Dados_Tipos_Cadastrados) {
			String tipoComposto = getTipoComposto();
			int tipoDadoId = getTipoDadoId();
			return "(SELECT CONVERT(" + tipoComposto + ", DadCodigo) Dado_ID, D.Dado Dado FROM Dados D"
					+ " WHERE D.DadDatSysCodigo=" + tipoDadoId + ") Dados";
		}
		// Same lazy rule as the key: own table for a primary key field, referenced table
		// otherwise, then stored.
		if (consultaFrom == null || consultaFrom.isEmpty()) {
			if (isPriKey()) {
				consultaFrom = getSysTabela().getNomeComposto();
			} else {
				consultaFrom = getSysTabelaReferencia().getNomeComposto();
			}
		}
		return consultaFrom;
	}

	public void setConsultaFrom(String consultaFrom) {
		this.consultaFrom = consultaFrom;
	}

	/**
	 * WHERE apenas desta consulta
	 */
	public String getConsultaWhere() {
		return consultaWhere;
	}

	/**
	 * WHERE apenas desta consulta
	 */
	public void setConsultaWhere(String consultaWhere) {
		this.consultaWhere = consultaWhere;
	}

	/**
	 * Retorna verdadeiro se este campo é a chave primária
	 */
	public boolean isPriKey() {
		// No owning table or no key name means false; otherwise the key name and the column name
		// are compared without case.
		SysTabela sysTabela = getSysTabela();
		if (sysTabela == null)
			return false;
		String nomePriKey = sysTabela.getNomePriKey();
		if (nomePriKey == null)
			return false;
		return nomePriKey.equalsIgnoreCase(getNome());
	}

	public boolean isPaiId() {
		// True when the field references its own table.
		if (getReferenciaId() == getSysTabelaID()) {
			return true;
		}
		return false;
	}

	public boolean isVisivel() {
		// Readers and editors treat 0 differently: 0 readers means visible to all, while 0 editors
		// means editable by no one.
		if (leitoresId == 0)
			return true;
		return SysConexao.getSysConexao().isMemberOf(leitoresId);
	}

	public boolean isEditavel() {
		if (editoresId == 0)
			return false;
		return SysConexao.getSysConexao().isMemberOf(editoresId);
	}

	public String getNomeAnexo() {
		SysTabelaFormatada sysTabela = (SysTabelaFormatada) this.sysTabela;
		// Columns of a process root with a positive table cfop id are named by their own alias;
		// all others get "TableAlias (FieldAlias)".
		if (sysTabela.getTabelaCfopId() > 0 && sysTabela.isRaizProcesso()) {
			return getAlias();
		} else {
			return sysTabela.getAlias() + " (" + getAlias() + ")";
		}
	}

	public String getNomeLigacao() {
		SysTabelaFormatada sysTabela = (SysTabelaFormatada) this.sysTabela;
		// Three forms: a process root gives "ProcessAlias ->  (FieldAlias)", another table with a
		// positive cfop id gives "ProcessAlias -> TableAlias (FieldAlias)", and any other gives
		// "TableAlias (FieldAlias)".
		if (sysTabela.getTabelaCfopId() > 0 && sysTabela.isRaizProcesso()) {
			return sysTabela.getProcessoAlias() + " -> " + " (" + getAlias() + ")";
		} else if (sysTabela.getTabelaCfopId() > 0) {
			return sysTabela.getProcessoAlias() + " -> " + sysTabela.getAlias() + " (" + getAlias() + ")";
		} else {
			return sysTabela.getAlias() + " (" + getAlias() + ")";
		}
	}

	public SysValor criaSysValor(SysRegistro sysRegistro) {
		SysValor sysValor = null;
		// Without a record there is nothing to bind, so null is returned.
		if (sysRegistro == null)
			return sysValor;

		String tipoDB = getTipoDB();
		if (tipoDB == null)
			return null;
		// Type names match without case; VARCHAR, CHAR, TEXT, DECIMAL and MONEY match as prefixes,
		// so a name carrying a size suffix still matches, while the others must match exactly.
		if (tipoDB.equalsIgnoreCase("INT") || tipoDB.equalsIgnoreCase("TINYINT")
				|| tipoDB.equalsIgnoreCase("SMALLINT") || tipoDB.equalsIgnoreCase("BIGINT")) {
			sysValor = new SysValorInt(this, sysRegistro);
		} else if (tipoDB.toUpperCase().startsWith("VARCHAR") || tipoDB.toUpperCase().startsWith("CHAR")
				|| tipoDB.toUpperCase().startsWith("TEXT")) {
			sysValor = new SysValorVarchar(this, sysRegistro);
		} else if (tipoDB.equalsIgnoreCase("DATETIME")) {
			sysValor = new SysValorDateTime(this, sysRegistro);
		} else if (tipoDB.toUpperCase().startsWith("DECIMAL")) {
			sysValor = new SysValorDecimal(this, sysRegistro);
		} else if (tipoDB.toUpperCase().startsWith("MONEY")) {
			sysValor = new SysValorDecimal(this, sysRegistro);
		} else if (tipoDB.equalsIgnoreCase("FLOAT")) {
			sysValor = new SysValorFloat(this, sysRegistro);
		} else if (tipoDB.equalsIgnoreCase("BIT")) {
			sysValor = new SysValorBoolean(this, sysRegistro);
		} else if (tipoDB.equalsIgnoreCase("IMAGE")) {
			sysValor = new SysValorObject(this, sysRegistro);
		} else if (tipoDB.equalsIgnoreCase("UNIQUEIDENTIFIER")) {
			sysValor = new SysValorVarchar(this, sysRegistro);
		} else if (tipoDB.equalsIgnoreCase("SQL_VARIANT")) {
			sysValor = new SysValorVarchar(this, sysRegistro);
		} else {
			// An unrecognised type is logged with a stack trace and yields null.
			Debug.debug(new Throwable(), "TipoDB: '" + tipoDB + "' não reconhecido");
			sysValor = null;
		}
		return sysValor;
	}

	public SysValor criaSysValor(SysFiltro sysFiltro) {
		SysValor sysValor = null;
		String tipoDB = getTipoDB();
		if (tipoDB == null)
			return null;

		// The filter variant knows fewer types: BIGINT, MONEY, IMAGE, UNIQUEIDENTIFIER and
		// SQL_VARIANT return null here, without logging.
		if (tipoDB.equalsIgnoreCase("INT") || tipoDB.equalsIgnoreCase("TINYINT")
				|| tipoDB.equalsIgnoreCase("SMALLINT")) {
			sysValor = new SysValorInt(this, sysFiltro);
		} else if (tipoDB.toUpperCase().startsWith("VARCHAR") || tipoDB.toUpperCase().startsWith("CHAR")
				|| tipoDB.toUpperCase().startsWith("TEXT")) {
			sysValor = new SysValorVarchar(this, sysFiltro);
		} else if (tipoDB.equalsIgnoreCase("DATETIME")) {
			sysValor = new SysValorDateTime(this, sysFiltro);
		} else if (tipoDB.toUpperCase().startsWith("DECIMAL")) {
			sysValor = new SysValorDecimal(this, sysFiltro);
		} else if (tipoDB.equalsIgnoreCase("FLOAT")) {
			sysValor = new SysValorFloat(this, sysFiltro);
		} else if (tipoDB.equalsIgnoreCase("BIT")) {
			sysValor = new SysValorBoolean(this, sysFiltro);
		} else {
			sysValor = null;
		}
		return sysValor;
	}

	public JComponent getRendererComponent(SysValor sysValor) {
		JComponent jComponent = null;
		IfDataType tipoI = getIfDataType();
		// Every type in this list is shown as the value's result text; the later branches handle
		// icons, enum ids, complex objects and filters specially.
		if (
		// Campos sem listas de valores
		tipoI == IfDataType.Identificador_ID || tipoI == IfDataType.Identificador_Texto
				|| tipoI == IfDataType.Identificador_único ||
				// Campos sem listas de valores
				tipoI == IfDataType.Usuario_Criador || tipoI == IfDataType.Data_Hora_Criação
				|| tipoI == IfDataType.Usuario_Alterador || tipoI == IfDataType.Data_Hora_Alteração
				|| tipoI == IfDataType.Ordenador ||
				// Campos sem listas de valores
				tipoI == IfDataType.Ajuda_Limitada || tipoI == IfDataType.Texto_Limitado_Simples
				|| tipoI == IfDataType.Campo_Expressão_SQL ||
				// Listas de valores
				tipoI == IfDataType.Grupo_de_usuários ||
				// Campos sem listas de valores
				tipoI == IfDataType.Campo_Sim_Não || tipoI == IfDataType.Numérico_Inteiro
				|| tipoI == IfDataType.Numérico_NF || tipoI == IfDataType.Numérico_Decimal
				|| tipoI == IfDataType.Numérico_Decimal_Moeda || tipoI == IfDataType.Numérico_Decimal_Porcentual
				|| tipoI == IfDataType.Numérico_Flutuante ||
				// Campos sem listas de valores
				tipoI == IfDataType.Texto_SQL_Expressão_de_Campo || tipoI == IfDataType.Texto_SQL_cláusula_FROM
				|| tipoI == IfDataType.Texto_SQL_cláusula_WHERE ||
				// Campos sem listas de valores
				tipoI == IfDataType.Cor || tipoI == IfDataType.Data_Hora_Genérica
				|| tipoI == IfDataType.Data_Inicial || tipoI == IfDataType.Data_Final
				|| tipoI == IfDataType.Campo_de_Execução || tipoI == IfDataType.Ligação_MovConta ||
				// Lista de valores com ligação por registro em outra tabela
				tipoI == IfDataType.Caixa_de_combinação_padrão || tipoI == IfDataType.Dados_Tipos_Cadastrados
				|| tipoI == IfDataType.Dados_Tipos_Cadastrados ||
				// Campos sem listas de valores
				tipoI == IfDataType.Executável_SQL_VbScript_Java || tipoI == IfDataType.Executável_Java
				|| tipoI == IfDataType.Executável_SQL
				// Lista de valores com ligação por arquivo texto
				|| tipoI == IfDataType.Seleção_de_opções_limitadas ||
				// Campos sem listas de valores
				tipoI == IfDataType.Texto_ilimitado) {
			if (sysValor != null) {
				jComponent = new JLabel(sysValor.getResultado());
			}
		} else if (tipoI == IfDataType.Icone && sysValor != null) {
			// The value names an icon, which SysRuntime loads and shows next to the name.
			String nomeIcone = sysValor.getResultado();
			if (nomeIcone != null) {
				ImageIcon imageIcon = SysRuntime.getImagem(nomeIcone);
				jComponent = new JLabel(nomeIcone, imageIcon, JLabel.LEFT);
			} else {
				jComponent = new JLabel("");
			}
		} else if (tipoI == IfDataType.Interface_do_Campo && sysValor != null) {
			// The stored value is an Integer id; 0, negative or unknown ids give an empty label
			// instead of a constant name.
			Integer tipoId = (Integer) sysValor.getValor();
			IfDataType ifDataType = null;
			if (tipoId != null && tipoId.intValue() > 0) {
				ifDataType = IfDataType.getIfDataType(tipoId);
			}
			if (ifDataType != null) {
				jComponent = new JLabel(ifDataType.getName(), null, JLabel.LEFT);
			} else {
				jComponent = new JLabel("");
			}
		} else if (tipoI == IfDataType.Forma_de_Armazenamento_no_DB && sysValor != null) {
			// Same rule for storage types: the id is shown as the DbDataType name when it
			// resolves.
			Integer tipoId = (Integer) sysValor.getValor();
			DbDataType dbDataType = null;
			if (tipoId != null && tipoId.intValue() > 0) {
				dbDataType = DbDataType.getDbDataType(tipoId);
			}
			if (dbDataType != null) {
				jComponent = new JLabel(dbDataType.getName(), null, JLabel.LEFT);
			} else {
				jComponent = new JLabel("");
			}
		} else if (tipoI == IfDataType.Objeto_Genérico_Complexo) {
			// A complex object shows a fixed dictionary icon and term rather than its contents,
			// and only when a result exists.
			if (sysValor != null && sysValor.getResultado() != null) {
				SysDicionario sysDicionario = SysDicionario.getDicionario("imagemObjetoComplexo");
				ImageIcon imageIcon = sysDicionario.getImageIcon();
				String valor = sysDicionario.getDicionarioTermo();
				jComponent = new JLabel(valor, imageIcon, JLabel.LEFT);
			} else {
				jComponent = new JLabel("");
			}
		} else if (tipoI == IfDataType.Filtro_Estruturado) {
			// Filters always show the dictionary entry, even when no value is passed.
			SysDicionario sysDicionario = SysDicionario.getDicionario("imagemFiltro");
			ImageIcon imageIcon = sysDicionario.getImageIcon();
			String valor = sysDicionario.getDicionarioTermo();
			jComponent = new JLabel(valor, imageIcon, JLabel.LEFT);
		} else if (tipoI == null && sysValor != null) {
			jComponent = new JLabel(sysValor.getResultado());
		}
		// Guarantees a non-null label for every path, including a null value or an unmatched type.
		if (jComponent == null) {
			jComponent = new JLabel("");
		}
		return jComponent;
	}

	public DBCampo getEditComponent(SysValor sysValor) {
		IfDataType tipoI = getIfDataType();
		DBCampo dbCampo = null;
		// An explicitly set editor wins; otherwise the type selects a plain text editor, a combo
		// for lookup and user fields, a specialised combo, or DBCampoXXX for executable, complex,
		// filter and untyped fields.
		if (editComponent != null) {
			dbCampo = editComponent;
		} else if (
		// Campos sem listas de valores
		tipoI == IfDataType.Identificador_ID || tipoI == IfDataType.Identificador_Texto ||
				// Campos sem listas de valores
				tipoI == IfDataType.Data_Hora_Criação
				|| tipoI == IfDataType.Data_Hora_Alteração || tipoI == IfDataType.Ordenador ||
				// Campos sem listas de valores
				tipoI == IfDataType.Ajuda_Limitada || tipoI == IfDataType.Texto_Limitado_Simples
				|| tipoI == IfDataType.Campo_Expressão_SQL ||
				// Campos sem listas de valores
				tipoI == IfDataType.Campo_Sim_Não || tipoI == IfDataType.Numérico_Inteiro
				|| tipoI == IfDataType.Numérico_NF || tipoI == IfDataType.Numérico_Decimal
				|| tipoI == IfDataType.Numérico_Decimal_Moeda || tipoI == IfDataType.Numérico_Decimal_Porcentual
				|| tipoI == IfDataType.Numérico_Flutuante ||
				// Campos sem listas de valores
				tipoI == IfDataType.Texto_SQL_Expressão_de_Campo || tipoI == IfDataType.Texto_SQL_cláusula_FROM
				|| tipoI == IfDataType.Texto_SQL_cláusula_WHERE ||
				// Campos sem listas de valores
				tipoI == IfDataType.Cor || tipoI == IfDataType.Data_Hora_Genérica
				|| tipoI == IfDataType.Data_Inicial || tipoI == IfDataType.Data_Final ||
				// Lista de valores com ligação por registro em outra tabela
				tipoI == IfDataType.Ligação_MovConta ||
				// Lista de valores com ligação por arquivo texto
				tipoI == IfDataType.Seleção_de_opções_limitadas ||
				// Campos sem listas de valores
				tipoI == IfDataType.Texto_ilimitado) {
			dbCampo = new DBCampoTexto(sysValor);
		} else if (
		// Lista de valores com ligação por registro em outra tabela
		tipoI == IfDataType.Caixa_de_combinação_padrão || tipoI == IfDataType.Dados_Tipos_Cadastrados
				|| tipoI == IfDataType.Usuario_Criador || tipoI == IfDataType.Usuario_Alterador
				|| tipoI == IfDataType.Grupo_de_usuários) {
			dbCampo = new DBCampoCombo(sysValor);
		} else if (tipoI == IfDataType.Icone) {
			dbCampo = new DBCampoComboIcones(sysValor);
		} else if (tipoI == IfDataType.Interface_do_Campo) {
			dbCampo = new DBCampoComboIfDataType(sysValor);
		} else if (tipoI == IfDataType.Forma_de_Armazenamento_no_DB) {
			dbCampo = new DBCampoComboDbDataType(sysValor);
		} else if (
		// Campos sem listas de valores
		tipoI == null || tipoI == IfDataType.Executável_SQL_VbScript_Java || tipoI == IfDataType.Executável_Java
				|| tipoI == IfDataType.Executável_SQL || tipoI == IfDataType.Objeto_Genérico_Complexo
				|| tipoI == IfDataType.Filtro_Estruturado || tipoI == IfDataType.Campo_de_Execução) {
			dbCampo = new DBCampoXXX(sysValor);
		}
		// Types in none of the branches, for example Identificador_único, get null.
		return dbCampo;
	}

	/**
	 * Mirrors getEditComponent for filter fields, except that executable and execution types get a
	 * text editor and Filtro_Estruturado gets no editor at all.
	 */
	public DBCampo getEditFiltroComponent(SysFiltroCampo sysFiltroCampo) {
		DBCampo dbCampo = null;
		IfDataType tipoI = getIfDataType();

		if (editComponent != null) {
			dbCampo = editComponent;
		} else if (
		// Campos sem listas de valores
		tipoI == IfDataType.Identificador_ID || tipoI == IfDataType.Identificador_Texto ||
				// Campos sem listas de valores
				tipoI == IfDataType.Data_Hora_Criação || tipoI == IfDataType.Data_Hora_Alteração
				|| tipoI == IfDataType.Ordenador ||
				// Campos sem listas de valores
				tipoI == IfDataType.Ajuda_Limitada || tipoI == IfDataType.Texto_Limitado_Simples
				|| tipoI == IfDataType.Campo_Expressão_SQL ||
				// Campos sem listas de valores
				tipoI == IfDataType.Campo_Sim_Não || tipoI == IfDataType.Numérico_Inteiro
				|| tipoI == IfDataType.Numérico_NF || tipoI == IfDataType.Numérico_Decimal
				|| tipoI == IfDataType.Numérico_Decimal_Moeda || tipoI == IfDataType.Numérico_Decimal_Porcentual
				|| tipoI == IfDataType.Numérico_Flutuante ||
				// Campos sem listas de valores
				tipoI == IfDataType.Texto_SQL_Expressão_de_Campo || tipoI == IfDataType.Texto_SQL_cláusula_FROM
				|| tipoI == IfDataType.Texto_SQL_cláusula_WHERE || tipoI == IfDataType.Executável_SQL_VbScript_Java
				|| tipoI == IfDataType.Executável_Java || tipoI == IfDataType.Executável_SQL
				|| tipoI == IfDataType.Campo_de_Execução ||
				// Campos sem listas de valores
				tipoI == IfDataType.Cor || tipoI == IfDataType.Data_Hora_Genérica
				|| tipoI == IfDataType.Data_Inicial || tipoI == IfDataType.Data_Final ||
				// Lista de valores com ligação por registro em outra tabela
				tipoI == IfDataType.Ligação_MovConta ||
				// Lista de valores com ligação por arquivo texto
				tipoI == IfDataType.Seleção_de_opções_limitadas ||
				// Campos sem listas de valores
				tipoI == IfDataType.Texto_ilimitado) {
			dbCampo = new DBCampoTexto(sysFiltroCampo);
		} else if (
		// Lista de valores com ligação por registro em outra tabela
		tipoI == IfDataType.Caixa_de_combinação_padrão || tipoI == IfDataType.Dados_Tipos_Cadastrados
				|| tipoI == IfDataType.Usuario_Alterador || tipoI == IfDataType.Usuario_Criador
				|| tipoI == IfDataType.Grupo_de_usuários) {
			dbCampo = new DBCampoCombo(sysFiltroCampo);
		} else if (tipoI == IfDataType.Interface_do_Campo) {
			dbCampo = new DBCampoComboIfDataType(sysFiltroCampo);
		} else if (tipoI == IfDataType.Forma_de_Armazenamento_no_DB) {
			dbCampo = new DBCampoComboDbDataType(sysFiltroCampo);
		} else if (tipoI == IfDataType.Icone) {
			dbCampo = new DBCampoComboIcones(sysFiltroCampo);
		} else if (tipoI == IfDataType.Filtro_Estruturado) {
			dbCampo = null;
		} else if (
		// Campos sem listas de valores
		tipoI == null || tipoI == IfDataType.Objeto_Genérico_Complexo) {
			dbCampo = new DBCampoXXX(sysFiltroCampo);
		}
		return dbCampo;
	}

	public IPanelEditorSysValor getZoomEdicaoComponent(SysValor sysValor) {
		IPanelEditorSysValor editSysValor = null;
		IfDataType tipoI = getIfDataType();
		// A preset zoom editor wins; otherwise the type picks a text, Java, SQL, cadastro, filter
		// or complex-object editor, and dates, order fields and colours get none.
		if (zoomComponent != null) {
			editSysValor = zoomComponent;
		} else if (
		// Campos da Linha "EditText"
		tipoI == IfDataType.Identificador_Texto || tipoI == IfDataType.Ajuda_Limitada
				|| tipoI == IfDataType.Texto_Limitado_Simples || tipoI == IfDataType.Executável_SQL_VbScript_Java
				|| tipoI == IfDataType.Ligação_MovConta || tipoI == IfDataType.Texto_ilimitado) {
			editSysValor = getEditSysValorEditText(sysValor);
		} else if (
		// Campos da Linha "EditTextJava"
		tipoI == IfDataType.Executável_Java) {
			editSysValor = getEditSysValorEditTextJava(sysValor);
		} else if (
		// Campos da Linha "EditTextSql"
		tipoI == IfDataType.Executável_SQL || tipoI == IfDataType.Campo_de_Execução
				|| tipoI == IfDataType.Campo_Expressão_SQL) {
			editSysValor = getEditSysValorEditTextSql(sysValor);
		} else if (
		// Campos da Linha "EditCadastro"
		tipoI == IfDataType.Caixa_de_combinação_padrão || tipoI == IfDataType.Dados_Tipos_Cadastrados
				|| tipoI == IfDataType.Grupo_de_usuários || tipoI == IfDataType.Usuario_Criador
				|| tipoI == IfDataType.Usuario_Alterador) {
			// Lookup editors need a referenced table; without one the problem is logged and no
			// editor is returned.
			if (getReferenciaId() == 0) {
				Debug.debug(new Throwable(), "Faltou definir a tabela referenciada no campo " + this + ".");
				editSysValor = null;
			} else {
				editSysValor = getEditSysValorCadastro(sysValor);
			}
		} else if (
		// Campos da Linha "EditCadastro"
		tipoI == IfDataType.Dados_Tipos_Cadastrados) {
			editSysValor = getEditSysValorCadastro(sysValor);
		} else if (
		// Campos da Linha "Sem Edição"
		tipoI == IfDataType.Data_Hora_Genérica || tipoI == IfDataType.Data_Inicial
				|| tipoI == IfDataType.Data_Final || tipoI == IfDataType.Data_Hora_Alteração
				|| tipoI == IfDataType.Data_Hora_Criação) {
			editSysValor = null;
		} else if (
		// Campos da Linha "EditText"
		tipoI == IfDataType.Numérico_Inteiro || tipoI == IfDataType.Numérico_NF
				|| tipoI == IfDataType.Numérico_Decimal || tipoI == IfDataType.Numérico_Decimal_Moeda
				|| tipoI == IfDataType.Numérico_Decimal_Porcentual || tipoI == IfDataType.Numérico_Flutuante) {
			editSysValor = getEditSysValorEditText(sysValor);
		} else if (
		// Campos da Linha "Sem Edição"
		tipoI == IfDataType.Ordenador) {
			editSysValor = null;
		} else if (
		// Campos da Linha "EditText"
		tipoI == IfDataType.Texto_SQL_Expressão_de_Campo) {
			editSysValor = getEditSysValorEditText(sysValor);
		} else if (
		// Campos da Linha "EditText"
		tipoI == IfDataType.Texto_SQL_cláusula_FROM) {
			editSysValor = getEditSysValorEditText(sysValor);
		} else if (
		// Campos da Linha "EditText"
		tipoI == IfDataType.Texto_SQL_cláusula_WHERE) {
			editSysValor = getEditSysValorEditText(sysValor);
		} else if (
		// Campos da Linha "EditFiltro"
		tipoI == IfDataType.Filtro_Estruturado) {
			editSysValor = getEditSysValorFiltro(sysValor);
		} else if (
		// Campos da Linha "Sem Edição"
		tipoI == IfDataType.Cor) {
			editSysValor = null;
		} else if (tipoI == IfDataType.Objeto_Genérico_Complexo) {
			editSysValor = getEditSysValorObjetoComplexo(sysValor);
		} else {
			editSysValor = null;
		}
		return editSysValor;
	}

	/**
	 * Reuses the editor findEditText returns for this value and creates one only when none is
	 * found.
	 */
	private IPanelEditorSysValor getEditSysValorEditText(SysValor sysValor) {
		IPanelEditorSysValor editSysValor;
		editSysValor = EditText.findEditText(sysValor);
		if (editSysValor == null) {
			editSysValor = new EditText(sysValor);
		}
		return editSysValor;
	}

	/**
	 * Searches through EditText.findEditText before creating an EditTextSql, so an editor already
	 * found for the value is returned instead of a new one.
	 */
	private IPanelEditorSysValor getEditSysValorEditTextSql(SysValor sysValor) {
		IPanelEditorSysValor editSysValor;
		editSysValor = EditText.findEditText(sysValor);
		if (editSysValor == null) {
			editSysValor = new EditTextSql(sysValor);
		}
		return editSysValor;
	}

	/**
	 * Same find-or-create pattern for Java editors.
	 */
	private IPanelEditorSysValor getEditSysValorEditTextJava(SysValor sysValor) {
		IPanelEditorSysValor editSysValor;
		editSysValor = EditTextJava.findEditTextJava(sysValor);
		if (editSysValor == null) {
			editSysValor = new EditTextJava(sysValor);
		}
		return editSysValor;
	}

	/**
	 * Same find-or-create pattern for cadastro editors.
	 */
	private IPanelEditorSysValor getEditSysValorCadastro(SysValor sysValor) {
		IPanelEditorSysValor editSysValor;
		editSysValor = Cadastro.findCadastro(sysValor);
		if (editSysValor == null) {
			editSysValor = new Cadastro(sysValor);
		}
		return editSysValor;
	}

	/**
	 * Same find-or-create pattern for filter editors.
	 */
	private IPanelEditorSysValor getEditSysValorFiltro(SysValor sysValor) {
		IPanelEditorSysValor editSysValor;
		editSysValor = Filtro.findFiltro(sysValor);
		if (editSysValor == null) {
			editSysValor = new Filtro(sysValor);
		}
		return editSysValor;
	}

	/**
	 * Same find-or-create pattern for complex-object editors.
	 */
	private IPanelEditorSysValor getEditSysValorObjetoComplexo(SysValor sysValor) {
		IPanelEditorSysValor editSysValor;
		editSysValor = EditObjetoComplexo.findEditObjetoComplexo(sysValor);
		if (editSysValor == null) {
			editSysValor = new EditObjetoComplexo(sysValor);
		}
		return editSysValor;
	}

	public void setEditComponent(DBCampo editComponent) {
		this.editComponent = editComponent;
	}

	@Override
	public String toString() {
		// Table, column name and id, the form used in the error messages above.
		return getSysTabela() + "." + sysCampoNome + "(" + campoId + ")";
	}

	@Override
	public int compareTo(SysCampoFormatado sysCampo) {
		// A null argument compares as ordem 0 and id 0.
		int ordem = 0;
		int id = 0;
		if (sysCampo != null) {
			ordem = sysCampo.getOrdem();
			id = sysCampo.getCampoId();
		}
		// Orders by ordem first, then by campoId; ordem 5 against 3 returns 2, and equal ordem
		// with ids 10 and 7 returns 3.
		if (this.ordem - ordem != 0)
			return this.ordem - ordem;
		return this.campoId - id;
	}

	public static void writeCampo(ObjectOutput out, SysCampoFormatado sysCampo) throws IOException {
		// Null is written as the pair -1, -1 so the reader consumes the same two ints in every
		// case.
		if (sysCampo == null) {
			out.writeInt(-1);
			out.writeInt(-1);
			return;
		}
		// Table id comes before column id; readCampo reads in that same order.
		out.writeInt(sysCampo.getSysTabelaID());
		out.writeInt(sysCampo.getCampoId());
	}

	public static SysCampoFormatado readCampo(ObjectInput in) throws IOException {
		SysConexao sysConexao = SysConexao.getSysConexao();
		SysTabelaFormatada sysTabela;
		int sysTabelaId;
		int sysCampoId;
		sysTabelaId = in.readInt();
		sysCampoId = in.readInt();
		// Only the pair -1, -1 means null; any other pair is resolved.
		if (sysTabelaId == -1 && sysCampoId == -1)
			return null;
		// Resolves the table through the current connection and returns whatever column it holds
		// under that id.
		sysTabela = SysTabelaFormatada.getSysTabelaFormatada(sysConexao, sysTabelaId);
		return sysTabela.getSysCampo(sysCampoId);
	}
}
