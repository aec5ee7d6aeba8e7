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

public class CompTabela {
    public static final int tabelaIdProcessoReferencia = SysTabelaFormatadaProcesso.getSysTabelaProcessoId();

    private static final Set<String> camposEspeciais = new HashSet<>(15);

    private SysConexao sysConexao;

    private int tabelaId = 0;
    private Integer cfopId;
    private Integer ctCfopsCampoId;
    private String nomeTabela;
    private boolean autoIncrementa;
    private String deletabilidade;
    private String bypassTrigger;
    private Integer objectId;
    private Integer objectIdExt;
    private Integer objectIdClc = 0;

    private TreeMap<Integer, SysCampo> sysCampoConfiguradoByCode;
    private TreeMap<Integer /*objectID*/, TreeMap<String /*nomeCampo*/, SysCampo>> sysCampoFisicoByNameByObjectId;
    private TreeMap<String /*nomeCampo*/, SysCampo> sysCampoConfiguradoByName;
    private TreeMap<String, SysIndiceConfigurado> sysIndiceConfiguradoBySysName;
    private TreeMap<Integer /*cfopsTabsIndId*/, SysIndiceConfigurado> sysIndiceConfiguradoByCfopsTabsIndId;
    private TreeMap<Integer /*objectID*/, TreeMap<String /*nomeIndice*/, SysIndiceFisico>> sysIndiceFisicoByNameByObjectId;
    private TreeMap<SysIndiceConfigurado, TreeSet<SysIndicesItem>> sysIndicesItemsBySysIndiceConfigurado;
    private TreeMap<SysIndiceFisico, TreeSet<SysIndicesItem>> sysIndicesItemsBySysIndiceFisico;
    private TreeMap<SysCampo, TreeSet<SysIndiceConfigurado>> sysIndicesConfiguradosBySysCampo;
    private TreeMap<SysCampo, TreeSet<SysIndiceFisico>> sysIndicesFisicosBySysCampo;
    private TreeMap<Integer /*objectId*/, TreeMap<String /*nomeCampoFisico*/, HashSet<Permissao>>> permissoesByNomeCampoFisicoByObjectId;
    private HashMap<Integer, Conexao.Usuario> usuarioByUsuarioId;
    private StringBuffer codigoCompTabela;
    private StringBuffer codigoCorrecaoConfiguracao;
    private StringBuffer codigoExclusaoCamposComConteudo;
    boolean hasLocais = false;
    boolean hasGlobais = false;
    boolean debug = false;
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
        patternReferencia = Pattern.compile("Processos[0-9]{5}\\(Processo_ID\\)");
    }
    
    public static void recriaRegistrosIndices() {
        
    }

    public static void recriaRegistrosIndices(SysConexao sysConexao) {
        recriaRegistrosIndices(sysConexao, 0);
    }
    public static void recriaRegistrosIndices(SysConexao sysConexao, int tabelaId) {
        recriaRegistrosIndices(sysConexao, tabelaId, null);
    }
    public static void recriaRegistrosIndices(SysConexao sysConexao, int tabelaId, LogEventListener logEventListener) {
        long initTime = System.currentTimeMillis();
        // The process reference table is handled like table 0, so it triggers a rebuild of the
        // index records for every table.
        if (tabelaId == tabelaIdProcessoReferencia)
            tabelaId = 0;
        String mensagem = "[0] - Iniciando exclusão dos registros de índices!";
        sendMensagem(logEventListener, mensagem);
        boolean ok = false;
        if (tabelaId == 0) {
            // Items are deleted before their index rows because they point to them through
            // CTIICFOPsTabsIndID. RESEED 0 restarts the identity numbering of both tables for the
            // reinserted rows.
            String comandosApagaRegistrosAntigos = "DELETE FROM CFOPsTabsIndsItems \n"
                    + "DBCC CHECKIDENT('CFOPsTabsIndsItems', RESEED, 0) \n"
                    + "DELETE FROM CFOPsTabsInds \n"
                    + "DBCC CHECKIDENT('CFOPsTabsInds', RESEED, 0) ";
            ok = sysConexao.executaSQL(comandosApagaRegistrosAntigos);
        } else {
            // If the given table is a Processos table with CTCFOPID set, the rows of the process
            // reference table are also cleared. The given table's own rows are cleared in either
            // case.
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
        // Only the result of the deletion decides whether to continue. The insert steps below run
        // only after a successful delete.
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
        sysConexao.executaSQL(getComandosInsereRegistrosCFOPsTabsInds(tabelaId));
        totalTime = System.currentTimeMillis() - initTime;
        mensagem = "[" + totalTime + "] - Terminando inserção dos registros de índices!";
        sendMensagem(logEventListener, mensagem);

        initTime = System.currentTimeMillis();
        mensagem = "[0] - Iniciando inserção dos registros de chaves de índices!";
        sendMensagem(logEventListener, mensagem);
        sysConexao.executaSQL(getComandosInsereRegistrosCFOPsTabsIndsItems(tabelaId));
        totalTime = System.currentTimeMillis() - initTime;
        mensagem = "[" + totalTime + "] - Terminando inserção dos registros de chaves de índices!";
        sendMensagem(logEventListener, mensagem);

        // The include step runs only when the column exists under either of its two names.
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
     * This is an inner class, so it reads nomeTabela and the maps of the enclosing CompTabela
     * instance.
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

        private String referencia;

        String fkName;

        public void setReferencia(String referencia) {
            if (referencia == null) {
                this.referencia = null;
                return;
            }
            // matches() requires the whole string to fit the pattern. Any other reference is kept
            // exactly as given.
            Matcher matcher = patternReferencia.matcher(referencia);
            if (!matcher.matches()) {
                this.referencia = referencia;
                return;
            }
            // "Processos" is nine characters long, so this takes the five digits the pattern
            // guarantees. For example, "Processos12345(Processo_ID)" is stored as
            // "Processos12345(ProcessoID)".
            String extensao = referencia.substring(9, 14);
            this.referencia = "Processos" + extensao + "(ProcessoID)";
        }

        /**
         * This never returns null. A missing reference becomes "", and the result is trimmed.
         */
        public String getReferencia() {
            return Nulls.isNull(referencia, "").trim();
        }

        @Override
        public int compareTo(SysCampo sysCampo) {
            // Primary keys sort after every other field. The remaining fields are ordered by
            // ordem, then by name ignoring case, then by higher campoId first.
            if (this.isPrimaryKey() && !sysCampo.isPrimaryKey()) {
                return 1;
            }
            if (!this.isPrimaryKey() && sysCampo.isPrimaryKey()) {
                return -1;
            }

            // A null ordem counts as Integer.MAX_VALUE, which places it after fields that have a
            // positive ordem.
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
            // If either campoId is null, fields with the same ordem and name compare equal. A
            // TreeSet or TreeMap then keeps only one of them.
            if (sysCampo.campoId != null && this.campoId != null) {
                return sysCampo.campoId - this.campoId;
            }

            return 0;
        }

        @Override
        public String toString() {
            String string = "SysCampo";
            // A field with a non-zero campoId is configured. A null or zero campoId means it was
            // read from the physical table.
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
            if (tipoId == null) {
                return "???";
            }
            String tipo = DbDataType.getTipo(tipoId,
                    Nulls.isNull(length, (short) 0),
                    Nulls.isNull(prec, (short) 0),
                    Nulls.isNull(scale, (short) 0));
            // A type flagged as "<<ERRO>>" is logged but still returned to the caller.
            if (tipo.startsWith("<<ERRO>>")) {
                sendMensagem("Campo:" + this + ": " + tipo);
            }
            return tipo;
        }

        public String getNomeTabel() {
            if (nomeTabela == null) {
                return null;
            }
            return UtilString.left(nomeTabela, -1);
        }

        /**
         * A field is a primary key when its name ends in "_ID" and starts with the value of
         * getNomeTabel().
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
         * A field without a name counts as an execution entry.
         */
        public boolean isExecucao() {
            if (nomeCampo == null) {
                return true;
            }
            return false;
        }

        /**
         * Only TEXT, NTEXT and IMAGE count as special types.
         */
        public boolean isTipoEspecial() {
            String nomeTipo = DbDataType.getNomeTipo(tipoId);
            if (!nomeTipo.equals("TEXT") && !nomeTipo.equals("NTEXT") && !nomeTipo.equals("IMAGE")) {
                return false;
            }
            return true;
        }
    }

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

        public boolean isChaveExtendida() {
            // isPrimary and isGlobal are unboxed here, so both must be set. The extended key is
            // the non-global primary index of Processos.
            if (nomeTabela.equalsIgnoreCase("Processos") && isPrimary && !isGlobal) {
                return true;
            }
            return false;
        }

        /**
         * Global indexes live on objectId. All others live on objectIdExt.
         */
        public Integer getObjectId() {
            if (isGlobal) {
                return objectId;
            }
            return objectIdExt;
        }

        /**
         * This returns null when the index has no items mapped, and toString() then shows
         * INDEFINIDO.
         */
        public TreeSet<SysIndicesItem> getSysIndicesItems() {
            return sysIndicesItemsBySysIndiceConfigurado.get(this);
        }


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

        @Override
        public int compareTo(SysIndiceConfigurado sysIndice) {
            // Ordering and equality use only nomeIndice, ignoring case. Two indexes whose names
            // differ only in case count as the same key.
            if (this == sysIndice)
                return 0;
            return this.nomeIndice.compareToIgnoreCase(sysIndice.nomeIndice);
        }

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


    class SysIndiceFisico implements Comparable<SysIndiceFisico> {

        String nomeIndice;
        String sysName;
        Boolean isGlobal;
        Boolean isPrimary;
        Boolean isUnique;
        Boolean isClustered;
        String filegroup;

        String include;

        public boolean isChaveExtendida() {
            // Unlike the configured index, this test uses the resolved object id. A primary index
            // of Processos on objectIdExt is extended.
            if (nomeTabela.equalsIgnoreCase("Processos") && isPrimary && this.getObjectId().equals(objectIdExt)) {
                return true;
            }
            return false;
        }

        public Integer getObjectId() {
            if (isGlobal) {
                return objectId;
            }
            return objectIdExt;
        }

        public TreeSet<SysIndicesItem> getSysIndicesItems() {
            return sysIndicesItemsBySysIndiceFisico.get(this);
        }


        public SysIndiceConfigurado getSysIndiceConfigurado() {
            // The lookup key is lowercased, so sysIndiceConfiguradoBySysName must be filled with
            // lowercase keys.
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

        @Override
        public int compareTo(SysIndiceFisico sysIndice) {
            if (this == sysIndice)
                return 0;
            // Physical indexes are ordered and matched by sysName, ignoring case.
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

    class SysIndicesItem implements Comparable<SysIndicesItem> {

        Integer cfopsTabsIndsItemId;
        Integer campoId;
        String sysName;
        String ordenacao;
        Integer ordem;

        /**
         * isConfigurado() and isFisico() are exact opposites, split on a null or zero campoId.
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
         * This returns null when campoId does not name a configured field.
         */
        public String getNomeSysCampo() {
            SysCampo sysCampo = sysCampoConfiguradoByCode.get(campoId);
            if (sysCampo == null) {
                return null;
            }
            return sysCampo.nomeCampo;
        }

        public SysCampo getSysCampo() {
            SysCampo sysCampo = sysCampoConfiguradoByCode.get(campoId);
            return sysCampo;
        }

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
         * This scans every physical index and returns the first whose item set contains this item.
         * contains() relies on compareTo(), so any item with the same ordem counts as a match.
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

        @Override
        public int compareTo(SysIndicesItem indicesItem) {
            // Items are ordered only by ordem, which must be set. Two items with the same ordem
            // collapse into one entry of a TreeSet.
            return this.ordem - indicesItem.ordem;
        }
    }

    private enum TipoCodigo {
        normal,
        extendido,
        clc
    }
}
