/*
 * Wraps Glide's RequestBuilder so that option setters and load calls keep returning a LoadBuilder
 * with the same transcode type instead of the plain superclass type. Each override forwards to a
 * helper that calls the superclass method and casts the result back: apply..., load...,
 * setListener, copyBuilder or createFileRequest. Options set here affect only this request, and
 * ImageOptions presets can be merged in through applyOptions or applyNoAnimationOptions. The
 * download-only hook is redirected too, so download requests produced by the superclass are
 * LoadBuilders typed to File.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import java.io.File;
import java.net.URL;


/**
 * 自定义构建器, 主要控制返回值
 */

public class LoadBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Both constructors are package-private, so only code in app.util can create a LoadBuilder
     * directly.
     */
    LoadBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Takes over the other builder's state but switches the transcode class. createFileRequest
     * uses it to turn this builder into a File builder.
     */
    LoadBuilder(Class<TranscodeType> transcodeClass, RequestBuilder<?> other) {
        super(transcodeClass, other);
    }


    @Override
    protected LoadBuilder<File> getDownloadOnlyRequest() {
        // The superclass calls this hook to build download-only requests. Returning
        // createFileRequest keeps the result a LoadBuilder, so later chained calls stay typed.
        return createFileRequest();
    }


    @Override
    public LoadBuilder<TranscodeType> frame(long frameTimeMicros) {
        // The helper calls super rather than this method. Calling frame from the helper would
        // dispatch back to this override and recurse until the stack overflows. The overrides
        // below rely on the same split.
        return applyFrame(frameTimeMicros);
    }

    @Override
    public LoadBuilder<TranscodeType> optionalCenterInside() {
        return applyOptionalCenterInside();
    }

    @Override
    public LoadBuilder<TranscodeType> centerInside() {
        return applyCenterInside();
    }

    @Override
    public LoadBuilder<TranscodeType> optionalCircleCrop() {
        return applyOptionalCircleCrop();
    }

    @Override
    public LoadBuilder<TranscodeType> circleCrop() {
        return applyCircleCrop();
    }

    @Override
    public LoadBuilder<TranscodeType> dontTransform() {
        return applyNoTransformation();
    }

    @Override
    public LoadBuilder<TranscodeType> dontAnimate() {
        return applyNoAnimation();
    }

    @Override
    public LoadBuilder<TranscodeType> disallowHardwareConfig() {
        return applyDisallowHardwareConfig();
    }

    @Override
    public LoadBuilder<TranscodeType> optionalCenterCrop() {
        return applyOptionalCenterCrop();
    }

    @Override
    public LoadBuilder<TranscodeType> centerCrop() {
        return applyCenterCrop();
    }

    @Override
    public LoadBuilder<TranscodeType> optionalFitCenter() {
        return applyOptionalFitCenter();
    }

    @Override
    public LoadBuilder<TranscodeType> fitCenter() {
        return applyFitCenter();
    }


    @Override
    public LoadBuilder<TranscodeType> load(Drawable drawable) {
        // In Glide, a Drawable model also turns the disk cache off, because the image is already
        // in memory.
        return loadDrawable(drawable);
    }

    @Override
    public LoadBuilder<TranscodeType> placeholder(Drawable drawable) {
        return applyPlaceholder(drawable);
    }

    @Override
    public LoadBuilder<TranscodeType> fallback(Drawable drawable) {
        return applyFallback(drawable);
    }

    @Override
    public LoadBuilder<TranscodeType> error(Drawable drawable) {
        return applyError(drawable);
    }

    @Override
    public LoadBuilder<TranscodeType> decode(Class resourceClass) {
        return applyResourceClass(resourceClass);
    }


    @Override
    public LoadBuilder<TranscodeType> error(RequestBuilder errorBuilder) {
        // The error builder starts only if the main load fails, and its own model and options
        // decide what it shows. Unlike error(int), it can fetch a different image.
        return applyErrorRequest(errorBuilder);
    }

    @Override
    public LoadBuilder<TranscodeType> transition(TransitionOptions transitionOptions) {
        // Transitions such as a crossfade belong to the builder, not to request options, which is
        // why ImageOptions has no counterpart.
        return applyTransitionOptions(transitionOptions);
    }

    @Override
    public LoadBuilder<TranscodeType> apply(BaseRequestOptions requestOptions) {
        // The options are read and merged into this builder's own options. Later changes to the
        // passed object do not reach this request.
        return applyOptions(requestOptions);
    }

    @Override
    public LoadBuilder<TranscodeType> thumbnail(RequestBuilder[] thumbnails) {
        return applyThumbnails(thumbnails);
    }

    @Override
    public LoadBuilder<TranscodeType> encodeFormat(Bitmap.CompressFormat format) {
        return applyCompressFormat(format);
    }

    @Override
    public LoadBuilder<TranscodeType> format(DecodeFormat format) {
        return applyDecodeFormat(format);
    }

    @Override
    public LoadBuilder<TranscodeType> downsample(DownsampleStrategy strategy) {
        return applyDownsampleStrategy(strategy);
    }

    @Override
    public LoadBuilder<TranscodeType> optionalTransform(Class resourceClass, Transformation transformation) {
        return applyOptionalTransformationFor(resourceClass, transformation);
    }

    @Override
    public LoadBuilder<TranscodeType> transform(Transformation transformation) {
        return applyTransformation(transformation);
    }

    @Override
    public LoadBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        return applyDiskCacheStrategy(strategy);
    }

    @Override
    public LoadBuilder<TranscodeType> transform(Transformation[] transformations) {
        return applyTransformations(transformations);
    }

    @Override
    public LoadBuilder<TranscodeType> thumbnail(float sizeMultiplier) {
        // thumbnail and sizeMultiplier both take a float but reach different superclass methods.
        // thumbnail goes through applyThumbnailSizeMultiplier, and sizeMultiplier sets the size
        // multiplier option.
        return applyThumbnailSizeMultiplier(sizeMultiplier);
    }

    @Override
    public LoadBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return applySizeMultiplier(sizeMultiplier);
    }


    @Override
    public LoadBuilder<TranscodeType> load(Object model) {
        // The model is stored as given, and Glide picks a loader by its runtime type when the
        // request runs. A later load call replaces it.
        return loadObject(model);
    }

    @Override
    @Deprecated
    public LoadBuilder<TranscodeType> load(URL url) {
        return loadUrl(url);
    }

    @Override
    public LoadBuilder<TranscodeType> thumbnail(RequestBuilder thumbnail) {
        return applyThumbnail(thumbnail);
    }

    @Override
    public LoadBuilder<TranscodeType> listener(RequestListener requestListener) {
        // listener and addListener reach different superclass methods, through setListener and
        // addListener. They are not interchangeable.
        return setListener(requestListener);
    }

    @Override
    public LoadBuilder<TranscodeType> theme(Resources.Theme theme) {
        return applyTheme(theme);
    }

    @Override
    public LoadBuilder<TranscodeType> priority(Priority priority) {
        return applyPriority(priority);
    }

    @Override
    public LoadBuilder<TranscodeType> transform(Class resourceClass, Transformation transformation) {
        return applyTransformationFor(resourceClass, transformation);
    }

    @Override
    public LoadBuilder<TranscodeType> set(Option option, Object value) {
        return applyOptionValue(option, value);
    }

    @Override
    public LoadBuilder<TranscodeType> optionalTransform(Transformation transformation) {
        return applyOptionalTransformation(transformation);
    }


    @Override
    @Deprecated
    public LoadBuilder<TranscodeType> transforms(Transformation[] transformations) {
        return applyTransformationsDeprecated(transformations);
    }


    @Override
    public LoadBuilder<TranscodeType> load(String string) {
        // A string may be a URL, a file path or a content Uri. Glide decides which when the
        // request runs.
        return loadString(string);
    }


    @Override
    public LoadBuilder<TranscodeType> override(int width, int height) {
        return applyOverrideSize(width, height);
    }

    @Override
    public LoadBuilder<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean flag) {
        return applyUseUnlimitedSourceGeneratorsPool(flag);
    }

    @Override
    public LoadBuilder<TranscodeType> useAnimationPool(boolean flag) {
        return applyUseAnimationPool(flag);
    }

    @Override
    public LoadBuilder<TranscodeType> onlyRetrieveFromCache(boolean flag) {
        // With true, a cache miss fails the request instead of fetching from the source, and the
        // error image shows if one is set.
        return applyOnlyRetrieveFromCache(flag);
    }

    @Override
    public LoadBuilder<TranscodeType> skipMemoryCache(boolean skipCachingResource) {
        return applySkipMemoryCache(skipCachingResource);
    }

    @Override
    public LoadBuilder<TranscodeType> clone() {
        // Goes through copyBuilder, so Object.clone is never invoked. The result is cast back
        // to LoadBuilder.
        return copyBuilder();
    }


    @Override
    public LoadBuilder<TranscodeType> load(Integer resourceId) {
        return loadResourceId(resourceId);
    }

    @Override
    public LoadBuilder<TranscodeType> load(byte[] model) {
        // Unless the disk cache strategy or memory skipping was set before this call, Glide turns
        // off both caches for byte array models. Set them before load to keep caching.
        return loadBytes(model);
    }

    @Override
    public LoadBuilder<TranscodeType> placeholder(int placeholderId) {
        return applyPlaceholderId(placeholderId);
    }

    @Override
    public LoadBuilder<TranscodeType> fallback(int resourceId) {
        return applyFallbackId(resourceId);
    }

    @Override
    public LoadBuilder<TranscodeType> error(int resourceId) {
        return applyErrorId(resourceId);
    }

    @Override
    public LoadBuilder<TranscodeType> override(int size) {
        return applyOverrideSize(size);
    }

    @Override
    public LoadBuilder<TranscodeType> encodeQuality(int quality) {
        return applyEncodeQuality(quality);
    }

    @Override
    public LoadBuilder<TranscodeType> timeout(int timeoutMs) {
        return applyTimeout(timeoutMs);
    }


    @Override
    public LoadBuilder<TranscodeType> load(Uri uri) {
        return loadUri(uri);
    }

    @Override
    public LoadBuilder<TranscodeType> signature(Key signature) {
        return applySignature(signature);
    }


    @Override
    public LoadBuilder<TranscodeType> load(Bitmap bitmap) {
        return loadBitmap(bitmap);
    }


    @Override
    public LoadBuilder<TranscodeType> load(File file) {
        return loadFile(file);
    }

    /**
     * The unchecked warning comes from building a LoadBuilder<File> inside a builder of another
     * type. File.class passed to the copying constructor fixes the result type.
     */
    @SuppressWarnings("unchecked")
    protected LoadBuilder<File> createFileRequest() {
        // Builds a File-typed builder from this one through the copying constructor, then applies
        // DOWNLOAD_ONLY_OPTIONS on top. The result's transcode class is always File, whatever TranscodeType is.
        return new LoadBuilder<>(File.class, this).applyOptions(DOWNLOAD_ONLY_OPTIONS);
    }

    public LoadBuilder<TranscodeType> applySizeMultiplier(
            float sizeMultiplier) {
        // Glide rejects values outside 0 to 1. The cast holds because the superclass returns this
        // builder, or a clone of it, and a clone keeps the LoadBuilder runtime class. Only
        // LoadBuilder is checked at run time, not TranscodeType. The helpers below rely on the
        // same rule.
        return (LoadBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    public LoadBuilder<TranscodeType> applyUseUnlimitedSourceGeneratorsPool(boolean flag) {
        return (LoadBuilder<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    public LoadBuilder<TranscodeType> applyUseAnimationPool(boolean flag) {
        return (LoadBuilder<TranscodeType>) super.useAnimationPool(flag);
    }

    public LoadBuilder<TranscodeType> applyOnlyRetrieveFromCache(boolean flag) {
        return (LoadBuilder<TranscodeType>) super.onlyRetrieveFromCache(flag);
    }

    public LoadBuilder<TranscodeType> applyDiskCacheStrategy(DiskCacheStrategy strategy) {
        // DiskCacheStrategy.NONE stores nothing on disk. DATA stores the fetched bytes, RESOURCE
        // stores the decoded and transformed result, and ALL stores both.
        return (LoadBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    public LoadBuilder<TranscodeType> applyPriority(Priority priority) {
        // Priority orders pending loads against each other. Glide's levels are IMMEDIATE, HIGH,
        // NORMAL and LOW.
        return (LoadBuilder<TranscodeType>) super.priority(priority);
    }

    public LoadBuilder<TranscodeType> applyPlaceholder(Drawable placeholderDrawable) {
        return (LoadBuilder<TranscodeType>) super.placeholder(placeholderDrawable);
    }

    public LoadBuilder<TranscodeType> applyPlaceholderId(int placeholderId) {
        return (LoadBuilder<TranscodeType>) super.placeholder(placeholderId);
    }

    public LoadBuilder<TranscodeType> applyFallback(Drawable fallbackDrawable) {
        return (LoadBuilder<TranscodeType>) super.fallback(fallbackDrawable);
    }

    public LoadBuilder<TranscodeType> applyFallbackId(int resourceId) {
        return (LoadBuilder<TranscodeType>) super.fallback(resourceId);
    }

    public LoadBuilder<TranscodeType> applyError(Drawable errorDrawable) {
        return (LoadBuilder<TranscodeType>) super.error(errorDrawable);
    }

    public LoadBuilder<TranscodeType> applyErrorId(int resourceId) {
        return (LoadBuilder<TranscodeType>) super.error(resourceId);
    }

    public LoadBuilder<TranscodeType> applyTheme(Resources.Theme theme) {
        return (LoadBuilder<TranscodeType>) super.theme(theme);
    }

    public LoadBuilder<TranscodeType> applySkipMemoryCache(boolean skipCachingResource) {
        return (LoadBuilder<TranscodeType>) super.skipMemoryCache(skipCachingResource);
    }

    public LoadBuilder<TranscodeType> applyOverrideSize(int width, int height) {
        return (LoadBuilder<TranscodeType>) super.override(width, height);
    }

    public LoadBuilder<TranscodeType> applyOverrideSize(int size) {
        // A single size is used for both width and height, so 300 asks for 300 by 300 pixels.
        return (LoadBuilder<TranscodeType>) super.override(size);
    }

    public LoadBuilder<TranscodeType> applySignature(Key signature) {
        return (LoadBuilder<TranscodeType>) super.signature(signature);
    }

    public <Y> LoadBuilder<TranscodeType> applyOptionValue(Option<Y> option,
                                                           Y value) {
        return (LoadBuilder<TranscodeType>) super.set(option, value);
    }

    public LoadBuilder<TranscodeType> applyResourceClass(
            Class<?> resourceClass) {
        return (LoadBuilder<TranscodeType>) super.decode(resourceClass);
    }

    public LoadBuilder<TranscodeType> applyCompressFormat(
            Bitmap.CompressFormat compressFormat) {
        return (LoadBuilder<TranscodeType>) super.encodeFormat(compressFormat);
    }

    public LoadBuilder<TranscodeType> applyEncodeQuality(int quality) {
        return (LoadBuilder<TranscodeType>) super.encodeQuality(quality);
    }

    public LoadBuilder<TranscodeType> applyFrame(long frameTimeMicros) {
        // The time is in microseconds, so 1500000 picks the video frame at one and a half seconds.
        return (LoadBuilder<TranscodeType>) super.frame(frameTimeMicros);
    }

    public LoadBuilder<TranscodeType> applyDecodeFormat(DecodeFormat format) {
        return (LoadBuilder<TranscodeType>) super.format(format);
    }

    public LoadBuilder<TranscodeType> applyDisallowHardwareConfig() {
        return (LoadBuilder<TranscodeType>) super.disallowHardwareConfig();
    }

    public LoadBuilder<TranscodeType> applyDownsampleStrategy(DownsampleStrategy downsampleStrategy) {
        return (LoadBuilder<TranscodeType>) super.downsample(downsampleStrategy);
    }

    public LoadBuilder<TranscodeType> applyTimeout(int timeoutMs) {
        return (LoadBuilder<TranscodeType>) super.timeout(timeoutMs);
    }

    public LoadBuilder<TranscodeType> applyOptionalCenterCrop() {
        return (LoadBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    public LoadBuilder<TranscodeType> applyCenterCrop() {
        return (LoadBuilder<TranscodeType>) super.centerCrop();
    }

    public LoadBuilder<TranscodeType> applyOptionalFitCenter() {
        return (LoadBuilder<TranscodeType>) super.optionalFitCenter();
    }

    public LoadBuilder<TranscodeType> applyFitCenter() {
        return (LoadBuilder<TranscodeType>) super.fitCenter();
    }

    public LoadBuilder<TranscodeType> applyOptionalCenterInside() {
        return (LoadBuilder<TranscodeType>) super.optionalCenterInside();
    }

    public LoadBuilder<TranscodeType> applyCenterInside() {
        return (LoadBuilder<TranscodeType>) super.centerInside();
    }

    public LoadBuilder<TranscodeType> applyOptionalCircleCrop() {
        return (LoadBuilder<TranscodeType>) super.optionalCircleCrop();
    }

    public LoadBuilder<TranscodeType> applyCircleCrop() {
        return (LoadBuilder<TranscodeType>) super.circleCrop();
    }

    public LoadBuilder<TranscodeType> applyNoTransformation() {
        return (LoadBuilder<TranscodeType>) super.dontTransform();
    }

    public LoadBuilder<TranscodeType> applyNoAnimation() {
        return (LoadBuilder<TranscodeType>) super.dontAnimate();
    }

    public LoadBuilder<TranscodeType> applyTransformation(Transformation<Bitmap> transformation) {
        // Replaces earlier transformations. Glide applies a Bitmap transformation to
        // BitmapDrawable and animated GIF results as well.
        return (LoadBuilder<TranscodeType>) super.transform(transformation);
    }

    /**
     * The varargs array goes straight to the superclass transform. It is the same array the caller passed
     * or the one the compiler built.
     */
    public LoadBuilder<TranscodeType> applyTransformations(Transformation<Bitmap>... transformations) {
        return (LoadBuilder<TranscodeType>) super.transform(transformations);
    }

    @Deprecated
    public LoadBuilder<TranscodeType> applyTransformationsDeprecated(
            Transformation<Bitmap>... transformations) {
        // Reaches the superclass transforms rather than transform, so its handling may differ from
        // applyTransformations.
        return (LoadBuilder<TranscodeType>) super.transforms(transformations);
    }

    public LoadBuilder<TranscodeType> applyOptionalTransformation(Transformation<Bitmap> transformation) {
        return (LoadBuilder<TranscodeType>) super.optionalTransform(transformation);
    }

    public <Y> LoadBuilder<TranscodeType> applyOptionalTransformationFor(
            Class<Y> resourceClass, Transformation<Y> transformation) {
        // The transformation applies only when the decoded resource is of resourceClass, and other
        // types pass through unchanged.
        return (LoadBuilder<TranscodeType>) super.optionalTransform(resourceClass, transformation);
    }

    public <Y> LoadBuilder<TranscodeType> applyTransformationFor(
            Class<Y> resourceClass, Transformation<Y> transformation) {
        return (LoadBuilder<TranscodeType>) super.transform(resourceClass, transformation);
    }

    public LoadBuilder<TranscodeType> applyOptions(BaseRequestOptions<?>
                                                               requestOptions) {
        return (LoadBuilder<TranscodeType>) super.apply(requestOptions);
    }

    /**
     * The ? super TranscodeType bound lets a transition written for a supertype of this builder's
     * result type be used here.
     */
    public LoadBuilder<TranscodeType> applyTransitionOptions(
            TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (LoadBuilder<TranscodeType>) super.transition(transitionOptions);
    }

    /**
     * Replaces all listeners added before with this one. Passing null clears them.
     */
    public LoadBuilder<TranscodeType> setListener(
            RequestListener<TranscodeType> requestListener) {
        return (LoadBuilder<TranscodeType>) super.listener(requestListener);
    }

    /**
     * Appends to the listeners already set, so several listeners can observe the same load. They
     * are called in the order they were added.
     */
    public LoadBuilder<TranscodeType> addListener(RequestListener<TranscodeType> listener) {
        return (LoadBuilder<TranscodeType>) super.addListener(listener);
    }

    public LoadBuilder<TranscodeType> applyErrorRequest(RequestBuilder<TranscodeType> errorBuilder) {
        return (LoadBuilder<TranscodeType>) super.error(errorBuilder);
    }

    /**
     * The thumbnail request runs alongside the main one, and its image shows only until the main
     * result arrives. Passing null removes any thumbnail.
     */
    public LoadBuilder<TranscodeType> applyThumbnail(
            RequestBuilder<TranscodeType> thumbnail) {
        return (LoadBuilder<TranscodeType>) super.thumbnail(thumbnail);
    }

    @SafeVarargs
    public final LoadBuilder<TranscodeType> applyThumbnails(
            RequestBuilder<TranscodeType>... thumbnails) {
        return (LoadBuilder<TranscodeType>) super.thumbnail(thumbnails);
    }

    /**
     * Glide rejects values outside 0 to 1. With 0.25 on a 400 by 400 view, Glide first loads a 100
     * by 100 version of the same model as the thumbnail.
     */
    public LoadBuilder<TranscodeType> applyThumbnailSizeMultiplier(
            float sizeMultiplier) {
        // The float reaches the superclass thumbnail, not the size multiplier option set by
        // applySizeMultiplier.
        return (LoadBuilder<TranscodeType>) super.thumbnail(sizeMultiplier);
    }

    /**
     * Only the model from the last load call before the request starts is used.
     */
    public LoadBuilder<TranscodeType> loadObject(Object model) {
        // Each load... method casts the superclass result back under the same rule as the
        // apply methods.
        return (LoadBuilder<TranscodeType>) super.load(model);
    }

    public LoadBuilder<TranscodeType> loadBitmap(Bitmap bitmap) {
        // Glide turns the disk cache off for a Bitmap model, as it does for Drawable models.
        return (LoadBuilder<TranscodeType>) super.load(bitmap);
    }

    public LoadBuilder<TranscodeType> loadDrawable(Drawable drawable) {
        return (LoadBuilder<TranscodeType>) super.load(drawable);
    }

    public LoadBuilder<TranscodeType> loadString(String string) {
        return (LoadBuilder<TranscodeType>) super.load(string);
    }

    public LoadBuilder<TranscodeType> loadUri(Uri uri) {
        return (LoadBuilder<TranscodeType>) super.load(uri);
    }

    public LoadBuilder<TranscodeType> loadFile(File file) {
        return (LoadBuilder<TranscodeType>) super.load(file);
    }

    public LoadBuilder<TranscodeType> loadResourceId(Integer resourceId) {
        // The Integer is an Android resource id, such as one from R.drawable.
        return (LoadBuilder<TranscodeType>) super.load(resourceId);
    }

    @Deprecated
    public LoadBuilder<TranscodeType> loadUrl(URL url) {
        return (LoadBuilder<TranscodeType>) super.load(url);
    }

    public LoadBuilder<TranscodeType> loadBytes(byte[] model) {
        // The caching rule noted on load(byte[]) applies here, so set cache options before calling
        // this.
        return (LoadBuilder<TranscodeType>) super.load(model);
    }

    /**
     * Applies ImageOptions' noAnimationOptions preset.
     */
    public LoadBuilder<TranscodeType> applyNoAnimationOptions() {
        // applyOptions only reads the shared preset, so this builder gains dontAnimate while the
        // cached ImageOptions stays unchanged for other callers.
        return applyOptions(ImageOptions.noAnimationOptions());
    }

    /**
     * Changes to the copy's options leave this builder as it was, and the copy keeps the
     * LoadBuilder runtime class that the cast relies on.
     */
    public LoadBuilder<TranscodeType> copyBuilder() {
        // The single copy path of clone.
        return (LoadBuilder<TranscodeType>) super.clone();
    }
}
