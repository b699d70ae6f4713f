/*
 * Holds one payment installment's boleto data as plain strings, plus one nested
 * BNPagamentoInformacoesAdicionais object, behind simple getters and setters that neither check
 * nor convert anything. BoletoBB.processarBoleto reads it to fill a BNBoleto and to build the
 * nosso número, the barcode and the linha digitável. CLIENTE and ENDERECO are the keys for the
 * payer's billing-address lookup in the database. The object keeps no shared state and needs no
 * call order: each setter only replaces its own field.
 */
package com.soldanex.orders.componentes.boletos;

import com.soldanex.orders.atendimentos.BNPagamentoInformacoesAdicionais;
import com.soldanex.orders.atendimentos.InformacoesAdicionaisAdapter;
import com.google.gson.annotations.JsonAdapter;

/**
 * With Gson's default naming, each field name as written is its JSON key. The class has an
 * implicit no-arg constructor, so the initializers below run on deserialization, and any key
 * missing from the JSON keeps its initial value.
 */
public class BNBoletoPagamento {

    /**
     * Most text fields start as "" rather than null, so callers can call isEmpty() or concatenate
     * them without a null check until a setter or the JSON sets null.
     */
    private String VALOR = "";
    /**
     * The only non-empty default: a payment with no percentage given counts as the whole value,
     * "100.00".
     */
    private String VALOR_PERCENTUAL = "100.00";
    private String BANCO = "";
    /**
     * BoletoBB uses only the length of this value to pick the Banco do Brasil layout: 4, 6 or 7
     * characters each give a different nosso número and free field, and any other length produces
     * no barcode.
     */
    private String CEDENTE = "";
    /**
     * BoletoBB copies this into the boleto's CONTRATO field, not into a check digit.
     */
    private String CEDENTE_DIGITO = "";
    /**
     * Before the barcode is built, BoletoBB pads this to 4 digits after the prefix in
     * BOLETO_PREFIXO_NUMERO, and then overwrites the boleto's nosso número with the composed
     * value.
     */
    private String NOSSO_NUMERO = "";
    private String NUMERO_DOCUMENTO = "";
    private String PAGAMENTO_CODIGO = "";
    private String MEIO_PAGAMENTO = "";
    private String CONDICAO_PAGAMENTO = "";
    private String INSTRUCOES_CAIXA = "";
    /**
     * BoletoBB copies this to both the boleto's carteira and its INICIO_NOSSO_NUMERO, and pads it
     * to 2 digits; "17" selects the 6-digit-convenio nosso número variant that includes the
     * cedente.
     */
    private String CARTEIRA = "";
    private String CARTEIRA_VARIACAO = "";
    private String PROXIMO_NOSSO_NUMERO = "";
    private String BOLETO_PREFIXO_NUMERO = "";

    /**
     * The dates stay as strings; BoletoBB passes VENCIMENTO as it is to
     * GeracaoBoletoUtils.calcularFatorVencimento, so its text format must match what that method
     * expects.
     */
    private String VENCIMENTO = "";
    private String DATA = "";
    private String PROCESSAMENTO = "";

    private String BENEFICIARIO = "";

    /**
     * Unlike the fields above, these start as null, so a payment loaded without them gives a null
     * payer name and document on the boleto.
     */
    private String CLIENTE_NOME;
    private String CLIENTE_DOCUMENTO;
    /**
     * CLIENTE and ENDERECO are passed together to DatabaseHelper.getEnderecoPagamento; when no
     * address comes back, the boleto's payer address is left unset.
     */
    private String CLIENTE;
    private String ENDERECO;

    /**
     * BoletoBB pads AGENCIA to 4 digits and CONTA to 8 digits, but only the 4-digit and 6-digit
     * cedente layouts put them into the barcode; the digit fields are only copied.
     */
    private String AGENCIA = "";
    private String AGENCIA_DIGITO = "";
    private String CONTA = "";
    private String CONTA_DIGITO = "";

    private String INFORMACOES_CLIENTE = "";
    private String PARCELA = "";
    private String PRIMEIRA_INSTRUCAO = "";
    private String PERCENTUAL_MORA = "";
    private String PERCENTUAL_MULTA = "";

    /**
     * These start as null, and BoletoBB never reads them.
     */
    private String VALOR_DESCONTO;
    private String DIAS_DESCONTO_ANTECIPACAO;
    private String INFORMACOES_ADICIONAIS_MEIO_PAGAMENTO;

    /**
     * The adapter named in the annotation controls how Gson reads and writes this object, in place
     * of Gson's default reflective mapping.
     */
    @JsonAdapter(InformacoesAdicionaisAdapter.class)
    private BNPagamentoInformacoesAdicionais INFORMACOES_ADICIONAIS;

    public String getVALOR() {
        return VALOR;
    }

    /**
     * Stores any value, including null or text with dots; BoletoBB strips dots only from the
     * values it formats itself.
     */
    public void setVALOR(String VALOR) {
        this.VALOR = VALOR;
    }

    public String getVALOR_PERCENTUAL() {
        return VALOR_PERCENTUAL;
    }

    public void setVALOR_PERCENTUAL(String VALOR_PERCENTUAL) {
        this.VALOR_PERCENTUAL = VALOR_PERCENTUAL;
    }

    public String getBANCO() {
        return BANCO;
    }

    public void setBANCO(String BANCO) {
        this.BANCO = BANCO;
    }

    public String getCEDENTE() {
        return CEDENTE;
    }

    public void setCEDENTE(String CEDENTE) {
        this.CEDENTE = CEDENTE;
    }

    public String getNOSSO_NUMERO() {
        return NOSSO_NUMERO;
    }

    public void setNOSSO_NUMERO(String NOSSO_NUMERO) {
        this.NOSSO_NUMERO = NOSSO_NUMERO;
    }

    public String getNUMERO_DOCUMENTO() {
        return NUMERO_DOCUMENTO;
    }

    public void setNUMERO_DOCUMENTO(String NUMERO_DOCUMENTO) {
        this.NUMERO_DOCUMENTO = NUMERO_DOCUMENTO;
    }

    public String getPAGAMENTO_CODIGO() {
        return PAGAMENTO_CODIGO;
    }

    public void setPAGAMENTO_CODIGO(String PAGAMENTO_CODIGO) {
        this.PAGAMENTO_CODIGO = PAGAMENTO_CODIGO;
    }

    public String getINFORMACOES_CLIENTE() {
        return INFORMACOES_CLIENTE;
    }

    public void setINFORMACOES_CLIENTE(String INFORMACOES_CLIENTE) {
        this.INFORMACOES_CLIENTE = INFORMACOES_CLIENTE;
    }

    public String getINSTRUCOES_CAIXA() {
        return INSTRUCOES_CAIXA;
    }

    public void setINSTRUCOES_CAIXA(String INSTRUCOES_CAIXA) {
        this.INSTRUCOES_CAIXA = INSTRUCOES_CAIXA;
    }

    public String getMEIO_PAGAMENTO() {
        return MEIO_PAGAMENTO;
    }

    public void setMEIO_PAGAMENTO(String MEIO_PAGAMENTO) {
        this.MEIO_PAGAMENTO = MEIO_PAGAMENTO;
    }

    public String getPROXIMO_NOSSO_NUMERO() {
        return PROXIMO_NOSSO_NUMERO;
    }

    public void setPROXIMO_NOSSO_NUMERO(String PROXIMO_NOSSO_NUMERO) {
        this.PROXIMO_NOSSO_NUMERO = PROXIMO_NOSSO_NUMERO;
    }

    public String getCLIENTE_NOME() {
        return CLIENTE_NOME;
    }

    public void setCLIENTE_NOME(String CLIENTE_NOME) {
        this.CLIENTE_NOME = CLIENTE_NOME;
    }

    public String getAGENCIA() {
        return AGENCIA;
    }

    public void setAGENCIA(String AGENCIA) {
        this.AGENCIA = AGENCIA;
    }

    public String getCONTA() {
        return CONTA;
    }

    public void setCONTA(String CONTA) {
        this.CONTA = CONTA;
    }

    public String getVENCIMENTO() {
        return VENCIMENTO;
    }

    public void setVENCIMENTO(String VENCIMENTO) {
        this.VENCIMENTO = VENCIMENTO;
    }

    public String getPROCESSAMENTO() {
        return PROCESSAMENTO;
    }

    public void setPROCESSAMENTO(String PROCESSAMENTO) {
        this.PROCESSAMENTO = PROCESSAMENTO;
    }

    public String getCARTEIRA() {
        return CARTEIRA;
    }

    public void setCARTEIRA(String CARTEIRA) {
        this.CARTEIRA = CARTEIRA;
    }

    public String getDATA() {
        return DATA;
    }

    public void setDATA(String DATA) {
        this.DATA = DATA;
    }

    public String getCLIENTE() {
        return CLIENTE;
    }

    public void setCLIENTE(String CLIENTE) {
        this.CLIENTE = CLIENTE;
    }

    public String getENDERECO() {
        return ENDERECO;
    }

    public void setENDERECO(String ENDERECO) {
        this.ENDERECO = ENDERECO;
    }

    public String getCEDENTE_DIGITO() {
        return CEDENTE_DIGITO;
    }

    public void setCEDENTE_DIGITO(String CEDENTE_DIGITO) {
        this.CEDENTE_DIGITO = CEDENTE_DIGITO;
    }

    public String getCARTEIRA_VARIACAO() {
        return CARTEIRA_VARIACAO;
    }

    public void setCARTEIRA_VARIACAO(String CARTEIRA_VARIACAO) {
        this.CARTEIRA_VARIACAO = CARTEIRA_VARIACAO;
    }

    public String getAGENCIA_DIGITO() {
        return AGENCIA_DIGITO;
    }

    public void setAGENCIA_DIGITO(String AGENCIA_DIGITO) {
        this.AGENCIA_DIGITO = AGENCIA_DIGITO;
    }

    public String getCONTA_DIGITO() {
        return CONTA_DIGITO;
    }

    public void setCONTA_DIGITO(String CONTA_DIGITO) {
        this.CONTA_DIGITO = CONTA_DIGITO;
    }

    public String getBOLETO_PREFIXO_NUMERO() {
        return BOLETO_PREFIXO_NUMERO;
    }

    public void setBOLETO_PREFIXO_NUMERO(String BOLETO_PREFIXO_NUMERO) {
        this.BOLETO_PREFIXO_NUMERO = BOLETO_PREFIXO_NUMERO;
    }

    public String getCLIENTE_DOCUMENTO() {
        return CLIENTE_DOCUMENTO;
    }

    public void setCLIENTE_DOCUMENTO(String CLIENTE_DOCUMENTO) {
        this.CLIENTE_DOCUMENTO = CLIENTE_DOCUMENTO;
    }

    public String getCONDICAO_PAGAMENTO() {
        return CONDICAO_PAGAMENTO;
    }

    public void setCONDICAO_PAGAMENTO(String CONDICAO_PAGAMENTO) {
        this.CONDICAO_PAGAMENTO = CONDICAO_PAGAMENTO;
    }

    public String getPRIMEIRA_INSTRUCAO() {
        return PRIMEIRA_INSTRUCAO;
    }

    public void setPRIMEIRA_INSTRUCAO(String PRIMEIRA_INSTRUCAO) {
        this.PRIMEIRA_INSTRUCAO = PRIMEIRA_INSTRUCAO;
    }

    public String getPERCENTUAL_MORA() {
        return PERCENTUAL_MORA;
    }

    public void setPERCENTUAL_MORA(String PERCENTUAL_MORA) {
        this.PERCENTUAL_MORA = PERCENTUAL_MORA;
    }

    public String getPERCENTUAL_MULTA() {
        return PERCENTUAL_MULTA;
    }

    public void setPERCENTUAL_MULTA(String PERCENTUAL_MULTA) {
        this.PERCENTUAL_MULTA = PERCENTUAL_MULTA;
    }

    public String getBENEFICIARIO() {
        return BENEFICIARIO;
    }

    public void setBENEFICIARIO(String BENEFICIARIO) {
        this.BENEFICIARIO = BENEFICIARIO;
    }

    public String getPARCELA() {
        return PARCELA;
    }

    public void setPARCELA(String PARCELA) {
        this.PARCELA = PARCELA;
    }

    public String getVALOR_DESCONTO() {
        return VALOR_DESCONTO;
    }

    public void setVALOR_DESCONTO(String VALOR_DESCONTO) {
        this.VALOR_DESCONTO = VALOR_DESCONTO;
    }

    public String getDIAS_DESCONTO_ANTECIPACAO() {
        return DIAS_DESCONTO_ANTECIPACAO;
    }

    public void setDIAS_DESCONTO_ANTECIPACAO(String DIAS_DESCONTO_ANTECIPACAO) {
        this.DIAS_DESCONTO_ANTECIPACAO = DIAS_DESCONTO_ANTECIPACAO;
    }

    public BNPagamentoInformacoesAdicionais getINFORMACOES_ADICIONAIS() {
        return INFORMACOES_ADICIONAIS;
    }

    public void setINFORMACOES_ADICIONAIS(BNPagamentoInformacoesAdicionais INFORMACOES_ADICIONAIS) {
        this.INFORMACOES_ADICIONAIS = INFORMACOES_ADICIONAIS;
    }

    public String getINFORMACOES_ADICIONAIS_MEIO_PAGAMENTO() {
        return INFORMACOES_ADICIONAIS_MEIO_PAGAMENTO;
    }

    public void setINFORMACOES_ADICIONAIS_MEIO_PAGAMENTO(String INFORMACOES_ADICIONAIS_MEIO_PAGAMENTO) {
        this.INFORMACOES_ADICIONAIS_MEIO_PAGAMENTO = INFORMACOES_ADICIONAIS_MEIO_PAGAMENTO;
    }
}
