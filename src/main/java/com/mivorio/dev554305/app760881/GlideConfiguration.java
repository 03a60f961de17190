package com.mivorio.dev554305.app760881;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;

/**
 * Glide decodes with ARGB_8888, four bytes per pixel.
 */
public class GlideConfiguration implements a {

    @Override
    public final void a(f_2 paramGlideBuilder) {
        paramGlideBuilder.g = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
    }

}
