/*
 * Holds fixed endpoint strings: a widget script address with its test variant, plus the API base
 * and site root addresses.
 */
package de.elralia.android.config;

public interface DynamicConstants {

    String FLEX_MODE_URL = "https://ctpe.net/frontend/widget/v4/widget.js";
    String FLEX_MODE_URL_TEST = "https://test.ctpe.net/frontend/widget/v4/widget.js";
    String BASE_URL = "https://www.telco.example/api/v2/";
    String CORE_URL = "https://www.telco.example/";

}
