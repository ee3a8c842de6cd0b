/*
 * Stand-in for the ad SDK's exit-ad settings of one group: which dialogs show when the user
 * leaves the app, and their theme (normally from the SDK's online configuration).
 */
package ads;

public class ExitAdConfig {

    /** The exit dialog's look. */
    public static class Theme {
        private final boolean black;

        public Theme(boolean black) {
            this.black = black;
        }

        public boolean isBlack() {
            return black;
        }
    }

    private final boolean showRateDialog;
    private final boolean showExitDialog;
    private final boolean showRateGift;
    private final Theme theme;

    public ExitAdConfig(boolean showRateDialog, boolean showExitDialog, boolean showRateGift, Theme theme) {
        this.showRateDialog = showRateDialog;
        this.showExitDialog = showExitDialog;
        this.showRateGift = showRateGift;
        this.theme = theme;
    }

    public boolean isShowRateDialog() {
        return showRateDialog;
    }

    public boolean isShowExitDialog() {
        return showExitDialog;
    }

    public boolean isShowRateGift() {
        return showRateGift;
    }

    public Theme getTheme() {
        return theme;
    }
}
