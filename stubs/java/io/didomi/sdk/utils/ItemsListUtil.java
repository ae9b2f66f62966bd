package io.didomi.sdk.utils;

import io.didomi.sdk.LanguagesHelper;
import io.didomi.sdk.models.DataProcessing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the consent SDK's lists of names shown in the purpose and vendor screens.
 */
public class ItemsListUtil {
    /**
     * The translated names, sorted, one per line.
     */
    public static String dataProcessingsListToString(LanguagesHelper languagesHelper, Collection<? extends DataProcessing> dataProcessings) {
        List<String> names = new ArrayList<>();
        for (DataProcessing dataProcessing : dataProcessings) {
            names.add(languagesHelper.getTranslation(dataProcessing.getName()));
        }
        Collections.sort(names);
        return stringListToString(names);
    }

    public static String stringListToString(List<String> items) {
        StringBuilder builder = new StringBuilder();
        for (String item : items) {
            if (builder.length() > 0) {
                builder.append("\n");
            }
            builder.append("\u2022 ").append(item);
        }
        return builder.toString();
    }
}
