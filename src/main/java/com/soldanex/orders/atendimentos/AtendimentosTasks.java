package com.soldanex.orders.atendimentos;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.AtendimentoUtils;
import com.soldanex.orders.componentes.PermissionChecker;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.SoldanexDatabaseHelper;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.interfaces.GenericCallback;
import com.soldanex.orders.shared.BNCondicaoPagamento;
import com.soldanex.orders.trademarketing.BNAtendimentoCadastroQuestionarioItem;
import com.soldanex.orders.trademarketing.BNAtendimentoQuestionario;

import io.codetail.animation.ViewAnimationUtils;
import io.codetail.widget.RevealFrameLayout;
import java.util.ArrayList;
import java.util.List;

public class AtendimentosTasks
{
    private static class PesquisarAtendimentosTask extends AsyncTask<String, Void, List<BNAtendimento>>
    {
        private final Context context;
        private final GenericCallback<List<BNAtendimento>> callback;
        private final int registroInicial;

        public PesquisarAtendimentosTask(Context context, int registroInicial, GenericCallback<List<BNAtendimento>> callback)
        {
            this.context = context;
            this.callback = callback;
            this.registroInicial = registroInicial;
        }

        @Override
        protected List<BNAtendimento> doInBackground(String... strings)
        {
            return DatabaseHelper.getInstance(context).getAtendimentos(registroInicial, strings);
        }

        @Override
        protected void onPostExecute(List<BNAtendimento> atendimentos)
        {
            if (callback != null)
                callback.run(atendimentos);

            super.onPostExecute(atendimentos);
        }
    }

    public static void buscarVisitaTarefas(Context context, String codigoCadastro, int registroInicial, GenericCallback<ArrayList<BNAtendimentoQuestionario>> callback)
    {
        new BuscarVisitaTarefasTask(context, registroInicial, callback).execute(codigoCadastro);
    }

    public static void buscarVisitaTarefaItens(Context context, BNAtendimentoQuestionario atendimentoQuestionario, GenericCallback<ArrayList<BNAtendimentoCadastroQuestionarioItem>> callback)
    {
        new BuscarVisitaTarefaItensTask(context, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, atendimentoQuestionario);
    }

    public static void carregarInformacoesVendedor(Context context)
    {
        if (Configuracoes.instance.getLicenca() == null
                || (!PermissionChecker.atendimentosMetas() && !AtendimentoUtils.hasContaCorrente()))
        {
            RelativeLayout painelVendedorInfo = ((Activity)context).findViewById(R.id.painel_informacoes_vendedor);

            if (painelVendedorInfo != null)
            {
                RelativeLayout painelNotificacoes = painelVendedorInfo.findViewById(R.id.painel_notificacoes);

                if (painelNotificacoes != null)
                    painelNotificacoes.setVisibility(View.GONE);
            }

            return;
        }

        new CarregarInformacoesVendedorTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static boolean fecharTelaNotificacoes(Context context)
    {
        if (Configuracoes.instance.getLicenca() == null)
            return false;

        Activity activity = (Activity)context;
        RelativeLayout painelVendedorInfo = activity.findViewById(R.id.painel_informacoes_vendedor);

        if (painelVendedorInfo == null)
            return false;

        RelativeLayout painelNotificacoes = painelVendedorInfo.findViewById(R.id.painel_notificacoes);
        final RevealFrameLayout bottomSheetMetas = painelVendedorInfo.findViewById(R.id.bottom_sheet);

        if (bottomSheetMetas != null && bottomSheetMetas.getVisibility() == View.VISIBLE)
        {
            View mRevealView = activity.findViewById(R.id.painel_grafico);

            if (mRevealView == null)
                return false;

            long cy = mRevealView.getBottom();

            int width = Math.max(0, mRevealView.getWidth() - 0);
            int height = Math.max((int)cy, mRevealView.getHeight() - (int)cy);

            float radius = (float)Math.hypot(width, height);

            Animator animator = ViewAnimationUtils.createCircularReveal(mRevealView, 0, height, radius, 0);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setDuration(300);
            animator.start();

            animator.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {
                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    bottomSheetMetas.setVisibility(View.GONE);
                    painelNotificacoes.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {
                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {
                }
            });

            return true;
        }

        return false;
    }

    public static AsyncTask<String, Void, List<BNAtendimento>> pesquisarAtendimentos(Context context, GenericCallback<List<BNAtendimento>> callback, String query, int registroInicial)
    {
        return pesquisarAtendimentos(context, callback, query, registroInicial, "", "", "");
    }

    public static AsyncTask<String, Void, List<BNAtendimento>> pesquisarAtendimentos(Context context, GenericCallback<List<BNAtendimento>> callback, String query, int registroInicial, String status, String tipo, String sincronizados)
    {
        if (status.isEmpty())
            return new PesquisarAtendimentosTask(context, registroInicial, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query);
        else
            return new PesquisarAtendimentosTask(context, registroInicial, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query, status, tipo, sincronizados);
    }

    public static void getCondicoesPagamento(Context context, String idCliente, GenericCallback<ArrayList<BNCondicaoPagamento>> callback)
    {
        new BuscarCondicoesPagamentoTask(context, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, idCliente);
    }

    public static void duplicarAtendimento(Context context, String idAtendimento, boolean reporAtendimento, GenericCallback<String> callback)
    {
        new DuplicarAtendimentosTask(context, idAtendimento, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, reporAtendimento);
    }

    public static void duplicarAtendimentoReporMercadorias(Context context, String idAtendimento, GenericCallback<String> callback)
    {
        new DuplicarAtendimentoReporMercadoriasTask(context, idAtendimento, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void buscarDadosAtendimento(Context context, BNAtendimento atendimento, GenericCallback<String> callback)
    {
        new BuscarDadosAtendimentoTask(context, atendimento, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void cancelarAtendimento(Context context, BNAtendimento atendimento, GenericCallback<Void> callback)
    {
        cancelarAtendimento(context, atendimento, callback, true);
    }

    public static void cancelarAtendimento(Context context, BNAtendimento atendimento, GenericCallback<Void> callback, boolean verificarIntegridadeEstoque)
    {
        new CancelarAtendimentoTask(context, callback, verificarIntegridadeEstoque).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, atendimento);
    }

    public static AsyncTask<String, Void, String> sincronizarAtendimentos(Context context, GenericCallback<String> callback)
    {
        return new SincronizarAtendimentosTask(context, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void imprimirBoletos(final Context context, final BNAtendimento atendimento, final Runnable callback)
    {
        final DatabaseHelper db = DatabaseHelper.getInstance(context);

        if (SoldanexDatabaseHelper.getInstance(context).isBloquearUsoSemSincronizacao())
            new AlertDialog.Builder(context).setCancelable(false).setMessage(R.string.uso_bloqueado_ate_sincronizar_dados).setPositiveButton(R.string.action_ok, null).create().show();
        else
            new ImprimirBoletosTask(context, db, atendimento, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void enviarBoletosEmail(final Context context, final BNAtendimento atendimento, final String email, final Runnable callback)
    {
        if (SoldanexDatabaseHelper.getInstance(context).isBloquearUsoSemSincronizacao())
        {
            new AlertDialog.Builder(context).setCancelable(false).setMessage(R.string.uso_bloqueado_ate_sincronizar_dados).setPositiveButton(R.string.action_ok, null).create().show();
            return;
        }

        if (!Utils.isOnline(context))
        {
            Toast.makeText(context, R.string.error_offline_request, Toast.LENGTH_LONG).show();
            return;
        }

        Runnable enviarEmail = () ->
        {
            if (Utils.isCodigoOffline(atendimento.getCODIGO()))
            {
                new AlertDialog.Builder(context).setMessage(R.string.boleto_sendo_processado).setPositiveButton(R.string.action_ok, null).create().show();
                return;
            }

            new EnviarBoletoEmailTask(context, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, atendimento.getCODIGO(), email);
        };

        // Atendimento ainda com código offline: aguarda a sincronização antes de tentar enviar
        if (Utils.isCodigoOffline(atendimento.getCODIGO()) && Utils.isOnline(context))
            Utils.adicionarTimer(context, 2000, enviarEmail);
        else
            enviarEmail.run();
    }
}
