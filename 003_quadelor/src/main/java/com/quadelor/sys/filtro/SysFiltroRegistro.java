package com.quadelor.sys.filtro;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

/**
 * An object of this class contains a record ID and its corresponding name.
 */
public class SysFiltroRegistro extends SysFiltro {
	private static final long serialVersionUID = 1L;
    protected Object registroId;
    protected String registroNome;

    /**
     * Default constructor.
     * 
     * <p>The members are left unset until readExternal() is called.</p>
     */
    public SysFiltroRegistro() {}

    /**
     * Creates the object and calls the setRegistro() method to properly set it up.
     * 
     * @param registroId Record ID
     * @param registroNome Record name
     */
    public SysFiltroRegistro(Object registroId, String registroNome) {
        setRegistro(registroId, registroNome);
    }

    /**
     * Initializes the object's members/properties.
     * 
     * @param registroId Record ID
     * @param registroNome Record name
     */
    private void setRegistro(Object registroId, String registroNome) {
        this.registroId = registroId;
        this.registroNome = registroNome;
    }

    /**
     * Returns the record ID.
     * 
     * @return Record ID
     */
    public Object getRegistroId() {
        return registroId;
    }

    /**
     * Returns the record name.
     * 
     * @return Record name
     */
    public String getRegistroNome() {
        return registroNome;
    }

    /**
     * @see #SysFiltro.clone()
     */
    @Override
    public SysFiltro clone() {
        // The clone holds the same ID object as this one, because only the reference is passed to
        // the constructor.
        return new SysFiltroRegistro(this.registroId, this.registroNome);
    }

    /**
     * @see #SysFiltro.convertTo()
     */
    @Override
    public SysFiltro convertTo(Class<? extends SysFiltro> sysFiltroClasse) {
        return null;
    }

    /**
     * @see #SysFiltro.getAlias()
     */
    @Override
    public String getAlias() {
        // The alias is the record name, so the displayed text can differ from the condition built
        // from the ID.
        return registroNome;
    }

    /**
     * @see #SysFiltro.getCondicao()
     */
    @Override
    public String getCondicao() {
        // Converts the ID to text by string concatenation, so an ID of 42 gives "42". A null ID
        // yields null instead of the text "null".
        return this.registroId == null ? null : this.registroId + "";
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
     * @see #SysFiltro.getSysFiltroOptions()
     */
    @Override
    public ArrayList<Class<? extends SysFiltro>> getSysFiltroOptions() {
        return null;
    }

    /**
     * @see #SysFiltro.isLeaf()
     */
    @Override
    public boolean isLeaf() {
        // A record filter never has children: the count is 0, the child index is -1 and the item
        // is null.
        return true;
    }

    /**
     * @see #SysFiltro.toString()
     */
    @Override
    public String toString() {
        return "SysFiltroRegistro[" + this.registroId + ", " + this.registroNome + "]";
    }

    /**
     * @see #Externalizable.writeExternal()
     */
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // readExternal reads the values back in this order, so the ID object must come first and
        // the name second.
        out.writeObject(registroId);
        out.writeUTF(registroNome == null ? "" : registroNome);
    }

    /**
     * @see #Externalizable.readExternal()
     */
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        Object registroId = in.readObject();
        String registroNome = in.readUTF();
        // The values are read into locals first and then assigned together through setRegistro,
        // the same path the constructor uses.
        setRegistro(registroId, registroNome);
    }
}
