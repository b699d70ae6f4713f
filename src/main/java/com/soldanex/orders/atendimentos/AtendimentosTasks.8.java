package com.soldanex.orders.atendimentos;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.LambdaUtils;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.SoldanexDatabaseHelper;
import com.soldanex.orders.componentes.database.DatabaseHelper;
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
import com.soldanex.orders.interfaces.GenericCallback;
import com.soldanex.orders.printer.lib.DeviceData;
import com.soldanex.orders.shared.BNPessoaEndereco;
import com.soldanex.orders.shared.BNProduto;
import com.soldanex.orders.shared.BNResumoVenda;
import com.google.gson.reflect.TypeToken;
import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;

public class AtendimentosTasks {

    public static class PrintTask extends AsyncTask<String, Void, String> {
        private final Context context;
        private final Runnable callback;
        private final DeviceData deviceData;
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
                case "3":
                    xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<fezSve>\r\n<tipo>NF-e</tipo>\r\n";
                    xml += "<md5>" + PrinterUtils.calcularMD5("fez" + strings[1] + "sve") + "</md5>\r\n";
                    xml += "<conteudo>" + strings[1] + "</conteudo>\r\n";
                    xml += "</fezSve>";
                    break;
                case "PEDIDO":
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
            Printer printer = new Printer(deviceData);
            printer.print(context, s, callback, spinnerDialog);
            super.onPostExecute(s);
        }
    }

    private static class SaveAtendimentosSincronizadosTask extends AsyncTask<Void, Void, Void> {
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
            DatabaseHelper db = DatabaseHelper.getInstance(context);
            db.salvarAtendimentosBaixados(registros, null);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            callback.run("0");
            super.onPostExecute(aVoid);
        }
    }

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
            if (Utils.podeEsconderDialog(context, spinnerDialog)) {
                spinnerDialog.dismiss();
            }

            if(result == null) {
                return;
            }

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
            return new RelatoriosService(javaRestService).enviarEmailAtendimentoDetalhes(context, params[0], params[1]);
        }
    }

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

            params.put("sincronizar", "");

            return LambdaUtils.enviarRelatorioPorEmail("atendimentoRetrato", params, context);
        }

        @Override
        protected void onPostExecute(String result) {
            spinnerDialog.dismiss();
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
            xml += ((resumoVenda.getVendas() != null && !resumoVenda.getVendas().getPagamentos().isEmpty()) ? prepareResumoVendas(resumoVenda) : "<resumoVendas/>");
            xml += ((resumoVenda.getRecebimentoValores() != null && !resumoVenda.getRecebimentoValores().getPagamentos().isEmpty()) ? prepareRecebimentoValores(resumoVenda) : "<recebimentoValores/>");
            xml += "<estoqueVeiculo>";
            xml += ((! resumoVenda.getProdutosVeiculo().isEmpty()) ? prepareProdutosVeiculo(resumoVenda) : "<produtos/>");
            xml += "</estoqueVeiculo>";

            BNPessoaEndereco endereco = Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO();
            xml += "<unidadeNegocio>";
            xml += "<cnpj>" + Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getDOCUMENTO() + "</cnpj>";
            xml += "<ie>" + Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getDOCUMENTO2() + "</ie>";
            xml += "<razaoSocial>" + Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getNOME() + "</razaoSocial>";
            xml += "<endereco>" + endereco.getENDERECO() + "</endereco>";
            xml += "<numero>" + endereco.getNUMERO() + "</numero>";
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

            String xmlCompleto = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<fezSve>\r\n<tipo>Resumo de vendas</tipo>\r\n";
            xmlCompleto += "<md5>" + PrinterUtils.calcularMD5("fez" + xml + "sve") + "</md5>\r\n";
            xmlCompleto += "<conteudo>" + xml + "</conteudo>\r\n";
            xmlCompleto += "</fezSve>";

            return xmlCompleto;
        }

        private String prepareRecebimentoValores(BNResumoVenda resumoVenda) {
            String xml = "<recebimentoValores>";
            xml += "<pagamentos>";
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
                String produtoQuantidade = (t.getDADOS_UNIDADE_MEDIDA_VENDA().getQUANTIDADE_FRACIONADA().equals("S")) ? new BigDecimalEx(t.getESTOQUE().getQUANTIDADE_ATUAL()).formatar() : new BigDecimalEx(t.getESTOQUE().getQUANTIDADE_ATUAL()).formatar(0);

                xml += "<produto numero=\"" + contador + "\">";
                xml += "<nome>" + t.getNOME() + "</nome>";
                xml += "<estoque>" + (produtoQuantidade) + "</estoque>";
                xml += "</produto>";
            }
            xml += "</produtos>";

            return xml;
        }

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
