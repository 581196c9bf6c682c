/*
 * Holds one NAS listing entry: name, directory flag, size, modification time, file URL, encryption
 * flag, thumbnail path and alias. It also carries the UI-only checked flag that the list checkbox
 * writes. NASFileArrayAdapter reads the encrypted flag for the lock icon, the thumbnail path to
 * decide on a thumbnail request, and the checked flag to restore each checkbox.
 */
package cn.com.peltetix.htapad.bean;

/**
 * One file or folder of a NAS folder's listing. Its texts start as "", so an item built with the
 * no-argument constructor has no null text.
 */
public class NASFileItem {
    private String fileName = "";
    private boolean isdirs = false;
    /**
     * Both numbers start at 0, so an entry filled through setters that skip them reports size 0
     * and time 0.
     */
    private long size = 0l;
    private long lastmodTime = 0l;
    private String fileUrl = "";
    private boolean isCrypted = false;//是否是加密文件
    /**
     * An empty value here means no thumbnail; the adapter then keeps the local icon and sends no
     * request.
     */
    private String thumbImgUrl = "";
    private String aliasName = "";

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    /**
     * Not part of the listing data. The adapter's checkbox listener sets it, and it persists only
     * as long as this object does.
     */
    private boolean isChecked = false;

    public boolean isCrypted() {
        return isCrypted;
    }

    public void setCrypted(boolean crypted) {
        isCrypted = crypted;
    }

    public String getThumbImgUrl() {
        return thumbImgUrl;
    }

    public void setThumbImgUrl(String thumbImgUrl) {
        this.thumbImgUrl = thumbImgUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isdirs() {
        return isdirs;
    }

    public void setIsdirs(boolean isdirs) {
        this.isdirs = isdirs;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getLastmodTime() {
        return lastmodTime;
    }

    public void setLastmodTime(long lastmodTime) {
        this.lastmodTime = lastmodTime;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    /**
     * Keeps every field default, so all texts are "" and all flags are false until setters fill
     * them.
     */
    public NASFileItem() {
    }

    /**
     * Always starts unchecked, and aliasName stays "" because it is not a parameter. Passing null
     * for a text replaces its "" default; a null thumbImgUrl is still treated as empty by the
     * adapter's TextUtils.isEmpty check.
     */
    public NASFileItem(String fileName, boolean isdirs, long size, long lastmodTime, String fileUrl,boolean isCrypted, String thumbImgUrl) {
        this.fileName = fileName;
        this.isdirs = isdirs;
        this.size = size;
        this.lastmodTime = lastmodTime;
        this.fileUrl = fileUrl;
        this.isChecked = false;
        this.thumbImgUrl = thumbImgUrl;
        this.isCrypted = isCrypted;
    }
}
