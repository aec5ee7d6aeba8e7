/*
 * Keeps scheduler rows as a flat list plus a map from parent id to child rows, and flattens that
 * tree depth-first into the rows to display. Rows come in through setLinhas or setSchedulerLinhas,
 * which rebuild the grouping, and a synthetic root collects rows with no parent.
 * getSchedulerLinhasVisiveis walks from the root, writes depth, path, sibling index and sibling
 * count into each row it reaches, and skips the children of collapsed rows. The visible list stays
 * cached until invalidaSchedulerLinhasVisiveis clears it; editing rows or expansion doesn't clear
 * it.
 */
package com.quadelor.jbusiness.gui.formScheduler;

import com.quadelor.Conversion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class SchedulerLinhaModelDefault<T> implements SchedulerLinhaModel<T> {

    protected final SchedulerLinhaComparator<T> schedulerLinhaComparator = new SchedulerLinhaComparator<>();
    /**
     * The traversal never lists the root; its id, a fresh Object, keys the group of rows whose
     * parent id is null.
     */
    protected final SchedulerLinha<T> schedulerLinhaRoot = new SchedulerLinha<>((T) new Object(), "ROOT");
    /**
     * Per-row expansion set through setExpandido, read only while isExpandedAll is false.
     */
    protected final Map<SchedulerLinha<T>, Boolean> isExpandedByCode = new HashMap<>();
    /**
     * Lookups go through the comparator and each child list keeps insertion order; a row whose
     * parent id matches no reached row's id is not visited by the traversal.
     */
    protected final Map<T, ArrayList<SchedulerLinha<T>>> schedulerLinhasBylinhaPaiId = new TreeMap<>(schedulerLinhaComparator);
    protected Map<SchedulerLinha<T>, Boolean> isExpandedByCodeAux;
    protected transient ArrayList<SchedulerLinha<T>> schedulerLinhas;
    protected transient ArrayList<SchedulerLinha<T>> schedulerLinhasVisiveis;
    /**
     * Set during a rebuild of the cache, so a re-entrant getter call returns null and an
     * invalidation during the rebuild is ignored.
     */
    protected transient boolean isRevalidatingVisibilidade;
    protected Boolean isExpandedAll = true;

    @Override
    public void setLinhas(ArrayList<?> linhas) {
        // A String element becomes a top-level row whose id and name are that string. An Object[]
        // is read as {id, name, parent id} and needs at least three entries, or
        // ArrayIndexOutOfBoundsException is thrown. Elements of any other type are skipped.
        ArrayList<SchedulerLinha<T>> schedulerLinhas = new ArrayList<>(linhas.size());
        HashMap<T, SchedulerLinha<T>> schedulerLinhaById = new HashMap<>();
        for (Object object : linhas) {
            if (object instanceof String) {
                String nomeLinha = (String) object;
                T schedulerLinhaId = (T) nomeLinha;
                SchedulerLinha<T> schedulerLinha = new SchedulerLinha<>(schedulerLinhaId, nomeLinha);
                schedulerLinhas.add(schedulerLinha);

            } else if (object instanceof Object[]) {
                Object object0 = ((Object[]) object)[0];
                Object object1 = ((Object[]) object)[1];
                Object object2 = ((Object[]) object)[2];
                T linhaId = (T) object0;
                String nomeLinha = Conversion.toString(object1);
                // A null parent id files the row under the root as a top-level row.
                T linhaPaiId = (T) object2;
                SchedulerLinha<T> schedulerLinha = new SchedulerLinha<>(linhaId, nomeLinha);
                schedulerLinha.linhaPaiId = linhaPaiId;

                schedulerLinhaById.put(linhaId, schedulerLinha);
                schedulerLinhas.add(schedulerLinha);
            }
        }
        setSchedulerLinhas(schedulerLinhas);
    }

    @Override
    public void setSchedulerLinhas(ArrayList<SchedulerLinha<T>> schedulerLinhas) {
        // The given list itself becomes the flat list, and the grouping is cleared and rebuilt
        // from it in list order, so rows earlier filed only through addSchedulerLinha drop out.
        this.schedulerLinhas = schedulerLinhas;
        schedulerLinhasBylinhaPaiId.clear();
        for (SchedulerLinha<T> schedulerLinhaI : schedulerLinhas) {
            addSchedulerLinha(schedulerLinhaI);
        }
    }

    /**
     * Files the row only under its parent's group, creating the group on first use. It doesn't
     * append to the flat list, so findSchedulerLinha and getSchedulerLinhaIndex won't see a row
     * added only this way. Adding the same row twice lists it twice.
     */
    @Override
    public void addSchedulerLinha(SchedulerLinha<T> schedulerLinha) {
        T linhaPaiId = schedulerLinha.linhaPaiId;
        if (linhaPaiId == null) {
            linhaPaiId = schedulerLinhaRoot.id;
        }
        ArrayList<SchedulerLinha<T>> schedulerLinhaFilhos = schedulerLinhasBylinhaPaiId.get(linhaPaiId);
        if (schedulerLinhaFilhos == null) {
            schedulerLinhaFilhos = new ArrayList<>();
            schedulerLinhasBylinhaPaiId.put(linhaPaiId, schedulerLinhaFilhos);
        }
        schedulerLinhaFilhos.add(schedulerLinha);
    }

    @Override
    public void removeSchedulerLinha(SchedulerLinha<T> schedulerLinha) {
        // This removes the row from the flat list and from its parent grouping.
        schedulerLinhas.remove(schedulerLinha);
        T linhaPaiId = schedulerLinha.linhaPaiId;
        if (linhaPaiId == null) {
            linhaPaiId = schedulerLinhaRoot.id;
        }
        ArrayList<SchedulerLinha<T>> schedulerLinhaFilhos = schedulerLinhasBylinhaPaiId.get(linhaPaiId);
        if (schedulerLinhaFilhos != null) {
            schedulerLinhaFilhos.remove(schedulerLinha);
        }
    }

    @Override
    public int getSchedulerLinhaIndex(SchedulerLinha<T> schedulerLinha) {
        if (schedulerLinha == null) {
            return -1;
        }
        return getSchedulerLinhas().indexOf(schedulerLinha);
    }

    /**
     * Linear scan of the flat list comparing ids with equals; the first match wins, and null means
     * no row has that id.
     */
    @Override
    public SchedulerLinha<T> findSchedulerLinha(T schedulerLinhaId) {
        for (SchedulerLinha<T> schedulerLinha : getSchedulerLinhas()) {
            if (schedulerLinha.id.equals(schedulerLinhaId)) {
                return schedulerLinha;
            }
        }
        return null;
    }

    @Override
    public ArrayList<SchedulerLinha<T>> getSchedulerLinhas() {
        return schedulerLinhas;
    }

    /**
     * A null row is ignored. The stored state changes traversal only when isExpandedAll is false,
     * and it shows only after the visible cache is invalidated.
     */
    @Override
    public void setExpandido(SchedulerLinha<T> schedulerLinha, Boolean expandido) {
        if (schedulerLinha == null) {
            return;
        }
        Boolean wasExpandido = isExpandedByCode.get(schedulerLinha);
        if (wasExpandido != null) {
            if (expandido == wasExpandido) {
                return;
            }
        }
        isExpandedByCode.put(schedulerLinha, expandido);
    }

    /**
     * Drops the cache so the next no-argument getter call rebuilds it; nothing happens while a
     * rebuild is running.
     */
    @Override
    public synchronized void invalidaSchedulerLinhasVisiveis() {
        if (schedulerLinhasVisiveis == null) {
            return;
        }
        if (isRevalidatingVisibilidade) {
            return;
        }
        schedulerLinhasVisiveis = null;
    }

    /**
     * Returns the cached list, or builds it once with collapsed branches pruned; a call made
     * during that build gets null.
     */
    @Override
    public ArrayList<SchedulerLinha<T>> getSchedulerLinhasVisiveis() {
        if (schedulerLinhasVisiveis != null) {
            return schedulerLinhasVisiveis;
        }
        if (isRevalidatingVisibilidade) {
            return null;
        }
        isRevalidatingVisibilidade = true;
        schedulerLinhasVisiveis = getSchedulerLinhasVisiveis(false);
        isRevalidatingVisibilidade = false;
        return schedulerLinhasVisiveis;
    }

    @Override
    public ArrayList<SchedulerLinha<T>> getSchedulerLinhasVisiveis(boolean todos) {
        return getSchedulerLinhasVisiveis(schedulerLinhaRoot, todos, 0, null, 0, 0);
    }

    /**
     * Percorre a arvore a partir de schedulerLinha, preenchendo profundidade, caminho e posicao de cada linha,
     * e devolve as linhas visiveis (ou todas, se todos for true).
     */
    private synchronized ArrayList<SchedulerLinha<T>> getSchedulerLinhasVisiveis(SchedulerLinha<T> schedulerLinha, boolean todos, int deep, ArrayList<SchedulerLinha<T>> prevPath, int index, int brotherCount) {
        ArrayList<SchedulerLinha<T>> schedulerLinhas = new ArrayList<>();
        ArrayList<SchedulerLinha<T>> path = null;
        if (prevPath == null) {
            path = new ArrayList<>();
        } else {
            path = new ArrayList<>(prevPath);
        }
        // Example: top-level A with children B and C, all expanded, yields [A, B, C]. A has deep
        // 1, index 0, brotherCount 1 and path [A]; B has deep 2, index 0, brotherCount 2 and path
        // [A, B]; C has deep 2, index 1 and path [A, C]. The root sits at deep 0 and is never
        // listed.
        if (schedulerLinha != schedulerLinhaRoot) {
            schedulerLinha.deep = deep;
            path.add(schedulerLinha);
            schedulerLinha.path = path;
            schedulerLinha.index = index;
            schedulerLinha.brotherCount = brotherCount;
            schedulerLinhas.add(schedulerLinha);
        }

        ArrayList<SchedulerLinha<T>> schedulerLinhaFilhos = schedulerLinhasBylinhaPaiId.get(schedulerLinha.id);
        if (schedulerLinhaFilhos == null) {
            return schedulerLinhas;
        }

        // With no stored state only the root counts as expanded, so when isExpandedAll is false
        // every other row starts collapsed.
        Boolean isExpanded = isExpandido(schedulerLinha);
        if (isExpanded == null) {
            isExpanded = (schedulerLinha == schedulerLinhaRoot);
        }
        if (schedulerLinhaFilhos.isEmpty()) {
            isExpanded = null;
        }
        if (isExpandedAll == null) {
            setExpandido(schedulerLinha, isExpanded);
        }
        if (schedulerLinha != null) {
            schedulerLinha.isExpandido = isExpanded;
        }
        // A collapsed row is still listed itself; only its descendants are left out, and they keep
        // the deep, path and index values from the last walk that reached them.
        if (!todos) {
            if (isExpanded != null && !isExpanded) {
                return schedulerLinhas;
            }
        }
        int i = 0;
        int count = schedulerLinhaFilhos.size();
        for (SchedulerLinha<T> schedulerLinhaI : schedulerLinhaFilhos) {
            schedulerLinhas.addAll(getSchedulerLinhasVisiveis(schedulerLinhaI, todos, deep + 1, path, i, count));
            i++;
        }
        return schedulerLinhas;
    }

    @Override
    public void invalidaLinhas() {
        // After this, getSchedulerLinhas returns null until setSchedulerLinhas stores a new list.
        schedulerLinhas = null;
    }

    private Boolean isExpandido(SchedulerLinha<T> schedulerLinha) {
        if (isExpandedAll) {
            return true;
        } else {
            return isExpandidoX(schedulerLinha);
        }
    }

    private Boolean isExpandidoX(SchedulerLinha<T> schedulerLinha) {
        if (schedulerLinha == null) return null;
        if (isExpandedByCode == null) return null;
        return isExpandedByCode.get(schedulerLinha);
    }

}
