/*
 * Checks XmlParser on VAST documents read from test resources. Parsing happens in the constructor,
 * so a valid document's values are read straight from the getters, an error document throws
 * VastException with its message, and a Wrapper as the VAST element's first child throws
 * InvalidVastXML. A third test inserts extra markup into the inline document to show that parsing
 * still reaches the duration and media file after it.
 */
package com.evdador.mraid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlParserTest {

    @Test
    public void parsesInlineVast3Document() throws Exception {
        XmlParser parser = new XmlParser(new StringReader(TestFiles.read("/vast/inline.xml")));

        assertEquals("Sample linear ad", parser.getAdTitle());
        // Impressions come back as a list of maps, each keyed by the element name.
        assertEquals("http://127.0.0.1/impression", parser.getImpressions().get(0).get("Impression"));
        assertEquals(1, parser.getCreatives().size());
        // Creatives are a map; with a size of one, the first value is the only creative.
        XmlParser.Creative creative = (XmlParser.Creative) parser.getCreatives().values().iterator().next();
        assertTrue(creative.isAdLinearSkipable());
        // Offsets and durations stay as the document's HH:MM:SS strings.
        assertEquals("00:00:05", creative.getSkipOffSet());
        assertEquals("00:00:10", creative.getDuration());
        assertEquals("http://127.0.0.1/landing", creative.getVideoClickThrough());
        assertTrue(creative.getTrackingEventMap().get("complete").contains("http://127.0.0.1/track/complete"));
        // Media files are keyed by MIME type, each a map with the address under "MediaFile".
        HashMap<String, Object> media = creative.getMediaFiles().get("video/mp4");
        assertEquals("http://127.0.0.1/media/clip.mp4", media.get("MediaFile"));
        assertFalse(creative.isVpaidCreative());
    }

    @Test
    public void errorAnswerThrowsVastException() throws Exception {
        try {
            // The constructor itself throws, so fail runs only if parsing returned.
            new XmlParser(new StringReader(TestFiles.read("/vast/error.xml")));
            fail("a VAST error answer must throw");
        } catch (XmlParser.VastException expected) {
            assertEquals("No ad available", expected.getMessage());
        }
    }

    /**
     * A child that no branch takes, an icon whose size is not a number, and a second icon each
     * leave the rest of the document to be read.
     */
    @Test
    public void unhandledChildrenAndIconsKeepTheRestOfTheAd() throws Exception {
        String inline = TestFiles.read("/vast/inline.xml");
        // %s takes the width: "auto" gives a size that is not a number, "20" a plain one.
        String icon = "<Icon program=\"AdChoices\" width=\"%s\" height=\"20\" xPosition=\"right\" yPosition=\"top\">"
                + "<StaticResource creativeType=\"image/png\"><![CDATA[http://127.0.0.1/icon.png]]></StaticResource></Icon>";
        // Each variant inserts its markup before an element of inline.xml; the second and third
        // put the icons just before Duration.
        String[] documents = {
                inline.replace("<Description>", "<Category authority=\"http://127.0.0.1/categories\">News</Category><Description>"),
                inline.replace("<Duration>", "<Icons>" + String.format(icon, "auto") + "</Icons><Duration>"),
                inline.replace("<Duration>", "<Icons>" + String.format(icon, "20") + String.format(icon, "20") + "</Icons><Duration>")};
        for (String document : documents) {
            XmlParser parser = new XmlParser(new StringReader(document));
            XmlParser.Creative creative = (XmlParser.Creative) parser.getCreatives().values().iterator().next();
            // Duration and media file sit after the inserted markup, so reading them proves
            // parsing went on past it.
            assertEquals("00:00:10", creative.getDuration());
            assertEquals("http://127.0.0.1/media/clip.mp4", creative.getMediaFiles().get("video/mp4").get("MediaFile"));
        }
    }

    @Test(expected = XmlParser.InvalidVastXML.class)
    public void unexpectedFirstChildIsInvalid() throws Exception {
        // A VAST element whose first child is an empty Wrapper.
        new XmlParser(new StringReader("<VAST version=\"3.0\"><Wrapper/></VAST>"));
    }
}
