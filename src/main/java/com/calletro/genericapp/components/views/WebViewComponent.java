/*
 * Shows a web page whose address comes from the first loaded holder, inside a web view with side
 * margins taken from metadata. init sets the margins and, when metadata asks for internal
 * scrolling, makes the web view keep touch gestures from its parent. onHoldersDataLoaded then
 * picks the URL extension by cell type, and setUrl adds an isTablet query flag before loading.
 */
package com.calletro.genericapp.components.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calletro.genericapp.R;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.contstants.GenericAppConstants;
import com.calletro.loader.image.ImageLoader;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.ui.APUIUtils;
import com.calletro.util.ui.APWebView;

import java.util.ArrayList;

public class WebViewComponent extends StandAloneComponentLayout {

    private APWebView webView;
    protected int mLeftPadding = 0;
    protected int mRightPadding = 0;

    /**************
     * LIFE CYCLE
     **************/

    public WebViewComponent(Context context) {
        super(context);
    }

    public WebViewComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(ComponentMetaData componentMetaData) {
        super.init(componentMetaData);
        // A nonzero side padding overrides both left and right; for example, side 16 with left 8
        // gives 16 dp on each side, converted to pixels.
        mLeftPadding = OSUtil.convertDPToPixels((getMetaData().getSidePadding() != 0)
                ? getMetaData().getSidePadding()
                : componentMetaData.getLeftPadding());

        mRightPadding = OSUtil.convertDPToPixels((getMetaData().getSidePadding() != 0)
                ? getMetaData().getSidePadding()
                : componentMetaData.getRightPadding());

        webView = (APWebView) findViewById(R.id.web_view);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
        layoutParams.leftMargin = mLeftPadding;
        layoutParams.rightMargin = mRightPadding;

        webView.setLayoutParams(layoutParams);
        setInternalScroll(componentMetaData.isInternalSctoll());
    }

    @Override
    protected void refreshAdapter(ArrayList<ImageLoader.ImageHolder> holders) {
        //Nothing to do here
    }

    @Override
    protected void onHoldersDataLoaded() {
        // Only the first holder is used; with no holders nothing is loaded.
        if (holders == null || holders.isEmpty()) return;
        String cellType = holders.get(0).getExtension("cell type");
        // Any other cell type leaves the web view unloaded.
        if(GenericAppConstants.CellItemType.LINK.name().equals(cellType)){
            setUrl(holders.get(0).getExtension("cell link url type"));
        }else if(GenericAppConstants.CellItemType.ATOM_LINK.name().equals(cellType)){
            setUrl(holders.get(0).getExtension("atom entry link"));
        }
    }

    private void setUrl(String url) {
        if (webView != null && ! StringUtil.isEmpty(url)){
            // check the url for already used queries parameters.
            String correctQueryChar = url.contains("?") ? "&" : "?";
            String correctUrl = url + correctQueryChar;
            String tabletUrl = correctUrl + "isTablet=" + (APUIUtils.shouldUseTabletBehavior() ? "true" : "false");
            // parseBoolean yields true only for "true" in any case, so a missing zoom extension
            // disables zoom.
            webView.loadUrl(getContext(), tabletUrl,
                    Boolean.parseBoolean(holders.get(0).getExtension("is_zoom_enabled")));
        }
    }

    public void setInternalScroll(boolean value) {
        // While the web view is touched, the parent is kept from intercepting
        // the gesture, so the web view scrolls its own content
        if (value && webView != null) {
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Lifting the finger lets the parent intercept touches again.
                        webView.getParent().requestDisallowInterceptTouchEvent(false);
                    } else {
                        webView.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    // Returning false lets the web view still handle the event itself.
                    return false;
                }
            });
        }
    }
}
