package io.didomi.sdk;

import io.didomi.sdk.config.AppConfiguration;
import io.didomi.sdk.config.ConfigurationRepository;

import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the consent SDK's texts: each text of the screens comes from the "texts" of the app
 * configuration (key, then language), in the selected language, else the default one. A key the
 * configuration doesn't hold is shown as it is: names read from the configurations are texts.
 */
public class LanguagesHelper {
    private final ConfigurationRepository configurationRepository;
    private String selectedLanguage;

    public LanguagesHelper(ConfigurationRepository configurationRepository) {
        this.configurationRepository = configurationRepository;
        updateSelectedLanguage(Locale.getDefault().getLanguage());
    }

    /**
     * The device language when the app enables it, else the app's default language.
     */
    public void updateSelectedLanguage(String language) {
        AppConfiguration.Languages languages = configurationRepository.getAppConfiguration().getLanguages();
        selectedLanguage = languages.getEnabled().contains(language) ? language : getDefaultLanguage();
    }

    private String getDefaultLanguage() {
        return configurationRepository.getAppConfiguration().getLanguages().getDefaultLanguage();
    }

    public String getSelectedLanguage() {
        return selectedLanguage;
    }

    /**
     * The text of a language map such as the custom labels of the notice; "" when it has none.
     */
    public String getCustomTranslation(Map<String, String> translations) {
        String text = findTranslation(translations);
        return text != null ? text : "";
    }

    public String getCustomTranslationWithDefault(Map<String, String> translations, String defaultKey) {
        String text = findTranslation(translations);
        return text != null ? text : getTranslation(defaultKey);
    }

    public String getTranslation(String key) {
        if (key == null) {
            return "";
        }
        String text = findTranslation(configurationRepository.getAppConfiguration().getTextsConfiguration().get(key));
        return text != null ? text : key;
    }

    /**
     * Placeholders such as "{humanizedStorageDuration}" are replaced by their value.
     */
    public String getTranslation(String key, Map<String, String> placeholders) {
        String text = getTranslation(key);
        for (Map.Entry<String, String> placeholder : placeholders.entrySet()) {
            text = text.replace(placeholder.getKey(), placeholder.getValue());
        }
        return text;
    }

    public String getTranslatedText(String key) {
        return getTranslation(key);
    }

    public String getTranslatedText(String key, Map<String, String> placeholders) {
        return getTranslation(key, placeholders);
    }

    private String findTranslation(Map<String, String> translations) {
        if (translations == null) {
            return null;
        }
        String text = translations.get(selectedLanguage);
        return text != null ? text : translations.get(getDefaultLanguage());
    }
}
