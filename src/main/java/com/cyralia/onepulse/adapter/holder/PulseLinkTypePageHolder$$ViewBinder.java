/*
 * Finds the title text, open-link row and info text of a PulseLinkTypePageHolder in the source,
 * casts the two text views, and nulls all three fields on unbind.
 */
package com.cyralia.onepulse.adapter.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.cyralia.onepulse.R;

public class PulseLinkTypePageHolder$$ViewBinder<T extends PulseLinkTypePageHolder> implements ViewBinder<T> {
  @Override public void bind(Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.link_page_title, "field 'titleText'");
    target.titleText = finder.<TextView>castView(view, R.id.link_page_title, "field 'titleText'");
    // The open-link row is kept as a plain View, so it needs no cast.
    view = finder.findRequiredView(source, R.id.link_page_open_layout, "field 'openLinkLayout'");
    target.openLinkLayout = view;
    view = finder.findRequiredView(source, R.id.link_page_info, "field 'infoText'");
    target.infoText = finder.<TextView>castView(view, R.id.link_page_info, "field 'infoText'");
  }

  @Override public void unbind(T target) {
    target.titleText = null;
    target.openLinkLayout = null;
    target.infoText = null;
  }
}
