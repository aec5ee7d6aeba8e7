package com.quadelor.jbusiness.database.mssql.comp;
import com.quadelor.jbusiness.database.Sql;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.uteis.Debug;
import com.quadelor.jbusiness.uteis.LogEvent;
import com.quadelor.jbusiness.uteis.LogEventListener;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class CompTabela {
	private enum TipoCodigo {normal, extendido, clc};
	private SysConexao sysConexao=null;
	private int tabelaId=0;
	private TreeMap<String, SysCampo> sysCampoConfiguradoByName=null;
	private LogEventListener logEventListener = null;
	
	/**
	 * Builds guarded drops for every foreign key in other tables that references objectId. Returns
	 * null for a null id, a failed read, or no references, so callers never get a header-only
	 * block.
	 */
	private StringBuffer getComandosExcluiReferencias(Integer objectId) {
		if (objectId == null) {
			return null;
		}
		String query;
		ArrayList<Map<String, Object>> registros;
		query = "SELECT OBJECT_NAME(fkeyid) FKeyName, OBJECT_NAME(constid) ConstraintName \n" +
				        "  FROM sysforeignkeys WHERE rkeyid="+objectId;
		registros = Sql.readRegistrosToArrayListOfMap(sysConexao, query);
		if (registros == null) {
			return null;			
		}
		StringBuffer comandos = new StringBuffer();
		comandos.append(" \n");
		comandos.append("--Comandos de exclusão de todas as referencias ao objeto "+getNomeAdequado(objectId)+"\n");
		int i=0;
		for (Map<String, Object> registro:registros) {
			String fKeyName = (String) registro.get("FKeyName");
			String constraintName = (String) registro.get("ConstraintName");
			if (i>0) {
				comandos.append(" \n");
			}
			// The OBJECT_ID guard lets the script run more than once without failing on a
			// constraint that is already gone.
			String comando = "IF (OBJECT_ID('"+constraintName+"') IS NOT NULL) \n" +
			                 "  ALTER TABLE "+fKeyName+" DROP CONSTRAINT "+constraintName;
			comandos.append(comando);
			i++;
		}
		if (i==0) {
			return null;
		} else {
		   return comandos;
		}
	}
	
	/**
	 * Counterpart of getComandosExcluiReferencias. It recreates the same foreign keys after the
	 * referenced object has been rebuilt, and its null rules are the same.
	 */
	private StringBuffer getComandosRecuperaReferencias(Integer objectId) {
		if (objectId == null) {
			return null;
		}
		String query;
		ArrayList<Map<String, Object>> registros;
		query = "SELECT OBJECT_NAME(fkeyid) FKeyName, OBJECT_NAME(constid) ConstraintName, " +
				       "col_name(fkeyId, fkey) FKeyColName, OBJECT_NAME(rkeyid) RKeyName, " +
				       "col_name(rkeyId, rkey) RKeyColName \n" +
				        "  FROM sysforeignkeys WHERE rkeyid="+objectId;
		registros = Sql.readRegistrosToArrayListOfMap(sysConexao, query);
		if (registros == null) {
			return null;			
		}
		StringBuffer comandos = new StringBuffer();
		comandos.append(" \n");
		comandos.append("--Comandos de recuperação de todas as referencias ao objeto "+getNomeAdequado(objectId)+"\n");
		int i=0;
		for (Map<String, Object> registro:registros) {
			String fKeyName = (String) registro.get("FKeyName");
			String constraintName = (String) registro.get("ConstraintName");
			String fKeyColName = (String) registro.get("FKeyColName");
			String rKeyName = (String) registro.get("RKeyName");
			String rKeyColName = (String) registro.get("RKeyColName");
			if (i>0) {
				comandos.append(" \n");
			}
			// The IS NULL guard skips constraints that still exist, so the script can be rerun.
			String comando = "IF (OBJECT_ID('"+constraintName+"') IS NULL) \n" +
			                 "  ALTER TABLE "+fKeyName+" ADD CONSTRAINT "+constraintName+" FOREIGN KEY "+
			                 "("+fKeyColName+") REFERENCES "+rKeyName+"("+rKeyColName+")";
			comandos.append(comando);
			i++;
		}
		if (i==0) {
			return null;
		} else {
		   return comandos;
		}
	}
	
	private StringBuffer getComandosExcluiIndices(TreeSet<SysIndiceFisico> sysIndicesFisicos, TipoCodigo tipoCodigo)   throws CompTabelaException {
		if (sysIndicesFisicos == null || sysIndicesFisicos.isEmpty()) {
				return null;
		}
		StringBuffer comandos = new StringBuffer();
		int i=0;
		for (SysIndiceFisico sysIndiceFisico:sysIndicesFisicos) {
			if (tipoCodigo == TipoCodigo.normal) {
				if (i>0) {
					comandos.append(" \n");
				}
				comandos.append("--Exclusão do índice: "+sysIndiceFisico+" \n");			
				// The index is dropped as a constraint first, because an index that backs a
				// primary key or unique constraint cannot be removed with DROP INDEX. The second
				// check then removes a plain index under the same name.
				comandos.append("IF EXISTS(SELECT * FROM SYSCONSTRAINTS WHERE ID=OBJECT_ID('"+getNomeTabela()+"') AND "+
						        "OBJECT_NAME(constid)='"+sysIndiceFisico.nomeIndice+"') \n");
				comandos.append("  ALTER TABLE dbo."+getNomeTabela()+" DROP CONSTRAINT "+sysIndiceFisico.nomeIndice+" \n");
				comandos.append("IF EXISTS(SELECT * FROM SYSINDEXES WHERE ID=OBJECT_ID('"+getNomeTabela()+"') AND "+
						        "NAME='"+sysIndiceFisico.nomeIndice+"') \n");
				comandos.append("  DROP INDEX "+getNomeTabela()+"."+sysIndiceFisico.nomeIndice);
				i++;
			} else if (tipoCodigo == TipoCodigo.extendido) {
				if (i>0) {
					comandos.append(" \n");
				}
				comandos.append("--Exclusão do índice: "+sysIndiceFisico+" \n");			
				comandos.append("IF EXISTS(SELECT * FROM SYSCONSTRAINTS WHERE ID=OBJECT_ID('"+getNomeExtendido()+"') AND "+
				                "OBJECT_NAME(constid)='"+sysIndiceFisico.nomeIndice+"') \n");
				comandos.append("  ALTER TABLE dbo."+getNomeExtendido()+" DROP CONSTRAINT "+sysIndiceFisico.nomeIndice+" \n");
				comandos.append("IF EXISTS(SELECT * FROM SYSINDEXES WHERE ID=OBJECT_ID('"+getNomeExtendido()+"') AND "+
				                "NAME='"+sysIndiceFisico.nomeIndice+"') \n");
				comandos.append("  DROP INDEX "+getNomeExtendido()+"."+sysIndiceFisico.nomeIndice);
				i++;
			} else if (tipoCodigo == TipoCodigo.clc) {
				if (i>0) {
					comandos.append(" \n");
				}
				comandos.append("--Exclusão do índice: "+sysIndiceFisico+" \n");			
				comandos.append("IF EXISTS(SELECT * FROM SYSCONSTRAINTS WHERE ID=OBJECT_ID('"+getNomeClc()+"') AND "+
                                "OBJECT_NAME(constid)='"+sysIndiceFisico.nomeIndice+"') \n");
				comandos.append("  ALTER TABLE dbo."+getNomeClc()+" DROP CONSTRAINT "+sysIndiceFisico.nomeIndice+" \n");
				comandos.append("IF EXISTS(SELECT * FROM SYSINDEXES WHERE ID=OBJECT_ID('"+getNomeClc()+"') AND "+
                                "NAME='"+sysIndiceFisico.nomeIndice+"') \n");
				comandos.append("  DROP INDEX "+getNomeClc()+"."+sysIndiceFisico.nomeIndice);
				i++;
			} else {
				Debug.debug(new Throwable(), "Situação Imprevista");
			}
		}
		if (i==0) {
			return null;
		} else {
			// The trailing newline is added only when at least one drop was written.
			comandos.append(" \n");
		    return comandos;
		}
     }
	
	private StringBuffer getComandosCriaRecriaTrigger() throws CompTabelaException {
		String nomeTrigger = getNomeTabela()+"Upd";
		boolean triggerExiste;
		triggerExiste = Sql.objetoExiste(sysConexao, nomeTrigger);
		StringBuffer comandos = new StringBuffer();
		// Process tables must not carry this trigger. An existing one is dropped, and null means
		// nothing needs to be done.
		if (isTabelaProcesso()) {
			if (!triggerExiste) {
				return null;
			}
			comandos.append("DROP TRIGGER "+nomeTrigger);
			return comandos;
		}
		// ALTER is used when the trigger already exists, so the generated script works whether or
		// not it is present.
		String createUpdate="CREATE";
		if (triggerExiste) {
			createUpdate="ALTER";
		}
		comandos.append(createUpdate+" TRIGGER "+nomeTrigger+" ON "+getNomeTabela()+" FOR INSERT, UPDATE, DELETE AS \n");
		comandos.append("  DECLARE @CurrentUserID INT \n");
		comandos.append("  SET @CurrentUserID=dbo.GetCurrentUserID() \n");
		// This call must never return null, because appending a null StringBuffer would insert the
		// text "null" into the trigger body.
		comandos.append(getComandosCriaRecriaTriggerUpdate());
		comandos.append("  INSERT INTO Logs(LTabelaID, LRegID, LTime, LUsID, LType) \n");
		// Only inserts ('I') and deletes ('E') reach Logs, because the WHERE below drops rows
		// found in both INSERTED and DELETED. The full outer join on the _ID column pairs the
		// before and after images of each row.
		comandos.append("    SELECT "+tabelaId+", COALESCE(INSERTED."+getNomeTabel()+"_ID, DELETED."+getNomeTabel()+"_ID), GETDATE(), @CurrentUserID, \n");
		comandos.append("           CASE WHEN INSERTED."+getNomeTabel()+"_ID IS NULL THEN 'E' WHEN DELETED."+getNomeTabel()+"_ID IS NULL THEN 'I' ELSE '@' END \n");
		comandos.append("      FROM INSERTED FULL OUTER JOIN DELETED ON INSERTED."+getNomeTabel()+"_ID=DELETED."+getNomeTabel()+"_ID \n");
		comandos.append("      WHERE INSERTED."+getNomeTabel()+"_ID IS NULL OR DELETED."+getNomeTabel()+"_ID IS NULL OPTION(KEEPFIXED PLAN)");
		return comandos;
    }
	
	private StringBuffer getComandosCriaRecriaTriggerUpdate() {
		StringBuffer comandos = new StringBuffer();
		comandos.append("  UPDATE "+getNomeTabela()+" SET ");
		int i=0;
		// Keys are looked up in lowercase, so the configured field map is expected to use
		// lowercase names.
		if (sysCampoConfiguradoByName.containsKey("criadorid")) {
			if (i>0) {
				comandos.append(", ");
			}
			// ISNULL keeps the first creator, so later updates never overwrite CriadorID.
			comandos.append("CriadorID=ISNULL(CriadorID, @CurrentUserID)");
			i++;
		}
		if (sysCampoConfiguradoByName.containsKey("ultusuid")) {
			if (i>0) {
				comandos.append(", ");
			}
			comandos.append("UltUsuID=@CurrentUserID");
			i++;
		}
		if (sysCampoConfiguradoByName.containsKey("ultatual")) {
			if (i>0) {
				comandos.append(", ");
			}
			comandos.append("UltAtual=GETDATE()");
			i++;
		}
		// An empty buffer, rather than null, means the trigger has no UPDATE step.
		if (i==0) {
			return new StringBuffer();
		}
		comandos.append("\n");
		comandos.append("    WHERE "+getNomeTabel()+"_ID IN (SELECT INSERTED."+getNomeTabel()+"_ID FROM INSERTED) \n");
		return comandos;
    }
	
	/**
	 * Only the sign of the result carries meaning: null cases return Integer.MIN_VALUE or
	 * MAX_VALUE, and item lists can return a length difference. The filegroup is compared only
	 * after all other attributes tie, so two indexes that differ only in filegroup still compare
	 * as different.
	 */
	private int compareSysIndices(SysIndiceConfigurado sysIndiceConfigurado, SysIndiceFisico sysIndiceFisico) {		
		int cmp=compareSysIndicesAux(sysIndiceConfigurado, sysIndiceFisico);		
		if (cmp != 0) {			
			return cmp;		
		}		
		if (sysIndiceConfigurado.filegroup==null && sysIndiceFisico.filegroup==null) {			
			return 0;		
		}		
		if (sysIndiceConfigurado.filegroup==null && sysIndiceFisico.filegroup!=null) 
		{			
			return Integer.MIN_VALUE;		
		}		
		if (sysIndiceConfigurado.filegroup!=null && sysIndiceFisico.filegroup==null) {			
			return Integer.MAX_VALUE;		
		}		
		cmp=sysIndiceConfigurado.filegroup.compareToIgnoreCase(sysIndiceFisico.filegroup);		
		return cmp;	
	}

	/**
	 * Mirror of the overload above with the arguments swapped, so the sign is always relative to
	 * the first argument. Changes to one overload must be repeated in the other to keep the two
	 * directions consistent.
	 */
	private int compareSysIndices(SysIndiceFisico sysIndiceFisico, SysIndiceConfigurado sysIndiceConfigurado) {		
		int cmp=compareSysIndicesAux(sysIndiceFisico, sysIndiceConfigurado);		
		if (cmp != 0) {			
			return cmp;		
		}		
		if (sysIndiceFisico.filegroup==null && sysIndiceConfigurado.filegroup==null) {			
			return 0;		
		}		
		if (sysIndiceFisico.filegroup==null && sysIndiceConfigurado.filegroup!=null) {			
			return Integer.MIN_VALUE;		
		}		
		if (sysIndiceFisico.filegroup!=null && sysIndiceConfigurado.filegroup==null) {			
			return Integer.MAX_VALUE;		
		}		
		cmp=sysIndiceFisico.filegroup.compareToIgnoreCase(sysIndiceConfigurado.filegroup);		
		return cmp;	
	}

	/**
	 * Compares in a fixed order: primary, unique, clustered, then the key columns. A null index
	 * sorts before any non-null one.
	 */
	private int compareSysIndicesAux(SysIndiceConfigurado sysIndiceConfigurado, SysIndiceFisico sysIndiceFisico) {		
		int comp;			
		if (sysIndiceConfigurado == null && sysIndiceFisico == null) {			
			return 0;		
		}		
		if (sysIndiceConfigurado == null && sysIndiceFisico != null) {			
			return Integer.MIN_VALUE;		
		}
		if (sysIndiceConfigurado != null && sysIndiceFisico == null) {
			return Integer.MAX_VALUE;
		}
		comp = sysIndiceConfigurado.isPrimary.compareTo(sysIndiceFisico.isPrimary);
		if (comp != 0) {
			return comp;			
		}
		comp = sysIndiceConfigurado.isUnique.compareTo(sysIndiceFisico.isUnique);
		if (comp != 0) {
			return comp;			
		}
		comp = sysIndiceConfigurado.isClustered.compareTo(sysIndiceFisico.isClustered);
		if (comp != 0) {
			return comp;			
		}
		// When both indexes are extended keys, their columns are never compared, so they count as
		// equal once the three flags match.
		if (sysIndiceConfigurado.isChaveExtendida() && sysIndiceFisico.isChaveExtendida()) {
			return 0;			
		}
		TreeSet<SysIndicesItem> sysIndicesItemsA = sysIndiceConfigurado.getSysIndicesItems();
		TreeSet<SysIndicesItem> sysIndicesItemsB = sysIndiceFisico.getSysIndicesItems();
		comp = compareSysIndicesItems(sysIndicesItemsA, sysIndicesItemsB);
		return comp;
	}	
	
	private int compareSysIndicesAux(SysIndiceFisico sysIndiceFisico, SysIndiceConfigurado sysIndiceConfigurado) {				
		int comp;						
		if (sysIndiceFisico == null && sysIndiceConfigurado == null) {			
			return 0;		
		}		
		if (sysIndiceFisico == null && sysIndiceConfigurado != null) {			
			return Integer.MIN_VALUE;		
		}			
		if (sysIndiceFisico != null && sysIndiceConfigurado == null) {			
			return Integer.MAX_VALUE;		
		}			
		comp = sysIndiceFisico.isPrimary.compareTo(sysIndiceConfigurado.isPrimary);		
		if (comp != 0) {			
			return comp;		
		}		
		comp = sysIndiceFisico.isUnique.compareTo(sysIndiceConfigurado.isUnique);		
		if (comp != 0) {			
			return comp;		
		}		
		comp = sysIndiceFisico.isClustered.compareTo(sysIndiceConfigurado.isClustered);		
		if (comp != 0) {			
			return comp;		
		}		
		if (sysIndiceFisico.isChaveExtendida() && sysIndiceConfigurado.isChaveExtendida()) {			
			return 0;		
		}		
		TreeSet<SysIndicesItem> sysIndicesItemsA = sysIndiceFisico.getSysIndicesItems();
		TreeSet<SysIndicesItem> sysIndicesItemsB = sysIndiceConfigurado.getSysIndicesItems();		
		comp = compareSysIndicesItems(sysIndicesItemsA, sysIndicesItemsB);		
		return comp;	
	}
	
	/**
	 * A shorter column list sorts first. For example, 2 columns against 3 gives -1 before any
	 * names are read. Equal lengths are then compared position by position in each TreeSet's own
	 * order, ignoring case.
	 */
	private int compareSysIndicesItems(TreeSet<SysIndicesItem> sysIndicesItemsA, TreeSet<SysIndicesItem> sysIndicesItemsB) {		
		int comp;				
		if (sysIndicesItemsA == null && sysIndicesItemsB == null) {			
			return 0;		
		}		
		if (sysIndicesItemsA == null && sysIndicesItemsB != null) {			
			return Integer.MIN_VALUE;		
		}		
		if (sysIndicesItemsA != null && sysIndicesItemsB == null) {			
			return Integer.MAX_VALUE;		
		}		
		SysIndicesItem arraySysIndicesItemsA[] = sysIndicesItemsA.toArray(new SysIndicesItem[0]);
		SysIndicesItem arraySysIndicesItemsB[] = sysIndicesItemsB.toArray(new SysIndicesItem[0]);	
		// Both lengths are non-negative array sizes, so this subtraction cannot overflow.
		comp = arraySysIndicesItemsA.length-arraySysIndicesItemsB.length;
		if (comp != 0) {			
			return comp;
		}		
		for (int j=0; j<arraySysIndicesItemsA.length; j++) {			
			String nomeA = arraySysIndicesItemsA[j].getNomeCampo();			
			String nomeB = arraySysIndicesItemsB[j].getNomeCampo();			
			comp = nomeA.compareToIgnoreCase(nomeB);			
			if (comp != 0) {				
				return comp;			
			}		
		}		
		return 0;
    }
	
	/**
	 * Static variant for contexts without an instance. It uses the class as the event source, and
	 * falls back to standard output when no listener is given.
	 */
	private static void sendMensagem (LogEventListener logEventListener, String mensagem) {
        if (logEventListener == null) {
           System.out.println(mensagem);
        } else {
           LogEvent logEvent = new LogEvent(CompTabela.class, mensagem);
           logEventListener.messageSent(logEvent);
        }
    }
    
    /**
     * With no listener set, messages go to standard output instead of being dropped.
     */
    private void sendMensagem (String mensagem) {
        if (logEventListener == null) {
           System.out.println(mensagem);
        } else {
           LogEvent logEvent = new LogEvent(this, mensagem);
           logEventListener.messageSent(logEvent);
        }
    }

    class CompTabelaException extends Exception {
    	private static final long serialVersionUID = 1L;
            SysCampo sysCampo;
            TreeSet<SysCampo> sysCampos;
            String mensagem;
            CompTabelaException (String mensagem) {
            	this.mensagem=mensagem;
            }
            CompTabelaException (TreeSet<SysCampo> sysCampos, String mensagem) {
                this.sysCampos = sysCampos;
                this.mensagem=mensagem;
            }
            CompTabelaException (SysCampo sysCampo, String mensagem) {
                this.sysCampo = sysCampo;
                this.mensagem = mensagem;
            }

            /**
             * Checks run in order: a single field with a message, then a field set, then a field
             * without a message, then only a message. A field set with no message prints just the
             * field list.
             */
            public String toString() {
                if (sysCampo != null && sysCampos == null && mensagem != null) {
                    return "ERRO EM [" + sysCampo +" ] "+mensagem;
                }
                else if (sysCampo == null && sysCampos != null) {
                    String string = "OS CAMPOS: \n";
                    for (SysCampo sysCampo:sysCampos) {
                       string = string + "  " + sysCampo + " \n";
                    }
                    if (mensagem != null) {
                        return string+" "+mensagem;
                    }
                    else {
                        return string;
                    }
                }
                else if (sysCampo != null) {
                    return "ERRO EM ["+sysCampo+"]";
                }
                else if (mensagem != null) {
                    return mensagem;
                }
                return "ERRO INDEFINIDO";
             }
        }
    
    /**
     * An unrecognised tipo returns before any query runs. Each selected table is compiled
     * separately, and the generated code is printed as one block at the end.
     */
    private static void testeCompTabela(char tipo) {
    	String condicao=null;
    	boolean debug=false;
    	if (tipo=='m') {
    		condicao="CFOPsTabela_ID = 1630";
    	} else if (tipo=='t') {
    		condicao="CFOPsTabela_ID = 1994";
    	} else if (tipo=='a') {
    		condicao="CFOPsTabela_ID = 59";
    	} else if (tipo=='v') {
    		condicao="CFOPsTabela_ID = 25";
    	} else if (tipo=='c') {
    		condicao="CFOPsTabela_ID = 27";
    	} else if (tipo =='l') {
    		condicao="CFOPsTabela = 'ElementosLigs'";
    	} else if (tipo =='T') {
    		condicao="0=0";
    	} else if (tipo == 'P') {
    		condicao="CTCFOPID <> 0";
    	} else if (tipo == 'C') {
    		condicao="ISNULL(CTCFOPID,0) = 0";
    	} else {
    		return;
    	}
    	ArrayList<Map<String, Object>> registros;
    	String query="SELECT CFOPsTabela_ID FROM CFOPsTabelas WHERE "+condicao;
    	// A null connection is passed here, so this routine depends on how Sql resolves a default
    	// connection.
    	registros = Sql.readRegistrosToArrayListOfMap(null, query, null);
    	StringBuffer codigoTabela = new StringBuffer();
    	for (Map<String, Object> registro:registros) {
    		Integer tabelaId = (Integer) registro.get("CFOPsTabela_ID");
    		CompTabela compTabela = new CompTabela(tabelaId, debug);
    		compTabela.compila();
    		codigoTabela.append(compTabela.getCodigoTabela());
    	}
    	System.out.print(codigoTabela);
    }
    
    private static void testeCompTabela1() {
    	ArrayList<Map<String, Object>> registros;
    	String query="SELECT CFOPsTabela_ID FROM CFOPsTabelas ";
    	registros = Sql.readRegistrosToArrayListOfMap(null, query, null);
    	for (Map<String, Object> registro:registros) {
    		Integer tabelaId = (Integer) registro.get("CFOPsTabela_ID");
    		CompTabela compTabela = new CompTabela(tabelaId);
    		compTabela.compila();
    		System.out.print(compTabela.getCodigoTabela());
    	}
    }

}
