/*
 * Shows a named set ("conjunto") as a panel: a vertical toolbar on the west, and in the centre
 * either the set list, the records of the selected item, both in a split pane, or an empty label.
 * setNomeConjunto loads the list, hands the list's scope to the records view and then lays out the
 * body. redoBody keeps the toolbar at child index 0 and a single centre component at index 1,
 * replacing that child only when a different one is needed. The action methods forward to the list
 * or the records view.
 */
package com.quadelor.jbusiness.gui.formConjuntos;

import com.quadelor.jbusiness.gui.Panel;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.swing.Acoes;
import com.quadelor.swing.ActionExtension;
import com.quadelor.sys.escopo.SysEscopo;
import com.quadelor.sys.valor.SysRegistro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 *  Apresentacao da Lista de Conjuntos sob o formato de painel (Panel)
 *
 */
public class Conjuntos extends Panel {

   private static final long serialVersionUID = 1L;

   protected final JToolBar jToolBar = new JToolBar();

   protected final JSplitPane jSplitPane = new JSplitPane();

   protected final ConjuntosLista conjuntosLista = new ConjuntosLista();

   protected final ConjuntosRegistros conjuntoRegistros = new ConjuntosRegistros();

   /**
    * Preferred layout flags; redoBody may override them locally from the visible row count without
    * writing them back.
    */
   protected boolean showDetalhes = false;

   protected boolean showLista = true;

   public Conjuntos() {
      initComponents();
      initAcoes();
   }

   @Override
   protected void initAcoes() {
      Acoes.setupAcao(this);
      Acoes.buildJToolBar(this, jToolBar, new String[] {
                     "actionDetalharResumir",
                     "actionInsereRegistro",
                     "actionExcluiRegistrosSelecionados"});
   }

   @Override
   public void initComponents() {

      setPreferredSize(new Dimension(800, 480));
      jToolBar.setFloatable(false);
      jToolBar.setOrientation(SwingConstants.VERTICAL);
      jToolBar.setBackground(Color.BLACK);
      Acoes.setIconSize(jToolBar, 16);
      Acoes.setInsets(jToolBar, new Insets(0, 0, 0, 0));

      jSplitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
      jSplitPane.setDividerSize(10);
      jSplitPane.setOneTouchExpandable(true);
      jSplitPane.setFocusable(false);
      jSplitPane.setVisible(true);

      setLayout(new BorderLayout());
      add(jToolBar, BorderLayout.WEST);
      add(jSplitPane, BorderLayout.CENTER);
   }

   /**
    *  Define o nome do conjunto para exibicao de suas informacoes na lista
    *  e nos registros dentro de cada objeto do conjunto
    *
    *@param nomeConjunto  Nome do Conjunto
    */
   public void setNomeConjunto(final String nomeConjunto) {
      // Delegates with no filter condition.
      setNomeConjunto(nomeConjunto, null);
   }

   /**
    *  Define o nome do conjunto para exibicao de suas informacoes na lista
    *  e nos registros dentro de cada objeto do conjunto
    *
    */
   @Deprecated
   public void setNomeConjunto(final String nomeConjunto, final String condicao) {
      // Keeps whatever connection the list already uses.
      setNomeConjunto(conjuntosLista.getSysConexao(), nomeConjunto, condicao);
   }

   public void setNomeConjunto(final SysConexao sysConexao, final String nomeConjunto, final String condicao) {

      // The list must be loaded first because the records view is given the list's scope and the
      // name it now reports.
      conjuntosLista.setNomeConjunto(sysConexao, nomeConjunto, condicao);
      final SysEscopo sysEscopoLista = conjuntosLista.getSysEscopoLista();
      conjuntoRegistros.setSysEscopoConjuntos(sysEscopoLista, getNomeConjunto());

      redoBody();
   }

   /**
    *  Retorna o nome do conjunto exibido nesta instancia
    *
    *@return    O nome do conjunto de objetos
    */
   public String getNomeConjunto() {
      return conjuntosLista.getNomeConjunto();
   }

   @Override
   public String getName() {
      return "Conjuntos de " + getNomeConjunto();
   }

   @ActionExtension
   public void excluiRegistrosSelecionados() {
      conjuntosLista.excluiRegistrosSelecionados();
   }

   @ActionExtension
   public void insereRegistro() {
      conjuntosLista.insereRegistro();
   }

   @ActionExtension
   public void detalharResumir() {

      // With nothing selected there are no details to show, so the toggle does nothing.
      if (conjuntosLista.getSysEscopoLista().getSysRegistro() == null)
         return;

      if (!showDetalhes) {
         setShowDetalhes(true);
      }
      else {
      	setShowDetalhes(false);
      }
   }

   @ActionExtension
   public void insereRegistros() {
      conjuntoRegistros.insereRegistros();
   }

   @ActionExtension
   public void ExcluiRegistros() {
      conjuntoRegistros.excluiRegistros();
   }

   public void setShowDetalhes(boolean showDetalhes) {

      if (conjuntosLista.getSysEscopoLista().getSysRegistro() == null)
         return;

      // An unchanged value neither fires an event nor rebuilds the body.
      if (this.showDetalhes == showDetalhes)
         return;

      // Fired before the field is updated, carrying the old and new values.
      firePropertyChange("ShowDetalhes", this.showDetalhes, showDetalhes);
      this.showDetalhes = showDetalhes;

      redoBody();
   }

   /**
    * Decides the centre content from the flags and the list's visible rows, then swaps only the
    * child at index 1 and revalidates only when it changed.
    */
   public void redoBody() {

      boolean showDetalhes = this.showDetalhes;
      boolean showLista    = this.showLista;

      boolean changed = false;

      final SysEscopo sysEscopoLista = conjuntosLista.getSysEscopoLista();

      ArrayList<SysEscopo.SysRegistroVisivel> sysRegistrosVisiveis = null;
      SysRegistro sysRegistroSelecionado = null;

      if (sysEscopoLista != null) {

         sysRegistrosVisiveis  = sysEscopoLista.getSysRegistrosVisiveis();
         sysRegistroSelecionado = sysEscopoLista.getSysRegistro();
      }

      // One visible row is selected and shown as details only; zero rows show neither view;
      // several rows with no selection show the list only. For example, 3 rows and no selection
      // give the list; 3 rows with a selection keep the stored flags.
      if(sysRegistrosVisiveis != null) {
         if (sysRegistrosVisiveis.size() == 1) {
            sysEscopoLista.selectSysRegistroRow(0);
            showDetalhes = true;
            showLista    = false;
         }
         else
         if (sysRegistrosVisiveis.size() == 0) {
            showDetalhes = false;
            showLista = false;
         }
         else
         if (sysRegistrosVisiveis.size() > 0 && sysRegistroSelecionado == null)
         {
            showDetalhes = false;
            showLista    = true;
         }
      }

      // Restores the invariant that the toolbar is child 0, clearing everything if another
      // component sits there.
      if (this.getComponentCount() == 0 || this.getComponentCount() >= 1 && this.getComponent(0) != jToolBar) {
         removeAll();
         add(jToolBar, BorderLayout.WEST, 0);
      }

      if (showDetalhes && showLista) {

         // Rebuilds only when slot 1 is missing (count 1) or holds something other than the split
         // pane, so repeated calls don't reset the divider.
         if ((this.getComponentCount() >= 2 && this.getComponent(1) != jSplitPane) ||
              this.getComponentCount() == 1) {

            if (this.getComponentCount() >= 2)
                this.remove(1);

            jSplitPane.setRightComponent(conjuntoRegistros);
            jSplitPane.setLeftComponent(conjuntosLista);
            // A weight of 0.5 shares extra width equally between list and records.
            jSplitPane.setResizeWeight(0.5);

            conjuntoRegistros.setVisible(true);
            conjuntoRegistros.setEnabled(true);

            conjuntosLista.setVisible(true);
            conjuntosLista.setEnabled(true);

            this.add(jSplitPane, BorderLayout.CENTER, 1);
            changed = true;
            conjuntoRegistros.requestFocusInWindow();
         }
      }
      else
      if (showLista) {

         if (this.getComponentCount() == 1 ||
             this.getComponentCount() >= 2 && this.getComponent(1) != conjuntosLista) {

            if (this.getComponentCount() >= 2)
               this.remove(1);

            conjuntoRegistros.setVisible(false);
            conjuntoRegistros.setEnabled(false);

            conjuntosLista.setVisible(true);
            conjuntosLista.setEnabled(true);

            this.add(conjuntosLista, BorderLayout.CENTER, 1);
            changed = true;
            conjuntosLista.requestFocusInWindow();
         }
      }
      else
      if (showDetalhes) {

         if (this.getComponentCount() == 1 ||
             this.getComponentCount() >= 2 && this.getComponent(1) != conjuntoRegistros) {

            if (this.getComponentCount() >= 2)
               this.remove(1);

            conjuntoRegistros.setVisible(true);
            conjuntoRegistros.setEnabled(true);

            conjuntosLista.setVisible(false);
            conjuntosLista.setEnabled(false);

            this.add(conjuntoRegistros, BorderLayout.CENTER, 1);
            changed = true;
            conjuntoRegistros.requestFocusInWindow();
         }
      }
      else {

         // With only the toolbar present nothing is added; otherwise the centre view is replaced
         // by an empty label.
         if (this.getComponentCount() >= 2) {
            this.remove(1);

            conjuntoRegistros.setVisible(false);
            conjuntoRegistros.setEnabled(false);

            conjuntosLista.setVisible(false);
            conjuntosLista.setEnabled(false);

            this.add(new JLabel(""), BorderLayout.CENTER, 1);
            changed = true;}
      }

      // Layout is recomputed only after a structural change, but repaint runs on every call.
      if (changed)
         revalidate();

      repaint();
   }

}
