/*
 * inflate builds the layout without a parent, so the caller must attach rootView itself, for
 * example through setContentView. Each child view is found by id once in inflate, and the fields
 * never change after that.
 */
package com.ae.portal.databinding;

import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ae.portal.DraggableImageView;
import com.ae.portal.R;

/**
 * View binding for res/layout/activity_main.xml, written as the generated code would be.
 */
public final class ActivityMainBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout webviewHost;

  @NonNull
  public final WebView webview;

  @NonNull
  public final DraggableImageView imgDrag;

  @NonNull
  public final DraggableImageView imgDrag2;

  @NonNull
  public final TextView statusText;

  private ActivityMainBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout webviewHost,
      @NonNull WebView webview, @NonNull DraggableImageView imgDrag,
      @NonNull DraggableImageView imgDrag2, @NonNull TextView statusText) {
    this.rootView = rootView;
    this.webviewHost = webviewHost;
    this.webview = webview;
    this.imgDrag = imgDrag;
    this.imgDrag2 = imgDrag2;
    this.statusText = statusText;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated with no parent and no attaching; the root must be a FrameLayout or the cast fails.
    FrameLayout root = (FrameLayout) inflater.inflate(R.layout.activity_main, null, false);
    return new ActivityMainBinding(root, root.findViewById(R.id.webview_host),
        root.findViewById(R.id.webview), root.findViewById(R.id.img_drag),
        root.findViewById(R.id.img_drag2), root.findViewById(R.id.status_text));
  }
}
