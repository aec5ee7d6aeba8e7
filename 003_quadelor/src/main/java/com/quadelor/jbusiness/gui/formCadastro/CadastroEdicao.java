/*
 * Shows one record of a table as a two-column Swing grid and lets the user read, edit and act on
 * it. Column 0 holds each field's label and column 1 its value; the value is drawn and edited by
 * components that the renderer and editor factories build. The bound SysDetalheFormatado decides
 * which fields are rows, and the inner table model reads from it. The model also listens to the
 * detail, so loads, updates and invalidations repaint single cells or the whole grid and then
 * restore the selection. The panel listens to the table's selection, editor, focus and mouse
 * events and to the detail's selection events. Named actions wired by initAcoes call the
 * @ActionExtension methods for navigation, editing, help, search, clipboard and record insertion
 * or deletion.
 */
package com.quadelor.jbusiness.gui.formCadastro;

import com.quadelor.Conversion;
import com.quadelor.Debug;
import com.quadelor.ISelectable;
import com.quadelor.SelectionManager;
import com.quadelor.UtilString;
import com.quadelor.jbusiness.gui.Panel;
import com.quadelor.jbusiness.gui.WorkplaceTabbedPane;
import com.quadelor.jbusiness.gui.celleditors.CellEditorFactory;
import com.quadelor.jbusiness.gui.celleditors.CellRendererFactory;
import com.quadelor.jbusiness.gui.celleditors.DBCampo;
import com.quadelor.jbusiness.gui.components.CampoCombo;
import com.quadelor.jbusiness.gui.components.CampoPassword;
import com.quadelor.jbusiness.gui.panels.EditObjetoComplexo;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.sys.SysRuntime;
import com.quadelor.jbusiness.uteis.ObjetoComplexo;
import com.quadelor.swing.Acoes;
import com.quadelor.swing.ActionExtension;
import com.quadelor.swing.IPanelEditorSysValor;
import com.quadelor.swing.JOptionPane;
import com.quadelor.swing.MultiLineToolTip;
import com.quadelor.sys.SysDicionario;
import com.quadelor.sys.campo.IfDataType;
import com.quadelor.sys.campo.SysCampo;
import com.quadelor.sys.campo.SysCampoFormatado;
import com.quadelor.sys.detalhe.SysDetalhe;
import com.quadelor.sys.detalhe.SysDetalheFormatado;
import com.quadelor.sys.escopo.SysEscopo;
import com.quadelor.sys.escopo.SysEscopoFormatado;
import com.quadelor.sys.filtro.SysFiltro;
import com.quadelor.sys.filtro.SysFiltroBooleanAnd;
import com.quadelor.sys.filtro.SysFiltroCampo;
import com.quadelor.sys.filtro.SysFiltroCampoIsNull;
import com.quadelor.sys.filtro.SysFiltroCampoNil;
import com.quadelor.sys.filtro.SysFiltroTabela;
import com.quadelor.sys.tabela.SysTabela;
import com.quadelor.sys.tabela.SysTabelaFormatada;
import com.quadelor.sys.valor.SysRegistro;
import com.quadelor.sys.valor.SysValor;
import com.quadelor.sys.valor.SysValorObject;
import com.quadelor.sys.valor.SysValorVarchar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.JToolTip;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class CadastroEdicao extends Panel implements SysDetalhe.SysDetalheListener, PopupMenuListener, ListSelectionListener, PropertyChangeListener, MouseListener {

  private static final long serialVersionUID = 1L;

  /**
   * Walks every tab of every WorkplaceTabbedPane and unwraps Cadastro tabs to their inner edit
   * panel. It returns the first panel whose detail is this exact instance, or null when no tab
   * shows it.
   */
  public static CadastroEdicao findCadastroEdicao(SysDetalheFormatado sysDetalhe) {
    Set<WorkplaceTabbedPane> workplaceTabbedPanes = WorkplaceTabbedPane.getWorkplaceTabbedPanes();
    for (WorkplaceTabbedPane workplaceTabbedPane : workplaceTabbedPanes) {
      for (int tabIndex = 0; tabIndex < workplaceTabbedPane.getTabCount(); tabIndex++) {
        Component component = workplaceTabbedPane.getComponentAt(tabIndex);
        CadastroEdicao cadastroEdicao;
        if (component instanceof Cadastro) {
          Cadastro cadastro = (Cadastro) component;
          cadastroEdicao = cadastro.getCadastroEdicao();
        } else if (component instanceof CadastroEdicao)
          cadastroEdicao = (CadastroEdicao) component;
        else
          continue;
        // Compares references, not equals(), so two equal but distinct detail objects do not
        // match.
        if (cadastroEdicao.getSysDetalhe() == sysDetalhe)
          return cadastroEdicao;
      }
    }

    return null;
  }

  /**
   * Passes null, which setSysDetalhe ignores, so this class installs no model until setSysDetalhe
   * or readExternal runs with a real detail.
   */
  public CadastroEdicao() {
    this(null);
  }

  /**
   * Components are built first because initAcoes attaches actions to the menus, header toolbar and
   * table. setSysDetalhe comes last and looks actions up by name.
   */
  public CadastroEdicao(SysDetalheFormatado sysDetalhe) {
    initComponents();
    initAcoes();
    setSysDetalhe(sysDetalhe);
  }

  @Override
  public void initComponents() {
    // The help dialog is non-modal and reused. showHelpTabela and showHelpCampo only swap its
    // message and title, then show it.
    jDialogHelp.setSize(new Dimension(500, 250));
    jDialogHelp.setModal(false);
    jDialogHelp.setResizable(true);

    SysDicionario sysDicionario;

    // The tab and group menus take their label and tooltip from the dictionary. They register this
    // panel as a popup listener so that their items are rebuilt each time they open.
    sysDicionario = SysDicionario.getDicionario("menuAbas");
    jPopupMenuAbas.setLabel(sysDicionario.getDicionarioTermo());
    jPopupMenuAbas.setToolTipText(sysDicionario.getTextoAjuda());
    jPopupMenuAbas.addPopupMenuListener(this);

    sysDicionario = SysDicionario.getDicionario("menuGrupos");
    jPopupMenuGrupos.setLabel(sysDicionario.getDicionarioTermo());
    jPopupMenuGrupos.setToolTipText(sysDicionario.getTextoAjuda());
    jPopupMenuGrupos.addPopupMenuListener(this);

    jPopupMenuCampos.setLabel(SysDicionario.getDicionarioTermo("menuCampos"));

    jPopupMenuCampo.setLabel(SysDicionario.getDicionarioTermo("menuCampo"));
    // Both field menus are listened to so that validaAcoes runs just before either one appears,
    // enabling actions for the currently selected field.
    jPopupMenuCampo.addPopupMenuListener(this);

    jPopupMenuCampoShift.setLabel(SysDicionario.getDicionarioTermo("menuCampoShift"));
    jPopupMenuCampoShift.addPopupMenuListener(this);

    // Stops JTable from starting an edit when a key is typed; editing starts through the
    // edit-begin key bindings instead.
    jTable.putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
    jTable.getTableHeader().setDefaultRenderer(headerRenderer);
    jTable.getTableHeader().setReorderingAllowed(false);
    jTable.getTableHeader().setResizingAllowed(false);
    // Renderers and the editor are chosen by column class: the model reports SysCampo for column 0
    // and SysValor for column 1.
    jTable.setDefaultRenderer(SysCampo.class, new LblRenderer());
    jTable.setDefaultRenderer(SysValor.class, new CpoRenderer());
    jTable.setDefaultEditor(SysValor.class, new CpoEditor());
    jTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
    // With focus traversal keys disabled, Tab and Shift+Tab reach the table's own key bindings
    // instead of moving focus to another component.
    jTable.setFocusTraversalKeysEnabled(false);
    jTable.setCellSelectionEnabled(true);
    jTable.setPreferredSize(null);
    jTable.setShowGrid(false);
    jTable.setDragEnabled(false);
    jTable.setDropTarget(new DropTarget());
    // Lets focusGained move the selection onto the value column whenever the table gets focus.
    jTable.addFocusListener(this);

    jScrollPane.getViewport().setBackground(Color.white);
    jScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    jScrollPane.setFocusable(false);
    jScrollPane.setViewportView(jTable);

    this.setLayout(new BorderLayout());
    this.add(jScrollPane, BorderLayout.CENTER);

    // Single selection keeps exactly one field current. The listener feeds valueChanged, which
    // passes the selection on to the detail.
    ListSelectionModel cadastroEdicaoSelectionModel = jTable.getSelectionModel();
    cadastroEdicaoSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    cadastroEdicaoSelectionModel.addListSelectionListener(this);
    jTable.setSelectionModel(cadastroEdicaoSelectionModel);

    // JTable fires "tableCellEditor" when an editor is installed or removed; propertyChange turns
    // that into the value's editing flag.
    jTable.addPropertyChangeListener("tableCellEditor", this);
    jTable.addMouseListener(this);
    // The header gets the same listener so that clicks on the column-0 header can reach its
    // toolbar buttons and menus.
    jTable.getTableHeader().addMouseListener(this);
  }

  @Override
  public void popupMenuWillBecomeVisible(PopupMenuEvent evt) {
    // The tab and group menus are rebuilt from the detail's current lists on every opening, so new
    // tabs or groups appear without extra wiring.
    Object source = evt.getSource();
    if (source == jPopupMenuAbas) {
      JPopupMenu jPopupMenu = (JPopupMenu) evt.getSource();
      montaMenuAbas(jPopupMenu);
    } else if (source == jPopupMenuGrupos) {
      JPopupMenu jPopupMenu = (JPopupMenu) evt.getSource();
      montaMenuGrupos(jPopupMenu);
    } else if ((source == jPopupMenuCampo) || (source == jPopupMenuCampoShift))
      validaAcoes();
  }

  /**
   * Builds one item per tab id, each with the command "#"+id and the detail stored as a client
   * property. Ids above zero are named by the connection; any other id gets the dictionary's
   * all-fields term. Example: ids {0, 7} give "#0" with the all-fields label and "#7" labelled
   * getAbaNome(7).
   */
  public void montaMenuAbas(JPopupMenu jPopupMenu) {
    Integer[] abaIds = sysDetalhe.getAbas();
    SysConexao sysConexao = getSysConexao();
    jPopupMenu.removeAll();
    for (Integer abaId : abaIds) {
      JMenuItem jMenuItem = new JMenuItem(actionSelecionaAba);
      jMenuItem.setActionCommand("#" + abaId);
      String text = SysDicionario.getDicionarioTermo("colunaCamposTodos");
      if (abaId > 0)
        text = sysConexao.getAbaNome(abaId);
      jMenuItem.setText(text);
      jMenuItem.putClientProperty("sysDetalhe", sysDetalhe);
      jPopupMenu.add(jMenuItem);
    }
  }

  /**
   * Builds one item per group. The displayed text drops "&" but the command keeps it, so "&Dados"
   * shows as "Dados" with the command "&Dados". The null group gets the literal command
   * "colunaCamposTodos", which actionSelecionaGrupo maps back to null.
   */
  public void montaMenuGrupos(JPopupMenu jPopupMenu) {
    String[] grupos = sysDetalhe.getGrupos();
    jPopupMenu.removeAll();
    for (String grupo : grupos) {
      JMenuItem jMenuItem = new JMenuItem(actionSelecionaGrupo);
      String text = SysDicionario.getDicionarioTermo("colunaCamposTodos");
      if (grupo != null) {
        text = grupo.replace("&", "");
        jMenuItem.setActionCommand(grupo);
      } else
        jMenuItem.setActionCommand("colunaCamposTodos");
      jMenuItem.setText(text);
      jMenuItem.putClientProperty("sysDetalhe", sysDetalhe);
      jPopupMenu.add(jMenuItem);
    }
  }

  @Override
  public void popupMenuWillBecomeInvisible(PopupMenuEvent evt) {
  }

  @Override
  public void popupMenuCanceled(PopupMenuEvent evt) {
  }

  /**
   * Handles only items that sit in the tab menu and carry a detail. The text after the leading "#"
   * is converted to an Integer; a null result aborts. The header is repainted because its column-0
   * title comes from the detail.
   */
  private AbstractAction actionSelecionaAba = new AbstractAction("actionSelecionaAba") {

    private static final long serialVersionUID = 1L;

    @Override
    public void actionPerformed(ActionEvent evt) {
      if (!(evt.getSource() instanceof JMenuItem))
        return;
      JMenuItem jMenuItem = (JMenuItem) evt.getSource();
      if (jMenuItem.getParent() != jPopupMenuAbas)
        return;
      SysDetalheFormatado sysDetalhe = (SysDetalheFormatado) jMenuItem.getClientProperty("sysDetalhe");
      if (sysDetalhe == null)
        return;
      String actionCommand = evt.getActionCommand();
      if (!actionCommand.startsWith("#"))
        return;
      Integer abaId = Conversion.toInteger(UtilString.right(actionCommand, -1));
      if (abaId == null)
        return;
      sysDetalhe.setSelectedAbaId(abaId);
      jTable.getTableHeader().repaint();
    }
  };

  /**
   * Sets the chosen group on the detail stored in the item, with "colunaCamposTodos" standing for
   * no group. It then repaints the header, whose title depends on the group.
   */
  private AbstractAction actionSelecionaGrupo = new AbstractAction("actionSelecionaGrupo") {

    private static final long serialVersionUID = 1L;

    @Override
    public void actionPerformed(ActionEvent evt) {
      if (!(evt.getSource() instanceof JMenuItem))
        return;
      JMenuItem jMenuItem = (JMenuItem) evt.getSource();
      if (jMenuItem.getParent() != jPopupMenuGrupos)
        return;
      SysDetalheFormatado sysDetalhe = (SysDetalheFormatado) jMenuItem.getClientProperty("sysDetalhe");
      if (sysDetalhe == null)
        return;
      String actionCommand = evt.getActionCommand();
      if (actionCommand.equals("colunaCamposTodos"))
        sysDetalhe.setSelectedGrupo(null);
      else
        sysDetalhe.setSelectedGrupo(actionCommand);
      jTable.getTableHeader().repaint();
    }
  };

  // Listener da seleção da linha
  int lastRowSelected = -1;

  /**
   * Field of the last row the user selected. valueChanged uses it to skip repeat notifications for
   * the same field. After an invalidation the model uses it to reselect that field at its new row.
   */
  SysCampoFormatado lastSysCampoSelected = null;

  @Override
  public void valueChanged(ListSelectionEvent e) {
    if (e.getSource() != jTable.getSelectionModel())
      return;
    if (e.getValueIsAdjusting())
      return;

    int row = jTable.getSelectedRow();
    lastRowSelected = row;

    SysValor sysValor = null;
    if (jTable.getValueAt(row, 1) instanceof SysValor)
      sysValor = (SysValor) jTable.getValueAt(row, 1);
    if (sysValor == null)
      return;

    if (lastSysCampoSelected != null)
      if (lastSysCampoSelected.equals(sysValor.getSysCampo()))
        return;
    lastSysCampoSelected = sysValor.getSysCampo();

    getSysDetalhe().setSelectedSysValor(sysValor);
  }

  @Override
  public void propertyChange(PropertyChangeEvent e) {
    if (e.getSource() != jTable)
      return;
    if (!e.getPropertyName().equals("tableCellEditor"))
      return;

    SysValor sysValorSelecionado = getSysValorSelecionado();
    if (sysValorSelecionado == null)
      return;

    if (e.getNewValue() != null)
      sysValorSelecionado.setIsEditing(true);
    else
      sysValorSelecionado.setIsEditing(false);
  }

  @Override
  public void mousePressed(MouseEvent evt) {
  }

  @Override
  public void mouseReleased(MouseEvent evt) {
    if (evt.isConsumed())
      return;
    Point point = new Point(evt.getX(), evt.getY());
    int col = jTable.columnAtPoint(point);
    int row = jTable.rowAtPoint(point);
    if (evt.getSource() == jTable) {
      if (isEditing())
        return;
      if (col == 0)
        if (evt.isPopupTrigger()) {
          setSelectedRow(row);
          if (evt.isShiftDown())
            jPopupMenuCampoShift.show(evt.getComponent(), evt.getX(), evt.getY());
          else
            jPopupMenuCampo.show(evt.getComponent(), evt.getX(), evt.getY());
        }
      evt.consume();
    } else if (evt.getSource() == jTable.getTableHeader()) {
      // On the column-0 header a popup click opens the field-list menu. Any other click is matched
      // against the toolbar: the renderer's toolbar is never laid out inside the header, so it is
      // sized to the header cell first. Column 0 starts at x = 0, so the header point can be used
      // as a toolbar point.
      if (col == 0)
        if (evt.isPopupTrigger())
          jPopupMenuCampos.show(evt.getComponent(), evt.getX(), evt.getY());
        else {
          headerRenderer.jToolBarCampos.setSize(jTable.getTableHeader().getHeaderRect(col).getSize());
          Component componenteClicado = headerRenderer.jToolBarCampos.getComponentAt(evt.getPoint());
          if (componenteClicado instanceof JButton) {
            JButton jButton = (JButton) componenteClicado;
            // A hit on a toolbar button runs its action. Otherwise the tab menu opens when the
            // connection has tabs configured, and the group menu when it does not.
            jButton.doClick();
          } else if (getSysConexao().existeCfopsCamposAbas())
            jPopupMenuAbas.show(evt.getComponent(), evt.getX(), evt.getY());
          else
            jPopupMenuGrupos.show(evt.getComponent(), evt.getX(), evt.getY());
        }
      evt.consume();
    }
  }

  @Override
  public void mouseClicked(MouseEvent evt) {
    if (evt.getSource() == jTable)
      if (evt.getButton() == MouseEvent.BUTTON1)
        if (evt.getClickCount() == 2) {
          evt.consume();
          editBeginZoomField();
        }
  }

  @Override
  public void mouseEntered(MouseEvent e) {
  }

  @Override
  public void mouseExited(MouseEvent e) {
  }

  /**
   * Supplies the header cells as two bevelled toolbars with bold labels. The same component
   * instances are returned on every paint. initAcoes adds the search and quest buttons to the
   * column-0 toolbar.
   */
  class HeaderRenderer implements TableCellRenderer {

    private static final long serialVersionUID = 1L;

    final JToolBar jToolBarCampos = new JToolBar();

    final JToolBar jToolBarValores = new JToolBar();

    final JLabel jLabelCampos = new JLabel();

    final JLabel jLabelValores = new JLabel();

    public HeaderRenderer() {
      Font font = jLabelCampos.getFont();
      font = font.deriveFont(Font.BOLD);
      jLabelCampos.setFont(font);
      jLabelValores.setFont(font);

      jToolBarCampos.setOpaque(true);
      jToolBarCampos.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
      jToolBarCampos.setLayout(new BoxLayout(jToolBarCampos, BoxLayout.X_AXIS));
      jLabelCampos.setFont(font);
      jToolBarCampos.add(jLabelCampos);
      jToolBarCampos.add(Box.createHorizontalGlue());
      jToolBarCampos.setAlignmentY(Component.CENTER_ALIGNMENT);
      jToolBarCampos.setFloatable(false);
      Acoes.setIconSize(jToolBarCampos, 16);
      Acoes.setInsets(jToolBarCampos, new Insets(0, 0, 0, 0));

      jToolBarValores.setOpaque(true);
      jToolBarValores.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
      jLabelValores.setText(SysDicionario.getDicionarioTermo("colunaCamposValores"));
      jToolBarValores.setLayout(new BoxLayout(jToolBarValores, BoxLayout.X_AXIS));
      jToolBarValores.add(jLabelValores);
      jToolBarValores.add(Box.createHorizontalGlue());
      jToolBarValores.setAlignmentY(Component.CENTER_ALIGNMENT);
      jToolBarValores.setFloatable(false);
      Acoes.setIconSize(jToolBarValores, 16);
      Acoes.setInsets(jToolBarValores, new Insets(0, 0, 0, 0));
    }

    @Override
    public Component getTableCellRendererComponent(JTable jTable, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
      if (col == 0) {
        // The title is read from the detail on each paint, so a header repaint after a tab, group
        // or quest change shows the new title.
        String titulo = sysDetalhe.getTituloColunaCampos();
        jLabelCampos.setText(titulo);
        return jToolBarCampos;
      }
      if (col == 1)
        return jToolBarValores;
      return null;
    }
  }

  /**
   * Draws a field label as right-aligned bold "alias: " text on white.
   */
  class LblRenderer extends JLabel implements TableCellRenderer {

    private static final long serialVersionUID = 1L;

    public LblRenderer() {
      super();

      setOpaque(true);
      setFocusable(false);
      setBorder(null);
      setIcon(null);
      setHorizontalAlignment(JLabel.RIGHT);
      setPreferredSize(new Dimension(-1, -1));
      setBackground(Color.white);
      setHorizontalTextPosition(JLabel.LEFT);

      setFont(getFont().deriveFont(Font.BOLD));
    }

    @Override
    public Component getTableCellRendererComponent(JTable jTable, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      SysCampoFormatado sysCampo = (SysCampoFormatado) value;
      // When the label cell has focus, the column selection is moved to the value column, keeping
      // keyboard work on column 1.
      if (hasFocus)
        jTable.setColumnSelectionInterval(1, 1);
      if (sysCampo != null)
        setText(sysCampo.getAlias() + ": ");
      return this;
    }

  }

  /**
   * Gets the value's renderer component from CellRendererFactory. A missing renderer shows as a
   * red label naming the field. A null value, a non-SysValor value or a value without a field
   * yields null.
   */
  protected class CpoRenderer implements TableCellRenderer {

    private static final long serialVersionUID = 1L;

    public CpoRenderer() {
      super();
    }

    @Override
    public Component getTableCellRendererComponent(JTable jTable, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      if (value == null)
        return null;
      if (!(value instanceof SysValor))
        return null;

      SysValor sysValor = (SysValor) value;
      SysCampoFormatado sysCampo = sysValor.getSysCampo();
      if (sysCampo == null)
        return null;

      JComponent jComponente = CellRendererFactory.getRendererComponent(sysValor);
      if (jComponente == null) {
        jComponente = new JLabel("Renderer para: \"" + sysCampo + "\" inexistente");
        jComponente.setOpaque(true);
        jComponente.setBackground(Color.RED);
        return jComponente;
      }
      // Selection is taken from the row alone, not from the isSelected argument. The selected
      // row's value is painted cyan when editable and orange when not. Other rows are transparent
      // so the white viewport shows through.
      isSelected = (jTable.getSelectedRow() == row);
      if (isSelected) {
        jComponente.setOpaque(true);
        if (sysValor.isEditavel())
          jComponente.setBackground(Color.CYAN);
        else
          jComponente.setBackground(Color.ORANGE);
      } else
        jComponente.setOpaque(false);

      return jComponente;
    }
  }

  /**
   * Wraps the DBCampo that CellEditorFactory creates for each edit. Every editor method below
   * forwards to the DBCampo from the latest getTableCellEditorComponent call, so they apply to the
   * edit JTable has just started.
   */
  class CpoEditor implements TableCellEditor {

    private static final long serialVersionUID = 1L;

    private DBCampo dbCampo;

    public CpoEditor() {
    }

    @Override
    public Component getTableCellEditorComponent(JTable jTable, Object value, boolean isSelected, int row, int column) {
      SysValor sysValor = (SysValor) value;
      dbCampo = CellEditorFactory.getEditComponent(sysValor);
      if (dbCampo == null)
        return null;

      // Key bindings and the traversal setting are added only when the DBCampo is a JComponent
      // with an inner editor component. In every case the DBCampo itself is what the table shows.
      if (!(dbCampo instanceof JComponent))
        return (JComponent) dbCampo;
      JComponent jComponente = dbCampo.getEditorComponent();
      if (jComponente == null)
        return (JComponent) dbCampo;

      // Disabling traversal keys lets Tab reach the edit-end bindings that buildKeyBinding
      // installs on the inner component.
      jComponente.setFocusTraversalKeysEnabled(false);
      buildKeyBinding(jComponente);
      return (Component) dbCampo;
    }

    @Override
    public Object getCellEditorValue() {
      return dbCampo.getCellEditorValue();
    }

    @Override
    public boolean isCellEditable(EventObject anEvent) {
      // Always true because the model's isCellEditable already decides which cells may be edited.
      return true;
    }

    @Override
    public boolean shouldSelectCell(EventObject anEvent) {
      // A mouse drag does not change the selected cell; any other event does.
      if (anEvent instanceof MouseEvent) {
        MouseEvent evt = (MouseEvent) anEvent;
        if (evt.getID() == MouseEvent.MOUSE_DRAGGED)
          return false;
      }
      return true;
    }

    @Override
    public boolean stopCellEditing() {
      return dbCampo.stopCellEditing();
    }

    @Override
    public void cancelCellEditing() {
      dbCampo.cancelCellEditing();
    }

    @Override
    public void addCellEditorListener(CellEditorListener anEvent) {
      dbCampo.addCellEditorListener(anEvent);
    }

    @Override
    public void removeCellEditorListener(CellEditorListener anEvent) {
      dbCampo.removeCellEditorListener(anEvent);
    }
  }

  /**
   * Presents the bound detail as rows of field and value. It registers itself as a detail listener
   * on construction; setSysDetalhe and wasRequestClose unregister it.
   */
  class CadastroEdicaoModel extends AbstractTableModel implements SysDetalhe.SysDetalheListener {

    private static final long serialVersionUID = 1L;

    private final SysDetalheFormatado sysDetalhe;

    private JTable jTable;

    public CadastroEdicaoModel(SysDetalheFormatado sysDetalhe, JTable jTable) {
      super();
      this.sysDetalhe = sysDetalhe;
      this.jTable = jTable;
      sysDetalhe.addSysDetalheListener(this);
    }

    @Override
    public void sysDetalheChanged(SysDetalhe.SysDetalheEvent e) {
      SysDetalhe.SysDetalheEventType sysDetalheEventType = e.getSysDetalheEventType();
      // After a load or update only the value cell of that field's row is repainted. A field that
      // is not currently listed returns a negative row and is skipped.
      if (sysDetalheEventType == SysDetalhe.SysDetalheEventType.SYSVALOR_LOADED) {
        SysCampo sysCampo = e.getSysCampo();
        int row = sysDetalhe.getRowOfSysCampo(sysCampo);
        if (row >= 0)
          fireTableCellUpdated(row, 1);
        return;
      } else if (sysDetalheEventType == SysDetalhe.SysDetalheEventType.SYSVALOR_UPDATED) {
        SysCampo sysCampo = e.getSysCampo();
        int row = sysDetalhe.getRowOfSysCampo(sysCampo);
        if (row >= 0)
          fireTableCellUpdated(row, 1);
        return;
      } else if (sysDetalheEventType == SysDetalhe.SysDetalheEventType.SYSDETALHE_INVALIDATED) {
        // The last field is read before fireTableDataChanged, because that call clears the table
        // selection. The field's new row is looked up and lastRowSelected is used when the field
        // is gone. Example: the field was at row 5 and a group change moves it to row 2, so row 2
        // is selected. If it is no longer listed, row 5 is used while the table still has more
        // than five rows.
        SysCampoFormatado sysCampo = lastSysCampoSelected;

        fireTableDataChanged();

        int row = -1;
        if (sysCampo != null)
          row = sysDetalhe.getRowOfSysCampo(sysCampo);
        if (row == -1)
          row = lastRowSelected;

        if ((row >= 0) && (row < jTable.getRowCount()))
          jTable.setRowSelectionInterval(row, row);
        return;
      }
    }

    @Override
    public int getColumnCount() {
      return 2;
    }

    @Override
    public int getRowCount() {
      // The row count is the number of fields the detail lists, which depends on its current tab,
      // group and quest settings.
      return sysDetalhe.getCountSysCampos();
    }

    @Override
    public Object getValueAt(int row, int col) {
      SysValor sysValor = sysDetalhe.getSysValorAtRow(row, true);
      // Column 0 returns the value's field, for the label renderer; column 1 returns the SysValor
      // itself, which the value renderer and editor receive.
      if ((col == 0) && (sysValor != null))
        return sysValor.getSysCampo();
      if (col == 1)
        return sysValor;
      return null;
    }

    @Override
    public Class<?> getColumnClass(int column) {
      if (column == 0)
        return SysCampo.class;
      if (column == 1)
        return SysValor.class;
      return null;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
      // A cell is editable only in the value column, on the selected row, while the table holds
      // focus and the value reports itself editable. This lets editCellAt refuse edits on any
      // other cell.
      SysValor sysValor = sysDetalhe.getSysValorAtRow(row, true);
      if (jTable.isFocusOwner())
        if ((col == 1) && (row == jTable.getSelectedRow()))
          if (sysValor.isEditavel())
            return true;
      return false;
    }

    @Override
    public void setValueAt(Object aValue, int row, int col) {
      if (!(aValue instanceof SysValor))
        return;

      SysValor sysValor = (SysValor) aValue;

      if (sysValor.isSaved())
        return;

      if (!sysValor.isComplete()) {
        Debug.debug(new Throwable(), "Tentativa de salvar valor que foi editado com conteúdo incompleto");
        return;
      }
      sysValor.saveValor();
    }

  }

  /**
   * Retorna o cadastro utilizado
   */
  public SysDetalheFormatado getSysDetalhe() {
    return sysDetalhe;
  }

  /**
   * Retorna a conexão utilizada
   */
  public SysConexao getSysConexao() {
    // Returns null when no detail is bound; callers such as validaAcoes and setSysDetalhe call
    // methods on the result without checking.
    SysDetalheFormatado sysDetalhe = getSysDetalhe();
    if (sysDetalhe == null)
      return null;
    return (SysConexao) sysDetalhe.getSysConexao();
  }

  protected SysDetalheFormatado sysDetalhe;

  /**
   * @return Registro carregado no momento.
   */
  public SysRegistro getSysRegistroCarregado() {
    return getSysDetalhe().getSysRegistroCarregado();
  }

  /**
   * Retorna o Id de registro
   */
  public int getId() {
    // Returns 0 when no record is loaded; otherwise the record id is cast to Integer and unboxed.
    SysRegistro sysRegistro = getSysRegistroCarregado();
    if (sysRegistro == null)
      return 0;
    return (Integer) sysRegistro.getId();
  }

  /**
   * @see #setEdicaoSolicitada(boolean) Propriedade que marca a aplicação para permitir edição.
   */
  private boolean edicaoSolicitada = false;

  /**
   * Aponta caso a edição de registros tenha sido solicitada pelo usuário
   * 
   * @return true se a edição foi solicitada.
   */
  public boolean isEdicaoSolicitada() {
    return edicaoSolicitada;
  }

  /**
   * Seta a edição para o valor invertido
   */
  public void setEdicaoSolicitada() {
    // Toggles the flag through the boolean overload so that it reaches the scope.
    setEdicaoSolicitada(!edicaoSolicitada);
  }

  /**
   * Altera a edição de acordo com o parâmetro.
   * 
   * @param edicao
   */
  public void setEdicaoSolicitada(boolean edicao) {
    // The flag is stored even with no detail or scope, but it is passed on to the scope only when
    // both exist.
    edicaoSolicitada = edicao;
    if (getSysDetalhe() == null)
      return;
    if (getSysDetalhe().getSysEscopo() == null)
      return;
    getSysDetalhe().getSysEscopo().setEdicaoSolicitada(edicaoSolicitada);
  }

  protected final JScrollPane jScrollPane = new javax.swing.JScrollPane();

  protected final JTable jTable = new javax.swing.JTable();

  protected final HeaderRenderer headerRenderer = new HeaderRenderer();

  /**
   * A single option pane and its dialog, titled "Ajuda" at creation, serve both help actions. Each
   * help call replaces the message and title.
   */
  protected final JOptionPane jOptionPaneHelp = new JOptionPane(null, JOptionPane.INFORMATION_MESSAGE);

  protected final JDialog jDialogHelp = jOptionPaneHelp.createDialog(this, "Ajuda");

  /**
   * Each popup menu builds a MultiLineToolTip so that multi-line help texts from the dictionary
   * display on several lines.
   */
  final protected JPopupMenu jPopupMenuAbas = new JPopupMenu() {

    private static final long serialVersionUID = 1L;

    @Override
    public JToolTip createToolTip() {
      MultiLineToolTip multiLineToolTip = new MultiLineToolTip();
      multiLineToolTip.setComponent(this);
      return multiLineToolTip;
    }
  };

  final protected JPopupMenu jPopupMenuGrupos = new JPopupMenu() {

    private static final long serialVersionUID = 1L;

    @Override
    public JToolTip createToolTip() {
      MultiLineToolTip multiLineToolTip = new MultiLineToolTip();
      multiLineToolTip.setComponent(this);
      return multiLineToolTip;
    }
  };

  final public JPopupMenu jPopupMenuCampo = new JPopupMenu() {

    private static final long serialVersionUID = 1L;

    @Override
    public JToolTip createToolTip() {
      MultiLineToolTip multiLineToolTip = new MultiLineToolTip();
      multiLineToolTip.setComponent(this);
      return multiLineToolTip;
    }
  };

  final public JPopupMenu jPopupMenuCampoShift = new JPopupMenu() {

    private static final long serialVersionUID = 1L;

    @Override
    public JToolTip createToolTip() {
      MultiLineToolTip multiLineToolTip = new MultiLineToolTip();
      multiLineToolTip.setComponent(this);
      return multiLineToolTip;

    }
  };

  final public JPopupMenu jPopupMenuCampos = new JPopupMenu() {

    private static final long serialVersionUID = 1L;

    @Override
    public JToolTip createToolTip() {
      MultiLineToolTip multiLineToolTip = new MultiLineToolTip();
      multiLineToolTip.setComponent(this);
      return multiLineToolTip;
    }
  };

  @Override
  protected void initAcoes() {
    // Acoes resolves the action names against this panel and builds the menus, the header toolbar
    // and the key bindings from those names.
    Acoes.setupAcao(this);

    Acoes.buildJPopupMenu(this, jPopupMenuCampos, new String[] { "actionSetQuestMaior", "actionSetQuestMenor", "actionShowPropriedadesTabela", "actionShowHelpTabela", "actionProcurar", "actionCopyValoresRegistro", "actionPasteValoresRegistro" });

    Acoes.buildJPopupMenu(this, jPopupMenuCampo, new String[] { "actionShowHelpCampo", "actionReplicaValorSelecionado", "actionFiltraValorSelecionado", "actionUploadObjetoComplexo", "actionDownloadObjetoComplexo", "actionShowObjetoComplexo", "actionExecutaObjetoComplexo", "actionSetSenhaCriptografada", "actionShowPropriedadesCampo", "actionEditBeginZoomField", "actionRecalculaDependentesCampo" });

    Acoes.buildJPopupMenu(this, jPopupMenuCampoShift, new String[] { "actionReplicaValorSelecionado", "actionCopiaValorAnterior", "actionFiltraValorSelecionado", "actionShowPropriedadesCampo", "actionRecalculaDependentesCampo" });

    Acoes.buildJToolBar(this, headerRenderer.jToolBarCampos, new String[] { "actionProcurar", "actionSetQuestMaior", "actionSetQuestMenor" });

    // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT keeps these keys working while an editor inside the table
    // has focus. The WHEN_FOCUSED set below adds the navigation and edit-begin keys, which apply
    // only when the table itself is focused.
    Acoes.buildKeyBinding(this, jTable, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, new String[] { "actionShowMenuGrupos", "actionSetQuestMaior", "actionSetQuestMenor", "actionShowPropriedadesCampo", "actionShowPropriedadesTabela", "actionShowHelpTabela", "actionProcurar", "actionProcurarNext" });

    Acoes.buildKeyBinding(this, jTable, JComponent.WHEN_FOCUSED, new String[] { "actionShowMenuGrupos", "actionSetQuestMaior", "actionSetQuestMenor", "actionShowPropriedadesCampo", "actionShowPropriedadesTabela", "actionShowHelpTabela", "actionShowHelpCampo", "actionProcurar", "actionProcurarNext", "actionMoveNextField", "actionMovePrevField", "actionEditBeginSelectAll", "actionEditBeginSelectLeft", "actionEditBeginSelectRight", "actionEditBeginClear", "actionEditBeginZoomField", "actionEditBeginInsertChar", "actionEditBeginInsertPaste", "actionMoveNextRecord", "actionMovePrevRecord", "actionCopiaValorAnterior" });
  }

  /**
   * Installed on each new editor component, so that while editing, the keys that commit, cancel or
   * move go to the edit-end actions.
   */
  private void buildKeyBinding(JComponent jComponent) {
    Acoes.buildKeyBinding(this, jComponent, JComponent.WHEN_FOCUSED, new String[] { "actionEditEndStayField", "actionEditEndCancelUpdate", "actionEditEndNextField", "actionEditEndPrevField", "actionEditEndNextRecord", "actionEditEndPrevRecord", "actionEditBeginZoomField", "actionShowHelpTabela", "actionShowHelpCampo" });
  }

  /**
   * Verifica e atualiza os bloqueios das ações de acordo com os campos marcados
   */
  public void validaAcoes() {

    // Runs each time a field menu opens. Complex-object actions are enabled only for the generic
    // complex type, and the password action only for encrypted passwords. Replication is disabled
    // on process-root or process-attached tables unless the root record is loaded and locked by
    // the current user. Example: on a root table with the record loaded, lock id 12 and user 12,
    // replication is enabled; with lock id 0 it is disabled.
    SysCampo sysCampo = getSysCampoSelecionado();
    SysValor sysValor = getSysValorSelecionado();

    boolean isCarregado = false;
    int usuarioId = getSysConexao().getUsuarioId();
    int usBloqId = 0;
    SysRegistro sysRegistro = sysValor.getSysRegistro();
    SysRegistro sysRegistroRaiz = sysRegistro.getSysRegistroRaiz();
    // Without a root record, isCarregado stays false, so process tables then disable replication.
    if (sysRegistroRaiz != null) {
      isCarregado = sysRegistroRaiz.isCarregado();
      usBloqId = sysRegistroRaiz.getUsBloqID();
    }

    SysCampoFormatado sysCampoFormatado = null;
    boolean isRaizProcesso = false;
    boolean isAnexaProcesso = false;
    if (sysCampo instanceof SysCampoFormatado) {
      sysCampoFormatado = (SysCampoFormatado) sysCampo;
      SysTabelaFormatada sysTabela = (SysTabelaFormatada) sysCampoFormatado.getSysTabela();
      isRaizProcesso = sysTabela.isRaizProcesso();
      isAnexaProcesso = sysTabela.isAnexaProcesso();
    }

    IfDataType tipoCampo = null;
    if (sysCampoFormatado != null)
      tipoCampo = sysCampoFormatado.getIfDataType();

    if (tipoCampo == IfDataType.Objeto_Genérico_Complexo) {
      ativaDesativaAcao("actionUploadObjetoComplexo", true);
      ativaDesativaAcao("actionDownloadObjetoComplexo", true);
      ativaDesativaAcao("actionShowObjetoComplexo", true);
      ativaDesativaAcao("actionExecutaObjetoComplexo", true);
    } else {
      ativaDesativaAcao("actionUploadObjetoComplexo", false);
      ativaDesativaAcao("actionDownloadObjetoComplexo", false);
      ativaDesativaAcao("actionShowObjetoComplexo", false);
      ativaDesativaAcao("actionExecutaObjetoComplexo", false);
    }

    if (tipoCampo == IfDataType.Senha_Criptografada)
      ativaDesativaAcao("actionSetSenhaCriptografada", true);
    else
      ativaDesativaAcao("actionSetSenhaCriptografada", false);

    /**
     * Tratamento da replicação
     */
    if (isRaizProcesso && isCarregado && (usBloqId != usuarioId)) {
      ativaDesativaAcao("actionReplicaValorSelecionado", false);
    } else if (isRaizProcesso && !isCarregado) {
      ativaDesativaAcao("actionReplicaValorSelecionado", false);

    } else if (isAnexaProcesso && isCarregado && (usBloqId != usuarioId)) {
      ativaDesativaAcao("actionReplicaValorSelecionado", false);
    } else if (isAnexaProcesso && !isCarregado) {
      ativaDesativaAcao("actionReplicaValorSelecionado", false);
    } else {
      ativaDesativaAcao("actionReplicaValorSelecionado", true);
    }

  }

  /**
   * Names with no registered action are ignored. Besides setting the enabled flag, visibility is
   * changed only for items in the main field menu.
   */
  protected void ativaDesativaAcao(String nomeAcao, boolean ativa) {
    Action acaoCadastro = Acoes.getAction(this, nomeAcao);
    if (acaoCadastro != null) {
      acaoCadastro.setEnabled(ativa);
      Acoes.setVisible(jPopupMenuCampo, acaoCadastro, ativa);
    }
  }

  /**
   * Muda o cadastro atual desta janela.
   * 
   * @param sysDetalhe
   *          Novo Cadastro.
   */
  public void setSysDetalhe(SysDetalheFormatado sysDetalhe) {
    // A null argument keeps the current binding. Each call builds a new model. Column 0 is fixed
    // at 200 pixels, and auto-creation is then turned off so that later model events do not
    // rebuild the columns and lose that width.
    if (sysDetalhe == null)
      return;
    // The replaced detail no longer reaches this panel or its old model.
    if (this.sysDetalhe != null) {
      this.sysDetalhe.removeSysDetalheListener(this);
      this.sysDetalhe.removeSysDetalheListener((CadastroEdicaoModel) jTable.getModel());
    }
    this.sysDetalhe = sysDetalhe;
    jTable.setModel(new CadastroEdicaoModel(sysDetalhe, jTable));
    jTable.getColumnModel().getColumn(0).setMinWidth(200);
    jTable.getColumnModel().getColumn(0).setMaxWidth(200);
    jTable.setAutoCreateColumnsFromModel(false);
    sysDetalhe.addSysDetalheListener(this);

    // The field and table properties actions are enabled and visible in the field menu only for
    // members of the admin group.
    if (getSysConexao().isMemberOfAdmins()) {
      getAcao("actionShowPropriedadesCampo").setEnabled(true);
      Acoes.setVisible(jPopupMenuCampo, getAcao("actionShowPropriedadesCampo"), true);

      getAcao("actionShowPropriedadesTabela").setEnabled(true);
      Acoes.setVisible(jPopupMenuCampo, getAcao("actionShowPropriedadesTabela"), true);
    } else {
      getAcao("actionShowPropriedadesCampo").setEnabled(false);
      Acoes.setVisible(jPopupMenuCampo, getAcao("actionShowPropriedadesCampo"), false);
      getAcao("actionShowPropriedadesTabela").setEnabled(false);
      Acoes.setVisible(jPopupMenuCampo, getAcao("actionShowPropriedadesTabela"), false);
    }
  }

  @Override
  public void sysDetalheChanged(SysDetalhe.SysDetalheEvent e) {
    SysDetalhe.SysDetalheEventType t = e.getSysDetalheEventType();

    if (t == SysDetalhe.SysDetalheEventType.SYSDETALHE_INVALIDATED) {
      jTable.removeEditor();
      return;
    } else if (t == SysDetalhe.SysDetalheEventType.SYSVALOR_SELECTED) {
      SysCampo s = e.getSysCampo();
      if (!(s instanceof SysCampoFormatado))
        return;
      setSelectedSysCampo((SysCampoFormatado) s);
    }
  }

  @Override
  public void focusGained(FocusEvent evt) {
    if (jTable.getSelectedColumn() != 1)
      jTable.setColumnSelectionInterval(1, 1);
    if (jTable.getSelectedRow() == -1 && jTable.getRowCount() > 0)
      jTable.setRowSelectionInterval(0, 0);
    super.focusGained(evt);
  }

  /**
   * Dá acesso a tabela gráfica criada utilizando o cadastro atual.
   * 
   * @return JTable.
   */
  public JTable getJTable() {
    return jTable;
  }

  @Override
  public String getName() {
    // Uses the alias of the detail's loaded table, so a detail must be bound.
    return sysDetalhe.getSysTabelaCarregada().getAlias();
  }

  /**
   * Verifica se o campo atual esta sendo editado
   * 
   * @return se o campo está sendo editado
   */
  public boolean isEditing() {
    if (jTable.getEditorComponent() != null)
      return true;
    return false;
  }

  /**
   * Seleciona como linha atual da tabela.
   * 
   * @param row
   *          Número da linha.
   */
  public void setSelectedRow(int row) {
    // Out-of-range rows, including -1 on an empty table, are ignored. The label cell of the chosen
    // row is scrolled into view.
    if ((row >= 0) && (row < jTable.getRowCount())) {
      jTable.setRowSelectionInterval(row, row);
      Rectangle cellRect = jTable.getCellRect(row, 0, false);
      if (cellRect != null)
        jTable.scrollRectToVisible(cellRect);
    } else
      return;
  }

  /**
   * Seleciona como coluna atual da tabela a propriedade sysCampo informada.
   * 
   * @param sysCampo
   *          Nome de propriedade atualmente ativo no cadastro.
   */
  public void setSelectedSysCampo(String sysCampo) {
    // Looks the name up in the loaded table's fields; an unknown name does nothing.
    SysDetalheFormatado sysDetalhe = getSysDetalhe();
    SysTabelaFormatada sysTabela = sysDetalhe.getSysTabelaCarregada();
    SysCampoFormatado sysCampoFormatado = sysTabela.getSysCampo(sysCampo);
    if (sysCampoFormatado == null)
      return;
    setSelectedSysCampo(sysCampoFormatado);
  }

  /**
   * Seleciona como coluna atual da tabela a propriedade sysCampo informada.
   * 
   * @param sysCampo
   *          SysCampo ativo no cadastro.
   */
  public void setSelectedSysCampo(SysCampoFormatado sysCampo) {
    // With tabs configured the tab-based variant is used. Otherwise, with no group chosen and a
    // quest level below the field's detail level, the level is raised to the field's. With a
    // different group chosen, the field's group is selected. Example: quest 1 and field level 3
    // give setSelectedQuest(3). If the field still has no row, a message says it cannot be shown.
    if (getSysConexao().existeCfopsCamposAbas()) {
      setSelectedSysCampoNew(sysCampo);
      return;
    }

    if ((sysDetalhe.getSelectedGrupo() == null) && (sysDetalhe.getSelectedQuest() < sysCampo.getDetalhe())) {
      sysDetalhe.setSelectedQuest(sysCampo.getDetalhe());
      jTable.getTableHeader().repaint();
    } else if ((sysDetalhe.getSelectedGrupo() != null) && !sysDetalhe.getSelectedGrupo().equals(sysCampo.getGrupo())) {
      sysDetalhe.setSelectedGrupo(sysCampo.getGrupo());
      jTable.getTableHeader().repaint();
    }
    int row = sysDetalhe.getRowOfSysCampo(sysCampo);

    if (row < 0) {
      String title = "Seleção de Campo";
      String mensagem = "O campo " + sysCampo + " existe mas não pode ser apresentado!";
      JOptionPane.showMessageDialog(this, mensagem, title, JOptionPane.INFORMATION_MESSAGE);
    } else
      setSelectedRow(row);
  }

  /**
   * Seleciona como coluna atual da tabela a propriedade sysCampo informada.
   * 
   * @param sysCampo
   *          SysCampo ativo no cadastro.
   */
  public void setSelectedSysCampoNew(SysCampoFormatado sysCampo) {
    // For the all-fields tab (id ≤ 0) the quest level is raised as in the group variant. When a
    // specific tab does not contain the field, the first id from the field's HashSet is selected;
    // that iteration order is not sorted.
    HashSet<Integer> abaIds = sysCampo.getAbaIds();

    int selectedAbaId = sysDetalhe.getSelectedAbaId();
    if ((selectedAbaId <= 0) && (sysDetalhe.getSelectedQuest() < sysCampo.getDetalhe())) {
      sysDetalhe.setSelectedQuest(sysCampo.getDetalhe());
      jTable.getTableHeader().repaint();
    } else if ((selectedAbaId > 0) && !abaIds.contains(selectedAbaId)) {
      sysDetalhe.setSelectedAbaId(abaIds.toArray(new Integer[0])[0]);
      jTable.getTableHeader().repaint();
    }
    int row = sysDetalhe.getRowOfSysCampo(sysCampo);

    if (row < 0) {
      String title = "Seleção de Campo";
      String mensagem = "O campo " + sysCampo + " existe mas não pode ser apresentado!";
      JOptionPane.showMessageDialog(this, mensagem, title, JOptionPane.INFORMATION_MESSAGE);
    } else
      setSelectedRow(row);
  }

  /**
   * @see #getSysValorSelecionado()
   */
  public SysCampo getSysCampoSelecionado() {
    // Passes the selected row straight to the detail, so -1 is passed when nothing is selected.
    return sysDetalhe.getSysCampoAtRow(jTable.getSelectedRow());
  }

  /**
   * Reporta o valor atual utilizado no cadastro.
   * 
   * @return SysValor.
   */
  public SysValor getSysValorSelecionado() {
    return getSysValorAtRow(jTable.getSelectedRow());
  }

  /**
   * Reporta o SysValor contido na linha utilizada.
   * 
   * @param row
   *          Linha do cadastro.
   * @return SysValor.
   */
  public SysValor getSysValorAtRow(int row) {
    if (sysDetalhe == null)
      return null;
    return sysDetalhe.getSysValorAtRow(row, true);
  }

  /**
   * abre um zoom externo para o campo
   */
  @ActionExtension
  public void editBeginZoomField() {
    zoomExternoCampo();
  }

  public void zoomExternoCampo() {
    // An incomplete value is loaded first. When an inline DBCampo editor is open, its pending
    // value and display result are copied into the SysValor and the editor is cancelled, so the
    // zoom panel shows what was being typed. Only panels that are Components are shown, and they
    // are selected when ISelectable.
    SysValor sysValor = getSysValorSelecionado();

    if (!sysValor.isComplete())
      sysValor.loadValor();

    Component component = jTable.getEditorComponent();
    Object valor = null;
    String resultado = null;

    if ((component != null) && (component instanceof DBCampo)) {
      DBCampo dbCampo = (DBCampo) component;
      valor = dbCampo.getValor();
      resultado = dbCampo.getResultado();

      dbCampo.cancelCellEditing();
      sysValor.updateValor(valor); // Se o campo estiver sendo editado ele ganhará precedência
      sysValor.setResultado(resultado);
    }

    IPanelEditorSysValor panelEditor = CellEditorFactory.getZoomEdicaoComponent(sysValor);
    if (panelEditor == null)
      return;

    if (!(panelEditor instanceof Component))
      return;

    panelEditor.showPanel();

    if (panelEditor instanceof ISelectable)
      SelectionManager.select((ISelectable) panelEditor);
  }
  
  /**
   * mostra o menu de abas
   */
  @ActionExtension
  public void showMenuAbas() {
    // Opens the menu at the panel's top-left corner, since keyboard use has no mouse point.
    jPopupMenuAbas.show(this, 0, 0);
  }
  
  
  /**
   * mostra o menu de grupos
   */
  @ActionExtension
  public void showMenuGrupos() {
    jPopupMenuGrupos.show(this, 0, 0);
  }
  
  
  /**
   * seta o Quest Maior 
   */
  @ActionExtension
  public void setQuestMaior() {
    // Repaints the header, whose title reflects the level, and the body, whose rows change with
    // it.
    getSysDetalhe().setQuestMaior();
    jTable.getTableHeader().repaint();
    jTable.repaint();
  }
  
  
  /**
   * seta o Quest Menor 
   */
  @ActionExtension
  public void setQuestMenor() {
    getSysDetalhe().setQuestMenor();
    jTable.getTableHeader().repaint();
    jTable.repaint();
  }
  
  
  /**
   * mostra as propriedades do campo 
   */
  @ActionExtension
  public void showPropriedadesCampo() {
    // Opens the field properties panel for the selected value; the action is enabled only for
    // admins by setSysDetalhe.
    CadastroCampo cadastroCampo = CadastroCampo.getCadastroCampo(getSysValorSelecionado());
    cadastroCampo.showPanel();
  }
  
  
  /**
   * mostra as propriedades da tabela 
   */
  @ActionExtension
  public void showPropriedadesTabela() {
    CadastroTabela cadastroTabela = CadastroTabela.getCadastroTabela(getSysValorSelecionado());
    cadastroTabela.showPanel();
  }
  
  
  /**
   * mostra a ajuda da tabela 
   */
  @ActionExtension
  public void showHelpTabela() {
    // Reads the table's help text from the "Ajuda" column of "CFOPsTabelas" by table id. It shows
    // the text word-wrapped in the shared non-modal dialog, so the call returns while the dialog
    // stays open.
    SysValor sysValor = getSysValorSelecionado();
    SysCampoFormatado sysCampo = sysValor.getSysCampo();
    SysTabelaFormatada sysTabela = (SysTabelaFormatada) sysCampo.getSysTabela();

    SysConexao sysConexao = (SysConexao) sysTabela.getSysConexao();
    String ajuda = sysConexao.readString("Ajuda", "CFOPsTabelas", 0, sysTabela.getSysTabelaId());

    JTextArea jTextArea = new JTextArea(ajuda, 5, 120);
    jTextArea.setOpaque(false);
    jTextArea.setEditable(false);
    jTextArea.setWrapStyleWord(true);
    jTextArea.setLineWrap(true);

    JScrollPane jScrollPane = new JScrollPane(jTextArea);
    jScrollPane.setBorder(null);
    String titulo = "Ajuda tabela: \"" + sysTabela.getAlias() + "\" - " + sysTabela.getSysTabelaNome() + " (" + sysTabela.getSysTabelaId() + ")";

    jOptionPaneHelp.setMessage(jScrollPane);
    jDialogHelp.setTitle(titulo);
    jDialogHelp.setVisible(true);
  }
  
  
  /**
   * mostra a ajuda do campo 
   */
  @ActionExtension
  public void showHelpCampo() {
    // Same as the table help, but the text comes from "CFOPsCampos" using the selected field's id.
    SysValor sysValor = getSysValorSelecionado();
    SysCampoFormatado sysCampo = sysValor.getSysCampo();

    SysConexao sysConexao = (SysConexao) sysValor.getSysConexao();
    String ajuda = sysConexao.readString("Ajuda", "CFOPsCampos", 0, sysCampo.getCampoId());

    JTextArea jTextArea = new JTextArea(ajuda, 5, 120);
    jTextArea.setOpaque(false);
    jTextArea.setEditable(false);
    jTextArea.setWrapStyleWord(true);
    jTextArea.setLineWrap(true);

    JScrollPane jScrollPane = new JScrollPane(jTextArea);
    jScrollPane.setBorder(null);
    String titulo = "Ajuda campo: \"" + sysCampo.getAlias() + "\" - " + sysCampo.getNome() + " (" + sysCampo.getCampoId() + ")";

    jOptionPaneHelp.setMessage(jScrollPane);
    jDialogHelp.setTitle(titulo);
    jDialogHelp.setVisible(true);
  }
  
  
  /**
   * faz o upload do objeto complexo 
   */
  @ActionExtension
  public void uploadObjetoComplexo() {
    // Proceeds only with a loaded record, a field of the generic complex type and a SysValorObject
    // value; EditObjetoComplexo then handles the upload.
    SysRegistro sysRegistro = getSysRegistroCarregado();
    if (sysRegistro == null)
      return;
    SysValor sysValor = getSysValorSelecionado();
    SysCampoFormatado sysCampo = sysValor.getSysCampo();
    if (sysCampo.getIfDataType() != IfDataType.Objeto_Genérico_Complexo)
      return;

    if (!(sysValor instanceof SysValorObject))
      return;

    EditObjetoComplexo.upload(sysValor);
  }
  
  
  /**
   * faz o download do objeto complexo 
   */
  @ActionExtension
  public void downloadObjetoComplexo() {
    // Requires a loaded record; the selected value is passed to the export as a SysValorObject.
    SysRegistro sysRegistro = getSysRegistroCarregado();
    if (sysRegistro == null)
      return;
    SysValor sysValor = getSysValorSelecionado();

    EditObjetoComplexo.export((SysValorObject) sysValor);
  }
  
  
  /**
   * mostra o objeto complexo 
   */
  @ActionExtension
  public void showObjetoComplexo() {
    // Opens the complex-object panel only for SysValorObject values of a loaded record.
    SysRegistro sysRegistro = getSysRegistroCarregado();
    if (sysRegistro == null)
      return;
    SysValor sysValor = getSysValorSelecionado();

    if (!(sysValor instanceof SysValorObject))
      return;

    EditObjetoComplexo p = new EditObjetoComplexo(sysValor);
    p.showPanel();

  }
  
  
  /**
   * executa o objeto complexo 
   */
  @ActionExtension
  public void executaObjetoComplexo() {
    SysRegistro sysRegistro = getSysRegistroCarregado();
    if (sysRegistro == null)
      return;
    SysValor sysValor = getSysValorSelecionado();
    SysCampoFormatado sysCampo = sysValor.getSysCampo();
    if (sysCampo.getIfDataType() != IfDataType.Objeto_Genérico_Complexo)
      return;
    if (!(sysValor instanceof SysValorObject))
      return;

    // Loads the value if incomplete so that getValor returns the whole object. A null value or a
    // failed execution is reported in a message.
    if (!sysValor.isComplete())
      sysValor.loadValor();
    Object valor = sysValor.getValor();

    if (valor == null) {
      JOptionPane.showMessageDialog(this, "Não há nenhum arquivo para ser executado.");
      return;
    }

    ObjetoComplexo objetoComplexo = new ObjetoComplexo(valor);
    if (!objetoComplexo.executar()) {
      JOptionPane.showMessageDialog(this, "Não foi possível executar o arquivo.");
      return;
    }
  }
  
  
  /**
   * define uma senha criptografada 
   */
  @ActionExtension
  public void setSenhaCriptografada() {
    SysRegistro sysRegistro = getSysRegistroCarregado();
    if (sysRegistro == null)
      return;
    SysValor sysValor = getSysValorSelecionado();
    SysCampoFormatado sysCampo = sysValor.getSysCampo();

    if (sysCampo.getIfDataType() != IfDataType.Senha_Criptografada)
      return;

    if (!(sysValor instanceof SysValorVarchar))
      return;

    // A null result means the password dialog was cancelled, and nothing changes.
    char[] senha = CampoPassword.getPassword("Gravar Senha", null, null, true);

    if (senha == null)
      return;

    if (!sysValor.isComplete())
      sysValor.loadValor();

    // The typed password is encrypted with Conversion.encryptText before it is stored. The value
    // is saved only when updateValor reports success.
    if (sysValor.updateValor(new String(Conversion.encryptText(new String(senha), "ENCRYPTION_KEY_PLACEHOLDER"))))
      sysValor.saveValor();
  }
  
  
  /**
   * recalcula dependentes do campo
   */
  @ActionExtension
  public void recalculaDependentesCampo() {
    // Does nothing when no row is selected; otherwise the value recalculates its dependent fields.
    SysValor sysValor = getSysValorSelecionado();
    if (sysValor == null)
      return;
    sysValor.recalculaDependentes();
  }
  
  
  /**
   * Replica valor selecionado para outros registros
   * 
   */
  @ActionExtension
  public void replicaValorSelecionado() {
    // faz alteração em lote e notifica a GUI

    String title = "Alteração em Lote";
    String mensagem;
    int res;
    SysValor sysValor = getSysValorSelecionado();
    SysCampoFormatado sysCampo = sysValor.getSysCampo();

    // Non-editable fields are refused with an error before the record set is collected.
    if (!sysCampo.isEditavel()) {
      mensagem = "O campo \"" + sysCampo.getAlias() + "\" não pode ser alterado!";
      JOptionPane.showMessageDialog(this, mensagem, title, JOptionPane.ERROR_MESSAGE);
      return;
    }

    SysEscopoFormatado sysEscopo = getSysDetalhe().getSysEscopo();
    SysRegistro[] sysRegistros = sysEscopo.getSysRegistrosTodos().toArray(new SysRegistro[0]);

    // SysRuntime.maxReplicacao caps the batch size. Admins get 0, which like a configured 0 means
    // no cap. Example: a cap of 100 with 150 records in scope stops a non-admin with an error.
    int maxReplicacao = SysRuntime.maxReplicacao;
    if (sysEscopo.getSysConexao().isMemberOfAdmins())
      maxReplicacao = 0;

    if ((maxReplicacao != 0) && sysRegistros.length > maxReplicacao) {
      String mensagemExcessoRegistros = "Este recurso só pode ser usado em escopos que contenham até " + maxReplicacao + " registros. \n" + "Para alterar uma quantidade maior de registros é necessário usar outro recurso disponivel apenas para os administradores.";
      JOptionPane.showMessageDialog(this, mensagemExcessoRegistros, title, JOptionPane.ERROR_MESSAGE);
      return;
    }

    String mensagemConfirmacao = "O campo \"" + sysCampo.getAlias() + "\" \n" + "dos " + sysRegistros.length + " registros deste escopo \n" + "serão alterados para o valor: " + sysValor.getValorString() + ". " + "\n\n" + "Confirma a alteração em lote? ";
    res = JOptionPane.showConfirmDialog(this, mensagemConfirmacao, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    if (res != JOptionPane.YES_OPTION)
      return;

    Integer processoId = null;

    // For a process scope the root record's id goes with the update as processoId; otherwise null
    // is passed.
    if (sysEscopo.isEscopoProcesso()) {
      SysRegistro sysRegistroRaiz = sysEscopo.getSysRegistroRaiz();
      processoId = (Integer) sysRegistroRaiz.getId();
    }

    // Writes the value into every record of the scope, then invalidates the grid values so they
    // are read again.
    SysValor.updateSysValores(sysValor, processoId, sysRegistros);
    sysEscopo.invalidaValoresGrade();
  }
  
  
  /**
   * copia o valor do campo do registro anterior para o registro atual 
   */
  @ActionExtension
  public void copiaValorAnterior() {

    // Fixed settings: always ask before copying, move to the next field afterwards, and stay on
    // the same record.
    boolean pergunta = true;
    boolean moveNextField = true;
    boolean moveNextRecord = false;

    String title = "Copia Valor Registro Anterior";
    String mensagem;
    int option;
    SysEscopoFormatado sysEscopo = getSysDetalhe().getSysEscopo();
    SysEscopo.SysRegistroVisivel sysRegistroVisivelAnterior = sysEscopo.getSysRegistroVisivelAnterior();
    if (sysRegistroVisivelAnterior == null) {
      mensagem = "Não foi possível localizar um registro anterior de onde obter o valor a ser copiado.!";
      JOptionPane.showMessageDialog(this, mensagem, title, JOptionPane.ERROR_MESSAGE);
      return;
    }
    SysValor sysValor = getSysValorSelecionado();
    SysCampoFormatado sysCampo = sysValor.getSysCampo();
    SysRegistro sysRegistroAnterior = sysRegistroVisivelAnterior.getSysRegistro();

    // A value for the same field is created on the previous visible record and loaded if
    // incomplete. Its display result is shown in the confirmation.
    SysValor sysValorRegistro = sysCampo.criaSysValor(sysRegistroAnterior);
    if (sysValorRegistro == null) {
      mensagem = "Não foi possível ler o valor do registro anterior.!";
      JOptionPane.showMessageDialog(this, mensagem, title, JOptionPane.ERROR_MESSAGE);
      return;
    }
    if (!(sysValorRegistro.isComplete()))
      sysValorRegistro.loadValor();

    if (pergunta) {
      mensagem = "Confirme a cópia do valor: \n" + sysValorRegistro.getResultado();
      option = JOptionPane.showConfirmDialog(this, mensagem, title, JOptionPane.OK_CANCEL_OPTION);
      if (option != JOptionPane.OK_OPTION)
        return;
    }

    Object valor = sysValorRegistro.getValor();

    // The current value is loaded before the update so that the save works from a complete value.
    // A failed save stops here with an error and the cursor does not move.
    if (!sysValor.isComplete())
      sysValor.loadValor();

    sysValor.updateValor(valor);

    if (!sysValor.saveValor()) {
      mensagem = "O salvamento do valor copiado falhou!";
      JOptionPane.showMessageDialog(this, mensagem, title, JOptionPane.ERROR_MESSAGE);
      return;
    }

    if (moveNextField)
      moveNextField();

    if (moveNextRecord)
      moveNextRecord();

    pedeFoco();
  }
  
  
  /**
   * Filtra o Escopo corrente pelo valor selecionado 
   */
  @ActionExtension
  public void filtraValorSelecionado() {
    SysValor sysValor = getSysValorSelecionado();
    SysCampoFormatado sysCampo = sysValor.getSysCampo();
    SysEscopoFormatado sysEscopo = getSysDetalhe().getSysEscopo();

    SysTabelaFormatada sysTabela = sysEscopo.getSysTabela();

    SysFiltro sysFiltro = sysEscopo.getSysFiltro();

    // The new filter ANDs the scope's current filter with a table filter on the selected field. A
    // null value filters for IS NULL; otherwise a Nil filter is built and a field filter is
    // derived from it with the value's string form.
    SysFiltro sysFiltroAlternativo = new SysFiltroBooleanAnd();

    sysFiltroAlternativo.addSysFiltro(sysFiltro);

    SysFiltroTabela sysFiltroTabela = new SysFiltroTabela(sysTabela);
    sysFiltroAlternativo.addSysFiltro(sysFiltroTabela);

    Object valor = sysValor.getValor();
    if (valor == null) {
      SysFiltroCampo sysFiltroCampoIsNull = new SysFiltroCampoIsNull(sysCampo);
      sysFiltroTabela.putSysFiltro(sysCampo, sysFiltroCampoIsNull);
    } else {
      SysFiltroCampo sysFiltroCampoNil = new SysFiltroCampoNil(sysCampo);
      sysFiltroTabela.putSysFiltro(sysCampo, sysFiltroCampoNil);
      SysFiltroCampo sysFiltroCampo = SysFiltroCampo.getSysFiltroCampo(sysFiltroCampoNil, sysValor.getValorString());
      sysFiltroTabela.putSysFiltro(sysCampo, sysFiltroCampo);
    }

    // The temporary filter is set before invalidaSysRegistros so that the reload uses it. The
    // original filter object is put back afterwards, so the scope's stored filter stays the user's
    // own.
    sysEscopo.setSysFiltro(sysFiltroAlternativo);
    sysEscopo.invalidaSysRegistros();
    revalidate();
    repaint();

    sysEscopo.setSysFiltro(sysFiltro);
  }
  
  
  /**
   * Apresenta uma janela de diálogo onde o usuário pode digitar uma procura de campo.
   */
  @ActionExtension
  public void procurar() {
    // The dialog starts with the table's last search term. Cancelling returns null and keeps the
    // old term; otherwise the term is stored and the search runs.
    SysTabelaFormatada sysTabela = getSysDetalhe().getSysTabelaCarregada();
    String termoBuscaCampo = sysTabela.getTermoBuscaCampo();
    termoBuscaCampo = JOptionPane.showInputDialog(this, "... campo da tabela " + sysTabela.getAlias(), "Procurar por....", termoBuscaCampo);
    if (termoBuscaCampo == null)
      return;
    sysTabela.setTermoBuscaCampo(termoBuscaCampo);
    procurarNext();
  }
  
  
  /**
   * Repete o último termo de busca() utilizado.
   */
  @ActionExtension
  public void procurarNext() {
    // The search starts after the selected row, or row 0 when none is selected. It looks among the
    // listed fields first and, if nothing matches, among all fields of the loaded table.
    SysTabelaFormatada sysTabela = getSysDetalhe().getSysTabelaCarregada();
    String termoBuscaCampo = sysTabela.getTermoBuscaCampo();
    if (termoBuscaCampo == null)
      return;
    sysTabela.setTermoBuscaCampo(termoBuscaCampo);
    jTable.requestFocus();
    int selectedRow = jTable.getSelectedRow();
    if (selectedRow < 0)
      selectedRow = 0;

    if (!findSysCampo(termoBuscaCampo, selectedRow, true)) {
      if (!findSysCampo(termoBuscaCampo, selectedRow, false))
        JOptionPane.showMessageDialog(this, "Não foi encontrada nenhuma ocorrência de \"" + termoBuscaCampo + "\".", "Procura", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Scans in a circle from the current field's index, wrapping when the index reaches rowCount and
   * stopping on returning to selectedRow. Matching is a case-insensitive substring test on the
   * alias. Example: 10 rows with row 7 selected checks 8, 9, 0, 1 … 6 and stops at 7. A match is
   * selected through setSelectedSysCampo, which may switch tab, group or quest so that the field
   * appears.
   */
  private boolean findSysCampo(String termoBuscaCampo, int selectedRow, boolean visiveis) {
    SysDetalheFormatado sysDetalhe = getSysDetalhe();
    SysTabelaFormatada sysTabela = sysDetalhe.getSysTabelaCarregada();

    SysCampoFormatado sysCampoSelecionado = (SysCampoFormatado) sysDetalhe.getSysCampoAtRow(selectedRow);

    int rowCount = 0;
    int rowIndex = -1;
    if (visiveis) {
      rowCount = sysDetalhe.getCountSysCampos();
      rowIndex = sysDetalhe.getRowOfSysCampo(sysCampoSelecionado);
    } else {
      rowCount = sysTabela.getCountSysCampos();
      rowIndex = sysTabela.getRowOfSysCampo(sysCampoSelecionado);
    }

    int cnt = 0;
    SysCampoFormatado sysCampo;
    while (true) {
      rowIndex++;
      if ((cnt > rowCount) || (rowIndex == selectedRow) || (rowIndex > rowCount))
        break;

      if (rowIndex == rowCount)
        rowIndex = 0;

      sysCampo = null;
      if (visiveis)
        sysCampo = (SysCampoFormatado) sysDetalhe.getSysCampoAtRow(rowIndex);
      else
        sysCampo = sysTabela.getSysCampoAtRow(rowIndex);
      if (sysCampo == null)
        continue;
      String nomeCampo = sysCampo.getAlias();
      if (nomeCampo.toLowerCase().indexOf(termoBuscaCampo.toLowerCase()) != -1) {
        setSelectedSysCampo(sysCampo);
        return true;
      }
      cnt++;
    }
    return false;
  }
  
  
  /**
   * Coloca no Clipboard do sistema os valores contidos neste registro.
   */
  @ActionExtension
  public void copyValoresRegistro() {
    // The record's values go to the system clipboard as plain text in the detail's XML form.
    String valuesXml = getSysDetalhe().getXmlValues();
    Transferable contents = new StringSelection(valuesXml);
    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    clipboard.setContents(contents, null);
  }

  
  /**
   * Preenche os valores contidos neste registro com os contidos no Clipboard do sistema.
   */
  @ActionExtension
  public void pasteValoresRegistro() {
    // Reading the clipboard as a string, any flavor or I/O failure and any non-string content
    // return silently without changing the record.
    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    Object object = null;
    try {
      object = clipboard.getData(DataFlavor.stringFlavor);
    } catch (UnsupportedFlavorException e) {
      return;
    } catch (IOException e) {
      return;
    }

    if (!(object instanceof String))
      return;
    String valuesXml = (String) object;
    getSysDetalhe().setXmlValues(valuesXml);

  }

  
  /**
   * Pede para o campo ficar ativo para a edição via teclado.
   */
  @ActionExtension
  public void pedeFoco() {
    // Focus is requested only when the table lacks it; a refused request is only logged.
    if (!jTable.isFocusOwner())
      if (!jTable.requestFocusInWindow())
        Debug.debug(new Throwable(), "RequestFocusFalhou");
  }

  
  /**
   * Solicita o preenchimento do próximo campo.
   */
  @ActionExtension
  public void moveNextField() {
    // Ignored while editing. The row is clamped to the last one, so with 10 rows and row 9
    // selected the selection stays on 9. On an empty table row -1 is passed and setSelectedRow
    // ignores it.
    if (isEditing())
      return;
    int row = jTable.getSelectedRow();
    row++;
    if (row >= jTable.getRowCount())
      row = jTable.getRowCount() - 1;
    setSelectedRow(row);
  }

  
  /**
   * Solicita o preenchimento do campo anterior.
   */
  @ActionExtension
  public void movePrevField() {
    if (isEditing())
      return;
    // Clamped at row 0, so moving up from the first field keeps it selected.
    int row = jTable.getSelectedRow();
    row--;
    if (row < 0)
      row = 0;
    setSelectedRow(row);
  }
  
  
  /**
   * Seta a célula em edição para nulo.
   */
  @ActionExtension
  public void editBeginClear() {
    if (isEditing())
      return;
    // editCellAt returns false when the model refuses the cell, for example when the table lacks
    // focus or the value is read-only. In that case nothing happens; otherwise the new editor is
    // cleared.
    if (jTable.editCellAt(jTable.getSelectedRow(), 1)) {
      Component componente = jTable.getEditorComponent();
      if (componente instanceof DBCampo) {
        DBCampo dbCampo = (DBCampo) componente;
        dbCampo.editaCampoClear();
      } else
        Debug.debug(new Throwable(), "Tipo de campo \"" + componente.getClass().getName() + "\" não tratado.");
    }
  }
  
  
  /**
   * Seleciona completamente o valor do campo
   */
  @ActionExtension
  public void editBeginSelectAll() {
    if (isEditing())
      return;
    // Starts editing the selected value and asks the DBCampo to select its whole content.
    if (jTable.editCellAt(jTable.getSelectedRow(), 1)) {
      Component componente = jTable.getEditorComponent();
      if (componente instanceof DBCampo) {
        DBCampo dbCampo = (DBCampo) componente;
        dbCampo.editaCampoCompleto();
      } else
        Debug.debug(new Throwable(), "Tipo de campo \"" + componente.getClass().getName() + "\" não tratado.");
    }
  }
  
  
  /**
   * Insere um char
   */
  @ActionExtension
  public void editBeginInsertChar(ActionEvent evt) {
    // For a typed-key binding the action command holds the typed character, so its first char
    // starts the edit.
    char c = evt.getActionCommand().charAt(0);
    editBeginInsertString("" + c);
  }
  
  
  /**
   * Inicia a edição do campo inserindo o texto da área de transferência.
   */
  @ActionExtension
  public void editBeginInsertPaste() {
    String texto = null;
    try {
      // The clipboard text starts an edit as if typed. Clipboard errors are printed and no edit
      // starts.
      texto = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
      editBeginInsertString(texto);
    } catch (HeadlessException e) {
      e.printStackTrace();
    } catch (UnsupportedFlavorException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  
  /**
   * Inicia a edição do campo inserindo o texto informado.
   * @param texto
   */
  public void editBeginInsertString(String texto) {
    // Opens the editor on the selected value and hands it the text. editCellAt refuses uneditable
    // cells, in which case nothing happens.
    if (isEditing())
      return;
    if (jTable.editCellAt(jTable.getSelectedRow(), 1)) {
      Component componente = jTable.getEditorComponent();
      if (componente instanceof DBCampo) {
        DBCampo dbCampo = (DBCampo) componente;
        dbCampo.editaCampoString(texto);
      } else
        Debug.debug(new Throwable(), "Tipo de campo \"" + componente.getClass().getName() + "\" não tratado.");
    }
  }

  
  /**
   * Posiciona o cursor à direita, dependendo do tipo de caracteres do campo
   */
  @ActionExtension
  public void editBeginSelectRight() {
    if (isEditing())
      return;
    if (jTable.editCellAt(jTable.getSelectedRow(), 1)) {
      Component componente = jTable.getEditorComponent();
      if (componente instanceof DBCampo) {
        DBCampo dbCampo = (DBCampo) componente;
        dbCampo.editaCampoRight();
      } else
        Debug.debug(new Throwable(), "Tipo de campo \"" + componente.getClass().getName() + "\" não tratado.");
    }
  }
  
  
  /**
   * Posiciona o cursor à esquerda, dependendo do tipo de caracteres do campo
   */
  @ActionExtension
  public void editBeginSelectLeft() {
    if (isEditing())
      return;
    if (jTable.editCellAt(jTable.getSelectedRow(), 1)) {
      Component componente = jTable.getEditorComponent();
      if (componente instanceof DBCampo) {
        DBCampo dbCampo = (DBCampo) componente;
        dbCampo.editaCampoLeft();
      } else
        Debug.debug(new Throwable(), "Tipo de campo \"" + componente.getClass().getName() + "\" não tratado.");
    }
  }
  
  
  /**
   * Confirma a alteração da célula e repete o pedido de foco.
   */
  @ActionExtension
  public void editEndStayField() {
    // Commits the edit, then asks for focus again, since the removed editor may have held it.
    salvaEdicao();
    pedeFoco();
  }

  
  /**
   * Cancela alterações feitas na célula e repete o pedido de foco.
   */
  @ActionExtension
  public void editEndCancelUpdate() {
    cancelaEdicao();
    pedeFoco();
  }
  
  
  /**
   * Confirma a alteração da célula, renova o pedido de foco e posiciona o cursor no próximo campo.
   */
  @ActionExtension
  public void editEndNextField() {
    // Moves only when the commit succeeded, so a rejected value keeps the editor open on the same
    // field.
    if (salvaEdicao()) {
      moveNextField();
      pedeFoco();
    }
  }
  
  
  /**
   * Confirma a alteração da célula, renova o pedido de foco e posiciona o cursor no campo anterior.
   */
  @ActionExtension
  public void editEndPrevField() {
    if (salvaEdicao()) {
      movePrevField();
      pedeFoco();
    }
  }
  
  
  /**
   * Confirma a alteração da célula, renova o pedido de foco e posiciona o cursor no registro seguinte.
   */
  @ActionExtension
  public void editEndNextRecord() {
    if (salvaEdicao()) {
      // After a successful commit the scope advances to the next record.
      getSysDetalhe().getSysEscopo().nextSysRegistro();
      pedeFoco();
    }
  }
  
  
  /**
   * Confirma a alteração da célula, renova o pedido de foco e posiciona o cursor no registro anterior.
   */
  @ActionExtension
  public void editEndPrevRecord() {
    if (salvaEdicao()) {
      getSysDetalhe().getSysEscopo().prevSysRegistro();
      pedeFoco();
    }
  }
  
  
  /**
   * Muda o registro atual para o registro seguinte.
   */
  @ActionExtension
  public void moveNextRecord() {
    // The selected row index is reapplied after the record changes, keeping the cursor on the same
    // field position.
    int row = jTable.getSelectedRow();
    getSysDetalhe().getSysEscopo().nextSysRegistro();
    setSelectedRow(row);
    pedeFoco();
  }

  
  /**
   * Muda o registro atual para o registro anterior.
   */
  @ActionExtension
  public void movePrevRecord() {
    int row = jTable.getSelectedRow();
    getSysDetalhe().getSysEscopo().prevSysRegistro();
    setSelectedRow(row);
    pedeFoco();
  }
  
  
  /**
   * Solicita a exclusão do registro atual.
   */
  @ActionExtension
  public void excluiRegistroSelecionado() {
    SysRegistro sysRegistro = getSysRegistroCarregado();
    if (sysRegistro == null)
      return;
    SysEscopo sysEscopo = sysRegistro.getSysEscopo();
    if (sysEscopo == null)
      return;

    // The confirmation code, 0 when cancelled, is passed to the scope. The selection then returns
    // to the first row.
    int autorizacao = confirmaExclusao(sysRegistro);
    sysEscopo.excluiSysRegistro(sysRegistro, autorizacao);

    setSelectedRow(0);
    pedeFoco();
  }

  
  /**
   * Confirma a exclusão do registro.
   * 
   * @param sysRegistro
   *          SysRegistro.
   * @return Código de autorização de exclusão - 0 se abortada.
   */
  public int confirmaExclusao(SysRegistro sysRegistro) {

    if (sysRegistro == null)
      return 0;

    SysTabela sysTabela = sysRegistro.getSysTabela();

    String message = "O registro: " + sysRegistro.getAlias() + " será excluido da tabela " + sysTabela.getAlias() + "!";

    int result = JOptionPane.showConfirmDialog(this, message, "Exclusão de Registros", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
    // Confirmation returns the record's hashCode as the authorization code; cancelling returns 0.
    if (result == JOptionPane.OK_OPTION)
      return sysRegistro.hashCode();
    return 0;
  }

  
  /**
   * Salva o valor atual editado (se possível)
   */
  @ActionExtension
  public boolean salvaEdicao() {

    // Returns false when nothing is being edited. Otherwise it returns whether the DBCampo
    // accepted the commit; an editor of another type is logged and reported as not saved.
    if (!isEditing())
      return false;
    Component componente = jTable.getEditorComponent();
    if (componente instanceof DBCampo) {
      DBCampo dbCampo = (DBCampo) componente;
      return dbCampo.stopCellEditing();
    }
    Debug.debug(new Throwable(), "Tipo de campo \"" + componente.getClass().getName() + "\" não tratado.");
    return false;
  }
  
  
  /**
   * Cancela o valor atual editado.
   */
  @ActionExtension
  public void cancelaEdicao() {
    // Does nothing unless a DBCampo editor is open; that editor discards its pending change.
    if (!isEditing())
      return;
    Component componente = jTable.getEditorComponent();
    if (!(componente instanceof DBCampo))
      return;
    DBCampo dbCampo = (DBCampo) componente;
    dbCampo.cancelCellEditing();
  }
  
  
  /**
   * Insere um novo registro para este escopo. Caso o escopo seja processo, pede ao usuário o tipo de
   * registro a ser inserido.
   */
  @ActionExtension
  public void insereRegistro() {
    SysEscopoFormatado sysEscopo = sysDetalhe.getSysEscopo();
    if (sysEscopo == null)
      return;

    int cfopId = sysEscopo.getCfopId();

    SysTabelaFormatada sysTabela = sysEscopo.getSysTabela();

    // An unloaded process scope is loaded first; if it is still not loaded, no record is inserted.
    if (sysTabela.isTabelaProcesso() && !sysEscopo.isCarregado())
      sysEscopo.carregaProcesso();
    if (sysTabela.isTabelaProcesso() && !sysEscopo.isCarregado())
      return;

    int id = 0;
    // On a process-root table with no current CFOP, the user picks a process type from CFOPs with
    // CFOP_ID above 3. The new record is inserted with that id and then selected.
    if (sysEscopo.getSysTabela().isRaizProcesso() && (cfopId == 0))
      cfopId = CampoCombo.getId(sysEscopo.getSysConexao(), jTable, "CFOP_ID", "CFOP", "CFOPs", "Inserção de Registro ", "Selecione o tipo de processo", "CFOP_ID>3", null);

    id = sysEscopo.insereRegistro(cfopId);
    sysEscopo.selectSysRegistroId(id);
  }

  
  /**
   * Insere uma cópia do registro atual.
   */
  @ActionExtension
  public void insereRegistroCopia() {
    SysEscopoFormatado sysEscopo = sysDetalhe.getSysEscopo();

    // Not offered for process tables. The copy needs a current record, and the new record is
    // selected only when the returned id is positive.
    if (sysEscopo.getSysTabela().isTabelaProcesso())
      return;

    SysRegistro sysRegistro = sysEscopo.getSysRegistro();
    if (sysRegistro == null)
      return;

    int id = sysEscopo.insereRegistro(0, true);
    if (id > 0)
      sysEscopo.selectSysRegistroId(id);
  }

  @Override
  public String toString() {
    return "CadastroEdicao[" + sysDetalhe + "]";
  }

  @Override
  public ISelectable[] getISelectableComponents() {
    // Exposes the detail and the selected value; either entry may be null.
    return new ISelectable[] { getSysDetalhe(), getSysValorSelecionado() };
  }

  @Override
  public void wasSelected() {
  }

  @Override
  public boolean canClose(ISelectable iSelectable) {
    if (getSysDetalhe() != null)
      if (!getSysDetalhe().canClose(iSelectable))
        return false;
    if (getSysValorSelecionado() != null)
      if (!getSysValorSelecionado().canClose(iSelectable))
        return false;
    return true;
  }

  @Override
  public void wasRequestClose(ISelectable iSelectable) {
    // Removes the child components and unregisters both listeners from the detail before clearing
    // it. Methods that read sysDetalhe must not be called afterwards.
    super.wasRequestClose(iSelectable);
    this.removeAll();
    if (sysDetalhe != null) {
      sysDetalhe.removeSysDetalheListener(this);
      sysDetalhe.removeSysDetalheListener((CadastroEdicaoModel) jTable.getModel());
    }
    sysDetalhe = null;
  }

  @Override
  public void writeExternal(ObjectOutput out) throws IOException {
    // Only the scope id is written. readExternal looks that scope up again and binds the panel to
    // its detail, so the scope must still be registered when reading.
    out.writeInt(sysDetalhe.getSysEscopo().getId());
  }

  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    SysEscopoFormatado sysEscopo = (SysEscopoFormatado) SysEscopo.getSysEscopo(in.readInt());
    setSysDetalhe(sysEscopo.getSysDetalhe());
  }

}
