package com.prisario.crop;

import android.net.Uri;

/**
 * The name the artwork screen uses for an ImageCrop request.
 */
public class CropRequest extends ImageCrop {

    private CropRequest(Uri source, Uri output) {
        super(source, output);
    }
}
