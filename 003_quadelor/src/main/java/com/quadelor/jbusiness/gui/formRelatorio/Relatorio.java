/*
 * Runs a stored report with a parameter map and shows the filled print in an embedded viewer that
 * also hosts this panel's toolbar. From there the panel can print, export to PDF, send by e-mail,
 * or export the rows of a linked scope to a spreadsheet. Every constructor builds the toolbar and
 * viewer, then runs the report through setSysRelatorio, and only then lays out and wires the
 * actions. Sending by e-mail exports a temporary PDF, mails it and deletes it; the e-mail fields
 * set through the setters fill in any missing arguments. The static flag for default e-mail text
 * is shared by all instances, and the static dynamic-report entry point stands apart from any
 * panel.
 */
package com.quadelor.jbusiness.gui.formRelatorio;

import com.quadelor.LogEvent;
import com.quadelor.jbusiness.gui.Panel;
import com.quadelor.jbusiness.gui.components.CampoTextField;
import com.quadelor.jbusiness.gui.formTarefa.TarefaButton;
import com.quadelor.jbusiness.gui.panels.EditRadio;
import com.quadelor.jbusiness.gui.panels.EditSeleciona;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.jbusiness.sys.SysRelatorio;
import com.quadelor.jbusiness.sys.SysRelatorioDinamico;
import com.quadelor.jbusiness.sys.SysRuntime;
import com.quadelor.jbusiness.uteis.Emails;
import com.quadelor.jbusiness.uteis.Other;
import com.quadelor.swing.Acoes;
import com.quadelor.swing.ActionExtension;
import com.quadelor.swing.JOptionPane;
import com.quadelor.sys.ExportadorDados;
import com.quadelor.sys.campo.SysCampoFormatado;
import com.quadelor.sys.escopo.SysEscopo;
import com.quadelor.sys.escopo.SysEscopoFormatado;
import com.quadelor.sys.tabela.SysTabelaFormatada;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.filechooser.FileFilter;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.view.JRViewer;
import net.sf.jasperreports.view.JasperViewer;
import net.sf.jasperreports.view.save.JRPrintSaveContributor;

public class Relatorio extends Panel
{
	private static final long serialVersionUID = 1L;

	protected final JToolBar jToolBar;

	/**
	 * Keeps the last print it loaded, which getNumPages reads back.
	 */
	protected final RelatorioViewer relatorioViewer;

	/**
	 * May be null; getName then falls back to the component name and the viewer stays hidden.
	 */
	private SysRelatorio sysRelatorio;

	/**
	 * Never null after setSysRelatorio. Printing and PDF export run the report again with this map
	 * instead of reusing the print on screen.
	 */
	private Map<String, Object> parameters;

	/**
	 * Source of the spreadsheet export; while it is null the export action stays hidden.
	 */
	private SysEscopo sysEscopoExporta;

	/**
	 * When null, getMailFrom reads the sender from the Usuarios table or asks the user for it.
	 */
	private String emailFrom;

	/**
	 * When null or its first entry is empty, getMailTo asks the user for recipients.
	 */
	private String[] emailTo;

	/**
	 * When null, the subject becomes the report name.
	 */
	private String assuntoEmail;

	/**
	 * Body template; only the no-argument e-mail action replaces <<NomeRelatorio>> in it.
	 */
	private String emailCorpo;

	private String[] pathImagens;

	/**
	 * Extra attachment paths, appended after the report PDF.
	 */
	private String[] pathOutrosAnexos;

	/**
	 * Static, so one call to setUsaTextoEmailPadrao affects every panel.
	 */
	private static boolean usaTextoPadraoEmail = false;

	public Relatorio()
	{
		// Resolves to the (SysRelatorio, Map) constructor, because null cannot be an int: no
		// report is run, the viewer is hidden and the parameters become an empty map.
		this(null, null);
	}

	@Deprecated
	public Relatorio(int relatorioId, Map<String, Object> parameters)
	{
		// Uses the global connection.
		this(SysConexao.getSysConexao(), relatorioId, parameters);
	}

	public Relatorio(SysConexao sysConexao, int relatorioId, Map<String, Object> parameters)
	{
		this(SysRelatorio.getSysRelatorio(sysConexao, relatorioId), parameters);
	}

	@Deprecated
	public Relatorio(int relatorioId, Object[][] parametros)
	{
		this(SysConexao.getSysConexao(), relatorioId, parametros);
	}

	/**
	 * @param parametros pairs of parameter name and value
	 */
	public Relatorio(SysConexao sysConexao, int relatorioId, Object[][] parametros)
	{
		// The toolbar must exist before the viewer, because the viewer's constructor adds
		// Relatorio.this.jToolBar to its first panel.
		this.jToolBar = new JToolBar();
		this.relatorioViewer = new RelatorioViewer();

		// Each row is a name/value pair, and the name goes through String.valueOf. With duplicate
		// names the later row wins: {{"id", 5}, {"id", 7}} leaves id = 7.
		Map<String, Object> parameters = new HashMap<String, Object>();
		if (parametros != null && parametros.length > 0)
		{
			for (Object[] par : parametros)
			{
				String key = String.valueOf(par[0]);
				Object value = par[1];
				parameters.put(key, value);
			}
		}

		SysRelatorio sysRelatorio = SysRelatorio.getSysRelatorio(sysConexao, relatorioId);
		setSysRelatorio(sysRelatorio, parameters);

		initComponents();
		initAcoes();

		this.emailFrom = null;
		this.emailTo = null;
		this.assuntoEmail = null;
		this.emailCorpo = null;
		this.pathImagens = null;
		this.pathOutrosAnexos = null;
		this.sysEscopoExporta = null;
	}

	public Relatorio(SysRelatorio sysRelatorio, Map<String, Object> parameters)
	{
		this.jToolBar = new JToolBar();
		this.relatorioViewer = new RelatorioViewer();

		setSysRelatorio(sysRelatorio, parameters);

		initComponents();
		initAcoes();

		this.emailFrom = null;
		this.emailTo = null;
		this.assuntoEmail = null;
		this.emailCorpo = null;
		this.pathImagens = null;
		this.pathOutrosAnexos = null;
		this.sysEscopoExporta = null;
	}

	/**
	 * @return SysConexao
	 */
	public SysConexao getSysConexao()
	{
		// Requires a report to be set.
		return this.sysRelatorio.getSysConexao();
	}

	public void setRelatorioId(SysConexao sysConexao, int id)
	{
		// Passing null resets the parameters to an empty map, so earlier parameters are dropped.
		setSysRelatorio(SysRelatorio.getSysRelatorio(sysConexao, id), null);
	}

	public void setSysRelatorio(SysRelatorio sysRelatorio)
	{
		// Runs the new report again with the current parameters.
		setSysRelatorio(sysRelatorio, this.parameters);
	}

	public void setParameters(Map<String, Object> parameters)
	{
		setSysRelatorio(this.sysRelatorio, parameters);
	}

	/**
	 * Returns false when there is no report or when executing it yields null, and true otherwise.
	 * A report with zero pages also returns true but loads nothing, so the viewer keeps its
	 * earlier print and visibility.
	 */
	public boolean setSysRelatorio(SysRelatorio sysRelatorio, Map<String, Object> parameters)
	{
		// getName is derived from the report, so the old name is read before the field changes,
		// letting listeners see the change.
		String oldName = getName();
		this.sysRelatorio = sysRelatorio;
		String name = getName();

		firePropertyChange("name", oldName, name);

		// Replaced with an empty map so that getParameters and later executions never receive
		// null.
		if (parameters == null)
			parameters = new HashMap<String, Object>();
		this.parameters = parameters;

		if (sysRelatorio == null)
		{
			this.relatorioViewer.setVisible(false);
			return false;
		}
		JasperPrint jasperPrint = sysRelatorio.executaJasperReport(parameters);
		if (jasperPrint == null)
			return false;

		// With no pages the earlier content stays on screen.
		if (jasperPrint.getPages().size() == 0)
			return true;

		this.relatorioViewer.loadReport(jasperPrint);
		this.relatorioViewer.setVisible(true);

		return true;
	}

	public SysRelatorio getSysRelatorio()
	{
		return sysRelatorio;
	}

	public Map<String, Object> getParameters()
	{
		return parameters;
	}

	public void setEmailFrom(String email)
	{
		this.emailFrom = email;
	}

	public void setEmailTo(String[] emails)
	{
		this.emailTo = emails;
	}

	public void setEmailAssunto(String assunto)
	{
		assuntoEmail = assunto;
	}

	public void setEmailCorpo(String corpo)
	{
		emailCorpo = corpo;
	}

	public final static void setUsaTextoEmailPadrao(boolean usarTextoPadrao)
	{
		usaTextoPadraoEmail = usarTextoPadrao;
	}

	public void setEmailLocalImagens(String[] caminhoImagens)
	{
		pathImagens = caminhoImagens;
	}

	public void setEmailLocalOutrosAnexos(String[] caminho)
	{
		pathOutrosAnexos = caminho;
	}

	public void setSysEscopoExporta(SysEscopo escopo)
	{
		this.sysEscopoExporta = escopo;
		// The export action is shown and enabled only while a scope is set.
		Acoes.mostraOcultaAcao(this, jToolBar, "actionRelatorioExportaExcel",
				sysEscopoExporta != null, sysEscopoExporta != null);
	}

	/**
	 * @return the relatorioViewer
	 */
	public RelatorioViewer getRelatorioViewer()
	{
		return relatorioViewer;
	}

	/**
	 * @return the number of pages, -1 if no report is loaded, -2 if it has no page list
	 */
	public int getNumPages()
	{
		JasperPrint jasperPrint = relatorioViewer.getJasperPrint();
		if (jasperPrint == null)
			return -1;

		List<?> pages = jasperPrint.getPages();
		if (pages == null)
			return -2;

		return pages.size();
	}

	public String getName()
	{
		// Report name takes precedence over the component name.
		if (sysRelatorio == null)
			return super.getName();

		return sysRelatorio.getNome();
	}

	public void setPage(int page)
	{
		// Zero-based index; the viewer converts it to the one-based go-to field.
		relatorioViewer.setPageIndex(page);
	}

	public int getPage()
	{
		return relatorioViewer.getPageIndex();
	}

	public void setZoom(float zoom)
	{
		relatorioViewer.setZoomRatio(zoom);
	}

	public float getZoom()
	{
		return relatorioViewer.getZoomRatio();
	}

	/**
	 * Initialize the layout.
	 */
	@Override
	public void initComponents()
	{
		setLayout(new BorderLayout());
		add(relatorioViewer, BorderLayout.CENTER);
	}

	@Override
	protected void initAcoes()
	{
		// The two toolbar names match the @ActionExtension methods below, with an "action" prefix.
		Acoes.setupAcao(this);
		Acoes.setIconSize(jToolBar, Acoes.getIconSizeToolbarPrincipal());

		Acoes.buildJToolBar(this, jToolBar, new String[] { "actionEnviaEmailRelatorio",
				"actionRelatorioExportaExcel" });

		// Hidden at start because no export scope exists yet; setSysEscopoExporta reveals it.
		Acoes.mostraOcultaAcao(this, jToolBar, "actionRelatorioExportaExcel", false, false);
	}

	public JToolBar getJToolBar()
	{
		return jToolBar;
	}

	public void addTarefaButton(TarefaButton tarefaButton)
	{
		// Lets the task button reach this panel under the key "Relatorio".
		tarefaButton.putParametro("Relatorio", this);
		jToolBar.add(tarefaButton);
	}

	public boolean imprimirRelatorio()
	{
		boolean resultadoImpressao;
		try
		{
			// Runs the report again with the current parameters; false asks JasperPrintManager to
			// print without showing a print dialog. A JRException is reported as false.
			resultadoImpressao = JasperPrintManager.printReport(sysRelatorio
					.executaJasperReport(parameters), false);
		} catch (JRException jrException)
		{
			resultadoImpressao = false;
		}
		return resultadoImpressao;
	}

	public boolean imprimirRelatorio(String impressora)
	{
		boolean resultadoImpressao = false;
		// The printer is chosen by name inside SysRelatorio.
		resultadoImpressao = this.sysRelatorio.imprimeRelatorio(impressora, this.parameters);
		return resultadoImpressao;
	}

	public void salvaImagemClipboard()
	{}

	@ActionExtension
	public void enviaEmailRelatorio()
	{
		// Default body, for example "Relatório: Vendas, anexado." for a report named Vendas.
		String corpoEmail = "Relatório: " + getName() + ", anexado.";

		if (usaTextoPadraoEmail)
		{
			// The column is checked first, so databases without UsTextoEmail skip the user's
			// default text.
			if (getSysConexao().campoExiste("Usuarios", "UsTextoEmail"))
			{
				String usTextoEmail = getSysConexao().readString(
						"UsTextoEmail",
						"Usuarios",
						"Usuario_ID = " + getSysConexao().getUsuarioId());
				// Stored in the field, so the user's text also stays in place for later sends from
				// this panel.
				if (emailCorpo == null)
					if (usTextoEmail != null && !usTextoEmail.isEmpty())
						emailCorpo = usTextoEmail;
			}
		}

		// Template example: "Segue: <<NomeRelatorio>>" becomes "Segue: Relatório: Vendas,
		// anexado.".
		if (this.emailCorpo != null)
			corpoEmail = this.emailCorpo.replace("<<NomeRelatorio>>", corpoEmail);

		enviaEmailRelatorio(emailFrom, emailTo, corpoEmail, assuntoEmail, pathImagens);
	}

	@ActionExtension
	public void relatorioExportaExcel()
	{
		String titulo = "Exporta p/planilha Excel";

		// The steps run in this order: scope, permission, visible rows, an in-memory workbook, a
		// file choice, then saving. Each failure stops the chain.
		if (sysEscopoExporta == null)
		{
			JOptionPane.showMessageDialog(this, "Escopo não definido!", titulo, JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		if (!acaoPermitida(titulo, "Exporta"))
			return;

		ArrayList<SysEscopo.SysRegistroVisivel> sysRegistrosVisiveis = sysEscopoExporta
				.getSysRegistrosVisiveis();
		if (sysRegistrosVisiveis == null)
			return;

		ExportadorDados exportadorDados = new ExportadorDados(sysEscopoExporta);

		// The workbook is built before the file dialog, so a conversion failure is reported
		// without asking for a file.
		if (!exportadorDados.geraPlanilhaExcell(sysRegistrosVisiveis))
		{
			JOptionPane.showMessageDialog(this, "Não foi possível converter os dados para o excel!",
					titulo, JOptionPane.ERROR_MESSAGE);
			return;
		}

		JFileChooser jFileChooser = new JFileChooser(SysRuntime.getPathUsuario());
		jFileChooser.setDialogTitle(titulo);
		jFileChooser.setApproveButtonText("Salvar");
		FileFilter fileFilter = new FileFilter()
		{
			@Override
			public boolean accept(File pathname)
			{
				// Directories are accepted so the user can navigate; the suffix test is
				// case-sensitive.
				return pathname.isDirectory() || pathname.getName().endsWith(".xls");
			}

			@Override
			public String getDescription()
			{
				return "Planilhas Excel";
			}
		};
		jFileChooser.setFileFilter(fileFilter);
		if (jFileChooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION)
			return;

		File file = jFileChooser.getSelectedFile();
		if (file == null)
			return;

		String path = null;
		try
		{
			// If the canonical path cannot be resolved, the trace is printed and nothing is saved.
			path = file.getCanonicalPath();
		} catch (IOException e)
		{
			e.printStackTrace();
		}

		if (path == null)
			return;

		// "relatorio" becomes "relatorio.xls", while "dados.XLS" is kept because the comparison is
		// lowercased.
		if (!path.toLowerCase().endsWith(".xls"))
			file = new File(path + ".xls");

		if (!exportadorDados.salvaPlanilha(file))
		{
			JOptionPane.showMessageDialog(this, "Não foi possível salvar as informações no arquivo "
					+ "\"" + file.getName() + "\"!", titulo, JOptionPane.ERROR_MESSAGE);
			return;
		}
		JOptionPane.showMessageDialog(this, "As informações foram salvas em \"" + file.getName()
				+ "\"!", titulo, JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Permite visualizar o relatório em uma página exclusiva para a visualização do relatório.
	 *
	 * @param source
	 * @return
	 */
	public boolean visualizaRelatorio(String source)
	{
		try
		{
			// Opens a separate viewer window; a JRException is printed and reported as false.
			JasperViewer.viewReport(source, false);
		} catch (JRException jrException)
		{
			jrException.printStackTrace();
			return false;
		}
		return true;
	}

	public boolean exportReportToPdfFile(String caminhoArquivo)
	{
		// With a null path the file goes to the temp directory under the report name, so a report
		// named Vendas gives <tmpdir>/Vendas.pdf. Export errors show a dialog and return false.
		try
		{
			// Pathname for PDF file
			if (caminhoArquivo == null)
				caminhoArquivo = new File(System.getProperty("java.io.tmpdir"), getName() + ".pdf").getPath();

			if (caminhoArquivo.contains("[\\/?:*<>\"]"))
			{
				JOptionPane
						.showMessageDialog(
								this,
								"Nome de arquivo inválido. Não pode conter esses caracteres "
										+ "\\/?:*<>\" no nome do arquivo.\n" + caminhoArquivo,
								"Exportar relatório para PDF", JOptionPane.INFORMATION_MESSAGE);
				return false;
			}

			// Export report to PDF file
			JasperExportManager.exportReportToPdfFile(sysRelatorio.executaJasperReport(parameters),
					caminhoArquivo);

		} catch (JRException jrException)
		{
			JOptionPane.showMessageDialog(this, "Erro ao exportar o relatório para PDF. Local: "
					+ caminhoArquivo + "; " + jrException.getMessage(), "Erro", JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * These overloads fill missing arguments from the fields: the body from emailCorpo and the
	 * subject from assuntoEmail. A single recipient is wrapped into an array. Here emailCorpo is
	 * passed unchanged.
	 */
	public void enviaEmailRelatorio(String emailFrom, String emailTo)
	{
		enviaEmailRelatorio(emailFrom, new String[] { emailTo });
	}

	public void enviaEmailRelatorio(String emailFrom, String[] emailTo)
	{
		enviaEmailRelatorio(emailFrom, emailTo, emailCorpo);
	}

	public void enviaEmailRelatorio(String emailFrom, String emailTo, String corpoEmail)
	{
		enviaEmailRelatorio(emailFrom, new String[] { emailTo }, corpoEmail);
	}

	public void enviaEmailRelatorio(String emailFrom, String[] emailTo, String corpoEmail)
	{
		enviaEmailRelatorio(emailFrom, emailTo, corpoEmail, assuntoEmail);
	}

	public void enviaEmailRelatorio(String emailFrom, String[] emailTo, String corpoEmail,
			String assunto)
	{
		// No image: an empty path is passed, which the next overload wraps into a one-element
		// array.
		enviaEmailRelatorio(emailFrom, emailTo, corpoEmail, assunto, new String());
	}

	public void enviaEmailRelatorio(String emailFrom, String[] emailTo, String corpoEmail,
			String assunto, String caminhoImagem)
	{
		enviaEmailRelatorio(emailFrom, emailTo, corpoEmail, assunto,
				new String[] { caminhoImagem });
	}

	/**
	 * Exports the report to a temporary PDF file and sends it by e-mail.
	 */
	public void enviaEmailRelatorio(String emailFrom, String[] emailTo, String corpoEmail,
			String assunto, String[] caminhoImagem)
	{
		// The temp name depends only on the report name. If the export fails, nothing is sent and
		// nothing is deleted.
		String caminhoArquivo = new File(System.getProperty("java.io.tmpdir"), getName() + ".pdf").getPath();
		if (!exportReportToPdfFile(caminhoArquivo))
			return;

		enviaEmailRelatorio(emailFrom, emailTo, corpoEmail, caminhoArquivo, assunto, caminhoImagem);
	}

	/**
	 * The file given here is attached and then deleted after sending, with the subject from
	 * assuntoEmail and no image.
	 */
	public void enviaEmailRelatorio(String emailFrom, String emailTo, String corpoEmail,
			String caminhoArquivo)
	{
		enviaEmailRelatorio(emailFrom, new String[] { emailTo }, corpoEmail, caminhoArquivo,
				assuntoEmail, new String());
	}

	public void enviaEmailRelatorio(String emailFrom, String[] emailTo, String corpoEmail,
			String caminhoArquivo, String assunto, String caminhoImagem)
	{
		enviaEmailRelatorio(emailFrom, emailTo, corpoEmail, caminhoArquivo, assunto,
				new String[] { caminhoImagem });
	}

	/**
	 * Sends the file at caminhoArquivo plus the other attachments, then deletes that file.
	 */
	public void enviaEmailRelatorio(String emailFrom, String[] emailTo, String corpoEmail,
			String caminhoArquivo, String assunto, String[] caminhoImagens)
	{
		enviaEmail(emailFrom, emailTo, corpoEmail, caminhoArquivo, assunto, caminhoImagens);
		// The exported file is deleted whether the send succeeded, failed or was stopped.
		deletaPDFTemporario(caminhoArquivo);
	}

	private void enviaEmail(String emailFrom, String[] emailTo, String corpoEmail,
			String caminhoArquivo, String assunto, String[] caminhoImagens)
	{
		// Either lookup may prompt the user; cancelling or leaving it empty ends the send
		// silently.
		emailFrom = getMailFrom(emailFrom);
		if (emailFrom == null || emailFrom.isEmpty())
			return;

		emailTo = getMailTo(emailTo);
		if (emailTo == null || emailTo.length == 0 || emailTo[0] == null || emailTo[0].isEmpty())
			return;

		// The length of the SMTP data array selects which configuraEmail overload is used; any
		// other length shows a dialog and stops.
		Object[] dadosSmtp = Other.getDadosSmtp();
		if (emailTo == null || dadosSmtp == null)
			return;

		if (dadosSmtp.length == 2)
			Emails.configuraEmail((String) dadosSmtp[0], (String) dadosSmtp[1]);
		else if (dadosSmtp.length == 5)
			Emails.configuraEmail((String) dadosSmtp[0], (String) dadosSmtp[1],
					(String) dadosSmtp[2], (String) dadosSmtp[3], ((Boolean) dadosSmtp[4])
							.booleanValue());
		else
		{
			JOptionPane.showMessageDialog(null, "Não foi possível configurar os dados do SMTP! "
					+ "Verifique os dados do SMTP no cadastro do usuário ou filial.");
			return;
		}

		if (assunto == null)
			assunto = getName();

		int n = 0;
		// The attachment paths are joined with ';' and split again. For example "/tmp/A.pdf" plus
		// {"b.txt", "c.txt"} gives three files in that order.
		StringBuffer sbCaminhoAnexos = new StringBuffer();
		sbCaminhoAnexos.append(caminhoArquivo);

		if (pathOutrosAnexos != null)
			for (String caminho : pathOutrosAnexos)
				sbCaminhoAnexos.append(";" + caminho);

		String[] caminhoArquivos = sbCaminhoAnexos.toString().split(";");
		File[] anexos = new File[caminhoArquivos.length];

		for (String caminho : caminhoArquivos)
		{
			anexos[n] = new File(caminho);
			n++;
		}

		// Success or failure is shown to the user; the caller then deletes the PDF either way.
		if (Emails.enviarEmail(emailFrom, emailTo, assunto, corpoEmail, anexos, caminhoImagens, null, null))
			JOptionPane.showMessageDialog(this, "E-mail enviado com sucesso", "Enviado", JOptionPane.INFORMATION_MESSAGE);
		else
			JOptionPane.showMessageDialog(this, "Falha ao tentar enviar e-mail", "Erro", JOptionPane.ERROR_MESSAGE);
	}

	private String getMailFrom(String from)
	{
		// A sender that is passed in is used as is, without the user's name.
		if (from != null)
			return from;

		String nomeUsuario = getSysConexao().readString("Usuario",
				"Usuarios", "Usuario_ID = " + getSysConexao().getUsuarioId());

		from = getSysConexao().readString("UsEmail", "Usuarios",
				"Usuario_ID = " + getSysConexao().getUsuarioId());

		// Prompts only when UsEmail is null, and repeats until the answer is non-empty or the
		// dialog is cancelled.
		if (from == null)
		{
			while (true)
			{
				from = CampoTextField.getTexto("Envio de E-mail", "Digite o E-mail do remetente.");
				if (from == null)
					return null;
				if (!from.isEmpty())
					break;

				JOptionPane.showMessageDialog(null, "Email do remetente não pode ser vazio.");
			}
		}

		// Name N and address E give "N <E>".
		if (nomeUsuario != null)
			return nomeUsuario + " <" + from + ">";

		return from;
	}

	private String[] getMailTo(String[] emailTo)
	{
		// Only the first entry is checked to decide whether to prompt.
		if (emailTo != null && emailTo.length > 0 && emailTo[0] != null && !emailTo[0].isEmpty())
			return emailTo;

		while (true)
		{
			String email = CampoTextField.getTexto("Envio de E-mail", "Digite o E-mail de destino.");
			if (email == null)
				return null;

			if (!email.isEmpty())
			{
				// Several recipients can be typed separated by ';', so "a;b" gives two entries.
				emailTo = email.split(";");
				break;
			}

			JOptionPane.showMessageDialog(null, "Email de destino não pode ser vazio.");
		}
		return emailTo;
	}

	private boolean deletaPDFTemporario(String arquivo)
	{
		// The caller ignores whether the delete succeeded.
		return new File(arquivo).delete();
	}

	private boolean acaoPermitida(String titulo, String acao)
	{
		// Needs a security group built from the action name. For action "Exporta" on table
		// "Clientes" with reference R, the names are "R_Exporta", "Clientes_Exporta" and
		// "All_Exporta".
		if (sysEscopoExporta == null)
			return false;

		SysConexao sysConexao = (SysConexao) sysEscopoExporta.getSysConexao();
		if (sysConexao == null)
			return false;

		String reference = getValidReference();
		String nomeTabela = sysEscopoExporta.getSysTabelaNome();

		String grupoPermitido1 = reference + "_" + acao;
		String grupoPermitido2 = nomeTabela + "_" + acao;
		String grupoPermitido3 = "All_" + acao;

		int grupoPermitidoId1 = sysConexao.getUsuarioId(grupoPermitido1);
		int grupoPermitidoId2 = sysConexao.getUsuarioId(grupoPermitido2);
		// When the underscore form is not found (-1), the table group is looked up again with a
		// space, as in "Clientes Exporta".
		if (grupoPermitidoId2 == -1)
		{
			String createTable = nomeTabela + " " + acao;
			grupoPermitidoId2 = sysConexao.getUsuarioId(createTable);
		}
		int grupoPermitidoId3 = sysConexao.getUsuarioId(grupoPermitido3);

		// At least one group must exist (id > 0), or an error is logged.
		if (grupoPermitidoId1 <= 0 && grupoPermitidoId2 <= 0 && grupoPermitidoId3 <= 0)
		{
			String mensagem = "Não existe um grupo de segurança chamado " + "\""
					+ grupoPermitido1 + "\"" + " ou \"" + grupoPermitido2 + "\""
					+ " ou \"" + grupoPermitido3 + "\"\n"
					+ "A existência de um destes grupos de segurança é necessária para permitir essa ação.";

			sendMensagem(LogEvent.TIPO_ERRO, titulo, mensagem);
			return false;
		}

		// The user must belong to any one of the three groups.
		if (!sysConexao.isMemberOf(grupoPermitidoId1) && !sysConexao.isMemberOf(grupoPermitidoId2)
				&& !sysConexao.isMemberOf(grupoPermitidoId3))
		{
			String mensagem = "O usuário conectado não está presente em um dos grupos de segurança chamado: \n"
					+ "\t\""
					+ grupoPermitido1
					+ "("
					+ grupoPermitidoId1
					+ ")\"\n"
					+ "\t\""
					+ grupoPermitido2
					+ "("
					+ grupoPermitidoId2
					+ ")\"\n"
					+ "\t\"" + grupoPermitido3 + "(" + grupoPermitidoId3 + ")\"\n";

			sendMensagem(LogEvent.TIPO_ERRO, titulo, mensagem);
			return false;
		}
		return true;
	}

	/**
	 * Asks for the orientation, then the fields, then the sort fields, then builds and shows the
	 * dynamic report. Cancelling any dialog aborts the whole sequence.
	 */
	public static void executaRelatorioDinamico(SysEscopoFormatado sysEscopo)
	{
		if (sysEscopo == null)
			return;

		SysConexao sysConexao = (SysConexao) sysEscopo.getSysConexao();
		Integer relatorioId = getTipoRelatorio(sysConexao);
		if (relatorioId == null)
			return;

		List<SysCampoFormatado> sysCamposRelatorio = new ArrayList<SysCampoFormatado>();
		List<SysCampoFormatado> sysCamposOrdenacaoRelatorio = new ArrayList<SysCampoFormatado>();

		SysTabelaFormatada sysTabela = sysEscopo.getSysTabela();
		Integer[] idsCampos = EditSeleciona
				.getDialogSelecionaCampos("Selecione os campos do relatório", sysTabela
						.getSysCampoFormatados());
		if (idsCampos == null)
			return;

		if (idsCampos.length > 0)
			for (Integer id : idsCampos)
			{
				SysCampoFormatado sysCampoFormatado = sysTabela.getSysCampo(id);
				sysCamposRelatorio.add(sysCampoFormatado);
			}
		else
		{
			JOptionPane.showMessageDialog(null, "É necessário selecionar pelo menos um campo.");
			// An empty selection starts the sequence again from the orientation choice.
			Relatorio.executaRelatorioDinamico(sysEscopo);
			return;
		}

		Integer[] idsOrderBy = EditSeleciona.getDialogSelecionaCampos(
				"Selecione os campos para ordernar o relatório",
				sysCamposRelatorio.toArray(new SysCampoFormatado[sysCamposRelatorio.size()]));
		if (idsOrderBy == null)
			return;

		// Sort fields may be empty; they are resolved by id against the whole table.
		for (Integer id : idsOrderBy)
		{
			SysCampoFormatado sysCampoFormatado = sysTabela.getSysCampo(id);
			sysCamposOrdenacaoRelatorio.add(sysCampoFormatado);
		}

		SysRelatorioDinamico sysRelatorioDinamico = new SysRelatorioDinamico(relatorioId,
				sysEscopo, sysCamposRelatorio, sysCamposOrdenacaoRelatorio);

		sysRelatorioDinamico.showRelatorioDinamico();
	}

	@Deprecated
	private static Integer getTipoRelatorio()
	{
		return getTipoRelatorio(SysConexao.getSysConexao());
	}

	private static Integer getTipoRelatorio(SysConexao sysConexao)
	{
		// The chosen label is the lookup key, so these labels must match CFOPsRelatorio rows
		// exactly. A negative selection means the dialog was cancelled.
		String[] opcoes = { "Relatório Dinâmico Retrato", "Relatório Dinâmico Paisagem" };
		int selecionado = EditRadio.getRadio("Relatório",
				"Selecione uma opção de relatório:", opcoes, 0);
		if (selecionado < 0)
			return null;

		Object[] parametros = new Object[1];
		parametros[0] = opcoes[selecionado];

		String query = "SELECT CFOPsRelatorio_ID FROM CFOPsRelatorios WHERE CFOPsRelatorio=?";
		return (Integer) sysConexao.readValorUnico(query, parametros, 0);
	}

	class RelatorioViewer extends JRViewer
	{
		private static final long serialVersionUID = 1L;

		JasperPrint jasperPrint;

		public RelatorioViewer()
		{
			// Starts with no print. The toolbar is added and the save contributors are reordered
			// once, at construction.
			super(null);
			addButtons();
			alteraTipoArquivoPadrao();
		}

		public void loadReport(JasperPrint jasperPrint)
		{
			this.jasperPrint = jasperPrint;
			// Stores the print before delegating so that getJasperPrint and getNumPages see it,
			// then refreshes the page.
			super.loadReport(jasperPrint);
			refreshPage();
		}

		public JasperPrint getJasperPrint()
		{
			return jasperPrint;
		}

		/**
		 * Moves the viewer to the given page index through its go-to field, which shows page numbers from 1.
		 */
		public void setPageIndex(int page)
		{
			// Page index 0 is written as "1", and posting the action event makes the viewer jump
			// there.
			super.txtGoTo.setText(String.valueOf(page + 1));
			super.txtGoTo.postActionEvent();
		}

		public float getZoomRatio()
		{
			// Reads the viewer's current zoom field directly.
			return super.zoom;
		}

		// Adds the report toolbar to the viewer's first panel
		private void addButtons()
		{
			// Only the first JPanel child receives the toolbar.
			Component[] components = getComponents();
			for (Component comp : components)
				if (comp instanceof JPanel)
				{
					((JPanel) comp).add(Relatorio.this.jToolBar);
					return;
				}
		}

		// Moves the JasperPrint save contributor to the end of the list
		@SuppressWarnings("rawtypes")
		private void alteraTipoArquivoPadrao()
		{
			// Moves the first JRPrintSaveContributor to the end of saveContributors, leaving the
			// other contributors ahead of it in their order.
			JRPrintSaveContributor ps = null;
			for (Object o : super.saveContributors)
				if (o instanceof JRPrintSaveContributor)
				{
					ps = (JRPrintSaveContributor) o;
					break;
				}

			if (ps != null)
			{
				super.removeSaveContributor(ps);
				super.addSaveContributor(ps);
			}
		}
	}
}
