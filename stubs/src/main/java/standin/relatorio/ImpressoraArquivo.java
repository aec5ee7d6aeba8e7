// Stand-in printer (no print server here): a print service lookup whose one printer writes each job as a PostScript file.
package standin.relatorio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUIFactory;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.event.PrintServiceAttributeListener;

/**
 * The printer is named "Impressora Arquivo"; each job goes to a new file job-N.ps in the folder set
 * by the system property impressora.pasta (default: folder "impressora" in the user's home).
 */
public class ImpressoraArquivo extends PrintServiceLookup {

	public static final String NOME = "Impressora Arquivo";

	private static int numeroJob;

	public static File getPasta() {
		return new File(System.getProperty("impressora.pasta", new File(System.getProperty("user.home"), "impressora").getPath()));
	}

	/** A new service for each lookup: the PostScript stream service prints one job only. */
	private static PrintService novaImpressora() {
		StreamPrintServiceFactory[] factories = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
				DocFlavor.SERVICE_FORMATTED.PAGEABLE, DocFlavor.BYTE_ARRAY.POSTSCRIPT.getMimeType());
		if (factories.length == 0) return null;
		return new Impressora(factories[0].getPrintService(new ArquivoJob()));
	}

	@Override
	public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
		PrintService impressora = novaImpressora();
		if (impressora == null || (flavor != null && !impressora.isDocFlavorSupported(flavor))) return new PrintService[0];
		return new PrintService[] { impressora };
	}

	@Override
	public PrintService[] getPrintServices() {
		return getPrintServices(null, null);
	}

	@Override
	public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
		return new MultiDocPrintService[0];
	}

	@Override
	public PrintService getDefaultPrintService() {
		return novaImpressora();
	}

	/** Opens its file on the first byte written, so a looked-up printer that prints nothing leaves no file. */
	static class ArquivoJob extends OutputStream {
		private OutputStream out;

		private OutputStream out() throws IOException {
			if (out == null) {
				File pasta = getPasta();
				pasta.mkdirs();
				synchronized (ImpressoraArquivo.class) {
					File arquivo;
					do {
						arquivo = new File(pasta, "job-" + (++numeroJob) + ".ps");
					} while (arquivo.exists());
					out = new FileOutputStream(arquivo);
				}
			}
			return out;
		}

		@Override
		public void write(int b) throws IOException { out().write(b); }

		@Override
		public void write(byte[] b, int off, int len) throws IOException { out().write(b, off, len); }

		@Override
		public void close() throws IOException { if (out != null) out.close(); }
	}

	/** The JDK's PostScript stream service under this printer's name. */
	static class Impressora extends StreamPrintService {
		private final StreamPrintService ps;

		Impressora(StreamPrintService ps) {
			super(null);
			this.ps = ps;
		}

		@Override
		public String getName() { return NOME; }

		@Override
		public String getOutputFormat() { return ps.getOutputFormat(); }

		@Override
		public DocPrintJob createPrintJob() { return ps.createPrintJob(); }

		@Override
		public void dispose() { ps.dispose(); }

		@Override
		public boolean isDisposed() { return ps.isDisposed(); }

		@Override
		public void addPrintServiceAttributeListener(PrintServiceAttributeListener listener) { ps.addPrintServiceAttributeListener(listener); }

		@Override
		public void removePrintServiceAttributeListener(PrintServiceAttributeListener listener) { ps.removePrintServiceAttributeListener(listener); }

		@Override
		public PrintServiceAttributeSet getAttributes() { return ps.getAttributes(); }

		@Override
		public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) { return ps.getAttribute(category); }

		@Override
		public DocFlavor[] getSupportedDocFlavors() { return ps.getSupportedDocFlavors(); }

		@Override
		public boolean isDocFlavorSupported(DocFlavor flavor) { return ps.isDocFlavorSupported(flavor); }

		@Override
		public Class<?>[] getSupportedAttributeCategories() { return ps.getSupportedAttributeCategories(); }

		@Override
		public boolean isAttributeCategorySupported(Class<? extends Attribute> category) { return ps.isAttributeCategorySupported(category); }

		@Override
		public Object getDefaultAttributeValue(Class<? extends Attribute> category) { return ps.getDefaultAttributeValue(category); }

		@Override
		public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor, AttributeSet attributes) { return ps.getSupportedAttributeValues(category, flavor, attributes); }

		@Override
		public boolean isAttributeValueSupported(Attribute attrval, DocFlavor flavor, AttributeSet attributes) { return ps.isAttributeValueSupported(attrval, flavor, attributes); }

		@Override
		public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) { return ps.getUnsupportedAttributes(flavor, attributes); }

		@Override
		public ServiceUIFactory getServiceUIFactory() { return null; }
	}
}
