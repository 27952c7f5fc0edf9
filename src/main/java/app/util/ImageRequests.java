package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.File;
import java.net.URL;

/**
 * Request manager whose builders are {@link anc} instances and whose options are always
 * wrapped in {@link anb}.
 */
public class ImageRequests extends aay {

	public ImageRequests(aas loader,
			air lifecycle,
			aiw treeNode,
			Context context) {
		super(loader, lifecycle, treeNode, context);
	}

	/**
	 * Creates and returns a new {@link anc} using the given resource class.
	 *
	 * @param resourceClass The resource type that the returned {@link anc} will attempt to load.
	 */
	public <ResourceType> anc<ResourceType> newBuilder(Class<ResourceType> resourceClass) {
		return new anc<>(aVJ, this, resourceClass, context);
	}

	public synchronized ImageRequests applyOptionsSync(ajs requestOptions) {
		return (ImageRequests) super.d(requestOptions);
	}

	/**
	 * The base-type entry point is routed to the synchronized variant, so option changes made
	 * through an aay reference also hold this instance's lock. applyOptionsSync calls super.d, so
	 * there is no recursion.
	 */
	@Override
	public aay d(ajs requestOptions) {
		return applyOptionsSync(requestOptions);
	}

	/**
	 * Same routing as d: callers using the base type end up in the synchronized setOptionsSync.
	 */
	@Override
	public aay e(ajs requestOptions) {
		return setOptionsSync(requestOptions);
	}

	/**
	 * Options that are not already an anb are copied into a fresh anb through c before reaching
	 * the base class, so the base only ever receives anb. An anb instance is passed through
	 * unwrapped.
	 */
	@Override
	protected void b(ajs toApply) {
		if (toApply instanceof anb) {
			super.b(toApply);
		} else {
			super.b(new anb().c(toApply));
		}
	}

	/**
	 * Passes the given options to {@link aay#e(ajs)} and returns this instance.
	 *
	 * @param factory the request options.
	 */
	public synchronized ImageRequests setOptionsSync(ajs factory) {
		return (ImageRequests) super.e(factory);
	}

	/**
	 * Registers the given {@link ajr} through {@link aay#d(ajr)} and returns this instance.
	 */
	@SuppressWarnings("unchecked")
	public ImageRequests addListenerSync(ajr<Object> listener) {
		return (ImageRequests) super.d(listener);
	}

	/**
	 * Routed through addListenerSync, which calls the base implementation directly and so does not
	 * loop back here.
	 */
	@Override
	public aay d(ajr listener) {
		return addListenerSync(listener);
	}

	/**
	 * These casts are unchecked; they hold only while the base builder methods return anc
	 * instances.
	 */
	public anc<Bitmap> buildAsBitmap() {
		return (anc<Bitmap>) super.Bh();
	}

	public anc<ahv> buildAsGif() {
		return (anc<ahv>) super.Bi();
	}

	public anc<Drawable> buildAsDrawable() {
		return (anc<Drawable>) super.Bj();
	}

	public anc<File> buildAsFile() {
		return (anc<File>) super.Bk();
	}

	public anc<File> buildDownload() {
		return (anc<File>) super.Bl();
	}

	public anc<Drawable> buildLoadBitmap(Bitmap bitmap) {
		return (anc<Drawable>) super.o(bitmap);
	}

	public anc<Drawable> buildLoadDrawable(Drawable drawable) {
		return (anc<Drawable>) super.K(drawable);
	}

	public anc<Drawable> buildLoadString(String string) {
		return (anc<Drawable>) super.bb(string);
	}

	public anc<Drawable> buildLoadUri(Uri uri) {
		return (anc<Drawable>) super.l(uri);
	}

	public anc<Drawable> buildLoadFile(File file) {
		return (anc<Drawable>) super.q(file);
	}

	public anc<Drawable> buildLoadResourceId(Integer resourceId) {
		return (anc<Drawable>) super.d(resourceId);
	}

	@Deprecated
	public anc<Drawable> buildLoadUrl(URL url) {
		return (anc<Drawable>) super.b(url);
	}

	public anc<Drawable> buildLoadBytes(byte[] bytes) {
		return (anc<Drawable>) super.e(bytes);
	}

	public anc<Drawable> buildLoadObject(Object model) {
		return (anc<Drawable>) super.aw(model);
	}

	public anc<File> buildDownloadObject(Object model) {
		return (anc<File>) super.ay(model);
	}

	/**
	 * Every base builder method is overridden to return the anc from the typed method above, so
	 * callers holding an aay reference get the same builder type.
	 */
	@Override
	public aax D(Class resourceClass) {
		return newBuilder(resourceClass);
	}

	@Override
	public aax Bh() {
		return buildAsBitmap();
	}

	@Override
	public aax Bi() {
		return buildAsGif();
	}

	@Override
    public aax Bj() {
		return buildAsDrawable();
	}

	@Override
	public aax Bk() {
		return buildAsFile();
	}

	@Override
	public aax Bl() {
		return buildDownload();
	}

	@Override
	public aax o(Bitmap bitmap) {
		return buildLoadBitmap(bitmap);
	}

	@Override
	public aax K(Drawable drawable) {
		return buildLoadDrawable(drawable);
	}

	@Override
	public aax bb(String string) {
		return buildLoadString(string);
	}

	@Override
	public aax l(Uri uri) {
		return buildLoadUri(uri);
	}

	@Override
	public aax q(File file) {
		return buildLoadFile(file);
	}

	@Override
	public aax d(Integer resourceId) {
		return buildLoadResourceId(resourceId);
	}

	@Deprecated
    @SuppressWarnings("deprecation")
	@Override
	public aax b(URL url) {
		return buildLoadUrl(url);
	}

	@Override
	public aax e(byte[] bytes) {
		return buildLoadBytes(bytes);
	}

	@Override
	public aax aw(Object model) {
		return buildLoadObject(model);
	}

	@Override
	public aax ay(Object model) {
		return buildDownloadObject(model);
	}

	/**
	 * The Object-returning overloads route to the same builders, so these load paths also yield an
	 * anc<Drawable>.
	 */
	@Override
	public Object n(Bitmap bitmap) {
		return buildLoadBitmap(bitmap);
	}

	@Override
	public Object J(Drawable drawable) {
		return buildLoadDrawable(drawable);
	}

	@Override
	public Object ba(String string) {
		return buildLoadString(string);
	}

	@Override
	public Object k(Uri uri) {
		return buildLoadUri(uri);
	}

	@Override
	public Object p(File file) {
		return buildLoadFile(file);
	}

	@Override
	public Object c(
			Integer resourceId) {
		return buildLoadResourceId(resourceId);
	}

	@Deprecated
	@Override
	public Object a(URL url) {
		return buildLoadUrl(url);
	}

	@Override
	public Object d(byte[] bytes) {
		return buildLoadBytes(bytes);
	}

	@Override
	public Object as(Object model) {
		return buildLoadObject(model);
	}
}
