/*
 * Opens one shared properties panel for a task. It loads the task, builds a formatted scope over
 * the "CFOPsTarefas" table and filters that scope by the task's parent or scope type. It then
 * selects the task's record and shows the panel. The panel and the loaded task sit in static
 * fields: the constructor registers itself as the shared panel, and closing clears both, so the
 * next call builds a fresh panel. getName reads the static task to build the tab title.
 */
package com.quadelor.jbusiness.gui.formCadastro;

import com.quadelor.Conversion;
import com.quadelor.ISelectable;
import com.quadelor.SelectionManager;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.sys.SysTarefa;
import com.quadelor.jbusiness.sys.SysTarefa.TipoTarefaEscopo;
import com.quadelor.sys.escopo.SysEscopoFormatado;
import com.quadelor.sys.tabela.SysTabelaFormatada;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class CadastroTarefa extends Cadastro {

   private static final long serialVersionUID = 1L;

   private static CadastroTarefa cadastroTarefa;
   private static SysTarefa sysTarefa;

   public static void showPropriedadesTarefa(SysConexao sysConexao, int tarefaId) {

      sysTarefa = SysTarefa.getSysTarefa(sysConexao,tarefaId);

      final int sysTarefaPaiId = sysTarefa.getSysTarefaPaiId();
      final TipoTarefaEscopo tipoEscopo = sysTarefa.getTipoEscopo();
      final String escopoId = sysTarefa.getSysTarefaEscopoId();

      final SysTabelaFormatada sysTabela = SysTabelaFormatada.getSysTabelaFormatada(sysTarefa.getSysConexao(), "CFOPsTarefas", 0);
      final SysEscopoFormatado sysEscopoFormatado = new SysEscopoFormatado(sysTabela);

      // A parent id takes priority over the scope type, so a task with parent 7 is shown among
      // "CTFCFOPsTarefaPaiID=7". Without a parent, Main lists top-level tasks of that type, and
      // the other types filter on their own scope column. Only Objeto passes the id through
      // Conversion.toStringSql. An unmatched type falls back to the single task by id.
      if (sysTarefaPaiId != 0)
         sysEscopoFormatado.setCondicao("CTFCFOPsTarefaPaiID=" + sysTarefaPaiId);
      else
      if (tipoEscopo == TipoTarefaEscopo.Main)
         sysEscopoFormatado.setCondicao("CTFTipoEscopo='" + tipoEscopo.getTipoChar() + "' AND CTFCFOPsTarefaPaiID IS NULL");
      else
      if (tipoEscopo == TipoTarefaEscopo.Cadastro)
         sysEscopoFormatado.setCondicao("CTFCFOPsTabelaID=" + (escopoId));
      else
      if (tipoEscopo == TipoTarefaEscopo.Consulta)
         sysEscopoFormatado.setCondicao("CTFCFOPsTPID=" + (escopoId));
      else
      if (tipoEscopo == TipoTarefaEscopo.Objeto)
         sysEscopoFormatado.setCondicao("CTFCFOPsTipoObjetoID="  + Conversion.toStringSql(escopoId));
      else
        sysEscopoFormatado.setCondicao("CTFCFOPsTarefaID=" + tarefaId);

      // Positions the scope on the requested task so the panel opens on it rather than on the
      // first matching row.
      sysEscopoFormatado.selectSysRegistroId(tarefaId);

      // The constructor stores itself in cadastroTarefa, so the next line relies on that side
      // effect; an already open panel is reused and just receives the new scope.
      if (cadastroTarefa == null)
         new CadastroTarefa();
      cadastroTarefa.setSysEscopo(sysEscopoFormatado);

      cadastroTarefa.showPanel();
      SelectionManager.select(cadastroTarefa);
   }

   public CadastroTarefa() {
      cadastroTarefa = this;
   }

   @Override
   public String getName() {
      final SysEscopoFormatado sysEscopo = getSysEscopo();
      if (sysTarefa != null && sysEscopo != null) {
         String titulo = "Propriedades Tarefa: " + sysTarefa.getAlias();

         final SysConexao sysConexao = (SysConexao)sysEscopo.getSysConexao();
         // The connection name is prefixed only when the scope uses a connection other than the
         // default one from SysConexao.getSysConexao().
         if (sysConexao != null && !sysConexao.equals(SysConexao.getSysConexao()))
            titulo = sysConexao.getNome() + " - " + titulo;

         return titulo;
      }
      else
         return "Propriedades de Tarefas";
   }

   @Override
   public void wasRequestClose(ISelectable iSelectable) {
      super.wasRequestClose(iSelectable);
      // Clearing both statics after the inherited close makes the next showPropriedadesTarefa
      // create a new panel, and makes getName fall back to the generic title.
      cadastroTarefa = null;
      sysTarefa = null;
   }

   @Override
   public void writeExternal(ObjectOutput out) throws IOException {
   }

   @Override
   public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
   }

}
