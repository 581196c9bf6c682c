/*
 * A single row of the NAS file list: three display texts, a path, a drawable name for the row icon
 * and the NASFileItem it came from. The adapter reads the checked, encrypted and thumbnail state
 * through that item. compareTo lets a list of rows be sorted by name, ignoring case.
 */
package cn.com.peltetix.htapad.adapter;

import cn.com.peltetix.htapad.bean.NASFileItem;

public class NASFileListItem implements Comparable<NASFileListItem> {
    private String name;
    private String data;
    private String date;
    private String path;
    private String image;
    /**
     * NASFileArrayAdapter reads this item for every row it draws, so a row with a null item fails
     * when it is shown.
     */
    private NASFileItem nasFileItem;

    public NASFileItem getNasFileItem() {
        return nasFileItem;
    }

    public void setNasFileItem(NASFileItem nasFileItem) {
        this.nasFileItem = nasFileItem;
    }

    public NASFileListItem(String name, String data, String date, String path, String image, NASFileItem nasFileItem) {

        this.name = name;
        this.data = data;
        this.date = date;
        this.path = path;
        this.image = image;
        this.nasFileItem = nasFileItem;
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }

    public String getDate() {
        return date;
    }

    public String getPath() {
        return path;
    }
    /**
     * Returned without the "drawable/" prefix; the adapter adds the prefix when it looks up the
     * resource.
     */
    public String getImage() {
        return image;
    }

    /**
     * Compares lowercase names, so "b" and "A" compare as "b" against "a", a positive result, and
     * "A" sorts first. A null name on this side throws IllegalArgumentException; a null name on
     * the other row throws NullPointerException.
     */
    @Override
    public int compareTo(NASFileListItem o) {
        if (this.name != null)
            return this.name.toLowerCase().compareTo(o.getName().toLowerCase());
        else
            throw new IllegalArgumentException();
    }

}
