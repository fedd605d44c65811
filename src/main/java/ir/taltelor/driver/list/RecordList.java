/*
 * Holds one voice message's fields as text and exposes them through getters only. Each field stays
 * null until assigned, and readers compare its codes as strings.
 */
package ir.taltelor.driver.list;

/** One voice message of RecordAdapter: id, kind ("0" from admin), alarm ("1" trip request), driver id ("0" broadcast), date and audio path, all as text. */
public class RecordList {

    String id;
    String kind;
    String alarm;
    String driverid;
    String date;
    String path;

    public String getId() {
        return id;
    }

    public String getKind() {
        return kind;
    }

    public String getAlarm() {
        return alarm;
    }

    public String getDriverid() {
        return driverid;
    }

    public String getDate() {
        return date;
    }

    public String getPath() {
        return path;
    }
}
