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
import javax.print.attribute.AttributeSetUtilities;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.PrinterIsAcceptingJobs;
import javax.print.attribute.standard.PrinterName;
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

	private static StreamPrintServiceFactory getFactory() {
		StreamPrintServiceFactory[] factories = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
				DocFlavor.SERVICE_FORMATTED.PAGEABLE, DocFlavor.BYTE_ARRAY.POSTSCRIPT.getMimeType());
		return factories.length == 0 ? null : factories[0];
	}

	private static PrintService novaImpressora() {
		StreamPrintServiceFactory factory = getFactory();
		if (factory == null) return null;
		// Each lookup builds a new Impressora, and Impressora overrides neither equals nor
		// hashCode, so two lookups of this one printer compare unequal, unlike the PrintService
		// contract, where services for the same printer are equal.
		return new Impressora(factory.getPrintService(null));
	}

	@Override
	public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
		PrintService impressora = novaImpressora();
		// The attributes argument is ignored, so only the flavor filters the result, whereas a
		// PrintServiceLookup is meant to return just the services that support every given
		// attribute.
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

	/**
	 * A printer (not a stream service, so print dialogs list it) with the JDK's PostScript stream service's
	 * capabilities; each job goes to a new PostScript stream service on a new file.
	 */
	static class Impressora implements PrintService {
		private final StreamPrintService ps;

		Impressora(StreamPrintService ps) {
			this.ps = ps;
		}

		@Override
		public String getName() { return NOME; }

		@Override
		public DocPrintJob createPrintJob() { return getFactory().getPrintService(new ArquivoJob()).createPrintJob(); }

		@Override
		public void addPrintServiceAttributeListener(PrintServiceAttributeListener listener) { ps.addPrintServiceAttributeListener(listener); }

		@Override
		public void removePrintServiceAttributeListener(PrintServiceAttributeListener listener) { ps.removePrintServiceAttributeListener(listener); }

		/** The stream service's attributes plus this printer's name and its accepting-jobs state. */
		@Override
		public PrintServiceAttributeSet getAttributes() {
			PrintServiceAttributeSet attributes = new HashPrintServiceAttributeSet(ps.getAttributes());
			attributes.add(new PrinterName(NOME, null));
			attributes.add(PrinterIsAcceptingJobs.ACCEPTING_JOBS);
			return AttributeSetUtilities.unmodifiableView(attributes);
		}

		@Override
		public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) { return category.cast(getAttributes().get(category)); }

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
