// Stand-in for the card-reader SDK piece serverdriven Error (error body of a JSON-RPC answer; the SDK's rest can't be had).
package com.fenvevo.merchant.reader.serverdriven.model;

public class Error {
    private Integer code;

    public Integer getCode() {
        return code;
    }
}
