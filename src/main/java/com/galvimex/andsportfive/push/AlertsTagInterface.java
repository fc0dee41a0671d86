package com.galvimex.andsportfive.push;

import java.util.List;

/**
 * Implemented by the Application: the push tags the app offers and the locale it registers with.
 */
public interface AlertsTagInterface {

    List<String> getAllTags();

    String getPushLocale();
}
