package com.symenix.android.events.adapter.fashion;

import android.app.Activity;

import com.melvoto.android.core.adapter.olemiss.AtheleteGridAdapter;
import com.symenix.android.base.sal.ImageInfo;

/**
 * One thumbnail cell per photo of a designer's gallery, as the athlete gallery shows them; the
 * position is the index into the gallery.
 */
public class PhotoGridAdapter extends AtheleteGridAdapter {

    public PhotoGridAdapter(Activity activity, ImageInfo[] photos) {
        super(activity, photos);
    }
}
