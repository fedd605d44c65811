/*
 * Setter-filled holder with no logic; CountryAdapter shows id, name and code, while image is
 * stored but not read by the adapters here. Every field stays null until its setter runs.
 */
package ir.taltelor.driver.profile;

/** One spinner row (a country, city, car or car model): id, name, image URL and dial code, all as text. */
public class CountryList {

    String id;
    String name;
    String image;
    String code;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
