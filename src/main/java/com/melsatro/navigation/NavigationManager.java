package com.melsatro.navigation;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melsatro.MainActivity;
import com.melsatro.R;
import com.melsatro.db.StoredPreferences;
import com.melsatro.entities.Offer;
import com.melsatro.entities.Trip;
import com.melsatro.entities.enums.Screens;
import com.melsatro.utils.AnalyticsLog;
import com.melsatro.utils.AppLog;
import com.melsatro.utils.UIUtils;
import com.melsatro.view.fragments.BaseFragment;
import com.melsatro.view.fragments.ErrorFragment;
import com.melsatro.view.fragments.HelpFragment;
import com.melsatro.view.fragments.OffersDetailFragment;
import com.melsatro.view.fragments.OffersFragment;
import com.melsatro.view.fragments.OnboardingFragment;
import com.melsatro.view.fragments.triplist.TripsDetailFragment;
import com.melsatro.view.fragments.triplist.TripsFragment;

import java.util.Map;
import java.util.Set;

/**
 * Class that knows how to navigate from fragment to fragment.  All flows should 
 * delegate to this class to perform navigation.
 */
public class NavigationManager {

	
	/** 
	 * Represents the resource id that NavigationManager should replace to perform navigation
	 */
	private int _containerResource;
	
	/**
	 * Represents the current fragment shown by this navigation manager
	 */
	BaseFragment _currentFragment;
	
	/**
	 * The activity hosting the navigation.
	 */
	MainActivity _activity;
	
	/**
	 * A timeout clean requested while the current fragment is not resumed is stored here and
	 * replayed once from onResume.
	 */
	private boolean cleanPending = false;
	private boolean cleanIsTimeout = false;
	
	public NavigationManager(int container)
	{
		this._containerResource = container;
	}
	
	public void setTimer(String time)
	{
		this._activity.setTime(time);
	}
	

	/*
	 * It will deal with push notifications and if savedState is null (first time in activity), 
	 * we will navigate to the correct entry point.
	 */
	public void init(MainActivity context, Bundle savedState)
	{
		_activity = context;
		
		// A saved "screen" key takes priority. An unknown name falls back to Search through the
		// catch below. Any other valid screen navigates nowhere but still skips the default entry
		// point.
		boolean initDefault = true;
		
		if ( savedState != null && savedState.containsKey("screen"))
		{
			AppLog.d("NavigationManager", "Screen=" + savedState.getString("screen"));
			
			Screens screen = Screens.Search;
			
			try {
				screen = Screens.valueOf(savedState.getString("screen"));
			}
			catch(IllegalArgumentException err )
			{
				AppLog.e("NavigationManager", "Invalid Screen=" + savedState.getString("screen"));
			}
			
			// Navigate to a Promotion or an offer
			if ( screen == Screens.Promotions || screen == Screens.PromotionDetail )
			{
				String ruleId = null;
				if ( savedState.containsKey("ruleId") )
					ruleId = savedState.getString("ruleId");
					
				AppLog.d("NavigationManager", "RuleId" + ruleId);
				// Only PromotionDetail forwards the rule id; Promotions opens the plain list.
				createOffersFlow(screen == Screens.PromotionDetail ? ruleId : null);
			}
			else if ( screen == Screens.Search ){
				createBuyFlow();
			}
			initDefault = false;
		}
		
		if ( initDefault )
		{
			// If savedInstance is null, this is the first time that activity starts, so i need to decide 
			// where to go by looking on Settings.
			if ( savedState == null )
			{
				AppLog.d("NavigationManager", "SavedInstance is null");
				
				StoredPreferences prefs = new StoredPreferences(context);
				if ( prefs.getShowOnboarding() )
				{
					createOnboardingFlow();
				}
				else
				{
					createBuyFlow();
				}
			}
			else if ( savedState.containsKey("type") )
			{
				// A restored payment needs this manager attached to the unparcelled flow before
				// initPayment runs.
				if ( savedState.getString("type").equals("creditCard") )
				{
					AppLog.d("NavigationManager", "Type Payment");
					BuyFlow buy = (BuyFlow)savedState.get("flow");
					buy.setNavigation(this);
					buy.initPayment(context);
				}
			}
		}
		
	}
	
	
	
	/**
	 * Updates the progress indicator visibility of the host activity.
	 * @param show
	 */
	public void showProgress(boolean show)
	{
		_activity.showProgress(show);
	}
	
	
	/** 
	 * Sets the host container of all the navigation.
	 * @param activity
	 */
	public void setActivity(MainActivity activity)
	{
		this._activity = activity;
	}
	
	/**
	 * Creates a buy flow for the given offer.
	 * @param associatedOffer
	 */
	public void createBuyFlow(Offer associatedOffer)
	{
		BuyFlow flow = new BuyFlow(this);
		flow.init(associatedOffer);
	}
	
	/**
	 * Creates a new Buy Flow.
	 */
	public void createBuyFlow()
	{
			if ( cleanForNewFlow("buyFlow") )
			{
				BuyFlow flow = new BuyFlow(this);
				flow.init();
			}
	}
	
	/**
	 * Starts Offer Flow. Triggers analytics
	 */
	public void createOffersFlow()
	{
		createOffersFlow(null);
	}
	
	/**
	 * Starts the OffersFragment without loading any Offer, attachs the given ruleId.
	 * @param ruleId Rule id passed to the offers list, may be null
	 */
	public void createOffersFlow(String ruleId)
	{
		if ( cleanForNewFlow("offers")){
			SimpleFlow offerFlow = new SimpleFlow(this, "offers");
			Bundle args = new Bundle();
			
			// The key is written even when ruleId is null. pushQuantity is set only for a
			// non-empty id, and the same bundle is sent to analytics.
			args.putString("ruleId", ruleId);
			if ( ruleId != null && !ruleId.equals("") )
			{
				args.putInt("pushQuantity", 1);
			}
			
			OffersFragment offers = new OffersFragment();
			offers.setArguments(args);
			
			String title = this._activity.getResources().getString(R.string.offers_list_title);
			offerFlow.go(offers, title);
			
			AnalyticsLog.logEvent(_activity.getString(R.string.analytics_event_load_offers_list), args);
		}
	}
	
	/**
	 * Starts the list of buys
	 */
	public void createTripsFlow()
	{
		if ( cleanForNewFlow("trips"))
		{
			SimpleFlow flow = new SimpleFlow(this, "trips");
			String title = this._activity.getResources().getString(R.string.trip_list_title);
			flow.go(new TripsFragment(), title);
			AnalyticsLog.logEvent(_activity.getString(R.string.analytics_event_load_travels_list), null);
		}
	}
	
	/**
	 * Opens a trip detail as the first screen of the "trips" flow. No analytics event is logged
	 * here.
	 */
	public void createTripsFlow(Trip trip)
	{
		// Shows only the detail of the given trip.
		if ( cleanForNewFlow("trips"))
		{
			SimpleFlow flow = new SimpleFlow(this, "trips");
			
			TripsDetailFragment detail = new TripsDetailFragment();
			
			Bundle args = new Bundle();
			args.putParcelable("trip", trip);
			detail.setArguments(args);
			
			String title = this._activity.getResources().getString(R.string.trip_list_title);
			flow.go(detail, title);
			
			
		}
	}
	
	/**
	 * Creates Help Fragment
	 */
	public void createHelpFlow()
	{
		if ( cleanForNewFlow("help"))
		{
			SimpleFlow flow = new SimpleFlow(this, "help");
			
			String title = this._activity.getResources().getString(R.string.help_title);
			flow.go(new HelpFragment(), title);
			AnalyticsLog.logEvent(_activity.getString(R.string.analytics_event_load_help), null);
		}
	}
	
	public void createOnboardingFlow()
	{
		if ( cleanForNewFlow("onboarding"))
		{
			SimpleFlow flow = new SimpleFlow(this, "onboarding");
			// A null title makes the navigation bar show the title image instead of text.
			String title = null;
			
			flow.go(new OnboardingFragment(), title);
			AnalyticsLog.logEvent(_activity.getString(R.string.analytics_event_load_wizard), null);
		}
	}
	
	/**
	 * Sets activity's title and right icon available (filter, sort).
	 * @param currentFragment
	 * @param settings
	 */
	public void setNavBarSettings(BaseFragment currentFragment, NavBarSettings settings)
	{
		// Records the fragment so later menu and permission callbacks reach it. An image title
		// replaces the text title.
		_currentFragment = currentFragment;
		
		if ( settings.isTitleImageVisible() )
		{
			this._activity.setTitleImage();
		}
		else
		{
			this._activity.setTitle(settings.getTitle());
		}
			
		
		this._activity.setMenuOptions(settings.isSortEnabled(), settings.isFilterEnabled(), settings.isTimerVisible());
	}
	
	
	void go(BaseFlow flow, BaseFragment fragment)
	{
		go(flow, fragment, null);
	}
	
	void go(BaseFlow flow, BaseFragment fragment, NavBarSettings settings)
	{
		go(flow, fragment, settings, true);
	}
	
	void go(BaseFlow flow, BaseFragment fragment, NavBarSettings settings, boolean forward)
	{
		
		go(flow, fragment, settings, forward, null);
	}
	
	/**
	 * Reuses any arguments the fragment already has. "flow" is always overwritten, and entries in
	 * extraArgs are added afterwards, so a matching key replaces even "flow".
	 */
	void go(BaseFlow flow, BaseFragment fragment, NavBarSettings settings, boolean forward, Map<String, Parcelable> extraArgs)
	{
		UIUtils.hideSoftKeyboard(_activity);
		
		this._currentFragment = fragment;
		FragmentManager fma = this._activity.getSupportFragmentManager();
		Bundle args;
		if ( fragment.getArguments() != null )
		{
			args = fragment.getArguments();
		}
		else
		{
			args = new Bundle();
		}
		
		
		args.putParcelable("flow", flow);
		if ( extraArgs != null )
		{
			Set<Map.Entry<String, Parcelable>> set = extraArgs.entrySet();
			for(Map.Entry<String, Parcelable> p : set )
			{
				args.putParcelable(p.getKey(), p.getValue());
			}
		}
		
		fragment.setArguments(args);
	
		// Only the enter and exit animations depend on forward; the pop animations are the same
		// either way.
		FragmentTransaction trans = fma.beginTransaction()
			.setCustomAnimations(forward ? R.anim.enter : R.anim.px_slide_right_to_left_in, forward ? R.anim.exit : R.anim.px_slide_left_to_right_out, R.anim.pop_enter, R.anim.pop_exit)
			.replace(this._containerResource, fragment);
		
		Bundle navParams = new Bundle();
		navParams.putString("screen_name", fragment.getFragmentName());
		AnalyticsLog.logEvent("cdp_open_screen", navParams);
		
		// Every transaction goes onto the back stack, so the first screen of a flow is entry 0,
		// which goBack relies on.
		if ( fma.getFragments() != null && fma.getFragments().size() > 0 )
		{
			trans.addToBackStack(null);
		}
		else 
		{
			trans.addToBackStack(null);
		}
		
		AppLog.d("NavigationManager", "Go to:" + fragment.getFragmentName() + ", are:" + fma.getBackStackEntryCount());
		
		trans.commit();
	}
	
	
	/**
	 * This method is used to decide if we should continue or not with the navigation flow from current to new state.
	 * @param newFlow The flow to navigate.
	 * @return true if the history was cleaned and the new flow should be started.  False if we are already on that flow.
	 */
	private boolean cleanForNewFlow(String newFlow)
	{
		// Falls back to whatever fragment sits in the container when no current fragment is known,
		// such as after going back or a restore.
		if ( _currentFragment == null && this._activity != null )
		{
			_currentFragment = (BaseFragment) this._activity.getSupportFragmentManager().findFragmentById(_containerResource);
		}
					
		// If we are already on the same flow and not on an offer detail, no need to clean.
		boolean onSameFlowAndNotDetail = _currentFragment != null 
				&& _currentFragment.getFlow() != null 
				&& _currentFragment.getFlow().getFlowName().equals( newFlow )
				&& !(_currentFragment instanceof OffersDetailFragment);
		
		
		// Returns false only when the current flow already has this name. An OffersDetailFragment
		// always restarts its flow.
		if ( !onSameFlowAndNotDetail )
		{
			if ( _currentFragment != null && _currentFragment.getFlow() != null )
			{
				_currentFragment.getFlow().clean();
			}
			
			FragmentManager fma = this._activity.getSupportFragmentManager();
			
			// Clean stack...
			if ( fma.getBackStackEntryCount() > 0 )
			{
				// popBackStack is queued, so the new flow's transaction, committed after this
				// call, runs after the pop.
				fma.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		}
		
	
		return !onSameFlowAndNotDetail;
	}
	
	
	/**
	 * Removes all entries from the navigation back stack.
	 */
	public void cleanHistory()
	{
		FragmentManager fma = this._activity.getSupportFragmentManager();
		
		// Clean stack...
		if ( fma.getBackStackEntryCount() > 0 )
		{
			// Runs the pop synchronously, unlike the queued pop in cleanForNewFlow.
			fma.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}
	
	/**
	 * Clears the buy flow model.  On timeout shows an error screen (or defers it until resume when the
	 * current fragment is not resumed), otherwise empties the back stack.
	 */
	public void cleanBuyProcess(boolean isTimeout)
	{
		// The model is cleared before either branch. On timeout the fragment is always notified.
		// The error screen is shown only while resumed, because committing after state is saved
		// throws IllegalStateException; otherwise the clean is deferred to onResume.
		FragmentManager fma = this._activity.getSupportFragmentManager();
		
		if ( fma.getFragments() == null ) return;
		
		BuyFlow buyFlow = (BuyFlow)_currentFragment.getFlow();
		if ( buyFlow != null )
		{
			buyFlow.clearModel();
		}
			
		if ( isTimeout ){
			_currentFragment.onTimeOut();
			
			if ( _currentFragment.isResumed() )
			{
				Bundle args = new Bundle();
				ErrorFragment error = new ErrorFragment();
				
				String title = this._activity.getResources().getString(R.string.general_timeout_title);
				String detail = this._activity.getResources().getString(R.string.general_timeout_detail);
				
				args.putString("message", title);
				args.putString("detail", detail);
				error.setArguments(args);
				
				// The error screen is pushed inside the buy flow.
				this.go(buyFlow, error);
			}
			else {
				this.cleanOnResume(isTimeout);
			}
		}
		else {
			
			// A non-timeout clean empties the back stack synchronously.
			fma.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}
	
	/**
	 * Marks a clean of the buy process to be performed on the next onResume.
	 * @param isTimeout
	 */
	private void cleanOnResume(boolean isTimeout)
	{
		cleanPending = true;
		this.cleanIsTimeout = isTimeout;
	}
	
	public void onResume()
	{
		if ( cleanPending )
		{
			// The flag is reset first because cleanBuyProcess may defer again and set it anew.
			cleanPending = false;
			this.cleanBuyProcess(cleanIsTimeout);
		}
	}
	
	
	/**
	 * Nothing means the fragment handled back itself. Flow lets the fragment run its back handling
	 * before the pop. NoHistory pops without that step.
	 */
	public enum BackAction
	{
		Nothing,
		Flow,
		NoHistory
	}
	
	
	public boolean goBack() throws FinishApplicationException
	{
		
		if ( _currentFragment == null && this._activity != null )
		{
			_currentFragment = (BaseFragment) this._activity.getSupportFragmentManager().findFragmentById(_containerResource);
		}
		
		if ( _currentFragment == null )
		{
			// An empty container leaves nothing to go back to; the exception tells the caller to
			// finish.
			throw new FinishApplicationException();
		}
		
		
		BackAction result = _currentFragment.onBackAction();
		
		if ( result == BackAction.Nothing )
		{
			return true;
		}
		else if ( result == BackAction.Flow )
		{
			this.getCurrentFragment().onBackPressed();
		}
		
		// Cleared so the next lookup reads the container after the pop.
		_currentFragment = null; // Wait until it loads the back fragment.

		FragmentManager fma = this._activity.getSupportFragmentManager();
		
		// Beware that first entry (0), it is root list ... so if entry (1) requested back we need to finish.
		AppLog.d("NavigationManager", "Back pressed, left:" + fma.getBackStackEntryCount());
		if ( fma.getBackStackEntryCount() > 1 )
		{
			return fma.popBackStackImmediate();
		}
		else 
		{
			throw new FinishApplicationException();
		}
	}
	
	
	public void filterSelected()
	{
		this.getCurrentFragment().filterSelected();
	}
	
	public void sortSelected()
	{
		this.getCurrentFragment().sortSelected();
	}

	public void inTravelSelected() {
		this.getCurrentFragment().inTravelSelected();
	}
	
	
	/**
	 * Lazily reads the container. It returns null when the container holds no fragment.
	 */
	public BaseFragment getCurrentFragment()
	{
		if ( _currentFragment == null )
		{
			_currentFragment = (BaseFragment) this._activity.getSupportFragmentManager().findFragmentById(_containerResource);
		}
		return _currentFragment;
	}

	
	/**
	 * Delegates onRequestPermissionsResult to current fragment
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
	 */
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		this.getCurrentFragment().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	

}
