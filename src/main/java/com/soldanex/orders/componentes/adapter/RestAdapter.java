/*
 * Fills a CustomAdapter's list from a background request and replaces the list contents on each
 * search. The request itself is delegated to a caller-supplied handler that takes a Context and
 * returns an HttpResult. The task is built with the generic type BNRetornoRegistros of the item
 * class. Loading changes and empty results go to optional handlers in the extended Options.
 */
package com.soldanex.orders.componentes.adapter;

import android.content.Context;
import android.widget.Toast;

import com.soldanex.orders.componentes.rest.BNRetornoRegistros;
import com.soldanex.orders.componentes.rest.HttpResult;
import com.soldanex.orders.componentes.rest.RestCallback;
import com.soldanex.orders.componentes.rest.RestTask;
import com.soldanex.orders.interfaces.GenericCallback;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class RestAdapter<T> extends CustomAdapter<T> {
    private final ExibicaoHandler<Context, HttpResult> dataHandler;
    private final TypeToken typeToken;
    /**
     * This is the same object handed to the parent, kept here with the narrower type that exposes
     * the loading and empty-list handlers.
     */
    private final Options<T> options;
    private AdapterTask<BNRetornoRegistros<T>> adapterTask;
    private boolean loading = false;

    public RestAdapter(Context context, Class<T> classe, ExibicaoHandler<Context, HttpResult> dataHandler, Options<T> options) {
        super(context, new ArrayList<T>(), options);
        this.dataHandler = dataHandler;
        this.options = options;
        // Builds the full type BNRetornoRegistros<classe>, which a plain class literal can't
        // express because of erasure.
        this.typeToken = TypeToken.getParameterized(BNRetornoRegistros.class, classe);
    }

    /**
     * Cancels only a task still marked as loading; this call does not reset loading, since only
     * the callbacks set it back to false.
     */
    public void cancelarBusca() {
        if (adapterTask != null && loading)
            adapterTask.cancel(true);
    }

    private void setLoading(boolean loading) {
        this.loading = loading;
        if (options.getLoadingHandler() != null)
            options.getLoadingHandler().run(loading);
    }

    private void showEmptyList() {
        if (options.getEmptyListHandler() != null)
            options.getEmptyListHandler().run(null);
    }

    public void buscarRegistros() {
        // Any earlier search that is still loading is cancelled before adapterTask is replaced by
        // the new one.
        cancelarBusca();
        setLoading(true);
        adapterTask = new AdapterTask<BNRetornoRegistros<T>>(context, dataHandler, typeToken, new RestCallback<BNRetornoRegistros<T>>() {
                    @Override
                    public void onSuccess(BNRetornoRegistros<T> registros) {
                        // The list is cleared and refilled in place because the parent holds this
                        // same list object; REGISTROS must not be null.
                        getDataset().clear();
                        getDataset().addAll(registros.REGISTROS);
                        notifyDataSetChanged();
                        setLoading(false);
                        // Only a successful empty result triggers the empty-list handler; the
                        // failure path never calls it.
                        if (registros.REGISTROS.isEmpty())
                            showEmptyList();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        // The message is shown as a toast, and the list is emptied instead of
                        // keeping the old rows.
                        Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                        getDataset().clear();
                        notifyDataSetChanged();
                        setLoading(false);
                    }
                }
        );
        adapterTask.execute();
    }

    public static class Options<T> extends CustomAdapter.Options<T> {
        private GenericCallback<Boolean> loadingHandler;
        private GenericCallback<Void> emptyListHandler;

        public GenericCallback<Boolean> getLoadingHandler() {
            return loadingHandler;
        }

        public void setLoadingHandler(GenericCallback<Boolean> loadingHandler) {
            this.loadingHandler = loadingHandler;
        }

        public void setEmptyListHandler(GenericCallback<Void> emptyListHandler) {
            this.emptyListHandler = emptyListHandler;
        }

        public GenericCallback<Void> getEmptyListHandler() {
            return emptyListHandler;
        }
    }

    private static class AdapterTask<T extends BNRetornoRegistros<?>> extends RestTask<String, T> {
        private final ExibicaoHandler<Context, HttpResult> dataHandler;

        AdapterTask(Context context, ExibicaoHandler<Context, HttpResult> dataHandler, TypeToken typeToken, RestCallback<T> callback) {
            super(context, typeToken.getType(), callback, false);
            this.dataHandler = dataHandler;
        }

        @Override
        protected HttpResult doInBackground(String... strings) {
            // The request runs through the caller's handler with the task's context, and the
            // String arguments are ignored.
            return dataHandler.getExibicao(context);
        }
    }
}
