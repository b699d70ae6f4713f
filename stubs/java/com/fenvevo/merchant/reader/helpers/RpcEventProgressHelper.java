// Stand-in for the card-reader SDK piece RpcEventProgressHelper (gateway-call callbacks with a progress dialog; the SDK's rest can't be had):
// the dialog shows while the call runs and is dismissed when the answer arrives.
package com.fenvevo.merchant.reader.helpers;

import android.app.Dialog;

import com.fenvevo.merchant.reader.network.rpcEvents.rpcEvent;

public class RpcEventProgressHelper {

    public interface RpcEventHandler {
        void onRpcEvent(rpcEvent event);
    }

    public abstract static class ResponseProgressHandler<T extends rpcEvent> implements RpcEventHandler {
        private final Dialog mDialog;

        public ResponseProgressHandler(Dialog dialog) {
            mDialog = dialog;
            mDialog.show();
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onRpcEvent(rpcEvent event) {
            mDialog.dismiss();
            if (event.isSuccessful()) {
                onSuccess((T) event);
            } else {
                onError(event);
            }
        }

        public abstract void onError(rpcEvent e);

        public abstract void onSuccess(T response);
    }
}
