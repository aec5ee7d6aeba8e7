/*
 * Provides a SQL editing panel on a JTextPane whose styled document can cap the total text length,
 * and re-parses the whole text with the CompCodigo parser after each insertion or removal. The
 * document callbacks mark the panel changed and queue parse on the Swing event queue; parse builds
 * a tree, and the highlight methods walk its nodes and tokens, mapping node types and token kinds
 * to StyleMap styles applied as character attributes, though with bypass set to true parse skips
 * those calls. A second path completes words: showOptions finds the word around the caret, selects
 * it, asks the database for matching field names and lists them in an undecorated popup, from
 * which insertSelectedOption replaces the selection. The popup frame and the lazily built tooltip
 * frame hide themselves when they lose focus.
 */
package com.quadelor.jbusiness.gui.panels;

import com.quadelor.Conexao;
import com.quadelor.DbColMetaData;
import com.quadelor.TestMethod;
import com.quadelor.comp.CompCodigo;
import com.quadelor.jbusiness.gui.WorkplaceTabbedPane;
import com.quadelor.parsers.mssql.MsSqlNode;
import com.quadelor.parsers.mssql.Node;
import com.quadelor.parsers.mssql.ParseException;
import com.quadelor.parsers.mssql.Parser;
import com.quadelor.parsers.mssql.ParserConstants;
import com.quadelor.parsers.mssql.Token;
import com.quadelor.swing.Acoes;
import com.quadelor.swing.ActionExtension;
import com.quadelor.sys.campo.SysCampoFormatado;
import com.quadelor.sys.valor.SysValor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.TextUI;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Editor panel that reacts to document changes and supplies syntax styles and field-name
 * completion on top of the EditText base.
 */
public class EditTextSql extends EditText implements DocumentListener, ParserConstants {
	/**
	 * Named visual styles for highlighting; each constant becomes a document Style registered
	 * under the constant's name.
	 */
	enum StyleMap {
		NORMAL(Color.BLACK, false, false, false),
		IDENTIFICADOR(Color.DARK_GRAY, false, false, false),
		COMMENTS(Color.GREEN, false, false, false),
		TYPES(Color.BLUE, false, false, false),
		RESERVED(Color.RED, false, false, false),
		CONSTANT(Color.ORANGE, false, false, false), 
		IRRECONHECIVEL(Color.RED, false, true, false), 
		;
		private final Color color;
		private final boolean bold;
		private final boolean underline;
		private final boolean strikeThrough;

		StyleMap(Color color, boolean bold, boolean underline, boolean strikeThrough) {
			this.color = color;	
			this.bold = bold;
			this.underline = underline;
			this.strikeThrough = strikeThrough;
		}

		/**
		 * Looks the style up by enum name first, so it is created and configured only once per
		 * document and reused on later calls; the new style has no parent, so only the foreground
		 * and the flags set to true are defined.
		 */
		public Style getStyle(StyledDocument document) {
			Style style = document.getStyle(name());
			if(style==null) {
				style = document.addStyle(name(), null);
				StyleConstants.setForeground(style, color);
				if(bold)
					StyleConstants.setBold(style, true);
				if(underline)
					StyleConstants.setUnderline(style, true);
				if(strikeThrough)
					StyleConstants.setStrikeThrough(style, true);
			}
			return style;
		}
	}

	/**
	 * Styled document that truncates inserted text so the document never grows past the length of
	 * sysCampoSysValor.
	 */
	public class EditTextSqlDocument extends DefaultStyledDocument {
		private static final long serialVersionUID = 1L;

		@Override
		public void insertString(int offset, String text, AttributeSet attr)
		throws BadLocationException 
		{
			if(text == null) 
				return;


			// A limit of -1 means no cap; it stays -1 when sysCampoSysValor is null, and a
			// negative length from it also leaves insertion uncapped.
			int limit = -1;
			int lenght = this.getLength();

			if(sysCampoSysValor!=null)
				limit = sysCampoSysValor.getLength().shortValue();

			// Only the part that fits is kept: with limit 10 and 8 characters present, inserting
			// "abcd" becomes substring(0, 2), "ab"; at exactly the limit an empty string is
			// inserted.
			if( limit >= 0 &&
					lenght + text.length() > limit 
					) 
			{
				text = text.substring(0, limit-lenght);
			}			
			super.insertString(offset, text, attr);
		}
	}

	/**
	 * List shown inside jFrameOptions; its key bindings close the popup or insert the selected
	 * entry.
	 */
	protected final JList<String> jListOptions = new JList<String>();
	protected final JFrame jFrameOptions = new JFrame();
	/**
	 * Built on first use by getJFrameErro and then reused for every tooltip.
	 */
	protected JFrame jFrameErro;
	/**
	 * Supplies the parser used by parse; the SysValor constructor replaces it with one bound to
	 * that value's connection.
	 */
	protected CompCodigo compCodigo;
	protected final HashMap<Integer, Highlighter.HighlightPainter> highlightPainters = new HashMap<Integer, Highlighter.HighlightPainter>();

	/**
	 * Scans every tab of every WorkplaceTabbedPane for an editor holding this exact SysValor
	 * instance (reference equality, not equals); returns null when none matches.
	 */
	public static EditTextSql findEditTextSql(SysValor sysValor) {
		Set<WorkplaceTabbedPane> workplaceTabbedPanes = WorkplaceTabbedPane.getWorkplaceTabbedPanes();
		for( WorkplaceTabbedPane workplaceTabbedPane : workplaceTabbedPanes) {
			for(int tabIndex = 0; tabIndex<workplaceTabbedPane.getTabCount() ; tabIndex++) {
				Component component = workplaceTabbedPane.getComponentAt(tabIndex);
				if( !(component instanceof EditTextSql) ) continue;
				EditTextSql editTextSql = (EditTextSql) component;
				if( editTextSql.getSysValor() == sysValor )
					return editTextSql;
			}
		}
		return null;
	}

	public EditTextSql() {
		StyledDocument editTextSqlDocument = new EditTextSqlDocument();
		// Returning false lets the pane grow wider than the viewport, so long SQL lines are not
		// wrapped.
		jTextComponent = new JTextPane(editTextSqlDocument) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean getScrollableTracksViewportWidth() {
				// Entendi que esse ajuste faz o Scroll aparecer
				return false;
			}
		};

		JTextPane jTextPane = (JTextPane)jTextComponent;
		jTextPane.setFont(new Font ("monospaced", Font.PLAIN, 12));

		// Created before initComponents and initAcoes so that compCodigo is never null once
		// construction finishes.
		compCodigo = new CompCodigo();

		initComponents();
		initJFrameOptions();
		initAcoes();
		validaAcoes();
		setTabs(4);
	}

	public EditTextSql(SysValor sysValor) {
		this();
		// Because this() always creates compCodigo, the test effectively asks whether the default
		// instance lacks a connection, and only then rebuilds it on the connection of sysValor.
		if(	sysValor!=null && (compCodigo==null || compCodigo.getSysConexao()==null)	)
			compCodigo = new CompCodigo( sysValor.getSysConexao( ), null );
		setSyntaxEditingStyle( sysValor );
		setSysValor( sysValor );
	}

	@Override
	protected void initAcoes() {
		// Registers this panel's actions before the toolbar and key bindings look them up by name.
		Acoes.setupAcao(this);
		Acoes.buildJToolBar( this, jToolBar, new String[] {
				"actionCancelar",
				"actionLimpar",
				"actionSalvar",
				"actionAvancar",
				"actionShowOptions", 
				"actionOpenFindReplace", 
		});
		// The editor area also gets undo and redo, which the toolbar does not show.
		Acoes.buildKeyBinding( this, rSyntaxTextArea, JComponent.WHEN_FOCUSED, new String[] {
				"actionCancelar",
				"actionLimpar",
				"actionSalvar",
				"actionAvancar",
				"actionShowOptions", 
				"actionOpenFindReplace", 
				"actionUndo", 
				"actionRedo", 
		});
		// These bindings only fire while the list has focus, which is why showOptions requests
		// focus for it.
		Acoes.buildKeyBinding( this, jListOptions, JComponent.WHEN_FOCUSED, new String[] {
				"actionCloseOptions",
				"actionInsertSelectedOption", 
		});
	}

	@ActionExtension
	public void showOptions() {		
		int caretPosition = jTextComponent.getCaretPosition();
		int[] pos = findWord( caretPosition );		
		if(pos==null)
			return;
		String word = null;
		try {
			// pos holds start and end offsets, so the length is end minus start; a caret between
			// two separators gives an empty word.
			word = getDocument().getText(pos[0], pos[1]-pos[0]);
		} catch (BadLocationException e) { }
		if(word==null)
			return;
		System.out.println("Palavra selecionada: "+word);
		ArrayList<String> opcoes = getOpcoesRegraCampo( word );
		jTextComponent.setSelectionStart( pos[0] );
		jTextComponent.setSelectionEnd( pos[1] );
		if(opcoes==null)
			return;
		showOptions(opcoes, pos[0]);
	}

	@ActionExtension
	public void closeOptions() {
		jFrameOptions.setVisible(false);
	}

	@ActionExtension
	public void insertSelectedOption() {
		Object valueAux = jListOptions.getSelectedValue();
		if(!(valueAux instanceof String)) {
			return;
		}
		String value = (String) valueAux;
		jTextComponent.replaceSelection(value);
		closeOptions();
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		setChanged(true);
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		setChanged(true);
		startChangeThread(e);
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		setChanged(true);
		startChangeThread(e);
	}

	/**
	 * Deferring with invokeLater runs parse after the document notification has finished, instead
	 * of while the document is still being changed.
	 */
	private void startChangeThread(final DocumentEvent e) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				parse();
			}
		});
	}

	/**
	 * Re-parses the entire text on every change; every exception is printed to standard error, so
	 * a syntax error leaves the text and its styles as they were.
	 */
	private void parse() {
		try {
			boolean bypass = true;
			StyledDocument document = getDocument();
			// Reads from the start position up to the end position, so the parser sees the whole
			// content and not only the changed range.
			String text = document.getText( document.getStartPosition().getOffset() , document.getEndPosition().getOffset() );
			compCodigo.reinitParser( text.toCharArray() );
			Parser parser = compCodigo.getParser();
			parser.Expression();
			if(!bypass) {
				this.highlight(0, document.getEndPosition().getOffset(), StyleMap.NORMAL.getStyle(document));
			}
			Node rootNode =  parser.rootNode();
			if( rootNode instanceof MsSqlNode ) {
				MsSqlNode mssqlRootNode = (MsSqlNode) rootNode;
				if(!bypass) {
					this.highlight( mssqlRootNode );
				}
			}
		} catch(BadLocationException badLocationException) {
			System.err.println(badLocationException);
		} catch (ParseException parseException) {
			System.err.println(parseException);
		} catch (Throwable throwable) {
			System.err.println(throwable);
		}
	}

	/**
	 * Styles the node's span as a whole when its type has a style, then recurses into the
	 * children; leaf nodes are styled token by token, so finer styles written later override the
	 * coarser ones.
	 */
	protected void highlight(MsSqlNode mssqlNode) {
		int childNodes = mssqlNode.jjtGetNumChildren();
		Token firstToken = mssqlNode.jjtGetFirstToken();
		Token lastToken = mssqlNode.jjtGetLastToken();
		Style style = getStyle( mssqlNode );
		if(style!=null) {
			// Token lines and columns count from 1 while document elements and offsets count from
			// 0, hence each minus one.
			int firstLine = firstToken.beginLine - 1;
			int lastLine = lastToken.endLine - 1;
			int firstColumn = firstToken.beginColumn - 1;
			int lastColumn = lastToken.endColumn - 1;
			int firstOffset = getOffset(firstLine, firstColumn);
			int lastOffset = getOffset(lastLine, lastColumn);
			// The end column is inclusive: a node spanning columns 1 to 6 of the first line gives
			// offsets 0 and 5 and a length of 6.
			int length = lastOffset - firstOffset + 1;
			this.highlight(firstOffset, length, style);
		}
		if( childNodes > 0 ) {
			for(int i=0; i<childNodes ; i++) {
				MsSqlNode mssqlNodeI = (MsSqlNode)mssqlNode.jjtGetChild( i );
				this.highlight( mssqlNodeI );
			}
		} else {
			this.highlight( firstToken , lastToken );
		}
	}

	/**
	 * Follows the token next chain from firstToken and stops after lastToken, or earlier at EOF if
	 * lastToken is never reached.
	 */
	protected void highlight(Token firstToken, Token lastToken) {
		for(Token token = firstToken ; token.kind!=EOF ; token = token.next) {			
			Style style = getStyle( token );
			if(style==null) 
				style = StyleMap.IRRECONHECIVEL.getStyle(getDocument());
			this.highlight(token);
			if( token == lastToken )
				break;
		}
	}

	/**
	 * The length comes from the token image, so the styled range covers exactly the token's text
	 * starting at its first character.
	 */
	protected void highlight(Token token) {
		int line = token.beginLine - 1;
		int column = token.beginColumn -1;
		String word = token.image;
		int lenght = word.length(); 
		int offset = getOffset(line, column);
		Style style = getStyle( token );
		this.highlight( offset , lenght , style );
	}

	/**
	 * Zero-length ranges are skipped; the attribute change is queued on the event queue and
	 * replaces all earlier attributes of the range, since replace is true.
	 */
	protected void highlight(final int offset , final int lenght , final Style style) {
		if(lenght==0)
			return;
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				getDocument().setCharacterAttributes(offset, lenght, style, true);
			}
		});
	}

	/**
	 * Groups node type codes into three styles; any other type returns null, so
	 * highlight(MsSqlNode) gives that node no style of its own and only its children or tokens get
	 * one.
	 */
	private Style getStyle(MsSqlNode mssqlNode) {
		StyleMap styleMap = null;
		switch(mssqlNode.getNodeType()) {
		case 3:
		case 9:
		case 10:
		case 11:
		case 13:
		case 14:
		case 15:
		case 16:
		case 18:
		case 22:
		case 23:
		case 24:
		case 25:
		case 27:
		case 59:
			styleMap = StyleMap.NORMAL;
			break;
		case 28:
			styleMap = StyleMap.TYPES; 
			break;
		case 38:
		case 39:
		case 40:
		case 41:
		case 43:
		case 44:
			styleMap = StyleMap.CONSTANT;
			break;
		}
		if(styleMap==null)
			return null;
		return styleMap.getStyle( getDocument() );
	}

	/**
	 * Unlike the node mapping this never returns null: kinds outside the listed groups are printed
	 * and get the IRRECONHECIVEL style.
	 */
	private Style getStyle(Token token) {
		StyleMap styleMap = null;		
		switch(token.kind)	{
		case 7:
		case 15:
		case 16:
		case 17:
		case 20:
		case 22:
		case 28:
		case 31:
		case 33:
		case 34:
		case 38:
		case 39:
		case 40:
		case 41:
		case 42:
		case 49:
		case 50:
		case 51:
		case 55:
		case 58:
		case 126:
		case 127:
		case 128:
		case 145:
		case 147:
		case 148:
		case 165:
		case 184:
		case 185:
		case 186:
		case 187:
		case 198:
		case 205:
		case 241:
		case 242:
		case 244:
		case 245:
		case 246:
		case 247:
		case 248:
		case 249:
		case 250:
		case 251:
		case 252:
		case 253:
		case 258:
		case 259:
		case 260:
		case 261:
			styleMap = StyleMap.RESERVED; 
			break;
		case 100:
		case 104:
		case 105:
		case 109:
		case 111:
		case 113:
		case 114:
		case 122:
			styleMap = StyleMap.TYPES; 
			break;
		case 269:
		case 271:
		case 272:
			styleMap = StyleMap.IDENTIFICADOR; 
			break;
		case 267:
		case 268:
			styleMap = StyleMap.COMMENTS; 
			break;
		case 263:
		case 266:
		case 274:
		case 275:
			styleMap = StyleMap.CONSTANT; 
			break;
		case 276:
		case 279:
		case 280:
		case 282:
		case 283:
		case 288:
		case 289:
		case 294:
		case 295:
		case 296:
		case 297:
			styleMap = StyleMap.NORMAL; 
			break;
		default:
			System.out.println("Token: "+token.image+"("+token.kind+")");
			styleMap = StyleMap.IRRECONHECIVEL; 
			break;
		}	
		return styleMap.getStyle( getDocument() );
	}

	/**
	 * The cast holds because the constructor installs an EditTextSqlDocument in the pane.
	 */
	public StyledDocument getDocument() {
		return (StyledDocument)jTextComponent.getDocument();
	}

	public int getOffset(int line, int column) {
		Element root = getDocument().getDefaultRootElement();
		int lineStart = root.getElement(line).getStartOffset();
		return lineStart + column;
	}

	/**
	 * Searches only within the caret's paragraph, then shifts the paragraph-relative result back
	 * to document offsets.
	 */
	private int[] findWord(int caretPosition) {
		StyledDocument styledDocument = getDocument();
		Element paragraphElement = styledDocument.getParagraphElement(caretPosition);
		int startOffsset = paragraphElement.getStartOffset();
		int endOffsset = paragraphElement.getEndOffset();
		char[] paragrafo = null;
		try {
			paragrafo = styledDocument.getText(startOffsset, endOffsset - startOffsset).toCharArray();
		} catch (BadLocationException badLocationException) {
			badLocationException.printStackTrace();
		}
		int[] posParagrafo = findWord(paragrafo, caretPosition-startOffsset);
		if(posParagrafo==null)
			return null;
		int[] posDocumento = new int[2];
		posDocumento[0] = posParagrafo[0] + startOffsset;
		posDocumento[1] = posParagrafo[1] + startOffsset;
		return posDocumento;
	}

	// Default caracteres separadores de palavras
	static final char[] escapes = " .()+-*/|!#$^\n\r".toCharArray();

	static {
		Arrays.sort(escapes);
	}
	
	/**
	 * Walks left from posicao minus one to the nearest separator (start is 0 if none) and right
	 * from posicao to the next separator or the array end; the end is exclusive, so a separator at
	 * posicao gives an empty word.
	 */
	private int[] findWord(char[] paragrafo, int posicao) {
		int i = posicao;
		while( --i != -1 ) {
			char c = paragrafo[i];
			if(  Arrays.binarySearch(escapes, c) >= 0   ) 
				break;
		}
		int startPos = i+1;		
		i = posicao;
		while(true) {
			char c = paragrafo[i];
			if( Arrays.binarySearch(escapes, c) >= 0 )
				break;
			else	
				i++; 
			if( i==paragrafo.length )
				break;
		}
		int endPos = i;
		return new int[] { startPos, endPos };
	}

	/**
	 * Returns null unless a SysValor is present, its field is named CCPRegra (case ignored) and it
	 * has a record id; otherwise returns a list, possibly empty, of field names matching the word
	 * as a prefix.
	 */
	public ArrayList<String> getOpcoesRegraCampo(String mascara) {
		SysValor sysValor = getSysValor();
		if(sysValor==null)
			return null;
		SysCampoFormatado sysCampo = sysValor.getSysCampo();
		if( !sysCampo.getNome().equalsIgnoreCase( "CCPRegra" ) ) 
			return null;
		Integer campoId = (Integer) sysValor.getSysRegistroId();
		if( campoId==null )
			return null;
		// Appending % turns the word into a LIKE prefix pattern, so "CFO" becomes "CFO%" and an
		// empty word becomes "%", which matches every name.
		if(!mascara.endsWith("%"))
			mascara += "%";
		// The query finds the table of the given field, then lists the names from that table and
		// from the tables it references that match the mask, with UNION dropping duplicates.
		String query = 
				"DECLARE @Mascara VARCHAR(30) \n"
						+ "DECLARE @CFOPsTabelaID INT \n"
						+ " \n"
						+ "SELECT @CFOPsTabelaID=CCPCFOPsTabelaID FROM CFOPsCampos WHERE CFOPsCampo_ID=? \n"
						+ "SET @Mascara=? \n"
						+ " \n"
						+ "SELECT CFOPsCampo \n"
						+ "  FROM CFOPsCampos \n"
						+ "  WHERE CCPCFOPsTabelaID=@CFOPsTabelaID \n"
						+ "    AND CFOPsCampo LIKE @Mascara \n"
						+ "UNION \n"
						+ "SELECT CFOPsCampo \n"
						+ "  FROM CFOPsCampos \n"
						+ "  WHERE CCPCFOPsTabelaID IN(SELECT CCPReferenciaID \n"
						+ "                              FROM CFOPsCampos \n"
						+ "                              WHERE CCPCFOPsTabelaID=@CFOPsTabelaID) \n"
						+ "    AND CFOPsCampo LIKE @Mascara";
		final ArrayList<String> opcoes = new ArrayList<String>();
		Conexao.RegistroArrayReader registroArrayReader = new Conexao.RegistroArrayReader() {
			@Override
			public void setMetaDatas(DbColMetaData[] metaDatas) { }
			@Override
			public void read(Object[] registro) {
				// Only the first column is read and null values are skipped.
				String opcao = (String)registro[0];
				if(opcao==null)
					return;
				opcoes.add(opcao);
			}
		};
		// Bound in order to the two question marks: the field id first, then the mask.
		Object[] parametros = new Object[] { campoId, mascara };
		getSysConexao().readRegistrosToArrayListOfArray(query, parametros, registroArrayReader);
		return opcoes;
	}

	/**
	 * Maps the word's start offset to its view rectangle and places the popup at that rectangle's
	 * bottom-right corner; a position with no view leaves the popup hidden.
	 */
	public void showOptions(ArrayList<String> opcoes, int textPosition) {
		TextUI mapper = jTextComponent.getUI();
		Rectangle rectangle = null;
		try {
			rectangle = mapper.modelToView(jTextComponent, textPosition);
		} catch (BadLocationException e) {
			return;}
		showOptions(opcoes, rectangle.x + rectangle.width, rectangle.y + rectangle.height);
	}

	/**
	 * x and y are relative to the text component and are turned into screen coordinates; focus
	 * goes to the list so its key bindings work.
	 */
	public void showOptions(ArrayList<String> opcoes, int x, int y) {
		jListOptions.setListData(opcoes.toArray(new String[0]));
		Point point = jTextComponent.getLocationOnScreen();
		jFrameOptions.setLocation(point.x+x, point.y+y);
		jFrameOptions.pack();
		jFrameOptions.setVisible(true);
		jListOptions.requestFocus();
	}

	/**
	 * Sets up the popup once; losing focus, for example by clicking back in the editor, hides it
	 * through closeOptions.
	 */
	private void initJFrameOptions() {
		jFrameOptions.setUndecorated( true );
		jFrameOptions.setAlwaysOnTop(true);
		jFrameOptions.setMinimumSize( new Dimension(200, 200) );
		jFrameOptions.setResizable( true );
		jFrameOptions.setBackground( Color.YELLOW );
		jFrameOptions.addWindowFocusListener( new WindowFocusListener() {
			@Override
			public void windowGainedFocus(WindowEvent windowEvent) {}
			@Override
			public void windowLostFocus(WindowEvent windowEvent) {
				closeOptions();
			}
		});
		JScrollPane jScrollPane = new JScrollPane( jListOptions );
		jScrollPane.setBackground( Color.YELLOW );
		jFrameOptions.getContentPane().add( jScrollPane );
	}


	@Override
	public void mouseParado(MouseEvent mouseEvent) {
		if(mouseEvent==null)
			return;
	}

	/**
	 * Shows a fixed text in the shared error frame at the mouse point; removeAll keeps only one
	 * text area in the frame across repeated calls.
	 */
	private void showToolTip(int mouseX, int mouseY) {
		TextUI mapper = jTextComponent.getUI();
		mapper.viewToModel(jTextComponent, new Point(mouseX, mouseY));

		JTextArea jTextAreaTooltip = new JTextArea( "<mensagem tooltip>" ); 
		jTextAreaTooltip.setBackground( Color.YELLOW );
		jTextAreaTooltip.setLineWrap(true);

		JFrame jFrameTooltip = getJFrameErro();
		jFrameTooltip.getContentPane().removeAll();
		jFrameTooltip.getContentPane().add( jTextAreaTooltip );

		Point point = jTextComponent.getLocationOnScreen();
		jFrameTooltip.setLocation(point.x+mouseX, point.y+mouseY);
		jFrameTooltip.pack();
		jFrameTooltip.setVisible(true);
		jFrameTooltip.requestFocus();
	}

	/**
	 * Creates the frame on the first call only; losing focus hides it without disposing it, so
	 * later calls reuse the same window.
	 */
	private JFrame getJFrameErro() {
		if( jFrameErro != null )
			return jFrameErro;
		jFrameErro = new JFrame();
		jFrameErro.setUndecorated( true );
		jFrameErro.setAlwaysOnTop(true);
		jFrameErro.setMinimumSize( new Dimension(200, 200) );
		jFrameErro.setResizable( true );
		jFrameErro.setBackground( Color.YELLOW );
		jFrameErro.addWindowFocusListener( new WindowFocusListener() {
			@Override
			public void windowGainedFocus(WindowEvent windowEvent) {}
			@Override
			public void windowLostFocus(WindowEvent windowEvent) {
				jFrameErro.setVisible(false);
			}
		});
		return jFrameErro;
	}

	@TestMethod(
			value = "Testa EditTextSql"
			)
	public static void teste() {
		EditTextSql editTextSql = new EditTextSql(); 
		editTextSql.setTexto( "" , true );
		editTextSql.showPanel();
	}
}
