package webclick;

import android.view.View;
import android.webkit.WebView;

/**
 * Long presses on a web page: a press on an image (or a linked image) hands the image's address
 * to the listener; a press elsewhere is left to the page.
 */
public class WebLongClickHandler implements View.OnLongClickListener {

    public interface ClickListener {
        void onImageLongClick(String url);
    }

    private final WebView webView;
    private final ClickListener listener;

    public WebLongClickHandler(WebView webView, ClickListener listener) {
        this.webView = webView;
        this.listener = listener;
    }

    @Override
    public boolean onLongClick(View v) {
        WebView.HitTestResult result = webView.getHitTestResult();
        if (result == null || result.getExtra() == null) {
            return false;
        }
        int type = result.getType();
        if (type != WebView.HitTestResult.IMAGE_TYPE && type != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            return false;
        }
        listener.onImageLongClick(result.getExtra());
        return true;
    }
}
