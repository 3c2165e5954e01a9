/*
 * Base class for screens driven by a flow object of type T. onCreate restores the flow from saved
 * state under "flow" or, when there is no saved state, from the arguments. It then hands the flow
 * MainActivity's navigation manager, and onSaveInstanceState writes the flow back under the same
 * key. onResume lets the flow set the title, back presses are passed to the flow, and the
 * remaining hooks are empty for subclasses to override.
 */
package com.melsatro.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.melsatro.MainActivity;
import com.melsatro.navigation.BaseFlow;
import com.melsatro.navigation.NavigationManager;
import com.melsatro.utils.AppLog;

public abstract class BaseFragment<T extends BaseFlow> extends Fragment{

    /**
     * Set in onCreate. It must be non-null before onBackPressed or onSaveInstanceState run,
     * because both use it directly.
     */
    protected T _flow;

    public String getFragmentName(){
        return getClass().getName();
    }

    public BaseFlow getFlow(){
        return _flow;
    }

    /**
     * Requires the host activity to be MainActivity.
     */
    public void showToolBar(Boolean show){
        ((MainActivity)getActivity()).setMenuVisibility(show);
    }

    /**
     * A timer may finish only while this fragment is resumed.
     */
    public boolean canFinishTimer(){
        return isResumed();
    }

    @Override
    public void onResume(){
        // The title is set before super.onResume, and this is skipped when no flow was restored.
        if(_flow != null) {
            _flow.setTitle(this);
        }
        super.onResume();
    }

    public void onBackPressed(){
        _flow.onBackPressed();
    }

    public void onTimeOut(){}

    /**
     * Default back behaviour is handled by the flow; ErrorFragment overrides this with Nothing.
     */
    public NavigationManager.BackAction onBackAction(){
        return NavigationManager.BackAction.Flow;
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        // Logged before the put, so containsKey shows whether "flow" was already in the bundle.
        AppLog.d(this.getClass().getName(), "ReducedBundlePersist:" + _flow.getReducedBundlePersist() + ". Contains flow:" + outState.containsKey("flow"));
        outState.putParcelable("flow", _flow);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState){
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saved state takes precedence. If saved state exists but lacks "flow", the arguments are
        // not checked and _flow keeps its current value.
        if (savedInstanceState != null){
            if (savedInstanceState.containsKey("flow")) {
                _flow = savedInstanceState.getParcelable("flow");
                _flow.setNavigation(((MainActivity) getActivity()).getNavigationManager());
            }
        }else if (getArguments() != null){
            _flow = getArguments().getParcelable("flow");
            // Arguments, when present, must hold "flow", since the result is used without a check.
            _flow.setNavigation(((MainActivity)getActivity()).getNavigationManager());
        }


        // The flow is restored before super.onCreate so it is already available to later lifecycle
        // steps.
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    public void filterSelected() {
    }
    public void sortSelected() {
    }
    public void inTravelSelected(){

    }

}
