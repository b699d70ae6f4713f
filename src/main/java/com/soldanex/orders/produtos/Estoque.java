/*
 * Moves item quantities between a product's reserved stock and its current stock in the local
 * database as an order (atendimento) is reserved, unreserved, sent out or taken back. Each method
 * walks or receives order items, and only items whose RESERVAR flag is "S" touch the reserve. The
 * others change current stock only for order types "1" and "5" or for returns. The location for
 * each change comes either from getLocalizacaoAtendimento or from the seller's settings.
 */
package com.soldanex.orders.produtos;

import android.content.Context;

import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.atendimentos.BNAtendimento;
import com.soldanex.orders.atendimentos.BNAtendimentoItem;
import com.soldanex.orders.atendimentos.TipoOperacao;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.configuracoes.Configuracoes;

public class Estoque {
    /**
     * Releases reservations. For each reserved item, the quantity is taken back out of the
     * reserve, negated so that "2" becomes "-2". The same quantity is then handed to current stock
     * at the order's resolved location, and the flag is cleared both on the object and in the
     * stored item row.
     */
    public static void desfazerReserva(Context context, BNAtendimento atendimento) {
        // Damaged-goods returns never reserved stock, so there is nothing to undo. TIPO_OPERACAO
        // must be non-null, or equals throws.
        if (atendimento.getTIPO_OPERACAO().equals(TipoOperacao.OPERACAO_DEVOLUCAO_AVARIA.getTipo())) return;
        for (BNAtendimentoItem item : atendimento.getITENS()) {
            if (item.getRESERVAR().equals("S")) {
                // reserva anterior
                DatabaseHelper.getInstance(context).atualizarProdutoEstoqueReserva(
                        item.getPRODUTO(),
                        item.getGRADE(),
                        new BigDecimalEx(item.getQUANTIDADE()).multiply(-1).toString(),
                        "0");

                DatabaseHelper.getInstance(context).atualizarProdutoEstoqueQuantidadeAtual(
                        item.getPRODUTO(),
                        item.getGRADE(),
                        item.getQUANTIDADE(),
                        getLocalizacaoAtendimento(atendimento.getLOCALIZACAO()));

                // Clearing the flag keeps a later pass over the same object from releasing the
                // same quantity twice.
                item.setRESERVAR("N");

                // atualizar o item do atendimento
                DatabaseHelper.getInstance(context).atualizarItemReservar(atendimento.getCODIGO(), item.getPRODUTO(), item.getGRADE(), "N");
            }
        }
    }

    /**
     * Without a license, every change goes to the seller's location and the order's own location
     * is ignored. With a license, a null or empty location becomes "0": for example, "" gives "0"
     * and "12" stays "12".
     */
    private static String getLocalizacaoAtendimento(String localizacao){
        // sem licença, usa a localização do vendedor
        if(Configuracoes.instance.getLicenca() == null){
            localizacao = Configuracoes.instance.getVendedor().getLOCALIZACAO();
        }else{
            // é local
            if(localizacao == null || localizacao.isEmpty()){
                localizacao = "0";
            }
        }
        return localizacao;
    }

    /**
     * This mirrors desfazerReserva. The positive quantity goes to the reserve and its negation to
     * current stock, so running both in turn leaves the stock totals where they started.
     */
    public static void refazerReserva(Context context, BNAtendimento atendimento) {
        if (atendimento.getTIPO_OPERACAO().equals(TipoOperacao.OPERACAO_DEVOLUCAO_AVARIA.getTipo())) return;
        for (BNAtendimentoItem item : atendimento.getITENS()) {
            if (item.getRESERVAR().equals("S")) {
                // devoluçao da reserva anterior
                DatabaseHelper.getInstance(context).atualizarProdutoEstoqueReserva(
                        item.getPRODUTO(),
                        item.getGRADE(),
                        item.getQUANTIDADE(),
                        "0");

                DatabaseHelper.getInstance(context).atualizarProdutoEstoqueQuantidadeAtual(
                        item.getPRODUTO(),
                        item.getGRADE(),
                        new BigDecimalEx(item.getQUANTIDADE()).multiply(-1).toString(),
                        getLocalizacaoAtendimento(atendimento.getLOCALIZACAO()));

                // Only the in-memory item is updated here; this method does not touch the stored
                // item row.
                item.setRESERVAR("N");
            }
        }
    }

    public static void atualizarEstoqueSaida(Context context, BNAtendimento atendimento) {
        for (BNAtendimentoItem item : atendimento.getITENS()) {
            // Items marked deleted are skipped so they never move stock.
            if (item.getEXCLUIDO().equals("S")) continue;

            Estoque.atualizaEstoqueSaida(context, atendimento, item);
        }
    }

    /**
     * Passes the quantity unchanged. It goes to the reserve for reserved items; otherwise it goes
     * to current stock, but only for order types "5" and "1" or for returns. Any other type
     * changes nothing.
     */
    public static void atualizaEstoqueSaida(Context context, BNAtendimento atendimento, BNAtendimentoItem item) {
        if (atendimento.getTIPO_OPERACAO().equals(TipoOperacao.OPERACAO_DEVOLUCAO_AVARIA.getTipo())) return;

        // está na reserva?
        if (item.getRESERVAR().equals("S")) {
            // reserva anterior
            DatabaseHelper.getInstance(context).atualizarProdutoEstoqueReserva(
                    item.getPRODUTO(),
                    item.getGRADE(),
                    item.getQUANTIDADE(),
                    "0");
        } else {
            if (atendimento.getTIPO_ATENDIMENTO_TIPO().equals("5") ||
                    atendimento.getTIPO_ATENDIMENTO_TIPO().equals("1") ||
                    atendimento.isOperacaoDevolucao()) {
                // Type "1" and returns use location "0"; type "5" uses the seller's location.
                String localizacao = "0";
                if(atendimento.getTIPO_ATENDIMENTO_TIPO().equals("5")){
                    localizacao = Configuracoes.instance.getVendedor().getLOCALIZACAO();
                }

                DatabaseHelper.getInstance(context)
                        .atualizarProdutoEstoqueQuantidadeAtual(item.getPRODUTO(), item.getGRADE(), item.getQUANTIDADE(), localizacao);
            }
        }
    }

    public static void atualizarEstoqueEntrada(Context context, BNAtendimento atendimento) {
        for (BNAtendimentoItem item : atendimento.getITENS()) {
            if (item.getEXCLUIDO().equals("S")) continue;

            Estoque.atualizaEstoqueEntrada(context, atendimento, item);

        }
    }

    /**
     * This is the inverse of atualizaEstoqueSaida: the same branches apply, but the quantity is
     * negated, so "4" is sent as "-4".
     */
    public static void atualizaEstoqueEntrada(Context context, BNAtendimento atendimento, BNAtendimentoItem item) {
        if (atendimento.getTIPO_OPERACAO().equals(TipoOperacao.OPERACAO_DEVOLUCAO_AVARIA.getTipo())) return;

        // está na reserva?
        if (item.getRESERVAR().equals("S")) {
            // reserva anterior
            DatabaseHelper.getInstance(context).atualizarProdutoEstoqueReserva(
                    item.getPRODUTO(),
                    item.getGRADE(),
                    new BigDecimalEx(item.getQUANTIDADE()).multiply(-1).toString(),
                    "0");
        } else {
            // Type "1" always uses location "0". The next branch covers type "5", which uses the
            // seller's location, and returns, which use "0".
            if (atendimento.getTIPO_ATENDIMENTO_TIPO().equals("1")) {
                DatabaseHelper.getInstance(context).atualizarProdutoEstoqueQuantidadeAtual(
                        item.getPRODUTO(),
                        item.getGRADE(),
                        new BigDecimalEx(item.getQUANTIDADE()).multiply(-1).toString(),
                        "0");

            } else if (atendimento.getTIPO_ATENDIMENTO_TIPO().equals("5") ||
                    atendimento.isOperacaoDevolucao()) {
                // tipo 5 usa a localizaçao do vendedor
                String localizacao = "0";
                if(atendimento.getTIPO_ATENDIMENTO_TIPO().equals("5")){
                    localizacao = Configuracoes.instance.getVendedor().getLOCALIZACAO();
                }
                DatabaseHelper.getInstance(context).atualizarProdutoEstoqueQuantidadeAtual(
                        item.getPRODUTO(),
                        item.getGRADE(),
                        new BigDecimalEx(item.getQUANTIDADE()).multiply(-1).toString(),
                        localizacao);
            }
        }
    }

}
