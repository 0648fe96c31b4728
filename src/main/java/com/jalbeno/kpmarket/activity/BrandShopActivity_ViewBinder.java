/*
 * Butter Knife ViewBinder for BrandShopActivity; bind returns a new BrandShopUnbinder built from
 * the target, finder and source.
 */
package com.jalbeno.kpmarket.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BrandShopActivity_ViewBinder implements ViewBinder<BrandShopActivity> {
  @Override public Unbinder bind(Finder finder, BrandShopActivity target, Object source) {
    return new BrandShopUnbinder<>(target, finder, source);
  }
}
