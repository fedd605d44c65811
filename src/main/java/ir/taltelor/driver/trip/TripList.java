package ir.taltelor.driver.trip;

/** One trip of the driver's request history, or one of its destinations (catid = the trip's id); every value is kept as text. */
public class TripList {

    String trip_id;
    String address;
    String date;
    String price;
    String first_lat;
    String first_lng;
    String status;
    String catid;

    public void setTrip_id(String trip_id) {
        this.trip_id = trip_id;
    }

    public String getTrip_id() {
        return trip_id;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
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
