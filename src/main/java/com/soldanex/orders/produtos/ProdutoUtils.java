/*
 * Decides whether a product may be added to an order, and builds the display name of an order
 * item. The main path is verificarPossibilidadeVenda, which runs the checks in a fixed order:
 * restocking lock, tax setup, flex balance, stock, controlled medicine, and credit limit. Each
 * check returns an empty string when it passes, or else a message or an upper-case code. The first
 * non-empty result goes to tratarBloqueioDeVenda, which either runs the caller's callback or shows
 * a dialog and returns the message. Along the way it reads the shared Configuracoes licence and
 * seller, fills the static MovimentacaoUtils.cfops list, and caches client data on the order.
 */
package com.soldanex.orders.produtos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import br.com.soldanex.tributacao.MovimentacaoUtils;
import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.R;
import com.soldanex.orders.atendimentos.BNAtendimento;
import com.soldanex.orders.atendimentos.BNAtendimentoItem;
import com.soldanex.orders.atendimentos.BNAtendimentoPagamento;
import com.soldanex.orders.componentes.AtendimentoUtils;
import com.soldanex.orders.componentes.PermissionChecker;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.configuracoes.BNLicenca;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.notaFiscal.MovimentacaoCalcularValores;
import com.soldanex.orders.pessoas.BNPessoaAlvara;
import com.soldanex.orders.pessoas.PessoasCadastroActivity;
import com.soldanex.orders.shared.BNProduto;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class ProdutoUtils {

    /** Ação executada quando o produto pode ser vendido; é um Runnable para os overloads de verificarPossibilidadeVenda. */
    public interface VerificarPossibilidadeVendaCallback extends Runnable {
        void onComplete();

        /**
         * Runnable's run is overridden here as a default, so onComplete is the only abstract
         * method. A lambda written for this interface therefore becomes onComplete, and it can
         * still be passed where a Runnable is expected.
         */
        default void run() {
            onComplete();
        }
    }

    /**
     * Uses a quantity of 1, the case of adding a single unit.
     */
    public static String verificarPossibilidadeVenda(Context context, BNAtendimento atendimento, BNProduto produto, String itemTipoAtendimento, Runnable callBackLivre) {
        return verificarPossibilidadeVenda(context, atendimento, produto, itemTipoAtendimento, new BigDecimalEx("1"), callBackLivre);
    }

    /**
     * Shows a dialog when the sale is blocked; pass false to the next overload to get only the
     * returned message.
     */
    public static String verificarPossibilidadeVenda(Context context, BNAtendimento atendimento, BNProduto produto, String itemTipoAtendimento, BigDecimalEx quantidadeVenda, Runnable callBackLivre) {
        return verificarPossibilidadeVenda(context, atendimento, produto, itemTipoAtendimento, quantidadeVenda, callBackLivre, true);
    }

    /**
     * Returns an empty string when the product is allowed, and callBackLivre has then already run.
     * Otherwise it returns the message that blocked the sale. With no licence, every check is
     * skipped and the method falls through to the final call with an empty message, so the product
     * is allowed.
     */
    public static String verificarPossibilidadeVenda(Context context, BNAtendimento atendimento, BNProduto produto, String itemTipoAtendimento, BigDecimalEx quantidadeVenda, Runnable callBackLivre, boolean exibirDialog) {
        DatabaseHelper dh = DatabaseHelper.getInstance(context);
        String retorno = "";
        BNLicenca licenca = Configuracoes.instance.getLicenca();

        if (licenca != null) {
            // Products cannot be picked while the order is restocking goods, so this check comes
            // before any database or tax work.
            String bloqueioVenda = atendimento.isREPONDO_MERCADORIAS() ?
                    context.getString(R.string.impossivel_selecionar_produtos_reposicao)
                    : "";

            if (!bloqueioVenda.isEmpty()) {
                return tratarBloqueioDeVenda(context, atendimento, bloqueioVenda, callBackLivre, exibirDialog);
            }

            // An empty ICMS_SIMPLES_NACIONAL is taken to mean that the tax data was not loaded.
            // The local variable is replaced by the database result, and all later checks use it.
            if(produto.getTRIBUTARIO().getICMS_SIMPLES_NACIONAL().equals("")){
                produto = dh.getProdutoDadosTributarios(produto);
            }

            // Client data is loaded only once and cached on the order.
            // verificarVendaProdutoControlado reads getDADOS_CLIENTE without a null check, so this
            // step must come before it.
            if ((!atendimento.getCLIENTE().isEmpty()) && atendimento.getDADOS_CLIENTE() == null) {
                atendimento.setDADOS_CLIENTE(dh.getEnderecosPessoa(dh.getPessoa(atendimento.getCLIENTE())));
            }

            // The CFOP list is a static cache that the tax setup relies on. It is filled on first
            // use and reloaded on each call while the database returns none.
            if (MovimentacaoUtils.cfops.isEmpty()) {
                MovimentacaoUtils.cfops.addAll(DatabaseHelper.getInstance(context).getCFOPs());
            }

            // configurarImpostosProduto returns an empty string on success and a message on
            // failure. A null result is turned into a generic failure message, so it still blocks.
            bloqueioVenda = new MovimentacaoCalcularValores(context, atendimento).configurarImpostosProduto(produto, itemTipoAtendimento);

            if (bloqueioVenda == null) {
                bloqueioVenda = "Não foi possível processar os dados de impostos";
            }

            //Cancelar inclusão de produto, pois a configuração de impostos apresentou problemas
            if (!bloqueioVenda.isEmpty()) {
                return tratarBloqueioDeVenda(context, atendimento, bloqueioVenda, callBackLivre, exibirDialog);
            }

            //Permite vender qualquer produto na devolução
            if (atendimento.isOperacaoDevolucao()) {
                // Returns skip the flex, stock, controlled-medicine and credit checks, and are
                // allowed as soon as the tax setup succeeds.
                return tratarBloqueioDeVenda(context, atendimento, "", callBackLivre, exibirDialog);
            }

            bloqueioVenda = verificarSaldoFlexDisponivel(context, atendimento, produto, quantidadeVenda, itemTipoAtendimento);

            if (!bloqueioVenda.isEmpty()) {
                return tratarBloqueioDeVenda(context, atendimento, bloqueioVenda, callBackLivre, exibirDialog);
            }

            //Não bloquear produtos com saldo menor que zero para acertos de consignação
            if (!atendimento.isATENDIMENTO_ACERTO_CONSIGNACAO()) {
                // Stock is not checked for consignment settlements, so those can drive the balance
                // below zero.
                bloqueioVenda = verificarVendaSemEstoque(context, produto, quantidadeVenda, atendimento.getTIPO_ATENDIMENTO_TIPO());
                if (!bloqueioVenda.isEmpty()) {
                    return tratarBloqueioDeVenda(context, atendimento, bloqueioVenda, callBackLivre, exibirDialog);
                }
            }

            bloqueioVenda = verificarVendaProdutoControlado(context, atendimento, produto);
            if (!bloqueioVenda.isEmpty()) {
                return tratarBloqueioDeVenda(context, atendimento, bloqueioVenda, callBackLivre, exibirDialog);
            }

            bloqueioVenda = verificarLimiteCredito(context, atendimento, produto, quantidadeVenda, itemTipoAtendimento);
            if (!bloqueioVenda.isEmpty()) {
                return tratarBloqueioDeVenda(context, atendimento, bloqueioVenda, callBackLivre, exibirDialog);
            }
        }

        // Reached when every check passed or there is no licence. The empty message makes
        // tratarBloqueioDeVenda run the callback.
        return tratarBloqueioDeVenda(context, atendimento, retorno, callBackLivre, exibirDialog);
    }

    /**
     * Returns "CREDITO_EXCEDIDO" or an empty string. The code is turned into readable text only in
     * tratarBloqueioDeVenda. Item type "2", an empty item type, order types other than 1 or 5, and
     * returns are never limited.
     */
    public static String verificarLimiteCredito(Context context, BNAtendimento atendimento, BNProduto produto, BigDecimalEx quantidade, String itemTipoAtendimento) {
        String retorno = "";

        if (!PermissionChecker.atendimentosControleCredito() || itemTipoAtendimento.isEmpty() || itemTipoAtendimento.equals("2")) {
            return retorno;
        }

        if (!atendimento.getTIPO_ATENDIMENTO_TIPO().matches("1|5") || atendimento.isOperacaoDevolucao()) {
            return retorno;
        }

        boolean produtoAlterado = false;
        // If a live, non-bonus line for this product already holds at least the requested
        // quantity, the change keeps or lowers the total, so no limit is applied.
        for (BNAtendimentoItem item : atendimento.getITENS()) {
            if (item.getEXCLUIDO().equals("N") && !item.isBonificacao() && item.isProdutoDesteItem(produto, itemTipoAtendimento) && quantidade.menorOuIgualA(item.getQUANTIDADE())) {
                produtoAlterado = true;
                break;
            }
        }

        if (produtoAlterado) {
            return retorno;
        }

        DatabaseHelper dh = DatabaseHelper.getInstance(context);
        String limite = dh.getCreditoDisponivelPessoa(atendimento.getCLIENTE());
        boolean existePagamentoNaoPresencial = false;

        // An empty limit from the database means the client has no limit, and the sale passes.
        if (limite.isEmpty()) {
            return retorno;
        }

        // Credit is only at risk when some active payment is not a presential type, as matched by
        // the regex from Utils.getPagamentosPresenciais.
        for (BNAtendimentoPagamento pagamento : AtendimentoUtils.getPagamentosAtivos(atendimento.getPAGAMENTOS())) {
            if (!pagamento.getMEIO_PAGAMENTO_TIPO().matches(Utils.getPagamentosPresenciais())) {
                existePagamentoNaoPresencial = true;
                break;
            }
        }

        if (!existePagamentoNaoPresencial) {
            return retorno;
        }

        BigDecimalEx totalVenda = new BigDecimalEx(0);

        for (BNAtendimentoItem atendimentoItem : atendimento.getITENS()) {
            if (atendimentoItem.getEXCLUIDO().equals("N") && !atendimentoItem.isBonificacao()) {
                // The line for this product is repriced at the requested quantity. Example: unit
                // 10, discount 1, surcharge 0, quantity 3 gives 10*3 - 1*3 = 27. The stored IPI,
                // ICMS ST and FCP ST are then added unchanged, without rescaling them to the new
                // quantity.
                if (atendimentoItem.isProdutoDesteItem(produto, itemTipoAtendimento)) {
                    BigDecimalEx valorItem = new BigDecimalEx(atendimentoItem.getVALOR_UNITARIO());

                    valorItem = valorItem.multiply(quantidade);
                    valorItem = valorItem.subtract(Utils.getDescontoUnitarioItem(atendimentoItem).multiply(quantidade));
                    valorItem = valorItem.add(Utils.getAcrescimoUnitarioItem(atendimentoItem).multiply(quantidade));
                    valorItem = valorItem.add(atendimentoItem.getVALOR_IPI());
                    valorItem = valorItem.add(atendimentoItem.getVALOR_ICMS_ST());
                    valorItem = valorItem.add(atendimentoItem.getVALOR_FCP_ST());

                    totalVenda = totalVenda.add(valorItem);
                } else {
                    // Other lines count at their stored total plus the same three tax values.
                    totalVenda = totalVenda.add(atendimentoItem.getVALOR_TOTAL());
                    totalVenda = totalVenda.add(atendimentoItem.getVALOR_IPI());
                    totalVenda = totalVenda.add(atendimentoItem.getVALOR_ICMS_ST());
                    totalVenda = totalVenda.add(atendimentoItem.getVALOR_FCP_ST());
                }
            }
        }

        // The comparison is strictly greater than, so a total equal to the limit still passes.
        if (totalVenda.maiorQue(limite)) {
            retorno = "CREDITO_EXCEDIDO";
        }
        return retorno;
    }

    /**
     * Returns the insufficient-flex message or an empty string. It does nothing when the seller
     * has no current account, and it only counts live lines that are sales.
     */
    public static String verificarSaldoFlexDisponivel(Context context, BNAtendimento atendimento, BNProduto produto, BigDecimalEx quantidade, String tipoAtendimento) {
        String retorno = "";

        if (!AtendimentoUtils.hasContaCorrente()) {
            return retorno;
        }

        BigDecimalEx valorTotal = new BigDecimalEx(0);

        for (BNAtendimentoItem atendimentoItem : atendimento.getITENS()) {
            if (atendimentoItem.getEXCLUIDO().equals("N") && atendimentoItem.isVenda()) {
                BigDecimalEx valorProduto;

                if (atendimentoItem.isProdutoDesteItem(produto, tipoAtendimento)) {
                    // a redução da quantidade de um item não usa flex (como em verificarLimiteCredito)
                    if (!quantidade.maiorQue(atendimentoItem.getQUANTIDADE())) {
                        return retorno;
                    }

                    // The unit flex is scaled to the requested quantity. Example: flex 2 per unit
                    // and quantity 5 gives 10. If the other lines hold 15, the total of 25 is
                    // blocked when the seller's balance is 20.
                    valorProduto = Utils.getFlexUnitarioItem(atendimentoItem);
                    valorProduto = valorProduto.multiply(quantidade);

                    valorTotal = valorTotal.add(valorProduto);
                } else
                    valorTotal = valorTotal.add(atendimentoItem.getCONTA_CORRENTE());
            }
        }

        DatabaseHelper dh = DatabaseHelper.getInstance(context);

        // A total of zero or less never blocks, even when the seller's balance is negative.
        if ((valorTotal.maiorQue(0)) && (valorTotal.maiorQue(dh.getContaCorrenteVendedor()))) {
            retorno = context.getString(R.string.saldo_flex_insuficiente);
        }
        return retorno;
    }

    /**
     * An empty stock field counts as zero. The sale is blocked when stock is zero or below, or
     * less than the quantity, unless PermissionChecker.autorizacaoHabilitada(6) returns true.
     * Example: stock 5 with quantity 5 passes, and stock 3 with quantity 5 blocks.
     */
    public static String verificarVendaSemEstoque(Context context, BNProduto produto, BigDecimalEx quantidade, String tipoItem) {
        String retorno = "";
        BNLicenca licenca = Configuracoes.instance.getLicenca();

        if (licenca == null) {
            return retorno;
        }

        // When the seller's LOCALIZACAO is not "0" and the item is immediate-delivery, the current
        // quantity is checked. Every other case falls back to the internal quantity.
        if (!Configuracoes.instance.getVendedor().getLOCALIZACAO().equals("0") && Utils.isProntaEntrega(tipoItem)) {
            BigDecimalEx quantidadeAtual = produto.getESTOQUE().getQUANTIDADE_ATUAL().isEmpty() ? new BigDecimalEx(0) : new BigDecimalEx(produto.getESTOQUE().getQUANTIDADE_ATUAL());
            if ((quantidadeAtual.menorOuIgualA(0) || quantidadeAtual.menorQue(quantidade))
                    && !PermissionChecker.autorizacaoHabilitada(6))
                retorno = context.getString(R.string.vender_produto_sem_estoque);
        } else {
            BigDecimalEx estoqueInterno = produto.getESTOQUE().getQUANTIDADE_INTERNA().isEmpty() ? new BigDecimalEx(0) : new BigDecimalEx(produto.getESTOQUE().getQUANTIDADE_INTERNA());
            // Item types "2" and "3" are never blocked on internal stock.
            if (!tipoItem.matches("2|3") && (estoqueInterno.menorOuIgualA(0) || estoqueInterno.menorQue(quantidade)) && !PermissionChecker.autorizacaoHabilitada(6))
                retorno = context.getString(R.string.vender_produto_sem_estoque);
        }
        return retorno;
    }

    /**
     * Only products whose TIPO equals BNCategoria.tipoMedicamento are checked, and a category
     * missing from the database allows the sale. Results other than the sale-without-client
     * message are codes that tratarBloqueioDeVenda translates.
     */
    public static String verificarVendaProdutoControlado(Context context, BNAtendimento atendimento, BNProduto produto) {
        String retorno = "";
        if (produto.getTIPO().equals(BNCategoria.tipoMedicamento)) {
            DatabaseHelper dh = DatabaseHelper.getInstance(context);
            BNCategoria categoria = dh.getCategoria(produto.getCATEGORIA());
            if (categoria == null) return retorno;

            // Without a client, the sale is blocked unless the category is controlePermiteVenda.
            if (atendimento.getCLIENTE().isEmpty() && !categoria.getMEDICAMENTO_CONTROLE_DOCUMENTOS().equals(BNCategoria.controlePermiteVenda)) {
                retorno = context.getString(R.string.venda_medicamentos_sem_cliente);
            } else if (!atendimento.getCLIENTE().isEmpty()) {
                if (atendimento.getDADOS_CLIENTE().getTIPO_PESSOA().equals("F")) {
                    return "CONTROLE_CLIENTE_PESSOA_FISICA";
                }
                if (atendimento.getDADOS_CLIENTE().getALVARAS().isEmpty()) {
                    return "CONTROLE_CLIENTE_SEM_ALVARA";
                }
                // Returns on the first expired permit when the category is set to alert or forbid.
                // With any other category setting, expired permits are passed over and the result
                // stays empty.
                for (BNPessoaAlvara alvara : atendimento.getDADOS_CLIENTE().getALVARAS()) {
                    boolean vencido = alvara.getVENCIDO().equals("S");

                    if (!vencido && !alvara.getVENCIMENTO().isEmpty()) {
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                            Date date = sdf.parse(alvara.getVENCIMENTO());
                            // The due date is parsed as local midnight, and a day is added before
                            // comparing. So a permit stays valid through the whole of its due
                            // date. A date that fails to parse keeps the VENCIDO flag.
                            vencido = ((date.getTime() + 1000 * 60 * 60 * 24) < new Date().getTime());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    if (vencido) {
                        if (categoria.getMEDICAMENTO_CONTROLE_DOCUMENTOS().equals(BNCategoria.controlePermiteVendaAlertar)) {
                            return "CONTROLE_CLIENTE_ALVARA_VENCIDO_ALERTAR";
                        } else if (categoria.getMEDICAMENTO_CONTROLE_DOCUMENTOS().equals(BNCategoria.controleProibidoVenda)) {
                            return "CONTROLE_CLIENTE_ALVARA_VENCIDO_BLOQUEAR";
                        }
                    }
                }
            }
        }

        return retorno;
    }

    /**
     * An empty message runs the callback and returns an empty string. Known codes are swapped for
     * their string resources, and buttons are added only when a dialog is shown. Any other text is
     * shown as it is with an OK button. show() does not wait for the user, so code after it runs
     * at once.
     */
    public static String tratarBloqueioDeVenda(Context context, BNAtendimento atendimento, String mensagem, Runnable callBackLivre, boolean exibirDialog) {
        if (mensagem.isEmpty()) {
            if (callBackLivre != null)
                callBackLivre.run();
            return "";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        switch (mensagem) {
            case "CONTROLE_CLIENTE_ALVARA_VENCIDO_BLOQUEAR":
                mensagem = context.getString(R.string.bloquear_venda_alvara_vencido);
                if (exibirDialog) {
                    // The order and its client are posted as sticky events so that
                    // PessoasCadastroActivity can read them after it starts, not only if it is
                    // already listening. The extras open it in registration-only mode.
                    builder.setPositiveButton(R.string.atualizar, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(context, PessoasCadastroActivity.class);
                            EventBus.getDefault().postSticky(atendimento);
                            EventBus.getDefault().postSticky(atendimento.getDADOS_CLIENTE());
                            intent.putExtra("title", R.string.title_activity_pessoas_cadastro);
                            intent.putExtra("apenas_cadastro", true);
                            intent.putExtra("type", 3);
                            context.startActivity(intent);
                        }
                    });
                    builder.setNegativeButton(R.string.action_cancel, null);
                }
                break;
            case "CONTROLE_CLIENTE_ALVARA_VENCIDO_ALERTAR":
                mensagem = context.getString(R.string.alertar_cliente_alvaras_vencidos);
                if (exibirDialog) {
                    builder.setPositiveButton(R.string.ok, null);
                }
                break;
            case "CONTROLE_CLIENTE_SEM_ALVARA":
                mensagem = context.getString(R.string.alertar_cliente_sem_alvaras);
                if (exibirDialog) {
                    // Same registration flow as the update button, offered when the client has no
                    // permits.
                    builder.setPositiveButton(R.string.cadastrar, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(context, PessoasCadastroActivity.class);
                            EventBus.getDefault().postSticky(atendimento);
                            EventBus.getDefault().postSticky(atendimento.getDADOS_CLIENTE());
                            intent.putExtra("title", R.string.title_activity_pessoas_cadastro);
                            intent.putExtra("apenas_cadastro", true);
                            intent.putExtra("type", 3);
                            context.startActivity(intent);
                        }
                    });
                    builder.setNegativeButton(R.string.action_cancel, null);
                }
                break;
            case "CONTROLE_CLIENTE_PESSOA_FISICA":
                mensagem = context.getString(R.string.alertar_cliente_pessoa_fisica);
                if (exibirDialog) {
                    builder.setPositiveButton(R.string.ok, null);
                }
                break;
            case "CREDITO_EXCEDIDO":
                mensagem = context.getString(R.string.limite_credito_item_excedido);
                if (exibirDialog) {
                    // The only button is a negative one, so dismissing the dialog does nothing
                    // more.
                    builder.setNegativeButton(R.string.entendi, null);
                }
                break;
            default:
                if (exibirDialog) {
                    builder.setPositiveButton(R.string.ok, null);
                }
                break;
        }

        if (exibirDialog) {
            builder.setMessage(mensagem);

            AlertDialog dialog = builder.create();
            dialog.show();
        }

        // An expired permit in an alert-only category is just a warning. The callback runs right
        // after the dialog is shown, and the empty string tells the caller the product was
        // accepted. The check compares resolved text, so any message equal to that string also
        // passes.
        if (mensagem.equals(context.getString(R.string.alertar_cliente_alvaras_vencidos))) {
            if (callBackLivre != null) {
                callBackLivre.run();
            }
            return "";
        }
        return mensagem;
    }

    /**
     * Without product data, the stored display name is returned. With grid data and a non-blank
     * first attribute, the non-blank attributes are joined with " - ", for example "Shirt - Blue -
     * M". If the first attribute is blank, the second and third are ignored.
     */
    public static String getProdutoExibicaoItem(BNAtendimentoItem atendimentoItem) {
        if (atendimentoItem.getDADOS_PRODUTO() == null)
            return atendimentoItem.getPRODUTO_EXIBICAO();

        if (atendimentoItem.getDADOS_PRODUTO().getINFORMACOES_GRADE() != null && !StringUtils.isBlank(atendimentoItem.getDADOS_PRODUTO().getINFORMACOES_GRADE().getATRIBUTO1_EXIBICAO())) {
            String produto = atendimentoItem.getPRODUTO_EXIBICAO() + " - " + atendimentoItem.getDADOS_PRODUTO().getINFORMACOES_GRADE().getATRIBUTO1_EXIBICAO();

            if (StringUtils.isNotBlank(atendimentoItem.getDADOS_PRODUTO().getINFORMACOES_GRADE().getATRIBUTO2_EXIBICAO()))
                produto += " - " + atendimentoItem.getDADOS_PRODUTO().getINFORMACOES_GRADE().getATRIBUTO2_EXIBICAO();

            if (StringUtils.isNotBlank(atendimentoItem.getDADOS_PRODUTO().getINFORMACOES_GRADE().getATRIBUTO3_EXIBICAO()))
                produto += " - " + atendimentoItem.getDADOS_PRODUTO().getINFORMACOES_GRADE().getATRIBUTO3_EXIBICAO();

            return produto;
        }

        return atendimentoItem.getPRODUTO_EXIBICAO();
    }
}
