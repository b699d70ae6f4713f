package com.soldanex.orders.componentes.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.soldanex.orders.componentes.services.NotificationService;

/**
 * Target of the sync alarm. It starts the notification service in sync mode only when the
 * "sincronizar" extra is true.
 */
public class SincronizarAlarmReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    /* Verifica se o uma intent deve inicializar o sincronizar */
    boolean sincronizar = intent.getBooleanExtra("sincronizar", false);
    if (sincronizar) {
      try {
        /* Intent para inicilizar o serviço */
        Intent it = new Intent(context, NotificationService.class);
        it.putExtra("notificacao", "sincronizar");
        ContextCompat.startForegroundService(context, it);
      } catch (Exception ex) {
        // TODO: tratar exceção
      }
    }
  }
}
