/*
 * Checks that AppInfosDeserializer, once registered on Gson for AppInfos, turns one fixed JSON
 * document into the app's models. Both tests parse the same APP_INFOS string through parse. They
 * then read back the menu flags, the genres with their webradios, the other apps, the terms and
 * the home cards.
 */
package fr.synonia.nrj.deserializers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.GsonBuilder;

import fr.synonia.nrj.models.AppInfos;
import fr.synonia.nrj.models.Card;
import fr.synonia.nrj.testing.ProvidersRobolectricTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(ProvidersRobolectricTestRunner.class)
public class AppInfosDeserializerTest {

    /**
     * Holds one genre with one webradio and one other app, plus two home cards; the second card's
     * title is empty, and that case is the one the card test relies on.
     */
    private static final String APP_INFOS = "{"
            + "\"menu\": {\"podcasts\": true, \"video\": null, \"frequencies\": false, \"hd\": true},"
            + "\"genres\": [{\"id\": \"7\", \"label\": \"Années 80\", \"color\": \"#aa3300\","
            + "  \"webradios_list\": [{\"webradio\": 12, \"logo\": \"http://127.0.0.1/12.png\"}]}],"
            + "\"hp_cards\": [{\"type\": \"podcasts_42\", \"url_webview\": \"\", \"title\": \"Émissions\"},"
            + "  {\"type\": \"radios\", \"url_webview\": \"\", \"title\": \"\"}],"
            + "\"other_apps\": [{\"id\": \"3\", \"label\": \"Radio\", \"android\": {\"scheme\": \"radio://\", \"url_store\": \"com.example.radio\"}}],"
            + "\"terms\": [{\"label\": \"CGU\", \"url\": \"http://127.0.0.1/cgu\"}]"
            + "}";

    /**
     * Builds a new Gson on every call, so no adapter state carries over from one test to the next.
     */
    private AppInfos parse(String json) {
        return new GsonBuilder().registerTypeAdapter(AppInfos.class, new AppInfosDeserializer())
                .create().fromJson(json, AppInfos.class);
    }

    @Test
    public void appInfosDocumentFillsTheModels() {
        AppInfos infos = parse(APP_INFOS);

        assertTrue(infos.hasPodcastsMenu());
        assertFalse(infos.hasFrequenciesMenu());
        assertEquals("Années 80", infos.getGenres().get(0).getName());
        assertEquals(12, infos.getGenres().get(0).getHighlightWebRadios().get(0).getWebradio());
        // The scheme and the store id come from the app's nested "android" object, not from its
        // top level.
        assertEquals("radio://", infos.getApps().get(0).getScheme());
        assertEquals("com.example.radio", infos.getApps().get(0).getUrl());
        // the fixed legal pages replace the terms of the document
        assertEquals("Mentions légales", infos.getTerms().get(0).getLabel());
        assertEquals("Mentions_legales", infos.getTerms().get(0).getXitiTag());
    }

    @Test
    public void cardsWithoutTitleAreDroppedAndTypesGiveTheirAction() {
        AppInfos infos = parse(APP_INFOS);

        // Of the two hp_cards only "podcasts_42" has a non-empty title, so one card is left and
        // the "radios" card is gone.
        assertEquals(1, infos.getCards().size());
        assertEquals(Card.Action.PODCASTDETAIL, infos.getCards().get(0).getAction());
        // The lookup by action returns the very card kept in the list.
        assertEquals(infos.getCards().get(0), infos.getCardByType(Card.Action.PODCASTDETAIL));
        // No kept card carries ALL_RADIOS, so the lookup returns null rather than throwing.
        assertNull(infos.getCardByType(Card.Action.ALL_RADIOS));
    }
}
