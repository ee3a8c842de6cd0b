package popupwindow;

import android.content.Context;

/**
 * One row of a list popup or of the edit menu: a title (its string resource, also the row's id),
 * an optional icon and extra text. A row can be a checked choice, open a further menu ("more") or
 * be a header that is not clickable.
 */
public class OperationItem {
    private final int titleRes;
    private int iconRes;
    private String extraText;
    private boolean checked;
    private boolean more;
    private boolean header;

    private OperationItem(int titleRes) {
        this.titleRes = titleRes;
    }

    public static OperationItem create(int titleRes) {
        return new OperationItem(titleRes);
    }

    /** A choice shown as checked when it is the current one. */
    public static OperationItem createChecked(int titleRes, boolean checked) {
        OperationItem item = new OperationItem(titleRes);
        item.checked = checked;
        return item;
    }

    /** A row that opens another menu. */
    public static OperationItem createMore(int titleRes) {
        OperationItem item = new OperationItem(titleRes);
        item.more = true;
        return item;
    }

    /** A title row above the choices; tapping it does nothing. */
    public static OperationItem createHeader(int titleRes) {
        OperationItem item = new OperationItem(titleRes);
        item.header = true;
        return item;
    }

    public OperationItem setIcon(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public OperationItem setExtraText(String extraText) {
        this.extraText = extraText;
        return this;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public String getTitle(Context context) {
        return context.getString(titleRes);
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getExtraText() {
        return extraText;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isMore() {
        return more;
    }

    public boolean isHeader() {
        return header;
    }
}
