/*
 * Maps a background picture path to a pair of gradient colors. It compares the name that
 * FileNames.getName derives from the path against a fixed set of "bg_0xx" names, and falls back to
 * three colors when nothing matches.
 */
package app.theme;

import util.FileNames;

public abstract class BackgroundColors {

    /**
     * Returns 0 for every path; the argument is not read.
     */
    public static int getDefaultColor(String path) {
        return 0;
    }

    public static int[] getGradientColors(String path) {
        // Both slots start at 0 and every match fills both with nonzero colors, so a zero left in
        // either slot means the path was null or no name matched.
        int[] colors = new int[2];
        if (path != null) {
            String name = FileNames.getName(path, false);
            if ("bg_022".equals(name)) {
                colors[0] = 0xff145587;
                colors[1] = 0xff145587;
            } else if ("bg_023".equals(name)) {
                colors[0] = 0xff16543a;
                colors[1] = 0xff121413;
            } else if ("bg_011".equals(name)) {
                colors[0] = 0xffbe6578;
                colors[1] = 0xfffea0b0;
            } else if ("bg_012".equals(name)) {
                colors[0] = 0xff172243;
                colors[1] = 0xff28578b;
            } else if ("bg_013".equals(name)) {
                colors[0] = 0xff084e3a;
                colors[1] = 0xff76b458;
            } else if ("bg_014".equals(name)) {
                colors[0] = 0xff043f82;
                colors[1] = 0xffc79eb6;
            } else if ("bg_015".equals(name)) {
                colors[0] = 0xff493477;
                colors[1] = 0xffd48dc3;
            } else if ("bg_016".equals(name)) {
                colors[0] = 0xffac5f1c;
                colors[1] = 0xffdfc87e;
            } else if ("bg_017".equals(name)) {
                colors[0] = 0xff172243;
                colors[1] = 0xff28578b;
            } else if ("bg_018".equals(name)) {
                colors[0] = 0xff00384a;
                colors[1] = 0xff24b7bb;
            } else if ("bg_019".equals(name)) {
                colors[0] = 0xff052655;
                colors[1] = 0xffdcb78a;
            } else if ("bg_020".equals(name)) {
                colors[0] = 0xff1c2948;
                colors[1] = 0xff7486aa;
            } else if ("bg_021".equals(name)) {
                colors[0] = 0xffac5f1c;
                colors[1] = 0xffdfc87e;
            }
        }
        // In the fallback case the result has three entries instead of two, so callers cannot
        // assume a fixed length. Example: "bg_999" leaves {0, 0}, and the three-entry array is
        // returned.
        if (colors[0] == 0 || colors[1] == 0) {
            colors = new int[]{0xff2574bb, 0xff5e55aa, 0xff1b64a4};
        }
        return colors;
    }
}
