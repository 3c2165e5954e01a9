/*
 * Coordinates the app's booking and trip data work: most public methods build a request object,
 * run one HTTP service call, and pass the outcome to a callback, with some results cached in
 * SQLite or StoredPreferences. A booking run goes through searchTickets, searchTicketsInternal,
 * getPlano, asientoBloquear, agregarPasajeros and getPreSellInfo or aplicarCodigo. All of these
 * read and write one SearchModel, whose current step picks the going or return leg. Seats already
 * blocked are released through asientoDesbloquear before a new search, seat plan or block, and the
 * next call then runs from that release's callback.
 */
package com.melsatro.model;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.melsatro.MainApplication;
import com.melsatro.R;
import com.melsatro.db.DbHelper;
import com.melsatro.db.StoredPreferences;
import com.melsatro.db.dao.ParadaDao;
import com.melsatro.db.dao.ParadaFrecuenteDao;
import com.melsatro.db.dao.TripDao;
import com.melsatro.entities.AppOffersStatus;
import com.melsatro.entities.BloqueoDatos;
import com.melsatro.entities.Forecast;
import com.melsatro.entities.Manifiesto;
import com.melsatro.entities.Offer;
import com.melsatro.entities.OfferCompanyDates;
import com.melsatro.entities.Parada;
import com.melsatro.entities.ParadaFrecuente;
import com.melsatro.entities.Pasajero;
import com.melsatro.entities.PreVenta;
import com.melsatro.entities.ResultadoDevolucion;
import com.melsatro.entities.SearchModel;
import com.melsatro.entities.SearchResult;
import com.melsatro.entities.ServiceSeats;
import com.melsatro.entities.ServicesListResult;
import com.melsatro.entities.Servicio;
import com.melsatro.entities.ServicioInfo;
import com.melsatro.entities.TarifaPromo;
import com.melsatro.entities.TextosAuxiliares;
import com.melsatro.entities.Trip;
import com.melsatro.entities.Voucher;
import com.melsatro.entities.enums.EnvironmentVariables;
import com.melsatro.entities.enums.ServiceDirection;
import com.melsatro.http.Base.BaseOkHttpService;
import com.melsatro.http.Base.BaseServiceResponse;
import com.melsatro.http.DescuentosComunidadesPorId;
import com.melsatro.http.EstadoOfertas;
import com.melsatro.http.GenerarUsuarioSessionId;
import com.melsatro.http.MisViajes;
import com.melsatro.http.ParadasTraer;
import com.melsatro.http.PasajeroAgregar;
import com.melsatro.http.Reenviar;
import com.melsatro.http.ReglasActivasAgencia;
import com.melsatro.http.ServicioBloquearPorId;
import com.melsatro.http.ServicioDesBloquearPorId;
import com.melsatro.http.ServicioInfoTraerPorId;
import com.melsatro.http.ServicioManifestoAuxiliaresPorId;
import com.melsatro.http.ServicioPlanoTraerPorId;
import com.melsatro.http.ServiciosTraerApp;
import com.melsatro.http.StaticOffers;
import com.melsatro.http.TarifasCalcularPorId;
import com.melsatro.http.TextosWeb;
import com.melsatro.http.VerificarAplicarPromo;
import com.melsatro.http.VoucherBuscarPorId2;
import com.melsatro.http.VoucherDevolverPorId;
import com.melsatro.http.WeatherForecast;
import com.melsatro.http.requests.BaseSessionData;
import com.melsatro.http.requests.CalidadItem;
import com.melsatro.http.requests.CalidadesRM;
import com.melsatro.http.requests.EmpresaItem;
import com.melsatro.http.requests.EmpresasRM;
import com.melsatro.http.requests.EstadoOfertasRequest;
import com.melsatro.http.requests.IdReglaRM;
import com.melsatro.http.requests.MisViajesRequest;
import com.melsatro.http.requests.PasajeroAgregarRequest;
import com.melsatro.http.requests.PreVentaPromoRequest;
import com.melsatro.http.requests.ReducedDatoPasajero;
import com.melsatro.http.requests.ReducedPasajeroInfo;
import com.melsatro.http.requests.ReenviarRequest;
import com.melsatro.http.requests.ReglasActivasAgenciaRequest;
import com.melsatro.http.requests.ReglasItem;
import com.melsatro.http.requests.ServiceBlockRequest;
import com.melsatro.http.requests.ServiceGoingReturnSessionRequest;
import com.melsatro.http.requests.ServiceSessionRequest;
import com.melsatro.http.requests.ServicioInfoTraerPorIdRequest;
import com.melsatro.http.requests.ServicioItem;
import com.melsatro.http.requests.ServiciosRM;
import com.melsatro.http.requests.ServiciosTraerAppRequest;
import com.melsatro.http.requests.StaticPromotionsRequest;
import com.melsatro.http.requests.TarifasCalcularPorIdRequest;
import com.melsatro.http.requests.TextosWebRequest;
import com.melsatro.http.requests.VoucherBuscarPorId2Request;
import com.melsatro.http.requests.VoucherDevolverPorIdRequest;
import com.melsatro.http.requests.WeatherForecastRequest;
import com.melsatro.http.responses.PasajeroAgregarResponse;
import com.melsatro.http.responses.PasajeroServiceResponse;
import com.melsatro.http.responses.PlanoResponse;
import com.melsatro.navigation.BaseFlow;
import com.melsatro.utils.AppLog;
import com.melsatro.utils.DateUtils;
import com.melsatro.utils.DeviceUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BusinessModel {
  /**
   * Screen flow used to show and hide the progress indicator; getWeather checks it for null,
   * DownloadImagesTask does not.
   */
  private BaseFlow _flow;
  /**
   * Context used to build every request, open the database, read preferences and show toasts.
   */
  private Context _ctx;
  /**
   * Time of the last successful trips download. It is static, so every instance shares it even
   * though getInstance builds a new object on each call; getTrips reads it to decide whether the
   * trips table is fresh enough.
   */
  private static Calendar _lastGetTripsDate;

  /**
   * Fills MainApplication's logo cache for a service list off the main thread, then hands the
   * whole list result to the handler on the main thread.
   */
  private class DownloadImagesTask extends AsyncTask<Integer, Integer, List<Servicio>> {
    private ServicesListResult _servicesListResult;
    private List<Servicio> _services;
    MainApplication _mainApp;
    ModelServiceResponse _handler;

    public DownloadImagesTask(ServicesListResult servicesListResult, MainApplication mainApp,
        ModelServiceResponse handler) {
      _servicesListResult = servicesListResult;
      // The list is taken once here, so doInBackground walks the services as they were when the
      // task was built.
      _services = servicesListResult.getServices();
      _mainApp = mainApp;
      _handler = handler;
    }

    protected List<Servicio> doInBackground(Integer... params) {
      // With no services there is nothing to download; onPostExecute still runs and still reports
      // success with the original result.
      if (_services == null)
        return null;

      try {
        List<String> servicesWithoutLogo = new ArrayList<String>();
        // Downloading Service Images
        for (Servicio service : _services) {
          String logoURL = service.getUrlLogo();

          // Only logos missing from the application cache are fetched, so repeated searches reuse
          // bitmaps already downloaded.
          if (!_mainApp.hasServiceImage(logoURL)) {
            try (InputStream logoStream = new URL(logoURL).openConnection().getInputStream()) {
              Bitmap serviceImage = BitmapFactory.decodeStream(logoStream);

              _mainApp.setServiceImage(logoURL, serviceImage);
            } catch (Exception ex) {
              AppLog.e("Ticket Selection", "Error downloading Service Image", ex);
              // Names are collected once each, so two services of the same transport with bad
              // logos produce one entry in the summary log line.
              if (!servicesWithoutLogo.contains(service.getDescripcionTransporte()))
                servicesWithoutLogo.add(service.getDescripcionTransporte());
            }
          }
        }

        if (servicesWithoutLogo.size() > 0) {
          AppLog.e("Ticket Selection",
              "The following services have no valid image: " + TextUtils.join(", ", servicesWithoutLogo));
        }
      } catch (Exception ex) {
        AppLog.e("BussinesModel", "downloadServiceImages", ex);

        ex.printStackTrace();
      }

      // The returned list is ignored by onPostExecute, which reports the wrapper result received
      // in the constructor instead.
      return _services;
    }

    @Override
    protected void onPostExecute(List<Servicio> result) {
      // Runs on the main thread after the downloads, so the handler gets the services whether or
      // not every logo loaded.
      _flow.showProgress(false);
      _handler.onSuccess(_servicesListResult);
    }
  }

  /**
   * Expands one offer into one offer per company and per discount kind. Each positive discount
   * counts as a kind. With two or more kinds, each gets its own clone from cloneClean(false) with
   * only that discount set again. Example: fixed 100 and percentage 10 with companies A and B
   * gives four offers: A-fixed, A-percent, B-fixed, B-percent. A single kind keeps the master as
   * is. An offer with no company entries yields an empty list.
   */
  public List splitOffers(Offer offerMaster) throws CloneNotSupportedException {
    List<Offer> offersByDiscountType = new ArrayList<>();

    float discountFixed = offerMaster.getDiscountFixed();
    float discountPercentage = offerMaster.getDiscountPercentage();
    float discountBy2 = offerMaster.getDiscountBy2();
    float discountBy3 = offerMaster.getDiscountBy3();
    float discountBy4 = offerMaster.getDiscountBy4();
    int howMuchDiscounts = 0;

    if (discountFixed > 0)
      howMuchDiscounts++;

    if (discountPercentage > 0)
      howMuchDiscounts++;

    if (discountBy2 > 0)
      howMuchDiscounts++;

    if (discountBy3 > 0)
      howMuchDiscounts++;

    if (discountBy4 > 0)
      howMuchDiscounts++;

    // Zero or one positive discount falls to the else branch, so the master offer itself is the
    // only template.
    if (howMuchDiscounts > 1) {
      Offer offerDuplicated;

      if (discountFixed > 0) {
        offerDuplicated = offerMaster.cloneClean(false);
        offerDuplicated.setDiscountFixed(discountFixed);

        offersByDiscountType.add(offerDuplicated);
      }

      if (discountPercentage > 0) {
        offerDuplicated = offerMaster.cloneClean(false);
        offerDuplicated.setDiscountPercentage(discountPercentage);

        offersByDiscountType.add(offerDuplicated);
      }

      if (discountBy2 > 0) {
        offerDuplicated = offerMaster.cloneClean(false);
        offerDuplicated.setDiscountBy2(discountBy2);

        offersByDiscountType.add(offerDuplicated);
      }

      if (discountBy3 > 0) {
        offerDuplicated = offerMaster.cloneClean(false);
        offerDuplicated.setDiscountBy3(discountBy3);

        offersByDiscountType.add(offerDuplicated);
      }

      if (discountBy4 > 0) {
        offerDuplicated = offerMaster.cloneClean(false);
        offerDuplicated.setDiscountBy4(discountBy4);

        offersByDiscountType.add(offerDuplicated);
      }
    } else {
      offersByDiscountType.add(offerMaster);
    }

    List<Offer> duplicatedOffers = new ArrayList<>();

    // Outer loop is by company, so the result is grouped by carrier, with discount variants in the
    // fixed order fixed, percentage, by 2, by 3, by 4.
    for (String companyId : offerMaster.getCompaniesDates().keySet()) {
      for (Offer offer : offersByDiscountType) {
        // Each template is cloned again per company, so the carrier id, dates and URL set below
        // never leak between companies.
        Offer clonedOffer = (Offer) offer.clone();

        clonedOffer.setCarrierId(companyId);

        OfferCompanyDates dates = offerMaster.getCompaniesDates().get(companyId);

        clonedOffer.setPurchaseableDates(dates.getPurchaseableDates());
        clonedOffer.setCarrierURL(dates.getCompanyURL());

        duplicatedOffers.add(clonedOffer);
      }
    }

    return duplicatedOffers;
  }

  /**
   * Private so instances come only through getInstance.
   */
  private BusinessModel(Context ctx, BaseFlow flow) {
    _flow = flow;
    _ctx = ctx;
  }

  /**
   * Returns a fresh object each call; instance fields are not shared between callers, only the
   * static trips timestamp is.
   */
  public static BusinessModel getInstance(BaseFlow flow, Context ctx) {
    return new BusinessModel(ctx, flow);
  }

  /**
   * Cancels every request still registered in the shared static pending map, then empties the map
   * so none of them is cancelled twice.
   */
  public static void cancelAsyncTasks() {
    for (String key : BaseOkHttpService.PendingAsyncTasks.keySet()) {
      BaseOkHttpService.PendingAsyncTasks.get(key).cancelAsync();
    }

    BaseOkHttpService.PendingAsyncTasks.clear();
  }

  /**
   * Serves stops from the local table when they were refreshed less than two days ago and the
   * table is not empty; otherwise downloads them, replaces the table and passes the downloaded
   * list on.
   */
  public void getParadas(Activity act, final BaseServiceResponse handler) {
    StoredPreferences storedPrefs = new StoredPreferences(_ctx);
    Calendar lastUpdate = storedPrefs.getParadasLastUpdate();

    // Two days are added to the stored refresh time, so the local copy counts as fresh while now
    // is still before that sum.
    lastUpdate.add(Calendar.DATE, 2);

    if (lastUpdate.after(DateUtils.getActualDateTime())) {
      SQLiteDatabase db = DbHelper.getWritableDb(_ctx);
      ParadaDao paradaDao = new ParadaDao(db);
      List<Parada> paradas = paradaDao.getAll();

      db.close();

      // An empty or missing local table falls through to the network even inside the two-day
      // window.
      if (paradas != null && paradas.size() > 0) {
        handler.onSuccess(paradas);

        return;
      }
    }

    new ParadasTraer(_ctx).execute(new BaseServiceResponse<List<Parada>>() {
      @Override
      public void onSuccess(List<Parada> paradas) {
        // The refresh time is only stored for a non-empty download, so an empty reply makes the
        // next call try the network again.
        if (paradas != null && paradas.size() > 0) {
          StoredPreferences storedPrefs = new StoredPreferences(_ctx);

          storedPrefs.setParadasLastUpdate(DateUtils.getActualDateTime());
        }

        SQLiteDatabase db = DbHelper.getWritableDb(_ctx);
        ParadaDao paradaDao = new ParadaDao(db);

        // The table is cleared and refilled on every successful call, including an empty one, so
        // it always mirrors the latest server reply.
        paradaDao.deleteAll();
        paradaDao.add(paradas);

        db.close();

        handler.onSuccess(paradas);
      }

      @Override
      public void onError(String error) {
        // A failure shows a generic message to the user and also forwards the error string to the
        // caller.
        Toast.makeText(_ctx, _ctx.getResources().getString(R.string.generic_service_error), Toast.LENGTH_LONG).show();
        handler.onError(error);
      }
    }, new BaseSessionData(_ctx));
  }

  /**
   * Reads the frequent stops stored for one trip type. Any database error is logged and gives
   * null, and the connection is closed in every case.
   */
  public static List<ParadaFrecuente> getParadasFrecuentes(Context ctx,
                                                  String tipoViaje) {
    SQLiteDatabase db = null;

    try {
      db = DbHelper.getReadableDb(ctx);
      ParadaFrecuenteDao pfDao = new ParadaFrecuenteDao(db);

      return pfDao.getAll(tipoViaje);
    } catch (Exception ex) {
      AppLog.e("BusinessModel", "Error getting frequent places", ex);
    } finally {
      if (db != null)
        db.close();
    }

    return null;
  }

  /**
   * Requests the seat plan for the leg being chosen: step 3 is the going leg, any other step the
   * return leg. The leg's chosen seats are dropped first, and any blocked seats on the selected
   * service are released before the plan is fetched.
   */
  public void getPlano(final SearchModel model,
                       final ModelServiceResponse handler) {
    ServiceSessionRequest req = new ServiceSessionRequest(_ctx);
    SearchResult selectedService;

    req.setUsuarioSessionId(model.getSessionId());

    if (model.get_currentStep() == 3) {
      selectedService = model.getSelectedArrive();
      req.setIdServicio(String.valueOf(model.getSelectedArrive().getId()));
      model.set_seatsGoing(null);

      // The selection-changed flag is reset so the chosen service counts as already handled once
      // its plan is requested.
      selectedService.setPreviousSelectionChanged(false);
    } else {
      selectedService = model.getSelectedReturn();
      req.setIdServicio(String.valueOf(model.getSelectedReturn().getId()));
      model.set_seatsReturn(null);

      selectedService.setPreviousSelectionChanged(false);
    }

    ModelBoolResponse onUnblocked = new ModelBoolResponse() {
      @Override
      public void onResult(boolean completed) {
        // The plan is fetched whatever the release result; asientoDesbloquear reports false on
        // failure, and that value is not checked here.
        new ServicioPlanoTraerPorId(_ctx).execute(req, new BaseServiceResponse<PlanoResponse>() {
          @Override
          public void onSuccess(PlanoResponse plano) {
            handler.onSuccess(plano);
          }

          @Override
          public void onError(String error) {
            Toast.makeText(_ctx, _ctx.getResources().getString(R.string.generic_service_error), Toast.LENGTH_LONG)
                .show();
            handler.onError(error);
          }
        });
      }
    };

    // A blocked set on either leg triggers a release of the service chosen for the current leg.
    if (model.get_blockedSeatsGoing() != null || model.get_blockedSeatsReturn() != null) {
      asientoDesbloquear(model, selectedService.getId(), req.getUsuarioSessionId(), onUnblocked);
    } else {
      onUnblocked.onResult(true);
    }
  }

  /**
   * Stamps every given stop with the same current time and stores each as a frequent stop keyed by
   * its code, so the most recent search sorts them.
   */
  public void updateParadasOrder(List<Parada> paradas) {
    Calendar now = DateUtils.getActualDateTime();

    for (Parada p : paradas) {
      p.setLastSearch(now.getTimeInMillis());
    }

    List<ParadaFrecuente> paradasFrecuentes = new ArrayList<>();

    for (Parada p : paradas) {
      paradasFrecuentes.add(new ParadaFrecuente(p.getCodigo(), p.getLastSearch()));
    }

    SQLiteDatabase db = DbHelper.getWritableDb(_ctx);
    ParadaFrecuenteDao pfDao = new ParadaFrecuenteDao(db);

    pfDao.add(paradasFrecuentes);

    db.close();
  }

  /**
   * Fetches details of one service within the model's session; results and errors pass through
   * unchanged.
   */
  public void getServiceInfo(SearchModel model, long targetId,
                             final ModelServiceResponse handler) {
    ServicioInfoTraerPorIdRequest req = new ServicioInfoTraerPorIdRequest(_ctx);

    req.setIdServicio(String.valueOf(targetId));
    req.setUsuarioSessionId(model.getSessionId());

    new ServicioInfoTraerPorId(_ctx).execute(req, new BaseServiceResponse<ServicioInfo>() {
      @Override
      public void onSuccess(ServicioInfo result) {
        handler.onSuccess(result);
      }

      @Override
      public void onError(String error) {
        handler.onError(error);
      }
    });
  }

  /**
   * Fetches community discounts for a going and a return service pair within the model's session,
   * passing the list straight through.
   */
  public void getServiceCommunitiesInfo(SearchModel model, long idOneWayService,
                                        long idReturnService, final ModelServiceResponse handler) {
    ServiceGoingReturnSessionRequest req = new ServiceGoingReturnSessionRequest(_ctx);

    req.setIdServicioIda(String.valueOf(idOneWayService));
    req.setIdServicioVta(String.valueOf(idReturnService));
    req.setUsuarioSessionId(model.getSessionId());

    new DescuentosComunidadesPorId(_ctx).execute(req, new BaseServiceResponse<List>() {
      @Override
      public void onSuccess(List result) {
        handler.onSuccess(result);
      }

      @Override
      public void onError(String error) {
        handler.onError(error);
      }
    });
  }

  /**
   * Starts a ticket search, either within the model's session or after asking the server for a new
   * session id. If that request fails, a local id is built from the current millisecond clock so
   * the search can still run.
   */
  public void searchTickets(final SearchModel model, final ModelServiceResponse handler,
                            final MainApplication mainApp, boolean generateSessionId) {
    if (generateSessionId) {
      getNewSessionId(new ModelServiceResponse<String>() {
        @Override
        public void onSuccess(String response) {
          searchTicketsInternal(model, response, handler, mainApp);
        }

        @Override
        public void onError(String error) {
          // Keeps the last eight digits of the millisecond clock. Example: 1234501234567 becomes
          // "01234567", and the leading zero is replaced below to give "11234567", so the id
          // always has eight digits and never starts with zero.
          String tempSessionId = String.valueOf(DateUtils.getActualDateTime().getTimeInMillis());

          tempSessionId = tempSessionId.substring(tempSessionId.length() - 8, tempSessionId.length());

          if (tempSessionId.startsWith("0"))
            tempSessionId = "1" + tempSessionId.substring(1, 8);

          searchTicketsInternal(model, tempSessionId, handler, mainApp);
        }
      });
    } else {
      searchTicketsInternal(model, model.getSessionId(), handler, mainApp);
    }
  }

  /**
   * Loads the offers active for one agency, passing the list or error through.
   */
  public void getOffers(String agencia, final ModelServiceResponse handler) {
    ReglasActivasAgenciaRequest req = new ReglasActivasAgenciaRequest(_ctx);

    req.setAgencia(agencia);

    new ReglasActivasAgencia(_ctx).execute(req, new BaseServiceResponse<List<Offer>>() {
      @Override
      public void onSuccess(List<Offer> res) {
        handler.onSuccess(res);
      }

      @Override
      public void onError(String error) {
        handler.onError(error);
      }
    });
  }

  /**
   * The three text getters differ only in the text code sent to getTextsInfo.
   */
  public void getTermsAndConditions(final ModelServiceResponse handler) {
    getTextsInfo("CONDIWEB", handler);
  }

  public void getFAQs(final ModelServiceResponse handler) {
    getTextsInfo("DUDASWEB", handler);
  }

  public void getRecomendations(final ModelServiceResponse handler) {
    getTextsInfo("POLITWEB", handler);
  }

  /**
   * Fetches one server text block by its code and passes the result or error through.
   */
  private void getTextsInfo(String target, final ModelServiceResponse handler) {
    TextosWebRequest req = new TextosWebRequest(_ctx);

    req.setTextoWebCodigo(target);

    new TextosWeb(_ctx).execute(req, new BaseServiceResponse<TextosAuxiliares>() {
      @Override
      public void onSuccess(TextosAuxiliares res) {
        handler.onSuccess(res);
      }

      @Override
      public void onError(String error) {
        handler.onError(error);
      }
    });
  }

  /**
   * Builds the service search for one leg and runs it after any seat release. A session id already
   * on the model wins over the one passed in; otherwise the passed id is stored on the model so
   * later calls share it.
   */
  public void searchTicketsInternal(final SearchModel model, String sessionId, final ModelServiceResponse handler,
                                    final MainApplication mainApp) {
    SearchResult selectedService;
    ServiciosTraerAppRequest req = new ServiciosTraerAppRequest(_ctx);

    if (model.getSessionId() != null)
      sessionId = model.getSessionId();
    else
      model.setSessionId(sessionId);

    final String tempSessionId = sessionId;

    // "1" marks a round trip whenever a return date is set, even while the going leg is being
    // searched.
    req.setTipoViaje(model.get_returnDate() != null ? "1" : "0");

    // Going Ticket
    if (model.get_currentStep() == 2) {
      // Step 2 searches the going leg from origin to destination, with "0" as going service id
      // because none is chosen yet.
      req.setFechaViaje(DateUtils.formatDateToService(model.get_arriveDate()));
      req.setIdOrigen(String.valueOf(model.get_origin().getId()));
      req.setIdDestino(String.valueOf(model.get_destiny().getId()));
      req.setSentido(ServiceDirection.GOING);
      req.setIdServicioIda("0");

      // Optional filters by carrier, service list, quality code and offer id are attached only
      // when the model holds them.
      if (model.get_carrierId() != null) {
        EmpresaItem c;
        List<EmpresaItem> items = new ArrayList<>();
        EmpresasRM filter = new EmpresasRM();

        c = new EmpresaItem();

        c.setEmpresa(model.get_carrierId());
        items.add(c);

        filter.setEmpresas(items);
        req.setEmpresasRM(filter);
      }

      if (model.get_services() != null) {
        ServicioItem s;
        List<ServicioItem> items = new ArrayList<>();
        ServiciosRM filter = new ServiciosRM();

        for (String service : model.get_services()) {
          s = new ServicioItem();

          s.setServicio(service);

          items.add(s);
        }

        filter.setServicios(items);
        req.setServiciosRM(filter);
      }

      if (!TextUtils.isEmpty(model.get_qualityCode())) {
        CalidadItem c;
        List<CalidadItem> items = new ArrayList<>();
        CalidadesRM filter = new CalidadesRM();

        c = new CalidadItem();
        c.setCalidad(model.get_qualityCode());
        items.add(c);

        filter.setCalidades(items);
        req.setCalidadesRM(filter);
      }

      // Only a positive offer id adds a rule filter; zero or negative means no offer was picked.
      if (model.get_offerId() > 0) {
        ReglasItem s;
        List<ReglasItem> items = new ArrayList<>();
        IdReglaRM filter = new IdReglaRM();

        s = new ReglasItem();

        s.setRegla(String.valueOf(model.get_offerId()));

        items.add(s);
        filter.setReglas(items);
        req.setIdReglaRM(filter);
      }

      // The previous going choice is kept for the release step, then cleared with its seats so a
      // new service must be picked.
      selectedService = model.getSelectedArrive();
      model.setSelectedArrive(null);
      model.set_seatsGoing(null);
    }
    // Return Ticket
    else {
      req.setFechaViaje(DateUtils.formatDateToService(model.get_returnDate()));
      // The return leg swaps origin and destination and sends the chosen going service id.
      req.setIdOrigen(String.valueOf(model.get_destiny().getId()));
      req.setIdDestino(String.valueOf(model.get_origin().getId()));
      req.setSentido(ServiceDirection.RETURN);
      req.setIdServicioIda(String.valueOf(model.getSelectedArrive().getId()));

      selectedService = model.getSelectedReturn();
      model.setSelectedReturn(null);
      model.set_seatsReturn(null);
    }

    // The server is asked for services with at least as many free seats as tickets wanted.
    req.setLibres(String.valueOf(model.get_ticketQuantity()));
    req.setSeleccionables("1");

    req.setUsuarioSessionId(tempSessionId);

    final SearchResult previousService = selectedService;

    ModelBoolResponse onUnblocked = new ModelBoolResponse() {
      @Override
      public void onResult(boolean completed) {
        new ServiciosTraerApp(_ctx).execute(req, new BaseServiceResponse<ServicesListResult>() {
          @Override
          public void onSuccess(ServicesListResult response) {
            // Success continues into logo downloading; the handler is called only when
            // DownloadImagesTask finishes.
            downloadServiceImages(response);
          }

          @Override
          public void onError(String error) {
            // A failed search goes to the handler without any toast.
            handler.onError(error);
          }

          private void downloadServiceImages(ServicesListResult servicesListResult) {
            new DownloadImagesTask(servicesListResult, mainApp, handler).execute();
          }
        });
      }
    };

    // Previous seats are released only when a service was selected and a blocked-seat set is
    // present. Otherwise the search runs at once.
    if (previousService != null && (model.get_blockedSeatsGoing() != null || model.get_blockedSeatsReturn() != null)) {
      asientoDesbloquear(model, previousService.getId(), tempSessionId, onUnblocked);
    } else {
      onUnblocked.onResult(true);
    }
  }

  /**
   * Asks the server for a new user session id. A null reply is turned into onError with an empty
   * message, so callers fall back to a local id.
   */
  private void getNewSessionId(final ModelServiceResponse handler) {
    BaseSessionData session = new BaseSessionData(_ctx);

    new GenerarUsuarioSessionId(_ctx).execute(new BaseServiceResponse<String>() {
      @Override
      public void onSuccess(String response) {
        if (response == null)
          handler.onError("");
        else
          handler.onSuccess(response);
      }

      @Override
      public void onError(String error) {
        handler.onError(error);
      }
    }, session);
  }

  /**
   * Blocks the chosen seats on the given service for the current leg and records them on the model
   * on success. Step 3 blocks going seats only. Any other step sends the going seats already on
   * the model together with the new return seats. Any earlier blocked set is released first.
   */
  public void asientoBloquear(SearchModel model, final String serviceId,
                              final List<String> selectedSeats, final ModelServiceResponse handler) {
    ServiceSeats blockedGoing = model.get_blockedSeatsGoing();
    ServiceSeats blockedReturning = model.get_blockedSeatsReturn();
    ServiceSeats selected = null;
    ServiceSeats selectedReturn = null;

    // Going Ticket
    if (model.get_currentStep() == 3) {
      // The seat list is copied so later changes to the caller's list do not alter the request.
      selected = new ServiceSeats(serviceId, new ArrayList<String>(selectedSeats));
      // The model's chosen seats are reset to an empty set on the same service; the real seats are
      // kept in the request and in the saving snapshots.
      model.set_seatsGoing(new ServiceSeats(serviceId, new ArrayList<String>()));
    } else {
      selected = model.get_seatsGoing();
      selectedReturn = new ServiceSeats(serviceId, new ArrayList<String>(selectedSeats));

      // On the return step the going seats are read from the model first, then its chosen seats
      // are reset for both legs.
      model.set_seatsGoing(new ServiceSeats(model.get_seatsGoing().getServiceId(), new ArrayList<String>()));
      model.set_seatsReturn(new ServiceSeats(serviceId, new ArrayList<String>()));
    }

    final ServiceBlockRequest blockReq;
    // With no return leg the request sends "0" as return service and an empty seat list.
    blockReq = new ServiceBlockRequest(_ctx, selected.getServiceId(),
        selectedReturn == null ? "0" : selectedReturn.getServiceId(),
        selected.getSeats(),
        selectedReturn == null ? new ArrayList<String>() : selectedReturn.getSeats());

    // Snapshots taken before any callback, so the model receives exactly the seats that were sent
    // once the server confirms.
    final ServiceSeats selectedForSaving = new ServiceSeats(selected.getServiceId(), selected.getSeats());
    final ServiceSeats selectedReturnForSaving = selectedReturn == null ? null
        : new ServiceSeats(selectedReturn.getServiceId(), selectedReturn.getSeats());

    blockReq.setUsuarioSessionId(model.getSessionId());


    ModelBoolResponse onUnblocked = new ModelBoolResponse() {
      @Override
      public void onResult(boolean completed) {
        new ServicioBloquearPorId(_ctx).execute(blockReq, new BaseServiceResponse<BloqueoDatos>() {
          @Override
          public void onSuccess(BloqueoDatos res) {
            // A null reply counts as failure and leaves the model's blocked sets untouched.
            if (res != null) {
              model.set_blockedSeatsGoing(selectedForSaving);
              model.set_blockedSeatsReturn(selectedReturnForSaving);
              handler.onSuccess(res);
            } else {
              handler.onError("");
            }
          }

          @Override
          public void onError(String error) {
            Toast.makeText(_ctx, _ctx.getResources().getString(R.string.generic_service_error), Toast.LENGTH_LONG)
                .show();
            handler.onError(error);
          }
        });
      }
    };

    if (blockedGoing != null || blockedReturning != null) {
      // The release targets the service being blocked now; serviceId must hold a number or
      // Long.valueOf throws.
      asientoDesbloquear(model, Long.valueOf(serviceId), blockReq.getUsuarioSessionId(), onUnblocked);
    } else {
      onUnblocked.onResult(true);
    }
  }

  /**
   * Releases the blocked seats of one service and clears the model's matching blocked set. The
   * going set is checked first, so only one set is cleared even when both legs use that service
   * id.
   */
  private void asientoDesbloquear(SearchModel model, final long serviceId,
                                  final String sessionId, final ModelBoolResponse handler) {
    ServiceSessionRequest svReq = new ServiceSessionRequest(_ctx);

    svReq.setIdServicio(String.valueOf(serviceId));
    svReq.setUsuarioSessionId(sessionId);

    new ServicioDesBloquearPorId(_ctx).execute(svReq, new BaseServiceResponse<Boolean>() {
      @Override
      public void onSuccess(Boolean res) {
        // Updating model
        if (model.get_blockedSeatsGoing() != null
            && model.get_blockedSeatsGoing().getServiceId().equals((String.valueOf(serviceId)))) {
          model.set_blockedSeatsGoing(null);
        } else if (model.get_blockedSeatsReturn() != null
            && model.get_blockedSeatsReturn().getServiceId().equals(String.valueOf(serviceId))) {
          model.set_blockedSeatsReturn(null);
        }

        handler.onResult(res);
      }

      @Override
      public void onError(String error) {
        // Failures are reported as false rather than as an error, so callers always go on with
        // their next step.
        handler.onResult(false);
      }
    });
  }

  /**
   * Fetches manifest data for the chosen going service and the return service, or "0" when there
   * is no return leg.
   */
  public void getManifiesto(SearchModel model, final ModelServiceResponse handler) {
    ServiceGoingReturnSessionRequest req = new ServiceGoingReturnSessionRequest(_ctx);

    req.setIdServicioIda(String.valueOf(model.getSelectedArrive().getId()));
    req.setIdServicioVta(String
        .valueOf(model.getSelectedReturn() == null ? "0" : String.valueOf(model.getSelectedReturn().getId())));
    req.setUsuarioSessionId(model.getSessionId());

    new ServicioManifestoAuxiliaresPorId(_ctx).execute(req, new BaseServiceResponse<Manifiesto>() {
      @Override
      public void onSuccess(Manifiesto res) {
        handler.onSuccess(res);
      }

      @Override
      public void onError(String error) {
        Toast.makeText(_ctx, _ctx.getResources().getString(R.string.generic_service_error), Toast.LENGTH_LONG).show();
        handler.onError(error);
      }
    });
  }

  /**
   * Sends all the model's passengers to the server within its session.
   */
  public void agregarPasajeros(SearchModel model, PasajeroServiceResponse handler) {
    agregarPasajerosInternal(model, model.getPasajeros(), handler);
  }

  private void agregarPasajerosInternal(final SearchModel model, ArrayList<Pasajero> passengers,
      final PasajeroServiceResponse handler) {
    // The passenger list is passed to the request as given; the server's ids are copied back into
    // the model's own passengers.
    PasajeroAgregarRequest req = new PasajeroAgregarRequest(_ctx, passengers);

    req.setUsuarioSessionId(model.getSessionId());

    new PasajeroAgregar(_ctx).execute(req, new BaseServiceResponse<PasajeroAgregarResponse>() {
      @Override
      public void onSuccess(PasajeroAgregarResponse res) {
        if (res != null) {
          if (res.getCode().equals("97")) {
            // Duplicated passengers
            Toast.makeText(_ctx,
                _ctx.getResources().getString(R.string.payment_data_passengers_duplicated_error), Toast.LENGTH_LONG)
                .show();
            handler.onError(null);
          } else {
            // Each model passenger takes the id of the first returned passenger with the same
            // document number and document type; passengers with no match keep their current id.
            for (Pasajero p : model.getPasajeros()) {
              for (Pasajero np : res.getPassengers()) {
                if (np.getDni().equals(p.getDni()) && np.getTipoDNI() == p.getTipoDNI()) {
                  p.setId(np.getId());
                  break;
                }
              }
            }
          }

          handler.onSuccess(res);
        } else {
          // A null reply shows a generic message and reports an error.
          Toast.makeText(_ctx, _ctx.getResources().getString(R.string.generic_service_error), Toast.LENGTH_LONG)
              .show();
          handler.onError(null);
        }
      }

      @Override
      public void onError(String error) {
        Toast.makeText(_ctx, _ctx.getResources().getString(R.string.generic_service_error), Toast.LENGTH_LONG).show();
        handler.onError(null);
      }
    });
  }

  /**
   * Prices the current selection with an optional external coupon code, always through the
   * no-coupon path.
   */
  public void getPreSellInfo(SearchModel model, final ModelServiceResponse handler, String externalCodeId) {
    preSellInfoInternal(model, true, handler, externalCodeId);
  }

  /**
   * Checks a promo code against the rates already offered and, when present, asks the server to
   * price the booking with it. A code not in the list gets "Codigo invalido" without any server
   * call.
   */
  public void aplicarCodigo(SearchModel model, List<TarifaPromo> currentTarifasPromo, final String code,
      final ModelServiceResponse handler) {
    List<String> blockedSeatsReturn = new ArrayList<String>();
    PreVentaPromoRequest req;

    // Passengers with their blocked seats
    ReducedDatoPasajero passengers = new ReducedDatoPasajero();

    for (Pasajero pasajero : model.getPasajeros()) {
      passengers.getPasajero()
          .add(new ReducedPasajeroInfo(String.valueOf(pasajero.getTipoDNI()), pasajero.getDni()));
    }

    // Seats are paired with passengers by index, so the blocked going set, and the return set when
    // a return leg exists, must hold at least one seat per passenger.
    for (int i = 0; i < passengers.getPasajero().size(); i++) {
      String seatGoing = model.get_blockedSeatsGoing().getSeats().get(i);
      passengers.getPasajero().get(i).setAsientoIda(seatGoing);

      if (model.getSelectedReturn() != null) {
        String seatReturn = model.get_blockedSeatsReturn().getSeats().get(i);
        passengers.getPasajero().get(i).setAsientoVta(seatReturn);
      } else {
        // "0" marks no return seat for a one-way booking.
        passengers.getPasajero().get(i).setAsientoVta("0");
      }
    }

    req = new PreVentaPromoRequest(_ctx, passengers, code);

    req.setUsuarioSessionId(model.getSessionId());

    for (TarifaPromo t : currentTarifasPromo) {
      // The first rate whose code equals the given code triggers the request; later duplicates are
      // never reached because of the return.
      if (t.getCodigo().equals(code)) {

        req.setIdServicioIda(String.valueOf(model.getSelectedArrive().getId()));

        if (model.getSelectedReturn() != null) {
          req.setIdServicioVta(String.valueOf(model.getSelectedReturn().getId()));
        }

        new VerificarAplicarPromo(_ctx).execute(new BaseServiceResponse<PreVenta>() {
          @Override
          public void onSuccess(PreVenta preVenta) {
            if (preVenta != null) {
              preVenta.setIdServicioIda(model.getSelectedArrive().getId());
              // The result is stamped with both service ids, using 0 for a missing return leg.
              preVenta.setIdServicioVta(model.getSelectedReturn() == null ? 0 : model.getSelectedReturn().getId());

              handler.onSuccess(preVenta);
            } else {
              handler.onError(null);
            }
          }

          @Override
          public void onError(String error) {
            handler.onError(error);
          }
        }, req);

        return;
      }
    }

    handler.onError("Codigo invalido");
  }

  /**
   * Builds a fare calculation for the model's passengers and blocked seats and passes the result
   * on with the service ids attached.
   */
  private void preSellInfoInternal(SearchModel model, boolean withoutCoupon, final ModelServiceResponse handler,
      String externalCodeId) {
    final TarifasCalcularPorIdRequest req = new TarifasCalcularPorIdRequest(_ctx, model.getPasajeros());
    req.setUsuarioSessionId(model.getSessionId());

    req.setIdServicioIda(String.valueOf(model.getSelectedArrive().getId()));
    req.setIdServicioVta(
        model.getSelectedReturn() == null ? "0" : String.valueOf(model.getSelectedReturn()
            .getId()));
    // Same pairing as in aplicarCodigo: passenger i takes blocked seat i on each leg, or "0" for
    // the return leg when there is none.
    for (int i = 0; i < req.getPasajerosDatos().getPasajero().size(); i++) {
      String seatGoing = model.get_blockedSeatsGoing().getSeats().get(i);
      req.getPasajerosDatos().getPasajero().get(i).setAsientoIda(seatGoing);
      if (model.getSelectedReturn() != null) {
        String seatReturn = model.get_blockedSeatsReturn().getSeats().get(i);
        req.getPasajerosDatos().getPasajero().get(i).setAsientoVta(seatReturn);
      } else {
        req.getPasajerosDatos().getPasajero().get(i).setAsientoVta("0");
      }
    }

    req.setUsuarioSessionId(model.getSessionId());
    req.setCuponCode(externalCodeId);

    new TarifasCalcularPorId(_ctx).execute(new BaseServiceResponse<PreVenta>() {
      @Override
      public void onSuccess(PreVenta res) {
        // Ids are parsed back from the request strings, so a one-way booking gets 0 as return
        // service.
        res.setIdServicioIda(Long.valueOf(req.getIdServicioIda()));
        res.setIdServicioVta(Long.valueOf(req.getIdServicioVta()));
        handler.onSuccess(res);
      }

      @Override
      public void onError(String error) {
        handler.onError(error);
      }
    }, req);
  }

  /**
   * Returns the user's trips, from the local table when reuse is allowed and the last download
   * happened within the past hour, otherwise from the server. Example: a download made 59 minutes
   * ago is reused; one made 61 minutes ago triggers a new request.
   */
  public void getTrips(final MainApplication mainApp, boolean reuseCache, final ModelServiceResponse handler) {
    Calendar nowMinusOneHour = Calendar.getInstance();

    nowMinusOneHour.add(Calendar.HOUR, -1);

    // A null timestamp, meaning no download since the process started, always goes to the network
    // even with reuseCache set.
    if (reuseCache && _lastGetTripsDate != null && !_lastGetTripsDate.before(nowMinusOneHour)) {
      SQLiteDatabase db = null;

      try {
        db = DbHelper.getReadableDb(_ctx);

        TripDao tripDao = new TripDao(db);
        List<Trip> trips = tripDao.getAll();

        // The trips are set on the application before the handler runs, so other screens see the
        // same list.
        mainApp.set_trips(trips);

        handler.onSuccess(trips);
      } catch (Exception ex) {
        AppLog.e("BusinessModel", "Error saving Trip", ex);

        handler.onError(ex.getMessage());
      } finally {
        if (db != null)
          db.close();
      }

      return;
    }

    MisViajesRequest req = new MisViajesRequest(_ctx);
    String agencyName = mainApp.getEnvironmentManager().getResourceString(EnvironmentVariables.AgencyName);

    // The device id passed to the server is derived with the agency name.
    req.setIdCelular(DeviceUtils.getDeviceId(_ctx, agencyName));

    new MisViajes(_ctx).execute(req, new BaseServiceResponse<List<Trip>>() {
      @Override
      public void onSuccess(List<Trip> res) {
        // Only a non-null reply replaces the stored trips and refreshes the timestamp; null is
        // still passed to the handler.
        if (res != null) {
          mainApp.set_trips(res);

          SQLiteDatabase db = DbHelper.getReadableDb(_ctx);

          TripDao tripDao = new TripDao(db);

          tripDao.deleteAll();
          tripDao.add(res);
          db.close();

          _lastGetTripsDate = Calendar.getInstance();
        }

        handler.onSuccess(res);
      }

      @Override
      public void onError(String error) {
        handler.onError(error);
      }
    });
  }

  /**
   * Finds the first sold trip in progress, allowing reuse of the one-hour trips cache. A trip
   * counts when its arrival is after now minus two hours and its departure before now plus two
   * hours. Example: at 12:00, a trip departing 13:30 and arriving 18:00 qualifies. Errors and no
   * match both give null.
   */
  public void getTripInTravel(MainApplication mainApp, final ModelServiceResponse handler) {
    getTrips(mainApp, true, new ModelServiceResponse() {

      @Override
      public void onSuccess(Object res) {
        if (res != null) {
          // The cast relies on getTrips always returning a list of Trip.
          List<Trip> trips = (List<Trip>) res;

          for (Trip trip : trips) {
            Calendar actualMinus2h = DateUtils.getActualDateTime();
            Calendar actualPlus2h = DateUtils.getActualDateTime();

            actualMinus2h.add(Calendar.HOUR, -2);
            actualPlus2h.add(Calendar.HOUR, 2);

            if (actualMinus2h.before(trip.getArrivalDate())
                && actualPlus2h.after(trip.getDepartureDate())
                && trip.getStatus().equals("Vendido")) {
              handler.onSuccess(trip);

              return;
            }
          }
        }

        handler.onSuccess(null);
      }

      @Override
      public void onError(String error) {
        handler.onSuccess(null);
      }
    });
  }

  /**
   * Same in-progress window as getTripInTravel, but only the trip with the given ticket id is
   * tested.
   */
  public void isTripInTravel(MainApplication mainApp, final long ticketId, final ModelServiceResponse handler) {
    // Always fetches from the network. A ticket that is not found, or no trips data, gives FALSE,
    // and an error goes to onError.
    getTrips(mainApp, false, new ModelServiceResponse() {

      @Override
      public void onSuccess(Object res) {
        List<Trip> trips = res == null ? new ArrayList<Trip>() : (List<Trip>) res;

        for (Trip trip : trips) {
          // The first trip with a matching ticket decides the answer, and the loop stops there.
          if (trip.getTicketId() == ticketId) {
            Calendar actualMinus2h = DateUtils.getActualDateTime();
            Calendar actualPlus2h = DateUtils.getActualDateTime();

            actualMinus2h.add(Calendar.HOUR, -2);
            actualPlus2h.add(Calendar.HOUR, 2);

            if (actualMinus2h.before(trip.getArrivalDate())
                && actualPlus2h.after(trip.getDepartureDate())
                && trip.getStatus().equals("Vendido")) {
              handler.onSuccess(Boolean.TRUE);
            } else {
              handler.onSuccess(Boolean.FALSE);
            }

            return;
          }
        }

        handler.onSuccess(Boolean.FALSE);
      }

      @Override
      public void onError(String error) {
        handler.onError(error);
      }
    });
  }

  /**
   * Asks the server to send the tickets again for the given identifier.
   */
  public void resendTickets(String identifier, final ModelServiceResponse handler) {
    ReenviarRequest req = new ReenviarRequest(_ctx);

    req.setIdentificador(identifier);

    new Reenviar(_ctx).execute(req, new BaseServiceResponse<Boolean>() {

      @Override
      public void onSuccess(Boolean res) {
        handler.onSuccess(res);
      }

      @Override
      public void onError(String error) {
        handler.onError(error);
      }
    });
  }

  /**
   * Fetches the forecast for a coordinate, showing the progress indicator during the request when
   * a flow is present.
   */
  public void getWeather(final double latitude, final double longitude, final ModelServiceResponse handler) {
    WeatherForecastRequest req = new WeatherForecastRequest();

    req.setLatitude(latitude);
    req.setLongitude(longitude);

    if (_flow != null) {
      _flow.showProgress(true);
    }

    new WeatherForecast(_ctx).execute(req, new BaseServiceResponse<Forecast>() {
      @Override
      public void onSuccess(Forecast forecast) {
        if (_flow != null) {
          _flow.showProgress(false);
        }

        handler.onSuccess(forecast);
      }

      @Override
      public void onError(String error) {
        if (_flow != null) {
          _flow.showProgress(false);
        }

        handler.onError(error);
      }
    });
  }

  /**
   * Loads the static promotions for the agency named in the environment settings.
   */
  public void getStaticOffers(MainApplication mainApp, final ModelServiceResponse handler) {
    StaticPromotionsRequest req = new StaticPromotionsRequest(
        mainApp.getEnvironmentManager().getResourceString(EnvironmentVariables.AgencyName));

    new StaticOffers(_ctx).execute(req, new BaseServiceResponse<List<Offer>>() {
      @Override
      public void onSuccess(List<Offer> res) {
        handler.onSuccess(res);
      }

      @Override
      public void onError(String error) {
        handler.onError(error);
      }
    });
  }

  /**
   * Asks whether app offers are enabled for the stored agency. The agency id must parse as an int;
   * a parse or setup failure is logged and reported through onError with its message.
   */
  public void getAppOffersStatus(final ModelServiceResponse handler) {
    try {
      EstadoOfertasRequest req = new EstadoOfertasRequest();
      BaseSessionData bs = new BaseSessionData(_ctx);

      req.setIdAgencia(Integer.parseInt(bs.getIdAgencia()));

      new EstadoOfertas(_ctx).execute(req, new BaseServiceResponse<AppOffersStatus>() {
        @Override
        public void onSuccess(AppOffersStatus res) {
          handler.onSuccess(res);
        }

        @Override
        public void onError(String error) {
          handler.onError(error);
        }
      });
    } catch (Exception ex) {
      AppLog.e("BussinesModel", "getAppOffersStatus", ex);

      handler.onError(ex.getMessage());
    }
  }

  /**
   * Looks up a ticket for refund within a new session, falling back to the same eight-digit
   * clock-based id as searchTickets when the server gives none.
   */
  public void getRefundInfo(final String ticketId, final ModelServiceResponse handler) {
    getNewSessionId(new ModelServiceResponse<String>() {
      @Override
      public void onSuccess(String response) {
        processRefundInfo(handler, ticketId, response);
      }

      @Override
      public void onError(String error) {
        String tempSessionId = String.valueOf(DateUtils.getActualDateTime().getTimeInMillis());

        tempSessionId = tempSessionId.substring(tempSessionId.length() - 8, tempSessionId.length());

        if (tempSessionId.startsWith("0"))
          tempSessionId = "1" + tempSessionId.substring(1, 8);

        processRefundInfo(handler, ticketId, tempSessionId);
      }
    });
  }

  private void processRefundInfo(final ModelServiceResponse handler, final String ticketId, final String sessionId) {
    VoucherBuscarPorId2Request req = new VoucherBuscarPorId2Request(_ctx);

    req.setUsuarioSessionId(sessionId);
    req.setIdentificador(ticketId);

    new VoucherBuscarPorId2(_ctx).execute(req, new BaseServiceResponse<Voucher>() {
      @Override
      public void onSuccess(Voucher voucher) {
        // The session id is stored on the voucher so the refund request can use the same session
        // later.
        voucher.setUserSessionId(sessionId);

        handler.onSuccess(voucher);
      }

      @Override
      public void onError(String error) {
        handler.onError(error);
      }
    });
  }

  /**
   * Requests the refund for a ticket; sessionId should be the one stored on the voucher by
   * getRefundInfo.
   */
  public void refundTickets(String ticketId, String sessionId, final ModelServiceResponse handler) {
    VoucherDevolverPorIdRequest req = new VoucherDevolverPorIdRequest(_ctx);

    req.setUsuarioSessionId(sessionId);
    req.setIdentificador(ticketId);

    new VoucherDevolverPorId(_ctx).execute(req, new BaseServiceResponse<ResultadoDevolucion>() {
      @Override
      public void onSuccess(ResultadoDevolucion res) {
        handler.onSuccess(res);
      }

      @Override
      public void onError(String error) {
        handler.onError(error);
      }
    });
  }
}
