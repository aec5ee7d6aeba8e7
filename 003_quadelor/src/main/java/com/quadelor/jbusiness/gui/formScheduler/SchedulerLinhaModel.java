/*
 * Contract for a tree of scheduler rows. It loads rows from raw objects or row lists, adds,
 * removes and looks them up by id or position, records expansion per row, and gives a cached or
 * full depth-first list of visible rows.
 */
package com.quadelor.jbusiness.gui.formScheduler;

import java.util.ArrayList;

public interface SchedulerLinhaModel<T> {

    void setLinhas(ArrayList<?> objetos);

    void setSchedulerLinhas(ArrayList<SchedulerLinha<T>> schedulerLinhas);

    void addSchedulerLinha(SchedulerLinha<T> schedulerLinha);

    void removeSchedulerLinha(SchedulerLinha<T> schedulerLinha);

    int getSchedulerLinhaIndex(SchedulerLinha<T> schedulerLinha);

    SchedulerLinha<T> findSchedulerLinha(T code);

    ArrayList<SchedulerLinha<T>> getSchedulerLinhas();

    void setExpandido(SchedulerLinha<T> schedulerLinha, Boolean expandido);

    void invalidaSchedulerLinhasVisiveis();

    ArrayList<SchedulerLinha<T>> getSchedulerLinhasVisiveis();

    ArrayList<SchedulerLinha<T>> getSchedulerLinhasVisiveis(boolean todos);

    void invalidaLinhas();

}
