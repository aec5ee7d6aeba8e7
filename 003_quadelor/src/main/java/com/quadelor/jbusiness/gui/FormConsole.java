/*
 * Swing panel hosting a BeanShell console whose typed lines are evaluated by an interpreter
 * sharing the tasks' global namespace. The panel is tracked in a static singleton that is reset
 * when the panel is closed. The JConsole and its interpreter thread are static and created only
 * once, so every later panel reuses the same console and its history.
 */
package com.quadelor.jbusiness.gui;

import bsh.Interpreter;
import bsh.util.JConsole;

import com.quadelor.ISelectable;
import com.quadelor.jbusiness.sys.SysTarefa;
import com.quadelor.swing.Acoes;
import com.quadelor.swing.ActionExtension;

import java.awt.BorderLayout;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.swing.JComponent;
import javax.swing.JToolBar;

public class FormConsole extends Panel {

  private static final long serialVersionUID = 1L;

  private static JConsole jConsole;
  private static FormConsole formConsole;

  private JToolBar jToolBar;

  /**
   * Creates a panel when none exists; the constructor itself stores the new instance in
   * formConsole.
   */
  public static FormConsole getFormConsole() {
    if (formConsole == null) {
      new FormConsole();
    }

    return formConsole;
  }

  public FormConsole() {
    initComponents();
    initAcoes();
    formConsole = this;
  }

  @Override
  public void initComponents() {
    if (jToolBar == null) {
      jToolBar = new JToolBar();
      jToolBar.setFloatable(false);
      Acoes.setIconSize(jToolBar, 16);
    }

    if (jConsole == null) {
      jConsole = new JConsole();
      // Reads and evaluates the lines typed in the console, with the imports of the tasks.
      Thread leitura = new Thread(new Interpreter(jConsole, SysTarefa.getGlobalNameSpace()), "Console");
      // Daemon thread, so the console's read loop does not keep the JVM running at exit.
      leitura.setDaemon(true);
      leitura.start();
    }

    jConsole.setWaitFeedback(true);

    setName("Console");

    // Points the tasks' shared interpreter at this console, so task scripts interact through it.
    SysTarefa.getInterpreter().setConsole(jConsole);
    setLayout(new java.awt.BorderLayout());
    add(jToolBar, java.awt.BorderLayout.NORTH);
    add(jConsole, java.awt.BorderLayout.CENTER);
    formConsole = this;
  }

  @Override
  protected void initAcoes() {
    Acoes.setupAcao(this);
    Acoes.buildJToolBar(this, jToolBar, new String[] {"actionShowConsoleClassBrowser", "actionSetConsoleClear"});
    Acoes.buildKeyBinding(this, this, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, new String[] {"actionShowConsoleClassBrowser", "actionSetConsoleClear"});
  }

  @ActionExtension
  public void showConsoleClassBrowser() {
  }

  @ActionExtension
  public void setConsoleClear() {
  }

  @Override
  public void wasRequestClose(ISelectable iSelectable) {
    super.wasRequestClose(iSelectable);
    // Clears the singleton, so the next getFormConsole call builds a new panel around the same
    // static console.
    formConsole = null;
  }

  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
  }

  @Override
  public void writeExternal(ObjectOutput out) throws IOException {
  }

}
