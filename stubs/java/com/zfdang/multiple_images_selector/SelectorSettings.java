/*
 * Stand-in for the zfdang multiple images selector's SelectorSettings (not served): the name of
 * the result extra that holds the chosen images' paths.
 */
package com.zfdang.multiple_images_selector;

public final class SelectorSettings {
    public static final String SELECTOR_RESULTS = "selector_results";

    private SelectorSettings() {
    }
}
