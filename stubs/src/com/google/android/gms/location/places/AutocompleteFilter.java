package com.google.android.gms.location.places;

/**
 * Stand-in for Google Play services' place search filter: it only carries the place type the
 * search is narrowed to.
 */
public class AutocompleteFilter {

    public final int typeFilter;

    private AutocompleteFilter(int typeFilter) {
        this.typeFilter = typeFilter;
    }

    public static class Builder {

        private int typeFilter;

        public Builder setTypeFilter(int typeFilter) {
            this.typeFilter = typeFilter;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(typeFilter);
        }
    }
}
