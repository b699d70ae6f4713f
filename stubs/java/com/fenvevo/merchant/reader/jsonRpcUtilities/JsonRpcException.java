// Stand-in for the card-reader SDK piece JsonRpcException (failed JSON-RPC call to the SumUp service; the SDK's rest can't be had).
package com.fenvevo.merchant.reader.jsonRpcUtilities;

public class JsonRpcException extends Exception {
    private int mErrorCode;
    private boolean mIOException;

    public JsonRpcException(String message) {
        super(message);
    }

    public JsonRpcException(String message, Throwable cause) {
        super(message, cause);
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public boolean isIOException() {
        return mIOException;
    }

    public void setIOException(boolean ioException) {
        mIOException = ioException;
    }
}
