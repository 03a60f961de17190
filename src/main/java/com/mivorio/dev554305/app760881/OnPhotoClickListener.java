package com.mivorio.dev554305.app760881;

/** Told which grid cell was tapped. */
public interface OnPhotoClickListener {
    void openPhotoDetail(int index);
}
