/*
 * Loads a query definition by id or by name from CFOPsTPs, joined to its reference field and
 * table, and fills the parent's select, from, where and order-by from that row. It then reads the
 * query's ordered field list from CFOPsTPsCampos. Each loaded instance with a positive id is put
 * in a static map of weak references, so getSysTabelaConsulta reuses a live instance and only
 * builds a new one when none exists. Serialization writes only the id, and reading runs init again
 * against the default SysConexao. writeExternalAll and readExternalAll move all live registered
 * instances as a count followed by the objects.
 */
package com.quadelor.sys.tabela;

import com.quadelor.Conexao;
import com.quadelor.Debug;
import com.quadelor.ISelectable;
import com.quadelor.Nulls;
import com.quadelor.UtilString;
import com.quadelor.sys.SysConexao;
import com.quadelor.sys.campo.SysCampoConsulta;
import com.quadelor.sys.campo.SysCampoFormatado;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class SysTabelaConsulta extends SysTabela implements Externalizable, Comparable<SysTabelaConsulta> {
    // staticos
    private static Map<Integer, WeakReference<SysTabelaConsulta>> sysTabelaConsultaByCode = new TreeMap<Integer, WeakReference<SysTabelaConsulta>>();
    protected int sysTabelaConsultaId;
    protected String sysTabelaConsultaNome;
    protected int sysTabelaConsultaCfopId;
    protected int sysTabelaFormatadaId;
    protected int sysCampoReferenciaId;
    protected int sysCampoIniEdicaoId;
    /**
     * Transient because readExternal rebuilds it through init. An empty list means "not loaded
     * yet" to readCamposConsulta.
     */
    private transient ArrayList<SysCampoConsulta> sysCampoConsultas;
    private transient String where;
    /**
     * Cache for getParametrosPTP. Null means not loaded; invalidaParametrosPTP sets it back to
     * null.
     */
    protected ArrayList<String> parametrosPTP;
    private int colunaBuscaValor;
    private String termoBuscaValor;

    // construtores

    public static SysTabelaConsulta getSysTabelaConsulta(int sysTabelaConsultaId) {
        WeakReference<SysTabelaConsulta> weakSysTabela = sysTabelaConsultaByCode.get(sysTabelaConsultaId);
        SysTabelaConsulta sysTabela = null;
        if (weakSysTabela != null) {
            sysTabela = weakSysTabela.get();
        }
        // An id that was never registered, or an entry whose instance was collected, falls through
        // to a fresh load.
        if (sysTabela != null) {
            return sysTabela;
        }
        sysTabela = new SysTabelaConsulta();
        // When no row matches the id, init returns early, so the new instance keeps id 0 and is
        // not registered, but it is still returned.
        sysTabela.init(sysTabelaConsultaId, null);

        return sysTabela;
    }

    // metodos
    protected void init(int sysTabelaConsultaId, SysConexao sysConexao) {
        // The list is created before any early return, so even an instance whose row was not found
        // has a non-null field list.
        sysCampoConsultas = new ArrayList<SysCampoConsulta>();

        if (sysConexao == null) {
            sysConexao = SysConexao.getSysConexao();
        }
        this.sysConexao = sysConexao;

        // These columns may not exist in CFOPsTPs. Selecting the SQL literal NULL under the same
        // alias (for example "NULL CTPOrdenacao") keeps the result map keys the same either way.
        String campoOrdemConsulta = "NULL";
        if (sysConexao.campoExiste("CFOPsTPs", "CTPOrdenacao")) {
            campoOrdemConsulta = "CTPOrdenacao";
        }

        String campoIniCampo = "NULL";
        if (sysConexao.campoExiste("CFOPsTPs", "CTPIniCampoID")) {
            campoIniCampo = "CTPIniCampoID";
        }

        String query = new StringBuilder("SELECT CFOPsTP, CTPCFOPID, CTPCampos, CTPClFrom, CTPCondicao, ").append(campoOrdemConsulta)
        .append(" CTPOrdenacao, \n").append("       CFOPsTabela_ID, CTPCampoID, ")
        .append(campoIniCampo)
        .append(" CTPIniCampoID, CFOPsTabela, CTCFOPID \n")
        .append("  FROM CFOPsTPs \n")
        .append("    INNER JOIN CFOPsCampos ON CTPCampoID=CFOPsCampo_ID \n")
        .append("    INNER JOIN CFOPsTabelas ON CCPReferenciaID=CFOPsTabela_ID \n")
        .append("  WHERE CFOPsTP_ID=? ").toString();
        // A null result means no row for this id; the instance is then left mostly empty and
        // unregistered.
        Map<String, Object> registro = sysConexao.readRegistroUnicoToMap(query, new Object[] {sysTabelaConsultaId});
        if (registro == null) {
            return;
        }

        this.sysTabelaConsultaId = sysTabelaConsultaId;
        this.sysTabelaConsultaNome = (String) registro.get("CFOPsTP");
        this.sysTabelaFormatadaId = Nulls.isNull((Integer) registro.get("CFOPsTabela_ID"), 0);
        this.sysCampoReferenciaId = Nulls.isNull((Integer) registro.get("CTPCampoID"), 0);
        this.sysCampoIniEdicaoId = Nulls.isNull((Integer) registro.get("CTPIniCampoID"), 0);
        this.sysTabelaNome = (String) registro.get("CFOPsTabela");
        this.sysTabelaConsultaCfopId = Nulls.isNull((Integer) registro.get("CTPCFOPID"), 0);

        // propriedades da classe pai
        this.alias = sysTabelaConsultaNome;
        // The select list starts with a key column built from UtilString.left(sysTabelaNome, -1)
        // plus "_ID", followed by the configured CTPCampos text.
        this.select = new StringBuilder(String.valueOf(UtilString.left(sysTabelaNome, -1))).append("_ID, ").append((String) registro.get("CTPCampos")).toString();
        this.from = (String) registro.get("CTPClFrom");
        this.where = (String) registro.get("CTPCondicao");
        this.orderBy = (String) registro.get("CTPOrdenacao");
        this.ajuda = null;

        // When the CFOPsTP name is null, the table name is used as the alias.
        if (this.alias == null) {
            this.alias = sysTabelaNome;
        }

        // The list was just replaced with an empty one, so this always queries the field rows.
        readCamposConsulta(sysTabelaConsultaId);

        // Registration comes last, so the map only receives instances whose fields are already
        // set.
        publicaSysTabelaConsulta(sysTabelaConsultaId);
    }

    /**
     * Name-based load. Unlike the id variant, it reads neither the ordering nor the initial-edit
     * field, so orderBy is null and sysCampoIniEdicaoId stays as it was.
     */
    protected void init(String sysTabelaConsultaNome, SysConexao sysConexao) {
        sysCampoConsultas = new ArrayList<SysCampoConsulta>();

        if (sysConexao == null) {
            sysConexao = SysConexao.getSysConexao();
        }
        this.sysConexao = sysConexao;

        String query = "SELECT CFOPsTP_ID, CTPCFOPID, CTPCampos, CTPClFrom, CTPCondicao, \n" +
                       "       CFOPsTabela_ID, CTPCampoID, CFOPsTabela, CTCFOPID \n" +
                       "  FROM CFOPsTPs \n" +
                       "    INNER JOIN CFOPsCampos ON CTPCampoID=CFOPsCampo_ID \n" +
                       "    INNER JOIN CFOPsTabelas ON CCPReferenciaID=CFOPsTabela_ID \n" +
                       "  WHERE CFOPsTP=? ";
        Map<String, Object> registro = sysConexao.readRegistroUnicoToMap(query, new Object[] {sysTabelaConsultaNome});
        if (registro == null) {
            return;
        }

        this.sysTabelaConsultaNome = sysTabelaConsultaNome;
        // The id comes from the row; a null id becomes 0, and publicaSysTabelaConsulta then skips
        // the map.
        this.sysTabelaConsultaId = Nulls.isNull((Integer) registro.get("CFOPsTP_ID"), 0);
        this.sysTabelaFormatadaId = Nulls.isNull((Integer) registro.get("CFOPsTabela_ID"), 0);
        this.sysCampoReferenciaId = Nulls.isNull((Integer) registro.get("CTPCampoID"), 0);
        this.sysTabelaNome = (String) registro.get("CFOPsTabela");
        this.sysTabelaConsultaCfopId = Nulls.isNull((Integer) registro.get("CTPCFOPID"), 0);

        // propriedades da classe pai
        this.alias = sysTabelaConsultaNome;
        this.select = new StringBuilder(String.valueOf(UtilString.left(sysTabelaNome, -1))).append("_ID, ").append((String) registro.get("CTPCampos")).toString();
        this.from = (String) registro.get("CTPClFrom");
        this.where = (String) registro.get("CTPCondicao");
        this.orderBy = null;
        this.ajuda = null;

        if (this.alias == null) {
            this.alias = sysTabelaNome;
        }

        readCamposConsulta(sysTabelaConsultaId);

        publicaSysTabelaConsulta(sysTabelaConsultaId);
    }

    /**
     * Only positive ids are stored. A missing table name is reported through Debug with a
     * Throwable, but the instance stays registered.
     */
    protected void publicaSysTabelaConsulta(int sysTabelaConsultaId) {
        if (sysTabelaConsultaId > 0) {
            sysTabelaConsultaByCode.put(sysTabelaConsultaId, new WeakReference<SysTabelaConsulta>(this));
        }
        if ((sysTabelaNome == null) || (sysTabelaNome.isEmpty())) {
            Debug.debug(new Throwable(), "A tabela " + this + " não pode ser publicada");
        }
    }

    // get's e set's
    public int getSysTabelaConsultaId() {
        return sysTabelaConsultaId;
    }

    public String getSysTabelaConsultaNome() {
        return sysTabelaConsultaNome;
    }

    public int getSysTabelaConsultaCfopId() {
        return sysTabelaConsultaCfopId;
    }

    public int getSysTabelaFormatadaId() {
        return sysTabelaFormatadaId;
    }

    /*
     * get o objeto referente a chave
     */
    public SysTabelaFormatada getSysTabelaFormatada() {
        return SysTabelaFormatada.getSysTabelaFormatada(getSysConexao(), getSysTabelaFormatadaId());
    }

    public int getSysCampoReferenciaId() {
        return sysCampoReferenciaId;
    }

    public int getSysCampoIniEdicaoId() {
        return sysCampoIniEdicaoId;
    }

    public SysCampoFormatado getSysCampoReferencia() {
        int sysCampoReferenciaId = getSysCampoReferenciaId();
        // Finds the formatted table that owns the field id, then asks that table for the field
        // itself.
        SysTabelaFormatada sysTabelaReferencia = SysTabelaFormatada.getSysTabelaFormatadaBySysCampoId(sysCampoReferenciaId, sysConexao);

        return sysTabelaReferencia.getSysCampo(sysCampoReferenciaId);
    }

    public SysCampoFormatado getSysCampoIniEdicao() {
        int campoId = getSysCampoIniEdicaoId();
        // 0 means no initial-edit field is configured, which includes the case where the optional
        // column is absent and NULL was read.
        if (campoId == 0) {
            return null;
        }

        SysTabelaFormatada sysTabelaReferencia = SysTabelaFormatada.getSysTabelaFormatadaBySysCampoId(campoId, sysConexao);

        return sysTabelaReferencia.getSysCampo(campoId);
    }

    @Override
    public String getWhere() {
        return where;
    }

    public ArrayList<String> getParametrosPTP() {
        if (parametrosPTP != null) {
            return parametrosPTP;
        }

        // The object name is "PTP" followed by getExtensaoConsulta(). Its columns are read from
        // SysColumns in colid order and used as parameter names.
        String nomeObjeto = new StringBuilder("PTP").append(getExtensaoConsulta()).toString();
        String query = "SELECT name FROM SysColumns WHERE id=Object_ID(?) ORDER BY colid ";
        ArrayList<String> nomeParametros = getSysConexao().readColunaUnicaToArrayList(query, new Object[] {nomeObjeto});
        // A null result is not cached, so the next call queries again.
        if (nomeParametros == null) {
            return null;
        }

        parametrosPTP = new ArrayList<String>(nomeParametros);

        return parametrosPTP;
    }

    /*
     * limpa o arrayList de parâmetros do PTP
     */
    public void invalidaParametrosPTP() {
        parametrosPTP = null;
    }

    public void addSysCampoConsulta(SysCampoConsulta sysCampoConsulta) {
        // The list is created on demand if it is null, then the field is appended.
        if (sysCampoConsultas == null) {
            clearSysCampoConsultas();
        }
        sysCampoConsultas.add(sysCampoConsulta);
    }

    public void clearSysCampoConsultas() {
        sysCampoConsultas = new ArrayList<SysCampoConsulta>();
    }

    @Override
    public void setColunaBuscaValor(int colunaBuscaValor) {
        this.colunaBuscaValor = colunaBuscaValor;
    }

    @Override
    public int getColunaBuscaValor() {
        return colunaBuscaValor;
    }

    @Override
    public void setTermoBuscaValor(String termoBuscaValor) {
        this.termoBuscaValor = termoBuscaValor;
    }

    @Override
    public String getTermoBuscaValor() {
        return termoBuscaValor;
    }

    @Override
    public int compareTo(SysTabelaConsulta sysTabelaConsulta) {
        // Orders by id difference when this id is positive; for example, ids 5 and 3 give 2.
        // Otherwise it compares table names, ignoring case. The TreeSet in getSysTabelaConsultas
        // uses this order, so two instances with the same id count as one.
        if (this.sysTabelaConsultaId > 0) {
            return (this.sysTabelaConsultaId - sysTabelaConsulta.sysTabelaConsultaId);
        }
        return this.sysTabelaNome.compareToIgnoreCase(sysTabelaConsulta.sysTabelaNome);
    }

    // ISelectable
    @Override
    public String getAlias() {
        return alias;
    }

    @Override
    public String getSysTabelaNome() {
        return sysTabelaNome;
    }

    @Override
    public ISelectable[] getISelectableComponents() {
        return null;
    }

    @Override
    public void setISelectableParent(ISelectable iSelectableParent) {}

    @Override
    public ISelectable getISelectableParent() {
        return null;
    }

    // metodos

    public SysCampoConsulta getSysCampoConsulta(int sysCampoConsulaId) {
        // Makes sure the field list is loaded before the search. The name lookup below does not,
        // and it compares names with case-sensitive equals.
        readCamposConsulta();

        for (SysCampoConsulta sysCampoConsulta : sysCampoConsultas) {
            if (sysCampoConsulta.getId() == sysCampoConsulaId) {
                return sysCampoConsulta;
            }
        }

        return null;
    }

    public SysCampoConsulta getSysCampoConsulta(String sysCampoNome) {
        for (SysCampoConsulta sysCampoConsulta : sysCampoConsultas) {
            if (sysCampoConsulta.getNome().equals(sysCampoNome)) {
                return sysCampoConsulta;
            }
        }
        return null;
    }

    public ArrayList<SysCampoConsulta> getSysCampoConsultas() {
        return sysCampoConsultas;
    }

    public void readCamposConsulta() {
        readCamposConsulta(sysTabelaConsultaId);
    }

    private void readCamposConsulta(int sysTabelaConsultaId) {
        // A non-empty list skips the query. A query with no field rows therefore hits the database
        // again on every call.
        if ((sysCampoConsultas != null) && (sysCampoConsultas.size() != 0)) {
            return;
        }

        String query = "SELECT CFOPsTPsCampo_ID, CTPCCampo \n" +
                       "  FROM CFOPsTPsCampos \n" +
                       "  WHERE CTPCCFOPsTPID=? \n" +
                       "    ORDER BY Ordem";
        ArrayList<Map<String, Object>> registros = getSysConexao().readRegistrosToArrayListOfMap(query, new Object[] {sysTabelaConsultaId});
        if (registros == null) {
            return;
        }

        for (Map<String, Object> registro : registros) {
            SysCampoConsulta sysCampoConsulta = new SysCampoConsulta(this);
            sysCampoConsulta.setId((Integer) registro.get("CFOPsTPsCampo_ID"));
            sysCampoConsulta.setNome((String) registro.get("CTPCCampo"));
            // Duplicates are skipped by contains, which relies on SysCampoConsulta's equality.
            if (!sysCampoConsultas.contains(sysCampoConsulta)) {
                sysCampoConsultas.add(sysCampoConsulta);
            }
        }
    }

    public void removeSysCampoConsulta(SysCampoConsulta sysCampoConsulta) {
        sysCampoConsultas.remove(sysCampoConsulta);
    }

    // sobrecarga
    @Override
    public String toString() {
        return sysTabelaConsultaNome;
    }

    // IRequestClose
    @Override
    public void wasSelected() {}

    @Override
    public void wasUnSelected() {}

    @Override
    public void wasRequestClose(ISelectable iSelectable) {};

    // static methods
    protected static Set<SysTabelaConsulta> getSysTabelaConsultas() {
        Set<SysTabelaConsulta> sysTabelaConsultas = new TreeSet<SysTabelaConsulta>();
        // Collected instances are skipped. The reference is read once, so the added instance is the
        // one checked.
        for (WeakReference<SysTabelaConsulta> weakSysTabelaConsulta : sysTabelaConsultaByCode.values()) {
            SysTabelaConsulta sysTabelaConsulta = weakSysTabelaConsulta.get();
            if (sysTabelaConsulta != null) {
                sysTabelaConsultas.add(sysTabelaConsulta);
            }
        }
        return sysTabelaConsultas;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // Only the id is written; everything else is rebuilt from the database when the object is
        // read.
        out.writeInt(this.sysTabelaConsultaId);
        Debug.debug("SysTabelaConsulta " + this + " foi gavada no stream");
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        int sysTabelaConsultaId = in.readInt();
        // Reloads the whole definition using the default SysConexao, and registers this instance
        // in the static map again.
        this.init(sysTabelaConsultaId, null);
        Debug.debug("SysTabelaConsulta " + this + " foi lida do stream");
    }

    public static void writeExternalAll(ObjectOutput out) throws IOException {
        Set<SysTabelaConsulta> sysTabelaConsultas = getSysTabelaConsultas();
        if (sysTabelaConsultas == null) {
            out.writeInt(0);
            return;
        }
        // Writes the count, then each instance; readExternalAll reads that many objects back in
        // the same order.
        out.writeInt(sysTabelaConsultas.size());
        for (SysTabelaConsulta sysTabelaConsulta : sysTabelaConsultas) {
            out.writeObject(sysTabelaConsulta);
        }
    }

    public static void readExternalAll(ObjectInput in) throws IOException, ClassNotFoundException {
        int sysTabelaCount = in.readInt();
        for (int i = 0; i < sysTabelaCount; i++) {
            // The returned object is discarded, because each readExternal has already registered
            // itself in the static map.
            in.readObject();
        }
    }

    public String getExtensaoConsulta() {
        // The extension is derived from this query's id by Conexao.getExtensao and is used to name
        // the PTP object.
        return Conexao.getExtensao(sysTabelaConsultaId);
    }
}
