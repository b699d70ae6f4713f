/*
 * Fills ManualEntryFragment's injected fields for Toothpick.
 */
package com.fenvevo.merchant.reader.ui.fragments;

import com.fenvevo.merchant.reader.controllers.PaymentController;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class ManualEntryFragment$$MemberInjector implements MemberInjector<ManualEntryFragment> {
  private MemberInjector superMemberInjector = new CardReaderPaymentFragment$$MemberInjector();

  @Override
  public final void inject(ManualEntryFragment target, Scope scope) {
    // Fields inherited from CardReaderPaymentFragment are injected first, then the payment
    // controller is taken from the same scope.
    superMemberInjector.inject(target, scope);
    target.mPaymentController = scope.getInstance(PaymentController.class);
  }
}
