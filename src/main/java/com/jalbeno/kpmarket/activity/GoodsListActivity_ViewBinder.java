/*
 * Connects Butter Knife view binding to GoodsListActivity by passing the target, finder and source
 * to a new GoodsListUnbinder.
 */
package com.jalbeno.kpmarket.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class GoodsListActivity_ViewBinder implements ViewBinder<GoodsListActivity> {
  @Override public Unbinder bind(Finder finder, GoodsListActivity target, Object source) {
    // Each call creates its own unbinder instance.
    return new GoodsListUnbinder<>(target, finder, source);
  }
}
