// Stand-in for the app's backend (stub.BackendServer): the read-only catalogue loaded from
// data/backend-data.json - stops, companies, services generated for any date from timetable
// templates, seat maps, fares and promotion rules. Not the real backend.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Catalog {

    /** Service ids are (days since EPOCH) * 100 + template id, so any date has its own ids. */
    static final LocalDate EPOCH = LocalDate.of(2020, 1, 1);
    static final DateTimeFormatter SERVICE_DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm");

    final JsonObject data;
    final Map<Long, JsonObject> stops = new LinkedHashMap<>();
    final Map<Integer, JsonObject> companies = new LinkedHashMap<>();
    final Map<Integer, JsonObject> templates = new LinkedHashMap<>();
    private final String base;

    /** One service: a template running on a date. */
    static class Svc {
        long id;
        JsonObject t;
        LocalDateTime dep, arr;
        long origin() { return t.get("Origen").getAsLong(); }
        long dest() { return t.get("Destino").getAsLong(); }
        int company() { return t.get("Empresa").getAsInt(); }
    }

    /** One cell of a seat map: a numbered seat, or an item such as WC or ES (seat false). */
    static class Seat {
        int piso, fila, col;
        String item, quality;
        boolean seat;
    }

    Catalog(String base) {
        this.base = base;
        InputStream in = Catalog.class.getResourceAsStream("/backend-data.json");
        if (in == null) throw new IllegalStateException("backend-data.json not on the class path");
        data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("stops")) stops.put(e.getAsJsonObject().get("Id").getAsLong(), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("companies")) companies.put(e.getAsJsonObject().get("Id").getAsInt(), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("templates")) templates.put(e.getAsJsonObject().get("Id").getAsInt(), e.getAsJsonObject());
    }

    /** Data URLs name 127.0.0.1:8089; this points them at the port actually served. */
    String url(String u) {
        return u.replace("http://127.0.0.1:8089/", base);
    }

    String logo(int company) {
        return url(companies.get(company).get("Logo").getAsString());
    }

    Svc svc(long id) {
        JsonObject t = templates.get((int) (id % 100));
        if (t == null || id < 100) return null;
        return svc(t, EPOCH.plusDays(id / 100));
    }

    Svc svc(JsonObject t, LocalDate date) {
        Svc s = new Svc();
        s.t = t;
        s.id = ChronoUnit.DAYS.between(EPOCH, date) * 100 + t.get("Id").getAsInt();
        s.dep = LocalDateTime.of(date, LocalTime.parse(t.get("Sale").getAsString()));
        s.arr = s.dep.plusMinutes(t.get("Minutos").getAsInt());
        return s;
    }

    List<Svc> services(long origin, long dest, LocalDate date) {
        List<Svc> out = new ArrayList<>();
        for (JsonObject t : templates.values())
            if (t.get("Origen").getAsLong() == origin && t.get("Destino").getAsLong() == dest) out.add(svc(t, date));
        out.sort((a, b) -> a.dep.compareTo(b.dep));
        return out;
    }

    boolean outOfService(long origin, long dest, LocalDate date) {
        JsonObject o = data.getAsJsonObject("outOfService");
        for (JsonElement p : o.getAsJsonArray("pairs")) {
            long a = p.getAsJsonArray().get(0).getAsLong(), b = p.getAsJsonArray().get(1).getAsLong();
            if ((a == origin && b == dest) || (a == dest && b == origin)) return true;
        }
        String md = String.format("%02d-%02d", date.getMonthValue(), date.getDayOfMonth());
        for (JsonElement d : o.getAsJsonArray("yearlyDates")) if (d.getAsString().equals(md)) return true;
        return false;
    }

    /** Seat map of a service: numbered seats floor by floor, then the extra items. */
    List<Seat> seats(Svc s) {
        String layout = s.t.get("Plano").getAsString();
        List<Seat> out = new ArrayList<>();
        int number = 1;
        for (JsonElement e : data.getAsJsonObject("layouts").getAsJsonArray(layout)) {
            JsonObject floor = e.getAsJsonObject();
            for (int fila = 1; fila <= floor.get("Filas").getAsInt(); fila++)
                for (JsonElement c : floor.getAsJsonArray("Columnas")) {
                    Seat seat = new Seat();
                    seat.piso = floor.get("Piso").getAsInt();
                    seat.fila = fila;
                    seat.col = c.getAsInt();
                    seat.item = String.valueOf(number++);
                    seat.quality = floor.get("Calidad").getAsString();
                    seat.seat = true;
                    out.add(seat);
                }
        }
        for (JsonElement e : data.getAsJsonObject("layoutExtras").getAsJsonArray(layout)) {
            JsonObject x = e.getAsJsonObject();
            Seat seat = new Seat();
            seat.piso = x.get("Piso").getAsInt();
            seat.fila = x.get("Fila").getAsInt();
            seat.col = x.get("Columna").getAsInt();
            seat.item = x.get("Item").getAsString();
            seat.quality = "";
            out.add(seat);
        }
        return out;
    }

    Seat seat(Svc s, String number) {
        for (Seat seat : seats(s)) if (seat.seat && seat.item.equals(number)) return seat;
        return null;
    }

    /** Seats sold before this process: a fixed share of the seats, the same for every run. */
    boolean takenInData(Svc s, Seat seat) {
        int occupancy = s.t.get("Ocupacion").getAsInt();
        int h = (int) ((s.id * 31 + Integer.parseInt(seat.item) * 17) % 100);
        return Math.abs(h) < occupancy;
    }

    double fare(Svc s, String quality) {
        JsonElement f = s.t.getAsJsonObject("Tarifas").get(quality);
        return f == null ? 0 : f.getAsDouble();
    }

    /** Quality codes of a service, cheapest first. */
    List<String> qualities(Svc s) {
        List<String> q = new ArrayList<>(s.t.getAsJsonObject("Tarifas").keySet());
        q.sort((a, b) -> Double.compare(fare(s, a), fare(s, b)));
        return q;
    }

    String qualityName(String code) {
        JsonElement e = data.getAsJsonObject("qualities").get(code);
        return e == null ? code : e.getAsString();
    }

    JsonObject rule(long id) {
        for (JsonElement e : data.getAsJsonArray("rules"))
            if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        return null;
    }

    /** Validity window of a rule: from 30 days ago to the end of next year. */
    static LocalDate ruleFrom() { return LocalDate.now().minusDays(30); }
    static LocalDate ruleTo() { return LocalDate.of(LocalDate.now().getYear() + 1, 12, 31); }

    /** Whether a rule covers a service: dates, week days, companies, route, quality, services. */
    boolean ruleApplies(JsonObject r, Svc s) {
        LocalDate d = s.dep.toLocalDate();
        if (d.isBefore(ruleFrom()) || d.isAfter(ruleTo())) return false;
        String dow = String.valueOf(d.getDayOfWeek().getValue() % 7 + 1); // 1 = Sunday
        if (!("," + r.get("dias").getAsString() + ",").contains("," + dow + ",")) return false;
        boolean company = false;
        for (JsonElement e : r.getAsJsonArray("empresas")) company |= e.getAsInt() == s.company();
        if (!company) return false;
        if (r.get("origen").getAsLong() > 0 && r.get("origen").getAsLong() != s.origin()) return false;
        if (r.get("destino").getAsLong() > 0 && r.get("destino").getAsLong() != s.dest()) return false;
        String q = r.get("calidad").getAsString();
        if (!q.isEmpty() && !s.t.getAsJsonObject("Tarifas").has(q)) return false;
        String sv = r.get("servicios").getAsString();
        return sv.isEmpty() || ("," + sv + ",").contains("," + s.t.get("Id").getAsString() + ",");
    }

    /** Seat fare after a rule's direct discount (type 1 percent, type 2 fixed amount). */
    static double ruleFare(JsonObject r, double fare) {
        double n = Double.parseDouble(r.get("modificadorNumero").getAsString());
        if (n <= 0) return fare;
        return r.get("modificadorTipo").getAsInt() == 1 ? round(fare * (100 - n) / 100) : Math.max(0, fare - n);
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    JsonArray communities(int company) {
        JsonArray out = new JsonArray();
        for (JsonElement id : companies.get(company).getAsJsonArray("Comunidades"))
            for (JsonElement c : data.getAsJsonArray("communities"))
                if (c.getAsJsonObject().get("Id").getAsInt() == id.getAsInt()) out.add(c);
        return out;
    }

    JsonObject community(int id) {
        for (JsonElement c : data.getAsJsonArray("communities"))
            if (c.getAsJsonObject().get("Id").getAsInt() == id) return c.getAsJsonObject();
        return null;
    }
}
