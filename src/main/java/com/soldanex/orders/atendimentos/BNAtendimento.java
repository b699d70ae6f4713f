/*
 * Holds one customer attendance record, such as an order, quote, visit or trade-marketing call, as
 * a mutable bean that screens and database code fill through its setters. Header data is kept as
 * strings, money and weight as decimal text, and related records as lists of child objects. Most
 * members only read or write a field. The others clean up values, derive item totals, a plate
 * format and a freight label, or apply rules to TIPO_OPERACAO and TIPO_ATENDIMENTO_TIPO that
 * decide whether an invoice or boleto may be issued. Two methods query the database on demand and
 * keep what they find on the instance.
 */
package com.soldanex.orders.atendimentos;

import android.content.Context;

import br.com.soldanex.atendimentos.Atendimento;
import br.com.soldanex.utils.BigDecimalEx;
import br.com.rentetix.notasfiscais.modelos.ModalidadesFrete;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.notaFiscal.BNNotaFiscal;
import com.soldanex.orders.produtos.BNRegraPrecificacao;
import com.soldanex.orders.shared.BNAtendimentoHistorico;
import com.soldanex.orders.shared.BNAtendimentoPesquisaProduto;
import com.soldanex.orders.shared.BNBase;
import com.soldanex.orders.shared.BNPessoa;
import com.soldanex.orders.trademarketing.BNAtendimentoImagem;
import com.soldanex.orders.trademarketing.BNAtendimentoQuestionario;
import com.amazonaws.util.StringUtils;

import java.util.ArrayList;

/**
 * Getters for list and child-object fields return the live instance, not a copy, so callers change
 * the attendance's own data when they add to or clear a returned list. Setters store whatever
 * reference they are given.
 */
public class BNAtendimento extends BNBase implements Atendimento {
    /**
     * Attendance type codes. podeEmitirBoleto joins several of them into a regex character class,
     * so each must stay exactly one character long, or its characters would match on their own.
     */
    public static final String tipoPedido = "1";
    public static final String tipoOrcamento = "2";
    public static final String tipoEncomenda = "3";
    public static final String tipoVisita = "4";
    public static final String tipoProntaEntrega = "5";
    public static final String tipoRecebimentoValores = "7";
    public static final String tipoTradeMarketing = "8";

    /**
     * Situation codes. Every new instance starts as situacaoAberto through the SITUACAO default
     * below.
     */
    public static final String situacaoAberto = "1";
    public static final String situacaoFechado = "2";
    public static final String situacaoCancelado = "3";
    public static final String situacaoFinalizado = "4";

    /**
     * Used in place of getCODIGO() when Utils.isCodigoOffline reports that code as offline; see
     * getCodigoAtendimentoExibicao and getCodigoSincronizado.
     */
    private String CODIGO_OFFLINE = "";
    private String UNIDADE = "";
    private String TIPO_ATENDIMENTO = "";
    private String TIPO_ATENDIMENTO_TIPO = "";
    private String TIPO_ATENDIMENTO_EXIBICAO = "";
    private String DATA = "";
    private String CLIENTE = "";
    private String CLIENTE_EXIBICAO = "";
    private String VENDEDOR = "";
    private String SITUACAO = situacaoAberto;
    private String MOTIVO_CANCELAMENTO = "";
    private String ENDERECO = "";
    /**
     * Monetary totals are kept as decimal text and default to "0.00". removerDescontosAcrescimos
     * writes "0" instead, so code that reads them should parse them as numbers rather than compare
     * the text.
     */
    private String TOTAL_PRODUTOS = "0.00";
    private String TOTAL_IPI = "0.00";
    private String TOTAL_ICMS_ST = "0.00";
    private String TOTAL_FCP_ST = "0.00";
    private String TOTAL_DESCONTO_PERCENTUAL = "0.00";
    private String TOTAL_DESCONTO_VALOR = "0.00";
    private String TOTAL_ACRESCIMO_PERCENTUAL = "0.00";
    private String TOTAL_ACRESCIMO_VALOR = "0.00";
    private String TOTAL_BONIFICACAO = "0.00";
    private String TOTAL_CONSIGNACAO = "0.00";
    private String TOTAL_COMODATO = "0.00";
    private String TOTAL_ENCARGOS = "0.00";
    private String TOTAL = "0.00";
    private String TOTAL_PAGO = "0.00";
    private String TROCO = "0.00";
    private String CANAL_VENDA = "3";
    private String CONSUMIDOR_FINAL = "N";
    private String REGRA_PRECO_GERAL = "";
    private String TABELA_PRECO = "";
    private String FORMA_ENTREGA = "";
    private String FORMA_ENTREGA_EXIBICAO = "";
    /**
     * Starts at ModalidadesFrete.SEM_FRETE. getDESCRICAO_FRETE_MODALIDADE maps only the codes "0"
     * to "4" to their own labels; any other value gets the no-freight text.
     */
    private String FRETE_MODALIDADE = ModalidadesFrete.SEM_FRETE.getValor();
    private String FRETE_VALOR = "0.00";
    private String FRETE_DATA_SAIDA = "";
    private String TRANSPORTE_VEICULO_PLACA = "";
    private String TRANSPORTE_VEICULO_ESTADO = "";
    private String TRANSPORTE_VEICULO_ESTADO_SIGLA = "";
    private String DATA_ENTREGA = "";
    private String PESO_TOTAL = "0.00";
    private String TRANSPORTADORA = "";
    private String LOCALIZACAO = "";
    private String DATA_INICIO = "";
    private String ASSINATURA = "N";
    private String TIPO_DOCUMENTO_FISCAL = "1";
    private String TIPO_OPERACAO = "";
    private boolean REPONDO_MERCADORIAS = false;
    private boolean EDICAO = false;
    /**
     * Code of the linked consignment settlement attendance, where empty means there is none.
     * isEmpty() is called on it directly in several methods, so it must never be set to null.
     */
    private String ATENDIMENTO_ACERTO_CONSIGNACAO = "";
    private String RECEBIMENTO_FUTURO = "N";
    /**
     * Cache filled by getDadosAtendimentoAcerto; it stays null until the first lookup finds a
     * record.
     */
    private BNAtendimento dadosAtendimentoAcerto = null;

    /**
     * Both stay null until set by the caller, unlike NOTA_FISCAL and the lists, which start as
     * empty objects.
     */
    private BNPessoa DADOS_CLIENTE;
    private BNRegraPrecificacao DADOS_REGRA_PRECO_GERAL;
    private BNNotaFiscal NOTA_FISCAL = new BNNotaFiscal();
    private BNAtendimentoTexto TEXTOS = new BNAtendimentoTexto();
    private ArrayList<String> TELEFONES = new ArrayList<>();
    private ArrayList<String> EMAILS = new ArrayList<>();
    private ArrayList<BNAtendimentoItem> ITENS = new ArrayList<>();
    private ArrayList<BNAtendimentoPagamento> PAGAMENTOS = new ArrayList<>();
    private ArrayList<BNAtendimentoHistorico> HISTORICOS = new ArrayList<>();
    private ArrayList<BNAtendimentoTransporteVolume> TRANSPORTE_VOLUMES = new ArrayList<>();
    private ArrayList<BNAtendimentoRecebimento> RECEBIMENTOS = new ArrayList<>();
    private BNAtendimentoAgendamento AGENDAMENTO = new BNAtendimentoAgendamento();
    private ArrayList<BNAtendimentoPesquisaProduto> PESQUISA_PRODUTOS = new ArrayList<>();
    private ArrayList<BNAtendimentoPesquisaProduto> PESQUISA_PRODUTOS_CONCORRENCIA = new ArrayList<>();
    private ArrayList<BNAtendimentoQuestionario> QUESTIONARIOS = new ArrayList<>();
    private ArrayList<BNAtendimentoImagem> IMAGENS = new ArrayList<>();

    public String getUNIDADE() {
        return UNIDADE;
    }

    public void setUNIDADE(String valor) {
        UNIDADE = valor;
    }

    public String getTIPO_ATENDIMENTO() {
        return TIPO_ATENDIMENTO;
    }

    public void setTIPO_ATENDIMENTO(String valor) {
        TIPO_ATENDIMENTO = valor;
    }

    public String getTIPO_ATENDIMENTO_TIPO() {
        return TIPO_ATENDIMENTO_TIPO;
    }

    public void setTIPO_ATENDIMENTO_TIPO(String valor) {
        TIPO_ATENDIMENTO_TIPO = valor;
    }

    public String getTIPO_ATENDIMENTO_EXIBICAO() {
        return TIPO_ATENDIMENTO_EXIBICAO;
    }

    public void setTIPO_ATENDIMENTO_EXIBICAO(String valor) {
        TIPO_ATENDIMENTO_EXIBICAO = valor;
    }

    public String getDATA() {
        return DATA;
    }

    public void setDATA(String valor) {
        DATA = valor;
    }

    @Override
    public String getCLIENTE() {
        return CLIENTE;
    }

    public void setCLIENTE(String valor) {
        CLIENTE = valor;
    }

    public String getCLIENTE_EXIBICAO() {
        return CLIENTE_EXIBICAO;
    }

    public void setCLIENTE_EXIBICAO(String valor) {
        CLIENTE_EXIBICAO = valor;
    }

    @Override
    public String getVENDEDOR() {
        return VENDEDOR;
    }

    public void setVENDEDOR(String valor) {
        VENDEDOR = valor;
    }

    public String getSITUACAO() {
        return SITUACAO;
    }

    public void setSITUACAO(String valor) {
        SITUACAO = valor;
    }

    public String getMOTIVO_CANCELAMENTO() {
        return MOTIVO_CANCELAMENTO;
    }

    public void setMOTIVO_CANCELAMENTO(String valor) {
        MOTIVO_CANCELAMENTO = valor;
    }

    public String getENDERECO() {
        return ENDERECO;
    }

    public void setENDERECO(String valor) {
        ENDERECO = valor;
    }

    @Override
    public String getTOTAL_PRODUTOS() {
        return TOTAL_PRODUTOS;
    }

    public void setTOTAL_PRODUTOS(String valor) {
        TOTAL_PRODUTOS = valor;
    }

    public String getTOTAL_IPI() {
        return TOTAL_IPI;
    }

    public void setTOTAL_IPI(String valor) {
        TOTAL_IPI = valor;
    }

    public String getTOTAL_ICMS_ST() {
        return TOTAL_ICMS_ST;
    }

    public void setTOTAL_ICMS_ST(String valor) {
        TOTAL_ICMS_ST = valor;
    }

    /**
     * Computes the item total on the fly from the stored totals: products minus bonus and
     * consignment, plus IPI, ICMS ST and FCP ST. For example, 100.00 - 10.00 - 0.00 + 5.00 + 2.50
     * + 0.50 gives "98.00". Discounts, surcharges, freight, comodato and charges are not part of
     * it. Each field must hold parseable decimal text.
     */
    public String getTOTAL_ITENS() {
        return new BigDecimalEx(TOTAL_PRODUTOS)
                .subtract(TOTAL_BONIFICACAO)
                .subtract(TOTAL_CONSIGNACAO)
                .add(TOTAL_IPI)
                .add(TOTAL_ICMS_ST)
                .add(TOTAL_FCP_ST)
                .formatar(2);
    }

    public String getTOTAL_DESCONTO_PERCENTUAL() {
        return TOTAL_DESCONTO_PERCENTUAL;
    }

    public void setTOTAL_DESCONTO_PERCENTUAL(String valor) {
        TOTAL_DESCONTO_PERCENTUAL = valor;
    }

    @Override
    public String getTOTAL_DESCONTO_VALOR() {
        return TOTAL_DESCONTO_VALOR;
    }

    public void setTOTAL_DESCONTO_VALOR(String valor) {
        TOTAL_DESCONTO_VALOR = valor;
    }

    /**
     * TOTAL is stored, not derived here. Whoever changes items, discounts or freight must also set
     * it again.
     */
    public String getTOTAL() {
        return TOTAL;
    }

    public void setTOTAL(String valor) {
        TOTAL = valor;
    }

    public String getTOTAL_PAGO() {
        return TOTAL_PAGO;
    }

    public void setTOTAL_PAGO(String valor) {
        TOTAL_PAGO = valor;
    }

    public String getTROCO() {
        return TROCO;
    }

    public void setTROCO(String valor) {
        TROCO = valor;
    }

    public BNAtendimentoTexto getTEXTOS() {
        return TEXTOS;
    }

    public void setTEXTOS(BNAtendimentoTexto valor) {
        TEXTOS = valor;
    }

    /**
     * TELEFONES and EMAILS have no setters, so callers fill them by changing the returned lists in
     * place.
     */
    public ArrayList<String> getTELEFONES() {
        return TELEFONES;
    }

    public ArrayList<String> getEMAILS() {
        return EMAILS;
    }

    @Override
    public ArrayList<BNAtendimentoItem> getITENS() {
        return ITENS;
    }

    /**
     * Replaces the list reference. A list obtained earlier from getITENS keeps pointing at the old
     * list, so later edits to it no longer reach this attendance.
     */
    public void setITENS(ArrayList<BNAtendimentoItem> lista) {
        ITENS = lista;
    }

    @Override
    public ArrayList<BNAtendimentoPagamento> getPAGAMENTOS() {
        return PAGAMENTOS;
    }

    public void setPAGAMENTOS(ArrayList<BNAtendimentoPagamento> lista) {
        PAGAMENTOS = lista;
    }

    public String getCANAL_VENDA() {
        return CANAL_VENDA;
    }

    public void setCANAL_VENDA(String valor) {
        CANAL_VENDA = valor;
    }

    public String getTOTAL_ACRESCIMO_PERCENTUAL() {
        return TOTAL_ACRESCIMO_PERCENTUAL;
    }

    public void setTOTAL_ACRESCIMO_PERCENTUAL(String valor) {
        TOTAL_ACRESCIMO_PERCENTUAL = valor;
    }

    @Override
    public String getTOTAL_ACRESCIMO_VALOR() {
        return TOTAL_ACRESCIMO_VALOR;
    }

    public void setTOTAL_ACRESCIMO_VALOR(String valor) {
        TOTAL_ACRESCIMO_VALOR = valor;
    }

    public String getCONSUMIDOR_FINAL() {
        return CONSUMIDOR_FINAL;
    }

    /**
     * Any capitalisation of "s" becomes "S" and every other value becomes "N", so the field only
     * ever holds one of those two letters. valor must not be null, since toUpperCase is called on
     * it before any check.
     */
    public void setCONSUMIDOR_FINAL(String valor) {
        if (valor.toUpperCase().equals("S")) {
            valor = "S";
        } else {
            valor = "N";
        }

        CONSUMIDOR_FINAL = valor;
    }

    public ArrayList<BNAtendimentoHistorico> getHISTORICOS() {
        return HISTORICOS;
    }

    public void setHISTORICOS(ArrayList<BNAtendimentoHistorico> lista) {
        HISTORICOS = lista;
    }

    public BNPessoa getDADOS_CLIENTE() {
        return DADOS_CLIENTE;
    }

    public void setDADOS_CLIENTE(BNPessoa valor) {
        DADOS_CLIENTE = valor;
    }

    public String getREGRA_PRECO_GERAL() {
        return REGRA_PRECO_GERAL;
    }

    public void setREGRA_PRECO_GERAL(String valor) {
        REGRA_PRECO_GERAL = valor;
    }

    public BNRegraPrecificacao getDADOS_REGRA_PRECO_GERAL() {
        return DADOS_REGRA_PRECO_GERAL;
    }

    public void setDADOS_REGRA_PRECO_GERAL(BNRegraPrecificacao valor) {
        DADOS_REGRA_PRECO_GERAL = valor;
    }

    public String getTOTAL_BONIFICACAO() {
        return TOTAL_BONIFICACAO;
    }

    public void setTOTAL_BONIFICACAO(String valor) {
        TOTAL_BONIFICACAO = valor;
    }

    public String getTOTAL_CONSIGNACAO() {
        return TOTAL_CONSIGNACAO;
    }

    public void setTOTAL_CONSIGNACAO(String valor) {
        TOTAL_CONSIGNACAO = valor;
    }

    public String getTOTAL_COMODATO() {
        return TOTAL_COMODATO;
    }

    public void setTOTAL_COMODATO(String valor) {
        TOTAL_COMODATO = valor;
    }

    public String getFORMA_ENTREGA() {
        return FORMA_ENTREGA;
    }

    public void setFORMA_ENTREGA(String forma) {
        FORMA_ENTREGA = forma;
    }

    public String getFRETE_MODALIDADE() {
        return FRETE_MODALIDADE;
    }

    public void setFRETE_MODALIDADE(String modalidade) {
        FRETE_MODALIDADE = modalidade;
    }

    @Override
    public String getFRETE_VALOR() {
        return FRETE_VALOR;
    }

    public void setFRETE_VALOR(String frete) {
        FRETE_VALOR = frete;
    }

    public String getFRETE_DATA_SAIDA() {
        return FRETE_DATA_SAIDA;
    }

    public void setFRETE_DATA_SAIDA(String frete) {
        FRETE_DATA_SAIDA = frete;
    }

    public String getDATA_ENTREGA() {
        return DATA_ENTREGA;
    }

    public void setDATA_ENTREGA(String entrega) {
        DATA_ENTREGA = entrega;
    }

    public String getPESO_TOTAL() {
        return PESO_TOTAL;
    }

    public void setPESO_TOTAL(String peso) {
        PESO_TOTAL = peso;
    }

    /**
     * Maps the freight modality code to a localized label from the app's string resources, with
     * unknown codes falling to the no-freight text. Java's switch on a String throws
     * NullPointerException if FRETE_MODALIDADE is null, so the field must never be set to null.
     */
    public String getDESCRICAO_FRETE_MODALIDADE(Context context) {
        switch (this.FRETE_MODALIDADE) {
            case "0":
                return context.getString(R.string.contratacao_frete_remetente);
            case "1":
                return context.getString(R.string.contratacao_frete_destinatario);
            case "2":
                return context.getString(R.string.contratacao_frete_terceiros);
            case "3":
                return context.getString(R.string.transporte_remetente);
            case "4":
                return context.getString(R.string.transporte_destinatario);
            default:
                return context.getString(R.string.sem_frete);
        }
    }

    public String getFORMA_ENTREGA_EXIBICAO() {
        return FORMA_ENTREGA_EXIBICAO;
    }

    public void setFORMA_ENTREGA_EXIBICAO(String forma) {
        FORMA_ENTREGA_EXIBICAO = forma;
    }

    public ArrayList<BNAtendimentoTransporteVolume> getTRANSPORTE_VOLUMES() {
        return TRANSPORTE_VOLUMES;
    }

    public void setTRANSPORTE_VOLUMES(ArrayList<BNAtendimentoTransporteVolume> volumes) {
        TRANSPORTE_VOLUMES = volumes;
    }

    public String getTRANSPORTADORA() {
        return TRANSPORTADORA;
    }

    public void setTRANSPORTADORA(String valor) {
        TRANSPORTADORA = valor;
    }

    public String getLOCALIZACAO() {
        return LOCALIZACAO;
    }

    public void setLOCALIZACAO(String valor) {
        LOCALIZACAO = valor;
    }

    /**
     * The literal text "null" is returned as an empty string, while a real null passes through
     * unchanged. The same rule applies to the two vehicle-state getters below.
     */
    public String getTRANSPORTE_VEICULO_PLACA() {
        if (TRANSPORTE_VEICULO_PLACA != null && TRANSPORTE_VEICULO_PLACA.equals("null")) {
            return "";
        }
        return TRANSPORTE_VEICULO_PLACA;
    }

    /**
     * A null, empty or literal "null" plate yields "". A plate of at least 7 characters that does
     * not have an uppercase letter at index 4 gets a hyphen after its third character and is cut
     * at index 7: "ABC1234" becomes "ABC-1234" and "ABC12345" also becomes "ABC-1234". "ABC1D23"
     * has 'D' at index 4 and is returned unchanged. A lowercase letter there does not match [A-Z],
     * so that plate is hyphenated.
     */
    public String getTransporteVeiculoPlacaFormatada() {
        if (TRANSPORTE_VEICULO_PLACA == null || getTRANSPORTE_VEICULO_PLACA().equals("")) return "";
        if (TRANSPORTE_VEICULO_PLACA.length() >= 7 && !TRANSPORTE_VEICULO_PLACA.matches(".{4}[A-Z].+")) {
            return TRANSPORTE_VEICULO_PLACA.substring(0, 3) + "-" + TRANSPORTE_VEICULO_PLACA.substring(3, 7);
        }
        return TRANSPORTE_VEICULO_PLACA;
    }

    public void setTRANSPORTE_VEICULO_PLACA(String placa) {
        TRANSPORTE_VEICULO_PLACA = placa;
    }

    public String getTRANSPORTE_VEICULO_ESTADO() {
        if (TRANSPORTE_VEICULO_ESTADO != null && TRANSPORTE_VEICULO_ESTADO.equals("null")) {
            return "";
        }
        return TRANSPORTE_VEICULO_ESTADO;
    }

    public void setTRANSPORTE_VEICULO_ESTADO(String valor) {
        TRANSPORTE_VEICULO_ESTADO = valor;
    }

    public String getTRANSPORTE_VEICULO_ESTADO_SIGLA() {
        if (TRANSPORTE_VEICULO_ESTADO_SIGLA != null && TRANSPORTE_VEICULO_ESTADO_SIGLA.equals("null")) {
            return "";
        }
        return TRANSPORTE_VEICULO_ESTADO_SIGLA;
    }

    public void setTRANSPORTE_VEICULO_ESTADO_SIGLA(String valor) {
        TRANSPORTE_VEICULO_ESTADO_SIGLA = valor;
    }

    public String getDATA_INICIO() {
        return DATA_INICIO;
    }

    public void setDATA_INICIO(String data) {
        DATA_INICIO = data;
    }

    public BNAtendimentoAgendamento getAGENDAMENTO() {
        return AGENDAMENTO;
    }

    public void setAGENDAMENTO(BNAtendimentoAgendamento agendamento) {
        AGENDAMENTO = agendamento;
    }

    public boolean isREPONDO_MERCADORIAS() {
        return REPONDO_MERCADORIAS;
    }

    public void setREPONDO_MERCADORIAS(boolean repondo) {
        REPONDO_MERCADORIAS = repondo;
    }

    /**
     * Clears the header discount and surcharge and the general price rule code, but leaves
     * DADOS_REGRA_PRECO_GERAL, TOTAL and the items as they are. Callers must work out the totals
     * again afterwards. Values are reset to "0", not "0.00".
     */
    public void removerDescontosAcrescimos() {
        TOTAL_ACRESCIMO_PERCENTUAL = "0";
        TOTAL_ACRESCIMO_VALOR = "0";
        TOTAL_DESCONTO_PERCENTUAL = "0";
        TOTAL_DESCONTO_VALOR = "0";
        REGRA_PRECO_GERAL = "";
    }

    public String getASSINATURA() {
        return ASSINATURA;
    }

    public void setASSINATURA(String valor) {
        ASSINATURA = valor;
    }

    public String getTIPO_DOCUMENTO_FISCAL() {
        return TIPO_DOCUMENTO_FISCAL;
    }

    public void setTIPO_DOCUMENTO_FISCAL(String valor) {
        TIPO_DOCUMENTO_FISCAL = valor;
    }

    public ArrayList<BNAtendimentoPesquisaProduto> getPESQUISA_PRODUTOS() {
        return PESQUISA_PRODUTOS;
    }

    public void setPESQUISA_PRODUTOS(ArrayList<BNAtendimentoPesquisaProduto> lista) {
        PESQUISA_PRODUTOS = lista;
    }

    public ArrayList<BNAtendimentoPesquisaProduto> getPESQUISA_PRODUTOS_CONCORRENCIA() {
        return PESQUISA_PRODUTOS_CONCORRENCIA;
    }

    public void setPESQUISA_PRODUTOS_CONCORRENCIA(ArrayList<BNAtendimentoPesquisaProduto> lista) {
        PESQUISA_PRODUTOS_CONCORRENCIA = lista;
    }

    public ArrayList<BNAtendimentoQuestionario> getQUESTIONARIOS() {
        return QUESTIONARIOS;
    }

    public void setQUESTIONARIOS(ArrayList<BNAtendimentoQuestionario> lista) {
        QUESTIONARIOS = lista;
    }

    public ArrayList<BNAtendimentoImagem> getIMAGENS() {
        return IMAGENS;
    }

    public void setIMAGENS(ArrayList<BNAtendimentoImagem> lista) {
        IMAGENS = lista;
    }

    public BNNotaFiscal getNOTA_FISCAL() {
        return NOTA_FISCAL;
    }

    public void setNOTA_FISCAL(BNNotaFiscal notaFiscal) {
        NOTA_FISCAL = notaFiscal;
    }

    public ArrayList<BNAtendimentoRecebimento> getRECEBIMENTOS() {
        return RECEBIMENTOS;
    }

    public void setRECEBIMENTOS(ArrayList<BNAtendimentoRecebimento> lista) {
        RECEBIMENTOS = lista;
    }

    public String getTOTAL_FCP_ST() {
        return TOTAL_FCP_ST;
    }

    public void setTOTAL_FCP_ST(String valor) {
        TOTAL_FCP_ST = valor;
    }

    public String getATENDIMENTO_ACERTO_CONSIGNACAO() {
        return ATENDIMENTO_ACERTO_CONSIGNACAO;
    }

    public void setATENDIMENTO_ACERTO_CONSIGNACAO(String valor) {
        ATENDIMENTO_ACERTO_CONSIGNACAO = valor;
    }

    /**
     * Loads the linked settlement attendance the first time it is asked for and keeps it in
     * dadosAtendimentoAcerto. Without a linked code it returns whatever is already cached, which
     * is null by default. If the database returns null, the next call queries again. Changing
     * ATENDIMENTO_ACERTO_CONSIGNACAO later does not reset the cache.
     */
    public BNAtendimento getDadosAtendimentoAcerto(DatabaseHelper databaseHelper) {
        if (dadosAtendimentoAcerto == null && isATENDIMENTO_ACERTO_CONSIGNACAO()) {
            dadosAtendimentoAcerto = databaseHelper.getDadosAtendimento(ATENDIMENTO_ACERTO_CONSIGNACAO);
        }

        return dadosAtendimentoAcerto;
    }

    public String getTIPO_OPERACAO() {
        return TIPO_OPERACAO;
    }

    public void setTIPO_OPERACAO(String tipo) {
        TIPO_OPERACAO = tipo;
    }

    /**
     * Shows the offline code while the attendance has no code that Utils.isCodigoOffline accepts
     * as synced, and the real code once it does.
     */
    public String getCodigoAtendimentoExibicao() {
        return Utils.isCodigoOffline(getCODIGO()) ? getCODIGO_OFFLINE() : getCODIGO();
    }

    /**
     * When the current code is offline, looks up the code the database links to CODIGO_OFFLINE and
     * returns that lookup result. The result is stored through setCODIGO only when it is not
     * blank, so an unsynced attendance keeps its offline code, but this call still returns the
     * blank lookup value rather than the old code.
     */
    public String getCodigoSincronizado(Context context) {
        String codigo;

        codigo = getCODIGO();
        if (Utils.isCodigoOffline(getCODIGO())) {
            codigo = DatabaseHelper.getInstance(context).getCodigoAtendimento(getCODIGO_OFFLINE());

            // AWS StringUtils.isBlank treats null, empty and whitespace-only text alike, so none
            // of them overwrite the stored code.
            if (!StringUtils.isBlank(codigo)) {
                setCODIGO(codigo);
            }
        }

        return codigo;
    }

    public String getCODIGO_OFFLINE() {
        return CODIGO_OFFLINE;
    }

    public void setCODIGO_OFFLINE(String valor) {
        CODIGO_OFFLINE = valor;
    }

    public String getRECEBIMENTO_FUTURO() {
        return RECEBIMENTO_FUTURO;
    }

    public void setRECEBIMENTO_FUTURO(String valor) {
        RECEBIMENTO_FUTURO = valor;
    }

    public String getTABELA_PRECO() {
        return TABELA_PRECO;
    }

    public void setTABELA_PRECO(String valor) {
        TABELA_PRECO = valor;
    }

    public boolean isEDICAO() {
        return EDICAO;
    }

    public void setEDICAO(boolean edicao) {
        EDICAO = edicao;
    }

    /**
     * True in two cases. The first is a pronta-entrega type whose operation is neither
     * damaged-goods return nor consignment settlement and that is not a consignment sale. The
     * second is a settlement operation that has a linked settlement code. For example, type "5"
     * with a sale operation and no linked code passes the first case. The second case calls equals
     * on TIPO_OPERACAO, so it must not be null.
     */
    public boolean podeEmitirNota() {
        return (Utils.isProntaEntrega(TIPO_ATENDIMENTO_TIPO)
                && !TipoOperacao.OPERACAO_DEVOLUCAO_AVARIA.getTipo().equals(TIPO_OPERACAO)
                && !TipoOperacao.ACERTO_CONSIGNACAO.getTipo().equals(TIPO_OPERACAO)
                && !isVendaConsignacao())
                || (TIPO_OPERACAO.equals(TipoOperacao.ACERTO_CONSIGNACAO.getTipo()) && isATENDIMENTO_ACERTO_CONSIGNACAO());
    }

    /**
     * Turns the allowed operation codes into the regex character class "[...]", and the order,
     * encomenda, receipt and pronta-entrega types into another. String.matches must match the
     * whole text, so each field has to be exactly one of those single characters: an empty
     * TIPO_ATENDIMENTO_TIPO or a visit "4" fails, and "5" passes. Any return or settlement
     * operation is rejected first.
     */
    public boolean podeEmitirBoleto() {
        String possiveisTipoOperacao = TipoOperacao.OPERACAO_VENDA.getTipo()
                + TipoOperacao.OPERACAO_BONIFICACAO.getTipo()
                + TipoOperacao.OPERACAO_CONSIGNACAO.getTipo()
                + TipoOperacao.OPERACAO_COMODATO.getTipo();

        return !isOperacaoDevolucao()
                && TIPO_OPERACAO.matches("[" + possiveisTipoOperacao + "]")
                && TIPO_ATENDIMENTO_TIPO.matches("[" + tipoPedido + tipoEncomenda + tipoRecebimentoValores + tipoProntaEntrega + "]");
    }

    public boolean isOperacaoConsignacao() {
        return TipoOperacao.OPERACAO_CONSIGNACAO.getTipo().equals(TIPO_OPERACAO);
    }

    public boolean isOperacaoBonificacao() {
        return TipoOperacao.OPERACAO_BONIFICACAO.getTipo().equals(TIPO_OPERACAO);
    }

    /**
     * A sale counts as a consignment sale only when it is linked to a settlement attendance.
     * podeEmitirNota uses this to keep such sales out of the pronta-entrega invoice case.
     */
    public boolean isVendaConsignacao() {
        return TipoOperacao.OPERACAO_VENDA.getTipo().equals(TIPO_OPERACAO) && !ATENDIMENTO_ACERTO_CONSIGNACAO.isEmpty();
    }

    public boolean isOperacaoComodato() {
        return TipoOperacao.OPERACAO_COMODATO.getTipo().equals(TIPO_OPERACAO);
    }

    /**
     * Requires both the settlement operation code and a linked settlement code; the operation code
     * alone is not enough.
     */
    public boolean isOperacaoAcertoConsignacao() {
        return isATENDIMENTO_ACERTO_CONSIGNACAO() && TipoOperacao.ACERTO_CONSIGNACAO.getTipo().equals(TIPO_OPERACAO);
    }

    public boolean isATENDIMENTO_ACERTO_CONSIGNACAO() {
        return !ATENDIMENTO_ACERTO_CONSIGNACAO.isEmpty();
    }

    /**
     * Settlement counts as a return here. Because of that, podeEmitirBoleto rejects it, while
     * podeEmitirNota handles it through its own branch.
     */
    public boolean isOperacaoDevolucao() {
        return TipoOperacao.OPERACAO_DEVOLUCAO.getTipo().equals(TIPO_OPERACAO)
                || TipoOperacao.OPERACAO_DEVOLUCAO_AVARIA.getTipo().equals(TIPO_OPERACAO)
                || TipoOperacao.OPERACAO_DEVOLUCAO_COMODATO.getTipo().equals(TIPO_OPERACAO)
                || TipoOperacao.ACERTO_CONSIGNACAO.getTipo().equals(TIPO_OPERACAO);
    }

    /**
     * TOTAL_ENCARGOS is stored separately and is not included in getTOTAL_ITENS.
     */
    public String getTOTAL_ENCARGOS() {
        return TOTAL_ENCARGOS;
    }

    public void setTOTAL_ENCARGOS(String TOTAL_ENCARGOS) {
        this.TOTAL_ENCARGOS = TOTAL_ENCARGOS;
    }
}
