/*
 * Describes a travel offer: departure and arrival stops, a validity window and weekdays,
 * purchasable dates, services, a carrier and up to five discount amounts. getQuantityDiscount,
 * getDiscountText and getRuleId read the discount fields in the same precedence (fixed,
 * percentage, then by 2, 3 and 4), so the rule id's middle number matches the kind of discount
 * shown. cloneClean works on a shallow clone, so list, map, Calendar and Parada references stay
 * shared with the original. writeToParcel and the Parcel constructor must keep the same field
 * order, and _companiesDates is not carried.
 */
package com.melsatro.entities;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.melsatro.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Datos generales de una oferta
 **/

public class Offer implements Parcelable, Cloneable
{
    /**
     * Only the id is set. The two lists start empty from their initializers, and every other field
     * keeps its default.
     */
    public Offer(long id) {
        this._id = id;
    }

    private long _id;
    private String _description;
    private Parada _placeDeparture;
    private Parada _placeArrival;
    private float _discountFixed;
    private float _discountPercentage;
    private float _discountBy2;
    private float _discountBy3;
    private float _discountBy4;
    private Calendar _validSince;
    private Calendar _validUntil;
    /**
     * Comma-separated weekday digits as read by getValidDaysText, e.g. "2,4,6".
     */
    private String _validDays;
    private List _purchaseableDates = new ArrayList();
    /**
     * Raw map that getCompaniesDates hands out as String to OfferCompanyDates. Nothing here checks
     * the entry types.
     */
    private Map _companiesDates;
    private List _services = new ArrayList();
    private String _serviceQualityId;
    private String _serviceQuality;
    private String _carrierId;
    private String _carrierImgURL;

    public long getId() {
        return _id;
    }
    public void setId(long id) {
        _id = id;
    }

    public String getDescription() {
        return _description;
    }
    public void setDescription(String description) {
        _description = description;
    }

    public Parada getPlaceDeparture() {
        return _placeDeparture;
    }
    public void setPlaceDeparture(Parada placeDeparture) {
        _placeDeparture = placeDeparture;
    }

    public Parada getPlaceArrival() {
        return _placeArrival;
    }
    public void setPlaceArrival(Parada placeArrival) {
        _placeArrival = placeArrival;
    }

    public float getDiscountFixed() {
        return _discountFixed;
    }
    public void setDiscountFixed(float discountFixed) {
        _discountFixed = discountFixed;
    }

    public float getDiscountPercentage() {
        return _discountPercentage;
    }
    public void setDiscountPercentage(float discountPercentage) {
        _discountPercentage = discountPercentage;
    }

    public float getDiscountBy2() {
        return _discountBy2;
    }
    public void setDiscountBy2(float discountBy2) {
        _discountBy2 = discountBy2;
    }

    public float getDiscountBy3() {
        return _discountBy3;
    }
    public void setDiscountBy3(float discountBy3) {
        _discountBy3 = discountBy3;
    }

    public float getDiscountBy4() {
        return _discountBy4;
    }
    public void setDiscountBy4(float discountBy4) {
        _discountBy4 = discountBy4;
    }

    public Calendar getValidSince() {
        return _validSince;
    }
    public void setValidSince(Calendar validSince) {
        _validSince = validSince;
    }

    public Calendar getValidUntil() {
        return _validUntil;
    }
    public void setValidUntil(Calendar validUntil) {
        _validUntil = validUntil;
    }

    public void setValidDays(String validDays) {
        _validDays = validDays;
    }

    public List getPurchaseableDates() {
        return _purchaseableDates;
    }
    public void setPurchaseableDates(List purchaseableDates) {
        _purchaseableDates = purchaseableDates;
    }

    public Map<String, OfferCompanyDates> getCompaniesDates() {
        return _companiesDates;
    }
    public void setCompaniesDates(Map companiesDates) {
        _companiesDates = companiesDates;
    }

    public List getServices() {
        return _services;
    }
    public void setServices(List services) {
        _services = services;
    }

    public String getServiceQualityId() {
        return _serviceQualityId;
    }
    public void setServiceQualityId(String id) {
        _serviceQualityId = id;
    }
    public String getServiceQuality() {
        return _serviceQuality;
    }
    public void setServiceQuality(String servicequality) {
        _serviceQuality = servicequality;
    }

    public String getCarrierId() {
        return _carrierId;
    }
    public void setCarrierId(String carrierid) {
        _carrierId = carrierid;
    }

    public String getCarrierURL() {
        return _carrierImgURL;
    }
    public void setCarrierURL(String url) { _carrierImgURL = url; }

    /**
     * Maps the first positive discount, checked in this order, to a unit count: fixed or
     * percentage give 1, by2 gives 2, and so on. Example: fixed 0, percentage 0, by2 0, by3 15
     * returns 3. If every value is zero or negative, it returns 0.
     */
    public int getQuantityDiscount() {
        if (_discountFixed > 0) return 1;
        if (_discountPercentage > 0) return 1;
        if (_discountBy2 > 0) return 2;
        if (_discountBy3 > 0) return 3;
        if (_discountBy4 > 0) return 4;
        return 0;
    }

    public String getDiscountText() {
        if (_discountFixed > 0) {
            // floor and then round turn 150.7 into "$150". The fixed amount wins even when other
            // discounts are also set.
            return "$" + String.valueOf(Math.round(Math.floor(_discountFixed)));
        }  else {
            // Takes the first positive value in the order percentage, by2, by3, by4. Example:
            // percentage 0, by2 12.9 gives "12%". If none is positive, the last step forces 0,
            // giving "0%".
            float maxDiscount = _discountPercentage;
            if (!(maxDiscount > 0)) maxDiscount = _discountBy2;
            if (!(maxDiscount > 0)) maxDiscount = _discountBy3;
            if (!(maxDiscount > 0)) maxDiscount = _discountBy4;
            if (!(maxDiscount > 0)) maxDiscount = 0;
            return String.valueOf(Math.round(Math.floor(maxDiscount)))+"%";
        }
    }

    /**
     * Object.clone copies the fields one by one, so the copy shares the original's lists, map,
     * Calendars and Paradas.
     */
    public Object clone() throws CloneNotSupportedException{
        return super.clone();
    }

    /**
     * Returns a copy holding either a single discount or none. If more than one of the five
     * discount fields is positive, all five are zeroed. When clearCarrier is true, both the
     * carrier id and the image URL are cleared.
     */
    public Offer cloneClean(boolean clearCarrier)  throws CloneNotSupportedException {
        // Shallow copy: only float and String fields are reset below, and they are reset on the
        // copy, so the original keeps its discounts and carrier.
        Offer retorno = (Offer)this.clone();

        int discountCount = 0;
        if (retorno.getDiscountFixed() > 0) discountCount++;
        if (retorno.getDiscountPercentage() > 0) discountCount++;
        if (retorno.getDiscountBy2() > 0) discountCount++;
        if (retorno.getDiscountBy3() > 0) discountCount++;
        if (retorno.getDiscountBy4() > 0) discountCount++;
        // Example: fixed 50 and by2 10 make a count of 2, so all five are zeroed and the copy's
        // getQuantityDiscount and getRuleId report 0. A single positive discount is left as is.
        if (discountCount > 1) {
            retorno.setDiscountFixed(0f);
            retorno.setDiscountPercentage(0f);
            retorno.setDiscountBy2(0f);
            retorno.setDiscountBy3(0f);
            retorno.setDiscountBy4(0f);
        }
        if (clearCarrier) {
            retorno.setCarrierId(null);
            retorno.setCarrierURL(null);
        }

        return retorno;
    }

    public String getValidDaysText(Context c) {
        // Dia 1: Domingo
        // Dia 7: Sábado
        // Si todos los dias son incluidos, no se muestra el texto
        String[] items = _validDays.split(",");
        // Only the item count is checked, so any seven entries suppress the text. A null
        // _validDays throws here.
        if (items.length == 7) return null;

        // Each digit is swapped for its localized day name, then each comma gets a trailing space.
        // For example, "2,4,6" becomes the Monday, Wednesday and Friday names separated by ", ".
        String mensaje = _validDays
                .replace("1", c.getString(R.string.offers_detail_sunday))
                .replace("2", c.getString(R.string.offers_detail_monday))
                .replace("3", c.getString(R.string.offers_detail_tuesday))
                .replace("4", c.getString(R.string.offers_detail_wednesday))
                .replace("5", c.getString(R.string.offers_detail_thursday))
                .replace("6", c.getString(R.string.offers_detail_friday))
                .replace("7", c.getString(R.string.offers_detail_saturday))
                .replace(",",", ");
        // The offers_detail_valid_days resource is used as a format string, with the day list as
        // its argument.
        return String.format(c.getString(R.string.offers_detail_valid_days), mensaje);
    }

    // Regla en formato offerId-discountQuantity-carrierId
    public String getRuleId() {
        // Example: id 42 with only by3 positive and carrier "C1" gives "42-3-C1". A null carrier
        // is formatted as the text "null".
        return String.format("%s-%s-%s", _id, String.valueOf(getQuantityDiscount()), _carrierId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match Offer(Parcel) exactly. _companiesDates is not written, so an
        // unparcelled Offer has it null.
        dest.writeLong(_id);
        dest.writeString(_description);
        dest.writeParcelable(_placeDeparture, flags);
        dest.writeParcelable(_placeArrival, flags);
        dest.writeFloat(_discountFixed);
        dest.writeFloat(_discountPercentage);
        dest.writeFloat(_discountBy2);
        dest.writeFloat(_discountBy3);
        dest.writeFloat(_discountBy4);
        // writeValue stores the Calendars through Java serialization, and readValue casts them
        // back in the constructor.
        dest.writeValue(_validSince);
        dest.writeValue(_validUntil);
        dest.writeString(_validDays);
        dest.writeList(_purchaseableDates);
        dest.writeList(_services);
        dest.writeString(_serviceQualityId);
        dest.writeString(_serviceQuality);
        dest.writeString(_carrierId);
        dest.writeString(_carrierImgURL);
    }

    public static final Parcelable.Creator<Offer> CREATOR = new Parcelable.Creator<Offer>() {
        @Override
        public Offer createFromParcel(Parcel in) {
            return new Offer(in);
        }

        @Override
        public Offer[] newArray(int size) {
            return new Offer[size];
        }
    };
    protected Offer(Parcel in) {
        _id = in.readLong();
        _description = in.readString();
        _placeDeparture = in.readParcelable(Parada.class.getClassLoader());
        _placeArrival = in.readParcelable(Parada.class.getClassLoader());
        _discountFixed = in.readFloat();
        _discountPercentage = in.readFloat();
        _discountBy2 = in.readFloat();
        _discountBy3 = in.readFloat();
        _discountBy4 = in.readFloat();
        _validSince = (Calendar) in.readValue(getClass().getClassLoader());
        _validUntil = (Calendar) in.readValue(getClass().getClassLoader());
        _validDays = in.readString();
        // readList appends to the list created by the field initializer. That initializer runs
        // before this constructor body, so the target list is not null here.
        in.readList(_purchaseableDates, null);
        in.readList(_services, String.class.getClassLoader());
        _serviceQualityId = in.readString();
        _serviceQuality = in.readString();
        _carrierId = in.readString();
        _carrierImgURL = in.readString();
    }
}
