/*
 * Loads the user's trips by form-posting a MisViajesRequest to MisViajes3. Each Viajes entry
 * becomes a Trip with its passengers, departure and arrival stops, dates and ticket details. Every
 * trip gets the same refund flag from the top-level DevolverVisible, which is false when absent.
 * Nearly every field uses a throwing getter, so a missing key or bad date in any trip fails the
 * whole parse rather than skipping that trip. Returns null when validResponse rejects the reply.
 */
package com.melsatro.http;

import android.content.Context;
import android.text.TextUtils;

import com.melsatro.entities.Parada;
import com.melsatro.entities.Trip;
import com.melsatro.entities.TripPerson;
import com.melsatro.http.Base.BaseServiceResponse;
import com.melsatro.http.Base.HttpAsyncResponse;
import com.melsatro.http.requests.MisViajesRequest;
import com.melsatro.utils.DateUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MisViajes extends BaseService {

    public MisViajes(Context ctx) {
        super(ctx);
        setResource("MisViajes3");
    }

    public void execute(MisViajesRequest misViajesRequest, BaseServiceResponse response) {
        setPostForm(misViajesRequest);
        super.execute(response, HttpAsyncResponse.ResponseType.Json);
    }

    @Override
    protected List prepareResponse(HttpAsyncResponse rawResponse) throws ParseException, JSONException {
        JSONObject jsonResponse = super.validResponse(rawResponse);

        if (jsonResponse == null) {
            return null;
        }

        List trips = new ArrayList();
        JSONArray jsonTrips = jsonResponse.getJSONArray("Viajes");
        // Defaults to false so that replies without DevolverVisible still parse.
        boolean isRefundVisible = false;

        if(jsonResponse.has("DevolverVisible")){
            isRefundVisible = jsonResponse.getBoolean("DevolverVisible");
        }

        for (int i = 0; i < jsonTrips.length(); i++) {
            Trip trip = new Trip();
            trip.setRefundEnabled(isRefundVisible);

            List passengers = new ArrayList();

            JSONObject jsonTrip = jsonTrips.getJSONObject(i);
            JSONArray jsonPassengers = jsonTrip.getJSONArray("Pasajeros");

            for (int j = 0; j < jsonPassengers.length(); j++) {
                JSONObject jsonPassenger = jsonPassengers.getJSONObject(j);

                TripPerson tripPerson = new TripPerson();

                tripPerson.setId(jsonPassenger.getLong("IdPasajero"));
                tripPerson.setDniType(jsonPassenger.getInt("IdTipoDocumento"));
                tripPerson.setDniTypeDescription(jsonPassenger.getString("DescripTipoDoc"));
                tripPerson.setDni(jsonPassenger.getString("NroDocumento"));
                tripPerson.setFirstName(jsonPassenger.getString("Nombre"));
                tripPerson.setLastName(jsonPassenger.getString("Apellido"));
                // Asiento is read as an int and stored as its decimal string, e.g. 12 becomes
                // "12".
                tripPerson.setSeatNumber(String.valueOf(jsonPassenger.getInt("Asiento")));
                // The external id comes from the enclosing trip's IdTransaccion, so all passengers
                // of one trip share it.
                tripPerson.setExternalId(jsonTrip.getLong("IdTransaccion"));
                tripPerson.setRoundTrip(jsonPassenger.getInt("EsIdaVuelta"));
                tripPerson.setTicketIdentifier(jsonPassenger.getString("Identificador"));
                tripPerson.setStatus(jsonPassenger.getString("Estado"));
                // Any nonzero PuedeReenviar counts as true, e.g. 2 gives true and 0 gives false.
                tripPerson.setCanResend(jsonPassenger.getInt("PuedeReenviar") == 0 ? false : true);
                tripPerson.setNationality(jsonPassenger.getString("Nacionalidad"));

                passengers.add(tripPerson);
            }

            trip.setPassengers(passengers);

            // Trip ids are 1-based positions in the reply, not server ids. The first trip gets 1,
            // and the ids shift if the server changes the order.
            trip.setId(i + 1);
            // IdTransaccion is read as a long here and again as a string for setTransactionId
            // below. Both reads must succeed.
            trip.setTicketId(jsonTrip.getLong("IdTransaccion"));

            Parada departurePlace = new Parada();

            departurePlace.setId(jsonTrip.getLong("IdOrigen"));
            departurePlace.setDescripcion(jsonTrip.getString("DescripOrigen"));
            departurePlace.setPartido(jsonTrip.getString("PartidoOrigen"));
            departurePlace.setProvincia(jsonTrip.getString("ProvinciaOrigen"));
            departurePlace.setPais(jsonTrip.getString("PaisOrigen"));
            departurePlace.setOrden(jsonTrip.getInt("OrdenOrigen"));

            String departurePlaceLatitude = jsonTrip.getString("LatitudOrigen");

            // Coordinates may use a comma as the decimal separator: "-34,6037" becomes -34.6037.
            // An empty string leaves the latitude unset, while a non-numeric value throws
            // NumberFormatException.
            if (!TextUtils.isEmpty(departurePlaceLatitude)) {
                departurePlace.setLatitude(Double.parseDouble(departurePlaceLatitude.replace(',', '.')));
            }

            String departurePlaceLongitude = jsonTrip.getString("LongitudOrigen");

            if (!TextUtils.isEmpty(departurePlaceLongitude)) {
                departurePlace.setLongitude(Double.parseDouble(departurePlaceLongitude.replace(',', '.')));
            }

            trip.setDeparturePlace(departurePlace);

            Parada arrivalPlace = new Parada();

            arrivalPlace.setId(jsonTrip.getLong("IdDestino"));
            arrivalPlace.setDescripcion(jsonTrip.getString("DescripDestino"));
            arrivalPlace.setPartido(jsonTrip.getString("PartidoDestino"));
            arrivalPlace.setProvincia(jsonTrip.getString("ProvinciaDestino"));
            arrivalPlace.setPais(jsonTrip.getString("PaisDestino"));
            arrivalPlace.setOrden(jsonTrip.getInt("OrdenDestino"));

            String arrivalPlaceLatitude = jsonTrip.getString("LatitudDestino");

            // Same comma-to-dot handling as the departure coordinates. Empty values leave the
            // arrival latitude and longitude unset.
            if (!TextUtils.isEmpty(arrivalPlaceLatitude)) {
                arrivalPlace.setLatitude(Double.parseDouble(arrivalPlaceLatitude.replace(',', '.')));
            }

            String arrivalPlaceLongitude = jsonTrip.getString("LongitudDestino");

            if (!TextUtils.isEmpty(arrivalPlaceLongitude)) {
                arrivalPlace.setLongitude(Double.parseDouble(arrivalPlaceLongitude.replace(',', '.')));
            }

            trip.setArrivalPlace(arrivalPlace);

            // Both dates use the MM/dd/yyyy HH:mm pattern with the same -3 argument to
            // DateUtils.parseDate. A value in another format surfaces as a ParseException from
            // prepareResponse.
            trip.setDepartureDate(DateUtils.parseDate(jsonTrip.getString("FechaHoraPartida"), "MM/dd/yyyy HH:mm", -3));
            trip.setArrivalDate(DateUtils.parseDate(jsonTrip.getString("ArriboEstimado"), "MM/dd/yyyy HH:mm", -3));

            trip.setCompanyImageURL(jsonTrip.getString("URL_Logo"));
            trip.setQuality(jsonTrip.getString("DescripCalidad"));
            trip.setMercadoPagoCode(jsonTrip.getString("NroMercadoPago"));
            trip.setTransactionId(jsonTrip.getString("IdTransaccion"));
            // RecibeEticket follows the PuedeReenviar rule: zero is false and any other value is
            // true.
            trip.setAcceptEticket(jsonTrip.getInt("RecibeEticket") == 0 ? false : true);

            trips.add(trip);
        }

        return trips;
    }
}
