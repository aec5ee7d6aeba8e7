/*
 * Node of a row hierarchy: an id, a display name, the parent's id, its position among siblings, a
 * cached path and depth, and an expansion flag that may be null.
 */
package com.quadelor.jbusiness.gui.formScheduler;

import java.util.ArrayList;

public class SchedulerLinha<T> {
	T  						id				;
	String 					nomeLinha		;

	T 						linhaPaiId		;

	int  						index			;
	int  						brotherCount	;

	ArrayList<SchedulerLinha<T>> path			;
	int  						deep			;
	
	Boolean					isExpandido		;

	public SchedulerLinha(T id,	String nomeLinha) {
		this.id			= id		;
		this.nomeLinha	= nomeLinha	;
	}

	public ArrayList<SchedulerLinha<T>> getPath() {
		return path;
	}
	
	public void invalidaPath() {
		path	= null;
	}
	
	public Boolean isExpandido() {
		return isExpandido;
	}
	
	/**
	 * True for the final sibling, e.g. index 2 with brotherCount 3.
	 */
	public boolean isLast() {
		if (index + 1 == brotherCount) return true;
		return false;
	}

	@Override
	public String toString() {
		return nomeLinha;
	}
}
