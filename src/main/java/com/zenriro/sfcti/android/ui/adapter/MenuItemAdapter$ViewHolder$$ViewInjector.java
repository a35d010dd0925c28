/*
 * Binds the three views of a menu drawer row to the holder's fields by id, then clears them again
 * in reset. Each lookup goes through findRequiredView, so a layout that lacks any of the three ids
 * fails during inject instead of leaving a field null.
 */
package com.zenriro.sfcti.android.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.zenriro.sfcti.android.R;

public class MenuItemAdapter$ViewHolder$$ViewInjector<T extends MenuItemAdapter$ViewHolder> implements Injector<T> {
  @Override public void inject(final Finder finder, final T target, Object source) {
    View view;
    // The cast to ImageView below fixes the expected type. A layout whose view at this id is not an
    // ImageView fails with ClassCastException.
    view = finder.castView(finder.findRequiredView(source, R.id.imageView1, "field 'imgView'"), R.id.imageView1, "field 'imgView'");
    target.imageView = (ImageView) view;
    view = finder.castView(finder.findRequiredView(source, R.id.menuItemName, "field 'textView'"), R.id.menuItemName, "field 'textView'");
    target.nameView = (TextView) view;
    view = finder.castView(finder.findRequiredView(source, R.id.menu_item_badge, "field 'rowView'"), R.id.menu_item_badge, "field 'rowView'");
    target.badgeView = (TextView) view;
  }

  /**
   * Drops all three view references so the holder no longer keeps the row's views.
   */
  @Override public void reset(T target) {
    target.imageView = null;
    target.nameView = null;
    target.badgeView = null;
  }
}
