/*
 * Holds one trip's record as plain text: a first and a second point, each with coordinates, name,
 * mobile, address and a dess note, plus trip-wide values such as bime, bime_count, back, service,
 * peyment, peyment_kind, price and date. Every field is a String written and read only through its
 * own setter and getter pair, with no validation or conversion, so coordinates and price stay text
 * and any field stays null until something sets it.
 */
package ir.taltelor.driver.eghtesadi;

public class TripList {
    /**
     * Fields have package access, so any class in this package can read or write them directly and
     * bypass the accessors.
     */
    String trip_id;
    String first_lat;
    String first_lng;
    String first_name;
    String mobile;
    String address;
    String dess;
    String bime;
    String bime_count;
    String back;
    String service;
    String peyment;
    String peyment_kind;
    String price;
    /**
     * The second point repeats the first point's set of values in its own fields, and setting one
     * never changes the other.
     */
    String second_lat;
    String second_lng;
    String second_name;
    String address2;
    String dess2;
    String mobile2;
    /**
     * The date is kept as whatever text it is given, with no format enforced.
     */
    String date ;
    /**
     * tripid is separate from trip_id: setTripid never touches trip_id and getTrip_id never reads
     * tripid, so code that fills one and reads the other gets null.
     */
    String tripid ;

    public void setTrip_id(String trip_id) {
        this.trip_id = trip_id;
    }

    public String getTrip_id() {
        return trip_id;
    }

    /**
     * Each setter stores its argument as is, null or empty included, and the coordinate is not
     * parsed or range-checked here.
     */
    public void setFirst_lat(String first_lat) {
        this.first_lat = first_lat;
    }

    public String getFirst_lat() {
        return first_lat;
    }

    public void setFirst_lng(String first_lng) {
        this.first_lng = first_lng;
    }

    public String getFirst_lng() {
        return first_lng;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setDess(String dess) {
        this.dess = dess;
    }

    public String getDess() {
        return dess;
    }

    public void setBime(String bime) {
        this.bime = bime;
    }

    public String getBime() {
        return bime;
    }

    public void setBime_count(String bime_count) {
        this.bime_count = bime_count;
    }

    public String getBime_count() {
        return bime_count;
    }

    public void setBack(String back) {
        this.back = back;
    }

    public String getBack() {
        return back;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getService() {
        return service;
    }

    public void setPeyment(String peyment) {
        this.peyment = peyment;
    }

    public String getPeyment() {
        return peyment;
    }

    public void setPeyment_kind(String peyment_kind) {
        this.peyment_kind = peyment_kind;
    }

    public String getPeyment_kind() {
        return peyment_kind;
    }

    /**
     * price stays a String, so "abc" is stored as readily as "12000".
     */
    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }

    public void setSecond_name(String second_name) {
        this.second_name = second_name;
    }

    public String getSecond_name() {
        return second_name;
    }

    public void setSecond_lat(String second_lat) {
        this.second_lat = second_lat;
    }

    public String getSecond_lat() {
        return second_lat;
    }

    public void setSecond_lng(String second_lng) {
        this.second_lng = second_lng;
    }

    public String getSecond_lng() {
        return second_lng;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getAddress2() {
        return address2;
    }

    public void setDess2(String dess2) {
        this.dess2 = dess2;
    }

    public String getDess2() {
        return dess2;
    }

    public void setMobile2(String mobile2) {
        this.mobile2 = mobile2;
    }

    public String getMobile2() {
        return mobile2;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setTripid(String tripid) {
        this.tripid = tripid;
    }

    public String getTripid() {
        return tripid;
    }
}
