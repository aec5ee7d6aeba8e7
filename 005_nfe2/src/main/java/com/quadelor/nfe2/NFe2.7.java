package com.quadelor.nfe2;

import br.inf.portalfiscal.nfe2.TEnderEmi;
import br.inf.portalfiscal.nfe2.TEndereco;
import br.inf.portalfiscal.nfe2.TLocal;
import br.inf.portalfiscal.nfe2.TNFe;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Builds NF-e address and recipient groups from ResultSet columns. Each builder checks its
 * required fields, reports gaps through armazenaErros and returns null once erroArmazenado is set.
 * Because all state is static, only one note can be processed at a time.
 */
public class NFe2
{
    /**
     * Must hold the current note's id before any builder runs, because every error message
     * includes it.
     */
    private static int nfId;
    /**
     * None of these methods ever resets this flag. An error stored for one group therefore makes
     * every later builder for the same note return null.
     */
    private static boolean erroArmazenado;
    /**
     * Concatenation of the emitter's filled fields. getLocalRetirada compares against it, so
     * getEmitEndereco must run first for the same row.
     */
    private static String enderecoEmitente;
    private static String enderecoDestinatario;
    
/**
 * Street, number, neighbourhood, IBGE code, municipality name and UF are required. Complement,
 * CEP, country and phone are optional and never produce an error.
 */
private static TEnderEmi getEmitEndereco(ResultSet rst) throws SQLException
    {
        String xLgr, nro, xCpl, xBairro, xMun, cPais, xPais, uf, fone, cep;
        
        TEnderEmi tEnderEmi = new TEnderEmi();
               
        xLgr = rst.getString("NFFiLogradouro");
        if (xLgr != null)
        {
            // A value that comes back empty from texto2NFe counts as missing, the same as a null
            // column.
            xLgr = Uteis.texto2NFe(xLgr, 60);
            if (!xLgr.isEmpty())
                tEnderEmi.setXLgr(xLgr);
        }
        if (tEnderEmi.getXLgr() == null)
        {
            NFe2.armazenaErros("NF id=" + nfId + ", logradouro não informado. (endereço do emitente)");            
        }
        else
        {
            // The key is started with "=" only here. Later fields append with "+=", so the key
            // begins fresh only when a street is present.
            enderecoEmitente = tEnderEmi.getXLgr();
        }          
        nro = rst.getString("NFFiNumero");
        if (nro != null)
        {
            nro = Uteis.texto2NFe(nro, 14);
            if (!nro.isEmpty())
                tEnderEmi.setNro(nro);
        }
        if (tEnderEmi.getNro() == null)
        {
            NFe2.armazenaErros("NF id=" + nfId + ", número não informado. (endereço do emitente)");            
        }
        else
        {
            enderecoEmitente += tEnderEmi.getNro();
        }
        
        xCpl = rst.getString("NFFiComplemento");
        if (xCpl != null)
        {
            xCpl = Uteis.texto2NFe(xCpl, 60);
            if (!xCpl.isEmpty())
                tEnderEmi.setXCpl(xCpl);
        }
        if (tEnderEmi.getXCpl() != null)
        {
            enderecoEmitente += tEnderEmi.getXCpl();
        }
        
        xBairro = rst.getString("NFFiBairro");
        if (xBairro != null)
        {
            xBairro = Uteis.texto2NFe(xBairro, 60);
            if (!xBairro.isEmpty())
                tEnderEmi.setXBairro(xBairro);
        }
        if (tEnderEmi.getXBairro() == null)
        {
            NFe2.armazenaErros("NF id=" + nfId + ", bairro não informado. (endereço do emitente)");            
        }
        else
        {
            enderecoEmitente += tEnderEmi.getXBairro();
        }
        
        // Código do municipio
        String cMun = rst.getString("NFFiCodIBGECidade");
        // The IBGE code goes through unchanged, without length capping or texto2NFe.
        if (cMun != null)
        {
            if (!cMun.isEmpty())
                tEnderEmi.setCMun(cMun);
        }
        
        if (tEnderEmi.getCMun() == null)
        {
            NFe2.armazenaErros("NF id=" + nfId + ", código IBGE, do município, não informado. (endereço do emitente)");            
        }
        else
        {
            enderecoEmitente += tEnderEmi.getCMun();
        }
        
        xMun = rst.getString("NFFiCidade");
        if (xMun != null)
        {
            xMun = Uteis.texto2NFe(xMun, 60);
            if (!xMun.isEmpty())
                tEnderEmi.setXMun(xMun);
        }
        if (tEnderEmi.getXMun() == null)
        {
            NFe2.armazenaErros("NF id=" + nfId + ", nome do município não informado. (endereço do emitente)");            
        }
        else
        {
            enderecoEmitente += tEnderEmi.getXMun();
        }
        
        
        uf = rst.getString("NFFiUF");
        if (uf != null)
        {
            if (!uf.isEmpty())
                tEnderEmi.setUF(getTUfEmi(uf, "endereço do emitente"));
        }
        
        
        // Only a null or empty code is reported here. A non-empty code for which getTUfEmi returns
        // null takes the else branch, and Java appends the text "null" to the key.
        if (tEnderEmi.getUF() == null && (uf == null || uf.isEmpty()))
        {
            NFe2.armazenaErros("NF id=" + nfId + ", sigla da uf não informada. (endereço do emitente)");            
        }
        else
        {
            enderecoEmitente += tEnderEmi.getUF();
        }            
        
        cep = rst.getString("NFFiCep");
        if (cep != null)
        {
            cep = Uteis.texto2NFe(Uteis.soNumeros(cep), 8);
            if (!cep.isEmpty())
                tEnderEmi.setCEP(cep);
        }
        
        cPais = rst.getString("NFFiCPais");
        if (cPais != null)
        {
            if (!cPais.isEmpty())
                tEnderEmi.setCPais(cPais);
        }
        
        xPais = rst.getString("NFFiPais");
        if (xPais != null)
        {
            xPais = Uteis.texto2NFe(xPais, 60);
            if (!xPais.isEmpty())
                tEnderEmi.setXPais(xPais);
        }
        
        fone = rst.getString("NFFiFone");
        if (fone != null)
        {
            // Unlike the other fields, the phone is capped at 14 characters with the ESQUERDA
            // truncation mode.
            fone = Uteis.texto2NFe(Uteis.soNumeros(fone), 14, Uteis.TipoTruncaFrase.ESQUERDA);
            if (!fone.isEmpty())
                tEnderEmi.setFone(fone);
        }
        
        // The flag also covers errors stored before this call, not just this address's own.
        if (erroArmazenado)
            return null;
        else
            return tEnderEmi;
    }    
    
    /**
     * NFUF must not be null, because it is dereferenced before any check.
     */
    private static TNFe.InfNFe.Dest getDest(ResultSet rst) throws SQLException
    {
        // Destinatário
        TNFe.InfNFe.Dest tnfDest = new TNFe.InfNFe.Dest();
        
        String cnpj_cpf;
        
        String uf = rst.getString("NFUF");
        // For a foreign recipient, the document checks are skipped and CNPJ is set to an empty
        // string.
        if (uf.compareToIgnoreCase("ex") == 0) // Exterior 
        {
            tnfDest.setCNPJ("");
        }
        else
        {    
            cnpj_cpf = rst.getString("NFCNPJCPF");
            if (cnpj_cpf != null)
            {
               cnpj_cpf = Uteis.soNumeros(cnpj_cpf);
               if (!cnpj_cpf.isEmpty())
               {
                   // Only the digit count decides the type: 14 means CNPJ, 11 means CPF. For
                   // example, 12 digits gets neither and is reported once as invalid.
                   if (cnpj_cpf.length() == 14)
                        tnfDest.setCNPJ(cnpj_cpf);
                   else if (cnpj_cpf.length() == 11)
                        tnfDest.setCPF(cnpj_cpf);        
                   else
                   {
                        NFe2.armazenaErros("NFe id=" + nfId + " documento: " + cnpj_cpf + " inválido, deve ser informado com 14 dígitos para cnpj e 11 dígitos para cpf. (destinatário)"); 
                   }
               }
            }
            // Reports "not informed" only when no digits were supplied, so a wrong-length document
            // is not reported twice.
            if (tnfDest.getCNPJ() == null && tnfDest.getCPF() == null && (cnpj_cpf == null || cnpj_cpf.isEmpty()))
                NFe2.armazenaErros("NFe id=" + nfId + " documento cnpj/cpf não informado. (destinatário)");                  
        }
        
        String xNome = rst.getString("NFRazSocial");
        if (xNome != null)
        {
            xNome = Uteis.texto2NFe(xNome, 60);
            if (!xNome.isEmpty())
                tnfDest.setXNome(xNome);
        }
        if (tnfDest.getXNome() == null)
        {
            NFe2.armazenaErros("NF id=" + nfId + ", nome/razão social não informada. (destinatário)");                  
        }
        
        // An error stored earlier, including this method's own document or name checks, makes
        // getDestEndereco return null, and enderDest is then left out.
        TEndereco tEnderDest = getDestEndereco(rst);
        if (tEnderDest != null)
            tnfDest.setEnderDest(tEnderDest);
        
        String ie;
        ie = rst.getString("NFIERG");
        if (ie != null)
        {
            // "isento" in any letter case skips digit filtering and becomes "ISENTO" through
            // toUpperCase. Other values keep only the output of soNumeros, capped at 14.
            if (ie.compareToIgnoreCase("isento") != 0)
                ie = Uteis.texto2NFe(Uteis.soNumeros(ie), 14);

            if (!ie.isEmpty())
                ie= ie.toUpperCase();
            
        }
        else
            ie = "";

        // IE is always set: a null column becomes an empty string.
        tnfDest.setIE(ie);
        
        String isuf= rst.getString("NFCodSuframa");
        if (isuf != null)
        {
            isuf= Uteis.texto2NFe(isuf, 9);
            if (!isuf.isEmpty())
                tnfDest.setISUF(isuf); 
        }
        
        String email= rst.getString("NFEmail");
        if (email != null)
        {
            email= Uteis.texto2NFe(email, 60);
            if (!email.isEmpty())
                tnfDest.setEmail(email); 
        }
        
        if (erroArmazenado)
            return null;
        else
        {
            return tnfDest;        
        }
    }

private static TEndereco getDestEndereco(ResultSet rst) throws SQLException
    {
        // Reset for every call, so the destination key never carries text from a previous note.
        NFe2.enderecoDestinatario = "";
        
        String xLgr, nro, xCpl, xBairro, xMun, cPais, xPais, uf, fone, cep;
        
        TEndereco tEnderDest = new TEndereco();
               
        xLgr = rst.getString("NFLogradouro");
        if (xLgr != null)
        {
            xLgr = Uteis.texto2NFe(xLgr, 60);
            if (!xLgr.isEmpty())
                tEnderDest.setXLgr(xLgr);
        }
        if (tEnderDest.getXLgr() == null)
        {
            NFe2.armazenaErros("NF id=" + nfId + ", logradouro não informado. (endereço do destinatário)");            
        }
        else
        {
            NFe2.enderecoDestinatario = tEnderDest.getXLgr();
        }
        nro = rst.getString("NFNumero");
        if (nro != null)
        {
            nro = Uteis.texto2NFe(nro, 60);
            if (!nro.isEmpty())
                tEnderDest.setNro(nro);
        }
        if (tEnderDest.getNro() == null)
        {
            NFe2.armazenaErros("NF id=" + nfId + ", número não informado. (endereço do destinatário)");            
        }
        else
        {
            NFe2.enderecoDestinatario += tEnderDest.getNro();
        }
        
        
        xCpl = rst.getString("NFComplemento");
        if (xCpl != null)
        {
            xCpl = Uteis.texto2NFe(xCpl, 60);
            if (!xCpl.isEmpty())
                tEnderDest.setXCpl(xCpl);
        }
        if (tEnderDest.getXCpl() != null)
        {
            NFe2.enderecoDestinatario += tEnderDest.getXCpl();
        }
        
        
        xBairro = rst.getString("NFBairro");
        if (xBairro != null)
        {
            xBairro = Uteis.texto2NFe(xBairro, 60);
            if (!xBairro.isEmpty())
                tEnderDest.setXBairro(xBairro);
        }
        if (tEnderDest.getXBairro() == null)
        {
            NFe2.armazenaErros("NF id=" + nfId + ", bairro não informado. (endereço do destinatário)");            
        }
        else
        {
            NFe2.enderecoDestinatario += tEnderDest.getXBairro();
        }        
        
        // Código do municipio
        String cMun = rst.getString("NFCodIBGECidade");
        if (cMun != null)
        {
            if (!cMun.isEmpty())
                tEnderDest.setCMun(cMun);
        }
        
        if (tEnderDest.getCMun() == null)
        {
            NFe2.armazenaErros("NF id=" + nfId + ", código (IBGE) do município não informado. (endereço do destinatário)");            
        }
        else
        {
            NFe2.enderecoDestinatario += tEnderDest.getCMun();
        }
        
        xMun = rst.getString("NFCidade");
        if (xMun != null)
        {
            xMun = Uteis.texto2NFe(xMun, 60);
            if (!xMun.isEmpty())
                tEnderDest.setXMun(xMun);
        }
        if (tEnderDest.getXMun() == null)
        {
            NFe2.armazenaErros("NF id=" + nfId + ", nome do município não informado. (endereço do destinatário)");            
        }
        else
        {
            NFe2.enderecoDestinatario += tEnderDest.getXMun();
        }  
        
        uf = rst.getString("NFUF");
        if (uf != null)
        {
            if (!uf.isEmpty()) 
            {
                tEnderDest.setUF(getTUf(uf, "endereço do destinatário"));
            }
        }
        // As with the emitter, a non-empty UF that getTUf maps to null is not reported here and
        // appends "null" to the key.
        if (tEnderDest.getUF() == null && (uf == null || uf.isEmpty()))
        {
            NFe2.armazenaErros("NF id=" + nfId + ", sigla da uf não informada. (endereço do destinatário)");            
        }
        else
        {
            NFe2.enderecoDestinatario += tEnderDest.getUF();
        } 
        
        // Receives the raw column value, even when it is null or empty.
        setUfDestinatario(uf);
        
        cep = rst.getString("NFCep");
        if (cep != null)
        {
            cep = Uteis.texto2NFe(Uteis.soNumeros(cep), 8);
            if (!cep.isEmpty())
                tEnderDest.setCEP(cep);
        }
        
        cPais = rst.getString("NFCPais");
        if (cPais != null)
        {
            if (!cPais.isEmpty())
                tEnderDest.setCPais(cPais);
        }
        
        xPais = rst.getString("NFPais");
        if (xPais != null)
        {
            xPais = Uteis.texto2NFe(xPais, 60);
            if (!xPais.isEmpty())
                tEnderDest.setXPais(xPais);
        }
        
        fone = rst.getString("NFFone");
        if (fone != null)
        {
            fone = Uteis.texto2NFe(Uteis.soNumeros(fone), 14, Uteis.TipoTruncaFrase.ESQUERDA);
            if (!fone.isEmpty())
                tEnderDest.setFone(fone);
        }
        if (erroArmazenado)
            return null;
        else
            return tEnderDest;
    }

    /**
     * Errors are collected in errosAux first and reach armazenaErros only if the group is actually
     * emitted. An absent pickup location, or one equal to the emitter, therefore produces no
     * error.
     */
    private static TLocal getLocalRetirada(ResultSet rst) throws SQLException      
    {
        TLocal tlocal = new TLocal();
        
        String cnpj_cpf;
        String xLgr, nro, xBairro, xMun, cMun, uf;
        ArrayList<String> errosAux = new ArrayList<String>();
        
        
        cnpj_cpf = rst.getString("NFFiDepCNPJ");
            if (cnpj_cpf != null)
            {
               cnpj_cpf = Uteis.soNumeros(cnpj_cpf);
               if (!cnpj_cpf.isEmpty())
               {
                   if (cnpj_cpf.length() == 14)
                        tlocal.setCNPJ(cnpj_cpf);
                   else if (cnpj_cpf.length() == 11)
                       tlocal.setCPF(cnpj_cpf);        
                   else
                       errosAux.add("NFe id=" + nfId + " documento: " + cnpj_cpf + " inválido, deve ser informado com 14 dígitos para cnpj ou 11 dígitos para cpf. (endereço do local de retirada)");                
               }
            }
            // This check also fires after a wrong-length document, so in that case both messages
            // are queued.
            if (tlocal.getCNPJ() == null && tlocal.getCPF() == null)
            {
                errosAux.add("NFe id=" + nfId + " documento cnpj/cpf não informado. (endereço do local de retirada)");                                                
            }
        
        // The key stays empty only when every address field is missing. Any single field, such as
        // the number alone, makes it non-empty and triggers the comparison.
        String endereco = "";
        
        // Se o local de retirada é diferente do endereço do emitente então preencher os dados para a TNFe
        xLgr = rst.getString("NFFiDepLogradouro");
        if (xLgr != null)
        {
            xLgr = Uteis.texto2NFe(xLgr, 60);
            if (!xLgr.isEmpty())
                tlocal.setXLgr(xLgr);
        }
        if (tlocal.getXLgr() == null)
            errosAux.add("logradouro não informado. (endereço do local de retirada)");                                
        else
            endereco = tlocal.getXLgr();
        
        nro = rst.getString("NFFiDepNumero");
        if (nro != null)
        {
            nro = Uteis.texto2NFe(nro, 60);
            if (!nro.isEmpty())
                tlocal.setNro(nro);
        }
        if (tlocal.getNro() == null)
            errosAux.add("número não informado. (endereço do local de retirada)");        
        else
            endereco += tlocal.getNro();
        
        xBairro = rst.getString("NFFiDepBairro");
        if (xBairro != null)
        {
            xBairro = Uteis.texto2NFe(xBairro, 60);
            if (!xBairro.isEmpty())
                tlocal.setXBairro(xBairro);
        }
        if (tlocal.getXBairro() == null)
            errosAux.add("bairro não informado. (endereço do local de retirada)");        
        else
            endereco += tlocal.getXBairro();
        
        
        cMun = rst.getString("NFFiDepCodIBGECidade");
        if (cMun != null)
        {
            if (!cMun.isEmpty())
                tlocal.setCMun(cMun);
        }
        if (tlocal.getCMun() == null)
            errosAux.add("código IBGE, do município, não informado. (endereço do local de retirada)");       
        else
            endereco += tlocal.getCMun();
        
        xMun = rst.getString("NFFiDepCidade");
        if (xMun != null)
        {
            xMun = Uteis.texto2NFe(xMun, 60);
            if (!xMun.isEmpty())
                tlocal.setXMun(xMun);
        }
        if (tlocal.getXMun() == null)
            errosAux.add("nome do município não informado. (endereço do local de retirada)");        
        else
            endereco += tlocal.getXMun();
        
        uf = rst.getString("NFFiDepUF");
        if (uf != null)
        {
            if (!uf.isEmpty()) 
            {
                tlocal.setUF(getTUf(uf, "endereço do local de retirada"));
            }
        }
        
        if (tlocal.getUF() == null && (uf == null || uf.isEmpty()))
            errosAux.add("sigla da uf não informada. (endereço do local de retirada)");        
        else
            endereco += tlocal.getUF();
        
        // Só incluir o grupo "local de retirada" (e gerar seus erros) quando informado e diferente do emitente
        if (!endereco.isEmpty() && endereco.compareToIgnoreCase(enderecoEmitente) != 0)
        {
            // The prefix with the note id is added here, because most queued messages were built
            // without it.
            for(String erro : errosAux)
                NFe2.armazenaErros("NF id=" + nfId + ", " + erro );
            
            // Also returns null when the error came from the emitter or recipient rather than from
            // this group.
            if (erroArmazenado)
                return null;
            else
                return tlocal;
        }
        // Reached when no pickup address was given or when it matches enderecoEmitente ignoring
        // case. In both cases the group is omitted.
        return null;
    }
    
}
