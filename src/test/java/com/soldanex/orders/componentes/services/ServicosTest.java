/*
 * Exercises the app's background components under Robolectric: the boot and alarm receivers that
 * post sync and new-version reminders through NotificationService, the seller position sent while
 * the orders hub is open, address geocoding in FetchAddressIntentService, and the speech widget's
 * nearest-client list and spoken summary. Each test logs a seller in, places rows on the test
 * backend and then calls receivers and services directly. Results are read back from Robolectric
 * shadows. Started services are not run on their own, so each recorded start is pulled and run by
 * hand before its effect can be checked.
 */
package com.soldanex.orders.componentes.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.speech.tts.TextToSpeech;

import com.soldanex.orders.BackendTeste;
import com.soldanex.orders.BuildConfig;
import com.soldanex.orders.MainActivity;
import com.soldanex.orders.atendimentos.AtendimentoCadastroActivity;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.componentes.database.SoldanexDatabaseHelper;
import com.soldanex.orders.componentes.receivers.BootEventReceiver;
import com.soldanex.orders.componentes.receivers.SincronizarAlarmReceiver;
import com.soldanex.orders.componentes.receivers.SpeechWidgetProvider;
import com.soldanex.orders.componentes.rest.services.LoginService;
import com.soldanex.orders.pessoas.ClienteMaisProximoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/** Background jobs: boot/alarm reminders, new-version notice, seller position, geocoding, speech widget. */
public class ServicosTest extends BackendTeste {

	/**
	 * Every system service and shadow is looked up on this one application, so the intents that
	 * receivers record on it are the ones these tests read.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Consumes one recorded service start, checks that it targets NotificationService, and runs
	 * that service's create and a single startCommand. It then returns the notification posted
	 * under id, or null if there is none, so it must be called only after a receiver has queued
	 * the start.
	 */
	private Notification notificacao(int id) {
		Intent servico = shadowOf(app).getNextStartedService();
		assertEquals(NotificationService.class.getName(), servico.getComponent().getClassName());
		Robolectric.buildService(NotificationService.class, servico).create().startCommand(0, 1);
		return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
	}

	/**
	 * Sends a boot broadcast straight to the receiver, which uses the stored sync date to choose
	 * between reminding at once and scheduling an alarm.
	 */
	private void boot() {
		new BootEventReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
	}

	/** Boot a day after the last sync: reminder opening MainActivity; a recent sync: daily alarm, whose receiver reminds; a required newer version: its notice. */
	@Test
	public void lembretesDeSincronizacaoENovaVersao() throws Exception {
		String licenca = vendedorLogado("Comercial Boot");
		SoldanexDatabaseHelper geral = SoldanexDatabaseHelper.getInstance(app);

		// A sync date long past makes the boot post the reminder immediately; it uses the same
		// "yyyy-M-d H:m" pattern as the recent date set below.
		geral.updateDataSincronizacao("2020-1-1 8:00");
		boot();
		Intent abrir = shadowOf(notificacao(Utils.NOTIFICACAO_SINCRONIZACAO).contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), abrir.getComponent().getClassName());
		assertTrue(abrir.getBooleanExtra("notificacao_sincronizacao", false));

		geral.updateDataSincronizacao(new SimpleDateFormat("yyyy-M-d H:m", Locale.getDefault()).format(new Date()));
		// Clearing old notifications ensures that the one checked after the alarm was posted by
		// the alarm.
		app.getSystemService(NotificationManager.class).cancelAll();
		boot();
		// No service start here shows the boot did not remind at once; it scheduled an alarm that
		// repeats every day.
		assertNull(shadowOf(app).getNextStartedService());
		ShadowAlarmManager.ScheduledAlarm alarme = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, alarme.interval);
		// Robolectric does not fire alarms, so the alarm's saved intent is handed to its receiver
		// by hand.
		new SincronizarAlarmReceiver().onReceive(app, shadowOf(alarme.operation).getSavedIntent());
		assertEquals(app.getString(com.soldanex.orders.R.string.notificacao_sincronizar_titulo),
				shadowOf(notificacao(Utils.NOTIFICACAO_SINCRONIZACAO)).getContentTitle());

		// the panel requires a newer version: the app learns it when it renews its access token
		backend.licencas.get(licenca).versaoMinimaApk = BuildConfig.VERSION_CODE + 1;
		// With tokens expired, getConfiguracoes has to renew the access token, which is the path
		// that brings the new minimum version.
		backend.expirarTokensDeAcesso();
		emSegundoPlano(() -> new LoginService(geral.getRestService()).getConfiguracoes(geral.getToken()));
		boot();
		// The next boot sees the required version and posts the notice; tapping it opens an
		// ACTION_VIEW intent.
		assertEquals(Intent.ACTION_VIEW, shadowOf(notificacao(Utils.NOTIFICACAO_NOVA_VERSAO).contentIntent).getSavedIntent().getAction());
	}

	/** The orders hub opened with the location permission, the GPS on and that fix (no Play services). */
	private void hubComGps(double latitude, double longitude) {
		// Both location permissions are granted; setup runs the hub's lifecycle so it reads the
		// last known GPS fix set here.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager gps = app.getSystemService(LocationManager.class);
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location aqui = new Location(LocationManager.GPS_PROVIDER);
		aqui.setLatitude(latitude);
		aqui.setLongitude(longitude);
		shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, aqui);
		Robolectric.buildActivity(AtendimentoCadastroActivity.class).setup();
	}

	/** With the orders hub open and no Play services, the GPS fix is posted as the seller's position. */
	@Test
	public void posicaoDoVendedorEnviadaComOHubAberto() throws Exception {
		String licenca = vendedorLogado("Comercial GPS");
		hubComGps(-27.59, -48.55);
		String vendedor = backend.licencas.get(licenca).membros.values().iterator().next().vendedor;
		// The position is posted asynchronously, so the test polls until the backend holds it as
		// "latitude,longitude" text.
		esperar(() -> "-27.59,-48.55".equals(backend.posicoes.get(vendedor)));
	}

	/** The widget's list opens the clients nearest to the GPS fix taken with the hub open (no Play services), by real distance. */
	@Test
	public void widgetAbreClientesMaisProximosDaPosicaoDoGps() throws Exception {
		String licenca = vendedorLogado("Comercial Próximos");
		String[][] clientes = {{"601", "Mercearia Norte", "-23.5400", "-46.6300"}, {"602", "Quitanda Leste", "-23.5500", "-46.6195"}, {"603", "Bar Distante", "-23.60", "-46.70"}};
		for (String[] c : clientes) { // 1.11 km north, 1.07 km east (a degree of longitude is shorter here), 9 km away
			backend.colocar(licenca, "pessoas", "CODIGO", c[0], "NOME", c[1], "EXCLUIDO", "N", "STATUS", "0");
			backend.colocar(licenca, "pessoas_enderecos", "CODIGO", "e" + c[0], "PESSOA", c[0], "POSICIONAMENTO_LATITUDE", c[2], "POSICIONAMENTO_LONGITUDE", c[3], "EXCLUIDO", "N");
		}
		baixar();
		// From this fix, Quitanda is 0.0105° of longitude away and Mercearia 0.01° of latitude. At
		// about 23.55° south a longitude degree is roughly cos(23.55°) ≈ 0.917 of a latitude
		// degree, so 0.0105° becomes about 0.0096, which puts Quitanda first. Comparing raw
		// degrees would reverse the first two.
		hubComGps(-23.55, -46.63);
		// The widget reads the position from preferences, so the test waits until the hub has
		// stored the fix's longitude.
		esperar(() -> "-46.63".equals(Utils.getValorDasPreferencias(app, "longitude", "0")));

		int widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(SpeechWidgetProvider.class, com.soldanex.orders.R.layout.speech_widget);
		assertTrue(shadowOf(Robolectric.buildService(SpeechWidgetService.class, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widget}))
				.create().startCommand(0, 1).get()).isStoppedBySelf()); // only the widget updated, nothing to say
		shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget).findViewById(com.soldanex.orders.R.id.speech_widget_lista).performClick();
		// The list's click is recorded as a broadcast; the latest one is given to the provider,
		// which starts ClienteMaisProximoActivity, and that activity is built from the recorded
		// start.
		new SpeechWidgetProvider().onReceive(app, shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1));
		android.widget.ListView lista = Robolectric.buildActivity(ClienteMaisProximoActivity.class, shadowOf(app).getNextStartedActivity()).setup().get()
				.findViewById(com.soldanex.orders.R.id.lista);
		assertEquals("Quitanda Leste", lista.getItemAtPosition(0));
		assertEquals("Mercearia Norte", lista.getItemAtPosition(1));
		assertEquals("Bar Distante", lista.getItemAtPosition(2));
	}

	/** The map screen's address is geocoded into a position; an unknown one gets the error message. */
	@Test
	public void enderecoGeocodificado() {
		// The array is indexed by result code: slot 0 takes the success bundle and slot 1 the
		// failure bundle.
		Bundle[] resposta = new Bundle[2];
		ResultReceiver receiver = new ResultReceiver(new Handler()) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				resposta[resultCode] = resultData;
			}
		};
		Address encontrado = new Address(Locale.getDefault());
		encontrado.setLatitude(-23.55);
		encontrado.setLongitude(-46.63);
		FetchAddressIntentService servico = Robolectric.buildService(FetchAddressIntentService.class).create().get();
		Intent intent = new Intent().putExtra("receiver", receiver).putExtra("endereco", "Av. Paulista, 1000, São Paulo");

		// The first call runs while the geocoder returns no address and yields the failure. After
		// the shadow is given one address, the second call yields the position.
		servico.onHandleIntent(intent);
		shadowOf(servico.geocoder).setFromLocation(Collections.singletonList(encontrado));
		servico.onHandleIntent(intent);
		// Results arrive through a Handler on the main looper, so the looper is idled before
		// either slot is read.
		ShadowLooper.idleMainLooper();
		assertEquals(app.getString(com.soldanex.orders.R.string.endereco_nao_localizado), resposta[1].getString("msgRetorno"));
		Location posicao = resposta[0].getParcelable("location");
		assertEquals(-23.55, posicao.getLatitude(), 1e-9);
		assertEquals(-46.63, posicao.getLongitude(), 1e-9);
	}

	/** The widget's play button reads the client nearest to the seller, with the chosen items. */
	@Test
	public void widgetLeOClienteMaisProximo() throws Exception {
		String licenca = vendedorLogado("Comercial Voz");
		// Longe is about half a degree from the seller and Padaria a thousandth of a degree, so
		// Padaria is the nearest. The spoken name is its APELIDO, and its order total 150.00 is
		// read with a decimal comma.
		backend.colocar(licenca, "pessoas", "CODIGO", "501", "NOME", "Mercado Longe Ltda", "APELIDO", "Longe", "EXCLUIDO", "N", "STATUS", "0");
		backend.colocar(licenca, "pessoas", "CODIGO", "502", "NOME", "Padaria Perto Ltda", "APELIDO", "Padaria Perto", "EXCLUIDO", "N", "STATUS", "0");
		backend.colocar(licenca, "pessoas_enderecos", "CODIGO", "e1", "PESSOA", "501", "POSICIONAMENTO_LATITUDE", "-27.10", "POSICIONAMENTO_LONGITUDE", "-48.10", "EXCLUIDO", "N");
		backend.colocar(licenca, "pessoas_enderecos", "CODIGO", "e2", "PESSOA", "502", "POSICIONAMENTO_LATITUDE", "-27.591", "POSICIONAMENTO_LONGITUDE", "-48.551", "EXCLUIDO", "N");
		backend.colocar(licenca, "atendimentos", "CODIGO", "a1", "CLIENTE", "502", "DATA", "2026-11-20 10:00:00", "TOTAL", "150.00", "SITUACAO", "2", "EXCLUIDO", "N");
		baixar();
		// The position goes straight into preferences, so this test does not depend on GPS or the
		// hub.
		Utils.setValorDasPreferencias(app, "latitude", "-27.59");
		Utils.setValorDasPreferencias(app, "longitude", "-48.55");

		int widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(SpeechWidgetProvider.class, com.soldanex.orders.R.layout.speech_widget);
		Intent clique = new Intent().putExtra("widget_action", "play_speech").putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widget});
		// Clearing earlier starts makes the next recorded start the one from the play click.
		shadowOf(app).clearStartedServices();
		new SpeechWidgetProvider().onReceive(app, clique);
		Intent servico = shadowOf(app).getNextStartedService();
		assertEquals(SpeechWidgetService.class.getName(), servico.getComponent().getClassName());
		SpeechWidgetService leitura = Robolectric.buildService(SpeechWidgetService.class, servico).create().startCommand(0, 1).get();
		ShadowTextToSpeech voz = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// Robolectric never completes TextToSpeech initialisation, so SUCCESS is passed to the
		// listener by hand, and that is what makes the service speak.
		voz.getOnInitListener().onInit(TextToSpeech.SUCCESS);

		String falado = voz.getLastSpokenText();
		assertTrue(falado, falado.startsWith("Cliente Padaria Perto."));
		assertTrue(falado, falado.contains("Valor do último atendimento: 150,00."));
		// The service is still running until the end-of-speech callback queued on the main looper
		// runs.
		assertFalse(shadowOf(leitura).isStoppedBySelf());
		ShadowLooper.idleMainLooper(); // the speech ends: the service leaves the foreground
		assertTrue(shadowOf(leitura).isStoppedBySelf());
	}
}
