/*
 * Holds a set of ICMS values as plain mutable state. Each field has a getter and a setter, and no
 * method computes, validates or links one field to another. Callers fill values through the
 * setters and read them back through the getters in any order. Only two getters change what they
 * return: getSIMPLES_NACIONAL replaces null or empty with "T", and getMOTIVO_DESONERACAO turns an
 * empty string into null. Setters store the given reference as it is, null included, so the caller
 * and this object then refer to the same BigDecimalEx or String.
 */
package br.com.soldanex.tributacao;

import br.com.soldanex.utils.BigDecimalEx;

/**
 * There is no explicit constructor, so a new instance gets exactly the field initialisers below.
 * Every BigDecimalEx field starts as its own new object, so two fresh instances share none of them
 * until a setter puts a shared reference in.
 */
public class TributacaoICMS {
    /**
     * Starts as an empty string rather than null, and its getter returns it unchanged, so an
     * instance nobody has set yields "".
     */
    private String CST_CSOSN="";
    /**
     * Defaults to "S". Like the other flag-style fields here it is a free-form String, and the
     * setter accepts any value, null included, without checking it.
     */
    private String DESTACAR="S";
    /**
     * Defaults to "T", and getSIMPLES_NACIONAL also falls back to "T" for null or empty. If either
     * default changes, change the other too, or an unset field and a field cleared to "" will
     * report different values.
     */
    private String SIMPLES_NACIONAL="T";
    /**
     * Held as text with the default "3", unlike ST_MODALIDADE below, which starts empty.
     */
    private String MODALIDADE="3";
    /**
     * BASE, ALIQUOTA, ALIQUOTA_REDUCAO and VALOR are stored side by side, but nothing here derives
     * VALOR from the others, so the caller must set each one itself.
     */
    private BigDecimalEx BASE = new BigDecimalEx();
    private BigDecimalEx ALIQUOTA = new BigDecimalEx();
    private BigDecimalEx ALIQUOTA_REDUCAO = new BigDecimalEx();
    private BigDecimalEx VALOR = new BigDecimalEx();
    /**
     * One-letter flag defaulting to "N", returned by its getter without any mapping.
     */
    private String ANTECIPACAO = "N";
    /**
     * Defaults to "", so getMOTIVO_DESONERACAO on a fresh instance returns null rather than the
     * stored empty string.
     */
    private String MOTIVO_DESONERACAO = "";
    
    /**
     * Text default "1". Every other ST_ String field starts empty, and this is the only one with a
     * preset value.
     */
    private String ST_ORIGEM_BASE="1";
    /**
     * Starts as "", not "3" like MODALIDADE. Code that reads both must not assume that they share
     * a default.
     */
    private String ST_MODALIDADE="";
    private BigDecimalEx ST_BASE = new BigDecimalEx();
    private BigDecimalEx ST_ALIQUOTA = new BigDecimalEx();        
    private BigDecimalEx ST_ALIQUOTA_REDUCAO = new BigDecimalEx();
    private BigDecimalEx ST_MVA = new BigDecimalEx();
    /**
     * The flag, ST_MVA and ST_MVA_AJUSTADA are independent fields. Setting the flag to anything
     * does not fill ST_MVA_AJUSTADA, and setting ST_MVA does not change it either.
     */
    private String ST_MVA_AJUSTAR = "N";
    private BigDecimalEx ST_MVA_AJUSTADA = new BigDecimalEx();
    private BigDecimalEx ST_PAUTA = new BigDecimalEx();
    /**
     * Stored only. Nothing here derives it from ST_BASE, ST_ALIQUOTA, ST_MVA or ST_PAUTA.
     */
    private BigDecimalEx ST_VALOR = new BigDecimalEx();
    /**
     * The three ST_RETIDO_ fields and the three FCP_ST_RETIDO_ fields below form parallel groups
     * of base, rate and value, each set separately through its own setter.
     */
    private BigDecimalEx ST_RETIDO_BASE = new BigDecimalEx();
    private BigDecimalEx ST_RETIDO_VALOR = new BigDecimalEx();
    private BigDecimalEx ST_RETIDO_ALIQUOTA = new BigDecimalEx();
    private BigDecimalEx FCP_ST_RETIDO_BASE = new BigDecimalEx();
    private BigDecimalEx FCP_ST_RETIDO_ALIQUOTA = new BigDecimalEx();
    private BigDecimalEx FCP_ST_RETIDO_VALOR = new BigDecimalEx();
    private BigDecimalEx VALOR_SUBSTITUTO = new BigDecimalEx();

    /**
     * The percentage and the value are separate. Changing CREDITO_PERCENTUAL leaves CREDITO_VALOR
     * as it was.
     */
    private BigDecimalEx CREDITO_PERCENTUAL = new BigDecimalEx();
    private BigDecimalEx CREDITO_VALOR= new BigDecimalEx();

    /**
     * This rate is a String defaulting to "0", while its base and value are BigDecimalEx. Callers
     * that read it get text, not a number.
     */
    private String FCP_ALIQUOTA="0";
    private BigDecimalEx FCP_BASE = new BigDecimalEx();
    private BigDecimalEx FCP_VALOR = new BigDecimalEx();
    private BigDecimalEx FCP_DIFERIMENTO_ALIQUOTA = new BigDecimalEx();
    private BigDecimalEx FCP_DIFERIMENTO_VALOR = new BigDecimalEx();
    
    /**
     * Also a String with the default "0", matching FCP_ALIQUOTA in type and default.
     */
    private String FCP_ALIQUOTA_ST="0";
    private BigDecimalEx FCP_ST_VALOR = new BigDecimalEx();

    /**
     * In the INTERESTADUAL_ group, two rates are Strings and the rest are BigDecimalEx, and no
     * field in the group is computed from another.
     */
    private BigDecimalEx INTERESTADUAL_BASE = new BigDecimalEx();
    /**
     * Unlike FCP_ALIQUOTA and FCP_ALIQUOTA_ST, which start as "0", this String rate starts as "".
     */
    private String INTERESTADUAL_FCP_ALIQUOTA = "";
    private BigDecimalEx INTERESTADUAL_FCP_VALOR = new BigDecimalEx();
    private BigDecimalEx INTERESTADUAL_ALIQUOTA = new BigDecimalEx();
    /**
     * Another rate kept as text, with the empty default, next to the BigDecimalEx
     * INTERESTADUAL_ALIQUOTA.
     */
    private String  INTERESTADUAL_ALIQUOTA_DESTINO = "";
    private BigDecimalEx INTERESTADUAL_ALIQUOTA_PARTILHA = new BigDecimalEx();
    private BigDecimalEx INTERESTADUAL_VALOR_DESTINO = new BigDecimalEx();
    private BigDecimalEx INTERESTADUAL_VALOR_ORIGEM  = new BigDecimalEx();
    private BigDecimalEx DIFERIMENTO_ALIQUOTA = new BigDecimalEx();
    private BigDecimalEx DIFERIMENTO_VALOR = new BigDecimalEx();
    /**
     * Stored beside DIFERIMENTO_VALOR and VALOR, but no relation among the three is enforced here.
     */
    private BigDecimalEx VALOR_ICMS_OPERACAO = new BigDecimalEx();
    private BigDecimalEx VALOR_DESONERADO = new BigDecimalEx();
    private BigDecimalEx AD_REM_RETIDO_ALIQUOTA  = new BigDecimalEx();
    
    /**
     * Defaults to "S", the same default as DESTACAR.
     */
    private String GERAR_CREDITO="S";
    /**
     * The only field initialised to null. getCODIGO_BENEFICIO_FISCAL therefore returns null until
     * a value is set, while the other String getters return a non-null default.
     */
    private String CODIGO_BENEFICIO_FISCAL=null;
    /**
     * The getters from here down hand back the field reference itself, with no copy and no default
     * substitution, except the two noted below.
     */
    public String getFCP_ALIQUOTA_ST() {
        return FCP_ALIQUOTA_ST;
    }

    public void setFCP_ALIQUOTA_ST(String FCP_ALIQUOTA_ST) {
        this.FCP_ALIQUOTA_ST = FCP_ALIQUOTA_ST;
    }

    public BigDecimalEx getFCP_ST_VALOR() {
        return FCP_ST_VALOR;
    }

    /**
     * The argument itself is stored, so afterwards the caller and this holder refer to the same
     * object.
     */
    public void setFCP_ST_VALOR(BigDecimalEx FCP_ST_VALOR) {
        this.FCP_ST_VALOR = FCP_ST_VALOR;
    }



    public BigDecimalEx getFCP_BASE() {
        return FCP_BASE;
    }

    public void setFCP_BASE(BigDecimalEx FCP_BASE) {
        this.FCP_BASE = FCP_BASE;
    }

    public String getFCP_ALIQUOTA() {
        return FCP_ALIQUOTA;
    }

    public void setFCP_ALIQUOTA(String FCP_ALIQUOTA) {
        this.FCP_ALIQUOTA = FCP_ALIQUOTA;
    }

    public BigDecimalEx getFCP_VALOR() {
        return FCP_VALOR;
    }

    public void setFCP_VALOR(BigDecimalEx FCP_VALOR) {
        this.FCP_VALOR = FCP_VALOR;
    }
     
    
    
    public String getCST_CSOSN() {
        return CST_CSOSN;
    }

    public void setCST_CSOSN(String CST_CSOSN) {
        this.CST_CSOSN = CST_CSOSN;
    }

    public String getDESTACAR() {
        return DESTACAR;
    }

    public void setDESTACAR(String DESTACAR) {
        this.DESTACAR = DESTACAR;
    }

    /**
     * Works out the value in one step: setSIMPLES_NACIONAL(null) or setSIMPLES_NACIONAL("") makes
     * this return "T", and setSIMPLES_NACIONAL("N") makes it return "N". Whitespace such as " " is
     * not empty, so it is returned as is.
     */
    public String getSIMPLES_NACIONAL() {
        return SIMPLES_NACIONAL!=null && !SIMPLES_NACIONAL.isEmpty()?SIMPLES_NACIONAL:"T";
    }

    /**
     * Stores null or empty without change, so the "T" fallback lives only in the getter, and
     * reading the field directly gives a different result.
     */
    public void setSIMPLES_NACIONAL(String SIMPLES_NACIONAL) {
        this.SIMPLES_NACIONAL = SIMPLES_NACIONAL;
    }

    public String getMODALIDADE() {
        return MODALIDADE;
    }

    public void setMODALIDADE(String MODALIDADE) {
        this.MODALIDADE = MODALIDADE;
    }

    /**
     * Returns the shared reference. Replacing it needs setBASE, and nothing here updates VALOR
     * when the base changes.
     */
    public BigDecimalEx getBASE() {
        return BASE;
    }

    public void setBASE(BigDecimalEx BASE) {
        this.BASE = BASE;
    }

    public BigDecimalEx getALIQUOTA() {
        return ALIQUOTA;
    }

    public void setALIQUOTA(BigDecimalEx ALIQUOTA) {
        this.ALIQUOTA = ALIQUOTA;
    }

    public BigDecimalEx getALIQUOTA_REDUCAO() {
        return ALIQUOTA_REDUCAO;
    }

    public void setALIQUOTA_REDUCAO(BigDecimalEx ALIQUOTA_REDUCAO) {
        this.ALIQUOTA_REDUCAO = ALIQUOTA_REDUCAO;
    }

    public BigDecimalEx getVALOR() {
        return VALOR;
    }

    public void setVALOR(BigDecimalEx VALOR) {
        this.VALOR = VALOR;
    }

    public String getANTECIPACAO() {
        return ANTECIPACAO;
    }

    public void setANTECIPACAO(String ANTECIPACAO) {
        this.ANTECIPACAO = ANTECIPACAO;
    }

    public String getST_ORIGEM_BASE() {
        return ST_ORIGEM_BASE;
    }

    public void setST_ORIGEM_BASE(String ST_ORIGEM_BASE) {
        this.ST_ORIGEM_BASE = ST_ORIGEM_BASE;
    }

    /**
     * Maps both null and "" to null. For example, a fresh instance returns null, and after
     * setMOTIVO_DESONERACAO("x") it returns "x".
     */
    public String getMOTIVO_DESONERACAO() {
        return (MOTIVO_DESONERACAO!=null&&!MOTIVO_DESONERACAO.isEmpty()?MOTIVO_DESONERACAO:null);
    }

    /**
     * An empty string stored here is reported as null by the getter, so callers cannot tell "" and
     * null apart.
     */
    public void setMOTIVO_DESONERACAO(String MOTIVO_DESONERACAO) {
        this.MOTIVO_DESONERACAO = MOTIVO_DESONERACAO;
    }
    
    
    
    public String getST_MODALIDADE() {
        return ST_MODALIDADE;
    }

    public void setST_MODALIDADE(String ST_MODALIDADE) {
        this.ST_MODALIDADE = ST_MODALIDADE;
    }

    public BigDecimalEx getST_BASE() {
        return ST_BASE;
    }

    public void setST_BASE(BigDecimalEx ST_BASE) {
        this.ST_BASE = ST_BASE;
    }

    public BigDecimalEx getST_ALIQUOTA() {
        return ST_ALIQUOTA;
    }

    public void setST_ALIQUOTA(BigDecimalEx ST_ALIQUOTA) {
        this.ST_ALIQUOTA = ST_ALIQUOTA;
    }

    public BigDecimalEx getST_ALIQUOTA_REDUCAO() {
        return ST_ALIQUOTA_REDUCAO;
    }

    public void setST_ALIQUOTA_REDUCAO(BigDecimalEx ST_ALIQUOTA_REDUCAO) {
        this.ST_ALIQUOTA_REDUCAO = ST_ALIQUOTA_REDUCAO;
    }

    public BigDecimalEx getST_MVA() {
        return ST_MVA;
    }

    public void setST_MVA(BigDecimalEx ST_MVA) {
        this.ST_MVA = ST_MVA;
    }

    /**
     * Returns the raw flag. Nothing checks whether ST_MVA_AJUSTADA was filled to match it.
     */
    public String getST_MVA_AJUSTAR() {
        return ST_MVA_AJUSTAR;
    }

    public void setST_MVA_AJUSTAR(String ST_MVA_AJUSTAR) {
        this.ST_MVA_AJUSTAR = ST_MVA_AJUSTAR;
    }

    public BigDecimalEx getST_MVA_AJUSTADA() {
        return ST_MVA_AJUSTADA;
    }

    public void setST_MVA_AJUSTADA(BigDecimalEx ST_MVA_AJUSTADA) {
        this.ST_MVA_AJUSTADA = ST_MVA_AJUSTADA;
    }

    public BigDecimalEx getST_PAUTA() {
        return ST_PAUTA;
    }

    public void setST_PAUTA(BigDecimalEx ST_PAUTA) {
        this.ST_PAUTA = ST_PAUTA;
    }

    public BigDecimalEx getST_VALOR() {
        return ST_VALOR;
    }

    public void setST_VALOR(BigDecimalEx ST_VALOR) {
        this.ST_VALOR = ST_VALOR;
    }

    public BigDecimalEx getST_RETIDO_BASE() {
        return ST_RETIDO_BASE;
    }

    public void setST_RETIDO_BASE(BigDecimalEx ST_RETIDO_BASE) {
        this.ST_RETIDO_BASE = ST_RETIDO_BASE;
    }

    public BigDecimalEx getST_RETIDO_VALOR() {
        return ST_RETIDO_VALOR;
    }

    public void setST_RETIDO_VALOR(BigDecimalEx ST_RETIDO_VALOR) {
        this.ST_RETIDO_VALOR = ST_RETIDO_VALOR;
    }

    

    
    /**
     * Returns the stored percentage only. CREDITO_VALOR must be read separately, because it is not
     * derived from this value.
     */
    public BigDecimalEx getCREDITO_PERCENTUAL() {
        return CREDITO_PERCENTUAL;
    }

    public void setCREDITO_PERCENTUAL(BigDecimalEx CREDITO_PERCENTUAL) {
        this.CREDITO_PERCENTUAL = CREDITO_PERCENTUAL;
    }

    public BigDecimalEx getCREDITO_VALOR() {
        return CREDITO_VALOR;
    }

    public void setCREDITO_VALOR(BigDecimalEx CREDITO_VALOR) {
        this.CREDITO_VALOR = CREDITO_VALOR;
    }

    
    public BigDecimalEx getINTERESTADUAL_BASE() {
        return INTERESTADUAL_BASE;
    }

    public void setINTERESTADUAL_BASE(BigDecimalEx INTERESTADUAL_BASE) {
        this.INTERESTADUAL_BASE = INTERESTADUAL_BASE;
    }

    /**
     * May return "", its default, where the other FCP rate getters return "0" when unset.
     */
    public String getINTERESTADUAL_FCP_ALIQUOTA() {
        return INTERESTADUAL_FCP_ALIQUOTA;
    }

    public void setINTERESTADUAL_FCP_ALIQUOTA(String INTERESTADUAL_FCP_ALIQUOTA) {
        this.INTERESTADUAL_FCP_ALIQUOTA = INTERESTADUAL_FCP_ALIQUOTA;
    }

    public BigDecimalEx getINTERESTADUAL_FCP_VALOR() {
        return INTERESTADUAL_FCP_VALOR;
    }

    public void setINTERESTADUAL_FCP_VALOR(BigDecimalEx INTERESTADUAL_FCP_VALOR) {
        this.INTERESTADUAL_FCP_VALOR = INTERESTADUAL_FCP_VALOR;
    }

    public BigDecimalEx getINTERESTADUAL_ALIQUOTA() {
        return INTERESTADUAL_ALIQUOTA;
    }

    public void setINTERESTADUAL_ALIQUOTA(BigDecimalEx INTERESTADUAL_ALIQUOTA) {
        this.INTERESTADUAL_ALIQUOTA = INTERESTADUAL_ALIQUOTA;
    }

    public String getINTERESTADUAL_ALIQUOTA_DESTINO() {
        return INTERESTADUAL_ALIQUOTA_DESTINO;
    }

    public void setINTERESTADUAL_ALIQUOTA_DESTINO(String INTERESTADUAL_ALIQUOTA_DESTINO) {
        this.INTERESTADUAL_ALIQUOTA_DESTINO = INTERESTADUAL_ALIQUOTA_DESTINO;
    }

    public BigDecimalEx getINTERESTADUAL_ALIQUOTA_PARTILHA() {
        return INTERESTADUAL_ALIQUOTA_PARTILHA;
    }

    public void setINTERESTADUAL_ALIQUOTA_PARTILHA(BigDecimalEx INTERESTADUAL_ALIQUOTA_PARTILHA) {
        this.INTERESTADUAL_ALIQUOTA_PARTILHA = INTERESTADUAL_ALIQUOTA_PARTILHA;
    }

    public BigDecimalEx getINTERESTADUAL_VALOR_DESTINO() {
        return INTERESTADUAL_VALOR_DESTINO;
    }

    public void setINTERESTADUAL_VALOR_DESTINO(BigDecimalEx INTERESTADUAL_VALOR_DESTINO) {
        this.INTERESTADUAL_VALOR_DESTINO = INTERESTADUAL_VALOR_DESTINO;
    }

    public BigDecimalEx getINTERESTADUAL_VALOR_ORIGEM() {
        return INTERESTADUAL_VALOR_ORIGEM;
    }

    public void setINTERESTADUAL_VALOR_ORIGEM(BigDecimalEx INTERESTADUAL_VALOR_ORIGEM) {
        this.INTERESTADUAL_VALOR_ORIGEM = INTERESTADUAL_VALOR_ORIGEM;
    }

    public BigDecimalEx getST_RETIDO_ALIQUOTA() {
        return ST_RETIDO_ALIQUOTA;
    }

    public void setST_RETIDO_ALIQUOTA(BigDecimalEx ST_RETIDO_ALIQUOTA) {
        this.ST_RETIDO_ALIQUOTA = ST_RETIDO_ALIQUOTA;
    }

    public BigDecimalEx getFCP_ST_RETIDO_BASE() {
        return FCP_ST_RETIDO_BASE;
    }

    public void setFCP_ST_RETIDO_BASE(BigDecimalEx FCP_ST_RETIDO_BASE) {
        this.FCP_ST_RETIDO_BASE = FCP_ST_RETIDO_BASE;
    }

    public BigDecimalEx getFCP_ST_RETIDO_ALIQUOTA() {
        return FCP_ST_RETIDO_ALIQUOTA;
    }

    public void setFCP_ST_RETIDO_ALIQUOTA(BigDecimalEx FCP_ST_RETIDO_ALIQUOTA) {
        this.FCP_ST_RETIDO_ALIQUOTA = FCP_ST_RETIDO_ALIQUOTA;
    }

    public BigDecimalEx getFCP_ST_RETIDO_VALOR() {
        return FCP_ST_RETIDO_VALOR;
    }

    public void setFCP_ST_RETIDO_VALOR(BigDecimalEx FCP_ST_RETIDO_VALOR) {
        this.FCP_ST_RETIDO_VALOR = FCP_ST_RETIDO_VALOR;
    }

    /**
     * Plain accessor. The value is independent of ST_VALOR and the retained values above it.
     */
    public BigDecimalEx getVALOR_SUBSTITUTO() {
        return VALOR_SUBSTITUTO;
    }

    public void setVALOR_SUBSTITUTO(BigDecimalEx VALOR_SUBSTITUTO) {
        this.VALOR_SUBSTITUTO = VALOR_SUBSTITUTO;
    }

    public BigDecimalEx getDIFERIMENTO_ALIQUOTA() {
        return DIFERIMENTO_ALIQUOTA;
    }

    public void setDIFERIMENTO_ALIQUOTA(BigDecimalEx DIFERIMENTO_ALIQUOTA) {
        this.DIFERIMENTO_ALIQUOTA = DIFERIMENTO_ALIQUOTA;
    }

    public BigDecimalEx getDIFERIMENTO_VALOR() {
        return DIFERIMENTO_VALOR;
    }

    public void setDIFERIMENTO_VALOR(BigDecimalEx DIFERIMENTO_VALOR) {
        this.DIFERIMENTO_VALOR = DIFERIMENTO_VALOR;
    }

    public BigDecimalEx getVALOR_ICMS_OPERACAO() {
        return VALOR_ICMS_OPERACAO;
    }

    public void setVALOR_ICMS_OPERACAO(BigDecimalEx VALOR_ICMS_OPERACAO) {
        this.VALOR_ICMS_OPERACAO = VALOR_ICMS_OPERACAO;
    }

    /**
     * Returns "S" until set, with no normalisation of case or empty input.
     */
    public String getGERAR_CREDITO() {
        return GERAR_CREDITO;
    }

    public void setGERAR_CREDITO(String GERAR_CREDITO) {
        this.GERAR_CREDITO = GERAR_CREDITO;
    }

    public BigDecimalEx getVALOR_DESONERADO() {
        return VALOR_DESONERADO;
    }

    public void setVALOR_DESONERADO(BigDecimalEx VALOR_DESONERADO) {
        this.VALOR_DESONERADO = VALOR_DESONERADO;
    }

    public BigDecimalEx getFCP_DIFERIMENTO_VALOR() {
        return FCP_DIFERIMENTO_VALOR;
    }

    public void setFCP_DIFERIMENTO_VALOR(BigDecimalEx FCP_DIFERIMENTO_VALOR) {
        this.FCP_DIFERIMENTO_VALOR = FCP_DIFERIMENTO_VALOR;
    }

    public BigDecimalEx getFCP_DIFERIMENTO_ALIQUOTA() {
        return FCP_DIFERIMENTO_ALIQUOTA;
    }

    public void setFCP_DIFERIMENTO_ALIQUOTA(BigDecimalEx FCP_DIFERIMENTO_ALIQUOTA) {
        this.FCP_DIFERIMENTO_ALIQUOTA = FCP_DIFERIMENTO_ALIQUOTA;
    }

    /**
     * Returns the stored rate as given. No retained value is computed from it here.
     */
    public BigDecimalEx getAD_REM_RETIDO_ALIQUOTA() {
        return AD_REM_RETIDO_ALIQUOTA;
    }

    public void setAD_REM_RETIDO_ALIQUOTA(BigDecimalEx AD_REM_RETIDO_ALIQUOTA) {
        this.AD_REM_RETIDO_ALIQUOTA = AD_REM_RETIDO_ALIQUOTA;
    }
    

    /**
     * Returns null on an instance where the setter was never called, so callers must handle null
     * here.
     */
    public String getCODIGO_BENEFICIO_FISCAL() {
        return CODIGO_BENEFICIO_FISCAL;
    }

    /**
     * Accepts null, which restores the initial state, or any other string without checking its
     * format.
     */
    public void setCODIGO_BENEFICIO_FISCAL(String CODIGO_BENEFICIO_FISCAL) {
        this.CODIGO_BENEFICIO_FISCAL = CODIGO_BENEFICIO_FISCAL;
    }

    

    
}
