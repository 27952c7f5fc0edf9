/*
 * Sets Glide-wide defaults when Glide starts: every request decodes to RGB_565 when it can and
 * center-crops. Glide also keeps its request on views under a dedicated tag id.
 */
package com.zallemex.commonutils.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ViewTarget;
import com.zallemex.commonutils.R;

@GlideModule
public class MyAppGlideModule extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDefaultRequestOptions(new RequestOptions()
                .format(DecodeFormat.PREFER_RGB_565)
                .centerCrop()
        );
        // Lets the app's own View.setTag values coexist with the request Glide attaches to a view.
        ViewTarget.setTagId(R.id.glide_tag_id);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {

    }
}
