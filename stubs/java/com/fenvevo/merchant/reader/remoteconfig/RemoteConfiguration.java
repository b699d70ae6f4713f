// Stand-in for the card-reader SDK piece RemoteConfiguration (server-side SDK settings; the SDK's rest can't be had): none are reachable, none are read.
package com.fenvevo.merchant.reader.remoteconfig;

public class RemoteConfiguration {
}
