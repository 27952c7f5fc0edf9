package app.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import app.util.abr;
import app.util.abt;
import app.util.abx;
import app.util.acy;
import app.util.ajm;
import app.util.ajs;

/**
 * 图片请求配置选项
 */

public final class ImageOptions extends ajs implements Cloneable {

    /**
     * Shared presets, one per fixed option set. Each is built by its ...Options() method on the
     * first call, and that same object is then returned to every later caller for the life of the
     * process.
     */
    private static ImageOptions centerCropInstance;
    private static ImageOptions fitCenterInstance;
    private static ImageOptions circleCropInstance;
    private static ImageOptions noAnimationInstance;
    private static ImageOptions noTransformationInstance;
    private static ImageOptions disallowHardwareInstance;

    // 父类方法转发到返回 ImageOptions 的对应方法
    @Override
    public ajm Ba() {
        // Each override forwards to a typed apply method, and that method calls super, never the
        // override. That keeps the pair from calling each other. Calling the unqualified name from
        // an apply method would recurse until the stack overflows.
        return copyOptions();
    }

    @Override
    public ajm D(long timeMillis) {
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
    public ajm FG() {
        return applyLock();
    }

    @Override
    public ajm FH() {
        return applyAutoClone();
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
     * The raw Class here comes from the superclass signature. It passes unchecked into the generic
     * applyResourceClass.
     */
    @Override
    public ajm Q(Class resourceClass) {
        return applyResourceClass(resourceClass);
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

    /**
     * Raw Class and abx go straight into the generic method, so this call does not check that the
     * transformation matches the resource class.
     */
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

    /**
     * The array is passed as the varargs array itself, not wrapped. A null array therefore reaches
     * the superclass as null.
     */
    @Override
    public ajm a(abx[] transformations) {
        return applyTransformations(transformations);
    }

    /**
     * ak sets the size multiplier option on this object and returns it typed as ImageOptions.
     */
    @Override
    public ajm ak(float sizeMultiplier) {
        return applySizeMultiplier(sizeMultiplier);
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

    /**
     * This raw override accepts any Object as the value. Only the generic applyOptionValue ties
     * the value type to the option.
     */
    @Override
    public ajm b(abt option, Object value) {
        return applyOptionValue(option, value);
    }

    @Override
    public ajm b(abx transformation) {
        return applyTransformationOnce(transformation);
    }

    /**
     * The argument can be any ajm. Only the receiver's type is kept in the result.
     */
    @Override
    public ajm b(ajm options) {
        return applyOptionsCopy(options);
    }

    @Override
    @Deprecated
    public ajm b(abx[] transformations) {
        return applyTransformationsDeprecated(transformations);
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

    /**
     * Goes through copyOptions, so Object.clone is never invoked. The copy is whatever the
     * superclass copy method builds, cast back to ImageOptions.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyOptions();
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
    public ajm l(abr signature) {
        return applySignature(signature);
    }

    /**
     * 尺寸倍数
     **/
    public static ImageOptions sizeMultiplierOf(float sizeMultiplier) {
        // Every ...Of factory starts from a new ImageOptions. The result is not shared, so a
        // caller may keep changing it without affecting anyone else.
        return new ImageOptions().applySizeMultiplier(sizeMultiplier);
    }

    /**
     * 设置磁盘缓存策略
     **/
    public static ImageOptions diskCacheStrategyOf(acy strategy) {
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
        return new ImageOptions().applyFallback(drawable);
    }

    /**
     * 错误图
     **/
    public static ImageOptions errorIdOf(int resourceId) {
        return new ImageOptions().applyFallbackId(resourceId);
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
     * 加载失败显示的图片ID
     **/
    public static ImageOptions fallbackIdOf(int resourceId) {
        return new ImageOptions().applyTimeoutId(resourceId);
    }

    /**
     * 签名
     **/
    public static ImageOptions signatureOf(abr signature) {
        return new ImageOptions().applySignature(signature);
    }

    /**
     * 裁剪
     **/
    public static ImageOptions centerCropOptions() {
        // Built only on the first call and cached in the static field. Later calls return the
        // cached object. applyAutoClone runs after the crop, so it acts on the finished preset.
        if (centerCropInstance == null) {
            centerCropInstance = new ImageOptions().applyCenterCrop().applyAutoClone();
        }
        return centerCropInstance;
    }

    /**
     * 缩放以适应中心
     **/
    public static ImageOptions fitCenterOptions() {
        // Same first-call caching as centerCropOptions. Each preset is a separate object, so none
        // carries another preset's transformation.
        if (fitCenterInstance == null) {
            fitCenterInstance = new ImageOptions().applyFitCenter().applyAutoClone();
        }
        return fitCenterInstance;
    }

    /**
     * 圆形裁剪
     **/
    public static ImageOptions circleCropOptions() {
        // Same first-call caching. The circle crop is applied once, when the shared object is
        // first built.
        if (circleCropInstance == null) {
            circleCropInstance = new ImageOptions().applyCircleCrop().applyAutoClone();
        }
        return circleCropInstance;
    }

    /**
     * 取消动画
     **/
    public static ImageOptions noAnimationOptions() {
        // Same first-call caching. Any caller that needs animation must start from a fresh
        // ImageOptions, not from this shared object.
        if (noAnimationInstance == null) {
            noAnimationInstance = new ImageOptions().applyNoAnimation().applyAutoClone();
        }
        return noAnimationInstance;
    }

    /**
     * 自定义变换
     **/
    public static ImageOptions transformationOf(abx<Bitmap> transformation) {
        // Not cached like the presets, because the transformation is a parameter. Every call
        // builds a new object.
        return new ImageOptions().applyTransformation(transformation);
    }

    /**
     * 没有变换
     **/
    public static ImageOptions noTransformationOptions() {
        // Same first-call caching as the other presets.
        if (noTransformationInstance == null) {
            noTransformationInstance = new ImageOptions().applyNoTransformation().applyAutoClone();
        }
        return noTransformationInstance;
    }

    /**
     * 禁用硬件位图
     **/
    public static ImageOptions disallowHardwareOptions() {
        // Same first-call caching as the other presets.
        if (disallowHardwareInstance == null) {
            disallowHardwareInstance = new ImageOptions().applyDisallowHardwareConfig().applyAutoClone();
        }
        return disallowHardwareInstance;
    }

    /**
     * 定义泛型规则
     **/
    public static <T> ImageOptions optionOf(abt<T> option,
                                            T value) {
        // The option and the value share T, so a mismatched value fails to compile for typed
        // callers. The raw b(abt, Object) override gets round this check.
        return new ImageOptions().applyOptionValue(option, value);
    }

    public static ImageOptions resourceClassOf(Class<?> clazz) {
        return new ImageOptions().applyResourceClass(clazz);
    }

    public static ImageOptions decodeFormatOf(DecodeFormat format) {
        return new ImageOptions().applyDecodeFormat(format);
    }

    /**
     * 延迟设置
     **/
    public static ImageOptions timeMillisOf(long timeout) {
        // The long is passed unchanged to the superclass D. No unit conversion happens here.
        return new ImageOptions().applyTimeMillis(timeout);
    }

    /**
     * 缩放策略
     **/
    public static ImageOptions downsampleOf(DownsampleStrategy downsampleStrategy) {
        return new ImageOptions().applyDownsampleStrategy(downsampleStrategy);
    }

    public static ImageOptions priorityLevelOf(int priorityLevel) {
        return new ImageOptions().applyPriorityLevel(priorityLevel);
    }

    public static ImageOptions retryCountOf(int retryCount) {
        return new ImageOptions().applyRetryCount(retryCount);
    }

    public static ImageOptions compressFormatOf(Bitmap.CompressFormat compressFormat) {
        return new ImageOptions().applyCompressFormat(compressFormat);
    }

    public ImageOptions applySizeMultiplier(float sizeMultiplier) {
        // Every apply method casts the superclass result. The cast succeeds only while the
        // superclass returns this object or another ImageOptions. Otherwise it throws
        // ClassCastException at this line.
        return (ImageOptions) super.ak(sizeMultiplier);
    }

    public ImageOptions applyUseAnimation(boolean useAnimation) {
        return (ImageOptions) super.cg(useAnimation);
    }

    public ImageOptions applyOnlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (ImageOptions) super.ch(onlyRetrieveFromCache);
    }

    public ImageOptions applyUseMemoryCache(boolean useMemoryCache) {
        return (ImageOptions) super.ci(useMemoryCache);
    }

    public ImageOptions applyDiskCacheStrategy(acy strategy) {
        return (ImageOptions) super.a(strategy);
    }

    public ImageOptions applyPriority(Priority priority) {
        return (ImageOptions) super.b(priority);
    }

    public ImageOptions applyPlaceholder(Drawable placeholderDrawable) {
        return (ImageOptions) super.N(placeholderDrawable);
    }

    public ImageOptions applyPlaceholderId(int placeholderId) {
        return (ImageOptions) super.hr(placeholderId);
    }

    public ImageOptions applyError(Drawable errorDrawable) {
        return (ImageOptions) super.O(errorDrawable);
    }

    public ImageOptions applyErrorId(int errorId) {
        return (ImageOptions) super.hs(errorId);
    }

    public ImageOptions applyFallback(Drawable fallbackDrawable) {
        return (ImageOptions) super.P(fallbackDrawable);
    }

    public ImageOptions applyFallbackId(int fallbackId) {
        return (ImageOptions) super.ht(fallbackId);
    }

    public ImageOptions applyTheme(Resources.Theme theme) {
        return (ImageOptions) super.b(theme);
    }

    public ImageOptions applySkipMemoryCache(boolean skipCachingResource) {
        return (ImageOptions) super.cj(skipCachingResource);
    }

    public ImageOptions applyOverrideSize(int width, int height) {
        return (ImageOptions) super.cc(width, height);
    }

    public ImageOptions applyTimeoutId(int timeout) {
        return (ImageOptions) super.hu(timeout);
    }

    public ImageOptions applySignature(abr signature) {
        return (ImageOptions) super.l(signature);
    }

    public <Y> ImageOptions applyOptionValue(abt<Y> option,
                                             Y value) {
        return (ImageOptions) super.b(option, value);
    }

    public ImageOptions applyResourceClass(
            Class<?> resourceClass) {
        return (ImageOptions) super.Q(resourceClass);
    }

    public ImageOptions applyCompressFormat(
            Bitmap.CompressFormat compressFormat) {
        return (ImageOptions) super.a(compressFormat);
    }

    public ImageOptions applyRetryCount(int retryCount) {
        return (ImageOptions) super.hv(retryCount);
    }

    public ImageOptions applyTimeMillis(long timeout) {
        return (ImageOptions) super.D(timeout);
    }

    public ImageOptions applyDecodeFormat(DecodeFormat format) {
        return (ImageOptions) super.a(format);
    }

    public ImageOptions applyCenterInside() {
        return (ImageOptions) super.Fv();
    }

    public ImageOptions applyDownsampleStrategy(DownsampleStrategy downsampleStrategy) {
        return (ImageOptions) super.a(downsampleStrategy);
    }

    public ImageOptions applyPriorityLevel(int priorityLevel) {
        return (ImageOptions) super.hw(priorityLevel);
    }

    public ImageOptions applyOptionalCircleCrop() {
        return (ImageOptions) super.Fw();
    }

    public ImageOptions applyCircleCrop() {
        return (ImageOptions) super.Fx();
    }

    public ImageOptions applyOptionalCenterCrop() {
        return (ImageOptions) super.Fy();
    }

    public ImageOptions applyCenterCrop() {
        return (ImageOptions) super.Fz();
    }

    public ImageOptions applyOptionalFitCenter() {
        return (ImageOptions) super.FA();
    }

    public ImageOptions applyFitCenter() {
        return (ImageOptions) super.FB();
    }

    public ImageOptions applyOptionalCenterInside() {
        return (ImageOptions) super.FC();
    }

    public ImageOptions applyNoAnimation() {
        return (ImageOptions) super.FD();
    }

    public ImageOptions applyNoTransformation() {
        return (ImageOptions) super.FE();
    }

    public ImageOptions applyDisallowHardwareConfig() {
        return (ImageOptions) super.FF();
    }

    public ImageOptions applyLock() {
        return (ImageOptions) super.FG();
    }

    public ImageOptions applyAutoClone() {
        return (ImageOptions) super.FH();
    }

    public ImageOptions applyTransformation(abx<Bitmap> transformation) {
        return (ImageOptions) super.a(transformation);
    }

    @SafeVarargs
    public final ImageOptions applyTransformations(abx<Bitmap>... transformations) {
        return (ImageOptions) super.a(transformations);
    }

    @SafeVarargs
    @Deprecated
    public final ImageOptions applyTransformationsDeprecated(
            abx<Bitmap>... transformations) {
        // Kept alongside applyTransformations and routed to the superclass b rather than a. The
        // two varargs methods are not interchangeable.
        return (ImageOptions) super.b(transformations);
    }

    public ImageOptions applyTransformationOnce(abx<Bitmap> transformation) {
        return (ImageOptions) super.b(transformation);
    }

    public <Y> ImageOptions applyTransformationFor(
            Class<Y> resourceClass, abx<Y> transformation) {
        return (ImageOptions) super.a(resourceClass, transformation);
    }

    public <Y> ImageOptions applyTransformationForDeprecated(
            Class<Y> resourceClass, abx<Y> transformation) {
        return (ImageOptions) super.b(resourceClass, transformation);
    }

    public ImageOptions applyOptionsCopy(ajm<?> o) {
        return (ImageOptions) super.b(o);
    }

    /**
     * Both clone and the Ba override end here, so every copy of an ImageOptions is made by
     * super.Ba.
     */
    public ImageOptions copyOptions() {
        return (ImageOptions) super.Ba();
    }
}
