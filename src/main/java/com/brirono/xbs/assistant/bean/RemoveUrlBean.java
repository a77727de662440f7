package com.brirono.xbs.assistant.bean;

/**
 * A network image the user removed: its id and url, sent on save as a "delete" entry.
 */
public class RemoveUrlBean {

    private String urlId;
    private String url;

    public String getUrlId() {
        return urlId;
    }

    public void setUrlId(String urlId) {
        this.urlId = urlId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
