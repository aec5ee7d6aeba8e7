/*
 * Shows a borderless popup calendar under a text field and writes the chosen date back into that
 * field. showPanel builds a WindowPanel dialog when none exists, owned by the nearest enclosing
 * Dialog or else by a frame, seeds it with the field's date or today, and places it just below the
 * field. Enter or the date panel's action event call avancar, which formats the date into the
 * field; Escape or the popup losing activation call cancelar. Both hide and dispose the dialog and
 * null windowpanel and datepanel, so the next showPanel builds fresh ones.
 */
package com.quadelor.jbusiness.gui.panels;

import com.quadelor.Conversion;
import com.quadelor.jbusiness.gui.Panel;
import com.quadelor.swing.IPanelEditorSysValor;
import com.quadelor.sys.valor.SysValor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.sf.nachocalendar.components.DatePanel;
import net.sf.nachocalendar.components.DayRenderer;
import net.sf.nachocalendar.components.DefaultDayRenderer;
import net.sf.nachocalendar.components.DefaultHeaderRenderer;
import net.sf.nachocalendar.components.HeaderRenderer;
import net.sf.nachocalendar.model.DataModel;

/**
 * Painel para seleção de data em calendário
 */
public class EditCalendario extends Panel implements IPanelEditorSysValor {
	private static final long serialVersionUID = 1L;
	private JTextField field = null;
	private WindowPanel windowpanel;
	private DatePanel datepanel;
	private DataModel model;
	private DayRenderer renderer;
	/**
	 * Per-weekday flags handed to DatePanel.setWorkingDays when the date panel is built.
	 */
	private boolean[] workingDays; // weekday
	/**
	 * avancar checks this flag before isDataFinal, so when both are set the initial-date
	 * conversion wins.
	 */
	private boolean isDataInicial = false;
	private boolean isDataFinal = false;


	/**
	 * The field supplies the starting date and receives the result; it must be on screen when
	 * showPanel runs, because its screen location is read there.
	 */
	public EditCalendario(JTextField field) {
		super();
		this.field = field;
	}

	/**
	 * @param isDataInicial the isDataInicial to set
	 */
	public void setIsDataInicial(boolean isDataInicial) {
		this.isDataInicial = isDataInicial;
	}

	/**
	 * @param isDataFinal the isDataFinal to set
	 */
	public void setIsDataFinal(boolean isDataFinal) {
		this.isDataFinal = isDataFinal;
	}

	@Override
	public void showPanel() {
		if (windowpanel == null) {
			createWindow();
		}
		// Text that Conversion cannot turn into a date yields null, and today's date is used
		// instead.
		Date da = Conversion.toDateTimeInicial(field.getText());
		if( da == null ){
			da = new Date();
		}
		windowpanel.setDate(da);
		// The popup's top-left corner goes to the field's bottom-left corner; a field at screen
		// (100,200) with height 20 puts the popup at (100,220).
		Point p = field.getLocationOnScreen();
		p.y = p.y + field.getHeight();
		windowpanel.setLocation(p);
		windowpanel.setVisible(true);
	}


	/**
	 * Create the window using actual layout
	 */
	@SuppressWarnings("serial")
	private void createWindow() {
		Component c;

		// find a window container.
		for (c = field; !(c instanceof Dialog) && c != null; c = c.getParent())
			;

		if (c != null) {
			windowpanel = new WindowPanel((Dialog) c, false);
		} else {
			// we have found no Dialog, so we'll use frame
			Frame f = JOptionPane.getFrameForComponent(this);
			windowpanel = new WindowPanel(f, false);
		}

	}
		
	class WindowPanel extends JDialog {
		private static final long serialVersionUID = 1L;

		public WindowPanel(Frame parent, boolean showWeekNumbers) {
			// Non-modal, so showPanel returns at once and the result arrives later through avancar
			// or cancelar.
			super(parent, false);
			init(showWeekNumbers);
		}

		public WindowPanel(Dialog parent, boolean showWeekNumbers) {
			super(parent, false);
			init(showWeekNumbers);
		}

		private void init(boolean showWeekNumbers) {
			// No title bar or borders; the black line border set below is the popup's only
			// outline.
			setUndecorated(true);
			setFocusable(true);
			JPanel todo = new JPanel(new BorderLayout());
			this.getContentPane().add(todo);
			createDatePanel();
			todo.add(datepanel);
			todo.setBorder(BorderFactory.createLineBorder(Color.black));
			createDatePanel();
			datepanel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					EditCalendario.this.avancar();
				}
			});
			KeyListener klistener = new KeyAdapter() {
				// Enter confirms the selected date and Escape discards it.
				public void keyTyped(KeyEvent e) {
					if (e.getKeyChar() == '\n') {
						EditCalendario.this.avancar();
					}
					if (e.getKeyChar() == KeyEvent.VK_ESCAPE) {
						EditCalendario.this.cancelar();
					}
				}

				// Arrow keys move the selection by one day or one week, and Page Up/Down move it
				// by one month; Calendar.add carries across month and year ends, e.g. Jan 31 plus
				// one month gives the last day of February.
				public void keyPressed(KeyEvent e) {
					int keycode = e.getKeyCode();
					int move = 0;
					int type = Calendar.DAY_OF_YEAR;

					if (keycode == KeyEvent.VK_LEFT || keycode == KeyEvent.VK_KP_LEFT) {
						move = -1;
					} else if (keycode == KeyEvent.VK_RIGHT) {
						move = 1;
					} else if (keycode == KeyEvent.VK_UP) {
						move = -7;
					} else if (keycode == KeyEvent.VK_DOWN) {
						move = 7;
					} else if (keycode == KeyEvent.VK_PAGE_DOWN) {
						move = 1;
						type = Calendar.MONTH;
					} else if (keycode == KeyEvent.VK_PAGE_UP) {
						move = -1;
						type = Calendar.MONTH;
					}

					if (move != 0) {
						Calendar navigation = Calendar.getInstance();
						navigation.setTime(datepanel.getDate());
						navigation.add(type, move);
						datepanel.setDate(navigation.getTime());
					}
				}
			};
			// The same listener goes on both the date panel and the dialog, so the keys work
			// whichever of them has focus.
			datepanel.addKeyListener(klistener);
			addKeyListener(klistener);
			addWindowListener(new WindowAdapter() {
				// Clicking outside the popup deactivates it, which cancels without touching the
				// field.
				public void windowDeactivated(WindowEvent e) {
					EditCalendario.this.cancelar();
				}
			});
			pack();
		}

		public Date getDate() {
			// Recreates the shared datepanel if avancar or cancelar cleared it.
			createDatePanel();
			return datepanel.getDate();
		}

		public void setDate(Date d) {
			createDatePanel();
			datepanel.setDate(d);
		}
	
		
	}
	

	/**
	 * Builds the panel only once per popup. The header renderer is reset to its default on every
	 * creation; a day renderer set earlier is kept, otherwise a default one is used.
	 */
	private void createDatePanel() {
		if (datepanel == null) {
			datepanel = new DatePanel(false);
			datepanel.setFirstDayOfWeek(0);
			datepanel.setWorkingDays(workingDays);
			datepanel.setSelectionMode(0);
			datepanel.setAntiAliased(false);
			datepanel.setPrintMoon(false);
			if (model != null) {
				datepanel.setModel(model);
			}
			if (renderer != null) {
				datepanel.setRenderer(renderer);
			} else {
				datepanel.setRenderer(new DefaultDayRenderer());
			}
			setHeaderRenderer(new DefaultHeaderRenderer());

		}
	}

	/**
	 * Sets the renderer to render day cell
	 * 
	 * @param renderer
	 */
	public void setRenderer(DayRenderer renderer) {
		// Kept so that a date panel created later also gets this renderer; an existing panel is
		// updated at once.
		this.renderer = renderer;
		if (datepanel != null) {
			datepanel.setRenderer(renderer);
		}
	}

	/**
	 * Sets the render to render header raw
	 * 
	 * @param headerRenderer
	 */
	public void setHeaderRenderer(HeaderRenderer headerRenderer) {
		// Creates the date panel first if none exists, so the header renderer always has a target.
		createDatePanel();
		datepanel.setHeaderRenderer(headerRenderer);
	}

	@Override
	public void setSysValor(SysValor sysValor) {
	}

	@Override
	public SysValor getSysValor() {
		// No SysValor is kept; this editor works only on the field's text.
		return null;
	}

	@Override
	public synchronized void avancar() {
		// Hides the popup, reads the selected date, writes it to the field, returns focus to the
		// field and disposes the dialog.
		if (windowpanel != null) {
			windowpanel.setVisible(false);
			Date date = windowpanel.getDate();
			String strData = Conversion.toString(date);
			if (isDataInicial ){
				// The date is formatted, re-parsed through toDateInicial or toDateFinal and
				// formatted again, so the field holds the adjusted value.
				field.setText(Conversion.toString(Conversion.toDateInicial(strData)));
			} else if (isDataFinal ){
				field.setText(Conversion.toString(Conversion.toDateFinal(strData)));
			} else {
				field.setText(Conversion.toString(date));
			}
			field.requestFocus();
			if (windowpanel != null) {
				windowpanel.dispose();
			}
		}
		// Cleared in every case so the next showPanel rebuilds the dialog and date panel.
		windowpanel = null;
		if (datepanel != null) {
			datepanel = null;
		}
	}

	@Override
	public synchronized void cancelar() {
		// Unlike avancar, the field's text is left as it was.
		if (windowpanel != null) {
			windowpanel.setVisible(false);
			if (windowpanel != null) {
				windowpanel.dispose();
			}
		}

		windowpanel = null;
		if (datepanel != null) {
			datepanel = null;
		}
	}

	@Override
	public void salvar() {
	}

	@Override
	public void recuperar() {
	}
	
	@Override
	public void initComponents() {
	}

	@Override
	protected void initAcoes() {
	}




}
