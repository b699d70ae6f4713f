/*
 * Keeps SpeechWidgetService running for this provider's home-screen widgets and routes widget
 * clicks marked by a "widget_action" extra. On update it starts the service only when the service
 * is not already running. It then passes every widget ID registered for the provider, not just the
 * IDs handed to onUpdate.
 */
package com.soldanex.orders.componentes.receivers;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.services.SpeechWidgetService;
import com.soldanex.orders.pessoas.ClienteMaisProximoActivity;

public class SpeechWidgetProvider extends AppWidgetProvider {

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

    if (!Utils.isServiceRunning(context, SpeechWidgetService.class)) {
      final ComponentName componentName = new ComponentName(context, SpeechWidgetProvider.class);
      int[] widgetIds = appWidgetManager.getAppWidgetIds(componentName);

      Intent it = new Intent(context, SpeechWidgetService.class);
      it.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
      ContextCompat.startForegroundService(context, it);
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String widgetAction = intent.getStringExtra("widget_action");

    // Broadcasts without "widget_action", such as system widget updates, skip straight to
    // super.onReceive.
    if (widgetAction != null) {
      if (widgetAction.equals("play_speech")) {
        Intent it = new Intent(context, SpeechWidgetService.class);
        it.putExtra("widget_action", "play_speech");
        it.putExtra(
            AppWidgetManager.EXTRA_APPWIDGET_IDS,
            intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
        ContextCompat.startForegroundService(context, it);
      } else if (widgetAction.equals("abrir_lista_clientes")) {
        Intent it = new Intent(context, ClienteMaisProximoActivity.class);
        // A receiver context has no activity task, so starting an activity from it needs NEW_TASK.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
      }
    }

    // Called after the custom handling so AppWidgetProvider still dispatches its standard actions
    // to onUpdate and onEnabled.
    super.onReceive(context, intent);
  }

  @Override
  public void onEnabled(Context context) {
    // Unlike onUpdate, this restarts the service only when it is already running, resending the
    // current widget IDs.
    if (Utils.isServiceRunning(context, SpeechWidgetService.class)) {
      ComponentName componentName = new ComponentName(context, SpeechWidgetProvider.class);
      int[] widgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(componentName);

      Intent it = new Intent(context, SpeechWidgetService.class);
      it.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
      ContextCompat.startForegroundService(context, it);
    }
  }
}
