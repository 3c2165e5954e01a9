package com.melsatro.view.fragments.triplist;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsatro.MainApplication;
import com.melsatro.R;
import com.melsatro.adapters.TripsAdapter;
import com.melsatro.databinding.FragmentTripBinding;
import com.melsatro.entities.Trip;
import com.melsatro.http.responses.BannerModel;
import com.melsatro.model.BusinessModel;
import com.melsatro.model.ModelServiceResponse;
import com.melsatro.navigation.SimpleFlow;
import com.melsatro.utils.UIUtils;
import com.melsatro.view.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Representa el fragmento que desplegará los viajes del usuario
 */
public class TripsFragment extends BaseFragment<SimpleFlow> {

    private TripFragmentViewModel viewModel;
    private ArrayList _list;
    private FragmentTripBinding binding;

    /* #region Eventos de inicialización */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps this fragment instance, and so its fields such as _list, across configuration
        // changes of the host activity.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new binding and view model are created on every view creation, even when the fragment
        // instance itself is retained.
        binding = FragmentTripBinding.inflate(LayoutInflater.from(getContext()));
        viewModel = new TripFragmentViewModel();

        setupView(savedInstanceState);
        setupObservable();
        viewModel.checkMessageBanner();
        return binding.getRoot();
    }

    /**
     * Inicializa la vista y el modelo
     *
     * @param savedInstanceState bundle de datos para restauración del fragment
     */
    private void setupView(Bundle savedInstanceState) {
        binding.tripsListTopMessage.setText(Html.fromHtml(getString(R.string.trip_list_top_message)));
        binding.tripsListTopMessage.setMovementMethod(LinkMovementMethod.getInstance());

        // Only a fresh creation requests the trips. A restore reads the list saved under "trips"
        // and makes no request.
        if (savedInstanceState == null) {
            // Muestra la progress bar y hace la request de obtención de los viajes
            _flow.showProgress(true);
            // The progress bar shown above is hidden again on both the success and the error path.
            BusinessModel.getInstance(_flow, getActivity().getBaseContext()).getTrips((MainApplication) getActivity().getApplication(), false, new ModelServiceResponse<List>() {

                @Override
                public void onSuccess(List list) {
                    // Si hay un viaje pendiente de reembolso se selecciona directamente y no se muestra la lista
                    Trip trip = ((MainApplication) getActivity().getApplication()).getRefundTrip();
                    // A pending refund trip takes priority. It is cleared from the application
                    // first, so it opens only once, and the detail screen opens without building
                    // the list.
                    if (trip != null) {
                        ((MainApplication) getActivity().getApplication()).setRefundTrip(null);
                        selectTrip(trip);
                    } else {
                        // En caso de ser correcto se mostrarán los viajes
                        if (list != null) {
                            // The result is copied into an ArrayList because onSaveInstanceState
                            // stores it with putParcelableArrayList, so the elements must be
                            // Parcelable.
                            _list = new ArrayList(list);
                            showTrips();
                        }
                        // De lo contrario se mostrará un mensaje de error
                        else {
                            // A null result is treated as an empty list, so the no-trips message
                            // and the error are both shown.
                            _list = new ArrayList();
                            showTrips();
                            UIUtils.showError(TripsFragment.this, null, getString(R.string.trip_list_service_error));
                        }
                    }
                    _flow.showProgress(false);
                }

                @Override
                public void onError(String error) {
                    // Muestra el mensaje de error y la lista actual
                    UIUtils.showError(TripsFragment.this, null, getString(R.string.trip_list_service_error));
                    // _list is left as it was, so on a first load it is still null and showTrips
                    // shows the no-trips message.
                    showTrips();
                    _flow.showProgress(false);

                }

            });
        } else {
            // Restaura la lista de viajes
            _list = savedInstanceState.getParcelableArrayList("trips");
            showTrips();
        }
    }

    private void setupObservable() {
        viewModel.getMessageLoadLiveData().observe(getViewLifecycleOwner(), (loaded) -> {
                    // Only a true value shows the banner. False leaves its visibility unchanged.
                    if (loaded) {
                        binding.bannerMessageView.setup(
                                new BannerModel(viewModel.getMessage().getContent(),
                                        viewModel.getMessage().getMessage(),
                                        viewModel.getMessage().getBackGroundColor()));
                        binding.bannerMessageView.setVisibility(View.VISIBLE);
                    }
                }
        );
    }

    /**
     * Guarda la lista de viajes en el estado de la vista.
     *
     * @param savedInstanceState bundle de datos a guardar.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The key must match the one read back in setupView.
        savedInstanceState.putParcelableArrayList("trips", _list);
    }

    /* #endregion */

    /* #region Lista de viajes */

    /**
     * Muestra el listado de viajes o en caso de que esté vacío o sea <b>null</b> muestra el mensaje de que no hay viajes.
     */
    private void showTrips() {

        // A null list and an empty list both take the no-trips branch.
        if (_list != null && _list.size() > 0) {
            // Crea el adaptador configurando la actividad, lista y la acción de selección de la lista.
            TripsAdapter adapter = new TripsAdapter(getActivity(), _list, TripsFragment.this);
            binding.tripsList.setAdapter(adapter);

            binding.tripsList.setVisibility(View.VISIBLE);
            binding.tripsListNoTrips.setVisibility(View.GONE);
        } else {
            // Ninguno encontrado, mostramos el mensaje de que no hay viajes y ocultamos el listado
            binding.tripsList.setVisibility(View.GONE);
            binding.tripsListMainContainer.setBackgroundResource(R.color.form_field_background);
            binding.tripsListNoTrips.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Acci&oacute;n avisada desde la lista
     * para que se realice la selección de un viaje y navegue al fragmento de detalles
     *
     * @param row detalles del viaje seleccionado
     */
    public void selectTrip(Trip row) {
        _flow.go(new TripsDetailFragment(), getString(R.string.trip_detail_title), row);

    }

    /* #endregion */
}
