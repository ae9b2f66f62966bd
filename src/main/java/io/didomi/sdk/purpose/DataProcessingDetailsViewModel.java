/*
 * Backs a details screen for one DataProcessing item. It resolves the item's name, description and
 * legal description through their translation keys, and takes its title from PreferencesTitleUtil.
 * Events pass straight to eventsRepository. setSelectedItem must be called before the three text
 * getters, and isInitialized reports whether it has been.
 */
package io.didomi.sdk.purpose;

import androidx.lifecycle.ViewModel;

import io.didomi.sdk.LanguagesHelper;
import io.didomi.sdk.config.ConfigurationRepository;
import io.didomi.sdk.events.Event;
import io.didomi.sdk.events.EventsRepository;
import io.didomi.sdk.models.DataProcessing;
import io.didomi.sdk.utils.PreferencesTitleUtil;

public class DataProcessingDetailsViewModel extends ViewModel {

    protected LanguagesHelper languagesHelper;
    private ConfigurationRepository configurationRepository;
    private EventsRepository eventsRepository;
    /**
     * Starts null. getName, getDescription and getDescriptionLegal dereference it, so they throw a
     * NullPointerException until an item is set.
     */
    private DataProcessing selectedItem = null;

    public DataProcessingDetailsViewModel(ConfigurationRepository configurationRepository,
                                          EventsRepository eventsRepository,
                                          LanguagesHelper languagesHelper) {
        this.configurationRepository = configurationRepository;
        this.eventsRepository = eventsRepository;
        this.languagesHelper = languagesHelper;
    }

    public String getAppTitle() {
        return PreferencesTitleUtil.getPreferencesTitle(this.configurationRepository, this.languagesHelper);
    }

    public String getName() {
        return languagesHelper.getTranslation(selectedItem.getTranslationKeyForName());
    }

    public String getDescription() {
        return languagesHelper.getTranslation(selectedItem.getTranslationKeyForDescription());
    }

    public String getDescriptionLegal() {
        return languagesHelper.getTranslation(selectedItem.getTranslationKeyForDescriptionLegal());
    }

    public boolean isInitialized() {
        return (selectedItem != null);
    }

    public void setSelectedItem(DataProcessing selectedItem) {
        this.selectedItem = selectedItem;
    }

    public void triggerEvent(Event event) {
        eventsRepository.triggerEvent(event);
    }
}
