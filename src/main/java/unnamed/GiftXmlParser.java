/*
 * Turns the gift feed XML into GiftItems with a SAX handler. parseGifts returns null for a null
 * stream and otherwise the handler's list, and exceptions from parsing propagate to the caller.
 * The handler tracks the open element and fills the current gift from the text of the packagename,
 * title, info and icon_imagePath elements. At each closing gift element it keeps the gift only if
 * GiftManager reports its package as not installed.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GiftXmlParser {

    private Context context;

    public GiftXmlParser(Context context) {
        this.context = context;
    }

    public ArrayList<GiftItem> parseGifts(InputStream in) throws IOException, ParserConfigurationException, SAXException {
        ArrayList<GiftItem> gifts = null;

        if (in != null) {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // The handler reads localName, which only namespace-aware parsers report.
            spf.setNamespaceAware(true);
            try {
                // Turning off external entities stops the document from pulling in outside files
                // or URLs. A parser that lacks these features throws, which is ignored, and the
                // parse goes ahead with its defaults.
                spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
                // feature not supported by this parser
            }
            SAXParser parser = spf.newSAXParser();
            GiftXmlHandler handler = new GiftXmlHandler();

            parser.parse(in, handler);
            gifts = handler.gifts;
        }

        return gifts;
    }

    class GiftXmlHandler extends DefaultHandler {
        private ArrayList<GiftItem> gifts;
        private String currentElement;
        private GiftItem currentGift;
        private StringBuilder text = new StringBuilder();

        private GiftXmlHandler() {}

        @Override
        public void characters(char[] ch, int start, int length) {
            // characters may be called several times for one element; each call sets the field
            // to all of the element's text so far.
            String str = text.append(ch, start, length).toString();

            if ("packagename".equals(currentElement)) {
                currentGift.setPackageName(str);
            } else if ("title".equals(currentElement)) {
                currentGift.setTitle(str);
            } else if ("info".equals(currentElement)) {
                currentGift.setIconPath(str);
            } else if ("icon_imagePath".equals(currentElement)) { // prefix with the icon base URL
                // The key becomes the full download URL: element text "a.png" is stored as
                // iconBaseUrl followed by "a.png".
                currentGift.setImageKey(GiftManager.iconBaseUrl + str);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            if ("gift".equals(localName)) {
                if (!GiftManager.isInstalled(context, currentGift.getPackageName())) {
                    gifts.add(currentGift);
                }
            }
            // Clearing the element name keeps whitespace between elements, which also reaches
            // characters, out of every field.
            currentElement = null;
        }

        @Override
        public void startDocument() {
            // A new list per document, so the result holds only this parse's gifts.
            gifts = new ArrayList<GiftItem>();
        }

        @Override
        public void startElement(String uri, String localName, String name, Attributes attrs) {
            if ("gift".equals(localName)) {
                currentGift = new GiftItem();
                // A gift element without a numeric id attribute makes parseInt throw a
                // NumberFormatException, ending the parse.
                currentGift.setId(Integer.parseInt(attrs.getValue("id")));
            }
            currentElement = localName;
            // Resetting the buffer keeps the previous element's text out of the next field.
            text.setLength(0);
        }
    }
}
