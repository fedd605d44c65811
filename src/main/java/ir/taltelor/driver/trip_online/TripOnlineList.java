/*
 * Setter-filled record with no logic: count and the numbered fields are stored as given and never
 * parsed, so a missing value simply stays null. The add, lat and lng fields with the same digit
 * form destination slots 1 to 4. MainRequest fills add1 to add4 but only lat1 and lng1, leaving
 * lat2 to lat4 and lng2 to lng4 null unless another caller sets them. lat1 and lng1 here are the
 * first destination, not the pick-up, which the inherited first_lat and first_lng hold.
 */
package ir.taltelor.driver.trip_online;

/** The current online trip as stored in the requests_online table: the accepted trip's record with its count and up to four extra destinations; every value is kept as text. */
public class TripOnlineList extends ir.taltelor.driver.accept_trip.TripList {

    /**
     * Holds the offer's trip_count extra exactly as received.
     */
    String count;
    String add1;
    String add2;
    String add3;
    String add4;
    /**
     * MainRequest writes the offer's lat2 into lat1, the same value it gives the inherited second
     * point, so the two agree.
     */
    String lat1;
    String lat2;
    String lat3;
    String lat4;
    String lng1;
    String lng2;
    String lng3;
    String lng4;

    public void setCount(String count) {
        this.count = count;
    }

    public String getCount() {
        return count;
    }

    public void setAdd1(String add1) {
        this.add1 = add1;
    }

    public String getAdd1() {
        return add1;
    }

    public void setAdd2(String add2) {
        this.add2 = add2;
    }

    public String getAdd2() {
        return add2;
    }

    public void setAdd3(String add3) {
        this.add3 = add3;
    }

    public String getAdd3() {
        return add3;
    }

    public void setAdd4(String add4) {
        this.add4 = add4;
    }

    public String getAdd4() {
        return add4;
    }

    public void setLat1(String lat1) {
        this.lat1 = lat1;
    }

    public String getLat1() {
        return lat1;
    }

    public void setLat2(String lat2) {
        this.lat2 = lat2;
    }

    public String getLat2() {
        return lat2;
    }

    public void setLat3(String lat3) {
        this.lat3 = lat3;
    }

    public String getLat3() {
        return lat3;
    }

    public void setLat4(String lat4) {
        this.lat4 = lat4;
    }

    public String getLat4() {
        return lat4;
    }

    public void setLng1(String lng1) {
        this.lng1 = lng1;
    }

    public String getLng1() {
        return lng1;
    }

    public void setLng2(String lng2) {
        this.lng2 = lng2;
    }

    public String getLng2() {
        return lng2;
    }

    public void setLng3(String lng3) {
        this.lng3 = lng3;
    }

    public String getLng3() {
        return lng3;
    }

    public void setLng4(String lng4) {
        this.lng4 = lng4;
    }

    public String getLng4() {
        return lng4;
    }
}
