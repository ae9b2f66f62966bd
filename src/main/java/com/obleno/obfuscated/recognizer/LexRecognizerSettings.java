/*
 * Reads the speech recognizer's settings from the first "lex-recognizer-service-settings" child of
 * the given element. identity-pool-id, bot-alias and bot-name must be present, or the constructor
 * throws. region-type is optional and becomes null when absent. isValid accepts the settings only
 * when the three required values are all non-null and non-empty, and it ignores regionType.
 */
package com.obleno.obfuscated.recognizer;

import org.w3c.dom.Element;

import com.obleno.obfuscated.settings.SettingsValidator;

public class LexRecognizerSettings implements SettingsValidator {
    public String botAlias;
    public String botName;
    public String identityPoolId;
    public String regionType;

    public LexRecognizerSettings(Element element) {
        Element settings = (Element) element.getElementsByTagName("lex-recognizer-service-settings").item(0);
        this.identityPoolId = settings.getElementsByTagName("identity-pool-id").item(0).getTextContent();
        this.botAlias = settings.getElementsByTagName("bot-alias").item(0).getTextContent();
        this.botName = settings.getElementsByTagName("bot-name").item(0).getTextContent();
        // region-type is optional
        this.regionType = settings.getElementsByTagName("region-type") != null && settings.getElementsByTagName("region-type").item(0) != null ? settings.getElementsByTagName("region-type").item(0).getTextContent() : null;
    }

    @Override
    public boolean isValid() {
        if (!(this.botAlias == null || this.botName == null || this.identityPoolId == null)) {
            return !this.botAlias.isEmpty() && !this.botName.isEmpty() && !this.identityPoolId.isEmpty();
        }
        return false;
    }
}
