package com.quadelor.jbusiness.gui.formTreeTable;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;

/**
 * Define um item de medicao.
 */

public class Measure implements Externalizable {
	
	public enum MeasureType implements Serializable {
		nil,
		min,
		max,
		sum
	}
	
	// letter, exponente, maximo minimo
    public static Object[][] scales = {
        {'G',  9, 3, 1.0e9},
        {'M',  6, 3, 1.0e6},
        {'K',  3, 3, 1.0e3},
        {'\0', 0, 0, 1.0},
        {'m', -3, 0, 1.0e-3},
        {'u', -6, 0, 1.0e-6},
        {'n', -9, 0, 1.0e-9},
        {'p',-12, 0, 1.0e-11},
    };
	
	//info primitiva
	String      name;
	MeasureType measureType;
	boolean     isPrimitive = true;
	int         index = -1;
	
	//configuracao corrente da medida
	private int  relativeTo = -1;
	private char normalizationMode = 'N'; //visitar se a medida tem valor constante para a agregacao atual
	MetaData metaData;            //meta dados
	MetaData metaDataRelativeTo;
	
	//infos da formatacao
	NumberFormat numberFormat = NumberFormat.getNumberInstance();
	char   scaleSulfix = '\0';
	int    scale=0;
	
	/**
	 * Externalizable needs this public no-arg constructor to rebuild the object before
	 * readExternal runs. Name and metadata start null.
	 */
	public Measure() {
		this(null, null, -1, MeasureType.sum);
	}
	public Measure(MetaData metaData, int index) {
		this(null, metaData, index, MeasureType.sum);
	}
	/**
	 * metaData is kept only when no name is given, and its name then becomes the measure's name.
	 * When a name is passed, metaData is not stored.
	 */
	public Measure(String name, MetaData metaData, int index, MeasureType measureType) {
		numberFormat.setMinimumFractionDigits(2);
		if (name == null && metaData != null) {
			this.metaData = metaData;
			name = metaData.name;
		}
		this.name = name;
		this.index = index;
		this.measureType = measureType;
	}
	
	public boolean isPrimitive() {
		return isPrimitive;
	}
	public String toString() {
		return name;
	}
	
	/**
	 * The copy is marked non-primitive and named with a trailing " *". It shares the same
	 * NumberFormat instance, so a findBestScale on either object changes the formatting of both.
	 */
	public Object clone() {
		Measure c = new Measure();
		c.measureType = measureType;
		c.isPrimitive = false;
		c.name = name + " *";
		c.index = index;
		c.relativeTo = relativeTo;
		c.metaData = metaData;
		c.metaDataRelativeTo = metaDataRelativeTo;
		c.normalizationMode = normalizationMode;
		c.numberFormat = numberFormat;
		
		c.scaleSulfix = scaleSulfix;
		c.scale = scale;
		return c;
	}
	
	//definir o modo de normalizacao
	public void setRelativeTo(Measure measureBase) {
		// measureBase must not be null. Its metadata becomes the divisor in findBestScale, which
		// runs again here.
		this.relativeTo = measureBase.index;
		this.metaDataRelativeTo = measureBase.metaData;
		findBestScale();
	}
	public int getRelativeTo() {
		return relativeTo;
	}
	public void setNormalizationMode(char normalizationMode) {
		this.normalizationMode = normalizationMode;
		findBestScale();
	}
	public char getNormalizationMode() {
		return normalizationMode;
	}

	//Define a melhor base para o numero
	public void findBestScale() {
		// In modes R, C and % the format is fixed at two decimals with no scale suffix, and the
		// metadata is not consulted.
		if (normalizationMode == 'R' || normalizationMode == 'C' || normalizationMode == '%') {
			//Sem tratamento para esses casos ainda
			numberFormat.setMaximumFractionDigits(2);
			numberFormat.setMinimumFractionDigits(2);
			scale = 0;
			scaleSulfix = '\0';
			return;
		}
		if (metaData == null)
			return;
		int maxPrecision = metaData.maxPrecision;
		BigDecimal maxValue = metaData.maxValue;
		
		//ve se a base relativa teh nula
		if (metaDataRelativeTo != null && metaDataRelativeTo.maxValue.compareTo(BigDecimal.ZERO) != 0) {
			//ok, faz a divisao e separa o novo tamanho
			BigDecimal quotient = metaData.maxValue.divide(metaDataRelativeTo.maxValue, 6, RoundingMode.HALF_EVEN);
			// With a non-zero base, the quotient stands in for the largest value and its
			// precision. A zero base keeps the absolute figures.
			maxValue = quotient;
			maxPrecision = quotient.precision();
		}
		findBestScale(maxValue, maxPrecision);
	}

	//Define a melhor base para o numero
	public void findBestScale(BigDecimal maxValue, int maxPrecision) {
		//apagar exponente e colocar casas apos a virgula
		int maxLength = maxValue.precision() - maxValue.scale();

		// Rows are tried from largest to smallest, and the first where integer digits minus
		// exponent exceed the row's limit wins. For 1234567.89 with precision 9, the integer
		// digits are 7: G gives -2 and M gives 1, both skipped, and K gives 4 > 3, so it is
		// chosen. Digits are then min(9,7)-4 = 3. If no row matches, the previous settings stay.
		for (Object[] scaleX : scales) {
			int exp = (Integer)scaleX[1];
			int max = (Integer)scaleX[2];
			if (maxLength - exp <= max)
				continue;
			
			scaleSulfix = (Character)scaleX[0];
			//Gravar o scale
			scale = -exp;
			//Esse minimal digits deve ser relativo ao maxima digitos no ponto
			//global:: se ultrapassar 7, quebra mesmo
			maxPrecision = Math.min(maxPrecision, 7);
			//global:: Pode chegar em zero com BigNumber sim!!
			int digits = Math.max(0, maxPrecision - (maxLength - exp));
			
			numberFormat.setMinimumFractionDigits(digits);
			numberFormat.setMaximumFractionDigits(digits);
			
			break;
		}
	}
	
	public void writeExternal(ObjectOutput out) throws IOException {
		// The write order must match readExternal exactly. writeUTF rejects a null name, so a
		// measure from the no-arg constructor cannot be written until it is named.
		out.writeUTF(this.name);
		out.writeObject(this.measureType);
		out.writeBoolean(this.isPrimitive);
		out.writeInt(this.index);
		out.writeInt(this.relativeTo);
		out.writeChar(this.normalizationMode);
		out.writeObject(this.metaData);
		out.writeObject(this.metaDataRelativeTo);
		out.writeObject(this.numberFormat);
		out.writeChar(this.scaleSulfix);
		out.writeInt(this.scale);
	}
	
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.name = in.readUTF();
		this.measureType = (MeasureType)in.readObject();
		this.isPrimitive = in.readBoolean();
		this.index = in.readInt();
		this.relativeTo = in.readInt();
		this.normalizationMode = in.readChar();
		this.metaData = (MetaData)in.readObject();
		this.metaDataRelativeTo = (MetaData)in.readObject();
		this.numberFormat = (NumberFormat)in.readObject();
		this.scaleSulfix = in.readChar();
		this.scale = in.readInt();
	}
}
