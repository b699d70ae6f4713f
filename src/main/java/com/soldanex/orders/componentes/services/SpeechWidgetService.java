package com.soldanex.orders.componentes.services;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.widget.RemoteViews;

import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.componentes.database.SoldanexDatabaseHelper;
import com.soldanex.orders.componentes.receivers.SpeechWidgetProvider;
import com.soldanex.orders.configuracoes.BNConfiguracoesSpeech;
import com.soldanex.orders.shared.BNPessoa;

import java.util.ArrayList;

/**
 * Lê em voz alta (TextToSpeech) as informações do cliente mais próximo do vendedor ("play_speech", pelo widget)
 * ou do cliente informado ("play_speech_cliente" com o extra "cliente"), conforme BNConfiguracoesSpeech
 */
public class SpeechWidgetService extends Service implements TextToSpeech.OnInitListener {

    private static final int NOTIFICACAO_WIDGET = 6;
    private TextToSpeech textToSpeech;
    private boolean iniciado = false;
    private final ArrayList<String> pendentes = new ArrayList<>();
    private int falando = 0; // falas enviadas ao TextToSpeech e ainda não concluídas: sem nenhuma, o serviço termina

    @Override
    public void onCreate() {
        super.onCreate();
        textToSpeech = new TextToSpeech(this, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationService.iniciarPrimeiroPlano(this, Utils.NOTIFICACAO_CHANNEL_WIDGET, NOTIFICACAO_WIDGET, R.string.ouvir_informacoes);
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        int[] widgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        if (widgetIds != null) atualizarWidgets(widgetIds);

        String acao = intent.getStringExtra("widget_action");
        String cliente = null;
        if ("play_speech".equals(acao)) {
            ArrayList<BNPessoa> proximos = DatabaseHelper.getInstance(this).getClientesMaisProximos(
                    Utils.getValorDasPreferencias(this, "latitude", "0"), Utils.getValorDasPreferencias(this, "longitude", "0"), 1);
            if (proximos.isEmpty()) falar(getString(R.string.nenhum_cliente_proximo));
            else cliente = proximos.get(0).getCODIGO();
        } else if ("play_speech_cliente".equals(acao)) {
            cliente = intent.getStringExtra("cliente");
        }
        if (cliente != null) falar(montarTexto(cliente));
        if (pendentes.isEmpty() && falando == 0) stopSelf(startId); // nada a falar (só a atualização do widget)
        return START_NOT_STICKY;
    }

    private void atualizarWidgets(int[] widgetIds) {
        Intent play = new Intent(this, SpeechWidgetProvider.class);
        play.putExtra("widget_action", "play_speech");
        play.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.speech_widget);
        views.setOnClickPendingIntent(R.id.speech_widget_text, PendingIntent.getBroadcast(this, 0, play,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        Intent lista = new Intent(this, SpeechWidgetProvider.class).putExtra("widget_action", "abrir_lista_clientes");
        views.setOnClickPendingIntent(R.id.speech_widget_lista, PendingIntent.getBroadcast(this, 1, lista,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        AppWidgetManager.getInstance(this).updateAppWidget(widgetIds, views);
    }

    private String montarTexto(String cliente) {
        DatabaseHelper db = DatabaseHelper.getInstance(this);
        BNPessoa pessoa = db.getPessoa(cliente);
        if (pessoa == null) return getString(R.string.nenhum_cliente_proximo);

        BNConfiguracoesSpeech config = SoldanexDatabaseHelper.getInstance(this).getConfiguracoesSpeech();
        StringBuilder texto = new StringBuilder(getString(R.string.speech_cliente,
                "S".equals(config.getAPELIDO_CLIENTE()) ? db.getApelidoOuNomePessoa(cliente) : pessoa.getNOME()));
        String[] resumo = db.getResumoAtendimentosCliente(cliente);
        String credito = db.getCreditoDisponivelPessoa(cliente);

        if ("S".equals(config.getLIMITE_CREDITO()) && !credito.isEmpty())
            texto.append(' ').append(getString(R.string.speech_limite_credito, new BigDecimalEx(credito).formatar(2)));
        if ("S".equals(config.getVALOR_MEDIO_COMPRA_CLIENTE()) && !resumo[0].isEmpty())
            texto.append(' ').append(getString(R.string.speech_valor_medio, new BigDecimalEx(resumo[0]).formatar(2)));
        if ("S".equals(config.getDATA_ULTIMO_ATENDIMENTO()) && !resumo[1].isEmpty())
            texto.append(' ').append(getString(R.string.speech_data_ultimo_atendimento, Utils.formatarData(resumo[1])));
        if ("S".equals(config.getVALOR_ULTIMO_ATENDIMENTO()) && !resumo[2].isEmpty())
            texto.append(' ').append(getString(R.string.speech_valor_ultimo_atendimento, new BigDecimalEx(resumo[2]).formatar(2)));
        if ("S".equals(config.getPRODUTOS_MAIS_VENDIDOS()) && !resumo[3].isEmpty())
            texto.append(' ').append(getString(R.string.speech_produtos_mais_vendidos, resumo[3]));
        return texto.toString();
    }

    private synchronized void falar(String texto) {
        if (!iniciado) {
            pendentes.add(texto);
            return;
        }
        falando++;
        textToSpeech.speak(texto, TextToSpeech.QUEUE_ADD, null, String.valueOf(texto.hashCode()));
    }

    @Override
    public void onInit(int status) {
        if (status != TextToSpeech.SUCCESS) {
            stopSelf();
            return;
        }
        textToSpeech.setLanguage(Utils.getLocaleDoIdiomaUsuario(this));
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) { }

            @Override
            public void onDone(String utteranceId) {
                concluirFala();
            }

            @Override
            public void onError(String utteranceId) {
                concluirFala();
            }
        });
        iniciado = true;
        for (String texto : pendentes) falar(texto);
        pendentes.clear();
    }

    private synchronized void concluirFala() {
        if (--falando == 0 && pendentes.isEmpty()) stopSelf();
    }

    @Override
    public void onDestroy() {
        textToSpeech.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
