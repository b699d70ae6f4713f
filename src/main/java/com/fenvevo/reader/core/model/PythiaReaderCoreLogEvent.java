/*
 * Holds a log message with a map of string tags; the constants are message names, tag keys and the
 * "true"/"false" tag values. The map passed in is stored and returned as the same instance.
 */
package com.fenvevo.reader.core.model;

import java.util.Map;

public class PythiaReaderCoreLogEvent {

    public static final String PYTHIA_MESSAGE_BT_CYCLE = "BtCycle";

    public static final String PYTHIA_LOG_BT_STATUS = "bt_status";
    public static final String PYTHIA_LOG_BT_CYCLE = "bt_cycle";
    public static final String PYTHIA_LOG_SUCCESS = "success";

    public static final String PYTHIA_LOG_VALUE_TRUE = "true";
    public static final String PYTHIA_LOG_VALUE_FALSE = "false";

    private final String mMessage;
    private final Map<String, String> mTags;

    public PythiaReaderCoreLogEvent(String msg, Map<String, String> tags) {
        mMessage = msg;
        mTags = tags;
    }

    public String getMessage() {
        return mMessage;
    }

    public Map<String, String> getTags() {
        return mTags;
    }
}
