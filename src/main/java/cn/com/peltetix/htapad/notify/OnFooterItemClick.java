package cn.com.peltetix.htapad.notify;

/**
 * The host of a footer: told which footer item was chosen.
 */
public interface OnFooterItemClick {
    void onFooterItemClick(int position);
}
