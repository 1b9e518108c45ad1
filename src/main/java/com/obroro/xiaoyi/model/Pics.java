/*
 * Holds two Strings, url and link_url, each null until set; nothing here checks or builds them.
 */
package com.obroro.xiaoyi.model;

public class Pics {
    String url;
    String link_url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLink_url() {
        return link_url;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }
}
