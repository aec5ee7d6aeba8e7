package com.quadelor.jbusiness.gui.panels;

import com.quadelor.Conversion;
import com.quadelor.DataPeriodo;
import com.quadelor.DataPeriodo.TipoPeriodo;
import com.quadelor.ISelectable;
import com.quadelor.TestMethod;
import com.quadelor.jbusiness.gui.PanelEditor;
import com.quadelor.swing.ActionExtension;
import com.quadelor.swing.IPanelEditorSysFiltro;
import com.quadelor.swing.JOptionPane;
import com.quadelor.sys.SysDicionario;
import com.quadelor.sys.filtro.SysFiltro;
import com.quadelor.sys.filtro.SysFiltroCampoPeriodo;
import com.quadelor.sys.valor.SysValor;
import com.quadelor.sys.valor.SysValorDateTime;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import net.sf.nachocalendar.components.ArrowButton;

/**
 * Classe para edição de um período de tempo.
 */
public class EditPeriodo extends PanelEditor implements IPanelEditorSysFiltro {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Componente de scroll bar para painel de botões.
	 */
	protected final JScrollPane jScrollPane = new JScrollPane();
	/**
	 * Componente painel dos textos das datas inicial e final.
	 */
	protected final JPanel jPanelDatas = new JPanel(new FlowLayout());
	/**
	 * Componente painel dos botões do tipo de período de tempo.
	 */
	protected final JPanel jPanelBotoes = new JPanel(new GridLayout(0, 2));

	/**
	 * Lista de botões do período de tempo.
	 */
	protected final ButtonGroup buttonGroup = new ButtonGroup();

	/**
	 * Texto da data inicial do período.
	 */
	protected final JTextField jTextFieldDataInicial = new JTextField("", 15);
	/**
	 * Texto da data final do período.
	 */
	protected final JTextField jTextFieldDataFinal = new JTextField("", 15);

	/**
	 * Tipo de período de tempo antigo
	 */
	protected TipoPeriodo tipoPeriodoOld = null;
	protected Date dataInicialOld = null;
	protected Date dataFinalOld = null;

	/**
	 * Tipo de período que está programado (a ser selecionado)
	 */
	protected TipoPeriodo tipoPeriodo = null;
	/**
	 * Data inicial dá última seleção
	 */
	protected Date dataInicial = null;
	/**
	 * Data final dá última seleção
	 */
	protected Date dataFinal = null;

	protected SysFiltroCampoPeriodo sysFiltro;
	
	/**
	 * Tipos de período visíveis.
	 */
	protected TipoPeriodo[] valores = null;
	private JButton buttonCalendario1;
	private JButton buttonCalendario2;
	
	/**
	 * Obtém um período de datas dentro do calendário.
	 * @param parentComponent
	 * @param titulo
	 * @param mensagem
	 * @param dataInicial
	 * @param dataFinal
	 * @return
	 */
	@Deprecated
	public static Date[] getPeriodo(
		final Component parentComponent,
		String titulo,
		String mensagem,
		Date dataInicial,
		Date dataFinal ) {
		return getPeriodoAll(parentComponent, titulo, mensagem, dataInicial, dataFinal);
	}
	public static Date[] getPeriodoAll(
		final Component parentComponent,
		String titulo,
		String mensagem,
		Date dataInicial,
		Date dataFinal ) {
		TipoPeriodo[] tipoPeriodos = TipoPeriodo.getAll();
		return getPeriodo(parentComponent, titulo, mensagem, tipoPeriodos, dataInicial, dataFinal);
	}
	public static Date[] getPeriodoOutros(
		final Component parentComponent,
		String titulo,
		String mensagem,
		Date dataInicial,
		Date dataFinal ) {
		TipoPeriodo[] tipoPeriodos = TipoPeriodo.getOutros();
		return getPeriodo(parentComponent, titulo, mensagem, tipoPeriodos, dataInicial, dataFinal);
	}
	public static Date[] getPeriodoPassados(
		final Component parentComponent,
		String titulo,
		String mensagem,
		Date dataInicial,
		Date dataFinal ) {
		TipoPeriodo[] tipoPeriodos = TipoPeriodo.getPassados();
		return getPeriodo(parentComponent, titulo, mensagem, tipoPeriodos, dataInicial, dataFinal);
	}
	public static Date[] getPeriodoFuturos(
		final Component parentComponent,
		String titulo,
		String mensagem,
		Date dataInicial,
		Date dataFinal ) {
		TipoPeriodo[] tipoPeriodos = TipoPeriodo.getFuturos();
		return getPeriodo(parentComponent, titulo, mensagem, tipoPeriodos, dataInicial, dataFinal);
	}
	
	public static Date[] getPeriodo(
		final Component parentComponent,
		String titulo,
		String mensagem,
		TipoPeriodo[] tipoPeriodos,
		Date dataInicial,
		Date dataFinal ) {
		
		final EditPeriodo editPeriodo = new EditPeriodo(tipoPeriodos);
		editPeriodo.setDataInicial(dataInicial);
		editPeriodo.setDataFinal(dataFinal);

		Object[] message = { mensagem, editPeriodo };
		JOptionPane jOptionPane = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION){
			private static final long serialVersionUID = 1L;
			@Override
			public void selectInitialValue() {
				editPeriodo.jTextFieldDataInicial.requestFocusInWindow();
			}
		};

		JDialog jDialog = jOptionPane.createDialog(parentComponent, titulo);

		Date dataBeg = null;
		Date dataEnd = null;

		editPeriodo.requestFocus();
		jDialog.setVisible(true);
	
		Object result = jOptionPane.getValue();
		// Any result other than YES_OPTION, including closing the window, returns null instead of
		// an array.
		if( result != null && result instanceof Integer && ((Integer)result).intValue() == JOptionPane.YES_OPTION ) {

			// The field texts are parsed again on confirmation, so the returned dates are whatever
			// the fields show at that moment, whether or not the verifier ran.
			editPeriodo.setDataInicial(Conversion.toDateTimeInicial(editPeriodo.jTextFieldDataInicial.getText()));
			editPeriodo.setDataFinal(Conversion.toDateTimeFinal(editPeriodo.jTextFieldDataFinal.getText()));

			dataBeg = editPeriodo.getDataInicial();
			dataEnd = editPeriodo.getDataFinal();
			
			return new Date[] {dataBeg, dataEnd};
		}
		else {		
			return null;
		}
	}
	
	/**
	 * Contruir o componente {@link EditPeriodo}.
	 */
	public EditPeriodo() {
		super();
		valores= TipoPeriodo.values();
		// valores must already be set, because initAcoes reads valores.length to build one button
		// per type.
		initComponents();
		initAcoes();
		setName(SysDicionario.getDicionarioTermo("panelPeriodo"));
	}

	/**
	 * Contruir o componente {@link EditPeriodo}.
	 */
	public EditPeriodo(TipoPeriodo[] valores) {
		super();
		this.valores= valores;
		initComponents();
		initAcoes();
		setName(SysDicionario.getDicionarioTermo("panelPeriodo"));
	}

	/**
	 * Contruir o componente {@link EditPeriodo}.
	 * @param tipoPeriodo
	 * @param dataInicial
	 * @param dataFinal
	 */
	public EditPeriodo(TipoPeriodo tipoPeriodo, Date dataInicial, Date dataFinal ){
		// this() builds the buttons for all values() before the period is applied.
		this();
		setPeriodo(tipoPeriodo, dataInicial, dataFinal);
	}

	/**
	 * Construtor com base em um filtro por período.
	 * @param sysFiltro Filtro por período.
	 * @see SysFiltroCampoPeriodo
	 */
	public EditPeriodo(SysFiltro sysFiltro) {
		this();
		// A null filter also fails instanceof and is rejected.
		if( sysFiltro instanceof SysFiltroCampoPeriodo == false )
			throw new HeadlessException("O filtro informado: "+sysFiltro+" é incompatível!");
		setSysFiltro(sysFiltro);
	}
	
	/**
	 * Contruir o componente {@link EditPeriodo}.
	 */
	@Override
	public void initComponents() {
	
		InputVerifier inputVerifier = new InputVerifier(){

			@Override
			public boolean verify(JComponent input) {
					// Always returns true, so focus is never held in the field. Each field is
					// parsed into its own date when focus leaves it.
					if( input == jTextFieldDataInicial ) {
						setDataInicial(Conversion.toDateTimeInicial(jTextFieldDataInicial.getText()));
					}
					else if( input == jTextFieldDataFinal ) {
						setDataFinal(Conversion.toDateTimeFinal(jTextFieldDataFinal.getText()));
					}
					return true;
			}
			
		};

		ActionListener actionListener = new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				final JButton button = (JButton)e.getSource();
				String actionComando = button.getActionCommand();
				EditCalendario editCalendario = null;
				// The action command chooses which text field the calendar edits and whether it is
				// the start or end date.
				if( actionComando.equals("IsDataInicial") ) {
					editCalendario = new EditCalendario(jTextFieldDataInicial);
					editCalendario.setIsDataInicial(true);
				}
				else
					if( actionComando.equals("IsDataFinal") ) {
						editCalendario = new EditCalendario(jTextFieldDataFinal);
						editCalendario.setIsDataFinal(true);
					}
				if( editCalendario != null )
					editCalendario.showPanel();
			}
		
		};


		// The text field's border is captured before it is removed and is then put on the panels
		// that wrap field and arrow, so the arrow sits inside the field's frame.
		final Border border = jTextFieldDataInicial.getBorder();
		
		jTextFieldDataInicial.setBorder(null);
		jTextFieldDataFinal.setBorder(null);
		
		buttonCalendario1 = new ArrowButton(SwingConstants.SOUTH);
		// The arrow buttons are left out of focus traversal, so Tab moves between the date fields.
		buttonCalendario1.setFocusable(false);
		buttonCalendario1.setActionCommand("IsDataInicial");
		
		final JPanel panel1 = new JPanel(new BorderLayout());
		panel1.setBorder(border);
		
		buttonCalendario2 = new ArrowButton(SwingConstants.SOUTH);
		buttonCalendario2.setFocusable(false);
		buttonCalendario2.setActionCommand("IsDataFinal");
		
		final JPanel panel2 = new JPanel(new BorderLayout());
		panel2.add(buttonCalendario2, BorderLayout.EAST);
		panel2.setBorder(border);

		buttonCalendario1.addActionListener(actionListener);
		buttonCalendario2.addActionListener(actionListener);
		
		jPanelDatas.add(new JLabel("De "));
		panel1.add(jTextFieldDataInicial);
		panel1.add(buttonCalendario1, BorderLayout.EAST);
		jPanelDatas.add(panel1);

		jPanelDatas.add(new JLabel(" até "));
		panel2.add(jTextFieldDataFinal);
		panel2.add(buttonCalendario2, BorderLayout.EAST);
		jPanelDatas.add(panel2);

		jPanelDatas.setBorder(new EmptyBorder(10, 5, 5, 5));
		jPanelDatas.setAlignmentX(LEFT_ALIGNMENT);

		jTextFieldDataInicial.setInputVerifier(inputVerifier);
		jTextFieldDataFinal.setInputVerifier(inputVerifier);

		jPanelBotoes.setBorder(new EmptyBorder(5, 5, 10, 5));
		jPanelBotoes.setAlignmentX(LEFT_ALIGNMENT);
		
		jScrollPane.getViewport().setBackground(Color.WHITE);
		//Scroll horizontal
		jScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		//Não expor scroll para o usuário, pois o mesmo é dinâmico
		//Devido a qtde de botões ser variável, não é necessário se preocupar com o tamanho!		
		jScrollPane.setBorder(null);
		jScrollPane.setFocusable(false);
		
		jScrollPane.setViewportView(jPanelBotoes);
		setLayout(new BorderLayout());
		add(jPanelDatas, BorderLayout.NORTH);
		add(jScrollPane, BorderLayout.CENTER);
	
	
	}

	@Override
	protected void initAcoes() {
		
		com.quadelor.swing.Acoes.setupAcao(this);
		
		final Action acao = getAcao("actionDefinePeriodo");

		// Each button's action command is the enum name. getButtonModel, getTipoPeriodo and
		// definePeriodo all map back through that name, so these must stay in step.
		String[] actionCommands = new String[valores.length];
		for( int i = 0 ; i < valores.length ; i++ )
			actionCommands[i] = valores[i].name();

		com.quadelor.swing.Acoes.buildButtonGroup(acao, "optionPeriodo", actionCommands, buttonGroup, jPanelBotoes);
		
	}
	
	/**
	 * Modificar os valores do período de datas e tipo de período de tempo.
	 * @param tipoPeriodo
	 * @param dataInicial
	 * @param dataFinal
	 */
	public void setPeriodo( TipoPeriodo tipoPeriodo, Date dataInicial, Date dataFinal ) {
		setTipoPeriodo(tipoPeriodo);
		// Only a null type or DATE_OTHER keeps the given dates. Any other type replaces them with
		// DataPeriodo's range. This is repeated here because setTipoPeriodo returns early when the
		// type is unchanged.
		if( tipoPeriodo == null || tipoPeriodo == TipoPeriodo.DATE_OTHER) {
			setDataInicial(dataInicial);
			setDataFinal(dataFinal);
		}
		else {
			Date[] periodo = DataPeriodo.getPeriodo(tipoPeriodo);
			setDataInicial(periodo[0]);
			setDataFinal(periodo[1]);
		}
	}
	
	/**
	 * Modificar o tipo do período de tempo.
	 * @param tipoPeriodo
	 */
	public void setTipoPeriodo( TipoPeriodo tipoPeriodo ) {
		
		// Choosing the type already set returns here without recomputing the dates from
		// DataPeriodo or touching the buttons, fields or filter.
		if( this.tipoPeriodo == tipoPeriodo )
			return;
		
		this.tipoPeriodo = tipoPeriodo;
		
		if( tipoPeriodo == null ) {
			buttonGroup.clearSelection();
		}
		else {
			ButtonModel buttonModel = getButtonModel(tipoPeriodo);
			// A type not offered in valores has no button, so the model is null and ButtonGroup
			// keeps its current selection.
			buttonGroup.setSelected(buttonModel, true);
		}
		
		if( tipoPeriodo == null || tipoPeriodo == TipoPeriodo.DATE_OTHER ) {
			jTextFieldDataFinal.setEnabled(true);
			jTextFieldDataInicial.setEnabled(true);
			buttonCalendario1.setEnabled(true);
			buttonCalendario2.setEnabled(true);
		}
		else {
			jTextFieldDataFinal.setEnabled(false);
			jTextFieldDataInicial.setEnabled(false);
			buttonCalendario1.setEnabled(false);
			buttonCalendario2.setEnabled(false);
			// A null period returns before the filter update below, so the current dates and the
			// filter's type both stay unchanged.
			Date[] periodo = DataPeriodo.getPeriodo(tipoPeriodo);
			if( periodo == null )
				return;
			setDataInicial(periodo[0]);
			setDataFinal(periodo[1]);
		}
		// Without a filter, only the panel state changes.
		if( sysFiltro == null )
			return;
		sysFiltro.setTipoPeriodo(tipoPeriodo);
	}

	/**
	 * Modificar a data inicial.
	 * @param dataInicial A data inicial a ser modificada.
	 */
	public void setDataInicial(Date dataInicial) {
		if(dataInicial == null)
			jTextFieldDataInicial.setText("");
		else
			jTextFieldDataInicial.setText(DateFormat.getDateTimeInstance().format(dataInicial));
		// Text is refreshed on every call, but the field and filter are only updated when a
		// different Date reference arrives. The test is identity, not equals, so an equal but
		// distinct Date is still pushed to the filter.
		if( this.dataInicial == dataInicial )
			return;
		this.dataInicial = dataInicial;
		if( sysFiltro == null )
			return;
		sysFiltro.setSysValorMin(dataInicial);
	}

	/**
	 * Modificar a data final.
	 * @param dataFinal A data final a ser modificada.
	 */
	public void setDataFinal(Date dataFinal) {
		if(dataFinal == null) {
			jTextFieldDataFinal.setText("");
		}
		else {
			jTextFieldDataFinal.setText(DateFormat.getDateTimeInstance().format(dataFinal));
		}
		if( this.dataFinal == dataFinal )
			return;
		this.dataFinal = dataFinal;
		if( sysFiltro == null )
			return;		
		sysFiltro.setSysValorMax(dataFinal);
	}

	/**
	 * Obtém o modelo de botões do período de acordo com o tipo de período.
	 * @param tipoPeriodo O tipo de período do botão a ser obtido o modelo.
	 * @return Modelo de botões compativeis com o tipo de período de tempo.
	 */
	private ButtonModel getButtonModel(TipoPeriodo tipoPeriodo) {

		AbstractButton abstractButton = null;
		
		for( Enumeration<AbstractButton> abstractButtons = buttonGroup.getElements() ; abstractButtons.hasMoreElements() ; ) {
			abstractButton = abstractButtons.nextElement();
			if( abstractButton.getActionCommand().compareTo(tipoPeriodo.name()) != 0 )
				continue;
			return abstractButton.getModel();
		}
		return null;
	}

	/**
	 * Retorna o tipo de período selecionado atualmente.
	 * @return Tipo de período selecionado.
	 */
	public TipoPeriodo getTipoPeriodo() {
		// Requires a selected button. With no selection, getSelection returns null and this line
		// throws. Enum.valueOf also throws for a command that is not a TipoPeriodo name.
		String actionCommand = buttonGroup.getSelection().getActionCommand();
		return Enum.valueOf(TipoPeriodo.class, actionCommand);
	}

	/**
	 * Retorna a data inicial do período selecionado.
	 * @return A data inicial do período selecionado.
	 */
	public Date getDataInicial() {
		return dataInicial;
	}

	/**
	 * Retorna a data final do período selecionado.
	 * @return A data final do período selecionado.
	 */
	public Date getDataFinal() {
		return dataFinal;
	}
	
	/* (non-Javadoc)
	 * @see com.quadelor.swing.IPanelEditorSysFiltro#setSysFiltro(com.quadelor.sys.filtro.SysFiltro)
	 */
	@Override
	public void setSysFiltro(SysFiltro sysFiltro) {
		if( sysFiltro instanceof SysFiltroCampoPeriodo == false )
			throw new HeadlessException("O filtro informado: "+sysFiltro+" é incompatível!");
		// The filter is stored before setPeriodo runs, so the values read from it are written back
		// into it through setTipoPeriodo, setDataInicial and setDataFinal.
		this.sysFiltro = (SysFiltroCampoPeriodo)sysFiltro;
		Date dataInicial = null;
		SysValor sysValorMin = this.sysFiltro.getSysValorMin();
		if( sysValorMin != null && sysValorMin instanceof SysValorDateTime )
			dataInicial = (Date)sysValorMin.getValor();
		Date dataFinal = null;
		SysValor sysValorMax = this.sysFiltro.getSysValorMax();
		if( sysValorMax != null && sysValorMax instanceof SysValorDateTime )
			dataFinal = (Date)sysValorMax.getValor();
		setPeriodo(this.sysFiltro.getTipoPeriodo(), dataInicial, dataFinal);
	}
	/* (non-Javadoc)
	 * @see com.quadelor.swing.IPanelEditorSysFiltro#getSysFiltro()
	 */
	@Override
	public SysFiltro getSysFiltro() {
		return sysFiltro;
	}
	/* (non-Javadoc)
	 * @see com.quadelor.swing.IPanelEditorSysFiltro#getISelectableComponents()
	 */
	@Override
	public ISelectable[] getISelectableComponents() {
		// Returns null rather than an empty array when no filter is set.
		if( sysFiltro == null )
			return null;
		return new ISelectable[]{sysFiltro};
	}

	@ActionExtension	
	public void definePeriodo(ActionEvent ev) {
		String actionCommand = ev.getActionCommand();
		TipoPeriodo tipoPeriodo = Enum.valueOf(TipoPeriodo.class, actionCommand);
		setTipoPeriodo(tipoPeriodo);
	}
	
	@TestMethod("Testa EditPeriodo")
	public static void testaEditPeriodo() {

		Date[] periodo = getPeriodo(null, "Teste Período", "Selecione o Periodo", null, null);
		
		if( periodo != null )
			System.out.println(periodo[0]+" - "+periodo[1]);
	
	}

}
