/*
 * Computes the taxes for one movement item in two calls. configurarImpostosProduto stores the
 * product and values, picks the best-scoring CFOP from MovimentacaoUtils.cfops and finds the ICMS
 * entry for the destination state. calcularImpostosProduto then builds a TributacaoValores from
 * that stored state. IPI is computed first because its value enters the ST base, and also the ICMS
 * base for final consumers. Unit, client, movement type and the consumer flags live in fields and
 * must be set before configuring an item. The per-item fields are overwritten on each configure
 * call, so one instance handles one item at a time.
 */
package br.com.soldanex.tributacao;

import br.com.soldanex.exceptions.ConfiguracaoTributariaException;
import br.com.soldanex.exceptions.NotaFiscalCFOP_PIS_CSTException;
import br.com.soldanex.pessoas.Estado;
import br.com.soldanex.pessoas.Pessoa;
import br.com.soldanex.pessoas.UnidadeNegocio;
import br.com.soldanex.pessoas.UnidadeNegocioNotaFiscal;
import br.com.soldanex.produtos.Produto;
import br.com.soldanex.produtos.ProdutoTributario;
import br.com.soldanex.produtos.ProdutoTributarioICMS;
import br.com.soldanex.produtos.ProdutoTributarioICMSRepasse;
import br.com.soldanex.utils.BigDecimalEx;
import br.com.soldanex.utils.PessoasUtils;
import br.com.soldanex.utils.StringsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Cálculo dos impostos de um item da movimentação: escolhe o CFOP em {@link MovimentacaoUtils#cfops}
 * e calcula IPI, ICMS (redução de base, diferimento, desoneração, FCP), ICMS-ST (MVA/pauta, FCP-ST),
 * ICMS retido anteriormente e o ICMS interestadual para consumidor final (EC 87/2015).
 *
 * PIS e COFINS são calculados em NotaFiscalGeracao.
 */
public class MovimentacaoCalcularValores {

    /** CSTs de PIS válidos (tabela da Receita Federal) */
    private static final String PIS_CST_VALIDOS = "0[1-9]|49|5[0-6]|6[0-7]|7[0-5]|98|99";

    /** "1" NF-e, "2" NFC-e, "3" SAT */
    private final String tipoDocumentoFiscal;
    /**
     * When false, missing settings are tolerated and the calculation goes on with empty defaults.
     * The PIS CST check still throws either way.
     */
    private boolean retornarErrosValidacao = false;
    /**
     * Holds the movement type code, not the enum, and is compared against ENTRADA to choose the
     * CFOP prefix and to convert the IPI CST.
     */
    private String tipoMovimentacao = MovimentacaoUtils.TipoMovimentacao.SAIDA.getValue();
    /**
     * May be set to null; selecionarCFOP then only loses the 2-point operation-type bonus.
     */
    private MovimentacaoUtils.TipoOperacao tipoOperacao = MovimentacaoUtils.TipoOperacao.VENDA;
    private boolean foraEstabelecimento = false;
    /**
     * Forces isInterestadual to true even when the states match or the document is NFC-e/SAT.
     */
    private boolean cfopInterestadual = false;
    /**
     * When true, only CFOPs ending in 929 are eligible and the operation-fiscal filter is skipped;
     * when false, those CFOPs are excluded.
     */
    private boolean notaDeCupomFiscal = false;
    /**
     * Decides whether the finalization discount lowers the tax base. On deferred payment it does
     * so only if the unit's IMPOSTO_DESCONTO_PRAZO is S.
     */
    private boolean pagamentoAVista = true;
    /**
     * Adds the IPI to the ICMS base, turns CSOSN 101/201 into 102/202, selects the consumer rates,
     * blocks ST unless ANTECIPACAO is S and enables the interstate destination share.
     */
    private boolean consumidorFinal = false;
    /**
     * Cleared by configurarImpostosProduto and set only in calcularICMS, so it describes the last
     * item only after calcularImpostosProduto has run.
     */
    private boolean possuiReducaoAliquota = false;
    /**
     * Without a unit the item is reported invalid, Simples Nacional is never assumed, and the
     * origin state is null. The operation is then interstate only when forced by
     * cfopInterestadual.
     */
    private UnidadeNegocio unidadeNegocio = null;
    /**
     * The client's address gives the destination state and decides whether the sale is to a
     * foreign client; with no client, the destination falls back to the unit's state.
     */
    private Pessoa cliente = null;

    /** dados do último item configurado */
    private Produto produto = null;
    /**
     * Source of quantity, unit price, discounts, surcharge, freight, direct cost, an item-level
     * CFOP and the operation fiscal.
     */
    private MovimentacaoValores valores = null;
    /**
     * Replaced by an empty CFOP when no match is found, so later flag checks never dereference
     * null.
     */
    private CFOP cfop = new CFOP();
    /**
     * ICMS entry for the destination state, or null. Null stops the own-ICMS, ST and
     * destination-share calculation, but retained CST 60/500 is still handled.
     */
    private ProdutoTributarioICMS icms = null;

    /**
     * A null or empty type becomes "1", so the later regex match in isDocumentoConsumidor always
     * has a value.
     */
    public MovimentacaoCalcularValores(String tipoDocumentoFiscal) {
        this.tipoDocumentoFiscal = (StringsUtils.isNuloOuVazio(tipoDocumentoFiscal) ? "1" : tipoDocumentoFiscal);
    }

    public void setRetornarErrosValidacao(boolean retornarErrosValidacao) {
        this.retornarErrosValidacao = retornarErrosValidacao;
    }

    public void setTipoMovimentacao(String tipoMovimentacao) {
        // Codes for which getUsandoCodigo returns null fall back to SAIDA.
        MovimentacaoUtils.TipoMovimentacao tipo = MovimentacaoUtils.TipoMovimentacao.getUsandoCodigo(tipoMovimentacao);
        this.tipoMovimentacao = (tipo == null ? MovimentacaoUtils.TipoMovimentacao.SAIDA : tipo).getValue();
    }

    public void setTipoOperacao(MovimentacaoUtils.TipoOperacao tipoOperacao) {
        this.tipoOperacao = tipoOperacao;
    }

    public void setForaEstabelecimento(boolean foraEstabelecimento) {
        this.foraEstabelecimento = foraEstabelecimento;
    }

    public void setCFOPInterestadual(boolean cfopInterestadual) {
        this.cfopInterestadual = cfopInterestadual;
    }

    public void setNotaDeCupomFiscal(boolean notaDeCupomFiscal) {
        this.notaDeCupomFiscal = notaDeCupomFiscal;
    }

    public boolean isPagamentoAVista() {
        return pagamentoAVista;
    }

    public void setPagamentoAVista(boolean pagamentoAVista) {
        this.pagamentoAVista = pagamentoAVista;
    }

    public UnidadeNegocio getUnidadeNegocio() {
        return unidadeNegocio;
    }

    public void setUnidadeNegocio(UnidadeNegocio unidadeNegocio) {
        this.unidadeNegocio = unidadeNegocio;
    }

    public Pessoa getCliente() {
        return cliente;
    }

    public void setCliente(Pessoa cliente) {
        this.cliente = cliente;
    }

    public void setConsumidorFinal(boolean consumidorFinal) {
        this.consumidorFinal = consumidorFinal;
    }

    public Produto getProduto() {
        return produto;
    }

    /** verdadeiro quando o último item calculado teve a base do ICMS reduzida */
    public boolean isPossuiReducaoAliquota() {
        return possuiReducaoAliquota;
    }

    /**
     * Define o produto e os valores do item, escolhe o CFOP e a configuração de ICMS do estado de destino.
     *
     * @throws ConfiguracaoTributariaException faltam configurações (somente com retornarErrosValidacao)
     * @throws NotaFiscalCFOP_PIS_CSTException o CFOP escolhido tem um CST de PIS inválido
     */
    public void configurarImpostosProduto(Produto produto, MovimentacaoValores valores) throws ConfiguracaoTributariaException, NotaFiscalCFOP_PIS_CSTException {
        // The per-item fields are replaced together. possuiReducaoAliquota is cleared so a
        // reduction from the previous item is not reported for this one.
        this.produto = produto;
        this.valores = valores;
        this.possuiReducaoAliquota = false;

        // Every problem is collected before anything is thrown, so the exception lists all missing
        // settings at once.
        List<String> invalidas = new ArrayList<>();
        if (unidadeNegocio == null) {
            invalidas.add("Unidade de negócio não informada");
        }
        if (produto.getTRIBUTARIO() == null) {
            invalidas.add("Dados tributários do produto");
        }

        // selecionarCFOP reads produto and valores, so both must be assigned first and neither
        // argument may be null.
        CFOP escolhido = selecionarCFOP();
        if (escolhido == null) {
            invalidas.add("CFOP " + (isInterestadual() ? "interestadual" : "estadual") + " para a operação fiscal " + valores.getOPERACAO_FISCAL());
        }
        // A missing CFOP is only recorded as a problem; an empty CFOP keeps calculation possible
        // when errors are not returned.
        this.cfop = (escolhido == null ? new CFOP() : escolhido);
        // Recomputed for this item; the previous item's entry must not be reused.
        this.icms = selecionarICMS();

        // Under Simples Nacional the product's CSOSN replaces the state table, so only a missing
        // CSOSN is an error. Otherwise a missing state entry is reported, but only when a unit
        // exists, since a missing unit is already listed.
        if (isSimplesNacional()) {
            if (produto.getTRIBUTARIO() != null && StringsUtils.isNuloOuVazio(produto.getTRIBUTARIO().getICMS_SIMPLES_NACIONAL())) {
                invalidas.add("CSOSN do Simples Nacional");
            }
        } else if (icms == null && unidadeNegocio != null) {
            Estado destino = getEstadoDestino();
            invalidas.add("ICMS para o estado " + (destino == null ? "" : destino.getSIGLA()));
        }

        // With the flag off, the collected problems are dropped and the defaults above are used.
        if (retornarErrosValidacao && !invalidas.isEmpty()) {
            throw new ConfiguracaoTributariaException(produto, invalidas);
        }

        // The PIS CST is left-padded to two digits before matching, so "1" becomes "01" and
        // passes, while "48" throws even when retornarErrosValidacao is false. An empty CST skips
        // the check.
        if (!StringsUtils.isNuloOuVazio(cfop.getPIS_CST()) && !StringsUtils.colocarZeros(cfop.getPIS_CST(), 2).matches(PIS_CST_VALIDOS)) {
            throw new NotaFiscalCFOP_PIS_CSTException();
        }
    }

    /**
     * Calcula os impostos do item configurado em {@link #configurarImpostosProduto(Produto, MovimentacaoValores)}
     */
    public TributacaoValores calcularImpostosProduto() {
        // The CFOP is set before the null check, so an unconfigured call still returns the current
        // CFOP with no tax values filled.
        TributacaoValores tributacao = new TributacaoValores();
        tributacao.setCFOP(cfop);
        if (produto == null || valores == null) {
            return tributacao;
        }

        BigDecimalEx quantidade = valores.getQUANTIDADE();
        // Quantity times unit price is rounded before the discount and surcharge. Example: 2 x
        // 10.00 - 1.00 + 0.50 = 19.50, which IMPOSTO_BASE keeps before the finalization discount
        // and freight.
        BigDecimalEx baseOperacao = quantidade.multiply(valores.getVALOR_UNITARIO()).arredondar()
                .subtract(valores.getDESCONTO()).add(valores.getACRESCIMO());
        tributacao.setIMPOSTO_BASE(baseOperacao);

        // desconto na finalização: condicional quando a prazo, só reduz a base se a unidade permitir
        UnidadeNegocioNotaFiscal notaFiscal = (unidadeNegocio == null ? null : unidadeNegocio.getNOTA_FISCAL());
        // The discount always lowers the base on cash sales. On deferred sales it does so only if
        // the unit's setting is S.
        if (pagamentoAVista || (notaFiscal != null && "S".equals(notaFiscal.getIMPOSTO_DESCONTO_PRAZO()))) {
            baseOperacao = baseOperacao.subtract(valores.getDESCONTO_FINALIZACAO());
        }

        // o IPI incide sobre o frete cobrado (RIPI art. 190)
        calcularIPI(tributacao.getIPI(), baseOperacao.add(valores.getFRETE()), quantidade);

        // Freight always enters the IPI base but enters the ICMS base only when the unit enables
        // it. Example: base 19.50 and freight 5.00 give an IPI base of 24.50, and an ICMS base of
        // 24.50 only with S.
        if (notaFiscal != null && "S".equals(notaFiscal.getFRETE_INTEGRA_BASE_ICMS())) {
            baseOperacao = baseOperacao.add(valores.getFRETE());
        }
        // The IPI value must already be computed here because calcularICMS adds it to the consumer
        // base and to the ST base.
        calcularICMS(tributacao.getICMS(), baseOperacao, quantidade, tributacao.getIPI().getVALOR());

        return tributacao;
    }

    //region ===== CFOP =====

    private CFOP selecionarCFOP() {
        // The prefix filters candidates by first digit before any other test.
        String prefixo = getPrefixoCFOP();
        // Uses the configured CST/CSOSN, before the retention and consumer adjustments made in
        // getCST, to classify the product.
        String cst = getCSTConfigurado();
        // Normal-regime ST CSTs and Simples CSOSNs with ST; 60 and 500 below mean ST already
        // retained.
        boolean produtoST = cst.matches("10|30|70|201|202|203");
        boolean produtoRetido = cst.matches("60|500");
        // A product with no own-manufacture flag is treated as "N" for the 4-point match.
        String fabricacaoPropria = StringsUtils.isNuloOuVazio(produto.getFABRICACAO_PROPRIA()) ? "N" : produto.getFABRICACAO_PROPRIA();

        CFOP escolhido = null;
        int melhor = -1;
        // Scans every CFOP and keeps the first one with the highest score.
        for (CFOP c : MovimentacaoUtils.cfops) {
            String codigo = c.getCODIGO();
            if (codigo == null || !codigo.startsWith(prefixo)) {
                continue;
            }

            // CFOP informado no item
            if (!StringsUtils.isNuloOuVazio(valores.getCFOP())) {
                // An item-level CFOP is matched ignoring its first digit, so 5102 given for an
                // interstate sale matches 6102. The first match returns at once, skipping all
                // other filters and scoring; with no match the result is null.
                if (codigo.substring(1).equals(valores.getCFOP().substring(1))) {
                    return c;
                }
                continue;
            }

            // CFOPs without a movement type fit both entry and exit.
            if (!StringsUtils.isNuloOuVazio(c.getTIPO_MOVIMENTACAO()) && !c.getTIPO_MOVIMENTACAO().equals(tipoMovimentacao)) {
                continue;
            }

            // nota de cupom fiscal (x929) somente quando solicitada
            if (notaDeCupomFiscal != codigo.endsWith("929")) {
                continue;
            }

            // An operation-fiscal filter is applied only to CFOPs that declare one, and never for
            // cupom-fiscal notes.
            if (!notaDeCupomFiscal && !StringsUtils.isNuloOuVazio(c.getOPERACAO_FISCAL()) && !c.getOPERACAO_FISCAL().equals(valores.getOPERACAO_FISCAL())) {
                continue;
            }

            // Each weight exceeds all lower ones combined: 8 for each of ST and retention, 4 for
            // own manufacture, 2 for operation type, 1 for outside establishment (4 > 2+1).
            // Example: matching ST, retention and operation type scores 18, which beats ST plus
            // own manufacture plus outside establishment (13).
            int pontos = 0;
            // Points go for agreement, so a non-ST product scores with a CFOP whose ICMS_ST is not
            // S.
            if (("S".equals(c.getICMS_ST())) == produtoST) pontos += 8;
            if (("S".equals(c.getICMS_ST_RETIDO_ANTERIORMENTE())) == produtoRetido) pontos += 8;
            if (fabricacaoPropria.equals(c.getFABRICACAO_PROPRIA())) pontos += 4;
            if (tipoOperacao != null && tipoOperacao.getValue().equals(c.getTIPO_OPERACAO())) pontos += 2;
            if ((foraEstabelecimento ? "S" : "N").equals(c.getFORA_ESTABELECIMENTO())) pontos += 1;

            // The comparison is strict, so on a tie the earlier CFOP in the list is kept.
            if (pontos > melhor) {
                melhor = pontos;
                escolhido = c;
            }
        }

        // Null when no CFOP passed the filters.
        return escolhido;
    }

    /** 1/2/3 entradas e 5/6/7 saídas (estadual/interestadual/exterior) */
    private String getPrefixoCFOP() {
        // Foreign clients take precedence over interstate. Example: an exit to another state gives
        // 2 + 4 = "6"; an entry from abroad gives "3".
        int prefixo = isExterior() ? 3 : (isInterestadual() ? 2 : 1);
        return String.valueOf(MovimentacaoUtils.TipoMovimentacao.ENTRADA.getValue().equals(tipoMovimentacao) ? prefixo : prefixo + 4);
    }

    //endregion

    //region ===== Destino =====

    private boolean isSimplesNacional() {
        // A unit over the sublimit is handled as normal regime, using CSTs and the state ICMS
        // tables.
        return unidadeNegocio != null
                && MovimentacaoUtils.isSimplesNacional(unidadeNegocio.getTRIBUTACAO_MODALIDADE())
                && !"S".equals(unidadeNegocio.getTRIBUTACAO_SIMPLES_EXCESSO_SUBLIMITE());
    }

    private Estado getEstadoUnidade() {
        return (unidadeNegocio == null || unidadeNegocio.getENDERECO() == null ? null : unidadeNegocio.getENDERECO().getESTADO());
    }

    private Estado getEstadoDestino() {
        // For a foreign client, or one with no state, the destination falls back to the unit's own
        // state.
        if (cliente != null && cliente.getENDERECO() != null && cliente.getENDERECO().getESTADO() != null && !isExterior()) {
            return cliente.getENDERECO().getESTADO();
        }
        return getEstadoUnidade();
    }

    private boolean isExterior() {
        // A missing or empty country code, or one equal to "1", counts as domestic.
        return cliente != null && cliente.getENDERECO() != null && cliente.getENDERECO().getPAIS() != null
                && !StringsUtils.isNuloOuVazio(cliente.getENDERECO().getPAIS().getCODIGO())
                && !cliente.getENDERECO().getPAIS().getCODIGO().equals("1");
    }

    /** NFC-e e SAT: venda presencial a consumidor, sem IPI e dentro do estado */
    private boolean isDocumentoConsumidor() {
        return tipoDocumentoFiscal.matches("2|3");
    }

    private boolean isInterestadual() {
        if (cfopInterestadual) {
            return true;
        }
        Estado origem = getEstadoUnidade();
        Estado destino = getEstadoDestino();
        // NFC-e and SAT are never interstate by comparison; states are compared by SIGLA, and a
        // missing state on either side gives false.
        return !isDocumentoConsumidor() && origem != null && destino != null && !origem.getSIGLA().equals(destino.getSIGLA());
    }

    /** configuração de ICMS do produto para o estado de destino; sem ela, a da unidade de negócio */
    private ProdutoTributarioICMS selecionarICMS() {
        // Entries on the product take priority over the unit-wide entries.
        Estado destino = getEstadoDestino();
        ProdutoTributarioICMS encontrado = buscarICMS(produto.getICMS(), destino);
        if (encontrado == null && unidadeNegocio != null) {
            encontrado = buscarICMS(unidadeNegocio.getICMS(), destino);
        }
        return encontrado;
    }

    /**
     * Returns the first entry whose ESTADO equals the state's CODIGO exactly or its SIGLA ignoring
     * case. A null list or state gives null.
     */
    private static ProdutoTributarioICMS buscarICMS(List<? extends ProdutoTributarioICMS> lista, Estado estado) {
        if (lista == null || estado == null) {
            return null;
        }
        for (ProdutoTributarioICMS item : lista) {
            if (item.getESTADO() != null && (item.getESTADO().equals(estado.getCODIGO()) || item.getESTADO().equalsIgnoreCase(estado.getSIGLA()))) {
                return item;
            }
        }
        return null;
    }

    /** CST (regime normal) ou CSOSN (Simples Nacional) configurado para o item */
    private String getCSTConfigurado() {
        // Returns "" rather than null when nothing is configured, so the callers' matches and
        // equals need no null check.
        ProdutoTributario tributario = produto.getTRIBUTARIO();
        if (isSimplesNacional()) {
            return (tributario == null || tributario.getICMS_SIMPLES_NACIONAL() == null ? "" : tributario.getICMS_SIMPLES_NACIONAL());
        }
        // Looked up again instead of reading the icms field, because selecionarCFOP runs before
        // that field is updated for the current item.
        ProdutoTributarioICMS configuracao = selecionarICMS();
        // The normal CST is left-padded to two digits ("0" becomes "00"); the Simples CSOSN is
        // returned as stored.
        return (configuracao == null || StringsUtils.isNuloOuVazio(configuracao.getCST()) ? "" : StringsUtils.colocarZeros(configuracao.getCST(), 2));
    }

    //endregion

    //region ===== IPI =====

    private void calcularIPI(TributacaoIPI ipi, BigDecimalEx base, BigDecimalEx quantidade) {
        ProdutoTributario tributario = produto.getTRIBUTARIO();
        // IPI is left empty without tax data, when the CFOP marks IPI as N, for NFC-e/SAT, or when
        // no output CST is configured.
        if (tributario == null || "N".equals(cfop.getIPI()) || isDocumentoConsumidor() || StringsUtils.isNuloOuVazio(tributario.getIPI_CST_SAIDA())) {
            return;
        }

        // CST de entrada = CST de saída - 50 (50 -> 00, 99 -> 49)
        int cst = Integer.parseInt(tributario.getIPI_CST_SAIDA().trim());
        // The configured CST is an output CST; on entries, 50 and above are shifted down by 50 (50
        // to 00, 99 to 49). A non-numeric CST makes parseInt throw NumberFormatException.
        if (tipoMovimentacao.equals(MovimentacaoUtils.TipoMovimentacao.ENTRADA.getValue()) && cst >= 50) {
            cst -= 50;
        }
        // Padded to two digits, so 0 becomes "00".
        ipi.setCST(StringsUtils.colocarZeros(cst, 2));
        // An empty classification becomes "999".
        ipi.setCODIGO_ENQUADRAMENTO(StringsUtils.isNuloOuVazio(tributario.getIPI_CLASSE_ENQUADRAMENTO()) ? "999" : tributario.getIPI_CLASSE_ENQUADRAMENTO());
        // Only these CSTs carry values; any other CST keeps its code and classification with no
        // base or value.
        if (!ipi.getCST().matches("00|49|50|99")) {
            return;
        }

        BigDecimalEx valorUnidade = new BigDecimalEx(tributario.getIPI_VALOR_UNIDADE());
        // A per-unit amount above zero takes precedence over the rate. Example: 0.50 per unit x 10
        // units = 5.00.
        if (valorUnidade.maiorQue(0)) {
            ipi.setVALOR_UNIDADE(valorUnidade);
            ipi.setVALOR(valorUnidade.multiply(quantidade).arredondar());
        } else {
            // Ad valorem: the rate is applied to the base including freight.
            ipi.setBASE(base);
            ipi.setALIQUOTA(new BigDecimalEx(tributario.getIPI_ALIQUOTA()));
            ipi.setVALOR(base.valorPercentual(ipi.getALIQUOTA()));
        }
    }

    //endregion

    //region ===== ICMS =====

    private String getCST() {
        boolean retido = "S".equals(cfop.getICMS_ST_RETIDO_ANTERIORMENTE());
        String cst = getCSTConfigurado();
        // In the normal regime a CFOP flagged as previously retained forces CST 60, whatever is
        // configured.
        if (!isSimplesNacional()) {
            return (retido ? "60" : cst);
        }
        // Under Simples, retention from either the CFOP or the product yields CSOSN 500 before any
        // other rule.
        if (retido || cst.equals("500")) {
            return "500";
        }
        // A CFOP marked as not taxed under Simples yields 400 when there is no retention.
        if ("S".equals(cfop.getICMS_SIMPLES_NACIONAL_NAO_TRIBUTADO())) {
            return "400";
        }
        // crédito do Simples somente para contribuinte que revende ou industrializa (LC 123, art. 23)
        if (consumidorFinal) {
            // Example: CSOSN 101 becomes 102 and 201 becomes 202, so the credit fields that
            // calcularICMS fills for 101/201 are not filled.
            cst = cst.replace("101", "102").replace("201", "202");
        }
        return cst;
    }

    private void calcularICMS(TributacaoICMS resultado, BigDecimalEx baseOperacao, BigDecimalEx quantidade, BigDecimalEx valorIPI) {
        boolean simples = isSimplesNacional();
        String cst = getCST();
        ProdutoTributarioICMS configuracao = icms;
        ProdutoTributario tributario = produto.getTRIBUTARIO();

        resultado.setCST_CSOSN(cst);
        // ICMS is shown only when the CFOP does not mark it N, and, under Simples, only for CSOSN
        // 900.
        resultado.setDESTACAR(!"N".equals(cfop.getICMS()) && (!simples || cst.equals("900")) ? "S" : "N");
        resultado.setCODIGO_BENEFICIO_FISCAL(tributario == null || tributario.getCODIGO_BENEFICIO_FISCAL() == null ? "" : tributario.getCODIGO_BENEFICIO_FISCAL());
        if (configuracao != null) {
            // Defaults are "N" for antecipation and "S" for credit generation when the entry
            // leaves them empty.
            resultado.setANTECIPACAO(StringsUtils.isNuloOuVazio(configuracao.getANTECIPACAO()) ? "N" : configuracao.getANTECIPACAO());
            resultado.setGERAR_CREDITO(StringsUtils.isNuloOuVazio(configuracao.getGERAR_CREDITO()) ? "S" : configuracao.getGERAR_CREDITO());
        }

        // o IPI integra a base do ICMS na venda para consumidor final (CF art. 155, §2º, XI)
        BigDecimalEx base = (consumidorFinal ? baseOperacao.add(valorIPI) : baseOperacao);

        // crédito de ICMS do Simples Nacional
        if (simples && cst.matches("101|201|900")) {
            // Uses the unit's Simples ICMS rate on the base that includes IPI for consumers. The
            // unit is non-null here because isSimplesNacional requires it.
            resultado.setCREDITO_PERCENTUAL(new BigDecimalEx(unidadeNegocio.getTRIBUTACAO_SIMPLES_ICMS_ALIQUOTA()));
            resultado.setCREDITO_VALOR(base.valorPercentual(resultado.getCREDITO_PERCENTUAL()));
        }

        // Retained ST takes its values from the product's repasse and skips own ICMS, ST and the
        // destination share.
        if (cst.matches("60|500")) {
            calcularICMSRetido(resultado, quantidade);
            return;
        }
        // Without a state entry nothing more is computed; the CST, flags and any Simples credit
        // set above remain.
        if (configuracao == null) {
            return;
        }

        // alíquota e redução de base (podem ser diferentes para consumidor final)
        boolean diferenciar = consumidorFinal && "S".equals(configuracao.getCONSUMIDOR_FINAL_DIFERENCIAR());
        // Consumer-specific rates replace the general ones only when the entry asks to
        // differentiate.
        BigDecimalEx aliquota = new BigDecimalEx(diferenciar ? configuracao.getCONSUMIDOR_FINAL_ALIQUOTA_ORIGEM() : configuracao.getALIQUOTA_ORIGEM());
        BigDecimalEx reducao = new BigDecimalEx(diferenciar ? configuracao.getCONSUMIDOR_FINAL_ALIQUOTA_REDUCAO() : configuracao.getALIQUOTA_REDUCAO());
        BigDecimalEx baseReduzida = base;
        // Base reduction applies only to CSTs that allow it, and the reduced base is rounded.
        if (reducao.maiorQue(0) && cst.matches("20|51|70|90|900")) {
            baseReduzida = base.subtrairPercentual(reducao).arredondar();
            resultado.setALIQUOTA_REDUCAO(reducao);
            possuiReducaoAliquota = true;
        }
        // Own ICMS is computed for every CST, even those that do not fill BASE below, because ST
        // and the destination share subtract it.
        BigDecimalEx icmsProprio = baseReduzida.valorPercentual(aliquota);
        boolean interestadual = isInterestadual();

        if (cst.matches("00|10|20|51|70|90|900")) {
            resultado.setBASE(baseReduzida);
            resultado.setALIQUOTA(aliquota);
            resultado.setVALOR(icmsProprio);
            resultado.setVALOR_ICMS_OPERACAO(icmsProprio);

            // FCP da operação interna
            BigDecimalEx fcp = new BigDecimalEx(configuracao.getFCP_ALIQUOTA());
            // Internal FCP only on intrastate operations; the interstate FCP goes to the
            // destination fields below.
            if (!interestadual && fcp.maiorQue(0)) {
                resultado.setFCP_ALIQUOTA(fcp.toString());
                resultado.setFCP_BASE(baseReduzida);
                resultado.setFCP_VALOR(baseReduzida.valorPercentual(fcp));
            }

            // diferimento: parte do imposto da operação fica para a etapa seguinte
            if (cst.equals("51")) {
                // The deferred share comes out of the own ICMS, while VALOR_ICMS_OPERACAO keeps
                // the full amount. FCP is split the same way with its own deferral rate.
                resultado.setDIFERIMENTO_ALIQUOTA(new BigDecimalEx(configuracao.getDIFERIMENTO_ALIQUOTA()));
                resultado.setDIFERIMENTO_VALOR(icmsProprio.valorPercentual(resultado.getDIFERIMENTO_ALIQUOTA()));
                resultado.setVALOR(icmsProprio.subtract(resultado.getDIFERIMENTO_VALOR()));
                resultado.setFCP_DIFERIMENTO_ALIQUOTA(new BigDecimalEx(configuracao.getFCP_DIFERIMENTO_ALIQUOTA()));
                resultado.setFCP_DIFERIMENTO_VALOR(resultado.getFCP_VALOR().valorPercentual(resultado.getFCP_DIFERIMENTO_ALIQUOTA()));
                resultado.setFCP_VALOR(resultado.getFCP_VALOR().subtract(resultado.getFCP_DIFERIMENTO_VALOR()));
            }
        }

        // desoneração: ICMS que seria devido sem isenção/redução
        if (!StringsUtils.isNuloOuVazio(configuracao.getMOTIVO_DESONERACAO()) && cst.matches("20|30|40|41|50|70|90")) {
            // Only CSTs with exemption or reduction carry a reason.
            resultado.setMOTIVO_DESONERACAO(configuracao.getMOTIVO_DESONERACAO());
            // Uses the unreduced base, so for CST 20 the value equals the tax lost to the base
            // reduction.
            resultado.setVALOR_DESONERADO(base.valorPercentual(aliquota).subtract(resultado.getVALOR()));
        }

        // substituição tributária
        boolean regimeEspecial = cliente != null && cliente.getDADOS_FISCAIS() != null && "S".equals(cliente.getDADOS_FISCAIS().getICMS_ST_REGIME_ESPECIAL());
        // An MVA or pauta above zero counts as configured ST.
        boolean possuiConfiguracaoST = new BigDecimalEx(configuracao.getMVA()).maiorQue(0) || new BigDecimalEx(configuracao.getST_VALOR_PAUTA()).maiorQue(0);
        // CSTs 90/900 need a configured MVA or pauta, while other ST CSTs always qualify. The CFOP
        // must flag ST, special-regime clients are excluded, and final consumers qualify only with
        // ANTECIPACAO S.
        if (cst.matches("10|30|70|90|201|202|203|900")
                && (possuiConfiguracaoST || !cst.matches("90|900"))
                && "S".equals(cfop.getICMS_ST())
                && !regimeEspecial
                && (!consumidorFinal || "S".equals(configuracao.getANTECIPACAO()))) {
            // Passes the unreduced operation base and the own ICMS to be subtracted.
            calcularST(resultado, configuracao, baseOperacao, valorIPI, quantidade, aliquota, icmsProprio, interestadual);
        }

        // ICMS interestadual para consumidor final não contribuinte (EC 87/2015), partilha 100% destino
        if (interestadual && consumidorFinal && !simples && !isExterior() && !isDocumentoConsumidor()
                && PessoasUtils.isNaoContribuinte(cliente) && cst.matches("00|20|51|90")) {
            BigDecimalEx aliquotaDestino = new BigDecimalEx(configuracao.getINTERESTADUAL_ALIQUOTA_DESTINO());
            // An empty interstate destination rate falls back to the general destination rate.
            if (aliquotaDestino.igualA(0)) {
                aliquotaDestino = new BigDecimalEx(configuracao.getALIQUOTA_DESTINO());
            }
            BigDecimalEx fcpDestino = new BigDecimalEx(configuracao.getINTERESTADUAL_ALIQUOTA_FCP());
            // The difference between the destination-rate tax and the own ICMS on the same reduced
            // base. A negative difference is stored as zero below.
            BigDecimalEx difal = baseReduzida.valorPercentual(aliquotaDestino).subtract(icmsProprio);

            resultado.setINTERESTADUAL_BASE(baseReduzida);
            // Holds the origin rate used for the own ICMS.
            resultado.setINTERESTADUAL_ALIQUOTA(aliquota);
            resultado.setINTERESTADUAL_ALIQUOTA_DESTINO(aliquotaDestino.toString());
            resultado.setINTERESTADUAL_FCP_ALIQUOTA(fcpDestino.toString());
            resultado.setINTERESTADUAL_FCP_VALOR(baseReduzida.valorPercentual(fcpDestino));
            // The destination state receives the whole share.
            resultado.setINTERESTADUAL_ALIQUOTA_PARTILHA(new BigDecimalEx(100));
            resultado.setINTERESTADUAL_VALOR_DESTINO(difal.maiorQue(0) ? difal : new BigDecimalEx());
        }
    }

    private void calcularST(TributacaoICMS resultado, ProdutoTributarioICMS configuracao, BigDecimalEx baseOperacao, BigDecimalEx valorIPI, BigDecimalEx quantidade, BigDecimalEx aliquota, BigDecimalEx icmsProprio, boolean interestadual) {
        // An empty modality defaults to MVA.
        String modalidade = StringsUtils.isNuloOuVazio(configuracao.getST_MODALIDADE_BASE()) ? MovimentacaoUtils.ICMSSTBaseModalidade.MVA.getValue() : configuracao.getST_MODALIDADE_BASE();
        // A zero destination rate falls back to the origin rate, which also prevents the MVA
        // adjustment.
        BigDecimalEx aliquotaST = new BigDecimalEx(configuracao.getALIQUOTA_DESTINO());
        if (aliquotaST.igualA(0)) {
            aliquotaST = aliquota;
        }

        resultado.setST_MODALIDADE(modalidade);
        resultado.setST_ORIGEM_BASE(StringsUtils.isNuloOuVazio(configuracao.getST_ORIGEM_BASE()) ? MovimentacaoUtils.ICMSSTOrigemBase.PRECO_VENDA.getValue() : configuracao.getST_ORIGEM_BASE());

        BigDecimalEx baseST;
        // Pauta: price per unit times quantity, without IPI or MVA.
        if (modalidade.equals(MovimentacaoUtils.ICMSSTBaseModalidade.PAUTA.getValue())) {
            resultado.setST_PAUTA(new BigDecimalEx(configuracao.getST_VALOR_PAUTA()));
            baseST = resultado.getST_PAUTA().multiply(quantidade);
        } else {
            BigDecimalEx mva = new BigDecimalEx(configuracao.getMVA());
            resultado.setST_MVA_AJUSTAR("S".equals(configuracao.getMVA_AJUSTAR()) ? "S" : "N");

            // MVA ajustada = [(1 + MVA) x (1 - ALQ inter) / (1 - ALQ intra)] - 1
            if (resultado.getST_MVA_AJUSTAR().equals("S") && interestadual && aliquota.menorQue(aliquotaST)) {
                // Adjustment applies only when the flag is S, the sale is interstate and the
                // origin rate is below the destination rate. Example: MVA 40, origin 12,
                // destination 18 gives 1.40 x 0.88 / 0.82 - 1 = 50.24%.
                BigDecimalEx cem = new BigDecimalEx(100);
                mva = BigDecimalEx.um.add(mva.divide(cem))
                        .multiply(BigDecimalEx.um.subtract(aliquota.divide(cem)))
                        .divide(BigDecimalEx.um.subtract(aliquotaST.divide(cem)))
                        .subtract(1).multiply(100).arredondar(2);
                resultado.setST_MVA_AJUSTADA(mva);
            }
            // Stores the adjusted MVA when it was computed, otherwise the configured one.
            resultado.setST_MVA(mva);

            // base de origem: valor da operação ou custo direto, sempre com o IPI
            BigDecimalEx origem = baseOperacao;
            // Direct cost is per unit, hence multiplied by quantity.
            if (resultado.getST_ORIGEM_BASE().equals(MovimentacaoUtils.ICMSSTOrigemBase.CUSTO_DIRETO.getValue())) {
                origem = valores.getCUSTO_DIRETO().multiply(quantidade);
            }
            // IPI is added in either origin, then the base is raised by the MVA percentage.
            baseST = origem.add(valorIPI).somarPercentual(mva);
        }

        BigDecimalEx reducaoST = new BigDecimalEx(configuracao.getALIQUOTA_REDUCAO_ST());
        // ST base reduction is independent of the own-ICMS reduction.
        if (reducaoST.maiorQue(0)) {
            resultado.setST_ALIQUOTA_REDUCAO(reducaoST);
            baseST = baseST.subtrairPercentual(reducaoST);
        }
        // Rounded once, after the MVA or pauta and the reduction.
        baseST = baseST.arredondar();

        // ST due is the destination-rate tax on the ST base minus own ICMS; a negative result is
        // stored as zero.
        BigDecimalEx valorST = baseST.valorPercentual(aliquotaST).subtract(icmsProprio);
        resultado.setST_BASE(baseST);
        resultado.setST_ALIQUOTA(aliquotaST);
        resultado.setST_VALOR(valorST.maiorQue(0) ? valorST : new BigDecimalEx());

        BigDecimalEx fcpST = new BigDecimalEx(configuracao.getFCP_ALIQUOTA_ST());
        if (fcpST.maiorQue(0)) {
            resultado.setFCP_ALIQUOTA_ST(fcpST.toString());
            // Subtracts the internal FCP set earlier in calcularICMS, so that step must run first.
            resultado.setFCP_ST_VALOR(baseST.valorPercentual(fcpST).subtract(resultado.getFCP_VALOR()));
        }
    }

    /** ICMS cobrado anteriormente por substituição tributária (CST 60 / CSOSN 500), valores unitários do repasse */
    private void calcularICMSRetido(TributacaoICMS resultado, BigDecimalEx quantidade) {
        ProdutoTributarioICMSRepasse repasse = produto.getICMS_REPASSE();
        // Without repasse data, only the CST and flags set by calcularICMS remain.
        if (repasse == null) {
            return;
        }
        // Repasse amounts are per unit, multiplied by quantity and rounded; rates are copied as
        // stored.
        resultado.setST_RETIDO_BASE(new BigDecimalEx(repasse.getST_RETIDO_BASE()).multiply(quantidade).arredondar());
        resultado.setST_RETIDO_VALOR(new BigDecimalEx(repasse.getST_RETIDO_VALOR()).multiply(quantidade).arredondar());
        resultado.setST_RETIDO_ALIQUOTA(new BigDecimalEx(repasse.getST_RETIDO_ALIQUOTA()));
        resultado.setFCP_ST_RETIDO_BASE(new BigDecimalEx(repasse.getFCP_ST_RETIDO_BASE()).multiply(quantidade).arredondar());
        resultado.setFCP_ST_RETIDO_ALIQUOTA(new BigDecimalEx(repasse.getFCP_ST_RETIDO_ALIQUOTA()));
        resultado.setFCP_ST_RETIDO_VALOR(new BigDecimalEx(repasse.getFCP_ST_RETIDO_VALOR()).multiply(quantidade).arredondar());
        resultado.setVALOR_SUBSTITUTO(new BigDecimalEx(repasse.getVALOR_SUBSTITUTO()).multiply(quantidade).arredondar());
        // The ad rem rate comes from the state entry, which may be absent.
        if (icms != null) {
            resultado.setAD_REM_RETIDO_ALIQUOTA(new BigDecimalEx(icms.getAD_REM_RETIDO_ALIQUOTA()));
        }
    }

    //endregion
}
