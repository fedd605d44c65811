/*
 * Holds one driver request, filled field by field through its setters and read by RequestsAdapter
 * for display, and for the id a row tap passes on. Every value stays as text, so codes such as
 * serviceKind, tripBack and tripPeyment are compared as strings by their readers, and coordinates
 * must be parsed before use. Each field is null until its setter runs.
 */
package elretor.list;

/** One of the driver's requests as driverRequests sends it (RequestsActivity); every value is kept as text. */
public class RequestsList {

    String id;
    String date;
    String price;
    /**
     * Payment code: RequestsAdapter shows "0" as cash and anything else, null included, as credit.
     */
    String tripPeyment;
    String stopTime;
    /**
     * Return-trip flag; readers treat only the exact text "1" as true.
     */
    String tripBack;
    /**
     * Service code, used as an index into RequestsAdapter's names, e.g. "2" shows ECO.
     */
    String serviceKind;
    /**
     * lat1/lng1 and lat2/lng2 form two coordinate pairs, kept as text like everything else.
     */
    String lat1;
    String lng1;
    String lat2;
    String lng2;
    String address1;
    String address2;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }

    public void setTripPeyment(String tripPeyment) {
        this.tripPeyment = tripPeyment;
    }

    public String getTripPeyment() {
        return tripPeyment;
    }

    public void setStopTime(String stopTime) {
        this.stopTime = stopTime;
    }

    public void setTripBack(String tripBack) {
        this.tripBack = tripBack;
    }

    public String getTripBack() {
        return tripBack;
    }

    public void setServiceKind(String serviceKind) {
        this.serviceKind = serviceKind;
    }

    public String getServiceKind() {
        return serviceKind;
    }

    public void setLat1(String lat1) {
        this.lat1 = lat1;
    }

    public String getLat1() {
        return lat1;
    }

    public void setLng1(String lng1) {
        this.lng1 = lng1;
    }

    public String getLng1() {
        return lng1;
    }

    public void setLat2(String lat2) {
        this.lat2 = lat2;
    }

    public String getLat2() {
        return lat2;
    }

    public void setLng2(String lng2) {
        this.lng2 = lng2;
    }

    public String getLng2() {
        return lng2;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getAddress2() {
        return address2;
    }
}
