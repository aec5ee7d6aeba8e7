package com.quadelor.jbusiness.gui;

import com.quadelor.ISelectable;
import com.quadelor.SelectionManager;
import com.quadelor.UtilString;
import com.quadelor.jbusiness.gui.formRelatorio.Relatorio;
import com.quadelor.jbusiness.sys.SysRuntime;
import com.quadelor.sys.SysDicionario;
import com.quadelor.sys.SysExecucao;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.Set;

import javax.swing.FocusManager;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

/**
 * Workplaces é o espaço de trabalho do usuário
 * Ele pode ter várias Workplace e seus SplitPanes e TabbedPanes ...
 *
 */

public class Workplace extends JPanel implements Externalizable, ISelectable {

    // Tornando desprezivel a serializable
    private static final long serialVersionUID = 1L;

    // Um Workplace pode ser um SplitPane ou um TabbedPane
    private WorkplaceSplitPane wSplitPane = null;
    private WorkplaceTabbedPane wTabbedPane = null;


    // ISelect
    protected ISelectable iSelectableParent;
    // Frame no caso do Workplace ser transformado em JFrame
    protected JFrame jFrame;

    /**
     * Contrutor de uma Workplace
     */
    public Workplace() {
        // Chama o construtor principal
        this(null, null);
    }

    /**
     * Contrutor de uma Workplace com tabuladores.
     *
     * @param wTabbedPane TabbedPane ( wTabbedPane) a ser colocado na Workplace
     */
    public Workplace(WorkplaceTabbedPane wTabbedPane) {
        // Chama o construtor principal
        this(wTabbedPane, null);
    }

    /**
     * Contrutor Auxiliar ( contrutor da classe)
     *
     * @param component componente inicial (menu, edit, etc)
     */
    public Workplace(Component component) {
        // Chama o construtor principal
        this(null, component);
    }

    /**
     * Contrutor Auxiliar ( contrutor da classe)
     *
     * @param wTabbedPane tabbedPannel ( wTabbedPane)
     * @param component  componente inicial (menu, edit, etc)
     */
    public Workplace(WorkplaceTabbedPane wTabbedPane, Component component) {

        // Seta o layout
        this.setLayout(new BorderLayout());

        // Incializacoes
        if (wTabbedPane == null) {
            // Every constructor leaves the Workplace holding a tab pane and never a split pane.
            wTabbedPane = new WorkplaceTabbedPane();
        }

        // Proprieda WorkplaceTabbedPane
        this.setWTabbedPane(wTabbedPane);

        // Se componente nao eh nulo, entao adiciona no TabbedPane
        if (component != null) {
            // This adds to the field set just above, which is the same pane as the argument or the
            // newly created default.
            this.wTabbedPane.add(component);
        }
    }


    // Metodos
    // -------
    /**
     * Exibe um componente no Workplace ativo ou Desktops.
     * Se o componente já estiver em aberto, ele apenas é selecionado
     * Vai procurar o Workplace mais próximo do ele foi passado,
     * ou o mais próximo do que está selecionado
     *
     * @param component Componente a ser exibido
     * @return Workplace do componente
     */
    public WorkplaceTabbedPane showComponent(Component component) {

        // Resultado a ser retornado
        WorkplaceTabbedPane wtp;
        // -----------------------------------

        // Procura a Workplace do componente
        wtp = WorkplaceTabbedPane.findWorkplaceTabbedPaneOfComponent(component);

        // Não tem Workplace deste component, colocaremos em 1!
        if (wtp == null) {
            // Encontra a Workplace mais próxima da selecionada
            wtp = findWTabbedPane();
        }

        // Agora, se não tem Workplace, tenta...
        if (wtp == null) {
            // Cria uma Workplace padrão
            wtp = WorkplaceTabbedPane.criaWTabbedPane(component);
            // setWTabbedPane empties this Workplace first, so a split pane held here is replaced
            // by the new tab pane.
            setWTabbedPane(wtp);
        }

        // Já a Workplace na mão, agora exibe o componente nela
        wtp.showComponent(component);

        // Retorna a Workplace modificada
        return wtp;
    }


    /**
     *  Retorna o workplace pai (maior) deste workplace.
     *  Este Workplace pode ter vários Workplace, cada do seus splitPanes e tabbedPanes.
     *
     * @return Workplace pai deste Workplace
     */
    public Workplaces getWorkplaces() {
        // -----------------------------------
        Workplaces workplaces;
        // -----------------------------------

        // Procura o Workplaces pai deste Workplace
        workplaces = Workplaces.findWorkplacesOfComponent(this);

        // Retorna o Workplace pai deste Workplace
        return workplaces;
    }

    /**
     *  Retorna o tabuleador mais próximo da Workplace ativa
     * @return Workplace mais próximo do ativo, senão tiver nenhum retorna null
     */
    public WorkplaceTabbedPane findWTabbedPane() {

        // Lista com todos os Tabuladores
        Set<WorkplaceTabbedPane> lst = getWorkplaceTabbedPanes();

        // Encontra o workplace mais próximo do focado
        LinkedList<WorkplaceTabbedPane> listaWTabbedPane = new LinkedList<>(lst);
        //-----------------------------------------
        // Cria ordenação dos wtabbedPanes
        Comparator<WorkplaceTabbedPane> comp = new Comparator<WorkplaceTabbedPane>() {
            @Override
            public int compare(WorkplaceTabbedPane wtp1, WorkplaceTabbedPane wtp2) {

                // Tabulador atualmente selecionado
                WorkplaceTabbedPane wtpSelected = (WorkplaceTabbedPane) SelectionManager.getSelected(WorkplaceTabbedPane.class);

                // Nunca pode o selecionado ser o primeiro
                if (wtp1 == wtpSelected) {
                    // The pane currently selected in SelectionManager always sorts after every
                    // other pane, so it is returned only when it is the sole tab pane. The
                    // selected pane is looked up again on every comparison.
                    return Integer.MAX_VALUE;
                }
                if (wtp2 == wtpSelected) {
                    return Integer.MIN_VALUE;
                }

                // 1 - Se não for igual, então escolhe o menor
                if (wtp1.getComponentCount() != wtp2.getComponentCount()) {
                    // When component counts differ, the pane with fewer components comes first.
                    // For example, 2 against 5 gives -3.
                    return wtp1.getComponentCount() - wtp2.getComponentCount();
                }

                // 2 - Compara pela distância entre os centros
                if (wtp1.isShowing() && wtp2.isShowing() && wtpSelected != null && wtpSelected.isShowing()) {
                    // getLocationOnScreen only works on a showing component, hence the isShowing
                    // guard. Panes that are not showing compare as equal, and the stable sort
                    // keeps their order from the set copy.
                    Point p1 = wtp1.getLocationOnScreen();
                    // The location is moved to the pane's centre. For example, a pane at (100, 50)
                    // sized 400x300 has its centre at (300, 200).
                    p1.translate(wtp1.getWidth() / 2, wtp1.getHeight() / 2);
                    Point p2 = wtp2.getLocationOnScreen();
                    p2.translate(wtp2.getWidth() / 2, wtp2.getHeight() / 2);
                    Point ps = wtpSelected.getLocationOnScreen();
                    ps.translate(wtpSelected.getWidth() / 2, wtpSelected.getHeight() / 2);
                    return Double.compare(p1.distance(ps), p2.distance(ps));
                } else {
                    return 0;
                }
            }
        };
        // ordena a lista de tabuladores

        Collections.sort(listaWTabbedPane, comp);
        // -----------------------------------------


        // Retorna o primeiro da lista
        if (listaWTabbedPane.isEmpty()) {
            // This returns null only when this Workplace contains no tab pane. showComponent then
            // creates one.
            return null;
        } else {
            return listaWTabbedPane.getFirst();
        }
    }

    /**
     *  Retorna os Tabuladores do Workplaces.
     *
     * @return Set com todos os Workplace Tabulados do Workplaces
     */
    public Set<WorkplaceTabbedPane> getWorkplaceTabbedPanes() {

        return WorkplaceTabbedPane.getWorkplaceTabbedPanes(this);
    }

    public WorkplaceSplitPane getJSplitPane() {
        return wSplitPane;
    }

    /**
     * After either setter runs, at most one of wSplitPane and wTabbedPane is non-null. Unlike
     * setWTabbedPane, this setter does not revalidate, so the caller must, as closeWorkplace does.
     */
    public void setWSplitPane(WorkplaceSplitPane wSplit) {

        // Remove todos os componentes da Workplace
        this.removeAll();

        // Seta o JSplitPane (Centro)
        this.add(wSplit, BorderLayout.CENTER);

        // Guarda o wSplitPane
        this.wSplitPane = wSplit;

        // Anula o WTabbedPane
        this.wTabbedPane = null;
    }

    public WorkplaceTabbedPane getWTabbedPane() {
        return wTabbedPane;
    }

    public void setWTabbedPane(WorkplaceTabbedPane wtPane) {

        // Remove todos os componentes da Workplace
        this.removeAll();

        // Seta o WTabbedPane (Centro)
        this.add(wtPane, BorderLayout.CENTER);

        // Guarda o wTabbedPane
        this.wTabbedPane = wtPane;

        // Anula o WSplitPane
        this.wSplitPane = null;

        // Refresh
        this.revalidate();
    }

    /**
     * Extrai o Workplace de um conjuntos de janelas (awt/swing), com seus componentes.
     *
     * @param windows Arvore com janelas
     * @return Lista com todos os Workplace extraido
     */
    static ArrayList<Workplace> extractWorkplaces(Window[] windows) {
        // ---------------------------
        ArrayList<Workplace> lst = null;
        // ---------------------------

        // Inicializa a lista
        lst = new ArrayList<Workplace>();

        // Extrai todos os Workplace com seus componentes, para cada janela
        for (Window win : windows) {
            // Extrai todos os Workplace da Janela
            ArrayList<Workplace> wps = extractWorkplacesOfComponent(win);
            // The helper returns null only for a null component. Empty lists are skipped.
            if (wps != null && !wps.isEmpty()) {
                lst.addAll(wps);
            }
        }

        // Retorna a lista dos Workplace
        return lst;
    }

    /**
     * Procura pelos Workplace da componente
     *
     * @param comp Componente a ser pesquisado o Workplace
     * @return Lista de todos os workplaces do componente
     */
    static ArrayList<Workplace> extractWorkplacesOfComponent(Component comp) {
        // --------------------------------------

        // Componente nulo não tem Workplace
        if (comp == null) {
            return null;
        }

        // Inicilizacoes
        ArrayList<Workplace> lst = new ArrayList<Workplace>();

        // se for um Workplace, eaddiciona e retorna
        if (comp instanceof Workplace) {
            // The search does not go inside a Workplace, so only the outermost Workplaces of each
            // branch are collected.
            Workplace wp = (Workplace) comp;
            lst.add(wp);
            // Senão for um Workplace, pesquisa os componentes à procura do Workplace
        } else if (comp instanceof Container) {
            Container cont = (Container) comp;
            for (Component c : cont.getComponents()) {
                // Procura recursivamente os Workplace nos dos componentes
                ArrayList<Workplace> wps = extractWorkplacesOfComponent(c);
                if (wps != null) {
                    lst.addAll(wps);
                }
            }
            return lst;
        }

        // Retorna a lista
        return lst;

    }

    /**
     * Fecha a Workplace do JTabbedPane ou do JSplitPane
     *
     * @param workplace
     */
    public static void closeWorkplace(Workplace workplace) {
        // --------------------------------------------
        Workplace topWorkplace = null;
        // Closing a Workplace only works when it sits directly in a WorkplaceSplitPane and that
        // split sits directly in a Workplace. The surviving sibling's content is then moved up
        // into that outer Workplace, replacing the split.
        Workplace baseWorkplace = null;
        Component pane = null;
        // --------------------------------------------

        // Se o componente não estiver em um SplitPane, não faz nada
        if (workplace.getParent() instanceof WorkplaceSplitPane) {
            WorkplaceSplitPane split = (WorkplaceSplitPane) workplace.getParent();

            pane = null;
            // For JSplitPane, top and bottom are the same slots as left and right. Each branch
            // finds the other half of the split.
            if (split.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
                if (split.getLeftComponent() == workplace) {
                    pane = split.getRightComponent();
                }

                if (split.getRightComponent() == workplace) {
                    pane = split.getLeftComponent();
                }
            } else {
                if (split.getTopComponent() == workplace) {
                    pane = split.getBottomComponent();
                }

                if (split.getBottomComponent() == workplace) {
                    pane = split.getTopComponent();
                }
            }

            // Encontrou a base Workplace a ser inserida
            if (pane instanceof Workplace) {
                baseWorkplace = (Workplace) pane;
            }

            // Encontrou a parent, deve ser Workplace!
            if (split.getParent() instanceof Workplace) {
                topWorkplace = (Workplace) split.getParent();
            }
        }

        // Se não tem TopWorkplace, então não faz nada
        if (topWorkplace == null) {
            //  Não tem como efetuar o close!!!
            return;
        }

        // Transfere o Tabuleador da base
        if (baseWorkplace != null && baseWorkplace.getWTabbedPane() != null) {
            // Adding the sibling's pane to the outer Workplace takes it out of the sibling. The
            // setter's removeAll also discards the split and the closed Workplace. Because a
            // Workplace holds only one of the two panes, at most one of these transfers runs.
            topWorkplace.setWTabbedPane(baseWorkplace.getWTabbedPane());
        }

        // Transfere o Split da Base
        if (baseWorkplace != null && baseWorkplace.getJSplitPane() != null) {
            topWorkplace.setWSplitPane(baseWorkplace.getJSplitPane());
        }

        // Valida o Workplace
        topWorkplace.revalidate();

    }

    // Retorna a estrutura interna da Workplace
    public String getEstrutura(int nivel) {

        String jText = "";
        // ---------------

        jText = "Nivel: " + nivel + "\n";

        // É um SplitPane
        if (wSplitPane != null) {
            jText += "    SPLITPANE" + "\n";

            // Split Horizontal
            if (wSplitPane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
                jText += "    " + "SPLIT HORIZONTAL:" + "\n";

                // Painel Esquerdo
                if (wSplitPane.getLeftComponent() instanceof Workplace) {
                    jText += "        " + "WORKPLACE ESQUERDO:" + "\n";
                    Workplace wp = (Workplace) wSplitPane.getLeftComponent();
                    // The nested structure is built with level + 1, and the final replaceAll
                    // indents every line again by this level. Deeper levels therefore accumulate
                    // indentation.
                    jText += "          " + wp.getEstrutura(nivel + 1) + "\n";
                } else {
                    jText += "        " + "COMPONENTE ESQUERDO:" + "\n";
                    jText += "          " + wSplitPane.getLeftComponent().toString() + "\n";
                }
                // Painel Direito
                if (wSplitPane.getRightComponent() instanceof Workplace) {
                    jText += "        " + "WORKPLACE DIREITO:" + "\n";
                    Workplace wp = (Workplace) wSplitPane.getRightComponent();
                    jText += "          " + wp.getEstrutura(nivel + 1) + "\n";
                } else {
                    jText += "        " + "COMPONENTE DIREITO:" + "\n";
                    jText += "          " + wSplitPane.getRightComponent().toString() + "\n";
                }

            }

            if (wSplitPane.getOrientation() == JSplitPane.VERTICAL_SPLIT) {
                jText += "    " + "SPLIT VERTICAL" + "\n";

                // Painel Superior
                if (wSplitPane.getTopComponent() instanceof Workplace) {
                    jText += "        " + "WORKPLACE DE CIMA:" + "\n";
                    Workplace wp = (Workplace) wSplitPane.getTopComponent();
                    jText += "          " + wp.getEstrutura(nivel + 1) + "\n";
                } else {
                    jText += "        " + "COMPONENTE DE CIMA:" + "\n";
                    jText += "          " + wSplitPane.getTopComponent().toString() + "\n";
                }
                // Painel Inferior
                if (wSplitPane.getBottomComponent() instanceof Workplace) {
                    jText += "        " + "WORKPLACE DE BAIXO:" + "\n";
                    Workplace wp = (Workplace) wSplitPane.getBottomComponent();
                    jText += "          " + wp.getEstrutura(nivel + 1) + "\n";
                } else {
                    jText += "        " + "COMPONENTE DE BAIXO:" + "\n";
                    jText += "          " + wSplitPane.getBottomComponent().toString() + "\n";
                }
            }
            // É um TabbedPane
        } else if (wTabbedPane != null) {
            // Mostra os tabs existentes
            jText += "    " + "TABBEDPANE:" + "\n";
            for (int i = 0; i < wTabbedPane.getTabCount(); i++) {
                jText += "      " + wTabbedPane.getTabTitleAt(i) + "\n";
            }
        } else {
            // With neither pane present, the whole text, including the level header, is replaced.
            jText = "erro";
        }

        // Adiciona os espaços
        jText = jText.replaceAll("(?m)^", UtilString.num2Space(nivel * 4));

        return jText;
    }

    @Override
    public String getName() {
        // An unset or empty name falls back to the dictionary term "workplacePadrao".
        if (super.getName() == null || super.getName().isEmpty()) {
            return SysDicionario.getDicionarioTermo("workplacePadrao");

        } else {
            return super.getName();
        }
    }

    /**
     * Exibe o Workplace como JFrame desconectado da parte principal
     *
     * @param titulo Título de onde será exibido o FRAME
     * @return JFrame que está sendo exibido
     */
    public JFrame showFrame(String titulo) {
        // Workplace mais próximo do keyboard
        ISelectable iSelectable;
        // --------------------------------

        // Se ja tem um frame, retoma o frame
        if (this.jFrame != null) {
            // While a frame is open, repeated calls return the same frame and ignore the new
            // title.
            return this.jFrame;
        }

        // Cria uma janela se não tem
        jFrame = new JFrame();

        // Exibe o Frame no tamanho da tela
        Dimension tela = Toolkit.getDefaultToolkit().getScreenSize();

        // Seta o tamanho do ARTICLE
        this.setPreferredSize(new Dimension((int) (tela.width * 0.9), (int) (tela.height * 0.9)));

        // Para gerenciar a seleção deste componente ao sair
        iSelectable = this;
        // Seta o ícone do frame
        jFrame.setIconImage(SysExecucao.getLogo());
        // Pega a workplaces mais próxima
        final Workplaces parentWorkplaces = (Workplaces) SwingUtilities.getAncestorOfClass(Workplaces.class, this);
        // The parent window and Workplaces are captured before this Workplace is moved into the
        // frame's own Workplaces. This way they refer to where it was before detaching.
        final Window parentWindow = FocusManager.getCurrentManager().getFocusedWindow();

        // Seta o listener de saida de Janela
        jFrame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {

                // Obtem o Workplaces de runtime
                Workplaces workplaces = SysRuntime.getWorkplaces();

                // Se contem um Workplace Mãe, anexa a ela, senão considerado desnecessário
                // Vai somente fechar o Workplace
                if (workplaces != null && parentWorkplaces != null) {
                    // Anexa o ARTICLE ao Workplaces
                    workplaces.add(Workplace.this);
                } else {
                    // Requisita o fechamento da FORM, para elementos de "gerenciamento" batizarem
                    SelectionManager.requestClose(iSelectable);
                }

                // Destroi o JFrame
                jFrame.dispose();
                jFrame = null;
            }
        });

        // Aciciona o ARTICLE no centro da JFrame
        // ---------------------------------------------------------------
        // Cria um Workplace de JFrame
        Workplaces workplaces = new Workplaces();
        // Adiciona o ARTICLE neste Workplaces de JFrame
        workplaces.add(this);
        // Seta o conteúdo do JFRAME
        jFrame.setContentPane(workplaces);
        // ---------------------------------------------------------------

        // Dimensiona o frame para o exato tamanho necessário
        jFrame.pack();

        // Seta o título da janela
        jFrame.setTitle(titulo);

        // Posiciona o novo Workplace, Bem em cima da Parent window...
        jFrame.setLocationRelativeTo(parentWindow);

        // Exibe o Workplaces
        jFrame.setVisible(true);

        // Retorna o frame
        return jFrame;
    }

    @Override
    public void setISelectableParent(ISelectable select) {
        iSelectableParent = select;
    }

    @Override
    public ISelectable getISelectableParent() {
        return iSelectableParent;
    }

    @Override
    public ISelectable[] getISelectableComponents() {
        // The split pane takes precedence. An empty array is returned once both panes are cleared,
        // as after wasRequestClose.
        if (wSplitPane != null) {
            return new ISelectable[]{wSplitPane};
        }
        if (wTabbedPane != null) {
            return new ISelectable[]{wTabbedPane};
        }
        return new ISelectable[0];
    }

    @Override
    public void wasSelected() {
    }

    @Override
    public void wasUnSelected() {
    }

    @Override
    public boolean canClose(ISelectable select) {

        // Se existe o TABBED e não pode fechar, volta com false
        if (wTabbedPane != null && !wTabbedPane.canClose(select)) {
            // Closing is allowed only when every pane present agrees. The tab pane is asked first.
            return false;
        }

        // Se existe o SPLIT e não pode fechar, volta com false
        if (wSplitPane != null && !wSplitPane.canClose(select)) {
            return false;
        }

        return true;
    }

    @Override
    public void wasRequestClose(ISelectable select) {
        // Only the references are cleared. The child components stay in this panel.
        this.wTabbedPane = null;
        this.wSplitPane = null;
    }

    @Override
    public String toString() {
        return "Workplace[" + this.getName() + "]";
    }

    //----------------------------------
    // Inicio da Seriazable
    //----------------------------------
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {

        // Limpa as janelas de formRelatorio e os componentes de fora do framework
        for (WorkplaceTabbedPane wt : WorkplaceTabbedPane.getWorkplaceTabbedPanes(this)) {
            // Serializing changes the live screen as well. Relatorio tabs are removed from every
            // tab pane before writing. So is any component whose class name does not contain
            // "java.", "javax." or "com.quadelor." anywhere in its full name. getComponents returns
            // an array, so removing inside this loop does not disturb the iteration.
            for (Component comp : wt.getComponents()) {
                if (comp instanceof Relatorio) {
                    wt.remove(comp);
                } else {
                    String className = comp.getClass().getName();
                    if (!(className.contains("java.") || className.contains("javax.") || className.contains("com.quadelor."))) {
                        // Eh um componente fora do contexto framework, eh removido
                        wt.remove(comp);
                    }
                }
            }
        }

        // The write order, tabbed pane first and split pane second, must match the read order in
        // readExternal.
        out.writeObject(wTabbedPane);
        out.writeObject(wSplitPane);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {

        // Externalizable builds the object with the public no-arg constructor first, so a default
        // tab pane already exists here. It stays in place when both values read back are null.
        WorkplaceTabbedPane wtp = (WorkplaceTabbedPane) in.readObject();
        WorkplaceSplitPane wsp = (WorkplaceSplitPane) in.readObject();

        if (wtp != null) {
            this.setWTabbedPane(wtp);
        }

        // This runs after the tab pane is set, so if both values are non-null the split pane wins
        // and the tab pane is dropped.
        if (wsp != null) {
            this.setWSplitPane(wsp);
        }
    }
}
