/*
 * Edits which users or groups belong to a record of a "usuario" table scope, with at most one
 * panel per scope instance. openCadastroUsuarios first searches every tab of every
 * WorkplaceTabbedPane for a panel bound to the same scope. It creates one only when none exists
 * and the table name allows it. The panel listens to its scope: selecting another record reloads
 * the user id after offering to save pending edits, and closing the scope closes the panel.
 * Externalization stores only the scope id and rebinds through SysEscopo.getSysEscopo on read.
 */
package com.quadelor.jbusiness.gui.formCadastro;

import com.quadelor.ISelectable;
import com.quadelor.jbusiness.gui.WorkplaceTabbedPane;
import com.quadelor.jbusiness.gui.panels.EditSelecionaUsuarios;
import com.quadelor.swing.JOptionPane;
import com.quadelor.sys.escopo.SysEscopo;
import com.quadelor.sys.escopo.SysEscopoFormatado;
import com.quadelor.sys.valor.SysRegistro;

import java.awt.Component;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.FocusManager;

public class CadastroUsuarios extends EditSelecionaUsuarios implements SysEscopo.SysEscopoListener {

   public static CadastroUsuarios openCadastroUsuarios(final SysEscopoFormatado sysEscopo) {
      CadastroUsuarios cadastroUsuarios = findCadastroUsuarios(sysEscopo);

      // The focus owner is captured up front so the info dialog is parented to whatever component
      // had focus when the panel was requested.
      final Component parentComponent = FocusManager.getCurrentManager().getPermanentFocusOwner();
      if (cadastroUsuarios == null) {
         if (!canOpenUsuarios(sysEscopo)) {
            final String nomeTabel = sysEscopo.getNomeSingular();
            // The plural is formed by appending "s" to the singular table name, e.g. "produto"
            // becomes "produtos".
            final String message = "A tabela \"" + nomeTabel + "s\" não possui tratamento de usuarios";
            JOptionPane.showMessageDialog(parentComponent, message, "Edição de Usuarios", JOptionPane.INFORMATION_MESSAGE);
            return null;
         }

         cadastroUsuarios = new CadastroUsuarios(sysEscopo);
      }

      cadastroUsuarios.showPanel();
      return cadastroUsuarios;
   }

   public static CadastroUsuarios findCadastroUsuarios(final SysEscopoFormatado sysEscopo) {

      final Set<WorkplaceTabbedPane> workplaceTabbedPanes = WorkplaceTabbedPane.getWorkplaceTabbedPanes();
      for (final WorkplaceTabbedPane workplaceTabbedPane: workplaceTabbedPanes) {
         for (int tabIndex = 0; tabIndex < workplaceTabbedPane.getTabCount(); tabIndex++) {
            final Component component = workplaceTabbedPane.getComponentAt(tabIndex);
            if (component instanceof CadastroUsuarios) {
               final CadastroUsuarios cadastroUsuarios = (CadastroUsuarios)component;
               // Matches by identity (==), so an equal but distinct scope object gets its own
               // panel.
               if (cadastroUsuarios.getSysEscopo() == sysEscopo)
                  return cadastroUsuarios;
            }
         }
      }
      return null;
   }

   public static boolean canOpenUsuarios(final SysEscopoFormatado sysEscopo) {

      final String nomeTabel = sysEscopo.getNomeSingular();
      // Only a table whose singular name is "usuario" in any letter case (e.g. "Usuario",
      // "USUARIO") supports this panel.
      return (nomeTabel.equalsIgnoreCase("usuario"));
   }

   protected SysEscopoFormatado sysEscopo;

   public CadastroUsuarios() {
   }

   public CadastroUsuarios(final SysEscopoFormatado sysEscopo) {
      this();
      setSysEscopo(sysEscopo);
   }

   public void setSysEscopo(final SysEscopoFormatado sysEscopo) {
      this.sysEscopo = sysEscopo;
      sysEscopo.addSysEscopoListener(this);

      final SysRegistro sysRegistro = sysEscopo.getSysRegistro();
      // Record ids are expected to be Integer; the cast fails for any other id type. With no
      // current record the user id is left unchanged.
      if (sysRegistro != null)
         setUsuarioId(((Integer)sysRegistro.getId()).intValue());
      ativaJToolBar();
   }


   public SysEscopoFormatado getSysEscopo() {
      return sysEscopo;
   }

   @Override
   public void sysEscopoChanged(final SysEscopo.SysEscopoEvent sysEscopoEvent) {

      // Every registered scope notifies all listeners, so events from other scopes are ignored
      // here.
      if (sysEscopoEvent.getSource() != this.getSysEscopo())
         return;

      final SysEscopo.SysEscopoEventType sysEscopoEventType = sysEscopoEvent.getSysEscopoEventType();

      if (sysEscopoEventType == SysEscopo.SysEscopoEventType.SYSREGISTRO_SELECTED) {
         // Unsaved edits are offered for saving before the user id changes, while they still refer
         // to the previous record.
         questionaSalvar("Troca de Registro");

         final SysRegistro sysRegistro = sysEscopoEvent.getSysRegistro();
         // Clearing the selection shows user id 0 rather than keeping the previous user.
         if (sysRegistro == null)
            setUsuarioId(0);
         else
            setUsuarioId(((Integer)sysRegistro.getId()).intValue());
      }
      else
      if (sysEscopoEventType == SysEscopo.SysEscopoEventType.SYSESCOPO_CLOSE) {

         // The scope closing also closes this panel, which detaches the listener in
         // wasRequestClose.
         wasRequestClose(this);
         return;
      }
   }

   @Override
   public String getName() {
      if (getSysEscopo() == null)
         return "Usuarios/Grupos";
      else
         return super.getName() + " (" + getSysEscopo().getId() + ")";
   }

   @Override
   public void wasRequestClose(ISelectable iSelectable) {
      // The save prompt runs before the inherited close and before the scope is dropped, since
      // saving still needs the current state.
      questionaSalvar("Fechamento de Painel");

      super.wasRequestClose(iSelectable);

      // Guards a second close, or a panel that never received a scope, so the listener is not
      // removed twice.
      if (sysEscopo == null)
         return;

      sysEscopo.removeSysEscopoListener(this);
      sysEscopo = null;
   }

   /**
    * Compares the current selection with the usuarios field as sets, ignoring order and
    * duplicates: selected {3,5} against {5,3} gives no prompt, while {3} against {3,5} asks. Any
    * answer other than NO saves.
    */
   private void questionaSalvar(final String title) {
      final Integer array[] = getSelecionados();
      final Set<Integer> selecionados = new HashSet<>(array.length);
      Collections.addAll(selecionados, array);

      if (!usuarios.containsAll(selecionados) || !selecionados.containsAll(usuarios)) {
         final String message = "As alterações não foram salvas, deseja salvar?";
         final int option = JOptionPane.showConfirmDialog(this, message, title, JOptionPane.YES_NO_OPTION);
         if (option != JOptionPane.NO_OPTION)
            saveRegistros();
      }
   }

   @Override
   public void writeExternal(ObjectOutput out) throws IOException {
      // Only the scope id is persisted; the selected user is recovered from the scope's current
      // record on restore.
      out.writeInt(sysEscopo.getId());
   }

   @Override
   public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
      final int sysEscopoId = in.readInt();
      final SysEscopoFormatado sysEscopo = (SysEscopoFormatado)SysEscopo.getSysEscopo(sysEscopoId);
      // setSysEscopo re-registers the listener and loads the user id, just as a freshly opened
      // panel would.
      setSysEscopo(sysEscopo);
   }

}
