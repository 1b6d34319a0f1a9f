package com.cmcm.recyclelibrary;

import in.srain.cube.views.ptr.R;

/**
 * The refresh header's XML attributes: ultra-ptr's PtrClassicHeader styleable, generated from
 * the library's resources by the build.
 */
public final class HeaderAttributes {

    public static final int[] PtrClassicHeader = R.styleable.PtrClassicHeader;
    public static final int PtrClassicHeader_ptr_rotate_ani_time = R.styleable.PtrClassicHeader_ptr_rotate_ani_time;

    private HeaderAttributes() {
    }
}
