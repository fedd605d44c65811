package ir.taltelor.driver.list;

/** One voice message of RecordAdapter: id, kind ("0" from admin), alarm ("1" trip request), driver id ("0" broadcast), date and audio path, all as text. */
public class RecordList {

    String id;
    String kind;
    String alarm;
    String driverid;
    String date;
    String path;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getKind() {
        return kind;
    }

    public void setAlarm(String alarm) {
        this.alarm = alarm;
    }

    public String getAlarm() {
        return alarm;
    }

    public void setDriverid(String driverid) {
        this.driverid = driverid;
    }

    public String getDriverid() {
        return driverid;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
