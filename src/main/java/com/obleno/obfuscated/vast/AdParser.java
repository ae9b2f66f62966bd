/*
 * Turns a parsed ad response element into a tree of ad nodes, and defines the base type that all
 * nodes of that tree share. The static parse method reads the root tag to pick a protocol and
 * version, then counts the Ad elements. Several Ad elements are gathered into a CompositeAd. A
 * single one becomes a WrapperAd or an InLineAd, depending on which child tag XmlUtils reports,
 * and none gives null. Subclasses override resolveAds and the listener callbacks; the base
 * versions only log, and the base resolveAds returns null.
 */
package com.obleno.obfuscated.vast;

import com.obleno.obfuscated.ads.InLineAd;
import com.obleno.obfuscated.ads.WrapperAd;
import com.obleno.obfuscated.info.ProtocolInfo;
import com.obleno.obfuscated.info.ResolvedAd;
import com.obleno.obfuscated.request.AdRequest;
import com.obleno.obfuscated.tracking.TrackLoader;
import com.obleno.obfuscated.util.XmlUtils;
import com.obleno.sdk.AdData;
import com.obleno.sdk.csapi.AdRequestParameters;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.util.ArrayList;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AdParser implements AdListener {

    /**
     * Identifier of this node, which subclasses may set; CompositeAd sets it to composite.
     */
    public String adId = "";
    /**
     * Set once this node has finished loading; CompositeAd reads it on its composite children to
     * decide whether it can report completion itself.
     */
    public boolean completed = false;

    /**
     * The base version logs an error and returns null, so each concrete node type has to override
     * it to supply its ads; CompositeAd iterates over whatever its children return.
     */
    public ArrayList<ResolvedAd> resolveAds(AdRequest adRequest) {
        Logger.log(LoggingBehavior.ERRORS, "b", "46 Override");
        return null;
    }

    /**
     * Returns null in three cases: when the root is neither VAST nor DAAST, when no Ad element
     * exists, or when building the single InLineAd throws a NullPointerException. The source type
     * only matters for the DAAST client-side error ping.
     */
    public static AdParser parse(Element adResponseXML,AdData.AdSourceType type) {


        ProtocolInfo protocolInfo;
        // A root named template, compared case-insensitively, is treated as VAST without reading
        // any version attribute.
        if (adResponseXML.getTagName().equalsIgnoreCase("template")) {
            protocolInfo = new ProtocolInfo(AdRequestParameters.OblenoProtocolType.VAST.toString(), AdRequestParameters.ProtocolVersion.V11.value);
        } else {
            if (adResponseXML.getTagName().equalsIgnoreCase(AdRequestParameters.OblenoProtocolType.VAST.toString())) {
                String version = adResponseXML.getAttribute("version");
                // Only 3.0 and 4.0 are told apart; any other version text, including none, falls
                // back to 2.0.
                switch (version) {
                    case "3.0":
                        protocolInfo = new ProtocolInfo(AdRequestParameters.OblenoProtocolType.VAST.toString(), AdRequestParameters.ProtocolVersion.V30.value);
                        break;
                    case "4.0":
                        protocolInfo = new ProtocolInfo(AdRequestParameters.OblenoProtocolType.VAST.toString(), AdRequestParameters.ProtocolVersion.V40.value);
                        break;
                    default:
                        protocolInfo = new ProtocolInfo(AdRequestParameters.OblenoProtocolType.VAST.toString(), AdRequestParameters.ProtocolVersion.V20.value);
                }
            } else if (adResponseXML.getTagName().equalsIgnoreCase(AdRequestParameters.OblenoProtocolType.DAAST.toString())) {
                protocolInfo = new ProtocolInfo(AdRequestParameters.OblenoProtocolType.DAAST.toString(), AdRequestParameters.ProtocolVersion.V10.value);
            } else
                protocolInfo = new ProtocolInfo(AdRequestParameters.OblenoProtocolType.OBLENO.toString(), AdRequestParameters.ProtocolVersion.V16.value);
        }



        AdParser ret = null;
        // Roots recorded as OBLENO skip everything below, and the method returns null for them.
        if (protocolInfo.type.equalsIgnoreCase(AdRequestParameters.OblenoProtocolType.VAST.toString()) || protocolInfo.type.equalsIgnoreCase(AdRequestParameters.OblenoProtocolType.DAAST.toString())) {

            // Only for DAAST responses from the client side, the text of the first Error element
            // anywhere in the document is sent as a tracking request before the ads are parsed. If
            // reading that text throws, url stays null and is still passed on.
            if(protocolInfo.type.equalsIgnoreCase(AdRequestParameters.OblenoProtocolType.DAAST.toString()) && type== AdData.AdSourceType.CLIENT_SIDE) {

                NodeList errorNodes = adResponseXML.getElementsByTagName("Error");
                String url = null;
                if (errorNodes != null && errorNodes.getLength() >= 1) {
                    try {
                        url = errorNodes.item(0).getTextContent();
                    } catch (Exception e) {
                        Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.e.b", "Error getting error tag ");
                    }

                    TrackLoader.sendUrlAsync(url);
                }

            }


            // getElementsByTagName counts Ad elements at any depth, not only direct children of
            // the root.
            int numberOfAds = adResponseXML.getElementsByTagName("Ad").getLength();
            Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.e.b", "numberOfAds=" + numberOfAds);
            if (numberOfAds > 1) {
                CompositeAd multipleAds = new CompositeAd();
                // Because && binds tighter than ||, DAAST passes regardless of version, while VAST
                // passes only with version 4.0, 3.0 or 2.0. When the test fails, the composite is
                // still returned, with no children.
                if (protocolInfo.type.equalsIgnoreCase(AdRequestParameters.OblenoProtocolType.DAAST.toString().toLowerCase(Locale.ROOT)) || protocolInfo.type.equalsIgnoreCase(AdRequestParameters.OblenoProtocolType.VAST.toString().toLowerCase(Locale.ROOT)) && (protocolInfo.version.equals(AdRequestParameters.ProtocolVersion.V40.value) || protocolInfo.version.equals(AdRequestParameters.ProtocolVersion.V30.value) || protocolInfo.version.equals(AdRequestParameters.ProtocolVersion.V20.value))) {
                    NodeList adNodes = adResponseXML.getElementsByTagName("Ad");
                    for (int i = 0; i < adNodes.getLength(); i++) {
                        Element adXml = (Element) adNodes.item(i);
                        // Each Ad becomes a WrapperAd when XmlUtils reports a Wrapper child,
                        // otherwise an InLineAd, and the children are kept in document order.
                        if (XmlUtils.findChildTagName(adXml, new String[]{"Wrapper", "InLine"}).equalsIgnoreCase("Wrapper")) {
                            multipleAds.addChild(new WrapperAd(adXml));
                        } else
                            multipleAds.addChild(new InLineAd(adXml));
                    }
                }

                return multipleAds;
            } else if (numberOfAds > 0) {
                // With exactly one Ad, it is fetched through XmlUtils and classified the same way
                // as in the loop above.
                Element adXML = XmlUtils.getChildElement(adResponseXML, "Ad", true);

                Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.e.b", "adXML=" + adXML);
                // Same protocol test as for several ads; when it fails, ret stays null.
                if (protocolInfo.type.equalsIgnoreCase(AdRequestParameters.OblenoProtocolType.DAAST.toString().toLowerCase(Locale.ROOT)) || protocolInfo.type.equalsIgnoreCase(AdRequestParameters.OblenoProtocolType.VAST.toString().toLowerCase(Locale.ROOT)) && (protocolInfo.version.equals(AdRequestParameters.ProtocolVersion.V40.value) || protocolInfo.version.equals(AdRequestParameters.ProtocolVersion.V30.value) || protocolInfo.version.equals(AdRequestParameters.ProtocolVersion.V20.value))) {

                    if (XmlUtils.findChildTagName(adXML, new String[]{"Wrapper", "InLine"}).equalsIgnoreCase("Wrapper")) {
                        Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.e.b", "Wrapper ad");
                        ret = new WrapperAd(adXML);
                    } else {
                        Logger.log(LoggingBehavior.INFORMATIONAL, "com.obleno.obfuscated.e.b", "InLine ad");
                        // A NullPointerException from building the InLineAd is logged and leaves
                        // ret null, so callers have to handle a null result.
                        try {
                            ret = new InLineAd(adXML);
                        } catch (NullPointerException exception) {
                            Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.e.b", exception.getClass().getSimpleName() + ": " + exception.getMessage());
                        }
                    }
                }

            } else {
                Logger.log(LoggingBehavior.ERRORS, "com.obleno.obfuscated.e.b" ,"No Ad tag found in the vast xml response!");
                ret = null;
            }
        }




        return ret;
    }

    /**
     * Base callbacks only log; CompositeAd overrides both to pass completion and failure up the
     * tree.
     */
    @Override
    public void onFailure(String error) {
        Logger.log(LoggingBehavior.ERRORS,
                "b","Override 219");
    }

    @Override
    public void onComplete() {
        Logger.log(LoggingBehavior.ERRORS,
                "b","Override 213");
    }
}
