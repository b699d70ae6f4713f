/*
 * Prints order documents to a mobile printer in two steps: DispositivosAsyncTask looks for a
 * device, and its callback then decides how to print. A device whose name fully matches
 * impressoras32colunas is either sent to the tasks in AtendimentosTasks or refused with a toast,
 * depending on the document. Any other device gets an ImprimirTask, built from a converter's
 * output and a matching PrinterInteface. The device search and every printer class share the one
 * MobilePrinter held here. When no device is found, a toast is shown and any callback given still
 * runs.
 */
package com.soldanex.orders.printer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import br.com.rentetix.notasfiscais.modelos.FormatosDanfe;

import com.soldanex.orders.R;
import com.soldanex.orders.atendimentos.AtendimentosTasks;
import com.soldanex.orders.atendimentos.BNAtendimento;
import com.soldanex.orders.atendimentos.TipoOperacao;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.boletos.BNBoleto;
import com.soldanex.orders.notaFiscal.BNNotaFiscal;
import com.soldanex.orders.printer.beanConverters.AtendimentoBoletosConverter;
import com.soldanex.orders.printer.beanConverters.AtendimentoConverter;
import com.soldanex.orders.printer.beanConverters.NotasPromissoriasConverter;
import com.soldanex.orders.printer.beanConverters.RecebimentoValoresConverter;
import com.soldanex.orders.printer.beanConverters.ResumoVendasConverter;
import com.soldanex.orders.printer.lib.DeviceData;
import com.soldanex.orders.printer.lib.DispositivosAsyncTask;
import com.soldanex.orders.printer.lib.MobilePrinter;
import com.soldanex.orders.printer.lib.PrinterInteface;
import com.soldanex.orders.printer.lib.atendimentos.DanfCePrinter;
import com.soldanex.orders.printer.lib.atendimentos.DanfePrinter;
import com.soldanex.orders.printer.lib.atendimentos.DevolucaoPrinter;
import com.soldanex.orders.printer.lib.atendimentos.PedidoPrinter;
import com.soldanex.orders.printer.lib.atendimentos.SatCFePrinter;
import com.soldanex.orders.printer.lib.atendimentos.shared.Atendimento;
import com.soldanex.orders.printer.lib.boletos.BoletoPrinter;
import com.soldanex.orders.printer.lib.nota_promissoria.NotaPromissoriaPrinter;
import com.soldanex.orders.printer.lib.nota_promissoria.NotasPromissorias;
import com.soldanex.orders.printer.lib.recebimento_valores.RecebimentoValoresPrinter;
import com.soldanex.orders.printer.lib.recebimento_valores.ResumoVendasPrinter;
import com.soldanex.orders.shared.BNResumoVenda;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ImpressaoHandler {

    /**
     * One instance is passed to the device search and to every printer class built in this
     * handler, so all jobs started from one handler go through it.
     */
    private final MobilePrinter printer = new MobilePrinter();

    /**
     * Used with String.matches, which needs the whole device name to match, so only a name exactly
     * equal to "MPT-II" or "Leopardo A8" counts as 32-column; "MPT-II X" does not.
     */
    private final String impressoras32colunas = "MPT-II|Leopardo A8";

    /**
     * Branches are tried in this order: no device, 32-column device, type "7", non-devolução
     * operation, devolução. The first match wins, so a type "7" record never reaches the operation
     * checks.
     */
    public void imprimirAtendimento(Context context, BNAtendimento atendimento, Runnable callback) {
        new DispositivosAsyncTask(context, printer, (deviceData) -> {
            if (deviceData == null) {
                tratarNenhumaImpressora(context, callback);
            } else if (deviceData.getDeviceName().matches(impressoras32colunas)) {
                imprimirAtendimento32colunas(context, atendimento, callback, deviceData);
            } else if (atendimento.getTIPO_ATENDIMENTO_TIPO().equals("7")) {
                new ImprimirTask<>(
                        context,
                        new RecebimentoValoresPrinter(printer, context),
                        new RecebimentoValoresConverter(context, atendimento).converter(),
                        callback
                )
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deviceData.getDeviceAddress());
            } else if (!TipoOperacao.OPERACAO_DEVOLUCAO.getTipo().equals(atendimento.getTIPO_OPERACAO())
                    && !TipoOperacao.OPERACAO_DEVOLUCAO_AVARIA.getTipo().equals(atendimento.getTIPO_OPERACAO())
                    && !TipoOperacao.OPERACAO_DEVOLUCAO_COMODATO.getTipo().equals(atendimento.getTIPO_OPERACAO())) {
                // The constants sit on the left of equals, so a null TIPO_OPERACAO fails all three
                // comparisons and prints as a pedido; only the three devolução codes reach the
                // last branch.
                new ImprimirTask<>(
                        context,
                        new PedidoPrinter(printer, context),
                        new AtendimentoConverter(context, atendimento).converter()
                        , callback
                )
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deviceData.getDeviceAddress());
            } else {
                // Uses the same AtendimentoConverter output as the pedido branch; only the printer
                // class differs.
                new ImprimirTask<>(
                        context,
                        new DevolucaoPrinter(printer, context),
                        new AtendimentoConverter(context, atendimento).converter()
                        , callback
                )
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deviceData.getDeviceAddress());

            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The cast means context must be an Activity. The toast is posted to the UI thread, but the
     * callback runs at once on the calling thread, so it may run before the toast appears.
     */
    private void tratarNenhumaImpressora(Context context, Runnable callback) {
        ((Activity) context).runOnUiThread(() -> (Toast.makeText(context, context.getString(R.string.no_printer_found), Toast.LENGTH_LONG)).show());
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * The callback is handed to PrintTask instead of being run here; "PEDIDO", CODIGO_OFFLINE and
     * CODIGO are the task's parameters, in that order.
     */
    private void imprimirAtendimento32colunas(Context context, BNAtendimento atendimento, Runnable callback, DeviceData deviceData) {
        new AtendimentosTasks.PrintTask(
                context
                , callback
                , deviceData
        )
                .executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR
                        , "PEDIDO"
                        , atendimento.getCODIGO_OFFLINE()
                        , atendimento.getCODIGO()
                );
    }

    /**
     * Same lookup as imprimirAtendimento but with no callback, so null is passed both to the
     * no-printer handler and to ImprimirTask.
     */
    public void imprimirResumoVendas(Context context, BNResumoVenda resumoVenda) {
        new DispositivosAsyncTask(context, printer, (deviceData) -> {
            if (deviceData == null) {
                tratarNenhumaImpressora(context, null);
            } else if (deviceData.getDeviceName().matches(impressoras32colunas)) {
                imprimirResumoVendas32colunas(context, resumoVenda, deviceData);
            } else {
                new ImprimirTask<>(
                        context,
                        new ResumoVendasPrinter(printer, context),
                        new ResumoVendasConverter(resumoVenda).converter(),
                        null
                )
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deviceData.getDeviceAddress());
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Started with execute() rather than the thread pool, so it queues on AsyncTask's serial
     * executor behind other serially executed tasks.
     */
    private void imprimirResumoVendas32colunas(Context context, BNResumoVenda resumoVenda, DeviceData deviceData) {
        new AtendimentosTasks.PrintResumoVendasTask(
                context
                , resumoVenda
                , deviceData
        )
                .execute();
    }

    public void imprimirNotaFiscal(Context context, BNAtendimento atendimento, BNNotaFiscal notaFiscal, Runnable callback) {
        new DispositivosAsyncTask(context, printer, (deviceData) -> {
            if (deviceData == null) {
                tratarNenhumaImpressora(context, callback);
            } else if (deviceData.getDeviceName().matches(impressoras32colunas)) {
                tratarImpressoraNaoSuportada(context, callback);
            } else {
                // The conversion runs inside the device-lookup callback, before the print task
                // exists, on whichever thread that callback is invoked from.
                Atendimento atendimentoLib = new AtendimentoConverter(context, atendimento).converter(notaFiscal);
                // NFCE selects DanfCePrinter and SAT_CFE selects SatCFePrinter. Any other value,
                // including a null MODELO_DANFE, falls through to DanfePrinter, because each enum
                // value is on the left of equals.
                PrinterInteface<Atendimento> printerInteface = FormatosDanfe.NFCE.getValor().equals(notaFiscal.getNFE().getMODELO_DANFE())
                        ? new DanfCePrinter(printer, context)
                        : FormatosDanfe.SAT_CFE.getValor().equals(notaFiscal.getNFE().getMODELO_DANFE())
                        ? new SatCFePrinter(printer, context)
                        : new DanfePrinter(printer, context);
                new ImprimirTask<>(
                        context,
                        printerInteface,
                        atendimentoLib,
                        callback
                )
                        .executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR,
                                deviceData.getDeviceAddress()
                        );
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same flow as tratarNenhumaImpressora with a different message: Activity cast required, toast
     * posted to the UI thread, callback run immediately on the caller's thread.
     */
    private void tratarImpressoraNaoSuportada(Context context, Runnable callback) {
        ((Activity) context).runOnUiThread(() -> (Toast.makeText(context, context.getString(R.string.impressora_nao_suportada), Toast.LENGTH_LONG)).show());
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * Like the nota fiscal path, this refuses 32-column devices.
     */
    public void imprimirNotaPromissoria(Context context, BNAtendimento atendimento, Runnable callback) {
        new DispositivosAsyncTask(context, printer, (deviceData) -> {
            if (deviceData == null) {
                tratarNenhumaImpressora(context, callback);
            } else if (deviceData.getDeviceName().matches(impressoras32colunas)) {
                tratarImpressoraNaoSuportada(context, callback);
            } else {
                NotasPromissorias notasPromissorias = new NotasPromissoriasConverter(context, atendimento).converter();

                new ImprimirTask<>(
                        context,
                        new NotaPromissoriaPrinter(printer, context),
                        notasPromissorias,
                        callback
                )
                        .executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR,
                                deviceData.getDeviceAddress()

                        );
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * AtendimentoBoletosConverter merges all boletos with the atendimento into one record, so they
     * go out in a single print job.
     */
    public void imprimirBoletos(Context context, ArrayList<BNBoleto> boletos, BNAtendimento atendimento, Runnable callback) {
        new DispositivosAsyncTask(context, printer, (deviceData) -> {
            if (deviceData == null) {
                tratarNenhumaImpressora(context, callback);
            } else if (deviceData.getDeviceName().matches(impressoras32colunas)) {
                tratarImpressoraNaoSuportada(context, callback);
            } else {
                new ImprimirTask<>(
                        context,
                        new BoletoPrinter(printer, context),
                        new AtendimentoBoletosConverter(context, atendimento, boletos).converter(),
                        callback
                )
                        .executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR,
                                deviceData.getDeviceAddress()
                        );
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * T is the record type the PrinterInteface accepts, and the only String parameter is the
     * device address. The dialog and the callback are handled on the UI thread, before and after
     * the background print.
     */
    private static class ImprimirTask<T> extends AsyncTask<String, Void, Void> {

        /**
         * Held weakly so a pending print does not keep the Activity alive. get() may return null
         * once it is collected, and that value is passed unchanged to ProgressDialog and the Utils
         * checks.
         */
        private final WeakReference<Context> context;
        private final PrinterInteface<T> printer;
        private final T registro;
        private final Runnable callback;
        /**
         * Assigned in onPreExecute and read in onPostExecute, both of which run on the UI thread.
         */
        private ProgressDialog spinnerDialog;

        private ImprimirTask(
                Context context
                , PrinterInteface<T> printer
                , T registro
                , Runnable callback) {

            this.context = new WeakReference<>(context);
            this.printer = printer;
            this.registro = registro;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            spinnerDialog = new ProgressDialog(context.get());
            spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so the spinner cannot be dismissed while the print runs.
            spinnerDialog.setCancelable(false);
            spinnerDialog.setMessage("Imprimindo");
            if (Utils.podeMostrarDialog(context.get(), spinnerDialog)) {
                spinnerDialog.show();
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            // params[0] is the device address given to executeOnExecutor; starting the task with
            // no arguments would throw ArrayIndexOutOfBoundsException.
            printer.imprimir(params[0], this.registro);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The spinner is dismissed before the callback runs. Here the callback runs on the UI
            // thread, unlike in the no-printer and unsupported-printer paths.
            if (Utils.podeEsconderDialog(context.get(), spinnerDialog)) {
                spinnerDialog.dismiss();
            }
            if (callback != null) {
                callback.run();
            }
        }
    }
}
