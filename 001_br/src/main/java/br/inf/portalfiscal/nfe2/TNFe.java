/*
 * Maps one NFe element for JAXB as a tree of static nested classes, with InfNFe at the top holding
 * the groups from ide to exporta. Almost every leaf is a String, so amounts, dates and codes must
 * already be final text; nothing here parses, checks or computes them. JAXB reads and writes the
 * protected fields directly, omits null fields and writes children in each class's propOrder,
 * whatever order the setters ran in. A note is built bottom-up: leaf objects are filled, handed to
 * parent setters or added to lists the list getters create on first use, and the InfNFe finally
 * goes to setInfNFe.
 */
package br.inf.portalfiscal.nfe2;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Nota Fiscal eletrônica (elemento NFe): a nota com seus grupos, montada por NFe2 a partir das tabelas.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TNFe", propOrder = {"infNFe"})
public class TNFe {

    // This is the only child of NFe. If it is never set the field stays null, and NFe is written
    // with no content because JAXB omits null fields.
    @XmlElement(name = "infNFe")
    protected InfNFe infNFe;

    // Stores the reference as given, without copying. Changes made to the InfNFe afterwards still
    // appear when the note is marshalled.
    public void setInfNFe(InfNFe value) {
        this.infNFe = value;
    }

    // Anonymous type for infNFe, used only as the type of that element. versao and Id are written
    // as attributes, and the eleven child groups follow propOrder, so calling setTotal before
    // setIde still writes ide first and total after the det items. All nested classes are static,
    // which JAXB needs in order to instantiate them itself. Each relies on its implicit
    // no-argument constructor, which JAXB uses when unmarshalling.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"ide", "emit", "dest", "retirada", "entrega", "det", "total", "transp", "cobr", "infAdic", "exporta"})
    public static class InfNFe {

        // This versao is an attribute of infNFe itself. It is separate from the versao attribute
        // of the enclosing enviNFe in TEnviNFe, and each is set through its own setter.
        @XmlAttribute(name = "versao")
        protected String versao;
        // Written as the Id attribute with a capital I. getId returns the stored string unchanged,
        // and nothing checks its length or format.
        @XmlAttribute(name = "Id")
        protected String id;
        // ide, emit and dest open the group. Each is a single nested object and is omitted if its
        // setter was never called or was given null.
        @XmlElement(name = "ide")
        protected Ide ide;
        @XmlElement(name = "emit")
        protected Emit emit;
        @XmlElement(name = "dest")
        protected Dest dest;
        // retirada and entrega share the TLocal type. Both are written with the same nine children
        // in the same order, under different element names.
        @XmlElement(name = "retirada")
        protected TLocal retirada;
        @XmlElement(name = "entrega")
        protected TLocal entrega;
        // Each Det in this list becomes one det element, in list order. The field is null until
        // getDet is first called, and a null or empty list writes no det element.
        @XmlElement(name = "det")
        protected List<Det> det;
        // total, transp, cobr, infAdic and exporta come after all det items in that order, and
        // only the non-null ones are written.
        @XmlElement(name = "total")
        protected Total total;
        @XmlElement(name = "transp")
        protected Transp transp;
        @XmlElement(name = "cobr")
        protected Cobr cobr;
        @XmlElement(name = "infAdic")
        protected InfAdic infAdic;
        // exporta is the last entry in propOrder, so it always closes infNFe when present.
        @XmlElement(name = "exporta")
        protected Exporta exporta;

        public void setVersao(String value) {
            this.versao = value;
        }

        // Returns the Id exactly as last set. Nothing here derives it from the ide fields, so it
        // does not change when those fields do.
        public String getId() {
            return id;
        }

        public void setId(String value) {
            this.id = value;
        }

        // Replaces the whole ide object. Values set on a previous Ide are not carried over.
        public void setIde(Ide value) {
            this.ide = value;
        }

        public void setEmit(Emit value) {
            this.emit = value;
        }

        public void setDest(Dest value) {
            this.dest = value;
        }

        // Passing null removes retirada from the output. The same holds for entrega and the other
        // optional groups set through these setters.
        public void setRetirada(TLocal value) {
            this.retirada = value;
        }

        public void setEntrega(TLocal value) {
            this.entrega = value;
        }

        // Creates the list on the first call and returns the same instance afterwards, so items
        // are added straight to it. For example, two getDet().add(...) calls give a list of size 2
        // and two det elements. There is no setter, so clearing or reordering items is done on
        // this list.
        public List<Det> getDet() {
            if (det == null) {
                det = new ArrayList<Det>();
            }
            return this.det;
        }

        // The totals object is independent of det. Setting it computes nothing from the items, and
        // changing an item later does not update it.
        public void setTotal(Total value) {
            this.total = value;
        }

        public void setTransp(Transp value) {
            this.transp = value;
        }

        public void setCobr(Cobr value) {
            this.cobr = value;
        }

        public void setInfAdic(InfAdic value) {
            this.infAdic = value;
        }

        public void setExporta(Exporta value) {
            this.exporta = value;
        }

        // Anonymous type for ide with 21 children in propOrder. nFref sits between cMunFG and
        // tpImp, so any referenced documents are written in the middle of ide, not at its end.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"cUF", "cNF", "natOp", "indPag", "mod", "serie", "nNF", "dEmi", "dSaiEnt", "tpNF", "cMunFG", "nFref", "tpImp", "tpEmis", "cDV", "tpAmb", "finNFe", "procEmi", "verProc", "dhCont", "xJust"})
        public static class Ide {

            // cUF, cNF, natOp and indPag open ide. All are plain strings written verbatim, so each
            // must already hold the exact text wanted in the XML; JAXB only escapes characters
            // such as & and <.
            @XmlElement(name = "cUF")
            protected String cUF;
            @XmlElement(name = "cNF")
            protected String cNF;
            @XmlElement(name = "natOp")
            protected String natOp;
            @XmlElement(name = "indPag")
            protected String indPag;
            // mod, serie and nNF are kept as text, so any padding or leading zeros must be in the
            // string itself, because JAXB adds none.
            @XmlElement(name = "mod")
            protected String mod;
            @XmlElement(name = "serie")
            protected String serie;
            @XmlElement(name = "nNF")
            protected String nNF;
            // dEmi and dSaiEnt are strings, not date types, so JAXB applies no date formatting and
            // the caller supplies the final text.
            @XmlElement(name = "dEmi")
            protected String dEmi;
            @XmlElement(name = "dSaiEnt")
            protected String dSaiEnt;
            // tpNF and cMunFG follow the dates and come before the references.
            @XmlElement(name = "tpNF")
            protected String tpNF;
            @XmlElement(name = "cMunFG")
            protected String cMunFG;
            // The field nFref is written as the element NFref, and propOrder must use the field
            // spelling. Each list item becomes one NFref element in list order.
            @XmlElement(name = "NFref")
            protected List<NFref> nFref;
            // tpImp, tpEmis, cDV and tpAmb follow the references. cDV is stored as given and is
            // not computed here from any other field.
            @XmlElement(name = "tpImp")
            protected String tpImp;
            @XmlElement(name = "tpEmis")
            protected String tpEmis;
            @XmlElement(name = "cDV")
            protected String cDV;
            @XmlElement(name = "tpAmb")
            protected String tpAmb;
            // finNFe, procEmi and verProc are plain strings written in that order after tpAmb.
            @XmlElement(name = "finNFe")
            protected String finNFe;
            @XmlElement(name = "procEmi")
            protected String procEmi;
            @XmlElement(name = "verProc")
            protected String verProc;
            // dhCont and xJust are the last two children of ide. Each is omitted while null, so
            // either can be left unset.
            @XmlElement(name = "dhCont")
            protected String dhCont;
            @XmlElement(name = "xJust")
            protected String xJust;

            public String getCUF() {
                return cUF;
            }

            public void setCUF(String value) {
                this.cUF = value;
            }

            public String getCNF() {
                return cNF;
            }

            public void setCNF(String value) {
                this.cNF = value;
            }

            public String getNatOp() {
                return natOp;
            }

            public void setNatOp(String value) {
                this.natOp = value;
            }

            public void setIndPag(String value) {
                this.indPag = value;
            }

            public String getMod() {
                return mod;
            }

            public void setMod(String value) {
                this.mod = value;
            }

            public String getSerie() {
                return serie;
            }

            public void setSerie(String value) {
                this.serie = value;
            }

            public String getNNF() {
                return nNF;
            }

            public void setNNF(String value) {
                this.nNF = value;
            }

            public String getDEmi() {
                return dEmi;
            }

            public void setDEmi(String value) {
                this.dEmi = value;
            }

            public void setDSaiEnt(String value) {
                this.dSaiEnt = value;
            }

            public String getTpNF() {
                return tpNF;
            }

            public void setTpNF(String value) {
                this.tpNF = value;
            }

            public String getCMunFG() {
                return cMunFG;
            }

            public void setCMunFG(String value) {
                this.cMunFG = value;
            }

            // The list is created on first access and the same live list is returned afterwards.
            // Callers add NFref items to it directly, since there is no setter, and an empty list
            // writes no NFref element.
            public List<NFref> getNFref() {
                if (nFref == null) {
                    nFref = new ArrayList<NFref>();
                }
                return this.nFref;
            }

            public String getTpImp() {
                return tpImp;
            }

            public void setTpImp(String value) {
                this.tpImp = value;
            }

            public String getTpEmis() {
                return tpEmis;
            }

            public void setTpEmis(String value) {
                this.tpEmis = value;
            }

            public String getCDV() {
                return cDV;
            }

            public void setCDV(String value) {
                this.cDV = value;
            }

            public String getTpAmb() {
                return tpAmb;
            }

            public void setTpAmb(String value) {
                this.tpAmb = value;
            }

            public void setFinNFe(String value) {
                this.finNFe = value;
            }

            public void setProcEmi(String value) {
                this.procEmi = value;
            }

            public String getVerProc() {
                return verProc;
            }

            public void setVerProc(String value) {
                this.verProc = value;
            }

            public String getDhCont() {
                return dhCont;
            }

            public void setDhCont(String value) {
                this.dhCont = value;
            }

            public String getXJust() {
                return xJust;
            }

            public void setXJust(String value) {
                this.xJust = value;
            }

            // Anonymous type for one NFref entry with three alternatives written in the order
            // refNFe, refNF, refECF. Nothing here limits an entry to one of them, so every
            // non-null field is written, and an entry with none set becomes an empty NFref
            // element.
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {"refNFe", "refNF", "refECF"})
            public static class NFref {

                // refNFe is a single string, while the other two alternatives are nested objects
                // with their own children.
                @XmlElement(name = "refNFe")
                protected String refNFe;
                // Holds the nested RefNF group; the object is kept by reference, so later changes
                // to it are marshalled.
                @XmlElement(name = "refNF")
                protected RefNF refNF;
                // Holds the nested RefECF group, written after refNF when both are set.
                @XmlElement(name = "refECF")
                protected RefECF refECF;

                public String getRefNFe() {
                    return refNFe;
                }

                public void setRefNFe(String value) {
                    this.refNFe = value;
                }

                public void setRefNF(RefNF value) {
                    this.refNF = value;
                }

                public void setRefECF(RefECF value) {
                    this.refECF = value;
                }

                // Anonymous type for refNF with six children in propOrder: cUF, AAMM, CNPJ, mod,
                // serie, nNF. Like the rest of the model it stores only text and checks nothing.
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {"cUF", "aamm", "cnpj", "mod", "serie", "nNF"})
                public static class RefNF {

                    // This cUF belongs to the reference and is independent of Ide.cUF. Setting one
                    // does not affect the other.
                    @XmlElement(name = "cUF")
                    protected String cUF;
                    // The field aamm is written as the element AAMM. propOrder refers to it as
                    // aamm.
                    @XmlElement(name = "AAMM")
                    protected String aamm;
                    // The field cnpj is written as the element CNPJ, between AAMM and mod.
                    @XmlElement(name = "CNPJ")
                    protected String cnpj;
                    @XmlElement(name = "mod")
                    protected String mod;
                    @XmlElement(name = "serie")
                    protected String serie;
                    @XmlElement(name = "nNF")
                    protected String nNF;

                    public void setCUF(String value) {
                        this.cUF = value;
                    }

                    public String getAAMM() {
                        return aamm;
                    }

                    public void setAAMM(String value) {
                        this.aamm = value;
                    }

                    public String getCNPJ() {
                        return cnpj;
                    }

                    public void setCNPJ(String value) {
                        this.cnpj = value;
                    }

                    public void setMod(String value) {
                        this.mod = value;
                    }

                    public void setSerie(String value) {
                        this.serie = value;
                    }

                    public String getNNF() {
                        return nNF;
                    }

                    public void setNNF(String value) {
                        this.nNF = value;
                    }
                }

                // Anonymous type for refECF with three string children: mod, nECF and nCOO, in
                // that order.
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {"mod", "nECF", "nCOO"})
                public static class RefECF {

                    // This mod is separate from Ide.mod and from RefNF.mod. Each class keeps its
                    // own copy.
                    @XmlElement(name = "mod")
                    protected String mod;
                    // nECF and nCOO are stored as given. Any leading zeros the caller needs must
                    // be in the string.
                    @XmlElement(name = "nECF")
                    protected String nECF;
                    @XmlElement(name = "nCOO")
                    protected String nCOO;

                    public String getMod() {
                        return mod;
                    }

                    public void setMod(String value) {
                        this.mod = value;
                    }

                    public String getNECF() {
                        return nECF;
                    }

                    public void setNECF(String value) {
                        this.nECF = value;
                    }

                    public String getNCOO() {
                        return nCOO;
                    }

                    public void setNCOO(String value) {
                        this.nCOO = value;
                    }
                }
            }
        }

        // Anonymous type for emit. CNPJ and CPF are separate fields written one after the other if
        // both are set, xNome follows, then the enderEmit address. The address uses TEnderEmi,
        // whose UF is typed TUfEmi rather than TUf.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"cnpj", "cpf", "xNome", "enderEmit", "ie", "iest", "im", "cnae", "crt"})
        public static class Emit {

            // cnpj and cpf use lower-case field names in propOrder but are written as CNPJ and
            // CPF.
            @XmlElement(name = "CNPJ")
            protected String cnpj;
            @XmlElement(name = "CPF")
            protected String cpf;
            @XmlElement(name = "xNome")
            protected String xNome;
            // The address object is held by reference. Edits made to the TEnderEmi after
            // setEnderEmit still reach the output.
            @XmlElement(name = "enderEmit")
            protected TEnderEmi enderEmit;
            // IE, IEST, IM, CNAE and CRT follow the address in that order. Each is a plain string
            // and omitted while null.
            @XmlElement(name = "IE")
            protected String ie;
            @XmlElement(name = "IEST")
            protected String iest;
            @XmlElement(name = "IM")
            protected String im;
            @XmlElement(name = "CNAE")
            protected String cnae;
            // crt closes emit, and its value is written exactly as set.
            @XmlElement(name = "CRT")
            protected String crt;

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

            public String getXNome() {
                return xNome;
            }

            public void setXNome(String value) {
                this.xNome = value;
            }

            // Stores the given TEnderEmi reference; passing null drops the enderEmit element.
            public void setEnderEmit(TEnderEmi value) {
                this.enderEmit = value;
            }

            public String getIE() {
                return ie;
            }

            public void setIE(String value) {
                this.ie = value;
            }

            public void setIEST(String value) {
                this.iest = value;
            }

            public String getIM() {
                return im;
            }

            public void setIM(String value) {
                this.im = value;
            }

            public String getCNAE() {
                return cnae;
            }

            public void setCNAE(String value) {
                this.cnae = value;
            }

            public String getCRT() {
                return crt;
            }

            public void setCRT(String value) {
                this.crt = value;
            }
        }

        // Anonymous type for dest with seven children: CNPJ, CPF, xNome, enderDest, IE, ISUF and
        // email. The address uses TEndereco, whose UF is typed TUf.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"cnpj", "cpf", "xNome", "enderDest", "ie", "isuf", "email"})
        public static class Dest {

            // As in Emit, CNPJ and CPF are independent, and both are written if both are set.
            @XmlElement(name = "CNPJ")
            protected String cnpj;
            @XmlElement(name = "CPF")
            protected String cpf;
            @XmlElement(name = "xNome")
            protected String xNome;
            // The address object is kept by reference, so setting fields on it after setEnderDest
            // still affects the output.
            @XmlElement(name = "enderDest")
            protected TEndereco enderDest;
            // IE, ISUF and email follow the address. Each is optional in this class and is omitted
            // while null.
            @XmlElement(name = "IE")
            protected String ie;
            @XmlElement(name = "ISUF")
            protected String isuf;
            @XmlElement(name = "email")
            protected String email;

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

            public String getXNome() {
                return xNome;
            }

            public void setXNome(String value) {
                this.xNome = value;
            }

            // Stores the TEndereco as given. Null removes enderDest from the output.
            public void setEnderDest(TEndereco value) {
                this.enderDest = value;
            }

            public void setIE(String value) {
                this.ie = value;
            }

            public void setISUF(String value) {
                this.isuf = value;
            }

            public void setEmail(String value) {
                this.email = value;
            }
        }

        // Anonymous type for one det item. nItem goes out as an attribute of det, and prod,
        // imposto and infAdProd follow as child elements in that order. nItem is a String, and
        // nothing checks that item numbers are unique or in sequence.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"prod", "imposto", "infAdProd"})
        public static class Det {

            // Written as the nItem attribute, not as a child element. Unlike the children, it does
            // not appear in propOrder.
            @XmlAttribute(name = "nItem")
            protected String nItem;
            // prod and imposto are nested groups held by reference. Each is omitted while null.
            @XmlElement(name = "prod")
            protected Prod prod;
            @XmlElement(name = "imposto")
            protected Imposto imposto;
            // infAdProd is a plain string written after imposto as the last child of det.
            @XmlElement(name = "infAdProd")
            protected String infAdProd;

            // The value is written verbatim. Nothing assigns it from the item's position in
            // getDet(), so keeping it consistent with list order is up to the caller.
            public void setNItem(String value) {
                this.nItem = value;
            }

            public void setProd(Prod value) {
                this.prod = value;
            }

            public void setImposto(Imposto value) {
                this.imposto = value;
            }

            public void setInfAdProd(String value) {
                this.infAdProd = value;
            }

            // Anonymous type for prod with 20 children in propOrder, ending with the repeated DI
            // entries. Quantities, unit values and totals are stored independently as text. The
            // class computes nothing from them, so keeping them consistent is up to the caller.
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {"cProd", "cEAN", "xProd", "ncm", "extipi", "cfop", "uCom", "qCom", "vUnCom", "vProd", "cEANTrib", "uTrib", "qTrib", "vUnTrib", "vFrete", "vSeg", "vDesc", "vOutro", "indTot", "di"})
            public static class Prod {

                // cProd, cEAN and xProd open prod; all are written verbatim.
                @XmlElement(name = "cProd")
                protected String cProd;
                @XmlElement(name = "cEAN")
                protected String cEAN;
                @XmlElement(name = "xProd")
                protected String xProd;
                // The fields ncm, extipi and cfop are written as NCM, EXTIPI and CFOP. propOrder
                // uses the lower-case field names.
                @XmlElement(name = "NCM")
                protected String ncm;
                @XmlElement(name = "EXTIPI")
                protected String extipi;
                @XmlElement(name = "CFOP")
                protected String cfop;
                // uCom, qCom, vUnCom and vProd follow CFOP in that order. They are separate
                // strings, and none is derived from another.
                @XmlElement(name = "uCom")
                protected String uCom;
                @XmlElement(name = "qCom")
                protected String qCom;
                @XmlElement(name = "vUnCom")
                protected String vUnCom;
                @XmlElement(name = "vProd")
                protected String vProd;
                // cEANTrib, uTrib, qTrib and vUnTrib form a second group laid out like cEAN, uCom,
                // qCom and vUnCom. They are stored separately and are not copied from the first
                // group.
                @XmlElement(name = "cEANTrib")
                protected String cEANTrib;
                @XmlElement(name = "uTrib")
                protected String uTrib;
                @XmlElement(name = "qTrib")
                protected String qTrib;
                @XmlElement(name = "vUnTrib")
                protected String vUnTrib;
                // vFrete, vSeg, vDesc and vOutro come after vUnTrib. Each is omitted while null.
                @XmlElement(name = "vFrete")
                protected String vFrete;
                @XmlElement(name = "vSeg")
                protected String vSeg;
                @XmlElement(name = "vDesc")
                protected String vDesc;
                @XmlElement(name = "vOutro")
                protected String vOutro;
                // indTot is a plain string placed just before the DI entries.
                @XmlElement(name = "indTot")
                protected String indTot;
                // The field di is written as repeated DI elements, one per list item, after
                // indTot.
                @XmlElement(name = "DI")
                protected List<DI> di;

                public String getCProd() {
                    return cProd;
                }

                public void setCProd(String value) {
                    this.cProd = value;
                }

                public void setCEAN(String value) {
                    this.cEAN = value;
                }

                public String getXProd() {
                    return xProd;
                }

                public void setXProd(String value) {
                    this.xProd = value;
                }

                public String getNCM() {
                    return ncm;
                }

                public void setNCM(String value) {
                    this.ncm = value;
                }

                public void setEXTIPI(String value) {
                    this.extipi = value;
                }

                public String getCFOP() {
                    return cfop;
                }

                public void setCFOP(String value) {
                    this.cfop = value;
                }

                public String getUCom() {
                    return uCom;
                }

                public void setUCom(String value) {
                    this.uCom = value;
                }

                public String getQCom() {
                    return qCom;
                }

                public void setQCom(String value) {
                    this.qCom = value;
                }

                public String getVUnCom() {
                    return vUnCom;
                }

                public void setVUnCom(String value) {
                    this.vUnCom = value;
                }

                public String getVProd() {
                    return vProd;
                }

                public void setVProd(String value) {
                    this.vProd = value;
                }

                public void setCEANTrib(String value) {
                    this.cEANTrib = value;
                }

                public String getUTrib() {
                    return uTrib;
                }

                public void setUTrib(String value) {
                    this.uTrib = value;
                }

                public String getQTrib() {
                    return qTrib;
                }

                public void setQTrib(String value) {
                    this.qTrib = value;
                }

                public String getVUnTrib() {
                    return vUnTrib;
                }

                public void setVUnTrib(String value) {
                    this.vUnTrib = value;
                }

                public void setVFrete(String value) {
                    this.vFrete = value;
                }

                public void setVSeg(String value) {
                    this.vSeg = value;
                }

                public void setVDesc(String value) {
                    this.vDesc = value;
                }

                public void setVOutro(String value) {
                    this.vOutro = value;
                }

                public String getIndTot() {
                    return indTot;
                }

                public void setIndTot(String value) {
                    this.indTot = value;
                }

                // Creates the DI list on first access and returns the same live list afterwards.
                // Items are added to it directly, and an empty list writes no DI element.
                public List<DI> getDI() {
                    if (di == null) {
                        di = new ArrayList<DI>();
                    }
                    return this.di;
                }

                // Anonymous type for one DI entry with seven children: nDI, dDI, xLocDesemb,
                // UFDesemb, dDesemb, cExportador and the repeated adi entries last. dDI and
                // dDesemb are strings, so no date formatting is applied.
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {"nDI", "dDI", "xLocDesemb", "ufDesemb", "dDesemb", "cExportador", "adi"})
                public static class DI {

                    // nDI and dDI open the DI entry and are written exactly as stored.
                    @XmlElement(name = "nDI")
                    protected String nDI;
                    @XmlElement(name = "dDI")
                    protected String dDI;
                    // xLocDesemb is placed before UFDesemb, which in turn precedes dDesemb.
                    @XmlElement(name = "xLocDesemb")
                    protected String xLocDesemb;
                    // Typed TUfEmi, the same type as the issuer's state. The field ufDesemb is
                    // written as UFDesemb.
                    @XmlElement(name = "UFDesemb")
                    protected TUfEmi ufDesemb;
                    @XmlElement(name = "dDesemb")
                    protected String dDesemb;
                    // cExportador is the last single value before the adi list.
                    @XmlElement(name = "cExportador")
                    protected String cExportador;
                    // Each Adi in this list becomes one adi element after cExportador, in list
                    // order.
                    @XmlElement(name = "adi")
                    protected List<Adi> adi;

                    public String getNDI() {
                        return nDI;
                    }

                    public void setNDI(String value) {
                        this.nDI = value;
                    }

                    public String getDDI() {
                        return dDI;
                    }

                    public void setDDI(String value) {
                        this.dDI = value;
                    }

                    public String getXLocDesemb() {
                        return xLocDesemb;
                    }

                    public void setXLocDesemb(String value) {
                        this.xLocDesemb = value;
                    }

                    public TUfEmi getUFDesemb() {
                        return ufDesemb;
                    }

                    public void setUFDesemb(TUfEmi value) {
                        this.ufDesemb = value;
                    }

                    public String getDDesemb() {
                        return dDesemb;
                    }

                    public void setDDesemb(String value) {
                        this.dDesemb = value;
                    }

                    public String getCExportador() {
                        return cExportador;
                    }

                    public void setCExportador(String value) {
                        this.cExportador = value;
                    }

                    // Creates the adi list on first access and afterwards returns the same live
                    // list for callers to fill.
                    public List<Adi> getAdi() {
                        if (adi == null) {
                            adi = new ArrayList<Adi>();
                        }
                        return this.adi;
                    }

                    // Anonymous type for one adi entry with three strings, nAdicao, nSeqAdic and
                    // cFabricante, in that order. Nothing checks that nSeqAdic values are unique
                    // within a DI.
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {"nAdicao", "nSeqAdic", "cFabricante"})
                    public static class Adi {

                        @XmlElement(name = "nAdicao")
                        protected String nAdicao;
                        @XmlElement(name = "nSeqAdic")
                        protected String nSeqAdic;
                        @XmlElement(name = "cFabricante")
                        protected String cFabricante;

                        public String getNAdicao() {
                            return nAdicao;
                        }

                        public void setNAdicao(String value) {
                            this.nAdicao = value;
                        }

                        public String getNSeqAdic() {
                            return nSeqAdic;
                        }

                        public void setNSeqAdic(String value) {
                            this.nSeqAdic = value;
                        }

                        public String getCFabricante() {
                            return cFabricante;
                        }

                        public void setCFabricante(String value) {
                            this.cFabricante = value;
                        }
                    }
                }
            }

            // Anonymous type for imposto. Each tax group is its own nullable field, and only the
            // non-null ones are written, in the order ICMS, IPI, II, PIS, PISST, COFINS, COFINSST,
            // ISSQN, whatever order the setters ran in. Nothing here stops a caller from setting
            // both ICMS and ISSQN for the same item.
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {"icms", "ipi", "ii", "pis", "pisst", "cofins", "cofinsst", "issqn"})
            public static class Imposto {

                // The ICMS wrapper itself only chooses which variant child appears. The values
                // live in the variant objects.
                @XmlElement(name = "ICMS")
                protected ICMS icms;
                // ipi and ii come between ICMS and PIS in the output.
                @XmlElement(name = "IPI")
                protected IPI ipi;
                @XmlElement(name = "II")
                protected II ii;
                // PIS is a wrapper like ICMS, whose content is the alternative set on it.
                @XmlElement(name = "PIS")
                protected PIS pis;
                @XmlElement(name = "PISST")
                protected PISST pisst;
                // COFINS mirrors PIS, with four alternative children of the same shapes.
                @XmlElement(name = "COFINS")
                protected COFINS cofins;
                @XmlElement(name = "COFINSST")
                protected COFINSST cofinsst;
                // ISSQN is the last tax group in propOrder.
                @XmlElement(name = "ISSQN")
                protected ISSQN issqn;

                // Returns the live ICMS object, or null if setICMS was never called. A caller can
                // set a variant on the returned object after attaching it.
                public ICMS getICMS() {
                    return icms;
                }

                public void setICMS(ICMS value) {
                    this.icms = value;
                }

                public IPI getIPI() {
                    return ipi;
                }

                public void setIPI(IPI value) {
                    this.ipi = value;
                }

                public II getII() {
                    return ii;
                }

                public void setII(II value) {
                    this.ii = value;
                }

                public PIS getPIS() {
                    return pis;
                }

                public void setPIS(PIS value) {
                    this.pis = value;
                }

                public PISST getPISST() {
                    return pisst;
                }

                public COFINS getCOFINS() {
                    return cofins;
                }

                public void setCOFINS(COFINS value) {
                    this.cofins = value;
                }

                public COFINSST getCOFINSST() {
                    return cofinsst;
                }

                public ISSQN getISSQN() {
                    return issqn;
                }

                public void setISSQN(ISSQN value) {
                    this.issqn = value;
                }

                // Anonymous type for ICMS with sixteen variant fields. The class does not enforce
                // that only one is set. Each non-null variant is written as its own child in
                // propOrder order, so setting both ICMS00 and ICMS40 writes both elements, ICMS00
                // first.
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {"icms00", "icms10", "icms20", "icms30", "icms40", "icms51", "icms60", "icms70", "icms90", "icmsst", "icmssn101", "icmssn102", "icmssn201", "icmssn202", "icmssn500", "icmssn900"})
                public static class ICMS {

                    // The nine variants ICMS00 to ICMS90, plus ICMSST, carry a CST field. The six
                    // ICMSSN variants carry CSOSN in its place.
                    @XmlElement(name = "ICMS00")
                    protected ICMS00 icms00;
                    @XmlElement(name = "ICMS10")
                    protected ICMS10 icms10;
                    @XmlElement(name = "ICMS20")
                    protected ICMS20 icms20;
                    @XmlElement(name = "ICMS30")
                    protected ICMS30 icms30;
                    @XmlElement(name = "ICMS40")
                    protected ICMS40 icms40;
                    @XmlElement(name = "ICMS51")
                    protected ICMS51 icms51;
                    @XmlElement(name = "ICMS60")
                    protected ICMS60 icms60;
                    @XmlElement(name = "ICMS70")
                    protected ICMS70 icms70;
                    @XmlElement(name = "ICMS90")
                    protected ICMS90 icms90;
                    // ICMSST sits between ICMS90 and the ICMSSN variants in propOrder.
                    @XmlElement(name = "ICMSST")
                    protected ICMSST icmsst;
                    // The ICMSSN variants from 101 to 900 are written last, in ascending order of
                    // their suffix.
                    @XmlElement(name = "ICMSSN101")
                    protected ICMSSN101 icmssn101;
                    @XmlElement(name = "ICMSSN102")
                    protected ICMSSN102 icmssn102;
                    @XmlElement(name = "ICMSSN201")
                    protected ICMSSN201 icmssn201;
                    @XmlElement(name = "ICMSSN202")
                    protected ICMSSN202 icmssn202;
                    @XmlElement(name = "ICMSSN500")
                    protected ICMSSN500 icmssn500;
                    @XmlElement(name = "ICMSSN900")
                    protected ICMSSN900 icmssn900;

                    public ICMS00 getICMS00() {
                        return icms00;
                    }

                    public void setICMS00(ICMS00 value) {
                        this.icms00 = value;
                    }

                    public ICMS10 getICMS10() {
                        return icms10;
                    }

                    public void setICMS10(ICMS10 value) {
                        this.icms10 = value;
                    }

                    public ICMS20 getICMS20() {
                        return icms20;
                    }

                    public void setICMS20(ICMS20 value) {
                        this.icms20 = value;
                    }

                    public ICMS30 getICMS30() {
                        return icms30;
                    }

                    public void setICMS30(ICMS30 value) {
                        this.icms30 = value;
                    }

                    public ICMS40 getICMS40() {
                        return icms40;
                    }

                    public void setICMS40(ICMS40 value) {
                        this.icms40 = value;
                    }

                    public ICMS51 getICMS51() {
                        return icms51;
                    }

                    public void setICMS51(ICMS51 value) {
                        this.icms51 = value;
                    }

                    public ICMS60 getICMS60() {
                        return icms60;
                    }

                    public void setICMS60(ICMS60 value) {
                        this.icms60 = value;
                    }

                    public ICMS70 getICMS70() {
                        return icms70;
                    }

                    public void setICMS70(ICMS70 value) {
                        this.icms70 = value;
                    }

                    public ICMS90 getICMS90() {
                        return icms90;
                    }

                    public void setICMS90(ICMS90 value) {
                        this.icms90 = value;
                    }

                    public void setICMSST(ICMSST value) {
                        this.icmsst = value;
                    }

                    public ICMSSN101 getICMSSN101() {
                        return icmssn101;
                    }

                    public void setICMSSN101(ICMSSN101 value) {
                        this.icmssn101 = value;
                    }

                    public ICMSSN102 getICMSSN102() {
                        return icmssn102;
                    }

                    public void setICMSSN102(ICMSSN102 value) {
                        this.icmssn102 = value;
                    }

                    public ICMSSN201 getICMSSN201() {
                        return icmssn201;
                    }

                    public void setICMSSN201(ICMSSN201 value) {
                        this.icmssn201 = value;
                    }

                    public ICMSSN202 getICMSSN202() {
                        return icmssn202;
                    }

                    public void setICMSSN202(ICMSSN202 value) {
                        this.icmssn202 = value;
                    }

                    public ICMSSN500 getICMSSN500() {
                        return icmssn500;
                    }

                    public void setICMSSN500(ICMSSN500 value) {
                        this.icmssn500 = value;
                    }

                    public ICMSSN900 getICMSSN900() {
                        return icmssn900;
                    }

                    public void setICMSSN900(ICMSSN900 value) {
                        this.icmssn900 = value;
                    }

                    // Anonymous type for ICMS00 with six children: orig, CST, modBC, vBC, pICMS,
                    // vICMS. vBC, pICMS and vICMS are stored side by side, and none is derived
                    // from another, so vICMS is exactly the string the caller sets.
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {"orig", "cst", "modBC", "vBC", "pICMS", "vICMS"})
                    public static class ICMS00 {

                        // orig opens every ICMS variant and is a plain string.
                        @XmlElement(name = "orig")
                        protected String orig;
                        // The field cst is written as CST. propOrder uses the lower-case name.
                        @XmlElement(name = "CST")
                        protected String cst;
                        // modBC precedes vBC here, and the order is fixed by propOrder.
                        @XmlElement(name = "modBC")
                        protected String modBC;
                        // vBC, pICMS and vICMS are written in that order after modBC.
                        @XmlElement(name = "vBC")
                        protected String vBC;
                        @XmlElement(name = "pICMS")
                        protected String pICMS;
                        @XmlElement(name = "vICMS")
                        protected String vICMS;

                        public String getOrig() {
                            return orig;
                        }

                        public void setOrig(String value) {
                            this.orig = value;
                        }

                        public String getCST() {
                            return cst;
                        }

                        public void setCST(String value) {
                            this.cst = value;
                        }

                        public String getModBC() {
                            return modBC;
                        }

                        public void setModBC(String value) {
                            this.modBC = value;
                        }

                        public String getVBC() {
                            return vBC;
                        }

                        public void setVBC(String value) {
                            this.vBC = value;
                        }

                        public String getPICMS() {
                            return pICMS;
                        }

                        public void setPICMS(String value) {
                            this.pICMS = value;
                        }

                        public String getVICMS() {
                            return vICMS;
                        }

                        public void setVICMS(String value) {
                            this.vICMS = value;
                        }
                    }

                    // Anonymous type for ICMS10 with twelve children: the six of ICMS00 in the
                    // same order, then modBCST, pMVAST, pRedBCST, vBCST, pICMSST and vICMSST.
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {"orig", "cst", "modBC", "vBC", "pICMS", "vICMS", "modBCST", "pMVAST", "pRedBCST", "vBCST", "pICMSST", "vICMSST"})
                    public static class ICMS10 {

                        @XmlElement(name = "orig")
                        protected String orig;
                        @XmlElement(name = "CST")
                        protected String cst;
                        @XmlElement(name = "modBC")
                        protected String modBC;
                        @XmlElement(name = "vBC")
                        protected String vBC;
                        @XmlElement(name = "pICMS")
                        protected String pICMS;
                        @XmlElement(name = "vICMS")
                        protected String vICMS;
                        // modBCST starts the second block of six values, written after vICMS.
                        @XmlElement(name = "modBCST")
                        protected String modBCST;
                        // pMVAST and pRedBCST can be set but have no getters in this class. They
                        // are still marshalled, because JAXB reads the fields directly.
                        @XmlElement(name = "pMVAST")
                        protected String pMVAST;
                        @XmlElement(name = "pRedBCST")
                        protected String pRedBCST;
                        // vBCST, pICMSST and vICMSST close the block. None is computed from the
                        // values before it.
                        @XmlElement(name = "vBCST")
                        protected String vBCST;
                        @XmlElement(name = "pICMSST")
                        protected String pICMSST;
                        @XmlElement(name = "vICMSST")
                        protected String vICMSST;

                        public String getOrig() {
                            return orig;
                        }

                        public void setOrig(String value) {
                            this.orig = value;
                        }

                        public String getCST() {
                            return cst;
                        }

                        public void setCST(String value) {
                            this.cst = value;
                        }

                        public String getModBC() {
                            return modBC;
                        }

                        public void setModBC(String value) {
                            this.modBC = value;
                        }

                        public String getVBC() {
                            return vBC;
                        }

                        public void setVBC(String value) {
                            this.vBC = value;
                        }

                        public String getPICMS() {
                            return pICMS;
                        }

                        public void setPICMS(String value) {
                            this.pICMS = value;
                        }

                        public String getVICMS() {
                            return vICMS;
                        }

                        public void setVICMS(String value) {
                            this.vICMS = value;
                        }

                        public String getModBCST() {
                            return modBCST;
                        }

                        public void setModBCST(String value) {
                            this.modBCST = value;
                        }

                        public void setPMVAST(String value) {
                            this.pMVAST = value;
                        }

                        public void setPRedBCST(String value) {
                            this.pRedBCST = value;
                        }

                        public String getVBCST() {
                            return vBCST;
                        }

                        public void setVBCST(String value) {
                            this.vBCST = value;
                        }

                        public String getPICMSST() {
                            return pICMSST;
                        }

                        public void setPICMSST(String value) {
                            this.pICMSST = value;
                        }

                        public String getVICMSST() {
                            return vICMSST;
                        }

                        public void setVICMSST(String value) {
                            this.vICMSST = value;
                        }
                    }

                    // Anonymous type for ICMS20 with seven children. pRedBC sits between modBC and
                    // vBC, unlike in ICMS90, where vBC comes first.
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {"orig", "cst", "modBC", "pRedBC", "vBC", "pICMS", "vICMS"})
                    public static class ICMS20 {

                        @XmlElement(name = "orig")
                        protected String orig;
                        @XmlElement(name = "CST")
                        protected String cst;
                        @XmlElement(name = "modBC")
                        protected String modBC;
                        // pRedBC is written right after modBC. Moving it in propOrder changes the
                        // element order in the output.
                        @XmlElement(name = "pRedBC")
                        protected String pRedBC;
                        @XmlElement(name = "vBC")
                        protected String vBC;
                        @XmlElement(name = "pICMS")
                        protected String pICMS;
                        @XmlElement(name = "vICMS")
                        protected String vICMS;

                        public String getOrig() {
                            return orig;
                        }

                        public void setOrig(String value) {
                            this.orig = value;
                        }

                        public String getCST() {
                            return cst;
                        }

                        public void setCST(String value) {
                            this.cst = value;
                        }

                        public String getModBC() {
                            return modBC;
                        }

                        public void setModBC(String value) {
                            this.modBC = value;
                        }

                        public String getPRedBC() {
                            return pRedBC;
                        }

                        public void setPRedBC(String value) {
                            this.pRedBC = value;
                        }

                        public String getVBC() {
                            return vBC;
                        }

                        public void setVBC(String value) {
                            this.vBC = value;
                        }

                        public String getPICMS() {
                            return pICMS;
                        }

                        public void setPICMS(String value) {
                            this.pICMS = value;
                        }

                        public String getVICMS() {
                            return vICMS;
                        }

                        public void setVICMS(String value) {
                            this.vICMS = value;
                        }
                    }

                    // Anonymous type for ICMS30 with eight children. After orig and CST it has
                    // only the block from modBCST to vICMSST, without modBC, vBC, pICMS or vICMS.
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {"orig", "cst", "modBCST", "pMVAST", "pRedBCST", "vBCST", "pICMSST", "vICMSST"})
                    public static class ICMS30 {

                        @XmlElement(name = "orig")
                        protected String orig;
                        @XmlElement(name = "CST")
                        protected String cst;
                        // modBCST follows CST directly in this variant.
                        @XmlElement(name = "modBCST")
                        protected String modBCST;
                        @XmlElement(name = "pMVAST")
                        protected String pMVAST;
                        @XmlElement(name = "pRedBCST")
                        protected String pRedBCST;
                        @XmlElement(name = "vBCST")
                        protected String vBCST;
                        @XmlElement(name = "pICMSST")
                        protected String pICMSST;
                        @XmlElement(name = "vICMSST")
                        protected String vICMSST;

                        public String getOrig() {
                            return orig;
                        }

                        public void setOrig(String value) {
                            this.orig = value;
                        }

                        public String getCST() {
                            return cst;
                        }

                        public void setCST(String value) {
                            this.cst = value;
                        }

                        public String getModBCST() {
                            return modBCST;
                        }

                        public void setModBCST(String value) {
                            this.modBCST = value;
                        }

                        public void setPMVAST(String value) {
                            this.pMVAST = value;
                        }

                        public void setPRedBCST(String value) {
                            this.pRedBCST = value;
                        }

                        public String getVBCST() {
                            return vBCST;
                        }

                        public void setVBCST(String value) {
                            this.vBCST = value;
                        }

                        public String getPICMSST() {
                            return pICMSST;
                        }

                        public void setPICMSST(String value) {
                            this.pICMSST = value;
                        }

                        public String getVICMSST() {
                            return vICMSST;
                        }

                        public void setVICMSST(String value) {
                            this.vICMSST = value;
                        }
                    }

                    // Anonymous type for ICMS40 with only orig and CST. An ICMS40 with both fields
                    // null is written as an empty element.
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {"orig", "cst"})
                    public static class ICMS40 {

                        @XmlElement(name = "orig")
                        protected String orig;
                        @XmlElement(name = "CST")
                        protected String cst;

                        public String getOrig() {
                            return orig;
                        }

                        public void setOrig(String value) {
                            this.orig = value;
                        }

                        public String getCST() {
                            return cst;
                        }

                        public void setCST(String value) {
                            this.cst = value;
                        }
                    }

                    // Anonymous type for ICMS51 with the same seven children in the same order as
                    // ICMS20, with pRedBC before vBC.
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {"orig", "cst", "modBC", "pRedBC", "vBC", "pICMS", "vICMS"})
                    public static class ICMS51 {

                        @XmlElement(name = "orig")
                        protected String orig;
                        @XmlElement(name = "CST")
                        protected String cst;
                        @XmlElement(name = "modBC")
                        protected String modBC;
                        // pRedBC precedes vBC here, as in ICMS20 and ICMS70.
                        @XmlElement(name = "pRedBC")
                        protected String pRedBC;
                        @XmlElement(name = "vBC")
                        protected String vBC;
                        @XmlElement(name = "pICMS")
                        protected String pICMS;
                        @XmlElement(name = "vICMS")
                        protected String vICMS;

                        public String getOrig() {
                            return orig;
                        }

                        public void setOrig(String value) {
                            this.orig = value;
                        }

                        public String getCST() {
                            return cst;
                        }

                        public void setCST(String value) {
                            this.cst = value;
                        }

                        public String getModBC() {
                            return modBC;
                        }

                        public void setModBC(String value) {
                            this.modBC = value;
                        }

                        public String getPRedBC() {
                            return pRedBC;
                        }

                        public void setPRedBC(String value) {
                            this.pRedBC = value;
                        }

                        public String getVBC() {
                            return vBC;
                        }

                        public void setVBC(String value) {
                            this.vBC = value;
                        }

                        public String getPICMS() {
                            return pICMS;
                        }

                        public void setPICMS(String value) {
                            this.pICMS = value;
                        }

                        public String getVICMS() {
                            return vICMS;
                        }

                        public void setVICMS(String value) {
                            this.vICMS = value;
                        }
                    }

                    // Anonymous type for ICMS60 with four children: orig, CST, vBCSTRet and
                    // vICMSSTRet.
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {"orig", "cst", "vBCSTRet", "vICMSSTRet"})
                    public static class ICMS60 {

                        @XmlElement(name = "orig")
                        protected String orig;
                        @XmlElement(name = "CST")
                        protected String cst;
                        // vBCSTRet and vICMSSTRet are stored independently as text, and neither is
                        // derived from the other.
                        @XmlElement(name = "vBCSTRet")
                        protected String vBCSTRet;
                        @XmlElement(name = "vICMSSTRet")
                        protected String vICMSSTRet;

                        public String getOrig() {
                            return orig;
                        }

                        public void setOrig(String value) {
                            this.orig = value;
                        }

                        public String getCST() {
                            return cst;
                        }

                        public void setCST(String value) {
                            this.cst = value;
                        }

                        public String getVBCSTRet() {
                            return vBCSTRet;
                        }

                        public void setVBCSTRet(String value) {
                            this.vBCSTRet = value;
                        }

                        public String getVICMSSTRet() {
                            return vICMSSTRet;
                        }

                        public void setVICMSSTRet(String value) {
                            this.vICMSSTRet = value;
                        }
                    }

                    // Anonymous type for ICMS70 with thirteen children: the seven of ICMS20, with
                    // pRedBC before vBC, followed by the six-value block from modBCST to vICMSST.
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {"orig", "cst", "modBC", "pRedBC", "vBC", "pICMS", "vICMS", "modBCST", "pMVAST", "pRedBCST", "vBCST", "pICMSST", "vICMSST"})
                    public static class ICMS70 {

                        @XmlElement(name = "orig")
                        protected String orig;
                        @XmlElement(name = "CST")
                        protected String cst;
                        @XmlElement(name = "modBC")
                        protected String modBC;
                        @XmlElement(name = "pRedBC")
                        protected String pRedBC;
                        @XmlElement(name = "vBC")
                        protected String vBC;
                        @XmlElement(name = "pICMS")
                        protected String pICMS;
                        @XmlElement(name = "vICMS")
                        protected String vICMS;
                        // This second block has the same order as in ICMS10 and ICMS30.
                        @XmlElement(name = "modBCST")
                        protected String modBCST;
                        @XmlElement(name = "pMVAST")
                        protected String pMVAST;
                        @XmlElement(name = "pRedBCST")
                        protected String pRedBCST;
                        @XmlElement(name = "vBCST")
                        protected String vBCST;
                        @XmlElement(name = "pICMSST")
                        protected String pICMSST;
                        @XmlElement(name = "vICMSST")
                        protected String vICMSST;

                        public String getOrig() {
                            return orig;
                        }

                        public void setOrig(String value) {
                            this.orig = value;
                        }

                        public String getCST() {
                            return cst;
                        }

                        public void setCST(String value) {
                            this.cst = value;
                        }

                        public String getModBC() {
                            return modBC;
                        }

                        public void setModBC(String value) {
                            this.modBC = value;
                        }

                        public String getPRedBC() {
                            return pRedBC;
                        }

                        public void setPRedBC(String value) {
                            this.pRedBC = value;
                        }

                        public String getVBC() {
                            return vBC;
                        }

                        public void setVBC(String value) {
                            this.vBC = value;
                        }

                        public String getPICMS() {
                            return pICMS;
                        }

                        public void setPICMS(String value) {
                            this.pICMS = value;
                        }

                        public String getVICMS() {
                            return vICMS;
                        }

                        public void setVICMS(String value) {
                            this.vICMS = value;
                        }

                        public String getModBCST() {
                            return modBCST;
                        }

                        public void setModBCST(String value) {
                            this.modBCST = value;
                        }

                        public void setPMVAST(String value) {
                            this.pMVAST = value;
                        }

                        public void setPRedBCST(String value) {
                            this.pRedBCST = value;
                        }

                        public String getVBCST() {
                            return vBCST;
                        }

                        public void setVBCST(String value) {
                            this.vBCST = value;
                        }

                        public String getPICMSST() {
                            return pICMSST;
                        }

                        public void setPICMSST(String value) {
                            this.pICMSST = value;
                        }

                        public String getVICMSST() {
                            return vICMSST;
                        }

                        public void setVICMSST(String value) {
                            this.vICMSST = value;
                        }
                    }

                    // Anonymous type for ICMS90 with thirteen children. It has the same fields as
                    // ICMS70, but vBC comes before pRedBC, so code that fills both variants must
                    // not assume one shared order.
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {"orig", "cst", "modBC", "vBC", "pRedBC", "pICMS", "vICMS", "modBCST", "pMVAST", "pRedBCST", "vBCST", "pICMSST", "vICMSST"})
                    public static class ICMS90 {

                        @XmlElement(name = "orig")
                        protected String orig;
                        @XmlElement(name = "CST")
                        protected String cst;
                        @XmlElement(name = "modBC")
                        protected String modBC;
                        // vBC is declared and listed before pRedBC here. This matches the
                        // propOrder of this class, not that of ICMS70.
                        @XmlElement(name = "vBC")
                        protected String vBC;
                        @XmlElement(name = "pRedBC")
                        protected String pRedBC;
                        @XmlElement(name = "pICMS")
                        protected String pICMS;
                        @XmlElement(name = "vICMS")
                        protected String vICMS;
                        // The block from modBCST to vICMSST follows vICMS in the same order as in
                        // the other variants.
                        @XmlElement(name = "modBCST")
                        protected String modBCST;
                        @XmlElement(name = "pMVAST")
                        protected String pMVAST;
                        @XmlElement(name = "pRedBCST")
                        protected String pRedBCST;
                        @XmlElement(name = "vBCST")
                        protected String vBCST;
                        @XmlElement(name = "pICMSST")
                        protected String pICMSST;
                        @XmlElement(name = "vICMSST")
                        protected String vICMSST;

                        public String getOrig() {
                            return orig;
                        }

                        public void setOrig(String value) {
                            this.orig = value;
                        }

                        public String getCST() {
                            return cst;
                        }

                        public void setCST(String value) {
                            this.cst = value;
                        }

                        public String getModBC() {
                            return modBC;
                        }

                        public void setModBC(String value) {
                            this.modBC = value;
                        }

                        public String getVBC() {
                            return vBC;
                        }

                        public void setVBC(String value) {
                            this.vBC = value;
                        }

                        public String getPRedBC() {
                            return pRedBC;
                        }

                        public void setPRedBC(String value) {
                            this.pRedBC = value;
                        }

                        public String getPICMS() {
                            return pICMS;
                        }

                        public void setPICMS(String value) {
                            this.pICMS = value;
                        }

                        public String getVICMS() {
                            return vICMS;
                        }

                        public void setVICMS(String value) {
                            this.vICMS = value;
                        }

                        public String getModBCST() {
                            return modBCST;
                        }

                        public void setModBCST(String value) {
                            this.modBCST = value;
                        }

                        public void setPMVAST(String value) {
                            this.pMVAST = value;
                        }

                        public void setPRedBCST(String value) {
                            this.pRedBCST = value;
                        }

                        public String getVBCST() {
                            return vBCST;
                        }

                        public void setVBCST(String value) {
                            this.vBCST = value;
                        }

                        public String getPICMSST() {
                            return pICMSST;
                        }

                        public void setPICMSST(String value) {
                            this.pICMSST = value;
                        }

                        public String getVICMSST() {
                            return vICMSST;
                        }

                        public void setVICMSST(String value) {
                            this.vICMSST = value;
                        }
                    }

                    // Anonymous type for ICMSST with six children: orig, CST, the pair vBCSTRet
                    // and vICMSSTRet, then the pair vBCSTDest and vICMSSTDest.
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {"orig", "cst", "vBCSTRet", "vICMSSTRet", "vBCSTDest", "vICMSSTDest"})
                    public static class ICMSST {

                        @XmlElement(name = "orig")
                        protected String orig;
                        @XmlElement(name = "CST")
                        protected String cst;
                        // The first pair matches the two values of ICMS60 in name and order.
                        @XmlElement(name = "vBCSTRet")
                        protected String vBCSTRet;
                        @XmlElement(name = "vICMSSTRet")
                        protected String vICMSSTRet;
                        // vBCSTDest and vICMSSTDest close ICMSST and are independent of the pair
                        // above.
                        @XmlElement(name = "vBCSTDest")
                        protected String vBCSTDest;
                        @XmlElement(name = "vICMSSTDest")
                        protected String vICMSSTDest;

                        public String getOrig() {
                            return orig;
                        }

                        public void setOrig(String value) {
                            this.orig = value;
                        }

                        public String getCST() {
                            return cst;
                        }

                        public void setCST(String value) {
                            this.cst = value;
                        }

                        public String getVBCSTRet() {
                            return vBCSTRet;
                        }

                        public void setVBCSTRet(String value) {
                            this.vBCSTRet = value;
                        }

                        public String getVICMSSTRet() {
                            return vICMSSTRet;
                        }

                        public void setVICMSSTRet(String value) {
                            this.vICMSSTRet = value;
                        }

                        public String getVBCSTDest() {
                            return vBCSTDest;
                        }

                        public void setVBCSTDest(String value) {
                            this.vBCSTDest = value;
                        }

                        public String getVICMSSTDest() {
                            return vICMSSTDest;
                        }

                        public void setVICMSSTDest(String value) {
                            this.vICMSSTDest = value;
                        }
                    }

                    // Anonymous type for ICMSSN101 with four children: orig, CSOSN, pCredSN and
                    // vCredICMSSN. vCredICMSSN is stored as given and not derived from pCredSN.
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {"orig", "csosn", "pCredSN", "vCredICMSSN"})
                    public static class ICMSSN101 {

                        @XmlElement(name = "orig")
                        protected String orig;
                        // The field csosn is written as CSOSN, in the place CST takes in the other
                        // variants.
                        @XmlElement(name = "CSOSN")
                        protected String csosn;
                        // pCredSN and vCredICMSSN are plain strings written in that order.
                        @XmlElement(name = "pCredSN")
                        protected String pCredSN;
                        @XmlElement(name = "vCredICMSSN")
                        protected String vCredICMSSN;

                        public String getOrig() {
                            return orig;
                        }

                        public void setOrig(String value) {
                            this.orig = value;
                        }

                        public void setCSOSN(String value) {
                            this.csosn = value;
                        }

                        public String getPCredSN() {
                            return pCredSN;
                        }

                        public void setPCredSN(String value) {
                            this.pCredSN = value;
                        }

                        public String getVCredICMSSN() {
                            return vCredICMSSN;
                        }

                        public void setVCredICMSSN(String value) {
                            this.vCredICMSSN = value;
                        }
                    }

                    // Anonymous type for ICMSSN102 with only orig and CSOSN. It has the same
                    // layout as ICMS40, with CSOSN in place of CST.
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {"orig", "csosn"})
                    public static class ICMSSN102 {

                        @XmlElement(name = "orig")
                        protected String orig;
                        @XmlElement(name = "CSOSN")
                        protected String csosn;

                        public String getOrig() {
                            return orig;
                        }

                        public void setOrig(String value) {
                            this.orig = value;
                        }

                        public void setCSOSN(String value) {
                            this.csosn = value;
                        }
                    }

                    // Anonymous type for ICMSSN201 with ten children: orig, CSOSN, the six-value
                    // block from modBCST to vICMSST, then pCredSN and vCredICMSSN last.
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {"orig", "csosn", "modBCST", "pMVAST", "pRedBCST", "vBCST", "pICMSST", "vICMSST", "pCredSN", "vCredICMSSN"})
                    public static class ICMSSN201 {

                        @XmlElement(name = "orig")
                        protected String orig;
                        @XmlElement(name = "CSOSN")
                        protected String csosn;
                        @XmlElement(name = "modBCST")
                        protected String modBCST;
                        @XmlElement(name = "pMVAST")
                        protected String pMVAST;
                        @XmlElement(name = "pRedBCST")
                        protected String pRedBCST;
                        @XmlElement(name = "vBCST")
                        protected String vBCST;
                        @XmlElement(name = "pICMSST")
                        protected String pICMSST;
                        @XmlElement(name = "vICMSST")
                        protected String vICMSST;
                        // The credit pair comes after the block ending in vICMSST, unlike
                        // ICMSSN101, where it follows CSOSN directly.
                        @XmlElement(name = "pCredSN")
                        protected String pCredSN;
                        @XmlElement(name = "vCredICMSSN")
                        protected String vCredICMSSN;

                        public String getOrig() {
                            return orig;
                        }

                        public void setOrig(String value) {
                            this.orig = value;
                        }

                        public void setCSOSN(String value) {
                            this.csosn = value;
                        }

                        public String getModBCST() {
                            return modBCST;
                        }

                        public void setModBCST(String value) {
                            this.modBCST = value;
                        }

                        public void setPMVAST(String value) {
                            this.pMVAST = value;
                        }

                        public void setPRedBCST(String value) {
                            this.pRedBCST = value;
                        }

                        public String getVBCST() {
                            return vBCST;
                        }

                        public void setVBCST(String value) {
                            this.vBCST = value;
                        }

                        public String getPICMSST() {
                            return pICMSST;
                        }

                        public void setPICMSST(String value) {
                            this.pICMSST = value;
                        }

                        public String getVICMSST() {
                            return vICMSST;
                        }

                        public void setVICMSST(String value) {
                            this.vICMSST = value;
                        }

                        public String getPCredSN() {
                            return pCredSN;
                        }

                        public void setPCredSN(String value) {
                            this.pCredSN = value;
                        }

                        public String getVCredICMSSN() {
                            return vCredICMSSN;
                        }

                        public void setVCredICMSSN(String value) {
                            this.vCredICMSSN = value;
                        }
                    }

                    // Anonymous type for ICMSSN202 with eight children. It is laid out like ICMS30
                    // but with CSOSN in place of CST.
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {"orig", "csosn", "modBCST", "pMVAST", "pRedBCST", "vBCST", "pICMSST", "vICMSST"})
                    public static class ICMSSN202 {

                        @XmlElement(name = "orig")
                        protected String orig;
                        @XmlElement(name = "CSOSN")
                        protected String csosn;
                        @XmlElement(name = "modBCST")
                        protected String modBCST;
                        @XmlElement(name = "pMVAST")
                        protected String pMVAST;
                        @XmlElement(name = "pRedBCST")
                        protected String pRedBCST;
                        @XmlElement(name = "vBCST")
                        protected String vBCST;
                        @XmlElement(name = "pICMSST")
                        protected String pICMSST;
                        @XmlElement(name = "vICMSST")
                        protected String vICMSST;

                        public String getOrig() {
                            return orig;
                        }

                        public void setOrig(String value) {
                            this.orig = value;
                        }

                        public void setCSOSN(String value) {
                            this.csosn = value;
                        }

                        public String getModBCST() {
                            return modBCST;
                        }

                        public void setModBCST(String value) {
                            this.modBCST = value;
                        }

                        public void setPMVAST(String value) {
                            this.pMVAST = value;
                        }

                        public void setPRedBCST(String value) {
                            this.pRedBCST = value;
                        }

                        public String getVBCST() {
                            return vBCST;
                        }

                        public void setVBCST(String value) {
                            this.vBCST = value;
                        }

                        public String getPICMSST() {
                            return pICMSST;
                        }

                        public void setPICMSST(String value) {
                            this.pICMSST = value;
                        }

                        public String getVICMSST() {
                            return vICMSST;
                        }

                        public void setVICMSST(String value) {
                            this.vICMSST = value;
                        }
                    }

                    // Anonymous type for ICMSSN500 with four children. It is laid out like ICMS60,
                    // with CSOSN in place of CST.
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {"orig", "csosn", "vBCSTRet", "vICMSSTRet"})
                    public static class ICMSSN500 {

                        @XmlElement(name = "orig")
                        protected String orig;
                        @XmlElement(name = "CSOSN")
                        protected String csosn;
                        @XmlElement(name = "vBCSTRet")
                        protected String vBCSTRet;
                        @XmlElement(name = "vICMSSTRet")
                        protected String vICMSSTRet;

                        public String getOrig() {
                            return orig;
                        }

                        public void setOrig(String value) {
                            this.orig = value;
                        }

                        public void setCSOSN(String value) {
                            this.csosn = value;
                        }

                        public String getVBCSTRet() {
                            return vBCSTRet;
                        }

                        public void setVBCSTRet(String value) {
                            this.vBCSTRet = value;
                        }

                        public String getVICMSSTRet() {
                            return vICMSSTRet;
                        }

                        public void setVICMSSTRet(String value) {
                            this.vICMSSTRet = value;
                        }
                    }

                    // Anonymous type for ICMSSN900 with fifteen children. It follows the ICMS90
                    // order, with vBC before pRedBC and CSOSN in place of CST, and then adds
                    // pCredSN and vCredICMSSN at the end.
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {"orig", "csosn", "modBC", "vBC", "pRedBC", "pICMS", "vICMS", "modBCST", "pMVAST", "pRedBCST", "vBCST", "pICMSST", "vICMSST", "pCredSN", "vCredICMSSN"})
                    public static class ICMSSN900 {

                        @XmlElement(name = "orig")
                        protected String orig;
                        @XmlElement(name = "CSOSN")
                        protected String csosn;
                        @XmlElement(name = "modBC")
                        protected String modBC;
                        // vBC precedes pRedBC here, as in ICMS90.
                        @XmlElement(name = "vBC")
                        protected String vBC;
                        @XmlElement(name = "pRedBC")
                        protected String pRedBC;
                        @XmlElement(name = "pICMS")
                        protected String pICMS;
                        @XmlElement(name = "vICMS")
                        protected String vICMS;
                        @XmlElement(name = "modBCST")
                        protected String modBCST;
                        @XmlElement(name = "pMVAST")
                        protected String pMVAST;
                        @XmlElement(name = "pRedBCST")
                        protected String pRedBCST;
                        @XmlElement(name = "vBCST")
                        protected String vBCST;
                        @XmlElement(name = "pICMSST")
                        protected String pICMSST;
                        @XmlElement(name = "vICMSST")
                        protected String vICMSST;
                        // pCredSN and vCredICMSSN are the last two children, after vICMSST.
                        @XmlElement(name = "pCredSN")
                        protected String pCredSN;
                        @XmlElement(name = "vCredICMSSN")
                        protected String vCredICMSSN;

                        public String getOrig() {
                            return orig;
                        }

                        public void setOrig(String value) {
                            this.orig = value;
                        }

                        public void setCSOSN(String value) {
                            this.csosn = value;
                        }

                        public String getModBC() {
                            return modBC;
                        }

                        public void setModBC(String value) {
                            this.modBC = value;
                        }

                        public String getVBC() {
                            return vBC;
                        }

                        public void setVBC(String value) {
                            this.vBC = value;
                        }

                        public String getPRedBC() {
                            return pRedBC;
                        }

                        public void setPRedBC(String value) {
                            this.pRedBC = value;
                        }

                        public String getPICMS() {
                            return pICMS;
                        }

                        public void setPICMS(String value) {
                            this.pICMS = value;
                        }

                        public String getVICMS() {
                            return vICMS;
                        }

                        public void setVICMS(String value) {
                            this.vICMS = value;
                        }

                        public String getModBCST() {
                            return modBCST;
                        }

                        public void setModBCST(String value) {
                            this.modBCST = value;
                        }

                        public void setPMVAST(String value) {
                            this.pMVAST = value;
                        }

                        public void setPRedBCST(String value) {
                            this.pRedBCST = value;
                        }

                        public String getVBCST() {
                            return vBCST;
                        }

                        public void setVBCST(String value) {
                            this.vBCST = value;
                        }

                        public String getPICMSST() {
                            return pICMSST;
                        }

                        public void setPICMSST(String value) {
                            this.pICMSST = value;
                        }

                        public String getVICMSST() {
                            return vICMSST;
                        }

                        public void setVICMSST(String value) {
                            this.vICMSST = value;
                        }

                        public String getPCredSN() {
                            return pCredSN;
                        }

                        public void setPCredSN(String value) {
                            this.pCredSN = value;
                        }

                        public String getVCredICMSSN() {
                            return vCredICMSSN;
                        }

                        public void setVCredICMSSN(String value) {
                            this.vCredICMSSN = value;
                        }
                    }
                }

                // Anonymous type for IPI with cEnq, then IPITrib and IPINT. Both alternatives are
                // separate fields, and nothing here makes them exclusive, so if both are set, both
                // are written, IPITrib first.
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {"cEnq", "ipiTrib", "ipint"})
                public static class IPI {

                    // cEnq is a plain string written before either alternative.
                    @XmlElement(name = "cEnq")
                    protected String cEnq;
                    // The field ipiTrib is written as IPITrib. propOrder uses the field name.
                    @XmlElement(name = "IPITrib")
                    protected IPITrib ipiTrib;
                    // The field ipint is written as IPINT, after IPITrib.
                    @XmlElement(name = "IPINT")
                    protected IPINT ipint;

                    public void setCEnq(String value) {
                        this.cEnq = value;
                    }

                    public IPITrib getIPITrib() {
                        return ipiTrib;
                    }

                    public void setIPITrib(IPITrib value) {
                        this.ipiTrib = value;
                    }

                    public IPINT getIPINT() {
                        return ipint;
                    }

                    public void setIPINT(IPINT value) {
                        this.ipint = value;
                    }

                    // Anonymous type for IPITrib with CST, vBC, pIPI and vIPI in that order. vIPI
                    // is stored as given and not computed from vBC and pIPI.
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {"cst", "vBC", "pIPI", "vIPI"})
                    public static class IPITrib {

                        @XmlElement(name = "CST")
                        protected String cst;
                        @XmlElement(name = "vBC")
                        protected String vBC;
                        @XmlElement(name = "pIPI")
                        protected String pIPI;
                        @XmlElement(name = "vIPI")
                        protected String vIPI;

                        public String getCST() {
                            return cst;
                        }

                        public void setCST(String value) {
                            this.cst = value;
                        }

                        public String getVBC() {
                            return vBC;
                        }

                        public void setVBC(String value) {
                            this.vBC = value;
                        }

                        public String getPIPI() {
                            return pIPI;
                        }

                        public void setPIPI(String value) {
                            this.pIPI = value;
                        }

                        public String getVIPI() {
                            return vIPI;
                        }

                        public void setVIPI(String value) {
                            this.vIPI = value;
                        }
                    }

                    // Anonymous type for IPINT with the single child CST.
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {"cst"})
                    public static class IPINT {

                        @XmlElement(name = "CST")
                        protected String cst;

                        public void setCST(String value) {
                            this.cst = value;
                        }
                    }
                }

                // Anonymous type for II with four strings: vBC, vDespAdu, vII and vIOF. Each is
                // written as stored.
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {"vBC", "vDespAdu", "vII", "vIOF"})
                public static class II {

                    @XmlElement(name = "vBC")
                    protected String vBC;
                    @XmlElement(name = "vDespAdu")
                    protected String vDespAdu;
                    @XmlElement(name = "vII")
                    protected String vII;
                    @XmlElement(name = "vIOF")
                    protected String vIOF;

                    public String getVBC() {
                        return vBC;
                    }

                    public void setVBC(String value) {
                        this.vBC = value;
                    }

                    public String getVDespAdu() {
                        return vDespAdu;
                    }

                    public void setVDespAdu(String value) {
                        this.vDespAdu = value;
                    }

                    public String getVII() {
                        return vII;
                    }

                    public void setVII(String value) {
                        this.vII = value;
                    }

                    public String getVIOF() {
                        return vIOF;
                    }

                    public void setVIOF(String value) {
                        this.vIOF = value;
                    }
                }

                // Anonymous type for PIS holding four alternatives: PISAliq, PISQtde, PISNT and
                // PISOutr. Nothing limits a PIS to one of them, and every non-null one is written
                // in that order.
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {"pisAliq", "pisQtde", "pisnt", "pisOutr"})
                public static class PIS {

                    @XmlElement(name = "PISAliq")
                    protected PISAliq pisAliq;
                    @XmlElement(name = "PISQtde")
                    protected PISQtde pisQtde;
                    @XmlElement(name = "PISNT")
                    protected PISNT pisnt;
                    @XmlElement(name = "PISOutr")
                    protected PISOutr pisOutr;

                    public void setPISAliq(PISAliq value) {
                        this.pisAliq = value;
                    }

                    public void setPISQtde(PISQtde value) {
                        this.pisQtde = value;
                    }

                    public void setPISNT(PISNT value) {
                        this.pisnt = value;
                    }

                    public void setPISOutr(PISOutr value) {
                        this.pisOutr = value;
                    }

                    // Anonymous type for PISAliq with CST, vBC, pPIS and vPIS. vPIS is not
                    // computed from vBC and pPIS.
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {"cst", "vBC", "pPIS", "vPIS"})
                    public static class PISAliq {

                        @XmlElement(name = "CST")
                        protected String cst;
                        @XmlElement(name = "vBC")
                        protected String vBC;
                        @XmlElement(name = "pPIS")
                        protected String pPIS;
                        @XmlElement(name = "vPIS")
                        protected String vPIS;

                        public String getCST() {
                            return cst;
                        }

                        public void setCST(String value) {
                            this.cst = value;
                        }

                        public String getVBC() {
                            return vBC;
                        }

                        public void setVBC(String value) {
                            this.vBC = value;
                        }

                        public String getPPIS() {
                            return pPIS;
                        }

                        public void setPPIS(String value) {
                            this.pPIS = value;
                        }

                        public String getVPIS() {
                            return vPIS;
                        }

                        public void setVPIS(String value) {
                            this.vPIS = value;
                        }
                    }

                    // Anonymous type for PISQtde with CST, qBCProd, vAliqProd and vPIS. The
                    // quantity-based values are stored as text, and nothing multiplies them.
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {"cst", "qBCProd", "vAliqProd", "vPIS"})
                    public static class PISQtde {

                        @XmlElement(name = "CST")
                        protected String cst;
                        @XmlElement(name = "qBCProd")
                        protected String qBCProd;
                        @XmlElement(name = "vAliqProd")
                        protected String vAliqProd;
                        @XmlElement(name = "vPIS")
                        protected String vPIS;

                        public void setCST(String value) {
                            this.cst = value;
                        }

                        public String getQBCProd() {
                            return qBCProd;
                        }

                        public void setQBCProd(String value) {
                            this.qBCProd = value;
                        }

                        public String getVAliqProd() {
                            return vAliqProd;
                        }

                        public void setVAliqProd(String value) {
                            this.vAliqProd = value;
                        }

                        public String getVPIS() {
                            return vPIS;
                        }

                        public void setVPIS(String value) {
                            this.vPIS = value;
                        }
                    }

                    // Anonymous type for PISNT with the single child CST.
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {"cst"})
                    public static class PISNT {

                        @XmlElement(name = "CST")
                        protected String cst;

                        public String getCST() {
                            return cst;
                        }

                        public void setCST(String value) {
                            this.cst = value;
                        }
                    }

                    // Anonymous type for PISOutr with six children. It combines the PISAliq values
                    // vBC and pPIS with the PISQtde values qBCProd and vAliqProd, and ends with
                    // vPIS.
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {"cst", "vBC", "pPIS", "qBCProd", "vAliqProd", "vPIS"})
                    public static class PISOutr {

                        @XmlElement(name = "CST")
                        protected String cst;
                        @XmlElement(name = "vBC")
                        protected String vBC;
                        @XmlElement(name = "pPIS")
                        protected String pPIS;
                        @XmlElement(name = "qBCProd")
                        protected String qBCProd;
                        @XmlElement(name = "vAliqProd")
                        protected String vAliqProd;
                        @XmlElement(name = "vPIS")
                        protected String vPIS;

                        public void setCST(String value) {
                            this.cst = value;
                        }

                        public String getVBC() {
                            return vBC;
                        }

                        public void setVBC(String value) {
                            this.vBC = value;
                        }

                        public String getPPIS() {
                            return pPIS;
                        }

                        public void setPPIS(String value) {
                            this.pPIS = value;
                        }

                        public String getQBCProd() {
                            return qBCProd;
                        }

                        public void setQBCProd(String value) {
                            this.qBCProd = value;
                        }

                        public String getVAliqProd() {
                            return vAliqProd;
                        }

                        public void setVAliqProd(String value) {
                            this.vAliqProd = value;
                        }

                        public String getVPIS() {
                            return vPIS;
                        }

                        public void setVPIS(String value) {
                            this.vPIS = value;
                        }
                    }
                }

                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {})
                public static class PISST {

                }

                // Anonymous type for COFINS with four alternatives laid out like those of PIS.
                // Each non-null one is written, in the order Aliq, Qtde, NT, Outr.
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {"cofinsAliq", "cofinsQtde", "cofinsnt", "cofinsOutr"})
                public static class COFINS {

                    @XmlElement(name = "COFINSAliq")
                    protected COFINSAliq cofinsAliq;
                    @XmlElement(name = "COFINSQtde")
                    protected COFINSQtde cofinsQtde;
                    @XmlElement(name = "COFINSNT")
                    protected COFINSNT cofinsnt;
                    @XmlElement(name = "COFINSOutr")
                    protected COFINSOutr cofinsOutr;

                    public void setCOFINSAliq(COFINSAliq value) {
                        this.cofinsAliq = value;
                    }

                    public void setCOFINSQtde(COFINSQtde value) {
                        this.cofinsQtde = value;
                    }

                    public void setCOFINSNT(COFINSNT value) {
                        this.cofinsnt = value;
                    }

                    public void setCOFINSOutr(COFINSOutr value) {
                        this.cofinsOutr = value;
                    }

                    // Anonymous type for COFINSAliq with CST, vBC, pCOFINS and vCOFINS. vCOFINS is
                    // not computed from the others.
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {"cst", "vBC", "pCOFINS", "vCOFINS"})
                    public static class COFINSAliq {

                        @XmlElement(name = "CST")
                        protected String cst;
                        @XmlElement(name = "vBC")
                        protected String vBC;
                        @XmlElement(name = "pCOFINS")
                        protected String pCOFINS;
                        @XmlElement(name = "vCOFINS")
                        protected String vCOFINS;

                        public String getCST() {
                            return cst;
                        }

                        public void setCST(String value) {
                            this.cst = value;
                        }

                        public String getVBC() {
                            return vBC;
                        }

                        public void setVBC(String value) {
                            this.vBC = value;
                        }

                        public String getPCOFINS() {
                            return pCOFINS;
                        }

                        public void setPCOFINS(String value) {
                            this.pCOFINS = value;
                        }

                        public String getVCOFINS() {
                            return vCOFINS;
                        }

                        public void setVCOFINS(String value) {
                            this.vCOFINS = value;
                        }
                    }

                    // Anonymous type for COFINSQtde with CST, qBCProd, vAliqProd and vCOFINS, all
                    // stored as text.
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {"cst", "qBCProd", "vAliqProd", "vCOFINS"})
                    public static class COFINSQtde {

                        @XmlElement(name = "CST")
                        protected String cst;
                        @XmlElement(name = "qBCProd")
                        protected String qBCProd;
                        @XmlElement(name = "vAliqProd")
                        protected String vAliqProd;
                        @XmlElement(name = "vCOFINS")
                        protected String vCOFINS;

                        public void setCST(String value) {
                            this.cst = value;
                        }

                        public String getQBCProd() {
                            return qBCProd;
                        }

                        public void setQBCProd(String value) {
                            this.qBCProd = value;
                        }

                        public String getVAliqProd() {
                            return vAliqProd;
                        }

                        public void setVAliqProd(String value) {
                            this.vAliqProd = value;
                        }

                        public String getVCOFINS() {
                            return vCOFINS;
                        }

                        public void setVCOFINS(String value) {
                            this.vCOFINS = value;
                        }
                    }

                    // Anonymous type for COFINSNT with the single child CST.
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {"cst"})
                    public static class COFINSNT {

                        @XmlElement(name = "CST")
                        protected String cst;

                        public String getCST() {
                            return cst;
                        }

                        public void setCST(String value) {
                            this.cst = value;
                        }
                    }

                    // Anonymous type for COFINSOutr with six children: vBC and pCOFINS, then
                    // qBCProd and vAliqProd, then vCOFINS.
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {"cst", "vBC", "pCOFINS", "qBCProd", "vAliqProd", "vCOFINS"})
                    public static class COFINSOutr {

                        @XmlElement(name = "CST")
                        protected String cst;
                        @XmlElement(name = "vBC")
                        protected String vBC;
                        @XmlElement(name = "pCOFINS")
                        protected String pCOFINS;
                        @XmlElement(name = "qBCProd")
                        protected String qBCProd;
                        @XmlElement(name = "vAliqProd")
                        protected String vAliqProd;
                        @XmlElement(name = "vCOFINS")
                        protected String vCOFINS;

                        public void setCST(String value) {
                            this.cst = value;
                        }

                        public String getVBC() {
                            return vBC;
                        }

                        public void setVBC(String value) {
                            this.vBC = value;
                        }

                        public String getPCOFINS() {
                            return pCOFINS;
                        }

                        public void setPCOFINS(String value) {
                            this.pCOFINS = value;
                        }

                        public String getQBCProd() {
                            return qBCProd;
                        }

                        public void setQBCProd(String value) {
                            this.qBCProd = value;
                        }

                        public String getVAliqProd() {
                            return vAliqProd;
                        }

                        public void setVAliqProd(String value) {
                            this.vAliqProd = value;
                        }

                        public String getVCOFINS() {
                            return vCOFINS;
                        }

                        public void setVCOFINS(String value) {
                            this.vCOFINS = value;
                        }
                    }
                }

                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {})
                public static class COFINSST {

                }

                // Anonymous type for ISSQN with six children: vBC, vAliq, vISSQN, cMunFG,
                // cListServ and cSitTrib. vISSQN is not derived from vBC and vAliq.
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {"vBC", "vAliq", "vISSQN", "cMunFG", "cListServ", "cSitTrib"})
                public static class ISSQN {

                    @XmlElement(name = "vBC")
                    protected String vBC;
                    @XmlElement(name = "vAliq")
                    protected String vAliq;
                    @XmlElement(name = "vISSQN")
                    protected String vISSQN;
                    // This cMunFG belongs to the item's ISSQN and is independent of Ide.cMunFG.
                    @XmlElement(name = "cMunFG")
                    protected String cMunFG;
                    @XmlElement(name = "cListServ")
                    protected String cListServ;
                    @XmlElement(name = "cSitTrib")
                    protected String cSitTrib;

                    public String getVBC() {
                        return vBC;
                    }

                    public void setVBC(String value) {
                        this.vBC = value;
                    }

                    public String getVAliq() {
                        return vAliq;
                    }

                    public void setVAliq(String value) {
                        this.vAliq = value;
                    }

                    public String getVISSQN() {
                        return vISSQN;
                    }

                    public void setVISSQN(String value) {
                        this.vISSQN = value;
                    }

                    public String getCMunFG() {
                        return cMunFG;
                    }

                    public void setCMunFG(String value) {
                        this.cMunFG = value;
                    }

                    public String getCListServ() {
                        return cListServ;
                    }

                    public void setCListServ(String value) {
                        this.cListServ = value;
                    }

                    public String getCSitTrib() {
                        return cSitTrib;
                    }

                    public void setCSitTrib(String value) {
                        this.cSitTrib = value;
                    }
                }
            }
        }

        // Anonymous type for total with three groups in the order ICMSTot, ISSQNtot, retTrib. Each
        // is omitted while null.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"icmsTot", "issqNtot", "retTrib"})
        public static class Total {

            @XmlElement(name = "ICMSTot")
            protected ICMSTot icmsTot;
            @XmlElement(name = "ISSQNtot")
            protected ISSQNtot issqNtot;
            @XmlElement(name = "retTrib")
            protected RetTrib retTrib;

            public ICMSTot getICMSTot() {
                return icmsTot;
            }

            public void setICMSTot(ICMSTot value) {
                this.icmsTot = value;
            }

            public ISSQNtot getISSQNtot() {
                return issqNtot;
            }

            public void setISSQNtot(ISSQNtot value) {
                this.issqNtot = value;
            }

            public void setRetTrib(RetTrib value) {
                this.retTrib = value;
            }

            // Anonymous type for ICMSTot with fourteen children, from vBC to vNF. Every total is a
            // string that is set directly, and nothing here sums the det items. Keeping these
            // values in step with the items is up to the caller.
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {"vBC", "vICMS", "vBCST", "vST", "vProd", "vFrete", "vSeg", "vDesc", "vII", "vIPI", "vPIS", "vCOFINS", "vOutro", "vNF"})
            public static class ICMSTot {

                // vBC and vICMS open the totals.
                @XmlElement(name = "vBC")
                protected String vBC;
                @XmlElement(name = "vICMS")
                protected String vICMS;
                // vBCST and vST follow vICMS in that order.
                @XmlElement(name = "vBCST")
                protected String vBCST;
                @XmlElement(name = "vST")
                protected String vST;
                // vProd through vOutro are written in propOrder order, with vII, vIPI, vPIS and
                // vCOFINS between vDesc and vOutro.
                @XmlElement(name = "vProd")
                protected String vProd;
                @XmlElement(name = "vFrete")
                protected String vFrete;
                @XmlElement(name = "vSeg")
                protected String vSeg;
                @XmlElement(name = "vDesc")
                protected String vDesc;
                @XmlElement(name = "vII")
                protected String vII;
                @XmlElement(name = "vIPI")
                protected String vIPI;
                @XmlElement(name = "vPIS")
                protected String vPIS;
                @XmlElement(name = "vCOFINS")
                protected String vCOFINS;
                @XmlElement(name = "vOutro")
                protected String vOutro;
                // vNF is the last child of ICMSTot. It is not computed from the other values.
                @XmlElement(name = "vNF")
                protected String vNF;

                public String getVBC() {
                    return vBC;
                }

                public void setVBC(String value) {
                    this.vBC = value;
                }

                public String getVICMS() {
                    return vICMS;
                }

                public void setVICMS(String value) {
                    this.vICMS = value;
                }

                public String getVBCST() {
                    return vBCST;
                }

                public void setVBCST(String value) {
                    this.vBCST = value;
                }

                public String getVST() {
                    return vST;
                }

                public void setVST(String value) {
                    this.vST = value;
                }

                public String getVProd() {
                    return vProd;
                }

                public void setVProd(String value) {
                    this.vProd = value;
                }

                public String getVFrete() {
                    return vFrete;
                }

                public void setVFrete(String value) {
                    this.vFrete = value;
                }

                public String getVSeg() {
                    return vSeg;
                }

                public void setVSeg(String value) {
                    this.vSeg = value;
                }

                public String getVDesc() {
                    return vDesc;
                }

                public void setVDesc(String value) {
                    this.vDesc = value;
                }

                public String getVII() {
                    return vII;
                }

                public void setVII(String value) {
                    this.vII = value;
                }

                public String getVIPI() {
                    return vIPI;
                }

                public void setVIPI(String value) {
                    this.vIPI = value;
                }

                public String getVPIS() {
                    return vPIS;
                }

                public void setVPIS(String value) {
                    this.vPIS = value;
                }

                public String getVCOFINS() {
                    return vCOFINS;
                }

                public void setVCOFINS(String value) {
                    this.vCOFINS = value;
                }

                public String getVOutro() {
                    return vOutro;
                }

                public void setVOutro(String value) {
                    this.vOutro = value;
                }

                public String getVNF() {
                    return vNF;
                }

                public void setVNF(String value) {
                    this.vNF = value;
                }
            }

            // Anonymous type for ISSQNtot with five children: vServ, vBC, vISS, vPIS and vCOFINS,
            // each stored as text.
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {"vServ", "vBC", "vISS", "vPIS", "vCOFINS"})
            public static class ISSQNtot {

                @XmlElement(name = "vServ")
                protected String vServ;
                @XmlElement(name = "vBC")
                protected String vBC;
                @XmlElement(name = "vISS")
                protected String vISS;
                @XmlElement(name = "vPIS")
                protected String vPIS;
                @XmlElement(name = "vCOFINS")
                protected String vCOFINS;

                public String getVServ() {
                    return vServ;
                }

                public void setVServ(String value) {
                    this.vServ = value;
                }

                public String getVBC() {
                    return vBC;
                }

                public void setVBC(String value) {
                    this.vBC = value;
                }

                public String getVISS() {
                    return vISS;
                }

                public void setVISS(String value) {
                    this.vISS = value;
                }

                public String getVPIS() {
                    return vPIS;
                }

                public String getVCOFINS() {
                    return vCOFINS;
                }
            }

            // Anonymous type for retTrib with seven strings, from vRetPIS to vRetPrev, written in
            // propOrder order.
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {"vRetPIS", "vRetCOFINS", "vRetCSLL", "vBCIRRF", "vIRRF", "vBCRetPrev", "vRetPrev"})
            public static class RetTrib {

                @XmlElement(name = "vRetPIS")
                protected String vRetPIS;
                @XmlElement(name = "vRetCOFINS")
                protected String vRetCOFINS;
                @XmlElement(name = "vRetCSLL")
                protected String vRetCSLL;
                @XmlElement(name = "vBCIRRF")
                protected String vBCIRRF;
                @XmlElement(name = "vIRRF")
                protected String vIRRF;
                @XmlElement(name = "vBCRetPrev")
                protected String vBCRetPrev;
                @XmlElement(name = "vRetPrev")
                protected String vRetPrev;

                public String getVRetPIS() {
                    return vRetPIS;
                }

                public void setVRetPIS(String value) {
                    this.vRetPIS = value;
                }

                public String getVRetCOFINS() {
                    return vRetCOFINS;
                }

                public void setVRetCOFINS(String value) {
                    this.vRetCOFINS = value;
                }

                public String getVRetCSLL() {
                    return vRetCSLL;
                }

                public void setVRetCSLL(String value) {
                    this.vRetCSLL = value;
                }

                public String getVBCIRRF() {
                    return vBCIRRF;
                }

                public void setVBCIRRF(String value) {
                    this.vBCIRRF = value;
                }

                public String getVIRRF() {
                    return vIRRF;
                }

                public void setVIRRF(String value) {
                    this.vIRRF = value;
                }

                public String getVBCRetPrev() {
                    return vBCRetPrev;
                }

                public void setVBCRetPrev(String value) {
                    this.vBCRetPrev = value;
                }

                public String getVRetPrev() {
                    return vRetPrev;
                }

                public void setVRetPrev(String value) {
                    this.vRetPrev = value;
                }
            }
        }

        // Anonymous type for transp with modFrete, one transporta group, and then any number of
        // vol entries.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"modFrete", "transporta", "vol"})
        public static class Transp {

            // modFrete is a plain string that opens transp.
            @XmlElement(name = "modFrete")
            protected String modFrete;
            @XmlElement(name = "transporta")
            protected Transporta transporta;
            // Each Vol in this list becomes one vol element after transporta, in list order.
            @XmlElement(name = "vol")
            protected List<Vol> vol;

            public void setModFrete(String value) {
                this.modFrete = value;
            }

            public void setTransporta(Transporta value) {
                this.transporta = value;
            }

            // Creates the vol list on first access and returns the same live list afterwards. An
            // empty list writes no vol element.
            public List<Vol> getVol() {
                if (vol == null) {
                    vol = new ArrayList<Vol>();
                }
                return this.vol;
            }

            // Anonymous type for transporta with seven children: CNPJ, CPF, xNome, IE, xEnder,
            // xMun and UF. The address is the single string xEnder rather than a TEndereco.
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {"cnpj", "cpf", "xNome", "ie", "xEnder", "xMun", "uf"})
            public static class Transporta {

                @XmlElement(name = "CNPJ")
                protected String cnpj;
                @XmlElement(name = "CPF")
                protected String cpf;
                @XmlElement(name = "xNome")
                protected String xNome;
                @XmlElement(name = "IE")
                protected String ie;
                // xEnder holds the whole address as one string, placed between IE and xMun.
                @XmlElement(name = "xEnder")
                protected String xEnder;
                @XmlElement(name = "xMun")
                protected String xMun;
                // Typed TUf and written as UF, last in transporta.
                @XmlElement(name = "UF")
                protected TUf uf;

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

                public String getXNome() {
                    return xNome;
                }

                public void setXNome(String value) {
                    this.xNome = value;
                }

                public String getIE() {
                    return ie;
                }

                public void setIE(String value) {
                    this.ie = value;
                }

                public String getXEnder() {
                    return xEnder;
                }

                public void setXEnder(String value) {
                    this.xEnder = value;
                }

                public String getXMun() {
                    return xMun;
                }

                public void setXMun(String value) {
                    this.xMun = value;
                }

                public TUf getUF() {
                    return uf;
                }

                public void setUF(TUf value) {
                    this.uf = value;
                }
            }

            // Anonymous type for one vol entry with six strings: qVol, esp, marca, nVol, pesoL and
            // pesoB.
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {"qVol", "esp", "marca", "nVol", "pesoL", "pesoB"})
            public static class Vol {

                // qVol is stored as text, and nothing checks it against the number of vol entries.
                @XmlElement(name = "qVol")
                protected String qVol;
                @XmlElement(name = "esp")
                protected String esp;
                @XmlElement(name = "marca")
                protected String marca;
                @XmlElement(name = "nVol")
                protected String nVol;
                // pesoL and pesoB are independent strings, and neither is compared to the other.
                @XmlElement(name = "pesoL")
                protected String pesoL;
                @XmlElement(name = "pesoB")
                protected String pesoB;

                public String getQVol() {
                    return qVol;
                }

                public void setQVol(String value) {
                    this.qVol = value;
                }

                public String getEsp() {
                    return esp;
                }

                public void setEsp(String value) {
                    this.esp = value;
                }

                public String getMarca() {
                    return marca;
                }

                public void setMarca(String value) {
                    this.marca = value;
                }

                public String getNVol() {
                    return nVol;
                }

                public void setNVol(String value) {
                    this.nVol = value;
                }

                public String getPesoL() {
                    return pesoL;
                }

                public void setPesoL(String value) {
                    this.pesoL = value;
                }

                public String getPesoB() {
                    return pesoB;
                }

                public void setPesoB(String value) {
                    this.pesoB = value;
                }
            }
        }

        // Anonymous type for cobr with one fat group followed by any number of dup entries.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"fat", "dup"})
        public static class Cobr {

            // fat is written before all dup entries and is omitted while null.
            @XmlElement(name = "fat")
            protected Fat fat;
            // Each Dup in this list becomes one dup element after fat, in list order.
            @XmlElement(name = "dup")
            protected List<Dup> dup;

            public Fat getFat() {
                return fat;
            }

            public void setFat(Fat value) {
                this.fat = value;
            }

            // Creates the dup list on first access and returns the same live list afterwards, for
            // callers to fill.
            public List<Dup> getDup() {
                if (dup == null) {
                    dup = new ArrayList<Dup>();
                }
                return this.dup;
            }

            // Anonymous type for fat with nFat, vOrig, vDesc and vLiq in that order.
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {"nFat", "vOrig", "vDesc", "vLiq"})
            public static class Fat {

                @XmlElement(name = "nFat")
                protected String nFat;
                @XmlElement(name = "vOrig")
                protected String vOrig;
                @XmlElement(name = "vDesc")
                protected String vDesc;
                // vLiq is stored as given and is not derived from vOrig and vDesc.
                @XmlElement(name = "vLiq")
                protected String vLiq;

                public String getNFat() {
                    return nFat;
                }

                public void setNFat(String value) {
                    this.nFat = value;
                }

                public String getVOrig() {
                    return vOrig;
                }

                public void setVOrig(String value) {
                    this.vOrig = value;
                }

                public String getVDesc() {
                    return vDesc;
                }

                public void setVDesc(String value) {
                    this.vDesc = value;
                }

                public String getVLiq() {
                    return vLiq;
                }

                public void setVLiq(String value) {
                    this.vLiq = value;
                }
            }

            // Anonymous type for one dup entry with nDup, dVenc and vDup in that order.
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {"nDup", "dVenc", "vDup"})
            public static class Dup {

                @XmlElement(name = "nDup")
                protected String nDup;
                // dVenc is a string, so JAXB applies no date formatting to it.
                @XmlElement(name = "dVenc")
                protected String dVenc;
                @XmlElement(name = "vDup")
                protected String vDup;

                public String getNDup() {
                    return nDup;
                }

                public void setNDup(String value) {
                    this.nDup = value;
                }

                public String getDVenc() {
                    return dVenc;
                }

                public void setDVenc(String value) {
                    this.dVenc = value;
                }

                public String getVDup() {
                    return vDup;
                }

                public void setVDup(String value) {
                    this.vDup = value;
                }
            }
        }

        // Anonymous type for infAdic with infAdFisco, infCpl and then any obsCont entries, in that
        // order.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"infAdFisco", "infCpl", "obsCont"})
        public static class InfAdic {

            // infAdFisco and infCpl are free text written verbatim. JAXB only escapes XML special
            // characters.
            @XmlElement(name = "infAdFisco")
            protected String infAdFisco;
            @XmlElement(name = "infCpl")
            protected String infCpl;
            // Each item of this list becomes one obsCont element after infCpl.
            @XmlElement(name = "obsCont")
            protected List<ObsCont> obsCont;

            public String getInfAdFisco() {
                return infAdFisco;
            }

            public void setInfAdFisco(String value) {
                this.infAdFisco = value;
            }

            public String getInfCpl() {
                return infCpl;
            }

            public void setInfCpl(String value) {
                this.infCpl = value;
            }

            // Creates the obsCont list on first access and returns the same live list afterwards.
            public List<ObsCont> getObsCont() {
                if (obsCont == null) {
                    obsCont = new ArrayList<ObsCont>();
                }
                return this.obsCont;
            }

            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {})
            public static class ObsCont {

            }
        }

        // Anonymous type for exporta with UFEmbarq and xLocEmbarq in that order.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"ufEmbarq", "xLocEmbarq"})
        public static class Exporta {

            // Typed TUf, unlike the issuer's state, which uses TUfEmi. The field ufEmbarq is
            // written as UFEmbarq.
            @XmlElement(name = "UFEmbarq")
            protected TUf ufEmbarq;
            @XmlElement(name = "xLocEmbarq")
            protected String xLocEmbarq;

            public TUf getUFEmbarq() {
                return ufEmbarq;
            }

            public void setUFEmbarq(TUf value) {
                this.ufEmbarq = value;
            }

            public String getXLocEmbarq() {
                return xLocEmbarq;
            }

            public void setXLocEmbarq(String value) {
                this.xLocEmbarq = value;
            }
        }
    }
}
