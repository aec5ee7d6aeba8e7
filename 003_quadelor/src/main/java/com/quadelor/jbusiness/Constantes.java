/*
 * Holds the application version text and bit flags for balance options.
 */
package com.quadelor.jbusiness;

public abstract interface Constantes {

    public static final String VERSAO_NUM = "7.03.02";

    public static final String VERSAO_CHAR = "c";

    public static final String VERSAO_BETA = "";

    /**
     * The beta suffix adds a space only when VERSAO_BETA is non-empty; as set, Versao is
     * "7.03.02c".
     */
    public static final String Versao = VERSAO_NUM + VERSAO_CHAR + (VERSAO_BETA.isEmpty() ? "" : " ");

    /**
     * Each flag is a distinct power of two, so options combine with bitwise OR and are tested with
     * AND, e.g. CtBalEfeDeb | CtBalEfeCre = 3.
     */
    public static final int CtBalEfeDeb = 1;

    public static final int CtBalEfeCre = 2;

    public static final int CtBalPreDeb = 4;

    public static final int CtBalPreCre = 8;

    public static final int CtBalResDeb = 16;

    public static final int CtBalResCre = 32;

    public static final int CtBalShSldZ = 64;

    public static final int CtBalSldDif = 128;

    public static final int CtBalPlanCt = 256;

    public static final int CtBalBalanc = 512;

    public static final String CHAVE_CRIPTO = "CHANGE_ME_CRYPTO_KEY";

}
