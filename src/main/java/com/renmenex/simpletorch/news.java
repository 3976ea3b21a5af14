/*
 * Public-field record for one news item: its text, link, importance, date strings and the app,
 * version, OS, store and language it targets.
 */
package com.renmenex.simpletorch;

/**
 * One news entry. Higher ids sort first; equal ids compare as 0.
 */
public class news implements Comparable<news>{
    public int id;
    public String type;
    public String title;
    public String content;
    public String link;
    public String importance;
    public String date_debut;
    public String date_fin;
    public String date;
    public String target_app_name;
    public int target_app_version_code;
    public String target_app_version_name;
    public String target_os_name;
    public int target_os_version;
    public String target_store;
    public String language;

    @Override
    public int compareTo(news other) {
        // Arguments reversed for descending order: ids 2 and 5 sort as 5, 2.
        return Integer.compare(other.id, id);
    }
}
