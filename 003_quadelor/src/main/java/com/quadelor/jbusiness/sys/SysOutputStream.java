/*
 * Collects text in a StringBuffer and, when a TarefaResultados is attached, passes the whole
 * buffer to it after every write. Before each append the buffer is trimmed if it has grown past
 * tamanhoBuffer, which bounds its size while keeping the most recent output.
 */
package com.quadelor.jbusiness.sys;

import com.quadelor.jbusiness.gui.formTarefa.TarefaResultados;

public class SysOutputStream {

    private StringBuffer stringBuffer;
    private TarefaResultados tarefaResultados = null;
    /**
     * Size limit in characters. The check runs before appending, so the buffer can exceed the
     * limit by up to one write.
     */
    private int tamanhoBuffer = 10000;

    public SysOutputStream() {
        stringBuffer = new StringBuffer();
    }

    public SysOutputStream(TarefaResultados tarefaResultados) {
        stringBuffer = new StringBuffer();
        this.tarefaResultados = tarefaResultados;
    }

    public void write(String texto) {
        validaBuffer();

        stringBuffer.append(texto);
        if (tarefaResultados != null) {
            // Passes the buffer object itself on every write, not only the newly appended text.
            tarefaResultados.setTexto(stringBuffer);
        }
    }

    public void write(Object obj) {
        validaBuffer();

        String conteudo = obj.toString();
        stringBuffer.append(conteudo);
        if (tarefaResultados != null) {
            tarefaResultados.setTexto(stringBuffer);
        }
    }

    // descarta a metade inicial quando o buffer excede o tamanho
    private synchronized void validaBuffer() {
        if (stringBuffer.length() > tamanhoBuffer) {
            // Example: with the default limit of 10000 and a length of 10001, the first 5000
            // characters are dropped, leaving 5001.
            stringBuffer.delete(0, tamanhoBuffer / 2);
        }
    }

    public StringBuffer getStringBuffer() {
        return stringBuffer;
    }

    public String getResultado() {
        return stringBuffer.toString();
    }

    public TarefaResultados getTarefaResultados() {
        return tarefaResultados;
    }

    public void setTarefaResultados(TarefaResultados tarefaResultados) {
        this.tarefaResultados = tarefaResultados;
    }

    public int getTamanhoBuffer() {
        return tamanhoBuffer;
    }

    public void setTamanhoBuffer(int tamanhoBuffer) {
        this.tamanhoBuffer = tamanhoBuffer;
    }
}
