// Stand-in for the card-reader SDK piece PythiaLogEvent (bus event carrying a monitoring log; the SDK's rest can't be had).
package com.fenvevo.merchant.reader.monitoring;

import java.util.Map;

public class PythiaLogEvent {
    private final LogType mType;
    private final String mMessage;
    private final Map<String, String> mTags;

    public PythiaLogEvent(LogType type, String message, Map<String, String> tags) {
        mType = type;
        mMessage = message;
        mTags = tags;
    }
}
