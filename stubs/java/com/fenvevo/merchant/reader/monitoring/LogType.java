// Stand-in for the card-reader SDK piece LogType (level of a Pythia monitoring log; the SDK's rest can't be had).
package com.fenvevo.merchant.reader.monitoring;

public enum LogType { INFO, DEBUG }
