/*
 * Contract a navigation flow meets to be named, titled, cleaned and attached to a
 * NavigationManager; being Parcelable, flows can be stored in a Bundle.
 */
package com.melsatro.navigation;

import android.os.Parcelable;

import com.melsatro.view.fragments.BaseFragment;

public interface BaseFlow extends Parcelable {

    String getFlowName();

    void onBackPressed();

    void setTitle(BaseFragment _current);

    void clean();

    void showProgress(boolean show);

    void setNavigation(NavigationManager _nav);

    boolean getReducedBundlePersist();
}
