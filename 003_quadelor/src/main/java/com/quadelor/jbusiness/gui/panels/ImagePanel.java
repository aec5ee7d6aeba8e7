/*
 * Displays one Image, either at the top-left or centered when smaller than the panel, and shows
 * red multi-line error text instead when loading fails. The panel is its own ImageObserver: the
 * size queries and drawImage calls pass this, so loading progress arrives in imageUpdate, which
 * sets hasError or wasLoaded, resizes the panel and repaints. setImage resets both flags and
 * clears the preferred size so it is computed again.
 */
package com.quadelor.jbusiness.gui.panels;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.image.ImageObserver;

import javax.swing.JPanel;

public class ImagePanel extends JPanel implements ImageObserver {
	private static final long serialVersionUID = 1L;

	private static final Font errorFont;

	private static final String[] errorMsgs = { "ERRO AO CARREGAR A IMAGEM",
			"O conteúdo está corrompido ou seu formato não é reconhecido pelo sistema.",
			"Para solucionar:", 
			"  1) tente executar o objeto, ",
			"  2) converta o objeto em formato compatível, ou ",
			"  3) substitua por outro formato válido." };

	static {
		errorFont = new Font("SansSerif", Font.PLAIN, 14);
	}

	Image image;
	/**
	 * Set only by imageUpdate and reset by setImage; while true, painting and sizing switch to the
	 * error text.
	 */
	boolean hasError = false;
	boolean wasLoaded = false;
	boolean autocenter = true;
	boolean redim = false;

	public ImagePanel() {
	}

	public ImagePanel(Image image) {
		setImage(image);
	}

	public void setImage(Image image) {
		this.image = image;
		this.hasError = false;
		this.wasLoaded = false;

		// Determina de novo o tamanho do panel
		setPreferredSize(null);
	}

	public boolean hasError() {
		return hasError;
	}

	public boolean wasLoaded() {
		return wasLoaded;
	}

	public boolean isAutocenter() {
		return autocenter;
	}

	public void setAutocenter(boolean autocenter) {
		this.autocenter = autocenter;
	}

	/**
	 * Recomputes the preferred size on every call: the image's own size, or the parent's size
	 * after an error. While the size is still unknown the image reports -1 per side.
	 */
	public Dimension getPreferredSize() {
		if (image == null)
			return super.getPreferredSize();

		int w = image.getWidth(this);
		int h = image.getHeight(this);

		if (hasError) {
			// Needs a parent; the error text is given the parent's full area.
			setPreferredSize(getParent().getSize());
		} else {
			setPreferredSize(new Dimension(w, h));
		}

		return super.getPreferredSize();
	}

	public void paintComponent(Graphics graphics) {
		super.paintComponent(graphics);

		if (image == null)
			return;

		if (hasError) {
			FontRenderContext frc = ((Graphics2D) graphics)
					.getFontRenderContext();
			graphics.setColor(Color.RED);
			graphics.setFont(errorFont);

			// Each line advances y by its own text height, so the first baseline sits one line
			// height below the top.
			int y = 0;
			for (String msg : errorMsgs) {
				Rectangle rect = errorFont.getStringBounds(msg, frc).getBounds();
				y += rect.height;
				graphics.drawString(msg, 0, y);
			}
		} else if (!autocenter) {
			graphics.drawImage(image, 0, 0, this);
		} else {
			Dimension d = getSize();
			int panelW = d.width;
			int panelH = d.height;

			/*
			 * imageW / imageH = internal image width/height.
			 */
			int imageW = image.getWidth(this);
			int imageH = image.getHeight(this);

			int x = 0;
			int y = 0;

			// Center image horizontally.
			if (imageW < panelW) {
				// A 400-wide panel and a 300-wide image give x = 50; an image wider than the panel
				// keeps x = 0 and is clipped on the right.
				x = (panelW - imageW) / 2;
			}

			// Center image vertically.
			if (imageH < panelH) {
				y = (panelH - imageH) / 2;
			}

			graphics.drawImage(image, x, y, this);
		}
	}

	public boolean imageUpdate(Image img, int infoflags, int x, int y, int w,
			int h) {

		// Returning false stops further updates once the image has failed or fully loaded; true
		// keeps them coming while loading is partial.
		if ((infoflags & ERROR) != 0) {
			hasError = true;
			setSize(getParent().getSize());
			setPreferredSize(getSize());

			repaint();

			return false;
		} else if ((infoflags & ALLBITS) != 0) {
			wasLoaded = true;

			setSize(img.getWidth(this), img.getHeight(this));
			setPreferredSize(getSize());

			repaint();

			return false;
		}

		return true;
	}
}
