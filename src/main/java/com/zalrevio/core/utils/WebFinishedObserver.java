package com.zalrevio.core.utils;

import android.view.View;
import android.webkit.WebView;

import com.zalrevio.core.entity.CoreEvent;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Watches the web view once a second after the page finished loading, and posts CoreEvent 100
 * once the page has drawn content, or when the ticks run out.
 */
public class WebFinishedObserver implements Observer<Long> {

    private final View webView;
    private final CompositeDisposable composite;
    private Disposable disposable;

    public WebFinishedObserver(View webView, CompositeDisposable composite) {
        this.webView = webView;
        this.composite = composite;
    }

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
        composite.add(d);
    }

    @Override
    public void onNext(Long tick) {
        if (webView instanceof WebView && ((WebView) webView).getContentHeight() > 0) {
            finished();
        }
    }

    @Override
    public void onError(Throwable e) {
        finished();
    }

    @Override
    public void onComplete() {
        finished();
    }

    private void finished() {
        if (!disposable.isDisposed()) {
            disposable.dispose();
        }
        composite.remove(disposable);
        CoreEvent.post(100);
    }
}
