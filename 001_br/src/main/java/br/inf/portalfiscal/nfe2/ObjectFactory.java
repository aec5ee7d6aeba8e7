/*
 * Offers one no-argument factory method for each of seventeen message types, each returning a new
 * instance with no fields set. Because the class is marked @XmlRegistry, a JAXBContext created for
 * this package can find the types through these methods.
 */
package br.inf.portalfiscal.nfe2;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Registro do pacote para o JAXBContext: as mensagens enviadas e as recebidas dos serviços.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Instances are not cached: every call yields a distinct object. Sent types and their TRet
     * replies sit in consecutive methods.
     */
    public TEnviNFe createTEnviNFe() {
        return new TEnviNFe();
    }

    public TRetEnviNFe createTRetEnviNFe() {
        return new TRetEnviNFe();
    }

    public TConsReciNFe createTConsReciNFe() {
        return new TConsReciNFe();
    }

    public TRetConsReciNFe createTRetConsReciNFe() {
        return new TRetConsReciNFe();
    }

    /**
     * TNfeProc is the only type here without a TRet counterpart.
     */
    public TNfeProc createTNfeProc() {
        return new TNfeProc();
    }

    public TCancNFe createTCancNFe() {
        return new TCancNFe();
    }

    public TRetCancNFe createTRetCancNFe() {
        return new TRetCancNFe();
    }

    public TInutNFe createTInutNFe() {
        return new TInutNFe();
    }

    public TRetInutNFe createTRetInutNFe() {
        return new TRetInutNFe();
    }

    public TConsSitNFe createTConsSitNFe() {
        return new TConsSitNFe();
    }

    public TRetConsSitNFe createTRetConsSitNFe() {
        return new TRetConsSitNFe();
    }

    public TConsStatServ createTConsStatServ() {
        return new TConsStatServ();
    }

    public TRetConsStatServ createTRetConsStatServ() {
        return new TRetConsStatServ();
    }

    public TDPEC createTDPEC() {
        return new TDPEC();
    }

    public TRetDPEC createTRetDPEC() {
        return new TRetDPEC();
    }

    public TConsDPEC createTConsDPEC() {
        return new TConsDPEC();
    }

    public TRetConsDPEC createTRetConsDPEC() {
        return new TRetConsDPEC();
    }

}
