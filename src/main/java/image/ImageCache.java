package image;

import com.bumptech.glide.Glide;
import com.lb.library.AppManager;

/**
 * The in-memory picture cache of the image loader; screens that showed many large pictures
 * (the theme gallery) empty it when they close. Main thread only.
 */
public class ImageCache {

    public static void clear() {
        Glide.get(AppManager.getInstance().getContext()).clearMemory();
    }
}
