package com.zallemex.commonutils.glide;

import android.content.Context;

import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DecodeFormat;
import com.zallemex.commonutils.R;

import app.util.aas;
import app.util.aat;
import app.util.aja;
import app.util.ajs;
import app.util.akm;

public class MyAppGlideModule extends aja {
    @Override
    public void a(Context context, aat builder) {
        // PREFER_RGB_565 lets Glide decode opaque images at 2 bytes per pixel instead of 4,
        // roughly halving bitmap memory.
        builder.a(new ajs()
                .a(DecodeFormat.PREFER_RGB_565)
                .Fx()
        );
        akm.hF(R.id.glide_tag_id);
    }

    @Override
    public void a(Context context, aas glide, Registry registry) {

    }
}
