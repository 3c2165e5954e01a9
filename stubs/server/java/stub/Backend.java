// Stand-in for the app's backend and checkout server (served by stub.BackendServer): the
// services themselves, with the state one process keeps - sessions, seat locks, passengers,
// sales, trips per device, travels and devices. Every answer is computed from the request, this
// state and stub.Catalog; nothing is canned. Not the real backend.
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class Backend {

    static class Reply {
        final int status;
        final String json;
        Reply(int status, String json) { this.status = status; this.json = json; }
    }

    static class Session {
        long ida, vta;
        List<String> seatsIda = new ArrayList<>(), seatsVta = new ArrayList<>();
        List<Pax> passengers = new ArrayList<>();
        Long rule;
        double lastTotal;
    }

    static class Pax { long id; int docType; String doc, nombre, apellido; }

    static class Ticket { long id; int docType, seat, roundTrip; String doc, nombre, apellido, ident, estado; double fare; }

    static class Trip {
        long tx, svcId, origin, dest;
        int company;
        String quality, nroMp;
        LocalDateTime dep, arr;
        List<Ticket> tickets = new ArrayList<>();
    }

    static class Sale {
        String ref, session, device;
        long ida, vta;
        List<String> seatsIda, seatsVta;
        List<Pax> pax;
        boolean done;
    }

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM/dd/uuuu").withResolverStyle(ResolverStyle.STRICT);
    private static final DateTimeFormatter BIRTH = DateTimeFormatter.ofPattern("MM-dd-uuuu").withResolverStyle(ResolverStyle.STRICT);
    private static final DateTimeFormatter RULE_DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    private final Catalog cat;
    private final Map<String, String> saleStates;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private final Map<Long, Map<String, String>> locks = new HashMap<>(); // service -> seat -> session
    private final Map<Long, Set<String>> sold = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, List<Trip>> trips = new LinkedHashMap<>();
    private final Map<String, Sale> sales = new HashMap<>();
    private final Map<Long, JsonObject> travels = new LinkedHashMap<>();
    final Map<String, JsonObject> devices = new LinkedHashMap<>();
    private long nextSession = 41000001, nextPassenger = 20001, nextTransaction = 710001, nextTravel = 1, nextSale = 80001001;

    Backend(Catalog cat, Map<String, String> saleStates) {
        this.cat = cat;
        this.saleStates = saleStates;
        for (JsonElement e : cat.data.getAsJsonArray("trips")) seedTrip(e.getAsJsonObject());
    }

    private void seedTrip(JsonObject o) {
        Trip t = new Trip();
        t.tx = o.get("IdTransaccion").getAsLong();
        t.origin = o.get("Origen").getAsLong();
        t.dest = o.get("Destino").getAsLong();
        t.company = o.get("Empresa").getAsInt();
        t.quality = o.get("Calidad").getAsString();
        t.nroMp = o.get("NroMercadoPago").getAsString();
        t.dep = o.has("MinutosDesdeAhora")
                ? LocalDateTime.now().withSecond(0).withNano(0).plusMinutes(o.get("MinutosDesdeAhora").getAsInt())
                : LocalDate.now().plusDays(o.get("DiasDesdeHoy").getAsInt()).atTime(java.time.LocalTime.parse(o.get("Hora").getAsString()));
        t.arr = t.dep.plusMinutes(o.get("Minutos").getAsInt());
        for (JsonElement pe : o.getAsJsonArray("Pasajeros")) {
            JsonObject p = pe.getAsJsonObject();
            Ticket k = new Ticket();
            k.id = p.get("IdPasajero").getAsLong();
            k.docType = p.get("IdTipoDocumento").getAsInt();
            k.doc = p.get("NroDocumento").getAsString();
            k.nombre = p.get("Nombre").getAsString();
            k.apellido = p.get("Apellido").getAsString();
            k.seat = p.get("Asiento").getAsInt();
            k.ident = p.get("Identificador").getAsString();
            k.estado = p.get("Estado").getAsString();
            k.fare = o.get("Tarifa").getAsDouble();
            t.tickets.add(k);
        }
        trips.computeIfAbsent(o.get("IdCelular").getAsString(), d -> new ArrayList<>()).add(t);
    }

    // ---------------------------------------------------------------- dispatch

    synchronized Reply handle(String path, String body) {
        Object out;
        if (path.startsWith("/api/")) {
            String res = path.substring(5);
            if (res.equals("PromocionesEstado"))
                out = m("PromocionesEstaticasHabilitadas", cat.data.get("promocionesEstaticasHabilitadas").getAsBoolean());
            else
                out = api(res, form(body));
        } else if (path.startsWith("/notif/")) {
            out = notif(path.substring(7), json(body));
        } else if (path.equals("/checkout/CreatePreference")) {
            out = createPreference(json(body));
        } else {
            out = null;
        }
        if (out == null) return new Reply(404, gson.toJson(fail("404", "Recurso inexistente: " + path)));
        return new Reply(out instanceof Map && ((Map<?, ?>) out).containsKey("message") ? 400 : 200, gson.toJson(out));
    }

    private Object api(String res, JsonObject q) {
        switch (res) {
            case "EstadoApp": return estadoApp();
            case "GenerarUsuarioSessionId": return newSession();
            case "ParadasTraer": return paradas();
            case "ServiciosTraerApp4": return servicios(q);
            case "ServicioInfoTraerPorId": return servicioInfo(q);
            case "DescuentosComunidadesPorId": return comunidadesLista(q);
            case "ServicioPlanoTraerPorId": return plano(q);
            case "ServicioBloquearPorId2": return bloquear(q);
            case "ServicioDesbloquearPorId": return desbloquear(q);
            case "ServicioManifiestoAuxiliaresPorId": return manifiesto();
            case "PasajerosAgregar3": return pasajeros(q);
            case "TarifasCalcularPorId6": return tarifasCalcular(q);
            case "VerificarAplicarPromo": return aplicarPromo(q);
            case "VerificarCamposDescuentoComunidades2": return verificarComunidad(q);
            case "VentaArmadoPrevioPorId3": return ventaArmadoPrevio(q);
            case "TextosWeb": return textos(q);
            case "ReglasActivasAgencia": return reglas();
            case "MisViajes3": return misViajes(q);
            case "Reenviar2": return reenviar(q);
            case "VoucherBuscarPorId2": return voucherBuscar(q);
            case "VoucherDevolverPorId2": return voucherDevolver(q);
            case "VerificarVentaMercadoPago": return verificarVenta(q);
            default: return null;
        }
    }

    private Object notif(String res, JsonObject q) {
        switch (res) {
            case "push/AddTravel": {
                long id = nextTravel++;
                q.addProperty("Estado", "Registrado");
                travels.put(id, q);
                return m("TravelId", id);
            }
            case "push/ConfirmTravel": {
                JsonObject t = travels.get(l(q, "TravelId"));
                if (t != null) t.addProperty("Estado", "Confirmado");
                return m("Result", t != null);
            }
            case "push/RegisterDevice":
                devices.put(s(q, "DeviceSk"), q);
                return m("Result", true);
            case "Promotion/GetStaticPromotions": {
                JsonArray list = cat.data.getAsJsonArray("staticPromotions").deepCopy();
                for (JsonElement e : list) {
                    JsonObject p = e.getAsJsonObject();
                    p.addProperty("UrlBanner", cat.url(s(p, "UrlBanner")));
                    p.addProperty("UrlRedirect", cat.url(s(p, "UrlRedirect")));
                }
                return m("Promotions", list);
            }
            case "WeatherForecast/GetByLocation":
                return weather(q.get("Latitude").getAsDouble(), q.get("Longitude").getAsDouble());
            default: return null;
        }
    }

    /** Form body inputStr={"Table1":[{...}]}: not URL-encoded, so it is parsed as it comes. */
    static JsonObject form(String body) {
        String s = body.startsWith("inputStr=") ? body.substring("inputStr=".length()) : body;
        JsonObject o = json(s);
        if (o.has("Table1")) {
            JsonArray t = o.getAsJsonArray("Table1");
            return t.size() > 0 ? t.get(0).getAsJsonObject() : new JsonObject();
        }
        return o;
    }

    static JsonObject json(String s) {
        return s == null || s.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(s).getAsJsonObject();
    }

    // ---------------------------------------------------------------- app, sessions, stops

    private Object estadoApp() {
        JsonObject e = cat.data.getAsJsonObject("estadoApp");
        Map<String, Object> r = ok();
        r.put("AppEstadoVenta", e.get("AppEstadoVenta"));
        r.put("Mensajes", e.get("Mensajes"));
        return r;
    }

    private Object newSession() {
        String id = String.valueOf(nextSession++);
        sessions.put(id, new Session());
        Map<String, Object> r = ok();
        r.put("Auxiliares", m("Auxiliar", id));
        return r;
    }

    private Session session(JsonObject q) {
        return sessions.computeIfAbsent(s(q, "UsuarioSessionId"), k -> new Session());
    }

    private JsonObject stopWire(long id) {
        JsonObject p = cat.stops.get(id).deepCopy();
        p.remove("Direccion");
        return p;
    }

    private Object paradas() {
        List<Object> list = new ArrayList<>();
        for (long id : cat.stops.keySet()) list.add(stopWire(id));
        Map<String, Object> r = ok();
        r.put("Paradas", list);
        return r;
    }

    // ---------------------------------------------------------------- services and seats

    private boolean taken(Catalog.Svc s, Catalog.Seat seat, String session) {
        if (!seat.seat) return true;
        String holder = locks.getOrDefault(s.id, Map.of()).get(seat.item);
        return cat.takenInData(s, seat) || sold.getOrDefault(s.id, Set.of()).contains(seat.item)
                || (holder != null && !holder.equals(session));
    }

    private int libres(Catalog.Svc s, String session) {
        int n = 0;
        for (Catalog.Seat seat : cat.seats(s)) if (seat.seat && !taken(s, seat, session)) n++;
        return n;
    }

    private static List<String> rm(JsonObject q, String filter, String list, String key) {
        List<String> out = new ArrayList<>();
        if (q.has(filter) && q.get(filter).isJsonObject() && q.getAsJsonObject(filter).has(list))
            for (JsonElement e : q.getAsJsonObject(filter).getAsJsonArray(list)) out.add(s(e.getAsJsonObject(), key));
        return out;
    }

    private Object servicios(JsonObject q) {
        String sid = s(q, "UsuarioSessionId");
        long origin = l(q, "IdOrigen"), dest = l(q, "IdDestino");
        LocalDate date;
        try {
            date = LocalDate.parse(s(q, "FechaViaje"), DAY);
        } catch (Exception e) {
            return fail("1", "Fecha de viaje inválida");
        }
        if (!cat.stops.containsKey(origin) || !cat.stops.containsKey(dest) || origin == dest)
            return fail("1", "Origen o destino inválido");
        if (cat.outOfService(origin, dest, date)) {
            JsonObject o = cat.data.getAsJsonObject("outOfService");
            Map<String, Object> r = fail("214", s(o, "Mensaje"));
            r.put("AppEstadoVenta", m("Inactiva", true, "Titulo", s(o, "Titulo"), "Mensaje", s(o, "Mensaje"),
                    "RedireccionActiva", false, "RedireccionURL", ""));
            return r;
        }
        List<String> empresas = rm(q, "EmpresasRM", "Empresas", "Empresa");
        List<String> servicios = rm(q, "ServiciosRM", "Servicios", "Servicio");
        List<String> calidades = rm(q, "CalidadesRM", "Calidades", "Calidad");
        List<String> reglas = rm(q, "IdReglaRM", "Reglas", "Regla");
        JsonObject rule = reglas.isEmpty() ? null : cat.rule(Long.parseLong(reglas.get(0)));
        Catalog.Svc going = "1".equals(s(q, "Sentido")) ? cat.svc(l(q, "IdServicioIda")) : null;
        if (going == null) session(q).rule = rule == null ? null : rule.get("id").getAsLong();

        List<Catalog.Svc> found = new ArrayList<>();
        for (Catalog.Svc s : cat.services(origin, dest, date)) {
            JsonObject c = cat.companies.get(s.company());
            if (!empresas.isEmpty() && !empresas.contains(c.get("Id").getAsString()) && !empresas.contains(s(c, "Codigo"))) continue;
            if (!servicios.isEmpty() && !servicios.contains(String.valueOf(s.id)) && !servicios.contains(s.t.get("Id").getAsString())
                    && !servicios.contains(codServicio(s))) continue;
            if (!calidades.isEmpty() && calidades.stream().noneMatch(x -> s.t.getAsJsonObject("Tarifas").has(x))) continue;
            if (!reglas.isEmpty() && (rule == null || !cat.ruleApplies(rule, s))) continue;
            if (going != null && s.dep.isBefore(going.arr)) continue;
            found.add(s);
        }
        if (found.isEmpty()) return fail("212", "No hay servicios para el tramo y la fecha elegidos");
        List<Object> list = new ArrayList<>();
        boolean anyFree = false;
        for (Catalog.Svc s : found) {
            int libres = libres(s, sid);
            anyFree |= libres > 0;
            list.add(servicioWire(s, libres, rule));
        }
        if (!anyFree) return fail("213", "Los servicios de la fecha están agotados");
        Map<String, Object> r = ok();
        r.put("Servicios", list);
        return r;
    }

    private String codServicio(Catalog.Svc s) {
        return s(cat.companies.get(s.company()), "Codigo") + "-" + s.t.get("Sale").getAsString().replace(":", "");
    }

    private static String money(String quality, double v) {
        return String.format(Locale.US, "%s $%,.2f", quality, v);
    }

    private Map<String, Object> servicioWire(Catalog.Svc s, int libres, JsonObject rule) {
        JsonObject c = cat.companies.get(s.company());
        JsonObject o = cat.stops.get(s.origin()), d = cat.stops.get(s.dest());
        List<String> qs = cat.qualities(s);
        String cheapest = qs.get(0);
        double fare = cat.fare(s, cheapest);
        List<String> names = new ArrayList<>();
        for (String x : qs) names.add(cat.qualityName(x));
        int minutes = s.t.get("Minutos").getAsInt();
        boolean communities = cat.communities(s.company()).size() > 0;
        Map<String, Object> w = m("Seleccionable", "True", "Id", s.id, "IdServicio", s.id, "Empresa", s(c, "Nombre"),
                "CodServicio", codServicio(s), "FechaCabecera", s.dep.format(Catalog.SERVICE_DATE),
                "Sale", s.dep.format(Catalog.SERVICE_DATE), "Llega", s.arr.format(Catalog.SERVICE_DATE),
                "CodOrigen", s(o, "Codigo"), "CodDestino", s(d, "Codigo"),
                "IdOrigen", String.valueOf(s.origin()), "IdDestino", String.valueOf(s.dest()),
                "DireccionOrigen", s(o, "Direccion"), "DireccionDestino", s(d, "Direccion"),
                "IdTransp", c.get("Id").getAsInt(), "CodTransp", s(c, "Codigo"),
                "EsInternacional", s(o, "PaisDescrip").equals(s(d, "PaisDescrip")) ? 0 : 1,
                "DescripTransp", s(c, "Nombre"), "DescripCalidadUnica", String.join(" / ", names), "Libres", libres,
                "URL_Logo", cat.logo(s.company()), "Interfases", "", "MostrarDescuentos", communities ? 1 : 0,
                "TextoMostrarDescuentos", communities ? "Descuentos para comunidades" : "",
                "RecibeEticket", s.t.has("RecibeEticket") ? s.t.get("RecibeEticket").getAsInt() : 1,
                "CalidadesTarifas", money(cheapest, fare), "CalidadesAgrupadas", String.join("/", qs),
                "TieneCalidadesAgrupadas", qs.size() > 1 ? "True" : "False", "IdEmpresa", c.get("Id").getAsLong(),
                "Duracion", String.format("%02d:%02d", minutes / 60, minutes % 60), "rm_codigo1", "0", "rm_codigo2", "0");
        if (rule != null) {
            w.put("rm_codigo1", rule.get("id").getAsString());
            w.put("rm_descuento2", s(rule, "descPack2"));
            w.put("rm_descuento3", s(rule, "descPack3"));
            w.put("rm_descuento4", s(rule, "descPack4"));
            w.put("rm_promocion_codigo", "");
            w.put("rm_texto1", s(rule, "descripcion"));
            w.put("rm_texto2", "");
            w.put("CalidadesTarifasOriginal", money(cheapest, fare));
            w.put("CalidadesTarifas", money(cheapest, Catalog.ruleFare(rule, fare)));
        }
        return w;
    }

    private Object servicioInfo(JsonObject q) {
        Catalog.Svc s = cat.svc(l(q, "IdServicio"));
        if (s == null) return fail("1", "Servicio inexistente");
        List<Object> recorrido = new ArrayList<>();
        for (JsonElement e : s.t.getAsJsonArray("Recorrido")) recorrido.add(m("Parada", s(cat.stops.get(e.getAsLong()), "Descrip")));
        List<Object> prestaciones = new ArrayList<>();
        for (JsonElement e : cat.companies.get(s.company()).getAsJsonArray("Prestaciones")) prestaciones.add(m("DescripPrestacion", e.getAsString()));
        JsonArray p = s.t.getAsJsonArray("Plataformas");
        Map<String, Object> r = ok();
        r.put("DireccionOrigen", m("Texto", s(cat.stops.get(s.origin()), "Direccion")));
        r.put("DireccionDestino", m("Texto", s(cat.stops.get(s.dest()), "Direccion")));
        r.put("RecorridoItems", recorrido);
        r.put("PrestacionesItems", prestaciones);
        r.put("Plataformas", m("DdPlat1", p.get(0).getAsString(), "HtPlat1", p.get(1).getAsString(),
                "DdPlat2", p.get(2).getAsString(), "HtPlat2", p.get(3).getAsString()));
        return r;
    }

    private Object comunidadesLista(JsonObject q) {
        Catalog.Svc s = cat.svc(l(q, "IdServicioIda"));
        if (s == null) return fail("1", "Servicio inexistente");
        List<Object> list = new ArrayList<>();
        for (JsonElement c : cat.communities(s.company())) list.add(m("Descrip", s(c.getAsJsonObject(), "Descripcion")));
        Map<String, Object> r = ok();
        r.put("ComunidadesLista", list);
        return r;
    }

    private Object plano(JsonObject q) {
        Catalog.Svc s = cat.svc(l(q, "IdServicio"));
        if (s == null) return fail("1", "Servicio inexistente");
        String sid = s(q, "UsuarioSessionId");
        List<Object> items = new ArrayList<>();
        for (Catalog.Seat seat : cat.seats(s))
            items.add(m("Piso", seat.piso, "Fila", seat.fila, "Columna", seat.col, "Item", seat.item,
                    "Estado", taken(s, seat, sid) ? 1 : 0, "CodCalidad", seat.quality));
        List<Object> qualities = new ArrayList<>();
        for (String x : cat.qualities(s))
            qualities.add(m("Codigo", x, "Descrip", cat.qualityName(x),
                    "Tarifa", String.format(Locale.US, "%.2f", cat.fare(s, x)), "CodMoneda", "$"));
        Map<String, Object> r = ok();
        r.put("PlanoItems", items);
        r.put("PlanoCalidades", qualities);
        return r;
    }

    private void release(String sid, long svc) {
        Map<String, String> l = locks.get(svc);
        if (l != null) l.values().removeIf(sid::equals);
    }

    private Object bloquear(JsonObject q) {
        String sid = s(q, "UsuarioSessionId");
        long ida = l(q, "IdServicioIda"), vta = l(q, "IdServicioVta");
        Catalog.Svc si = cat.svc(ida), sv = vta == 0 ? null : cat.svc(vta);
        if (si == null || (vta != 0 && sv == null)) return fail("1", "Servicio inexistente");
        List<String> ia = new ArrayList<>(), va = new ArrayList<>();
        for (String[] a : seatsOf(q)) (a[1].equals("V") ? va : ia).add(a[0]);
        if (ia.isEmpty()) return fail("2", "No se indicaron asientos");
        for (int leg = 0; leg < 2; leg++) {
            Catalog.Svc s = leg == 0 ? si : sv;
            for (String n : leg == 0 ? ia : va) {
                Catalog.Seat seat = s == null ? null : cat.seat(s, n);
                if (seat == null || taken(s, seat, sid)) return fail("2", "El asiento " + n + " ya no está disponible");
            }
        }
        Session ses = session(q);
        release(sid, ida);
        ses.ida = ida;
        ses.seatsIda = ia;
        for (String n : ia) locks.computeIfAbsent(ida, k -> new HashMap<>()).put(n, sid);
        if (vta != 0) {
            release(sid, vta);
            ses.vta = vta;
            ses.seatsVta = va;
            for (String n : va) locks.computeIfAbsent(vta, k -> new HashMap<>()).put(n, sid);
        }
        Map<String, Object> r = ok();
        r.put("BloqueoDatos", m("Auxiliar", sid + "-" + ida + (vta != 0 ? "-" + vta : ""),
                "NombreProgramaFidelizacion", "", "TieneProgramaFidelizacion", "0"));
        return r;
    }

    private static List<String[]> seatsOf(JsonObject q) {
        List<String[]> out = new ArrayList<>();
        if (q.has("AsientosDatos") && q.getAsJsonObject("AsientosDatos").has("Asientos"))
            for (JsonElement e : q.getAsJsonObject("AsientosDatos").getAsJsonArray("Asientos"))
                out.add(new String[]{s(e.getAsJsonObject(), "Asiento"), s(e.getAsJsonObject(), "TipoIV")});
        return out;
    }

    private Object desbloquear(JsonObject q) {
        long id = l(q, "IdServicio");
        Session ses = session(q);
        release(s(q, "UsuarioSessionId"), id);
        if (ses.ida == id) ses.seatsIda = new ArrayList<>();
        if (ses.vta == id) ses.seatsVta = new ArrayList<>();
        return ok();
    }

    // ---------------------------------------------------------------- passengers

    private Object manifiesto() {
        Map<String, Object> r = ok();
        for (Map.Entry<String, JsonElement> e : cat.data.getAsJsonObject("manifiesto").entrySet()) r.put(e.getKey(), e.getValue());
        return r;
    }

    private static boolean validPassenger(JsonObject p) {
        if (s(p, "Nombre").trim().isEmpty() || s(p, "Apellido").trim().isEmpty()) return false;
        String doc = s(p, "NroDocumento");
        if ("1".equals(s(p, "IdTipoDocumento")) ? !doc.matches("\\d{7,8}") : !doc.matches("[A-Za-z0-9]{5,12}")) return false;
        try {
            return !LocalDate.parse(s(p, "FechaNacimiento"), BIRTH).isAfter(LocalDate.now());
        } catch (Exception e) {
            return false;
        }
    }

    private Object pasajeros(JsonObject q) {
        JsonArray in = q.has("DatosPasajeros") ? q.getAsJsonObject("DatosPasajeros").getAsJsonArray("Pasajero") : new JsonArray();
        Set<String> seen = new HashSet<>();
        for (JsonElement e : in)
            if (!seen.add(s(e.getAsJsonObject(), "IdTipoDocumento") + "/" + s(e.getAsJsonObject(), "NroDocumento")))
                return m("Resultado", res("97", "Hay pasajeros duplicados"));
        Set<String> blocked = new HashSet<>();
        for (JsonElement e : cat.data.getAsJsonArray("blockedDocuments")) blocked.add(e.getAsString());
        List<Object> out = new ArrayList<>();
        List<Pax> stored = new ArrayList<>();
        boolean invalid = false, block = false;
        for (JsonElement e : in) {
            JsonObject p = e.getAsJsonObject();
            String status = !validPassenger(p) ? "1" : blocked.contains(s(p, "NroDocumento")) ? "2" : "0";
            invalid |= status.equals("1");
            block |= status.equals("2");
            Pax x = new Pax();
            x.id = nextPassenger++;
            x.docType = (int) l(p, "IdTipoDocumento");
            x.doc = s(p, "NroDocumento");
            x.nombre = s(p, "Nombre");
            x.apellido = s(p, "Apellido");
            stored.add(x);
            out.add(m("Id", x.id, "IdTipoDocumento", x.docType, "NumeroDocumento", x.doc, "Apellido", x.apellido,
                    "Nombre", x.nombre, "DatosValidos", status));
        }
        String code = in.size() == 0 || invalid ? "1" : block ? "4" : "0";
        if (code.equals("0")) session(q).passengers = stored;
        Map<String, Object> r = m("Resultado", res(code, code.equals("0") ? "OK" : code.equals("4") ? "Hay pasajeros bloqueados" : "Hay pasajeros con datos inválidos"));
        r.put("Pasajeros", out);
        return r;
    }

    // ---------------------------------------------------------------- fares

    /** Row of a purchase: seat going, seat return ("0" one-way), document type, document number. */
    private static List<String[]> rowsOf(JsonObject q) {
        List<String[]> rows = new ArrayList<>();
        if (q.has("PasajerosDatos") && q.getAsJsonObject("PasajerosDatos").has("Pasajero"))
            for (JsonElement e : q.getAsJsonObject("PasajerosDatos").getAsJsonArray("Pasajero")) {
                JsonObject p = e.getAsJsonObject();
                rows.add(new String[]{s(p, "AsientoIda"), s(p, "AsientoVta"), s(p, "IdTipoDocumento"), s(p, "NumeroDocumento")});
            }
        return rows;
    }

    private static List<String[]> rowsOf(Session ses) {
        List<String[]> rows = new ArrayList<>();
        for (int i = 0; i < ses.seatsIda.size(); i++) {
            Pax p = i < ses.passengers.size() ? ses.passengers.get(i) : null;
            rows.add(new String[]{ses.seatsIda.get(i), i < ses.seatsVta.size() ? ses.seatsVta.get(i) : "0",
                    p == null ? "" : String.valueOf(p.docType), p == null ? "" : p.doc});
        }
        return rows;
    }

    private JsonObject coupon(String code) {
        for (JsonElement e : cat.data.getAsJsonArray("coupons"))
            if (s(e.getAsJsonObject(), "Codigo").equalsIgnoreCase(code.trim())) return e.getAsJsonObject();
        return null;
    }

    /**
     * Fares of a purchase from the seats this session holds: each seat's quality fare (after the
     * session's promotion rule), transaction charge, quantity discount, promo code, coupon and
     * community discount (memberDocs: null = whole purchase, else the members' documents).
     * Null when a seat is not locked by the session.
     */
    private Map<String, Object> fares(String sid, Session ses, long ida, long vta, List<String[]> rows, String couponCode,
                                      boolean promo, JsonObject community, Set<String> memberDocs, String key) {
        Catalog.Svc si = cat.svc(ida), sv = vta == 0 ? null : cat.svc(vta);
        if (si == null || (vta != 0 && sv == null) || rows.isEmpty()) return null;
        JsonObject rule = ses.rule == null ? null : cat.rule(ses.rule);
        double valorIda = 0, valorVta = 0, persona = 0;
        List<Object> asientos = new ArrayList<>();
        for (String[] row : rows) {
            double paxFares = 0;
            for (int leg = 0; leg < (sv == null ? 1 : 2); leg++) {
                Catalog.Svc s = leg == 0 ? si : sv;
                Catalog.Seat seat = cat.seat(s, row[leg]);
                if (seat == null || !sid.equals(locks.getOrDefault(s.id, Map.of()).get(row[leg]))) return null;
                double f = cat.fare(s, seat.quality);
                if (rule != null && cat.ruleApplies(rule, s) && (s(rule, "calidad").isEmpty() || s(rule, "calidad").equals(seat.quality)))
                    f = Catalog.ruleFare(rule, f);
                if (leg == 0) valorIda += f; else valorVta += f;
                paxFares += f;
                asientos.add(m("Asiento", Integer.parseInt(row[leg]), "Tarifa", f, "TipoIV", leg == 0 ? "I" : "V",
                        "IdPasajeros", paxId(ses, row[2], row[3])));
            }
            if (memberDocs != null && memberDocs.contains(row[3])) persona += paxFares * community.get("Valor").getAsDouble() / 100;
        }
        double valor = valorIda + valorVta;
        double cargo = Catalog.round(valor * cat.data.get("transactionChargePercent").getAsDouble() / 100);
        double cantidad = 0;
        if (rule != null && cat.ruleApplies(rule, si) && rows.size() >= 2)
            cantidad = Catalog.round(valorIda * Double.parseDouble(s(rule, "descPack" + Math.min(rows.size(), 4))) / 100);
        JsonObject p = cat.data.getAsJsonObject("promo");
        double promoValor = promo ? Catalog.round(valor * p.get("Descuento").getAsDouble() / 100) : 0;
        double especial = 0;
        String status = "", mensaje = "";
        if (!couponCode.trim().isEmpty()) {
            JsonObject c = coupon(couponCode);
            if (c == null) {
                status = "invalido";
                mensaje = "El cupón ingresado no es válido";
            } else if (!c.get("Vigente").getAsBoolean()) {
                status = "vencido";
                mensaje = s(c, "Mensaje");
            } else {
                status = "validado";
                mensaje = s(c, "Mensaje");
                especial = Catalog.round(valor * c.get("Porcentaje").getAsDouble() / 100);
            }
        }
        if (community != null && memberDocs == null)
            persona = community.get("ImportePorcentaje").getAsInt() == 1 ? valor * community.get("Valor").getAsDouble() / 100 : community.get("Valor").getAsDouble();
        persona = Catalog.round(persona);
        double total = Catalog.round(Math.max(0, valor + cargo - cantidad - promoValor - especial - persona));
        ses.lastTotal = total;
        Map<String, Object> r = ok();
        r.put(key, m("ValorDeLosPasajes", valor, "ValorDeLosPasajesIda", valorIda, "ValorDeLosPasajesVta", valorVta,
                "CargoPorTransaccion", cargo, "CargoBonificado", 0, "CostoFinancieroValor", 0, "DescuentoEspecial", especial,
                "DescuentoPersona", persona, "DescuentoPromoValor", promoValor, "DescuentoPorCantidadValor", cantidad,
                "RG3819", 0, "TotalAPagar", total));
        r.put("Cupones", m("Habilitar", "true", "Mensaje", mensaje, "Status", status));
        r.put("Asientos", asientos);
        r.put("Promo", List.of(p));
        JsonArray comms = cat.communities(si.company());
        if (comms.size() > 0) {
            List<Object> desc = new ArrayList<>(), campos = new ArrayList<>(), valores = new ArrayList<>(), roots = new ArrayList<>();
            for (JsonElement e : comms) {
                JsonObject c = e.getAsJsonObject();
                desc.add(m("Id", c.get("IdAiV").getAsInt(), "Descrip", s(c, "Descripcion"), "Codigo", s(c, "Codigo"),
                        "ImportePorcentaje", c.get("ImportePorcentaje").getAsInt(), "Valor", c.get("Valor").getAsInt(),
                        "IdCode", s(c, "IdCode"), "TipoDescuento", c.get("TipoDescuento").getAsInt(), "IdComunidad", c.get("Id").getAsInt()));
                roots.add(m("Id", c.get("Id").getAsInt(), "Descripcion", s(c, "Descripcion")));
                for (JsonElement f : c.getAsJsonArray("Campos")) {
                    JsonObject campo = f.getAsJsonObject().deepCopy();
                    campo.addProperty("IdComunidad", c.get("Id").getAsInt());
                    campos.add(campo);
                }
            }
            r.put("DescuentoComunidades", desc);
            r.put("CamposValidacion", campos);
            r.put("ValoresPosibles", valores);
            r.put("ComunidadesRoot", roots);
        }
        return r;
    }

    private static long paxId(Session ses, String docType, String doc) {
        for (Pax p : ses.passengers) if (p.doc.equals(doc) && String.valueOf(p.docType).equals(docType)) return p.id;
        return 0;
    }

    private static final String NOT_LOCKED = "Los asientos no están reservados para esta sesión";

    private Object tarifasCalcular(JsonObject q) {
        Map<String, Object> r = fares(s(q, "UsuarioSessionId"), session(q), l(q, "IdServicioIda"), l(q, "IdServicioVta"),
                rowsOf(q), s(q, "CuponCode"), false, null, null, "TarifasValores6");
        return r == null ? fail("3", NOT_LOCKED) : r;
    }

    private Object aplicarPromo(JsonObject q) {
        if (!s(q, "CodigoPromo").trim().equalsIgnoreCase(s(cat.data.getAsJsonObject("promo"), "Codigo")))
            return fail("1", "El código de promoción no es válido");
        Map<String, Object> r = fares(s(q, "UsuarioSessionId"), session(q), l(q, "IdServicioIda"), l(q, "IdServicioVta"),
                rowsOf(q), "", true, null, null, "TarifasValores2");
        return r == null ? fail("3", NOT_LOCKED) : r;
    }

    /** A member is valid when each field of the community matches its pattern and a listed member. */
    private static boolean member(JsonObject community, JsonObject m) {
        for (JsonElement f : community.getAsJsonArray("Campos")) {
            JsonObject campo = f.getAsJsonObject();
            if (!s(m, s(campo, "Codigo")).matches(s(campo, "Validacion"))) return false;
        }
        for (JsonElement e : community.getAsJsonArray("Miembros")) {
            boolean all = true;
            for (Map.Entry<String, JsonElement> kv : e.getAsJsonObject().entrySet())
                all &= kv.getValue().getAsString().equals(s(m, kv.getKey()));
            if (all) return true;
        }
        return false;
    }

    private Object verificarComunidad(JsonObject q) {
        JsonObject c = cat.community((int) l(q, "IdComunidad"));
        if (c == null) return fail("1", "Comunidad inexistente");
        Session ses = session(q);
        JsonArray miembros = q.has("DatosMiembros") ? q.getAsJsonObject("DatosMiembros").getAsJsonArray("Miembro") : new JsonArray();
        Set<String> docs = new HashSet<>();
        boolean any = false;
        for (JsonElement e : miembros)
            if (member(c, e.getAsJsonObject())) {
                any = true;
                docs.add(s(e.getAsJsonObject(), "NroDocumento"));
            }
        if (!any) return fail("1", "Los datos no corresponden a un miembro de " + s(c, "Descripcion"));
        Map<String, Object> r = fares(s(q, "UsuarioSessionId"), ses, ses.ida, ses.seatsVta.isEmpty() ? 0 : ses.vta, rowsOf(ses), "",
                false, c, c.get("TipoDescuento").getAsInt() == 1 ? null : docs, "TarifasValores6");
        return r == null ? fail("3", NOT_LOCKED) : r;
    }

    private Object ventaArmadoPrevio(JsonObject q) {
        long ida = l(q, "IdServicioIda");
        Map<String, String> l = locks.getOrDefault(ida, Map.of());
        if (cat.svc(ida) == null || !l.containsValue(s(q, "UsuarioSessionId"))) return fail("3", NOT_LOCKED);
        Map<String, Object> r = ok();
        r.put("FormasDePago", cat.data.get("paymentMethods"));
        r.put("MPCHOPRO", true);
        return r;
    }

    // ---------------------------------------------------------------- texts, rules

    private Object textos(JsonObject q) {
        JsonElement t = cat.data.getAsJsonObject("textos").get(s(q, "TextoWebCodigo"));
        if (t == null) return fail("1", "Texto inexistente");
        Map<String, Object> r = ok();
        r.put("Auxiliares", m("Auxiliar", t.getAsString()));
        return r;
    }

    private Object reglas() {
        List<Object> list = new ArrayList<>();
        int ahead = cat.data.get("ruleDatesAhead").getAsInt();
        for (JsonElement e : cat.data.getAsJsonArray("rules")) {
            JsonObject rule = e.getAsJsonObject();
            long o = rule.get("origen").getAsLong(), d = rule.get("destino").getAsLong();
            List<Object> fechas = new ArrayList<>();
            for (JsonElement ce : rule.getAsJsonArray("empresas")) {
                int company = ce.getAsInt();
                for (int i = 0; i < ahead; i++) {
                    LocalDate day = LocalDate.now().plusDays(i);
                    if (cat.outOfService(o, d, day)) continue;
                    if (cat.services(o, d, day).stream().anyMatch(s -> s.company() == company && cat.ruleApplies(rule, s)))
                        fechas.add(m("Empresa", String.valueOf(company), "URLEmpresa", cat.logo(company),
                                "descEmpresa", s(cat.companies.get(company), "Nombre"), "Fecha", day.format(RULE_DAY)));
                }
            }
            String q = s(rule, "calidad");
            list.add(m("id", rule.get("id").getAsLong(), "modificadorNumero", s(rule, "modificadorNumero"),
                    "modificadorValor", rule.get("modificadorValor").getAsLong(), "modificadorTipo", rule.get("modificadorTipo").getAsInt(),
                    "descPack2", s(rule, "descPack2"), "descPack3", s(rule, "descPack3"), "descPack4", s(rule, "descPack4"),
                    "origen", o, "destino", d, "paradas", List.of(stopWire(o), stopWire(d)), "descripcion", s(rule, "descripcion"),
                    "calidad", q, "desCalidad", q.isEmpty() ? "" : cat.qualityName(q),
                    "vigenciaDesde", Catalog.ruleFrom().format(RULE_DAY), "vigenciaHasta", Catalog.ruleTo().format(RULE_DAY),
                    "dias", s(rule, "dias"), "servicios", s(rule, "servicios"), "fechas", fechas));
        }
        Map<String, Object> r = ok();
        r.put("Reglas", list);
        return r;
    }

    // ---------------------------------------------------------------- trips and vouchers

    private String docName(int type) {
        for (JsonElement e : cat.data.getAsJsonObject("manifiesto").getAsJsonArray("TiposDocumentos"))
            if (e.getAsJsonObject().get("Id").getAsInt() == type) return s(e.getAsJsonObject(), "Descrip");
        return "";
    }

    private Map<String, Object> tripWire(Trip t) {
        Map<String, Object> w = m("IdTransaccion", t.tx);
        for (String side : new String[]{"Origen", "Destino"}) {
            long id = side.equals("Origen") ? t.origin : t.dest;
            JsonObject p = cat.stops.get(id);
            w.put("Id" + side, id);
            w.put("Descrip" + side, s(p, "Descrip"));
            w.put("Partido" + side, s(p, "PartidoDptoDescrip"));
            w.put("Provincia" + side, s(p, "ProvEstadoDescrip"));
            w.put("Pais" + side, s(p, "PaisDescrip"));
            w.put("Orden" + side, p.get("OrdenPreferencial").getAsInt());
            w.put("Latitud" + side, s(p, "Latitud"));
            w.put("Longitud" + side, s(p, "Longitud"));
        }
        w.put("FechaHoraPartida", t.dep.format(Catalog.SERVICE_DATE));
        w.put("ArriboEstimado", t.arr.format(Catalog.SERVICE_DATE));
        w.put("URL_Logo", cat.logo(t.company));
        w.put("DescripCalidad", cat.qualityName(t.quality));
        w.put("NroMercadoPago", t.nroMp);
        w.put("RecibeEticket", 1);
        List<Object> pax = new ArrayList<>();
        for (Ticket k : t.tickets)
            pax.add(m("IdPasajero", k.id, "IdTipoDocumento", k.docType, "DescripTipoDoc", docName(k.docType),
                    "NroDocumento", k.doc, "Nombre", k.nombre, "Apellido", k.apellido, "Asiento", k.seat,
                    "EsIdaVuelta", k.roundTrip, "Identificador", k.ident, "Estado", k.estado,
                    "PuedeReenviar", k.estado.equals("Vendido") ? 1 : 0, "Nacionalidad", "Argentina"));
        w.put("Pasajeros", pax);
        return w;
    }

    private Object misViajes(JsonObject q) {
        List<Object> list = new ArrayList<>();
        for (Trip t : trips.getOrDefault(s(q, "IdCelular"), List.of())) list.add(tripWire(t));
        Map<String, Object> r = ok();
        r.put("DevolverVisible", true);
        r.put("Viajes", list);
        return r;
    }

    private Object[] ticket(String ident) {
        for (List<Trip> l : trips.values())
            for (Trip t : l)
                for (Ticket k : t.tickets) if (k.ident.equals(ident)) return new Object[]{t, k};
        return null;
    }

    private Object reenviar(JsonObject q) {
        Object[] f = ticket(s(q, "Identificador"));
        if (f == null || !((Ticket) f[1]).estado.equals("Vendido")) return fail("1", "El pasaje no se puede reenviar");
        return ok();
    }

    private double retention(double fare) {
        return Catalog.round(fare * cat.data.get("refundRetentionPercent").getAsDouble() / 100);
    }

    private Object voucherBuscar(JsonObject q) {
        Object[] f = ticket(s(q, "Identificador"));
        if (f == null) return fail("1", "No se encontró el pasaje");
        Trip t = (Trip) f[0];
        Ticket k = (Ticket) f[1];
        JsonObject o = cat.stops.get(t.origin), d = cat.stops.get(t.dest);
        double charge = Catalog.round(k.fare * cat.data.get("transactionChargePercent").getAsDouble() / 100);
        Map<String, Object> v = m("Identificador", k.ident, "OrigenDescrip", s(o, "Descrip"), "OrigenPartido", s(o, "PartidoDptoDescrip"),
                "OrigenProvincia", s(o, "ProvEstadoDescrip"), "OrigenPais", s(o, "PaisDescrip"), "OrigenLatitud", s(o, "Latitud"),
                "OrigenLongitud", s(o, "Longitud"), "DestinoDescrip", s(d, "Descrip"), "DestinoPartido", s(d, "PartidoDptoDescrip"),
                "DestinoProvincia", s(d, "ProvEstadoDescrip"), "DestinoPais", s(d, "PaisDescrip"), "DestinoLatitud", s(d, "Latitud"),
                "DestinoLongitud", s(d, "Longitud"), "FechaHoraPartida", t.dep.format(Catalog.SERVICE_DATE),
                "FechaHoraArribo", t.arr.format(Catalog.SERVICE_DATE), "Empresa", s(cat.companies.get(t.company), "Nombre"),
                "URL_Logo", cat.logo(t.company), "PasajeroApellido", k.apellido, "PasajeroNombre", k.nombre,
                "DescripCalidad", cat.qualityName(t.quality), "Asiento", String.valueOf(k.seat), "NroMercadoPago", t.nroMp,
                "ImporteVendido", k.fare, "CargoPorTransaccion", charge, "PercepcionImpositiva", 0,
                "RetencionPorcentaje", cat.data.get("refundRetentionPercent").getAsDouble(), "RetencionValor", retention(k.fare),
                "CostoAdministrativo", 0, "TotalADevolver", Catalog.round(k.fare - retention(k.fare)));
        Map<String, Object> r = ok();
        r.put("VoucherConsultado", v);
        return r;
    }

    private Object voucherDevolver(JsonObject q) {
        Object[] f = ticket(s(q, "Identificador"));
        if (f == null) return refund("1", false, "No se encontró el pasaje", "No se pudo devolver");
        Trip t = (Trip) f[0];
        Ticket k = (Ticket) f[1];
        if (!k.estado.equals("Vendido")) return refund("2", false, "El pasaje ya fue devuelto", "No se pudo devolver");
        if (!t.dep.isAfter(LocalDateTime.now())) return refund("3", false, "El viaje ya partió", "No se pudo devolver");
        k.estado = "Devuelto";
        if (t.svcId != 0) sold.getOrDefault(t.svcId, new HashSet<>()).remove(String.valueOf(k.seat));
        Map<String, Object> r = refund("0", true, "Devolución registrada", "Pasaje devuelto");
        r.put("DescripcionAmigable", String.format(Locale.US, "Se reintegrarán $%,.2f a tu medio de pago.\\nEl reintegro puede demorar hasta 10 días hábiles.",
                k.fare - retention(k.fare)));
        return r;
    }

    private static Map<String, Object> refund(String code, boolean ok, String desc, String title) {
        return m("Codigo", code, "Exito", ok, "Descripcion", desc, "DescripcionAmigable", desc, "TituloAmigable", title);
    }

    // ---------------------------------------------------------------- checkout and sales

    private Object createPreference(JsonObject q) {
        long ida = l(q, "IdServicioIda"), vta = l(q, "IdServicioVta");
        if (cat.svc(ida) == null) return m("message", "IdServicioIda inválido", "status", 400);
        String sid = s(q, "UsuarioSessionId");
        Session ses = session(q);
        Sale sale = new Sale();
        sale.ref = String.valueOf(nextSale++);
        sale.session = sid;
        sale.device = s(q, "IdCelular");
        sale.ida = ida;
        sale.vta = vta;
        sale.seatsIda = ses.ida == ida ? new ArrayList<>(ses.seatsIda) : new ArrayList<>();
        sale.seatsVta = vta != 0 && ses.vta == vta ? new ArrayList<>(ses.seatsVta) : new ArrayList<>();
        sale.pax = new ArrayList<>(ses.passengers);
        sales.put(sale.ref, sale);
        saleStates.put(sale.ref, "En Proceso");
        String pref = "pref-" + sale.ref;
        // The init_point returned here leads to this same server's /checkout/pay page. Mercado
        // Pago's own init_point opens its hosted checkout instead.
        String url = cat.url("http://127.0.0.1:8089/checkout/pay?pref=" + pref);
        return m("id", pref, "init_point", url, "initPoint", url, "external_reference", sale.ref, "externalReference", sale.ref,
                "total", ses.lastTotal);
    }

    private Object verificarVenta(JsonObject q) {
        String ref = s(q, "external_reference");
        String state = saleStates.get(ref);
        if (state == null) return fail("1", "Venta inexistente");
        if (state.equals("Vendido") && sales.containsKey(ref)) complete(sales.get(ref));
        Map<String, Object> r = ok();
        r.put("EstadoMercadoPago", m("Estado", state));
        return r;
    }

    /** A paid sale: its seats become sold and each leg becomes a trip of the buying device. */
    private void complete(Sale sale) {
        if (sale.done) return;
        sale.done = true;
        for (int leg = 0; leg < 2; leg++) {
            Catalog.Svc s = cat.svc(leg == 0 ? sale.ida : sale.vta);
            List<String> seats = leg == 0 ? sale.seatsIda : sale.seatsVta;
            if (s == null || seats.isEmpty()) continue;
            Trip t = new Trip();
            t.tx = nextTransaction++;
            t.svcId = s.id;
            t.origin = s.origin();
            t.dest = s.dest();
            t.company = s.company();
            t.dep = s.dep;
            t.arr = s.arr;
            t.nroMp = sale.ref;
            for (int i = 0; i < seats.size(); i++) {
                Catalog.Seat seat = cat.seat(s, seats.get(i));
                Pax p = i < sale.pax.size() ? sale.pax.get(i) : null;
                Ticket k = new Ticket();
                k.id = p == null ? nextPassenger++ : p.id;
                k.docType = p == null ? 1 : p.docType;
                k.doc = p == null ? "" : p.doc;
                k.nombre = p == null ? "Pasajero" : p.nombre;
                k.apellido = p == null ? String.valueOf(i + 1) : p.apellido;
                k.seat = Integer.parseInt(seats.get(i));
                k.roundTrip = sale.vta != 0 ? 1 : 0;
                k.ident = "ET" + t.tx + "-" + (i + 1);
                k.estado = "Vendido";
                k.fare = seat == null ? 0 : cat.fare(s, seat.quality);
                t.quality = seat == null ? cat.qualities(s).get(0) : seat.quality;
                t.tickets.add(k);
                sold.computeIfAbsent(s.id, x -> new HashSet<>()).add(seats.get(i));
            }
            release(sale.session, s.id);
            if (!sale.device.isEmpty()) trips.computeIfAbsent(sale.device, d -> new ArrayList<>()).add(t);
        }
    }

    synchronized String page(String path, String query) {
        if (path.startsWith("/checkout/pay")) {
            String pref = query == null ? "" : query.replaceFirst("^.*pref=([^&]*).*$", "$1");
            String ref = pref.replaceFirst("^pref-", "");
            // This page plays the part of the Mercado Pago checkout that init_point opens. Mercado
            // Pago takes the payment, and the payment's status then moves on. This page charges
            // nothing and changes no state. It only shows the state already kept in saleStates for
            // the reference taken from pref, or "inexistente" when there is none.
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Pago</title></head><body>"
                    + "<h1>Pago de prueba</h1><p>Preferencia " + pref + " (venta " + ref + "): "
                    + saleStates.getOrDefault(ref, "inexistente") + ".</p>"
                    + "<p>Este servidor de prueba no cobra: la venta queda en proceso.</p></body></html>";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Promoción</title></head><body>"
                + "<h1>Promoción " + path.substring("/promo/".length()) + "</h1><p>Página de prueba de la promoción.</p></body></html>";
    }

    // ---------------------------------------------------------------- weather

    private Object weather(double lat, double lng) {
        String[][] kinds = {{"01d", "Despejado"}, {"02d", "Parcialmente nublado"}, {"03d", "Nublado"}, {"10d", "Lluvia"}};
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
        ZonedDateTime now = ZonedDateTime.now().withNano(0);
        List<Object> forecast = new ArrayList<>();
        Map<String, Object> r = null;
        for (int i = 0; i < 6; i++) {
            ZonedDateTime day = i == 0 ? now : now.plusDays(i).withHour(12).withMinute(0).withSecond(0);
            double season = Math.cos((day.getMonthValue() - 1) / 12.0 * 2 * Math.PI); // +1 in January (southern summer)
            int h = (int) Math.abs(Math.round(lat * 100) * 7 + Math.round(lng * 100) * 3 + day.getDayOfYear() * 11);
            double mean = 24 - (Math.abs(lat) - 30) * 0.8 + 7 * season + (h % 5 - 2);
            String[] k = kinds[h % kinds.length];
            double min = Catalog.round(mean - 6), max = Catalog.round(mean + 5);
            Map<String, Object> w = m("CurrentDate", day.format(f), "MinTemperature", min, "MaxTemperature", max,
                    "WeatherUrl", cat.url("http://127.0.0.1:8089/img/weather/" + k[0] + ".png"), "WeatherIcon", k[0], "WeatherDescription", k[1]);
            if (i == 0) {
                r = new LinkedHashMap<>(w);
                r.put("CurrentTemperature", Catalog.round(min + (max - min) * Math.sin(Math.PI * now.getHour() / 24.0)));
            } else {
                forecast.add(w);
            }
        }
        r.put("Forecast", forecast);
        return r;
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    static Map<String, Object> res(String code, String desc) {
        boolean ok = code.equals("0");
        return m("Codigo", code, "Descripcion", desc, "DescripcionAmigable", ok ? "" : desc, "TituloAmigable", ok ? "" : "Atención");
    }

    static Map<String, Object> ok() {
        return m("Resultado", res("0", "OK"));
    }

    static Map<String, Object> fail(String code, String desc) {
        return m("Resultado", res(code, desc));
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long l(JsonObject o, String k) {
        try {
            return Long.parseLong(s(o, k).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
