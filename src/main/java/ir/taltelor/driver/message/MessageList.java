/*
 * Holds one message of the message list as text fields, set one by one through setters and read
 * back by getters. Nothing here checks or converts the values, so any field may be null until it
 * is set.
 */
package ir.taltelor.driver.message;

/** One message of the message list (get_message): id, date, title, content and image URL, all as text. */
public class MessageList {

    String id;
    String date;
    String title;
    String content;
    String image;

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

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }
}
