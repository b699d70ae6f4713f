/*
 * Toothpick fills CardIconUpdater's mImageLoader from the given scope. Because of that, the field
 * cannot be private.
 */
package com.fenvevo.merchant.reader.ui;

import com.nostra13.universalimageloader.core.ImageLoader;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class CardIconUpdater$$MemberInjector implements MemberInjector<CardIconUpdater> {
  @Override
  public final void inject(CardIconUpdater target, Scope scope) {
    target.mImageLoader = scope.getInstance(ImageLoader.class);
  }
}
