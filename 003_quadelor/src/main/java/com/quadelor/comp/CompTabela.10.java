package com.quadelor.comp;
import com.quadelor.Debug;
import com.quadelor.LogEvent;
import com.quadelor.LogEventListener;
import com.quadelor.UtilString;
import com.quadelor.sys.SysConexao;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Generates SQL Server scripts for one table: index drops, the audit/log trigger and comparisons
 * between configured and physical indexes.
 */
public class CompTabela {
  private enum TipoCodigo {normal, extendido, clc};
  private SysConexao sysConexao;


  /**
   * Lookups use lowercase keys ("criadorid", "ultusuid", "ultatual"), so names must be stored in
   * lowercase or those columns are skipped.
   */
  private TreeMap<String, SysCampo> sysCampoConfiguradoByName;
  private LogEventListener logEventListener = null;


  /**
   * Returns null for a null or empty set, and also when no block was emitted because tipoCodigo
   * matched no branch. Otherwise every block ends with " \n".
   */
  private StringBuffer getComandosExcluiIndices(TreeSet<SysIndiceFisico> sysIndicesFisicos, TipoCodigo tipoCodigo) throws CompTabelaException {
    if(sysIndicesFisicos == null || sysIndicesFisicos.isEmpty()) {
      return null;
    }
    StringBuffer comandos = new StringBuffer();
    int i = 0;
    for(SysIndiceFisico sysIndiceFisico: sysIndicesFisicos) {
      if( tipoCodigo == TipoCodigo.normal ) {
        if(i > 0) {
          comandos.append(" \n");
        }
        comandos.append("--Exclusão do índice: " + sysIndiceFisico + " \n");
        // The constraint is dropped before the index because an index that backs a primary key or
        // unique constraint cannot be removed with DROP INDEX. Both steps are wrapped in IF
        // EXISTS, so the script can be run again on a table that is already clean.
        comandos.append("IF EXISTS(SELECT * FROM SYSCONSTRAINTS WHERE ID=OBJECT_ID('" + getNomeTabela() + "') AND OBJECT_NAME(constid)='" + sysIndiceFisico.nomeIndice + "') \n");
        comandos.append("  ALTER TABLE dbo." + getNomeTabela() + " DROP CONSTRAINT " + sysIndiceFisico.nomeIndice +" \n");
        comandos.append("IF EXISTS(SELECT * FROM SYSINDEXES WHERE ID=OBJECT_ID('" + getNomeTabela() + "') AND NAME='" + sysIndiceFisico.nomeIndice +"') \n");
        comandos.append("  DROP INDEX " + getNomeTabela() + ".[" + sysIndiceFisico.nomeIndice +"]");
        i++;
      }else if( tipoCodigo == TipoCodigo.extendido ) {
        if(i > 0) {
          comandos.append(" \n");
        }
        comandos.append("--Exclusão do índice: " + sysIndiceFisico + " \n");
        comandos.append("IF EXISTS(SELECT * FROM SYSCONSTRAINTS WHERE ID=OBJECT_ID('" + getNomeExtendido()+ "') AND OBJECT_NAME(constid)='" + sysIndiceFisico.nomeIndice + "') \n");
        comandos.append("  ALTER TABLE dbo." + getNomeExtendido() + " DROP CONSTRAINT " + sysIndiceFisico.nomeIndice +" \n");
        comandos.append("IF EXISTS(SELECT * FROM SYSINDEXES WHERE ID=OBJECT_ID('" + getNomeExtendido() + "') AND NAME='" + sysIndiceFisico.nomeIndice +"') \n");
        comandos.append("  DROP INDEX " + getNomeExtendido() + ".[" + sysIndiceFisico.nomeIndice +"]");
        i++;
      }else if( tipoCodigo == TipoCodigo.clc ) {
        if(i > 0) {
          comandos.append(" \n");
        }
        comandos.append("--Exclusão do índice: " + sysIndiceFisico + " \n");
        comandos.append("IF EXISTS(SELECT * FROM SYSCONSTRAINTS WHERE ID=OBJECT_ID('" + getNomeClc()+ "') AND OBJECT_NAME(constid)='" + sysIndiceFisico.nomeIndice + "') \n");
        comandos.append("  ALTER TABLE dbo." + getNomeClc() + " DROP CONSTRAINT " + sysIndiceFisico.nomeIndice +" \n");
        comandos.append("IF EXISTS(SELECT * FROM SYSINDEXES WHERE ID=OBJECT_ID('" + getNomeClc() + "') AND NAME='" + sysIndiceFisico.nomeIndice +"') \n");
        comandos.append("  DROP INDEX " + getNomeClc() + ".[" + sysIndiceFisico.nomeIndice +"]");
        i++;
      }else {
        Debug.debug(new Throwable(), "Situação Imprevista");
      }
    }
    // i counts emitted blocks. It drives the separator between blocks and the null result when
    // nothing was written.
    if(i == 0) {
      return null;
    }
    comandos.append(" \n");

    return comandos;
  }

  /**
   * The trigger is named after the table plus "Upd". For process tables, an existing trigger is
   * dropped and null is returned when there is none. Otherwise the trigger is created or altered
   * depending on whether it already exists.
   */
  private StringBuffer getComandosCriaRecriaTrigger() throws CompTabelaException {
    String nomeTrigger = getNomeTabela() + "Upd";
    boolean triggerExiste = sysConexao.objetoExiste(nomeTrigger);
    StringBuffer comandos = new StringBuffer();
    if(isTabelaProcesso()) {
      if(triggerExiste == false) {
        return null;
      }
      comandos.append("DROP TRIGGER " + nomeTrigger);
      return comandos;
    }
    String createUpdate = "CREATE";
    if(triggerExiste) {
      createUpdate = "ALTER";
    }
    comandos.append(createUpdate + " TRIGGER " + nomeTrigger + " ON " + getNomeTabela() + " FOR INSERT, UPDATE, DELETE AS \n");
    comandos.append("  DECLARE @CurrentUserID INT \n");
    comandos.append("  DECLARE @ID            INT \n");
    comandos.append("  SET @CurrentUserID=dbo.GetCurrentUserID() \n");
    if(bypassTrigger != null && !bypassTrigger.isEmpty()) {
      comandos.append(UtilString.indentString(bypassTrigger, 2));
      comandos.append("\n");
    }
    if(deletabilidade != null && !deletabilidade.isEmpty()) {
      // The deletion check comes before the audit UPDATE and the Logs insert, so a refused delete
      // rolls back before anything is written.
      comandos.append(getComandosCondicaoExclusao());
    }
    // This call returns an empty buffer rather than null when no audit column exists. Appending a
    // null StringBuffer would write the text "null" into the trigger.
    comandos.append(getComandosCriaRecriaTriggerUpdate());
    comandos.append("  INSERT INTO Logs(LTabelaID, LRegID, LTime, LUsID, LType) \n");
    comandos.append("    SELECT " + tabelaId + ", COALESCE(INSERTED." + getNomeTabel() + "_ID, DELETED." + getNomeTabel() + "_ID), GETDATE(), @CurrentUserID, \n");
    comandos.append("           CASE WHEN INSERTED." + getNomeTabel() + "_ID IS NULL THEN 'E' WHEN DELETED." + getNomeTabel() + "_ID IS NULL THEN 'I' ELSE '@' END \n");
    // The full outer join pairs old and new rows by ID. The WHERE keeps only rows present on one
    // side, so only inserts ('I') and deletes ('E') reach Logs.
    comandos.append("      FROM INSERTED FULL OUTER JOIN DELETED ON INSERTED." + getNomeTabel() + "_ID=DELETED." + getNomeTabel() + "_ID \n");
    comandos.append("      WHERE INSERTED." + getNomeTabel() + "_ID IS NULL OR DELETED." + getNomeTabel() + "_ID IS NULL OPTION(KEEPFIXED PLAN)");

    return comandos;
  }
  private String deletabilidade;
  private String bypassTrigger;
  private int tabelaId = 0;
  /**
   * deletabilidade is spliced verbatim as a SQL predicate over DELETED columns. Rows that were
   * deleted (absent from INSERTED) and fail it raise error 50926 with the table name and one
   * offending ID.
   */
  private StringBuffer getComandosCondicaoExclusao() {
    StringBuffer comandos = new StringBuffer();
    comandos.append("  SET @ID=NULL  \n");
    comandos.append("  SELECT @ID=DELETED." + getNomeTabel() + "_ID \n");
    comandos.append("    FROM DELETED \n");
    comandos.append("    WHERE DELETED." + getNomeTabel() + "_ID NOT IN(SELECT INSERTED." + getNomeTabel() + "_ID FROM INSERTED) \n");
    comandos.append("      AND NOT(" + deletabilidade + ") \n");
    comandos.append("  IF @ID IS NOT NULL  \n");
    comandos.append("    BEGIN RAISERROR(50926, -1, 1, '" + getNomeTabela() + "', @ID) IF @@TRANCOUNT>1 COMMIT ELSE ROLLBACK RETURN END \n");

    return comandos;
  }
  private StringBuffer getComandosCriaRecriaTriggerUpdate() {
    StringBuffer comandos = new StringBuffer();
    comandos.append("  UPDATE " + getNomeTabela() + " SET ");
    int i = 0;
    // CriadorID uses ISNULL so it is filled on the first write and kept afterwards. UltUsuID and
    // UltAtual are overwritten on every write.
    if(sysCampoConfiguradoByName.containsKey("criadorid")) {
      if(i > 0) {
        comandos.append(", ");
      }
      comandos.append("CriadorID=ISNULL(CriadorID, @CurrentUserID)");
      i++;
    }
    if(sysCampoConfiguradoByName.containsKey("ultusuid")) {
      if(i > 0) {
        comandos.append(", ");
      }
      comandos.append("UltUsuID=@CurrentUserID");
      i++;
    }
    if(sysCampoConfiguradoByName.containsKey("ultatual")) {
      if(i > 0) {
        comandos.append(", ");
      }
      comandos.append("UltAtual=GETDATE()");
      i++;
    }
    if(i == 0) {
      return new StringBuffer();
  }
    comandos.append("\n");
    comandos.append("    WHERE " + getNomeTabel() + "_ID IN (SELECT INSERTED." + getNomeTabel() + "_ID FROM INSERTED) \n");
    return comandos;
  }
  /**
   * Ordering is name/flags/items, then filegroup, then included columns. A null field sorts before
   * a non-null one. When both filegroups are null it returns 0 at once, and include is not
   * compared.
   */
  private int compareSysIndices(SysIndiceConfigurado sysIndiceConfigurado, SysIndiceFisico sysIndiceFisico) {
    int cmp = compareSysIndicesAux(sysIndiceConfigurado, sysIndiceFisico); if( cmp != 0) {return cmp;}
    if(sysIndiceConfigurado.filegroup == null && sysIndiceFisico.filegroup == null) {
      return 0;} else if(sysIndiceConfigurado.filegroup == null && sysIndiceFisico.filegroup != null) {
        return Integer.MIN_VALUE; } else if(sysIndiceConfigurado.filegroup != null && sysIndiceFisico.filegroup == null) {
          // Integer.MIN_VALUE and MAX_VALUE are used as "less" and "greater". Callers should test
          // only the sign, because negating MIN_VALUE overflows back to itself.
          return Integer.MAX_VALUE; }else {cmp = sysIndiceConfigurado.filegroup.compareToIgnoreCase(sysIndiceFisico.filegroup); if( cmp != 0) {return cmp;}}
    if(sysIndiceConfigurado.include == null && sysIndiceFisico.include == null) {
      return 0; } else if(sysIndiceConfigurado.include == null && sysIndiceFisico.include != null) {
        return Integer.MIN_VALUE; } else if(sysIndiceConfigurado.include != null && sysIndiceFisico.include == null) {
          return Integer.MAX_VALUE; }else {
            // Included columns match regardless of order, spacing and case. For example, "a, b"
            // and "B,a" both have 2 entries and each is found, so the result is 0. A configured
            // column missing from the physical list gives 1.
            String[] includeConfigurado = sysIndiceConfigurado.include.split(",");
            String[] includeFisico = sysIndiceFisico.include.split(",");
            cmp = includeConfigurado.length - includeFisico.length; if( cmp != 0) {return cmp;}
            for(String c : includeConfigurado) {
              cmp = 1; for(String f : includeFisico) {
                if(c.trim().compareToIgnoreCase(f.trim()) == 0) {
                  cmp = 0; break;}}
              if( cmp != 0) {return cmp;}}}
    return cmp;
  }

  /**
   * Mirror of the method above with the physical index first. Its helper does not compare sysName.
   */
  private int compareSysIndices(SysIndiceFisico sysIndiceFisico, SysIndiceConfigurado sysIndiceConfigurado) {
    int cmp = compareSysIndicesAux(sysIndiceFisico, sysIndiceConfigurado); if( cmp != 0) {return cmp;}
    if(sysIndiceFisico.filegroup == null && sysIndiceConfigurado.filegroup == null) {
      return 0;} else if(sysIndiceFisico.filegroup == null && sysIndiceConfigurado.filegroup != null) {
        return Integer.MIN_VALUE; } else if(sysIndiceFisico.filegroup != null && sysIndiceConfigurado.filegroup == null) {
          return Integer.MAX_VALUE; }else {  cmp = sysIndiceFisico.filegroup.compareToIgnoreCase(sysIndiceConfigurado.filegroup); if( cmp != 0) {return cmp;}}
    if(sysIndiceFisico.include == null && sysIndiceConfigurado.include == null) {
      return 0; } else if(sysIndiceFisico.include == null && sysIndiceConfigurado.include != null) {
        return Integer.MIN_VALUE; } else if(sysIndiceFisico.include != null && sysIndiceConfigurado.include == null) {
          return Integer.MAX_VALUE; }else {
            String[] includeFisico = sysIndiceFisico.include.split(",");
            String[] includeConfigurado = sysIndiceConfigurado.include.split(",");
            cmp = includeFisico.length - includeConfigurado.length; if( cmp != 0) {return cmp;}
            for(String f : includeFisico) {
              cmp = 1; for(String c : includeConfigurado) {
                if(f.trim().compareToIgnoreCase(c.trim()) == 0) {
                  cmp = 0; break;}}
              if( cmp != 0) {return cmp;}}}
    return cmp;
  }
  private int compareSysIndicesAux(SysIndiceConfigurado sysIndiceConfigurado, SysIndiceFisico sysIndiceFisico) {
    if(sysIndiceConfigurado == null && sysIndiceFisico == null) {
      return 0; } else if(sysIndiceConfigurado == null && sysIndiceFisico != null) {
        return Integer.MIN_VALUE; } else if(sysIndiceConfigurado != null && sysIndiceFisico == null) {
          return Integer.MAX_VALUE; }
    int comp = sysIndiceConfigurado.sysName.compareToIgnoreCase(sysIndiceFisico.sysName);
    if(comp != 0) {
      return comp;
    }
    comp = sysIndiceConfigurado.isPrimary.compareTo(sysIndiceFisico.isPrimary);
    if(comp != 0) {
      return comp;
    }
    comp = sysIndiceConfigurado.isUnique.compareTo(sysIndiceFisico.isUnique);
    if(comp != 0) {
      return comp;
    }
    comp = sysIndiceConfigurado.isClustered.compareTo(sysIndiceFisico.isClustered);
    if(comp != 0) {
      return comp;
    }
    // Indexes that both have an extended key compare equal here without looking at their columns.
    if(sysIndiceConfigurado.isChaveExtendida() && sysIndiceFisico.isChaveExtendida()) {
      return 0;
    }

    TreeSet<SysIndicesItem> sysIndicesItemsA = sysIndiceConfigurado.getSysIndicesItems();
    TreeSet<SysIndicesItem> sysIndicesItemsB = sysIndiceFisico.getSysIndicesItems();
    comp = compareSysIndicesItems(sysIndicesItemsA, sysIndicesItemsB);
    return comp;
  }
  private int compareSysIndicesAux(SysIndiceFisico sysIndiceFisico, SysIndiceConfigurado sysIndiceConfigurado) {
    if(sysIndiceFisico == null && sysIndiceConfigurado == null) {
      return 0; } else if(sysIndiceFisico == null && sysIndiceConfigurado != null) {
        return Integer.MIN_VALUE; } else if(sysIndiceFisico != null && sysIndiceConfigurado == null) {
          return Integer.MAX_VALUE; }
    int comp = sysIndiceFisico.isPrimary.compareTo(sysIndiceConfigurado.isPrimary);
    if(comp != 0) {
      return comp;
    }
    comp = sysIndiceFisico.isUnique.compareTo(sysIndiceConfigurado.isUnique);
    if(comp != 0) {
      return comp;
    }
    comp = sysIndiceFisico.isClustered.compareTo(sysIndiceConfigurado.isClustered);
    if(comp != 0) {
      return comp;
    }
    if(sysIndiceFisico.isChaveExtendida() && sysIndiceConfigurado.isChaveExtendida()) {
      return 0;
    }
    TreeSet<SysIndicesItem> sysIndicesItemsA = sysIndiceFisico.getSysIndicesItems();
    TreeSet<SysIndicesItem> sysIndicesItemsB = sysIndiceConfigurado.getSysIndicesItems();
    comp = compareSysIndicesItems(sysIndicesItemsA, sysIndicesItemsB);
    return comp;
  }
  /**
   * Column counts are compared first. Then names are compared case-insensitively, position by
   * position, in each set's iteration order, so the same columns in a different order are not
   * equal.
   */
  private int compareSysIndicesItems(TreeSet<SysIndicesItem> sysIndicesItemsA, TreeSet<SysIndicesItem> sysIndicesItemsB) {
    if(sysIndicesItemsA == null && sysIndicesItemsB == null) {
      return 0; } else if(sysIndicesItemsA == null && sysIndicesItemsB != null) {
        return Integer.MIN_VALUE; } else if(sysIndicesItemsA != null && sysIndicesItemsB == null) {
          return Integer.MAX_VALUE; }
    SysIndicesItem[] arraySysIndicesItemsA = sysIndicesItemsA.toArray(new SysIndicesItem[0]);
    SysIndicesItem[] arraySysIndicesItemsB = sysIndicesItemsB.toArray(new SysIndicesItem[0]);
    int comp = arraySysIndicesItemsA.length - arraySysIndicesItemsB.length;
    if(comp != 0) {
      return comp;
    }
    for(int j = 0; j < arraySysIndicesItemsA.length; j++) {
      String nomeA = arraySysIndicesItemsA[j].getNomeCampo();
      String nomeB = arraySysIndicesItemsB[j].getNomeCampo();
      comp = nomeA.compareToIgnoreCase(nomeB);
      if(comp != 0) {
        return comp;
      }
    }
    return 0;
  }
  /**
   * Static variant for callers without an instance; the event source is the class. With no
   * listener, the message goes to standard output.
   */
  private static void sendMensagem(LogEventListener logEventListener, String mensagem) {
    if(logEventListener == null) {
      System.out.println(mensagem);
    }else {
      LogEvent logEvent = new LogEvent(CompTabela.class, mensagem);
      logEventListener.messageSent(logEvent);
    }
  }
  private void sendMensagem(String mensagem) {
    if(logEventListener == null) {
      System.out.println(mensagem);
    }else {
      LogEvent logEvent = new LogEvent(this, mensagem);
      logEventListener.messageSent(logEvent);
    }
}
  class CompTabelaException extends Exception{
    private static final long serialVersionUID = 1L;
    SysCampo sysCampo;
    TreeSet<SysCampo> sysCampos;
    String mensagem;

    CompTabelaException(String mensagem) {
      this.mensagem = mensagem;
    }
    CompTabelaException(TreeSet<SysCampo> sysCampos, String mensagem) {
      this.sysCampos = sysCampos;
      this.mensagem = mensagem;
    }
    CompTabelaException(SysCampo sysCampo, String mensagem) {
      this.sysCampo = sysCampo;
      this.mensagem = mensagem;
    }
    @Override
    public String toString() {
      if(sysCampo != null && sysCampos == null && mensagem != null) {
        return "ERRO EM [" + sysCampo + " ] " + mensagem;
      }else if(sysCampo == null && sysCampos != null ) {
        String string = "OS CAMPOS: \n";
        for(SysCampo sysCampo : sysCampos) {
          string += "  " + sysCampo + " \n";
        }
        if(mensagem != null) {
          return string + " " + mensagem;
        }
        return string;
      }else if(sysCampo != null ) {
        return "ERRO EM [" + sysCampo + "]";
      }else if(mensagem != null) {
        return mensagem;
      }
      return "ERRO INDEFINIDO";
    }
  }

  /**
   * Each tipo selects a filter on CFOPsTabelas. An unknown tipo returns before any query runs. The
   * code of all selected tables is accumulated and printed once at the end.
   */
  private static void testeCompTabela(char tipo) {
    boolean debug = false;
    String condicao = null;
    if(tipo == 'm') {
      condicao = "CFOPsTabela_ID = 1630";
    }else if(tipo == 't') {
      condicao = "CFOPsTabela_ID = 1994";
    }else if(tipo == 'a') {
      condicao = "CFOPsTabela_ID = 59";
    }else if(tipo == 'v') {
      condicao = "CFOPsTabela_ID = 25";
    }else if(tipo == 'c') {
      condicao = "CFOPsTabela_ID = 27";
    }else if(tipo == 'l') {
      condicao = "CFOPsTabela = 'ElementosLigs'";
    }else if(tipo == 'T') {
      condicao = "0=0";
    }else if(tipo == 'P') {
      condicao = "CTCFOPID <> 0";
    }else if(tipo == 'C') {
      condicao = "ISNULL(CTCFOPID,0) = 0";
    }else {
      return;
    }
    String query = "SELECT CFOPsTabela_ID FROM CFOPsTabelas WHERE " + condicao;
    ArrayList<Integer> tabelaIds = SysConexao.getSysConexao().readColunaUnicaToArrayList(query, null);
    StringBuffer codigoTabela = new StringBuffer();
    for(Integer tabelaId : tabelaIds) {
      CompTabela compTabela = new CompTabela(tabelaId, debug);
      compTabela.compila();
      codigoTabela.append(compTabela.getCodigoTabela());
    }
    System.out.print(codigoTabela);
  }
  /**
   * Compiles every table and prints each table's code as soon as it is compiled.
   */
  private static void testeCompTabela1() {
    String query = "SELECT CFOPsTabela_ID FROM CFOPsTabelas ";
    ArrayList<Integer> tabelaIds = SysConexao.getSysConexao().readColunaUnicaToArrayList(query, null);
    for(Integer tabelaId : tabelaIds) {
      CompTabela compTabela = new CompTabela(tabelaId);
      compTabela.compila();
      System.out.print(compTabela.getCodigoTabela());
    }
  }

}
