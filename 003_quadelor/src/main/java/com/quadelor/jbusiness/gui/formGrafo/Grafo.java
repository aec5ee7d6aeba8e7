/*
 * Shows an editable graph drawing in a panel, with a vertical black toolbar on its left edge. The
 * constructor lays out the graph component and toolbar, then registers the "actionTestar" action
 * as a toolbar button and a key binding. testar draws two labelled vertices joined by an edge on
 * the shared graph, and the static test methods display example panels.
 */
package com.quadelor.jbusiness.gui.formGrafo;

import com.mxgraph.model.mxIGraphModel;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.view.mxGraph;
import com.quadelor.TestMethod;
import com.quadelor.jbusiness.gui.Panel;
import com.quadelor.swing.Acoes;
import com.quadelor.swing.ActionExtension;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JToolBar;

/**
 * Painel de grafo.
 */
public class Grafo extends Panel {
  /**
   * Declared before jGraph so it already exists when the field initializer below passes it to the
   * component, which renders every change made to it.
   */
  protected final mxGraph graph = new mxGraph();
  protected final mxGraphComponent jGraph = new mxGraphComponent(graph);
  protected final JToolBar jToolBar = new JToolBar();

  public Grafo() {
    // The toolbar is laid out before initAcoes adds the "actionTestar" button and its key binding
    // to it.
    this.initComponents();
    this.initAcoes();
  }

  @Override
  public void initComponents() {
    this.setLayout(new BorderLayout());

    // Y_AXIS stacks the toolbar buttons vertically, which suits its WEST position.
    this.jToolBar.setLayout(new BoxLayout(jToolBar, BoxLayout.Y_AXIS));
    this.jToolBar.setAlignmentX(Component.CENTER_ALIGNMENT);
    this.jToolBar.setFloatable(false);
    this.jToolBar.setBackground(Color.BLACK);
    Acoes.setIconSize(this.jToolBar, 16);
    Acoes.setInsets(this.jToolBar, new Insets(0,0,0,0));

    this.add(this.jGraph, BorderLayout.CENTER);
    this.add(this.jToolBar, BorderLayout.WEST);
  }

  @Override
  protected void initAcoes() {
    Acoes.setupAcao(this);
    Acoes.buildJToolBar(this, this.jToolBar, new String[] { "actionTestar" } );
    // Uses the same action name as the toolbar, and the binding works whenever focus is anywhere
    // inside this panel, such as in the graph component.
    Acoes.buildKeyBinding(this, this,JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, new String[]{"actionTestar"});
  }

  @ActionExtension
  public void testar() {
    Object parent = this.graph.getDefaultParent();
    mxIGraphModel model = this.graph.getModel();

    // Fixed geometry: v1 at (20,20) and v2 at (200,150), each 80 by 30. Every call adds a new pair
    // at the same spots, so repeated calls stack duplicates.
    Object v1 = this.graph.createVertex(parent, null, "Alô", 20, 20, 80, 30, null);
    Object v2 = this.graph.createVertex(parent, null, "Mundo", 200, 150, 80, 30, null);
    Object e1 = this.graph.createEdge(parent, null, "", v1, v2, null);

    try {
      model.beginUpdate();
      this.graph.addCell(v1);
      this.graph.addCell(v2);
      this.graph.addEdge(e1, parent, v1, v2, null);
    } finally {
      // Runs in finally so each beginUpdate is always closed, even if adding a cell throws.
      model.endUpdate();
    }
  }

  @TestMethod("Testa apresentação de um painel de grafo simples")
  public static void testaJGraphXOld() {
    Panel panel = new Panel() {
      mxGraph graph = new mxGraph();
      mxGraphComponent jGraph = new mxGraphComponent(this.graph);

      @Override
      public void initComponents() {
        this.add(this.jGraph);

        //Obtém o container padrão para adicionar vértices.
        Object parent = this.graph.getDefaultParent();
        mxIGraphModel model = this.graph.getModel();

        Object v1 = this.graph.createVertex(parent, null, "Alô", 20, 20, 80, 30, null);
        Object v2 = this.graph.createVertex(parent, null, "Mundo", 200, 150, 80, 30, null);
        Object e1 = this.graph.createEdge(parent, null, "", v1, v2, null);

        //Adiciona os objetos
        try {
          model.beginUpdate();
          this.graph.addCell(v1);
          this.graph.addCell(v2);
          this.graph.addEdge(e1, parent, v1, v2, null);
        } finally {
          model.endUpdate();
        }
      }

      @Override
      protected void initAcoes() {
      }
    };
    // Called here to add the component and build the sample graph before showing.
    panel.initComponents();
    panel.showPanel();
  }

  @TestMethod("Apresenta Painel de Grafo de exemplo")
  public static void teste() {
    new Grafo().showPanel();
  }
}
