/*
 * Static screen helpers. One sizes a ListView so its height covers every adapter row plus the
 * dividers between them. Two show an AlertDialogFragment through the host activity's fragment
 * manager. One hides the soft keyboard for the focused view.
 */
package com.melsatro.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.melsatro.dialogs.AlertDialogFragment;

public abstract class UIUtils {
    /**
     * Measures each adapter row one by one, adds up their heights, and writes the sum plus divider
     * space into the list's layout params. With no adapter it returns early and leaves the height
     * as it was.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        Adapter listAdapter = listView
                .getAdapter();
        if (listAdapter == null) {
            return;
        }

        // UNSPECIFIED mode lets each row report its natural size instead of being limited by the
        // list's current width.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as convertView, so the adapter may reuse one
            // view for all measurements. Each height is read before the next call overwrites it.
            view = listAdapter.getView(i, view, listView);
            if (i == 0) {
                // Only the first view returned gets these layout params; later rows keep whatever
                // params the adapter gives them.
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        // The list must already have layout params, because the new height is written straight
        // into them.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: 3 rows of 50px with 2px dividers give 150 + 2 * 2 = 154px; no rows give 0px.
        params.height = totalHeight
                + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
        listView.setLayoutParams(params);
    }

    /**
     * Needs the fragment to be attached, since the transaction comes from its activity. The dialog
     * is tagged "alert".
     */
    public static void showError(Fragment fragment, String title, String msg) {
        FragmentTransaction ft = fragment.getActivity().getSupportFragmentManager().beginTransaction();
        AlertDialogFragment alertDialog = new AlertDialogFragment(title, msg);
        alertDialog.show(ft, "alert");
    }

    /**
     * Same as the overload above, except the auto-link setting is applied before the dialog is
     * shown.
     */
    public static void showError(Fragment fragment, String title, String msg, boolean autolink) {
        FragmentTransaction ft = fragment.getActivity().getSupportFragmentManager().beginTransaction();
        AlertDialogFragment alertDialog = new AlertDialogFragment(title, msg);
        alertDialog.setAutoLink(autolink);
        alertDialog.show(ft, "alert");
    }

    /**
     * Does nothing when no view has focus, because hiding the keyboard needs that view's window
     * token.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view =  activity.getCurrentFocus();
        if (view==null)return;
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
