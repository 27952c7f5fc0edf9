/*
 * Provides Glide request options that keep the ImageOptions type through a fluent chain, so
 * chained calls never fall back to plain RequestOptions. Each override hands off to a matching
 * apply method, or to copyOptions for clone, and that method calls the superclass version and
 * casts the result back. The static ...Of factories build a fresh object per call with one option
 * set. The ...Options presets for fitCenter, centerInside, centerCrop, circleCrop, no
 * transformation and no animation are built once, stored in static fields and marked auto-clone so
 * one object can be handed to many callers. Callers merge a preset with apply, or extend it, and
 * extending then works on a copy.
 */
package app.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;


/**
 * 图片请求配置选项
 */

public final class ImageOptions extends RequestOptions implements Cloneable {

    /**
     * These six fields cache the shared presets, one per preset method. Each stays null until its
     * method first runs, then holds the same object for as long as the class stays loaded.
     */
    private static ImageOptions fitCenterInstance;
    private static ImageOptions centerInsideInstance;
    private static ImageOptions centerCropInstance;
    private static ImageOptions circleCropInstance;
    private static ImageOptions noTransformationInstance;
    private static ImageOptions noAnimationInstance;


    @Override
    public ImageOptions frame(long frameTimeMicros) {
        // Most overrides here follow this shape. The apply method has to call super, because
        // calling frame again from inside it would dispatch back to this override and recurse
        // until the stack overflows.
        return applyFrame(frameTimeMicros);
    }

    @Override
    public ImageOptions optionalCenterInside() {
        return applyOptionalCenterInside();
    }

    @Override
    public ImageOptions centerInside() {
        return applyCenterInside();
    }

    @Override
    public ImageOptions optionalCircleCrop() {
        return applyOptionalCircleCrop();
    }

    @Override
    public ImageOptions circleCrop() {
        return applyCircleCrop();
    }

    @Override
    public ImageOptions dontTransform() {
        return applyNoTransformation();
    }

    @Override
    public ImageOptions dontAnimate() {
        return applyNoAnimation();
    }

    @Override
    public ImageOptions lock() {
        // In Glide, any setter called on a locked object that is not auto-cloning throws
        // IllegalStateException, so lock belongs at the end of a chain.
        return applyLock();
    }

    @Override
    public ImageOptions autoClone() {
        // After this, each Glide setter first copies the object through clone, which here runs
        // copyOptions, and then changes the copy. This is what lets one preset object be handed to
        // many callers without their chains changing each other's options.
        return applyAutoClone();
    }

    @Override
    public ImageOptions disallowHardwareConfig() {
        return applyDisallowHardwareConfig();
    }

    @Override
    public ImageOptions optionalCenterCrop() {
        return applyOptionalCenterCrop();
    }

    @Override
    public ImageOptions centerCrop() {
        return applyCenterCrop();
    }

    @Override
    public ImageOptions optionalFitCenter() {
        return applyOptionalFitCenter();
    }

    @Override
    public ImageOptions fitCenter() {
        return applyFitCenter();
    }

    @Override
    public ImageOptions placeholder(Drawable drawable) {
        // In Glide the Drawable and int forms of placeholder, fallback and error clear each other,
        // so for each of the three the last call wins.
        return applyPlaceholder(drawable);
    }

    @Override
    public ImageOptions fallback(Drawable drawable) {
        // Fallback shows when the model passed to load is null. Error shows when a load fails.
        return applyFallback(drawable);
    }

    @Override
    public ImageOptions error(Drawable drawable) {
        return applyError(drawable);
    }

    @Override
    public ImageOptions decode(Class resourceClass) {
        return applyResourceClass(resourceClass);
    }

    @Override
    public ImageOptions encodeFormat(Bitmap.CompressFormat format) {
        return applyCompressFormat(format);
    }

    @Override
    public ImageOptions format(DecodeFormat format) {
        // DecodeFormat picks the bitmap config Glide decodes with, such as PREFER_ARGB_8888 or
        // PREFER_RGB_565.
        return applyDecodeFormat(format);
    }

    @Override
    public ImageOptions downsample(DownsampleStrategy strategy) {
        return applyDownsampleStrategy(strategy);
    }

    /**
     * Raw Class and Transformation go straight into the generic method, so this call does not check that the
     * transformation matches the resource class.
     */
    @Override
    public ImageOptions optionalTransform(Class resourceClass, Transformation transformation) {
        return applyOptionalTransformationFor(resourceClass, transformation);
    }

    @Override
    public ImageOptions transform(Transformation transformation) {
        // A single Bitmap transformation set here replaces transformations set earlier on this
        // object. It is not optional, so a resource type it cannot handle makes the load fail.
        return applyTransformation(transformation);
    }

    @Override
    public ImageOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return applyDiskCacheStrategy(strategy);
    }

    @Override
    public ImageOptions transform(Transformation[] transformations) {
        // Glide applies several transformations in array order, each on the previous one's output.
        // For example, centerCrop followed by a circle crop gives a round crop of a centered
        // square.
        return applyTransformations(transformations);
    }

    /**
     * Sets the size multiplier option on this object and returns it typed as ImageOptions.
     */
    @Override
    public ImageOptions sizeMultiplier(float sizeMultiplier) {
        return applySizeMultiplier(sizeMultiplier);
    }

    @Override
    public ImageOptions theme(Resources.Theme theme) {
        return applyTheme(theme);
    }

    @Override
    public ImageOptions priority(Priority priority) {
        return applyPriority(priority);
    }

    @Override
    public ImageOptions transform(Class resourceClass, Transformation transformation) {
        return applyTransformationFor(resourceClass, transformation);
    }

    @Override
    public ImageOptions set(Option option, Object value) {
        // Values are stored keyed by their Option, so setting the same Option twice keeps only the
        // second value.
        return applyOptionValue(option, value);
    }

    @Override
    public ImageOptions optionalTransform(Transformation transformation) {
        // The optional form skips resource types the transformation cannot handle. The plain
        // transform treats those types as errors instead.
        return applyOptionalTransformation(transformation);
    }

    /**
     * The argument can be any BaseRequestOptions. Only the receiver's type is kept in the result.
     */
    @Override
    public ImageOptions apply(BaseRequestOptions options) {
        return applyOptions(options);
    }

    @Override
    @Deprecated
    public ImageOptions transforms(Transformation[] transformations) {
        return applyTransformationsDeprecated(transformations);
    }

    @Override
    public ImageOptions override(int width, int height) {
        // Width and height are in pixels. Passing Target.SIZE_ORIGINAL for either one keeps the
        // source size in that dimension.
        return applyOverrideSize(width, height);
    }

    @Override
    public ImageOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        return applyUseUnlimitedSourceGeneratorsPool(flag);
    }

    @Override
    public ImageOptions useAnimationPool(boolean flag) {
        return applyUseAnimationPool(flag);
    }

    @Override
    public ImageOptions onlyRetrieveFromCache(boolean flag) {
        // With true, the load never fetches from the source. A cache miss then ends in failure and
        // shows the error image if one is set.
        return applyOnlyRetrieveFromCache(flag);
    }

    @Override
    public ImageOptions skipMemoryCache(boolean skipCachingResource) {
        // Only the memory cache is skipped. The disk cache still follows diskCacheStrategy.
        return applySkipMemoryCache(skipCachingResource);
    }

    @Override
    public ImageOptions clone() {
        // Glide's auto-clone path calls clone, so this override decides which copy the setters of
        // an auto-cloning object work on.
        return copyOptions();
    }

    @Override
    public ImageOptions placeholder(int placeholderId) {
        return applyPlaceholderId(placeholderId);
    }

    @Override
    public ImageOptions fallback(int resourceId) {
        return applyFallbackId(resourceId);
    }

    @Override
    public ImageOptions error(int resourceId) {
        return applyErrorId(resourceId);
    }

    @Override
    public ImageOptions override(int size) {
        // A single size means a square target, so applyOverrideSize(300) asks for 300 by 300
        // pixels.
        return applyOverrideSize(size);
    }

    @Override
    public ImageOptions encodeQuality(int quality) {
        // Quality is on the 0 to 100 scale of Bitmap.compress. It is used when Glide encodes
        // bitmaps in a lossy format.
        return applyEncodeQuality(quality);
    }

    @Override
    public ImageOptions timeout(int timeoutMs) {
        // The value is in milliseconds, so 5000 lets a network fetch wait five seconds before it
        // fails.
        return applyTimeout(timeoutMs);
    }

    @Override
    public ImageOptions signature(Key signature) {
        // The signature becomes part of the cache keys. Changing it makes Glide miss entries
        // cached for the same model under the old signature.
        return applySignature(signature);
    }

    /**
     * 尺寸倍数
     **/
    public static ImageOptions sizeMultiplierOf(float sizeMultiplier) {
        // Each ...Of factory makes a new object per call that is neither locked nor auto-cloning,
        // so the caller can chain more setters on it without affecting anyone else.
        return new ImageOptions().applySizeMultiplier(sizeMultiplier);
    }

    /**
     * 设置磁盘缓存策略
     **/
    public static ImageOptions diskCacheStrategyOf(DiskCacheStrategy strategy) {
        return new ImageOptions().applyDiskCacheStrategy(strategy);
    }

    /**
     * 优先级
     **/
    public static ImageOptions priorityOf(Priority priority) {
        return new ImageOptions().applyPriority(priority);
    }

    /**
     * 占位图
     **/
    public static ImageOptions placeholderOf(Drawable drawable) {
        return new ImageOptions().applyPlaceholder(drawable);
    }

    /**
     * 占位图
     **/
    public static ImageOptions placeholderIdOf(int resourceId) {
        return new ImageOptions().applyPlaceholderId(resourceId);
    }

    /**
     * 错误图
     **/
    public static ImageOptions errorOf(Drawable drawable) {
        return new ImageOptions().applyError(drawable);
    }

    /**
     * 错误图
     **/
    public static ImageOptions errorIdOf(int resourceId) {
        return new ImageOptions().applyErrorId(resourceId);
    }

    /**
     * 跳过缓存
     **/
    public static ImageOptions skipMemoryCacheOf(boolean skipCachingResource) {
        return new ImageOptions().applySkipMemoryCache(skipCachingResource);
    }

    /**
     * 尺寸
     **/
    public static ImageOptions overrideSizeOf(int width, int height) {
        return new ImageOptions().applyOverrideSize(width, height);
    }

    /**
     * 图片地址为空时显示的图片ID
     **/
    public static ImageOptions fallbackIdOf(int resourceId) {
        return new ImageOptions().applyFallbackId(resourceId);
    }

    /**
     * 签名
     **/
    public static ImageOptions signatureOf(Key signature) {
        return new ImageOptions().applySignature(signature);
    }

    /**
     * 缩放以适应中心
     **/
    public static ImageOptions fitCenterOptions() {
        // Built only on the first call and cached in the static field. Later calls return the
        // cached object. applyAutoClone runs after the transformation, so it acts on the finished
        // preset.
        if (fitCenterInstance == null) {
            fitCenterInstance = new ImageOptions().applyFitCenter().applyAutoClone();
        }
        return fitCenterInstance;
    }

    /**
     * 居中缩小
     **/
    public static ImageOptions centerInsideOptions() {
        // Same first-call caching as fitCenterOptions. Each preset is a separate object, so none
        // carries another preset's transformation.
        if (centerInsideInstance == null) {
            centerInsideInstance = new ImageOptions().applyCenterInside().applyAutoClone();
        }
        return centerInsideInstance;
    }

    /**
     * 裁剪
     **/
    public static ImageOptions centerCropOptions() {
        // Same first-call caching. The crop is applied once, when the shared object is first
        // built.
        if (centerCropInstance == null) {
            centerCropInstance = new ImageOptions().applyCenterCrop().applyAutoClone();
        }
        return centerCropInstance;
    }

    /**
     * 圆形裁剪
     **/
    public static ImageOptions circleCropOptions() {
        // Calling applyAutoClone last keeps the circle crop on the object that is stored. The
        // field is assigned only after both calls return.
        if (circleCropInstance == null) {
            circleCropInstance = new ImageOptions().applyCircleCrop().applyAutoClone();
        }
        return circleCropInstance;
    }

    /**
     * 自定义变换
     **/
    public static ImageOptions transformationOf(Transformation<Bitmap> transformation) {
        // Unlike the built-in presets this is not cached, since each call may pass a different
        // transformation. The Bitmap bound limits it to bitmap transformations.
        return new ImageOptions().applyTransformation(transformation);
    }

    /**
     * 没有变换
     **/
    public static ImageOptions noTransformationOptions() {
        if (noTransformationInstance == null) {
            // The preset turns transformation off. Applying it onto options that already carry a
            // crop therefore drops that crop as well as Glide's default transformations.
            noTransformationInstance = new ImageOptions().applyNoTransformation().applyAutoClone();
        }
        return noTransformationInstance;
    }

    /**
     * 取消动画
     **/
    public static ImageOptions noAnimationOptions() {
        if (noAnimationInstance == null) {
            // dontAnimate makes animated GIFs decode as a still image. Transitions such as
            // crossfades are set separately, through transition on a builder.
            noAnimationInstance = new ImageOptions().applyNoAnimation().applyAutoClone();
        }
        return noAnimationInstance;
    }

    /**
     * 定义泛型规则
     **/
    public static <T> ImageOptions optionOf(Option<T> option,
                                            T value) {
        // The option and the value share T, so a mismatched value fails to compile for typed
        // callers. The raw set(Option, Object) override gets round this check.
        return new ImageOptions().applyOptionValue(option, value);
    }

    public static ImageOptions resourceClassOf(Class<?> clazz) {
        // The class names the resource type decoding must produce, for example Bitmap.class.
        return new ImageOptions().applyResourceClass(clazz);
    }

    public static ImageOptions decodeFormatOf(DecodeFormat format) {
        return new ImageOptions().applyDecodeFormat(format);
    }

    /**
     * 延迟设置
     **/
    public static ImageOptions frameOf(long frameTimeMicros) {
        // The long is passed unchanged to the superclass frame. No unit conversion happens here.
        return new ImageOptions().applyFrame(frameTimeMicros);
    }

    /**
     * 缩放策略
     **/
    public static ImageOptions downsampleOf(DownsampleStrategy downsampleStrategy) {
        return new ImageOptions().applyDownsampleStrategy(downsampleStrategy);
    }

    public static ImageOptions timeoutOf(int timeoutMs) {
        // Same unit as timeout. The value is passed on unchanged, in milliseconds.
        return new ImageOptions().applyTimeout(timeoutMs);
    }

    public static ImageOptions encodeQualityOf(int quality) {
        return new ImageOptions().applyEncodeQuality(quality);
    }

    public static ImageOptions compressFormatOf(Bitmap.CompressFormat compressFormat) {
        return new ImageOptions().applyCompressFormat(compressFormat);
    }

    public ImageOptions applySizeMultiplier(float sizeMultiplier) {
        // Glide rejects values outside 0 to 1 with IllegalArgumentException. A value of 0.5 on a
        // 400 by 300 target loads at 200 by 150. The cast holds because the superclass returns
        // this object, or under auto-clone a copy made by clone, which stays an ImageOptions. The
        // apply methods below rely on the same rule.
        return (ImageOptions) super.sizeMultiplier(sizeMultiplier);
    }

    public ImageOptions applyUseUnlimitedSourceGeneratorsPool(boolean flag) {
        return (ImageOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    public ImageOptions applyUseAnimationPool(boolean flag) {
        return (ImageOptions) super.useAnimationPool(flag);
    }

    public ImageOptions applyOnlyRetrieveFromCache(boolean flag) {
        return (ImageOptions) super.onlyRetrieveFromCache(flag);
    }

    public ImageOptions applyDiskCacheStrategy(DiskCacheStrategy strategy) {
        // DiskCacheStrategy.NONE stores nothing on disk. DATA stores the original bytes, and
        // RESOURCE stores the decoded, transformed result.
        return (ImageOptions) super.diskCacheStrategy(strategy);
    }

    public ImageOptions applyPriority(Priority priority) {
        return (ImageOptions) super.priority(priority);
    }

    public ImageOptions applyPlaceholder(Drawable placeholderDrawable) {
        return (ImageOptions) super.placeholder(placeholderDrawable);
    }

    public ImageOptions applyPlaceholderId(int placeholderId) {
        return (ImageOptions) super.placeholder(placeholderId);
    }

    public ImageOptions applyFallback(Drawable fallbackDrawable) {
        return (ImageOptions) super.fallback(fallbackDrawable);
    }

    public ImageOptions applyFallbackId(int resourceId) {
        return (ImageOptions) super.fallback(resourceId);
    }

    public ImageOptions applyError(Drawable errorDrawable) {
        return (ImageOptions) super.error(errorDrawable);
    }

    public ImageOptions applyErrorId(int resourceId) {
        return (ImageOptions) super.error(resourceId);
    }

    public ImageOptions applyTheme(Resources.Theme theme) {
        return (ImageOptions) super.theme(theme);
    }

    public ImageOptions applySkipMemoryCache(boolean skipCachingResource) {
        return (ImageOptions) super.skipMemoryCache(skipCachingResource);
    }

    public ImageOptions applyOverrideSize(int width, int height) {
        return (ImageOptions) super.override(width, height);
    }

    public ImageOptions applyOverrideSize(int size) {
        return (ImageOptions) super.override(size);
    }

    public ImageOptions applySignature(Key signature) {
        return (ImageOptions) super.signature(signature);
    }

    public <Y> ImageOptions applyOptionValue(Option<Y> option,
                                             Y value) {
        return (ImageOptions) super.set(option, value);
    }

    public ImageOptions applyResourceClass(
            Class<?> resourceClass) {
        return (ImageOptions) super.decode(resourceClass);
    }

    public ImageOptions applyCompressFormat(
            Bitmap.CompressFormat compressFormat) {
        return (ImageOptions) super.encodeFormat(compressFormat);
    }

    public ImageOptions applyEncodeQuality(int quality) {
        return (ImageOptions) super.encodeQuality(quality);
    }

    public ImageOptions applyFrame(long frameTimeMicros) {
        // The time is in microseconds, so 2000000 picks the video frame at two seconds.
        return (ImageOptions) super.frame(frameTimeMicros);
    }

    public ImageOptions applyDecodeFormat(DecodeFormat format) {
        return (ImageOptions) super.format(format);
    }

    public ImageOptions applyDisallowHardwareConfig() {
        return (ImageOptions) super.disallowHardwareConfig();
    }

    public ImageOptions applyDownsampleStrategy(DownsampleStrategy downsampleStrategy) {
        return (ImageOptions) super.downsample(downsampleStrategy);
    }

    public ImageOptions applyTimeout(int timeoutMs) {
        return (ImageOptions) super.timeout(timeoutMs);
    }

    public ImageOptions applyOptionalCenterCrop() {
        return (ImageOptions) super.optionalCenterCrop();
    }

    public ImageOptions applyCenterCrop() {
        return (ImageOptions) super.centerCrop();
    }

    public ImageOptions applyOptionalFitCenter() {
        return (ImageOptions) super.optionalFitCenter();
    }

    public ImageOptions applyFitCenter() {
        return (ImageOptions) super.fitCenter();
    }

    public ImageOptions applyOptionalCenterInside() {
        return (ImageOptions) super.optionalCenterInside();
    }

    public ImageOptions applyCenterInside() {
        return (ImageOptions) super.centerInside();
    }

    public ImageOptions applyOptionalCircleCrop() {
        return (ImageOptions) super.optionalCircleCrop();
    }

    public ImageOptions applyCircleCrop() {
        return (ImageOptions) super.circleCrop();
    }

    public ImageOptions applyNoTransformation() {
        return (ImageOptions) super.dontTransform();
    }

    public ImageOptions applyNoAnimation() {
        return (ImageOptions) super.dontAnimate();
    }

    public ImageOptions applyLock() {
        return (ImageOptions) super.lock();
    }

    public ImageOptions applyAutoClone() {
        return (ImageOptions) super.autoClone();
    }

    public ImageOptions applyTransformation(Transformation<Bitmap> transformation) {
        // Glide also wraps a Bitmap transformation for BitmapDrawable and animated GIF resources,
        // so this one call covers those types too.
        return (ImageOptions) super.transform(transformation);
    }

    @SafeVarargs
    public final ImageOptions applyTransformations(Transformation<Bitmap>... transformations) {
        return (ImageOptions) super.transform(transformations);
    }

    @SafeVarargs
    @Deprecated
    public final ImageOptions applyTransformationsDeprecated(
            Transformation<Bitmap>... transformations) {
        // Kept alongside applyTransformations and routed to the superclass transforms rather than
        // transform. The two varargs methods are not interchangeable.
        return (ImageOptions) super.transforms(transformations);
    }

    public ImageOptions applyOptionalTransformation(Transformation<Bitmap> transformation) {
        return (ImageOptions) super.optionalTransform(transformation);
    }

    public <Y> ImageOptions applyOptionalTransformationFor(
            Class<Y> resourceClass, Transformation<Y> transformation) {
        // The transformation is registered only for resourceClass, so loads that decode another
        // type are left as they are.
        return (ImageOptions) super.optionalTransform(resourceClass, transformation);
    }

    public <Y> ImageOptions applyTransformationFor(
            Class<Y> resourceClass, Transformation<Y> transformation) {
        return (ImageOptions) super.transform(resourceClass, transformation);
    }

    public ImageOptions applyOptions(BaseRequestOptions<?> o) {
        // Fields set on o overwrite the same fields here, and fields o never set keep their
        // current values. For example, applying fitCenterOptions keeps a placeholder that is
        // already set.
        return (ImageOptions) super.apply(o);
    }

    /**
     * clone ends here, so every copy of an ImageOptions is made by
     * super.clone.
     */
    public ImageOptions copyOptions() {
        // The copy keeps the ImageOptions runtime class, which the cast relies on.
        return (ImageOptions) super.clone();
    }
}
