package com.quadelor.sys;

import com.quadelor.Conversion;
import com.quadelor.Debug;
import com.quadelor.Execucao;
import com.quadelor.Nulls;
import com.quadelor.UtilString;

import java.io.Externalizable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Este item de dicionario traduz um codigo do sistema cujo objetivo eh indicar um item de menu ou um botao para uma string representando o seu termo,
 * a sua dica (tooltip), o seu atalho e o nome do arquivo para acesso a uma imagem.
 */

public class SysDicionario implements Externalizable{
    private String key;
    private String termo;
    private KeyStroke[] teclasAceleradoras;
    private String nomeImagem = "";
    private String textoAjuda = "";
    private final ArrayList <String> eventos = new ArrayList <String>();
    private static TreeMap <String, SysDicionario> sysDicionarioByKey;
    /**
     * This flag is static and shared by all entries. It tells saveDicionario whether any entry or
     * the map itself changed.
     */
    private static boolean changed = false;
    
    public static final String XML_EL_DICTIONARY = "dictionary";
    public static final String XML_EL_ITEM = "item";
    public static final String XML_EL_DESCRIPTION = "description";
    public static final String XML_EL_TOOLTIP = "toolTip";
    public static final String XML_EL_HOTKEYS = "hotkeys";
    
    public static final String XML_ATTR_VERSION = "version";
    public static final String XML_ATTR_LANGUAGE = "language";
    public static final String XML_ATTR_TERM = "term";
    public static final String XML_ATTR_IMG_NAME = "imgName";
    
    public String getKey() {
        return key;
    }

    public String getDicionarioTermo(){
        // Every '&' is removed. Example: "&Arquivo" becomes "Arquivo".
        return termo.replace("&", "");
    }


    public String getTermo(){
        return termo;
    }

    public void setTermo(String termo){
        this.termo = termo;
        changed = true;
    }

    public KeyStroke [] getTeclasAceleradoras(){
        return teclasAceleradoras;
    }

    public char getMnemonico(){
        // The mnemonic is the character after the first '&'. Example: "&Arquivo" gives 'A'. With
        // no '&', or with '&' last, the result is 0.
        int iAmp = termo.indexOf("&");
        if (iAmp >= 0 && iAmp + 1 < termo.length())
            return termo.charAt(iAmp + 1);
        return 0;
    }

    /** se possivel retorna a primeira tecla aceleradora.	 */
    public KeyStroke getTeclaAceleradora(){
        if(teclasAceleradoras == null || teclasAceleradoras.length <= 0)
            return null;
        return teclasAceleradoras[0];
    }
    
    /** pega uma string para salvar este dado (conversao inversa da "setTeclasAceleradoras(String)"). */
    public String getTeclasAceleradorasString(){
        String teclasAceleradorasString = "";
        ArrayList<KeyStroke> teclasAceleradorasChars = new ArrayList<KeyStroke>();
        
        if(teclasAceleradoras == null) return "";
        /* salva em primeiro lugar as teclas aceleradoras do tipo virtual; depois salva um array de caracteres
         * que sao transformados a partir de aceleradoras de caracter (KeyChar). */
        for(KeyStroke teclaAceleradora: teclasAceleradoras){
            if(teclaAceleradora == null) continue;
            // A keyCode of 0 means the stroke is a typed character. Example output: "ctrl pressed
            // S | chars(a\|)".
            if(teclaAceleradora.getKeyCode() != 0){
                teclasAceleradorasString += teclaAceleradora.toString();
                teclasAceleradorasString += " | ";
            } else
                teclasAceleradorasChars.add(teclaAceleradora);
        }
        
        /* agora colocamos os caracteres que nao possuem keycode (KeyStroke cuja keyCode == 0). */
        if(!teclasAceleradorasChars.isEmpty()){
            teclasAceleradorasString += "chars(";
            for(KeyStroke teclaAceleradora: teclasAceleradorasChars){
                char c = teclaAceleradora.getKeyChar();
                // These three characters delimit or escape the chars(...) block, so they are
                // written with a backslash to keep the string parseable back by
                // setTeclasAceleradoras.
                if(c == '|' || c == ')' || c == '\\') teclasAceleradorasString += "\\" + c;
                else                                  teclasAceleradorasString += c;
            }
            teclasAceleradorasString += ")";
        }

        /* remove o ultimo separador (se houver). */
        if(teclasAceleradorasString.endsWith(" | ")) teclasAceleradorasString = UtilString.left(teclasAceleradorasString, -3);
        return teclasAceleradorasString;
    }
    
    /** transforma string em todas as teclas aceleradoras (conversao inversa da "getTeclasAceleradorasString()").	 */
    public void setTeclasAceleradoras(String teclasAceleradorasString){
        // The flag is set even for null input, which leaves the current accelerators unchanged.
        changed = true;
        if(teclasAceleradorasString == null) return;
        
        /* transforma string em todas as teclas aceleradoras do item. */
        ArrayList <KeyStroke> teclasAceleradorasList = Conversion.parseTeclasAceleradorasString(teclasAceleradorasString);
        if(teclasAceleradorasList == null)
            teclasAceleradoras = null;
        else
            teclasAceleradoras = teclasAceleradorasList.toArray(new KeyStroke[0]);
    }

    public ImageIcon getImageIcon(){
        return SysExecucao.getImagem(getNomeImagem(), 16);
    }

    public String getNomeImagem(){
        return nomeImagem;
    }

    public void setNomeImagem(String nomeImagem){
        this.nomeImagem = nomeImagem;
        changed = true;
    }

    public String getTextoAjuda(){
        return textoAjuda;
    }

    public void setTextoAjuda(String textoAjuda){
        this.textoAjuda = textoAjuda;
        changed = true;
    }

    /** possui a chave substituida pelos parametros da matriz. */
    public String getTextoAjuda(Object [] parametros){
        return UtilString.substParameter(getTextoAjuda(), parametros);
    }


    public static TreeMap<String, SysDicionario> getDicionarios(){
        if(sysDicionarioByKey != null) return sysDicionarioByKey;

        /* varre todos os arquivos procurando pelos arquivos que tenham o formato da chave de dicionario do sistema. */
        revalidaDicionarios();
        return sysDicionarioByKey;
    }

    public static void invalidaSysDicionarios(){
        // The next access rereads the files, so in-memory edits not yet saved are dropped.
        sysDicionarioByKey = null;
    }

    private static void revalidaDicionarios(){
        // The map is created before the prefix check, so getDicionarios never returns null, only
        // an empty map.
        sysDicionarioByKey = new TreeMap<String, SysDicionario>();

        /* captura o prefixo do nome dos arquivos de dicionario do sistema. */
        String prefixo = SysExecucao.getNomeDicionario();
        if(prefixo == null) return;

        /* varre todos os arquivos procurando pelos arquivos que tenham o formato da chave de dicionario do sistema. */
        String pathExecucao = Execucao.getPathExecucao();
        File file = new File(pathExecucao);
        String nomeArquivoDic = null;
        String nomeArquivoDicXml = null;
        // If several files match the prefix, the last one in list order wins for each extension.
        // The .dic.xml file takes priority over the binary .dic file.
        for(String nomeArquivo: file.list()){
            if(!nomeArquivo.startsWith(prefixo)) continue;     /* nao comeca pelo prefixo do sistema. */
            if(nomeArquivo.endsWith(".dic"))     nomeArquivoDic = nomeArquivo;
            if(nomeArquivo.endsWith(".dic.xml")) nomeArquivoDicXml = nomeArquivo;
        }
        if (nomeArquivoDicXml != null) loadDicionarioXML(nomeArquivoDicXml);
        else if(nomeArquivoDic != null) loadDicionario(nomeArquivoDic);
    }

    /** adiciona um evento a que este item de dicionario da sistema esta atrelado. */
    public void addEvento(String evento){
        eventos.add(evento);
    }

    /** pega uma string para exibir os eventos que estao atrelados ao item do dicionario. */
    public String getEventosString(){
        String eventosString = "";
        ArrayList <String> eventos = getEventos();
        for(String evento: eventos)
            eventosString += evento + "\n";
        return eventosString;
    }


    /** pega todos os eventos que este item de dicionario esta atrelado. */
    public ArrayList <String> getEventos(){
        return eventos;
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException{
        // The read order must match writeExternal exactly. A null accelerator array is written as
        // count 0, so it comes back as an empty array, not null.
        key = in.readUTF();
        termo = in.readUTF();
        int numTeclasAceleradoras = in.readInt();
        teclasAceleradoras = new KeyStroke[numTeclasAceleradoras];
        for(int i = 0; i < teclasAceleradoras.length; i++)
            teclasAceleradoras[i] = (KeyStroke)in.readObject();
        nomeImagem = in.readUTF();
        textoAjuda = in.readUTF();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException{
        // Null strings are written as "" because writeUTF cannot take null.
        out.writeUTF(Nulls.isNull(key, ""));
        out.writeUTF(Nulls.isNull(termo, ""));
        if(teclasAceleradoras != null){
            out.writeInt(teclasAceleradoras.length);
            for(KeyStroke teclaAceleradora: teclasAceleradoras)
                out.writeObject(teclaAceleradora);
        }else
            out.writeInt(0);
        // The eventos list is not written here or in the XML save, so it always starts empty after
        // a load.
        out.writeUTF(Nulls.isNull(nomeImagem, ""));
        out.writeUTF(Nulls.isNull(textoAjuda, ""));
    }

    /**
     * pega a dica (tooltip) do item de dicionario definido pela chave.
     * @param key   chave para acesso ao dicionario.
     */
    public static String getDicionarioAjuda(String key){
        SysDicionario dicionario = getDicionario(key);
        return dicionario.textoAjuda;
    }

    /**
     * String para a representacao da imagem (icone) do item de dicionario definido pela chave.
     * @param key   chave para acesso ao dicionario.
     */
    public static String getDicionarioNomeImagem(String key){
        SysDicionario dicionario = getDicionario(key);
        return dicionario.nomeImagem;
    }

    /**
     * pega a tecla aceleradora do item de dicionario definido pela chave.
     * @param key   chave para acesso ao dicionario.
     */
    public static KeyStroke getDicionarioAceleradora(String key){
        SysDicionario dicionario = getDicionario(key);
        return dicionario.getTeclaAceleradora();
    }

    /** pega o caractere mnemonico do item de dicionario definido pela chave. */
    public static char getDicionarioMnemonico(String key){
        SysDicionario dicionario = getDicionario(key);
        return dicionario.getMnemonico();
    }

    /** pega o termo (descricao) do item de dicionario definido pela chave. */
    public static String getDicionarioTermo(String key){
        SysDicionario sysDicionario = getDicionario(key);
        if(sysDicionario == null) return key;
        return sysDicionario.getDicionarioTermo();
    }



    public static SysDicionario getDicionario(String key){
        // An unknown key is added with its term equal to the key and marks the dictionary changed.
        // Lookups therefore never return null, and the next save writes the new key out.
        TreeMap <String, SysDicionario> sysDicionarioByKey = getDicionarios();
        if(sysDicionarioByKey.containsKey(key)){
            return sysDicionarioByKey.get(key);
        }
        SysDicionario sysDicionario = new SysDicionario();
        sysDicionario.key = key;
        sysDicionario.termo = key;
        sysDicionarioByKey.put(key, sysDicionario);
        changed = true;
        return sysDicionario;
    }

    public static boolean wasChanged(){
        return changed;
    }

    public static void saveDicionario(){
        // The save always targets the .dic.xml name, so after one save the binary .dic file is no
        // longer read.
        if(!changed) return;
        saveDicionarioXML(SysExecucao.getNomeDicionario() + ".dic.xml");
    }
    
    private static void saveDicionarioXML(String fileName){
        FileOutputStream fos = null;
        try {
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            // root element
            Document doc = docBuilder.newDocument();
            
            Attr version  = doc.createAttribute(XML_ATTR_VERSION);
            version.setValue("1.0");
            Attr language = doc.createAttribute(XML_ATTR_LANGUAGE);
            language.setValue("pt_BR");
            Element dictionary = doc.createElement(XML_EL_DICTIONARY);
            dictionary.setAttributeNode(version);
            dictionary.setAttributeNode(language);
            doc.appendChild(dictionary);
            
            // The TreeMap iterates in key order, so items are written sorted by key.
            for (Iterator <String> iterator = sysDicionarioByKey.keySet().iterator(); iterator.hasNext();) {
                String chave = iterator.next();
                SysDicionario sysDicionario = sysDicionarioByKey.get(chave);
                
                Attr term = doc.createAttribute(XML_ATTR_TERM);
                term.setValue(chave);
                Attr imgName = doc.createAttribute(XML_ATTR_IMG_NAME);
                imgName.setValue(sysDicionario.getNomeImagem());
                Element item = doc.createElement(XML_EL_ITEM);
                item.setAttributeNode(term);
                item.setAttributeNode(imgName);
                
                Element description = doc.createElement(XML_EL_DESCRIPTION);
                Text textTermo = doc.createTextNode(sysDicionario.getTermo());
                description.appendChild(textTermo);
                
                Element toolTip = doc.createElement(XML_EL_TOOLTIP);
                Text textAjuda = doc.createTextNode(sysDicionario.getTextoAjuda());
                toolTip.appendChild(textAjuda);
                
                Element hotkeys = doc.createElement(XML_EL_HOTKEYS);
                // The hotkeys text uses the same format that setTeclasAceleradoras parses on load.
                Text textTeclasAceleradoras = doc.createTextNode(sysDicionario.getTeclasAceleradorasString());
                hotkeys.appendChild(textTeclasAceleradoras);
                
                item.appendChild(description);
                item.appendChild(toolTip);
                item.appendChild(hotkeys);
                dictionary.appendChild(item);
            }
            
            File file = new File(fileName);
            // If an existing file cannot be written, the method returns before the stream opens and
            // changed stays set. A missing file is created.
            file.setWritable(true);
            if(file.exists() && !file.canWrite()){
                Debug.debug("Não foi possível salvar o arquivo de dicionario \".dic.xml\".");
                return;
            }
            fos = new FileOutputStream(file);
            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(fos);

            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            // This property is specific to the Apache/Xalan transformer; INDENT alone does not fix
            // the indent width.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
            transformer.transform(source, result);
        } catch (Exception e) { e.printStackTrace(); } finally { try { if(fos != null) fos.close(); } catch (IOException e) {} }
    }

    public static void loadDicionario(String fileNameDicionario){
        if(sysDicionarioByKey == null) return;
        FileInputStream fos = null;
        ObjectInputStream in = null;
        try {
            fos = new FileInputStream(fileNameDicionario);
            in = new ObjectInputStream(fos);
            // The binary format is an int count followed by that many records in readExternal
            // order.
            int size = in.readInt();
            for(int i = 0; i < size; i++){
                SysDicionario dicionario = new SysDicionario();
                dicionario.readExternal(in);
                sysDicionarioByKey.put(dicionario.key, dicionario);
            }
        } catch(IOException ioException){
            Debug.trataErro(ioException);
        } catch(ClassNotFoundException classNotFoundException){
            Debug.trataErro(classNotFoundException);
        } finally {
            try { if(in != null) in.close(); else if(fos != null) fos.close(); } catch (IOException e) {}
            // The flag is cleared even when reading fails, so entries read before an error stay in
            // the map but are not saved until something is edited.
            changed = false;
        }
    }

    public static void loadDicionarioXML(String fileName){
        try {
            File file = new File(fileName);
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            /* o arquivo de dicionario nao usa DOCTYPE; bloqueia entidades externas. */
            docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            Document document = docBuilder.parse(file);
            // The first child of the document is taken as the dictionary root. Only its element
            // children are read as items.
            Node n = document.getChildNodes().item(0);
            NodeList nodeList = n.getChildNodes();
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                if (node instanceof Element) {
                    Element element = (Element) node;
                    SysDicionario sysDicionario = new SysDicionario();
                    // The attribute named term carries the lookup key, while the displayed term
                    // comes from the description element. Both term and imgName attributes are
                    // required: a missing one throws inside the try, the load stops at that item,
                    // and items already read stay in the map.
                    sysDicionario.key = element.getAttributes().getNamedItem(XML_ATTR_TERM).getTextContent();
                    sysDicionario.setNomeImagem(element.getAttributes().getNamedItem(XML_ATTR_IMG_NAME).getTextContent());
                    // These setters mark the static changed flag, so after an XML load the
                    // dictionary counts as changed and the next saveDicionario rewrites the file.
                    sysDicionario.setTermo(getNodeValue(XML_EL_DESCRIPTION, element));
                    sysDicionario.setTextoAjuda(getNodeValue(XML_EL_TOOLTIP, element));
                    sysDicionario.setTeclasAceleradoras(getNodeValue(XML_EL_HOTKEYS, element));
                    sysDicionarioByKey.put(sysDicionario.key, sysDicionario);
                }
            }
        } catch (Exception e) {
          e.printStackTrace();
        }
    }
    
    private static String getNodeValue(String nodeName, Element element) {
        // This returns the text of the first descendant with that tag at any depth, or "" when it
        // is absent.
        if(element != null && element.getElementsByTagName(nodeName)!= null && element.getElementsByTagName(nodeName).item(0) != null)
            return element.getElementsByTagName(nodeName).item(0).getTextContent();
        return "";
    }
    
    @Override
    public String toString(){
        return termo;
    }
}
