/*
 * Holds the values of one BNBoleto as mutable properties, each with a getter and setter that store
 * and return the value without checks or conversion. Most values are text, including amounts,
 * dates and percentages. Only TAXA_BOLETO and VALOR_COBRADO are BigDecimalEx, and PAGADOR_ENDERECO
 * is a BNPessoaEndereco. Every field starts non-null, so a new instance can be read before any
 * setter runs. The only derived value is getLOCAL_PAGAMENTO, which picks one of three fixed texts
 * from BANCO.
 */
package com.soldanex.orders.componentes.boletos;

import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.shared.BNBase;
import com.soldanex.orders.shared.BNPessoaEndereco;

/**
 * Extends BNBase, but nothing in this class overrides or calls BNBase members.
 */
public class BNBoleto extends BNBase {

    /**
     * Both amounts start at zero rather than null.
     */
    private BigDecimalEx TAXA_BOLETO = new BigDecimalEx(0);
    private BigDecimalEx VALOR_COBRADO = new BigDecimalEx(0);

    /**
     * Text fields default to the empty string, yet a setter can still replace one with null
     * because no setter checks its argument.
     */
    private String VALOR_BOLETO = "";
    private String VALOR_DESCONTO = "";
    private String DIAS_DESCONTO_ANTECIPACAO = "";
    /**
     * INICIO_NOSSO_NUMERO, PREFIXO_NOSSO_NUMERO and NOSSO_NUMERO are stored independently, and
     * nothing here combines them.
     */
    private String INICIO_NOSSO_NUMERO = "";
    private String PREFIXO_NOSSO_NUMERO = "";
    private String NOSSO_NUMERO = "";
    private String NUMERO_DOCUMENTO = "";
    /**
     * Dates are kept as the text supplied; nothing here parses or validates them, so any format
     * the caller uses is stored as is.
     */
    private String DATA_VENCIMENTO = "";
    private String DATA_DOCUMENTO = "";
    private String DATA_PROCESSAMENTO = "";
    private String BENEFICIARIO = "";

    private String PAGADOR_NOME = "";
    private String PAGADOR_DOCUMENTO = "";
    /**
     * Each instance gets its own new address object, so two instances never share one unless a
     * setter gives them the same reference.
     */
    private BNPessoaEndereco PAGADOR_ENDERECO = new BNPessoaEndereco();

    /**
     * These free-text fields and PRIMEIRA_INSTRUCAO are stored without length limits or line
     * splitting.
     */
    private String INFORMACOES_CLIENTE = "";
    private String INSTRUCOES_CAIXA = "";
    private String QUANTIDADE = "";
    private String VALOR_UNITARIO = "";
    private String ACEITE = "";
    /**
     * ESPECIE is the only text field whose default is not empty.
     */
    private String ESPECIE = "R$";
    private String ESPECIE_DOC = "";
    private String BANCO_NOME = "";
    private String CODIGO_BANCO = "";
    private String AGENCIA = "";
    /**
     * AGENCIA_DV and CONTA_DV are kept apart from AGENCIA and CONTA, and nothing here computes or
     * checks them.
     */
    private String AGENCIA_DV = "";
    private String CONTA = "";
    private String CONTA_DV = "";
    private String CONTRATO = "";
    private String CARTEIRA = "";
    private String VARIACAO_CARTEIRA = "";
    private String DESCRICAO_CARTEIRA = "";
    private String CEDENTE = "";
    private String CEDENTE_DV = "";
    private String BYTE_IDT = "";
    private String FORMATACAO_CONVENIO = "";
    private String FORMATACAO_NOSSO_NUMERO = "";
    private String IDENTIFICACAO = "";
    private String DOCUMENTO = "";
    private String ENDERECO = "";
    private String CIDADE_UF = "";
    private String CEDENTE_NOME = "";
    /**
     * CODIGO_BANCO_COM_DV, CODIGO_BANCO, BANCO and BANCO_NOME are separate fields; no setter
     * derives one from another, so callers must keep them consistent.
     */
    private String CODIGO_BANCO_COM_DV = "";
    private String LINHA_DIGITAVEL = "";
    /**
     * LINHA_DIGITAVEL and CODIGO_BARRAS are stored as supplied, and this class computes neither
     * one from the other fields.
     */
    private String CODIGO_BARRAS = "";
    /**
     * getLOCAL_PAGAMENTO reads this field, and an empty BANCO matches none of its cases.
     */
    private String BANCO = "";
    private String PRIMEIRA_INSTRUCAO = "";

    /**
     * Percentages are text as well, so no range or decimal format is enforced.
     */
    private String PERCENTUAL_MORA = "";
    private String PERCENTUAL_MULTA = "";

    public BigDecimalEx getTAXA_BOLETO() {
        return TAXA_BOLETO;
    }

    /**
     * Replaces the zero default; null is accepted and leaves later readers to deal with it.
     */
    public void setTAXA_BOLETO(BigDecimalEx TAXA_BOLETO) {
        this.TAXA_BOLETO = TAXA_BOLETO;
    }

    public BigDecimalEx getVALOR_COBRADO() {
        return VALOR_COBRADO;
    }

    /**
     * Setting VALOR_COBRADO does not touch VALOR_BOLETO or TAXA_BOLETO, and no total is
     * recomputed.
     */
    public void setVALOR_COBRADO(BigDecimalEx VALOR_COBRADO) {
        this.VALOR_COBRADO = VALOR_COBRADO;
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

    public String getDATA_VENCIMENTO() {
        return DATA_VENCIMENTO;
    }

    public void setDATA_VENCIMENTO(String DATA_VENCIMENTO) {
        this.DATA_VENCIMENTO = DATA_VENCIMENTO;
    }

    public String getDATA_DOCUMENTO() {
        return DATA_DOCUMENTO;
    }

    public void setDATA_DOCUMENTO(String DATA_DOCUMENTO) {
        this.DATA_DOCUMENTO = DATA_DOCUMENTO;
    }

    public String getDATA_PROCESSAMENTO() {
        return DATA_PROCESSAMENTO;
    }

    public void setDATA_PROCESSAMENTO(String DATA_PROCESSAMENTO) {
        this.DATA_PROCESSAMENTO = DATA_PROCESSAMENTO;
    }

    public String getVALOR_BOLETO() {
        return VALOR_BOLETO;
    }

    /**
     * VALOR_BOLETO is stored as text, so separators and decimal places are whatever the caller
     * passes.
     */
    public void setVALOR_BOLETO(String VALOR_BOLETO) {
        this.VALOR_BOLETO = VALOR_BOLETO;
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

    public String getPAGADOR_NOME() {
        return PAGADOR_NOME;
    }

    public void setPAGADOR_NOME(String PAGADOR_NOME) {
        this.PAGADOR_NOME = PAGADOR_NOME;
    }

    /**
     * Returns the held instance itself, so changes made through it show up in this object.
     */
    public BNPessoaEndereco getPAGADOR_ENDERECO() {
        return PAGADOR_ENDERECO;
    }

    /**
     * Stores the given reference, and the previous address object is dropped rather than merged.
     */
    public void setPAGADOR_ENDERECO(BNPessoaEndereco PAGADOR_ENDERECO) {
        this.PAGADOR_ENDERECO = PAGADOR_ENDERECO;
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

    public String getQUANTIDADE() {
        return QUANTIDADE;
    }

    public void setQUANTIDADE(String QUANTIDADE) {
        this.QUANTIDADE = QUANTIDADE;
    }

    public String getVALOR_UNITARIO() {
        return VALOR_UNITARIO;
    }

    public void setVALOR_UNITARIO(String VALOR_UNITARIO) {
        this.VALOR_UNITARIO = VALOR_UNITARIO;
    }

    public String getACEITE() {
        return ACEITE;
    }

    public void setACEITE(String ACEITE) {
        this.ACEITE = ACEITE;
    }

    public String getESPECIE() {
        return ESPECIE;
    }

    /**
     * Overwrites the "R$" default; an empty string stays empty and does not fall back to it.
     */
    public void setESPECIE(String ESPECIE) {
        this.ESPECIE = ESPECIE;
    }

    public String getESPECIE_DOC() {
        return ESPECIE_DOC;
    }

    public void setESPECIE_DOC(String ESPECIE_DOC) {
        this.ESPECIE_DOC = ESPECIE_DOC;
    }

    public String getCODIGO_BANCO_COM_DV() {
        return CODIGO_BANCO_COM_DV;
    }

    public void setCODIGO_BANCO_COM_DV(String CODIGO_BANCO_COM_DV) {
        this.CODIGO_BANCO_COM_DV = CODIGO_BANCO_COM_DV;
    }

    public String getLINHA_DIGITAVEL() {
        return LINHA_DIGITAVEL;
    }

    public void setLINHA_DIGITAVEL(String LINHA_DIGITAVEL) {
        this.LINHA_DIGITAVEL = LINHA_DIGITAVEL;
    }

    public String getCODIGO_BARRAS() {
        return CODIGO_BARRAS;
    }

    public void setCODIGO_BARRAS(String CODIGO_BARRAS) {
        this.CODIGO_BARRAS = CODIGO_BARRAS;
    }

    public String getINICIO_NOSSO_NUMERO() {
        return INICIO_NOSSO_NUMERO;
    }

    public void setINICIO_NOSSO_NUMERO(String INICIO_NOSSO_NUMERO) {
        this.INICIO_NOSSO_NUMERO = INICIO_NOSSO_NUMERO;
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


    public String getIDENTIFICACAO() {
        return IDENTIFICACAO;
    }

    public void setIDENTIFICACAO(String IDENTIFICACAO) {
        this.IDENTIFICACAO = IDENTIFICACAO;
    }

    public String getDOCUMENTO() {
        return DOCUMENTO;
    }

    public void setDOCUMENTO(String DOCUMENTO) {
        this.DOCUMENTO = DOCUMENTO;
    }

    public String getENDERECO() {
        return ENDERECO;
    }

    public void setENDERECO(String ENDERECO) {
        this.ENDERECO = ENDERECO;
    }

    public String getCIDADE_UF() {
        return CIDADE_UF;
    }

    public void setCIDADE_UF(String CIDADE_UF) {
        this.CIDADE_UF = CIDADE_UF;
    }

    public String getCEDENTE_NOME() {
        return CEDENTE_NOME;
    }

    public void setCEDENTE_NOME(String CEDENTE_NOME) {
        this.CEDENTE_NOME = CEDENTE_NOME;
    }

    public String getCEDENTE() {
        return CEDENTE;
    }

    public void setCEDENTE(String CEDENTE) {
        this.CEDENTE = CEDENTE;
    }

    public String getCONTRATO() {
        return CONTRATO;
    }

    public void setCONTRATO(String CONTRATO) {
        this.CONTRATO = CONTRATO;
    }

    public String getCARTEIRA() {
        return CARTEIRA;
    }

    public void setCARTEIRA(String CARTEIRA) {
        this.CARTEIRA = CARTEIRA;
    }

    public String getVARIACAO_CARTEIRA() {
        return VARIACAO_CARTEIRA;
    }

    public void setVARIACAO_CARTEIRA(String VARIACAO_CARTEIRA) {
        this.VARIACAO_CARTEIRA = VARIACAO_CARTEIRA;
    }

    public String getFORMATACAO_CONVENIO() {
        return FORMATACAO_CONVENIO;
    }

    public void setFORMATACAO_CONVENIO(String FORMATACAO_CONVENIO) {
        this.FORMATACAO_CONVENIO = FORMATACAO_CONVENIO;
    }

    public String getFORMATACAO_NOSSO_NUMERO() {
        return FORMATACAO_NOSSO_NUMERO;
    }

    public void setFORMATACAO_NOSSO_NUMERO(String FORMATACAO_NOSSO_NUMERO) {
        this.FORMATACAO_NOSSO_NUMERO = FORMATACAO_NOSSO_NUMERO;
    }

    public String getAGENCIA_DV() {
        return AGENCIA_DV;
    }

    public void setAGENCIA_DV(String AGENCIA_DV) {
        this.AGENCIA_DV = AGENCIA_DV;
    }

    public String getCONTA_DV() {
        return CONTA_DV;
    }

    public void setCONTA_DV(String CONTA_DV) {
        this.CONTA_DV = CONTA_DV;
    }

    public String getBYTE_IDT() {
        return BYTE_IDT;
    }

    public void setBYTE_IDT(String BYTE_IDT) {
        this.BYTE_IDT = BYTE_IDT;
    }

    public String getDESCRICAO_CARTEIRA() {
        return DESCRICAO_CARTEIRA;
    }

    public void setDESCRICAO_CARTEIRA(String DESCRICAO_CARTEIRA) {
        this.DESCRICAO_CARTEIRA = DESCRICAO_CARTEIRA;
    }

    public String getCEDENTE_DV() {
        return CEDENTE_DV;
    }

    public void setCEDENTE_DV(String CEDENTE_DV) {
        this.CEDENTE_DV = CEDENTE_DV;
    }


    public String getPREFIXO_NOSSO_NUMERO() {
        return PREFIXO_NOSSO_NUMERO;
    }

    public void setPREFIXO_NOSSO_NUMERO(String PREFIXO_NOSSO_NUMERO) {
        this.PREFIXO_NOSSO_NUMERO = PREFIXO_NOSSO_NUMERO;
    }

    public String getBANCO_NOME() {
        return BANCO_NOME;
    }

    public void setBANCO_NOME(String BANCO_NOME) {
        this.BANCO_NOME = BANCO_NOME;
    }

    public String getCODIGO_BANCO() {
        return CODIGO_BANCO;
    }

    public void setCODIGO_BANCO(String CODIGO_BANCO) {
        this.CODIGO_BANCO = CODIGO_BANCO;
    }

    public String getPAGADOR_DOCUMENTO() {
        return PAGADOR_DOCUMENTO;
    }

    public void setPAGADOR_DOCUMENTO(String PAGADOR_DOCUMENTO) {
        this.PAGADOR_DOCUMENTO = PAGADOR_DOCUMENTO;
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

    public String getBANCO() {
        return this.BANCO;
    }

    /**
     * This value decides what getLOCAL_PAGAMENTO returns, and it must not be null there, since a
     * switch on a null String throws NullPointerException.
     */
    public void setBANCO(String BANCO) {
        this.BANCO = BANCO;
    }

    public String getBENEFICIARIO() {
        return BENEFICIARIO;
    }

    public void setBENEFICIARIO(String BENEFICIARIO) {
        this.BENEFICIARIO = BENEFICIARIO;
    }

    /**
     * Picks the text by exact String match on BANCO, with no trimming or number parsing. Example:
     * "5" and "10" both return the second text, while "05" or " 5" match no case and get the
     * default.
     */
    public String getLOCAL_PAGAMENTO() {
        switch (BANCO) {
            // Only the exact text "2" reaches the first text.
            case "2":
                return "PREFERENCIALMENTE NAS CASAS LOTÉRICAS ATÉ O VALOR LIMITE";
            case "5":
            // Falls through so that "5" and "10" share a single return.
            case "10":
                return "Pagável preferencialmente na rede Bradesco ou Bradesco Expresso";
            // Any other code, including an empty BANCO, ends up here.
            default:
                return "Pagável em qualquer banco até o vencimento";
        }
    }
}
