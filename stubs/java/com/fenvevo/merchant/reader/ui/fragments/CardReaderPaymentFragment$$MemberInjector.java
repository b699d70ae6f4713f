// Stand-in for the card-reader SDK's generated Toothpick injector of CardReaderPaymentFragment (the SDK's rest can't be had): the base has no injected fields.
package com.fenvevo.merchant.reader.ui.fragments;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class CardReaderPaymentFragment$$MemberInjector implements MemberInjector<CardReaderPaymentFragment> {
    @Override
    public void inject(CardReaderPaymentFragment target, Scope scope) {
    }
}
