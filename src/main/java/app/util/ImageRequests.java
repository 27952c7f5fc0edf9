package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * Request manager whose builders are {@link LoadBuilder} instances and whose options are always
 * wrapped in {@link ImageOptions}.
 */
public class ImageRequests extends RequestManager {

	public ImageRequests(Glide loader,
			Lifecycle lifecycle,
			RequestManagerTreeNode treeNode,
			Context context) {
		super(loader, lifecycle, treeNode, context);
	}

	/**
	 * Creates and returns a new {@link LoadBuilder} using the given resource class.
	 *
	 * @param resourceClass The resource type that the returned {@link LoadBuilder} will attempt to load.
	 */
	public <ResourceType> LoadBuilder<ResourceType> newBuilder(Class<ResourceType> resourceClass) {
		return new LoadBuilder<>(glide, this, resourceClass, context);
	}

	public synchronized ImageRequests applyOptionsSync(RequestOptions requestOptions) {
		return (ImageRequests) super.applyDefaultRequestOptions(requestOptions);
	}

	/**
	 * The base-type entry point is routed to the synchronized variant, so option changes made
	 * through an RequestManager reference also hold this instance's lock. applyOptionsSync calls super.applyDefaultRequestOptions, so
	 * there is no recursion.
	 */
	@Override
	public RequestManager applyDefaultRequestOptions(RequestOptions requestOptions) {
		return applyOptionsSync(requestOptions);
	}

	/**
	 * Same routing as applyDefaultRequestOptions: callers using the base type end up in the synchronized setOptionsSync.
	 */
	@Override
	public RequestManager setDefaultRequestOptions(RequestOptions requestOptions) {
		return setOptionsSync(requestOptions);
	}

	/**
	 * Options that are not already an ImageOptions are copied into a fresh ImageOptions through applyOptions before reaching
	 * the base class, so the base only ever receives ImageOptions. An ImageOptions instance is passed through
	 * unwrapped.
	 */
	@Override
	protected void setRequestOptions(RequestOptions toApply) {
		if (toApply instanceof ImageOptions) {
			super.setRequestOptions(toApply);
		} else {
			super.setRequestOptions(new ImageOptions().applyOptions(toApply));
		}
	}

	/**
	 * Passes the given options to {@link RequestManager#setDefaultRequestOptions(RequestOptions)} and returns this instance.
	 *
	 * @param factory the request options.
	 */
	public synchronized ImageRequests setOptionsSync(RequestOptions factory) {
		return (ImageRequests) super.setDefaultRequestOptions(factory);
	}

	/**
	 * Registers the given {@link RequestListener} through {@link RequestManager#addDefaultRequestListener(RequestListener)} and returns this instance.
	 */
	@SuppressWarnings("unchecked")
	public ImageRequests addListenerSync(RequestListener<Object> listener) {
		return (ImageRequests) super.addDefaultRequestListener(listener);
	}

	/**
	 * Routed through addListenerSync, which calls the base implementation directly and so does not
	 * loop back here.
	 */
	@Override
	public RequestManager addDefaultRequestListener(RequestListener listener) {
		return addListenerSync(listener);
	}

	/**
	 * These casts are unchecked; they hold only while the base builder methods return LoadBuilder
	 * instances.
	 */
	public LoadBuilder<Bitmap> buildAsBitmap() {
		return (LoadBuilder<Bitmap>) super.asBitmap();
	}

	public LoadBuilder<GifDrawable> buildAsGif() {
		return (LoadBuilder<GifDrawable>) super.asGif();
	}

	public LoadBuilder<Drawable> buildAsDrawable() {
		return (LoadBuilder<Drawable>) super.asDrawable();
	}

	public LoadBuilder<File> buildDownloadOnly() {
		return (LoadBuilder<File>) super.downloadOnly();
	}

	public LoadBuilder<File> buildAsFile() {
		return (LoadBuilder<File>) super.asFile();
	}

	public LoadBuilder<Drawable> buildLoadBitmap(Bitmap bitmap) {
		return (LoadBuilder<Drawable>) super.load(bitmap);
	}

	public LoadBuilder<Drawable> buildLoadDrawable(Drawable drawable) {
		return (LoadBuilder<Drawable>) super.load(drawable);
	}

	public LoadBuilder<Drawable> buildLoadString(String string) {
		return (LoadBuilder<Drawable>) super.load(string);
	}

	public LoadBuilder<Drawable> buildLoadUri(Uri uri) {
		return (LoadBuilder<Drawable>) super.load(uri);
	}

	public LoadBuilder<Drawable> buildLoadFile(File file) {
		return (LoadBuilder<Drawable>) super.load(file);
	}

	public LoadBuilder<Drawable> buildLoadResourceId(Integer resourceId) {
		return (LoadBuilder<Drawable>) super.load(resourceId);
	}

	@Deprecated
	public LoadBuilder<Drawable> buildLoadUrl(URL url) {
		return (LoadBuilder<Drawable>) super.load(url);
	}

	public LoadBuilder<Drawable> buildLoadBytes(byte[] bytes) {
		return (LoadBuilder<Drawable>) super.load(bytes);
	}

	public LoadBuilder<Drawable> buildLoadObject(Object model) {
		return (LoadBuilder<Drawable>) super.load(model);
	}

	public LoadBuilder<File> buildDownloadObject(Object model) {
		return (LoadBuilder<File>) super.download(model);
	}

	/**
	 * Every base builder method is overridden to return the LoadBuilder from the typed method above, so
	 * callers holding an RequestManager reference get the same builder type.
	 */
	@Override
	public RequestBuilder as(Class resourceClass) {
		return newBuilder(resourceClass);
	}

	@Override
	public RequestBuilder asBitmap() {
		return buildAsBitmap();
	}

	@Override
	public RequestBuilder asGif() {
		return buildAsGif();
	}

	@Override
    public RequestBuilder asDrawable() {
		return buildAsDrawable();
	}

	@Override
	public RequestBuilder downloadOnly() {
		return buildDownloadOnly();
	}

	@Override
	public RequestBuilder asFile() {
		return buildAsFile();
	}

	@Override
	public RequestBuilder load(Bitmap bitmap) {
		return buildLoadBitmap(bitmap);
	}

	@Override
	public RequestBuilder load(Drawable drawable) {
		return buildLoadDrawable(drawable);
	}

	@Override
	public RequestBuilder load(String string) {
		return buildLoadString(string);
	}

	@Override
	public RequestBuilder load(Uri uri) {
		return buildLoadUri(uri);
	}

	@Override
	public RequestBuilder load(File file) {
		return buildLoadFile(file);
	}

	@Override
	public RequestBuilder load(Integer resourceId) {
		return buildLoadResourceId(resourceId);
	}

	@Deprecated
    @SuppressWarnings("deprecation")
	@Override
	public RequestBuilder load(URL url) {
		return buildLoadUrl(url);
	}

	@Override
	public RequestBuilder load(byte[] bytes) {
		return buildLoadBytes(bytes);
	}

	@Override
	public RequestBuilder load(Object model) {
		return buildLoadObject(model);
	}

	@Override
	public RequestBuilder download(Object model) {
		return buildDownloadObject(model);
	}

	/**
	 * The Object-returning overloads route to the same builders, so these load paths also yield an
	 * LoadBuilder<Drawable>.
	 */








}
