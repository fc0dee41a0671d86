package com.galvimex.andduisburg.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.util.AppHelper;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.rxmaster.SportfiveRxApplication;
import com.galvimex.sportfive.model.web.WebPage;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;

/**
 * Shows the content page of a handle (for example the credits or the privacy page): its heading
 * and text components joined into one HTML page. A page that cannot be loaded shows empty.
 */
public class WebPagesFragment extends BaseAdFragment {

    private static final String PARAM_HANDLE = "param_handle";
    private static final String PARAM_AD_PAGE_RES_ID = "param_ad_page_res_id";

    private WebView mWebView;
    private Disposable disposable;

    /**
     * @param adPageResId an ad page string resource, or 0 for no banner and toaster
     */
    public static WebPagesFragment newInstance(String handle, int adPageResId) {
        Bundle args = new Bundle();
        args.putString(PARAM_HANDLE, handle);
        args.putInt(PARAM_AD_PAGE_RES_ID, adPageResId);

        WebPagesFragment fragment = new WebPagesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_web_pages;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWebView = view.findViewById(R.id.web_view);
        showBannerAndToaster();

        SportfiveRxApplication.releaseDisposable(disposable);
        disposable = SportfiveApi.getMediaCenterApiManager().getWebPage(getArguments().getString(PARAM_HANDLE))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<WebPage>() {
                    @Override
                    public void onSuccess(@NonNull WebPage webPage) {
                        showPage(webPage);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // combineHtmlPage gives an empty page for null.
                        showPage(null);
                    }
                });
    }

    private void showPage(WebPage webPage) {
        mWebView.loadDataWithBaseURL(null, AppHelper.combineHtmlPage(webPage), "text/html", "UTF-8", null);
    }

    @Override
    public void onDestroyView() {
        // The callbacks touch mWebView, so they are released with the view.
        SportfiveRxApplication.releaseDisposable(disposable);
        super.onDestroyView();
    }

    @Override
    public int getAdPageResourceId() {
        return getArguments().getInt(PARAM_AD_PAGE_RES_ID, 0);
    }
}
