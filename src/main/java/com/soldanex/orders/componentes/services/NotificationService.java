/*
 * Posts one of two notifications per start and then stops: a sync reminder that opens
 * MainActivity, or a new-version notice that opens this app's store page. The "notificacao" extra
 * selects the kind, and anything other than "nova_versao", including a null intent, means sync.
 * The kind fixes the channel, the notification id, the texts and the target. The class also
 * provides iniciarPrimeiroPlano, which the other services here call first so that a service
 * started in the foreground meets that requirement.
 */
package com.soldanex.orders.componentes.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.soldanex.orders.MainActivity;
import com.soldanex.orders.R;
import com.soldanex.orders.componentes.Utils;

/**
 * Notificações de sincronização pendente ("sincronizar") e de nova versão do aplicativo ("nova_versao"),
 * iniciado em primeiro plano por BootEventReceiver e SincronizarAlarmReceiver
 */
public class NotificationService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String notificacao = intent != null ? intent.getStringExtra("notificacao") : null;
        // Example: the extra "nova_versao" selects the new-version channel and id, and a missing
        // or different value selects the sync channel and id.
        boolean novaVersao = "nova_versao".equals(notificacao);

        String canal = novaVersao ? Utils.NOTIFICACAO_CHANNEL_NOVA_VERSAO : Utils.NOTIFICACAO_CHANNEL_SINCRONIZACAO;
        int id = novaVersao ? Utils.NOTIFICACAO_NOVA_VERSAO : Utils.NOTIFICACAO_SINCRONIZACAO;

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26. Creating a channel with an existing id is allowed,
            // so this call runs on every start.
            manager.createNotificationChannel(new NotificationChannel(canal,
                    getString(novaVersao ? R.string.notificacao_nova_versao_titulo : R.string.notificacao_sincronizar_titulo),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent abrir;
        if (novaVersao) {
            abrir = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
        } else {
            abrir = new Intent(this, MainActivity.class);
            // The extra tells MainActivity that the launch came from the sync reminder. NEW_TASK
            // is required to start an activity from a service context, and CLEAR_TOP closes any
            // activities above an existing MainActivity.
            abrir.putExtra("notificacao_sincronizacao", true);
            abrir.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // The notification id doubles as the request code, so the two kinds keep separate
        // PendingIntents. FLAG_UPDATE_CURRENT refreshes the extras when the same kind repeats, and
        // FLAG_IMMUTABLE is required when targeting API 31 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, abrir,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new NotificationCompat.Builder(this, canal)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(novaVersao ? R.string.notificacao_nova_versao_titulo : R.string.notificacao_sincronizar_titulo))
                .setContentText(getString(novaVersao ? R.string.notificacao_nova_versao_texto : R.string.notificacao_sincronizar_texto))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();

        // Em primeiro plano enquanto publica; a notificação permanece depois que o serviço termina
        startForeground(id, notification);
        // DETACH ends the foreground state but leaves the notification shown and no longer tied to
        // the service, so stopSelf below does not remove it.
        stopForeground(STOP_FOREGROUND_DETACH);
        // Posted again through the manager so it stays as an ordinary auto-cancel notification
        // after the service stops.
        manager.notify(id, notification);
        // Stopping with startId takes effect only if no newer start has arrived, so an overlapping
        // request still gets handled.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    // Serviços iniciados com startForegroundService devem se colocar em primeiro plano logo ao iniciar
    static void iniciarPrimeiroPlano(Service service, String canal, int id, int titulo) {
        NotificationManager manager = (NotificationManager) service.getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance keeps this working notification quiet. The channel and id are
            // whatever the calling service passes.
            manager.createNotificationChannel(new NotificationChannel(canal, service.getString(titulo), NotificationManager.IMPORTANCE_LOW));
        }
        // The notification carries only an icon and a title. Its id is the caller's, for example
        // NOTIFICACAO_WIDGET (6) from SpeechWidgetService.
        service.startForeground(id, new NotificationCompat.Builder(service, canal)
                .setSmallIcon(R.drawable.ic_launcher).setContentTitle(service.getString(titulo)).build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
