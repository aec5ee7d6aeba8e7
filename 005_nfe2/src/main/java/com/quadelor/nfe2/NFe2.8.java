package com.quadelor.nfe2;
import br.inf.portalfiscal.nfe2.TLocal;
import br.inf.portalfiscal.nfe2.TNFe;

import com.quadelor.jbusiness.database.MsSql;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * All state here is static and set per note, so only one note can be built at a time. nfId,
 * nfItemId and enderecoDestinatario must be set before the getters run.
 */
public class NFe2{
  private static int nfId, nfItemId;
  /**
   * This flag is shared by every getter. Once any error is stored for the note, each later getter
   * that checks it returns null, even for sections with no fault of their own.
   */
  private static boolean erroArmazenado;
  private static String enderecoDestinatario;
  
  private static TLocal getLocalEntrega(ResultSet rst) throws SQLException{
    TLocal local=new TLocal();
    // Errors for the delivery place are held here first. They are stored only if the place turns
    // out to differ from the recipient address.
    ArrayList<String> errosAux=new ArrayList<String>();
    
    String cnpj_cpf;
    cnpj_cpf=rst.getString("NFDepCNPJ");
    if(cnpj_cpf!=null){
      cnpj_cpf=Uteis.soNumeros(cnpj_cpf);
      if(!cnpj_cpf.isEmpty()){
        if(cnpj_cpf.length()==14)
          local.setCNPJ(cnpj_cpf);
        else{
          if(cnpj_cpf.length()==11)
            local.setCPF(cnpj_cpf);
          else
            errosAux.add("NFe id="+nfId+" documento: "+cnpj_cpf+" inválido, deve ser informado com 14 dígitos para cnpj ou 11 dígitos para cpf. "+"(endereço do local de entrega)");
        }
      }
    }
    if(local.getCNPJ()==null && local.getCPF()==null)
      errosAux.add("NFe id="+nfId+" documento cnpj/cpf não informado. "+"(endereço do local de entrega)");
    
    // The parts are joined without separators, so this string is comparable only to
    // enderecoDestinatario built the same way. Case is ignored in the comparison.
    String endereco="";
    String xLgr;
    xLgr=rst.getString("NFDepLogradouro");
    if(xLgr!=null){
      xLgr=Uteis.texto2NFe(xLgr,60);
      if(!xLgr.isEmpty())
        local.setXLgr(xLgr);
    }
    if(local.getXLgr()==null)
      errosAux.add("logradouro não informado. "+"(endereço do local de entrega)");
    else
      endereco=local.getXLgr();
    
    String nro;
    nro=rst.getString("NFDepNumero");
    if(nro!=null){
      nro=Uteis.texto2NFe(nro,60);
      if(!nro.isEmpty())
        local.setNro(nro);
    }
    if(local.getNro()==null)
      errosAux.add("número não informado. "+"(endereço do local de entrega)");
    else
      endereco+=local.getNro();
    
    String xCpl;
    xCpl=rst.getString("NFDepComplemento");
    if(xCpl!=null){
      xCpl=Uteis.texto2NFe(xCpl,60);
      if(!xCpl.isEmpty())
        local.setXCpl(xCpl);
    }
    if(local.getXCpl()!=null)
      endereco+=local.getXCpl();
    
    String xBairro;
    xBairro=rst.getString("NFDepBairro");
    if(xBairro!=null){
      xBairro=Uteis.texto2NFe(xBairro,60);
      if(!xBairro.isEmpty())
        local.setXBairro(xBairro);
    }
    if(local.getXBairro()==null)
      errosAux.add("bairro não informado. "+"(endereço do local de entrega)");
    else
      endereco+=local.getXBairro();
    
    String cMun;
    cMun=rst.getString("NFDepCodIBGECidade");
    if(cMun!=null && !cMun.isEmpty())
      local.setCMun(cMun);
    if(local.getCMun()==null)
      errosAux.add("código IBGE, do município. não informado, "+"(endereço do local de entrega)");
    else
      endereco+=local.getCMun();
    
    String xMun;
    xMun=rst.getString("NFDepCidade");
    if(xMun!=null){
      xMun=Uteis.texto2NFe(xMun,60);
      if(!xMun.isEmpty())
        local.setXMun(xMun);
    }
    if(local.getXMun()==null)
      errosAux.add("nome do município. não informado, "+"(endereço do local de entrega)");
    else
      endereco+=local.getXMun();

    String uf;
    uf=rst.getString("NFDepUF");
    if(uf!=null && !uf.isEmpty())
      local.setUF(getTUf(uf,"endereço do local de entrega"));
    // A missing UF is reported only when the column itself is null or empty, not when getTUf
    // returns nothing for a given value.
    if(local.getUF()==null && (uf==null || uf.isEmpty()))
      errosAux.add("sigla da uf, não informada. "+"(endereço do local de entrega)");
    else
      endereco+=local.getUF();

    //o local de entrega so e informado quando difere do endereco do destinatario
    if(!endereco.isEmpty() && endereco.compareToIgnoreCase(enderecoDestinatario)!=0){
      for(String erro:errosAux){
        armazenaErros("NF id="+nfId+", "+erro);
      }
      // A null return here can come from errors stored earlier for the same note, not only from
      // the list above.
      if(erroArmazenado)
        return null;
      return local;
    }
    return null;
  }

  //DET/DADOS DOS PRODUTOS E SERVIÇOS DA NF-E
  private static TNFe.InfNFe.Det getDet(ResultSet rst,int item) throws SQLException{
    TNFe.InfNFe.Det det=new TNFe.InfNFe.Det();
    det.setNItem(String.valueOf(item));
    
    //PROD(I01)
    TNFe.InfNFe.Det.Prod prod=getProduto(rst);
    if(prod!=null)
      det.setProd(prod);
    
    //IMPOSTO(M01)
    TNFe.InfNFe.Det.Imposto imposto=getImposto(rst);
    if(imposto!=null)
      det.setImposto(imposto);
    
    //INFADPROD(V01)
    String infAdProd;
    infAdProd=rst.getString("NFsItemDadosAdicionais");
    if(infAdProd!=null){
      infAdProd=Uteis.texto2NFe(infAdProd,500);
      if(!infAdProd.isEmpty())
        det.setInfAdProd(infAdProd);
    }

    // Returns null if any error was stored for the note so far, including errors from earlier
    // items.
    if(erroArmazenado)
      return null;
    
    return det;
  }
  
  private static enum TipoCFOP{Importacao,Estadual,InterEstadual,Exportacao};
  private static TipoCFOP tipoCFOP;
  
  //PROD(I01)/DADOS DOS PRODUTOS E SERVIÇOS DA NF-E
  private static TNFe.InfNFe.Det.Prod getProduto(ResultSet rst) throws SQLException{
    TNFe.InfNFe.Det.Prod prod=new TNFe.InfNFe.Det.Prod();
    
    String cfop;
    cfop=rst.getString("NFsItemCodCFOP");
    if(cfop!=null){
      // The first CFOP digit decides the operation type. For example, "5102" gives Estadual and
      // "3101" gives Importacao. If cfop is null or starts with another digit, tipoCFOP keeps the
      // previous item's value.
      if(cfop.startsWith("3"))
        tipoCFOP=TipoCFOP.Importacao;
      else if(cfop.startsWith("1") || cfop.startsWith("5"))
        tipoCFOP=TipoCFOP.Estadual;
      else if(cfop.startsWith("2") || cfop.startsWith("6"))
        tipoCFOP=TipoCFOP.InterEstadual;
      else if(cfop.startsWith("7"))
        tipoCFOP=TipoCFOP.Exportacao;
    }

    //CPROD(I02)/CODIGO DE PRODUTO OU SERVICO
    String cProd;
    cProd=rst.getString("codProdutoServico");
    // With no product code, the CFOP becomes the code, for example "CFOP5102".
    if(cProd==null)
      cProd="CFOP"+cfop;
    if(cProd!=null && !cProd.isEmpty())
      prod.setCProd(cProd);
    if(prod.getCProd()==null)
      armazenaErros("NF id="+nfId+", código não informado. "+"(produto ou serviço)");
    
    //CEAN(I03)/CODIGO EAN COMERCIAL
    String cEAN;
    cEAN=rst.getString("EAN");
    // The value is left-padded with zeros and the last 13 characters are kept. For example,
    // "7891234" becomes "0000007891234", and a longer value loses its leading characters.
    if(!rst.wasNull()){
      cEAN="00000000000000"+cEAN;
      cEAN=cEAN.substring(cEAN.length()-13);
    }
    // Anything that is not all digits is sent as an empty string rather than omitted.
    if(cEAN==null || !Pattern.matches("[0-9]*",cEAN))
      cEAN="";
    prod.setCEAN(cEAN);
    
    //XPROD(I04)/DESCRICAO DO PRODUTO OU SERVICO
    String xProd;
    xProd=rst.getString("NFsItemModelo");
    if(xProd!=null){
      xProd=Uteis.texto2NFe(xProd,120);
      if(!xProd.isEmpty())
        prod.setXProd(xProd);
    }
    if(prod.getXProd()==null)
      armazenaErros("NF id="+nfId+", descrição não informada. "+"(produto ou serviço)");

    //NCM(I05)/CODIGO NCM
    String ncm;
    ncm=Uteis.soNumeros(rst.getString("NFsItemNCM"));
    Boolean modServico;
    // getBoolean reads SQL NULL as false, so a null column is handled as a product, not a service.
    modServico=rst.<Boolean>getBoolean("NFsItemServico");

    String cstIPI;
    cstIPI=rst.getString("NFsItemCSTIPI");
    String ufDest;
    ufDest=getUfDestinatario();

    // Services always carry NCM "99", whatever the column holds.
    if(modServico){
      ncm="99";
    }
    else{
      // Outside destination "ex", CST IPI 03 or 53 cuts the NCM down to two digits.
      if(!ufDest.equalsIgnoreCase("ex") && cstIPI!=null){
        if(cstIPI.equals("03") || cstIPI.equals("53")){
          ncm=Uteis.soNumeros(ncm,2,Uteis.TipoTruncaFrase.DIREITA);
        }
      }
    }
    
    if(ncm!=null && !ncm.isEmpty())
      prod.setNCM(ncm);
    if(prod.getNCM()==null)
      armazenaErros("NF id="+nfId+", código ncm não informado. "+"(produto ou serviço)");

    //EXTIPI(I06)/SE PREENCHIMENTO DE EXIPI
    if(!modServico){
      String exTIPI;
      exTIPI=rst.getString("codExIPI");
      if(!rst.wasNull())
        prod.setEXTIPI(exTIPI);
    }

    //CFOP(I08)/CODIGO FISCAL DE OPERACOES E PRESTACOES
    if(cfop!=null && !cfop.isEmpty())
      prod.setCFOP(cfop);
    if(prod.getCFOP()==null)
      armazenaErros("NF id="+nfId+" item id="+nfItemId+", código fiscal de operações e prestações"+", não informado. "+"(produto ou serviço)");

    //UCOM(I09)/UNIDADE DE COMERCIALIZACAO
    String uCom;
    uCom=rst.getString("NFsItemUnidade");
    if(uCom!=null){
      uCom=Uteis.texto2NFe(uCom,6);
      if(!uCom.isEmpty())
        prod.setUCom(uCom);
    }
    if(prod.getUCom()==null)
      armazenaErros("NF id="+nfId+" item id="+nfItemId+", sigla da unidade de comercialização, não informada"+". "+"(produto ou serviço)");

    //QCOM(I10)/QUANTIDADE COMERCIAL
    String qCom;
    qCom=Uteis.decimalFormate(rst.getDouble("NFsItemQuant"),4);
    // getDouble reads NULL as 0.0, so wasNull must be checked right after the read. A zero value
    // (one formatting to "0.0000") is accepted only when getFinalidade() is "2".
    if(!rst.wasNull() && (!qCom.equals("0.0000") || getFinalidade().equals("2"))){
      prod.setQCom(qCom);
    }
    if(prod.getQCom()==null)
      armazenaErros("NF id="+nfId+" item id="+nfItemId+", quantidade de comercialização, não informada. "+"(produto ou serviço)");

    //VUNCOM(I10A)/VALOR UNITARIO DE COMERCIALIZACAO
    String vUnCom;
    vUnCom=Uteis.decimalFormate(rst.getDouble("NFsItemValUnit"),4);
    if(!rst.wasNull() && (!vUnCom.equals("0.0000") || getFinalidade().equals("2")))
      prod.setVUnCom(vUnCom);
    if(prod.getVUnCom()==null)
      armazenaErros("NF id="+nfId+" item id="+nfItemId+", valor unitário de comercialização, não informado. "+"(produto ou serviço)");

    //VPROD(I11)/VALOR TOTAL BRUTO DOS PRODUTOS OU SERVICOS
    String vProd;
    vProd=Uteis.decimalFormate(rst.getDouble("NFsItemTotalUnit"),2);
    if(!rst.wasNull() && (!vProd.equals("0.00") || getFinalidade().equals("2")))
      prod.setVProd(vProd);
    if(prod.getVProd()==null)
      armazenaErros("NF id="+nfId+" item id="+nfItemId+", valor total bruto"+", não informado. "+"(produto ou serviço)");

    //CEANTRIB(I12)/GTIN (CÓDIGO DE BARRAS) DA UNIDADE TRIBUTÁVEL
    String cEANTrib;
    cEANTrib=rst.getString("EAN");
    // Unlike cEAN, this checks for an empty string instead of wasNull. Padding works the same, for
    // example "123" becomes "0000000000123".
    if(cEANTrib!=null && !cEANTrib.isEmpty()){
      cEANTrib="00000000000000"+cEANTrib;
      cEANTrib=cEANTrib.substring(cEANTrib.length()-13);
    }
    if(cEANTrib==null || !Pattern.matches("[0-9]*",cEANTrib))
      cEANTrib="";
    prod.setCEANTrib(cEANTrib);

    //UTRIB(I14)/UNIDADE TRIBUTAVEL
    String uTrib;
    uTrib=rst.getString("NFsItemUnidade");
    if(uTrib!=null){
      uTrib=Uteis.texto2NFe(uTrib,6);
      if(!uTrib.isEmpty())
        prod.setUTrib(uTrib);
    }
    if(prod.getUTrib()==null)
      armazenaErros("NF id="+nfId+" item id="+nfItemId+", sigla da unidade para tributação, não informada"+". "+"(produto ou serviço)");

    //QTRIB(I15)/QUANTIDADE TRIBUTAVEL
    String qTrib;
    qTrib=Uteis.decimalFormate(rst.getDouble("NFsItemQuant"),4);
    if(!rst.wasNull() && (!qTrib.equals("0.0000") || getFinalidade().equals("2")))
      prod.setQTrib(qTrib);
    if(prod.getQTrib()==null)
      armazenaErros("NF id="+nfId+" item id="+nfItemId+", quantidade para tributação, não informada"+". "+"(produto ou serviço)");

    //VUNTRIB(I16)/VALOR UNITARIO DE TRIBUTACAO
    String vUnTrib;
    vUnTrib=Uteis.decimalFormate(rst.getDouble("NFsItemValUnit"),4);
    if(!rst.wasNull() && (!vUnTrib.equals("0.0000") || getFinalidade().equals("2")))
      prod.setVUnTrib(vUnTrib);
    if(prod.getVUnTrib()==null)
      armazenaErros("NF id="+nfId+" item id="+nfItemId+", valor unitário para tributação, não informado. "+"(produto ou serviço)");

    //VFRETE(I17)/VALOR TOTAL DO FRETE
    String vFrete;
    vFrete=Uteis.decimalFormate(rst.getDouble("NFsItemFrete"),2);
    if(!rst.wasNull() && !vFrete.equals("0.00"))
      prod.setVFrete(vFrete);

    //VSEG(I17A)/VALOR TOTAL DO SEGURO
    String vSeg;
    vSeg=Uteis.decimalFormate(rst.getDouble("NFsItemSeguro"),2);
    if(!rst.wasNull() && !vSeg.equals("0.00"))
      prod.setVSeg(vSeg);

    //VDESC(I18)/VALOR DO DESCONTO
    Double vDesconto;
    vDesconto=rst.<Double>getDouble("NFsItemTotalAcrDesc");
    // Only a negative total becomes a discount, made positive: -12.5 gives "12.50". A positive
    // value is not sent in this field.
    if(!rst.wasNull() && vDesconto!=0){
      if(vDesconto<0){//Se o valor de desconto vier NEGATIVO inverter pra POSITIVO e considerar na NF-e
        vDesconto*=-1;
        String vDesc;
        vDesc=Uteis.decimalFormate(vDesconto,2);
        prod.setVDesc(vDesc);
      }
    }
    
    //VOUTRO(I19)/OUTRAS DESPESAS ACESSORIAS
    String vOutro;
    vOutro=Uteis.decimalFormate(rst.getDouble("NFsItemOD"),2);
    if(!rst.wasNull() && !vOutro.equals("0.00"))
      prod.setVOutro(vOutro);
    
    //INDTOT/INDICA SE O ITEM COMPOE O VALOR TOTAL DA NOTA
    String indTot;
    indTot="1";
    prod.setIndTot(indTot);
    if(prod.getIndTot()==null)
      armazenaErros("NF id="+nfId+" item id="+nfItemId+", campo que indica se o item compõe o total da nota"+", não informado. "+"(produto ou serviço)");

    String query;
    ResultSet rstTemp;
    int adicaoId;
    // getInt reads NULL as 0, so an item without an addition queries for adicao id 0.
    adicaoId=rst.<Integer>getInt("NFsItemNFsDIsAdicaoID");

    // Both ids are ints, so only digits reach the SQL text. NOLOCK reads rows without waiting for
    // other transactions' locks.
    query=""
        +"SELECT * \n"
        +"  FROM NFsDIs WITH(NOLOCK) \n"
        +"    INNER JOIN NFsDIsAdicaos WITH(NOLOCK) ON NFsDI_ID=NFDANFsDIID \n"
        +" WHERE NFDNFID="+nfId+"\n"
        +"   AND NFsDIsAdicao_ID="+adicaoId;
    rstTemp=MsSql.openRecordset(null,query,null);
    while(rstTemp.next()){
      //DI(I24)/DECLARACAO DE IMPORTACAO
      TNFe.InfNFe.Det.Prod.DI di=getDI(rstTemp);
      if(di!=null){
        prod.getDI().add(di);
        //ADI(I25)/ADICOES
        TNFe.InfNFe.Det.Prod.DI.Adi adi=new TNFe.InfNFe.Det.Prod.DI.Adi();

        //NADICAO(I26)/NUMERO DA ADICAO
        String nAdicao;
        // These values come from the item row (rst), not rstTemp, so every DI of the item gets the
        // same addition data.
        nAdicao=rst.getString("NFsItemNumAdicao");
        if(nAdicao!=null && !nAdicao.isEmpty())
          adi.setNAdicao(nAdicao);
        if(adi.getNAdicao()==null)
          armazenaErros("NF id="+nfId+" item id="+nfItemId+", número da adição, não informado"+". "+"(declaração de importação)");

        //NSEQADIC(I27)/NUMERO SEQUENCIAL DO ITEM DENTRO DA ADICAO
        String nSeqAdic;
        nSeqAdic=rst.getString("NFsItemNumSeqAdicao");
        if(nSeqAdic!=null && !nSeqAdic.isEmpty())
          adi.setNSeqAdic(nSeqAdic);
        if(adi.getNSeqAdic()==null)
          armazenaErros("NF id="+nfId+" item id="+nfItemId+", número sequencial do item dentro da adição, não informado. "+"(declaração de importação)");

        //CFABRICANTE(I28)/CODIGO DO FABRICANTE ESTRANGEIRO
        String cFabricante;
        cFabricante=rst.getString("NFsItemFabricanteID");
        if(cFabricante!=null && !cFabricante.isEmpty())
          adi.setCFabricante(cFabricante);
        if(adi.getCFabricante()==null)
          armazenaErros("NF id="+nfId+" item id="+nfItemId+", código do fabricante estrangeiro"+", não informado. "+"(declaração de importação)");

        // The addition is attached only when all three fields are set. A missing field still
        // stores an error, which nulls the product below.
        if(adi.getNAdicao()!=null && adi.getNSeqAdic()!=null && adi.getCFabricante()!=null)
          di.getAdi().add(adi);
      }
    }
    
    if(erroArmazenado)
      return null;
    
    return prod;
  }  
}
