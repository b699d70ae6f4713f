// Stand-in for the card-reader SDK piece rpcProtocol (marker of the SDK's RPC clients; the SDK's rest can't be had).
package com.fenvevo.merchant.reader.network;

public interface rpcProtocol {
}
