/*
 * Keeps a stack of navigation-bar titles for one named flow and forwards each screen change to
 * NavigationManager.go, with settings built from the title. Each go pushes its title,
 * onBackPressed pops the newest one, and setTitle reapplies the newest, so a null entry shows the
 * title image. The Trip, ticket and onboarding variants first give the fragment a new arguments
 * Bundle, then delegate and log an analytics event. Only the titles and the flow name are
 * parcelled, so a restored instance has no manager until setNavigation is called.
 */
package com.melsatro.navigation;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.melsatro.R;
import com.melsatro.entities.Offer;
import com.melsatro.entities.Trip;
import com.melsatro.utils.AnalyticsLog;
import com.melsatro.view.fragments.BaseFragment;
import com.melsatro.view.fragments.OnboardingFragment;

import java.util.ArrayList;

/**
 * Simple flow that handles the title on top of the navigation bar. 
 */
public class SimpleFlow implements BaseFlow {

	/**
	 * The analytics variants read _nav._activity directly, so the manager must already have an
	 * activity.
	 */
	private NavigationManager _nav;
	private String _flowName;
	
	
	/**
	 * Represents ordered titles that will appear on navigation bar, from oldest to newest.
	 * If title is null, it will show default title image.
	 */
	private ArrayList _titles;
	
	/**
	 * Flow names are compared by NavigationManager.cleanForNewFlow to decide whether navigation
	 * restarts.
	 */
	public SimpleFlow(NavigationManager nav, String flowName)
	{
		this._nav = nav;
		this._titles = new ArrayList<String>();
		this._flowName = flowName;
	}
	
	
	public void go(BaseFragment fragment, String title)
	{
		go(fragment, title, true);
	}
	
	public void go(BaseFragment fragment, String title, boolean forward)
	{
		// A null title means the image is shown instead of text; for example, createOnboardingFlow
		// passes null.
		boolean titleIsImage = ( title == null );
		NavBarSettings settings = new NavBarSettings(title);
		settings.setTitleImageVisible(titleIsImage);
		
		this._nav.go(this, fragment, settings, forward);
		// The title is pushed even when null, so the stack stays one entry per go call and
		// onBackPressed removes the matching entry.
		_titles.add(title);
	}
	
	public void go(BaseFragment fragment, String title, Trip detail)
	{
		// Any existing arguments are replaced; NavigationManager.go then adds "flow" to this same
		// Bundle.
		Bundle args = new Bundle();
		args.putParcelable("trip", detail);
		fragment.setArguments(args);
		
		this.go(fragment, title);
		AnalyticsLog.logEvent(_nav._activity.getString(R.string.analytics_event_load_travels_detail), null);
	}
	
	public void go(BaseFragment fragment, String title, Trip detail, int action)
	{
		Bundle args = new Bundle();
		args.putParcelable("trip", detail);
		args.putInt("action", action);
		fragment.setArguments(args);
		
		this.go(fragment, title);
		// Action 1 logs the resend event and 2 logs the refund event; any other value logs the
		// generic detail event.
		switch(action)
		{
			case 1:
				AnalyticsLog.logEvent(_nav._activity.getString(R.string.analytics_event_load_travels_resend_passengers), null);
				break;
			case 2:
				AnalyticsLog.logEvent(_nav._activity.getString(R.string.analytics_event_load_travels_refund_passengers), null);
				break;
			default:
				AnalyticsLog.logEvent(_nav._activity.getString(R.string.analytics_event_load_travels_detail), null);
				break;
		}
	}
	
	
	public void go(BaseFragment fragment, String title, Trip detail, String ticketIdentifier)
	{
		Bundle args = new Bundle();
		args.putParcelable("trip", detail);
		args.putString("ticketIdentifier", ticketIdentifier);
		fragment.setArguments(args);
		
		this.go(fragment, title);
		AnalyticsLog.logEvent(_nav._activity.getString(R.string.analytics_event_load_travels_refund_confirm), new Bundle());
	}
	
	
	public void go(BaseFragment fragment, String title, Trip detail, String ticketIdentifier, String sessionId)
	{
		Bundle args = new Bundle();
		args.putParcelable("trip", detail);
		args.putString("ticketIdentifier", ticketIdentifier);
		args.putString("userSessionId", sessionId);
		fragment.setArguments(args);
		
		this.go(fragment, title);
		AnalyticsLog.logEvent(_nav._activity.getString(R.string.analytics_event_load_travels_refund_finish), null);
	}
	
	/**
	 * When rotateForward is false, NavigationManager.go uses the slide-right animations instead of
	 * enter/exit.
	 */
	public void go(OnboardingFragment fragment, String title, int step, boolean rotateForward)
	{
		Bundle args = new Bundle();
		args.putInt("onboarding_step", step);
		fragment.setArguments(args);
		this.go(fragment, title, rotateForward);
	}
	
	public void goSearch(Offer offer)
	{
		// NavigationManager.createBuyFlow(Offer) skips cleanForNewFlow, so the current back stack
		// is not popped first.
		this._nav.createBuyFlow(offer);
	}
	

	@Override
	public void setNavigation(NavigationManager manager) {
		this._nav = manager;
	}

	@Override
	public boolean getReducedBundlePersist() {
		return false;
	}

	@Override
	public String getFlowName() {
		return _flowName;
	}

	/**
	 * Occurs when user presses back button on the activity, to remove last title used on stack
	 */
	@Override
	public void onBackPressed() {
		
		// With an empty stack, pressing back is a no-op rather than an index error.
		if ( _titles.size() > 0 ){
			this._titles.remove(_titles.size() -1);
		}
		
	}
	
	@Override
	public void clean()
	{
		if ( this._titles != null)
			this._titles.clear();
	}
	
	/**
	 * Reset flow and then delegate to navigation manager to erase stack
	 */
	public void cleanHistory()
	{
		// The titles are cleared first, then the manager pops every back-stack entry
		// synchronously.
		this.clean();
		this._nav.cleanHistory();
	}

	@Override
	public void showProgress(boolean show) {
		this._nav.showProgress(show);
	}

	@Override
	public void setTitle(BaseFragment fragment) {
		// With no recorded titles, the navigation bar is left unchanged.
		if ( this._titles != null && this._titles.size() > 0 )
		{
			// Sets last title
			
			String title = (String)this._titles.get(this._titles.size() -1);
			
			NavBarSettings settings = new NavBarSettings(title);
			settings.setTitleImageVisible(title == null );
			this._nav.setNavBarSettings(fragment,settings);
		}
		
	}


	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the reads in the Parcel constructor: titles first, then the
		// name.
		dest.writeStringList(_titles);
		dest.writeString(this._flowName);
	}
	
	public static final Parcelable.Creator<SimpleFlow> CREATOR = new Parcelable.Creator<SimpleFlow>() {

		@Override
		public SimpleFlow createFromParcel(Parcel source) {
			return new SimpleFlow(source);
		}

		@Override
		public SimpleFlow[] newArray(int size) {
			return new SimpleFlow[size];
		}
		
	};

	protected SimpleFlow(Parcel in) {
		// _nav is not restored here and stays null until setNavigation.
		this._titles = in.createStringArrayList();
		this._flowName = in.readString();
	}




}
