/*
 * Butter Knife ViewBinder for CommitOrderActivity; bind returns a new CommitOrderUnbinder built
 * from the target, finder and source.
 */
package com.jalbeno.kpmarket.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CommitOrderActivity_ViewBinder implements ViewBinder<CommitOrderActivity> {
  @Override public Unbinder bind(Finder finder, CommitOrderActivity target, Object source) {
    return new CommitOrderUnbinder<>(target, finder, source);
  }
}
