package com.quadelor;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JComponent;

/**
 *	Funções auxiliares para a impressão
 *
 */
public class UtilPaint {
    /**
     * Here importRows and importCols are true, so the headers are subtracted from every page's
     * area and drawn on every page.
     */
    public static int printOld(Graphics2D gs, PageFormat pf, int pageIndex, JComponent desktop,
                               JComponent colHeader, JComponent rowHeader, JComponent leftCorner)
        throws PrinterException
    {
        /** Margens da página */
        int xMargem = 40 ;
        int yMargem = 40 ;
        int ultimoColuna = 40;
        int ultimaLinha  = 40;

        boolean importRows    = true ;
        boolean importCols    = true ;
        
        double xEscala = 0.8;
        double yEscala = 0.8;

        /** Translada a imagem para dar margens e corte ao desenho */
        gs.translate(xMargem,yMargem);
        gs.translate(pf.getImageableX(), pf.getImageableY());
        int w = ((int) pf.getImageableWidth()  - xMargem - ultimoColuna) ;
        int h = ((int) pf.getImageableHeight() - yMargem - ultimaLinha) ;
        gs.clipRect(0, 0, w, h) ;

        /** Altera o zoom do gráfico */
        gs.scale (xEscala,yEscala);
        w = (int)(w / xEscala);
        h = (int)(h / yEscala) ;

        //Desconta da área útil os cabeçalhos repetidos em todas as páginas
        if (importRows)
            w -= rowHeader.getWidth() ;
        if (importCols)
            h -= colHeader.getHeight() ;

        int xPageCount = (int) Math.ceil((double)desktop.getWidth()  / w) ;
        int yPageCount = (int) Math.ceil((double)desktop.getHeight() / h) ;
        if (pageIndex >= (xPageCount * yPageCount))
            return Printable.NO_SUCH_PAGE ;
    
        int xPage = pageIndex % xPageCount ;
        int yPage = pageIndex / xPageCount ;
        int x     = (w*xPage) ;
        int y     = (h*yPage) ;

        //Se importRows e importCols for true ou então for a primeira página
        if (
            (importRows && importCols) ||
            (xPage==0 && yPage==0)) 
        {
            printAt(gs, leftCorner, 0.0, 0.0);
        }

        if (
            (importCols) || 
            (yPage==0)) 
        {
            printAt(gs, colHeader, x, 0, w, colHeader.getHeight(), rowHeader.getWidth(), 0.0);
        }

        if (
            (importRows) || 
            (xPage==0)) 
        {
            printAt(gs, rowHeader, 0, y, rowHeader.getWidth(), h, 0.0, colHeader.getHeight());
        }
        
        if (importRows && importCols)
        {
            printAt(gs, desktop, x, y, w, h, rowHeader.getWidth(), colHeader.getHeight());
        }
        else if (
                 !importRows && xPage != 0) 
        {
            if ((importCols) || (yPage==0))
            {
                printAt(gs, desktop, x, y, w, h, 0.0, colHeader.getHeight());
            }
        }
        else
        {
            printAt(gs, desktop, x, y, w, h, rowHeader.getWidth(), 0.0);
        }
        return Printable.PAGE_EXISTS;
    }

    /**
     * Splits desktop and its headers across pages. With importRows and importCols false,
     * headers print only on the first page column and row and use space there, so later pages
     * start earlier in desktop.
     */
    public static int print(Graphics2D gs, PageFormat pf, int pageIndex, JComponent desktop,
                            JComponent colHeader, JComponent rowHeader, JComponent leftCorner)
        throws PrinterException
    {
        /** Margens da página */
        int xMargem = 40 ;
        int yMargem = 40 ;
        int ultimoColuna = 40;
        int ultimaLinha  = 40;

        boolean importRows    = false ;
        boolean importCols    = false ;
        
        double xEscala = 0.8;
        double yEscala = 0.8;

        /** Translada a imagem para dar margens e corte ao desenho */
        gs.translate(xMargem,yMargem);
        gs.translate(pf.getImageableX(), pf.getImageableY());
        int w = ((int) pf.getImageableWidth()  - xMargem - ultimoColuna) ;
        int h = ((int) pf.getImageableHeight() - yMargem - ultimaLinha) ;
        gs.clipRect(0, 0, w, h) ;

        /** Altera o zoom do gráfico */
        gs.scale (xEscala,yEscala);
        // The clip was set in device units before scaling; dividing by 0.8 gives the same area in
        // component units, so 420 becomes 525.
        w = (int)(w / xEscala);
        h = (int)(h / yEscala) ;

        int xPageCount;
        int yPageCount;
        // Example: desktop 1000 wide, row header 100 and w 525 give ceil(1100 / 525) = 3 page
        // columns.
        if (importRows)
             xPageCount = (int) Math.ceil((double)desktop.getWidth()/(w-rowHeader.getWidth()));
        else xPageCount = (int) Math.ceil((double)(rowHeader.getWidth()+desktop.getWidth())/w);
        
        if (importCols)
             yPageCount = (int) Math.ceil((double)desktop.getHeight()/(h-colHeader.getHeight()));
        else yPageCount = (int) Math.ceil((double)(colHeader.getHeight()+desktop.getHeight())/h);
    
        if (pageIndex >= (xPageCount * yPageCount))
            return Printable.NO_SUCH_PAGE ;
    
        // Pages are numbered row by row: with 3 page columns, pageIndex 4 is xPage 1, yPage 1.
        int xPage = pageIndex % xPageCount ;
        int yPage = pageIndex / xPageCount ;
        int x, y;

        // Page column 0 showed the header plus w minus header of desktop, so with w 525 and
        // header 100, page column 1 starts at x = 525 - 100 = 425.
        if(xPage==0)
            x = 0;
        else if (importRows)
            x = (w-rowHeader.getWidth())*xPage;
        else
            x = (w*xPage) - rowHeader.getWidth();

        if(yPage==0)
            y = 0;
        else if(importCols)
            y = (h-colHeader.getHeight())*yPage;
        else 
            y = (h*yPage) - colHeader.getHeight();

        // w2, h2 and ax, ay are the size and offset left for desktop after the headers drawn
        // on this page.
        int w2=w, h2=h;
        int ax=0, ay=0;
        if(importCols || yPage==0)
        {
            if(importRows || xPage==0)
            {
                printAt(gs, leftCorner, 0.0, 0.0);
                printAt(gs, colHeader, x, 0, w-rowHeader.getWidth(), colHeader.getHeight(), rowHeader.getWidth(), 0.0);
            } else {
                printAt(gs, colHeader, x, 0, w, colHeader.getHeight(), 0.0, 0.0);
            }
            ay = colHeader.getHeight();
            h2 = h - ay;
        }

        if(importRows || xPage==0)
        {
            if(!importCols && yPage!=0) {
                printAt(gs, rowHeader, 0, y, rowHeader.getWidth(), h, 0.0, 0.0);
            } else {
                printAt(gs, leftCorner, 0.0, 0.0);
                printAt(gs, rowHeader, 0, y, rowHeader.getWidth(), h-colHeader.getHeight(), 0.0, colHeader.getHeight());
            }
            ax = rowHeader.getWidth();
            w2 = w - ax;
        }
        
        printAt(gs, desktop, x, y, w2, h2, ax, ay);
        return Printable.PAGE_EXISTS;
    }
  
    // Renders a part of a component that starts at position srcX,srcY
    // to an area starting at position destX,destY with size width,height
    // @note The translation and clip of gs are restored afterwards
    public static void printAt(Graphics2D gs, JComponent c,
                               int srcX, int srcY, int width, int height,
                               double destX, double destY)
    {
        // A null component draws nothing and leaves gs unchanged.
        if (c==null) return;

        // Translating first makes srcX,srcY land on destX,destY; the clip saved and restored below
        // lives in this translated space, so the translation is undone only after the clip.
        gs.translate(destX-srcX,destY-srcY);
        // gs must already have a clip: getClipBounds returns null when none is set, and the
        // restore below reads its fields.
        Rectangle oldClip = gs.getClipBounds();

        gs.setClip(srcX,srcY,width,height);
        c.print(gs);
        gs.setClip(oldClip.x, oldClip.y, oldClip.width, oldClip.height);
        gs.translate(srcX-destX,srcY-destY);
    } //printAt
  
    // Renders a component at position x,y
    // @note The translation of gs is restored afterwards
    public static void printAt(Graphics2D gs, JComponent c,
                               double x, double y) 
    {
        if (c==null) 
            return;
        gs.translate(x,y);
        c.print(gs);
        gs.translate(-x,-y);
    }

}
