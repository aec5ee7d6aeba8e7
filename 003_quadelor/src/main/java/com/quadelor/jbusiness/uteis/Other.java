/*
 * Collects static helpers for a desktop business client. findSpaceInScreen places a frame in the
 * free screen area nearest the centre of a parent frame. num2Extenso and the recursive num2Ext
 * spell amounts in Portuguese words. convertRelatorio converts a report's stored VBScript prepare
 * code, builds its JasperReports design and writes both back through SysConexao. getIPPorta and
 * getDadosSmtp read the current user's SMTP settings, falling back to the Filials row named by
 * UsFilialID, and enviaEmail sends mail through getIPPorta and addAnexo.
 */
package com.quadelor.jbusiness.uteis;

import com.quadelor.jbusiness.Relatorios2Jasper;
import com.quadelor.jbusiness.VBScript2Java;
import com.quadelor.jbusiness.sys.SysConexao;
import com.quadelor.swing.JOptionPane;
import com.quadelor.sys.campo.IfDataType;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlWriter;

/**
 * Every member is static and the class has no fields, so the methods share no state except the
 * connection returned by SysConexao.getSysConexao().
 */
public class Other {


	
	/**
	 * Keeps a list of maximal free rectangles, starting with the whole screen, and cuts each
	 * visible frame out of every rectangle in turn. It then drops duplicates and rectangles that
	 * another one extends, and picks the rectangle that fits curJanela with the centre closest to
	 * fPai's centre. Both frames must be non-null. Only the window's top-left corner is moved, to
	 * the chosen rectangle's corner.
	 */
	@SuppressWarnings("unused")
	public static void findSpaceInScreen(Frame curJanela, Frame fPai) {
		// Tamanho mínimo em píxels para que se possa usar novamente o novo espaço livre
		int iMinX = 100;
		// The split tests use a strict greater-than, so a slice exactly 100 pixels wide or tall is
		// discarded as well.
		int iMinY = 100;
		// ***** Classe Interna Quadro
		class Quadro {
			/**
			 * Corners, not sizes: x1 and y1 are the right and bottom edges, exclusive, so the
			 * width is x1 - x.
			 */
			public int x, y, x1, y1;
			Quadro() {}
			Quadro(int doX, int doY, int dox1, int doy1) {
				x = doX;
				y = doY;
				x1 = dox1;
				y1 = doy1;
			}
		}
		
		// Old holds the free rectangles left after the previous frames; New gathers what remains
		// after the current frame is cut out. The two swap roles after each frame.
		Vector<Quadro> vQuadrosOld = new Vector<Quadro>(); // Coleção de quadros enquanto processa
		Vector<Quadro> vQuadrosNew = new Vector<Quadro>(); // Coleção de quadros ainda livres
		Dimension screenSize;
		int iQuadroQtdPontos, iDistNew;
	
		screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Quadro quadro = null;
		// Quadro inicial: a tela inteira (int x, int y, int x1, int y1)
		quadro = new Quadro(0, 0, screenSize.width, screenSize.height);
		vQuadrosOld.add(quadro);
		// getFrames returns every frame the application created, hidden ones included, so the
		// visibility check below is needed.
		Frame janelas[] = Frame.getFrames();
		// Varrendo todas as janelas existentes
		for (Frame jan : janelas) {
			if (!jan.isVisible()) continue; // Pula janelas invisíveis
			if (jan == curJanela) continue; // Pula o que estou tentando achar o melhor lugar
			int jx = jan.getX();
			int jy = jan.getY();
			// Right and bottom edges are exclusive, which matches Quadro, so frames that only
			// touch a rectangle's edge count as outside it.
			int jx1 = jan.getX() + jan.getWidth();
			int jy1 = jan.getY() + jan.getHeight();
			// Varrendo todos os quadros existente
			for (Quadro quadroAtual : vQuadrosOld) {
				// Quadro atual
				quadro = quadroAtual;
				int qx = quadro.x;
				int qy = quadro.y;
				int qx1 = quadro.x1;
				int qy1 = quadro.y1;
				// When qi is set the rectangle is copied whole and none of the four splits run. A
				// frame that covers a rectangle completely yields no pieces, so that rectangle
				// drops out.
				boolean qi = false;
				// Condição para quadro inteiro:
				// se a janela está fora do quadro, guarda todo o quadro
				if (    jx1 <= qx  ||
						qx1  <= jx ||
						jy1 <= qy  || 
						qy1  <= jy) {
					Quadro aux = new Quadro(qx, qy, qx1, qy1);
					vQuadrosNew.add(aux);
					qi = true;
				}
				// 2) O que está esquerda
				if (!qi&&
						qx <  jx &&  jx<  qx1&&  // 
						jx-qx  >  iMinX &&  // Mínimo à esquerda
						qy1-qy  >  iMinY) { // Mínimo embaixo
					// Each piece keeps the full height or width of the rectangle, so the pieces
					// overlap at the corners. Example: screen (0,0,1920,1080) minus frame
					// (500,200,1300,800) gives left (0,0,500,1080), right (1300,0,1920,1080),
					// above (0,0,1920,200) and below (0,800,1920,1080).
					Quadro aux = new Quadro(qx, qy, jx, qy1);
					vQuadrosNew.add(aux);
				}
				// 3) O que está direita
				if (!qi&& qx <  jx1&&  jx1<  qx1&& // 
						qx1-jx1    >      iMinX && // Mínimo à direita
						qy1-qy         >      iMinY)  { // Mínimo embaixo

					// The slice starts at the frame's right edge jx1 and runs to the rectangle's
					// right edge. It is kept only when jx1 lies strictly inside the rectangle.
					Quadro aux = new Quadro(jx1, qy, qx1, qy1);
					vQuadrosNew.add(aux);
				}
				// 4) O que está acima
				if (!qi&& qy <  jy && jy<  qy1&& // 
						qx1-qx    > iMinX && // Largura mínima
						jy-qy     > iMinY)  { // Mínimo acima 
					// The slice above runs from the rectangle's top down to the frame's top edge
					// jy. The full width qx1 - qx must also exceed iMinX.
					Quadro aux = new Quadro(qx, qy, qx1, jy);
					vQuadrosNew.add(aux);
				}
				// 5) O que está abaixo
				if (!qi&& qy <  jy1&&  jy1<  qy1&& // 
						qx1-qx    >  iMinX && // Largura mínima
						qy1-jy1         >  iMinY)  { // Mínimo embaixo
					// The slice below starts at the frame's bottom edge jy1.
					Quadro aux = new Quadro(qx, jy1, qx1, qy1);
					vQuadrosNew.add(aux);
				}
			}

			// Agora os novos se tornam velhos
			vQuadrosOld.removeAllElements();
			// The copy must come before New is cleared, because the next frame iterates Old.
			vQuadrosOld.addAll(vQuadrosNew);
			vQuadrosNew.removeAllElements();
		}

		// Remove quadros repetidos ou contidos em outro quadro
		for (Quadro qa : vQuadrosOld) {
			// The loop also leaves quadro pointing at the last rectangle visited, which is what
			// gets used if nothing fits later.
			quadro = qa;
			int qx = quadro.x;
			int qy = quadro.y;
			int qx1 = quadro.x1;
			int qy1 = quadro.y1;
			boolean bDelQuadro = false;
			for (Quadro qb : vQuadrosOld) {
				// indexOf uses Quadro's inherited identity equals, so it gives each object's own
				// position. Of two equal rectangles, only the later one is dropped.
				if (quadro == qb) continue;
				// A rectangle is dropped when an earlier one matches it, or shares three edges and
				// reaches further on the fourth. Rectangles that overlap in any other way are all
				// kept.
				if (    qx == qb.x && qy == qb.y && qx1 == qb.x1 && qy1 == qb.y1 && vQuadrosOld.indexOf(qb) < vQuadrosOld.indexOf(quadro) ||
						qx >  qb.x && qy == qb.y && qx1 == qb.x1 && qy1 == qb.y1 ||
						qx == qb.x && qy >  qb.y && qx1 == qb.x1 && qy1 == qb.y1 ||
						qx == qb.x && qy == qb.y && qx1 <  qb.x1 && qy1 == qb.y1 ||
						qx == qb.x && qy == qb.y && qx1 == qb.x1 && qy1 <  qb.y1) {
					bDelQuadro = true;
				}
			}
			// Survivors go into New, which is empty here either because of the last swap or
			// because no frame was visible.
			if (!bDelQuadro) vQuadrosNew.add(quadro);
		}
		
		// Integer division: a parent at x=100 with width 801 has its centre at 100 + 400 = 500.
		int iJnPaiMeioX = fPai.getX() + fPai.getWidth()/2;
		int iJnPaiMeioY = fPai.getY() + fPai.getHeight()/2;
		// Acha o melhor quadro que cabe mais próximo possível do pai.
		// Se nenhum couber, fica o último quadro analisado.
		iQuadroQtdPontos =  Integer.MAX_VALUE;
		for (Quadro qd : vQuadrosNew) {
			// A rectangle qualifies only if the whole window fits inside it, width and height
			// alike.
			if ( (curJanela.getWidth() <= qd.x1 - qd.x) && (curJanela.getHeight() <= qd.y1 - qd.y)) {
				int qdMiox = (qd.x  + qd.x1)/2;
				int qdMioy = (qd.y  + qd.y1)/2;
				iDistNew = 0;
				// The distance is Manhattan distance between centres. Example: parent centre
				// (960,540) and rectangle (0,0,500,1080) with centre (250,540) give 710 + 0 = 710.
				if (iJnPaiMeioX > qdMiox) iDistNew += iJnPaiMeioX - qdMiox; 
					else iDistNew += qdMiox - iJnPaiMeioX;
				if (iJnPaiMeioY > qdMioy) iDistNew += iJnPaiMeioY - qdMioy; 
					else iDistNew += qdMioy - iJnPaiMeioY;
				// A strict less-than keeps the earlier rectangle on a tie.
				if (iDistNew < iQuadroQtdPontos) {
					quadro=qd;
					iQuadroQtdPontos = iDistNew;
				}
			}			
		}
		curJanela.setLocation(quadro.x, quadro.y);
	}
	
	/**
	 * Returns the whole file with every line, including the last, ended by "\n", so "\r\n" endings
	 * come back as "\n". An empty file gives "". On any IOException it prints the stack trace and
	 * returns null.
	 */
	public static String loadStringFromFile(String sURL) {
		File inputFile = new File(sURL);
		BufferedReader reader = null;
		String ln = "", output = "";
		try {
			// FileReader decodes with the platform default charset.
			reader = new BufferedReader(  new FileReader(inputFile));
			while((ln = reader.readLine()) != null) output += ln + "\n";
			reader.close();
			return output;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) try { reader.close(); } catch (IOException e) { }
		}
		return null;
	}
	
	/**
	 * The value is rounded to cents before it is split. sInt1/sCent1 are used only when the
	 * count is exactly 1. The suffixes are appended with no space, so the caller must supply one.
	 * Zero cents are still written out as "zero".
	 */
	public static String  num2Extenso(double dValor, String sInt1, String sInt2, String sCent1, String sCent2) {
		// Math.round returns a long, so both operations are integer math. Example: 12.345 gives
		// round(1234.5) = 1235, so 12 whole units and 35 cents.
		int iNumb = (int) (Math.round(dValor * 100) / 100);
		int iCent = (int)(Math.round(dValor * 100) % 100);
		String sRetorno = ""; 
		// With sInt1 " real" and sInt2 " reais", 1.00 becomes "um real e zero" followed by the
		// cents suffix.
		if (iNumb==1) sRetorno = num2Ext(iNumb, false) + sInt1;
			else sRetorno = num2Ext(iNumb, false) + sInt2;
		sRetorno += " e ";
		if (iCent==1) sRetorno += num2Ext(iCent, false) + sCent1;
			else sRetorno += num2Ext(iCent, false) + sCent2;
		return sRetorno;
	}
	
	/**
	 * bVirgula marks a part that follows a larger one. Such a part gets a leading " e " (or ", "
	 * for thousands), and zero then yields "" so nothing trails. Negative values match no branch
	 * and return "<OVERFLOW>".
	 */
	public static String  num2Ext(int iNumb, boolean bVirgula) {
		if (iNumb == 0 && bVirgula) return  	     "";
		if (iNumb == 0 && !bVirgula) return  	     "zero";
		if (iNumb == 1 && bVirgula) return  	     " e um";
		if (iNumb == 1 && !bVirgula) return  	     "um";
		if (iNumb == 2 && bVirgula) return  	     " e dois";
		if (iNumb == 2 && !bVirgula) return  	     "dois";
		if (iNumb == 3 && bVirgula) return  	     " e três";
		if (iNumb == 3 && !bVirgula) return  	     "três";
		if (iNumb == 4 && bVirgula) return  	     " e quatro";
		if (iNumb == 4 && !bVirgula) return  	     "quatro";
		if (iNumb == 5 && bVirgula) return  	     " e cinco";
		if (iNumb == 5 && !bVirgula) return  	     "cinco";
		if (iNumb == 6 && bVirgula) return  	     " e seis";
		if (iNumb == 6 && !bVirgula) return  	     "seis";
		if (iNumb == 7 && bVirgula) return  	     " e sete";
		if (iNumb == 7 && !bVirgula) return  	     "sete";
		if (iNumb == 8 && bVirgula) return  	     " e oito";
		if (iNumb == 8 && !bVirgula) return  	     "oito";
		if (iNumb == 9 && bVirgula) return  	     " e nove";
		if (iNumb == 9 && !bVirgula) return  	     "nove";
		if (iNumb == 10 && bVirgula) return  	     " e dez";
		if (iNumb == 10 && !bVirgula) return  	     "dez";
		if (iNumb == 11 && bVirgula) return  	     " e onze";
		if (iNumb == 11 && !bVirgula) return  	     "onze";
		if (iNumb == 12 && bVirgula) return  	     " e doze";
		if (iNumb == 12 && !bVirgula) return  	     "doze";
		if (iNumb == 13 && bVirgula) return  	     " e treze";
		if (iNumb == 13 && !bVirgula) return  	     "treze";
		if (iNumb == 14 && bVirgula) return  	     " e catorze";
		if (iNumb == 14 && !bVirgula) return  	     "catorze";
		if (iNumb == 15 && bVirgula) return  	     " e quinze";
		if (iNumb == 15 && !bVirgula) return  	     "quinze";
		if (iNumb == 16 && bVirgula) return  	     " e dezesseis";
		if (iNumb == 16 && !bVirgula) return  	     "dezesseis";
		if (iNumb == 17 && bVirgula) return  	     " e dezessete";
		if (iNumb == 17 && !bVirgula) return  	     "dezessete";
		if (iNumb == 18 && bVirgula) return  	     " e dezoito";
		if (iNumb == 18 && !bVirgula) return  	     "dezoito";
		if (iNumb == 19 && bVirgula) return  	     " e dezenove";
		if (iNumb == 19 && !bVirgula) return  	     "dezenove";
		// Tens recurse on the units with bVirgula true. Example: 245 gives "duzentos" +
		// num2Ext(45,true), which is " e quarenta" + " e cinco", so "duzentos e quarenta e cinco".
		if (iNumb >= 20 && iNumb <= 29 && bVirgula)  return" e vinte" + num2Ext(iNumb-20, true); 
		if (iNumb >= 20 && iNumb <= 29 && !bVirgula) return   "vinte" + num2Ext(iNumb-20, true); 
		if (iNumb >= 30 && iNumb <= 39 && bVirgula)  return" e trinta" + num2Ext(iNumb-30, true); 
		if (iNumb >= 30 && iNumb <= 39 && !bVirgula) return   "trinta" + num2Ext(iNumb-30, true); 
		if (iNumb >= 40 && iNumb <= 49 && bVirgula)  return" e quarenta" + num2Ext(iNumb-40, true); 
		if (iNumb >= 40 && iNumb <= 49 && !bVirgula) return   "quarenta" + num2Ext(iNumb-40, true); 
		if (iNumb >= 50 && iNumb <= 59 && bVirgula)  return" e cinqüenta" + num2Ext(iNumb-50, true); 
		if (iNumb >= 50 && iNumb <= 59 && !bVirgula) return   "cinqüenta" + num2Ext(iNumb-50, true); 
		if (iNumb >= 60 && iNumb <= 69 && bVirgula)  return" e sessenta" + num2Ext(iNumb-60, true); 
		if (iNumb >= 60 && iNumb <= 69 && !bVirgula) return   "sessenta" + num2Ext(iNumb-60, true); 
		if (iNumb >= 70 && iNumb <= 79 && bVirgula)  return" e setenta" + num2Ext(iNumb-70, true); 
		if (iNumb >= 70 && iNumb <= 79 && !bVirgula) return   "setenta" + num2Ext(iNumb-70, true); 
		if (iNumb >= 80 && iNumb <= 89 && bVirgula)  return" e oitenta" + num2Ext(iNumb-80, true); 
		if (iNumb >= 80 && iNumb <= 89 && !bVirgula) return   "oitenta" + num2Ext(iNumb-80, true); 
		if (iNumb >= 90 && iNumb <= 99 && bVirgula)  return" e noventa" + num2Ext(iNumb-90, true); 
		if (iNumb >= 90 && iNumb <= 99 && !bVirgula) return   "noventa" + num2Ext(iNumb-90, true); 
		// 100 has its own word, and 101 to 199 use "cento" plus the remainder.
		if (iNumb == 100 && bVirgula)  		 return " e cem"; 
		if (iNumb == 100 && !bVirgula)			 return   "cem"; 
		if (iNumb >= 101 && iNumb <= 199 && bVirgula)  return" e cento" + num2Ext(iNumb-100, true); 
		if (iNumb >= 101 && iNumb <= 199 && !bVirgula) return   "cento" + num2Ext(iNumb-100, true); 
		if (iNumb >= 200 && iNumb <= 299 && bVirgula)  return" e duzentos" + num2Ext(iNumb-200, true); 
		if (iNumb >= 200 && iNumb <= 299 && !bVirgula) return   "duzentos" + num2Ext(iNumb-200, true); 
		if (iNumb >= 300 && iNumb <= 399 && bVirgula)  return" e trezentos" + num2Ext(iNumb-300, true); 
		if (iNumb >= 300 && iNumb <= 399 && !bVirgula) return   "trezentos" + num2Ext(iNumb-300, true); 
		if (iNumb >= 400 && iNumb <= 499 && bVirgula)  return" e quatrocentos" + num2Ext(iNumb-400, true); 
		if (iNumb >= 400 && iNumb <= 499 && !bVirgula) return   "quatrocentos" + num2Ext(iNumb-400, true); 
		if (iNumb >= 500 && iNumb <= 599 && bVirgula)  return" e quinhentos" + num2Ext(iNumb-500, true); 
		if (iNumb >= 500 && iNumb <= 599 && !bVirgula) return   "quinhentos" + num2Ext(iNumb-500, true); 
		if (iNumb >= 600 && iNumb <= 699 && bVirgula)  return" e seiscentos" + num2Ext(iNumb-600, true); 
		if (iNumb >= 600 && iNumb <= 699 && !bVirgula) return   "seiscentos" + num2Ext(iNumb-600, true); 
		if (iNumb >= 700 && iNumb <= 799 && bVirgula)  return" e setecentos" + num2Ext(iNumb-700, true); 
		if (iNumb >= 700 && iNumb <= 799 && !bVirgula) return   "setecentos" + num2Ext(iNumb-700, true); 
		if (iNumb >= 800 && iNumb <= 899 && bVirgula)  return" e oitocentos" + num2Ext(iNumb-800, true); 
		if (iNumb >= 800 && iNumb <= 899 && !bVirgula) return   "oitocentos" + num2Ext(iNumb-800, true); 
		if (iNumb >= 900 && iNumb <= 999 && bVirgula)  return" e novecentos" + num2Ext(iNumb-900, true); 
		if (iNumb >= 900 && iNumb <= 999 && !bVirgula) return   "novecentos" + num2Ext(iNumb-900, true); 
		if (iNumb >= 1000 && iNumb <= 999999 && bVirgula)  return", " + num2Ext(iNumb/1000, true) + " mil" + num2Ext(iNumb%1000, true); 
		// The thousands count is spelled on its own and the rest follows as a trailing part.
		// Example: 2500 gives "dois" + " mil" + " e quinhentos".
		if (iNumb >= 1000 && iNumb <= 999999 && !bVirgula) return   num2Ext(iNumb/1000, false) + " mil" + num2Ext(iNumb%1000, true); 
		// The remainder after the millions is spelled with bVirgula false, so it has no leading "
		// e ". Example: 1000200 gives "um milhão, duzentos".
		if (iNumb >= 1000000 && iNumb <= 1999999 && bVirgula)  return    iNumb%1000000 == 0 ? "um milhão" : "um milhão, "  + num2Ext(iNumb%1000000, false); 
		if (iNumb >= 1000000 && iNumb <= 1999999 && !bVirgula) return   iNumb%1000000 == 0 ? "um milhão" : "um milhão, "  + num2Ext(iNumb%1000000, false); 
		if (iNumb >= 2000000 && iNumb <= 999999999 && bVirgula)  return    num2Ext(iNumb/1000000, true) + (iNumb%1000000 == 0 ? " milhões" : " milhões, "  + num2Ext(iNumb%1000000, false)); 
		if (iNumb >= 2000000 && iNumb <= 999999999 && !bVirgula) return    num2Ext(iNumb/1000000, false) + (iNumb%1000000 == 0 ? " milhões" : " milhões, "  + num2Ext(iNumb%1000000, false)); 
		// Reached for 1,000,000,000 and above and for any negative number.
		return "<OVERFLOW>";
	}
	
	/**
	 * Class.getMethod finds only public methods, inherited ones included. A missing method or a
	 * SecurityException returns null instead of throwing.
	 */
	public static Method getMethod(Class<?> Classe, String sMethodName, Class<?>[] arrClassesParam) {
		try {
			return Classe.getMethod(sMethodName, arrClassesParam);
		} catch (NoSuchMethodException nsme) {
			return null;
		} catch (SecurityException e) {
			return null;
		}
	}

	/**
	 * Converte uma expressão VBScript de um relatório em expressão Java. Usa todas as conexões padrão
	 * @param iRelatorioID
	 * @deprecated @see {@link #convertRelatorio(SysConexao, int)}
	 */
	@Deprecated
	public static void convertRelatorio(int iRelatorioID) {
		// Delegates with the connection returned by SysConexao.getSysConexao().
		convertRelatorio(SysConexao.getSysConexao(), iRelatorioID);
	}

	/**
	 * Converte uma expressão VBScript de um relatório em expressão Java.
	 * @param sysConexao
	 * @param iRelatorioID
	 */
	public static void convertRelatorio(SysConexao sysConexao, int iRelatorioID) {
		// Runs in order: read RPExecPrepare, convert it to Java and store it in RPExecAntesNew,
		// then build the Jasper design and store its JRXML. sMensagem only gathers a trace for the
		// final debug call.
		try {
			String sMensagem = "";
			sMensagem += "\n";
			sMensagem += "********** Relatório: " + iRelatorioID + " **************";
			sMensagem += "**************** ExecPrepare ******************";
			sMensagem += "\n";
			// A missing prepare script becomes "", so conversion and the later steps still run.
			String execPrepare = sysConexao.readString("RPExecPrepare", "Relatorios", 0, iRelatorioID);
			if (execPrepare == null) execPrepare = "";
			VBScript2Java vbscript2Java = new VBScript2Java();

			vbscript2Java.setTipoConversao('R');
			// Abre O relatório, atribui parâmetros e campos
			vbscript2Java.setExpr(execPrepare, iRelatorioID);
			// Parameters must be set before convertVbScript runs, since the conversion happens
			// right after.
			vbscript2Java.setParametrosRelatorio(Relatorios2Jasper.getParametrosRelatorio(iRelatorioID));
			sMensagem += execPrepare;
			sMensagem += "\n";
			sMensagem += "\n";
			vbscript2Java.convertVbScript();

			sMensagem += "**************** ExecAntesNew ******************";
			sMensagem += "\n";
			sMensagem += vbscript2Java.getResultado();
			// The converted text is written back to the same Relatorios row.
			sysConexao.updateValor("RPExecAntesNew", vbscript2Java.getResultado(), "Relatorios", 0, iRelatorioID);
			sMensagem += "\n";
			sMensagem += "\n";
			// Corpo do Relatório pronto para ser executado
			Relatorios2Jasper relatorios2Jasper = new Relatorios2Jasper();
			// The variables found while converting the prepare script are passed to the Jasper
			// stage before it loads and converts the report.
			relatorios2Jasper.setVariaveisExecPrepare(vbscript2Java.getListaVariaveis());
			relatorios2Jasper.carregaDados(iRelatorioID);
			relatorios2Jasper.converteExpressoes();
			relatorios2Jasper.gravaExpressoes();
			sMensagem += "\n";
			sMensagem += "********** Arquivo JRXML **************";
			sMensagem += "\n";
			JasperDesign jasperDesign = relatorios2Jasper.getJasperDesign();
			// The design is serialised as UTF-8. The same JRXML text goes to both
			// Relatorios.RPJRXML and CFOPsRelatorios.CFRSource, keyed by the same ID.
			String jrxml = JRXmlWriter.writeReport(jasperDesign, "UTF-8");
			sMensagem += jrxml;
			sysConexao.updateValor("RPJRXML", jrxml, "Relatorios", 0, iRelatorioID);
			sysConexao.updateValor("CFRSource", jrxml, "CFOPsRelatorios", 0, iRelatorioID);
			sMensagem += "\n";
			sMensagem += "********** Relatório: " + iRelatorioID + " **************";
			com.quadelor.Debug.debug(new Throwable(), sMensagem);
		} catch (RuntimeException re) {
			// Errors are reported with the report ID and not rethrown, so the caller cannot tell
			// success from failure.
			com.quadelor.Debug.trataErro(re, "Relatorio_ID=" + iRelatorioID);
		} catch (JRException je) {
			com.quadelor.Debug.trataErro(je, "Relatorio_ID=" + iRelatorioID);
		} catch (UnsupportedEncodingException ue) {
			com.quadelor.Debug.trataErro(ue, "Relatorio_ID=" + iRelatorioID);
		}
	}
	
	/**
	 * Pesquisa e retorna o IP e Porta SMTP de acordo com o Usuário/Filial.
	 * @deprecated Use {@link #getDadosSmtp()} e não use este mais - 
	 * @return Array[] {IpSmtp, PortaSmtp} ou null se ocorrer algum erro.
	 */
	@Deprecated
	public static String[] getIPPorta() {
		// Each SQL CASE prefers the user's own column and otherwise takes the first matching
		// Filials value through UsFilialID.
		SysConexao sysConexao = SysConexao.getSysConexao();
		String sSql = 
			"SELECT CASE WHEN UsIpSmtp IS NOT NULL THEN UsIpSmtp ELSE (SELECT TOP 1 FiIpSmtp FROM Filials WHERE Filial_ID=UsFilialID) END IpSmtp, "+
            "       CASE WHEN UsPortaSmtp IS NOT NULL THEN UsPortaSmtp ELSE (SELECT TOP 1 FiPortaSmtp FROM Filials WHERE Filial_ID=UsFilialID) END PortaSmtp "+ 
            " FROM Usuarios WITH (NOLOCK)  "+
			" WHERE Usuario_ID =? ";
		
		Map<String, Object> registro;
		// The single parameter is the current user's ID. No row returns null with no message,
		// while a missing IP or port shows an error dialog first.
		registro = sysConexao.readRegistroUnicoToMap(sSql, new Object[] {sysConexao.getUsuarioId()});
		if (registro==null) return null;
		String sIP = (String) registro.get("IpSmtp");
		// The port may come back as a number, so it is turned into text with String.valueOf.
		String sPorta = registro.get("PortaSmtp") == null ? null : String.valueOf(registro.get("PortaSmtp"));
		if (sIP==null) {
			JOptionPane.showMessageDialog(null, "Faltou definir o IP de SMTP para envio de Mensagem", "JBusiness", javax.swing.JOptionPane.ERROR_MESSAGE);
			return null;
		} 
		if (sPorta==null) {
			JOptionPane.showMessageDialog(null, "Faltou definir a Porta de SMTP para envio de Mensagem", "JBusiness", javax.swing.JOptionPane.ERROR_MESSAGE);
			return null;
		}
		return new String[]{sIP, sPorta};
	}
	
	
	/**
	 * Pesquisa e retorna o IP, Porta, Usuário e Senha SMTP de acordo com o Usuário/Filial.
	 * @return Array[] {IpSmtp, PortaSmtp, UsuarioSmtp, SenhaSmtp, AutSSL}, ou {IpSmtp, PortaSmtp} se faltar usuário, senha ou SSL;
	 *         retorna null se ocorrer algum erro.
	 */
	public static Object[] getDadosSmtp() {
		// Same lookup as getIPPorta plus user, password and SSL flag. The last column reports the
		// data type of whichever password column supplied the value.
		SysConexao sysConexao = SysConexao.getSysConexao();
		String sSql = 
			"SELECT CASE WHEN UsIpSmtp IS NOT NULL THEN UsIpSmtp ELSE (SELECT TOP 1 FiIpSmtp FROM Filials WHERE Filial_ID=UsFilialID) END IpSmtp, "+
            "       CASE WHEN UsPortaSmtp IS NOT NULL THEN UsPortaSmtp ELSE (SELECT TOP 1 FiPortaSmtp FROM Filials WHERE Filial_ID=UsFilialID) END PortaSmtp, "+ 
			"		CASE WHEN UsUsuarioSmtp IS NOT NULL THEN UsUsuarioSmtp ELSE (SELECT TOP 1 FiUsuarioSmtp FROM Filials WHERE Filial_ID=UsFilialID) END UsuarioSmtp, "+ 
			"		CASE WHEN UsSenhaSmtp IS NOT NULL THEN UsSenhaSmtp ELSE (SELECT TOP 1 FiSenhaSmtp FROM Filials WHERE Filial_ID=UsFilialID) END SenhaSmtp,"+  // Senha, possivelmente criptografada
		    "		CASE WHEN UsAutSSLSmtp IS NOT NULL THEN UsAutSSLSmtp ELSE (SELECT TOP 1 FiAutSSLSmtp FROM Filials WHERE Filial_ID=UsFilialID) END AutSSLSmtp,"+ 
			"       (SELECT CCPTipoDadoID FROM CFOPsCampos WHERE CFOPsCampo=CASE WHEN UsSenhaSmtp IS NOT NULL THEN 'UsSenhaSmtp' ELSE 'FiSenhaSmtp' END) CpoSenhaTipoDadoID " +
            " FROM Usuarios WITH (NOLOCK)  "+
			" WHERE Usuario_ID =? ";
		
		Map<String, Object> registro;
		registro = sysConexao.readRegistroUnicoToMap(sSql, new Object[] {sysConexao.getUsuarioId()});
		if (registro==null) return null;
		String sIP = (String) registro.get("IpSmtp");
		String sPorta = registro.get("PortaSmtp") == null ? null : String.valueOf(registro.get("PortaSmtp"));
		String sUsuario = (String) registro.get("UsuarioSmtp");  
	    String sSenha = (String) registro.get("SenhaSmtp");   // Possivelmente criptografada
	    // Cast straight to Integer, so the column must come back as an Integer.
	    Integer iCpoSenhaTipoDadoID = (Integer) registro.get("CpoSenhaTipoDadoID");
	    // Se dado criptografado, descriptografa.
	    if (sSenha!=null && iCpoSenhaTipoDadoID.intValue()==IfDataType.Senha_Criptografada.id()) {
	    	sSenha = com.quadelor.Conversion.decryptText(sSenha.getBytes(), "CRYPT_KEY_PLACEHOLDER");
	    }
	    // The SSL flag is passed on untyped, as the driver returned it.
	    Object objAutSSL = registro.get("AutSSLSmtp");  // SSL (Segurança) 
		if (sIP==null) {
			JOptionPane.showMessageDialog(null, "Faltou definir o IP de SMTP para envio de Mensagem", "JBusiness", javax.swing.JOptionPane.ERROR_MESSAGE);
			return null;
		} 
		if (sPorta==null) {
			JOptionPane.showMessageDialog(null, "Faltou definir a Porta de SMTP para envio de Mensagem", "JBusiness", javax.swing.JOptionPane.ERROR_MESSAGE);
			return null;
		}
		// Callers must check the array length: any missing credential or SSL value gives only the
		// two host entries, and no dialog is shown.
		if (sUsuario==null || sSenha==null || objAutSSL==null) return new Object[] {sIP, sPorta};   
		return                       new Object[] {sIP, sPorta, sUsuario, sSenha, objAutSSL};   
	}
	
	/*  Envia e-mail pelo SMTP do Usuário/Filial, com anexos (somente .xml). */
	public static void enviaEmail( String from, String[] to, String subject, String content, File[] anexos) {
		// Uses host and port only, with no authentication. A null from, to or to element fails
		// inside the try and is only printed.
		try {
			Properties prop = new Properties();
			String[] ip_porta = getIPPorta();
			// The dialog was already shown by getIPPorta, so this returns without sending or
			// throwing.
			if (ip_porta==null) return;
			prop.setProperty("mail.transport.protocol", "smtp");
			prop.setProperty("mail.smtp.host", ip_porta[0]);
			prop.setProperty("mail.smtp.port", ip_porta[1]);
			prop.setProperty("mail.from", from);
			// getInstance creates a new session with these properties on every call.
			Session session = Session.getInstance(prop);
			// Turns on the session's debug mode, which makes JavaMail write its protocol trace.
			session.setDebug(true);
			InternetAddress addressFrom = new InternetAddress(from);
			InternetAddress[] addressRecipients = new InternetAddress[to.length];
			// The InternetAddress constructor parses each address, and bad syntax throws into the
			// catch below, so nothing is sent.
			for (int i = 0; i < to.length; i++) addressRecipients[i] = new InternetAddress(to[i]);
			// Corpo
			MimeMultipart mmpMultiParte = new MimeMultipart();
			MimeBodyPart mbpCorpoMensagem = new MimeBodyPart();
		    mbpCorpoMensagem.setText(content);
		    mmpMultiParte.addBodyPart(mbpCorpoMensagem);
		    // Anexos
		    if (anexos!=null) {
			    // addAnexo leaves out every file whose name does not end in ".xml", with no
			    // notice.
			    for (File anexo : anexos) addAnexo(mmpMultiParte, anexo);
		    }
			// Montagem da Mensagem
			MimeMessage msg = new MimeMessage(session);
			msg.setFrom(addressFrom);
		    msg.setRecipients(Message.RecipientType.TO, addressRecipients);
		    msg.setSubject(subject);
		    msg.setSentDate(new Date());
		    // Transport.send uses the session held by the message, which is why the message is
		    // built with it.
		    msg.setContent(mmpMultiParte);
		    // Envio
		    Transport.send(msg);
		} catch (Exception e) {
			// Every failure, from connection to any address error, ends here and the caller gets
			// no signal.
			e.printStackTrace();
		}
	}

	/**
	 * Adds a part only for names ending in ".xml", and the check is case-sensitive, so "nota.XML"
	 * is skipped. The name is set before the check, but a skipped part is never added.
	 */
	private static void addAnexo(MimeMultipart multipart, File anexo) throws MessagingException, IOException {
	      FileDataSource fdsArquivoAnexo = new FileDataSource(anexo);
	      MimeBodyPart messageBodyPart = new MimeBodyPart();
	      messageBodyPart.setFileName(anexo.getName());
	      // Somente anexos .xml são incluídos
	      if (anexo.getName().endsWith(".xml")) {
	      	java.io.InputStream isArquivoXml = fdsArquivoAnexo.getInputStream();
	      	DataHandler dhArquivoXml;
	      	try {
	      		// ByteArrayDataSource reads the whole stream into memory, so closing it in finally
	      		// leaves the file free while the part keeps its bytes.
	      		dhArquivoXml = new DataHandler(
	    					  new ByteArrayDataSource(isArquivoXml
                   , "text/xml"));
	      	} finally {
	      		isArquivoXml.close();
	      	}
	    	messageBodyPart.setDataHandler(dhArquivoXml);
	    	multipart.addBodyPart(messageBodyPart);
	      }
	}

}
