/*
 * Holds the data and geometry behind a scheduler view. Items are built from either a SysEscopo's
 * visible records or a linked list of row arrays, using the column indices kept in dataSource, and
 * are stored in a SchedulerItemModel, while rows (linhas) live in a SchedulerLinhaModel. Derived
 * values such as the date range, the type list, colors per type and the time-axis constants are
 * cached in fields and recomputed lazily when a sentinel value is found; the setters reset these
 * caches. Time maps to x through timeScale and line index maps to y through linePositionStep.
 * Changes go through fireSchedulerChanged to weakly held listeners, which can veto adds and
 * removes.
 */
package com.quadelor.jbusiness.gui.formScheduler;

import com.quadelor.DataPeriodo;
import com.quadelor.Nulls;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.sys.escopo.SysEscopo;
import com.quadelor.sys.valor.SysRegistro;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Rectangle;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * T is the type of a line id; several lookups cast a String line name straight to T without a
 * check.
 */
public class SchedulerModel<T extends Object> implements Externalizable {

    private static final long serialVersionUID = 1L;

    /**
     * Lista de objetos que desejam ficar sabendo quando alguma coisa que é
     * importante para o scheduler mudar.
     *
     */
    protected final ArrayList<WeakReference<SchedulerListener>> schedulerListeners = new ArrayList<>();
    /**
     * Only stored, exposed and serialized here; nothing in this class reads it to decide on
     * saving.
     */
    protected boolean isAutoSave;
    /**
     * Long.MAX_VALUE marks the start of the range as not yet computed, so getMinDataBeg runs
     * rescale when it sees it.
     */
    protected long minDataBeg = Long.MAX_VALUE;
    /**
     * Zero marks the end of the range as not yet computed, so getMaxDataEnd runs rescale when it
     * sees it.
     */
    protected long maxDataEnd = 0;

    /**
     * Milliseconds per pixel on the time axis: with 30000, one hour (3,600,000 ms) spans 120
     * pixels.
     */
    protected int timeScale = 30000;
    /**
     * Vertical distance in pixels between the centers of consecutive lines; getHeight and the y
     * conversions both depend on it.
     */
    protected int linePositionStep = 50;
    /**
     * Kept at 80% of linePositionStep by setLinePositionStep, so the 10-pixel difference in the
     * defaults (50 and 40) is the gap between blocks.
     */
    protected int blockHeight = 40;

    /**
     * Número mínimo de pixeis que cada texto da legenda deve ter
     */
    protected int pixelsByLegenda = 50;

    /**
     * Null means the values are stale; the setters for timeScale, range and pixelsByLegenda set it
     * to null, and the getters rebuild it from DataPeriodo.findBestDateTimeScale.
     */
    protected Object[] timeAxisConstants; // [1] unidade, [2] padrão de data, [3] campo de incremento, [4] taxa de incremento

    protected SchedulerItemSaver schedulerItemSaver;
    /**
     * Index 0 holds the source (a SysEscopo or a LinkedList of Object[] rows); indices 1 to 6 hold
     * the column positions for id, line, start, end, type and description, which are handed to
     * every SchedulerItem built.
     */
    protected Object[] dataSource;
    /**
     * Transient and not written by writeExternal, so items are never serialized; readExternal
     * rebuilds them from the source.
     */
    protected transient SchedulerItemModel schedulerItemModel = new SchedulerItemModelDefault();
    protected transient SchedulerLinhaModel<T> schedulerLinhaModel = new SchedulerLinhaModelDefault<>();
    /**
     * Distinct type names in the order they were first seen; this order sets each type's hue in
     * revalidaPaintByTipo.
     */
    protected transient ArrayList<String> tipos;
    protected transient HashMap<String, Paint> paintByTipo;

    /**
     * Public no-arg constructor required by Externalizable; it leaves dataSource null, so
     * getSysEscopo returns null and both revalida methods do nothing until readExternal fills it
     * in.
     */
    public SchedulerModel() {

    }

    /**
     * Uses the default layout in which columns 0 to 5 hold id, line, start, end, type and
     * description.
     */
    SchedulerModel(SysEscopo sysEscopo) {
        this(sysEscopo, 0, 1, 2, 3, 4, 5);
    }

    /**
     * Stores the source and column layout and then loads the items at once.
     */
    SchedulerModel(SysEscopo sysEscopo, int colForId, int colForLinha, int colForDataBeg, int colForDataEnd, int colForTipo, int colForDescricao) {

        dataSource = new Object[]{sysEscopo, colForId, colForLinha, colForDataBeg, colForDataEnd, colForTipo, colForDescricao};

        revalidaSysEscopo();

    }

    SchedulerModel(LinkedList<Object[]> dados) {
        this(dados, 0, 1, 2, 3, 4, 5);
    }

    SchedulerModel(LinkedList<Object[]> dados, int colForId, int colForLinha, int colForDataBeg, int colForDataEnd, int colForTipo, int colForDescricao) {

        dataSource = new Object[]{dados, colForId, colForLinha, colForDataBeg, colForDataEnd, colForTipo, colForDescricao};

        revalidaDados();

    }

    /**
     * Builds one SchedulerItem per visible record from that record's grid values and adds it to
     * the item model directly, without firing any event; does nothing when the source is not a
     * SysEscopo.
     */
    public void revalidaSysEscopo() {
        SysEscopo sysEscopo = getSysEscopo();

        if (sysEscopo == null) {
            return;
        }
        for (SysEscopo.SysRegistroVisivel sysRegistroVisivel : sysEscopo.getSysRegistrosVisiveis()) {
            if (sysRegistroVisivel == null) {
                continue;
            }

            SysRegistro sysRegistro = sysRegistroVisivel.getSysRegistro();

            ArrayList<?> valoresGrade = sysRegistro.getValoresGrade();

            SchedulerItem schedulerItem = new SchedulerItem(valoresGrade.toArray(), (Integer) dataSource[1], (Integer) dataSource[2], (Integer) dataSource[3], (Integer) dataSource[4], (Integer) dataSource[5], (Integer) dataSource[6]);

            schedulerItemModel.addSchedulerItem(schedulerItem);

        }
    }

    /**
     * Does nothing unless the source is a LinkedList, so it can be called right after
     * revalidaSysEscopo and only the method matching the source takes effect.
     */
    public void revalidaDados() {

        if (dataSource == null) {
            return;
        }
        if (dataSource[0] == null) {
            return;
        }
        if (!(dataSource[0] instanceof LinkedList)) {
            return;
        }
        LinkedList<Object[]> dados = (LinkedList) dataSource[0];

        for (Object[] registro : dados) {
            if (registro == null) {
                continue;
            }
            SchedulerItem schedulerItem = new SchedulerItem(registro, (Integer) dataSource[1], (Integer) dataSource[2], (Integer) dataSource[3], (Integer) dataSource[4], (Integer) dataSource[5], (Integer) dataSource[6]);

            schedulerItemModel.addSchedulerItem(schedulerItem);

        }
    }

    /**
     * Invalidates the escopo's records and then the items, so the next getSchedulerItems call
     * rebuilds from fresh data if the item model then reports null.
     */
    public void invalidaSysEscopo() {
        SysEscopo sysEscopo = getSysEscopo();

        if (sysEscopo == null) {
            return;
        }

        sysEscopo.invalidaSysRegistros();

        invalidaSchedulerItems();
    }

    public SysEscopo getSysEscopo() {
        if (dataSource == null) {
            return null;
        }
        if (dataSource[0] == null) {
            return null;
        }
        if (!(dataSource[0] instanceof SysEscopo)) {
            return null;
        }

        return (SysEscopo) dataSource[0];
    }

    public SysConexao getSysConexao() {
        SysEscopo sysEscopo = getSysEscopo();

        if (sysEscopo == null) {
            return null;
        }

        return (SysConexao) sysEscopo.getSysConexao();
    }

    public void setSchedulerItemSaver(SchedulerItemSaver schedulerItemSaver) {
        this.schedulerItemSaver = schedulerItemSaver;
    }

    public boolean isAutoSave() {
        return isAutoSave;
    }

    public void setAutoSave(boolean isAutoSave) {
        this.isAutoSave = isAutoSave;
    }

    public int getTimeScale() {
        return timeScale;
    }

    /**
     * Define a resolução do horizonte de tempo
     */
    public void setTimeScale(int timeScale) {
        // The event is built before the assignment so that it carries both the old and the new
        // scale.
        SchedulerEvent schedulerEvent = new SchedulerEvent(this, SchedulerEventType.TIMESCALE_CHANGED, null, this.timeScale, timeScale);
        this.timeScale = timeScale;

        invalidaTimeAxisConstants();

        // Called after the axis constants are cleared, so listeners that query the axis during the
        // event already get values recomputed for the new scale.
        fireSchedulerChanged(schedulerEvent);
    }

    public int getLinePositionStep() {
        return linePositionStep;
    }

    public void setLinePositionStep(int linePositionStep) {
        SchedulerEvent schedulerEvent = new SchedulerEvent(this, SchedulerEventType.LINESTEP_CHANGED, null, this.linePositionStep, linePositionStep);
        this.linePositionStep = linePositionStep;
        // Truncated to int: a step of 50 gives a block of 40, and a step of 25 gives 20.
        blockHeight = (int) (linePositionStep * 0.8);

        fireSchedulerChanged(schedulerEvent);

    }

    /**
     * Returns the model's list when it has one; otherwise it repopulates from whichever source is
     * set, announces SCHEDULERITEMS_REVALIDATED and returns the model's list again, which may
     * still be null.
     */
    public ArrayList<SchedulerItem> getSchedulerItems() {

        ArrayList<SchedulerItem> schedulerItems = schedulerItemModel.getSchedulerItems();

        if (schedulerItems != null) {
            return schedulerItems;
        }

        revalidaSysEscopo();

        revalidaDados();

        SchedulerEvent schedulerEvent = new SchedulerEvent(this, SchedulerEventType.SCHEDULERITEMS_REVALIDATED);
        fireSchedulerChanged(schedulerEvent);

        return schedulerItemModel.getSchedulerItems();

    }

    /**
     * Goes through getSchedulerItems, so the lookup itself can trigger a load.
     */
    public int indexOf(SchedulerItem schedulerItem) {
        ArrayList<SchedulerItem> schedulerItems = getSchedulerItems();

        if (schedulerItems == null) {
            return -1;
        }

        return schedulerItems.indexOf(schedulerItem);
    }

    public void invalidaIntersect() {
        schedulerItemModel.invalidaIntersect();
    }

    public void revalidaIntersect() {
        schedulerItemModel.revalidaIntersect();
    }

    /**
     * Adding happens in two phases: any listener returning false to SCHEDULERITEM_WILLADD vetoes
     * it, and SCHEDULERITEM_WASADDED fires only after the model accepts the item. The method
     * returns false when no list exists, when a listener vetoes, or when the model refuses the
     * item.
     */
    public boolean addSchedulerItem(SchedulerItem schedulerItem) {
        ArrayList<SchedulerItem> schedulerItems = getSchedulerItems();

        if (schedulerItems == null) {
            return false;
        }

        SchedulerEvent schedulerEvent = new SchedulerEvent(this, SchedulerEventType.SCHEDULERITEM_WILLADD, schedulerItem);

        if (!fireSchedulerChanged(schedulerEvent)) {
            return false;
        }

        if (!schedulerItemModel.addSchedulerItem(schedulerItem)) {
            return false;
        }

        schedulerEvent = new SchedulerEvent(this, SchedulerEventType.SCHEDULERITEM_WASADDED, schedulerItem);
        fireSchedulerChanged(schedulerEvent);

        return true;
    }

    /**
     * Any listener can veto with SCHEDULERITEM_WILLREMOVE. After that the model's removal result
     * is not checked, so the method returns true and fires WASREMOVED even for an item that was
     * not present.
     */
    public boolean removeSchedulerItem(SchedulerItem schedulerItem) {
        ArrayList<SchedulerItem> schedulerItems = getSchedulerItems();

        if (schedulerItems == null) {
            return false;
        }

        SchedulerEvent schedulerEvent = new SchedulerEvent(this, SchedulerEventType.SCHEDULERITEM_WILLREMOVE, schedulerItem);

        if (!fireSchedulerChanged(schedulerEvent)) {
            return false;
        }

        schedulerItemModel.removeSchedulerItem(schedulerItem);

        schedulerEvent = new SchedulerEvent(this, SchedulerEventType.SCHEDULERITEM_WASREMOVED, schedulerItem);
        fireSchedulerChanged(schedulerEvent);

        return true;
    }

    public boolean contains(SchedulerItem schedulerItem) {
        return schedulerItemModel.contains(schedulerItem);
    }

    public void invalidaSchedulerItems() {
        schedulerItemModel.invalidaSchedulerItems();

        SchedulerEvent schedulerEvent = new SchedulerEvent(this, SchedulerEventType.SCHEDULERITEMS_INVALIDATED);
        fireSchedulerChanged(schedulerEvent);

    }

    /**
     * The getter computes lazily: while the sentinel remains, every call runs rescale again.
     */
    public long getMinDataBeg() {
        if (minDataBeg == Long.MAX_VALUE) {
            rescale();
        }

        return minDataBeg;
    }

    public void setMinDataBeg(Date minDataBeg) {
        setMinDataBeg(minDataBeg.getTime());
    }

    /**
     * Axis constants depend on the range length, so they are cleared here before listeners are
     * told.
     */
    public void setMinDataBeg(long minDataBeg) {
        this.minDataBeg = minDataBeg;

        invalidaTimeAxisConstants();

        SchedulerEvent schedulerEvent = new SchedulerEvent(this, SchedulerEventType.MINDATABEG_CHANGED);
        fireSchedulerChanged(schedulerEvent);
    }

    public long getMaxDataEnd() {
        if (maxDataEnd == 0) {
            rescale();
        }
        return maxDataEnd;
    }

    public void setMaxDataEnd(Date maxDataEnd) {
        setMaxDataEnd(maxDataEnd.getTime());
    }

    public void setMaxDataEnd(long maxDataEnd) {
        this.maxDataEnd = maxDataEnd;

        invalidaTimeAxisConstants();

        SchedulerEvent schedulerEvent = new SchedulerEvent(this, SchedulerEventType.MAXDATAEND_CHANGED);
        fireSchedulerChanged(schedulerEvent);

    }

    /**
     * Each getter runs rescale while its sentinel remains. With no dated items, min stays at
     * MAX_VALUE and max at 0, so the clamp returns 0 instead of a negative span.
     */
    public long getTimeDiff() {
        if (getMaxDataEnd() < getMinDataBeg()) {
            return 0;
        }
        return getMaxDataEnd() - getMinDataBeg();
    }

    /**
     * Range length per legend label. For example, a width of 1000 px with 50 px per label gives 20
     * labels, and a 20-hour span (72,000,000 ms) gives a gap of 3,600,000 ms.
     */
    public long getTimeGap() {
        int nLeg = getWidth() / getPixelsByLegenda();

        long timeDiff = getTimeDiff();

        if (timeDiff == 0 || nLeg == 0) {
            return 0;
        }

        return timeDiff / nLeg;

    }

    public int getCount() {
        return schedulerItemModel.getCount();
    }

    public int getPixelsByLegenda() {
        return pixelsByLegenda;
    }

    public void setPixelsByLegenda(int pixelsByLegenda) {
        this.pixelsByLegenda = pixelsByLegenda;

        invalidaTimeAxisConstants();
    }

    /**
     * When building lazily, rescale runs first so tipos is filled before the colors are assigned.
     */
    public HashMap<String, Paint> getPaintByTipo() {

        if (paintByTipo == null) {
            rescale();
            revalidaPaintByTipo();
        }

        return paintByTipo;
    }

    /**
     * Returns null when the width cannot fit even one legend label, because then the constants
     * stay null.
     */
    public String getTimeUnit() {
        if (timeAxisConstants == null) {
            rescaleTimeAxisConstants();
        }

        if (timeAxisConstants == null) {
            return null;
        }

        return (String) timeAxisConstants[1];
    }

    public String getTimePattern() {
        if (timeAxisConstants == null) {
            rescaleTimeAxisConstants();
        }

        if (timeAxisConstants == null) {
            return null;
        }

        return (String) timeAxisConstants[2];
    }

    /**
     * Returns -1 when no axis constants can be computed.
     */
    public int getIncrementField() {
        if (timeAxisConstants == null) {
            rescaleTimeAxisConstants();
        }

        if (timeAxisConstants == null) {
            return -1;
        }

        return (Integer) timeAxisConstants[3];
    }

    public int getIncrementTax() {
        if (timeAxisConstants == null) {
            rescaleTimeAxisConstants();
        }

        if (timeAxisConstants == null) {
            return -1;
        }

        return (Integer) timeAxisConstants[4];
    }

    /**
     * Only widens the cached range, since each date is compared against the current min and max;
     * it never shrinks it. For example, items running 10:00–11:00 and 09:30–10:15 leave min at
     * 09:30 and max at 11:00. Each widening goes through the setters, so it fires an event and
     * clears the axis constants.
     */
    private void rescale() {

        // Created before the item check, so tipos is non-null after any rescale, even when no
        // items load.
        if (tipos == null) {
            tipos = new ArrayList<>();
        }

        ArrayList<SchedulerItem> schedulerItems = getSchedulerItems();

        if (schedulerItems == null) {
            return;
        }

        for (SchedulerItem schedulerItem : schedulerItems) {

            Long dataBeg = schedulerItem.getDataBeg();

            if (dataBeg != null && dataBeg < minDataBeg) {
                setMinDataBeg(dataBeg);
            }

            Long dataEnd = schedulerItem.getDataEnd();

            if (dataEnd != null && dataEnd > maxDataEnd) {
                setMaxDataEnd(dataEnd);
            }

            String nomeTipo = schedulerItem.getNomeTipo();
            // Keeps each type name once, in first-seen order, and skips items without a type.
            if (nomeTipo != null && !tipos.contains(nomeTipo)) {
                tipos.add(nomeTipo);
            }

        }

        SchedulerEvent schedulerEvent = new SchedulerEvent(this, SchedulerEventType.RESCALED);
        fireSchedulerChanged(schedulerEvent);

    }

    /**
     * Derives the label count from the pixel width, and the time step per label from that. For
     * example, 600 px at 50 px per label gives 12 labels; a 12-hour span then gives a 1-hour gap,
     * which is passed to findBestDateTimeScale.
     */
    public void rescaleTimeAxisConstants() {
        int nLeg = 0;
        int width = getWidth();
        int pixelsByLegenda = getPixelsByLegenda();

        if (pixelsByLegenda != 0) {
            nLeg = width / pixelsByLegenda;
        }

        // With no room for a label (or pixelsByLegenda set to 0), the constants stay null and the
        // getters return null or -1.
        if (nLeg == 0) {
            timeAxisConstants = null;
            return;
        }

        long gap = getTimeDiff() / nLeg;

        timeAxisConstants = DataPeriodo.findBestDateTimeScale(gap);

    }

    public void invalidaTimeAxisConstants() {
        timeAxisConstants = null;
    }

    /**
     * Procura pelos scheduler items da linha visível dada que abrangem o
     * instante informado
     */
    public HashSet<SchedulerItem> findSchedulerItems(int lineIndex, long dateTime) {

        ArrayList<SchedulerLinha<T>> schedulerLinhas = getSchedulerLinhasVisiveis();

        // An out-of-range index gives null, not an empty set; callers such as getSchedulerItem
        // check for both.
        if ((lineIndex < 0) || lineIndex >= schedulerLinhas.size()) {
            return null;
        }

        SchedulerLinha<T> schedulerLinha = schedulerLinhas.get(lineIndex);

        return findSchedulerItems(schedulerLinha, dateTime);
    }

    /**
     * Returns one of the matches; since they come from a HashSet, which one is returned when
     * several overlap is not defined.
     */
    public SchedulerItem findSchedulerItem(String nomeLinha, long dateTime) {
        T schedulerItemLinhaId = (T) nomeLinha;
        HashSet<SchedulerItem> schedulerItems = findSchedulerItems(schedulerItemLinhaId, dateTime);

        if (schedulerItems.isEmpty()) {
            return null;
        } else {
            return schedulerItems.iterator().next();
        }
    }

    public HashSet<SchedulerItem> findSchedulerItems(SchedulerLinha<T> schedulerLinha, long dateTime) {
        T schedulerLinhaId = schedulerLinha.id;

        return findSchedulerItems(schedulerLinhaId, dateTime);
    }

    public HashSet<SchedulerItem> findSchedulerItems(String nomeLinha, long dateTime) {
        T schedulerItemLinhaId = (T) nomeLinha;

        return findSchedulerItems(schedulerItemLinhaId, dateTime);
    }

    /**
     * Scans every item: it keeps those on the given line whose closed interval [dataBeg, dataEnd]
     * contains the instant. An item from 10:00 to 11:00 matches both 10:00 and 11:00 exactly.
     * Items missing either date never match.
     */
    public HashSet<SchedulerItem> findSchedulerItems(T schedulerLinhaId, long dateTime) {

        HashSet<SchedulerItem> schedulerItemsAux = new HashSet<>();

        ArrayList<SchedulerItem> schedulerItems = getSchedulerItems();

        if (schedulerItems == null) {
            return schedulerItemsAux;
        }

        for (SchedulerItem schedulerItem : schedulerItems) {
            T schedulerLinhaIdI = (T) schedulerItem.getSchedulerLinhaId();
            if (schedulerLinhaIdI == null) {
                continue;
            }

            if (!schedulerLinhaIdI.equals(schedulerLinhaId)) {
                continue;
            }

            Long dataBeg = schedulerItem.getDataBeg();

            if (dataBeg == null) {
                continue;
            }

            if (dateTime < dataBeg) {
                continue;
            }

            Long dataEnd = schedulerItem.getDataEnd();

            if (dataEnd == null) {
                continue;
            }

            if (dateTime > dataEnd) {
                continue;
            }

            schedulerItemsAux.add(schedulerItem);
        }

        return schedulerItemsAux;
    }

    /**
     * Método obsoleto. Acesse a linha por ID.
     *
     * @deprecated
     */
    @Deprecated
    public int getLinhaIndex(String linhaNome) {

        if (linhaNome == null) {
            return -1;
        }
        if (linhaNome.isEmpty()) {
            return -1;
        }

        T schedulerLinhaId = (T) linhaNome;

        SchedulerLinha<T> schedulerLinha = findSchedulerLinha(schedulerLinhaId);

        return getSchedulerLinhaIndex(schedulerLinha);

    }

    public int getSchedulerLinhaIndex(SchedulerLinha<T> schedulerLinha) {
        return schedulerLinhaModel.getSchedulerLinhaIndex(schedulerLinha);
    }

    public SchedulerLinha<T> findSchedulerLinha(T schedulerLinhaId) {
        return schedulerLinhaModel.findSchedulerLinha(schedulerLinhaId);
    }

    public ArrayList<SchedulerLinha<T>> getSchedulerLinhas() {
        return schedulerLinhaModel.getSchedulerLinhas();
    }

    public void setExpandido(SchedulerLinha<T> schedulerLinha, Boolean expandido) {
        schedulerLinhaModel.setExpandido(schedulerLinha, expandido);
    }

    public synchronized void invalidaSchedulerLinhasVisiveis() {
        schedulerLinhaModel.invalidaSchedulerLinhasVisiveis();
    }

    public ArrayList<SchedulerLinha<T>> getSchedulerLinhasVisiveis() {
        return schedulerLinhaModel.getSchedulerLinhasVisiveis();
    }

    public ArrayList<SchedulerLinha<T>> getSchedulerLinhasVisiveis(boolean todos) {
        return schedulerLinhaModel.getSchedulerLinhasVisiveis(todos);
    }

    @Deprecated
    public ArrayList<String> getLinhas() {
        // Collects only the display names, in the line model's order.
        ArrayList<SchedulerLinha<T>> schedulerLinhas = getSchedulerLinhas();
        ArrayList<String> nomeLinhas = new ArrayList<>(schedulerLinhas.size());

        for (SchedulerLinha<T> schedulerLinha : schedulerLinhas) {
            nomeLinhas.add(schedulerLinha.nomeLinha);
        }
        return nomeLinhas;
    }

    public void invalidaLinhas() {
        schedulerLinhaModel.invalidaLinhas();
    }

    public void setLinhas(ArrayList<?> linhas) {
        schedulerLinhaModel.setLinhas(linhas);
    }

    public void setSchedulerLinhas(ArrayList<SchedulerLinha<T>> schedulerLinhas) {
        schedulerLinhaModel.setSchedulerLinhas(schedulerLinhas);
    }

    public ArrayList<String> getTipos() {
        if (tipos == null) {
            rescale();
        }

        return tipos;
    }

    public void setTipos(ArrayList<String> tipos) {
        this.tipos = tipos;
    }

    /**
     * Reads tipos directly, so tipos must already be filled (by getTipos or rescale). An unknown
     * type gives null, and a missing color triggers one rebuild, which covers types added after
     * the map was built.
     */
    public Paint getPaint(String nomeTipo) {

        if (!tipos.contains(nomeTipo)) {
            return null;
        }

        if (paintByTipo == null) {
            revalidaPaintByTipo();
        }

        if (paintByTipo == null) {
            return null;
        }

        Paint paint = paintByTipo.get(nomeTipo);

        if (paint == null) {
            revalidaPaintByTipo();
        }
        return paintByTipo.get(nomeTipo);

    }

    /**
     * Spreads hues evenly at full saturation and brightness: with 4 types the hues are 0, 0.25,
     * 0.5 and 0.75. A rebuild after the count changes moves existing colors too; for example, the
     * second type's hue goes from 0.5 with 2 types to 0.25 with 4.
     */
    private void revalidaPaintByTipo() {
        paintByTipo = new HashMap<>();

        int totalColor = tipos.size();
        int i = 0;
        for (String tipo : tipos) {
            float hue = (float) i / totalColor;
            Color color = Color.getHSBColor(hue, 1f, 1f);
            paintByTipo.put(tipo, color);
            i++;
        }

    }

    public void setPaintByTipo(HashMap<String, Paint> paintByTipo) {
        this.paintByTipo = paintByTipo;
    }

    public void invalidaPaintByTipo() {
        paintByTipo = null;
    }

    // Conversão de dado do modelo para visualização e vice-versa
    public long getDataNearGrid(long data) {
        // Snaps a time to the axis grid using the current increment field and increment rate.
        return DataPeriodo.getDataRounded(data, getIncrementField(), getIncrementTax());
    }

    /**
     * Total pixel width of the range at the current scale. When it would overflow an int, it
     * raises timeScale so the range fits in Integer.MAX_VALUE pixels, which fires
     * TIMESCALE_CHANGED. A 100-day span (8.64e9 ms) at 30000 ms per pixel gives 288,000 px and
     * fits.
     */
    public int getWidth() {
        long timeDiff = getTimeDiff();
        long timeScale = getTimeScale();
        long width = timeDiff / timeScale;

        if (width < Integer.MAX_VALUE) {
            return (int) width;

        } else {
            // raise the timeScale
            timeScale = timeDiff / Integer.MAX_VALUE;
            setTimeScale((int) timeScale);

            return Integer.MAX_VALUE;
        }
    }

    public int getHeight() {
        // One linePositionStep per line in the full line list, not just the visible lines.
        return getLineCount() * linePositionStep;
    }

    public int getLineCount() {
        return getSchedulerLinhas().size();
    }

    public int getXOfTime(Long time, int timeStartPosition) {
        // For example, with min at 08:00, a time of 09:00 and a scale of 30000, this gives
        // 3,600,000 / 30000 = 120 px past timeStartPosition; the integer division drops any part
        // of a pixel.
        return (int) ((time - getMinDataBeg()) / getTimeScale()) + timeStartPosition;
    }

    public long getTimeOfX(long x, int timeStartPosition) {
        // Inverse of getXOfTime, giving the start of the pixel's time slice; this round trip only
        // recovers times that fall exactly on pixel boundaries.
        return ((x - timeStartPosition) * getTimeScale()) + getMinDataBeg();
    }

    /**
     * Quanto vale o retângulo que vai representar o scheduleItem na visualização
     */
    public Rectangle modelToView(SchedulerItem schedulerItem, int timeStartPosition) {

        // Looks up the item's line by id and takes its index from the line model; a negative index
        // gives null.
        T schedulerLinhaId = (T) schedulerItem.getSchedulerLinhaId();
        SchedulerLinha<T> schedulerLinha = findSchedulerLinha(schedulerLinhaId);

        int linhaIndex = getSchedulerLinhaIndex(schedulerLinha);

        if (linhaIndex < 0) {
            return null;
        }

        Long dataBeg = schedulerItem.getDataBeg();
        Long dataEnd = schedulerItem.getDataEnd();

        int intersectCount = schedulerItem.getIntersectCount();
        int intersectIndex = schedulerItem.getIntersectIndex();

        return modelToView(linhaIndex, intersectCount, intersectIndex, dataBeg, dataEnd, timeStartPosition, blockHeight);
    }

    /**
     * Centers the block on the line's y and splits its height among the items overlapping on that
     * line. With blockHeight 40 and 2 overlapping items, each is 20 px tall: index 0 starts at
     * center-20 and index 1 at center.
     */
    private Rectangle modelToView(int lineIndex, int intersectCount, int intersectIndex, Long dataBeg, Long dataEnd, int timeStartPosition, int blockHeight) {
        int linhaPosY = getYofLineIndex(lineIndex);

        int x = timeStartPosition;

        if (dataBeg != null) {
            x = getXOfTime(dataBeg, timeStartPosition);
        }

        int y = linhaPosY - blockHeight / 2;

        // When either date is missing, the block spans the whole range.
        int width = (int) (getTimeDiff() / getTimeScale());

        if ((dataEnd != null) && (dataBeg != null)) {
            width = (int) ((dataEnd - dataBeg) / getTimeScale());
        }

        int height = (blockHeight / intersectCount);

        if (intersectIndex > 0) {
            y += (height * intersectIndex);
        }

        return new Rectangle(x, y, width, height);

    }

    /**
     * Hit test that turns y into a line index and x into a time, then gathers the items on that
     * line covering that time.
     */
    public SchedulerItem getSchedulerItem(int x, int y, int timeStartPosition) {

        int linhaIndex = getLinhaIndex(y);

        if (linhaIndex < 0) {
            return null;
        }

        long data = getTimeOfX(x, timeStartPosition);

        HashSet<SchedulerItem> schedulerItems = findSchedulerItems(linhaIndex, data);

        if (schedulerItems == null) {
            return null;
        }

        if (schedulerItems.isEmpty()) {
            return null;
        }

        // Needed because the time lookup ignores vertical position; checking each item's rectangle
        // picks the right item among overlapping ones stacked in the same line.
        for (SchedulerItem schedulerItem : schedulerItems) {

            Rectangle rectangle = modelToView(schedulerItem, timeStartPosition);

            if (x < rectangle.x) {
                continue;
            }

            if (x > rectangle.x + rectangle.width) {
                continue;
            }

            if (y < rectangle.y) {
                continue;
            }

            if (y > rectangle.y + rectangle.height) {
                continue;
            }

            return schedulerItem;
        }

        return null;
    }

    public int getLinhaIndex(int y) {

        /*
         * Considerando que o Y=0 representa o topo da primeira linha
         */
        int yAux = y - linePositionStep / 2;

        int linhaIndex = yAux / linePositionStep;
        int linhaOffset = yAux - linhaIndex * linePositionStep;

        if (linhaOffset > linePositionStep / 2) {
            linhaIndex++;
            linhaOffset -= linePositionStep;
        }

        if (linhaIndex < 0) {
            return -1;
        }

        // Fora da altura do bloco o ponto não pertence a nenhuma linha
        if (Math.abs(linhaOffset) > blockHeight / 2) {
            return -1;
        }

        return linhaIndex;

    }

    /**
     * Retorna o eixo Y do lineIndex passado.
     */
    public int getYofLineIndex(int lineIndex) {
        return (linePositionStep / 2) + lineIndex * linePositionStep;
    }

    public boolean fireSchedulerChanged(SchedulerEvent schedulerEvent) {

        // Iterates over a copy so listeners can add or remove listeners while the event is being
        // dispatched.
        ArrayList<WeakReference<SchedulerListener>> schedulerListeners = (ArrayList<WeakReference<SchedulerListener>>) this.schedulerListeners.clone();

        for (WeakReference<SchedulerListener> weakSchedulerListener : schedulerListeners) {
            SchedulerListener schedulerListener = weakSchedulerListener.get();

            if (schedulerListener == null) {
                continue;
            }

            // The first listener returning false stops dispatch, and that false is what gives
            // WILLADD and WILLREMOVE their veto. Cleared references are skipped but stay in the
            // list.
            if (!schedulerListener.schedulerChanged(schedulerEvent)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Held only weakly: a listener with no strong reference elsewhere can be collected and will
     * then stop receiving events without notice.
     */
    public synchronized void addSchedulerListener(SchedulerListener schedulerListener) {
        WeakReference<SchedulerListener> weakSchedulerListener = new WeakReference<>(schedulerListener);
        schedulerListeners.add(weakSchedulerListener);
    }

    /**
     * Matches by identity and removes only the first reference that points to the listener.
     */
    public synchronized void removeSchedulerListener(SchedulerListener schedulerListener) {

        WeakReference<SchedulerListener> weakSchedulerListener = null;

        for (WeakReference<SchedulerListener> weakSchedulerListenerI : schedulerListeners) {
            SchedulerListener schedulerListenerI = weakSchedulerListenerI.get();

            if (schedulerListenerI == schedulerListener) {
                weakSchedulerListener = weakSchedulerListenerI;
                break;
            }

        }

        if (weakSchedulerListener != null) {
            schedulerListeners.remove(weakSchedulerListener);
        }
    }

    /**
     * Delegates to the saver and returns true whenever a saver is set; the saver's own outcome is
     * not used.
     */
    public boolean saveSchedulerItem(SchedulerItem schedulerItem) {

        if (schedulerItemSaver == null) {
            System.err.println("Não foi informado um schedulerItemSaver");
            return false;
        }

        schedulerItemSaver.saveSchedulerItem(this, schedulerItem);

        return true;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {

        // Stream layout: a tag char, 'E' followed by the escopo id or 'L' followed by the row
        // list, then six column ints, the settings and the objects. readExternal must read them in
        // this same order.
        Object source = dataSource[0];
        if (source instanceof SysEscopo) {
            out.writeChar('E');
            SysEscopo sysEscopo = (SysEscopo) source;
            out.writeInt(sysEscopo.getId());
        } else if (source instanceof LinkedList) {
            out.writeChar('L');
            LinkedList<Object[]> dados = (LinkedList) source;
            out.writeObject(dados);
        }

        // Null column indices are written as -1, since writeInt cannot carry null.
        out.writeInt(Nulls.isNull((Integer) dataSource[1], -1));
        out.writeInt(Nulls.isNull((Integer) dataSource[2], -1));
        out.writeInt(Nulls.isNull((Integer) dataSource[3], -1));
        out.writeInt(Nulls.isNull((Integer) dataSource[4], -1));
        out.writeInt(Nulls.isNull((Integer) dataSource[5], -1));
        out.writeInt(Nulls.isNull((Integer) dataSource[6], -1));

        out.writeBoolean(isAutoSave);
        out.writeInt(timeScale);
        out.writeInt(linePositionStep);
        out.writeInt(blockHeight);
        out.writeInt(pixelsByLegenda);

        out.writeObject(timeAxisConstants);
        out.writeObject(schedulerItemSaver);

        out.writeObject(schedulerLinhaModel);

        out.writeObject(tipos);
        out.writeObject(paintByTipo);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {

        // The tag decides whether to rebuild the escopo by id through SysEscopo.getSysEscopo or to
        // read the row list back.
        char tipoSource = in.readChar();

        dataSource = new Object[7];
        if (tipoSource == 'E') {
            int sysEscopoId = in.readInt();

            SysEscopo sysEscopo = SysEscopo.getSysEscopo(sysEscopoId);

            dataSource[0] = sysEscopo;

        } else if (tipoSource == 'L') {
            LinkedList<Object[]> dados = (LinkedList) in.readObject();
            dataSource[0] = dados;
        }

        dataSource[1] = in.readInt();
        dataSource[2] = in.readInt();
        dataSource[3] = in.readInt();
        dataSource[4] = in.readInt();
        dataSource[5] = in.readInt();
        dataSource[6] = in.readInt();

        // Turns the -1 markers written by writeExternal back into null column indices.
        for (int i = 1; i < dataSource.length; i++) {
            Integer vlr = (Integer) dataSource[i];

            if (vlr < 0) {
                dataSource[i] = null;
            }
        }

        // Items are rebuilt here, before the settings are read, because the item model itself is
        // never written to the stream.
        if (tipoSource == 'E') {
            revalidaSysEscopo();
        } else if (tipoSource == 'L') {
            revalidaDados();
        }

        isAutoSave = in.readBoolean();
        timeScale = in.readInt();
        linePositionStep = in.readInt();
        blockHeight = in.readInt();

        pixelsByLegenda = in.readInt();

        timeAxisConstants = (Object[]) in.readObject();
        schedulerItemSaver = (SchedulerItemSaver) in.readObject();

        // Replaces the default line model built by the field initializer with the one that was
        // written.
        schedulerLinhaModel = (SchedulerLinhaModel) in.readObject();

        tipos = (ArrayList) in.readObject();
        paintByTipo = (HashMap) in.readObject();
    }

}
