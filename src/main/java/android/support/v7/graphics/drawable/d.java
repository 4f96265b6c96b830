/*
 * Implements a state-list drawable in which each child drawable is stored with a state set. On
 * each state change, the first child whose set matches the current state is shown; if none
 * matches, the first child matching StateSet.WILD_CARD is shown. StateListState keeps the
 * per-child state sets in step with the base container's child storage. It shares that array with
 * every drawable built from it until mutate() copies it. inflate reads the container flags from
 * the root tag, then turns each direct <item> child into a drawable plus a state set, and finally
 * picks the initial child. stateListState must be set before onStateChange, inflate or mutate run.
 */
package android.support.v7.graphics.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.res.TypedArrayUtils;
import android.support.v7.appcompat.R;
import android.support.v7.content.res.AppCompatResources;
import android.util.AttributeSet;
import android.util.StateSet;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Drawable that shows one of its children, chosen by matching the current state set
 * against the state set each child was added with.
 */
class d extends DrawableContainer {

    /**
     * Same object as the container's constant state once setConstantState has received a
     * StateListState; its stateSets array is what onStateChange searches.
     */
    private StateListState stateListState;
    /**
     * Set once mutate() has copied the state sets, so later calls leave the array alone.
     */
    private boolean mutated;

    /**
     * Passes null state and resources, so the two-argument constructor builds a fresh, empty
     * StateListState owned by this drawable.
     */
    d() {
        this(null, null);
    }

    /**
     * Uses the given state as is. With null, stateListState stays unset until a state is assigned
     * through setConstantState.
     */
    d(StateListState state) {
        super();
        if (state != null) {
            setConstantState(state);
        }
    }

    /**
     * Wraps the given state, or none when null, in a new StateListState owned by this drawable.
     */
    d(StateListState state, Resources res) {
        super();
        // The new state takes over the source's stateSets array without copying it. Only mutate()
        // gives this drawable its own copy.
        setConstantState(new StateListState(state, this, res));
        // Picks the child for the current state right away, so a drawable made from an existing
        // state shows the matching child from the start.
        onStateChange(getState());
    }

    /**
     * After the base applies the theme, the child is chosen again for the current state.
     */
    @Override
    public void applyTheme(Resources.Theme t) {
        super.applyTheme(t);
        onStateChange(getState());
    }

    /**
     * Always true, even with no children, so state changes keep reaching onStateChange.
     */
    @Override
    public boolean isStateful() {
        return true;
    }

    /**
     * Example: with children added for {pressed} and for an empty set, a state of {pressed,
     * enabled} selects child 0, and {enabled} selects child 1, because an empty set matches any
     * state. The wildcard search runs only when no child matched the real state; if it also fails,
     * -1 is passed to selectDrawable.
     */
    @Override
    protected boolean onStateChange(int[] stateSet) {
        final boolean changed = super.onStateChange(stateSet);

        int idx = stateListState.indexOfStateSet(stateSet);
        if (idx < 0) {
            idx = stateListState.indexOfStateSet(StateSet.WILD_CARD);
        }

        // selectDrawable is evaluated first so it always runs; the result is true if either the
        // selection or the base handling changed something.
        return selectDrawable(idx) || changed;
    }

    @Override
    public Drawable mutate() {
        // Copies the state sets at most once, and only when the base mutate returned this same
        // drawable.
        if (!mutated && super.mutate() == this) {
            stateListState.mutate();
            mutated = true;
        }
        return this;
    }

    @Override
    protected void setConstantState(DrawableContainerState state) {
        super.setConstantState(state);
        if (state instanceof StateListState) {
            // Keeps stateListState in step with the base state. A state of another type leaves it
            // unchanged.
            this.stateListState = (StateListState) state;
        }
    }

    /**
     * Create a new state set from an attribute set. The android:id and
     * android:drawable attributes are ignored; every other attribute becomes
     * a state, negated when its boolean value is false.
     *
     * @param attrs Attribute set containing state attributes
     *
     * @return the state set
     */
    int[] extractStateSet(AttributeSet attrs) {
        int i;
        int j = 0;
        final int count = attrs.getAttributeCount();
        // Sized for every attribute; j counts the states actually written and trimStateSet
        // shortens the array to j.
        int[] states = new int[count];
        for (i = 0; i < count; i++) {
            final int attrResId = attrs.getAttributeNameResource(i);
            switch (attrResId) {
                // Attributes whose name has no resource id are skipped.
                case 0:
                    break;
                case android.R.attr.id:
                case android.R.attr.drawable:
                    // Ignore
                    break;
                default:
                    // Example: state_pressed="true" adds +state_pressed, state_pressed="false"
                    // adds -state_pressed, which then matches only when pressed is absent.
                    states[j++] = attrs.getAttributeBooleanValue(i, false)
                            ? attrResId : -attrResId;
            }
        }
        states = StateSet.trimStateSet(states, j);
        return states;
    }

    /**
     * Order matters: container flags from the root tag, then density, then each <item>, and only
     * then the initial selection, so the selection sees all children.
     */
    public void inflate(Context c, Resources r, XmlPullParser parser, AttributeSet attrs,
            Resources.Theme theme) throws IOException, XmlPullParserException {
        final TypedArray a = TypedArrayUtils.obtainAttributes(r, theme, attrs,
                R.styleable.StateListDrawable);

        // Visibility defaults to true when the attribute is absent.
        setVisible(a.getBoolean(R.styleable.StateListDrawable_android_visible, true), true);

        updateStateFromTypedArray(a);
        updateDensity(r);
        // Recycled before the children are parsed; each item obtains its own typed array.
        a.recycle();

        inflateChildElements(c, r, parser, attrs, theme);

        onStateChange(getState());
    }

    /**
     * Passing each field's current value as the default keeps it unchanged when the root tag lacks
     * that attribute.
     */
    private void updateStateFromTypedArray(TypedArray a) {
        final DrawableContainerState state = this.stateListState;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Changing configurations are ORed in, so bits already set stay set; the call is made
            // only from Lollipop on.
            state.mChangingConfigurations |= a.getChangingConfigurations();
        }

        state.mVariablePadding = a.getBoolean(
                R.styleable.StateListDrawable_android_variablePadding, state.mVariablePadding);
        state.mConstantSize = a.getBoolean(
                R.styleable.StateListDrawable_android_constantSize, state.mConstantSize);
        state.mEnterFadeDuration = a.getInt(
                R.styleable.StateListDrawable_android_enterFadeDuration, state.mEnterFadeDuration);
        state.mExitFadeDuration = a.getInt(
                R.styleable.StateListDrawable_android_exitFadeDuration, state.mExitFadeDuration);
        state.mDither = a.getBoolean(
                R.styleable.StateListDrawable_android_dither, state.mDither);
    }

    /**
     * Walks the root element's children, turning each direct <item> into a child drawable plus its
     * state set, in document order, which is also match priority.
     */
    private void inflateChildElements(Context context, Resources r, XmlPullParser parser,
            AttributeSet attrs, Resources.Theme theme)
            throws IOException, XmlPullParserException {
        final StateListState state = this.stateListState;

        int type;
        // Items are direct children of the root element, one level deeper than the parser's
        // current depth.
        final int innerDepth = parser.getDepth() + 1;
        while ((type=parser.next()) != XmlPullParser.END_DOCUMENT) {
            final int depth = parser.getDepth();
            // An end tag above item depth closes the root element and ends the loop.
            if (depth < innerDepth && type == XmlPullParser.END_TAG) {
                break;
            }

            if (type != XmlPullParser.START_TAG) {
                continue;
            }

            // Deeper tags and direct children with another name are skipped.
            if (depth > innerDepth || !parser.getName().equals("item")) {
                continue;
            }

            final TypedArray a = TypedArrayUtils.obtainAttributes(r, theme, attrs,
                    R.styleable.StateListDrawableItem);

            Drawable dr = null;

            final int drawableRes =
                    a.getResourceId(R.styleable.StateListDrawableItem_android_drawable, -1);
            // A resource id of -1 or 0 means the item has no drawable attribute, so it must define
            // its drawable as a nested tag.
            if (drawableRes > 0) {
                dr = AppCompatResources.getDrawable(context, drawableRes);
            }
            a.recycle();

            // The state set comes from the same attributes as the item tag, after the drawable
            // attribute was read.
            final int[] states = extractStateSet(attrs);

            if (dr == null) {
                // Whitespace text is skipped to reach the nested drawable tag; anything other than
                // a start tag means the item has no drawable and inflation fails.
                do {
                    type = parser.next();
                } while (type == XmlPullParser.TEXT);
                if (type != XmlPullParser.START_TAG) {
                    throw new XmlPullParserException(
                            parser.getPositionDescription() +
                                    ": <item> tag requires a 'drawable' attribute or " +
                                    "child tag defining a drawable");
                }

                // We found a child drawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    dr = Drawable.createFromXmlInner(r, parser, attrs, theme);
                } else {
                    dr = Drawable.createFromXmlInner(r, parser, attrs);
                }
            }

            // The state set is stored at the same index as the drawable that addChild returns.
            state.addStateSet(states, dr);
        }
    }

    /**
     * Builds a new StateListState with null resources that shares this drawable's stateSets array.
     */
    @Override
    DrawableContainerState cloneConstantState() {
        return createConstantState();
    }

    /**
     * Creates and returns the newly created state for the drawable.
     *
     * @return State for the drawable.
     */
    StateListState createConstantState() {
        return new StateListState(stateListState, this, null);
    }

    /**
     * Container state that adds one state set per child; stateSets[i] belongs to child i, and only
     * the first getChildCount() slots are meaningful.
     */
    static class StateListState extends DrawableContainerState {
        int[][] stateSets;

        /**
         * With an original state the stateSets array is shared, not copied.
         */
        StateListState(StateListState orig, d owner, Resources res) {
            super(orig, owner, res);

            if (orig != null) {
                stateSets = orig.stateSets;
            } else {
                // Otherwise stateSets starts with getCapacity() empty slots.
                stateSets = new int[getCapacity()][];
            }
        }

        /**
         * addChild returns the new child's index, which is reused as the index into stateSets; the
         * return value is that index.
         */
        int addStateSet(int[] stateSet, Drawable drawable) {
            final int pos = addChild(drawable);
            stateSets[pos] = stateSet;
            return pos;
        }

        @Override
        void mutate() {
            // Deep copy: a new outer array plus a clone of each inner set, so editing this
            // drawable's sets leaves drawables built from the same state unchanged. Null slots
            // stay null.
            final int[][] sets = new int[stateSets.length][];
            for (int i = stateSets.length - 1; i >= 0; i--) {
                sets[i] = stateSets[i] != null ? stateSets[i].clone() : null;
            }
            stateSets = sets;
        }

        /**
         * Returns the first match, so earlier items take precedence; -1 when no child matches.
         */
        int indexOfStateSet(int[] stateSet) {
            // Only the first getChildCount() entries are searched.
            final int N = getChildCount();
            for (int i = 0; i < N; i++) {
                if (StateSet.stateSetMatches(stateSets[i], stateSet)) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public void growArray(int childCount, int newSize) {
            // Keeps stateSets the same length as the base storage. The first childCount sets carry
            // over and the rest stay null.
            super.growArray(childCount, newSize);
            final int[][] newStateSets = new int[newSize][];
            System.arraycopy(stateSets, 0, newStateSets, 0, childCount);
            stateSets = newStateSets;
        }

        @Override
        public Drawable newDrawable() {
            // Each new drawable gets its own StateListState built from this one, sharing the
            // stateSets array until it is mutated.
            return new d(this, null);
        }

        @Override
        public Drawable newDrawable(Resources res) {
            return new d(this, res);
        }
    }

}
