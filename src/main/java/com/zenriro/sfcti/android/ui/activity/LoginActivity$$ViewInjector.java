/*
 * Binds the two views of a LoginActivity after its layout is set. inject looks up each required
 * view by id in the source, casts it and stores it in the target's field. reset clears both fields
 * again.
 */
package com.zenriro.sfcti.android.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.zenriro.sfcti.android.R;

public class LoginActivity$$ViewInjector<T extends LoginActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webview, "field 'webView'");
    target.webView = finder.castView(view, R.id.webview, "field 'webView'");
    view = finder.findRequiredView(source, R.id.login_mode_textview, "field 'tvLoginMode'");
    target.loginModeTextView = finder.castView(view, R.id.login_mode_textview, "field 'tvLoginMode'");
  }

  @Override public void reset(T target) {
    target.webView = null;
    target.loginModeTextView = null;
  }
}
