/*
 * Keeps a process-wide sorted map of dictionary entries keyed by string. Each entry holds a
 * display term, where a & marks the mnemonic character, plus accelerator keystrokes, an image
 * name, help text and a list of event strings. Static lookups all go through getDicionario, which
 * falls back to an entry whose term equals its key. loadDicionario fills the map from a file laid
 * out as an entry count followed by each entry's externalized fields, and saveDicionario writes
 * that same layout back only while the shared changed flag is set.
 */
package com.quadelor.jbusiness.sys;

import com.quadelor.jbusiness.uteis.Debug;
import com.quadelor.jbusiness.uteis.Nulls;
import com.quadelor.jbusiness.uteis.Other;
import com.quadelor.jbusiness.uteis.UtilString;

import java.awt.event.KeyEvent;
import java.io.Externalizable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class SysDicionario implements Externalizable {
	
	private String key;	
	private String termo;	
	private KeyStroke[] teclasAceleradoras;	
	private String nomeImagem="";	
	private String textoAjuda="";	
	private ArrayList<String> eventos = new ArrayList<String>();

	/**
	 * Shared by all static lookups and null until loadDicionario runs; being a TreeMap,
	 * saveDicionario writes entries in key order.
	 */
	private static TreeMap<String, SysDicionario> dicionarios;
	/**
	 * Set by the setters and when getDicionario stores a new entry, cleared by loadDicionario;
	 * saveDicionario writes nothing while it is false. addEvento does not set it.
	 */
	private static boolean changed = false;
	
	public String getKey() {
		return key;
	}	

	/**
	 * Removes every &, so a term of "&Salvar" is shown as "Salvar".
	 */
	public String getDicionarioTermo() {
		return termo.replace("&","");
	}
	
	public String getTermo() {
		return termo;
	}
	public void setTermo(String termo) {
		this.termo = termo;
		changed=true;
	}

	public KeyStroke[] getTeclasAceleradoras() {
		return teclasAceleradoras;
	}
	
	/**
	 * Takes the character after the first &, so "&Salvar" gives 'S'; with no & or a trailing & it
	 * returns '\0'.
	 */
	public char getMnemonico() {
		int iAmp = termo.indexOf("&");
		if ( iAmp >= 0 && iAmp + 1 < termo.length() ) {
			return termo.charAt(iAmp+1);
		}
		return '\0';
	}
	
	public KeyStroke getTeclaAceleradora() {
		if ( teclasAceleradoras  == null || teclasAceleradoras.length <= 0 ) {
			return null;
		}
		return teclasAceleradoras[0];
	}
	/**
	 * Strokes with a key code become "modifiers + key" joined by " | ". Strokes with no key code
	 * are typed characters and are gathered into one trailing "chars(...)" group in which |, ) and
	 * \ are escaped with a backslash.
	 */
	public String getTeclasAceleradorasString() {
		String teclasAceleradorasString = "";
		ArrayList<KeyStroke> teclasAceleradorasChars = new ArrayList<KeyStroke>();
		
		if ( teclasAceleradoras  == null ) {
			return "";
		}
		
		for ( KeyStroke teclaAceleradora : teclasAceleradoras ) {
			if ( teclaAceleradora == null ) {
				continue;
			}
			if ( teclaAceleradora.getKeyCode() != 0 ) {
				if ( KeyEvent.getKeyModifiersText(teclaAceleradora.getModifiers()).length() > 0  ) {
					teclasAceleradorasString += KeyEvent.getKeyModifiersText(teclaAceleradora.getModifiers()) + " + " ;
				}
				teclasAceleradorasString += KeyEvent.getKeyText(teclaAceleradora.getKeyCode());
				teclasAceleradorasString += " | ";
			} else {
				teclasAceleradorasChars.add(teclaAceleradora);
			}
		}
		
		if ( !teclasAceleradorasChars.isEmpty() ) {
			teclasAceleradorasString += "chars(";
			for ( KeyStroke teclaAceleradora : teclasAceleradorasChars ) {
				char c = teclaAceleradora.getKeyChar();
				if ( c == '|' || c == ')' || c == '\\') {
					teclasAceleradorasString += "\\" + c;
				} else {
					teclasAceleradorasString += c;
				}
			}
			teclasAceleradorasString += ")";
		}
		
		// The text ends with " | " only when no chars group was appended, and that trailing
		// separator is trimmed here.
		if ( teclasAceleradorasString.endsWith(" | ") ) {
			teclasAceleradorasString = UtilString.left(teclasAceleradorasString,-3);
		}
		
		return teclasAceleradorasString;
	}
	
	public void setTeclasAceleradoras(String teclasAceleradorasString) {
		// The flag is set even for null input, which leaves the current strokes untouched.
		changed=true;
		if ( teclasAceleradorasString == null ) {
			return;
		}
		
		// A null result from the parser clears the strokes rather than keeping the old ones.
		ArrayList<KeyStroke> teclasAceleradorasList = Other.parseTeclasAceleradorasString(teclasAceleradorasString);
		if ( teclasAceleradorasList == null ) {
			teclasAceleradoras = null;
		} else {
			teclasAceleradoras = teclasAceleradorasList.toArray( new KeyStroke[0] );
		}
	}

	public ImageIcon getImageIcon() {
		return SysRuntime.getImagem(getNomeImagem());
	}
	public String getNomeImagem() {
		return nomeImagem;
	}

	public void setNomeImagem(String nomeImagem) {
		this.nomeImagem = nomeImagem;
		changed=true;
	}

	public String getTextoAjuda() {
		return textoAjuda;
	}

	public void setTextoAjuda(String textoAjuda) {
		this.textoAjuda = textoAjuda;
		changed=true;
	}

	public String getTextoAjuda(String[] parametros) {
		return UtilString.substParameter(getTextoAjuda(), parametros);
	}	
	
	public static TreeMap<String, SysDicionario> getDicionarios() {
		return dicionarios;
	}
	
	public void addEvento(String evento) {
		eventos.add(evento);
	}
	public String getEventosString() {
		String eventosString = "";
		ArrayList<String> eventos = getEventos();
		for ( String evento : eventos ) {
			eventosString += evento + "\n";
		}
		return eventosString;
	}
	
	public ArrayList<String> getEventos() {
		return eventos;
	}

	/**
	 * Fields are read in exactly the order writeExternal writes them. The event list is not part
	 * of the stored form.
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		key = in.readUTF();
		termo = in.readUTF();
		int numTeclasAceleradoras = in.readInt();
		teclasAceleradoras = new KeyStroke[numTeclasAceleradoras];
		for ( int i=0;i < teclasAceleradoras.length; i++ ) {
			teclasAceleradoras[i] = (KeyStroke) in.readObject();
		}
		nomeImagem = in.readUTF();
		textoAjuda = in.readUTF();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// Null strings are written as "" because writeUTF cannot take null.
		out.writeUTF( Nulls.isNull( key ,"" ) );
		out.writeUTF( Nulls.isNull( termo,"" ) );		
		if ( teclasAceleradoras != null ) {
			out.writeInt(teclasAceleradoras.length);
			for ( KeyStroke teclaAceleradora : teclasAceleradoras ) {
				out.writeObject( teclaAceleradora );
			}
		} else {
			// A null stroke array is stored as count 0, so after loading it comes back as an empty
			// array, not null.
			out.writeInt(0);
		}
		out.writeUTF( Nulls.isNull( nomeImagem,"" ) );
		out.writeUTF( Nulls.isNull( textoAjuda,"" ) );
	}
	
	/**
	 * getDicionario always returns an entry, so these helpers get the fallback entry's values for
	 * unknown keys.
	 */
	public static String getDicionarioAjuda( String key ) {
		SysDicionario dicionario = getDicionario( key );
		return dicionario.textoAjuda;
	}	
	public static String getDicionarioNomeImagem( String key ) {
		SysDicionario dicionario = getDicionario( key );
		return dicionario.nomeImagem;		
	}	
	
	public static KeyStroke getDicionarioAceleradora( String key ) {
		SysDicionario dicionario = getDicionario( key );
		return dicionario.getTeclaAceleradora();		
	}
	public static char getDicionarioMnemonico( String key ) {
		SysDicionario dicionario = getDicionario( key );
		return dicionario.getMnemonico();		
	}	
	
	public static String getDicionarioTermo( String key ) {
		SysDicionario sysDicionario = getDicionario( key );
		if ( sysDicionario == null ) {
			return key;
		}
		return sysDicionario.getDicionarioTermo();
	}
	
	/**
	 * Obtem o objeto do Dicionario com os valores traduzidos, Mnemonicos, Teclas aceleradoras, imagens de ajuda etc.
	 * Caso não encontre o objeto de dicionario, retorna um novo preenchido com a chave e o Termo com 
	 * o valor igual a chave passada, para que o programador possa mudar seus valores no runtime do sistema
	 */
	public static SysDicionario getDicionario( String key ) {
		// With no map loaded, a throwaway entry is returned; it is not stored and the changed flag
		// is left alone.
		if ( dicionarios == null ) {
			SysDicionario sysDicionario = new SysDicionario();
			sysDicionario.key = key;
			sysDicionario.termo = key;
			return sysDicionario;
		}
		if ( dicionarios.containsKey(key) ) {
			return dicionarios.get(key);
		}
		// An unknown key gets a stored entry whose term is the key itself, and the flag is set so
		// the next save persists it.
		SysDicionario dicionario = new SysDicionario();
		dicionario.key = key;
		dicionario.termo = key;
		dicionarios.put( key , dicionario);
		changed=true;
		return dicionario;
	}
	
	public static void saveDicionario(String internationalFileName) {
		if ( !changed || dicionarios == null ) {
			return;
		}
		FileOutputStream fos = null;
		ObjectOutputStream out = null;
		try {
			File file = new File( internationalFileName );
			// Write permission is requested first; if the file exists and still cannot be written,
			// the error is logged and nothing is saved.
			file.setWritable( true );
			
			if ( file.exists() && !file.canWrite() ) {
				Debug.debug( "N\u00e3o foi poss\u00edvel salvar o arquivo de dicionario" );
				return ;
			}
			
			fos = new FileOutputStream( file );
		    out = new ObjectOutputStream( fos );
		    // The count followed by each entry is the layout that loadDicionario reads back.
		    out.writeInt( dicionarios.size() );
		    for ( String key : dicionarios.keySet()  ) { 
		    	SysDicionario dicionario = dicionarios.get(key);
		    	dicionario.writeExternal(out);
		    }
			out.close();	
		} catch (IOException ioException) {
			Debug.trataErro(ioException);
		} finally {
			// Closing the object stream also closes the file stream beneath it, so the file stream
			// is closed directly only when the object stream was never created. Errors on close
			// are ignored.
			try {
				if ( out != null ) {
					out.close();
				} else if ( fos != null ) {
					fos.close();
				}
			} catch (IOException ioException) {
				;
			}
		}
	}
	public static void  loadDicionario(String internationalFileName) {
		FileInputStream fis = null;
		ObjectInputStream in = null;
		try {
			fis = new FileInputStream( internationalFileName );
		    in = new ObjectInputStream( fis );
		    // The map is cleared only after the count is read, so a file that cannot be opened
		    // leaves the previous entries in place.
		    int size = in.readInt();
		    if ( dicionarios == null ) {
		    	dicionarios = new TreeMap<String, SysDicionario>();
		    }
		    dicionarios.clear();
		    for ( int i=0; i < size; i++ ) {
		    	SysDicionario dicionario = new SysDicionario();
		    	dicionario.readExternal(in);
		    	// A read error ends the loop; it is logged, and the entries already read stay in
		    	// the map.
		    	dicionarios.put( dicionario.key, dicionario);
		    }
		} catch (IOException ioException) {
			Debug.trataErro(ioException);
		} catch (ClassNotFoundException classNotFoundException) {
			Debug.trataErro(classNotFoundException);
		} finally {
			try {
				if ( in !=null) {
					in.close();
				} else if ( fis != null ) {
					fis.close();
				}
			} catch (IOException ioException) {
				;
			}
			// Runs even after a failed load, so the entries just loaded are not written back by
			// the next save unless something changes them.
			changed = false;
		}
	}

	
	@Override
	public String toString() {
		// Returns the raw term with any & still in it.
		return termo;
	}
}
