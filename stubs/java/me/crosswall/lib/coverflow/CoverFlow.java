// Stand-in for the CoverFlow library (me.crosswall.lib.coverflow, not served by any registry):
// CoverFlow and its Builder, as ChooseServicesActivity uses them
// (new CoverFlow.Builder().with(pager).scale(..).pagerMargin(..).spaceSize(..).rotationY(..).build()).
package me.crosswall.lib.coverflow;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A cover-flow look for a ViewPager: build() sets the pager's page margin and a page transformer
 * that shrinks and turns the pages beside the centre one. A page one full page away (transformer
 * position -1 or 1) is scaled to 1 - scale, turned by rotationY degrees about its vertical axis
 * (left pages one way, right pages the other) and moved outward by spaceSize pixels; pages between
 * get the proportional share, pages further out get the same as one page away.
 */
public class CoverFlow {

    private CoverFlow(Builder builder) {
        if (builder.viewPager == null) {
            throw new IllegalArgumentException("CoverFlow.Builder needs a ViewPager: call with(viewPager)");
        }
        builder.viewPager.setPageMargin(Math.round(builder.pagerMargin));
        builder.viewPager.setPageTransformer(false,
                new CoverTransformer(builder.scale, builder.spaceSize, builder.rotationY));
    }

    public static class Builder {
        private ViewPager viewPager;
        private float scale;
        private float pagerMargin;
        private float spaceSize;
        private float rotationY;

        public Builder with(ViewPager viewPager) {
            this.viewPager = viewPager;
            return this;
        }

        /** How much a side page shrinks: 0.3 shows the next page at 70 % of its size. */
        public Builder scale(float scale) {
            this.scale = scale;
            return this;
        }

        /** The pager's page margin, in pixels. */
        public Builder pagerMargin(float pagerMargin) {
            this.pagerMargin = pagerMargin;
            return this;
        }

        /** How far a side page moves outward, in pixels (negative: toward the centre). */
        public Builder spaceSize(float spaceSize) {
            this.spaceSize = spaceSize;
            return this;
        }

        /** How far a side page turns about its vertical axis, in degrees. */
        public Builder rotationY(float rotationY) {
            this.rotationY = rotationY;
            return this;
        }

        /** Applies the margin and the transformer to the pager. */
        public CoverFlow build() {
            return new CoverFlow(this);
        }
    }

    private static class CoverTransformer implements ViewPager.PageTransformer {
        private final float scale;
        private final float spaceSize;
        private final float rotationY;

        CoverTransformer(float scale, float spaceSize, float rotationY) {
            this.scale = scale;
            this.spaceSize = spaceSize;
            this.rotationY = rotationY;
        }

        @Override
        public void transformPage(View page, float position) {
            // position: 0 for the centre page, -1 one page to the left, 1 one page to the right.
            float offset = Math.max(-1f, Math.min(1f, position));
            float pageScale = 1f - scale * Math.abs(offset);
            page.setScaleX(pageScale);
            page.setScaleY(pageScale);
            page.setRotationY(-rotationY * offset);
            page.setTranslationX(spaceSize * offset);
        }
    }
}
