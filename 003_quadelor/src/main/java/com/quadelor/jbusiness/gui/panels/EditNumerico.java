package com.quadelor.jbusiness.gui.panels;

import com.quadelor.TestMethod;
import com.quadelor.jbusiness.gui.Panel;
import com.quadelor.swing.Acoes;
import com.quadelor.swing.ActionExtension;

import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * Edita dados.
 */
public abstract class EditNumerico extends Panel {

	/**
	 * Botões controlados, sendo cada posição configurada no nome de cada botão.
	 */
	protected final JButton[] jButtons = new JButton[12];

	/**
	 * Constrói a instância deste controlador criado com os botões definidos e inicializados na classe herdeira.
	 */
	public EditNumerico() {

		// initAcoes reads the buttons that initComponents puts into jButtons, so this order must
		// stay. jButtons belongs to this instance, so the setters below act on this keypad only.
		this.initComponents();
		this.initAcoes();
	}

	/**
	 * Inicializa botões.
	 */
	@Override
	public void initComponents() {

		// GridLayout fills four rows of three in the order buttons are added: 1 2 3 / 4 5 6 / 7 8
		// 9 / L 0 R.
		final GridLayout gridLayout = new GridLayout(4, 3);
		this.setLayout(gridLayout);
		this.setOpaque(false);
		int contador = 0;
		// The loop only relies on the array's length, because each new button is stored by key
		// rather than by grid slot. The array index equals the digit on the key, with 10 for the
		// bottom-left L and 11 for the bottom-right R. For example, slot 4 (the middle of row two)
		// becomes key "5" at index 5, and slot 10 becomes "0" at index 0.
		for (JButton jButton : jButtons) {
			jButton = new JButton();
			jButton.setHorizontalTextPosition(SwingConstants.CENTER);
			jButton.setVerticalTextPosition(SwingConstants.CENTER);
			this.add(jButton);
			if (contador < 9) { // 0;1;2;...;8;
				jButton.setName(String.valueOf(contador + 1));
				jButtons[contador + 1] = jButton;
			} else if (contador == 9) {
				jButton.setName("L");
				jButtons[10] = jButton;
			} else if (contador == 10) {
				jButton.setName("0");
				jButtons[0] = jButton;
			} else if (contador == 11) {
				jButton.setName("R");
				jButtons[11] = jButton;
			}
			contador++;
		}
	}

	/**
	 * Inicializa ações dos 12 botões de acordo com o posicionamento.
	 */
	@Override
	protected void initAcoes() {

		Acoes.setupAcao(this);
		String nomeBt = null;
		// Indexes 10 and 11 map to btnBLPressed and btnBRPressed. The others map to btn0Pressed
		// through btn9Pressed, using "action" plus the method name with a capital first letter.
		for (int i = 0; i < jButtons.length; i++) {
			if (i == 10) {
				nomeBt = "actionBtnBLPressed";
			} else if (i == 11) {
				nomeBt = "actionBtnBRPressed";
			} else {
				nomeBt = "actionBtn" + i + "Pressed";

			}
			jButtons[i].setAction(Acoes.getAction(this, nomeBt));
		}
	}

	/**
	 * Invoca o método de execução de um "click" no botão.
	 */
	@ActionExtension
	public void btn0Pressed(final ActionEvent e) {
		this.btnPressed(e);
	}

	/**
	 * Invoca o método de execução de um "click" no botão.
	 */
	@ActionExtension
	public void btn1Pressed(final ActionEvent e) {
		this.btnPressed(e);
	}

	/**
	 * Invoca o método de execução de um "click" no botão.
	 */
	@ActionExtension
	public void btn2Pressed(final ActionEvent e) {
		this.btnPressed(e);
	}

	/**
	 * Invoca o método de execução de um "click" no botão.
	 */
	@ActionExtension
	public void btn3Pressed(final ActionEvent e) {
		this.btnPressed(e);
	}

	/**
	 * Invoca o método de execução de um "click" no botão.
	 */
	@ActionExtension
	public void btn4Pressed(final ActionEvent e) {
		this.btnPressed(e);
	}

	/**
	 * Invoca o método de execução de um "click" no botão.
	 */
	@ActionExtension
	public void btn5Pressed(final ActionEvent e) {
		this.btnPressed(e);
	}

	/**
	 * Invoca o método de execução de um "click" no botão.
	 */
	@ActionExtension
	public void btn6Pressed(final ActionEvent e) {
		this.btnPressed(e);
	}

	/**
	 * Invoca o método de execução de um "click" no botão.
	 */
	@ActionExtension
	public void btn7Pressed(final ActionEvent e) {
		this.btnPressed(e);
	}

	/**
	 * Invoca o método de execução de um "click" no botão.
	 */
	@ActionExtension
	public void btn8Pressed(final ActionEvent e) {
		this.btnPressed(e);
	}

	/**
	 * Invoca o método de execução de um "click" no botão.
	 */
	@ActionExtension
	public void btn9Pressed(final ActionEvent e) {
		this.btnPressed(e);
	}

	/**
	 * Invoca o método de execução de um "click" no botão.
	 */
	@ActionExtension
	public void btnBLPressed(final ActionEvent e) {
		this.btnPressed(e);
	}

	/**
	 * Invoca o método de execução de um "click" no botão.
	 */
	@ActionExtension
	public void btnBRPressed(final ActionEvent e) {
		this.btnPressed(e);
	}

	/**
	 * Invocado por todos os botões.
	 *
	 * @param e - Evento de Ação recebido do botão ativado.
	 */
	public abstract void btnPressed(final ActionEvent e);

	/**
	 * Define o texto que aparecerá no botão.
	 *
	 * @param numBt - Número do botão, sendo um inteiro de 0 a 11.
	 * @param texto - Texto definido para informar ao operador o que fará a ação do botão.
	 */
	public void setButtonsText(final int numBt, final String texto) {
		// numBt is the array index, not the grid slot: the digit itself, 10 for L and 11 for R.
		// Values outside 0 to 11 throw ArrayIndexOutOfBoundsException.
		jButtons[numBt].setText(texto);
	}

	/**
	 * Configura a fonte do botão indicado.
	 *
	 * @param numBt - Número do botão conforme leiaute posicional.
	 * @param fonte - Fonte que será usada para a indicação do numBt.
	 */
	public void setButtonsFont(final int numBt, final Font fonte) {
		jButtons[numBt].setFont(fonte);
	}

	/**
	 * Ativa áreas sensíveis do botão numBt para seleção.
	 *
	 * @param numBt - Número do botão conforme leiaute posicional.
	 * @param visivel - false Desativa visualmente o botão, true para mostrar áreas sensíveis.
	 */
	public void setButtonsContentAreaFilled(final int numBt, final boolean visivel) {
		jButtons[numBt].setContentAreaFilled(visivel);
	}

	/**
	 * Configura se o botão ao ser posicionado sobre o part, mostra texturas diferentes em modo rollover.
	 *
	 * @param numBt - Número do botão conforme leiaute posicional.
	 * @param liga - false para desligar o modo rollover do botão, true para ligar este efeito no botão indicado.
	 */
	public void setButtonsRolloverEnabled(final int numBt, final boolean liga) {
		jButtons[numBt].setRolloverEnabled(liga);
	}

	/**
	 * Se o botão poderá ser selecionado com "TAB".
	 *
	 * @param numBt - Número do botão conforme leiaute posicional.
	 * @param permite - false para nunca selecionar o botão ao pressionar "TAB", true para permitir este comportamento.
	 */
	public void setButtonsFocusable(final int numBt, final boolean permite) {
		jButtons[numBt].setFocusable(permite);
	}

	/**
	 * Configura imagem do botão e posicionamento do texto em relação a imagem.
	 *
	 * @param numBt - Número do botão contando de 0 a 11 sendo identificado segundo o posicionamento da grade.
	 * @param imagem - Imagem que será aplicada ao botão indicado.
	 * @param horizontal - Posição horizontal onde o texto será colocado:<BR>
	 *           LEFT RIGHT CENTER LEADING TRAILING(SwingConstants)
	 * @param vertical - Posição vertical onde o texto será colocado:<BR>
	 *           TOP BOTTOM CENTER(SwingConstants).
	 */
	public void setButtonsImage(final int numBt, final ImageIcon imagem, final int horizontal, final int vertical) {
		// These positions replace the centred text positions set in initComponents.
		jButtons[numBt].setIcon(imagem);
		jButtons[numBt].setHorizontalTextPosition(horizontal);
		jButtons[numBt].setVerticalTextPosition(vertical);
	}

	/**
	 * Configura imagem para ser mostrada quando o botão estiver pressionado.
	 *
	 * @param numBt - Número do botão contando de 0 a 11 sendo identificado segundo o posicionamento da grade.
	 * @param imagem - Imagem que será aplicada ao botão numBt.
	 * @param horizontal - Posição horizontal onde o texto será colocado:<BR>
	 *           LEFT RIGHT CENTER LEADING TRAILING(SwingConstants)
	 * @param vertical - Posição vertical onde o texto será colocado:<BR>
	 *           TOP BOTTOM CENTER(SwingConstants).
	 */
	public void setButtonsImagePressed(final int numBt, final ImageIcon imagem, final int horizontal, final int vertical) {
		// Text positions belong to the button, not to the icon. This call replaces the positions
		// given to setButtonsImage, and the last call wins.
		jButtons[numBt].setPressedIcon(imagem);
		jButtons[numBt].setHorizontalTextPosition(horizontal);
		jButtons[numBt].setVerticalTextPosition(vertical);
	}

	/**
	 * Método de teste do editor numérico.
	 */
	@TestMethod(value = "Testa leiaute de teclado numérico.")
	public static void testaEditNumerico() {

		final EditNumerico editNumerico;
		editNumerico = new EditNumerico() {

			@Override
			public void btnPressed(final ActionEvent e) {
				System.out.println("Action Event: " + e);
			}

		};

		editNumerico.showFrame("Teste de EditNumerico");
	}
}
