/*
 * Builds an envDPEC root element: a versao attribute and one infDPEC holding an Id attribute, a
 * single IdeDec and a repeatable list of ResNFe entries. Callers fill IdeDec through setters,
 * attach it, and then add ResNFe entries to the list returned by getResNFe. JAXB reads all fields
 * directly, so the getters and setters serve only the calling code.
 */
package br.inf.portalfiscal.nfe2;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Declaração prévia de emissão em contingência (envDPEC).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TDPEC", propOrder = {"infDPEC"})
@XmlRootElement(name = "envDPEC")
public class TDPEC {

    @XmlAttribute(name = "versao")
    protected String versao;
    @XmlElement(name = "infDPEC")
    protected InfDPEC infDPEC;

    public void setVersao(String value) {
        this.versao = value;
    }

    public void setInfDPEC(InfDPEC value) {
        this.infDPEC = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"ideDec", "resNFe"})
    public static class InfDPEC {

        @XmlAttribute(name = "Id")
        protected String id;
        @XmlElement(name = "ideDec")
        protected IdeDec ideDec;
        // Each entry is written as its own resNFe element directly under infDPEC, with no wrapping
        // element; an empty or never-created list writes none.
        @XmlElement(name = "resNFe")
        protected List<ResNFe> resNFe;

        public void setId(String value) {
            this.id = value;
        }

        public void setIdeDec(IdeDec value) {
            this.ideDec = value;
        }

        // Creates the list on first use and hands back the live list, which is the only way to add
        // entries since there is no setter; two add calls give two resNFe elements.
        public List<ResNFe> getResNFe() {
            if (resNFe == null) {
                resNFe = new ArrayList<ResNFe>();
            }
            return this.resNFe;
        }

        // Anonymous type for ideDec; its children follow the propOrder cUF, tpAmb, verProc, CNPJ,
        // IE.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"cUF", "tpAmb", "verProc", "cnpj", "ie"})
        public static class IdeDec {

            @XmlElement(name = "cUF")
            protected String cUF;
            @XmlElement(name = "tpAmb")
            protected String tpAmb;
            @XmlElement(name = "verProc")
            protected String verProc;
            // propOrder refers to the field name cnpj while the XML element is CNPJ, so renaming
            // the field requires changing propOrder too.
            @XmlElement(name = "CNPJ")
            protected String cnpj;
            @XmlElement(name = "IE")
            protected String ie;

            public void setCUF(String value) {
                this.cUF = value;
            }

            public void setTpAmb(String value) {
                this.tpAmb = value;
            }

            public void setVerProc(String value) {
                this.verProc = value;
            }

            public void setCNPJ(String value) {
                this.cnpj = value;
            }

            public void setIE(String value) {
                this.ie = value;
            }
        }

        // One entry per NF-e, with every field reachable through a getter and setter pair;
        // children follow the propOrder chNFe, CNPJ, CPF, UF, vNF, vICMS, vST.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"chNFe", "cnpj", "cpf", "uf", "vNF", "vICMS", "vST"})
        public static class ResNFe {

            @XmlElement(name = "chNFe")
            protected String chNFe;
            @XmlElement(name = "CNPJ")
            protected String cnpj;
            // Nothing stops both CNPJ and CPF from being set; each non-null one is written.
            @XmlElement(name = "CPF")
            protected String cpf;
            // Unlike the other fields, this one is typed TUf rather than String.
            @XmlElement(name = "UF")
            protected TUf uf;
            // Amounts are kept as Strings, so JAXB writes them verbatim and the caller owns the
            // decimal format; setting "1500.00" writes exactly 1500.00.
            @XmlElement(name = "vNF")
            protected String vNF;
            @XmlElement(name = "vICMS")
            protected String vICMS;
            @XmlElement(name = "vST")
            protected String vST;

            public String getChNFe() {
                return chNFe;
            }

            public void setChNFe(String value) {
                this.chNFe = value;
            }

            public String getCNPJ() {
                return cnpj;
            }

            public void setCNPJ(String value) {
                this.cnpj = value;
            }

            public String getCPF() {
                return cpf;
            }

            public void setCPF(String value) {
                this.cpf = value;
            }

            public TUf getUF() {
                return uf;
            }

            public void setUF(TUf value) {
                this.uf = value;
            }

            public String getVNF() {
                return vNF;
            }

            public void setVNF(String value) {
                this.vNF = value;
            }

            public String getVICMS() {
                return vICMS;
            }

            public void setVICMS(String value) {
                this.vICMS = value;
            }

            public String getVST() {
                return vST;
            }

            public void setVST(String value) {
                this.vST = value;
            }
        }
    }
}
