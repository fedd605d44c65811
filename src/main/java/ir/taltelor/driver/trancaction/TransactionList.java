/*
 * Plain holder for one transaction row: each field is a String that the adapter fills from the
 * JSON key of the same name and reads back when it binds the row. Amounts such as price,
 * driver_price and new_credit stay as text here and are parsed only when shown, so any value is
 * accepted at this point.
 */
package ir.taltelor.driver.trancaction;

public class TransactionList{

    String id;
    String date;
    /**
     * The adapter compares kind as whole text: "0", "1", "3", "4", "5", "10" and "20" each pick a
     * title layout, and any other value leaves the title empty.
     */
    String kind;
    /**
     * price is shown for kinds 3, 4, 5, 10 and 20 and driver_price for kinds 0 and 1; the chosen
     * one must parse as a number when the row is bound.
     */
    String price;
    String ajans_price;
    String driver_price;
    String tak30net_price;
    String code;
    /**
     * Appended unchanged as the last line of the title.
     */
    String peymentcode;
    String new_credit;
    /**
     * Shown unchanged as the row's date text.
     */
    String date_en;
    String taxi_tel_name;


    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
    public void setPeymentcode(String peymentcode) {
        this.peymentcode = peymentcode;
    }

    public String getPeymentcode() {
        return peymentcode;
    }
    public void setNew_credit(String new_credit) {
        this.new_credit = new_credit;
    }

    public String getNew_credit() {
        return new_credit;
    }
    public void setDate_en(String date_en) {
        this.date_en = date_en;
    }

    public String getDate_en() {
        return date_en;
    }
    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }
    public void setAjans_price(String ajans_price) {
        this.ajans_price = ajans_price;
    }

    public String getAjans_price() {
        return ajans_price;
    }
    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }

    public void setTak30net_price(String tak30net_price) {
        this.tak30net_price = tak30net_price;
    }

    public String getTak30net_price() {
        return tak30net_price;
    }
    public void setDriver_price(String driver_price) {
        this.driver_price = driver_price;
    }

    public String getDriver_price() {
        return driver_price;
    }
    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getKind() {
        return kind;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * @param taxi_tel_name the taxi_tel_name to set
     */
    public void setTaxi_tel_name(String taxi_tel_name) {
        this.taxi_tel_name = taxi_tel_name;
    }

    /**
     * @return the taxi_tel_name
     */
    public String getTaxi_tel_name() {
        return taxi_tel_name;
    }
    }
