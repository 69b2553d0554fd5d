// Stand-in for io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters (the
// SectionedRecyclerViewAdapter library, not served here): only what TabFavorites calls,
// builder().itemResourceId(int).headerResourceId(int).build().
package io.github.luizgrp.sectionedrecyclerviewadapter;

public final class SectionParameters {

    final int itemResourceId;
    final int headerResourceId;

    private SectionParameters(Builder builder) {
        itemResourceId = builder.itemResourceId;
        headerResourceId = builder.headerResourceId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private int itemResourceId;
        private int headerResourceId;

        private Builder() {
        }

        public Builder itemResourceId(int layoutResId) {
            itemResourceId = layoutResId;
            return this;
        }

        public Builder headerResourceId(int layoutResId) {
            headerResourceId = layoutResId;
            return this;
        }

        public SectionParameters build() {
            return new SectionParameters(this);
        }
    }
}
