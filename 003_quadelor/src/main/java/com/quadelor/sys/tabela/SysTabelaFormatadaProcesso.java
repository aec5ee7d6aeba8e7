/*
 * Formatted table fixed to the name "Processos" with 0, using the default connection when none is
 * given. Its alias falls back to the table name, its CFOP id is 0, and its serialization methods
 * write and read nothing.
 */
package com.quadelor.sys.tabela;

import com.quadelor.Nulls;
import com.quadelor.sys.SysConexao;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class SysTabelaFormatadaProcesso extends SysTabelaFormatada {
    public SysTabelaFormatadaProcesso() {
        this(SysConexao.getSysConexao());
    }

    public SysTabelaFormatadaProcesso(SysConexao sysConexao) {
        init("Processos", 0, sysConexao);
    }

    @Override
    public String getAlias() {
        return Nulls.isNull(alias, sysTabelaNome);
    }

    @Override
    public int getTabelaCfopId() {
        return 0;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    }

    public static int getSysTabelaProcessoId () {
        return 8;
    }

}
