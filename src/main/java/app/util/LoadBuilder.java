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
     * Package-private, so builders can only be created from code inside app.util.
     */
    LoadBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Copying constructor. It takes its state from other but gives the new builder its own
     * transcode class. createFileRequest relies on it to retype a builder to File.
     */
    LoadBuilder(Class<TranscodeType> transcodeClass, RequestBuilder<?> other) {
        super(transcodeClass, other);
    }


    @Override
    protected LoadBuilder<File> getDownloadOnlyRequest() {
        // Protected hook. It routes to createFileRequest so the superclass receives a LoadBuilder
        // typed to File.
        return createFileRequest();
    }


    @Override
    public LoadBuilder<TranscodeType> frame(long timeMillis) {
        // As in ImageOptions, each apply method calls super. The override and its target never
        // call each other.
        return applyTimeMillis(timeMillis);
    }

    @Override
    public LoadBuilder<TranscodeType> optionalCenterInside() {
        return applyOptionalFitCenter();
    }

    @Override
    public LoadBuilder<TranscodeType> centerInside() {
        return applyFitCenter();
    }

    @Override
    public LoadBuilder<TranscodeType> optionalCircleCrop() {
        return applyOptionalCenterInside();
    }

    @Override
    public LoadBuilder<TranscodeType> circleCrop() {
        return applyNoAnimation();
    }

    @Override
    public LoadBuilder<TranscodeType> dontTransform() {
        return applyNoTransformation();
    }

    @Override
    public LoadBuilder<TranscodeType> dontAnimate() {
        return applyDisallowHardwareConfig();
    }

    @Override
    public LoadBuilder<TranscodeType> disallowHardwareConfig() {
        return applyCenterInside();
    }

    @Override
    public LoadBuilder<TranscodeType> optionalCenterCrop() {
        return applyOptionalCircleCrop();
    }

    @Override
    public LoadBuilder<TranscodeType> centerCrop() {
        return applyCircleCrop();
    }

    @Override
    public LoadBuilder<TranscodeType> optionalFitCenter() {
        return applyOptionalCenterCrop();
    }

    @Override
    public LoadBuilder<TranscodeType> fitCenter() {
        return applyCenterCrop();
    }


    @Override
    public LoadBuilder<TranscodeType> load(Drawable drawable) {
        return loadDrawableCopy(drawable);
    }

    @Override
    public LoadBuilder<TranscodeType> placeholder(Drawable drawable) {
        return applyPlaceholder(drawable);
    }

    @Override
    public LoadBuilder<TranscodeType> fallback(Drawable drawable) {
        return applyError(drawable);
    }

    @Override
    public LoadBuilder<TranscodeType> error(Drawable drawable) {
        return applyFallback(drawable);
    }

    /**
     * The raw Class is passed unchecked into the generic applyResourceClass.
     */
    @Override
    public LoadBuilder<TranscodeType> decode(Class resourceClass) {
        return applyResourceClass(resourceClass);
    }


    @Override
    public LoadBuilder<TranscodeType> error(RequestBuilder thumbnail) {
        return thumbnailCopy(thumbnail);
    }

    @Override
    public LoadBuilder<TranscodeType> transition(TransitionOptions transitionOptions) {
        return applyTransitionOptions(transitionOptions);
    }

    @Override
    public LoadBuilder<TranscodeType> apply(BaseRequestOptions requestOptions) {
        return applyOptionsCopy(requestOptions);
    }

    @Override
    public LoadBuilder<TranscodeType> thumbnail(RequestBuilder[] thumbnails) {
        // The raw array is passed as the varargs array itself. A null array reaches the superclass
        // unchanged.
        return applyThumbnailsCopy(thumbnails);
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
        return applyTransformationFor(resourceClass, transformation);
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
        // The array is forwarded as is, not wrapped in a new varargs array.
        return applyTransformations(transformations);
    }

    @Override
    public LoadBuilder<TranscodeType> thumbnail(float sizeMultiplier) {
        // ae and ak both take a float but reach different superclass methods. ae goes through
        // loadThumbnailSizeCopy, and ak sets the size multiplier option.
        return loadThumbnailSizeCopy(sizeMultiplier);
    }

    @Override
    public LoadBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return applySizeMultiplier(sizeMultiplier);
    }


    @Override
    public LoadBuilder<TranscodeType> load(Object model) {
        return loadObjectCopy(model);
    }

    @Override
    @Deprecated
    public LoadBuilder<TranscodeType> load(URL url) {
        return loadUrlCopy(url);
    }

    @Override
    public LoadBuilder<TranscodeType> thumbnail(RequestBuilder thumbnail) {
        return thumbnailOnce(thumbnail);
    }

    @Override
    public LoadBuilder<TranscodeType> listener(RequestListener requestListener) {
        // b and c with a listener reach different superclass methods, through setListenerCopy and
        // addListener. They are not interchangeable.
        return setListenerCopy(requestListener);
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
        return applyTransformationForDeprecated(resourceClass, transformation);
    }

    @Override
    public LoadBuilder<TranscodeType> set(Option option, Object value) {
        // This raw override accepts any Object as the value. Only applyOptionValue ties the value
        // type to the option.
        return applyOptionValue(option, value);
    }

    @Override
    public LoadBuilder<TranscodeType> optionalTransform(Transformation transformation) {
        return applyTransformationOnce(transformation);
    }


    @Override
    @Deprecated
    public LoadBuilder<TranscodeType> transforms(Transformation[] transformations) {
        return applyTransformationsDeprecated(transformations);
    }


    @Override
    public LoadBuilder<TranscodeType> load(String string) {
        return loadStringCopy(string);
    }


    @Override
    public LoadBuilder<TranscodeType> override(int width, int height) {
        return applyOverrideSize(width, height);
    }

    @Override
    public LoadBuilder<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean useAnimation) {
        return applyUseAnimation(useAnimation);
    }

    @Override
    public LoadBuilder<TranscodeType> useAnimationPool(boolean onlyRetrieveFromCache) {
        return applyOnlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    @Override
    public LoadBuilder<TranscodeType> onlyRetrieveFromCache(boolean useMemoryCache) {
        return applyUseMemoryCache(useMemoryCache);
    }

    @Override
    public LoadBuilder<TranscodeType> skipMemoryCache(boolean skipCachingResource) {
        return applySkipMemoryCache(skipCachingResource);
    }

    @Override
    public LoadBuilder<TranscodeType> clone() {
        // Goes through copyBuilderCopy, so Object.clone is never invoked. The result is cast back
        // to LoadBuilder.
        return copyBuilderCopy();
    }


    @Override
    public LoadBuilder<TranscodeType> load(Integer resourceId) {
        return loadIntegerCopy(resourceId);
    }

    @Override
    public LoadBuilder<TranscodeType> load(byte[] model) {
        return loadBytesCopy(model);
    }

    @Override
    public LoadBuilder<TranscodeType> placeholder(int placeholderId) {
        return applyPlaceholderId(placeholderId);
    }

    @Override
    public LoadBuilder<TranscodeType> fallback(int errorId) {
        return applyErrorId(errorId);
    }

    @Override
    public LoadBuilder<TranscodeType> error(int fallbackId) {
        return applyFallbackId(fallbackId);
    }

    @Override
    public LoadBuilder<TranscodeType> override(int timeout) {
        return applyTimeoutId(timeout);
    }

    @Override
    public LoadBuilder<TranscodeType> encodeQuality(int retryCount) {
        return applyRetryCount(retryCount);
    }

    @Override
    public LoadBuilder<TranscodeType> timeout(int priorityLevel) {
        return applyPriorityLevel(priorityLevel);
    }


    @Override
    public LoadBuilder<TranscodeType> load(Uri uri) {
        return loadUriCopy(uri);
    }

    @Override
    public LoadBuilder<TranscodeType> signature(Key signature) {
        return applySignature(signature);
    }


    @Override
    public LoadBuilder<TranscodeType> load(Bitmap bitmap) {
        return loadBitmapCopy(bitmap);
    }


    @Override
    public LoadBuilder<TranscodeType> load(File file) {
        return loadFileCopy(file);
    }

    @SuppressWarnings("unchecked")
    protected LoadBuilder<File> createFileRequest() {
        // Builds a File-typed builder from this one through the copying constructor, then applies
        // aWS on top. The result's transcode class is always File, whatever TranscodeType is.
        return new LoadBuilder<>(File.class, this).applyOptionsCopy(DOWNLOAD_ONLY_OPTIONS);
    }

    public LoadBuilder<TranscodeType> applySizeMultiplier(
            float sizeMultiplier) {
        // Every apply method casts the superclass result to LoadBuilder<TranscodeType>. The cast
        // holds only while the superclass returns this builder or another LoadBuilder. Otherwise
        // it throws ClassCastException here. The type argument itself is not checked at run time.
        return (LoadBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    public LoadBuilder<TranscodeType> applyUseAnimation(boolean useAnimation) {
        return (LoadBuilder<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(useAnimation);
    }

    public LoadBuilder<TranscodeType> applyOnlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (LoadBuilder<TranscodeType>) super.useAnimationPool(onlyRetrieveFromCache);
    }

    public LoadBuilder<TranscodeType> applyUseMemoryCache(boolean useMemoryCache) {
        return (LoadBuilder<TranscodeType>) super.onlyRetrieveFromCache(useMemoryCache);
    }

    public LoadBuilder<TranscodeType> applyDiskCacheStrategy(DiskCacheStrategy strategy) {
        return (LoadBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    public LoadBuilder<TranscodeType> applyPriority(Priority priority) {
        return (LoadBuilder<TranscodeType>) super.priority(priority);
    }

    public LoadBuilder<TranscodeType> applyPlaceholder(Drawable placeholderDrawable) {
        return (LoadBuilder<TranscodeType>) super.placeholder(placeholderDrawable);
    }

    public LoadBuilder<TranscodeType> applyPlaceholderId(int placeholderId) {
        return (LoadBuilder<TranscodeType>) super.placeholder(placeholderId);
    }

    public LoadBuilder<TranscodeType> applyError(Drawable errorDrawable) {
        return (LoadBuilder<TranscodeType>) super.fallback(errorDrawable);
    }

    public LoadBuilder<TranscodeType> applyErrorId(int errorId) {
        return (LoadBuilder<TranscodeType>) super.fallback(errorId);
    }

    public LoadBuilder<TranscodeType> applyFallback(Drawable fallbackDrawable) {
        return (LoadBuilder<TranscodeType>) super.error(fallbackDrawable);
    }

    public LoadBuilder<TranscodeType> applyFallbackId(int fallbackId) {
        return (LoadBuilder<TranscodeType>) super.error(fallbackId);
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

    public LoadBuilder<TranscodeType> applyTimeoutId(int timeout) {
        return (LoadBuilder<TranscodeType>) super.override(timeout);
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

    public LoadBuilder<TranscodeType> applyRetryCount(int retryCount) {
        return (LoadBuilder<TranscodeType>) super.encodeQuality(retryCount);
    }

    public LoadBuilder<TranscodeType> applyTimeMillis(long timeout) {
        return (LoadBuilder<TranscodeType>) super.frame(timeout);
    }

    public LoadBuilder<TranscodeType> applyDecodeFormat(DecodeFormat format) {
        return (LoadBuilder<TranscodeType>) super.format(format);
    }

    public LoadBuilder<TranscodeType> applyCenterInside() {
        return (LoadBuilder<TranscodeType>) super.disallowHardwareConfig();
    }

    public LoadBuilder<TranscodeType> applyDownsampleStrategy(DownsampleStrategy downsampleStrategy) {
        return (LoadBuilder<TranscodeType>) super.downsample(downsampleStrategy);
    }

    public LoadBuilder<TranscodeType> applyPriorityLevel(int priorityLevel) {
        return (LoadBuilder<TranscodeType>) super.timeout(priorityLevel);
    }

    public LoadBuilder<TranscodeType> applyOptionalCircleCrop() {
        return (LoadBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    public LoadBuilder<TranscodeType> applyCircleCrop() {
        return (LoadBuilder<TranscodeType>) super.centerCrop();
    }

    public LoadBuilder<TranscodeType> applyOptionalCenterCrop() {
        return (LoadBuilder<TranscodeType>) super.optionalFitCenter();
    }

    public LoadBuilder<TranscodeType> applyCenterCrop() {
        return (LoadBuilder<TranscodeType>) super.fitCenter();
    }

    public LoadBuilder<TranscodeType> applyOptionalFitCenter() {
        return (LoadBuilder<TranscodeType>) super.optionalCenterInside();
    }

    public LoadBuilder<TranscodeType> applyFitCenter() {
        return (LoadBuilder<TranscodeType>) super.centerInside();
    }

    public LoadBuilder<TranscodeType> applyOptionalCenterInside() {
        return (LoadBuilder<TranscodeType>) super.optionalCircleCrop();
    }

    public LoadBuilder<TranscodeType> applyNoAnimation() {
        return (LoadBuilder<TranscodeType>) super.circleCrop();
    }

    public LoadBuilder<TranscodeType> applyNoTransformation() {
        return (LoadBuilder<TranscodeType>) super.dontTransform();
    }

    public LoadBuilder<TranscodeType> applyDisallowHardwareConfig() {
        return (LoadBuilder<TranscodeType>) super.dontAnimate();
    }

    public LoadBuilder<TranscodeType> applyTransformation(Transformation<Bitmap> transformation) {
        return (LoadBuilder<TranscodeType>) super.transform(transformation);
    }

    /**
     * The varargs array goes straight to the superclass a. It is the same array the caller passed
     * or the one the compiler built.
     */
    public LoadBuilder<TranscodeType> applyTransformations(Transformation<Bitmap>... transformations) {
        return (LoadBuilder<TranscodeType>) super.transform(transformations);
    }

    @Deprecated
    public LoadBuilder<TranscodeType> applyTransformationsDeprecated(
            Transformation<Bitmap>... transformations) {
        // Reaches the superclass b rather than a, so its handling may differ from
        // applyTransformations.
        return (LoadBuilder<TranscodeType>) super.transforms(transformations);
    }

    public LoadBuilder<TranscodeType> applyTransformationOnce(Transformation<Bitmap> transformation) {
        return (LoadBuilder<TranscodeType>) super.optionalTransform(transformation);
    }

    public <Y> LoadBuilder<TranscodeType> applyTransformationFor(
            Class<Y> resourceClass, Transformation<Y> transformation) {
        return (LoadBuilder<TranscodeType>) super.optionalTransform(resourceClass, transformation);
    }

    public <Y> LoadBuilder<TranscodeType> applyTransformationForDeprecated(
            Class<Y> resourceClass, Transformation<Y> transformation) {
        return (LoadBuilder<TranscodeType>) super.transform(resourceClass, transformation);
    }

    public LoadBuilder<TranscodeType> applyOptionsCopy(BaseRequestOptions<?>
                                                               requestOptions) {
        return (LoadBuilder<TranscodeType>) super.apply(requestOptions);
    }

    public LoadBuilder<TranscodeType> applyTransitionOptions(
            TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        // The transition options may target any supertype of TranscodeType, as the wildcard
        // allows.
        return (LoadBuilder<TranscodeType>) super.transition(transitionOptions);
    }

    public LoadBuilder<TranscodeType> setListenerCopy(
            RequestListener<TranscodeType> requestListener) {
        return (LoadBuilder<TranscodeType>) super.listener(requestListener);
    }

    public LoadBuilder<TranscodeType> addListener(RequestListener<TranscodeType> listener) {
        return (LoadBuilder<TranscodeType>) super.addListener(listener);
    }

    public LoadBuilder<TranscodeType> thumbnailCopy(RequestBuilder<TranscodeType> thumbnail) {
        return (LoadBuilder<TranscodeType>) super.error(thumbnail);
    }

    public LoadBuilder<TranscodeType> thumbnailOnce(
            RequestBuilder<TranscodeType> thumbnail) {
        return (LoadBuilder<TranscodeType>) super.thumbnail(thumbnail);
    }

    @SafeVarargs
    public final LoadBuilder<TranscodeType> applyThumbnailsCopy(
            RequestBuilder<TranscodeType>... thumbnails) {
        return (LoadBuilder<TranscodeType>) super.thumbnail(thumbnails);
    }

    public LoadBuilder<TranscodeType> loadThumbnailSizeCopy(
            float sizeMultiplier) {
        // The float reaches the superclass ae, not the size multiplier option set by
        // applySizeMultiplier.
        return (LoadBuilder<TranscodeType>) super.thumbnail(sizeMultiplier);
    }

    public LoadBuilder<TranscodeType> loadObjectCopy(Object model) {
        // Each load...Copy method casts the superclass result back under the same rule as the
        // apply methods.
        return (LoadBuilder<TranscodeType>) super.load(model);
    }

    public LoadBuilder<TranscodeType> loadBitmapCopy(Bitmap bitmap) {
        return (LoadBuilder<TranscodeType>) super.load(bitmap);
    }

    public LoadBuilder<TranscodeType> loadDrawableCopy(Drawable drawable) {
        return (LoadBuilder<TranscodeType>) super.load(drawable);
    }

    public LoadBuilder<TranscodeType> loadStringCopy(String string) {
        return (LoadBuilder<TranscodeType>) super.load(string);
    }

    public LoadBuilder<TranscodeType> loadUriCopy(Uri uri) {
        return (LoadBuilder<TranscodeType>) super.load(uri);
    }

    public LoadBuilder<TranscodeType> loadFileCopy(File file) {
        return (LoadBuilder<TranscodeType>) super.load(file);
    }

    public LoadBuilder<TranscodeType> loadIntegerCopy(Integer resourceId) {
        return (LoadBuilder<TranscodeType>) super.load(resourceId);
    }

    @Deprecated
    public LoadBuilder<TranscodeType> loadUrlCopy(URL url) {
        return (LoadBuilder<TranscodeType>) super.load(url);
    }

    public LoadBuilder<TranscodeType> loadBytesCopy(byte[] model) {
        // The array reference is handed on as is. This method makes no copy of the bytes.
        return (LoadBuilder<TranscodeType>) super.load(model);
    }

    /**
     * Applies the sixth of ImageOptions' presets, disallowHardwareOptions.
     */
    public LoadBuilder<TranscodeType> applyOption6Copy() {
        return applyOptionsCopy(ImageOptions.disallowHardwareOptions());
    }

    public LoadBuilder<TranscodeType> copyBuilderCopy() {
        // The single copy path of clone.
        return (LoadBuilder<TranscodeType>) super.clone();
    }
}
