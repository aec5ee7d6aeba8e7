/*
 * Deprecated subclass of com.quadelor.Replicador that forwards its constructor unchanged. It adds
 * one static routine that replicates a single Modelos row from a named connection into the default
 * connection.
 */
package com.quadelor.jbusiness.database;

import com.quadelor.LogEventListener;
import com.quadelor.jbusiness.sys.SysConexao;

@Deprecated
public class Replicador extends com.quadelor.Replicador {

  public Replicador(SysConexao sysConexaoOrigem, String queryOrigem, Object[] parametrosOrigem, SysConexao sysConexaoDestino, String queryDestino, Object[] parametrosDestino, LogEventListener logEventListener) {
    super(sysConexaoOrigem, queryOrigem, parametrosOrigem, sysConexaoDestino, queryDestino, parametrosDestino, logEventListener);
  }

  public static void testaReplicacaoModelo5573() {
    SysConexao sysConexaoOrigem = SysConexao.getSysConexao("Mazer Gvt Novo");
    String queryOrigem = "SELECT Modelo_ID ID, Modelo_ID, Modelo FROM Modelos WHERE Modelo_ID=5573";
    // A closed source connection gets one attempt to reopen; the next check silently skips
    // replication if the connection is null or still closed.
    if (sysConexaoOrigem != null && sysConexaoOrigem.isClosed()) {
      sysConexaoOrigem.ativaConexaoAux();
    }
    if (sysConexaoOrigem != null && !sysConexaoOrigem.isClosed()) {
      SysConexao sysConexaoDestino = SysConexao.getSysConexao();
      // Both queries alias their key column as ID, so the source and destination result sets share
      // that column name.
      String queryDestino = "SELECT ModeloIDX ID, ModeloIDX, Modelo FROM Modelos";
      Replicador replicador = new Replicador(sysConexaoOrigem, queryOrigem, null, sysConexaoDestino, queryDestino, null, null);
      replicador.replica();
    }
  }
}
