package com.quadelor.jbusiness.database.mssql.comp;
import com.quadelor.jbusiness.database.Permissao;
import com.quadelor.jbusiness.database.Sql;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.uteis.Debug;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;

public class CompTabela {

    /**
     * Selects which physical table a step works on: the main table, the extended table or the clc
     * table (getNomeTabela, getNomeExtendido, getNomeClc).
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
     * Unlike objectId and objectIdExt this starts non-null, so the clc lookups below are always
     * attempted, even before it is assigned.
     */
    private Integer objectIdClc = 0;
    
    private TreeMap<Integer, SysCampo> sysCampoConfiguradoByCode;
    /**
     * Keyed by object id, then by column name in lower case; every lookup here lowercases the
     * configured name first, so matching is case-insensitive.
     */
    private TreeMap<Integer, TreeMap<String, SysCampo>> sysCampoFisicoByNameByObjectId;
    private TreeMap<String, SysCampo> sysCampoConfiguradoByName;
    
    private TreeMap<Integer, SysIndiceConfigurado> sysIndiceConfiguradoByCfopsTabsIndId;
    private TreeMap<Integer, TreeMap<String, SysIndiceFisico>> sysIndiceFisicoByNameByObjectId;
    
    /**
     * Keyed by object id, then by lower-case column name; the key "(all)" holds the grants made on
     * the whole table rather than on one column.
     */
    private TreeMap<Integer, TreeMap<String, HashSet<Permissao>>> permissoesByNomeCampoFisicoByObjectId;
    private HashMap<Integer, Permissao.Usuario> usuarioByUsuarioId;

    /**
     * Somente para teste: altera as comparações entre a representação configurada
     * e a física dos campos.
     */
    boolean debug = false;

    /**
     * Retorna os campos configurados cujo tipo ou referência diferem do campo físico
     * correspondente. Campos sem correspondente físico não são considerados alterados.
     * Nas tabelas clc a referência não é comparada. Com debug ligado, todos os campos
     * com correspondente são considerados alterados.
     *
     * @param tipoCodigo Define se são comparados os campos normais, extendidos ou clc.
     * @return Retorna somente os campos alterados.
     */
    private TreeSet<SysCampo> getSysCamposAlterados(TipoCodigo tipoCodigo) throws CompTabelaException {
        TreeMap<SysCampo, SysCampo> sysCampoFisicoBySysCampoConfigurado = getSysCampoFisicoBySysCampoConfigurado(tipoCodigo);
        if (sysCampoFisicoBySysCampoConfigurado == null) return null;
        // Starts with every configured field and removes the unchanged ones. Fields that are not
        // in the pairing map at all (execution fields, or fields of the other kind) get null and
        // are removed as unchanged.
        TreeSet<SysCampo> sysCamposAlterados = new TreeSet<SysCampo>(sysCampoConfiguradoByCode.values());
        SysCampo sysCampoFisico;
        SysCampo sysCampoConfigurado;
        // procura por colunas não alteradas e as remove do conjunto de campos alterados.
        for (Iterator it = sysCampoConfiguradoByCode.values().iterator(); it.hasNext();) {
            sysCampoConfigurado = (SysCampo) it.next();
            sysCampoFisico = sysCampoFisicoBySysCampoConfigurado.get(sysCampoConfigurado);
            if (sysCampoFisico == null) {
                sysCamposAlterados.remove(sysCampoConfigurado);
                continue;
            }
            String referenciaConfigurada = sysCampoConfigurado.getReferencia();
            String referenciaFisica = sysCampoFisico.getReferencia();
            String tipoConfigurado = sysCampoConfigurado.getTipo();
            String tipoFisico = sysCampoFisico.getTipo();
            if (debug) {
                // Se está sendo validado o debug, supomos que tudo está diferente.
                continue;
            }
            // A type difference alone keeps the field as changed; the reference is not checked
            // then.
            if (!tipoConfigurado.equals(tipoFisico)) {
                continue;
            }
            // For clc an equal type is enough to count as unchanged.
            if (tipoCodigo == TipoCodigo.clc) {
                // Nas tabelas clc a referência não é comparada.
                sysCamposAlterados.remove(sysCampoConfigurado);
                continue;
            }
            if (!referenciaConfigurada.equals(referenciaFisica)) {
                continue;
            } else {
                sysCamposAlterados.remove(sysCampoConfigurado);
            }
        }
        return sysCamposAlterados;
    }

    /**
     * Associa cada campo configurado do tipo informado ao campo físico de mesmo nome. O valor
     * é nulo quando o campo não existe fisicamente, exceto com debug ligado, em que o próprio
     * campo configurado é usado.
     */
    private TreeMap<SysCampo, SysCampo> getSysCampoFisicoBySysCampoConfigurado(TipoCodigo tipoCodigo) {
        TreeMap<String, SysCampo> sysCampoFisicoByName = null;
        if (tipoCodigo == TipoCodigo.normal && objectId != null) {
            sysCampoFisicoByName = sysCampoFisicoByNameByObjectId.get(objectId);
        } else if (tipoCodigo == TipoCodigo.extendido && objectIdExt != null) {
            sysCampoFisicoByName = sysCampoFisicoByNameByObjectId.get(objectIdExt);
        } else if (tipoCodigo == TipoCodigo.clc && objectIdClc != null) {
            sysCampoFisicoByName = sysCampoFisicoByNameByObjectId.get(objectIdClc);
        }
        TreeMap<SysCampo, SysCampo> sysCampoFisicoBySysCampoConfigurado = new TreeMap<SysCampo, SysCampo>();
        SysCampo sysCampoFisico;
        // associa os campos configurados aos campos físicos pelo nome.
        for (SysCampo sysCampoConfigurado : sysCampoConfiguradoByName.values()) {
            // Execution fields never get a physical pair.
            if (sysCampoConfigurado.isExecucao()) {
                continue;
            }
            // The main table takes only global fields and the extended table only non-global ones;
            // clc takes both, since neither test applies to it.
            if (tipoCodigo == TipoCodigo.normal && sysCampoConfigurado.isGlobal == false) {
                continue;
            }
            if (tipoCodigo == TipoCodigo.extendido && sysCampoConfigurado.isGlobal == true) {
                continue;
            }
            sysCampoFisico = null;
            if (sysCampoFisicoByName != null && sysCampoConfigurado.nomeCampo != null) {
                sysCampoFisico = sysCampoFisicoByName.get(sysCampoConfigurado.nomeCampo.toLowerCase());
            }
            // With debug on, every field pairs with itself, so getSysCamposAlterados reports all
            // of them as changed.
            if (sysCampoFisico == null && debug) {
                sysCampoFisico = sysCampoConfigurado;
            }
            // Fields without a physical column are still put in the map with a null value; callers
            // rely on that null to skip them.
            sysCampoFisicoBySysCampoConfigurado.put(sysCampoConfigurado, sysCampoFisico);
        }
        return sysCampoFisicoBySysCampoConfigurado;
    }

    /**
     * Gera os comandos que excluem da tabela os campos físicos que não estão na configuração,
     * junto com os índices que usam esses campos. Campos com conteúdo diferente de nulo não
     * são excluídos.
     */
    private StringBuffer getComandosAlteraTabelaExcluiCampos(TipoCodigo tipoCodigo) throws CompTabelaException {
        TreeSet<SysCampo> sysCamposExcluir = getSysCamposExcluir(tipoCodigo);
        if (sysCamposExcluir == null) {
            return null;
        }
        StringBuffer comandos = new StringBuffer();
        // Indexes that use the columns are dropped first, because SQL Server refuses DROP COLUMN
        // on a column an index depends on.
        StringBuffer comandosAux = getComandosExcluiIndicesByCampo(sysCamposExcluir, tipoCodigo);
        if (comandosAux != null) {
            comandos.append(comandosAux);
        }
        comandos.append(" \n");
        comandos.append("--Exclusão de campos na tabela " + getNomeAdequado(tipoCodigo) + " \n");
        int i = 0;
        for (SysCampo sysCampoFisico : sysCamposExcluir) {
            if (tipoCodigo == TipoCodigo.normal) {
                if (i > 0) {
                    comandos.append(" \n");
                }
                // The content check runs while the script is generated, so it reflects the data at
                // that moment, not when the script is executed.
                if (Sql.campoExisteConteudo(sysConexao, getNomeTabela(), sysCampoFisico.nomeCampo)) {
                    sendMensagem("O campo " + sysCampoFisico + " não será excluido porque possui conteúdo diferente de nulo! \n");
                } else {
                    comandos.append("--Exclusão do campo: " + sysCampoFisico + " \n");
                    // The foreign key must be dropped before the column for the same reason as the
                    // indexes. The IF EXISTS guard keeps the script from failing when the
                    // constraint is already gone.
                    if (sysCampoFisico.fkName != null) {
                        comandos.append("IF EXISTS(SELECT * FROM SYSCONSTRAINTS WHERE ID=" + objectId
                            + " AND OBJECT_NAME(constid)='" + sysCampoFisico.fkName + "') \n");
                        comandos.append("  ALTER TABLE " + "dbo." + getNomeTabela() + " DROP CONSTRAINT " + sysCampoFisico.fkName + " \n");
                    }
                    comandos.append("ALTER TABLE " + "dbo." + getNomeTabela() + " DROP COLUMN " + sysCampoFisico.nomeCampo + " \n");
                }
            } else if (tipoCodigo == TipoCodigo.extendido) {
                if (i > 0) {
                    comandos.append(" \n");
                }
                if (Sql.campoExisteConteudo(sysConexao, getNomeExtendido(), sysCampoFisico.nomeCampo)) {
                    sendMensagem("O campo " + sysCampoFisico + " não será excluido porque possui conteúdo diferente de nulo! \n");
                } else {
                    comandos.append("--Exclusão do campo: " + sysCampoFisico + " \n");
                    if (sysCampoFisico.fkName != null) {
                        comandos.append("IF EXISTS(SELECT * FROM SYSCONSTRAINTS WHERE ID=" + objectIdExt
                            + " AND OBJECT_NAME(constid)='" + sysCampoFisico.fkName + "') \n");
                        comandos.append("  ALTER TABLE " + "dbo." + getNomeExtendido() + " DROP CONSTRAINT " + sysCampoFisico.fkName + " \n");
                    }
                    comandos.append("ALTER TABLE " + "dbo." + getNomeExtendido() + " DROP COLUMN " + sysCampoFisico.nomeCampo + " \n");
                }
            } else if (tipoCodigo == TipoCodigo.clc) {
                if (i > 0) {
                    comandos.append(" \n");
                }
                if (Sql.campoExisteConteudo(sysConexao, getNomeClc(), sysCampoFisico.nomeCampo)) {
                    sendMensagem("O campo " + sysCampoFisico + " não será excluído porque possui conteúdo diferente de nulo! \n");
                } else {
                    comandos.append("--Exclusão do campo: " + sysCampoFisico + " \n");
                    // The clc branch drops no constraint, only the column.
                    comandos.append("ALTER TABLE " + "dbo." + getNomeClc() + " DROP COLUMN " + sysCampoFisico.nomeCampo + " \n");
                }
            } else {
                Debug.debug(new Throwable(), "Situação Imprevista");
            }
            // Counts every field processed, including kept ones, so a header-only block is
            // returned when all fields were kept because they have content.
            i++;
        }
        // Null only when there was no candidate field at all.
        if (i == 0) {
            return null;
        }
        comandos.append(" \n");
        return comandos;
    }

    /**
     * Retorna os campos físicos do tipo informado (normal, extendido ou clc) que não existem
     * na representação configurada.
     */
    private TreeSet<SysCampo> getSysCamposExcluir(TipoCodigo tipoCodigo) {
        TreeMap<String, SysCampo> sysCampoFisicoByName = null;
        if (tipoCodigo == TipoCodigo.normal && objectId != null) {
            sysCampoFisicoByName = sysCampoFisicoByNameByObjectId.get(objectId);
        } else if (tipoCodigo == TipoCodigo.extendido && objectIdExt != null) {
            sysCampoFisicoByName = sysCampoFisicoByNameByObjectId.get(objectIdExt);
        } else if (tipoCodigo == TipoCodigo.clc && objectIdClc != null) {
            sysCampoFisicoByName = sysCampoFisicoByNameByObjectId.get(objectIdClc);
        }
        if (sysCampoFisicoByName == null) {
            return null;
        }

        // Inicialmente todos os campos da tabela fisica estão marcados para serem excluidos.
        TreeSet<SysCampo> sysCamposFisicos = new TreeSet<SysCampo>(sysCampoFisicoByName.values());
        // Working copy: the physical set stays whole while this one shrinks to the columns to
        // drop.
        TreeSet<SysCampo> sysCamposExcluir = new TreeSet<SysCampo>(sysCamposFisicos);

        // Remove as colunas especiais da tabela que não podem ser removidas
        SysCampo sysCampoProcessoId = sysCampoFisicoByName.get("processoid");
        if (sysCampoProcessoId != null) {
            sysCamposExcluir.remove(sysCampoProcessoId);
        }
        SysCampo sysCampoMarcador = sysCampoFisicoByName.get(getNomeCampoMarcador().toLowerCase());
        if (sysCampoMarcador != null) {
            sysCamposExcluir.remove(sysCampoMarcador);
        }

        // Os campos físicos que existem na representação configurada são retirados da coleção sysCamposExcluir.
        SysCampo sysCampoFisico;
        for (SysCampo sysCampoConfigurado : sysCampoConfiguradoByName.values()) {
            // With debug on, nothing is matched, so every physical column except the two special
            // ones is marked for dropping.
            if (debug) {
                continue;
            }
            sysCampoFisico = null;
            // A column survives if it matches either the configured nomeCampo or, failing that,
            // its sysName. Every configured field is tried regardless of the table kind, so a
            // column named like a field of another kind is kept too.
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
     * Gera os comandos que ajustam as permissões de leitura e edição dos campos da tabela. Este método
     * pode trabalhar com qualquer um dos tipos de campos normal, extendido ou clc.
     */
    private StringBuffer getComandosAtualizaPermissoes(TipoCodigo tipoCodigo) throws CompTabelaException {
        TreeMap<SysCampo, SysCampo> sysCampoFisicoBySysCampoConfigurado;
        sysCampoFisicoBySysCampoConfigurado = getSysCampoFisicoBySysCampoConfigurado(tipoCodigo);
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
            // Table-wide grants; a column grant already covered by one of these is neither removed
            // nor added.
            permissoesAll = permissoesByNomeCampoFisico.get("(all)");
        }
        String nomeAdequado = getNomeAdequado(tipoCodigo);
        StringBuffer comandos = new StringBuffer();
        int i = 0;
        SysCampo sysCampoFisico;
        comandos.append(" \n");
        comandos.append("--Atualização das permissões dos campos da tabela " + getNomeAdequado(tipoCodigo) + " \n");
        for (SysCampo sysCampoConfigurado : sysCampoFisicoBySysCampoConfigurado.keySet()) {
            // Besides steering removal, these flags record that the configured grant already
            // exists, so it is not added again below.
            boolean permissaoLeitoresConfigurada, permissaoEditoresConfigurada;
            permissaoLeitoresConfigurada = false;
            permissaoEditoresConfigurada = false;
            sysCampoFisico = sysCampoFisicoBySysCampoConfigurado.get(sysCampoConfigurado);
            if (sysCampoFisico == null) {
                continue;
            }
            HashSet<Permissao> permissoes = null;
            if (permissoesByNomeCampoFisico != null) {
                // Permissions are looked up by the physical sysName, not by nomeCampo.
                permissoes = permissoesByNomeCampoFisico.get(sysCampoFisico.sysName.toLowerCase());
            }
            if (permissoes == null) {
                permissoes = new HashSet<Permissao>();
            }
            String objeto = nomeAdequado + "(" + sysCampoFisico.sysName + ")";
            int j = 0;
            for (Permissao permissao : permissoes) {
                // Permissões sem usuário não entram na análise.
                if (permissao.usuarioId == null) {
                    continue;
                }
                // Permissões já concedidas a todas as colunas da tabela não são tratadas por campo.
                Permissao belongToAllColumns = Permissao.getPermissaoBelongToAllColumns(permissao, permissoesAll);
                if (belongToAllColumns != null) {
                    continue;
                }
                if (permissao.usuarioId.equals(sysCampoConfigurado.leitoresId)
                    && permissao.tipoPermissao == Permissao.TipoPermissao.PERMISSAO_VISUALIZAR_PERMITIR) {
                    permissaoLeitoresConfigurada = true;
                } else if (permissao.usuarioId.equals(sysCampoConfigurado.editoresId)
                        && permissao.tipoPermissao == Permissao.TipoPermissao.PERMISSAO_ALTERAR_PERMITIR) {
                    permissaoEditoresConfigurada = true;
                }
                // A grant is kept only when it matches the configured readers (view) or editors
                // (alter) of this field.
                boolean removePermissao = permissaoLeitoresConfigurada == false && permissaoEditoresConfigurada == false;
                if (isRaizProcesso() && tipoCodigo == TipoCodigo.normal
                    && permissao.tipoPermissao == Permissao.TipoPermissao.PERMISSAO_VISUALIZAR_PERMITIR
                    ) {
                    // Na tabela raiz de um processo a permissão de visualização é mantida.
                    removePermissao = false;
                }
                // Checked after the root-process rule, so edit grants on process tables are
                // removed even when they match the configured editors. The view rule above never
                // touches edit grants.
                if (isTabelaProcesso() && tipoCodigo != TipoCodigo.clc
                    && permissao.tipoPermissao == Permissao.TipoPermissao.PERMISSAO_ALTERAR_PERMITIR
                    ) {
                    // Nas tabelas de processo não pode haver permissões de edição de coluna.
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
            boolean adicionaPermissaoLeitura;
            // A null or 0 leitoresId means no readers are configured.
            adicionaPermissaoLeitura = permissaoLeitoresConfigurada == false
                && sysCampoConfigurado.leitoresId != null && sysCampoConfigurado.leitoresId != 0;
            if (adicionaPermissaoLeitura) {
                // Every configured non-zero leitoresId must be present in usuarioByUsuarioId;
                // getNomeDb is called on the result without a null check.
                Permissao.Usuario usuarioLeitoresId = usuarioByUsuarioId.get(sysCampoConfigurado.leitoresId);
                Permissao permissaoAll = Permissao.getPermissaoAll(nomeAdequado, usuarioLeitoresId.getNomeDb(),
                    Permissao.TipoPermissao.PERMISSAO_VISUALIZAR_PERMITIR, permissoesAll);
                String comandoAdicionaPermissao = Permissao.getComandoAdicionaPermissao(objeto,
                    usuarioLeitoresId.getNomeDb(), null, Permissao.TipoPermissao.PERMISSAO_VISUALIZAR_PERMITIR);
                // Skipped when a table-wide grant already gives the same right.
                if (comandoAdicionaPermissao != null && permissaoAll == null) {
                    if (j > 0) {
                        comandos.append("\n");
                    }
                    comandos.append(comandoAdicionaPermissao);
                    j++;
                }
            }
            boolean adicionaPermissaoEdicao;
            adicionaPermissaoEdicao = permissaoEditoresConfigurada == false
                && sysCampoConfigurado.editoresId != null && sysCampoConfigurado.editoresId != 0;
            // Same process-table rule as above: no column edit grant is ever added there.
            if (isTabelaProcesso() && tipoCodigo != TipoCodigo.clc) {
                // Nas tabelas de processo não pode haver permissões de edição de coluna.
                adicionaPermissaoEdicao = false;
            }
            if (adicionaPermissaoEdicao) {
                Permissao.Usuario usuarioEditoresId = usuarioByUsuarioId.get(sysCampoConfigurado.editoresId);
                Permissao permissaoAll = Permissao.getPermissaoAll(nomeAdequado, usuarioEditoresId.getNomeDb(),
                    Permissao.TipoPermissao.PERMISSAO_ALTERAR_PERMITIR, permissoesAll);
                String comandoAdicionaPermissao = Permissao.getComandoAdicionaPermissao(objeto,
                    usuarioEditoresId.getNomeDb(), null, Permissao.TipoPermissao.PERMISSAO_ALTERAR_PERMITIR);
                if (comandoAdicionaPermissao != null && permissaoAll == null) {
                    if (j > 0) {
                        comandos.append("\n");
                    }
                    comandos.append(comandoAdicionaPermissao);
                    j++;
                }
            }
            // j separates commands within one field with newlines; i counts the fields that
            // produced any command.
            if (j != 0) {
                comandos.append("\n");
                i++;
            }
        }
        // Null when no field needed a change, even though the header was already written.
        if (i == 0) {
            return null;
        }
        return comandos;
    }

    /**
     * Exclui e recria os índices configurados que existem fisicamente mas cuja definição física
     * difere da configurada.
     */
    private StringBuffer getComandosAlteraIndicesModificados(TipoCodigo tipoCodigo) throws CompTabelaException {
        TreeSet[] sysIndicesAlterar = getSysIndicesAlterar(tipoCodigo);
        TreeSet<SysIndiceFisico> sysIndicesExcluir = sysIndicesAlterar[0];
        TreeSet<SysIndiceConfigurado> sysIndicesInserir = sysIndicesAlterar[1];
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
        if ((comandosExcluiIndices == null || comandosExcluiIndices.length() == 0)
            && (comandosInsereIndices == null || comandosInsereIndices.length() == 0)) {
            return null;
        }
        comandos.append(" \n");
        comandos.append("--Recria os indices alterados na tabela: " + getNomeAdequado(tipoCodigo) + " \n");
        // Drops come before creates so that an index can be recreated under the same name.
        if (comandosExcluiIndices != null && comandosExcluiIndices.length() > 0) {
            comandos.append(comandosExcluiIndices);
        }
        if (comandosInsereIndices != null && comandosInsereIndices.length() > 0) {
            comandos.append(comandosInsereIndices);
        }
        return comandos;
    }

    /**
     * Returns {physical indexes to drop, configured indexes to create} for the table of
     * tipoCodigo. Only configured indexes that already exist physically by sysName are candidates.
     */
    private TreeSet<?>[] getSysIndicesAlterar(TipoCodigo tipoCodigo) {
        Integer objectId = getObjectId(tipoCodigo);
        TreeMap<String, SysIndiceFisico> sysIndiceFisicoByName = null;
        if (objectId != null) {
            sysIndiceFisicoByName = sysIndiceFisicoByNameByObjectId.get(objectId);
        }
        TreeSet<SysIndiceFisico> sysIndicesFisicos = new TreeSet<SysIndiceFisico>();
        if (sysIndiceFisicoByName != null) {
            sysIndicesFisicos.addAll(sysIndiceFisicoByName.values());
        }
        TreeSet<SysIndiceFisico> sysIndicesFisicosAux = new TreeSet<SysIndiceFisico>();
        TreeSet<SysIndiceFisico> sysIndicesExcluir = new TreeSet<SysIndiceFisico>();
        TreeSet<SysIndiceConfigurado> sysIndicesInserir = new TreeSet<SysIndiceConfigurado>();
        for (SysIndiceConfigurado sysIndiceConfigurado : sysIndiceConfiguradoByCfopsTabsIndId.values()) {
            // Considera somente os indices configurados do objeto correspondente ao tipoCodigo.
            if (objectId == null || !objectId.equals(sysIndiceConfigurado.getObjectId())) {
                continue;
            }
            SysIndiceFisico sysIndiceFisico = null;
            String sysName = sysIndiceConfigurado.sysName;
            if (sysName != null && sysIndiceFisicoByName != null) {
                sysIndiceFisico = sysIndiceFisicoByName.get(sysName.toLowerCase());
            }
            // Configured indexes with no physical counterpart are left to
            // getComandosInsereIndicesNovos.
            if (sysIndiceFisico == null) {
                // Indices configurados sem correspondente fisico não são recriados aqui.
                continue;
            }
            sysIndicesFisicosAux.add(sysIndiceFisico);
            sysIndicesExcluir.add(sysIndiceFisico);
            sysIndicesInserir.add(sysIndiceConfigurado);
        }
        // Iterates a copy because sysIndicesInserir is modified inside the loop.
        for (SysIndiceConfigurado sysIndiceConfigurado : new TreeSet<SysIndiceConfigurado>(sysIndicesInserir)) {
            for (SysIndiceFisico sysIndiceFisico : sysIndicesFisicosAux) {
                // Each configured index is compared with every candidate physical index, not only
                // the one of the same name. Any equal pair leaves both sets, and what remains is
                // dropped and recreated.
                if (compareSysIndices(sysIndiceConfigurado, sysIndiceFisico) == 0) {
                    sysIndicesExcluir.remove(sysIndiceFisico);
                    sysIndicesInserir.remove(sysIndiceConfigurado);
                }
            }
        }
        TreeSet[] sysIndices = {sysIndicesExcluir, sysIndicesInserir};
        return sysIndices;
    }

    /**
     * Nas tabelas clc corrige os indices primário e agrupador. Nos demais tipos insere os indices
     * configurados que ainda não existem na tabela.
     */
    private StringBuffer getComandosInsereIndicesNovos(TipoCodigo tipoCodigo) throws CompTabelaException {
        StringBuffer comandos = new StringBuffer();
        TreeSet<SysIndiceConfigurado> sysIndicesInserir;
        StringBuffer comandosAux = null;
        // For clc only the primary and grouping indexes are corrected; the configured index list
        // is not used.
        if (tipoCodigo == TipoCodigo.clc) {
            comandosAux = getComandosCorrigeIndicePrimarioClc();
            if (comandosAux != null) {
                comandos.append(comandosAux);
            }
            comandosAux = getComandosCorrigeIndiceAgrupadorClc();
            if (comandosAux != null) {
                comandos.append(comandosAux);
            }
            // On this path the result is never null but may be empty, unlike the other path, which
            // returns null when there is nothing to do.
            return comandos;
        }
        sysIndicesInserir = getSysIndicesInserir(tipoCodigo);
        if (sysIndicesInserir == null || sysIndicesInserir.isEmpty()) {
            return null;
        }
        comandosAux = getComandosInsereIndices(sysIndicesInserir, tipoCodigo);
        if (comandosAux == null) {
            return null;
        }
        comandos.append(" \n");
        comandos.append("--Insere todos os índices que ainda não existem na tabela: " + getNomeAdequado(tipoCodigo) + " \n");
        comandos.append(comandosAux);
        return comandos;
    }

}
