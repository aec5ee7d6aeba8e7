package com.quadelor.comp;

import com.quadelor.Conexao;
import com.quadelor.Conversion;
import com.quadelor.Nulls;
import com.quadelor.sys.SysConexao;
import com.quadelor.sys.tabela.SysTabelaFormatadaProcesso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class CompTabela {

    /**
     * Evaluated once at class load, so every instance shares the same process reference table id.
     */
    public static final int tabelaIdProcessoReferencia = SysTabelaFormatadaProcesso.getSysTabelaProcessoId();

    private SysConexao sysConexao;

    private int tabelaId = 0;
    private Integer objectId;// id de sysobject do sql server
    private Integer objectIdExt;// id de sysobject do sql server
    private Integer objectIdClc = 0;// id de sysobject do sql server

    private TreeMap<Integer, SysCampo> sysCampoConfiguradoByCode;
    private TreeMap<Integer, TreeMap<String, SysCampo>> sysCampoFisicoByNameByObjectId;
    private TreeMap<String, SysCampo> sysCampoConfiguradoByName;

    private TreeMap<String, SysIndiceConfigurado> sysIndiceConfiguradoBySysName;
    private TreeMap<Integer, SysIndiceConfigurado> sysIndiceConfiguradoByCfopsTabsIndId;
    private TreeMap<Integer, TreeMap<String, SysIndiceFisico>> sysIndiceFisicoByNameByObjectId;

    private TreeMap<SysIndiceConfigurado, TreeSet<SysIndicesItem>> sysIndicesItemsBySysIndiceConfigurado;

    private TreeMap<SysCampo, TreeSet<SysIndiceConfigurado>> sysIndicesConfiguradosBySysCampo;

    private HashMap<Integer, Conexao.Usuario> usuarioByUsuarioId;

    /**
     * Set by both field loads, so they reflect configured and physical fields together once both
     * have run.
     */
    boolean hasLocais = false;
    boolean hasGlobais = false;

    /**
     * Lazy load: runs once, since both maps are assigned before the query. A null result leaves
     * them empty, and later calls still return early without retrying.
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
            // A field with no CCPGlobal value counts as global.
            sysCampo.isGlobal = Nulls.isNull((Boolean) registro.get("CCPGlobal"), true);
            sysCampo.setReferencia((String) registro.get("CCPReferencia"));

            sysCampo.sysName = (String) registro.get("CCPSysName");

            // The code map keeps every row, process reference fields included, while the name map
            // below skips them.
            sysCampoConfiguradoByCode.put(sysCampo.campoId, sysCampo);

            if (sysCampo.isGlobal) {
                this.hasGlobais = true;
            } else {
                this.hasLocais = true;
            }

            // This check comes after the global/local flags, so process reference fields still set
            // hasGlobais or hasLocais.
            if (sysCampo.tabelaId == tabelaIdProcessoReferencia) {
                continue;// evitar campos do processo
            }

            if (sysCampo.nomeCampo == null || sysCampo.nomeCampo.isEmpty()) {
                continue;// evitar campos extras
            }

            // Names are keyed in lower case, so lookups must lower-case too. A repeated name keeps
            // the last row read.
            String nomeCampo = sysCampo.nomeCampo.toLowerCase();
            sysCampoConfiguradoByName.put(nomeCampo, sysCampo);

        }

        long totalTime = System.currentTimeMillis() - initTime;
        mensagem = "[" + totalTime + "] - Terminando carga das informações dos campos configurados! \n";
        sendMensagem(mensagem);
    }

    private void carregaInfoCamposFisicos() {
        if (sysCampoFisicoByNameByObjectId != null) {
            return;
        }

        long initTime = System.currentTimeMillis();
        String mensagem = "[0] - Iniciando carga das informações dos campos físicos! \n";
        sendMensagem(mensagem);

        sysCampoFisicoByNameByObjectId = new TreeMap<>();

        // If the list is empty, the physical field map stays empty and, being non-null, is never
        // reloaded.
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
            // This local shadows the field. The comparison below uses this.objectId on purpose.
            Integer objectId = (Integer) registro.get("objectId");

            sysCampo.nomeCampo = (String) registro.get("name");
            sysCampo.sysName = (String) registro.get("name");
            // syscolumns returns xtype as a Short, widened here to the Integer type id.
            sysCampo.tipoId = new Integer(((Short) registro.get("xtype")));
            sysCampo.length = (Short) registro.get("length");
            sysCampo.prec = (Short) registro.get("xprec");
            sysCampo.scale = (Short) registro.get("xscale");

            sysCampo.referencia = (String) registro.get("referencia");
            sysCampo.fkName = (String) registro.get("fkName");

            // Only columns of objectId are marked global here. Columns of objectIdExt and
            // objectIdClc keep whatever SysCampo starts with.
            if (objectId != null && objectId.equals(this.objectId)) {
                sysCampo.isGlobal = true;
            }

            // Grouped per object id, so a column name found in several of the three objects does
            // not overwrite the others.
            TreeMap<String, SysCampo> sysCampoFisicoByName = sysCampoFisicoByNameByObjectId.get(objectId);
            if (sysCampoFisicoByName == null) {
                sysCampoFisicoByName = new TreeMap<>();
                sysCampoFisicoByNameByObjectId.put(objectId, sysCampoFisicoByName);
            }

            // A nameless column still creates its object's bucket but is not stored in it.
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
     * Lazy load like the field loads. Both maps are assigned before the query, so this runs at
     * most once.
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

        // The include column may be named CTInclude or CTIInclude, or may not exist. It is always
        // aliased to CTIInclude, so the row below reads one key, and it is NULL when absent.
        String campoInclude = "NULL CTIInclude";
        if (sysConexao.campoExiste("CFOPsTabsInds", "CTInclude")) {
            campoInclude = "CTInclude CTIInclude";
        } else if (sysConexao.campoExiste("CFOPsTabsInds", "CTIInclude")) {
            campoInclude = "CTIInclude";
        }

        String query = "SELECT CFOPsTabsInd_ID, CTISysName, CFOPsTabsInd, CTIGlobal, CTIPrimary, CTIUnique, CTIClustered, CTIFilegroup, " + campoInclude + " \n"
                + "  FROM CFOPsTabsInds \n"
                + "  WHERE CTICFOPsTabelaID=" + tabelaId;
        // When isRaizProcesso() is true, indexes configured on the process reference table are
        // loaded as well.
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

            // Indexes without a system name can only be found by id.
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
     * Runs once. As with the physical fields, an empty object id list leaves the map empty for
     * good.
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

        // In sysindexes, indid 0 is the heap and 255 holds text/image data, so both are excluded.
        // Status bit 64 marks statistics entries, which are not indexes. Bits 2048, 2 and 16 flag
        // primary key, unique and clustered.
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

            // The null check must come first, because int == Integer unboxes this.objectId.
            sysIndice.isGlobal = this.objectId != null && (objectId == this.objectId);
            // The CASE expressions yield 1 or 0, read back as Integer.
            sysIndice.isPrimary = ((Integer) registro.get("PRIMARY")) == 1;
            sysIndice.isUnique = ((Integer) registro.get("UNIQUE")) == 1;
            sysIndice.isClustered = ((Integer) registro.get("CLUSTERED")) == 1;
            sysIndice.include = (String) registro.get("include");

            TreeMap<String, SysIndiceFisico> sysIndiceFisicoByName = sysIndiceFisicoByNameByObjectId.get(objectId);
            if (sysIndiceFisicoByName == null) {
                sysIndiceFisicoByName = new TreeMap<>();
                sysIndiceFisicoByNameByObjectId.put(objectId, sysIndiceFisicoByName);
            }

            // Keyed by lower-cased name inside each object's map. A repeated name keeps the last
            // row.
            sysIndiceFisicoByName.put(sysIndice.sysName.toLowerCase(), sysIndice);
        }

        long totalTime = System.currentTimeMillis() - initTime;
        mensagem = "[" + totalTime + "] - Terminando carga das informações dos indices físicos! \n";
        sendMensagem(mensagem);
    }

    /**
     * Requires carregaInfoCamposConfigurados and carregaSysIndicesConfigurados to have run,
     * because it reads sysCampoConfiguradoByCode and sysIndiceConfiguradoByCfopsTabsIndId without
     * loading them.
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

        // Same table scope as the configured index load, so every item can find its index.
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
            // Items pointing at an index or field that was not loaded are dropped.
            if (sysIndice == null) {
                continue;
            }

            SysCampo sysCampo = sysCampoConfiguradoByCode.get(sysIndicesItem.campoId);
            if (sysCampo == null) {
                continue;
            }

            // These TreeMaps and TreeSets rely on the compareTo of SysIndiceConfigurado, SysCampo
            // and SysIndicesItem. Entries that compare equal collapse into one.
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

            sysIndicesItems.add(sysIndicesItem);
            sysIndices.add(sysIndice);

        }

        long totalTime = System.currentTimeMillis() - initTime;
        mensagem = "[" + totalTime + "] - Terminando carga das informações das chaves dos indices configurados! \n";
        sendMensagem(mensagem);
    }
}
