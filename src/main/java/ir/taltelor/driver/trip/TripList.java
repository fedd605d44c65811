/*
 * Adds status and catid to the fields of the accept_trip record; both stay null until their
 * setters run, and neither is parsed or checked here.
 */
package ir.taltelor.driver.trip;

/** One trip of the driver's request history, or one of its destinations (catid = the trip's id): the trip record with its status; every value is kept as text. */
public class TripList extends ir.taltelor.driver.accept_trip.TripList {

    String status;
    String catid;

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setCatid(String catid) {
        this.catid = catid;
    }

    public String getCatid() {
        return catid;
    }
}
