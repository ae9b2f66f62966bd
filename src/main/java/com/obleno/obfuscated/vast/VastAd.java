/*
 * Wraps one Ad element of a VAST response and holds its linear, non-linear and companion
 * creatives, which this class only reads. A few getters read values straight from the element. The
 * rest are defaults: some log and return a placeholder, and three throw a NullPointerException.
 * buildAdInfo summarises the first linear creative, and buildNonLinearInfos summarises the
 * non-linear creatives, picking one when there are several. CompositeAd calls both methods when
 * merging a template into its children.
 */
package com.obleno.obfuscated.vast;

import com.obleno.obfuscated.ads.TimedAd;
import com.obleno.obfuscated.companion.CompanionAd;
import com.obleno.obfuscated.info.AdInfo;
import com.obleno.obfuscated.info.NonLinearInfo;
import com.obleno.obfuscated.params.NonLinearParameters;
import com.obleno.obfuscated.request.AdRequest;
import com.obleno.obfuscated.timing.Timing;
import com.obleno.obfuscated.tracking.TrackLoader;
import com.obleno.obfuscated.util.ValueUtils;
import com.obleno.obfuscated.util.XmlUtils;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VastAd {

    public Element adElement;

    public ArrayList<Creative> nonLinearAds = new ArrayList<>();
    public ArrayList<Creative> linearAds = new ArrayList<>();
    public ArrayList<TrackLoader> wrapperAds;
    public ArrayList<CompanionAd> companionAds = new ArrayList<>();

    public String adId;
    public int duration;
    public ArrayList<TrackLoader> trackers;
    public String title;
    public NonLinearParameters parameters;

    /**
     * Stores the element even when it is null; adId then stays null, and methods that read
     * adElement would throw a NullPointerException.
     */
    public VastAd(Element adXml){
        this.adElement = adXml;

        if(adXml != null) {
            String id = adXml.getAttribute("id");

            // A missing or blank id becomes a dash, so adId is never blank for a non-null element.
            if (id != null && !id.equals(""))
                this.adId = id;
            else
                this.adId = "-";
        }else{
            Logger.log(LoggingBehavior.ERRORS, "a","adXml is null");
        }
    }

    /**
     * Looks at the first Extensions element at any depth and returns its Extension children
     * through XmlUtils, or null when there is none.
     */
    public NodeList getExtensions(){
        if(this.adElement.getElementsByTagName("Extensions") != null && this.adElement.getElementsByTagName("Extensions").getLength() > 0){

            return XmlUtils.getChildNodes((Element) this.adElement.getElementsByTagName("Extensions").item(0), "Extension", true);
        }
        return null;
    }

    public String getAdSystem(){
        String adSystem = XmlUtils.getChildValue(this.adElement,"AdSystem");
        // The presence check goes through XmlUtils, but the returned text is that of the first
        // AdSystem element at any depth, read with getTextContent.
        if(adSystem != null && ValueUtils.hasText(adSystem)){
            return this.adElement.getElementsByTagName("AdSystem").item(0).getTextContent();
        }else{
            Logger.log(LoggingBehavior.ERRORS, "a","There is no AdSystem!");
        }
        return null;
    }
    /**
     * This and the following defaults log and return placeholders: an empty title, a null click
     * URL and -1 for both durations.
     */
    public String getAdTitle(){
        Logger.log(LoggingBehavior.ERRORS, "a","286 Override!");
        return "";
    }

    /**
     * throw null raises a NullPointerException. Any template given to CompositeAd therefore has to
     * override this method and getImpressionTrackers, both of which resolveAds calls.
     */
    public ArrayList<TrackLoader> getLinearTrackers(){
        // Subclasses provide this
        throw null;
    }
    /**
     * Unlike the throwing getters, this default logs and then returns a new empty list.
     */
    public ArrayList<TrackLoader> getExternalImpressions(){
        Logger.log(LoggingBehavior.ERRORS, "a","External tag impression requested from an ad (VAST) which is not implementing it");
        return new ArrayList<>();
    }
    public ArrayList<TrackLoader> getImpressionTrackers(){
        // Subclasses provide this
        throw null;
    }

    /**
     * Throws a NullPointerException unless a subclass overrides it.
     */
    public NonLinearParameters getNonLinearParameters(){
        // Subclasses provide this
        throw null;
    }
    public String getClickUrl(){
        Logger.log(LoggingBehavior.ERRORS, "a","279 Override!");
        return null;
    }
    public int getMinDuration(){

                Logger.log(LoggingBehavior.ERRORS, "a","286 Override!");
        return -1;

    }
    public int getMaxNonLinearDuration(){

                Logger.log(LoggingBehavior.ERRORS, "a","252 Override! maxNonLinearDuration was requested from an ad which is not implementing it");
        return -1;
    }

    /**
     * Uses only the first linear creative, cast to LinearCreative, and returns null when there are
     * no linear creatives. Media files are copied only when the creative has at least one;
     * otherwise mediaFiles is left unset.
     */
    public AdInfo buildAdInfo(AdRequest adRequest){

                if(linearAds.size() > 0) {
                    AdInfo adInfo = new AdInfo();
                    LinearCreative creative = (LinearCreative) linearAds.get(0);


                    if (creative.getMediaFiles() != null && creative.getMediaFiles().size() > 0) {
                        adInfo.mediaFiles = creative.getMediaFiles();
                    }
                    String params = XmlUtils.getChildValue(creative.element, "AdParameters");

                    adInfo.adSystem = creative.getAdSystem();
                    adInfo.adTitle = creative.getAdTitle();
                    adInfo.linearTrackers = creative.getLinearTrackers();
                    adInfo.externalImpressions = creative.getExternalImpressions();


                    Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.e.e","Non obleno creative was asked for sessionId");

                    adInfo.nonLinearParameters = creative.getNonLinearParameters();

                    Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.e.e","Non obleno creative vas asked for visitor cookie!");


                    Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.e.e","Non obleno creative was asked for zone");




                    return adInfo;
                }
        return null;
    }

    public ArrayList<NonLinearInfo> buildNonLinearInfos(AdRequest adRequest) {



                // Returns null when there are no non-linear creatives; otherwise returns one entry
                // per chosen overlay.
                if(nonLinearAds.size() > 0) {

                    ArrayList<Creative> overlays = nonLinearAds;

                    if (nonLinearAds.size() > 1) {

                        // Pick the overlay whose minimum duration is closest above a fifth of the reference time
                        int index = 0;
                        // The choice is made only for TimedAd instances. Other ads, and timed ones
                        // where no difference is positive, use the first creative. For example,
                        // with referenceTime 100 the target is 20, and minimum durations 15, 25
                        // and 40 give differences -5, 5 and 20, so index 1 is chosen.
                        if(this instanceof TimedAd) {
                            // Starting value of the search, so a difference of 100000 or more is
                            // never picked.
                            int minDiff = 100000;
                            for (int i = 0; i < nonLinearAds.size(); i++) {
                                int minNonLinearDuration = ((NonLinearCreative) nonLinearAds.get(i)).getDisplayParameters().minNonLinearDuration;
                                int diff = minNonLinearDuration - Math.round(Timing.referenceTime / 5);
                                if (diff < minDiff && diff > 0) {
                                    minDiff = diff;
                                    index = i;
                                }
                            }
                        }

                        // With several creatives only the chosen one is kept, so the result then
                        // holds a single entry.
                        overlays = new ArrayList<>();
                        overlays.add(nonLinearAds.get(index));
                    }

                    ArrayList<NonLinearInfo> nonLinearInfos = new ArrayList<>();

                    for (int i = 0; i < overlays.size(); i++) {

                        // System, title and linear trackers are set to null and external
                        // impressions to -1. Only the parameters, taken from the creative's
                        // extensions, and the static resource carry creative data. CompositeAd
                        // appends entries that have a static resource and merges only the
                        // parameters of those without one.
                        NonLinearInfo nlInfo = new NonLinearInfo();
                        String casId = ((NonLinearCreative) overlays.get(i)).casId;
                        String params = XmlUtils.getChildValue(((NonLinearCreative) overlays.get(i)).element, "AdParameters");
                        ((NonLinearCreative) overlays.get(i)).getAdSystem();
                        nlInfo.adSystem = null;

                        ((NonLinearCreative) overlays.get(i)).getAdTitle();
                        nlInfo.adTitle = null;
                        ((NonLinearCreative) overlays.get(i)).getLinearTrackers();
                        nlInfo.linearTrackers = null;
                        ((NonLinearCreative) overlays.get(i)).getExternalImpressions();
                        nlInfo.externalImpressions = -1;
                        ((NonLinearCreative) overlays.get(i)).getClickThroughUrl();
                        nlInfo.nonLinearParameters = ((NonLinearCreative) overlays.get(i)).getExtensions();
                        ((NonLinearCreative) overlays.get(i)).getMaxDuration();
                        ((NonLinearCreative) overlays.get(i)).getMinDuration();
                        ((NonLinearCreative) overlays.get(i)).getDisplayParameters();


                        nlInfo.staticResource = ((NonLinearCreative) overlays.get(i)).getStaticResource();


                        ((NonLinearCreative) overlays.get(i)).getMediaFiles();


                        ((NonLinearCreative) overlays.get(i)).getMediaFiles();
                        if (((NonLinearCreative) overlays.get(i)).getStaticResource() != null)
                            ((NonLinearCreative) overlays.get(i)).getDisplayParameters();

                        nonLinearInfos.add(nlInfo);
                    }

                    return nonLinearInfos;
                }else{
        return null;
    }

    }

}
