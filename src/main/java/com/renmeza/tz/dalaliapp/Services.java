package com.renmeza.tz.dalaliapp;

/**
 * One entry of the service chooser on the main screen, e.g. "Nyumba ya Kupanga".
 */
public class Services {

    private String service_title;
    private boolean selected;

    public String getService_title() {
        return service_title;
    }

    public void setService_title(String service_title) {
        this.service_title = service_title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
