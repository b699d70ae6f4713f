// Stand-in for the card-reader SDK piece reader.core.CardReaderManager (reader core root; the SDK's rest can't be had): a release (not internal) build.
package com.fenvevo.reader.core;

public final class CardReaderManager {
    private static final CardReaderManager sInstance = new CardReaderManager();

    public static CardReaderManager getInstance() {
        return sInstance;
    }

    public boolean isInternalBuild() {
        return false;
    }
}
