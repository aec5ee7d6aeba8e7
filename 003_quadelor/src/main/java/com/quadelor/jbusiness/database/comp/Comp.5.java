package com.quadelor.jbusiness.database.comp;

import com.quadelor.LogEventListener;
import com.quadelor.comp.CompGetSet;
import com.quadelor.comp.CompGetSetExec;
import com.quadelor.comp.CompGetValorProc;
import com.quadelor.jbusiness.gui.panels.EditConfirmaComDetalhe;
import com.quadelor.sys.SysConexao;
import java.util.ArrayList;
import java.util.HashMap;
import javax.swing.JFrame;

public class Comp {

    /**
     * Share of the progress bar for the method about to run; each method splits it over its own
     * steps. Both fields are static, so they carry over between calls until the caller sets them
     * again.
     */
    private static float progressFator;
    private static float progressTotal;
    /**
     * Appended to by every step, whether it passed or failed, and never cleared in this class, so
     * entries from earlier runs stay unless the caller removes them.
     */
    public static ArrayList<Resultados> resultados = new ArrayList<>();

    /**
     * One line of the run summary: the step's text and whether that step failed, even when errors
     * were being ignored.
     */
    static class Resultados {
        String compilacao;
        boolean erro;
        
        public Resultados(boolean erro, String compilacao) {
            this.erro = erro;
            this.compilacao = compilacao;
        }

    }
    
    /**
     * Runs CompTabela for every table of each process type. Returns false on the first failure
     * unless CompOpcoesIgnoraErros is set, but it keeps going through the remaining processes
     * either way.
     */
    private static boolean compilaCfopTabelaSql(SysConexao sysConexao, HashMap<Integer, String> nameOfCfopId, SwingWorkerCompilaCfop swingWorkerCompilaCfop) {
    
        boolean erro = false;
        boolean retorno = true;
        
        LogEventListener logEventListener = swingWorkerCompilaCfop;

        // With an empty map this float division gives Infinity or NaN instead of throwing; the
        // loop then never runs, so progressTotal is left as it was.
        float progressParcial = progressFator/nameOfCfopId.size();

        // HashMap key order is unspecified, so processes are not compiled in id order.
        for (int cfopId : nameOfCfopId.keySet()) {

            erro = false;
            // The share is counted before the cancel check, so a cancelled step still uses up its
            // share, but the bar is not updated on that break.
            progressTotal += progressParcial;

            if (swingWorkerCompilaCfop.isDone()) {
                break;
            }

            String nomeCfop = nameOfCfopId.get(cfopId);
            String descrCfop = nomeCfop + "(" + cfopId + ")";

            if (swingWorkerCompilaCfop.isDone()) {
                break;
            }

            sendMensagem(logEventListener, "Compilando as estruturas das tabelas do tipo de processo " + descrCfop + " (CompTabela)... ");

            // Runs CompTabela for every table of the process type
            String query = "DECLARE @CFOPID INT \n"
                    +"DECLARE @CFOPsTabelaID INT \n"
                    +"DECLARE @CFOPsTabela VARCHAR(30) \n"
                    +"SET @CFOPID = ? \n"
                    +"DECLARE CFOPsTabelas CURSOR LOCAL STATIC FOR \n"
                    +"  SELECT CFOPsTabela_ID, CFOPsTabela FROM CFOPsTabelas WITH(NOLOCK) \n"
                    +"    WHERE CTCFOPID=@CFOPID \n"
                    +"OPEN CFOPsTabelas \n"
                    +"FETCH NEXT FROM CFOPsTabelas INTO @CFOPsTabelaID, @CFOPsTabela \n"
                    +"WHILE @@FETCH_STATUS=0 \n"
                    +"  BEGIN \n"
                    +"  IF OBJECT_ID('Comandos') IS NOT NULL \n"
                    +"    DROP TABLE Comandos \n"
                    +"  EXEC dbo.CompTabela @CFOPsTabelaID \n"
                    +"  FETCH NEXT FROM CFOPsTabelas INTO @CFOPsTabelaID, @CFOPsTabela \n"
                    +"  END \n"
                    +"CLOSE CFOPsTabelas \n"
                    +"DEALLOCATE CFOPsTabelas ";

            // cfopId is bound as a parameter, not concatenated into the SQL text. A LOCAL STATIC
            // cursor iterates over a fixed snapshot of the rows and its name is visible only to
            // this batch.
            if (sysConexao.executaSQL(query, new Object[]{cfopId})) {
                sendMensagem(logEventListener, "Terminado! \n");
            } else {
                sendMensagem(logEventListener, "Falhou! \n");
                if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
                    retorno = false;
                }
                erro = true;
            }
            
            // The cast truncates, e.g. 33.9 shows as 33.
            swingWorkerCompilaCfop.jProgressBar.setValue((int) progressTotal);
            resultados.add(new Resultados(erro, "Compilando as estruturas das tabelas do tipo de processo " + descrCfop + " (CompTabela)..."));
            
        }
        
        return retorno;

    }
    
    /**
     * Each process gets one slice, plus three more: one added after the loop, and one each for the
     * two global routines. For example, progressFator 70 with 4 processes gives 70/(4+3) = 10 per
     * slice.
     */
    private static boolean compilaCfopValorProcJava(SysConexao sysConexao, HashMap<Integer, String> nameOfCfopId, SwingWorkerCompilaCfop swingWorkerCompilaCfop) {
    
        boolean erro = false;
        boolean retorno = true;
        
        LogEventListener logEventListener = swingWorkerCompilaCfop;
        
        float progressParcial = progressFator/(nameOfCfopId.size()+3);

        for (int cfopId : nameOfCfopId.keySet()) {

            erro = false;
            progressTotal += progressParcial;
            
            if (swingWorkerCompilaCfop.isDone()) {
                break;
            }

            String nomeCfop = nameOfCfopId.get(cfopId);
            String descrCfop = nomeCfop + "(" + cfopId + ")";

            if (swingWorkerCompilaCfop.isDone()) {
                break;
            }

            sendMensagem(logEventListener, "Compilando a rotina de obtenção de valores do tipo de processo " + descrCfop + " (CompGetValorProc)... ");

            // salva runs even if compila failed, and each call logs its own result, so a process
            // can log two messages.
            CompGetValorProc compGetValorProc = new CompGetValorProc(sysConexao, cfopId, logEventListener);
            if (compGetValorProc.compila()) {
                sendMensagem(logEventListener, "Terminado! \n");
            } else {
                sendMensagem(logEventListener, "Falhou! \n");
                if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
                    retorno = false;
                }
                erro = true;
            }
            
            if (compGetValorProc.salva()) {
                sendMensagem(logEventListener, "Terminado! \n");
            } else {
                sendMensagem(logEventListener, "Falhou! \n");
                if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
                    retorno = false;
                }
                erro = true;
            }

            swingWorkerCompilaCfop.jProgressBar.setValue((int) progressTotal);
            resultados.add(new Resultados(erro, "Compilando a rotina de obtenção de valores do tipo de processo " + descrCfop + " (CompGetValorProc)..."));
            
        }

        // If the run was cancelled, only this extra slice is counted, and both global routines and
        // their summary entries are skipped.
        progressTotal += progressParcial;
        
        if (swingWorkerCompilaCfop.isDone()) {
            return retorno;
        }
        
        erro = false;
        sendMensagem(logEventListener, "Compilando a rotina de obtenção de valores de todos processos (CompGetValorProc)... ");

        // Runs once for all processes after the per-process loop.
        if (CompGetValorProc.compilaSalvaGetValorProc(sysConexao, false)) {
            sendMensagem(logEventListener, "Terminado! \n");
        } else {
            sendMensagem(logEventListener, "Falhou! \n");
            if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
                retorno = false;
            }
            erro = true;
        }

        progressTotal += progressParcial;
        swingWorkerCompilaCfop.jProgressBar.setValue((int) progressTotal);
        resultados.add(new Resultados(erro, "Compilando a rotina de obtenção de valores de todos processos (CompGetValorProc)..."));
        
        erro = false;
        sendMensagem(logEventListener, "Compilando a rotina de obtenção de valores de todos processos (CompGetValorProcX)... ");

        if (CompGetValorProc.compilaSalvaGetValorProcX(sysConexao)) {
            sendMensagem(logEventListener, "Terminado! \n");
        } else {
            sendMensagem(logEventListener, "Falhou! \n");
            if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
                retorno = false;
            }
            erro = true;
        }

        progressTotal += progressParcial;
        swingWorkerCompilaCfop.jProgressBar.setValue((int) progressTotal);
        resultados.add(new Resultados(erro, "Compilando a rotina de obtenção de valores de todos processos (CompGetValorProcX)..."));
        
        return retorno;

    }
    
    /**
     * Same pattern as compilaCfopTabelaSql, plus one global CompGetValorProc run at the end, hence
     * size()+1 slices.
     */
    private static boolean compilaCfopValorProcSql(SysConexao sysConexao, HashMap<Integer, String> nameOfCfopId, SwingWorkerCompilaCfop swingWorkerCompilaCfop) {
    
        boolean erro = false;
        boolean retorno = true;
        
        LogEventListener logEventListener = swingWorkerCompilaCfop;
        
        float progressParcial = progressFator/(nameOfCfopId.size()+1);

        for (int cfopId : nameOfCfopId.keySet()) {

            erro = false;
            progressTotal += progressParcial;
            
            if (swingWorkerCompilaCfop.isDone()) {
                break;
            }

            String nomeCfop = nameOfCfopId.get(cfopId);
            String descrCfop = nomeCfop + "(" + cfopId + ")";

            if (swingWorkerCompilaCfop.isDone()) {
                break;
            }

            sendMensagem(logEventListener, "Compilando a rotina de obtenção de valores do tipo de processo " + descrCfop + " (CompGetValorProc)... ");

            String query = 
                      "DECLARE @CFOPID INT \n"
                    + "SET @CFOPID = ? \n"
                    + "IF OBJECT_ID('Comandos') IS NOT NULL \n"
                    + "  DROP TABLE Comandos \n"
                    + "EXEC CompGetValorProcCFOP @CFOPID ";

            if (sysConexao.executaSQL(query, new Object[]{cfopId})) {
                sendMensagem(logEventListener, "Terminado! \n");
            } else {
                sendMensagem(logEventListener, "Falhou! \n");
                if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
                    retorno = false;
                }
                erro = true;
            }

            swingWorkerCompilaCfop.jProgressBar.setValue((int) progressTotal);
            resultados.add(new Resultados(erro, "Compilando a rotina de obtenção de valores do tipo de processo " + descrCfop + " (CompGetValorProc)..."));
            
        }

        // Both the reset and the final slice happen before the cancel check. A cancelled run
        // returns without calling CompGetValorProc or adding a summary entry.
        erro = false;
        progressTotal += progressParcial;
        
        if (swingWorkerCompilaCfop.isDone()) {
            return retorno;
        }
        
        sendMensagem(logEventListener, "Compilando a rotina de obtenção de valores de todos processos (CompGetValorProc)... ");

        // Any existing Comandos table is dropped before every procedure call in this class, so
        // each call starts without one.
        String query = 
                  "IF OBJECT_ID('Comandos') IS NOT NULL \n"
                + "  DROP TABLE Comandos \n"
                + "EXEC CompGetValorProc ";

        if (sysConexao.executaSQL(query, null)) {
            sendMensagem(logEventListener, "Terminado! \n");
        } else {
            sendMensagem(logEventListener, "Falhou! \n");
            if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
                retorno = false;
            }
            erro = true;
        }

        swingWorkerCompilaCfop.jProgressBar.setValue((int) progressTotal);
        resultados.add(new Resultados(erro, "Compilando a rotina de obtenção de valores de todos processos (CompGetValorProc)..."));
        
        return retorno;
        
    }
    
    /**
     * Compiles and saves CompGetSetExec and CompGetSet for each process. The compila results are
     * not checked; only the salva results decide success.
     */
    private static boolean compilaCfopGetSetXJava(SysConexao sysConexao, HashMap<Integer, String> nameOfCfopId, JFrame jFrame, SwingWorkerCompilaCfop swingWorkerCompilaCfop) {

        boolean erro = false;
        boolean retorno = true;

        String title = "Compilação de Carga, Descarga, Sincronização e Mapeamento", message = null, descricao = null;
        EditConfirmaComDetalhe editConfirmaComDetalhe = null;

        LogEventListener logEventListener = swingWorkerCompilaCfop;

        // With an empty map this divides by zero as a float; the loop then never runs.
        float progressParcial = progressFator / nameOfCfopId.size();

        for (int cfopId : nameOfCfopId.keySet()) {

            erro = false;
            progressTotal += progressParcial;
            
            if (swingWorkerCompilaCfop.isDone()) {
                break;
            }
            
            String nomeCfop = nameOfCfopId.get(cfopId);
            String descrCfop = nomeCfop + "(" + cfopId + ")";

            if (swingWorkerCompilaCfop.isDone()) {
                break;
            }

            sendMensagem(logEventListener, "Compilando a rotina de carga, descarga e sincronização de processos do tipo " + descrCfop + " (CompGetSetCFOP - Nova)... \n");

            CompGetSetExec compGetSetExec = new CompGetSetExec(sysConexao, cfopId, logEventListener);
            compGetSetExec.compila();

            CompGetSet compGetSet = new CompGetSet(sysConexao, cfopId, logEventListener);
            compGetSet.compila();

            // In step-by-step mode the user confirms the generated code before it is saved
            if (swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso)) {
                descricao = compGetSet.getCodigoGetSet().toString();
                message = "Deseja salvar a rotina de obtenção e salvamento de processos?";
                editConfirmaComDetalhe = new EditConfirmaComDetalhe(title, message, descricao);
                editConfirmaComDetalhe.showDialog(jFrame);
            }

            // If the user refuses, the method returns false even with CompOpcoesIgnoraErros set
            // and stops the remaining processes. No summary entry is added for the refused
            // process, and nothing is saved for it.
            if (swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesPassoAPasso) && !editConfirmaComDetalhe.isAlteracoesAutorizadas()) {
                sendMensagem(logEventListener, "Abortado! \n");
                retorno = false;
                break;
            }
            
            // Both saves run before either result is checked, so a failure of the first does not
            // skip the second.
            boolean statusGetSetExec = compGetSetExec.salva();
            boolean statusGetSet = compGetSet.salva();
            
            // Check the combined failure first; otherwise the single-failure branches would hide
            // it.
            if (statusGetSetExec == false && statusGetSet == false) {
                sendMensagem(logEventListener, "GetSetExecs e GetSet Falharam! \n");
                if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
                    retorno = false;
                }
                erro = true;
            } else if (statusGetSetExec == false) {
                sendMensagem(logEventListener, "GetSetExecs Falhou! \n");
                if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
                    retorno = false;
                }
                erro = true;
            } else if (statusGetSet == false) {
                sendMensagem(logEventListener, "GetSet Falhou! \n");
                if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
                    retorno = false;
                }
                erro = true;
            } else {
                sendMensagem(logEventListener, "Terminado! \n");
            }

            swingWorkerCompilaCfop.jProgressBar.setValue((int) progressTotal);
            resultados.add(new Resultados(erro, "Compilando a rotina de carga, descarga e sincronização de processos do tipo " + descrCfop + " (CompGetSetCFOP - Nova)..."));
            
        }

        return retorno;

    }

    /**
     * SQL counterpart of compilaCfopGetSetXJava, with no step-by-step confirmation. It uses the
     * same failure and cancel rules as compilaCfopTabelaSql.
     */
    private static boolean compilaCfopGetSetXSql(SysConexao sysConexao, HashMap<Integer, String> nameOfCfopId, SwingWorkerCompilaCfop swingWorkerCompilaCfop) {

        boolean erro = false;
        boolean retorno = true;

        LogEventListener logEventListener = swingWorkerCompilaCfop;

        float progressParcial = progressFator / nameOfCfopId.size();

        for (int cfopId : nameOfCfopId.keySet()) {

            erro = false;
            progressTotal += progressParcial;
            
            if (swingWorkerCompilaCfop.isDone()) {
                break;
            }

            String nomeCfop = nameOfCfopId.get(cfopId);
            String descrCfop = nomeCfop + "(" + cfopId + ")";

            if (swingWorkerCompilaCfop.isDone()) {
                break;
            }

            sendMensagem(logEventListener, "Compilando a rotina de carga, descarga e sincronização de processos do tipo " + descrCfop + " (CompGetSetCFOP)... ");

            String query = 
                      "DECLARE @CFOPID INT \n"
                    + "SET @CFOPID = ? \n"
                    + "IF OBJECT_ID('Comandos') IS NOT NULL \n"
                    + "  DROP TABLE Comandos \n"
                    + "EXEC dbo.CompGetSetCFOP @CFOPID ";

            if (sysConexao.executaSQL(query, new Object[]{cfopId})) {
                sendMensagem(logEventListener, "Terminado! \n");
            } else {
                sendMensagem(logEventListener, "Falhou! \n");
                if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
                    retorno = false;
                }
                erro = true;
            }

            swingWorkerCompilaCfop.jProgressBar.setValue((int) progressTotal);
            resultados.add(new Resultados(erro, "Compilando a rotina de carga, descarga e sincronização de processos do tipo " + descrCfop + " (CompGetSetCFOP)..."));
            
        }

        return retorno;

    }
    
    /**
     * A single global step, so it takes the whole progressFator share. If already cancelled, it
     * returns true without running anything or adding a summary entry.
     */
    private static boolean compilaCfopGetSetPermitsSql(SysConexao sysConexao, SwingWorkerCompilaCfop swingWorkerCompilaCfop) {

        boolean erro = false;
        boolean retorno = true;

        LogEventListener logEventListener = swingWorkerCompilaCfop;
        
        float progressParcial = progressFator;
        progressTotal += progressParcial;
        
        if (swingWorkerCompilaCfop.isDone()) {
            return retorno;
        }
        
        sendMensagem(logEventListener, "Compilando a rotina de avaliação de regras de permissão de todos processos (CompGetPermits)... ");

        String query = 
                  "IF OBJECT_ID('Comandos') IS NOT NULL \n"
                + "  DROP TABLE Comandos \n"
                + "EXEC dbo.CompGetSetPermits";

        if (sysConexao.executaSQL(query, null)) {
            sendMensagem(logEventListener, "Terminado! \n");
        } else {
            sendMensagem(logEventListener, "Falhou! \n");
            if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
                retorno = false;
            }
            erro = true;
        }

        swingWorkerCompilaCfop.jProgressBar.setValue((int) progressTotal);
        resultados.add(new Resultados(erro, "Compilando a rotina de avaliação de regras de permissão de todos processos (CompGetPermits)..."));

        return retorno;

    }
    
    /**
     * A single global step with the whole share; it follows the same cancel and error rules as
     * compilaCfopGetSetPermitsSql.
     */
    private static boolean compilaCfopGetSetInsertSql(SysConexao sysConexao, SwingWorkerCompilaCfop swingWorkerCompilaCfop) {

        boolean erro = false;
        boolean retorno = true;

        LogEventListener logEventListener = swingWorkerCompilaCfop;
        
        float progressParcial = progressFator;
        progressTotal += progressParcial;
        
        if (swingWorkerCompilaCfop.isDone()) {
            return retorno;
        }
        
        sendMensagem(logEventListener, "Compilando a rotina de inserção de registros em processos genérica (CompGetSetInsert)... ");

        String query = 
                  "IF OBJECT_ID('Comandos') IS NOT NULL \n"
                + "  DROP TABLE Comandos \n"
                + "EXEC dbo.CompGetSetInsert";

        if (sysConexao.executaSQL(query, null)) {
            sendMensagem(logEventListener, "Terminado! \n");
        } else {
            sendMensagem(logEventListener, "Falhou! \n");
            if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
                retorno = false;
            }
            erro = true;
        }

        swingWorkerCompilaCfop.jProgressBar.setValue((int) progressTotal);
        resultados.add(new Resultados(erro, "Compilando a rotina de inserção de registros em processos genérica (CompGetSetInsert)..."));

        return retorno;
        
    }
    
    /**
     * A single global step with the whole share; it follows the same cancel and error rules as
     * compilaCfopGetSetPermitsSql.
     */
    private static boolean compilaCfopGetSetSql(SysConexao sysConexao, SwingWorkerCompilaCfop swingWorkerCompilaCfop) {

        boolean erro = false;
        boolean retorno = true;

        LogEventListener logEventListener = swingWorkerCompilaCfop;
        
        float progressParcial = progressFator;
        progressTotal += progressParcial;
        
        if (swingWorkerCompilaCfop.isDone()) {
            return retorno;
        }
        
        sendMensagem(logEventListener, "Compilando a rotina de carga, descarga e sincronização de processos genéricos (CompGetSet)... ");

        String query = 
                  "IF OBJECT_ID('Comandos') IS NOT NULL \n"
                + "  DROP TABLE Comandos \n"
                + "EXEC dbo.CompGetSet ";

        if (sysConexao.executaSQL(query, null)) {
            sendMensagem(logEventListener, "Terminado! \n");
        } else {
            sendMensagem(logEventListener, "Falhou! \n");
            if (!swingWorkerCompilaCfop.tipoCompOpcoes.contains(TipoCompOpcoes.CompOpcoesIgnoraErros)) {
                retorno = false;
            }
            erro = true;
        }

        swingWorkerCompilaCfop.jProgressBar.setValue((int) progressTotal);
        resultados.add(new Resultados(erro, "Compilando a rotina de carga, descarga e sincronização de processos genéricos (CompGetSet)..."));

        return retorno;
        
    }
    
}
