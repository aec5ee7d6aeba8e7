/*
 * Generates and runs SQL Server scripts that bring a configured table and its physical objects
 * into agreement: columns, indexes, foreign keys, column permissions and an audit trigger. The
 * configuration lives in the rows of CFOPsTabelas, CFOPsCampos, CFOPsTabsInds and
 * CFOPsTabsIndsItems. Static methods rebuild the index catalog rows from SYSINDEXES and refresh
 * the sys columns of CFOPsCampos without needing an instance. An instance is bound to one table by
 * setTabelaId, fills its cached TreeMaps lazily through carregaDadosCompilacao, and diffs
 * configured against physical metadata for up to three targets: the base table, its extended table
 * and its Clc table. The compile methods (compila, compilaCorrecaoConfiguracao, compilaTrigger)
 * only build script buffers; the matching execute methods (alteraTabela, corrigeConfiguracao,
 * excluiCamposComConteudo) run them later, so each execute needs its compile call first.
 */
package com.quadelor.comp;

import com.quadelor.Conexao;
import com.quadelor.DbDataType;
import com.quadelor.LogEventListener;
import com.quadelor.Nulls;
import com.quadelor.Permissao;
import com.quadelor.UtilString;
import com.quadelor.sys.SysConexao;
import com.quadelor.sys.tabela.SysTabelaFormatadaProcesso;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.quadelor.Debug;
import com.quadelor.sys.SysExecucao;
import java.util.ArrayList;
import java.util.Map;
import com.quadelor.Conversion;
import java.util.Objects;
import java.util.Collection;
import com.quadelor.LogEvent;

/**
 * One instance works on one table at a time. setTabelaId can rebind it: it reloads the table's
 * identity and discards the cached compile data, so a later compile reads the new table.
 */
public class CompTabela {
    /**
     * Id of the CFOPsTabelas row shared by the Processos tables. The field, index and index-item
     * queries load its rows together with those of the current table, and recriaRegistrosIndices
     * files the base Processos object's indexes under this id. It is read once, when the class is
     * loaded.
     */
    public static final int tabelaIdProcessoReferencia = SysTabelaFormatadaProcesso.getSysTabelaProcessoId();

    /**
     * Lower-case names of audit and access fields that findCamposMesmoNome,
     * findCamposTiposConflitantes, findCamposMultiplaReferencia and getRelacaoCampos leave out of
     * their reports.
     */
    private static final Set<String> camposEspeciais = new HashSet<>(15);

    private SysConexao sysConexao;

    private int tabelaId = 0;
    /**
     * CTCFOPID of the table. A non-null, non-zero value makes it a process table, and compilaAux
     * then also builds its extended and Clc companions, whose names come from getExtensao().
     */
    private Integer cfopId;
    /**
     * CTCFOPsCampoID of the table. When set, getComandosCorrigeIndiceAgrupadorClc makes sure the
     * Clc table has an index on that field.
     */
    private Integer ctCfopsCampoId;
    private String nomeTabela;
    /**
     * True when the primary key column is created with IDENTITY. carregaInfoTabelaConfigurada
     * defaults it to true when CTAutoIncrementa is null or missing from the schema.
     */
    private boolean autoIncrementa;
    /**
     * SQL predicate a row must satisfy to be deleted. The generated trigger wraps it in NOT(...)
     * to find rows whose delete it must block.
     */
    private String deletabilidade;
    /**
     * Raw SQL text copied, indented by two spaces, near the top of the generated trigger body.
     */
    private String bypassTrigger;
    /**
     * OBJECT_ID of the base table, or null when the object does not exist yet. A null id makes
     * compilaAux emit CREATE TABLE instead of ALTER commands. objectIdExt and objectIdClc play the
     * same role for the extended and Clc tables.
     */
    private Integer objectId;
    private Integer objectIdExt;
    private Integer objectIdClc = 0;

    /**
     * Every configured field of this table and of the reference Processos table, keyed by
     * CFOPsCampo_ID. A null id is stored as 0, and nameless execution fields are included.
     */
    private TreeMap<Integer, SysCampo> sysCampoConfiguradoByCode;
    /**
     * Physical columns grouped by the object id of the base, extended or Clc table, then keyed by
     * lower-case column name.
     */
    private TreeMap<Integer /*objectID*/, TreeMap<String /*nomeCampo*/, SysCampo>> sysCampoFisicoByNameByObjectId;
    /**
     * Named configured fields of this table only, keyed by lower-case name. Reference-table fields
     * and nameless fields are left out, so a lookup by column name never returns a shared
     * Processos field.
     */
    private TreeMap<String /*nomeCampo*/, SysCampo> sysCampoConfiguradoByName;
    /**
     * Configured indexes keyed by their lower-case CTISysName, the physical index name last
     * recorded for them. Rows without a sys name appear only in
     * sysIndiceConfiguradoByCfopsTabsIndId.
     */
    private TreeMap<String, SysIndiceConfigurado> sysIndiceConfiguradoBySysName;
    /**
     * Every loaded configured index, keyed by CFOPsTabsInd_ID, so iteration follows ascending row
     * id.
     */
    private TreeMap<Integer /*cfopsTabsIndId*/, SysIndiceConfigurado> sysIndiceConfiguradoByCfopsTabsIndId;
    /**
     * Physical indexes grouped by object id, then keyed by lower-case index name.
     */
    private TreeMap<Integer /*objectID*/, TreeMap<String /*nomeIndice*/, SysIndiceFisico>> sysIndiceFisicoByNameByObjectId;
    /**
     * Key columns of each configured index, ordered by their Ordem value through
     * SysIndicesItem.compareTo.
     */
    private TreeMap<SysIndiceConfigurado, TreeSet<SysIndicesItem>> sysIndicesItemsBySysIndiceConfigurado;
    /**
     * Key columns of each physical index, ordered by key position.
     */
    private TreeMap<SysIndiceFisico, TreeSet<SysIndicesItem>> sysIndicesItemsBySysIndiceFisico;
    /**
     * Reverse of sysIndicesItemsBySysIndiceConfigurado: the configured indexes that use each
     * configured field. It is read when fields are added or altered, to recreate the indexes that
     * depend on them.
     */
    private TreeMap<SysCampo, TreeSet<SysIndiceConfigurado>> sysIndicesConfiguradosBySysCampo;
    /**
     * Physical indexes that use each physical column. It is read to drop dependent indexes before
     * a column is altered or dropped.
     */
    private TreeMap<SysCampo, TreeSet<SysIndiceFisico>> sysIndicesFisicosBySysCampo;
    /**
     * Grants keyed by object id, then by lower-case column name. Object-wide grants, which have no
     * column, are filed under the key "(all)".
     */
    private TreeMap<Integer /*objectId*/, TreeMap<String /*nomeCampoFisico*/, HashSet<Permissao>>> permissoesByNomeCampoFisicoByObjectId;
    /**
     * Users keyed by id, used to turn leitoresId and editoresId into database user names. It is
     * loaded once per instance and kept across setTabelaId and limpaDadosCompilacao.
     */
    private HashMap<Integer, Conexao.Usuario> usuarioByUsuarioId;
    /**
     * Script built by compila or by compilaTrigger, whichever ran last; alteraTabela executes it.
     */
    private StringBuffer codigoCompTabela;
    /**
     * Index-configuration correction script built by geraComandosCorrigeConfiguracao and run by
     * corrigeConfiguracao.
     */
    private StringBuffer codigoCorrecaoConfiguracao;
    /**
     * DROP COLUMN commands held back because the column still holds non-null data. They run only
     * through excluiCamposComConteudo.
     */
    private StringBuffer codigoExclusaoCamposComConteudo;
    /**
     * hasLocais and hasGlobais are set while fields load, according to each loaded field's scope.
     */
    boolean hasLocais = false;
    boolean hasGlobais = false;
    /**
     * Debug mode regenerates both the create and the alter code for every target and treats every
     * configured field as missing or changed, so the script covers the whole table.
     */
    boolean debug = false;
    /**
     * Destination for progress messages; when null, messages go to standard output.
     */
    private LogEventListener logEventListener = null;
    private static Pattern patternReferencia;

    static {
        camposEspeciais.add("criadorid");
        camposEspeciais.add("ultusuid");
        camposEspeciais.add("ultatual");
        camposEspeciais.add("ajuda");
        camposEspeciais.add("ordem");
        camposEspeciais.add("editoresid");
        camposEspeciais.add("leitoresid");
        // Matches exactly "Processos" followed by five digits and "(Processo_ID)", for example
        // "Processos00012(Processo_ID)". setReferencia rewrites references that match it.
        patternReferencia = Pattern.compile("Processos[0-9]{5}\\(Processo_ID\\)");
    }
    
    public static void recriaRegistrosIndices() {
        
    }

    /**
     * Rebuilds the index catalog rows of every table, since tabelaId 0 selects them all.
     */
    public static void recriaRegistrosIndices(SysConexao sysConexao) {
        recriaRegistrosIndices(sysConexao, 0);
    }
    public static void recriaRegistrosIndices(SysConexao sysConexao, int tabelaId) {
        recriaRegistrosIndices(sysConexao, tabelaId, null);
    }
    /**
     * Rebuilds CFOPsTabsInds and CFOPsTabsIndsItems from the system catalog in four timed steps:
     * delete the old rows, insert index rows, insert key-column rows, then fill include columns
     * when the schema has an include column. Each step reports "[milliseconds] - message" through
     * sendMensagem. A failed delete or index insert ends the run; a failed key-column insert is
     * reported, but the include step still runs.
     */
    public static void recriaRegistrosIndices(SysConexao sysConexao, int tabelaId, LogEventListener logEventListener) {
        long initTime = System.currentTimeMillis();
        // Asking for the reference Processos table turns the run into a rebuild of all tables.
        if (tabelaId == tabelaIdProcessoReferencia)
            tabelaId = 0;
        // Each step's opening message carries [0]; its closing message carries the elapsed
        // milliseconds.
        String mensagem = "[0] - Iniciando exclusão dos registros de índices!";
        sendMensagem(logEventListener, mensagem);
        boolean ok = false;
        // For a full rebuild both tables are emptied and their identity counters reseeded, so the
        // regenerated rows get fresh ids.
        if (tabelaId == 0) {
            String comandosApagaRegistrosAntigos = "DELETE FROM CFOPsTabsIndsItems \n"
                    + "DBCC CHECKIDENT('CFOPsTabsIndsItems', RESEED, 0) \n"
                    + "DELETE FROM CFOPsTabsInds \n"
                    + "DBCC CHECKIDENT('CFOPsTabsInds', RESEED, 0) ";
            ok = sysConexao.executaSQL(comandosApagaRegistrosAntigos);
        } else {
            // When the chosen table is a Processos table with a CTCFOPID, the reference table's
            // rows are deleted too. The second INSERT in getComandosInsereRegistrosCFOPsTabsInds
            // files the base Processos indexes under the reference id for this same filter and
            // would otherwise add them a second time.
            String comandosApagaRegistrosAntigos = "DECLARE @CFOPsTabelaID INT \n"
                    + "SET @CFOPsTabelaID=" + tabelaId + " \n"
                    + "IF EXISTS (SELECT * FROM CFOPsTabelas WHERE CFOPsTabela_ID=@CFOPsTabelaID AND CTCFOPID IS NOT NULL AND CFOPsTabela='Processos') \n"
                    + "  BEGIN \n"
                    + "  DELETE FROM CFOPsTabsIndsItems WHERE CTIICFOPsTabsIndID IN (SELECT CFOPsTabsInd_ID FROM CFOPsTabsInds WHERE CTICFOPsTabelaID=" + tabelaIdProcessoReferencia + ") \n"
                    + "  DELETE FROM CFOPsTabsInds WHERE CTICFOPsTabelaID=" + tabelaIdProcessoReferencia + " \n"
                    + "  END \n"
                    + "DELETE FROM CFOPsTabsIndsItems WHERE CTIICFOPsTabsIndID IN (SELECT CFOPsTabsInd_ID FROM CFOPsTabsInds WHERE CTICFOPsTabelaID=@CFOPsTabelaID) \n"
                    + "DELETE FROM CFOPsTabsInds WHERE CTICFOPsTabelaID=@CFOPsTabelaID";
            ok = sysConexao.executaSQL(comandosApagaRegistrosAntigos);
        }
        long totalTime = System.currentTimeMillis() - initTime;
        // The insert steps below run only after a successful delete.
        if (!ok) {
            mensagem = "[" + totalTime + "] - Terminou COM ERRO a exclusão dos registros de índices!";
            sendMensagem(logEventListener, mensagem);
            return;
        }
        mensagem = "[" + totalTime + "] - Terminando exclusão dos registros de índices!";
        sendMensagem(logEventListener, mensagem);

        initTime = System.currentTimeMillis();
        mensagem = "[0] - Iniciando inserção dos registros de índices!";
        sendMensagem(logEventListener, mensagem);
        ok = sysConexao.executaSQL(getComandosInsereRegistrosCFOPsTabsInds(tabelaId));
        totalTime = System.currentTimeMillis() - initTime;
        if (!ok) {
            mensagem = "[" + totalTime + "] - Terminou COM ERRO a inserção dos registros de índices!";
            sendMensagem(logEventListener, mensagem);
            return;
        }
        mensagem = "[" + totalTime + "] - Terminando inserção dos registros de índices!";
        sendMensagem(logEventListener, mensagem);

        initTime = System.currentTimeMillis();
        mensagem = "[0] - Iniciando inserção dos registros de chaves de índices!";
        sendMensagem(logEventListener, mensagem);
        ok = sysConexao.executaSQL(getComandosInsereRegistrosCFOPsTabsIndsItems(tabelaId));
        totalTime = System.currentTimeMillis() - initTime;
        // Unlike the two earlier steps, a failure here does not end the method, so the include
        // step can still run.
        if (!ok) mensagem = "[" + totalTime + "] - Terminou COM ERRO a inserção dos registros de chaves de índices!";
        else mensagem = "[" + totalTime + "] - Terminando inserção dos registros de chaves de índices!";
        sendMensagem(logEventListener, mensagem);

        // The include step runs when either include column name exists, and the result of
        // executaSQL is not checked.
        if (sysConexao.campoExiste("CFOPsTabsInds", "CTInclude") || sysConexao.campoExiste("CFOPsTabsInds", "CTIInclude")) {
            initTime = System.currentTimeMillis();
            mensagem = "[0] - Iniciando atualização das includes dos registros de índices!";
            sendMensagem(logEventListener, mensagem);
            sysConexao.executaSQL(getComandosInsereIncludesCFOPsTabsInds(sysConexao, tabelaId));
            totalTime = System.currentTimeMillis() - initTime;
            mensagem = "[" + totalTime + "] - Terminando atualização das includes dos registros de índices!";
            sendMensagem(logEventListener, mensagem);
        }
    }

    /**
     * One field, either configured (read from CFOPsCampos, with campoId set) or physical (read
     * from syscolumns, with campoId null). toString labels it according to whether campoId is
     * non-zero.
     */
    class SysCampo implements Comparable<SysCampo> {

        Integer campoId;
        String nomeCampo;
        Integer tabelaId;
        String sysName;
        Integer tipoId;
        Short length;
        Short prec;
        Short scale;
        Integer leitoresId;
        String leitores;
        Integer editoresId;
        String editores;

        Integer ordem;
        boolean isGlobal;

        /**
         * Foreign key target written as "Table(Column)"; null or empty when the field references
         * nothing.
         */
        private String referencia;

        String fkName;

        /**
         * Stores the configured reference, rewriting a reference to an extended Processos table so
         * it points at the ProcessoID column. For "Processos00012(Processo_ID)" the pattern
         * matches, substring(9, 14) takes "00012" (the five characters after the nine of
         * "Processos"), and the stored value becomes "Processos00012(ProcessoID)". Any other value
         * is stored as given.
         */
        public void setReferencia(String referencia) {
            if (referencia == null) {
                this.referencia = null;
                return;
            }
            Matcher matcher = patternReferencia.matcher(referencia);
            if (!matcher.matches()) {
                this.referencia = referencia;
                return;
            }
            String extensao = referencia.substring(9, 14);
            this.referencia = "Processos" + extensao + "(ProcessoID)";
        }

        /**
         * Gives "" for a missing reference and trims the rest, so callers can compare references
         * with equals without null checks.
         */
        public String getReferencia() {
            return Nulls.isNull(referencia, "").trim();
        }

        /**
         * Orders fields for TreeSet and TreeMap. Non-key fields come before the primary key; then
         * fields are ordered by ordem, with null counting as Integer.MAX_VALUE; then by name
         * ignoring case; then by campoId, higher id first. For example ordem 3 against null gives
         * 3 - 2147483647, a negative value, so the field with an order comes first. Fields equal
         * under all four tests count as the same key.
         */
        @Override
        public int compareTo(SysCampo sysCampo) {
            if (this.isPrimaryKey() && !sysCampo.isPrimaryKey()) {
                return 1;
            }
            if (!this.isPrimaryKey() && sysCampo.isPrimaryKey()) {
                return -1;
            }

            int comp = Nulls.isNull(ordem, Integer.MAX_VALUE) - Nulls.isNull(sysCampo.ordem, Integer.MAX_VALUE);
            if (comp != 0) {
                return comp;
            }

            String nomeCampo = Nulls.isNull(this.nomeCampo, "");
            String sysCampoNomeCampo = Nulls.isNull(sysCampo.nomeCampo, "");
            comp = nomeCampo.compareToIgnoreCase(sysCampoNomeCampo);
            if (comp != 0) {
                return comp;
            }
            if (sysCampo.campoId != null && this.campoId != null) {
                return sysCampo.campoId - this.campoId;
            }

            return 0;
        }

        /**
         * Produces text such as "SysCampoConfigurado[Nome, <type>]", with ", <reference>" added
         * when one exists. The text appears in generated SQL comments and error messages.
         */
        @Override
        public String toString() {
            String string = "SysCampo";
            if (this.campoId != null && this.campoId != 0) {
                string += "Configurado";
            } else {
                string += "Fisico";
            }
            string += "[" + this.nomeCampo + ", " + getTipo();
            String referencia = getReferencia();
            if (!referencia.isEmpty()) {
                string += ", " + getReferencia();
            }
            string += "]";
            return string;
        }

        /**
         * Gera o tipo deste campo
         */
        public String getTipo() {
            // Builds the SQL type text from the type id and size parts through DbDataType,
            // treating a missing length, precision or scale as 0; without a type id it returns
            // "???". Text starting with "<<ERRO>>" is reported, but it is still returned and so
            // reaches any DDL built from it.
            if (tipoId == null) {
                return "???";
            }
            String tipo = DbDataType.getTipo(tipoId,
                    Nulls.isNull(length, (short) 0),
                    Nulls.isNull(prec, (short) 0),
                    Nulls.isNull(scale, (short) 0));
            if (tipo.startsWith("<<ERRO>>")) {
                sendMensagem("Campo:" + this + ": " + tipo);
            }
            return tipo;
        }

        /**
         * Table name passed through UtilString.left(…, -1); the primary key name is built from it
         * plus "_ID". Returns null when the table name has not been loaded.
         */
        public String getNomeTabel() {
            if (nomeTabela == null) {
                return null;
            }
            return UtilString.left(nomeTabela, -1);
        }

        /**
         * A field is the primary key when its name ends in "_ID" and starts with getNomeTabel().
         * The SQL applies the same rule as LEFT(CFOPsTabela, LEN(CFOPsTabela)-1) + '_ID', which
         * turns "Clientes" into "Cliente_ID".
         */
        public boolean isPrimaryKey() {
            if (nomeCampo == null) {
                return false;
            }
            if (!nomeCampo.endsWith("_ID")) {
                return false;
            }
            if (!nomeCampo.startsWith(getNomeTabel())) {
                return false;
            }
            return true;
        }

        /**
         * Nameless fields are execution fields. They are skipped when columns are inserted,
         * renamed, altered or matched, and findCamposExecucaoArmazenamentNaoNulo requires them to
         * have no storage type.
         */
        public boolean isExecucao() {
            if (nomeCampo == null) {
                return true;
            }
            return false;
        }

        /**
         * True only for the TEXT, NTEXT and IMAGE storage types.
         */
        public boolean isTipoEspecial() {
            String nomeTipo = DbDataType.getNomeTipo(tipoId);
            if (!nomeTipo.equals("TEXT") && !nomeTipo.equals("NTEXT") && !nomeTipo.equals("IMAGE")) {
                return false;
            }
            return true;
        }
    }

    /**
     * One row of CFOPsTabsInds: the configured definition of an index.
     */
    class SysIndiceConfigurado implements Comparable<SysIndiceConfigurado> {

        Integer cfopsTabsIndId;
        String nomeIndice;
        String sysName;
        Boolean isGlobal;
        Boolean isPrimary;
        Boolean isUnique;
        Boolean isClustered;

        String filegroup;
        String include;

        /**
         * True for the non-global primary index of a Processos table, that is, the extended
         * table's key. getComandosInsereIndices then builds the column getNomeTabel()+"ID" instead
         * of reading stored key columns, because the item row for this key was inserted with a
         * null field.
         */
        public boolean isChaveExtendida() {
            if (nomeTabela.equalsIgnoreCase("Processos") && isPrimary && !isGlobal) {
                return true;
            }
            return false;
        }

        /**
         * Global indexes belong to the base table and all others to the extended table, so a
         * configured index resolves only to one of those two ids.
         */
        public Integer getObjectId() {
            if (isGlobal) {
                return objectId;
            }
            return objectIdExt;
        }

        /**
         * Null when none of the index's item rows survived loading. The loader filters out items
         * with a null field, such as the one inserted for an extended primary key.
         */
        public TreeSet<SysIndicesItem> getSysIndicesItems() {
            return sysIndicesItemsBySysIndiceConfigurado.get(this);
        }


        /**
         * Shows "SysIndiceConfigurado[name: field, field]", or ", INDEFINIDO]" when the index has
         * no loaded items.
         */
        @Override
        public String toString() {
            String string = "SysIndiceConfigurado[" + nomeIndice;
            TreeSet<SysIndicesItem> sysIndicesItems = getSysIndicesItems();
            if (sysIndicesItems == null) {
                return string + ", INDEFINIDO]";
            }
            string += ": ";
            int i = 0;
            for (SysIndicesItem sysIndicesItem : sysIndicesItems) {
                if (i > 0) {
                    string += ", ";
                }
                string += sysIndicesItem.getNomeSysCampo();
                i++;
            }
            string += "]";
            return string;
        }

        /**
         * Configured indexes are ordered and compared by name, ignoring case, so two rows with the
         * same name count as one key in a TreeSet or TreeMap.
         */
        @Override
        public int compareTo(SysIndiceConfigurado sysIndice) {
            if (this == sysIndice)
                return 0;
            return this.nomeIndice.compareToIgnoreCase(sysIndice.nomeIndice);
        }

        /**
         * equals follows compareTo, so two configured indexes are equal when their names match
         * ignoring case.
         */
        @Override
        public boolean equals(Object object) {
            if (object == null)
                return false;
            if (!(object instanceof SysIndiceConfigurado)) {
                return false;
            }
            if (compareTo((SysIndiceConfigurado) object) != 0) {
                return false;
            }
            return true;
        }
    }


    /**
     * One physical index read from SysIndexes for the base, extended or Clc object.
     */
    class SysIndiceFisico implements Comparable<SysIndiceFisico> {

        String nomeIndice;
        String sysName;
        Boolean isGlobal;
        Boolean isPrimary;
        Boolean isUnique;
        Boolean isClustered;
        String filegroup;

        String include;

        /**
         * True for a primary index of a Processos table whose object is the extended table.
         */
        public boolean isChaveExtendida() {
            if (nomeTabela.equalsIgnoreCase("Processos") && isPrimary && this.getObjectId().equals(objectIdExt)) {
                return true;
            }
            return false;
        }

        /**
         * isGlobal is set only for indexes on the base object, so every other index, including one
         * on the Clc table, reports the extended table's id here.
         */
        public Integer getObjectId() {
            if (isGlobal) {
                return objectId;
            }
            return objectIdExt;
        }

        public TreeSet<SysIndicesItem> getSysIndicesItems() {
            return sysIndicesItemsBySysIndiceFisico.get(this);
        }


        /**
         * Finds the configured index that recorded this physical index's name as its CTISysName.
         */
        public SysIndiceConfigurado getSysIndiceConfigurado() {
            return sysIndiceConfiguradoBySysName.get(sysName.toLowerCase());
        }

        @Override
        public String toString() {
            String string = "SysIndiceFisico[" + nomeIndice;
            TreeSet<SysIndicesItem> sysIndicesItems = getSysIndicesItems();
            if (sysIndicesItems == null) {
                return string + ", INDEFINIDO]";
            }
            string += ": ";
            int i = 0;
            for (SysIndicesItem sysIndicesItem : sysIndicesItems) {
                if (i > 0) {
                    string += ", ";
                }
                string += sysIndicesItem.sysName;
                i++;
            }
            string += "]";
            return string;
        }

        /**
         * Physical indexes are keyed by sysName, ignoring case.
         */
        @Override
        public int compareTo(SysIndiceFisico sysIndice) {
            if (this == sysIndice)
                return 0;
            return this.sysName.compareToIgnoreCase(sysIndice.sysName);
        }

        @Override
        public boolean equals(Object object) {
            if (object == null)
                return false;
            if (!(object instanceof SysIndiceFisico)) {
                return false;
            }
            if (compareTo((SysIndiceFisico) object) != 0) {
                return false;
            }
            return true;
        }
    }

    /**
     * One key column of an index. Configured items carry campoId, physical items carry sysName,
     * and ordem holds the key position.
     */
    class SysIndicesItem implements Comparable<SysIndicesItem> {

        Integer cfopsTabsIndsItemId;
        Integer campoId;
        String sysName;
        String ordenacao;
        Integer ordem;

        /**
         * An item is configured when it has a non-zero field id; isFisico is its exact complement.
         */
        public boolean isConfigurado() {
            if (campoId != null && campoId != 0) {
                return true;
            }
            return false;
        }

        public boolean isFisico() {
            if (campoId == null || campoId == 0) {
                return true;
            }
            return false;
        }

        /**
         * Name of the configured field behind campoId, or null when that id is not loaded.
         */
        public String getNomeSysCampo() {
            SysCampo sysCampo = sysCampoConfiguradoByCode.get(campoId);
            if (sysCampo == null) {
                return null;
            }
            return sysCampo.nomeCampo;
        }

        public SysCampo getSysCampo() {
            return sysCampoConfiguradoByCode.get(campoId);
        }

        /**
         * Gives configured and physical items one common name, so compareSysIndicesItems can
         * compare a configured key list with a physical one column by column.
         */
        public String getNomeCampo() {
            if (isFisico() || campoId == null) {
                return sysName;
            }
            return getNomeSysCampo();
        }

        @Override
        public String toString() {
            return "SysIndicesItem[" + getNomeCampo() + "]";
        }

        /**
         * Scans every physical index for a key set that contains this item and returns null when
         * none does. TreeSet.contains matches through compareTo, that is, by ordem.
         */
        public SysIndiceFisico getSysIndiceFisico() {
            Iterator<SysIndiceFisico> iterator = sysIndicesItemsBySysIndiceFisico.keySet().iterator();
            while (iterator.hasNext()) {
                SysIndiceFisico sysIndiceFisico = iterator.next();
                TreeSet<SysIndicesItem> sysIndicesItems = sysIndicesItemsBySysIndiceFisico.get(sysIndiceFisico);
                if (sysIndicesItems.contains(this)) {
                    return sysIndiceFisico;
                }
            }
            return null;
        }

        /**
         * Items are ordered by key position, so positions 1, 2 and 3 give the key columns in index
         * order. Within one index set, a second item with an Ordem already present is not added.
         */
        @Override
        public int compareTo(SysIndicesItem indicesItem) {
            return this.ordem - indicesItem.ordem;
        }
    }

    /**
     * Selects the target object: normal is the base table, extendido is the table named nomeTabela
     * plus the extension, and clc is that name plus "Clc".
     */
    private enum TipoCodigo {
        normal,
        extendido,
        clc
    }

	
	/**
	 * Retorna os comandos que alimentam a tabela CFOPsTabsInds com os índices
	 * físicos existentes para a tabela (0 = todas)
	 */
	private static String getComandosInsereRegistrosCFOPsTabsInds(int tabelaId) {
		// Three INSERTs copy physical indexes into CFOPsTabsInds. The first takes tables without a
		// CTCFOPID, matched by exact name and marked global. The second files the base Processos
		// object's indexes under the reference id; DISTINCT collapses the repeats that arise when
		// several Processos rows join the same object. The third takes process tables, matched by
		// name plus CTCFOPID padded to five digits, and marks them non-global: for CTCFOPID 12,
		// RIGHT('00000'+'12', 5) gives "00012", so "Processos" matches the object
		// "Processos00012".
		String comandosInsereRegistrosCFOPsTabsInds = "--Alimenta a Tabela CFOPsTabsInds com os índices físicos existentes para a tabela \n"
						+ "INSERT INTO CFOPsTabsInds(CTICFOPsTabelaID, CTIIndId, CFOPsTabsInd, CTISysName, CTIGlobal, CTISysObjectID, CTIPrimary, CTIUnique, CTIClustered, CTIFilegroup) \n"
						+ "  SELECT CFOPsTabela_ID, SYSINDEXES.indid, CONVERT(VARCHAR(256),name), CONVERT(VARCHAR(256),name), 1 GLOBAL, ID, \n"
						+ "         CASE WHEN (Status & 2048)<>0 THEN 1 ELSE 0 END [PRIMARY], \n"
						+ "         CASE WHEN (Status & 2)<>0 THEN 1 ELSE 0 END [UNIQUE], \n"
						+ "         CASE WHEN (Status & 16)<>0 THEN 1 ELSE 0 END [CLUSTERED], \n"
						+ "         (SELECT groupname FROM SYSFILEGROUPS WHERE groupid=SYSINDEXES.groupid) filegroup \n"
						+ "    FROM SYSINDEXES \n"
						+ "      INNER JOIN CFOPsTabelas ON OBJECT_NAME(ID) = CFOPsTabela \n"
						+ "    WHERE SYSINDEXES.indid > 0 and SYSINDEXES.indid < 255 and (status & 64)=0 \n"
						+ "      AND (CFOPsTabela_ID=" + tabelaId + " OR " + tabelaId + "=0) \n"
						+ "      AND ISNULL(CTCFOPID,0)=0 \n"
						+ "    ORDER BY CFOPsTabela_ID, SYSINDEXES.indid \n"
						+ "INSERT INTO CFOPsTabsInds(CTICFOPsTabelaID, CTIIndId, CFOPsTabsInd, CTISysName, CTIGlobal, CTISysObjectID, CTIPrimary, CTIUnique, CTIClustered, CTIFilegroup) \n"
						+ "  SELECT DISTINCT " + tabelaIdProcessoReferencia + " CFOPsTabela_ID, SYSINDEXES.indid, CONVERT(VARCHAR(256),name), CONVERT(VARCHAR(256),name), 1 GLOBAL, ID, \n"
						+ "         CASE WHEN (Status & 2048)<>0 THEN 1 ELSE 0 END [PRIMARY], \n"
						+ "         CASE WHEN (Status & 2)<>0 THEN 1 ELSE 0 END [UNIQUE], \n"
						+ "         CASE WHEN (Status & 16)<>0 THEN 1 ELSE 0 END [CLUSTERED], \n"
						+ "         (SELECT groupname FROM SYSFILEGROUPS WHERE groupid=SYSINDEXES.groupid) filegroup \n"
						+ "    FROM SYSINDEXES \n"
						+ "      INNER JOIN CFOPsTabelas ON OBJECT_NAME(ID)=CFOPsTabela AND CFOPsTabela='Processos' \n"
						+ "    WHERE SYSINDEXES.indid > 0 and SYSINDEXES.indid < 255 and (status & 64)=0 \n"
						+ "      AND (CFOPsTabela_ID=" + tabelaId + " OR " + tabelaId + "=0) \n"
						+ "    ORDER BY CFOPsTabela_ID, SYSINDEXES.indid \n"
						+ "INSERT INTO CFOPsTabsInds(CTICFOPsTabelaID, CTIIndId, CFOPsTabsInd, CTISysName, CTIGlobal, CTISysObjectID, CTIPrimary, CTIUnique, CTIClustered, CTIFilegroup) \n"
						+ "  SELECT CFOPsTabela_ID, SYSINDEXES.indid, CONVERT(VARCHAR(256),name), CONVERT(VARCHAR(256),name), 0 GLOBAL, ID, \n"
						+ "         CASE WHEN (Status & 2048)<>0 THEN 1 ELSE 0 END [PRIMARY], \n"
						+ "         CASE WHEN (Status & 2)<>0 THEN 1 ELSE 0 END [UNIQUE], \n"
						+ "         CASE WHEN (Status & 16)<>0 THEN 1 ELSE 0 END [CLUSTERED], \n"
						+ "         (SELECT groupname FROM SYSFILEGROUPS WHERE groupid=SYSINDEXES.groupid) filegroup \n"
						+ "    FROM SYSINDEXES \n"
						+ "      INNER JOIN CFOPsTabelas ON OBJECT_NAME(ID) = CFOPsTabela + RIGHT('00000'+CONVERT(VARCHAR, CTCFOPID),5) \n"
						+ "    WHERE SYSINDEXES.indid > 0 and SYSINDEXES.indid < 255 and (status & 64)=0 \n"
						+ "      AND (CFOPsTabela_ID=" + tabelaId + " OR " + tabelaId + "=0) \n"
						+ "      --AND (CFOPsTabela<>'Processos' OR (Status & 2048)=0) \n"
						+ "      AND CTCFOPID <> 0 \n"
						+ "    ORDER BY CFOPsTabela_ID, SYSINDEXES.indid";
		return comandosInsereRegistrosCFOPsTabsInds;
	}

	
	/*
	 * Acrecenta as colunas includes do índice.
	 * Atributos:
	 * sysConexao-> classe de conexão com o banco de dados
	 * tabelaId -> id da tabela para compilar os índices
	 */
	public static String getComandosInsereIncludesCFOPsTabsInds(SysConexao sysConexao, int tabelaId) {

		// Builds one T-SQL batch that fills the include column of each index row whose physical
		// index has included columns. The lookup runs two passes, one for the base Processos
		// object and one for each table's resolved object name, so an index can be listed twice.
		// Returns null when the lookup fails.
		StringBuffer comando = new StringBuffer();
		comando.append("DECLARE @IncludedColumn VARCHAR(512) \n");

		String query = "SELECT DISTINCT CFOPsTabsInd_ID \n"
						+"  FROM CFOPsTabelas INNER JOIN CFOPsTabsInds ON CFOPsTabela_ID=CTICFOPsTabelaID\n"
						+"    INNER JOIN sys.indexes I ON OBJECT_NAME(I.object_id)='Processos' AND I.name=CTISysName\n"
						+"    INNER JOIN sys.index_columns IC ON I.object_id=IC.object_id AND i.index_id = ic.index_id\n"
						+"  WHERE IC.is_included_column=1\n"
						+"    AND (CFOPsTabela_ID="+tabelaId+" OR "+tabelaId+"=0)\n"
						+"  UNION ALL\n"
						+"SELECT DISTINCT CFOPsTabsInd_ID \n"
						+"  FROM CFOPsTabelas INNER JOIN CFOPsTabsInds ON CFOPsTabela_ID=CTICFOPsTabelaID\n"
						+"    INNER JOIN sys.indexes I ON OBJECT_NAME(I.object_id)=CASE WHEN CTCFOPID IS NOT NULL THEN CFOPsTabela+RIGHT('00000'+CONVERT(VARCHAR, CTCFOPID),5) ELSE CFOPsTabela END AND I.name=CTISysName\n"
						+"    INNER JOIN sys.index_columns IC ON I.object_id=IC.object_id AND i.index_id = ic.index_id\n"
						+"  WHERE IC.is_included_column=1\n"
						+"    AND (CFOPsTabela_ID="+tabelaId+" OR "+tabelaId+"=0)\n";
		ArrayList<Map<String,Object>> registros = sysConexao.readRegistrosToArrayListOfMap(query, null);
		if (registros == null) {
			Debug.debug(new Throwable(), "Não foi possível obter as colunas includes dos indices");
			return null;
		}

		/* a coluna CTIInclude pode nao existir ainda */
		String nomeCampoInclude = "CTInclude";
		// Prefers CTIInclude when that column exists and falls back to CTInclude otherwise.
		if (sysConexao.campoExiste("CFOPsTabsInds", "CTIInclude"))
			nomeCampoInclude = "CTIInclude";

		for (Map<String,Object> registro : registros) {
			Integer tabsIndID = (Integer) registro.get("CFOPsTabsInd_ID");

			// The variable is reset for each index so the previous list does not leak in. On the
			// first column @IncludedColumn is NULL, NULL + ', ' is NULL and ISNULL gives ''.
			// Columns A then B therefore build "A, B".
			comando.append("SET @IncludedColumn=NULL \n");

			/* Obter as colunas Include. */
			comando.append("SELECT @IncludedColumn=ISNULL(@IncludedColumn+', ', '') + CO.name \n");
			comando.append("  FROM CFOPsTabelas INNER JOIN CFOPsTabsInds ON CFOPsTabela_ID=CTICFOPsTabelaID \n");
			comando.append("    INNER JOIN sys.indexes I ON CTISysObjectID=I.object_id AND I.name=CTISysName \n");
			comando.append("    INNER JOIN sys.index_columns IC ON I.object_id=IC.object_id AND i.index_id = ic.index_id \n");
			comando.append("    INNER JOIN sys.columns CO ON IC.object_id=CO.object_id AND ic.column_id = co.column_id \n");
			comando.append("  WHERE IC.is_included_column=1 \n");
			comando.append("    AND CFOPsTabsInd_ID="+tabsIndID+" \n");
			/* finaliza a obtencao das colunas includes */

			/* Atualiza a coluna Includes */
			comando.append("UPDATE CFOPsTabsInds SET " + nomeCampoInclude + "=@IncludedColumn WHERE CFOPsTabsInd_ID="+tabsIndID+" \n");
			comando.append(" \n");

		}
		return comando.toString();
	}

	
	/**
	 * Retorna os comandos que alimentam a tabela CFOPsTabsIndsItems com as
	 * colunas dos índices da tabela (0 = todas)
	 */
	private static String getComandosInsereRegistrosCFOPsTabsIndsItems(int tabelaId) {
		// Two INSERTs copy key columns into CFOPsTabsIndsItems, one for the base Processos object
		// and one for every other object. KEYNO becomes Ordem, the descending flag becomes 'A' or
		// 'D', and the field id comes from CFOPsCampos by column name within the index's table. A
		// column with no configured field gets a NULL field id.
		String comandosInsereRegistrosCFOPsTabsIndsItems = "INSERT INTO CFOPsTabsIndsItems(CTIICFOPsTabsIndID, Ordem, CTIICFOPsCampoID, CTIIOrdenacao) \n"
						+ "  SELECT DISTINCT CFOPsTabsInd_ID, KEYNO, \n"
						+ "         --COL_NAME(SYSINDEXKEYS.ID, SYSINDEXKEYS.COLID), \n"
						+ "         (SELECT CFOPsCampo_ID FROM CFOPsCampos WHERE CCPCFOPsTabelaID=CTICFOPsTabelaID AND CFOPsCampo=COL_NAME(SYSINDEXKEYS.ID, SYSINDEXKEYS.COLID)), \n"
						+ "         CASE WHEN indexkey_property(SYSINDEXKEYS.ID, SYSINDEXKEYS.INDID, KEYNO, 'isdescending')=0 THEN 'A' ELSE 'D' END [Ordenação] \n"
						+ "    FROM CFOPsTabsInds \n"
						+ "      INNER JOIN SYSINDEXKEYS ON CTISysObjectID=SYSINDEXKEYS.ID AND CTIIndid=SYSINDEXKEYS.INDID AND OBJECT_NAME(SYSINDEXKEYS.ID)='Processos' \n"
						+ "      INNER JOIN CFOPsTabelas ON OBJECT_NAME(SYSINDEXKEYS.ID)=CFOPsTabela \n"
						+ "    WHERE (CFOPsTabela_ID=" + tabelaId + " OR " + tabelaId + "=0) \n"
						+ "      AND KEYNO>0 \n"
						+ "    --ORDER BY SYSINDEXKEYS.ID, SYSINDEXKEYS.INDID, KEYNO \n"
						+ "INSERT INTO CFOPsTabsIndsItems(CTIICFOPsTabsIndID, Ordem, CTIICFOPsCampoID, CTIIOrdenacao) \n"
						+ "  SELECT CFOPsTabsInd_ID, KEYNO, \n"
						+ "         --COL_NAME(SYSINDEXKEYS.ID, SYSINDEXKEYS.COLID), \n"
						+ "         (SELECT CFOPsCampo_ID FROM CFOPsCampos WHERE CCPCFOPsTabelaID=CTICFOPsTabelaID AND CFOPsCampo=COL_NAME(SYSINDEXKEYS.ID, SYSINDEXKEYS.COLID)), \n"
						+ "         CASE WHEN indexkey_property(SYSINDEXKEYS.ID, SYSINDEXKEYS.INDID, KEYNO, 'isdescending')=0 THEN 'A' ELSE 'D' END [Ordenação] \n"
						+ "    FROM CFOPsTabsInds \n"
						+ "      INNER JOIN SYSINDEXKEYS ON CTISysObjectID=SYSINDEXKEYS.ID AND CTIIndid=SYSINDEXKEYS.INDID AND OBJECT_NAME(SYSINDEXKEYS.ID)<>'Processos' \n"
						+ "    WHERE (CTICFOPsTabelaID=" + tabelaId + " OR " + tabelaId + "=0) \n"
						+ "      AND KEYNO>0 \n"
						+ "    ORDER BY SYSINDEXKEYS.ID, SYSINDEXKEYS.INDID, KEYNO ";
		return comandosInsereRegistrosCFOPsTabsIndsItems;
	}

	
	/**
	 * Atualiza os campos sys (nome, objeto e coluna) da tabela CFOPsCampos
	 * @param  tabelaId - Código da tabela se for 0 atualiza tudo
	 */
	public static void atualizaCamposSys(SysConexao sysConexao, int tabelaId, LogEventListener logEventListener) {

		// Copies the physical column name, object id and column id into CFOPsCampos for fields
		// whose stored values differ. Each table's object name is resolved from its name and
		// CTCFOPID. Triggers on CFOPsCampos are disabled around the update so it does not fire
		// them. tabelaId 0 updates every table.
		long initTime = System.currentTimeMillis();
		String mensagem = "[0] - Iniciando atualização dos campos sys!";
		sendMensagem(logEventListener, mensagem);

		/* atualiza campos sys name */
		String comandosAtualizaCamposSys = "DECLARE @CFOPsTabelaID INT \n"+
						"SET @CFOPsTabelaID="+tabelaId+" \n"+
						"ALTER TABLE CFOPsCampos DISABLE TRIGGER ALL \n"+
						"UPDATE CFOPsCampos SET CCPSysName = SC.name, CCPSysObjectID = SO.id, CCPSysColID = sc.colid \n"+
						"  FROM sysobjects SO inner join syscolumns SC ON SO.id = SC.id \n"+
						"    INNER JOIN CFOPsTabelas WITH(NOLOCK) ON SO.name = CASE WHEN CTCFOPID IS NULL THEN CFOPsTabela \n"+
						"                                                           WHEN CTCFOPID=3 AND CFOPsTabela='Processos' THEN 'Processos' \n"+
						"                                                      ELSE CFOPsTabela + RIGHT('00000' + CONVERT(VARCHAR, CTCFOPID), 5) END \n"+
						"    INNER JOIN CFOPsCampos WITH(NOLOCK) ON CFOPsTabela_ID = CCPCFOPsTabelaID AND SC.name = CFOPsCampo \n"+
						"  WHERE (ISNULL(CCPSysName,'') <> ISNULL(SC.name,'') OR CCPSysObjectID <> SO.id OR CCPSysColID <> sc.colid) \n"+
						"    AND (CCPCFOPsTabelaID=@CFOPsTabelaID OR @CFOPsTabelaID=0) \n"+
						"ALTER TABLE CFOPsCampos ENABLE TRIGGER ALL";
		sysConexao.executaSQL(comandosAtualizaCamposSys);
		long totalTime = System.currentTimeMillis() - initTime;
		mensagem = "[" + totalTime + "] - Terminando atualização dos campos sys!";
		sendMensagem(logEventListener, mensagem);
	}

	
	/**
	 * Construtor
	 * @param tabelaId
	 */
	public CompTabela(int tabelaId) {
		// Uses the shared SysConexao, with debug off and console logging.
		this(tabelaId, false, null);
	}

	
	/**
	 * Construtor
	 * @param tabelaId
	 */
	public CompTabela(int tabelaId, LogEventListener logEventListener) {
		// Same defaults, but progress messages go to the given listener.
		this(tabelaId, false, logEventListener);
	}

	/*
	 * Construtor
	 */
	public CompTabela(int tabelaId, boolean debug) {
		// Console logging with the chosen debug mode.
		this(tabelaId, debug, null);
	}

	
	/*
	 * Construtor
	 */
	public CompTabela(int tabelaId, boolean debug, LogEventListener logEventListener) {
		// Binds to the connection returned by SysConexao.getSysConexao().
		this(SysConexao.getSysConexao(), tabelaId, debug, logEventListener);
	}

	
	/*
	 * Construtor
	 */
	public CompTabela(SysConexao sysConexao, int tabelaId, boolean debug, LogEventListener logEventListener) {
		this.sysConexao = sysConexao;
		this.logEventListener = logEventListener;
		this.debug = debug;
		// setTabelaId comes last because it queries through sysConexao and reports through
		// logEventListener, which must already be set.
		setTabelaId(tabelaId);
	}

	
	/**
	 * Binds the instance to a table. It reads the table's configuration and object ids, prints a
	 * banner, and clears the cached compile data so the next compile reloads it for this table.
	 * The user cache, the correction script and the held-back drop script are kept.
	 */
	public void setTabelaId(int tabelaId) {
		this.tabelaId = tabelaId;
		carregaInfoTabela();
		// Output tela
		String label = " " + nomeTabela;
		// The banner label is " Clientes(12) " for a table with CTCFOPID 12, or " Clientes"
		// without one.
		if (cfopId != null && cfopId != 0)
			label += "(" + cfopId + ") ";
		String mensagem = "\r\n"+
						" **************************************** \r\n"+
						" *** " + label + " \r\n"+
						" **************************************** \r\n ";
		sendMensagem(mensagem);
		limpaDadosCompilacao();
	}

	
	/**
	 * Compila Correções Configurações na tabela .
	 * @return true se foram geradas correções
	 */
	public boolean compilaCorrecaoConfiguracao(boolean incluiDeclaracoes) {
		// Builds the correction script without loading the cached compile data, because both
		// generators query the configuration tables directly. When the script has commands, it is
		// saved through SysExecucao under "CompTabelaCorrecoes_" plus the extended name, and the
		// method returns true. A CompTabelaException is reported and yields false.
		long initTime = System.currentTimeMillis();
		String mensagem = "[0] - Iniciando compilação do Script de correção de configuração! \n";
		sendMensagem(mensagem);
		boolean hasCorrecoes = false;
		try {
			this.geraComandosCorrigeConfiguracao(incluiDeclaracoes);
			if (codigoCorrecaoConfiguracao != null && codigoCorrecaoConfiguracao.length() > 0) {
				String prefixo = "CompTabelaCorrecoes_" + getNomeExtendido();
				SysExecucao.getExecucao()
						.saveLog(prefixo, "sql", codigoCorrecaoConfiguracao);
				hasCorrecoes = true;
			}
		} catch (CompTabelaException compTabelaException) {
			sendMensagem("***************** ERRO *********************\n");
			sendMensagem(compTabelaException.toString() + "\n");
			sendMensagem("********************************************\n");
		} finally {
			long totalTime = System.currentTimeMillis() - initTime;
			mensagem = "[" + totalTime + "] - Terminando compilação do Script de correção de configuração! \n";
			sendMensagem(mensagem);
		}
		return hasCorrecoes;
	}

	/**
	 * Compila Processo na tabela .
	 * @return true se a compilação gerou alterações
	 */
	public boolean compila() {
		// Loads the compile data, checks the preconditions and builds the script for all targets.
		// Loading runs outside the try, so its failures reach the caller; anything thrown later is
		// reported and the method returns false. The finally block saves codigoCompTabela even
		// after a failure, when the buffer may still be null because a precondition failed before
		// compilaAux created it. The method returns true only when compilaAux finished with a
		// non-empty script.
		carregaDadosCompilacao();
		// Inicializa tempo processo
		long initTime = System.currentTimeMillis();
		String mensagem = "[0] - Iniciando compilação da tabela! \n";
		sendMensagem(mensagem);
		boolean success = false;

		boolean hasAlteracoes = false;
		try {
			hasPreCondicoes();
			compilaAux();
			if (codigoCompTabela != null && codigoCompTabela.length() > 0)
				hasAlteracoes = true;
			success = true;
		} catch (CompTabelaException compTabelaException) {
			sendMensagem(compTabelaException.toString());
		} catch (Throwable e) {
			mensagem = "********************************* \n";
			mensagem += e.toString() + " \n";
			mensagem += "********************************* \n";
			sendMensagem(mensagem);
		} finally {
			SysExecucao.getExecucao()
							.saveLog("CompTabela_" + getNomeExtendido(), "sql", codigoCompTabela);
			long totalTime = System.currentTimeMillis() - initTime;
			if (success)
				mensagem = "[" + totalTime + "] - Terminando compilação da tabela! \n";
			else
				mensagem = "[" + totalTime + "] - Fracassou a compilação da tabela! \n";
			sendMensagem(mensagem);
		}
		return hasAlteracoes;
	}

	
	// compila o trigger da tabela -----------------------------------------------------------------------------------------------------
	/**
	 * Compila o trigger padrão da tabela
	 * 
	 * @return true caso tenha sido gerado código de trigger para a tabela, falso caso contrário
	 */
	public boolean compilaTrigger() {
		// Builds the trigger script into codigoCompTabela, replacing any table script there, so a
		// following alteraTabela runs the trigger script. A non-empty script is saved under
		// "CompTabelaTriggerUpd_" plus the extended name. For a process table the script is only a
		// DROP TRIGGER, or nothing at all when no trigger exists.
		this.carregaDadosCompilacao();
		long initTime = System.currentTimeMillis();
		long totalTime;
		String mensagem;
		mensagem = "[0] - Iniciando compilação do trigger padrão da tabela! \n";
		this.sendMensagem(mensagem);
		boolean hasNewTrigger = false;
		try {
			this.codigoCompTabela = this.getComandosCriaRecriaTrigger();
			if (this.codigoCompTabela != null && this.codigoCompTabela.length() > 0) {
				String prefixo = new StringBuilder("CompTabelaTriggerUpd_").append(this.getNomeExtendido())
						.toString();
				SysExecucao.getExecucao().saveLog(prefixo, "sql", this.codigoCompTabela);
				hasNewTrigger = true;
			}
		} catch (CompTabelaException compTabelaException) {
			this.sendMensagem(compTabelaException.toString());
		} finally {
			totalTime = System.currentTimeMillis() - initTime;
			mensagem = new StringBuilder("[").append(totalTime).append("] - Terminando compilação do trigger padrão da tabela! \n").toString();
			this.sendMensagem(mensagem);
		}
		return hasNewTrigger;
	}

	/**
	 * Retorna o objeto StringBuffer contendo o código do trigger padrão da tabela compilado
	 * 
	 * @return StringBuffer contendo o código do trigger padrão da tabela compilado
	 */
	public StringBuffer getCodigoTabela() {
		return this.codigoCompTabela;
	}

	// leitura dos dados físicos da tabela e de campos -----------------------------------------------------------------------------------------------------

	/**
	 * Carrega informações referentes à tabela
	 */
	private void carregaInfoTabela() {
		// Configured data is read first because the physical lookup builds its three object names
		// from nomeTabela and cfopId.
		this.carregaInfoTabelaConfigurada();
		this.carregaInfoTabelaFisica();
	}

	/**
	 * Carrega as informações configuradas da tabela
	 */
	private void carregaInfoTabelaConfigurada() {
		// Columns missing from older schemas are replaced by NULL aliases, so the SELECT still
		// runs and the map returns null for them. CTAutoIncrementa then defaults to true.
		String query = new StringBuilder("SELECT CFOPsTabela, CTCFOPID, CTCFOPsCampoID, CTAutoIncrementa, ")
				.append("CTAutoRelacionamento, CTDeletabilidade, CTBypassTrigger \n").append("  FROM CFOPsTabelas \n")
				.append("  WHERE CFOPsTabela_ID=").append(this.tabelaId).toString();
		if (!this.sysConexao.existeCTAutoIncrementa())
			query = UtilString.replaceLiteral(query, "CTAutoIncrementa", "NULL CTAutoIncrementa");
		if (!this.sysConexao.existeCTAutoRelacionamento())
			query = UtilString.replaceLiteral(query, "CTAutoRelacionamento", "NULL CTAutoRelacionameto");
		if (!this.sysConexao.existeCTBypassTrigger())
			query = UtilString.replaceLiteral(query, "CTBypassTrigger", "NULL CTBypassTrigger");
		Map<String, Object> registro = this.sysConexao.readRegistroUnicoToMap(query, null);
		// An unknown table id leaves the fields as they were and is reported through Debug.
		if (registro == null) {
			Debug.debug(new Throwable(), new StringBuilder("A tabela ").append(this.tabelaId)
					.append(" não existe em CFOPsTabela!").toString());
			return;
		}
		this.nomeTabela = (String) registro.get("CFOPsTabela");
		this.cfopId = (Integer) registro.get("CTCFOPID");
		this.ctCfopsCampoId = (Integer) registro.get("CTCFOPsCampoID");
		this.autoIncrementa = Nulls.isNull((Boolean) registro.get("CTAutoIncrementa"), true);
		this.deletabilidade = (String) registro.get("CTDeletabilidade");
		this.bypassTrigger = (String) registro.get("CTBypassTrigger");
	}

	/**
	 * Carrega as informações físicas da tabela
	 */
	private void carregaInfoTabelaFisica() {
		// Resolves the three object names with OBJECT_ID in a single query. A null id means that
		// object does not exist yet.
		String query = "SELECT OBJECT_ID(?) Id, \n" + "       OBJECT_ID(?) IdExt, \n" + "       OBJECT_ID(?) IdClc";
		Object[] parametros = new Object[] { this.getNomeAdequado(TipoCodigo.normal),
				this.getNomeAdequado(TipoCodigo.extendido), this.getNomeAdequado(TipoCodigo.clc) };
		Map<String, Object> registro = this.sysConexao.readRegistroUnicoToMap(query, parametros);
		if (registro == null) {
			Debug.debug(new Throwable(), new StringBuilder("A tabela ").append(this.tabelaId)
					.append(" não existe em CFOPsTabela!").toString());
			return;
		}
		this.objectId = (Integer) registro.get("Id");
		this.objectIdExt = (Integer) registro.get("IdExt");
		this.objectIdClc = (Integer) registro.get("IdClc");
	}

	
	// Métodos de correção / atualização de dados -----------------------------------------------------------------------------------------------------
	
	/**
	 * Limpa os dados de compilação tornando-os nulls
	 */
	public void limpaDadosCompilacao() {
		// Each carrega* method returns early while its map is non-null, so nulling the maps here
		// forces the next carregaDadosCompilacao to reload from the database.
		this.sysCampoConfiguradoByCode = null;
		this.sysCampoFisicoByNameByObjectId = null;
		this.sysCampoConfiguradoByName = null;
		this.sysIndiceConfiguradoBySysName = null;
		this.sysIndiceConfiguradoByCfopsTabsIndId = null;
		this.sysIndiceFisicoByNameByObjectId = null;
		this.sysIndicesItemsBySysIndiceConfigurado = null;
		this.sysIndicesConfiguradosBySysCampo = null;
		this.sysIndicesItemsBySysIndiceFisico = null;
		this.sysIndicesFisicosBySysCampo = null;
		this.permissoesByNomeCampoFisicoByObjectId = null;
		this.codigoCompTabela = null;
	}

	
	/**
	 * Carrega todos os dados necessários para efetuar a compilação da tabela
	 */
	public void carregaDadosCompilacao() {
		// The order matters. Configured items look up indexes and fields already loaded by code,
		// and physical items look up physical indexes and columns by object id and name, so fields
		// and indexes must load before their items.
		this.carregaInfoCamposConfigurados();
		this.carregaInfoCamposFisicos(); 
		this.carregaInfoUsuariosConfigurados();
		this.carregaSysIndicesConfigurados();
		this.carregaSysIndicesFisicos();
		this.carregaSysIndicesItemsConfigurados();
		this.carregaSysIndicesItemsFisicos();
		this.carregaPermissoesFisicas();
	}

	
	/**
	 * Gera o script de correção dos dados de configuração de índices da tabela (CFOPsTabsInds e CFOPsTabsIndsItems) 
	 * @param incluiDeclaracoes boolean se devem ser incluides as declarações de variáveis
	 * @throws CompTabelaException caso ocorra alguma falha de leitura ao banco de dados 
	 */
	private void geraComandosCorrigeConfiguracao(boolean incluiDeclaracoes) throws CompTabelaException {
		// Both generators set @CFOPsTabsIndID. With incluiDeclaracoes false the DECLARE is left
		// out, and whoever runs the script must declare the variable. The buffer is replaced on
		// every call, and an empty buffer means there is nothing to correct.
		StringBuffer comandos = new StringBuffer();
		StringBuffer comandosAux = this.getComandosInsereIndicePrimario();
		if (comandosAux != null)
			comandos.append(comandosAux);
		comandosAux = this.getComandosInsereIndiceConfiguradoViaCCPIndice();
		if (comandosAux != null)
			comandos.append(comandosAux);
		if (comandos.length() > 0 && incluiDeclaracoes)
			comandos.insert(0, "DECLARE @CFOPsTabsIndID INT \n");
		this.codigoCorrecaoConfiguracao = comandos;
	}

	
	/**
	 * Retorna o código de correção da configuração
	 * @return StringBuffer contetndo o código criado no método "geraComandosCorrigeConfiguracao", 
	 * 			caso seja efetuada a chamada a este método antes da execução do método "geraComandosCorrigeConfiguracao" é retornado NULL 
	 */
	public StringBuffer getCodigoCorrecaoConfiguracao() {
		return this.codigoCorrecaoConfiguracao;
	}

	
	/**
	 * Executa o script de correção dos dados configurados
	 */
	public boolean corrigeConfiguracao() {
		// Needs compilaCorrecaoConfiguracao to have run first, since it reads
		// codigoCorrecaoConfiguracao.
		return this.sysConexao.executaSQL(this.codigoCorrecaoConfiguracao.toString());
	}

	
	/**
	 * Gera os comandos para criação do índice primário na tabela
	 * Cria o índice na CFOPsTabsInds com o nome PK_TABELA_ID (na extendida do Processos PK_TABELA + extensão + ID), um para cada registro da CFOPsTabelas
	 * que ainda não tenha índice primário configurado
	 * @return StringBuffer contendo comandos
	 * @throws CompTabelaException caso ocorra alguma falha de leitura ao banco de dados
	 */
	private StringBuffer getComandosInsereIndicePrimario() throws CompTabelaException {
		// For each candidate table the query also fetches the primary key field id, found by the
		// naming rule ("Clientes" gives "Cliente_ID"), and the ids of any configured primary and
		// clustered index rows. Each of these subqueries must return at most one row. For the root
		// Processos table the reference table is checked as well.
		String query = "SELECT CFOPsTabela_ID, CFOPsTabela, CTCFOPID, \n"
				+ "    (SELECT CC.CFOPsCampo_ID FROM CFOPsCampos CC WITH(NOLOCK) WHERE CC.CCPCFOPsTabelaID=CFOPsTabela_ID AND LEFT(CFOPsTabela, LEN(CFOPsTabela)-1)+ '_ID'=CC.CFOPsCampo) CampoPriId, \n"
				+ // campo de origem do índice primário
				"    (SELECT CTI1.CFOPsTabsInd_ID FROM CFOPsTabsInds CTI1 WITH(NOLOCK) WHERE CTI1.CTICFOPsTabelaID=CFOPsTabela_ID AND CTI1.CTIPrimary=1) IndPrimayId, \n"
				+ "    (SELECT CTI2.CFOPsTabsInd_ID FROM CFOPsTabsInds CTI2 WITH(NOLOCK) WHERE CTI2.CTICFOPsTabelaID=CFOPsTabela_ID AND CTI2.CTIClustered=1) IndClusteredId \n"
				+ "  FROM CFOPsTabelas WITH(NOLOCK) \n";
		if (this.isRaizProcesso()) // Pega a tabela de referência do Processos junto com a tabela atual
			query += new StringBuilder("  WHERE CFOPsTabela_ID IN(").append(tabelaIdProcessoReferencia).append(", ").append(this.tabelaId)
					.append(")").toString();
		else
			query += new StringBuilder("  WHERE CFOPsTabela_ID=").append(this.tabelaId).toString();
		ArrayList<Map<String, Object>> registros = this.sysConexao.readRegistrosToArrayListOfMap(query, null);
		if (registros == null)
			throw new CompTabelaException(
					"Ocorreu erro ao tentar analisar a existência de índice primário e/ou clusterizado!");
		StringBuffer comandos = new StringBuffer();
		// With no table rows, an empty buffer is returned, which the caller treats as nothing to
		// correct.
		if (registros.isEmpty()) {
			return comandos;
		}
		comandos.append(" \n");
		comandos.append("--Comandos de criação de índice primário e/ou clusterizado! \n");
		int i = 0;
		for (Map<String, Object> registro : registros) {
			Integer tabelaId = (Integer) registro.get("CFOPsTabela_ID");
			// A row for a process table other than the reference table describes an extended
			// table.
			boolean isExtendida = this.isTabelaProcesso() && tabelaId != tabelaIdProcessoReferencia; // extendida dos clientes do Processos
			String nomeTabela = (String) registro.get("CFOPsTabela");
			Integer cfopId = (Integer) registro.get("CTCFOPID");
			Integer campoId = (Integer) registro.get("CampoPriId");
			Integer indPrimaryId = (Integer) registro.get("IndPrimayId");
			Integer indClusteredId = (Integer) registro.get("IndClusteredId");
			// Index names are "PK_Clientes_ID" for a table named "Clientes", or "PK_" plus the
			// name, the extension and "ID" for an extended table.
			String nomeIndice = new StringBuilder("PK_").append(nomeTabela).append("_ID").toString();
			if (isExtendida)
				nomeIndice = new StringBuilder("PK_").append(nomeTabela).append(this.getExtensao()).append("ID").toString();
			// Label for the SQL comment, such as "Processos(57)@(12)-X" for an extended row of
			// table 57 with CTCFOPID 12.
			String nomeExt = new StringBuilder(String.valueOf(nomeTabela)).append("(").append(tabelaId).append(")").toString();
			// Tables that already have a primary index row are skipped.
			if (indPrimaryId != null && indPrimaryId != 0)
				continue;
			if (cfopId != null && cfopId != 0)
				nomeExt += new StringBuilder("@(").append(cfopId).append(")").toString();
			if (isExtendida)
				nomeExt += "-X";
			// Extended and attached process tables get non-global indexes, which
			// SysIndiceConfigurado.getObjectId maps to the extended table.
			byte global = 1;
			if (isExtendida || this.isAnexaProcesso())
				global = 0;
			// The new primary index is clustered only when the table has no clustered index
			// configured yet.
			byte clustered = 1;
			if (indClusteredId != null && indClusteredId != 0)
				clustered = 0;
			if (i > 0)
				comandos.append("\n");
			comandos.append(new StringBuilder("--Criando o índice \"").append(nomeIndice).append("\" na tabela ")
					.append(nomeExt).append(" \n").toString());
			comandos.append("INSERT INTO CFOPsTabsInds(CTICFOPsTabelaID, CFOPsTabsInd, ")
					.append("        CTIGlobal,      CTISysObjectID, CTIPrimary, CTIUnique, CTIClustered, CTIFilegroup) \n");
			comandos.append(new StringBuilder("  SELECT                  ").append(tabelaId).append(", '").append(nomeIndice)
					.append("', ").append(global)
					.append(", NULL,           1,          1,         ").append(clustered)
					.append(",            'PRIMARY' \n").toString());
			// SCOPE_IDENTITY captures the new index row id so the following item insert can
			// reference it.
			comandos.append("SET @CFOPsTabsIndID=SCOPE_IDENTITY() \n");
			// Na extendida o item do índice é inserido sem campo (NULL)
			if (!isExtendida) {
				comandos.append("INSERT INTO CFOPsTabsIndsItems(CTIICFOPsTabsIndID, Ordem, CTIICFOPsCampoID, CTIIOrdenacao) \n");
				comandos.append(new StringBuilder("  SELECT                       @CFOPsTabsIndID,    1,     ").append(campoId)
						.append(",    'A' \n").toString());
			} else {
				comandos.append("INSERT INTO CFOPsTabsIndsItems(CTIICFOPsTabsIndID, Ordem, CTIICFOPsCampoID, CTIIOrdenacao) \n");
				comandos.append("  SELECT                       @CFOPsTabsIndID,    1,     NULL,             'A' \n");
			}
			i++;
		}
		// Null when every row already had a primary index. The earlier empty-buffer return covers
		// the no-rows case, and the caller treats both as nothing to add.
		if (i == 0)
			return null;
		else
			return comandos;
	}

	/**
	 * Gera os comandos para criação do índice na CFOPsTabsInds em casos que existe um campo marcado como indexado 
	 * (CFOPsCampos.CCPIndexado=1) e ainda não existe na CFOPsTabsInds um índice contendo somente aquele campo
	 * @return StringBuffer contendo os comandos de correção, caso a falha em recuperar os dados: CompTabelaException
	 * @throws CompTabelaException caso ocorra alguma falha de leitura no banco de dados
	 */
	private StringBuffer getComandosInsereIndiceConfiguradoViaCCPIndice() throws CompTabelaException {
		// Table id list for the IN clause, for example "57", or "57, <reference id>" for the root
		// Processos table.
		String parametros = new StringBuilder().append(this.tabelaId).toString();
		if (this.isRaizProcesso())
			parametros += new StringBuilder(", ").append(tabelaIdProcessoReferencia).toString();
		String query = new StringBuilder("SELECT CFOPsTabela_ID, CFOPsTabela, CTCFOPID, CFOPsTabela + '_' + CFOPsCampo CFOPsTabsInd, CFOPsCampo_ID, CFOPsCampo, CCPGlobal \n")
				.append("  FROM CFOPsCampos \n").append("    INNER JOIN CFOPsTabelas ON CCPCFOPsTabelaID=CFOPsTabela_ID \n")
				.append("  WHERE CCPIndexado=1 \n").append("    AND CFOPsTabela_ID IN(").append(parametros)
				.append(") \n") // Tabelas que possuirem indices em campos specias
				/*
				 * Condições para existir índice configurado por esse campo: tabela sem CFOP, ou tabela com CFOP que não seja a Processos, ou
				 * Processos com campo global na tabela de referência, ou Processos com campo local fora da tabela de referência */
				.append("    AND ((CTCFOPID IS NULL) OR \n").append("         (CTCFOPID IS NOT NULL AND CFOPsTabela<>'Processos') OR \n")
				.append("         (CTCFOPID IS NOT NULL AND CFOPsTabela='Processos' AND CCPGlobal=1 AND CFOPsTabela_ID=")
				.append(tabelaIdProcessoReferencia).append(") OR \n")
				.append("         (CTCFOPID IS NOT NULL AND CFOPsTabela='Processos' AND CCPGlobal=0 AND CFOPsTabela_ID<>")
				.append(tabelaIdProcessoReferencia).append(")) \n")
				/*
				 * Campos que não é o chave primária da tabela, pois o índice dela é tratado pelo método getComandosInsereIndicePrimario */
				.append("    AND CFOPsCampo <> LEFT(CFOPsTabela, LEN(CFOPsTabela)-1)+ '_ID' \n")
				/*
				 * Condição que verifica que o índice com o campo especial não existe ainda na CFOPs entre os índices, para evitar criar dois índices */
				.append("    AND (SELECT COUNT(*) \n").append("           FROM CFOPSTabsInds \n")
				.append("             INNER JOIN CFOPsTabsIndsItems ON CFOPsTabsInd_ID=CTIICFOPsTabsIndID \n")
				.append("           WHERE CTICFOPsTabelaID=CCPCFOPsTabelaID AND CTIICFOPsCampoID=CFOPsCampo_ID \n")
				.append("             AND (SELECT COUNT(*) FROM CFOPsTabsIndsItems WHERE CFOPsTabsInd_ID=CTIICFOPsTabsIndID) = 1) = 0")
				.toString();
		ArrayList<Map<String, Object>> registros = this.sysConexao.readRegistrosToArrayListOfMap(query, null);
		if (registros == null)
			throw new CompTabelaException("Ocorreu erro ao tentar analisar os índices criados via CCPIndexado!");
		StringBuffer comandos = new StringBuffer();
		if (registros.isEmpty()) {
			return comandos;
		}
		comandos.append(" \n");
		comandos.append("--Comandos de criação de índices configurados via CCPInexado \n");
		int i = 0;
		for (Map<String, Object> registro : registros) {
			Integer tabelaId = (Integer) registro.get("CFOPsTabela_ID");
			String nomeTabela = (String) registro.get("CFOPsTabela");
			Integer cfopId = (Integer) registro.get("CTCFOPID");
			String nomeIndice = (String) registro.get("CFOPsTabsInd");
			Integer campoId = (Integer) registro.get("CFOPsCampo_ID");
			String nomeCampo = (String) registro.get("CFOPsCampo");
			Boolean isGlobal = (Boolean) registro.get("CCPGlobal");
			// Label such as "Nome(40)@Clientes(57)@(12)" for field 40, named Nome, on table 57
			// with CTCFOPID 12.
			String nomeExt = new StringBuilder(String.valueOf(nomeCampo)).append("(").append(campoId).append(")@").append(nomeTabela)
					.append("(").append(tabelaId).append(")").toString();
			if (cfopId != null && cfopId != 0)
				nomeExt += new StringBuilder("@(").append(cfopId).append(")").toString();
			// The new index takes the field's scope. A global field gives a global index on the
			// base table; a local field gives one on the extended table.
			byte global = 0;
			if (isGlobal)
				global = 1;
			if (i > 0)
				comandos.append(" \n");
			comandos.append(new StringBuilder("--Criando o índice \"").append(nomeIndice).append("\" em ")
					.append(nomeExt).append(" \n").toString());
			// The name check lets the script run again without inserting a second row for the same
			// index.
			comandos.append(new StringBuilder(
					"IF NOT EXISTS(SELECT * FROM CFOPsTabsInds WHERE CTICFOPsTabelaID=").append(tabelaId)
					.append(" AND CFOPsTabsInd='").append(nomeIndice).append("') \n").toString());
			comandos.append("  BEGIN \n");
			comandos.append("  INSERT INTO CFOPsTabsInds(CTICFOPsTabelaID, CFOPsTabsInd, ")
					.append("        CTIGlobal,      CTISysObjectID, CTIPrimary, CTIUnique, CTIClustered, CTIFilegroup) \n");
			comandos.append(new StringBuilder("    SELECT                  ").append(tabelaId).append(", '")
					.append(nomeIndice).append("', ").append(global)
					.append(", NULL,           0,          0,         0,            'PRIMARY' \n").toString());
			comandos.append("  SET @CFOPsTabsIndID=SCOPE_IDENTITY() \n");
			comandos.append(
					"  INSERT INTO CFOPsTabsIndsItems(CTIICFOPsTabsIndID, Ordem, CTIICFOPsCampoID, CTIIOrdenacao) \n");
			comandos.append(new StringBuilder("    SELECT                       @CFOPsTabsIndID,    1,     ")
					.append(campoId).append(",    'A' \n").toString());
			comandos.append("  END \n");
			i++;
		}
		if (i == 0) {
			return null;
		} else {
			return comandos;
		}
	}

    /**
     * Loads configured fields once per cached state and returns at once when both maps already
     * exist. CFOPsCampo_ID and Ordem default to 0 and CCPGlobal to true when null. Because of that
     * default, findCamposEscopoIndefinido reads null scopes from the database rather than from
     * this map.
     */
    private void carregaInfoCamposConfigurados() {
        if (sysCampoConfiguradoByCode != null && sysCampoConfiguradoByName != null) {
            return;
        }

        long initTime = System.currentTimeMillis();
        String mensagem = "[0] - Iniciando carga das informações dos campos configurados! \n";
        sendMensagem(mensagem);

        sysCampoConfiguradoByCode = new TreeMap<>();
        sysCampoConfiguradoByName = new TreeMap<>();

        String query = "SELECT CFOPsCampo_ID, CFOPsCampo, CCPCFOPsTabelaID, CCPSysTypeID, CCPSysLength, CCPSysPrec, CCPSysScale, Ordem, \n"
                + "       CCPLeitoresID, (SELECT Usuario FROM Usuarios WHERE Usuario_ID=CCPLeitoresID) CCPLeitores, \n"
                + "       CCPEditoresID, (SELECT Usuario FROM Usuarios WHERE Usuario_ID=CCPEditoresID) CCPEditores, \n"
                + "       CCPGlobal, CCPReferencia, CCPSysName \n"
                + "  FROM CFOPsCampos WITH(NOLOCK) \n"
                + "  WHERE CCPCFOPsTabelaID=" + tabelaIdProcessoReferencia + " OR CCPCFOPsTabelaID=" + tabelaId;

        ArrayList<Map<String, Object>> registros = sysConexao.readRegistrosToArrayListOfMap(query, null);
        // A failed read leaves both maps empty but non-null, so nothing is reloaded until
        // limpaDadosCompilacao runs.
        if (registros == null) {
            return;
        }

        for (Map<String, Object> registro : registros) {
            SysCampo sysCampo = new SysCampo();

            sysCampo.campoId = Nulls.isNull((Integer) registro.get("CFOPsCampo_ID"), 0);
            sysCampo.nomeCampo = (String) registro.get("CFOPsCampo");

            sysCampo.tabelaId = (Integer) registro.get("CCPCFOPsTabelaID");
            sysCampo.tipoId = (Integer) registro.get("CCPSysTypeID");
            sysCampo.length = (Short) registro.get("CCPSysLength");
            sysCampo.prec = (Short) registro.get("CCPSysPrec");
            sysCampo.scale = (Short) registro.get("CCPSysScale");
            sysCampo.leitoresId = (Integer) registro.get("CCPLeitoresID");
            sysCampo.leitores = (String) registro.get("CCPLeitores");
            sysCampo.editoresId = (Integer) registro.get("CCPEditoresID");
            sysCampo.editores = (String) registro.get("CCPEditores");
            sysCampo.ordem = Nulls.isNull((Integer) registro.get("Ordem"), 0);
            sysCampo.isGlobal = Nulls.isNull((Boolean) registro.get("CCPGlobal"), true);
            sysCampo.setReferencia((String) registro.get("CCPReferencia"));

            sysCampo.sysName = (String) registro.get("CCPSysName");

            // Every row goes into the by-code map, but only this table's named fields reach the
            // by-name map below.
            sysCampoConfiguradoByCode.put(sysCampo.campoId, sysCampo);

            if (sysCampo.isGlobal) {
                this.hasGlobais = true;
            } else {
                this.hasLocais = true;
            }

            // The reference table's fields stay reachable by id, for index items and renames, but
            // not by name.
            if (sysCampo.tabelaId == tabelaIdProcessoReferencia) {
                continue;// evitar campos do processo
            }

            if (sysCampo.nomeCampo == null || sysCampo.nomeCampo.isEmpty()) {
                continue;// evitar campos extras
            }

            // Lower-case keys make name lookups case-insensitive. Of two names that differ only in
            // case, the later row wins.
            String nomeCampo = sysCampo.nomeCampo.toLowerCase();
            sysCampoConfiguradoByName.put(nomeCampo, sysCampo);

        }

        long totalTime = System.currentTimeMillis() - initTime;
        mensagem = "[" + totalTime + "] - Terminando carga das informações dos campos configurados! \n";
        sendMensagem(mensagem);
    }

    /**
     * Loads the columns of the base, extended and Clc objects once. The LEFT JOINs add, for each
     * column, the referenced "Table(column)" and the foreign key's constraint name. A column in
     * two foreign keys yields two rows, and the later row replaces the earlier one in the map.
     */
    private void carregaInfoCamposFisicos() {
        if (sysCampoFisicoByNameByObjectId != null) {
            return;
        }

        long initTime = System.currentTimeMillis();
        String mensagem = "[0] - Iniciando carga das informações dos campos físicos! \n";
        sendMensagem(mensagem);

        sysCampoFisicoByNameByObjectId = new TreeMap<>();

        // An empty id list leaves the map empty, and the method returns without a completion
        // message.
        String parametros = Conversion.toLista(new Integer[]{objectId, objectIdExt, objectIdClc});
        if (parametros.isEmpty()) {
            return;//não fazer nada
        }

        String query = "SELECT s.id objectId, s.name, s.xtype, s.length, s.xprec, s.xscale, \n"
                + "       OBJECT_NAME(rkeyid) + '(' + x.name + ')' referencia, \n"
                + "       OBJECT_NAME(constid) fkName \n"
                + "  FROM syscolumns s WITH(NOLOCK) \n"
                + "    LEFT JOIN sysforeignkeys ON fkeyid=s.id AND fkey=s.colId \n"
                + "    LEFT JOIN syscolumns x ON x.id=rkeyid AND x.colid=rkey \n"
                + "  WHERE s.id IN(" + parametros + ") ";

        ArrayList<Map<String, Object>> registros = sysConexao.readRegistrosToArrayListOfMap(query, null);
        if (registros == null) {
            return;
        }

        for (Map<String, Object> registro : registros) {

            SysCampo sysCampo = new SysCampo();
            Integer objectId = (Integer) registro.get("objectId");

            sysCampo.nomeCampo = (String) registro.get("name");
            sysCampo.sysName = (String) registro.get("name");
            // syscolumns stores xtype as a short; it is widened to the Integer type id that
            // DbDataType takes.
            sysCampo.tipoId = new Integer(((Short) registro.get("xtype")));
            sysCampo.length = (Short) registro.get("length");
            sysCampo.prec = (Short) registro.get("xprec");
            sysCampo.scale = (Short) registro.get("xscale");

            // Assigned directly, without the rewrite that setReferencia applies to configured
            // references.
            sysCampo.referencia = (String) registro.get("referencia");
            sysCampo.fkName = (String) registro.get("fkName");

            // Only columns of the base object are global; extended and Clc columns keep isGlobal
            // false.
            if (objectId != null && objectId.equals(this.objectId)) {
                sysCampo.isGlobal = true;
            }

            TreeMap<String, SysCampo> sysCampoFisicoByName = sysCampoFisicoByNameByObjectId.get(objectId);
            if (sysCampoFisicoByName == null) {
                sysCampoFisicoByName = new TreeMap<>();
                sysCampoFisicoByNameByObjectId.put(objectId, sysCampoFisicoByName);
            }

            if (sysCampo.nomeCampo != null && !sysCampo.nomeCampo.isEmpty()) {
                sysCampoFisicoByName.put(sysCampo.nomeCampo.toLowerCase(), sysCampo);
            }

            if (sysCampo.isGlobal) {
                this.hasGlobais = true;
            } else {
                this.hasLocais = true;
            }

        }

        long totalTime = System.currentTimeMillis() - initTime;
        mensagem = "[" + totalTime + "] - Terminando carga das informações dos campos físicos! \n";
        sendMensagem(mensagem);
    }

    /**
     * Loads all users once; the map survives setTabelaId and limpaDadosCompilacao.
     */
    private void carregaInfoUsuariosConfigurados() {
        if (usuarioByUsuarioId != null) {
            return;
        }

        long initTime = System.currentTimeMillis();
        String mensagem = "[0] - Iniciando carga das informações dos usuários! \n";
        sendMensagem(mensagem);

        usuarioByUsuarioId = sysConexao.getUsuariosAll();
        long totalTime = System.currentTimeMillis() - initTime;
        mensagem = "[" + totalTime + "] - Terminando carga das informações dos usuarios! \n";
        sendMensagem(mensagem);
    }

    /**
     * Loads this table's configured indexes, plus the reference table's for the root Processos
     * table. The include list is read under the alias CTIInclude from whichever of CTInclude or
     * CTIInclude exists, or as NULL when neither does.
     */
    private void carregaSysIndicesConfigurados() {
        if (sysIndiceConfiguradoByCfopsTabsIndId != null && sysIndiceConfiguradoBySysName != null) {
            return;
        }

        long initTime = System.currentTimeMillis();
        String mensagem = "[0] - Iniciando carga das informações dos índices configurados! \n";
        sendMensagem(mensagem);

        sysIndiceConfiguradoByCfopsTabsIndId = new TreeMap<>();
        sysIndiceConfiguradoBySysName = new TreeMap<>();

        String campoInclude = "NULL CTIInclude";
        if (sysConexao.campoExiste("CFOPsTabsInds", "CTInclude")) {
            campoInclude = "CTInclude CTIInclude";
        } else if (sysConexao.campoExiste("CFOPsTabsInds", "CTIInclude")) {
            campoInclude = "CTIInclude";
        }

        String query = "SELECT CFOPsTabsInd_ID, CTISysName, CFOPsTabsInd, CTIGlobal, CTIPrimary, CTIUnique, CTIClustered, CTIFilegroup, " + campoInclude + " \n"
                + "  FROM CFOPsTabsInds \n"
                + "  WHERE CTICFOPsTabelaID=" + tabelaId;
        if (isRaizProcesso()) {
            query = "SELECT CFOPsTabsInd_ID, CTISysName, CFOPsTabsInd, CTIGlobal, CTIPrimary, CTIUnique, CTIClustered, CTIFilegroup, " + campoInclude + " \n"
                    + "  FROM CFOPsTabsInds \n"
                    + "  WHERE CTICFOPsTabelaID=" + tabelaIdProcessoReferencia + " OR CTICFOPsTabelaID=" + tabelaId;
        }
        ArrayList<Map<String, Object>> registros = sysConexao.readRegistrosToArrayListOfMap(query, null);

        for (Map<String, Object> registro : registros) {
            SysIndiceConfigurado sysIndice = new SysIndiceConfigurado();

            sysIndice.cfopsTabsIndId = (Integer) registro.get("CFOPsTabsInd_ID");
            sysIndice.nomeIndice = (String) registro.get("CFOPsTabsInd");
            sysIndice.sysName = (String) registro.get("CTISysName");

            sysIndice.isGlobal = (Boolean) registro.get("CTIGlobal");
            sysIndice.isPrimary = (Boolean) registro.get("CTIPrimary");
            sysIndice.isUnique = (Boolean) registro.get("CTIUnique");
            sysIndice.isClustered = (Boolean) registro.get("CTIClustered");
            sysIndice.filegroup = (String) registro.get("CTIFilegroup");
            sysIndice.include = (String) registro.get("CTIInclude");

            // Rows without a sys name stay only in the by-id map, so they are never matched to a
            // physical index by name.
            if (sysIndice.sysName != null && !sysIndice.sysName.isEmpty()) {
                sysIndiceConfiguradoBySysName.put(sysIndice.sysName.toLowerCase(), sysIndice);
            }

            sysIndiceConfiguradoByCfopsTabsIndId.put(sysIndice.cfopsTabsIndId, sysIndice);
        }

        long totalTime = System.currentTimeMillis() - initTime;
        mensagem = "[" + totalTime + "] - Terminando carga das informações dos indices configurados! \n";
        sendMensagem(mensagem);
    }

    /**
     * Loads the physical indexes of the three objects once. The include list is built with FOR XML
     * PATH and STUFF: the rows produce ", A, B", and STUFF(…, 1, 2, '') removes the first two
     * characters, giving "A, B", the same format as the configured include. SQL Server 2000 has no
     * sys.index_columns, so that driver reads NULL instead.
     */
    private void carregaSysIndicesFisicos() {
        if (sysIndiceFisicoByNameByObjectId != null) {
            return;
        }

        long initTime = System.currentTimeMillis();
        String mensagem = "[0] - Iniciando carga das informações dos índices físicos! \n";
        sendMensagem(mensagem);

        sysIndiceFisicoByNameByObjectId = new TreeMap<>();

        String parametros = Conversion.toLista(new Integer[]{objectId, objectIdExt, objectIdClc});
        if (parametros.isEmpty()) {
            return;//não fazer nada
        }

        String query = "SELECT id, indid, name, \n"
                + "       (SELECT groupname FROM SYSFILEGROUPS WHERE groupid=SYSINDEXES.groupid) filegroup, \n"
                + "       CASE WHEN (Status & 2048)<>0 THEN 1 ELSE 0 END [PRIMARY], \n"
                + "       CASE WHEN (Status & 2)<>0 THEN 1 ELSE 0 END [UNIQUE], \n"
                + "       CASE WHEN (Status & 16)<>0 THEN 1 ELSE 0 END [CLUSTERED], \n"
                + ((sysConexao.getDriverType() == Conexao.DriverType.SQL2000) ? " NULL" :
                "       CONVERT(VARCHAR(8000), STUFF((SELECT ', ' + C.name \n"
                        + "                FROM sys.index_columns IC1 JOIN sys.columns C ON C.object_id = IC1.object_id AND C.column_id = IC1.column_id AND IC1.is_included_column = 1 \n"
                        + "               WHERE IC1.object_id = SYSINDEXES.id AND IC1.index_id = SYSINDEXES.indid \n"
                        + "               GROUP BY IC1.object_id, C.name, index_id \n"
                        + "               FOR XML PATH('')), \n"
                        + "             1, 2, '')) ")
                + " [include]\n"
                + "  FROM SysIndexes \n"
                + "  WHERE indid > 0 AND indid < 255 AND (status & 64)=0 \n"
                + "    AND id IN(" + parametros + ") ";

        ArrayList<Map<String, Object>> registros = sysConexao.readRegistrosToArrayListOfMap(query, null);

        for (Map<String, Object> registro : registros) {

            SysIndiceFisico sysIndice = new SysIndiceFisico();
            int objectId = (Integer) registro.get("id");

            sysIndice.nomeIndice = (String) registro.get("name");
            sysIndice.sysName = (String) registro.get("name");
            sysIndice.filegroup = (String) registro.get("filegroup");

            // An index is global only when it lives on the base object.
            sysIndice.isGlobal = this.objectId != null && (objectId == this.objectId);
            // The query returns each flag as a 0 or 1 integer.
            sysIndice.isPrimary = ((Integer) registro.get("PRIMARY")) == 1;
            sysIndice.isUnique = ((Integer) registro.get("UNIQUE")) == 1;
            sysIndice.isClustered = ((Integer) registro.get("CLUSTERED")) == 1;
            sysIndice.include = (String) registro.get("include");

            TreeMap<String, SysIndiceFisico> sysIndiceFisicoByName = sysIndiceFisicoByNameByObjectId.get(objectId);
            if (sysIndiceFisicoByName == null) {
                sysIndiceFisicoByName = new TreeMap<>();
                sysIndiceFisicoByNameByObjectId.put(objectId, sysIndiceFisicoByName);
            }

            sysIndiceFisicoByName.put(sysIndice.sysName.toLowerCase(), sysIndice);
        }

        long totalTime = System.currentTimeMillis() - initTime;
        mensagem = "[" + totalTime + "] - Terminando carga das informações dos indices físicos! \n";
        sendMensagem(mensagem);
    }

    /**
     * Loads configured index items once, pairing each item with its index and field and filling
     * both directions of the mapping. The query excludes items with a null field, and items whose
     * index or field is not loaded are skipped.
     */
    private void carregaSysIndicesItemsConfigurados() {
        if (sysIndicesItemsBySysIndiceConfigurado != null && sysIndicesConfiguradosBySysCampo != null) {
            return;
        }

        long initTime = System.currentTimeMillis();
        String mensagem = "[0] - Iniciando carga das informações das chaves dos índices configurados! \n";
        sendMensagem(mensagem);

        sysIndicesItemsBySysIndiceConfigurado = new TreeMap<>();
        sysIndicesConfiguradosBySysCampo = new TreeMap<>();

        String query = "SELECT CFOPsTabsIndsItem_ID, CTIICFOPsCampoID, CTIICFOPsTabsIndID, CTIIOrdenacao, Ordem \n"
                + "  FROM CFOPsTabsIndsItems \n"
                + "  WHERE CTIICFOPsTabsIndID IN (SELECT CFOPsTabsInd_ID FROM CFOPsTabsInds WHERE CTICFOPsTabelaID=" + tabelaId + ") \n"
                + "    AND CTIICFOPsCampoID IS NOT NULL";

        if (isRaizProcesso()) {
            query = "SELECT CFOPsTabsIndsItem_ID, CTIICFOPsCampoID, CTIICFOPsTabsIndID, CTIIOrdenacao, Ordem \n"
                    + "  FROM CFOPsTabsIndsItems \n"
                    + "  WHERE CTIICFOPsTabsIndID IN (SELECT CFOPsTabsInd_ID FROM CFOPsTabsInds WHERE CTICFOPsTabelaID="
                    + tabelaIdProcessoReferencia + " OR CTICFOPsTabelaID=" + tabelaId + ") \n"
                    + "    AND CTIICFOPsCampoID IS NOT NULL";
        }

        ArrayList<Map<String, Object>> registros = sysConexao.readRegistrosToArrayListOfMap(query, null);

        for (Map<String, Object> registro : registros) {
            SysIndicesItem sysIndicesItem = new SysIndicesItem();

            Integer cfopsTabsIndId = (Integer) registro.get("CTIICFOPsTabsIndID");

            sysIndicesItem.cfopsTabsIndsItemId = (Integer) registro.get("CFOPsTabsIndsItem_ID");
            sysIndicesItem.campoId = (Integer) registro.get("CTIICFOPsCampoID");
            sysIndicesItem.ordenacao = (String) registro.get("CTIIOrdenacao");
            sysIndicesItem.ordem = (Integer) registro.get("Ordem");

            SysIndiceConfigurado sysIndice = sysIndiceConfiguradoByCfopsTabsIndId.get(cfopsTabsIndId);
            if (sysIndice == null) {
                continue;
            }

            SysCampo sysCampo = sysCampoConfiguradoByCode.get(sysIndicesItem.campoId);
            if (sysCampo == null) {
                continue;
            }

            TreeSet<SysIndicesItem> sysIndicesItems = sysIndicesItemsBySysIndiceConfigurado.get(sysIndice);
            TreeSet<SysIndiceConfigurado> sysIndices = sysIndicesConfiguradosBySysCampo.get(sysCampo);

            if (sysIndicesItems == null) {
                sysIndicesItems = new TreeSet<>();
                sysIndicesItemsBySysIndiceConfigurado.put(sysIndice, sysIndicesItems);
            }

            if (sysIndices == null) {
                sysIndices = new TreeSet<>();
                sysIndicesConfiguradosBySysCampo.put(sysCampo, sysIndices);
            }

            // Both sets deduplicate through compareTo: items by Ordem, indexes by name.
            sysIndicesItems.add(sysIndicesItem);
            sysIndices.add(sysIndice);

        }

        long totalTime = System.currentTimeMillis() - initTime;
        mensagem = "[" + totalTime + "] - Terminando carga das informações das chaves dos indices configurados! \n";
        sendMensagem(mensagem);
    }

	
	/**
	 * Loads the key columns of every physical index on the three objects and links them to
	 * physical indexes and columns by object id and lower-case name. Keys that cannot be linked
	 * are skipped.
	 */
	private void carregaSysIndicesItemsFisicos(){
		if(sysIndicesItemsBySysIndiceFisico != null && sysIndicesFisicosBySysCampo != null){
			return;
		}
		long initTime = System.currentTimeMillis();
		String mensagem = "[0] - Iniciando carga das informações das chaves dos índices físicos! \n";
		sendMensagem(mensagem);
		
		this.sysIndicesItemsBySysIndiceFisico = new TreeMap<SysIndiceFisico, TreeSet<SysIndicesItem>>();
		this.sysIndicesFisicosBySysCampo = new TreeMap<SysCampo, TreeSet<SysIndiceFisico>>();
		
		String parametros = Conversion.toLista(new Integer[] {this.objectId, this.objectIdExt, this.objectIdClc});
		if(parametros.isEmpty()){
			return;
		}
		
		String query = new StringBuilder()
				.append("SELECT id, (SELECT SI.name FROM SysIndexes SI WHERE SI.id=SK.ID AND SI.indid=SK.indid) nomeIndice, COL_NAME(id, colid) sysName, keyno \n")
				.append("  FROM SysIndexKeys SK \n")
				.append("  WHERE id IN(").append(parametros).append(") \n")
				.append("    AND keyno > 0 ")
			.toString();
		ArrayList<Map<String, Object>> registros = this.sysConexao.readRegistrosToArrayListOfMap(query, null);
		for(Map<String, Object> registro : registros){
			SysIndicesItem sysIndicesItem = new SysIndicesItem();
			Integer objectId = (Integer)registro.get("id");
			String nomeIndice = (String)registro.get("nomeIndice");
			sysIndicesItem.sysName = (String)registro.get("sysName");
			// keyno arrives from the catalog as a short.
			sysIndicesItem.ordem = new Integer(((Short)registro.get("keyno")).shortValue());
			TreeMap<String, SysIndiceFisico> sysIndiceFisicoByName = this.sysIndiceFisicoByNameByObjectId.get(objectId);
			if(sysIndiceFisicoByName == null){
				continue;
			}
			SysIndiceFisico sysIndice = sysIndiceFisicoByName.get(nomeIndice.toLowerCase());
			if(sysIndice == null){
				continue;
			}
			TreeMap<String, SysCampo> sysCampoFisicoByName = this.sysCampoFisicoByNameByObjectId.get(objectId);
			if(sysCampoFisicoByName == null){
				continue;
			}
			SysCampo sysCampo = sysCampoFisicoByName.get(sysIndicesItem.sysName.toLowerCase());
			if(sysCampo == null){
				continue;
			}
			TreeSet<SysIndicesItem> sysIndicesItems = this.sysIndicesItemsBySysIndiceFisico.get(sysIndice);
			TreeSet<SysIndiceFisico> sysIndices = this.sysIndicesFisicosBySysCampo.get(sysCampo);
			if(sysIndicesItems == null){
				sysIndicesItems = new TreeSet<SysIndicesItem>();
				this.sysIndicesItemsBySysIndiceFisico.put(sysIndice, sysIndicesItems);
			}
			if(sysIndices == null){
				sysIndices = new TreeSet<SysIndiceFisico>();
				this.sysIndicesFisicosBySysCampo.put(sysCampo, sysIndices);
			}
			sysIndicesItems.add(sysIndicesItem);
			sysIndices.add(sysIndice);
		}
		long totalTime = System.currentTimeMillis() - initTime;
		
		mensagem = new StringBuilder()
				.append("[").append(totalTime).append("] - Terminando carga das informações das chaves dos indices físicos! \n")
			.toString();
		sendMensagem(mensagem);
	}

	
	/**
	 * Loads grants once, for the objects the table owns: base, extended and Clc for the root
	 * Processos table, extended and Clc for an attached process table, and the base table
	 * otherwise. Both Permissao lists are read for each object name and filed by object id and
	 * lower-case column name.
	 */
	private void carregaPermissoesFisicas(){
		if(this.permissoesByNomeCampoFisicoByObjectId != null){
			return;
		}
		
		long initTime = System.currentTimeMillis();
		String mensagem = "[0] - Iniciando carga das informações das permissões dos campos! \n";
		sendMensagem(mensagem);
		
		this.permissoesByNomeCampoFisicoByObjectId = new TreeMap<Integer, TreeMap<String, HashSet<Permissao>>>();
		
		ArrayList<Permissao> permissoes = new ArrayList<Permissao>();
		
		if(this.isRaizProcesso()){
			permissoes.addAll(Permissao.getPermissoes(this.sysConexao, getNomeTabela(), null));
			permissoes.addAll(Permissao.getPermissoes(this.sysConexao, getNomeExtendido(), null));
			permissoes.addAll(Permissao.getPermissoes(this.sysConexao, getNomeClc(), null));
			permissoes.addAll(Permissao.getPermissoesTabelaCampos(this.sysConexao, getNomeTabela()));
			permissoes.addAll(Permissao.getPermissoesTabelaCampos(this.sysConexao, getNomeExtendido()));
			permissoes.addAll(Permissao.getPermissoesTabelaCampos(this.sysConexao, getNomeClc()));
		}else if(this.isAnexaProcesso()){
			permissoes.addAll(Permissao.getPermissoes(this.sysConexao, getNomeExtendido(), null));
			permissoes.addAll(Permissao.getPermissoes(this.sysConexao, getNomeClc(), null));
			permissoes.addAll(Permissao.getPermissoesTabelaCampos(this.sysConexao, getNomeExtendido()));
			permissoes.addAll(Permissao.getPermissoesTabelaCampos(this.sysConexao, getNomeClc()));
		}else{
			permissoes.addAll(Permissao.getPermissoes(this.sysConexao, getNomeTabela(), null));
			permissoes.addAll(Permissao.getPermissoesTabelaCampos(this.sysConexao, getNomeTabela()));
		}
		for(Permissao permissao : permissoes){
			String nomeCampo = permissao.campo;
			if(nomeCampo == null){
				// Grants without a column apply to the whole object. They are kept under "(all)",
				// where the permission builders look for object-wide grants.
				nomeCampo = "(all)";
			}
			Integer objetoId = permissao.objetoId;
			TreeMap<String, HashSet<Permissao>> permissoesByNomeCampoFisico = this.permissoesByNomeCampoFisicoByObjectId.get(objetoId);
			if(permissoesByNomeCampoFisico == null){
				permissoesByNomeCampoFisico = new TreeMap<String, HashSet<Permissao>>();
				this.permissoesByNomeCampoFisicoByObjectId.put(objetoId, permissoesByNomeCampoFisico);
			}
			HashSet<Permissao> permissoesCampo = permissoesByNomeCampoFisico.get(nomeCampo.toLowerCase());
			if(permissoesCampo == null){
				permissoesCampo = new HashSet<Permissao>();
				permissoesByNomeCampoFisico.put(nomeCampo.toLowerCase(), permissoesCampo);
			}
			permissoesCampo.add(permissao);
		}
		long totalTime = System.currentTimeMillis() - initTime;
		mensagem = new StringBuilder()
				.append("[").append(totalTime).append("] - Terminando carga das informações das permissões dos campos! \n")
			.toString();
		sendMensagem(mensagem);
	}

	/**
	 * Runs the checks in a fixed order; the first one that fails throws CompTabelaException and
	 * stops the compile. findCamposTiposConflitantes only reports and saves a log.
	 */
	private void hasPreCondicoes() throws CompTabelaException {
		findCamposEscopoIndefinido();
		findCamposNormaisArmazenamentoNulo();
		findCamposExecucaoArmazenamentNaoNulo();
		findCamposMesmoNome();
		findCamposTiposConflitantes();
		findCamposMultiplaReferencia();
	}

	/**
	 * Finds named fields of this table whose CCPGlobal is NULL. The ids come from the database
	 * because the loader has already turned null scopes into true; they are mapped to the loaded
	 * SysCampo objects for the error text.
	 */
	private void findCamposEscopoIndefinido() throws CompTabelaException {
		String query = new StringBuilder()
				.append("SELECT CFOPsCampo_ID FROM CFOPsCampos WHERE CCPCFOPsTabelaID=").append(this.tabelaId).append(" ")
				.append("AND ISNULL(CFOPsCampo,'')<>'' ")
				.append("AND CCPGlobal IS NULL")
			.toString();
		ArrayList<Integer> sysCampoIds = this.sysConexao.readColunaUnicaToArrayList(query, null);
		TreeSet<SysCampo> sysCampos = new TreeSet<SysCampo>();
		for(Integer sysCampoId : sysCampoIds){
			SysCampo sysCampo = this.sysCampoConfiguradoByCode.get(sysCampoId);
			sysCampos.add(sysCampo);
		}
		if(sysCampos.isEmpty()){
			return;
		}
		String mensagem = new StringBuilder()
				.append("estão com seus escopos indefinidos, \n")
				.append(" o campo 'global' deve ser preenchido com sim/não!")
			.toString();
		CompTabelaException compTabelaException = new CompTabelaException(sysCampos, mensagem);
		throw compTabelaException;
	}

	/**
	 * Named fields with no storage type, for which getTipo would give "???".
	 */
	private void findCamposNormaisArmazenamentoNulo() throws CompTabelaException {
		String query = new StringBuilder()
				.append("SELECT CFOPsCampo_ID FROM CFOPsCampos WHERE CCPCFOPsTabelaID=").append(this.tabelaId).append(" ")
				.append("AND ISNULL(CFOPsCampo,'')<>'' ")
				.append("AND CCPSysTypeID IS NULL")
			.toString();
		ArrayList<Integer> sysCampoIds = this.sysConexao.readColunaUnicaToArrayList(query, null);
		TreeSet<SysCampo> sysCampos = new TreeSet<SysCampo>();
		for(Integer sysCampoId : sysCampoIds){
			SysCampo sysCampo = this.sysCampoConfiguradoByCode.get(sysCampoId);
			sysCampos.add(sysCampo);
		}
		if(sysCampos.isEmpty()){
			return;
		}
		String mensagem = "são campos normais mas estão com o tipo de armazenamento indefinido!";
		CompTabelaException compTabelaException = new CompTabelaException(sysCampos, mensagem);
		throw compTabelaException;
	}

	/**
	 * Nameless fields that still have a storage type; the compile never creates a column for them,
	 * because nameless fields are skipped.
	 */
	private void findCamposExecucaoArmazenamentNaoNulo() throws CompTabelaException {
		String query = new StringBuilder()
				.append("SELECT CFOPsCampo_ID FROM CFOPsCampos WHERE CCPCFOPsTabelaID=").append(this.tabelaId).append(" ")
				.append("AND ISNULL(CFOPsCampo,'')='' ")
				.append("AND CCPSysTypeID IS NOT NULL")
			.toString();
		ArrayList<Integer> sysCampoIds = this.sysConexao.readColunaUnicaToArrayList(query, null);
		TreeSet<SysCampo> sysCampos = new TreeSet<SysCampo>();
		for(Integer sysCampoId : sysCampoIds){
			SysCampo sysCampo = this.sysCampoConfiguradoByCode.get(sysCampoId);
			sysCampos.add(sysCampo);
		}
		if(sysCampos.isEmpty()){
			return;
		}
		String mensagem = "são campos de execução mas estão com o tipo de armazenamento definido!";
		CompTabelaException compTabelaException = new CompTabelaException(sysCampos, mensagem);
		throw compTabelaException;
	}

	/**
	 * Groups the fields of every CFOPsTabelas row with this table's name by CTCFOPID and field
	 * name. A group with more than one field id means the same name is configured twice for one
	 * process type. Null names and names in camposEspeciais are ignored; any remaining hit is
	 * reported and thrown.
	 */
	private void findCamposMesmoNome() throws CompTabelaException {
		String query = new StringBuilder()
				.append("SELECT CTCFOPID, CFOPsCampo \n")
				.append("  FROM CFOPsCampos INNER JOIN CFOPsTabelas ON CCPCFOPsTabelaID=CFOPsTabela_ID \n")
				.append("  WHERE CFOPsTabela='").append(getNomeTabela()).append("' \n")
				.append("  GROUP BY CTCFOPID, CFOPsCampo \n")
				.append("  HAVING COUNT(CFOPsCampo_ID)>1 ")
			.toString();
		ArrayList<Map<String, Object>> registros = this.sysConexao.readRegistrosToArrayListOfMap(query, null);
		String mensagem = "Os campos abaixo estão com nomes repetidos em tabelas diferentes: \n";
		int i = 0;
		for(Map<String, Object>registro : registros){
			Integer cfopId = (Integer)registro.get("CTCFOPID");
			String nomeCampo = (String)registro.get("CFOPsCampo");
			if(nomeCampo == null){
				continue;
			}
			if(CompTabela.camposEspeciais.contains(nomeCampo.toLowerCase())){
				continue;
			}
			mensagem += new StringBuilder()
						.append("  campo: ").append(nomeCampo)
						.append(", tipo de processo: ").append(cfopId).append(", \n")
					.toString();
			i++;
		}
		if(i == 0){
			return;
		}
		sendMensagem(mensagem);
		throw new CompTabelaException(mensagem);
	}

	/**
	 * Reports field names that carry more than one distinct dbo.GetTipo type across the tables
	 * with this name, listing the field ids for each type. The message is logged and saved as a
	 * txt log, but nothing is thrown, so the compile continues.
	 */
	private void findCamposTiposConflitantes() throws CompTabelaException {
		String query = new StringBuilder()
				.append("SELECT CFOPsTabela, CFOPsCampo \n")
				.append("  FROM CFOPsCampos INNER JOIN CFOPsTabelas ON CCPCFOPsTabelaID=CFOPsTabela_ID \n")
				.append("  WHERE CFOPsTabela='").append(getNomeTabela()).append("' \n")
				.append("  GROUP BY CFOPsTabela, CFOPsCampo \n")
				.append("  HAVING COUNT(DISTINCT dbo.GetTipo(CCPSysTypeID, CCPSysLength, CCPSysPrec, CCPSysScale))>1 ")
			.toString();
		ArrayList<Map<String, Object>> registros = this.sysConexao.readRegistrosToArrayListOfMap(query);
		StringBuffer mensagem = new StringBuffer(new StringBuilder().append("Os campos da tabela ").append(getNomeTabela()).append(" estão com o mesmo nome mas tipos diferentes: \n").toString());
		int i = 0;
		for(Map<String, Object>registro : registros){
			String nomeTabela = (String)registro.get("CFOPsTabela");
			String nomeCampo = (String)registro.get("CFOPsCampo");
			if(CompTabela.camposEspeciais.contains(nomeCampo.toLowerCase())){
				continue;
			}
			if(i > 0){
				mensagem.append(", \n");
			}
			mensagem.append(new StringBuilder()
						.append("  campo: ").append(nomeCampo).append(": ").append(getRelacaoCampos(nomeTabela, nomeCampo))
					.toString());
			i++;
		}
		if(i == 0){
			return;
		}
		mensagem.append("\n");
		sendMensagem(mensagem.toString());
		SysExecucao.getExecucao().saveLog(new StringBuilder().append("CompTabelaTiposConflitantes_").append(getNomeExtendido()).toString(), "txt", mensagem);
	}

	/**
	 * Groups the ids of the fields with this name by their type text and returns the TreeMap's
	 * text, such as "{typeA=[10, 25], typeB=[31]}", with types sorted by name.
	 */
	private String getRelacaoCampos(String nomeTabela, String nomeCampo) {
		String query = new StringBuilder()
				.append("SELECT CFOPsCampo_ID, dbo.GetTipo(CCPSysTypeID, CCPSysLength, CCPSysPrec, CCPSysScale) Tipo \n")
				.append("  FROM CFOPsCampos INNER JOIN CFOPsTabelas ON CCPCFOPsTabelaID=CFOPsTabela_ID \n")
				.append("  WHERE CFOPsTabela='").append(nomeTabela).append("' AND CFOPsCampo='").append(nomeCampo).append("' ")
			.toString();
		ArrayList<Map<String, Object>> registros = this.sysConexao.readRegistrosToArrayListOfMap(query);
		TreeMap<String, TreeSet<Integer>> camposIdByTipo = new TreeMap<String, TreeSet<Integer>>();
		for(Map<String, Object> registro : registros){
			Integer campoId = (Integer)registro.get("CFOPsCampo_ID");
			String tipoCampo = (String)registro.get("Tipo");
			if(CompTabela.camposEspeciais.contains(nomeCampo.toLowerCase())){
				continue;
			}
			TreeSet<Integer> camposId = camposIdByTipo.get(tipoCampo);
			if(camposId == null){
				camposId = new TreeSet<Integer>();
				camposIdByTipo.put(tipoCampo, camposId);
			}
			camposId.add(campoId);
		}
		
		return camposIdByTipo.toString();
	}

	/**
	 * Finds base-table columns that take part in more than one foreign key constraint;
	 * COUNT(constid) counts only the LEFT JOIN rows that matched. Special fields are ignored, and
	 * any other hit is thrown.
	 */
	private void findCamposMultiplaReferencia() throws CompTabelaException {
		String query = new StringBuilder()
				.append("SELECT OBJECT_NAME(id) nomeTabela, name nomeCampo \n")
				.append("  FROM syscolumns WITH(NOLOCK) \n")
				.append("    LEFT JOIN sysforeignkeys ON fkeyid=id AND fkey=colId \n")
				.append("  WHERE id=OBJECT_ID('").append(getNomeTabela()).append("') \n")
				.append("  GROUP BY id, name \n")
				.append("  HAVING COUNT(constid)>1")
			.toString();
		ArrayList<Map<String, Object>> registros = this.sysConexao.readRegistrosToArrayListOfMap(query);
		String mensagem = "Os campos abaixo com mais de uma referência: \n";
		int i = 0;
		for(Map<String, Object>registro : registros){
			String nomeTabela = (String)registro.get("nomeTabela");
			String nomeCampo = (String)registro.get("nomeCampo");
			if(CompTabela.camposEspeciais.contains(nomeCampo.toLowerCase())){
				continue;
			}
			mensagem += new StringBuilder()
						.append("  campo: ").append(nomeCampo)
						.append(", tabela: ").append(nomeTabela).append(", \n")
					.toString();
			i++;
		}
		if(i == 0){
			return;
		}
		throw new CompTabelaException(mensagem);
	}

	public String getNomeTabela(){
		return this.nomeTabela;
	}

	
	/**
	 * Table name passed through UtilString.left(…, -1). It is the stem of the primary key, marker
	 * and trigger column names.
	 */
	public String getNomeTabel(){
		if(this.nomeTabela == null){
			return null;
		}
		return UtilString.left(this.nomeTabela, -1);
	}

	/**
	 * Base name followed by the extension that Conexao.getExtensao gives for cfopId.
	 */
	public String getNomeExtendido(){
		return new StringBuilder()
				.append(this.nomeTabela)
				.append(getExtensao())
			.toString();
	}

	/**
	 * Extended name followed by "Clc".
	 */
	public String getNomeClc(){
		return new StringBuilder()
				.append(this.nomeTabela)
				.append(getExtensao())
				.append("Clc")
			.toString();
	}

	/**
	 * Primary key column name: the stem plus "_ID".
	 */
	public String getNomeChavePrimaria(){
		return new StringBuilder()
				.append(getNomeTabel())
				.append("_ID")
			.toString();
	}

	/**
	 * True only for the table named Processos, ignoring case; it needs nomeTabela to be loaded.
	 */
	public boolean isRaizProcesso(){
		return this.nomeTabela.equalsIgnoreCase("Processos");
	}

	
	/**
	 * A process table has a non-zero CTCFOPID or the name Processos. "Processos" with CTCFOPID 12
	 * is both process and root; "Clientes" with 12 is process and attached (isAnexaProcesso);
	 * "Clientes" without a CTCFOPID is neither.
	 */
	public boolean isTabelaProcesso(){
		if(this.nomeTabela == null){
			return false;
		}
		if(this.cfopId != null && this.cfopId.intValue() != 0 || this.nomeTabela.equalsIgnoreCase("Processos")){
			return true;
		}
		return false;
	}	

	
	/**
	 * An attached process table has a non-zero CTCFOPID and a name other than Processos.
	 */
	public boolean isAnexaProcesso(){
		if(nomeTabela == null){
			return false;
		}
		if(this.cfopId != null && this.cfopId.intValue() != 0 && !this.nomeTabela.equalsIgnoreCase("Processos")){
			return true;
		}
		return false;
	}

	
	/**
	 * Configured primary key field of this table, found by name; null when it is not configured.
	 */
	public SysCampo getSysCampoChavePrimaria(){
		String nomeCampo = getNomeChavePrimaria();
		return this.sysCampoConfiguradoByName.get(nomeCampo.toLowerCase());
	}

	/**
	 * Name of the BIT marker column created in the Clc table: the stem plus "$".
	 * getSysCamposExcluir keeps it out of the columns to drop.
	 */
	public String getNomeCampoMarcador(){
		return new StringBuilder()
				.append(getNomeTabel())
				.append("$")
			.toString();
	}

	public String getExtensao(){
		return Conexao.getExtensao(this.cfopId);
	}

	
	/**
	 * Object id of the chosen target, or null when that object does not exist.
	 */
	public Integer getObjectId(TipoCodigo tipoCodigo){
		Integer objectId = null;
		if(tipoCodigo == TipoCodigo.normal){
			objectId = this.objectId;
		}else if(tipoCodigo == TipoCodigo.extendido){
			objectId = this.objectIdExt;
		}else if(tipoCodigo == TipoCodigo.clc){
			objectId = this.objectIdClc;
		}
		return objectId;
	}

	/**
	 * Reverse lookup from object id to name, checking base, then extended, then Clc.
	 * Objects.equals lets a null id match the first null field.
	 */
	private String getNomeAdequado(Integer objectId){
		if(Objects.equals(objectId, this.objectId)){
			return getNomeTabela();
		}else if(Objects.equals(objectId, this.objectIdExt)){
			return getNomeExtendido();
		}else if(Objects.equals(objectId, this.objectIdClc)){
			return getNomeClc();
		}
		return null;
	}

	
	private String getNomeAdequado(TipoCodigo tipoCodigo){
		String nomeTabela = null;
		if(tipoCodigo.equals(TipoCodigo.normal)){
			nomeTabela = getNomeTabela();
		}else if(tipoCodigo.equals(TipoCodigo.extendido)){
			nomeTabela = getNomeExtendido();
		}else if(tipoCodigo.equals(TipoCodigo.clc)){
			nomeTabela = getNomeClc();
		}	
		return nomeTabela;
	}

	
	/**
	 * Builds the whole script. The base table is handled when there is no CTCFOPID or the name is
	 * exactly "Processos"; process tables also get their extended and Clc tables. Each target gets
	 * CREATE commands when its object id is null, ALTER commands when it exists, and both in debug
	 * mode. The create methods re-read the object ids, but at that point the script has only been
	 * built, not run, so a new object's id stays null and its ALTER branch is not added a second
	 * time.
	 */
	private void compilaAux() throws CompTabelaException {
		this.codigoCompTabela = new StringBuffer();
		if(this.cfopId == null || this.cfopId == 0 || this.getNomeTabela().equals("Processos")){
			if(this.objectId == null || debug){
				this.codigoCompTabela.append(getComandosCriaTabelaNormal());
			}
			if(this.objectId != null || debug){
				this.codigoCompTabela.append(getComandosAlteraTabela(TipoCodigo.normal));
			}	
		}
		if(this.cfopId != null && this.cfopId != 0){
			if(this.objectIdExt == null || debug){
				StringBuffer comandosExtendida = getComandosCriaTabelaExtendida();
				if(comandosExtendida != null){
					this.codigoCompTabela.append(comandosExtendida);
				}
			}
			if(this.objectIdExt != null || debug){
				this.codigoCompTabela.append(getComandosAlteraTabela(TipoCodigo.extendido));
			}
			if(this.objectIdClc == null || debug){
				this.codigoCompTabela.append(getComandosCriaTabelaClc());
			}
			if(this.objectIdClc != null || debug){
				this.codigoCompTabela.append(getComandosAlteraTabela(TipoCodigo.clc));
			}
		}
	}

	
	/**
	 * Runs the last compiled script; compila or compilaTrigger must have run first.
	 */
	public boolean alteraTabela(){
		return this.sysConexao.executaSQL(this.codigoCompTabela.toString());
	}

	/**
	 * Creates the base table with only its primary key column, syncs the sys columns of the key
	 * field and of the key's index row, then appends the ALTER commands. No physical columns are
	 * found for the new object, so every other global configured field counts as missing and is
	 * added. The key definition comes from the last primary, non-extended configured index in id
	 * order.
	 */
	private StringBuffer getComandosCriaTabelaNormal() throws CompTabelaException
	{
		StringBuffer comandos = new StringBuffer();
		SysCampo sysCampoChavePrimaria = getSysCampoChavePrimaria();
		SysIndiceConfigurado sysIndiceChavePrimaria = null;

		// Recupera o índice da chave primária
		for (SysIndiceConfigurado sysIndiceConfigurado : sysIndiceConfiguradoByCfopsTabsIndId.values())
			if (sysIndiceConfigurado.isPrimary && !sysIndiceConfigurado.isChaveExtendida())
				sysIndiceChavePrimaria = sysIndiceConfigurado;

		// Without a matching primary index no key can be declared, so the compile stops here.
		if (sysIndiceChavePrimaria == null)
			throw new CompTabelaException("Não existe um índice configurado para a chave primária");


		// IDENTITY is added only when autoIncrementa is set.
		String comandoIdentity = " IDENTITY";
		if (!autoIncrementa)
			comandoIdentity = "";

		// An ON clause is written only for a filegroup other than PRIMARY.
		String filegroup = sysIndiceChavePrimaria.filegroup;
		if ((filegroup != null) && !filegroup.isEmpty() && !filegroup.equalsIgnoreCase("PRIMARY"))
			filegroup = " ON "+filegroup;
		else
			filegroup = "";

		// Cria a PRIMARY KEY
		String comandoCriaPrimaryKey = "CONSTRAINT "+sysIndiceChavePrimaria.nomeIndice+" PRIMARY KEY ";
		// CLUSTERED is written only when the index is marked clustered; otherwise no clustering
		// keyword is given.
		if ((sysIndiceChavePrimaria.isClustered != null) && sysIndiceChavePrimaria.isClustered)
			comandoCriaPrimaryKey += "CLUSTERED";
		comandoCriaPrimaryKey += "("+sysCampoChavePrimaria.nomeCampo+")"+filegroup;

		comandos.append(" \n");
		// The root Processos table's key column is fixed as Processo_ID.
		if (isRaizProcesso())
		{
			comandos.append("--Criação da tabela Processos \n");
			comandos.append("CREATE TABLE dbo.Processos (Processo_ID INT"+comandoIdentity+", "+comandoCriaPrimaryKey+") \n");
			comandos.append("UPDATE CFOPsCampos SET CCPSysName=SC.name, CCPSysObjectID=SC.id, CCPSysColID=SC.colid \n");
			comandos.append("  FROM CFOPsCampos INNER JOIN syscolumns SC ON SC.id=OBJECT_ID('Processos') AND SC.name='Processo_ID' \n");
			comandos.append("  WHERE CFOPsCampo_ID="+sysCampoChavePrimaria.campoId+" \n");
			comandos.append("UPDATE CFOPsTabsInds SET CTISysName=name, CTISysObjectID=id , CTIIndId=indid \n");
			comandos.append("  FROM CFOPsTabsInds INNER JOIN SysIndexes ON CFOPsTabsInd=name \n");
			comandos.append("  WHERE CFOPsTabsInd_ID="+sysIndiceChavePrimaria.cfopsTabsIndId);
		}
		else
		{
			comandos.append("--Criação da tabela "+getNomeTabela()+" \n");
			comandos.append("CREATE TABLE dbo."+getNomeTabela()+" ("+getNomeChavePrimaria()+" INT"+comandoIdentity+", "+comandoCriaPrimaryKey+") \n");
			comandos.append("UPDATE CFOPsCampos SET CCPSysName=SC.name, CCPSysObjectID=SC.id, CCPSysColID=SC.colid \n");
			comandos.append("  FROM CFOPsCampos INNER JOIN syscolumns SC ON SC.id=OBJECT_ID('"+getNomeTabela()+"') AND SC.name='"+getNomeChavePrimaria()+"' \n");
			comandos.append("  WHERE CFOPsCampo_ID="+sysCampoChavePrimaria.campoId+" \n");
			comandos.append("UPDATE CFOPsTabsInds SET CTISysName=name, CTISysObjectID=id , CTIIndId=indid \n");
			comandos.append("  FROM CFOPsTabsInds INNER JOIN SysIndexes ON CFOPsTabsInd=name \n");
			comandos.append("  WHERE CFOPsTabsInd_ID="+sysIndiceChavePrimaria.cfopsTabsIndId);
		}

		comandos.append(" \n");
		comandos.append(getComandosAlteraTabela(TipoCodigo.normal));

		// Re-reads the object ids. The table does not exist until the script runs, so objectId
		// stays null here.
		carregaInfoTabela();

		return comandos;
	}


	/**
	 * Creates the extended table, except for the reference table itself. For the root Processos
	 * table the key is the extended primary index over a ProcessoID column that references
	 * Processos(Processo_ID), with no IDENTITY and no sys sync. Other tables repeat the base
	 * table's key pattern under the extended name. The ALTER commands for the extended target
	 * follow.
	 */
	private StringBuffer getComandosCriaTabelaExtendida() throws CompTabelaException
	{
		if (tabelaId==CompTabela.tabelaIdProcessoReferencia)
			return null;
		
		StringBuffer comandos = new StringBuffer();
		SysCampo sysCampoChavePrimaria = getSysCampoChavePrimaria();
		SysIndiceConfigurado sysIndiceChavePrimaria = null;

		// Recupera o índice da chave primária
		for (SysIndiceConfigurado sysIndiceConfigurado : sysIndiceConfiguradoByCfopsTabsIndId.values())
			if (sysIndiceConfigurado.isPrimary)
			{
				// For the root table the extended key index is chosen, elsewhere the ordinary
				// primary index; the last match in id order wins.
				if (isRaizProcesso() && sysIndiceConfigurado.isChaveExtendida())
					sysIndiceChavePrimaria = sysIndiceConfigurado;

				if (!isRaizProcesso() && !sysIndiceConfigurado.isChaveExtendida())
					sysIndiceChavePrimaria = sysIndiceConfigurado;
			}

		// Without a matching primary index the extended table cannot declare its key, so the
		// compile stops.
		if (sysIndiceChavePrimaria == null)
			throw new CompTabelaException("Não existe um índice configurado para a chave primária");


		String comandoIdentity = " IDENTITY";
		if (!autoIncrementa)
			comandoIdentity = "";

		String filegroup = sysIndiceChavePrimaria.filegroup;
		if ((filegroup != null) && !filegroup.isEmpty() && !filegroup.equalsIgnoreCase("PRIMARY"))
			filegroup = " ON "+filegroup;
		else
			filegroup = "";

		// Cria a PRIMARY KEY
		String comandoCriaPrimaryKey = "CONSTRAINT "+sysIndiceChavePrimaria.nomeIndice+" PRIMARY KEY ";
		if ((sysIndiceChavePrimaria.isClustered != null) && sysIndiceChavePrimaria.isClustered)
			comandoCriaPrimaryKey += "CLUSTERED";

		if (isRaizProcesso())
			comandoCriaPrimaryKey += "(ProcessoID)";
		else
			comandoCriaPrimaryKey += "("+sysCampoChavePrimaria.nomeCampo+")"+filegroup;

		comandos.append(" \n");
		int i = 0;
		if (isRaizProcesso())
		{
			comandos.append("--Criação da tabela "+getNomeExtendido()+" \n");
			comandos.append("CREATE TABLE dbo."+getNomeExtendido()+" (ProcessoID INT REFERENCES Processos(Processo_ID), "+comandoCriaPrimaryKey+")");
			i++;
		}
		else
		{
			comandos.append("--Criação da tabela "+getNomeExtendido()+" \n");
			comandos.append("CREATE TABLE dbo."+getNomeExtendido()+" ("+getNomeChavePrimaria()+" INT"+comandoIdentity+", "+comandoCriaPrimaryKey+") \n");
			comandos.append("UPDATE CFOPsCampos SET CCPSysName=SC.name, CCPSysObjectID=SC.id, CCPSysColID=SC.colid \n");
			comandos.append("  FROM CFOPsCampos INNER JOIN syscolumns SC ON SC.id=OBJECT_ID('"+getNomeExtendido()+"') AND SC.name='"+getNomeChavePrimaria()+"' \n");
			comandos.append("  WHERE CFOPsCampo_ID="+sysCampoChavePrimaria.campoId+" \n");
			comandos.append("UPDATE CFOPsTabsInds SET CTISysName=name, CTISysObjectID=id , CTIIndId=indid \n");
			comandos.append("  FROM CFOPsTabsInds INNER JOIN SysIndexes ON CFOPsTabsInd=name \n");
			comandos.append("  WHERE CFOPsTabsInd_ID="+sysIndiceChavePrimaria.cfopsTabsIndId);
			i++;
		}

		if (i == 0)
			return null;

		comandos.append(" \n");
		comandos.append(getComandosAlteraTabela(TipoCodigo.extendido));

		carregaInfoTabela();

		return comandos;
	}


	/**
	 * Creates the Clc table with the primary key column and the BIT marker column. Outside the
	 * root Processos table the key is an IDENTITY, and when the extended table already has rows,
	 * the identity is reseeded to the extended table's largest key. The Clc ALTER commands follow.
	 */
	private StringBuffer getComandosCriaTabelaClc() throws CompTabelaException
	{
		StringBuffer comandos = new StringBuffer();

		if (isRaizProcesso())
		{
			comandos.append(" \n");
			comandos.append("--Criação da tabela "+getNomeClc()+" \n");
			comandos.append("CREATE TABLE dbo."+getNomeClc()+" ( \n");
			comandos.append("  "+getNomeChavePrimaria()+" INT PRIMARY KEY, \n");
			comandos.append("  "+getNomeCampoMarcador()+" BIT) \n");
			comandos.append(" \n");
		}
		else
		{
			String nomeVarMax = "@"+getNomeClc()+"MaxID";
			comandos.append(" \n");
			comandos.append("--Criação da tabela "+getNomeClc()+" \n");
			comandos.append("CREATE TABLE dbo."+getNomeClc()+" ( \n");
			comandos.append("  "+getNomeChavePrimaria()+" INT PRIMARY KEY IDENTITY, \n");
			comandos.append("  "+getNomeCampoMarcador()+" BIT) \n");
			comandos.append("DECLARE "+nomeVarMax+" INT \n");
			comandos.append("SELECT "+nomeVarMax+" = MAX("+getNomeChavePrimaria()+") FROM "+getNomeExtendido()+" \n");
			comandos.append("IF "+nomeVarMax+" IS NOT NULL \n");
			comandos.append("  DBCC CHECKIDENT('"+getNomeClc()+"', RESEED, "+nomeVarMax+") \n");
			comandos.append(" \n");
		}

		comandos.append(getComandosAlteraTabela(TipoCodigo.clc));

		carregaInfoTabela();

		return comandos;
	}


	
	/**
	 * Emits the steps for one target in an order the SQL depends on. It sets permissions, drops
	 * indexes no longer configured, adds and then renames columns, renames indexes, alters changed
	 * columns, drops removed columns, recreates indexes whose definition changed and creates new
	 * indexes. Last, it re-adds foreign keys that reference the object, which an earlier step may
	 * have dropped.
	 */
	private StringBuffer getComandosAlteraTabela(TipoCodigo tipoCodigo) throws CompTabelaException
	{
		StringBuffer comandos = new StringBuffer();
		StringBuffer comandosAux;
		
		comandosAux = getComandosAtualizaPermissoes(tipoCodigo);
		if (comandosAux != null) comandos.append(comandosAux);

		comandosAux = getComandosExcluiIndicesRemovidos(tipoCodigo);
		if (comandosAux != null) comandos.append(comandosAux);
		
		comandosAux = getComandosAlteraTabelaInsereCampos(tipoCodigo);
		if (comandosAux != null) comandos.append(comandosAux);
		
		comandosAux = getComandosAlteraTabelaRenomeiaCampos(tipoCodigo);
		if (comandosAux != null) comandos.append(comandosAux);
		
		comandosAux = getComandosRenomeiaIndices(tipoCodigo);
		if (comandosAux != null) comandos.append(comandosAux);

		comandosAux = getComandosAlteraTabelaAlteraCampos(tipoCodigo);
		if (comandosAux != null) comandos.append(comandosAux);
		
		comandosAux = getComandosAlteraTabelaExcluiCampos(tipoCodigo);
		if (comandosAux != null) comandos.append(comandosAux);

		comandosAux = getComandosAlteraIndicesModificados(tipoCodigo);
		if (comandosAux != null) comandos.append(comandosAux);
		
		comandosAux = getComandosInsereIndicesNovos(tipoCodigo);
		if (comandosAux != null) comandos.append(comandosAux);

		// The referencing foreign keys are read now, before the script runs, so the list includes
		// any that an earlier step drops. Each is re-added only when it is missing at run time.
		comandosAux = getComandosRecuperaReferencias(getObjectId(tipoCodigo));
		if (comandosAux != null) comandos.append(comandosAux);
		
		return comandos;
	}

	
	
	/**
	 * Adds each missing field to the target: global fields to the base table, local fields to the
	 * extended table, and every field except UsBloqID to the Clc table, with a REFERENCES clause
	 * when one is configured. Additions to the base and extended tables also sync the CFOPsCampos
	 * sys columns. Reader and editor grants follow for each added column unless an object-wide
	 * grant already covers that user. Indexes on the new fields are created afterwards.
	 */
	private StringBuffer getComandosAlteraTabelaInsereCampos(TipoCodigo tipoCodigo) throws CompTabelaException
	{
		TreeSet<SysCampo> sysCamposInserir = getSysCamposInserir(tipoCodigo);
		if (sysCamposInserir == null)
			return null;

		TreeMap<String,  HashSet<Permissao>> permissoesByNomeCampoFisico = null;
		HashSet<Permissao>                   permissoesAll = null;

		// The target's object-wide grants, found under "(all)", suppress the matching column
		// grants below.
		Integer objetoId = getObjectId(tipoCodigo);
		if (objetoId != null)
			permissoesByNomeCampoFisico = permissoesByNomeCampoFisicoByObjectId.get(objetoId);
		if (permissoesByNomeCampoFisico != null)
			permissoesAll = permissoesByNomeCampoFisico.get("(all)");

		String nomeAdequado = getNomeAdequado(tipoCodigo);

		StringBuffer comandos = new StringBuffer();
		comandos.append(" \n");
		comandos.append("--Inserção de campos na tabela "+getNomeAdequado(tipoCodigo)+" \n");

		int i = 0;
		for (SysCampo sysCampoConfigurado : sysCamposInserir)
		{
			int campoId = sysCampoConfigurado.campoId;

			// The reference is taken as stored, for example " REFERENCES Clientes(Cliente_ID)".
			String referencia = "";
			if ((sysCampoConfigurado.referencia != null) && !sysCampoConfigurado.referencia.isEmpty())
				referencia = " REFERENCES "+sysCampoConfigurado.referencia;

			if (tipoCodigo == TipoCodigo.normal)
			{
				if (!sysCampoConfigurado.isGlobal)
					continue;
				if (i > 0) comandos.append(" \n");
				comandos.append("--Inserção do campo: "+sysCampoConfigurado+" \n");
				comandos.append("ALTER TABLE dbo."+getNomeTabela()+" ADD "+sysCampoConfigurado.nomeCampo+" "+sysCampoConfigurado.getTipo()+referencia+" \n");
				comandos.append("UPDATE CFOPsCampos SET CCPSysName=SC.name, CCPSysObjectID=SC.id, CCPSysColID=SC.colid \n");
				comandos.append("  FROM CFOPsCampos INNER JOIN syscolumns SC ON SC.id=OBJECT_ID('"+getNomeTabela()+"') AND SC.name='"+sysCampoConfigurado.nomeCampo+"' WHERE CFOPsCampo_ID="+campoId);
				i++;
			}
			else if (tipoCodigo == TipoCodigo.extendido)
			{
				if (sysCampoConfigurado.isGlobal)
					continue;
				if (i > 0) comandos.append(" \n");
				comandos.append("--Inserção do campo: "+sysCampoConfigurado+" \n");
				comandos.append("ALTER TABLE dbo."+getNomeExtendido()+" ADD "+sysCampoConfigurado.nomeCampo+" "+sysCampoConfigurado.getTipo()+referencia+" \n");
				comandos.append("UPDATE CFOPsCampos SET CCPSysName=SC.name, CCPSysObjectID=SC.id, CCPSysColID=SC.colid \n");
				comandos.append("  FROM CFOPsCampos INNER JOIN syscolumns SC ON SC.id=OBJECT_ID('"+getNomeExtendido()+"') AND SC.name='"+sysCampoConfigurado.nomeCampo+"' WHERE CFOPsCampo_ID="+campoId);
				i++;
			}
			else if (tipoCodigo == TipoCodigo.clc)
			{
				if (sysCampoConfigurado.nomeCampo.equals("UsBloqID"))
					continue;
				if (i > 0) comandos.append(" \n");
				comandos.append("--Inserção do campo: "+sysCampoConfigurado+" \n");
				comandos.append("ALTER TABLE dbo."+getNomeClc()+" ADD "+sysCampoConfigurado.nomeCampo+" "+sysCampoConfigurado.getTipo());
				i++;
			}
			else Debug.debug(new Throwable(), "Situação Imprevista");

			// Gerencia permissão de leitura
			String objeto = nomeAdequado+"("+sysCampoConfigurado.nomeCampo+")";
			// Column grants are written for the object "name(column)", for example
			// "Clientes(Nome)".
			boolean adicionaPermissaoLeitura = (sysCampoConfigurado.leitoresId != null) && (sysCampoConfigurado.leitoresId.intValue() != 0);
			if (adicionaPermissaoLeitura)
			{
				Conexao.Usuario usuarioLeitoresId = usuarioByUsuarioId.get(sysCampoConfigurado.leitoresId);
				Permissao permissaoAll = Permissao.getPermissaoAll(nomeAdequado, usuarioLeitoresId.getNomeDb(), Permissao.TipoPermissao.PERMISSAO_VISUALIZAR_PERMITIR, permissoesAll);
				String comandoAdicionaPermissao = Permissao.getComandoAdicionaPermissao(objeto, usuarioLeitoresId.getNomeDb(), null, Permissao.TipoPermissao.PERMISSAO_VISUALIZAR_PERMITIR);
				if ((comandoAdicionaPermissao != null) && (permissaoAll == null))
				{
					if (i > 0) comandos.append(" \n");
					comandos.append(comandoAdicionaPermissao);
					i++;
				}
			}

			// Gerencia permissão de escrita
			boolean adicionaPermissaoEdicao = (sysCampoConfigurado.editoresId != null) && (sysCampoConfigurado.editoresId.intValue() != 0);
			// Process tables get no column edit grants, except on the Clc table.
			if (isTabelaProcesso() && (tipoCodigo != TipoCodigo.clc))
				adicionaPermissaoEdicao = false;
			if (adicionaPermissaoEdicao )
			{
				Conexao.Usuario usuarioEditoresId = usuarioByUsuarioId.get(sysCampoConfigurado.editoresId);
				Permissao permissaoAll = Permissao.getPermissaoAll(nomeAdequado, usuarioEditoresId.getNomeDb(), Permissao.TipoPermissao.PERMISSAO_ALTERAR_PERMITIR, permissoesAll);
				String comandoAdicionaPermissao = Permissao.getComandoAdicionaPermissao(objeto, usuarioEditoresId.getNomeDb(), null, Permissao.TipoPermissao.PERMISSAO_ALTERAR_PERMITIR);
				if ((comandoAdicionaPermissao != null) && (permissaoAll == null))
				{
					if (i > 0) comandos.append(" \n");
					comandos.append(comandoAdicionaPermissao);
					i++;
				}
			}
		}
		// Returns null when no field was added or granted, so no index step is appended.
		if (i == 0)
			return null;

		comandos.append(" \n");
		StringBuffer comandosAux = getComandosInsereIndicesByCampo(sysCamposInserir, tipoCodigo);
		if (comandosAux != null) comandos.append(comandosAux);

		return comandos;
	}

    /**
     * Returns the configured fields of this table, except the primary key and nameless fields,
     * that match no physical column of the target by name or by sysName; the caller applies the
     * scope filter. A target without an object returns every such field, and so does debug mode.
     * For example, a field renamed to "Nome" whose sysName is still "NomeAntigo" matches the
     * physical "nomeantigo" and is not added; the rename step handles it.
     */
    private TreeSet<SysCampo> getSysCamposInserir(TipoCodigo tipoCodigo) {
        TreeMap<String, SysCampo> sysCampoFisicoByName = null;

        if (tipoCodigo == TipoCodigo.normal && objectId != null) {
            sysCampoFisicoByName = sysCampoFisicoByNameByObjectId.get(objectId);
        } else if (tipoCodigo == TipoCodigo.extendido && objectIdExt != null) {
            sysCampoFisicoByName = sysCampoFisicoByNameByObjectId.get(objectIdExt);
        } else if (tipoCodigo == TipoCodigo.clc && objectIdClc != null) {
            sysCampoFisicoByName = sysCampoFisicoByNameByObjectId.get(objectIdClc);
        } // end if

        TreeSet<SysCampo> sysCamposInserir = new TreeSet<SysCampo>();
        for (SysCampo sysCampoConfigurado : sysCampoConfiguradoByName.values()) {
            if (sysCampoConfigurado.isPrimaryKey() || sysCampoConfigurado.isExecucao()) {
                continue;
            } // end if
            SysCampo sysCampoFisico = null;

            // The current name is tried first, then the sysName recorded at the last sync.
            if (sysCampoFisico == null && sysCampoFisicoByName != null && sysCampoConfigurado.nomeCampo != null) {
                sysCampoFisico = sysCampoFisicoByName.get(sysCampoConfigurado.nomeCampo.toLowerCase());
            } // end if

            if (sysCampoFisico == null && sysCampoFisicoByName != null && sysCampoConfigurado.sysName != null) {
                sysCampoFisico = sysCampoFisicoByName.get(sysCampoConfigurado.sysName.toLowerCase());
            } // end if

//Em modo debug, insere todos os campos
            if (debug) {
                sysCampoFisico = null;
            } // end if

            if (sysCampoFisico != null) {
                continue;
            } // end if

            sysCamposInserir.add(sysCampoConfigurado);
        } // end for

        return sysCamposInserir;
    } // end getSysCamposInserir

    /**
     * Renames physical columns whose name differs from the configured one, finding each column
     * through the configured sysName. "NomeAntigo" configured as "Nome" produces EXEC sp_rename
     * 'Clientes.NomeAntigo', 'Nome', 'COLUMN', and the CFOPsCampos sync then records the new name.
     * The scope rules match those of the insert step, and UsBloqID is left alone on Clc.
     */
    private StringBuffer getComandosAlteraTabelaRenomeiaCampos(TipoCodigo tipoCodigo) throws CompTabelaException {
        StringBuffer comandos = new StringBuffer();
        TreeMap<String, SysCampo> sysCampoFisicoByName = null;

        if (tipoCodigo == TipoCodigo.normal && objectId != null) {
            sysCampoFisicoByName = sysCampoFisicoByNameByObjectId.get(objectId);
        } else if (tipoCodigo == TipoCodigo.extendido && objectIdExt != null) {
            sysCampoFisicoByName = sysCampoFisicoByNameByObjectId.get(objectIdExt);
        } else if (tipoCodigo == TipoCodigo.clc && objectIdClc != null) {
            sysCampoFisicoByName = sysCampoFisicoByNameByObjectId.get(objectIdClc);
        } // end if

        comandos.append(" \n");
        comandos.append("--" + "Renomeação de campos na tabela " + getNomeAdequado(tipoCodigo) + " \n");
        int i = 0;
        for (SysCampo sysCampoConfigurado : sysCampoConfiguradoByCode.values()) {
            int campoId = sysCampoConfigurado.campoId;
            if (sysCampoConfigurado.isExecucao()) {
                continue;
            } // end if
            SysCampo sysCampoFisico = null;
            // Only the sysName is used here, because the current configured name is the one being
            // applied.
            if (sysCampoFisicoByName != null && sysCampoConfigurado.sysName != null) {
                sysCampoFisico = sysCampoFisicoByName.get(sysCampoConfigurado.sysName.toLowerCase());
            } // end if

//Em modo debug, usa o próprio campo configurado como físico
            if (sysCampoFisico == null && debug) {
                sysCampoFisico = sysCampoConfigurado;
            } // end if

            if (sysCampoFisico == null) {
                continue;
            } // end if

            String nomeConfigurado = Nulls.isNull(sysCampoConfigurado.nomeCampo.toLowerCase(), "");
            String nomeFisico = Nulls.isNull(sysCampoFisico.nomeCampo.toLowerCase(), "");

            // Names are compared in lower case, so a change of letter case alone produces no
            // rename.
            if (!nomeConfigurado.equals(nomeFisico) || debug) {

                if (tipoCodigo == TipoCodigo.normal) {
                    if (!sysCampoConfigurado.isGlobal) {
                        continue;
                    } // end if
                    if (i > 0) {
                        comandos.append(" \n");
                    } // end if

//Altero o nome
                    comandos.append("EXEC sp_rename '" + getNomeTabela() + "." + sysCampoFisico.nomeCampo + "', '" + sysCampoConfigurado.nomeCampo + "', 'COLUMN' \n");

//Coloco também informação atualizada dos campos na tabela CFOPsCampos
                    comandos.append("UPDATE CFOPsCampos SET CCPSysName=SC.name, CCPSysObjectID=SC.id, CCPSysColID=SC.colid \n");
                    comandos.append("  FROM CFOPsCampos INNER JOIN syscolumns SC ON SC.id=OBJECT_ID('" + getNomeTabela() + "') AND SC.name='" + sysCampoConfigurado.nomeCampo + "' WHERE CFOPsCampo_ID=" + campoId);
                    ++i;
                    continue;
                } else if (tipoCodigo == TipoCodigo.extendido) {
                    if (sysCampoConfigurado.isGlobal) {
                        continue;
                    } // end if
                    if (i > 0) {
                        comandos.append(" \n");
                    } // end if

//Altero o nome
                    comandos.append("EXEC sp_rename '" + getNomeExtendido() + "." + sysCampoFisico.nomeCampo + "', '" + sysCampoConfigurado.nomeCampo + "', 'COLUMN' \n");

//Coloco também informação atualizada dos campos na tabela CFOPsCampos
                    comandos.append("UPDATE CFOPsCampos SET CCPSysName=SC.name, CCPSysObjectID=SC.id, CCPSysColID=SC.colid \n");
                    comandos.append("  FROM CFOPsCampos INNER JOIN syscolumns SC ON SC.id=OBJECT_ID('" + getNomeExtendido() + "') AND SC.name='" + sysCampoConfigurado.nomeCampo + "' WHERE CFOPsCampo_ID=" + campoId);
                    ++i;
                    continue;
                } else if (tipoCodigo == TipoCodigo.clc) {
                    if (sysCampoConfigurado.nomeCampo.equals("UsBloqID")) { //Não mexe
                        continue;
                    } // end if
                    if (i > 0) {
                        comandos.append(" \n");
                    } // end if

//Altero o nome
                    comandos.append("EXEC sp_rename '" + getNomeClc() + "." + sysCampoFisico.nomeCampo + "', '" + sysCampoConfigurado.nomeCampo + "', 'COLUMN' \n");
                    ++i;
                    continue;
                } // end if
                Debug.debug(new Throwable(), "Situação Imprevista");
            } // end if
        } // end for
        // Returns null when nothing is renamed.
        if (i == 0) {
            return null;
        } // end if

        comandos.append(" \n");
        return comandos;
    } // end getComandosAlteraTabelaRenomeiaCampos

    /**
     * Alters fields whose type or reference differs from the physical column. Indexes that depend
     * on them are dropped first and recreated from the configuration afterwards. In the base and
     * extended tables an existing foreign key is dropped before ALTER COLUMN, and any configured
     * reference is added back as a foreign key without a constraint name.
     */
    private StringBuffer getComandosAlteraTabelaAlteraCampos(TipoCodigo tipoCodigo) throws CompTabelaException {
        TreeSet<SysCampo> sysCamposAlterados = getSysCamposAlterados(tipoCodigo);
        if (sysCamposAlterados == null || sysCamposAlterados.isEmpty()) {
            return null;
        } // end if

//Indexa os campos físicos por campo configurado
        TreeMap<SysCampo, SysCampo> sysCampoFisicoBySysCampoConfigurado = getSysCampoFisicoBySysCampoConfigurado(tipoCodigo);
        if (sysCampoFisicoBySysCampoConfigurado == null) {
            return null;
        } // end if

        StringBuffer comandos = new StringBuffer();
        StringBuffer comandosAux;

//Ao alterar um campo, preciso excluir todos os indices associados àquele campo
        comandosAux = getComandosExcluiIndicesByCampo(sysCamposAlterados, tipoCodigo);
        if (comandosAux != null) {
            comandos.append(comandosAux);
        } // end if

        comandos.append(" \n");
        comandos.append("--" + "Alteração de campos na tabela " + getNomeAdequado(tipoCodigo) + " \n");
        int i = 0;
        for (SysCampo sysCampoConfigurado : sysCamposAlterados) {
//Procura equivalente físico
            SysCampo sysCampoFisico = sysCampoFisicoBySysCampoConfigurado.get(sysCampoConfigurado);
            if (sysCampoFisico == null) {
                continue;
            } // end if

            String referenciaConfigurada = sysCampoConfigurado.getReferencia();

            if (tipoCodigo == TipoCodigo.normal) {
                if (!sysCampoConfigurado.isGlobal) {
                    continue;
                } // end if
                if (i > 0) {
                    comandos.append(" \n");
                } // end if
                comandos.append("--" + "Alteração de: " + sysCampoFisico + " para " + sysCampoConfigurado + " \n");

                // A column's old constraint is dropped by its catalog name, so the ALTER COLUMN is
                // not blocked by it.
                if (sysCampoFisico.fkName != null && !sysCampoFisico.fkName.isEmpty()) {
                    comandos.append("ALTER TABLE dbo." + getNomeTabela() + " DROP CONSTRAINT " + sysCampoFisico.fkName + " \n");
                } // end if

                comandos.append("ALTER TABLE dbo." + getNomeTabela() + " ALTER COLUMN " + sysCampoConfigurado.nomeCampo + " " + sysCampoConfigurado.getTipo());

                if (referenciaConfigurada != null && !referenciaConfigurada.isEmpty()) {
                    comandos.append(" \nALTER TABLE dbo." + getNomeTabela() + " ADD FOREIGN KEY (" + sysCampoConfigurado.nomeCampo + ") REFERENCES " + referenciaConfigurada.trim() + " \n");
                } // end if
                ++i;
                continue;
            } else if (tipoCodigo == TipoCodigo.extendido) {
                if (sysCampoConfigurado.isGlobal) {
                    continue;
                } // end if
                if (i > 0) {
                    comandos.append(" \n");
                } // end if
                comandos.append("--" + "Alteração de: " + sysCampoFisico + " para " + sysCampoConfigurado + " \n");

                if (sysCampoFisico.fkName != null && !sysCampoFisico.fkName.isEmpty()) {
                    comandos.append("ALTER TABLE dbo." + getNomeExtendido() + " DROP CONSTRAINT " + sysCampoFisico.fkName + " \n");
                } // end if
                comandos.append("ALTER TABLE dbo." + getNomeExtendido() + " ALTER COLUMN " + sysCampoConfigurado.nomeCampo + " " + sysCampoConfigurado.getTipo());

                if (referenciaConfigurada != null && !referenciaConfigurada.isEmpty()) {
                    comandos.append(" \nALTER TABLE dbo." + getNomeExtendido() + " ADD FOREIGN KEY (" + sysCampoConfigurado.nomeCampo + ") REFERENCES " + referenciaConfigurada.trim() + " \n");
                } // end if
                ++i;
                continue;
            } else if (tipoCodigo == TipoCodigo.clc) {
                if (sysCampoConfigurado.nomeCampo.equals("UsBloqID")) { //Não mexe
                    continue;
                } // end if
                if (i > 0) {
                    comandos.append(" \n");
                } // end if
                comandos.append("--" + "Alteração de: " + sysCampoFisico + " para " + sysCampoConfigurado + " \n");
                comandos.append("ALTER TABLE dbo." + getNomeClc() + " ALTER COLUMN " + sysCampoConfigurado.nomeCampo + " " + sysCampoConfigurado.getTipo());

                ++i;
                continue;
            } // end if
            Debug.debug(new Throwable(), "Situação Imprevista");
        } // end for
        if (i == 0) {
            return null;
        } // end if

        comandos.append(" \n");

//Uma vez alterado o campo, reponho os indices
        comandosAux = getComandosInsereIndicesByCampo(sysCamposAlterados, tipoCodigo);
        if (comandosAux != null) {
            comandos.append(comandosAux);
        } // end if
        return comandos;
    } // end getComandosAlteraTabelaAlteraCampos

    /**
     * Starts from every configured field and removes those without a physical partner, and those
     * whose type text and, outside Clc, reference text equal the partner's. Debug mode keeps every
     * paired field. A configured type text that differs from the physical one, such as a longer
     * length, keeps the field.
     */
    private TreeSet<SysCampo> getSysCamposAlterados(TipoCodigo tipoCodigo) throws CompTabelaException {
        TreeMap<SysCampo, SysCampo> sysCampoFisicoBySysCampoConfigurado = getSysCampoFisicoBySysCampoConfigurado(tipoCodigo);
        if (sysCampoFisicoBySysCampoConfigurado == null) {
            return null;
        } // end if

//Vê se há algum realmente alterado
        TreeSet<SysCampo> sysCamposAlterados = new TreeSet<SysCampo>(sysCampoConfiguradoByCode.values());
        for (SysCampo sysCampoConfigurado : sysCampoConfiguradoByCode.values()) {
//Procura equivalente físico
            SysCampo sysCampoFisico = sysCampoFisicoBySysCampoConfigurado.get(sysCampoConfigurado);
            if (sysCampoFisico == null) {
                sysCamposAlterados.remove(sysCampoConfigurado);
                continue;
            } // end if

//Confere diferenças
            String referenciaConfigurada = sysCampoConfigurado.getReferencia();
            String referenciaFisica = sysCampoFisico.getReferencia();

            String tipoConfigurado = sysCampoConfigurado.getTipo();
            String tipoFisico = sysCampoFisico.getTipo();

            // The empty branches keep the field; only the final else removes it.
            if (debug) {
            } else if (!tipoConfigurado.equals(tipoFisico)) {
            } else if (tipoCodigo != TipoCodigo.clc && !referenciaConfigurada.equals(referenciaFisica)) {
            } else {
                sysCamposAlterados.remove(sysCampoConfigurado);
            } // end if
        } // end for
        return sysCamposAlterados;
    } // end getSysCamposAlterados

    /**
     * Pairs each named configured field in scope (global for the base table, local for the
     * extended table, all for Clc) with the physical column of the same name, or with null when
     * there is none. Debug mode pairs a missing column with the field itself. Unlike the insert
     * step, it matches by current name only, not by sysName, and it never returns null.
     */
    private TreeMap<SysCampo, SysCampo> getSysCampoFisicoBySysCampoConfigurado(TipoCodigo tipoCodigo) {
        TreeMap<String, SysCampo> sysCampoFisicoByName = null;
        if (tipoCodigo == TipoCodigo.normal && objectId != null) {
            sysCampoFisicoByName = sysCampoFisicoByNameByObjectId.get(objectId);
        } else if (tipoCodigo == TipoCodigo.extendido && objectIdExt != null) {
            sysCampoFisicoByName = sysCampoFisicoByNameByObjectId.get(objectIdExt);
        } else if (tipoCodigo == TipoCodigo.clc && objectIdClc != null) {
            sysCampoFisicoByName = sysCampoFisicoByNameByObjectId.get(objectIdClc);
        } // end if

        TreeMap<SysCampo, SysCampo> sysCampoFisicoBySysCampoConfigurado = new TreeMap<SysCampo, SysCampo>();
        for (SysCampo sysCampoConfigurado : sysCampoConfiguradoByName.values()) {
            if (sysCampoConfigurado.isExecucao()) {
                continue;
            } // end if
            if (tipoCodigo == TipoCodigo.normal && !sysCampoConfigurado.isGlobal) {
                continue;
            } else if (tipoCodigo == TipoCodigo.extendido && sysCampoConfigurado.isGlobal) {
                continue;
            } // end if

            SysCampo sysCampoFisico = null;
            if (sysCampoFisicoByName != null && sysCampoConfigurado.nomeCampo != null) {
                sysCampoFisico = sysCampoFisicoByName.get(sysCampoConfigurado.nomeCampo.toLowerCase());
            } // end if

//Em modo debug, usa o próprio campo configurado como físico
            if (sysCampoFisico == null && debug) {
                sysCampoFisico = sysCampoConfigurado;
            } // end if

            sysCampoFisicoBySysCampoConfigurado.put(sysCampoConfigurado, sysCampoFisico);
        } // end for
        return sysCampoFisicoBySysCampoConfigurado;
    } // end getSysCampoFisicoBySysCampoConfigurado

    /**
     * Drops physical columns that no configured field claims, after dropping the indexes that use
     * them. Each column is checked for data now: a column with any non-null value is not dropped.
     * Its commands go to codigoExclusaoCamposComConteudo, which is saved to a log and can be run
     * later through excluiCamposComConteudo.
     */
    private StringBuffer getComandosAlteraTabelaExcluiCampos(TipoCodigo tipoCodigo) throws CompTabelaException {
        StringBuffer comandos;
        TreeSet<SysCampo> sysCamposExcluir = getSysCamposExcluir(tipoCodigo);
        if (sysCamposExcluir == null) {
            return null;
        } // end if

//Ao excluir um campo, preciso excluir todos os indices associados àquele campo
        comandos = new StringBuffer();
        StringBuffer comandosAux = getComandosExcluiIndicesByCampo(sysCamposExcluir, tipoCodigo);
        if (comandosAux != null) {
            comandos.append(comandosAux);
        } // end if
        int j = 0;
        // The held-back buffer is rebuilt on each call, so after compila it holds the last target
        // processed. Each call saves its own set through SysExecucao before the next call replaces
        // it.
        codigoExclusaoCamposComConteudo = new StringBuffer();
        codigoExclusaoCamposComConteudo.append(" \n");
        codigoExclusaoCamposComConteudo.append("--" + "Exclusão de campos na tabela " + getNomeAdequado(tipoCodigo) + " \n");
        int i = 0;

        comandos.append(" \n");
        comandos.append("--" + "Exclusão de campos na tabela " + getNomeAdequado(tipoCodigo) + " \n");
        for (SysCampo sysCampoFisico : sysCamposExcluir) {

            if (tipoCodigo == TipoCodigo.normal) {
                StringBuffer comando = new StringBuffer();
                comando.append("--" + "Exclusão do campo: " + sysCampoFisico + " \n");
//Melhor verificar antes de excluir
                if (sysCampoFisico.fkName != null) {
                    comando.append("IF EXISTS(SELECT * FROM SYSCONSTRAINTS WHERE ID=" + objectId + " AND OBJECT_NAME(constid)='" + sysCampoFisico.fkName + "') \n");
                    comando.append("  ALTER TABLE dbo." + getNomeTabela() + " DROP CONSTRAINT " + sysCampoFisico.fkName + " \n");
                } // end if
                comando.append("ALTER TABLE dbo." + getNomeTabela() + " DROP COLUMN " + sysCampoFisico.nomeCampo + " \n");
                // Content is checked when the script is compiled, not when it runs.
                if (sysConexao.campoExisteConteudo(getNomeTabela(), sysCampoFisico.nomeCampo)) {
                    sendMensagem("O campo " + sysCampoFisico + " não será excluido porque possui conteúdo diferente de nulo! \n");
                    if (j > 0) {
                        codigoExclusaoCamposComConteudo.append(" \n");
                    } // end if
                    codigoExclusaoCamposComConteudo.append(comando);
                    ++j;
                    continue;
                } // end if
                if (i > 0) {
                    comandos.append(" \n");
                } // end if
                comandos.append(comando);
                ++i;
                continue;
            } else if (tipoCodigo == TipoCodigo.extendido) {
                StringBuffer comando = new StringBuffer();
                comando.append("--" + "Exclusão do campo: " + sysCampoFisico + " \n");

//Melhor verificar antes de excluir
                if (sysCampoFisico.fkName != null) {
                    comando.append("IF EXISTS(SELECT * FROM SYSCONSTRAINTS WHERE ID=" + objectIdExt + " AND OBJECT_NAME(constid)='" + sysCampoFisico.fkName + "') \n");
                    comando.append("  ALTER TABLE dbo." + getNomeExtendido() + " DROP CONSTRAINT " + sysCampoFisico.fkName + " \n");
                } // end if
                comando.append("ALTER TABLE dbo." + getNomeExtendido() + " DROP COLUMN " + sysCampoFisico.nomeCampo + " \n");

                if (sysConexao.campoExisteConteudo(getNomeExtendido(), sysCampoFisico.nomeCampo)) {
                    sendMensagem("O campo " + sysCampoFisico + " não será excluido porque possui conteúdo diferente de nulo! \n");
                    if (j > 0) {
                        codigoExclusaoCamposComConteudo.append(" \n");
                    } // end if
                    codigoExclusaoCamposComConteudo.append(comando);
                    ++j;
                    continue;
                } // end if
                if (i > 0) {
                    comandos.append(" \n");
                } // end if
                comandos.append(comando);
                ++i;
                continue;
            } else if (tipoCodigo == TipoCodigo.clc) {
                StringBuffer comando = new StringBuffer();
                comando.append("--" + "Exclusão do campo: " + sysCampoFisico + " \n");

                comando.append("ALTER TABLE dbo." + getNomeClc() + " DROP COLUMN " + sysCampoFisico.nomeCampo + " \n");

                if (sysConexao.campoExisteConteudo(getNomeClc(), sysCampoFisico.nomeCampo)) {
                    sendMensagem("O campo " + sysCampoFisico + " não será excluído porque possui conteúdo diferente de nulo! \n");
                    if (j > 0) {
                        codigoExclusaoCamposComConteudo.append(" \n");
                    } // end if
                    codigoExclusaoCamposComConteudo.append(comando);
                    ++j;
                    continue;
                } // end if
                if (i > 0) {
                    comandos.append(" \n");
                } // end if
                comandos.append(comando);
                ++i;
                continue;
            } // end if
            Debug.debug(new Throwable(), "Situação Imprevista");
        } // end for
        if (j > 0) { //Grava o código para poder rodar posteriormente
            String prefixo = "ExclusaoCamposComConteudo_" + getNomeExtendido();
            SysExecucao.getExecucao().saveLog(prefixo, "sql", codigoExclusaoCamposComConteudo);
        } // end if

        if (i == 0) {
            return null;
        } // end if

        comandos.append(" \n");
        return comandos;
    } // end getComandosAlteraTabelaExcluiCampos

    /**
     * Null until a compile has reached the column-drop step.
     */
    public StringBuffer getCodigoExclusaoCamposComConteudo() {
        return codigoExclusaoCamposComConteudo;
    }

    /**
     * Runs the held-back drops, deleting columns that still contain data; a compile must have run
     * first.
     */
    public boolean excluiCamposComConteudo() {
        return sysConexao.executaSQL(codigoExclusaoCamposComConteudo.toString());
    } // end excluiCamposComConteudo


    /**
     * Returns the physical columns of the target minus three groups: those claimed by a named
     * configured field (by name or sysName), the "processoid" column and the Clc marker column.
     * Returns null when the target has no object. In debug mode no field claims a column, so every
     * other column is listed.
     */
    private TreeSet<SysCampo> getSysCamposExcluir(TipoCodigo tipoCodigo) {

        TreeMap<String, SysCampo> sysCampoFisicoByName = null;

        if (tipoCodigo == TipoCodigo.normal && objectId != null) {
            sysCampoFisicoByName = CompTabela.this.sysCampoFisicoByNameByObjectId.get(objectId);
        } else if (tipoCodigo == TipoCodigo.extendido && objectIdExt != null) {
            sysCampoFisicoByName = CompTabela.this.sysCampoFisicoByNameByObjectId.get(objectIdExt);
        } else if (tipoCodigo == TipoCodigo.clc && objectIdClc != null) {
            sysCampoFisicoByName = CompTabela.this.sysCampoFisicoByNameByObjectId.get(objectIdClc);
        }

        if (sysCampoFisicoByName == null) {
            return null;
        }

        TreeSet<SysCampo> sysCamposFisicos = new TreeSet<SysCampo>(sysCampoFisicoByName.values());
        TreeSet<SysCampo> sysCamposExcluir = new TreeSet<SysCampo>(sysCamposFisicos);
        // The ProcessoID column is never listed for dropping.
        SysCampo sysCampoProcessoId = sysCampoFisicoByName.get("processoid");

        //Removeteremos o campo ProcessoId dos campos que serão excluídos.
        if (sysCampoProcessoId != null) {
            sysCamposExcluir.remove(sysCampoProcessoId);
        }

        //Removemos o campo marcador dos campos que serão excluídos
        SysCampo sysCampoMarcador = sysCampoFisicoByName.get(getNomeCampoMarcador().toLowerCase());
        if (sysCampoMarcador != null) {
            sysCamposExcluir.remove(sysCampoMarcador);
        }

        // The configured fields are checked in every scope here, so a column is kept when any
        // field of this table claims it.
        for (SysCampo sysCampoConfigurado : sysCampoConfiguradoByName.values()) {

            if (debug) {
                continue;
            }

            SysCampo sysCampoFisico = null;

            if (sysCampoFisico == null && sysCampoFisicoByName != null && sysCampoConfigurado.nomeCampo != null) {
                sysCampoFisico = sysCampoFisicoByName.get(sysCampoConfigurado.nomeCampo.toLowerCase());
            }

            if (sysCampoFisico == null && sysCampoFisicoByName != null && sysCampoConfigurado.sysName != null) {
                sysCampoFisico = sysCampoFisicoByName.get(sysCampoConfigurado.sysName.toLowerCase());
            }

            if (sysCampoFisico == null) {
                continue;
            }

            sysCamposExcluir.remove(sysCampoFisico);
        }

        return sysCamposExcluir;
    }

    /**
     * Reconciles column grants for each configured field that has a physical partner. Grants
     * without a user id, or already covered by an object-wide grant, are left alone. The
     * configured reader and editor grants are kept and remembered, and other grants are revoked,
     * except read grants on the root Processos base table. Edit grants on process tables outside
     * Clc are always revoked. Missing reader and editor grants are then added under the same
     * object-wide and process-table rules. Returns null when no field needs a change.
     */
    private StringBuffer getComandosAtualizaPermissoes(TipoCodigo tipoCodigo) throws CompTabelaException {

        //Recupera os sysCandidatos possíveis
        TreeMap<SysCampo, SysCampo> sysCampoFisicoBySysCampoConfigurado = getSysCampoFisicoBySysCampoConfigurado(tipoCodigo);
        if (sysCampoFisicoBySysCampoConfigurado == null) {
            return null;
        }


        TreeMap<String, HashSet<Permissao>> permissoesByNomeCampoFisico = null;
        HashSet<Permissao> permissoesAll = null;

        Integer objetoId = getObjectId(tipoCodigo);
        if (objetoId != null) {
            permissoesByNomeCampoFisico = permissoesByNomeCampoFisicoByObjectId.get(objetoId);
        }

        if (permissoesByNomeCampoFisico != null) {
            permissoesAll = permissoesByNomeCampoFisico.get("(all)");
        }

        String nomeAdequado = getNomeAdequado(tipoCodigo);

        StringBuffer comandos = new StringBuffer();
        comandos.append(" \n");
        comandos.append("--Atualização das permissões dos campos da tabela " + getNomeAdequado(tipoCodigo) + " \n");

        int i = 0;

        for (SysCampo sysCampoConfigurado : sysCampoFisicoBySysCampoConfigurado.keySet()) {

            boolean permissaoLeitoresConfigurada = false; //Indica se o parâmetro leitores já está configurado
            boolean permissaoEditoresConfigurada = false; //Indica se o parãmetro editores já está configurado


            SysCampo sysCampoFisico = sysCampoFisicoBySysCampoConfigurado.get(sysCampoConfigurado);

            if (sysCampoFisico == null) {
                continue;
            }

            HashSet<Permissao> permissoes = null;

            if (permissoesByNomeCampoFisico != null) {
                permissoes = permissoesByNomeCampoFisico.get(sysCampoFisico.sysName.toLowerCase());
            }

            //Recuperamos todas as permissões do sysCampoFisico, para que possamos reajustá-las conforme tipoCodigo,
            //tabelaProcesso e raizProcesso.

            if (permissoes == null) {
                permissoes = new HashSet<Permissao>();
            }

            String objeto = nomeAdequado + "(" + sysCampoFisico.sysName + ")";
            // j counts the commands for this field; i counts the fields that got at least one
            // command.
            int j = 0;

            for (Permissao permissao : permissoes) {

                if (permissao.usuarioId == null) {
                    continue;
                }

                // A grant that only mirrors an object-wide grant is neither kept as configured nor
                // revoked.
                if (Permissao.getPermissaoBelongToAllColumns(permissao, permissoesAll) != null) {
                    continue;
                }


                // The flags record that the configured grant already exists, so it is not added
                // again below.
                boolean permissaoConfigurada = false;
                if (permissao.usuarioId.equals(sysCampoConfigurado.leitoresId) && permissao.tipoPermissao == Permissao.TipoPermissao.PERMISSAO_VISUALIZAR_PERMITIR) {
                    permissaoLeitoresConfigurada = true;
                    permissaoConfigurada = true;

                } else if (permissao.usuarioId.equals(sysCampoConfigurado.editoresId) && permissao.tipoPermissao == Permissao.TipoPermissao.PERMISSAO_ALTERAR_PERMITIR) {
                    permissaoEditoresConfigurada = true;
                    permissaoConfigurada = true;
                }

                // By default a permission is revoked unless it is the configured reader or editor
                // grant of this field.
                boolean removePermissao = !permissaoConfigurada;

                //Se for a raizProcesso, então a permissão de leitura, atribuída a qualquer usuário, não deverá ser removida, se o tipoCodigo for 'normal'
                if (isRaizProcesso() && tipoCodigo == TipoCodigo.normal && permissao.tipoPermissao == Permissao.TipoPermissao.PERMISSAO_VISUALIZAR_PERMITIR) {
                    removePermissao = false;
                }

                //Se for uma tabela de um processo, então não poderá ter permissão de edição atribuídas.
                //Esta regra não se aplica, caso o tipoCodigo seja 'clc'

                if (isTabelaProcesso() && tipoCodigo != TipoCodigo.clc && permissao.tipoPermissao == Permissao.TipoPermissao.PERMISSAO_ALTERAR_PERMITIR) {
                    removePermissao = true;
                }

                if (removePermissao) {
                    String comandoRemovePermissao = Permissao.getComandoRemovePermissao(objeto, permissao.userName, null, permissao.tipoPermissao);
                    if (comandoRemovePermissao != null) {
                        if (j > 0) {
                            comandos.append("\n");
                        }
                        comandos.append(comandoRemovePermissao);
                        j++;
                    }
                }
            }


            //Acrescenta o usuário leitor, de acordo com o SysCampoConfigurado.leitoresId
            boolean adicionaPermissaoLeitura = (!permissaoLeitoresConfigurada && sysCampoConfigurado.leitoresId != null && sysCampoConfigurado.leitoresId != 0);

            if (adicionaPermissaoLeitura) {

                Conexao.Usuario usuarioLeitoresId = usuarioByUsuarioId.get(sysCampoConfigurado.leitoresId);
                Permissao permissaoAll = Permissao.getPermissaoAll(nomeAdequado, usuarioLeitoresId.getNomeDb(), Permissao.TipoPermissao.PERMISSAO_VISUALIZAR_PERMITIR, permissoesAll);
                String comandoAdicionaPermissao = Permissao.getComandoAdicionaPermissao(objeto, usuarioLeitoresId.getNomeDb(), null, Permissao.TipoPermissao.PERMISSAO_VISUALIZAR_PERMITIR);

                if (comandoAdicionaPermissao != null && permissaoAll == null) {
                    if (j > 0) {
                        comandos.append("\n");
                    }
                    comandos.append(comandoAdicionaPermissao);
                    j++;
                }
            }


            //Acrescenta o usuário editor, de acordo com o SysCampoConfigurado.editoresId
            boolean adicionaPermissaoEdicao = (!permissaoEditoresConfigurada && sysCampoConfigurado.editoresId != null && sysCampoConfigurado.editoresId != 0);

            if (isTabelaProcesso() && tipoCodigo != TipoCodigo.clc) {
                adicionaPermissaoEdicao = false;
            }

            if (adicionaPermissaoEdicao) {

                Conexao.Usuario usuarioEditoresId = usuarioByUsuarioId.get(sysCampoConfigurado.editoresId);
                Permissao permissaoAll = Permissao.getPermissaoAll(nomeAdequado, usuarioEditoresId.getNomeDb(), Permissao.TipoPermissao.PERMISSAO_ALTERAR_PERMITIR, permissoesAll);

                String comandoAdicionaPermissao = Permissao.getComandoAdicionaPermissao(objeto, usuarioEditoresId.getNomeDb(), null, Permissao.TipoPermissao.PERMISSAO_ALTERAR_PERMITIR);
                if (comandoAdicionaPermissao != null && permissaoAll == null) {
                    if (j > 0) {
                        comandos.append("\n");
                    }
                    comandos.append(comandoAdicionaPermissao);
                    j++;
                }
            }


            if (j == 0) {
                continue;
            }

            comandos.append("\n");
            i++;
        }

        if (i == 0) {
            return null;
        }

        return comandos;
    }

    /**
     * Drops and recreates indexes that exist under their configured sysName but whose definition
     * differs. All drops come before any creation. Returns null when neither list produces
     * commands.
     */
    private StringBuffer getComandosAlteraIndicesModificados(TipoCodigo tipoCodigo) throws CompTabelaException {

        //Pegamos todos os índices que devem ser inseridos, porém estão erroneamente no banco de dados.

        TreeSet<?>[] sysIndicesAlterar = getSysIndicesAlterar(tipoCodigo);
        @SuppressWarnings("unchecked")
        TreeSet<SysIndiceFisico> sysIndicesExcluir = (TreeSet<SysIndiceFisico>) sysIndicesAlterar[0];
        @SuppressWarnings("unchecked")
        TreeSet<SysIndiceConfigurado> sysIndicesInserir = (TreeSet<SysIndiceConfigurado>) sysIndicesAlterar[1];

        if (sysIndicesAlterar == null || sysIndicesAlterar.length == 0) {
            return null;
        }


        StringBuffer comandosExcluiIndices = new StringBuffer();
        StringBuffer comandosInsereIndices = new StringBuffer();

        StringBuffer comandos = new StringBuffer();

        if (sysIndicesExcluir != null && !sysIndicesExcluir.isEmpty()) {
            comandosExcluiIndices = getComandosExcluiIndices(sysIndicesExcluir, tipoCodigo);
        }

        if (sysIndicesInserir != null && !sysIndicesInserir.isEmpty()) {
            comandosInsereIndices = getComandosInsereIndices(sysIndicesInserir, tipoCodigo);
        }

        if (!(comandosExcluiIndices != null && comandosExcluiIndices.length() != 0) && !(comandosInsereIndices != null && comandosInsereIndices.length() != 0)) {
            //Não existe índices a serem excluídos nem inseridos
            return null;
        } else {
            comandos.append(" \n");
            comandos.append("--Recria os indices alterados na tabela: " + getNomeAdequado(tipoCodigo) + " \n");

            if (comandosExcluiIndices != null && comandosExcluiIndices.length() > 0) {
                comandos.append(comandosExcluiIndices);
            }
            if (comandosInsereIndices != null && comandosInsereIndices.length() > 0) {
                comandos.append(comandosInsereIndices);
            }
        }

        return comandos;
    }

    /**
     * Collects the configured indexes of this target that already have a physical index with their
     * sysName, then removes every pair compareSysIndices finds equal. The result is { physical
     * indexes to drop, configured indexes to recreate }. For example, a configured non-clustered
     * IX_A against a clustered physical IX_A stays in both sets.
     */
    private TreeSet<?>[] getSysIndicesAlterar(TipoCodigo tipoCodigo) {

        Integer objectId = getObjectId(tipoCodigo);

        TreeMap<String, SysIndiceFisico> sysIndiceFisicoByName = null;


        if (objectId != null) {
            sysIndiceFisicoByName = CompTabela.this.sysIndiceFisicoByNameByObjectId.get(objectId);
        }

        TreeSet<SysIndiceFisico> sysIndicesFisicos = new TreeSet<SysIndiceFisico>();
        if (sysIndiceFisicoByName != null) {
            sysIndicesFisicos.addAll(sysIndiceFisicoByName.values());
        }

        //Coleta todos os sysIndicesFisicos, que coincidem com todos os índices rementes do tipo de código, porém
        // cuja a definição não corresponde

        TreeSet<SysIndiceFisico> sysIndicesFisicosAux = new TreeSet<SysIndiceFisico>();
        TreeSet<SysIndiceFisico> sysIndicesExcluir = new TreeSet<SysIndiceFisico>();
        TreeSet<SysIndiceConfigurado> sysIndicesInserir = new TreeSet<SysIndiceConfigurado>();

        for (SysIndiceConfigurado sysIndiceConfigurado : sysIndiceConfiguradoByCfopsTabsIndId.values()) {
            if (objectId == null) {
                continue;
            }
            // Only configured indexes whose own target (the base table when global, the extended
            // table otherwise) is this object take part.
            if (!objectId.equals(sysIndiceConfigurado.getObjectId())) {
                continue;
            }

            SysIndiceFisico sysIndiceFisico = null;

            String sysName = sysIndiceConfigurado.sysName;
            if (sysName != null && sysIndiceFisicoByName != null) {
                sysIndiceFisico = sysIndiceFisicoByName.get(sysName.toLowerCase());
            }

            if (sysIndiceFisico == null) {
                continue;
            }

            sysIndicesFisicosAux.add(sysIndiceFisico);
            sysIndicesExcluir.add(sysIndiceFisico);
            sysIndicesInserir.add(sysIndiceConfigurado);
        }


        //Iremos remover da lista de sysIndicesExcluir e sysIndicesInserir, todos os índices que já estão
        //devidamente criados no banco de dados.

        ciclo:
        for (SysIndiceConfigurado sysIndiceConfigurado : new TreeSet<SysIndiceConfigurado>(sysIndicesInserir)) {

            for (SysIndiceFisico sysIndiceFisico : sysIndicesFisicosAux) {

                if (compareSysIndices(sysIndiceConfigurado, sysIndiceFisico) != 0) {
                    continue;
                }

                sysIndicesExcluir.remove(sysIndiceFisico);
                sysIndicesInserir.remove(sysIndiceConfigurado);
                continue ciclo;
            }
        }

        return new TreeSet<?>[]{sysIndicesExcluir, sysIndicesInserir};
    }

    /**
     * On Clc, only the two guarded checks for a primary key and a grouping index are produced,
     * since configured indexes resolve only to the base or extended table. For the other targets,
     * configured indexes with no physical index of their sysName are created.
     */
    private StringBuffer getComandosInsereIndicesNovos(TipoCodigo tipoCodigo) throws CompTabelaException {

        StringBuffer comandos = new StringBuffer();
        StringBuffer comandosAux = null;

        if (tipoCodigo == TipoCodigo.clc) {
            //Deve existir um índice primário na tabela Clc. Vamos inseri-lo, caso não exista
            comandosAux = getComandosCorrigeIndicePrimarioClc();

            if (comandosAux != null) {
                comandos.append(comandosAux);
            }

            //Deve existir índice agrupador na tabela Clc. Vamos inseri-lo, caso não exista

            comandosAux = getComandosCorrigeIndiceAgrupadorClc();

            if (comandosAux != null) {
                comandos.append(comandosAux);
            }

            return comandos;
        }

        TreeSet<SysIndiceConfigurado> sysIndicesInserir = getSysIndicesInserir(tipoCodigo);

        if (sysIndicesInserir == null || sysIndicesInserir.isEmpty()) {
            return null;
        }

        //Pegamos todos os índices que precisam ser inseridos.

        comandosAux = getComandosInsereIndices(sysIndicesInserir, tipoCodigo);
        if (comandosAux == null) {
            return null;
        }

        comandos.append(" \n");
        comandos.append("--Insere todos os índices que ainda não existem na tabela: " + getNomeAdequado(tipoCodigo) + " \n");

        comandos.append(comandosAux);
        return comandos;
    }

    private TreeSet<SysIndiceConfigurado> getSysIndicesInserir(TipoCodigo tipoCodigo) {
        Integer objectId = getObjectId(tipoCodigo);

        TreeMap<String, SysIndiceFisico> sysIndiceFisicoByName = null;

        if (objectId != null) {
            sysIndiceFisicoByName = sysIndiceFisicoByNameByObjectId.get(objectId);
        }

        TreeSet<SysIndiceFisico> sysIndicesFisicos = new TreeSet<SysIndiceFisico>();
        if (sysIndiceFisicoByName != null) {
            sysIndicesFisicos.addAll(sysIndiceFisicoByName.values());
        }

        //Coleta todos os sysIndicesConfigurados do tipo de código que ainda não existem fisicamente

        TreeSet<SysIndiceFisico> sysIndicesFisicosAux = new TreeSet<SysIndiceFisico>();
        TreeSet<SysIndiceConfigurado> sysIndicesInserir = new TreeSet<SysIndiceConfigurado>();

        for (SysIndiceConfigurado sysIndiceConfigurado : sysIndiceConfiguradoByCfopsTabsIndId.values()) {
            if (objectId == null) {
                continue;
            }
            if (!objectId.equals(sysIndiceConfigurado.getObjectId())) {
                continue;
            }

            SysIndiceFisico sysIndiceFisico = null;

            String sysName = sysIndiceConfigurado.sysName;
            if (sysName != null && sysIndiceFisicoByName != null) {
                sysIndiceFisico = sysIndiceFisicoByName.get(sysName.toLowerCase());
            }

            if (sysIndiceFisico != null) {
                continue;
            } else {
                sysIndicesInserir.add(sysIndiceConfigurado);
            }
        }

        //Iremos remover da lista de sysIndicesInserir, todos os índices que já estão
        //devidamente criados no banco de dados.

        for (SysIndiceConfigurado sysIndiceConfigurado : new TreeSet<SysIndiceConfigurado>(sysIndicesInserir)) {

            for (SysIndiceFisico sysIndiceFisico : sysIndicesFisicosAux) {

                if (compareSysIndices(sysIndiceConfigurado, sysIndiceFisico) != 0) {
                    continue;
                }

                sysIndicesInserir.remove(sysIndiceConfigurado);
            }
        }

        return sysIndicesInserir;
    }

    /**
     * Adds a clustered primary key on the key column unless the Clc table already has a primary
     * key constraint; the check runs when the script runs.
     */
    private StringBuffer getComandosCorrigeIndicePrimarioClc() {

        StringBuffer comandos = new StringBuffer();
        comandos.append(" \n");
        comandos.append("--Verifica ou cria índice primário na tabela Clc \n");
        comandos.append("IF NOT EXISTS(SELECT * FROM SysConstraints WHERE SysConstraints.ID=OBJECT_ID('" + getNomeClc() + "') AND OBJECTPROPERTY(constid, 'IsPrimaryKey')=1) \n");
        comandos.append("  ALTER TABLE " + getNomeClc() + " ADD PRIMARY KEY CLUSTERED (" + getNomeChavePrimaria() + ") \n");
        return comandos;
    }

    /**
     * When CTCFOPsCampoID is set, creates an index named after the Clc table and the field, unless
     * SysIndexes already lists an index of the Clc object, within the status filter, that contains
     * that column.
     */
    private StringBuffer getComandosCorrigeIndiceAgrupadorClc() {
        StringBuffer comandos = new StringBuffer();


        if (ctCfopsCampoId == null) {
            return null;
        }

        SysCampo ctCfopsCampo = sysCampoConfiguradoByCode.get(ctCfopsCampoId);

        comandos.append(" \n");
        comandos.append("--Verifica ou cria índice agrupador na tabela Clc \n");
        comandos.append("IF NOT EXISTS(SELECT * FROM SysIndexes INNER JOIN SysIndexKeys ON SysIndexes.ID=SysIndexKeys.ID AND SysIndexes.INDID=SysIndexKeys.INDID \n");
        comandos.append("                WHERE SysIndexes.ID=" + getObjectId(TipoCodigo.clc) + " AND (status & 64)=0 AND COL_NAME(SysIndexes.ID,ColID)='" + ctCfopsCampo.nomeCampo + "') \n");
        comandos.append("  CREATE INDEX " + getNomeClc() + "_" + ctCfopsCampo.nomeCampo + " ON " + getNomeClc() + "(" + ctCfopsCampo.nomeCampo + ") ");
        return comandos;
    }

    /**
     * Collects the configured indexes that use the given fields, keeping those of global fields
     * for the base table and of local fields for the extended table. For Clc none are kept, so no
     * indexes are produced there. Every index of a kept field is created, whatever the index's own
     * scope.
     */
    private StringBuffer getComandosInsereIndicesByCampo(Collection<SysCampo> sysCampoConfigurados, TipoCodigo tipoCodigo) throws CompTabelaException {

        TreeSet<SysIndiceConfigurado> sysIndices = new TreeSet<SysIndiceConfigurado>();

        for (SysCampo sysCampoConfigurado : sysCampoConfigurados) {

            if (!sysIndicesConfiguradosBySysCampo.containsKey(sysCampoConfigurado)) {
                continue;
            }

            if (!(
                    (tipoCodigo == TipoCodigo.normal && !sysCampoConfigurado.isGlobal) ||
                            (tipoCodigo == TipoCodigo.extendido && sysCampoConfigurado.isGlobal) ||
                            tipoCodigo == TipoCodigo.clc
                    ))

            {
                sysIndices.addAll(sysIndicesConfiguradosBySysCampo.get(sysCampoConfigurado));
            }
        }

        StringBuffer comandosAux = getComandosInsereIndices(sysIndices, tipoCodigo);
        if (comandosAux == null) {
            return null;
        }

        StringBuffer comandos = new StringBuffer();
        comandos.append(" \n");
        comandos.append("--Inserção de todos os indices que dependem dos campos: " + sysCampoConfigurados + " \n");
        comandos.append(comandosAux);
        return comandos;
    }

  /**
   * Builds creation commands for each configured index. Key columns come from the items in Ordem
   * order, or are the single column stem + "ID" for an extended key; indexes without loaded items
   * are skipped. Primary and unique indexes become named constraints without INCLUDE, and the
   * others become CREATE INDEX. A unique non-clustered index on Nome, Cidade with no filegroup
   * yields ALTER TABLE Clientes ADD CONSTRAINT IX_X UNIQUE NONCLUSTERED (Nome, Cidade) ON
   * [PRIMARY].
   */
  private StringBuffer getComandosInsereIndices(TreeSet<SysIndiceConfigurado> sysIndicesConfigurados, TipoCodigo tipoCodigo) throws CompTabelaException {
    if(sysIndicesConfigurados == null || sysIndicesConfigurados.isEmpty())
      return null;

    StringBuffer comandos = new StringBuffer();
    int i = 0;
    for(SysIndiceConfigurado sysIndiceConfigurado : sysIndicesConfigurados) {

      //montagem da lista de campos do índice
      String colunas = "";
      int j = 0;
      // An extended key has no item with a field, so its column name is built instead of read.
      if(!sysIndiceConfigurado.isChaveExtendida()) {
        TreeSet<SysIndicesItem> sysIndicesItems = sysIndicesItemsBySysIndiceConfigurado.get(sysIndiceConfigurado);

        if(sysIndicesItems == null)
          continue;

        for(SysIndicesItem sysIndicesItem : sysIndicesItems) {
          SysCampo sysCampo = sysCampoConfiguradoByCode.get(sysIndicesItem.campoId);
          if(j > 0)
            colunas = colunas + ", ";
          colunas = colunas + sysCampo.nomeCampo;
          j++;
        }
      } else {
        colunas = getNomeTabel()+"ID";
        j++;
      }

      //montagem dos discriminadores (UNIQUE, CLUSTERED, PRIMARY KEY, etc)
      String hint = "";
      // Primary key and unique indexes are created as table constraints; other indexes use CREATE
      // INDEX.
      boolean isConstraint = false;
      int k = 0;
      if(sysIndiceConfigurado.isPrimary != null && sysIndiceConfigurado.isPrimary) {
        if(k > 0)
          hint = hint + " ";
        hint = hint + "PRIMARY KEY";
        isConstraint = true;
        k++;
      } else if(sysIndiceConfigurado.isUnique != null && sysIndiceConfigurado.isUnique) {
        if(k > 0)
          hint = hint + " ";
        hint = hint + "UNIQUE";
        isConstraint = true;
        k++;
      }
      // Every index gets CLUSTERED or NONCLUSTERED, so the hint always holds at least one word and
      // is padded with a space on each side.
      if(sysIndiceConfigurado.isClustered != null && sysIndiceConfigurado.isClustered) {
        if(k > 0)
          hint = hint + " ";
        hint = hint + "CLUSTERED";
        k++;
      } else {
        if(k > 0)
          hint = hint + " ";
        hint = hint + "NONCLUSTERED";
        k++;
      }

      if(k > 0)
        hint = " "+hint+" ";
      else
        hint = " ";

      //montagem da cláusula INCLUDE
      String include = sysIndiceConfigurado.include;
      if(include != null && !include.isEmpty())
        include = " INCLUDE ("+include+")";
      else
        include = "";

      //montagem da cláusula ON FILEGROUP
      String filegroup = sysIndiceConfigurado.filegroup;
      // Unlike table creation, index commands always carry an ON clause, defaulting to [PRIMARY].
      if(filegroup != null && !filegroup.isEmpty() && !filegroup.equalsIgnoreCase("PRIMARY"))
        filegroup = " ON "+filegroup;
      else
        filegroup = " ON [PRIMARY]";

      if(tipoCodigo == TipoCodigo.normal) {
        //montagem do comando de inserção do índice
        if(i > 0)
          comandos.append(" \n");
        comandos.append("--Inserção do indice: "+sysIndiceConfigurado+" \n");
        // The name check lets a rerun skip indexes that already exist. After creation, the
        // CFOPsTabsInds row is synced with the new physical name, object id and index id.
        comandos.append("IF NOT EXISTS(SELECT * FROM SYSINDEXES WHERE ID=OBJECT_ID('"+getNomeTabela()+"') AND NAME='"+sysIndiceConfigurado.nomeIndice+"') \n");
        comandos.append("  BEGIN \n");
        if(isConstraint) {
          comandos.append("  ALTER TABLE "+getNomeTabela()+" ADD CONSTRAINT "+sysIndiceConfigurado.nomeIndice+hint+"("+colunas+")"+filegroup+" \n");
        } else {
          comandos.append("  CREATE"+hint+"INDEX "+sysIndiceConfigurado.nomeIndice+" ON "+getNomeTabela()+"("+colunas+")"+include+filegroup+" \n");
        }

        //montagem do comando de update do CFOPsTabsInds
        comandos.append("  UPDATE CFOPsTabsInds SET CTISysName=name, CTISysObjectID=id , CTIIndId=indid \n");
        comandos.append("    FROM CFOPsTabsInds INNER JOIN SysIndexes ON CFOPsTabsInd=name WHERE CFOPsTabsInd_ID="+sysIndiceConfigurado.cfopsTabsIndId+" \n");
        comandos.append("  END");
        i++;
      } else if(tipoCodigo == TipoCodigo.extendido) {
        if(i > 0)
          comandos.append(" \n");
        comandos.append("--Inserção do indice: "+sysIndiceConfigurado+" \n");
        comandos.append("IF NOT EXISTS(SELECT * FROM SYSINDEXES WHERE ID=OBJECT_ID('"+getNomeExtendido()+"') AND NAME='"+sysIndiceConfigurado.nomeIndice+"') \n");
        comandos.append("  BEGIN \n");
        if(isConstraint) {
          comandos.append("  ALTER TABLE "+getNomeExtendido()+" ADD CONSTRAINT "+sysIndiceConfigurado.nomeIndice+hint+"("+colunas+")"+filegroup+" \n");
        } else {
          comandos.append("  CREATE"+hint+"INDEX "+sysIndiceConfigurado.nomeIndice+" ON "+getNomeExtendido()+"("+colunas+")"+include+filegroup+" \n");
        }

        //montagem do comando de update do CFOPsTabsInds
        comandos.append("  UPDATE CFOPsTabsInds SET CTISysName=name, CTISysObjectID=id , CTIIndId=indid \n");
        comandos.append("    FROM CFOPsTabsInds INNER JOIN SysIndexes ON CFOPsTabsInd=name WHERE CFOPsTabsInd_ID="+sysIndiceConfigurado.cfopsTabsIndId+" \n");
        comandos.append("  END");
        i++;
      } else if(tipoCodigo == TipoCodigo.clc) {
        if(i > 0)
          comandos.append(" \n");
        comandos.append("--Inserção do indice: "+sysIndiceConfigurado+" \n");
        comandos.append("IF NOT EXISTS(SELECT * FROM SYSINDEXES WHERE ID=OBJECT_ID('"+getNomeClc()+"') AND NAME='"+sysIndiceConfigurado.nomeIndice+"') \n");
        if(isConstraint) {
          comandos.append("  ALTER TABLE "+getNomeClc()+" ADD CONSTRAINT "+sysIndiceConfigurado.nomeIndice+hint+"("+colunas+")"+filegroup+" \n");
        } else {
          comandos.append("  CREATE"+hint+"INDEX "+sysIndiceConfigurado.nomeIndice+" ON "+getNomeClc()+"("+colunas+")");
        }
        i++;
      } else
        Debug.debug(new Throwable(), "Situação Imprevista");
    }

    if(i == 0)
      return null;

    comandos.append(" \n");
    return comandos;
  }

  /**
   * Renames physical indexes, found through a configured sysName, whose current name differs from
   * the configured name ignoring case, then records the new name. Both guards are checked at
   * execution time. Renaming a constraint also renames its backing index, so at most one of the
   * two renames fires. Returns an empty buffer, not null, when nothing is renamed.
   */
  private StringBuffer getComandosRenomeiaIndices(TipoCodigo tipoCodigo) throws CompTabelaException {
    StringBuffer comandos = new StringBuffer();

    Integer objectId = getObjectId(tipoCodigo);

    if(objectId == null)
      return null;

    int i = 0;
    for(SysIndiceConfigurado sysIndiceConfigurado : sysIndiceConfiguradoBySysName.values()) {
      //descarta índices que não façam parte da tabela objeto
      if(sysIndiceConfigurado.getObjectId() != objectId)
        continue;

      //Índices configurados sem nome não deveriam existir
      if(sysIndiceConfigurado.sysName == null)
        throw new CompTabelaException("O índice cadastrado ID:"+sysIndiceConfigurado+" está sem nome!");

      TreeMap<String, SysIndiceFisico> sysIndiceFisicoByName = sysIndiceFisicoByNameByObjectId.get(objectId);
      if(sysIndiceFisicoByName == null)
        continue;//se não existe nenhum índice físico na tabela objeto então não deveremos renomear nada

      SysIndiceFisico sysIndiceFisico = sysIndiceFisicoByName.get(sysIndiceConfigurado.sysName.toLowerCase());

      if(sysIndiceFisico == null)
        continue;
      else if(sysIndiceFisico.nomeIndice.equalsIgnoreCase(sysIndiceConfigurado.nomeIndice))
        continue;

      if(i > 0)
        comandos.append(" \n");
      comandos.append("--Índice: "+sysIndiceFisico+" renomeado para "+sysIndiceConfigurado+" \n");
      comandos.append("IF EXISTS(SELECT * FROM SYSCONSTRAINTS WHERE ID="+sysIndiceFisico.getObjectId()+" AND OBJECT_NAME(constid)='"+sysIndiceFisico.nomeIndice+"') \n");
      comandos.append("  EXEC SP_RENAME '"+sysIndiceFisico.nomeIndice+"', '"+sysIndiceConfigurado.nomeIndice+"', 'OBJECT' \n");
      comandos.append("IF EXISTS(SELECT * FROM SYSINDEXES WHERE ID="+sysIndiceFisico.getObjectId()+" AND NAME='"+sysIndiceFisico.nomeIndice+"') \n");
      comandos.append("  EXEC SP_RENAME '"+getNomeAdequado(sysIndiceFisico.getObjectId())+"."+sysIndiceFisico.nomeIndice+"', '"+sysIndiceConfigurado.nomeIndice+"', 'INDEX' \n");
      comandos.append("UPDATE CFOPsTabsInds SET CTISysName='"+sysIndiceConfigurado.nomeIndice+"', CTISysObjectID=OBJECT_ID('"+getNomeAdequado(sysIndiceFisico.getObjectId())+"') " +
          "WHERE CFOPsTabsInd_ID="+sysIndiceConfigurado.cfopsTabsIndId);
      i++;
    }

    if(i == 0)
      return comandos;//não há nada a renomear

    comandos.append(" \n");
    return comandos;

  }

  /**
   * Drops physical indexes that are no longer configured. When one of them is a primary key, every
   * foreign key referencing the object is dropped first, since a referenced key cannot be dropped.
   * getComandosRecuperaReferencias re-adds those foreign keys at the end of the alter script.
   */
  private StringBuffer getComandosExcluiIndicesRemovidos(TipoCodigo tipoCodigo) throws CompTabelaException {
    TreeSet<SysIndiceFisico> sysIndicesExcluir = getSysIndicesExcluir(tipoCodigo);
    if(sysIndicesExcluir==null || sysIndicesExcluir.isEmpty())
      return null;

    StringBuffer comandosAux = new StringBuffer();
    StringBuffer comandos = new StringBuffer();

    //identifica se algum dos índices a serem excluídos é PrimaryKey
    boolean hasPrimaryKey = false;
    for(SysIndiceFisico sysIndiceFisico : sysIndicesExcluir) {
      if(sysIndiceFisico.isPrimary) {
        hasPrimaryKey = true;
        break;
      }
    }

    // Referencing foreign keys are dropped only when a primary key is among the indexes removed.
    if(hasPrimaryKey) {
      comandos.append(" \n");
      comandosAux = getComandosExcluiReferencias(getObjectId(tipoCodigo));
    }
    if(comandosAux!=null)
      comandos.append(comandosAux+"\n");

    comandosAux = getComandosExcluiIndices(sysIndicesExcluir, tipoCodigo);
    if(comandosAux==null)
      return null;

    comandos.append(" \n");
    comandos.append("--Exclusão de todos os índices que foram removidos da tabela: "+getNomeAdequado(tipoCodigo)+" \n");
    comandos.append(comandosAux);
    return comandos;
  }

  /**
   * Starts with every physical index of the object and removes those whose name is some configured
   * index's sysName. It then removes those equal in definition to a configured index that has no
   * physical match. The physical-first comparison skips the name, so an index configured under
   * another sysName, but with the same flags, keys, filegroup and include, is kept.
   */
  private TreeSet<SysIndiceFisico> getSysIndicesExcluir(TipoCodigo tipoCodigo) {
    Integer objectId = getObjectId(tipoCodigo);
    if(objectId==null)
      return null;
    TreeMap<String, SysIndiceFisico> sysIndiceFisicoByName = sysIndiceFisicoByNameByObjectId.get(objectId);
    if(sysIndiceFisicoByName==null)
      return null;

    TreeSet<SysIndiceConfigurado> sysIndicesConfiguradosAux = new TreeSet<SysIndiceConfigurado>();
    TreeSet<SysIndiceFisico> sysIndicesExcluir = new TreeSet<SysIndiceFisico>(sysIndiceFisicoByName.values());

    //separa os índices configurados que já existem em SysIndexes
    for(SysIndiceConfigurado sysIndiceConfigurado : sysIndiceConfiguradoByCfopsTabsIndId.values()) {
      SysIndiceFisico sysIndiceFisico = null;
      String sysName = sysIndiceConfigurado.sysName;
      if(sysName != null)
        sysIndiceFisico = sysIndiceFisicoByName.get(sysName.toLowerCase());
      if(sysIndiceFisico == null)
        sysIndicesConfiguradosAux.add(sysIndiceConfigurado);
      else
        sysIndicesExcluir.remove(sysIndiceFisico);
    }

    //exclui da lista de índices a serem excluídos aqueles que ainda existem (quanto à configuração)
    for(SysIndiceFisico sysIndiceFisico : new TreeSet<SysIndiceFisico>(sysIndicesExcluir)) {
      for(SysIndiceConfigurado sysIndiceConfigurado : sysIndicesConfiguradosAux) {
        if(compareSysIndices(sysIndiceFisico, sysIndiceConfigurado) == 0)
          sysIndicesExcluir.remove(sysIndiceFisico);
      }
    }
    return sysIndicesExcluir;
  }

  /**
   * Physical indexes that use any of the given fields, deduplicated by name. Null entries and
   * fields without indexes are skipped.
   */
  private StringBuffer getComandosExcluiIndicesByCampo(Collection<SysCampo> sysCampoFisicos, TipoCodigo tipoCodigo) throws CompTabelaException {
    TreeSet<SysIndiceFisico> sysIndices = new TreeSet<SysIndiceFisico>();
    for(SysCampo sysCampoFisico : sysCampoFisicos) {
      if(sysCampoFisico == null || !sysIndicesFisicosBySysCampo.containsKey(sysCampoFisico))
        continue;

      sysIndices.addAll(sysIndicesFisicosBySysCampo.get(sysCampoFisico));
    }

    StringBuffer comandosAux = getComandosExcluiIndices(sysIndices, tipoCodigo);
    if(comandosAux==null)
      return null;

    StringBuffer comandos = new StringBuffer();
    comandos.append(" \n");
    comandos.append("--Exclusão de todos os indices que dependem dos campos: "+sysCampoFisicos+" \n");
    comandos.append(comandosAux);
    return comandos;
  }

  /**
   * Drop commands for every foreign key that references the object, each guarded by OBJECT_ID so
   * that a constraint already gone is skipped. Returns null when there are none or the read fails.
   */
  private StringBuffer getComandosExcluiReferencias(Integer objectId) {
    if(objectId==null)
      return null;

    String query = "SELECT OBJECT_NAME(fkeyid) FKeyName, OBJECT_NAME(constid) ConstraintName \n"
      + "  FROM sysforeignkeys WHERE rkeyid="+objectId;

    ArrayList<Map<String, Object>> registros = sysConexao.readRegistrosToArrayListOfMap(query);

    if(registros==null)
      return null;

    StringBuffer comandos = new StringBuffer();
    comandos.append(" \n");
    comandos.append("--Comandos de exclusão de todas as referencias ao objeto "+getNomeAdequado(objectId)+"\n");
    int i = 0;
    String fKeyName, constraintName;
    for(Map<String,Object> registro: registros) {

      //fkeyid é o Id do objeto que referencia a tabela/objeto dado
      fKeyName = (String)registro.get("FKeyName");      //nome do objeto que referencia a tabela/objeto dado
      constraintName = (String)registro.get("ConstraintName");  //nome da constraint que referencia a tabela/objeto dado

      if(i>0)
        comandos.append(" \n");

      String comando =
        "IF (OBJECT_ID('"+constraintName+"') IS NOT NULL) \n" +
        "  ALTER TABLE " + fKeyName + " DROP CONSTRAINT "+constraintName;
      comandos.append(comando);

      i++;
    }

    if(i==0)
      return null;

    return comandos;
  }

  /**
   * Re-creation commands for every foreign key that references the object, each added under its
   * old name only when OBJECT_ID shows it missing. One command is produced per sysforeignkeys row.
   */
  private StringBuffer getComandosRecuperaReferencias(Integer objectId) {
    if(objectId==null)
      return null;

    //fkeyid é o Id do objeto que referencia a tabela/objeto dado
    String query = "SELECT OBJECT_NAME(fkeyid) FKeyName, OBJECT_NAME(constid) ConstraintName, col_name(fkeyId, fkey) FKeyColName, OBJECT_NAME(rkeyid) RKeyName, col_name(rkeyId, rkey) RKeyColName \n"
      + "  FROM sysforeignkeys WHERE rkeyid="+objectId;

    ArrayList<Map<String, Object>> registros = sysConexao.readRegistrosToArrayListOfMap(query);

    if(registros==null)
      return null;

    StringBuffer comandos = new StringBuffer();
    comandos.append(" \n");
    comandos.append("--Comandos de recuperação de todas as referencias ao objeto "+getNomeAdequado(objectId)+"\n");

    int i = 0;
    String fKeyName, constraintName, fKeyColName, rKeyName, rKeyColName;
    for(Map<String,Object> registro: registros) {
      fKeyName = (String)registro.get("FKeyName");      //nome do objeto que referencia a tabela/objeto dado
      constraintName = (String)registro.get("ConstraintName");  //nome da constraint que referencia a tabela/objeto dado
      fKeyColName = (String)registro.get("FKeyColName");    //nome da coluna no objeto referenciador (que possue a referencia)
      rKeyName = (String)registro.get("RKeyName");      //nome do objeto referenciado
      rKeyColName = (String)registro.get("RKeyColName");    //nome da coluna referenciada

      if(i>0)
        comandos.append(" \n");

      String comando =
        "IF (OBJECT_ID('"+constraintName+"') IS NULL) \n" +
        "  ALTER TABLE " + fKeyName + " ADD CONSTRAINT "+ constraintName + " FOREIGN KEY (" + fKeyColName + ") REFERENCES " + rKeyName + "("+rKeyColName+")";
      comandos.append(comando);

      i++;
    }
    if(i==0)
      return null;

    return comandos;
  }


  /**
   * Drops each physical index from the target as a constraint or as an index, whichever exists
   * when the script runs. After a constraint drop its index is gone, so the second guard is false.
   * Index names are bracketed.
   */
  private StringBuffer getComandosExcluiIndices(TreeSet<SysIndiceFisico> sysIndicesFisicos, TipoCodigo tipoCodigo) throws CompTabelaException {
    if(sysIndicesFisicos == null || sysIndicesFisicos.isEmpty()) {
      return null;
    }
    StringBuffer comandos = new StringBuffer();
    int i = 0;
    for(SysIndiceFisico sysIndiceFisico: sysIndicesFisicos) {
      if( tipoCodigo == TipoCodigo.normal ) {
        if(i > 0) {
          comandos.append(" \n");
        }
        comandos.append("--Exclusão do índice: " + sysIndiceFisico + " \n");
        comandos.append("IF EXISTS(SELECT * FROM SYSCONSTRAINTS WHERE ID=OBJECT_ID('" + getNomeTabela() + "') AND OBJECT_NAME(constid)='" + sysIndiceFisico.nomeIndice + "') \n");
        comandos.append("  ALTER TABLE dbo." + getNomeTabela() + " DROP CONSTRAINT " + sysIndiceFisico.nomeIndice +" \n");
        comandos.append("IF EXISTS(SELECT * FROM SYSINDEXES WHERE ID=OBJECT_ID('" + getNomeTabela() + "') AND NAME='" + sysIndiceFisico.nomeIndice +"') \n");
        comandos.append("  DROP INDEX " + getNomeTabela() + ".[" + sysIndiceFisico.nomeIndice +"]");
        i++;
      }else if( tipoCodigo == TipoCodigo.extendido ) {
        if(i > 0) {
          comandos.append(" \n");
        }
        comandos.append("--Exclusão do índice: " + sysIndiceFisico + " \n");
        comandos.append("IF EXISTS(SELECT * FROM SYSCONSTRAINTS WHERE ID=OBJECT_ID('" + getNomeExtendido()+ "') AND OBJECT_NAME(constid)='" + sysIndiceFisico.nomeIndice + "') \n");
        comandos.append("  ALTER TABLE dbo." + getNomeExtendido() + " DROP CONSTRAINT " + sysIndiceFisico.nomeIndice +" \n");
        comandos.append("IF EXISTS(SELECT * FROM SYSINDEXES WHERE ID=OBJECT_ID('" + getNomeExtendido() + "') AND NAME='" + sysIndiceFisico.nomeIndice +"') \n");
        comandos.append("  DROP INDEX " + getNomeExtendido() + ".[" + sysIndiceFisico.nomeIndice +"]");
        i++;
      }else if( tipoCodigo == TipoCodigo.clc ) {
        if(i > 0) {
          comandos.append(" \n");
        }
        comandos.append("--Exclusão do índice: " + sysIndiceFisico + " \n");
        comandos.append("IF EXISTS(SELECT * FROM SYSCONSTRAINTS WHERE ID=OBJECT_ID('" + getNomeClc()+ "') AND OBJECT_NAME(constid)='" + sysIndiceFisico.nomeIndice + "') \n");
        comandos.append("  ALTER TABLE dbo." + getNomeClc() + " DROP CONSTRAINT " + sysIndiceFisico.nomeIndice +" \n");
        comandos.append("IF EXISTS(SELECT * FROM SYSINDEXES WHERE ID=OBJECT_ID('" + getNomeClc() + "') AND NAME='" + sysIndiceFisico.nomeIndice +"') \n");
        comandos.append("  DROP INDEX " + getNomeClc() + ".[" + sysIndiceFisico.nomeIndice +"]");
        i++;
      }else {
        Debug.debug(new Throwable(), "Situação Imprevista");
      }
    }
    if(i == 0) {
      return null;
    }
    comandos.append(" \n");

    return comandos;
  }

  private StringBuffer getComandosCriaRecriaTrigger() throws CompTabelaException {
    String nomeTrigger = getNomeTabela() + "Upd";
    boolean triggerExiste = sysConexao.objetoExiste(nomeTrigger);
    StringBuffer comandos = new StringBuffer();
    // Process tables keep no trigger of this name.
    if(isTabelaProcesso()) {
      if(triggerExiste == false) {
        return null;
      }
      comandos.append("DROP TRIGGER " + nomeTrigger);
      return comandos;
    }
    String createUpdate = "CREATE";
    if(triggerExiste) {
      createUpdate = "ALTER";
    }
    comandos.append(createUpdate + " TRIGGER " + nomeTrigger + " ON " + getNomeTabela() + " FOR INSERT, UPDATE, DELETE AS \n");
    comandos.append("  DECLARE @CurrentUserID INT \n");
    comandos.append("  DECLARE @ID            INT \n");
    comandos.append("  SET @CurrentUserID=dbo.GetCurrentUserID() \n");
    // The bypass text is placed before the delete check and the audit update, so it runs first.
    if(bypassTrigger != null && !bypassTrigger.isEmpty()) {
      comandos.append(UtilString.indentString(bypassTrigger, 2));
      comandos.append("\n");
    }
    if(deletabilidade != null && !deletabilidade.isEmpty()) {
      comandos.append(getComandosCondicaoExclusao());
    }
    comandos.append(getComandosCriaRecriaTriggerUpdate());
    // Rows are joined on the primary key. A deleted key with no inserted partner logs 'E', and an
    // inserted key with no deleted partner logs 'I'. Updates match on both sides and are excluded
    // by the WHERE clause, so deleting row 7 gives one row with LRegID 7 and type 'E'.
    comandos.append("  INSERT INTO Logs(LTabelaID, LRegID, LTime, LUsID, LType) \n");
    comandos.append("    SELECT " + tabelaId + ", COALESCE(INSERTED." + getNomeTabel() + "_ID, DELETED." + getNomeTabel() + "_ID), GETDATE(), @CurrentUserID, \n");
    comandos.append("           CASE WHEN INSERTED." + getNomeTabel() + "_ID IS NULL THEN 'E' WHEN DELETED." + getNomeTabel() + "_ID IS NULL THEN 'I' ELSE '@' END \n");
    comandos.append("      FROM INSERTED FULL OUTER JOIN DELETED ON INSERTED." + getNomeTabel() + "_ID=DELETED." + getNomeTabel() + "_ID \n");
    comandos.append("      WHERE INSERTED." + getNomeTabel() + "_ID IS NULL OR DELETED." + getNomeTabel() + "_ID IS NULL OPTION(KEEPFIXED PLAN)");

    return comandos;
  }

  /**
   * Looks for a deleted key that was not reinserted and fails the deletability predicate. If one
   * exists, it raises the error with the table name and that id, ends the transaction and returns
   * before any later trigger step.
   */
  private StringBuffer getComandosCondicaoExclusao() {
    StringBuffer comandos = new StringBuffer();
    comandos.append("  SET @ID=NULL  \n");
    comandos.append("  SELECT @ID=DELETED." + getNomeTabel() + "_ID \n");
    comandos.append("    FROM DELETED \n");
    comandos.append("    WHERE DELETED." + getNomeTabel() + "_ID NOT IN(SELECT INSERTED." + getNomeTabel() + "_ID FROM INSERTED) \n");
    comandos.append("      AND NOT(" + deletabilidade + ") \n");
    comandos.append("  IF @ID IS NOT NULL  \n");
    comandos.append("    BEGIN RAISERROR(50926, -1, 1, '" + getNomeTabela() + "', @ID) IF @@TRANCOUNT>1 COMMIT ELSE ROLLBACK RETURN END \n");

    return comandos;
  }

  /**
   * SET list holding only the audit columns this table configures. CriadorID keeps an existing
   * value, while UltUsuID and UltAtual take the current user and time. With none configured, an
   * empty buffer is returned and the trigger has no UPDATE.
   */
  private StringBuffer getComandosCriaRecriaTriggerUpdate() {
    StringBuffer comandos = new StringBuffer();
    comandos.append("  UPDATE " + getNomeTabela() + " SET ");
    int i = 0;
    if(sysCampoConfiguradoByName.containsKey("criadorid")) {
      if(i > 0) {
        comandos.append(", ");
      }
      comandos.append("CriadorID=ISNULL(CriadorID, @CurrentUserID)");
      i++;
    }
    if(sysCampoConfiguradoByName.containsKey("ultusuid")) {
      if(i > 0) {
        comandos.append(", ");
      }
      comandos.append("UltUsuID=@CurrentUserID");
      i++;
    }
    if(sysCampoConfiguradoByName.containsKey("ultatual")) {
      if(i > 0) {
        comandos.append(", ");
      }
      comandos.append("UltAtual=GETDATE()");
      i++;
    }
    if(i == 0) {
      return new StringBuffer();
  }
    comandos.append("\n");
    comandos.append("    WHERE " + getNomeTabel() + "_ID IN (SELECT INSERTED." + getNomeTabel() + "_ID FROM INSERTED) \n");
    return comandos;
  }

  /**
   * Configured-first comparison used to find indexes already in place. After the name, flags and
   * key columns, filegroups are compared ignoring case, with a missing one ranking below a present
   * one. Include lists are compared only when both filegroups are present and equal, as sets of
   * trimmed names ignoring case and order. "A, B" and "B,A" each split into two names, every name
   * finds a partner, and the result is 0.
   */
  private int compareSysIndices(SysIndiceConfigurado sysIndiceConfigurado, SysIndiceFisico sysIndiceFisico) {
    int cmp = compareSysIndicesAux(sysIndiceConfigurado, sysIndiceFisico); if( cmp != 0) {return cmp;}
    if(sysIndiceConfigurado.filegroup == null && sysIndiceFisico.filegroup == null) {
      return 0;} else if(sysIndiceConfigurado.filegroup == null && sysIndiceFisico.filegroup != null) {
        return Integer.MIN_VALUE; } else if(sysIndiceConfigurado.filegroup != null && sysIndiceFisico.filegroup == null) {
          return Integer.MAX_VALUE; }else {cmp = sysIndiceConfigurado.filegroup.compareToIgnoreCase(sysIndiceFisico.filegroup); if( cmp != 0) {return cmp;}}
    if(sysIndiceConfigurado.include == null && sysIndiceFisico.include == null) {
      return 0; } else if(sysIndiceConfigurado.include == null && sysIndiceFisico.include != null) {
        return Integer.MIN_VALUE; } else if(sysIndiceConfigurado.include != null && sysIndiceFisico.include == null) {
          return Integer.MAX_VALUE; }else {
            String[] includeConfigurado = sysIndiceConfigurado.include.split(",");
            String[] includeFisico = sysIndiceFisico.include.split(",");
            cmp = includeConfigurado.length - includeFisico.length; if( cmp != 0) {return cmp;}
            for(String c : includeConfigurado) {
              cmp = 1; for(String f : includeFisico) {
                if(c.trim().compareToIgnoreCase(f.trim()) == 0) {
                  cmp = 0; break;}}
              if( cmp != 0) {return cmp;}}}
    return cmp;
  }

  /**
   * Same test with the physical index first. The filegroup and include rules are mirrored, and the
   * auxiliary step it calls does not compare names.
   */
  private int compareSysIndices(SysIndiceFisico sysIndiceFisico, SysIndiceConfigurado sysIndiceConfigurado) {
    int cmp = compareSysIndicesAux(sysIndiceFisico, sysIndiceConfigurado); if( cmp != 0) {return cmp;}
    if(sysIndiceFisico.filegroup == null && sysIndiceConfigurado.filegroup == null) {
      return 0;} else if(sysIndiceFisico.filegroup == null && sysIndiceConfigurado.filegroup != null) {
        return Integer.MIN_VALUE; } else if(sysIndiceFisico.filegroup != null && sysIndiceConfigurado.filegroup == null) {
          return Integer.MAX_VALUE; }else {  cmp = sysIndiceFisico.filegroup.compareToIgnoreCase(sysIndiceConfigurado.filegroup); if( cmp != 0) {return cmp;}}
    if(sysIndiceFisico.include == null && sysIndiceConfigurado.include == null) {
      return 0; } else if(sysIndiceFisico.include == null && sysIndiceConfigurado.include != null) {
        return Integer.MIN_VALUE; } else if(sysIndiceFisico.include != null && sysIndiceConfigurado.include == null) {
          return Integer.MAX_VALUE; }else {
            String[] includeFisico = sysIndiceFisico.include.split(",");
            String[] includeConfigurado = sysIndiceConfigurado.include.split(",");
            cmp = includeFisico.length - includeConfigurado.length; if( cmp != 0) {return cmp;}
            for(String f : includeFisico) {
              cmp = 1; for(String c : includeConfigurado) {
                if(f.trim().compareToIgnoreCase(c.trim()) == 0) {
                  cmp = 0; break;}}
              if( cmp != 0) {return cmp;}}}
    return cmp;
  }

  /**
   * Compares sysName ignoring case, then the primary, unique and clustered flags with
   * Boolean.compareTo (false before true), then the key columns. Two extended keys count as equal
   * without comparing columns. A null on one side ranks below or above through MIN_VALUE or
   * MAX_VALUE.
   */
  private int compareSysIndicesAux(SysIndiceConfigurado sysIndiceConfigurado, SysIndiceFisico sysIndiceFisico) {
    if(sysIndiceConfigurado == null && sysIndiceFisico == null) {
      return 0; } else if(sysIndiceConfigurado == null && sysIndiceFisico != null) {
        return Integer.MIN_VALUE; } else if(sysIndiceConfigurado != null && sysIndiceFisico == null) {
          return Integer.MAX_VALUE; }
    int comp = sysIndiceConfigurado.sysName.compareToIgnoreCase(sysIndiceFisico.sysName);
    if(comp != 0) {
      return comp;
    }
    comp = sysIndiceConfigurado.isPrimary.compareTo(sysIndiceFisico.isPrimary);
    if(comp != 0) {
      return comp;
    }
    comp = sysIndiceConfigurado.isUnique.compareTo(sysIndiceFisico.isUnique);
    if(comp != 0) {
      return comp;
    }
    comp = sysIndiceConfigurado.isClustered.compareTo(sysIndiceFisico.isClustered);
    if(comp != 0) {
      return comp;
    }
    if(sysIndiceConfigurado.isChaveExtendida() && sysIndiceFisico.isChaveExtendida()) {
      return 0;
    }

    TreeSet<SysIndicesItem> sysIndicesItemsA = sysIndiceConfigurado.getSysIndicesItems();
    TreeSet<SysIndicesItem> sysIndicesItemsB = sysIndiceFisico.getSysIndicesItems();
    comp = compareSysIndicesItems(sysIndicesItemsA, sysIndicesItemsB);
    return comp;
  }

  /**
   * Same checks without the name, so a physical index can match a configured one that records a
   * different sysName.
   */
  private int compareSysIndicesAux(SysIndiceFisico sysIndiceFisico, SysIndiceConfigurado sysIndiceConfigurado) {
    if(sysIndiceFisico == null && sysIndiceConfigurado == null) {
      return 0; } else if(sysIndiceFisico == null && sysIndiceConfigurado != null) {
        return Integer.MIN_VALUE; } else if(sysIndiceFisico != null && sysIndiceConfigurado == null) {
          return Integer.MAX_VALUE; }
    int comp = sysIndiceFisico.isPrimary.compareTo(sysIndiceConfigurado.isPrimary);
    if(comp != 0) {
      return comp;
    }
    comp = sysIndiceFisico.isUnique.compareTo(sysIndiceConfigurado.isUnique);
    if(comp != 0) {
      return comp;
    }
    comp = sysIndiceFisico.isClustered.compareTo(sysIndiceConfigurado.isClustered);
    if(comp != 0) {
      return comp;
    }
    if(sysIndiceFisico.isChaveExtendida() && sysIndiceConfigurado.isChaveExtendida()) {
      return 0;
    }
    TreeSet<SysIndicesItem> sysIndicesItemsA = sysIndiceFisico.getSysIndicesItems();
    TreeSet<SysIndicesItem> sysIndicesItemsB = sysIndiceConfigurado.getSysIndicesItems();
    comp = compareSysIndicesItems(sysIndicesItemsA, sysIndicesItemsB);
    return comp;
  }

  /**
   * Compares key lists by length, then name by name in position order, ignoring case; (Nome,
   * Cidade) against (Nome) returns 2 - 1 = 1. Both sets are ordered by key position, so the
   * positions line up.
   */
  private int compareSysIndicesItems(TreeSet<SysIndicesItem> sysIndicesItemsA, TreeSet<SysIndicesItem> sysIndicesItemsB) {
    if(sysIndicesItemsA == null && sysIndicesItemsB == null) {
      return 0; } else if(sysIndicesItemsA == null && sysIndicesItemsB != null) {
        return Integer.MIN_VALUE; } else if(sysIndicesItemsA != null && sysIndicesItemsB == null) {
          return Integer.MAX_VALUE; }
    SysIndicesItem[] arraySysIndicesItemsA = sysIndicesItemsA.toArray(new SysIndicesItem[0]);
    SysIndicesItem[] arraySysIndicesItemsB = sysIndicesItemsB.toArray(new SysIndicesItem[0]);
    int comp = arraySysIndicesItemsA.length - arraySysIndicesItemsB.length;
    if(comp != 0) {
      return comp;
    }
    for(int j = 0; j < arraySysIndicesItemsA.length; j++) {
      String nomeA = arraySysIndicesItemsA[j].getNomeCampo();
      String nomeB = arraySysIndicesItemsB[j].getNomeCampo();
      comp = nomeA.compareToIgnoreCase(nomeB);
      if(comp != 0) {
        return comp;
      }
    }
    return 0;
  }

  /**
   * Static variant for callers without an instance; the event source is the class.
   */
  private static void sendMensagem(LogEventListener logEventListener, String mensagem) {
    if(logEventListener == null) {
      System.out.println(mensagem);
    }else {
      LogEvent logEvent = new LogEvent(CompTabela.class, mensagem);
      logEventListener.messageSent(logEvent);
    }
  }

  /**
   * Instance variant; the event source is this CompTabela, and without a listener messages go to
   * standard output.
   */
  private void sendMensagem(String mensagem) {
    if(logEventListener == null) {
      System.out.println(mensagem);
    }else {
      LogEvent logEvent = new LogEvent(this, mensagem);
      logEventListener.messageSent(logEvent);
    }
}

  /**
   * Compile failure carrying a message and, optionally, the offending field or fields; toString
   * picks its form from which of these are set.
   */
  class CompTabelaException extends Exception{
    private static final long serialVersionUID = 1L;
    SysCampo sysCampo;
    TreeSet<SysCampo> sysCampos;
    String mensagem;

    CompTabelaException(String mensagem) {
      this.mensagem = mensagem;
    }
    CompTabelaException(TreeSet<SysCampo> sysCampos, String mensagem) {
      this.sysCampos = sysCampos;
      this.mensagem = mensagem;
    }
    CompTabelaException(SysCampo sysCampo, String mensagem) {
      this.sysCampo = sysCampo;
      this.mensagem = mensagem;
    }
    @Override
    public String toString() {
      // The field-list form reads "OS CAMPOS:" followed by one "  SysCampo...[…]" line per field
      // and then the message.
      if(sysCampo != null && sysCampos == null && mensagem != null) {
        return "ERRO EM [" + sysCampo + " ] " + mensagem;
      }else if(sysCampo == null && sysCampos != null ) {
        String string = "OS CAMPOS: \n";
        for(SysCampo sysCampo : sysCampos) {
          string += "  " + sysCampo + " \n";
        }
        if(mensagem != null) {
          return string + " " + mensagem;
        }
        return string;
      }else if(sysCampo != null ) {
        return "ERRO EM [" + sysCampo + "]";
      }else if(mensagem != null) {
        return mensagem;
      }
      return "ERRO INDEFINIDO";
    }
  }

  /**
   * Manual check: selects table ids by a one-letter code, compiles each with debug off and prints
   * the concatenated scripts without running them. An unknown code does nothing.
   */
  private static void testeCompTabela(char tipo) {
    boolean debug = false;
    String condicao = null;
    if(tipo == 'm') {
      condicao = "CFOPsTabela_ID = 1630";
    }else if(tipo == 't') {
      condicao = "CFOPsTabela_ID = 1994";
    }else if(tipo == 'a') {
      condicao = "CFOPsTabela_ID = 59";
    }else if(tipo == 'v') {
      condicao = "CFOPsTabela_ID = 25";
    }else if(tipo == 'c') {
      condicao = "CFOPsTabela_ID = 27";
    }else if(tipo == 'l') {
      condicao = "CFOPsTabela = 'ElementosLigs'";
    }else if(tipo == 'T') {
      condicao = "0=0";
    }else if(tipo == 'P') {
      condicao = "CTCFOPID <> 0";
    }else if(tipo == 'C') {
      condicao = "ISNULL(CTCFOPID,0) = 0";
    }else {
      return;
    }
    String query = "SELECT CFOPsTabela_ID FROM CFOPsTabelas WHERE " + condicao;
    ArrayList<Integer> tabelaIds = SysConexao.getSysConexao().readColunaUnicaToArrayList(query, null);
    StringBuffer codigoTabela = new StringBuffer();
    for(Integer tabelaId : tabelaIds) {
      CompTabela compTabela = new CompTabela(tabelaId, debug);
      compTabela.compila();
      codigoTabela.append(compTabela.getCodigoTabela());
    }
    System.out.print(codigoTabela);
  }

  /**
   * Compiles every configured table and prints each script, again without executing it.
   */
  private static void testeCompTabela1() {
    String query = "SELECT CFOPsTabela_ID FROM CFOPsTabelas ";
    ArrayList<Integer> tabelaIds = SysConexao.getSysConexao().readColunaUnicaToArrayList(query, null);
    for(Integer tabelaId : tabelaIds) {
      CompTabela compTabela = new CompTabela(tabelaId);
      compTabela.compila();
      System.out.print(compTabela.getCodigoTabela());
    }
  }
}
