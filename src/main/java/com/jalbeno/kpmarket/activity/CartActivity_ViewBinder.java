/*
 * Butter Knife ViewBinder for CartActivity; bind returns a new CartUnbinder made from the target,
 * finder and source.
 */
package com.jalbeno.kpmarket.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CartActivity_ViewBinder implements ViewBinder<CartActivity> {
  @Override public Unbinder bind(Finder finder, CartActivity target, Object source) {
    return new CartUnbinder<>(target, finder, source);
  }
}
