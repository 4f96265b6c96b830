/*
 * Exercises d, inflated under Robolectric from XML resources, through setState, its constant state
 * and that state's stateSets array. Each test builds its own drawable. inflate moves a resource
 * parser to the root tag and hands it to d.inflate, and color reads the colour of whichever child
 * getCurrent shows. The tests pin down the first-match rule, the error for an item with no
 * drawable, state sets added past the first capacity, and mutate giving a new drawable its own
 * stateSets array.
 */
package android.support.v7.graphics.drawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Xml;

import com.client.tds.app.tdsandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** The state-list drawable d, inflated from the app's iv_back selector. */
@RunWith(RobolectricTestRunner.class)
public class StateListTest {

    private static final int[] PRESSED = {android.R.attr.state_pressed};
    private static final int[] FOCUSED = {android.R.attr.state_focused};

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Only the RGB bits are kept, so comparisons with color ignore alpha; for example 0x80FF0000 &
     * 0xFFFFFF is 0xFF0000.
     */
    private final int normal = context.getColor(R.color.back_normal) & 0xFFFFFF;
    private final int pressed = context.getColor(R.color.back_pressed) & 0xFFFFFF;

    @Test
    public void selectorPicksTheFirstMatchingItemAndTakesTheRootAttributes() throws Exception {
        d drawable = inflate(R.drawable.back_selector);
        assertEquals(normal, color(drawable));
        drawable.setState(PRESSED);
        assertEquals(pressed, color(drawable));
        drawable.setState(FOCUSED);
        assertEquals(normal, color(drawable));

        d.StateListState state = (d.StateListState) drawable.getConstantState();
        assertTrue(drawable.isVisible());
        // The root element's constant-size flag and fade durations must land in the shared
        // constant state, not in the drawable alone.
        assertTrue(state.mConstantSize);
        assertEquals(100, state.mEnterFadeDuration);
        assertEquals(200, state.mExitFadeDuration);
    }

    @Test
    public void anItemWithoutADrawableIsAnError() throws Exception {
        // A colour state list: its <item>s have neither a drawable attribute nor a child element.
        try {
            inflate(android.R.color.primary_text_dark);
            fail();
        } catch (XmlPullParserException expected) {
            assertTrue(expected.getMessage().contains("<item> tag requires a 'drawable' attribute"));
        }
    }

    @Test
    public void childrenPastTheFirstCapacityKeepTheirStateSets() {
        d.StateListState state = (d.StateListState) new d().getConstantState();
        // Two more than the starting capacity forces the storage to grow. Each set {i + 1} is
        // unique, so indexOfStateSet must return exactly i; for example {3} is at index 2.
        int count = state.getCapacity() + 2;
        for (int i = 0; i < count; i++) {
            state.addStateSet(new int[] {i + 1}, new ColorDrawable(i));
        }
        for (int i = 0; i < count; i++) {
            assertEquals(i, state.indexOfStateSet(new int[] {i + 1}));
        }
    }

    @Test
    public void aMutatedNewDrawableHasStateSetsOfItsOwn() throws Exception {
        d original = inflate(R.drawable.back_selector);
        d.StateListState state = (d.StateListState) original.getConstantState();

        Drawable copy = state.newDrawable().mutate();
        d.StateListState copyState = (d.StateListState) copy.getConstantState();
        // mutate must replace the array shared through the constant state; otherwise the write to
        // copyState.stateSets[0] below would also reach original.
        assertNotSame(state.stateSets, copyState.stateSets);
        copy.setState(PRESSED);
        assertEquals(pressed, color(copy));

        // Item 0 now matches FOCUSED. The copy then shows the pressed colour for a focused state,
        // which also pins item 0 as the pressed item.
        copyState.stateSets[0] = FOCUSED;
        copy.setState(FOCUSED);
        assertEquals(pressed, color(copy));
        // The original keeps its own array, so FOCUSED still shows the normal colour there.
        original.setState(FOCUSED);
        assertEquals(normal, color(original));
    }

    private d inflate(int id) throws Exception {
        XmlResourceParser parser = context.getResources().getXml(id);
        // The parser starts before the document, so next() is called until the first START_TAG,
        // leaving the parser on the root element when d.inflate reads it.
        while (parser.next() != XmlPullParser.START_TAG) {
            // Skip to the root element.
        }
        d drawable = new d();
        drawable.inflate(context, context.getResources(), parser, Xml.asAttributeSet(parser),
                context.getTheme());
        return drawable;
    }

    /** The colour of the shown child, without its alpha: the enter fade starts it transparent. */
    private static int color(Drawable drawable) {
        // The cast fails with ClassCastException if the shown child is not a ColorDrawable, which
        // holds for both resources used here.
        return ((ColorDrawable) drawable.getCurrent()).getColor() & 0xFFFFFF;
    }
}
