/*
 * Holds a row's counter and title as text.
 */
package app.model;

public class DorbenoItem {
    private String counter;
    private String title;

    public DorbenoItem(){
        // A default item shows counter "0" and has no title.
        this.counter = "0";
    }
    public DorbenoItem(String counter, String title){
        this.counter = counter;
        this.title = title;
    }
    public String getCounter() {
        return counter;
    }
    public String getTitle() {
        return title;
    }
}
