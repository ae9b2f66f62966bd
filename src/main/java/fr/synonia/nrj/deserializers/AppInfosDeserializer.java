/*
 * Builds an AppInfos from the app-configuration JSON object by hand, one top-level key at a time.
 * Keys that are absent leave the model's defaults in place. Genres, other apps and terms go
 * element by element through GenreDeserializer, AppsDeserializer and TermDeserializer, each with a
 * fresh Gson; cards and follow-us data use plain reflective Gson. A required inner key that is
 * missing makes get() return null and the next call throw, so one malformed section aborts the
 * whole parse and no model is returned.
 */
package fr.synonia.nrj.deserializers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import fr.synonia.nrj.models.App;
import fr.synonia.nrj.models.AppInfos;
import fr.synonia.nrj.models.Card;
import fr.synonia.nrj.models.FollowUs;
import fr.synonia.nrj.models.Genre;
import fr.synonia.nrj.models.Term;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AppInfosDeserializer implements JsonDeserializer<AppInfos> {

    @Override
    public AppInfos deserialize(JsonElement json, Type typeOFT, JsonDeserializationContext context) throws JsonParseException {
        // A null element yields null rather than an empty model. Any other root that is not an
        // object fails the cast below with ClassCastException.
        if (null != json) {
            AppInfos model = new AppInfos();
            JsonObject object = (JsonObject) json;
            if (object.has("form")) {
                // A present key holding JSON null throws here, because getAsBoolean is unsupported
                // on JsonNull. Only mixtape, editorial and three menu flags check for JSON null
                // first.
                model.setForm(object.get("form").getAsBoolean());
            }
            if (object.has("mentions_legales")) {
                model.setLegals(object.get("mentions_legales").getAsString());

            }
            if (object.has("user_accounts")) {
                JsonElement element = object.get("user_accounts");
                // Both primary_webview and backup_webview must be objects with an enabled flag. A
                // URL is read and set only when its flag is true, so a disabled view keeps the
                // model's default URL.
                JsonElement primaryWebView = element.getAsJsonObject().get("primary_webview");
                if (primaryWebView.getAsJsonObject().get("enabled").getAsBoolean()) {
                    model.setPrimaryWebViewUrlString(primaryWebView.getAsJsonObject().get("url").getAsString());
                }
                JsonElement backupWebView = element.getAsJsonObject().get("backup_webview");
                if (backupWebView.getAsJsonObject().get("enabled").getAsBoolean()) {
                    model.setBackupWebViewUrlString(backupWebView.getAsJsonObject().get("url").getAsString());
                }
            }
            if (object.has("mixtape") && !object.get("mixtape").isJsonNull()) {
                // Guarded against JSON null. Inside it, label, color and picture are each
                // optional.
                JsonObject mixtape = object.get("mixtape").getAsJsonObject();
                if (mixtape.has("label")) {
                    model.setMixtapeLabel(mixtape.get("label").getAsString());
                }
                if (mixtape.has("color")) {
                    model.setMixtapeLabelColor(mixtape.get("color").getAsString());
                }
                if (mixtape.has("picture")) {
                    model.setMixtapeImageUrl(mixtape.get("picture").getAsString());
                }
            }
            // Flags are read with JsonPrimitive.getAsBoolean, which also accepts the string
            // "true"; any other string, such as "1", reads as false.
            if (object.has("menu")) {
                JsonObject menu = object.get("menu").getAsJsonObject();
                if (menu.has("podcasts") && !(menu.get("podcasts").isJsonNull())) {
                    model.setPodcastsMenu(menu.get("podcasts").getAsBoolean());
                }
                if (menu.has("podcasts_restricted") && !(menu.get("podcasts_restricted").isJsonNull())) {
                    model.setPodcastRestricted(menu.get("podcasts_restricted").getAsBoolean());
                }
                if (menu.has("video") && !(menu.get("video").isJsonNull())) {
                    model.setVideosMenu(menu.get("video").getAsBoolean());
                }
                // Unlike the three flags above, these keys are not checked for JSON null before
                // they are read.
                if (menu.has("frequencies")) {
                    model.setFrequenciesMenu(menu.get("frequencies").getAsBoolean());
                }
                if (menu.has("applications")) {
                    model.setApplicationsMenu(menu.get("applications").getAsBoolean());
                }
                if (menu.has("espace_marketing")) {
                    model.setMarketingMenu(menu.get("espace_marketing").getAsBoolean());
                }
                if (menu.has("editorial")) {
                    model.setEditorialMenu(menu.get("editorial").getAsBoolean());
                }
                if (menu.has("hd")) {
                    model.setHasHd(menu.get("hd").getAsBoolean());
                }
                if (menu.has("thematic_restricted")) {
                    model.setThematicRestrictedMenu(menu.get("thematic_restricted").getAsBoolean());
                }
                if (menu.has("mixtape")) {
                    model.setMixtapeMenu(menu.get("mixtape").getAsBoolean());
                }
                if (menu.has("account")) {
                    model.setAccountMenu(menu.get("account").getAsBoolean());
                }
            }
            if (object.has("genre_selection")) {
                JsonElement genreSelection = object.get("genre_selection");
                // The null check catches only a Java null; an explicit JSON null is a JsonNull and
                // makes getAsJsonObject throw IllegalStateException. Both label and sublabel are
                // required.
                if (null != genreSelection) {
                    JsonObject genreSelectionObject = genreSelection.getAsJsonObject();
                    model.setGenreSelectionLabel(genreSelectionObject.get("label").getAsString());
                    model.setGenreSelectionSubLabel(genreSelectionObject.get("sublabel").getAsString());
                }
            }
            if (object.has("result_genre")) {
                // Same shape and rules as genre_selection, stored in the result-genre fields.
                JsonElement resultGenre = object.get("result_genre");
                if (null != resultGenre) {
                    JsonObject resultObject = resultGenre.getAsJsonObject();
                    model.setResultGenreLabel(resultObject.get("label").getAsString());
                    model.setResultGenreSubLabel(resultObject.get("sublabel").getAsString());
                }
            }
            if (object.has("editorial") && !object.get("editorial").isJsonNull()) {
                JsonElement editorial = object.get("editorial");
                if (null != editorial) {
                    // Reached only for a non-null editorial object. Both label and url_webview are
                    // required.
                    JsonObject editorialObject = editorial.getAsJsonObject();
                    model.setEditorialLabel(editorialObject.get("label").getAsString());
                    model.setEditorialUrl(editorialObject.get("url_webview").getAsString());
                }
            }
            if (object.has("highlighted_selection")) {
                JsonElement highlightedSelection = object.get("highlighted_selection");
                if (null != highlightedSelection) {
                    JsonObject highlightedObject = highlightedSelection.getAsJsonObject();
                    model.setHighlightedSelectionLabel(highlightedObject.get("label").getAsString());
                    JsonArray radiosArray = highlightedObject.get("webradios").getAsJsonArray();
                    // The anonymous TypeToken subclass keeps the element type, so an array such as
                    // [12, 7] becomes an ArrayList<Integer> holding 12 and 7 rather than doubles.
                    Type type = new TypeToken<ArrayList<Integer>>(){}.getType();
                    model.setHighlightedSelectionWebRadios(new Gson().fromJson(radiosArray, type));
                }
            }
            if (object.has("espace_marketing")) {
                JsonElement espaceMarketing = object.get("espace_marketing");
                if (null != espaceMarketing) {
                    JsonObject espaceMarketingObject = espaceMarketing.getAsJsonObject();
                    model.setMarketingLabel(espaceMarketingObject.get("label").getAsString());
                    if (espaceMarketingObject.has("capping")) {
                        // Capping is first read as a string so that an empty value can be skipped:
                        // "3" and 3 both set a capping of 3, while "" leaves it unset instead of
                        // making getAsInt throw.
                        String headCapping = espaceMarketingObject.get("capping").getAsString();
                        if (headCapping.length() > 0) {
                            model.setMarketingCapping(espaceMarketingObject.get("capping").getAsInt());
                        }
                    }
                    // Both URLs are required, and a missing key throws.
                    model.setMarketingBannerUrl(espaceMarketingObject.get("url_banner").getAsString());
                    model.setMarketingRedirectUrl(espaceMarketingObject.get("url_redirect").getAsString());
                }
            }
            if (object.has("genres")) {
                JsonArray genresArray = object.getAsJsonArray("genres");
                // The list is cleared first, so the model holds only the genres from this
                // response.
                model.getGenres().clear();
                for (JsonElement genreElement : genresArray) {
                    GsonBuilder builder = new GsonBuilder();
                    builder.registerTypeAdapter(Genre.class, new GenreDeserializer());
                    Gson gson = builder.create();
                    // Each element is turned back into text and parsed again by a Gson that
                    // carries GenreDeserializer; apps and terms below use the same round trip.
                    Genre genre = gson.fromJson(genreElement.toString(), Genre.class);
                    model.getGenres().add(genre);
                }
            }
            if (object.has("hp_cards")) {
                JsonArray cardsArray = object.getAsJsonArray("hp_cards");
                for  (JsonElement element : cardsArray) {
                    GsonBuilder builder = new GsonBuilder();
                    Gson gson = builder.create();
                    // Mapped by plain reflective Gson. Only cards with a non-empty title are kept,
                    // so an untitled card is dropped without notice.
                    Card card = gson.fromJson(element.getAsJsonObject().toString(), Card.class);
                    if (!card.getTitle().isEmpty()) {
                        model.getCards().add(card);
                    }
                }
            }
            if (object.has("other_apps")) {
                JsonArray appsArray = object.getAsJsonArray("other_apps");
                // Apps are appended without clearing the list first, unlike genres and terms.
                for (JsonElement element : appsArray) {
                    GsonBuilder builder = new GsonBuilder();
                    builder.registerTypeAdapter(App.class, new AppsDeserializer());
                    Gson gson = builder.create();
                    App app = gson.fromJson(element.getAsJsonObject().toString(), App.class);
                    model.getApps().add(app);
                }
            }
            if (object.has("follow_us")) {
                JsonElement followUsElement = object.get("follow_us");
                if (null != followUsElement) {
                    GsonBuilder builder = new GsonBuilder();
                    Gson gson = builder.create();
                    // follow_us is mapped reflectively onto FollowUs, with no custom adapter.
                    FollowUs followUs = gson.fromJson(followUsElement.getAsJsonObject().toString(), FollowUs.class);
                    model.setFollowUs(followUs);
                }
            }
            if (object.has("terms")) {
                JsonArray termsArray = object.getAsJsonArray("terms");
                model.getTerms().clear();
                // Parsed terms go into a cleared list, and every element must be an object, or
                // getAsJsonObject throws.
                for (JsonElement termElement : termsArray) {
                    GsonBuilder builder = new GsonBuilder();
                    builder.registerTypeAdapter(Term.class, new TermDeserializer());
                    Gson gson = builder.create();
                    Term term = gson.fromJson(termElement.getAsJsonObject().toString(), Term.class);
                    model.getTerms().add(term);
                }
            }

            // fixed terms and conditions, replacing any terms parsed above
            ArrayList<Term> terms = new ArrayList<>();
            // The fixed entries are added in the order conditions, confidentiality, cookies, and
            // each gets a URL, a label and an XitiTag.
            Term conditions = new Term();
            Term confidentiality = new Term();
            Term cookies = new Term();
            conditions.setUrl("https://players.audio.example/mobile/fr/station/mentions_legales_juin2018_v2.html");
            conditions.setLabel("Mentions légales");
            conditions.setXitiTag("Mentions_legales");
            terms.add(conditions);
            confidentiality.setUrl("https://players.audio.example/mobile/fr/station/politique_de_confidentialite_v2.html");
            confidentiality.setLabel("Confidentialité");
            confidentiality.setXitiTag("Politique_de_Confidentialite");
            terms.add(confidentiality);
            cookies.setUrl("https://players.audio.example/mobile/fr/station/politique_cookies_sdk_juin_2018_v2.html");
            cookies.setLabel("Cookies");
            cookies.setXitiTag("Politique_Cookies");
            terms.add(cookies);
            model.setTerms(terms);

            // Reached only after every present section has been applied; a throw in any section
            // propagates instead of returning a partial model.
            return model;
        } else {
            return null;
        }
    }
}
