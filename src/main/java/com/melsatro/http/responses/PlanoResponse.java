/*
 * Pairs a list of items with a list of qualities, sorting the qualities in place with
 * PlanoItemCalidadPriceComparator while built, so the caller's list is reordered and items keep
 * their order.
 */
package com.melsatro.http.responses;

import com.melsatro.entities.comparators.PlanoItemCalidadPriceComparator;

import java.util.Collections;
import java.util.List;

public class PlanoResponse {
    private List _items;
    private List _qualities;


    public PlanoResponse(List items, List qualities) {
        _items = items;
        _qualities = qualities;
        Collections.sort(qualities, new PlanoItemCalidadPriceComparator());
    }

    public List get_items() {
        return _items;
    }

    public List get_qualities() {
        return _qualities;
    }
}
