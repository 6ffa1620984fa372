/*
 * Plain holder for one article's headline, id, section name and publication time, built from the
 * fetched feed.
 */
package se.dn.widget;

import java.util.Date;

class ListItem {

    String headline;
    String id;
    String section;
    Date date;

    ListItem(String headline, String id, String section, Date date) {
        this.headline = headline;
        this.id = id;
        this.section = section;
        this.date = date;
    }
}
