package com.quadelor.jbusiness.gui.formTarefa;

import com.quadelor.Conversion;
import com.quadelor.UtilString;
import com.quadelor.jbusiness.Constantes;
import com.quadelor.jbusiness.gui.components.CampoTextField;
import com.quadelor.jbusiness.gui.formCadastro.Cadastro;
import com.quadelor.jbusiness.gui.formCadastro.CadastroNavegacao;
import com.quadelor.jbusiness.gui.formCadastro.CadastroNavegacaoGrade;
import com.quadelor.jbusiness.gui.formConsulta.ConsultaLista;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.swing.JOptionPane;
import com.quadelor.sys.escopo.SysEscopo;
import com.quadelor.sys.escopo.SysEscopoFormatado;
import com.quadelor.sys.valor.SysRegistro;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Set;

import javax.swing.JDialog;

/**
 * Utilitário para tarefas genéricas como obter um id de registro ou abrir uma url.
 */
public class UtilTarefa {

    /**
     * A partir de um cadastro obter e/ou verificar o id de um registro para uma tarefa específica.
     * 
     * @param parentComponent Componente pai para o diálogo.
     * @param titulo Título do diálogo para verificações.
     * @param cadastro Cadastro.
     * @deprecated Melhor utilizar <code>cadastro.getCadastroNavegacao().getId()</code>.
     * @return Id obtido. Se não valido retorna 0.
     */
    @Deprecated
    public static int getId(Component parentComponent, String titulo, String mensagem, Cadastro cadastro) {
        int id = 0;

        if (cadastro == null) {
            if (mensagem == null || mensagem.isEmpty()) {
                mensagem = "Informe o código do registro desejado:";
            }
            // The prompt allows empty input, so an empty entry gives 0, and a cancel (null) also
            // returns 0.
            Integer valor = UtilTarefa.getInteiro(parentComponent, titulo, mensagem, null, false);
            if (valor == null)
                return id;
            else
                id = valor.intValue();
            return id;
        }

        CadastroNavegacao cadastroNavegacao = cadastro.getCadastroNavegacao();
        if (cadastroNavegacao == null)
            return id;

        // More than one selection is refused before reading the id, because only one id is
        // returned.
        if (cadastroNavegacao.getIds().length > 1) {
            String mensagemAux = "Não é permitido selecionar mais de um registro.";
            JOptionPane.showMessageDialog(parentComponent, mensagemAux, titulo, JOptionPane.ERROR_MESSAGE);
            return 0;
        }

        id = cadastroNavegacao.getId();

        // 0 from the navigation means nothing is selected.
        if (id == 0) {
            String mensagemAux = "Nenhum registro selecionado.";
            JOptionPane.showMessageDialog(parentComponent, mensagemAux, titulo, JOptionPane.ERROR_MESSAGE);
            return 0;
        }

        return id;
    }

    /**
     * A partir de um cadastro obter e/ou verificar o id de um registro para uma tarefa específica.
     * 
     * @param parentComponent Componente pai para o diálogo.
     * @param titulo Título do diálogo para verificações.
     * @param cadastro Cadastro.
     * @deprecated Melhor utilizar <code>cadastro.getCadastroNavegacao().getId()</code>.
     * @return Id obtido. Se não valido retorna 0.
     */
    @Deprecated
    public static int getId(Component parentComponent, String titulo, Cadastro cadastro) {
        return UtilTarefa.getId(parentComponent, titulo, null, cadastro);
    }

    /**
     * A partir de um cadastro obter e/ou verificar o id de um registro para uma tarefa específica.
     * 
     * @param sysConexao Conexão utilizada.
     * @param parentComponent Componente pai para o diálogo.
     * @param titulo Título do diálogo para verificações.
     * @param cadastro Cadastro.
     * @param tabela Tabela onde o id deverá estar.
     * @deprecated Melhor utilizar com getIdTabela.
     * @return Id obtido. Se não valido retorna 0.
     */
    @Deprecated
    public static int getId(SysConexao sysConexao, Component parentComponent, String titulo, String mensagem, Cadastro cadastro, String tabela) {
        int retorno = UtilTarefa.getId(parentComponent, titulo, mensagem, cadastro);

        // Validation runs even when the id is already 0, and the result is 0 either way.
        if (!UtilTarefa.getIdValido(sysConexao, parentComponent, retorno, tabela))
            retorno = 0;

        return retorno;
    }

    /**
     * A partir de um cadastro obter e/ou verificar o id de um registro para uma tarefa específica.
     * 
     * @param sysConexao Conexão utilizada.
     * @param parentComponent Componente pai para o diálogo.
     * @param titulo Título do diálogo para verificações.
     * @param cadastro Cadastro.
     * @param tabela Tabela onde o id deverá estar.
     * @deprecated Melhor utilizar com getIdTabela.
     * @return Id obtido. Se não valido retorna 0.
     */
    @Deprecated
    public static int getId(SysConexao sysConexao, Component parentComponent, String titulo, Cadastro cadastro, String tabela) {
        int retorno = UtilTarefa.getId(parentComponent, titulo, null, cadastro);

        if (!UtilTarefa.getIdValido(sysConexao, parentComponent, retorno, tabela))
            retorno = 0;

        return retorno;
    }

    /**
     * A partir de um cadastro obter e/ou verificar o id de um registro para uma tarefa específica.
     * 
     * @param sysConexao Conexão utilizada.
     * @param parentComponent Componente pai para o diálogo.
     * @param titulo Título do diálogo para verificações.
     * @param cadastro Cadastro.
     * @param tabelaId Identificador da tabela onde o id deverá estar.
     * @deprecated Melhor utilizar com getIdTabela.
     * @return Id obtido. Se não valido retorna 0.
     */
    @Deprecated
    public static int getId(SysConexao sysConexao, Component parentComponent, String titulo, String mensagem, Cadastro cadastro, int tabelaId) {
        int retorno = UtilTarefa.getId(parentComponent, titulo, mensagem, cadastro);

        // The table id form skips the name lookup, with -1 standing for processes.
        if (!UtilTarefa.getIdValido(sysConexao, parentComponent, retorno, tabelaId))
            retorno = 0;

        return retorno;
    }

    /**
     * A partir de um cadastro obter e/ou verificar o id de um registro para uma tarefa específica.
     * 
     * @param sysConexao Conexão utilizada.
     * @param parentComponent Componente pai para o diálogo.
     * @param titulo Título do diálogo para verificações.
     * @param cadastro Cadastro.
     * @param tabelaId Identificador da tabela onde o id deverá estar.
     * @deprecated Melhor utilizar com getIdTabela.
     * @return Id obtido. Se não valido retorna 0.
     */
    @Deprecated
    public static int getId(SysConexao sysConexao, Component parentComponent, String titulo, Cadastro cadastro, int tabelaId) {
        int retorno = UtilTarefa.getId(parentComponent, titulo, null, cadastro);

        if (!UtilTarefa.getIdValido(sysConexao, parentComponent, retorno, tabelaId))
            retorno = 0;

        return retorno;
    }

    /**
     * A partir de um cadastro obter e/ou verificar o id de um registro para uma tarefa específica.
     * 
     * @param parentComponent Componente pai para o diálogo.
     * @param titulo Título do diálogo para verificações.
     * @param cadastro Cadastro.
     * @deprecated Melhor utilizar <code>cadastro.getCadastroNavegacao().getIds()</code>.
     * @return Ids obtidos. Se não valido retorna null.
     */
    @Deprecated
    public static Integer[] getIds(Component parentComponent, String titulo, String mensagem, Cadastro cadastro) {
        Integer[] ids = null;
        String mensagemAux = null;

        if (cadastro != null) {
            CadastroNavegacao cadastroNavegacao = cadastro.getCadastroNavegacao();
            // An empty or missing selection is an error here, while a null cadastro never reaches
            // this message.
            if (cadastroNavegacao == null || cadastroNavegacao.getIds().length <= 0) {
                mensagemAux = "Nenhum registro selecionado.";
                JOptionPane.showMessageDialog(parentComponent, mensagemAux, titulo, JOptionPane.ERROR_MESSAGE);
                return null;
            }

            ids = cadastroNavegacao.getIds();
        }
        else {
            if (mensagem == null || mensagem.isEmpty()) {
                mensagem = "Informe o código do registro desejado:";
            }
            // Without a cadastro the user is prompted for one code. A cancel or an empty entry
            // yields {0}, not null.
            ids = new Integer[] { UtilTarefa.getNumero(parentComponent, titulo, mensagem, null) };
        }

        return ids;
    }

    /**
     * A partir de um cadastro obter e/ou verificar o id de um registro para uma tarefa específica.
     * 
     * @param parentComponent Componente pai para o diálogo.
     * @param titulo Título do diálogo para verificações.
     * @param cadastro Cadastro.
     * @deprecated Melhor utilizar <code>cadastro.getCadastroNavegacao().getIds()</code>.
     * @return Ids obtidos. Se não valido retorna null.
     */
    @Deprecated
    public static Integer[] getIds(Component parentComponent, String titulo, Cadastro cadastro) {
        return UtilTarefa.getIds(parentComponent, titulo, null, cadastro);
    }

    /**
     * A partir de uma consulta obter e/ou verificar o id de um registro para uma tarefa específica.
     * 
     * @param parentComponent Componente pai para o diálogo.
     * @param titulo Título do diálogo para verificações.
     * @param consultaLista Consulta.
     * @return Id obtido. Se não valido retorna 0.
     */
    public static int getConsultaId(Component parentComponent, String titulo, ConsultaLista consultaLista) {
        int id = 0;
        String mensagemAux = null;

        // A null consulta returns 0 without a message.
        if (consultaLista != null) {
            // More than one selected row is refused before the single id is read.
            if (consultaLista.getIds().length > 1) {
                mensagemAux = "Não é permitido selecionar mais de um registro na consulta.";
                JOptionPane.showMessageDialog(parentComponent, mensagemAux, titulo, JOptionPane.ERROR_MESSAGE);
                return 0;
            }

            if (consultaLista == null || consultaLista.getId() == 0) {
                mensagemAux = "Nenhum registro selecionado na consulta.";
                JOptionPane.showMessageDialog(parentComponent, mensagemAux, titulo, JOptionPane.ERROR_MESSAGE);
                return 0;
            }
            id = consultaLista.getId();
        }
        return id;
    }

    /**
     * A partir de uma consulta obter e/ou verificar o id de um registro para uma tarefa específica.
     * 
     * @param parentComponent Componente pai para o diálogo.
     * @param titulo Título do diálogo para verificações.
     * @param consultaLista Consulta.
     * @return Ids obtidos. Se não valido retorna null.
     */
    public static Integer[] getConsultaIds(Component parentComponent, String titulo, ConsultaLista consultaLista) {
        Integer[] ids = null;
        String mensagemAux = null;

        // A null consulta returns null without a message.
        if (consultaLista != null) {
            if (consultaLista == null || consultaLista.getIds().length <= 0) {
                mensagemAux = "Nenhum registro selecionado na consulta.";
                JOptionPane.showMessageDialog(parentComponent, mensagemAux, titulo, JOptionPane.ERROR_MESSAGE);
                return null;
            }

            ids = consultaLista.getIds();
        }

        return ids;
    }

    /**
     * A partir de um cadastro obter e/ou verificar o processo para uma tarefa específica.
     * 
     * @param sysConexao Conexão utilizada.
     * @param parentComponent Componente pai para o diálogo.
     * @param titulo Título do diálogo para verificações.
     * @param cadastro Cadastro.
     * @param verificaCarregado Indica se verifica se o processo está carregado por este usuário.
     * @return Id obtido. Se não valido retorna 0.
     */
    public static int getProcessoId(SysConexao sysConexao, Component parentComponent, String titulo, Cadastro cadastro, boolean verificaCarregado) {
        // A null cadastro, navigation or scope returns 0 without a message.
        if (cadastro == null)
            return 0;

        CadastroNavegacao cadastroNavegacao = cadastro.getCadastroNavegacao();
        if (cadastroNavegacao == null)
            return 0;

        // A multiple selection is refused before the record is read, since only one id can be
        // returned.
        if (cadastroNavegacao.getIds().length > 1) {
            String mensagem = "Não é permitido selecionar mais de um processo.";
            JOptionPane.showMessageDialog(parentComponent, mensagem, titulo, JOptionPane.ERROR_MESSAGE);
            return 0;
        }

        SysEscopo sysEscopo = cadastroNavegacao.getSysEscopo();
        if (sysEscopo == null)
            return 0;

        SysRegistro sysRegistro = sysEscopo.getSysRegistro();
        if (sysRegistro == null) {
            String mensagem = "Nenhum processo selecionado.";
            JOptionPane.showMessageDialog(parentComponent, mensagem, titulo, JOptionPane.ERROR_MESSAGE);
            return 0;
        }
        else {
            Integer id = (Integer) sysRegistro.getId();

            // Without verificaCarregado, the id is returned as soon as a record is selected.
            if (!verificaCarregado) {
                return id;
            }
            else {
                // With the check, the process must be loaded and its lock owner must be the
                // current user.
                if (sysRegistro.isCarregado()) {
                    Integer usBloqId = sysRegistro.getUsBloqID();
                    if (usBloqId.intValue() != sysConexao.getUsuarioId()) {
                        JOptionPane.showMessageDialog(parentComponent, "O processo está bloqueado pelo(a) usuário(a): " + sysConexao.getUserName(usBloqId), titulo, JOptionPane.ERROR_MESSAGE);
                        return 0;
                    }
                    return id;
                }
                else {
                    JOptionPane.showMessageDialog(parentComponent, "O processo não está carregado.", titulo, JOptionPane.ERROR_MESSAGE);
                    return 0;
                }
            }
        }
    }

    /**
     * A partir de um cadastro obter e/ou verificar os processos para uma tarefa específica.
     * 
     * @param sysConexao Conexão utilizada.
     * @param parentComponent Componente pai para o diálogo.
     * @param titulo Título do diálogo para verificações.
     * @param cadastro Cadastro.
     * @param verificaCarregado Indica se verifica se os processos estão carregados por usuários.
     * @return Ids obtidos. Se não valido retorna null.
     */
    public static Integer[] getProcessoIds(SysConexao sysConexao, Component parentComponent, String titulo, Cadastro cadastro, boolean verificaCarregado) {
        Integer[] ids = null;
        String mensagemAux = null;
        String textoBloq = "";
        String textoCarr = "";
        int countBloq = 0;
        int countCarr = 0;

        // With a null cadastro, null is returned without a message.
        if (cadastro != null) {
            CadastroNavegacao cadastroNavegacao = cadastro.getCadastroNavegacao();
            if (cadastroNavegacao == null || cadastroNavegacao.getIds().length <= 0) {
                mensagemAux = "Nenhum processo selecionado.";
                JOptionPane.showMessageDialog(parentComponent, mensagemAux, titulo, JOptionPane.ERROR_MESSAGE);
                return null;
            }

            ids = cadastroNavegacao.getIds();

            // Every selected record is checked and all problems go into one message. A single
            // failing record rejects the whole selection.
            if (verificaCarregado) {
                Set<SysRegistro> sysRegistrosSelecionados = cadastroNavegacao.getSysRegistrosSelecionados();
                for (SysRegistro sysRegistro : sysRegistrosSelecionados) {
                    if (sysRegistro.isCarregado()) {
                        if (sysRegistro.getUsBloqID() != sysConexao.getUsuarioId()) {
                            // Each locked process adds a line such as "[12] name".
                            textoBloq += "[" + sysRegistro.getId() + "] " + sysConexao.getUserName(sysRegistro.getUsBloqID()) + "\n";
                            countBloq++;
                        }
                    }
                    else {
                        textoCarr += sysRegistro.getId() + ", ";
                        countCarr++;
                    }
                }

                mensagemAux = "";
                // This drops the trailing ", " left by the loop, so "12, 15, " becomes "12, 15".
                if (UtilString.lenght(textoCarr) > 0)
                    textoCarr = UtilString.left(textoCarr, UtilString.lenght(textoCarr) - 2);

                // The wording is singular or plural depending on the count.
                if (countCarr == 1) {
                    mensagemAux += "O seguinte processo não está carregado: " + textoCarr;
                }
                else if (countCarr > 1) {
                    mensagemAux += "Os processos abaixo não estão carregados:\n" + textoCarr;
                }

                // A blank line separates the two groups when both are present.
                if (countCarr > 0 && countBloq > 0)
                    mensagemAux += "\n\n";

                if (countBloq == 1) {
                    mensagemAux += "O seguinte processo está bloqueado pelo usuário: " + textoBloq;
                }
                else if (countBloq > 1) {
                    mensagemAux += "Os processos abaixo estão bloqueados pelos usuários:\n" + textoBloq;
                }

                if (mensagemAux != "") {
                    JOptionPane.showMessageDialog(parentComponent, mensagemAux, titulo, JOptionPane.ERROR_MESSAGE);
                    return null;
                }
            }
        }

        return ids;
    }

    /**
     * Obter a fase de um processo.
     * 
     * @param sysConexao Conexão utilizada.
     * @param processoId Id do processo.
     * @return Fase.
     */
    public static int getProcessoFaseId(SysConexao sysConexao, int processoId) {
        // WITH(NOLOCK) reads without taking shared locks, so uncommitted phase changes may be
        // seen. processoId is an int, so the condition holds only digits.
        return sysConexao.readInt("CFOPsFase_ID", "Processos WITH(NOLOCK) INNER JOIN CFOPsFases WITH(NOLOCK) ON ProcCFOPsFaseID=CFOPsFase_ID", "Processo_ID=" + processoId);
    }

    /**
     * A partir de um cadastro obter e/ou verificar o processo para uma tarefa específica.
     * 
     * @param sysConexao Conexão utilizada.
     * @param parentComponent Componente pai para as mensagens.
     * @param titulo Título para verificações.
     * @param processoId Id do processo.
     * @param cfopId Id do CFOP.
     * @param modo Modo de verificação: A = Descarregar, B = Carregar, C = Verificar carregamento, D = Verificar descarregamento.
     * @param operador Indica se verifica se o usuário é operador do processo.
     * @return Indica se o processo é válido.
     */
    public static boolean getProcessoVerifica(SysConexao sysConexao, Component parentComponent, String titulo, int processoId, int cfopId, String modo, boolean operador) {
        SysEscopoFormatado sysEscopoFormatado = new SysEscopoFormatado(sysConexao, cfopId, "Processos", null);
        sysEscopoFormatado.setCondicao("Processo_ID=" + processoId);
        CadastroNavegacao cadastroNavegacao = new CadastroNavegacaoGrade(sysEscopoFormatado);
        // Selecting the id points the navigation scope at this process, so the lock and load state
        // below are read from its record.
        cadastroNavegacao.selectSysRegistroId(processoId);

        // The operator of the process and the editor group of the CFOP feed the permission check
        // below.
        int operadorId = sysConexao.readInt("OperadorID", "Processos", "Processo_ID=" + processoId);
        int editoresId = sysConexao.readInt("CFPEditoresID", "CFOPs", "CFOP_ID=" + cfopId);
        Integer usuarioId = sysConexao.getUsuarioId();
        Integer usuarioBloqId;
        String mensagemAux = null;

        // A null mode defaults to C, the loaded check. Upper-casing makes the mode letters
        // case-insensitive.
        if (modo == null)
            modo = "C";

        modo = modo.toUpperCase();

        // Existence is checked under the "Processos" name, which getIdValido maps to the process
        // id -1.
        if (!UtilTarefa.getIdValido(sysConexao, parentComponent, processoId, "Processos")) {
            mensagemAux = "O processo <<" + processoId + ">> não existe.";
            JOptionPane.showMessageDialog(parentComponent, mensagemAux, titulo, JOptionPane.ERROR_MESSAGE);
            return false;
        }
        usuarioBloqId = cadastroNavegacao.getSysEscopo().getSysRegistro().getUsBloqID();

        // The task is stopped only when the lock owner is non-zero, differs from the current user,
        // and the record is flagged as locked. A lock held by the current user passes.
        if (usuarioBloqId != 0 && !usuarioBloqId.equals(usuarioId) && cadastroNavegacao.getSysEscopo().getSysRegistro().isBloqueado()) {
            mensagemAux = "O processo está bloqueado pelo(a) usuário(a):\n" + sysConexao.getUserName(usuarioBloqId);
            JOptionPane.showMessageDialog(parentComponent, mensagemAux, titulo, JOptionPane.WARNING_MESSAGE);
            return false;
        }

        if (operador) {
            // usuarioId is unboxed here, so the ids are compared by value. The user passes as the
            // operator, or as a member of either the operator id or the CFOP editor group.
            if (usuarioId != operadorId && !sysConexao.isMemberOf(operadorId) && !sysConexao.isMemberOf(editoresId)) {
                mensagemAux = "O usuário corrente não é operador do processo.";
                JOptionPane.showMessageDialog(parentComponent, mensagemAux, titulo, JOptionPane.WARNING_MESSAGE);
                return false;
            }
        }

        // A and B act only when needed. Unloading a process that is not loaded, or loading one
        // that is already loaded, succeeds without a call.
        if (modo.equals("A")) {
            if (cadastroNavegacao.getSysEscopo().getSysRegistro().isCarregado()) {
                if (!cadastroNavegacao.getSysEscopo().getSysRegistro().descarregaProcesso()) {
                    mensagemAux = "Não foi possível descarregar o processo <<" + processoId + ">>.";
                    JOptionPane.showMessageDialog(parentComponent, mensagemAux, titulo, JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
        }
        else if (modo.equals("B")) {
            if (!cadastroNavegacao.getSysEscopo().getSysRegistro().isCarregado()) {
                if (!cadastroNavegacao.getSysEscopo().getSysRegistro().carregaProcesso()) {
                    mensagemAux = "Não foi possível carregar o processo <<" + processoId + ">>.";
                    JOptionPane.showMessageDialog(parentComponent, mensagemAux, titulo, JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
        }
        else if (modo.equals("C")) {
            if (!cadastroNavegacao.getSysEscopo().getSysRegistro().isCarregado()) {
                mensagemAux = "O processo <<" + processoId + ">> não está carregado.";
                JOptionPane.showMessageDialog(parentComponent, mensagemAux, titulo, JOptionPane.WARNING_MESSAGE);
                return false;
            }
        }
        else if (modo.equals("D")) {
            if (cadastroNavegacao.getSysEscopo().getSysRegistro().isCarregado()) {
                mensagemAux = "O processo <<" + processoId + ">> está carregado.";
                JOptionPane.showMessageDialog(parentComponent, mensagemAux, titulo, JOptionPane.WARNING_MESSAGE);
                return false;
            }
        }
        // A mode outside A to D performs no load check and the method returns true.
        return true;
    }

    /**
     * Obter um texto do usuário e verificar se é válido.
     * 
     * @param parentComponent Componente pai para os diálogos.
     * @param titulo Título para verificações.
     * @param mensagem Mensagem a ser informada.
     * @param valor Valor.
     * @return Texto informado.
     */
    public static String getTexto(Component parentComponent, String titulo, String mensagem, String valor) {
        while (true) {
            // The last entry is offered again as the default.
            valor = CampoTextField.getTexto(parentComponent, titulo, mensagem, valor);
            if (valor == null)
                return null;
            // Empty text re-prompts without a message. Only a cancel (null) leaves with null.
            if (valor.isEmpty() || valor == "") {
                continue;
            }
            else
                return valor;
        }
    }

    /**
     * Obter um número do usuário e verificar se é válido.
     * 
     * @param parentComponent Componente pai para os diálogos.
     * @param titulo Título para verificações.
     * @param mensagem Mensagem a ser informada.
     * @param valor Valor.
     * @deprecated Preferir a função UtilTarefa.getInteiro que é mais correta.
     * @return Número informado.
     */
    @Deprecated
    public static int getNumero(Component parentComponent, String titulo, String mensagem, String valor) {
        return UtilTarefa.getNumero(parentComponent, titulo, mensagem, valor, true);
    }

    /**
     * Obter um número do usuário e verificar se é válido.
     * 
     * @param parentComponent Componente pai para os diálogos.
     * @param titulo Título para verificações.
     * @param mensagem Mensagem a ser informada.
     * @param valor Valor.
     * @param restringeVazio Se true, solicita novamente enquanto o valor for inválido; se false, retorna 0 para valor inválido. Valor vazio é considerado 0.
     * @deprecated Preferir a função UtilTarefa.getInteiro que é mais correta.
     * @return Número informado.
     */
    @Deprecated
    public static int getNumero(Component parentComponent, String titulo, String mensagem, String valor, boolean restringeVazio) {
        Integer numero = 0;
        String strMensagem = null;
        while (true) {
            valor = CampoTextField.getTexto(parentComponent, titulo, mensagem, valor);

            // A cancel returns 0, which callers cannot tell apart from an entered 0.
            if (valor == null)
                return 0;

            // Empty input counts as 0 in both modes.
            if (valor.isEmpty())
                valor = "0";

            numero = Conversion.toInteger(valor);

            if (numero == null) {
                strMensagem = "O valor informado não é válido.";
                JOptionPane.showMessageDialog(parentComponent, strMensagem, titulo, JOptionPane.WARNING_MESSAGE);
            }

            // An invalid entry is warned about. With restringeVazio the user is prompted again,
            // otherwise 0 is returned.
            if (numero == null && restringeVazio) {
                continue;
            }
            else
                return numero == null ? 0 : numero;
        }
    }

    /**
     * Obter um número do usuário e verificar se é válido.
     * 
     * @param parentComponent Componente pai para os diálogos.
     * @param titulo Título para verificações.
     * @param mensagem Mensagem a ser informada.
     * @param valor Valor.
     * @param restringeVazio Indicador de validação de campo vazio, se true quando estiver vazio considera inválido e se false quando estiver vazio considera que é 0.
     * @return Número informado.
     */
    public static Integer getInteiro(Component parentComponent, String titulo, String mensagem, Integer valor, boolean restringeVazio) {
        String strValor = null;
        String msgErro = null;
        while (true) {
            // The field is refilled from the last valid value. After an invalid entry valor is
            // null, so the field starts empty.
            strValor = "";
            if (valor != null)
                strValor = valor.toString();
            strValor = CampoTextField.getTexto(parentComponent, titulo, mensagem, strValor);

            // A cancel returns null, unlike getNumero.
            if (strValor == null)
                return null;

            // Empty text returns 0 only when empty input is allowed. Otherwise it goes on to
            // conversion.
            if (strValor.isEmpty() && !restringeVazio)
                return 0;

            valor = Conversion.toInteger(strValor);

            if (valor == null) {
                msgErro = "O valor informado não é válido.";
                JOptionPane.showMessageDialog(parentComponent, msgErro, titulo, JOptionPane.WARNING_MESSAGE);
            }

            // Invalid entries re-prompt until a number or a cancel is given.
            if (valor == null) {
                continue;
            }
            else
                return valor;
        }
    }

    /**
     * Obter um valor moeda do usuário e verificar se é válido.
     * 
     * @param parentComponent Componente pai para os diálogos.
     * @param titulo Título para verificações.
     * @param mensagem Mensagem a ser informada.
     * @param valor Valor.
     * @return Dinheiro informado.
     */
    public static BigDecimal getMoeda(Component parentComponent, String titulo, String mensagem, String valor) {
        BigDecimal moeda = null;
        String strMensagem = null;
        while (true) {
            valor = CampoTextField.getTexto(parentComponent, titulo, mensagem, valor);

            if (valor == null)
                return null;

            // A comma is accepted as the decimal separator, so "12,50" becomes "12.50". Text with
            // both separators, such as "1.234,56", becomes "1.234.56" and is rejected.
            valor = valor.replace(",", ".");
            // Empty input skips parsing and re-prompts without a message.
            if (!valor.isEmpty()) {
                try {
                    moeda = new BigDecimal(valor);
                }
                catch (Exception e) {
                    strMensagem = "O valor informado não é válido.";
                    JOptionPane.showMessageDialog(parentComponent, strMensagem, titulo, JOptionPane.WARNING_MESSAGE);
                }
            }

            // moeda stays null after a failed parse, so the loop continues until a valid value or
            // a cancel.
            if (moeda == null) {
                continue;
            }
            else
                return moeda;
        }
    }

    /**
     * Obter o id de uma fase do CFOP a partir do nome da fase.
     * 
     * @param sysConexao Conexão com o banco de dados.
     * @param fase Nome da fase do CFOP.
     * @param cfopId Id do CFOP.
     * @return Id da fase.
     */
    public static int getFaseId(SysConexao sysConexao, String fase, int cfopId) {
        String query = "SELECT CFOPsFase_ID FROM CFOPsFases WITH(NOLOCK) WHERE CFOPsFase=? AND CFACFOPID=?";
        Object[] parametros = new Object[] { fase, cfopId };
        // The phase name and CFOP are bound as parameters. A phase that does not exist for this
        // CFOP gives 0.
        Integer retorno = (Integer) sysConexao.readValorUnico(query, parametros, "CFOPsFase_ID");
        return retorno == null ? 0 : retorno.intValue();
    }

    /**
     * Exibir diálogo para obter uma resposta.
     * 
     * @param sysConexao Conexão com o banco de dados.
     * @param titulo Título exibido.
     * @param mensagem Mensagem a ser informada.
     * @param optionType (Veja a seguir).
     *        (CANCEL_OPTION = -1, CLOSED_OPTION = -1, CANCEL = 1)
     *        (CLOSED_OPTION = -1, CANCEL = 1, FALSE = 0)
     *        (TRUE = 1)
     *        (TRUE = 1, CANCEL = 2)
     *        (TRUE = 1, FALSE = 0, CANCEL = 2)
     *        (-1)
     * @deprecated Preferir getDialogo com o parentComponent.
     * @return true, false ou null (cancelado).
     */
    @Deprecated
    public static Object getDialogo(SysConexao sysConexao, String titulo, String mensagem, Object objeto, Integer optionType) {
        // The dialog is shown without a parent component and without a custom size.
        return UtilTarefa.getDialogo(sysConexao, null, titulo, mensagem, objeto, optionType, 0, 0);
    }

    /**
     * Exibir diálogo para obter uma resposta.
     * 
     * @param sysConexao Conexão com o banco de dados.
     * @param parentComponent Componente pai para o diálogo.
     * @param titulo Título exibido.
     * @param mensagem Mensagem a ser informada.
     * @param optionType (Veja a seguir).
     *        (CANCEL_OPTION = -1, CLOSED_OPTION = -1, CANCEL = 1)
     *        (CLOSED_OPTION = -1, CANCEL = 1, FALSE = 0)
     *        (TRUE = 1)
     *        (TRUE = 1, CANCEL = 2)
     *        (TRUE = 1, FALSE = 0, CANCEL = 2)
     *        (-1)
     * @return true, false ou null (cancelado).
     */
    public static Object getDialogo(SysConexao sysConexao, Component parentComponent, String titulo, String mensagem, Object objeto, Integer optionType) {
        return UtilTarefa.getDialogo(sysConexao, parentComponent, titulo, mensagem, objeto, optionType, 0, 0);
    }

    /**
     * Exibir diálogo para obter uma resposta.
     * 
     * @param sysConexao Conexão com o banco de dados.
     * @param parentComponent Componente pai para o diálogo.
     * @param titulo Título exibido.
     * @param mensagem Mensagem a ser informada.
     * @param optionType (Veja a seguir).
     *        (CANCEL_OPTION = -1, CLOSED_OPTION = -1, CANCEL = 1)
     *        (CLOSED_OPTION = -1, CANCEL = 1, FALSE = 0)
     *        (TRUE = 1)
     *        (TRUE = 1, CANCEL = 2)
     *        (TRUE = 1, FALSE = 0, CANCEL = 2)
     *        (-1)
     * @param width Largura
     * @param height Altura
     * @return true, false ou null (cancelado).
     */
    public static Object getDialogo(SysConexao sysConexao, Component parentComponent, String titulo, String mensagem, Object objeto, Integer optionType, int width, int height) {
        int result = 0;
        // A null option type falls back to the default option set.
        if (optionType == null)
            optionType = JOptionPane.DEFAULT_OPTION;
        JOptionPane option = new JOptionPane(new Object[] { mensagem, objeto }, JOptionPane.PLAIN_MESSAGE, optionType);
        // A custom size is applied only when both width and height are non-zero. Otherwise the
        // pane keeps its own size.
        if (width != 0 && height != 0)
            option.setPreferredSize(new Dimension(width, height));
        JDialog dialog = option.createDialog(parentComponent, titulo);
        dialog.setResizable(true);
        dialog.setVisible(true);
        // The value is read as soon as setVisible returns, which relies on the dialog blocking
        // until it is closed. A null value is treated as a cancel.
        if (option.getValue() == null)
            return null;
        result = Integer.parseInt(option.getValue().toString());

        // The option value must parse as an integer, or parseInt throws NumberFormatException.
        // Closed, yes, OK or -1 give true, cancel gives null, and every other value gives false.
        if (result == JOptionPane.CLOSED_OPTION || result == JOptionPane.YES_OPTION || result == JOptionPane.OK_OPTION || result == -1) {
            return true;
        }
        else if (result == JOptionPane.CANCEL_OPTION) {
            return null;
        }
        else {
            return false;
        }
    }

    /**
     * Exibir diálogo para obter uma resposta.
     * 
     * @param sysConexao Conexão com o banco de dados.
     * @param titulo Título exibido.
     * @param mensagem Mensagem a ser informada.
     * @param cadastroNavegacao Objeto de navegação a ser exibido.
     * @param optionType (Veja a seguir).
     *        (CANCEL_OPTION = -1, CLOSED_OPTION = -1, CANCEL = 1)
     *        (CLOSED_OPTION = -1, CANCEL = 1, FALSE = 0)
     *        (TRUE = 1)
     *        (TRUE = 1, CANCEL = 2)
     *        (TRUE = 1, FALSE = 0, CANCEL = 2)
     *        (-1)
     * @param width Largura do diálogo.
     * @param height Altura do diálogo.
     * @return Resposta do diálogo: true, false ou null (cancelado).
     */
    public static Object getDialogoNavegacao(SysConexao sysConexao, String titulo, String mensagem, CadastroNavegacao cadastroNavegacao, Integer optionType, int width, int height) {
        return UtilTarefa.getDialogoNavegacao(sysConexao, titulo, mensagem, cadastroNavegacao, optionType, width, height, false);
    }

    /**
     * Exibir diálogo para obter uma resposta.
     * 
     * @param sysConexao Conexão com o banco de dados.
     * @param titulo Título exibido.
     * @param mensagem Mensagem a ser informada.
     * @param cadastroNavegacao Objeto de navegação a ser exibido.
     * @param optionType (Veja a seguir).
     *        (CANCEL_OPTION = -1, CLOSED_OPTION = -1, CANCEL = 1)
     *        (CLOSED_OPTION = -1, CANCEL = 1, FALSE = 0)
     *        (TRUE = 1)
     *        (TRUE = 1, CANCEL = 2)
     *        (TRUE = 1, FALSE = 0, CANCEL = 2)
     *        (-1)
     * @param width Largura do diálogo.
     * @param height Altura do diálogo.
     * @param retornaSelecao Indica se quando o clique for em OK, retorna a seleção: Array de Integer com as seleções do navegador.
     * @return Object. Retornar análise para saber como tratar o mesmo.
     */
    public static Object getDialogoNavegacao(SysConexao sysConexao, String titulo, String mensagem, CadastroNavegacao cadastroNavegacao, Integer optionType, int width, int height, boolean retornaSelecao) {
        // A zero width or height falls back to 550 pixels.
        if (width == 0)
            width = 550;
        if (height == 0)
            height = 550;
        cadastroNavegacao.setPreferredSize(new Dimension(width, height));
        // The size is already on the navigation panel, so 0,0 here leaves the pane itself unsized.
        // This dialog has no parent component.
        Object retorno = UtilTarefa.getDialogo(sysConexao, null, titulo, mensagem, cadastroNavegacao, optionType, 0, 0);

        // With retornaSelecao, a confirmed answer is replaced by the array of selected ids, but
        // only when the scope has visible records. Callers must therefore expect a Boolean, an
        // Integer array or null.
        if (retorno != null && (Boolean) retorno) {
            if (retornaSelecao) {
                SysEscopo sysEscopo = cadastroNavegacao.getSysEscopo();
                if (sysEscopo.getSysRegistrosVisiveis().size() > 0) {
                    retorno = cadastroNavegacao.getIds();
                }
            }
        }

        return retorno;
    }

    /**
     * Exibir diálogo para obter uma resposta.
     * 
     * @param sysConexao Conexão com o banco de dados.
     * @param titulo Título exibido.
     * @param mensagem Mensagem a ser informada.
     * @param (Nome, Alias, Ajuda, Select, From, Where, OrderBy) = Consulta.
     * @param optionType (Veja a seguir).
     *        (CANCEL_OPTION = -1, CLOSED_OPTION = -1, CANCEL = 1)
     *        (CLOSED_OPTION = -1, CANCEL = 1, FALSE = 0)
     *        (TRUE = 1)
     *        (TRUE = 1, CANCEL = 2)
     *        (TRUE = 1, FALSE = 0, CANCEL = 2)
     *        (-1)
     * @param width Largura do diálogo.
     * @param height Altura do diálogo.
     * @return Resposta do diálogo: true, false ou null (cancelado).
     */
    public static Object getDialogoNavegacao(SysConexao sysConexao, String titulo, String mensagem, String nome, String alias, String ajuda, String select, String from, String where, String orderBy, Integer optionType, int width,
            int height) {
        return UtilTarefa.getDialogoNavegacao(sysConexao, titulo, mensagem, nome, alias, ajuda, select, from, where, orderBy, optionType, width, height, -1);
    }

    /**
     * Exibir diálogo para obter uma resposta.
     * 
     * @param sysConexao Conexão com o banco de dados.
     * @param titulo Título exibido.
     * @param mensagem Mensagem a ser informada.
     * @param (Nome, Alias, Ajuda, Select, From, Where, OrderBy) = Consulta.
     * @param optionType (Veja a seguir).
     *        (CANCEL_OPTION = -1, CLOSED_OPTION = -1, CANCEL = 1)
     *        (CLOSED_OPTION = -1, CANCEL = 1, FALSE = 0)
     *        (TRUE = 1)
     *        (TRUE = 1, CANCEL = 2)
     *        (TRUE = 1, FALSE = 0, CANCEL = 2)
     *        (-1)
     * @param width Largura do diálogo.
     * @param height Altura do diálogo.
     * @param numPixelsColunaId Número de pixels que a coluna Id irá ter.
     * @return Resposta do diálogo: true, false ou null (cancelado).
     */
    public static Object getDialogoNavegacao(SysConexao sysConexao, String titulo, String mensagem, String nome, String alias, String ajuda, String select, String from, String where, String orderBy, Integer optionType, int width,
            int height, int numPixelsColunaId) {
        if (width == 0)
            width = 550;
        if (height == 0)
            height = 550;
        SysEscopo sysEscopo = new SysEscopo(nome, alias, ajuda, select, from, where, orderBy);
        CadastroNavegacaoGrade cadastroNavegacao = new CadastroNavegacaoGrade(sysEscopo);
        // The shorter overload passes -1 here when no width is given for the id column.
        cadastroNavegacao.setNumPixelsColunaId(numPixelsColunaId);
        cadastroNavegacao.setPreferredSize(new Dimension(width, height));
        return UtilTarefa.getDialogo(sysConexao, null, titulo, mensagem, cadastroNavegacao, optionType, 0, 0);
    }

    /**
     * Obter indicador de que um registro está presente na coleção.
     * 
     * @param sysConexao Conexão com o banco de dados.
     * @param registroId Id to registro.
     * @param tabela Nome da coleção.
     * @return Indicador de que o registro está presente na coleção.
     */
    public static boolean getIdValido(SysConexao sysConexao, Component parentComponent, int registroId, String tabela) {
        // -1 = Processo
        int tabelaId = "Processo".equals(tabela) || "Processos".equals(tabela) ? -1 : new SysEscopoFormatado(tabela).getSysTabelaId();

        // Zero from the scope lookup means the name matched no table. Processes skip the lookup
        // and are passed on as -1.
        if (tabelaId == 0) {
            JOptionPane.showMessageDialog(parentComponent, "Tabela não encontrada.", "ERRO", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return UtilTarefa.getIdValido(sysConexao, parentComponent, registroId, tabelaId);
    }

    /**
     * Obter indicador de que um registro está presente na coleção.
     * 
     * @param sysConexao Conexão com o banco de dados.
     * @param parentComponent Componente dos dialógos.
     * @param registroId Id to registro.
     * @param tabelaId Id da coleção.
     * @return Indicador de que o registro está presente na coleção.
     */
    public static boolean getIdValido(SysConexao sysConexao, Component parentComponent, int registroId, int tabelaId) {
        Integer retorno;
        try {
            String nomeSingular;
            // -1 = Processo
            if (tabelaId == -1) {
                nomeSingular = "Processo";
            }
            else {
                // For every table other than processes, the singular name comes from the scope of
                // that table id.
                SysEscopo sysEscopo = new SysEscopoFormatado(tabelaId);
                nomeSingular = sysEscopo.getNomeSingular();
            }
            // The table and key column come from the singular name. For "Processo" with id 42 this
            // reads from "Processos" where "Processo_ID=42". readInt gives 0 when no row matched.
            retorno = sysConexao.readInt("1", nomeSingular + "s", nomeSingular + "_ID=" + registroId);
        }
        catch (Exception e) {
            // Any failure, whether an unknown table id or a query error, is reported as a missing
            // table and counts as invalid.
            JOptionPane.showMessageDialog(parentComponent, "Tabela não encontrada.", "ERRO", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (retorno == 0) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * Obter indicador de que um processo pertence ao CFOP.
     * 
     * @param sysConexao Conexão com o banco de dados.
     * @param processoId Id do processo.
     * @param cfopId Id do CFOP.
     * @return Indicador de que a fase do processo pertence ao CFOP.
     */
    public static boolean getIdValidoProc(SysConexao sysConexao, int processoId, int cfopId) {
        // The LEFT JOIN means a process with no phase still yields a row, and the CASE on its null
        // phase CFOP gives 0. A missing process yields no row and a null value. Both count as
        // invalid below.
        String query = "SELECT (CASE WHEN F.CFACFOPID=? THEN 1 ELSE 0 END) [IDValido] \n" +
                "  FROM Processos P WITH(NOLOCK) \n" +
                "     LEFT JOIN CFOPsFases F WITH(NOLOCK) ON P.ProcCFOPsFaseID=F.CFOPsFase_ID \n" +
                " WHERE P.Processo_ID=?";
        // The order follows the placeholders: the CFOP id fills the CASE and the process id fills
        // the WHERE.
        Object[] parametros = new Object[] { cfopId, processoId };
        Integer retorno = (Integer) sysConexao.readValorUnico(query, parametros, "IDValido");

        if (retorno == null || retorno == 0) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Obter a versão do sistema.
     * 
     * @return String da versão do sistema.
     */
    public static String getVersao() {
        return Constantes.Versao;
    }

    /**
     * Verificar versão do sistema a partir de uma String base.
     * 
     * @param versao String base (Ex.: 7.00.01b)
     * @return Booleano se a versão do sistema é válida quando comparada com a String passada.
     */
    public static boolean verificaVersao(String versao) {

        char versaoChar = "c".charAt(0);
        String versaoNum = "7.03.02";

        // The version becomes one integer. The dots are removed and the character code of the
        // trailing letter is appended as three decimal digits. For "7.03.02" with 'c' (code 99)
        // this gives "70302" + "099" = 70302099.
        Integer versaoSys = Integer.valueOf(versaoNum.replaceAll("[.]", "") + String.format("%03d", (int) versaoChar));

        versaoChar = versao.charAt(versao.length() - 1);
        versaoNum = versao.substring(0, versao.length() - 1);

        // The argument is encoded the same way, so its last character must be the letter.
        // "7.00.01b" becomes "70001" + "098" = 70001098. An empty string throws at charAt, and a
        // remainder that is not digits and dots throws NumberFormatException.
        Integer versaoAux = Integer.valueOf(versaoNum.replaceAll("[.]", "") + String.format("%03d", (int) versaoChar));

        // This is true when the given version encodes to a value at least equal to the built-in
        // one. With the example above, 70302099 <= 70001098 is false.
        if (versaoSys <= versaoAux) {
            return true;
        }
        else {
            return false;
        }

    }

    /**
     * Exibir uma query.
     * 
     * @param sysConexao SysConexao.
     * @param titulo Título exibido.
     * @param query Instruções SQL.
     * @param parametros Array dos parâmetros.
     */
    public static void showQuery(SysConexao sysConexao, String titulo, String query, Object[] parametros) {
        String nome = "";
        // The query runs as a derived table named T, and "0=0" is a where clause that keeps every
        // row. The parameters are bound inside it.
        String from = "(" + query + ") T";
        SysEscopo sysEscopo = new SysEscopo(sysConexao, nome, nome, null, "*", from, "0=0", parametros, null);
        CadastroNavegacao cadastroNavegacao = new CadastroNavegacaoGrade(sysEscopo) {
            @Override
            public String getName() {
                // The grid reports the given title as its name.
                return titulo;
            }
        };
        cadastroNavegacao.showPanel();
    }

    /**
     * Abrir uma URL no navegador padrão do PC em uso.
     * 
     * @param url Endereço de internet para ser aberto.
     * @return Booleano para informar se funcionou ou não.
     */
    public static boolean abreUrl(String url) {
        // getDesktop throws when the desktop is not supported, and that exception is not caught
        // here.
        Desktop desktop = Desktop.getDesktop();
        URI uri = null;

        try {
            // A malformed URL returns false instead of throwing.
            uri = new URI(url);
        }
        catch (URISyntaxException e) {
            e.printStackTrace();
            return false;
        }
        try {
            // A failure to launch the browser also returns false. Both failure cases print the
            // stack trace.
            desktop.browse(uri);
        }
        catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
