package io.didomi.sdk.purpose;

import io.didomi.sdk.Purpose;

import java.util.Comparator;
import java.util.List;

/**
 * A comparator used to sort the purposes according to their categories
 */
public class PurposeCategoryComparator implements Comparator<Purpose> {

    private List<PurposeCategory> categories;

    public PurposeCategoryComparator(List<PurposeCategory> categories) {
        this.categories = categories;
    }

    /**
     * Comparator for purposes which order them according to their order in the categories list
     */
    @Override
    public int compare(Purpose object1, Purpose object2) {
        // Find the position of each purposes in the category list
        int id1 = Integer.MAX_VALUE;
        int id2 = Integer.MAX_VALUE;
        for (int i = 0; i < categories.size(); i++) {
            final PurposeCategory cat = categories.get(i);
            if (object1.getId().equals(cat.getPurposeId())) {
                id1 = i;
            }
            if (object2.getId().equals(cat.getPurposeId())) {
                id2 = i;
            }
        }
        // We use the compare in Integer so the items not found will always be in the last positions
        return Integer.compare(id1, id2);
    }
}
