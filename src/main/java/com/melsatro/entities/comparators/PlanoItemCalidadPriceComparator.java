/*
 * Orders PlanoItemCalidad items by ascending getTarifa(). The raw Object overload casts both
 * arguments and delegates to the typed overload, so any other argument type throws
 * ClassCastException.
 */
package com.melsatro.entities.comparators;

import com.melsatro.entities.PlanoItemCalidad;

import java.util.Comparator;

public class PlanoItemCalidadPriceComparator implements Comparator {

    @Override
    public int compare(Object planoItemCalidad1, Object planoItemCalidad2) {
        return compare((PlanoItemCalidad) planoItemCalidad1, (PlanoItemCalidad) planoItemCalidad2);
    }

    public int compare(PlanoItemCalidad planoItemCalidad1, PlanoItemCalidad planoItemCalidad2) {
        return planoItemCalidad1.getTarifa().compareTo(planoItemCalidad2.getTarifa());
    }
}
