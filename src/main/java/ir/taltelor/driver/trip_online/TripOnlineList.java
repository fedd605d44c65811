package ir.taltelor.driver.trip_online;

/** The current online trip as stored in the requests_online table: pickup, drop-off, up to four extra destinations, payment; every value is kept as text. */
public class TripOnlineList {

    String first_name;
    String first_lat;
    String first_lng;
    String address;
    String dess;
    String mobile;
    String second_name;
    String second_lat;
    String second_lng;
    String mobile2;
    String dess2;
    String address2;
    String bime;
    String bime_count;
    String back;
    String service;
    String peyment;
    String peyment_kind;
    String count;
    String add1;
    String add2;
    String add3;
    String add4;
    String lat1;
    String lat2;
    String lat3;
    String lat4;
    String lng1;
    String lng2;
    String lng3;
    String lng4;

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getFirst_name() {
        return first_name;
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

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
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

    public void setMobile2(String mobile2) {
        this.mobile2 = mobile2;
    }

    public String getMobile2() {
        return mobile2;
    }

    public void setDess2(String dess2) {
        this.dess2 = dess2;
    }

    public String getDess2() {
        return dess2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getAddress2() {
        return address2;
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
