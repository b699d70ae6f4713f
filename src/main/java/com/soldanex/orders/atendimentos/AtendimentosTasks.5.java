package com.soldanex.orders.atendimentos;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.viewpager.widget.ViewPager;

import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.AtendimentoUtils;
import com.soldanex.orders.componentes.CustomPagerSlidingTab;
import com.soldanex.orders.componentes.PermissionChecker;
import com.soldanex.orders.componentes.SectionsPagerAdapter;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.SoldanexDatabaseHelper;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.componentes.rest.BNRetornoApi;
import com.soldanex.orders.componentes.rest.BNRetornoRelatorio;
import com.soldanex.orders.componentes.rest.HttpResult;
import com.soldanex.orders.componentes.rest.RestCallback;
import com.soldanex.orders.componentes.rest.RestTask;
import com.soldanex.orders.componentes.rest.services.JavaRestService;
import com.soldanex.orders.componentes.rest.services.RelatoriosService;
import com.soldanex.orders.interfaces.GenericCallback;
import com.soldanex.orders.notaFiscal.BNNotaFiscal;
import com.soldanex.orders.notaFiscal.NotaFiscalDatabase;
import com.soldanex.orders.notaFiscal.NotaFiscalTasks;
import com.soldanex.orders.shared.BNPessoaEmail;
import com.soldanex.orders.trademarketing.BNAtendimentoCadastroQuestionarioItem;
import com.soldanex.orders.trademarketing.BNAtendimentoQuestionario;
import com.google.gson.reflect.TypeToken;
import com.rengwuxian.materialedittext.MaterialEditText;

import io.codetail.animation.ViewAnimationUtils;
import io.codetail.widget.RevealFrameLayout;
import java.util.ArrayList;
import java.util.Objects;
import org.apache.commons.lang3.StringUtils;

public class AtendimentosTasks {
    public static void exibirDialogPreenchimentoEmail(final Context context, final BNAtendimento atendimento, final AlertDialog dialogMenu, final AtendimentoSelecionado atendimentoSelecionado){
        if (!Utils.isOnline(context)) {
            Toast.makeText(context, R.string.acao_estar_online, Toast.LENGTH_LONG).show();
            return;
        }
        dialogMenu.hide();

        final Runnable callback = () -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.dados_envio);
            View view = View.inflate(context, R.layout.email_dialog, null);
            final MaterialEditText email = (MaterialEditText) view.findViewById(R.id.email_dialog_email);
            if (atendimento.getDADOS_CLIENTE() != null && !atendimento.getEMAILS().isEmpty()) {
                // Preenche com o primeiro e-mail do atendimento, se ele estiver entre os e-mails do cliente
                for (BNPessoaEmail pessoaEmail : atendimento.getDADOS_CLIENTE().getEMAILS()) {
                    if (pessoaEmail.getCODIGO().equals(atendimento.getEMAILS().get(0))) {
                        email.setText(pessoaEmail.getEMAIL());
                        break;
                    }
                }
            }
            ((MaterialEditText) view.findViewById(R.id.email_dialog_observation)).setVisibility(View.GONE);
            builder.setView(view);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.action_ok, null);
            builder.setNegativeButton(R.string.action_cancel, null);

            final AlertDialog emailDialog = builder.create();
            emailDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    emailDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                        email.setText(Utils.formatarTexto(Objects.requireNonNull(email.getText()).toString()));
                        if (email.getText().toString().isEmpty()) {
                            email.setError(context.getString(R.string.error_field_required));
                        } else if (!Utils.isEmailValid(email.getText().toString())) {
                            email.setError(context.getString(R.string.error_invalid_email));
                            email.requestFocus();
                        } else {
                            emailDialog.cancel();
                            execute();
                        }
                    });
                    emailDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> {
                        emailDialog.dismiss();
                        dialogMenu.show();
                    });
                }

                private void execute() {
                    if (!Utils.isOnline(context)) {
                        Toast.makeText(context, R.string.acao_estar_online, Toast.LENGTH_LONG).show();
                        return;
                    }
                    executarOpcoesEnviosPorEmail(context, atendimento, dialogMenu, Objects.requireNonNull(email.getText()).toString(), atendimentoSelecionado);
                }
            });
            emailDialog.show();
        };

        if (!atendimento.getSTATUS().matches("[12]") && !Utils.isCodigoOffline(atendimento.getCodigoSincronizado(context))) {
            callback.run();
        } else {
            DatabaseHelper.getInstance(context).syncToServer(new GenericCallback<String>() {
                @Override
                public void run(String resultado) {
                    if (resultado.equals("0")) {
                        atendimento.getCodigoSincronizado(context);
                        callback.run();
                    } else {
                        Toast.makeText(context, R.string.acao_estar_online, Toast.LENGTH_LONG).show();
                        dialogMenu.show();
                    }
                }
            });
        }
    }

    private static void executarOpcoesEnviosPorEmail(final Context context, final BNAtendimento atendimento, final AlertDialog dialogMenu, String emailSelecionado, AtendimentoSelecionado atendimentoSelecionado) {
        final ArrayList<String> opcoes = atendimentoSelecionado.getOpcoesEnvioPorEmail();

        if (opcoes.size() == 1) {
            ArrayList<String> envios = new ArrayList<>();
            envios.add(context.getString(R.string.enviar_atendimento_email));
            enviarEmailsSelecionados(context, atendimento, envios, emailSelecionado, new Runnable() {
                @Override
                public void run() {
                    dialogMenu.show();
                }
            });
        } else {
            criarDialogAtendimentoListaOpcoes(context, R.string.enviar_por_email_opcoes, R.string.enviar, opcoes, new GenericCallback<ArrayList<String>>() {
                @Override
                public void run(final ArrayList<String> itensSelecionados) {
                    if (itensSelecionados == null) {
                        dialogMenu.show();
                    } else {
                        if (itensSelecionados.contains(context.getString(R.string.enviar_boleto_email))) {
                            if (itensSelecionados.contains(context.getString(R.string.danfe_email))) {
                                itensSelecionados.remove(context.getString(R.string.enviar_boleto_email));
                            }
                            GerarBoletosTask task = new GerarBoletosTask(context, new Runnable() {
                                @Override
                                public void run() {
                                    enviarEmailsSelecionados(context, atendimento, itensSelecionados, emailSelecionado, new Runnable() {
                                        @Override
                                        public void run() {
                                            dialogMenu.show();
                                        }
                                    });
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    dialogMenu.show();
                                }
                            });
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, atendimento);
                        } else {
                            enviarEmailsSelecionados(context, atendimento, itensSelecionados, emailSelecionado, new Runnable() {
                                @Override
                                public void run() {
                                    dialogMenu.show();
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    private static void enviarEmailsSelecionados(final Context context, final BNAtendimento atendimento, final ArrayList<String> emails, final String emailSelecionado, final Runnable callbackExecucao){
        Runnable callback = new Runnable() {
            @Override
            public void run() {
                if (emails.isEmpty()) {
                    Toast.makeText(context, context.getString(R.string.emails_enviados), Toast.LENGTH_LONG).show();
                    callbackExecucao.run();
                } else {
                    enviarEmailsSelecionados(context, atendimento, emails, emailSelecionado, callbackExecucao);
                }
            }
        };

        final String envioSelecionado = emails.remove(0);

        if (context.getString(R.string.enviar_atendimento_email).equals(envioSelecionado)) {
            enviarEmailPDFAtendimento(context, callback, atendimento, emailSelecionado);
        } else if (context.getString(R.string.enviar_boleto_email).equals(envioSelecionado)) {
            enviarBoletosEmail(context, atendimento, emailSelecionado, callback);
        } else if (context.getString(R.string.danfe_email).equals(envioSelecionado)) {
            enviarNotasEmail(context, atendimento, emailSelecionado, callback);
        }
    }

    private static void enviarNotasEmail(final Context context, final BNAtendimento atendimento, final String emailSelecionado, final Runnable callback) {
        final NotaFiscalDatabase notaFiscalDB = new NotaFiscalDatabase(context);
        ArrayList<BNNotaFiscal> notasManual = notaFiscalDB.getAtendimentoNotasFiscais(atendimento.getCODIGO(), "", "'E'");
        for (BNNotaFiscal nota : notasManual) {
            notaFiscalDB.getNotaFiscalNFe(nota);
        }

        if (!notasManual.isEmpty()) {
            NotaFiscalTasks.EnviarDanfeEmailTask task = new NotaFiscalTasks.EnviarDanfeEmailTask(context, callback, notasManual);
            task.execute(emailSelecionado, atendimento.getTIPO_DOCUMENTO_FISCAL());
        } else {
            Toast.makeText(context, R.string.nenhuma_nota_encontrada, Toast.LENGTH_LONG).show();
            callback.run();
        }
    }

    private static void gerarPDFAtendimento(final Context context, final GenericCallback<Uri> callbackUris, final BNAtendimento atendimento) {
        GerarAtendimentoPDFTask task = new GerarAtendimentoPDFTask(context, new RestCallback<BNRetornoRelatorio>() {
            @Override
            public void onFailure(int code, String message) {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(BNRetornoRelatorio item) {
                if (item == null || StringUtils.isBlank(item.URL_RELATORIO)) {
                    Toast.makeText(context, context.getString(R.string.falha_gerar_pdf), Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        final BaixarDadosAtendimentoPDFTask downloadTask = new BaixarDadosAtendimentoPDFTask(context, callbackUris, atendimento);
                        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item.URL_RELATORIO);
                    } catch (Exception e) {
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, atendimento.getCODIGO());
    }

    private static void enviarEmailPDFAtendimento(final Context context, final Runnable callbackExecucao, final BNAtendimento atendimento, final String emailSelecionado) {
        EnviarEmailAtendimentoPDFTask task = new EnviarEmailAtendimentoPDFTask(context, new RestCallback<BNRetornoApi>() {
            @Override
            public void onFailure(int code, String message) {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(BNRetornoApi item) {
                if (item == null) {
                    Toast.makeText(context, context.getString(R.string.falha_enviar_email), Toast.LENGTH_SHORT).show();
                } else if (!StringUtils.isBlank(item.EXTRA)) {
                    Toast.makeText(context, item.MENSAGEM + ":" + item.EXTRA, Toast.LENGTH_SHORT).show();
                } else {
                    callbackExecucao.run();
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, atendimento.getCodigoSincronizado(context), emailSelecionado);
    }

    private static class GerarAtendimentoPDFTask extends RestTask<String, BNRetornoRelatorio> {
        public GerarAtendimentoPDFTask(Context context, RestCallback<BNRetornoRelatorio> callback) {
            super(context, new TypeToken<BNRetornoRelatorio>() {}.getType(), callback, false);
        }

        @Override
        protected HttpResult doInBackground(String... params) {
            final JavaRestService service = SoldanexDatabaseHelper.getInstance(context).getJavaRestService();
            final RelatoriosService restService = new RelatoriosService(service);
            return restService.getRelatorioAtendimentoDetalhes(context, params[0]);
        }
    }

    private static class EnviarEmailAtendimentoPDFTask extends RestTask<String, BNRetornoApi> {
        public EnviarEmailAtendimentoPDFTask(Context context, RestCallback<BNRetornoApi> callback) {
            super(context, new TypeToken<BNRetornoApi>() {}.getType(), callback, false);
        }

        @Override
        protected HttpResult doInBackground(String... params) {
            final JavaRestService service = SoldanexDatabaseHelper.getInstance(context).getJavaRestService();
            final RelatoriosService restService = new RelatoriosService(service);
            return restService.enviarEmailAtendimentoDetalhes(context, params[0], params[1]);
        }
    }

    public static class BuscarVisitaTarefasTask extends AsyncTask<String, Void, ArrayList<BNAtendimentoQuestionario>> {
        private final Context context;
        private final GenericCallback<ArrayList<BNAtendimentoQuestionario>> callback;
        private final int registroInicial;
        private ProgressDialog spinnerDialog;

        public BuscarVisitaTarefasTask(Context context, int registroInicial, GenericCallback<ArrayList<BNAtendimentoQuestionario>> callback) {
            this.context = context;
            this.callback = callback;
            this.registroInicial = registroInicial;

            if (spinnerDialog == null) {
                spinnerDialog = new ProgressDialog(context);
                spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                spinnerDialog.setCancelable(false);
            }

            spinnerDialog.setMessage(context.getString(R.string.carregando_tarefas));
        }

        @Override
        protected void onPreExecute() {
            spinnerDialog.show();

            super.onPreExecute();
        }

        @Override
        protected ArrayList<BNAtendimentoQuestionario> doInBackground(String... params) {
            return DatabaseHelper.getInstance(context).getQuestionarios(params[0], registroInicial, 35);
        }

        @Override
        protected void onPostExecute(ArrayList<BNAtendimentoQuestionario> resultado) {
            if (context == null || (((Activity) context).isFinishing())) {
                return;
            }

            if (spinnerDialog != null && spinnerDialog.isShowing()) {
                spinnerDialog.dismiss();
            }

            if (callback != null) {
                callback.run(resultado);
            }

            super.onPostExecute(resultado);
        }
    }

    public static class BuscarVisitaTarefaItensTask extends AsyncTask<BNAtendimentoQuestionario, Void, ArrayList<BNAtendimentoCadastroQuestionarioItem>> {
        private final Context context;
        private final GenericCallback<ArrayList<BNAtendimentoCadastroQuestionarioItem>> callback;
        private ProgressDialog spinnerDialog;

        public BuscarVisitaTarefaItensTask(Context context, GenericCallback<ArrayList<BNAtendimentoCadastroQuestionarioItem>> callback) {
            this.context = context;
            this.callback = callback;

            if (spinnerDialog == null) {
                spinnerDialog = new ProgressDialog(context);
                spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                spinnerDialog.setCancelable(false);
            }

            spinnerDialog.setMessage(context.getString(R.string.carregando_tarefas));
        }

        @Override
        protected void onPreExecute() {
            spinnerDialog.show();

            super.onPreExecute();
        }

        @Override
        protected ArrayList<BNAtendimentoCadastroQuestionarioItem> doInBackground(BNAtendimentoQuestionario... quest) {
            return DatabaseHelper.getInstance(context).getQuestionarioQuestoes(quest[0]);
        }

        @Override
        protected void onPostExecute(ArrayList<BNAtendimentoCadastroQuestionarioItem> itens) {
            if (context == null || (((Activity) context).isFinishing())) {
                return;
            }

            if (spinnerDialog != null && spinnerDialog.isShowing()) {
                spinnerDialog.dismiss();
            }

            if (callback != null) {
                callback.run(itens);
            }

            super.onPostExecute(itens);
        }
    }

    private static class CarregarInformacoesVendedorTask extends AsyncTask<Void, Void, Void> {
        private final Context context;
        private final RelativeLayout painelNotificacoes;
        private final RevealFrameLayout bottomSheetMetas;

        private String saldoContaCorrente = "";
        private String comissaoPrevista = "";

        public CarregarInformacoesVendedorTask(Context context) {
            this.context = context;

            final RelativeLayout root = (RelativeLayout) ((Activity) context).findViewById(R.id.painel_informacoes_vendedor);
            painelNotificacoes = (RelativeLayout) root.findViewById(R.id.painel_notificacoes);
            bottomSheetMetas = (RevealFrameLayout) root.findViewById(R.id.bottom_sheet);
            if (bottomSheetMetas == null) {
                return;
            }

            final LinearLayout botaoNotificacoes = ((Activity) context).findViewById(R.id.botao_notificacoes);
            if (botaoNotificacoes != null) {
                botaoNotificacoes.setOnClickListener(view -> abrirTelaNotificacoes());
            }

            final ImageView botaoVoltar = (ImageView) bottomSheetMetas.findViewById(R.id.botao_metas_voltar);
            if (botaoVoltar != null) {
                botaoVoltar.setOnClickListener(view -> fecharTelaNotificacoes(context));
            }

            final LinearLayout painelMetas = (LinearLayout) bottomSheetMetas.findViewById(R.id.metas_painel);
            painelMetas.setVisibility(PermissionChecker.atendimentosMetas() ? View.VISIBLE : View.GONE);

            if (PermissionChecker.atendimentosMetas()) {
                SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(((Activity) context).getFragmentManager());
                mSectionsPagerAdapter.addFragment(context.getString(R.string.valor_em_vendas), new MetasValorEmVendasFragment());
                mSectionsPagerAdapter.addFragment(context.getString(R.string.atendimentos), new MetasNumeroAtendimentosFragment());

                final ViewPager mViewPager = (ViewPager) bottomSheetMetas.findViewById(R.id.metas_pager);
                mViewPager.setAdapter(mSectionsPagerAdapter);

                final CustomPagerSlidingTab tabsGrafico = (CustomPagerSlidingTab) bottomSheetMetas.findViewById(R.id.metas_tabs);
                tabsGrafico.setViewPager(mViewPager);
            }
        }

        private void abrirTelaNotificacoes() {
            final View painel = ((Activity) context).findViewById(R.id.painel_grafico);

            painelNotificacoes.setVisibility(View.GONE);
            bottomSheetMetas.setVisibility(View.VISIBLE);

            if (painel == null) {
                return;
            }

            int cx = 0;
            int cy = painel.getBottom();

            float finalRadius = (float) Math.hypot(Math.max(0, painel.getWidth() - 0), Math.max(cy, painel.getHeight() - cy));

            final Animator animator = ViewAnimationUtils.createCircularReveal(painel, cx, cy, 0, finalRadius);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setDuration(300);
            animator.start();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (AtendimentoUtils.hasContaCorrente()) {
                saldoContaCorrente = DatabaseHelper.getInstance(context).getContaCorrenteVendedor();
            }

            if (PermissionChecker.atendimentosControleComissao()) {
                comissaoPrevista = DatabaseHelper.getInstance(context).getComissaoVendedor();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            if (context == null || (((Activity) context).isFinishing())) {
                return;
            }
            if (painelNotificacoes == null || bottomSheetMetas == null) {
                return;
            }

            boolean mostrarPainel = PermissionChecker.atendimentosMetas();

            final TextView textoSaldo = (TextView) bottomSheetMetas.findViewById(R.id.saldo_conta_corrente);
            final LinearLayout painelContaCorrente = (LinearLayout) bottomSheetMetas.findViewById(R.id.conta_corrente_painel);
            if (textoSaldo != null && painelContaCorrente != null) {
                if (!saldoContaCorrente.isEmpty()) {
                    textoSaldo.setText(context.getString(R.string.saldo_conta_corrente, new BigDecimalEx(saldoContaCorrente).formatarMoeda()));
                    painelContaCorrente.setVisibility(View.VISIBLE);
                    mostrarPainel = true;
                }
                else {
                    painelContaCorrente.setVisibility(View.GONE);
                }
            }

            final TextView textoComissao = (TextView) bottomSheetMetas.findViewById(R.id.comissao_prevista);
            final LinearLayout painelComissao = (LinearLayout) bottomSheetMetas.findViewById(R.id.comissao_painel);
            if (textoComissao != null && painelComissao != null) {
                if (!comissaoPrevista.isEmpty()) {
                    textoComissao.setText(context.getString(R.string.comisao_prevista_x, new BigDecimalEx(comissaoPrevista).formatarMoeda()));
                    painelComissao.setVisibility(View.VISIBLE);
                    mostrarPainel = true;
                }
                else {
                    painelComissao.setVisibility(View.GONE);
                }
            }

            painelNotificacoes.setVisibility(mostrarPainel ? View.VISIBLE : View.GONE);

            super.onPostExecute(voids);
        }
    }
}
