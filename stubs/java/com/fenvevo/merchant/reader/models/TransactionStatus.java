// Stand-in for the card-reader SDK piece TransactionStatus (state of a card transaction; the SDK's rest can't be had).
package com.fenvevo.merchant.reader.models;

public enum TransactionStatus { SUCCESSFUL, FAILED }
