/*
 * Reads funnel definitions from an XML stream with Android's pull parser, following a fixed
 * nesting: a Funnels root holds Funnel elements, and each Funnel may contain Actions and
 * ResetActions lists of Action text elements plus an Event with Category, Action and Label texts.
 * Each reader starts on its element's start tag and normally leaves the parser on that element's
 * end tag, so the caller's loop can carry on with next(). Unknown elements are passed over by
 * skip. The loops match names case-insensitively, while require compares exact names. Failures at
 * any level are wrapped in FunnelParseException.
 */
package pl.com.meldalia.analytics.funnels;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import pl.com.meldalia.analytics.AnalyticsEvent;

public class FunnelXmlParser implements IFunnelParser{

    /**
     * A null namespace makes require accept the element in any namespace; namespace processing is
     * switched off anyway.
     */
    private static final String namespace = null;

    private static final String TAG_FUNNELS = "Funnels";
    private static final String TAG_FUNNEL = "Funnel";
    private static final String TAG_FUNNELS_ACTIONS = "Actions";
    private static final String TAG_FUNNELS_RESET_ACTIONS = "ResetActions";
    private static final String TAG_FUNNELS_ACTION = "Action";
    private static final String TAG_FUNNEL_EVENT = "Event";
    private static final String TAG_FUNNEL_EVENT_CATEGORY = "Category";
    private static final String TAG_FUNNEL_EVENT_ACTION = "Action";
    private static final String TAG_FUNNEL_EVENT_LABEL = "Label";

    /**
     * The stream is closed here whether parsing succeeds or not, so callers cannot reuse it. A
     * parse failure, or a failure in close, is logged and rethrown as FunnelParseException.
     */
    @Override
    public List<Funnel> loadFunnels(InputStream in) throws FunnelParseException {
        List<Funnel> funnels = new ArrayList<Funnel>();
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect the encoding from the stream itself.
            parser.setInput(in, null);
            // Moves past the prolog and whitespace to the root start tag, which the private
            // loadFunnels then requires to be Funnels.
            parser.nextTag();
            funnels = loadFunnels(parser);
        } catch (Exception e) {
            Log.e(FunnelXmlParser.class.getName(), "addFunnels", e);
            throw new FunnelParseException(e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                Log.e(FunnelManager.class.getName(), "addFunnels", e);
                throw new FunnelParseException(e);
            }
        }
        return funnels;
    }

    /**
     * Collects one Funnel for each child named Funnel and skips other children. The loop stops at
     * the first END_TAG it reaches, which is the root's own end tag, because every child is
     * consumed through its end tag. Text between children is ignored.
     */
    private List<Funnel> loadFunnels(XmlPullParser parser) throws FunnelParseException{
        try {
            parser.require(XmlPullParser.START_TAG, namespace, TAG_FUNNELS);
            List<Funnel> funnels = new ArrayList<Funnel>();
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    if (parser.getName().equalsIgnoreCase(TAG_FUNNEL)) {
                        funnels.add(readFunnel(parser));
                    } else {
                        skip(parser);
                    }
                }
            }
            return funnels;
        } catch (Exception e) {
            throw new FunnelParseException(e);
        }
    }

    /**
     * Builds one Funnel from its children. Each Event child is passed to setAnalyticsEvent, so a
     * later Event is applied after an earlier one. Actions and ResetActions hand their entries to
     * the funnel one at a time in document order. The end tag is not required here; the loop
     * simply stops on the first END_TAG.
     */
    private Funnel readFunnel(XmlPullParser parser) throws FunnelParseException{
        try {
            Funnel funnel = new Funnel();
            parser.require(XmlPullParser.START_TAG, namespace, TAG_FUNNEL);
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if (name.equalsIgnoreCase(TAG_FUNNELS_ACTIONS)) {
                        addActions(parser, funnel);
                    } else if (name.equalsIgnoreCase(TAG_FUNNEL_EVENT)) {
                        AnalyticsEvent analyticsEvent = readEvent(parser);
                        funnel.setAnalyticsEvent(analyticsEvent);
                    } else if (name.equalsIgnoreCase(TAG_FUNNELS_RESET_ACTIONS)) {
                        addResetActions(parser, funnel);
                    } else {
                        skip(parser);
                    }
                }
            }
            return funnel;
        } catch (Exception e) {
            throw new FunnelParseException(e);
        }
    }

    /**
     * Passes the text of each Action child to funnel.addResetAction in document order and skips
     * any other child.
     */
    private void addResetActions(XmlPullParser parser, Funnel funnel) throws FunnelParseException{
        try {
            parser.require(XmlPullParser.START_TAG, namespace, TAG_FUNNELS_RESET_ACTIONS);
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    if (parser.getName().equalsIgnoreCase(TAG_FUNNELS_ACTION)) {
                        funnel.addResetAction(readResetAction(parser));
                    } else {
                        skip(parser);
                    }
                }
            }
        } catch (Exception e) {
            throw new FunnelParseException(e);
        }
    }

    /**
     * Fills Category, Action and Label from same-named children; a missing child leaves its setter
     * uncalled. The name "Action" means the event's action only inside Event. The final require
     * confirms the loop stopped on Event's own end tag.
     */
    private AnalyticsEvent readEvent(XmlPullParser parser) throws FunnelParseException{
        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        try {
            parser.require(XmlPullParser.START_TAG, namespace, TAG_FUNNEL_EVENT);
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if (name.equalsIgnoreCase(TAG_FUNNEL_EVENT_CATEGORY)) {
                        analyticsEvent.setCategory(readText(parser));
                    } else if (name.equalsIgnoreCase(TAG_FUNNEL_EVENT_ACTION)) {
                        analyticsEvent.setAction(readText(parser));
                    } else if (name.equalsIgnoreCase(TAG_FUNNEL_EVENT_LABEL)) {
                        analyticsEvent.setLabel(readText(parser));
                    } else {
                        skip(parser);
                    }
                }
            }
            parser.require(XmlPullParser.END_TAG, namespace, TAG_FUNNEL_EVENT);
        } catch (Exception e) {
            throw new FunnelParseException(e);
        }
        return analyticsEvent;
    }

    /**
     * Passes the text of each Action child to funnel.addAction in document order and skips any
     * other child.
     */
    private void addActions(XmlPullParser parser, Funnel funnel) throws FunnelParseException{
        try {
            parser.require(XmlPullParser.START_TAG, namespace, TAG_FUNNELS_ACTIONS);
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    if (parser.getName().equalsIgnoreCase(TAG_FUNNELS_ACTION)) {
                        funnel.addAction(readAction(parser));
                    } else {
                        skip(parser);
                    }
                }
            }
        } catch (Exception e) {
            throw new FunnelParseException(e);
        }
    }

    /**
     * Returns an Action element's text and checks that the parser ended on that element's end tag.
     * An empty element yields "".
     */
    private String readAction(XmlPullParser parser) throws FunnelParseException{
        try {
            parser.require(XmlPullParser.START_TAG, namespace, TAG_FUNNELS_ACTION);
            String action = readText(parser);
            parser.require(XmlPullParser.END_TAG, namespace, TAG_FUNNELS_ACTION);
            return action;
        } catch (Exception e) {
            throw new FunnelParseException(e);
        }
    }

    /**
     * Same steps as readAction, used for the Action entries inside ResetActions.
     */
    private String readResetAction(XmlPullParser parser) throws FunnelParseException{
        try {
            parser.require(XmlPullParser.START_TAG, namespace, TAG_FUNNELS_ACTION);
            String action = readText(parser);
            parser.require(XmlPullParser.END_TAG, namespace, TAG_FUNNELS_ACTION);
            return action;
        } catch (Exception e) {
            throw new FunnelParseException(e);
        }
    }

    /**
     * Returns the element's text and moves on to the following tag. If the next event is not TEXT,
     * as with <Action/> or <Action></Action>, it returns "" and the parser is already on the end
     * tag.
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    /**
     * Consumes the current element and everything inside it by counting nesting depth, and ends on
     * the element's end tag. For <X><Y/></X> starting on X, Y's start raises depth to 2, Y's end
     * lowers it to 1, and X's end lowers it to 0, which stops the loop. Calling it anywhere but on
     * a start tag throws, wrapped as FunnelParseException.
     */
    private void skip(XmlPullParser parser) throws FunnelParseException{
        try {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                throw new IllegalStateException();
            }
            int depth = 1;
            while (depth != 0) {
                switch (parser.next()) {
                    case XmlPullParser.END_TAG:
                        depth--;
                        break;
                    case XmlPullParser.START_TAG:
                        depth++;
                        break;
                }
            }
        } catch (Exception e) {
            throw new FunnelParseException(e);
        }
    }
}
