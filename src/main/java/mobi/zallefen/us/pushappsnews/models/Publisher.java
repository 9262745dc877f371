/*
 * Gson fills id, name and thumb_url from the publishers JSON. selected is the only field with a
 * setter, and storeObject serialises every field, so the flag is written into the stored copy too.
 */
package mobi.zallefen.us.pushappsnews.models;

/**
 * One publisher of the API's GET publishers answer; selected is kept with the stored list.
 */
public class Publisher {
    private String id;
    private String name;
    private String thumb_url;
    private boolean selected;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThumb_url() {
        return thumb_url;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
