/*
 * Stand-in for the DroidNinja file picker's BaseFile (not served): a file the picker offers, with
 * its size in bytes as text.
 */
package droidninja.filepicker.models;

public class BaseFile {
    private final int id;
    private final String name;
    private final String path;
    private final String size;

    public BaseFile(int id, String name, String path, String size) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.size = size;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getSize() {
        return size;
    }
}
