/*
 * Runs background work and dialog flows for atendimento records: local searches, duplication,
 * cancellation, server sync, and an options menu that branches into summary, editing, invoices,
 * card or Pix charges, printing, sharing and email. Static entry points start AsyncTask
 * subclasses, mostly on THREAD_POOL_EXECUTOR against the DatabaseHelper singleton, and report back
 * on the UI thread through GenericCallback or Runnable. The next screen usually receives the
 * record as a sticky EventBus post made just before the callback gets an action word such as
 * DUPLICAR, EDITAR or PESQUISAR. Print, share and email choices sit in a mutable list that each
 * step shrinks with remove(0) until it is empty.
 */
package com.soldanex.orders.atendimentos;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;
import br.com.soldanex.utils.BigDecimalEx;
import br.com.soldanex.utils.StringsUtils;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.pdfjet.A4;
import com.pdfjet.Cell;
import com.pdfjet.CoreFont;
import com.pdfjet.Font;
import com.pdfjet.Image;
import com.pdfjet.PDF;
import com.pdfjet.Page;
import com.pdfjet.Table;
import com.pdfjet.TextLine;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.soldanex.orders.R;
import com.soldanex.orders.SATActivity;
import com.soldanex.orders.componentes.AtendimentoUtils;
import com.soldanex.orders.componentes.CustomPagerSlidingTab;
import com.soldanex.orders.componentes.LambdaUtils;
import com.soldanex.orders.componentes.PermissionChecker;
import com.soldanex.orders.componentes.RemoteServer;
import com.soldanex.orders.componentes.SectionsPagerAdapter;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.ValueHolder;
import com.soldanex.orders.componentes.boletos.BNBoleto;
import com.soldanex.orders.componentes.boletos.Boletos;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.componentes.database.SoldanexDatabaseHelper;
import com.soldanex.orders.componentes.printer.Printer;
import com.soldanex.orders.componentes.printer.PrinterUtils;
import com.soldanex.orders.componentes.rest.BNRetornoApi;
import com.soldanex.orders.componentes.rest.BNRetornoRelatorio;
import com.soldanex.orders.componentes.rest.HttpResult;
import com.soldanex.orders.componentes.rest.RestCallback;
import com.soldanex.orders.componentes.rest.RestTask;
import com.soldanex.orders.componentes.rest.services.JavaRestService;
import com.soldanex.orders.componentes.rest.services.RelatoriosService;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.configuracoes.EmpresaCadastroActivity;
import com.soldanex.orders.interfaces.GenericAsyncCallback;
import com.soldanex.orders.interfaces.GenericCallback;
import com.soldanex.orders.notaFiscal.BNNotaFiscal;
import com.soldanex.orders.notaFiscal.NotaFiscalDatabase;
import com.soldanex.orders.notaFiscal.NotaFiscalTasks;
import com.soldanex.orders.pessoas.Perfil;
import com.soldanex.orders.printer.ImpressaoHandler;
import com.soldanex.orders.printer.lib.DeviceData;
import com.soldanex.orders.produtos.Estoque;
import com.soldanex.orders.produtos.ProdutosBaseActivity;
import com.soldanex.orders.produtos.RegrasDePrecos;
import com.soldanex.orders.shared.BNAtendimentoHistorico;
import com.soldanex.orders.shared.BNCondicaoPagamento;
import com.soldanex.orders.shared.BNPessoa;
import com.soldanex.orders.shared.BNPessoaEmail;
import com.soldanex.orders.shared.BNPessoaEndereco;
import com.soldanex.orders.shared.BNProduto;
import com.soldanex.orders.shared.BNProdutoPreco;
import com.soldanex.orders.shared.BNResumoVenda;
import com.soldanex.orders.shared.DadosNotaHolder;
import com.soldanex.orders.trademarketing.BNAtendimentoCadastroQuestionarioItem;
import com.soldanex.orders.trademarketing.BNAtendimentoQuestionario;
import io.codetail.animation.ViewAnimationUtils;
import io.codetail.widget.RevealFrameLayout;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import javax.net.ssl.HttpsURLConnection;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and nested task classes, with no instance state of its own; flows are
 * tied together only by the callbacks, EventBus posts and shared static lists passed between these
 * methods.
 */
public class AtendimentosTasks
{
    /**
     * Searches stored atendimento records off the UI thread. The varargs strings reach
     * DatabaseHelper.getAtendimentos unchanged, so their count and order (one, four or six values,
     * as the pesquisarAtendimentos overloads build them) decide which filters apply; the resulting
     * list is handed to the callback on the UI thread.
     */
    private static class PesquisarAtendimentosTask extends AsyncTask<String, Void, List<BNAtendimento>>
    {
        private final Context context;
        private final GenericCallback<List<BNAtendimento>> callback;
        /**
         * Starting record index, passed unchanged to getAtendimentos together with the filter
         * strings; the task does nothing else with it.
         */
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
            // Position matters: index 0 is the search text and, when present, indexes 1 to 5 are
            // status, type, synced flag, start date and end date, exactly as the overloads below
            // place them.
            return DatabaseHelper.getInstance(context).getAtendimentos(registroInicial, strings);
        }

        @Override
        protected void onPostExecute(List<BNAtendimento> atendimentos)
        {
            // A null callback is allowed; the list is not inspected here, so an empty or null
            // result is passed on as it came from the database.
            if (callback != null)
                callback.run(atendimentos);

            super.onPostExecute(atendimentos);
        }
    }

    /**
     * Uses execute(), so unlike most tasks in this class it goes through AsyncTask's default
     * serial executor and waits behind any other task started that way; registroInicial selects
     * the page of questionnaires.
     */
    public static void buscarVisitaTarefas(Context context, String codigoCadastro, int registroInicial, GenericCallback<ArrayList<BNAtendimentoQuestionario>> callback)
    {
        new BuscarVisitaTarefasTask(context, registroInicial, callback).execute(codigoCadastro);
    }

    /**
     * Loads the questions of one questionnaire on the thread pool; the spinner it shows is created
     * in the task's constructor, so this must be called on the UI thread with an Activity context.
     */
    public static void buscarVisitaTarefaItens(Context context, BNAtendimentoQuestionario atendimentoQuestionario, GenericCallback<ArrayList<BNAtendimentoCadastroQuestionarioItem>> callback)
    {
        new BuscarVisitaTarefaItensTask(context, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, atendimentoQuestionario);
    }

    /**
     * Shows the seller information panel only when there is something to put in it. Without a
     * license, or when neither the goals permission nor current-account support is on, the
     * notification bar inside the panel is hidden and no task starts; otherwise
     * CarregarInformacoesVendedorTask wires the views in its constructor and loads balance and
     * commission in the background.
     */
    public static void carregarInformacoesVendedor(Context context)
    {
        if (Configuracoes.instance.getLicenca() == null
                || (!PermissionChecker.atendimentosMetas() && !AtendimentoUtils.hasContaCorrente()))
        {
            // The context is cast to Activity, so this entry point must receive an Activity; any
            // other Context throws ClassCastException on this branch.
            RelativeLayout painelVendedorInfo = ((Activity)context).findViewById(R.id.painel_informacoes_vendedor);

            if (painelVendedorInfo != null)
            {
                RelativeLayout painelNotificacoes = painelVendedorInfo.findViewById(R.id.painel_notificacoes);

                if (painelNotificacoes != null)
                    painelNotificacoes.setVisibility(View.GONE);
            }

            return;
        }

        // The task constructor runs right here on the caller's thread and touches views, so this
        // call must happen on the UI thread.
        new CarregarInformacoesVendedorTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Closes the goals bottom sheet with a shrinking circular reveal. Returns true only when the
     * sheet was visible and the close animation started; every other case (no license, missing
     * panel views, sheet already hidden) returns false and changes nothing on screen.
     */
    public static boolean fecharTelaNotificacoes(Context context)
    {
        // Without a license CarregarInformacoesVendedorTask never wires the open button, so there
        // is no open sheet to close.
        if (Configuracoes.instance.getLicenca() == null)
            return false;

        Activity activity = (Activity)context;
        RelativeLayout painelVendedorInfo = activity.findViewById(R.id.painel_informacoes_vendedor);

        if (painelVendedorInfo == null)
            return false;

        RelativeLayout painelNotificacoes = painelVendedorInfo.findViewById(R.id.painel_notificacoes);
        // Both views are looked up inside the seller panel, the same ids
        // CarregarInformacoesVendedorTask stored when it wired the open and back buttons.
        final RevealFrameLayout bottomSheetMetas = painelVendedorInfo.findViewById(R.id.bottom_sheet);

        if (bottomSheetMetas != null && bottomSheetMetas.getVisibility() == View.VISIBLE)
        {
            View mRevealView = activity.findViewById(R.id.painel_grafico);

            if (mRevealView == null)
                return false;

            // Bottom edge of the chart view in its parent's coordinates, used as the vertical
            // reference for the reveal radius.
            long cy = mRevealView.getBottom();

            int width = Math.max(0, mRevealView.getWidth() - 0);
            // The radius must reach the farthest corner from the reveal center. Example: width
            // 300, height 400 and bottom 400 give height = max(400, 0) = 400, so the radius is
            // hypot(300, 400) = 500.
            int height = Math.max((int)cy, mRevealView.getHeight() - (int)cy);

            float radius = (float)Math.hypot(width, height);

            // Animates from the full radius down to 0 around x 0 and the computed height,
            // collapsing the chart area over 300 ms with an accelerate-decelerate curve.
            Animator animator = ViewAnimationUtils.createCircularReveal(mRevealView, 0, height, radius, 0);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setDuration(300);
            animator.start();

            // Visibility is swapped only in onAnimationEnd, so the sheet stays on screen while it
            // shrinks and the notification bar returns only after the animation finishes.
            animator.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {
                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    // Hiding the sheet and showing the bar restore the state that
                    // abrirTelaNotificacoes reversed when it opened the sheet.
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

            // The return is immediate; the visibility change it reports happens later, when the
            // animation ends.
            return true;
        }

        return false;
    }

    /**
     * Convenience overload for callers that only search by text and page.
     */
    public static AsyncTask<String, Void, List<BNAtendimento>> pesquisarAtendimentos(Context context, GenericCallback<List<BNAtendimento>> callback, String query, int registroInicial)
    {
        // The empty status routes into the single-value branch below, so only the text query is
        // applied.
        return pesquisarAtendimentos(context, callback, query, registroInicial, "", "", "");
    }

    public static AsyncTask<String, Void, List<BNAtendimento>> pesquisarAtendimentos(Context context, GenericCallback<List<BNAtendimento>> callback, String query, int registroInicial, String status, String tipo, String sincronizados)
    {
        // An empty status sends just the query, so tipo and sincronizados are dropped even if they
        // are filled; a non-empty status sends all four values in a fixed order.
        if (status.isEmpty())
            return new PesquisarAtendimentosTask(context, registroInicial, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query);
        else
            return new PesquisarAtendimentosTask(context, registroInicial, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query, status, tipo, sincronizados);
    }

    // Idem, no período (datas do filtro de atendimentos)
    public static AsyncTask<String, Void, List<BNAtendimento>> pesquisarAtendimentos(Context context, GenericCallback<List<BNAtendimento>> callback, String query, int registroInicial, String status, String tipo, String sincronizados, String dataInicial, String dataFinal)
    {
        // Always sends six values, even with an empty status, so the date range is applied
        // independently of the status check made by the overload above.
        return new PesquisarAtendimentosTask(context, registroInicial, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query, status, tipo, sincronizados, dataInicial, dataFinal);
    }

    /**
     * Loads payment conditions for the given client on the thread pool; the spinner appears in
     * onPreExecute, so this is called from the UI thread.
     */
    public static void getCondicoesPagamento(Context context, String idCliente, GenericCallback<ArrayList<BNCondicaoPagamento>> callback)
    {
        new BuscarCondicoesPagamentoTask(context, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, idCliente);
    }

    public static void duplicarAtendimento(Context context, String idAtendimento, boolean manterPrecos, GenericCallback<String> callback)
    {
        // manterPrecos travels as the task's single Boolean parameter; true keeps the original
        // prices and rules on the copy, false clears the pricing rule and price table and resets
        // each item's unit price from getProdutoPreco.
        new DuplicarAtendimentosTask(context, idAtendimento, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, manterPrecos);
    }

    public static void duplicarAtendimentoReporMercadorias(Context context, String idAtendimento, GenericCallback<String> callback)
    {
        // Builds a restocking copy that keeps only items marked for restocking; the copy is posted
        // on EventBus before the callback receives an empty string.
        new DuplicarAtendimentoReporMercadoriasTask(context, idAtendimento, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Entry to the options menu: reloads the record with item product data, asks the server for
     * current data when online and already synced, then shows the menu with the outcome as its
     * page argument.
     */
    public static void buscarDadosAtendimento(Context context, BNAtendimento atendimento, GenericCallback<String> callback)
    {
        new BuscarDadosAtendimentoTask(context, atendimento, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void cancelarAtendimento(Context context, BNAtendimento atendimento, GenericCallback<Void> callback)
    {
        // Defaults the extra flag to true; it ends up as the second argument of
        // DatabaseHelper.cancelarAtendimento.
        cancelarAtendimento(context, atendimento, callback, true);
    }

    /**
     * Variant that lets the invoice cancellation flow pass false for that flag.
     */
    public static void cancelarAtendimento(Context context, BNAtendimento atendimento, GenericCallback<Void> callback, boolean verificarIntegridadeEstoque)
    {
        // The record itself is the task parameter; the task reloads it from the database and
        // copies only the cancellation reason from this instance.
        new CancelarAtendimentoTask(context, callback, verificarIntegridadeEstoque).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, atendimento);
    }

    public static AsyncTask<String, Void, String> sincronizarAtendimentos(Context context, GenericCallback<String> callback)
    {
        // Returns the running task so the caller can keep a handle on it; the callback receives
        // "0" on success and "1" on any failure.
        return new SincronizarAtendimentosTask(context, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Prints every boleto of the record. While the database is blocked until the next sync, only a
     * non-cancelable alert appears and the callback is never run, so a print queue waiting on it
     * stops here.
     */
    public static void imprimirBoletos(final Context context, final BNAtendimento atendimento, final Runnable callback)
    {
        // The same helper instance is handed to ImprimirBoletosTask, which queries boletos and
        // beneficiary addresses with it in the background.
        final DatabaseHelper db = DatabaseHelper.getInstance(context);

        if (SoldanexDatabaseHelper.getInstance(context).isBloquearUsoSemSincronizacao())
            new AlertDialog.Builder(context).setCancelable(false).setMessage(R.string.uso_bloqueado_ate_sincronizar_dados).setPositiveButton(R.string.action_ok, null).create().show();
        else
            new ImprimirBoletosTask(context, db, atendimento, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Emails the record's boletos through the report service. A blocked database or an offline
     * device ends the flow with an alert or toast and without running the callback, which also
     * stops any e-mail chain waiting on it.
     */
    public static void enviarBoletosEmail(final Context context, final BNAtendimento atendimento, final String email, final Runnable callback)
    {
        if (SoldanexDatabaseHelper.getInstance(context).isBloquearUsoSemSincronizacao())
        {
            new AlertDialog.Builder(context).setCancelable(false).setMessage(R.string.uso_bloqueado_ate_sincronizar_dados).setPositiveButton(R.string.action_ok, null).create().show();
            return;
        }

        // The connection is checked before any wait for an offline code, so offline devices are
        // told at once.
        if (!Utils.isOnline(context))
        {
            Toast.makeText(context, R.string.error_offline_request, Toast.LENGTH_LONG).show();
            return;
        }

        // The runnable re-reads the code when it runs. If the record still has an offline code and
        // the device is online, the runnable is handed to Utils.adicionarTimer with 2000 so the
        // check happens again then; it does not reschedule itself, so a code still offline at that
        // point only shows the processing notice.
        Runnable enviarEmail = () ->
        {
            // Boletos of a record that still has only an offline code are not sent; the user sees
            // that the boleto is being processed, and the callback is skipped.
            if (Utils.isCodigoOffline(atendimento.getCODIGO()))
            {
                new AlertDialog.Builder(context).setMessage(R.string.boleto_sendo_processado).setPositiveButton(R.string.action_ok, null).create().show();
                return;
            }

            // Sends the server code and the target address; the task runs the callback only when
            // the report service returns no error text.
            new EnviarBoletoEmailTask(context, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, atendimento.getCODIGO(), email);
        };

        // Atendimento ainda com código offline: aguarda a sincronização antes de tentar enviar
        if (Utils.isCodigoOffline(atendimento.getCODIGO()) && Utils.isOnline(context))
            Utils.adicionarTimer(context, 2000, enviarEmail);
        else
            enviarEmail.run();
    }

	/**
	 * Draws one A4 page per boleto into the given file: printing instructions, the payer receipt
	 * and a dashed cut line, then the compensation slip with its tables, ITF barcode and footer. A
	 * float cursor, y_configuracoesImpressao, is advanced by += inside most setPosition calls, so
	 * every block's position depends on all blocks above it. Returns null with errorMessage set
	 * when a beneficiary has no address or the barcode cannot be encoded; other failures propagate
	 * as exceptions, and the PDF is flushed only after the loop.
	 */
	private static PDF criarBoletoPDF(BNAtendimento objCabecalhoPedido, ArrayList<BNBoleto> boletos, File arquivo, Context context, ValueHolder<String> errorMessage) throws Exception
	{
		PDF pdf = new PDF(new FileOutputStream(arquivo));

		// Beneficiaries, their addresses and the invoice reference are all read through the shared
		// database singleton.
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);

		// Fetched once for the record and reused for every boleto; it is substituted into both
		// instruction texts further down.
		String referencia_boleto_nf = dbHelper.getReferenciaNotasFiscaisBoleto(objCabecalhoPedido.getCODIGO());

		// Page counter for the footer; each boleto adds exactly one page, so the third boleto
		// prints "Página: 3".
		int paginas = 0;
		for (BNBoleto boleto : boletos)
		{
			BNPessoa beneficiario = null, sacador_avalista = null;

			// The beneficiary comes from each boleto, but the drawer/guarantor is always the
			// business unit's configured person, identical on every page.
			beneficiario = dbHelper.getPessoa(boleto.getBENEFICIARIO());
			sacador_avalista = Configuracoes.instance.getConfiguracoesUnidade().getPESSOA();

			// The address lookup's return value replaces the variable, so the check below also
			// covers a null coming from it.
			if(beneficiario != null)
				beneficiario = dbHelper.getEnderecosPessoa(beneficiario);

			// A beneficiary with no address aborts the whole document, including pages already
			// drawn for earlier boletos, because callers treat a null PDF as failure.
			if(beneficiario == null || beneficiario.getENDERECOS().size() == 0)
			{
				errorMessage.setValue(context.getString(R.string.boleto_beneficiario_sem_endereco));
				return null;
			}

			// The header name is "BANCO " plus the uppercased bank name, with toUpperCase using
			// the default locale; for example a bank named "Foo" becomes "BANCO FOO". Only the
			// three names listed in the switch are replaced with fixed headers; any other name
			// keeps the prefixed form.
			String banco = "BANCO " + boleto.getBANCO_NOME().toUpperCase();

			switch (banco)
			{
				case "BANCO CAIXA ECONÔMICA FEDERAL":
					banco = "BANCO CAIXA";
					break;
				case "BANCO UNICRED":
					banco = "BANCO BRADESCO";
					break;
				case "BANCO BANCO DO BRASIL":
					banco = "BANCO DO BRASIL SA";
					break;
			}

			// Payer data comes from the record's DADOS_CLIENTE, which the boleto tasks load and
			// attach before generating; the payer's name appears in both the receipt and the slip.
			BNPessoa dadosPagador = objCabecalhoPedido.getDADOS_CLIENTE();
			String nome_pagador = dadosPagador.getNOME();

			// Only the first beneficiary address is used. Street and number are joined with a
			// comma and the district appended after a dash when non-empty, e.g. "Rua A, 10 -
			// Centro".
			String cep_beneficiario = beneficiario.getENDERECOS().get(0).getCEP();
			String endereco_beneficiario = beneficiario.getENDERECOS().get(0).getENDERECO() + ", " + beneficiario.getENDERECOS().get(0).getNUMERO();

			if(!beneficiario.getENDERECOS().get(0).getBAIRRO().isEmpty())
				endereco_beneficiario += " - " + beneficiario.getENDERECOS().get(0).getBAIRRO();

			// The state abbreviation is printed only when the country code is "1"; any other
			// country leaves the UF column blank.
			String UF = beneficiario.getENDERECOS().get(0).getPAIS().getCODIGO().equals("1") ? beneficiario.getENDERECOS().get(0).getESTADO().getSIGLA() : "";

			// Informações de cobrança
			String carteira = boleto.getCARTEIRA();

			String data_documento = PrinterUtils.mySQLDateTimeToString(boleto.getDATA_DOCUMENTO());
			// Keeps only the part before the first space, so a value shaped like "dd/MM/yyyy
			// HH:mm" prints as "dd/MM/yyyy"; the processing date below keeps its time part.
			if(data_documento.contains(" "))
				data_documento = data_documento.substring(0, data_documento.indexOf(" "));
			String num_documento = boleto.getNUMERO_DOCUMENTO();
			String data_processamento = PrinterUtils.mySQLDateTimeToString(boleto.getDATA_PROCESSAMENTO());
			String nosso_numero = boleto.getNOSSO_NUMERO();
			String agencia_cedente = boleto.getAGENCIA();

			// The agency check digit is appended with a dash unless the bank code starts with
			// "041", which prints the agency without it.
			if(boleto.getAGENCIA_DV() != null && !boleto.getAGENCIA_DV().isEmpty() && !boleto.getCODIGO_BANCO().startsWith("041"))
				agencia_cedente += "-" + boleto.getAGENCIA_DV();

			// matches() tests the whole string, so only the first three digits are compared
			// against the four codes. These banks put the beneficiary code before the account; all
			// other banks try the account first.
			boolean ehBanco_033_104_756_041 = boleto.getCODIGO_BANCO().substring(0, 3).matches("033|104|756|041");

			// Label for the agency column in both the receipt and slip tables; switched below
			// whenever the beneficiary code is what gets printed.
			String tipo_conta = "Agência/Conta";

			if(ehBanco_033_104_756_041)
			{
				if(!boleto.getCEDENTE().isEmpty())
				{
					if(boleto.getCODIGO_BANCO().startsWith("041"))
						agencia_cedente += " / " + boleto.getCEDENTE().substring(3, boleto.getCEDENTE().length() - 1);
					else
						agencia_cedente += " / " + boleto.getCEDENTE();

					if(boleto.getCEDENTE_DV() != null && !boleto.getCEDENTE_DV().isEmpty())
						agencia_cedente += "-" + boleto.getCEDENTE_DV();

					// Whenever the beneficiary code is printed the label says so; the account
					// fallback keeps the plain agency/account label.
					tipo_conta = "Agência/Código do beneficiário";
				}
				else if(!boleto.getCONTA().isEmpty())
				{
					// Reached only when the beneficiary code is empty: the account and its
					// optional check digit are used instead, e.g. "1234-5 / 67890-1".
					agencia_cedente += " / " + boleto.getCONTA();

					if(boleto.getCONTA_DV() != null && !boleto.getCONTA_DV().isEmpty())
						agencia_cedente += "-" + boleto.getCONTA_DV();
				}
			}
			else
			{
				// Reverse priority for all other banks: account first, beneficiary code only when
				// the account is empty.
				if(!boleto.getCONTA().isEmpty())
				{
					agencia_cedente += " / " + boleto.getCONTA();

					if(boleto.getCONTA_DV() != null && !boleto.getCONTA_DV().isEmpty())
						agencia_cedente += "-" + boleto.getCONTA_DV();
				}
				else if(!boleto.getCEDENTE().isEmpty())
				{
					agencia_cedente += " / " + boleto.getCEDENTE();

					if(boleto.getCEDENTE_DV() != null && !boleto.getCEDENTE_DV().isEmpty())
						agencia_cedente += "-" + boleto.getCEDENTE_DV();

					tipo_conta = "Agência/Código do beneficiário";
				}
			}

			// Shortened to 42 characters by Utils.abreviarTexto; the same shortened text is used
			// in both beneficiary tables.
			String beneficiario_nome_exibicao = Utils.abreviarTexto(beneficiario.getNOME(), 42);

			String data_vencimento = boleto.getDATA_VENCIMENTO();
			String banco_e_dv = boleto.getCODIGO_BANCO_COM_DV();

			// Campos de dados do beneficiário
			String documento_beneficiario = beneficiario.getDOCUMENTO();

			// Dados do código de barras
			String linha_digitavel = boleto.getLINHA_DIGITAVEL();
			String codigo_barras = boleto.getCODIGO_BARRAS();

			// Formatted with two decimals once and reused in the instruction header, the receipt
			// and two slip cells.
			String valor = PrinterUtils.formatarValor(boleto.getVALOR_BOLETO(), 2);

			String pedido = "";

			// While the record has only an offline code, the offline code identifies the order in
			// the instructions; otherwise the server code does.
			if(Utils.isCodigoOffline(objCabecalhoPedido.getCODIGO()))
				pedido = objCabecalhoPedido.getCODIGO_OFFLINE();
			else
				pedido = objCabecalhoPedido.getCODIGO();

			// Both instruction texts are rewritten with the order reference and invoice reference
			// and stored back on the boleto object itself, so the caller's list holds the
			// configured texts afterwards.
			boleto.setINFORMACOES_CLIENTE(Boletos.configurarInstrucoes(boleto.getINFORMACOES_CLIENTE(), pedido, referencia_boleto_nf));
			boleto.setINSTRUCOES_CAIXA(Boletos.configurarInstrucoes(boleto.getINSTRUCOES_CAIXA(), pedido, referencia_boleto_nf));

			// Splits on LF or CRLF; a text with no line breaks yields one element.
			String[] instrucoes_caixa = boleto.getINSTRUCOES_CAIXA().split("\\r?\\n");

			String[] informacoes_cliente = boleto.getINFORMACOES_CLIENTE().split("\\r?\\n");

			// Seven fixed slots feed the four instruction tables of the slip. Up to four cashier
			// lines fill from slot 0, then up to three client lines follow, each cut to 80
			// characters. Example: two cashier lines and five client lines give slots 0-1 cashier,
			// 2-4 the first three client lines, 5-6 empty. At most 4 + 3 = 7 writes happen, so the
			// index never passes the array end.
			String[] cada_linha_instrucoes = new String[7];
			// Unused slots must be empty strings, not null, because every slot is placed into a
			// PDFjet cell.
			Arrays.fill(cada_linha_instrucoes, "");

			int qtdInstrucaoCaixa = 0;

			for(int i = 0; i < Math.min(instrucoes_caixa.length, 4); i++)
			{
				String instrucao_caixa = instrucoes_caixa[i];
				cada_linha_instrucoes[qtdInstrucaoCaixa++] = instrucao_caixa.substring(0, Math.min(instrucao_caixa.length(), 80));
			}

			for(int i = 0; i < Math.min(informacoes_cliente.length, 3); i++)
			{
				String info_cliente = informacoes_cliente[i];
				cada_linha_instrucoes[qtdInstrucaoCaixa++] = info_cliente.substring(0, Math.min(info_cliente.length(), 80));
			}

			// Definindo fontes
			Font fonteLinhas6 = new Font(pdf, CoreFont.HELVETICA);
			// Fonts are created anew for every page and bound to this PDF; fonteLinhas6 is set to
			// 7 points, while the other fonts use the size in their names.
			fonteLinhas6.setSize(7);

			Font fonteLinhas8 = new Font(pdf, CoreFont.HELVETICA);
			fonteLinhas8.setSize(8);

			Font fonteLinhas8B = new Font(pdf, CoreFont.HELVETICA_BOLD);
			fonteLinhas8B.setSize(8);

			Font fonteLinhas10 = new Font(pdf, CoreFont.HELVETICA);
			fonteLinhas10.setSize(10);

			Font fonteLinhas10B = new Font(pdf, CoreFont.HELVETICA_BOLD);
			fonteLinhas10B.setSize(10);

			Font fonteLinhas11_B = new Font(pdf, CoreFont.HELVETICA_BOLD);
			fonteLinhas11_B.setSize(11);

			Font fonteLinhas12_B = new Font(pdf, CoreFont.HELVETICA_BOLD);
			fonteLinhas12_B.setSize(12);

			// A new portrait A4 page per boleto; the counter increments with it so the footer
			// number matches.
			Page page = new Page(pdf, A4.PORTRAIT);
			paginas++;

			// Spacing unit for the instruction header: the title uses ten units (20 points) above
			// it, the body lines one unit (2 points) between them.
			int CONFIGURACOES_ESP_Y_LINHA = 2;
			Font fontConfiguracoesImpressaoTitulo = new Font(pdf, CoreFont.HELVETICA);
			fontConfiguracoesImpressaoTitulo.setSize(12);

			float y_configuracoesImpressao = 0;

			TextLine lineConfiguracoesImpressaoTitulo = new TextLine(fontConfiguracoesImpressaoTitulo, "Instruções de Impressão");
			lineConfiguracoesImpressaoTitulo.setFont(fontConfiguracoesImpressaoTitulo);
			// Centers the title with x = (page width - text width) / 2; the y argument both
			// positions the line and advances the cursor to text height + 20.
			lineConfiguracoesImpressaoTitulo.setPosition((page.getWidth() / 2.0f) - (lineConfiguracoesImpressaoTitulo.getWidth() / 2.0f), y_configuracoesImpressao+=lineConfiguracoesImpressaoTitulo.getHeight()+10*CONFIGURACOES_ESP_Y_LINHA);
			lineConfiguracoesImpressaoTitulo.drawOn(page);

			Font fontConfiguracoesImpressaoInstrucoes = new Font(pdf, CoreFont.HELVETICA);
			fontConfiguracoesImpressaoInstrucoes.setSize(9);

			TextLine lineInstrucaoImpressaoJato = new TextLine(fontConfiguracoesImpressaoInstrucoes, "Imprima em impressora jato de tinta (ink jet) ou laser em qualidade normal ou alta (Não use modo econômico).");
			lineInstrucaoImpressaoJato.setFont(fontConfiguracoesImpressaoInstrucoes);
			// Each instruction line advances the cursor by its own height plus 2 before drawing,
			// so lines stack without overlapping.
			lineInstrucaoImpressaoJato.setPosition(10, y_configuracoesImpressao+=lineInstrucaoImpressaoJato.getHeight()+CONFIGURACOES_ESP_Y_LINHA);
			lineInstrucaoImpressaoJato.drawOn(page);

			TextLine lineInstrucaoImpressaoFolha = new TextLine(fontConfiguracoesImpressaoInstrucoes, "Utilize folha A4 (210 x 297 mm) ou Carta (216 x 279 mm) e margens mínimas esquerda e direita do formulário.");
			lineInstrucaoImpressaoFolha.setFont(fontConfiguracoesImpressaoInstrucoes);
			lineInstrucaoImpressaoFolha.setPosition(10, y_configuracoesImpressao+=lineInstrucaoImpressaoFolha.getHeight()+CONFIGURACOES_ESP_Y_LINHA);
			lineInstrucaoImpressaoFolha.drawOn(page);

			TextLine lineInstrucaoImpressaoCorte = new TextLine(fontConfiguracoesImpressaoInstrucoes, "Corte na linha indicada. Não rasure, risque, fure ou dobre a região onde se encontra o código de barras.");
			lineInstrucaoImpressaoCorte.setFont(fontConfiguracoesImpressaoInstrucoes);
			lineInstrucaoImpressaoCorte.setPosition(10, y_configuracoesImpressao+=lineInstrucaoImpressaoCorte.getHeight()+CONFIGURACOES_ESP_Y_LINHA);
			lineInstrucaoImpressaoCorte.drawOn(page);

			TextLine lineConfiguracoesLinhaDigitavel1 = new TextLine(fontConfiguracoesImpressaoInstrucoes, "Caso tenha problemas ao imprimir, copie a seqüencia numérica abaixo e pague no caixa eletrônico ou no internet banking");
			lineConfiguracoesLinhaDigitavel1.setFont(fontConfiguracoesImpressaoInstrucoes);
			lineConfiguracoesLinhaDigitavel1.setPosition(10, y_configuracoesImpressao+=lineConfiguracoesLinhaDigitavel1.getHeight()+ CONFIGURACOES_ESP_Y_LINHA);
			lineConfiguracoesLinhaDigitavel1.drawOn(page);

			TextLine lineConfiguracoesLinhaDigitavel2 = new TextLine(fontConfiguracoesImpressaoInstrucoes, "Linha digitável: " + linha_digitavel);
			lineConfiguracoesLinhaDigitavel2.setFont(fontConfiguracoesImpressaoInstrucoes);
			// The digitable line gets ten points of extra gap (5 units) and advances by the
			// previous line's height; the value is printed so the boleto can still be paid when
			// the barcode cannot be read, as the line above tells the reader.
			lineConfiguracoesLinhaDigitavel2.setPosition(10, y_configuracoesImpressao+=lineConfiguracoesLinhaDigitavel1.getHeight()+5*CONFIGURACOES_ESP_Y_LINHA);
			lineConfiguracoesLinhaDigitavel2.drawOn(page);

			TextLine lineConfiguracoesValor = new TextLine(fontConfiguracoesImpressaoInstrucoes, "Valor: " + valor);
			lineConfiguracoesValor.setFont(fontConfiguracoesImpressaoInstrucoes);
			lineConfiguracoesValor.setPosition(10, y_configuracoesImpressao+=lineConfiguracoesLinhaDigitavel2.getHeight()+ CONFIGURACOES_ESP_Y_LINHA);
			lineConfiguracoesValor.drawOn(page);

			TextLine textLineReciboPagador = new TextLine(fonteLinhas8B, "Recibo do pagador");
			textLineReciboPagador.setFont(fonteLinhas8B);

			// Thin pen and a dash pattern in PDF dash-array syntax draw the dashed separator; the
			// pattern is reset to solid right after the line so later borders and lines are not
			// dashed.
			page.setPenWidth(0.25f);
			page.setLinePattern("[3] 0");

			y_configuracoesImpressao+=7;

			// Dashed rule across the page with 10-point margins on both sides, 7 points below the
			// last instruction line.
			page.drawLine(10, y_configuracoesImpressao, page.getWidth() - 10, y_configuracoesImpressao);

			page.setLinePattern("[] 0");

			// Right-aligned 10 points from the page edge: x = page width - text width - 10.
			textLineReciboPagador.setPosition((page.getWidth() - textLineReciboPagador.getWidth()) - 10, y_configuracoesImpressao+=textLineReciboPagador.getHeight()+5);
			textLineReciboPagador.drawOn(page);

			/**********************************************************************************/
			// Definindo informações do cedente (sacador/avalista)
			/**********************************************************************************/

			final int COLUNA1_X = 15;
			// Left and right column x positions for the drawer/guarantor block; right-column lines
			// reuse the current cursor, so they sit on the same row as the left-column line just
			// drawn.
			final int COLUNA3_X = 397;

			// The drawer/guarantor is the unit's configured person and is assumed to be present
			// with name, documents, addresses, e-mails and phones lists.
			String nome_sacador_avalista = sacador_avalista.getNOME();

			TextLine textLineSacadorAvalistaNome = new TextLine(fontConfiguracoesImpressaoInstrucoes, nome_sacador_avalista);
			textLineSacadorAvalistaNome.setFont(fontConfiguracoesImpressaoInstrucoes);
			textLineSacadorAvalistaNome.setPosition(COLUNA1_X,y_configuracoesImpressao+=textLineSacadorAvalistaNome.getHeight()+4);
			textLineSacadorAvalistaNome.drawOn(page);

			String label_documento1 = "";
			String label_documento2 = "";

			// Document labels depend on the person's codes: nationality "B" with type "J" prints
			// CNPJ/IE, nationality "B" with any other type prints CPF/RG, and other nationalities
			// get neutral labels.
			if(sacador_avalista.getNACIONALIDADE().equals("B"))
			{
				if(sacador_avalista.getTIPO_PESSOA().equals("J"))
				{
					label_documento1 = "CNPJ";
					label_documento2 = "IE";
				}
				else
				{
					label_documento1 = "CPF";
					label_documento2 = "RG";
				}
			}
			else
			{
				label_documento1 = "Documento 1";
				label_documento2 = "Documento 2";
			}


			// Drawn in the right column on the name's row; an empty document prints nothing and
			// leaves that space blank.
			if(!sacador_avalista.getDOCUMENTO().isEmpty())
			{
				String documento1 = label_documento1 + ": " + sacador_avalista.getDOCUMENTO();

				TextLine textLineSacadorAvalistaDoc = new TextLine(fontConfiguracoesImpressaoInstrucoes, documento1);
				textLineSacadorAvalistaDoc.setFont(fontConfiguracoesImpressaoInstrucoes);
				textLineSacadorAvalistaDoc.setPosition(COLUNA3_X,y_configuracoesImpressao);
				textLineSacadorAvalistaDoc.drawOn(page);
			}

			// When there is no address the cursor still advances by one line height, so the
			// right-column items below keep their rows and the tables start at the same height.
			if(!sacador_avalista.getENDERECOS().isEmpty())
			{
				String endereco_sac_av = sacador_avalista.getENDERECOS().get(0).getENDERECO() + ", " + sacador_avalista.getENDERECOS().get(0).getNUMERO() + (!sacador_avalista.getENDERECOS().get(0).getCOMPLEMENTO().isEmpty() ? " - " + sacador_avalista.getENDERECOS().get(0).getCOMPLEMENTO() : "") + " - " + sacador_avalista.getENDERECOS().get(0).getBAIRRO();

				TextLine textLineSacadorAvalistaEndereco = new TextLine(fontConfiguracoesImpressaoInstrucoes, endereco_sac_av);
				textLineSacadorAvalistaEndereco.setFont(fontConfiguracoesImpressaoInstrucoes);
				textLineSacadorAvalistaEndereco.setPosition(COLUNA1_X,y_configuracoesImpressao+=textLineSacadorAvalistaEndereco.getHeight());
				textLineSacadorAvalistaEndereco.drawOn(page);
			}
			else
				y_configuracoesImpressao+=textLineSacadorAvalistaNome.getHeight();

			// The second document shares the address row in the right column.
			if(!sacador_avalista.getDOCUMENTO2().isEmpty())
			{
				String documento2 = label_documento2 + ": " + sacador_avalista.getDOCUMENTO2();

				TextLine textLineSacAvDoc2 = new TextLine(fontConfiguracoesImpressaoInstrucoes, documento2);
				textLineSacAvDoc2.setFont(fontConfiguracoesImpressaoInstrucoes);
				textLineSacAvDoc2.setPosition(COLUNA3_X,y_configuracoesImpressao);
				textLineSacAvDoc2.drawOn(page);
			}

			if(!sacador_avalista.getENDERECOS().isEmpty())
			{
				// CEP, city and state of the first address; skipped with the same one-line advance
				// when there are no addresses.
				String cep_cidade = "CEP " + sacador_avalista.getENDERECOS().get(0).getCEP() + " - " + sacador_avalista.getENDERECOS().get(0).getCIDADE().getNOME() + " - " + sacador_avalista.getENDERECOS().get(0).getESTADO().getSIGLA();

				TextLine textLineSacAvCep_cidade = new TextLine(fontConfiguracoesImpressaoInstrucoes, cep_cidade);
				textLineSacAvCep_cidade.setFont(fontConfiguracoesImpressaoInstrucoes);
				textLineSacAvCep_cidade.setPosition(COLUNA1_X,y_configuracoesImpressao+=textLineSacAvCep_cidade.getHeight());
				textLineSacAvCep_cidade.drawOn(page);
			}
			else
				y_configuracoesImpressao+=textLineSacadorAvalistaNome.getHeight();

			// First e-mail only; an empty list again advances the cursor by one line.
			if(!sacador_avalista.getEMAILS().isEmpty())
			{
				String email = "Email: " + sacador_avalista.getEMAILS().get(0).getEMAIL();

				TextLine textLineSacAvEmail = new TextLine(fontConfiguracoesImpressaoInstrucoes, email);
				textLineSacAvEmail.setFont(fontConfiguracoesImpressaoInstrucoes);
				textLineSacAvEmail.setPosition(COLUNA1_X,y_configuracoesImpressao+=textLineSacAvEmail.getHeight());
				textLineSacAvEmail.drawOn(page);
			}
			else
				y_configuracoesImpressao+=textLineSacadorAvalistaNome.getHeight();

			// The phone shares the e-mail row in the right column and does not advance the cursor.
			if(!sacador_avalista.getTELEFONES().isEmpty())
			{
				String tel_sac_av = "Fone (" + sacador_avalista.getTELEFONE().getDDD() + ") " + sacador_avalista.getTELEFONE().getTELEFONE();

				TextLine textLineSacAvTelefone = new TextLine(fontConfiguracoesImpressaoInstrucoes, tel_sac_av);
				textLineSacAvTelefone.setFont(fontConfiguracoesImpressaoInstrucoes);
				textLineSacAvTelefone.setPosition(COLUNA3_X,y_configuracoesImpressao);
				textLineSacAvTelefone.drawOn(page);
			}

			/**********************************************************************************/
			//Beneficiário
			/**********************************************************************************/

			final int BNB_PAD = 10;
			// BNB_PAD is the left x of every slip table and BNB_ESPACAMENTO_TABELA + 10 (27
			// points) is the usual step from one two-row table to the next.
			final int BNB_ESPACAMENTO_TABELA = 17;

			// Every box of the form is a PDFjet table with a header row of labels in regular
			// 8-point type and a value row in bold. The integer flags given to setBorder and
			// setTextAlignment are reused unchanged across all tables so the boxes line up; change
			// them together.
			Table table_beneficiario = new Table();
			List<List<Cell>> data_beneficiario = new ArrayList<List<Cell>>();

			/* Cabeçalho 1 */
			List<Cell> cabecalho_1_table_beneficiario = new ArrayList<>();
			cabecalho_1_table_beneficiario.add(new Cell(fonteLinhas8, "Beneficiário"));
			cabecalho_1_table_beneficiario.add(new Cell(fonteLinhas8, tipo_conta));
			cabecalho_1_table_beneficiario.add(new Cell(fonteLinhas8, "Espécie"));
			cabecalho_1_table_beneficiario.add(new Cell(fonteLinhas8, "Quantidade"));
			cabecalho_1_table_beneficiario.add(new Cell(fonteLinhas8, "Nosso número"));

			for(Cell cell : cabecalho_1_table_beneficiario)
				cell.setBorder(131072, false);

			data_beneficiario.add(cabecalho_1_table_beneficiario);

			/* Linha 1 */
			List<Cell> linha_1_table_beneficiario = new ArrayList<>();
			linha_1_table_beneficiario.add(new Cell(fonteLinhas8B, beneficiario_nome_exibicao));

			linha_1_table_beneficiario.add(new Cell(fonteLinhas8B, agencia_cedente));
			linha_1_table_beneficiario.add(new Cell(fonteLinhas8B, "R$"));
			linha_1_table_beneficiario.add(new Cell(fonteLinhas8B, ""));

			Cell nossoNumeroCell = new Cell(fonteLinhas8B, nosso_numero);
			nossoNumeroCell.setTextAlignment(2097152);
			linha_1_table_beneficiario.add(nossoNumeroCell);

			for(Cell cell : linha_1_table_beneficiario)
				cell.setBorder(65536, false);

			data_beneficiario.add(linha_1_table_beneficiario);

			// The second argument marks the first row as the header row.
			table_beneficiario.setData(data_beneficiario, 1);
			// Column widths add up to 550 points (210 + 125 + 45 + 45 + 125), the total every
			// table on the page uses, so all boxes span x 10 to 560.
			table_beneficiario.setColumnWidth(0, 210);
			table_beneficiario.setColumnWidth(1, 125);
			table_beneficiario.setColumnWidth(2, 45);
			table_beneficiario.setColumnWidth(3, 45);
			table_beneficiario.setColumnWidth(4, 125);
			// Lets long values wrap inside their column instead of widening it, keeping the
			// 550-point total.
			table_beneficiario.wrapAroundCellText();

			// The first receipt table starts 10 points below the drawer/guarantor block.
			table_beneficiario.setPosition(BNB_PAD, y_configuracoesImpressao+=BNB_PAD);
			table_beneficiario.drawOn(page);

			Table table_endereco = new Table();
			List<List<Cell>> data_endereco = new ArrayList<List<Cell>>();

			/* Cabeçalho 1 */
			List<Cell> cabecalho_1_table_endereco = new ArrayList<>();
			// Beneficiary address box: street line, state abbreviation and CEP.
			cabecalho_1_table_endereco.add(new Cell(fonteLinhas8, "Endereço do Beneficiário"));
			cabecalho_1_table_endereco.add(new Cell(fonteLinhas8, "UF"));
			cabecalho_1_table_endereco.add(new Cell(fonteLinhas8, "CEP"));

			for(Cell cell : cabecalho_1_table_endereco)
			{
				cell.setBorder(131072, false);
				cell.setBorder(65536, false);
			}

			data_endereco.add(cabecalho_1_table_endereco);

			/* Linha 1 */
			List<Cell> linha_1_table_endereco = new ArrayList<>();
			linha_1_table_endereco.add(new Cell(fonteLinhas8B, endereco_beneficiario));
			linha_1_table_endereco.add(new Cell(fonteLinhas8B, UF));

			Cell cepCell = new Cell(fonteLinhas8B, cep_beneficiario);
			cepCell.setTextAlignment(2097152);

			linha_1_table_endereco.add(cepCell);

			for(Cell cell : linha_1_table_endereco)
				cell.setBorder(65536, false);

			data_endereco.add(linha_1_table_endereco);

			table_endereco.setData(data_endereco, 1);
			// 335 + 45 + 170 = 550, matching the other tables.
			table_endereco.setColumnWidth(0, 335);
			table_endereco.setColumnWidth(1, 45);
			table_endereco.setColumnWidth(2, 170);
			table_endereco.wrapAroundCellText();

			// Each following receipt table moves the cursor 27 points, enough to clear the
			// previous two-row table.
			table_endereco.setPosition(BNB_PAD, y_configuracoesImpressao+=BNB_ESPACAMENTO_TABELA+10);
			table_endereco.drawOn(page);

			Table table_documento = new Table();
			List<List<Cell>> data_table_documento = new ArrayList<List<Cell>>();

			/* Cabeçalho 1 */
			List<Cell> cabecalho_1_table_documento = new ArrayList<>();
			// Document box with document number, beneficiary document, due date and value; its
			// widths are 140 + 120 + 120 + 170 = 550.
			cabecalho_1_table_documento.add(new Cell(fonteLinhas8, "Número do documento"));
			cabecalho_1_table_documento.add(new Cell(fonteLinhas8, "CPF/CNPJ"));
			cabecalho_1_table_documento.add(new Cell(fonteLinhas8, "Vencimento"));
			cabecalho_1_table_documento.add(new Cell(fonteLinhas8, "Valor do documento"));

			for(Cell cell : cabecalho_1_table_documento)
			{
				cell.setBorder(131072, false);
				cell.setBorder(65536, false);
			}

			data_table_documento.add(cabecalho_1_table_documento);

			/* Linha 1 */
			List<Cell> linha_1_table_documento = new ArrayList<>();
			linha_1_table_documento.add(new Cell(fonteLinhas8B, num_documento));
			linha_1_table_documento.add(new Cell(fonteLinhas8B, documento_beneficiario));
			linha_1_table_documento.add(new Cell(fonteLinhas8B, data_vencimento));

			Cell valorCell = new Cell(fonteLinhas8B, valor);
			valorCell.setTextAlignment(2097152);

			linha_1_table_documento.add(valorCell);

			for(Cell cell : linha_1_table_documento)
				cell.setBorder(65536, false);

			data_table_documento.add(linha_1_table_documento);

			table_documento.setData(data_table_documento, 1);
			table_documento.setColumnWidth(0, 140);
			table_documento.setColumnWidth(1, 120);
			table_documento.setColumnWidth(2, 120);
			table_documento.setColumnWidth(3, 170);
			table_documento.wrapAroundCellText();

			table_documento.setPosition(BNB_PAD, y_configuracoesImpressao+=BNB_ESPACAMENTO_TABELA+10);
			table_documento.drawOn(page);

			Table table_instrucao = new Table();
			List<List<Cell>> data_instrucao = new ArrayList<List<Cell>>();

			/* Cabeçalho 1 */
			List<Cell> cabecalho_1_table_instrucao = new ArrayList<>();
			// Deduction and addition columns are printed with empty values; widths 100 + 95 + 90 +
			// 95 + 170 = 550.
			cabecalho_1_table_instrucao.add(new Cell(fonteLinhas8, "(-) Desconto / Abatimentos"));
			cabecalho_1_table_instrucao.add(new Cell(fonteLinhas8, "(-) Outras deduções"));
			cabecalho_1_table_instrucao.add(new Cell(fonteLinhas8, "(+) Mora / Multa"));
			cabecalho_1_table_instrucao.add(new Cell(fonteLinhas8, "(+) Outros acréscimos"));
			cabecalho_1_table_instrucao.add(new Cell(fonteLinhas8, "(=) Valor cobrado"));

			for(Cell cell : cabecalho_1_table_instrucao)
			{
				cell.setBorder(131072, false);
				cell.setBorder(65536, false);
			}

			data_instrucao.add(cabecalho_1_table_instrucao);

			/* Linha 1 */
			List<Cell> linha_1_table_instrucao = new ArrayList<>();
			linha_1_table_instrucao.add(new Cell(fonteLinhas8B, ""));
			linha_1_table_instrucao.add(new Cell(fonteLinhas8B, ""));
			linha_1_table_instrucao.add(new Cell(fonteLinhas8B, ""));
			linha_1_table_instrucao.add(new Cell(fonteLinhas8B, ""));
			linha_1_table_instrucao.add(new Cell(fonteLinhas8B, ""));

			for(Cell cell : linha_1_table_instrucao)
				cell.setBorder(65536, false);

			data_instrucao.add(linha_1_table_instrucao);

			table_instrucao.setData(data_instrucao, 1);
			table_instrucao.setColumnWidth(0, 100);
			table_instrucao.setColumnWidth(1, 95);
			table_instrucao.setColumnWidth(2, 90);
			table_instrucao.setColumnWidth(3, 95);
			table_instrucao.setColumnWidth(4, 170);
			table_instrucao.wrapAroundCellText();

			table_instrucao.setPosition(BNB_PAD, y_configuracoesImpressao+=BNB_ESPACAMENTO_TABELA+10);
			table_instrucao.drawOn(page);

			Table table_pagador = new Table();
			List<List<Cell>> data_pagador = new ArrayList<List<Cell>>();

			/* Cabeçalho 1 */
			List<Cell> cabecalho_1_table_pagador = new ArrayList<>();
			// Receipt payer box: a single 550-point column holding only the payer's name, unlike
			// the slip's payer box that adds document and address.
			cabecalho_1_table_pagador.add(new Cell(fonteLinhas8, "Pagador"));

			for(Cell cell : cabecalho_1_table_pagador)
			{
				cell.setBorder(131072, false);
				cell.setBorder(65536, false);
			}

			data_pagador.add(cabecalho_1_table_pagador);

			/* Linha 1 */
			List<Cell> linha_1_table_pagador = new ArrayList<>();
			linha_1_table_pagador.add(new Cell(fonteLinhas8B, nome_pagador));

			for(Cell cell : linha_1_table_pagador)
				cell.setBorder(65536, false);

			data_pagador.add(linha_1_table_pagador);

			table_pagador.setData(data_pagador, 1);
			table_pagador.setColumnWidth(0, 550);
			table_pagador.wrapAroundCellText();

			table_pagador.setPosition(BNB_PAD, y_configuracoesImpressao+=BNB_ESPACAMENTO_TABELA+10);
			table_pagador.drawOn(page);

			TextLine lineDemonstrativo = new TextLine(fonteLinhas8, "Demonstrativo");
			lineDemonstrativo.setFont(fonteLinhas8);
			// The receipt's footer labels sit 38 points below the payer box; the mechanical
			// authentication label shares that row, right-aligned 40 points from the edge.
			lineDemonstrativo.setPosition(BNB_PAD, y_configuracoesImpressao+=38);
			lineDemonstrativo.drawOn(page);

			TextLine textDemonstrativoFI = new TextLine(fonteLinhas8, "Autenticação mecânica");
			textDemonstrativoFI.setFont(fonteLinhas8);
			textDemonstrativoFI.setPosition((page.getWidth() - textDemonstrativoFI.getWidth()) - 40, y_configuracoesImpressao);
			textDemonstrativoFI.drawOn(page);

			TextLine textCorte = new TextLine(fonteLinhas8, "Corte na linha pontilhada");
			textCorte.setFont(fonteLinhas8);
			// The cut hint goes 30 points lower, then the dashed separator is drawn one text
			// height below it, splitting the receipt from the compensation slip.
			textCorte.setPosition((page.getWidth() - textCorte.getWidth()) - 10, y_configuracoesImpressao+=30);
			textCorte.drawOn(page);

			page.setPenWidth(0.25f);
			page.setLinePattern("[3] 0");

			y_configuracoesImpressao+=textDemonstrativoFI.getHeight();

			page.drawLine(10, y_configuracoesImpressao, page.getWidth() - 10, y_configuracoesImpressao);

			page.setLinePattern("[] 0");

			/***********************************************************************************/
			//Inicio das tabelas
			/***********************************************************************************/

			Table table_cod_ = new Table();
			// Slip header row: bank name, bank code with check digit, and digitable line in a
			// single row of widths 135 + 50 + 365 = 550.
			List<List<Cell>> data_cod_ = new ArrayList<List<Cell>>();

			/* Linha */
			List<Cell> linha_1_table_cod_ = new ArrayList<>();

			Cell bancoCell = new Cell(fonteLinhas11_B, banco);
			bancoCell.setBorder(262144, false);
			bancoCell.setBorder(65536, false);

			linha_1_table_cod_.add(bancoCell);

			Cell bancoECodigoDVCell = new Cell(fonteLinhas12_B, banco_e_dv);
			bancoECodigoDVCell.setBorder(65536, false);
			bancoECodigoDVCell.setTextAlignment(1048576);
			linha_1_table_cod_.add(bancoECodigoDVCell);

			Cell linhaDigitavelCell = new Cell(fonteLinhas10B, linha_digitavel);
			linhaDigitavelCell.setTextAlignment(2097152);
			linhaDigitavelCell.setBorder(65536, false);
			linhaDigitavelCell.setBorder(524288, false);

			linha_1_table_cod_.add(linhaDigitavelCell);

			data_cod_.add(linha_1_table_cod_);

			table_cod_.setData(data_cod_, 1);
			table_cod_.setColumnWidth(0, 135);
			table_cod_.setColumnWidth(1, 50);
			table_cod_.setColumnWidth(2, 365);
			table_cod_.wrapAroundCellText();

			// The slip header sits 20 points (17 + 3) below the dashed cut line.
			table_cod_.setPosition(BNB_PAD, y_configuracoesImpressao+=(BNB_ESPACAMENTO_TABELA + 3));
			table_cod_.drawOn(page);

			Table table_local = new Table();
			List<List<Cell>> data_local = new ArrayList<List<Cell>>();

			/* Cabeçalho 1 */
			List<Cell> cabecalho_1_table_local = new ArrayList<>();
			// Payment place and due date; widths 380 + 170 = 550.
			cabecalho_1_table_local.add(new Cell(fonteLinhas8, "Local de pagamento"));
			cabecalho_1_table_local.add(new Cell(fonteLinhas8, "Vencimento"));

			for(Cell cell : cabecalho_1_table_local)
			{
				cell.setBorder(131072, false);
				cell.setBorder(65536, false);
			}

			data_local.add(cabecalho_1_table_local);

			/* Linha 1 */
			List<Cell> linha_1_table_local = new ArrayList<>();

			String local_pagamento = boleto.getLOCAL_PAGAMENTO();
			linha_1_table_local.add(new Cell(fonteLinhas8B, local_pagamento));

			Cell vencimentoCell = new Cell(fonteLinhas8B, data_vencimento);
			vencimentoCell.setTextAlignment(2097152);
			linha_1_table_local.add(vencimentoCell);

			for(Cell cell : linha_1_table_local)
				cell.setBorder(65536, false);

			data_local.add(linha_1_table_local);

			table_local.setData(data_local, 1);
			table_local.setColumnWidth(0, 380);
			table_local.setColumnWidth(1, 170);
			table_local.wrapAroundCellText();

			// The header table has a single row, so the next box starts only 17.5 points lower
			// instead of the 27 used after two-row tables.
			table_local.setPosition(BNB_PAD, y_configuracoesImpressao+=17.5f);
			table_local.drawOn(page);

			Table table_beneficiario_linha2 = new Table();
			List<List<Cell>> data_beneficiario_linha2 = new ArrayList<List<Cell>>();

			/* Cabeçalho 1 */
			List<Cell> cabecalho_1_table_beneficiario_linha2 = new ArrayList<>();
			// Second beneficiary box on the slip, adding the beneficiary document that the receipt
			// shows in a separate table.
			cabecalho_1_table_beneficiario_linha2.add(new Cell(fonteLinhas8, "Beneficiário"));
			cabecalho_1_table_beneficiario_linha2.add(new Cell(fonteLinhas8, "CPF/CNPJ"));
			// Same tipo_conta label as the receipt, so both halves describe the agency field the
			// same way.
			cabecalho_1_table_beneficiario_linha2.add(new Cell(fonteLinhas8, tipo_conta));

			for(Cell cell : cabecalho_1_table_beneficiario_linha2)
			{
				cell.setBorder(131072, false);
				cell.setBorder(65536, false);
			}

			data_beneficiario_linha2.add(cabecalho_1_table_beneficiario_linha2);

			/* Linha 1 */
			List<Cell> linha_1_table_beneficiario_linha2 = new ArrayList<>();
			linha_1_table_beneficiario_linha2.add(new Cell(fonteLinhas8B, beneficiario_nome_exibicao));
			linha_1_table_beneficiario_linha2.add(new Cell(fonteLinhas8B, documento_beneficiario));

			Cell agenciaCedenteCell = new Cell(fonteLinhas8B, agencia_cedente);
			agenciaCedenteCell.setTextAlignment(2097152);

			linha_1_table_beneficiario_linha2.add(agenciaCedenteCell);

			for(Cell cell : linha_1_table_beneficiario_linha2)
				cell.setBorder(65536, false);

			data_beneficiario_linha2.add(linha_1_table_beneficiario_linha2);

			table_beneficiario_linha2.setData(data_beneficiario_linha2, 1);
			// 255 + 125 + 170 = 550.
			table_beneficiario_linha2.setColumnWidth(0, 255);
			table_beneficiario_linha2.setColumnWidth(1, 125);
			table_beneficiario_linha2.setColumnWidth(2, 170);
			table_beneficiario_linha2.wrapAroundCellText();

			table_beneficiario_linha2.setPosition(BNB_PAD, y_configuracoesImpressao+=BNB_ESPACAMENTO_TABELA+10);
			table_beneficiario_linha2.drawOn(page);

			Table table_documento_linha2 = new Table();
			List<List<Cell>> data_documento_linha2 = new ArrayList<List<Cell>>();

			/* Cabeçalho 1 */
			List<Cell> cabecalho_1_table_documento_linha2 = new ArrayList<>();
			cabecalho_1_table_documento_linha2.add(new Cell(fonteLinhas8, "Data do documento"));
			cabecalho_1_table_documento_linha2.add(new Cell(fonteLinhas8, "No documento"));
			cabecalho_1_table_documento_linha2.add(new Cell(fonteLinhas8, "Espécie doc."));
			cabecalho_1_table_documento_linha2.add(new Cell(fonteLinhas8, "Aceite"));
			cabecalho_1_table_documento_linha2.add(new Cell(fonteLinhas8, "Data processamento"));
			cabecalho_1_table_documento_linha2.add(new Cell(fonteLinhas8, "Nosso número"));

			for(Cell cell : cabecalho_1_table_documento_linha2)
			{
				cell.setBorder(131072, false);
				cell.setBorder(65536, false);
			}

			data_documento_linha2.add(cabecalho_1_table_documento_linha2);

			/* Linha 1 */
			List<Cell> linha_1_table_documento_linha2 = new ArrayList<>();
			linha_1_table_documento_linha2.add(new Cell(fonteLinhas8B, data_documento));
			linha_1_table_documento_linha2.add(new Cell(fonteLinhas8B, num_documento));
			// Document species and acceptance are fixed literals, not values read from the boleto.
			linha_1_table_documento_linha2.add(new Cell(fonteLinhas8B, "DM"));
			linha_1_table_documento_linha2.add(new Cell(fonteLinhas8B, "N"));
			linha_1_table_documento_linha2.add(new Cell(fonteLinhas8B, data_processamento));

			Cell nossoNumeroDLinha2Cell = new Cell(fonteLinhas8B, nosso_numero);
			nossoNumeroDLinha2Cell.setTextAlignment(2097152);

			linha_1_table_documento_linha2.add(nossoNumeroDLinha2Cell);

			for(Cell cell : linha_1_table_documento_linha2)
				cell.setBorder(65536, false);

			data_documento_linha2.add(linha_1_table_documento_linha2);

			table_documento_linha2.setData(data_documento_linha2, 1);
			// 95 + 95 + 55 + 40 + 95 + 170 = 550.
			table_documento_linha2.setColumnWidth(0, 95);
			table_documento_linha2.setColumnWidth(1, 95);
			table_documento_linha2.setColumnWidth(2, 55);
			table_documento_linha2.setColumnWidth(3, 40);
			table_documento_linha2.setColumnWidth(4, 95);
			table_documento_linha2.setColumnWidth(5, 170);
			table_documento_linha2.wrapAroundCellText();

			table_documento_linha2.setPosition(BNB_PAD, y_configuracoesImpressao+=BNB_ESPACAMENTO_TABELA+10);
			table_documento_linha2.drawOn(page);

			Table table_uso_do_banco = new Table();
			List<List<Cell>> data_uso_do_banco = new ArrayList<List<Cell>>();

			/* Cabeçalho 1 */
			List<Cell> cabecalho_1_table_uso_do_banco = new ArrayList<>();
			// Bank-use box; its widths 95 + 55 + 40 + 95 + 95 + 170 also total 550.
			cabecalho_1_table_uso_do_banco.add(new Cell(fonteLinhas8, "Uso do banco"));
			cabecalho_1_table_uso_do_banco.add(new Cell(fonteLinhas8, "Carteira"));
			cabecalho_1_table_uso_do_banco.add(new Cell(fonteLinhas8, "Espécie"));
			cabecalho_1_table_uso_do_banco.add(new Cell(fonteLinhas8, "Quantidade"));
			cabecalho_1_table_uso_do_banco.add(new Cell(fonteLinhas8, "Valor"));
			cabecalho_1_table_uso_do_banco.add(new Cell(fonteLinhas8, "(=) Valor documento"));

			for(Cell cell : cabecalho_1_table_uso_do_banco)
			{
				cell.setBorder(131072, false);
				cell.setBorder(65536, false);
			}

			data_uso_do_banco.add(cabecalho_1_table_uso_do_banco);

			/* Linha 1 */
			List<Cell> linha_1_table_uso_do_banco = new ArrayList<>();

			// Bank-use, quantity and value columns stay empty; only wallet, currency and document
			// value are filled.
			linha_1_table_uso_do_banco.add(new Cell(fonteLinhas8B, ""));
			linha_1_table_uso_do_banco.add(new Cell(fonteLinhas8B, carteira));
			linha_1_table_uso_do_banco.add(new Cell(fonteLinhas8B, "R$"));
			linha_1_table_uso_do_banco.add(new Cell(fonteLinhas8B, ""));
			linha_1_table_uso_do_banco.add(new Cell(fonteLinhas8B, ""));

			Cell valorDocLinha1Cell = new Cell(fonteLinhas8B, valor);
			valorDocLinha1Cell.setTextAlignment(2097152);
			linha_1_table_uso_do_banco.add(valorDocLinha1Cell);

			for(Cell cell : linha_1_table_uso_do_banco)
				cell.setBorder(65536, false);

			data_uso_do_banco.add(linha_1_table_uso_do_banco);

			table_uso_do_banco.setData(data_uso_do_banco, 1);
			table_uso_do_banco.setColumnWidth(0, 95);
			table_uso_do_banco.setColumnWidth(1, 55);
			table_uso_do_banco.setColumnWidth(2, 40);
			table_uso_do_banco.setColumnWidth(3, 95);
			table_uso_do_banco.setColumnWidth(4, 95);
			table_uso_do_banco.setColumnWidth(5, 170);
			table_uso_do_banco.wrapAroundCellText();

			table_uso_do_banco.setPosition(BNB_PAD, y_configuracoesImpressao+=BNB_ESPACAMENTO_TABELA+10);
			table_uso_do_banco.drawOn(page);

			// Four instruction tables stack the seven slots in the left 380-point column while the
			// right 170-point column carries the deduction and addition labels: slot 0 goes in
			// table 1's value row, then slots 1-2, 3-4 and 5-6 in the header and value rows of
			// tables 2, 3 and 4.
			Table table_instrução_1 = new Table();
			List<List<Cell>> data_instrucao_1 = new ArrayList<List<Cell>>();

			/* Cabeçalho 1 */
			List<Cell> cabecalho_1_table_instrucao_1 = new ArrayList<>();
			// The left header of the first table is the instruction title in the 7-point font.
			cabecalho_1_table_instrucao_1.add(new Cell(fonteLinhas6, "Instruções (Texto de responsabilidade do BENEFICIÁRIO)."));
			cabecalho_1_table_instrucao_1.add(new Cell(fonteLinhas8, "(-) Desconto / Abatimentos"));

			for(Cell cell : cabecalho_1_table_instrucao_1)
			{
				cell.setBorder(131072, false);
				cell.setBorder(65536, false);
			}

			data_instrucao_1.add(cabecalho_1_table_instrucao_1);

			/* Linha 1 */
			List<Cell> linha_1_table_instrucao_1 = new ArrayList<>();

			String texto_instrucao_1 = cada_linha_instrucoes[0];
			Cell linha1Instrucao1TextoCell = new Cell(fonteLinhas8B, texto_instrucao_1);
			// The left text cells get the same extra setBorder call as the header cells, so all
			// seven instruction lines share one style down the column.
			linha1Instrucao1TextoCell.setBorder(131072, false);
			linha_1_table_instrucao_1.add(linha1Instrucao1TextoCell);

			Cell linha1Instrucao1Cell = new Cell(fonteLinhas8B, "");
			linha1Instrucao1Cell.setTextAlignment(2097152);
			linha_1_table_instrucao_1.add(linha1Instrucao1Cell);

			for(Cell cell : linha_1_table_instrucao_1)
				cell.setBorder(65536, false);

			data_instrucao_1.add(linha_1_table_instrucao_1);

			table_instrução_1.setData(data_instrucao_1, 1);
			table_instrução_1.setColumnWidth(0, 380);
			table_instrução_1.setColumnWidth(1, 170);
			table_instrução_1.wrapAroundCellText();

			table_instrução_1.setPosition(BNB_PAD, y_configuracoesImpressao+=BNB_ESPACAMENTO_TABELA+10);
			table_instrução_1.drawOn(page);

			Table table_instrução_2 = new Table();
			List<List<Cell>> data_instrucao_2 = new ArrayList<List<Cell>>();

			/* Cabeçalho 1 */
			List<Cell> cabecalho_1_table_instrucao_2 = new ArrayList<>();
			// Slot 1 sits in the header row of the second table, beside the other-deductions
			// label.
			String texto_instrucao_2 = cada_linha_instrucoes[1];
			cabecalho_1_table_instrucao_2.add(new Cell(fonteLinhas8B, texto_instrucao_2));
			cabecalho_1_table_instrucao_2.add(new Cell(fonteLinhas8, "(-) Outras deduções"));

			for(Cell cell : cabecalho_1_table_instrucao_2)
			{
				cell.setBorder(131072, false);
				cell.setBorder(65536, false);
			}

			data_instrucao_2.add(cabecalho_1_table_instrucao_2);

			/* Linha 1 */
			List<Cell> linha_1_table_instrucao_2 = new ArrayList<>();

			// Slot 2 fills the value row of the second table.
			String texto_instrucao_3 = cada_linha_instrucoes[2];
			Cell linha1Instrucao2TextoCell = new Cell(fonteLinhas8B, texto_instrucao_3);
			linha1Instrucao2TextoCell.setBorder(131072, false);
			linha_1_table_instrucao_2.add(linha1Instrucao2TextoCell);

			Cell linha1Instrucao2ValorCell = new Cell(fonteLinhas8B, "");
			linha1Instrucao2ValorCell.setTextAlignment(2097152);
			linha_1_table_instrucao_2.add(linha1Instrucao2ValorCell);

			for(Cell cell : linha_1_table_instrucao_2)
				cell.setBorder(65536, false);

			data_instrucao_2.add(linha_1_table_instrucao_2);

			table_instrução_2.setData(data_instrucao_2, 1);
			table_instrução_2.setColumnWidth(0, 380);
			table_instrução_2.setColumnWidth(1, 170);
			table_instrução_2.wrapAroundCellText();

			table_instrução_2.setPosition(BNB_PAD, y_configuracoesImpressao+=BNB_ESPACAMENTO_TABELA+10);
			table_instrução_2.drawOn(page);

			Table table_instrução_3 = new Table();
			List<List<Cell>> data_instrucao_3 = new ArrayList<List<Cell>>();

			/* Cabeçalho 1 */
			List<Cell> cabecalho_1_table_instrucao_3 = new ArrayList<>();
			// Slot 3 sits in the header row of the third table, beside the late fee label.
			String texto_instrucao_4 = cada_linha_instrucoes[3];
			cabecalho_1_table_instrucao_3.add(new Cell(fonteLinhas8B, texto_instrucao_4));
			cabecalho_1_table_instrucao_3.add(new Cell(fonteLinhas8, "(+) Mora / Multa"));

			for(Cell cell : cabecalho_1_table_instrucao_3)
			{
				cell.setBorder(131072, false);
				cell.setBorder(65536, false);
			}

			data_instrucao_3.add(cabecalho_1_table_instrucao_3);

			/* Linha 1 */
			List<Cell> linha_1_table_instrucao_3 = new ArrayList<>();

			// Slot 4 fills the value row of the third table.
			String texto_instrucao_5 = cada_linha_instrucoes[4];
			Cell linha1Instrucao3TextoCell = new Cell(fonteLinhas8B, texto_instrucao_5);
			linha1Instrucao3TextoCell.setBorder(131072, false);
			linha_1_table_instrucao_3.add(linha1Instrucao3TextoCell);

			Cell linha1Instrucao3ValorCell = new Cell(fonteLinhas8B, "");
			linha1Instrucao3ValorCell.setTextAlignment(2097152);
			linha_1_table_instrucao_3.add(linha1Instrucao3ValorCell);

			for(Cell cell : linha_1_table_instrucao_3)
				cell.setBorder(65536, false);

			data_instrucao_3.add(linha_1_table_instrucao_3);

			table_instrução_3.setData(data_instrucao_3, 1);
			table_instrução_3.setColumnWidth(0, 380);
			table_instrução_3.setColumnWidth(1, 170);
			table_instrução_3.wrapAroundCellText();

			table_instrução_3.setPosition(BNB_PAD, y_configuracoesImpressao+=BNB_ESPACAMENTO_TABELA+10);
			table_instrução_3.drawOn(page);

			Table table_instrução_4 = new Table();
			List<List<Cell>> data_instrucao_4 = new ArrayList<List<Cell>>();

			/* Cabeçalho 1 */
			List<Cell> cabecalho_1_table_instrucao_4 = new ArrayList<>();
			// Slot 5 sits in the header row of the fourth table, beside the other-additions label.
			String texto_instrucao_6 = cada_linha_instrucoes[5];
			cabecalho_1_table_instrucao_4.add(new Cell(fonteLinhas8B, texto_instrucao_6));
			cabecalho_1_table_instrucao_4.add(new Cell(fonteLinhas8, "(+) Outros acréscimos"));

			for(Cell cell : cabecalho_1_table_instrucao_4)
			{
				cell.setBorder(131072, false);
				cell.setBorder(65536, false);
			}

			data_instrucao_4.add(cabecalho_1_table_instrucao_4);

			/* Linha 1 */
			List<Cell> linha_1_table_instrucao_4 = new ArrayList<>();

			// Slot 6, the last one, fills the value row of the fourth table.
			String texto_instrucao_7 = cada_linha_instrucoes[6];
			Cell linha1Instrucao4TextoCell = new Cell(fonteLinhas8B, texto_instrucao_7);
			linha1Instrucao4TextoCell.setBorder(131072, false);
			linha_1_table_instrucao_4.add(linha1Instrucao4TextoCell);

			Cell linha1Instrucao4ValorCell = new Cell(fonteLinhas8B, "");
			linha1Instrucao4ValorCell.setTextAlignment(2097152);
			linha_1_table_instrucao_4.add(linha1Instrucao4ValorCell);

			for(Cell cell : linha_1_table_instrucao_4)
				cell.setBorder(65536, false);

			data_instrucao_4.add(linha_1_table_instrucao_4);

			table_instrução_4.setData(data_instrucao_4, 1);
			table_instrução_4.setColumnWidth(0, 380);
			table_instrução_4.setColumnWidth(1, 170);
			table_instrução_4.wrapAroundCellText();

			table_instrução_4.setPosition(BNB_PAD, y_configuracoesImpressao+=BNB_ESPACAMENTO_TABELA+10);
			table_instrução_4.drawOn(page);

			Table table_valor_cobrado = new Table();
			List<List<Cell>> data_valor_cobrado = new ArrayList<List<Cell>>();

			/* Cabeçalho 1 */
			List<Cell> cabecalho_1_table_valor_cobrado = new ArrayList<>();
			// Final box: an empty text cell beside the charged value label.
			cabecalho_1_table_valor_cobrado.add(new Cell(fonteLinhas8B, ""));
			cabecalho_1_table_valor_cobrado.add(new Cell(fonteLinhas8, "(=) Valor cobrado"));

			for(Cell cell : cabecalho_1_table_valor_cobrado)
			{
				cell.setBorder(131072, false);
				cell.setBorder(65536, false);
			}

			data_valor_cobrado.add(cabecalho_1_table_valor_cobrado);

			/* Linha 1 */
			List<Cell> linha_1_table_valor_cobrado = new ArrayList<>();
			Cell linha1ValorCobradoTextoCell = new Cell(fonteLinhas8, "");
			// Passes true where the instruction cells passed false, ending the run of left cells
			// styled alike above it.
			linha1ValorCobradoTextoCell.setBorder(131072, true);
			linha_1_table_valor_cobrado.add(linha1ValorCobradoTextoCell);

			Cell linha1ValorCobradoCell = new Cell(fonteLinhas8B, "");
			linha1ValorCobradoCell.setTextAlignment(2097152);
			linha_1_table_valor_cobrado.add(linha1ValorCobradoCell);

			for(Cell cell : linha_1_table_valor_cobrado)
				cell.setBorder(65536, false);

			data_valor_cobrado.add(linha_1_table_valor_cobrado);

			table_valor_cobrado.setData(data_valor_cobrado, 1);
			table_valor_cobrado.setColumnWidth(0, 380);
			table_valor_cobrado.setColumnWidth(1, 170);
			table_valor_cobrado.wrapAroundCellText();

			table_valor_cobrado.setPosition(BNB_PAD, y_configuracoesImpressao+=BNB_ESPACAMENTO_TABELA+10);
			table_valor_cobrado.drawOn(page);

			// Slip payer box: one 550-point column with up to three rows - name with document,
			// street line, and CEP with city and state.
			Table table_cliente = new Table();
			List<List<Cell>> data_cliente = new ArrayList<List<Cell>>();

			/* Cabeçalho 1 */
			List<Cell> cabecalho_1_table_cliente = new ArrayList<>();
			cabecalho_1_table_cliente.add(new Cell(fonteLinhas8, "Pagador"));

			for(Cell cell : cabecalho_1_table_cliente)
			{
				cell.setBorder(131072, false);
				cell.setBorder(65536, false);
			}

			data_cliente.add(cabecalho_1_table_cliente);

			/* Linha 1 */
			List<Cell> linha_1_table_cliente = new ArrayList<>();

			String tipo_documento_pagador = "";

			String nome_com_documento_pagador = "";

			// The document label is CPF only for TIPO_PESSOA "F"; any other type prints CNPJ. With
			// no document the name stands alone.
			if(!dadosPagador.getDOCUMENTO().isEmpty())
			{
				if(dadosPagador.getTIPO_PESSOA().equals("F"))
					tipo_documento_pagador = "CPF";
				else
					tipo_documento_pagador = "CNPJ";

				nome_com_documento_pagador = nome_pagador + ", " + tipo_documento_pagador + ": " + dadosPagador.getDOCUMENTO();
			}
			else
				nome_com_documento_pagador = nome_pagador;

			linha_1_table_cliente.add(new Cell(fonteLinhas8B, nome_com_documento_pagador));

			for(Cell cell : linha_1_table_cliente)
			{
				cell.setBorder(131072, false);
				cell.setBorder(65536, false);
			}

			data_cliente.add(linha_1_table_cliente);

			// Running height of the rows added to this table; the cursor is later moved by it
			// because the table's drawn height is not read back.
			float alturaAcumulada = linha_1_table_cliente.get(0).getHeight();

			/* Linha 2 */
			BNPessoaEndereco enderecoPagado = null;

			// The address whose CODIGO equals the record's ENDERECO is preferred; if none matches,
			// the client's default address from getENDERECO() is used, and a client without
			// addresses gets only the name row.
			if(!dadosPagador.getENDERECOS().isEmpty())
			{
				for(BNPessoaEndereco endereco : dadosPagador.getENDERECOS())
				{
					if(endereco.getCODIGO().equals(objCabecalhoPedido.getENDERECO()))
					{
						enderecoPagado = endereco;
						break;
					}
				}

				if(enderecoPagado == null)
					enderecoPagado = dadosPagador.getENDERECO();
			}

			if(enderecoPagado != null)
			{
				String endereco_completo = enderecoPagado.getENDERECO() + ", " + enderecoPagado.getNUMERO() + (!enderecoPagado.getCOMPLEMENTO().isEmpty() ? " - " + enderecoPagado.getCOMPLEMENTO() : "") + " - " + enderecoPagado.getBAIRRO();

				Cell celularEndereco = new Cell(fonteLinhas8B, endereco_completo);

				celularEndereco.setBorder(131072, false);
				celularEndereco.setBorder(65536, false);

				List<Cell> linha_endereco_table_cliente = new ArrayList<>();
				linha_endereco_table_cliente.add(celularEndereco);

				data_cliente.add(linha_endereco_table_cliente);

				// Each extra row adds its cell height, so the two address rows push the later
				// Sacador/Avalista line further down.
				alturaAcumulada+=celularEndereco.getHeight();

				String cep_cidade_estado = "CEP " + enderecoPagado.getCEP() + " - " + enderecoPagado.getCIDADE().getNOME() + " - " + enderecoPagado.getESTADO().getSIGLA();

				Cell celularCEP = new Cell(fonteLinhas8B, cep_cidade_estado);

				celularCEP.setBorder(131072, false);
				celularCEP.setBorder(65536, false);

				List<Cell> linha_cep_table_cliente = new ArrayList<>();
				linha_cep_table_cliente.add(celularCEP);

				data_cliente.add(linha_cep_table_cliente);

				alturaAcumulada+=celularCEP.getHeight();
			}

			// Whichever row ends up last (the name alone, or the CEP line when an address exists)
			// gets the flag set to true, unlike the rows above it.
			data_cliente.get(data_cliente.size() - 1).get(0).setBorder(131072, true);

			table_cliente.setData(data_cliente, 1);
			table_cliente.setColumnWidth(0, 550);
			table_cliente.wrapAroundCellText();

			table_cliente.setPosition(BNB_PAD, y_configuracoesImpressao+=BNB_ESPACAMENTO_TABELA+10);

			// Redesenha na mesma página, 20 pontos abaixo, enquanto a tabela tiver dados pendentes
			for (;;)
			{
				// hasMoreData is true while rows remain undrawn; each pass moves 20 points lower
				// on the same page, and resetRenderedPagesCount afterwards clears the table's
				// render state.
				table_cliente.drawOn(page);
				if (!table_cliente.hasMoreData()) break;
				table_cliente.setPosition(BNB_PAD, y_configuracoesImpressao+=20);
			}
			table_cliente.resetRenderedPagesCount();

			/* Linha 3 */
			String nomeSacadorAvalista = "";

			// The drawer/guarantor text is filled only when that person differs from the
			// beneficiary; the label is printed either way, with empty text in the same-person
			// case.
			if(!sacador_avalista.getCODIGO().equals(beneficiario.getCODIGO()))
			{
				// Names longer than 50 characters keep the first 50 and get "...": a 60-character
				// name prints 50 characters plus the ellipsis, followed by the document.
				if(sacador_avalista.getNOME_EXIBICAO().length() <= 50)
					nomeSacadorAvalista = sacador_avalista.getNOME_EXIBICAO();
				else
					nomeSacadorAvalista = sacador_avalista.getNOME_EXIBICAO().substring(0, 50) + "...";

				nomeSacadorAvalista += ", Documento: " + sacador_avalista.getDOCUMENTO();
			}

			TextLine sacadorAvalistaInformacao = new TextLine(fonteLinhas8, "Sacador/Avalista");
			// Moves past the payer box using the accumulated row heights plus the usual 27-point
			// step.
			sacadorAvalistaInformacao.setPosition(BNB_PAD, y_configuracoesImpressao+=(alturaAcumulada+(BNB_ESPACAMENTO_TABELA+10)));
			sacadorAvalistaInformacao.drawOn(page);

			TextLine textoSacadorAvalista = new TextLine(fonteLinhas6, nomeSacadorAvalista);
			// The value starts 5 points after the label: x = label width + 10 + 5, on the same
			// row.
			textoSacadorAvalista.setPosition(sacadorAvalistaInformacao.getWidth()+BNB_PAD+5, y_configuracoesImpressao);
			textoSacadorAvalista.drawOn(page);

			// The authentication label shares the drawer/guarantor row, right-aligned 40 points
			// from the edge.
			TextLine textoRecibo = new TextLine(fonteLinhas8, "Autenticação mecânica - Ficha de Compensação");
			textoRecibo.setFont(fonteLinhas8);
			textoRecibo.setPosition(page.getWidth() - textoRecibo.getWidth() - 40, y_configuracoesImpressao);
			textoRecibo.drawOn(page);

			/***********************************************************************************/
			//Criando Barras de Codigo
			/***********************************************************************************/

			try
			{
				// Only the digits of the stored barcode are encoded; a null bitmap means the
				// encoder rejected the input, and the whole PDF is abandoned with this message.
				Bitmap bitmap = encodeAsBitmap(PrinterUtils.somenteNumeros(codigo_barras));

				if(bitmap == null)
				{
					errorMessage.setValue("Não foi possível gerar a imagem do boleto pois o código de barras está invalido");
					return null;
				}

				ByteArrayOutputStream bs = new ByteArrayOutputStream();
				// The bitmap is converted to PNG bytes in memory because PDFjet's Image reads from
				// an InputStream, not from an Android Bitmap.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, bs);
				byte[] b = bs.toByteArray();
				ByteArrayInputStream inputStream = new ByteArrayInputStream(b);

				Image img = new Image(pdf, inputStream, 1);
				// Drawn 10 points below the last text row at the left margin; its size follows the
				// 410 x 60 bitmap.
				img.setPosition(BNB_PAD, y_configuracoesImpressao + 10);
				img.drawOn(page);
			}
			catch (WriterException e)
			{
				// An encoder WriterException is only logged; the page keeps the rest of its
				// content and the loop continues without a barcode on this page.
				e.printStackTrace();
			}

			/***********************************************************************************/
			//Rodapé da página
			/***********************************************************************************/

			page.setPenWidth(1.0f);
			page.setPenColor(0.0f, 0.0f, 0.0f);
			// Solid 1-point black rule 25 points above the page bottom, spanning the same 10-point
			// margins.
			page.drawLine(BNB_PAD, page.getHeight() - 25, page.getWidth() - 10, page.getHeight() - 25);

			Font fonteLinhas6B = new Font(pdf, CoreFont.HELVETICA_BOLD);
			fonteLinhas6B.setSize(7);

			// Generation time, formatted with the device's default locale and time zone at the
			// moment each page is drawn.
			TextLine linhaRodapeData = new TextLine(fonteLinhas6B, "Em: " + new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date()));
			linhaRodapeData.setFont(fonteLinhas6B);
			linhaRodapeData.setPosition(10, page.getHeight() - 15);
			linhaRodapeData.drawOn(page);

			TextLine linhaRodapeSistema = new TextLine(fonteLinhas6B, "Boleto gerado pelo AppPedidos - www.apppedidos.example");
			linhaRodapeSistema.setFont(fonteLinhas6B);
			// Centered in the footer: x = (page width - text width) / 2.
			linhaRodapeSistema.setPosition((page.getWidth() / 2.0f) - (linhaRodapeSistema.getWidth() / 2.0f), page.getHeight() - 15);
			linhaRodapeSistema.drawOn(page);

			TextLine linhaRodapePagina = new TextLine(fonteLinhas6B, "Página: " + paginas);
			linhaRodapePagina.setFont(fonteLinhas6B);
			// Page number right-aligned 10 points from the edge, taken from the per-boleto
			// counter.
			linhaRodapePagina.setPosition(page.getWidth() - linhaRodapePagina.getWidth() - 10, page.getHeight() - 15);
			linhaRodapePagina.drawOn(page);
		}

		// flush writes the finished document to the file stream; callers only check the returned
		// PDF for null and then use the file itself.
		pdf.flush();
		return pdf;
	}

    /**
     * Encode a string using the ITF format and return a bitmap
     *
     * @param contents The string to encode
     * @return A bitmap of the encoded string
     * @throws WriterException Error if cannot encode the string
     */
    private static Bitmap encodeAsBitmap(String contents) throws WriterException {
        // A null input gives a null bitmap, which criarBoletoPDF reports as an invalid barcode.
        if (contents == null) {
            return null;
        }
        Map<EncodeHintType, Object> hints = null;
        // A character set hint is added only when some character is above 0xFF; the digits-only
        // input from criarBoletoPDF never needs one, so hints stays null there.
        String encoding = guessAppropriateEncoding(contents);
        if (encoding != null) {
            hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            // Encodes as ITF at 410 x 60 pixels. ITF needs an even number of digits, and ZXing
            // signals unusable input with IllegalArgumentException, which becomes a null bitmap
            // instead of an exception.
            result = writer.encode(contents, BarcodeFormat.ITF, 410, 60, hints);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        // Row-major pixel buffer: pixel (x, y) sits at y * width + x, so with width 410 the pixel
        // at (5, 2) is index 825.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                // Opaque black or opaque white
                pixels[offset + x] = result.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        // A fresh ARGB_8888 bitmap receives the pixel array row by row with a stride equal to the
        // width.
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
            // Any character above 0xFF cannot be written in ISO-8859-1, so UTF-8 is requested;
            // pure Latin-1 text returns null and leaves the encoder's default.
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
        // Rebuilds the whole menu with the same arguments; invoice flows run it after emission
        // instead of reshowing the old dialog.
        final Runnable callbackReexibirMenu = () -> exibirOpcoesAtendimento(context, atendimento,
                pagina, callback);
        // AtendimentoSelecionado builds the option labels from the record and the page string,
        // which is "FREE", "OFFLINE", "CONEXAO_LENTA" or the server's response from
        // BuscarDadosAtendimentoTask.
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

                // A tap forwards the label text itself; executarOpcaoAtendimento compares it with
                // localized strings, and the dialog travels along so each action can hide, dismiss
                // or reshow it.
                modeList.setOnItemClickListener((parent, arg1, position, arg3) -> executarOpcaoAtendimento(context, atendimento, lista.get(position),
                        dialog, atendimentoSelecionado, callbackReexibirMenu, callback));

                // Cancelling the menu reports an empty action string, so the caller learns that
                // nothing was chosen.
                dialog.setOnCancelListener(dialogInterface -> {
                    if (callback != null)
                        callback.run("");
                });

                // Shown only when Utils.podeMostrarDialog allows it for this context; otherwise
                // neither an action nor the cancel callback ever runs.
                if (Utils.podeMostrarDialog(context, dialog))
                    dialog.show();
            }
        });
    }

    /**
     * Executa a opção escolhida no menu do atendimento (também no menu do atendimento recém-salvo)
     */
    static void executarOpcaoAtendimento(final Context context, final BNAtendimento atendimento, final String opcaoSelecionada, final AlertDialog dialog,
                                         final AtendimentoSelecionado atendimentoSelecionado, final Runnable callbackReexibirMenu, final GenericCallback<String> callback) {
        // Dispatches on exact equality with localized labels, so a label that matches none of
        // these branches does nothing and leaves the menu dialog as it is.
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
            // matches treats the three joined labels as one regular expression, so the option must
            // equal one of them in full; the chosen label is passed on so the three cancellation
            // kinds can be told apart.
            executarCancelamentoNotaFiscal(context, atendimento, dialog, opcaoSelecionada, callback);
        } else if (opcaoSelecionada.equals((context.getString(R.string.cobrar_usando_cartao_credito)))) {
            executarCobrancaCartaoSumUp(context, atendimento, dialog);
        } else if (opcaoSelecionada.equals((context.getString(R.string.gerar_pagamento_por_pix)))) {
            executarCobrancaPorPix(context, atendimento, dialog);
        }
    }

    /**
     * Executar opção de resumo e assinatura
     *
     * @param context   O contexto
     * @param atendimento O atendimento
     * @param dialog    O dialog do menu de opções
     */
    private static void executarResumoEAssinatura(Context context, BNAtendimento atendimento, AlertDialog dialog) {
        // The menu is hidden rather than dismissed while the summary loads; CarregarResumoTask
        // then opens the summary screen or shows a not-found toast.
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
        // Duplication goes through freely when SITUACAO is "3" or "4", when authorization 138 is
        // not enabled, or when the record already has an invoice; only otherwise is the date
        // checked.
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
            // Same calendar day means equal year and day of year in the device time zone, so a
            // record from 23:59 compared at 00:01 counts as a different day.
            atendimentoFeitoHoje = calendar.get(Calendar.YEAR) == calendarAtendimento.get(Calendar.YEAR) &&
                    calendar.get(Calendar.DAY_OF_YEAR) == calendarAtendimento.get(Calendar.DAY_OF_YEAR);
        }

        // Records from other days duplicate without a reason. The record is posted before the
        // action word so the receiving screen finds it; with a null callback nothing is posted at
        // all.
        if (podeDuplicarAtendimento || !atendimentoFeitoHoje) {
            if (callback != null) {
                EventBus.getDefault().postSticky(atendimento);
                callback.run("DUPLICAR");
            }
            return;
        }

        // The reason layout also carries an e-mail field, hidden here because duplication needs
        // only the reason.
        View dialogLayout = View.inflate(context, R.layout.motivo_dialog, null);
        MaterialEditText editTextEmail = dialogLayout.findViewById(R.id.motivo_dialog_email);
        editTextEmail.setVisibility(View.GONE);
        MaterialEditText editTextMotivo = dialogLayout.findViewById(R.id.motivo_dialog_motivo);
        editTextMotivo.setAutoValidate(true);

        // Exibe o dialog contendo o campo com o motivo para duplicar o atendimento já existente
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.duplicar_atendimento).setView(dialogLayout);
        // The positive button gets a no-op listener so it exists; its real listener is set after
        // show(), which keeps the dialog open when validation fails. Answering no duplicates
        // without cancelling the original.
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
            // The reason must pass validation and have at least 15 characters after trimming:
            // "cliente desistiu" (16) passes, "erro de preco" (13) does not.
            if (!editTextMotivo.validate() || Objects.requireNonNull(editTextMotivo.getText()).toString().trim().length() < 15) {
                editTextMotivo.setError(context.getString(R.string.campo_quinze_caracteres));
            } else {
                editTextMotivo.setError(null);
                dialogQuestionamento.dismiss();

                // The untrimmed text is stored as the cancellation reason that
                // CancelarAtendimentoTask copies onto the reloaded record.
                atendimento.setMOTIVO_CANCELAMENTO(editTextMotivo.getText().toString());
                // Order matters: the original is cancelled, then synced, then its synced code
                // refreshed, and only after that is it posted for duplication with DUPLICAR.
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
        // No database work here; the receiving screen gets the record through EventBus together
        // with the REPOSICAO_MERCADORIA action.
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
        // When boletos were already generated the user must confirm; answering no reopens the
        // options menu that was just dismissed.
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
        // Prepares the in-memory record for the edit screen and hands it over; nothing is saved to
        // the database here.
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        // produtosAlterados is a static list shared with the edit screen; clearing it first keeps
        // entries from an earlier edit or duplication out of this one.
        AtendimentoCadastroActivity.produtosAlterados.clear();
        atendimento.setEDICAO(true);

        // Users without permission for a header discount or addition start editing with those
        // totals zeroed.
        if (!Utils.podeDarDescontoFinalizacao()) {
            atendimento.setTOTAL_DESCONTO_PERCENTUAL("0.00");
            atendimento.setTOTAL_DESCONTO_VALOR("0.00");
        }

        if (!Utils.podeDarAcrescimoFinalizacao()) {
            atendimento.setTOTAL_ACRESCIMO_PERCENTUAL("0.00");
            atendimento.setTOTAL_ACRESCIMO_VALOR("0.00");
        }

        if (atendimento.getCODIGO_OFFLINE().isEmpty()) {
            // An empty offline code becomes "0", a value that GerarPDFBoletoTask,
            // BuscarDadosAtendimentoTask and PrintTask treat the same as an empty one.
            atendimento.setCODIGO_OFFLINE("0");
        }

        if (atendimento.getENDERECO().isEmpty() && atendimento.getDADOS_CLIENTE() != null &&
                !atendimento.getDADOS_CLIENTE().getENDERECOS().isEmpty()) {
            // Records saved without an address take the client's default address code.
            atendimento.setENDERECO(atendimento.getDADOS_CLIENTE().getENDERECO().getCODIGO());
        }

        for (BNAtendimentoItem item : atendimento.getITENS()) {
            // Only items without their own pricing rule are adjusted; items with a rule keep their
            // stored values.
            if (item.getREGRA_PRECIFICACAO().isEmpty()) {
                BigDecimalEx valorDesconto = new BigDecimalEx(item.getDESCONTO_VALOR());
                BigDecimalEx valorAcrescimo = new BigDecimalEx(item.getACRESCIMO_VALOR());
                // Any positive item discount or addition marks the item as manual.
                if (valorDesconto.maiorQue(0) || valorAcrescimo.maiorQue(0)) {
                    item.set_DESCONTO_MANUAL(true);
                }
                String PRECO = db.getProdutoPreco(item.getPRODUTO(), item.getGRADE(),
                        atendimento.getTABELA_PRECO());
                // With no general price rule, an item whose unit price differs from the table
                // price is recorded as altered. Example: table price 10.00 and unit price 12.00
                // add an entry with PRECO_ORIGINAL 10.00 and PRECO_VENDA 12.00, and the product's
                // first price entry is set to 12.00.
                if (atendimento.getREGRA_PRECO_GERAL().isEmpty() && ! new BigDecimalEx(PRECO).igualA(item.getVALOR_UNITARIO())) {
                    BNProdutoPreco produtoAlterado = new BNProdutoPreco();
                    produtoAlterado.setPRODUTO(item.getPRODUTO());
                    produtoAlterado.setGRADE(item.getGRADE());
                    produtoAlterado.setPRECO_VENDA(item.getVALOR_UNITARIO());
                    produtoAlterado.setPRECO_ORIGINAL(PRECO);
                    AtendimentoCadastroActivity.produtosAlterados.add(produtoAlterado);
                    item.getDADOS_PRODUTO().getPRECOS().get(0).setPRECO_VENDA(item.getVALOR_UNITARIO());
                }

                // The maximum discount is recomputed from the pricing rules for this client and
                // rounded before it is stored as text.
                item.setDESCONTO_MAXIMO(
                        RegrasDePrecos.calcularRegraPrecificacao(context, atendimento, item)
                                .getDescontoMaximo(atendimento.getDADOS_CLIENTE())
                                .arredondar().toString());
            }
        }

        // Totals are recalculated only after every item is adjusted, so they include the new
        // manual flags and prices.
        AtendimentoUtils.atualizarTotal(context, atendimento, true);

        // Status "1" stays as it is; any other status becomes "2" before editing.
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
        // Sets SITUACAO "4", starts a sync without waiting for it, and asks the caller to refresh
        // the list immediately.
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

        // Same reason dialog and 15-character rule as duplication; answering no just closes it and
        // the options menu is not reopened.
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
                // After the cancellation the sync starts without being awaited, and the list
                // refresh is requested right away.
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
        // Only the local SITUACAO changes to "2"; unlike finalizing or reopening, no sync is
        // started.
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
        // SITUACAO "1" plus a sync started without waiting for its result.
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
        // The menu is hidden, not dismissed, so it can be shown again if emission does not
        // complete. The emission runnable, run directly or after boletos are generated, decides
        // the outcome: no invoice rebuilds the menu, an invoice in situation "E" or of origin "2"
        // syncs and rebuilds it, and anything else reshows the old menu.
        dialog.hide();

        // The holder is filled by NotaFiscalTasks.emitirNota and read again in its completion
        // callback.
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
            // Without boletos the emission starts right away; with them GerarBoletosTask runs it
            // only after the boletos validate, reshowing the menu otherwise.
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
        // Requires a connection before touching the menu; offline, only a toast appears and the
        // menu stays as it is.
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
            // After preparation the outcome is judged by whether an invoice in situation 'E' now
            // exists for the record; otherwise the old menu returns.
            BNNotaFiscal notaFiscal = notaFiscalDatabase.getAtendimentoNotaFiscal(atendimento, "'E'");
            if (notaFiscal != null) {
                DatabaseHelper.getInstance(context).syncToServer(null);
                runnable.run();
            } else {
                dialog.show();
            }
        });
    }

    private static void executarCancelamentoNotaFiscal(Context context, BNAtendimento atendimento, AlertDialog dialogMenu, String opcao, GenericCallback<String> callback) {
        // Any option other than cancelling only the NF-e also cancels the atendimento
        boolean cancelarAtendimento = !opcao.equals(context.getString(R.string.cancelar_nfe));
        // With no invoice found the option does nothing and the menu stays open.
        BNNotaFiscal notaFiscal = new NotaFiscalDatabase(context).getAtendimentoNotaFiscal(atendimento);
        if (notaFiscal == null) return;

        View v = View.inflate(context, R.layout.motivo_dialog_checkbox, null);

        MaterialEditText editTextEmail = v.findViewById(R.id.motivo_dialog_email);
        CheckBox checkBoxCancelarAtendimento = v.findViewById(R.id.motivo_dialog_checkbox);
        checkBoxCancelarAtendimento.setText(R.string.cancelar_nota_atendimento);
        // Only the plain NF-e cancellation lets the user choose whether to cancel the record too;
        // the other two options force the box checked and locked.
        checkBoxCancelarAtendimento.setEnabled(!cancelarAtendimento);
        checkBoxCancelarAtendimento.setChecked(cancelarAtendimento);

        // Pre-fills the recipient unless it is blank or the literal text "null".
        if (!StringsUtils.isNuloOuVazio(notaFiscal.getDESTINATARIO_EMAIL()) && !notaFiscal.getDESTINATARIO_EMAIL().equals("null"))
            editTextEmail.setText(notaFiscal.getDESTINATARIO_EMAIL());

        MaterialEditText editText = v.findViewById(R.id.motivo_dialog_motivo);
        // Validation runs only on the positive click, through the listener installed when the
        // dialog is shown, so errors keep the dialog open.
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
                // Empty and short reasons get different messages and both keep the dialog open; at
                // least 15 trimmed characters are needed.
                if (Objects.requireNonNull(editText.getText()).toString().trim().isEmpty())
                    editText.setError(context.getString(R.string.informe_motivo));
                else if (editText.getText().toString().trim().length() < 15)
                    editText.setError(context.getString(R.string.campo_quinze_caracteres));
                else {
                    dialogMenu.dismiss();
                    dialog.dismiss();

                    // Shared ending for all routes: shows the confirmation and, if the box is
                    // checked, cancels the record with the flag false, syncs and asks for a list
                    // refresh. Unchecked, the callback is not run.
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

                    // Document type "3" cancels through SATActivity: the note holder and a
                    // runnable are posted sticky first, and the runnable reports success only if
                    // the held invoice's SITUACAO is "C" when it runs, reshowing the menu
                    // otherwise.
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
                        // The e-mail typed in the dialog goes into the holder before it is posted.
                        notaHolder.setEmail(Objects.requireNonNull(editTextEmail.getText()).toString());
                        EventBus.getDefault().postSticky(notaHolder);
                        EventBus.getDefault().postSticky(new ValueHolder<Runnable>(() -> { if (notaHolder.getNotaFiscal().getSITUACAO().equals("C")) callback1.onSuccess(""); else callback1.onFailure(""); }));

                        Intent intent = new Intent(context, SATActivity.class);
                        intent.putExtra("motivo", Objects.requireNonNull(editText.getText()).toString());
                        intent.putExtra("acao", "cancelarNota");
                        context.startActivity(intent);
                    } else {
                        // Offline, or while the record still has STATUS "1", the invoice is
                        // cancelled locally with the trimmed reason; otherwise CancelarNotaTask
                        // sends code, reason, e-mail and "S" or "N" for the checkbox.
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

    /**
     * Starts a card charge: checks Bluetooth permissions, syncs, refreshes the synced code and
     * hands the Activity and record to AtendimentoUtils with 13 as its third argument.
     */
    public static void executarCobrancaCartaoSumUp(Context context, BNAtendimento atendimento, AlertDialog dialog) {
        dialog.hide();

        boolean permissoesOk;
        // Android 12 (API 31, VERSION_CODES.S) and later need runtime BLUETOOTH_SCAN and
        // BLUETOOTH_CONNECT; older versions skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            LinkedHashMap<String, String> permissoes = new LinkedHashMap<>();
            permissoes.put(context.getString(R.string.request_bluetooth_scan_message), Manifest.permission.BLUETOOTH_SCAN);
            permissoes.put(context.getString(R.string.request_bluetooth_connect_message), Manifest.permission.BLUETOOTH_CONNECT);
            permissoesOk = Utils.requestUserPermissions((Activity) context, permissoes, Utils.BLUETOOTH_PERMISSIONS);

        } else
            permissoesOk = true;

        // When Utils.requestUserPermissions returns false the menu is reshown and no charge
        // starts; the option must be chosen again.
        if (!permissoesOk) {
            dialog.show();
            return;
        }

        DatabaseHelper.getInstance(context).syncToServer(new GenericCallback<String>() {
            @Override
            public void run(String resultado) {
                // The sync result itself is ignored; the charge starts only if the context is an
                // Activity that is not finishing.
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
        // The online check happens after the sync; offline, only a toast appears and the menu
        // stays hidden.
        DatabaseHelper.getInstance(context).syncToServer(new GenericCallback<String>() {
            @Override
            public void run(String resultado) {
                if (context instanceof Activity) {
                    if (!((Activity) context).isFinishing()) {
                        if (!Utils.isOnline(context))
                            Toast.makeText(context, R.string.error_offline_request, Toast.LENGTH_LONG).show();

                        else {
                            atendimento.getCodigoSincronizado(context);
                            // The Pix payment screen receives the record as a sticky EventBus
                            // post.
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
        // Offline devices get a toast and the menu stays open.
        if (!Utils.isOnline(context))
            Toast.makeText(context, R.string.acao_estar_online, Toast.LENGTH_LONG).show();

        else if (Configuracoes.instance.getLicenca() == null && DatabaseHelper.getInstance(context).getEmpresa() == null)
            new AlertDialog.Builder(context)
                    .setTitle(R.string.configuracoes)
                    .setMessage(R.string.perguntar_configurar_empresa)
                    .setPositiveButton(R.string.action_yes, (dialog, which) -> {
                        // Without a license and without a company record, sharing is replaced by
                        // an offer to open the company registration screen.
                        Intent intent = new Intent(context, EmpresaCadastroActivity.class);
                        context.startActivity(intent);
                    })
                    .setNegativeButton(R.string.action_no, (dialog, which) -> dialog.dismiss())
                    .show();

        else {
            dialogMenu.hide();
            Runnable onOpcaoSelecionada = () -> {
                ArrayList<String> opcoes = pos.getOpcoesCompartilhamento();
                // When only one share option exists the chooser is skipped and the record PDF is
                // shared directly, whatever that single label is.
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

            // Licensed records with STATUS "1" or "2", or still carrying an offline code, are
            // synced first; a result other than "0" aborts with a toast and reshows the menu.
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
        // A null list means the option chooser was cancelled, so only the menu returns.
        if (opcoesSelecionadas == null) dialog.show();
        else {
            ArrayList<Uri> uris = new ArrayList<>();
            // Runs after the last PDF is produced: shares all URIs in one ACTION_SEND_MULTIPLE
            // chooser typed application/pdf, then reshows the menu; with no URIs there is no
            // chooser.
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

            // When boletos are among the choices, GerarBoletosTask validates and syncs them first;
            // PDF generation starts only on success, otherwise the menu returns.
            if (opcoesSelecionadas.contains(context.getString(R.string.compartilhar_boleto))) {
                GerarBoletosTask task = new GerarBoletosTask(context, () -> gerarPDFsOpcoesCompartilhamento(context, atendimento, opcoesSelecionadas, uris, onApósGerarPDFs), dialog::show);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, atendimento);

            } else
                gerarPDFsOpcoesCompartilhamento(context, atendimento, opcoesSelecionadas, uris, onApósGerarPDFs);
        }
    }

    /**
     * Removes the first choice, starts its generator, and lets the generator's success callback
     * add the URI and recurse until the list is empty. Generators call back only on success, so a
     * failure or an unrecognised label ends the chain at that choice without sharing.
     */
    private static void gerarPDFsOpcoesCompartilhamento(Context context, BNAtendimento atendimento, ArrayList<String> opcoesSelecionadas, ArrayList<Uri> uris, Runnable callbackCompartilhamento) {
        // The same callback instance is built anew on each recursion, always reading the shared
        // uris and opcoesSelecionadas lists.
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

        // The list must be non-empty on entry; the chooser refuses an empty selection and the
        // single-option path adds one label.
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
        // Selected labels are kept in the order they were checked, without duplicates, and that
        // order decides processing order in the print, share and e-mail chains. Example: checking
        // boleto, then PDF, then unchecking and rechecking boleto yields [PDF, boleto].
        ArrayList<String> opcoesSelecionadas = new ArrayList<>();
        String[] opcoes = listaOpcoes.toArray(new String[]{});

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(tituloResId);
        // Not cancelable, so the only exits are the two buttons.
        builder.setCancelable(false);
        builder.setMultiChoiceItems(opcoes, null, (dialog, which, isChecked) -> {
            if (isChecked && !opcoesSelecionadas.contains(opcoes[which]))
                opcoesSelecionadas.add(opcoes[which]);
            else if (!isChecked)
                opcoesSelecionadas.remove(opcoes[which]);
        });
        builder.setPositiveButton(botaoPositivoResId, (dialog, which) -> {
        });
        // Cancel reports null, which every caller treats as going back to the menu.
        builder.setNegativeButton(R.string.cancelar, (dialog, which) -> callbackOpcoesSelecionadas.run(null));

        AlertDialog dialog = builder.create();
        dialog.show();
        // Installed after show() so an empty selection shows a toast and keeps the dialog open
        // instead of closing it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (opcoesSelecionadas.isEmpty()) Toast.makeText(context, R.string.selecione_uma_opcao, Toast.LENGTH_SHORT).show();
            else {
                dialog.dismiss();
                callbackOpcoesSelecionadas.run(opcoesSelecionadas);
            }
        });
    }

    public static void executarOpcoesImpressao(Context context, BNAtendimento atendimento, AlertDialog dialogMenu, AtendimentoSelecionado pos) {
        // Hidden first and reshown through dialogMenu::show when the chooser is cancelled, a
        // boleto check fails or the print queue finishes.
        dialogMenu.hide();
        boolean permissoesBluetoothOk;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            LinkedHashMap<String, String> permissoes = new LinkedHashMap<>();
            permissoes.put(context.getString(R.string.request_bluetooth_scan_message), Manifest.permission.BLUETOOTH_SCAN);
            permissoes.put(context.getString(R.string.request_bluetooth_connect_message), Manifest.permission.BLUETOOTH_CONNECT);
            // Same Android 12 and later Bluetooth permission request as the card charge; without
            // it the menu returns.
            permissoesBluetoothOk = Utils.requestUserPermissions((Activity) context, permissoes, Utils.BLUETOOTH_PERMISSIONS);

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
                        // Boletos that still need a sync cannot be printed offline;
                        // Boletos.atendimentoDeveSincronizar decides that for the record code.
                        if (!Utils.isOnline(context) && Boletos.atendimentoDeveSincronizar(atendimento.getCODIGO(), context)) {
                            dialogMenu.show();
                            Toast.makeText(context, R.string.acao_estar_online, Toast.LENGTH_LONG).show();
                            return;
                        }

                        // When boletos print, the queue starts only after GerarBoletosTask
                        // confirms them; the boleto choice stays in the list and is printed in its
                        // turn.
                        Runnable callbackBoleto = () -> executarFilaImpressoes(context, atendimento, opcoesSelecionadas, dialogMenu::show);
                        Runnable onError = dialogMenu::show;
                        GerarBoletosTask task = new GerarBoletosTask(context, callbackBoleto, onError);
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, atendimento);

                    } else
                        executarFilaImpressoes(context, atendimento, opcoesSelecionadas, dialogMenu::show);
                }
            });
        };

        // Records with STATUS "1" or "2" or an offline code are synced first, but unlike sharing
        // the sync result is not checked before the print options appear.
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
        // Called by each printer when it finishes; it recurses on the same shrinking list and runs
        // the final callback when the list is empty.
        Runnable onfimImpressaoAtual = () -> {
            if (opcoesSelecionadas.isEmpty())
                callbackFimImpressoes.run();

            else
                executarFilaImpressoes(context, atendimento, opcoesSelecionadas, callbackFimImpressoes);
        };

        // Consumes the first choice; a label matching none of the branches starts nothing and the
        // queue stops without calling back.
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

        // Issued invoices ('E') come first. Only when none exist are pending ones ('P')
        // considered, and even those are dropped when the first is pending with an origin other
        // than "2". Example: a single pending invoice of origin "1" gives an empty list and the
        // toast below.
        ArrayList<BNNotaFiscal> notasFiscais = database.getAtendimentoNotasFiscais(atendimento.getCODIGO(), "", "'E'");
        if (notasFiscais.isEmpty()) {
            notasFiscais = database.getAtendimentoNotasFiscais(atendimento.getCODIGO(), "", "'P'");

            if (!notasFiscais.isEmpty() && notasFiscais.get(0).getSITUACAO().equals("P") && !notasFiscais.get(0).getORIGEM_NOTA().equals("2"))
                notasFiscais = new ArrayList<>();
        }

        // Each invoice gets its NF-e details loaded before printing.
        for (BNNotaFiscal notaFiscal : notasFiscais)
            database.getNotaFiscalNFe(notaFiscal);

        if (!notasFiscais.isEmpty())
            NotaFiscalTasks.imprimirNotasFiscais(context, atendimento, notasFiscais, callbackFimImpressoes);

        else {
            // With nothing to print the queue still moves on to the next choice.
            Toast.makeText(context, R.string.nenhuma_nota_encontrada, Toast.LENGTH_LONG).show();
            callbackFimImpressoes.run();
        }
    }

    private static void imprimirAtendimento(Context context, BNAtendimento atendimento, Runnable callbackFimImpressoes) {
        DatabaseHelper dbInstance = DatabaseHelper.getInstance(context);
        Runnable callbackImpressao = () -> {
            // If the Activity is finishing the print is skipped and the queue callback is never
            // called.
            if (((Activity) context).isFinishing()) return;
            new ImpressaoHandler().imprimirAtendimento(context, atendimento, callbackFimImpressoes);
        };

        // Records whose STATUS is non-empty and not "1" print right away; otherwise a sync runs
        // first and printing starts whatever its result.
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

    public static void exibirDialogPreenchimentoEmail(final Context context, final BNAtendimento atendimento, final AlertDialog dialogMenu, final AtendimentoSelecionado atendimentoSelecionado){
        // Needs a connection before hiding the menu; offline, only a toast appears.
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
            // Pre-fills the address only when the record's first e-mail code matches one of the
            // client's e-mail entries by CODIGO.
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
                        // The typed text is normalized through Utils.formatarTexto and written
                        // back before the required and format checks.
                        email.setText(Utils.formatarTexto(Objects.requireNonNull(email.getText()).toString()));
                        if (email.getText().toString().isEmpty()) {
                            email.setError(context.getString(R.string.error_field_required));
                        } else if (!Utils.isEmailValid(email.getText().toString())) {
                            email.setError(context.getString(R.string.error_invalid_email));
                            email.requestFocus();
                        } else {
                            // cancel() closes the dialog; the button listener, not the builder,
                            // decides when to close, so invalid input keeps it open.
                            emailDialog.cancel();
                            execute();
                        }
                    });
                    emailDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> {
                        emailDialog.dismiss();
                        // Cancelling returns to the options menu.
                        dialogMenu.show();
                    });
                }

                // The connection is checked again at confirmation time; offline, only a toast
                // appears and the menu stays hidden.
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

        // Records already synced and not in STATUS "1" or "2" go straight to the dialog; others
        // are synced first and need a "0" result.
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

        // With one e-mail option the chooser is skipped and the record PDF is sent directly.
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
                        // When both boletos and DANFE are chosen, the boleto e-mail is removed
                        // from the list, though the boletos are still generated first. Example:
                        // [boleto, DANFE] becomes [DANFE].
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

    /**
     * Same shrinking-list chain as printing: removes the first choice, sends it, and recurses from
     * the sender's callback; an empty list shows the sent toast and runs callbackExecucao. A
     * failing sender or an unknown label stops the chain before either happens.
     */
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
            // enviarBoletosEmail runs the chain callback only after the service accepts the
            // message; its offline and blocked exits stop the chain.
            enviarBoletosEmail(context, atendimento, emailSelecionado, callback);
        } else if (context.getString(R.string.danfe_email).equals(envioSelecionado)) {
            enviarNotasEmail(context, atendimento, emailSelecionado, callback);
        }
    }

    private static void enviarNotasEmail(final Context context, final BNAtendimento atendimento, final String emailSelecionado, final Runnable callback) {
        final NotaFiscalDatabase notaFiscalDB = new NotaFiscalDatabase(context);
        // Only issued invoices ('E') are sent, each with its NF-e details loaded first.
        ArrayList<BNNotaFiscal> notasManual = notaFiscalDB.getAtendimentoNotasFiscais(atendimento.getCODIGO(), "", "'E'");
        for (BNNotaFiscal nota : notasManual) {
            notaFiscalDB.getNotaFiscalNFe(nota);
        }

        if (!notasManual.isEmpty()) {
            NotaFiscalTasks.EnviarDanfeEmailTask task = new NotaFiscalTasks.EnviarDanfeEmailTask(context, callback, notasManual);
            // Uses execute(), so the e-mail task waits on the serial executor; its parameters are
            // the address and the record's fiscal document type.
            task.execute(emailSelecionado, atendimento.getTIPO_DOCUMENTO_FISCAL());
        } else {
            // Without issued invoices a toast appears and the chain continues.
            Toast.makeText(context, R.string.nenhuma_nota_encontrada, Toast.LENGTH_LONG).show();
            callback.run();
        }
    }

    private static void gerarPDFAtendimento(final Context context, final GenericCallback<Uri> callbackUris, final BNAtendimento atendimento) {
        // Two steps: the report service returns a URL, then BaixarDadosAtendimentoPDFTask
        // downloads it. Failures show only a toast, so callbackUris is not called and the share
        // chain stops there.
        GerarAtendimentoPDFTask task = new GerarAtendimentoPDFTask(context, new RestCallback<BNRetornoRelatorio>() {
            @Override
            public void onFailure(int code, String message) {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(BNRetornoRelatorio item) {
                // A missing body or a blank URL counts as a failed generation.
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
        // A response with non-blank EXTRA is treated as an error and shown as MENSAGEM:EXTRA; only
        // a response without EXTRA runs callbackExecucao.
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
        // Uses the synced code, so the record must already be on the server; the e-mail dialog
        // syncs unsynced records before reaching this point.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, atendimento.getCodigoSincronizado(context), emailSelecionado);
    }



    /**
     * Loads questionnaire tasks for one registration page by page, behind a spinner created in the
     * constructor, so the task must be built on the UI thread.
     */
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
            // params[0] is the registration code; 35 rows are fetched starting at registroInicial.
            return DatabaseHelper.getInstance(context).getQuestionarios(params[0], registroInicial, 35);
        }

        @Override
        protected void onPostExecute(ArrayList<BNAtendimentoQuestionario> resultado) {
            // A finishing Activity ends the task early: the spinner is not dismissed and the
            // callback is skipped.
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

    /**
     * Same pattern as BuscarVisitaTarefasTask for the questions of one questionnaire; the spinner
     * is also built in the constructor.
     */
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
            // Only the first questionnaire passed is used.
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

    /**
     * Fills the seller information sheet. The constructor runs on the UI thread, finds the views,
     * wires the open and back buttons and, with goals permission, sets up the two goals fragments;
     * the background step only reads balance and commission, and onPostExecute decides what is
     * visible.
     */
    private static class CarregarInformacoesVendedorTask extends AsyncTask<Void, Void, Void> {
        private final Context context;
        private final RelativeLayout painelNotificacoes;
        private final RevealFrameLayout bottomSheetMetas;

        /**
         * An empty value means not loaded or not permitted; onPostExecute hides the matching panel
         * for an empty value.
         */
        private String saldoContaCorrente = "";
        private String comissaoPrevista = "";

        public CarregarInformacoesVendedorTask(Context context) {
            this.context = context;

            final RelativeLayout root = (RelativeLayout) ((Activity) context).findViewById(R.id.painel_informacoes_vendedor);
            painelNotificacoes = (RelativeLayout) root.findViewById(R.id.painel_notificacoes);
            bottomSheetMetas = (RevealFrameLayout) root.findViewById(R.id.bottom_sheet);
            // Without the bottom sheet the constructor stops early; onPostExecute then returns at
            // its null check.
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
            // The goals section is visible only with the goals permission, and the pager is built
            // only in that case too.
            painelMetas.setVisibility(PermissionChecker.atendimentosMetas() ? View.VISIBLE : View.GONE);

            if (PermissionChecker.atendimentosMetas()) {
                // Uses the Activity's framework FragmentManager, not a support one.
                SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(((Activity) context).getFragmentManager());
                mSectionsPagerAdapter.addFragment(context.getString(R.string.valor_em_vendas), new MetasValorEmVendasFragment());
                mSectionsPagerAdapter.addFragment(context.getString(R.string.atendimentos), new MetasNumeroAtendimentosFragment());

                final ViewPager mViewPager = (ViewPager) bottomSheetMetas.findViewById(R.id.metas_pager);
                mViewPager.setAdapter(mSectionsPagerAdapter);

                final CustomPagerSlidingTab tabsGrafico = (CustomPagerSlidingTab) bottomSheetMetas.findViewById(R.id.metas_tabs);
                tabsGrafico.setViewPager(mViewPager);
            }
        }

        /**
         * Opens the sheet: the notification bar is hidden and the sheet shown before the reveal
         * starts, so the sheet appears even if the chart view is missing.
         */
        private void abrirTelaNotificacoes() {
            final View painel = ((Activity) context).findViewById(R.id.painel_grafico);

            painelNotificacoes.setVisibility(View.GONE);
            bottomSheetMetas.setVisibility(View.VISIBLE);

            if (painel == null) {
                return;
            }

            int cx = 0;
            int cy = painel.getBottom();

            // Radius to the farthest corner from (0, bottom). Example: width 300, height 400 and
            // bottom 400 give max(400, 0) = 400 and a radius of 500; the reveal grows from 0 to it
            // in 300 ms.
            float finalRadius = (float) Math.hypot(Math.max(0, painel.getWidth() - 0), Math.max(cy, painel.getHeight() - cy));

            final Animator animator = ViewAnimationUtils.createCircularReveal(painel, cx, cy, 0, finalRadius);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setDuration(300);
            animator.start();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Each value is fetched only when its feature is on, so the other stays empty.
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

            // The bar starts visible only with goals permission; a non-empty balance or commission
            // also turns it on. Example: no goals permission and a commission of 150.00 show the
            // bar with only the commission panel.
            boolean mostrarPainel = PermissionChecker.atendimentosMetas();

            final TextView textoSaldo = (TextView) bottomSheetMetas.findViewById(R.id.saldo_conta_corrente);
            final LinearLayout painelContaCorrente = (LinearLayout) bottomSheetMetas.findViewById(R.id.conta_corrente_painel);
            if (textoSaldo != null && painelContaCorrente != null) {
                if (!saldoContaCorrente.isEmpty()) {
                    // The balance text is parsed with BigDecimalEx and formatted as currency
                    // inside the localized template.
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

	/**
	 * Loads payment conditions for one client behind a spinner created in onPreExecute.
	 */
	private static class BuscarCondicoesPagamentoTask extends AsyncTask<String, Void, ArrayList<BNCondicaoPagamento>> {
		private final Context context;
		private final GenericCallback<ArrayList<BNCondicaoPagamento>> callback;
		private ProgressDialog spinnerDialog;

		public BuscarCondicoesPagamentoTask(Context context, GenericCallback<ArrayList<BNCondicaoPagamento>> callback) {
			this.context = context;
			this.callback = callback;
		}

		@Override
		protected void onPreExecute() {
			if (spinnerDialog == null) {
				spinnerDialog = new ProgressDialog(context);
				spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				spinnerDialog.setCancelable(false);
			}
			spinnerDialog.setMessage(context.getString(R.string.aguarde));
			spinnerDialog.show();
			super.onPreExecute();
		}

		@Override
		protected ArrayList<BNCondicaoPagamento> doInBackground(String... params) {
			// Copied into a new ArrayList to match the callback type; getCondicoesPagamento must
			// return a collection, since passing null to this constructor throws.
			return new ArrayList<>(DatabaseHelper.getInstance(context).getCondicoesPagamento(params[0]));
		}

		@Override
		protected void onPostExecute(ArrayList<BNCondicaoPagamento> condicoesPagamento) {
			// spinnerDialog is assigned in onPreExecute, which always runs before this method.
			if (spinnerDialog.isShowing()) {
				spinnerDialog.dismiss();
			}
			if (callback != null) {
				callback.run(condicoesPagamento);
			}
			super.onPostExecute(condicoesPagamento);
		}
	}

	/**
	 * Builds an unsaved copy of a record for a new sale. The copy is kept in a field because
	 * onPostExecute posts it; the returned string is either a marker for an outcome that blocks
	 * duplication or the notice of stock changes, empty when there were none.
	 */
	private static class DuplicarAtendimentosTask extends AsyncTask<Boolean, Void, String> {
		private ProgressDialog spinnerDialog;
		private final Context context;
		private final GenericCallback<String> callback;
		private final String codigoAtendimentoOriginal;
		private BNAtendimento atendimentoCopia;

		public DuplicarAtendimentosTask(Context context, String codigoAtendimento, GenericCallback<String> callback) {
			this.codigoAtendimentoOriginal = codigoAtendimento;
			this.callback = callback;
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			if (spinnerDialog == null) {
				spinnerDialog = new ProgressDialog(context);
				spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				spinnerDialog.setCancelable(false);
			}
			spinnerDialog.setMessage(context.getString(R.string.aguarde));
			spinnerDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Boolean... p) {
			// Loads with the true flag because the item loop below reads each item's DADOS_PRODUTO
			// and stock.
			atendimentoCopia = DatabaseHelper.getInstance(context).getDadosAtendimento(codigoAtendimentoOriginal, true);

			if (atendimentoCopia == null) {
				// Returns the localized not-found text; onPostExecute compares the result with the
				// same resource to recognise this case.
				return context.getString(R.string.atendimento_nao_encontrado);
			}

			//Verifica se usuario pode dar descontos e acrescimos
			if (!Utils.podeDarDescontoFinalizacao()) {
				atendimentoCopia.setTOTAL_DESCONTO_PERCENTUAL("0.00");
				atendimentoCopia.setTOTAL_DESCONTO_VALOR("0.00");
			}

			if (!Utils.podeDarAcrescimoFinalizacao()) {
				atendimentoCopia.setTOTAL_ACRESCIMO_PERCENTUAL("0.00");
				atendimentoCopia.setTOTAL_ACRESCIMO_VALOR("0.00");
			}

			//Salva num obj temporario o codigo original do atendimento, para salvar no historico mais abaixo
			String codigoOriginal = atendimentoCopia.getCODIGO();
			// The history note below names the offline code when the original has STATUS "1", and
			// the server code otherwise.
			if (atendimentoCopia.getSTATUS().equals("1")) {
				codigoOriginal = atendimentoCopia.getCODIGO_OFFLINE();
			}

			//Remove pagamentos para Novo Cliente
			if (!AtendimentoUtils.isPagamentosNovoClienteValido(atendimentoCopia)) {
				atendimentoCopia.getPAGAMENTOS().clear();
			}

			//Remove pagamentos sem condicao ou receita
			if (!atendimentoCopia.getPAGAMENTOS().isEmpty()
				&& atendimentoCopia.getRECEBIMENTO_FUTURO().equals("N")) {
				// Payments without an applied rate lose their extra information; a payment with a
				// condition but no receipts clears every payment. The break right after clear()
				// leaves the loop before the iterator is used again, so no
				// ConcurrentModificationException is raised.
				for (BNAtendimentoPagamento pagamento : atendimentoCopia.getPAGAMENTOS()) {
					if (pagamento.getINFORMACOES_ADICIONAIS() == null || pagamento.getINFORMACOES_ADICIONAIS().getTAXA_APLICADA() == null) {
						pagamento.setINFORMACOES_ADICIONAIS(null);
					}
					if(!pagamento.getCONDICAO_PAGAMENTO().isEmpty() && pagamento.getRECEITAS().isEmpty()){
						atendimentoCopia.getPAGAMENTOS().clear();
						break;
					}
				}
			}

			//Caso tipo de documento seja Cupom Nao Fiscal, altera para Nota Fiscal
			if (atendimentoCopia.getTIPO_DOCUMENTO_FISCAL().equals("3")) {
				atendimentoCopia.setTIPO_DOCUMENTO_FISCAL("1");
			}

			//Se nao houver endereco para o atendimento marca como endereco do cliente
			if (atendimentoCopia.getENDERECO().isEmpty()
				&& atendimentoCopia.getDADOS_CLIENTE() != null
				&& !atendimentoCopia.getDADOS_CLIENTE().getENDERECOS().isEmpty()) {
				atendimentoCopia.setENDERECO(atendimentoCopia.getDADOS_CLIENTE().getENDERECO().getCODIGO());
			}

			// Marks the copy as restocking when licensed, the original's observation equals the
			// localized restocking label and its SITUACAO is "4".
			boolean reposicao = (Configuracoes.instance.getLicenca() != null
					             && atendimentoCopia.getTEXTOS().getOBSERVACAO().equals(context.getString(R.string.reposicao_mercadorias))
					             && atendimentoCopia.getSITUACAO().equals("4"));

			//Remove tipo de atendimento caso esteja excluido
			BNAtendimentoTipo tipoAtendimentoCopia = DatabaseHelper.getInstance(context).getDadosTipoAtendimento(atendimentoCopia.getTIPO_ATENDIMENTO());
			// A type that no longer exists or is flagged excluded is cleared from all three type
			// fields.
			boolean tipoAtendimentoExcluido = tipoAtendimentoCopia == null || tipoAtendimentoCopia.getEXCLUIDO().equals("S");
			if (tipoAtendimentoExcluido) {
				atendimentoCopia.setTIPO_ATENDIMENTO("");
				atendimentoCopia.setTIPO_ATENDIMENTO_TIPO("");
				atendimentoCopia.setTIPO_ATENDIMENTO_EXIBICAO("");
			}

			//Remove dados de assinatura e agendamento
			atendimentoCopia.setASSINATURA("N");
			atendimentoCopia.setAGENDAMENTO(new BNAtendimentoAgendamento());
			atendimentoCopia.setDATA(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())); // a cópia é datada ao ser feita, como um novo atendimento
			// The start date equals the new creation time.
			atendimentoCopia.setDATA_INICIO(atendimentoCopia.getDATA());
			// Restricted-sale clients block duplication unless authorization 28 is enabled; the
			// stored profile is parsed with Integer.parseInt and must be numeric text. The copy is
			// already partly modified, but onPostExecute only shows a toast for this marker.
			if (Configuracoes.instance.getLicenca() != null
			    && !atendimentoCopia.getCLIENTE().isEmpty()
			    && Integer.parseInt(DatabaseHelper.getInstance(context).getPerfilPessoa(atendimentoCopia.getCLIENTE())) == Perfil.VENDA_RESTRITA
			    && !PermissionChecker.autorizacaoHabilitada(28)) {
				return "VENDA RESTRITA";
			}

			// The task's only parameter: whether to keep the original prices.
			boolean manterPrecos = p[0];
			boolean recalcularPrecos = false;

			//Remove as regras de preco
			if (!manterPrecos) {
				// Dropping prices clears the general rule, its data and the price table, so later
				// price lookups use an empty table code.
				atendimentoCopia.setREGRA_PRECO_GERAL("");
				atendimentoCopia.setDADOS_REGRA_PRECO_GERAL(null);
				atendimentoCopia.setTABELA_PRECO("");
				recalcularPrecos = true;
			}

			// Cleared before the item loop may add altered prices, as editarAtendimento does.
			AtendimentoCadastroActivity.produtosAlterados.clear();

			//Gera novo codigo para o atendimento e atualiza suas informacoes
			atendimentoCopia.setCODIGO(UUID.randomUUID().toString());
			// New UUID, no offline code, SITUACAO and STATUS "1" and not excluded: the copy
			// becomes a new local record, separate from the original on the server.
			atendimentoCopia.setCODIGO_OFFLINE("");
			atendimentoCopia.setSITUACAO("1");
			atendimentoCopia.setSTATUS("1");
			atendimentoCopia.setEXCLUIDO("N");

			//Remove posicionamento
			atendimentoCopia.getTEXTOS().setPOSICIONAMENTO_LATITUDE("");
			atendimentoCopia.getTEXTOS().setPOSICIONAMENTO_LONGITUDE("");

			// A history entry records which record this copy came from.
			BNAtendimentoHistorico atendimentoHistorico = new BNAtendimentoHistorico();
			atendimentoHistorico.setATENDIMENTO(atendimentoCopia.getCODIGO());
			atendimentoHistorico.setTIPO("1");
			atendimentoHistorico.setPERMISSAO("2");
			atendimentoHistorico.setOBSERVACAO("Duplicado a partir do atendimento "+codigoOriginal);
			atendimentoHistorico.setSTATUS("1");
			atendimentoHistorico.setEXCLUIDO("N");
			atendimentoCopia.getHISTORICOS().add(atendimentoHistorico);
			atendimentoCopia.setREPONDO_MERCADORIAS(reposicao);

			ArrayList<String> removidos = new ArrayList<>();
			ArrayList<String> alterados = new ArrayList<>();
			// An explicit iterator lets items be removed during the loop.
			Iterator<BNAtendimentoItem> itensIt = atendimentoCopia.getITENS().iterator();
			while(itensIt.hasNext()) {
				BNAtendimentoItem item = itensIt.next();
				BigDecimalEx quantidade = new BigDecimalEx(item.getQUANTIDADE());

				//Se licenciado e nao tem autorizador de estoque ele verifica
				//Caso nao tenha quantidade o item eh removido
				//Caso nao tenha a mesma quantidade ele altera
				if (Configuracoes.instance.getLicenca() != null
					&& !PermissionChecker.autorizacaoHabilitada(6)
					&& !atendimentoCopia.getTIPO_ATENDIMENTO_TIPO().matches("2|3")) {
					// Stock caps apply when licensed, authorization 6 is off and the type kind is
					// not "2" or "3". Immediate-delivery types with that control use
					// QUANTIDADE_ATUAL, everything else QUANTIDADE_INTERNA. Example: quantity 10
					// with 4 available becomes 4 and is listed as altered; 0 or less available
					// removes the item and lists it as removed.
					if (Utils.isProntaEntrega(atendimentoCopia.getTIPO_ATENDIMENTO_TIPO())
					    && Utils.hasControleProntaEntrega()) {
						BigDecimalEx quantidadeDisponivel = new BigDecimalEx(item.getDADOS_PRODUTO().getESTOQUE().getQUANTIDADE_ATUAL());
						if (quantidadeDisponivel.menorQue(item.getQUANTIDADE())) {
							quantidade = new BigDecimalEx(item.getDADOS_PRODUTO().getESTOQUE().getQUANTIDADE_ATUAL());
						}
					} else {
						BigDecimalEx quantidadeNecessaria = new BigDecimalEx(item.getDADOS_PRODUTO().getESTOQUE().getQUANTIDADE_INTERNA());
						if (quantidadeNecessaria.menorQue(item.getQUANTIDADE())) {
							quantidade = new BigDecimalEx(item.getDADOS_PRODUTO().getESTOQUE().getQUANTIDADE_INTERNA());
						}
					}
					if (quantidade.menorOuIgualA(0)) {
						removidos.add(item.getPRODUTO_EXIBICAO());
						itensIt.remove();
						continue;
					} else if (!quantidade.igualA(item.getQUANTIDADE())) {
						alterados.add(item.getPRODUTO_EXIBICAO());
					}
				}

				// Every kept item gets its possibly capped quantity, a new UUID, STATUS "1" and
				// reset commission data.
				item.setQUANTIDADE(quantidade.toString());
				item.setCODIGO(UUID.randomUUID().toString());
				item.setSTATUS("1");
				item.setCOMISSAO_REGRA("");
				item.setCOMISSAO_VALOR("0.00");

				// Without current-account support the item's current-account value is zeroed.
				if(!AtendimentoUtils.hasContaCorrente()){
					item.setCONTA_CORRENTE("0.00");
				}

				if (item.getREGRA_PRECIFICACAO().isEmpty()) {
					//Se houver desconto ou acrescimo manual informar que o desconto é manual para não recalcular
					BigDecimalEx descontoManual = new BigDecimalEx(item.getDESCONTO_VALOR());
					BigDecimalEx acrescimoManual = new BigDecimalEx(item.getACRESCIMO_VALOR());
					if (descontoManual.maiorQue(0) || acrescimoManual.maiorQue(0)) {
						item.set_DESCONTO_MANUAL(true);
					}

					// The table price is looked up with the copy's price table, which is already
					// empty when prices are not kept, and stored as the original price on the
					// product's first price entry.
					String precoOriginal = DatabaseHelper.getInstance(context).getProdutoPreco(item.getPRODUTO(), item.getGRADE(), atendimentoCopia.getTABELA_PRECO());
					item.getDADOS_PRODUTO().getPRECOS().get(0).setPRECO_ORIGINAL(precoOriginal);

					// Keeping prices mirrors editarAtendimento: an item whose unit price differs
					// from the table price is recorded as altered and its first price entry
					// updated.
					if (manterPrecos) {
						//Se nao estiver no pedido na regra de preco, salva os novos valores de venda
						if (atendimentoCopia.getREGRA_PRECO_GERAL().isEmpty()
						    && !new BigDecimalEx(precoOriginal).igualA(item.getVALOR_UNITARIO())) {
							BNProdutoPreco alteracaoPreco = new BNProdutoPreco();
							alteracaoPreco.setPRODUTO(item.getPRODUTO());
							alteracaoPreco.setGRADE(item.getGRADE());
							alteracaoPreco.setPRECO_VENDA(item.getVALOR_UNITARIO());
							alteracaoPreco.setPRECO_ORIGINAL(precoOriginal);
							AtendimentoCadastroActivity.produtosAlterados.add(alteracaoPreco);

							item.getDADOS_PRODUTO().getPRECOS().get(0).setPRECO_VENDA(item.getVALOR_UNITARIO());
						}
					} else {
						//Se o atendimento esta na regra de preco/tabela de preco e nao tem nenhuma outra regra specifica do item busca o valor do produto
						if (recalcularPrecos && item.getREGRA_PRECIFICACAO().isEmpty()) {
							// The maximum discount is computed before the unit price is reset to
							// the table price, then used to recompute the item's discount and
							// addition totals.
							BigDecimalEx descontoMaximo = RegrasDePrecos.calcularRegraPrecificacao(context, atendimentoCopia, item).getDescontoMaximo(atendimentoCopia.getDADOS_CLIENTE());

							item.setVALOR_UNITARIO(precoOriginal);

							//Atualiza os dados de precos com o preco original da tabela de preco ou regra de preco
							item.getDADOS_PRODUTO().getPRECOS().get(0).setPRECO_VENDA(item.getVALOR_UNITARIO());

							//Recalcula o desconto máximo para o item, pois como mudou o valor do produto o desconto saiu errado
							item.recalcularDescontoAcrescimoTotal(context, descontoMaximo, atendimentoCopia);
						}
					}
				}
				// Every kept item is re-selected with its possibly capped quantity and its product
				// data.
				ProdutosBaseActivity.selecionarProduto(context, atendimentoCopia, item, quantidade, item.getDADOS_PRODUTO());
			}

			// Totals are recalculated only if some item survived the stock checks.
			if (!atendimentoCopia.getITENS().isEmpty()) {
				AtendimentoUtils.atualizarTotal(context, atendimentoCopia, true);
			}

			// Payments and their receipts get new UUIDs; non-excluded payments get STATUS "1", and
			// payment types that allow a boleto discount get the client's current discount when
			// one is returned.
			for (BNAtendimentoPagamento pagamento : atendimentoCopia.getPAGAMENTOS()) {
				pagamento.setCODIGO(UUID.randomUUID().toString());
				if (pagamento.getEXCLUIDO().equals("N")) {
					pagamento.setSTATUS("1");
				}
				for (BNFinanceiroReceita receita : pagamento.getRECEITAS()) {
					receita.setCODIGO(UUID.randomUUID().toString());
				}

				if(AtendimentoUtils.permiteDescontoBoleto(pagamento.getMEIO_PAGAMENTO_TIPO())){
					BNPagamentoInformacoesAdicionais descontoBoleto = AtendimentoUtils.retornarDescontoBoleto(context, atendimentoCopia.getDADOS_CLIENTE());
					if(descontoBoleto != null){
						pagamento.setINFORMACOES_ADICIONAIS(descontoBoleto);
					}
				}
			}

			// Transport volumes also get new codes and STATUS "1".
			for (BNAtendimentoTransporteVolume volume : atendimentoCopia.getTRANSPORTE_VOLUMES()) {
				volume.setCODIGO(UUID.randomUUID().toString());
				volume.setSTATUS("1");
			}

			String erroDuplicar = "";

			// Builds a multi-line notice. Example: one removed product A and one changed product B
			// give the removed header, " - A", the changed header and " - B", each on its own
			// line.
			if (!removidos.isEmpty() || !alterados.isEmpty()) {
				if(!removidos.isEmpty()) {
					erroDuplicar += context.getString(R.string.removidos_atendimento_estoque) + ":\n";
					for (String produto : removidos) {
						erroDuplicar += " - " + produto + "\n";
					}
				}
				if(!alterados.isEmpty()) {
					erroDuplicar += context.getString(R.string.quantidade_alterada_estoque) + ":\n";
					for (String produto : alterados) {
						erroDuplicar += " - " + produto + "\n";
					}
				}
			}

			return erroDuplicar;
		}

		@Override
		protected void onPostExecute(String erroDuplicar) {
			if (spinnerDialog.isShowing()) {
				spinnerDialog.dismiss();
			}
			// The two markers are tested before the copy is used, so a restricted-sale copy is
			// never posted.
			if (erroDuplicar.equals(context.getString(R.string.atendimento_nao_encontrado))) {
				Toast.makeText(context, context.getString(R.string.atendimento_nao_encontrado), Toast.LENGTH_SHORT).show();
			} else if (erroDuplicar.equals("VENDA RESTRITA")) {
				Toast.makeText(context, context.getString(R.string.cliente_venda_restrita), Toast.LENGTH_SHORT).show();
			} else {
				if (atendimentoCopia != null) {
					// Otherwise the copy is posted sticky and the callback gets the stock notice,
					// which is empty when nothing changed.
					EventBus.getDefault().postSticky(atendimentoCopia);
					if (callback != null) {
						callback.run(erroDuplicar);
					}
				} else {
					Toast.makeText(context, context.getString(R.string.atendimento_nao_encontrado), Toast.LENGTH_SHORT).show();
				}
			}
			super.onPostExecute(erroDuplicar);
		}
	}

	/**
	 * Builds a restocking copy as a bonus operation: items with OPERACAO_FISCAL "4" are kept and
	 * switched to "2", all others removed, and payments, discounts, type, date and observation
	 * cleared. An empty result means success; a missing original also returns empty and is
	 * recognised in onPostExecute by the null copy.
	 */
	private static class DuplicarAtendimentoReporMercadoriasTask extends AsyncTask<Void, Void, String>{
		private ProgressDialog spinnerDialog;
		private final Context context;
		private final GenericCallback<String> callback;
		private final String codigoAtendimentoOriginal;
		private BNAtendimento atendimentoCopia;

		public DuplicarAtendimentoReporMercadoriasTask(Context context, String codigoAtendimento, GenericCallback<String> callback) {
			this.codigoAtendimentoOriginal = codigoAtendimento;
			this.callback = callback;
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			if (spinnerDialog == null) {
				spinnerDialog = new ProgressDialog(context);
				spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				spinnerDialog.setCancelable(false);
			}
			spinnerDialog.setMessage(context.getString(R.string.aguarde));
			spinnerDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... p) {
			atendimentoCopia = DatabaseHelper.getInstance(context).getDadosAtendimento(codigoAtendimentoOriginal, true);

			if (atendimentoCopia == null) {
				// Not found returns an empty string; onPostExecute detects it through the null
				// copy field.
				return "";
			}

			//Gera novo codigo para o atendimento e atualiza suas informacoes
			atendimentoCopia.setCODIGO(UUID.randomUUID().toString());
			atendimentoCopia.setCODIGO_OFFLINE("");
			// The operation type comes from TipoOperacao.OPERACAO_BONIFICACAO; the date is left
			// empty rather than set to the current time.
			atendimentoCopia.setTIPO_OPERACAO(TipoOperacao.OPERACAO_BONIFICACAO.getTipo());
			atendimentoCopia.setTIPO_ATENDIMENTO("");
			atendimentoCopia.setTIPO_ATENDIMENTO_TIPO("");
			atendimentoCopia.setTIPO_ATENDIMENTO_EXIBICAO("");
			atendimentoCopia.setDATA("");
			atendimentoCopia.setREPONDO_MERCADORIAS(true);
			atendimentoCopia.setSITUACAO("1");
			atendimentoCopia.setSTATUS("1");
			atendimentoCopia.setEXCLUIDO("N");
			atendimentoCopia.setRECEBIMENTO_FUTURO("N");
			atendimentoCopia.getTEXTOS().setOBSERVACAO("");

			//Remove posicionamento
			atendimentoCopia.getTEXTOS().setPOSICIONAMENTO_LATITUDE("");
			atendimentoCopia.getTEXTOS().setPOSICIONAMENTO_LONGITUDE("");

			// Header discounts and additions are removed here, item ones inside the loop.
			atendimentoCopia.removerDescontosAcrescimos();

			//Remove pagamentos
			atendimentoCopia.getPAGAMENTOS().clear();

			Iterator<BNAtendimentoItem> itensIt = atendimentoCopia.getITENS().iterator();
			while(itensIt.hasNext()) {
				BNAtendimentoItem item = itensIt.next();

				item.setCODIGO(UUID.randomUUID().toString());
				item.setSTATUS("1");
				item.removerDescontosAcrescimos();

				//Consulta se o item eh Repor Mercadorias
				if (item.getOPERACAO_FISCAL().equals("4")) {
					item.setOPERACAO_FISCAL("2");
				} else {
					itensIt.remove();
				}
			}

			if (atendimentoCopia.getITENS().isEmpty()) {
				// With no restocking item left, the localized message is returned and shown as a
				// toast.
				return context.getString(R.string.nenhum_item_reposicao_disponivel);
			} else {
				return "";
			}
		}

		@Override
		protected void onPostExecute(String erroDuplicar) {
			if (spinnerDialog.isShowing()) {
				spinnerDialog.dismiss();
			}
			if (!erroDuplicar.isEmpty()){
				Toast.makeText(context, erroDuplicar, Toast.LENGTH_LONG).show();
			}else {
				if (atendimentoCopia != null) {
					EventBus.getDefault().postSticky(atendimentoCopia);
					if (callback != null) {
						callback.run("");
					}
				} else {
					Toast.makeText(context, context.getString(R.string.atendimento_nao_encontrado), Toast.LENGTH_SHORT).show();
				}
			}
			super.onPostExecute(erroDuplicar);
		}
	}

    /**
     * Generates the boleto PDF file for sharing. Returns the file, or null with retornoGeracao
     * holding a message; the marker "1" means the client lacks document or address and is answered
     * with the configuration prompt instead of a plain alert.
     */
    private static class GerarPDFBoletoTask extends AsyncTask<BNAtendimento, Void, File> {
        @SuppressLint("StaticFieldLeak")
        private final Context context;
        private ProgressDialog spinnerDialog;
        private final GenericCallback<Uri> callback;
        /**
         * Filled by the background steps and the database helper, read in onPostExecute; null
         * means no specific message is available.
         */
        private final ValueHolder<String> retornoGeracao = new ValueHolder<String>(null);
        private BNAtendimento atendimentoClienteIncompleto = null;

        private GerarPDFBoletoTask(Context context, GenericCallback<Uri> callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            if (spinnerDialog == null) {
                spinnerDialog = new ProgressDialog(context);
                spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                spinnerDialog.setCancelable(false);
            }
            spinnerDialog.setMessage(context.getString(R.string.aguarde));
            spinnerDialog.show();
            super.onPreExecute();
        }

        @Override
        protected File doInBackground(BNAtendimento... bnAtendimentos) {
            DatabaseHelper db = DatabaseHelper.getInstance(context);
            BNAtendimento atendimento = bnAtendimentos[0];
            // A record without a client returns null without a message, which shows the generic
            // failure toast.
            if (atendimento != null && !atendimento.getCLIENTE().isEmpty()) {
                File mainDir = new File(Utils.getDeviceDir(context, "downloads"));
                // make sure the path directory exists
                if (!mainDir.exists()) {
                    // it does not exist, so create it
                    boolean success = mainDir.mkdirs();
                    // A downloads directory that cannot be created also ends in the generic
                    // failure.
                    if (!success) {
                        return null;
                    }
                }
                // Named by the offline code unless it is empty or "0": offline code "123" gives
                // boleto_123.pdf; otherwise the server code is used.
                String codigoAtendimento = !atendimento.getCODIGO_OFFLINE().isEmpty() && !atendimento.getCODIGO_OFFLINE().equals("0") ? atendimento.getCODIGO_OFFLINE() : atendimento.getCODIGO();
                File pdfFile = new File(mainDir, "boleto_" + codigoAtendimento + ".pdf");
                // An existing file is deleted first; if deletion fails no PDF is written.
                if (pdfFile.exists()) {
                    boolean success = pdfFile.delete();
                    if (!success) {
                        return null;
                    }
                }
                BNPessoa cliente;
                // Loads and caches the client on the record when it is not attached yet.
                if (atendimento.getDADOS_CLIENTE() != null) {
                    cliente = atendimento.getDADOS_CLIENTE();
                } else {
                    BNPessoa idCliente = db.getPessoa(atendimento.getCLIENTE());
                    cliente = db.getDadosPessoa(idCliente);
                    atendimento.setDADOS_CLIENTE(cliente);
                }

                if (cliente == null) {
                    retornoGeracao.setValue("O cliente não foi selecionado");
                    return null;
                }
                // The marker "1" plus the kept record let onPostExecute open the client
                // configuration prompt.
                if (!AtendimentoUtils.clienteTemDocumentoEndereco(context, atendimento)) {
                    retornoGeracao.setValue("1");
                    atendimentoClienteIncompleto = atendimento;
                    return null;
                }

                // The helper may set a message in retornoGeracao; an empty list returns null with
                // that message or, without one, the generic toast.
                ArrayList<BNBoleto> boletos = db.getBoletosAtendimento(atendimento, retornoGeracao);
                if (boletos.isEmpty()) {
                    return null;
                }
                try {
                    // A null from criarBoletoPDF has already set its message; an exception is only
                    // logged and falls back to the generic toast when no message was set.
                    PDF pdf = criarBoletoPDF(atendimento, boletos, pdfFile, context, retornoGeracao);
                    if (pdf == null) return null;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                return pdfFile;
            }
            return null;
        }

        @Override
        protected void onPostExecute(File file) {
            spinnerDialog.dismiss();

            if (file != null) {
                // Shared through the app's FileProvider authority, so receiving apps get a content
                // URI instead of a file path.
                callback.run(FileProvider.getUriForFile(context, "com.soldanex.orders.provider", file));
            } else {
                if (retornoGeracao.getValue() == null) {
                    Toast.makeText(context, R.string.falha_gerar_pdf, Toast.LENGTH_LONG).show();
                } else if (retornoGeracao.getValue().equals("1") && atendimentoClienteIncompleto != null) {
                    AtendimentoUtils.alertarConfiguracaoPessoaDocumentoEndereco(context, atendimentoClienteIncompleto);
                } else {
                    Utils.exibirAlerta(context, retornoGeracao.getValue());
                }
            }
        }
    }

    /**
     * Validates and fetches boletos without drawing anything, then runs callback once they are
     * usable or callbackDialogMenu after showing why not.
     */
    private static class GerarBoletosTask extends AsyncTask<BNAtendimento, Void, ArrayList<BNBoleto>> {
        @SuppressLint("StaticFieldLeak")
        private final Context context;
        private ProgressDialog spinnerDialog;
        private final Runnable callback;
        private final Runnable callbackDialogMenu;
        private BNAtendimento atendimento;
        private final ValueHolder<String> retornoGeracao = new ValueHolder<String>(null);
        private BNAtendimento atendimentoClienteIncompleto = null;

        private GerarBoletosTask(Context context, Runnable callback, Runnable callbackDialogMenu) {
            this.context = context;
            this.callback = callback;
            this.callbackDialogMenu = callbackDialogMenu;
        }

        @Override
        protected void onPreExecute() {
            if (spinnerDialog == null) {
                spinnerDialog = new ProgressDialog(context);
                spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                spinnerDialog.setCancelable(false);
            }
            spinnerDialog.setMessage(context.getString(R.string.aguarde));
            spinnerDialog.show();
            super.onPreExecute();
        }

        @Override
        protected ArrayList<BNBoleto> doInBackground(BNAtendimento... atendimentos) {
            atendimento = atendimentos[0];

            SoldanexDatabaseHelper soldanexDb = SoldanexDatabaseHelper.getInstance(context);
            // A database blocked until sync fails first, with its own message.
            if (soldanexDb.isBloquearUsoSemSincronizacao()) {
                retornoGeracao.setValue(context.getString(R.string.uso_bloqueado_ate_sincronizar_dados));
                return null;
            }

            if (atendimento != null && !atendimento.getCLIENTE().isEmpty()) {
                DatabaseHelper db = DatabaseHelper.getInstance(context);
                BNPessoa cliente;
                if (atendimento.getDADOS_CLIENTE() != null) {
                    cliente = atendimento.getDADOS_CLIENTE();
                } else {
                    BNPessoa idCliente = db.getPessoa(atendimento.getCLIENTE());
                    cliente = db.getDadosPessoa(idCliente);
                    atendimento.setDADOS_CLIENTE(cliente);
                }

                if (cliente == null) {
                    retornoGeracao.setValue("O cliente não foi selecionado");
                    return null;
                }

                if (!AtendimentoUtils.clienteTemDocumentoEndereco(context, atendimento)) {
                    retornoGeracao.setValue("1");
                    atendimentoClienteIncompleto = atendimento;
                    return null;
                }

                ArrayList<BNBoleto> boletos = db.getBoletosAtendimento(atendimento, retornoGeracao);
                if (boletos.isEmpty()) {
                    return null;
                }
                return boletos;
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<BNBoleto> boletos) {
            spinnerDialog.dismiss();

            if (boletos != null) {
                // Only the first boleto's code is checked. If it is still offline and the device
                // is online, a sync runs; on "0" the callback runs at once, or through
                // Utils.adicionarTimer with 1500 when the record code is still offline; any other
                // result shows a toast and returns to the menu.
                if (Utils.isCodigoOffline(boletos.get(0).getCODIGO()) && Utils.isOnline(context)) {
                    DatabaseHelper db = DatabaseHelper.getInstance(context);
                    db.syncToServer(new GenericCallback<String>() {
                        @Override
                        public void run(String retorno) {
                            if (retorno.equals("0")) {
                                if (Utils.isCodigoOffline(atendimento.getCodigoSincronizado(context))) {
                                    Utils.adicionarTimer(context, 1500, callback);
                                } else {
                                    callback.run();
                                }
                            } else {
                                Toast.makeText(context, R.string.error_remote_sync, Toast.LENGTH_LONG).show();
                                callbackDialogMenu.run();
                            }
                        }
                    });
                } else {
                    // Offline devices and already synced boletos continue immediately.
                    callback.run();
                }
            } else {
                // Every failure branch returns to the menu after its message.
                if (retornoGeracao.getValue() == null) {
                    Toast.makeText(context, R.string.falha_gerar_pdf, Toast.LENGTH_LONG).show();
                    callbackDialogMenu.run();
                } else if (retornoGeracao.getValue().equals("1") && atendimentoClienteIncompleto != null) {
                    AtendimentoUtils.alertarConfiguracaoPessoaDocumentoEndereco(context, atendimentoClienteIncompleto);
                    callbackDialogMenu.run();
                } else {
                    Utils.exibirAlerta(context, retornoGeracao.getValue());
                    callbackDialogMenu.run();
                }
            }
        }
    }


    /**
     * Reloads the record with a fresh history list and opens the summary screen with exibirSalvar
     * false, passing the record as a sticky EventBus post.
     */
    private static class CarregarResumoTask extends AsyncTask<String, Void, BNAtendimento> {
        @SuppressLint("StaticFieldLeak")
        private final Context context;
        private ProgressDialog spinnerDialog;
        private final BNAtendimento atendimento;

        public CarregarResumoTask(Context context, BNAtendimento atendimento) {
            this.atendimento = atendimento;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            if (spinnerDialog == null) {
                spinnerDialog = new ProgressDialog(context);
                spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                spinnerDialog.setCancelable(false);
            }
            spinnerDialog.setMessage(context.getString(R.string.aguarde));
            spinnerDialog.show();
            super.onPreExecute();
        }

        @Override
        protected BNAtendimento doInBackground(String... strings) {
            BNAtendimento atendimentoInner = DatabaseHelper.getInstance(context).getDadosAtendimento(atendimento.getCODIGO());
            if (atendimentoInner != null) {
                // The history list is cleared and refilled in place rather than replaced.
                atendimentoInner.getHISTORICOS().clear();
                atendimentoInner.getHISTORICOS().addAll(DatabaseHelper.getInstance(context).getHistoricosAtendimento(atendimento.getCODIGO()));
            }
            return atendimentoInner;
        }

        @Override
        protected void onPostExecute(BNAtendimento atendimento) {
            if (spinnerDialog.isShowing()) {
                spinnerDialog.dismiss();
            }
            if (atendimento != null) {
                Intent intentVisualizarAtendimento = new Intent(context, AtendimentoResumoActivity.class);
                intentVisualizarAtendimento.putExtra("exibirSalvar", false);
                EventBus.getDefault().postSticky(atendimento);
                context.startActivity(intentVisualizarAtendimento);
                ((Activity) context).overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_null);
            } else {
                Toast.makeText(context, context.getString(R.string.atendimento_nao_encontrado), Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(atendimento);
        }
    }

    /**
     * Checks the client's document and address and every beneficiary's address, then hands the
     * boletos to ImpressaoHandler. Any failure shows a message and leaves the callback unrun.
     */
    private static class ImprimirBoletosTask extends AsyncTask<String, Void, ArrayList<BNBoleto>> {
        @SuppressLint("StaticFieldLeak")
        private final Context context;
        @SuppressLint("StaticFieldLeak")
        private final DatabaseHelper db;
        private final BNAtendimento atendimento;
        private final Runnable callback;
        private ProgressDialog spinnerDialog;
        private final ValueHolder<String> retornoGeracao = new ValueHolder<String>(null);

        private ImprimirBoletosTask(Context context, DatabaseHelper db, BNAtendimento atendimento, Runnable callback) {
            this.context = context;
            this.db = db;
            this.atendimento = atendimento;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            if (spinnerDialog == null) {
                spinnerDialog = new ProgressDialog(context);
                spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                spinnerDialog.setCancelable(false);
            }
            spinnerDialog.setMessage(context.getString(R.string.aguarde));
            spinnerDialog.show();
            super.onPreExecute();
        }

        @Override
        protected ArrayList<BNBoleto> doInBackground(String... strings) {
            if (!AtendimentoUtils.clienteTemDocumentoEndereco(context, atendimento)) {
                retornoGeracao.setValue("1");
                return null;
            }

            ArrayList<BNBoleto> boletos = db.getBoletosAtendimento(atendimento, retornoGeracao);
            // One beneficiary without an address stops the whole print with the beneficiary
            // message.
            if (!boletos.isEmpty()) {
                for (BNBoleto boleto : boletos) {
                    if (!db.pessoaHasEndereco(boleto.getBENEFICIARIO())) {
                        retornoGeracao.setValue(context.getString(R.string.boleto_beneficiario_sem_endereco));
                        return null;
                    }
                }
            }
            return boletos;
        }

        @Override
        protected void onPostExecute(ArrayList<BNBoleto> boletos) {
            spinnerDialog.dismiss();

            // An empty list also counts as failure; with no message it shows the invalid boleto
            // toast.
            if (boletos == null || boletos.isEmpty()) {
                if (retornoGeracao.getValue() == null) {
                    Toast.makeText(context, R.string.boleto_invalido, Toast.LENGTH_LONG).show();
                } else if (retornoGeracao.getValue().equals("1") && atendimento != null) {
                    AtendimentoUtils.alertarConfiguracaoPessoaDocumentoEndereco(context, atendimento);
                } else {
                    Utils.exibirAlerta(context, retornoGeracao.getValue());
                }
            } else {
                ImpressaoHandler impressao = new ImpressaoHandler();
                impressao.imprimirBoletos(context, boletos, atendimento, callback);
            }
        }
    }

    /**
     * Cancels a record in the background behind a spinner and then runs the callback with null.
     */
    private static class CancelarAtendimentoTask extends AsyncTask<BNAtendimento, Void, Void> {
        @SuppressLint("StaticFieldLeak")
        private final Context context;
        private ProgressDialog spinnerDialog;
        private final GenericCallback<Void> callback;
        private final boolean sincronizarAtendimento;

        private CancelarAtendimentoTask(Context context, GenericCallback<Void> callback, boolean sincronizarAtendimento) {
            this.context = context;
            this.callback = callback;
            this.sincronizarAtendimento = sincronizarAtendimento;
        }

        @Override
        protected void onPreExecute() {
            if (spinnerDialog == null) {
                spinnerDialog = new ProgressDialog(context);
                spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                spinnerDialog.setCancelable(false);
            }
            spinnerDialog.setMessage(context.getString(R.string.aguarde));
            spinnerDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(BNAtendimento... atendimentos) {
            // The reason typed in the dialog lives on the passed instance; it is copied onto the
            // freshly loaded record before the cancellation is stored.
            String motivoCancelamento = atendimentos[0].getMOTIVO_CANCELAMENTO();
            BNAtendimento atendimento = DatabaseHelper.getInstance(context).getDadosAtendimento(atendimentos[0].getCODIGO());
            atendimento.setMOTIVO_CANCELAMENTO(motivoCancelamento);
            Estoque.desfazerReserva(context, atendimento); // libera o estoque reservado, como na edição
            // The flag given to the task constructor is forwarded unchanged as the second
            // argument.
            DatabaseHelper.getInstance(context).cancelarAtendimento(atendimento, sincronizarAtendimento);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            spinnerDialog.dismiss();
            if (callback != null) {
                callback.run(null);
            }
        }
    }

    /**
     * Resolves the page argument for the options menu: "FREE" without a license, "OFFLINE" when
     * offline or the record has STATUS "1", otherwise the server's response; "IGNORE" means the
     * menu was already shown by the slow-connection callback.
     */
    private static class BuscarDadosAtendimentoTask extends AsyncTask<String, Void, String> {
        @SuppressLint("StaticFieldLeak")
        private final Context context;
        private ProgressDialog spinnerDialog;
        private final GenericCallback<String> callback;
        private BNAtendimento atendimento;

        private BuscarDadosAtendimentoTask(Context context, BNAtendimento atendimento, GenericCallback<String> callback) {
            this.atendimento = atendimento;
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            if (spinnerDialog == null) {
                spinnerDialog = new ProgressDialog(context);
                spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                spinnerDialog.setCancelable(false);
            }
            spinnerDialog.setMessage(context.getString(R.string.aguarde));
            spinnerDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            DatabaseHelper db = DatabaseHelper.getInstance(context);
            atendimento = db.getDadosAtendimento(atendimento.getCODIGO(), true); // com os produtos dos itens: edição, notas e impressão
            if (Configuracoes.instance.getLicenca() == null) {
                return "FREE";
            } else {
                if (Utils.isOnline(context, false) && !atendimento.getSTATUS().equals("1")) {
                    // An offline code other than empty or "0" is mapped to its server code through
                    // the database before the request.
                    String codigoAtendimento = !atendimento.getCODIGO_OFFLINE().isEmpty() && !atendimento.getCODIGO_OFFLINE().equals("0") ? db.getCodigoAtendimento(atendimento.getCODIGO_OFFLINE()) : atendimento.getCODIGO();
                    // Raw GenericCallback so hasRun can be read afterwards; if RemoteServer runs
                    // it, the menu is shown at once with "CONEXAO_LENTA".
                    GenericCallback slowConnectionCallback = new GenericCallback<String>() {
                        @Override
                        public void run(String data) {
                            exibirOpcoesAtendimento(context, atendimento, "CONEXAO_LENTA", callback);
                        }
                    };
                    String response = RemoteServer.instance.get(context, "buscar_dados_atendimento.php?codigo=" + codigoAtendimento + "&nova_versao=S", slowConnectionCallback);
                    // A callback that already ran turns the result into "IGNORE", so the menu is
                    // not opened a second time.
                    return slowConnectionCallback.hasRun ? "IGNORE" : response;
                } else {
                    return "OFFLINE";
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // The spinner is dismissed only while the Activity is running; the menu call happens
            // either way.
            if (spinnerDialog != null && spinnerDialog.isShowing() && Utils.isActivityRunning(context)) {
                spinnerDialog.dismiss();
            }

            if (!result.equals("IGNORE")) {
                exibirOpcoesAtendimento(context, atendimento, result, callback);
            }
            super.onPostExecute(result);
        }
    }
    /**
     * Downloads updated copies of local records from the server and stores them. The callback
     * always receives "0" for success or "1" for failure, and must not be null since it is called
     * without a check.
     */
    private static class SincronizarAtendimentosTask extends AsyncTask<String, Void, String> {
        @SuppressLint("StaticFieldLeak")
        private final Context context;
        private final GenericCallback<String> callback;

        public SincronizarAtendimentosTask(Context context, GenericCallback<String> callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            if (!Utils.isOnline(context)) {
                return "OFFLINE";
            }

            String codigos = DatabaseHelper.getInstance(context).getAtendimentosCodigos("100");
            // No local codes to refresh returns "EMPTY", reported to the callback as "1" like a
            // failure.
            if (codigos.isEmpty()) return "EMPTY";

            String url = "baixar_atendimentos.php?codigos=" + codigos;
            // Appends a flag parameter without a value to the query.
            url += "&atualizar_atendimentos";

            return RemoteServer.instance.get(context, url);
        }

        @Override
        protected void onPostExecute(String result) {
            // An empty body is treated the same as having nothing to refresh.
            if (result.isEmpty() || result.equals("EMPTY")) {
                callback.run("1");
            } else if (result.equals("OFFLINE")) {
                Toast.makeText(context, context.getString(R.string.error_offline_request), Toast.LENGTH_LONG).show();
                callback.run("1");
            } else if (result.matches("ERRO|CONEXAO_LENTA")) {
                Toast.makeText(context, context.getString(R.string.error_remote_connection), Toast.LENGTH_LONG).show();
                callback.run("1");
            } else {
                try {
                    JSONObject response = new JSONObject(result);
                    // STATUS "0" with a positive TOTAL_REGISTROS saves the records on the serial
                    // executor before reporting "0"; zero records reports "0" at once.
                    if (response.has("STATUS") && response.getString("STATUS").equals("0")) {
                        JSONArray atendimentosResponse = response.getJSONArray("REGISTROS");
                        if (Integer.parseInt(response.getString("TOTAL_REGISTROS")) > 0) {
                            new AtendimentosTasks.SaveAtendimentosSincronizadosTask(context, atendimentosResponse, callback).execute();
                        } else {
                            callback.run("0");
                        }
                    } else {
                        // Other statuses show MENSAGEM when present, else the raw response.
                        RemoteServer.handleRequestError(context, response.has("MENSAGEM") ? response.getString("MENSAGEM") : result);
                        callback.run("1");
                    }
                } catch (JSONException e) {
                    // A body that is not JSON is also shown as an error and reported as "1".
                    RemoteServer.handleRequestError(context, result);
                    callback.run("1");
                    e.printStackTrace();
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Stores the downloaded records off the UI thread and then always reports "0".
     */
    private static class SaveAtendimentosSincronizadosTask extends AsyncTask<Void, Void, Void> {
        @SuppressLint("StaticFieldLeak")
        private final Context context;
        private final GenericCallback<String> callback;
        private final JSONArray registros;

        public SaveAtendimentosSincronizadosTask(Context context, JSONArray registros, GenericCallback<String> callback) {
            this.context = context;
            this.callback = callback;
            this.registros = registros;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The second argument is passed as null.
            DatabaseHelper.getInstance(context).salvarAtendimentosBaixados(registros, null);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            callback.run("0");
            super.onPostExecute(result);
        }
    }

    /**
     * Builds the text sent to a printer device. strings[0] picks the document kind; for fiscal
     * kinds strings[1] is the content, and for "PEDIDO" strings[1] is an offline code and
     * strings[2] the record code.
     */
    public static class PrintTask extends AsyncTask<String, Void, String> {
        private final Context context;
        private final Runnable callback;
        private final DeviceData deviceData;
        /**
         * Created in the constructor and passed to Printer.print rather than dismissed by this
         * task.
         */
        private ProgressDialog spinnerDialog;

        public PrintTask(Context context, Runnable callback, DeviceData deviceData) {
            this.context = context;
            this.callback = callback;
            this.deviceData = deviceData;

            if (spinnerDialog == null) {
                spinnerDialog = new ProgressDialog(this.context);
                spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                spinnerDialog.setCancelable(false);
            }
            spinnerDialog.setMessage(this.context.getString(R.string.preparing_print));
        }

        @Override
        protected void onPreExecute() {
            spinnerDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            DatabaseHelper db = DatabaseHelper.getInstance(context);
            String xml;
            switch(strings[0]) {
                case "6": // SAT_CFe
                    xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<fezSve>\r\n<tipo>SAT_CFe</tipo>\r\n";
                    // The checksum is the MD5 of the content wrapped between two fixed literals,
                    // and the content is inserted as-is in the tags; any change to one must be
                    // made to the other and to whatever reads this envelope.
                    xml += "<md5>" + PrinterUtils.calcularMD5("fez" + strings[1] + "sve") + "</md5>\r\n";
                    xml += "<conteudo>" + strings[1] + "</conteudo>\r\n";
                    xml += "</fezSve>";
                    break;
                case "4": // NFC-e
                    xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<fezSve>\r\n<tipo>NFC-e</tipo>\r\n";
                    xml += "<md5>" + PrinterUtils.calcularMD5("fez" + strings[1] + "sve") + "</md5>\r\n";
                    xml += "<conteudo>" + strings[1] + "</conteudo>\r\n";
                    xml += "</fezSve>";
                    break;
                case "1": // NF-e
                // Kinds "1" and "3" share the NF-e envelope.
                case "3":
                    xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<fezSve>\r\n<tipo>NF-e</tipo>\r\n";
                    xml += "<md5>" + PrinterUtils.calcularMD5("fez" + strings[1] + "sve") + "</md5>\r\n";
                    xml += "<conteudo>" + strings[1] + "</conteudo>\r\n";
                    xml += "</fezSve>";
                    break;
                case "PEDIDO":
                    // A real offline code is resolved to the server code before preparePrint
                    // builds the order document; otherwise strings[2] is used as the record code.
                    if(! strings[1].isEmpty() && ! strings[1].equals("0")) {
                        xml = db.getCodigoAtendimento(strings[1]);
                        xml = db.preparePrint(xml);
                    } else {
                        // passar o código do atendimento, pois vem o atendimento
                        xml = db.preparePrint(strings[2]);
                    }
                    break;
                default:
                    // Tipo desconhecido: documento sem tipo
                    xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<fezSve>\r\n<tipo></tipo>\r\n";
                    xml += "<md5>" + PrinterUtils.calcularMD5("fez" + strings[1] + "sve") + "</md5>\r\n";
                    xml += "<conteudo>" + strings[1] + "</conteudo>\r\n";
                    xml += "</fezSve>";
            }

            return xml;
        }

        @Override
        protected void onPostExecute(String s) {
            // The device data, the built text, the callback and the spinner are all handed to
            // Printer.print.
            Printer printer = new Printer(deviceData);
            printer.print(context, s, callback, spinnerDialog);
            super.onPostExecute(s);
        }
    }


    /**
     * Sends the boleto report by e-mail through LambdaUtils; a null result means success and runs
     * the callback, while any text is shown as an alert.
     */
    public static class EnviarBoletoEmailTask extends AsyncTask<String, Void, String> {
        private final Context context;
        private final Runnable callback;
        private ProgressDialog spinnerDialog;

        public EnviarBoletoEmailTask(Context context, Runnable callback) {
            this.context = context;
            this.callback = callback;

            if (spinnerDialog == null) {
                spinnerDialog = new ProgressDialog(this.context);
                spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                spinnerDialog.setCancelable(false);
            }
            spinnerDialog.setMessage(this.context.getString(R.string.enviando_email));
        }

        @Override
        protected void onPreExecute() {
            spinnerDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            Map<String, String> params = new HashMap<>();
            params.put("ATENDIMENTO", strings[0]);
            params.put("EMAIL_PARA", strings[1]);
            // Copy and blind-copy addresses are always sent empty.
            params.put("EMAIL_COPIA", "");
            params.put("EMAIL_COPIA_OCULTA", "");

            return LambdaUtils.enviarRelatorioPorEmail("boleto", params, context);
        }

        @Override
        protected void onPostExecute(String result) {
            spinnerDialog.dismiss();
            if(result == null) {
                callback.run();
            } else {
                Utils.exibirAlerta(context, result);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Baixa o pdf do atendimento para a pasta de downloads do dispositivo
     */
    private static class BaixarDadosAtendimentoPDFTask extends AsyncTask<String, Void, File> {

        private final Context context;
        private final GenericCallback<Uri> callback;
        private BNAtendimento atendimento;

        private ProgressDialog spinnerDialog;


        private BaixarDadosAtendimentoPDFTask(Context context, GenericCallback<Uri> callback, BNAtendimento atendimento) {
            this.context = context;
            this.callback = callback;
            this.atendimento = atendimento;
        }

        @Override
        protected void onPreExecute() {
            if (spinnerDialog == null) {
                spinnerDialog = new ProgressDialog(context);
                spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                spinnerDialog.setCancelable(false);
            }
            spinnerDialog.setMessage(context.getString(R.string.aguarde));
            spinnerDialog.show();
            super.onPreExecute();
        }

        @Override
        protected File doInBackground(String... params) {
            // Downloads the report URL into the downloads directory as the synced code plus
            // ".pdf". Non-200 responses and exceptions show a toast from the UI thread and return
            // null, which skips the callback; the cast means an HTTP URL throws and is reported
            // the same way.
            try {
                URL url = new URL(params[0]);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

                int responseCode = conn.getResponseCode();

                if (responseCode == HttpsURLConnection.HTTP_OK) {

                    File download = new File(Utils.getDeviceDir(context, "downloads"));
                    if (!download.exists()) {
                        if(! download.mkdirs()) {
                            return null;
                        }
                    }
                    File arquivo = new File(download, atendimento.getCodigoSincronizado(context) + ".pdf");
                    // copyInputStreamToFile overwrites any existing file of the same name.
                    FileUtils.copyInputStreamToFile(conn.getInputStream(), arquivo);

                    return arquivo;
                } else {
                    ((Activity)context).runOnUiThread(() -> Toast.makeText(context, context.getString(R.string.error_remote_server, "(25)"), Toast.LENGTH_LONG).show());
                }
            } catch (final Exception e) {
                ((Activity)context).runOnUiThread(() -> Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show());
            }
            return null;
        }

        @Override
        protected void onPostExecute(File result) {
            // Dismissed only when Utils.podeEsconderDialog allows it for this context.
            if (Utils.podeEsconderDialog(context, spinnerDialog)) {
                spinnerDialog.dismiss();
            }

            if(result == null) {
                return;
            }

            // Content URI through the same FileProvider authority the boleto PDF uses.
            Uri uri = FileProvider.getUriForFile(
                    context,
                    "com.soldanex.orders.provider",
                    result);

            callback.run(uri);
        }
    }

    /**
     * Task para solicitar à api java o relatório com os detalhes do atendimento
     *
     * Sempre precisa de rede
     */
    private static class GerarAtendimentoPDFTask extends RestTask<String, BNRetornoRelatorio> {


        /**
         * The Gson TypeToken tells RestTask to parse the response body as BNRetornoRelatorio.
         */
        public GerarAtendimentoPDFTask(Context context, RestCallback<BNRetornoRelatorio> callback) {
            super(context,
                    new TypeToken<BNRetornoRelatorio>() {
                    }.getType(),
                    callback,
                    false);
        }

        @Override
        protected HttpResult doInBackground(String... params) {
            JavaRestService javaRestService = SoldanexDatabaseHelper.getInstance(context).getJavaRestService();
            // params[0] is the record code sent to the report service.
            return new RelatoriosService(javaRestService).getRelatorioAtendimentoDetalhes(context, params[0]);
        }
    }

    /**
     * Task para solicitar à api java o envio por email dos detalhes do atendimento
     *
     * Sempre precisa de rede
     */
    private static class EnviarEmailAtendimentoPDFTask extends RestTask<String, BNRetornoApi> {

        public EnviarEmailAtendimentoPDFTask(Context context, RestCallback<BNRetornoApi> callback) {
            super(context,
                    new TypeToken<BNRetornoApi>() {
                    }.getType(),
                    callback,
                    false);
        }

        @Override
        protected HttpResult doInBackground(String... params) {
            JavaRestService javaRestService = SoldanexDatabaseHelper.getInstance(context).getJavaRestService();
            // params[0] is the synced record code and params[1] the recipient address.
            return new RelatoriosService(javaRestService).enviarEmailAtendimentoDetalhes(context, params[0], params[1]);
        }
    }

    /**
     * Sends the record report by e-mail and, on failure, offers retry or give up. Code and address
     * are kept in fields so a retry can start a new task with the same values.
     */
    public static class EnviarAtendimentoEmailTask extends AsyncTask<String, Void, String> {
        private String codigoAtendimento;
        private String email;
        private final Context context;
        private final Runnable callback;
        private ProgressDialog spinnerDialog;

        public EnviarAtendimentoEmailTask(Context context, Runnable callback) {
            this.context = context;
            this.callback = callback;

            if (spinnerDialog == null) {
                spinnerDialog = new ProgressDialog(this.context);
                spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                spinnerDialog.setCancelable(false);
            }
            spinnerDialog.setMessage(this.context.getString(R.string.enviando_atendimento));
        }

        @Override
        protected void onPreExecute() {
            spinnerDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            codigoAtendimento = strings[0];
            email = strings[1];

            Map<String, String> params = new HashMap<>();
            params.put("CODIGO", codigoAtendimento);
            params.put("EMAIL_PARA", email);
            params.put("EMAIL_COPIA", "");
            params.put("EMAIL_COPIA_OCULTA", "");

            // An empty sincronizar parameter is sent with the request.
            params.put("sincronizar", "");

            return LambdaUtils.enviarRelatorioPorEmail("atendimentoRetrato", params, context);
        }

        @Override
        protected void onPostExecute(String result) {
            spinnerDialog.dismiss();
            // null means success; any returned text is an error message.
            if(result == null) {
                callback.run();
            } else {
                handleError(result);
            }
            super.onPostExecute(result);
        }

        private void handleError(String message) {
            spinnerDialog.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(message);
            builder.setCancelable(false);
            // After the error is acknowledged, a list offers retry or cancel; retry starts a fresh
            // task on the serial executor, and cancel still runs the callback so the caller's
            // chain continues.
            builder.setPositiveButton(R.string.action_ok, (dialog, which) -> {
                dialog.dismiss();
                final String[] itemsCancel = {context.getString(R.string.tentar_novamente), context.getString(R.string.cancelar_envio_email)};

                AlertDialog.Builder builder_itens_cancelar = new AlertDialog.Builder(context);
                ListView mListView = new ListView(context);
                mListView.setAdapter(new ArrayAdapter<>(context, android.R.layout.select_dialog_item, itemsCancel));
                builder_itens_cancelar.setView(mListView);
                builder_itens_cancelar.setCancelable(false);

                AlertDialog mDialog = builder_itens_cancelar.create();
                mListView.setOnItemClickListener((adapterView, view, i, l) -> {
                    mDialog.cancel();
                    switch (i) {
                        case 0:
                            new EnviarAtendimentoEmailTask(context, callback).execute(codigoAtendimento, email);
                            break;
                        case 1:
                            callback.run();
                            break;
                    }
                });
                mDialog.show();
            });

            builder.show();
        }
    }

    /**
     * Builds and prints the sales summary document; the spinner is created in the constructor and
     * passed to Printer with no completion callback.
     */
    public static class PrintResumoVendasTask extends AsyncTask<String, Void, String> {

        private final Context context;
        private final BNResumoVenda resumoVenda;
        private final DeviceData deviceData;
        private final ProgressDialog spinnerDialog;

        public PrintResumoVendasTask(Context context, BNResumoVenda resumoVenda, DeviceData deviceData) {
            this.context = context;
            this.resumoVenda = resumoVenda;
            this.deviceData = deviceData;

            spinnerDialog = new ProgressDialog(this.context);
            spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            spinnerDialog.setCancelable(false);
            spinnerDialog.setMessage(this.context.getString(R.string.preparing_print));
        }

        @Override
        protected void onPreExecute() {
            spinnerDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // All XML is built in the background from the summary captured in the constructor.
            return preparePrintResumoVendas(this.resumoVenda);
        }

        @Override
        protected void onPostExecute(String s) {
            Printer printer = new Printer(deviceData);
            printer.print(context, s, null, spinnerDialog);
            super.onPostExecute(s);
        }

        private String preparePrintResumoVendas(BNResumoVenda resumoVenda) {
            DatabaseHelper db = DatabaseHelper.getInstance(context);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            BNAtendimentoTipo atendimentoTipo = null;

            // Se não retornar tipo de atendimento, busca diretamente no banco de dados com o código
            if(resumoVenda.getDadosTipoAtendimento() == null) {
                atendimentoTipo = db.getDadosTipoAtendimento(resumoVenda.getTipoAtendimento());
            } else {
                atendimentoTipo = resumoVenda.getDadosTipoAtendimento();
            }

            String xml = "<cabecalho>";
            xml += "<tipoAtendimento>" + ((atendimentoTipo != null) ? atendimentoTipo.getDESCRICAO(context) : "") + "</tipoAtendimento>";
            xml += "<dataImpressao>" + dateFormat.format(new Date()) + "</dataImpressao>";
            xml += "<dataInicial>" + resumoVenda.getPeriodoInicial() + "</dataInicial>";
            xml += "<dataFinal>" + resumoVenda.getPeriodoFinal() + "</dataFinal>";
            xml += "</cabecalho>";
            // Sections without payments or products are written as self-closing tags instead of
            // being omitted.
            xml += ((resumoVenda.getVendas() != null && !resumoVenda.getVendas().getPagamentos().isEmpty()) ? prepareResumoVendas(resumoVenda) : "<resumoVendas/>");
            xml += ((resumoVenda.getRecebimentoValores() != null && !resumoVenda.getRecebimentoValores().getPagamentos().isEmpty()) ? prepareRecebimentoValores(resumoVenda) : "<recebimentoValores/>");
            xml += "<estoqueVeiculo>";
            xml += ((! resumoVenda.getProdutosVeiculo().isEmpty()) ? prepareProdutosVeiculo(resumoVenda) : "<produtos/>");
            xml += "</estoqueVeiculo>";

            // Business unit data comes from the configuration's person and default address; values
            // are concatenated as-is into the XML.
            BNPessoaEndereco endereco = Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO();
            xml += "<unidadeNegocio>";
            xml += "<cnpj>" + Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getDOCUMENTO() + "</cnpj>";
            xml += "<ie>" + Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getDOCUMENTO2() + "</ie>";
            xml += "<razaoSocial>" + Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getNOME() + "</razaoSocial>";
            xml += "<endereco>" + endereco.getENDERECO() + "</endereco>";
            xml += "<numero>" + endereco.getNUMERO() + "</numero>";
            // The complement tag is self-closing when the value is null or empty; the phone below
            // follows the same rule for an empty number.
            String complemento = ((endereco.getCOMPLEMENTO() != null) && ! endereco.getCOMPLEMENTO().isEmpty()) ? "<complemento>" + endereco.getCOMPLEMENTO() + "</complemento>" : "<complemento/>";
            xml += complemento;
            xml += "<bairro>" + endereco.getBAIRRO() + "</bairro>";
            xml += "<cep>" + endereco.getCEP() + "</cep>";
            xml += "<cidade>" + endereco.getCIDADE().getNOME() + "</cidade>";
            xml += "<estado>" + endereco.getESTADO().getSIGLA() + "</estado>";
            String telefone = ((! Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getTELEFONE().getTELEFONE().isEmpty())) ? "<telefone>" + Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getTELEFONE().getTELEFONE() + "</telefone>" : "<telefone/>";
            xml += telefone;
            xml += "</unidadeNegocio>";



            xml += "<localizacao>" + resumoVenda.getVeiculo() + "</localizacao>";
            xml += "<vendedor>" + resumoVenda.getVendedor() + "</vendedor>";
            xml += "<observacao>" + resumoVenda.getObservacao() + "</observacao>";

            // Same envelope as PrintTask: fixed type, MD5 of the content wrapped in the same two
            // literals, then the content.
            String xmlCompleto = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<fezSve>\r\n<tipo>Resumo de vendas</tipo>\r\n";
            xmlCompleto += "<md5>" + PrinterUtils.calcularMD5("fez" + xml + "sve") + "</md5>\r\n";
            xmlCompleto += "<conteudo>" + xml + "</conteudo>\r\n";
            xmlCompleto += "</fezSve>";

            return xmlCompleto;
        }

        private String prepareRecebimentoValores(BNResumoVenda resumoVenda) {
            String xml = "<recebimentoValores>";
            xml += "<pagamentos>";
            // Payments are numbered from 1 in the numero attribute, in list order.
            int contador = 0;
            for (BNAtendimentoPagamento t : resumoVenda.getRecebimentoValores().getPagamentos()) {
                contador += 1;
                xml += "<pagamento numero=\"" + contador + "\">";
                xml += "<meioCondicaoPagamento>" + t.getMEIO_PAGAMENTO_EXIBICAO() + "</meioCondicaoPagamento>";
                xml += "<valorTotal>" + t.getVALOR() + "</valorTotal>";
                xml += "</pagamento>";
            }
            xml += "</pagamentos>";
            xml += "<total>" + resumoVenda.getRecebimentoValores().getTotal() + "</total>";
            xml += "<troco>" + resumoVenda.getRecebimentoValores().getTroco() + "</troco>";
            xml += "<bonificacao>" + resumoVenda.getRecebimentoValores().getTotalBonificado() + "</bonificacao>";
            xml += "</recebimentoValores>";

            return xml;
        }

        private String prepareProdutosVeiculo(BNResumoVenda resumoVenda) {
            int contador = 0;
            String xml = "<produtos>";
            for (BNProduto t : resumoVenda.getProdutosVeiculo()) {
                contador += 1;
                // Fractional units ("S") keep BigDecimalEx's default formatting; others print with
                // zero decimals, so a stock of 3.000 shows as "3".
                String produtoQuantidade = (t.getDADOS_UNIDADE_MEDIDA_VENDA().getQUANTIDADE_FRACIONADA().equals("S")) ? new BigDecimalEx(t.getESTOQUE().getQUANTIDADE_ATUAL()).formatar() : new BigDecimalEx(t.getESTOQUE().getQUANTIDADE_ATUAL()).formatar(0);

                xml += "<produto numero=\"" + contador + "\">";
                xml += "<nome>" + t.getNOME() + "</nome>";
                xml += "<estoque>" + (produtoQuantidade) + "</estoque>";
                xml += "</produto>";
            }
            xml += "</produtos>";

            return xml;
        }

        /**
         * Same structure as recebimentoValores, but read from the sales totals.
         */
        private String prepareResumoVendas(BNResumoVenda objVendas) {

            String xml = "<resumoVendas>";
            xml += "<pagamentos>";
            int contador = 0;
            for (BNAtendimentoPagamento t : objVendas.getVendas().getPagamentos()) {
                contador += 1;
                xml += "<pagamento numero=\"" + contador + "\">";
                xml += "<meioCondicaoPagamento>" + t.getMEIO_PAGAMENTO_EXIBICAO() + "</meioCondicaoPagamento>";
                xml += "<valorTotal>" + t.getVALOR() + "</valorTotal>";
                xml += "</pagamento>";
            }
            xml += "</pagamentos>";
            xml += "<total>" + objVendas.getVendas().getTotal() + "</total>";
            xml += "<troco>" + objVendas.getVendas().getTroco() + "</troco>";
            xml += "<bonificacao>" + objVendas.getVendas().getTotalBonificado() + "</bonificacao>";
            xml += "</resumoVendas>";

            return xml;
        }
    }
}
