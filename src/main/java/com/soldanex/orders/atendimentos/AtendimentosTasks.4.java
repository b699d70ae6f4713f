package com.soldanex.orders.atendimentos;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;
import br.com.soldanex.utils.StringsUtils;

import com.soldanex.orders.R;
import com.soldanex.orders.SATActivity;
import com.soldanex.orders.componentes.AtendimentoUtils;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.ValueHolder;
import com.soldanex.orders.componentes.boletos.Boletos;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.configuracoes.EmpresaCadastroActivity;
import com.soldanex.orders.interfaces.GenericAsyncCallback;
import com.soldanex.orders.interfaces.GenericCallback;
import com.soldanex.orders.notaFiscal.BNNotaFiscal;
import com.soldanex.orders.notaFiscal.NotaFiscalDatabase;
import com.soldanex.orders.notaFiscal.NotaFiscalTasks;
import com.soldanex.orders.printer.ImpressaoHandler;
import com.soldanex.orders.shared.DadosNotaHolder;
import com.rengwuxian.materialedittext.MaterialEditText;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Objects;
import org.greenrobot.eventbus.EventBus;

public class AtendimentosTasks {

    private static void executarCancelamentoNotaFiscal(Context context, BNAtendimento atendimento, AlertDialog dialogMenu, String opcao, GenericCallback<String> callback) {
        // Any option other than cancelling only the NF-e also cancels the atendimento
        boolean cancelarAtendimento = !opcao.equals(context.getString(R.string.cancelar_nfe));
        BNNotaFiscal notaFiscal = new NotaFiscalDatabase(context).getAtendimentoNotaFiscal(atendimento);
        if (notaFiscal == null) return;

        View v = View.inflate(context, R.layout.motivo_dialog_checkbox, null);

        MaterialEditText editTextEmail = v.findViewById(R.id.motivo_dialog_email);
        CheckBox checkBoxCancelarAtendimento = v.findViewById(R.id.motivo_dialog_checkbox);
        checkBoxCancelarAtendimento.setText(R.string.cancelar_nota_atendimento);
        checkBoxCancelarAtendimento.setEnabled(!cancelarAtendimento);
        checkBoxCancelarAtendimento.setChecked(cancelarAtendimento);

        if (!StringsUtils.isNuloOuVazio(notaFiscal.getDESTINATARIO_EMAIL()) && !notaFiscal.getDESTINATARIO_EMAIL().equals("null"))
            editTextEmail.setText(notaFiscal.getDESTINATARIO_EMAIL());

        MaterialEditText editText = v.findViewById(R.id.motivo_dialog_motivo);
        editText.setAutoValidate(false);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.confirmar_cancelar_nota)
                .setView(v)
                .setPositiveButton(R.string.action_yes, null)
                .setNegativeButton(R.string.action_no, null)
                .create();

        DadosNotaHolder notaHolder = new DadosNotaHolder();
        notaHolder.setNotaFiscal(notaFiscal);
        notaHolder.setAtendimento(atendimento);

        dialog.setOnShowListener(dialogInterface -> {
            Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);//Set the motivo dialog positive button
            b.setOnClickListener(view -> {
                if (Objects.requireNonNull(editText.getText()).toString().trim().isEmpty())
                    editText.setError(context.getString(R.string.informe_motivo));
                else if (editText.getText().toString().trim().length() < 15)
                    editText.setError(context.getString(R.string.campo_quinze_caracteres));
                else {
                    dialogMenu.dismiss();
                    dialog.dismiss();

                    Runnable cancelarNota = () -> {
                        new AlertDialog.Builder(context)
                                .setMessage(R.string.documento_fiscal_cancelado)
                                .setPositiveButton(R.string.action_ok, null)
                                .show();

                        if (checkBoxCancelarAtendimento.isChecked()) {
                            atendimento.setMOTIVO_CANCELAMENTO(editText.getText().toString());
                            cancelarAtendimento(context, atendimento, new GenericCallback<Void>() {
                                @Override
                                public void run(Void aVoid) {
                                    DatabaseHelper.getInstance(context).syncToServer(null);
                                    if (callback != null) callback.run("PESQUISAR");
                                }
                            }, false);
                        }
                    };

                    if (atendimento.getTIPO_DOCUMENTO_FISCAL().equals("3")) {
                        GenericAsyncCallback<String> callback1 = new GenericAsyncCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                cancelarNota.run();
                            }

                            @Override
                            public void onFailure(String errorMessage) {
                                dialogMenu.show();
                            }
                        };
                        notaHolder.setEmail(Objects.requireNonNull(editTextEmail.getText()).toString());
                        EventBus.getDefault().postSticky(notaHolder);
                        EventBus.getDefault().postSticky(new ValueHolder<>(callback1));

                        Intent intent = new Intent(context, SATActivity.class);
                        intent.putExtra("motivo", Objects.requireNonNull(editText.getText()).toString());
                        intent.putExtra("acao", "cancelarNota");
                        context.startActivity(intent);
                    } else {
                        if (!Utils.isOnline(context) || atendimento.getSTATUS().equals("1")) {
                            new NotaFiscalDatabase(context).cancelarNotaOffline(notaHolder.getNotaFiscal().getCODIGO(), Objects.requireNonNull(editText.getText()).toString().trim());
                            cancelarNota.run();
                        } else
                            new NotaFiscalTasks.CancelarNotaTask(context, cancelarNota).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, notaHolder.getNotaFiscal().getCODIGO(), editText.getText().toString().trim(), Objects.requireNonNull(editTextEmail.getText()).toString(), checkBoxCancelarAtendimento.isChecked() ? "S" : "N");
                    }
                }
            });
        });

        dialog.show();
    }

    public static void executarCobrancaCartaoSumUp(Context context, BNAtendimento atendimento, AlertDialog dialog) {
        dialog.hide();

        boolean permissoesOk;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            LinkedHashMap<String, String> permissoes = new LinkedHashMap<>();
            permissoes.put(context.getString(R.string.request_bluetooth_scan_message), Manifest.permission.BLUETOOTH_SCAN);
            permissoes.put(context.getString(R.string.request_bluetooth_connect_message), Manifest.permission.BLUETOOTH_CONNECT);
            permissoesOk = Utils.requestUserPermissions((Activity) context, permissoes, 10);

        } else
            permissoesOk = true;

        if (!permissoesOk) {
            dialog.show();
            return;
        }

        DatabaseHelper.getInstance(context).syncToServer(new GenericCallback<String>() {
            @Override
            public void run(String resultado) {
                if (context instanceof Activity) {
                    if (!((Activity) context).isFinishing()) {
                        atendimento.getCodigoSincronizado(context);
                        AtendimentoUtils.iniciarCobrancaCartaoSumUp((Activity) context, atendimento, 13);
                    }
                }
            }
        }, true, false);
    }

    public static void executarCobrancaPorPix(Context context, BNAtendimento atendimento, AlertDialog dialog) {
        dialog.hide();
        DatabaseHelper.getInstance(context).syncToServer(new GenericCallback<String>() {
            @Override
            public void run(String resultado) {
                if (context instanceof Activity) {
                    if (!((Activity) context).isFinishing()) {
                        if (!Utils.isOnline(context))
                            Toast.makeText(context, R.string.error_offline_request, Toast.LENGTH_LONG).show();

                        else {
                            atendimento.getCodigoSincronizado(context);
                            Intent intent = new Intent(context, AtendimentoPagamentoPixActivity.class);
                            EventBus.getDefault().postSticky(atendimento);
                            context.startActivity(intent);
                        }
                    }
                }
            }
        }, true, false);
    }

    public static void executarOpcoesCompartilhamento(Context context, BNAtendimento atendimento, AlertDialog dialogMenu, AtendimentoSelecionado pos) {
        if (!Utils.isOnline(context))
            Toast.makeText(context, R.string.acao_estar_online, Toast.LENGTH_LONG).show();

        else if (Configuracoes.instance.getLicenca() == null && DatabaseHelper.getInstance(context).getEmpresa() == null)
            new AlertDialog.Builder(context)
                    .setTitle(R.string.configuracoes)
                    .setMessage(R.string.perguntar_configurar_empresa)
                    .setPositiveButton(R.string.action_yes, (dialog, which) -> {
                        Intent intent = new Intent(context, EmpresaCadastroActivity.class);
                        context.startActivity(intent);
                    })
                    .setNegativeButton(R.string.action_no, (dialog, which) -> dialog.dismiss())
                    .show();

        else {
            dialogMenu.hide();
            Runnable onOpcaoSelecionada = () -> {
                ArrayList<String> opcoes = pos.getOpcoesCompartilhamento();
                if (opcoes.size() == 1) {
                    ArrayList<String> opcoesSelecionadas = new ArrayList<>();
                    opcoesSelecionadas.add(context.getString(R.string.compartilhar_atendimento_pdf));
                    onOpcoesSelecionadasCompartilhar(context, atendimento, dialogMenu, opcoesSelecionadas);

                } else
                    criarDialogAtendimentoListaOpcoes(context, R.string.compartilhar_opcoes, R.string.compartilhar, opcoes, new GenericCallback<ArrayList<String>>() {
                        @Override
                        public void run(ArrayList<String> opcoesSelecionadas) {
                            onOpcoesSelecionadasCompartilhar(context, atendimento, dialogMenu, opcoesSelecionadas);
                        }
                    });
            };

            if (Configuracoes.instance.getLicenca() != null && (atendimento.getSTATUS().matches("[12]") || Utils.isCodigoOffline(atendimento.getCodigoSincronizado(context)))) {
                DatabaseHelper.getInstance(context).syncToServer(new GenericCallback<String>() {
                    @Override
                    public void run(String response) {
                        if (response.equals("0")) {
                            atendimento.getCodigoSincronizado(context);
                            onOpcaoSelecionada.run();

                        } else {
                            Toast.makeText(context, R.string.acao_estar_online, Toast.LENGTH_LONG).show();
                            dialogMenu.show();
                        }
                    }
                });

            } else
                onOpcaoSelecionada.run();
        }
    }

    private static void onOpcoesSelecionadasCompartilhar(Context context, BNAtendimento atendimento, AlertDialog dialog, ArrayList<String> opcoesSelecionadas) {
        if (opcoesSelecionadas == null) dialog.show();
        else {
            ArrayList<Uri> uris = new ArrayList<>();
            Runnable onApósGerarPDFs = () -> {
                if (!uris.isEmpty()) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                    intent.setType("application/pdf");

                    context.startActivity(Intent.createChooser(intent, "Compartilhar via:"));
                }
                dialog.show();
            };

            if (opcoesSelecionadas.contains(context.getString(R.string.compartilhar_boleto))) {
                GerarBoletosTask task = new GerarBoletosTask(context, () -> gerarPDFsOpcoesCompartilhamento(context, atendimento, opcoesSelecionadas, uris, onApósGerarPDFs), dialog::show);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, atendimento);

            } else
                gerarPDFsOpcoesCompartilhamento(context, atendimento, opcoesSelecionadas, uris, onApósGerarPDFs);
        }
    }

    private static void gerarPDFsOpcoesCompartilhamento(Context context, BNAtendimento atendimento, ArrayList<String> opcoesSelecionadas, ArrayList<Uri> uris, Runnable callbackCompartilhamento) {
        GenericCallback<Uri> callbackUri = new GenericCallback<Uri>() {//Create a Callback which will add the Uri to the Uris list and then continue generating PDFs or call the compartilhamento callback if the options list is empty
            @Override
            public void run(Uri uri) {
                uris.add(uri);

                if (opcoesSelecionadas.isEmpty())
                    callbackCompartilhamento.run();

                else
                    gerarPDFsOpcoesCompartilhamento(context, atendimento, opcoesSelecionadas, uris, callbackCompartilhamento);
            }
        };

        String opcao = opcoesSelecionadas.remove(0);
        if (context.getString(R.string.compartilhar_atendimento_pdf).equals(opcao))
            gerarPDFAtendimento(context, callbackUri, atendimento);
        else if (context.getString(R.string.compartilhar_boleto).equals(opcao)) {
            GerarPDFBoletoTask task = new GerarPDFBoletoTask(context, callbackUri);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, atendimento);
        } else if (context.getString(R.string.compartilhar_nota_fiscal).equals(opcao)) {
            NotaFiscalTasks.GerarPDFNotaFiscalTask task = new NotaFiscalTasks.GerarPDFNotaFiscalTask(context, callbackUri);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, atendimento);
        }
    }

    private static void criarDialogAtendimentoListaOpcoes(Context context, int tituloResId, int botaoPositivoResId, ArrayList<String> listaOpcoes, GenericCallback<ArrayList<String>> callbackOpcoesSelecionadas) {
        ArrayList<String> opcoesSelecionadas = new ArrayList<>();
        String[] opcoes = listaOpcoes.toArray(new String[]{});

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(tituloResId);
        builder.setCancelable(false);
        builder.setMultiChoiceItems(opcoes, null, (dialog, which, isChecked) -> {
            if (isChecked && !opcoesSelecionadas.contains(opcoes[which]))
                opcoesSelecionadas.add(opcoes[which]);
            else if (!isChecked)
                opcoesSelecionadas.remove(opcoes[which]);
        });
        builder.setPositiveButton(botaoPositivoResId, (dialog, which) -> {
        });
        builder.setNegativeButton(R.string.cancelar, (dialog, which) -> callbackOpcoesSelecionadas.run(null));

        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (opcoesSelecionadas.isEmpty()) Toast.makeText(context, R.string.selecione_uma_opcao, Toast.LENGTH_SHORT).show();
            else {
                dialog.dismiss();
                callbackOpcoesSelecionadas.run(opcoesSelecionadas);
            }
        });
    }

    public static void executarOpcoesImpressao(Context context, BNAtendimento atendimento, AlertDialog dialogMenu, AtendimentoSelecionado pos) {
        dialogMenu.hide();
        boolean permissoesBluetoothOk;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            LinkedHashMap<String, String> permissoes = new LinkedHashMap<>();
            permissoes.put(context.getString(R.string.request_bluetooth_scan_message), Manifest.permission.BLUETOOTH_SCAN);
            permissoes.put(context.getString(R.string.request_bluetooth_connect_message), Manifest.permission.BLUETOOTH_CONNECT);
            permissoesBluetoothOk = Utils.requestUserPermissions((Activity) context, permissoes, 10);

        } else
            permissoesBluetoothOk = true;

        if (!permissoesBluetoothOk) {
            dialogMenu.show();
            return;
        }

        Runnable onOpcaoSelecionada = () -> {
            ArrayList<String> opcoes = pos.getOpcoesImpressao();
            criarDialogAtendimentoListaOpcoes(context, R.string.imprimir_opcoes, R.string.imprimir, opcoes, new GenericCallback<ArrayList<String>>() {
                @Override
                public void run(ArrayList<String> opcoesSelecionadas) {
                    if (opcoesSelecionadas == null) {
                        dialogMenu.show();
                        return;
                    }

                    if (opcoesSelecionadas.contains(context.getString(R.string.imprimir_boleto))) {
                        if (!Utils.isOnline(context) && Boletos.atendimentoDeveSincronizar(atendimento.getCODIGO(), context)) {
                            dialogMenu.show();
                            Toast.makeText(context, R.string.acao_estar_online, Toast.LENGTH_LONG).show();
                            return;
                        }

                        Runnable callbackBoleto = () -> executarFilaImpressoes(context, atendimento, opcoesSelecionadas, dialogMenu::show);
                        Runnable onError = dialogMenu::show;
                        GerarBoletosTask task = new GerarBoletosTask(context, callbackBoleto, onError);
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, atendimento);

                    } else
                        executarFilaImpressoes(context, atendimento, opcoesSelecionadas, dialogMenu::show);
                }
            });
        };

        if (atendimento.getSTATUS().matches("[12]") || Utils.isCodigoOffline(atendimento.getCodigoSincronizado(context))) {
            DatabaseHelper.getInstance(context).syncToServer(new GenericCallback<String>() {
                @Override
                public void run(String response) {
                    atendimento.getCodigoSincronizado(context);
                    onOpcaoSelecionada.run();
                }
            });

        } else
            onOpcaoSelecionada.run();
    }

    private static void executarFilaImpressoes(Context context, BNAtendimento atendimento, ArrayList<String> opcoesSelecionadas, Runnable callbackFimImpressoes) {
        Runnable onfimImpressaoAtual = () -> {
            if (opcoesSelecionadas.isEmpty())
                callbackFimImpressoes.run();

            else
                executarFilaImpressoes(context, atendimento, opcoesSelecionadas, callbackFimImpressoes);
        };

        String opcao = opcoesSelecionadas.remove(0);
        if (context.getString(R.string.imprimir_atendimento).equals(opcao))
            imprimirAtendimento(context, atendimento, onfimImpressaoAtual);
        else if (context.getString(R.string.imprimir_boleto).equals(opcao))
            imprimirBoletos(context, atendimento, onfimImpressaoAtual);
        else if (context.getString(R.string.imprimir_nota_promissoria).equals(opcao))
            new ImpressaoHandler().imprimirNotaPromissoria(context, atendimento, onfimImpressaoAtual);
        else if (opcao.matches(context.getString(R.string.imprimir_danfe) + "|" + context.getString(R.string.imprimir_danfe_offline) + "|" + context.getString(R.string.imprimir_cupom_fiscal)))
            imprimirNotasFiscais(context, atendimento, onfimImpressaoAtual);
    }

    private static void imprimirNotasFiscais(Context context, BNAtendimento atendimento, Runnable callbackFimImpressoes) {
        NotaFiscalDatabase database = new NotaFiscalDatabase(context);

        ArrayList<BNNotaFiscal> notasFiscais = database.getAtendimentoNotasFiscais(atendimento.getCODIGO(), "", "'E'");
        if (notasFiscais.isEmpty()) {
            notasFiscais = database.getAtendimentoNotasFiscais(atendimento.getCODIGO(), "", "'P'");

            if (!notasFiscais.isEmpty() && notasFiscais.get(0).getSITUACAO().equals("P") && !notasFiscais.get(0).getORIGEM_NOTA().equals("2"))
                notasFiscais = new ArrayList<>();
        }

        for (BNNotaFiscal notaFiscal : notasFiscais)
            database.getNotaFiscalNFe(notaFiscal);

        if (!notasFiscais.isEmpty())
            NotaFiscalTasks.imprimirNotasFiscais(context, atendimento, notasFiscais, callbackFimImpressoes);

        else {
            Toast.makeText(context, R.string.nenhuma_nota_encontrada, Toast.LENGTH_LONG).show();
            callbackFimImpressoes.run();
        }
    }

    private static void imprimirAtendimento(Context context, BNAtendimento atendimento, Runnable callbackFimImpressoes) {
        DatabaseHelper dbInstance = DatabaseHelper.getInstance(context);
        Runnable callbackImpressao = () -> {
            if (((Activity) context).isFinishing()) return;
            new ImpressaoHandler().imprimirAtendimento(context, atendimento, callbackFimImpressoes);
        };

        if (!atendimento.getSTATUS().isEmpty() && !atendimento.getSTATUS().equals("1"))
            callbackImpressao.run();

        else {
            dbInstance.syncToServer(new GenericCallback<String>() {
                @Override
                public void run(String resultado) {
                    callbackImpressao.run();
                }
            }, true, false);
        }
    }

}
