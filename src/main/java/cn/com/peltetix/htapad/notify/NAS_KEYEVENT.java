package cn.com.peltetix.htapad.notify;

/**
 * A tab that handles the back key itself (NASFragment): the host activity asks it first.
 */
public interface NAS_KEYEVENT {
    /** True when the key was used (selection mode or the preview closed); false lets the host go back. */
    boolean OnReturnKeyPress();
}
