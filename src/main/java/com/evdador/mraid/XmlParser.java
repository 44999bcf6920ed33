/*
 * Reads one XML ad document from a StringReader with a single XmlPullParser and turns it into
 * plain fields, lists and maps that are filled once and then only read. The XmlParser constructor
 * walks the root and its first child, and passes the same parser to CompanionAdParser or Creative
 * for creative elements; Creative in turn passes it to IconParser and builds an AdParamsParser
 * from JSON text. Each nested parser must be entered on a specific START_TAG and returns with the
 * cursor on an END_TAG that its caller then steps past, so the order of nextTag and next calls is
 * part of the contract between them. Element names, attribute names, map keys and log texts all
 * come from a class-local decode method over that class's byte table, so two identical decode
 * calls yield the same string. A root whose first child matches the error name raises
 * VastException, and any other unexpected first child raises InvalidVastXML.
 */
package com.evdador.mraid;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses one XML document in a single pass inside the constructor and exposes the results through
 * getters; each getter returns null for an element that never appeared. The nested parsers share
 * one pull parser, and each one must leave it on the END_TAG of the element it consumed, because
 * the loops that do not track depth stop at the first END_TAG they meet.
 */
final class XmlParser
{
    /**
     * Does all the parsing before returning, so an instance exists only for a document that passed
     * every check. Parsing stops at the END_TAG of the root's first child, so later siblings of
     * that child and anything after them in the reader are never read. Creative objects are built
     * here as inner instances of this object, and they read adId through it, which is why adId is
     * set before the child walk begins.
     */
    public XmlParser(final StringReader reader) throws VastException, InvalidVastXML, XmlPullParserException, Exception
    {
        // Calls Logger.debug directly instead of log, so this first message does not get the
        // prefix that log adds to all later messages.
        Logger.debug(decode(encodedStrings[180], seed | 0xbc, encodedStrings[38]));
        // Created before any parsing, so getCreatives returns an empty map rather than null when
        // no creative element matches.
        this.creatives = new HashMap<String, Object>();
        final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        // With namespace processing on, getName returns the local name without any prefix, so a
        // tag written as p:name is compared below as name alone.
        factory.setNamespaceAware(true);
        final XmlPullParser targetParser = factory.newPullParser();
        // setFeature is only allowed before the first next or nextTag call on the parser, so this
        // line must stay ahead of the nextTag below; the feature it turns off is named by a decode
        // call.
        targetParser.setFeature(decode(encodedStrings[265], 236, encodedStrings[7]), false);
        targetParser.setInput(reader);
        // Skips the XML declaration, comments and whitespace to reach the root START_TAG; nextTag
        // throws XmlPullParserException if it meets non-whitespace text first.
        targetParser.nextTag();
        // A null namespace matches any namespace, so only the local name is checked; a different
        // root name throws XmlPullParserException.
        targetParser.require(XmlPullParser.START_TAG, XmlParser.namespace, decode(encodedStrings[21], seed | 0xd4, encodedStrings[52]));
        // Null when the root has no such attribute; the value is logged and kept, but nothing in
        // the parse depends on it.
        this.version = targetParser.getAttributeValue(XmlParser.namespace, decode(encodedStrings[94], -encodedStrings[318], encodedStrings[32]));
        Logger.debug(decode(encodedStrings[41], 324, encodedStrings[52]) + this.version);
        // Moves to the root's first child. If the root is written as an empty element, this lands
        // on the root's own END_TAG, and getName then returns the root's name, which goes through
        // the same two name checks below.
        targetParser.nextTag();
        final String rootChildName = targetParser.getName();
        // This is the same decode call that matches the error element inside the child walk below.
        // At this level a match means the document carries no ad: the code attribute and the
        // element text become a VastException, and getCode on it is 0 when the attribute is
        // missing or not numeric.
        if (rootChildName.equals(decode(encodedStrings[8], encodedStrings[8] | 0x174, -encodedStrings[90])))
        {
            final String errorCode = targetParser.getAttributeValue(XmlParser.namespace, decode(encodedStrings[25], 122, encodedStrings[8]));
            final String errorMessage = readText(targetParser);
            log(decode(encodedStrings[67], seed | 0x154, encodedStrings[92]) + errorCode + decode(encodedStrings[67], seed | 0x168, encodedStrings[154]) + errorMessage);
            throw new VastException(errorMessage, errorCode);
        }
        // Only the first child of the root is checked, so a document whose accepted element comes
        // second, after some other element, is rejected here.
        if (!rootChildName.equals(decode(encodedStrings[32], encodedStrings[32] | 0x85, encodedStrings[225])))
        {
            throw new InvalidVastXML(decode(encodedStrings[7], encodedStrings[138], -encodedStrings[208]));
        }
        log(decode(encodedStrings[10], seed | 0xb0, -encodedStrings[208]));
        // Read before the walk starts, so Creative.getId, which returns this field through the
        // outer instance, already has the value when any Creative is built.
        this.adId = targetParser.getAttributeValue(XmlParser.namespace, decode(encodedStrings[32], -encodedStrings[253], encodedStrings[15]));
        // Walks the children of the selected element up to its own END_TAG. The END_TAG of a child
        // that no branch handles lies deeper, so it does not end the walk.
        final int adDepth = targetParser.getDepth();
        // For example, with the selected element at depth 2 under the root, its own END_TAG also
        // reports depth 2, while a child's END_TAG reports 3, so only the former ends the loop.
        while (targetParser.next() != XmlPullParser.END_TAG || targetParser.getDepth() != adDepth)
        {
            // Only START_TAG events are acted on; text between children and END_TAGs of deeper
            // elements pass through without any effect.
            if (targetParser.getEventType() == XmlPullParser.START_TAG)
            {
                final String tagName = targetParser.getName();
                // A self-closing tag still produces a START_TAG and END_TAG pair. nextTag consumes
                // that END_TAG.
                if (targetParser.isEmptyElementTag())
                {
                    log(decode(encodedStrings[39], 216, -encodedStrings[90]) + tagName);
                    targetParser.nextTag();
                }
                else if (tagName.equals(decode(encodedStrings[8], encodedStrings[8] | 0x174, -encodedStrings[90])))
                {
                    this.errorText = readText(targetParser);
                    log(decode(encodedStrings[56], encodedStrings[56] | 0x123, encodedStrings[225]) + this.errorText);
                }
                else if (tagName.equals(decode(encodedStrings[67], 348, encodedStrings[225])))
                {
                    // Uses the same attribute name as the root's version attribute, since both
                    // come from the identical decode call. The attribute is read before readText
                    // because readText leaves the cursor on the END_TAG.
                    this.versionedTextVersion = targetParser.getAttributeValue(XmlParser.namespace, decode(encodedStrings[94], -encodedStrings[318], encodedStrings[32]));
                    this.versionedText = readText(targetParser);
                    log(decode(encodedStrings[28], 308, encodedStrings[225]) + this.versionedTextVersion + decode(encodedStrings[67], 368, encodedStrings[246]) + this.versionedText);
                }
                else if (tagName.equals(decode(encodedStrings[94], encodedStrings[94] | 0x7a, encodedStrings[225])))
                {
                    // As with every single-valued text in this walk, a repeated element overwrites
                    // the earlier value. A written-out empty element stores the empty string,
                    // while a self-closing one is caught by the branch above and leaves the field
                    // null.
                    this.adTitle = readText(targetParser);
                    log(decode(encodedStrings[56], encodedStrings[56] | 0x60, encodedStrings[225]) + this.adTitle);
                }
                else if (tagName.equals(decode(encodedStrings[39], 134, 50)))
                {
                    this.secondaryText = readText(targetParser);
                    log(decode(encodedStrings[25], 144, 50) + this.secondaryText);
                }
                else if (tagName.equals(decode(encodedStrings[56], seed | 0xa0, encodedStrings[225])))
                {
                    // Each readText leaves the cursor on the element's END_TAG. The loop's next()
                    // then steps past it without ending the walk, because that END_TAG is one
                    // level deeper than adDepth.
                    this.tertiaryText = readText(targetParser);
                    log(decode(encodedStrings[7], encodedStrings[32], encodedStrings[225]) + this.tertiaryText);
                }
                else if (tagName.equals(decode(encodedStrings[25], -encodedStrings[102], encodedStrings[92])))
                {
                    this.extraText = readText(targetParser);
                    log(decode(encodedStrings[121], seed | 0x5c, encodedStrings[92]) + this.extraText);
                }
                else if (tagName.equals(decode(encodedStrings[94], seed | 0x162, encodedStrings[38])))
                {
                    // A new map is made on each occurrence, so a repeated element discards the
                    // earlier values. The keys are the two attribute names plus the element's tag
                    // name, each from the same decode call used to read or match it, so callers
                    // look values up with those strings. A missing attribute is stored as a null
                    // value.
                    this.attributedEntry = new HashMap<String, String>();
                    final String firstAttribute = targetParser.getAttributeValue(XmlParser.namespace, decode(encodedStrings[8], -encodedStrings[90], encodedStrings[39]));
                    final String secondAttribute = targetParser.getAttributeValue(XmlParser.namespace, decode(encodedStrings[67], 170, encodedStrings[5]));
                    final String entryText = readText(targetParser);
                    this.attributedEntry.put(decode(encodedStrings[8], -encodedStrings[90], encodedStrings[39]), firstAttribute);
                    this.attributedEntry.put(decode(encodedStrings[67], 170, encodedStrings[5]), secondAttribute);
                    this.attributedEntry.put(decode(encodedStrings[94], seed | 0x162, encodedStrings[38]), entryText);
                    log(decode(encodedStrings[94], encodedStrings[58] + 1, encodedStrings[39]) + firstAttribute + decode(encodedStrings[94], encodedStrings[94] | 0x120, encodedStrings[246]) + secondAttribute + decode(encodedStrings[31], encodedStrings[225], encodedStrings[246]) + entryText);
                }
                else if (tagName.equals(decode(encodedStrings[56], -encodedStrings[44], -encodedStrings[208])))
                {
                    // Entries accumulate in order. The list is created on the first match, and
                    // each occurrence appends a new two-entry map: the id attribute under its
                    // attribute name and the text under the tag name. Duplicate texts are kept,
                    // and the list stays null when no such element appears.
                    if (this.impressions == null)
                    {
                        this.impressions = new ArrayList<HashMap<String, String>>();
                    }
                    final HashMap<String, String> entry = new HashMap<String, String>();
                    final String entryId = targetParser.getAttributeValue(XmlParser.namespace, decode(encodedStrings[32], -encodedStrings[253], encodedStrings[15]));
                    final String entryText = readText(targetParser);
                    entry.put(decode(encodedStrings[32], -encodedStrings[253], encodedStrings[15]), entryId);
                    entry.put(decode(encodedStrings[56], -encodedStrings[44], -encodedStrings[208]), entryText);
                    this.impressions.add(entry);
                    log(decode(encodedStrings[15], encodedStrings[128], -encodedStrings[208]) + entryId + decode(encodedStrings[94], encodedStrings[94] | 0x90, encodedStrings[246]) + entryText);
                }
                else if (tagName.equals(decode(encodedStrings[67], seed | 0xe4, -encodedStrings[264])))
                {
                    // Read while the cursor is still on the creative element's START_TAG, before
                    // any nested parser moves it. A missing attribute gives null, which routes the
                    // element to the last branch.
                    final String creativeKind = targetParser.getAttributeValue(XmlParser.namespace, decode(encodedStrings[21], encodedStrings[21] | 0xe0, encodedStrings[225]));
                    log(decode(encodedStrings[25], encodedStrings[25] | 0x3a, encodedStrings[96]) + creativeKind);
                    if (this.creatives == null)
                    {
                        this.creatives = new HashMap<String, Object>();
                    }
                    // Two kind values are handed to CompanionAdParser and stored under the kind
                    // string itself, because the comparison and the key use the same decode call.
                    // Each kind therefore keeps only the last element of that kind.
                    if (creativeKind != null && creativeKind.equals(decode(encodedStrings[94], seed | 0x9a, -encodedStrings[123])))
                    {
                        // CompanionAdParser starts on this start tag and steps into the child
                        // itself. It returns on that child's END_TAG, and nextTag moves on to this
                        // element's END_TAG.
                        this.creatives.put(decode(encodedStrings[94], seed | 0x9a, -encodedStrings[123]), new CompanionAdParser(targetParser));
                        targetParser.nextTag();
                    }
                    else if (creativeKind != null && creativeKind.equals(decode(encodedStrings[56], seed | 0x70, encodedStrings[5])))
                    {
                        // Same flow as the branch above, entered on the creative element's
                        // START_TAG, but stored under the second kind key.
                        this.creatives.put(decode(encodedStrings[56], seed | 0x70, encodedStrings[5]), new CompanionAdParser(targetParser));
                        targetParser.nextTag();
                    }
                    else
                    {
                        // Steps into the element and skips whitespace to its first child. If the
                        // element holds only whitespace, this lands on its END_TAG instead. If the
                        // child's name does not match, the cursor just stays there, and the outer
                        // depth-checked walk goes through that child's subtree without storing
                        // anything.
                        targetParser.nextTag();
                        final String childName = targetParser.getName();
                        // Creative is entered on this child's START_TAG, because its constructor
                        // calls require on the current tag without moving first, unlike
                        // CompanionAdParser, which steps in itself.
                        if (childName != null && childName.equals(decode(encodedStrings[25], seed | 0x17a, encodedStrings[34])))
                        {
                            // The key differs from the tag name compared above, and a later
                            // element of the same form overwrites this entry. Creative is an inner
                            // class, so it is bound to this XmlParser and reads adId from it.
                            this.creatives.put(decode(encodedStrings[8], seed | 0x150, encodedStrings[32]), new Creative(targetParser));
                            // Creative returns on the child's END_TAG. This moves to the enclosing
                            // element's END_TAG.
                            targetParser.nextTag();
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds one fixed prefix to every message and forwards it to Logger.debug. It is static and
     * uses XmlParser.decode for the prefix, so messages built in the nested classes with their own
     * decode methods still get the outer prefix.
     */
    private static void log(final CharSequence message) {
        Logger.debug(decode(encodedStrings[25], encodedStrings[28], encodedStrings[52]) + message);
    }

    // Reads the element text and moves on to its closing tag
    private static String readText(final XmlPullParser targetParser) throws XmlPullParserException, IOException {
        String text;
        // The lock keeps nextText and the END_TAG check as one step for any other code that locks
        // the same parser object; readText is the only place in this class that locks it.
        synchronized (targetParser) {
            // nextText must be called on a START_TAG. It returns the element's text, or an empty
            // string when the END_TAG follows directly, and throws XmlPullParserException if the
            // element contains a child element. It normally finishes on the END_TAG, so the
            // nextTag below runs only when the cursor ended somewhere else.
            text = targetParser.nextText();
            if (targetParser.getEventType() != XmlPullParser.END_TAG) {
                targetParser.nextTag();
            }
        }
        return text;
    }

    // Falls back to 0 when the value is missing or not a number
    private static int parseNumber(final String value) {
        // For example, "300" and "+300" both give 300, while " 300", "12.5", "3000000000" and null
        // all give 0, so a stored 0 cannot be told apart from a missing or invalid value.
        try {
            return Integer.parseInt(value);
        }
        catch (NumberFormatException ex) {}
        catch (Exception ex) {}
        return 0;
    }

    /**
     * Null when the element never appeared or was self-closing; an element written with separate
     * open and close tags but no text gives an empty string.
     */
    public final String getAdTitle() {
        return this.adTitle;
    }

    /**
     * Returns the list itself, not a copy, so changes made by a caller show up in later calls;
     * null when no matching element appeared.
     */
    public final List<HashMap<String, String>> getImpressions() {
        return this.impressions;
    }

    public final String getSecondaryText() {
        return this.secondaryText;
    }

    public final String getTertiaryText() {
        return this.tertiaryText;
    }

    /**
     * Only set from an error element found inside the selected child. The root-level form throws
     * in the constructor, so it never produces an instance.
     */
    public final String getErrorText() {
        return this.errorText;
    }

    /**
     * Never null after construction, since the map is created before parsing starts. Values are
     * CompanionAdParser or Creative instances that differ by key, so callers must cast according
     * to the key they look up.
     */
    public final HashMap<String, Object> getCreatives() {
        return this.creatives;
    }

    // Rebuilds a string from the encoded byte table
    private static String decode(final int lengthBase, final int indexBase, final int valueBase) {
        final byte[] table = XmlParser.encodedStrings;
        final int length = lengthBase + 2;
        int position = indexBase + 4;
        int current = 118 - valueBase;
        final byte[] result = new byte[length];
        int written;
        // Only taken when the table is null: it shifts the start index by one and raises the start
        // value by length - 1 before the same loop runs.
        if (table == null) {
            position++;
            current = current + length - 1;
            written = 0;
        }
        else {
            written = 0;
        }
        while (true) {
            final int next = written + 1;
            // The cast keeps the low 8 bits, so a running value of 300 is stored as 44. The int
            // itself is not reduced, so the next addition continues from 300, and the cast masks
            // the result again.
            result[written] = (byte) current;
            // Checked before the next table read, so exactly length - 1 table bytes are read. A
            // computed length of 0 fails on the first write, and a negative one fails when the
            // array is allocated.
            if (next == length) {
                // String(byte[], int hibyte) with hibyte 0 maps each byte b to the char with value
                // b & 0xFF, for example -1 to 255, with no charset involved. intern returns the
                // pooled instance, so repeated calls with the same arguments give the same String
                // object.
                return new String(result, 0).intern();
            }
            final byte delta = table[position];
            position++;
            current = delta + current - 1;
            written = next;
        }
    }

    /**
     * Entered with the cursor on a creative element's START_TAG. It steps to the first child
     * itself, requires a fixed name there, and collects a size, resource URLs and tracking URLs
     * from that child's subtree. It is a non-static inner class, so it can only be created through
     * an XmlParser instance, as the outer constructor does.
     */
    public class CompanionAdParser
    {
        /**
         * A name mismatch in require throws XmlPullParserException, which the outer constructor
         * does not catch, so it aborts the whole parse rather than just this creative.
         */
        public CompanionAdParser(final XmlPullParser targetParser) throws XmlPullParserException, IOException
        {
            log(decode(encodedStrings[8], encodedStrings[30], encodedStrings[38]));
            // nextTag skips whitespace but throws when it meets text, so a creative element with
            // text before its first child fails here.
            targetParser.nextTag();
            targetParser.require(XmlPullParser.START_TAG, XmlParser.namespace, decode(284, encodedStrings[5] - 1, encodedStrings[30]));
            // This loop is not depth-checked; it ends at the first END_TAG it sees after next().
            // Handled children finish on their own END_TAG, which the following next() steps past,
            // so the loop normally ends at the required child's END_TAG.
            while (targetParser.next() != XmlPullParser.END_TAG)
            {
                if (targetParser.getEventType() == XmlPullParser.START_TAG)
                {
                    String tagName = targetParser.getName();
                    if (targetParser.isEmptyElementTag())
                    {
                        log(decode(262, encodedStrings[262] - 1, encodedStrings[213]) + tagName);
                        targetParser.nextTag();
                    }
                    else if (tagName.equals(decode(318, 52, encodedStrings[70])))
                    {
                        // Width and height go through parseNumber, so a missing or non-numeric
                        // value yields 0 rather than an error, unlike IconParser, where
                        // Integer.parseInt throws. If the sized element repeats, the last one's
                        // values win.
                        this.width = parseNumber(targetParser.getAttributeValue(XmlParser.namespace, decode(236, encodedStrings[35], encodedStrings[35])));
                        this.height = parseNumber(targetParser.getAttributeValue(XmlParser.namespace, decode(encodedStrings[2] - 1, encodedStrings[38], encodedStrings[19])));
                        log(decode(206, encodedStrings[180], -encodedStrings[113]) + this.width + decode(240, encodedStrings[54], encodedStrings[36]) + this.height);
                        // Walks the children of the sized element up to that element's END_TAG;
                        // the loop above then continues, and its next() moves past that END_TAG.
                        while (targetParser.next() != XmlPullParser.END_TAG)
                        {
                            if (targetParser.getEventType() == XmlPullParser.START_TAG)
                            {
                                tagName = targetParser.getName();
                                if (targetParser.isEmptyElementTag())
                                {
                                    log(decode(262, encodedStrings[262] - 1, encodedStrings[213]) + tagName);
                                    targetParser.nextTag();
                                }
                                else if (tagName.equals(decode(seed - 5, encodedStrings[17] + 1, encodedStrings[30])))
                                {
                                    // Each URL field keeps only the text of the last matching
                                    // element.
                                    this.htmlUrl = readText(targetParser);
                                    log(decode(encodedStrings[92], encodedStrings[92] | 0x23, encodedStrings[36]) + this.htmlUrl);
                                }
                                else if (tagName.equals(decode(212, encodedStrings[17], -encodedStrings[9])))
                                {
                                    this.iframeUrl = readText(targetParser);
                                    log(decode(92, encodedStrings[17], encodedStrings[30]) + this.iframeUrl);
                                }
                                else if (tagName.equals(decode(357, -encodedStrings[3], -encodedStrings[9])))
                                {
                                    // The attribute is only available while the parser is still on the start tag
                                    this.creativeType = targetParser.getAttributeValue(XmlParser.namespace, decode(225, encodedStrings[211], encodedStrings[30]));
                                    // creativeType and staticUrl come from the same element, so a
                                    // later such element replaces both. If that later element
                                    // lacks the attribute, creativeType becomes null even if an
                                    // earlier one had it.
                                    this.staticUrl = readText(targetParser);
                                    log(decode(193, encodedStrings[211], -encodedStrings[9]) + this.creativeType + decode(encodedStrings[13], encodedStrings[54], -encodedStrings[9]) + this.staticUrl);
                                }
                                else if (tagName.equals(decode(103, encodedStrings[384], -encodedStrings[113])))
                                {
                                    this.altText = readText(targetParser);
                                    log(decode(seed & 0x3ec, encodedStrings[384], encodedStrings[70]) + this.altText);
                                }
                                else if (tagName.equals(decode(encodedStrings[356] + 1, encodedStrings[5] - 1, encodedStrings[160])))
                                {
                                    this.companionClickThrough = readText(targetParser);
                                    log(decode(114, encodedStrings[5] - 1, encodedStrings[213]) + this.companionClickThrough);
                                }
                                else if (tagName.equals(decode(161, encodedStrings[5] - 1, encodedStrings[198])))
                                {
                                    final String thisCompanionClickTrackingLink = readText(targetParser);
                                    // The set is created on the first entry, so
                                    // getCompanionClickTracking returns null when none appeared.
                                    // Duplicate URLs collapse and insertion order is not kept.
                                    if (this.companionClickTracking == null)
                                    {
                                        this.companionClickTracking = new HashSet<String>();
                                    }
                                    this.companionClickTracking.add(thisCompanionClickTrackingLink);
                                    log(decode(295, encodedStrings[5] - 1, encodedStrings[27]) + thisCompanionClickTrackingLink);
                                }
                                else if (tagName.equals(decode(249, encodedStrings[6], -encodedStrings[9])))
                                {
                                    log(decode(326, encodedStrings[17], seed & 0x7f));
                                    // This is the third nesting level. It ends at the tracking
                                    // wrapper's END_TAG, after which the loop above steps past
                                    // that tag with next().
                                    while (targetParser.next() != XmlPullParser.END_TAG)
                                    {
                                        if (targetParser.getEventType() == XmlPullParser.START_TAG)
                                        {
                                            tagName = targetParser.getName();
                                            if (targetParser.isEmptyElementTag())
                                            {
                                                log(decode(encodedStrings[206] + 1, encodedStrings[262] - 1, encodedStrings[0]) + tagName);
                                                targetParser.nextTag();
                                            }
                                            else if (tagName.equals(decode(182, encodedStrings[6], encodedStrings[28])))
                                            {
                                                if (this.trackingUrls == null)
                                                {
                                                    this.trackingUrls = new HashSet<String>();
                                                }
                                                // A Set of URLs. The type attribute is read only
                                                // for the log, so URLs of every type end up in one
                                                // set, and duplicates collapse.
                                                final String creativeEventTrackingType = targetParser.getAttributeValue(XmlParser.namespace, decode(189, encodedStrings[213], encodedStrings[35]));
                                                final String creativeEventTracking = readText(targetParser);
                                                log(decode(370, encodedStrings[5] - 1, encodedStrings[8]) + creativeEventTrackingType + decode(seed & 0x3f4, encodedStrings[54], -encodedStrings[113]) + creativeEventTracking);
                                                this.trackingUrls.add(creativeEventTracking);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        
        public String getStaticUrl() {
            return this.staticUrl;
        }
        
        public String getCreativeType() {
            return this.creativeType;
        }
        
        public String getHtmlUrl() {
            return this.htmlUrl;
        }
        
        /**
         * 0 when the sized element is absent or its attribute is missing or not a number, since
         * parseNumber also returns 0.
         */
        public int getWidth() {
            return this.width;
        }
        
        public int getHeight() {
            return this.height;
        }
        
        public String getAltText() {
            return this.altText;
        }
        
        public String getCompanionClickThrough() {
            return this.companionClickThrough;
        }
        
        /**
         * Returns the set itself, or null when no tracking entry appeared. Only URLs are kept; the
         * type attribute read alongside each URL is not stored.
         */
        public Set<String> getTrackingUrls() {
            return this.trackingUrls;
        }
        
        public Set<String> getCompanionClickTracking() {
            return this.companionClickTracking;
        }
        
        public String getIframeUrl() {
            return this.iframeUrl;
        }
        
        // Rebuilds a string from the encoded byte table
        private static String decode(final int indexBase, final int valueBase, final int lengthBase) {
            final byte[] table = XmlParser.CompanionAdParser.encodedStrings;
            int position = indexBase + 4;
            final int length = lengthBase + 5;
            int current = 119 - valueBase;
            final byte[] result = new byte[length];
            final int last = length - 1;
            int written;
            if (table == null) {
                written = 0;
                current = position + current - 2;
            }
            else {
                written = 0;
            }
            while (true) {
                position++;
                result[written] = (byte) current;
                // Returns right after writing the last slot, so reads stop at index indexBase +
                // length + 3 and never go past it.
                if (written == last) {
                    return new String(result, 0).intern();
                }
                written++;
                current = table[position] + current - 2;
            }
        }
        
        private static final byte[] encodedStrings;
        /**
         * Set to 155 in the static block and used only as an operand in decode arguments; for
         * example, seed & 0x7f evaluates to 27 and seed & 0x3ec to 136.
         */
        private static int seed;
        private int width;
        private int height;
        private String htmlUrl;
        private String iframeUrl;
        private String staticUrl;
        private String creativeType;
        private String altText;
        private String companionClickThrough;
        /**
         * Stays null until the first click tracking entry, which is why the getter can return
         * null.
         */
        private Set<String> companionClickTracking;
        private Set<String> trackingUrls;
        
        static {
            encodedStrings = new byte[] { 28, -20, 110, -36, -10, 53, 35, -17, 21, -9, -4, -65, 87, -1, -4, -48, -24, 46,
                    -5, 1, -74, 55, 31, -4, -48, -24, -13, 19, 3, -8, 7, -5, -69, 69, 14, 0, 5, -13, 15, -3, 8, 1, -76, 67,
                    5, 42, 5, 6, 7, -87, 86, -17, 8, -69, 75, 7, -76, 37, 46, 0, 5, -13, 15, -3, 8, 1, -76, 86, 0, -15, 4,
                    10, 0, 7, -5, -43, -24, 46, 0, 5, -13, 15, -3, 8, 1, -41, 43, -1, -4, 10, -21, 22, 12, -1, 8, -12, 3,
                    31, 14, -15, 14, -6, -67, 87, -1, -4, -48, -24, 45, 10, -30, 19, 21, -2, -1, 6, 0, 3, 14, 46, 0, 5, -13,
                    15, -3, 8, 1, -41, 43, -1, -4, 10, -21, 22, 12, -1, 8, -12, 3, -44, -24, 45, 10, -30, 19, 21, -2, -56,
                    -24, -10, 87, -1, -4, -48, -24, 14, -5, 1, 8, 21, 16, -2, 8, -1, -13, 4, 46, 0, 5, -13, 15, -3, 8, 1,
                    -41, 43, -1, -4, 10, -21, 32, -15, 4, 10, 0, 7, -5, 32, -15, 4, 10, 0, 7, -5, 19, -15, 11, 8, 17, -11,
                    -2, 21, -9, 15, -15, -15, 39, -7, -9, -41, -24, 20, -3, 18, -10, -44, -24, -1, 46, -15, 14, -6, -17, 21,
                    16, -2, 8, -1, -13, 4, 17, -11, -2, 21, -9, 15, -15, -15, 39, -7, -9, -12, -3, 18, -10, -10, 74, -1, 6,
                    0, 3, 14, -56, -24, 32, -15, 4, 10, 0, 7, -5, -32, 51, -15, 11, 8, 1, 42, 5, 6, 7, -87, 86, -17, 8, -69,
                    75, 7, -76, 69, 17, -11, -2, 21, -9, 15, -15, -41, -24, 46, 0, 5, -13, 15, -3, 8, 1, -43, 37, 17, 46, 0,
                    5, -13, 15, -3, 8, 1, -41, 43, -1, -4, 10, -21, 32, -15, 4, 10, 0, 7, -5, -43, -24, 46, 0, 5, -13, 15,
                    -3, 8, 1, 39, 7, -8, -3, 3, -67, 37, 46, 0, 5, -13, 15, -3, 8, 1, -76, 86, 0, -15, 4, 10, 0, 7, -5, -69,
                    71, 19, -15, 11, 8, -68, 35, -17, 21, -9, -4, -15, 21, 16, -2, 8, -1, -13, 4, 46, 0, 5, -13, 15, -3, 8,
                    1, -76, 54, 32, -15, 4, 10, 0, 7, -5, -69, 71, 19, -15, 11, 8, -56, -24 };
            CompanionAdParser.seed = 155;
        }
    }
    
    /**
     * Entered with the cursor on an icon wrapper's START_TAG. It steps to the first child,
     * requires a fixed name, reads its attributes, and scans its subtree for resource URLs, a
     * click wrapper and view tracking URLs. Only that first child is read; Creative skips any
     * later ones after this constructor returns.
     */
    public class IconParser
    {
        public IconParser(final XmlPullParser targetParser) throws XmlPullParserException, IOException
        {
            log(decode(encodedStrings[16], seed & 0xec, (seed & 0xec) | 0xc0));
            targetParser.nextTag();
            targetParser.require(XmlPullParser.START_TAG, XmlParser.namespace, decode(encodedStrings[169], -encodedStrings[3], 325));
            // Integer.parseInt throws NumberFormatException when width or height is missing or not
            // an int, which ends this constructor before the scan. Creative catches it, logs the
            // message and leaves its iconParser null.
            this.width = Integer.parseInt(targetParser.getAttributeValue(XmlParser.namespace, decode(encodedStrings[45], encodedStrings[341], 213)));
            this.height = Integer.parseInt(targetParser.getAttributeValue(XmlParser.namespace, decode(-encodedStrings[144], seed + 5, -encodedStrings[44])));
            // The remaining attributes are kept as raw strings, null when absent, with no numeric
            // or format check on positions, duration or offset.
            this.program = targetParser.getAttributeValue(XmlParser.namespace, decode(encodedStrings[18], -encodedStrings[383], seed >>> 1));
            this.xPosition = targetParser.getAttributeValue(XmlParser.namespace, decode(encodedStrings[100], encodedStrings[25], 98));
            this.yPosition = targetParser.getAttributeValue(XmlParser.namespace, decode(encodedStrings[100], encodedStrings[66] - 1, encodedStrings[268]));
            this.duration = targetParser.getAttributeValue(XmlParser.namespace, decode(-encodedStrings[174], -encodedStrings[174] | 0x28, 347));
            this.apiFramework = targetParser.getAttributeValue(XmlParser.namespace, decode(encodedStrings[12], -encodedStrings[26], 217));
            this.offset = targetParser.getAttributeValue(XmlParser.namespace, decode(-encodedStrings[144], encodedStrings[49], 281));
            log(decode(encodedStrings[9], -encodedStrings[3], 162) + this.width + decode(encodedStrings[123], encodedStrings[268], encodedStrings[268] | 0xf3) + this.height + decode(encodedStrings[51], encodedStrings[268], encodedStrings[16]) + this.program + decode(encodedStrings[9], encodedStrings[268], encodedStrings[268] | 0x10d) + this.xPosition + decode(encodedStrings[51], encodedStrings[268], encodedStrings[268] | 0x17a) + this.duration + decode(encodedStrings[200], encodedStrings[268], encodedStrings[268] | 0x83) + this.apiFramework + decode(encodedStrings[100], encodedStrings[268], encodedStrings[268] | 0x105) + this.offset);
            // Not depth-checked: it stops at the first END_TAG after next(), normally the icon
            // child's own END_TAG, since handled children end inside readText or in their inner
            // loop.
            while (targetParser.next() != XmlPullParser.END_TAG)
            {
                if (targetParser.getEventType() == XmlPullParser.START_TAG)
                {
                    final String thisTagName = targetParser.getName();
                    // Every child START_TAG is logged before the name checks, including tags that
                    // no branch handles and self-closing ones.
                    log(decode(encodedStrings[51], -encodedStrings[3], 121) + thisTagName);
                    if (targetParser.isEmptyElementTag())
                    {
                        log(decode(encodedStrings[1], encodedStrings[21] - 1, encodedStrings[20]) + thisTagName);
                        targetParser.nextTag();
                    }
                    else if (thisTagName.equals(decode(encodedStrings[7], seed & 0xef, 354)))
                    {
                        // The attribute is read before readText moves the cursor to the END_TAG,
                        // so creativeType and staticUrl always come from the same element; a later
                        // one replaces both.
                        this.creativeType = targetParser.getAttributeValue(XmlParser.namespace, decode(encodedStrings[12], seed, 187));
                        this.staticUrl = readText(targetParser);
                        log(decode(encodedStrings[7], encodedStrings[81], 388) + this.creativeType + decode(encodedStrings[7], encodedStrings[268], encodedStrings[268] | 0x26) + this.staticUrl);
                    }
                    else if (thisTagName.equals(decode(encodedStrings[12], encodedStrings[12] | 0x10, -encodedStrings[171])))
                    {
                        this.htmlUrl = readText(targetParser);
                        log(decode(encodedStrings[123], encodedStrings[123] << 1, -encodedStrings[144]) + this.htmlUrl);
                    }
                    else if (thisTagName.equals(decode(encodedStrings[7], -encodedStrings[3], 174)))
                    {
                        // Last one wins, as with the other single-valued URLs here.
                        this.iframeUrl = readText(targetParser);
                    }
                    else if (thisTagName.equals(decode(encodedStrings[123], -encodedStrings[3], 252)))
                    {
                        // Inner loop over the click wrapper. It reads one click-through URL,
                        // keeping the last, and any number of tracking URLs, and ends at the
                        // wrapper's END_TAG.
                        while (targetParser.next() != XmlPullParser.END_TAG)
                        {
                            if (targetParser.getEventType() == XmlPullParser.START_TAG)
                            {
                                final String thisSubTagName = targetParser.getName();
                                log(decode(encodedStrings[12], -encodedStrings[3], 367) + thisSubTagName);
                                if (targetParser.isEmptyElementTag())
                                {
                                    log(decode(encodedStrings[268], encodedStrings[268] | 0x19, 286) + thisSubTagName);
                                    targetParser.nextTag();
                                }
                                else if (thisSubTagName.equals(decode(encodedStrings[16], -encodedStrings[3], 106)))
                                {
                                    this.iconClickThrough = readText(targetParser);
                                    log(decode(encodedStrings[97], -encodedStrings[3], 328) + this.iconClickThrough);
                                }
                                else if (thisSubTagName.equals(decode(encodedStrings[23], -encodedStrings[3], 309)))
                                {
                                    final String iconClickTrackingUrl = readText(targetParser);
                                    // Created on the first tracking URL; duplicates collapse and
                                    // order is not kept.
                                    if (this.iconClickTracking == null)
                                    {
                                        this.iconClickTracking = new HashSet<String>();
                                    }
                                    this.iconClickTracking.add(iconClickTrackingUrl);
                                    log(decode(encodedStrings[1], -encodedStrings[3], encodedStrings[399]) + iconClickTrackingUrl);
                                }
                            }
                        }
                    }
                    else if (thisTagName.equals(decode(encodedStrings[16], -encodedStrings[3], 198)))
                    {
                        final String iconViewTrackingLink = readText(targetParser);
                        // View tracking URLs go into their own set, separate from the click
                        // tracking set, and that set stays null when none appeared.
                        if (this.iconViewTracking == null)
                        {
                            this.iconViewTracking = new HashSet<String>();
                        }
                        this.iconViewTracking.add(iconViewTrackingLink);
                        log(decode(encodedStrings[28], -encodedStrings[3], 145) + iconViewTrackingLink);
                    }
                }
            }
        }
        
        public String getStaticUrl() {
            return this.staticUrl;
        }
        
        public String getCreativeType() {
            return this.creativeType;
        }
        
        public String getHtmlUrl() {
            return this.htmlUrl;
        }
        
        public String getIframeUrl() {
            return this.iframeUrl;
        }
        
        public int getWidth() {
            return this.width;
        }
        
        public int getHeight() {
            return this.height;
        }
        
        public String getIconClickThrough() {
            return this.iconClickThrough;
        }
        
        public Set<String> getIconViewTracking() {
            return this.iconViewTracking;
        }
        
        public Set<String> getIconClickTracking() {
            return this.iconClickTracking;
        }
        
        /**
         * The raw attribute text; it is not parsed into a number or time here.
         */
        public String getDuration() {
            return this.duration;
        }
        
        public String getOffset() {
            return this.offset;
        }
        
        /**
         * The raw attribute string, or null when absent; this class does not validate it.
         */
        public String getxPosition() {
            return this.xPosition;
        }
        
        public String getyPosition() {
            return this.yPosition;
        }
        
        public String getApiFramework() {
            return this.apiFramework;
        }
        
        public String getProgram() {
            return this.program;
        }
        
        // Rebuilds a string from the encoded byte table
        private static String decode(final int lengthBase, final int valueBase, final int indexBase) {
            int position = indexBase + 4;
            final int length = 24 - lengthBase;
            final byte[] table = XmlParser.IconParser.encodedStrings;
            int current = valueBase + 44;
            final byte[] result = new byte[length];
            int written;
            if (table == null) {
                current = position + -length;
                position++;
                written = 0;
            }
            else {
                written = 0;
            }
            while (true) {
                final int next = written + 1;
                result[written] = (byte) current;
                if (next == length) {
                    return new String(result, 0).intern();
                }
                current += -table[position];
                position++;
                written = next;
            }
        }
        
        private static final byte[] encodedStrings;
        /**
         * Set to 55 in the static block and used only inside decode arguments; for example, seed
         * >>> 1 evaluates to 27 and seed & 0xec to 36.
         */
        private static int seed;
        private int width;
        private int height;
        private String program;
        private String xPosition;
        private String yPosition;
        private String duration;
        private String apiFramework;
        private String offset;
        private String creativeType;
        private String staticUrl;
        private String htmlUrl;
        private String iframeUrl;
        private String iconClickThrough;
        private Set<String> iconClickTracking;
        private Set<String> iconViewTracking;
        
        static {
            encodedStrings = new byte[] { 66, 5, -32, -29, 41, -31, -4, 10, -11, 11, -6, 1, 12, -80, -2, 3, 8, -11, 17,
                    -12, 51, 26, -44, 7, 1, 76, -53, -29, 6, 50, 26, -2, 3, 8, -11, 17, -12, 3, -4, 2, -1, -12, 12, -51,
                    -33, 19, -19, 11, 6, 67, -82, 13, -14, 57, 26, -40, -3, -4, -5, 89, -84, 19, -6, 71, -73, -5, 78, -73,
                    6, -12, 1, 52, 26, -26, -12, 1, 43, -41, 3, 6, -8, 23, -30, 17, -2, -8, 2, -5, 7, 45, 26, -12, 7, 1, -6,
                    -19, -14, 4, -6, 3, 15, -2, 40, -31, -4, 10, -11, 11, -6, 1, -26, -12, 1, 43, -41, 3, 6, -8, 23, -20,
                    -10, 3, -6, 14, -1, -26, -12, 1, 78, -78, 13, -12, 8, 43, 26, 12, -65, -15, 7, 35, -44, 17, -12, 8, -18,
                    8, -3, 7, 49, -26, -12, 1, 24, -19, 4, -18, 35, -30, 17, -2, -8, 2, -5, 7, 45, 26, 6, -12, 1, 20, 26,
                    -87, 14, 5, -16, 12, 46, 26, 3, -44, 17, -12, 8, 19, -19, -14, 4, -6, 3, 15, -2, -15, 13, 4, -19, 11,
                    -13, 17, 17, -37, 9, 11, -26, -12, 1, 24, -19, 4, -18, 35, -30, 17, -2, -8, 2, -5, 7, 14, 5, -16, 12,
                    -15, 7, 35, -44, 17, -12, 8, -18, 8, -3, 7, -17, -17, -1, 10, -5, 7, 71, -73, 6, -12, 1, 78, -84, 19,
                    -6, 12, -72, 3, -4, 2, -1, -12, 58, 26, -26, -12, 1, 43, -41, 3, 6, -8, -8, 12, -79, 9, 0, -13, 14, -15,
                    58, 12, -88, 40, -31, -4, 10, -11, 11, -6, 1, 52, 26, 9, 0, -13, 14, -15, -40, -3, -4, -5, 89, -84, 19,
                    -6, 71, -73, -5, 78, -73, 6, -12, 1, 11, -9, 3, 6, -8, 49, 26, -26, -12, 1, 43, -41, 3, 6, -8, 23, -30,
                    17, -2, -8, 2, -5, 7, -26, -12, 1, -26, -12, 1, 78, -67, -9, 3, 6, -8, 75, -84, 12, -10, 3, -6, 14, -1,
                    46, 26, -17, 3, 17, -19, 11, -6, 1, -33, 19, -19, 11, 6, 17, -19, -14, 4, -6, 3, 15, -2, -26, -12, 1,
                    78, -67, -9, 3, 6, -8, 49, 26, 12, -68, -17, 3, 17, -19, 11, -6, 1, 52, -47, 13, 4, -19, 11, -13, 17,
                    69, -84, -5, 9, 11, 43 };
            IconParser.seed = 55;
        }
    }
    
    /**
     * Thrown when the root's first child has neither accepted name. Both exception types here
     * extend IOException, so a caller catching IOException also catches them, while
     * XmlPullParserException is not an IOException and escapes such a catch.
     */
    public static class InvalidVastXML extends IOException
    {
        public InvalidVastXML(final String message) {
            super(message);
        }
    }
    
    /**
     * Carries the message text and the numeric code taken from the root-level error element.
     */
    public static class VastException extends IOException
    {
        public VastException(final String message, final String code) {
            super(message);
            try {
                // Integer.parseInt also throws NumberFormatException on null, so a missing code,
                // or one such as "1.0" or "4O1", leaves code at its default of 0.
                this.code = Integer.parseInt(code);
            }
            catch (NumberFormatException ex) {}
        }
        
        public int getCode() {
            return this.code;
        }
        
        private int code;
    }
    
    /**
     * Entered on the creative child's START_TAG itself, because the caller has already stepped
     * onto it, and it consumes that element's whole subtree up to its END_TAG. It collects a skip
     * offset, a duration, an IconParser, tracking events, click URLs, media files and optional
     * JSON parameters. It is non-static, so getId reads the outer parser's adId.
     */
    public class Creative
    {
        public Creative(final XmlPullParser targetParser) throws XmlPullParserException, Exception
        {
            log(decode(encodedStrings[115], 596, encodedStrings[66]));
            // require checks only the current event. Since no nextTag comes first, the caller must
            // already be on this START_TAG, or XmlPullParserException propagates and aborts the
            // outer parse.
            targetParser.require(XmlPullParser.START_TAG, XmlParser.namespace, decode(-encodedStrings[105], 654, encodedStrings[559]));
            final String skipOffSet = targetParser.getAttributeValue(XmlParser.namespace, decode(encodedStrings[417] - 1, encodedStrings[518] - 1, seed & 0x1f));
            // Any non-empty value marks the creative skippable, including text that is not a valid
            // offset; the raw string is kept without parsing.
            if (skipOffSet != null && !skipOffSet.isEmpty())
            {
                this.adLinearSkipable = true;
                this.skipOffSet = skipOffSet;
                log(decode(encodedStrings[139] + 1, 659, encodedStrings[21]) + this.adLinearSkipable + decode(encodedStrings[22], encodedStrings[22] | 0x294, encodedStrings[29]) + this.skipOffSet);
            }
            else
            {
                this.adLinearSkipable = false;
                log(decode(encodedStrings[139] + 1, 659, encodedStrings[21]) + this.adLinearSkipable);
            }
            // Ends on this element's own END_TAG, not on that of a child no branch handles.
            final int creativeDepth = targetParser.getDepth();
            while (targetParser.next() != XmlPullParser.END_TAG || targetParser.getDepth() != creativeDepth)
            {
                if (targetParser.getEventType() == XmlPullParser.START_TAG)
                {
                    final String thisTagName = targetParser.getName();
                    // Logs every START_TAG met at any depth that no branch consumes, not only
                    // direct children.
                    log(decode(33, -encodedStrings[2], encodedStrings[29]) + thisTagName);
                    if (targetParser.isEmptyElementTag())
                    {
                        log(decode(encodedStrings[27], 467, encodedStrings[164]) + thisTagName);
                        targetParser.nextTag();
                    }
                    else if (thisTagName.equals(decode(encodedStrings[261], 554, -encodedStrings[53])))
                    {
                        // Depth of the wrapper START_TAG, recorded before IconParser moves the
                        // cursor; the skip loop below stops only at the END_TAG with this same
                        // depth.
                        final int iconsDepth = targetParser.getDepth();
                        try
                        {
                            // Any exception from IconParser, including a require mismatch or a
                            // NumberFormatException, is caught here, so a bad icon never aborts
                            // the creative; the field just stays null. A later wrapper of the same
                            // name would replace an earlier IconParser.
                            this.iconParser = new IconParser(targetParser);
                        }
                        catch (Exception ex)
                        {
                            Logger.warn(decode(encodedStrings[115], 328, encodedStrings[66]) + ex.getMessage());
                        }
                        // IconParser returns on its child's END_TAG, or stops where it failed. This
                        // moves on to the wrapper's END_TAG, past the rest of that icon and any
                        // further icon.
                        while (targetParser.getEventType() != XmlPullParser.END_TAG || targetParser.getDepth() != iconsDepth)
                        {
                            targetParser.next();
                        }
                    }
                    else if (thisTagName.equals(decode(-encodedStrings[134], -encodedStrings[134] | 0x1d0, encodedStrings[49])))
                    {
                        // Kept as raw text; no time format is parsed here.
                        this.duration = readText(targetParser);
                        log(decode(-encodedStrings[134], 645, seed & 0x1f) + this.duration);
                    }
                    else if (thisTagName.equals(decode(encodedStrings[129], 441, encodedStrings[323])))
                    {
                        log(decode(-encodedStrings[160], 141, encodedStrings[22]));
                        // Not depth-checked. Handled children end on their own END_TAG, and the
                        // loop ends at the tracking wrapper's END_TAG.
                        while (targetParser.next() != XmlPullParser.END_TAG)
                        {
                            if (targetParser.getEventType() == XmlPullParser.START_TAG)
                            {
                                final String trackingTagName = targetParser.getName();
                                if (targetParser.isEmptyElementTag())
                                {
                                    log(decode(encodedStrings[27], 162, encodedStrings[164]) + trackingTagName);
                                    targetParser.nextTag();
                                }
                                else if (trackingTagName.equals(decode(encodedStrings[129], 134, encodedStrings[49])))
                                {
                                    // Groups URLs by the type attribute: each type maps to a
                                    // HashSet, and a missing type becomes the null key, which
                                    // HashMap accepts. For example, two entries of type A with the
                                    // same URL and one of type B give two keys, with one URL each.
                                    if (this.trackingEventMap == null)
                                    {
                                        this.trackingEventMap = new HashMap<String, Set<String>>();
                                    }
                                    final String eventType = targetParser.getAttributeValue(XmlParser.namespace, decode(encodedStrings[237], 208, -encodedStrings[53]));
                                    final String thisTrackingEventTrackingLink = readText(targetParser);
                                    log(decode(encodedStrings[129], 279, encodedStrings[314]) + eventType + decode(encodedStrings[22], encodedStrings[591], encodedStrings[559] - 1) + thisTrackingEventTrackingLink);
                                    if (this.trackingEventMap.containsKey(eventType))
                                    {
                                        this.trackingEventMap.get(eventType).add(thisTrackingEventTrackingLink);
                                    }
                                    else
                                    {
                                        final Set<String> set = new HashSet<String>();
                                        set.add(thisTrackingEventTrackingLink);
                                        this.trackingEventMap.put(eventType, set);
                                    }
                                }
                            }
                        }
                    }
                    else if (thisTagName.equals(decode(encodedStrings[139] + 1, (encodedStrings[139] + 1) & 0x76, encodedStrings[21])))
                    {
                        // Boolean.parseBoolean returns true only for "true" in any case. A missing
                        // attribute, "yes" or "1" all give false, and in that case no replacements
                        // are applied to the texts below.
                        final boolean encoded = Boolean.parseBoolean(targetParser.getAttributeValue(XmlParser.namespace, decode(seed & 0x1df, encodedStrings[141], encodedStrings[141] | 0x14)));
                        while (targetParser.next() != XmlPullParser.END_TAG)
                        {
                            if (targetParser.getEventType() == XmlPullParser.START_TAG)
                            {
                                final String thisVpaidTagName = targetParser.getName();
                                if (targetParser.isEmptyElementTag())
                                {
                                    log(decode(encodedStrings[27], 562, encodedStrings[19]) + thisVpaidTagName);
                                    targetParser.nextTag();
                                }
                                else if (thisVpaidTagName.equals(decode(encodedStrings[43], 684, -encodedStrings[53])))
                                {
                                    // Stored as text only; unlike the sibling element handled
                                    // below, it is not parsed as JSON.
                                    this.vpaidParams = readText(targetParser);
                                    if (encoded)
                                    {
                                        this.vpaidParams = applyReplacements(this.vpaidParams);
                                    }
                                    log(decode(encodedStrings[139] + 1, encodedStrings[399], encodedStrings[12]) + this.vpaidParams);
                                }
                                else if (thisVpaidTagName.equals(decode(encodedStrings[43], 558, -encodedStrings[53])))
                                {
                                    String adParamsStr = readText(targetParser);
                                    if (encoded)
                                    {
                                        adParamsStr = applyReplacements(adParamsStr);
                                    }
                                    // The text, after replacements when the flag is set, must be a
                                    // JSON object. A JSONException is caught neither here nor in
                                    // the outer constructor, so invalid JSON aborts the whole
                                    // parse.
                                    this.adParams = new AdParamsParser(adParamsStr);
                                    log(decode(encodedStrings[139] + 1, 184, encodedStrings[66]) + adParamsStr + decode(encodedStrings[22], 454, encodedStrings[323]) + encoded);
                                }
                            }
                        }
                    }
                    else if (thisTagName.equals(decode(-encodedStrings[657], 688, encodedStrings[21] + 1)))
                    {
                        // Click wrapper loop, not depth-checked. It ends at the wrapper's END_TAG
                        // after handling the click-through and both kinds of tracking entries.
                        while (targetParser.next() != XmlPullParser.END_TAG)
                        {
                            if (targetParser.getEventType() == XmlPullParser.START_TAG)
                            {
                                final String clickTagName = targetParser.getName();
                                if (targetParser.isEmptyElementTag())
                                {
                                    log(decode(encodedStrings[27], 467, encodedStrings[164]) + clickTagName);
                                    targetParser.nextTag();
                                }
                                else if (clickTagName.equals(decode(33, encodedStrings[66], encodedStrings[21])))
                                {
                                    // Only the last click-through URL is kept.
                                    this.videoClickThrough = readText(targetParser);
                                    log(decode(-encodedStrings[657], 522, encodedStrings[65]) + this.videoClickThrough);
                                }
                                else if (clickTagName.equals(decode(33, 429, encodedStrings[69])))
                                {
                                    // Each tracking element becomes its own two-entry map appended
                                    // to a list, so duplicates and order are kept. The keys are
                                    // the type attribute name and the tag name, from the same
                                    // decode calls used to read and match them.
                                    final HashMap<String, String> clickTrackingEntry = new HashMap<String, String>();
                                    final String clickTrackingType = targetParser.getAttributeValue(XmlParser.namespace, decode(-encodedStrings[160], seed & 0xad, encodedStrings[139]));
                                    final String clickTrackingUrl = readText(targetParser);
                                    clickTrackingEntry.put(decode(-encodedStrings[160], seed & 0xad, encodedStrings[139]), clickTrackingType);
                                    clickTrackingEntry.put(decode(33, 429, encodedStrings[69]), clickTrackingUrl);
                                    if (this.videoClickTracking == null)
                                    {
                                        this.videoClickTracking = new ArrayList<HashMap<String, String>>();
                                    }
                                    this.videoClickTracking.add(clickTrackingEntry);
                                    log(decode(-encodedStrings[657], 698, encodedStrings[65]) + clickTrackingType + decode(encodedStrings[22], encodedStrings[591], encodedStrings[559] - 1) + clickTrackingUrl);
                                }
                                else if (clickTagName.equals(decode(33, 419, encodedStrings[21] + 1)))
                                {
                                    // Custom entries use their own tag name and list. The type key
                                    // is the same string as in the branch above, so maps in both
                                    // lists share that key.
                                    final HashMap<String, String> customClickTrackingEntry = new HashMap<String, String>();
                                    final String customClickTrackingType = targetParser.getAttributeValue(XmlParser.namespace, decode(-encodedStrings[160], seed & 0xad, encodedStrings[139]));
                                    final String customClickTrackingUrl = readText(targetParser);
                                    customClickTrackingEntry.put(decode(-encodedStrings[160], seed & 0xad, encodedStrings[139]), customClickTrackingType);
                                    customClickTrackingEntry.put(decode(33, 419, encodedStrings[21] + 1), customClickTrackingUrl);
                                    if (this.videoCustomClickTracking == null)
                                    {
                                        this.videoCustomClickTracking = new ArrayList<HashMap<String, String>>();
                                    }
                                    this.videoCustomClickTracking.add(customClickTrackingEntry);
                                    log(decode(-encodedStrings[657], 220, encodedStrings[84]) + customClickTrackingType + decode(encodedStrings[22], encodedStrings[591], encodedStrings[559] - 1) + customClickTrackingUrl);
                                }
                            }
                        }
                    }
                    else if (thisTagName.equals(decode(-encodedStrings[47], encodedStrings[274], encodedStrings[274] >>> 1)))
                    {
                        // Media file wrapper loop, not depth-checked; each matching child adds one
                        // entry, and the loop ends at the wrapper's END_TAG.
                        while (targetParser.next() != XmlPullParser.END_TAG)
                        {
                            if (targetParser.getEventType() == XmlPullParser.START_TAG)
                            {
                                final String mediaTagName = targetParser.getName();
                                if (targetParser.isEmptyElementTag())
                                {
                                    log(decode(encodedStrings[27], encodedStrings[27] | 0x248, encodedStrings[12]) + mediaTagName);
                                    targetParser.nextTag();
                                }
                                else if (mediaTagName.equals(decode(-encodedStrings[47], 212, encodedStrings[259])))
                                {
                                    // All attributes are read before readText moves the cursor off
                                    // the START_TAG. The first attribute name is the same string
                                    // as the type key of the click tracking entries.
                                    final String mediaFileDeliveryType = targetParser.getAttributeValue(XmlParser.namespace, decode(-encodedStrings[160], seed & 0xad, encodedStrings[139]));
                                    final String mediaFileType = targetParser.getAttributeValue(XmlParser.namespace, decode(encodedStrings[64], encodedStrings[64] | 0x23c, encodedStrings[49]));
                                    final String mediaFileMimeType = targetParser.getAttributeValue(XmlParser.namespace, decode(encodedStrings[417], encodedStrings[8], encodedStrings[8] & 0x1c));
                                    // Numeric attributes go through parseNumber, giving 0 when
                                    // missing or invalid, and flag attributes through
                                    // Boolean.parseBoolean, giving false when missing. Each media
                                    // entry therefore has every key, with boxed Integer and
                                    // Boolean values in the Object map.
                                    final int mediaFileBitrate = parseNumber(targetParser.getAttributeValue(XmlParser.namespace, decode(seed & 0x1c0, 387, encodedStrings[559] - 1)));
                                    final int mediaFileMinBitrate = parseNumber(targetParser.getAttributeValue(XmlParser.namespace, decode(encodedStrings[74], 307, -encodedStrings[53])));
                                    final int mediaFileMaxBitrate = parseNumber(targetParser.getAttributeValue(XmlParser.namespace, decode(encodedStrings[345], encodedStrings[328], encodedStrings[559])));
                                    final boolean mediaFileScalable = Boolean.parseBoolean(targetParser.getAttributeValue(XmlParser.namespace, decode(encodedStrings[417] - 1, 348, encodedStrings[49])));
                                    final boolean mediaFileMaintainAspectRatio = Boolean.parseBoolean(targetParser.getAttributeValue(XmlParser.namespace, decode(encodedStrings[518], seed - 2, encodedStrings[36])));
                                    final String mediaFileApiFramework = targetParser.getAttributeValue(XmlParser.namespace, decode(-encodedStrings[599], 311, encodedStrings[21]));
                                    final String mediaFileMediaType = targetParser.getAttributeValue(XmlParser.namespace, decode(encodedStrings[38], 518, -encodedStrings[53]));
                                    final int mediaFileMinWidth = parseNumber(targetParser.getAttributeValue(XmlParser.namespace, decode(encodedStrings[518], 378, seed & 0x1f)));
                                    final int mediaFileMaxWidth = parseNumber(targetParser.getAttributeValue(XmlParser.namespace, decode(encodedStrings[518], 360, seed & 0x1f)));
                                    final String mediaFileUrl = readText(targetParser);
                                    log(decode(-encodedStrings[47], 489, seed & 0x1f) + mediaFileDeliveryType + decode(encodedStrings[22], 585, encodedStrings[21]) + mediaFileType + decode(encodedStrings[22], 37, encodedStrings[49]) + mediaFileMimeType + decode(encodedStrings[22], -encodedStrings[297], encodedStrings[21] + 1) + mediaFileBitrate + decode(encodedStrings[22], 505, encodedStrings[259]) + mediaFileMinBitrate + decode(encodedStrings[22], 369, seed & 0x1f) + mediaFileMaxBitrate + decode(encodedStrings[22], 393, encodedStrings[21]) + mediaFileScalable + decode(encodedStrings[22], 404, encodedStrings[314]) + mediaFileMaintainAspectRatio + decode(encodedStrings[22], 264, encodedStrings[314]) + mediaFileApiFramework + decode(encodedStrings[22], 546, encodedStrings[259]) + mediaFileMediaType + decode(encodedStrings[22], encodedStrings[22] | 0xf1, encodedStrings[323]) + mediaFileMinWidth + decode(encodedStrings[22], 294, encodedStrings[323]) + mediaFileMaxWidth + decode(encodedStrings[22], 322, encodedStrings[559] - 1) + mediaFileUrl);
                                    // Keys are the same decode calls used to read each attribute,
                                    // and the URL is stored under the tag name, so a caller
                                    // reading this map needs those exact strings.
                                    final HashMap<String, Object> mediaFile = new HashMap<String, Object>();
                                    mediaFile.put(decode(-encodedStrings[160], seed & 0xad, encodedStrings[139]), mediaFileDeliveryType);
                                    mediaFile.put(decode(encodedStrings[64], encodedStrings[64] | 0x23c, encodedStrings[49]), mediaFileType);
                                    mediaFile.put(decode(encodedStrings[417], encodedStrings[8], encodedStrings[8] & 0x1c), mediaFileMimeType);
                                    mediaFile.put(decode(seed & 0x1c0, 387, encodedStrings[559] - 1), mediaFileBitrate);
                                    mediaFile.put(decode(encodedStrings[74], 307, -encodedStrings[53]), mediaFileMinBitrate);
                                    mediaFile.put(decode(encodedStrings[345], encodedStrings[328], encodedStrings[559]), mediaFileMaxBitrate);
                                    mediaFile.put(decode(encodedStrings[417] - 1, 348, encodedStrings[49]), mediaFileScalable);
                                    mediaFile.put(decode(encodedStrings[518], seed - 2, encodedStrings[36]), mediaFileMaintainAspectRatio);
                                    mediaFile.put(decode(-encodedStrings[599], 311, encodedStrings[21]), mediaFileApiFramework);
                                    mediaFile.put(decode(encodedStrings[38], 518, -encodedStrings[53]), mediaFileMediaType);
                                    mediaFile.put(decode(encodedStrings[518], 378, seed & 0x1f), mediaFileMinWidth);
                                    mediaFile.put(decode(encodedStrings[518], 360, seed & 0x1f), mediaFileMaxWidth);
                                    mediaFile.put(decode(-encodedStrings[47], 212, encodedStrings[259]), mediaFileUrl);
                                    if (this.mediaFiles == null)
                                    {
                                        this.mediaFiles = new HashMap<String, HashMap<String, Object>>();
                                    }
                                    // Keyed by the type attribute string. Two files with the same
                                    // type, or two without one (both under the null key), keep
                                    // only the later file.
                                    this.mediaFiles.put(mediaFileMimeType, mediaFile);
                                }
                            }
                        }
                    }
                }
            }
        }
        
        // Applies the encoded pattern/replacement pairs in order
        private static String applyReplacements(final String original) {
            // Each first argument is a regular expression and each second a replacement string in
            // which $ and backslash are special, as String.replaceAll defines. The calls are
            // chained, so text produced by one pair can be matched by a later pair, and reordering
            // the pairs can change the result.
            return original.replaceAll(decode(encodedStrings[59], encodedStrings[59] | 0xc8, -encodedStrings[53]), decode(encodedStrings[59], -encodedStrings[297], encodedStrings[139] + 1))
                    .replaceAll(decode(encodedStrings[59], 355, encodedStrings[559]), decode(encodedStrings[0], -encodedStrings[297], encodedStrings[139] + 1))
                    .replaceAll(decode(encodedStrings[59], 513, encodedStrings[559]), decode(encodedStrings[84], -encodedStrings[297], encodedStrings[139] + 1))
                    .replaceAll(decode(encodedStrings[59], 616, encodedStrings[659] - 1), decode(encodedStrings[559], -encodedStrings[2], encodedStrings[139] + 1))
                    .replaceAll(decode(encodedStrings[59], 33, 28), decode(encodedStrings[659] - 1, 134, encodedStrings[139] + 1));
        }
        
        public boolean isAdLinearSkipable() {
            return this.adLinearSkipable;
        }
        
        public String getSkipOffSet() {
            return this.skipOffSet;
        }
        
        /**
         * Returns the outer XmlParser's adId, so every Creative built from one document reports
         * the same id.
         */
        public String getId() {
            return XmlParser.this.adId;
        }
        
        /**
         * Null when no icon wrapper appeared or when IconParser threw.
         */
        public IconParser getIconParser() {
            return this.iconParser;
        }
        
        public String getDuration() {
            return this.duration;
        }
        
        /**
         * Returns the map itself, or null when no tracking event appeared; a key can be null for
         * entries without a type attribute.
         */
        public HashMap<String, Set<String>> getTrackingEventMap() {
            return this.trackingEventMap;
        }
        
        public AdParamsParser getAdParams() {
            return this.adParams;
        }
        
        public String getVideoClickThrough() {
            return this.videoClickThrough;
        }
        
        public List<HashMap<String, String>> getVideoClickTracking() {
            return this.videoClickTracking;
        }
        
        public List<HashMap<String, String>> getVideoCustomClickTracking() {
            return this.videoCustomClickTracking;
        }
        
        public HashMap<String, HashMap<String, Object>> getMediaFiles() {
            return this.mediaFiles;
        }
        
        public String getVpaidParams() {
            return this.vpaidParams;
        }

        /**
         * Parsing never sets this; it stays false unless setVpaidCreative is called on the
         * finished object.
         */
        public boolean isVpaidCreative() {
            return this.vpaidCreative;
        }

        public void setVpaidCreative(boolean vpaidCreative) {
            this.vpaidCreative = vpaidCreative;
        }
        
        // Rebuilds a string from the encoded byte table
        private static String decode(final int valueBase, final int indexBase, final int lengthBase) {
            final byte[] table = XmlParser.Creative.encodedStrings;
            int current = valueBase + 34;
            int position = indexBase + 4;
            final int length = 32 - lengthBase;
            final byte[] result = new byte[length];
            int written;
            if (table == null) {
                current = position + current;
                written = 0;
            }
            else {
                written = 0;
            }
            while (true) {
                position++;
                final int next = written + 1;
                result[written] = (byte) current;
                if (next == length) {
                    return new String(result, 0).intern();
                }
                current += table[position];
                written = next;
            }
        }
        
        private static final byte[] encodedStrings;
        /**
         * Set to 118 in the static block and used only inside decode arguments; for example, seed
         * & 0x1f evaluates to 22, seed & 0xad to 36 and seed - 2 to 116.
         */
        private static int seed;
        private boolean vpaidCreative = false;
        private boolean adLinearSkipable;
        private String skipOffSet;
        private IconParser iconParser;
        private String duration;
        private HashMap<String, Set<String>> trackingEventMap;
        private String vpaidParams;
        private AdParamsParser adParams;
        private String videoClickThrough;
        private List<HashMap<String, String>> videoClickTracking;
        private List<HashMap<String, String>> videoCustomClickTracking;
        private HashMap<String, HashMap<String, Object>> mediaFiles;
        
        static {
            encodedStrings = new byte[] { 5, 48, -102, 104, 5, -9, -11, -11, -1, -39, 41, -11, 12, -11, 1, -1, 41, -3,
                    -6, 8, -23, 20, 10, -3, 6, -14, 1, 35, -20, 17, 17, -17, 12, -8, 15, -15, 13, 1, 65, 13, -57, -5, -12,
                    84, 5, -9, -11, -43, -26, 24, -1, 5, -8, -27, 35, 3, -7, 14, -3, 4, -2, 1, 12, -12, 66, 7, 11, -2, -17,
                    19, -15, -43, -26, -12, 85, -3, -6, -50, -26, -8, -2, 7, -1, -9, 0, 13, -14, 15, 35, -20, 17, 17, -17,
                    12, -8, 15, -15, 13, 1, -53, 56, -6, -15, 8, -5, -42, -26, 47, -13, -4, 19, -11, 13, -17, -69, 46, 19,
                    12, -8, -43, -26, -12, 8, 5, 6, -19, 8, 5, -45, 50, -3, -11, -2, 17, -34, 15, 19, -11, 6, 30, -17, 2, 8,
                    -2, 5, -7, 5, 5, -10, -5, 1, -69, 84, -2, -17, 2, 8, -2, 5, -7, -71, 69, 17, -17, 9, 6, -70, 40, 3, 4,
                    5, -89, 84, -19, 6, -71, 73, 5, -78, 84, -2, -17, 2, 8, -2, 5, -7, -45, -26, 35, -20, 17, 17, -17, 12,
                    -8, 15, -15, 13, 1, -53, 56, -13, -5, 1, 10, -53, -26, 0, 59, 12, 3, -53, 17, -17, 9, 6, 24, -1, 5, -8,
                    -27, 35, 3, -7, 19, -5, 1, 10, -79, 35, 50, -2, 1, -5, -2, -77, 67, 9, -3, -6, 8, -75, 84, -2, -17, 2,
                    8, -2, 5, -7, -71, 41, -5, -10, -26, -12, 77, -12, 23, -54, 39, 11, -2, -17, 19, -15, -43, -26, -12, 65,
                    15, -7, -35, 44, -17, 12, -8, 10, 8, -5, -7, -49, -26, 30, -17, 2, 8, -2, 5, -7, -71, 69, 17, -17, 9, 6,
                    -58, -26, -12, 77, -4, 5, -44, 39, 11, -2, -17, 19, -15, -43, -26, -14, -5, 16, -12, 15, -7, -35, 44,
                    -17, 12, -8, 18, -8, 3, -7, -12, 53, -3, -9, -15, -26, 17, 17, 1, -10, 5, -7, -71, 73, -6, 12, -1, -78,
                    70, -5, 8, 3, -7, -1, -42, -26, -16, -2, 11, -11, 1, 10, -7, 59, 15, -1, 4, -56, -4, 5, -44, 39, 11, -2,
                    -17, 19, -15, -12, 72, -3, 4, -2, 1, 12, -58, -26, -12, 23, -54, 39, 11, -2, -17, 19, -15, 7, 11, -2,
                    -17, 19, -15, -12, 83, -16, -2, 11, -11, 1, 10, -7, -43, -26, -12, 65, 18, -3, -11, -2, 17, -84, 82,
                    -17, 19, -11, 6, -53, -26, 50, -2, 1, -5, -2, -42, 41, -3, -6, 8, 41, -3, -6, 8, -23, 30, -17, 2, 8, -2,
                    5, -7, 30, -17, 2, 8, -2, 5, -7, -34, 49, -17, 9, 6, -1, -12, 88, -11, -1, -39, 41, -11, 12, -11, 1, -1,
                    -42, -26, 40, 3, 4, 5, -89, 84, -19, 6, -71, 73, 5, -78, 67, 15, -13, -4, 19, -11, 13, -17, -43, -26,
                    24, -1, 5, -8, -65, 73, -5, -42, -26, 49, -3, -17, 19, -11, 6, -1, -12, 87, -14, -5, 16, -12, -46, -26,
                    75, 4, -6, 5, -57, 12, -11, 1, -2, 19, -5, 1, 10, -79, 67, 9, -3, -6, 8, -75, 84, -12, 10, -3, 6, -14,
                    1, -72, 85, -3, -6, -50, -26, -12, 67, 12, -11, 1, -2, -41, -26, 26, 12, -1, 5, -13, -5, 1, 10, 40, 3,
                    4, 5, -89, 84, -19, 6, -71, 73, 5, -78, 65, 3, -68, 80, -15, 17, -17, 12, 6, -57, -26, -12, 68, 1, 7,
                    -3, 13, -17, 13, 7, -63, -26, 17, 17, 1, -10, 5, -7, -71, 35, 47, -13, -4, 19, -11, 13, -17, -69, 68,
                    -3, 19, -19, 70, 8, -57, 40, 3, 4, 5, -89, 84, -19, 6, -71, 73, 5, -78, 77, -8, -1, 5, -8, -39, -26, 1,
                    7, -3, 13, -17, 13, 7, 49, -3, -17, 19, -11, 6, -1, -52, -26, 29, 5, -9, -4, 17, 35, -17, 24, -2, 7,
                    -15, 1, 10, -7, -43, -26, -12, 51, 24, -2, 7, -80, 79, -9, 0, 13, -14, 15, -58, -26, -6, -15, 8, -5, 19,
                    -5, 1, 10, -44, 41, -3, -6, 8, 8, 19, -5, 1, 10, -79, 67, 9, -3, -6, 8, -75, 84, -2, -17, 2, 8, -2, 5,
                    -7, -71, 41, -5, -10, -26 };
            seed = 118;
        }
    }
    
    /**
     * Reads one JSON object once in the constructor and copies each known key into a field, using
     * a fixed default when the key is absent or JSON null. It is a static nested class, so it
     * needs no XmlParser instance.
     */
    public static class AdParamsParser
    {
        /**
         * new JSONObject throws JSONException for text that is not a JSON object, including an
         * empty string. The typed getters throw it for a value of the wrong type, for example a
         * non-numeric string where an int is read.
         */
        public AdParamsParser(final String adParamsStr) throws JSONException
        {
            // These three fields are assigned again further down, from the JSON or from the same
            // default values.
            this.playerHeight = 180;
            this.contentBarHeight = 50;
            this.enableIframe = 0;
            final JSONObject jsonObject = new JSONObject(adParamsStr);
            String adtype = null;
            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // leaves adType null.
            if (!jsonObject.isNull(decode(21, encodedStrings[35], encodedStrings[142])))
            {
                adtype = jsonObject.getString(decode(21, encodedStrings[35], encodedStrings[142]));
            }
            this.adType = adtype;
            int refreshTime;
            // The three refresh times share the default 45 when absent. Present values are read
            // with getInt, which truncates a fractional number, for example 45.9 to 45.
            if (jsonObject.isNull(decode(encodedStrings[93], encodedStrings[93] | 0x48, encodedStrings[39])))
            {
                refreshTime = 45;
            }
            else
            {
                refreshTime = jsonObject.getInt(decode(encodedStrings[93], encodedStrings[93] | 0x48, encodedStrings[39]));
            }
            this.refreshTime = refreshTime;
            int closeRefreshTime;
            if (jsonObject.isNull(decode(-encodedStrings[135], encodedStrings[137], encodedStrings[151])))
            {
                closeRefreshTime = 45;
            }
            else
            {
                closeRefreshTime = jsonObject.getInt(decode(-encodedStrings[135], encodedStrings[137], encodedStrings[151]));
            }
            this.closeRefreshTime = closeRefreshTime;
            int clickRefreshTime;
            if (jsonObject.isNull(decode(-encodedStrings[135], encodedStrings[121], encodedStrings[38])))
            {
                clickRefreshTime = 45;
            }
            else
            {
                clickRefreshTime = jsonObject.getInt(decode(-encodedStrings[135], encodedStrings[121], encodedStrings[38]));
            }
            this.clickRefreshTime = clickRefreshTime;
            boolean sdkRedirect;
            // Defaults to true when absent, so only an explicit false turns it off. getBoolean
            // also accepts the strings "true" and "false" in any case and throws for other values.
            if (jsonObject.isNull(decode(-encodedStrings[4], -encodedStrings[4] | 0x80, encodedStrings[7])))
            {
                sdkRedirect = true;
            }
            else
            {
                sdkRedirect = jsonObject.getBoolean(decode(-encodedStrings[4], -encodedStrings[4] | 0x80, encodedStrings[7]));
            }
            this.sdkRedirect = sdkRedirect;
            long delay;
            // Defaults to 500 and is read as a long without scaling, unlike closeDelay below.
            if (jsonObject.isNull(decode(-encodedStrings[135], -encodedStrings[135] | 0x6c, encodedStrings[151])))
            {
                delay = 500L;
            }
            else
            {
                delay = jsonObject.getLong(decode(-encodedStrings[135], -encodedStrings[135] | 0x6c, encodedStrings[151]));
            }
            this.delay = delay;
            int doubleClick;
            if (jsonObject.isNull(decode(-encodedStrings[135], -encodedStrings[135] | 0x28, encodedStrings[38])))
            {
                doubleClick = 0;
            }
            else
            {
                doubleClick = jsonObject.getInt(decode(-encodedStrings[135], -encodedStrings[135] | 0x28, encodedStrings[38]));
            }
            this.doubleClick = doubleClick;
            long closeDelay;
            // The JSON value is taken as whole seconds and multiplied by 1000L in long arithmetic:
            // 3 gives 3000, and 2.5 is truncated by getInt to 2 and gives 2000. The default 1000
            // is already in the scaled unit and is not multiplied.
            if (jsonObject.isNull(decode(-encodedStrings[135], encodedStrings[0] - 1, encodedStrings[151])))
            {
                closeDelay = 1000L;
            }
            else
            {
                closeDelay = jsonObject.getInt(decode(-encodedStrings[135], encodedStrings[0] - 1, encodedStrings[151])) * 1000L;
            }
            this.closeDelay = closeDelay;
            boolean addClose;
            // Defaults to true when absent, as sdkRedirect does; other flags and counters below
            // default to 0.
            if (jsonObject.isNull(decode(21, 116, encodedStrings[19])))
            {
                addClose = true;
            }
            else
            {
                addClose = jsonObject.getBoolean(decode(21, 116, encodedStrings[19]));
            }
            this.addClose = addClose;
            int contentBar;
            // Integer settings here and below default to 0, apart from playerHeight and
            // contentBarHeight, which have their own defaults.
            if (jsonObject.isNull(decode(-encodedStrings[135], 125, encodedStrings[123])))
            {
                contentBar = 0;
            }
            else
            {
                contentBar = jsonObject.getInt(decode(-encodedStrings[135], 125, encodedStrings[123]));
            }
            this.contentBar = contentBar;
            String adParams = null;
            // Kept as a string, null when absent; it is not parsed further here.
            if (!jsonObject.isNull(decode(21, seed & 0x156, encodedStrings[19])))
            {
                adParams = jsonObject.getString(decode(21, seed & 0x156, encodedStrings[19]));
            }
            this.adParams = adParams;
            String cicon;
            if (jsonObject.isNull(decode(-encodedStrings[135], encodedStrings[93], encodedStrings[66])))
            {
                cicon = null;
            }
            else
            {
                cicon = jsonObject.getString(decode(-encodedStrings[135], encodedStrings[93], encodedStrings[66]));
            }
            this.cicon = cicon;
            String videoPlayerBg;
            if (jsonObject.isNull(decode(encodedStrings[151], encodedStrings[5], encodedStrings[93])))
            {
                videoPlayerBg = null;
            }
            else
            {
                videoPlayerBg = jsonObject.getString(decode(encodedStrings[151], encodedStrings[5], encodedStrings[93]));
            }
            this.videoPlayerBg = videoPlayerBg;
            int tagTypeContentbar;
            if (jsonObject.isNull(decode(-encodedStrings[4], -encodedStrings[4] | 0x20, encodedStrings[7])))
            {
                tagTypeContentbar = 0;
            }
            else
            {
                tagTypeContentbar = jsonObject.getInt(decode(-encodedStrings[4], -encodedStrings[4] | 0x20, encodedStrings[7]));
            }
            this.tagTypeContentbar = tagTypeContentbar;
            int tagTypeEndcard;
            if (jsonObject.isNull(decode(-encodedStrings[4], 28, encodedStrings[9])))
            {
                tagTypeEndcard = 0;
            }
            else
            {
                tagTypeEndcard = jsonObject.getInt(decode(-encodedStrings[4], 28, encodedStrings[9]));
            }
            this.tagTypeEndcard = tagTypeEndcard;
            int playerHeight;
            // Defaults to 180, and contentBarHeight below to 50, matching the values set at the
            // top of the constructor.
            if (jsonObject.isNull(decode(encodedStrings[137], seed & 0x17f, encodedStrings[9])))
            {
                playerHeight = 180;
            }
            else
            {
                playerHeight = jsonObject.getInt(decode(encodedStrings[137], seed & 0x17f, encodedStrings[9]));
            }
            this.playerHeight = playerHeight;
            int contentBarHeight;
            if (jsonObject.isNull(decode(-encodedStrings[135], seed & 0x170, -encodedStrings[4])))
            {
                contentBarHeight = 50;
            }
            else
            {
                contentBarHeight = jsonObject.getInt(decode(-encodedStrings[135], seed & 0x170, -encodedStrings[4]));
            }
            this.contentBarHeight = contentBarHeight;
            int enableIframe;
            if (jsonObject.isNull(decode(encodedStrings[5], 56, encodedStrings[9])))
            {
                enableIframe = 0;
            }
            else
            {
                enableIframe = jsonObject.getInt(decode(encodedStrings[5], 56, encodedStrings[9]));
            }
            this.enableIframe = enableIframe;
            String trackUrl;
            if (jsonObject.isNull(decode(encodedStrings[66], encodedStrings[151], encodedStrings[137])))
            {
                trackUrl = null;
            }
            else
            {
                trackUrl = jsonObject.getString(decode(encodedStrings[66], encodedStrings[151], encodedStrings[137]));
            }
            this.trackUrl = trackUrl;
            // optOut is left null when the key is absent or JSON null, so getOptOut can return
            // null, and unboxing that result to boolean throws NullPointerException.
            if (!jsonObject.isNull(decode(encodedStrings[123], 81, encodedStrings[142])))
            {
                this.optOut = jsonObject.getBoolean(decode(encodedStrings[123], 81, encodedStrings[142]));
            }
        }
        
        public String getAdtype() {
            return this.adType;
        }
        
        public String getAdparams() {
            return this.adParams;
        }
        
        public boolean isSdkRedirect() {
            return this.sdkRedirect;
        }
        
        public String getVideoPlayerBG() {
            return this.videoPlayerBg;
        }
        
        public String getCicon() {
            return this.cicon;
        }
        
        public long getDelay() {
            return this.delay;
        }
        
        public int getRefreshTime() {
            return this.refreshTime;
        }
        
        public int getCloseRefreshTime() {
            return this.closeRefreshTime;
        }
        
        public int getClickRefreshTime() {
            return this.clickRefreshTime;
        }
        
        public int getDoubleClick() {
            return this.doubleClick;
        }
        
        /**
         * Holds milliseconds: either the default of 1000 or the JSON value multiplied by 1000.
         */
        public long getCloseDelay() {
            return this.closeDelay;
        }
        
        public boolean isAddClose() {
            return this.addClose;
        }
        
        public int getContentBar() {
            return this.contentBar;
        }
        
        public int getTagTypeContentbar() {
            return this.tagTypeContentbar;
        }
        
        public int getTagTypeEndcard() {
            return this.tagTypeEndcard;
        }
        
        public int getPlayerHeight() {
            return this.playerHeight;
        }
        
        public int getContentBarHeight() {
            return this.contentBarHeight;
        }
        
        public int getEnableIframe() {
            return this.enableIframe;
        }
        
        public String getTrackUrl() {
            return this.trackUrl;
        }
        
        public Boolean getOptOut() {
            return this.optOut;
        }
        
        // Rebuilds a string from the encoded byte table
        private static String decode(final int valueBase, final int indexBase, final int lengthBase) {
            int position = 145 - indexBase;
            int current = 118 - valueBase;
            final int length = lengthBase + 3;
            final byte[] table = XmlParser.AdParamsParser.encodedStrings;
            final byte[] result = new byte[length];
            final int last = length - 1;
            int written;
            if (table == null) {
                written = 0;
                current = -current + position - 3;
                position++;
            }
            else {
                written = 0;
            }
            while (true) {
                result[written] = (byte) current;
                if (written == last) {
                    return new String(result, 0).intern();
                }
                written++;
                current = -table[position] + current - 3;
                position++;
            }
        }
        
        private static final byte[] encodedStrings;
        /**
         * Set to 235 in the static block and used only inside decode arguments; for example, seed
         * & 0x156 evaluates to 66 and seed & 0x170 to 96.
         */
        private static int seed;
        private int playerHeight;
        private int contentBarHeight;
        private int enableIframe;
        private String adType;
        private int refreshTime;
        private int closeRefreshTime;
        private int clickRefreshTime;
        private boolean sdkRedirect;
        private long delay;
        private int doubleClick;
        private long closeDelay;
        private boolean addClose;
        private int contentBar;
        private String adParams;
        private String cicon;
        private String videoPlayerBg;
        private int tagTypeContentbar;
        private int tagTypeEndcard;
        private String trackUrl;
        /**
         * A Boolean object rather than a primitive, so "not given" stays distinguishable from
         * false.
         */
        private Boolean optOut;
        
        static {
            encodedStrings = new byte[] { 110, -49, 71, -112, -13, 17, -23, 12, -10, 9, -22, 10, -2, -8, -12, 10, -1,
                    -20, -12, 5, -15, -2, -9, 12, -12, -9, 47, -34, -20, -6, -3, 30, -44, -6, -7, 11, -4, -3, 1, 8, -27, 17,
                    -16, 39, -32, -7, -1, -4, -15, -15, -2, -9, 12, -12, -9, 47, -34, -20, 39, -32, -7, -1, -4, -15, -4, -7,
                    2, -9, -2, 10, -4, -15, 10, -17, 8, -15, 8, -7, 5, -6, -15, 12, -20, 14, -15, -9, -12, 5, -2, -12, 10,
                    -4, -13, 4, 25, -32, -15, 14, -15, 5, -13, -4, 16, -9, 33, -47, -2, -9, 12, -12, -9, 15, -2, -20, -12,
                    -2, -12, -13, -4, 16, -9, 31, -44, 7, -2, -1, -20, 11, 10, 2, -4, -13, 42, -40, -6, -19, -8, 6, 8, -18,
                    -5, -9, 3, -15, -2, -1, 14, -5, -11, 9, -25, 0, 3 };
            seed = 235;
        }
    }

    private static final byte[] encodedStrings;
    /**
     * Set to 1 in the static block, so decode arguments such as seed | 0xbc evaluate to 0xbd.
     */
    private static int seed;
    /**
     * Passed as the namespace to every require and getAttributeValue call in this document.
     */
    private static String namespace;
    /**
     * Filled only in the constructor's creative branches; keys are the two kind strings plus the
     * Creative key.
     */
    private HashMap<String, Object> creatives;
    private String version;
    private String adId;
    private String errorText;
    private String versionedTextVersion;
    private String versionedText;
    private String adTitle;
    private String secondaryText;
    private String tertiaryText;
    private String extraText;
    /**
     * Replaced as a whole on each matching element, so only the last occurrence survives.
     */
    private HashMap<String, String> attributedEntry;
    /**
     * Null until the first matching element, after which entries are appended in document order.
     */
    private List<HashMap<String, String>> impressions;

    static {
        encodedStrings = new byte[] { 111, -43, 72, 84, 36, 19, -16, 14, 3, -10, 11, -13, -68, 79, -12, 13, -7, -42, -25,
                -20, 19, 2, -25, -25, 37, 4, 3, -12, 15, 1, -9, 7, 0, -77, 42, 28, -41, -25, 38, 9, -20, 12, -2, -4, -67,
                87, -20, 19, 2, -83, 57, -10, 32, 3, -10, 2, 8, -11, 81, 3, -8, -5, 3, -42, -25, -4, 4, 6, -4, -41, -25, 37,
                4, 3, -12, 15, 1, -9, 7, 0, -16, 14, 2, -9, 7, 0, 3, -10, 2, 8, -49, -25, 35, -2, 5, -16, 21, 35, -2, 5,
                -16, 21, -88, 54, -2, -8, -14, -25, 36, -67, 85, -10, 12, -7, -6, -42, -25, 13, 0, 7, -14, 10, 7, -17, 0,
                18, 2, -18, 20, 2, -1, 36, -15, 22, 12, -7, -6, 36, 34, 15, -15, 16, -8, 8, 5, -10, 7, 0, 34, 15, -15, -66,
                27, -11, 86, -2, -8, -46, -25, 10, -9, 0, -1, 18, -13, 36, 19, -16, 14, 3, -10, 11, -13, 14, 19, -2, 1, -12,
                10, -10, 23, 38, 6, -9, -4, 2, -68, 66, 4, -67, 85, -18, 7, 18, 18, 2, -9, 6, -6, -70, 87, -20, 19, 2, -83,
                57, 22, 0, -45, 1, 1, 1, 1, 1, 1, -15, 1, -20, 19, 2, 41, 4, 5, 6, -88, 53, 14, 7, -44, -25, 36, -26, -4,
                48, -12, -3, 20, -10, 14, -16, 13, 1, -3, -53, -10, 1, 74, -10, 0, 5, 6, -8, 1, -61, 66, 4, -10, -55, 72,
                -68, -1, 54, 12, -11, -51, 56, 0, -3, 20, 2, -2, -12, 15, -68, 59, 13, -6, 0, -72, 78, 3, -2, -11, 3, 15, 1,
                -69, 66, -12, 13, -7, 15, -2, -14, 3, 3, 15, -11, 68, 19, -2, -55, -25, 36, -67, 38, 46, 1, -2, 4, -55, -25,
                36, -16, 39, -4, -14, 9, -76, 87, -16, 14, 2, -9, 7, 0, -51, -25, 12, 19, 2, -83, 87, -16, 14, 2, -9, 7, 0,
                -51, -25, -12, -4, 2, 11, 34, -18, 20, 2, -1, -56, -25, 36, -16, 39, -5, 2, -14, 9, 35, -8, -5, 7, 6, -6,
                38, 46, 1, -2, 4, -55, -25, -11, 79, -12, 13, -7, -42, -25, 46, 1, -2, 4, 30, 6, -8, -3, 18 };
        seed = 1;
        namespace = null;
    }
}
