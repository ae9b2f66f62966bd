/*
 * Groups several ad nodes under one parent: either the ads of one multi-Ad response or, when
 * adRequest is set, a node whose loader fetches wrapperUrl. Loading runs top-down through load,
 * and completion runs bottom-up. Each composite child reports to its parent through onComplete,
 * and the parent reports to its own listener once no composite child is still pending. resolveAds
 * then flattens every child's ads into one list and caches it. When a template is set, each ad is
 * merged with the template's trackers, ad systems, extensions and non-linear data.
 */
package com.obleno.obfuscated.vast;

import com.obleno.obfuscated.info.CreativeInfo;
import com.obleno.obfuscated.info.NonLinearInfo;
import com.obleno.obfuscated.info.ResolvedAd;
import com.obleno.obfuscated.loader.AdLoader;
import com.obleno.obfuscated.request.AdRequest;
import com.obleno.obfuscated.tracking.TrackLoader;
import com.obleno.obfuscated.util.ValueUtils;
import com.obleno.sdk.AdData;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CompositeAd extends AdParser {

    /**
     * Parent notified on completion or failure; load assigns this composite as the listener of
     * each of its composite children.
     */
    public AdListener listener;
    public ArrayList<AdParser> children = new ArrayList<>();
    /**
     * Loader used by load when set. Its presence also makes onComplete finish at once instead of
     * waiting on children.
     */
    public AdLoader adRequest;
    /**
     * Cache filled by the first resolveAds call; later calls return it unchanged, whatever request
     * they pass.
     */
    public ArrayList mergedAds;

    /**
     * When set, its data is merged into every child ad by resolveAds; when null, child ads pass
     * through unchanged.
     */
    public VastAd template;
    /**
     * Address handed to adRequest when load runs.
     */
    public String wrapperUrl;

    public CompositeAd() {
        super();
        this.adId = "composite";
    }

    /**
     * Each child's resolveAds has to return a non-null list, since the loop iterates over it
     * directly. The merged result takes tracking and system data from both the template and the
     * child, and every other field from the child alone.
     */
    @Override
    public ArrayList<ResolvedAd> resolveAds(AdRequest adRequest) {

        // Merge every child ad with the wrapper template, if there is one
        if (mergedAds == null) {
            mergedAds = new ArrayList<>();
            for (AdParser child : children) {
                ArrayList<ResolvedAd> ads = child.resolveAds(adRequest);
                for (ResolvedAd ad : ads) {
                    if (template != null) {
                        ResolvedAd merged = new ResolvedAd();
                        // Impression and external impression trackers combine the template's list
                        // with the child's through ValueUtils.merge.
                        merged.impressionTrackers = ValueUtils.merge(template.getImpressionTrackers(), ad.impressionTrackers);
                        merged.externalImpressions = ValueUtils.merge(template.getExternalImpressions(), ad.externalImpressions);
                        // The template's single AdSystem value is wrapped in a one-element list so
                        // it can be merged with the child's own systems.
                        ArrayList adSystems = new ArrayList<>();
                        adSystems.add(template.getAdSystem());
                        merged.adSystems = ValueUtils.merge(ad.adSystems, adSystems);
                        if (template.getExtensions() != null) {
                            // Extensions are joined as text: the child's value followed by the
                            // toString of the template's Extension node list.
                            merged.extensions = ad.extensions + template.getExtensions().toString();
                        } else {
                            merged.extensions = ad.extensions;
                        }
                        if (template.getLinearTrackers() != null) {
                            for (int i = 0; i < template.getLinearTrackers().size(); i++) {
                                // Every template tracker's depth is raised by the depth of the
                                // child's first linear tracker, or by one when the child's type is
                                // empty or it has no linear trackers. For example, a template
                                // tracker at depth 1 and a child whose first tracker has depth 2
                                // end at depth 3. The template's tracker objects themselves are
                                // changed.
                                if (!ad.adType.equalsIgnoreCase("empty") && ad.linearTrackers.size() > 0) {
                                    ((TrackLoader) template.getLinearTrackers().get(i)).depth += ((TrackLoader) ad.linearTrackers.get(0)).depth;
                                } else {
                                    ((TrackLoader) template.getLinearTrackers().get(i)).depth++;
                                }
                            }
                            // merged and the child share one list, so appending the template
                            // trackers on the next line also extends merged.linearTrackers.
                            merged.linearTrackers = ad.linearTrackers;
                            ad.linearTrackers.addAll(template.getLinearTrackers());
                        } else {
                            merged.linearTrackers = ad.linearTrackers;
                        }
                        // The child's own creative info is extended in place with the template's
                        // systems, titles and trackers. Its non-linear parameters are merged with
                        // the template's as the base. Nothing happens when either side is null.
                        CreativeInfo templateInfo = template.buildAdInfo(adRequest);
                        CreativeInfo creativeInfo = ad.creativeInfo;
                        if (creativeInfo != null && templateInfo != null) {
                            creativeInfo.adSystem.addAll(templateInfo.adSystem);
                            ad.creativeInfo.adTitle.addAll(templateInfo.adTitle);
                            ad.creativeInfo.linearTrackers.addAll(templateInfo.linearTrackers);
                            ad.creativeInfo.nonLinearParameters = mergeMaps(templateInfo.nonLinearParameters, ad.creativeInfo.nonLinearParameters);
                        }
                        ArrayList<NonLinearInfo> templateNonLinears = template.buildNonLinearInfos(adRequest);
                        if (templateNonLinears != null) {
                            for (NonLinearInfo nonLinearInfo : templateNonLinears) {
                                // A template non-linear without a static resource contributes only
                                // its parameters, merged into every child non-linear. One with a
                                // resource is appended as its own entry, to a new list when the
                                // child has none.
                                if (nonLinearInfo.staticResource == null) {
                                    ArrayList nonLinears = ad.nonLinears;
                                    if (nonLinears != null) {
                                        Iterator iterator = nonLinears.iterator();
                                        while (iterator.hasNext()) {
                                            Creative creative = (NonLinearCreative) iterator.next();
                                            creative.parameters = mergeMaps(nonLinearInfo.nonLinearParameters, creative.getNonLinearParameters());
                                        }
                                    }
                                    continue;
                                }
                                if (ad.nonLinears == null) {
                                    ad.nonLinears = new ArrayList<>();
                                }
                                ad.nonLinears.add(nonLinearInfo);
                            }
                        }
                        merged.creativeInfo = ad.creativeInfo;
                        merged.nonLinears = ad.nonLinears;
                        merged.companionAds = ad.companionAds;
                        // A positive child duration wins; otherwise the template's value is used,
                        // so child 0 and template 30 give 30.
                        int maxDuration = ad.maxNonLinearDuration;
                        if (maxDuration > 0) {
                            merged.maxNonLinearDuration = maxDuration;
                        } else {
                            merged.maxNonLinearDuration = template.getMaxNonLinearDuration();
                        }
                        merged.adType = ad.adType;
                        merged.mediaFiles = ad.mediaFiles;
                        merged.sequence = ad.sequence;
                        merged.adTitle = ad.adTitle;
                        merged.clickUrl = ad.clickUrl;
                        merged.minDuration = ad.minDuration;
                        mergedAds.add(merged);
                    } else {
                        // Without a template, the child's ad object is added as it is.
                        mergedAds.add(ad);
                    }
                }
            }
        }

        return mergedAds;
    }



    /**
     * With a loader, only this node's wrapperUrl is fetched. Without one, each direct child that
     * is a composite gets this node as its listener and starts its own loader, which must
     * therefore be non-null; other children are skipped. onComplete is then called at once, so
     * completion is reported immediately when no composite child is still pending.
     */
    public void load(AdData.AdSourceType sourceType) {
        Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.e.c", "AdInfoComposite load");
        if (adRequest != null) {
            Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.e.c", "have adRequest wrapperUrl=" + wrapperUrl);
            adRequest.load(wrapperUrl, sourceType);
        } else {
            Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.e.c", "before multiple");
            Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.e.c", "multiple children length=" + children.size());
            for (int i = 0; i < children.size(); i++) {
                if (children.get(i) instanceof CompositeAd) {
                    Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.e.c", "AdInfoComposite");
                    ((CompositeAd) children.get(i)).listener = this;
                    ((CompositeAd) children.get(i)).adRequest.load(((CompositeAd) children.get(i)).wrapperUrl, sourceType);
                }
            }
            onComplete();
        }
    }

    /**
     * Failures are only forwarded; completed is left unchanged.
     */
    @Override
    public void onFailure(String error) {
        if (listener != null) {
            listener.onFailure(error);
        }
    }
    /**
     * Called both by load and by each composite child as it finishes. Without a loader, it returns
     * early while any composite child still has completed false. The call from the last child to
     * finish is therefore the one that marks this node complete and notifies the parent. That path
     * calls listener without a null check, so listener has to be set.
     */
    @Override
    public void onComplete() {
        Logger.log(LoggingBehavior.INFORMATIONAL, "c", "adRequestCompleted");
        if (adRequest == null) {
            Logger.log(LoggingBehavior.INFORMATIONAL, "c", "adrequest null");

            boolean childWait = false;
            for (int i = 0; i < children.size(); i++) {
                if (children.get(i) instanceof CompositeAd) {

                    if (!((CompositeAd) children.get(i)).completed) {
                        childWait = true;
                        break;
                    }
                }
            }
            if (childWait){
                return;
            } else {
                completed = true;
                listener.onComplete();
            }
        }else{

            Logger.log(LoggingBehavior.INFORMATIONAL, "c", "adRequest exists");
            completed = true;
            if (listener!=null)
                listener.onComplete();
        }
    }

    /**
     * Null ads, such as a null result from parse, are dropped.
     */
    public void addChild(AdParser ad) {
        if (ad != null)
            children.add(ad);
    }



    // List values present in both maps are appended to the list of the first map
    public final HashMap<String,Object> mergeMaps(HashMap<String, Object> base, HashMap<String, Object> additions){
        // Neither map may be null, and values under shared keys must be ArrayList<String>. For
        // example, base {a:[x]} with additions {a:[y], b:[z]} gives {a:[x,y], b:[z]}, and base's
        // own list also becomes [x,y].
        HashMap<String,Object> map = new HashMap<>();
        for (Map.Entry<String,Object> entry : base.entrySet()) {
            if(additions.get(entry.getKey()) != null) {
                ((ArrayList<String>) entry.getValue()).addAll((ArrayList<String>) additions.get(entry.getKey())) ;
                map.put(entry.getKey(), entry.getValue());
            }else
                map.put(entry.getKey(),base.get(entry.getKey()));
        }
        // Keys found only in additions are copied over, as are keys whose merged value is null.
        for (Map.Entry<String,Object> entry : additions.entrySet()) {
            if(map.get(entry.getKey()) == null)
                map.put(entry.getKey(),additions.get(entry.getKey()));
        }

        // The returned map is new, but its list values are the same objects as in the input maps.
        return map;


        }
    }
