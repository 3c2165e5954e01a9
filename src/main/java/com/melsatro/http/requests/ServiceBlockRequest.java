/*
 * Session request naming an outbound and a return service plus a flat list of seats, each tagged
 * as outbound or return. The constructor sets both ids, then appends the outbound seats first and
 * the return seats after them.
 */
package com.melsatro.http.requests;

import android.content.Context;

import com.melsatro.entities.enums.TiposIV;

import java.util.ArrayList;
import java.util.List;

public class ServiceBlockRequest extends SessionRequest {

    private String IdServicioIda;
    private String IdServicioVta;
    private ServiceBlockAsientosContainer AsientosDatos;

    public ServiceBlockRequest(Context context, String idServicioIda, String idServicioVta, List asientosIda, List asientosVta) {
        super(context);

        this.AsientosDatos = new ServiceBlockAsientosContainer();
        this.setIdServicioIda(idServicioIda);
        this.setIdServicioVta(idServicioVta);

        // Example: outbound ["12","13"] and return ["7"] give the seats (12, GOING), (13, GOING),
        // (7, RETURN), in that order.
        this.addAsientos(TiposIV.GOING, asientosIda);
        this.addAsientos(TiposIV.RETURN, asientosVta);
    }

    /**
     * Appends and never replaces. Every element must be a String or iteration throws
     * ClassCastException, and a null list throws NullPointerException.
     */
    public void addAsientos(String type, List asientos){
        for (String asiento : (List<String>) asientos) {
            Seat seat = new Seat(asiento, type);
            this.AsientosDatos.Asientos.add(seat);
        }
    }

    public void setIdServicioVta(String idServicioVta) {
        IdServicioVta = idServicioVta;
    }

    public void setIdServicioIda(String idServicioIda) {
        IdServicioIda = idServicioIda;
    }

    public class ServiceBlockAsientosContainer {
        private List Asientos;

        public ServiceBlockAsientosContainer() {
            Asientos = new ArrayList();
        }
    }

    public class Seat {
        private String Asiento;
        private String TipoIV;

        public Seat(String asiento, String tipoIV) {
            this.Asiento = asiento;
            this.TipoIV = tipoIV;
        }
    }
}
