/*
 * Reversibly scrambles a string by splitting each character into two 4-bit halves and replacing
 * each half with a character from one of twenty 16-character keys, moving to the next key for
 * every character. Encript picks a random starting key, keeps the high halves in order and the low
 * halves reversed, interleaves them and appends a letter from A to T naming the starting key.
 * Descript undoes those steps in the opposite order. Results and error texts are held in fields
 * and read through the Retorna getters after the matching call.
 */
package br.com.cytalor;

import java.util.Random;

public class SeraCriptJava {
	
	private String Mensagem;
	private String Saida;
	private String SaidaCripto;
	
	/**
	 * A character's position inside a key is the 4-bit value it encodes, so Encript and Descript
	 * must share this exact table and order.
	 */
	private String[] Chaves = {"1FNGAKDESVJXPRC5","EAYVJ6ITSWHZXOGR","GDJPRCOI972BST1X", "E2QBTVGCKAF659UL" , "5NXDRUS9J27BTCZK" ,
								"S9QVLOYZK18UI736","R801DZJ472CG5OXS","X1G98MKUJTR27IFE","E4SYDGN70J2O58IH" ,"A1OG3SL0P7JT2VEH" ,
								"VEI6CS3UMD1A7RN9","NGDLYT6SW0951PJQ","GBOMVUFHLC1I820Y","1SRW3TMVNPB2ACJ7","OTZFNPHQJVE0IK2U" ,
								"L9OB8Z71G6PI4VKY","0XBWDAHQ4CMOF9L5","1SBKGWDJLNR0Q943","D0ZVXSPAQ8GN5OEC","4PV9ACUFDG31Z8LW" };
	
	public SeraCriptJava() {		
		Mensagem = "";
		Saida = "";
		SaidaCripto = "";
	}
	
	public boolean Descript(String Entrada) {
		
		int tamanho = 0;
		int result = 0;
        int i = 0;
        int controlechave = 0;
        int j = 0;
        int result1 = 0; 
        int aux1 = 0;
        int aux2 = 0;
        String chaveaux = "";
        String Metade1 = "";
        String Metade2 = "";
        String Tudo = "";
       
		
		tamanho = Entrada.length();
		if(tamanho<=0) {
			this.Mensagem = "ERRO S0800 - STRING NAO INFORMADA PARA CRIPTOGRAFAR/DESCRIPTOGRAFAR.";
			return false;
		}
		
		// the last character identifies the first key used
		int chave = Entrada.charAt(tamanho-1);					
		// Drop the key letter so only the interleaved high/low pairs remain.
		Entrada = Entrada.substring(0, Entrada.length()-1); 
       
        controlechave = chave - 65;
        // Only the letters A to T (codes 65 to 84) name one of the twenty keys.
        if((chave - 65 < 0) || (chave - 65 > 19)){
            Mensagem = "ERRO S0801 - ERRO AO DESCRIPTOGRAFAR.";
            return false;
        }
        
        chaveaux = Chaves[chave - 65];
        // tamanho still counts the key letter, so a 5-character input gives 5/2 = 2 pairs.
        result = tamanho / 2 ;
        j = 0;
        // Even positions hold the high halves and odd positions the low halves.
        for(i = 0; i < result; i++){
            Metade1 = Metade1 + Entrada.substring(j, j + 1);
            Metade2 = Metade2 + Entrada.substring(j + 1, j + 2);
            j = j + 2;
		}

		// the second half was stored in reverse order
		for(i = result; i >= 1; i--) {
            Tudo = Tudo + Metade2.substring((i-1), (i-1) + 1);
		}
		
        Metade2 = Tudo;
        Tudo = "";
        
        for(i = 0; i < tamanho / 2; i++){
        	
            aux1 = chaveaux.indexOf(Metade1.substring(i, i + 1));
            if(aux1==-1) {
                Mensagem = "ERRO S0802 - ERRO AO DESCRIPTOGRAFAR.";
                return false;
            }
                    
            aux2 = chaveaux.indexOf( Metade2.substring(i, i + 1));
            if(aux2==-1) {
                Mensagem = "ERRO S0803 - ERRO AO DESCRIPTOGRAFAR.";
                return false;
            }
            
            // For example, indices 7 and 4 give 7*16+4 = 116.
            result1 = aux1*16 + aux2;     
            char caracter = (char)result1;
            Tudo = Tudo + caracter;      
            // Advance keys in the same order Encript used, wrapping from 19 back to 0.
            controlechave = controlechave + 1;
            if(controlechave > 19){
            	controlechave = 0;
            }
               
            chaveaux = Chaves[controlechave];
        }
        
        Saida = Tudo;  
	    return true;
	}
	
	public boolean Encript(String Entrada) {
		
		String Parte1 = "";
		String Parte2 = "";
		String Parte3 = "";
		String Chave = "";
	    
	    int  IndChave;
	    int  PrimChave;
	    
	    int tamanho = 0;
	    
		tamanho = Entrada.length();        
        if(tamanho<=0) {
     	    Mensagem = "ERRO S0800 - STRING NAO INFORMADA PARA CRIPTOGRAFAR/DESCRIPTOGRAFAR.";
     	    return false;
        }        
        
        Random r = new Random();	    
	    IndChave = r.nextInt();
	    // Making the value non-negative before the modulo keeps the index in 0..19.
	    if (IndChave<0) { IndChave = -IndChave; }	    
	    IndChave %= 20;	    
	    Chave = Chaves[IndChave];
	    PrimChave = IndChave;

	    for(int i=0;i<tamanho;i++) {
	        Chave = Chaves[IndChave];	        
	        // For example, 't' (116) splits into 7 and 4.
	        int Caract1 = Entrada.charAt(i)/16;	
	        int Caract2 = Entrada.charAt(i)%16;	
	       
	        Parte1 = Parte1 + Chave.substring(Caract1, Caract1+1);
	        // Prepending stores the low halves in reverse order, which Descript undoes.
	        Parte2 = Chave.substring(Caract2, Caract2+1) + Parte2;
	        
	        IndChave = IndChave + 1;
	        if(IndChave > 19) {
	        	IndChave = 0;
	        }
	    }
	      
	    Parte3 = "";
	    for(int i=0;i<tamanho;i++) {
	        // Both parts hold tamanho characters, so the output is 2*tamanho characters plus the
	        // key letter.
	        Parte3 = Parte3 + Parte1.substring(i,i+1) + Parte2.substring(i, i+1) ;
	    }
	
	    // Adding 65 maps key 0 to 'A' and key 19 to 'T'.
	    PrimChave = PrimChave + 65;   
	    Parte3 = Parte3 + (char)PrimChave;
	    
	    SaidaCripto = Parte3;
	   
	    return true;
	}
	
	public String RetornaCript() {
		return this.SaidaCripto;
	}
	
	public String RetornaDescript() {
		return this.Saida;
	}
    
	public String RetornaMensagem() {
		return this.Mensagem;
	}
}
