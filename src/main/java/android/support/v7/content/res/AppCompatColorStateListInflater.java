/*
 * Parses a color state list from XML. createFromXml advances the parser to the root start tag,
 * requires it to be "selector", and hands the same parser to inflate, which reads each item into a
 * state spec and a color. Item attributes come from the ColorStateListItem styleable, resolved
 * through the theme when one is given, and each color's alpha is scaled by the item's alpha
 * factor. The working arrays grow through GrowingArrayUtils and are copied to their exact length
 * before the ColorStateList is built. The parser must be positioned before the root element,
 * because createFromXml consumes events from wherever it stands.
 */
package android.support.v7.content.res;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.Xml;

import com.eltaria.flash.light.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds a color state list together with the configuration it was loaded under; both fields are
 * fixed at construction.
 */
class AppCompatColorStateListInflater {

    final ColorStateList colors;
    final Configuration configuration;

    AppCompatColorStateListInflater(ColorStateList colors, Configuration configuration) {
        this.colors = colors;
        this.configuration = configuration;
    }


    /**
     * Skips ahead to the first start tag. A document with no start tag, or whose root is not
     * "selector", throws XmlPullParserException.
     */
    public static ColorStateList createFromXml(Resources resources, XmlPullParser parser, Resources.Theme theme) throws IOException, XmlPullParserException {
        // The attribute view is made once, before advancing; it reads the attributes of whatever
        // element the parser is on, so inflate can use it for each item as the parser moves.
        AttributeSet attrs = Xml.asAttributeSet(parser);

        int type;
        // Comments, whitespace and the document start are passed over; the loop stops at the first
        // start tag or at the end of the document, whichever comes first.
        do{
            type = parser.next();
        }while(type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT);

        if(type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        } else {
            String tagName = parser.getName();
            // The comparison is exact and case-sensitive, so a root named "Selector" is rejected.
            if(tagName.equals("selector")) {
                return inflate(resources, parser, attrs, theme);
            } else {
                throw new XmlPullParserException(parser.getPositionDescription() + ": invalid color state list tag " + tagName);
            }
        }
    }

    /**
     * Reads each direct "item" child of the selector into one state spec and one color, in
     * document order. When looking up a color, the first matching spec wins, so item order
     * matters.
     */
    private static ColorStateList inflate(Resources resources, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme) throws IOException, XmlPullParserException {
        int initialCapacity = 20;
        // Items nested deeper than innerDepth are skipped. An end tag above that depth closes the
        // selector and ends the loop.
        int innerDepth = parser.getDepth() + 1;
        // listSize is both the count of items read and the next free index in both arrays, which
        // always hold the same number of entries.
        int[][] stateSpecList = new int[initialCapacity][];
        int[] colorList = new int[initialCapacity];
        int listSize = 0;

        while(true) {
            // Reaching the end of the document also ends the loop, so a selector with no end tag
            // still returns the items read so far.
            int type = parser.next();
            if(type == XmlPullParser.END_DOCUMENT) {
                break;
            }

            int depth = parser.getDepth();
            // For a selector at depth 1, innerDepth is 2: its items sit at depth 2, an item's own
            // end tag is also at depth 2 and is passed over, and the selector's end tag at depth 1
            // stops the loop.
            if(depth < innerDepth && type == XmlPullParser.END_TAG) {
                break;
            }

            // Other tags at item depth, such as a misspelled item, are ignored without an error.
            if(type == XmlPullParser.START_TAG && depth <= innerDepth && parser.getName().equals("item")) {
                int[] itemAttrs = R.styleable.ColorStateListItem;
                TypedArray array;
                // With a theme, item attributes can resolve theme references; without one, only
                // plain resource values are read.
                if(theme == null) {
                    array = resources.obtainAttributes(attrs, itemAttrs);
                } else {
                    array = theme.obtainStyledAttributes(attrs, itemAttrs, 0, 0);
                }

                // getColor resolves either a literal color or a color resource; an item with no
                // color still gets an entry, with the magenta fallback.
                int baseColor = array.getColor(R.styleable.ColorStateListItem_android_color, Color.MAGENTA);
                float alphaMod = 1.0F;
                // The first alpha attribute present wins. With neither, the factor stays 1 and the
                // color keeps its own alpha.
                if(array.hasValue(R.styleable.ColorStateListItem_android_alpha)) {
                    alphaMod = array.getFloat(R.styleable.ColorStateListItem_android_alpha, 1.0F);
                } else if(array.hasValue(R.styleable.ColorStateListItem_alpha)) {
                    alphaMod = array.getFloat(R.styleable.ColorStateListItem_alpha, 1.0F);
                }

                // Every value is read before recycling, because the TypedArray must not be used
                // once it is handed back.
                array.recycle();
                int stateCount = 0;
                // The count includes the color and alpha attributes, so stateSpec can have spare
                // slots at the end.
                int attributeCount = attrs.getAttributeCount();
                int[] stateSpec = new int[attributeCount];

                // Every attribute that is not color or alpha counts as a state. A false value is
                // stored as the negated id, meaning the state must be absent.
                for(int index = 0; index < attributeCount; ++index) {
                    int stateResId = attrs.getAttributeNameResource(index);
                    // Skip color and alpha attributes, keep the state attributes
                    if(stateResId != android.R.attr.color && stateResId != android.R.attr.alpha && stateResId != R.attr.alpha) {
                        // A value that is missing or not a boolean reads as false, so
                        // android:state_pressed="false" or an unparsable value both store
                        // -state_pressed.
                        boolean stateValue = attrs.getAttributeBooleanValue(index, false);
                        if(!stateValue) {
                            stateResId = -stateResId;
                        }

                        stateSpec[stateCount++] = stateResId;
                    }
                }

                // stateSpec was sized for every attribute, so it is trimmed to the states kept. An
                // item with no states gets an empty spec, which matches any state.
                stateSpec = StateSet.trimStateSet(stateSpec, stateCount);
                // Scales the color's own alpha, e.g. alpha 200 with factor 0.5 gives round(100.0)
                // = 100.
                int color = ColorUtils.setAlphaComponent(baseColor, Math.round(Color.alpha(baseColor) * alphaMod));
                // Both appends use the same listSize index, and listSize rises only after both,
                // which keeps color i paired with spec i.
                colorList = GrowingArrayUtils.append(colorList, listSize, color);
                stateSpecList = GrowingArrayUtils.append(stateSpecList, listSize, stateSpec);
                ++listSize;
            }
        }

        // The working arrays start with 20 slots, so exactly listSize entries are copied out. An
        // empty selector yields an empty list.
        int[] colors = new int[listSize];
        int[][] stateSpecs = new int[listSize][];
        System.arraycopy(colorList, 0, colors, 0, listSize);
        System.arraycopy(stateSpecList, 0, stateSpecs, 0, listSize);
        // The order of the arrays follows the order of the items, which is what gives the first
        // matching item precedence.
        return new ColorStateList(stateSpecs, colors);
    }
}
