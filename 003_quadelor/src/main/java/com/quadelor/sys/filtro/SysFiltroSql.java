package com.quadelor.sys.filtro;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * An object of this class contains an SQL condition stating how to filter data.
 */
public class SysFiltroSql extends SysFiltro {
	private static final long serialVersionUID = 1L;
    private String condicaoSQL;

    /**
     * Default constructor.
     * 
     * <p><u>ATTENTION</u>: when you create an object by calling this constructor, you must call the setCondicaoSQL() method as soon 
     * as possible.</p>
     */
    public SysFiltroSql() {}

    /**
     * Creates the object and sets its SQL condition.
     * 
     * @param condicaoSQL An SQL condition stating how to filter data
     */
    public SysFiltroSql(String condicaoSQL) {
        this.condicaoSQL = condicaoSQL;
    }

    /**
     * Returns the SQL condition stating how to filter data.
     * 
     * @return An SQL condition stating how to filter data
     */
    public String getCondicaoSQL() {
        return condicaoSQL;
    }

    /**
     * Modifies the SQL condition stating how to filter data.
     * 
     * @param condicaoSQL An SQL condition stating how to filter data
     */
    public void setCondicaoSQL(String condicaoSQL) {
        this.condicaoSQL = condicaoSQL;
    }

    /**
     * @see #SysFiltro.clone()
     */
    @Override
    public SysFiltroSql clone() {
        SysFiltroSql sysFiltroSqlClone = new SysFiltroSql();

        // Strings are immutable, so sharing the reference still leaves the clone independent of
        // this object.
        sysFiltroSqlClone.condicaoSQL = this.condicaoSQL;

        return sysFiltroSqlClone;
    }

    /**
     * @see #SysFiltro.getAlias()
     */
    @Override
    public String getAlias() {
        // Unlike getCondicao, the alias is the raw text and may be empty or null.
        return condicaoSQL;
    }

    /**
     * @see #SysFiltro.getCondicao()
     */
    @Override
    public String getCondicao() {
        // An empty condition is treated like a missing one, so callers get null for both cases.
        return this.condicaoSQL == null || this.condicaoSQL.isEmpty() ? null : this.condicaoSQL;
    }

    /**
     * @see #SysFiltro.getIndexOfChild()
     */
    @Override
    public int getIndexOfChild(SysFiltro sysFiltroChild) {
        return -1;
    }

    /**
     * @see #SysFiltro.getSysFiltroCount()
     */
    @Override
    public int getSysFiltroCount() {
        return 0;
    }

    /**
     * @see #SysFiltro.getSysFiltroItem()
     */
    @Override
    public SysFiltro getSysFiltroItem(int i) {
        return null;
    }

    /**
     * @see #SysFiltro.isLeaf()
     */
    @Override
    public boolean isLeaf() {
        return true;
    }

    /**
     * @see #SysFiltro.toString()
     */
    @Override
    public String toString() {
        return "SysFiltroSql[" + this.condicaoSQL + "]";
    }

    /**
     * @see #Externalizable.writeExternal()
     */
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // A boolean presence flag is written before the text, so a null condition is read back as
        // null. readExternal depends on this exact order.
        if (this.condicaoSQL == null) {
            out.writeBoolean(false);
        } else {
            out.writeBoolean(true);
            out.writeUTF(this.condicaoSQL);
        }
    }

    /**
     * @see #Externalizable.readExternal()
     */
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // When the flag is false the field is not assigned, so on a newly constructed object it
        // stays null.
        if(in.readBoolean()){
            this.condicaoSQL = in.readUTF();
        }
    }
}
