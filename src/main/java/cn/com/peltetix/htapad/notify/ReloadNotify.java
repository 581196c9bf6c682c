package cn.com.peltetix.htapad.notify;

/**
 * A page that its host can send back to a page number and reload.
 */
public interface ReloadNotify {
    void setPageNo(int pageNo);

    void reload();
}
