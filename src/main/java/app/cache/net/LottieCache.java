/*
 * Packs several unrelated implementations into one object. They cover writing streamed data into
 * an app cache folder under cleaned, length-capped names, and picking breathing-report view
 * holders by state and theme. They also forward analytics events as JSON breadcrumbs, spread
 * SequenceableLoader calls over an array of loaders, hand out a remote config provider, and
 * transcode bitmaps to drawables. Each method casts the shared target field to the type it needs,
 * so only the methods that match how the instance was built can run; the others throw
 * ClassCastException. Of the shown methods, only toString reads kind.
 */
package app.cache.net;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;

import app.breathing.BpmBaseHolder;
import app.breathing.BpmDarkHolder;
import app.breathing.BpmEmptyDarkHolder;
import app.breathing.BpmEmptyLightHolder;
import app.breathing.BpmLightHolder;
import app.breathing.ui.BreathingReport;
import app.media.AppUtils;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.exoplayer2.source.SequenceableLoader;
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventReceiver;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;
import com.google.firebase.crashlytics.internal.persistence.FileStore;
import com.google.firebase.perf.injection.modules.FirebasePerformanceModule;
import com.google.firebase.remoteconfig.RemoteConfigComponent;

/**
 * Carries one of several unrelated behaviours; {@link #kind} tells which one and
 * {@link #target} holds the object it works on.
 */
public final class LottieCache implements ResourceTranscoder<Bitmap, BitmapDrawable>, SequenceableLoader, AnalyticsEventReceiver, BreadcrumbSource, javax.inject.Provider {

/** A cache directory lottie animations */
  static final String CACHE_DIR_NAME = "lottie_network_cache";

  private static final String CACHE_FILE_PREFIX = "lottie_cache_";

  /**
   * Copies the whole stream into a file with the temporary name and returns that file; giving it
   * its final name is left to the caller. Both streams are closed even when the copy fails, the
   * output first and then the input.
   */
  public final File writeToCache(String fileName, InputStream inputStream,
      CacheFormat format) throws IOException {
    String tempFileName = cacheFileName(fileName, format, true);
    File file = new File(getCacheDir(), tempFileName);
    try {
      OutputStream output = new FileOutputStream(file);
      try {
        // Copies in 1 KB chunks and writes only the count each read returned, so a short last read
        // adds no stale bytes.
        byte[] buffer = new byte[1024];
        int read;

        while ((read = inputStream.read(buffer)) != -1) {
          output.write(buffer, 0, read);
        }
        output.flush();
      } finally {
        output.close();
      }
    } finally {
      inputStream.close();
    }
    return file;
  }

  /**
   * Builds "lottie_cache_" + cleaned name + extension, and replaces any name too long for the file
   * system with its MD5 hash.
   */
  public static String cacheFileName(String fileName, CacheFormat format, boolean isTemp) {
    String extension = isTemp ? format.tempExtension() : format.toString();
    String compressedFileName = fileName.replaceAll("\\W+", "");
    // For a temp JSON file the extension ".temp.json" has 10 characters, so maxLength is 232;
    // adding the 13-character prefix gives at most 255 characters.
    int maxLength = 242 - extension.length();
    if (compressedFileName.length() > maxLength) {
      try {
        // An MD5 digest is 16 bytes, which gives 32 hex characters, far below maxLength.
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] hash = digest.digest(compressedFileName.getBytes());
        StringBuilder sb = new StringBuilder();
        for (byte b : hash) {
          sb.append(String.format("%02x", b));
        }
        compressedFileName = sb.toString();
      } catch (NoSuchAlgorithmException ignored) {
        // Without MD5 the name is cut to maxLength, so long names that share a start map to the
        // same file.
        compressedFileName = compressedFileName.substring(0, maxLength);
      }
    }
    return CACHE_FILE_PREFIX + compressedFileName + extension;
  }

  /**
   * target must be a Context. Any plain file that holds the folder's name is deleted and the
   * folder is created, but the results are ignored, so the returned folder may still be missing.
   */
  public final File getCacheDir() {
    Context context = (Context) this.target;
    File cacheDirectory = new File(context.getCacheDir(), CACHE_DIR_NAME);
    if (cacheDirectory.isFile()) {
      // noinspection ResultOfMethodCallIgnored
      cacheDirectory.delete();
    }
    if (!cacheDirectory.exists()) {
      // noinspection ResultOfMethodCallIgnored
      cacheDirectory.mkdirs();
    }
    return cacheDirectory;
  }

  /** Picks the view holder for the breathing state and the current theme. */
  public final BpmBaseHolder createView(BreathingReport status) {
    // target must be a View; night mode is read from its context.
    Boolean mode = AppUtils.isNightMode(((View)this.target).getContext());
    Intrinsics.checkNotNullExpressionValue(mode, "isDarkMode(itemView.context)");
    boolean isDarkTheme = mode.booleanValue();

    String state = status.getState();

    // Only "Breathing" and "Breathing (not reliable)" get the data holders; any other state,
    // including null, gets the empty holders, and each set has a dark and a light variant.
    return (Intrinsics.areEqual(state, "Breathing") || Intrinsics.areEqual(state, "Breathing (not reliable)"))
        ? (isDarkTheme ? (BpmBaseHolder)(new BpmDarkHolder((View)this.target, status)) : (BpmBaseHolder)(new BpmLightHolder((View)this.target, status)))
        : (isDarkTheme ? (BpmBaseHolder)(new BpmEmptyDarkHolder((View)this.target, status)) : (BpmBaseHolder)(new BpmEmptyLightHolder((View)this.target, status)));
  }

  @Override
  public final void registerBreadcrumbHandler(BreadcrumbHandler listener) {
    // Replaces target, so any object stored there before is lost.
    this.target = listener;
  }

  @Override
  public final void onEvent(String eventName, Bundle bundle) {
    if (target == null) {
      return;
    }
    // A JSONException drops the event and no breadcrumb is sent.
    try {
      ((BreadcrumbHandler) target).handleBreadcrumb("$A$:" + eventToJson(eventName, bundle));
    } catch (JSONException ignore) {
    }
  }

  /**
   * Event "x" with bundle {a: 1} yields a JSON object whose "name" is "x" and whose "parameters"
   * is {"a": 1}.
   */
  public static String eventToJson(String eventName, Bundle bundle) throws JSONException {
    JSONObject jobj = new JSONObject();
    JSONObject paramObj = new JSONObject();
    for (String key : bundle.keySet()) {
      paramObj.put(key, bundle.get(key));
    }
    jobj.put("name", eventName);
    jobj.put("parameters", paramObj);
    return jobj.toString();
  }

  /** Smallest value reported by the wrapped loaders, or Long.MIN_VALUE if none reports one. */
  @Override
  public final long getNextLoadPositionUs() {
    // Long.MIN_VALUE marks a loader with nothing left. Values 500, MIN and 300 give 300; if every
    // loader gives MIN, the result is MIN.
    SequenceableLoader[] loaders = (SequenceableLoader[]) this.target;
    long min = Long.MAX_VALUE;
    for (SequenceableLoader loader : loaders) {
      long value = loader.getNextLoadPositionUs();
      if (value != Long.MIN_VALUE) {
        min = Math.min(min, value);
      }
    }
    return min == Long.MAX_VALUE ? Long.MIN_VALUE : min;
  }

  @Override
  public final boolean continueLoading(long position) {
    boolean madeProgress = false;
    boolean progressThisRound;
    // Each round continues the loaders that are furthest behind, and also any loader already at or
    // before position. Rounds repeat while some loader makes progress, because loading moves their
    // next positions.
    do {
      long next = getNextLoadPositionUs();
      if (next == Long.MIN_VALUE) {
        return madeProgress;
      }
      SequenceableLoader[] loaders = (SequenceableLoader[]) this.target;
      progressThisRound = false;
      for (SequenceableLoader loader : loaders) {
        long loaderNext = loader.getNextLoadPositionUs();
        // With loaders at 100 and 400 and position 200, only the first continues: it holds the
        // minimum, and the second is past both.
        if (loaderNext == next || (loaderNext != Long.MIN_VALUE && loaderNext <= position)) {
          progressThisRound |= loader.continueLoading(position);
        }
      }
      madeProgress |= progressThisRound;
    } while (progressThisRound);
    return madeProgress;
  }

  @Override
  public final boolean isLoading() {
    // Returns true as soon as any loader reports it is loading.
    SequenceableLoader[] loaders = (SequenceableLoader[]) this.target;
    for (SequenceableLoader loader : loaders) {
      if (loader.isLoading()) {
        return true;
      }
    }
    return false;
  }

  /** Smallest value reported by the wrapped loaders, or Long.MIN_VALUE if none reports one. */
  @Override
  public final long getBufferedPositionUs() {
    // Buffered positions 800, MIN and 600 give 600; if every loader gives MIN, the result is MIN.
    SequenceableLoader[] loaders = (SequenceableLoader[]) this.target;
    long min = Long.MAX_VALUE;
    for (SequenceableLoader loader : loaders) {
      long value = loader.getBufferedPositionUs();
      if (value != Long.MIN_VALUE) {
        min = Math.min(min, value);
      }
    }
    return min == Long.MAX_VALUE ? Long.MIN_VALUE : min;
  }

  @Override
  public final void reevaluateBuffer(long position) {
    SequenceableLoader[] loaders = (SequenceableLoader[]) this.target;
    for (SequenceableLoader loader : loaders) {
      loader.reevaluateBuffer(position);
    }
  }

  @Override
  public final Object get() {
    // target must be a FirebasePerformanceModule; a null provider field throws
    // NullPointerException with this message.
    com.google.firebase.inject.Provider<RemoteConfigComponent> provided = ((FirebasePerformanceModule) this.target).remoteConfigComponentProvider;
    Objects.requireNonNull(provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }

  /**
   * Shared by every behaviour; each method casts it to its own type, and registerBreadcrumbHandler
   * can overwrite it.
   */
  public Object target;

  public final int kind;

  /**
   * Leaves target null, so onEvent does nothing until registerBreadcrumbHandler sets a handler.
   */
  public LottieCache() {
    this.kind = 6;
  }

  public LottieCache(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  public LottieCache(String target) {
    this.kind = 9;
    this.target = target;
  }

  public LottieCache(View target) {
    this.kind = 2;
    this.target = target;
  }

  public LottieCache(Resources target) {
    this.kind = 3;
    this.target = target;
  }

  /**
   * target becomes whatever getCommonFile returns for the settings file name.
   */
  public LottieCache(FileStore settingsSource) {
    this.kind = 7;
    this.target = settingsSource.getCommonFile(SETTINGS_FILENAME);
  }

  private static final String SETTINGS_FILENAME = "com.crashlytics.settings.json";

  @Override
  public final Resource<BitmapDrawable> transcode(Resource<Bitmap> resource, Options options) {
    // target must be Resources; the bitmap is wrapped rather than drawn right away.
    return LazyBitmapDrawableResource.obtain((Resources) this.target, resource);
  }

  @Override
  public final String toString() {
    // Kind 9 returns the stored string; every other kind keeps Object's default text.
    switch (this.kind) {
      case 9:
        return (String) this.target;
      default:
        return super.toString();
    }
  }
}
