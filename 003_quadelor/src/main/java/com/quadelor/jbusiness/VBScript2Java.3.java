package com.quadelor.jbusiness;

import com.quadelor.jbusiness.uteis.UtilString;
import java.util.HashMap;
import java.util.Vector;

/**
* <p>  Essa classe serve para a conversão de código VBScript para Java
*    (e consequentemente JavaScript) </p>
*/

public class VBScript2Java
{
    private Token tag=new Token(); //Cada elemento léxico a ser convertido dentro do ScriptSource
    private int i=0; //ponteiro para percurso em ScriptSource
    private String res=""; //String onde vai ser armazenado o código original convertido para Java
    private String classe=""; //Guarda a classe do último elemento léxico convertido

    private Vector<Variavel> parametros; //lista de parametros que serão usados na resolução do algoritmo
    private HashMap<Integer, Resultado> cacheResults; //cache de resultados para otimizar o processo de conversão de um statment

    private String var;

    /**
     * A converted fragment spanning source positions prevI to nextI, with its class and Java text,
     * so that reparsing from the same start can be skipped.
     */
    class Resultado implements Comparable
    {
        public int prevI,nextI; //indices iniciais e finais de uso do resultado
        public String classe; //classe do resultado
        public String res; //codigo convertido desse trecho

        public Resultado(int prevI,int nextI,String classe,String res)
        {
            this.prevI=prevI;
            this.nextI=nextI;
            this.classe=classe;
            this.res=res;
        }

        /**
         * Orders by larger prevI first. When prevI is equal and both nextI are non-zero, the
         * smaller nextI comes first. If either nextI is 0, the results compare as equal.
         */
        @Override
        public int compareTo(Object o)
        {
            if (((Resultado)o).prevI>prevI)
                return 1;
            if (((Resultado)o).prevI<prevI)
                return -1;

            if (((Resultado)o).nextI!=0 && nextI!=0)
            {
                if (((Resultado)o).nextI>nextI)
                    return -1;
                if (((Resultado)o).nextI<nextI)
                    return +1;

                return 0;
            }

            return 0;
        }
    }


    /**
    * Tenta converter um 'SelectCase'
    * <BNF> <SelectCase> ::= "Select" "Case" <Expressao> <Comment>? <CrLf> ( "Case" (<ConstanteString>|<ConstanteNumerica>|"Else") (<Statment>|<Comment>|<CrLf>)* | <CrLf> | <Comment> )* "End" "Select" </BNF>
    * @return true se um statment 'select case' foi enocntrado
    */

    private boolean convertSelectCase()
    {
        // A result cached under this start position short-circuits the parse. The put at the end
        // stores it under iSaved for that purpose.
        if (inCache())
            return true;

        int iSaved=i;


        if (!convertRwSelect())
        {
            i=iSaved;
            return false;
        }
        if (!convertRwCase())
        {
            i=iSaved;
            return false;
        }
        if (!convertExpressao())
        {
            i=iSaved;
            return false;
        }


        // These are saved now because every later convert call overwrites the fields res and
        // classe.
        String expressao=res;
        String expClasse=classe;

        // This local res shadows the field. It collects the whole translation, while this.res only
        // holds the last piece parsed.
        String res="";

        if (convertComment())
        {
            res=this.res;
        }

        
        if(!convertCrLf())
            return false;

        int contCases=1;

        do
        {
            if (convertRwEndSelect()) break;

            if (convertRwCase())
            {
                // A Case is only accepted if its constant type matches the class of the Select
                // expression. Strings compare with compareTo()==0 and Integer compares with ==.
                // For example, Case "A" on expression x becomes if ((x).compareTo("A")==0).
                if (expClasse.compareTo("java.lang.String")==0 && convertConstanteString())
                {
                    this.res="("+expressao+").compareTo("+this.res+")==0";
                    this.res="if ("+this.res+")";
                }
                else if (expClasse.compareTo(Integer.class.getName())==0 && convertConstanteNumerica())
                {
                    this.res="("+expressao+")=="+this.res;
                    this.res="if ("+this.res+")";
                }
                else if (convertRwElse())
                {
                    // Case Else produces no condition, so it becomes a plain " else {" block.
                    this.res="";
                }
                else
                    trataErro("Era esperado constante numérica, constante String ou 'Else'");

                // The first Case opens with "if". Later cases are chained with " else " so that
                // only one branch runs.
                if (contCases==1)
                    res+=this.res;
                else
                    res+=" else "+this.res;

                String declaracao=" {";
                contCases++;
                do
                {
                    showLinha();
                    if (convertCrLf())
                    {
                        declaracao+="";
                    }
                    else if (convertStatment() || convertComment())
                    {
                        // Every line of the nested translation is prefixed with
                        // UtilString.num2Space(4) for indentation.
                        declaracao+="\n"+this.res.replaceAll("(?m)^", UtilString.num2Space(4));
                    }
                    else
                    {
                        int iSaved2=i;

                        // The next Case or End Select ends the current block. i is then restored
                        // to iSaved2 so the outer loop reads that token again.
                        if (!convertRwCase() && !convertRwEndSelect())
                        {
                            trataErro("Erro na conversão do comando 'Select Case'. Era esperado 'case' ou 'end select'. Expressão encontrada: '"+getExpressaoSeguinte()+"'.");
                            return false;
                        }
                        else
                        {
                            i=iSaved2;
                            declaracao+="\n}";
                            res+=declaracao;
                            break;
                        }
                    }
                }
                while(true);
            }
            else if (convertCrLf() || convertComment())
            {
                res+=this.res;
            }
            else
            {
                trataErro("Expressão '"+getExpressaoSeguinte()+"' não reconhecida no comando 'Select case'.");
                return false;
            }
        }
        while(true);

        this.res=res;
        // A Select Case yields no value, so its class is null.
        this.classe=null;

        Resultado rslt=new Resultado(iSaved, i, classe, this.res);
        cacheResults.put(iSaved, rslt);

        return true;
    }


    /**
     * This consumes the two words End Select together. If either is missing, nothing is consumed.
     */
    private boolean convertRwEndSelect()
    {
        int iSaved=i;

        if (!convertRwEnd())
        {
            i=iSaved;
            return false;
        }
        if (!convertRwSelect())
        {
            i=iSaved;
            return false;
        }

        res="";
        classe=null;

        return true;
    }


    /**
     * Each convertRw method reads one tag and restores i on a mismatch. This lets callers try
     * alternatives without losing their position.
     */
    private boolean convertRwSelect()
    {
        int iSaved=i;

        nexTag();
        if (!tag.is("rw","select"))
        {
            i=iSaved;
            return false;
        }
        return true;
    }

    /*
     <BNF> <DoLoopWhile> ::= "do" (["While"|"Until"] <Expressao>)? <CrLf> ((<Stament>|<CrLf>) <CrLf>)* "loop" (["While"|"Until"] <Expressao>)? </BNF>
     */
    private boolean convertRwDo()
    {
        int iSaved=i;

        nexTag();

        if (!tag.is("rw","do"))
        {
            i=iSaved;
            return false;
        }
        return true;
    }

    private boolean convertRwWhile()
    {
        int iSaved=i;

        nexTag();
        if (!tag.is("rw","while"))
        {
            i=iSaved;
            return false;
        }
        return true;
    }

    private boolean convertRwUntil()
    {
        int iSaved=i;
        nexTag();
        if (!tag.is("rw","until"))
        {
            i=iSaved;
            return false;
        }
        return true;
    }



    private boolean convertRwLoop()
    {
        int iSaved=i;
        nexTag();
        if (!tag.is("rw","loop"))
        {
            i=iSaved;
            return false;
        }
        return true;
    }

    private boolean convertRwCase()
    {
        int iSaved=i;
        nexTag();
        if (!tag.is("rw","case"))
        {
            i=iSaved;
            return false;
        }
        return true;
    }

    /**
    * <BNF> <For> ::= "for" <Identificador> <-eq> Expressao <to> <Expressao>  <CrLf> (<Stament> <CrLf>)* "next" <Identificador>    </BNF>
    */
    private boolean convertFor()
    {
        // This translates to a Java for loop with an inclusive upper bound and a step of 1. For
        // example, For k = 1 To 10 becomes for(int k=1; k<=10; k++) {.
        if (inCache())
            return true;

        int iSaved=i;

        if (!convertRwFor())
        {
            i=iSaved;
            return false;
        }

        if (!convertIdentificador())
        {
            trataErro("Variável era esperada");

            i=iSaved;
            return false;
        }

        String variavel=res;

        Variavel var=getVariavel(variavel);
        // The loop variable is typed as Integer unless it already has a class, matching the int
        // declared in the generated loop.
        if (var.classe==null)
            var.classe=Integer.class.getName();

        if (!convertOpEqual())
        {
            i=iSaved;
            return false;
        }

        if (!convertExpressaoAritimetica(true))
        {
            i=iSaved;
            return false;
        }

        String forBeg=res;

        if (!convertRwTo())
        {
            i=iSaved;
            return false;
        }


        if (!convertExpressaoAritimetica(true))
        {
            i=iSaved;
            return false;
        }

        String forEnd=res;

        if(!convertCrLf())
        {
            i=iSaved;
            return false;
        }

        //for(int I=inicial; I<=final; I++)

        String declaracao="for(int "+variavel+"="+forBeg+"; "+variavel+"<="+forEnd+"; "+variavel+"++) {";

        do
        {
            showLinha();
            if (convertCrLf())
            {
                declaracao+="";
            }
            else if (convertStatment() || convertComment())
            {
                declaracao+="\n"+this.res.replaceAll("(?m)^", UtilString.num2Space(4));
            }
            else if (convertRwNext())
            {
                // The identifier after Next is consumed, but its result is not used.
                convertIdentificador();
                declaracao+="\n}";
                res=declaracao;
                classe=null;
                // The cache entry is keyed by the position of For and covers everything up to
                // Next.
                Resultado rslt=new Resultado(iSaved, i, classe, res);
                cacheResults.put(iSaved, rslt);
                return true;
            }
            else if(!convertCrLf())
            {
                trataErro("Esperada variável:'"+variavel+"'");
            }
            else
            {
                trataErro("Esperado fim de linha, statment ou comentário");
            }
        }
        while(true);
    }


    private boolean convertRwFor()
    {
        int iSaved=i;
        nexTag();
        if (!tag.is("rw","for"))
        {
            i=iSaved;
            return false;
        }
        return true;
    }

    private boolean convertRwNext()
    {
        int iSaved=i;
        nexTag();
        if (!tag.is("rw","next"))
        {
            i=iSaved;
            return false;
        }
        return true;
    }

    private boolean convertRwTo()
    {
        int iSaved=i;
        nexTag();
        if (!tag.is("rw","to"))
        {
            i=iSaved;
            return false;
        }
        return true;
    }










    /*
     <BNF> <Procedure> ::= <Identificador> ( <OpenParenteses> <Parametros> <CloseParenteses> )? </BNF>
     */
    private boolean convertProcedure()
    {
        // Translators are tried in order, and the first one that returns true supplies res and
        // classe. traduzProcedureDeclarada is always tried last.
        if (inCache())
            return true;

        int iSaved=i;

        if (!convertIdentificador())
        {
            i=iSaved;
            return false;
        }


        String nomeProcedure=res;
        String classeProcedure=classe;


        // This is cleared so that the list only holds this call's arguments, which are registered
        // below.
        parametros.clear();


        if (convertOpOpenParenteses())
        {
            if (!convertParametros())
            {
                i=iSaved;
                return false;
            }
            if (!convertOpCloseParenteses())
            {
                i=iSaved;
                return false;
            }

            if (!traduzProcedureF9(classeProcedure, nomeProcedure) &&
            !traduzProcedureCarregado(classeProcedure, nomeProcedure) &&
            !traduzProcedureModificado(classeProcedure, nomeProcedure) &&
            !traduzProcedureTarefaCancelada(classeProcedure, nomeProcedure) &&
            !traduzProcedureMensagem(classeProcedure, nomeProcedure) &&
            !traduzProcedureExecTarefaAux(classeProcedure, nomeProcedure) &&
            !traduzProcedureConnExecute(classeProcedure, nomeProcedure) &&
            !traduzProcedureFormExecute(classeProcedure, nomeProcedure) &&
            !traduzProcedureUtilsChartExecute(classeProcedure, nomeProcedure) &&
            !traduzProcedureDeclarada(classeProcedure, nomeProcedure)
            )
            {
                i=iSaved;
                return false;
            }
        }
        else
        {
            int iSaved2=i;
            // A comma right after the name means the arguments are not parsed. i is restored
            // either way, so the comma stays for whoever reads next.
            if (!convertOpComma())
            {
                i=iSaved2;

                if (!convertParametros())
                {
                    i=iSaved;
                    return false;
                }

            }
            else
                i=iSaved2;

            // The form without parentheses also accepts F9Ctrl, MoveFirst, MoveNext, RstClose,
            // CancelaImpressao and ExecRelatorio. The form with parentheses does not try them.
            if (!traduzProcedureF9(classeProcedure, nomeProcedure) &&
            !traduzProcedureF9Ctrl(classeProcedure, nomeProcedure) &&
            !traduzProcedureCarregado(classeProcedure, nomeProcedure) &&
            !traduzProcedureModificado(classeProcedure, nomeProcedure) &&
            !traduzProcedureTarefaCancelada(classeProcedure, nomeProcedure) &&
            !traduzProcedureMensagem(classeProcedure, nomeProcedure) &&
            !traduzProcedureExecTarefaAux(classeProcedure, nomeProcedure) &&
            !traduzProcedureMoveFirst(classeProcedure, nomeProcedure) &&
            !traduzProcedureMoveNext(classeProcedure, nomeProcedure) &&
            !traduzProcedureRstClose(classeProcedure, nomeProcedure) &&
            !traduzProcedureConnExecute(classeProcedure, nomeProcedure) &&
            !traduzProcedureFormExecute(classeProcedure, nomeProcedure) &&
            !traduzProcedureUtilsChartExecute(classeProcedure, nomeProcedure) &&
            !traduzProcedureCancelaImpressao(classeProcedure, nomeProcedure) &&
            !traduzProcedureExecRelatorio(classeProcedure, nomeProcedure) &&
            !traduzProcedureDeclarada(classeProcedure, nomeProcedure)
            )
            {
                i=iSaved;
                return false;
            }


        }

        int p;
        // Each argument is registered by position under the procedure name. For example, the
        // arguments of Foo become Foo[0] and Foo[1], each with its own class.
        for(Variavel var:parametros)
        {
            p=parametros.indexOf(var);
            addVariavel(nomeProcedure+"["+p+"]", var.classe, 0);
        }


        Resultado rslt=new Resultado(iSaved, i, classe, res);
        cacheResults.put(iSaved, rslt);
        return true;
    }


}
