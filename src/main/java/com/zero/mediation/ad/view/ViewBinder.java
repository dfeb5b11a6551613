/*
 * Holds the resource ids of an ad layout's child views, collected by chained Builder setters and
 * fixed into public final fields by build(). The layout comes as an id or as a View; whichever
 * constructor is not used leaves the other at 0 or null, and any id whose setter is never called
 * stays 0.
 */
package com.zero.mediation.ad.view;

import android.support.annotation.NonNull;
import android.view.View;

import java.util.Arrays;
import java.util.List;

public class ViewBinder {

  public final int layoutId;
  public final View layout;
  public final int titleId;
  public final int callToActionId;
  public final int iconId;
  public final int mediaId;
  public final int bodyId;
  public final int sponsoredId;
  public final int ratingId;
  public final int likesId;
  public final int downloadsId;
  /**
   * Null when Builder.actionIds was never called, and an empty list when it was called with no
   * arguments.
   */
  public final List<Integer> actionIds;

  /**
   * Copies each Builder field by value, so later setter calls do not change this instance, though
   * actionIds refers to the same list.
   */
  private ViewBinder(@NonNull Builder builder) {
    layoutId = builder.layoutId;
    layout = builder.layout;
    titleId = builder.titleId;
    callToActionId = builder.callToActionId;
    iconId = builder.iconId;
    mediaId = builder.mediaId;
    bodyId = builder.bodyId;
    sponsoredId = builder.sponsoredId;
    ratingId = builder.ratingId;
    likesId = builder.likesId;
    downloadsId = builder.downloadsId;
    actionIds = builder.actionIds;
  }

  public static final class Builder {

    private int layoutId;
    private View layout;
    private int titleId;
    private int callToActionId;
    private int iconId;
    private int mediaId;
    private int bodyId;
    private int sponsoredId;
    private int ratingId;
    private int likesId;
    private int downloadsId;
    private List<Integer> actionIds;

    public Builder(int layoutId) {
      this.layoutId = layoutId;
    }

    public Builder(@NonNull View layout) {
      this.layout = layout;
    }

    @NonNull
    public final Builder titleId(final int titleId) {
      this.titleId = titleId;
      return this;
    }

    @NonNull
    public final Builder bodyId(int bodyId) {
      this.bodyId = bodyId;
      return this;
    }

    @NonNull
    public final Builder callToActionId(int callToActionId) {
      this.callToActionId = callToActionId;
      return this;
    }

    @NonNull
    public final Builder iconId(int iconId) {
      this.iconId = iconId;
      return this;
    }

    @NonNull
    public final Builder mediaId(int mediaId) {
      this.mediaId = mediaId;
      return this;
    }

    @NonNull
    public final Builder sponsoredId(int sponsoredId) {
      this.sponsoredId = sponsoredId;
      return this;
    }

    @NonNull
    public final Builder ratingId(int ratingId) {
      this.ratingId = ratingId;
      return this;
    }

    @NonNull
    public final Builder likesId(int likesId) {
      this.likesId = likesId;
      return this;
    }

    @NonNull
    public final Builder downloadsId(int downloadsId) {
      this.downloadsId = downloadsId;
      return this;
    }

    @NonNull
    public final Builder actionIds(Integer... actionIds) {
      // Arrays.asList returns a fixed-size list backed by the varargs array, so add or remove
      // throws, and changing an array passed in directly shows through the list.
      this.actionIds = Arrays.asList(actionIds);
      return this;
    }

    @NonNull
    public final ViewBinder build() {
      // The Builder can be reused, and each call builds a new ViewBinder from its current values.
      return new ViewBinder(this);
    }
  }
}
