/*
 * Orders DataProcessing items by translated name, compared without regard to case after NFD
 * normalization.
 */
package io.didomi.sdk.purpose;

import io.didomi.sdk.LanguagesHelper;
import io.didomi.sdk.models.DataProcessing;

import java.text.Normalizer;
import java.util.Comparator;

public class DataProcessingNameComparator implements Comparator<DataProcessing> {

    private LanguagesHelper languagesHelper;

    public DataProcessingNameComparator(LanguagesHelper languagesHelper) {
        this.languagesHelper = languagesHelper;
    }

    @Override
    public int compare(DataProcessing dataProcessing1, DataProcessing dataProcessing2) {
        String name1 = languagesHelper.getTranslation(dataProcessing1.getName());
        String name2 = languagesHelper.getTranslation(dataProcessing2.getName());

        // NFD splits an accented letter into its base letter plus a combining mark. For example,
        // "étude" starts with "e" and sorts just after "etude" rather than after every plain
        // letter.
        name1 = Normalizer.normalize(name1, Normalizer.Form.NFD);
        name2 = Normalizer.normalize(name2, Normalizer.Form.NFD);

        return name1.compareToIgnoreCase(name2);
    }
}
