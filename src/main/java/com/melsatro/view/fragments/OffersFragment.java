/*
 * Loads the offers returned for the configured agency and, when the offers status allows it, the
 * static offers, caches their images in the application, and shows both in one list with static
 * offers first. getOffers fetches the status first and then starts both loads; loads clear their
 * getting flag (and set their error flag on a failed request) and call populateOffers, which
 * renders only once both flags are clear, so the two results may arrive in either order. Image
 * downloads run on a background task whose callbacks post back to the UI thread through the list
 * view. A rule ID from a push notification makes a matching offer open the search directly instead
 * of the list. Tapping an offer opens the search; tapping a static offer opens its URL in a web
 * view or, when it isn't a web URL, a dialog.
 */
package com.melsatro.view.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.melsatro.MainApplication;
import com.melsatro.R;
import com.melsatro.dialogs.StaticOfferDialog;
import com.melsatro.entities.AppOffersStatus;
import com.melsatro.entities.Offer;
import com.melsatro.entities.Parada;
import com.melsatro.entities.StaticOffer;
import com.melsatro.entities.enums.EnvironmentVariables;
import com.melsatro.model.BusinessModel;
import com.melsatro.model.ModelServiceResponse;
import com.melsatro.navigation.SimpleFlow;
import com.melsatro.utils.AnalyticsLog;
import com.melsatro.utils.AppLog;
import com.melsatro.utils.DateUtils;
import com.melsatro.utils.UIUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Fragment para offer lists
 */
public class OffersFragment extends BaseFragment<SimpleFlow> {

    private ListView _offersListView;
    private View _noOffers;
    /**
     * Common offers; null until they and their images are loaded, and still null after a failed
     * request or a failed image download.
     */
    private List _list;
    /**
     * Static offers; null while loading, when disabled, when the service returns none, or after a
     * failure.
     */
    private List _staticOffers;
    /**
     * Rebuilt by mergeOffers on every render and read directly by OffersAdapter.
     */
    private List _mergedList;
    /**
     * True while the common offers request or its image download is still running; populateOffers
     * waits for it.
     */
    private boolean gettingOffers = false;
    /**
     * Same as gettingOffers, for static offers; cleared at once when static offers are disabled.
     */
    private boolean gettingStaticOffers = false;
    /**
     * Set only by a failed offers request, not by a failed image download; reset by getOffers.
     */
    private boolean error = false;
    private boolean errorStatic = false;
    /**
     * Set by the status callback before either load starts; loadStaticOffers and populateOffers
     * both read it.
     */
    private AppOffersStatus appOffersStatus;

    private String _pushRuleId; //apertura por push notifications con un ID de regla

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_offers, container, false);

        _offersListView = v.findViewById(R.id.offers_list);
        _noOffers = v.findViewById(R.id.offers_no_offers);
        _list = new ArrayList();
        getOffers();

        // Clearing the arguments keeps the push rule from being applied again when the view is
        // created anew.
        if (getArguments() != null && getArguments().containsKey("ruleId")) {
            _pushRuleId = getArguments().getString("ruleId");
            getArguments().clear();
        }

        // Checked after the arguments, so a saved value replaces the argument value.
        if (savedInstanceState != null && savedInstanceState.containsKey("ruleId")) {
            _pushRuleId = savedInstanceState.getString("ruleId");
        }

        return v;
    }

    private void populateOffers() {
        // A screen that was left while loading draws nothing either.
        if(gettingOffers || gettingStaticOffers || !isAdded()) {
            return;
        }

        // Done on every render so the list reflects whatever parts have loaded by now.
        mergeOffers();

        // The error message appears only when nothing at all was loaded and every request made
        // failed (static offers off counts as a failed static request). A single failure just
        // leaves that part of the list out.
        if (_mergedList == null || _mergedList.size() == 0) {
            if (error && (errorStatic || !appOffersStatus.isStaticOffersEnabled())) {
                UIUtils.showError(this, null, getString(R.string.offers_list_error));
            }
            // An empty list shows the no-offers view whether or not the error message was shown.
            _offersListView.setVisibility(View.GONE);
            _noOffers.setVisibility(View.VISIBLE);
        } else {
            _offersListView.setVisibility(View.VISIBLE);
            _noOffers.setVisibility(View.GONE);
            // A new adapter is set each time; it reads _mergedList, which was just rebuilt.
            _offersListView.setAdapter(new OffersAdapter());
        }

        // Hides the progress that getOffers showed when the loading started.
        _flow.showProgress(false);
    }

    /**
     * Static offers go first and common offers after them; a null part is skipped, so a failed
     * load leaves only the other part. With 2 static and 3 common offers the list holds 5 rows,
     * the static ones at positions 0 and 1.
     */
    private void mergeOffers() {
        List merged = new ArrayList();
        if(_staticOffers != null) {
            merged.addAll(_staticOffers);
        }
        if(_list != null) {
            merged.addAll(_list);
        }
        _mergedList = merged;
    }

    private void selectOffer(Offer offer) {
        // The analytics event is logged before navigating away to the search for this offer.
        logSelectOfferAnalytics(offer);
        _flow.goSearch(offer);
    }

    private void selectStaticOffer(StaticOffer offer) {
        //Si la url redirect es una página web la abrimos en una web view
        if (Patterns.WEB_URL.matcher(offer.getUrlRedirect()).matches()) {
            openWebView(offer.getUrlRedirect(), offer.getDetailTitle());
        } else {
            //Si no es una página Web abrimos un dialog con el detail description
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            StaticOfferDialog newFragment = new StaticOfferDialog(offer);
            newFragment.show(ft, "soDialog");
        }

    }

    private void logSelectOfferAnalytics(Offer offer) {
        Bundle data = new Bundle();
        // The offer ID is sent as a double value in the event bundle.
        data.putDouble("offer_id", offer.getId());
        data.putString("offer_name", offer.getDescription());
        AnalyticsLog.logEvent(getString(R.string.analytics_event_click_offers_list_item), data);
    }

    private void openWebView(String url, String title){
        Bundle args = new Bundle();
        args.putString("url", url);
        WebViewFragment webViewFragment = new WebViewFragment();
        webViewFragment.setArguments(args);
        // A blank detail title falls back to the offers list title.
        if(StringUtils.isNotBlank(title)) {
            _flow.go(webViewFragment, title);
        } else {
            _flow.go(webViewFragment, getString(R.string.offers_list_title));
        }
        // The same bundle is reused for the analytics event, so the event carries the opened URL.
        AnalyticsLog.logEvent(getString(R.string.analytics_event_click_promotion), args);
    }

    private void getOffers() {
        // Resets all shared state and raises both getting flags before any request, so no callback
        // can render a half-loaded list.
        _flow.showProgress(true);
        _list = null;
        _staticOffers = null;
        error = false;
        errorStatic = false;
        gettingOffers = true;
        gettingStaticOffers = true;

        //Obtenemos primero el status que nos indica si mostrar o no las ofertas estaticas.
        BusinessModel.getInstance(getFlow(), getActivity().getBaseContext()).getAppOffersStatus(new ModelServiceResponse<AppOffersStatus>() {
            @Override
            public void onSuccess(AppOffersStatus response) {
               // A screen left meanwhile has no activity left to load into.
               if (!isAdded()) return;
               // A null status is replaced with a default AppOffersStatus object rather than
               // treated as an error.
               if(response == null) {
                   appOffersStatus = new AppOffersStatus();
               } else {
                   appOffersStatus = response;
               }

                // Static offers are started first because, when they are disabled,
                // loadStaticOffers clears its flag at once, and the common offers result can then
                // render alone.
                loadStaticOffers();
                loadCommonOffers();
            }

            @Override
            public void onError(String message) {
                if (!isAdded()) return;
                // When the status can't be read, static offers are treated as disabled and only
                // the common offers load.
                appOffersStatus = new AppOffersStatus();
                appOffersStatus.setStaticOffersEnabled(false);
                loadStaticOffers();
                loadCommonOffers();
            }
        });

    }

    private void loadCommonOffers(){

        // The agency name comes from the environment manager and selects which offers the service
        // returns.
        String agencyname = ((MainApplication)getActivity().getApplication()).getEnvironmentManager().getResourceString(EnvironmentVariables.AgencyName);
        BusinessModel.getInstance(getFlow(), getActivity().getBaseContext())
                .getOffers(agencyname, new ModelServiceResponse<List<Offer>>() {
                    @Override
                    public void onSuccess(final List<Offer> result) {
                        if (!isAdded()) return;

                        // A pushed rule ID is consumed on the first match: it is cleared, the
                        // search opens for that offer, and the method returns before any image
                        // download, so the list is not built on this path. With no match the rule
                        // ID is kept and the list loads normally.
                        if(_pushRuleId != null) {
                            if(result != null) {
                                for(Offer offer : result) {
                                    if(_pushRuleId.equals(offer.getRuleId())) {
                                        _pushRuleId = null;
                                        selectOffer(offer);
                                        return;
                                    }
                                }
                            }
                        }

                        // One carrier URL per offer, duplicates included; the download task skips
                        // URLs already cached, so repeated carriers are fetched once.
                        List<String> imageUrls = new ArrayList<>();
                        for (Offer offer : result) {
                            imageUrls.add(offer.getCarrierURL());
                        }
                        //Se descargan en background todas las imagenes de las ofertas en caché
                        new DownloadImageTask(imageUrls,
                                (MainApplication) getActivity().getApplication(),
                                new ModelServiceResponse<Boolean>() {
                                    // The download task calls back from its background thread, so
                                    // list updates and rendering are posted to the UI thread through
                                    // the list view, which drops them once the screen is left.
                                    @Override
                                    public void onSuccess(Boolean response) {

                                        //Se llama a la función populateOffers en el UI thread
                                        _offersListView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // _list is set only after the images are cached, so
                                                // every rendered row can take its bitmap from the
                                                // cache.
                                                _list = result;
                                                gettingOffers = false;
                                                populateOffers();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(String message) {
                                        //Se llama a la función populateOffers en el UI thread
                                        _offersListView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // _list is not set here, so the common offers are
                                                // left out, and error stays false, so no error
                                                // message appears for this failure.
                                                gettingOffers = false;
                                                populateOffers();
                                            }
                                        });
                                    }
                                }).execute();
                    }

                    @Override
                    public void onError(String message) {
                        // The error flag lets populateOffers show the message if the static offers
                        // also failed or are disabled.
                        gettingOffers = false;
                        error = true;
                        populateOffers();
                    }
                });
    }

    private void loadStaticOffers(){

        // When disabled, no request is made and errorStatic stays false; populateOffers counts
        // this case as a failed static request.
        if(appOffersStatus.isStaticOffersEnabled()) {
            BusinessModel.getInstance(getFlow(), getActivity().getBaseContext())
                .getStaticOffers((MainApplication) getActivity().getApplication(), new ModelServiceResponse<List<StaticOffer>>() {
                    @Override
                    public void onSuccess(final List<StaticOffer> result) {
                        if (!isAdded()) return;

                        //Si no hay resultados se muestra la lista sin ofertas estáticas
                        if (result == null) {
                            // A null result is not an error: errorStatic stays false.
                            gettingStaticOffers = false;
                            populateOffers();
                        } else {
                            // One banner URL per static offer, cached before the list is rendered.
                            List<String> staticOfferImageURLs = new ArrayList<>();
                            for (StaticOffer staticOffer : result) {
                                staticOfferImageURLs.add(staticOffer.getUrlBanner());
                            }

                            //Se descargan en background todas las imagenes de las ofertas estaticas en caché
                            new DownloadImageTask(staticOfferImageURLs,
                                            (MainApplication) getActivity().getApplication(),
                                            new ModelServiceResponse<Boolean>() {
                                                @Override
                                                public void onSuccess(Boolean response) {
                                                    //Se llama a la función populateOffers en el UI thread
                                                    _offersListView.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Assigned only after the banners are cached, as
                                                            // with the common offers.
                                                            _staticOffers = result;
                                                            gettingStaticOffers = false;
                                                            populateOffers();
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onError(String message) {
                                                    //Se llama a la función populateOffers en el UI thread
                                                    _offersListView.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            gettingStaticOffers = false;
                                                            populateOffers();
                                                        }
                                                    });
                                                }
                                            }).execute();
                        }
                    }

                    @Override
                    public void onError(String message) {
                        // errorStatic is set before populateOffers reads it.
                        errorStatic = true;
                        gettingStaticOffers = false;
                        populateOffers();
                    }
                });
        } else {
            gettingStaticOffers = false;
        }
    }

    /**
     * Renders _mergedList, choosing the row layout from each element's type: Offer rows show
     * discount, stops, dates and carrier image, StaticOffer rows show only a banner.
     */
    public class OffersAdapter extends BaseAdapter {

        private MainApplication _mainApp;

        public OffersAdapter() {
            _mainApp = ((MainApplication)getActivity().getApplication());
        }

        @Override
        public int getCount() {
            return _mergedList.size();
        }

        @Override
        public Object getItem(int position) {
            return _mergedList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as IDs; they change whenever the list is rebuilt.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getActivity().getBaseContext());
            View itemView = convertView;

            //Adapter para Ofertas
            if(_mergedList.get(position) instanceof Offer) {
                itemView = inflater.inflate(R.layout.item_offer, null);

                Holder holder = new Holder();

                holder.discount_percentage_fixed = itemView.findViewById(R.id.offers_item_discount);
                holder.discount_exaplanation = itemView.findViewById(R.id.offers_item_discount_exaplanation);
                holder.passengers_qty = itemView.findViewById(R.id.offers_item_discount_passengers);
                holder.company_img = itemView.findViewById(R.id.offers_item_company_img);
                holder.arrow_places = itemView.findViewById(R.id.offers_item_arrow_places);
                holder.departure = itemView.findViewById(R.id.offers_item_departure);
                holder.arrive = itemView.findViewById(R.id.offers_item_arrive);
                holder.date_range = itemView.findViewById(R.id.offers_item_date_range);

                final Offer offer = (Offer) _mergedList.get(position);

                // The click listener reads the offer back from the view tag rather than from the
                // loop variable.
                itemView.setTag(offer);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Offer offer = (Offer) view.getTag();
                        selectOffer(offer);
                    }
                });

                //Descuento
                holder.discount_percentage_fixed.setText(offer.getDiscountText());
                holder.discount_exaplanation.setText(getResources().getString(R.string.offers_list_item_discount));

                //Cantidad de pasajeros
                if (offer.getQuantityDiscount() > 1) {
                    holder.passengers_qty.setText(String.format(
                            getResources().getString(R.string.offers_list_item_passengers_qty),
                            offer.getQuantityDiscount())
                    );
                    holder.passengers_qty.setVisibility(View.VISIBLE);
                } else {
                    holder.passengers_qty.setVisibility(View.GONE);
                }

                //Imagen compania
                holder.company_img.setImageBitmap(_mainApp.getServiceImage(offer.getCarrierURL()));

                //Ubicaciones
                final Parada departure = offer.getPlaceDeparture();
                final Parada arrival = offer.getPlaceArrival();
                // With both stops the two names show plainly with the arrow between them; with
                // only a departure it uses the "from" format and hides the arrow; a missing
                // departure hides its text and the arrow.
                if(departure != null) {
                    if(arrival == null) {
                        holder.departure.setText(String.format(getResources().getString(R.string.offers_list_item_from), departure.getDescripcion()));
                    }else {
                        holder.departure.setText(departure.getDescripcion());
                    }
                } else {
                    holder.departure.setVisibility(View.GONE);
                    holder.arrow_places.setVisibility(View.GONE);
                }
                if(arrival != null) {
                    // With only an arrival it uses the "to" format and takes the full row width
                    // with margins of 0 left and 5 on the other sides, in pixels; a missing
                    // arrival hides its text and the arrow.
                    if(departure == null) {
                        holder.arrive.setText(String.format(getResources().getString(R.string.offers_list_item_to), arrival.getDescripcion()));
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(0,5,5,5);
                        holder.arrive.setLayoutParams(layoutParams);
                    } else{
                        holder.arrive.setText(arrival.getDescripcion());
                    }
                } else {
                    holder.arrive.setVisibility(View.GONE);
                    holder.arrow_places.setVisibility(View.GONE);
                }

                //Fecha
                List<Long> dates = offer.getPurchaseableDates();
                // The first and last entries give the start and end; two or more dates show a "dd
                // MMM" range, a single date shows one "dd MMMM" day, and an empty list leaves the
                // text blank.
                if(dates.size()>0) {
                    Calendar dateStart =  DateUtils.getDateFromMilis(dates.get(0));
                    Calendar dateEnd = DateUtils.getDateFromMilis(dates.get(dates.size()-1));
                    if(dates.size()>1){
                        holder.date_range.setText(String.format(getResources().getString(R.string.offers_list_item_date_range),
                                                DateUtils.formatDate(dateStart, "dd MMM"), DateUtils.formatDate(dateEnd, "dd MMM")));
                    } else {
                        holder.date_range.setText(String.format(getResources().getString(R.string.offers_list_item_date_one_day),
                                DateUtils.formatDate(dateStart, "dd MMMM")));
                    }
                } else {
                    holder.date_range.setText("");
                }

                //Usamos dos bloques para calcular que bloque está mas alto y usar su alto como mínimo para ambos bloques
                holder.layout_left = itemView.findViewById(R.id.offers_item_layout_left);
                holder.layout_right = itemView.findViewById(R.id.offers_item_layout_right);
                final View itemLayout = itemView;
                // The Handler is created on the thread calling getView and the task is posted to
                // run after the current pass, when the two blocks have measured heights. With left
                // 120 and right 150 the left block gets a minimum of 150; equal heights change
                // nothing.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        View vLeft = itemLayout.findViewById(R.id.offers_item_layout_left);
                        View vRight = itemLayout.findViewById(R.id.offers_item_layout_right);
                        int altoLeft = vLeft.getMeasuredHeight();
                        int altoRight = vRight.getMeasuredHeight();
                        if (altoLeft < altoRight) {
                            vLeft.setMinimumHeight(altoRight);
                        } else if (altoLeft > altoRight) {
                            vRight.setMinimumHeight(altoLeft);
                        }
                    }
                });
            }
            //Adapter para static offers
            else if(_mergedList.get(position) instanceof StaticOffer) {

                // Static offer rows show only the cached banner image, and a tap is handled by
                // selectStaticOffer.
                itemView = inflater.inflate(R.layout.item_static_offer, null);

                HolderStaticOffer holder = new HolderStaticOffer();
                holder.img = itemView.findViewById(R.id.static_offer_item_img);

                final StaticOffer staticOffer = (StaticOffer) _mergedList.get(position);

                itemView.setTag(staticOffer);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StaticOffer offer = (StaticOffer) view.getTag();
                        selectStaticOffer(offer);
                    }
                });

                holder.img.setImageBitmap(_mainApp.getServiceImage(staticOffer.getUrlBanner()));
            }

            return itemView;
        }

        public class HolderStaticOffer {
            ImageView img;
        }

        public class Holder {
            TextView discount_percentage_fixed, discount_exaplanation, passengers_qty;
            ImageView company_img, arrow_places;
            TextView departure;
            TextView arrive;
            TextView date_range;
            View layout_left, layout_right;
        }
    }

    /**
     * Downloads the given image URLs on a background thread into the application's image cache,
     * then reports through the response handler on that same background thread.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Boolean> {

        List imageUrls;
        MainApplication mainApp;
        ModelServiceResponse handler;

        public DownloadImageTask(List imagesUrls, MainApplication mainApplication, ModelServiceResponse responseHandler){
            imageUrls = imagesUrls;
            mainApp = mainApplication;
            handler = responseHandler;
        }

        protected Boolean doInBackground(String... urls) {

            try {
                // Iterates the list passed to the constructor, not the execute() arguments.
                for (String url : (List<String>)imageUrls) {
                    // Cached URLs are skipped, so each image is downloaded at most once per run of
                    // this loop.
                    if (!mainApp.hasServiceImage(url)) {
                        // The try-with-resources closes the stream, and a failed image is logged
                        // and skipped so the rest still download.
                        try (InputStream is = new URL(url).openConnection().getInputStream()) {
                            Bitmap bmp = BitmapFactory.decodeStream(is);
                            mainApp.setServiceImage(url, bmp);
                        } catch (Exception e) {
                            AppLog.e("Offers", "Error downloading Image", e);
                        }
                    }
                }
                // onSuccess is reached after the loop even if some images failed; onError only
                // runs when something outside the per-image catch throws.
                handler.onSuccess(null);

            } catch (Exception e) {
                AppLog.e("BussinesModel", "downloadServiceImages", e);
                e.printStackTrace();
                handler.onError(null);
            }

            return true;
        }

    }
}
