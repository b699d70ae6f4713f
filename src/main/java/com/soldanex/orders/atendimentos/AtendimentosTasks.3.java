package com.soldanex.orders.atendimentos;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.AtendimentoUtils;
import com.soldanex.orders.componentes.PermissionChecker;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.interfaces.GenericCallback;
import com.soldanex.orders.notaFiscal.BNNotaFiscal;
import com.soldanex.orders.notaFiscal.NotaFiscalDatabase;
import com.soldanex.orders.notaFiscal.NotaFiscalTasks;
import com.soldanex.orders.produtos.RegrasDePrecos;
import com.soldanex.orders.shared.BNProdutoPreco;
import com.soldanex.orders.shared.DadosNotaHolder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.rengwuxian.materialedittext.MaterialEditText;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;
import org.greenrobot.eventbus.EventBus;

public class AtendimentosTasks {

    /**
     * Encode a string using the ITF format and return a bitmap
     *
     * @param contents The string to encode
     * @return A bitmap of the encoded string
     * @throws WriterException Error if cannot encode the string
     */
    private static Bitmap encodeAsBitmap(String contents) throws WriterException {
        if (contents == null) {
            return null;
        }
        Map<EncodeHintType, Object> hints = null;
        String encoding = guessAppropriateEncoding(contents);
        if (encoding != null) {
            hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            result = writer.encode(contents, BarcodeFormat.ITF, 410, 60, hints);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                // Opaque black or opaque white
                pixels[offset + x] = result.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Get the encoding used for this string
     *
     * @param contents The string to inspect
     * @return The best guess encoding
     */
    private static String guessAppropriateEncoding(CharSequence contents) {
        // Very crude at the moment
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    /**********************************************
     * Tasks do menu
     *****************************************************/

    /**
     * Exibir opções do atendimento<br>
     * Carrega a lista de opções e quando uma opção é selecionada, chama a função desejada passando o atendimento selecionado
     *
     * @param context   O contexto
     * @param atendimento O atendimento atual
     * @param pagina    Página atual
     * @param callback  Função a ser chamada
     */
    private static void exibirOpcoesAtendimento(final Context context, final BNAtendimento atendimento,
                                                final String pagina, final GenericCallback<String> callback) {
        final Runnable callbackReexibirMenu = () -> exibirOpcoesAtendimento(context, atendimento,
                pagina, callback);
        final AtendimentoSelecionado atendimentoSelecionado = new AtendimentoSelecionado(context, atendimento, pagina);
        atendimentoSelecionado.buscarOpcoesAtendimentoDaLista(new GenericCallback<ArrayList<String>>() {
            @Override
            public void run(ArrayList<String> lista) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                ListView modeList = new ListView(context);
                ArrayAdapter<String> modeAdapter = new ArrayAdapter<>(
                        context, android.R.layout.select_dialog_item, lista);
                modeList.setAdapter(modeAdapter);
                builder.setView(modeList);
                final AlertDialog dialog = builder.create();

                modeList.setOnItemClickListener((parent, arg1, position, arg3) -> {
                    String opcaoSelecionada = lista.get(position);
                    if (opcaoSelecionada.equals(context.getString(R.string.resumo_e_assinatura))) {
                        executarResumoEAssinatura(context, atendimento, dialog);
                    } else if (opcaoSelecionada.equals((context.getString(R.string.compartilhar_opcoes))) ||
                            opcaoSelecionada.equals((context.getString(R.string.compartilhar_atendimento_pdf)))) {
                        executarOpcoesCompartilhamento(context, atendimento, dialog, atendimentoSelecionado);
                    } else if (opcaoSelecionada.equals(context.getString(R.string.imprimir_opcoes))) {
                        executarOpcoesImpressao(context, atendimento, dialog, atendimentoSelecionado);
                    } else if (opcaoSelecionada.equals((context.getString(R.string.enviar_por_email_opcoes))) ||
                            opcaoSelecionada.equals((context.getString(R.string.enviar_atendimento_email)))) {
                        exibirDialogPreenchimentoEmail(context, atendimento, dialog, atendimentoSelecionado);
                    } else if (opcaoSelecionada.equals((context.getString(R.string.duplicar_atendimento)))) {
                        executarDuplicacaoAtendimento(context, atendimento, dialog, callback);
                    } else if (opcaoSelecionada.equals((context.getString(R.string.reposicao_mercadorias)))) {
                        executarReposicaoMercadorias(atendimento, callback, dialog);
                    } else if (opcaoSelecionada.equals((context.getString(R.string.editar)))) {
                        executarEdicaoAtendimento(context, atendimento, dialog, callback);
                    } else if (opcaoSelecionada.equals((context.getString(R.string.finalizar_atendimento)))) {
                        executarFinalizacaoAtendimento(context, atendimento, dialog, callback);
                    } else if (opcaoSelecionada.equals((context.getString(R.string.cancelar_atendimento)))) {
                        executarCancelamentoAtendimento(context, atendimento, dialog, callback);
                    } else if (opcaoSelecionada.equals((context.getString(R.string.fechar_atendimento)))) {
                        executarFechamentoAtendimento(context, atendimento, dialog, callback);
                    } else if (opcaoSelecionada.equals((context.getString(R.string.reabrir_atendimento)))) {
                        executarReabrirAtendimento(context, atendimento, dialog, callback);
                    } else if (opcaoSelecionada.equals((context.getString(R.string.emitir_nota_fiscal)))) {
                        executarEmissaoNotaFiscal(context, atendimento, dialog, callbackReexibirMenu, false);
                    } else if (opcaoSelecionada.equals((context.getString(R.string.emitir_nota_fiscal_e_boleto)))) {
                        executarEmissaoNotaFiscal(context, atendimento, dialog, callbackReexibirMenu, true);
                    } else if (opcaoSelecionada.equals((context.getString(R.string.emitir_notas_acerto_consignacao)))) {
                        executarEmissaoNotasAcerto(context, atendimento, dialog, callbackReexibirMenu);
                    } else if (opcaoSelecionada.matches(context.getString(R.string.cancelar_nfe_offline) + "|" +
                                    context.getString(R.string.cancelar_nfe) + "|" +
                                    context.getString(R.string.cancelar_cupom_fiscal))) {
                        executarCancelamentoNotaFiscal(context, atendimento, dialog, opcaoSelecionada, callback);
                    } else if (opcaoSelecionada.equals((context.getString(R.string.cobrar_usando_cartao_credito)))) {
                        executarCobrancaCartaoSumUp(context, atendimento, dialog);
                    } else if (opcaoSelecionada.equals((context.getString(R.string.gerar_pagamento_por_pix)))) {
                        executarCobrancaPorPix(context, atendimento, dialog);
                    }
                });

                dialog.setOnCancelListener(dialogInterface -> {
                    if (callback != null)
                        callback.run("");
                });

                if (Utils.podeMostrarDialog(context, dialog))
                    dialog.show();
            }
        });
    }

    /**
     * Executar opção de resumo e assinatura
     *
     * @param context   O contexto
     * @param atendimento O atendimento
     * @param dialog    O dialog do menu de opções
     */
    private static void executarResumoEAssinatura(Context context, BNAtendimento atendimento, AlertDialog dialog) {
        dialog.hide();
        new CarregarResumoTask(context, atendimento).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Executar opção de duplicar o atendimento
     * Quando o atendimento em aberto foi feito hoje, sem nota fiscal e com a autorização habilitada, pede um motivo
     * e cancela o atendimento original antes de duplicá-lo
     *
     * @param context   O contexto
     * @param atendimento O atendimento
     * @param dialog    O dialog do menu de opções
     * @param callback  Função a ser chamada
     */
    private static void executarDuplicacaoAtendimento(Context context, BNAtendimento atendimento,
                                                      AlertDialog dialog, GenericCallback<String> callback) {
        dialog.dismiss();
        NotaFiscalDatabase notaFiscalDatabase = new NotaFiscalDatabase(context);
        BNNotaFiscal notaFiscal = notaFiscalDatabase.getAtendimentoNotaFiscal(atendimento);
        boolean podeDuplicarAtendimento = atendimento.getSITUACAO().matches("3|4") || !PermissionChecker.autorizacaoHabilitada(138) || notaFiscal != null;

        // Verifica se o atendimento foi feito nessa mesma data para exigir ou não a justificativa
        boolean atendimentoFeitoHoje = false;
        if (!podeDuplicarAtendimento) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            Calendar calendarAtendimento = Calendar.getInstance();
            calendarAtendimento.setTime(Utils.converterStringParaDate(atendimento.getDATA()));
            atendimentoFeitoHoje = calendar.get(Calendar.YEAR) == calendarAtendimento.get(Calendar.YEAR) &&
                    calendar.get(Calendar.DAY_OF_YEAR) == calendarAtendimento.get(Calendar.DAY_OF_YEAR);
        }

        if (podeDuplicarAtendimento || !atendimentoFeitoHoje) {
            if (callback != null) {
                EventBus.getDefault().postSticky(atendimento);
                callback.run("DUPLICAR");
            }
            return;
        }

        View dialogLayout = View.inflate(context, R.layout.motivo_dialog, null);
        MaterialEditText editTextEmail = dialogLayout.findViewById(R.id.motivo_dialog_email);
        editTextEmail.setVisibility(View.GONE);
        MaterialEditText editTextMotivo = dialogLayout.findViewById(R.id.motivo_dialog_motivo);
        editTextMotivo.setAutoValidate(true);

        // Exibe o dialog contendo o campo com o motivo para duplicar o atendimento já existente
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.duplicar_atendimento).setView(dialogLayout);
        builder.setMessage(R.string.duplicar_atendimento_cancelar).setView(dialogLayout).setPositiveButton(R.string.action_yes, (secondDialog, which) -> {
        }).setNegativeButton(R.string.action_no, (secondDialog, which) -> {
            secondDialog.dismiss();
            if (callback != null) {
                EventBus.getDefault().postSticky(atendimento);
                callback.run("DUPLICAR");
            }
        });
        AlertDialog dialogQuestionamento = builder.create();
        dialogQuestionamento.show();

        dialogQuestionamento.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (!editTextMotivo.validate() || Objects.requireNonNull(editTextMotivo.getText()).toString().trim().length() < 15) {
                editTextMotivo.setError(context.getString(R.string.campo_quinze_caracteres));
            } else {
                editTextMotivo.setError(null);
                dialogQuestionamento.dismiss();

                atendimento.setMOTIVO_CANCELAMENTO(editTextMotivo.getText().toString());
                cancelarAtendimento(context, atendimento, new GenericCallback<Void>() {
                    @Override
                    public void run(Void object) {
                        DatabaseHelper.getInstance(context).syncToServer(new GenericCallback<String>() {
                            @Override
                            public void run(String object) {
                                atendimento.getCodigoSincronizado(context);
                                if (callback != null) {
                                    EventBus.getDefault().postSticky(atendimento);
                                    callback.run("DUPLICAR");
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Este método realiza o comando de reposição de mercadorias
     *
     * @param atendimento O atendimento atual
     * @param callback  Função a ser chamada assim que a operação for finalizada
     */
    private static void executarReposicaoMercadorias(BNAtendimento atendimento, GenericCallback<String> callback,
                                                     AlertDialog dialog) {
        dialog.dismiss();
        if (callback != null) {
            EventBus.getDefault().postSticky(atendimento);
            callback.run("REPOSICAO_MERCADORIA");
        }
    }

    /**
     * Edição de um atendimento existente
     *
     * @param context      Contexto
     * @param atendimento    Atendimento
     * @param dialog       Dialog de opções do atendimento
     * @param callback     Função de callback
     */
    private static void executarEdicaoAtendimento(final Context context, final BNAtendimento atendimento,
                                                  final AlertDialog dialog, final GenericCallback<String> callback) {
        dialog.dismiss();
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        if (db.hasBoletosGeradosAtendimento(atendimento.getCODIGO())) {
            new AlertDialog.Builder(context).setTitle(R.string.boletos_emitidos).setMessage(
                    R.string.aviso_boletos_emitidos).setPositiveButton(R.string.action_yes, (newDialog, which) -> {
                newDialog.dismiss();
                editarAtendimento(context, atendimento, callback);
            }).setNegativeButton(R.string.action_no, (newDialog, which) -> {
                newDialog.dismiss();
                dialog.show();
            }).show();
        } else {
            editarAtendimento(context, atendimento, callback);
        }
    }

    /**
     * Edição de um atendimento existente
     * @param context   Contexto
     * @param atendimento Atendimento
     * @param callback  Função de callback
     */
    private static void editarAtendimento(Context context, BNAtendimento atendimento, GenericCallback<String> callback) {
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        AtendimentoCadastroActivity.produtosAlterados.clear();
        atendimento.setEDICAO(true);

        if (!Utils.podeDarDescontoFinalizacao()) {
            atendimento.setTOTAL_DESCONTO_PERCENTUAL("0.00");
            atendimento.setTOTAL_DESCONTO_VALOR("0.00");
        }

        if (!Utils.podeDarAcrescimoFinalizacao()) {
            atendimento.setTOTAL_ACRESCIMO_PERCENTUAL("0.00");
            atendimento.setTOTAL_ACRESCIMO_VALOR("0.00");
        }

        if (atendimento.getCODIGO_OFFLINE().isEmpty()) {
            atendimento.setCODIGO_OFFLINE("0");
        }

        if (atendimento.getENDERECO().isEmpty() && atendimento.getDADOS_CLIENTE() != null &&
                !atendimento.getDADOS_CLIENTE().getENDERECOS().isEmpty()) {
            atendimento.setENDERECO(atendimento.getDADOS_CLIENTE().getENDERECO().getCODIGO());
        }

        for (BNAtendimentoItem item : atendimento.getITENS()) {
            if (item.getREGRA_PRECIFICACAO().isEmpty()) {
                BigDecimalEx valorDesconto = new BigDecimalEx(item.getDESCONTO_VALOR());
                BigDecimalEx valorAcrescimo = new BigDecimalEx(item.getACRESCIMO_VALOR());
                if (valorDesconto.maiorQue(0) || valorAcrescimo.maiorQue(0)) {
                    item.set_DESCONTO_MANUAL(true);
                }
                String PRECO = db.getProdutoPreco(item.getPRODUTO(), item.getGRADE(),
                        atendimento.getTABELA_PRECO());
                if (atendimento.getREGRA_PRECO_GERAL().isEmpty() && ! new BigDecimalEx(PRECO).igualA(item.getVALOR_UNITARIO())) {
                    BNProdutoPreco produtoALterado = new BNProdutoPreco();
                    produtoALterado.setPRODUTO(item.getPRODUTO());
                    produtoALterado.setGRADE(item.getGRADE());
                    produtoALterado.setPRECO_VENDA(item.getVALOR_UNITARIO());
                    produtoALterado.setPRECO_ORIGINAL(PRECO);
                    AtendimentoCadastroActivity.produtosAlterados.add(produtoALterado);
                    ((BNProdutoPreco) item.getDADOS_PRODUTO().getPRECOS().get(0)).setPRECO_VENDA(item.getVALOR_UNITARIO());
                }

                item.setDESCONTO_MAXIMO(
                        RegrasDePrecos.calcularRegraPrecificacao(context, atendimento, item)
                                .getDescontoMaximo(atendimento.getDADOS_CLIENTE())
                                .arredondar().toString());
            }
        }

        AtendimentoUtils.atualizarTotal(context, atendimento, true);

        if (! atendimento.getSTATUS().equals("1")) {
            atendimento.setSTATUS("2");
        }

        if (callback != null) {
            EventBus.getDefault().postSticky(atendimento);
            callback.run("EDITAR");
        }
    }

    /**
     * Finaliza o atendimento e sincroniza com o servidor
     *
     * @param context   Contexto
     * @param atendimento Atendimento
     * @param dialog    Dialog de opções do atendimento
     * @param callback  Função de callback
     */
    private static void executarFinalizacaoAtendimento(Context context, BNAtendimento atendimento,
                                                       AlertDialog dialog, GenericCallback<String> callback) {
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        dialog.dismiss();
        db.setSituacaoAtendimento(atendimento, "4", "");
        db.syncToServer(null);
        if (callback != null)
            callback.run("PESQUISAR");
    }

    /**
     * Cancelar atendimento
     *
     * @param context      O contexto
     * @param atendimento    O atendimento
     * @param dialog       O dialog contendo as opções do atendimento
     * @param callback     Função a ser chamada
     */
    private static void executarCancelamentoAtendimento(Context context, BNAtendimento atendimento,
                                                        AlertDialog dialog, GenericCallback<String> callback) {
        dialog.dismiss();

        View dialogLayout = View.inflate(context, R.layout.motivo_dialog, null);
        MaterialEditText editTextEmail = dialogLayout.findViewById(R.id.motivo_dialog_email);
        editTextEmail.setVisibility(View.GONE);
        MaterialEditText editTextMotivo = dialogLayout.findViewById(R.id.motivo_dialog_motivo);
        editTextMotivo.setAutoValidate(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.confirmar_cancelar_atendimento).setView(dialogLayout)
                .setPositiveButton(R.string.action_yes, (secondDialog, which) -> {
                }).setNegativeButton(R.string.action_no, (secondDialog, which) -> secondDialog.dismiss());
        AlertDialog dialogQuestionamento = builder.create();
        dialogQuestionamento.show();

        dialogQuestionamento.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (!editTextMotivo.validate() || Objects.requireNonNull(editTextMotivo.getText()).toString().trim().length() < 15) {
                editTextMotivo.setError(context.getString(R.string.campo_quinze_caracteres));
            } else {
                editTextMotivo.setError(null);
                atendimento.setMOTIVO_CANCELAMENTO(editTextMotivo.getText().toString());
                dialogQuestionamento.dismiss();
                cancelarAtendimento(context, atendimento, new GenericCallback<Void>() {
                    @Override
                    public void run(Void object) {
                        DatabaseHelper.getInstance(context).syncToServer(null);
                        if (callback != null)
                            callback.run("PESQUISAR");
                    }
                });
            }
        });
    }

    /**
     * Executa a operação de fechamento de um atendimento
     *
     * @param context   Contexto
     * @param atendimento Atendimento
     * @param dialog    Dialog
     * @param callback  Função de callback
     */
    private static void executarFechamentoAtendimento(Context context, BNAtendimento atendimento,
                                                      AlertDialog dialog, GenericCallback<String> callback) {
        dialog.dismiss();
        DatabaseHelper.getInstance(context).setSituacaoAtendimento(atendimento, "2", "");
        if (callback != null)
            callback.run("PESQUISAR");
    }

    /**
     * Executa a operação de reabertura de um atendimento fechado
     *
     * @param context   Contexto
     * @param atendimento Atendimento
     * @param dialog    Dialog
     * @param callback  Função de callback
     */
    private static void executarReabrirAtendimento(Context context, BNAtendimento atendimento,
                                                   AlertDialog dialog, GenericCallback<String> callback) {
        dialog.dismiss();
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        db.setSituacaoAtendimento(atendimento, "1", "");
        db.syncToServer(null);
        if (callback != null)
            callback.run("PESQUISAR");
    }

    /**
     * Emitir a nota fiscal do atendimento
     *
     * @param context O contexto
     * @param atendimento O atendimento a ser emitido a nota
     * @param dialog O dialog do menu de opções
     * @param runnableCallback Função que será chamada após a emissão da nota fiscal
     * @param emitirBoleto Indica se os boletos do atendimento devem ser gerados antes da nota
     */
    public static void executarEmissaoNotaFiscal(Context context, BNAtendimento atendimento,
                                                 AlertDialog dialog, Runnable runnableCallback, boolean emitirBoleto) {
        dialog.hide();

        DadosNotaHolder dadosNotaHolder = new DadosNotaHolder();
        dadosNotaHolder.setAtendimento(atendimento);

        // Ação a ser realizada após o término da emissão do(s) boleto(s) ou da nota fiscal caso não haja boletos para emitir
        Runnable emissaoNota = () -> NotaFiscalTasks.emitirNota(context, dadosNotaHolder, () -> {
            if (dadosNotaHolder.getNotaFiscal() == null) {
                runnableCallback.run();
            } else if (dadosNotaHolder.getNotaFiscal().getSITUACAO().equals("E") ||
                    dadosNotaHolder.getNotaFiscal().getORIGEM_NOTA().equals("2")) {
                DatabaseHelper.getInstance(context).syncToServer(null);
                runnableCallback.run();
            } else {
                dialog.show();
            }
        });

        // Emite o boleto para depois emitir a nota fiscal
        if (emitirBoleto) {
            //noinspection deprecation
            new GerarBoletosTask(context, emissaoNota, dialog::show).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, atendimento);
        } else {
            emissaoNota.run();
        }
    }

    /**
     * Emitir as notas de acerto de consignação do atendimento. Exige conexão com a internet
     *
     * @param context O contexto
     * @param atendimento O atendimento
     * @param dialog O dialog do menu de opções
     * @param runnable Função que será chamada após a emissão das notas
     */
    public static void executarEmissaoNotasAcerto(Context context, final BNAtendimento atendimento,
                                                  final AlertDialog dialog, final Runnable runnable) {
        if (!Utils.isOnline(context)) {
            Toast.makeText(context, R.string.acao_estar_online, Toast.LENGTH_LONG).show();
            return;
        }

        dialog.hide();
        DadosNotaHolder dadosNotaHolder = new DadosNotaHolder();
        dadosNotaHolder.setAtendimento(atendimento);
        NotaFiscalTasks.prepararNotasAcertoConsignacao(context, dadosNotaHolder, () -> {
            // Verifica se existe nota emitida para o atendimento
            NotaFiscalDatabase notaFiscalDatabase = new NotaFiscalDatabase(context);
            BNNotaFiscal notaFiscal = notaFiscalDatabase.getAtendimentoNotaFiscal(atendimento, "'E'");
            if (notaFiscal != null) {
                DatabaseHelper.getInstance(context).syncToServer(null);
                runnable.run();
            } else {
                dialog.show();
            }
        });
    }
}
