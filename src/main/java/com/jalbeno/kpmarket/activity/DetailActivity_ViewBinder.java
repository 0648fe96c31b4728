/*
 * Butter Knife ViewBinder for DetailActivity; bind returns a new DetailUnbinder made from the
 * target, finder and source.
 */
package com.jalbeno.kpmarket.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class DetailActivity_ViewBinder implements ViewBinder<DetailActivity> {
  @Override public Unbinder bind(Finder finder, DetailActivity target, Object source) {
    return new DetailUnbinder<>(target, finder, source);
  }
}
