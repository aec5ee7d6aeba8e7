package com.quadelor.jbusiness.gui.components;

import com.quadelor.Debug;
import com.quadelor.UtilString;
import com.quadelor.swing.Acoes;
import com.quadelor.swing.ActionExtension;
import com.quadelor.swing.JOptionPane;
import com.quadelor.sys.SysConexao;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.ComboBoxEditor;
import javax.swing.FocusManager;
import javax.swing.InputVerifier;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;

public class CampoCombo extends JComboBox<CampoCombo.ComboItem> implements ItemListener
{
	private static final long			serialVersionUID	= 1L;
	public static final String			COMBO_ITEM		= "COMBO_ITEM";

	/**
	 * Baseline for isChanged and cancelaCombo. It changes only when setComboItem is called with
	 * reset true.
	 */
	private CampoCombo.ComboItem		comboItemOld;
	protected String				consultaPriKey;
	protected String				consultaCampo;
	protected String				consultaFrom;
	protected String				consultaWhere;
	protected Object[]				parametros;
	protected SysConexao				sysConexao;

	public AbstractAction				actionCancelaEdicao;

	/**
	 * Renderer da apresentacao do Combo (lista)
	 */
	class ComboRenderer extends JLabel implements ListCellRenderer<ComboItem>
	{
		private static final long	serialVersionUID	= 1L;

		public ComboRenderer()
		{
			setOpaque( CampoCombo.this.isOpaque() );
			setFocusable( true );
			setBorder( CampoCombo.this.getBorder() );
			setHorizontalAlignment( LEFT );
		}

		@Override
		public Component getListCellRendererComponent( JList<? extends ComboItem> list, ComboItem comboItem, int index, boolean isSelected, boolean hasFocus )
		{
			if( comboItem == null )
				setText( null );
			else
			{
				setText( comboItem.valor );
			}
			// Fixed colours; the list's own selection colours are not used.
			if( isSelected )
				setBackground( Color.LIGHT_GRAY );
			else
				setBackground( Color.WHITE );
			return this;
		}
	}

	/**
	 * Metodo estatico para obter o ID selecionado pelo usuario
	 */
	@Deprecated
	public static Integer getId( String priKey, String campo, String from, String titulo, String mensagem,
			String where )
	{

		return getId( null, priKey, campo, from, titulo, mensagem, where, null );
	}

	/**
	 * Metodo estatico para obter o ID selecionado pelo usuario
	 */
	@Deprecated
	public static Integer getId( Component parentComponent, String priKey, String campo, String from, String titulo,
			String mensagem, String where )
	{
		return getId( SysConexao.getSysConexao(), parentComponent, priKey, campo, from, titulo, mensagem, where, null );
	}

	/**
	 * Metodo estatico para obter o ID selecionado pelo usuario
	 */
	@Deprecated
	public static Integer getId( Component parentComponent, String priKey, String campo, String from, String titulo,
			String mensagem, String where, Integer valor )
	{
		return getId( SysConexao.getSysConexao(), parentComponent, priKey, campo, from, titulo, mensagem, where, valor );
	}

	/**
	 * Versao menos flexivel
	 *
	 * @param sysConexao
	 * @param parentComponent
	 * @param tabela
	 * @param titulo
	 * @param mensagem
	 * @param where
	 * @param valor
	 * @return
	 */
	public static Integer getId( SysConexao sysConexao, Component parentComponent, String tabela, String titulo,
			String mensagem, String where, Integer valor )
	{
		if( parentComponent == null )
			parentComponent = FocusManager.getCurrentManager().getPermanentFocusOwner();

		if( UtilString.lenght( tabela ) <= 1 )
			return null;
		// Drops the last character to get the singular name. For example, "ESTADOS" gives priKey
		// "ESTADO_ID", campo "ESTADO" and from "ESTADOs".
		String nomeSingular = UtilString.left( tabela, UtilString.lenght( tabela ) - 1 );
		String priKey = nomeSingular + "_ID";
		String campo = nomeSingular;
		String from = nomeSingular + "s";

		// sysConexao is used directly here and must not be null. When the table has no column
		// named like the singular, the key itself is shown.
		if( !sysConexao.campoExiste( from, campo ) )
			campo = priKey;

		return getId( sysConexao, parentComponent, priKey, campo, from, titulo, mensagem, where, valor );
	}

	/**
	 * Metodo estatico para obter o ID selecionado pelo usuario
	 *
	 * @param sysConexao
	 * @param parentComponent
	 * @param priKey , exemplo: "ESTADO_ID"
	 * @param campo , exemplo: "ESTADO"
	 * @param from , exemplo: "ESTADOS"
	 * @param titulo
	 * @param mensagem
	 * @param where
	 * @param valor ID inicialmente selecionado
	 * @return
	 */
	public static Integer getId( SysConexao sysConexao, Component parentComponent, String priKey, String campo,
			String from, String titulo, String mensagem, String where, Integer valor )
	{
		final CampoCombo campoCombo = new CampoCombo();
		campoCombo.setConsulta( sysConexao, priKey, campo, from, where, null );

		if( valor != null )
			campoCombo.setId( valor, true );

		Object[] message =
		{ mensagem, campoCombo };
		JOptionPane jOptionPane =
				new JOptionPane( message, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION )
				{
					private static final long serialVersionUID = 1L;

					@Override
					public void selectInitialValue()
					{
						// Puts the initial focus on the combo instead of the dialog's default
						// button.
						campoCombo.requestFocusInWindow();
					}
				};
		JDialog dialog = jOptionPane.createDialog( parentComponent, titulo );
		// A height of 0 leaves the height to the content and only enforces the width.
		dialog.setMinimumSize( new Dimension( 400, 0 ) ); // largura minima do dialogo
		dialog.setVisible( true );
		Object result = jOptionPane.getValue();
		// Closing or cancelling the dialog returns null. OK with nothing selected, or with a
		// non-Integer id, returns 0.
		if( result == null )
			return null;
		if( !(result instanceof Integer) )
			return null;
		if( ((Integer) result) != JOptionPane.OK_OPTION )
			return null;
		Object id = campoCombo.getId();
		if( id == null )
			return new Integer( 0 );
		if( !(id instanceof Integer) )
			return new Integer( 0 );
		return (Integer) id;
	}

	/**
	 * Construtor. Setar a conexao sql, chave primaria, tabela, campo a ser exibido e filtro
	 */
	public CampoCombo()
	{
		this( null, null, null, null, null );
	}

	/**
	 * Construtor. Setar a conexao sql, chave primaria, tabela, campo a ser exibido e filtro
	 *
	 * @param consultaPriKey Chave primaria
	 * @param consultaCampo Campo
	 * @param consultaFrom From
	 * @param consultaWhere Filtro
	 */
	@Deprecated
	public CampoCombo( String consultaPriKey, String consultaCampo, String consultaFrom, String consultaWhere )
	{
		this( SysConexao.getSysConexao(), consultaPriKey, consultaCampo, consultaFrom, consultaWhere );
	}

	/**
	 * Construtor. Setar a conexao sql, chave primaria, tabela, campo a ser exibido e filtro
	 *
	 * @param consultaPriKey Chave primaria
	 * @param consultaCampo Campo
	 * @param consultaFrom From
	 * @param consultaWhere Filtro
	 */
	public CampoCombo( SysConexao sysConexao, String consultaPriKey, String consultaCampo, String consultaFrom,
			String consultaWhere )
	{
		init();
		setConsulta( sysConexao, consultaPriKey, consultaCampo, consultaFrom, consultaWhere, null );
	}

	/**
	 * Setar a chave primaria, tabela, campo a ser exibido e filtro
	 *
	 * @param consultaPriKey Chave primaria
	 * @param consultaCampo Campo
	 * @param consultaFrom From
	 * @param consultaWhere Filtro
	 */
	@Deprecated
	public void setConsulta( String consultaPriKey, String consultaCampo, String consultaFrom, String consultaWhere )
	{
		setConsulta( SysConexao.getSysConexao(), consultaPriKey, consultaCampo, consultaFrom, consultaWhere, null );
	}

	/**
	 * Setar a conexao, chave primaria, tabela, campo a ser exibido e filtro
	 *
	 * @param sysConexao
	 * @param consultaPriKey Chave primaria
	 * @param consultaCampo Campo
	 * @param consultaFrom From
	 * @param consultaWhere Filtro
	 * @param parametros Parametros
	 */
	public void setConsulta( SysConexao sysConexao, String consultaPriKey, String consultaCampo, String consultaFrom,
			String consultaWhere, Object[] parametros )
	{
		if( sysConexao == null )
			sysConexao = SysConexao.getSysConexao();

		this.sysConexao = sysConexao;
		this.consultaPriKey = consultaPriKey;
		this.consultaCampo = consultaCampo;
		this.consultaFrom = consultaFrom;
		this.consultaWhere = consultaWhere;
		this.parametros = parametros;

		// Drops the items loaded for the previous query.
		removeAllItems();
	}

	/**
	 * Configura os parametros padroes
	 */
	protected void init()
	{
		// init runs before setConsulta. The renderer and editor copy the border after it is set to
		// null here, so both end up without a border.
		setEditable( true );
		setEnabled( true );
		setBorder( null );
		setSelectedIndex( -1 );
		setMaximumRowCount( 15 );

		Acoes.setupAcao( this );

		ListCellRenderer<ComboItem> comboBoxRenderer = new ComboRenderer();
		setRenderer( comboBoxRenderer );

		ComboBoxEditor comboBoxEditor = new ComboEditor();
		setEditor( comboBoxEditor );

		addItemListener( this );
	}

	protected String[] getAcoes()
	{
		return new String[]
		{ "actionCancelaCombo", "actionAvancaCombo" };
	}

	/**
	 * Configura o item baseado no id
	 *
	 * @param id ID do item
	 * @param reset TRUE define o item como valor original
	 */
	public void setId( Integer id, boolean reset )
	{
		if( id == null )
		{
			setComboItem( null, reset );
			return;
		}

		ComboItem comboItem = findComboItem( id );
		if( comboItem != null )
		{
			setComboItem( comboItem, reset );
			return;
		}

		// Fallback when the id is not loaded: the text is read from the database, so setConsulta
		// must have set the query fields first.
		String valor = sysConexao.readString( consultaCampo, consultaFrom, consultaPriKey + "=" + id );
		setComboItem( id, valor, reset );
	}

	/**
	 * Configura o item combo baseado no id e valor
	 *
	 * @param id ID do item
	 * @param valor Valor do item
	 */
	protected void setComboItem( int id, String valor )
	{
		setComboItem( id, valor, false );
	}

	protected void setComboItem( Comparable<?> id, String valor, boolean reset )
	{
		ComboItem comboItem = findComboItem( id );
		if( comboItem != null )
		{
			setComboItem( comboItem, reset );
			return;
		}

		if( id == null )
		{
			setComboItem( null, reset );
			return;
		}

		comboItem = new ComboItem( id, valor );
		setComboItem( comboItem, reset );
	}

	@Override
	public void itemStateChanged( ItemEvent itemEvent )
	{
		if( itemEvent.getStateChange() != ItemEvent.SELECTED )
			return;

		if( !(itemEvent.getItem() instanceof ComboItem) )
			return;

		ComboItem comboItem = (ComboItem) itemEvent.getItem();
		setComboItem( comboItem );
	}

	/**
	 * Obtem o ID do item selecionado
	 *
	 * @return ID do item selecionado
	 */
	public Object getId()
	{
		if( getSelectedItem() == null )
			return null;

		if( !(getSelectedItem() instanceof ComboItem) )
			Debug.debug( new Throwable(),  "Era esperado o tipo \"ComboItem\"" );

		return ((ComboItem) getSelectedItem()).id;
	}

	/**
	 * Valor do item selecionado, ou toString do item
	 *
	 * @return o valor
	 */
	public String getResultado()
	{

		if( getSelectedItem() == null )
			return null;

		if( getSelectedItem() instanceof ComboItem )
			return ((ComboItem) getSelectedItem()).valor;
		return getSelectedItem().toString();
	}

	/**
	 * Seleciona o comboItem informado
	 *
	 * @param comboItem comboItem para ser selecionado
	 * @return TRUE se houve mudancas
	 */
	protected boolean setComboItem( ComboItem comboItem )
	{
		return setComboItem( comboItem, false );
	}

	/**
	 * Seleciona o comboItem informado
	 *
	 * @param comboItem comboItem para ser selecionado
	 * @param reset TRUE define o item como valor original
	 * @return TRUE se houve mudancas
	 */
	protected boolean setComboItem( ComboItem comboItem, boolean reset )
	{
		if( reset )
			comboItemOld = comboItem;

		// Items are compared by identity, not by id.
		if( getSelectedItem() == comboItem )
		{
			return false;
		}

		if( comboItem == null )
		{
			setSelectedIndex( -1 );
			return true;
		}

		if( !contemItem( comboItem ) )
			addItem( comboItem );
		setSelectedItem( comboItem );
		if( getSelectedItem() != comboItem )
		{
			Debug.debug( new Throwable(),  "Set combo item falhou" );
		}
		return true;
	}

	private boolean contemItem( ComboItem comboItem )
	{
		for( int i = 0; i < getItemCount(); i++ )
		{
			if( getItemAt( i ) == comboItem )
				return true;
		}
		return false;
	}

	/**
	 * Procura campo (ID) na combo e retorna
	 *
	 * @param id ID para localizar item
	 * @return item encontrado
	 */
	protected ComboItem findComboItem( Object id )
	{
		if( id == null )
			return null;
		for( int i = 0; i < getItemCount(); i++ )
		{
			ComboItem comboItem = getItemAt( i );
			// Boxed ids compare with equals, so an Integer id never matches a Long id with the
			// same number.
			if( comboItem.id.equals( id ) )
				return comboItem;
		}
		return null;
	}

	/**
	 * Procura campo na combo e retorna
	 *
	 * @param valor valor para encontrar
	 * @return item encontrado
	 */
	protected ComboItem findComboItem( String valor )
	{
		if( valor == null || valor.trim().isEmpty() )
			return null;
		for( int i = 0; i < getItemCount(); i++ )
		{
			ComboItem comboItem = getItemAt( i );
			if( comboItem == null )
				continue;
			if( comboItem.valor == null )
				continue;
			// Matching is exact and case-sensitive, and the first match wins. DBRefresh compares
			// without case, so the two lookups can disagree.
			if( comboItem.valor.equals( valor ) )
				return comboItem;
		}
		return null;
	}

	/**
	 * Descarta as alteracoes no campo combo
	 */
	@ActionExtension
	public void cancelaCombo()
	{
		hidePopup();
		// The first cancel reverts to the baseline and keeps focus. Focus moves on only when
		// nothing needed reverting.
		if( setComboItem( comboItemOld ) )
			return;
		KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
	}

	/**
	 * Aceita a alteracao do campo Combo, independente da tecla pressionada e lanca o foco para o proximo campo
	 */
	@ActionExtension
	public void avancaCombo()
	{
		// Focus advances only when the typed text was accepted.
		if( !stopEditing() )
			return;

		FocusManager.getCurrentManager().focusNextComponent();
	}

	/**
	 * Seleciona o primeiro item da combo
	 *
	 * @param strFind valor para filtrar a pesquisa
	 */
	public void selectFirst( String strFind )
	{
		setStrFind( strFind );
		selectFirst();
	}

	/**
	 * Seleciona o primeiro item da combo
	 */
	public void selectFirst()
	{
		if( !stopEditing() )
			return;
		FocusManager.getCurrentManager().focusNextComponent();
		if( !getEditor().getEditorComponent().hasFocus() )
			return;
		if( getItemCount() == 0 )
			return;
		setSelectedIndex( 0 ); // Muda a selecao no combo.
		FocusManager.getCurrentManager().focusNextComponent(); // aceita selecao
	}

	/**
	 * @return TRUE se existem alteracoes no campo
	 */
	public boolean isChanged()
	{
		// Identifica o item selecionado
		CampoCombo.ComboItem comboItem = null;
		if( getSelectedItem() != null )
		{
			if( getSelectedItem() instanceof ComboItem )
				comboItem = (ComboItem) getSelectedItem();
		}
		// Identity comparison, so a different ComboItem instance with the same id still counts as
		// changed.
		if( comboItem != null && comboItemOld != null && comboItem == comboItemOld )
			return false;
		if( comboItem == null && comboItemOld == null )
			return false;
		return true;
	}

	/**
	 * Configurar o valor de busca e posiciona o cursor
	 *
	 * @param strFind valor para filtrar
	 */
	public void setStrFind( String strFind )
	{
		ComboEditor dBComboEditor = (ComboEditor) getEditor();
		dBComboEditor.setText( strFind );
		// Collapses the selection to the end so the caret sits after the text and further typing
		// appends.
		int selectionEnd = dBComboEditor.getSelectionEnd();
		dBComboEditor.setSelectionStart( selectionEnd );
		dBComboEditor.setSelectionEnd( selectionEnd );
	}

	protected boolean stopEditing()
	{
		CampoCombo.ComboItem comboItemEditor = (CampoCombo.ComboItem) getEditor().getItem();

		// A blank editor clears the selection. COMBO_ITEM always reports comboItemOld, the
		// baseline, as the old value, not the previous selection.
		if( comboItemEditor == null )
		{
			setSelectedIndex( -1 );
			firePropertyChange( COMBO_ITEM, comboItemOld, null );
			return true;
		}

		CampoCombo.ComboItem comboItemSelecionado = (CampoCombo.ComboItem) getSelectedItem();
		// The editor returned the same listed item, so no database search is needed.
		if( comboItemSelecionado == comboItemEditor )
		{
			firePropertyChange( COMBO_ITEM, comboItemOld, comboItemSelecionado );
			return true;
		}

		// Text that does not match the current selection forces a search; false here leaves
		// editing open, and ComboInputVerifier then keeps focus in the editor.
		if( !DBRefresh( comboItemEditor.valor ) )
			return false;

		comboItemSelecionado = (CampoCombo.ComboItem) getSelectedItem();
		firePropertyChange( COMBO_ITEM, comboItemOld, comboItemSelecionado );
		return true;
	}

	/**
	 * Rebusca o registro no BD
	 *
	 * @return TRUE se registro foi localizado e carregado
	 */
	protected boolean DBRefresh()
	{
		return DBRefresh( ((JTextField) getEditor()).getText() );
	}

	/**
	 * Rebusca o registro no BD
	 *
	 * @param strFind valor para buscar
	 * @return TRUE se registro foi localizado
	 */
	protected boolean DBRefresh( String strFind )
	{
		setPopupVisible( false );
		boolean resultado = false;

		if( strFind == null )
			strFind = "";

		// Blank text clears the list and selects a placeholder item with id 0 and empty text, so
		// getId() then returns 0 rather than null, and focus is released.
		if( strFind.isEmpty() )
		{
			setSelectedIndex( -1 );
			removeAllItems();
			setComboItem( 0, "" );
			return true; // Caso esteja em branco, libera o componente
		}

		// Se o que esta no editor, for igual ao registro selecionado
		CampoCombo.ComboItem comboItemSelecionado = (CampoCombo.ComboItem) getSelectedItem();

		if( comboItemSelecionado != null && comboItemSelecionado.valor != null )
		{
			// Case-insensitive match with the current selection avoids a query.
			if( comboItemSelecionado.valor.equalsIgnoreCase( strFind ) )
				return true; // Retorna true, não há necessidade de buscar o comboItem do banco de dados
		}

		// The list is cleared before the query, so a failed search leaves it empty.
		setSelectedIndex( -1 );
		removeAllItems();
		String query = montaConsulta( strFind, false );

		ArrayList<Object[]> registros = sysConexao.readRegistrosToArrayListOfArray( query, montaParametros( strFind, false ) );

		// Caso esteja digitando os valores numericos, considera como possivel consulta do ID
		if( UtilString.isNumeric( strFind ) && (registros == null || registros.isEmpty()) )
		{
			Object[] parametrosId;
			try
			{
				parametrosId = montaParametros( strFind, true );
			}
			catch( NumberFormatException e )
			{
				return false;
			}
			query = montaConsulta( strFind, true );
			registros = sysConexao.readRegistrosToArrayListOfArray( query, parametrosId );
		}

		if( registros == null )
			return false;

		for( Object[] registro : registros )
		{
			Comparable<?> id = (Comparable<?>) registro[ 0 ];
			String valor = null;
			// Column 0 is the id and column 1 the text. Any other type in column 1 leaves the text
			// null.
			if( registro[ 1 ] instanceof String )
				valor = (String) registro[ 1 ];
			else if( registro[ 1 ] instanceof Integer )
				valor = ((Integer) registro[ 1 ]).toString();

			CampoCombo.ComboItem comboItem = new ComboItem( id, valor );
			addItem( comboItem );
		}

		int itemCount = getItemCount();
		// After a search the popup shows up to 10 rows, against 15 set in init.
		setMaximumRowCount( 10 );
		// Exactly one match is selected and accepted; zero or several matches open the popup when
		// showing and return false, so the user must narrow the text.
		if( itemCount == 1 )
		{
			setSelectedIndex( 0 );
			resultado = true;
		}
		else
		{
			if( isShowing() )
			{
				setPopupVisible( true );
				((JTextField) getEditor().getEditorComponent()).setSelectionStart( 0 );
			}
			resultado = false;
		}

		return resultado;
	}

	/**
	 * Monta a consulta
	 *
	 * @param strFind valor de busca
	 * @param isPriKey TRUE se for ID
	 * @return String de Consulta
	 */
	protected String montaConsulta( String strFind, boolean isPriKey )
	{
		String strSQL = "SELECT DISTINCT";
		if( consultaPriKey != "" )
			strSQL += " " + consultaPriKey;
		else
			strSQL = "";
		if( consultaCampo != "" )
			strSQL += ", " + consultaCampo;
		if( consultaFrom != "" )
			strSQL += " FROM " + consultaFrom;
		if( consultaWhere != null && consultaWhere.length() > 0 )
			strSQL += " WHERE (" + consultaWhere + ") AND ";
		else
			strSQL += " WHERE ";

		if( isPriKey )
			strSQL += consultaPriKey + "=?";
		else
		{
			if( strFind == "%" )
				strSQL += consultaCampo + " LIKE '%'";
			if( strFind != "" )
				strSQL += consultaCampo + " LIKE ?";
		}
		// Sorts by the second selected column, the displayed field.
		strSQL += " ORDER BY 2 ";
		return strSQL;
	}

	private Object[] montaParametros( String strFind, boolean isPriKey )
	{
		// The search value is always the last bound parameter, after the caller's parametros. For
		// example, parametros {5} and "ab" give {5, "ab%"}, so placeholders inside consultaWhere
		// must come first and match parametros in count and order.
		Object valor = isPriKey ? valorNumerico( strFind ) : strFind + "%";
		int n = parametros == null ? 0 : parametros.length;
		Object[] resultado = new Object[ n + 1 ];
		if( n > 0 )
			System.arraycopy( parametros, 0, resultado, 0, n );
		resultado[ n ] = valor;
		return resultado;
	}

	private static Object valorNumerico( String strFind )
	{
		String texto = strFind.trim();
		try
		{
			return Long.valueOf( texto );
		}
		catch( NumberFormatException e )
		{
			return new java.math.BigDecimal( texto );
		}
	}

	/**
	 * Representa as informacoes do item
	 */
	public class ComboItem
	{
		public Comparable<?>	id;
		public String	valor;

		public ComboItem()
		{
		}

		public ComboItem( Comparable<?> id, String valor )
		{
			this.id = id;
			this.valor = valor;
		}

		@Override
		public String toString()
		{
			return "ComboItem[" + id + ", \"" + valor + "\"]";
		}
	}

	public class ComboItemNulo extends ComboItem
	{

		public ComboItemNulo()
		{
			super();
		}
	}

	class ComboInputVerifier extends InputVerifier
	{
		@Override
		public boolean verify( JComponent input )
		{
			// Focus cannot leave the editor while stopEditing returns false, that is, until the
			// text resolves to one item or is blank.
			return stopEditing();
		}
	}

	class ComboEditor extends JTextField implements ComboBoxEditor
	{
		private static final long	serialVersionUID	= 1L;

		public ComboEditor()
		{
			super();

			setOpaque( CampoCombo.this.isOpaque() );
			setEditable( true );
			setEnabled( true );
			setBorder( CampoCombo.this.getBorder() );
			setBackground( CampoCombo.this.getBackground() );

			setInputVerifier( new ComboInputVerifier() );

			// getAcoes is called during CampoCombo construction, so an override in a subclass runs
			// before that subclass's fields are initialised.
			Acoes.buildKeyBinding( CampoCombo.this, this, JComponent.WHEN_FOCUSED, CampoCombo.this.getAcoes() );
		}

		@Override
		public void selectAll()
		{
			// nao seleciona o texto
		}

		@Override
		public Component getEditorComponent()
		{
			return this;
		}

		@Override
		public Object getItem()
		{
			if( getText() == null )
				return null;
			if( getText().trim().isEmpty() )
				return null;
			final ComboItem comboItem = findComboItem( getText() );
			// Text that is not in the list yields an item with a null id. That item is never
			// identical to the selection, which makes stopEditing search the database.
			if( comboItem == null )
				return new ComboItem( null, getText() );
			return comboItem;
		}

		@Override
		public void setItem( Object obj )
		{
			if( obj == null )
			{
				ComboItem comboItem = null;

				setText( null );
			}
			else if( obj != null && obj instanceof ComboItem )
			{
				ComboItem comboItem = (ComboItem) obj;
				setText( comboItem.valor );
			}

		}
	}

}
