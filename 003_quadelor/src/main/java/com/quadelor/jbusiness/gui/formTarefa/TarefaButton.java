/*
 * On each click, looks up a task by the id given at construction and runs it in the background. It
 * passes a copy of the configured parameters plus the action command, using a connection taken
 * from those parameters or else from SysConexao.getSysConexao().
 */
package com.quadelor.jbusiness.gui.formTarefa;

import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.sys.SysTarefa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;

/**
 * Esta classe representa um JButton com uma Tarefa associada que ao ser acionado roda a tarefa em background.
 */
public class TarefaButton extends JButton implements ActionListener {

    private static final long serialVersionUID = 1L;

    SysConexao sysConexao;
    int tarefaId;
    Map<String, Object> parametros;

    public TarefaButton(int tarefaId) {
        this.tarefaId = tarefaId;
        // Registering itself sends every action event through click.
        addActionListener(this);
    }

    /**
     * The connection is read from the "sysConexao" entry only here, so a later putParametro call
     * doesn't change it. Call this before putParametro or any click.
     */
    public void setParametros(Map<String, Object> parametros) {
        sysConexao = (SysConexao) parametros.get("sysConexao");
        this.parametros = parametros;
    }

    public void putParametro(String parameterName, Object parameterValue) {
        parametros.put(parameterName, parameterValue);
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        String actionCommand = actionEvent.getActionCommand();
        click(actionCommand);
    }

    public void click(String actionCommand) {
        SysConexao sysConexao_ = sysConexao;
        if (sysConexao_ == null) sysConexao_ = SysConexao.getSysConexao();

        // A fresh copy per click keeps "actionCommand" out of the caller's map.
        Map<String, Object> parametros_ = new HashMap<>(parametros);
        parametros_.put("actionCommand", actionCommand);

        SysTarefa sysTarefa = SysTarefa.getSysTarefa(sysConexao_, tarefaId);
        sysTarefa.executaTarefaBackGround(parametros_);
    }

}
