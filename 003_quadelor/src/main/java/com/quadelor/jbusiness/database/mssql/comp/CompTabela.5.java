package com.quadelor.jbusiness.database.mssql.comp;
import com.quadelor.jbusiness.database.Sql;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.sys.SysTabelaFormatadaProcesso;
import com.quadelor.jbusiness.uteis.UtilString;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class CompTabela
{
    // Distingue a tabela normal, a extendida e a Clc.
    private enum TipoCodigo { normal, extendido, clc }
    /**
     * Evaluated once, when the class loads.
     */
    public static final int tabelaIdProcessoReferencia = SysTabelaFormatadaProcesso.getSysTabelaProcessoId();
    // camposEspeciais: estes campos estão excluídos das verificações de nomes e tipos de campos.
    private static final Set<String> camposEspeciais = new HashSet<String>(4);

    // Referência à conexão.
    private SysConexao sysConexao;
    // Tabela sendo processada.
    private int tabelaId = 0;
    /**
     * Keyed by lower-case field name, matching the lookup in getSysCampoChavePrimaria.
     */
    private TreeMap<String, SysCampo> sysCampoConfiguradoByName;
    /**
     * Being a TreeMap, it iterates in ascending index id, and the primary-key searches depend on
     * that order to pick the winning index.
     */
    private TreeMap<Integer, SysIndiceConfigurado> sysIndiceConfiguradoByCfopsTabsIndId;

    // StringBuffers de auxilio
    private StringBuffer codigoCompTabela;
    boolean debug = false;


    private void findCamposMesmoNome() throws CompTabelaException
    {
        // Groups by process type and field name. HAVING COUNT>1 keeps names configured more than
        // once for the same CTCFOPID in this table.
        StringBuilder query =
                         new StringBuilder("SELECT CTCFOPID, CFOPsCampo \n")
                             .append("  FROM CFOPsCampos INNER JOIN CFOPsTabelas ON CCPCFOPsTabelaID=CFOPsTabela_ID \n")
                             .append("  WHERE CFOPsTabela='").append(getNomeTabela()).append("' \n")
                             .append("  GROUP BY CTCFOPID, CFOPsCampo \n")
                             .append("  HAVING COUNT(CFOPsCampo_ID)>1 ");

        ArrayList<Map<String, Object>> registros = Sql.readRegistrosToArrayListOfMap(sysConexao, query.toString());
        String mensagemErro = "Os campos abaixo estão com nomes repetidos em tabelas diferentes: \n";
        int i = 0;
        for (Map<String, Object> registro : registros){
            Integer cfopId = (Integer) registro.get("CTCFOPID");
            String nomeCampo = (String) registro.get("CFOPsCampo");
            // Campos especiais não devem aparecer nos registros da consulta, mas não custa nada por garantia..
            if (nomeCampo==null || camposEspeciais.contains(nomeCampo.toLowerCase())) continue;
            mensagemErro += "  campo: "+nomeCampo+", tipo de processo: "+cfopId+", \n";
            i++;
        }
        // Only non-special rows are counted, so a result holding only special or null names
        // returns without error. Otherwise the message is sent first and then thrown.
        if (i==0) return;
        sendMensagem(mensagemErro);
        throw (new CompTabelaException(mensagemErro));
    }
    private void findCamposTiposConflitantes() throws CompTabelaException
    {
        // Counts distinct dbo.GetTipo results over type id, length, precision and scale. More than
        // one means fields sharing a name have different type definitions.
        StringBuilder query =
                new StringBuilder("SELECT CFOPsTabela, CFOPsCampo \n")
                        .append("  FROM CFOPsCampos INNER JOIN CFOPsTabelas ON CCPCFOPsTabelaID=CFOPsTabela_ID \n")
                        .append("  WHERE CFOPsTabela='").append(getNomeTabela()).append("' \n")
                        .append("  GROUP BY CFOPsTabela, CFOPsCampo \n")
                        .append("  HAVING COUNT(DISTINCT dbo.GetTipo(CCPSysTypeID, CCPSysLength, CCPSysPrec, CCPSysScale))>1 ");

        ArrayList<Map<String, Object>> registros = Sql.readRegistrosToArrayListOfMap(sysConexao, query.toString());
        String mensagemErro = new StringBuilder("Os campos da tabela ").append(getNomeTabela()).append(" estão com o mesmo nome mas tipos diferentes: \n").toString();
        int i = 0;
        for (Map<String, Object> registro : registros){
            String nomeTabela = (String) registro.get("CFOPsTabela");
            String nomeCampo = (String) registro.get("CFOPsCampo");
            // Campos especiais não devem aparecer nos registros da consulta, mas não custa nada por garantia..
            if (camposEspeciais.contains(nomeCampo.toLowerCase())) continue;
            // The separator goes before every entry except the first.
            if (i>0)	mensagemErro += ", \n";
            mensagemErro += "  campo: "+nomeCampo+": "+getRelacaoCampos(nomeTabela, nomeCampo);
            i++;
        }
        // Conflicts are reported through sendMensagem only; this method does not throw.
        if (i==0) return;
        mensagemErro += "\n"; // Final
        sendMensagem(mensagemErro);
    }

    private String getRelacaoCampos(String nomeTabela, String nomeCampo)
    {
        StringBuilder query =
                new StringBuilder("SELECT CFOPsCampo_ID, dbo.GetTipo(CCPSysTypeID, CCPSysLength, CCPSysPrec, CCPSysScale) Tipo \n")
                        .append("  FROM CFOPsCampos INNER JOIN CFOPsTabelas ON CCPCFOPsTabelaID=CFOPsTabela_ID \n")
                        .append("  WHERE CFOPsTabela='").append(nomeTabela).append("' AND CFOPsCampo='").append(nomeCampo).append("' ");

        ArrayList<Map<String, Object>> registros = Sql.readRegistrosToArrayListOfMap(sysConexao, query.toString());
        TreeMap<String, TreeSet<Integer>> camposIdByTipo = new TreeMap<String, TreeSet<Integer>>();
        for (Map<String, Object> registro : registros)
        {
            Integer campoId = (Integer) registro.get("CFOPsCampo_ID");
            String tipoCampo = (String) registro.get("Tipo");
            // Campos especiais não devem aparecer nos registros da consulta, mas não custa nada por garantia..
            if (camposEspeciais.contains(nomeCampo.toLowerCase())) continue;
            TreeSet<Integer> camposId = camposIdByTipo.get(tipoCampo);
            if (camposId == null)
            {
                camposId = new TreeSet<Integer>();
                camposIdByTipo.put(tipoCampo, camposId);
            }
            camposId.add(campoId);
        }
        // Renders as TreeMap text, with types sorted and ids ascending, e.g. {tipoA=[12, 15],
        // tipoB=[18]}.
        return camposIdByTipo.toString();
    }

    private void findCamposMultiplaReferencia() throws CompTabelaException
    {
        // The LEFT JOIN keeps columns with no foreign key, and COUNT(constid) ignores their nulls.
        // So HAVING >1 keeps only columns that take part in two or more foreign keys.
        StringBuilder query =
                new StringBuilder("SELECT OBJECT_NAME(id) nomeTabela, name nomeCampo \n")
                        .append("  FROM syscolumns WITH(NOLOCK) \n")
                        .append("    LEFT JOIN sysforeignkeys ON fkeyid=id AND fkey=colId \n")
                        .append("  WHERE id=OBJECT_ID('").append(getNomeTabela()).append("') \n")
                        .append("  GROUP BY id, name \n")
                        .append("  HAVING COUNT(constid)>1");

        ArrayList<Map<String, Object>> registros = Sql.readRegistrosToArrayListOfMap(sysConexao, query.toString());
        String mensagemErro = "Os campos abaixo com mais de uma referência: \n";
        int i = 0;
        for (Map<String, Object> registro : registros)
        {
            String nomeTabela = (String) registro.get("nomeTabela");
            String nomeCampo = (String) registro.get("nomeCampo");
            // Campos especiais não devem aparecer nos registros da consulta, mas não custa nada por garantia..
            if (camposEspeciais.contains(nomeCampo.toLowerCase())) continue;
            mensagemErro += "  campo: "+nomeCampo+", tabela: "+nomeTabela+", \n";
            i++;
        }
        // Unlike the checks above, this one throws without calling sendMensagem.
        if (i==0) return;
        throw (new CompTabelaException(mensagemErro));
    }



    public String getNomeTabela()
    {
        return nomeTabela;
    }

    /**
     * Shortened form of nomeTabela, taken through UtilString.left with -1. Key field and marker
     * names derive from it, while table names use the full nomeTabela.
     */
    public String getNomeTabel()
    {
        if (nomeTabela == null) return null;
        return UtilString.left(nomeTabela, -1);
    }

    private String nomeTabela;

    public String getNomeExtendido()
    {
        // A null nomeTabela becomes the text "null" through String.valueOf.
        return new StringBuilder(String.valueOf(nomeTabela)).append(getExtensao()).toString();
    }

    public String getNomeClc()
    {
        return new StringBuilder(String.valueOf(nomeTabela)).append(getExtensao()).append("Clc").toString();
    }

    public String getNomeChavePrimaria()
    {
        return new StringBuilder(String.valueOf(getNomeTabel())).append("_ID").toString();
    }

    public boolean isRaizProcesso()
    {
        // The comparison ignores case, and nomeTabela must be non-null here.
        return nomeTabela.equalsIgnoreCase("Processos");
    }

    public boolean isTabelaProcesso()
    {
        if (nomeTabela == null) return false;
        // Processos itself counts as a process table even without a cfopId, while isAnexaProcesso
        // excludes it.
        if (((cfopId != null) && (cfopId != 0)) ||
                (nomeTabela.equalsIgnoreCase("Processos")))
            return true;
        return false;
    }

    public boolean isAnexaProcesso()
    {
        if (nomeTabela == null) { return false; }
        if (((cfopId != null) && (cfopId != 0)) &&
                !(nomeTabela.equalsIgnoreCase("Processos"))) {
            return true;
        }
        return false;
    }

    public SysCampo getSysCampoChavePrimaria()
    {
        String nomeCampo = getNomeChavePrimaria();
                // Configured fields are looked up by lower-case name.
                return sysCampoConfiguradoByName.get(nomeCampo.toLowerCase());
    }
    public String getNomeCampoMarcador()
    {
        return new StringBuilder(String.valueOf(getNomeTabel())).append("$").toString();
    }
    public String getExtensao()
    {
        String extensao;
        // A cfopId of 0 counts as no process. Example: 42 is padded to "0000042", and keeping the
        // right five characters gives "00042".
        if ((cfopId != null) && (cfopId != 0))
        {
            extensao = new StringBuilder("00000").append(cfopId).toString();
            return UtilString.right(extensao, 5);
        }
        return "";
    }
    private Integer cfopId;
    private Integer objectId;
    private Integer objectIdExt;
    private Integer objectIdClc=0;

    public Integer getObjectId(TipoCodigo tipoCodigo)
    {
        Integer objectId = null;
        if (tipoCodigo==TipoCodigo.normal)       objectId = this.objectId;
        else if (tipoCodigo==TipoCodigo.extendido)  objectId = objectIdExt;
        else if (tipoCodigo==TipoCodigo.clc)        objectId = objectIdClc;
        return objectId;
    }


    private String getNomeAdequado(Integer objectId)
    {
        if (objectId==this.objectId) return getNomeTabela();
        else if (objectId==objectIdExt) return getNomeExtendido();
        else if (objectId==objectIdClc) return getNomeClc();
        return null;
    }
    private String getNomeAdequado(TipoCodigo tipoCodigo)
    {
        String nomeTabela = null;
        if (tipoCodigo.equals(TipoCodigo.normal))   nomeTabela =  getNomeTabela();
        else if (tipoCodigo.equals(TipoCodigo.extendido)) nomeTabela = getNomeExtendido();
        else if (tipoCodigo.equals(TipoCodigo.clc)) nomeTabela = getNomeClc();
        return nomeTabela;
    }
    private void compilaAux() throws CompTabelaException
    {
        // Starts a new buffer on every call, dropping any earlier script.
        codigoCompTabela = new StringBuffer();
        // Tabela sem processo ou a própria tabela Processos
        if ((cfopId == null) || (getNomeTabela().equals("Processos")))
        {
            // A null objectId means the object does not exist yet, so it is created; otherwise it
            // is altered. With debug set, both the create and the alter scripts are emitted.
            if ((objectId==null) || debug) codigoCompTabela.append(getComandosCriaTabelaNormal());
            if ((objectId!=null) || debug) codigoCompTabela.append(getComandosAlteraTabela(TipoCodigo.normal));
        }
        // Tabela com processo: tabelas extendida e Clc
        if (cfopId != null)
        {
            if ((objectIdExt==null) || debug) codigoCompTabela.append(getComandosCriaTabelaExtendida());
            if ((objectIdExt!=null) || debug) codigoCompTabela.append(getComandosAlteraTabela(TipoCodigo.extendido));
            // Clc comes after the extended table because the Clc script reads MAX of the extended
            // key to reseed its identity.
            if ((objectIdClc==null) || debug) codigoCompTabela.append(getComandosCriaTabelaClc());
            if ((objectIdClc!=null) || debug) codigoCompTabela.append(getComandosAlteraTabela(TipoCodigo.clc));
        }
    }
    private StringBuffer getComandosCriaTabelaNormal() throws CompTabelaException
    {
        StringBuffer comandos = new StringBuffer();

        SysCampo sysCampoChavePrimaria = getSysCampoChavePrimaria();
        SysIndiceConfigurado sysIndiceChavePrimaria = null;
        // Among primary indexes, the loop keeps overwriting, so the last non-extended one in
        // ascending cfopsTabsIndId order wins.
        for (SysIndiceConfigurado sysIndiceConfigurado : sysIndiceConfiguradoByCfopsTabsIndId.values()){
            if (!(sysIndiceConfigurado.isPrimary))  continue;
            if (!(sysIndiceConfigurado.isChaveExtendida())) sysIndiceChavePrimaria = sysIndiceConfigurado;
        }
        if (sysIndiceChavePrimaria==null) throw new CompTabelaException("Não existe um índice configurado para a chave primária");

        String filegroup = sysIndiceChavePrimaria.filegroup;
        // An empty, null or PRIMARY filegroup adds no ON clause.
        if ((filegroup==null) || filegroup.isEmpty() || filegroup.equalsIgnoreCase("PRIMARY")) filegroup = "";
        else filegroup = new StringBuilder(" ON ").append(filegroup).toString();

        String comandoCriaPrimaryKey =
                new StringBuilder("CONSTRAINT ").append(sysIndiceChavePrimaria.nomeIndice).append(" PRIMARY KEY ").toString();
        // A null or false isClustered leaves the CLUSTERED keyword out.
        if (sysIndiceChavePrimaria.isClustered != null && sysIndiceChavePrimaria.isClustered)
            comandoCriaPrimaryKey = new StringBuilder(comandoCriaPrimaryKey).append("CLUSTERED").toString();
        comandoCriaPrimaryKey = new StringBuilder(comandoCriaPrimaryKey).append("(").append(sysCampoChavePrimaria.nomeCampo).append(")").append(filegroup).toString();
        comandos.append(" \n");
        if (isRaizProcesso())
        {
            comandos.append("--Criação da tabela Processos \n");
            comandos.append(new StringBuilder("CREATE TABLE dbo.Processos (Processo_ID INT IDENTITY, ").append(comandoCriaPrimaryKey).append(") \n").toString());
            // After creation, the key column's real name, object id and column id are copied into
            // its CFOPsCampos row. The index's name, object id and indid are then copied into its
            // CFOPsTabsInds row, joined on index name only.
            comandos.append("UPDATE CFOPsCampos SET CCPSysName=SC.name, CCPSysObjectID=SC.id, CCPSysColID=SC.colid \n");
            comandos.append("  FROM CFOPsCampos INNER JOIN syscolumns SC ON SC.id=OBJECT_ID('Processos') AND SC.name='Processo_ID' \n");
            comandos.append(new StringBuilder("  WHERE CFOPsCampo_ID=").append(sysCampoChavePrimaria.campoId).append(" \n").toString());
            comandos.append("UPDATE CFOPsTabsInds SET CTISysName=name, CTISysObjectID=id , CTIIndId=indid \n");
            comandos.append("  FROM CFOPsTabsInds INNER JOIN SysIndexes ON CFOPsTabsInd=name \n");
            comandos.append(new StringBuilder("  WHERE CFOPsTabsInd_ID=").append(sysIndiceChavePrimaria.cfopsTabsIndId).toString());

        } else
        {
            comandos.append(new StringBuilder("--Criação da tabela ").append(getNomeTabela()).append(" \n").toString());
            comandos.append(new StringBuilder("CREATE TABLE dbo.").
                    append(getNomeTabela()).append(" (").append(getNomeChavePrimaria()).append(" INT IDENTITY, ").
                    append(comandoCriaPrimaryKey).append(") \n").toString());
            comandos.append("UPDATE CFOPsCampos SET CCPSysName=SC.name, CCPSysObjectID=SC.id, CCPSysColID=SC.colid \n");
            comandos.append(new StringBuilder("  FROM CFOPsCampos INNER JOIN syscolumns SC ON SC.id=OBJECT_ID('").append(getNomeTabela()).append("') AND SC.name='").append(getNomeChavePrimaria()).append("' \n").toString());
            comandos.append(new StringBuilder("  WHERE CFOPsCampo_ID=").append(sysCampoChavePrimaria.campoId).append(" \n").toString());
            comandos.append("UPDATE CFOPsTabsInds SET CTISysName=name, CTISysObjectID=id , CTIIndId=indid \n");
            comandos.append("  FROM CFOPsTabsInds INNER JOIN SysIndexes ON CFOPsTabsInd=name \n");
            comandos.append(new StringBuilder("  WHERE CFOPsTabsInd_ID=").append(sysIndiceChavePrimaria.cfopsTabsIndId).toString());
        }
        comandos.append(" \n");
        // The remaining columns come from the alter script, and table info is reloaded right
        // after.
        comandos.append(getComandosAlteraTabela(TipoCodigo.normal));
        this.carregaInfoTabela();
        return comandos;
    }
    private StringBuffer getComandosCriaTabelaExtendida() throws CompTabelaException
    {
        // The reference process table gets no extended table, and callers receive null.
        if (tabelaId==tabelaIdProcessoReferencia) return null;
        StringBuffer comandos = new StringBuffer();

        SysCampo sysCampoChavePrimaria = getSysCampoChavePrimaria();
        SysIndiceConfigurado sysIndiceChavePrimaria = null;
        for (SysIndiceConfigurado sysIndiceConfigurado : sysIndiceConfiguradoByCfopsTabsIndId.values()){
            if (!(sysIndiceConfigurado.isPrimary)) continue;
            // For Processos the key comes from the primary index flagged as an extended key. For
            // other tables it comes from a non-extended primary index, and the last one found
            // wins.
            if (isRaizProcesso() && (sysIndiceConfigurado.isChaveExtendida())) sysIndiceChavePrimaria = sysIndiceConfigurado;
            if (!(isRaizProcesso()) && !(sysIndiceConfigurado.isChaveExtendida())) sysIndiceChavePrimaria = sysIndiceConfigurado;
        }
        if (sysIndiceChavePrimaria==null) throw new CompTabelaException("Não existe um índice configurado para a chave primária");

        String filegroup = sysIndiceChavePrimaria.filegroup;
        if ((filegroup==null) || filegroup.isEmpty() || filegroup.equalsIgnoreCase("PRIMARY")) filegroup = "";
        else filegroup = new StringBuilder(" ON ").append(filegroup).toString();

        String comandoCriaPrimaryKey = new StringBuilder("CONSTRAINT ").append(sysIndiceChavePrimaria.nomeIndice).append(" PRIMARY KEY ").toString();
        if (sysIndiceChavePrimaria.isClustered != null && sysIndiceChavePrimaria.isClustered)
            comandoCriaPrimaryKey = new StringBuilder(comandoCriaPrimaryKey).append("CLUSTERED").toString();
        // The root's extended key is ProcessoID, which references Processos and is not an
        // identity. No filegroup clause is added for it.
        if (isRaizProcesso())            comandoCriaPrimaryKey = new StringBuilder(comandoCriaPrimaryKey).append("(ProcessoID)").toString();
        else                                comandoCriaPrimaryKey = new StringBuilder(comandoCriaPrimaryKey).append("(").append(sysCampoChavePrimaria.nomeCampo).append(")").append(filegroup).toString();
        comandos.append(" \n");
        int i = 0;
        if (isRaizProcesso()){
            comandos.append(new StringBuilder("--Criação da tabela ").append(getNomeExtendido()).append(" \n").toString());
            comandos.append(new StringBuilder("CREATE TABLE dbo.").
                    append(getNomeExtendido()).append(" (ProcessoID INT REFERENCES Processos(Processo_ID), ").
                    append(comandoCriaPrimaryKey).append(")").toString());
            i++;
        } else{
            comandos.append(new StringBuilder("--Criação da tabela ").append(getNomeExtendido()).append(" \n").toString());
            comandos.append(new StringBuilder("CREATE TABLE dbo.").
                    append(getNomeExtendido()).append(" (").append(getNomeChavePrimaria()).append(" INT IDENTITY, ").
                    append(comandoCriaPrimaryKey).append(") \n").toString());
            comandos.append("UPDATE CFOPsCampos SET CCPSysName=SC.name, CCPSysObjectID=SC.id, CCPSysColID=SC.colid \n");
            comandos.append(new StringBuilder("  FROM CFOPsCampos INNER JOIN syscolumns SC ON SC.id=OBJECT_ID('").append(getNomeExtendido()).append("') AND SC.name='").append(getNomeChavePrimaria()).append("' \n").toString());
            comandos.append(new StringBuilder("  WHERE CFOPsCampo_ID=").append(sysCampoChavePrimaria.campoId).append(" \n").toString());
            comandos.append("UPDATE CFOPsTabsInds SET CTISysName=name, CTISysObjectID=id , CTIIndId=indid \n");
            comandos.append("  FROM CFOPsTabsInds INNER JOIN SysIndexes ON CFOPsTabsInd=name \n");
            comandos.append(new StringBuilder("  WHERE CFOPsTabsInd_ID=").append(sysIndiceChavePrimaria.cfopsTabsIndId).toString());
            i++;
        }
        if (i==0) return null;
        comandos.append(" \n");
        comandos.append(getComandosAlteraTabela(TipoCodigo.extendido));
        this.carregaInfoTabela();
        return comandos;
    }
    private StringBuffer getComandosCriaTabelaClc() throws CompTabelaException
    {
        StringBuffer comandos = new StringBuffer();
        if (isRaizProcesso()){
            comandos.append(" \n");
            comandos.append(new StringBuilder("--Criação da tabela ").append(getNomeClc()).append(" \n").toString());
            comandos.append(new StringBuilder("CREATE TABLE dbo.").append(getNomeClc()).append(" ( \n").toString());
            // The root Clc key has no IDENTITY. Other tables' Clc keys are identities, reseeded
            // below.
            comandos.append(new StringBuilder("  ").append(getNomeChavePrimaria()).append(" INT PRIMARY KEY, \n").toString());
            // The marker column is a BIT named by getNomeCampoMarcador, which is the shortened
            // table name plus $.
            comandos.append(new StringBuilder("  ").append(getNomeCampoMarcador()).append(" BIT) \n").toString());
            comandos.append(" \n");
        } else{
            String nomeVarMax = new StringBuilder("@").append(getNomeClc()).append("MaxID").toString();
            comandos.append(" \n");
            comandos.append(new StringBuilder("--Criação da tabela ").append(getNomeClc()).append(" \n").toString());
            comandos.append(new StringBuilder("CREATE TABLE dbo.").append(getNomeClc()).append(" ( \n").toString());
            comandos.append(new StringBuilder("  ").append(getNomeChavePrimaria()).append(" INT PRIMARY KEY IDENTITY, \n").toString());
            comandos.append(new StringBuilder("  ").append(getNomeCampoMarcador()).append(" BIT) \n").toString());
            // Reinicia a identidade a partir do maior ID da tabela extendida.
            comandos.append(new StringBuilder("DECLARE ").append(nomeVarMax).append(" INT \n").toString());
            // Reseeds the Clc identity to the largest key already in the extended table, so new
            // Clc keys continue after it. This reads the extended table, so it must exist when the
            // script runs.
            comandos.append(new StringBuilder("SELECT ").append(nomeVarMax).append(" = MAX(").append(getNomeChavePrimaria()).append(") FROM ").append(getNomeExtendido()).append(" \n").toString());
            comandos.append(new StringBuilder("DBCC CHECKIDENT('").append(getNomeClc()).append("', RESEED, ").append(nomeVarMax).append(") \n").toString());
            comandos.append(" \n");
        }
        comandos.append(getComandosAlteraTabela(TipoCodigo.clc));
        this.carregaInfoTabela();
        return comandos;
    }
}
