/*
 * Static facade over the Glide singleton: each with overload forwards to Glide.with and casts the
 * returned request manager to GlideRequests, and the remaining methods forward initialization,
 * teardown, cache-directory and hardware-bitmap calls unchanged.
 */
package com.briteto.utils.glide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.File;

/**
 * Provides static access to the Glide singleton for calls to {@code Glide#get} and to
 * {@code GlideRequests}. Methods in this class mirror methods in {@code Glide}.
 *
 * @see com.bumptech.glide.Glide
 */
@SuppressWarnings("unused")
public final class GlideApp {

  /**
   * The cast throws ClassCastException if Glide hands back a request manager that is not a
   * GlideRequests; the same holds for every overload.
   */
  @NonNull
  public static GlideRequests with(@NonNull Context context) {
    return (GlideRequests) Glide.with(context);
  }

  @Deprecated
  @NonNull
  public static GlideRequests with(@NonNull Activity activity) {
    return (GlideRequests) Glide.with(activity);
  }

  /**
   * Requests made here follow the activity's lifecycle, pausing and clearing with it.
   */
  @NonNull
  public static GlideRequests with(@NonNull FragmentActivity activity) {
    return (GlideRequests) Glide.with(activity);
  }

  @NonNull
  public static GlideRequests with(@NonNull Fragment fragment) {
    return (GlideRequests) Glide.with(fragment);
  }

  @Deprecated
  @NonNull
  public static GlideRequests with(@NonNull android.app.Fragment fragment) {
    return (GlideRequests) Glide.with(fragment);
  }

  /**
   * Glide looks for the Fragment or Activity hosting the view to pick the lifecycle.
   */
  @NonNull
  public static GlideRequests with(@NonNull View view) {
    return (GlideRequests) Glide.with(view);
  }

  /**
   * Builds the singleton on first use if it is not set up yet.
   */
  @NonNull
  public static Glide get(@NonNull Context context) {
    return Glide.get(context);
  }

  @Deprecated
  @SuppressLint("VisibleForTests")
  public static void init(Glide glide) {
    Glide.init(glide);
  }

  @SuppressLint("VisibleForTests")
  public static void init(@NonNull Context context, @NonNull GlideBuilder builder) {
    Glide.init(context, builder);
  }

  @SuppressLint("VisibleForTests")
  public static void isInitialized() {
    Glide.isInitialized();
  }

  @SuppressLint("VisibleForTests")
  public static void tearDown() {
    // Drops the singleton so the next get builds a fresh one.
    Glide.tearDown();
  }

  @Nullable
  public static File getPhotoCacheDir(@NonNull Context context) {
    // May return null when no cache directory is available.
    return Glide.getPhotoCacheDir(context);
  }

  @Nullable
  public static File getPhotoCacheDir(@NonNull Context context, @NonNull String cacheName) {
    return Glide.getPhotoCacheDir(context, cacheName);
  }

  @SuppressLint("VisibleForTests")
  public static void enableHardwareBitmaps() {
    Glide.enableHardwareBitmaps();
  }

  /**
   * Only static methods are offered, so the class is never instantiated.
   */
  private GlideApp() { }
}
