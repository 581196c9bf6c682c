/*
 * Stand-in for the project's DroidNinja MusicFile (not served): an audio file the picker offers.
 */
package droidninja.filepicker.models;

public class MusicFile extends BaseFile {
    public MusicFile(int id, String name, String path, String size) {
        super(id, name, path, size);
    }
}
