/*
 * On device boot, when LoginTasks reports an integrated panel, restores the daily synchronization
 * alarm that a reboot clears, or starts synchronization at once if the last one is too old. It
 * parses the stored last-sync timestamp and computes the hours elapsed. It then either schedules a
 * repeating broadcast to SincronizarAlarmReceiver or starts NotificationService with
 * "sincronizar". Separately, it starts NotificationService with "nova_versao" when a mandatory app
 * update is pending. Any exception, such as an unparsable timestamp, ends the method silently and
 * skips the later steps.
 */
package com.soldanex.orders.componentes.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.componentes.database.SoldanexDatabaseHelper;
import com.soldanex.orders.componentes.login.LoginTasks;
import com.soldanex.orders.componentes.services.NotificationService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class BootEventReceiver extends BroadcastReceiver {

  /**
   * Request code of the PendingIntent; cancel() here only matches an alarm created with the same
   * code and the same target receiver.
   */
  public static int INTENT_ALARM_ID = 1;
  /**
   * Elapsed-hours threshold: below it the alarm is rescheduled, and at or above it synchronization
   * starts immediately.
   */
  public static int HOURS_TO_SYNCHRONIZE = 24;

  @Override
  public void onReceive(Context context, Intent intent) {

    try {
      if (intent.getAction() != null
          && intent.getAction().equals("android.intent.action.BOOT_COMPLETED")
          && new LoginTasks(context).hasPainelIntegrado()) {
        /**
         * Verifica se já houve sincronização no banco de dados
         */

        String lastDataSynchron = SoldanexDatabaseHelper.getInstance(context).getDataSincronizacao();
        SimpleDateFormat formatoDaData = new SimpleDateFormat("yyyy-M-d H:m", Locale.getDefault());
        Date dataUltimaSincronizacao = formatoDaData.parse(lastDataSynchron);
        Date dataAtual = new Date();
        // Milliseconds since the last sync. For example, 30 hours gives 108,000,000 ms, then
        // 108,000 s, then 30 hours, which is not below 24, so synchronization starts now.
        long diff = dataAtual.getTime() - dataUltimaSincronizacao.getTime();
        long seconds = diff / 1000;
        int hours = new BigDecimalEx(seconds).divide(3600).intValue();

        /**
         * Configura o Alarm, pois o mesmo é apagado quando o dispositivo é reiniciado
         */
        Intent updateIntent = new Intent(context, SincronizarAlarmReceiver.class);
        updateIntent.putExtra("sincronizar", true);

        // Pega o PendingIntent e cria o Alarme
        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE exists from API 23, and newer Android releases require an explicit
        // mutability flag on PendingIntents.
        if (Build.VERSION.SDK_INT >= 23) {
          pendingIntent =
              PendingIntent.getBroadcast(
                  context,
                  INTENT_ALARM_ID,
                  updateIntent,
                  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
          pendingIntent =
              PendingIntent.getBroadcast(
                  context, INTENT_ALARM_ID, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Returning here also skips the mandatory-version check below.
        if (alarmMgr == null) {
          return;
        }
        if (hours < HOURS_TO_SYNCHRONIZE) {
          Calendar calendar = new GregorianCalendar();
          calendar.setTime(dataUltimaSincronizacao);
          // Fewer than 24 hours have passed, so one day after the last sync is still ahead; after
          // 10 hours, the first alarm fires 14 hours from now.
          calendar.add(Calendar.DAY_OF_YEAR, 1);
          alarmMgr.cancel(pendingIntent);
          alarmMgr.setRepeating(
              AlarmManager.RTC_WAKEUP,
              calendar.getTimeInMillis(),
              AlarmManager.INTERVAL_DAY,
              pendingIntent);
        } else {
          // Cancelo o Alarm
          alarmMgr.cancel(pendingIntent);
          // Intent para inicilizar o serviço
          Intent it = new Intent(context, NotificationService.class);
          it.putExtra("notificacao", "sincronizar");
          ContextCompat.startForegroundService(context, it);
        }
      }
      // Runs for any broadcast reaching this receiver, not only boot, unless an earlier return or
      // exception has stopped it.
      if (new LoginTasks(context).hasNovaVersaoObrigatoriaAplicativo()) {
        Intent it = new Intent(context, NotificationService.class);
        it.putExtra("notificacao", "nova_versao");
        ContextCompat.startForegroundService(context, it);
      }
    } catch (Exception ex) {
      // TODO: tratar exceção
    }
  }
}
