/*
 * Bundles a raw list of entries with a source configuration, a content converter and an Android
 * ContentResolver into one immutable holder; the constructor stores each reference as given,
 * without copying or null checks.
 */
package app.contentsource;

import android.content.ContentResolver;

import java.util.ArrayList;

import app.editor.ContentConverter;

public final class ContentSource {
  public final SourceConfig config;
  public final ContentConverter converter;
  public final ContentResolver resolver;
  public final ArrayList entries;

  public ContentSource(
      ArrayList entries,
      SourceConfig config,
      ContentConverter converter,
      ContentResolver resolver) {
    this.config = config;
    this.converter = converter;
    this.resolver = resolver;
    this.entries = entries;
  }
}
