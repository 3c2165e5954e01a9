/*
 * Holds several reference lists of ManifiestoDetalle entries (document types, civil states,
 * occupations, sexes, tributarias, tipoIvas and countries) and carries them between Android
 * components as a Parcelable. setPaises splits the country list into a single Argentina entry and
 * the remaining countries, and getPaisesResidencia returns one side or the other. Only the seven
 * raw lists travel through the parcel, in one fixed order that the Parcel constructor reads back.
 * The two derived country fields are rebuilt only when setPaises runs.
 */
package com.melsatro.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;

public class Manifiesto implements Parcelable
{
    private ArrayList _tipoDocumentos;
    private ArrayList _estadosCiviles;
    private ArrayList _ocupaciones;
    private ArrayList _sexos;
    private ArrayList _tributarias;
    private ArrayList _tipoIvas;
    private ArrayList _paises;
    /**
     * Derived by setPaises: the first country whose description equals "argentina" ignoring case.
     * It keeps its previous value when no entry matches.
     */
    private ManifiestoDetalle _argentina;
    /**
     * Copy of _paises without the Argentina entry. It is a separate list, so removing from it
     * leaves _paises intact.
     */
    private ArrayList _paisesSinArgentina;

    public ArrayList getTipoDocumentos() {
        return _tipoDocumentos;
    }
    public void setTipoDocumentos(ArrayList tipoDocumentos) {
        this._tipoDocumentos = tipoDocumentos;
    }

    public ArrayList getEstadosCiviles() {
        return _estadosCiviles;
    }
    public void setEstadosCiviles(ArrayList estadosCiviles) {
        this._estadosCiviles = estadosCiviles;
    }
    public void setOcupaciones(ArrayList ocupaciones) {
        this._ocupaciones = ocupaciones;
    }

    public ArrayList getSexos() {
        return _sexos;
    }
    public void setSexos(ArrayList sexos) {
        this._sexos = sexos;
    }

    public ArrayList getTributarias() {
        return _tributarias;
    }
    public void setTributarias(ArrayList tributarias) {
        this._tributarias = tributarias;
    }

    public ArrayList getTipoIvas() {
        return _tipoIvas;
    }
    public void setTipoIvas(ArrayList tipoIvas) {
        this._tipoIvas = tipoIvas;
    }

    /**
     * true returns the stored _paisesSinArgentina list itself, so caller changes show up here.
     * false builds a new one-item list on each call, and that item is null if setPaises never
     * matched Argentina.
     */
    public ArrayList getPaisesResidencia(boolean sinArgentina) {
        if (sinArgentina) return _paisesSinArgentina;
        else {
            ArrayList soloArgentina = new ArrayList();
            soloArgentina.add(_argentina);
            return soloArgentina;
        }
    }
    public ArrayList getNacionalidades() {
        return _paises;
    }
    public void setPaises(ArrayList paises) {
        _paises = paises;
        // Copies the list so the removal below does not touch _paises. The element objects
        // themselves are shared by both lists.
        _paisesSinArgentina = new ArrayList(Arrays.asList(Arrays.copyOf(paises.toArray(), paises.size())));
        int posAr = -1;
        // Example: descriptions [Brasil, ARGENTINA, Chile] stop at i = 1, giving _argentina =
        // ARGENTINA and _paisesSinArgentina = [Brasil, Chile]. Every element must be a
        // ManifiestoDetalle or the cast throws.
        for(int i=0; i < paises.size(); i++) {
            if (((ManifiestoDetalle)paises.get(i)).getDescripcion().toLowerCase().equals("argentina")) {
                posAr = i;
                break;
            }
        }
        if (posAr > -1) {
            _argentina = (ManifiestoDetalle)_paisesSinArgentina.get(posAr);
            // posAr is an int, so this removes by index, not by object equality.
            _paisesSinArgentina.remove(posAr);
        }
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in Manifiesto(Parcel). _argentina and
        // _paisesSinArgentina are not written.
        dest.writeTypedList(_tipoDocumentos);
        dest.writeTypedList(_estadosCiviles);
        dest.writeTypedList(_ocupaciones);
        dest.writeTypedList(_sexos);
        dest.writeTypedList(_tributarias);
        dest.writeTypedList(_tipoIvas);
        dest.writeTypedList(_paises);
    }
    public Manifiesto() {}

    public static final Parcelable.Creator<Manifiesto> CREATOR = new Parcelable.Creator<Manifiesto>() {
        @Override
        public Manifiesto createFromParcel(Parcel source) {
            return new Manifiesto(source);
        }

        @Override
        public Manifiesto[] newArray(int size) {
            return new Manifiesto[size];
        }
    };
    /**
     * Only the raw lists are restored here. getPaisesResidencia reads fields that only setPaises
     * fills, so after unparcelling they stay null until setPaises runs.
     */
    protected Manifiesto(Parcel in) {
        _tipoDocumentos = in.createTypedArrayList(ManifiestoDetalle.CREATOR);
        _estadosCiviles = in.createTypedArrayList(ManifiestoDetalle.CREATOR);
        _ocupaciones = in.createTypedArrayList(ManifiestoDetalle.CREATOR);
        _sexos = in.createTypedArrayList(ManifiestoDetalle.CREATOR);
        _tributarias = in.createTypedArrayList(ManifiestoDetalle.CREATOR);
        _tipoIvas = in.createTypedArrayList(ManifiestoDetalle.CREATOR);
        _paises = in.createTypedArrayList(ManifiestoDetalle.CREATOR);
    }
}
