package com.quadelor.comp;
import com.quadelor.Debug;
import com.quadelor.Nulls;
import com.quadelor.sys.SysConexao;
import com.quadelor.sys.SysExecucao;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Builds SQL Server scripts that bring the physical columns in line with the configured fields:
 * insertion, renaming, type or reference changes, and removal.
 */
public class CompTabela {

    /**
     * Selects the target table. normal is getNomeTabela with global fields only, extendido is
     * getNomeExtendido with non-global fields only, and clc is getNomeClc with all fields except
     * UsBloqID.
     */
    private enum TipoCodigo {
        normal,
        extendido,
        clc
    }

    private SysConexao sysConexao;
    private Integer objectId;
    private Integer objectIdExt;
    /**
     * Starts at 0, not null, so the clc lookup is always tried with key 0 until it is set.
     */
    private Integer objectIdClc = 0;

    private TreeSet<SysCampo> getSysCamposInserir(TipoCodigo tipoCodigo) {
        TreeMap<String, SysCampo> sysCampoFisicoByName = null;

        // With no object id, or no physical map for it, nothing matches and every eligible
        // configured field is returned for insertion.
        if (tipoCodigo == TipoCodigo.normal && objectId != null) {
            sysCampoFisicoByName = sysCampoFisicoByNameByObjectId.get(objectId);
        } else if (tipoCodigo == TipoCodigo.extendido && objectIdExt != null) {
            sysCampoFisicoByName = sysCampoFisicoByNameByObjectId.get(objectIdExt);
        } else if (tipoCodigo == TipoCodigo.clc && objectIdClc != null) {
            sysCampoFisicoByName = sysCampoFisicoByNameByObjectId.get(objectIdClc);
        } // end if

        TreeSet<SysCampo> sysCamposInserir = new TreeSet<SysCampo>();
        for (SysCampo sysCampoConfigurado : sysCampoConfiguradoByName.values()) {
            // Primary keys and execution fields are never inserted by this script.
            if (sysCampoConfigurado.isPrimaryKey() || sysCampoConfigurado.isExecucao()) {
                continue;
            } // end if
            SysCampo sysCampoFisico = null;

            if (sysCampoFisico == null && sysCampoFisicoByName != null && sysCampoConfigurado.nomeCampo != null) {
                // Lookups lowercase the name, so the physical maps must be keyed in lower case or
                // nothing matches. The second lookup by sysName covers fields whose configured
                // name no longer matches.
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
    private TreeMap<Integer, SysCampo> sysCampoConfiguradoByCode;
    private TreeMap<Integer, TreeMap<String, SysCampo>> sysCampoFisicoByNameByObjectId;
    private TreeMap<String, SysCampo> sysCampoConfiguradoByName;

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
        // i counts emitted commands. It places blank-line separators only between commands and,
        // when it stays 0, makes the method return null so the header is dropped.
        int i = 0;
        for (SysCampo sysCampoConfigurado : sysCampoConfiguradoByCode.values()) {
            int campoId = sysCampoConfigurado.campoId;
            if (sysCampoConfigurado.isExecucao()) {
                continue;
            } // end if
            SysCampo sysCampoFisico = null;
            // The lookup uses sysName, the stored system name, and the rename is emitted when
            // nomeCampo differs. For example, sysName "abc" pointing at physical "Abc" with
            // configured nomeCampo "Xyz" gives sp_rename 'T.Abc', 'Xyz'.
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
                    // The UPDATE joins syscolumns on the new name, so it must come after
                    // sp_rename. Emitted before it, the join would match no row and CFOPsCampos
                    // would keep the old name, object id and colid.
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
                // Reached only for a TipoCodigo without a branch, because every branch ends in
                // continue.
                Debug.debug(new Throwable(), "Situação Imprevista");
            } // end if
        } // end for
        if (i == 0) {
            return null;
        } // end if

        comandos.append(" \n");
        return comandos;
    } // end getComandosAlteraTabelaRenomeiaCampos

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

                // The physical foreign key is dropped before ALTER COLUMN. The configured
                // reference is then added back as an unnamed FOREIGN KEY, so the server names the
                // new constraint.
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
        // With no ALTER emitted, null is returned and the index drops already appended are
        // discarded too. Indices are therefore dropped only when at least one column is actually
        // altered.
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

            // A field stays in the set when debug is on, when its type differs, or, outside clc,
            // when its reference differs. clc is never compared on references, since no foreign
            // keys are emitted for it. The configured getReferencia must be non-null here.
            if (debug) {
            } else if (!tipoConfigurado.equals(tipoFisico)) {
            } else if (tipoCodigo != TipoCodigo.clc && !referenciaConfigurada.equals(referenciaFisica)) {
            } else {
                sysCamposAlterados.remove(sysCampoConfigurado);
            } // end if
        } // end for
        return sysCamposAlterados;
    } // end getSysCamposAlterados

    private TreeMap<SysCampo, SysCampo> getSysCampoFisicoBySysCampoConfigurado(TipoCodigo tipoCodigo) {
        TreeMap<String, SysCampo> sysCampoFisicoByName = null;
        if (tipoCodigo == TipoCodigo.normal && objectId != null) {
            sysCampoFisicoByName = sysCampoFisicoByNameByObjectId.get(objectId);
        } else if (tipoCodigo == TipoCodigo.extendido && objectIdExt != null) {
            sysCampoFisicoByName = sysCampoFisicoByNameByObjectId.get(objectIdExt);
        } else if (tipoCodigo == TipoCodigo.clc && objectIdClc != null) {
            sysCampoFisicoByName = sysCampoFisicoByNameByObjectId.get(objectIdClc);
        } // end if

        // Unmatched fields are stored with a null value, not left out. Callers read a null as "no
        // physical column". Because TreeMap and TreeSet use SysCampo ordering, two fields that
        // compare as equal collapse into one entry.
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
            // Matching here uses nomeCampo only. The rename step matches by sysName, so a renamed
            // column is found there but not here.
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
        // The buffer is recreated on every call, so it holds only the commands skipped in the
        // latest call. When getSysCamposExcluir returns null, the method returns before this point
        // and the previous buffer stays.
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
                // This checks the live database while the script is being generated. A column that
                // is empty now but filled before the script runs is still dropped.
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

                // clc columns are dropped with no constraint handling.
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
        // Columns that still hold non-null data are not dropped. Their commands are saved as an
        // .sql log so they can be run later, or through excluiCamposComConteudo.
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
    private StringBuffer codigoExclusaoCamposComConteudo;

    public StringBuffer getCodigoExclusaoCamposComConteudo() {
        return codigoExclusaoCamposComConteudo;
    }

    /**
     * Must follow getComandosAlteraTabelaExcluiCampos, which creates the buffer. Before that the
     * field is null.
     */
    public boolean excluiCamposComConteudo() {
        return sysConexao.executaSQL(codigoExclusaoCamposComConteudo.toString());
    } // end excluiCamposComConteudo
    boolean debug = false;
}
