/*
 * Every alert factory here ends in createAlertOptions and every list factory in createListOptions.
 * Each call returns a fresh options object. Neither uses its Context argument, so the many names
 * differ only in what callers write.
 */
package app.dialog.builder;

import android.content.Context;

import java.util.List;

import app.popup.ListDialog;
import dialog.AlertDialog;

/**
 * New, empty params for the app's dialogs. The screens ask for them under several names; an
 * AlertDialogOptions serves as AlertDialog.Params, Builder and MessageDialog.Builder alike.
 */
public class DialogBuilders {

    public static AlertDialog.AlertDialogOptions createAlertOptions(Context context) {
        // A new object per call, so one caller filling in fields never affects another dialog.
        return new AlertDialog.AlertDialogOptions();
    }

    public static AlertDialog.AlertDialogOptions createAlertDialogOptions(Context context) {
        return createAlertOptions(context);
    }

    public static AlertDialog.AlertDialogOptions create(Context context) {
        return createAlertOptions(context);
    }

    public static AlertDialog.AlertDialogOptions createBuilder(Context context) {
        return createAlertOptions(context);
    }

    public static AlertDialog.AlertDialogOptions newBuilder(Context context) {
        return createAlertOptions(context);
    }

    public static AlertDialog.AlertDialogOptions alertBuilder(Context context) {
        return createAlertOptions(context);
    }

    public static AlertDialog.AlertDialogOptions createParams(Context context) {
        return createAlertOptions(context);
    }

    public static ListDialog.ListDialogOptions createListOptions(Context context) {
        return new ListDialog.ListDialogOptions();
    }

    /** List options with a title and the items. */
    public static ListDialog.ListDialogOptions createListOptions(Context context, CharSequence title, List<?> items) {
        // Fills title and items on a fresh object. items holds the caller's list itself, so later
        // changes to that list show through.
        ListDialog.ListDialogOptions options = createListOptions(context);
        options.title = title;
        options.items = items;
        return options;
    }

    public static ListDialog.ListDialogOptions createListDialogOptions(Context context) {
        return createListOptions(context);
    }

    public static ListDialog.ListDialogOptions listBuilder(Context context) {
        return createListOptions(context);
    }
}
