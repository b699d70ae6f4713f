/*
 * Picks an advertisement to show and opens the advertisement screen. The background step reads the
 * stored advertisements only for an even count of service records. The UI step posts the first one
 * as a sticky EventBus event and starts PublicidadeActivity.
 */
package com.soldanex.orders.componentes.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.soldanex.orders.PublicidadeActivity;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.SoldanexDatabaseHelper;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.shared.BNPublicidade;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class BuscarPublicidadeTask extends AsyncTask<Void, Void, ArrayList<BNPublicidade>> {

    private Context context;

    public BuscarPublicidadeTask(Context context) {
        this.context = context;
    }

    @Override
    protected ArrayList<BNPublicidade> doInBackground(Void... params) {

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this.context);
        SoldanexDatabaseHelper soldanexDatabaseHelper = SoldanexDatabaseHelper.getInstance(this.context);

        /**
         * Apenas quando a quantidade de atendimentos for par (0, 2, 4 e assim em diante)
         * as publicidades são buscadas para exibição
         */
        if (databaseHelper.getQuantidadeAtendimentos() % 2 == 0)
            return soldanexDatabaseHelper.getPublicidades();

        // Odd counts return null, which onPostExecute treats the same as an empty list.
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<BNPublicidade> publicidades) {

        if (!Utils.isActivityRunning(this.context))
            return;

        if (publicidades == null || publicidades.isEmpty())
            return;

        // Envia para a tela da publicidade o objeto a exibir
        EventBus.getDefault().postSticky(publicidades.get(0));

        // The sticky post comes first, so the activity can still receive the advertisement even
        // though it subscribes after the post.
        context.startActivity(new Intent(context, PublicidadeActivity.class));

        super.onPostExecute(publicidades);
    }

}
