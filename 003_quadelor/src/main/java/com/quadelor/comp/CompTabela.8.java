package com.quadelor.comp;

import com.quadelor.Conexao;
import com.quadelor.Permissao;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeMap;
import java.util.TreeSet;

public class CompTabela {

    private TreeMap<Integer, SysCampo> sysCampoConfiguradoByCode;       //TODOS os campos o sistema
    private TreeMap<String, SysCampo> sysCampoConfiguradoByName;        //TODOS os campos o sistema
    private TreeMap<Integer, SysIndiceConfigurado> sysIndiceConfiguradoByCfopsTabsIndId;
    private TreeMap<Integer, TreeMap<String, SysCampo>> sysCampoFisicoByNameByObjectId;    // Apenas dos que estão FISICAMENTE criados
    private TreeMap<Integer, TreeMap<String, SysIndiceFisico>> sysIndiceFisicoByNameByObjectId;
    private TreeMap<SysCampo, TreeSet<SysIndiceConfigurado>> sysIndicesConfiguradosBySysCampo;
    /**
     * Keyed by object id, then by lowercase physical column name. The key "(all)" holds
     * permissions that cover every column.
     */
    private TreeMap<Integer, TreeMap<String, HashSet<Permissao>>> permissoesByNomeCampoFisicoByObjectId;
    private HashMap<Integer, Conexao.Usuario> usuarioByUsuarioId;

    /**
     * Selects which object id is processed: the main table, its extension or its clc table.
     */
    private enum TipoCodigo {
        normal, extendido, clc;
    }

    private Integer ctCfopsCampoId;
    private Integer objectId;
    private Integer objectIdExt;
    private Integer objectIdClc = 0;
    boolean debug = false;


    /**
     * Returns the physical columns of the table chosen by tipoCodigo that no configured field
     * names, either by nomeCampo or by sysName. Returns null when that object id is null or has no
     * recorded physical columns. processoid and the marker column are never returned.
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

        // Removals work on this copy, so the shared map's values stay untouched.
        TreeSet<SysCampo> sysCamposFisicos = new TreeSet<SysCampo>(sysCampoFisicoByName.values());
        TreeSet<SysCampo> sysCamposExcluir = new TreeSet<SysCampo>(sysCamposFisicos);
        // Physical columns are keyed in lower case, so every lookup name is lowercased first.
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

        for (SysCampo sysCampoConfigurado : sysCampoConfiguradoByName.values()) {

            // With debug set, no configured field is matched, so the result holds every physical
            // column except processoid and the marker column.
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
     * Builds the script that revokes and grants column permissions for each configured field that
     * has a physical column. Returns null when there is no mapping or when no field produced a
     * command. Permissions already held through the "(all)" entry are neither revoked nor granted
     * again.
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

        // i counts fields that emitted at least one command. j counts commands within one field
        // and is used to put newlines only between them.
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

            // The table(column) form is the object name passed to the permission command builders.
            String objeto = nomeAdequado + "(" + sysCampoFisico.sysName + ")";
            int j = 0;

            for (Permissao permissao : permissoes) {

                // Permissions without a user id are never revoked.
                if (permissao.usuarioId == null) {
                    continue;
                }

                if (Permissao.getPermissaoBelongToAllColumns(permissao, permissoesAll) != null) {
                    continue;
                }


                // Once either flag is set it stays set for this field, so every later permission
                // of the field defaults to being kept. Which permissions are revoked therefore
                // depends on the HashSet's iteration order.
                if (permissao.usuarioId.equals(sysCampoConfigurado.leitoresId) && permissao.tipoPermissao == Permissao.TipoPermissao.PERMISSAO_VISUALIZAR_PERMITIR) {
                    permissaoLeitoresConfigurada = true;

                } else if (permissao.usuarioId.equals(sysCampoConfigurado.editoresId) && permissao.tipoPermissao == Permissao.TipoPermissao.PERMISSAO_ALTERAR_PERMITIR) {
                    permissaoEditoresConfigurada = true;
                }

                // By default a permission is revoked until the configured reader or editor grant
                // has been seen for this field.
                boolean removePermissao = (!permissaoLeitoresConfigurada && !permissaoEditoresConfigurada);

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

                // The grant is skipped when getPermissaoAll finds the same permission already held
                // on all columns.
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

            // Process tables never receive edit grants except for clc code, matching the revoke
            // rule above.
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


            // A field that produced no command adds no trailing newline and is not counted.
            if (j == 0) {
                continue;
            }

            comandos.append("\n");
            i++;
        }

        // Only the header was written, so null signals there is nothing to run.
        if (i == 0) {
            return null;
        }

        return comandos;
    }

    /**
     * Drops are appended before creates, so an index recreated under the same name is removed
     * first. Returns null when neither step yields a command.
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
     * Returns two sets: element 0 holds physical indexes to drop, element 1 holds configured
     * indexes to create. A configured index of this object is paired with the physical index of
     * the same lowercase sysName. Pairs that compare equal under compareSysIndices are removed
     * from both sets, so only differing definitions remain.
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

        // With a null object id nothing is collected, and both returned sets are empty.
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

            // The outer loop walks a copy of sysIndicesInserir because matched entries are removed
            // from it inside. continue ciclo stops at the first physical index that compares
            // equal.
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
     * For clc, only the fixed primary-key and grouping-index checks are emitted, and the result is
     * never null. Other types return null when there is nothing to insert.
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

    /**
     * Returns the configured indexes of this object that have no physical index under the same
     * lowercase sysName. A configured index with a null sysName is always included.
     */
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
     * The script adds a clustered primary key only when SysConstraints shows none for the clc
     * object id. It runs on the database side, so running it again is harmless.
     */
    private StringBuffer getComandosCorrigeIndicePrimarioClc() {

        StringBuffer comandos = new StringBuffer();
        comandos.append(" \n");
        comandos.append("--Verifica ou cria índice primário na tabela Clc \n");
        comandos.append("IF NOT EXISTS(SELECT * FROM SysConstraints WHERE SysConstraints.ID=" + getObjectId(TipoCodigo.clc) + " AND OBJECTPROPERTY(constid, 'IsPrimaryKey')=1) \n");
        comandos.append("  ALTER TABLE " + getNomeClc() + " ADD PRIMARY KEY CLUSTERED (" + getNomeChavePrimaria() + ") \n");
        return comandos;
    }

    /**
     * Returns null when ctCfopsCampoId is unset. Otherwise it creates an index named after the clc
     * table and the field, unless SysIndexes already lists an index on that column that passes the
     * status mask.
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
     * Collects the configured indexes of the given fields and builds their creation commands.
     * Fields with no configured index are skipped. The header lists the fields through the
     * collection's toString.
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

}
