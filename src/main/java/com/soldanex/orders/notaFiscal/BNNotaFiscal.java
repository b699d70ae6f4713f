/*
 * Holds the values of one nota fiscal as a flat, mutable record. It covers header codes and dates,
 * the UNIDADE_ block, the recipient with an optional delivery address, transport data, tax and
 * money totals, and four collections for volumes, items, payments and referenced keys. Every
 * method here only reads or writes fields: each getter returns the stored reference and each
 * setter overwrites it without checking format, code range or agreement with other fields. Nothing
 * is computed, so totals, counts and situation codes hold whatever a caller last wrote, and no
 * call order is required.
 */
package com.soldanex.orders.notaFiscal;

import br.com.soldanex.notasFiscais.NotaFiscal;
import br.com.soldanex.utils.BigDecimalEx;
import br.com.rentetix.notasfiscais.modelos.ModalidadesFrete;

import com.soldanex.orders.shared.BNBase;

import java.util.ArrayList;

/**
 * Extends BNBase and implements NotaFiscal. None of the accessors below call into BNBase or read
 * inherited state; each one touches a single field declared in this class. Every text field starts
 * as an empty string, each money field starts as its own new BigDecimalEx, and the collections and
 * NFE start as new empty objects. So on a freshly built instance, none of the getters declared
 * here return null until a setter stores null.
 */
public class BNNotaFiscal extends BNBase implements NotaFiscal {

    //<editor-fold defaultstate="collapsed" desc="Variaveis">
    private String SERIE = "";
    /**
     * Like SERIE, the number is kept as text, so leading zeros survive and no numeric range or
     * length is checked. An unset number reads back as an empty string, not null and not zero.
     */
    private String NUMERO = "";
    private String TIPO = "";
    private String ORIGEM_NOTA = "";
    /**
     * Defaults to S, so a note whose caller never sets the direction still carries S.
     * setTIPO_MOVIMENTACAO writes whatever string it receives and does not limit it to the two
     * letters listed beside the field.
     */
    private String TIPO_MOVIMENTACAO = "S"; // E = Entrada, S = Saida
    private String TIPO_OPERACAO = "";
    /**
     * Starts as N. Nothing in this class changes it when NFES_REFERENCIADAS is filled, and the
     * setter accepts letters outside the listed set as they are.
     */
    private String FINALIDADE_EMISSAO = "N"; // N = Normal, C = Complementar, A = Ajuste, D = Devolucao
    /**
     * Starts as D for every new instance. No accessor moves it between the listed states, so the
     * value only changes through setSITUACAO. Filling the CANCELAMENTO_ fields leaves it as it
     * was.
     */
    private String SITUACAO = "D"; // D = Digitacao/Aberto, E = Emitida/Fechado, R = Rejeitada, C = Cancelada, P = EmProcessamento
    /**
     * DATA_DIGITACAO and DATA_EMISSAO are plain strings, not date types. This class parses or
     * compares neither, so their format and their order relative to each other depend entirely on
     * what callers write.
     */
    private String DATA_DIGITACAO = "";
    private String RESPONSAVEL = "";
    private String VENDEDOR = "";
    private String LOCALIZACAO = "";
    private String CFOP = "";
    private String NATUREZA_OPERACAO = "";
    private String DATA_EMISSAO = "";
    /**
     * The three CANCELAMENTO_ fields are independent strings with no link to SITUACAO or to each
     * other. A caller recording a cancellation must set the responsible, date, justification and
     * situation separately.
     */
    private String CANCELAMENTO_RESPONSAVEL = "";
    private String CANCELAMENTO_DATA = "";
    private String CANCELAMENTO_JUSTIFICATIVA = "";
    private String CANAL_VENDA = "";
    private String CONSUMIDOR_FINAL = "";
    /**
     * The UNIDADE_ block stores identity, address and contact as separate strings. Codes and names
     * come in groups such as ESTADO, ESTADO_IBGE and ESTADO_SIGLA. No accessor keeps a group
     * consistent, so changing UNIDADE_ENDERECO_ESTADO_SIGLA leaves UNIDADE_ENDERECO_ESTADO and
     * UNIDADE_ENDERECO_ESTADO_IBGE exactly as they were.
     */
    private String UNIDADE = "";
    private String UNIDADE_RAZAO_SOCIAL = "";
    private String UNIDADE_NOME_FANTASIA = "";
    private String UNIDADE_CNPJ = "";
    private String UNIDADE_INSCRICAO_ESTADUAL = "";
    private String UNIDADE_INSCRICAO_ESTADUAL_ST = "";
    private String UNIDADE_INSCRICAO_MUNICIPAL = "";
    private String UNIDADE_CNAE = "";
    private String UNIDADE_REGIME_TRIBUTARIO = "";
    /**
     * UNIDADE_ENDERECO is its own field, separate from the split parts below it. Setting it fills
     * none of LOGRADOURO, NUMERO, BAIRRO or CEP, and setting those does not rebuild it.
     */
    private String UNIDADE_ENDERECO = "";
    private String UNIDADE_ENDERECO_PAIS = "";
    private String UNIDADE_ENDERECO_PAIS_CODIGO_BACEN = "";
    private String UNIDADE_ENDERECO_PAIS_NOME = "";
    private String UNIDADE_ENDERECO_ESTADO = "";
    private String UNIDADE_ENDERECO_ESTADO_IBGE = "";
    private String UNIDADE_ENDERECO_ESTADO_SIGLA = "";
    private String UNIDADE_ENDERECO_CIDADE = "";
    private String UNIDADE_ENDERECO_CIDADE_IBGE = "";
    private String UNIDADE_ENDERECO_CIDADE_NOME = "";
    private String UNIDADE_ENDERECO_CEP = "";
    private String UNIDADE_ENDERECO_LOGRADOURO = "";
    private String UNIDADE_ENDERECO_NUMERO = "";
    private String UNIDADE_ENDERECO_COMPLEMENTO = "";
    private String UNIDADE_ENDERECO_BAIRRO = "";
    private String UNIDADE_EMAIL = "";
    private String UNIDADE_TELEFONE = "";
    /**
     * These three strings are stored and returned unchanged, just like the address fields. Their
     * getters and setters sit near the end of the class rather than beside the other UNIDADE_
     * accessors.
     */
    private String UNIDADE_CSC_CODIGO = "";
    private String UNIDADE_CSC_NUMERO = "";
    private String UNIDADE_SAT_SIGN_AC = "";
    /**
     * The DESTINATARIO block mirrors the UNIDADE_ layout for the other party, with the same code
     * and name groups for country, state and city. As with the unit, no accessor derives one part
     * of the address from another.
     */
    private String DESTINATARIO = "";
    private String DESTINATARIO_TIPO_PESSOA = "";
    private String DESTINATARIO_NOME = "";
    private String DESTINATARIO_DOCUMENTO = "";
    /**
     * A second document string kept apart from DESTINATARIO_DOCUMENTO. Nothing here relates the
     * two, checks their format or requires either one to be filled.
     */
    private String DESTINATARIO_DOCUMENTO2 = "";
    /**
     * These three flags hold single letters, with defaults that differ: SIMPLES_NACIONAL is N,
     * ICMS_NAO_CONTRIBUINTE is S and ORGAO_PUBLICO is N. A caller that sets only the name and
     * document therefore gets a recipient reporting N, S and N, not empty strings.
     */
    private String DESTINATARIO_SIMPLES_NACIONAL = "N";
    private String DESTINATARIO_ICMS_NAO_CONTRIBUINTE = "S";
    private String DESTINATARIO_SUFRAMA = "";
    private String DESTINATARIO_ORGAO_PUBLICO = "N";
    private String DESTINATARIO_ENDERECO = "";
    private String DESTINATARIO_ENDERECO_PAIS = "";
    private String DESTINATARIO_ENDERECO_PAIS_CODIGO_BACEN = "";
    private String DESTINATARIO_ENDERECO_PAIS_NOME = "";
    private String DESTINATARIO_ENDERECO_ESTADO = "";
    private String DESTINATARIO_ENDERECO_ESTADO_IBGE = "";
    private String DESTINATARIO_ENDERECO_ESTADO_SIGLA = "";
    private String DESTINATARIO_ENDERECO_CIDADE = "";
    private String DESTINATARIO_ENDERECO_CIDADE_IBGE = "";
    private String DESTINATARIO_ENDERECO_CIDADE_NOME = "";
    private String DESTINATARIO_ENDERECO_CEP = "";
    private String DESTINATARIO_ENDERECO_LOGRADOURO = "";
    private String DESTINATARIO_ENDERECO_NUMERO = "";
    private String DESTINATARIO_ENDERECO_COMPLEMENTO = "";
    private String DESTINATARIO_ENDERECO_BAIRRO = "";
    private String DESTINATARIO_EMAIL = "";
    private String DESTINATARIO_TELEFONE = "";
    /**
     * The ENTREGA group is a second address, filled only by its own setters; nothing copies the
     * main recipient address into it. Unlike the main address, it has no ESTADO_IBGE or
     * CIDADE_IBGE fields, but it adds CONTATO, DOCUMENTO and TELEFONE of its own.
     */
    private String DESTINATARIO_ENDERECO_ENTREGA = "";
    private String DESTINATARIO_ENDERECO_ENTREGA_CONTATO = "";
    private String DESTINATARIO_ENDERECO_ENTREGA_DOCUMENTO = "";
    private String DESTINATARIO_ENDERECO_ENTREGA_PAIS = "";
    private String DESTINATARIO_ENDERECO_ENTREGA_PAIS_NOME = "";
    private String DESTINATARIO_ENDERECO_ENTREGA_ESTADO = "";
    private String DESTINATARIO_ENDERECO_ENTREGA_ESTADO_SIGLA = "";
    private String DESTINATARIO_ENDERECO_ENTREGA_CIDADE = "";
    private String DESTINATARIO_ENDERECO_ENTREGA_CIDADE_NOME = "";
    private String DESTINATARIO_ENDERECO_ENTREGA_CEP = "";
    private String DESTINATARIO_ENDERECO_ENTREGA_LOGRADOURO = "";
    private String DESTINATARIO_ENDERECO_ENTREGA_NUMERO = "";
    private String DESTINATARIO_ENDERECO_ENTREGA_COMPLEMENTO = "";
    private String DESTINATARIO_ENDERECO_ENTREGA_BAIRRO = "";
    private String DESTINATARIO_ENDERECO_ENTREGA_TELEFONE = "";
    /**
     * Initialised per instance from ModalidadesFrete.SEM_FRETE.getValor(), so a new note's default
     * follows whatever string that constant yields. After that only the string is stored, and
     * setTRANSPORTE_FRETE_MODALIDADE accepts any string, not just ModalidadesFrete values.
     */
    private String TRANSPORTE_FRETE_MODALIDADE = ModalidadesFrete.SEM_FRETE.getValor();
    private String TRANSPORTE_DATA_SAIDA = "";
    /**
     * Each BigDecimalEx field gets its own new instance when the note is built, so two notes never
     * share a default money object. The setter replaces the reference outright; passing null makes
     * getTRANSPORTE_FRETE_VALOR return null from then on.
     */
    private BigDecimalEx TRANSPORTE_FRETE_VALOR = new BigDecimalEx();
    /**
     * The vehicle fields follow the same code and name pattern as the addresses. PLACA, ESTADO,
     * ESTADO_IBGE, ESTADO_SIGLA and RNTRC are independent strings that no accessor derives from
     * one another.
     */
    private String TRANSPORTE_VEICULO_PLACA = "";
    private String TRANSPORTE_VEICULO_ESTADO = "";
    private String TRANSPORTE_VEICULO_ESTADO_IBGE = "";
    private String TRANSPORTE_VEICULO_ESTADO_SIGLA = "";
    private String TRANSPORTE_VEICULO_RNTRC = "";
    /**
     * The TRANSPORTADORA_ address holds only country, state, city and LOGRADOURO, with no number,
     * complement, district or CEP fields. Any further detail has to travel inside
     * TRANSPORTADORA_ENDERECO or LOGRADOURO as free text.
     */
    private String TRANSPORTE_TRANSPORTADORA = "";
    private String TRANSPORTE_TRANSPORTADORA_DOCUMENTO = "";
    private String TRANSPORTE_TRANSPORTADORA_DOCUMENTO2 = "";
    private String TRANSPORTE_TRANSPORTADORA_NOME = "";
    private String TRANSPORTE_TRANSPORTADORA_ENDERECO = "";
    private String TRANSPORTE_TRANSPORTADORA_ENDERECO_PAIS = "";
    private String TRANSPORTE_TRANSPORTADORA_ENDERECO_PAIS_NOME = "";
    private String TRANSPORTE_TRANSPORTADORA_ENDERECO_ESTADO = "";
    private String TRANSPORTE_TRANSPORTADORA_ENDERECO_ESTADO_SIGLA = "";
    private String TRANSPORTE_TRANSPORTADORA_ENDERECO_CIDADE = "";
    private String TRANSPORTE_TRANSPORTADORA_ENDERECO_CIDADE_NOME = "";
    private String TRANSPORTE_TRANSPORTADORA_ENDERECO_LOGRADOURO = "";
    /**
     * The only field whose getter guards against null. getEMISSOR maps a stored null to an empty
     * string, while every other getter returns exactly what was stored.
     */
    private String EMISSOR = "";
    private BigDecimalEx SEGURO = new BigDecimalEx();
    /**
     * Starts as N. IMPOSTO_ICMS_CREDITO_ALIQUOTA and IMPOSTO_ICMS_CREDITO_VALOR are stored
     * separately and are not worked out from this flag or from each other. For example, setting an
     * aliquota of 4 on a base of 1000 leaves CREDITO_VALOR at whatever was last written, not 40.
     */
    private String IMPOSTO_ICMS_GERAR_CREDITO = "N";
    /**
     * Each BASE and VALOR pair from here down is only held, never calculated. Nothing sums them
     * from ITENS, so after items change, a caller must write each tax total again or it keeps its
     * old figure.
     */
    private BigDecimalEx IMPOSTO_ICMS_BASE = new BigDecimalEx();
    private BigDecimalEx IMPOSTO_ICMS_VALOR = new BigDecimalEx();
    private BigDecimalEx IMPOSTO_ICMS_ST_BASE = new BigDecimalEx();
    private BigDecimalEx IMPOSTO_ICMS_ST_VALOR = new BigDecimalEx();
    private BigDecimalEx IMPOSTO_FCP_BASE = new BigDecimalEx();
    private BigDecimalEx IMPOSTO_FCP_VALOR = new BigDecimalEx();
    private BigDecimalEx IMPOSTO_FCP_ST_VALOR = new BigDecimalEx();
    private BigDecimalEx IMPOSTO_FCP_ST_RETIDO_VALOR = new BigDecimalEx();
    private BigDecimalEx IMPOSTO_ICMS_INTERESTADUAL_VALOR_FCP = new BigDecimalEx();
    private BigDecimalEx IMPOSTO_ICMS_INTERESTADUAL_VALOR_DESTINO = new BigDecimalEx();
    private BigDecimalEx IMPOSTO_ICMS_DESONERADO_VALOR = new BigDecimalEx();
    private BigDecimalEx IMPOSTO_ICMS_INTERESTADUAL_VALOR_ORIGEM = new BigDecimalEx();
    private BigDecimalEx IMPOSTO_ICMS_CREDITO_ALIQUOTA = new BigDecimalEx();
    private BigDecimalEx IMPOSTO_ICMS_CREDITO_VALOR = new BigDecimalEx();
    private BigDecimalEx IMPOSTO_IPI_BASE = new BigDecimalEx();
    private BigDecimalEx IMPOSTO_IPI_VALOR = new BigDecimalEx();
    private BigDecimalEx IMPOSTO_PIS_BASE = new BigDecimalEx();
    private BigDecimalEx IMPOSTO_PIS_VALOR = new BigDecimalEx();
    private BigDecimalEx IMPOSTO_COFINS_BASE = new BigDecimalEx();
    private BigDecimalEx IMPOSTO_COFINS_VALOR = new BigDecimalEx();
    private BigDecimalEx IMPOSTO_PIS_RETIDO = new BigDecimalEx();
    private BigDecimalEx IMPOSTO_COFINS_RETIDO = new BigDecimalEx();
    /**
     * Starts as S, while the total-tax amounts below it start as fresh BigDecimalEx objects. The
     * flag and the amounts are set and read independently.
     */
    private String IMPOSTO_TOTAL_TRIBUTOS_EXIBIR = "S";
    /**
     * IMPOSTO_TOTAL_TRIBUTOS_VALOR is not the sum of the FEDERAIS, ESTADUAIS and MUNICIPAIS fields
     * as far as this class goes. Writing 10, 5 and 2 into those three does not make this field 17.
     */
    private BigDecimalEx IMPOSTO_TOTAL_TRIBUTOS_VALOR = new BigDecimalEx();
    private BigDecimalEx IMPOSTO_TOTAL_TRIBUTOS_FEDERAIS = new BigDecimalEx();
    private BigDecimalEx IMPOSTO_TOTAL_TRIBUTOS_ESTADUAIS = new BigDecimalEx();
    private BigDecimalEx IMPOSTO_TOTAL_TRIBUTOS_MUNICIPAIS = new BigDecimalEx();
    /**
     * Stored as a String and not tied to ITENS: adding three items to getITENS() leaves this value
     * as it was, even an empty string. A caller that needs a count matching the list has to set it
     * explicitly.
     */
    private String QUANTIDADE_ITENS = "";
    /**
     * All TOTAL_ fields are stored figures, not results of any calculation here. Adding an item, a
     * discount or a payment changes none of them until a caller writes new values through their
     * setters.
     */
    private BigDecimalEx TOTAL_PRODUTOS_BRUTO = new BigDecimalEx();
    private BigDecimalEx TOTAL_PRODUTOS = new BigDecimalEx();
    private BigDecimalEx TOTAL_BONIFICADO = new BigDecimalEx();
    private BigDecimalEx TOTAL_CONSIGNADO = new BigDecimalEx();
    private BigDecimalEx TOTAL_DESCONTO = new BigDecimalEx();
    private BigDecimalEx TOTAL_ACRESCIMO = new BigDecimalEx();
    private BigDecimalEx TOTAL = new BigDecimalEx();
    /**
     * TOTAL_A_PAGAR, TOTAL_PAGO and TROCO have no enforced relation. With TOTAL_A_PAGAR at 42.30
     * and TOTAL_PAGO set to 50.00, TROCO stays at its previous value until the caller stores 7.70
     * itself.
     */
    private BigDecimalEx TOTAL_A_PAGAR = new BigDecimalEx();
    private BigDecimalEx TOTAL_PAGO = new BigDecimalEx();
    private BigDecimalEx TROCO = new BigDecimalEx();
    private String PESQUISA = "";
    private String OBSERVACAO = "";
    private String FATURA_NUMERO = "";
    /**
     * The four collections below are final and created once per note. TRANSPORTE_VOLUMES, ITENS,
     * PAGAMENTOS and NFES_REFERENCIADAS have getters only, so callers add and remove elements on
     * the returned list itself. A list a caller holds stays the one the note uses for its whole
     * life.
     */
    private final ArrayList<BNNotaFiscalTransporteVolume> TRANSPORTE_VOLUMES = new ArrayList<>();
    private final ArrayList<BNNotaFiscalItem> ITENS = new ArrayList<>();
    private final ArrayList<BNNotaFiscalPagamento> PAGAMENTOS = new ArrayList<>();
    /**
     * Unlike the collections, NFE is not final and has a setter. Replacing it does not affect a
     * reference a caller obtained earlier from getNFE, which keeps pointing at the previous
     * object.
     */
    private BNNotaFiscalNFe NFE = new BNNotaFiscalNFe();
    /**
     * Held as plain strings in an ArrayList. Nothing here checks their format or rejects a
     * duplicate, so adding the same key twice leaves two entries.
     */
    private final ArrayList<String> NFES_REFERENCIADAS = new ArrayList<>();
    //</editor-fold>

    public String getSERIE() {
        return SERIE;
    }

    /**
     * Like every setter in this class, it stores the argument as given, with no trimming and no
     * format check. A null is kept as null, so getSERIE then returns null rather than the empty
     * default.
     */
    public void setSERIE(String valor) {
        this.SERIE = valor;
    }

    public String getNUMERO() {
        return NUMERO;
    }

    public void setNUMERO(String valor) {
        this.NUMERO = valor;
    }

    public String getORIGEM_NOTA() {
        return ORIGEM_NOTA;
    }

    public void setORIGEM_NOTA(String valor) {
        this.ORIGEM_NOTA = valor;
    }

    public String getTIPO_MOVIMENTACAO() {
        return TIPO_MOVIMENTACAO;
    }

    public void setTIPO_MOVIMENTACAO(String valor) {
        this.TIPO_MOVIMENTACAO = valor;
    }

    public String getTIPO_OPERACAO() {
        return TIPO_OPERACAO;
    }

    public void setTIPO_OPERACAO(String valor) {
        this.TIPO_OPERACAO = valor;
    }

    public String getFINALIDADE_EMISSAO() {
        return FINALIDADE_EMISSAO;
    }

    public void setFINALIDADE_EMISSAO(String valor) {
        this.FINALIDADE_EMISSAO = valor;
    }

    public String getSITUACAO() {
        return SITUACAO;
    }

    /**
     * Writes the value as given. Nothing here checks it against the codes listed on the SITUACAO
     * field or against the current value, and it does not touch the CANCELAMENTO_ fields.
     */
    public void setSITUACAO(String valor) {
        this.SITUACAO = valor;
    }

    public String getDATA_DIGITACAO() {
        return DATA_DIGITACAO;
    }

    public void setDATA_DIGITACAO(String valor) {
        this.DATA_DIGITACAO = valor;
    }

    public String getRESPONSAVEL() {
        return RESPONSAVEL;
    }

    public void setRESPONSAVEL(String valor) {
        this.RESPONSAVEL = valor;
    }

    public String getVENDEDOR() {
        return VENDEDOR;
    }

    public void setVENDEDOR(String valor) {
        this.VENDEDOR = valor;
    }

    public String getLOCALIZACAO() {
        return LOCALIZACAO;
    }

    public void setLOCALIZACAO(String valor) {
        this.LOCALIZACAO = valor;
    }

    public String getCFOP() {
        return CFOP;
    }

    public void setCFOP(String valor) {
        this.CFOP = valor;
    }

    public String getNATUREZA_OPERACAO() {
        return NATUREZA_OPERACAO;
    }

    public void setNATUREZA_OPERACAO(String valor) {
        this.NATUREZA_OPERACAO = valor;
    }

    public String getDATA_EMISSAO() {
        return DATA_EMISSAO;
    }

    public void setDATA_EMISSAO(String valor) {
        this.DATA_EMISSAO = valor;
    }

    public String getCANCELAMENTO_RESPONSAVEL() {
        return CANCELAMENTO_RESPONSAVEL;
    }

    /**
     * Sets only the responsible field. Recording a cancellation completely also needs
     * setCANCELAMENTO_DATA, setCANCELAMENTO_JUSTIFICATIVA and setSITUACAO, which sit in different
     * parts of the class.
     */
    public void setCANCELAMENTO_RESPONSAVEL(String valor) {
        this.CANCELAMENTO_RESPONSAVEL = valor;
    }

    public String getCANAL_VENDA() {
        return CANAL_VENDA;
    }

    public void setCANAL_VENDA(String valor) {
        this.CANAL_VENDA = valor;
    }

    public String getCONSUMIDOR_FINAL() {
        return CONSUMIDOR_FINAL;
    }

    public void setCONSUMIDOR_FINAL(String valor) {
        this.CONSUMIDOR_FINAL = valor;
    }

    public String getUNIDADE() {
        return UNIDADE;
    }

    public void setUNIDADE(String valor) {
        this.UNIDADE = valor;
    }

    public String getUNIDADE_RAZAO_SOCIAL() {
        return UNIDADE_RAZAO_SOCIAL;
    }

    public void setUNIDADE_RAZAO_SOCIAL(String valor) {
        this.UNIDADE_RAZAO_SOCIAL = valor;
    }

    public String getUNIDADE_NOME_FANTASIA() {
        return UNIDADE_NOME_FANTASIA;
    }

    public void setUNIDADE_NOME_FANTASIA(String valor) {
        this.UNIDADE_NOME_FANTASIA = valor;
    }

    public String getUNIDADE_CNPJ() {
        return UNIDADE_CNPJ;
    }

    public void setUNIDADE_CNPJ(String valor) {
        this.UNIDADE_CNPJ = valor;
    }

    public String getUNIDADE_INSCRICAO_ESTADUAL() {
        return UNIDADE_INSCRICAO_ESTADUAL;
    }

    public void setUNIDADE_INSCRICAO_ESTADUAL(String valor) {
        this.UNIDADE_INSCRICAO_ESTADUAL = valor;
    }

    public String getUNIDADE_INSCRICAO_ESTADUAL_ST() {
        return UNIDADE_INSCRICAO_ESTADUAL_ST;
    }

    public void setUNIDADE_INSCRICAO_ESTADUAL_ST(String valor) {
        this.UNIDADE_INSCRICAO_ESTADUAL_ST = valor;
    }

    public String getUNIDADE_INSCRICAO_MUNICIPAL() {
        return UNIDADE_INSCRICAO_MUNICIPAL;
    }

    public void setUNIDADE_INSCRICAO_MUNICIPAL(String valor) {
        this.UNIDADE_INSCRICAO_MUNICIPAL = valor;
    }

    public String getUNIDADE_CNAE() {
        return UNIDADE_CNAE;
    }

    public void setUNIDADE_CNAE(String valor) {
        this.UNIDADE_CNAE = valor;
    }

    public String getUNIDADE_REGIME_TRIBUTARIO() {
        return UNIDADE_REGIME_TRIBUTARIO;
    }

    public void setUNIDADE_REGIME_TRIBUTARIO(String valor) {
        this.UNIDADE_REGIME_TRIBUTARIO = valor;
    }

    public String getUNIDADE_ENDERECO() {
        return UNIDADE_ENDERECO;
    }

    public void setUNIDADE_ENDERECO(String valor) {
        this.UNIDADE_ENDERECO = valor;
    }

    public String getUNIDADE_ENDERECO_PAIS() {
        return UNIDADE_ENDERECO_PAIS;
    }

    public void setUNIDADE_ENDERECO_PAIS(String valor) {
        this.UNIDADE_ENDERECO_PAIS = valor;
    }

    public String getUNIDADE_ENDERECO_PAIS_CODIGO_BACEN() {
        return UNIDADE_ENDERECO_PAIS_CODIGO_BACEN;
    }

    public void setUNIDADE_ENDERECO_PAIS_CODIGO_BACEN(String valor) {
        this.UNIDADE_ENDERECO_PAIS_CODIGO_BACEN = valor;
    }

    public String getUNIDADE_ENDERECO_PAIS_NOME() {
        return UNIDADE_ENDERECO_PAIS_NOME;
    }

    public void setUNIDADE_ENDERECO_PAIS_NOME(String valor) {
        this.UNIDADE_ENDERECO_PAIS_NOME = valor;
    }

    public String getUNIDADE_ENDERECO_ESTADO() {
        return UNIDADE_ENDERECO_ESTADO;
    }

    public void setUNIDADE_ENDERECO_ESTADO(String valor) {
        this.UNIDADE_ENDERECO_ESTADO = valor;
    }

    public String getUNIDADE_ENDERECO_ESTADO_IBGE() {
        return UNIDADE_ENDERECO_ESTADO_IBGE;
    }

    public void setUNIDADE_ENDERECO_ESTADO_IBGE(String valor) {
        this.UNIDADE_ENDERECO_ESTADO_IBGE = valor;
    }

    public String getUNIDADE_ENDERECO_ESTADO_SIGLA() {
        return UNIDADE_ENDERECO_ESTADO_SIGLA;
    }

    public void setUNIDADE_ENDERECO_ESTADO_SIGLA(String valor) {
        this.UNIDADE_ENDERECO_ESTADO_SIGLA = valor;
    }

    public String getUNIDADE_ENDERECO_CIDADE() {
        return UNIDADE_ENDERECO_CIDADE;
    }

    public void setUNIDADE_ENDERECO_CIDADE(String valor) {
        this.UNIDADE_ENDERECO_CIDADE = valor;
    }

    public String getUNIDADE_ENDERECO_CIDADE_IBGE() {
        return UNIDADE_ENDERECO_CIDADE_IBGE;
    }

    public void setUNIDADE_ENDERECO_CIDADE_IBGE(String valor) {
        this.UNIDADE_ENDERECO_CIDADE_IBGE = valor;
    }

    public String getUNIDADE_ENDERECO_CIDADE_NOME() {
        return UNIDADE_ENDERECO_CIDADE_NOME;
    }

    public void setUNIDADE_ENDERECO_CIDADE_NOME(String valor) {
        this.UNIDADE_ENDERECO_CIDADE_NOME = valor;
    }

    public String getUNIDADE_ENDERECO_CEP() {
        return UNIDADE_ENDERECO_CEP;
    }

    public void setUNIDADE_ENDERECO_CEP(String valor) {
        this.UNIDADE_ENDERECO_CEP = valor;
    }

    public String getUNIDADE_ENDERECO_LOGRADOURO() {
        return UNIDADE_ENDERECO_LOGRADOURO;
    }

    public void setUNIDADE_ENDERECO_LOGRADOURO(String valor) {
        this.UNIDADE_ENDERECO_LOGRADOURO = valor;
    }

    public String getUNIDADE_ENDERECO_NUMERO() {
        return UNIDADE_ENDERECO_NUMERO;
    }

    public void setUNIDADE_ENDERECO_NUMERO(String valor) {
        this.UNIDADE_ENDERECO_NUMERO = valor;
    }

    public String getUNIDADE_ENDERECO_COMPLEMENTO() {
        return UNIDADE_ENDERECO_COMPLEMENTO;
    }

    public void setUNIDADE_ENDERECO_COMPLEMENTO(String valor) {
        this.UNIDADE_ENDERECO_COMPLEMENTO = valor;
    }

    public String getUNIDADE_ENDERECO_BAIRRO() {
        return UNIDADE_ENDERECO_BAIRRO;
    }

    public void setUNIDADE_ENDERECO_BAIRRO(String valor) {
        this.UNIDADE_ENDERECO_BAIRRO = valor;
    }

    public String getUNIDADE_EMAIL() {
        return UNIDADE_EMAIL;
    }

    public void setUNIDADE_EMAIL(String valor) {
        this.UNIDADE_EMAIL = valor;
    }

    public String getUNIDADE_TELEFONE() {
        return UNIDADE_TELEFONE;
    }

    public void setUNIDADE_TELEFONE(String valor) {
        this.UNIDADE_TELEFONE = valor;
    }

    public String getDESTINATARIO() {
        return DESTINATARIO;
    }

    public void setDESTINATARIO(String valor) {
        this.DESTINATARIO = valor;
    }

    public String getDESTINATARIO_TIPO_PESSOA() {
        return DESTINATARIO_TIPO_PESSOA;
    }

    public void setDESTINATARIO_TIPO_PESSOA(String valor) {
        this.DESTINATARIO_TIPO_PESSOA = valor;
    }

    public String getDESTINATARIO_NOME() {
        return DESTINATARIO_NOME;
    }

    public void setDESTINATARIO_NOME(String valor) {
        this.DESTINATARIO_NOME = valor;
    }

    public String getDESTINATARIO_DOCUMENTO() {
        return DESTINATARIO_DOCUMENTO;
    }

    public void setDESTINATARIO_DOCUMENTO(String valor) {
        this.DESTINATARIO_DOCUMENTO = valor;
    }

    public String getDESTINATARIO_DOCUMENTO2() {
        return DESTINATARIO_DOCUMENTO2;
    }

    public void setDESTINATARIO_DOCUMENTO2(String valor) {
        this.DESTINATARIO_DOCUMENTO2 = valor;
    }

    public String getDESTINATARIO_SIMPLES_NACIONAL() {
        return DESTINATARIO_SIMPLES_NACIONAL;
    }

    public void setDESTINATARIO_SIMPLES_NACIONAL(String valor) {
        this.DESTINATARIO_SIMPLES_NACIONAL = valor;
    }

    public String getDESTINATARIO_ICMS_NAO_CONTRIBUINTE() {
        return DESTINATARIO_ICMS_NAO_CONTRIBUINTE;
    }

    public void setDESTINATARIO_ICMS_NAO_CONTRIBUINTE(String valor) {
        this.DESTINATARIO_ICMS_NAO_CONTRIBUINTE = valor;
    }

    public String getDESTINATARIO_SUFRAMA() {
        return DESTINATARIO_SUFRAMA;
    }

    public void setDESTINATARIO_SUFRAMA(String valor) {
        this.DESTINATARIO_SUFRAMA = valor;
    }

    public String getDESTINATARIO_ORGAO_PUBLICO() {
        return DESTINATARIO_ORGAO_PUBLICO;
    }

    public void setDESTINATARIO_ORGAO_PUBLICO(String valor) {
        this.DESTINATARIO_ORGAO_PUBLICO = valor;
    }

    public String getDESTINATARIO_ENDERECO() {
        return DESTINATARIO_ENDERECO;
    }

    public void setDESTINATARIO_ENDERECO(String valor) {
        this.DESTINATARIO_ENDERECO = valor;
    }

    public String getDESTINATARIO_ENDERECO_PAIS() {
        return DESTINATARIO_ENDERECO_PAIS;
    }

    public void setDESTINATARIO_ENDERECO_PAIS(String valor) {
        this.DESTINATARIO_ENDERECO_PAIS = valor;
    }

    public String getDESTINATARIO_ENDERECO_PAIS_CODIGO_BACEN() {
        return DESTINATARIO_ENDERECO_PAIS_CODIGO_BACEN;
    }

    public void setDESTINATARIO_ENDERECO_PAIS_CODIGO_BACEN(String valor) {
        this.DESTINATARIO_ENDERECO_PAIS_CODIGO_BACEN = valor;
    }

    public String getDESTINATARIO_ENDERECO_PAIS_NOME() {
        return DESTINATARIO_ENDERECO_PAIS_NOME;
    }

    public void setDESTINATARIO_ENDERECO_PAIS_NOME(String valor) {
        this.DESTINATARIO_ENDERECO_PAIS_NOME = valor;
    }

    public String getDESTINATARIO_ENDERECO_ESTADO() {
        return DESTINATARIO_ENDERECO_ESTADO;
    }

    public void setDESTINATARIO_ENDERECO_ESTADO(String valor) {
        this.DESTINATARIO_ENDERECO_ESTADO = valor;
    }

    public String getDESTINATARIO_ENDERECO_ESTADO_IBGE() {
        return DESTINATARIO_ENDERECO_ESTADO_IBGE;
    }

    public void setDESTINATARIO_ENDERECO_ESTADO_IBGE(String valor) {
        this.DESTINATARIO_ENDERECO_ESTADO_IBGE = valor;
    }

    public String getDESTINATARIO_ENDERECO_ESTADO_SIGLA() {
        return DESTINATARIO_ENDERECO_ESTADO_SIGLA;
    }

    public void setDESTINATARIO_ENDERECO_ESTADO_SIGLA(String valor) {
        this.DESTINATARIO_ENDERECO_ESTADO_SIGLA = valor;
    }

    public String getDESTINATARIO_ENDERECO_CIDADE() {
        return DESTINATARIO_ENDERECO_CIDADE;
    }

    public void setDESTINATARIO_ENDERECO_CIDADE(String valor) {
        this.DESTINATARIO_ENDERECO_CIDADE = valor;
    }

    public String getDESTINATARIO_ENDERECO_CIDADE_IBGE() {
        return DESTINATARIO_ENDERECO_CIDADE_IBGE;
    }

    public void setDESTINATARIO_ENDERECO_CIDADE_IBGE(String valor) {
        this.DESTINATARIO_ENDERECO_CIDADE_IBGE = valor;
    }

    public String getDESTINATARIO_ENDERECO_CIDADE_NOME() {
        return DESTINATARIO_ENDERECO_CIDADE_NOME;
    }

    public void setDESTINATARIO_ENDERECO_CIDADE_NOME(String valor) {
        this.DESTINATARIO_ENDERECO_CIDADE_NOME = valor;
    }

    public String getDESTINATARIO_ENDERECO_CEP() {
        return DESTINATARIO_ENDERECO_CEP;
    }

    public void setDESTINATARIO_ENDERECO_CEP(String valor) {
        this.DESTINATARIO_ENDERECO_CEP = valor;
    }

    public String getDESTINATARIO_ENDERECO_LOGRADOURO() {
        return DESTINATARIO_ENDERECO_LOGRADOURO;
    }

    public void setDESTINATARIO_ENDERECO_LOGRADOURO(String valor) {
        this.DESTINATARIO_ENDERECO_LOGRADOURO = valor;
    }

    public String getDESTINATARIO_ENDERECO_NUMERO() {
        return DESTINATARIO_ENDERECO_NUMERO;
    }

    public void setDESTINATARIO_ENDERECO_NUMERO(String valor) {
        this.DESTINATARIO_ENDERECO_NUMERO = valor;
    }

    public String getDESTINATARIO_ENDERECO_COMPLEMENTO() {
        return DESTINATARIO_ENDERECO_COMPLEMENTO;
    }

    public void setDESTINATARIO_ENDERECO_COMPLEMENTO(String valor) {
        this.DESTINATARIO_ENDERECO_COMPLEMENTO = valor;
    }

    public String getDESTINATARIO_ENDERECO_BAIRRO() {
        return DESTINATARIO_ENDERECO_BAIRRO;
    }

    public void setDESTINATARIO_ENDERECO_BAIRRO(String valor) {
        this.DESTINATARIO_ENDERECO_BAIRRO = valor;
    }

    public String getDESTINATARIO_EMAIL() {
        return DESTINATARIO_EMAIL;
    }

    public void setDESTINATARIO_EMAIL(String valor) {
        this.DESTINATARIO_EMAIL = valor;
    }

    public String getDESTINATARIO_TELEFONE() {
        return DESTINATARIO_TELEFONE;
    }

    public void setDESTINATARIO_TELEFONE(String valor) {
        this.DESTINATARIO_TELEFONE = valor;
    }

    public String getDESTINATARIO_ENDERECO_ENTREGA() {
        return DESTINATARIO_ENDERECO_ENTREGA;
    }

    public void setDESTINATARIO_ENDERECO_ENTREGA(String valor) {
        this.DESTINATARIO_ENDERECO_ENTREGA = valor;
    }

    public String getDESTINATARIO_ENDERECO_ENTREGA_CONTATO() {
        return DESTINATARIO_ENDERECO_ENTREGA_CONTATO;
    }

    public void setDESTINATARIO_ENDERECO_ENTREGA_CONTATO(String valor) {
        this.DESTINATARIO_ENDERECO_ENTREGA_CONTATO = valor;
    }

    public String getDESTINATARIO_ENDERECO_ENTREGA_DOCUMENTO() {
        return DESTINATARIO_ENDERECO_ENTREGA_DOCUMENTO;
    }

    public void setDESTINATARIO_ENDERECO_ENTREGA_DOCUMENTO(String valor) {
        this.DESTINATARIO_ENDERECO_ENTREGA_DOCUMENTO = valor;
    }

    public String getDESTINATARIO_ENDERECO_ENTREGA_PAIS() {
        return DESTINATARIO_ENDERECO_ENTREGA_PAIS;
    }

    public void setDESTINATARIO_ENDERECO_ENTREGA_PAIS(String valor) {
        this.DESTINATARIO_ENDERECO_ENTREGA_PAIS = valor;
    }

    public String getDESTINATARIO_ENDERECO_ENTREGA_PAIS_NOME() {
        return DESTINATARIO_ENDERECO_ENTREGA_PAIS_NOME;
    }

    public void setDESTINATARIO_ENDERECO_ENTREGA_PAIS_NOME(String valor) {
        this.DESTINATARIO_ENDERECO_ENTREGA_PAIS_NOME = valor;
    }

    public String getDESTINATARIO_ENDERECO_ENTREGA_ESTADO() {
        return DESTINATARIO_ENDERECO_ENTREGA_ESTADO;
    }

    public void setDESTINATARIO_ENDERECO_ENTREGA_ESTADO(String valor) {
        this.DESTINATARIO_ENDERECO_ENTREGA_ESTADO = valor;
    }

    public String getDESTINATARIO_ENDERECO_ENTREGA_ESTADO_SIGLA() {
        return DESTINATARIO_ENDERECO_ENTREGA_ESTADO_SIGLA;
    }

    public void setDESTINATARIO_ENDERECO_ENTREGA_ESTADO_SIGLA(String valor) {
        this.DESTINATARIO_ENDERECO_ENTREGA_ESTADO_SIGLA = valor;
    }

    public String getDESTINATARIO_ENDERECO_ENTREGA_CIDADE() {
        return DESTINATARIO_ENDERECO_ENTREGA_CIDADE;
    }

    public void setDESTINATARIO_ENDERECO_ENTREGA_CIDADE(String valor) {
        this.DESTINATARIO_ENDERECO_ENTREGA_CIDADE = valor;
    }

    public String getDESTINATARIO_ENDERECO_ENTREGA_CIDADE_NOME() {
        return DESTINATARIO_ENDERECO_ENTREGA_CIDADE_NOME;
    }

    public void setDESTINATARIO_ENDERECO_ENTREGA_CIDADE_NOME(String valor) {
        this.DESTINATARIO_ENDERECO_ENTREGA_CIDADE_NOME = valor;
    }

    public String getDESTINATARIO_ENDERECO_ENTREGA_CEP() {
        return DESTINATARIO_ENDERECO_ENTREGA_CEP;
    }

    public void setDESTINATARIO_ENDERECO_ENTREGA_CEP(String valor) {
        this.DESTINATARIO_ENDERECO_ENTREGA_CEP = valor;
    }

    public String getDESTINATARIO_ENDERECO_ENTREGA_LOGRADOURO() {
        return DESTINATARIO_ENDERECO_ENTREGA_LOGRADOURO;
    }

    public void setDESTINATARIO_ENDERECO_ENTREGA_LOGRADOURO(String valor) {
        this.DESTINATARIO_ENDERECO_ENTREGA_LOGRADOURO = valor;
    }

    public String getDESTINATARIO_ENDERECO_ENTREGA_NUMERO() {
        return DESTINATARIO_ENDERECO_ENTREGA_NUMERO;
    }

    public void setDESTINATARIO_ENDERECO_ENTREGA_NUMERO(String valor) {
        this.DESTINATARIO_ENDERECO_ENTREGA_NUMERO = valor;
    }

    public String getDESTINATARIO_ENDERECO_ENTREGA_COMPLEMENTO() {
        return DESTINATARIO_ENDERECO_ENTREGA_COMPLEMENTO;
    }

    public void setDESTINATARIO_ENDERECO_ENTREGA_COMPLEMENTO(String valor) {
        this.DESTINATARIO_ENDERECO_ENTREGA_COMPLEMENTO = valor;
    }

    public String getDESTINATARIO_ENDERECO_ENTREGA_BAIRRO() {
        return DESTINATARIO_ENDERECO_ENTREGA_BAIRRO;
    }

    public void setDESTINATARIO_ENDERECO_ENTREGA_BAIRRO(String valor) {
        this.DESTINATARIO_ENDERECO_ENTREGA_BAIRRO = valor;
    }

    public String getDESTINATARIO_ENDERECO_ENTREGA_TELEFONE() {
        return DESTINATARIO_ENDERECO_ENTREGA_TELEFONE;
    }

    public void setDESTINATARIO_ENDERECO_ENTREGA_TELEFONE(String valor) {
        this.DESTINATARIO_ENDERECO_ENTREGA_TELEFONE = valor;
    }

    public String getTRANSPORTE_FRETE_MODALIDADE() {
        return TRANSPORTE_FRETE_MODALIDADE;
    }

    /**
     * Stores the raw string, so any value that ModalidadesFrete does not define is kept without
     * complaint. Passing null replaces the SEM_FRETE default with null.
     */
    public void setTRANSPORTE_FRETE_MODALIDADE(String valor) {
        this.TRANSPORTE_FRETE_MODALIDADE = valor;
    }

    /**
     * Returns the stored BigDecimalEx reference itself; this method makes no copy. All the other
     * money getters follow the same pattern.
     */
    public BigDecimalEx getTRANSPORTE_FRETE_VALOR() {
        return TRANSPORTE_FRETE_VALOR;
    }

    public void setTRANSPORTE_FRETE_VALOR(BigDecimalEx valor) {
        this.TRANSPORTE_FRETE_VALOR = valor;
    }

    public String getTRANSPORTE_DATA_SAIDA() {
        return TRANSPORTE_DATA_SAIDA;
    }

    public void setTRANSPORTE_DATA_SAIDA(String valor) {
        this.TRANSPORTE_DATA_SAIDA = valor;
    }

    public String getTRANSPORTE_VEICULO_PLACA() {
        return TRANSPORTE_VEICULO_PLACA;
    }

    public void setTRANSPORTE_VEICULO_PLACA(String valor) {
        this.TRANSPORTE_VEICULO_PLACA = valor;
    }

    public String getTRANSPORTE_VEICULO_ESTADO() {
        return TRANSPORTE_VEICULO_ESTADO;
    }

    public void setTRANSPORTE_VEICULO_ESTADO(String valor) {
        this.TRANSPORTE_VEICULO_ESTADO = valor;
    }

    public String getTRANSPORTE_VEICULO_ESTADO_IBGE() {
        return TRANSPORTE_VEICULO_ESTADO_IBGE;
    }

    public void setTRANSPORTE_VEICULO_ESTADO_IBGE(String valor) {
        this.TRANSPORTE_VEICULO_ESTADO_IBGE = valor;
    }

    public String getTRANSPORTE_VEICULO_ESTADO_SIGLA() {
        return TRANSPORTE_VEICULO_ESTADO_SIGLA;
    }

    public void setTRANSPORTE_VEICULO_ESTADO_SIGLA(String valor) {
        this.TRANSPORTE_VEICULO_ESTADO_SIGLA = valor;
    }

    public String getTRANSPORTE_VEICULO_RNTRC() {
        return TRANSPORTE_VEICULO_RNTRC;
    }

    public void setTRANSPORTE_VEICULO_RNTRC(String valor) {
        this.TRANSPORTE_VEICULO_RNTRC = valor;
    }

    public String getTRANSPORTE_TRANSPORTADORA() {
        return TRANSPORTE_TRANSPORTADORA;
    }

    public void setTRANSPORTE_TRANSPORTADORA(String valor) {
        this.TRANSPORTE_TRANSPORTADORA = valor;
    }

    public String getTRANSPORTE_TRANSPORTADORA_DOCUMENTO() {
        return TRANSPORTE_TRANSPORTADORA_DOCUMENTO;
    }

    public void setTRANSPORTE_TRANSPORTADORA_DOCUMENTO(String valor) {
        this.TRANSPORTE_TRANSPORTADORA_DOCUMENTO = valor;
    }

    public String getTRANSPORTE_TRANSPORTADORA_DOCUMENTO2() {
        return TRANSPORTE_TRANSPORTADORA_DOCUMENTO2;
    }

    public void setTRANSPORTE_TRANSPORTADORA_DOCUMENTO2(String valor) {
        this.TRANSPORTE_TRANSPORTADORA_DOCUMENTO2 = valor;
    }

    public String getTRANSPORTE_TRANSPORTADORA_NOME() {
        return TRANSPORTE_TRANSPORTADORA_NOME;
    }

    public void setTRANSPORTE_TRANSPORTADORA_NOME(String valor) {
        this.TRANSPORTE_TRANSPORTADORA_NOME = valor;
    }

    public String getTRANSPORTE_TRANSPORTADORA_ENDERECO() {
        return TRANSPORTE_TRANSPORTADORA_ENDERECO;
    }

    public void setTRANSPORTE_TRANSPORTADORA_ENDERECO(String valor) {
        this.TRANSPORTE_TRANSPORTADORA_ENDERECO = valor;
    }

    public String getTRANSPORTE_TRANSPORTADORA_ENDERECO_PAIS() {
        return TRANSPORTE_TRANSPORTADORA_ENDERECO_PAIS;
    }

    public void setTRANSPORTE_TRANSPORTADORA_ENDERECO_PAIS(String valor) {
        this.TRANSPORTE_TRANSPORTADORA_ENDERECO_PAIS = valor;
    }

    public String getTRANSPORTE_TRANSPORTADORA_ENDERECO_PAIS_NOME() {
        return TRANSPORTE_TRANSPORTADORA_ENDERECO_PAIS_NOME;
    }

    public void setTRANSPORTE_TRANSPORTADORA_ENDERECO_PAIS_NOME(String valor) {
        this.TRANSPORTE_TRANSPORTADORA_ENDERECO_PAIS_NOME = valor;
    }

    public String getTRANSPORTE_TRANSPORTADORA_ENDERECO_ESTADO() {
        return TRANSPORTE_TRANSPORTADORA_ENDERECO_ESTADO;
    }

    public void setTRANSPORTE_TRANSPORTADORA_ENDERECO_ESTADO(String valor) {
        this.TRANSPORTE_TRANSPORTADORA_ENDERECO_ESTADO = valor;
    }

    public String getTRANSPORTE_TRANSPORTADORA_ENDERECO_ESTADO_SIGLA() {
        return TRANSPORTE_TRANSPORTADORA_ENDERECO_ESTADO_SIGLA;
    }

    public void setTRANSPORTE_TRANSPORTADORA_ENDERECO_ESTADO_SIGLA(String valor) {
        this.TRANSPORTE_TRANSPORTADORA_ENDERECO_ESTADO_SIGLA = valor;
    }

    public String getTRANSPORTE_TRANSPORTADORA_ENDERECO_CIDADE() {
        return TRANSPORTE_TRANSPORTADORA_ENDERECO_CIDADE;
    }

    public void setTRANSPORTE_TRANSPORTADORA_ENDERECO_CIDADE(String valor) {
        this.TRANSPORTE_TRANSPORTADORA_ENDERECO_CIDADE = valor;
    }

    public String getTRANSPORTE_TRANSPORTADORA_ENDERECO_CIDADE_NOME() {
        return TRANSPORTE_TRANSPORTADORA_ENDERECO_CIDADE_NOME;
    }

    public void setTRANSPORTE_TRANSPORTADORA_ENDERECO_CIDADE_NOME(String valor) {
        this.TRANSPORTE_TRANSPORTADORA_ENDERECO_CIDADE_NOME = valor;
    }

    public String getTRANSPORTE_TRANSPORTADORA_ENDERECO_LOGRADOURO() {
        return TRANSPORTE_TRANSPORTADORA_ENDERECO_LOGRADOURO;
    }

    public void setTRANSPORTE_TRANSPORTADORA_ENDERECO_LOGRADOURO(String valor) {
        this.TRANSPORTE_TRANSPORTADORA_ENDERECO_LOGRADOURO = valor;
    }

    /**
     * Like the freight value, SEGURO is held and returned as a BigDecimalEx reference. No total in
     * this class adds it in.
     */
    public BigDecimalEx getSEGURO() {
        return SEGURO;
    }

    public void setSEGURO(BigDecimalEx valor) {
        this.SEGURO = valor;
    }

    public String getIMPOSTO_ICMS_GERAR_CREDITO() {
        return IMPOSTO_ICMS_GERAR_CREDITO;
    }

    public void setIMPOSTO_ICMS_GERAR_CREDITO(String valor) {
        this.IMPOSTO_ICMS_GERAR_CREDITO = valor;
    }

    /**
     * The ICMS base and value are independent fields. Setting the base does not recompute the
     * value, and neither one is read from the items.
     */
    public BigDecimalEx getIMPOSTO_ICMS_BASE() {
        return IMPOSTO_ICMS_BASE;
    }

    public void setIMPOSTO_ICMS_BASE(BigDecimalEx valor) {
        this.IMPOSTO_ICMS_BASE = valor;
    }

    public BigDecimalEx getIMPOSTO_ICMS_VALOR() {
        return IMPOSTO_ICMS_VALOR;
    }

    public void setIMPOSTO_ICMS_VALOR(BigDecimalEx valor) {
        this.IMPOSTO_ICMS_VALOR = valor;
    }

    public BigDecimalEx getIMPOSTO_ICMS_ST_BASE() {
        return IMPOSTO_ICMS_ST_BASE;
    }

    public void setIMPOSTO_ICMS_ST_BASE(BigDecimalEx valor) {
        this.IMPOSTO_ICMS_ST_BASE = valor;
    }

    public BigDecimalEx getIMPOSTO_ICMS_ST_VALOR() {
        return IMPOSTO_ICMS_ST_VALOR;
    }

    public void setIMPOSTO_ICMS_ST_VALOR(BigDecimalEx valor) {
        this.IMPOSTO_ICMS_ST_VALOR = valor;
    }

    public BigDecimalEx getIMPOSTO_FCP_BASE() {
        return IMPOSTO_FCP_BASE;
    }

    public void setIMPOSTO_FCP_BASE(BigDecimalEx valor) {
        this.IMPOSTO_FCP_BASE = valor;
    }

    public BigDecimalEx getIMPOSTO_FCP_VALOR() {
        return IMPOSTO_FCP_VALOR;
    }

    public void setIMPOSTO_FCP_VALOR(BigDecimalEx valor) {
        this.IMPOSTO_FCP_VALOR = valor;
    }

    public BigDecimalEx getIMPOSTO_FCP_ST_VALOR() {
        return IMPOSTO_FCP_ST_VALOR;
    }

    public void setIMPOSTO_FCP_ST_VALOR(BigDecimalEx valor) {
        this.IMPOSTO_FCP_ST_VALOR = valor;
    }

    public BigDecimalEx getIMPOSTO_ICMS_INTERESTADUAL_VALOR_FCP() {
        return IMPOSTO_ICMS_INTERESTADUAL_VALOR_FCP;
    }

    public void setIMPOSTO_ICMS_INTERESTADUAL_VALOR_FCP(BigDecimalEx valor) {
        this.IMPOSTO_ICMS_INTERESTADUAL_VALOR_FCP = valor;
    }

    public BigDecimalEx getIMPOSTO_ICMS_INTERESTADUAL_VALOR_DESTINO() {
        return IMPOSTO_ICMS_INTERESTADUAL_VALOR_DESTINO;
    }

    public void setIMPOSTO_ICMS_INTERESTADUAL_VALOR_DESTINO(BigDecimalEx valor) {
        this.IMPOSTO_ICMS_INTERESTADUAL_VALOR_DESTINO = valor;
    }

    public BigDecimalEx getIMPOSTO_ICMS_INTERESTADUAL_VALOR_ORIGEM() {
        return IMPOSTO_ICMS_INTERESTADUAL_VALOR_ORIGEM;
    }

    public void setIMPOSTO_ICMS_INTERESTADUAL_VALOR_ORIGEM(BigDecimalEx valor) {
        this.IMPOSTO_ICMS_INTERESTADUAL_VALOR_ORIGEM = valor;
    }

    public BigDecimalEx getIMPOSTO_ICMS_CREDITO_ALIQUOTA() {
        return IMPOSTO_ICMS_CREDITO_ALIQUOTA;
    }

    public void setIMPOSTO_ICMS_CREDITO_ALIQUOTA(BigDecimalEx valor) {
        this.IMPOSTO_ICMS_CREDITO_ALIQUOTA = valor;
    }

    public BigDecimalEx getIMPOSTO_ICMS_CREDITO_VALOR() {
        return IMPOSTO_ICMS_CREDITO_VALOR;
    }

    public void setIMPOSTO_ICMS_CREDITO_VALOR(BigDecimalEx valor) {
        this.IMPOSTO_ICMS_CREDITO_VALOR = valor;
    }

    public BigDecimalEx getIMPOSTO_IPI_BASE() {
        return IMPOSTO_IPI_BASE;
    }

    public void setIMPOSTO_IPI_BASE(BigDecimalEx valor) {
        this.IMPOSTO_IPI_BASE = valor;
    }

    public BigDecimalEx getIMPOSTO_IPI_VALOR() {
        return IMPOSTO_IPI_VALOR;
    }

    public void setIMPOSTO_IPI_VALOR(BigDecimalEx valor) {
        this.IMPOSTO_IPI_VALOR = valor;
    }

    /**
     * The PIS and COFINS base and value fields, and their RETIDO counterparts further down, are
     * four separate figures per tax. Nothing here subtracts the retained amounts from the totals.
     */
    public BigDecimalEx getIMPOSTO_PIS_BASE() {
        return IMPOSTO_PIS_BASE;
    }

    public void setIMPOSTO_PIS_BASE(BigDecimalEx valor) {
        this.IMPOSTO_PIS_BASE = valor;
    }

    public BigDecimalEx getIMPOSTO_PIS_VALOR() {
        return IMPOSTO_PIS_VALOR;
    }

    public void setIMPOSTO_PIS_VALOR(BigDecimalEx valor) {
        this.IMPOSTO_PIS_VALOR = valor;
    }

    public BigDecimalEx getIMPOSTO_COFINS_BASE() {
        return IMPOSTO_COFINS_BASE;
    }

    public void setIMPOSTO_COFINS_BASE(BigDecimalEx valor) {
        this.IMPOSTO_COFINS_BASE = valor;
    }

    public BigDecimalEx getIMPOSTO_COFINS_VALOR() {
        return IMPOSTO_COFINS_VALOR;
    }

    public void setIMPOSTO_COFINS_VALOR(BigDecimalEx valor) {
        this.IMPOSTO_COFINS_VALOR = valor;
    }

    public BigDecimalEx getIMPOSTO_PIS_RETIDO() {
        return IMPOSTO_PIS_RETIDO;
    }

    public void setIMPOSTO_PIS_RETIDO(BigDecimalEx valor) {
        this.IMPOSTO_PIS_RETIDO = valor;
    }

    public BigDecimalEx getIMPOSTO_COFINS_RETIDO() {
        return IMPOSTO_COFINS_RETIDO;
    }

    public void setIMPOSTO_COFINS_RETIDO(BigDecimalEx valor) {
        this.IMPOSTO_COFINS_RETIDO = valor;
    }

    public String getIMPOSTO_TOTAL_TRIBUTOS_EXIBIR() {
        return IMPOSTO_TOTAL_TRIBUTOS_EXIBIR;
    }

    public void setIMPOSTO_TOTAL_TRIBUTOS_EXIBIR(String valor) {
        this.IMPOSTO_TOTAL_TRIBUTOS_EXIBIR = valor;
    }

    /**
     * Returns the stored figure only. It is not the sum of the FEDERAIS, ESTADUAIS and MUNICIPAIS
     * fields unless a caller wrote it that way.
     */
    public BigDecimalEx getIMPOSTO_TOTAL_TRIBUTOS_VALOR() {
        return IMPOSTO_TOTAL_TRIBUTOS_VALOR;
    }

    public void setIMPOSTO_TOTAL_TRIBUTOS_VALOR(BigDecimalEx valor) {
        this.IMPOSTO_TOTAL_TRIBUTOS_VALOR = valor;
    }

    public BigDecimalEx getIMPOSTO_TOTAL_TRIBUTOS_FEDERAIS() {
        return IMPOSTO_TOTAL_TRIBUTOS_FEDERAIS;
    }

    public void setIMPOSTO_TOTAL_TRIBUTOS_FEDERAIS(BigDecimalEx valor) {
        this.IMPOSTO_TOTAL_TRIBUTOS_FEDERAIS = valor;
    }

    public BigDecimalEx getIMPOSTO_TOTAL_TRIBUTOS_ESTADUAIS() {
        return IMPOSTO_TOTAL_TRIBUTOS_ESTADUAIS;
    }

    public void setIMPOSTO_TOTAL_TRIBUTOS_ESTADUAIS(BigDecimalEx valor) {
        this.IMPOSTO_TOTAL_TRIBUTOS_ESTADUAIS = valor;
    }

    public BigDecimalEx getIMPOSTO_TOTAL_TRIBUTOS_MUNICIPAIS() {
        return IMPOSTO_TOTAL_TRIBUTOS_MUNICIPAIS;
    }

    public void setIMPOSTO_TOTAL_TRIBUTOS_MUNICIPAIS(BigDecimalEx valor) {
        this.IMPOSTO_TOTAL_TRIBUTOS_MUNICIPAIS = valor;
    }

    /**
     * Returns the string last set, or an empty string on a new note. Use getITENS().size() for the
     * actual number of items held.
     */
    public String getQUANTIDADE_ITENS() {
        return QUANTIDADE_ITENS;
    }

    public void setQUANTIDADE_ITENS(String valor) {
        this.QUANTIDADE_ITENS = valor;
    }

    public BigDecimalEx getTOTAL_PRODUTOS_BRUTO() {
        return TOTAL_PRODUTOS_BRUTO;
    }

    public void setTOTAL_PRODUTOS_BRUTO(BigDecimalEx valor) {
        this.TOTAL_PRODUTOS_BRUTO = valor;
    }

    public BigDecimalEx getTOTAL_PRODUTOS() {
        return TOTAL_PRODUTOS;
    }

    public void setTOTAL_PRODUTOS(BigDecimalEx valor) {
        this.TOTAL_PRODUTOS = valor;
    }

    public BigDecimalEx getTOTAL_BONIFICADO() {
        return TOTAL_BONIFICADO;
    }

    public void setTOTAL_BONIFICADO(BigDecimalEx valor) {
        this.TOTAL_BONIFICADO = valor;
    }

    public BigDecimalEx getTOTAL_CONSIGNADO() {
        return TOTAL_CONSIGNADO;
    }

    public void setTOTAL_CONSIGNADO(BigDecimalEx valor) {
        this.TOTAL_CONSIGNADO = valor;
    }

    public BigDecimalEx getTOTAL_DESCONTO() {
        return TOTAL_DESCONTO;
    }

    public void setTOTAL_DESCONTO(BigDecimalEx valor) {
        this.TOTAL_DESCONTO = valor;
    }

    public BigDecimalEx getTOTAL_ACRESCIMO() {
        return TOTAL_ACRESCIMO;
    }

    public void setTOTAL_ACRESCIMO(BigDecimalEx valor) {
        this.TOTAL_ACRESCIMO = valor;
    }

    /**
     * TOTAL is returned as stored. It is not recomputed from products, discount, surcharge,
     * freight or tax.
     */
    public BigDecimalEx getTOTAL() {
        return TOTAL;
    }

    public void setTOTAL(BigDecimalEx valor) {
        this.TOTAL = valor;
    }

    public BigDecimalEx getTOTAL_A_PAGAR() {
        return TOTAL_A_PAGAR;
    }

    public void setTOTAL_A_PAGAR(BigDecimalEx valor) {
        this.TOTAL_A_PAGAR = valor;
    }

    public BigDecimalEx getTOTAL_PAGO() {
        return TOTAL_PAGO;
    }

    public void setTOTAL_PAGO(BigDecimalEx valor) {
        this.TOTAL_PAGO = valor;
    }

    /**
     * Returns the stored change amount. This class never derives it from TOTAL_PAGO and
     * TOTAL_A_PAGAR.
     */
    public BigDecimalEx getTROCO() {
        return TROCO;
    }

    public void setTROCO(BigDecimalEx valor) {
        this.TROCO = valor;
    }

    public String getPESQUISA() {
        return PESQUISA;
    }

    public void setPESQUISA(String valor) {
        this.PESQUISA = valor;
    }

    public String getOBSERVACAO() {
        return OBSERVACAO;
    }

    public void setOBSERVACAO(String valor) {
        this.OBSERVACAO = valor;
    }

    /**
     * Returns the live list, not a copy. Elements added or removed through it become part of this
     * note immediately.
     */
    public ArrayList<BNNotaFiscalTransporteVolume> getTRANSPORTE_VOLUMES() {
        return TRANSPORTE_VOLUMES;
    }

    /**
     * The same live list on every call. An item appended here affects none of the totals or
     * QUANTIDADE_ITENS.
     */
    public ArrayList<BNNotaFiscalItem> getITENS() {
        return ITENS;
    }

    /**
     * Returns the live payment list. Adding payments does not update TOTAL_PAGO or TROCO.
     */
    public ArrayList<BNNotaFiscalPagamento> getPAGAMENTOS() {
        return PAGAMENTOS;
    }

    /**
     * Returns whichever BNNotaFiscalNFe is currently stored. That is a new one on a fresh note, or
     * the last one passed to setNFE, including null.
     */
    public BNNotaFiscalNFe getNFE() {
        return NFE;
    }

    /**
     * Replaces the whole NFE object. After setNFE(null), getNFE returns null, so callers that
     * dereference it must be prepared for that.
     */
    public void setNFE(BNNotaFiscalNFe valor) {
        this.NFE = valor;
    }

    /**
     * Live list of referenced keys. Entries are kept in insertion order, duplicates included.
     */
    public ArrayList<String> getNFES_REFERENCIADAS() {
        return NFES_REFERENCIADAS;
    }

    /**
     * This getter and the two CSC accessors after it cover the last UNIDADE_ fields declared
     * above. They hand the strings back unchanged.
     */
    public String getUNIDADE_SAT_SIGN_AC() {
        return UNIDADE_SAT_SIGN_AC;
    }

    public void setUNIDADE_SAT_SIGN_AC(String valor) {
        this.UNIDADE_SAT_SIGN_AC = valor;
    }

    public String getUNIDADE_CSC_CODIGO() {
        return UNIDADE_CSC_CODIGO;
    }

    public void setUNIDADE_CSC_CODIGO(String valor) {
        this.UNIDADE_CSC_CODIGO = valor;
    }

    public String getUNIDADE_CSC_NUMERO() {
        return UNIDADE_CSC_NUMERO;
    }

    public void setUNIDADE_CSC_NUMERO(String valor) {
        this.UNIDADE_CSC_NUMERO = valor;
    }

    /**
     * TIPO is a field of its own, separate from TIPO_MOVIMENTACAO and TIPO_OPERACAO. Unlike
     * TIPO_MOVIMENTACAO it starts empty, not with a letter default.
     */
    public String getTIPO() {
        return  TIPO;
    }

    public void setTIPO(String valor) {
        this.TIPO = valor;
    }

    /**
     * The cancellation date is a plain string. No format is enforced, and it is not compared with
     * DATA_EMISSAO.
     */
    public String getCANCELAMENTO_DATA() {
        return CANCELAMENTO_DATA;
    }

    public void setCANCELAMENTO_DATA(String valor) {
        this.CANCELAMENTO_DATA = valor;
    }

    public String getCANCELAMENTO_JUSTIFICATIVA() {
        return CANCELAMENTO_JUSTIFICATIVA;
    }

    public void setCANCELAMENTO_JUSTIFICATIVA(String valor) {
        this.CANCELAMENTO_JUSTIFICATIVA = valor;
    }

    /**
     * Another stored-only figure, separate from IMPOSTO_FCP_ST_VALOR. Neither is derived from the
     * other.
     */
    public BigDecimalEx getIMPOSTO_FCP_ST_RETIDO_VALOR() {
        return IMPOSTO_FCP_ST_RETIDO_VALOR;
    }

    public void setIMPOSTO_FCP_ST_RETIDO_VALOR(BigDecimalEx valor) {
        this.IMPOSTO_FCP_ST_RETIDO_VALOR = valor;
    }

    /**
     * FATURA_NUMERO is text like NUMERO and is independent of it. Setting one does not fill the
     * other.
     */
    public String getFATURA_NUMERO () {
        return FATURA_NUMERO;
    }

    public void setFATURA_NUMERO (String valor) {
        this.FATURA_NUMERO = valor;
    }

    /**
     * Stored and returned as given. No total in this class subtracts or adds it.
     */
    public BigDecimalEx getIMPOSTO_ICMS_DESONERADO_VALOR() {
        return IMPOSTO_ICMS_DESONERADO_VALOR;
    }

    public void setIMPOSTO_ICMS_DESONERADO_VALOR(BigDecimalEx valor) {
        this.IMPOSTO_ICMS_DESONERADO_VALOR = valor;
    }

    /**
     * Unlike every other getter, this one never returns null. After setEMISSOR(null) it yields an
     * empty string, whereas getSERIE after setSERIE(null) would yield null.
     */
    public String getEMISSOR() {
        return EMISSOR == null ? "" : EMISSOR;
    }

    /**
     * Stores null as given. The substitution with an empty string happens only in getEMISSOR, so
     * the field itself can still hold null.
     */
    public void setEMISSOR(String valor) {
        this.EMISSOR = valor;
    }

}
