/*
 * Builds Glide request options whose chainable setters return GlideOptions rather than the base
 * type, so a chain of calls keeps this type without casts. Most static factories start a fresh
 * GlideOptions and apply one setting. Six of them are presets instead: each is built on its first
 * call, cached in a static field and marked with autoClone, so settings chained onto it go to a
 * copy and the cached object stays unchanged. Instance setters either call the RequestOptions
 * implementation and cast the result, or store a value under a Glide Option key through set. The
 * methods with _2 and _3 suffixes, and the raw-typed overloads, forward to those setters.
 */
package com.valnorex.rakuten.customGlide;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader;
import com.bumptech.glide.load.resource.bitmap.BitmapEncoder;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.util.Preconditions;

/**
 * Request options whose builder methods all return {@link GlideOptions}. The shared
 * transformation presets are created lazily and auto-cloned on first use.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
    /**
     * Each of these six fields backs one static preset method. It stays null until that method
     * first runs, and from then on every call returns the same instance.
     */
    private static GlideOptions centerCropOptions;
    private static GlideOptions centerInsideOptions;
    private static GlideOptions circleCropOptions;
    private static GlideOptions fitCenterOptions;
    private static GlideOptions noAnimationOptions;
    private static GlideOptions noTransformationOptions;

    @NonNull
    public static GlideOptions centerCropTransform() {
        // The preset is built only while the field is still null. autoClone() makes later settings
        // chained onto it, such as centerCropTransform().placeholder(id), act on a copy, so the
        // shared preset keeps only its center crop.
        if (centerCropOptions == null) {
            centerCropOptions = new GlideOptions().centerCrop().autoClone();
        }
        return centerCropOptions;
    }

    @NonNull
    public static GlideOptions centerInsideTransform() {
        // Uses the same lazy, auto-cloned pattern as centerCropTransform(), holding only the
        // center-inside transformation.
        if (centerInsideOptions == null) {
            centerInsideOptions = new GlideOptions().centerInside().autoClone();
        }
        return centerInsideOptions;
    }

    @NonNull
    public static GlideOptions fitCenterTransform() {
        // The fit-center preset is created once and then reused on each later call without being
        // rebuilt.
        if (fitCenterOptions == null) {
            fitCenterOptions = new GlideOptions().fitCenter().autoClone();
        }
        return fitCenterOptions;
    }

    @NonNull
    public static GlideOptions circleCropTransform() {
        if (circleCropOptions == null) {
            circleCropOptions = new GlideOptions().circleCrop().autoClone();
        }
        return circleCropOptions;
    }

    @NonNull
    public static GlideOptions noTransformation() {
        if (noTransformationOptions == null) {
            // Calling dontTransform() on a fresh instance gives a preset that removes
            // transformations. Like the others it is auto-cloned, so edits to the returned object
            // don't reach the cached field.
            noTransformationOptions = new GlideOptions().dontTransform().autoClone();
        }
        return noTransformationOptions;
    }

    @NonNull
    public static <T> GlideOptions option(@NonNull Option<T> option, @NonNull T value) {
        // From here on, each factory builds a new instance on every call, so unlike the presets
        // its result is not shared with other callers.
        return new GlideOptions().set(option, value);
    }

    @NonNull
    public static GlideOptions decodeTypeOf(@NonNull Class<?> clazz) {
        return new GlideOptions().decode(clazz);
    }

    @NonNull
    public static GlideOptions diskCacheStrategyOf(@NonNull DiskCacheStrategy strategy) {
        return new GlideOptions().diskCacheStrategy(strategy);
    }

    @NonNull
    public static GlideOptions priorityOf(@NonNull Priority priority) {
        return new GlideOptions().priority(priority);
    }

    @NonNull
    public static GlideOptions placeholderOf(Drawable drawable) {
        return new GlideOptions().placeholder(drawable);
    }

    @NonNull
    public static GlideOptions placeholderOf(int id) {
        return new GlideOptions().placeholder(id);
    }

    @NonNull
    public static GlideOptions errorOf(Drawable drawable) {
        return new GlideOptions().error(drawable);
    }

    @NonNull
    public static GlideOptions errorOf(int id) {
        return new GlideOptions().error(id);
    }

    @NonNull
    public static GlideOptions skipMemoryCacheOf(boolean skip) {
        return new GlideOptions().skipMemoryCache(skip);
    }

    @NonNull
    public static GlideOptions sizeMultiplierOf(float sizeMultiplier) {
        // The multiplier is passed on unchanged, and this factory adds no check of its own.
        return new GlideOptions().sizeMultiplier(sizeMultiplier);
    }

    @NonNull
    public static GlideOptions overrideOf(int width, int height) {
        return new GlideOptions().override(width, height);
    }

    @NonNull
    public static GlideOptions overrideOf(int size) {
        // This goes through override_2, which uses the one size for both sides, so overrideOf(300)
        // gives the same override as overrideOf(300, 300).
        return new GlideOptions().override_2(size);
    }

    @NonNull
    public static GlideOptions signatureOf(@NonNull Key signature) {
        return new GlideOptions().signature(signature);
    }

    @NonNull
    public static GlideOptions noAnimation() {
        if (noAnimationOptions == null) {
            // The dontAnimate() preset is cached and auto-cloned in the same way as the
            // transformation presets.
            noAnimationOptions = new GlideOptions().dontAnimate().autoClone();
        }
        return noAnimationOptions;
    }

    @NonNull
    public static GlideOptions timeoutOf(int value) {
        // This goes through timeout(int), so the value ends up under HttpGlideUrlLoader.TIMEOUT.
        return new GlideOptions().timeout(value);
    }

    @NonNull
    public static GlideOptions encodeQualityOf(int value) {
        return new GlideOptions().encodeQuality(value);
    }

    @NonNull
    public static GlideOptions encodeFormatOf(@NonNull Bitmap.CompressFormat format) {
        // encodeFormat checks the format for null before storing it, so a null argument throws
        // inside this call.
        return new GlideOptions().encodeFormat(format);
    }

    @NonNull
    public static GlideOptions frameOf(long value) {
        return new GlideOptions().frame(value);
    }

    @NonNull
    public static GlideOptions downsampleOf(@NonNull DownsampleStrategy strategy) {
        return new GlideOptions().downsample(strategy);
    }

    @NonNull
    public static GlideOptions bitmapTransform(@NonNull Transformation<Bitmap> transformation) {
        // The transformation is applied as required through transform(Transformation), not through
        // the optional variant.
        return new GlideOptions().transform(transformation);
    }

    @NonNull
    public static GlideOptions formatOf(@NonNull DecodeFormat format) {
        // format(DecodeFormat) writes the value under both the Downsampler key and the GIF
        // decode-format key.
        return new GlideOptions().format(format);
    }

    @Override
    @NonNull
    public GlideOptions optionalCenterCrop() {
        // The optional variants register the transformation without making it required, in
        // contrast to centerCrop() and its siblings further down. The cast narrows the
        // superclass's BaseRequestOptions return type, and it holds because that result is this
        // object or a clone of it.
        return (GlideOptions) super.optionalCenterCrop();
    }

    @Override
    @NonNull
    public GlideOptions optionalFitCenter() {
        return (GlideOptions) super.optionalFitCenter();
    }

    @Override
    @NonNull
    public GlideOptions optionalCenterInside() {
        return (GlideOptions) super.optionalCenterInside();
    }

    @NonNull
    public GlideOptions optionalCircleCrop() {
        return (GlideOptions) super.optionalCircleCrop();
    }

    @NonNull
    public GlideOptions optionalTransform(@NonNull Transformation<Bitmap> transformation) {
        // The transformation is optional. transform(Transformation) is its required counterpart.
        return (GlideOptions) super.optionalTransform(transformation);
    }

    /**
     * An empty array changes nothing and returns through selfOrThrowIfLocked(). Two or more are
     * wrapped in one MultiTransformation, which is applied as required.
     */
    @SafeVarargs
    @NonNull
    public final GlideOptions transform(@NonNull Transformation<Bitmap>... transformations) {
        // Several transformations are chained, a single one is applied directly
        return (GlideOptions) (transformations.length > 1 ? transform(new MultiTransformation<Bitmap>(transformations))
                : transformations.length == 1 ? transform(transformations[0]) : selfOrThrowIfLocked());
    }

    @Deprecated
    @SafeVarargs
    @NonNull
    public final GlideOptions transforms(@NonNull Transformation<Bitmap>... transformations) {
        // Unlike transform(Transformation...), this always wraps the array in a MultiTransformation,
        // even when it holds one or no entries.
        return (GlideOptions) transform(new MultiTransformation<Bitmap>(transformations));
    }

    @NonNull
    public <Y> GlideOptions optionalTransform_3(@NonNull Class<Y> resourceClass,
                                                @NonNull Transformation<Y> transformation) {
        // Registers an optional transformation for resourceClass only. The raw-typed
        // optionalTransform(Class, Transformation) forwards here.
        return (GlideOptions) super.optionalTransform(resourceClass, transformation);
    }

    @NonNull
    public <Y> GlideOptions transform_3(
            @NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        // This is the required counterpart of optionalTransform_3, and the raw-typed
        // transform(Class, Transformation) forwards here.
        return (GlideOptions) super.transform(resourceClass, transformation);
    }

    @NonNull
    public GlideOptions disallowHardwareConfig() {
        // Setting Downsampler.ALLOW_HARDWARE_CONFIG to false keeps the Downsampler from choosing a
        // hardware Bitmap.Config for the decoded bitmap.
        return set(Downsampler.ALLOW_HARDWARE_CONFIG, false);
    }

    @NonNull
    public GlideOptions centerCrop() {
        // Adds a required center crop. centerCropTransform() also calls this to build its cached
        // preset.
        return (GlideOptions) super.centerCrop();
    }

    @NonNull
    public GlideOptions circleCrop() {
        return (GlideOptions) super.circleCrop();
    }

    @NonNull
    public GlideOptions fitCenter() {
        return (GlideOptions) super.fitCenter();
    }

    @NonNull
    public GlideOptions centerInside() {
        return (GlideOptions) super.centerInside();
    }

    @NonNull
    public GlideOptions encodeFormat(@NonNull Bitmap.CompressFormat format) {
        // A null format throws here with the message "Argument must not be null", before anything
        // is stored.
        Preconditions.checkNotNull(format, "Argument must not be null");
        return set(BitmapEncoder.COMPRESSION_FORMAT, format);
    }

    @NonNull
    public GlideOptions encodeQuality(int quality) {
        // The quality is stored under BitmapEncoder.COMPRESSION_QUALITY exactly as given, and this
        // method checks no range.
        return set(BitmapEncoder.COMPRESSION_QUALITY, quality);
    }

    @NonNull
    public GlideOptions frame(long frameTimeMicros) {
        // frameTimeMicros picks the video frame that VideoDecoder extracts, given as a time in
        // microseconds; frameOf and frame_2 both arrive here.
        return set(VideoDecoder.TARGET_FRAME, frameTimeMicros);
    }

    @NonNull
    public GlideOptions format(@NonNull DecodeFormat format) {
        // Because the null check runs first, a null format throws before either key is written, so
        // a failed call leaves both keys unchanged.
        Preconditions.checkNotNull(format);
        // The same format is written under two keys, Downsampler.DECODE_FORMAT and
        // GifOptions.DECODE_FORMAT. Code that changes one key must change the other as well.
        return set(Downsampler.DECODE_FORMAT, format).set(GifOptions.DECODE_FORMAT, format);
    }

    @NonNull
    public GlideOptions timeout(int value) {
        // The value is stored under HttpGlideUrlLoader.TIMEOUT. Both timeoutOf and timeout_2
        // arrive here.
        return set(HttpGlideUrlLoader.TIMEOUT, value);
    }

    @Override
    @NonNull
    public GlideOptions apply(@NonNull BaseRequestOptions<?> options) {
        // Copies the settings from options onto this instance. GlideRequests calls this to turn a
        // plain RequestOptions into GlideOptions.
        return (GlideOptions) super.apply(options);
    }

    @Override
    @NonNull
    public GlideOptions autoClone() {
        // Locks these options and turns on auto-cloning, the step each static preset takes before
        // it is cached.
        return (GlideOptions) super.autoClone();
    }

    @Override
    public GlideOptions clone() {
        // Object.clone keeps the runtime class, so the copy is a GlideOptions and the cast holds.
        return (GlideOptions) super.clone();
    }

    @Override
    @NonNull
    public GlideOptions decode(@NonNull Class<?> clazz) {
        return (GlideOptions) super.decode(clazz);
    }

    @Override
    @NonNull
    public GlideOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GlideOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    @NonNull
    public GlideOptions dontAnimate() {
        return (GlideOptions) super.dontAnimate();
    }

    @Override
    @NonNull
    public GlideOptions dontTransform() {
        return (GlideOptions) super.dontTransform();
    }

    @Override
    @NonNull
    public GlideOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideOptions) super.downsample(strategy);
    }

    @Override
    @NonNull
    public GlideOptions error(Drawable drawable) {
        return (GlideOptions) super.error(drawable);
    }

    @Override
    @NonNull
    public GlideOptions fallback(Drawable drawable) {
        return (GlideOptions) super.fallback(drawable);
    }

    @Override
    @NonNull
    public GlideOptions onlyRetrieveFromCache(boolean flag) {
        return (GlideOptions) super.onlyRetrieveFromCache(flag);
    }

    @Override
    @NonNull
    public GlideOptions override(int width, int height) {
        return (GlideOptions) super.override(width, height);
    }

    @Override
    @NonNull
    public GlideOptions placeholder(Drawable drawable) {
        return (GlideOptions) super.placeholder(drawable);
    }

    @Override
    @NonNull
    public GlideOptions priority(@NonNull Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    @Override
    @NonNull
    public <Y> GlideOptions set(@NonNull Option<Y> option, @NonNull Y value) {
        // The Option-key setters in this class end here: encodeFormat, encodeQuality, frame,
        // format, timeout and disallowHardwareConfig.
        return (GlideOptions) super.set(option, value);
    }

    @Override
    @NonNull
    public GlideOptions signature(@NonNull Key signature) {
        return (GlideOptions) super.signature(signature);
    }

    @Override
    @NonNull
    public GlideOptions sizeMultiplier(float sizeMultiplier) {
        return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    @NonNull
    public GlideOptions skipMemoryCache(boolean skip) {
        return (GlideOptions) super.skipMemoryCache(skip);
    }

    @Override
    @NonNull
    public GlideOptions theme(Resources.Theme theme) {
        return (GlideOptions) super.theme(theme);
    }

    @Override
    @NonNull
    public GlideOptions useAnimationPool(boolean flag) {
        return (GlideOptions) super.useAnimationPool(flag);
    }

    @Override
    @NonNull
    public GlideOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (GlideOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @Override
    @NonNull
    public GlideOptions lock() {
        // Returns this instead of the superclass result. Once the options are locked, any further
        // setter throws, unless autoClone was enabled, in which case the setter works on a copy.
        super.lock();
        return this;
    }

    @NonNull
    public GlideOptions optionalTransform(@NonNull Class resourceClass, @NonNull Transformation transformation) {
        // This raw-typed overload forwards to optionalTransform_3, so the compiler doesn't check
        // that resourceClass and transformation share an element type at this call.
        return optionalTransform_3(resourceClass, transformation);
    }

    @NonNull
    public GlideOptions override(int size) {
        return override_2(size);
    }

    @Override
    @NonNull
    public GlideOptions error(int id) {
        return (GlideOptions) super.error(id);
    }

    @Override
    @NonNull
    public GlideOptions fallback(int id) {
        return (GlideOptions) super.fallback(id);
    }

    @NonNull
    public BaseRequestOptions optionalTransform_2(@NonNull Transformation<Bitmap> transformation) {
        return optionalTransform(transformation);
    }

    @NonNull
    public GlideOptions override_2(int size) {
        // Builds a square override: override_2(128) calls override(128, 128).
        return override(size, size);
    }

    @Override
    @NonNull
    public GlideOptions placeholder(int id) {
        return (GlideOptions) super.placeholder(id);
    }

    @NonNull
    public BaseRequestOptions disallowHardwareConfig_2() {
        // This and the other _2 methods below return the same object as their unsuffixed method,
        // typed only as BaseRequestOptions, so callers lose the GlideOptions return type.
        return disallowHardwareConfig();
    }

    @NonNull
    public BaseRequestOptions encodeQuality_2(int quality) {
        return encodeQuality(quality);
    }

    @NonNull
    public BaseRequestOptions frame_2(long frameTimeMicros) {
        return frame(frameTimeMicros);
    }

    @NonNull
    public BaseRequestOptions timeout_2(int value) {
        return timeout(value);
    }

    @Deprecated
    @NonNull
    public BaseRequestOptions transforms_2(@NonNull Transformation<Bitmap>[] transformations) {
        // Goes to the deprecated transforms method, which wraps even a one-element array in a
        // MultiTransformation.
        return transforms(transformations);
    }

    @NonNull
    public BaseRequestOptions centerCrop_2() {
        return centerCrop();
    }

    @NonNull
    public BaseRequestOptions circleCrop_2() {
        return circleCrop();
    }

    @NonNull
    public BaseRequestOptions encodeFormat_2(@NonNull Bitmap.CompressFormat format) {
        return encodeFormat(format);
    }

    @NonNull
    public BaseRequestOptions optionalCircleCrop_2() {
        return optionalCircleCrop();
    }

    @NonNull
    public BaseRequestOptions centerInside_2() {
        return centerInside();
    }

    @NonNull
    public BaseRequestOptions fitCenter_2() {
        return fitCenter();
    }

    @NonNull
    public BaseRequestOptions format_2(@NonNull DecodeFormat format) {
        return format(format);
    }

    @NonNull
    public GlideOptions transform(@NonNull Class resourceClass, @NonNull Transformation transformation) {
        // This raw-typed overload forwards to transform_3 and registers a required transformation
        // for resourceClass.
        return transform_3(resourceClass, transformation);
    }

    @NonNull
    public BaseRequestOptions transform_2(@NonNull Transformation<Bitmap>[] transformations) {
        // Goes to transform(Transformation...), which chooses by array length, so a one-element
        // array is applied directly, unlike in transforms_2.
        return transform(transformations);
    }

    @Override
    @NonNull
    public GlideOptions transform(@NonNull Transformation<Bitmap> transformation) {
        // The transformation is required, while optionalTransform(Transformation) makes it optional.
        return (GlideOptions) super.transform(transformation);
    }
}
