package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import java.io.File;
import java.net.URL;

import app.util.aas;
import app.util.aax;
import app.util.aay;
import app.util.aaz;
import app.util.abr;
import app.util.abt;
import app.util.abx;
import app.util.acy;
import app.util.ajm;
import app.util.ajr;

/**
 * 自定义构建器, 主要控制返回值
 */

public class LoadBuilder<TranscodeType> extends aax<TranscodeType> implements Cloneable {
    /**
     * Package-private, so builders can only be created from code inside app.util.
     */
    LoadBuilder(aas glide, aay requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Copying constructor. It takes its state from other but gives the new builder its own
     * transcode class. createFileRequest relies on it to retype a builder to File.
     */
    LoadBuilder(Class<TranscodeType> transcodeClass, aax<?> other) {
        super(transcodeClass, other);
    }

    // 父类方法转发到返回 LoadBuilder 的对应方法
    @Override
    public aax AW() {
        // AW, Ba and clone all return copyBuilderCopy. Copying through the options path (Ba)
        // therefore yields a whole LoadBuilder, not only its options.
        return copyBuilderCopy();
    }

    @Override
    protected aax AZ() {
        // Protected hook. It routes to createFileRequest so the superclass receives a LoadBuilder
        // typed to File.
        return createFileRequest();
    }

    @Override
    public ajm Ba() {
        return copyBuilderCopy();
    }

    @Override
    public ajm D(long timeMillis) {
        // As in ImageOptions, each apply method calls super. The override and its target never
        // call each other.
        return applyTimeMillis(timeMillis);
    }

    @Override
    public ajm FA() {
        return applyOptionalFitCenter();
    }

    @Override
    public ajm FB() {
        return applyFitCenter();
    }

    @Override
    public ajm FC() {
        return applyOptionalCenterInside();
    }

    @Override
    public ajm FD() {
        return applyNoAnimation();
    }

    @Override
    public ajm FE() {
        return applyNoTransformation();
    }

    @Override
    public ajm FF() {
        return applyDisallowHardwareConfig();
    }

    @Override
    public ajm Fv() {
        return applyCenterInside();
    }

    @Override
    public ajm Fw() {
        return applyOptionalCircleCrop();
    }

    @Override
    public ajm Fx() {
        return applyCircleCrop();
    }

    @Override
    public ajm Fy() {
        return applyOptionalCenterCrop();
    }

    @Override
    public ajm Fz() {
        return applyCenterCrop();
    }

    @Override
    public Object J(Drawable drawable) {
        // Loading overloads come in pairs, one returning Object and one returning aax. Both
        // members of a pair go to the same load...Copy method, so either path yields a
        // LoadBuilder.
        return loadDrawableCopy(drawable);
    }

    @Override
    public aax K(Drawable drawable) {
        return loadDrawableCopy(drawable);
    }

    @Override
    public ajm N(Drawable drawable) {
        return applyPlaceholder(drawable);
    }

    @Override
    public ajm O(Drawable drawable) {
        return applyError(drawable);
    }

    @Override
    public ajm P(Drawable drawable) {
        return applyFallback(drawable);
    }

    /**
     * The raw Class is passed unchecked into the generic applyResourceClass.
     */
    @Override
    public ajm Q(Class resourceClass) {
        return applyResourceClass(resourceClass);
    }

    @Override
    @Deprecated
    public Object a(URL url) {
        // Both deprecated URL overloads, a and b, end in loadUrlCopy and so in the superclass
        // b(URL).
        return loadUrlCopy(url);
    }

    @Override
    public aax a(aax thumbnail) {
        return thumbnailCopy(thumbnail);
    }

    @Override
    public aax a(aaz transitionOptions) {
        return applyTransitionOptions(transitionOptions);
    }

    @Override
    public aax a(ajm requestOptions) {
        return applyOptionsCopy(requestOptions);
    }

    @Override
    public aax a(aax[] thumbnails) {
        // The raw array is passed as the varargs array itself. A null array reaches the superclass
        // unchanged.
        return applyThumbnailsCopy(thumbnails);
    }

    @Override
    public ajm a(Bitmap.CompressFormat format) {
        return applyCompressFormat(format);
    }

    @Override
    public ajm a(DecodeFormat format) {
        return applyDecodeFormat(format);
    }

    @Override
    public ajm a(DownsampleStrategy strategy) {
        return applyDownsampleStrategy(strategy);
    }

    @Override
    public ajm a(Class resourceClass, abx transformation) {
        return applyTransformationFor(resourceClass, transformation);
    }

    @Override
    public ajm a(abx transformation) {
        return applyTransformation(transformation);
    }

    @Override
    public ajm a(acy strategy) {
        return applyDiskCacheStrategy(strategy);
    }

    @Override
    public ajm a(abx[] transformations) {
        // The array is forwarded as is, not wrapped in a new varargs array.
        return applyTransformations(transformations);
    }

    @Override
    public aax ae(float sizeMultiplier) {
        // ae and ak both take a float but reach different superclass methods. ae goes through
        // loadThumbnailSizeCopy, and ak sets the size multiplier option.
        return loadThumbnailSizeCopy(sizeMultiplier);
    }

    @Override
    public ajm ak(float sizeMultiplier) {
        return applySizeMultiplier(sizeMultiplier);
    }

    @Override
    public Object as(Object model) {
        // as and aw both take any Object model and both end in the superclass aw.
        return loadObjectCopy(model);
    }

    @Override
    public aax aw(Object model) {
        return loadObjectCopy(model);
    }

    @Override
    @Deprecated
    public aax b(URL url) {
        return loadUrlCopy(url);
    }

    @Override
    public aax b(aax thumbnail) {
        return thumbnailOnce(thumbnail);
    }

    @Override
    public aax b(ajr requestListener) {
        // b and c with a listener reach different superclass methods, through setListenerCopy and
        // addListener. They are not interchangeable.
        return setListenerCopy(requestListener);
    }

    @Override
    public ajm b(Resources.Theme theme) {
        return applyTheme(theme);
    }

    @Override
    public ajm b(Priority priority) {
        return applyPriority(priority);
    }

    @Override
    public ajm b(Class resourceClass, abx transformation) {
        return applyTransformationForDeprecated(resourceClass, transformation);
    }

    @Override
    public ajm b(abt option, Object value) {
        // This raw override accepts any Object as the value. Only applyOptionValue ties the value
        // type to the option.
        return applyOptionValue(option, value);
    }

    @Override
    public ajm b(abx transformation) {
        return applyTransformationOnce(transformation);
    }

    @Override
    public ajm b(ajm requestOptions) {
        return applyOptionsCopy(requestOptions);
    }

    @Override
    @Deprecated
    public ajm b(abx[] transformations) {
        return applyTransformationsDeprecated(transformations);
    }

    @Override
    public Object ba(String string) {
        return loadStringCopy(string);
    }

    @Override
    public aax bb(String string) {
        return loadStringCopy(string);
    }

    @Override
    public Object c(Integer resourceId) {
        // The Integer is passed on boxed. A null resourceId reaches the superclass d unchanged.
        return loadIntegerCopy(resourceId);
    }

    @Override
    public aax c(ajr listener) {
        return addListener(listener);
    }

    @Override
    public ajm cc(int width, int height) {
        return applyOverrideSize(width, height);
    }

    @Override
    public ajm cg(boolean useAnimation) {
        return applyUseAnimation(useAnimation);
    }

    @Override
    public ajm ch(boolean onlyRetrieveFromCache) {
        return applyOnlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    @Override
    public ajm ci(boolean useMemoryCache) {
        return applyUseMemoryCache(useMemoryCache);
    }

    @Override
    public ajm cj(boolean skipCachingResource) {
        return applySkipMemoryCache(skipCachingResource);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Goes through copyBuilderCopy, so Object.clone is never invoked. The result is cast back
        // to LoadBuilder.
        return copyBuilderCopy();
    }

    @Override
    public Object d(byte[] model) {
        return loadBytesCopy(model);
    }

    @Override
    public aax d(Integer resourceId) {
        return loadIntegerCopy(resourceId);
    }

    @Override
    public aax e(byte[] model) {
        return loadBytesCopy(model);
    }

    @Override
    public ajm hr(int placeholderId) {
        return applyPlaceholderId(placeholderId);
    }

    @Override
    public ajm hs(int errorId) {
        return applyErrorId(errorId);
    }

    @Override
    public ajm ht(int fallbackId) {
        return applyFallbackId(fallbackId);
    }

    @Override
    public ajm hu(int timeout) {
        return applyTimeoutId(timeout);
    }

    @Override
    public ajm hv(int retryCount) {
        return applyRetryCount(retryCount);
    }

    @Override
    public ajm hw(int priorityLevel) {
        return applyPriorityLevel(priorityLevel);
    }

    @Override
    public Object k(Uri uri) {
        return loadUriCopy(uri);
    }

    @Override
    public aax l(Uri uri) {
        return loadUriCopy(uri);
    }

    @Override
    public ajm l(abr signature) {
        return applySignature(signature);
    }

    @Override
    public Object n(Bitmap bitmap) {
        return loadBitmapCopy(bitmap);
    }

    @Override
    public aax o(Bitmap bitmap) {
        return loadBitmapCopy(bitmap);
    }

    @Override
    public Object p(File file) {
        return loadFileCopy(file);
    }

    @Override
    public aax q(File file) {
        return loadFileCopy(file);
    }

    @SuppressWarnings("unchecked")
    protected LoadBuilder<File> createFileRequest() {
        // Builds a File-typed builder from this one through the copying constructor, then applies
        // aWS on top. The result's transcode class is always File, whatever TranscodeType is.
        return new LoadBuilder<>(File.class, this).applyOptionsCopy(aWS);
    }

    public LoadBuilder<TranscodeType> applySizeMultiplier(
            float sizeMultiplier) {
        // Every apply method casts the superclass result to LoadBuilder<TranscodeType>. The cast
        // holds only while the superclass returns this builder or another LoadBuilder. Otherwise
        // it throws ClassCastException here. The type argument itself is not checked at run time.
        return (LoadBuilder<TranscodeType>) super.ak(sizeMultiplier);
    }

    public LoadBuilder<TranscodeType> applyUseAnimation(boolean useAnimation) {
        return (LoadBuilder<TranscodeType>) super.cg(useAnimation);
    }

    public LoadBuilder<TranscodeType> applyOnlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (LoadBuilder<TranscodeType>) super.ch(onlyRetrieveFromCache);
    }

    public LoadBuilder<TranscodeType> applyUseMemoryCache(boolean useMemoryCache) {
        return (LoadBuilder<TranscodeType>) super.ci(useMemoryCache);
    }

    public LoadBuilder<TranscodeType> applyDiskCacheStrategy(acy strategy) {
        return (LoadBuilder<TranscodeType>) super.a(strategy);
    }

    public LoadBuilder<TranscodeType> applyPriority(Priority priority) {
        return (LoadBuilder<TranscodeType>) super.b(priority);
    }

    public LoadBuilder<TranscodeType> applyPlaceholder(Drawable placeholderDrawable) {
        return (LoadBuilder<TranscodeType>) super.N(placeholderDrawable);
    }

    public LoadBuilder<TranscodeType> applyPlaceholderId(int placeholderId) {
        return (LoadBuilder<TranscodeType>) super.hr(placeholderId);
    }

    public LoadBuilder<TranscodeType> applyError(Drawable errorDrawable) {
        return (LoadBuilder<TranscodeType>) super.O(errorDrawable);
    }

    public LoadBuilder<TranscodeType> applyErrorId(int errorId) {
        return (LoadBuilder<TranscodeType>) super.hs(errorId);
    }

    public LoadBuilder<TranscodeType> applyFallback(Drawable fallbackDrawable) {
        return (LoadBuilder<TranscodeType>) super.P(fallbackDrawable);
    }

    public LoadBuilder<TranscodeType> applyFallbackId(int fallbackId) {
        return (LoadBuilder<TranscodeType>) super.ht(fallbackId);
    }

    public LoadBuilder<TranscodeType> applyTheme(Resources.Theme theme) {
        return (LoadBuilder<TranscodeType>) super.b(theme);
    }

    public LoadBuilder<TranscodeType> applySkipMemoryCache(boolean skipCachingResource) {
        return (LoadBuilder<TranscodeType>) super.cj(skipCachingResource);
    }

    public LoadBuilder<TranscodeType> applyOverrideSize(int width, int height) {
        return (LoadBuilder<TranscodeType>) super.cc(width, height);
    }

    public LoadBuilder<TranscodeType> applyTimeoutId(int timeout) {
        return (LoadBuilder<TranscodeType>) super.hu(timeout);
    }

    public LoadBuilder<TranscodeType> applySignature(abr signature) {
        return (LoadBuilder<TranscodeType>) super.l(signature);
    }

    public <Y> LoadBuilder<TranscodeType> applyOptionValue(abt<Y> option,
                                                           Y value) {
        return (LoadBuilder<TranscodeType>) super.b(option, value);
    }

    public LoadBuilder<TranscodeType> applyResourceClass(
            Class<?> resourceClass) {
        return (LoadBuilder<TranscodeType>) super.Q(resourceClass);
    }

    public LoadBuilder<TranscodeType> applyCompressFormat(
            Bitmap.CompressFormat compressFormat) {
        return (LoadBuilder<TranscodeType>) super.a(compressFormat);
    }

    public LoadBuilder<TranscodeType> applyRetryCount(int retryCount) {
        return (LoadBuilder<TranscodeType>) super.hv(retryCount);
    }

    public LoadBuilder<TranscodeType> applyTimeMillis(long timeout) {
        return (LoadBuilder<TranscodeType>) super.D(timeout);
    }

    public LoadBuilder<TranscodeType> applyDecodeFormat(DecodeFormat format) {
        return (LoadBuilder<TranscodeType>) super.a(format);
    }

    public LoadBuilder<TranscodeType> applyCenterInside() {
        return (LoadBuilder<TranscodeType>) super.Fv();
    }

    public LoadBuilder<TranscodeType> applyDownsampleStrategy(DownsampleStrategy downsampleStrategy) {
        return (LoadBuilder<TranscodeType>) super.a(downsampleStrategy);
    }

    public LoadBuilder<TranscodeType> applyPriorityLevel(int priorityLevel) {
        return (LoadBuilder<TranscodeType>) super.hw(priorityLevel);
    }

    public LoadBuilder<TranscodeType> applyOptionalCircleCrop() {
        return (LoadBuilder<TranscodeType>) super.Fw();
    }

    public LoadBuilder<TranscodeType> applyCircleCrop() {
        return (LoadBuilder<TranscodeType>) super.Fx();
    }

    public LoadBuilder<TranscodeType> applyOptionalCenterCrop() {
        return (LoadBuilder<TranscodeType>) super.Fy();
    }

    public LoadBuilder<TranscodeType> applyCenterCrop() {
        return (LoadBuilder<TranscodeType>) super.Fz();
    }

    public LoadBuilder<TranscodeType> applyOptionalFitCenter() {
        return (LoadBuilder<TranscodeType>) super.FA();
    }

    public LoadBuilder<TranscodeType> applyFitCenter() {
        return (LoadBuilder<TranscodeType>) super.FB();
    }

    public LoadBuilder<TranscodeType> applyOptionalCenterInside() {
        return (LoadBuilder<TranscodeType>) super.FC();
    }

    public LoadBuilder<TranscodeType> applyNoAnimation() {
        return (LoadBuilder<TranscodeType>) super.FD();
    }

    public LoadBuilder<TranscodeType> applyNoTransformation() {
        return (LoadBuilder<TranscodeType>) super.FE();
    }

    public LoadBuilder<TranscodeType> applyDisallowHardwareConfig() {
        return (LoadBuilder<TranscodeType>) super.FF();
    }

    public LoadBuilder<TranscodeType> applyTransformation(abx<Bitmap> transformation) {
        return (LoadBuilder<TranscodeType>) super.a(transformation);
    }

    /**
     * The varargs array goes straight to the superclass a. It is the same array the caller passed
     * or the one the compiler built.
     */
    public LoadBuilder<TranscodeType> applyTransformations(abx<Bitmap>... transformations) {
        return (LoadBuilder<TranscodeType>) super.a(transformations);
    }

    @Deprecated
    public LoadBuilder<TranscodeType> applyTransformationsDeprecated(
            abx<Bitmap>... transformations) {
        // Reaches the superclass b rather than a, so its handling may differ from
        // applyTransformations.
        return (LoadBuilder<TranscodeType>) super.b(transformations);
    }

    public LoadBuilder<TranscodeType> applyTransformationOnce(abx<Bitmap> transformation) {
        return (LoadBuilder<TranscodeType>) super.b(transformation);
    }

    public <Y> LoadBuilder<TranscodeType> applyTransformationFor(
            Class<Y> resourceClass, abx<Y> transformation) {
        return (LoadBuilder<TranscodeType>) super.a(resourceClass, transformation);
    }

    public <Y> LoadBuilder<TranscodeType> applyTransformationForDeprecated(
            Class<Y> resourceClass, abx<Y> transformation) {
        return (LoadBuilder<TranscodeType>) super.b(resourceClass, transformation);
    }

    public LoadBuilder<TranscodeType> applyOptionsCopy(ajm<?>
                                                               requestOptions) {
        return (LoadBuilder<TranscodeType>) super.a(requestOptions);
    }

    public LoadBuilder<TranscodeType> applyTransitionOptions(
            aaz<?, ? super TranscodeType> transitionOptions) {
        // The transition options may target any supertype of TranscodeType, as the wildcard
        // allows.
        return (LoadBuilder<TranscodeType>) super.a(transitionOptions);
    }

    public LoadBuilder<TranscodeType> setListenerCopy(
            ajr<TranscodeType> requestListener) {
        return (LoadBuilder<TranscodeType>) super.b(requestListener);
    }

    public LoadBuilder<TranscodeType> addListener(ajr<TranscodeType> listener) {
        return (LoadBuilder<TranscodeType>) super.c(listener);
    }

    public LoadBuilder<TranscodeType> thumbnailCopy(aax<TranscodeType> thumbnail) {
        return (LoadBuilder<TranscodeType>) super.a(thumbnail);
    }

    public LoadBuilder<TranscodeType> thumbnailOnce(
            aax<TranscodeType> thumbnail) {
        return (LoadBuilder<TranscodeType>) super.b(thumbnail);
    }

    @SafeVarargs
    public final LoadBuilder<TranscodeType> applyThumbnailsCopy(
            aax<TranscodeType>... thumbnails) {
        return (LoadBuilder<TranscodeType>) super.a(thumbnails);
    }

    public LoadBuilder<TranscodeType> loadThumbnailSizeCopy(
            float sizeMultiplier) {
        // The float reaches the superclass ae, not the size multiplier option set by
        // applySizeMultiplier.
        return (LoadBuilder<TranscodeType>) super.ae(sizeMultiplier);
    }

    public LoadBuilder<TranscodeType> loadObjectCopy(Object model) {
        // Each load...Copy method casts the superclass result back under the same rule as the
        // apply methods.
        return (LoadBuilder<TranscodeType>) super.aw(model);
    }

    public LoadBuilder<TranscodeType> loadBitmapCopy(Bitmap bitmap) {
        return (LoadBuilder<TranscodeType>) super.o(bitmap);
    }

    public LoadBuilder<TranscodeType> loadDrawableCopy(Drawable drawable) {
        return (LoadBuilder<TranscodeType>) super.K(drawable);
    }

    public LoadBuilder<TranscodeType> loadStringCopy(String string) {
        return (LoadBuilder<TranscodeType>) super.bb(string);
    }

    public LoadBuilder<TranscodeType> loadUriCopy(Uri uri) {
        return (LoadBuilder<TranscodeType>) super.l(uri);
    }

    public LoadBuilder<TranscodeType> loadFileCopy(File file) {
        return (LoadBuilder<TranscodeType>) super.q(file);
    }

    public LoadBuilder<TranscodeType> loadIntegerCopy(Integer resourceId) {
        return (LoadBuilder<TranscodeType>) super.d(resourceId);
    }

    @Deprecated
    public LoadBuilder<TranscodeType> loadUrlCopy(URL url) {
        return (LoadBuilder<TranscodeType>) super.b(url);
    }

    public LoadBuilder<TranscodeType> loadBytesCopy(byte[] model) {
        // The array reference is handed on as is. This method makes no copy of the bytes.
        return (LoadBuilder<TranscodeType>) super.e(model);
    }

    public LoadBuilder<TranscodeType> copyBuilderCopy() {
        // The single copy path for AW, Ba and clone. Changing it changes what all three return.
        return (LoadBuilder<TranscodeType>) super.AW();
    }
}
