/*
 * Shows every dictionary entry as a row in an editable table, and shows the selected entry's
 * events text in a read-only pane below it. The table model reads and writes the SysDicionario
 * objects of the map given to setDicionarios, so each edit lands on those objects as soon as it is
 * saved. Key bindings are registered through Acoes under action names that match the public
 * @ActionExtension methods. Those methods move the selection, open a cell editor, and save or
 * cancel it through the DBCampo that TableCellEditorDicionario creates for each edit. One static
 * instance is kept for getFormDicionario and cleared when the panel is closed.
 */
package com.quadelor.jbusiness.gui;

import com.quadelor.Debug;
import com.quadelor.ISelectable;
import com.quadelor.jbusiness.gui.celleditors.DBCampo;
import com.quadelor.jbusiness.gui.celleditors.DBCampoComboIcones;
import com.quadelor.jbusiness.gui.celleditors.DBCampoTexto;
import com.quadelor.jbusiness.gui.celleditors.DBCampoXXX;
import com.quadelor.jbusiness.sys.SysIcone;
import com.quadelor.swing.Acoes;
import com.quadelor.swing.ActionExtension;
import com.quadelor.sys.SysDicionario;
import com.quadelor.sys.SysExecucao;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Tela que dá acesso a todos os dicionários. Cada item do dicionário pode ser
 * editado na tela. Esta tela funciona diretamente no dicionário em tempo real.<br>
 */
public class FormDicionario extends Panel implements ListSelectionListener {

  private static final long serialVersionUID       = 1L;

  /**
   * Shared instance. getFormDicionario creates it lazily, every constructor call overwrites it,
   * and wasRequestClose sets it back to null.
   */
  private static FormDicionario formDicionario = null;

  /**
   * getSysDicionarioSelecionado indexes this map's sorted key set by table row, so it must be the
   * same map the table model holds.
   */
  private transient TreeMap<String, SysDicionario> dicionarios;

  /**
   * Draws an icon name as its 16-pixel image followed by the name.
   */
  class JComboBoxIconeRenderer extends JLabel implements ListCellRenderer<String> {

    private static final long serialVersionUID = 1L;

    public JComboBoxIconeRenderer() {
      setOpaque(true);
    }

    /**
     * A null value clears icon and text. Selected items are yellow; the rest alternate, with odd
     * indexes cyan and even ones white (index 3 gives cyan, index 4 white).
     */
    public Component getListCellRendererComponent(final JList<? extends String> list, final String value, final int index, final boolean isSelected, final boolean cellHasFocus) {
      if (value == null) {
        setIcon(null);
        setText(null);
      } else {
        final String nomeImagem = value;
        setIcon(SysExecucao.getImagem(nomeImagem, 16));
        setText(nomeImagem);
      }

      if (isSelected) {
        setBackground(Color.YELLOW);
      } else {
        if ((index % 2) != 0) {
          setBackground(Color.CYAN);
        } else {
          setBackground(Color.WHITE);
        }
      }
      return this;
    }
  }

  /**
   * Top half of the split pane: one row per dictionary entry.
   */
  private final transient JTable         jTable         = new JTable();

  private final transient JScrollPane    jScrollPaneJTable        = new JScrollPane();
  /**
   * Bottom half: read-only text filled by valueChanged with the selected entry's events string.
   */
  private final transient JTextPane      jTextPane      = new JTextPane();
  private final transient JScrollPane    jScrollPaneJTextPane     = new JScrollPane();
  private final transient JSplitPane     jSplitPane     = new JSplitPane();

  public static FormDicionario getFormDicionario() {
    if (formDicionario == null) {
      formDicionario = new FormDicionario();
    }
    return formDicionario;
  }

  /**
   * The order matters: the components must exist before initAcoes binds keys on jTable, and
   * setDicionarios installs the model on that table. A panel built directly also becomes the
   * shared instance.
   */
  public FormDicionario() {
    initComponents();
    initAcoes();
    setDicionarios(SysDicionario.getDicionarios());
    FormDicionario.formDicionario = this;
  }

  @Override
  public void initComponents() {
    setName(SysDicionario.getDicionarioTermo("panelDicionario"));
    setLayout(new BorderLayout());

    // Stops JTable from starting an edit on a keystroke by itself; editing begins only through the
    // bound edit actions.
    jTable.putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
    // With traversal keys disabled, Tab and Shift-Tab reach the table's key bindings as ordinary
    // key events instead of moving focus away.
    jTable.setFocusTraversalKeysEnabled(false);
    // String and SysIcone columns share one renderer class and one editor class, and each picks
    // its behaviour per column.
    jTable.setDefaultRenderer(String.class, new StringRenderer());
    jTable.setDefaultRenderer(SysIcone.class, new StringRenderer());
    jTable.setDefaultEditor(String.class, new TableCellEditorDicionario());
    jTable.setDefaultEditor(SysIcone.class, new TableCellEditorDicionario());
    jTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
    jTable.setCellSelectionEnabled(true);
    jTable.setPreferredSize(null);
    jTable.setShowGrid(false);
    jScrollPaneJTable.setViewportView(jTable);

    jTextPane.setEditable(false);
    jScrollPaneJTextPane.setViewportView(jTextPane);
    
    jSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
    jSplitPane.setTopComponent(jScrollPaneJTable);
    jSplitPane.setBottomComponent(jScrollPaneJTextPane);
    add(jSplitPane, BorderLayout.CENTER);

    // The panel itself receives the table's focus events.
    jTable.addFocusListener(this);
  }

  /**
   * Monta o modelo para ambiente de edição.
   * 
   * @param dicionarios
   *          O Dicionário em que os dados serão lidos e depois salvos.
   */
  public void setDicionarios(final TreeMap<String, SysDicionario> dicionarios) {
    // Column 0 is pinned to 200 pixels (min equals max). This is done after setModel because the
    // new model's columns replace the old ones.
    this.dicionarios = dicionarios;
    jTable.setModel(new DicionarioEdicaoModel(dicionarios));
    jTable.getColumnModel().getColumn(0).setMinWidth(200);
    jTable.getColumnModel().getColumn(0).setMaxWidth(200);
    jTable.getSelectionModel().addListSelectionListener(this);
  }

  @Override
  protected void initAcoes() {
    // Must run after initComponents, because jTable is the target of both bindings.
    Acoes.setupAcao(this);
    // These actions fire only while the table itself has focus: navigation, starting an edit, and
    // deleting a row.
    Acoes.buildKeyBinding(this, jTable, JComponent.WHEN_FOCUSED, new String[] { "actionMoveNextFieldNavegacao", "actionMovePrevFieldNavegacao", "actionEditBeginSelectAll", "actionEditBeginClear", "actionEditBeginInsertChar", "actionMoveNextRecordNavegacao", "actionMovePrevRecordNavegacao", "actionExcluiRegistroDicionario" });
    // These end-edit actions fire while focus is inside the table, which covers an open cell
    // editor.
    Acoes.buildKeyBinding(this, jTable, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, new String[] { "actionEditEndStayField", "actionEditEndCancelUpdate", "actionEditEndNextFieldNavegacao", "actionEditEndPrevFieldNavegacao", "actionEditEndNextRecordNavegacao", "actionEditEndPrevRecordNavegacao" });
  }

  /**
   * O registro selecionado no dicionário tabulado
   * 
   * @return O registro do dicionário selecionado. <code>null</code>: se nenhum registro foi selecionado.
   */
  public SysDicionario getSysDicionarioSelecionado() {
    // Row N maps to the Nth key in the TreeMap's sorted order, the same mapping the model's
    // row2Key uses. The key set is copied on every call.
    final Set<String> keySet = dicionarios.keySet();
    final String[] keys = keySet.toArray(new String[0]);

    // A row past the end, or -1 when nothing is selected, yields null.
    if (jTable.getSelectedRow() >= keys.length) {
      return null;
    }

    if (jTable.getSelectedRow() == -1) {
      return null;
    }

    final String key = keys[jTable.getSelectedRow()];

    // The entry is fetched by key through SysDicionario.getDicionario rather than from the local
    // map.
    return SysDicionario.getDicionario(key);
  }

  /** {@inheritDoc} */
  @Override
  public void valueChanged(final ListSelectionEvent e) {
    // Skips the intermediate events of a drag selection, so the pane is updated once, when the
    // selection settles.
    if (e.getValueIsAdjusting()) {
      return;
    }

    final SysDicionario sysDicionario = getSysDicionarioSelecionado();

    if (sysDicionario == null) {
      // With no selection the pane is cleared rather than left showing the previous entry.
      jTextPane.setText("");
      return;
    }

    final String eventosString = sysDicionario.getEventosString();

    jTextPane.setText(eventosString);
  }

  /**
   * Exclui o dicionario selecionado na tabulação
   */
  @ActionExtension
  public void excluiRegistroDicionario() {
    // Removes the entry from the map the model holds; the model ignores -1 when no row is
    // selected.
    final DicionarioEdicaoModel dicionarioEdicaoModel = (DicionarioEdicaoModel) jTable.getModel();
    dicionarioEdicaoModel.excluiRegistro(jTable.getSelectedRow());
  }

  /**
   * Pede o foco para a tabela.
   */
  @ActionExtension
  public void pedeFoco() {
    // Only asks for focus when the table lacks it, and logs a debug trace when the window refuses.
    if (!jTable.isFocusOwner()) {
      if (!jTable.requestFocusInWindow()) {
        Debug.debug(new Throwable(), "RequestFocusFalhou");
      }
    }
  }

  @ActionExtension
  public void moveNextFieldNavegacao() {
    // Does nothing while a cell editor is open, so arrow-style keys stay inside the editor.
    Component componente = jTable.getEditorComponent();

    if (componente != null) {
      return;
    }

    int col = jTable.getSelectedColumn();

    // Clamped at the last column: with 5 columns and column 4 selected, 5 becomes 4 again.
    col++;
    if (col >= jTable.getColumnCount()) {
      col = jTable.getColumnCount() - 1;
    }

    jTable.setColumnSelectionInterval(col, col);
  }

  @ActionExtension
  public void movePrevFieldNavegacao() {
    Component componente = jTable.getEditorComponent();

    if (componente != null) {
      return;
    }

    int col = jTable.getSelectedColumn();

    col--;
    // Clamped at 1, not 0, because column 0 is the read-only key column. From column 1, 0 becomes
    // 1.
    if (col < 1) {
      col = 1;
    }

    jTable.setColumnSelectionInterval(col, col);
  }

  @ActionExtension
  public void editEndNextRecordNavegacao() {
    // Moves only when the editor accepts its value. cancelaEdicao then removes any editor still
    // attached, because moveNextRecordNavegacao returns early while an editor exists.
    if (salvaEdicao()) {
      cancelaEdicao();
      moveNextRecordNavegacao();
    }
  }

  @ActionExtension
  public void editEndPrevRecordNavegacao() {
    // Same sequence as editEndNextRecordNavegacao, moving one row up.
    if (salvaEdicao()) {
      cancelaEdicao();
      movePrevRecordNavegacao();
    }
  }

  @ActionExtension
  public void moveNextRecordNavegacao() {
    // Ignored while editing, like the column moves.
    Component componente = jTable.getEditorComponent();

    if (componente != null) {
      return;
    }

    int row = jTable.getSelectedRow();

    // Clamped at the last row: with 10 rows and row 9 selected, 10 becomes 9.
    row++;
    if (row >= jTable.getRowCount()) {
      row = jTable.getRowCount() - 1;
    }

    jTable.setRowSelectionInterval(row, row);
    // Keeps the new row visible and takes focus back from any editor that just closed.
    scrollToSelectedRow();
    pedeFoco();
  }

  @ActionExtension
  public void movePrevRecordNavegacao() {
    Component componente = jTable.getEditorComponent();

    if (componente != null) {
      return;
    }

    int row = jTable.getSelectedRow();

    row--;
    // Clamped at row 0.
    if (row < 0) {
      row = 0;
    }

    jTable.setRowSelectionInterval(row, row);
    scrollToSelectedRow();
    pedeFoco();
  }

  @ActionExtension
  public void editBeginClear() {
    // Unlike the select variants, this does not return early when an editor exists. editCellAt
    // returns false for column 0, so nothing happens on the key column.
    if (jTable.editCellAt(jTable.getSelectedRow(), jTable.getSelectedColumn())) {
      final Component componente = jTable.getEditorComponent();

      // The editor component is the DBCampo itself, because getTableCellEditorComponent returns it
      // cast to Component.
      if (componente instanceof DBCampo) {
        ((DBCampo) componente).editaCampoClear();
      } else {
        Debug.debug(new Throwable(), "Tipo de campo \"" + componente.getClass().getName() + "\" não tratado.");
      }
    }
  }

  @ActionExtension
  public void editBeginSelectAll() {
    // Returns if an edit is already open, so the key does not restart the editor and lose typed
    // text.
    Component componente = jTable.getEditorComponent();

    if (componente != null) {
      return;
    }

    if (jTable.editCellAt(jTable.getSelectedRow(), jTable.getSelectedColumn())) {
      componente = jTable.getEditorComponent();

      // Opens the field with its whole content selected.
      if (componente instanceof DBCampo) {
        ((DBCampo) componente).editaCampoCompleto();
      } else {
        Debug.debug(new Throwable(), "Tipo de campo \"" + componente.getClass().getName() + "\" não tratado.");
      }
    }
  }

  @ActionExtension
  public void editBeginSelectRight() {
    Component componente = jTable.getEditorComponent();

    if (componente != null) {
      return;
    }

    if (jTable.editCellAt(jTable.getSelectedRow(), jTable.getSelectedColumn())) {
      componente = jTable.getEditorComponent();

      if (componente instanceof DBCampo) {
        ((DBCampo) componente).editaCampoRight();
      } else {
        Debug.debug(new Throwable(), "Tipo de campo \"" + componente.getClass().getName() + "\" não tratado.");
      }
    }
  }

  @ActionExtension
  public void editBeginSelectLeft() {
    Component componente = jTable.getEditorComponent();

    if (componente != null) {
      return;
    }

    if (jTable.editCellAt(jTable.getSelectedRow(), jTable.getSelectedColumn())) {
      componente = jTable.getEditorComponent();

      if (componente instanceof DBCampo) {
        ((DBCampo) componente).editaCampoLeft();
      } else {
        Debug.debug(new Throwable(), "Tipo de campo \"" + componente.getClass().getName() + "\" não tratado.");
      }
    }
  }

  @ActionExtension
  public void editBeginInsertChar(final ActionEvent e) {
    // The typed character arrives as the first character of the action command.
    final char c = e.getActionCommand().charAt(0);
    editBeginInsertChar(c);
  }

  public void editBeginInsertChar(final char c) {
    // Opens the editor on the selected cell and seeds it with the character as a one-letter
    // string.
    if (jTable.editCellAt(jTable.getSelectedRow(), jTable.getSelectedColumn())) {
      final Component componente = jTable.getEditorComponent();

      if (componente instanceof DBCampo) {
        ((DBCampo) componente).editaCampoString(c + "");
      } else {
        Debug.debug(new Throwable(), "Tipo de campo \"" + componente.getClass().getName() + "\" não tratado.");
      }
    }
  }

  @ActionExtension
  public void editEndStayField() {
    // The save result is ignored. If stopCellEditing refuses the value, the cancel that follows
    // discards the edit, so this always leaves edit mode, unlike the navigation variants.
    salvaEdicao();
    cancelaEdicao();
    pedeFoco();
  }

  @ActionExtension
  public void editEndCancelUpdate() {
    // Discards the edit without writing to the model, then gives focus back to the table.
    cancelaEdicao();
    pedeFoco();
  }

  @ActionExtension
  public void editEndNextFieldNavegacao() {
    // On a refused value the editor stays open and the selection does not move.
    if (salvaEdicao()) {
      cancelaEdicao();
      moveNextFieldNavegacao();
      pedeFoco();
    }
  }

  @ActionExtension
  public void editEndPrevFieldNavegacao() {
    if (salvaEdicao()) {
      cancelaEdicao();
      movePrevFieldNavegacao();
      pedeFoco();
    }
  }

  @ActionExtension
  public boolean salvaEdicao() {
    // Returns true only when a DBCampo editor accepts its value. With no editor, or another
    // component type, it returns false, so callers chained on it do nothing.
    final Component componente = jTable.getEditorComponent();

    if (componente == null) {
      return false;
    }

    if (componente instanceof DBCampo) {
      return ((DBCampo) componente).stopCellEditing();
    } else {
      Debug.debug(new Throwable(), "Tipo de campo \"" + componente.getClass().getName() + "\" não tratado.");
    }
    return false;
  }

  @ActionExtension
  public void cancelaEdicao() {
    // Without an open editor this is a no-op, so calling it after a successful stop is harmless.
    final Component componente = jTable.getEditorComponent();

    if (componente == null) {
      return;
    }

    if (componente instanceof DBCampo) {
      ((DBCampo) componente).cancelCellEditing();
    }
  }

  public void scrollToSelectedRow() {
    // Column 0 is enough, since only the row's vertical position matters for scrolling.
    final Rectangle cellRect = jTable.getCellRect(jTable.getSelectedRow(), 0, false);

    if (cellRect != null) {
      jTable.scrollRectToVisible(cellRect);
    }
  }

  /**
   * Binds the end-edit actions on the editor component itself, so they work while that component
   * has focus.
   */
  private void buildKeyBinding(final JComponent jComponent) {
    Acoes.buildKeyBinding(this, jComponent, JComponent.WHEN_FOCUSED, new String[] { "actionEditEndStayField", "actionEditEndCancelUpdate", "actionEditEndNextFieldNavegacao", "actionEditEndPrevFieldNavegacao", "actionEditEndNextRecordNavegacao",
        "actionEditEndPrevRecordNavegacao" });
  }

  /** {@inheritDoc} */
  @Override
  public void wasRequestClose(final ISelectable iSelectable) {
    // Clearing the shared instance makes the next getFormDicionario call build a fresh panel.
    super.wasRequestClose(iSelectable);
    formDicionario = null;
  }

  /**
   * One JLabel is reused for every cell, so each branch resets font, background and icon to clear
   * what the previous cell left.
   */
  class StringRenderer extends JLabel implements TableCellRenderer {

    private static final long serialVersionUID = 1L;

    public StringRenderer() {
      setOpaque(true);
      setFocusable(false);
      setBorder(null);
      // A -1 by -1 preferred size keeps the label from asking for its own cell size.
      setPreferredSize(new Dimension(-1, -1));
    }

    public Component getTableCellRendererComponent(final JTable table, final Object object, final boolean isSelected, final boolean hasFocus, final int row, final int col) {
      // Empty cells, such as an icon column with no image, are blank, and yellow when focused.
      if (object == null) {
        setText(null);
        setIcon(null);
        if (hasFocus) {
          setBackground(Color.YELLOW);
        } else {
          setBackground(Color.WHITE);
        }
      } else {
        // Branches on the model index so the layout holds even if columns are reordered in the
        // view.
        if (table.convertColumnIndexToModel(col) == 0) {
          final String valor = (String) object;
          if (hasFocus) {
            // When the key column gets focus, selection moves to column 1, so focus never rests on
            // the read-only column.
            table.setColumnSelectionInterval(1, 1);
          }
          setBackground(Color.WHITE);
          setFont(getFont().deriveFont(Font.BOLD));
          // Key "x" is drawn in bold as "x: ", as a label for the row.
          setText(String.valueOf(valor) + ": ");
          setIcon(null);
        } else if (table.convertColumnIndexToModel(col) == 3) {
          // The model returns a SysIcone for column 3. A null icon name shows <<ERRO>> as its
          // text.
          final SysIcone sysIcone = (SysIcone) object;
          final String valor = sysIcone.nomeIcone;
          setHorizontalAlignment(SwingConstants.LEFT);
          setFont(getFont().deriveFont(Font.PLAIN));
          if (hasFocus) {
            setBackground(Color.YELLOW);
          } else {
            setBackground(Color.WHITE);
          }
          if (valor == null) {
            setText("<<ERRO>>");
          } else {
            setText(valor);
          }
          setIcon(SysExecucao.getImagem(valor, 16));
        } else {
          final String valor = (String) object;
          setHorizontalAlignment(SwingConstants.LEFT);
          setFont(getFont().deriveFont(Font.PLAIN));
          if (hasFocus) {
            setBackground(Color.YELLOW);
          } else {
            setBackground(Color.WHITE);
          }
          setText(valor);
          setIcon(null);
        }
      }

      return this;
    }
  }

  /**
   * Rows are the map's entries in sorted key order. Columns are key, translation, accelerator
   * keys, image name and help text.
   */
  class DicionarioEdicaoModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    private TreeMap<String, SysDicionario> dicionarios;

    public DicionarioEdicaoModel(final TreeMap<String, SysDicionario> dicionarios) {
      setDicionario(dicionarios);
    }

    /**
     * fireTableStructureChanged makes the table rebuild its columns and rows from the new map.
     */
    public void setDicionario(final TreeMap<String, SysDicionario> dicionarios) {
      this.dicionarios = dicionarios;
      fireTableStructureChanged();
    }

    public void excluiRegistro(final int row) {
      // Rows out of range are ignored, for example -1 when nothing is selected.
      if (row < 0) {
        return;
      }

      if (row > getRowCount() - 1) {
        return;
      }

      dicionarios.remove(row2Key(row));
      // Tells the table that exactly one row went away, so the rows below shift up by one.
      fireTableRowsDeleted(row, row);
    }

    @Override
    public int getColumnCount() {
      return 5;
    }

    @Override
    public int getRowCount() {
      return dicionarios.size();
    }

    @Override
    public String getColumnName(final int col) {
      if (col == 0) {
        return SysDicionario.getDicionarioTermo("colunaItemDicionario");
      } else if (col == 1) {
        return SysDicionario.getDicionarioTermo("colunaTraducaoDicionario");
      } else if (col == 2) {
        return SysDicionario.getDicionarioTermo("colunaAceleradorasDicionario");
      } else if (col == 3) {
        return SysDicionario.getDicionarioTermo("colunaNomeImagemDicionario");
      } else if (col == 4) {
        return SysDicionario.getDicionarioTermo("colunaTextoAjudaDicionario");
      } else {
        return "erro";
      }
    }

    /**
     * Copies the key set on each call, so every getValueAt costs time in proportion to the map
     * size. A row out of range throws ArrayIndexOutOfBoundsException.
     */
    public String row2Key(final int row) {
      final Set<String> keySet = dicionarios.keySet();
      final String[] keys = keySet.toArray(new String[0]);
      return keys[row];
    }

    @Override
    public Object getValueAt(final int row, final int col) {
      final String key = row2Key(row);
      final SysDicionario dicionario = dicionarios.get(key);

      if (col == 0) {
        return dicionario.getKey();
      } else if (col == 1) {
        return dicionario.getTermo();
      } else if (col == 2) {
        return dicionario.getTeclasAceleradorasString();
      } else if (col == 3) {
        // A null or blank image name yields null, so the renderer uses its empty branch instead of
        // looking up an image.
        if (dicionario.getNomeImagem() == null) {
          return null;
        } else if (dicionario.getNomeImagem().trim().length() == 0) {
          return null;
        } else {
          return new SysIcone(dicionario.getNomeImagem());
        }
      } else if (col == 4) {
        return dicionario.getTextoAjuda();
      } else {
        return null;
      }
    }

    @Override
    public Class<?> getColumnClass(final int col) {
      if (col == 3) {
        return SysIcone.class;
      } else {
        return String.class;
      }
    }

    @Override
    public boolean isCellEditable(final int row, final int col) {
      // The key column is read-only, so editCellAt fails there.
      if (col == 0) {
        return false;
      } else {
        return true;
      }
    }

    @Override
    public void setValueAt(final Object aValue, final int row, final int col) {
      // Writes straight to the SysDicionario object. Column 0, and any column past 4, is ignored.
      final String key = row2Key(row);

      final SysDicionario sysDicionario = dicionarios.get(key);

      if (sysDicionario == null) {
        Debug.debug(new Throwable(), "Não foi encontrado dicionário para a linha " + row + ", termo \"" + key + "\".");
        return;
      }

      if (col == 1) {
        final String valor = (String) aValue;
        sysDicionario.setTermo(valor);
      } else if (col == 2) {
        final String valor = (String) aValue;
        sysDicionario.setTeclasAceleradoras(valor);
      } else if (col == 3) {
        // A null from the icon editor clears the image name.
        if (aValue == null) {
          sysDicionario.setNomeImagem(null);
        } else {
          final SysIcone sysIcone = (SysIcone) aValue;
          sysDicionario.setNomeImagem(sysIcone.nomeIcone);
        }
      } else if (col == 4) {
        final String valor = (String) aValue;
        sysDicionario.setTextoAjuda(valor);
      }
    }
  }

  /**
   * Creates a new DBCampo for each edit and forwards every editor call to whichever one was
   * created last.
   */
  class TableCellEditorDicionario implements TableCellEditor {

    private static final long serialVersionUID = 1L;

    private DBCampo      dbCampo;

    public TableCellEditorDicionario() {
      ;
    }

    public Component getTableCellEditorComponent(final JTable jTable, final Object object, final boolean isSelected, final int row, final int col) {
      // Uses the table's column class, so column 3 gets the icon combo and every other column gets
      // a text field.
      final Class<?> classe = jTable.getColumnClass(col);

      if (classe == SysIcone.class) {
        dbCampo = new DBCampoComboIcones();
      } else if (classe == String.class) {
        dbCampo = new DBCampoTexto();
      } else {
        Debug.debug(new Throwable(), "Classe \"" + classe.getName() + "\" não tratada no objeto \"TableCellEditorDicionario\".");
        // Unknown classes are logged and still get a DBCampoXXX, so the method never returns null.
        dbCampo = new DBCampoXXX();
      }

      final JComponent editor = dbCampo.getEditorComponent();
      buildKeyBinding(editor);

      // The value is loaded after the key binding, once the editor exists.
      dbCampo.setValor(object);

      return (Component) dbCampo;
    }

    /**
     * Reads the value from the field created by the latest getTableCellEditorComponent call.
     */
    public Object getCellEditorValue() {
      return dbCampo.getValor();
    }

    public boolean isCellEditable(final EventObject anEvent) {
      return true;
    }

    /**
     * A drag does not change the selection; every other event, or a non-mouse event, does.
     */
    public boolean shouldSelectCell(final EventObject anEvent) {
      if (anEvent instanceof MouseEvent) {
        final MouseEvent e = (MouseEvent) anEvent;
        if (e.getID() != MouseEvent.MOUSE_DRAGGED) {
          return true;
        } else {
          return false;
        }
      } else {
        return true;
      }
    }

    public boolean stopCellEditing() {
      return dbCampo.stopCellEditing();
    }

    public void cancelCellEditing() {
      dbCampo.cancelCellEditing();
    }

    public void addCellEditorListener(final CellEditorListener l) {
      // JTable registers its listener after asking for the editor component, so the listener
      // reaches the DBCampo just created.
      dbCampo.addCellEditorListener(l);
    }

    public void removeCellEditorListener(final CellEditorListener l) {
      dbCampo.removeCellEditorListener(l);
    }
  }
}
