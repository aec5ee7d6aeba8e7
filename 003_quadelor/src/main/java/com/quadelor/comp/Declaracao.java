/*
 * Holds one declared variable's name and database type, filled either by decoding a type string
 * through DbDataType or by copying from a SysCampoCompilador, and renders it as "name[type]".
 */
package com.quadelor.comp;

import com.quadelor.DbDataType;
import com.quadelor.Nulls;

public class Declaracao
implements Comparable<Declaracao>
{
  public String nomeVariavel;
  int tipoId = 0;
  public Short length;
  Short prec; 
  Short scale;
  /**
   * Stays true until a setTipo overload succeeds; a failed decode leaves it and every type field
   * unchanged.
   */
  public boolean nova = true;

  public Declaracao(String nomeVariavel)
  {
    this.nomeVariavel = nomeVariavel;
  }

  public boolean setTipo(String tipo, int tipoP1, int tipoP2)
  {
    Object[] tipoDecodificado = DbDataType.decodificaTipo(tipo, tipoP1, tipoP2);
    if (tipoDecodificado == null)
    {
      return false;
    }
    // The decoded array is read as [0] Integer type id, then Short length, precision and scale.
    this.tipoId = ((Integer)tipoDecodificado[0]).intValue();
    this.length = ((Short)tipoDecodificado[1]);
    this.prec = ((Short)tipoDecodificado[2]);
    this.scale = ((Short)tipoDecodificado[3]);

    this.nova = false;
    return true;
  }

  public String getNomeTipo()
  {
    return DbDataType.getNomeTipo(this.tipoId);
  }

  public boolean setTipo(SysCampoCompilador sysCampo)
  {
    this.tipoId = sysCampo.getSysTypeId();
    this.length = sysCampo.getLength();
    this.prec = sysCampo.getPrec();
    this.scale = sysCampo.getScale();
    this.nova = false;
    return true;
  }

   public String toString()
   {
     String tipoComposto = getTipoComposto(); 
     return this.nomeVariavel + "[" + tipoComposto + "]";
   }

   public int compareTo(Declaracao declaracao)
   { 
     return this.nomeVariavel.compareToIgnoreCase(declaracao.nomeVariavel);
   }

   public String getTipoComposto()
   {
     // Passes 0 to Nulls.isNull as the fallback for each unset size part.
     return DbDataType.getTipo(this.tipoId, Short.valueOf(Nulls.isNull(this.length, (short)0)), Short.valueOf(Nulls.isNull(this.prec, (short)0)), Short.valueOf(Nulls.isNull(this.scale, (short)0)));
   }
}
