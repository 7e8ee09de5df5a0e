/*
 * Robolectric tests that compare the inflater with the framework's ColorStateList parser on one
 * selector resource, and check that a root other than selector is rejected. Each parse gets its
 * own parser from resources.getXml, because createFromXml consumes the parser it is given.
 */
package android.support.v7.content.res;

import static org.junit.Assert.assertEquals;

import android.content.res.ColorStateList;
import android.content.res.Resources;

import com.eltaria.flash.light.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParserException;

@RunWith(RobolectricTestRunner.class)
public class ColorStateListTest {

    private final Resources resources = RuntimeEnvironment.getApplication().getResources();

    @Test
    public void selectorReadsLikeTheFramework() throws Exception {
        // Two items: pressed and enabled with one alpha, and a default with another.
        int id = R.color.abc_hint_foreground_material_dark;
        // A null theme sends item attributes through resources.obtainAttributes rather than
        // theme.obtainStyledAttributes.
        ColorStateList read = AppCompatColorStateListInflater.createFromXml(resources, resources.getXml(id), null);
        ColorStateList framework = ColorStateList.createFromXml(resources, resources.getXml(id), null);
        // The state array contains both states the first item needs, so both parsers should pick
        // that item's color.
        int[] pressed = {android.R.attr.state_enabled, android.R.attr.state_pressed};
        assertEquals(framework.getColorForState(pressed, 0), read.getColorForState(pressed, 0));
        assertEquals(framework.getDefaultColor(), read.getDefaultColor());
        // Exactly two colors shows that both items were read and no other tag was counted as an
        // item.
        assertEquals(2, read.getColors().length);
    }

    @Test(expected = XmlPullParserException.class)
    public void rootOtherThanSelectorThrows() throws Exception {
        // With a root other than selector, createFromXml throws before inflate ever runs.
        AppCompatColorStateListInflater.createFromXml(resources, resources.getXml(R.layout.overlay), null);
    }
}
