/*
 * Tracks a named data column and its type, plus the largest precision and largest absolute value
 * seen among the values passed to testNumberFormat. Measure.findBestScale reads these two maxima
 * to pick a display scale and the number of fraction digits. Serialization writes the type as its
 * class name and resolves it back with Class.forName.
 */
package com.quadelor.jbusiness.gui.formTreeTable;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.math.BigDecimal;

/**
 * Meta dados para manter informacoes de formato dos dados relativos a um todo.
 */
public class MetaData implements Externalizable {

	protected String name;
	protected Class<?> type;
	protected int        maxPrecision;
	protected BigDecimal maxValue;

	public MetaData() {
	}
	public MetaData(String name, Class<?> type) {
		this.name = name;
		this.type = type;
		resetNumberFormat();
	}
	public String getName() {
		return name;
	}
	public Class<?> getType() {
		return type;
	}

	/**
	 * The no-arg constructor leaves maxValue null, so this must run before testNumberFormat on
	 * such an instance.
	 */
	public void resetNumberFormat() {
		maxPrecision = 0;
		maxValue = BigDecimal.ZERO;
	}
	public void testNumberFormat(BigDecimal value) {
		if (value == null) return;
		// Null values are skipped; for 12.5 then -300 the maxima become precision 3 and value 300.
		maxPrecision = Math.max(maxPrecision, value.precision());
		maxValue = maxValue.max(value.abs());
	}
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(MetaData.class.getSimpleName()).append("[")
		  .append(name).append(", ")
		  .append(type.getName()).append("]");
		return sb.toString();
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeUTF(name);
		out.writeUTF(type.getName());
		out.writeInt(maxPrecision);
		out.writeObject(maxValue);
	}
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		name = in.readUTF();
		String nameClass = in.readUTF();
		// Reading fails with ClassNotFoundException if the stored class name cannot be loaded.
		type = Class.forName(nameClass);
		maxPrecision = in.readInt();
		maxValue = (BigDecimal) in.readObject();
	}
}
