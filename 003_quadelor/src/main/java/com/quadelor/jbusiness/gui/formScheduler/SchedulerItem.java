/*
 * Holds one scheduled entry: an int id, a row identifier, begin and end instants as epoch
 * milliseconds, a type name and a description. It also tracks whether the entry was modified since
 * construction. The value setters for id, row, dates, type and description each first ask the
 * overridable changed hook, which can veto the update. They then store the value only when it
 * differs, and set alterado when they do. The intersect count and index are filled by the item
 * model's layout pass, which uses intersect to find overlapping items on the same row.
 */
package com.quadelor.jbusiness.gui.formScheduler;

import com.quadelor.Conversion;
import com.quadelor.Execucao;

import java.text.DateFormat;
import java.util.Date;

public class SchedulerItem implements Cloneable {
	/**
	 * Field-name keys; the value setters pass these same literals to changed, so
	 * SCHEDULER_LINHA_ID's value "nomeLinha" is what the row setter reports.
	 */
	public static final String ID					= "id";
	public static final String SCHEDULER_LINHA_ID	= "nomeLinha";
	public static final String DATA_BEG				= "dataBeg";
	public static final String DATA_END				= "dataEnd";
	public static final String NOME_TIPO			= "nomeTipo";
	public static final String DESCRICAO			= "descricao";

	protected int					id;
	protected Object				schedulerLinhaId;
	/**
	 * Epoch milliseconds, null when unset; setDataBegEnd refuses to store a begin that is not
	 * strictly below the end when both are present.
	 */
	protected Long					dataBeg;
	protected Long					dataEnd;
	protected String				nomeTipo;
	protected String				descricao;

	/**
	 * Raised by any effective value change and cleared at the end of the array constructor, so a
	 * freshly loaded item starts unmodified.
	 */
	protected boolean				alterado;
	
	/**
	 * Largest number of simultaneously active items the layout pass saw while this item was
	 * active; starts at 1.
	 */
	protected int intersectCount			= 1			;
	/**
	 * -1 marks an item the layout pass has not yet given a slot.
	 */
	protected int intersectIndex			= -1		;	//indice para distribuir horizontalmente no grafico

	/**
	 * Leaves every field at its default; clone fills the data fields directly.
	 */
	SchedulerItem() {
	}

	/**
	 * Reads columns 0 to 5 in the order id, row, begin, end, type, description.
	 */
	SchedulerItem(	Object[] linhaDados) {
		this(linhaDados, 0, 1, 2, 3, 4, 5);
	}
	/**
	 * Each value goes through its setter and so through changed; alterado is cleared last because
	 * those setters raise it for every stored value.
	 */
	SchedulerItem(	Object[] linhaDados
			,		int colForId
			,		int colForLinha
			,		int colForDataBeg
			,		int colForDataEnd
			,		int colForTipo
			,		int colForDescricao) {
				
		setId(linhaDados[colForId]);
		
		// The row value must be Comparable or null, since a non-Comparable object fails this cast
		// with ClassCastException.
		@SuppressWarnings("unchecked")
		Comparable<Object>	schedulerLinhaId	= (Comparable<Object>) linhaDados[colForLinha]	;
		setSchedulerLinhaId(schedulerLinhaId);
		
		setDataBegEnd(linhaDados[colForDataBeg], linhaDados[colForDataEnd]);

		setNomeTipo(linhaDados[colForTipo])	;
		
		setDescricao(linhaDados[colForDescricao])	;
		
		setAlterado(false);
	}

	/**
	 * A null id becomes 0, and any other non-Integer value fails the cast. Returns false only when
	 * changed vetoes, and true otherwise, whether or not the id moved.
	 */
	public boolean setId(Object id) {
		if (id == null) {
			id = 0;
		}
		if (!changed("id", this.id, id)) {
			return false;
		}

		if (this.id == ((Integer) id)) {
			return true;
		}

		this.id = (Integer) id;
		
		setAlterado(true);
		
		return true;
	}

	
	public int getId() {
		return id;
	}
	public Object getSchedulerLinhaId() {
		return schedulerLinhaId;
	}

	/**
	 * Returns false only on a veto; equal values, including both null, return true without raising
	 * alterado.
	 */
	public boolean setSchedulerLinhaId(Object schedulerLinhaId) {
		if (!changed("nomeLinha", this.schedulerLinhaId, schedulerLinhaId)) {
			return false;
		}

		if (this.schedulerLinhaId == null && schedulerLinhaId == null) {
			return true;
		}
		if (this.schedulerLinhaId != null
				&& schedulerLinhaId != null
				&& this.schedulerLinhaId.equals(schedulerLinhaId)) {
			return true;
		}

		this.schedulerLinhaId = schedulerLinhaId;
		
		setAlterado(true);
		
		return true;
	}


	/**
	 * Normalises each argument first: a Date becomes its getTime milliseconds, a Long is kept, and
	 * anything else, including null, becomes null.
	 */
	public boolean setDataBegEnd(Object dataBeg, Object dataEnd) {
		if (dataBeg instanceof Date) {
			dataBeg = ((Date) dataBeg).getTime();
		} else if (dataBeg instanceof Long) {
			dataBeg = ((Long) dataBeg);
		} else {
			dataBeg = null;
		}
		if (dataEnd instanceof Date) {
			dataEnd = ((Date) dataEnd).getTime();
		} else if (dataEnd instanceof Long) {
			dataEnd = ((Long) dataEnd);
		} else {
			dataEnd = null;
		}

		// Rejects empty or reversed ranges: begin 5000 with end 5000 returns false and keeps the
		// old dates, while a null on either side passes.
		if (dataBeg != null
				&& dataEnd != null
				&& ((Long) dataBeg) >= ((Long) dataEnd)) {
			return false;
		}

		// Both hooks run before either field is written, so a veto on dataEnd also leaves dataBeg
		// unchanged.
		if (!changed("dataBeg", this.dataBeg, dataBeg)) {
			return false;
		}
		if (!changed("dataEnd", this.dataEnd, dataEnd)) {
			return false;
		}

		// Each date is stored only when it differs, and alterado is raised only if at least one of
		// them did.
		boolean dataBegAlterada = true;
		if (this.dataBeg == null && dataBeg == null) {
			dataBegAlterada = false;
		}
		if (this.dataBeg != null && this.dataBeg.equals(dataBeg)) {
			dataBegAlterada = false;
		}
		if (dataBegAlterada) {
			this.dataBeg = (Long) dataBeg;
		}
		
		boolean dataEndAlterada = true;
		if (this.dataEnd == null && dataEnd == null) {
			dataEndAlterada = false;
		}
		if (this.dataEnd != null && this.dataEnd.equals(dataEnd)) {
			dataEndAlterada = false;
		}
		if (dataEndAlterada) {
			this.dataEnd = (Long) dataEnd;
		}
		
		if (dataBegAlterada || dataEndAlterada) {			
			setAlterado(true);
		}
		
		return true;
	}

	/**
	 * Pairs the new begin with the current end, so a begin at or after the stored end is rejected
	 * by the range check.
	 */
	public boolean setDataBeg(Object dataBeg) {
		return setDataBegEnd(dataBeg, getDataEnd());
	}

	public boolean setDataEnd(Object dataEnd) {
		return setDataBegEnd(getDataBeg(), dataEnd);
	}

	
	public Long getDataBeg() {
		return dataBeg;
	}

	
	public Long getDataEnd() {
		return dataEnd;
	}
	/**
	 * Same pattern as the row setter; a non-null argument that is not a String fails the cast.
	 */
	public boolean setNomeTipo(Object nomeTipo) {
		if (!changed("nomeTipo", this.nomeTipo, nomeTipo)) {
			return false;		
		}

		if (this.nomeTipo == null && nomeTipo == null) {
			return true;
		}
		if (this.nomeTipo != null
				&& nomeTipo != null
				&& this.nomeTipo.equals(nomeTipo)) {
			return true;
		}

		this.nomeTipo = (String) nomeTipo;
		
		setAlterado(true);
		
		return true;
	}

	
	public String getNomeTipo() {
		return nomeTipo;
	}
	
	
	
	/**
	 * Same pattern as setNomeTipo, with the same String requirement.
	 */
	public boolean setDescricao(Object descricao) {
		if (!changed("descricao", this.descricao, descricao)) {
			return false;		
		}

		if (this.descricao == null && descricao == null) {
			return true;
		}
		if (this.descricao != null
				&& descricao != null
				&& this.descricao.equals(descricao)) {
			return true;
		}

		this.descricao = (String) descricao;
		
		setAlterado(true);
		
		return true;
	}
	
	
	public String getDescricao() {
		return descricao;
	}
	
	

	public boolean isAlterado() {
		return alterado;
	}

	
	public void setAlterado(boolean alterado) {
		this.alterado = alterado;
	}

	
	public int getIntersectCount() {
		return intersectCount;
	}

	
	public void setIntersectCount(int intersectCount) {
		this.intersectCount = intersectCount;
	}

	
	/**
	 * The layout pass calls this on each item as it reaches it in sorted order.
	 */
	public void resetIntersectionData() {
		this.intersectCount	= 1;
		this.intersectIndex	= -1;
	}
	
	
	/**
	 * Only raises the count: with 3 stored, a call with 2 does nothing and a call with 4 stores 4.
	 */
	public void setMaxIntersectCount(int intersectCount) {
		if (getIntersectCount()	>= intersectCount) {
			return;
		}

		setIntersectCount(intersectCount);
	}

	
	public int getIntersectIndex() {
		return intersectIndex;
	}

	
	public void setIntersectIndex(int intersectIndex) {
		this.intersectIndex = intersectIndex;
	}

	//Função a ser sobrescrita para inibir que o item seja atualizado.
	public boolean changed(String field, Object oldValue, Object newValue) {
		// The default allows every change, so the value setters skip only values equal to the
		// stored ones.
		return true;
	}
	
	/**
	 * Always prints id and nomeTipo, which shows as null when unset; the row and dates are skipped
	 * when null, and dates use Execucao.dateTimeFormat.
	 */
	@Override
	public String toString() {
		DateFormat dateFormat	= Execucao.dateTimeFormat;
		String	string			= "SchedulerItem[";
		
		string += id + ", ";
		
		if (schedulerLinhaId != null)	string += Conversion.toString(schedulerLinhaId)	+ ", ";
		if (dataBeg != null)			string += dateFormat.format(new Date(dataBeg))	+ ", ";
		if (dataEnd != null)			string += dateFormat.format(new Date(dataEnd))	+ ", ";

		string += nomeTipo + "]";
		
		return string;
	}
	
	/**
	 * Copies the data fields and alterado but not the layout fields, so the copy starts with count
	 * 1 and index -1; the row, date and text objects are shared references.
	 */
	@Override
	public Object clone() {
		SchedulerItem	schedulerItem	= new SchedulerItem();
		schedulerItem.id				= this.id;
		schedulerItem.schedulerLinhaId	= this.schedulerLinhaId;
		schedulerItem.dataBeg			= this.dataBeg;
		schedulerItem.dataEnd			= this.dataEnd;
		schedulerItem.nomeTipo			= this.nomeTipo;
		schedulerItem.descricao			= this.descricao;
		schedulerItem.alterado			= this.alterado;

		return schedulerItem;
	}

	/**
	 * Equality comes from the shared comparator, so id, descricao and alterado are ignored and
	 * only row, begin, end and type must match.
	 */
	@Override
	public boolean equals(Object object) {
		if (object == null) {
			return false;
		}
		if (!(object instanceof SchedulerItem)) {
			return false;
		}

		SchedulerItem	schedulerItem	= (SchedulerItem) object					;
		if (SchedulerItemModel.schedulerItemComparator.compare(this, schedulerItem) ==0) 	return true	;

		return false;
	}

	/**
	 * Needs both rows and all four dates, equal rows and overlap with exclusive ends: ranges 10 to
	 * 20 and 20 to 30 do not intersect because dataEnd 20 <= 20, while 10 to 21 and 20 to 30 do.
	 */
	public boolean intersect(SchedulerItem	schedulerItem) {
		if (schedulerLinhaId			== null) return false	;
		if (schedulerItem.schedulerLinhaId	== null) return false	;
		if (dataBeg							== null) return false	;
		if (dataEnd							== null) return false	;
		if (schedulerItem.dataBeg			== null) return false	;
		if (schedulerItem.dataEnd			== null) return false	;

		if (!schedulerLinhaId.equals(schedulerItem.schedulerLinhaId)) return false		;
		if (dataBeg >= schedulerItem.dataEnd) return false		;
		if (dataEnd <= schedulerItem.dataBeg) return false		;

		return true;
	}
}
