/*
 * A link filter whose type code is 'A'. The linking behaviour comes from SysFiltroLigacao, and
 * only the type code, the title, the label, cloning and the text form are defined here.
 */
package com.quadelor.jbusiness.sys;

public class SysFiltroLigacaoAnexo extends SysFiltroLigacao {

    private static final long serialVersionUID = 1L;

    public SysFiltroLigacaoAnexo() {
    }

    public SysFiltroLigacaoAnexo(SysCampoFormatado sysCampoReferenciado) {
        this();

        setSysCampoReferenciado(sysCampoReferenciado);
    }

    @Override
    protected char getTipoLigacao() {
        return 'A';
    }

    @Override
    protected String getTitulo() {
        return "Seleciona Anexo";
    }

    @Override
    public SysFiltroLigacaoAnexo clone() {
        // The auxiliary filter is cloned while the referenced field is shared.
        // getSysFiltroAuxiliar must return a non-null filter here.
        SysFiltro sysFiltroAuxiliarClonado = this.getSysFiltroAuxiliar().clone();
        SysFiltroLigacaoAnexo sysFiltroReferenciadoClonado = new SysFiltroLigacaoAnexo();
        sysFiltroReferenciadoClonado.setSysCampoReferenciado(getSysCampoReferenciado());
        sysFiltroReferenciadoClonado.setSysFiltroAuxiliar(sysFiltroAuxiliarClonado);
        return sysFiltroReferenciadoClonado;
    }

    @Override
    public String getAlias() {
        // The label depends on the primary table, so getSysTabelaPrimaria must return a table when
        // this is called.
        return "Registros de " + getSysTabelaPrimaria().getAlias() + " em:";
    }

    @Override
    public String toString() {
        return "SysFiltroLigacaoAnexo[" + sysCampoReferenciado + ", " + getSysFiltroFilho() + "]";
    }
}
