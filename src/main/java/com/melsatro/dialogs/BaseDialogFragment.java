package com.melsatro.dialogs;

import androidx.fragment.app.DialogFragment;

/**
 * Common base of the app's fragment dialogs. Subclasses are shown with show(FragmentManager, String)
 * or show(FragmentTransaction, String), as UIUtils.showError does.
 */
public abstract class BaseDialogFragment extends DialogFragment {
}
