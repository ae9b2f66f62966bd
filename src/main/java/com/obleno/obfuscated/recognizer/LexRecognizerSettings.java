package com.obleno.obfuscated.recognizer;

import org.w3c.dom.Element;

import com.obleno.obfuscated.settings.SettingsValidator;

/**
 * Settings read from the first "lex-recognizer-service-settings" element. Only the first match of
 * each child tag is used.
 */
public class LexRecognizerSettings implements SettingsValidator {
    public String botAlias;
    public String botName;
    public String identityPoolId;
    public String regionType;

    public LexRecognizerSettings(Element element) {
        // The settings element and its identity-pool-id, bot-alias and bot-name children must be
        // present. If one is missing, item(0) is null and the constructor throws.
        Element element2 = (Element) element.getElementsByTagName("lex-recognizer-service-settings").item(0);
        String textContent = element2.getElementsByTagName("identity-pool-id").item(0).getTextContent();
        String textContent2 = element2.getElementsByTagName("bot-alias").item(0).getTextContent();
        String textContent3 = element2.getElementsByTagName("bot-name").item(0).getTextContent();
        // region-type is optional
        String textContent4 = element2.getElementsByTagName("region-type") != null && element2.getElementsByTagName("region-type").item(0) != null ? element2.getElementsByTagName("region-type").item(0).getTextContent() : null;
        this.identityPoolId = textContent;
        this.botAlias = textContent2;
        this.botName = textContent3;
        this.regionType = textContent4;
    }

    @Override // com.obleno.obfuscated.settings.SettingsValidator
    public boolean isValid() {
        String str = this.botAlias;
        boolean z = false;
        // Valid only when alias, name and pool id are all non-null and non-empty. regionType may
        // be null and is never checked.
        if (!(str == null || this.botName == null || this.identityPoolId == null)) {
            boolean isEmpty = str != null ? str.isEmpty() ^ true : true;
            String str2 = this.botName;
            boolean isEmpty2 = str2 != null ? str2.isEmpty() ^ true : true;
            String str3 = this.identityPoolId;
            if (str3 != null ? !str3.isEmpty() : true) {
                z = true;
            }
            return (isEmpty && isEmpty2) && z;
        }
        return false;
    }
}
