// Stand-in for the myTarget SDK's BaseSectionFactory: hands out a section's parser, processor and params.
package com.my.target;

import android.support.annotation.NonNull;

public abstract class BaseSectionFactory<T extends AdResponse> {

    @NonNull
    private final Providers<T> providers;

    protected BaseSectionFactory(@NonNull Providers<T> providers, @NonNull AdSettings adSettings) {
        this.providers = providers;
    }

    @NonNull
    public Parser<T> getParser() {
        return providers.createParser();
    }

    @NonNull
    public Processor<T> getProcessor() {
        return providers.createProcessor();
    }

    @NonNull
    public Params getParams() {
        return providers.createParams();
    }

    public interface Providers<T extends AdResponse> {
        boolean isEnabled();

        @NonNull
        Parser<T> createParser();

        @NonNull
        Processor<T> createProcessor();

        @NonNull
        Params createParams();
    }

    public interface Options {
    }
}
