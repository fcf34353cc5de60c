/*
 * Builds and fills ZappBuilderCardView cards for leanback rows, inflating the layout named by the
 * UI component's first cell style. Binding tags the view with its Card and sets the title, content
 * description, image and badge. In a one-column layout, binding also widens the main image and
 * installs an alignment facet on the presenter. The column count also decides, in
 * willUseHeroImage, whether the complementary URL replaces the regular image URL. Because of this,
 * the UI component must be supplied through the second constructor before any view is created or
 * bound.
 */
package com.calletro.genericapp.androidTv.presenters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.leanback.widget.ItemAlignmentFacet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import com.calletro.genericapp.androidTv.TvZappScreen;
import com.calletro.genericapp.androidTv.models.Card;
import com.calletro.genericapp.androidTv.views.ZappBuilderCardView;
import com.calletro.genericapp.utils.DrawableUtil;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.squareup.picasso.Picasso;

public class ImageCardViewPresenter extends AbstractCardPresenter<ZappBuilderCardView> {
    TvZappScreen.ZappUiComponent uiMetaData;

    // hero image alignment offset
    private static int HERO_ADJUSTMENT_OFFSET = 10;

    /**
     * This constructor leaves uiMetaData null, although onCreateView and onBindViewHolder both
     * read it.
     */
    public ImageCardViewPresenter(Context context, int themeResId) {
        super(new ContextThemeWrapper(context, themeResId));
    }

    public ImageCardViewPresenter(Context context, TvZappScreen.ZappUiComponent uiComponentProp) {
        this(context, 0);
        this.uiMetaData = uiComponentProp;
    }

    @Override
    protected ZappBuilderCardView onCreateView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated with no parent, and the cast requires the layout's root to be a
        // ZappBuilderCardView.
        return (ZappBuilderCardView) layoutInflater.
                inflate(OSUtil.getLayoutResourceIdentifier(uiMetaData.styles.cellStyles.get(0)), null, false);
    }

    @Override
    public void onBindViewHolder(Card card, ZappBuilderCardView cardView) {
        // The Card is stored as the view's tag so it can be read back from the view later.
        cardView.setTag(card);

        //Hero one column
        if(uiMetaData.rules.numOfColumns == 1){
            // The width is the screen width less 110 run through convertPixelsToDP, for example
            // 1920 minus that converted value on a 1920-wide screen. -2 is passed as the height.
            cardView.setMainImageDimensions(OSUtil.getScreenWidth(cardView.getContext()) - OSUtil.convertPixelsToDP(110)  , -2);
            // The facet is set on the presenter, not on the card, so it covers every card this
            // presenter shows. It is rebuilt on every one-column bind.
            addAlignmentFacetToHeroCardRow();
        }

        cardView.setTitleText(card.getTitle());
        cardView.setContentDescription(card.getDescription());

        // load a proper image according to the screen design
        loadImage(card, cardView);

        Drawable drawable = DrawableUtil.findBadgeDrawableForModel(card.getDataModel());
        cardView.setBadgeDrawable(drawable);
    }

    /*
     * aligment of icon and label according to main image of card
     */
    private void addAlignmentFacetToHeroCardRow() {
        ItemAlignmentFacet cardRowAlignmentFacet = new ItemAlignmentFacet();
        ItemAlignmentFacet.ItemAlignmentDef[] cardRowAlignmentFacetDefs = new ItemAlignmentFacet.ItemAlignmentDef[1];

        ItemAlignmentFacet.ItemAlignmentDef cardRowAlignmentFacetDef = new ItemAlignmentFacet.ItemAlignmentDef();
        // The offset is the negated conversion of HERO_ADJUSTMENT_OFFSET through
        // convertPixelsToDP.
        cardRowAlignmentFacetDef.setItemAlignmentOffset(-OSUtil.convertPixelsToDP(HERO_ADJUSTMENT_OFFSET));
        cardRowAlignmentFacetDefs[0] = cardRowAlignmentFacetDef;
        cardRowAlignmentFacet.setAlignmentDefs(cardRowAlignmentFacetDefs);
        setFacet(ItemAlignmentFacet.class, cardRowAlignmentFacet);
    }

    private void loadImage(Card card, ZappBuilderCardView cardView){
        String url;
        // The hero URL is used only when willUseHeroImage holds. Otherwise the base URL is used,
        // even if it is empty.
        if (willUseHeroImage(card)){
            url = card.getComplementaryImageUrl();
        } else {
            url = card.getImageUrl();
        }

        // An empty URL skips loading, cancels any pending load and clears the image view,
        // including on a reused view.
        if(StringUtil.isNotEmpty(url)){
            Picasso.with(getContext())
                    .load(url)
                    .into(cardView.getMainImageView());
        } else {
            Picasso.with(getContext()).cancelRequest(cardView.getMainImageView());
            cardView.getMainImageView().setImageDrawable(null);
        }
    }

    /**
     * True only with exactly one column and a non-empty complementary URL. For example, a
     * two-column layout uses the base image even when a hero URL exists.
     */
    private boolean willUseHeroImage(Card card) {
        boolean isOneColumn = (uiMetaData.rules.numOfColumns == 1 );
        boolean isHeroContent = StringUtil.isNotEmpty(card.getComplementaryImageUrl());

        return isOneColumn && isHeroContent;
    }
}
