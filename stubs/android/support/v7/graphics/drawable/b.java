/*
 * Stand-in for the shrunk name `b` that d.java extends: it hands each call on to appcompat's own
 * DrawableContainer (and b.b_2 to its DrawableContainerState), and routes the container's own
 * calls back through the overrides that d makes.
 */
package android.support.v7.graphics.drawable;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

abstract class b extends DrawableContainer {

    boolean a(int index) {
        return selectDrawable(index);
    }

    void a(Resources res) {
        updateDensity(res);
    }

    /** The clone of the constant state that the container asks for, as in mutate. */
    abstract b_2 c();

    protected void a(b_2 state) {
        super.setConstantState(state);
    }

    @Override
    DrawableContainerState cloneConstantState() {
        return c();
    }

    @Override
    protected void setConstantState(DrawableContainerState state) {
        a((b_2) state);
    }

    abstract static class b_2 extends DrawableContainerState {

        b_2(b_2 orig, b owner, Resources res) {
            super(orig, owner, res);
        }

        final int a(Drawable dr) {
            return addChild(dr);
        }

        final int c() {
            return getCapacity();
        }

        final int d() {
            return getChildCount();
        }

        public void e(int oldSize, int newSize) {
            super.growArray(oldSize, newSize);
        }

        @Override
        public void growArray(int oldSize, int newSize) {
            e(oldSize, newSize);
        }

        /** Hook for the subclass to copy its own arrays when the state is mutated. */
        void a() {
        }

        @Override
        void mutate() {
            super.mutate();
            a();
        }
    }
}
