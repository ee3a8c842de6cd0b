/*
 * Blurs a mutable ARGB_8888 copy of the input with RenderScript's intrinsic Gaussian blur and
 * returns that copy.
 */
package blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Gaussian blur by RenderScript; radius must be in 1..25.
 */
public class RenderScriptBlur {

    public static Bitmap blur(Context context, Bitmap input, int radius) {
        Bitmap output = input.copy(Bitmap.Config.ARGB_8888, true);
        RenderScript rs = RenderScript.create(context);
        try {
            Allocation in = Allocation.createFromBitmap(rs, output);
            Allocation out = Allocation.createTyped(rs, in.getType());
            // U8_4 is four 8-bit channels, the layout of the ARGB_8888 copy.
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            script.setRadius(radius);
            script.setInput(in);
            script.forEach(out);
            out.copyTo(output);
        } finally {
            rs.destroy();
        }
        return output;
    }
}
