/*
 * Holds one company's entry in an offer's companiesDates map: an id, a URL, a description and
 * purchasable dates. The dates list starts empty and has no setter, so callers fill it through the
 * list returned by getPurchaseableDates.
 */
package com.melsatro.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * Item de companiesDates en oferta
 */
public class OfferCompanyDates {

    public void setCompanyId(String companyid) {
        _companyId = companyid;
    }

    public String getCompanyURL() {
        return _companyURL;
    }
    public void setCompanyURL(String url) {
        _companyURL = url;
    }

    public void setCompanyDescription(String descrip) {
        _companyDescription = descrip;
    }

    public List getPurchaseableDates() {
        return _purchaseableDates;
    }

    private List _purchaseableDates = new ArrayList();
    private String _companyId;
    private String _companyURL;
    private String _companyDescription;
}
