// Stand-in for the card-reader SDK piece serverdriven Validation (validation rules of a field sent by the SumUp service; the SDK's rest can't be had).
package com.fenvevo.merchant.reader.serverdriven.model;

import java.io.Serializable;
import java.util.regex.Pattern;

public class Validation implements Serializable {
    public enum Type { LUHN }

    private final boolean mOptional;
    private final String mRegex;
    private final String mErrorMessage;
    private final String mRegexDuringTyping;
    private final String mErrorDuringTyping;
    private final Type mType;

    public Validation(boolean optional, String regex, String errorMessage, String regexDuringTyping, String errorDuringTyping, Type type) {
        mOptional = optional;
        mRegex = regex;
        mErrorMessage = errorMessage;
        mRegexDuringTyping = regexDuringTyping;
        mErrorDuringTyping = errorDuringTyping;
        mType = type;
    }

    public boolean isOptional() {
        return mOptional;
    }

    public Pattern getRegexPattern() {
        return mRegex == null ? null : Pattern.compile(mRegex);
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public String getRegexDuringTyping() {
        return mRegexDuringTyping;
    }

    public Pattern getRegexWhileTypingPattern() {
        return mRegexDuringTyping == null ? null : Pattern.compile(mRegexDuringTyping);
    }

    public String getErrorDuringTyping() {
        return mErrorDuringTyping;
    }

    public Type getType() {
        return mType;
    }
}
